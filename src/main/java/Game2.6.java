/*
 * Paints the menu screens of a MIDP Canvas game from a table of menu nodes. Each node is a row of
 * actionTable whose child entry ids start at column 6, and each entry row gives a tag in column 0,
 * a string id in column 1 (-1 means no text, -2 means text from describeEntry) and a drawing style
 * in column 3. drawScreen is the entry point and runs a full repaint only while redrawNeeded is
 * set; otherwise it repaints just the selected title box. The helpers below it share static layout
 * state: currentKey2 picks the layout, and cameraY, message2, animTick2 and scrollOffset hand the
 * scrolling label and the blinking icon from one helper to the next.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game2 extends Canvas implements Runnable {

    /**
     * Elapsed-time step added to the dialog and idle timers on each drawScreen call; dialog timing
     * is measured in these units.
     */
    static int frameDelta;
    public static boolean paused;
    static PngTileSheet[] fonts;
    private static Image background;
    private static PngTileSheet[] buttonSprites;
    static String labels[];
    public static int difficulty4;
    private static Card[][] tiles;
    public static int playerStats[];
    public static int bonusPoints[];
    public static boolean musicOn;
    public static byte difficulty2;
    private static boolean aiEnabled;
    private static int screenWidth;
    private static int screenHeight;
    private static byte gameMode;
    private static int baseDamage;
    private static int flashTimer;
    private static byte hitFlag;
    private static int blinkPhase;
    private static byte agility;
    private static int animTick3;
    public static GameTable session;
    private static PngTileSheet activeFont;
    private static String message;
    private static String message2;
    private static int animTimer;
    private static int scrollOffset;
    private static int cursorY;
    private static int idleTicks;
    private static int itemCount;
    private static int menuDepth;
    private static int cursorIndex;
    private static int action;
    private static int currentIndex;
    public static int currentSlot;
    /**
     * Stack of node ids indexed by menuDepth; menuPath[menuDepth] is the node row of actionTable
     * that drawScreen lays out.
     */
    private static int[] menuPath;
    private static boolean clearedLevel;
    private static boolean firstRun;
    /**
     * Y of the tag-5 entry recorded during the entry pass; while it is -1, both the marquee and
     * the blinking icon after the entry pass are skipped.
     */
    private static int animTick2;
    private static String resourcePrefix;
    public static boolean redrawNeeded;
    private static boolean showScrollIcon;
    public static byte cardSuit;
    private static byte byteD;
    private static byte byteE;
    public static byte cardFlagB;
    private static boolean paragraphShown;
    private static int currentKey;
    private static int currentKey2;
    private static int key;
    private static int key2;
    private static int phase;
    private static int actionTimer;
    private static int activeStart;
    private static String[] resourceNames;
    /**
     * Y of the last style-9 title box, kept so a frame without a full redraw can repaint only that
     * box.
     */
    private static int cameraX;
    /**
     * Y of the row whose label scrolls, set by drawMenuEntry for tag-5 entries and read by the
     * marquee block in drawScreen.
     */
    private static int cameraY;
    private static int[] colorTable;
    private static boolean scrollRowSelected;
    static PngTileSheet[] sprites;
    private static PngTileSheet[] hudSprites;
    private static AdpcmChannel dialog;
    private static String[] playerNames;
    /**
     * Menu table: node rows hold a title string id in column 2 and child entry ids from column 6
     * on; entry rows hold a tag in column 0, a string id in column 1 and a style in column 3.
     */
    private static short[][] actionTable;
    protected static Graphics canvasGraphics;
    public static Graphics screenGraphics;
    private static int frameCounter;
    private static int idleTimer;
    private static byte direction;
    public static int[][] cardStats;

    /**
     * Full repaint order: background, then title, header or hint, then soft keys. Next it computes
     * a top margin, runs a first pass to find the selected row's y and a second pass to draw each
     * entry by its style. It ends with the marquee label and the blinking icon, which also run on
     * frames without a full redraw.
     */
    private static void drawScreen() {
        // Row pitch for every layout below is lineHeight plus lineSpacing taken from fonts[3], so
        // changing that font moves every row.
        int lineHeight = fonts[3].getLineAdvance();
        int lineSpacing = fonts[3].getLineGap();
        // Layouts 11 and 47 force a full repaint on every call, even when nothing else has
        // requested one.
        if (currentKey2 == 11 || currentKey2 == 47) {
            redrawNeeded = true;
        }

        if (redrawNeeded) {
            // currentKey 21 blanks the screen to black and returns at once, skipping the marquee
            // and icon steps as well.
            if (currentKey == 21) {
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                return;
            }
            drawBackground();
            // These layouts widen the pitch by 6 pixels; for example, a line gap of 4 becomes 10.
            if (currentKey2 == 1 || currentKey2 == 24
                    || currentKey2 == 96 || currentKey2 == 100
                    || currentKey2 == 50 || currentKey2 == 9
                    || currentKey2 == 0 || currentKey2 == 25
                    || currentKey2 == 7 || currentKey2 == 11
                    || currentKey2 == 87 || currentKey2 == 46) {
                lineSpacing = lineSpacing + 6;
            }
            if (currentKey2 == 24 || currentKey2 == 25
                    || currentKey2 == 87 || currentKey2 == 88
                    || currentKey2 == 89 || currentKey2 == 90
                    || currentKey2 == 91) {
                // The column-1 title is drawn only when the node has at least one entry beyond its
                // six header columns.
                if (actionTable[menuPath[menuDepth]].length - 6 != 0) {
                    PngTileSheet labelfont = fonts[3];
                    hudSprites[6].setCurrentSheet(0);
                    String label = "";
                    screenGraphics.setClip(0, 34, screenWidth, 116);
                    screenGraphics.setClip(0, 0, screenWidth, screenHeight);
                    if (currentKey2 == 24) {
                        label = getString(100);
                    } else if (currentKey2 == 25) {
                        label = getString(11);
                    } else {
                        label = getString(487);
                    }
                    drawLabel(labelfont, 2, label, screenWidth / 2, 37,
                            17);
                }
            } else {
                drawMenuHint();
            }
            drawSoftKeys();
            // Layout 47 is a four-row stats page: labels come from strings 446 to 449 and rows
            // step 16 pixels from y 39 (39, 55, 71, 87). The first two values print as plain ints
            // and the last two through formatScoreText; the method returns early, so no menu
            // entries are drawn.
            if (currentKey2 == 47) {
                drawBackground();

                int yPercent[] = {0, 0, 0, 0};
                yPercent[0] = hitFlag;
                yPercent[1] = agility;
                yPercent[2] = animTick3;
                yPercent[3] = cardStats[currentSlot][1];
                PngTileSheet font = fonts[0];
                int y = 39;
                for (int i = 0; i < yPercent.length; i++) {
                    font.setCurrentSheet(2);
                    String label = getString(446 + i);
                    font.drawString(screenGraphics, label, 7, y, Graphics.TOP | Graphics.LEFT);

                    String value = "";
                    font.setCurrentSheet(0);
                    if (i < 2) {
                        value = "" + yPercent[i];
                    } else {
                        value = formatScoreText(yPercent[i]);
                    }
                    font.drawString(screenGraphics, value, screenWidth - 7, y, Graphics.TOP | Graphics.RIGHT);
                    y += 16;
                }
                drawLabelAligned(font, 0, getString(450), 10, 110, 156, screenHeight >> 1, 0,
                        Graphics.TOP | Graphics.LEFT);
                drawSoftKeys();
                return;
            }
            int count = 0;
            // The top margin starts at the screen height and subtracts each entry's height, then
            // is halved to centre the block. For example, 208 minus three plain rows of pitch 20
            // gives 148, so the margin is 74.
            count = actionTable[menuPath[menuDepth]].length - 6;
            int boxHeight = 0;
            if (menuDepth == 0) {
                // At the root node, one entry is left out of the height budget while
                // AudioManager.getState() is not -1.
                if (AudioManager.getState() != -1) {
                    count--;
                }
            }
            boxHeight = screenHeight;
            short text;
            for (int i = 0; i < count; i++) {
                text = actionTable[menuPath[menuDepth]][i + 6];
                // Style 13 costs four rows, style 15 costs nothing, and every other style costs
                // one row.
                if (actionTable[text][3] == 13) {
                    boxHeight -= (lineHeight + lineSpacing) << 2;
                } else if (actionTable[text][3] != 15) {
                    boxHeight -= lineHeight + lineSpacing;
                }
            }

            boxHeight = boxHeight >> 1;

            // Some layouts replace the centred margin with fixed formulas. For layout 0, four
            // entries of pitch 20 give 127 - 40 + 70 = 157; for the 24/25/87–91 group, the same
            // block gives 104 - 40 = 64.
            if (currentKey2 == 0) {
                int finallines = 0;
                finallines = actionTable[menuPath[menuDepth]].length - 6;
                boxHeight = 127 - ((finallines * (lineHeight + lineSpacing)) >> 1) + 70;
            } else if (currentKey2 == 24 || currentKey2 == 25
                    || currentKey2 == 88 || currentKey2 == 87
                    || currentKey2 == 89 || currentKey2 == 90
                    || currentKey2 == 91) {
                int finallines = 0;
                finallines = actionTable[menuPath[menuDepth]].length - 6;
                boxHeight = 104 - ((finallines * (lineHeight + lineSpacing)) >> 1);
            } else if (currentKey2 == 50) {
                boxHeight += 35;
            } else if ((currentKey2 == 7)
                    || (currentKey2 == 11) || (currentKey2 == 1)
                    || (currentKey2 == 10) || (currentKey2 == 46)
                    || (currentKey2 == 9) || (currentKey2 == 96) || (currentKey2 == 100)
                    || (currentKey2 == 13)) {
                // Layout 11 shifts the block 45 pixels down and the other listed layouts shift it
                // 35.
                if (currentKey2 == 11) {
                    boxHeight += 45;
                } else {
                    boxHeight += 35;
                }
            } else if (currentKey2 == 42) {
            } else if (currentKey2 == 53) {
            } else if ((currentKey2 == 51)) {
            }
            // y position of the selected entry, found by walking the entries above it
            int selectionY = boxHeight - 4;

            if (currentKey2 == 13) {
            }

            PngTileSheet labelfont;
            short idd;
            int idx = 0;

            // Only layout 0 keeps a nonzero first visible index in idleTicks; every other layout
            // lists from entry 0.
            if (currentKey2 != 0) {
                idleTicks = 0;
            }

            // First pass: it walks from the first visible entry up to the cursor to find the
            // selected row's y. It skips style-15 entries, and computed tag-5 or tag-6 entries
            // whose AudioManager option is off, exactly as the drawing pass does, so that the
            // cursor lands on the drawn row.
            for (int idx2 = idleTicks; idx2 < cursorIndex; idx2++) {
                idd = actionTable[menuPath[menuDepth]][idx2 + 6];
                if (actionTable[idd][3] == 15) {
                    continue;
                }
                if (actionTable[idd][1] == -2) {
                    if (actionTable[idd][0] == 5) {
                        if (!AudioManager.isOptionFiveEnabled()) {
                            continue;
                        }
                    }
                    if (actionTable[idd][0] == 6) {
                        if (!AudioManager.isOptionSixEnabled()) {
                            continue;
                        }
                    }
                }
                // Layout 0 shows at most three rows: idx counts 0, 1 and 2 before the break.
                if (currentKey2 == 0) {
                    if (idx > 2) {
                        break;
                    }
                }
                idx++;
                // A style-13 row advances selectionY by 92, unlike the four-pitch reservation used
                // for the margin.
                if (actionTable[idd][3] == 13) {
                    selectionY += 92;
                } else {
                    selectionY += lineHeight + lineSpacing;
                }
                // Entry id 107 pins selectionY to 300.
                if ((idd + 1) == 108) {
                    selectionY = 300;
                }

            }

            idx = 0;
            // The selection starts 4 pixels above its row, and drawMenuEntry records the row's own
            // y in cameraY. A difference of -4 therefore means the selected row is the scrolling
            // one; cameraY still holds the value from the previous call.
            if ((selectionY - cameraY) == -4) {
                scrollRowSelected = true;
            } else {
                scrollRowSelected = false;
            }
            // Drawing pass over visible entries, using the same skip and three-row rules as the
            // first pass. Each entry adds one pitch to boxHeight after drawing, and some styles
            // add extra height.
            for (int idx2 = idleTicks; idx2 < itemCount; idx2++) {
                idd = actionTable[menuPath[menuDepth]][idx2 + 6];
                if (actionTable[idd][3] == 15) {
                    continue;
                }
                if (actionTable[idd][1] == -2) {
                    if (actionTable[idd][0] == 5) {
                        if (!AudioManager.isOptionFiveEnabled()) {
                            continue;
                        }
                    }
                    if (actionTable[idd][0] == 6) {
                        if (!AudioManager.isOptionSixEnabled()) {
                            continue;
                        }
                    }
                }
                if (currentKey2 == 0) {
                    if (idx > 2) {
                        break;
                    }
                }
                idx++;
                if (cursorIndex == idx2) {
                    // The cursor appears only on rows that have a table string, or whose id is 10,
                    // 23, 5 or 6; it never appears for id 71.
                    if ((actionTable[idd][1] >= 0 || (idd == 10) || (idd == 23) || (idd == 5) || (idd == 6)) && (idd != 71)) {
                        drawCursorAt(selectionY);
                    }
                }

                switch (actionTable[idd][3]) {
                    default:
                        drawMenuEntry(idd, boxHeight, 0);
                        // A tag-5 row records its y in animTick2 for the blinking icon drawn after
                        // the loop.
                        if (actionTable[idd][0] == 5) {
                            animTick2 = boxHeight;
                        }
                        break;
                    case 1:
                        // Dialog panel: after the track has sat at 27 for more than 1000
                        // accumulated units, or once it finishes, setTrack(0, 1) is called again.
                        // Otherwise it advances one step each time animTimer reaches
                        // computeLevel() * 80; for example, a level of 3 needs 240.
                        if (idleTimer > 1000) {
                            dialog.setTrack(0, 1);
                            idleTimer = 0;
                        }

                        if (dialog.isFinished()) {
                            dialog.setTrack(0, 1);
                        } else if (dialog.getTrack() == 27) {
                        } else {
                            animTimer += frameDelta;
                            if (animTimer >= dialog.computeLevel() * 80) {
                                animTimer = 0;
                                dialog.advance(1);
                            }
                        }

                        if (dialog.getTrack() == 27) {
                            idleTimer += frameDelta;
                        }
                        // The panel is clipped to the band from y 117 to 210 while painting, and
                        // the clip is then restored to 176x208.
                        screenGraphics.setClip(0, 117, 176,
                                93);
                        activeFont.paintAt(screenGraphics, 0, 88, 183, 0);
                        dialog.render();

                        screenGraphics.setClip(0, 0, 176,
                                208);

                        break;
                    case 2:
                    case 3:

                        PngTileSheet font = fonts[3];
                        String label = "";
                        String text1 = "";
                        // Builds a label followed by a value shown as " < value > ". The value
                        // comes from the state that matches the entry's string id, or from its tag
                        // when the text is computed.
                        if (actionTable[idd][1] != -1) {
                            if (actionTable[idd][1] == -2) {
                                label = describeEntry(idd);
                            } else {
                                label = getString(actionTable[idd][1]);
                            }
                            font.measureString(label);

                            switch (actionTable[idd][1]) {

                                case -2:
                                    switch (actionTable[idd][0]) {

                                        case 42:
                                            text1 = " < " + formatScoreText(baseDamage) + " >";
                                            // Showing the tag-42 value also clears message when
                                            // the session has variant type 1.
                                            if (session != null
                                                    && session.variantType == 1) {
                                                message = null;
                                            }
                                            break;

                                        case 7:
                                            // The string for tag 7 depends on playerStats[5]: if
                                            // it is not 1, the index is 252 + playerStats[3];
                                            // otherwise it is 254 + playerStats[7].
                                            if (playerStats[5] != 1) {
                                                text1 = " < " + getString(252 + playerStats[3]) + " >";
                                            } else {
                                                text1 = " < " + getString(254 + playerStats[7]) + " >";
                                            }
                                            break;
                                        default:
                                            text1 = " <(TBD)>";
                                            break;
                                    }
                                    break;
                                case 15:
                                    text1 = " < " + (musicOn ? getString(20) : getString(21)) + " >";
                                    break;
                                case 14:
                                    text1 = " < " + getString(15 + difficulty4) + " >";
                                    break;
                                case 236:
                                    text1 = " < " + (direction == 0 ? getString(237) : getString(238)) + " >";
                                    break;

                                case 240:
                                    text1 = " < " + getString(247 + playerStats[5]) + " >";
                                    break;
                                case 241:
                                    text1 = " < " + getString(249 + playerStats[1]) + " >";
                                    break;
                                case 242:
                                    text1 = " < " + difficulty2 + " >";
                                    break;
                                case 100:
                                    text1 = " < " + (musicOn ? getString(104) : getString(105)) + " >";
                                    break;
                                case 101:
                                    text1 = " < " + (aiEnabled ? getString(104) : getString(105)) + " >";
                                    break;
                                case 104:
                                    text1 = " < " + (musicOn ? getString(109) : getString(110)) + " >";
                                    break;
                                case 105:
                                    text1 = " < " + (aiEnabled ? getString(109) : getString(110)) + " >";
                                    break;
                                case 427:
                                    text1 = " < " + (Seat.isValidTile(cardSuit) ? getString(433) : getString(434)) + " >";
                                    break;
                                case 428:
                                    // These three counters are shown one-based, so a stored 0
                                    // displays as "1".
                                    text1 = " < " + (byteD + 1) + " >";
                                    break;
                                case 429:
                                    text1 = " < " + (byteE + 1) + " >";
                                    break;
                                case 430:
                                    text1 = " < " + (cardFlagB + 1) + " >";
                                    break;
                            }

                            // Style 3 drops the angle brackets and surrounding spaces, so " < 3 >"
                            // becomes "3".
                            if (actionTable[idd][3] == 3) {
                                text1 = text1.replace('<', ' ');
                                text1 = text1.replace('>', ' ');
                                text1 = text1.trim();
                            }

                            // With a label present, the combined line is drawn 3 pixels lower than
                            // a value drawn alone.
                            if (label != "") {
                                drawLabel(font, 0, label + " " + text1, screenWidth / 2, (boxHeight - 1) + 3, 17);
                            } else {
                                drawLabel(font, 0, text1, screenWidth / 2, (boxHeight - 1), 17);
                            }

                        }
                        break;
                    case 4:
                        // Style 4 sits 5 pixels down in layout 42 and 15 pixels down elsewhere.
                        if (currentKey2 == 42) {
                            drawSelectedLabel(idd, boxHeight + 5, 0);
                        } else {
                            drawSelectedLabel(idd, boxHeight + 15, 0);
                        }
                        break;
                    case 5:
                    case 6:
                        if (currentKey2 == 41) {
                        }
                        // The paragraph starts 37 pixels below the row and its returned height
                        // pushes later rows down; style 6 passes true. Layouts 9 and 18 then jump
                        // boxHeight to 245.
                        boxHeight += drawParagraph(idd, boxHeight + 37, screenWidth - 8,
                                actionTable[idd][3] == 6);
                        if ((currentKey2 == 9) || (currentKey2 == 18)) {
                            boxHeight = 245;
                        }
                        break;
                    case 8:
                        drawMenuEntry(idd, boxHeight, 0);
                        // Shift binds looser than minus, so the left arrow x is (screenWidth -
                        // maxLineWidth) / 2 - 7 and the right one is (screenWidth + maxLineWidth +
                        // 7) / 2. With widths 176 and 100 these give 31 and 141.
                        fillTriangle(0, (screenWidth - PngTileSheet.getMaxLineWidth() >> 1) - 7, boxHeight
                                + (fonts[2].getLineGap() >> 2), 7, 16777215);
                        fillTriangle(1, screenWidth + PngTileSheet.getMaxLineWidth() + 7 >> 1, boxHeight
                                + (fonts[2].getLineGap() >> 2), 7, 16777215);
                        break;
                    case 9:
                        // The box is highlighted when selected, and its y is kept in cameraX for
                        // the non-redraw branch.
                        drawTitleBox(boxHeight + 1, cursorIndex == idx2);
                        cameraX = boxHeight;
                        break;
                    case 10:

                        if (currentKey2 == 42) {
                            drawItemLabel(idd, boxHeight);
                        } else {
                            drawItemLabel(idd, boxHeight + 1);
                        }
                        break;
                    case 11:

                        label = "";
                        if (actionTable[idd][1] != -1) {
                            if (actionTable[idd][1] == -2) {
                                label = describeEntry(idd);
                            } else {
                                label = getString(actionTable[idd][1]);
                            }
                            drawLabel(fonts[2], 0, label, screenWidth >> 1,
                                    boxHeight, Graphics.HCENTER | Graphics.TOP);
                        }
                        break;
                    case 13:
                        // blinkPhase is reset to -1 so advanceBlink restarts the blink cycle at 0.
                        // The paragraph spans the screen width less 4, and 75 extra pixels are
                        // reserved on top of the normal pitch.
                        int initWhileWidth = screenWidth - 4;
                        blinkPhase = -1;
                        advanceBlink();
                        paragraphShown = true;

                        drawParagraph(idd, boxHeight, initWhileWidth, false);
                        boxHeight += 75;
                        break;

                    case 14:
                        label = "";
                        int textY;
                        if (actionTable[idd][1] != -1) {
                            if (actionTable[idd][1] == -2) {
                                label = describeEntry(idd);
                            } else {
                                label = getString(actionTable[idd][1]);
                            }
                            // The icon sits near the right edge: with width 176, textY is 176 - 11
                            // = 165 and the icon is painted at x 155, while the label is
                            // left-aligned at x 32.
                            textY = screenWidth - (screenWidth >> 4);
                            labelfont = fonts[2];
                            labelfont.measureString(label);
                            drawLabel(fonts[3], 0, label, 32,
                                    boxHeight - 10, Graphics.TOP | Graphics.LEFT);
                            sprites[2].paintAt(screenGraphics, 14, textY - 10,
                                    boxHeight - 10, 0);
                        }
                        break;
                }
                boxHeight += lineHeight + lineSpacing;
            }
            // Layout 0 shows an up arrow at y 116 when entries lie above the cursor and a down
            // arrow at y 190 when entries lie below it.
            if (currentKey2 == 0) {
                if (cursorIndex > 0) {
                    fillTriangle(2, screenWidth / 2 - 4, 116, 7, 16776960);
                }
                if (cursorIndex < (itemCount - 1)) {
                    fillTriangle(3, screenWidth / 2 - 4, 190, 7, 16776960);
                }
            }
        } else {
            // Without a full redraw, only a selected style-9 box is repainted, at the y saved in
            // cameraX.
            if (itemCount > 0 && cursorIndex < itemCount) {
                short ssdffsdfs = actionTable[menuPath[menuDepth]][6
                        + cursorIndex];
                if (actionTable[ssdffsdfs][3] == 9) {
                    drawTitleBox(cameraX + 1, true);
                }
            }
        }
        // a label wider than 112 pixels scrolls back and forth inside its clip
        if (animTick2 != -1) {
            // The marquee runs only when message2 is wider than its 112-pixel window. After more
            // than ten calls at rest it moves 5 pixels per call toward the overflow distance, then
            // rests again before moving back. For example, a width of 142 gives a distance of 30,
            // which takes six moves each way.
            PngTileSheet labelfont = fonts[3];
            labelfont.measureString(message2);
            int maxWidth = PngTileSheet.measuredWidth;
            int startWidth = 112;
            int scrlldistance = maxWidth - startWidth;
            if (scrlldistance > 0) {
                if (++flashTimer > 10) {
                    if (firstRun) {
                        scrollOffset += 5;
                        if (scrollOffset >= scrlldistance) {
                            flashTimer = 0;
                            firstRun = !firstRun;
                        }
                    } else {
                        scrollOffset -= 5;
                        if (scrollOffset <= 0) {
                            flashTimer = 0;
                            firstRun = !firstRun;
                        }
                    }
                }

                // When the scrolling row is selected, the cursor sprite is painted over it 8
                // pixels below cameraY.
                if (scrollRowSelected) {
                    buttonSprites[18].paintAt(screenGraphics, 9, screenWidth >> 1, cameraY + 8, 0);
                }
                // The clip covers x 32 to 144, so the shifted text shows only inside that window;
                // the full clip is restored afterwards.
                setClipRect(32, 0, 112, screenHeight);
                drawLabel(labelfont, 2, message2, 32 - scrollOffset, cameraY,
                        Graphics.TOP | Graphics.LEFT);
                setClipRect(0, 0, screenWidth, screenHeight);
            }
        }

        // The blinking icon is drawn only while entries exist, the first visible index is below 3,
        // a tag-5 row has set animTick2 and showScrollIcon is on.
        if ((itemCount > 0) && idleTicks < 3) {
            if (animTick2 == -1 || !showScrollIcon) {
                return;
            }
            int lineHeight2 = fonts[2].getLineAdvance();
            int lineSpacing2 = fonts[2].getLineGap();
            // The clip size comes from frame 12's anchors plus one: width from getAnchorX and
            // height from getAnchorY.
            int textHeight = sprites[2].getAnchorX(12) + 1;
            int textWidth = sprites[2].getAnchorY(12) + 1;
            screenGraphics.setClip(141, animTick2, textHeight, textWidth);
            // Redrawing the background inside the clip erases the previous icon frame, and the
            // cursor is repainted when it sits on entry 2.
            screenGraphics.drawImage(background, 0, 0, 0);
            if (cursorIndex == 2) {
                buttonSprites[18].paintAt(screenGraphics, 9, screenWidth / 2, animTick2 + (lineHeight2 - lineSpacing2 >> 1), 0);
            }
            // The icon is painted only while tickBlink(500) is false, which makes it blink.
            if (!tickBlink(500)) {
                sprites[2].paintAt(screenGraphics, 12, 141, animTick2, 0);

            }
            screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * The level resource is named by resourceNames[currentIndex], which is also kept in
     * resourcePrefix for the second call. Strings 0 to 17 are cached into labels between the
     * loadLevel call with 0 and the one with 2, so the labels are read before the second load
     * runs.
     */
    private static void loadLabels() {

        loadLevel(resourcePrefix = resourceNames[currentIndex], 0);
        for (int idx = 0; idx < 18; idx++) {
            labels[idx] = getString(idx + 0);
        }
        loadLevel(resourcePrefix, 2);
    }

    private static void advanceBlink() {
        // Cycles through 0 to 119; starting from -1, the next value is 0.
        blinkPhase = (blinkPhase + 1) % 120;
    }

    private static void drawCursorAt(int startY) {
        int startXSource = 0;
        // The cursor is centred on the text body plus 8 pixels: shift binds looser than minus, so
        // the offset is (advance - gap) / 2. With an advance of 14, a gap of 2 and startY 70,
        // cursorY is 84.
        cursorY = (startY + (fonts[2].getLineAdvance() - fonts[2].getLineGap() >> 1)) + 8;

        buttonSprites[18].paintAt(screenGraphics, 9, screenWidth >> 1, cursorY, 0);

    }

    private static void drawBackground() {
        // Layout 4 before clearedLevel shows a title screen whose text is string 4 when
        // playerStats[4] is 1 and string 5 otherwise.
        if (currentKey2 == 4 && !clearedLevel) {
            String seqname = "";
            if (playerStats[4] == 1) {
                seqname = getString(4);
            } else {
                seqname = getString(5);
            }
            screenGraphics.drawImage(background, 0, 0, 0);
            drawTitle(seqname);
        } else if (currentKey2 != 24 && currentKey2 != 25) {
            // Layout 0 stacks frames 0, 2 and 1 of sheet 0 at screen centre, then fills a panel
            // from y 106 to the bottom edge (height screenHeight - 116 + 10) topped by a line.
            if (currentKey2 == 0) {
                hudSprites[0].paintAt(canvasGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                hudSprites[0].paintAt(canvasGraphics, 2, screenWidth >> 1, screenHeight >> 1, 0);
                hudSprites[0].paintAt(canvasGraphics, 1, screenWidth >> 1, screenHeight >> 1, 0);
                canvasGraphics.setColor(1180977);
                canvasGraphics.fillRect(0, 106, screenWidth, screenHeight - 116 + 10);
                canvasGraphics.setColor(16777215);
                canvasGraphics.drawLine(0, 106, screenWidth, 106);
            } else {
                hudSprites[6].paintAt(canvasGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
            }

            // The listed layouts add a header sprite at y 8 and a panel from y 70 to the bottom
            // edge, with a line on its top edge.
            if (currentKey2 == 1 || currentKey2 == 24
                    || currentKey2 == 96 || currentKey2 == 100
                    || currentKey2 == 50 || currentKey2 == 9
                    || currentKey2 == 25
                    || (currentKey2 == 7 && currentKey != 22)
                    || currentKey2 == 13 || currentKey2 == 11
                    || currentKey2 == 49 || currentKey2 == 52
                    || currentKey2 == 54 || currentKey2 == 56
                    || currentKey2 == 58) {
                hudSprites[8].paintAt(canvasGraphics, 0, screenWidth >> 1, 8, 0);
                canvasGraphics.setColor(1180977);
                canvasGraphics.fillRect(0, 70, screenWidth, screenHeight - 70);
                canvasGraphics.setColor(16777215);
                canvasGraphics.drawLine(0, 70, screenWidth, 70);
            }
            // The HUD is painted through canvasGraphics before background is copied to
            // screenGraphics; layouts 24 and 25 skip this and paint sheet 6 straight onto
            // screenGraphics.
            screenGraphics.drawImage(background, 0, 0, 0);
        } else {
            hudSprites[6].paintAt(screenGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
        }

    }

    private static void drawTitle(String seqname) {
        // Node 54 measures its title with a trailing space, which changes the text height used for
        // placement.
        if (menuPath != null && menuPath[menuDepth] == 54) {
            fonts[3].measureString(seqname + " ");
        } else {
            fonts[3].measureString(seqname);
        }
        // textHeight is a static value filled in by the measureString call just above, so the
        // measure must come first.
        int lineHeight = PngTileSheet.textHeight;
        int lineSpacing = fonts[3].getLineGap() << 1;
        // By default the title sits 70 pixels plus half a line down. The listed layouts use
        // lineSpacing >> 1 instead, which equals one line gap because lineSpacing was doubled.
        int startY = (fonts[3].getLineHeight() >> 1) + 70;
        screenGraphics.setColor(0);
        if (currentKey2 == 4 || currentKey2 == 2 || currentKey2 == 18
                || currentKey2 == 46 || currentKey2 == 28
                || currentKey2 == 27 || currentKey2 == 22
                || (currentKey2 == 7 && currentKey == 22)
                || currentKey2 == 36 || currentKey2 == 42
                || currentKey2 == 47 || currentKey2 == 35) {
            startY = lineSpacing >> 1;
        }
        // Anchor 17 is HCENTER | TOP, and x 88 is the centre of a 176-pixel-wide screen.
        drawLabel(fonts[3], 2, seqname, 88, startY + lineHeight, 17);
    }

    private static void drawMenuHint() {
        // A node title with id 0 or below draws nothing; layout 36 draws the header in place of
        // the title.
        if (actionTable[menuPath[menuDepth]][2] > 0) {
            String seqname = getString(actionTable[menuPath[menuDepth]][2]);
            if (currentKey2 == 36) {
                drawHeader();
            } else {
                drawTitle(seqname);
            }
        }
    }

    /**
     * Entries with string id -1 draw nothing; otherwise the text is centred with fonts[2] in a box
     * the size of the screen.
     */
    private static void drawItemLabel(int idd, int boxHeight) {
        String label = "";
        if (actionTable[idd][1] != -1) {
            if (actionTable[idd][1] == -2) {
                label = describeEntry(idd);
            } else {
                label = getString(actionTable[idd][1]);
            }
            drawLabelAligned(fonts[2], 0, label, screenWidth >> 1,
                    boxHeight, screenWidth, screenHeight, 0,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Returns without drawing for textless entries, for id 108, and for tag-5 or tag-6 entries
     * whose AudioManager option is off. Tag-5 and tag-6 text is drawn in upper case and marked as
     * scrolling.
     */
    private static void drawMenuEntry(int idd, int boxHeight, int maxWidth) {
        String text = "";
        if (actionTable[idd][1] == -1) {
            return;
        }
        if (idd == 108) {
            return;
        }
        boolean scrolling = false;
        if (actionTable[idd][1] == -2) {
            if (actionTable[idd][0] == 5) {
                if (!AudioManager.isOptionFiveEnabled()) {
                    return;
                }
                text = getString(8).toUpperCase();
                scrolling = true;
                // Only the tag-5 entry registers its y and text, which the marquee in drawScreen
                // reads later.
                cameraY = boxHeight;
                message2 = text;
            } else if (actionTable[idd][0] == 6) {
                if (!AudioManager.isOptionSixEnabled()) {
                    return;
                }
                text = getString(21).toUpperCase();
                scrolling = true;
            } else {
                text = describeEntry(idd);
            }
        } else if (currentKey2 == 96
                && playerNames[idd - 142].trim().length() > 0) {
            text = playerNames[idd - 142].trim();
        } else {
            text = getString(actionTable[idd][1]);
        }

        drawTextBlock(text, boxHeight, maxWidth, scrolling);
    }

    private static void drawTextBlock(String text, int boxHeight, int maxChars,
            boolean scrolling) {
        PngTileSheet font = fonts[3];
        font.measureString(text);
        // Scrolling text forces drawLabel mode 2, whatever the caller passed.
        if (scrolling) {
            maxChars = 2;
        }
        int startX = 32;
        // Layout 1 starts text at screenWidth / 16 (11 on a 176-pixel screen) instead of 32.
        if (currentKey2 == 1) {

            startX = screenWidth >> 4;
        }

        font.measureString(text);
        int maxWidth = PngTileSheet.measuredWidth;
        int startWidth = 112;
        int scrlldistance = maxWidth - startWidth;
        // Only scrolling text wider than 112 pixels is shifted by the shared scrollOffset inside a
        // 112-pixel clip. Everything else is centred 3 pixels below boxHeight.
        if (scrolling && scrlldistance > 0) {
            setClipRect(startX, 0, 112, screenHeight);
            drawLabel(font, maxChars, text, startX - scrollOffset, boxHeight,
                    Graphics.TOP | Graphics.LEFT);
            setClipRect(0, 0, screenWidth, screenHeight);
            return;
        }
        drawLabel(font, maxChars, text, screenWidth >> 1, boxHeight + 3, Graphics.HCENTER
                | Graphics.TOP);
    }

    /**
     * Centres the label vertically in a box 28 pixels high and 10 pixels narrower than the screen;
     * layout 42 places it 10 pixels lower.
     */
    private static void drawSelectedLabel(int idd, int boxHeight, int maxChars) {
        if (actionTable[idd][1] == -1) {
            return;
        }
        String label = "";
        if (actionTable[idd][1] == -2) {
            label = describeEntry(idd);
        } else {
            label = getString(actionTable[idd][1]);
        }
        PngTileSheet labelfont = fonts[2];
        labelfont.measureString(label);
        if (currentKey2 == 42) {
            drawLabelAligned(fonts[2], 0, label, screenWidth >> 1,
                    boxHeight + 10, screenWidth - 10, 28, 0, Graphics.HCENTER
                    | Graphics.VCENTER);
        } else {
            drawLabelAligned(fonts[2], 0, label, screenWidth >> 1, boxHeight,
                    screenWidth - 10, 28, 0, Graphics.HCENTER
                    | Graphics.VCENTER);
        }
    }
}
