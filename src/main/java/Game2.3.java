/*
 * Draws and drives a card-table screen on an MIDP Canvas: soft-key labels, a ranked scoreboard, a
 * card-by-card reveal of the board, the player's hand bar with a blinking hint, timed pop-up
 * messages and a dialog panel that opens and closes. All state is static and shared, so helpers
 * talk through fields. For example, showMessage sets busy, which drawSoftKeys and updateMessage
 * then read, and every draw goes to screenGraphics. The saveData bytes hold three groups of four
 * counts (indexes 0–3, 4–7 and 8–11). distributePoints fills them denomination by denomination
 * from Chips.values and keeps each count within 0–8. A 60-entry history buffer and a five-digit
 * entry buffer complete the shared state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Game2 extends Canvas implements Runnable {
    /**
     * Digits typed so far, read as a decimal number. appendDigit keeps it below ten times
     * digitLimit.
     */
    private static int enteredDigits;
    /**
     * Becomes 10000 after reset2, so appendDigit keeps at most five digits.
     */
    private static int digitLimit;
    public static boolean cheatAllIn;
    public static boolean dirty2;
    public static boolean cheatNoDamage;
    private static boolean cheatUnlockAll;
    public static boolean paused;
    /**
     * Label index for the left soft key; -1 hides it. setSoftKeys writes it, and drawSoftKeys may
     * override it for a single frame.
     */
    private static int cursorX;
    /**
     * Label index for the right soft key; -1 hides it. setSoftKeys forces it to -1 while confirmed
     * is set.
     */
    private static int cursorY;
    private static int centerKey;
    private static char[][] charRows;
    public static final int[][] layoutTable;
    private static int listOffset;
    private static int listSize;
    static PngTileSheet[] sprites2;
    static PngTileSheet[] fonts;
    static PngTileSheet[] iconSheets;
    static String[] labels;
    private static int selectedIndex;
    public static int[] playerStats;
    public static int[] settings;
    private static int currentKey2;
    /**
     * Screen mode. Modes 0, 17, 21 and 22 share message and soft-key handling, and modes 18–20
     * hide the sprite soft key.
     */
    private static byte gameMode;
    private static byte attackState;
    public static GameTable session;
    private static int frameCounter;
    private static Player player;
    private static Player allyTeam;
    /**
     * Three groups of four counts, at indexes 0–3, 4–7 and 8–11. adjustPoints and setSkillPoints
     * work on the first group, addSkillPoints moves counts from a group into the one four bytes
     * later, and adjustSpirit and setSpirit work on the last group.
     */
    private static byte[] saveData;
    public static boolean redrawNeeded;
    private static int phase;
    public static boolean exiting;
    private static boolean blinkOn;
    private static int beatCounter;
    private static int slideX;
    private static boolean actionTaken;
    private static int selectedAction;
    private static int chargeMeter;
    /**
     * History buffer of 60 ints. chargeMeter is the number of filled entries, and -1 marks an
     * unused entry.
     */
    private static int[] colorCache;
    private static String message;
    public static boolean busy;
    /**
     * Milliseconds the current message has been shown. updateMessage adds frameDelta to it each
     * frame.
     */
    private static int messageTimer;
    private static int menuMode;
    private static String headerText;
    private static String dealerName;
    private static boolean messageQueued;
    private static String footerText;
    private static int tileTimer;
    private static boolean confirmed;
    /**
     * Milliseconds without a hand action. The hint text may appear once this reaches 2000.
     */
    private static int hintTimer;
    private static PngTileSheet dialogBox;
    private static boolean dialogActive;
    private static boolean dialogClosing;
    /**
     * Animation step of the dialog panel. It counts up while opening and down while closing.
     */
    private static int dialogPos;
    private static String dialogText3;
    private static int dialogLine;
    private static int dialogDelay;
    private static boolean loseFlag;
    private static boolean checkPending;
    private static PngTileSheet[] buttonSprites;
    public static int gameVariant;
    public static Graphics screenGraphics;
    private static int currentKey;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Elapsed time added to the millisecond timers each frame.
     */
    static int frameDelta;
    private static byte[] keyStates;

    /**
     * Clears every cheat and pause flag, empties the digit buffer and sets the digit limit.
     */
    private static void reset2() {
        dirty2 = false;
        paused = false;
        cheatNoDamage = false;
        cheatAllIn = false;
        cheatUnlockAll = false;
        enteredDigits = 0;
        digitLimit = 1;
        int n = 1;
        // Four multiplications take digitLimit from 1 to 10000.
        while (n < 5) {
            digitLimit *= 10;
            n++;
        }
    }

    private static void appendDigit(int digit) {
        // Drops the oldest digit once five are stored and then appends the new one. For example,
        // 12345 with 6 typed gives 2345 * 10 + 6 = 23456.
        enteredDigits = (enteredDigits %= digitLimit) * 10 + digit;
    }

    private static void setSoftKeys(int left, int right) {
        // While confirmed is set, the right soft key is always hidden, whatever the caller asks
        // for.
        if (confirmed) {
            right = -1;
        }
        cursorX = left;
        cursorY = right;
    }

    /**
     * Draws the soft-key labels along the bottom edge. Index 4 draws sprite frame 12 instead of
     * text, and indexes 9 and 11 draw nothing. The anchors 20, 24 and 17 equal the Graphics
     * TOP|LEFT, TOP|RIGHT and TOP|HCENTER values.
     */
    private static void drawSoftKeys() {
        int savedX = -1;
        int savedY = -1;
        // While a message is up, modes 0, 17, 21 and 22 show only the right key with label 2.
        // Other modes draw no soft keys unless the mode is -1 or attackState is 1.
        if (busy) {
            savedX = cursorX;
            savedY = cursorY;
            if (gameMode == 0 || gameMode == 21 || gameMode == 22 || gameMode == 17) {
                setSoftKeys(-1, 2);
            } else if (gameMode != -1 && attackState != 1) {
                return;
            }
        } else if (checkPending && currentKey == 16 && !exiting) {
            savedX = cursorX;
            savedY = cursorY;
            setSoftKeys(1, 5);
        }

        // loseFlag hides both keys once and is then cleared.
        if (loseFlag) {
            setSoftKeys(-1, -1);
            loseFlag = false;
        }
        if (cursorX > -1) {
            if (cursorX == 4) {
                // Modes 18–20 suppress the sprite key drawn for index 4.
                if (!(gameMode == 18 || gameMode == 19 || gameMode == 20)) {
                    sprites2[0].paintFrame(screenGraphics, 12, 1, screenHeight - 1, 0, 0, 0);
                }
            } else if (!(cursorX == 9 || cursorX == 11)) {
                drawLabel(fonts[0], 0, labels[cursorX], 2, screenHeight - 12, 20);
            }
        }
        if (cursorY > -1) {
            if (cursorY == 4) {
                if (!(gameMode == 18 || gameMode == 19 || gameMode == 20)) {
                    sprites2[0].paintFrame(screenGraphics, 12, screenWidth - (sprites2[0].getAnchorX(12) + 1), screenHeight - 1, 0, 0, 0);
                }
            } else if (!(cursorY == 9 || cursorY == 11)) {
                drawLabel(fonts[0], 0, labels[cursorY], screenWidth - 2, screenHeight - 12, 24);
            }
        }
        if (centerKey > -1) {
            drawLabel(fonts[0], 0, labels[centerKey], screenWidth / 2, screenHeight - 12, 17);
        }
        // restore the soft keys that were overridden for this frame
        if (busy) {
            cursorX = savedX;
            cursorY = savedY;
        } else if (checkPending && currentKey == 16 && !exiting) {
            cursorX = savedX;
            cursorY = savedY;
        }
    }

    /**
     * Resets the clip to the whole screen before filling, so an earlier clip cannot leave part of
     * the screen uncovered.
     */
    private static void clearScreen(int argb) {
        screenGraphics.setColor(0);
        setClipRect(0, 0, screenWidth, screenHeight);
        fillRectOnScreen(0, 0, screenWidth, screenHeight);
    }

    public static void initHistory() {
        // The array is allocated once and then reused. Each call only resets its entries to -1 and
        // the count to 0.
        if (colorCache == null) {
            colorCache = new int[60];
        }
        for (int idx = 0; idx < 60; idx++) {
            colorCache[idx] = -1;
        }
        chargeMeter = 0;
    }

    /**
     * Adds a value at the end of the history. When all 60 entries are full, entries 1–59 move down
     * one place, the oldest value is dropped, and the new value goes into index 59.
     */
    public static void pushHistory(int value) {
        if (chargeMeter == 60) {
            System.arraycopy(colorCache, 1, colorCache, 0, 59);
            chargeMeter--;
        }
        colorCache[chargeMeter] = value;
        chargeMeter++;
    }

    /**
     * Draws a half-width scoreboard: a black header with text 336, then one row per seat in
     * ranking order, outlined in yellow (16776960). Nothing is drawn while playerStats[4] is 2.
     */
    private static void drawScoreTable() {
        if (playerStats[4] == 2) {
            return;
        }
        PngTileSheet sheet = fonts[0];
        int lineHeight = sheet.getLineHeight();
        int lineGap = sheet.getLineGap();
        int lineAdvance = lineHeight + lineGap;
        // rankSeats must run first, because the loop below reads GameTable.seatRankings.
        session.rankSeats();
        int count = 0;
        // The blue body (28800) is sized by the number of occupied seats, at one line advance each
        // plus one gap.
        for (int i = 0; i < session.seats.length; i++) {
            if (session.isSeatOccupied(i)) {
                count++;
            }
        }
        int width = screenWidth / 2;
        int headerHeight = lineHeight + lineGap * 2;
        int y = headerHeight / 2;
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, width, headerHeight);
        screenGraphics.setColor(28800);
        screenGraphics.fillRect(0, headerHeight, width, lineAdvance * count + lineGap);
        screenGraphics.setColor(16776960);
        screenGraphics.drawRect(0, 0, width, headerHeight + lineAdvance * count + lineGap);
        drawLabel(sheet, 2, getString(336), width / 2, y, 3);
        int rowY = headerHeight + lineGap;
        // Walks the rankings from index 8 down to 0. Only seats with a positive capacity or target
        // get a row, and rowY moves down one line advance per drawn row.
        for (int i = 8; i >= 0; i--) {
            int seatIndex = GameTable.seatRankings[i];
            if (session.seats[seatIndex] != null && (session.seats[seatIndex].getCapacity() > 0 || session.seats[seatIndex].getTarget() > 0)) {
                int colorIndex1;
                // Secondary seats are drawn in font colour 2, all others in colour 0.
                if (session.seats[seatIndex].isSecondary()) {
                    colorIndex1 = 2;
                } else {
                    colorIndex1 = 0;
                }
                drawLabel(sheet, colorIndex1, session.seats[seatIndex].getName(), 2, rowY, 20);
                int score = session.seats[seatIndex].carry;
                String scoreText = formatScoreText(score);
                charAtUnsigned(scoreText, scoreText.length() - 1);
                drawLabel(sheet, colorIndex1, scoreText, width - 2, rowY, 24);
                rowY += lineAdvance;
            }
        }
    }

    /**
     * Draws a 92×3 bar at (42, 190): white background, filled part in colour 3653832, black
     * outline. The filled width is (92 / max) * value in integer arithmetic, so max 10 and value 5
     * give 9 * 5 = 45 pixels. Any value at or above max fills all 92 pixels.
     */
    private static void drawProgress(int value, int max) {
        screenGraphics.setColor(16777215);
        fillRectOnScreen(42, 190, 92, 3);
        if (value < max) {
            screenGraphics.setColor(3653832);
            fillRectOnScreen(42, 190, (92 / max) * value, 3);
        } else {
            screenGraphics.setColor(3653832);
            fillRectOnScreen(42, 190, 92, 3);
        }
        screenGraphics.setColor(0);
        drawRect(42, 190, 92, 3);
    }

    /**
     * Returns a fixed five-card set for each kind from 204 to 213. Any other kind returns an array
     * of five nulls, so callers must allow for null entries.
     */
    private static Card[] buildSlots(int kind) {
        Card[] cards = new Card[5];
        cards[0] = null;
        cards[1] = null;
        cards[2] = null;
        cards[3] = null;
        cards[4] = null;
        switch (kind) {
            case 204:
                cards[0] = new Card((byte) 12, (byte) 2);
                cards[1] = new Card((byte) 11, (byte) 2);
                cards[2] = new Card((byte) 10, (byte) 2);
                cards[3] = new Card((byte) 9, (byte) 2);
                cards[4] = new Card((byte) 8, (byte) 2);
                return cards;
            case 205:
                cards[0] = new Card((byte) 9, (byte) 2);
                cards[1] = new Card((byte) 8, (byte) 2);
                cards[2] = new Card((byte) 7, (byte) 2);
                cards[3] = new Card((byte) 6, (byte) 2);
                cards[4] = new Card((byte) 5, (byte) 2);
                return cards;
            case 206:
                cards[0] = new Card((byte) 12, (byte) 2);
                cards[1] = new Card((byte) 12, (byte) 0);
                cards[2] = new Card((byte) 12, (byte) 1);
                cards[3] = new Card((byte) 12, (byte) 3);
                cards[4] = new Card((byte) 11, (byte) 2);
                return cards;
            case 207:
                cards[0] = new Card((byte) 12, (byte) 2);
                cards[1] = new Card((byte) 12, (byte) 0);
                cards[2] = new Card((byte) 12, (byte) 1);
                cards[3] = new Card((byte) 11, (byte) 3);
                cards[4] = new Card((byte) 11, (byte) 0);
                return cards;
            case 208:
                cards[0] = new Card((byte) 10, (byte) 1);
                cards[1] = new Card((byte) 8, (byte) 1);
                cards[2] = new Card((byte) 5, (byte) 1);
                cards[3] = new Card((byte) 4, (byte) 1);
                cards[4] = new Card((byte) 0, (byte) 1);
                return cards;
            case 209:
                cards[0] = new Card((byte) 9, (byte) 2);
                cards[1] = new Card((byte) 8, (byte) 0);
                cards[2] = new Card((byte) 7, (byte) 0);
                cards[3] = new Card((byte) 6, (byte) 1);
                cards[4] = new Card((byte) 5, (byte) 3);
                return cards;
            case 210:
                cards[0] = new Card((byte) 11, (byte) 2);
                cards[1] = new Card((byte) 11, (byte) 0);
                cards[2] = new Card((byte) 11, (byte) 1);
                cards[3] = new Card((byte) 5, (byte) 3);
                cards[4] = new Card((byte) 6, (byte) 3);
                return cards;
            case 211:
                cards[0] = new Card((byte) 11, (byte) 1);
                cards[1] = new Card((byte) 11, (byte) 2);
                cards[2] = new Card((byte) 10, (byte) 0);
                cards[3] = new Card((byte) 10, (byte) 3);
                cards[4] = new Card((byte) 8, (byte) 1);
                return cards;
            case 212:
                cards[0] = new Card((byte) 10, (byte) 2);
                cards[1] = new Card((byte) 10, (byte) 1);
                cards[2] = new Card((byte) 7, (byte) 0);
                cards[3] = new Card((byte) 3, (byte) 3);
                cards[4] = new Card((byte) 2, (byte) 0);
                return cards;
            case 213:
                cards[0] = new Card((byte) 11, (byte) 1);
                cards[1] = new Card((byte) 6, (byte) 0);
                cards[2] = new Card((byte) 4, (byte) 3);
                cards[3] = new Card((byte) 2, (byte) 3);
                cards[4] = new Card((byte) 1, (byte) 0);
                return cards;
            default:
                return cards;
        }
    }

    /**
     * Adds up the four bytes at saveData[slotIndex + 4] to saveData[slotIndex + 7]. Returns true
     * only when that sum is 0.
     */
    private static boolean isSlotEmpty(int slotIndex) {
        int sum = 0;
        int i = (slotIndex + 4) - 1;
        while (i > slotIndex - 1) {
            sum += saveData[i + 4];
            i--;
        }
        if (sum == 0) {
            return true;
        }
        return false;
    }

    /**
     * Moves points into the group four bytes above slotIndex. A total of 0 clears that group and
     * returns.
     */
    public static void addSkillPoints(int slotIndex, int totalPoints) {
        int amount;
        if (totalPoints == 0) {
            int start = slotIndex;
            int idx = (slotIndex + 4) - 1;
            while (idx > start - 1) {
                saveData[idx + 4] = 0;
                idx--;
            }
            return;
        }
        int i = (slotIndex + 4) - 1;
        // Works from the highest denomination (index 3) down. At each step it takes as many units
        // as totalPoints / Chips.values[j] allows, capped at the count in the source byte
        // saveData[i]. It adds those units to the target byte and subtracts their value from
        // totalPoints.
        while (i > slotIndex - 1) {
            int target = i + 4;
            amount = totalPoints / Chips.values[i - slotIndex];
            if (saveData[i] < amount) {
                // Leaves amount equal to saveData[i], so no more units move than the source group
                // holds.
                amount -= amount - saveData[i];
            }
            saveData[target] = (byte) (saveData[target] + amount);
            totalPoints -= amount * Chips.values[i - slotIndex];
            i--;
        }
        // Any remainder that the source counts could not cover is added to the target group
        // through distributePoints in add mode.
        if (totalPoints > 0) {
            distributePoints(slotIndex + 4, totalPoints, 1);
        }
    }

    // mode 0 sets, 1 adds, 2 subtracts; each of the four slots holds at most 8
    private static void distributePoints(int destSlot, int totalPoints, int mode) {
        while (totalPoints > 0) {
            // One greedy pass over the four denominations, highest first. Each count changes by at
            // most 8 units per pass.
            for (int j = 3; j > -1; j--) {
                int weightIndex = destSlot + j;
                int pts = totalPoints / Chips.values[j];
                if (pts > 8) {
                    pts = 8;
                }
                if (mode == 0) {
                    saveData[weightIndex] = (byte) pts;
                }
                if (mode == 1) {
                    saveData[weightIndex] = (byte) (saveData[weightIndex] + pts);
                    if (saveData[weightIndex] > 8) {
                        // Adding past 8 clamps the count to 8, and only the units that fit are
                        // subtracted from totalPoints.
                        pts -= saveData[weightIndex] - 8;
                        saveData[weightIndex] = 8;
                    }
                }
                if (mode == 2) {
                    saveData[weightIndex] = (byte) (saveData[weightIndex] - pts);
                    if (saveData[weightIndex] < 0) {
                        // When subtraction goes below zero, only the units that were actually
                        // present count as removed, and the byte is set to 0.
                        pts += saveData[weightIndex];
                        saveData[weightIndex] = 0;
                    }
                }
                totalPoints -= pts * Chips.values[j];
            }
            if (totalPoints > 0) {
                // A leftover after a set pass is dropped, which ends the outer loop.
                if (mode == 0) {
                    return;
                }
                // could not fit: redistribute from the full amount
                mode = 0;
                // After a failed add or subtract, the group is rebuilt in set mode from a full
                // capacity. Group 8 uses allyTeam's capacity, and every other group uses player's
                // capacity.
                if (destSlot == 8) {
                    totalPoints = allyTeam.getCapacity();
                } else {
                    totalPoints = player.getCapacity();
                }
            }
        }
    }

    /**
     * Adds a positive delta to group 0–3 or subtracts a negative one. A delta of 0 changes
     * nothing.
     */
    public static void adjustPoints(int delta) {
        if (delta > 0) {
            distributePoints(0, delta, 1);
        }
        if (delta < 0) {
            distributePoints(0, -delta, 2);
        }
    }

    /**
     * Overwrites group 0–3 with a greedy split of totalPoints. Any amount that does not fit is
     * dropped.
     */
    public static void setSkillPoints(int totalPoints) {
        distributePoints(0, totalPoints, 0);
    }

    /**
     * Works like adjustPoints but on group 8–11. If the change does not fit, the group is rebuilt
     * from allyTeam's capacity.
     */
    public static void adjustSpirit(int delta) {
        if (delta > 0) {
            distributePoints(8, delta, 1);
        }
        if (delta < 0) {
            distributePoints(8, -delta, 2);
        }
    }

    /**
     * Overwrites group 8–11 with a greedy split of totalPoints.
     */
    public static void setSpirit(int totalPoints) {
        distributePoints(8, totalPoints, 0);
    }

    /**
     * Draws frame 0 of sheet 0, offset by (-13, -3) from the given point.
     */
    private static void drawCursor(int x, int y) {
        sprites2[6].setCurrentSheet(0);
        sprites2[6].paintFrame(screenGraphics, 0, x - 13, y - 3, 0, 0, 0);
    }

    /**
     * Animates the dialog panel. While opening, dialogPos rises to dialogDelay + 2 and then
     * closing starts. While closing, it falls to 0, and at 0 dialogActive is cleared.
     */
    private static void drawPanel() {
        Graphics g = screenGraphics;
        PngTileSheet buttons = buttonSprites[18];
        if (dialogActive) {
            if (dialogClosing) {
                dialogPos--;
                if (dialogPos < 0) {
                    dialogPos = 0;
                    dialogActive = false;
                }
            } else {
                dialogPos++;
                if (dialogPos > (dialogDelay + 1) + 1) {
                    dialogPos = (dialogDelay + 1) + 1;
                    dialogClosing = true;
                }
            }
            // The panel is centred vertically on 75 + dialogLine.
            int panelY = (65 + dialogLine) + 10;
            int spread;
            // At step 0, spread is 0, which places the two edge pieces half a screen width outside
            // the left and right edges.
            if (dialogPos < 1) {
                spread = dialogPos * 88;
                if (currentKey == 34) {
                    buttons.setCurrentSheet(3);
                } else {
                    buttons.setCurrentSheet(1);
                }
                int halfWidth = screenWidth >> 1;
                buttons.paintAt(g, 6, spread - halfWidth, (panelY - 1) + 88 - 88, 1);
                buttons.paintAt(g, 7, (halfWidth + screenWidth) - spread, (panelY + 1) + 54 - 55, 1);
            } else {
                // From step 1 the half-height is (dialogPos - 1) * 88, capped at 15. Step 1 gives
                // 0 and step 2 already gives 15, and the band is filled in colour 1064527.
                spread = (dialogPos - 1) * 88 > 15 ? 15 : (dialogPos - 1) * 88;
                g.setColor(1064527);
                g.fillRect(0, panelY - spread, 176, spread << 1);
                // Sheet 3 is used when currentKey is 34; otherwise sheet 1.
                if (currentKey == 34) {
                    buttons.setCurrentSheet(3);
                } else {
                    buttons.setCurrentSheet(1);
                }
                buttons.paintAt(g, 6, screenWidth >> 1, (panelY - spread) + 88 - 88, 1);
                buttons.paintAt(g, 7, screenWidth >> 1, (panelY + spread) + 54 - 55, 1);
            }
            // The text appears only from step 3, once the band is fully open.
            if (dialogPos > 2) {
                dialogBox.setCurrentSheet(0);
                dialogBox.drawString(g, dialogText3, 88, panelY, 3);
            }
        }
    }

    /**
     * Reveals board cards one at a time in a row centred on x 88, 20 pixels apart, at y 148 when
     * spectating and 88 otherwise. With five cards, baseX starts at 88 - 2 * 20 = 48, giving
     * positions 48, 68, 88, 108 and 128.
     */
    private static void drawPartyRow() {
        if (exiting) {
            return;
        }
        Card[] cards = session.getBoardCards();
        int baseX = 88 - ((cards.length >> 1) * 20);
        int cardY = session.spectating ? 148 : 88;
        // Cards already revealed are redrawn every frame, and baseX ends at the slot of the next
        // card.
        for (int i = 0; i < beatCounter; i++) {
            GameTable.drawCardBack(screenGraphics, cards[i], 0, baseX, cardY);
            baseX += 20;
        }
        boolean hasPlayed = false;
        // If any occupied seat is in mode 5, the next card advances more slowly, 8 instead of 15
        // per frame.
        for (int i = 0; i < 9; i++) {
            if (session.isSeatOccupied(i) && session.seats[i].mode == 5) {
                hasPlayed = true;
            }
        }
        if (beatCounter < cards.length && cards[beatCounter] != null) {
            // slide the next card in before revealing it
            if (slideX < baseX) {
                sprites2[4].paintFrame(screenGraphics, 3, baseX, cardY, 0, 0, 0);
                if (hasPlayed) {
                    slideX += 8;
                } else {
                    slideX += 15;
                }
            } else {
                GameTable.drawCardBack(screenGraphics, cards[beatCounter], 0, baseX, cardY);
                slideX = 0;
                beatCounter++;
                // The reveal sound plays only in table phases 3, 4 and 5.
                if (session.getPhase() == 4 || session.getPhase() == 5 || session.getPhase() == 3) {
                    playTrack(0, 26, 1);
                }
            }
        } else {
            // All cards are revealed, or the next slot is null, so the row is marked as done.
            actionTaken = true;
        }
    }

    /**
     * Draws the player's hand bar at x 116. Frames 54 and 55 are used when gameVariant is 1, and
     * frames 0 and 1 otherwise.
     */
    private static void drawBattleBar(int x, int y, boolean atRanAway, int playerMode) {
        PngTileSheet font = fonts[4];
        // This branch handles a hidden player. When fewPlayers is set but the player is not
        // hidden, nothing is drawn.
        if (player.isHidden() || session.fewPlayers) {
            if (player.isHidden()) {
                Card[] myCards = player.getHand();
                // The current sheet is saved and then restored before returning, so later draws
                // that use sprites2[3] are unaffected.
                int remapAux = sprites2[3].getCurrentSheet();
                sprites2[3].setCurrentSheet(1);
                if (atRanAway) {
                    if (hintTimer > 0) {
                        hintTimer = 0;
                    }
                    if (gameVariant == 1) {
                        sprites2[3].paintFrame(screenGraphics, playerMode > 0 ? 55 : 54, 116, y, 0, 0, 0);
                    } else {
                        sprites2[3].paintFrame(screenGraphics, playerMode > 0 ? 1 : 0, 116, y, 0, 0, 0);
                    }
                    if (playerMode > 0) {
                        for (int j = 0; j < player.hand.length; j++) {
                            // gameVariant 0 shows only the first two cards.
                            if (gameVariant != 0 || j <= 1) {
                                // Frame index = 2 + rank * 4 + (playerMode - 1). For example, rank
                                // 3 in mode 2 gives 2 + 12 + 1 = 15. The colour remap follows the
                                // suit, and x is 116 - (1 - j) * 13, which is 103, 116 and 129.
                                int index = (2 + (myCards[j].getRank() << 2)) + (playerMode - 1);
                                sprites2[3].setRemapIndex(myCards[j].getSuit() - 1);
                                sprites2[3].paintFrame(screenGraphics, index, 116 - ((1 - j) * 13), y, 0, 0, 0);
                            }
                        }
                    }
                } else {
                    // Attack states 2–4 turn the blink off, so the hint stays hidden.
                    if (attackState == 2 || attackState == 3 || attackState == 4) {
                        blinkOn = false;
                    } else {
                        // After 2000 ms without an action, tickBlink(1000) runs each frame to
                        // drive blinkOn.
                        if (hintTimer <= 2000) {
                            hintTimer += frameDelta;
                        }
                        if (hintTimer >= 2000) {
                            tickBlink(1000);
                        }
                    }
                    if (gameVariant == 1) {
                        sprites2[3].paintFrame(screenGraphics, 54, 116, y, 0, 0, 0);
                    } else {
                        sprites2[3].paintFrame(screenGraphics, 0, 116, y, 0, 0, 0);
                    }
                    if (selectedAction == -1 && hintTimer >= 2000 && blinkOn && !(checkPending || gameMode == 1 || exiting)) {
                        // The font's line gap is read first and written back afterwards, so later
                        // text keeps the spacing the font had before.
                        int remapAux8 = font.getLineGap();
                        drawLabelAligned(font, 0, getString(13), 116, 187, 85, 65, 0, 3);
                        font.setLineSpacing(remapAux8);
                    }
                }
                sprites2[3].setCurrentSheet(remapAux);
                return;
            }
            return;
        }
        Card[] cards2 = player.getHand();
        if (atRanAway) {
            // Unlike the hidden branch, this branch resets the hint timer only when playerMode is
            // 0 or less.
            if (playerMode <= 0 && hintTimer > 0) {
                hintTimer = 0;
            }
            if (gameVariant == 1) {
                sprites2[3].paintFrame(screenGraphics, playerMode > 0 ? 55 : 54, 116, y, 0, 0, 0);
            } else {
                sprites2[3].paintFrame(screenGraphics, playerMode > 0 ? 1 : 0, 116, y, 0, 0, 0);
            }
            // Here the hand may be null and single cards may be null, so both are checked before
            // drawing.
            if (playerMode > 0 && cards2 != null) {
                for (int i = 0; i < player.hand.length; i++) {
                    if ((gameVariant != 0 || i <= 1) && cards2[i] != null) {
                        int index2 = (2 + (cards2[i].getRank() << 2)) + (playerMode - 1);
                        sprites2[3].setRemapIndex(cards2[i].getSuit() - 1);
                        sprites2[3].paintFrame(screenGraphics, index2, 116 - ((1 - i) * 13), y, 0, 0, 0);
                    }
                }
            }
        } else {
            if (attackState == 2 || attackState == 3 || attackState == 4) {
                blinkOn = false;
            } else {
                if (hintTimer <= 2000) {
                    hintTimer += frameDelta;
                }
                if (hintTimer >= 2000) {
                    tickBlink(1000);
                }
            }
            if (gameVariant == 1) {
                sprites2[3].paintFrame(screenGraphics, 54, 116, y, 0, 0, 0);
            } else {
                sprites2[3].paintFrame(screenGraphics, 0, 116, y, 0, 0, 0);
            }
            if (selectedAction == -1 && hintTimer >= 2000 && blinkOn && !(checkPending || gameMode == 1 || exiting)) {
                int remapAux82 = font.getLineGap();
                drawLabelAligned(font, 0, getString(13), 116, 187, 85, 65, 0, 3);
                font.setLineSpacing(remapAux82);
            }
        }
    }

    /**
     * With queueNext, the text waits in footerText until the current message ends. Otherwise it is
     * appended on a new line, unless the current message is null, empty or just a newline, in
     * which case it replaces it.
     */
    public static void showMessage(String text, boolean queueNext) {
        if (queueNext) {
            messageQueued = true;
            footerText = text;
        } else if (message == null || message.equals("\n") || message.length() < 1) {
            message = text;
        } else {
            message = new StringBuffer().append(message).append("\n").append(text).toString();
        }
        busy = true;
        // The timer restarts even when text is appended, so the combined message gets the full
        // display time.
        messageTimer = 0;
        redrawNeeded = true;
    }

    /**
     * A message is dismissed after 1800 ms, or by a positive state on key 5 or key 11. In modes 0,
     * 17, 21 and 22, a negative state on key 19 also dismisses it, and so does a negative state on
     * key 18 in mode -1 while currentKey2 is 4.
     */
    private static void updateMessage() {
        messageTimer += frameDelta;
        // keep the message up until it times out or a dismissing key is pressed
        if (messageTimer < 1800 && message != null && keyStates[5] <= 0 && keyStates[11] <= 0
                && (keyStates[19] >= 0 || gameMode != 0 && gameMode != 21 && gameMode != 22 && gameMode != 17)
                && (keyStates[18] >= 0 || gameMode != -1 || currentKey2 != 4)) {
            // A negative state on key 18 that does not dismiss still clears the tile arrays.
            if (keyStates[18] < 0) {
                clearTileArrays();
            }
            return;
        }
        redrawNeeded = true;
        clearTileArrays();
        if (messageQueued) {
            // message is set to null first, so that showMessage replaces it with the queued text
            // instead of appending. busy stays true because showMessage sets it.
            message = null;
            showMessage(footerText, false);
            messageQueued = false;
            footerText = null;
            return;
        }
        busy = false;
        message = null;
    }

    /**
     * Draws the message in a black band centred at y 104 and wrapped to 132 pixels. The band's
     * height is the first entry of wrapText's result plus one, multiplied by the font's line
     * advance plus gap.
     */
    private static void drawMessage() {
        if (message != null) {
            if (!exiting) {
                PngTileSheet buttons = buttonSprites[18];
                short[] result = fonts[4].wrapText(message, 132, screenHeight);
                int boxH = result[0] + 1;
                int lineH = fonts[4].getLineAdvance() + fonts[4].getLineGap();
                int boxHeight = boxH * lineH;
                int boxY = 104 - (boxHeight >> 1);
                screenGraphics.setColor(0);
                fillRectOnScreen(0, boxY, screenWidth, boxHeight);
                screenGraphics.setColor(16777215);
                buttons.setCurrentSheet(1);
                buttons.paintAt(screenGraphics, 6, screenWidth >> 1, (boxY + 88) - 88, 1);
                buttons.paintAt(screenGraphics, 7, screenWidth >> 1, (boxY + boxHeight) + 54 - 55, 1);
                drawLabelAligned(fonts[4], 0, message, screenWidth >> 1, 104, 132, screenHeight, 0, 3);
            }
        }
    }

    /**
     * Chooses the header and dealer strings for a menu mode. Modes 3 and above, other than 4,
     * leave both null, and mode 4 sets only the header.
     */
    private static void setMenuMode(int mode) {
        menuMode = mode;
        headerText = null;
        dealerName = null;
        switch (menuMode) {
            case 0:
                headerText = getString(330);
                dealerName = getString(334);
                return;
            case 1:
                headerText = getString(331);
                // playerStats[4] values 1 and 2 pick formatted texts 323 and 324, and any other
                // value picks 325.
                if (playerStats[4] == 1) {
                    dealerName = formatMessage(323);
                    return;
                } else if (playerStats[4] == 2) {
                    dealerName = formatMessage(324);
                    return;
                } else {
                    dealerName = formatMessage(325);
                    return;
                }
            case 2:
                headerText = getString(331);
                // Any non-zero playerStats[4] picks text 332, and 0 picks text 333.
                if (playerStats[4] != 0) {
                    dealerName = getString(332);
                    return;
                } else {
                    dealerName = getString(333);
                    return;
                }
            case 4:
                headerText = getString(335);
                return;
            default:
                return;
        }
    }

    /**
     * Sets phase 2, hides both soft keys and requests a redraw before switching to mode 8.
     */
    private static void resetToPhase() {
        phase = 2;
        setSoftKeys(-1, -1);
        redrawNeeded = true;
        setMode(8);
    }
}
