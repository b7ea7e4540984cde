/*
 * Runs the whole game as a state machine that advances one frame per call. updateState switches on
 * gameState and runs the handler for the current screen, and most handlers call setState to choose
 * the next frame's handler. Resources move from packs, which are opened, read with loadSprite or
 * loadData and then closed, into static sprite, font, text and profile arrays that later states
 * draw from. Long loads are spread over many frames using loadStep and a progress bar. Flags such
 * as redrawNeeded, resultsMode, scoresMode and fromGame carry decisions from one state to the
 * next, and after every frame typed cheat digits are collected and acted on.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Main game canvas: screen state machine, loading sequence and cheat code entry.
public final class Game2 extends Canvas implements Runnable {
    /**
     * Digits gathered by addCheatDigit. The value is compared only when key 16 is typed, and it is
     * reset to 0 afterwards whether or not it matched a listed value.
     */
    private static int cheatCode;
    /**
     * Cheat digits are collected at the end of each frame only while this is non-zero and
     * keyStates exists.
     */
    private static int cheatInput;
    public static boolean cheatActive;
    public static boolean classicMode;
    public static boolean turboMode;
    private static boolean quickStart;
    public static boolean allIn;
    private static int tickCount;
    private static char[][] charMap;
    private static int[][] gridData;
    private static int scrollX;
    private static int scrollY;
    private static GloftTHM2 application;
    /**
     * Slot 0 holds the splash image, which is set to null once the intro is released and again
     * when any load finishes. The first load puts a new Sprite into slot 2.
     */
    static Sprite[] sprites;
    static Sprite[] gameSprites;
    private static Sprite[] menuSprites;
    /**
     * Once the splash has ended, fonts[2] is the same object as fonts[0], so a palette selected
     * through either name changes both.
     */
    static Sprite[] fonts;
    static Sprite[] effectSprites;
    static String[] commonTexts;
    public static boolean promptBlink;
    public static byte difficulty;
    private static int selection;
    private static boolean keyHeld;
    private static int[] scoreTable;
    private static byte lastKey;
    /**
     * Entry 4 equal to 1 turns on result storing after name entry, and entries 0 and 5 decide
     * whether the bonus level starts.
     */
    public static int[] settings;
    public static int[] bonusPoints;
    public static int activeSeat;
    /**
     * Counts frames of the current multi-frame load. The first menu load runs 0..29, later menu
     * loads run 0..19, and level loads in state 13 run 0..24.
     */
    private static int loadStep;
    private static boolean loadPaused;
    private static int countdown;
    private static byte pendingAction;
    private static byte subState;
    private static byte menuLevel;
    private static int timer;
    public static GameSession session;
    private static int cursor;
    private static int offsetX;
    public static int actionTimer;
    private static byte[] levelData;
    public static boolean fullscreen;
    private static int offsetY;
    private static String statusText;
    public static boolean redrawNeeded;
    private static boolean repaintPending;
    private static int nextScreen;
    private static boolean resultsMode;
    private static boolean scoresMode;
    private static boolean resumed;
    private static boolean continued;
    public static boolean worldFrozen;
    private static boolean newMatch;
    private static int animFrame;
    private static int animDelay;
    private static int splashTime;
    private static int menuRow;
    private static Sprite cursorSprite;
    private static Sprite[] animBanks;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int scrollSpeed;
    private static int roundScore;
    private static int roundTime;
    public static int[] statValues;
    private static int selectedItem;
    private static int itemCount;
    private static String tipText;
    public static boolean tipVisible;
    private static int tipTimer;
    private static int tipX;
    private static int tipY;
    private static String hintText;
    private static int hintX;
    private static int hintY;
    private static boolean[] unlockedItems;
    private static int[] levelOrder;
    private static int levelIndex;
    private static int levelCount;
    private static int frameCounter;
    private static int elapsedTime;
    private static int unlockedFlags;
    static int dirtyFlags;
    private static String[] profileNames;
    /**
     * Three profiles of 28 ints each. Entry 2 counts stored results, and entries 23..27 hold the
     * last five results, each packed as one int.
     */
    public static int[][] profiles;
    public static int currentProfile;
    private static int menuKey;
    private static int entryStep;
    private static boolean warped;
    private static String tipBody;
    private static String tipTitle;
    private static String loadingText;
    private static boolean firstLoad;
    private static String pressKeyText;
    private static int languageIndex;
    private static boolean languageLoading;
    private static String languagePath;
    private static int pageIndex;
    private static int pageCount;
    /**
     * Turns key indices into the codes passed to ExternalMenu.handleKey in state 21. It is built
     * only during the first load, and only when ExternalMenu.getStatus() is not -1.
     */
    private static int[] keyMap;
    private static boolean bonusAvailable;
    private static boolean fromGame;
    private static boolean reloadPending;
    private static byte resumeStage;
    private static int transitionType;
    private static int transitionStep;
    private static int transitionLength;
    private static int pendingTransition;
    private static boolean transitionActive;
    private static boolean transitionDone;
    private static boolean transitionIn;
    private static boolean transitionOut;
    private static int frameFlags;
    /**
     * Off-screen 176x208 image, created lazily in load step 2. Many states draw their background
     * into it through backGraphics and copy it to the screen each frame.
     */
    private static Image backBuffer;
    protected static Graphics backGraphics;
    private static Tile[][] tiles;
    private static boolean continueGame;
    private static boolean loadedGame;
    private static int helpPage;
    private static String helpTitle;
    private static byte[][] helpPages;
    private static Sprite[] hudSprites;
    private static String wrappedText;
    private static int idleFrames;
    private static int savedLevel;
    private static int nextState;
    private static int returnState;
    private static int helpStep;
    private static int helpVariant;
    public static Graphics screenGraphics;
    /**
     * Chooses the handler in updateState. The value -1, set on quit, matches no case, so later
     * frames only run the cheat check and gc.
     */
    private static int gameState;
    private static boolean resumedFromPause;
    private static int screenWidth;
    private static int screenHeight;
    private static MIDlet midlet;
    /**
     * Added to splashTime on each splash frame. The splash ends once the sum reaches 3000.
     */
    static int frameTime;
    private static int tipToggle;
    /**
     * Indexed by key index. The splash prompt and the press-key screen treat a negative entry as a
     * press.
     */
    private static byte[] keyStates;
    private static String characterSet;

    /**
     * Runs one frame. First the handler for gameState runs, then the frameFlags bit 0 reset, then
     * cheat-key handling and a gc, in that order on every call. Exceptions from loading, drawing
     * or sleeping propagate to the caller unless a case catches them itself.
     */
    private void updateState() throws Exception {
        switch (gameState) {
            case 0:
                // Splash screen setup
                Sprite.setCacheCount(2);
                // setCacheCount has just created two slots. Slot 0 gets size 50 and slot 1 size
                // 60, before any sprite is loaded.
                Sprite.setCacheSize(0, 50);
                Sprite.setCacheSize(1, 60);
                // Every pack read in this method sits between an openPack and its closePack, so
                // loadSprite and loadData always read from the most recently opened pack.
                openPack("/7");
                sprites[0] = loadSprite(0, 0);
                closePack();
                splashTime = 0;
                loadStep = 0;
                redrawNeeded = true;
                setSoftKeys(-1, -1);
                setState(3);
                configureDisplay(true, -8, 17);
                // Sets bits 0 and 1 of unlockedFlags and keeps every other bit as it was.
                unlockedFlags = (unlockedFlags |= 1) | 2;
                clearScreen(0);
                // The splash is drawn now as well, so the screen is not blank during the frame
                // before state 3 first runs.
                sprites[0].paintFrame(screenGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
                break;
            case 3:
                // Redraws the splash only when something has requested it. Otherwise the earlier
                // drawing stays on screen.
                if (redrawNeeded) {
                    clearScreen(0);
                    sprites[0].paintFrame(screenGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
                }
                // After three seconds, load texts, fonts and menu graphics
                if ((splashTime += frameTime) >= 3000) {
                    // The splash is released before the texts, font and menu graphics are loaded
                    // in this same frame.
                    releaseSplash();
                    // The language fields start at index -1 with the path "/EN" and loading marked
                    // active. State 4 clears languageLoading on the next frame.
                    languageIndex = -1;
                    languageLoading = true;
                    languagePath = "/EN";
                    characterSet = "UTF-8";
                    loadTexts(languagePath, 0);
                    // Copies text ids 0..17 into commonTexts, so other code can use these strings
                    // directly.
                    for (int k = 0; k < 18; k++) {
                        commonTexts[k] = getText(k + 0);
                    }
                    openPack("/13");
                    hudSprites[18] = loadSprite(8, 0);
                    closePack();
                    openPack("/2");
                    fonts[0] = loadSprite(0, 0);
                    // The font palette comes from table 5 of the same pack. addPaletteVariant(4)
                    // then extends it, which is why later code can select palettes 0, 1 and 2 on
                    // the fonts.
                    short[] palette = (short[]) loadData(5);
                    fonts[0].setPalette(palette);
                    fonts[0].addPaletteVariant(4);
                    fonts[2] = fonts[0];
                    closePack();
                    openPack("/8");
                    menuSprites[0] = loadSprite(0, 0);
                    // Only menuSprites[0] goes through prepareSprite. menuSprites[6], the backdrop
                    // used by the prompt and by later loading screens, is loaded as it is.
                    prepareSprite(menuSprites[0], 0, 0, -1, true);
                    menuSprites[6] = loadSprite(6, 0);
                    closePack();
                    setState(4);
                }
                break;
            case 4:
                // loadingText is taken from group 5 right after that group is loaded and before
                // group 2 is loaded.
                languageLoading = false;
                redrawNeeded = true;
                repaintPending = true;
                setSoftKeys(1, -1);
                loadTexts(languagePath, 5);
                loadingText = getText(0);
                loadTexts(languagePath, 2);
                setState(5);
                break;
            case 5:
                {
                    // After a pause, held keys are dropped and a full repaint is forced, with the
                    // prompt text starting from its hidden phase.
                    if (resumedFromPause) {
                        clearKeys();
                        keyHeld = false;
                        redrawNeeded = true;
                        repaintPending = true;
                        promptBlink = false;
                    }
                    // The backdrop is painted and flushed only on redraw. The prompt is drawn on
                    // top of it every frame.
                    if (redrawNeeded) {
                        menuSprites[6].drawFrame(screenGraphics, 0, screenWidth / 2, screenHeight / 2, 0);
                        flushScreen();
                        redrawNeeded = false;
                        repaintPending = true;
                    }
                    String title = getText(0);
                    String firstLine = getText(232);
                    String secondLine = getText(233);
                    drawPrompt(title, firstLine, secondLine, promptBlink);
                    // The exit keys are 18, 5 and 11; a negative entry for any of them leaves for
                    // the menu load. A negative entry for 1, 8, 2 or 14 only toggles promptBlink.
                    // With no negative entry at all, the frame ends and the blink state stays as
                    // it is.
                    if (keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0 && keyStates[14] >= 0) {
                        if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                            break;
                        }
                        redrawNeeded = true;
                        // The intro and splash are released, and loadStep is zeroed so the load in
                        // state 8 starts from step 0.
                        releaseIntro();
                        sprites[0] = null;
                        setState(6);
                        loadStep = 0;
                        break;
                    }
                    promptBlink = !promptBlink;
                    repaintPending = true;
                    break;
                }
            case 6:
                // Loads the menu, forces a redraw for state 8's loading background and sets the
                // soft keys.
                loadMenu();
                redrawNeeded = true;
                setSoftKeys(1, -1);
                setState(8);
                break;
            case 7:
                if (redrawNeeded) {
                    // The buffer is also copied every frame, which erases the text drawn last
                    // frame; this is how the prompt blinks.
                    screenGraphics.drawImage(backBuffer, 0, 0, 0);
                    redrawNeeded = false;
                }
                screenGraphics.drawImage(backBuffer, 0, 0, 0);
                refreshArea(0, 0, screenWidth, screenHeight);
                // Text 346 is drawn only while blink(500) returns true. On other frames the fresh
                // buffer copy leaves it hidden.
                if (blink(500)) {
                    fonts[2].selectPalette(0);
                    fonts[2].drawString(screenGraphics, getText(346), screenWidth >> 1, 194, 33);
                }
                // A negative entry for key 5 or 11 clears the keys and enters state 9 with
                // nextScreen 0.
                if (keyStates[5] >= 0 && keyStates[11] >= 0) {
                    break;
                }
                clearKeys();
                nextScreen = 0;
                redrawNeeded = true;
                setState(9);
                break;
            case 8:
                // Loading sequence, one step per frame
                pendingAction = -1;
                // The first load runs ten setup steps, 0..9, before the shared resource steps. The
                // switch sees the value from before the increment, so steps 0, 6, 7 and 8 do
                // nothing.
                if (loadStep < 10 && firstLoad) {
                    switch (loadStep++) {
                        case 1:
                            loadStage(0);
                            break;
                        case 2:
                            {
                                if (backBuffer == null) {
                                    // The buffer and its Graphics are made only once. Every later
                                    // load and screen reuses them.
                                    backBuffer = Image.createImage(176, 208);
                                }
                                if (backGraphics == null) {
                                    backGraphics = backBuffer.getGraphics();
                                }
                                // Frames 0, 2 and 1 are layered in that order, then text 453 is
                                // placed at the bottom. This image is the loading background for
                                // the rest of the sequence.
                                menuSprites[0].drawFrame(backGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                                menuSprites[0].drawFrame(backGraphics, 2, screenWidth >> 1, screenHeight >> 1, 0);
                                menuSprites[0].drawFrame(backGraphics, 1, screenWidth >> 1, screenHeight >> 1, 0);
                                fonts[0].drawString(backGraphics, getText(453), screenWidth >> 1, screenHeight - 2, 33);
                                break;
                            }
                        case 3:
                            {
                                openPack("/15");
                                // Tables 0..9 of pack /15 are read in index order, because each
                                // loadData call takes an index into the open pack.
                                TableData.rows = (int[][]) loadData(0);
                                GameSession.tableRows = (byte[][]) loadData(1);
                                loadData(2);
                                GameSession.tableOffsets = (int[]) loadData(3);
                                GameSession.tableTypes = (byte[]) loadData(4);
                                GameSession.tableWidths = (byte[]) loadData(5);
                                GameSession.tableHeights = (byte[]) loadData(6);
                                GameSession.tableFlags = (byte[]) loadData(7);
                                GameSession.tableParams = (byte[]) loadData(8);
                                GameSession.tableExtras = (byte[]) loadData(9);
                                closePack();
                                // Creates three profiles, each with an empty name and 28 zeroed
                                // ints, and selects profile 0.
                                profileNames = new String[3];
                                for (int k = 0; k < 3; k++) {
                                    profileNames[k] = "";
                                }
                                profiles = new int[3][];
                                for (int k = 0; k < 3; k++) {
                                    profiles[k] = new int[28];
                                }
                                currentProfile = 0;
                                break;
                            }
                        case 4:
                            // ExternalMenu is initialised with the MIDlet, the application
                            // instance and the screen size. State 21 later paints it and feeds it
                            // key codes.
                            ExternalMenu.init(midlet, GloftTHM2.instance, screenWidth, screenHeight);
                            break;
                        case 5:
                            sprites[2] = new Sprite();
                            openPack("/8");
                            menuSprites[5] = loadSprite(5, 0);
                            closePack();
                            break;
                        case 9:
                            // Step 9 is the last setup step. After it, loadStep becomes 10 and the
                            // keyMap check below runs.
                            loadSounds(18);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Example: on the first load, loadStep 12 runs loadResourceStep(2); on a later
                    // load, loadStep 12 runs loadResourceStep(12). Either way resource steps 0..19
                    // each run once.
                    loadResourceStep(firstLoad ? loadStep - 10 : loadStep);
                    loadStep++;
                }
                // True only in the frame where setup step 9 has just run. nextScreen is reset to 0
                // here, so the first load ends on the press-key screen unless a resource step
                // changes it.
                if (loadStep == 10 && firstLoad) {
                    nextScreen = 0;
                    if (ExternalMenu.getStatus() != -1) {
                        // Key index to menu key code mapping
                        keyMap = new int[24];
                        // Index 18 maps to 25 and index 19 to 26, the same codes state 21 forces
                        // for those keys. Indices 20..23 keep their default of 0.
                        keyMap[0] = 0;
                        keyMap[1] = 21;
                        keyMap[2] = 32;
                        keyMap[3] = 23;
                        keyMap[4] = 24;
                        keyMap[5] = 25;
                        keyMap[6] = 0;
                        keyMap[7] = 0;
                        keyMap[8] = 21;
                        keyMap[9] = 0;
                        keyMap[10] = 23;
                        keyMap[11] = 25;
                        keyMap[12] = 24;
                        keyMap[13] = 0;
                        keyMap[14] = 32;
                        keyMap[15] = 0;
                        keyMap[16] = 0;
                        keyMap[17] = 0;
                        keyMap[18] = 25;
                        keyMap[19] = 26;
                    }
                }
                // Each frame the clip is reset to the full 176x208 screen, so drawing done by
                // other states cannot shrink it.
                screenGraphics.setClip(0, 0, 176, 208);
                if (redrawNeeded) {
                    if (backBuffer != null) {
                        // On later loads, the menuSprites[6] backdrop is repainted into the buffer
                        // before it is shown. On the first load the buffer already holds the
                        // picture from step 2.
                        if (!firstLoad && menuSprites[6] != null) {
                            menuSprites[6].drawFrame(backGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                        }
                        screenGraphics.drawImage(backBuffer, 0, 0, 0);
                    } else {
                        // Until step 2 creates the buffer, the same three frames and text are
                        // painted straight to the screen.
                        menuSprites[0].drawFrame(screenGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                        menuSprites[0].drawFrame(screenGraphics, 2, screenWidth >> 1, screenHeight >> 1, 0);
                        menuSprites[0].drawFrame(screenGraphics, 1, screenWidth >> 1, screenHeight >> 1, 0);
                        fonts[0].drawString(screenGraphics, getText(453), screenWidth >> 1, screenHeight - 2, 33);
                    }
                    redrawNeeded = false;
                }
                if (firstLoad) {
                    // The progress total is 30 on the first load and 20 on later ones, matching
                    // the number of steps each path runs.
                    drawProgress(loadStep, 30);
                } else {
                    drawProgress(loadStep, 20);
                    // The loading text with "..." appended shows only on later loads, and only
                    // until the last step.
                    if (loadingText != null && loadStep < 20) {
                        fonts[0].drawString(screenGraphics, new StringBuffer().append(loadingText).append("...").toString(), screenWidth >> 1, 182, 3);
                    }
                }
                // The load ends at step 30 on the first load and at step 20 on later ones. Both
                // counts include the step just run.
                if (loadStep == 20 && !firstLoad || loadStep == 30 && firstLoad) {
                    if (firstLoad) {
                        // Palette 1 is selected on hudSprites[18], and firstLoad is cleared so
                        // every later load takes the 20-step path.
                        hudSprites[18].selectPalette(1);
                        firstLoad = false;
                    }
                    // nextScreen picks where the load ends. 2 goes to name entry (state 22, step
                    // 0). 5 restores progress and starts a level. Any other positive value enters
                    // state 9 directly, and 0 goes to the press-key screen (state 7).
                    if (nextScreen > 0) {
                        if (nextScreen == 2) {
                            entryStep = 0;
                            setSoftKeys(3, -1);
                            setState(22);
                        } else {
                            if (nextScreen == 5) {
                                restoreProgress();
                                if (continueGame) {
                                    // A continued game whose savedLevel is 28 starts level 0 with
                                    // levelIndex 0. Otherwise play starts at levelOrder[1]. A new
                                    // game also sets countdown to 50.
                                    if (savedLevel == 28) {
                                        levelIndex = 0;
                                        startLevel(0);
                                    } else {
                                        levelIndex = 1;
                                        startLevel(levelOrder[levelIndex]);
                                    }
                                } else {
                                    countdown = 50;
                                    levelIndex = 1;
                                    startLevel(levelOrder[levelIndex]);
                                }
                            }
                            setState(9);
                            warped = false;
                        }
                    } else {
                        setState(7);
                    }
                    // The splash slot is cleared and the timers reset whichever screen comes next.
                    sprites[0] = null;
                    redrawNeeded = true;
                    resetTimers();
                }
                break;
            case 9:
                updateGame();
                break;
            case 12:
                // When neither results nor scores are pending, a loading tip is picked. A return
                // from the game restores saved progress instead.
                if (!resultsMode && !scoresMode) {
                    if (!fromGame) {
                        prepareTips();
                        // Even tipToggle picks body text 158 plus randomInt(0, 10); odd tipToggle
                        // picks 119 plus randomInt(0, 35). Both use text 118 as the title.
                        if ((tipToggle & 1) == 0) {
                            tipBody = getText(randomInt(0, 10) + 158);
                            tipTitle = getText(118);
                        } else {
                            tipBody = getText(randomInt(0, 35) + 119);
                            tipTitle = getText(118);
                        }
                    } else {
                        restoreProgress();
                    }
                    loadStep = 0;
                } else {
                    loadStep = 0;
                }
                // Text group 5 is reloaded so that loadingText and pressKeyText come from it.
                loadTexts(languagePath, 5);
                loadingText = getText(0);
                pressKeyText = getText(4);
                redrawNeeded = true;
                if (menuSprites[6] != null) {
                    menuSprites[6].drawFrame(backGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                }
                // Sets bit 0 of dirtyFlags and keeps the other bits.
                dirtyFlags |= 1;
                setSoftKeys(-1, -1);
                setState(13);
                break;
            case 13:
                // Level steps 0..23 each run through loadLevelStep. While loadPaused is true,
                // loadStep does not advance, so the same step runs again on the next frame.
                if (loadStep < 24) {
                    loadLevelStep(loadStep);
                }
                if (!loadPaused) {
                    loadStep++;
                }
                if (redrawNeeded) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    redrawNeeded = false;
                }
                if (!resultsMode && !scoresMode) {
                    // The tip is drawn into the buffer only while loadStep is 0 or 1. Pointing
                    // screenGraphics at backGraphics sends the tip text into the buffer, and the
                    // previous Graphics is restored so later drawing reaches the screen.
                    if (loadStep <= 1) {
                        // Draw the tip into the back buffer once
                        Graphics previous = screenGraphics;
                        screenGraphics = backGraphics;
                        menuSprites[6].drawFrame(backGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                        if (tipBody != null) {
                            fonts[3].selectPalette(2);
                            if (tipTitle != null) {
                                fonts[3].drawString(screenGraphics, tipTitle, 88, 12, 17);
                            }
                            drawTextBlock(fonts[0], 0, tipBody, screenWidth >> 1, (screenHeight >> 1) + (screenHeight >> 4) - 18, screenWidth, screenHeight, 0, 3);
                        }
                        screenGraphics = previous;
                        previous.drawImage(backBuffer, 0, 0, 0);
                    }
                    screenGraphics.drawImage(backBuffer, 0, 0, 0);
                } else {
                    // Score list of the ranked players
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 176, 208);
                    // The row position moves down before each name is drawn, so the first row sits
                    // at 52 + 2 × lineHeight + lineSpacing. Only active, ranked players are
                    // listed, with the name at x 20 and the score at x 108.
                    int rowY = 52 + fonts[2].getLineHeight();
                    fonts[0].selectPalette(0);
                    for (int k = 0; k < session.getPlayerCount(); k++) {
                        if (session.isPlayerActive(k) && session.getPlayer(k).isRanked()) {
                            rowY += fonts[2].getLineHeight() + fonts[2].getLineSpacing();
                            fonts[0].selectPalette(0);
                            fonts[0].drawString(screenGraphics, session.getPlayer(k).getName(), 20, rowY, 20);
                            fonts[0].drawString(screenGraphics, String.valueOf(session.getPlayer(k).getScore()), 108, rowY, 20);
                        }
                    }
                }
                if (loadStep < 24) {
                    // The bar is drawn at loadStep + 2 out of 24, so it starts two steps in.
                    drawProgress(loadStep + 2, 24);
                    fonts[0].drawString(screenGraphics, new StringBuffer().append(loadingText).append("...").toString(), screenWidth >> 1, 182, 3);
                }
                if (loadStep < 24) {
                    // In results mode, fonts[0] switches between palettes 0 and 2 on the blink
                    // timer while the level loads.
                    if (resultsMode) {
                        if (blink(500)) {
                            fonts[0].selectPalette(0);
                        } else {
                            fonts[0].selectPalette(2);
                        }
                    }
                } else {
                    // Once all 24 steps have run, the press-key prompt blinks. pollKey results of
                    // -1 and 0 are ignored, so only a real key continues.
                    if (blink(500)) {
                        drawTextBox(fonts[0], 0, pressKeyText, screenWidth >> 1, 182, screenWidth, 20, 0, 2, 3);
                    }
                    int key = pollKey();
                    if (key != -1 && key != 0) {
                        clearKeys();
                        // A match that is not resumed and whose session mode is 1 starts through
                        // beginMatch before play begins.
                        if (!resumed && session.mode == 1) {
                            beginMatch(true);
                        }
                        pressKeyText = null;
                        selectedItem = -1;
                        tipText = null;
                        tipVisible = false;
                        tipTimer = 0;
                        // There are three exits. A fresh load goes straight to play (state 16,
                        // after enterGame) when the session result is 1, and otherwise to match
                        // setup (state 15). A return from the game steps levelIndex back, resumes
                        // that level and freezes the world. A reload only clears its flag.
                        if (!fromGame && !reloadPending) {
                            if (session.getResult() == 1) {
                                enterGame(true, true);
                                setState(16);
                                resumed = false;
                                continued = false;
                            } else {
                                setState(15);
                            }
                        } else {
                            if (fromGame) {
                                levelIndex--;
                                resumeLevel(levelOrder[levelIndex]);
                                loadTexts(languagePath, 2);
                                worldFrozen = true;
                            }
                            if (reloadPending) {
                                reloadPending = false;
                            }
                            // fromGame is tested here while it is still set, so the world stays
                            // frozen for in-game returns. The flag itself is cleared only at this
                            // point.
                            if (!fromGame) {
                                worldFrozen = false;
                            } else {
                                fromGame = false;
                            }
                            redrawNeeded = true;
                            setStage(resumeStage);
                            setState(16);
                            resumed = false;
                            continued = false;
                        }
                    }
                }
                screenGraphics.setClip(0, 0, 176, 208);
                // Every level-loading frame ends with a gc and a 20 ms sleep.
                System.gc();
                Thread.sleep(20L);
                break;
            case 15:
                // Sets bits 3 and 0 of dirtyFlags and keeps the rest.
                dirtyFlags = (dirtyFlags |= 8) | 1;
                if (!resultsMode && !scoresMode) {
                    // Only a match that is neither resumed nor continued is reset, marked as new
                    // and announced with text 7.
                    if (!resumed && !continued) {
                        resetMatch();
                        newMatch = true;
                        showMessage((byte) 0, getText(7));
                    } else {
                        newMatch = false;
                    }
                } else if (resultsMode) {
                    resultsMode = false;
                } else if (scoresMode) {
                    scoresMode = false;
                }
                worldFrozen = false;
                redrawNeeded = true;
                setSoftKeys(4, -1);
                setStage((byte) 1);
                setState(16);
                returnState = -1;
                resumed = false;
                // Music starts after the stage is set. resumed and continued are cleared, so the
                // next setup counts as a fresh match.
                playTrack(0, 4, 1);
                continued = false;
                break;
            case 16:
                // A frozen world is still drawn each frame but gets no update.
                if (!worldFrozen) {
                    updateWorld();
                }
                drawWorld();
                break;
            case 19:
                // Returns to the title and re-enters state 4, which reloads the text groups.
                returnToTitle();
                setState(4);
                break;
            case 20:
                {
                    // Save all three profiles and quit
                    Game2 self = this;
                    // saveProfile is called once per profile, with currentProfile set to that
                    // profile's index before each call. After the quit, gameState is -1, so no
                    // case runs again.
                    currentProfile = 0;
                    saveProfile(true);
                    currentProfile = 1;
                    saveProfile(true);
                    currentProfile = 2;
                    saveProfile(true);
                    releaseResources();
                    self.quitApp();
                    gameState = -1;
                    break;
                }
            case 21:
                {
                    int code = 0;
                    // Every key index is scanned. When several keys are pressed, the highest index
                    // decides the code, and each pressed key is cleared.
                    for (int k = 0; k != keyMap.length; k++) {
                        if (isKeyPressed(k)) {
                            code = keyMap[k];
                            clearKey(k);
                        }
                    }
                    // Keys 18 and 19 override the scanned code with 25 and 26. Key 5 is cleared
                    // along with 18 because keyMap also maps 5 to 25.
                    if (isKeyPressed(18)) {
                        code = 25;
                        clearKey(5);
                        clearKey(18);
                    } else if (isKeyPressed(19)) {
                        code = 26;
                        clearKey(19);
                    }
                    ExternalMenu.paint(screenGraphics);
                    // While the menu's load state is 0, text 0 is drawn just above the screen
                    // centre, over the menu.
                    if (ExternalMenu.getLoadState() == 0) {
                        fonts[0].drawString(screenGraphics, getText(0), screenWidth / 2, screenHeight / 2 - fonts[0].getFontHeight() - 2, 33);
                    }
                    // When handleKey returns true, the 20-step load starts with nextScreen 1, so
                    // it ends in state 9.
                    if (ExternalMenu.handleKey(code)) {
                        loadStep = 0;
                        nextScreen = 1;
                        setState(8);
                        redrawNeeded = true;
                        frameCounter = 0;
                        idleFrames = 0;
                    }
                    break;
                }
            case 22:
                // Key codes 5, 11 and 18 confirm the current entry step.
                menuKey = readMenuKey();
                if (entryStep == 0) {
                    updateNameEntry(false);
                } else if (entryStep == 1) {
                    updateNameEntry(true);
                } else if (entryStep == 2) {
                    updateScoreTable();
                } else {
                    // Step 3 has no screen of its own. Forcing code 18 makes it advance at once.
                    menuKey = 18;
                }
                if (menuKey != 5 && menuKey != 11 && menuKey != 18) {
                    break;
                }
                menuKey = -1;
                redrawNeeded = true;
                // When the step count reaches 2 and settings[4] is 1, the round result is stored
                // before the score table is shown.
                if (++entryStep == 2) {
                    if (settings[4] == 1) {
                        // Store score and time packed into one entry of the last five results
                        int score = roundScore;
                        int time = roundTime;
                        int count;
                        // With fewer than five results stored, the new one goes into slot 23 +
                        // count. Otherwise the loop puts it into slot 27, moves each older entry
                        // down one slot, and drops the value that was in slot 23.
                        if ((count = profiles[currentProfile][2]) < 5) {
                            profiles[currentProfile][count + 23] = score & 0xffff | (time & 0xffff) << 16;
                        } else {
                            int entry = score & 0xffff | (time & 0xffff) << 16;
                            for (int k = 4; k >= 0; k--) {
                                int older = profiles[currentProfile][k + 23];
                                profiles[currentProfile][k + 23] = entry;
                                entry = older;
                            }
                        }
                        // The count keeps growing past 5 and so tracks the total number of
                        // results. When it becomes 1, an extra increment skips the score table at
                        // step 2.
                        profiles[currentProfile][2]++;
                        if (profiles[currentProfile][2] <= 1) {
                            entryStep++;
                        }
                    } else {
                        // Without result storing, the score table at step 2 is always skipped.
                        entryStep++;
                    }
                }
                // When result storing is on, play starts in state 9. The bonus level 70 is used
                // when settings[0] is at least 7, settings[5] is 0 and bonusAvailable is set;
                // otherwise play starts at levelOrder[levelIndex]. The profile is then saved.
                if (entryStep > 3) {
                    repaintPending = false;
                    if (settings[4] == 1) {
                        setState(9);
                        if (settings[0] >= 7 && settings[5] == 0 && bonusAvailable) {
                            levelIndex = 0;
                            resumeLevel(70);
                        } else {
                            warped = false;
                            startLevel(levelOrder[levelIndex]);
                        }
                        saveProfile(true);
                        break;
                    }
                    // Without result storing, play resumes level 1 with levelIndex 1, and
                    // levelOrder[0] is set to 0.
                    setState(9);
                    warped = false;
                    levelIndex = 1;
                    resumeLevel(1);
                    levelOrder[0] = 0;
                }
                break;
            case 25:
                {
                    resetTimers();
                    setSoftKeys(-1, -1);
                    // Only transition type 1 sets a length, 32. Other types keep whatever
                    // transitionLength was set before.
                    int transition = pendingTransition;
                    transitionDone = false;
                    transitionActive = true;
                    transitionStep = 0;
                    transitionType = transition;
                    switch (transition) {
                        case 1:
                            transitionLength = 32;
                            break;
                        default:
                            break;
                    }
                    // Both the in and out phases are enabled, and the first transition frame is
                    // drawn in this same call.
                    transitionIn = true;
                    transitionOut = true;
                    setState(26);
                    drawTransition();
                    break;
                }
            case 26:
                updateTransition();
                // nextState is read here, so it must be set before state 25 is entered.
                if (transitionActive && transitionDone) {
                    transitionActive = false;
                    setState(nextState);
                }
                drawTransition();
                break;
            case 27:
                {
                    openScreen(130);
                    redrawNeeded = true;
                    releaseResources();
                    setState(28);
                    // 0xffffffff | 4 evaluates to -1, so every bit of frameFlags is set.
                    frameFlags = 0xffffffff | 4;
                    break;
                }
            case 28:
                // Errors from updateGame are printed and swallowed, so the flush below still runs.
                try {
                    updateGame();
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Error : ").append(e.getMessage()).toString());
                }
                try {
                    flushScreen();
                    break;
                } catch (Exception e) {
                    break;
                }
            case 34:
                {
                    // Help pages
                    drawHelp();
                    // Key 18, or returning from a pause, leaves the help through state 27 with
                    // returnState set to 34.
                    int key = readMenuKey();
                    setSoftKeys(4, -1);
                    if (key != 18 && !resumedFromPause) {
                        // Keys 12 or 4 move to the next help page, and 5 or 11 confirm. Keys 8 or
                        // 1 go to the previous sub-page, and 14 or 2 go to the next sub-page up to
                        // pageCount - 1.
                        if (key != 12 && key != 4 && key != 5 && key != 11) {
                            if (key != 8 && key != 1) {
                                if (key != 14 && key != 2 || pageIndex >= pageCount - 1) {
                                    break;
                                }
                                pageIndex++;
                                redrawNeeded = true;
                                break;
                            }
                            if (pageIndex > 0) {
                                pageIndex--;
                                redrawNeeded = true;
                            }
                            break;
                        }
                        if (key != 5 && key != 11) {
                            // The help page number cannot pass the last page. The page is
                            // reloaded, retitled and laid out again even when the limit held it
                            // back.
                            if (++helpPage >= helpPages.length) {
                                helpPage--;
                            } else {
                                redrawNeeded = true;
                            }
                            loadHelpPage(helpPage);
                            helpTitle = getHelpTitle(helpPage);
                            layoutHelp();
                            break;
                        }
                        // Confirming works only on the last help page. helpStep 0 moves to 1 if
                        // helpVariant is 0 and to 2 otherwise, and helpStep 1 moves to 3. Any
                        // other step starts the load of a new game with nextScreen 5.
                        if (helpPage == helpPages.length - 1) {
                            if (helpStep == 0) {
                                if (helpVariant == 0) {
                                    helpStep = 1;
                                } else {
                                    helpStep = 2;
                                }
                                advanceHelp();
                                break;
                            }
                            if (helpStep == 1) {
                                helpStep = 3;
                                advanceHelp();
                                break;
                            }
                            returnState = -1;
                            continueGame = false;
                            loadedGame = false;
                            nextScreen = 5;
                            redrawNeeded = true;
                            setState(8);
                        }
                        break;
                    }
                    returnState = 34;
                    setState(27);
                    frameFlags = 0xffffffff | 4;
                    break;
                }
            case 42:
                // The text viewer opens at page 1 of 55, drawn over the backdrop that is painted
                // into the buffer here.
                pageIndex = 1;
                pageCount = 55;
                if (menuSprites[6] != null) {
                    menuSprites[6].drawFrame(backGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                }
                setSoftKeys(-1, 5);
                setState(44);
                break;
            case 44:
                {
                    // Paged text viewer, wraps around at both ends
                    int key;
                    // Example: with pageCount 55, moving forward from page 55 goes to page 1, and
                    // moving back from page 1 goes to page 55.
                    if ((key = readMenuKey()) == 4 || key == 12) {
                        if (pageIndex < pageCount) {
                            pageIndex++;
                        } else if (pageIndex == pageCount) {
                            pageIndex = 1;
                        }
                    }
                    if (key == 3 || key == 10) {
                        if (pageIndex > 1) {
                            pageIndex--;
                        } else if (pageIndex == 1) {
                            pageIndex = pageCount;
                        }
                    }
                    // Key 19 leaves the viewer, back into the game if it came from there and
                    // otherwise to returnState. Returning to state 8 also marks a continued game
                    // with nextScreen 5, and bit 3 of dirtyFlags is set in either case.
                    if (key == 19) {
                        if (fromGame) {
                            returnToGame();
                        } else {
                            if (returnState == 8) {
                                nextScreen = 5;
                                continueGame = true;
                            }
                            setState(returnState);
                        }
                        dirtyFlags |= 8;
                    }
                    screenGraphics.drawImage(backBuffer, 0, 0, 0);
                    try {
                        drawTitle(getText(45));
                    } catch (Exception e) {}
                    fonts[3].selectPalette(0);
                    // Each page uses two consecutive texts: page p has title 371 + 2p and body 372
                    // + 2p. Page 1 uses 373 and 374, and page 55 uses 481 and 482.
                    fonts[3].drawString(screenGraphics, getText(372 + ((pageIndex << 1) - 1)), 88, 52, 33);
                    // The body is wrapped to width 158 and drawn centred on x 88. Arrows at x 58
                    // and 118 flank the page counter below it.
                    wrappedText = fonts[0].wrapText(getText(372 + (pageIndex << 1)), 158);
                    fonts[0].prepareText(wrappedText);
                    fonts[0].selectPalette(0);
                    fonts[0].drawString(screenGraphics, wrappedText, 88, 114, 3);
                    drawArrow(0, 58, 198, 7, 16777215);
                    fonts[0].drawString(screenGraphics,
                            new StringBuffer().append("").append(pageIndex).append("/").append(pageCount).append("").toString(),
                            88, 201, 3);
                    drawArrow(1, 118, 198, 7, 16777215);
                    try {
                        flushScreen();
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
            default:
                break;
        }
        // Bit 0 of frameFlags is cleared after every state handler, whichever state ran.
        frameFlags &= ~1;
        // Cheat codes are typed on the number keys and confirmed with key 16
        if (cheatInput != 0 && keyStates != null) {
            // Each digit has its own key index. Digits 2, 4, 6 and 8 also accept a second index
            // (1, 3, 4 and 2), so either key adds the same digit.
            if (isKeyTyped(6)) {
                addCheatDigit(0);
            }
            if (isKeyTyped(7)) {
                addCheatDigit(1);
            }
            if (isKeyTyped(8) || isKeyTyped(1)) {
                addCheatDigit(2);
            }
            if (isKeyTyped(9)) {
                addCheatDigit(3);
            }
            if (isKeyTyped(10) || isKeyTyped(3)) {
                addCheatDigit(4);
            }
            if (isKeyTyped(11)) {
                addCheatDigit(5);
            }
            if (isKeyTyped(12) || isKeyTyped(4)) {
                addCheatDigit(6);
            }
            if (isKeyTyped(13)) {
                addCheatDigit(7);
            }
            if (isKeyTyped(14) || isKeyTyped(2)) {
                addCheatDigit(8);
            }
            if (isKeyTyped(15)) {
                addCheatDigit(9);
            }
            // Key 16 acts on the collected code. A value that is not listed below is simply
            // discarded.
            if (isKeyTyped(16)) {
                switch (cheatCode) {
                    case 12341:
                        // Sets every bit of unlockedFlags, sets the low 24 bits of entry 0 in all
                        // three profiles, and sets entry 1 to 10000000.
                        unlockedFlags = -1;
                        for (int k = 0; k < 3; k++) {
                            profiles[k][0] |= 0xffffff;
                            profiles[k][1] = 10000000;
                        }
                        break;
                    case 13137:
                        classicMode = false;
                        turboMode = true;
                        break;
                    case 13339:
                        // If the warp to level 70 throws, the error is printed and warped stays
                        // unchanged.
                        try {
                            warpToLevel(70);
                            redrawNeeded = true;
                            warped = true;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    case 14321:
                        classicMode = true;
                        turboMode = false;
                        break;
                    case 19731:
                        cheatActive = true;
                        break;
                    case 35719:
                        {
                            // Each matching entry of this code flips allIn.
                            allIn = !allIn;
                            new StringBuffer().append("CHEAT :: ALL_IN: ").append(allIn);
                            break;
                        }
                    case 71398:
                        // Sets quickStart, then enters the game directly. Any exception from
                        // enterGame is ignored.
                        quickStart = true;
                        try {
                            enterGame(true, true);
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    default:
                        break;
                }
                // The code is reset after every confirm, so the next code starts from zero.
                cheatCode = 0;
            }
        }
        // A gc runs at the end of every frame, after the state handler and the cheat check.
        System.gc();
    }
}
