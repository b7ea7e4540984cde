/*
 * Holds the shared static state of a canvas-based card game screen, plus the helpers that switch
 * modes, place animated panels and gather counters for a statistics summary. setMode saves the
 * previous mode and then, depending on the new one, starts the game, starts a track or sets
 * clearedLevel. setScreen resets the panel offset and scroll for each animation step. recordBestA,
 * recordBestB and recordBestC keep three running best records in five-slot arrays that
 * resetRecords fills with -1. countStats adds to counters in angleTable, which computeStats later
 * turns into integer percentages.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Game2 extends Canvas implements Runnable {
    private static int tickCount;
    public static boolean paused;
    /**
     * Indexed by the session's avatar id in drawTitle to choose the fill colour of the bottom
     * band.
     */
    private static int[] colorTable;
    private static int colorIndex;
    static Sprite[] sprites2;
    static Sprite[] fonts;
    static Sprite[] cachedIcons;
    public static boolean stateFlag;
    public static int[] bonusPoints;
    private static int level;
    private static int currentKey2;
    private static byte animStep2;
    public static GameSession session;
    private static int timer;
    private static int balance;
    private static int actionTimer2;
    public static int levelIndex;
    private static PokerPlayer player;
    private static String screenText;
    public static boolean redrawNeeded;
    private static int blinkTimer;
    private static boolean blinkOn;
    private static int bufferLimit;
    private static int panelOffset;
    private static boolean actionTaken;
    /**
     * Counter array: countStats adds to slots 10 to 13, computeStats reads slots 0, 1 and 4 to 14,
     * and resetRecords zeroes every slot.
     */
    private static int[] angleTable;
    private static int bestRankA;
    private static int[] attackCosts;
    private static int[] baseStatB;
    private static int bestRankB;
    private static int armorLeft;
    private static int[] bestKeysB;
    private static int[] bestValuesB;
    private static int bestRankC;
    private static int bestExtraC;
    private static int[] bestKeysC;
    private static int[] bestValuesC;
    private static int activeSlot;
    private static int hitRatePct;
    private static int dodgeRatePct;
    private static int animFrame2;
    private static int blockRatePct;
    private static int comboCount;
    private static int summaryDodgePct;
    private static int summarySuccessPct;
    private static int actionTimer;
    private static int flashY;
    private static int flashX;
    private static boolean phaseBannerShown;
    private static String strTmp;
    private static int stepCounter;
    public static boolean clearedLevel;
    /**
     * Set by wrapText in drawTitle; drawMenuEntries reads element 0 as the number of extra lines
     * to step over after each body text.
     */
    private static short[] wrapLen;
    private static int boardTop;
    private static int menuTop;
    private static int seatCursor;
    private static int menuScroll;
    private static int lastSeatType;
    private static int previousKey;
    private static int highlightIndex;
    public static Graphics screenGraphics;
    private static int currentKey;
    private static int screenWidth;
    private static int screenHeight;
    static int frameDelta;
    private static byte[] bufferA;
    private static byte[] bufferB;
    private static byte[][] bufferGrid;

    /**
     * Level is reset on every switch. Modes 8, 26, 13 and 3 all start the game, modes 16, 37 and
     * 34 set clearedLevel, and mode 12 requests a redraw with both soft keys set to -1.
     */
    private static void setMode(int newKey) {
        level = 0;
        previousKey = currentKey;
        currentKey = newKey;
        if (currentKey == 8) highlightIndex = -1;

        switch (currentKey) {
            case 12: {
                redrawNeeded = true;
                setSoftKeys(-1, -1);
                break;
            }
            case 8:
            case 26:
            case 13:
            case 3: {
                startGame();
                break;
            }
            case 9:
                // Mode 9 starts track 0 only when currentKey2 is 0, no music is playing and the
                // previous mode was not 7; otherwise it leaves the current music as it is.
                if (currentKey2 != 0 || isMusicPlaying() || previousKey == 7) {
                    break;
                }
                // falls through to start the track
            case 7: {
                playTrack(0, 0, 1);
                break;
            }
            case 16:
            case 37:
            case 34: {
                clearedLevel = true;
                break;
            }
        }
    }

    /**
     * Phase 2 skips every seat. Otherwise each active seat refreshes its rating, and only the main
     * player's seat also evaluates its hand.
     */
    private static void updateEntries() {
        if(session.getPhase() == 2) return;
        for (int i1 = 0; i1 < session.getSeatCount(); i1++) {
            if (session.isSeatActive(i1)) {
                PokerPlayer pl;
                if ((pl = session.seatAt(i1)).isMain()) {
                    pl.refreshRating();
                    pl.evaluateHand();
                } else {
                    pl.refreshRating();
                }
            }
        }
    }

    private static void resetBlink() {
        blinkTimer = 0;
        blinkOn = false;
    }

    /**
     * Adds frameDelta and flips blinkOn each time the total passes limit. For example, with
     * frameDelta 50 and limit 200 the flag flips on the fifth call (250 > 200), and the timer then
     * restarts from 0.
     */
    private static boolean tickBlink(int limit) {
        blinkTimer += frameDelta;
        if(blinkTimer > limit) {
            blinkTimer = 0;
            blinkOn = !blinkOn;
        }
        return blinkOn;
    }

    /**
     * Drops all three buffers before asking for garbage collection, so their memory can be
     * reclaimed.
     */
    private void releaseBuffers() {
        bufferA = null;
        bufferB = null;
        bufferGrid = null;
        System.gc();
        return;
    }

    private static void setFlash(int x, int y) {
        flashX = x;
        flashY = y;
        actionTimer = 600;
        return;
    }

    /**
     * Scans the seats from seatCursor onward for the next non-null seat whose type is not in 5 to
     * 9. It moves the cursor past that seat, switches to screen step 5 and returns true. When no
     * such seat remains it returns false and leaves seatCursor unchanged.
     */
    private boolean advanceToNextState() {
        final PokerPlayer[] arr = session.seats;
        for(int i = seatCursor; i < arr.length; ++i) {
            if(arr[i] != null) {
                final byte type;
                if((type = arr[i].getType()) == 9 || (type >= 5 && type <= 8)) {
                    continue;
                }
                seatCursor = i + 1;
                // Runs before lastSeatType is overwritten, so the cached icon dropped is the one
                // for the previous type.
                if(!session.spectating && lastSeatType != type) {
                    clearTile2(lastSeatType);
                }
                lastSeatType = type;
                setScreen((byte)5, null);
                return true;
            }
        }
        return false;
    }

    /**
     * When b is set, first fills the band at y 161, 47 pixels high, with the palette colour when
     * spectating or the avatar colour otherwise. It then paints the panel sprite at panelOffset.
     * When s is given, the text is wrapped to the width right of the sprite's anchor and centred
     * in that width at y 188.
     */
    private static void drawTitle(String s, boolean b) {
        if(b) {
            if(session.spectating) {
                screenGraphics.setColor(Colors.palette[colorIndex]);
            } else {
                screenGraphics.setColor(colorTable[session.getAvatarId()]);
            }
            screenGraphics.fillRect(0, 161, 176, 47);
        }
        sprites2[9].paintFrame(screenGraphics, 0, panelOffset, screenHeight, 0, 0, 20);
        if(s != null) {
            final int anchorX = sprites2[9].getAnchorX(0);
            final int width = screenWidth - sprites2[9].getAnchorX(0);
            wrapLen = fonts[0].wrapText(s, width, 40);
            drawWrappedLabel(fonts[0], 0, s, anchorX + (width >> 1), 188, width, 40, 0, 3, 3);
        }
    }

    /**
     * Resets the panel state for the step before storing it in animStep2. Step 0 stores the text
     * and starts the panel at -80, step 1 shows the text at offset 0 with bufferLimit cleared,
     * step 3 requests a redraw, and step 5 places the menu. Any other step only changes animStep2.
     */
    private static void setScreen(final byte animStep3, final String text) {
        switch (animStep3) {
            case 0:
                screenText = text;
                panelOffset = -80;
                actionTaken = false;
                break;
            case 1:
                bufferLimit = 0;
                screenText = text;
                panelOffset = 0;
                break;
            case 3:
            redrawNeeded = true;
            panelOffset = 0;
            actionTaken = false;
            break;
            case 5:
                bufferLimit = 0;
                menuScroll = 0;
                // Example: with screenHeight 208, menuTop = 208 - 26 - 35 = 147.
                menuTop = screenHeight - (screenHeight >> 3) - 35;
                actionTaken = false;
                break;
        }
        animStep2 = animStep3;
    }

    /**
     * Draws entries 1, 2 and 4, each as a heading string 246 + i followed by a body string 251 +
     * color * 5 + i. For example, color 1 with i 4 gives string 260. Each heading moves y down one
     * line; each body moves it down wrapLen[0] + 1 lines.
     */
    private static void drawMenuEntries(int color) {
        final int lineHeight = fonts[0].getLineAdvance();
        final int lineGap = fonts[0].getLineGap();
        int lineOffset = menuTop + (lineHeight << 2) - 60;
        final int x = boardTop - (lineHeight << 1) - 12;
        for (int i1 = 1; i1 < 5; i1++) {
            // Here i1 becomes 4, and the loop's own increment then ends it, so entry 3 is skipped
            // without adding a fifth pass.
            if (i1 == 3) i1++;
            drawLabel(fonts[0], 2, getString(i1 + 246), x, lineOffset, 20);
            lineOffset += lineHeight + lineGap;
            drawLabelAligned(fonts[0], 0, getString(251 + color * 5 + i1), x, lineOffset, screenWidth - x, (screenHeight << 1) / 3, 0, 20);
            lineOffset += (lineHeight + lineGap) * (wrapLen[0] + 1);
        }
    }

    /**
     * Callers pass a seat type, so each type owns one icon slot.
     */
    private static void clearTile2(final int index) {
        cachedIcons[index + 0] = null;
    }

    /**
     * Counts only in phase 3 while the player is not hidden. Each call adds to slot 10 and to
     * exactly one of slots 11, 12 or 13, chosen by whether firstActor and then secondActor are 0.
     */
    private static void countStats() {
        if (session.getPhase() == 3 && !player.isHidden()) {
            angleTable[10]++;
            if (session.firstActor == 0) {
                angleTable[11]++;
            } else {
                if (session.secondActor == 0) {
                    angleTable[12]++;
                } else {
                    angleTable[13]++;
                }
            }
        }
    }

    /**
     * Keeps the highest type seen, replacing the record on ties, and copies five entries from
     * keys2 and values2; both arrays need at least five elements.
     */
    public static void recordBestA(int type, int key, int[] keys2, int[] values2) {
        if (type < bestRankB) {
            return;
        }
        bestRankB = type;
        armorLeft = key;
        for (int i = 0; i < 5;i++) {
            bestKeysB[i] = keys2[i];
            bestValuesB[i] = values2[i];
        }
    }

    /**
     * Mirrors recordBestA but keeps the lowest type, again replacing the record on ties.
     */
    public static void recordBestB(int type, int key, int[] keys2, int[] values2) {
        if (type > bestRankC) {
            return;
        }
        bestRankC = type;
        bestExtraC = key;
        for (int i = 0; i < 5; i++) {
            bestKeysC[i] = keys2[i];
            bestValuesC[i] = values2[i];
        }
    }

    /**
     * A lower type returns at once. An equal type falls back to compareHands on the stored and new
     * cards, and the record is replaced only when the comparison result is negative.
     */
    public static void recordBestC(int type,  final int[] cards, final int[] extras) {
        if (type < bestRankA) {
            return;
        }
        int n;
        if ((n = GameSession.compareInts(bestRankA, type)) == 0) {
            n = GameSession.compareHands(attackCosts, cards, bestRankA);
        }
        if (n >= 0) {
            return;
        }
        bestRankA = type;
        for (int i = 0; i < 5; ++i) {
            attackCosts[i] = cards[i];
            baseStatB[i] = extras[i];
        }
    }

    /**
     * Puts the counters and ranks back to zero and every record slot back to -1; the record
     * methods compare against these starting values.
     */
    private static void resetRecords() {
        for(int i = 0; i < angleTable.length; ++i) {
            angleTable[i] = 0;
        }
        bestRankA = 0;
        for(int j = 0; j < 5; ++j) {
            attackCosts[j] = -1;
            baseStatB[j] = -1;
        }
        bestRankB = 0;
        armorLeft = 0;
        for(int k = 0; k < 5; ++k) {
            bestKeysB[k] = -1;
            bestValuesB[k] = -1;
        }
        bestRankC = 0;
        bestExtraC = 0;
        for(int l = 0; l < 5; ++l) {
            bestKeysC[l] = -1;
            bestValuesC[l] = -1;
        }
    }

    private static void computeStats() {
        activeSlot = angleTable[0];
        if(angleTable[8] > 0) {
            // Division truncates; for example, 9 in slot 9 against 12 in slot 8 gives 75.
            hitRatePct = angleTable[9] * 100 / angleTable[8];
        } else {
            hitRatePct = 0;
        }
        if(angleTable[10] > 0) {
            dodgeRatePct = angleTable[10] * 100 / angleTable[0];
        } else {
            dodgeRatePct = 0;
        }
        if(angleTable[10] > 0) {
            animFrame2 = angleTable[11] * 100 / angleTable[10];
            blockRatePct = angleTable[12] * 100 / angleTable[10];
            comboCount = angleTable[13] * 100 / angleTable[10];
            int n;
            // put the rounding remainder into one share so the three add up to 100
            if((n = animFrame2 + blockRatePct + comboCount) < 100) {
                // Example: shares 33, 33 and 33 add up to 99, so the missing 1 goes to comboCount,
                // making it 34; when comboCount is 0, blockRatePct takes the remainder instead.
                if(comboCount > 0) {
                    comboCount += 100 - n;
                } else {
                    blockRatePct += 100 - n;
                }
            }
        } else {
            animFrame2 = 0;
            blockRatePct = 0;
            comboCount = 0;
        }
        summaryDodgePct = dodgeRatePct;
        if(angleTable[14] > 0) {
            int n2;
            // Counts slots 4 to 7 against slot 14 minus slot 1; for example, 5 out of (12 - 2)
            // gives 50, and a difference of zero or less gives 0.
            if((n2 = angleTable[14] - angleTable[1]) > 0) {
                summarySuccessPct = (angleTable[4] + angleTable[5] + angleTable[6] + angleTable[7]) * 100 / n2;
            } else {
                summarySuccessPct = 0;
            }
        } else {
            summarySuccessPct = 0;
        }
    }

    /**
     * Shows string 15 + (phase - 3), so phase 3 uses string 15 and phase 4 uses string 16. The
     * second dialog argument is 16 when spectating and 0 otherwise.
     */
    private static void showPhaseBanner() {
        if (session.spectating) {
            startDialog(getString(15 + (session.getPhase() - 3)), 16, 8, fonts[4]);
        } else {
            startDialog(getString(15 + (session.getPhase() - 3)), 0, 8, fonts[4]);
        }
        phaseBannerShown = true;
    }

}
