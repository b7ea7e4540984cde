/*
 * Paints one frame of a card-table screen from static state. paintScreen first decides whether a
 * full redraw is needed. If so, it repaints the table layer through canvasGraphics (only the
 * layers whose dirtyFlags bits are set), copies fogImage onto screenGraphics, and overlays seat
 * counters, the turn banner and status labels. It then draws the panel selected by gameMode, the
 * action bar selected by attackState, and the graph or score table driven by beatCounter. It ends
 * with the soft keys, clearing redrawNeeded except in mode 1. session, player, allyTeam and the
 * sprite and font arrays are dereferenced without null checks, so they must be loaded before the
 * first paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All fields are static, so every instance shares one table, one pair of seats and one set of
 * sprite sheets; paintScreen reads and updates them directly instead of passing values around.
 */
public final class Game2 extends Canvas implements Runnable {

    private static int fontHeight;
    public static boolean paused;
    public static boolean dirty2;
    private static boolean pendingRepaint;
    private static int labelWidth1;
    private static int labelWidth2;
    public static final int[][] presetGrid;
    private static int[][] slotTable;
    private static int colorIndex;
    private static int state;
    static PngTileSheet[] iconSprites;
    static PngTileSheet[] sprites;
    private static PngTileSheet[] bigSprites;
    private static PngTileSheet[] hudSprites;
    static PngTileSheet[] fonts;
    static PngTileSheet[] portraitSprites;
    static PngTileSheet[] bannerPanels;
    static String[] labels;
    public static byte selectionIndex;
    private static boolean dialogDefault;
    public static int[] playerStats;
    public static int[] bonusPoints;
    private static byte gameMode;
    private static byte subScreen;
    private static byte attackState;
    private static int chipBet;
    public static GameTable session;
    private static int winnings;
    private static Seat player;
    private static Seat allyTeam;
    private static byte[] resourceData;
    /**
     * Passed to drawBattleBar together with barValue each time the bar is drawn.
     */
    private static boolean flagA;
    private static int barValue;
    private static boolean cardHeld;
    private static String pendingMessage;
    /**
     * Main full-redraw switch, set when a seat must act. Modes 18 to 20 clear it after drawing
     * their panel, and the end of paintScreen clears it in every mode except 1.
     */
    public static boolean redrawNeeded;
    /**
     * Set whenever a redraw is forced; together with redrawNeeded it lets the action bar block
     * run. paintScreen sets it but does not clear it.
     */
    private static boolean confirmPending2;
    /**
     * Along with gameOver, suppresses the seat counters, the action bar and the soft keys while
     * true.
     */
    private static boolean infoPanelVisible;
    private static boolean gameOver;
    public static boolean exiting;
    private static boolean flagR;
    private static int animTicks;
    private static boolean alternate;
    private static boolean flagL;
    private static int panelOffset;
    /**
     * Counted down by 10 per paint in mode 9 while the main seat acts; once it goes negative,
     * actionTaken is set.
     */
    private static int credits;
    /**
     * Once true, the turn banner in modes 7 and 9 is not redrawn; mode 8 ignores it and redraws
     * the banner every frame.
     */
    private static boolean actionTaken;
    /**
     * Only element 0 is read: a value above 1 lets the action bar appear in modes 0 and 1.
     */
    private static int[] angleTable;
    public static byte cardStyle;
    /**
     * Zeroed when a spectated turn starts, then grows by frameDelta on each frame the banner is
     * shown.
     */
    private static int accumulatedTime;
    /**
     * Latch that makes startMove and openMenu run once per spectated turn; it is set here and
     * reset elsewhere.
     */
    private static boolean flagO;
    /**
     * Number of samples in colorCache. When (beatCounter - 1) is a multiple of 3, the chip block
     * draws either the graph or the score table.
     */
    private static int beatCounter;
    /**
     * Graph samples, read up to beatCounter entries; an entry of -1 marks the end of the recorded
     * series.
     */
    private static int[] colorCache;
    private static String statusText;
    public static boolean busy;
    /**
     * A value of 4 makes the mode 13 and 14 dialog show the before, gain and after rows; any other
     * value shows dialogBody instead.
     */
    private static int resultKind;
    private static String dialogTitle;
    private static String dialogBody;
    private static boolean hideBar;
    private static boolean showHint;
    /**
     * Bit flags for layers that need repainting: 1 is the table background, 0x20 is the sprites[8]
     * frame only, and 8 is the intro backdrop. Each bit is cleared once its layer is drawn, so the
     * layer is skipped until someone sets the bit again.
     */
    static int dirtyFlags;
    /**
     * Line-wrap data returned by wrapText and passed straight back to drawWrapped for the same
     * text and font.
     */
    private static short[] glyphWidths;
    private static int introX;
    private static int introTimer;
    private static int introStep;
    private static int introPage;
    /**
     * Used as a countdown in the chip block: it drops by one on each qualifying pass and is forced
     * to 0 once the phase is not 1.
     */
    public static int volume;
    private static boolean showLabel;
    /**
     * Copied onto screenGraphics at the origin on every redraw; its height also bounds the
     * canvasGraphics clip while the intro backdrop is drawn.
     */
    private static Image fogImage;
    protected static Graphics canvasGraphics;
    private static boolean checkPending;
    private static PngTileSheet[] buttonSprites;
    public static int difficulty4;
    public static Graphics screenGraphics;
    private static int screenWidth;
    private static int screenHeight;
    static int frameDelta;
    /**
     * Half of this value is added, in 1/256-pixel units, to each graph sample's x before shifting,
     * as a rounding offset.
     */
    private static int graphScale;

