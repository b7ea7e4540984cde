/*
 * Runs the menu and yes/no dialog layer of a MIDP canvas game, keeping all state in static fields
 * that both handlers read and change. handleMenuInput reads inputAction and keyStates against the
 * action code of the menu on screen (currentAction). It moves through a stack of menu ids
 * (menuStack/menuDepth) that index the menuDefs table. It also starts matches, shop purchases,
 * level loads and profile edits by calling setGameState. handleDialogInput draws the dialog chosen
 * by setDialog, flips the yes/no choice, and acts on a confirm. On a cancel it sets inputAction to
 * 19 and calls handleMenuInput, so the two handlers share one back path.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Game2 extends Canvas implements Runnable {
    private static int tickCounter;
    public static boolean running;
    public static boolean started;
    private static int screenState;
    private static int screenParam;
    /**
     * Catalog rows indexed by item id; column 4 is both the requirement checked against
     * profileStats[profileIndex][1] and the cost later charged as pendingCost.
     */
    public static final int[][] itemCatalog;
    /**
     * Catalog rows indexed by unit id; column 5 is the value compared with
     * profileStats[profileIndex][1] before a kind-0 shop entry can replace a saved match.
     */
    private static int[][] unitCatalog;
    /**
     * Shop rows; for page p, column 2+2p holds the entry kind (0 unit, otherwise item) and column
     * 3+2p the catalog id, so page 1 reads columns 4 and 5.
     */
    private static int[][] shopEntries;
    private static int offsetX;
    private static int offsetY;
    static Sprite[] playerSprites;
    static Sprite[] enemySprites;
    static Sprite[] effectSprites;
    public static byte gameMode;
    private static int shopSelection;
    private static boolean dialogChoice;
    private static StringBuffer inputBuffer;
    private static byte inputFlag;
    /**
     * Match setup shared with other code: index 0 is the chosen shop entry, 4 a mode checked for
     * 0, 1 and 2, 5 the entry kind and 6 the catalog id; 1 and 3 are reset when a new game starts.
     */
    public static int[] matchState;
    private static int battleTimer;
    /**
     * Action code of the menu now shown; both handlers branch on it, and values such as 4, 42 and
     * 47 pick special shop, purchase and match flows.
     */
    private static int currentAction;
    private static int scrollOffset;
    private static byte currentTrack;
    private static byte pendingEvent;
    private static int funds;
    private static int bonusPoints;
    public static Team team;
    private static int totalSpent;
    private static int startLevel;
    public static int bestScore;
    private static Fighter fighter;
    private static int animFrame;
    public static boolean needsRepaint;
    private static boolean dialogOpen;
    private static int battleType;
    private static boolean continueSaved;
    public static boolean overlayActive;
    private static int roundCount;
    private static int loadProgress;
    public static byte difficulty;
    public static byte soundVolume;
    public static byte vibrationLevel;
    private static Widget softKeyBar;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int itemHeight;
    private static int scrollY;
    private static int scrollTarget;
    private static int titleY;
    private static int footerY;
    private static int blinkTimer;
    /**
     * Per-profile byte arrays; bytes 950 to 954 hold an initialised flag followed by vibration,
     * volume, difficulty and stage, and 950 equal to 0 marks a profile that still needs its first
     * setup.
     */
    private static byte[][] profileData;
    private static String statusText;
    public static boolean matchAborted;
    private static boolean[] newBadges;
    /**
     * Stack of menu ids, with menuDepth pointing at the entry for the visible menu; back pops one
     * level and select pushes the target id.
     */
    private static int[] menuStack;
    private static int menuDepth;
    /**
     * Menu id that started a name entry or profile setup, or -1; a confirmed name goes to menu 58
     * when this is set and pops one level when it is -1.
     */
    private static int returnMenu;
    private static int menuSelection;
    private static int menuItemCount;
    private static int menuAnimFrame;
    private static int optionCount;
    private static int optionIndex;
    /**
     * Menu table rows indexed by menu id: column 0 is an action code, column 3 a type, column 5
     * equal to -1 blocks back, and column 6+n is the child menu of row n.
     */
    private static short[][] menuDefs;
    private static int shopPage;
    static int repaintFlags;
    private static String[] profileNames;
    /**
     * Per-profile ints; column 1 is the value checked against catalog requirements, and bit 24 of
     * column 0 stores the flag chosen at name entry.
     */
    public static int[][] profileStats;
    public static int profileIndex;
    /**
     * Input code for this frame: negative means none, 18, 5 and 11 select, 19 goes back, 1, 2, 8
     * and 14 flip the dialog choice, and 3/10 and 4/12 step values down or up in cycleOption.
     */
    private static int inputAction;
    private static int inputRepeat;
    private static int dialogTextId;
    private static int dialogYesId;
    private static int dialogNoId;
    private static int savedScreenState;
    private static int savedScreenParam;
    private static boolean tooltipVisible;
    /**
     * Cost remembered when a purchase is offered; it is deducted from stat 1, funds and the
     * fighter only when action 42 confirms.
     */
    private static int pendingCost;
    private static boolean soundPending;
    private static String recordStoreName;
    private static boolean resumeTrack;
    private static boolean restoreTrack;
    private static byte savedTrack;
    private static int loadStep;
    private static int hudFlags;
    protected static Graphics bufferGraphics;
    private static Tile[][] tileMap;
    private static boolean replayLevel;
    private static boolean clearScreenPending;
    private static boolean trackChanged;
    private static int badgeTimer;
    public static int stageIndex;
    private static int dialogTimer;
    private static int loadTarget;
    /**
     * Game state to enter after a loading or HUD step; it is set to -1 as soon as it is used, so
     * each value applies once.
     */
    private static int nextState;
    private static int levelIndex;
    private static int levelProgress;
    public static Graphics screenGraphics;
    private static int gameState;
    /**
     * Key hold counters; a value above 0 means held, and only indices 3, 4, 10 and 12 are read
     * here.
     */
    private static byte[] keyStates;
    private int tick;

    // Handles selection, back and left/right input for the current menu.
    private static void handleMenuInput() {
        // Bit 1 of repaintFlags is requested for every action except 24, 48, 26, 25 and -1, while
        // bit 0x10 is always set.
        if (currentAction != 24 && currentAction != 48 && currentAction != 26 && currentAction != -1
                && currentAction != 25) {
            repaintFlags |= 1;
        }
        repaintFlags |= 0x10;
        // Any input closes an open tooltip before it is handled.
        if (tooltipVisible) {
            closeTooltip();
        }
        // On an options screen (action 3) the keys change optionIndex even with no inputAction.
        // Holding key 3 or 10 wins over 4 or 12 and steps down, so with optionCount 3 an index of
        // 0 wraps to 2. Stepping up from 2 wraps back to 0.
        if (currentAction == 3) {
            if (keyStates[3] <= 0 && keyStates[10] <= 0) {
                if (keyStates[4] > 0 || keyStates[12] > 0) {
                    resetMenuAnimation();
                    if (++optionIndex >= optionCount) {
                        optionIndex = 0;
                    }
                    hudFlags |= 1;
                }
            } else {
                resetMenuAnimation();
                if (--optionIndex < 0) {
                    optionIndex = optionCount - 1;
                }
                hudFlags |= 1;
            }
        }
        // After the option keys, a frame with no input action ends here.
        if (inputAction < 0) {
            return;
        }
        // Select runs only for inputs 18, 5 or 11 while the stack is under 10 deep; at depth 10 or
        // more those inputs fall into this branch and do nothing, because it acts only on 19.
        if (inputAction != 18 && inputAction != 5 && inputAction != 11 || menuDepth >= 10) {
            // back
            if (inputAction == 19) {
                repaintFlags |= 8;
                tooltipVisible = false;
                // Leaving the shop or match menus of state 9 restarts sound 0 once, when a sound
                // is pending and nothing is playing.
                if (gameState == 9 && (currentAction == 7 || currentAction == 46 || currentAction == 4)
                        && !isSoundPlaying() && soundPending) {
                    playSound(0, 0, 1);
                    soundPending = false;
                }
                if (currentAction == 11) {
                    resetMenuState();
                    returnMenu = -1;
                }
                if (currentAction == 13) {
                    returnMenu = -1;
                    inputBuffer = null;
                }
                if (currentAction == 102) {
                    showMenu(141);
                }
                // Backing out of the shop always lands at depth 1 on menu 141, and stack slot 0 is
                // forced to menu 0 so that a further back reaches the root.
                if (currentAction == 4) {
                    menuDepth = 1;
                    showMenu(141);
                    menuStack[0] = 0;
                    needsRepaint = true;
                    return;
                }
                // Action 87 leaves the menu for nextState. hudFlags becomes every bit set except
                // 0x2000, because OR with 0xffffffff already gives -1: -1 with 0x2000 cleared is
                // 0xFFFFDFFF, and OR 2 changes nothing.
                if (currentAction == 87) {
                    int previousFlags = hudFlags;
                    hudFlags = -1;
                    hudFlags = (hudFlags = (hudFlags = (hudFlags = (hudFlags = 0xffffffff | 0x300) | 0x100) | 0x200)
                            & ~0x2000) | 2;
                    setGameState(nextState);
                    nextState = -1;
                    return;
                }
                // During state 16 the purchase prompt (action 42) ignores back, so the purchase
                // must be answered.
                if (currentAction == 42 && gameState == 16) {
                    return;
                }
                // Back pops only when the current menu's column 5 is not -1. Leaving a menu of
                // action 2 or 25 first writes record 2 or 3. At depth 0 an overlay instead
                // restores the saved screen.
                if (menuDepth > 0 && menuDefs[menuStack[menuDepth]][5] != -1) {
                    if (menuDefs[menuStack[menuDepth]][0] == 2) {
                        saveRecord(recordStoreName, 2);
                    }
                    if (menuDefs[menuStack[menuDepth]][0] == 25) {
                        saveRecord(recordStoreName, 3);
                    }
                    menuDepth--;
                    showMenu(menuStack[menuDepth]);
                    needsRepaint = true;
                } else if (overlayActive && menuDepth == 0) {
                    setScreen(savedScreenState, savedScreenParam);
                    overlayActive = false;
                    needsRepaint = true;
                }
                // Clearing inputRepeat keeps a held back key from repeating into the menu just
                // restored.
                inputRepeat = 0;
            }
        } else {
            // select
            if (gameState == 9 && currentAction == 47 && !isSoundPlaying() && soundPending) {
                playSound(0, 0, 1);
                soundPending = false;
            }
            // Action 47 always opens menu 27 at stack depth 2 with the first row selected, without
            // looking at the highlighted row.
            if (currentAction == 47) {
                menuDepth = 2;
                pushMenu(27);
                setSelection(0);
                needsRepaint = true;
                return;
            }
            // An empty menu, or a selection past the last row, is ignored.
            if (menuItemCount == 0 || menuItemCount <= menuSelection) {
                return;
            }
            // target starts at 0 and, in the shop path, stays 0 unless a branch sets it; the type
            // switch below then reads row 0 of menuDefs.
            short target = 0;
            switch (currentAction) {
                case 49:
                case 51:
                case 53:
                case 55:
                case 59:
                    {
                        // Badge actions 49, 51, 53, 55 and 59 give badge 0, 2, 4, 6 and 10. That
                        // opens menus 93, 95, 97, 99 and 103 one level lower and clears
                        // newBadges[0, 1, 2, 3 and 5].
                        int badge = currentAction - 49;
                        menuDepth--;
                        pushMenu(badge + 93);
                        needsRepaint = true;
                        newBadges[badge >> 1] = false;
                        badgeTimer = 0;
                        return;
                    }
                default:
                    // For action 10, a child menu of action 11 needs the profile settings loaded
                    // before it is shown; target itself is set later from the same child column.
                    if (currentAction == 10) {
                        short nextMenu = menuDefs[menuStack[menuDepth]][6 + menuSelection];
                        if (menuDefs[nextMenu][0] == 11) {
                            loadProfileData();
                            applyProfileSettings();
                        }
                    }
                    // In the shop, row 0 switches to menu 32 on page 0 or 34 otherwise, and
                    // shopSelection becomes -15. Other rows map to shopEntries row
                    // shopSelection-1, so row 3 on page 1 reads entry 2, columns 4 and 5.
                    if (currentAction == 4) {
                        if (shopSelection == 0) {
                            if (shopPage == 0) {
                                target = 32;
                            } else {
                                target = 34;
                            }
                            shopSelection = -15;
                        } else {
                            // In mode 1, picking an entry that differs from a stored match in
                            // index, kind or id first checks the requirement, except on row 1. It
                            // shows text 305 on screen 1 if the requirement is above
                            // profileStats[profileIndex][1]. Otherwise it opens dialog 117 with No
                            // preselected.
                            if (matchState[4] == 1 && hasSavedMatch()
                                    && (matchState[0] != shopSelection - 1
                                    || matchState[5] != shopEntries[shopSelection - 1][2 + (shopPage << 1)]
                                    || matchState[6] != shopEntries[shopSelection - 1][2 + (shopPage << 1) + 1])) {
                                int kind = shopEntries[shopSelection - 1][2 + (shopPage << 1)];
                                int itemId = shopEntries[shopSelection - 1][2 + (shopPage << 1) + 1];
                                if ((kind == 0 && unitCatalog[itemId][5] > profileStats[profileIndex][1]
                                        || kind == 1 && itemCatalog[itemId][4] > profileStats[profileIndex][1])
                                        && shopSelection != 1) {
                                    savedScreenState = screenState;
                                    savedScreenParam = screenParam;
                                    setScreen(1, -1);
                                    showMessage(getText(305), false);
                                    needsRepaint = true;
                                    return;
                                }
                                setDialog(117, 232, 233);
                                dialogChoice = false;
                                dialogOpen = true;
                                needsRepaint = true;
                                return;
                            }
                            // Mode 0 skips the purchase path and goes straight to state 12.
                            if (matchState[4] == 0) {
                                setGameState(12);
                                return;
                            }
                            // A stored match matching index, kind and id exactly is continued
                            // rather than bought again.
                            if (hasSavedMatch() && matchState[0] == shopSelection - 1
                                    && matchState[5] == shopEntries[shopSelection - 1][2 + (shopPage << 1)]
                                    && matchState[6] == shopEntries[shopSelection - 1][2 + (shopPage << 1) + 1]) {
                                continueSaved = true;
                            }
                            int entry = shopSelection - 1;
                            matchState[5] = shopEntries[entry][2 + (shopPage << 1)];
                            matchState[6] = shopEntries[entry][2 + (shopPage << 1) + 1];
                            // Kind 0 starts at once through startMatch, which can set matchAborted
                            // to stop the menu push below.
                            if (matchState[5] == 0) {
                                startMatch();
                                if (matchAborted) {
                                    return;
                                }
                            } else {
                                // Kind 1 items: a new purchase needs the catalog requirement met.
                                // A continuation restores the match. Otherwise the entry is
                                // recorded, its catalog cost kept in pendingCost, and menu 74
                                // shown.
                                if (!continueSaved && itemCatalog[matchState[6]][4] > profileStats[profileIndex][1]) {
                                    savedScreenState = screenState;
                                    savedScreenParam = screenParam;
                                    setScreen(1, -1);
                                    showMessage(getText(305), false);
                                    needsRepaint = true;
                                    return;
                                }
                                if (continueSaved) {
                                    restoreMatch();
                                    setGameState(12);
                                } else {
                                    target = 74;
                                    matchState[0] = entry;
                                    pendingCost = itemCatalog[matchState[6]][4];
                                }
                            }
                        }
                    } else {
                        // Action 46 forces mode 2 and starts play in state 12.
                        if (currentAction == 46) {
                            matchState[4] = 2;
                            prepareMatch();
                            setGameState(12);
                            return;
                        }
                        if (currentAction == 42) {
                            // Confirming in state 16 writes record 3 and charges pendingCost. The
                            // charge goes to totalSpent, the fighter, stat 1 and funds, then the
                            // fighter is placed as team member 0 before switching to screen 4 and
                            // mode 1.
                            if (gameState == 16) {
                                saveRecord(recordStoreName, 3);
                                overlayActive = false;
                                needsRepaint = true;
                                totalSpent += pendingCost;
                                fighter.spend(pendingCost);
                                fighter.refresh();
                                fighter.setStatus((byte) 1);
                                setStat(1, getStat(1) - pendingCost);
                                funds -= pendingCost;
                                team.setMember(fighter, 0);
                                team.update();
                                pendingEvent = -1;
                                setScreen(4, -1);
                                setMode((byte) 1);
                                return;
                            }
                            // Outside state 16 only stat 1 is charged before play starts.
                            setStat(1, getStat(1) - pendingCost);
                            setGameState(12);
                            return;
                        }
                        if (currentAction == 41) {
                            // Action 41 exits after writing record 5 when the overlay reports
                            // pending; otherwise it returns to the root menu.
                            if (Overlay.isPending()) {
                                saveRecord(recordStoreName, 5);
                                exitGame();
                            } else {
                                menuDepth = 0;
                                showMenu(0);
                                needsRepaint = true;
                            }
                            soundPending = false;
                        } else if (currentAction == 11) {
                            // Action 11 stores the settings into the profile bytes, marks the
                            // profile as set up with 950 = 1, saves it, and returns to menu 141 at
                            // depth 0.
                            profileData[profileIndex][950] = 1;
                            profileData[profileIndex][953] = difficulty;
                            profileData[profileIndex][952] = soundVolume;
                            profileData[profileIndex][951] = vibrationLevel;
                            profileData[profileIndex][954] = (byte) stageIndex;
                            saveProfile(profileIndex);
                            menuDepth = 0;
                            target = 141;
                            returnMenu = -1;
                        } else {
                            // Ordinary menus take the child id from column 6 plus the highlighted
                            // row.
                            target = menuDefs[menuStack[menuDepth]][6 + menuSelection];
                        }
                    }
                    // The target's type decides the flow: types 0, 8 and 11 switch on the target's
                    // action code and then push the target, type 7 only repaints, and others use
                    // the checks after the default label.
                    switch (menuDefs[target][3]) {
                        case 0:
                        case 8:
                        case 11:
                            switch (menuDefs[target][0]) {
                                case -1:
                                    // Action -1 shows dialog 231 normally but dialog 1 during
                                    // state 16.
                                    if (gameState != 16) {
                                        setDialog(231, 232, 233);
                                        break;
                                    }
                                    setDialog(1, 5, 6);
                                    break;
                                case 4:
                                    // At the root menu, action 4 is redirected to menu 141 and
                                    // resets the stage and gameMode.
                                    if (menuStack[menuDepth] == 0) {
                                        target = 141;
                                        stageIndex = 0;
                                        gameMode = 9;
                                    }
                                    break;
                                case 5:
                                    saveRecord(recordStoreName, 5);
                                    exitGame();
                                    return;
                                case 6:
                                    {
                                        needsRepaint = true;
                                        suspendGame();
                                        Overlay.open();
                                        Overlay.setPage(0);
                                        Overlay.paint(screenGraphics);
                                        return;
                                    }
                                case 13:
                                    // The name editor is seeded with the name in slot 0 whatever
                                    // profileIndex holds.
                                    inputBuffer = new StringBuffer(profileNames[0]);
                                    pushMenu(target);
                                    needsRepaint = true;
                                    return;
                                case 18:
                                    // Action 18 loads toward target 42 through state 25. Outside
                                    // state 9 it keeps the current track in savedTrack unless that
                                    // track is 21; in state 9 it queues state 8 for after the
                                    // load.
                                    loadTarget = 42;
                                    loadStep = 1;
                                    if (gameState != 9) {
                                        resumeTrack = true;
                                        if (currentTrack != 21) {
                                            savedTrack = currentTrack;
                                        }
                                    } else {
                                        nextState = 8;
                                    }
                                    setGameState(25);
                                    break;
                                case 19:
                                    setDialog(230, 232, 233);
                                    break;
                                case 20:
                                    setDialog(117, 232, 233);
                                    break;
                                case 26:
                                    setDialog(4, 5, 6);
                                    break;
                                case 48:
                                    setDialog(0, 5, 6);
                                    break;
                                case 49:
                                case 51:
                                case 53:
                                case 55:
                                case 59:
                                    {
                                        int badge = menuDefs[target][0] - 49;
                                        if (!newBadges[badge >> 1]) {
                                            pushMenu(badge + 93);
                                            needsRepaint = true;
                                            badgeTimer = 0;
                                            return;
                                        }
                                        break;
                                    }
                                case 65:
                                case 67:
                                case 69:
                                case 71:
                                case 73:
                                case 75:
                                case 77:
                                case 79:
                                case 81:
                                case 83:
                                case 85:
                                    // Action 65 derives the level from currentAction:
                                    // (currentAction - 52) >> 1, so 56 gives level 2. Other
                                    // actions map 67 to 0, 71 to 1 and 75 to 2, and any other code
                                    // stays at level 0.
                                    if (menuDefs[target][0] == 65) {
                                        levelIndex = currentAction - 52 >> 1;
                                        levelProgress = 0;
                                        loadTarget = 33;
                                    } else {
                                        short menuAction = menuDefs[target][0];
                                        int level = 0;
                                        switch (menuAction) {
                                            case 67:
                                                level = 0;
                                                break;
                                            case 71:
                                                level = 1;
                                                break;
                                            case 75:
                                                level = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        levelIndex = level;
                                        levelProgress = 0;
                                        loadTarget = 33;
                                    }
                                    // Level loads enter state 25 with step 1 and blank the 176 by
                                    // 208 back buffer to black before the push.
                                    loadStep = 1;
                                    tooltipVisible = false;
                                    setGameState(25);
                                    clearScreenPending = true;
                                    bufferGraphics.setColor(0);
                                    bufferGraphics.fillRect(0, 0, 176, 208);
                                    break;
                                case 88:
                                    {
                                        int previousFlags = hudFlags;
                                        hudFlags = -1;
                                        hudFlags = (hudFlags = (hudFlags = (hudFlags = (hudFlags = 0xffffffff | 0x300)
                                                | 0x100) | 0x200) & ~0x2000) | 2;
                                        setGameState(nextState);
                                        nextState = -1;
                                        break;
                                    }
                                case 89:
                                    setDialog(539, 540, 541);
                                    break;
                                case 90:
                                    setDialog(538, 540, 541);
                                    break;
                                case 91:
                                    setDialog(25, 540, 541);
                                    break;
                                case 97:
                                case 98:
                                case 99:
                                    // profile slot chosen: new name, new profile or existing profile
                                    profileIndex = menuSelection;
                                    restoreTrack = false;
                                    continueSaved = false;
                                    if (profileNames[menuSelection].trim().length() <= 0) {
                                        returnMenu = target;
                                        target = 66;
                                        inputBuffer = new StringBuffer();
                                        stageIndex = 0;
                                        break;
                                    }
                                    if (profileData[profileIndex][950] == 0) {
                                        returnMenu = target;
                                        target = 58;
                                        menuDefs[58][9] = 63;
                                        loadProfileData();
                                        resetMenuState();
                                        applyProfileSettings();
                                        stageIndex = 0;
                                        break;
                                    }
                                    resetMenuState();
                                    loadMatchData();
                                    target = 145;
                                    break;
                                case 101:
                                    // Action 101 opens setup menu 58 with its fourth row pointed
                                    // at menu 53 and shows the soft-key bar at (88, 188);
                                    // returnMenu is set so a confirmed name returns here.
                                    returnMenu = target;
                                    loadProfileData();
                                    resetMenuState();
                                    applyProfileSettings();
                                    softKeyBar.setPosition(88, 188);
                                    softKeyBar.flags |= 1;
                                    target = 58;
                                    menuDefs[58][9] = 53;
                                    inputBuffer = new StringBuffer();
                                    break;
                                case 102:
                                    setDialog(117, 232, 233);
                                    dialogChoice = false;
                                    dialogOpen = true;
                                    break;
                                case 103:
                                    // Action 103 closes the dialog, switches to mode 1, loads any
                                    // stored match, and resumes it straight away when it is of
                                    // kind 0, before opening menu 27.
                                    dialogOpen = false;
                                    matchState[4] = 1;
                                    if (hasSavedMatch()) {
                                        loadMatchData();
                                        if (matchState[4] == 1 && matchState[5] == 0) {
                                            resumeMatch();
                                        }
                                    }
                                    target = 27;
                                    break;
                                default:
                                    // Target 1 starts a fresh game: stage 0, gameMode 9, and match
                                    // fields 4, 5 and 1 cleared with field 3 set to 1.
                                    if (target == 1) {
                                        stageIndex = 0;
                                        gameMode = 9;
                                        if (target != 1) {
                                            matchState[4] = 2;
                                        } else {
                                            matchState[4] = 0;
                                        }
                                        matchState[5] = 0;
                                        matchState[3] = 1;
                                        matchState[1] = 0;
                                    }
                                    break;
                            }
                            // Every case that breaks instead of returning ends here, so the
                            // possibly redirected target is what gets pushed.
                            pushMenu(target);
                            needsRepaint = true;
                            return;
                        case 7:
                            needsRepaint = true;
                            return;
                        default:
                            // Types outside 0, 7, 8 and 11 are pushed directly only for type 2
                            // with column 1 equal to 88 or 264.
                            if (menuDefs[target][3] == 2 && (menuDefs[target][1] == 88 || menuDefs[target][1] == 264)) {
                                pushMenu(target);
                                needsRepaint = true;
                                return;
                            }
                            if (menuDefs[target][0] == 7) {
                                // Action 7 starts a match: gameMode 2 prepares it in mode 2.
                                // Otherwise matchState[0] is the remainder of random() by 8, and
                                // mode 0 is written after setGameState(12) has run.
                                if (gameMode == 2) {
                                    matchState[4] = 2;
                                    prepareMatch();
                                    setGameState(12);
                                } else {
                                    int[] state = matchState;
                                    Object first = null;
                                    long offset = 0L;
                                    Object second = null;
                                    state[0] = (int) (random() % 8L);
                                    setGameState(12);
                                    matchState[4] = 0;
                                }
                                resetMenuState();
                                needsRepaint = true;
                                return;
                            }
                            // Action 39 records the shop entry for the highlighted row
                            // (shopSelection - 1) before showing its menu.
                            if (menuDefs[target][0] == 39) {
                                matchState[0] = shopSelection - 1;
                                pushMenu(target);
                                needsRepaint = true;
                                return;
                            }
                            // Action 5 exits when the overlay is pending, else reopens menu 27 at
                            // depth 2 like action 47.
                            if (menuDefs[target][0] == 5) {
                                if (Overlay.isPending()) {
                                    saveRecord(recordStoreName, 5);
                                    exitGame();
                                    return;
                                }
                                menuDepth = 2;
                                pushMenu(27);
                                setSelection(0);
                                needsRepaint = true;
                                return;
                            }
                            if (menuDefs[target][0] == 42) {
                                pushMenu(target);
                                needsRepaint = true;
                                return;
                            }
                            // name entry confirmed
                            if (menuDefs[target][3] == 9 && inputBuffer.length() > 2) {
                                if (menuDefs[target][0] == 13) {
                                    int slot = profileIndex;
                                    // An empty slot gets a new profile. Bit 24 of stats column 0
                                    // is set from bit 0 of inputFlag and the low 24 bits are kept,
                                    // so 0x00ABCDEF with flag 1 becomes 0x01ABCDEF. A named slot
                                    // is only renamed.
                                    if (profileNames[slot].length() == 0) {
                                        int slotIndex = profileIndex;
                                        String name = inputBuffer.toString();
                                        byte flag = inputFlag;
                                        String nameCopy = name;
                                        int index = slotIndex;
                                        profileNames[index] = nameCopy;
                                        profileIndex = index;
                                        initProfile();
                                        profileStats[profileIndex][0] = profileStats[profileIndex][0] & 0xffffff
                                                | (flag & 1) << 24;
                                        saveProfiles(true);
                                    } else {
                                        String name = inputBuffer.toString();
                                        int slotIndex = profileIndex;
                                        profileNames[slotIndex] = name;
                                    }
                                    // When name entry came from a profile slot, setup menu 58
                                    // follows with row 3 leading to menu 63; otherwise the editor
                                    // is popped.
                                    if (returnMenu != -1) {
                                        showMenu(58);
                                        menuDefs[58][9] = 63;
                                        loadProfileData();
                                        resetMenuState();
                                        applyProfileSettings();
                                    } else {
                                        menuDepth--;
                                        showMenu(menuStack[menuDepth]);
                                    }
                                }
                                needsRepaint = true;
                                return;
                            }
                            break;
                    }
                    break;
            }
        }
    }

    // Steps a match setting down or up, wrapping around within count values.
    private static void cycleOption(int index, int count) {
        if (inputAction != 3 && inputAction != 10) {
            if (inputAction == 4 || inputAction == 12) {
                matchState[index] = (matchState[index] + count + 1) % count;
                needsRepaint = true;
            }
            return;
        }
        matchState[index] = (matchState[index] + count - 1) % count;
        needsRepaint = true;
    }

    /**
     * Only stores the three text ids; handleDialogInput reads them each frame to draw and to
     * decide what a Yes does.
     */
    private static void setDialog(int textId, int yesId, int noId) {
        dialogTextId = textId;
        dialogYesId = yesId;
        dialogNoId = noId;
    }

    // Draws the yes/no dialog and handles its input.
    private static void handleDialogInput() {
        // Actions 89, 90 and 91 take the question from getExtraText and all others from getText;
        // the button labels always come from getText.
        if (currentAction != 89 && currentAction != 90 && currentAction != 91) {
            int textId;
            String text = new StringBuffer().append("").append(getText(textId = dialogTextId)).toString();
            String textCopy = text;
            int yesId;
            String yesLabel = getText(yesId = dialogYesId);
            int noId;
            String noLabel = getText(noId = dialogNoId);
            boolean choice = dialogChoice;
            String noCopy = noLabel;
            String yesCopy = yesLabel;
            String textAlias = text;
            drawDialog(text, yesCopy, noCopy, choice);
        } else {
            String text = getExtraText(dialogTextId);
            String yesLabel = getText(dialogYesId);
            String noLabel = getText(dialogNoId);
            boolean choice = dialogChoice;
            String noCopy = noLabel;
            String yesCopy = yesLabel;
            String textAlias = text;
            drawDialog(text, yesCopy, noCopy, choice);
        }
        // The dialog is redrawn and flushed every frame before input is read.
        refreshScreen();
        // Under action 4 the dialog is kept open; otherwise needsRepaint is cleared because the
        // dialog was just drawn.
        if (currentAction == 4) {
            dialogOpen = true;
        } else {
            needsRepaint = false;
        }
        // Inputs 1, 2, 8 and 14 skip all of this and flip the highlighted answer at the end.
        if (inputAction != 1 && inputAction != 2 && inputAction != 8 && inputAction != 14) {
            if (inputAction == 18 || inputAction == 5 || inputAction == 11) {
                // The confirm is consumed so the same input is not handled again this frame.
                inputAction = -1;
                if (dialogTextId != 335 && dialogTextId != 358) {
                    // Dialog 347: No pops two menus. Yes clears profile byte 369, saves, pops one
                    // level, and opens name entry (menu 54) for an unnamed slot or menu 27 for a
                    // named one.
                    if (dialogTextId == 347) {
                        if (!dialogChoice) {
                            menuDepth -= 2;
                            showMenu(menuStack[menuDepth]);
                            needsRepaint = true;
                            return;
                        }
                        profileData[profileIndex][369] = 0;
                        saveProfiles(true);
                        menuDepth--;
                        int slot = profileIndex;
                        if (profileNames[slot].length() == 0) {
                            inputBuffer = new StringBuffer();
                            inputFlag = 0;
                            showMenu(54);
                        } else {
                            showMenu(27);
                        }
                        needsRepaint = true;
                        return;
                    }
                    if (dialogChoice) {
                        // A Yes acts on the action of the menu beneath the dialog.
                        switch (currentAction) {
                            case -1:
                                setGameState(20);
                                return;
                            case 4:
                                dialogOpen = false;
                                continueSaved = false;
                                startMatch();
                                return;
                            case 19:
                                // Saves all three slots by pointing profileIndex at each in turn,
                                // leaving it at 2, then returns to the root menu.
                                profileIndex = 0;
                                saveProfiles(true);
                                profileIndex = 1;
                                saveProfiles(true);
                                profileIndex = 2;
                                saveProfiles(true);
                                menuDepth = 0;
                                showMenu(0);
                                needsRepaint = true;
                                return;
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                                // Clears every slot, then reuses the back path by faking input 19
                                // through handleMenuInput.
                                for (int slot = 0; slot < 3; slot++) {
                                    profileIndex = slot;
                                    clearProfile(slot);
                                }
                                profileIndex = 0;
                                inputAction = 19;
                                handleMenuInput();
                                resetMenuAnimation();
                                return;
                            case 26:
                            case 48:
                                // Battle setup: kind 1 uses the fighter's level and a campaign as
                                // battle type 2, and other kinds start at level 0 as type 3.
                                // Action 48 overrides the type to 4.
                                roundCount = 0;
                                if (matchState[5] == 1) {
                                    startLevel = fighter.getLevel();
                                    battleType = 2;
                                    initCampaign();
                                } else {
                                    startLevel = 0;
                                    battleType = 3;
                                }
                                if (currentAction == 48) {
                                    battleType = 4;
                                }
                                // In team mode 1 the round is set up, and tracks 3 to 10, 21 or 22
                                // mark the track for restoring unless team status is 1. Tracks 21
                                // and 22 are never stored in savedTrack.
                                if (team.mode == 1) {
                                    setupRound(true);
                                    if (team.status != 1
                                            && (currentTrack >= 3 && currentTrack <= 10 || currentTrack == 22
                                            || currentTrack == 21)) {
                                        restoreTrack = true;
                                        if (currentTrack != 22 && currentTrack != 21) {
                                            savedTrack = currentTrack;
                                        }
                                    }
                                }
                                battleTimer = 0;
                                needsRepaint = true;
                                if (!restoreTrack && trackChanged) {
                                    trackChanged = false;
                                }
                                setGameState(8);
                                return;
                            case 89:
                            case 90:
                                // Action 90 replays the level, while 89 starts afresh with a
                                // screen clear; both enter battle type 5 in state 8.
                                if (currentAction == 90) {
                                    replayLevel = true;
                                } else {
                                    replayLevel = false;
                                    clearScreenPending = true;
                                }
                                if (resumeTrack) {
                                    resumeTrack = false;
                                }
                                battleType = 5;
                                needsRepaint = true;
                                setGameState(8);
                                return;
                            case 91:
                                setGameState(20);
                                break;
                            case 102:
                                // delete the selected profile
                                showMenu(141);
                                // The slot's name and settings bytes are cleared and clearProfile
                                // wipes it, leaving menu 141 at depth 1.
                                profileNames[profileIndex] = "";
                                profileData[profileIndex][950] = 0;
                                profileData[profileIndex][953] = 0;
                                profileData[profileIndex][952] = 0;
                                profileData[profileIndex][951] = 0;
                                profileData[profileIndex][954] = 0;
                                needsRepaint = true;
                                clearProfile(profileIndex);
                                menuDepth = 1;
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    // A No under action 4 only closes the dialog; any other No behaves like back,
                    // resetting dialogTimer first.
                    if (currentAction == 4) {
                        dialogOpen = false;
                        needsRepaint = true;
                        return;
                    }
                    dialogTimer = 0;
                    inputAction = 19;
                    handleMenuInput();
                    resetMenuAnimation();
                    return;
                }
                // Dialog 335 Yes resumes when profile byte 375 equals the match mode. In mode 1,
                // byte 388 must also equal profileIndex. Any mismatch just reselects the first
                // row.
                if (dialogChoice && dialogTextId == 335) {
                    if (profileData[profileIndex][375] == matchState[4]) {
                        if (matchState[4] == 1 && profileData[profileIndex][388] != profileIndex) {
                            setSelection(0);
                            needsRepaint = true;
                            return;
                        }
                        resumeMatch();
                        return;
                    }
                    setSelection(0);
                    needsRepaint = true;
                    return;
                }
                // Dialog 358, and dialog 335 answered No, lead on to dialog 347 over menu 35.
                setDialog(347, 232, 233);
                pushMenu(35);
                needsRepaint = true;
                return;
            }
            // Back closes the dialog under action 4; otherwise inputAction still holds 19, so
            // handleMenuInput runs its back branch.
            if (inputAction == 19) {
                if (currentAction == 4) {
                    dialogOpen = false;
                    needsRepaint = true;
                    return;
                }
                dialogTimer = 0;
                handleMenuInput();
            }
            return;
        }
        dialogChoice = !dialogChoice;
        dialogOpen = true;
        needsRepaint = true;
    }
}
