/*
 * Declares the whole state of a MIDP Canvas that also implements Runnable, so one object can serve
 * as both the drawing surface and the body of a thread. Nearly every field is static, so all Game2
 * objects read and write one shared copy, and the public statics can be changed directly from
 * other classes. The imports name the platform types this state holds: Display, Graphics and Image
 * for drawing and off-screen surfaces, Player with ByteArrayInputStream for audio played from
 * in-memory bytes, RecordStore for persistent records, Hashtable for keyed caches and Random for
 * random numbers. A handful of per-instance work fields and ten preset int and long pairs close
 * the class.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Declared final, so the class cannot be subclassed. Extending Canvas ties it to MIDP painting and
 * key events, and implementing Runnable lets an instance be handed to a Thread.
 */
public final class Game2 extends Canvas implements Runnable {
    /**
     * Like every static int here, this starts at 0 until assigned, and static references start as
     * null, so any read before setup sees those defaults.
     */
    private static int currentState;
    private static int nextState;
    public static boolean running;
    public static boolean paused;
    public static boolean repaintNeeded;
    private static boolean initialized;
    public static boolean loading;
    private static int frameCounter;
    private static int loadStep;
    private static int loadTotal;
    /**
     * A jagged array: each row can have its own length, and every row is null until allocated.
     */
    private static char[][] charTable;
    /**
     * Final fixes only the array reference; because the field is public, any class can still
     * overwrite its rows and the ints inside them.
     */
    public static final int[][] constantTable;
    private static int[][] layoutTable;
    private static int[][] positionTable;
    private static int[] valueList;
    private static int areaWidth;
    private static int areaHeight;
    /**
     * Static, so a single reference is shared by every Game2 object rather than held per instance.
     */
    private static GloftTHM2 app;
    /**
     * These package-private Sprite arrays can be read and replaced by any class in the same
     * package, unlike the private ones beside them.
     */
    static Sprite[] mainSprites;
    static Sprite[] cardSprites;
    private static Sprite[] menuSprites;
    private static Sprite[] fontSprites;
    static Sprite[] uiSprites;
    static Sprite[] characterSprites;
    static Sprite[] tableSprites;
    static Sprite[] effectSprites;
    static String[] texts;
    public static boolean soundEnabled;
    private static boolean soundLoaded;
    /**
     * A byte field, so it holds only -128 to 127, and being public it can be set from outside the
     * class.
     */
    public static byte language;
    private static int selection;
    private static boolean selectionChanged;
    /**
     * Stays null until assigned, so indexing into it before then throws NullPointerException.
     */
    private static int[] selectionHistory;
    private static StringBuffer textBuffer;
    private static byte inputMode;
    /**
     * Public int arrays: other classes can both replace the array and write its elements.
     */
    public static int[] playerValues;
    public static int[] opponentValues;
    public static int playerCount;
    private static int turnIndex;
    private static boolean turnStarted;
    private static int cursorX;
    private static int cursorY;
    private static byte menuLevel;
    private static byte menuItem;
    private static byte menuFirstVisible;
    private static byte menuItemCount;
    private static byte menuType;
    private static byte previousMenuItem;
    private static byte previousMenuLevel;
    private static int scrollOffset;
    private static int scrollTarget;
    /**
     * Public and static, so one shared session reference is visible to and replaceable by any
     * class.
     */
    public static GameSession session;
    private static int messageTimer;
    private static int messageX;
    private static int messageY;
    public static int gameMode;
    private static TextRenderer mainFont;
    private static TextRenderer smallFont;
    private static byte[] fontData;
    private static boolean fontLoaded;
    public static boolean vibrationEnabled;
    private static int vibrationTime;
    private static byte difficulty;
    private static boolean confirmPending;
    private static String titleText;
    private static String messageText;
    private static boolean messageVisible;
    public static boolean tutorialEnabled;
    private static boolean tutorialShown;
    private static int tutorialStep;
    private static boolean dealing;
    private static boolean dealFinished;
    private static boolean showdown;
    private static boolean roundOver;
    public static boolean gameOver;
    private static boolean winnerShown;
    private static int dealIndex;
    private static boolean betting;
    private static int currentBet;
    private static int minimumRaise;
    private static int potAmount;
    private static int raiseAmount;
    private static int callAmount;
    private static boolean canCheck;
    private static boolean canRaise;
    private static boolean allIn;
    private static byte actionChoice;
    private static int dealerIndex;
    private static int smallBlindIndex;
    private static int bigBlindIndex;
    private static int smallBlind;
    private static int bigBlind;
    private static int roundNumber;
    private static int handNumber;
    private static boolean handFinished;
    /**
     * An int array that is null until allocated; its length is set wherever it is created.
     */
    private static int[] handRanks;
    private static byte animPhase;
    private static byte animFrame;
    private static byte animDelay;
    /**
     * These seat fields are bytes, so any value stored in them must lie between -128 and 127.
     */
    public static byte playerSeat;
    public static byte activeSeat;
    private static byte winnerSeat;
    private static byte loserSeat;
    public static byte seatCount;
    private static Sprite cursorSprite;
    private static Sprite[] chipSprites;
    private static AnimData dealAnimation;
    private static int dealAnimX;
    private static int dealAnimY;
    private static int dealTargetX;
    private static int dealTargetY;
    private static boolean dealAnimating;
    private static AnimData chipAnimation;
    private static int chipAnimX;
    private static int chipAnimY;
    private static int[] chipStartX;
    private static int[] chipStartY;
    private static int chipTargetX;
    private static int chipTargetY;
    private static int[] cardStartX;
    private static int[] cardStartY;
    private static int cardTargetX;
    private static int cardTargetY;
    private static int[] seatX;
    private static int[] seatY;
    private static int tableX;
    private static int tableY;
    private static int tableWidth;
    private static int tableHeight;
    private static int potX;
    private static int potY;
    private static int boardX;
    private static int boardY;
    /**
     * Public, so callers outside the class can read or change the stored ints directly.
     */
    public static int[] boardCards;
    private static int boardCardCount;
    private static int deckIndex;
    private static int deckSize;
    private static Game2 activeCanvas;
    private static byte[][] packData;
    private static int packIndex;
    private static int[] packOffsets;
    private static boolean packOpen;
    private static String packName;
    public static boolean demoMode;
    private static boolean demoExpired;
    private static int demoTimer;
    private static int demoLimit;
    private static int demoCount;
    private static String playerName;
    private static String opponentName;
    private static boolean nameEditing;
    private static boolean nameConfirmed;
    private static String statusText;
    private static int statusTimer;
    private static boolean statusVisible;
    private static int blinkTimer;
    private static boolean blinkOn;
    private static boolean[] seatActive;
    private static int[] seatChips;
    private static int[] seatBets;
    private static int popupX;
    private static int popupY;
    private static int popupWidth;
    private static int popupHeight;
    private static int popupTimer;
    private static int popupState;
    private static int popupLines;
    private static boolean popupVisible;
    private static int scrollBarY;
    private static int scrollBarHeight;
    private static int scrollLines;
    private static int scrollFirstLine;
    private static int scrollSpeed;
    private static String scrollText;
    private static boolean scrollDone;
    /**
     * Jagged short arrays hold values only from -32768 to 32767, so any number stored in a row
     * must fit that range.
     */
    private static short[][] lineBreaks;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int textHeight;
    private static int lineHeight;
    private static int lineCount;
    private static int lineSpacing;
    private static int textAnchor;
    private static int textColor;
    private static int shadowColor;
    private static int backgroundColor;
    private static int borderColor;
    private static int highlightColor;
    static int currentPalette;
    private static String hintText;
    private static boolean hintVisible;
    private static String[] menuTexts;
    private static int menuTextCount;
    public static int[][] statistics;
    public static int statisticsCount;
    private static int statPage;
    private static int statPageCount;
    private static int statRow;
    private static int statRowCount;
    private static int statColumn;
    private static int statX;
    private static int statY;
    private static int statWidth;
    private static int statHeight;
    private static int statRowHeight;
    private static int statHeaderHeight;
    private static int statScroll;
    private static boolean statsLoaded;
    private static int optionIndex;
    private static int optionCount;
    private static int optionValue;
    private static boolean optionsChanged;
    private static int confirmIndex;
    private static String confirmText;
    private static boolean confirmVisible;
    private static boolean exitRequested;
    private static boolean resumeRequested;
    private static int[] resultValues;
    private static int resultIndex;
    private static int resultCount;
    private static AnimData[] animations;
    private static short[] animFrames;
    private static String versionText;
    private static String vendorText;
    private static String appNameText;
    private static boolean aboutVisible;
    private static String helpText;
    private static int helpPage;
    private static boolean helpVisible;
    private static String creditsText;
    private static String[] creditLines;
    private static int creditIndex;
    private static int creditScroll;
    private static int[] creditColors;
    private static String[] tipTexts;
    private static int tipIndex;
    private static int tipCount;
    private static int tipTimer;
    private static int tipX;
    private static int tipY;
    /**
     * Unlike the static fields around it, this is an instance field, so each Game2 object keeps
     * its own value, starting at 0.
     */
    private byte repaintState;
    private static int keyRepeatTimer;
    /**
     * Public and static, so one value is shared across all instances and readable or writable from
     * outside the class.
     */
    public static int keyPressedCode;
    private static boolean keyHeld;
    public static boolean anyKeyPressed;
    private static int keyReleasedCode;
    private static boolean upPressed;
    private static boolean downPressed;
    private static boolean leftPressed;
    private static boolean rightPressed;
    private static boolean firePressed;
    private static byte lastKeyType;
    private static int pointerX;
    private static int pointerY;
    private static int pointerStartX;
    private static int pointerStartY;
    private static boolean pointerPressed;
    private static boolean pointerDragged;
    private static boolean pointerReleased;
    private static boolean softKeysVisible;
    private static int softKeyLeft;
    private static int softKeyRight;
    /**
     * A mutable Image together with the Graphics below, stored statically so every instance shares
     * the same off-screen surface.
     */
    private static Image bufferImage;
    /**
     * Protected static, so subclasses in other packages could reach it, although the final class
     * itself allows none; within the package it is visible as well.
     */
    protected static Graphics graphics;
    private static Tile[][] tiles;
    private static Tile[] tileSet;
    private static int[] tileColumns;
    private static int[] tileRows;
    private static int tileCount;
    private static Actor[] actors;
    private static int[] actorX;
    private static int[] actorY;
    private static Sprite backgroundSprite;
    private static boolean backgroundLoaded;
    private static boolean backgroundDirty;
    private static boolean fullRepaint;
    private static int loadingProgress;
    private static String loadingText;
    private static int loadingX;
    private static int loadingY;
    private static int[] clipX;
    private static int[] clipY;
    private static int[] clipWidth;
    private static int[] clipHeight;
    private static int[] dirtyX;
    private static int[] dirtyY;
    private static int dirtyCount;
    private static boolean clipEnabled;
    private static boolean dirtyEnabled;
    private static boolean dirtyAll;
    private static int resourceIndex;
    /**
     * Offsets stored as shorts cannot exceed 32767, which limits how large any offset kept here
     * can be.
     */
    private static short[][] resourceOffsets;
    private static byte[][] spriteData;
    private static byte[][] paletteData;
    private static byte[][] moduleData;
    private static byte[][] frameData;
    private static byte[][] animationData;
    private static byte[][] mapData;
    private static boolean resourcesLoaded;
    private static int resourceCount;
    private static int resourceSize;
    private static int resourceOffset;
    private static String resourceName;
    private static byte[][] textData;
    private static byte[][] soundData;
    private static int[] soundTypes;
    private static int[] soundLengths;
    private static int[] soundPriorities;
    private static int[] soundLoops;
    private static int[] soundVolumes;
    private static Sprite[] iconSprites;
    private static Sprite[] buttonSprites;
    private static String soundMimeType;
    public static int volume;
    private static int currentSound;
    private static int nextSound;
    private static int soundLoopCount;
    private static int soundPriority;
    private static int soundTimer;
    private static int soundState;
    /**
     * One static Player reference shared by every instance, null until one is created.
     */
    private static Player player;
    /**
     * Final fixes the array reference only; its boolean elements start false and can still be
     * changed inside the class.
     */
    private static final boolean[] soundFlags;
    /**
     * Each element is an in-memory stream; the array and its entries stay null until filled.
     */
    private static ByteArrayInputStream[] soundStreams;
    public static int screenWidth;
    private static int screenHeight;
    private static int screenCenterX;
    /**
     * Public static Graphics, so outside classes can draw through it once it has been set.
     */
    public static Graphics screenGraphics;
    private static Graphics bufferGraphics;
    private static Graphics backgroundGraphics;
    static boolean hideNotified;
    private static int frameTime;
    /**
     * Held as a long, unlike the int frame fields beside it, so it can store values past the int
     * range.
     */
    private static long lastFrameTime;
    private static boolean threadRunning;
    private static int frameDelay;
    private static int fps;
    private static Display display;
    private static boolean shown;
    private static MIDlet midlet;
    private static int exitState;
    /**
     * An instance long, so each Game2 object keeps its own copy, starting at 0.
     */
    private long startTime;
    private static int elapsedTime;
    private static Image backgroundImage;
    private static Graphics backgroundImageGraphics;
    private static boolean backgroundImageReady;
    static int gameTime;
    private static long gameStartTime;
    private static int timerSeconds;
    private static int timerMinutes;
    /**
     * A static reference to a Game2 lets any code reach one shared object without having it passed
     * in, and it is null until assigned.
     */
    static Game2 instance;
    private static byte[] saveData;
    private static byte[] settingsData;
    private static int saveSize;
    private static int settingsSize;
    /**
     * Hashtable synchronizes its methods and rejects null keys and null values with a
     * NullPointerException, so anything stored in these caches must be non-null.
     */
    private static Hashtable resourceCache;
    private static Hashtable imageCache;
    private static int cacheHits;
    private static int cacheSize;
    /**
     * One shared Random; every call through it advances the same generator, so draws from all
     * callers are interleaved.
     */
    private static Random random;
    private static int randomSeed;
    private static int randomCalls;
    private static int[] deck;
    private static int[] shuffledDeck;
    private static int deckTop;
    private static int deckCount;
    private static String dataFileName;
    private static InputStream dataStream;
    private static int dataOffset;
    private static byte[] dataBuffer;
    private static int dataLength;
    private static int dataPosition;
    private static short entryCount;
    private static int[] entryOffsets;
    private static short entryIndex;
    private static short[] entrySizes;
    private static int entryStart;
    private static int entryEnd;
    private static boolean dataOpen;
    private static byte[] readBuffer;
    private static byte[][] chunkData;
    private static long loadStartTime;
    private static int chunkIndex;
    private static int chunkCount;
    private static String recordStoreName;
    private static byte[] recordData;
    private static int[] recordIds;
    private static String[] recordNames;
    /**
     * A single static RecordStore handle shared by all instances and null until opened.
     */
    private static RecordStore recordStore;
    private static int recordCount;
    private static int[] highScores;
    private static boolean recordStoreOpen;
    /**
     * Static final, so the value cannot change after class initialization.
     */
    static final boolean debugMode;
    private static boolean errorOccurred;
    private static int errorCode;
    private static int[][] colorTable;
    private static Image overlayImage;
    private static Graphics overlayGraphics;
    private static int overlayX;
    private static int overlayY;
    private static String[] stringTable;
    private static byte[] data;
    /**
     * The explicit 0 matches the default that an int field would get anyway.
     */
    private int cycleCount = 0;
    private int workIndex;
    private long workTime;
    private static long sharedTime;
    private static MIDlet ownerMidlet;
    private Image workImage;
    /**
     * Every new instance starts with this byte set to 2, separately from the static fields.
     */
    private byte workMode = 2;
    /**
     * Each instance gets its own 256-byte array; final keeps the array itself fixed, valid indexes
     * run from 0 to 255, and its contents can still change.
     */
    private final byte[] workBuffer = new byte[256];
    private int workOffset;
    private int workLength;
    private int workStart;
    private int workEnd;
    private int workCount;
    private int workStep;
    private int workLimit;
    private long workStamp;
    private int workPosition;
    private byte[] workData;
    private int[] workValues;
    private static int sharedValue;
    /**
     * Ten int and long pairs, set when the class is initialized. They are not final, so code in
     * the class may reassign them, and every instance then sees the new values.
     */
    private static int firstMixInt = 441884698;
    /**
     * The long fields are given int-sized literals, which Java widens to long when it stores them.
     */
    private static long firstMixLong = 533027437;
    private static int secondMixInt = 448096727;
    private static long secondMixLong = -1634563036;
    private static int thirdMixInt = -2036665408;
    private static long thirdMixLong = 1697574995;
    private static int fourthMixInt = 519592210;
    private static long fourthMixLong = 64435072;
    private static int fifthMixInt = -500627498;
    private static long fifthMixLong = 3172254;
    private static int sixthMixInt = 19545;
    private static long sixthMixLong = 1800439750;
    private static int seventhMixInt = -1175099467;
    private static long seventhMixLong = -1484669029;
    private static int eighthMixInt = 3169526;
    private static long eighthMixLong = -1846323296;
    private static int ninthMixInt = -270746416;
    private static long ninthMixLong = -1080626241;
    private static int tenthMixInt = -1867857405;
    /**
     * Like the other pairs, this is a static field shared by every instance rather than one held
     * per object.
     */
    private static long tenthMixLong = -1080626241;
}
