/*
 * Keeps the program's game state in static fields of a Canvas subclass and sets all of it up in
 * one static initializer, which runs once when the class is first loaded. Because every field is
 * static, all instances and all callers read and write the same copy. The initializer first sets
 * screen, buffer and loading defaults. It then builds fixed jagged int, short and byte lookup
 * tables for keypad text, table rows, groups, screens, layouts and slot positions. Last, it reads
 * the bundled "/_bb" resource into data; since that read comes last and its exceptions are
 * swallowed, a failure there cannot stop class initialization or undo the earlier assignments.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Final, so it cannot be subclassed. Extending Canvas gives it a drawable screen with key and
 * pointer events, and implementing Runnable lets an instance be passed to a Thread.
 */
public final class Game2 extends Canvas implements Runnable {
    private static int mode;
    public static boolean active;
    /**
     * Indexed by keypad digit 0 to 9. Each row ends with the digit itself, and rows 0 and 1 hold
     * only that digit, so cycling through row 7 gives P, Q, R, S and then 7.
     */
    private static char[][] keypadChars;
    /**
     * A blank final that the static block assigns exactly once. Being public and final fixes only
     * the array reference, so any code can still change the ints inside its rows.
     */
    public static final int[][] levelTable;
    private static int[][] rankTable;
    private static int[][] groupTable;
    private static int[] groupColors;
    private static int counter;
    /**
     * selectedIndex, targetIndex and the selection bytes below all start at -1, a value no array
     * index can take.
     */
    private static int selectedIndex;
    private static byte pendingAction;
    private static int offset;
    private static byte cursorRow;
    private static byte cursorColumn;
    private static byte cursorPage;
    public static byte primarySelection;
    public static byte secondarySelection;
    private static byte previousSelection;
    private static byte hoverSelection;
    public static byte dialogSelection;
    private static PngTileSheet dialogBox;
    private static AdpcmChannel dialog;
    private static int scrollX;
    private static int scrollY;
    private static int targetIndex;
    private static int animX;
    private static int animY;
    private static int animWidth;
    private static int animHeight;
    private static String statusText;
    private static boolean statusVisible;
    private static short[][] screenTable;
    static int stepSize;
    private static String inputText;
    private static boolean inputActive;
    public static int score;
    private static int bonus;
    private static boolean bonusShown;
    private static int timer;
    private static boolean timerRunning;
    private static boolean redrawNeeded;
    private static boolean keyHeld;
    private static boolean pointerHeld;
    private static boolean firstFrame;
    private static int[] savedState;
    private static String[] languagePaths;
    /**
     * Starts at 88, half of the 176-pixel default screenWidth.
     */
    private static int centerX;
    private static int frameCounter;
    public static int elapsed;
    private static boolean showHud;
    public static boolean gameOver;
    private static boolean firstPhaseDone;
    private static boolean secondPhaseDone;
    private static boolean thirdPhaseDone;
    private static boolean fourthPhaseDone;
    private static byte activeSlot;
    /**
     * Nine entries, the same count as slotX, slotY, slotKinds, slotFrames and slotFlips, so one
     * index 0 to 8 is valid in all of them.
     */
    private static Slot[] slots;
    private static int[] slotX;
    private static int[] slotY;
    private static PngTileSheet overlaySheet;
    private static boolean overlayVisible;
    private static boolean overlayClosing;
    private static int[] slotKinds;
    private static int[] slotFrames;
    private static int[] slotFlips;
    /**
     * Like labelOffsets, frameCoords and the position arrays, holds 18 values, which is two for
     * each of the nine slot entries.
     */
    private static int[] anchorOffsets;
    private static int[] labelOffsets;
    private static int[] frameCoords;
    private static int frameIndex;
    private static boolean highlightOn;
    private static boolean blinkOn;
    private static boolean shakeOn;
    private static short[][] screenGroups;
    private static byte[][] layoutTop;
    private static byte[][] layoutMiddle;
    private static byte[][] layoutBottom;
    private static byte[][] layoutSide;
    private static byte[][] layoutFooter;
    private static byte[][] layoutGrid;
    private static int layoutIndex;
    private static int[] slotPositions;
    private static int[] compactPositions;
    private static int[] widePositions;
    private static int[] narrowPositions;
    private static int[] lowPositions;
    private static PngTileSheet[] sheets;
    private static PngTileSheet[] iconSheets;
    /**
     * A blank final assigned once in the static block, so the reference is fixed but single flags
     * can still be changed.
     */
    private static final boolean[] screenFlags;
    public static Graphics graphics;
    private static Graphics frameGraphics;
    private static Graphics clipGraphics;
    private static int screenWidth;
    private static int screenHeight;
    private static int menuY;
    /**
     * Starts at -1, which no real canvas width can equal.
     */
    private static int lastWidth;
    private static Image backBuffer;
    private static Graphics bufferGraphics;
    private static boolean fullRedraw;
    private static int lastTick;
    private static int lineHeight;
    private static int maxWidth;
    private static int maxHeight;
    private static int resourceCount;
    private static int loadStep;
    private static String encoding;
    private static boolean loading;
    /**
     * Assigned false in the static block rather than in its declaration, so it is not a
     * compile-time constant expression.
     */
    static final boolean debugEnabled;
    private static boolean loaded;
    private static int loadProgress;
    /**
     * The tile cache fields start null or 0 and hold nothing until something assigns them.
     */
    private static int[][] cachedTiles;
    private static Image tileImage;
    private static Graphics tileGraphics;
    private static int tileX;
    private static int tileY;
    private static String[] _BB;
    private static byte[] data;
    private static int _s;

