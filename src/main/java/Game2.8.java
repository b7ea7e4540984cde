/*
 * A full-screen MIDP canvas that keeps all of its state in static fields. It draws a two-series
 * line graph of the current slot's stats and moves a cursor through a table-driven menu, skipping
 * hidden and unselectable entries. It also builds the text of dynamic menu entries and starts a
 * level, either by charging its cost or by opening a submenu. The methods share actionTable,
 * menuPath[menuDepth], cursorIndex, itemCount and currentKey2, and they use redrawNeeded as the
 * signal that the screen must be repainted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game2 extends Canvas implements Runnable {

    private static int frameCounter;
    public static boolean paused;

    public static boolean dirty2;
    private static int cursorX, cursorY;

    /**
     * Rows are selected by playerStats[6]; column 4 is shown as the minimum and column 5 as the
     * maximum of a range, and column 4 also becomes baseDamage for non-type-0 levels.
     */
    public static final int[][] levelTable;
    /**
     * Column 5 of the row at playerStats[6] is the cost that loadLevel compares with
     * cardStats[currentSlot][1].
     */
    private static int[][] tileMap;
    /**
     * One row per level; each difficulty owns a pair of columns starting at 2, holding the values
     * copied into playerStats[5] and playerStats[6].
     */
    private static int[][] gridCoords;
    private static int[] colorTable;
    private static int frameState;
    static PngTileSheet[] fonts;
    static PngTileSheet[] bannerPanels;
    private static int currentLevel;
    private static StringBuffer inputBuffer2;
    /**
     * Index 0 holds the 0-based level row, 5 holds the level type (0 means it has a cost) and 6
     * holds the row used in tileMap and levelTable.
     */
    public static int[] playerStats;
    private static int currentKey2;
    private static byte gameMode;
    private static int timer;
    public static boolean redrawNeeded;
    private static int phase;
    private static boolean betPlaced;
    private static int animFrame;
    private static int bonusLevel;
    private static int auxCount, auxIndex;
    private static int idleTimer;
    private static int auxValue;
    private static byte[][] saveData2;

    private static String message;
    public static boolean busy;

    /**
     * menuPath[menuDepth] is the actionTable row of the menu currently shown.
     */
    private static int[] menuPath;
    private static int menuDepth;

    /**
     * Position of the cursor within the current menu's item list, which is itemCount long.
     */
    private static int cursorIndex;
    private static int itemCount;

    // Menu entries; from column 6 on, a menu row lists the indices of its items.
    private static short[][] actionTable;
    /**
     * Selects which column pair of gridCoords applies.
     */
    private static int difficulty;
    private static String[] playerNames;
    /**
     * Per slot: column 1 is compared with level costs and shown as a label, and column 2 must
     * exceed 1 before a graph is drawn.
     */
    public static int[][] cardStats;
    public static int currentSlot;

    private static int actionCode;
    private static int savedX, savedY;
    private static int baseDamage;
    /**
     * Recursion depth of navigateMenu; at 0 the cursor stops at the ends of the list, deeper it
     * wraps around.
     */
    private static int skipDepth;
    private static Image background;
    /**
     * Used by navigateMenu as the first visible row of a three-row menu window when currentKey2 is
     * 0.
     */
    private static int idleTicks;
    private static int dialogType;
    private static int dialogStep;

    public static Graphics screenGraphics;
    private static int currentKey;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Repaints the graph screen only while redrawNeeded is set and then clears it; otherwise it
     * only re-draws the back button when there is too little data.
     */
    private static void drawGraph() {
        // Example: screenHeight 320 gives yb 106, and the plot spans yb+8 down to yb+graphYTop+8.
        int yb = screenHeight / 3; // y offset of graph panel

        if (redrawNeeded) {
            // graphX0 is both the left margin and the spacing of points; for screenWidth 240 it is
            // 40, so the five points fall at x 40, 80, 120, 160 and 200, and the x axis runs from
            // 40 to 200.
            int graphX0 = screenWidth / 6;
            int graphYTop = screenHeight >> 1;
            // One tenth of the plot height, so the eleven ticks below split the y axis into ten
            // steps.
            int gridLineY = graphYTop / 10;
            if (currentKey2 != 4) {
                drawBackground();
            } else if (currentKey2 == 4) {
                screenGraphics.drawImage(background, 0, 0, 0);
            }

            drawSoftKeys();

            // Not enough data to draw a graph
            if (cardStats[currentSlot][2] <= 1) {
                drawBackButton();
                redrawNeeded = false;
                return;
            }

            drawTitle();
            String label = getString(354);
            drawLabel(fonts[0], 3, label, 88, 40, 3);

            String hashLabel = getString(353);
            drawLabel(fonts[0], 2, hashLabel, 88, 50, 3);

            // Draw vertical grid lines
            screenGraphics.setColor(6710886);
            // Only the four inner verticals are drawn; the y axis itself is drawn at the end.
            for (int i = 1; i < 5; i++) {
                drawLineOnScreen(graphX0 + i * graphX0, yb + graphYTop + 8, graphX0 + i * graphX0, yb + 8);
            }

            // First series (green)
            int prevX = -1;
            int prevYplus = -1;
            screenGraphics.setColor(65280);
            // The loop plots at most five points and stops at the first stat reported as -1.
            for (int i = 0; i < 5 && getStat(i, true) != -1; i++) {
                int curX = graphX0 + i * graphX0;
                // graphYTop / 100 is divided first in integer arithmetic; with graphYTop 160 it is
                // 1, so each stat unit is one pixel and a stat of 60 lands 60 pixels above the x
                // axis.
                int curYplus = yb + graphYTop - graphYTop / 100 * getStat(i, true);
                // prevX of -1 marks the first point, which gets no line leading into it.
                if (prevX != -1 && prevYplus != -1 && curX != -1 && curYplus != -1) {
                    drawLineOnScreen(prevX, prevYplus + 8, curX, curYplus + 8);
                }

                prevX = curX;
                prevYplus = curYplus;
            }

            // Second series (red)
            int prevX2 = -1;
            int prevYplus2 = -1;
            screenGraphics.setColor(16711680);
            for (int j = 0; j < 5 && getStat(j, false) != -1; j++) {
                int curX = graphX0 + j * graphX0;
                // The extra -1 lifts the red series one pixel, so where both series have the same
                // value the two lines sit side by side instead of on top of each other.
                int curYplus = yb + graphYTop - graphYTop / 100 * getStat(j, false) - 1;
                if (prevX2 != -1 && prevYplus2 != -1 && curX != -1 && curYplus != -1) {
                    // Draw line from previous point
                    drawLineOnScreen(prevX2, prevYplus2 + 8, curX, curYplus + 8);
                }

                prevX2 = curX;
                prevYplus2 = curYplus;
            }

            screenGraphics.setColor(0);
            // Y-axis ticks with their values from 10 down to 0
            for (int yi = 0; yi <= 10; yi++) {
                // The tick runs left from the axis by graphX0/8, and its label sits graphX0/4 left
                // of the axis; yi 0 is the top tick, labelled 10.
                drawLineOnScreen(graphX0, yb + yi * gridLineY + 8, graphX0 - (graphX0 >> 3), yb + yi * gridLineY + 8);
                drawLabel(fonts[0], 0, "" + (10 - yi), graphX0 - (graphX0 >> 2), yb + yi * gridLineY + 8, 10);
            }

            // X-axis label and both axis lines
            drawLabel(fonts[0], 0, getString(275), screenWidth - graphX0, yb + graphYTop + gridLineY + 8, 3);
            // x axis along the bottom, then the y axis from the bottom up to yb+8.
            drawLineOnScreen(graphX0, yb + graphYTop + 8, screenWidth - graphX0, yb + graphYTop + 8);
            drawLineOnScreen(graphX0, yb + graphYTop + 8, graphX0, yb + 8);

            String minLabel = getString(349);
            drawLabel(fonts[0], 3, minLabel, 20, 66, 3);

            String slash = " / ";
            drawLabel(fonts[0], 0, slash, 30, 66, 3);

            String maxLabel = getString(352);
            drawLabel(fonts[0], 2, maxLabel, 40, 66, 3);

            minLabel = getString(351);
            drawLabel(fonts[0], 3, minLabel, 20, 190, 3);
            drawLabel(fonts[0], 0, slash, 30, 190, 3);

            maxLabel = getString(350);
            drawLabel(fonts[0], 2, maxLabel, 40, 190, 3);
            redrawNeeded = false;
        } else if (cardStats[currentSlot][2] <= 1) {
            drawBackButton();
        }
    }

    /**
     * Moves cursorIndex one step for actionCode 1 or 8 (up) and 2 or 14 (down). When the new entry
     * cannot be selected, it calls itself to take another step. Finally it refreshes the soft
     * keys.
     */
    private static void navigateMenu() {
        // Navigate only if the current menu has at least one selectable item
        boolean foundItem = false;
        for (int i = 0; !foundItem && i < itemCount; i++) {
            // Column i+6 of the menu row gives the item's actionTable row, and column 3 of that
            // row is the item type; only types 0 and 2 count as selectable here.
            int id = actionTable[actionTable[menuPath[menuDepth]][i + 6]][3];

            if (id == 0 || id == 2) {
                foundItem = true;
            }
        }

        // Without a selectable item, the recursive skipping below would never end, so the cursor
        // is left alone.
        if (!foundItem) return;
        // Move cursor up, skipping hidden entries
        if (actionCode == 1 || actionCode == 8) {
            if (cursorIndex > 0) {
                cursorIndex--;
                // An entry whose column 1 is -2 and column 0 is 6 is hidden when
                // Features.entrySixEnabled() is false, and the cursor steps past it.
                if (actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][1] == -2
                        && actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][0] == 6) {
                    if (!Features.entrySixEnabled()) {
                        cursorIndex--;
                    }
                }

                // Skip backwards over entry 5 when it is not available
                if (actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][1] == -2
                        && actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][0] == 5) {
                    if (!Features.entryFiveEnabled()) {
                        cursorIndex--;
                    }
                }

                // A type 3 entry is stepped over as well, with the cursor clamped at 0.
                if (actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 3 && --cursorIndex < 0) {
                    cursorIndex = 0;
                }
            } else if (skipDepth == 0) {
                // At the top of the list a normal press keeps the cursor at 0, but during a
                // recursive skip the cursor wraps to the last item, so an unselectable first entry
                // sends it to the bottom.
                cursorIndex = 0;
            } else {
                cursorIndex = itemCount - 1;
            }

            redrawNeeded = true;
            // Adjust view: if cursor moved above view top, scroll up
            if (currentKey2 == 0 && (cursorIndex < idleTicks || cursorIndex == itemCount - 1)) {
                if (--idleTicks < 0) {
                    idleTicks = itemCount - 3;
                }

                if (actionTable[actionTable[menuPath[menuDepth]][6 + idleTicks]][1] == -2
                        && actionTable[menuPath[menuDepth]][6 + idleTicks] == 6) {
                    idleTicks--;
                }

                if (actionTable[actionTable[menuPath[menuDepth]][6 + idleTicks]][1] == -2
                        && actionTable[menuPath[menuDepth]][6 + idleTicks] == 5) {
                    idleTicks--;
                }
            }

            // In states 37 and 39 non-selectable entries are not skipped
            if (currentKey2 == 37 || currentKey2 == 39) {
                return;
            }

            // If the new entry has column 1 of -1 or one of the listed types, another step is
            // taken in the same direction; skipDepth makes that step wrap at the ends.
            if (actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][1] == -1
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 4
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 10
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 5
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 6
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 13
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 1
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 14) {
                skipDepth++;
                navigateMenu();
                skipDepth--;
            }
        }

        // Move cursor down, skipping hidden entries
        if (actionCode == 2 || actionCode == 14) {
            // Menu 58 stops moving down early: with itemCount 10, it stops at index 5, or at index
            // 4 when its fourth item (column 9) is entry 53.
            if ((cursorIndex >= itemCount - 6 && actionTable[58][9] == 53 || cursorIndex >= itemCount - 5)
                    && menuPath[menuDepth] == 58) {
                return;
            }

            // In state 0 the list does not wrap at the bottom.
            if (currentKey2 == 0 && cursorIndex >= itemCount - 1) {
                return;
            }

            // Once the cursor reaches the third visible row the window scrolls down; at the last
            // item the window top is pinned to itemCount-4, e.g. 4 for 8 items.
            if (currentKey2 == 0 && cursorIndex >= idleTicks + 2) {
                idleTicks++;
                if (cursorIndex >= itemCount - 1) {
                    idleTicks = itemCount - 3 - 1;
                }

                if (actionTable[actionTable[menuPath[menuDepth]][6 + idleTicks]][1] == -2
                        && actionTable[menuPath[menuDepth]][6 + idleTicks] == 5) {
                    idleTicks++;
                }

                if (actionTable[actionTable[menuPath[menuDepth]][6 + idleTicks]][1] == -2
                        && actionTable[menuPath[menuDepth]][6 + idleTicks] == 6) {
                    idleTicks++;
                }
            }

            // Move cursor down
            if (cursorIndex < itemCount - 1) {
                cursorIndex++;
                // Mirror of the upward skip: a hidden entry 5 is stepped over when
                // Features.entryFiveEnabled() is false.
                if (actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][1] == -2
                        && actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][0] == 5) {
                    if (!Features.entryFiveEnabled()) {
                        cursorIndex++;
                    }
                }

                // Skip forward over entry 6 when it is not available
                if (actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][1] == -2
                        && actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][0] == 6) {
                    if (!Features.entrySixEnabled()) {
                        cursorIndex++;
                    }
                }

                // Skip an entry of type 3
                if (actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 3) {
                    cursorIndex++;
                }
            } else if (skipDepth == 0) {
                // At the bottom a normal press keeps the cursor on the last item, while a
                // recursive skip wraps to 0.
                cursorIndex = itemCount - 1;
            } else {
                cursorIndex = 0;
            }

            redrawNeeded = true;

            // In states 37 and 39 non-selectable entries are not skipped
            if (currentKey2 == 37 || currentKey2 == 39) {
                return;
            }

            if (actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][1] == -1
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 4
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 10
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 5
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 6
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 13
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 1
                    || actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 14) {
                skipDepth++;
                navigateMenu();
                skipDepth--;
            }
        }

        // Update soft keys only if the cursor moved above
        if (redrawNeeded) {
            if (currentKey2 == 37) {
                return;
            }

            // Text-entry item: left soft key depends on the entered length
            if (cursorIndex < itemCount && actionTable[actionTable[menuPath[menuDepth]][6 + cursorIndex]][3] == 9) {
                // Fewer than three entered characters give a left soft key of -1; three or more
                // give left soft key 1. The right key always comes from column 5 of the menu row.
                if (inputBuffer2.length() > 2) {
                    setSoftKeys(1, actionTable[menuPath[menuDepth]][5]);
                } else {
                    setSoftKeys(-1, actionTable[menuPath[menuDepth]][5]);
                }

            } else if (!busy) {
                // Default soft keys come from columns 4 and 5 of the current menu row, and they
                // are left unchanged while busy is set.
                setSoftKeys(actionTable[menuPath[menuDepth]][4], actionTable[menuPath[menuDepth]][5]);
            }
        }
    }

    /**
     * Returns display text for the dynamic entry at actionTable row idx, chosen by its column 0.
     * Most cases read strings through getString, player names or slot values, and unknown kinds
     * fall back to a placeholder.
     */
    private static String describeEntry(int idx) {
        String name;
        switch (actionTable[idx][0]) {
            case 7:
                if (playerStats[5] != 1) {
                    name = getString(245);
                } else {
                    name = getString(244);
                }
                break;
            // Dynamic profile name
            case 15:
            case 16:
            case 17:
                // Entries 15, 16 and 17 map to playerNames 0, 1 and 2; a null or empty name falls
                // back to string 87.
                int cnt = actionTable[idx][0] - 15;
                name = playerNames[cnt];
                if (name == null || name.length() == 0) {
                    name = getString(87);
                }
                break;
            case 18:
                name = getString(110);
                // Building this label also sets entry 23's type to 0, which navigateMenu counts as
                // selectable.
                actionTable[23][3] = 0;
                break;
            case 20:
                name = playerNames[0];
                if (name.length() == 0) {
                    name = getString(89) + " " + 1;
                }
                break;
            case 21:
            case 22:

            case 23:
                // Entries 21 to 23 map to playerNames 0 to 2, with string 89 as the fallback.
                cnt = actionTable[idx][0] - 21;
                name = playerNames[cnt];
                if (name == null || name.length() == 0) {
                    name = getString(89);
                }
                break;
            case 30:
                name = "(LEVEL INFO)";
                break;
            case 31:
                // Cases 31 to 33 show slot values 1, 3 and 4 formatted by formatScoreText.
                int static_counter = getSlotValue(1);
                name = formatScoreText(static_counter);
                break;
            case 32:
                int countdown = getSlotValue(3);
                name = formatScoreText(countdown);
                break;
            case 33:
                int infinite_num = getSlotValue(4);
                name = formatScoreText(infinite_num);
                break;
            case 42:
                if (playerStats[5] != 0) {
                    name = getString(321);
                } else {
                    // For a type-0 level the label is string 300 followed by the cost stored in
                    // baseDamage.
                    name = getString(300) + baseDamage;
                }
                break;
            // "(min - max)" range of the selected entry
            case 44:
                // playerStats[6], set by loadLevel, selects the levelTable row.
                int min = levelTable[playerStats[6]][4];
                int max = levelTable[playerStats[6]][5];
                name = "(" + formatScoreText(min) + " - " + formatScoreText(max) + ")";
                break;
            case 45:
                String levelLabel;
                if (currentKey == 16) {
                    int value1 = cardStats[currentSlot][1];
                    // The label is string 303, a space, and the formatted
                    // cardStats[currentSlot][1].
                    levelLabel = getString(303) + " " + formatScoreText(value1);
                } else {
                    int value1 = cardStats[currentSlot][1];
                    levelLabel = getString(303) + " " + formatScoreText(value1);
                }
                name = levelLabel;
                break;
            case 49:
                switch (currentKey2) {
                    case 51:
                        name = getString(361);
                        break;
                    case 53:
                        name = getString(362);
                        break;
                    case 55:
                        name = getString(363);
                        break;
                    case 59:
                        name = getString(364);
                        break;
                    default:
                        name = getString(360);
                        break;
                }
                break;
            case 63:
                // The shift pairs states, so 52 and 53 give 393, 54 and 55 give 396, and 56 gives
                // 399.
                int index = 393 + ((currentKey2 - 52) >> 1) * 3;
                String init_bonus_timers = getString(index);
                name = init_bonus_timers;
                break;
            case 64:
                // Same pairing as above, starting from 366: states 52 and 53 give 366 and 54 gives
                // 369.
                index = 366 + ((currentKey2 - 52) >> 1) * 3;
                String max_bonus_timers = getString(index);
                name = max_bonus_timers;
                break;
            case 65:
                name = getString(414);
                // Like case 18, building this label makes entry 109 type 0 and so selectable.
                actionTable[109][3] = 0;
                break;
            case 66:
                name = getString(413);
                break;
            case 93:
                String introText;
                getString(489);
                // dialogType 3 or dialogStep 2 uses string 489; otherwise the index is 491 +
                // dialogType*3 + dialogStep, so type 1 step 1 gives 495.
                if (dialogType == 3 || dialogStep == 2) {
                    introText = getString(489);
                } else {
                    int cix = 491 + (dialogType * 3 + dialogStep);
                    introText = getString(cix);
                }
                name = introText;
                break;
            default:
                // Any entry kind not listed above shows this fixed text.
                name = "(DYNAMIC ENTRY)";
        }
        return name;
    }

    /**
     * Starts level currentLevel. A type-0 level checks its tileMap cost against
     * cardStats[currentSlot][1], charges the cost through slot value 1 unless betPlaced is set,
     * and enters mode 12. Any other type opens submenu 74 and takes baseDamage from levelTable.
     */
    private static void loadLevel() {
        // currentLevel is 1-based, the table rows are 0-based
        playerStats[0] = currentLevel - 1;
        int level = playerStats[0];
        // Example: difficulty 0 reads columns 2 and 3, difficulty 1 reads columns 4 and 5, and
        // difficulty 2 reads columns 6 and 7.
        playerStats[5] = gridCoords[level][2 + (difficulty << 1)];
        playerStats[6] = gridCoords[level][2 + (difficulty << 1) + 1];

        if (playerStats[5] == 0) {
            // With betPlaced set, the cost check is skipped and nothing is charged.
            if (tileMap[playerStats[6]][5] > cardStats[currentSlot][1] && !betPlaced) {
                // Level 1 starts even when the cost is not covered, and nothing is charged.
                if (currentLevel == 1) {
                    saveData2[currentSlot][369] = 0;
                    baseDamage = tileMap[playerStats[6]][5];
                    checkResumeSave();
                    setMode(12);
                } else {
                    // Cost exceeds cardStats[currentSlot][1]: remember the cursor and show a message
                    savedX = cursorX;
                    savedY = cursorY;
                    setSoftKeys(1, -1);
                    showMessage(getString(305), false);
                    redrawNeeded = true;
                }
            } else {
                saveData2[currentSlot][369] = 0;
                baseDamage = tileMap[playerStats[6]][5];
                checkResumeSave();
                // The charge is made only on this branch and only without betPlaced, by lowering
                // slot value 1 by baseDamage.
                if (!betPlaced) {
                    setSlotValue(1, getSlotValue(1) - baseDamage);
                }

                setMode(12);
            }
        } else {
            // Any exception from openSubMenu is swallowed, so the reset and redraw below still
            // run.
            try {
                openSubMenu(74);
            } catch (Exception ignored) {
            }

            // Every path except the unaffordable-message path clears byte 369 of the slot's save
            // data.
            saveData2[currentSlot][369] = 0;
            redrawNeeded = true;
            // The baseDamage set here is the same levelTable column 4 that describeEntry shows as
            // the range minimum.
            baseDamage = levelTable[playerStats[6]][4];
        }
    }
}