    /**
     * Draws one frame and updates the redraw flags and turn state as a side effect. The order
     * matters: the table layer first, then the counters and banner, then the mode panel, then the
     * action bar, and last the soft keys, so that later layers sit on top. redrawNeeded is checked
     * at several points and cleared only at the end, or by modes 18 to 20.
     */
    private static void paintScreen() {
        // In modes 7 to 9 the main seat's turn forces a full redraw, so the banner and action bar
        // appear without waiting for another trigger.
        if (gameMode >= 7 && gameMode <= 9 && session.currentSeatPlayer().isMain()) {
            redrawNeeded = true;
            confirmPending2 = true;
        }

        if (session.anySeatNeedsAction()) {
            redrawNeeded = true;
            confirmPending2 = true;
        }

        // Everything down to the gameMode switch depends on a full redraw; the mode panels below
        // run on every call and guard themselves where needed.
        if (redrawNeeded) {
            if (exiting) {
                return;
            }
            if (exiting) {
                return;
            }

            // Set again here so the action bar block stays eligible even when a mode panel below
            // clears redrawNeeded first.
            confirmPending2 = true;

            // Table view: the background, the sprites[8] frame and the table go through
            // canvasGraphics and paintTable, and then fogImage is copied to the screen.
            if (!session.spectating) {

                // The full background and table are repainted only when bit 1 is set. Clearing it
                // afterwards makes the following frames reuse fogImage as it is.
                if ((dirtyFlags & 1) == 1) {
                    drawTableBackground();

                    sprites[8].paintFrame(canvasGraphics, 0, 91, 49, 0, 0, 0);

                    session.paintTable(screenGraphics, 1, -1);

                    dirtyFlags &= ~1;
                }

                // In phase 1 with a pointer seat, only a 28 by 42 patch at (78,16) is restored
                // from the background. The clip is then reset to the whole 176 by 208 area, so
                // later drawing is not cut to that patch.
                if (session.getPhase() == 1 && session.pointerSeat != -1) {

                    canvasGraphics.setClip(78, 16, 28, 42);

                    drawTableBackground();

                    canvasGraphics.setClip(0, 0, 176, 208);
                }

                // Bit 0x20 repaints only the sprites[8] frame, without the background beneath it.
                if ((dirtyFlags & 0x20) == 32) {

                    sprites[8].paintFrame(canvasGraphics, 0, 91, 49, 0, 0, 0);

                    dirtyFlags &= ~0x20;
                }

                screenGraphics.drawImage(fogImage, 0, 0, 0);

            } else {

                // Spectating view: screenGraphics is pointed at canvasGraphics for a moment, so
                // the two paintFrame calls land on that surface. It must be restored before
                // fogImage is drawn to the real screen.
                Graphics graphics = screenGraphics;

                screenGraphics = canvasGraphics;

                if ((dirtyFlags & 1) == 1) {

                    dirtyFlags &= ~1;

                    PngTileSheet sheetA = bigSprites[6];

                    PngTileSheet sheetBY = bigSprites[2];

                    sheetA.paintFrame(screenGraphics, 0, screenWidth / 2, 0, 0, 0, 0);

                    // The sheet index of bigSprites[2] picks the Palette colour that fills the
                    // lower band below.
                    colorIndex = sheetBY.getCurrentSheet();

                    // The y value is 109 minus the frame's anchor, so the frame's anchor point
                    // sits on y 109. For example, an anchor of 20 draws the frame at 89.
                    sheetBY.paintFrame(screenGraphics, 0, screenWidth / 2, 109 - sheetBY.getAnchorY(0), 0, 0, 0);
                }

                screenGraphics = graphics;

                graphics.drawImage(fogImage, 0, 0, 0);

                screenGraphics.setColor(Palette.colors[colorIndex]);

                // Fills from y 109 down to the bottom of the 208-pixel screen (109 + 99), across
                // the full 176-pixel width.
                screenGraphics.fillRect(0, 109, 176, 99);
            }

            // Modes 18 to 22 draw their own full panels, so the board and overlay are skipped for
            // them.
            if (!exiting && (gameMode < 18 || gameMode > 22)) {
                // The board is drawn only in phases 3 to 6 of an unfinished round, and never in
                // modes 5 and 6.
                if (gameMode != 6 && gameMode != 5 && !session.isRoundFinished() && session.getPhase() >= 3
                        && session.getPhase() <= 6) {

                    session.paintBoard(screenGraphics);
                }

                session.paintOverlay(screenGraphics);
            }

            if (!infoPanelVisible && !gameOver) {
                PngTileSheet sheet = fonts[4];

                // The player's capacity is shown beside the cursor at (172,167) only while it is
                // positive, so an empty stack shows no number.
                if (player.getCapacity() > 0) {
                    drawCursor(172, 167);

                    drawLabel(sheet, 0, formatScoreText(player.getCapacity()), 158, 167, 10);
                }

                // The player's accumulated amount appears only in the spectating view, in phases 1
                // to 5, outside modes 4 and 12, when the amount is positive and slot 0 is not
                // empty.
                if (session.spectating && session.getPhase() >= 1 && session.getPhase() <= 5 && gameMode != 12
                        && gameMode != 4 && player.getAccumulated() > 0 && !isSlotEmpty(0)) {
                    drawCursor(93, 165);

                    drawLabel(sheet, 0, formatScoreText(player.getAccumulated()), 93, 161, 20);
                }

                if (session.spectating) {
                    if (allyTeam.getCapacity() > 0) {
                        drawCursor(168, 116);

                        drawLabel(sheet, 0, formatScoreText(allyTeam.getCapacity()), 173, 123, 24);

                        // The battle bar and the face-down hands are hidden in modes 12 to 14 and
                        // while a check is pending.
                        if (gameMode != 12 && gameMode != 13 && gameMode != 14 && !checkPending) {

                            drawBattleBar(116, 202, flagA, barValue);

                            if (session.fewPlayers) {

                                // For each active seat, the hand is drawn as card backs in a
                                // column. The main seat starts at 84 with 114, other seats at 102
                                // with 177, and the first value grows by 11 per card; a three-card
                                // main hand uses 84, 95 and 106.
                                for (int i = 0; i < session.getSeatCount(); i++) {

                                    if (session.isSeatActive(i)) {
                                        Card[] cards = session.seats[i].getHand();

                                        int yOffset2 = session.seats[i].isMain() ? 84 : 102;

                                        int xOffset = session.seats[i].isMain() ? 114 : 177;

                                        for (int j = 0; j < cards.length; j++) {

                                            GameTable.drawCardBack(screenGraphics, cards[j], 0, yOffset2, xOffset);

                                            yOffset2 += 11;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The ally's accumulated amount follows the same rules as the player's, except
                    // that it tests slot 8 instead of slot 0.
                    if (session.getPhase() >= 1 && session.getPhase() <= 5 && gameMode != 12 && gameMode != 4
                            && allyTeam.getAccumulated() > 0 && !isSlotEmpty(8)) {
                        drawCursor(93, 127);

                        drawLabel(sheet, 0, formatScoreText(allyTeam.getAccumulated()), 93, 123, 20);

                        if (gameMode != 12 && gameMode != 13 && gameMode != 14 && !checkPending) {

                            drawBattleBar(116, 202, flagA, barValue);

                            if (session.fewPlayers) {

                                for (int i = 0; i < session.getSeatCount(); i++) {

                                    if (session.isSeatActive(i)) {
                                        Card[] cards = session.seats[i].getHand();

                                        int yOffset2 = session.seats[i].isMain() ? 84 : 102;

                                        int xOffset = session.seats[i].isMain() ? 114 : 177;

                                        for (int j = 0; j < cards.length; j++) {
                                            GameTable.drawCardBack(screenGraphics, cards[j], 0, yOffset2, xOffset);

                                            yOffset2 += 11;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Held cards are painted last in this section, so they sit above the seat counters.
            if (cardHeld && redrawNeeded) {
                session.paintSeatCards(screenGraphics);
            }

            // Turn banner for the main seat in modes 7 to 9. It is drawn once per turn, since
            // actionTaken stops repeats, except in mode 8, where it is drawn every frame.
            if ((gameMode == 7 || gameMode == 8 || gameMode == 9) && session.currentSeatPlayer().isMain()
                    && (!actionTaken || gameMode == 8)) {

                if (session.spectating) {
                    int delta = frameDelta;

                    // First banner frame of a spectated turn: the timer is zeroed and the move is
                    // started and its menu opened once. The choice alternates, so a state other
                    // than 1 opens move 1, and a state of 1 opens move 8. For example, 0 becomes
                    // 1, then 8, then 1 on later turns.
                    if (!flagO) {
                        accumulatedTime = 0;

                        flagO = true;

                        if (state != 1) {
                            session.currentSeatPlayer().startMove(1);
                            openMenu(1);
                            state = 1;

                        } else {

                            session.currentSeatPlayer().startMove(8);
                            openMenu(8);
                            state = 8;
                        }
                    }

                    accumulatedTime += delta;
                }

                PngTileSheet sheet = buttonSprites[18];

                sheet.setCurrentSheet(1);

                // With flagL set, the banner is skipped but the turn is still marked as handled.
                if (flagL) {
                    actionTaken = true;

                } else {

                    sheet = buttonSprites[18];

                    sheet.setCurrentSheet(1);

                    // The banner strip is centred on y 28, or on y 87 in the spectating view, and
                    // spans 32 pixels from centre - 16.
                    int yOffset2 = 28;

                    if (session.spectating) {
                        yOffset2 = 87;
                    }

                    screenGraphics.setColor(1064527);

                    fillRectOnScreen(0, yOffset2 - 16, 176, 32);

                    // The offsets work out to centre - 16 for the top edge (frame 6) and centre +
                    // 15 for the bottom edge (frame 7). With a centre of 28 that gives 12 and 43.
                    sheet.paintAt(screenGraphics, 6, screenWidth >> 1, yOffset2 - 16 + 88 - 88, 1);

                    sheet.paintAt(screenGraphics, 7, screenWidth >> 1, yOffset2 + 16 + 54 - 55, 1);

                    // The seat-type panel at the left is drawn only in the table view; clampIndex
                    // keeps the seat type within bannerPanels.
                    if (!session.spectating) {
                        int index = clampIndex(session.currentSeatPlayer().getType());

                        bannerPanels[index].paintFrame(screenGraphics, 0, 7, yOffset2, 0, 0, 0);
                    }

                    PngTileSheet sheetB = fonts[4];

                    String name = session.currentSeatPlayer().getName();

                    sheetB.setCurrentSheet(0);

                    // Mode 9 announces the seat's action as the name plus string (mode + 19), for
                    // example string 21 for mode 2. The amount is appended except for modes 3 and
                    // 4.
                    if (gameMode == 9) {

                        Seat seat = session.currentSeatPlayer();

                        byte mode = seat.getMode();

                        int amount = seat.getAccumulated();

                        String text = name + " " + getString(mode + 19);

                        if (mode != 4 && mode != 3) {
                            text = text + " " + formatScoreText(amount);
                        }

                        // If cleanEscapes throws, the text built so far is drawn unchanged.
                        try {
                            text = cleanEscapes(text, seat.isSecondary());
                        } catch (Exception exception) {
                        }

                        sheetB.setCurrentSheet(0);

                        // The text area starts at x 40 so it clears the seat panel, or at 0 in the
                        // spectating view. With 40 it is 136 pixels wide and centred at x 108.
                        int xOffset = 40;

                        if (session.spectating) {
                            xOffset = 0;
                        }

                        glyphWidths = sheetB.wrapText(text, 176 - xOffset, 32);

                        sheetB.drawWrapped(screenGraphics, text, glyphWidths, (176 - xOffset) / 2 + xOffset, yOffset2 - 5, 0, -1, 3);
                    }

                    // Marks the banner as drawn, so modes 7 and 9 skip it on the following frames.
                    actionTaken = true;
                }
            }

            if (gameMode != 12) {

                // The top-right label blinks string 339 between styles 0 and 2 via tickBlink(500),
                // but only in modes up to 5 and in phases up to 2. Otherwise it shows
                // formatMessage(41) steadily.
                if (showHint && gameMode <= 5 && session.getPhase() <= 2) {
                    int style;
                    if (tickBlink(500)) {
                        style = 0;
                    } else {
                        style = 2;
                    }
                    drawLabel(fonts[0], style, getString(339), 174, 5, 10);

                } else {

                    drawLabel(fonts[4], 0, formatMessage(41), 174, 5, 10);
                }
            }

            // The bottom battle bar needs a player who is not frozen and no pending check. It is
            // then shown in modes 3 to 11 (except 4) after phase 1, or in modes 11 and 12 when the
            // player is hidden. It sits at y 199, or 202 when spectating.
            if (!player.isFrozen() && !checkPending
                    && (gameMode >= 3 && gameMode <= 11 && session.getPhase() > 1 && gameMode != 4
                            || player.isHidden() && (gameMode == 11 || gameMode == 12))) {

                int yOffset2 = 199;

                if (session.spectating) {
                    yOffset2 = 202;
                }

                drawBattleBar(116, yOffset2, flagA, barValue);
            }
        }

        switch (gameMode) {
            case 1:
                // Mode 1 draws nothing unless flagR is set; its soft keys are drawn even while
                // exiting or busy.
                if (flagR) {
                    if (!exiting && !busy) {
                        switch (subScreen) {
                            case 0:
                                // Subscreen 0 resets the panel offset and clears any shown
                                // message.
                                panelOffset = 0;
                                actionTaken = true;
                                showMessage(null, true);
                                break;

                            case 1:
                                showMessage(pendingMessage, true);
                                break;

                            case 3:
                                // Subscreen 3 moves the panel 80 pixels to the left.
                                panelOffset = -80;
                                actionTaken = true;
                                break;

                            case 5: {
                                int lineAdvance = fonts[0].getLineAdvance();

                                // Steps 0, 2 and 3 reset introTimer and advance one step. Step 5
                                // does the same and also marks the action taken; other steps leave
                                // both alone. The timer is an eighth of the screen plus four
                                // lines, for example 208 >> 3 = 26 plus 4 × 10 = 66.
                                if (introStep != 0 && introStep != 3 && introStep != 2) {
                                    if (introStep == 5) {
                                        introTimer = (screenHeight >> 3) + (lineAdvance << 2);
                                        introStep++;
                                        actionTaken = true;
                                    }
                                } else {
                                    introTimer = (screenHeight >> 3) + (lineAdvance << 2);
                                    introStep++;
                                }

                                int page = introPage;

                                int shownPage = page;

                                int x = introX;

                                PngTileSheet sheetBY = hudSprites[6];

                                PngTileSheet sheet = buttonSprites[18];

                                sheet.setCurrentSheet(1);

                                // Bit 8 draws the intro backdrop into canvasGraphics once: the
                                // sheet, frame 6, a black 176 by 114 box from x - 88, and frame 7
                                // below it.
                                if ((dirtyFlags & 8) == 8) {
                                    sheetBY.setCurrentSheet(0);

                                    sheetBY.paintAt(canvasGraphics, 0, screenWidth >> 1, screenHeight / 2, 0);

                                    sheet.paintAt(canvasGraphics, 6, x, 27, 1);

                                    canvasGraphics.setColor(0);

                                    canvasGraphics.fillRect(x - 88, 28, 176, 114);

                                    sheet.paintAt(canvasGraphics, 7, x, 143, 1);

                                    canvasGraphics.setClip(0, 0, screenWidth, fogImage.getHeight());

                                    dirtyFlags &= ~8;
                                }

                                // Every call copies the buffered backdrop and then clips to the
                                // 28-pixel header band for the portrait step that follows.
                                screenGraphics.drawImage(fogImage, 0, 0, 0);

                                screenGraphics.setClip(0, 0, screenWidth, 28);

                                if (page != -1 && page < 5 && subScreen == 5) {
                                    // Portraits load lazily. The call that finds the slot empty
                                    // loads resource "/12" and builds the portrait without drawing
                                    // it, and the next call draws it.
                                    if (portraitSprites[page] == null) {
                                        loadResource("/12");
                                        portraitSprites[page] = loadPortrait(page, 0);
                                        finishLoading();
                                    } else {
                                        int height = portraitSprites[page].getAnchorY(portraitSprites[page].getFrameIndex(9, 0));

                                        int width = portraitSprites[page].getFrameWidth(portraitSprites[page].getFrameIndex(9, 0));

                                        // The portrait is right-aligned 2 pixels from the edge at
                                        // y 33, using frame 9's width and anchor height. The white
                                        // outline is one pixel inside that box.
                                        int left = screenWidth - width - 2;

                                        screenGraphics.setClip(left, 33, width, height);

                                        portraitSprites[page].paintFrameAt(screenGraphics, 9, 0, left, 33 + height / 2, 0);

                                        screenGraphics.setColor(16777215);

                                        screenGraphics.drawRect(left, 33, width - 1, height - 1);
                                    }
                                }

                                screenGraphics.setClip(0, 0, screenWidth, screenHeight);

                                // Page 2 reuses the texts of page 4. shownPage becomes 4, so title
                                // 271, caption 274, body 310 and portraitSprites[2] are used.
                                if (shownPage == 2) {
                                    shownPage += 2;
                                }

                                if (shownPage != -1 && shownPage < 5 && subScreen == 5) {
                                    PngTileSheet titleSheet = buttonSprites[18];

                                    int left = introX - 88;

                                    screenGraphics.setClip(left, 0, screenWidth, screenHeight);

                                    titleSheet.setCurrentSheet(1);

                                    titleSheet.paintFrame(screenGraphics, 8, introX, 10, 0, 0, 0);

                                    screenGraphics.setClip(left, 0, screenWidth, screenHeight);

                                    // Each page owns five strings starting at 251: title at 251 +
                                    // 5p and caption at 254 + 5p. Page 0 uses 251 and 254, page 1
                                    // uses 256 and 259.
                                    int textId = 251 + shownPage * 5;

                                    String title = getString(textId);

                                    // The first newline in the title becomes two spaces, so the
                                    // header fits on one line.
                                    int newline = title.indexOf("\n");

                                    if (newline != -1) {
                                        title = title.substring(0, newline) + "  " + title.substring(newline + 1);
                                    }

                                    String caption = getString(textId + 3);

                                    drawLabel(fonts[3], 0, title, left + 3, 14, 36);

                                    drawLabel(fonts[0], 0, caption, screenWidth - 3, 6, 24);

                                    setClipRect(0, 25, 176, 135);

                                    // Until introStep reaches 3, drawIntroPage draws the page.
                                    // After that, body string 306 + page is wrapped into
                                    // screenWidth - 36 pixels (140 on a 176-pixel screen).
                                    if (introStep < 3) {
                                        drawIntroPage(shownPage);
                                    } else {
                                        int lineGap = fonts[0].getLineGap();

                                        if (shownPage < 2) {
                                            portraitSprites[shownPage].getFrameWidth(portraitSprites[shownPage].getFrameIndex(9, 0));
                                        } else {
                                            portraitSprites[shownPage - 2].getFrameWidth(portraitSprites[shownPage - 2].getFrameIndex(9, 0));
                                        }

                                        String body = getString(shownPage + 306);

                                        glyphWidths = fonts[0].wrapText(body, screenWidth - 30 - 6, 110);

                                        int spacing = fonts[0].getLineGap();

                                        // Line spacing is tightened by 3 on page 4, by 2 on page 1
                                        // and by 1 on the others. It is restored after drawing so
                                        // other text keeps the normal spacing.
                                        if (shownPage == 4) {
                                            fonts[0].setLineSpacing(spacing - 3);
                                        } else if (shownPage == 1) {
                                            fonts[0].setLineSpacing(spacing - 2);
                                        } else {
                                            fonts[0].setLineSpacing(spacing - 1);
                                        }

                                        fonts[0].drawWrapped(screenGraphics, body, glyphWidths, 2, lineGap + 28, 0, -1, 20);

                                        fonts[0].setLineSpacing(spacing);
                                    }

                                    setClipRect(0, 0, screenWidth, screenHeight);
                                }

                                sprites[9].paintFrame(screenGraphics, 0, 0, screenHeight, 0, 0, 20);
                                break;
                            }

                            default:
                                break;
                        }
                    }

                    drawSoftKeys();
                }
                break;

            case 3:
                if (!exiting && session.getPhase() > 2 && session.getPhase() < 6) {
                    // Mode 3 redraws its panel in phases 3 to 5 on every call when alternate is
                    // false, and only on full redraws when it is true.
                    if (!alternate) {
                        drawPanel();
                        break;
                    }
                    if (redrawNeeded) {
                        drawPanel();
                    }
                }
                break;

            case 5:
            case 6:
                if (session.getPhase() > 2 && session.getPhase() < 6) {
                    if (redrawNeeded) {
                        drawPanel();
                    }
                    // In modes 5 and 6 the party row is redrawn every call in phases 3 to 5, while
                    // the panel under it is redrawn only on full redraws.
                    drawPartyRow();
                }
                break;

            case 9:
                if (session.currentSeatPlayer().isMain()) {
                    // The credits countdown runs only on the main seat's turn. Starting from 25 it
                    // goes to 15, 5 and -5, and the fourth call marks the action taken. Other
                    // seats mark it at once.
                    if (credits >= 0) {
                        credits -= 10;
                        break;
                    }
                    actionTaken = true;
                    break;
                }
                actionTaken = true;
                break;

            case 12:
                // Mode 12 shows a 48-pixel status box at y 2, with edge frames at y 1 and y 49.
                // The text is wrapped to screenWidth - 8 and centred at y 22, and hands are drawn
                // only when status text exists.
                if (redrawNeeded) {
                    PngTileSheet sheet = buttonSprites[18];

                    screenGraphics.setClip(0, 2, screenWidth, 48);

                    screenGraphics.setColor(1064527);

                    screenGraphics.fillRect(0, 2, screenWidth, 48);

                    screenGraphics.setClip(0, 0, screenWidth, screenHeight);

                    sheet.setCurrentSheet(1);

                    sheet.paintAt(screenGraphics, 6, screenWidth >> 1, 1, 1);

                    sheet.paintAt(screenGraphics, 7, screenWidth >> 1, 49, 1);

                    int textWidth = screenWidth - 8;

                    String text = session.getStatusText();

                    if (text != null) {
                        short[] wrapInfo = fonts[4].wrapText(text, textWidth, 40);

                        int lineGap = fonts[4].getLineGap();

                        // tighten the spacing when the text needs more than two lines
                        if (wrapInfo[0] > 2) {
                            // The reduced spacing is an eighth of the normal gap, for example 1
                            // for a gap of 8. It is put back after drawing.
                            fonts[4].setLineSpacing(lineGap >> 3);
                        }
                        drawLabelAligned(fonts[4], 0, text, screenWidth >> 1, 22, textWidth, 40, 0, 3);

                        if (wrapInfo[0] > 2) {
                            fonts[4].setLineSpacing(lineGap);
                        }

                        session.paintHands(screenGraphics);
                    }
                }
                break;

            case 13:
            case 14:
                // Modes 13 and 14 draw the result dialog when not busy; mode 14 uses text style 2
                // and frame sheet 2, mode 13 uses 0 and 1.
                if (!busy) {
                    PngTileSheet sheet = buttonSprites[18];

                    PngTileSheet sheetB = fonts[0];

                    int lineAdvance = sheetB.getLineAdvance();

                    int lineGap = sheetB.getLineGap();

                    PngTileSheet sheetBY = hudSprites[6];

                    int textStyle;

                    int frameSheet;

                    if (gameMode == 14) {
                        sheetBY.setCurrentSheet(0);
                        textStyle = 2;
                        frameSheet = 2;
                    } else {
                        sheetBY.setCurrentSheet(0);
                        textStyle = 0;
                        frameSheet = 1;
                    }

                    screenGraphics.setClip(0, 109, screenWidth, 84);

                    sheetBY.paintFrame(screenGraphics, 0, 88, 104, 0, 0, 0);

                    screenGraphics.setClip(0, 0, screenWidth, screenHeight);

                    sheet.setCurrentSheet(frameSheet);

                    sheet.paintFrame(screenGraphics, 2, 88, 63, 0, 0, 0);

                    sheet.paintFrame(screenGraphics, 5, 88, 115, 0, 0, 0);

                    if (dialogTitle != null) {
                        drawLabel(fonts[3], textStyle, dialogTitle, 88, 120, 33);
                    }

                    // Without result kind 4 only the title and dialogBody are shown, and an absent
                    // body draws an empty string.
                    if (resultKind != 4) {

                        String text = "";

                        if (dialogBody != null) {
                            text = text + dialogBody;
                        }
                        drawLabelAligned(sheetB, 0, text, 10, 155, screenWidth - 20, 100, 0, 6);
                        break;
                    }

                    // The three rows are spaced lineAdvance + lineGap apart, starting at 131 +
                    // lineAdvance + lineGap.
                    int firstRowY = lineAdvance + 131 + lineGap;

                    String before;

                    // In variant 1 slot 1 still holds the amount before the win, so "after" adds
                    // winnings. Otherwise it already includes them, so "before" subtracts them.
                    // With a slot of 500 and winnings of 200: variant 1 shows 500, +200, 700;
                    // others show 300, +200, 500.
                    if (session.variantType == 1) {
                        before = formatScoreText(getSlotValue(1));
                    } else {
                        before = formatScoreText(getSlotValue(1) - winnings);
                    }

                    drawLabel(sheetB, 0, getString(328), 10, firstRowY, 6);

                    drawLabel(sheetB, 0, before, 168, firstRowY, 10);

                    int secondRowY = firstRowY + (lineAdvance + lineGap);

                    String gain = "+" + formatScoreText(winnings);

                    drawLabel(sheetB, 2, getString(327), 10, secondRowY, 6);

                    drawLabel(sheetB, 2, gain, 168, secondRowY, 10);

                    int thirdRowY = secondRowY + (lineAdvance + lineGap);

                    String after;

                    if (session.variantType == 1) {
                        after = formatScoreText(getSlotValue(1) + winnings);
                    } else {
                        after = formatScoreText(getSlotValue(1));
                    }

                    drawLabel(sheetB, 0, getString(329), 10, thirdRowY, 6);

                    drawLabel(sheetB, 0, after, 168, thirdRowY, 10);
                }
                break;

            case 15:
                if (!exiting) {
                    // Mode 15 shows choice dialog 64 with options 5 and 6, preselected by
                    // dialogDefault.
                    showChoiceDialog(getString(64), getString(5), getString(6), dialogDefault);
                }
                break;

            case 18:
                // Modes 18 to 20 set the soft keys on every call but paint their panel only when a
                // redraw is pending, then clear redrawNeeded so the panel is not repainted until
                // it is set again.
                setSoftKeys(1, -1);

                if (redrawNeeded) {
                    PngTileSheet sheetB = fonts[0];

                    PngTileSheet sheetM = fonts[4];

                    PngTileSheet sheetA = fonts[3];

                    PngTileSheet sheetBY = hudSprites[6];

                    PngTileSheet sheet = buttonSprites[18];

                    sheetBY.setCurrentSheet(0);

                    sheetBY.paintFrame(screenGraphics, 0, 88, 104, 0, 0, 0);

                    sheet.setCurrentSheet(1);

                    sheet.paintFrame(screenGraphics, 4, 88, 76, 0, 0, 0);

                    sheet.paintFrame(screenGraphics, 5, 88, 113, 0, 0, 0);

                    sprites[7].paintFrame(screenGraphics, 0, 89, 78, 0, 0, 0);

                    String text = getString(28);

                    sheetM.drawString(screenGraphics, text, 68, 74, 3);

                    text = getString(26);

                    sheetM.drawString(screenGraphics, text, 111, 74, 3);

                    // Strings 31 and 32 are joined with a slash into one label.
                    text = getString(31) + "/" + getString(32);

                    sheetM.drawString(screenGraphics, text, 89, 59, 3);

                    text = getString(30);

                    sheetM.drawString(screenGraphics, text, 89, 91, 3);

                    drawLabel(sheetA, 0, getString(10), 88, 27, 33);

                    drawLabelAligned(sheetB, 2, getString(11), 1, 35, 174, screenHeight, 0, 20);

                    drawLabelAligned(sheetB, 0, getString(12), 1, 104, 171, screenHeight, 0, 20);

                    if (!infoPanelVisible && !gameOver) {
                        drawSoftKeys();
                    }

                    redrawNeeded = false;
                }
                break;

            case 19:
                // Mode 19 uses the same layout as mode 20, with body string 244 instead of 245.
                setSoftKeys(1, -1);

                if (redrawNeeded) {
                    PngTileSheet sheetB = fonts[0];

                    PngTileSheet sheetA = fonts[3];

                    PngTileSheet sheetBY = hudSprites[6];

                    PngTileSheet sheet = buttonSprites[18];

                    screenGraphics.setColor(0);

                    fillRectOnScreen(0, 28, screenWidth, 110);

                    sheetBY.setCurrentSheet(0);

                    setClipRect(0, 28, screenWidth, 114);

                    sheetBY.paintFrame(screenGraphics, 0, 88, 104, 0, 0, 0);

                    setClipRect(0, 0, screenWidth, screenHeight);

                    sheet.setCurrentSheet(1);

                    sheet.paintFrame(screenGraphics, 4, 88, 70, 0, 0, 0);

                    sheet.paintFrame(screenGraphics, 5, 88, 67, 0, 0, 0);

                    drawLabel(sheetA, 0, getString(243), 7, 30, 36);

                    drawLabelAligned(sheetB, 0, getString(244), 16, 25, 157, 84, 0, 3);

                    if (!infoPanelVisible && !gameOver) {
                        drawSoftKeys();
                    }

                    redrawNeeded = false;
                }
                break;

            case 20:
                setSoftKeys(1, -1);

                if (redrawNeeded) {
                    PngTileSheet sheetB = fonts[0];

                    PngTileSheet sheetA = fonts[3];

                    PngTileSheet sheetBY = hudSprites[6];

                    PngTileSheet sheet = buttonSprites[18];

                    screenGraphics.setColor(0);

                    fillRectOnScreen(0, 28, screenWidth, 110);

                    sheetBY.setCurrentSheet(0);

                    setClipRect(0, 28, screenWidth, 114);

                    sheetBY.paintFrame(screenGraphics, 0, 88, 104, 0, 0, 0);

                    setClipRect(0, 0, screenWidth, screenHeight);

                    sheet.setCurrentSheet(1);

                    sheet.paintFrame(screenGraphics, 4, 88, 70, 0, 0, 0);

                    sheet.paintFrame(screenGraphics, 5, 88, 67, 0, 0, 0);

                    drawLabel(sheetA, 0, getString(243), 7, 30, 36);

                    drawLabelAligned(sheetB, 0, getString(245), 16, 25, 157, 84, 0, 3);

                    if (!infoPanelVisible && !gameOver) {
                        drawSoftKeys();
                    }

                    redrawNeeded = false;
                }
                break;

            default:
                break;
        }

        // The action bar needs a pending redraw or confirmation, a mode above 1 (or angleTable[0]
        // above 1), and no info panel or game over.
        infoBlock:
        if ((redrawNeeded || confirmPending2) && (gameMode > 1 || angleTable[0] > 1) && !infoPanelVisible && !gameOver) {
            PngTileSheet sheet = sprites[0];

            PngTileSheet sheetBT = sprites[7];

            PngTileSheet sheetB = fonts[4];

            // Modes with full-screen panels or their own dialogs, and the flagR screens, never
            // show the action bar.
            if (!exiting && !flagR && gameMode != 15 && gameMode != 13 && gameMode != 4 && gameMode != 14
                    && gameMode != 21 && gameMode != 22 && gameMode != 18 && gameMode != 19 && gameMode != 20) {

                if (redrawNeeded) {

                    if (!hideBar) {

                        // The bar background goes through canvasGraphics in the table view and
                        // straight to screenGraphics when spectating.
                        if (!session.spectating) {

                            sheetBT.paintFrame(canvasGraphics, 0, 41, 180, 0, 0, 0);

                        } else {

                            sheetBT.paintFrame(screenGraphics, 0, 41, 180, 0, 0, 0);
                        }
                    }

                    // Label 2 is shown when showLabel is set or in mode 12, but not while busy.
                    if ((showLabel || gameMode == 12) && !busy) {
                        fonts[4].drawString(screenGraphics, labels[2], 66, 182, 3);
                    }
                }

                sheetB.setCurrentSheet(0);

                // attackState picks the bar contents: 0 is the action labels, 1 is the bet
                // adjuster, 2 and 4 are choice dialogs, and 3 (and 4 afterwards) is the attack
                // dialog below the switch.
                switch (attackState) {

                    case 0:

                        if (redrawNeeded) {

                            // Each slot byte selects string 26 + value, and 6 means the slot is
                            // empty. Slot 0 also sets the top label, which is string 31, or 32
                            // when difficulty4 is 1.
                            byte[] slots = player.getSlots();

                            if (slots[0] != 6) {
                                String text = getString(31);

                                if (difficulty4 == 1) {
                                    text = getString(32);
                                }

                                sheetB.drawString(screenGraphics, text, 41, 166, 3);
                            }

                            if (slots[0] == 0 || slots[0] == 1) {

                                String text = getString(26 + slots[0]);

                                sheetB.drawString(screenGraphics, text, 66, 180, 3);
                            }

                            if (slots[1] != 6) {

                                String text = getString(26 + slots[1]);

                                // A label counts as wide when half its width is at least 18
                                // pixels, meaning 36 or more. It is then anchored near the left
                                // edge at x 1 instead of centred on x 18.
                                boolean wide = false;

                                sheetB.measureString(text);

                                if (PngTileSheet.getMaxLineWidth() >> 1 >= 18) {
                                    wide = true;
                                }

                                // Slot value 2 shows the amount still owed, capped at the player's
                                // capacity. A bet of 100 with 40 paid and capacity 50 shows 50.
                                if (slots[1] == 2) {

                                    int due = session.getCurrentBet() - player.getPaid();

                                    int capacity = player.getCapacity();

                                    int amount;

                                    if (due > capacity) {
                                        amount = capacity;
                                    } else {
                                        amount = due;
                                    }

                                    sheetB.measureString(formatScoreText(amount));

                                    if (PngTileSheet.getMaxLineWidth() >> 1 < 18) {
                                        if (wide) {
                                            sheetB.drawString(screenGraphics, text, 1, 182, 36);
                                        } else {
                                            sheetB.drawString(screenGraphics, text, 18, 182, 33);
                                        }

                                        sheetB.drawString(screenGraphics, formatScoreText(amount), 18, 184, 17);

                                    } else {

                                        if (wide) {
                                            sheetB.drawString(screenGraphics, text, 1, 182, 36);

                                        } else {

                                            sheetB.drawString(screenGraphics, text, 18, 182, 33);
                                        }

                                        String st = formatScoreText(amount);

                                        // Amounts above 9999 are drawn from x 1 so five or more
                                        // digits fit; smaller ones are placed at x 18.
                                        if (amount > 9999) {
                                            sheetB.drawString(screenGraphics, st, 1, 183, 20);

                                        } else {

                                            sheetB.drawString(screenGraphics, st, 18, 183, 17);
                                        }
                                    }

                                } else if (wide) {
                                    sheetB.drawString(screenGraphics, text, 1, 182, 6);
                                } else {
                                    sheetB.drawString(screenGraphics, text, 18, 180, 3);
                                }
                            }

                            if (slots[2] != 6) {

                                String text = getString(26 + slots[2]);

                                sheetB.drawString(screenGraphics, text, 41, 197, 3);
                            }
                        }

                        // Leaving infoBlock here skips the attack dialog after the switch.
                        break infoBlock;

                    case 1:

                        if (redrawNeeded) {
                            // The raise limit is the amount owed plus the largest bet seen. For
                            // example, 100 - 40 + 60 = 120.
                            int limit = session.getCurrentBet() - player.getPaid() + session.getMaxBetSeen();

                            String disabled = getString(32);

                            String bottomLabel = getString(34);

                            getString(39);

                            getString(37);

                            String total = formatScoreText(player.getTarget() + player.getAccumulated());

                            // String 32 is shown at the top once bettorLoops exceeds blind plus
                            // minimum bet and reaches the limit, or always when difficulty4 is 1.
                            if (session.bettorLoops() > session.blindAmount + session.minBet && session.bettorLoops() >= limit
                                    || difficulty4 == 1) {
                                sheetB.drawString(screenGraphics, disabled, 41, 166, 3);
                            }

                            sheetB.measureString(total);

                            int padding;

                            // A total wider than 37 pixels pushes the arrows outward to x 11 and x
                            // 68; otherwise they sit at x 17 and x 62.
                            if (PngTileSheet.getMaxLineWidth() > 37) {
                                padding = 8;
                            } else {
                                padding = 2;
                            }

                            int leftX = 19 - padding;

                            int rightX = padding + 60;

                            // The left arrow uses sprites[0] frame 8 when the target is above the
                            // limit, and iconSprites[2] otherwise.
                            if (player.getTarget() > limit) {
                                sheet.paintAt(screenGraphics, 8, leftX, 186, 0);

                            } else {

                                iconSprites[2].paintAt(screenGraphics, 0, leftX, 186, 0);
                            }

                            // The right arrow appears when more can still be added. With
                            // difficulty4 0, that is while the target is below capacity. With
                            // difficulty4 1, the target must also be below the minimum raise.
                            if (player.getTarget() != player.getCapacity() && difficulty4 == 0
                                    || difficulty4 == 1 && player.getTarget() < session.computeMinRaise(player)
                                            && player.getTarget() < player.getCapacity()) {
                                sheet.paintAt(screenGraphics, 7, rightX, 186, 0);
                            }

                            sheetB.drawString(screenGraphics, total, 41, 181, 3);

                            sheetB.measureString(total);

                            sheetB.drawString(screenGraphics, bottomLabel, 41, 197, 3);

                            sheetB.drawString(screenGraphics, formatScoreText(chipBet), 52, 191, 20);
                        }

                        break infoBlock;

                    case 2:
                        showChoiceDialog(getString(60), getString(5), getString(6), dialogDefault);
                        break infoBlock;

                    // Cases 3 and 4 leave the switch with a plain break, so they reach the attack
                    // dialog below. Case 4 shows dialog 61 first and then the attack dialog.
                    case 3:
                        break;

                    case 4:
                        showChoiceDialog(getString(61), getString(5), getString(6), dialogDefault);
                        break;

                    default:
                        break infoBlock;
                }

                String text;

                // String 59 is used when the player can attack, and string 58 otherwise.
                if (player.canAttack()) {
                    text = getString(59);
                } else {
                    text = getString(58);
                }

                showChoiceDialog(text, getString(5), getString(6), dialogDefault);
            }
        }

        chipBlock:
        if (redrawNeeded) {

            // When busy, only drawPanel2 runs. Otherwise the block acts when beatCounter - 1 is a
            // positive multiple of 3: 7, 13 and so on draw the graph, while 4, 10 and so on draw
            // the score table.
            if (busy) {
                drawPanel2();

            } else if (beatCounter > 1 && (beatCounter - 1) % 3 == 0) {

                // Outside phase 1 with the countdown used up, only animTicks is adjusted: 2
                // becomes 3 on score-table beats.
                if (session.getPhase() != 1 && volume <= 0) {

                    if ((beatCounter - 1) % 6 != 0 && animTicks == 2) {
                        animTicks = 3;
                    }

                } else {

                    volume--;

                    if ((beatCounter - 1) % 6 == 0) {

                        if (session.getPhase() == 1) {

                            // The graph has title 317, a black 94 by 55 plot at x 8, and a white
                            // baseline labelled 0. There are ticks at x 55 and 102 labelled i ×
                            // ((beatCounter - 1) >> 1), so a beatCounter of 7 gives labels 3 and
                            // 6.
                            drawLabel(fonts[0], 0, getString(317), 8, 1, 20);

                            int top = 4 + fonts[0].getLineAdvance();

                            screenGraphics.setColor(0);

                            fillRectOnScreen(8, top, 94, 55);

                            screenGraphics.setColor(16777215);

                            drawLineOnScreen(8, top + 55, 102, top + 55);

                            drawLabel(fonts[0], 0, "0", 8, top + 55 + 1, 17);

                            for (int i = 1; i <= 2; i++) {

                                int x = i * 94 / 2;

                                x += 8;

                                drawLineOnScreen(x, top + 55, x, top + 55 - 3);

                                drawLabel(fonts[0], 0, "" + i * (beatCounter - 1 >> 1), x, top + 55 + 1, 17);
                            }

                            drawLineOnScreen(5, top, 8, top);

                            drawLineOnScreen(8, top, 8, top + 55);

                            if (beatCounter != 1) {

                                // horizontal step per sample in 1/256 pixel units
                                int step = 24064 / (beatCounter - 1);

                                int lastX = -1;

                                int lastY = -1;

                                // The largest sample sets the vertical scale, so it reaches the
                                // top of the 55-pixel plot.
                                int biggest = -1;

                                for (int i = 0; i < beatCounter; i++) {
                                    if (colorCache[i] > biggest) {
                                        biggest = colorCache[i];
                                    }
                                }

                                screenGraphics.setColor(16711680);

                                screenGraphics.setClip(9, 4 + fonts[0].getLineAdvance(), 93, 55);

                                for (int i = 0; i < beatCounter; i++) {

                                    // A -1 entry ends the recorded series and leaves the chip
                                    // block at once.
                                    if (colorCache[i] == -1) {
                                        break chipBlock;
                                    }

                                    int xa = 8 + (i * step + (graphScale >> 1) >> 8);

                                    // Heights scale linearly against the largest sample: 30 out of
                                    // 60 plots 27 pixels above the baseline.
                                    int ya = top + 55 - colorCache[i] * 55 / biggest;

                                    // The first point only seeds lastX and lastY; a line is drawn
                                    // from each later point back to the previous one.
                                    if (lastX != -1 && lastY != -1 && xa != -1 && ya != -1) {
                                        drawLineOnScreen(lastX, lastY, xa, ya);
                                    }

                                    lastX = xa;

                                    lastY = ya;
                                }

                                screenGraphics.setClip(0, 0, 176, 208);
                            }

                        } else {

                            // Outside phase 1 the countdown is forced to 0, so later passes take
                            // the animTicks-only branch.
                            volume = 0;
                        }

                    } else {

                        // On score-table beats, animTicks 4 wraps back to 0.
                        if (animTicks == 4) {
                            animTicks = 0;
                        }

                        if (session.getPhase() == 1) {
                            drawScoreTable();
                        } else {
                            volume = 0;
                        }
                    }
                }
            }
        }

        // Soft keys go on last so they sit over everything else. In mode 1 redrawNeeded stays set,
        // so its screen is fully redrawn every frame.
        if (redrawNeeded) {

            if (!infoPanelVisible && !gameOver) {
                drawSoftKeys();
            }

            if (gameMode != 1) {
                redrawNeeded = false;
            }
        }
    }
}