    static {
        // All 20 entries start as null.
        _BB = new String[20];
        // Receives the contents of the "/_bb" resource at the end of this block; its length of 510
        // caps how many bytes the read can store.
        data = new byte[510];
        _s = 0;
        graphics = null;
        frameGraphics = null;
        clipGraphics = null;
        screenWidth = 176;
        screenHeight = 208;
        menuY = 83;
        // -1 cannot match any real canvas width.
        lastWidth = -1;
        backBuffer = null;
        bufferGraphics = null;
        fullRedraw = true;
        lastTick = -9999;
        lineHeight = 24;
        maxWidth = 256;
        maxHeight = 256;
        resourceCount = 804;
        loadStep = 0;
        encoding = "UTF-8";
        loading = false;
        debugEnabled = false;
        loaded = false;
        loadProgress = 0;
        cachedTiles = null;
        tileImage = null;
        tileGraphics = null;
        tileX = 0;
        tileY = 0;
        // Letters reachable from each phone keypad digit
        keypadChars = new char[][]{{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
                {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
                {'W', 'X', 'Y', 'Z', '9'}};
        // Six rows of eight ints each. The first column runs 6 to 11 and continues in rankTable's
        // first column, which runs 12 to 19.
        levelTable = new int[][]{{6, 10, 4, 0, 50, 200, 1, 2}, {7, 30, 5, 0, 100, 500, 5, 10},
                {8, 50, 7, 1, 1000, 5000, 10, 20}, {9, 70, 8, 1, 4000, 8000, 100, 200},
                {10, 90, 8, 1, 6000, 100000, 300, 600}, {11, 100, 8, 1, 50000, 250000, 500, 1000}};
        // Jagged: the eight rows hold 11, 13, 15, 13, 17, 17, 17 and 17 ints, so a loop over a row
        // must use that row's own length.
        rankTable = new int[][]{{12, 10, 1, 0, 1, 0, 2, 100, 258, 50, 258},
                {13, 20, 2, 0, 1, 100, 3, 300, 516, 150, 516, 75, 0},
                {14, 30, 3, 1, 3, 250, 4, 3500, 1032, 2000, 1032, 1000, 1024, 500, 0},
                {15, 50, 5, 1, 1, 2000, 3, 10000, 16, 5000, 16, 2500, 0},
                {16, 60, 3, 1, 3, 7500, 5, 100000, 6176, 50000, 6176, 25000, 6144, 10000, 2048, 5000, 0},
                {17, 70, 4, 1, 4, 50000, 5, 1000000, 8256, 500000, 8256, 250000, 8256, 100000, 8192, 50000, 8192},
                {18, 90, 3, 1, 3, 500000, 5, 7500000, 128, 3500000, 0, 1500000, 0, 750000, 0, 500000, 0},
                {19, 100, 6, 1, 3, 1000000, 5, 20000000, 0, 5000000, 0, 2500000, 0, 1000000, 0, 500000, 0}};
        // In every row the length is 2 plus twice the second value. For example, {3, 2, 0, 3, 1,
        // 2} has a 2 followed by two pairs, and {5, 3, 0, 5, 1, 3, 1, 4} has a 3 followed by three
        // pairs.
        groupTable = new int[][]{{0, 1, 0, 0}, {1, 3, 0, 1, 1, 0, 1, 1}, {2, 1, 0, 2}, {3, 2, 0, 3, 1, 2}, {4, 1, 0, 4},
                {5, 3, 0, 5, 1, 3, 1, 4}, {6, 2, 0, 6, 1, 5}, {8, 1, 0, 7}};
        // Eight entries, as many as groupTable has rows.
        groupColors = new int[]{1618032, 10489872, 1618032, 1618032, 10516544, 10489872, 10489872, 3166360};
        counter = 0;
        selectedIndex = -1;
        pendingAction = -1;
        offset = 0;
        cursorRow = 0;
        cursorColumn = 0;
        cursorPage = 0;
        primarySelection = -1;
        secondarySelection = -1;
        previousSelection = -1;
        hoverSelection = -1;
        dialogSelection = -1;
        dialogBox = null;
        dialog = null;
        scrollX = 0;
        scrollY = 0;
        targetIndex = -1;
        animX = 0;
        animY = 0;
        animWidth = 0;
        animHeight = 0;
        statusText = "";
        statusVisible = false;
        // Jagged short rows. Most have six values, and some add more after the sixth, but {0, -1,
        // -1, 15, -2} has only five, so reading index 5 needs a row-length check. All values fit
        // the short range; the largest here is 487.
        screenTable = new short[][]{{0, -1, -1, 0, 1, -1, 1, 27, 5, 6, 91, 4, 3, 8}, {7, 3, 3, 0, 1, 5, 9, 89, 10, 11},
                {46, 5, 5, 0, 1, 5, 10, 11}, {9, 11, 11, 0, 1, 5, 20, 21, 22, 23}, {1, 7, 7, 0, 1, 5, 18, 7, 35},
                {5, -2, -1, 0, 1, 5}, {6, -2, -1, 0, 1, 5}, {3, 12, -1, 0, -1, 5}, {-1, 13, -1, 0, 1, 5},
                {7, 14, -1, 2, 1, 5}, {7, -2, -1, 2, 1, 5}, {7, 241, -1, 2, 1, 5}, {8, 86, -1, 10, 1, 5},
                {8, -1, -1, 0, 1, 5}, {15, -2, 4, 0, 1, 5}, {16, -2, 4, 0, 1, 5}, {17, -2, 4, 0, 1, 5},
                {8, -1, -1, 0, 1, 5}, {1, 100, -1, 2, 1, 5}, {37, 264, 264, 2, 1, 5}, {2, 106, 106, 0, -1, 5},
                {27, 107, 107, 0, -1, 5}, {28, 168, 168, 0, -1, 5}, {18, -2, -1, 0, -1, 5}, {30, -2, -1, 4, 1, 5},
                {31, -2, -1, 4, 1, 5}, {8, -1, -1, 4, 1, 5}, {4, 4, 4, 0, 1, 5}, {8, -1, -1, 0, 1, 5},
                {8, 90, 90, 0, 1, 5, 53, 32, 53, 33, 53, 34}, {8, -1, -1, 0, 1, 5}, {19, 94, -1, 0, 1, 5},
                {36, 90, 90, 0, -1, 5}, {8, -1, -1, 0, -1, 5, 45, 46, 47, 47, 48, 47, 49, 50}, {35, 91, 91, 0, -1, 5},
                {20, 116, -1, 0, 1, 5}, {24, 100, -1, 4, 1, 5}, {24, -1, -1, 0, 1, 5}, {24, 101, -1, 0, 1, 5},
                {24, 104, -1, 2, 1, 5}, {25, 106, -1, 0, 1, 5, 20, 21, 22, 23}, {26, 107, -1, 0, 1, 5},
                {-1, 108, -1, 0, 1, 5}, {24, 100, 100, 0, 1, 5, 38, 39, 40, 87, 42},
                {24, 100, -1, 0, 1, 5, 38, 39, 88, 42}, {8, -1, -1, 4, 1, 5}, {32, -2, -1, 4, 1, 5},
                {8, -1, -1, 4, 1, 5}, {33, -2, -1, 4, 1, 5}, {8, -1, -1, 4, 1, 5}, {34, -2, -1, 4, 1, 5},
                {29, 235, -1, 10, 1, 5}, {29, -2, -1, 9, 1, 5}, {29, -1, -1, 4, 1, 5},
                {29, -1, 87, 0, 1, 5, 51, 53, 52}, {8, -1, 4, 0, 1, 5, 24, 25, 26, 27, 27, 29, 30, 31},
                {39, -1, 4, 4, 1, 5}, {10, 37, 37, 0, 1, 5, 66, 58},
                {11, -1, -1, 0, 1, 5, 59, 60, 62, 63, 64, 53, 53, 53}, {11, 427, -1, 2, 1, 5}, {11, 428, -1, 2, 1, 5},
                {11, 429, -1, 2, 1, 5}, {11, 430, -1, 2, 1, 5}, {11, 14, -1, 2, 1, 5}, {11, -2, -1, 1, 1, 5},
                {12, 40, 40, 12, 1, 5}, {13, 41, 41, 0, 1, 5, 67, 69, 68}, {13, 42, -1, 10, 1, 5},
                {13, -2, -1, 9, 1, 5}, {13, -1, -1, 4, 1, 5}, {41, -2, 296, 0, 3, -1, 71}, {5, 297, -1, 5, 1, -1},
                {42, -2, 298, 4, 1, 5, 53, 79, 53, 73}, {42, -2, -1, 0, 1, 5},
                {42, -2, 248, 4, 1, 5, 75, 77, 53, 78, 53, 84}, {42, 304, -1, 10, 1, 5}, {43, -2, -1, 4, 1, 5},
                {44, -2, -1, 4, 1, 5}, {42, -2, -1, 2, 1, 5}, {42, 299, -1, 5, 1, 5}, {42, -2, -1, 4, -1, 5, 81},
                {42, 305, -1, 5, 1, 5}, {42, -2, 248, 4, 1, -1, 75, 77, 53, 78, 53, 84}, {45, -2, -1, 10, 1, 5},
                {45, -2, -1, 10, 1, 5}, {47, 295, -1, 5, 1, 5}, {47, -2, 296, 0, 3, -1, 85}, {48, 337, -1, 0, 1, 5},
                {48, 338, -1, 0, 1, 5}, {7, 242, -1, 2, 1, 5}, {0, -1, -1, 15, -2},
                {49, 386, 386, 0, 1, 5, 92, 53, 53, 53, 53}, {49, -2, -1, 6, 1, 5, 93},
                {50, 386, 386, 0, 1, 5, 95, 97, 99, 101}, {51, 387, 387, 0, 1, 5, 92},
                {52, 387, 387, 0, 1, 5, 53, 106, 53, 107, 108}, {53, 388, 388, 0, 1, 5, 92},
                {54, 388, 388, 0, 1, 5, 53, 106, 53, 107, 108}, {55, 389, 389, 0, 1, 5, 92},
                {56, 389, 389, 0, 1, 5, 53, 106, 53, 107, 108}, {57, 390, 390, 0, 1, 5, 92},
                {58, 390, 390, 0, 1, 5, 53, 53, 53, 107, 108}, {59, 391, 391, 0, 1, 5, 92, 53, 53, 53, 53},
                {60, 391, 391, 0, 1, 5, 53, 106, 53, 107, 108, 109}, {61, 392, 392, 0, 1, 5, 92, 53, 53, 53, 53},
                {62, 392, 392, 0, 1, 5, 53, 106, 53, 107, 108}, {63, -2, -1, 4, 1, 5}, {64, -2, -1, 13, 1, 5},
                {65, -2, -1, 0, 1, 5}, {66, -2, -1, 0, 1, 5}, {67, 393, 393, 0, 1, 5}, {68, 413, 413, 5, 1, 5},
                {69, 394, 394, 0, 1, 5}, {70, 413, 413, 5, 1, 5}, {71, 395, 395, 0, 1, 5}, {72, 413, 413, 5, 1, 5},
                {73, 396, 396, 0, 1, 5}, {74, 413, 413, 5, 1, 5}, {75, 397, 397, 0, 1, 5}, {76, 413, 413, 5, 1, 5},
                {77, 398, 398, 0, 1, 5}, {78, 413, 413, 5, 1, 5}, {79, 399, 399, 0, 1, 5}, {80, 413, 413, 5, 1, 5},
                {81, 400, 400, 0, 1, 5}, {82, 413, 413, 5, 1, 5}, {83, 401, 401, 0, 1, 5}, {84, 413, 413, 5, 1, 5},
                {85, 402, 402, 0, 1, 5}, {86, 413, 413, 5, 1, 5}, {87, 487, -1, 0, 1, 5, 132, 133, 134, 135, 136},
                {87, 487, -1, 4, 1, 5}, {88, 39, -1, 0, 1, 5}, {89, 41, -1, 0, 1, 5}, {87, 15, -1, 2, 1, 5},
                {90, 31, -1, 0, 1, 5}, {91, 38, -1, 0, 1, 5}, {92, 285, -1, 0, 1, -1, 138, 139, 140, 135},
                {92, 279, -1, 4, 1, -1}, {93, -2, -1, 0, 1, -1}, {94, 87, -1, 0, 1, -1},
                {96, 17, -1, 0, 1, 5, 142, 143, 144}, {97, 277, -1, 0, -1, -1}, {98, 277, -1, 0, -1, -1},
                {99, 277, -1, 0, -1, -1}, {100, -1, -1, 0, 1, 5, 148, 146, 147}, {101, 18, -1, 0, -1, -1},
                {102, 19, -1, 0, -1, -1}, {103, 20, -1, 0, -1, -1}};
        // Package-private, unlike most fields here, so other classes in the same package can read
        // or change it directly.
        stepSize = 1;
        inputText = "";
        inputActive = false;
        score = 0;
        bonus = 0;
        bonusShown = false;
        timer = 0;
        timerRunning = false;
        redrawNeeded = true;
        keyHeld = false;
        pointerHeld = false;
        firstFrame = true;
        savedState = null;
        languagePaths = new String[]{"/EN"};
        // 88 is 176 / 2, the centre of the default screenWidth set above.
        centerX = 88;
        frameCounter = 0;
        elapsed = 0;
        showHud = true;
        gameOver = false;
        firstPhaseDone = false;
        secondPhaseDone = false;
        thirdPhaseDone = false;
        fourthPhaseDone = false;
        activeSlot = -1;
        // Creates nine null references; a Slot must be stored at an index before its members are
        // used there, or the access throws NullPointerException.
        slots = new Slot[9];
        slotX = new int[9];
        slotY = new int[9];
        overlaySheet = null;
        overlayVisible = false;
        overlayClosing = false;
        // slotKinds alternates 0 and 2 across the nine entries. Like slotFrames and slotFlips, it
        // holds one value per slot index 0 to 8.
        slotKinds = new int[]{0, 2, 0, 2, 0, 2, 0, 2, 0};
        slotFrames = new int[]{0, 0, 1, 0, 3, 2, 0, 2, 0};
        slotFlips = new int[]{0, 1, 0, 1, 0, 1, 0, 0, 1};
        // The 18 values form nine pairs, one per slot index; for example, the pair at indices 4
        // and 5 is (25, 12).
        anchorOffsets = new int[]{20, 0, 0, 0, 25, 12, 0, 0, 0, 0, 0, 0, 0, 0, -24, 12, 0, 0};
        labelOffsets = new int[]{-3, -35, 2, -36, 27, -25, 5, 31, 7, 29, -7, 31, -7, 31, -25, -24, -6, -38};
        int[] spareOffsets = {-25, -55, 12, -40, 24, -35, 24, 29, 12, 39, -12, 39, -24, 29, -24, -35, -12, -40};
        // The pairs run (0,0), (0,0), (9,0), (18,0), (27,0), then back as (27,1), (18,1), (9,1),
        // (0,1). The first value steps by 9, and the second switches from 0 to 1 on the way back.
        frameCoords = new int[]{0, 0, 0, 0, 9, 0, 18, 0, 27, 0, 27, 1, 18, 1, 9, 1, 0, 1};
        frameIndex = 0;
        highlightOn = false;
        blinkOn = false;
        shakeOn = false;
        // Three rows: the first holds two values and the others one each.
        screenGroups = new short[][]{{6, 8}, {10}, {11}};
        // Eight rows of five bytes. The first three rows are all 127, the largest byte value;
        // later rows fill values from the left, and 127 pads the rest.
        layoutTop = new byte[][]{{127, 127, 127, 127, 127}, {127, 127, 127, 127, 127}, {127, 127, 127, 127, 127},
                {20, 12, 38, 127, 127}, {20, 12, 38, 35, 127}, {20, 12, 38, 35, 26}, {20, 12, 38, 35, 26},
                {20, 12, 38, 35, 26}};
        // Eleven rows of five bytes, none of them padded with 127.
        layoutMiddle = new byte[][]{{33, 45, 44, 43, 42}, {27, 26, 25, 24, 23}, {33, 1, 49, 17, 42}, {29, 61, 45, 41, 9},
                {28, 26, 23, 22, 18}, {27, 26, 41, 8, 55}, {26, 10, 42, 22, 18}, {9, 25, 38, 54, 18},
                {29, 61, 23, 22, 18}, {13, 26, 23, 22, 18}, {13, 26, 23, 22, 18}};
        // Twelve rows of five. From the second row on, only the first three or four entries differ
        // from 127.
        layoutBottom = new byte[][]{{127, 127, 127, 127, 127}, {3, 4, 5, 127, 127}, {3, 4, 5, 127, 127}, {3, 4, 5, 127, 127},
                {17, 41, 51, 127, 127}, {17, 41, 51, 127, 127}, {17, 41, 51, 127, 127}, {28, 59, 3, 127, 127},
                {45, 11, 55, 127, 127}, {17, 27, 51, 127, 127}, {17, 1, 61, 50, 127}, {17, 1, 61, 50, 127}};
        // Thirteen rows of five; rows 0, 1 and 9 to 12 are all 127.
        layoutSide = new byte[][]{{127, 127, 127, 127, 127}, {127, 127, 127, 127, 127}, {28, 25, 54, 21, 18},
                {28, 25, 54, 21, 18}, {9, 44, 56, 127, 127}, {9, 44, 56, 127, 127}, {9, 44, 56, 127, 127},
                {9, 44, 56, 127, 127}, {9, 44, 56, 127, 127}, {127, 127, 127, 127, 127}, {127, 127, 127, 127, 127},
                {127, 127, 127, 127, 127}, {127, 127, 127, 127, 127}};
        // Twelve rows of six, with 17 filling the trailing positions of most rows.
        layoutFooter = new byte[][]{{17, 29, 23, 59, 25, 40}, {17, 29, 17, 17, 17, 17}, {6, 7, 17, 17, 17, 17},
                {6, 7, 17, 17, 17, 17}, {33, 18, 17, 17, 17, 17}, {9, 18, 29, 60, 33, 11}, {35, 18, 21, 55, 41, 27},
                {58, 25, 17, 17, 17, 17}, {42, 24, 17, 17, 17, 17}, {22, 21, 17, 17, 17, 17}, {33, 49, 17, 17, 17, 17},
                {33, 49, 17, 17, 17, 17}};
        // Thirteen rows of twelve. Row 0 is all 127, and after it only the first four columns ever
        // differ from 0.
        layoutGrid = new byte[][]{{127, 127, 127, 127, 127, 127, 127, 127, 127, 127, 127, 127},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {17, 43, 8, 7, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {3, 51, 35, 58, 0, 0, 0, 0, 0, 0, 0, 0}, {127, 127, 127, 127, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {33, 1, 45, 13, 0, 0, 0, 0, 0, 0, 0, 0},
                {18, 34, 50, 2, 0, 0, 0, 0, 0, 0, 0, 0}, {18, 34, 50, 2, 0, 0, 0, 0, 0, 0, 0, 0}};
        layoutIndex = 0;
        // 18 values for the nine slots. compactPositions, widePositions, narrowPositions and
        // lowPositions share the same 18-value shape, so switching slotPositions among them keeps
        // every index valid.
        slotPositions = new int[]{88, 118, 52, 118, 13, 97, 24, 35, 58, 26, 115, 26, 153, 35, 162, 97, 123, 118};
        int[] sparePositions = {71, 96, 40, 96, 13, 78, 33, 43, 71, 35, 104, 35, 143, 43, 162, 78, 135, 96};
        compactPositions = new int[]{90, 118, 49, 115, 8, 103, 8, 34, 46, 20, 129, 18, 167, 34, 167, 103, 129, 115};
        widePositions = new int[]{76, 92, 55, 96, 33, 88, 27, 38, 52, 35, 110, 35, 143, 38, 129, 88, 121, 96};
        narrowPositions = new int[]{88, 93, 56, 96, 26, 87, 26, 41, 57, 32, 118, 32, 149, 41, 149, 87, 119, 96};
        lowPositions = new int[]{70, 78, 57, 91, 40, 75, 26, 55, 57, 46, 118, 46, 149, 55, 150, 79, 118, 91};
        // 41 sheet references and 6 icon sheet references, all null at this point.
        sheets = new PngTileSheet[41];
        iconSheets = new PngTileSheet[6];
        screenFlags = new boolean[]{true, true, true, false, true, false, false, false, false, false, false, false, false,
                true, false, false, true, false, true, false, false, true, true, false, true, true, true, true};
        Object placeholder = null;
        byte[] spareBuffer = new byte[510];
        // Load the bundled "/_bb" resource into data; a missing resource is ignored
        try {
            // "".getClass() is String.class, and a resource name starting with a slash is looked
            // up from the root of the application's resources. When the resource is absent, this
            // call returns null, so the read below throws NullPointerException and the catch
            // absorbs it.
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            resourceAsStream.read(data);
            // The catch takes any Exception, so nothing in this try can make class initialization
            // fail, and every assignment made above stays in place.
            resourceAsStream.close();
        } catch (Exception e) {}
    }
}
