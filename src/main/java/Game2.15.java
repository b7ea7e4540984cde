/*
 * Drives a card-table game from shared static fields. setState moves the game between numbered
 * modes, resetting flags and starting tracks on each entry. updateNextStep turns seat capacities,
 * variant and table mode into a win, loss or continue result and then calls setState. runLoadStep
 * fills sprite slots one step per call, releaseResources clears those slots, and drawHud paints
 * from some of them. Because everything is static, session and player must be assigned before the
 * state methods run, and runLoadStep must fill buttonSprites 14 to 16 before drawHud uses them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Game2 extends Canvas implements Runnable {

    private static int frameCounter;
    public static boolean paused;
    public static boolean dirty2;
    private static boolean cheatUnlockAll;
    private static int nextPhase;
    public static final int[][] levelTable;
    private static int[][] tileMap;
    static PngTileSheet[] sprites2;
    private static PngTileSheet[] hudSprites;
    static PngTileSheet[] fonts;
    private static int[] handValues;
    public static int[] playerStats;
    private static int scrollOffset;
    /**
     * Current mode number as written by setState. Mode values that setState does not list leave it
     * unchanged.
     */
    private static byte gameMode;
    private static byte dirY;
    private static byte attackState;
    private static byte hitFlag;
    private static byte agility;
    private static int animTick3;
    public static GameTable session;
    private static int timer;
    private static int balance;
    private static int actionTimer2;
    public static int levelIndex;
    private static Seat player;
    private static byte[] saveData;
    private static boolean roundFlag;
    public static boolean fullscreen;
    private static int animFrame4;
    private static byte modeByte;
    private static boolean cardHeld;
    public static boolean redrawNeeded;
    private static boolean confirmPending2;
    private static boolean gameOver;
    public static boolean exiting;
    private static boolean firstRound;
    private static boolean allInFlag;
    private static boolean dealStarted;
    private static boolean animDone;
    private static byte lastStage;
    private static int bufferLimit;
    private static int stepCounter;
    private static int thinkDuration;
    private static int dealIndex;
    private static int bonusLevel;
    private static int selectionIndex;
    private static boolean actionTaken;
    /**
     * Used here as counters rather than angles: index 0 counts entries into mode 1 (or 2), and
     * indexes 8 and 9 count outcomes when mode 12 is entered.
     */
    private static int[] angleTable;
    public static byte cardSuit;
    public static byte difficulty3;
    public static byte cardFlagB;
    private static PngTileSheet activeFont;
    private static int thinkIndex;
    private static int actionTimer;
    private static int comboCount2;
    private static int beatCounter;
    /**
     * Per-slot byte records indexed by currentSlot. setState writes byte 369 of the current record
     * before calling saveHeader.
     */
    private static byte[][] saveData2;
    private static int pendingTicks;
    private static String message;
    public static boolean busy;
    private static int listIndex;
    private static int delayTicks;
    private static int animTick;
    private static boolean resultShown;
    private static int bestScore;
    private static int animTick2;
    private static int frameTick;
    public static int[][] cardStats;
    public static int currentSlot;
    private static String resourcePrefix;
    private static int resumeProgress;
    private static boolean betSet;
    private static int idleTime;
    private static boolean roundWon;
    private static boolean dialogOpen;
    private static boolean backRequested;
    private static byte resumeState;
    private static int loadMode;
    /**
     * Position of the staged loader. runLoadStep advances it once per call until it reaches
     * loadStepCount, and then sets loadDone.
     */
    private static int loadStep;
    private static int loadStepCount;
    private static boolean loadDone;
    protected static Graphics canvasGraphics;
    private static Card[][] tiles;
    private static Card[] buttonRow;
    private static int[] lineWidths;
    private static int drawMask;
    private static Game[] actors;
    private static int[] hpTable;
    private static int[] layerOffset;
    private static PngTileSheet dialogBox;
    private static boolean dialogActive;
    private static boolean dialogClosing;
    private static int dialogPos;
    private static String dialogText;
    private static int dialogLine;
    private static int dialogDelay;
    private static int[] layerIndexA;
    private static int[] layerIndexB;
    private static int[] layerIndexC;
    private static int[] frameTable;
    private static boolean checkPending;
    private static int[] buttonX;
    private static PngTileSheet[] buttonSprites;
    private static PngTileSheet[] buttonsB;
    private static int loadScreen;
    private static int nextScreen;
    public static int currentTrack;
    public static Graphics screenGraphics;
    private static int currentKey;
    private static int screenWidth;
    private static int screenHeight;

    private static void setState(byte state) {
        // Runs before any transition: leaving mode 12 while track 3 is still playing calls
        // startGame, whatever the target mode is.
        if (gameMode == 12 && isMusicPlaying() && currentTrack == 3) {
            startGame();
        }

        switch (state) {
            case 1:
                betSet = false;
                // Outside table mode 1 the target is rewritten to 2 and firstRound is cleared. The
                // rest of this case-1 body still runs, so gameMode ends as 2 with these resets,
                // not with the ones in case 2.
                if (session.tableMode != 1) {
                    state = 2;
                    firstRound = false;
                }
                roundFlag = false;
                animFrame4 = 0;
                fullscreen = false;
                exiting = false;
                redrawNeeded = true;
                resultShown = false;
                allInFlag = false;
                animDone = false;
                modeByte = 0;
                attackState = -1;
                thinkDuration = 2000;
                // Compares against the possibly rewritten state, so re-entering the same mode does
                // not bump the counter.
                if (gameMode != state) {
                    angleTable[0]++;
                }
                lastStage = 6;

                // A track plays only while the counter is 0 or 1. For example, the first entry
                // raises it from 0 to 1 and plays; an entry that raises it to 2 plays nothing.
                if (angleTable[0] <= 1) {
                    if (firstRound) {
                        playTrack(-1, 2);
                    } else {
                        playTrack(4, 11);
                    }
                }

                // Progress is kept unless resumeState is negative.
                if (resumeState < 0) {
                    resumeProgress = 0;
                }
                gameMode = state;
                return;
            case 2:
                allInFlag = false;
                animDone = false;
                stepCounter = 0;
                dealStarted = true;
                bufferLimit = 0;
                redrawNeeded = true;
                gameMode = state;
                playTrack(4, 11);
                return;
            case 3: {
                selectionIndex = 0;
                boolean dealStartedBefore = dealStarted;
                actionTaken = true;
                // Raises bonusLevel to a floor set by the phase: at least 0 in phase 3, 3 in phase
                // 4 and 4 in phase 5; any other phase resets it to 0. For example, 1 entering
                // phase 4 becomes 3, while 5 stays 5.
                if (session.getPhase() == 3) {
                    if (bonusLevel < 0) {
                        bonusLevel = 0;
                    }
                } else if (session.getPhase() == 4) {
                    if (bonusLevel < 3) {
                        bonusLevel = 3;
                    }
                } else if (session.getPhase() == 5) {
                    if (bonusLevel < 4) {
                        bonusLevel = 4;
                    }
                } else {
                    bonusLevel = 0;
                }
                cardHeld = false;
                if (session.getPhase() > 1) {
                    betSet = false;
                }
                bufferLimit = 0;
                redrawNeeded = true;
                preparePhase();
                // From phase 3 on, attackState is cleared and nextPhase is set to 4.
                if (session.getPhase() >= 3) {
                    attackState = -1;
                    nextPhase = 4;
                }
                gameMode = state;
                return;
            }
            case 4:
                redrawNeeded = true;
                // Shared rule, also used in modes 5 and 6: if at most one player still has to act
                // and the player's seat is not hidden, attackState becomes -1 and nextPhase 4.
                // Otherwise attackState becomes 5 and track 11 starts.
                if (session.getPlayersToAct() <= 1 && !player.isHidden()) {
                    attackState = -1;
                    nextPhase = 4;
                } else {
                    attackState = 5;
                    playTrack(4, 11);
                }
                gameMode = state;
                return;
            case 5:
                // Only phase 1 applies the act rule and marks the bet as set; in other phases this
                // mode only flags a redraw.
                if (session.getPhase() == 1) {
                    if (session.getPlayersToAct() <= 1 && !player.isHidden()) {
                        attackState = -1;
                        nextPhase = 4;
                    } else {
                        attackState = 5;
                        playTrack(4, 11);
                    }
                    betSet = true;
                }
                redrawNeeded = true;
                gameMode = state;
                return;
            case 6: {
                bufferLimit = 0;
                boolean dealStartedBefore = dealStarted;
                actionTaken = true;
                cardHeld = false;
                redrawNeeded = true;
                if (session.getPhase() >= 3) {
                    if (session.getPlayersToAct() <= 1 && !player.isHidden()) {
                        attackState = -1;
                        nextPhase = 4;
                    } else {
                        attackState = 5;
                        playTrack(4, 11);
                    }
                }
                gameMode = state;
                return;
            }
            case 7:
                // For the main seat, dealIndex is reset only while animDone is false; once it is
                // true, only actionTaken is set. thinkIndex is drawn at random only for the main
                // seat.
                if (session.currentSeatPlayer().isMain()) {
                    if (!animDone) {
                        dealIndex = 0;
                        actionTaken = false;
                        attackState = 5;
                        playTrack(4, 11);
                    } else {
                        actionTaken = true;
                    }
                    thinkIndex = randomRange(0, 3);
                    stepCounter = 0;
                } else {
                    dealIndex = 0;
                    stepCounter = 0;
                    actionTaken = false;
                }
                redrawNeeded = true;
                gameMode = state;
                return;
            case 8:
                bufferLimit = 0;
                if (session.currentSeatPlayer().isMain()) {
                    if (!animDone) {
                        attackState = 5;
                        playTrack(4, 11);
                    }
                } else {
                    // For other seats the bet is cleared, and nextPhase becomes 4 unless
                    // attackState is 1.
                    betSet = false;
                    if (attackState != 1) {
                        nextPhase = 4;
                    }
                }
                redrawNeeded = true;
                gameMode = state;
                return;
            case 9:
                if (session.currentSeatPlayer().isMain()) {
                    if (!animDone) {
                        // Same shape as mode 7, but dealIndex starts at 52 instead of 0.
                        dealIndex = 52;
                        actionTaken = false;
                        attackState = 5;
                        playTrack(4, 11);
                    } else {
                        actionTaken = true;
                    }
                } else {
                    dealIndex = 52;
                    actionTaken = false;
                }
                redrawNeeded = true;
                gameMode = state;
                return;
            case 10:
                redrawNeeded = true;
                if (session.getPhase() > 5) {
                    attackState = -1;
                    nextPhase = 4;
                }
                gameMode = state;
                return;
            case 11:
                cardHeld = false;
                redrawNeeded = true;
                attackState = -1;
                nextPhase = 4;
                gameMode = state;
                return;
            case 12:
                // The guard makes pot settlement and the outcome counters run once per entry.
                // Calling setState(12) again while already in 12 only repeats the redraw,
                // attackState and track.
                if (gameMode != 12) {
                    bufferLimit = 0;
                    session.settlePots();
                    if (session.getPhase() == 6 && !player.isHidden()) {
                        angleTable[8]++;
                    }
                    if (player.hasTurnFlag()) {
                        if (session.getPhase() == 6) {
                            angleTable[9]++;
                        }
                        playEffect(0, 21, 1);
                    } else {
                        playEffect(0, 22, 1);
                    }
                }
                redrawNeeded = true;
                attackState = 5;
                playTrack(4, 11);
                gameMode = state;
                return;
            case 13:
            case 14:
                betSet = false;
                redrawNeeded = true;
                gameMode = state;
                animTick = 0;
                // Only table mode 1 outside variant 1 saves: card stats are refreshed and byte 369
                // of the slot is zeroed before the header is written.
                if (session.tableMode == 1 && session.variantType != 1) {
                    updateCardStats();
                    saveData2[currentSlot][369] = 0;
                    saveHeader(true);
                }
                // gameMode was already assigned above, so this tests the new state: 14 selects
                // menu mode 0 and 13 selects menu mode 1.
                if (gameMode == 14) {
                    setMenuMode(0);
                } else {
                    setMenuMode(1);
                }
                attackState = -1;
                playTrack(1, -1);
                resultShown = true;
                computeStats();
                return;
            case 15:
                redrawNeeded = true;
                confirmPending2 = true;
                busy = false;
                playTrack(1, 6);
                gameMode = state;
                return;
            case 16: {
                redrawNeeded = true;
                betSet = false;
                attackState = -1;
                gameMode = state;
                playTrack(-1, -1);

                String text;
                // String 66 is used when more than one seat is empty, otherwise string 65. Any
                // existing message makes the text start on a new line.
                if (session.countEmptySeats() > 1) {
                    text = getString(66);
                } else {
                    text = getString(65);
                }
                if (message == null || message.length() < 1) {
                    showMessage(text, false);
                } else {
                    showMessage(new StringBuffer().append("\n").append(text).toString(), false);
                }
                return;
            }
            case 18:
                idleTime = 0;
                playTrack(-1, -1);
                gameMode = state;
                redrawNeeded = true;
                confirmPending2 = true;
                return;
            case 21:
                idleTime = 0;
                playTrack(1, -1);
                gameMode = state;
                redrawNeeded = true;
                confirmPending2 = true;
                clearTileArrays();
                return;
            // Behaves like the two cases above; the break leaves the switch just as the returns
            // do.
            case 22:
                idleTime = 0;
                playTrack(1, 5);
                gameMode = state;
                redrawNeeded = true;
                confirmPending2 = true;
                break;
            default:
                break;
        }
    }

    /**
     * Ends the current round and moves the game to its next state.
     */
    private static void updateNextStep(boolean finish, boolean folding) {
        // endRound receives true only when the round is not being finished and the player folded.
        session.endRound(!finish && folding);
        boolean noPlayers = true;

        // noPlayers stays true only if every seat that is non-null and not secondary has a
        // capacity of 0 or less.
        for (int i = 0; i < session.getSeatCount(); i++) {
            if (session.seats[i] != null && session.seats[i].getCapacity() > 0 && !session.seats[i].isSecondary()) {
                noPlayers = false;
                break;
            }
        }

        // Win branch. The cheat flag forces it and is cleared, so it works for one round only.
        if ((player.getCapacity() > 0 && noPlayers) || cheatUnlockAll) {
            roundWon = true;

            if (cheatUnlockAll) {
                cheatUnlockAll = false;
            }
            // In variant 0, levelIndex restarts at 1. In table mode 1, balance and actionTimer2
            // take the first value pair (columns 7 and 8) of the tileMap row chosen by
            // playerStats[6].
            if (session.variantType == 0) {
                levelIndex = 1;

                if (session.tableMode == 1) {
                    int levelData = playerStats[6];

                    balance = tileMap[levelData][7];
                    actionTimer2 = tileMap[levelData][8];

                    hitFlag++;
                }
                // Table mode 2 sets balance to 1 when the second seat's capacity is exactly 0 and
                // the player folded.
                if (session.tableMode == 2 && session.seats[1].getCapacity() == 0 && folding) {
                    balance = 1;
                }
            } else if (session.tableMode == 1 && session.variantType == 1) {
                balance = player.getCapacity();
            }

            // With finish false, only the bookkeeping above runs and no state change happens.
            if (finish) {
                setState((byte) 13);
                playEffect(0, 1, 1);
            }

            scrollOffset = 1;
            return;
        }

        // Loss branch: the player's capacity is 0 or below.
        if (player.getCapacity() <= 0) {
            boolean advance = false;
            roundWon = false;
            if (session.variantType == 0) {
                if (session.tableMode == 1) {
                    if (!folding) {
                        // Column 6 of the row holds the pair count, and pair n sits at columns
                        // 7+2(n-1) and 8+2(n-1). For example, levelIndex 2 reads columns 9 and 10.
                        // Past the count, agility is incremented instead of hitFlag and advance
                        // stays false.
                        int levelData = playerStats[6];
                        int levelCount = tileMap[levelData][6];
                        if (levelIndex <= levelCount) {
                            balance = tileMap[levelData][7 + ((levelIndex - 1) << 1)];
                            actionTimer2 = tileMap[levelData][7 + ((levelIndex - 1) << 1) + 1];
                            advance = true;
                        }
                        if (advance) {
                            hitFlag++;
                        } else {
                            agility++;
                        }
                    }
                } else {
                    if (session.tableMode == 2 && folding) {
                        balance = 0;
                    }
                    // Up to levelIndex 3 the game advances, except when playerStats[4] is 2, where
                    // only levelIndex 1 advances. For example, playerStats[4] 2 with levelIndex 2
                    // leads to state 14.
                    if (levelIndex <= 3) {
                        if (playerStats[4] != 2) {
                            advance = true;
                        } else if (levelIndex == 1) {
                            advance = true;
                        } else {
                            advance = false;
                        }
                    }
                }

                if (advance) {
                    if (finish) {
                        setState((byte) 13);
                        playEffect(0, 1, 1);
                    }
                } else if (finish) {
                    setState((byte) 14);
                    playEffect(0, 2, 1);
                }

                scrollOffset = 1;
                return;
            }

            // Outside variant 0 the required count comes from column 4 of levelTable. When
            // playerStats[4] is 1 and cardStats[currentSlot][1] is below that count, the result is
            // a loss (state 14).
            int teamSize = levelTable[playerStats[6]][4];
            if (playerStats[4] == 1 && cardStats[currentSlot][1] < teamSize) {
                if (finish) {
                    setState((byte) 14);
                    playEffect(0, 2, 1);
                }
                return;
            }
            firstRound = false;
            if (finish) {
                session.finishHand();
                setState((byte) 15);
                return;
            }
        } else {
            // The player still has capacity but others remain. If the hand is finished and
            // maybeRaise succeeds, state 16 follows.
            firstRound = false;
            if (finish) {
                session.finishHand();
                if (session.maybeRaise()) {
                    setState((byte) 16);
                    return;
                }
            }

            // When a turn can be skipped, the screen is marked game-over and painted at once, even
            // when finish is false. Only a finishing call then switches mode to 12.
            if (session.canSkipTurn()) {
                if (finish) {
                    setState((byte) 1);
                }
                gameOver = true;
                redrawNeeded = true;
                paintScreen();

                if (finish) {
                    setMode(12);
                    return;
                }
            } else if (finish) {
                setState((byte) 1);
            }
        }
    }

    /**
     * Runs one step of the staged resource loading.
     */
    private static void runLoadStep() {
        // Only loadMode 1 does any work, but the step counter at the end still advances in every
        // mode.
        if (loadMode == 1) {
            // Step numbers not listed here do nothing except pause below, yet each still uses up
            // one call.
            switch (loadStep) {
                case 0:
                    if (backRequested) {
                        backRequested = false;
                        if (checkPending) {
                            checkPending = false;
                        }
                    }

                    // Clean-up depends on whether a dialog is open. Its exceptions are swallowed
                    // so loading continues.
                    if (dialogOpen) {
                        try {
                            clearCaches(true);
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            releaseStageAssets();
                        } catch (Exception e) {
                        }
                    }

                    // Each loadResource call opens the source that the following createLayer calls
                    // read from, until resetStream is called. The steps must keep this order.
                    loadResource("/2");
                    break;
                case 4:
                    // Both slots get the same object as fonts[0]; no copy is made.
                    buttonSprites[2] = fonts[0];
                    fonts[4] = fonts[0];
                    break;
                case 5:
                    resetStream();
                    break;
                case 6:
                    loadResource("/17");
                    buttonsB[3] = createLayer(1, 0);
                    break;
                case 7:
                    resetStream();
                    break;
                case 8:
                    // buttonSprites 14, 15 and 16, filled here and in step 9, are the sheets
                    // drawHud paints.
                    loadResource("/13");
                    buttonSprites[14] = createLayer(0, 0);
                    buttonSprites[14].setCurrentSheet(0);
                    break;
                case 9:
                    buttonSprites[15] = createLayer(4, 0);
                    buttonSprites[15].setCurrentSheet(1);
                    buttonSprites[16] = createLayer(3, 0);
                    buttonSprites[16].setCurrentSheet(0);
                    break;
                case 11:
                    buttonSprites[18] = createLayer(8, 0);
                    resetStream();
                    break;
                case 12:
                    loadResource("/9");
                    buttonSprites[22] = createLayer(4, 0);
                    break;
                case 13:
                    sprites2[8] = createLayer(8, 0);
                    break;
                case 14:
                    buttonSprites[23] = createLayer(1, 0);
                    buttonSprites[23].setCurrentSheet(0);
                    break;
                case 15:
                    buttonSprites[24] = createLayer(2, 0);
                    break;
                case 16:
                    sprites2[0] = createLayer(0, 0);
                    break;
                case 17:
                    buttonSprites[20] = createLayer(6, 0);
                    buttonSprites[20].setCurrentSheet(0);
                    resetStream();
                    break;
                case 18:
                    loadResource("/10");
                    buttonSprites[37] = createLayer(5, 0);
                    break;
                case 20:
                    buttonSprites[39] = createLayer(7, 0);
                    break;
                case 22:
                    // Fills remap tables 0 and 1 from chunks 9 and 10; skipped if step 18 left the
                    // sheet null.
                    if (buttonSprites[37] != null) {
                        for (int i = 0; i < 2; i++) {
                            byte[] bytes = readChunk(i + 9);
                            buttonSprites[37].setRemapTable(i, bytes);
                        }
                    }
                    break;
                case 24:
                    if (buttonSprites[39] != null) {
                        // Same for buttonSprites[39], using chunks 19 and 20.
                        for (int i = 0; i < 2; i++) {
                            byte[] bytes = readChunk(i + 19);
                            buttonSprites[39].setRemapTable(i, bytes);
                        }
                    }
                    break;
                case 25:
                    resetStream();
                    break;
                case 26:
                    cardSuit = 5;
                    cardFlagB = 0;
                    difficulty3 = 0;

                    int randomStage;

                    // Builds nine actors. frameTable and buttonX hold one pair per actor at
                    // indexes 2i and 2i+1; for example, actor 3 uses frameTable[6], frameTable[7]
                    // and buttonX[6], buttonX[7].
                    for (int i = 0; i < 9; i++) {
                        int profileType = i;

                        if (i != 0) {
                            randomStage = layerIndexA[profileType];
                            // The casts to byte keep only the low 8 bits of each table value.
                            hpTable[profileType] = (byte) layerIndexC[profileType];
                            layerOffset[profileType] = (byte) layerIndexB[profileType];
                        } else {
                            hpTable[profileType] = (byte) layerIndexC[profileType];
                            layerOffset[profileType] = (byte) layerIndexB[profileType];
                            // Actor 0 ignores the tables: cardSuit - 5 is 0, so it uses sheet
                            // buttonSprites[37], and its hp and offset are replaced by difficulty3
                            // and cardFlagB, both just set to 0.
                            randomStage = cardSuit - 5;
                            hpTable[profileType] = difficulty3;
                            layerOffset[profileType] = cardFlagB;
                        }

                        int monsterType = randomStage;
                        int frameType = frameTable[i << 1];
                        int animationType = 0;
                        animationType |= frameTable[(i << 1) + 1];
                        int posX = buttonX[i << 1];
                        int posY = buttonX[(i << 1) + 1];
                        actors[i] = new Game();
                        // The sheet is buttonSprites[37 + index], so the indexes in layerIndexA
                        // must stay within the filled slots from 37 on.
                        actors[i].channel.setOwner(buttonSprites[monsterType + 37]);
                        actors[i].setFrame(frameType, -1);
                        actors[i].channel.volume |= animationType;
                        actors[i].x = posX;
                        actors[i].y = posY;
                        actors[i].channel.setPosition(actors[i].x, actors[i].y);
                    }

                    for (int i = 0; i < 9; i++) {
                        // Applies each actor's stored hp value as the remap index of the sheet
                        // that owns it. Actor 0 uses difficulty3 instead.
                        int remapIndex = hpTable[i];
                        if (i == 0) {
                            remapIndex = difficulty3;
                        }

                        actors[i].channel.getOwner().setRemapIndex(remapIndex);
                    }
                    break;
                case 27:
                    loadResource("/7");
                    buttonSprites[21] = createLayer(1, 0);
                    buttonSprites[21].setCurrentSheet(0);
                    resetStream();
                    break;
                case 29:
                    loadResource("/8");
                    hudSprites[5] = createLayer(5, 0);
                    resetStream();
                    break;
                case 30:
                    try {
                        loadLevel(resourcePrefix, 1);

                        // On screen 33, the HUD and panels 0, 2 and 7 are drawn onto
                        // canvasGraphics by borrowing screenGraphics; the previous value is
                        // restored afterwards. drawMask gains bits 1, 4 and 128.
                        if (loadScreen == 33) {
                            loadStage();
                            Graphics savedGraphics = screenGraphics;
                            drawHud(screenGraphics = canvasGraphics);
                            for (int i = 0; i < 9; i++) {
                                if (i == 0 || i == 2 || i == 7) {
                                    drawMask |= (1 << i);
                                    drawPanel(screenGraphics, i, false);
                                }
                            }

                            screenGraphics = savedGraphics;
                        }
                    } catch (Exception e) {
                        // Load errors are only printed; loading goes on to the next step.
                        System.out.println(new StringBuffer().append("Error loading text : ")
                                .append(e.getMessage()).toString());
                    }
                    break;
                default:
                    break;
            }
            try {
                // Every loadMode-1 step ends with a collection request and a 20 ms pause.
                System.gc();
                Thread.sleep(20L);
            } catch (Exception exception) {
            }
        }
        // Once loadDone is set, loadStep stops moving. For example, with loadStepCount 31, steps 0
        // to 30 run and the call for step 30 sets loadDone.
        if (!loadDone && ++loadStep >= loadStepCount) {
            loadDone = true;
        }
    }

    private static void releaseResources() {

        // Drops the references that runLoadStep created, so the staged load must run again before
        // drawHud or the actor code is used. Slots 38 and 40 are cleared as well.
        buttonsB[3] = null;

        // These sheets are kept; only the listed layers are cleared.
        clearLayer(buttonSprites[18], 0);
        clearLayer(buttonSprites[18], 2);
        clearLayer(buttonSprites[18], 3);
        clearLayer(hudSprites[5], 1);
        sprites2[8] = null;
        sprites2[0] = null;
        buttonSprites[22] = null;
        buttonSprites[23] = null;
        buttonSprites[24] = null;
        buttonSprites[37] = null;
        buttonSprites[38] = null;
        buttonSprites[39] = null;
        buttonSprites[40] = null;
        buttonSprites[21] = null;
        buttonSprites[20] = null;
        buttonSprites[14] = null;
        buttonSprites[15] = null;
        buttonSprites[16] = null;
        tiles = null;
        buttonRow = null;
        lineWidths = null;
        for (int i = 0; i < 9; i++) {
            actors[i] = null;
        }
        try {
            System.gc();
        } catch (Exception e) {
        }
    }

    private static String getMessageText(int index) {
        int STATICTEXT = 542;
        // Offsets into the string table so that index 0 reads string 543.
        return getString(STATICTEXT + index + 1);
    }

    private static int charAtUnsigned(String str, int pos) {
        // Masks the char to its low byte, giving a value from 0 to 255.
        return str.charAt(pos) & 255;
    }

    private static String formatScoreText(int value) {
        // Adds a space and a dollar sign after the grouped number.
        return new StringBuffer().append(formatGroupedNumber(value)).append(" ").append("$").toString();
    }

    private static String formatGroupedNumber(int value) {
        String text = new StringBuffer().append("").append(value).toString();
        // Values below 10000, including every negative value, are returned without spaces.
        if (value < 10000) {
            return text;
        }
        // Inserts a space every three digits from the right. For example, 1234567 gives split 4
        // and then 1, producing "1 234 567"; 12345 gives split 2 and then -1, producing "12 345".
        int split = text.length() - 3;
        while (split > 0) {
            text = new StringBuffer().append(text.substring(0, split)).append(" ")
                    .append(text.substring(split)).toString();
            split -= 3;
        }
        return text;
    }

    /**
     * Restarts the dialog from position 0 with a delay of 8. box must be non-null because
     * measureString is called on it. The third parameter is not read.
     */
    private static void startDialog(String text, int line, int unused, PngTileSheet box) {
        dialogBox = box;
        dialogActive = true;
        dialogClosing = false;
        dialogPos = 0;

        dialogText = text;
        dialogLine = line;

        dialogBox.measureString(dialogText);
        dialogDelay = 8;
    }

    /**
     * Draws the panel sprites into the top 125 pixels of the screen.
     */
    private static void drawHud(Graphics g) {
        g.setClip(0, 0, screenWidth, 125);
        {

            // The two branches differ only in buttonSprites[16]'s third paint argument: 86 instead
            // of 88 when the key is 33 or 34, or when it is 27 and the next screen is 33.
            if ((currentKey == 33 || currentKey == 34) || (currentKey == 27 && nextScreen == 33)) {

                buttonSprites[14].paintAt(g, 0, 88, -34, 0);
                buttonSprites[15].setCurrentSheet(1);
                buttonSprites[15].paintAt(g, 0, 88, 66, 0);
                buttonSprites[16].paintAt(g, 0, (88)-2, 64, 0);

            } else {

                buttonSprites[14].paintAt(g, 0, 88, -34, 0);
                buttonSprites[15].setCurrentSheet(1);
                buttonSprites[15].paintAt(g, 0, 88, 66, 0);
                buttonSprites[16].paintAt(g, 0, 88, 64, 0);
            }

        }
        // Restores the full-screen clip so later drawing is not limited to the 125-pixel band.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

}
