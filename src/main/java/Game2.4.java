/*
 * A full-screen MIDP Canvas game screen that keeps nearly all of its state in static fields shared
 * by every method. The constructor binds the MIDlet and Display and fills two key tables, and
 * initTables allocates the sprite, font, label and stat arrays. Resuming is split into two calls:
 * updateMusic records the playing track and sets debugFlag, and the next onFrame resynchronises
 * the clocks, repaints and replays that track. Board audio goes through audioPlayer, advanced by
 * updateBoard against trackTimer, while showChoiceDialog and fillTriangle draw straight onto
 * screenGraphics.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class Game2
        extends Canvas
        implements Runnable {
    private static int frameCounter;
    public static boolean paused;
    public static boolean dirty2;
    private static int cursorX;
    private static int cursorY;
    private static int centerKey;
    private static int[][] tileMap;
    private static GloftTHM2 backgroundImage;
    static Sprite[] sprites;
    static Sprite[] sprites2;
    private static Sprite[] bigSprites;
    private static Sprite[] hudSprites;
    static Sprite[] fonts;
    static Sprite[] backSprites;
    static Sprite[] cachedIcons;
    static Sprite[] bannerPanels;
    static String[] labels;
    public static boolean musicOn;
    private static boolean aiEnabled;
    public static byte difficulty2;
    private static int[] handValues;
    public static int[] playerStats;
    public static int[] bonusPoints;
    public static int activeSeat;
    private static int level;
    private static int menuState;
    private static int menuHint;
    private static byte gameMode;
    private static int animTick3;
    public static Session session;
    private static int timer;
    private static Team allyTeam;
    public static boolean redrawNeeded;
    /**
     * Gates showChoiceDialog so the panel is drawn once per request; initTables sets it, and
     * onFrame sets it again unless menuState is 4, 35, 36 or 42.
     */
    private static boolean confirmPending2;
    private static int phase;
    private static boolean flagE;
    private static boolean gameOver;
    private static int[] angleTable;
    private static Sprite activeFont;
    private static TrackPlayer audioPlayer;
    /**
     * Milliseconds accumulated by updateBoard toward the next audioPlayer.advance step; openMenu
     * and openOptionsMenu zero it.
     */
    private static int trackTimer;
    private static int[] attackCosts;
    private static int[] baseStatB;
    private static int[] bestKeysB;
    private static int[] bestValuesB;
    private static int[] bestKeysC;
    private static int[] bestValuesC;
    public static int[] actionCooldowns;
    private static Game2 instance;
    private static boolean flagM;
    private static boolean flagN;
    private static int animTick;
    private static int itemCount;
    private static int animTick2;
    private static int holdTicks;
    static int dirtyFlags;
    private static int actionCode;
    private static boolean stageActive;
    private static int[] animFrames;
    /**
     * Allocated with 400 entries in initTables, but showChoiceDialog replaces it with the array
     * returned by wrapText and reads element 0 as the number of wrapped lines.
     */
    private static short[] glyphWidths;
    private static int blinkTimer2;
    private static Sprite[] buttonSprites;
    public static int difficulty4;
    private static Player musicPlayer;
    public static int currentTrack;
    /**
     * Track to replay on the next onFrame, or -1 for none; updateMusic sets it and onFrame always
     * either plays it or clears it.
     */
    private static int pendingTrack;
    private static int pendingLoop;
    public static Graphics screenGraphics;
    /**
     * Set by updateMusic and consumed by onFrame, which runs its resume block only while this is
     * true.
     */
    static boolean debugFlag;
    private static int currentKey;
    private static long frameStart;
    private static boolean justResumed;
    private static int screenWidth;
    private static int screenHeight;
    private static Display display;
    private static boolean skipRepaint;
    private static MIDlet midlet2;
    private long frameTime;
    private static long lastTime;
    static Game2 current;
    /**
     * hashA receives sixteen key-to-code entries in the constructor, and hashB maps 1 to 5 onto
     * themselves.
     */
    private static Hashtable hashA;
    private static Hashtable hashB;
    private int tickCount;

    /**
     * Runs only while confirmPending2 is true and clears it afterwards. Panel height is the
     * wrapped line count plus four spare rows for the two options; with 3 lines, advance 10 and
     * gap 2 that gives (3+4)*12 = 84, and on a 320-pixel screen the top is (320-84)>>1 = 118.
     */
    private static void showChoiceDialog(String message, String yesLabel, String noLabel, boolean flag) {
        String text = message + "\n ";
        if (confirmPending2) {
            Sprite font = fonts[2];
            Sprite iconSheet = buttonSprites[18];
            int lineAdvance = font.getFontHeight();
            int lineGap = font.getLineSpacing();
            int panelHeight = ((glyphWidths = font.wrapText(text, screenWidth - 16, screenHeight))[0] + 4) * (lineAdvance + lineGap);
            // Subtraction binds tighter than the shift, so this centres the panel vertically.
            int panelTop = screenHeight - panelHeight >> 1;
            setClipRect(0, panelTop, screenWidth, panelHeight);
            screenGraphics.setColor(0x120531);
            screenGraphics.fillRect(0, panelTop, screenWidth, panelHeight);
            iconSheet.setPalette(1);
            // Frames 6 and 7 are centred horizontally at the panel's top edge and one pixel above
            // its bottom edge.
            iconSheet.paintFrame(screenGraphics, 6, screenWidth >> 1, panelTop + 88 - 88, 1);
            iconSheet.paintFrame(screenGraphics, 7, screenWidth >> 1, panelTop + panelHeight + 54 - 55, 1);
            int textY = panelTop + (lineAdvance + lineGap >> 1);
            // The first option sits below all wrapped lines plus two gaps and two pixels; with the
            // numbers above, textY = 124, the first option is at 166 and the second at 166+10+4 =
            // 180.
            int yesY = textY + ((lineAdvance + lineGap) * glyphWidths[0] + (lineGap << 1) + 2);
            // flag picks which option gets the cursor, drawn 7 pixels above that option's
            // baseline.
            if (flag) {
                font.setText(yesLabel);
                drawCursorAt(yesY - 7);
            } else {
                font.setText(noLabel);
                drawCursorAt(yesY + (lineAdvance + (lineGap << 1)) - 7);
            } 
            drawLabelAligned(fonts[2], 0, text, screenWidth >> 1, textY, screenWidth - 16, (lineAdvance + lineGap) * 3, 0, 17);
            font.setPalette(0);
            font.drawString(screenGraphics, yesLabel, screenWidth >> 1, yesY, 17);
            font.setPalette(0);
            font.drawString(screenGraphics, noLabel, screenWidth >> 1, yesY + (lineAdvance + (lineGap << 1)), 17);
            confirmPending2 = false;
            // Restores the full-screen clip so later drawing is not confined to the panel.
            setClipRect(0, 0, screenWidth, screenHeight);
            font.setPalette(0);
        } 
    }

    /**
     * Builds the triangle from parallel strokes whose length changes by 2 per step, so a size of 5
     * gives strokes of 1, 3 and 5 pixels. Sizes below 1 draw nothing. An unknown kind sets the
     * colour but draws nothing.
     */
    private static void fillTriangle(int kind, int x, int y, int size, int color) {
        if (size < 1)
            return;
        screenGraphics.setColor(color);
        switch (kind) {
            // Vertical strokes grow while moving right and up one pixel, so the apex is on the
            // left.
            case 0:
                for (int step = 1, half = y + (size >> 1); step <= size; ) {
                    drawLineOnScreen(x, half, x, half + step);
                    step += 2;
                    half--;
                    x++;
                }
                break;
            // Vertical strokes shrink while moving right and down one pixel, so the apex is on the
            // right.
            case 1:
                for (int step = size; step > 0; ) {
                    drawLineOnScreen(x, y, x, y + step);
                    step -= 2;
                    y++;
                    x++;
                }
                break;
            // Horizontal strokes grow while moving down, so the apex is on top.
            case 2:
                for (int step = 1, half = x + (size >> 1); step <= size; ) {
                    drawLineOnScreen(half, y, half + step, y);
                    step += 2;
                    half--;
                    y++;
                }
                break;
            // Horizontal strokes shrink while moving down, so the apex is at the bottom.
            case 3:
                for (int step = size; step > 0; ) {
                    drawLineOnScreen(x, y, x + step, y);
                    step -= 2;
                    y++;
                    x++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the current track before starting the new one. When difficulty4 is 1 the track index
     * is shifted by 9, so menu 2 plays track 11.
     */
    public static void openMenu(int menu) {
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.setTrack(-1, -1);
        if (difficulty4 == 1) {
            audioPlayer.setTrack(menu + 9, 1);
        } else {
            audioPlayer.setTrack(menu, 1);
        }
        trackTimer = 0;
    }

    /**
     * Ignores its argument and always restarts track 0, or 9 when difficulty4 is 1, passing -1
     * where openMenu passes 1.
     */
    public static void openOptionsMenu(int menu) {
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.setTrack(-1, -1);
        if (difficulty4 == 1) {
            audioPlayer.setTrack(9, -1);
        } else {
            audioPlayer.setTrack(0, -1);
        }
        trackTimer = 0;
    }

    private static boolean boardReady() {
        // When the current track is 0, the timer only counts while it is still at zero.
        return audioPlayer != null && (audioPlayer.getTrack() != 0 || trackTimer == 0);
    }

    /**
     * Moves the player to x,y and adds dt to trackTimer. When trackTimer reaches 80 times
     * computeLevel (240 for level 3), it resets and advances one step.
     */
    public static void updateBoard(int x, int y, int dt) {
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.setPosition(x, y);
        if (boardReady()) {
            trackTimer += dt;
            if (trackTimer >= 80 * audioPlayer.computeLevel()) {
                trackTimer = 0;
                audioPlayer.advance(1);
            }
        }
        // Rendering happens only in game modes 3 to 11, after session phase 1, and when allyTeam
        // is visible or the board is ready.
        if (gameMode >= 3 && gameMode <= 11) {
            if (session.getPhase() > 1 && (!allyTeam.isHidden() || (allyTeam.isHidden() && boardReady()))) {
                audioPlayer.render();
            }
        }
        // A finished track falls back to the default loop through openOptionsMenu.
        if (audioPlayer.isFinished()) {
            Game2.openOptionsMenu(0);
        }
    }

    /**
     * The same object is cast both to MIDlet and to GloftTHM2, so midlet2 and backgroundImage
     * refer to one instance. The cursor, centre key and action fields start at -1 to mean none.
     */
    public Game2(Object gameObj, Object displayObj) {
        super();
        current = this;
        currentKey = -1;
        skipRepaint = true;
        midlet2 = (MIDlet) gameObj;
        display = (Display) displayObj;
        enterFullScreen();
        createHashtables();
        hashA.put(new Integer(0x30), new Integer(6));
        hashA.put(new Integer(0x31), new Integer(7));
        hashA.put(new Integer(0x32), new Integer(1));
        hashA.put(new Integer(0x33), new Integer(9));
        hashA.put(new Integer(0x34), new Integer(3));
        hashA.put(new Integer(0x35), new Integer(5));
        hashA.put(new Integer(0x36), new Integer(4));
        hashA.put(new Integer(0x37), new Integer(13));
        hashA.put(new Integer(0x38), new Integer(2));
        hashA.put(new Integer(0x39), new Integer(15));
        hashA.put(new Integer(0x23), new Integer(17));
        hashA.put(new Integer(0x2a), new Integer(16));
        hashA.put(new Integer(0x6), new Integer(18));
        hashA.put(new Integer(0x7), new Integer(19));
        hashA.put(new Integer(0x64), new Integer(22));
        hashA.put(new Integer(0x65), new Integer(23));
        hashB.put(new Integer(0x5), new Integer(5));
        hashB.put(new Integer(0x1), new Integer(1));
        hashB.put(new Integer(0x2), new Integer(2));
        hashB.put(new Integer(0x3), new Integer(3));
        hashB.put(new Integer(0x4), new Integer(4));
        // lastTime and frameTime start equal, so the first frame measures no elapsed time.
        lastTime = currentTime();
        frameTime = lastTime;
        instance = this;
        backgroundImage = (GloftTHM2) gameObj;
        sprites = new Sprite[5];
        cursorX = -1;
        cursorY = -1;
        centerKey = -1;
        actionCode = -1;
        flagM = false;
        flagN = false;
    }

    /**
     * Must run before showChoiceDialog or updateBoard, since they read the arrays and fonts
     * allocated here. The hashtables are recreated and then refilled through updateNextStep.
     */
    private static void initTables() {
        sprites2 = new Sprite[15];
        bigSprites = new Sprite[9];
        hudSprites = new Sprite[9];
        backSprites = new Sprite[29];
        cachedIcons = new Sprite[29];
        bannerPanels = new Sprite[7];
        fonts = new Sprite[8];
        labels = new String[18];
        playerStats = new int[17];
        angleTable = new int[15];
        phase = 0;
        flagE = false;
        gameOver = false;
        difficulty2 = 9;
        musicOn = false;
        aiEnabled = true;
        redrawNeeded = true;
        confirmPending2 = true;
        handValues = new int[54];
        animFrames = new int[60];
        glyphWidths = new short[400];
        bonusPoints = new int[5];
        attackCosts = new int[5];
        baseStatB = new int[5];
        actionCooldowns = new int[5];
        bestKeysB = new int[5];
        bestValuesB = new int[5];
        bestKeysC = new int[5];
        bestValuesC = new int[5];
        createHashtables();
        updateNextStep(true, 1, 1);
        updateNextStep(true, 2, 2);
        updateNextStep(true, 3, 3);
        updateNextStep(true, 4, 4);
        updateNextStep(true, 5, 5);
        updateNextStep(false, 6, 18);
        updateNextStep(false, 7, 19);
        // Maps the consecutive codes 48 to 57 onto 6 to 15.
        for (int index = 0; index < 10; index++) {
            updateNextStep(false, index + 48, index + 6);
        }
        updateNextStep(false, 42, 16);
        updateNextStep(false, 35, 17);
    }

    public static Game2 getInstance() {
        return instance;
    }

    public static String getLabel(int index) {
        return formatScoreText(index);
    }

    /**
     * The if is redundant, so debugFlag is always true on return. The player's state is compared
     * with Player.STARTED (400): only a playing track is kept for onFrame to resume after
     * startGame.
     */
    public static void updateMusic() {
        if (!debugFlag) {
            debugFlag = true;
        }
        if (currentTrack >= 0 && musicPlayer != null && musicPlayer.getState() == 400) {
            pendingTrack = currentTrack;
            startGame();
        } else {
            pendingTrack = -1;
        }
    }

    /**
     * On the frame after updateMusic, all three clocks are reset to now so that the paused
     * interval is not counted as frame time.
     */
    public final void onFrame() {
        if (debugFlag) {
            long now = currentTime();
            frameStart = now;
            frameTime = now;
            lastTime = frameTime;
            debugFlag = false;
            Game2.this.enterFullScreen();
            justResumed = true;
            if (!skipRepaint) {
                Game2.this.repaint();
            }
            clearTileArrays();
        }
        redrawNeeded = true;
        // Bit 8 of dirtyFlags and bit 1 of blinkTimer2 are set on every call, not only after a
        // resume.
        dirtyFlags |= 8;
        if (menuState != 4 && menuState != 36 && menuState != 35 && menuState != 42) {
            confirmPending2 = true;
        }
        blinkTimer2 |= 1;
        // Keys 25, 26 and 28 cancel the replay; keys 8, 13 and 16 skip it; both cases clear
        // pendingTrack below.
        if (currentKey == 28 || currentKey == 25 || currentKey == 26) {
            pendingTrack = -1;
        }
        if (pendingTrack > -1 && currentKey != 16 && currentKey != 8 && currentKey != 13) {
            playTrack(0, pendingTrack, pendingLoop);
            return;
        }
        pendingTrack = -1;
    }

    /**
     * Save failures are swallowed, so a reset always proceeds. The order is: start, set mode 21,
     * release stage assets, write the header. System.gc then lets the released assets be
     * reclaimed.
     */
    private static void resetGame() {
        try {
            Storage.save(" ", 0);
        } catch (Exception localException) {
        }
        startGame();
        setMode(21);
        releaseStageAssets();
        stageActive = false;
        saveHeader(false);
        redrawNeeded = false;
        System.gc();
    }

    public static byte getGameMode() {
        return gameMode;
    }

    // Fills bonusPoints with five distinct entries picked at random.
    private static void shuffleIds() {
        // mask marks which of the five positions are already taken, and length shrinks by one per
        // pick.
        int length = Team.cycleB.length;
        int mask = 0;
        for (int slot = 0; slot < 5; slot++) {
            int pick = randomRange(0, length);
            int index = 0;
            // Converts pick into the pick-th untaken position: with positions 0 and 2 taken, pick
            // 1 lands on position 3.
            for (int bit = 0; bit < 5; bit++) {
                if ((mask & 1 << bit) == 0) {
                    if (pick == index) {
                        pick = bit;
                        break;
                    }
                    index++;
                }
            }
            mask |= 1 << pick;
            length--;
            bonusPoints[slot] = Team.cycleB[pick];
        }
        activeSeat = 0;
    }
}
