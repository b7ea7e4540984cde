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
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Declared final, so the class cannot be subclassed. Extending Canvas ties it to MIDP painting and
 * key events, and implementing Runnable lets an instance be handed to a Thread.
 */
public final class Game2 extends Canvas implements Runnable {
    /**
     * Like every static int here, this starts at 0 until assigned, and static references start as
     * null, so any read before setup sees those defaults.
     *
     * Digits typed so far, read as a decimal number. appendDigit keeps it below ten times
     * digitLimit.
     *
     * Digits gathered by addCheatDigit. The value is compared only when key 16 is typed, and it is
     * reset to 0 afterwards whether or not it matched a listed value.
     */
    private static int cheatCode;
    /**
     * Becomes 10000 after reset2, so appendDigit keeps at most five digits.
     *
     * Cheat digits are collected at the end of each frame only while this is non-zero and
     * keyStates exists.
     */
    private static int digitLimit;
    public static boolean cheatActive;
    public static boolean paused;
    public static boolean turboMode;
    private static boolean cheatUnlockAll;
    public static boolean allIn;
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
    /**
     * A jagged array: each row can have its own length, and every row is null until allocated.
     *
     * Indexed by keypad digit 0 to 9. Each row ends with the digit itself, and rows 0 and 1 hold
     * only that digit, so cycling through row 7 gives P, Q, R, S and then 7.
     *
     * Multi-tap character rows, indexed by tapKey - 6 for key codes 6 to 15. A fresh press appends
     * a row's first character, and repeated presses cycle through the rest of that row.
     */
    private static char[][] keyChars;
    /**
     * Final fixes only the array reference; because the field is public, any class can still
     * overwrite its rows and the ints inside them.
     *
     * A blank final that the static block assigns exactly once. Being public and final fixes only
     * the array reference, so any code can still change the ints inside its rows.
     *
     * Rows are indexed by playerStats[6] in step 1; columns 0, 1, 2, 3, 6 and 7 are copied into
     * playerStats when variant is 1.
     *
     * Second unlockable category; column 4 holds the value shown in the item details.
     *
     * Rows are selected by playerStats[6]; column 4 is shown as the minimum and column 5 as the
     * maximum of a range, and column 4 also becomes baseDamage for non-type-0 levels.
     *
     * Catalog rows indexed by item id; column 4 is both the requirement checked against
     * profileStats[profileIndex][1] and the buy-in baseDamage, the amount charged, opens at.
     *
     * Indexed by settings[6]; column 4 serves as the chip amount a profile must hold before that
     * room's level is loaded.
     *
     * One row per setting, chosen by gameVars[6]. In the value adjuster, column 4 is the minimum,
     * column 5 the maximum and column 7 the base step.
     */
    public static final int[][] levelTable;
    /**
     * Rows are indexed by playerStats[6]; columns 0–4 feed playerStats and column 5 sets timer
     * when no saved game exists and variant is not 1.
     *
     * First unlockable category; columns 5 and 7 hold the values shown in the item details.
     *
     * Column 5 of the row at playerStats[6] is the cost that loadLevel compares with
     * cardStats[currentSlot][1].
     *
     * Catalog rows indexed by unit id; column 5 is the value compared with
     * profileStats[profileIndex][1] before a kind-0 shop entry can replace a saved match.
     *
     * One row per level, indexed by gameVars[0]. From column 2 on it holds (type, amount) pairs,
     * one pair per list row, read at columns 2 + 2*row and 3 + 2*row.
     */
    private static int[][] tileMap;
    /**
     * Per map node: [?, item count, (category, id) pairs...].
     *
     * One row per level; each difficulty owns a pair of columns starting at 2, holding the values
     * copied into playerStats[5] and playerStats[6].
     *
     * Shop rows; for page p, column 2+2p holds the entry kind (0 unit, otherwise item) and column
     * 3+2p the catalog id, so page 1 reads columns 4 and 5.
     */
    private static int[][] gridCoords;
    /**
     * Indexed by the session's avatar id in drawTitle to choose the fill colour of the bottom
     * band.
     */
    private static int[] colorTable;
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
    /**
     * Static, so a single reference is shared by every Game2 object rather than held per instance.
     */
    private static GloftTHM2 backgroundImage;
    /**
     * These package-private Sprite arrays can be read and replaced by any class in the same
     * package, unlike the private ones beside them.
     *
     * Slot 0 holds the splash image, which is set to null once the intro is released and again
     * when any load finishes. The first load puts a new Sprite into slot 2.
     */
    static PngTileSheet[] cardSheets;
    static PngTileSheet[] sprites2;
    private static PngTileSheet[] bigSprites;
    private static PngTileSheet[] hudSprites;
    /**
     * Once the splash has ended, fonts[2] is the same object as fonts[0], so a palette selected
     * through either name changes both.
     */
    static PngTileSheet[] fonts;
    static PngTileSheet[] characterSprites;
    static PngTileSheet[] cachedIcons;
    static PngTileSheet[] bannerPanels;
    static String[] labels;
    public static boolean musicOn;
    private static boolean aiEnabled;
    /**
     * A byte field, so it holds only -128 to 127, and being public it can be set from outside the
     * class.
     *
     * Cycles only through 2, 6 and 9 in menu item 242; any other value is left unchanged by that
     * item.
     */
    public static byte gameSpeed;
    /**
     * selectedIndex, targetIndex and the selection bytes below all start at -1, a value no array
     * index can take.
     *
     * Selected map node: 0 is the first node, which has a fixed item list, and a value n above 0
     * uses unlockGroups[n - 1].
     *
     * In the text-page states this is the scroll line. On the map it is the selected node, and
     * node + nodeOffset is the module index read from scene sprite 2.
     */
    private static int cursor;
    /**
     * Current answer of a yes/no dialog; a direction key flips it, and a confirm key acts on its
     * value.
     */
    private static boolean confirmYes;
    /**
     * Stays null until assigned, so indexing into it before then throws NullPointerException.
     */
    private static int[] handValues;
    /**
     * Multi-tap input buffer: characters are appended only while it is shorter than 8, so it holds
     * at most 8.
     */
    private static StringBuffer inputText;
    /**
     * Flipped between 0 and 1 by menu item 236 using (displayMode + 1) & 1.
     */
    private static byte inputFlag;
    /**
     * Public int arrays: other classes can both replace the array and write its elements.
     *
     * Indices read here: 1 selects the size, 4 the stage, 5 the variant, 6 a table row and 7 the
     * blind tier; step 1 writes 2, 3, 8–12 and 16.
     *
     * Index 0 holds the 0-based level row, 5 holds the level type (0 means it has a cost) and 6
     * holds the row used in tileMap and levelTable.
     *
     * Match setup shared with other code: index 0 is the chosen shop entry, 4 a mode checked for
     * 0, 1 and 2, 5 the entry kind and 6 the catalog id; 1 and 3 are reset when a new game starts.
     *
     * Index 4 picks the map behaviour (0, 1 or 2, where 2 is the automatic walk), index 6 picks
     * the valueRanges row, index 5 picks the popup for item 7, and index 0 is the level shown in
     * state 39.
     *
     * Entry 4 equal to 1 turns on result storing after name entry, and entries 0 and 5 decide
     * whether the bonus level starts.
     */
    public static int[] playerStats;
    /**
     * Indexed by activeSeat; in table mode 2 or after bossDefeated, the entry replaces the seat
     * kind, and step 2 also uses it to choose an icon.
     */
    public static int[] bonusPoints;
    /**
     * Node the automatic map walk aims for; the walk ends one step after passing it.
     */
    public static int activeSeat;
    /**
     * Counts frames of the current multi-frame load. The first menu load runs 0..29, later menu
     * loads run 0..19, and level loads in state 13 run 0..24.
     */
    private static int loadStep;
    private static boolean bossActive;
    /**
     * Action code of the menu now shown; both handlers branch on it, and values such as 4, 42 and
     * 47 pick special shop, purchase and match flows.
     *
     * Selects the branch of updateState. Because processInput and enterState may change it
     * mid-frame, the checks after processInput see the new value.
     */
    private static int currentKey2;
    private static int scrollOffset;
    /**
     * Screen mode. Modes 0, 17, 21 and 22 share message and soft-key handling, and modes 18–20
     * hide the sprite soft key.
     *
     * Selects the branch of the state switch; setState changes it, and state 1 can also overwrite
     * it from pendingState.
     *
     * Current mode number as written by setState. Mode values that setState does not list leave it
     * unchanged.
     */
    private static byte gameMode;
    /**
     * A mode to adopt at the start of state 1, or -1 for none; it is reset to -1 as soon as it is
     * applied.
     */
    private static byte pendingState;
    private static byte subScreen;
    /**
     * Sub-state of a key-driven turn: 0 picks an action, 1 adjusts the bet amount, 2 to 4 are
     * yes/no dialogs, 5 waits on the reveal screen, and -1 means no input is expected.
     */
    private static byte inputState;
    /**
     * The inputState to return to when dialog 2 is cancelled, saved when that dialog is opened
     * from the action choice.
     */
    private static byte savedInputState;
    private static byte hitFlag;
    private static byte agility;
    /**
     * Owed amount plus the player's accumulated chips, capped at capacity; set whenever a raise is
     * started.
     */
    private static int animTick3;
    private static int chipBet;
    /**
     * Public and static, so one shared session reference is visible to and replaceable by any
     * class.
     */
    public static GameTable session;
    private static int timer;
    private static int balance;
    /**
     * Compared with viewedFlags on the result screen: a bit set here but not there sends option 1
     * to menu mode 2.
     */
    private static int actionTimer2;
    public static int levelIndex;
    private static Seat player;
    private static Seat allyTeam;
    /**
     * Three groups of four counts, at indexes 0–3, 4–7 and 8–11. adjustPoints and setSkillPoints
     * work on the first group, addSkillPoints moves counts from a group into the one four bytes
     * later, and adjustSpirit and setSpirit work on the last group.
     */
    private static byte[] saveData;
    /**
     * Passed to drawBattleBar together with barValue each time the bar is drawn.
     */
    private static boolean highlightShown;
    public static boolean actionMenuOpen;
    /**
     * Rises by one per tick up to 4 while key 5 or 11 is held, and falls by one per tick
     * otherwise; after release it reaches -1 and stays there, since values below 0 are reset to 0
     * before each decrement.
     */
    private static int highlightTimer;
    private static byte cursorRow;
    private static boolean peeking;
    private static String message2;
    /**
     * Set when an interruption opens the menu, so the first menu tick forces one redraw and then
     * clears it.
     */
    private static boolean menuJustOpened;
    /**
     * Main full-redraw switch, set when a seat must act. Modes 18 to 20 clear it after drawing
     * their panel, and the end of paintScreen clears it in every mode except 1.
     *
     * Set when the current screen must be fully repainted this frame. Branches usually clear it
     * after drawing so later frames repaint only the parts that change.
     */
    public static boolean redrawNeeded;
    /**
     * Gates showChoiceDialog so the panel is drawn once per request; initTables sets it, and
     * onFrame sets it again unless menuState is 4, 35, 36 or 42.
     *
     * Set whenever a redraw is forced; together with redrawNeeded it lets the action bar block
     * run. paintScreen sets it but does not clear it.
     *
     * When set, map key handling is suppressed and the map state flushes the screen at the end of
     * the frame.
     */
    private static boolean confirmPending2;
    private static int nextScreen;
    /**
     * Along with gameOver, suppresses the seat counters, the action bar and the soft keys while
     * true.
     */
    private static boolean resultsMode;
    private static boolean gameOver;
    private static boolean betPlaced;
    private static boolean bossDefeated;
    public static boolean exiting;
    private static boolean firstRound;
    private static int animTicks;
    private static boolean blinkOn;
    /**
     * Set once at most one player can still act, so later rounds deal without betting; the
     * fast-forward loop clears it when it hands a turn back.
     */
    private static boolean bettingClosed;
    /**
     * Time accumulated since the last multi-tap key. Above 800, pressing the same key starts a new
     * character instead of cycling the last one.
     */
    private static int tapTimer;
    /**
     * Position in the current keyChars row used for the next repeated press, wrapped modulo the
     * row length.
     */
    private static int tapIndex;
    private static int tapKey;
    /**
     * Key code of the previous multi-tap press. Reset to 0 on delete so the next press always
     * starts a new character.
     */
    private static int lastTapKey;
    private static int callAmount;
    private static boolean dealStarted;
    /**
     * Set by keys 4 or 12 during the deal animation; state 9 then runs the automatic seats in a
     * loop instead of one per tick, and it is cleared when a key-driven turn comes up.
     */
    private static boolean skipping;
    private static boolean allInG;
    /**
     * The key-driven seat's mode from its previous turn, copied before each new turn; it decides
     * whether a mode-0 action counts in stats[5] or stats[6].
     */
    private static byte lastAction;
    /**
     * Accumulates frameDelta inside timed states and is compared with thresholds such as 2000,
     * 2500, 3000 and 8500; states that repeat reset it to 0 themselves.
     */
    private static int stateTimer;
    /**
     * Minimum accumulated time before an automatic seat's action is applied in state 8; skipped
     * while skipping is set.
     *
     * Counted down by 10 per paint in mode 9 while the main seat acts; once it goes negative,
     * actionTaken is set.
     */
    private static int stepCounter;
    private static int thinkDuration;
    private static int dealIndex;
    private static int bonusLevel;
    private static int splashTime;
    private static int handNumber;
    /**
     * Gate for steps that wait on something outside this method; deal, reveal and bonus states do
     * not move on while it is false.
     *
     * Once true, the turn banner in modes 7 and 9 is not redrawn; mode 8 ignores it and redraws
     * the banner every frame.
     */
    private static boolean actionTaken;
    /**
     * An int array that is null until allocated; its length is set wherever it is created.
     *
     * Saved by `saveProfile` as 4-byte ints from offset 572; the layout leaves room for 15 entries
     * before offset 632.
     *
     * Counter array: countStats adds to slots 10 to 13, computeStats reads slots 0, 1 and 4 to 14,
     * and resetRecords zeroes every slot.
     *
     * Action counters filled when a key-driven turn ends, indexed by the mode chosen; index 14
     * counts every action except mode 6.
     *
     * Only element 0 is read: a value above 1 lets the action bar appear in modes 0 and 1.
     *
     * Used here as counters rather than angles: index 0 counts entries into mode 1 (or 2), and
     * indexes 8 and 9 count outcomes when mode 12 is entered.
     */
    private static int[] angleTable;
    private static byte colorCount;
    private static byte styleCount;
    private static byte shadeCount;
    /**
     * These seat fields are bytes, so any value stored in them must lie between -128 and 127.
     */
    public static byte cardSuit;
    public static byte difficulty3;
    /**
     * Colour, style and shade indices are kept in range by modulo and wrap-around against
     * colorCount, styleCount and shadeCount.
     */
    private static byte colorIndex;
    private static byte styleIndex;
    public static byte cardFlagB;
    private static PngTileSheet softKeyBar;
    private static PngTileSheet[] animBanks;
    private static AdpcmChannel audioPlayer;
    /**
     * Milliseconds accumulated by updateBoard toward the next audioPlayer.advance step; openMenu
     * and openOptionsMenu zero it.
     *
     * Zeroed when a spectated turn starts, then grows by frameDelta on each frame the banner is
     * shown.
     */
    private static int trackTimer;
    private static int idleTimer;
    private static int bestRankA;
    private static int dealTargetY;
    /**
     * Latch that makes startMove and openMenu run once per spectated turn; it is set here and
     * reset elsewhere.
     */
    private static boolean hintVisible;
    private static AdpcmChannel chipAnimation;
    /**
     * Number of samples in colorCache. When (beatCounter - 1) is a multiple of 3, the chip block
     * draws either the graph or the score table.
     */
    private static int beatCounter;
    private static int scrollY;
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
    /**
     * Public, so callers outside the class can read or change the stored ints directly.
     */
    public static int[] cheatHistory;
    /**
     * Countdown before pendingAction runs, decreased by frameDelta each tick of state 8.
     */
    private static int actionDelay;
    private static int autoMode;
    /**
     * An action queued for the key-driven seat, or -1 for none; it is reset to -1 after running
     * and when a dialog is cancelled.
     */
    private static int pendingAction;
    private static Game2 instance;
    /**
     * Per-slot save records indexed by currentSlot; step 1 reads byte offsets 389 through 949 from
     * the selected record when betPlaced is set.
     *
     * Per-profile byte arrays; bytes 950 to 954 hold an initialised flag followed by vibration,
     * volume, difficulty and stage, and 950 equal to 0 marks a profile that still needs its first
     * setup.
     *
     * One byte array per save slot, written as a whole record by `writeRecord`. `saveHeader` touches
     * slots 0, 1 and 2, so at least three non-null arrays must exist.
     *
     * Per-slot byte records indexed by currentSlot. setState writes byte 369 of the current record
     * before calling saveHeader.
     */
    private static byte[][] saveData2;
    private static int packIndex;
    /**
     * History buffer of 60 ints. chargeMeter is the number of filled entries, and -1 marks an
     * unused entry.
     *
     * Graph samples, read up to beatCounter entries; an entry of -1 marks the end of the recorded
     * series.
     */
    private static int[] colorCache;
    private static boolean screenCleared;
    private static String message;
    public static boolean busy;
    private static boolean savedMessageShowing;
    /**
     * Milliseconds the current message has been shown. updateMessage adds frameDelta to it each
     * frame.
     */
    private static int messageTimer;
    /**
     * Nodes with an index at or past this value are drawn with the locked tile and cannot be
     * selected.
     *
     * Also the menu mode set by setMenuMode: mode 4 makes the mode 13 and 14 dialog show the
     * before, gain and after rows; any other mode shows dialogBody instead.
     */
    private static int reachableNodes;
    private static int animTick;
    private static String headerText;
    private static String dealerName;
    private static boolean clearedLevel;
    private static boolean showHint;
    private static String footerText;
    /**
     * Counts regular state-1 ticks in table mode 1; the profile is saved on the tick after it
     * reaches 4, so once every fifth tick, and saved records whether that tick saved.
     */
    private static int repeatCount;
    private static boolean saved;
    /**
     * Milliseconds without a hand action. The hint text may appear once this reaches 2000.
     */
    private static int hintTimer;
    /**
     * Y of the tag-5 entry recorded during the entry pass; while it is -1, both the marquee and
     * the blinking icon after the entry pass are skipped.
     */
    private static int animTick2;
    /**
     * Scales the bet step in the adjuster. A fresh press or the release of an adjust key sets it
     * to 0, and entering a raise sets it to -1, which blocks adjustment until the keys are
     * released.
     */
    private static int holdCount;
    private static boolean roundOver;
    private static boolean[] newBadges;
    /**
     * Stack of node ids indexed by menuDepth; menuPath[menuDepth] is the node row of actionTable
     * that drawScreen lays out.
     *
     * menuPath[menuDepth] is the actionTable row of the menu currently shown.
     *
     * Stack of menu ids, with menuDepth pointing at the entry for the visible menu; back pops one
     * level and select pushes the target id.
     *
     * Stack of menu ids with the root at index 0; `menuDepth` indexes the top entry, which is the
     * menu being shown.
     *
     * Stack of menu ids, with the current menu at menuStack[stackTop]. State 37 only pushes a
     * choice while stackTop is below 10.
     */
    private static int[] menuPath;
    private static int[] seatBets;
    private static int menuDepth;
    /**
     * Position of the cursor within the current menu's item list, which is itemCount long.
     *
     * Menu id that started a name entry or profile setup, or -1; a confirmed name goes to menu 58
     * when this is set and pops one level when it is -1.
     */
    private static int returnMenu;
    /**
     * Achievement mask of the current profile, saved in header bytes 5 to 8.
     */
    private static int achievements;
    private static int cursorIndex;
    private static int itemCount;
    private static int unlockedFlags;
    private static int menuOptionCount;
    private static int optionIndex;
    private static boolean popupVisible;
    private static int pageNumber;
    private static int scrollBarHeight;
    private static int scrollLines;
    private static int scrollFirstLine;
    private static int scrollSpeed;
    private static String 		statusText;
    private static boolean scrollDone;
    /**
     * Jagged short arrays hold values only from -32768 to 32767, so any number stored in a row
     * must fit that range.
     */
    /**
     * Menu table: node rows hold a title string id in column 2 and child entry ids from column 6
     * on; entry rows hold a tag in column 0, a string id in column 1 and a style in column 3.
     */
    // Menu entries; from column 6 on, a menu row lists the indices of its items.
    /**
     * Menu table rows indexed by menu id: column 0 is an action code, column 3 a type, column 5
     * equal to -1 blocks back, and column 6+n is the child menu of row n.
     */
    /**
     * Rows indexed by menu or item id. For a menu, column 5 is the parent sub-mode (-1 blocks
     * popping in state 37) and columns 6 onward list its item ids. For an item, columns 0, 1 and 3
     * select how it reacts to keys.
     */
    private static short[][] actionTable;
    /**
     * Selects which column pair of gridCoords applies.
     */
    private static int shopPage;
    /**
     * Added to the node index to get the module of scene sprite 2 whose coordinates place that
     * node.
     */
    private static int panelState;
    /**
     * Map marker phase. 0 means at rest, 1 means easing toward the target, 2 means snapping onto
     * it, 3 means opening the option list and 4 means the option list takes the keys.
     */
    private static int cursorPhase;
    private static int mapCursorX;
    private static int mapCursorY;
    private static int targetX;
    private static int itemIndex;
    private static int optionCount;
    private static int textColor;
    private static int autoTimer;
    private static int blinkPhase;
    private static int lastOption;
    private static int highlightColor;
    /**
     * Bit 0 set means the cached map background must be repainted on the next drawItemIcons call,
     * which clears the bit.
     *
     * Bits OR-ed here: 1 after a bonus skip or a finished hand, 8 when the menu opens by key or a
     * bonus step ends.
     *
     * Bit flags for layers that need repainting: 1 is the table background, 0x20 is the sprites[8]
     * frame only, and 8 is the intro backdrop. Each bit is cleared once its layer is drawn, so the
     * layer is skipped until someone sets the bit again.
     *
     * Bit 1 widens the next lower-panel repaint to the whole screen. Bit 8 is set by the
     * transitional states. Bit 0x10 asks the map state to repaint its lower panel and is cleared
     * once that is done.
     */
    static int dirtyFlags;
    private static String descriptionText;
    /**
     * Set when the map option list opens. While it is set, list scrolling and the lower-panel
     * caption are skipped.
     */
    private static boolean showDetails;
    private static String[] playerNames;
    private static int previousAchievements;
    /**
     * Each record uses 28 ints here: entry 0 is the unlock bit mask, entry 5 + group * 6 holds a
     * record score followed by five packed cards, and entries 23 to 27 hold packed stats or -1.
     *
     * Per slot: column 1 is compared with level costs and shown as a label, and column 2 must
     * exceed 1 before a graph is drawn.
     *
     * Per-profile ints; column 1 is the value checked against catalog requirements, and bit 24 of
     * column 0 stores the flag chosen at name entry.
     *
     * Per-slot ints: index 0 is an achievement bitmask, 1 to 5 are read and written through the
     * slot-value helpers or directly, and 6 to 22 hold best records. Only the first 28 entries are
     * saved.
     *
     * Indexed by currentProfile; entry 1 is compared with the room's buy-in.
     *
     * Per-stage numbers; column 1 is shown on the map in mode 1 and also caps the value adjuster's
     * maximum.
     *
     * Three profiles of 28 ints each. Entry 2 counts stored results, and entries 23..27 hold the
     * last five results, each packed as one int.
     */
    public static int[][] cardStats;
    public static int currentSlot;
    /**
     * Input code for this frame: negative means none, 18, 5 and 11 select, 19 goes back, 1, 2, 8
     * and 14 flip the dialog choice, and 3/10 and 4/12 step values down or up in cycleOption.
     *
     * Key code for this frame, from readKey. Handlers set it to -1 to consume a press so later
     * checks in the same frame ignore it.
     */
    private static int key;
    private static int entryStep;
    private static int dialogTextId;
    private static int dialogYesId;
    private static int dialogNoId;
    private static int baseDamage;
    /**
     * Text page (screens 2 and 27): scroll positions, title text id and arrow limit, set with the
     * body (message2) when the page opens.
     */
    private static int lineCount;
    private static int titleId;
    private static int pageLines;
    /**
     * Recursion depth of navigateMenu; at 0 the cursor stops at the ends of the list, deeper it
     * wraps around.
     */
    private static int skipDepth;
    /**
     * Screen mode and sub-mode saved before a message dialog opens, then restored by changeScreen
     * when the dialog closes.
     */
    private static int savedMode;
    private static int savedSubMode;
    private static int value;
    private static int statHeight;
    private static int statRowHeight;
    private static int statHeaderHeight;
    private static int statScroll;
    private static boolean warped;
    /**
     * False until the intro of state 18 has been passed; the first key-driven turn detours there.
     */
    private static boolean introShown;
    /**
     * Read by nothing: the buy-in offered and charged when action 42 confirms is baseDamage.
     */
    private static int pendingCost;
    private static int optionCountG;
    private static int optionValue;
    private static boolean soundPending;
    private static int confirmIndex;
    private static String recordStoreName;
    private static boolean resumeTrack;
    private static boolean restoreTrack;
    private static boolean pointerHeld;
    /**
     * Three ints per entry, packed in step 7: the first holds two 16-bit positions, the second
     * holds the sheet slot, track, one more byte and the pan, and the third holds the sheet index.
     *
     * Three ints per sprite entry. `spriteCount` bounds how many entries are read.
     */
    private static int[] animFrames;
    private static int animEntryCount;
    private static int animCount;
    /**
     * Sized in step 7 to the number of animFrames entries whose track byte is not 255, then filled
     * in the same order in step 10.
     */
    private static AdpcmChannel[] animations;
    /**
     * Allocated with 400 entries in initTables, but showChoiceDialog replaces it with the array
     * returned by wrapText and reads element 0 as the number of wrapped lines.
     *
     * Element 0 is read as the line count of the text most recently drawn with wrapping.
     *
     * Set by wrapText in drawTitle; drawMenuEntries reads element 0 as the number of extra lines
     * to step over after each body text.
     *
     * Line-wrap data returned by wrapText and passed straight back to drawWrapped for the same
     * text and font.
     */
    private static short[] glyphWidths;
    private static String resourcePrefix;
    private static String tipTitle;
    private static String loadingText;
    private static String appNameText;
    private static boolean firstLoad;
    private static String pressKeyText;
    private static int 			scrollPos;
    private static boolean betSet;
    private static String languagePath;
    private static String[] menuTexts;
    private static int pageIndex;
    private static int pageCount;
    /**
     * Turns key indices into the codes passed to ExternalMenu.handleKey in state 21. It is built
     * only during the first load, and only when ExternalMenu.getStatus() is not -1.
     */
    private static int[] keyMap;
    private static String[] menuItems;
    /**
     * Starts at 88, half of the 176-pixel default screenWidth.
     *
     * Non-zero when state 3 must repaint its page; it is set whenever one of key slots 3, 10, 4 or
     * 12 is held.
     */
    private static int needsRepaint;
    private static int frameCounter;
    private static int previousKey;
    private static int highlightIndex;
    private static int lastSeatType;
    /**
     * Unlike the static fields around it, this is an instance field, so each Game2 object keeps
     * its own value, starting at 0.
     *
     * State to enter when the seat animation of state 4 ends, or -1 to continue through
     * updateNextStep instead.
     */
    private byte nextState;
    private static int keyRepeatTimer;
    /**
     * Public and static, so one value is shared across all instances and readable or writable from
     * outside the class.
     *
     * Used as a countdown in the chip block: it drops by one on each qualifying pass and is forced
     * to 0 once the phase is not 1.
     */
    public static int volume;
    private static boolean betChanged;
    public static boolean dataReady;
    private static int idleTime;
    private static boolean fromGame;
    private static boolean backRequested;
    private static boolean thirdPhaseDone;
    private static boolean fourthPhaseDone;
    private static boolean firePressed;
    private static byte savedTrack;
    private static int			loadTotal;
    /**
     * Position of the staged loader. runLoadStep advances it once per call until it reaches
     * loadStepCount, and then sets loadDone.
     */
    private static int transitionStep;
    private static int hudFlags;
    private static int pendingTransition;
    private static boolean transitionActive;
    private static boolean 		transitionDone;
    private static boolean transitionIn;
    private static boolean transitionOut;
    private static int fillColor;
    private static int blinkTimer2;
    /**
     * A mutable Image together with the Graphics below, stored statically so every instance shares
     * the same off-screen surface.
     *
     * Copied onto screenGraphics at the origin on every redraw; its height also bounds the
     * canvasGraphics clip while the intro backdrop is drawn.
     *
     * Off-screen 176x208 image, created lazily in load step 2. Many states draw their background
     * into it through backGraphics and copy it to the screen each frame.
     */
    private static Image backBuffer;
    /**
     * Protected static, so subclasses in other packages could reach it, although the final class
     * itself allows none; within the package it is visible as well.
     *
     * Draws directly to the screen, while graphics is the current target. The map lower-panel
     * repaint swaps graphics to this one temporarily and then restores it.
     */
    protected static Graphics canvasGraphics;
    /**
     * Indexed by column 0 to 8, then row; rows are 4 in fourCardMode and 2 otherwise, and only
     * columns 0, 2 and 7 are ever filled.
     */
    private static Card[][] tiles;
    /**
     * Nine entries, the same count as slotX, slotY, slotKinds, slotFrames and slotFlips, so one
     * index 0 to 8 is valid in all of them.
     *
     * Five cards built from the first five bytes of the current stage row of activeLevel.
     */
    private static Card[] buttonRow;
    private static int[] lineWidths;
    /**
     * Per-column frame index chosen in loadStage from lineWidths and painted by renderFrame.
     */
    private static int[] 		slotCounts;
    /**
     * Used by navigateMenu as the first visible row of a three-row menu window when currentKey2 is
     * 0.
     *
     * One bit per panel index; drawPanel does nothing unless its bit is set.
     */
    private static int idleTicks;
    private static Actor[] actors;
    private static int[] hpTable;
    private static int[] layerOffset;
    private static PngTileSheet dialogBox;
    private static boolean dialogActive;
    private static boolean dialogClosing;
    /**
     * True while an action dialog is open; it blocks the key-18 menu shortcut.
     */
    private static boolean dialogOpen;
    private static boolean trackChanged;
    /**
     * Animation step of the dialog panel. It counts up while opening and down while closing.
     */
    private static int dialogPos;
    private static String dialogText;
    private static int dialogLine;
    private static int dialogDelay;
    private static int[] layerIndexA;
    private static int[] layerIndexB;
    private static int[] layerIndexC;
    /**
     * Like labelOffsets, frameTable and the position arrays, holds 18 values, which is two for
     * each of the nine slot entries.
     */
    private static int[] frameOffsetX;
    private static int[] labelOffsets;
    private static int[] frameTable;
    private static int frameIndex;
    private static boolean loseFlag;
    private static boolean checkPending;
    private static boolean shakeOn;
    private static int resourceIndex;
    /**
     * Offsets stored as shorts cannot exceed 32767, which limits how large any offset kept here
     * can be.
     */
    private static short[][] 	screenGroups;
    private static byte[][] layoutTop;
    private static byte[][] 	layoutMiddle;
    private static byte[][] 	layoutBottom;
    private static byte[][] 	layoutSide;
    private static byte[][] layoutFooter;
    private static byte[][] 	byteMapF;
    /**
     * Set only when loadStage is entered with dialogType 3; switches columns to four cards and
     * slot data to byteMapF.
     */
    private static boolean 		fourCardMode;
    private static int 			columnTheme;
    private static int 			stageIndex;
    private static int 			stageCursor;
    private static String 		caption;
    /**
     * One row per stage; its length is the total shown in the "n/total" counter.
     */
    private static byte[][] activeLevel;
    private static byte[][] activeSlotData;
    private static int[] buttonX;
    private static int[] 		buttonAltX;
    private static int[] buttonAltX2;
    private static int[]		buttonColor;
    private static int[] lowPositions;
    static PngTileSheet[] buttonSprites;
    private static PngTileSheet[] buttonsB;
    private static String wrappedText;
    /**
     * When 1, the raise key opens the adjuster directly and raises are capped by computeMinRaise;
     * otherwise the raise key opens dialog 2.
     */
    public static int variant;
    private static int dialogType;
    private static int dialogStep;
    /**
     * Game state a load through state 25 ends in: 42 the text viewer, 33 a lesson (step 30 loads it,
     * and loadStage enters state 34).
     */
    private static int queuedState;
    /**
     * Game state to enter after a loading or HUD step; it is set to -1 as soon as it is used, so
     * each value applies once.
     */
    private static int returnState;
    private static int helpStep;
    private static int helpVariant;
    /**
     * One static Player reference shared by every instance, null until one is created.
     */
    private static Player musicPlayer;
    /**
     * Final fixes the array reference only; its boolean elements start false and can still be
     * changed inside the class.
     *
     * A blank final assigned once in the static block, so the reference is fixed but single flags
     * can still be changed.
     *
     * Marks which of the 28 chunks in resource "/6" step 13 turns into streams.
     *
     * Per-track switch; playTrack skips any track whose entry is false.
     */
    private static final boolean[] boolTable;
    /**
     * Each element is an in-memory stream; the array and its entries stay null until filled.
     *
     * Lazily built cache of 28 track buffers, one per track number, filled by loadTrack.
     */
    private static ByteArrayInputStream[] resourceStreams;
    public static int currentTrack;
    /**
     * Track to replay on the next onFrame, or -1 for none; updateMusic sets it and onFrame always
     * either plays it or clears it.
     */
    private static int pendingTrack;
    private static int 			loopCount;
    /**
     * Public static Graphics, so outside classes can draw through it once it has been set.
     */
    public static Graphics screenGraphics;
    private static Graphics bufferGraphics;
    private static Graphics clipGraphics;
    /**
     * Set by updateMusic and consumed by onFrame, which runs its resume block only while this is
     * true.
     */
    static boolean debugFlag;
    /**
     * Chooses the handler in updateState. The value -1, set on quit, matches no case, so later
     * frames only run the cheat check and gc.
     */
    private static int currentKey;
    /**
     * Held as a long, unlike the int frame fields beside it, so it can store values past the int
     * range.
     */
    private static long frameStart;
    private static boolean fullRedraw;
    private static int screenWidth;
    private static int screenHeight;
    private static Display display;
    private static boolean painting;
    private static MIDlet midlet2;
    private static int centerX;
    /**
     * An instance long, so each Game2 object keeps its own copy, starting at 0.
     */
    private long frameTime;
    /**
     * Starts at -1, which no real canvas width can equal.
     */
    private static int lastWidth;
    private static Image offscreenImage;
    private static Graphics offscreenGraphics;
    private static boolean offscreenRedraw;
    /**
     * Elapsed time added to the millisecond timers each frame.
     *
     * Elapsed-time step added to the dialog and idle timers on each drawScreen call; dialog timing
     * is measured in these units.
     *
     * Time step added to every timer each tick and passed to animations and seat movement.
     *
     * Added each frame to autoTimer and tapTimer, which are compared against 300 and 800.
     *
     * Added to splashTime on each splash frame. The splash ends once the sum reaches 3000.
     */
    static int frameDelta;
    private static long lastTime;
    /**
     * Half of this value is added, in 1/256-pixel units, to each graph sample's x before shifting,
     * as a rounding offset.
     */
    private static int lastTick;
    private static int frameCount;
    /**
     * A static reference to a Game2 lets any code reach one shared object without having it passed
     * in, and it is null until assigned.
     */
    static Game2 current;
    /**
     * Key hold counters; a value above 0 means held, and only indices 3, 4, 10 and 12 are read
     * here.
     *
     * Per-key state read by index; the code treats a negative entry as a fresh press, a positive
     * one as a key held for some ticks, and zero as idle.
     *
     * Per-frame snapshot of keyInput: 0 means idle, a positive value counts the frames the key has
     * been held, and a negative value means it was released since the previous frame.
     *
     * Per-key state bytes. Negative values trigger an immediate step, positive values count as
     * held, and a held value whose low two bits are zero triggers an auto-repeat step.
     *
     * Indexed by key index. The splash prompt and the press-key screen treat a negative entry as a
     * press.
     */
    private static byte[] keyStates;
    /**
     * Live key counters written by keyPressed and keyReleased and aged by paint; both key arrays
     * have cellSize2 slots, indexed by the byte that getKeyState returns.
     */
    private static byte[] keyInput;
    /**
     * While positive, paint clears both key arrays every frame; the value 0x7FFFFFFF is never
     * counted down, so it blocks keys until something resets it.
     */
    private static int keyBlockTime;
    private static int settingsSize;
    /**
     * Hashtable synchronizes its methods and rejects null keys and null values with a
     * NullPointerException, so anything stored in these caches must be non-null.
     *
     * hashA receives sixteen key-to-code entries in the constructor, and hashB maps 1 to 5 onto
     * themselves.
     */
    private static Hashtable hashA;
    private static Hashtable hashB;
    private static int cellSize2;
    private static int maxWidth;
    /**
     * One shared Random; every call through it advances the same generator, so draws from all
     * callers are interleaved.
     */
    private static Random random;
    private static int sortStride;
    private static int sortOffset;
    private static int[] sortOrder;
    private static int[] sortKeys;
    private static int startupStep;
    private static int deckCount;
    private static String currentName;
    private static InputStream dataStream;
    /**
     * 1 reads files through getResource and 3 reads resourceData from dataStart; openStream
     * returns null for any other value.
     */
    private static int sourceType;
    private static byte[] resourceData;
    /**
     * String table: dataIndex holds dataCount+1 start offsets into dataBytes, and entry i spans
     * dataIndex[i] up to dataIndex[i+1].
     */
    private static int 			dataCount;
    /**
     * Bytes consumed from dataStream since it was opened; seekChunk compares it with a target
     * offset to decide between skipping forward and reopening.
     */
    private static int dataOffset;
    /**
     * Total entry count over all chunk files of the current resource; the last file's entry count
     * is derived from it.
     */
    private static short chunkTotal;
    /**
     * Byte offsets of the entries in the current chunk file, with one extra element that gives the
     * end of the last entry.
     */
    private static int[] chunkOffsets;
    private static short chunkNumber;
    /**
     * Index of the first entry held by each chunk file; there are chunkNumber of them, in
     * ascending order.
     */
    private static short[] chunkStarts;
    private static int chunkIndex;
    private static int currentFlag;
    private static boolean dirtyChunk;
    private static byte[] skipBuffer;
    private static byte[][] bufferGrid;
    /**
     * Set to currentTime + 200 after a vibration, so a new one starts only once currentTime has
     * passed it.
     */
    private static long vibrateUntil;
    /**
     * Running count of bytes consumed by the stream readers, updated by readCountedByte and
     * readFully.
     */
    private static int bytesRead;
    private static int chunkCount;
    private static String encoding;
    private static byte[] 		dataBytes;
    /**
     * Holds dataCount + 1 offsets, so string i spans dataBytes from dataIndex[i] up to dataIndex[i
     * + 1].
     */
    private static int[] 		dataIndex;
    private static String[] nameArray;
    /**
     * A single static RecordStore handle shared by all instances and null until opened.
     */
    private static RecordStore recordStore;
    /**
     * Last colour passed to setFillColor, cached so the one-element kTable is refilled only on
     * change.
     */
    private static int fillColor2;
    private static int[] kTable;
    private static boolean loading;
    /**
     * Static final, so the value cannot change after class initialization.
     *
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
    static Graphics overlayGraphics;
    private static int tileX;
    private static int tileY;
    private static String[] strings;
    private static byte[] data;
    /**
     * The explicit 0 matches the default that an int field would get anyway.
     */
    private int decodeIndex = 0;
    private int frameMillis = 64;
    private long endTime = 2048;
    private static long checksum;
    private static MIDlet midlet;
    private Image introImage;
    /**
     * Every new instance starts with this byte set to 2, separately from the static fields.
     *
     * Required value of the first byte of an encrypted blob; decryptData rejects any other header
     * byte.
     */
    private byte byteG = 2;
    /**
     * Each instance gets its own 256-byte array; final keeps the array itself fixed, valid indexes
     * run from 0 to 255, and its contents can still change.
     *
     * RC4 permutation of 0..255, filled by initRc4 and then changed on every byte by rc4Crypt.
     */
    private final byte[] byteBuffer = new byte[256];
    /**
     * indexH and indexI are the two RC4 stream positions, kept between rc4Crypt calls so one
     * keystream can span several calls.
     */
    private int indexH;
    private int indexI;
    /**
     * indexJ through indexN2 hold the five SHA-1 chaining words between blocks.
     */
    private int indexJ;
    private int indexK;
    private int indexL;
    private int indexM;
    private int indexN2;
    /**
     * Despite the name this grows by 512 per block, so it counts message bits, which is what the
     * SHA-1 length field needs.
     */
    private long sha1ByteCount;
    /**
     * Number of buffered bytes in dataG that have not yet filled a 64-byte block.
     */
    private int indexP2;
    private byte[] dataG;
    private int[] dataH;
    /**
     * Start counter that gates currentTime, getResource and getCurrentDisplayable; all three
     * behave as disabled while it is below 1.
     */
    private static int launchStage;
    /**
     * Ten int and long pairs, set when the class is initialized. They are not final, so code in
     * the class may reassign them, and every instance then sees the new values.
     */
    private static int firstMixInt = 441884698;
    /**
     * The long fields are given int-sized literals, which Java widens to long when it stores them.
     *
     * Offset subtracted from each string hash before comparison; the constructor sets it to 0.
     */
    private static long checksumBase = 533027437;
    private static int secondMixInt = 448096727;
    private static long secondMixLong = -1634563036;
    /**
     * Expected hashes of strings[4], strings[8] and strings[16] after the offset is subtracted.
     */
    private static int expectedChecksum4 = -2036665408;
    private static long thirdMixLong = 1697574995;
    private static int fourthMixInt = 519592210;
    private static long fourthMixLong = 64435072;
    private static int expectedChecksum8 = -500627498;
    private static long fifthMixLong = 3172254;
    private static int sixthMixInt = 19545;
    private static long sixthMixLong = 1800439750;
    private static int seventhMixInt = -1175099467;
    private static long seventhMixLong = -1484669029;
    private static int eighthMixInt = 3169526;
    private static long eighthMixLong = -1846323296;
    private static int expectedChecksum16 = -270746416;
    private static long ninthMixLong = -1080626241;
    private static int tenthMixInt = -1867857405;
    /**
     * Like the other pairs, this is a static field shared by every instance rather than one held
     * per object.
     */
    private static long tenthMixLong = -1080626241;

    /*
     * Keeps the program's game state in static fields of a Canvas subclass and sets all of it up in
     * one static initializer, which runs once when the class is first loaded. Because every field is
     * static, all instances and all callers read and write the same copy. The initializer first sets
     * screen, buffer and loading defaults. It then builds fixed jagged int, short and byte lookup
     * tables for keypad text, table rows, groups, screens, layouts and slot positions. Last, it reads
     * the bundled "/_bb" resource into data; since that read comes last and its exceptions are
     * swallowed, a failure there cannot stop class initialization or undo the earlier assignments.
     *
     * Final, so it cannot be subclassed. Extending Canvas gives it a drawable screen with key and
     * pointer events, and implementing Runnable lets an instance be passed to a Thread.
     */

    static {
        // All 20 entries start as null.
        strings = new String[20];
        // Receives the contents of the "/_bb" resource at the end of this block; its length of 510
        // caps how many bytes the read can store.
        data = new byte[510];
        launchStage = 0;
        screenGraphics = null;
        bufferGraphics = null;
        clipGraphics = null;
        screenWidth = 176;
        screenHeight = 208;
        centerX = 83;
        // -1 cannot match any real canvas width.
        lastWidth = -1;
        offscreenImage = null;
        offscreenGraphics = null;
        offscreenRedraw = true;
        lastTick = -9999;
        cellSize2 = 24;
        maxWidth = 256;
        sortStride = 256;
        sortOffset = 804;
        startupStep = 0;
        encoding = "UTF-8";
        loading = false;
        debugEnabled = false;
        loaded = false;
        loadProgress = 0;
        cachedTiles = null;
        tileImage = null;
        overlayGraphics = null;
        tileX = 0;
        tileY = 0;
        // Letters reachable from each phone keypad digit
        keyChars = new char[][]{{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
                {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
                {'W', 'X', 'Y', 'Z', '9'}};
        // Six rows of eight ints each. The first column runs 6 to 11 and continues in rankTable's
        // first column, which runs 12 to 19.
        levelTable = new int[][]{{6, 10, 4, 0, 50, 200, 1, 2}, {7, 30, 5, 0, 100, 500, 5, 10},
                {8, 50, 7, 1, 1000, 5000, 10, 20}, {9, 70, 8, 1, 4000, 8000, 100, 200},
                {10, 90, 8, 1, 6000, 100000, 300, 600}, {11, 100, 8, 1, 50000, 250000, 500, 1000}};
        // Jagged: the eight rows hold 11, 13, 15, 13, 17, 17, 17 and 17 ints, so a loop over a row
        // must use that row's own length.
        tileMap = new int[][]{{12, 10, 1, 0, 1, 0, 2, 100, 258, 50, 258},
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
        gridCoords = new int[][]{{0, 1, 0, 0}, {1, 3, 0, 1, 1, 0, 1, 1}, {2, 1, 0, 2}, {3, 2, 0, 3, 1, 2}, {4, 1, 0, 4},
                {5, 3, 0, 5, 1, 3, 1, 4}, {6, 2, 0, 6, 1, 5}, {8, 1, 0, 7}};
        // Eight entries, as many as groupTable has rows.
        colorTable = new int[]{1618032, 10489872, 1618032, 1618032, 10516544, 10489872, 10489872, 3166360};
        cameraX = 0;
        cursor = -1;
        gameMode = -1;
        animTick3 = 0;
        cursorRow = 0;
        lastAction = 0;
        colorCount = 0;
        cardSuit = -1;
        difficulty3 = -1;
        colorIndex = -1;
        styleIndex = -1;
        cardFlagB = -1;
        softKeyBar = null;
        audioPlayer = null;
        trackTimer = 0;
        scrollY = 0;
        bestRankB = -1;
        armorLeft = 0;
        bestRankC = 0;
        bestExtraC = 0;
        activeSlot = 0;
        message = "";
        saved = false;
        // Jagged short rows. Most have six values, and some add more after the sixth, but {0, -1,
        // -1, 15, -2} has only five, so reading index 5 needs a row-length check. All values fit
        // the short range; the largest here is 487.
        actionTable = new short[][]{{0, -1, -1, 0, 1, -1, 1, 27, 5, 6, 91, 4, 3, 8}, {7, 3, 3, 0, 1, 5, 9, 89, 10, 11},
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
        dirtyFlags = 1;
        descriptionText = "";
        showDetails = false;
        currentSlot = 0;
        key = 0;
        warped = false;
        pendingCost = 0;
        soundPending = false;
        resumeTrack = true;
        restoreTrack = false;
        pointerHeld = false;
        firstLoad = true;
        keyMap = null;
        menuItems = new String[]{"/EN"};
        // 88 is 176 / 2, the centre of the default screenWidth set above.
        needsRepaint = 88;
        frameCounter = 0;
        volume = 0;
        betChanged = true;
        dataReady = false;
        fromGame = false;
        backRequested = false;
        thirdPhaseDone = false;
        fourthPhaseDone = false;
        savedTrack = -1;
        // Creates nine null references; a Slot must be stored at an index before its members are
        // used there, or the access throws NullPointerException.
        actors = new Actor[9];
        lineWidths = new int[9];
        slotCounts = new int[9];
        dialogBox = null;
        dialogActive = false;
        dialogClosing = false;
        // slotKinds alternates 0 and 2 across the nine entries. Like slotFrames and slotFlips, it
        // holds one value per slot index 0 to 8.
        layerIndexA = new int[]{0, 2, 0, 2, 0, 2, 0, 2, 0};
        layerIndexB = new int[]{0, 0, 1, 0, 3, 2, 0, 2, 0};
        layerIndexC = new int[]{0, 1, 0, 1, 0, 1, 0, 0, 1};
        // The 18 values form nine pairs, one per slot index; for example, the pair at indices 4
        // and 5 is (25, 12).
        frameOffsetX = new int[]{20, 0, 0, 0, 25, 12, 0, 0, 0, 0, 0, 0, 0, 0, -24, 12, 0, 0};
        labelOffsets = new int[]{-3, -35, 2, -36, 27, -25, 5, 31, 7, 29, -7, 31, -7, 31, -25, -24, -6, -38};
        int[] spareOffsets = {-25, -55, 12, -40, 24, -35, 24, 29, 12, 39, -12, 39, -24, 29, -24, -35, -12, -40};
        // The pairs run (0,0), (0,0), (9,0), (18,0), (27,0), then back as (27,1), (18,1), (9,1),
        // (0,1). The first value steps by 9, and the second switches from 0 to 1 on the way back.
        frameTable = new int[]{0, 0, 0, 0, 9, 0, 18, 0, 27, 0, 27, 1, 18, 1, 9, 1, 0, 1};
        frameIndex = 0;
        loseFlag = false;
        checkPending = false;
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
        byteMapF = new byte[][]{{127, 127, 127, 127, 127, 127, 127, 127, 127, 127, 127, 127},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {17, 43, 8, 7, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {3, 51, 35, 58, 0, 0, 0, 0, 0, 0, 0, 0}, {127, 127, 127, 127, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {33, 1, 45, 13, 0, 0, 0, 0, 0, 0, 0, 0},
                {18, 34, 50, 2, 0, 0, 0, 0, 0, 0, 0, 0}, {18, 34, 50, 2, 0, 0, 0, 0, 0, 0, 0, 0}};
        columnTheme = 0;
        // 18 values for the nine slots. compactPositions, widePositions, narrowPositions and
        // lowPositions share the same 18-value shape, so switching slotPositions among them keeps
        // every index valid.
        buttonX = new int[]{88, 118, 52, 118, 13, 97, 24, 35, 58, 26, 115, 26, 153, 35, 162, 97, 123, 118};
        int[] sparePositions = {71, 96, 40, 96, 13, 78, 33, 43, 71, 35, 104, 35, 143, 43, 162, 78, 135, 96};
        buttonAltX = new int[]{90, 118, 49, 115, 8, 103, 8, 34, 46, 20, 129, 18, 167, 34, 167, 103, 129, 115};
        buttonAltX2 = new int[]{76, 92, 55, 96, 33, 88, 27, 38, 52, 35, 110, 35, 143, 38, 129, 88, 121, 96};
        buttonColor = new int[]{88, 93, 56, 96, 26, 87, 26, 41, 57, 32, 118, 32, 149, 41, 149, 87, 119, 96};
        lowPositions = new int[]{70, 78, 57, 91, 40, 75, 26, 55, 57, 46, 118, 46, 149, 55, 150, 79, 118, 91};
        // 41 sheet references and 6 icon sheet references, all null at this point.
        buttonSprites = new PngTileSheet[41];
        buttonsB = new PngTileSheet[6];
        boolTable = new boolean[]{true, true, true, false, true, false, false, false, false, false, false, false, false,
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

    /**
     * Clears every cheat and pause flag, empties the digit buffer and sets the digit limit.
     */
    private static void reset2() {
        paused = false;
        allIn = false;
        turboMode = false;
        cheatActive = false;
        cheatUnlockAll = false;
        cheatCode = 0;
        digitLimit = 1;
        int n = 1;
        // Four multiplications take digitLimit from 1 to 10000.
        while (n < 5) {
            digitLimit *= 10;
            n++;
        }
    }

    private static void addCheatDigit(int digit) {
        // Drops the oldest digit once five are stored and then appends the new one. For example,
        // 12345 with 6 typed gives 2345 * 10 + 6 = 23456.
        cheatCode = (cheatCode %= digitLimit) * 10 + digit;
    }

    private static void setSoftKeys(int left, int right) {
        // While confirmed is set, the right soft key is always hidden, whatever the caller asks
        // for.
        if (saved) {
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
            } else if (gameMode != -1 && inputState != 1) {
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
        idleTimer = 0;
    }

    /**
     * Adds a value at the end of the history. When all 60 entries are full, entries 1–59 move down
     * one place, the oldest value is dropped, and the new value goes into index 59.
     */
    public static void pushHistory(int value) {
        if (idleTimer == 60) {
            System.arraycopy(colorCache, 1, colorCache, 0, 59);
            idleTimer--;
        }
        colorCache[idleTimer] = value;
        idleTimer++;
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
    private static Card[] getRating(int kind) {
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
    public static void setBetDisplay(int slotIndex, int totalPoints) {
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
    public static void adjustBalance(int delta) {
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
    public static void addStat(int totalPoints) {
        distributePoints(0, totalPoints, 0);
    }

    /**
     * Works like adjustPoints but on group 8–11. If the change does not fit, the group is rebuilt
     * from allyTeam's capacity.
     */
    public static void adjustPot(int delta) {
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
                dialogBox.drawString(g, dialogText, 88, panelY, 3);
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
        for (int i = 0; i < bonusLevel; i++) {
            GameTable.drawCard(screenGraphics, cards[i], 0, baseX, cardY);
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
        if (bonusLevel < cards.length && cards[bonusLevel] != null) {
            // slide the next card in before revealing it
            if (splashTime < baseX) {
                sprites2[4].paintFrame(screenGraphics, 3, baseX, cardY, 0, 0, 0);
                if (hasPlayed) {
                    splashTime += 8;
                } else {
                    splashTime += 15;
                }
            } else {
                GameTable.drawCard(screenGraphics, cards[bonusLevel], 0, baseX, cardY);
                splashTime = 0;
                bonusLevel++;
                // The reveal sound plays only in table phases 3, 4 and 5.
                if (session.getPhase() == 4 || session.getPhase() == 5 || session.getPhase() == 3) {
                    playSound(0, 26, 1);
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
                    if (variant == 1) {
                        sprites2[3].paintFrame(screenGraphics, playerMode > 0 ? 55 : 54, 116, y, 0, 0, 0);
                    } else {
                        sprites2[3].paintFrame(screenGraphics, playerMode > 0 ? 1 : 0, 116, y, 0, 0, 0);
                    }
                    if (playerMode > 0) {
                        for (int j = 0; j < player.hand.length; j++) {
                            // gameVariant 0 shows only the first two cards.
                            if (variant != 0 || j <= 1) {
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
                    if (inputState == 2 || inputState == 3 || inputState == 4) {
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
                    if (variant == 1) {
                        sprites2[3].paintFrame(screenGraphics, 54, 116, y, 0, 0, 0);
                    } else {
                        sprites2[3].paintFrame(screenGraphics, 0, 116, y, 0, 0, 0);
                    }
                    if (pendingAction == -1 && hintTimer >= 2000 && blinkOn && !(checkPending || gameMode == 1 || exiting)) {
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
            if (variant == 1) {
                sprites2[3].paintFrame(screenGraphics, playerMode > 0 ? 55 : 54, 116, y, 0, 0, 0);
            } else {
                sprites2[3].paintFrame(screenGraphics, playerMode > 0 ? 1 : 0, 116, y, 0, 0, 0);
            }
            // Here the hand may be null and single cards may be null, so both are checked before
            // drawing.
            if (playerMode > 0 && cards2 != null) {
                for (int i = 0; i < player.hand.length; i++) {
                    if ((variant != 0 || i <= 1) && cards2[i] != null) {
                        int index2 = (2 + (cards2[i].getRank() << 2)) + (playerMode - 1);
                        sprites2[3].setRemapIndex(cards2[i].getSuit() - 1);
                        sprites2[3].paintFrame(screenGraphics, index2, 116 - ((1 - i) * 13), y, 0, 0, 0);
                    }
                }
            }
        } else {
            if (inputState == 2 || inputState == 3 || inputState == 4) {
                blinkOn = false;
            } else {
                if (hintTimer <= 2000) {
                    hintTimer += frameDelta;
                }
                if (hintTimer >= 2000) {
                    tickBlink(1000);
                }
            }
            if (variant == 1) {
                sprites2[3].paintFrame(screenGraphics, 54, 116, y, 0, 0, 0);
            } else {
                sprites2[3].paintFrame(screenGraphics, 0, 116, y, 0, 0, 0);
            }
            if (pendingAction == -1 && hintTimer >= 2000 && blinkOn && !(checkPending || gameMode == 1 || exiting)) {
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
            clearedLevel = true;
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
                clearKeys();
            }
            return;
        }
        redrawNeeded = true;
        clearKeys();
        if (clearedLevel) {
            // message is set to null first, so that showMessage replaces it with the queued text
            // instead of appending. busy stays true because showMessage sets it.
            message = null;
            showMessage(footerText, false);
            clearedLevel = false;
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
        reachableNodes = mode;
        headerText = null;
        dealerName = null;
        switch (reachableNodes) {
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
        nextScreen = 2;
        setSoftKeys(-1, -1);
        redrawNeeded = true;
        setMode(8);
    }

    /*
     * A full-screen MIDP Canvas game screen that keeps nearly all of its state in static fields shared
     * by every method. The constructor binds the MIDlet and Display and fills two key tables, and
     * initTables allocates the sprite, font, label and stat arrays. Resuming is split into two calls:
     * updateMusic records the playing track and sets debugFlag, and the next onFrame resynchronises
     * the clocks, repaints and replays that track. Board audio goes through audioPlayer, advanced by
     * updateBoard against trackTimer, while showChoiceDialog and fillTriangle draw straight onto
     * screenGraphics.
     */

    /**
     * Runs only while confirmPending2 is true and clears it afterwards. Panel height is the
     * wrapped line count plus four spare rows for the two options; with 3 lines, advance 10 and
     * gap 2 that gives (3+4)*12 = 84, and on a 320-pixel screen the top is (320-84)>>1 = 118.
     */
    private static void showChoiceDialog(String message, String yesLabel, String noLabel, boolean flag) {
        String text = message + "\n ";
        if (confirmPending2) {
            PngTileSheet font = fonts[2];
            PngTileSheet iconSheet = buttonSprites[18];
            int lineAdvance = font.getLineHeight();
            int lineGap = font.getLineGap();
            int panelHeight = ((glyphWidths = font.wrapText(text, screenWidth - 16, screenHeight))[0] + 4) * (lineAdvance + lineGap);
            // Subtraction binds tighter than the shift, so this centres the panel vertically.
            int panelTop = screenHeight - panelHeight >> 1;
            setClipRect(0, panelTop, screenWidth, panelHeight);
            screenGraphics.setColor(0x120531);
            screenGraphics.fillRect(0, panelTop, screenWidth, panelHeight);
            iconSheet.setCurrentSheet(1);
            // Frames 6 and 7 are centred horizontally at the panel's top edge and one pixel above
            // its bottom edge.
            iconSheet.paintAt(screenGraphics, 6, screenWidth >> 1, panelTop + 88 - 88, 1);
            iconSheet.paintAt(screenGraphics, 7, screenWidth >> 1, panelTop + panelHeight + 54 - 55, 1);
            int textY = panelTop + (lineAdvance + lineGap >> 1);
            // The first option sits below all wrapped lines plus two gaps and two pixels; with the
            // numbers above, textY = 124, the first option is at 166 and the second at 166+10+4 =
            // 180.
            int yesY = textY + ((lineAdvance + lineGap) * glyphWidths[0] + (lineGap << 1) + 2);
            // flag picks which option gets the cursor, drawn 7 pixels above that option's
            // baseline.
            if (flag) {
                font.measureString(yesLabel);
                drawCursorAt(yesY - 7);
            } else {
                font.measureString(noLabel);
                drawCursorAt(yesY + (lineAdvance + (lineGap << 1)) - 7);
            } 
            drawLabelAligned(fonts[2], 0, text, screenWidth >> 1, textY, screenWidth - 16, (lineAdvance + lineGap) * 3, 0, 17);
            font.setCurrentSheet(0);
            font.drawString(screenGraphics, yesLabel, screenWidth >> 1, yesY, 17);
            font.setCurrentSheet(0);
            font.drawString(screenGraphics, noLabel, screenWidth >> 1, yesY + (lineAdvance + (lineGap << 1)), 17);
            confirmPending2 = false;
            // Restores the full-screen clip so later drawing is not confined to the panel.
            setClipRect(0, 0, screenWidth, screenHeight);
            font.setCurrentSheet(0);
        } 
    }

    /**
     * Builds the triangle from parallel strokes whose length changes by 2 per step, so a size of 5
     * gives strokes of 1, 3 and 5 pixels. Sizes below 1 draw nothing. An unknown kind sets the
     * colour but draws nothing.
     */
    private static void drawArrow(int kind, int x, int y, int size, int color) {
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
    public static void reportAction(int menu) {
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.setTrack(-1, -1);
        if (variant == 1) {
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
        if (variant == 1) {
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
        painting = true;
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
        cardSheets = new PngTileSheet[5];
        cursorX = -1;
        cursorY = -1;
        centerKey = -1;
        key = -1;
        screenCleared = false;
        savedMessageShowing = false;
    }

    /**
     * Must run before showChoiceDialog or updateBoard, since they read the arrays and fonts
     * allocated here. The hashtables are recreated and then refilled through updateNextStep.
     */
    private static void initTables() {
        sprites2 = new PngTileSheet[15];
        bigSprites = new PngTileSheet[9];
        hudSprites = new PngTileSheet[9];
        characterSprites = new PngTileSheet[29];
        cachedIcons = new PngTileSheet[29];
        bannerPanels = new PngTileSheet[7];
        fonts = new PngTileSheet[8];
        labels = new String[18];
        playerStats = new int[17];
        angleTable = new int[15];
        nextScreen = 0;
        resultsMode = false;
        gameOver = false;
        gameSpeed = 9;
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
        cheatHistory = new int[5];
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

    /**
     * Sets up the tables and key mappings, then starts the game loop thread; GloftTHM2 calls it
     * once on the canvas it builds after the intro.
     */
    public final void init() {
        initTables();
        // The start-up reset: cheat and pause flags cleared, cheat digits collected from now on.
        reset2();
        startThread2();
    }

    public static Game2 getInstance() {
        return instance;
    }

    public static String formatAmount(int index) {
        return formatScoreText(index);
    }

    /**
     * The if is redundant, so debugFlag is always true on return. The player's state is compared
     * with Player.STARTED (400): only a playing track is kept for onFrame to resume after
     * startGame.
     */
    public static void updateMusic() {
        // A second pause before onFrame (pauseApp and hideNotify both come here) keeps the track.
        boolean pausedBefore = debugFlag;
        if (!debugFlag) {
            debugFlag = true;
        }
        if (currentTrack >= 0 && musicPlayer != null && musicPlayer.getState() == 400) {
            pendingTrack = currentTrack;
            stopMusic();
        } else if (!pausedBefore) {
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
            fullRedraw = true;
            if (!painting) {
                Game2.this.repaint();
            }
            clearKeys();
        }
        redrawNeeded = true;
        // Bit 8 of dirtyFlags and bit 1 of blinkTimer2 are set on every call, not only after a
        // resume.
        dirtyFlags |= 8;
        if (currentKey2 != 4 && currentKey2 != 36 && currentKey2 != 35 && currentKey2 != 42) {
            confirmPending2 = true;
        }
        blinkTimer2 |= 1;
        // Keys 25, 26 and 28 cancel the replay; keys 8, 13 and 16 skip it; both cases clear
        // pendingTrack below.
        if (currentKey == 28 || currentKey == 25 || currentKey == 26) {
            pendingTrack = -1;
        }
        if (pendingTrack > -1 && currentKey != 16 && currentKey != 8 && currentKey != 13) {
            playSound(0, pendingTrack, loopCount);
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
        stopMusic();
        setMode(21);
        releaseStageAssets();
        introShown = false;
        saveHeader(false);
        redrawNeeded = false;
        System.gc();
    }

    public static byte getGameMode() {
        return gameMode;
    }

    // Fills bonusPoints with five distinct entries picked at random.
    private static void prepareMatch() {
        // mask marks which of the five positions are already taken, and length shrinks by one per
        // pick.
        int length = Seat.cycleB.length;
        int mask = 0;
        for (int slot = 0; slot < 5; slot++) {
            int pick = randomInt(0, length);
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
            bonusPoints[slot] = Seat.cycleB[pick];
        }
        activeSeat = 0;
    }

    /*
     * Sets up one poker-style table session and its graphics and sound, one numbered step per call to
     * applyState, working entirely through shared static fields. Step 1 builds the GameTable and its
     * Seats, either from fresh stats or by restoring a byte record in saveData2[currentSlot]. Steps
     * 2–14 load sprite sheets, fonts, animation channels, sound streams and card tables; each resource
     * read sits between a loadResource call and a resetStream call. Step 7 fills animFrames and sizes
     * animations, and steps 8–10 depend on that, so the order matters. Steps 15 and above prepare one
     * seat each.
     */

    // Runs one loading/setup step; steps above 15 are handled as step 15 for seat (state - 15).
    private static void applyState(int state) {
        // The original number is kept because step 15 and above use requestedState - 15 as the
        // seat index; for example, step 18 prepares seat 3.
        int requestedState = state;
        if (state > 15) {
            state = 15;
        }
        // When skipLoad is 1 (stage 2, game over or boss defeated), most steps take a lighter
        // branch that loads only one or two sheets.
        int skipLoad = (playerStats[4] == 2 || gameOver || bossDefeated) ? 1 : 0;
        // Cleared on every call; only steps 0, 3, 7 and 12 set it again, together with a new level
        // value.
        bossActive = false;
        switch (state) {
            case 0:
                cheatUnlockAll = false;
                // After a game over the caches are dropped before the level is reloaded.
                if (gameOver) {
                    clearCaches(false);
                }
                loadLevel(resourcePrefix, 3);
                // Any call with flagE or gameOver set moves level to 2.
                if (!resultsMode && !gameOver) {
                    break;
                }
                loadStep = 2;
                bossActive = true;
                break;
            case 1: {
                // Every cached sheet is released before a new session is built, so steps 2–14
                // always start from empty caches.
                releaseAllCaches();
                int stage = playerStats[4];
                int variant = playerStats[5];
                // A pending back request only applies to stage 1; at any other stage it is
                // dropped, along with checkPending.
                if (backRequested && stage != 1) {
                    backRequested = false;
                    if ((checkPending)) {
                        checkPending = false;
                    }
                }
                // Returning from a dialog or a back request keeps the existing session and only
                // reapplies the player's seat 0 look from cardSuit, cardFlagB and difficulty3.
                if (fromGame || backRequested) {
                    if (session != null) {
                        session.rankAssignments[0] = cardSuit;
                        session.suitAssignments[0] = cardFlagB;
                        session.bitAssignments[0] = difficulty3;
                        session.seats[0].startFrame = difficulty3;
                        session.seats[0].endFrame = cardFlagB;
                        session.seats[0].loadSprite();
                    }
                } else {
                    int idx;
                    if (stage != 0) {
                        if (stage == 1) {
                            idx = playerStats[6];
                            // In stage 1 variant 1, stats come from levelTable; baseDamage moves
                            // into timer and out of animTick3 unless a saved bet is being
                            // restored, which sets these values itself.
                            if (variant == 1) {
                                playerStats[2] = levelTable[idx][0];
                                playerStats[9] = levelTable[idx][6];
                                playerStats[10] = levelTable[idx][7];
                                playerStats[11] = levelTable[idx][1];
                                playerStats[12] = levelTable[idx][2];
                                playerStats[16] = levelTable[idx][3];
                                if (!betPlaced) {
                                    timer = baseDamage;
                                    animTick3 -= baseDamage;
                                }
                            } else {
                                // Otherwise tileMap supplies the stats, unless a saved game
                                // already exists. difficulty2 is 6 for row 0 and 9 for any other
                                // row, and assignSeats uses it later.
                                if (!hasSavedGame()) {
                                    playerStats[2] = tileMap[idx][0];
                                    playerStats[8] = tileMap[idx][4];
                                    playerStats[11] = tileMap[idx][1];
                                    playerStats[12] = tileMap[idx][2];
                                    playerStats[16] = tileMap[idx][3];
                                    playerStats[3] = 0;
                                    timer = tileMap[idx][5];
                                }
                                if (idx == 0) {
                                    gameSpeed = 6;
                                } else {
                                    gameSpeed = 9;
                                }
                            }
                            balance = 0;
                            actionTimer2 = 0;
                        } else {
                            // For any stage other than 0 and 1, playerStats[1] chooses stat 11 as
                            // 30, 60 or 100 and stat 2 as idx + 3; for example, a value of 2 gives
                            // 100 and 5.
                            if ((idx = playerStats[1]) == 0) {
                                playerStats[11] = 30;
                            } else if (idx == 1) {
                                playerStats[11] = 60;
                            } else {
                                playerStats[11] = 100;
                            }
                            playerStats[8] = 1;
                            playerStats[2] = idx + 3;
                        }
                    } else {
                        // In stage 0, playerStats[7] chooses the stat 9/10 pair (10/20, 50/100 or
                        // 100/200) when variant is 1, and sizeIndex chooses stat 2 and the
                        // 30/60/100 value of stat 11.
                        idx = playerStats[7];
                        int sizeIndex = playerStats[1];
                        if (variant == 1) {
                            if ((idx == 0)) {
                                playerStats[9] = 10;
                                playerStats[10] = 20;
                            } else if (idx == 1) {
                                playerStats[9] = 50;
                                playerStats[10] = 100;
                            } else {
                                playerStats[9] = 100;
                                playerStats[10] = 200;
                            }
                            // Variant 1 uses sizeIndex directly as stat 2, while the other variant
                            // uses sizeIndex + 3; both go through the same idx lookup in "/16"
                            // below.
                            playerStats[2] = sizeIndex + 0;
                        } else {
                            playerStats[2] = sizeIndex + 3;
                            playerStats[8] = 1;
                        }
                        if (sizeIndex == 0) {
                            playerStats[11] = 30;
                        } else if (sizeIndex == 1) {
                            playerStats[11] = 60;
                        } else {
                            playerStats[11] = 100;
                        }
                        playerStats[12] = 8;
                        playerStats[16] = 1;
                        timer = 0;
                        balance = 0;
                        actionTimer2 = 0;
                    }
                    // playerStats[2] chooses which object in "/16" becomes the hand templates, and
                    // it is assigned before the new GameTable is built from playerStats.
                    idx = playerStats[2];
                    loadResource("/16");
                    GameTable.handTemplates = (byte[]) loadData(idx);
                    resetStream();
                    saveData = new byte[16];
                    session = new GameTable(playerStats);
                    pendingState = (byte) -1;
                    player = new Seat((byte) 9, session, 0);
                    // bossDefeated always makes skipLoad 1, so hands are shuffled for every normal
                    // load and also after a boss defeat.
                    if ((skipLoad == 0 || bossDefeated)) {
                        session.shuffleHandCards(handValues);
                    }
                    // When restoring, seat 0 takes the player's look and seats 1 and up take bytes
                    // from three 9-byte blocks; for example, seat 1 reads offsets 486, 495 and
                    // 504.
                    if (betPlaced) {
                        session.rankAssignments[0] = cardSuit;
                        session.suitAssignments[0] = cardFlagB;
                        session.bitAssignments[0] = difficulty3;
                        for (int k = 1; k < ((session.rankAssignments)).length; k++) {
                            session.rankAssignments[k] = saveData2[currentSlot][k + 485];
                            session.bitAssignments[k] = saveData2[currentSlot][k + 494];
                            session.suitAssignments[k] = saveData2[currentSlot][k + 503];
                        }
                    } else {
                        session.assignSeats(gameSpeed);
                    }
                    session.dealSeats(player, handValues, baseDamage);
                    // All five cooldowns start at -1 for a new session.
                    for (int k = 0; k < 5; k++) {
                        cheatHistory[k] = -1;
                    }
                    // Layout of the restored record: 389–391 hold table progress, 392–481 hold ten
                    // bytes per seat, and the later blocks hold history, bit masks, bonuses and
                    // best-score tables.
                    if (betPlaced) {
                        session.playersRemaining = saveData2[currentSlot][389];
                        session.blindLevel = saveData2[currentSlot][390];
                        session.handNumber = readIntLe(saveData2[currentSlot], 391);
                        // Variant type 0 reads min bet and blind from tourneyCoords pairs; for
                        // example, blindLevel 3 reads entries 6 and 7.
                        if ((session.variantType == 0)) {
                            session.minBet = GameTable.tourneyCoords[session.blindLevel << 1];
                            session.blindAmount = GameTable.tourneyCoords[(session.blindLevel << 1) + 1];
                        }
                        for (int k = 0; k < ((bonusPoints)).length; k++) {
                            bonusPoints[k] = saveData2[currentSlot][k + 566];
                        }
                        activeSeat = saveData2[currentSlot][571];
                        for (int k = 0; k < 9; k++) {
                            // The seat record for k starts at 392 + k*10: six single-byte stats,
                            // then the capacity int at offset +6; for example, seat 3 uses bytes
                            // 422–427 and reads capacity at 428.
                            int offset = k * 10;
                            int capacity;
                            // A stored capacity of -1 means the seat was empty, so it is removed
                            // and its assignments are cleared.
                            if ((capacity = readIntLe(saveData2[currentSlot], offset + 392 + 6)) == -1) {
                                session.seats[k] = null;
                            }
                            if ((session.seats[k] == null)) {
                                session.rankAssignments[k] = -1;
                                session.bitAssignments[k] = 0;
                                session.suitAssignments[k] = 0;
                            } else {
                                Seat seat;
                                (seat = session.seats[k]).strength = saveData2[currentSlot][offset + 392];
                                seat.pressure = saveData2[currentSlot][offset + 392 + 1];
                                seat.points = saveData2[currentSlot][offset + 392 + 2];
                                seat.danger = saveData2[currentSlot][offset + 392 + 3];
                                seat.chance = saveData2[currentSlot][offset + 392 + 5];
                                seat.threat = saveData2[currentSlot][offset + 392 + 4];
                                seat.setCapacity(capacity);
                                // Seats other than 0 rebuild their name, kind and frames from the
                                // assignment arrays restored above; seat 0 keeps the player's own.
                                if ((k != 0)) {
                                    byte b = session.rankAssignments[k];
                                    byte b1 = session.bitAssignments[k];
                                    byte b2 = session.suitAssignments[k];
                                    if ((session.tableMode == 2 || bossDefeated)) {
                                        b = (byte) bonusPoints[activeSeat];
                                    }
                                    seat.name = GameTable.seatName(b1, b2, b);
                                    seat.kind = b;
                                    seat.startFrame = b1;
                                    seat.endFrame = b2;
                                }
                                // Type 9 seats take the player's frames, and types outside 5–8 get
                                // no frame (-1 and 0).
                                if ((seat.getType() == 9)) {
                                    seat.startFrame = difficulty3;
                                    seat.endFrame = cardFlagB;
                                } else if ((seat.getType() < 5 || seat.getType() > 8)) {
                                    seat.startFrame = -1;
                                    seat.endFrame = 0;
                                }
                            }
                            // In variant 1, a secondary seat's capacity becomes the timer and is
                            // taken off slot value 1, and animTick3 is set to its negative.
                            if (variant == 1 && session.seats[k] != null && session.seats[k].isSecondary()) {
                                timer = capacity;
                                setSlotValue(1, getSlotValue(1) - capacity);
                                animTick3 = -capacity;
                            }
                        }
                        session.dealerSeat = saveData2[currentSlot][482];
                        session.firstActor = saveData2[currentSlot][483];
                        session.secondActor = saveData2[currentSlot][484];
                        // Offsets 512–535 and 536–559 each hold six ints, one per four bytes.
                        for (int k = 0; k < 6; k++) {
                            session.usedPairBits[k] = readIntLe(saveData2[currentSlot], 512 + (k << 2));
                        }
                        for (int k = 0; k < 6; k++) {
                            session.usedStraightBits[k] = readIntLe(saveData2[currentSlot], 536 + (k << 2));
                        }
                        // Any nonzero byte restores as true.
                        for (int k = 0; k < ((session.seatInGame)).length; k++) {
                            session.seatInGame[k] = (saveData2[currentSlot][k + 560] != 0);
                        }
                        session.unusedSeatCount = saveData2[currentSlot][565];
                        for (int k = 0; k < ((angleTable)).length; k++) {
                            angleTable[k] = readIntLe(saveData2[currentSlot], 572 + (k << 2));
                        }
                        bestRankA = saveData2[currentSlot][632];
                        for (int k = 0; k < 5; k++) {
                            attackCosts[k] = saveData2[currentSlot][k + 633];
                            baseStatB[k] = saveData2[currentSlot][k + 638];
                        }
                        bestRankB = readIntLe(saveData2[currentSlot], 643);
                        armorLeft = saveData2[currentSlot][647];
                        for (int k = 0; k < 5; k++) {
                            bestKeysB[k] = saveData2[currentSlot][k + 648];
                            bestValuesB[k] = saveData2[currentSlot][k + 653];
                        }
                        bestRankC = readIntLe(saveData2[currentSlot], 658);
                        bestExtraC = saveData2[currentSlot][662];
                        for (int k = 0; k < 5; k++) {
                            bestKeysC[k] = saveData2[currentSlot][k + 663];
                            bestValuesC[k] = saveData2[currentSlot][k + 668];
                        }
                        // beatCounter is capped at 60 to match the 60 colorCache entries read
                        // below; for example, hand 75 gives 60.
                        if ((session.handNumber > 60)) {
                            beatCounter = 60;
                        } else {
                            beatCounter = session.handNumber;
                        }
                        for (int k = 0; k < 60; k++) {
                            colorCache[k] = readIntLe(saveData2[currentSlot], 673 + (k << 2));
                        }
                        // Bytes 913–949 hold the table round and nine seat stacks, the last block
                        // of the record.
                        GameTable.historyCount = saveData2[currentSlot][913];
                        for (int k = 0; k < 9; k++) {
                            GameTable.seatStacks[k] = readIntLe(saveData2[currentSlot], 914 + (k << 2));
                        }
                    }
                }
                break;
            }
            case 2: {
                // The lighter branch loads only the one icon from "/12" that matches
                // bonusPoints[activeSeat].
                if (skipLoad != 0) {
                    loadResource("/12");
                    int iconIndex = bonusPoints[activeSeat];
                    cachedIcons[iconIndex + 0] = createLayer(iconIndex + 0, 0);
                    resetStream();
                    break;
                }
                byte[] bytes;
                // The assignments are widened to ints so sortIndices can order them; the sheets
                // are then loaded in that order.
                int[] copy = new int[(bytes = session.getRankAssignments()).length];
                for (int n = 0; n < copy.length; n++) {
                    copy[n] = bytes[n];
                }
                int[] order = sortIndices(copy);
                loadResource("/10");
                for (int n = 0; n < bytes.length; n++) {
                    byte kind;
                    if ((kind = bytes[order[n]]) != -1) {
                        // Kind 9 stands for the player and is replaced by cardSuit. Kinds 6 and 8
                        // share sheets 5 and 7, so {9, 6, -1} with cardSuit 2 loads sheets 2 and 5
                        // only.
                        if ((kind == 9)) {
                            kind = cardSuit;
                        }
                        if ((kind == 6)) {
                            kind = 5;
                        } else if (kind == 8) {
                            kind = 7;
                        }
                        // The null check loads each sheet once, even when several seats share a
                        // kind.
                        if (characterSprites[kind + 0] == null) {
                            characterSprites[kind + 0] = createLayer(kind + 0, 0);
                        }
                    }
                }
                // The shared sheets 5 and 7 each get two remap tables, from chunks 9–10 and 19–20
                // of the still-open "/10".
                if (characterSprites[5] != null) {
                    for (int n = 0; n < 2; n++) {
                        byte[] frameBytes = readChunk(n + 9);
                        characterSprites[5].setRemapTable(n, frameBytes);
                    }
                }
                if (characterSprites[7] != null) {
                    for (int n = 0; n < 2; n++) {
                        byte[] frameBytes = readChunk(n + 19);
                        characterSprites[7].setRemapTable(n, frameBytes);
                    }
                }
                resetStream();
                break;
            }
            case 3:
                if ((skipLoad == 0)) {
                    byte[] bytes;
                    int[] copy = new int[(bytes = session.getRankAssignments()).length];
                    for (int n = 0; n < copy.length; n++) {
                        copy[n] = bytes[n];
                    }
                    int[] order = sortIndices(copy);
                    int second = 0;
                    int third = 0;
                    loadResource("/12");
                    for (int n = 0; n < ((bytes)).length; n++) {
                        byte kind;
                        // Kind 9 is excluded here, unlike step 2; clampIndex maps each remaining
                        // kind to a banner panel.
                        if ((kind = bytes[order[n]]) != -1 && kind != 9) {
                            int panel;
                            // Panels 5 and 6 come from a different resource, so they are only
                            // flagged here and loaded after "/12" is closed.
                            if ((panel = clampIndex(kind)) == 5) {
                                second = 1;
                            } else if (panel == 6) {
                                third = 1;
                            } else if (bannerPanels[panel] == null) {
                                bannerPanels[panel] = createLayer(panel, 0);
                                initTiles(bannerPanels[panel], 0);
                                bannerPanels[panel].clearCaches();
                            }
                        }
                    }
                    resetStream();
                    // "/11" is opened only when panel 5 or 6 is needed, and it supplies them from
                    // its entries 0 and 1.
                    if (second != 0 || third != 0) {
                        loadResource("/11");
                        if (second != 0 && bannerPanels[5] == null) {
                            bannerPanels[5] = createLayer(0, 0);
                        }
                        if (third != 0 && bannerPanels[6] == null) {
                            bannerPanels[6] = createLayer(1, 0);
                        }
                        resetStream();
                    }
                }
                if (resultsMode) {
                    loadStep = 15;
                    bossActive = true;
                }
                // gameOver is checked after flagE, so when both are set, level ends as 7.
                if (gameOver) {
                    loadStep = 7;
                    bossActive = true;
                    break;
                }
                break;
            case 4:
                // Slot 4 becomes the same object as slot 0, not a copy.
                fonts[4] = fonts[0];
                break;
            case 5:
                break;
            case 6:
                resetStream();
                break;
            case 7: {
                byte avatarId = session.getAvatarId();
                // The lighter branch loads only sheets 2 (shown at the active bet's index) and 6
                // from "/13".
                if (skipLoad != 0) {
                    loadResource("/13");
                    int activeBet = getActiveBet();
                    if (bigSprites[2] == null) {
                        bigSprites[2] = createLayer(2, 0);
                        bigSprites[2].setCurrentSheet(activeBet);
                    }
                    if (bigSprites[6] == null) {
                        bigSprites[6] = createLayer(6, 0);
                        bigSprites[6].setCurrentSheet(0);
                    }
                    resetStream();
                    if (gameOver) {
                        loadStep = 11;
                        bossActive = true;
                        break;
                    }
                    break;
                }
                byte spriteId = avatarId;
                int idx = 0;
                animEntryCount = 0;
                animCount = 0;
                loadResource("/14");
                // Each record in the avatar's chunk is a count byte followed by that many 16-bit
                // values, low byte first; a count of 0 is skipped without adding an entry.
                byte[] data = readChunk(spriteId + 0);
                resetStream();
                short[] shorts = new short[20];
                while (idx < data.length) {
                    int count;
                    if ((count = data[idx++] & 0xFF) != 0) {
                        for (int bit = 0; bit < count; bit++) {
                            shorts[bit] = (short) ((data[idx++] & 0xFF) | ((data[idx++] & 0xFF) << 8));
                        }
                        // Values 1 and 2 fill the low and high halves of word 0; value 3 gives the
                        // sheet slot, 4 the track, 5 another byte, 8 the pan and 7 the sheet
                        // index.
                        animFrames[animEntryCount * 3] = ((shorts[1] & 0xFFFF) | ((shorts[2] & 0xFFFF) << 16));
                        animFrames[animEntryCount * 3 + 1] = ((shorts[3] & 0xFF));
                        // A track of -1 is stored as 255, which marks an entry with no channel;
                        // for example, slot 4 with track -1 packs word 1 low bytes as 0x04 and
                        // 0xFF.
                        if ((shorts[4] == -1)) {
                            shorts[4] = (short) 255;
                        }
                        animFrames[animEntryCount * 3 + 1] |= ((shorts[4] & 0xFF) << 8);
                        animFrames[animEntryCount * 3 + 1] |= ((shorts[5] & 0xFF) << 16);
                        animFrames[animEntryCount * 3 + 1] |= ((shorts[8] & 0xFF) << 24);
                        animFrames[animEntryCount * 3 + 2] = ((shorts[7] & 0xFF));
                        if (((animFrames[animEntryCount * 3 + 1] >> 8) & 0xFF) != 255) {
                            animCount++;
                        }
                        animEntryCount++;
                    }
                }
                // Only entries with a real track count toward this size, which is why step 10
                // skips the same entries when it fills the array.
                animations = new AdpcmChannel[animCount];
                break;
            }
            case 8:
                loadResource("/7");
                cardSheets[2] = createLayer(2, 0);
                resetStream();
                if (skipLoad == 0) {
                    // A first pass marks each needed slot with an empty sheet, and a second pass
                    // inside one opening of "/13" replaces every marked slot with the loaded
                    // layer.
                    for (int n = 0; n < animEntryCount; n++) {
                        int slot = animFrames[n * 3 + 1] & 0xFF;
                        if (bigSprites[slot] == null) {
                            bigSprites[slot] = new PngTileSheet();
                        }
                    }
                    loadResource("/13");
                    for (int n = 0; n < 9; n++) {
                        if (bigSprites[n] != null) {
                            bigSprites[n] = createLayer(n, 0);
                        }
                    }
                    resetStream();
                    break;
                }
                break;
            case 9:
                loadResource("/13");
                // Entry 8 of "/13" becomes button sprite 18.
                buttonSprites[18] = createLayer(8, 0);
                resetStream();
                if (skipLoad == 0) {
                    for (int n = 0; n < animEntryCount; n++) {
                        int slot = animFrames[n * 3 + 1] & 0xFF;
                        if (bigSprites[slot] != null) {
                            // Slot 2 always shows the active bet's sheet; the other slots take the
                            // sheet index stored in word 2 of their entry.
                            if (slot == 2) {
                                int activeBet = getActiveBet();
                                bigSprites[slot].setCurrentSheet(activeBet);
                            } else {
                                bigSprites[slot].setCurrentSheet(animFrames[n * 3 + 2] & 0xFF);
                            }
                        }
                    }
                    break;
                }
                break;
            case 10:
                if (skipLoad == 0) {
                    int out = 0;
                    for (int src = 0; src < animEntryCount; src++) {
                        // The same track test as step 7 keeps out within the animCount size.
                        if (((animFrames[src * 3 + 1] >> 8) & 0xFF) != 255) {
                            animations[out] = new AdpcmChannel();
                            animations[out].setOwner(bigSprites[animFrames[src * 3 + 1] & 0xFF]);
                            animations[out].setPan(animFrames[src * 3 + 1] >>> 24);
                            animations[out].setTrack((animFrames[src * 3 + 1] >> 8) & 0xFF, -1);
                            // The first argument is the low 16 bits of word 0; the second is the
                            // high 16 bits when they are below 32768, and otherwise comes from the
                            // arithmetic shift.
                            animations[out].setPosition(
                                    animFrames[src * 3] & 0xFFFF,
                                    (((animFrames[src * 3] >> 16) & 0xFFFF) >= 32768)
                                            ? -~(animFrames[src * 3] >> 16)
                                            : ((animFrames[src * 3] >> 16) & 0xFFFF)
                            );
                            out++;
                        }
                    }
                    break;
                }
                break;
            case 11:
                loadResource("/9");
                // A game over keeps the fonts already loaded and only adds sheet 8 or sheet 5 and
                // the audio channel.
                if (!gameOver) {
                    sprites2[0] = createLayer(0, 0);
                    sprites2[1] = createLayer(1, 0);
                    sprites2[2] = createLayer(2, 0);
                    sprites2[3] = createLayer(3, 0);
                    sprites2[4] = createLayer(4, 0);
                    sprites2[6] = createLayer(6, 0);
                    sprites2[7] = createLayer(7, 0);
                    sprites2[11] = createLayer(11, 0);
                }
                // Normal loads get font sheet 8. The lighter branch gets sheet 5 driving
                // audioPlayer, on track 9 when trackMode is 1 and track 0 otherwise.
                if (skipLoad == 0) {
                    sprites2[8] = createLayer(8, 0);
                } else {
                    sprites2[5] = createLayer(5, 0);
                    audioPlayer = new AdpcmChannel();
                    audioPlayer.setOwner(sprites2[5]);
                    if ((levelIndex == 1)) {
                        audioPlayer.setTrack(9, -1);
                    } else {
                        audioPlayer.setTrack(0, -1);
                    }
                }
                if (!gameOver) {
                    sprites2[9] = createLayer(9, 0);
                    byte[] bytes1 = readChunk(12);
                    byte[] bytes2 = readChunk(13);
                    byte[] bytes3 = readChunk(14);
                    // Chunks 12–14 become three remap tables of font sheet 3.
                    sprites2[3].setRemapTable(0, bytes1);
                    sprites2[3].setRemapTable(1, bytes2);
                    sprites2[3].setRemapTable(2, bytes3);
                }
                resetStream();
                // After a game over, sprite sheet 2 is reloaded from "/7" here.
                if (gameOver) {
                    loadResource("/7");
                    cardSheets[2] = createLayer(2, 0);
                    resetStream();
                    break;
                }
                break;
            case 12:
                if (gameOver) {
                    loadStep = 15;
                    bossActive = true;
                    break;
                }
                break;
            case 13:
                try {
                    // A fresh array of 28 streams is built on each call, wrapping only the chunks
                    // marked in boolTable.
                    resourceStreams = new ByteArrayInputStream[28];
                    loadResource("/6");
                    for (int n = 0; n < 28; n++) {
                        if (((boolTable[n])) && resourceStreams[n] == null) {
                            resourceStreams[n] = new ByteArrayInputStream(readChunk(n));
                        }
                    }
                    resetStream();
                    break;
                } catch (Exception e) {
                    break;
                }
            case 14:
                loadResource("/1");
                // Chunk 0 of "/1" holds two ints at bytes 0 and 4 (the end and the lookup base),
                // with card data starting at byte 8.
                Seat.cardData = readChunk(0);
                Seat.cardDataStart = 8;
                Seat.cardDataEnd = readIntLe(Seat.cardData, 0);
                Seat.lookupBase = readIntLe(Seat.cardData, 4);
                resetStream();
                Seat.pairScores = new int[13][13];
                for (int row = 0; row < 13; row++) {
                    for (int col = 0; col < 13; col++) {
                        // Shifting by 10 and then scaling by 1000/10240 multiplies by 100; for
                        // example, a payout of 7 gives 7168000 / 10240 = 700.
                        Seat.pairScores[row][col] = (GameTable.payoutTable[row][col] << 10) * 1000 / 10240;
                    }
                }
                break;
            case 15: {
                Seat[] seatArr = session.seats;
                // Only on step 15 itself, in the lighter branch and outside a dialog or back
                // request, is the table rearranged for the ally.
                if ((skipLoad != 0)
                        && (requestedState == 15)
                        && !fromGame && !backRequested) {
                    // Outside table mode 2, the main seat moves to index 1: its old slot's
                    // assignments are cleared, and its kind and frames are copied to slot 1.
                    if (session.tableMode != 2) {
                        Seat seat = null;
                        for (int k = 0; k < ((seatArr)).length; k++) {
                            if (seatArr[k] != null && seatArr[k].isMain()) {
                                seat = seatArr[k];
                                seatArr[k] = null;
                                break;
                            }
                        }
                        seatArr[1] = seat;
                        int slot = seat.seat;
                        session.rankAssignments[slot] = -1;
                        session.bitAssignments[slot] = 0;
                        session.suitAssignments[slot] = 0;
                        session.rankAssignments[1] = seat.kind;
                        session.bitAssignments[1] = (byte) seat.startFrame;
                        session.suitAssignments[1] = (byte) seat.endFrame;
                        seat.seat = 1;
                    }
                    // The session switches to spectating, and the seat now at index 1 becomes
                    // allyTeam, with state 32 and its capacity set again.
                    session.spectating = true;
                    (allyTeam = seatArr[1]).setCapacity(allyTeam.getCapacity());
                    allyTeam.setState((byte) 32);
                }
                int n = requestedState - 15;
                // Steps 15–23 prepare seats 0–8. Only waiting seats load a sprite and refresh
                // carry from capacity, and they go to state 1 only outside a dialog or back
                // request.
                if (seatArr[n] != null && seatArr[n].isWaiting()) {
                    seatArr[n].loadSprite();
                    if (!fromGame && !backRequested) {
                        seatArr[n].setState((byte) 1);
                    }
                    seatArr[n].carry = seatArr[n].getCapacity();
                }
                // The restored table refreshes its active seat once, after the last seat (step
                // 23).
                if ((betPlaced && n == 8 && !fromGame && !backRequested)) {
                    session.refreshActive();
                }
                break;
            }
            default:
                break;
        }
    }

    /*
     * Paints the menu screens of a MIDP Canvas game from a table of menu nodes. Each node is a row of
     * actionTable whose child entry ids start at column 6, and each entry row gives a tag in column 0,
     * a string id in column 1 (-1 means no text, -2 means text from describeEntry) and a drawing style
     * in column 3. drawScreen is the entry point and runs a full repaint only while redrawNeeded is
     * set; otherwise it repaints just the selected title box. The helpers below it share static layout
     * state: currentKey2 picks the layout, and cameraY, message2, animTick2 and scrollOffset hand the
     * scrolling label and the blinking icon from one helper to the next.
     */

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
                highlightShown = true;
            } else {
                highlightShown = false;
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
                            audioPlayer.setTrack(0, 1);
                            idleTimer = 0;
                        }

                        if (audioPlayer.isFinished()) {
                            audioPlayer.setTrack(0, 1);
                        } else if (audioPlayer.getTrack() == 27) {
                        } else {
                            bonusLevel += frameDelta;
                            if (bonusLevel >= audioPlayer.computeLevel() * 80) {
                                bonusLevel = 0;
                                audioPlayer.advance(1);
                            }
                        }

                        if (audioPlayer.getTrack() == 27) {
                            idleTimer += frameDelta;
                        }
                        // The panel is clipped to the band from y 117 to 210 while painting, and
                        // the clip is then restored to 176x208.
                        screenGraphics.setClip(0, 117, 176,
                                93);
                        softKeyBar.paintAt(screenGraphics, 0, 88, 183, 0);
                        audioPlayer.render();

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
                                    text1 = " < " + getString(15 + variant) + " >";
                                    break;
                                case 236:
                                    text1 = " < " + (subScreen == 0 ? getString(237) : getString(238)) + " >";
                                    break;

                                case 240:
                                    text1 = " < " + getString(247 + playerStats[5]) + " >";
                                    break;
                                case 241:
                                    text1 = " < " + getString(249 + playerStats[1]) + " >";
                                    break;
                                case 242:
                                    text1 = " < " + gameSpeed + " >";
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
                                    text1 = " < " + (colorIndex + 1) + " >";
                                    break;
                                case 429:
                                    text1 = " < " + (styleIndex + 1) + " >";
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
                        drawArrow(0, (screenWidth - PngTileSheet.getMaxLineWidth() >> 1) - 7, boxHeight
                                + (fonts[2].getLineGap() >> 2), 7, 16777215);
                        drawArrow(1, screenWidth + PngTileSheet.getMaxLineWidth() + 7 >> 1, boxHeight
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
                        bossActive = true;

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
                            cardSheets[2].paintAt(screenGraphics, 14, textY - 10,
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
                    drawArrow(2, screenWidth / 2 - 4, 116, 7, 16776960);
                }
                if (cursorIndex < (itemCount - 1)) {
                    drawArrow(3, screenWidth / 2 - 4, 190, 7, 16776960);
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
            int maxWidth = PngTileSheet.maxLineWidth;
            int startWidth = 112;
            int scrlldistance = maxWidth - startWidth;
            if (scrlldistance > 0) {
                if (++cursor > 10) {
                    if (cheatUnlockAll) {
                        scrollOffset += 5;
                        if (scrollOffset >= scrlldistance) {
                            cursor = 0;
                            cheatUnlockAll = !cheatUnlockAll;
                        }
                    } else {
                        scrollOffset -= 5;
                        if (scrollOffset <= 0) {
                            cursor = 0;
                            cheatUnlockAll = !cheatUnlockAll;
                        }
                    }
                }

                // When the scrolling row is selected, the cursor sprite is painted over it 8
                // pixels below cameraY.
                if (highlightShown) {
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
            if (animTick2 == -1 || !confirmYes) {
                return;
            }
            int lineHeight2 = fonts[2].getLineAdvance();
            int lineSpacing2 = fonts[2].getLineGap();
            // The clip size comes from frame 12's anchors plus one: width from getAnchorX and
            // height from getAnchorY.
            int textHeight = cardSheets[2].getAnchorX(12) + 1;
            int textWidth = cardSheets[2].getAnchorY(12) + 1;
            screenGraphics.setClip(141, animTick2, textHeight, textWidth);
            // Redrawing the background inside the clip erases the previous icon frame, and the
            // cursor is repainted when it sits on entry 2.
            screenGraphics.drawImage(backBuffer, 0, 0, 0);
            if (cursorIndex == 2) {
                buttonSprites[18].paintAt(screenGraphics, 9, screenWidth / 2, animTick2 + (lineHeight2 - lineSpacing2 >> 1), 0);
            }
            // The icon is painted only while tickBlink(500) is false, which makes it blink.
            if (!tickBlink(500)) {
                cardSheets[2].paintAt(screenGraphics, 12, 141, animTick2, 0);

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

        loadLevel(resourcePrefix = menuTexts[scrollPos], 0);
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
        int cursorY = (startY + (fonts[2].getLineAdvance() - fonts[2].getLineGap() >> 1)) + 8;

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
            screenGraphics.drawImage(backBuffer, 0, 0, 0);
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
            screenGraphics.drawImage(backBuffer, 0, 0, 0);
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
        int maxWidth = PngTileSheet.maxLineWidth;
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

    /*
     * Draws the screens of a card game onto the canvas and keeps the per-slot save records, all
     * through static state. Each draw routine paints only while needsRedraw is set and clears it
     * afterwards, so callers must set needsRedraw to get a repaint. The map screen works differently:
     * it repaints its cached backgroundImage through backgroundGraphics only while bit 0 of dirtyFlags
     * is set. The map flow starts with resetSelection, which sets reachableNodes, mapSelection, the
     * cursor and the item count from settings[4] and the current slot's unlock bits. computePageCount
     * then wraps the description that drawItemList and drawPageControls page through. Slot entries are
     * read and written through getSlotValue and setSlotValue, which ignore indices outside 0 to 27 and
     * do nothing useful while currentSlot is -1.
     */

	/**
	 * Draws the text of a menu entry and returns the extra height taken by wrapped lines.
	 */
	private static int drawParagraph(int entry, int y, int width, boolean centered)
	{
		PngTileSheet font;
		int lineHeight = (font = fonts[0]).getLineHeight();
		int lineGap = font.getLineGap();
		int extraHeight = 0;
		String text;

		// Column 1 of the entry picks the text source: -2 takes the entry label, 50 goes through
		// formatMessage, and any other value is a plain string id.
		if (actionTable[entry][1] == -2)
		{
			text = describeEntry(entry);
		}
		else if (actionTable[entry][1] == 50)
		{
			text = formatMessage(actionTable[entry][1]);
		}
		else
		{
			text = getString(actionTable[entry][1]);
		}
		// 17 is HCENTER|TOP; centred entries switch to 3, which is HCENTER|VCENTER.
		int anchor = 17;

		if (centered)
		{
			anchor = 3;
		}
		drawLabelAligned(font, 0, text, screenWidth >> 1, y, width, screenHeight - y, 0, anchor);
		if (glyphWidths != null)
		{
			// One line pitch is added per wrapped line beyond the first. For example, 3 lines with
			// height 12 and gap 2 give 28. Centred text spreads this height above and below, so
			// only half of it (14) is returned.
			extraHeight = (lineHeight + lineGap) * (glyphWidths[0] - 1);
			if (centered)
			{
				extraHeight >>= 1;
			}
		}
		return extraHeight;
	}

	private static void drawTitleBox(int y, boolean showCursor)
	{
		int lineHeight = fonts[0].getLineHeight();
		int lineGap = fonts[0].getLineGap();
		screenGraphics.setColor(0);
		// The box is 150 pixels wide and centred, so on a 176-wide screen it starts at x 13.
		fillRectOnScreen(screenWidth - 150 >> 1, y, 150, lineHeight + lineGap + 1);
		screenGraphics.setColor(16777215);
		drawRect(screenWidth - 150 >> 1, y - 1, 150, lineHeight + lineGap + 1);
		int textY = y + (lineGap >> 1);
		drawLabel(fonts[0], 0, inputText.toString(), screenWidth >> 1, textY, 17);
		fonts[0].measureString(inputText.toString());
		if (showCursor)
		{
			// The cursor x is the right edge of centred text whose width is
			// PngTileSheet.getMaxLineWidth(), plus 2 pixels.
			int lineX = (screenWidth + PngTileSheet.getMaxLineWidth() >> 1) + 2;
			int cursorHeight = fonts[0].getLineHeight() - 6;
			int cursorTop = textY + 3;
			// The cursor is drawn only in the tickBlink(500) phases that return true, so it
			// blinks.
			if (tickBlink(500))
			{
				screenGraphics.setColor(16777215);
				drawLineOnScreen(lineX, cursorTop, lineX, cursorTop + cursorHeight);
			}
		}
	}

	private static void drawMenu()
	{
		int lineHeight = fonts[3].getLineHeight();
		int lineGap = fonts[3].getLineGap();
		if (redrawNeeded)
		{
			drawBackground();

			// menuTexts holds pairs: the even index is an option label and the odd index is the
			// title that goes with it, so the title shown follows the selected option.
			drawLabel(fonts[2], 0, menuTexts[(messageTimer << 1) + 1], screenWidth >> 1, screenHeight >> 4, 17);

			drawSoftKeys();
			int y = screenHeight >> 2;
			for (int option = 0; option < menuItems.length; option++)
			{
				int style = 0;
				if (messageTimer == option)
				{
					style = 1;
				}
				drawTextBlock(menuTexts[option << 1], y, style, false);

				y += lineHeight + lineGap;
			}
			redrawNeeded = false;
		}
	}

	private static void drawTitle()
	{
		drawTitle(getString(279));
	}

	private static void drawRating(int y, Card[] cards, int count)
	{
		if (redrawNeeded)
		{
			int centerY = y + (cardSheets[1].getAnchorY(0) >> 1);
			// Row width is five card widths plus four gaps of a quarter width each; width >> 2 <<
			// 2 equals four such gaps. With width 20 this gives 100 + 20 = 120, and on a 176
			// screen x starts at 28 + 10 = 38, the centre of the first card.
			int rowWidth = cardSheets[1].getAnchorX(0) * 5 + (cardSheets[1].getAnchorX(0) >> 2 << 2);
			int x = (screenWidth - rowWidth >> 1) + (cardSheets[1].getAnchorX(0) >> 1);

			for (int slot = 0; slot < 5; slot++)
			{
				if (slot >= count)
				{
					// Slots past count get placeholder frame 3 of iconSheets[4].
					sprites2[4].paintFrame(screenGraphics, 3, x, centerY, 0, 0, 0);
				}
				else
				{
					int frame;
					// The frame index is rank * 4 + suit; a negative result draws nothing for that
					// slot.
					if ((frame = (cards[slot].getRank() << 2) + cards[slot].getSuit()) >= 0)
					{
						cardSheets[1].paintFrame(screenGraphics, frame, x, centerY, 0, 0, 0);
					}
				}
				x += cardSheets[1].getAnchorX(0) + (cardSheets[1].getAnchorX(0) >> 2);
			}
		}
	}

	private static void updateNameEntry(boolean detailed)
	{
		if (redrawNeeded)
		{
			int lineHeight = fonts[0].getLineHeight();
			int top = (screenHeight >> 2) - (lineHeight << 1) - 8;

			// When coming back from screen 4, the saved backgroundImage is copied instead of a
			// full background redraw.
			if (currentKey2 != 4)
			{
				drawBackground();
			}
			else if (currentKey2 == 4)
			{
				screenGraphics.drawImage(backBuffer, 0, 0, 0);
			}
			drawSoftKeys();
			drawTitle();
			int y = top;

			int rowHeight = fonts[0].getLineHeight();
			int lineGap = fonts[0].getLineGap();
			int first;
			int count;

			// Summary mode shows messages 282 to 284, each with a record hand. Detailed mode shows
			// six stat rows, 285 to 290, and starts one line lower.
			if (!detailed)
			{
				first = 282;
				count = 3;
			}
			else
			{
				y += rowHeight + lineGap;
				first = 285;
				count = 6;
			}
			for (int index = 0; index < count; index++)
			{
				String label = formatMessage(first + index);
				if (count == 6)
				{
					// The label is indented by rowHeight pixels, and the value is right-aligned
					// (anchor 24, RIGHT|TOP) the same distance from the right edge.
					drawLabel(fonts[0], 0, label, rowHeight, y, 20);

					String value = "";
					switch (first + index)
					{
						case 285:
							value = new StringBuffer().append(value).append(activeSlot).toString();
							break;

						case 286:
							value = new StringBuffer().append(value).append(dodgeRatePct).append("%").toString();
							break;

						case 287:
							value = new StringBuffer().append(value).append(hitRatePct).append("%").toString();
							break;

						case 288:
							value = new StringBuffer().append(value).append(blockRatePct).append("%").toString();
							break;

						case 289:
							value = new StringBuffer().append(value).append(animFrame2).append("%").toString();
							break;

						case 290:
							value = new StringBuffer().append(value).append(comboCount).append("%").toString();
							break;

						default:
							break;
					}
					drawLabel(fonts[0], 2, value, screenWidth - rowHeight, y, 24);

					// The shift applies to the sum, so each detailed row advances two full line
					// pitches.
					y += rowHeight + lineGap << 1;
				}
				else
				{
					drawLabelAligned(fonts[0], 0, label, screenWidth >> 1, y, screenWidth, screenHeight - y, 0, 17);

					// A wrapped summary label advances by as many lines as the layout reports.
					y += (rowHeight + lineGap) * glyphWidths[0];
				}
				// Ids 282 to 284 only occur in summary mode, so only there is a five-card row
				// drawn under the label.
				if (first + index == 282 || first + index == 284 || first + index == 283)
				{
					int hand;
					if (first + index == 283)
					{
						// The hand index is 10 minus the stored score, and only indices 0 to 9 get
						// a name (string 194 + hand) and sheet 0. For example, score 10 gives hand
						// 0, while score 0 gives 10, which switches to sheet 1.
						hand = 10 - armorLeft;
					}
					else if (first + index == 282)
					{
						hand = 10 - bestRankA;
					}
					else
					{
						hand = 10 - bestExtraC;
					}
					if (hand < 10 && hand >= 0)
					{
						drawLabel(fonts[0], 0, getString(hand + 194), screenWidth >> 1, y, 17);
					}
					int cardsTop = y + (rowHeight + lineGap);
					int centerY = cardsTop + (cardSheets[1].getAnchorY(0) >> 1);
					int rowWidth = cardSheets[1].getAnchorX(0) * 5 + (cardSheets[1].getAnchorX(0) >> 2 << 2);
					int x = (screenWidth - rowWidth >> 1) + (cardSheets[1].getAnchorX(0) >> 1);
					if (hand < 10 && hand >= 0)
					{
						cardSheets[1].setCurrentSheet(0);
					}
					else
					{
						cardSheets[1].setCurrentSheet(1);
					}
					for (int slot = 0; slot < 5; slot++)
					{
						int frame;
						if (first + index == 283)
						{
							frame = (bestKeysB[slot] << 2) + bestValuesB[slot];
						}
						else if (first + index == 282)
						{
							frame = (attackCosts[slot] << 2) + baseStatB[slot];
						}
						else
						{
							frame = (bestKeysC[slot] << 2) + bestValuesC[slot];
						}
						// A negative frame, or sheet 1 being current, draws tile 0 of sheet 1 in
						// place of the card frame.
						if (frame >= 0 && cardSheets[1].getCurrentSheet() == 0)
						{
							cardSheets[1].paintFrame(screenGraphics, frame, x, centerY + 2, 0, 0, 0);
						}
						else
						{
							cardSheets[1].paintTile(screenGraphics, 0, 1, x, centerY + 2, 0, 0, 0);
						}
						x += cardSheets[1].getAnchorX(0) + (cardSheets[1].getAnchorX(0) >> 2);
					}
					// The next label starts below the card row plus one gap.
					y = cardsTop + (cardSheets[1].getAnchorY(0) + lineGap);
				}
			}
			redrawNeeded = false;
		}
	}

	private static void drawCardStats()
	{
		int lineHeight = fonts[0].getLineHeight();
		int lineGap = fonts[0].getLineGap();
		if (!redrawNeeded)
		{
			return;
		}
		drawBackground();
		drawSoftKeys();

		drawHeader();

		int y = fonts[2].getLineHeight() << 1;
		y += 10;

		int rowWidth = cardSheets[1].getAnchorX(0) * 5 + (cardSheets[1].getAnchorX(0) >> 2 << 2);
		int startX = (screenWidth - rowWidth >> 1) + (cardSheets[1].getAnchorX(0) >> 1);

		cardSheets[1].setCurrentSheet(0);
		for (int group = 0; group < 3; group++)
		{
			int x = startX;
			drawLabel(fonts[0], 2, formatMessage(group + 95), screenWidth >> 1, y, 17);
			int labelY = y + (lineHeight + lineGap);
			int hand;
			int cardsY;
			// Group g reads its score from slot entry 5 + g * 6 (5, 11, 17). A hand index of 10 or
			// more, meaning a score of 0 or less, shows string 278 and five plain tiles.
			if ((hand = 10 - getSlotValue(5 + group * 6)) >= 10)
			{
				drawLabel(fonts[0], 0, getString(278), screenWidth >> 1, labelY, 17);
				cardsY = labelY + ((cardSheets[1].getAnchorY(0) >> 1) + lineHeight + lineGap - 3);
				for (int slot = 1; slot <= 5; slot++)
				{
					cardSheets[1].paintTile(screenGraphics, 0, 1, x, cardsY + 7, 0, 0, 0);
					x += cardSheets[1].getAnchorX(0) + (cardSheets[1].getAnchorX(0) >> 2);
				}
			}
			else
			{
				drawLabel(fonts[0], 0, getString(hand + 194), screenWidth >> 1, labelY, 17);

				cardsY = labelY + ((cardSheets[1].getAnchorY(0) >> 1) + lineHeight - 3);

				for (int slot = 1; slot <= 5; slot++)
				{
					int card;
					// Stored card: rank in the low 13 bits, suit in bits 13-14; 32767 and above means no card.
					if ((card = getSlotValue(5 + group * 6 + slot)) < 32767)
					{
						// For example, card 0x2005 gives rank 5 and suit 1, so frame 21.
						cardSheets[1].paintFrame(screenGraphics, ((card & 0x1fff) << 2) + (card >> 13 & 3), x, cardsY + 7, 0, 0, 0);
					}
					else
					{
						sprites2[4].paintFrame(screenGraphics, 3, x, cardsY + 7, 0, 0, 0);
					}
					x += cardSheets[1].getAnchorX(0) + (cardSheets[1].getAnchorX(0) >> 2);
				}
			}
			y = cardsY + (lineHeight + lineGap + (cardSheets[1].getAnchorY(0) >> 1) - 5);
		}
		redrawNeeded = false;
	}

	private static int countUnlockedGroups()
	{
		int result = 0;
		int mode = playerStats[4];
		for (int group = 0; group < gridCoords.length; group++)
		{
			// A group counts once any one of its items has its bit set.
			if (countSetBits(group) != 0)
			{
				result++;
			}
		}
		// In mode 0 of settings[4], at least two groups always count, even with fewer set bits.
		if (mode == 0 && result < 2)
		{
			result = 2;
		}
		return result;
	}

	/**
	 * Counts the items of a group whose bit is set in the current slot's unlock mask
	 * (bit index = category * 8 + id).
	 */
	private static int countSetBits(int group)
	{
		int count = 0;
		for (int item = 0; item < gridCoords[group][1]; item++)
		{
			// Shift binds looser than addition, so the mask is shifted by category * 8 + id. For
			// example, category 1 with id 3 tests bit 11.
			if ((cardStats[currentSlot][0] >> (gridCoords[group][2 + (item << 1)] << 3) + gridCoords[group][2 + (item << 1) + 1] & 1) == 1)
			{
				count++;
			}
		}
		return count;
	}

	private static void resetSelection()
	{
		// Mode 2 follows stageIndex: nodes up to stageIndex + 1 are reachable and the stage's node
		// is selected, with no item list set-up.
		if (playerStats[4] == 2)
		{
			reachableNodes = activeSeat + 2;
			cursor = activeSeat;
			optionCount = 0;
		}
		else
		{
			// The extra 1 is node 0, which is always reachable.
			reachableNodes = countUnlockedGroups() + 1;
			if (playerStats[4] == 0)
			{
				cursor = 1;
			}
			else
			{
				// A stored value of -15 selects node 0; any other value selects the last reachable
				// node.
				if (cursor == -15)
				{
					cursor = 0;
				}
				else
				{
					cursor = reachableNodes - 1;
				}
			}
			initItemCount();
		}
		// The cursor sits on the selected node's point, offset by mapOffset, shifted to the screen
		// centre and 91 pixels down, the same offsets drawItemIcons uses.
		mapCursorX = hudSprites[2].getPointX(0, cursor + panelState) + (screenWidth >> 1);
		mapCursorY = hudSprites[2].getPointY(0, cursor + panelState) + 91;
		cursorPhase = 0;
		computePageCount();
	}

	private static void initItemCount()
	{
		// Node 0 always lists two items (strings 90 and 91 in drawItemList); other nodes list as
		// many items as countSetBits finds in group mapSelection - 1.
		if (cursor == 0)
		{
			optionCount = 2;
		}
		else
		{
			optionCount = countSetBits(cursor - 1);
		}
		shopPage = 0;
	}

	private static void drawItemIcons()
	{
		int centerX = screenWidth >> 1;
		int node = 0;
		int markerX = 0;
		int markerY = 0;
		// Tiles with code 8 are map nodes; the cached background is only repainted while bit 0 of dirtyFlags is set.
		for (int tile = 0; tile < hudSprites[2].getFrameId(0); tile++)
		{
			int code = hudSprites[2].getTileCode(0, tile);
			int tileX = hudSprites[2].getPointX(0, tile);
			int tileY = hudSprites[2].getPointY(0, tile);
			if (code == 8)
			{
				// Node 0 has its own tile from mapSheets[4] and is never drawn as locked.
				if (node == 0)
				{
					if ((dirtyFlags & 1) == 1)
					{
						hudSprites[4].paintAt(canvasGraphics, 0, centerX + tileX, tileY + 91, 0);
					}
				}
				else
				{
					// Frame 2 of mapSheets[3] marks nodes at or past reachableNodes.
					if (node >= reachableNodes)
					{
						if ((dirtyFlags & 1) == 1)
						{
							hudSprites[3].paintAt(canvasGraphics, 2, centerX + tileX, tileY + 91, 0);
						}
					}
					else
					{
						if (node == cursor)
						{
							if ((dirtyFlags & 1) == 1)
							{
								hudSprites[3].paintAt(canvasGraphics, 0, centerX + tileX, tileY + 91, 0);
							}
							// The selected node's screen position is kept so the marker can be
							// drawn after the cached image is copied.
							markerX = centerX + tileX;
							markerY = tileY + 91;
						}
						else
						{
							if ((dirtyFlags & 1) == 1)
							{
								hudSprites[3].paintAt(canvasGraphics, 0, centerX + tileX, tileY + 91, 0);
							}
						}
					}
				}
				node++;
			}
			else
			{
				// Non-node tiles are clipped to the map strip (y 60 to 137) of the 176 by 208
				// buffer; the full clip is restored afterwards.
				canvasGraphics.setClip(0, 60, 176, 77);
				if ((dirtyFlags & 1) == 1)
				{
					hudSprites[2].drawTile(canvasGraphics, code, centerX + tileX, tileY + 91, 0);
				}
				canvasGraphics.setClip(0, 0, 176, 208);
			}
		}
		// Clearing bit 0 means later frames only copy the cached image until a caller sets the bit
		// again.
		dirtyFlags &= ~1;
		// Only the map strip of the cached image is copied to the screen.
		screenGraphics.setClip(0, 60, screenWidth, 77);
		screenGraphics.drawImage(backBuffer, 0, 0, 0);
		// Node 0 gets no marker.
		if (cursor != 0)
		{
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			hudSprites[3].paintAt(screenGraphics, 1, markerX, markerY, 0);
		}
	}

	private static void drawItemList()
	{
		int lineHeight = fonts[0].getLineHeight();
		int lineGap = fonts[0].getLineGap();
		// The panel fits optionCount rows plus two. For example, 3 items with height 12 and gap 2
		// give 5 * 14 + 2 = 72 pixels.
		int panelHeight = (optionCount + 2) * (lineHeight + lineGap) + lineGap;
		screenGraphics.setColor(6144);
		fillRectOnScreen(25, 68, 127, panelHeight);
		screenGraphics.setColor(14344);
		drawRect(25, 68, 127, panelHeight);
		// Until cursorPhase reaches 4, only the empty frame is drawn.
		if (cursorPhase != 4)
		{
			return;
		}
		int x = (screenWidth - 127 >> 1) + (cardSheets[2].getAnchorY(1) << 2) / 3;
		int y = lineGap + 68;
		for (int item = 0; item < optionCount; item++)
		{
			int style = 0;
			if (shopPage == item)
			{
				style = 2;
				cardSheets[2].paintAt(screenGraphics, 1, x, y, 0);
			}
			String label;
			if (cursor != 0)
			{
				// Category 0 items are labelled with string 247, category 1 with 248, and any
				// other category gets an empty label.
				if (gridCoords[cursor - 1][2 + (item << 1)] == 0)
				{
					label = getString(247);
					getString(309 + gridCoords[cursor - 1][2 + (item << 1) + 1]);
				}
				else
				{
					if (gridCoords[cursor - 1][2 + (item << 1)] == 1)
					{
						label = getString(248);
						getString(315 + gridCoords[cursor - 1][2 + (item << 1) + 1]);
					}
					else
					{
						label = "";
					}
				}
			}
			else
			{
				label = getString(item + 90);
			}
			if (shopPage == item)
			{
				int hintY = 53 + hudSprites[2].getAnchorY(0);
				// With details hidden, hint string 308 and the paged node description are shown;
				// with details shown, the selected item's values replace them.
				if (!showDetails)
				{
					drawLabel(fonts[3], 0, getString(308), 88, hintY + 12, 17);
				}
				if (showDetails)
				{
					int detailX = x + (cardSheets[2].getAnchorY(1) >> 1);
					int detailY = lineGap + 68 + optionCount * (lineHeight + lineGap);
					int detailLineHeight = fonts[0].getLineHeight();
					int detailLineGap = fonts[0].getLineGap();
					if (cursor != 0 && shopPage == item)
					{
						descriptionText = new StringBuffer().append(getString(321)).append(" : ").toString();
						drawLabel(fonts[0], 2, descriptionText, detailX, detailY, 20);
						// The value x is detailX plus PngTileSheet.lastStringWidth, a space width
						// and 2 pixels, read right after the caption is drawn.
						int valueX = detailX + (PngTileSheet.maxLineWidth + fonts[0].getSpaceWidth() + 2);
						if (gridCoords[cursor - 1][2 + (item << 1)] == 0)
						{
							int id = gridCoords[cursor - 1][2 + (item << 1) + 1];
							// Category 0 items get two value lines, and other categories get one.
							descriptionText = formatScoreText(tileMap[id][5]);
							drawLabel(fonts[0], 0, descriptionText, valueX, detailY, 20);

							int secondY = detailY + (detailLineHeight + detailLineGap);
							descriptionText = new StringBuffer().append(getString(322)).append(" : ").toString();
							drawLabel(fonts[0], 2, descriptionText, detailX, secondY, 20);

							int secondValueX = detailX + (PngTileSheet.maxLineWidth + fonts[0].getSpaceWidth() + 2);
							descriptionText = formatScoreText(tileMap[id][7]);
							drawLabel(fonts[0], 0, descriptionText, secondValueX, secondY, 20);
						}
						else
						{
							int id = gridCoords[cursor - 1][2 + (item << 1) + 1];
							descriptionText = formatScoreText(levelTable[id][4]);
							drawLabel(fonts[0], 0, descriptionText, valueX, detailY, 20);
						}
					}
				}
				else
				{
					drawPageControls();
				}
			}

			drawLabel(fonts[0], style, label, x + (cardSheets[2].getAnchorY(1) >> 1), y, 20);

			y += lineHeight + lineGap;
		}
	}

	private static void computePageCount()
	{
		pageIndex = 0;
		showDetails = false;
		descriptionText = "";
		if (cursor == 0)
		{
			descriptionText = getString(334);
		}
		else
		{
			// Node n uses description 323 + n - 1, and node 0 uses 334.
			descriptionText = getString(323 + cursor - 1);
		}
		pageIndex = 0;
		// Four lines are shown per page.
		short lines;
		// Element 0 of the wrapped layout at width 166 and height 54 is the line count. For
		// example, 9 lines give 2 full pages plus a partial one, so 3 pages.
		int fullPages = (lines = fonts[0].wrapText(descriptionText, 166, 54)[0]) / 4;
		pageCount = lines % 4 == 0 ? fullPages : fullPages + 1;
	}

	private static void drawPageControls()
	{
		int centerX = screenWidth >> 1;
		// The up arrow shows when an earlier page exists, and the down arrow when a later one
		// exists.
		if (pageIndex > 0 && pageIndex < pageCount)
		{
			drawArrow(2, centerX, 135, 7, 16777215);
		}
		if (pageIndex >= 0 && pageIndex < pageCount - 1)
		{
			drawArrow(3, centerX, 187, 7, 16777215);
		}
		int firstLine = pageIndex << 2;
		drawWrappedLabel(fonts[0], 0, descriptionText, 5, 141, 166, 54, firstLine, 4, 20);
	}

	private static void resetRecord()
	{
		for (int i = 0; i < 28; i++)
		{
			cardStats[currentSlot][i] = 0;
		}
		cardStats[currentSlot][1] = 0;
		cardStats[currentSlot][2] = 0;
		// After clearing, bit 0 of the mask is set, so category 0 item 0 starts unlocked.
		cardStats[currentSlot][0] |= 1;
		for (int j = 0; j < 5; j++)
		{
			// Stat entries 23 to 27 start at -1, which getStat reports as no value.
			cardStats[currentSlot][j + 23] = -1;
		}
		for (int k = 0; k < 3; k++)
		{
			cardStats[currentSlot][5 + k * 6] = 0;
		}
	}

	private static int getSlotValue(int n)
	{
		int temp = 0;
		// With no slot this returns -1; indices outside 0 to 27 read as 0.
		if (currentSlot == -1)
		{
			return -1;
		}
		if (n >= 0 && n < 28)
		{
			temp = cardStats[currentSlot][n];
		}
		return temp;
	}

	private static void setSlotValue(int n, int value)
	{
		if (currentSlot == -1)
		{
			return;
		}
		if (n >= 0 && n < 28)
		{
			cardStats[currentSlot][n] = value;
		}
	}

	private static int getStat(int nSlot, boolean lowWord)
	{
		int temp = -1;
		// Only modes other than 0 and 2 keep stats; those two modes return 0. An entry of -1
		// returns -1; otherwise the low 16 bits or the sign-extended high half are returned, so
		// 0x00030002 gives 2 or 3.
		if (playerStats[4] != 0 && playerStats[4] != 2)
		{
			if (cardStats[currentSlot][nSlot + 23] == -1)
			{
				return -1;
			}
			if (nSlot >= 0 && nSlot < 5)
			{
				if (lowWord)
				{
					temp = cardStats[currentSlot][nSlot + 23] & 0xffff;
				}
				else
				{
					temp = cardStats[currentSlot][nSlot + 23] >> 16;
				}
			}
			return temp;
		}
		return 0;
	}

	private static void initSlot(int slot)
	{
		// The live record is cleared only when the slot being reset is the current one.
		if (slot == currentSlot)
		{
			resetRecord();
		}
		playerNames[slot] = "";
		pendingState = 0;
		subScreen = 0;
		animTick3 = 0;
		warped = false;
		soundPending = false;
		fromGame = false;
		betChanged = false;
		dialogActive = false;
		// The slot's data is replaced by 986 zero bytes, and the slot is then saved.
		saveData2[slot] = new byte[986];
		writeRecord(slot);
	}

	private static void drawBackButton()
	{
		int mode;
		// The label alternates between style 2 and style 0 with the tickBlink(500) phase, centred
		// (anchor 3) within the screen less 8 pixels on each side.
		if (tickBlink(500))
		{
			mode = 2;
		}
		else
		{
			mode = 0;
		}
		drawLabelAligned(fonts[0], mode, getString(356), screenWidth >> 1, screenHeight >> 1, screenWidth - 16, screenHeight, 0, 3);
	}

    /*
     * A full-screen MIDP canvas that keeps all of its state in static fields. It draws a two-series
     * line graph of the current slot's stats and moves a cursor through a table-driven menu, skipping
     * hidden and unselectable entries. It also builds the text of dynamic menu entries and starts a
     * level, either by charging its cost or by opening a submenu. The methods share actionTable,
     * menuPath[menuDepth], cursorIndex, itemCount and currentKey2, and they use redrawNeeded as the
     * signal that the screen must be repainted.
     */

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
                screenGraphics.drawImage(backBuffer, 0, 0, 0);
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
        if (key == 1 || key == 8) {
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
        if (key == 2 || key == 14) {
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
                if (inputText.length() > 2) {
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
        playerStats[0] = cursor - 1;
        int level = playerStats[0];
        // Example: difficulty 0 reads columns 2 and 3, difficulty 1 reads columns 4 and 5, and
        // difficulty 2 reads columns 6 and 7.
        playerStats[5] = gridCoords[level][2 + (shopPage << 1)];
        playerStats[6] = gridCoords[level][2 + (shopPage << 1) + 1];

        if (playerStats[5] == 0) {
            // With betPlaced set, the cost check is skipped and nothing is charged.
            if (tileMap[playerStats[6]][5] > cardStats[currentSlot][1] && !betPlaced) {
                // Level 1 starts even when the cost is not covered, and nothing is charged.
                if (cursor == 1) {
                    saveData2[currentSlot][369] = 0;
                    baseDamage = tileMap[playerStats[6]][5];
                    checkResumeSave();
                    setMode(12);
                } else {
                    // Cost exceeds cardStats[currentSlot][1]: remember the cursor and show a message
                    savedMode = cursorX;
                    savedSubMode = cursorY;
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
                pushMenu(74);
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

    /*
     * Runs the menu and yes/no dialog layer of a MIDP canvas game, keeping all state in static fields
     * that both handlers read and change. handleMenuInput reads inputAction and keyStates against the
     * action code of the menu on screen (currentAction). It moves through a stack of menu ids
     * (menuStack/menuDepth) that index the menuDefs table. It also starts matches, shop purchases,
     * level loads and profile edits by calling setGameState. handleDialogInput draws the dialog chosen
     * by setDialog, flips the yes/no choice, and acts on a confirm. On a cancel it sets inputAction to
     * 19 and calls handleMenuInput, so the two handlers share one back path.
     */

    // Handles selection, back and left/right input for the current menu.
    private static void processInput() {
        // Bit 1 of repaintFlags is requested for every action except 24, 48, 26, 25 and -1, while
        // bit 0x10 is always set.
        if (currentKey2 != 24 && currentKey2 != 48 && currentKey2 != 26 && currentKey2 != -1
                && currentKey2 != 25) {
            dirtyFlags |= 1;
        }
        dirtyFlags |= 0x10;
        // Any input closes an open tooltip before it is handled.
        if (warped) {
            closeTooltip();
        }
        // On an options screen (action 3) the keys change optionIndex even with no inputAction.
        // Holding key 3 or 10 wins over 4 or 12 and steps down, so with optionCount 3 an index of
        // 0 wraps to 2. Stepping up from 2 wraps back to 0.
        if (currentKey2 == 3) {
            if (keyStates[3] <= 0 && keyStates[10] <= 0) {
                if (keyStates[4] > 0 || keyStates[12] > 0) {
                    resetMenuAnimation();
                    if (++optionIndex >= menuOptionCount) {
                        optionIndex = 0;
                    }
                    hudFlags |= 1;
                }
            } else {
                resetMenuAnimation();
                if (--optionIndex < 0) {
                    optionIndex = menuOptionCount - 1;
                }
                hudFlags |= 1;
            }
        }
        // After the option keys, a frame with no input action ends here.
        if (key < 0) {
            return;
        }
        // Select runs only for inputs 18, 5 or 11 while the stack is under 10 deep; at depth 10 or
        // more those inputs fall into this branch and do nothing, because it acts only on 19.
        if (key != 18 && key != 5 && key != 11 || menuDepth >= 10) {
            // back
            if (key == 19) {
                dirtyFlags |= 8;
                warped = false;
                // Leaving the shop or match menus of state 9 restarts sound 0 once, when a sound
                // is pending and nothing is playing.
                if (currentKey == 9 && (currentKey2 == 7 || currentKey2 == 46 || currentKey2 == 4)
                        && !isMusicPlaying() && soundPending) {
                    playSound(0, 0, 1);
                    soundPending = false;
                }
                if (currentKey2 == 11) {
                    resetMenuState();
                    returnMenu = -1;
                }
                if (currentKey2 == 13) {
                    returnMenu = -1;
                    inputText = null;
                }
                if (currentKey2 == 102) {
                    showMenu(141);
                }
                // Backing out of the shop always lands at depth 1 on menu 141, and stack slot 0 is
                // forced to menu 0 so that a further back reaches the root.
                if (currentKey2 == 4) {
                    menuDepth = 1;
                    showMenu(141);
                    menuPath[0] = 0;
                    redrawNeeded = true;
                    return;
                }
                // Action 87 leaves the menu for nextState. hudFlags becomes every bit set except
                // 0x2000, because OR with 0xffffffff already gives -1: -1 with 0x2000 cleared is
                // 0xFFFFDFFF, and OR 2 changes nothing.
                if (currentKey2 == 87) {
                    int previousFlags = hudFlags;
                    hudFlags = -1;
                    hudFlags = (hudFlags = (hudFlags = (hudFlags = (hudFlags = 0xffffffff | 0x300) | 0x100) | 0x200)
                            & ~0x2000) | 2;
                    setMode(returnState);
                    returnState = -1;
                    return;
                }
                // During state 16 the purchase prompt (action 42) ignores back, so the purchase
                // must be answered.
                if (currentKey2 == 42 && currentKey == 16) {
                    return;
                }
                // Back pops only when the current menu's column 5 is not -1. Leaving a menu of
                // action 2 or 25 first writes record 2 or 3. At depth 0 an overlay instead
                // restores the saved screen.
                if (menuDepth > 0 && actionTable[menuPath[menuDepth]][5] != -1) {
                    if (actionTable[menuPath[menuDepth]][0] == 2) {
                        saveRecord(recordStoreName, 2);
                    }
                    if (actionTable[menuPath[menuDepth]][0] == 25) {
                        saveRecord(recordStoreName, 3);
                    }
                    menuDepth--;
                    showMenu(menuPath[menuDepth]);
                    redrawNeeded = true;
                } else if (exiting && menuDepth == 0) {
                    setSoftKeys(savedMode, savedSubMode);
                    exiting = false;
                    // A message parked when the menu opened shows again.
                    busy |= savedMessageShowing;
                    redrawNeeded = true;
                }
                // Clearing inputRepeat keeps a held back key from repeating into the menu just
                // restored.
                entryStep = 0;
            }
        } else {
            // select
            if (currentKey == 9 && currentKey2 == 47 && !isMusicPlaying() && soundPending) {
                playSound(0, 0, 1);
                soundPending = false;
            }
            // Action 47 always opens menu 27 at stack depth 2 with the first row selected, without
            // looking at the highlighted row.
            if (currentKey2 == 47) {
                menuDepth = 2;
                pushMenu(27);
                setSelection(0);
                redrawNeeded = true;
                return;
            }
            // An empty menu, or a selection past the last row, is ignored.
            if (itemCount == 0 || itemCount <= cursorIndex) {
                return;
            }
            // target starts at 0 and, in the shop path, stays 0 unless a branch sets it; the type
            // switch below then reads row 0 of menuDefs.
            short target = 0;
            switch (currentKey2) {
                case 49:
                case 51:
                case 53:
                case 55:
                case 59:
                    {
                        // Badge actions 49, 51, 53, 55 and 59 give badge 0, 2, 4, 6 and 10. That
                        // opens menus 93, 95, 97, 99 and 103 one level lower and clears
                        // newBadges[0, 1, 2, 3 and 5].
                        int badge = currentKey2 - 49;
                        menuDepth--;
                        pushMenu(badge + 93);
                        redrawNeeded = true;
                        newBadges[badge >> 1] = false;
                        dialogPos = 0;
                        return;
                    }
                default:
                    // For action 10, a child menu of action 11 needs the profile settings loaded
                    // before it is shown; target itself is set later from the same child column.
                    if (currentKey2 == 10) {
                        short nextMenu = actionTable[menuPath[menuDepth]][6 + cursorIndex];
                        if (actionTable[nextMenu][0] == 11) {
                            loadProfileData();
                            applyProfileSettings();
                        }
                    }
                    // In the shop, row 0 switches to menu 32 on page 0 or 34 otherwise, and
                    // shopSelection becomes -15. Other rows map to shopEntries row
                    // shopSelection-1, so row 3 on page 1 reads entry 2, columns 4 and 5.
                    if (currentKey2 == 4) {
                        if (cursor == 0) {
                            if (shopPage == 0) {
                                target = 32;
                            } else {
                                target = 34;
                            }
                            cursor = -15;
                        } else {
                            // In mode 1, picking an entry that differs from a stored match in
                            // index, kind or id first checks the requirement, except on row 1. It
                            // shows text 305 on screen 1 if the requirement is above
                            // profileStats[profileIndex][1]. Otherwise it opens dialog 117 with No
                            // preselected.
                            if (playerStats[4] == 1 && hasSavedGame()
                                    && (playerStats[0] != cursor - 1
                                    || playerStats[5] != gridCoords[cursor - 1][2 + (shopPage << 1)]
                                    || playerStats[6] != gridCoords[cursor - 1][2 + (shopPage << 1) + 1])) {
                                int kind = gridCoords[cursor - 1][2 + (shopPage << 1)];
                                int itemId = gridCoords[cursor - 1][2 + (shopPage << 1) + 1];
                                if ((kind == 0 && tileMap[itemId][5] > cardStats[currentSlot][1]
                                        || kind == 1 && levelTable[itemId][4] > cardStats[currentSlot][1])
                                        && cursor != 1) {
                                    savedMode = cursorX;
                                    savedSubMode = cursorY;
                                    setSoftKeys(1, -1);
                                    showMessage(getString(305), false);
                                    redrawNeeded = true;
                                    return;
                                }
                                setDialog(117, 232, 233);
                                confirmYes = false;
                                confirmPending2 = true;
                                redrawNeeded = true;
                                return;
                            }
                            // Mode 0 skips the purchase path and goes straight to state 12.
                            if (playerStats[4] == 0) {
                                setMode(12);
                                return;
                            }
                            // A stored match matching index, kind and id exactly is continued
                            // rather than bought again.
                            if (hasSavedGame() && playerStats[0] == cursor - 1
                                    && playerStats[5] == gridCoords[cursor - 1][2 + (shopPage << 1)]
                                    && playerStats[6] == gridCoords[cursor - 1][2 + (shopPage << 1) + 1]) {
                                resultsMode = true;
                            }
                            int entry = cursor - 1;
                            playerStats[5] = gridCoords[entry][2 + (shopPage << 1)];
                            playerStats[6] = gridCoords[entry][2 + (shopPage << 1) + 1];
                            // Kind 0 starts at once through startMatch, which can set matchAborted
                            // to stop the menu push below.
                            if (playerStats[5] == 0) {
                                loadLevel();
                                if (busy) {
                                    return;
                                }
                            } else {
                                // Kind 1 items: a new purchase needs the catalog requirement met.
                                // A continuation restores the match. Otherwise the entry is
                                // recorded, its catalog cost kept in baseDamage, and menu 74
                                // shown.
                                if (!resultsMode && levelTable[playerStats[6]][4] > cardStats[currentSlot][1]) {
                                    savedMode = cursorX;
                                    savedSubMode = cursorY;
                                    setSoftKeys(1, -1);
                                    showMessage(getString(305), false);
                                    redrawNeeded = true;
                                    return;
                                }
                                if (resultsMode) {
                                    applyLoadedSave();
                                    setMode(12);
                                } else {
                                    target = 74;
                                    playerStats[0] = entry;
                                    baseDamage = levelTable[playerStats[6]][4];
                                }
                            }
                        }
                    } else {
                        // Action 46 forces mode 2 and starts play in state 12.
                        if (currentKey2 == 46) {
                            playerStats[4] = 2;
                            prepareMatch();
                            setMode(12);
                            return;
                        }
                        if (currentKey2 == 42) {
                            // Confirming in state 16 writes record 3 and charges baseDamage. The
                            // charge goes to totalSpent, the fighter, stat 1 and funds, then the
                            // fighter is placed as team member 0 before switching to screen 4 and
                            // mode 1.
                            if (currentKey == 16) {
                                saveRecord(recordStoreName, 3);
                                exiting = false;
                                redrawNeeded = true;
                                timer += baseDamage;
                                player.setCapacity(baseDamage);
                                player.startRound();
                                player.setState((byte) 1);
                                setSlotValue(1, getSlotValue(1) - baseDamage);
                                animTick3 -= baseDamage;
                                session.placeSeat(player, 0);
                                session.startRound();
                                pendingState = -1;
                                setSoftKeys(4, -1);
                                setState((byte) 1);
                                return;
                            }
                            // Outside state 16 only stat 1 is charged before play starts.
                            setSlotValue(1, getSlotValue(1) - baseDamage);
                            setMode(12);
                            return;
                        }
                        if (currentKey2 == 41) {
                            // Action 41 exits after writing record 5 when the overlay reports
                            // pending; otherwise it returns to the root menu.
                            if (Overlay.isPending()) {
                                saveRecord(recordStoreName, 5);
                                exitGame();
                            } else {
                                menuDepth = 0;
                                showMenu(0);
                                redrawNeeded = true;
                            }
                            soundPending = false;
                        } else if (currentKey2 == 11) {
                            // Action 11 stores the settings into the profile bytes, marks the
                            // profile as set up with 950 = 1, saves it, and returns to menu 141 at
                            // depth 0.
                            saveData2[currentSlot][950] = 1;
                            saveData2[currentSlot][953] = cardSuit;
                            saveData2[currentSlot][952] = difficulty3;
                            saveData2[currentSlot][951] = cardFlagB;
                            saveData2[currentSlot][954] = (byte) variant;
                            writeRecord(currentSlot);
                            menuDepth = 0;
                            target = 141;
                            returnMenu = -1;
                        } else {
                            // Ordinary menus take the child id from column 6 plus the highlighted
                            // row.
                            target = actionTable[menuPath[menuDepth]][6 + cursorIndex];
                        }
                    }
                    // The target's type decides the flow: types 0, 8 and 11 switch on the target's
                    // action code and then push the target, type 7 only repaints, and others use
                    // the checks after the default label.
                    switch (actionTable[target][3]) {
                        case 0:
                        case 8:
                        case 11:
                            switch (actionTable[target][0]) {
                                case -1:
                                    // Action -1 shows dialog 231 normally but dialog 1 during
                                    // state 16.
                                    if (currentKey != 16) {
                                        setDialog(231, 232, 233);
                                        break;
                                    }
                                    setDialog(1, 5, 6);
                                    break;
                                case 4:
                                    // At the root menu, action 4 is redirected to menu 141 and
                                    // resets the stage and gameMode.
                                    if (menuPath[menuDepth] == 0) {
                                        target = 141;
                                        variant = 0;
                                        gameSpeed = 9;
                                    }
                                    break;
                                case 5:
                                    saveRecord(recordStoreName, 5);
                                    exitGame();
                                    return;
                                case 2:
                                case 27:
                                    // The rules and hand-rankings pages: title and body from the
                                    // row's text ids, one scroll position per page of the body (the
                                    // draws step 12 and 15 lines a position).
                                    titleId = actionTable[target][2];
                                    message2 = getString(actionTable[target][1]);
                                    cursor = 0;
                                    int pageRows = actionTable[target][0] == 2 ? 12 : 15;
                                    lineCount = pageLines = (fonts[0].wrapText(message2, 156, 0)[0] + pageRows - 1) / pageRows;
                                    break;
                                case 6:
                                    {
                                        redrawNeeded = true;
                                        updateMusic();
                                        Overlay.open();
                                        Overlay.setPage(0);
                                        Overlay.paint(screenGraphics);
                                        return;
                                    }
                                case 13:
                                    // The name editor is seeded with the name in slot 0 whatever
                                    // profileIndex holds.
                                    inputText = new StringBuffer(playerNames[0]);
                                    pushMenu(target);
                                    redrawNeeded = true;
                                    return;
                                case 18:
                                    // Action 18 loads toward target 42 through state 25. Outside
                                    // state 9 it keeps the current track in savedTrack unless that
                                    // track is 21, and the viewer leaves back into the game; in
                                    // state 9 it leaves to state 8, which reloads the menus.
                                    queuedState = 42;
                                    pendingTransition = 1;
                                    if (currentKey != 9) {
                                        resumeTrack = true;
                                        fromGame = true;
                                        if (gameMode != 21) {
                                            savedTrack = gameMode;
                                        }
                                    } else {
                                        returnState = 8;
                                    }
                                    setMode(25);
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
                                        int badge = actionTable[target][0] - 49;
                                        if (!newBadges[badge >> 1]) {
                                            pushMenu(badge + 93);
                                            redrawNeeded = true;
                                            dialogPos = 0;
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
                                    if (actionTable[target][0] == 65) {
                                        helpStep = currentKey2 - 52 >> 1;
                                        helpVariant = 0;
                                        queuedState = 33;
                                    } else {
                                        short menuAction = actionTable[target][0];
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
                                        helpStep = level;
                                        helpVariant = 0;
                                        queuedState = 33;
                                    }
                                    // Level loads enter state 25 with step 1 and blank the 176 by
                                    // 208 back buffer to black before the push.
                                    pendingTransition = 1;
                                    warped = false;
                                    setMode(25);
                                    dialogClosing = true;
                                    canvasGraphics.setColor(0);
                                    canvasGraphics.fillRect(0, 0, 176, 208);
                                    break;
                                case 24:
                                    // Row 38, resume, closes the in-game menu as back does at
                                    // depth 0.
                                    key = 19;
                                    processInput();
                                    return;
                                case 88:
                                    {
                                        int previousFlags = hudFlags;
                                        hudFlags = -1;
                                        hudFlags = (hudFlags = (hudFlags = (hudFlags = (hudFlags = 0xffffffff | 0x300)
                                                | 0x100) | 0x200) & ~0x2000) | 2;
                                        setMode(returnState);
                                        returnState = -1;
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
                                    currentSlot = cursorIndex;
                                    loadProfileData();
                                    restoreTrack = false;
                                    resultsMode = false;
                                    if (playerNames[cursorIndex].trim().length() <= 0) {
                                        returnMenu = target;
                                        target = 66;
                                        inputText = new StringBuffer();
                                        variant = 0;
                                        break;
                                    }
                                    if (saveData2[currentSlot][950] == 0) {
                                        returnMenu = target;
                                        target = 58;
                                        actionTable[58][9] = 63;
                                        loadProfileData();
                                        resetMenuState();
                                        applyProfileSettings();
                                        variant = 0;
                                        break;
                                    }
                                    resetMenuState();
                                    loadSettings();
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
                                    audioPlayer.setPosition(88, 188);
                                    audioPlayer.index |= 1;
                                    target = 58;
                                    actionTable[58][9] = 53;
                                    inputText = new StringBuffer();
                                    break;
                                case 102:
                                    setDialog(117, 232, 233);
                                    confirmYes = false;
                                    confirmPending2 = true;
                                    break;
                                case 103:
                                    // Action 103 closes the dialog, switches to mode 1, loads any
                                    // stored match, and resumes it straight away when it is of
                                    // kind 0, before opening menu 27.
                                    confirmPending2 = false;
                                    playerStats[4] = 1;
                                    if (hasSavedGame()) {
                                        loadSettings();
                                        if (playerStats[4] == 1 && playerStats[5] == 0) {
                                            resumeMatch();
                                        }
                                    }
                                    target = 27;
                                    break;
                                default:
                                    // Target 1 starts a fresh game: stage 0, gameMode 9, and match
                                    // fields 4, 5 and 1 cleared with field 3 set to 1.
                                    if (target == 1) {
                                        variant = 0;
                                        gameSpeed = 9;
                                        if (target != 1) {
                                            playerStats[4] = 2;
                                        } else {
                                            playerStats[4] = 0;
                                        }
                                        playerStats[5] = 0;
                                        playerStats[3] = 1;
                                        playerStats[1] = 0;
                                    }
                                    break;
                            }
                            // Every case that breaks instead of returning ends here, so the
                            // possibly redirected target is what gets pushed.
                            pushMenu(target);
                            redrawNeeded = true;
                            return;
                        case 7:
                            redrawNeeded = true;
                            return;
                        default:
                            // Types outside 0, 7, 8 and 11 are pushed directly only for type 2
                            // with column 1 equal to 88 or 264.
                            if (actionTable[target][3] == 2 && (actionTable[target][1] == 88 || actionTable[target][1] == 264)) {
                                pushMenu(target);
                                redrawNeeded = true;
                                return;
                            }
                            if (actionTable[target][0] == 7) {
                                // Action 7 starts a match: gameMode 2 prepares it in mode 2.
                                // Otherwise matchState[0] is the remainder of random() by 8, and
                                // mode 0 is written after setGameState(12) has run.
                                if (gameSpeed == 2) {
                                    playerStats[4] = 2;
                                    prepareMatch();
                                    setMode(12);
                                } else {
                                    int[] state = playerStats;
                                    Object first = null;
                                    long offset = 0L;
                                    Object second = null;
                                    state[0] = (int) (random() % 8L);
                                    setMode(12);
                                    playerStats[4] = 0;
                                }
                                resetMenuState();
                                redrawNeeded = true;
                                return;
                            }
                            // Action 39 records the shop entry for the highlighted row
                            // (shopSelection - 1) before showing its menu.
                            if (actionTable[target][0] == 39) {
                                playerStats[0] = cursor - 1;
                                pushMenu(target);
                                redrawNeeded = true;
                                return;
                            }
                            // Action 5 exits when the overlay is pending, else reopens menu 27 at
                            // depth 2 like action 47.
                            if (actionTable[target][0] == 5) {
                                if (Overlay.isPending()) {
                                    saveRecord(recordStoreName, 5);
                                    exitGame();
                                    return;
                                }
                                menuDepth = 2;
                                pushMenu(27);
                                setSelection(0);
                                redrawNeeded = true;
                                return;
                            }
                            if (actionTable[target][0] == 42) {
                                pushMenu(target);
                                redrawNeeded = true;
                                return;
                            }
                            // name entry confirmed
                            if (actionTable[target][3] == 9 && inputText.length() > 2) {
                                if (actionTable[target][0] == 13) {
                                    int slot = currentSlot;
                                    // An empty slot gets a new profile. Bit 24 of stats column 0
                                    // is set from bit 0 of inputFlag and the low 24 bits are kept,
                                    // so 0x00ABCDEF with flag 1 becomes 0x01ABCDEF. A named slot
                                    // is only renamed.
                                    if (playerNames[slot].length() == 0) {
                                        int slotIndex = currentSlot;
                                        String name = inputText.toString();
                                        byte flag = inputFlag;
                                        String nameCopy = name;
                                        int index = slotIndex;
                                        playerNames[index] = nameCopy;
                                        currentSlot = index;
                                        resetRecord();
                                        cardStats[currentSlot][0] = cardStats[currentSlot][0] & 0xffffff
                                                | (flag & 1) << 24;
                                        saveHeader(true);
                                    } else {
                                        String name = inputText.toString();
                                        int slotIndex = currentSlot;
                                        playerNames[slotIndex] = name;
                                    }
                                    // When name entry came from a profile slot, setup menu 58
                                    // follows with row 3 leading to menu 63; otherwise the editor
                                    // is popped.
                                    if (returnMenu != -1) {
                                        showMenu(58);
                                        actionTable[58][9] = 63;
                                        loadProfileData();
                                        resetMenuState();
                                        applyProfileSettings();
                                    } else {
                                        menuDepth--;
                                        showMenu(menuPath[menuDepth]);
                                    }
                                }
                                redrawNeeded = true;
                                return;
                            }
                            break;
                    }
                    break;
            }
        }
    }

    // Steps a match setting down or up, wrapping around within count values.
    private static void openPopup(int index, int count) {
        if (key != 3 && key != 10) {
            if (key == 4 || key == 12) {
                playerStats[index] = (playerStats[index] + count + 1) % count;
                redrawNeeded = true;
            }
            return;
        }
        playerStats[index] = (playerStats[index] + count - 1) % count;
        redrawNeeded = true;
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
        if (currentKey2 != 89 && currentKey2 != 90 && currentKey2 != 91) {
            int textId;
            String text = new StringBuffer().append("").append(getString(textId = dialogTextId)).toString();
            String textCopy = text;
            int yesId;
            String yesLabel = getString(yesId = dialogYesId);
            int noId;
            String noLabel = getString(noId = dialogNoId);
            boolean choice = confirmYes;
            String noCopy = noLabel;
            String yesCopy = yesLabel;
            String textAlias = text;
            showChoiceDialog(text, yesCopy, noCopy, choice);
        } else {
            String text = formatMessage(dialogTextId);
            String yesLabel = getString(dialogYesId);
            String noLabel = getString(dialogNoId);
            boolean choice = confirmYes;
            String noCopy = noLabel;
            String yesCopy = yesLabel;
            String textAlias = text;
            showChoiceDialog(text, yesCopy, noCopy, choice);
        }
        // The dialog is redrawn and flushed every frame before input is read.
        flushScreen();
        // Under action 4 the dialog is kept open; otherwise needsRepaint is cleared because the
        // dialog was just drawn.
        if (currentKey2 == 4) {
            confirmPending2 = true;
        } else {
            redrawNeeded = false;
        }
        // Inputs 1, 2, 8 and 14 skip all of this and flip the highlighted answer at the end.
        if (key != 1 && key != 2 && key != 8 && key != 14) {
            if (key == 18 || key == 5 || key == 11) {
                // The confirm is consumed so the same input is not handled again this frame.
                key = -1;
                if (dialogTextId != 335 && dialogTextId != 358) {
                    // Dialog 347: No pops two menus. Yes clears profile byte 369, saves, pops one
                    // level, and opens name entry (menu 54) for an unnamed slot or menu 27 for a
                    // named one.
                    if (dialogTextId == 347) {
                        if (!confirmYes) {
                            menuDepth -= 2;
                            showMenu(menuPath[menuDepth]);
                            redrawNeeded = true;
                            return;
                        }
                        saveData2[currentSlot][369] = 0;
                        saveHeader(true);
                        menuDepth--;
                        int slot = currentSlot;
                        if (playerNames[slot].length() == 0) {
                            inputText = new StringBuffer();
                            inputFlag = 0;
                            showMenu(54);
                        } else {
                            showMenu(27);
                        }
                        redrawNeeded = true;
                        return;
                    }
                    if (confirmYes) {
                        // A Yes acts on the action of the menu beneath the dialog.
                        switch (currentKey2) {
                            case -1:
                                setMode(20);
                                return;
                            case 4:
                                confirmPending2 = false;
                                resultsMode = false;
                                loadLevel();
                                return;
                            case 19:
                                // Saves all three slots by pointing profileIndex at each in turn,
                                // leaving it at 2, then returns to the root menu.
                                currentSlot = 0;
                                saveHeader(true);
                                currentSlot = 1;
                                saveHeader(true);
                                currentSlot = 2;
                                saveHeader(true);
                                menuDepth = 0;
                                showMenu(0);
                                redrawNeeded = true;
                                return;
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                                // Clears every slot, then reuses the back path by faking input 19
                                // through handleMenuInput.
                                for (int slot = 0; slot < 3; slot++) {
                                    currentSlot = slot;
                                    initSlot(slot);
                                }
                                currentSlot = 0;
                                key = 19;
                                processInput();
                                resetMenuAnimation();
                                return;
                            case 26:
                            case 48:
                                // Battle setup: kind 1 uses the fighter's level and a campaign as
                                // battle type 2, and other kinds start at level 0 as type 3.
                                // Action 48 overrides the type to 4.
                                animTicks = 0;
                                if (playerStats[5] == 1) {
                                    balance = player.getCapacity();
                                    nextScreen = 2;
                                    initCampaign();
                                } else {
                                    balance = 0;
                                    nextScreen = 3;
                                }
                                if (currentKey2 == 48) {
                                    nextScreen = 4;
                                }
                                // In team mode 1 the round is set up, and tracks 3 to 10, 21 or 22
                                // mark the track for restoring unless team status is 1. Tracks 21
                                // and 22 are never stored in savedTrack.
                                if (session.tableMode == 1) {
                                    saveProfile(true);
                                    if (session.variantType != 1
                                            && (gameMode >= 3 && gameMode <= 10 || gameMode == 22
                                            || gameMode == 21)) {
                                        restoreTrack = true;
                                        if (gameMode != 22 && gameMode != 21) {
                                            savedTrack = gameMode;
                                        }
                                    }
                                }
                                loadStep = 0;
                                redrawNeeded = true;
                                if (!restoreTrack && trackChanged) {
                                    trackChanged = false;
                                }
                                // The menus reopen on the path to the mode's own menu.
                                exiting = false;
                                selectSubMenu(playerStats[4] == 1 ? 27 : playerStats[4] == 2 ? 2 : 1);
                                setMode(8);
                                return;
                            case 89:
                            case 90:
                                // Action 90 replays the level, while 89 starts afresh with a
                                // screen clear; both enter battle type 5 in state 8.
                                if (currentKey2 == 90) {
                                    dialogActive = true;
                                } else {
                                    dialogActive = false;
                                    dialogClosing = true;
                                }
                                if (resumeTrack) {
                                    resumeTrack = false;
                                }
                                nextScreen = 5;
                                redrawNeeded = true;
                                // The menus reopen on the lesson menu.
                                selectSubMenu(93);
                                setMode(8);
                                return;
                            case 91:
                                setMode(20);
                                break;
                            case 102:
                                // delete the selected profile
                                showMenu(141);
                                // The slot's name and settings bytes are cleared and clearProfile
                                // wipes it, leaving menu 141 at depth 1.
                                playerNames[currentSlot] = "";
                                saveData2[currentSlot][950] = 0;
                                saveData2[currentSlot][953] = 0;
                                saveData2[currentSlot][952] = 0;
                                saveData2[currentSlot][951] = 0;
                                saveData2[currentSlot][954] = 0;
                                redrawNeeded = true;
                                initSlot(currentSlot);
                                menuDepth = 1;
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    // A No under action 4 only closes the dialog; any other No behaves like back,
                    // resetting dialogTimer first.
                    if (currentKey2 == 4) {
                        confirmPending2 = false;
                        redrawNeeded = true;
                        return;
                    }
                    dialogType = 0;
                    key = 19;
                    processInput();
                    resetMenuAnimation();
                    return;
                }
                // Dialog 335 Yes resumes when profile byte 375 equals the match mode. In mode 1,
                // byte 388 must also equal profileIndex. Any mismatch just reselects the first
                // row.
                if (confirmYes && dialogTextId == 335) {
                    if (saveData2[currentSlot][375] == playerStats[4]) {
                        if (playerStats[4] == 1 && saveData2[currentSlot][388] != currentSlot) {
                            setSelection(0);
                            redrawNeeded = true;
                            return;
                        }
                        resumeMatch();
                        return;
                    }
                    setSelection(0);
                    redrawNeeded = true;
                    return;
                }
                // Dialog 358, and dialog 335 answered No, lead on to dialog 347 over menu 35.
                setDialog(347, 232, 233);
                pushMenu(35);
                redrawNeeded = true;
                return;
            }
            // Back closes the dialog under action 4; otherwise inputAction still holds 19, so
            // handleMenuInput runs its back branch.
            if (key == 19) {
                if (currentKey2 == 4) {
                    confirmPending2 = false;
                    redrawNeeded = true;
                    return;
                }
                dialogType = 0;
                processInput();
            }
            return;
        }
        confirmYes = !confirmYes;
        confirmPending2 = true;
        redrawNeeded = true;
    }

    /*
     * Holds the whole card-table game as static state on one canvas: per-slot save buffers, per-slot
     * card statistics, a menu navigation path, a packed sprite list and text formatting. Saving fills
     * fixed byte offsets of `saveData2[currentSlot]`. `saveHeader` writes the header and the name and
     * stats block, `saveProfile` adds the table and session snapshot, and both end by passing the
     * slot's array to `writeRecord`. `readCardStats` reads the stats block back in the same
     * little-endian layout. Sprites are drawn in two passes over the same `animFrames` list, and
     * `formatMessage` expands `%` escapes in looked-up strings.
     */

  private static void storeArgs(int first, int second, int third)
  {
    key = first;
    entryStep = second;
    dialogTextId = third;
  }

  /**
   * Rebuilds the menu path from the root (0) and shows the chosen sub-menu. For code 1 it stacks
   * menu 27 on top when `levelIndex` is 1 and the map's reachable nodes fit in `gridCoords`: the
   * unlocked groups plus one, or in the heads-up series (mode 2) the nodes up to the one after its
   * opponent. For example, with 3 unlocked groups and 4 grid entries the path becomes [0, 1, 27]
   * at depth 2 and menu 27 is shown. Unknown codes fall back to `enterMenu(0)`.
   */
  private static void selectSubMenu(int p1)
  {
    switch (p1)
    {
    case 1: 
      menuDepth = 0;
      // The post-increment writes the root at index 0 and leaves `menuDepth` at 1 for the pushed
      // entry.
      menuPath[menuDepth++] = 0;
      menuPath[menuDepth] = 1;
      // The map's reachable nodes: the heads-up series reaches the node after its opponent.
      int slotCount = (playerStats[4] == 2 ? activeSeat + 1 : countUnlockedGroups()) + 1;
      if ((levelIndex == 1) && (slotCount <= gridCoords.length)) {
        menuDepth += 1;
        menuPath[menuDepth] = 27;
      }
      showMenu(menuPath[menuDepth]);
      break;
    case 2: 
      menuDepth = 0;
      menuPath[(menuDepth++)] = 0;
      menuPath[menuDepth] = 2;
      showMenu(menuPath[menuDepth]);
      break;
    case 27: 
      menuDepth = 0;
      menuPath[(menuDepth++)] = 0;
      menuPath[menuDepth] = 27;
      showMenu(menuPath[menuDepth]);
      break;
    case 93: 
      menuDepth = 0;
      menuPath[(menuDepth++)] = 0;
      menuPath[menuDepth] = 93;
      showMenu(menuPath[menuDepth]);
      break;
    default: 
      enterMenu(0);
    }
  }

  /**
   * Folds a finished game into the current slot. Achievements are OR-ed into both the global and
   * the per-slot mask, and the slot's old mask is kept first in `previousAchievements`. The
   * balance is added to slot value 1, and best records are replaced when beaten.
   */
  private static void updateCardStats()
  {
    achievements = achievements | actionTimer2;
    previousAchievements = cardStats[currentSlot][0];
    cardStats[currentSlot][0] = (cardStats[currentSlot][0] | actionTimer2);
    // A result below zero clamps to zero: value 50 with balance -80 stores 0, and `animTick3` is
    // then left unchanged.
    if (getSlotValue(1) + balance >= 0)
    {
      setSlotValue(1, getSlotValue(1) + balance);
      if (playerStats[5] == 1) {
        animTick3 += balance;
      }
    }
    else
    {
      setSlotValue(1, 0);
    }
    // Each entry packs a 13-bit value with a 2-bit tag at bit 13.
    int value5;
    // Record A is replaced when the stored value is lower than `bestRankA`. It is written straight
    // to index 5, and its five packed entries go to indices 6 to 10.
    if ((value5 = getSlotValue(5)) < bestRankA)
    {
      cardStats[currentSlot][5] = bestRankA;
      for (int k = 0; k < 5; k++)
      {
        int j;
        // For example, cost 300 with tag 2 packs to 300 | (2 << 13) = 16684. Costs above 8191 lose
        // their high bits.
        int packed = (j = 0) | attackCosts[k] & 0x1FFF;
        packed = packed & 0x1FFF | (baseStatB[k] & 0x3) << 13;
        
        cardStats[currentSlot][(k + 5 + 1)] = packed;
      }
    }
    int value3;
    // Record B follows the same rule as A, with its extra value at index 11 and entries at 12 to
    // 16.
    if ((value3 = getSlotValue(3)) < bestRankB)
    {
      setSlotValue(3, bestRankB);
      cardStats[currentSlot][11] = armorLeft;
      for (int k = 0; k < 5; k++)
      {
        int j;
        int packed = (j = 0) | bestKeysB[k] & 0x1FFF;
        packed = packed & 0x1FFF | (bestValuesB[k] & 0x3) << 13;
        
        cardStats[currentSlot][(k + 11 + 1)] = packed;
      }
    }
    int value4;
    // Record C is replaced in the other direction: it is stored when the saved value is greater,
    // so a lower `bestRankC` wins. The extra value goes to 17 and the entries to 18 to 22.
    if ((value4 = getSlotValue(4)) > bestRankC)
    {
      setSlotValue(4, bestRankC);
      cardStats[currentSlot][17] = bestExtraC;
      for (int k = 0; k < 5; k++)
      {
        int j;
        int packed = (j = 0) | bestKeysC[k] & 0x1FFF;
        packed = packed & 0x1FFF | (bestValuesC[k] & 0x3) << 13;
        
        cardStats[currentSlot][(k + 17 + 1)] = packed;
      }
    }
  }

  /**
   * Picks the animation bank at `cardSuit - 5`, so `cardSuit` must be at least 5 and within the
   * bank count. It applies the `difficulty3` remap and the `cardFlagB` sheet, binds the dialog
   * channel to the bank, restarts track 0 and clears the idle timer.
   */
  private static void applyTheme()
  {
    int i = cardSuit - 5;
    animBanks[i].setRemapIndex(difficulty3);
    animBanks[i].setCurrentSheet(cardFlagB);
    audioPlayer.setOwner(animBanks[i]);
    audioPlayer.setTrack(0, 1);
    idleTimer = 0;
  }

  /**
   * Sets a fresh table look and layout, then attaches the dialog channel to bank 0 at (88, 188)
   * and starts track 0.
   */
  private static void initNewGame()
  {
    cardSuit = 5;
    cardFlagB = 1;
    difficulty3 = 1;
    trackTimer = 0;
    idleTimer = 0;
    Seat.isValidTile(cardSuit);
    colorCount = 2;
    Seat.isValidTile(cardSuit); styleCount = 1;
    shadeCount = 6;
    colorIndex = difficulty3;
    // With `cardSuit` 5 the offset is 0 when `Seat.isValidTile(5)` is true and -2 otherwise.
    styleIndex = (byte)(cardSuit - (Seat.isValidTile(cardSuit) ? 5 : 7));
    audioPlayer.setPosition(88, 188);
    audioPlayer.setOwner(animBanks[(cardSuit - 5)]);
    audioPlayer.index |= 0x1;
    audioPlayer.setTrack(0, 1);
  }

  /**
   * Writes header bytes 0 to 8 and, when `full` is set, the name and stats block; it then stores
   * the slot's record.
   */
  private static void saveHeader(boolean full)
  {
    saveData2[currentSlot][0] = ((byte)scrollPos);
    saveData2[currentSlot][1] = ((byte)(soundPending ? 1 : 0));
    saveData2[currentSlot][2] = ((byte)(resumeTrack ? 1 : 0));
    // This option byte is copied into all three slots so every save shares it.
    saveData2[0][3] = ((byte)(introShown ? 0 : 1));
    saveData2[1][3] = ((byte)(introShown ? 0 : 1));
    saveData2[2][3] = ((byte)(introShown ? 0 : 1));
    saveData2[currentSlot][4] = ((byte)(aiEnabled ? 1 : 0));
    // Achievements are stored little-endian across bytes 5 to 8.
    saveData2[currentSlot][5] = ((byte)achievements);
    saveData2[currentSlot][6] = ((byte)(achievements >> 8 & 0xFF));
    saveData2[currentSlot][7] = ((byte)(achievements >> 16 & 0xFF));
    saveData2[currentSlot][8] = ((byte)(achievements >> 24));
    writeIntLe(saveData2[currentSlot], 977, 0);
    if (full)
    {
      // A name of 8 bytes or fewer fills offsets 9 to 16, with zero padding. The 28 stats then
      // take 112 bytes starting at 17.
      int pos = 9;
      int idx = 0;
      if (playerNames[currentSlot] != null)
      {
        byte[] bytes = playerNames[currentSlot].getBytes();
        while (idx < bytes.length) {
          saveData2[currentSlot][(pos++)] = bytes[(idx++)];
        }
      }
      for (; idx < 8; idx++) {
        saveData2[currentSlot][(pos++)] = 0;
      }
      if (playerNames[currentSlot] != null)
      {
        for (int k = 0; k < 28; k++)
        {
          // Each stat is cut into four bytes, low byte first, matching `readCardStats`.
          saveData2[currentSlot][(pos++)] = ((byte)cardStats[currentSlot][k]);
          saveData2[currentSlot][(pos++)] = ((byte)(cardStats[currentSlot][k] >> 8 & 0xFF));
          saveData2[currentSlot][(pos++)] = ((byte)(cardStats[currentSlot][k] >> 16 & 0xFF));
          saveData2[currentSlot][(pos++)] = ((byte)(cardStats[currentSlot][k] >> 24));
        }
        saveData2[currentSlot][974] = hitFlag;
        saveData2[currentSlot][975] = agility;
        writeIntLe(saveData2[currentSlot], 976, animTick3);
      }
    }
    writeRecord(currentSlot);
  }

  /**
   * Inverse of the stats block in `saveHeader`: it rebuilds 28 little-endian ints and returns the
   * position after them. `playerNames[slot]` must be non-null.
   */
  private static int readCardStats(int slot, int pos, byte[] data)
  {
    if (playerNames[slot].length() != 0)
    {
      for (int k = 0; k < 28; k++)
      {
        cardStats[slot][k] = (data[(pos++)] & 0xFF);
        cardStats[slot][k] |= (data[(pos++)] & 0xFF) << 8;
        cardStats[slot][k] |= (data[(pos++)] & 0xFF) << 16;
        cardStats[slot][k] |= (data[(pos++)] & 0xFF) << 24;
      }
    }
    else {
      // For an empty name the block is skipped without reading: 28 ints × 4 bytes = 112.
      pos += 112;
    }
    return pos;
  }

  /**
   * Writes the full header, then a snapshot of the session at fixed offsets 369 to 953, and stores
   * the record a second time. Bytes 369 and 950 mark a saved game and a saved table look. Byte
   * values keep only their low 8 bits, so 300 would save as 44.
   */
  private static void saveProfile(boolean full)
  {
    boolean button3 = false;
    saveHeader(true);
    saveData2[currentSlot][369] = 1;
    saveData2[currentSlot][950] = 1;
    // Byte 370 is 1 only while spectating with `playerStats[4]` not equal to 2. `applyLoadedSave`
    // tests it.
    saveData2[currentSlot][370] = ((byte)((session.spectating) && (playerStats[4] != 2) ? 1 : 0));
    for (int k = 0; k < 17; k++) {
      saveData2[currentSlot][(k + 371)] = ((byte)playerStats[k]);
    }
    saveData2[currentSlot][388] = ((byte)currentSlot);
    saveData2[currentSlot][389] = session.playersRemaining;
    saveData2[currentSlot][390] = session.blindLevel;
    writeIntLe(saveData2[currentSlot], 391, session.handNumber);
    // Each of 9 seats gets 10 bytes at 392 + k*10: six single-byte fields, then a 4-byte value at
    // +6. Empty or zero-valued seats are written as zeros with -1.
    for (int k = 0; k < 9; k++)
    {
      int base = k * 10;
      if (session.seats[k] != null)
      {
        int mValue;
        if (gameMode != 12) {
          mValue = session.seats[k].carry;
        } else {
          // In mode 12 the saved seat value comes from `getCapacity()` instead of `carry`.
          mValue = session.seats[k].getCapacity();
        }
        if (mValue == 0)
        {
          // A zero value at seat 0 leaves its bytes untouched and later clears the saved-game
          // flag.
          if (k == 0) {
            button3 = true;
          } else {
            for (int c = 0; c < 6; c++) {
              saveData2[currentSlot][(base + 392 + c)] = 0;
            }
            writeIntLe(saveData2[currentSlot], base + 392 + 6, -1);
          }
        }
        else
        {
          saveData2[currentSlot][(base + 392)] = ((byte)session.seats[k].strength);
          saveData2[currentSlot][(base + 392 + 1)] = ((byte)session.seats[k].pressure);
          saveData2[currentSlot][(base + 392 + 2)] = ((byte)session.seats[k].points);
          saveData2[currentSlot][(base + 392 + 3)] = ((byte)session.seats[k].danger);
          saveData2[currentSlot][(base + 392 + 5)] = ((byte)session.seats[k].chance);
          saveData2[currentSlot][(base + 392 + 4)] = ((byte)session.seats[k].threat);
          writeIntLe(saveData2[currentSlot], base + 392 + 6, mValue);
        }
      }
      else
      {
        for (int c = 0; c < 6; c++) {
          saveData2[currentSlot][(base + 392 + c)] = 0;
        }
        writeIntLe(saveData2[currentSlot], base + 392 + 6, -1);
      }
    }
    if (button3) {
      saveData2[currentSlot][369] = 0;
    }
    int dealer = session.dealerSeat;
    saveData2[currentSlot][482] = ((byte)dealer);
    saveData2[currentSlot][483] = ((byte)session.firstActor);
    saveData2[currentSlot][484] = ((byte)session.secondActor);
    // Offsets 485, 494 and 503 are 9 bytes apart, so these assignment arrays are expected to hold
    // at most 9 entries.
    for (int k = 0; k < session.rankAssignments.length; k++)
    {
      saveData2[currentSlot][(k + 485)] = session.rankAssignments[k];
      saveData2[currentSlot][(k + 494)] = session.bitAssignments[k];
      saveData2[currentSlot][(k + 503)] = session.suitAssignments[k];
    }
    for (int k = 0; k < 6; k++) {
      writeIntLe(saveData2[currentSlot], 512 + (k << 2), session.usedPairBits[k]);
    }
    for (int k = 0; k < 6; k++) {
      writeIntLe(saveData2[currentSlot], 536 + (k << 2), session.usedStraightBits[k]);
    }
    for (int k = 0; k < session.seatInGame.length; k++) {
      saveData2[currentSlot][(k + 560)] = ((byte)(session.seatInGame[k] ? 1 : 0));
    }
    saveData2[currentSlot][565] = ((byte)session.unusedSeatCount);
    for (int k = 0; k < bonusPoints.length; k++) {
      saveData2[currentSlot][(k + 566)] = ((byte)bonusPoints[k]);
    }
    saveData2[currentSlot][571] = ((byte)activeSeat);
    for (int k = 0; k < angleTable.length; k++) {
      writeIntLe(saveData2[currentSlot], 572 + (k << 2), angleTable[k]);
    }
    saveData2[currentSlot][632] = ((byte)bestRankA);
    for (int k = 0; k < 5; k++)
    {
      saveData2[currentSlot][(k + 633)] = ((byte)attackCosts[k]);
      saveData2[currentSlot][(k + 638)] = ((byte)baseStatB[k]);
    }
    writeIntLe(saveData2[currentSlot], 643, bestRankB);
    saveData2[currentSlot][647] = ((byte)armorLeft);
    for (int k = 0; k < 5; k++)
    {
      saveData2[currentSlot][(k + 648)] = ((byte)bestKeysB[k]);
      saveData2[currentSlot][(k + 653)] = ((byte)bestValuesB[k]);
    }
    writeIntLe(saveData2[currentSlot], 658, bestRankC);
    saveData2[currentSlot][662] = ((byte)bestExtraC);
    for (int k = 0; k < 5; k++)
    {
      saveData2[currentSlot][(k + 663)] = ((byte)bestKeysC[k]);
      saveData2[currentSlot][(k + 668)] = ((byte)bestValuesC[k]);
    }
    for (int k = 0; k < 60; k++) {
      writeIntLe(saveData2[currentSlot], 673 + (k << 2), colorCache[k]);
    }
    saveData2[currentSlot][913] = ((byte)GameTable.historyCount);
    for (int k = 0; k < 9; k++) {
      writeIntLe(saveData2[currentSlot], 914 + (k << 2), GameTable.seatStacks[k]);
    }
    writeRecord(currentSlot);
  }

  /**
   * True only when the slot buffer exists and byte 369 is non-zero. `saveProfile` sets that byte
   * unless seat 0 had a zero value.
   */
  private static boolean hasSavedGame()
  {
    if ((saveData2 != null) && (saveData2[currentSlot] != null) && (saveData2[currentSlot][369] != 0)) {
      return true;
    }
    return false;
  }

  /**
   * Restores the 17 stats saved at 371. Bytes sign-extend on read, so a stored 200 comes back as
   * -56.
   */
  private static void loadSettings()
  {
    for (int k = 0; k < 17; k++) {
      playerStats[k] = saveData2[currentSlot][(k + 371)];
    }
  }

  /**
   * Unless a dialog is open or back was requested, it reloads the stats and marks data as ready.
   * `bossDefeated` needs a saved game, byte 370 set and `playerStats[4]` equal to 1.
   */
  private static void applyLoadedSave()
  {
    if ((!fromGame) && (!backRequested)) {
      loadSettings();
      betPlaced = true;
      dataReady = true;
    }
    bossDefeated = saveData2[currentSlot][369] == 1 && saveData2[currentSlot][370] != 0 && playerStats[4] == 1;
    redrawNeeded = true;
    if (fromGame) {
      setMode(12);
    }
  }

  private static void checkResumeSave()
  {
    // Allows resuming only if the save belongs to this slot (byte 388), its stat 4 is 1 (byte 375)
    // and stats 0, 5 and 6 match the current ones (bytes 371, 376, 377).
    if ((hasSavedGame()) && (saveData2[currentSlot][375] == 1) && (currentSlot == saveData2[currentSlot][388])
        && (saveData2[currentSlot][371] == playerStats[0]) && (saveData2[currentSlot][377] == playerStats[6])
        && (saveData2[currentSlot][376] == playerStats[5]))
    {
      betPlaced = true;
      redrawNeeded = true;
    }
  }

  private static void resetMenuState()
  {
    // Unless the key is 7, a saved table look at 951 to 954 is restored. That path does not call
    // `resetTable`, while the random path does.
    if ((currentKey2 != 7) && (saveData2 != null) && (saveData2[currentSlot] != null) && (saveData2[currentSlot][950] == 1))
    {
      cardSuit = saveData2[currentSlot][953];
      cardFlagB = saveData2[currentSlot][951];
      difficulty3 = saveData2[currentSlot][952];
      variant = saveData2[currentSlot][954];
      colorIndex = difficulty3;
      return;
    }
    cardSuit = 5;
    cardFlagB = (byte)randomInt(0, 6);
    colorIndex = difficulty3 = (byte)randomInt(0, 2);
    applyTheme();
  }

  /**
   * The record name is "poker10" followed by the slot, so slot 2 becomes "poker102". The whole
   * slot array is stored.
   */
  private static void writeRecord(int slot)
  {
    String recordName = "poker10" + slot;
    byte[] data = saveData2[slot];
    String nameCopy = recordName;
    writeRecord(recordName, data, 0, data.length);
  }

  // Each entry in animFrames takes three ints: packed position, then packed sheet/frame/flags.
  public static void drawSprites()
  {
    // Draws the entries without bit 0x8 in the top byte of the second word onto `canvasGraphics`.
    // When byte 1 of that word is 0xFF, the entry is a `bigSprites` image indexed by its low byte,
    // and any other value uses the next `animations` channel.
    int animIndex = 0;
    
    for (int i = 0; i < animEntryCount; i++) {
      if ((animFrames[i * 3 + 1] >>> 24 & 0x8) != 0x8) {
        if ((animFrames[i * 3 + 1] >> 8 & 0xFF) != 0xFF) {
          if (animations[animIndex] != null)
            animations[animIndex].render();
          
          animIndex++;
        } else if (bigSprites[animFrames[i * 3 + 1] & 0xFF] != null) {
          bigSprites[animFrames[i * 3 + 1] & 0xFF].paintAt(canvasGraphics,
              animFrames[i * 3 + 1] >> 16 & 0xFF,
              animFrames[i * 3] & 0xFFFF,
              (animFrames[i * 3] >> 16 & 0xFFFF) >= 32768 ? -~(animFrames[i * 3] >> 16) : animFrames[i * 3] >> 16 & 0xFFFF,
              animFrames[i * 3 + 1] >>> 24);
        }
      } else if ((animFrames[i * 3 + 1] >> 8 & 0xFF) != 0xFF) {
        // Skipped channel entries still advance the index so that both passes map each entry to
        // the same channel.
        animIndex++;
      }
    }
  }

  public static void drawSpritesBuffered()
  {
    int animIndex = 0;
    
    for (int i = 0; i < animEntryCount; i++) {
      // Mirrors `drawSprites` for the flagged entries and draws them onto `screenGraphics`. Unlike
      // that pass it does not check for null channels or sheets.
      if ((animFrames[i * 3 + 1] >>> 24 & 0x8) == 0x8) {
        if ((animFrames[i * 3 + 1] >> 8 & 0xFF) != 0xFF) {
          animations[animIndex].render();
          animIndex++;
        } else {
          bigSprites[animFrames[i * 3 + 1] & 0xFF].paintAt(screenGraphics,
              animFrames[i * 3 + 1] >> 16 & 0xFF,
              animFrames[i * 3] & 0xFFFF,
              (animFrames[i * 3] >> 16 & 0xFFFF) >= 32768 ? -~(animFrames[i * 3] >> 16) : animFrames[i * 3] >> 16 & 0xFFFF,
              animFrames[i * 3 + 1] >>> 24);
        }
      } else if ((animFrames[i * 3 + 1] >> 8 & 0xFF) != 0xFF) {
        animIndex++;
      }
    }
  }

  private static void drawLabel(PngTileSheet font, int sheet, String text, int x, int y, int anchor)
  {
    // The sheet choice stays on the font object after this call.
    font.setCurrentSheet(sheet);
    font.drawString(screenGraphics, text, x, y, anchor);
  }

  private static void drawLabelAligned(PngTileSheet font, int sheet, String text, int x, int y, int lineWidth, int lineHeight, int align, int lineEnd)
  {
    drawWrappedLabel(font, sheet, text, x, y, lineWidth, lineHeight, align, -1, lineEnd);
  }

  private static void drawWrappedLabel(PngTileSheet font, int sheet, String text, int x, int y, int lineWidth, int lineHeight, int align, int lineStart, int lineEnd)
  {
    // Null text draws nothing. Line breaks are recomputed on every call and cached in
    // `glyphWidths`, replacing the previous result. `drawLabelAligned` passes -1 as `lineStart`.
    if (text == null) {
      return;
    }
    font.setCurrentSheet(sheet);
    glyphWidths = font.wrapText(text, lineWidth, lineHeight);
    font.drawWrapped(screenGraphics, text, glyphWidths, x, y, align, lineStart, lineEnd);
  }

  /**
   * Looks up string `p1` and expands each `%` followed by a code character. A missing string
   * returns the literal "null". Unknown codes simply drop the two characters.
   */
  public static String formatMessage(int p1)
  {
    int seatValue;
    if (session != null) {
      seatValue = session.getCurrentSeat();
    } else {
      seatValue = -1;
    }
    int seat = seatValue;
    int copy = p1;
    String text;
    if ((text = getString(p1)) == null) {
      return "null";
    }
    // The search restarts at the same index, so substituted text is itself scanned for further
    // escapes.
    for (int indexOf = text.indexOf("%"); indexOf != -1; indexOf = text.indexOf("%", indexOf))
    {
      int code;
      if (((code = charAtUnsigned(text, indexOf + 1)) == 89) ||
        (code == 72) || (code == 69)) {
        // Codes 'Y', 'H' and 'E' are passed to `removeEscape` with the current seat, or -1 when
        // there is no session.
        text = removeEscape(text, indexOf, seat);
      } else {
        StringBuffer buffer = new StringBuffer().append(text.substring(0, indexOf));
        int key = code;
        String piece = "";
        int total;
        String value;
        switch (key)
        {
        case 100: 
          total = 0;
          if (session != null) {
            total = session.getTotalBet();
          }
          piece = formatScoreText(total);
          value = piece;
          break;
        case 98: 
          piece = piece + formatScoreText(getSlotValue(1));
          value = piece;
          break;
        case 119: 
          // This case and the 'h' and 'P' cases dereference `session` without a null check, unlike
          // 'd' and 'x'.
          piece = session.winnerNames();
          value = piece;
          break;
        case 104: 
          piece = session.statusLabel();
          value = piece;
          break;
        case 80: 
          piece = piece + session.handRankSuffix();
          value = piece;
          break;
        case 103: 
          piece = "HE/SHE";
          value = piece;
          break;
        case 99: 
          piece = "CARDS";
          value = piece;
          break;
        case 109: 
          // With stat 5 equal to 1 and stat 4 not 1 it shows |balance − timer|; balance 40 with
          // timer 100 shows 60.
          if ((playerStats[5] == 1) && (playerStats[4] != 1)) {
            piece = piece + formatScoreText(Math.abs(balance - timer));
          } else {
            piece = piece + formatScoreText(balance);
          }
          value = piece;
          break;
        case 110: 
          piece = piece + formatScoreText(getSlotValue(1) + balance - timer);
          value = piece;
          break;
        case 50: 
          piece = piece + hitRatePct;
          value = piece;
          break;
        case 51: 
          piece = piece + dodgeRatePct;
          value = piece;
          break;
        case 52: 
          piece = piece + animFrame2;
          value = piece;
          break;
        case 53: 
          piece = piece + blockRatePct;
          value = piece;
          break;
        case 54: 
          piece = piece + comboCount;
          value = piece;
          break;
        case 49: 
          piece = piece + activeSlot;
          value = piece;
          break;
        case 56: 
          piece = piece + formatScoreText(Math.abs(bestRankC));
          value = piece;
          break;
        case 55: 
          piece = piece + formatScoreText(bestRankB);
          value = piece;
          break;
        case 66: 
          piece = piece + formatScoreText(session.blindAmount);
          value = piece;
          break;
        case 83: 
          piece = piece + formatScoreText(session.minBet);
          value = piece;
          break;
        case 118: 
          // The version comes from the application property of `backgroundImage`, cast to a
          // MIDlet.
          piece = ((MIDlet)backgroundImage).getAppProperty("MIDlet-Version");
          value = piece;
          break;
        case 112: 
          piece = new StringBuffer().append("(").append(playerNames[0]).append(")").toString();
          value = piece;
          break;
        case 114: 
          // The level is clamped to at least 1 before the lookup, so level 3 reads string 415.
          if (levelIndex < 1) {
            levelIndex = 1;
          }
          piece = piece + getString(413 + (levelIndex - 1));
          value = piece;
          break;
        case 120: 
          if (session == null) {
            // Without a session this yields a plain "0" rather than formatted text.
            value = "0";
            break;
          }
          piece = piece + formatScoreText(session.getTotalBet());
          value = piece;
          break;
        default: 
          value = piece;
        }
        // Replaces exactly two characters, the `%` and its code.
        text = buffer.append(value).append(text.substring(indexOf + 2)).toString();
      }
    }
    return text;
  }

    /*
     * Strips %Y, %H and %E markers from text in a canvas game class that also keeps a frame counter,
     * pause flag and player stats as shared static state. cleanEscapes finds each '%' and passes
     * recognised markers to removeEscape, which returns a new string with the marker or a whole block
     * cut out.
     */

    // Removes the escape at index i; with j == 0 a %H block is dropped up to the
    // next %E, otherwise a %Y block is dropped up to the next %H or %E.
    private static String removeEscape(String s, int i, int j) {
        if (s == null) {
            return "null";
        }
        String s2;
        switch (charAtUnsigned(s, i + 1)) {
            case 69: // 'E'
                if (s.length() > i + 2) {
                    s2 = s.substring(0, i) + s.substring(i + 2);
                } else {
                    s2 = s.substring(0, i);
                }
                break;
            case 72: // 'H'
                if (j == 0) {
                    // With j == 0 the text from %H up to the next %E is cut but the %E itself is
                    // kept for a later pass, so "a%Hxx%Eb" becomes "a%Eb" and then "ab".
                    int l = s.indexOf("%E", i + 1);
                    s2 = s.substring(0, i) + s.substring(l);
                } else {
                    s2 = s.substring(0, i) + s.substring(i + 2);
                }
                break;
            case 89: // 'Y'
                if (j == 0) {
                    s2 = s.substring(0, i) + s.substring(i + 2);
                } else {
                    // The block ends at the next %H, and at the next %E only when no %H follows.
                    int k = s.indexOf("%H", i + 1);
                    if (k == -1) {
                        k = s.indexOf("%E", i + 1);
                    }
                    s2 = s.substring(0, i) + s.substring(k);
                }
                break;
            default:
                s2 = s;
                break;
        }
        return s2;
    }

    private static String cleanEscapes(String s, boolean flag2) {
        // flag2 true selects j == 0, which keeps %Y text and drops %H blocks; false does the
        // reverse.
        int j = flag2 ? 0 : 1;
        int k;
        for (int i = s.indexOf("%"); i != -1; i = k) {
            int c = charAtUnsigned(s, i + 1);
            if (c == 'Y' || c == 'H' || c == 'E') {
                s = removeEscape(s, i, j);
            }
            // Searches again from index 0 because each removal shifts all later positions.
            k = s.indexOf("%");
            int c2 = 0;
            if (s.length() > k + 1) {
                c2 = charAtUnsigned(s, k + 1);
            }
            // advance to the next '%' escape that removeEscape handles
            for (; k != -1 && c2 != 'Y' && c2 != 'H' && c2 != 'E'; c2 = charAtUnsigned(s, k + 1), k = s.indexOf("%", k + 1)) {
            }
        }

        return s;
    }

    /*
     * Holds the shared static state of a canvas-based card game screen, plus the helpers that switch
     * modes, place animated panels and gather counters for a statistics summary. setMode saves the
     * previous mode and then, depending on the new one, starts the game, starts a track or sets
     * clearedLevel. setScreen resets the panel offset and scroll for each animation step. recordBestA,
     * recordBestB and recordBestC keep three running best records in five-slot arrays that
     * resetRecords fills with -1. countStats adds to counters in angleTable, which computeStats later
     * turns into integer percentages.
     */

    /**
     * Level is reset on every switch. Modes 8, 26, 13 and 3 all start the game, modes 16, 37 and
     * 34 set clearedLevel, and mode 12 requests a redraw with both soft keys set to -1.
     */
    private static void setMode(int newKey) {
        loadStep = 0;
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
                stopMusic();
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
                playSound(0, 0, 1);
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
        for (int i1 = 0; i1 < session.getMaxRounds(); i1++) {
            if (session.isSeatActive(i1)) {
                Seat pl;
                if ((pl = session.seatAt(i1)).isMain()) {
                    pl.refreshRating();
                    pl.evaluateDraws();
                } else {
                    pl.refreshRating();
                }
            }
        }
    }

    private static void resetMenuAnimation() {
        animTicks = 0;
        blinkOn = false;
    }

    /**
     * Adds frameDelta and flips blinkOn each time the total passes limit. For example, with
     * frameDelta 50 and limit 200 the flag flips on the fifth call (250 > 200), and the timer then
     * restarts from 0.
     */
    private static boolean tickBlink(int limit) {
        animTicks += frameDelta;
        if(animTicks > limit) {
            animTicks = 0;
            blinkOn = !blinkOn;
        }
        return blinkOn;
    }

    /**
     * Drops all three buffers before asking for garbage collection, so their memory can be
     * reclaimed.
     */
    private void releaseBuffers() {
        keyStates = null;
        keyInput = null;
        bufferGrid = null;
        System.gc();
        return;
    }

    private static void openActionDialog(int x, int y) {
        pendingAction = x;
        autoMode = y;
        actionDelay = 600;
        return;
    }

    /**
     * Scans the seats from seatCursor onward for the next non-null seat whose type is not in 5 to
     * 9. It moves the cursor past that seat, switches to screen step 5 and returns true. When no
     * such seat remains it returns false and leaves seatCursor unchanged.
     */
    private boolean checkBonusState() {
        final Seat[] arr = session.seats;
        for(int i = pageCount; i < arr.length; ++i) {
            if(arr[i] != null) {
                final byte type;
                if((type = arr[i].getType()) == 9 || (type >= 5 && type <= 8)) {
                    continue;
                }
                pageCount = i + 1;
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
                screenGraphics.setColor(colorTable[cameraX]);
            } else {
                screenGraphics.setColor(colorTable[session.getAvatarId()]);
            }
            screenGraphics.fillRect(0, 161, 176, 47);
        }
        sprites2[9].paintFrame(screenGraphics, 0, stateTimer, screenHeight, 0, 0, 20);
        if(s != null) {
            final int anchorX = sprites2[9].getAnchorX(0);
            final int width = screenWidth - sprites2[9].getAnchorX(0);
            glyphWidths = fonts[0].wrapText(s, width, 40);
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
                message2 = text;
                stateTimer = -80;
                actionTaken = false;
                break;
            case 1:
                tapTimer = 0;
                message2 = text;
                stateTimer = 0;
                break;
            case 3:
            redrawNeeded = true;
            stateTimer = 0;
            actionTaken = false;
            break;
            case 5:
                tapTimer = 0;
                needsRepaint = 0;
                // Example: with screenHeight 208, menuTop = 208 - 26 - 35 = 147.
                pageIndex = screenHeight - (screenHeight >> 3) - 35;
                actionTaken = false;
                break;
        }
        subScreen = animStep3;
    }

    /**
     * Draws entries 1, 2 and 4, each as a heading string 246 + i followed by a body string 251 +
     * color * 5 + i. For example, color 1 with i 4 gives string 260. Each heading moves y down one
     * line; each body moves it down wrapLen[0] + 1 lines.
     */
    private static void drawMenuEntries(int color) {
        final int lineHeight = fonts[0].getLineAdvance();
        final int lineGap = fonts[0].getLineGap();
        int lineOffset = pageIndex + (lineHeight << 2) - 60;
        final int x = scrollPos - (lineHeight << 1) - 12;
        for (int i1 = 1; i1 < 5; i1++) {
            // Here i1 becomes 4, and the loop's own increment then ends it, so entry 3 is skipped
            // without adding a fifth pass.
            if (i1 == 3) i1++;
            drawLabel(fonts[0], 2, getString(i1 + 246), x, lineOffset, 20);
            lineOffset += lineHeight + lineGap;
            drawLabelAligned(fonts[0], 0, getString(251 + color * 5 + i1), x, lineOffset, screenWidth - x, (screenHeight << 1) / 3, 0, 20);
            lineOffset += (lineHeight + lineGap) * (glyphWidths[0] + 1);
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
    private static void updateLevelState() {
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
        if ((n = GameTable.compareInts(bestRankA, type)) == 0) {
            n = GameTable.compareHands(attackCosts, cards, bestRankA);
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
        screenCleared = true;
    }

    /*
     * Runs one tick of a card-table betting game as a state machine held in static fields.
     * updateState3 first turns an interruption into an in-game menu. While no menu is active, it
     * updates key-driven highlights and animations, then dispatches on gameMode to deal, run automatic
     * and key-driven turns, reveal cards and show results. Most branches call setState and return at
     * once, so a call usually makes one transition. Timers add frameDelta to stateTimer and compare it
     * with fixed thresholds. When menuActive is set, the state switch is skipped and updateMenu runs
     * instead.
     *
     * Keeps nearly all game, menu and input state in static fields, so every instance shares one
     * table; only nextState belongs to the instance. updateState3 advances that state each tick, and
     * isAwaitingInput reads gameMode together with nextState.
     */

    /**
     * Advances the game by one tick. Almost every state change is followed by a return, so a call
     * makes one transition; the fast-forward loop of state 9 is the exception and may run many
     * automatic turns in one call.
     */
    private void updateState3() {
        if (fullRedraw) {
            stopMusic();
            // open the in-game menu unless a menu-like state is already showing
            if (gameMode != 13 && gameMode != 14 && gameMode != 15 && gameMode != 16 && gameMode != 18 && gameMode != 19
                    && gameMode != 20 && gameMode != 1
                    && !busy && (gameMode != 8 || inputState != 2 && inputState != 3 && inputState != 4)
                    && !exiting) {
                // The cursor is saved for the menu to restore, and messageShowing is parked in
                // savedMessageShowing so the menu draws without the message box.
                menuJustOpened = true;
                savedMode = cursorX;
                savedSubMode = cursorY;
                exiting = true;
                savedMessageShowing = busy;
                busy = false;
                enterMenu(43);
            }
            // Every menu except 24, 2, 27 and 25 starts with the cursor on its first selectable
            // entry.
            if (exiting && currentKey2 != 24 && currentKey2 != 2 && currentKey2 != 27 && currentKey2 != 25) {
                findFirstSelectable();
            }
            // An interruption also clears idle time and the yes/no answer and asks for the soft
            // keys to be repainted.
            idleTime = 0;
            confirmYes = false;
            redrawNeeded = true;
            redrawNeeded = false;
            confirmPending2 = true;
        }
        if (!exiting) {
            // While skipping, track 3 is stopped if it is still playing.
            if (skipping && isMusicPlaying() && currentTrack == 3) {
                stopMusic();
            }
            if (!busy) {
                // Highlight and peek handling runs only in modes 2 to 10 and 12, in phases 2 to 6,
                // and while inputState is -1, 0, 1 or 5, so never while dialogs 2 to 4 are open.
                if ((gameMode > 1 && gameMode < 11 || gameMode == 12) && session.getPhase() >= 2
                        && session.getPhase() <= 6
                        && (inputState == -1 || inputState == 0 || inputState == 5 || inputState == 1)) {
                    // With neither key 5 nor 11 down and the action menu closed, the highlight
                    // timer counts down, and redraws happen while it is above 0; otherwise it
                    // counts up and redraws until it reaches 4.
                    if (keyStates[5] <= 0 && keyStates[11] <= 0 && !actionMenuOpen) {
                        if (highlightTimer > 0) {
                            redrawNeeded = true;
                        }
                        if (highlightTimer < 0) {
                            highlightTimer = 0;
                        }
                        highlightTimer--;
                    } else {
                        // Sound 26 marks the first tick of a press, while the timer is still 0 and
                        // the action menu is closed, unless session.fewPlayers is set.
                        if (!actionMenuOpen && highlightTimer == 0 && !session.fewPlayers) {
                            playSound(0, 26, 1);
                        }
                        if (highlightTimer < 4) {
                            redrawNeeded = true;
                        }
                        if (++highlightTimer > 4) {
                            highlightTimer = 4;
                        }
                    }
                    // The highlight turns off only once the timer is negative and hidden cards are
                    // not shown, with sound 26 marking the change; any other case keeps it on.
                    if (highlightTimer < 0 && !session.showHiddenCards) {
                        if (highlightShown && !session.fewPlayers) {
                            playSound(0, 26, 1);
                        }
                        highlightShown = false;
                    } else {
                        highlightShown = true;
                    }
                    // Key 6 peeks while held except in modes 3 and 6; its release ends the peek,
                    // and each change redraws.
                    if (gameMode != 3 && gameMode != 6) {
                        if (isTileActive(6)) {
                            peeking = true;
                            redrawNeeded = true;
                        } else if (keyStates[6] <= 0 && peeking) {
                            peeking = false;
                            redrawNeeded = true;
                        }
                    }
                }
                // A fresh press of key 18 in modes 2 to 12 opens menu 43 and sets bit 8 of
                // saveFlags, unless an action dialog is open; the return skips the state switch
                // for this tick.
                if (gameMode > 1 && gameMode <= 12 && keyStates[18] < 0 && !dialogOpen) {
                    exiting = true;
                    redrawNeeded = true;
                    savedMode = cursorX;
                    savedSubMode = cursorY;
                    enterMenu(43);
                    stopMusic();
                    dirtyFlags |= 8;
                    return;
                }
                // Animations advance only when no dialog is open, and each one forces a redraw and
                // a soft key repaint.
                if (inputState == -1 || inputState == 1 || inputState == 0) {
                    for (int index = 0; index < animCount; index++) {
                        animations[index].advance(frameDelta);
                        redrawNeeded = true;
                        confirmPending2 = true;
                    }
                }
            } else {
                // While a message shows, updateMessage replaces the highlight and animation work,
                // but the state switch below still runs.
                updateMessage();
            }
            stateSwitch: switch (gameMode) {
                case 1:
                    // While bonusActive, state 1 steps through bonus screens chosen by subScreen
                    // instead of starting a round; when stay ends false, the screen is cleared,
                    // the session advanced and state 2 entered.
                    if (firstRound) {
                        boolean stay;
                        // Key 19 jumps to screen 7, sets bit 1 of saveFlags and ends the sequence,
                        // unloading the bonus sound first unless spectating.
                        if ((key = readMenuKey()) == 19) {
                            setScreen((byte) 7, null);
                            setSoftKeys(4, -1);
                            if (!session.spectating) {
                                clearTile2(lastSeatType);
                            }
                            dirtyFlags |= 1;
                            stay = false;
                        } else {
                            // Keys 5 and 11 skip the wait on screens 1 and 5 by loading the timer
                            // with the threshold, so the next positive frameDelta passes it.
                            if (key == 5 || key == 11) {
                                if (subScreen == 1) {
                                    stateTimer = 2500;
                                } else if (subScreen == 5) {
                                    stateTimer = 8500;
                                }
                            }
                            switch (subScreen) {
                                case 0:
                                    if (actionTaken) {
                                        setScreen((byte) 1, message2);
                                    }
                                    System.gc();
                                    stay = true;
                                    break;
                                case 1:
                                    // After 2500 of time with bonusStep 0, checkBonusState picks
                                    // the next screen: screen 1 with string 9, or string 8 when
                                    // settings[4] is 2, if it returns true, else screen 3. A
                                    // nonzero bonusStep is reset to 0, checked again, and bit 8 of
                                    // saveFlags is set.
                                    if ((stateTimer += frameDelta) > 2500) {
                                        if (scrollPos == 0) {
                                            if (checkBonusState()) {
                                                if (playerStats[4] != 2) {
                                                    setScreen((byte) 1, getString(9));
                                                    System.gc();
                                                    stay = true;
                                                    break;
                                                }
                                                setScreen((byte) 1, getString(8));
                                                System.gc();
                                                stay = true;
                                                break;
                                            }
                                            setScreen((byte) 3, null);
                                            System.gc();
                                            stay = true;
                                            break;
                                        }
                                        scrollPos = 0;
                                        checkBonusState();
                                        dirtyFlags |= 8;
                                    }
                                    System.gc();
                                    stay = true;
                                    break;
                                // Screen 3 ends the sequence once stepReady is set, unloading the
                                // bonus sound unless spectating.
                                case 3:
                                    if (actionTaken) {
                                        if (!session.spectating) {
                                            clearTile2(lastSeatType);
                                        }
                                        setSoftKeys(4, -1);
                                        stay = false;
                                        break;
                                    }
                                    System.gc();
                                    stay = true;
                                    break;
                                case 5:
                                    // Promo pages 1 and 4 turn to the next page by themselves
                                    // after 8500 of time, restarting the timer; once stepReady is
                                    // set and checkBonusState returns false, screen 7 follows with
                                    // bit 1 of saveFlags.
                                    if ((pageIndex == 1 || pageIndex == 4) && (stateTimer += frameDelta) > 8500) {
                                        pageIndex++;
                                        stateTimer = 0;
                                    }
                                    if (actionTaken && !checkBonusState()) {
                                        dirtyFlags |= 1;
                                        setScreen((byte) 7, null);
                                    }
                                    System.gc();
                                    stay = true;
                                    break;
                                // Screen 7 always leads back to screen 3.
                                case 7:
                                    setScreen((byte) 3, null);
                                    System.gc();
                                    stay = true;
                                    break;
                                default:
                                    System.gc();
                                    stay = true;
                                    break;
                            }
                        }
                        // While the sequence continues, the screen is redrawn every tick unless
                        // stepReady is set or screen 5 is up.
                        if (!stay) {
                            clearScreenState();
                            session.advanceToNextState();
                            setState((byte) 2);
                            firstRound = false;
                        } else if (!actionTaken && subScreen != 5) {
                            redrawNeeded = true;
                        }
                        // The bonus path restarts the autosave count, so the regular path below
                        // counts from zero afterwards.
                        repeatCount = 0;
                        saved = false;
                        return;
                    }
                    // In table mode 1 the counter goes 0 to 4 over four ticks, and the fifth tick
                    // saves and resets it.
                    if (session.tableMode == 1) {
                        if (repeatCount == 4) {
                            saveProfile(true);
                            repeatCount = 0;
                            saved = true;
                        } else {
                            repeatCount++;
                            saved = false;
                        }
                    }
                    // A queued mode replaces gameMode before advanceToNextState runs.
                    if (pendingState != -1) {
                        gameMode = pendingState;
                        pendingState = -1;
                    }
                    // State 2 follows only when the session reports that it advanced; otherwise
                    // state 1 repeats next tick.
                    if (session.advanceToNextState()) {
                        setState((byte) 2);
                        return;
                    }
                    break;
                case 2:
                    // A fixed pause: after 2000 of time, state 3 starts and the timer is reset.
                    if ((stateTimer += frameDelta) >= 2000) {
                        setState((byte) 3);
                        stateTimer = 0;
                        return;
                    }
                    break;
                case 3:
                    // Hidden cards are covered again at every deal step.
                    session.showHiddenCards = false;
                    // In phases 3 to 5 the screen is cleared unless screenCleared is set, and
                    // holdDeal decides whether stepReady is set now or the step waits.
                    if (session.getPhase() > 2 && session.getPhase() < 6) {
                        if (!screenCleared) {
                            clearScreenState();
                        }
                        if (!dialogActive) {
                            screenCleared = false;
                            redrawNeeded = true;
                            actionTaken = true;
                        } else {
                            redrawNeeded = true;
                            actionTaken = false;
                        }
                    }
                    // Outside phase 2 nothing advances until stepReady is set.
                    if (session.getPhase() != 2 && !actionTaken) {
                        return;
                    }
                    // When the session advances, the deal animation of state 5 runs; in spectating
                    // mode the round is finished at once and state 6 follows instead.
                    if (session.advanceToNextState()) {
                        if (!session.spectating) {
                            setState((byte) 5);
                            return;
                        }
                        session.updateSeatShake();
                        setState((byte) 6);
                        return;
                    }
                    break;
                case 4:
                    // With no queued state the seats slide back by frameDelta; with one queued
                    // they only shake in place.
                    if (nextState == -1) {
                        session.updatePotAward(frameDelta);
                    } else {
                        session.gatherChips();
                    }
                    // The state repeats, redrawing, until the table is idle or key 4 or 12 is
                    // pressed.
                    if (!session.chipsSettled() && keyStates[4] >= 0 && keyStates[12] >= 0) {
                        redrawNeeded = true;
                        return;
                    }
                    // A queued nextState wins. Otherwise roundOver picks updateNextStep(true,
                    // false) once and is cleared, and a normal pass uses updateNextStep(true,
                    // true).
                    if (nextState != -1) {
                        setState(nextState);
                        return;
                    }
                    if (roundOver) {
                        updateNextStep(true, false);
                        roundOver = false;
                        return;
                    }
                    updateNextStep(true, true);
                    return;
                case 5:
                    // Without key 4 or 12, the deal animation advances and state 6 follows when
                    // the phase leaves 1. A press sets skipping and finishes the round at once.
                    if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                        session.updateDealAnimation(frameDelta);
                        if (session.getPhase() != 1) {
                            setState((byte) 6);
                            return;
                        }
                        redrawNeeded = true;
                        return;
                    }
                    skipping = true;
                    session.updateSeatShake();
                    setState((byte) 6);
                    return;
                case 6:
                    // From the second deal on, betChanged is cleared.
                    if (session.handNumber >= 2) {
                        betChanged = false;
                    }
                    // Outside phase 2, state 6 waits for dealDelay of time and then for stepReady.
                    if (session.getPhase() != 2) {
                        if ((stateTimer += frameDelta) < thinkDuration) {
                            return;
                        }
                        if (!actionTaken) {
                            return;
                        }
                    }
                    // After updating entries, a betting turn starts through resolveBet and state 7
                    // if betting is open and someone can act; otherwise state 10 opens the next
                    // round.
                    updateEntries();
                    if (!bettingClosed && session.getPlayersToAct() >= 1) {
                        session.resolveBet();
                        setState((byte) 7);
                        return;
                    }
                    setState((byte) 10);
                    return;
                case 7:
                    // An isSecondary seat is always ready. An isMain seat picks its action now
                    // with playTurn, and state 8 applies it; an isSecondary seat gets inputState
                    // 0, avatar state 6 and sound 16 so keys can drive it.
                    if (session.currentSeatPlayer().isSecondary()) {
                        actionTaken = true;
                    }
                    if (actionTaken) {
                        if (session.currentSeatPlayer().isMain()) {
                            session.currentSeatPlayer().playTurn();
                        } else if (session.currentSeatPlayer().isSecondary()) {
                            inputState = 0;
                            player.mode = 6;
                            playSound(0, 16, 1);
                        }
                        setState((byte) 8);
                        return;
                    }
                    break;
                case 8:
                    if (session.currentSeatPlayer().isMain()) {
                        // An isMain seat waits until the timer passes aiDelay, unless skipping,
                        // then processAction applies its choice and the mode picks the animation.
                        // Modes 0 to 2, 3 and 5 use animations 3, 2 and 5 with overlay 2, and OR
                        // the seat's frame modulo 9 into seatEffects. Mode 4 uses overlay 4 and
                        // sets bit 0x40000.
                        if ((stateTimer += frameDelta) <= stepCounter && !skipping) {
                            break;
                        }
                        session.processAction();
                        stateTimer = 0;
                        switch (session.currentSeatPlayer().getMode()) {
                            case 0:
                            case 1:
                            case 2:
                                session.currentSeatPlayer().setAnimation(3);
                                session.paintTable(screenGraphics, 2, session.getCurrentSeat());
                                GameTable.seatFlags[session.getCurrentSeat()] |=
                                        session.seats[session.getCurrentSeat()].anim.getTrack() % 9;
                                // In spectating mode each action is also reported with its
                                // animation number.
                                if (session.spectating) {
                                    reportAction(3);
                                }
                                break;
                            case 3:
                                session.currentSeatPlayer().setAnimation(2);
                                session.paintTable(screenGraphics, 2, session.getCurrentSeat());
                                GameTable.seatFlags[session.getCurrentSeat()] |=
                                        session.seats[session.getCurrentSeat()].anim.getTrack() % 9;
                                if (session.spectating) {
                                    reportAction(2);
                                }
                                break;
                            case 4:
                                session.currentSeatPlayer().setAnimation(4);
                                session.paintTable(screenGraphics, 4, session.getCurrentSeat());
                                GameTable.seatFlags[session.getCurrentSeat()] |= 0x40000;
                                if (session.spectating) {
                                    reportAction(4);
                                }
                                break;
                            case 5:
                                session.currentSeatPlayer().setAnimation(5);
                                session.paintTable(screenGraphics, 2, session.getCurrentSeat());
                                GameTable.seatFlags[session.getCurrentSeat()] |=
                                        session.seats[session.getCurrentSeat()].anim.getTrack() % 9;
                                if (session.spectating) {
                                    reportAction(5);
                                }
                                break;
                            default:
                                break;
                        }
                        setState((byte) 9);
                        return;
                    }
                    if (session.currentSeatPlayer().isSecondary()) {
                        redrawNeeded = true;
                        // The first key-driven turn goes through state 18, which sets introShown
                        // and comes back to state 8.
                        if (!introShown) {
                            setState((byte) 18);
                            return;
                        }
                        boolean turnPending;
                        // The block ends with turnPending: false means the action is final and is
                        // processed below, true means the turn goes on next tick. The yes branches
                        // of dialogs 2 to 4 leave it early with false.
                        actionBlock: {
                            // A queued action waits until actionDelay, counted down by frameDelta,
                            // goes negative, redrawing until then; its value becomes inputState
                            // before the switch.
                            if (pendingAction != -1) {
                                boolean keepTurn = true;
                                if ((actionDelay -= frameDelta) < 0) {
                                    switch (inputState = (byte) pendingAction) {
                                        case 0:
                                            // Action 0 applies the slot-1 mode unless autoMode is
                                            // 1, which simply ends the turn. Slot 5 leaves the
                                            // turn open. For slot 2 the target is the owed amount
                                            // capped at capacity: currentBet 200, paid 50,
                                            // capacity 100 gives min(150, 100) = 100.
                                            if (autoMode != 1) {
                                                byte slot;
                                                if ((slot = player.getSlot(1)) != 5) {
                                                    player.setMode(slot);
                                                    if (slot == 2) {
                                                        int toCall = session.getCurrentBet() - player.getPaid();
                                                        int chips = player.getCapacity();
                                                        int amount;
                                                        if (toCall > chips) {
                                                            amount = chips;
                                                        } else {
                                                            amount = toCall;
                                                        }
                                                        player.setTarget(amount);
                                                    }
                                                    keepTurn = false;
                                                }
                                                redrawNeeded = true;
                                                break;
                                            }
                                            keepTurn = false;
                                            break;
                                        // Action 1 prepares a raise and keeps the turn open,
                                        // except autoMode 4, which ends it. With other modes,
                                        // getTotalBet is used, lifted to the minimum raise (owed
                                        // plus getMaxBetSeen), or the whole capacity is used when
                                        // getTotalBet alone exceeds capacity.
                                        case 1:
                                            if (autoMode == 4) {
                                                keepTurn = false;
                                            } else if (autoMode != 1) {
                                                int raise = session.getTotalBet();
                                                int remaining = player.getCapacity() - raise;
                                                if (raise < session.getCurrentBet() - player.getPaid()
                                                        + session.getCallCost()) {
                                                    raise = session.getCurrentBet() - player.getPaid()
                                                            + session.getCallCost();
                                                }
                                                if (remaining >= 0) {
                                                    player.setTarget(raise);
                                                } else {
                                                    player.setTarget(player.getCapacity());
                                                }
                                            } else {
                                                // With autoMode 1 the target is the minimum raise,
                                                // capped at capacity: currentBet 200, paid 50,
                                                // getMaxBetSeen 100 gives 250, and a capacity of 240
                                                // gives 240.
                                                int minRaise = session.getCurrentBet() - player.getPaid()
                                                        + session.getCallCost();
                                                if (player.getCapacity() <= minRaise) {
                                                    player.setTarget(player.getCapacity());
                                                } else {
                                                    player.setTarget(minRaise);
                                                }
                                                cursorX = 4;
                                            }
                                            redrawNeeded = true;
                                            break;
                                        // Actions 2 to 4 open the matching yes/no dialog with no
                                        // selected; the dialog cases below then read its keys.
                                        case 2:
                                            confirmYes = false;
                                            redrawNeeded = true;
                                            confirmPending2 = true;
                                            dialogOpen = true;
                                            break;
                                        case 3:
                                            confirmYes = false;
                                            redrawNeeded = true;
                                            confirmPending2 = true;
                                            dialogOpen = true;
                                            break;
                                        case 4:
                                            confirmYes = false;
                                            redrawNeeded = true;
                                            confirmPending2 = true;
                                            dialogOpen = true;
                                            break;
                                        // Action 6 behaves like action 0 without the autoMode
                                        // check, and returns to inputState 0.
                                        case 6: {
                                            byte slot;
                                            if ((slot = player.getSlot(1)) != 5) {
                                                player.setMode(slot);
                                                if (slot == 2) {
                                                    int toCall = session.getCurrentBet() - player.getPaid();
                                                    int chips = player.getCapacity();
                                                    int amount;
                                                    if (toCall > chips) {
                                                        amount = chips;
                                                    } else {
                                                        amount = toCall;
                                                    }
                                                    player.setTarget(amount);
                                                }
                                                keepTurn = false;
                                            }
                                            redrawNeeded = true;
                                            inputState = 0;
                                            break;
                                        }
                                        // Action 8 applies slot 1 even when it is 5, so it always
                                        // ends the turn.
                                        case 8: {
                                            byte slot = player.getSlot(1);
                                            player.setMode(slot);
                                            if (slot == 2) {
                                                int toCall = session.getCurrentBet() - player.getPaid();
                                                int chips = player.getCapacity();
                                                int amount;
                                                if (toCall > chips) {
                                                    amount = chips;
                                                } else {
                                                    amount = toCall;
                                                }
                                                player.setTarget(amount);
                                            }
                                            keepTurn = false;
                                            redrawNeeded = true;
                                            inputState = 0;
                                            break;
                                        }
                                        // Action 9 ends the turn without touching the player's
                                        // mode.
                                        case 9:
                                            inputState = 0;
                                            keepTurn = false;
                                            break;
                                        default:
                                            break;
                                    }
                                    // The queue is emptied whether or not the action ended the
                                    // turn.
                                    pendingAction = -1;
                                } else {
                                    redrawNeeded = true;
                                }
                                if (!keepTurn) {
                                    betChanged = false;
                                    turnPending = false;
                                } else {
                                    turnPending = true;
                                }
                            } else if (player.getCapacity() <= 0) {
                                player.setMode((byte) 5);
                                turnPending = false;
                            } else {
                                byte first = player.getSlot(0);
                                byte second = player.getSlot(1);
                                byte third = player.getSlot(2);
                                // When all three slots are 6, the turn ends without input.
                                if (first == 6 && second == 6 && third == 6) {
                                    turnPending = false;
                                } else {
                                    switch (inputState) {
                                        case 0: {
                                            if (!actionMenuOpen) {
                                                betChanged = false;
                                                redrawNeeded = true;
                                                actionMenuOpen = true;
                                            }
                                            boolean clicked = false;
                                            // Keys are checked in order. Keys 1 and 8 come first
                                            // and, if slot 0 is usable, start a raise. Without
                                            // them, keys 3 and 10 (with holdCount 0), or a set
                                            // callDone, take the slot-1 path. Otherwise keys 4 and
                                            // 12 start a raise, and keys 2 and 14 choose mode 4.
                                            if (keyStates[1] >= 0 && keyStates[8] >= 0) {
                                                if ((keyStates[3] >= 0 && keyStates[10] >= 0 || holdCount != 0)
                                                        && !session.callDone) {
                                                    if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                                                        if (keyStates[2] < 0 || keyStates[14] < 0) {
                                                            // Mode 4 is set before its dialog. Dialog 0 opens
                                                            // when chips are owed and canAttack is false, dialog
                                                            // 3 otherwise.
                                                            player.setMode((byte) 4);
                                                            if (session.getCurrentBet() - player.getPaid() != 0
                                                                    && !player.isLocked()) {
                                                                if (actionMenuOpen) {
                                                                    actionMenuOpen = false;
                                                                }
                                                                openActionDialog(0, 1);
                                                            } else {
                                                                confirmYes = false;
                                                                openActionDialog(3, 1);
                                                            }
                                                            clearKeys();
                                                        }
                                                    } else {
                                                        clicked = true;
                                                        // A raise starts at the minimum (owed plus
                                                        // getMaxBetSeen), or all-in in mode 5 when capacity
                                                        // does not exceed it. raiseTarget adds
                                                        // getAccumulated and is capped at capacity, forcing
                                                        // mode 5. holdCount -1 blocks adjustment until the
                                                        // keys are released.
                                                        if (first == 0 || first == 1) {
                                                            int toCall = session.getCurrentBet() - player.getPaid()
                                                                    + session.getCallCost();
                                                            if (player.getCapacity() <= toCall) {
                                                                player.setMode((byte) 5);
                                                                player.setTarget(player.getCapacity());
                                                            } else {
                                                                player.setMode(first);
                                                                player.setTarget(toCall);
                                                            }
                                                            inputState = 1;
                                                            if ((chipBet = toCall + player.getAccumulated())
                                                                    > player.getCapacity()) {
                                                                chipBet = player.getCapacity();
                                                                player.setMode((byte) 5);
                                                            }
                                                            holdCount = -1;
                                                            cursorX = 4;
                                                        }
                                                        redrawNeeded = true;
                                                    }
                                                } else {
                                                    // A slot-1 value of 3 plays sound 13 instead of the
                                                    // click. Any value other than 6 clears callDone and
                                                    // opens a dialog for the current inputState with
                                                    // argument 2.
                                                    if (second == 3) {
                                                        playSound(0, 13, 1);
                                                    } else {
                                                        clicked = true;
                                                    }
                                                    if (second != 6) {
                                                        System.out.println("ACTION CALL OR CHECK = " + second);
                                                        if (actionMenuOpen) {
                                                            actionMenuOpen = false;
                                                        }
                                                        session.callDone = false;
                                                        openActionDialog(inputState, 2);
                                                    }
                                                }
                                            } else if (first != 6) {
                                                // With bettingMode 1 the adjuster opens with
                                                // raiseTarget = owed + getMaxBetSeen +
                                                // getAccumulated: 150 + 100 + 30 = 280, capped to a
                                                // capacity of 250, which sets mode 5. Other modes
                                                // save inputState so that cancelling dialog 2
                                                // returns here.
                                                if (variant == 1) {
                                                    openActionDialog(1, 0);
                                                    if ((chipBet = session.getCurrentBet() - player.getPaid()
                                                            + session.getCallCost() + player.getAccumulated())
                                                            > player.getCapacity()) {
                                                        chipBet = player.getCapacity();
                                                        player.setMode((byte) 5);
                                                    } else {
                                                        player.setMode(first);
                                                    }
                                                } else {
                                                    savedInputState = inputState;
                                                    openActionDialog(2, 0);
                                                }
                                            }
                                            if (clicked) {
                                                playSound(0, 24, 1);
                                            }
                                            break;
                                        }
                                        case 1: {
                                            if (!actionMenuOpen) {
                                                actionMenuOpen = true;
                                            }
                                            // the bet step grows the longer the key is held
                                            int step;
                                            // holdCount 0 or 1 steps by getMinBet, and 2 to 9 by
                                            // nothing, so a tap moves once. 10 to 19 steps by the
                                            // big blind, 20 to 39 by twice, 40 to 79 by four
                                            // times, and from 80 by the big blind times (holdCount
                                            // - 40): big blind 20 and holdCount 100 give 20 * 60 =
                                            // 1200.
                                            if (holdCount < 10) {
                                                if (holdCount <= 1) {
                                                    step = session.getMinBet();
                                                } else {
                                                    step = 0;
                                                }
                                            } else if (holdCount < 20) {
                                                step = session.getBigBlind();
                                            } else if (holdCount < 40) {
                                                step = session.getBigBlind() << 1;
                                            } else if (holdCount < 80) {
                                                step = session.getBigBlind() << 2;
                                            } else {
                                                step = session.getBigBlind() * (holdCount - 40);
                                            }
                                            boolean clicked = false;
                                            // a held key repeats every fourth frame
                                            if ((keyStates[3] != 0 && (keyStates[3] < 0 || (keyStates[3] & 3) == 0)
                                                    || keyStates[10] != 0
                                                    && (keyStates[10] < 0 || (keyStates[10] & 3) == 0))
                                                    && holdCount >= 0) {
                                                clicked = true;
                                                if (keyStates[3] < 0 || keyStates[10] < 0) {
                                                    holdCount = 0;
                                                }
                                                clearKeys();
                                                // Lowering keeps the target above the minimum raise:
                                                // target 300, step 20, minimum 250 gives 280; target
                                                // 260 clamps to 250. At 250 or less the raise is
                                                // dropped, the slot-1 mode and owed amount are
                                                // restored, and the action choice returns.
                                                int minRaise = session.getCurrentBet() - player.getPaid()
                                                        + session.getCallCost();
                                                if (player.getTarget() - step > minRaise) {
                                                    player.addTarget(-step);
                                                } else if (player.getTarget() <= minRaise) {
                                                    player.setMode(player.getSlot(1));
                                                    player.setTarget(session.getCurrentBet() - player.getPaid());
                                                    inputState = 0;
                                                    redrawNeeded = true;
                                                    setSoftKeys(4, -1);
                                                } else {
                                                    player.setTarget(minRaise);
                                                }
                                                redrawNeeded = true;
                                            } else if ((keyStates[4] != 0
                                                    && (keyStates[4] < 0 || (keyStates[4] & 3) == 0)
                                                    || keyStates[12] != 0
                                                    && (keyStates[12] < 0 || (keyStates[12] & 3) == 0))
                                                    && holdCount >= 0) {
                                                clicked = true;
                                                if (keyStates[4] < 0 || keyStates[12] < 0) {
                                                    holdCount = 0;
                                                }
                                                clearKeys();
                                                int maxBet = session.computeMinRaise(player);
                                                int maxRaise = session.getCurrentBet() - player.getPaid()
                                                        + session.getTurnLimit();
                                                if (player.getTarget() + step < maxRaise
                                                        && player.getTarget() + step < player.getCapacity()) {
                                                    // With bettingMode 1 the step is shortened so the
                                                    // target does not pass computeMinRaise, and never
                                                    // goes below 0: target 280, limit 290, step 20 gives
                                                    // an increment of 10.
                                                    int increment = step;
                                                    if (variant == 1 && player.getTarget() + step > maxBet
                                                            && (increment = maxBet - player.getTarget()) < 0) {
                                                        increment = 0;
                                                    }
                                                    player.addTarget(increment);
                                                    // When slot 1 is 2, the target is then lifted to at
                                                    // least the minimum raise, capped at capacity.
                                                    if (second == 2) {
                                                        int minRaise = session.getCurrentBet() - player.getPaid()
                                                                + session.getCallCost();
                                                        if (player.getTarget() < minRaise) {
                                                            if (player.getCapacity() < minRaise) {
                                                                minRaise = player.getCapacity();
                                                            }
                                                            player.setTarget(minRaise);
                                                        }
                                                    }
                                                } else if (player.getTarget() + step < player.getCapacity()) {
                                                    player.setTarget(maxRaise);
                                                } else {
                                                    player.setTarget(player.getCapacity());
                                                }
                                                redrawNeeded = true;
                                            } else if (keyStates[1] >= 0 && keyStates[8] >= 0) {
                                                if (keyStates[2] >= 0 && keyStates[14] >= 0) {
                                                    if (keyStates[5] < 0 || keyStates[11] < 0) {
                                                        clicked = true;
                                                        setSoftKeys(4, -1);
                                                        System.out.println("ACTION RAISE OR BET = " + first);
                                                        if (actionMenuOpen) {
                                                            actionMenuOpen = false;
                                                        }
                                                        openActionDialog(1, 4);
                                                    }
                                                } else {
                                                    openActionDialog(1, 1);
                                                }
                                            } else {
                                                // Keys 1 and 8 reach openActionDialog(1, 0) only
                                                // when getTotalBet exceeds the big blind plus
                                                // getMinBet and is at least the minimum raise.
                                                int minRaise = session.getCurrentBet() - player.getPaid()
                                                        + session.getCallCost();
                                                if (session.getTotalBet() > session.getBigBlind() + session.getMinBet()
                                                        && session.getTotalBet() >= minRaise) {
                                                    openActionDialog(1, 0);
                                                }
                                            }
                                            // Peeking also works in the adjuster, through
                                            // isKeyPressed and isKeyUp.
                                            if (isKeyPressed(6)) {
                                                peeking = true;
                                                redrawNeeded = true;
                                            } else if (isKeyTyped(6) && peeking) {
                                                peeking = false;
                                                redrawNeeded = true;
                                            }
                                            if (clicked) {
                                                playSound(0, 24, 1);
                                            }
                                            break;
                                        }
                                        // Dialog 2: keys 1, 8, 2 and 14 flip confirmYes with sound
                                        // 17, keys 18, 5 and 11 accept, and key 19 alone cancels
                                        // back to savedInputState. Yes stakes the whole capacity
                                        // in mode 5 and counts allInCount; accepting with no acts
                                        // like cancel.
                                        case 2:
                                            if (keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0
                                                    && keyStates[14] >= 0) {
                                                if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                                                    if (keyStates[19] < 0) {
                                                        playSound(0, 19, 1);
                                                        pendingAction = -1;
                                                        inputState = savedInputState;
                                                        redrawNeeded = true;
                                                        dialogOpen = false;
                                                    }
                                                    break;
                                                }
                                                dialogOpen = false;
                                                if (confirmYes) {
                                                    if (actionMenuOpen) {
                                                        actionMenuOpen = false;
                                                    }
                                                    betChanged = false;
                                                    inputState = 0;
                                                    player.setTarget(player.getCapacity());
                                                    player.setMode((byte) 5);
                                                    GameTable.roundCounter++;
                                                    turnPending = false;
                                                    break actionBlock;
                                                }
                                                playSound(0, 19, 1);
                                                pendingAction = -1;
                                                inputState = savedInputState;
                                                redrawNeeded = true;
                                                break;
                                            }
                                            confirmYes = !confirmYes;
                                            confirmPending2 = true;
                                            playSound(0, 17, 1);
                                            break;
                                        // Dialog 3 reads the same keys but returns to inputState
                                        // 0, and yes ends the turn with the mode already set.
                                        case 3:
                                            if (keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0
                                                    && keyStates[14] >= 0) {
                                                if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                                                    if (keyStates[19] < 0) {
                                                        playSound(0, 19, 1);
                                                        pendingAction = -1;
                                                        inputState = 0;
                                                        redrawNeeded = true;
                                                        dialogOpen = false;
                                                    }
                                                    break;
                                                }
                                                dialogOpen = false;
                                                if (confirmYes) {
                                                    if (actionMenuOpen) {
                                                        actionMenuOpen = false;
                                                    }
                                                    betChanged = false;
                                                    turnPending = false;
                                                    break actionBlock;
                                                }
                                                playSound(0, 19, 1);
                                                pendingAction = -1;
                                                inputState = 0;
                                                redrawNeeded = true;
                                                break;
                                            }
                                            confirmYes = !confirmYes;
                                            confirmPending2 = true;
                                            playSound(0, 17, 1);
                                            break;
                                        // Dialog 4 on yes sets callDone and ends the turn in mode
                                        // 2.
                                        case 4:
                                            if (keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0
                                                    && keyStates[14] >= 0) {
                                                if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                                                    if (keyStates[19] < 0) {
                                                        playSound(0, 19, 1);
                                                        pendingAction = -1;
                                                        inputState = 0;
                                                        redrawNeeded = true;
                                                        dialogOpen = false;
                                                    }
                                                    break;
                                                }
                                                dialogOpen = false;
                                                if (confirmYes) {
                                                    if (actionMenuOpen) {
                                                        actionMenuOpen = false;
                                                    }
                                                    session.callDone = true;
                                                    betChanged = false;
                                                    player.setMode((byte) 2);
                                                    turnPending = false;
                                                    break actionBlock;
                                                }
                                                playSound(0, 19, 1);
                                                pendingAction = -1;
                                                inputState = 0;
                                                redrawNeeded = true;
                                                break;
                                            }
                                            confirmYes = !confirmYes;
                                            confirmPending2 = true;
                                            playSound(0, 17, 1);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Releasing any adjust key resets holdCount to 0, which also
                                    // unblocks the adjuster after a raise starts.
                                    if (isKeyTyped(3) || isKeyTyped(10) || isKeyTyped(4) || isKeyTyped(12)) {
                                        holdCount = 0;
                                    }
                                    turnPending = true;
                                }
                            }
                        }
                        // A target equal to the remaining capacity is recorded as mode 5 unless
                        // the mode is 4; processAction then applies the turn.
                        if (!turnPending) {
                            if (player.getCapacity() > 0 && player.getTarget() == player.getCapacity()
                                    && player.getMode() != 4) {
                                player.setMode((byte) 5);
                            }
                            session.processAction();
                            // Counters by mode: 4 to stats[1], 3 to stats[2], 2 to stats[3], 1 to
                            // stats[4], 5 to stats[7], and 0 to stats[5], or to stats[6] when the
                            // previous action was also mode 0.
                            switch (player.getMode()) {
                                case 0:
                                    if (lastAction != 0) {
                                        angleTable[5]++;
                                        angleTable[14]++;
                                        break;
                                    }
                                    angleTable[6]++;
                                    angleTable[14]++;
                                    break;
                                case 1:
                                    angleTable[4]++;
                                    angleTable[14]++;
                                    break;
                                case 2:
                                    angleTable[3]++;
                                    angleTable[14]++;
                                    break;
                                case 3:
                                    angleTable[2]++;
                                    angleTable[14]++;
                                    break;
                                case 4:
                                    angleTable[1]++;
                                    angleTable[14]++;
                                    break;
                                case 5:
                                    angleTable[7]++;
                                    angleTable[14]++;
                                    break;
                                case 6:
                                    break;
                                default:
                                    angleTable[14]++;
                                    break;
                            }
                            if (player.getMode() == 4) {
                                playSound(0, 27, 1);
                            }
                            // inputState -1 marks that no key input is expected while state 9
                            // runs.
                            skipping = false;
                            inputState = -1;
                            setState((byte) 9);
                            return;
                        }
                    }
                    break;
                case 9:
                    // At normal pace, state 9 waits 2000 of time, then for stepReady and for the
                    // seat's frame to reach a multiple of 9; a seat without anim counts as done.
                    if (!skipping) {
                        if ((stateTimer += frameDelta) < 2000) {
                            actionTaken = false;
                            return;
                        }
                        boolean animationDone = true;
                        if (session.currentSeatPlayer().anim != null) {
                            animationDone = session.currentSeatPlayer().anim.getTrack() % 9 == 0;
                        }
                        if (actionTaken && animationDone) {
                            // One active player left ends the hand in state 11. A remaining turn
                            // returns to state 7, saving the key-driven seat's mode in lastAction.
                            // Otherwise state 10 opens the next round, and bettingClosed is set
                            // when at most one player can act.
                            if (session.getPlayersActive() <= 1) {
                                setState((byte) 11);
                                return;
                            }
                            if (session.hasTurnLeft()) {
                                if (session.currentSeatPlayer().isSecondary()) {
                                    lastAction = player.getMode();
                                }
                                session.resolveBet();
                                setState((byte) 7);
                                return;
                            }
                            if (session.getPlayersToAct() <= 1) {
                                bettingClosed = true;
                            }
                            setState((byte) 10);
                            return;
                        }
                        break;
                    }
                    if (session.currentSeatPlayer().isMain() && session.spectating) {
                        hintVisible = false;
                    }
                    // fast-forward: let computer seats act until a human turn or the showdown
                    while (session.getPlayersActive() > 1) {
                        // Within a round, isMain seats play and are processed on the spot; the
                        // first isSecondary seat stops the loop, clearing skipping, and goes to
                        // state 7.
                        if (!bettingClosed && session.hasTurnLeft()) {
                            session.resolveBet();
                            if (session.currentSeatPlayer().isMain()) {
                                session.currentSeatPlayer().playTurn();
                                session.processAction();
                                continue;
                            }
                            lastAction = player.getMode();
                            skipping = false;
                            setState((byte) 7);
                            return;
                        }
                        // When at most one player can act and player.isHidden() is false, control
                        // returns to state 10 at normal pace; otherwise betting is closed and the
                        // loop continues.
                        if (session.getPlayersToAct() <= 1) {
                            if (!player.isHidden()) {
                                skipping = false;
                                bettingClosed = false;
                                setState((byte) 10);
                                return;
                            }
                            bettingClosed = true;
                        }
                        // The loop opens the next round itself, as state 10 does but without the
                        // seat animation. A failed startTurn closes betting and loops again, and
                        // phase 6 ends the hand in state 11.
                        session.beginBettingRound();
                        updateLevelState();
                        if (session.getPhase() != 6) {
                            session.advanceToNextState();
                            updateEntries();
                            if (!session.startTurn()) {
                                bettingClosed = true;
                                continue;
                            }
                            session.resolveBet();
                            if (session.currentSeatPlayer().isMain()) {
                                session.currentSeatPlayer().playTurn();
                                session.processAction();
                                continue;
                            }
                            lastAction = player.getMode();
                            skipping = false;
                            bettingClosed = false;
                            setState((byte) 7);
                            return;
                        }
                        setState((byte) 11);
                        return;
                    }
                    setState((byte) 11);
                    return;
                case 10:
                    // Seat positions are cleared and recorded again before the new betting round
                    // begins.
                    session.clearSeatPositions();
                    session.startChipGather();
                    session.beginBettingRound();
                    updateLevelState();
                    // Before phase 6 the next deal (state 3) is queued, with fastDeal set when
                    // betting is closed or skipping. At phase 6 the session advances and state 11
                    // is queued. Outside spectating, state 4 runs first and enters the queued
                    // state when it finishes.
                    if (session.getPhase() != 6) {
                        if (!session.startTurn()) {
                            bettingClosed = true;
                        }
                        dealStarted = bettingClosed || skipping;
                        nextState = 3;
                    } else {
                        session.advanceToNextState();
                        nextState = 11;
                    }
                    if (session.spectating) {
                        setState(nextState);
                        return;
                    }
                    setState((byte) 4);
                    return;
                case 11:
                    // In spectating mode the seat animation is reset and reported as action 0.
                    if (session.spectating) {
                        session.currentSeatPlayer().setAnimation(0);
                        reportAction(0);
                    }
                    // setState(12) comes before updateNextStep(false, true); in table mode 1 the
                    // profile is saved at once.
                    setState((byte) 12);
                    updateNextStep(false, true);
                    if (session.tableMode == 1) {
                        saveProfile(true);
                        return;
                    }
                    break;
                case 12:
                    // The reveal timer pauses while hidden cards are shown.
                    if (!session.showHiddenCards) {
                        stateTimer += frameDelta;
                    }
                    // When player.isHidden() and the phase is below 5, key 2 or 14, or key 14
                    // held, reveals once: phase 2 calls dealCards(0, 5), phase 3 dealCards(3, 2),
                    // and phase 4 dealCards(4, 1).
                    if (player.isHidden() && session.getPhase() < 5) {
                        if ((keyStates[2] < 0 || keyStates[14] < 0 || isKeyPressed(14)) && !session.showHiddenCards) {
                            redrawNeeded = true;
                            session.showHiddenCards = true;
                            byte phase;
                            if ((phase = session.getPhase()) == 2) {
                                session.dealCards(0, 5);
                            } else if (phase == 3) {
                                session.dealCards(3, 2);
                            } else if (phase == 4) {
                                session.dealCards(4, 1);
                            }
                        }
                        if (!session.showHiddenCards) {
                            // Until then, string 35 is drawn at 41, 197 as a prompt.
                            fonts[4].drawString(screenGraphics, getString(35), 41, 197, 3);
                            setSoftKeys(4, 11);
                            inputState = 5;
                        }
                    }
                    if (session.showHiddenCards) {
                        setSoftKeys(4, 11);
                        inputState = 5;
                    }
                    // The screen stays until key 4 or 12 is pressed, key 5 or 11 is pressed while
                    // cards are hidden, or the timer reaches 3000.
                    if (keyStates[4] >= 0 && keyStates[12] >= 0
                            && (keyStates[5] >= 0 && keyStates[11] >= 0 || session.showHiddenCards)
                            && stateTimer < 3000) {
                        break;
                    }
                    // markWinnerSeats2 runs each time. A non-null getStatusText restarts the timer
                    // and repeats the state; only null ends the hand, marking winners, setting bit
                    // 1 of saveFlags and entering state 4 with roundOver, or updateNextStep
                    // directly when spectating.
                    session.showHiddenCards = false;
                    session.advanceLabel();
                    if (session.getStatusText() == null) {
                        session.clearSeatPositions();
                        session.startPotAward();
                        nextState = -1;
                        dirtyFlags |= 1;
                        if (session.spectating) {
                            updateNextStep(true, false);
                            return;
                        }
                        setState((byte) 4);
                        roundOver = true;
                        return;
                    }
                    stateTimer = 0;
                    redrawNeeded = true;
                    return;
                case 13:
                case 14:
                    // Result screens act on key 5 or 11 held, or a fresh key 18, according to
                    // resultOption.
                    animTick += frameDelta;
                    if (keyStates[5] > 0 || keyStates[11] > 0 || keyStates[18] < 0) {
                        clearKeys();
                        redrawNeeded = true;
                        animTick = 0;
                        switch (reachableNodes) {
                            case 0:
                                // Option 0 goes to menu mode 4 when settings[4] is 1; otherwise it
                                // resets to the phase, first writing the header when settings[4]
                                // is 2.
                                if (playerStats[4] == 1) {
                                    setMenuMode(4);
                                    break stateSwitch;
                                }
                                if (playerStats[4] == 2) {
                                    saveHeader(false);
                                }
                                resetToPhase();
                                break stateSwitch;
                            case 1:
                                // Since & binds tighter than ^, the test equals unlockFlags &
                                // ~viewedFlags: unlockFlags 6 and viewedFlags 2 give 4, nonzero,
                                // so menu mode 2 shows first.
                                if (playerStats[4] != 0 && playerStats[4] != 2
                                        && (actionTimer2 ^ previousAchievements & actionTimer2) != 0) {
                                    setMenuMode(2);
                                    break stateSwitch;
                                }
                                if (playerStats[4] == 1) {
                                    setMenuMode(4);
                                    break stateSwitch;
                                }
                                resetToPhase();
                                break stateSwitch;
                            case 2:
                                setMenuMode(4);
                                break stateSwitch;
                            // Option 4 breaks only the inner switch and reaches the same return.
                            case 4:
                                resetToPhase();
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                case 15:
                    // A yes/no dialog with the action-dialog keys: direction keys flip confirmYes,
                    // and key 19 alone leaves for menu 8 with exitMenu 2.
                    if (keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0 && keyStates[14] >= 0) {
                        if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                            if (keyStates[19] < 0) {
                                closeDialog();
                                nextScreen = 2;
                                redrawNeeded = true;
                                setSoftKeys(-1, -1);
                                setMode(8);
                                return;
                            }
                            break;
                        }
                        if (confirmYes) {
                            dirtyFlags |= 1;
                            // With yes and settings[4] 1, the profile must hold the room's buy-in
                            // before the level loads and menu 82 opens; otherwise menu 8 opens.
                            // Other settings restart with 100 big blinds of capacity: a big blind
                            // of 20 gives 2000.
                            int buyIn = levelTable[playerStats[6]][4];
                            if (playerStats[4] == 1) {
                                if (cardStats[currentSlot][1] >= buyIn) {
                                    exiting = true;
                                    redrawNeeded = true;
                                    savedMode = cursorX;
                                    baseDamage = levelTable[playerStats[6]][4];
                                    loadLevel(resourcePrefix, 2);
                                    enterMenu(82);
                                    return;
                                }
                                nextScreen = 2;
                                setMode(8);
                                return;
                            }
                            redrawNeeded = true;
                            player.setCapacity(100 * session.getBigBlind());
                            player.startRound();
                            player.setState((byte) 1);
                            session.placeSeat(player, 0);
                            session.startRound();
                            setState((byte) 1);
                            return;
                        }
                        nextScreen = 2;
                        setSoftKeys(-1, -1);
                        redrawNeeded = true;
                        closeDialog();
                        setMode(8);
                        return;
                    }
                    confirmYes = !confirmYes;
                    confirmPending2 = true;
                    return;
                case 16:
                    // Once the message closes, state 1 returns with a save requested, the screen
                    // is painted once and menu 12 opens.
                    if (!busy) {
                        setState((byte) 1);
                        resultsMode = true;
                        redrawNeeded = true;
                        paintScreen();
                        setMode(12);
                        return;
                    }
                    break;
                case 18:
                    // After 300 of idle time the soft keys become (1, -1). Key 5, 11 or 18 marks
                    // the intro as shown, writes the header and returns to state 8.
                    if (keyStates[5] >= 0 && keyStates[11] >= 0 && keyStates[18] >= 0) {
                        if ((idleTime += frameDelta) >= 300) {
                            setSoftKeys(1, -1);
                        }
                        break;
                    }
                    setSoftKeys(-1, -1);
                    confirmPending2 = true;
                    idleTime = 0;
                    redrawNeeded = true;
                    introShown = true;
                    saveHeader(false);
                    setState((byte) 8);
                    return;
                default:
                    break;
            }
            return;
        }
        // With a menu active only updateMenu runs, and a freshly opened menu forces one redraw.
        updateGame();
        if (menuJustOpened) {
            redrawNeeded = true;
            menuJustOpened = false;
        }
    }

    /**
     * In that case, leaving state 4 goes through updateNextStep rather than a fixed next state.
     */
    public final boolean isAwaitingInput() {
        // state 4 with no queued follow-up state
        if (gameMode == 4 && nextState == -1) {
            return true;
        }
        return false;
    }

    /*
     * Paints one frame of a card-table screen from static state. paintScreen first decides whether a
     * full redraw is needed. If so, it repaints the table layer through canvasGraphics (only the
     * layers whose dirtyFlags bits are set), copies fogImage onto screenGraphics, and overlays seat
     * counters, the turn banner and status labels. It then draws the panel selected by gameMode, the
     * action bar selected by attackState, and the graph or score table driven by beatCounter. It ends
     * with the soft keys, clearing redrawNeeded except in mode 1. session, player, allyTeam and the
     * sprite and font arrays are dereferenced without null checks, so they must be loaded before the
     * first paint.
     *
     * All fields are static, so every instance shares one table, one pair of seats and one set of
     * sprite sheets; paintScreen reads and updates them directly instead of passing values around.
     */

    /**
     * Draws one frame and updates the redraw flags and turn state as a side effect. The order
     * matters: the table layer first, then the counters and banner, then the mode panel, then the
     * action bar, and last the soft keys, so that later layers sit on top. redrawNeeded is checked
     * at several points and cleared only at the end, or by modes 18 to 20.
     */
    private static void paintScreen() {
        // In modes 7 to 9 the main seat's turn forces a full redraw, so the banner and action bar
        // appear without waiting for another trigger.
        if (gameMode >= 7 && gameMode <= 9 && session.currentSeatPlayer().isMain()) {
            redrawNeeded = true;
            confirmPending2 = true;
        }

        if (session.hasPendingAnimation()) {
            redrawNeeded = true;
            confirmPending2 = true;
        }

        // Everything down to the gameMode switch depends on a full redraw; the mode panels below
        // run on every call and guard themselves where needed.
        if (redrawNeeded) {
            if (exiting) {
                return;
            }
            if (exiting) {
                return;
            }

            // Set again here so the action bar block stays eligible even when a mode panel below
            // clears redrawNeeded first.
            confirmPending2 = true;

            // Table view: the background, the sprites[8] frame and the table go through
            // canvasGraphics and paintTable, and then fogImage is copied to the screen.
            if (!session.spectating) {

                // The full background and table are repainted only when bit 1 is set. Clearing it
                // afterwards makes the following frames reuse fogImage as it is.
                if ((dirtyFlags & 1) == 1) {
                    drawTableBackground();

                    sprites2[8].paintFrame(canvasGraphics, 0, 91, 49, 0, 0, 0);

                    session.paintTable(screenGraphics, 1, -1);

                    dirtyFlags &= ~1;
                }

                // In phase 1 with a pointer seat, only a 28 by 42 patch at (78,16) is restored
                // from the background. The clip is then reset to the whole 176 by 208 area, so
                // later drawing is not cut to that patch.
                if (session.getPhase() == 1 && session.pointerSeat != -1) {

                    canvasGraphics.setClip(78, 16, 28, 42);

                    drawTableBackground();

                    canvasGraphics.setClip(0, 0, 176, 208);
                }

                // Bit 0x20 repaints only the sprites[8] frame, without the background beneath it.
                if ((dirtyFlags & 0x20) == 32) {

                    sprites2[8].paintFrame(canvasGraphics, 0, 91, 49, 0, 0, 0);

                    dirtyFlags &= ~0x20;
                }

                screenGraphics.drawImage(backBuffer, 0, 0, 0);

            } else {

                // Spectating view: screenGraphics is pointed at canvasGraphics for a moment, so
                // the two paintFrame calls land on that surface. It must be restored before
                // fogImage is drawn to the real screen.
                Graphics graphics = screenGraphics;

                screenGraphics = canvasGraphics;

                if ((dirtyFlags & 1) == 1) {

                    dirtyFlags &= ~1;

                    PngTileSheet sheetA = bigSprites[6];

                    PngTileSheet sheetBY = bigSprites[2];

                    sheetA.paintFrame(screenGraphics, 0, screenWidth / 2, 0, 0, 0, 0);

                    // The sheet index of bigSprites[2] picks the Palette colour that fills the
                    // lower band below.
                    cameraX = sheetBY.getCurrentSheet();

                    // The y value is 109 minus the frame's anchor, so the frame's anchor point
                    // sits on y 109. For example, an anchor of 20 draws the frame at 89.
                    sheetBY.paintFrame(screenGraphics, 0, screenWidth / 2, 109 - sheetBY.getAnchorY(0), 0, 0, 0);
                }

                screenGraphics = graphics;

                graphics.drawImage(backBuffer, 0, 0, 0);

                screenGraphics.setColor(colorTable[cameraX]);

                // Fills from y 109 down to the bottom of the 208-pixel screen (109 + 99), across
                // the full 176-pixel width.
                screenGraphics.fillRect(0, 109, 176, 99);
            }

            // Modes 18 to 22 draw their own full panels, so the board and overlay are skipped for
            // them.
            if (!exiting && (gameMode < 18 || gameMode > 22)) {
                // The board is drawn only in phases 3 to 6 of an unfinished round, and never in
                // modes 5 and 6.
                if (gameMode != 6 && gameMode != 5 && !session.isRoundFinished() && session.getPhase() >= 3
                        && session.getPhase() <= 6) {

                    session.paintBoard(screenGraphics);
                }

                session.paintOverlay(screenGraphics);
            }

            if (!resultsMode && !gameOver) {
                PngTileSheet sheet = fonts[4];

                // The player's capacity is shown beside the cursor at (172,167) only while it is
                // positive, so an empty stack shows no number.
                if (player.getCapacity() > 0) {
                    drawCursor(172, 167);

                    drawLabel(sheet, 0, formatScoreText(player.getCapacity()), 158, 167, 10);
                }

                // The player's accumulated amount appears only in the spectating view, in phases 1
                // to 5, outside modes 4 and 12, when the amount is positive and slot 0 is not
                // empty.
                if (session.spectating && session.getPhase() >= 1 && session.getPhase() <= 5 && gameMode != 12
                        && gameMode != 4 && player.getAccumulated() > 0 && !isSlotEmpty(0)) {
                    drawCursor(93, 165);

                    drawLabel(sheet, 0, formatScoreText(player.getAccumulated()), 93, 161, 20);
                }

                if (session.spectating) {
                    if (allyTeam.getCapacity() > 0) {
                        drawCursor(168, 116);

                        drawLabel(sheet, 0, formatScoreText(allyTeam.getCapacity()), 173, 123, 24);

                        // The battle bar and the face-down hands are hidden in modes 12 to 14 and
                        // while a check is pending.
                        if (gameMode != 12 && gameMode != 13 && gameMode != 14 && !checkPending) {

                            drawBattleBar(116, 202, highlightShown, highlightTimer);

                            if (session.fewPlayers) {

                                // For each active seat, the hand is drawn as card backs in a
                                // column. The main seat starts at 84 with 114, other seats at 102
                                // with 177, and the first value grows by 11 per card; a three-card
                                // main hand uses 84, 95 and 106.
                                for (int i = 0; i < session.getMaxRounds(); i++) {

                                    if (session.isSeatActive(i)) {
                                        Card[] cards = session.seats[i].getHand();

                                        int yOffset2 = session.seats[i].isMain() ? 84 : 102;

                                        int xOffset = session.seats[i].isMain() ? 114 : 177;

                                        for (int j = 0; j < cards.length; j++) {

                                            GameTable.drawCard(screenGraphics, cards[j], 0, yOffset2, xOffset);

                                            yOffset2 += 11;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The ally's accumulated amount follows the same rules as the player's, except
                    // that it tests slot 8 instead of slot 0.
                    if (session.getPhase() >= 1 && session.getPhase() <= 5 && gameMode != 12 && gameMode != 4
                            && allyTeam.getAccumulated() > 0 && !isSlotEmpty(8)) {
                        drawCursor(93, 127);

                        drawLabel(sheet, 0, formatScoreText(allyTeam.getAccumulated()), 93, 123, 20);

                        if (gameMode != 12 && gameMode != 13 && gameMode != 14 && !checkPending) {

                            drawBattleBar(116, 202, highlightShown, highlightTimer);

                            if (session.fewPlayers) {

                                for (int i = 0; i < session.getMaxRounds(); i++) {

                                    if (session.isSeatActive(i)) {
                                        Card[] cards = session.seats[i].getHand();

                                        int yOffset2 = session.seats[i].isMain() ? 84 : 102;

                                        int xOffset = session.seats[i].isMain() ? 114 : 177;

                                        for (int j = 0; j < cards.length; j++) {
                                            GameTable.drawCard(screenGraphics, cards[j], 0, yOffset2, xOffset);

                                            yOffset2 += 11;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Held cards are painted last in this section, so they sit above the seat counters.
            if (peeking && redrawNeeded) {
                session.paintSeatCards(screenGraphics);
            }

            // Turn banner for the main seat in modes 7 to 9. It is drawn once per turn, since
            // actionTaken stops repeats, except in mode 8, where it is drawn every frame.
            if ((gameMode == 7 || gameMode == 8 || gameMode == 9) && session.currentSeatPlayer().isMain()
                    && (!actionTaken || gameMode == 8)) {

                if (session.spectating) {
                    int delta = frameDelta;

                    // First banner frame of a spectated turn: the timer is zeroed and the move is
                    // started and its menu opened once. The choice alternates, so a state other
                    // than 1 opens move 1, and a state of 1 opens move 8. For example, 0 becomes
                    // 1, then 8, then 1 on later turns.
                    if (!hintVisible) {
                        trackTimer = 0;

                        hintVisible = true;

                        if (cameraY != 1) {
                            session.currentSeatPlayer().setAnimation(1);
                            reportAction(1);
                            cameraY = 1;

                        } else {

                            session.currentSeatPlayer().setAnimation(8);
                            reportAction(8);
                            cameraY = 8;
                        }
                    }

                    trackTimer += delta;
                }

                PngTileSheet sheet = buttonSprites[18];

                sheet.setCurrentSheet(1);

                // With flagL set, the banner is skipped but the turn is still marked as handled.
                if (dealStarted) {
                    actionTaken = true;

                } else {

                    sheet = buttonSprites[18];

                    sheet.setCurrentSheet(1);

                    // The banner strip is centred on y 28, or on y 87 in the spectating view, and
                    // spans 32 pixels from centre - 16.
                    int yOffset2 = 28;

                    if (session.spectating) {
                        yOffset2 = 87;
                    }

                    screenGraphics.setColor(1064527);

                    fillRectOnScreen(0, yOffset2 - 16, 176, 32);

                    // The offsets work out to centre - 16 for the top edge (frame 6) and centre +
                    // 15 for the bottom edge (frame 7). With a centre of 28 that gives 12 and 43.
                    sheet.paintAt(screenGraphics, 6, screenWidth >> 1, yOffset2 - 16 + 88 - 88, 1);

                    sheet.paintAt(screenGraphics, 7, screenWidth >> 1, yOffset2 + 16 + 54 - 55, 1);

                    // The seat-type panel at the left is drawn only in the table view; clampIndex
                    // keeps the seat type within bannerPanels.
                    if (!session.spectating) {
                        int index = clampIndex(session.currentSeatPlayer().getType());

                        bannerPanels[index].paintFrame(screenGraphics, 0, 7, yOffset2, 0, 0, 0);
                    }

                    PngTileSheet sheetB = fonts[4];

                    String name = session.currentSeatPlayer().getName();

                    sheetB.setCurrentSheet(0);

                    // Mode 9 announces the seat's action as the name plus string (mode + 19), for
                    // example string 21 for mode 2. The amount is appended except for modes 3 and
                    // 4.
                    if (gameMode == 9) {

                        Seat seat = session.currentSeatPlayer();

                        byte mode = seat.getMode();

                        int amount = seat.getAccumulated();

                        String text = name + " " + getString(mode + 19);

                        if (mode != 4 && mode != 3) {
                            text = text + " " + formatScoreText(amount);
                        }

                        // If cleanEscapes throws, the text built so far is drawn unchanged.
                        try {
                            text = cleanEscapes(text, seat.isSecondary());
                        } catch (Exception exception) {
                        }

                        sheetB.setCurrentSheet(0);

                        // The text area starts at x 40 so it clears the seat panel, or at 0 in the
                        // spectating view. With 40 it is 136 pixels wide and centred at x 108.
                        int xOffset = 40;

                        if (session.spectating) {
                            xOffset = 0;
                        }

                        glyphWidths = sheetB.wrapText(text, 176 - xOffset, 32);

                        sheetB.drawWrapped(screenGraphics, text, glyphWidths, (176 - xOffset) / 2 + xOffset, yOffset2 - 5, 0, -1, 3);
                    }

                    // Marks the banner as drawn, so modes 7 and 9 skip it on the following frames.
                    actionTaken = true;
                }
            }

            if (gameMode != 12) {

                // The top-right label blinks string 339 between styles 0 and 2 via tickBlink(500),
                // but only in modes up to 5 and in phases up to 2. Otherwise it shows
                // formatMessage(41) steadily.
                if (showHint && gameMode <= 5 && session.getPhase() <= 2) {
                    int style;
                    if (tickBlink(500)) {
                        style = 0;
                    } else {
                        style = 2;
                    }
                    drawLabel(fonts[0], style, getString(339), 174, 5, 10);

                } else {

                    drawLabel(fonts[4], 0, formatMessage(41), 174, 5, 10);
                }
            }

            // The bottom battle bar needs a player who is not frozen and no pending check. It is
            // then shown in modes 3 to 11 (except 4) after phase 1, or in modes 11 and 12 when the
            // player is hidden. It sits at y 199, or 202 when spectating.
            if (!player.isRoundFinished() && !checkPending
                    && (gameMode >= 3 && gameMode <= 11 && session.getPhase() > 1 && gameMode != 4
                            || player.isHidden() && (gameMode == 11 || gameMode == 12))) {

                int yOffset2 = 199;

                if (session.spectating) {
                    yOffset2 = 202;
                }

                drawBattleBar(116, yOffset2, highlightShown, highlightTimer);
            }
        }

        switch (gameMode) {
            case 1:
                // Mode 1 draws nothing unless flagR is set; its soft keys are drawn even while
                // exiting or busy.
                if (firstRound) {
                    if (!exiting && !busy) {
                        switch (subScreen) {
                            case 0:
                                // Subscreen 0 resets the panel offset and clears any shown
                                // message.
                                stateTimer = 0;
                                actionTaken = true;
                                showMessage(null, true);
                                break;

                            case 1:
                                showMessage(message2, true);
                                break;

                            case 3:
                                // Subscreen 3 moves the panel 80 pixels to the left.
                                stateTimer = -80;
                                actionTaken = true;
                                break;

                            case 5: {
                                int lineAdvance = fonts[0].getLineAdvance();

                                // Steps 0, 2 and 3 reset introTimer and advance one step. Step 5
                                // does the same and also marks the action taken; other steps leave
                                // both alone. The timer is an eighth of the screen plus four
                                // lines, for example 208 >> 3 = 26 plus 4 × 10 = 66.
                                if (pageCount != 0 && pageCount != 3 && pageCount != 2) {
                                    if (pageCount == 5) {
                                        pageIndex = (screenHeight >> 3) + (lineAdvance << 2);
                                        pageCount++;
                                        actionTaken = true;
                                    }
                                } else {
                                    pageIndex = (screenHeight >> 3) + (lineAdvance << 2);
                                    pageCount++;
                                }

                                int page = needsRepaint;

                                int shownPage = page;

                                int x = scrollPos;

                                PngTileSheet sheetBY = hudSprites[6];

                                PngTileSheet sheet = buttonSprites[18];

                                sheet.setCurrentSheet(1);

                                // Bit 8 draws the intro backdrop into canvasGraphics once: the
                                // sheet, frame 6, a black 176 by 114 box from x - 88, and frame 7
                                // below it.
                                if ((dirtyFlags & 8) == 8) {
                                    sheetBY.setCurrentSheet(0);

                                    sheetBY.paintAt(canvasGraphics, 0, screenWidth >> 1, screenHeight / 2, 0);

                                    sheet.paintAt(canvasGraphics, 6, x, 27, 1);

                                    canvasGraphics.setColor(0);

                                    canvasGraphics.fillRect(x - 88, 28, 176, 114);

                                    sheet.paintAt(canvasGraphics, 7, x, 143, 1);

                                    canvasGraphics.setClip(0, 0, screenWidth, backBuffer.getHeight());

                                    dirtyFlags &= ~8;
                                }

                                // Every call copies the buffered backdrop and then clips to the
                                // 28-pixel header band for the portrait step that follows.
                                screenGraphics.drawImage(backBuffer, 0, 0, 0);

                                screenGraphics.setClip(0, 0, screenWidth, 28);

                                if (page != -1 && page < 5 && subScreen == 5) {
                                    // Portraits load lazily. The call that finds the slot empty
                                    // loads resource "/12" and builds the portrait without drawing
                                    // it, and the next call draws it.
                                    if (cachedIcons[page] == null) {
                                        loadResource("/12");
                                        cachedIcons[page] = createLayer(page, 0);
                                        resetStream();
                                    } else {
                                        int height = cachedIcons[page].getAnchorY(cachedIcons[page].getTileCode(9, 0));

                                        int width = cachedIcons[page].getAnchorX(cachedIcons[page].getTileCode(9, 0));

                                        // The portrait is right-aligned 2 pixels from the edge at
                                        // y 33, using frame 9's width and anchor height. The white
                                        // outline is one pixel inside that box.
                                        int left = screenWidth - width - 2;

                                        screenGraphics.setClip(left, 33, width, height);

                                        cachedIcons[page].paint(screenGraphics, 9, 0, left, 33 + height / 2, 0);

                                        screenGraphics.setColor(16777215);

                                        screenGraphics.drawRect(left, 33, width - 1, height - 1);
                                    }
                                }

                                screenGraphics.setClip(0, 0, screenWidth, screenHeight);

                                // Page 2 reuses the texts of page 4. shownPage becomes 4, so title
                                // 271, caption 274, body 310 and portraitSprites[2] are used.
                                if (shownPage == 2) {
                                    shownPage += 2;
                                }

                                if (shownPage != -1 && shownPage < 5 && subScreen == 5) {
                                    PngTileSheet titleSheet = buttonSprites[18];

                                    int left = scrollPos - 88;

                                    screenGraphics.setClip(left, 0, screenWidth, screenHeight);

                                    titleSheet.setCurrentSheet(1);

                                    titleSheet.paintFrame(screenGraphics, 8, scrollPos, 10, 0, 0, 0);

                                    screenGraphics.setClip(left, 0, screenWidth, screenHeight);

                                    // Each page owns five strings starting at 251: title at 251 +
                                    // 5p and caption at 254 + 5p. Page 0 uses 251 and 254, page 1
                                    // uses 256 and 259.
                                    int textId = 251 + shownPage * 5;

                                    String title = getString(textId);

                                    // The first newline in the title becomes two spaces, so the
                                    // header fits on one line.
                                    int newline = title.indexOf("\n");

                                    if (newline != -1) {
                                        title = title.substring(0, newline) + "  " + title.substring(newline + 1);
                                    }

                                    String caption = getString(textId + 3);

                                    drawLabel(fonts[3], 0, title, left + 3, 14, 36);

                                    drawLabel(fonts[0], 0, caption, screenWidth - 3, 6, 24);

                                    setClipRect(0, 25, 176, 135);

                                    // Until introStep reaches 3, drawIntroPage draws the page.
                                    // After that, body string 306 + page is wrapped into
                                    // screenWidth - 36 pixels (140 on a 176-pixel screen).
                                    if (pageCount < 3) {
                                        drawMenuEntries(shownPage);
                                    } else {
                                        int lineGap = fonts[0].getLineGap();

                                        if (shownPage < 2) {
                                            cachedIcons[shownPage].getAnchorX(cachedIcons[shownPage].getTileCode(9, 0));
                                        } else {
                                            cachedIcons[shownPage - 2].getAnchorX(cachedIcons[shownPage - 2].getTileCode(9, 0));
                                        }

                                        String body = getString(shownPage + 306);

                                        glyphWidths = fonts[0].wrapText(body, screenWidth - 30 - 6, 110);

                                        int spacing = fonts[0].getLineGap();

                                        // Line spacing is tightened by 3 on page 4, by 2 on page 1
                                        // and by 1 on the others. It is restored after drawing so
                                        // other text keeps the normal spacing.
                                        if (shownPage == 4) {
                                            fonts[0].setLineSpacing(spacing - 3);
                                        } else if (shownPage == 1) {
                                            fonts[0].setLineSpacing(spacing - 2);
                                        } else {
                                            fonts[0].setLineSpacing(spacing - 1);
                                        }

                                        fonts[0].drawWrapped(screenGraphics, body, glyphWidths, 2, lineGap + 28, 0, -1, 20);

                                        fonts[0].setLineSpacing(spacing);
                                    }

                                    setClipRect(0, 0, screenWidth, screenHeight);
                                }

                                sprites2[9].paintFrame(screenGraphics, 0, 0, screenHeight, 0, 0, 20);
                                break;
                            }

                            default:
                                break;
                        }
                    }

                    drawSoftKeys();
                }
                break;

            case 3:
                if (!exiting && session.getPhase() > 2 && session.getPhase() < 6) {
                    // Mode 3 redraws its panel in phases 3 to 5 on every call when alternate is
                    // false, and only on full redraws when it is true.
                    if (!blinkOn) {
                        drawPanel();
                        break;
                    }
                    if (redrawNeeded) {
                        drawPanel();
                    }
                }
                break;

            case 5:
            case 6:
                if (session.getPhase() > 2 && session.getPhase() < 6) {
                    if (redrawNeeded) {
                        drawPanel();
                    }
                    // In modes 5 and 6 the party row is redrawn every call in phases 3 to 5, while
                    // the panel under it is redrawn only on full redraws.
                    drawPartyRow();
                }
                break;

            case 9:
                if (session.currentSeatPlayer().isMain()) {
                    // The credits countdown runs only on the main seat's turn. Starting from 25 it
                    // goes to 15, 5 and -5, and the fourth call marks the action taken. Other
                    // seats mark it at once.
                    if (stepCounter >= 0) {
                        stepCounter -= 10;
                        break;
                    }
                    actionTaken = true;
                    break;
                }
                actionTaken = true;
                break;

            case 12:
                // Mode 12 shows a 48-pixel status box at y 2, with edge frames at y 1 and y 49.
                // The text is wrapped to screenWidth - 8 and centred at y 22, and hands are drawn
                // only when status text exists.
                if (redrawNeeded) {
                    PngTileSheet sheet = buttonSprites[18];

                    screenGraphics.setClip(0, 2, screenWidth, 48);

                    screenGraphics.setColor(1064527);

                    screenGraphics.fillRect(0, 2, screenWidth, 48);

                    screenGraphics.setClip(0, 0, screenWidth, screenHeight);

                    sheet.setCurrentSheet(1);

                    sheet.paintAt(screenGraphics, 6, screenWidth >> 1, 1, 1);

                    sheet.paintAt(screenGraphics, 7, screenWidth >> 1, 49, 1);

                    int textWidth = screenWidth - 8;

                    String text = session.getStatusText();

                    if (text != null) {
                        short[] wrapInfo = fonts[4].wrapText(text, textWidth, 40);

                        int lineGap = fonts[4].getLineGap();

                        // tighten the spacing when the text needs more than two lines
                        if (wrapInfo[0] > 2) {
                            // The reduced spacing is an eighth of the normal gap, for example 1
                            // for a gap of 8. It is put back after drawing.
                            fonts[4].setLineSpacing(lineGap >> 3);
                        }
                        drawLabelAligned(fonts[4], 0, text, screenWidth >> 1, 22, textWidth, 40, 0, 3);

                        if (wrapInfo[0] > 2) {
                            fonts[4].setLineSpacing(lineGap);
                        }

                        session.paintShowdown(screenGraphics);
                    }
                }
                break;

            case 13:
            case 14:
                // Modes 13 and 14 draw the result dialog when not busy; mode 14 uses text style 2
                // and frame sheet 2, mode 13 uses 0 and 1.
                if (!busy) {
                    PngTileSheet sheet = buttonSprites[18];

                    PngTileSheet sheetB = fonts[0];

                    int lineAdvance = sheetB.getLineAdvance();

                    int lineGap = sheetB.getLineGap();

                    PngTileSheet sheetBY = hudSprites[6];

                    int textStyle;

                    int frameSheet;

                    if (gameMode == 14) {
                        sheetBY.setCurrentSheet(0);
                        textStyle = 2;
                        frameSheet = 2;
                    } else {
                        sheetBY.setCurrentSheet(0);
                        textStyle = 0;
                        frameSheet = 1;
                    }

                    screenGraphics.setClip(0, 109, screenWidth, 84);

                    sheetBY.paintFrame(screenGraphics, 0, 88, 104, 0, 0, 0);

                    screenGraphics.setClip(0, 0, screenWidth, screenHeight);

                    sheet.setCurrentSheet(frameSheet);

                    sheet.paintFrame(screenGraphics, 2, 88, 63, 0, 0, 0);

                    sheet.paintFrame(screenGraphics, 5, 88, 115, 0, 0, 0);

                    if (headerText != null) {
                        drawLabel(fonts[3], textStyle, headerText, 88, 120, 33);
                    }

                    // Without result kind 4 only the title and dialogBody are shown, and an absent
                    // body draws an empty string.
                    if (reachableNodes != 4) {

                        String text = "";

                        if (dealerName != null) {
                            text = text + dealerName;
                        }
                        drawLabelAligned(sheetB, 0, text, 10, 155, screenWidth - 20, 100, 0, 6);
                        break;
                    }

                    // The three rows are spaced lineAdvance + lineGap apart, starting at 131 +
                    // lineAdvance + lineGap.
                    int firstRowY = lineAdvance + 131 + lineGap;

                    String before;

                    // In variant 1 slot 1 still holds the amount before the win, so "after" adds
                    // winnings. Otherwise it already includes them, so "before" subtracts them.
                    // With a slot of 500 and winnings of 200: variant 1 shows 500, +200, 700;
                    // others show 300, +200, 500.
                    if (session.variantType == 1) {
                        before = formatScoreText(getSlotValue(1));
                    } else {
                        before = formatScoreText(getSlotValue(1) - balance);
                    }

                    drawLabel(sheetB, 0, getString(328), 10, firstRowY, 6);

                    drawLabel(sheetB, 0, before, 168, firstRowY, 10);

                    int secondRowY = firstRowY + (lineAdvance + lineGap);

                    String gain = "+" + formatScoreText(balance);

                    drawLabel(sheetB, 2, getString(327), 10, secondRowY, 6);

                    drawLabel(sheetB, 2, gain, 168, secondRowY, 10);

                    int thirdRowY = secondRowY + (lineAdvance + lineGap);

                    String after;

                    if (session.variantType == 1) {
                        after = formatScoreText(getSlotValue(1) + balance);
                    } else {
                        after = formatScoreText(getSlotValue(1));
                    }

                    drawLabel(sheetB, 0, getString(329), 10, thirdRowY, 6);

                    drawLabel(sheetB, 0, after, 168, thirdRowY, 10);
                }
                break;

            case 15:
                if (!exiting) {
                    // Mode 15 shows choice dialog 64 with options 5 and 6, preselected by
                    // dialogDefault.
                    showChoiceDialog(getString(64), getString(5), getString(6), confirmYes);
                }
                break;

            case 18:
                // Modes 18 to 20 set the soft keys on every call but paint their panel only when a
                // redraw is pending, then clear redrawNeeded so the panel is not repainted until
                // it is set again.
                setSoftKeys(1, -1);

                if (redrawNeeded) {
                    PngTileSheet sheetB = fonts[0];

                    PngTileSheet sheetM = fonts[4];

                    PngTileSheet sheetA = fonts[3];

                    PngTileSheet sheetBY = hudSprites[6];

                    PngTileSheet sheet = buttonSprites[18];

                    sheetBY.setCurrentSheet(0);

                    sheetBY.paintFrame(screenGraphics, 0, 88, 104, 0, 0, 0);

                    sheet.setCurrentSheet(1);

                    sheet.paintFrame(screenGraphics, 4, 88, 76, 0, 0, 0);

                    sheet.paintFrame(screenGraphics, 5, 88, 113, 0, 0, 0);

                    sprites2[7].paintFrame(screenGraphics, 0, 89, 78, 0, 0, 0);

                    String text = getString(28);

                    sheetM.drawString(screenGraphics, text, 68, 74, 3);

                    text = getString(26);

                    sheetM.drawString(screenGraphics, text, 111, 74, 3);

                    // Strings 31 and 32 are joined with a slash into one label.
                    text = getString(31) + "/" + getString(32);

                    sheetM.drawString(screenGraphics, text, 89, 59, 3);

                    text = getString(30);

                    sheetM.drawString(screenGraphics, text, 89, 91, 3);

                    drawLabel(sheetA, 0, getString(10), 88, 27, 33);

                    drawLabelAligned(sheetB, 2, getString(11), 1, 35, 174, screenHeight, 0, 20);

                    drawLabelAligned(sheetB, 0, getString(12), 1, 104, 171, screenHeight, 0, 20);

                    if (!resultsMode && !gameOver) {
                        drawSoftKeys();
                    }

                    redrawNeeded = false;
                }
                break;

            case 19:
                // Mode 19 uses the same layout as mode 20, with body string 244 instead of 245.
                setSoftKeys(1, -1);

                if (redrawNeeded) {
                    PngTileSheet sheetB = fonts[0];

                    PngTileSheet sheetA = fonts[3];

                    PngTileSheet sheetBY = hudSprites[6];

                    PngTileSheet sheet = buttonSprites[18];

                    screenGraphics.setColor(0);

                    fillRectOnScreen(0, 28, screenWidth, 110);

                    sheetBY.setCurrentSheet(0);

                    setClipRect(0, 28, screenWidth, 114);

                    sheetBY.paintFrame(screenGraphics, 0, 88, 104, 0, 0, 0);

                    setClipRect(0, 0, screenWidth, screenHeight);

                    sheet.setCurrentSheet(1);

                    sheet.paintFrame(screenGraphics, 4, 88, 70, 0, 0, 0);

                    sheet.paintFrame(screenGraphics, 5, 88, 67, 0, 0, 0);

                    drawLabel(sheetA, 0, getString(243), 7, 30, 36);

                    drawLabelAligned(sheetB, 0, getString(244), 16, 25, 157, 84, 0, 3);

                    if (!resultsMode && !gameOver) {
                        drawSoftKeys();
                    }

                    redrawNeeded = false;
                }
                break;

            case 20:
                setSoftKeys(1, -1);

                if (redrawNeeded) {
                    PngTileSheet sheetB = fonts[0];

                    PngTileSheet sheetA = fonts[3];

                    PngTileSheet sheetBY = hudSprites[6];

                    PngTileSheet sheet = buttonSprites[18];

                    screenGraphics.setColor(0);

                    fillRectOnScreen(0, 28, screenWidth, 110);

                    sheetBY.setCurrentSheet(0);

                    setClipRect(0, 28, screenWidth, 114);

                    sheetBY.paintFrame(screenGraphics, 0, 88, 104, 0, 0, 0);

                    setClipRect(0, 0, screenWidth, screenHeight);

                    sheet.setCurrentSheet(1);

                    sheet.paintFrame(screenGraphics, 4, 88, 70, 0, 0, 0);

                    sheet.paintFrame(screenGraphics, 5, 88, 67, 0, 0, 0);

                    drawLabel(sheetA, 0, getString(243), 7, 30, 36);

                    drawLabelAligned(sheetB, 0, getString(245), 16, 25, 157, 84, 0, 3);

                    if (!resultsMode && !gameOver) {
                        drawSoftKeys();
                    }

                    redrawNeeded = false;
                }
                break;

            default:
                break;
        }

        // The action bar needs a pending redraw or confirmation, a mode above 1 (or angleTable[0]
        // above 1), and no info panel or game over.
        infoBlock:
        if ((redrawNeeded || confirmPending2) && (gameMode > 1 || angleTable[0] > 1) && !resultsMode && !gameOver) {
            PngTileSheet sheet = sprites2[0];

            PngTileSheet sheetBT = sprites2[7];

            PngTileSheet sheetB = fonts[4];

            // Modes with full-screen panels or their own dialogs, and the flagR screens, never
            // show the action bar.
            if (!exiting && !firstRound && gameMode != 15 && gameMode != 13 && gameMode != 4 && gameMode != 14
                    && gameMode != 21 && gameMode != 22 && gameMode != 18 && gameMode != 19 && gameMode != 20) {

                if (redrawNeeded) {

                    if (!clearedLevel) {

                        // The bar background goes through canvasGraphics in the table view and
                        // straight to screenGraphics when spectating.
                        if (!session.spectating) {

                            sheetBT.paintFrame(canvasGraphics, 0, 41, 180, 0, 0, 0);

                        } else {

                            sheetBT.paintFrame(screenGraphics, 0, 41, 180, 0, 0, 0);
                        }
                    }

                    // Label 2 is shown when showLabel is set or in mode 12, but not while busy.
                    if ((betChanged || gameMode == 12) && !busy) {
                        fonts[4].drawString(screenGraphics, labels[2], 66, 182, 3);
                    }
                }

                sheetB.setCurrentSheet(0);

                // attackState picks the bar contents: 0 is the action labels, 1 is the bet
                // adjuster, 2 and 4 are choice dialogs, and 3 (and 4 afterwards) is the attack
                // dialog below the switch.
                switch (inputState) {

                    case 0:

                        if (redrawNeeded) {

                            // Each slot byte selects string 26 + value, and 6 means the slot is
                            // empty. Slot 0 also sets the top label, which is string 31, or 32
                            // when difficulty4 is 1.
                            byte[] slots = player.getSlots();

                            if (slots[0] != 6) {
                                String text = getString(31);

                                if (variant == 1) {
                                    text = getString(32);
                                }

                                sheetB.drawString(screenGraphics, text, 41, 166, 3);
                            }

                            if (slots[0] == 0 || slots[0] == 1) {

                                String text = getString(26 + slots[0]);

                                sheetB.drawString(screenGraphics, text, 66, 180, 3);
                            }

                            if (slots[1] != 6) {

                                String text = getString(26 + slots[1]);

                                // A label counts as wide when half its width is at least 18
                                // pixels, meaning 36 or more. It is then anchored near the left
                                // edge at x 1 instead of centred on x 18.
                                boolean wide = false;

                                sheetB.measureString(text);

                                if (PngTileSheet.getMaxLineWidth() >> 1 >= 18) {
                                    wide = true;
                                }

                                // Slot value 2 shows the amount still owed, capped at the player's
                                // capacity. A bet of 100 with 40 paid and capacity 50 shows 50.
                                if (slots[1] == 2) {

                                    int due = session.getCurrentBet() - player.getPaid();

                                    int capacity = player.getCapacity();

                                    int amount;

                                    if (due > capacity) {
                                        amount = capacity;
                                    } else {
                                        amount = due;
                                    }

                                    sheetB.measureString(formatScoreText(amount));

                                    if (PngTileSheet.getMaxLineWidth() >> 1 < 18) {
                                        if (wide) {
                                            sheetB.drawString(screenGraphics, text, 1, 182, 36);
                                        } else {
                                            sheetB.drawString(screenGraphics, text, 18, 182, 33);
                                        }

                                        sheetB.drawString(screenGraphics, formatScoreText(amount), 18, 184, 17);

                                    } else {

                                        if (wide) {
                                            sheetB.drawString(screenGraphics, text, 1, 182, 36);

                                        } else {

                                            sheetB.drawString(screenGraphics, text, 18, 182, 33);
                                        }

                                        String st = formatScoreText(amount);

                                        // Amounts above 9999 are drawn from x 1 so five or more
                                        // digits fit; smaller ones are placed at x 18.
                                        if (amount > 9999) {
                                            sheetB.drawString(screenGraphics, st, 1, 183, 20);

                                        } else {

                                            sheetB.drawString(screenGraphics, st, 18, 183, 17);
                                        }
                                    }

                                } else if (wide) {
                                    sheetB.drawString(screenGraphics, text, 1, 182, 6);
                                } else {
                                    sheetB.drawString(screenGraphics, text, 18, 180, 3);
                                }
                            }

                            if (slots[2] != 6) {

                                String text = getString(26 + slots[2]);

                                sheetB.drawString(screenGraphics, text, 41, 197, 3);
                            }
                        }

                        // Leaving infoBlock here skips the attack dialog after the switch.
                        break infoBlock;

                    case 1:

                        if (redrawNeeded) {
                            // The raise limit is the amount owed plus the largest bet seen. For
                            // example, 100 - 40 + 60 = 120.
                            int limit = session.getCurrentBet() - player.getPaid() + session.getCallCost();

                            String disabled = getString(32);

                            String bottomLabel = getString(34);

                            getString(39);

                            getString(37);

                            String total = formatScoreText(player.getTarget() + player.getAccumulated());

                            // String 32 is shown at the top once bettorLoops exceeds blind plus
                            // minimum bet and reaches the limit, or always when difficulty4 is 1.
                            if (session.getTotalBet() > session.blindAmount + session.minBet && session.getTotalBet() >= limit
                                    || variant == 1) {
                                sheetB.drawString(screenGraphics, disabled, 41, 166, 3);
                            }

                            sheetB.measureString(total);

                            int padding;

                            // A total wider than 37 pixels pushes the arrows outward to x 11 and x
                            // 68; otherwise they sit at x 17 and x 62.
                            if (PngTileSheet.getMaxLineWidth() > 37) {
                                padding = 8;
                            } else {
                                padding = 2;
                            }

                            int leftX = 19 - padding;

                            int rightX = padding + 60;

                            // The left arrow uses sprites[0] frame 8 when the target is above the
                            // limit, and iconSprites[2] otherwise.
                            if (player.getTarget() > limit) {
                                sheet.paintAt(screenGraphics, 8, leftX, 186, 0);

                            } else {

                                cardSheets[2].paintAt(screenGraphics, 0, leftX, 186, 0);
                            }

                            // The right arrow appears when more can still be added. With
                            // difficulty4 0, that is while the target is below capacity. With
                            // difficulty4 1, the target must also be below the minimum raise.
                            if (player.getTarget() != player.getCapacity() && variant == 0
                                    || variant == 1 && player.getTarget() < session.computeMinRaise(player)
                                            && player.getTarget() < player.getCapacity()) {
                                sheet.paintAt(screenGraphics, 7, rightX, 186, 0);
                            }

                            sheetB.drawString(screenGraphics, total, 41, 181, 3);

                            sheetB.measureString(total);

                            sheetB.drawString(screenGraphics, bottomLabel, 41, 197, 3);

                            sheetB.drawString(screenGraphics, formatScoreText(chipBet), 52, 191, 20);
                        }

                        break infoBlock;

                    case 2:
                        showChoiceDialog(getString(60), getString(5), getString(6), confirmYes);
                        break infoBlock;

                    // Cases 3 and 4 leave the switch with a plain break, so they reach the attack
                    // dialog below. Case 4 shows dialog 61 first and then the attack dialog.
                    case 3:
                        break;

                    case 4:
                        showChoiceDialog(getString(61), getString(5), getString(6), confirmYes);
                        break;

                    default:
                        break infoBlock;
                }

                String text;

                // String 59 is used when the player can attack, and string 58 otherwise.
                if (player.isLocked()) {
                    text = getString(59);
                } else {
                    text = getString(58);
                }

                showChoiceDialog(text, getString(5), getString(6), confirmYes);
            }
        }

        chipBlock:
        if (redrawNeeded) {

            // When busy, only drawPanel2 runs. Otherwise the block acts when beatCounter - 1 is a
            // positive multiple of 3: 7, 13 and so on draw the graph, while 4, 10 and so on draw
            // the score table.
            if (busy) {
                drawMessage();

            } else if (beatCounter > 1 && (beatCounter - 1) % 3 == 0) {

                // Outside phase 1 with the countdown used up, only animTicks is adjusted: 2
                // becomes 3 on score-table beats.
                if (session.getPhase() != 1 && volume <= 0) {

                    if ((beatCounter - 1) % 6 != 0 && animTicks == 2) {
                        animTicks = 3;
                    }

                } else {

                    volume--;

                    if ((beatCounter - 1) % 6 == 0) {

                        if (session.getPhase() == 1) {

                            // The graph has title 317, a black 94 by 55 plot at x 8, and a white
                            // baseline labelled 0. There are ticks at x 55 and 102 labelled i ×
                            // ((beatCounter - 1) >> 1), so a beatCounter of 7 gives labels 3 and
                            // 6.
                            drawLabel(fonts[0], 0, getString(317), 8, 1, 20);

                            int top = 4 + fonts[0].getLineAdvance();

                            screenGraphics.setColor(0);

                            fillRectOnScreen(8, top, 94, 55);

                            screenGraphics.setColor(16777215);

                            drawLineOnScreen(8, top + 55, 102, top + 55);

                            drawLabel(fonts[0], 0, "0", 8, top + 55 + 1, 17);

                            for (int i = 1; i <= 2; i++) {

                                int x = i * 94 / 2;

                                x += 8;

                                drawLineOnScreen(x, top + 55, x, top + 55 - 3);

                                drawLabel(fonts[0], 0, "" + i * (beatCounter - 1 >> 1), x, top + 55 + 1, 17);
                            }

                            drawLineOnScreen(5, top, 8, top);

                            drawLineOnScreen(8, top, 8, top + 55);

                            if (beatCounter != 1) {

                                // horizontal step per sample in 1/256 pixel units
                                int step = 24064 / (beatCounter - 1);

                                int lastX = -1;

                                int lastY = -1;

                                // The largest sample sets the vertical scale, so it reaches the
                                // top of the 55-pixel plot.
                                int biggest = -1;

                                for (int i = 0; i < beatCounter; i++) {
                                    if (colorCache[i] > biggest) {
                                        biggest = colorCache[i];
                                    }
                                }

                                screenGraphics.setColor(16711680);

                                screenGraphics.setClip(9, 4 + fonts[0].getLineAdvance(), 93, 55);

                                for (int i = 0; i < beatCounter; i++) {

                                    // A -1 entry ends the recorded series and leaves the chip
                                    // block at once.
                                    if (colorCache[i] == -1) {
                                        break chipBlock;
                                    }

                                    int xa = 8 + (i * step + (lastTick >> 1) >> 8);

                                    // Heights scale linearly against the largest sample: 30 out of
                                    // 60 plots 27 pixels above the baseline.
                                    int ya = top + 55 - colorCache[i] * 55 / biggest;

                                    // The first point only seeds lastX and lastY; a line is drawn
                                    // from each later point back to the previous one.
                                    if (lastX != -1 && lastY != -1 && xa != -1 && ya != -1) {
                                        drawLineOnScreen(lastX, lastY, xa, ya);
                                    }

                                    lastX = xa;

                                    lastY = ya;
                                }

                                screenGraphics.setClip(0, 0, 176, 208);
                            }

                        } else {

                            // Outside phase 1 the countdown is forced to 0, so later passes take
                            // the animTicks-only branch.
                            volume = 0;
                        }

                    } else {

                        // On score-table beats, animTicks 4 wraps back to 0.
                        if (animTicks == 4) {
                            animTicks = 0;
                        }

                        if (session.getPhase() == 1) {
                            drawScoreTable();
                        } else {
                            volume = 0;
                        }
                    }
                }
            }
        }

        // Soft keys go on last so they sit over everything else. In mode 1 redrawNeeded stays set,
        // so its screen is fully redrawn every frame.
        if (redrawNeeded) {

            if (!resultsMode && !gameOver) {
                drawSoftKeys();
            }

            if (gameMode != 1) {
                redrawNeeded = false;
            }
        }
    }

    /*
     * Drives a card-table game from shared static fields. setState moves the game between numbered
     * modes, resetting flags and starting tracks on each entry. updateNextStep turns seat capacities,
     * variant and table mode into a win, loss or continue result and then calls setState. runLoadStep
     * fills sprite slots one step per call, releaseResources clears those slots, and drawHud paints
     * from some of them. Because everything is static, session and player must be assigned before the
     * state methods run, and runLoadStep must fill buttonSprites 14 to 16 before drawHud uses them.
     */

    private static void setState(byte state) {
        // Runs before any transition: leaving mode 12 while track 3 is still playing calls
        // startGame, whatever the target mode is.
        if (gameMode == 12 && isMusicPlaying() && currentTrack == 3) {
            stopMusic();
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
                highlightShown = false;
                highlightTimer = 0;
                actionMenuOpen = false;
                exiting = false;
                redrawNeeded = true;
                clearedLevel = false;
                bettingClosed = false;
                skipping = false;
                cursorRow = 0;
                inputState = -1;
                thinkDuration = 2000;
                // Compares against the possibly rewritten state, so re-entering the same mode does
                // not bump the counter.
                if (gameMode != state) {
                    angleTable[0]++;
                }
                lastAction = 6;

                // A track plays only while the counter is 0 or 1. For example, the first entry
                // raises it from 0 to 1 and plays; an entry that raises it to 2 plays nothing.
                if (angleTable[0] <= 1) {
                    if (firstRound) {
                        setSoftKeys(-1, 2);
                    } else {
                        setSoftKeys(4, 11);
                    }
                }

                // Progress is kept unless resumeState is negative.
                if (savedTrack < 0) {
                    scrollPos = 0;
                }
                gameMode = state;
                return;
            case 2:
                bettingClosed = false;
                skipping = false;
                stepCounter = 0;
                dealStarted = true;
                stateTimer = 0;
                redrawNeeded = true;
                gameMode = state;
                setSoftKeys(4, 11);
                return;
            case 3: {
                splashTime = 0;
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
                peeking = false;
                if (session.getPhase() > 1) {
                    betSet = false;
                }
                stateTimer = 0;
                redrawNeeded = true;
                preparePhase();
                // From phase 3 on, attackState is cleared and nextPhase is set to 4.
                if (session.getPhase() >= 3) {
                    inputState = -1;
                    cursorX = 4;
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
                    inputState = -1;
                    cursorX = 4;
                } else {
                    inputState = 5;
                    setSoftKeys(4, 11);
                }
                gameMode = state;
                return;
            case 5:
                // Only phase 1 applies the act rule and marks the bet as set; in other phases this
                // mode only flags a redraw.
                if (session.getPhase() == 1) {
                    if (session.getPlayersToAct() <= 1 && !player.isHidden()) {
                        inputState = -1;
                        cursorX = 4;
                    } else {
                        inputState = 5;
                        setSoftKeys(4, 11);
                    }
                    betSet = true;
                }
                redrawNeeded = true;
                gameMode = state;
                return;
            case 6: {
                stateTimer = 0;
                boolean dealStartedBefore = dealStarted;
                actionTaken = true;
                peeking = false;
                redrawNeeded = true;
                if (session.getPhase() >= 3) {
                    if (session.getPlayersToAct() <= 1 && !player.isHidden()) {
                        inputState = -1;
                        cursorX = 4;
                    } else {
                        inputState = 5;
                        setSoftKeys(4, 11);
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
                    if (!skipping) {
                        dealIndex = 0;
                        actionTaken = false;
                        inputState = 5;
                        setSoftKeys(4, 11);
                    } else {
                        actionTaken = true;
                    }
                    trackTimer = randomInt(0, 3);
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
                stateTimer = 0;
                if (session.currentSeatPlayer().isMain()) {
                    if (!skipping) {
                        inputState = 5;
                        setSoftKeys(4, 11);
                    }
                } else {
                    // For other seats the bet is cleared, and nextPhase becomes 4 unless
                    // attackState is 1.
                    betSet = false;
                    if (inputState != 1) {
                        cursorX = 4;
                    }
                }
                redrawNeeded = true;
                gameMode = state;
                return;
            case 9:
                if (session.currentSeatPlayer().isMain()) {
                    if (!skipping) {
                        // Same shape as mode 7, but dealIndex starts at 52 instead of 0.
                        dealIndex = 52;
                        actionTaken = false;
                        inputState = 5;
                        setSoftKeys(4, 11);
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
                    inputState = -1;
                    cursorX = 4;
                }
                gameMode = state;
                return;
            case 11:
                peeking = false;
                redrawNeeded = true;
                inputState = -1;
                cursorX = 4;
                gameMode = state;
                return;
            case 12:
                // The guard makes pot settlement and the outcome counters run once per entry.
                // Calling setState(12) again while already in 12 only repeats the redraw,
                // attackState and track.
                if (gameMode != 12) {
                    stateTimer = 0;
                    session.settlePots();
                    if (session.getPhase() == 6 && !player.isHidden()) {
                        angleTable[8]++;
                    }
                    if (player.hasTurnFlag()) {
                        if (session.getPhase() == 6) {
                            angleTable[9]++;
                        }
                        playSound(0, 21, 1);
                    } else {
                        playSound(0, 22, 1);
                    }
                }
                redrawNeeded = true;
                inputState = 5;
                setSoftKeys(4, 11);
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
                inputState = -1;
                setSoftKeys(1, -1);
                clearedLevel = true;
                computeStats();
                return;
            case 15:
                redrawNeeded = true;
                confirmPending2 = true;
                busy = false;
                setSoftKeys(1, 6);
                gameMode = state;
                return;
            case 16: {
                redrawNeeded = true;
                betSet = false;
                inputState = -1;
                gameMode = state;
                setSoftKeys(-1, -1);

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
                pageIndex = 0;
                setSoftKeys(-1, -1);
                gameMode = state;
                redrawNeeded = true;
                confirmPending2 = true;
                return;
            case 21:
                pageIndex = 0;
                setSoftKeys(1, -1);
                gameMode = state;
                redrawNeeded = true;
                confirmPending2 = true;
                clearKeys();
                return;
            // Behaves like the two cases above; the break leaves the switch just as the returns
            // do.
            case 22:
                pageIndex = 0;
                setSoftKeys(1, 5);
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
        session.removeBrokePlayers(!finish && folding);
        boolean noPlayers = true;

        // noPlayers stays true only if every seat that is non-null and not secondary has a
        // capacity of 0 or less.
        for (int i = 0; i < session.getMaxRounds(); i++) {
            if (session.seats[i] != null && session.seats[i].getCapacity() > 0 && !session.seats[i].isSecondary()) {
                noPlayers = false;
                break;
            }
        }

        // Win branch. The cheat flag forces it and is cleared, so it works for one round only.
        if ((player.getCapacity() > 0 && noPlayers) || cheatUnlockAll) {
            betChanged = true;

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

                    // Counted on the finishing call only, as the loss branch counts.
                    if (!folding) {
                        hitFlag++;
                    }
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
                playSound(0, 1, 1);
            }

            scrollOffset = 1;
            return;
        }

        // Loss branch: the player's capacity is 0 or below.
        if (player.getCapacity() <= 0) {
            boolean advance = false;
            betChanged = false;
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
                        playSound(0, 1, 1);
                    }
                } else if (finish) {
                    setState((byte) 14);
                    playSound(0, 2, 1);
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
                    playSound(0, 2, 1);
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
        if (loadTotal == 1) {
            // Step numbers not listed here do nothing except pause below, yet each still uses up
            // one call.
            switch (transitionStep) {
                case 0:
                    if (backRequested) {
                        backRequested = false;
                        if (checkPending) {
                            checkPending = false;
                        }
                    }

                    // Clean-up depends on whether a dialog is open. Its exceptions are swallowed
                    // so loading continues.
                    if (fromGame) {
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
                    actors = new Actor[9];
                    hpTable = new int[9];
                    layerOffset = new int[9];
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
                        actors[i] = new Actor();
                        // The sheet is buttonSprites[37 + index], so the indexes in layerIndexA
                        // must stay within the filled slots from 37 on.
                        actors[i].channel.setOwner(buttonSprites[monsterType + 37]);
                        actors[i].setFrame(frameType, -1);
                        actors[i].channel.index |= animationType;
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
                        if (queuedState == 33) {
                            dialogType = helpStep;
                            loadStage();
                            Graphics savedGraphics = screenGraphics;
                            drawHud(screenGraphics = canvasGraphics);
                            for (int i = 0; i < 9; i++) {
                                if (i == 0 || i == 2 || i == 7) {
                                    idleTicks |= (1 << i);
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
        if (!transitionDone && ++transitionStep >= hudFlags) {
            transitionDone = true;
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
            if ((currentKey == 33 || currentKey == 34) || (currentKey == 27 && queuedState == 33)) {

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

    /*
     * Lays out and paints one card-table stage on a 176x208 canvas and plays its music, with all state
     * held in static fields. loadStage picks a level byte map from dialogType and merges two string
     * tables from the resource at resourcePrefix. It then builds the card arrays through initSlots,
     * which decodes each packed byte with getSlotType, getSlotIndex and isSlotUsed, and counts caption
     * pages. renderFrame repaints only while redrawNeeded or blinkTimer2 is set: the top card row,
     * columns 0, 2 and 7 through drawSlots and drawPanel, the scrolling caption and the soft keys. It
     * needs loadStage to have run first, since that allocates tiles, buttonRow, lineWidths and
     * slotCounts. playTrack goes through startTrack and loadTrack, which caches each track's bytes in
     * resourceStreams.
     */

		/**
		 * Walks columns 0, 2 and 7, so slot becomes 1, 2 and 3. In fourCardMode, (slot << 2) - 1
		 * gives 3, 7 and 11, the last of the four bytes that initSlots read for that column, so a
		 * column is drawn face-up only when that byte is nonzero. Otherwise onlyFaceUp chooses
		 * between face-up cards and backs. A card back ends its column, so a column shows at most
		 * one back.
		 */
		private static void drawSlots(Graphics g, boolean onlyFaceUp) {
			int slot = 0;
			final int slotWidth = buttonSprites[22].getAnchorX(5);
			final int slotWidth2 = buttonSprites[22].getAnchorX(0);

			for (int col = 0; col < 9; col++) {
				if (col == 0 || col == 2 || col == 7) {
					slot++;
					int prevValue = -1;
					Card prevCard = null;
					final int cardsPerColumn = fourCardMode ? 4 : 2;
					for (int row = 0; row < cardsPerColumn; row++) {
						// Coordinates are stored as x, y pairs at 2 * col and 2 * col + 1; face-up
						// cards switch to the pairs in buttonAltX.
						int x = buttonAltX2[col << 1];
						int y = buttonAltX2[(col << 1) + 1];
						Card card = tiles[col][row];
						final boolean showFaceUp;
						if (fourCardMode) {
							final short firstCard = (short) (byteMapF[stageIndex][(slot << 2) - 1] & 0x00ff);
							if (firstCard == 0)
								showFaceUp = false;
							else
								showFaceUp = true;
						} else {
							showFaceUp = onlyFaceUp;
						}
						// 0 and 1: face-up card (1 when marked), 2: card back
						int value = -1;

						if (showFaceUp && card != null && card.isFaceUp()) {
							x = buttonAltX[col << 1];
							y = buttonAltX[(col << 1) + 1];
							if (card.isMarked(2))
								value = 1;
							else
								value = 0;
						} else if (!showFaceUp && card != null && !card.isFaceUp()) {
							value = 2;
						}

						// card is non-null in this branch, because value is set only for a
						// non-null card.
						if (value != -1) {
							if (row != 0) {
								// In four-card mode row r moves right by (r - 1) widths, using the
								// wider back width when the previous card was a back; e.g. row 3
								// after a face-up card moves 2 * slotWidth2.
								if (fourCardMode) {
									if (prevValue == 2)
										x += (row - 1) * slotWidth;
									else
										x += (row - 1) * slotWidth2;
								} else {
									x += slotWidth2;
								}
								if (card.isLocked())
									x++;
								if (prevCard != null && prevCard.isLocked())
									x++;
							} else {
								if (card.isLocked())
									x--;
								if (fourCardMode)
									x -= value == 2 ? 0 : slotWidth2;
							}

							// The yellow box is one pixel larger on each side than frame 0 of
							// sheet 22, centred on the card.
							if (card.isLocked()) {
								screenGraphics.setColor(0xffff00);
								g.fillRect(x
										- (buttonSprites[22].getAnchorX(0) >> 1) - 1, y
										- (buttonSprites[22].getAnchorY(0) >> 1) - 1,
										buttonSprites[22].getAnchorX(0) + 2,
										buttonSprites[22].getAnchorY(0) + 2);
							}

							if (row == 1 && value == 2)
								x -= buttonSprites[22].getAnchorX(5) / 2;

							if (card != null && card.isSelected()) {
								final PngTileSheet buttonsA = buttonSprites[22];
								final PngTileSheet buttonsB2 = buttonSprites[23];
								final PngTileSheet buttonsC = buttonSprites[24];

								switch (value) {
								case 0:
								case 1:
									buttonsA.paintFrame(g, value + 0, x, y, 0, 0, 0);
									// Suits 1 and 2 take rank glyphs from sheet 1, the others from
									// sheet 0; rank sits 6 pixels above centre, suit 6 below.
									if (card.getSuit() == 2 || card.getSuit() == 1)
										buttonsB2.setCurrentSheet(1);
									else
										buttonsB2.setCurrentSheet(0);
									buttonsB2.paintFrame(g, card.getRank(), x, y - 6, 0, 0, 0);
									buttonsC.paintFrame(g, card.getSuit(), x, y + 6, 0, 0, 0);
									break;
								case 2:
									// A four-card back is drawn twice, 6 pixels apart, so the
									// stack spreads toward the screen centre: leftward on the
									// right half, rightward on the left half.
									if (fourCardMode)
										if (x > screenWidth / 2)
											buttonsA.paintFrame(g, 5, x - 6, y, 0, 0, 0);

									buttonsA.paintFrame(g, 5, x, y, 0, 0, 0);

									if (fourCardMode)
										if (x <= screenWidth / 2)
											buttonsA.paintFrame(g, 5, x + 6, y, 0, 0, 0);
									break;
								}
							}

							if (value == 2)
								break;
						}
						prevValue = value;
						prevCard = card;
					}
				}
			}
		}

	/**
	 * Does nothing unless the idx bit of drawMask is set. It renders the actor's channel with the
	 * sheet from layerOffset and the remap from hpTable, records its frame rectangle, and advances
	 * the animation by one step. A finished channel moves the actor back to its reset x. It then
	 * draws string idx + 155 on a filled box.
	 */
	private static void drawPanel(Graphics g, int idx, final boolean clip) {
		if ((idleTicks & 1 << idx) == 0)
			return;

		if ((0 & 1 << idx) != 0)
			actors[idx].channel.getOwner().setCurrentSheet((actors[idx].channel.getOwner().sheetCount - 1));
		else
			actors[idx].channel.getOwner().setCurrentSheet(layerOffset[idx]);
		actors[idx].channel.getOwner().setRemapIndex(hpTable[idx]);
		actors[idx].channel.render();

		final Actor actor = actors[idx];
		final int frame = actor.channel.getTrack();
		final int sequence = actor.channel.getSubIndex();
		if (sequence >= 0 && frame >= 0) {
			// the rectangle comes back as corners and is turned into x, y, width, height
			actor.channel.getOwner().measureBounds(actor.frameRect, frame, sequence, actor.offsetX, actor.offsetY, 0);
			actor.frameRect[2] -= actor.frameRect[0];
			actor.frameRect[3] -= actor.frameRect[1];
		}
		actor.channel.advance(1);

		if (actors[idx].channel.isFinished()) {
			final int resetX = frameTable[idx << 1];
			actors[idx].setPosition(resetX, -1);
		}
		int textX = buttonX[idx << 1] + frameOffsetX[idx << 1];
		final int textY = buttonX[(idx << 1) + 1] + frameOffsetX[(idx << 1) + 1];
		final String label = Game2.getString(idx + 155);
		fonts[0].measureString(label);
		final int labelW = PngTileSheet.getMaxLineWidth() + 2;
		final int labelH = PngTileSheet.getTextHeight() + 4;

		if ((0 & 1 << idx) != 0)
			fillColor = 0xAFFFFF00 & 0x00FFFFFF; 
		else if ((0 & 1 << idx) != 0)
			fillColor = 0xAFBBBBBB & 0x00FFFFFF; 
		else
			fillColor = 0xAF2964A1 & 0x00FFFFFF; 

		if (idx == 3)
			textX += 4; 
		else if (idx == 7)
			textX -= 4; 

		final int labelY = textY - labelH + 3;
		final int labelX = textX - (labelW >> 1);

		final int saved_clipX = screenGraphics.getClipX();
		final int saved_clipY = screenGraphics.getClipY();
		final int saved_clipW = screenGraphics.getClipWidth();
		final int saved_clipH = screenGraphics.getClipHeight();
		// The clip becomes the overlap of the label box and the current clip; e.g. with a clip of
		// 0 to 176, labelX -5 and labelW 30 give x 0 and width 25.
		screenGraphics.setClip(labelX > saved_clipX ? labelX : saved_clipX, labelY > saved_clipY ? labelY : saved_clipY, (labelX + labelW
				< saved_clipX + saved_clipW ? labelX + labelW : saved_clipX + saved_clipW)
				- (labelX > saved_clipX ? labelX : saved_clipX), (labelY + labelH < saved_clipY + saved_clipH ? labelY
				+ labelH : saved_clipY + saved_clipH) - (labelY > saved_clipY ? labelY : saved_clipY));

		final int saved = screenGraphics.getColor();
		screenGraphics.setColor(fillColor);
		screenGraphics.fillRect(labelX, labelY, labelW, labelH);
		screenGraphics.setColor(saved);
		// The clip is restored before the text is drawn, so the text is not cut to the box; anchor
		// 33 is HCENTER | BOTTOM.
		screenGraphics.setClip(saved_clipX, saved_clipY, saved_clipW, saved_clipH);
		fonts[0].drawString(g, label, textX, textY, 33);
	}


	/**
	 * Paints frame 0 of sheet 1 of buttonsB[18] at (88, 94). When textId is not negative it draws
	 * the stage name centred at y 133, taken from getMessageText in four-card mode and from
	 * getString otherwise.
	 */
	private static void drawStageTitle(Graphics g, int style, int titleKey, int textId) {
		buttonSprites[18].setCurrentSheet(1); 
		buttonSprites[18].paintAt(g, 0, 88, 94, 0); 

		if (textId > -1) {
			fonts[3].measureString(Game2.getString(512));
			final String stage = fourCardMode ? getMessageText(textId) : Game2.getString(textId);
			fonts[0].setCurrentSheet(0);
			fonts[0].drawString(g, stage, screenWidth >> 1, 133, 3); 
		}
	}


		/**
		 * Draws the loading overlay only while fadeIn is set, with the backdrop only when fadeOut
		 * is also set. Progress is capped at loadTotal before two is added for the bar. The text
		 * with "..." shows only while capped progress is under 88.
		 */
		private static void drawTransition() {
			if (transitionActive) {
				screenGraphics.setClip(0, 0, 176, 208);

				if (transitionIn)
					hudSprites[6].paintAt(screenGraphics, 0, screenWidth / 2, screenHeight / 2, 0); 

				if (transitionActive) {
					int progress = transitionStep;
					if (progress > hudFlags)
						progress = hudFlags;
					drawProgress(progress + 2, hudFlags);
					if (loadingText != null && progress < 88) {
						fonts[0].drawString(screenGraphics, loadingText + "...", screenWidth >> 1, 182, 3); 
					}
				}
			}
		}


	// high nibble: 7 means no value
	private static byte getSlotType(byte rawCell) {
		// Masking after the shift keeps negative bytes in range: (byte) 0xF3 gives 15, 0x25 gives
		// 2 and 0x73 gives -1.
		rawCell = (byte) ((rawCell >> 4 & 0x0F) == 7 ? -1 : rawCell >> 4 & 0x0F);
		return rawCell;
	}

	// low nibble shifted by two: 1 maps to 12, 0 means no value
	private static byte getSlotIndex(byte rawCell) {
		// For example 0x05 gives 3, 0x0F gives 13, 0x01 gives 12 and 0x00 gives -1.
		rawCell = (byte) (rawCell & 0x0F);
		rawCell = (byte) (rawCell - 2);
		rawCell = (byte) (rawCell == -1 ? 12 : rawCell);
		rawCell = (byte) (rawCell == -2 ? -1 : rawCell);
		return rawCell;
	}


	/**
	 * Only the byte 127 marks an empty slot; every other value, including 0, counts as used.
	 */
	private static boolean isSlotUsed(byte rawCell) {
		if (rawCell == Byte.MAX_VALUE) {
			return false;
		}
		return true;
	}

		/**
		 * Maps dialogType 0 to 3 onto a level map, a column theme and a rewritten dialogType and
		 * dialogStep; e.g. 1 becomes step 1 with type 0. Since dialogType is overwritten, calling
		 * again without resetting it takes a different branch: 3 becomes 2, and the next call
		 * loads byteMapC.
		 */
		private static void loadStage() {
			fourCardMode = false;

			if (dialogType == 0) {
				dialogStep = 0;
				dialogType = 0;
				activeLevel = layoutTop;
				columnTheme = 0;
			} else if (dialogType == 1) {
				dialogStep = 1;
				dialogType = 0;
				activeLevel = layoutMiddle;
				columnTheme = 2;
			} else if (dialogType == 2) {
				dialogStep = 0;
				dialogType = 1;
				activeLevel = layoutBottom;
				columnTheme = 4;
			} else if (dialogType == 3) {
				dialogStep = 0;
				dialogType = 2;
				activeLevel = layoutSide;
				columnTheme = 4;
				fourCardMode = true;
			}

			try {
				final String s = resourcePrefix;
				// Read after the remap above, so the row table depends on the new dialogType and
				// dialogStep.
				final short subFile = screenGroups[dialogType][dialogStep];

				final int nameDataCount;
				final int[] nameDataIndex;
				final byte[] nameDataBytes;

				clearStringTables();
				Game2.loadResource(s);
				Game2.seekChunk(1);
				dataOffset += readStringTable(dataStream);
				nameDataCount = dataCount;
				nameDataIndex = dataIndex;
				nameDataBytes = dataBytes;

				final int rowDataCount;
				final int[] rowDataIndex;
				final byte[] rowDataBytes;

				clearStringTables();
				Game2.seekChunk(subFile);
				dataOffset += readStringTable(dataStream);
				rowDataCount = dataCount;
				rowDataIndex = dataIndex;
				rowDataBytes = dataBytes;

				// the second table's offsets continue after the first table's data
				for (int a = 1; a < rowDataCount + 1; a++)
					rowDataIndex[a] += nameDataIndex[nameDataCount];

				clearStringTables();
				resetStream();

				// Both index arrays are taken to hold count + 1 entries. For example, names [0, 5,
				// 9, 14] and shifted rows [14, 18, 24] merge into [0, 5, 9, 14, 18, 24], with 24
				// data bytes.
				dataCount = nameDataCount + rowDataCount;
				dataIndex = new int[dataCount + 1];
				System.arraycopy(nameDataIndex, 0, dataIndex, 0, nameDataIndex.length);
				System.arraycopy(rowDataIndex, 1, dataIndex, nameDataIndex.length, rowDataIndex.length - 1);
				dataBytes = new byte[dataIndex[dataCount]];
				System.arraycopy(nameDataBytes, 0, dataBytes, 0, nameDataBytes.length);
				System.arraycopy(rowDataBytes, 0, dataBytes, nameDataBytes.length, rowDataBytes.length);
			} catch (final Exception e) {
			}

			slotCounts = new int[9];
			lineWidths = new int[9];
			if (fourCardMode) {
				stageCursor = 0;
				tiles = new Card[9][4];
			} else {
				stageCursor = 0;
				tiles = new Card[9][2];
			}
			buttonRow = new Card[5];
			stageIndex = 0;

			if ((dialogStep == 0) && (!fourCardMode)) {
				// Only in step 0 without four-card mode do columns 0 and 2 start with values, 10
				// and 20.
				lineWidths[0] = 50 / 5;
				lineWidths[2] = 100 / 5;
			}

			for (int idx = 0; idx < 9; idx++)
				if (dialogStep == 0) {
					final int points = lineWidths[idx];
					// Thresholds: 80 or more gives 3, 40 gives 2, 20 gives 1, 1 to 19 gives 4 and
					// 0 gives 0; so 10 maps to 4 and 20 to 1.
					final int slotNo = points >= 80 ? 3
							: points >= 40 ? 2 : points >= 20 ? 1 : points > 0 ? 4 : 0;
					slotCounts[idx] = slotNo;
				}
			initSlots(stageIndex);
			setMode(34);
			caption = getMessageText(0);
			setSoftKeys(4, -1);
			computeScrollPages();
			redrawNeeded = true;
		}

		/**
		 * Returns at once unless a redraw is pending or blinkTimer2 is nonzero. It clears both
		 * flags at the end and restores the full-screen clip.
		 */
		private static void renderFrame() {
			int slot;
			if (!redrawNeeded && blinkTimer2 == 0)
				return;
			final Graphics g = screenGraphics;

			// When bit 0x10 of blinkTimer2 is set, panels 0, 2 and 7 are drawn into
			// canvasGraphics. screenGraphics is pointed there temporarily, because drawPanel fills
			// its label box through screenGraphics.
			if ((blinkTimer2 & 0x10) != 0) {
				drawHud(screenGraphics = canvasGraphics);
				for (slot = 0; slot < 9; slot++) {
					if (slot == 0 || slot == 2 || slot == 7) {
						final int idx = slot;
						idleTicks |= 1 << idx;
						drawPanel(screenGraphics, slot, false);
					}
				}
				screenGraphics = g;
			}

			screenGraphics.drawImage(backBuffer, 0, 0, 0);

			sprites2[8].paintFrame(screenGraphics, 0, 89, 30, 0, 0, 0);

			// The row is centred on x 88: with five cards it starts at 88 - 2 * 22 = 44. Only
			// selected cards use up a 22-pixel step.
			int cardX = 88 - (buttonRow.length >> 1) * 22;
			final Graphics g2 = screenGraphics;
			for (int i = 0; i < buttonRow.length; i++) {
				final Card card = buttonRow[i];
				if (card != null && card.isSelected()) {
					// Face-up cards use frame rank * 4 + suit of sheet 21; backs use frame 3 of
					// sheet 22. Dealt cards are raised 5 pixels.
					int value = card.isFaceUp() ? (card.getRank() << 2) + card.getSuit() : 3;

					final int yOffset = card.isDealt() ? -5 : 0;

					final int cardSheet = card.isFaceUp() ? 21 : 22;
					buttonSprites[cardSheet].paintFrame(g2, value, cardX, yOffset + 59, 0, 0, 0);

					cardX += 22;
				}
			}

			if (fourCardMode)
				drawSlots(screenGraphics, true);
			else {
				if (dialogStep == 0) {
					if (dialogType != 0 || stageIndex >= 6) {
						drawSlots(screenGraphics, true);

						for (int col = 0; col < 9; col++) {
							int x = buttonColor[col << 1];
							final int y = buttonColor[(col << 1) + 1];
							fonts[0].setCurrentSheet(0);

							sprites2[0].paintAt(g2, slotCounts[col], x, y, 0); 

						}

						sprites2[0].paintAt(g2, 0, 88, 39, 0); 

					} else {
						drawSlots(screenGraphics, false); 
					}
				}
			}

			for (int i = 0; i < 9; i++) {
				if ((i == 0) || (i == 2) || (i == 7)) {
					idleTicks |= 1 << i;
					if (lineWidths[i] > 0) {
						final int x = buttonX[i << 1] + labelOffsets[(i << 1) + 0];
						final int y = buttonX[(i << 1) + 1] + labelOffsets[(i << 1) + 1];
						fonts[0].setCurrentSheet(0); 

						fonts[0].drawString(screenGraphics, formatScoreText(lineWidths[i]), x, y, 33);
					}
				}
			}

			if (dialogStep == 0) {
				if (dialogType == 0) {
					buttonsB[3].paintFrame(screenGraphics, 5, 159, 76, 0, 0, 0);
				}
			}

			// The caption area below y 125 is cleared and repainted on every redraw.
			screenGraphics.setClip(0, 125, 176, 83);
			screenGraphics.drawImage(backBuffer, 0, 0, 0);
			screenGraphics.setColor(0x120531);
			screenGraphics.fillRect(0, 125, 176, 83);

			if (fourCardMode)
				drawStageTitle(screenGraphics, 1, 512, 13);
			else
				drawStageTitle(screenGraphics, 1, 512, 519 + columnTheme);

			try {
				final int top = 125 + buttonSprites[18].getAnchorY(0) + 3;
				final int top2 = screenHeight - 13;
				// The up arrow shows only after the first page, the down arrow only before the
				// last page.
				if (scrollPos > 0 && scrollPos < pageIndex)
					drawArrow(2, 164, top, 7, 0xffffff);
				if (scrollPos >= 0 && scrollPos < pageIndex - 1)
					drawArrow(3, 164, top2, 7, 0xffffff);

				// four text lines per page
				final int offset = scrollPos << 2; 

				drawWrappedLabel(fonts[0], 0, caption, 14, top, 162, 46, offset, 4, 20);

			} catch (final Exception e) {
			}

			if (stageIndex < activeLevel.length - 1)
				sprites2[0].paintAt(screenGraphics, 24, 103, 200, 0);

			// Stages are shown counting from 1, e.g. "1/8" for stageIndex 0.
			fonts[0].drawString(screenGraphics, stageIndex + 1 + "/" + activeLevel.length, 88, 207, 33);

			try {
				setSoftKeys(4, -1);
				drawSoftKeys();
			} catch (final Exception e) {
			}
			redrawNeeded = false;
			blinkTimer2 = 0;
			screenGraphics.setClip(0, 0, 176, 208);
		}

		/**
		 * Builds buttonRow from the first five bytes of activeLevel[stage]; an empty byte gives a
		 * card that is neither selected nor face-up. Column cards are read in order from the slot
		 * map, with k counting bytes across columns.
		 */
		private static void initSlots(int stage) {
			if (fourCardMode)
				activeSlotData = byteMapF;
			else
				activeSlotData = layoutFooter;

			for (int i2 = 0; i2 < 5; i2++) {
				buttonRow[i2] = new Card(getSlotIndex(activeLevel[stage][i2]), getSlotType(activeLevel[stage][i2]));
				buttonRow[i2].setSelected(isSlotUsed(activeLevel[stage][i2]));
				buttonRow[i2].setFaceUp(isSlotUsed(activeLevel[stage][i2]));
			}

			int k = 0;
			boolean faceUp = false;
			// Two-card columns are face-up only in step 0 when the type is not 0 or stageIndex is
			// 6; this reads stageIndex, not the stage argument.
			if ((dialogStep == 0) && (dialogType != 0 || stageIndex == 6))
				faceUp = true;

			for (int i2 = 0; i2 < 9; i2++)
				if (fourCardMode) {
					// Each of the three columns takes four bytes, so k runs 0 to 11. A card is
					// face-up only when its byte is neither 0 nor 127, and is unselected only for
					// 127.
					if ((i2 == 0) || (i2 == 2) || (i2 == 7)) {
						for (int z = 0; z < 4; z++) {
							tiles[i2][z] = new Card(getSlotIndex(activeSlotData[stage][k]), getSlotType(activeSlotData[stage][k]));
							if ((activeSlotData[stage][k] & 0x00ff) != 0
									&& (activeSlotData[stage][k] & 0x00ff) != 127)
								tiles[i2][z].setFaceUp(true);
							else
								tiles[i2][z].setFaceUp(false);

							if ((activeSlotData[stage][k] & 0x00ff) == 127)
								tiles[i2][z].setSelected(false);
							else
								tiles[i2][z].setSelected(true);
							k++;
						}
					}
				} else if ((i2 == 0) || (dialogType == 0 && (i2 == 2 || i2 == 7))) {
					tiles[i2][0] = new Card(getSlotIndex(activeSlotData[stage][k]), getSlotType(activeSlotData[stage][k]));
					tiles[i2][0].setFaceUp(faceUp);
					tiles[i2][0].setSelected(true);
					k++;
					tiles[i2][1] = new Card(getSlotIndex(activeSlotData[stage][k]), getSlotType(activeSlotData[stage][k]));
					tiles[i2][1].setFaceUp(faceUp);
					tiles[i2][1].setSelected(true);
					k++;
				}
		}

	private static void computeScrollPages() {
		scrollPos = 0;

		// Pages hold four lines and round up, so 9 lines give 3 pages and 8 give 2; the first
		// element of the wrap result is used as the line count.
		final int lines = fonts[0].wrapText(caption, 162, 46)[0];
		pageIndex = lines / 4 + (lines % 4 == 0 ? 0 : 1);
	}


	/**
	 * Reads chunk trackIdx of resource "/6" into the cache; on any exception that cache entry
	 * stays as it was.
	 */
	private static void loadTrack(int trackIdx) {
		try {
			if (resourceStreams == null)
				resourceStreams = new ByteArrayInputStream[28];
			loadResource("/6"); 
			resourceStreams[trackIdx] = new ByteArrayInputStream(readChunk(trackIdx));
			resetStream();
		} catch (Exception ex) {
		}
	}


	/**
	 * Ignores numbers outside 0 to 27. A cached buffer is rewound with reset before reuse. Tracks
	 * below 23 are played as MIDI and the rest as WAV.
	 */
	private static void startTrack(final int trackIdx) {
		if (trackIdx < 0 || trackIdx >= 28)
			return;
		try {
			final ByteArrayInputStream buffer;
			if (resourceStreams != null && null != resourceStreams[trackIdx]) {
				buffer = resourceStreams[trackIdx];
				buffer.reset();
			} else {
				loadTrack(trackIdx);
				buffer = resourceStreams[trackIdx];
			}
			Thread.sleep(10);
			if (musicPlayer != null)
				musicPlayer.close();
			if (trackIdx < 23) {
				musicPlayer = Manager.createPlayer(buffer, "audio/midi");
			} else {
				musicPlayer = Manager.createPlayer(buffer, "audio/x-wav");
			}
			musicPlayer.realize();
			// Closing a ByteArrayInputStream has no effect, so the cached buffer can be reset and
			// played again later.
			buffer.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * currentTrack is cleared even when no player exists. The player is stopped only in state 400,
	 * Player.STARTED, and is not closed.
	 */
	static void stopMusic() {
		currentTrack = -1;
		try {
			if (musicPlayer == null)
				return;
			if (musicPlayer.getState() == 400) {
				musicPlayer.stop();
			}
		} catch (Exception ex) {
		}
	}


	public static void playSound(final int doLoop, final int trackIdx, final int loopCount) {
		if (doLoop < 0 || trackIdx < 0)
			return;
		try {
			if (trackIdx == -1)
				return;

			if (!musicOn)
				return;

			// A track above 12 never interrupts a started player that is on the same track or on a
			// track of 12 or less. For example, asking for 20 while 5 plays is ignored, but asking
			// for 20 while 15 plays restarts with 20. Tracks 12 and below always restart playback.
			if ((musicPlayer != null
					&& musicPlayer.getState() == 400 && trackIdx == currentTrack && trackIdx > 12)
					|| (musicPlayer != null
							&& musicPlayer.getState() == 400 && trackIdx > 12 && currentTrack <= 12))
				return;

			if (!boolTable[trackIdx] || trackIdx >= 28)
				return;
			if (musicPlayer != null)
				stopMusic();
			currentTrack = trackIdx;
			startTrack(trackIdx);
			if (musicPlayer != null) {
				musicPlayer.setLoopCount(loopCount);
				musicPlayer.prefetch();
				musicPlayer.start();
				// Loop bookkeeping is reset only when a player exists after startTrack.
				pendingTrack = -1;
				Game2.loopCount = loopCount;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * True only while a player exists and is in the STARTED state, 400.
	 */
	public static boolean isMusicPlaying() {
		if (musicPlayer != null && musicPlayer.getState() == 400)
			return true;
		return false;
	}

    /*
     * Drives the game as a MIDP canvas, with one thread that repaints in a frame loop and static
     * helpers for keys, drawing, random numbers, sorting and resource reading. Key events write
     * counters into keyInput, and paint copies them into keyStates once per frame; the query helpers
     * only read keyStates, so one frame sees one stable view of the keys. paint also measures the
     * frame time and calls the game update under a re-entry guard. Resource reading shares static
     * stream state: loadResource opens a file and reads its chunk table, then seekChunk and readChunk
     * move the stream forward to an entry. launchStage chooses between an intro phase and the main
     * loop, in both run and paint.
     */

    public static void initGame() {
        Game2.stopMusic();
    }

    /**
     * Builds a tile sheet from the payload of chunk entry layer and then picks its active sheet.
     * Sheet 0 is chosen when currentKey is 8 and level is 6 or 16 (16 - 10 == 6), or when
     * currentKey is 3 and layer is 0; every other case selects sheet 1.
     */
    private static PngTileSheet createLayer(int layer, int column) {
        PngTileSheet png = new PngTileSheet();
        png.load(Game2.readChunk(layer), 0);
        png.setActiveSheet(currentKey == 8 && (loadStep - 10 == 6 || loadStep == 6) || currentKey == 3 && layer == 0 ? 0 : 1);
        return png;
    }

    /**
     * Renders the whole sheet into its cache, passing -1 extents, and then clears the sheet's
     * caches.
     */
    private static void resetLayer(PngTileSheet layer, int slot, int singleColumn, int singleRow, boolean keepOldImage) {
        layer.renderToCache(0, 0, -1, -1);
        layer.clearCaches();
    }

    /**
     * Empties every cache register: for each live key it nulls the owner's cached image, marks the
     * slot empty with -1, drops the owner and rewinds the register's cursor, then asks for garbage
     * collection. For example, key 2053 frees imageCache[2][5].
     */
    private static void releaseAllCaches() {
        for (int reg = 0; reg < PngTileSheet.cacheCursors.length; ++reg) {
            for (int i = 0; i < PngTileSheet.cachedTileKeys[reg].length; ++i) {
                PngTileSheet owner;
                short tileKey = PngTileSheet.cachedTileKeys[reg][i];
                // a cache key packs the row in the high bits and the column in the low 10 bits
                int row = tileKey >> 10;
                int col = tileKey & 0x3FF;
                // A negative key marks a slot that is already empty, so there is no image to drop.
                if (tileKey >= 0 && (owner = PngTileSheet.cacheOwners[reg][i]) != null) {
                    owner.imageCache[row][col] = null;
                }
                PngTileSheet.cachedTileKeys[reg][i] = -1;
                PngTileSheet.cacheOwners[reg][i] = null;
            }
            PngTileSheet.cacheCursors[reg] = 0;
        }
        System.gc();
    }

    /**
     * Does nothing while currentKey is 0 or more, so a running loop is never started twice.
     * Otherwise it sets a 176x208 default size, allocates both key arrays and seeds the random
     * source with the current time. It then sets currentKey to 0, which is the condition run's
     * main loop checks, and starts the thread.
     */
    protected final void startThread2() {
        if (currentKey >= 0) {
            return;
        }
        screenWidth = 176;
        screenHeight = 208;
        keyStates = new byte[cellSize2];
        keyInput = new byte[cellSize2];
        long l = Game2.currentTime();
        if (random == null) {
            random = new Random(l);
        } else {
            random.setSeed(l);
        }
        currentKey = 0;
        new Thread(this).start();
    }

    public final void hideNotify() {
        // The first hide at launch stage 1 only advances the stage to 2 and skips updateMusic.
        if (launchStage == 1) {
            launchStage++;
            return;
        }
        Game2.updateMusic();
    }

    public final void showNotify() {
        this.onFrame();
    }

    public final void sizeChanged(int newwidth, int newheight) {
        screenWidth = newwidth;
        screenHeight = newheight;
    }

    /**
     * Switches to full screen and makes this canvas current, but only when a Display is known and
     * the canvas is not already current.
     */
    private void enterFullScreen() {
        this.setFullScreenMode(true);
        if (display == null) return;
        if (Game2.getCurrentDisplayable() == this) return;
        display.setCurrent(this);
    }

    /**
     * Runs one of two modes. Before launch (launchStage below 1) it plays the intro for a fixed
     * span and then hands over to initMidlet. Otherwise it runs the game loop until currentKey
     * goes negative, then releases buffers and destroys the MIDlet.
     */
    public final void run() {
        if (launchStage < 1) {
            // checksum grows by frameMillis for every frame shown, whether or not the frame really
            // took that long, so the intro lasts a fixed number of frames rather than a measured
            // time.
            while (checksum < this.endTime) {
                if (!this.isShown()) continue;
                long startTime = System.currentTimeMillis();
                this.onStop();
                this.repaint();
                this.serviceRepaints();
                // Elapsed milliseconds for this frame; this local shadows the endTime field.
                int endTime = (int)(System.currentTimeMillis() - startTime);
                if (endTime < this.frameMillis) {
                    try {
                        Thread.sleep(this.frameMillis - endTime);
                    }
                    catch (Exception var4) {
                    }
                    checksum += (long)this.frameMillis;
                    continue;
                }
                checksum += (long)this.frameMillis;
            }
            this.incrementStartCount();
            try {
                this.initMidlet();
            }
            catch (Exception var3_3) {
            }
            return;
        }
        try {
            this.enterFullScreen();
            painting = false;
            // The loop ends when currentKey turns negative, which paint does when the game update
            // throws.
            while (currentKey >= 0) {
                if (!debugFlag) {
                    this.repaint();
                    this.serviceRepaints();
                    fullRedraw = false;
                    long l2 = System.currentTimeMillis();
                    // frameTime is clamped to the current time so a clock that jumps backwards
                    // cannot lengthen the sleep.
                    this.frameTime = Math.min(this.frameTime, l2);
                    // Sleeps for whatever is left of the centerX-millisecond frame, but at least 1
                    // ms. For example, with centerX 50 and 20 ms spent since frameTime, it sleeps
                    // 30 ms.
                    Thread.sleep(Math.max((long)1L, (long)((long)centerX - (l2 - this.frameTime))));
                    this.frameTime = System.currentTimeMillis();
                    continue;
                }
                // With debugFlag set, nothing is painted and the thread only idles in 1 ms steps.
                this.frameTime = Math.min(this.frameTime, System.currentTimeMillis());
                Thread.sleep(1L);
            }
        }
        catch (Exception var5_7) {
            // Any exception in the loop ends the game, and execution falls through to cleanup.
            currentKey = -1;
        }
        this.releaseBuffers();
        midlet2.notifyDestroyed();
    }

    /**
     * In the intro phase it processes one of the first 20 strings per paint and draws a black
     * screen with the intro image. In the game phase it updates the key states, the frame timing
     * and the game state once per call.
     */
    public final void paint(Graphics g) {
        if (launchStage < 1) {
            if (this.decodeIndex < 20) {
                strings[this.decodeIndex] = this.decodeString(strings[this.decodeIndex]);
                ++this.decodeIndex;
            }
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0xFFFFFF);
            if (this.introImage != null) {
                g.drawImage(this.introImage, this.getWidth() * 2, this.getHeight() * 2, 0);
            }
            return;
        }
        clipGraphics = g;
        if (debugFlag) return;
        // Guards against re-entry, so an overlapping paint request skips its frame instead of
        // running the update twice.
        if (painting) return;
        painting = true;
        // copy the raw key input into this frame's key states and age the held keys
        for (int i = 0; i < cellSize2; ++i) {
            int n = i;
            keyStates[n] = keyInput[n];
            // A press counts up each frame to a cap of 126; a release, stored as a negative value,
            // is seen in keyStates for exactly one frame and then reset to 0.
            if (keyInput[i] == 0) continue;
            if (keyInput[i] < 0) {
                keyInput[i] = 0;
                continue;
            }
            if (keyInput[i] >= 126) continue;
            byte[] byArray = keyInput;
            int n2 = i;
            ++byArray[n2];
            // Slots from 18 up are flipped negative after one frame. So a press there reads 1 for
            // one frame and then reads as released on the next frame, even while the key is still
            // held.
            if (i < 18) continue;
            byArray = keyInput;
            n2 = i;
            byArray[n2] = (byte)(- byArray[n2]);
        }
        if (keyBlockTime > 0) {
            if (keyBlockTime != 0x7FFFFFFF) {
                // Counts down by the previous frame's delta, because frameDelta is recomputed only
                // further down.
                keyBlockTime -= frameDelta;
            }
            Game2.clearKeys();
        }
        frameStart = System.currentTimeMillis();
        // The frame delta is clamped to 0..1000 ms so a clock jump or a long suspension cannot
        // produce a huge time step.
        frameDelta = (int)(frameStart - lastTime);
        if (frameDelta < 0) {
            frameDelta = 0;
        }
        if (frameDelta > 1000) {
            frameDelta = 1000;
        }
        lastTime = frameStart;
        lastTick += frameDelta;
        ++frameCount;
        try {
            bufferGraphics = g;
            screenGraphics = g;
            this.updateState2();
        }
        catch (Exception exception) {
            currentKey = -1;
        }
        // Collects garbage when less than about 30000 bytes are free, after the update has run.
        if (Runtime.getRuntime().freeMemory() < 30000) {
            System.gc();
        }
        painting = false;
        clipGraphics = null;
    }

    /**
     * Maps the key code to a slot and starts its counter at 1. Auto-repeat presses are ignored
     * while the counter is positive. A release still waiting as a negative value is discarded, so
     * a fast press and release between frames loses the release.
     */
    protected final void keyPressed(int n) {
        byte by = Game2.getKeyState(n);
        if (keyInput == null) return;
        if (keyInput[by] > 0) {
            return;
        }
        if (keyInput[by] < 0) {
            keyInput[by] = 0;
        }
        if (keyInput[by] >= 126) return;
        ++keyInput[by];
    }

    protected final void keyReleased(int n) {
        byte by = Game2.getKeyState(n);
        if (keyInput == null) return;
        // Only a held key, with a positive counter, becomes a release.
        if (keyInput[by] <= 0) return;
        byte[] byArray = keyInput;
        int n2 = by;
        // a negative value marks a key released since the last frame
        byArray[n2] = (byte)(- byArray[n2]);
    }

    private static void createHashtables() {
        hashB = new Hashtable();
        hashA = new Hashtable();
    }

    /**
     * Maps a key code to a slot value in the secondary table when secondState is true, otherwise
     * in the primary table, replacing any earlier mapping.
     */
    private static void updateNextStep(boolean secondState, int keyCode, int value) {
        Integer integer = new Integer(keyCode);
        Hashtable hashtable = secondState ? hashB : hashA;
        if ((Integer)hashtable.get(integer) != null) {
            hashtable.remove(integer);
        }
        hashtable.put(integer, new Integer(value));
    }

    /**
     * Negative key codes are folded to positive and the primary table wins over the secondary.
     * Unmapped codes, and every code before the tables exist, return slot 0, so slot 0 collects
     * all unknown keys.
     */
    private static byte getKeyState(int keyCode) {
        Integer integer;
        if (keyCode < 0) {
            keyCode = - keyCode;
        }
        Integer integer2 = new Integer(keyCode);
        if (hashA == null) {
            return 0;
        }
        if ((integer = (Integer)hashA.get(integer2)) != null) {
            return integer.byteValue();
        }
        if ((integer = (Integer)hashB.get(integer2)) != null) {
            return integer.byteValue();
        }
        return 0;
    }

    /**
     * Zeroes both key arrays, and does nothing if either is not allocated yet.
     */
    private static void clearKeys() {
        if (keyStates == null) return;
        if (keyInput == null) return;
        for (int i = 0; i < cellSize2; ++i) {
            keyStates[i] = 0;
            keyInput[i] = 0;
        }
    }

    private static void clearKey(int index) {
        keyStates[index] = 0;
        keyInput[index] = 0;
    }

    private static boolean isTileActive(int index) {
        if (keyStates[index] <= 0) return false;
        return true;
    }

    /**
     * Returns the highest slot pressed on this very frame (state 1), or -1 if there is none.
     */
    private static int findTileOne() {
        int i = cellSize2;
        while (--i >= 0) {
            if (keyStates[i] == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the highest slot released on this frame (negative state), or -1 if there is none.
     */
    private static int readMenuKey() {
        int i = cellSize2;
        while (--i >= 0) {
            if (keyStates[i] >= 0) continue;
            return i;
        }
        return -1;
    }

    private static boolean isKeyPressed(int index) {
        if (keyStates[index] != 1) return false;
        return true;
    }

    private static boolean isKeyTyped(int index) {
        if (keyStates[index] >= 0) return false;
        return true;
    }

    /**
     * Returns a value from low up to high - 1, or high itself when the bounds are equal. For
     * example, with low 3, high 7 and a random 10, the result is 3 + 10 % 4 = 5.
     */
    static int randomInt(int low, int high) {
        if (high == low) return high;
        int n = random.nextInt();
        if (n < 0) {
            n = - n;
        }
        return low + n % (high - low);
    }

    // returns the indices of data ordered by ascending value
    static final int[] sortIndices(int[] data) {
        // A stride of 1 and offset 0 make each element of data its own key.
        sortStride = 1;
        sortOffset = 0;
        sortKeys = data;
        int n = sortKeys.length / sortStride;
        // The index array is reused while its length matches, so the returned array is shared and
        // is overwritten by the next call.
        if (sortOrder != null && sortOrder.length != n) {
            sortOrder = null;
            System.gc();
        }
        if (sortOrder == null) {
            sortOrder = new int[n];
        }
        for (int i = 0; i < n; ++i) {
            sortOrder[i] = i;
        }
        Game2.quickSort(0, n - 1);
        return sortOrder;
    }

    /**
     * Sorts sortOrder between left and right inclusive by a hole-filling partition around the
     * first element's key, then recurses into both sides. For keys {5,2,8}: the pivot key is 5,
     * index 1 (key 2) moves into the hole at 0, the pivot lands at 1, and the result is {1,0,2}.
     */
    private static void quickSort(int left, int right) {
        int n = left;
        int n2 = right;
        int n3 = sortOrder[n];
        int n4 = sortKeys[n3 * sortStride + sortOffset];
        while (left < right) {
            while (sortKeys[sortOrder[right] * sortStride + sortOffset] >= n4 && left < right) {
                --right;
            }
            if (left != right) {
                sortOrder[left] = sortOrder[right];
                ++left;
            }
            while (sortKeys[sortOrder[left] * sortStride + sortOffset] <= n4 && left < right) {
                ++left;
            }
            if (left == right) continue;
            sortOrder[right] = sortOrder[left];
            --right;
        }
        sortOrder[left] = n3;
        int n5 = left;
        left = n;
        right = n2;
        if (left < n5) {
            Game2.quickSort(left, n5 - 1);
        }
        if (right <= n5) return;
        Game2.quickSort(n5 + 1, right);
    }

    static final int abs(int n) {
        return Math.abs(n);
    }

    // reads the little-endian offset table of the current chunk file
    private static void loadChunkOffsets() {
        // Entry count of the current file, from the next file's start or from chunkTotal for the
        // last file. For example, with starts {0,40}, a total of 100 and chunkIndex 1, there are
        // 60 entries and 61 offsets.
        int n = chunkIndex == chunkNumber - 1 ? chunkTotal - chunkStarts[chunkIndex] : chunkStarts[chunkIndex + 1] - chunkStarts[chunkIndex];
        chunkOffsets = new int[n + 1];
        int i = 0;
        while (i < n + 1) {
            Game2.chunkOffsets[i] = Game2.readByte() & 0xFF | (Game2.readByte() & 0xFF) << 8 | (Game2.readByte() & 0xFF) << 16 | (Game2.readByte() & 0xFF) << 24;
            ++i;
        }
    }

    /**
     * Opens a resource and reads its header: two little-endian shorts (total entries, file count),
     * one start index per file, and then the offset table of file 0. Asking again for the name
     * already loaded returns at once, after only setting sourceType to 1.
     */
    static final void loadResource(String name) {
        sourceType = 1;
        if (currentName != null && name != null && name.compareTo(currentName) == 0) return;
        Game2.resetStream();
        currentName = name;
        resourceData = null;
        dataCount = 0;
        dataStream = Game2.openStream(currentName);
        chunkTotal = (short)Game2.readShort();
        chunkNumber = (short)Game2.readShort();
        chunkStarts = new short[chunkNumber];
        int n = 0;
        while (n < chunkNumber) {
            chunkStarts[n] = (short)Game2.readShort();
            ++n;
        }
        chunkIndex = 0;
        Game2.loadChunkOffsets();
    }

    private static InputStream openStream(String name) {
        InputStream inputStream = null;
        if (sourceType == 3) {
            inputStream = new ByteArrayInputStream(resourceData, dataCount, resourceData.length - dataCount);
        } else if (sourceType != 2 && sourceType == 1) {
            // A class resource is looked up through the String class.
            inputStream = Game2.getResource("".getClass(), name);
        }
        return inputStream;
    }

    static final void resetStream() {
        Game2.closeDataStream();
        if (sourceType == 3) {
            resourceData = null;
        }
        System.gc();
    }

    /**
     * Close errors are ignored. dataOffset returns to 0 because the next stream reads from its
     * beginning.
     */
    private static final void closeDataStream() {
        if (dataStream != null) {
            try {
                dataStream.close();
            }
            catch (Exception exception) {
            }
            dataStream = null;
        }
        dataOffset = 0;
    }

    // positions the stream at the given entry and returns its payload length
    private static int seekChunk(int position) {
        // Finds the last file whose first entry is at or below position. With starts {0,40},
        // position 55 falls in file 1 as local entry 15.
        int n = chunkNumber - 1;
        while (n >= 0 && chunkStarts[n] > position) {
            --n;
        }
        if (chunkIndex != n) {
            chunkIndex = n;
            Game2.resetStream();
            // Clearing currentName forces loadResource to reread file 0's header instead of
            // returning early, and that also rebuilds its offset table.
            if (chunkIndex == 0) {
                String string = currentName;
                currentName = null;
                Game2.loadResource(string);
            } else {
                // Files after the first are named after the resource with "." and the file index
                // appended; their offset table sits at the start of each file.
                dataStream = Game2.openStream(new StringBuffer().append(currentName).append(".").append(chunkIndex).toString());
                Game2.loadChunkOffsets();
            }
        } else if (dataStream == null) {
            if (chunkIndex == 0) {
                String string = currentName;
                currentName = null;
                Game2.loadResource(string);
            } else {
                dataStream = Game2.openStream(new StringBuffer().append(currentName).append(".").append(chunkIndex).toString());
            }
        }
        position -= chunkStarts[chunkIndex];
        int n2 = chunkOffsets[position];
        int n3 = chunkOffsets[position + 1] - chunkOffsets[position];
        n = n2;
        if (dataOffset != n) {
            // Streams only move forward, so an earlier target reopens the file and skips from 0. A
            // later target skips only the difference, for example 150 bytes from offset 100 to
            // 250.
            if (dataOffset > n) {
                Game2.closeDataStream();
                if (chunkIndex == 0) {
                    dataStream = Game2.openStream(currentName);
                } else {
                    dataStream = Game2.openStream(new StringBuffer().append(currentName).append(".").append(chunkIndex).toString());
                }
            } else {
                n -= dataOffset;
            }
            Game2.skipBytes(n);
        }
        dirtyChunk = false;
        // The first byte of each entry is kept in currentFlag and is not counted in the returned
        // length; a zero-length entry leaves currentFlag unchanged.
        if (n3 > 0) {
            currentFlag = Game2.readByte() & 0xFF;
            --n3;
        }
        return n3;
    }

    /**
     * Returns the payload of one entry as a new array, without its flag byte.
     */
    static final byte[] readChunk(int position) {
        int n = Game2.seekChunk(position);
        byte[] byArray = new byte[n];
        Game2.readFully(byArray, 0, byArray.length);
        return byArray;
    }

    private static void skipBytes(int n) {
        if (n == 0) return;
        // Source type 3 skips directly on the stream and counts dataOffset here. Other types read
        // through a 256-byte buffer via readFully, which counts the bytes itself; for example, 600
        // bytes are read as 256, 256 and 88.
        if (sourceType == 3) {
            dataOffset += n;
            try {
                while (n > 0) {
                    n = (int)((long)n - dataStream.skip(n));
                }
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
        if (skipBuffer == null) {
            skipBuffer = new byte[256];
        }
        while (n > 256) {
            Game2.readFully(skipBuffer, 0, 256);
            n -= 256;
        }
        if (n <= 0) return;
        Game2.readFully(skipBuffer, 0, n);
    }

    /**
     * A read that throws yields 0; dataOffset advances by one either way.
     */
    private static int readByte() {
        int n = 0;
        try {
            n = dataStream.read();
        }
        catch (Exception exception) {
        }
        ++dataOffset;
        return n;
    }

    private static int readShort() {
        return Game2.readByte() & 0xFF | (Game2.readByte() & 0xFF) << 8;
    }

    /**
     * Loops until the requested length has arrived, and adds the requested length to dataOffset
     * even if a read throws part way.
     */
    private static int readFully(byte[] byArray, int offset, int length) {
        int n = 0;
        int n2 = length;
        try {
            while (n2 > 0) {
                int n3 = dataStream.read(byArray, n, n2);
                n2 -= n3;
                n += n3;
            }
        }
        catch (Exception exception) {
        }
        dataOffset += length;
        return length;
    }

    /**
     * readValue reports the bytes it consumed through bytesRead, which is reset here so that
     * dataOffset stays in step with the stream.
     */
    private static Object loadData(int position) {
        Game2.seekChunk(position);
        bytesRead = 0;
        Object object = Game2.readValue(dataStream);
        dataOffset += bytesRead;
        return object;
    }

    /**
     * Passing null restores the graphics context of the current frame.
     */
    static final void setGraphics(Graphics g) {
        if (g == null) {
            screenGraphics = bufferGraphics;
            return;
        }
        screenGraphics = g;
    }

    static final int getCanvasWidth() {
        return screenWidth;
    }

    static final int getCanvasHeight() {
        return screenHeight;
    }

    private static void setRgbColor(int r, int g, int b) {
        screenGraphics.setColor(0xFF000000 | r << 16 | g << 8 | b);
    }

    static final void setClipRect(int clipleft, int cliptop, int clipright, int clipbottom) {
        Game2.applyClip(screenGraphics, clipleft, cliptop, clipright, clipbottom);
    }

    static final int getClipX(Graphics g) {
        return g.getClipX();
    }

    static final int getClipY(Graphics g) {
        return g.getClipY();
    }

    static final int getClipWidth(Graphics g) {
        return g.getClipWidth();
    }

    static final int getClipHeight(Graphics g) {
        return g.getClipHeight();
    }

    private static void applyClip(Graphics g, int clipleft, int cliptop, int clipright, int clipbottom) {
        g.setClip(clipleft, cliptop, clipright, clipbottom);
    }

    static final boolean isNotNull(Graphics g) {
        if (g == null) return false;
        return true;
    }

    private static void drawLineOnScreen(int aX1, int aY1, int bX1, int bY1) {
        Game2.drawLine(screenGraphics, aX1, aY1, bX1, bY1);
    }

    static final void drawLine(Graphics g, int aX1, int aY1, int bX1, int bY1) {
        g.drawLine(aX1, aY1, bX1, bY1);
    }

    private static void fillRectOnScreen(int x, int y, int width, int height) {
        Game2.fillRect(screenGraphics, x, y, width, height);
    }

    static final void fillRect(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    static final void drawRect(int x, int y, int width, int height) {
        screenGraphics.drawRect(x, y, width, height);
    }

    static final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        screenGraphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    static final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        screenGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    static final Image createImage(int[] rgb, int width, int height, boolean processAlpha) {
        Image rgbImage = Image.createRGBImage(rgb, width, height, processAlpha);
        return rgbImage;
    }

    /**
     * Draws with no rotation and no color removal.
     */
    static final void drawRgbImage(Graphics g, int[] rgbData, int offset, int scansize, int x, int y, int width, int height, boolean processAlpha) {
        Game2.drawRgbWithFlags(g, rgbData, offset, scansize, x, y, width, height, processAlpha, true, 0);
    }

    static final void drawRgbWithFlags(Graphics g, int[] rgbData, int offset, int scansize, int x, int y, int width, int height, boolean processAlpha, boolean flipH, int rotate) {
        Game2.drawRgbTransformed(g, rgbData, offset, scansize, x, y, width, height, processAlpha, flipH, rotate, -1, true);
    }

    /**
     * Only rotate is applied; processAlpha passes through to drawRGB, and flipH, removeColor and
     * limitHeight are not read.
     */
    static final void drawRgbTransformed(Graphics g, int[] rgbData, int offset, int scansize, int x, int y, int width, int height, boolean processAlpha, boolean flipH, int rotate, int removeColor, boolean limitHeight) {
        if (rotate != 0) {
            // a quarter turn swaps the dimensions
            if ((rotate & 4) != 0) {
                int n = width;
                width = height;
                height = n;
                scansize = width;
            }
            rgbData = PngTileSheet.rotateArgb(rgbData, width, height, rotate);
        }
        g.drawRGB(rgbData, offset, scansize, x, y, width, height, processAlpha);
    }

    /**
     * Writes value as four little-endian bytes and returns the index just past them.
     */
    private static int writeIntLe(byte[] byArray, int index, int value) {
        byArray[index++] = (byte)value;
        byArray[index++] = (byte)(value >>> 8);
        byArray[index++] = (byte)(value >>> 16);
        byArray[index++] = (byte)(value >>> 24);
        return index;
    }

    /**
     * The result is signed, so bytes FF FF read as -1.
     */
    static short readShort(byte[] byArray, int index) {
        short s = (short)(byArray[index++] & 0xFF | (byArray[index] & 0xFF) << 8);
        return s;
    }

    private static int readIntLe(byte[] byArray, int index) {
        int n = byArray[index++] & 0xFF | (byArray[index++] & 0xFF) << 8 | (byArray[index++] & 0xFF) << 16 | (byArray[index] & 0xFF) << 24;
        return n;
    }

    /*
     * Implements a full-screen game canvas and the support code it uses: a little-endian reader that
     * rebuilds nested byte, short and int arrays from a stream, an offset-indexed string table,
     * one-record persistence, clipped fills and RGB gradients, and an RC4 plus SHA-1 pair that unpacks
     * an embedded blob. The constructor stores the MIDlet, then calls initResources, which decrypts
     * the blob into numeric strings and an image, and only then takes the display. The checksum
     * methods later hash some of those strings and compare them with stored constants. Nearly all
     * state is static, so the reader position counter, string table, record store and fill cache are
     * shared by every instance.
     */

    /**
     * Reads one typed value recursively. The header byte gives a width selector in its high
     * nibble, a kind in its low three bits, and in bit 3 whether the count is 16-bit or 8-bit.
     * Kinds 0 to 2 are flat byte, short or int arrays; higher kinds build arrays whose elements
     * are each read by a recursive call. Example: header 0x2C gives n2=2, n3=4 and a 16-bit count,
     * so it yields a byte[][] with that many sub-values. Any exception returns null instead of a
     * partial result.
     */
    private static Object readValue(InputStream inputStream) {
        Object object = null;
        try {
            int n4;
            int cType = readCountedByte(inputStream);
            int n2 = cType >> 4;
            int n3 = cType & 7;
            n4 = (cType & 8) != 0 ? Game2.readShort(inputStream) : Game2.readCountedByte(inputStream);
            switch (n3) {
                case 0: {
                    byte[] byArray = new byte[n4];
                    int n5 = 0;
                    while (n5 < n4) {
                        byArray[n5] = (byte)Game2.readCountedByte(inputStream);
                        ++n5;
                    }
                    object = byArray;
                    break;
                }
                case 1: {
                    short[] sArray = new short[n4];
                    // With width selector 0 each short is a single sign-extended byte; otherwise
                    // it is a little-endian 16-bit value.
                    if (n2 == 0) {
                        int n6 = 0;
                        while (n6 < n4) {
                            sArray[n6] = (byte)Game2.readCountedByte(inputStream);
                            ++n6;
                        }
                    } else {
                        int n7 = 0;
                        while (n7 < n4) {
                            sArray[n7] = (short)Game2.readShort(inputStream);
                            ++n7;
                        }
                    }
                    object = sArray;
                    break;
                }
                case 2: {
                    int[] nArray = new int[n4];
                    // Selector 0 reads sign-extended bytes, 1 reads sign-extended little-endian
                    // shorts, and any other value reads full 4-byte ints.
                    if (n2 == 0) {
                        int n8 = 0;
                        while (n8 < n4) {
                            nArray[n8] = (byte)Game2.readCountedByte(inputStream);
                            ++n8;
                        }
                    } else if (n2 == 1) {
                        int n9 = 0;
                        while (n9 < n4) {
                            nArray[n9] = (short)Game2.readShort(inputStream);
                            ++n9;
                        }
                    } else {
                        int n10 = 0;
                        while (n10 < n4) {
                            nArray[n10] = Game2.readInt(inputStream);
                            ++n10;
                        }
                    }
                    object = nArray;
                    break;
                }
                default: {
                    Object[] objectArray;
                    // The low two bits pick the element type, and both 2 and 3 fall to int;
                    // selector 2 gives a two-level array and every other selector a three-level
                    // one.
                    switch (n3 & 3) {
                        case 0: {
                            if (n2 == 2) {
                                byte[][] byArray = new byte[n4][];
                                objectArray = byArray;
                                break;
                            }
                            byte[][][] byArray = new byte[n4][][];
                            objectArray = byArray;
                            break;
                        }
                        case 1: {
                            if (n2 == 2) {
                                short[][] sArray = new short[n4][];
                                objectArray = sArray;
                                break;
                            }
                            short[][][] sArray = new short[n4][][];
                            objectArray = sArray;
                            break;
                        }
                        default: {
                            if (n2 == 2) {
                                int[][] nArray = new int[n4][];
                                objectArray = nArray;
                                break;
                            }
                            int[][][] nArray = new int[n4][][];
                            objectArray = nArray;
                            break;
                        }
                    }
                    Object[] objectArray2 = objectArray;
                    // The count variable is reused as the loop index, because the count is already
                    // fixed in the array length.
                    n4 = 0;
                    while (n4 < objectArray2.length) {
                        objectArray2[n4] = Game2.readValue(inputStream);
                        ++n4;
                    }
                    object = objectArray2;
                }
            }
        }
        catch (Exception exception) {
        }
        return object;
    }

    /**
     * Returns the raw read result, so end of stream shows up as -1 and is not counted. An
     * IOException is rethrown unchecked through sneakyThrow.
     */
    private static int readCountedByte(InputStream inputStream) {
        try {
            int n2;
            if ((n2 = inputStream.read()) >= 0) {
                ++bytesRead;
            }
            return n2;
        }
        catch (Throwable throwable) {
            throw Game2.<RuntimeException>sneakyThrow(throwable);
        }
    }

    /**
     * Little-endian: the bytes 0x34 then 0x12 give 0x1234. The result is unsigned 0..65535, and
     * callers cast to short when they need a sign.
     */
    private static int readShort(InputStream inputStream) {
        return Game2.readCountedByte(inputStream) & 0xFF | (Game2.readCountedByte(inputStream) & 0xFF) << 8;
    }

    /**
     * Little-endian 32-bit read; the first byte read is the lowest 8 bits.
     */
    private static int readInt(InputStream inputStream) {
        return Game2.readCountedByte(inputStream) & 0xFF | (Game2.readCountedByte(inputStream) & 0xFF) << 8 | ((Game2.readCountedByte(inputStream) & 0xFF) << 16 | (Game2.readCountedByte(inputStream) & 0xFF) << 24);
    }

    /**
     * Loops until n3 bytes have arrived and adds n3 to bytesRead whatever the loop achieved; any
     * exception ends the loop silently.
     */
    private static int readFully(InputStream inputStream, byte[] byArray, int n2, int n3) {
        int n4 = 0;
        int n5 = n3;
        try {
            while (n5 > 0) {
                int n6 = inputStream.read(byArray, n4, n5);
                n5 -= n6;
                n4 += n6;
            }
        }
        catch (Exception exception) {
        }
        bytesRead += n3;
        return n3;
    }

    /**
     * Layout is a count, then count end offsets, then the concatenated bytes; slot 0 stays 0 as
     * the first start. Example: count 3 with offsets 5, 9, 12 gives dataIndex {0,5,9,12} and a
     * 12-byte buffer. The returned size is 12 + 4*4 = 28, covering the count int and the three
     * offsets.
     */
    private static int readStringTable(InputStream inputStream) {
        try {
            dataIndex = new int[(dataCount = Game2.readInt(inputStream)) + 1];
            for (int i = 1; i < dataCount + 1; ++i) {
                int n2 = i;
                int n3 = Game2.readInt(inputStream);
                Game2.dataIndex[n2] = n3;
            }
            dataBytes = new byte[dataIndex[dataCount]];
            Game2.readFully(inputStream, dataBytes, 0, dataBytes.length);
        }
        catch (Exception exception) {
        }
        return dataBytes.length + (dataCount + 1 << 2);
    }

    /**
     * The order matters: clear the old table, open the named resource, position it at chunk n2,
     * read the table from dataStream, then call resetStream.
     */
    private static void loadLevel(String string, int n2) {
        int n3 = n2;
        String string2 = string;
        Game2.clearStringTables();
        String string3 = string2;
        Game2.loadResource(string3);
        int n4 = n3;
        Game2.seekChunk(n4);
        Game2.readStringTable(dataStream);
        Game2.resetStream();
    }

    /**
     * Example: with dataIndex {0,5,9,12}, getString(1) decodes bytes 5..8. An empty entry or any
     * exception, including an index out of range, returns null.
     */
    static String getString(int n2) {
        try {
            int n3;
            if ((n3 = dataIndex[n2 + 1] - dataIndex[n2]) == 0) {
                return null;
            }
            String string = new String(dataBytes, dataIndex[n2], n3, encoding);
            return string;
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Entries are nulled one by one before the array is dropped, then the table is reset to an
     * empty state with count 0.
     */
    private static void clearStringTables() {
        if (nameArray != null) {
            int i = 0;
            while (i < dataCount) {
                nameArray[i] = null;
                ++i;
            }
            nameArray = null;
        }
        dataIndex = null;
        dataBytes = null;
        dataCount = 0;
    }

    /**
     * Close errors are ignored, and the field is cleared either way so the next open starts fresh.
     */
    private static void closeRecordStore() {
        if (recordStore == null) {
            return;
        }
        try {
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException recordStoreException) {
        }
        recordStore = null;
    }

    private static void openRecordStore(String string) throws RecordStoreException {
        recordStore = RecordStore.openRecordStore(string, true);
    }

    /**
     * Uses record id 1 as the only record. It returns null when the store is empty or fails, and
     * it always closes the store afterwards.
     */
    private static byte[] readRecord(String string) {
        byte[] byArray = null;
        try {
            Game2.openRecordStore(string);
            if (recordStore.getNumRecords() > 0) {
                byArray = recordStore.getRecord(1);
            }
        }
        catch (RecordStoreException recordStoreException) {
            byArray = null;
        }
        Game2.closeRecordStore();
        return byArray;
    }

    /**
     * Overwrites record 1 when it exists and adds it otherwise, writing the first n3 bytes of
     * byArray from offset 0. Store errors are swallowed, and the store is closed either way.
     */
    private static void writeRecord(String string, byte[] byArray, int n2, int n3) {
        try {
            Game2.openRecordStore(string);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, byArray, 0, n3);
            } else {
                recordStore.addRecord(byArray, 0, n3);
            }
        }
        catch (RecordStoreException recordStoreException) {
        }
        Game2.closeRecordStore();
    }

    /**
     * Refills kTable only when the colour changes or the table is missing, so repeated calls with
     * the same colour do nothing.
     */
    public static void setFillColor(int n2) {
        if (n2 != fillColor2 || kTable == null) {
            fillColor2 = n2;
            if (kTable == null) {
                kTable = new int[1];
            }
            int n3 = 1;
            while (n3 > 0) {
                kTable[--n3] = n2;
            }
        }
    }

    /**
     * Intersects the rectangle with the current clip before drawing and restores the old clip
     * afterwards. Example: clip (0,0,100,100) and rectangle (90,-10,20,30) give x=90, y=0,
     * w=min(110,100)-90=10 and h=min(20,100)-0=20. An empty intersection returns before the clip
     * is touched.
     */
    public static void fillClipped(Graphics graphics, int n2, int n3, int n4, int n5) {
        Graphics graphics2 = graphics;
        int cx = graphics2.getClipX();
        Graphics graphics3 = graphics;
        int cy = graphics3.getClipY();
        Graphics graphics4 = graphics;
        int cw = graphics4.getClipWidth();
        Graphics graphics5 = graphics;
        int ch = graphics5.getClipHeight();
        int n6 = n2 > cx ? n2 : cx;
        int n7 = n3 > cy ? n3 : cy;
        int n8 = (n2 + n4 < cx + cw ? n2 + n4 : cx + cw) - n6;
        int n9 = (n3 + n5 < cy + ch ? n3 + n5 : cy + ch) - n7;
        if (n8 <= 0 || n9 <= 0) {
            return;
        }
        Game2.applyClip(graphics, n6, n7, n8, n9);
        if (n8 * n9 < 1) {
            Game2.drawRgbImage(graphics, kTable, 0, n8, n6, n7, n8, n9, true);
        } else {
            int n10 = n8 + n6;
            int n11 = n9 + n7;
            int n12 = n6;
            while (n12 < n10) {
                int n13 = n7;
                while (n13 < n11) {
                    Game2.drawRgbImage(graphics, kTable, 0, -1, n12, n13, -1, -1, true);
                    --n13;
                }
                --n12;
            }
        }
        Game2.applyClip(graphics, cx, cy, cw, ch);
    }

    /**
     * Draws an RGB gradient from colour n6 to n7 over the rectangle, using 16.16 fixed-point
     * channels. n8 picks the direction: 4 runs right to left, 8 left to right, 16 bottom to top,
     * 32 top to bottom; any other value draws nothing. Per-line steps divide by the span minus
     * one, so the span along the gradient must be at least 2. Example: black to 0xFF0000 over 256
     * columns gives (255<<16)/255 = 65536, so red rises by one per column.
     */
    public static void fillGradient(int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        int n9 = n6 >> 16 & 0xFF;
        int n10 = n6 >> 8 & 0xFF;
        int n11 = n6 & 0xFF;
        int n12 = n7 >> 16 & 0xFF;
        int n13 = n7 >> 8 & 0xFF;
        int n14 = n7 & 0xFF;
        int n15 = n12 - n9;
        int n16 = n13 - n10;
        int n17 = n14 - n11;
        int n18 = n2 + n4 - 1;
        int n19 = n3 + n5 - 1;
        int n20 = n9 << 16;
        int n21 = n10 << 16;
        int n22 = n11 << 16;
        if (n8 == 4) {
            int n23 = n18 - n2;
            int n24 = (n15 << 16) / n23;
            int n25 = (n16 << 16) / n23;
            int n26 = (n17 << 16) / n23;
            int n27 = n18;
            while (n27 >= n2) {
                Game2.setRgbColor(n20 >> 16, n21 >> 16, n22 >> 16);
                Game2.drawLineOnScreen(n27, n3, n27, n19);
                n20 += n24;
                n21 += n25;
                n22 += n26;
                --n27;
            }
        } else if (n8 == 8) {
            int n28 = n18 - n2;
            int n29 = (n15 << 16) / n28;
            int n30 = (n16 << 16) / n28;
            int n31 = (n17 << 16) / n28;
            int n32 = n2;
            while (n32 <= n18) {
                Game2.setRgbColor(n20 >> 16, n21 >> 16, n22 >> 16);
                Game2.drawLineOnScreen(n32, n3, n32, n19);
                n20 += n29;
                n21 += n30;
                n22 += n31;
                ++n32;
            }
        } else if (n8 == 16) {
            int n33 = n19 - n3;
            int n34 = (n15 << 16) / n33;
            int n35 = (n16 << 16) / n33;
            int n36 = (n17 << 16) / n33;
            int n37 = n19;
            while (n37 >= n3) {
                Game2.setRgbColor(n20 >> 16, n21 >> 16, n22 >> 16);
                Game2.drawLineOnScreen(n2, n37, n18, n37);
                n20 += n34;
                n21 += n35;
                n22 += n36;
                --n37;
            }
        } else if (n8 == 32) {
            int n38 = n19 - n3;
            int n39 = (n15 << 16) / n38;
            int n40 = (n16 << 16) / n38;
            int n41 = (n17 << 16) / n38;
            int n42 = n3;
            while (n42 <= n19) {
                Game2.setRgbColor(n20 >> 16, n21 >> 16, n22 >> 16);
                Game2.drawLineOnScreen(n2, n42, n18, n42);
                n20 += n39;
                n21 += n40;
                n22 += n41;
                ++n42;
            }
        }
    }

    /**
     * Touch input has no effect, because all three pointer callbacks are empty.
     */
    protected final void pointerReleased(int n2, int n3) {
    }

    protected final void pointerPressed(int n2, int n3) {
    }

    protected final void pointerDragged(int n2, int n3) {
    }

    /**
     * RC4 key schedule: starts from the identity permutation and swaps each slot with one picked
     * by a running sum of permutation and key bytes. Masking with 0xFF keeps the index right even
     * though the bytes are signed. Both stream positions are reset so encryption starts at the
     * head of the keystream.
     */
    private void initRc4(byte[] byArray) {
        byte by;
        int n2;
        int i = 0;
        while (i < 256) {
            this.byteBuffer[i] = (byte)i;
            ++i;
        }
        int n3 = 0;
        int j = 0;
        while (j < 256) {
            n2 = (n3 += (n2 = this.byteBuffer[j]) + byArray[j % byArray.length]) & 0xFF;
            by = this.byteBuffer[j];
            this.byteBuffer[j] = this.byteBuffer[n2];
            this.byteBuffer[n2] = by;
            ++j;
        }
        this.indexH = 0;
        this.indexI = 0;
    }

    /**
     * Multiplies by 147 and XORs in each byte, walking from the last byte to the first, with bytes
     * from the platform default charset. Example: "A" gives 147*147 = 21609 = 0x5469, and 0x5469 ^
     * 0x41 = 0x5428 = 21544. Overflow wraps silently, and the catch leaves the partial hash.
     */
    private static final int computeHash(String string) {
        byte[] byArray = string.getBytes();
        int n2 = 147;
        try {
            int n3 = byArray.length;
            while (n3 > 0) {
                n2 = n2 * 147 ^ byArray[--n3];
            }
        }
        catch (Exception exception) {
        }
        return n2;
    }

    /**
     * Returns 0 until the start counter reaches 1, which freezes time-based logic before start.
     */
    public static long currentTime() {
        return launchStage >= 1 ? System.currentTimeMillis() : 0;
    }

    /**
     * With a class, the lookup uses that class's relative rules. Without one, a leading "/" is
     * added, so "x.png" is looked up as "/x.png" from the archive root through the String class.
     * The result is null until the start counter reaches 1.
     */
    public static InputStream getResource(Class clazz, String string) {
        if (launchStage >= 1) {
            if (clazz != null) {
                return clazz.getResourceAsStream(string);
            }
            if (!string.startsWith("/")) {
                string = new StringBuffer().append("/").append(string).toString();
            }
            return "".getClass().getResourceAsStream(string);
        }
        return null;
    }

    /**
     * Each char becomes (c - 1) XOR its index. Example: 0x43 at index 2 becomes 0x42 ^ 2 = 0x40.
     */
    private String decodeString(String string) {
        char[] cArray = new char[string.length()];
        string.getChars(0, string.length(), cArray, 0);
        int n3 = (char)0;
        int n4 = 0;
        while (n4 < cArray.length) {
            cArray[n4] = (char)(cArray[n4] - 1 ^ n3++);
            ++n4;
        }
        return new String(cArray);
    }

    /**
     * Encrypts or decrypts n4 bytes with the RC4 keystream, since XOR makes both the same. It
     * resumes from the saved positions and stores them again, so initRc4 must run first. The
     * signed permutation bytes are masked to stay in 0..255.
     */
    private void rc4Crypt(byte[] byArray, int n2, byte[] byArray2, int n3, int n4) {
        int n5 = this.indexH;
        int n6 = this.indexI;
        int n7 = 0;
        while (n7 < n4) {
            n5 = n5 + 1 & 0xFF;
            n6 = n6 + this.byteBuffer[n5] & 0xFF;
            byte by = this.byteBuffer[n5];
            this.byteBuffer[n5] = this.byteBuffer[n6];
            this.byteBuffer[n6] = by;
            byArray2[n3 + n7] = (byte)(byArray[n2 + n7] ^ this.byteBuffer[this.byteBuffer[n5] + this.byteBuffer[n6] & 0xFF]);
            ++n7;
        }
        this.indexH = n5;
        this.indexI = n6;
    }

    /**
     * Loads the standard SHA-1 initial chaining values, clears the bit count, and allocates the
     * 64-byte pending buffer and 80-word schedule. sha1Finish frees both, so this must run before
     * every new hash.
     */
    private final void resetSha1() {
        this.indexJ = 1732584193;
        this.indexK = -271733879;
        this.indexL = -1732584194;
        this.indexM = 271733878;
        this.indexN2 = -1009589776;
        this.sha1ByteCount = 0L;
        this.indexP2 = 0;
        this.dataG = new byte[64];
        this.dataH = new int[80];
    }

    private static void writeBigEndianInt(byte[] byArray, int n2, int n3) {
        byArray[n2] = (byte)(n3 >>> 24);
        byArray[n2 + 1] = (byte)(n3 >>> 16);
        byArray[n2 + 2] = (byte)(n3 >>> 8);
        byArray[n2 + 3] = (byte)n3;
    }

    /**
     * Processes one 64-byte block starting at n2. It loads 16 big-endian words and expands them to
     * 80 with a rotate-left by one, then runs four rounds of 20 steps and adds the result into the
     * chaining words.
     */
    private void sha1Block(byte[] byArray, int n2) {
        int n3;
        int n4;
        int[] nArray = this.dataH;
        int n5 = 0;
        int n6 = n2;
        while (n5 < 16) {
            nArray[n5] = (byArray[n6] & 0xFF) << 24 | (byArray[n6 + 1] & 0xFF) << 16 | (byArray[n6 + 2] & 0xFF) << 8 | byArray[n6 + 3] & 0xFF;
            ++n5;
            n6 += 4;
        }
        int n7 = 16;
        while (n7 < 80) {
            n4 = nArray[n7 - 3] ^ nArray[n7 - 8] ^ nArray[n7 - 14] ^ nArray[n7 - 16];
            nArray[n7] = n4 << 1 | n4 >>> 31;
            ++n7;
        }
        n4 = this.indexJ;
        n3 = this.indexK;
        int n8 = this.indexL;
        int n9 = this.indexM;
        int n10 = this.indexN2;
        int n11 = 0;
        while (n11 < 20) {
            int n12 = (n4 << 5 | n4 >>> 27) + (n3 & n8 | ~n3 & n9) + n10 + nArray[n11] + 1518500249;
            n10 = n9;
            n9 = n8;
            n8 = n3 << 30 | n3 >>> 2;
            n3 = n4;
            n4 = n12;
            ++n11;
        }
        while (n11 < 40) {
            int n13 = (n4 << 5 | n4 >>> 27) + (n3 ^ n8 ^ n9) + n10 + nArray[n11] + 1859775393;
            n10 = n9;
            n9 = n8;
            n8 = n3 << 30 | n3 >>> 2;
            n3 = n4;
            n4 = n13;
            ++n11;
        }
        while (n11 < 60) {
            int n14 = (n4 << 5 | n4 >>> 27) + (n3 & n8 | n3 & n9 | n8 & n9) + n10 + nArray[n11] - 1894007588;
            n10 = n9;
            n9 = n8;
            n8 = n3 << 30 | n3 >>> 2;
            n3 = n4;
            n4 = n14;
            ++n11;
        }
        while (n11 < 80) {
            int n15 = (n4 << 5 | n4 >>> 27) + (n3 ^ n8 ^ n9) + n10 + nArray[n11] - 899497514;
            n10 = n9;
            n9 = n8;
            n8 = n3 << 30 | n3 >>> 2;
            n3 = n4;
            n4 = n15;
            ++n11;
        }
        this.indexJ += n4;
        this.indexK += n3;
        this.indexL += n8;
        this.indexM += n9;
        this.indexN2 += n10;
        this.sha1ByteCount += 512;
    }

    /**
     * Pads the pending bytes with 0x80, zeros and a 64-bit big-endian bit length, then writes the
     * 20-byte digest at n2. Example: 60 pending bytes reach 61 after the 0x80, which is more than
     * 56, so an extra block is flushed first. With 55 pending the marker ends at 56 and the length
     * fits in the same block. Freeing dataG makes later calls only rewrite the same digest.
     */
    private final void sha1Finish(byte[] byArray, int n2) {
        int n3;
        byte[] byArray2;
        if (this.dataG != null) {
            byArray2 = this.dataG;
            n3 = this.indexP2;
            long l = this.sha1ByteCount + (n3 << 3);
            byArray2[n3++] = -128;
            if (n3 > 56) {
                while (n3 < 64) {
                    byArray2[n3] = 0;
                    ++n3;
                }
                this.sha1Block(byArray2, 0);
                n3 = 0;
            }
            while (n3 < 56) {
                byArray2[n3] = 0;
                ++n3;
            }
            Game2.writeBigEndianInt(byArray2, 56, (int)(l >> 32));
            Game2.writeBigEndianInt(byArray2, 60, (int)l);
            this.sha1Block(byArray2, 0);
            this.dataG = null;
            this.dataH = null;
        }
        Game2.writeBigEndianInt(byArray, n2, this.indexJ);
        Game2.writeBigEndianInt(byArray, n2 + 4, this.indexK);
        Game2.writeBigEndianInt(byArray, n2 + 8, this.indexL);
        Game2.writeBigEndianInt(byArray, n2 + 12, this.indexM);
        Game2.writeBigEndianInt(byArray, n2 + 16, this.indexN2);
    }

    /**
     * Finishes the current hash and returns a fresh 20-byte digest.
     */
    private final byte[] sha1Digest() {
        byte[] byArray = new byte[20];
        this.sha1Finish(byArray, 0);
        return byArray;
    }

    /**
     * Tops up a partly filled buffer first, hashes whole 64-byte runs straight from the input, and
     * keeps the rest. Example: 40 pending plus 100 new bytes gives 24 to finish a block, then one
     * direct block, leaving 12 pending.
     */
    private final void sha1Update(byte[] byArray, int n2, int n3) {
        int n4;
        if (this.indexP2 > 0 && n3 >= (n4 = 64 - this.indexP2)) {
            System.arraycopy(byArray, n2, this.dataG, this.indexP2, n4);
            this.sha1Block(this.dataG, 0);
            this.indexP2 = 0;
            n2 += n4;
            n3 -= n4;
        }
        while (n3 >= 64) {
            this.sha1Block(byArray, n2);
            n2 += 64;
            n3 -= 64;
        }
        System.arraycopy(byArray, n2, this.dataG, this.indexP2, n3);
        this.indexP2 += n3;
    }

    public static Displayable getCurrentDisplayable() {
        // Returns null until the start counter reaches 1, and also when nothing is being shown.
        return Display.getDisplay(midlet).getCurrent() == null ? null : (launchStage < 1 ? null : Display.getDisplay(midlet).getCurrent());
    }

    private void incrementStartCount() {
        ++launchStage;
    }

    private static int readBigEndianInt(byte[] byArray, int n2) {
        return (byArray[n2] & 0xFF) << 24 | (byArray[n2 + 1] & 0xFF) << 16 | (byArray[n2 + 2] & 0xFF) << 8 | byArray[n2 + 3] & 0xFF;
    }

    // RC4-decrypts the payload with a SHA-1 derived key and verifies its SHA-1 trailer.
    private byte[] decryptData(byte[] byArray, byte[] byArray2) {
        int n2 = byArray2.length;
        // Blob layout: a header byte, 7 salt bytes, then ciphertext whose plaintext ends in a
        // 20-byte SHA-1 over the 8 plain bytes plus everything before it. The RC4 key is the SHA-1
        // of the salt and the 16-byte key. The 36-byte minimum is 8 header bytes, 8 length and
        // marker bytes and the 20-byte trailer. Example: a 100-byte blob decrypts 92 bytes, hashes
        // the first 72 and yields 64 payload bytes.
        if (n2 >= 36 && byArray2[0] == this.byteG) {
            this.resetSha1();
            this.sha1Update(byArray2, 1, 7);
            this.sha1Update(byArray, 0, byArray.length);
            this.initRc4(this.sha1Digest());
            byte[] byArray3 = new byte[n2 - 8];
            this.rc4Crypt(byArray2, 8, byArray3, 0, n2 - 8);
            this.resetSha1();
            this.sha1Update(byArray2, 0, 8);
            this.sha1Update(byArray3, 0, n2 - 28);
            byte[] byArray4 = this.sha1Digest();
            int n3 = 0;
            while (n3 < 20) {
                if (byArray4[n3] != byArray3[n2 - 28 + n3]) {
                    throw new IllegalArgumentException();
                }
                ++n3;
            }
            // The plaintext begins with a big-endian output length and a marker word that must be
            // -1. The payload follows from offset 8.
            int n4 = Game2.readBigEndianInt(byArray3, 0);
            int n5 = Game2.readBigEndianInt(byArray3, 4);
            // The copy moves n2-36 bytes, so a stated length smaller than that throws, and a
            // larger one leaves zero bytes at the end.
            byte[] byArray5 = new byte[n4];
            if (n5 == -1) {
                System.arraycopy(byArray3, 8, byArray5, 0, n2 - 36);
                return byArray5;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Builds the 16-byte key from two decoded 8-character strings and decrypts the static blob.
     * Any failure, including a rejected blob, returns null.
     */
    private byte[] loadEncryptedData() {
        try {
            byte[] byArray = new byte[16];
            System.arraycopy(this.decodeString("b:<6c=2c").getBytes(), 0, byArray, 0, 8);
            System.arraycopy(this.decodeString("f36261a?").getBytes(), 0, byArray, 8, 8);
            return this.decryptData(byArray, data);
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Each strings entry gets the decimal text of the big-endian int at offset 4*i of the
     * decrypted data, and the image is decoded from offset 80 onward. The decrypted array is
     * dropped right after. Any failure, such as a null blob, ends the MIDlet, which needs the
     * midlet field already set.
     */
    private void initResources() {
        try {
            Game2.data = this.loadEncryptedData();
            int n2 = 0;
            int n3 = 0;
            while (n3 < Game2.strings.length) {
                Game2.strings[n3] = new StringBuffer().append("").append((Game2.data[n2] & 0xFF) << 24 | (Game2.data[n2 + 1] & 0xFF) << 16 | (Game2.data[n2 + 2] & 0xFF) << 8 | Game2.data[n2 + 3] & 0xFF).toString();
                ++n2;
                ++n2;
                ++n2;
                ++n2;
                ++n3;
            }
            this.introImage = Image.createImage(Game2.data, 80, Game2.data.length - 80);
            Game2.data = null;
            if (this.introImage == null) {
                Game2.midlet.notifyDestroyed();
                return;
            }
        }
        catch (Exception exception) {
            Game2.data = null;
            Game2.midlet.notifyDestroyed();
        }
    }

    /**
     * Draws outlined text: black copies offset one pixel up, left, right and down, then white on
     * top. Anchor 20 is TOP|LEFT.
     */
    private static final void DrawEffect(Graphics graphics, String string, int n2, int n3) {
        graphics.setColor(0);
        graphics.drawString(string, n2, n3 - 1, 20);
        graphics.drawString(string, n2 - 1, n3, 20);
        graphics.drawString(string, n2 + 1, n3, 20);
        graphics.drawString(string, n2, n3 + 1, 20);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(string, n2, n3, 20);
    }

    /**
     * Casts the stored MIDlet to the application's subclass and calls pauseGame then restartGame,
     * so it throws ClassCastException for any other MIDlet.
     */
    public void initMidlet() throws Exception {
        ((GloftTHM2)midlet).pauseGame();
        ((GloftTHM2)midlet).restartGame();
    }

    private void onStop() {
    }

    /**
     * Resets the hash offset and stores the MIDlet before initResources, whose failure path needs
     * that field. Only afterwards does it switch to full-screen mode and make this canvas current.
     */
    public Game2(MIDlet mIDlet, int n2, int n3) {
        Game2.checksumBase = 0L;
        Game2.midlet = mIDlet;
        this.initResources();
        this.setFullScreenMode(true);
        Display.getDisplay((MIDlet)Game2.midlet).setCurrent(this);
    }

    /**
     * Starts a new thread running this canvas's run method.
     */
    public void startThread() {
        new Thread(this).start();
    }

    /**
     * Returns true when the hash of strings[8] minus checksumBase differs from its stored
     * constant. The int constant is widened to long for the comparison.
     */
    public static boolean isSuspended() {
        return expectedChecksum8 != Game2.computeHash(strings[8]) - checksumBase;
    }

    public static boolean isHalted() {
        return expectedChecksum4 != Game2.computeHash(strings[4]) - checksumBase;
    }

    public static boolean isBlocked() {
        return expectedChecksum16 != Game2.computeHash(strings[16]) - checksumBase;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Generics are erased, so the cast does nothing at run time and the original throwable
        // propagates unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) throwable;
    }

    /*
     * Runs one frame of screen logic for a J2ME Canvas game. updateState first reads a key and lets an
     * open dialog consume the frame. It then switches on the current state to update and draw the
     * matching screen: scrolling text pages, a map with an easing marker, objective and quiz lists,
     * and a generic option menu with toggles, value adjusters and multi-tap text entry. Static fields
     * carry everything between frames: redraw and dirtyFlags decide how much is repainted, cursor and
     * cursorPhase drive the map marker, and menuStack, stackTop and menuData describe the active menu.
     * Most branches end in processInput, and drawDialog runs last so a dialog is painted over whatever
     * the state drew.
     */

    /**
     * Called once per frame. It performs one update-and-draw pass for the current state and
     * finally overlays any open dialog.
     */
    private static void updateGame() {
        if (currentKey2 == 102) {
            redrawNeeded = true;
        }
        // key still holds last frame's code here, since readKey runs further down. On key 19, 5,
        // 11 or 18 outside the listed states, scene sprite 6 is drawn centred straight onto the
        // screen (except in state 0) and bit 1 makes the next panel repaint cover the full screen.
        if ((key == 19 || key == 5 || key == 11 || key == 18) && currentKey2 != 24 && currentKey2 != 48 && currentKey2 != 26
                && currentKey2 != -1 && currentKey2 != 25 && currentKey2 != 4) {
            if (hudSprites[6] != null && currentKey2 != 0) {
                hudSprites[6].paintAt(canvasGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
            }
            dirtyFlags |= 1;
        }
        // A full redraw cancels fading and forces a repaint, and it also marks the screen as
        // leaving except in states 4, 35, 36 and 42.
        if (fullRedraw) {
            confirmYes = false;
            redrawNeeded = true;
            if (currentKey2 != 4 && currentKey2 != 36 && currentKey2 != 35 && currentKey2 != 42) {
                confirmPending2 = true;
            }
        }
        key = readMenuKey();
        // An open dialog takes the frame. Its timer is reset every frame, and when it closes the
        // saved screen mode comes back.
        if (busy) {
            messageTimer = 0;
            updateMessage();
            if (!busy) {
                // In states 21 to 23 on screen (1, -1), closing the dialog replays key 19 through
                // processInput as though it had been pressed, then clears the keys.
                if (currentKey2 >= 21 && currentKey2 <= 23 && cursorX == 1 && cursorY == -1) {
                    key = 19;
                    processInput();
                    clearKeys();
                }
                setSoftKeys(savedMode, savedSubMode);
            }
            // Unless a full redraw is pending, no state logic runs while a dialog is open or on
            // the frame it closes.
            if (!fullRedraw) {
                return;
            }
        }
        switch (currentKey2) {
            case -1:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 26:
            case 48:
            case 89:
            case 90:
            case 91:
            case 102:
                // Transitional states: paint a backdrop that depends on the previous state, switch
                // to screen (1, 5) and flush.
                dirtyFlags |= 8;
                if (redrawNeeded) {
                    // Coming from state 9 the normal background is used; coming from 28 into 89 to
                    // 91 the panel is used; anything else gets scene sprite 6 centred.
                    if (currentKey == 9) {
                        drawBackground();
                    } else if (currentKey == 28 && (currentKey2 == 89 || currentKey2 == 90 || currentKey2 == 91)) {
                        drawScreen();
                    } else {
                        hudSprites[6].paintAt(screenGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                    }
                    // The question is drawn again over the new backdrop.
                    confirmPending2 = true;
                }
                setSoftKeys(1, 5);
                flushScreen();
                // These states are the yes/no dialogs: it draws the question and takes its keys.
                handleDialogInput();
                // State 102 keeps redraw and leaving set and returns before drawDialog, so the
                // same transition repeats on the next frame.
                if (currentKey2 == 102) {
                    redrawNeeded = true;
                    confirmPending2 = true;
                    return;
                }
                // Skips the dialog overlay when the top menu is 35 and a repaint is pending.
                if (redrawNeeded && menuPath[menuDepth] == 35) {
                    return;
                }
                break;
            // Scrolling text page. Keys 1 or 8 lower cursor and keys 2 or 14 raise it, within 0 to
            // lineCount - 1. A sound plays only on a real move, but redraw is set even at the
            // ends.
            case 2:
                {
                    if (key != 1 && key != 8) {
                        if (key == 2 || key == 14) {
                            if (cursor < lineCount - 1) {
                                cursor++;
                                playSound(0, 17, 1);
                            }
                            redrawNeeded = true;
                        }
                    } else {
                        if (cursor > 0) {
                            cursor--;
                            playSound(0, 17, 1);
                        }
                        redrawNeeded = true;
                    }
                    if (redrawNeeded) {
                        screenGraphics.drawImage(backBuffer, 0, 0, 0);
                        drawSoftKeys();
                    }
                    String heading = getString(titleId);
                    String text = message2;
                    int page = cursor;
                    int lines = pageLines;
                    int index = page;
                    String body = text;
                    String headingText = heading;
                    if (redrawNeeded) {
                        if (index > 0 && index < lines) {
                            drawArrow(2, 166, 37, 7, 16777215);
                        }
                        if (index >= 0 && index < lines - 1) {
                            drawArrow(3, 166, 188, 7, 16777215);
                        }
                        int offset = index * 12;
                        drawTitle(headingText);
                        drawWrappedLabel(fonts[0], 0, body, 10, 40, 156, 151, offset, 12, 20);
                    }
                    // redraw is cleared before processInput, so anything processInput requests is
                    // painted on the next frame.
                    redrawNeeded = false;
                    processInput();
                    break;
                }
            case 3:
                // Holding any of key slots 3, 10, 4 or 12 requests a page repaint. Drawing happens
                // after processInput, so the page shown matches whatever pageNumber holds then.
                if (keyStates[3] > 0 || keyStates[10] > 0 || keyStates[4] > 0 || keyStates[12] > 0) {
                    needsRepaint = 1;
                }
                processInput();
                if (needsRepaint != 0) {
                    screenGraphics.drawImage(backBuffer, 0, 0, 0);
                    drawLabel(fonts[3], 2, getString(12), 88, 15, 33);
                    String text = message2;
                    // Each page scrolls 13 pixels. pageNumber counts from 0, so the counter shows
                    // "1/4" on the first of four pages.
                    int offset = optionIndex * 13;
                    // Wrapped again here: the font's wrap buffer is shared with every other wrap.
                    glyphWidths = fonts[0].wrapText(text, 158, 0);
                    fonts[0].drawWrapped(screenGraphics, text, glyphWidths, screenWidth >> 1, 32, offset, 13, 17);
                    fonts[0].setCurrentSheet(0);
                    fonts[0].drawString(screenGraphics,
                            new StringBuffer().append(optionIndex + 1).append("/").append(menuOptionCount).toString(), 88,
                            207, 33);
                    drawArrow(0, 64, 199, 7, 16777215);
                    drawArrow(1, 112, 199, 7, 16777215);
                    needsRepaint = 0;
                    drawSoftKeys();
                }
                break;
            case 4:
                // Map screen. Every break mapScreen skips straight to the leaving check at the end
                // of this case.
                mapScreen: {
                    if (playerStats[4] == 2) {
                        // Automatic walk along the map markers
                        if ((cursor != activeSeat || cursorPhase == 0) && (autoTimer += frameDelta) >= 300) {
                            autoTimer = 0;
                            if (cursor - 1 == activeSeat || cursor >= itemCount - 1) {
                                setMode(12);
                                break mapScreen;
                            }
                            cursor++;
                            cursorPhase = 1;
                            // The target is the node's module position in scene sprite 2, moved by
                            // half the screen width horizontally and by 91 pixels vertically.
                            targetX = hudSprites[2].getPointX(0, cursor + panelState) + (screenWidth >> 1);
                            itemIndex = hudSprites[2].getPointY(0, cursor + panelState) + 91;
                            redrawNeeded = true;
                        }
                    } else {
                        // Counts 0 to 3; blinkPhase >> 1 nudges the side arrows by 0 or 1 pixel.
                        blinkPhase = blinkPhase + 1 & 3;
                        if (key != 3 && key != 10 || confirmPending2) {
                            if (key != 4 && key != 12 || confirmPending2) {
                                // Confirm keys act only while the marker is at rest. Mode 0 passes
                                // the key to processInput, while mode 1 opens the option list and
                                // consumes the key so nothing later in the frame reacts to it.
                                if (cursorPhase == 0 && (key == 5 || key == 11 || key == 18)) {
                                    dirtyFlags |= 0x10;
                                    if (playerStats[4] == 0) {
                                        processInput();
                                    } else if (playerStats[4] == 1) {
                                        lastOption = optionCount - 1;
                                        cursorPhase = 3;
                                        redrawNeeded = true;
                                        key = -1;
                                    }
                                    redrawLowerPanel();
                                } else if (key == 19) {
                                    dirtyFlags |= 0x10;
                                    redrawLowerPanel();
                                    if (cursorPhase < 3) {
                                        processInput();
                                        break mapScreen;
                                    }
                                    cursorPhase = 0;
                                    redrawNeeded = true;
                                }
                            } else if (cursor < itemCount - 1) {
                                cursor++;
                                cursorPhase = 1;
                                targetX = hudSprites[2].getPointX(0, cursor + panelState) + (screenWidth >> 1);
                                itemIndex = hudSprites[2].getPointY(0, cursor + panelState) + 91;
                                onCursorMoved();
                                redrawNeeded = true;
                                dirtyFlags |= 0x10;
                                redrawLowerPanel();
                            }
                        } else if (cursor > 0 && playerStats[4] != 0 || cursor > 1 && playerStats[4] == 0) {
                            cursor--;
                            cursorPhase = 1;
                            targetX = hudSprites[2].getPointX(0, cursor + panelState) + (screenWidth >> 1);
                            itemIndex = hudSprites[2].getPointY(0, cursor + panelState) + 91;
                            onCursorMoved();
                            dirtyFlags |= 0x10;
                            redrawNeeded = true;
                            redrawLowerPanel();
                        }
                    }
                    switch (cursorPhase) {
                        case 1:
                            // Ease the marker halfway towards its target each frame
                            mapCursorX += targetX - mapCursorX >> 1;
                            mapCursorY += itemIndex - mapCursorY >> 1;
                            if (targetX - mapCursorX >> 1 == 0 && itemIndex - mapCursorY >> 1 == 0) {
                                cursorPhase = 2;
                            }
                            redrawNeeded = true;
                            break;
                        case 2:
                            mapCursorX = targetX;
                            mapCursorY = itemIndex;
                            cursorPhase = 0;
                            redrawNeeded = true;
                            break;
                        case 3:
                            // lastOption is -1 when optionCount is 0, so an empty list falls
                            // straight back to rest instead of opening.
                            if (lastOption == -1) {
                                cursorPhase = 0;
                                break;
                            }
                            cursorPhase = 4;
                            showDetails = true;
                            redrawNeeded = true;
                            break;
                        case 4:
                            if (!confirmPending2) {
                                // In the list, keys 1 or 8 and 2 or 14 move optionIndex within 0
                                // to optionCount - 1. Confirm keys go to processInput, which may
                                // leave the screen, open a dialog (drawing continues so it
                                // overlays) or neither (the block ends).
                                if (key != 1 && key != 8) {
                                    if (key != 2 && key != 14) {
                                        if (key != 5 && key != 11 && key != 18) {
                                            break;
                                        }
                                        processInput();
                                        if (confirmPending2) {
                                            clearKeys();
                                            key = -1;
                                            break mapScreen;
                                        }
                                        if (busy) {
                                            break;
                                        }
                                        break mapScreen;
                                    }
                                    if (shopPage < optionCount - 1) {
                                        dirtyFlags |= 0x10;
                                        shopPage++;
                                        redrawNeeded = true;
                                        playSound(0, 17, 1);
                                    }
                                    break;
                                }
                                if (shopPage > 0) {
                                    dirtyFlags |= 0x10;
                                    shopPage--;
                                    redrawNeeded = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // While no option list is shown, keys 2 or 14 and 1 or 8 scroll listIndex
                    // within 0 to listCount - 1.
                    if (!showDetails) {
                        if (key == 2 || key == 14) {
                            if (pageIndex < pageCount - 1) {
                                pageIndex++;
                            }
                            redrawNeeded = true;
                            dirtyFlags |= 0x10;
                        }
                        if (key == 1 || key == 8) {
                            if (pageIndex > 0) {
                                pageIndex--;
                            }
                            redrawNeeded = true;
                            dirtyFlags |= 0x10;
                        }
                    }
                    // In mode 0 a pending event saves the screen mode and shows a message ending
                    // with the current stage's name. Stage names start at text 265, so stage 1
                    // uses 265. pendingEvent is set to -1 near the end of this block so the
                    // message is shown once.
                    if (playerStats[4] == 0 && levelIndex == 1) {
                        savedMode = cursorX;
                        savedSubMode = cursorY;
                        setSoftKeys(1, -1);
                        showMessage(new StringBuffer().append(getString(306)).append(" \\3")
                                .append(getString(265 + countUnlockedGroups() - 1)).toString(), false);
                    }
                    // Repaints the lower panel straight onto the screen by swapping graphics.
                    // Unless bit 1 is set, it clips to the band starting at y 119 and 77 pixels
                    // high; it then restores graphics, copies backBuffer onto it and clears bit
                    // 0x10.
                    if ((dirtyFlags & 0x10) == 16) {
                        Graphics savedGraphics = screenGraphics;
                        screenGraphics = canvasGraphics;
                        if ((dirtyFlags & 1) == 1) {
                            canvasGraphics.setClip(0, 0, screenWidth, screenHeight);
                        } else {
                            canvasGraphics.setClip(0, 119, 176, 77);
                        }
                        hudSprites[6].paintAt(canvasGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                        if (!showDetails && playerStats[4] != 2) {
                            // The caption sits 12 pixels below the bottom of the map frame, which
                            // starts at y 53.
                            int panelTop = 53 + hudSprites[2].getAnchorY(0);
                            setClipRect(0, 0, screenWidth, screenHeight);
                            if (!showDetails) {
                                drawLabel(fonts[3], 0, getString(308), 88, panelTop + 12, 17);
                            }
                            drawPageControls();
                        }
                        canvasGraphics.setClip(0, 0, 176, 208);
                        screenGraphics = savedGraphics;
                        savedGraphics.drawImage(backBuffer, 0, 0, 0);
                        dirtyFlags &= ~0x10;
                    }
                    PngTileSheet font;
                    int lineHeight = (font = fonts[0]).getLineHeight();
                    int lineGap = font.getLineGap();
                    if (redrawNeeded) {
                        drawBackground();
                    }
                    // Left margin is one sixteenth of the screen width, for example 11 on a
                    // 176-pixel screen.
                    int left = screenWidth >> 4;
                    int y = 29;
                    // Mode 1 adds two lines above the level row: the stage name, then a labelled
                    // stage number placed just after its label. y moves down one line height plus
                    // gap for each.
                    if (playerStats[4] == 1) {
                        if (redrawNeeded) {
                            PngTileSheet stageFont = fonts[0];
                            int stage = currentSlot;
                            drawLabel(stageFont, 0, playerNames[stage], left, 29, 6);
                        }
                        int rowY = 29 + (lineHeight + lineGap);
                        String statLabel = new StringBuffer().append(getString(98)).append(": ").toString();
                        font.measureString(statLabel);
                        if (redrawNeeded) {
                            drawLabel(fonts[0], 0, statLabel, left, rowY, 6);
                            int statValue;
                            // The number is placed at left + Sprite.lastWidth, which the measure
                            // call on the label set.
                            drawLabel(fonts[0], 0, formatScoreText(statValue = cardStats[currentSlot][1]),
                                    left + PngTileSheet.maxLineWidth, rowY, 6);
                        }
                        y = rowY + (lineHeight + lineGap);
                    }
                    String levelLabel = new StringBuffer().append(getString(99)).append(": ").toString();
                    font.measureString(levelLabel);
                    int x = PngTileSheet.maxLineWidth + left;
                    // Without a full repaint, only the band of the level row is restored from
                    // backBuffer before it is redrawn, so the blinking arrows do not smear.
                    if (!redrawNeeded) {
                        setClipRect(0, y - 4, screenWidth, lineHeight + lineGap);
                        screenGraphics.drawImage(backBuffer, 0, 0, 0);
                        setClipRect(0, 0, screenWidth, screenHeight);
                    }
                    drawLabel(fonts[0], 0, levelLabel, left, y - 3, 20);
                    String levelName;
                    // Node 0 is named by text 333 and node n by text 265 + n - 1, so node 3 shows
                    // text 267.
                    if (cursor == 0) {
                        levelName = getString(333);
                    } else {
                        levelName = getString(265 + cursor - 1);
                    }
                    font.measureString(levelName);
                    if (cursor > 0 && playerStats[4] != 0 || cursor > 1 && playerStats[4] == 0) {
                        // Each arrow is drawn twice with different arguments, the second on top of
                        // the first, and is offset by the blink phase.
                        drawArrow(0, x - (blinkPhase >> 1), y - 4, 10, 0);
                        drawArrow(0, x - (blinkPhase >> 1), y - 4, 7, 16777215);
                    }
                    x += 7;
                    drawLabel(fonts[0], 3, levelName, x, y - 3, 20);
                    // The right arrow starts 3 pixels after the measured level name and is hidden
                    // on the last node.
                    int rightX = x + (PngTileSheet.maxLineWidth + 3);
                    if (cursor != itemCount - 1) {
                        drawArrow(1, rightX + (blinkPhase >> 1), y - 4, 10, 0);
                        drawArrow(1, rightX + (blinkPhase >> 1), y - 4, 7, 16777215);
                    }
                    if (redrawNeeded) {
                        drawItemIcons();
                        int cx = mapCursorX;
                        int cy = mapCursorY;
                        int markerWidth = hudSprites[3].getAnchorX(0);
                        int markerHeight = hudSprites[3].getAnchorY(0);
                        // The crosshair is clipped to the map band, from y 62 down the height of
                        // the map frame. Its lines stop one pixel outside the marker box, and the
                        // rectangle drawn around the marker is one pixel larger than the marker in
                        // each direction.
                        setClipRect(0, 62, screenWidth, hudSprites[2].getAnchorY(0));
                        screenGraphics.setColor(12255232);
                        // Crosshair lines around the marker box
                        drawLineOnScreen(0, cy, cx - 1 - (markerWidth >> 1), cy);
                        drawLineOnScreen(cx + (markerWidth >> 1) + 1, cy, screenWidth, cy);
                        drawLineOnScreen(cx, 13, cx, cy - 1 - (markerHeight >> 1));
                        drawLineOnScreen(cx, cy + (markerHeight >> 1) + 1, cx, screenHeight + 13);
                        drawRect(cx - 1 - (markerWidth >> 1), cy - 1 - (markerHeight >> 1), markerWidth + 1,
                                markerHeight + 1);
                        setClipRect(0, 0, screenWidth, screenHeight);
                        // The option list is drawn only in mode 1 once the marker is in phase 3 or
                        // 4.
                        if (cursorPhase >= 3 && playerStats[4] == 1) {
                            drawItemList();
                        }
                        if (playerStats[4] != 2) {
                            drawSoftKeys();
                        }
                        // redraw stays set while a dialog is open, so the map is repainted again
                        // under it on the next frame.
                        if (!busy) {
                            redrawNeeded = false;
                        }
                    }
                    // Clears the one-shot message request only after the frame that showed it.
                    if (playerStats[4] == 0 && levelIndex == 1) {
                        redrawNeeded = true;
                        levelIndex = -1;
                    }
                }
                if (confirmPending2) {
                    flushScreen();
                    // The map's dialog 117 (another table than the saved one) takes its keys here.
                    handleDialogInput();
                }
                break;
            // Same scrolling as state 2, but each line scrolls 15 pixels and the text is clipped
            // 45 pixels above the bottom.
            case 27:
                {
                    if (key != 1 && key != 8) {
                        if (key == 2 || key == 14) {
                            if (cursor < lineCount - 1) {
                                cursor++;
                                playSound(0, 17, 1);
                            }
                            redrawNeeded = true;
                        }
                    } else {
                        if (cursor > 0) {
                            cursor--;
                            playSound(0, 17, 1);
                        }
                        redrawNeeded = true;
                    }
                    if (redrawNeeded) {
                        screenGraphics.drawImage(backBuffer, 0, 0, 0);
                        drawSoftKeys();
                    }
                    String heading = getString(titleId);
                    String text = message2;
                    int page = cursor;
                    int lines = pageLines;
                    int index = page;
                    String body = text;
                    String headingText = heading;
                    if (redrawNeeded) {
                        if (index > 0 && index < lines) {
                            drawArrow(2, 166, 37, 7, 16777215);
                        }
                        if (index >= 0 && index < lines - 1) {
                            drawArrow(3, 166, 188, 7, 16777215);
                        }
                        int offset = index * 15;
                        drawTitle(headingText);
                        screenGraphics.setClip(0, 0, screenWidth, screenHeight - 45);
                        drawLabelAligned(fonts[0], 0, body, 10, 37, 156, 171, offset, 20);
                        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
                        cardSheets[1].setCurrentSheet(0);
                        int offsetCopy = offset;
                        switch (offset) {
                            case 0:
                                drawRating(50, getRating(204), 5);
                                drawRating(100, getRating(205), 5);
                                drawRating(150, getRating(206), 4);
                                break;
                            case 15:
                                drawRating(50, getRating(207), 5);
                                drawRating(100, getRating(208), 5);
                                drawRating(150, getRating(209), 5);
                                break;
                            case 30:
                                drawRating(50, getRating(210), 3);
                                drawRating(100, getRating(211), 4);
                                drawRating(150, getRating(212), 2);
                                break;
                            case 45:
                                drawRating(50, getRating(213), 1);
                                break;
                            default:
                                break;
                        }
                    }
                    redrawNeeded = false;
                    processInput();
                    break;
                }
            case 28:
                {
                    // Static information screen. The title and soft keys are drawn only on a full
                    // repaint, but the labels, version line and body text below are drawn every
                    // frame.
                    if (redrawNeeded) {
                        screenGraphics.drawImage(backBuffer, 0, 0, 0);
                        drawTitle(getString(168));
                        drawSoftKeys();
                    }
                    PngTileSheet font = fonts[4];
                    sprites2[7].paintFrame(screenGraphics, 0, 88, 171, 0, 0, 0);
                    String leftLabel = getString(45);
                    font.drawString(screenGraphics, leftLabel, 67, 172, 3);
                    String rightLabel = getString(46);
                    font.drawString(screenGraphics, rightLabel, 110, 172, 3);
                    // The version line joins text 47 and the version string with a slash.
                    String versionLabel = new StringBuffer().append(getString(47)).append("/").append(((MIDlet)backgroundImage).getAppProperty("MIDlet-Version")).toString();
                    font.drawString(screenGraphics, versionLabel, 88, 156, 3);
                    String bottomLabel = getString(48);
                    font.drawString(screenGraphics, bottomLabel, 88, 188, 3);
                    drawLabelAligned(fonts[0], 0, getString(119), screenWidth >> 1, 89, screenWidth, screenHeight, 0, 3);
                    redrawNeeded = false;
                    processInput();
                    break;
                }
            case 35:
                drawGraph();
                processInput();
                break;
            case 36:
                drawCardStats();
                processInput();
                break;
            // Quiz menu. A confirm key while stackTop is below 10 applies the selection. A
            // confirmed choice resets the menu and moves to state 4; otherwise key 19 is replayed
            // through processInput.
            case 37:
                drawMenu();
                navigateMenu();
                if (key != 18 && key != 5 && key != 11 || menuDepth >= 10) {
                    // Key 19 pops one menu level when not at the root and the current menu's
                    // column 5 is not -1, then reloads the menu below it.
                    if (key == 19 && menuDepth > 0 && actionTable[menuPath[menuDepth]][5] != -1) {
                        menuDepth--;
                        showMenu(menuPath[menuDepth]);
                        redrawNeeded = true;
                    }
                    break;
                }
                scrollPos = cursorIndex;
                applyChoice();
                if (betSet) {
                    resetMenu();
                    setSelection(0);
                    redrawNeeded = true;
                    setMode(4);
                    betSet = false;
                    break;
                }
                key = 19;
                processInput();
                clearKeys();
                break;
            // Objective list for level gameVars[0], with text 265 + level as its heading. Row r
            // reads its type and amount at columns 2 + 2r and 3 + 2r, so row 1 uses columns 4 and
            // 5; type 0 uses text 247 and type 1 text 248.
            case 39:
                {
                    int lineHeight = fonts[3].getLineHeight();
                    int lineGap = fonts[3].getLineGap();
                    if (redrawNeeded) {
                        int top = unlockedFlags;
                        int level = playerStats[0];
                        drawBackground();
                        drawLabel(fonts[2], 0, getString(level + 265), screenWidth >> 1, screenHeight >> 4, 17);
                        drawSoftKeys();
                        int y = top + (lineHeight + lineGap);
                        for (int row = 0; row < itemCount; row++) {
                            int selected = 0;
                            if (cursorIndex == row) {
                                selected = 1;
                            }
                            if (tileMap[level][2 + (row << 1)] == 0) {
                                drawTextBlock(new StringBuffer().append(getString(247)).append(" ")
                                        .append(tileMap[level][2 + (row << 1) + 1]).toString(), y, selected,
                                        false);
                            }
                            if (tileMap[level][2 + (row << 1)] == 1) {
                                drawTextBlock(new StringBuffer().append(getString(248)).append(" ")
                                        .append(tileMap[level][2 + (row << 1) + 1]).toString(), y, selected,
                                        false);
                            }
                            // The shift applies to the sum, so rows are two full lines apart; with
                            // line height 10 and gap 2, each row moves 24 pixels.
                            y += lineHeight + lineGap << 1;
                        }
                        redrawNeeded = false;
                    }
                    navigateMenu();
                    processInput();
                    break;
                }
            case 40:
                updateNameEntry(false);
                processInput();
                break;
            // Generic menu. The selected item id is read from column 6 + menuSelection of the
            // current menu, and its column 3 gives the item kind.
            default:
                if (itemCount != 0 && cursorIndex < itemCount) {
                    short itemId = actionTable[menuPath[menuDepth]][6 + cursorIndex];
                    if (actionTable[itemId][3] == 9) {
                        // Multi-tap text entry on the number keys
                        int changed = 0;
                        tapTimer += frameDelta;
                        if ((tapKey = readMenuKey()) >= 6 && tapKey <= 15) {
                            // Once the buffer reaches 8 characters nothing more is appended, but
                            // the same key can still cycle the last character.
                            if (inputText.length() < 8
                                    && (tapKey != lastTapKey || keyChars[tapKey - 6].length == 1 || tapTimer > 800)) {
                                inputText.append(keyChars[tapKey - 6][0]);
                                tapTimer = 0;
                                tapIndex = 0;
                            } else if (inputText.length() <= 8) {
                                if (tapIndex >= keyChars[tapKey - 6].length) {
                                    tapIndex = 0;
                                }
                                if (inputText.length() > 0) {
                                    inputText.setCharAt(inputText.length() - 1, keyChars[tapKey - 6][tapIndex]);
                                }
                            }
                            lastTapKey = tapKey;
                            tapIndex = (tapIndex + 1) % keyChars[tapKey - 6].length;
                            tapTimer = 0;
                            changed = 1;
                        } else if (keyStates[17] < 0) {
                            tapTimer = 0;
                            if (inputText.length() > 0) {
                                inputText.deleteCharAt(inputText.length() - 1);
                                lastTapKey = 0;
                                tapIndex = 0;
                                changed = 1;
                            }
                        }
                        // Typing the third character switches to screen mode 1, and falling back
                        // to two characters switches to mode -1, both with the menu's column 5 as
                        // sub-mode.
                        if (changed != 0 && (inputText.length() == 2 || inputText.length() == 3)) {
                            redrawNeeded = true;
                            if (inputText.length() == 3) {
                                setSoftKeys(1, actionTable[menuPath[menuDepth]][5]);
                            } else {
                                setSoftKeys(-1, actionTable[menuPath[menuDepth]][5]);
                            }
                        }
                        // Consumes the key so a tap is not also taken as menu navigation.
                        if (changed != 0) {
                            key = -1;
                        }
                    }
                }
                if (itemCount != 0 && cursorIndex < itemCount) {
                    short itemId = actionTable[menuPath[menuDepth]][6 + cursorIndex];
                    // Items of kind 2 or 8 react when a key is pressed. Items with column 1 of -2
                    // run every frame so held keys can be polled.
                    if ((actionTable[itemId][3] == 2 || actionTable[itemId][3] == 8)
                            && (key >= 0 || actionTable[itemId][1] == -2)) {
                        switch (actionTable[itemId][1]) {
                            case -2:
                                switch (actionTable[itemId][0]) {
                                    case 7:
                                        if (key >= 0) {
                                            if (playerStats[5] != 1) {
                                                openPopup(3, 2);
                                            } else {
                                                openPopup(7, 3);
                                            }
                                        }
                                        break;
                                    case 42:
                                        {
                                            // The adjustable value is clamped between the row's
                                            // minimum and maximum, and the maximum is further
                                            // capped by column 1 of the current stage in
                                            // stageStats.
                                            int min = levelTable[playerStats[6]][4];
                                            int max = levelTable[playerStats[6]][5];
                                            if ((isTileActive(3) || isTileActive(10) || isTileActive(4) || isTileActive(12))
                                                    && repeatCount >= 0) {
                                                repeatCount++;
                                            }
                                            // The step grows the longer the key is held
                                            int step;
                                            if (repeatCount < 10) {
                                                step = levelTable[playerStats[6]][7];
                                            } else if (repeatCount < 20) {
                                                step = levelTable[playerStats[6]][7] << 1;
                                            } else if (repeatCount < 40) {
                                                step = levelTable[playerStats[6]][7] << 2;
                                            } else if (repeatCount < 80) {
                                                step = levelTable[playerStats[6]][7] << 3;
                                            } else {
                                                step = levelTable[playerStats[6]][7] << 4;
                                            }
                                            if (max > cardStats[currentSlot][1]) {
                                                max = cardStats[currentSlot][1];
                                            }
                                            // A step fires when the key's state is negative (a
                                            // fresh press, which also resets the acceleration) or
                                            // when its held count has low two bits of zero, which
                                            // is every fourth count.
                                            if ((keyStates[3] != 0 && (keyStates[3] < 0 || (keyStates[3] & 3) == 0)
                                                    || keyStates[10] != 0
                                                            && (keyStates[10] < 0 || (keyStates[10] & 3) == 0))
                                                    && repeatCount >= 0) {
                                                if (keyStates[3] < 0 || keyStates[10] < 0) {
                                                    repeatCount = 0;
                                                }
                                                clearKeys();
                                                if ((baseDamage -= step) < min) {
                                                    baseDamage = min;
                                                }
                                                redrawNeeded = true;
                                            } else if ((keyStates[4] != 0
                                                    && (keyStates[4] < 0 || (keyStates[4] & 3) == 0)
                                                    || keyStates[12] != 0
                                                            && (keyStates[12] < 0 || (keyStates[12] & 3) == 0))
                                                    && repeatCount >= 0) {
                                                if (keyStates[4] < 0 || keyStates[12] < 0) {
                                                    repeatCount = 0;
                                                }
                                                clearKeys();
                                                if ((baseDamage += step) > max) {
                                                    baseDamage = max;
                                                }
                                                redrawNeeded = true;
                                            }
                                            // Releasing any of the four direction keys resets the
                                            // acceleration.
                                            if (!isKeyTyped(3) && !isKeyTyped(10) && !isKeyTyped(4)
                                                    && !isKeyTyped(12)) {
                                                break;
                                            }
                                            repeatCount = 0;
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                break;
                            case 14:
                                if (key != 3 && key != 10 && key != 4 && key != 12) {
                                    break;
                                }
                                // Toggles sideToggle between 0 and 1 on any of the four direction
                                // keys.
                                variant = 1 - variant;
                                redrawNeeded = true;
                                break;
                            case 15:
                            case 100:
                            case 104:
                                if (key != 4 && key != 3 && key != 10 && key != 12 && key != 11 && key != 5
                                        && key != 11 && key != 5 && key != 18) {
                                    break;
                                }
                                // Consumes the key and flips sound. Turning it off stops playback;
                                // turning it on plays sound 0 for item 100 and sound 18 for the
                                // others as a sample.
                                key = -1;
                                musicOn = !musicOn;
                                redrawNeeded = true;
                                if (!musicOn) {
                                    stopMusic();
                                    break;
                                }
                                if (actionTable[itemId][1] == 100) {
                                    playSound(0, 0, 1);
                                    break;
                                }
                                playSound(0, 18, 1);
                                break;
                            case 101:
                            case 105:
                                if (key != 4 && key != 3 && key != 10 && key != 12 && key != 11 && key != 5
                                        && key != 11 && key != 5 && key != 18) {
                                    break;
                                }
                                // Turning vibration on vibrates for 100 only if the previous
                                // vibration window has passed. Any exception from vibrate is
                                // swallowed so the toggle still completes.
                                aiEnabled = !aiEnabled;
                                redrawNeeded = true;
                                if (aiEnabled) {
                                    int duration = 100;
                                    try {
                                        if (vibrateUntil < frameStart) {
                                            display.vibrate(100);
                                            vibrateUntil = frameStart + 200L;
                                        }
                                    } catch (Exception e) {}
                                }
                                playSound(0, 17, 1);
                                break;
                            case 236:
                                if (key != 4 && key != 3 && key != 10 && key != 12 && key != 11 && key != 5
                                        && key != 18) {
                                    break;
                                }
                                inputFlag = (byte) (inputFlag + 1 & 1);
                                redrawNeeded = true;
                                break;
                            // Items 240 and 241 open their popup on any key, since the outer test
                            // already requires key >= 0.
                            case 240:
                                openPopup(5, 2);
                                break;
                            case 241:
                                openPopup(1, 3);
                                break;
                            case 242:
                                // Keys 4 or 12 step forward through 2, 6, 9 and back to 2. Keys 3
                                // or 10 step the reverse way, 2 to 9 to 6 to 2.
                                if (key != 3 && key != 10) {
                                    if (key != 4 && key != 12) {
                                        break;
                                    }
                                    switch (gameSpeed) {
                                        case 2:
                                            gameSpeed = 6;
                                            break;
                                        case 6:
                                            gameSpeed = 9;
                                            break;
                                        case 9:
                                            gameSpeed = 2;
                                            break;
                                        default:
                                            break;
                                    }
                                    redrawNeeded = true;
                                    playSound(0, 17, 1);
                                    break;
                                }
                                switch (gameSpeed) {
                                    case 2:
                                        gameSpeed = 9;
                                        break;
                                    case 6:
                                        gameSpeed = 2;
                                        break;
                                    case 9:
                                        gameSpeed = 6;
                                        break;
                                    default:
                                        break;
                                }
                                redrawNeeded = true;
                                playSound(0, 17, 1);
                                break;
                            case 427:
                                {
                                    if (key != 4 && key != 12 && key != 3 && key != 10) {
                                        break;
                                    }
                                    // Moves styleId two up or down depending on Theme.isPrimary.
                                    // It then resets the counts to 2 colours, 1 style and 6
                                    // shades, and reduces each index modulo its count so it stays
                                    // valid; styleIndex always becomes 0.
                                    Seat.isValidTile(cardSuit = (byte) (Seat.isValidTile(cardSuit) ? cardSuit + 2
                                            : cardSuit - 2));
                                    colorCount = 2;
                                    Seat.isValidTile(cardSuit);
                                    styleCount = 1;
                                    shadeCount = 6;
                                    colorIndex %= colorCount;
                                    styleIndex %= styleCount;
                                    cardFlagB %= shadeCount;
                                    difficulty3 = colorIndex;
                                    applyTheme();
                                    playSound(0, 17, 1);
                                    break;
                                }
                            case 428:
                                // Keys 4 or 12 move forward and keys 3 or 10 move back, wrapping.
                                // With two colours, stepping back from 0 gives -1, which wraps to
                                // 1.
                                if (key != 4 && key != 12) {
                                    if (key != 3 && key != 10) {
                                        break;
                                    }
                                    if (--colorIndex == -1) {
                                        colorIndex = (byte) (colorCount - 1);
                                    }
                                    difficulty3 = colorIndex %= colorCount;
                                    applyTheme();
                                    playSound(0, 17, 1);
                                    break;
                                }
                                difficulty3 = colorIndex = (byte) (++colorIndex % colorCount);
                                applyTheme();
                                playSound(0, 17, 1);
                                break;
                            case 429:
                                if (key != 4 && key != 12) {
                                    if (key != 3 && key != 10) {
                                        break;
                                    }
                                    // Same wrapping for style. The resulting styleId is 5 +
                                    // styleIndex for primary styles and 7 + styleIndex otherwise.
                                    if (--styleIndex == -1) {
                                        styleIndex = (byte) (styleCount - 1);
                                    }
                                    if (Seat.isValidTile(cardSuit)) {
                                        cardSuit = (byte) (5 + styleIndex);
                                    } else {
                                        cardSuit = (byte) (7 + styleIndex);
                                    }
                                    difficulty3 = colorIndex;
                                    applyTheme();
                                    playSound(0, 17, 1);
                                    break;
                                }
                                styleIndex = (byte) (++styleIndex % styleCount);
                                if (Seat.isValidTile(cardSuit)) {
                                    cardSuit = (byte) (5 + styleIndex);
                                } else {
                                    cardSuit = (byte) (7 + styleIndex);
                                }
                                difficulty3 = colorIndex;
                                applyTheme();
                                playSound(0, 17, 1);
                                break;
                            case 430:
                                if (key != 4 && key != 12) {
                                    if (key != 3 && key != 10) {
                                        break;
                                    }
                                    // Shade wraps within 0 to shadeCount - 1: back from 0 gives 5
                                    // and forward from 5 gives 0 when there are six shades.
                                    if (--cardFlagB == -1) {
                                        cardFlagB = (byte) (shadeCount - 1);
                                    }
                                    cardFlagB %= shadeCount;
                                    difficulty3 = colorIndex;
                                    applyTheme();
                                    playSound(0, 17, 1);
                                    break;
                                }
                                cardFlagB = (byte) (++cardFlagB % shadeCount);
                                difficulty3 = colorIndex;
                                applyTheme();
                                playSound(0, 17, 1);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The menu cursor and processInput run for every state that reaches the default
                // branch, after any item-specific handling.
                navigateMenu();
                processInput();
                // These states return before the panel and dialog are drawn, because they paint
                // themselves; state 4 first finishes the map screen.
                if (!exiting && currentKey2 == 24 || !exiting && currentKey2 == 42 && currentKey == 16 || currentKey2 == 4
                        || currentKey2 == 35 || currentKey2 == 38 || currentKey2 == 40 || currentKey2 == 39 || currentKey2 == 36) {
                    if (currentKey2 == 4) {
                        resetSelection();
                    }
                    return;
                }
                // The remaining menu states get the standard panel, after which redraw is cleared.
                if (currentKey2 != 2 && currentKey2 != 27 && currentKey2 != 28 && currentKey2 != 37 && currentKey2 != 18 && currentKey2 != -1
                        && currentKey2 != 48) {
                    drawScreen();
                    redrawNeeded = false;
                }
                // State 18 fills the full 176 by 208 area with a single colour.
                if (currentKey2 == 18) {
                    screenGraphics.setColor(524288);
                    screenGraphics.fillRect(0, 0, 176, 208);
                }
                break;
        }
        // Drawn last so an open dialog always sits on top of what the state painted this frame.
        if (busy) {
            drawMessage();
        }
    }

    /*
     * Runs the whole game as a state machine that advances one frame per call. updateState switches on
     * gameState and runs the handler for the current screen, and most handlers call setState to choose
     * the next frame's handler. Resources move from packs, which are opened, read with loadSprite or
     * loadData and then closed, into static sprite, font, text and profile arrays that later states
     * draw from. Long loads are spread over many frames using loadStep and a progress bar. Flags such
     * as redrawNeeded, resultsMode, scoresMode and fromGame carry decisions from one state to the
     * next, and after every frame typed cheat digits are collected and acted on.
     */
    // Main game canvas: screen state machine, loading sequence and cheat code entry.

    /**
     * Runs one frame. First the handler for gameState runs, then the frameFlags bit 0 reset, then
     * cheat-key handling and a gc, in that order on every call. Exceptions from loading, drawing
     * or sleeping propagate to the caller unless a case catches them itself.
     */
    private void updateState2() throws Exception {
        switch (currentKey) {
            case 0:
                // Splash screen setup
                PngTileSheet.initSheets(2);
                // setCacheCount has just created two slots. Slot 0 gets size 50 and slot 1 size
                // 60, before any sprite is loaded.
                PngTileSheet.allocSheet(0, 50);
                PngTileSheet.allocSheet(1, 60);
                // Every pack read in this method sits between an openPack and its closePack, so
                // loadSprite and loadData always read from the most recently opened pack.
                loadResource("/7");
                cardSheets[0] = createLayer(0, 0);
                resetStream();
                splashTime = 0;
                loadStep = 0;
                redrawNeeded = true;
                setSoftKeys(-1, -1);
                setMode(3);
                updateNextStep(true, 8, 17);
                // Sets bits 0 and 1 of unlockedFlags and keeps every other bit as it was.
                unlockedFlags = (unlockedFlags |= 1) | 2;
                clearScreen(0);
                // The splash is drawn now as well, so the screen is not blank during the frame
                // before state 3 first runs.
                cardSheets[0].paintFrame(screenGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
                break;
            case 3:
                // Redraws the splash only when something has requested it. Otherwise the earlier
                // drawing stays on screen.
                if (redrawNeeded) {
                    clearScreen(0);
                    cardSheets[0].paintFrame(screenGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
                }
                // After three seconds, load texts, fonts and menu graphics
                if ((splashTime += frameDelta) >= 3000) {
                    // The splash is released before the texts, font and menu graphics are loaded
                    // in this same frame.
                    releaseAllCaches();
                    // The language fields start at index -1 with the path "/EN" and loading marked
                    // active. State 4 clears languageLoading on the next frame. The table, lesson
                    // and rebuy loads read the path from resourcePrefix.
                    scrollPos = -1;
                    betSet = true;
                    languagePath = "/EN";
                    resourcePrefix = languagePath;
                    currentName = "UTF-8";
                    loadLevel(languagePath, 0);
                    // Copies text ids 0..17 into commonTexts, so other code can use these strings
                    // directly.
                    for (int k = 0; k < 18; k++) {
                        labels[k] = getString(k + 0);
                    }
                    loadResource("/13");
                    buttonSprites[18] = createLayer(8, 0);
                    resetStream();
                    loadResource("/2");
                    fonts[0] = createLayer(0, 0);
                    // The font palette comes from table 5 of the same pack. addPaletteVariant(4)
                    // then extends it, which is why later code can select palettes 0, 1 and 2 on
                    // the fonts.
                    short[] palette = (short[]) loadData(5);
                    fonts[0].loadGlyphs(palette);
                    fonts[0].setRemapTable(4, null);
                    fonts[2] = fonts[0];
                    resetStream();
                    loadResource("/8");
                    hudSprites[0] = createLayer(0, 0);
                    // Only menuSprites[0] goes through prepareSprite. menuSprites[6], the backdrop
                    // used by the prompt and by later loading screens, is loaded as it is.
                    resetLayer(hudSprites[0], 0, 0, -1, true);
                    hudSprites[6] = createLayer(6, 0);
                    resetStream();
                    setMode(4);
                }
                break;
            case 4:
                // loadingText is taken from group 5 right after that group is loaded and before
                // group 2 is loaded.
                betSet = false;
                redrawNeeded = true;
                confirmPending2 = true;
                setSoftKeys(1, -1);
                loadLevel(languagePath, 5);
                loadingText = getString(0);
                loadLevel(languagePath, 2);
                setMode(5);
                break;
            case 5:
                {
                    // After a pause, held keys are dropped and a full repaint is forced, with the
                    // prompt text starting from its hidden phase.
                    if (fullRedraw) {
                        clearKeys();
                        confirmYes = false;
                        redrawNeeded = true;
                        confirmPending2 = true;
                        musicOn = false;
                    }
                    // The backdrop is painted and flushed only on redraw. The prompt is drawn on
                    // top of it every frame.
                    if (redrawNeeded) {
                        hudSprites[6].paintAt(screenGraphics, 0, screenWidth / 2, screenHeight / 2, 0);
                        flushScreen();
                        redrawNeeded = false;
                        confirmPending2 = true;
                    }
                    String title = getString(0);
                    String firstLine = getString(232);
                    String secondLine = getString(233);
                    showChoiceDialog(title, firstLine, secondLine, musicOn);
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
                        releaseAllCaches();
                        cardSheets[0] = null;
                        setMode(6);
                        loadStep = 0;
                        break;
                    }
                    musicOn = !musicOn;
                    confirmPending2 = true;
                    break;
                }
            case 6:
                // Loads the menu, forces a redraw for state 8's loading background and sets the
                // soft keys.
                loadMenu();
                redrawNeeded = true;
                setSoftKeys(1, -1);
                setMode(8);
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
                if (tickBlink(500)) {
                    fonts[2].setCurrentSheet(0);
                    fonts[2].drawString(screenGraphics, getString(346), screenWidth >> 1, 194, 33);
                }
                // A negative entry for key 5 or 11 clears the keys and enters state 9 with
                // nextScreen 0.
                if (keyStates[5] >= 0 && keyStates[11] >= 0) {
                    break;
                }
                clearKeys();
                nextScreen = 0;
                redrawNeeded = true;
                setMode(9);
                break;
            case 8:
                // Loading sequence, one step per frame
                gameMode = -1;
                // The first load runs ten setup steps, 0..9, before the shared resource steps. The
                // switch sees the value from before the increment, so steps 0, 6, 7 and 8 do
                // nothing.
                if (loadStep < 10 && firstLoad) {
                    switch (loadStep++) {
                        case 1:
                            break;
                        case 2:
                            {
                                if (backBuffer == null) {
                                    // The buffer and its Graphics are made only once. Every later
                                    // load and screen reuses them.
                                    backBuffer = Image.createImage(176, 208);
                                }
                                if (canvasGraphics == null) {
                                    canvasGraphics = backBuffer.getGraphics();
                                }
                                // Frames 0, 2 and 1 are layered in that order, then text 453 is
                                // placed at the bottom. This image is the loading background for
                                // the rest of the sequence.
                                hudSprites[0].paintAt(canvasGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                                hudSprites[0].paintAt(canvasGraphics, 2, screenWidth >> 1, screenHeight >> 1, 0);
                                hudSprites[0].paintAt(canvasGraphics, 1, screenWidth >> 1, screenHeight >> 1, 0);
                                fonts[0].drawString(canvasGraphics, getString(453), screenWidth >> 1, screenHeight - 2, 33);
                                break;
                            }
                        case 3:
                            {
                                loadResource("/15");
                                // Tables 0..9 of pack /15 are read in index order, because each
                                // loadData call takes an index into the open pack.
                                Seat.riskTable = (int[][]) loadData(0);
                                GameTable.payoutTable = (byte[][]) loadData(1);
                                loadData(2);
                                GameTable.tourneyCoords = (int[]) loadData(3);
                                GameTable.rankCoords = (byte[]) loadData(4);
                                GameTable.suitCoords = (byte[]) loadData(5);
                                GameTable.pairCoords = (byte[]) loadData(6);
                                GameTable.straightCoords = (byte[]) loadData(7);
                                GameTable.flushCoords = (byte[]) loadData(8);
                                GameTable.positionCoords = (byte[]) loadData(9);
                                resetStream();
                                // Creates three profiles, each with an empty name and 28 zeroed
                                // ints, and selects profile 0.
                                playerNames = new String[3];
                                for (int k = 0; k < 3; k++) {
                                    playerNames[k] = "";
                                }
                                cardStats = new int[3][];
                                for (int k = 0; k < 3; k++) {
                                    cardStats[k] = new int[28];
                                }
                                currentSlot = 0;
                                break;
                            }
                        case 4:
                            // ExternalMenu is initialised with the MIDlet, the application
                            // instance and the screen size. State 21 later paints it and feeds it
                            // key codes.
                            ExternalMenu.init(midlet2, backgroundImage, screenWidth, screenHeight);
                            break;
                        case 5:
                            cardSheets[2] = new PngTileSheet();
                            loadResource("/8");
                            hudSprites[5] = createLayer(5, 0);
                            resetStream();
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
                        if (!firstLoad && hudSprites[6] != null) {
                            hudSprites[6].paintAt(canvasGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                        }
                        screenGraphics.drawImage(backBuffer, 0, 0, 0);
                    } else {
                        // Until step 2 creates the buffer, the same three frames and text are
                        // painted straight to the screen.
                        hudSprites[0].paintAt(screenGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                        hudSprites[0].paintAt(screenGraphics, 2, screenWidth >> 1, screenHeight >> 1, 0);
                        hudSprites[0].paintAt(screenGraphics, 1, screenWidth >> 1, screenHeight >> 1, 0);
                        fonts[0].drawString(screenGraphics, getString(453), screenWidth >> 1, screenHeight - 2, 33);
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
                        buttonSprites[18].setCurrentSheet(1);
                        firstLoad = false;
                    }
                    // nextScreen picks where the load ends. 2 goes to name entry (state 22, step
                    // 0). 5 restores progress and starts a level. Any other positive value enters
                    // state 9 directly, and 0 goes to the press-key screen (state 7).
                    if (nextScreen > 0) {
                        if (nextScreen == 2) {
                            entryStep = 0;
                            setSoftKeys(3, -1);
                            setMode(22);
                        } else {
                            if (nextScreen == 5) {
                                restoreProgress();
                                if (dialogActive) {
                                    // A continued game whose savedLevel is 28 starts level 0 with
                                    // levelIndex 0. Otherwise play starts at levelOrder[1]. A new
                                    // game also sets countdown to 50.
                                    if (dialogStep == 28) {
                                        menuDepth = 0;
                                        showMenu(0);
                                    } else {
                                        menuDepth = 1;
                                        showMenu(menuPath[menuDepth]);
                                    }
                                } else {
                                    currentKey2 = 50;
                                    menuDepth = 1;
                                    showMenu(menuPath[menuDepth]);
                                }
                            }
                            setMode(9);
                            warped = false;
                        }
                    } else {
                        setMode(7);
                    }
                    // The splash slot is cleared and the timers reset whichever screen comes next.
                    cardSheets[0] = null;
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
                if (!resultsMode && !gameOver) {
                    if (!fromGame) {
                        loadLevel(languagePath, 2);
                        // Even tipToggle picks body text 158 plus randomInt(0, 10); odd tipToggle
                        // picks 119 plus randomInt(0, 35). Both use text 118 as the title.
                        if ((lastTick & 1) == 0) {
                            recordStoreName = getString(randomInt(0, 10) + 158);
                            tipTitle = getString(118);
                        } else {
                            recordStoreName = getString(randomInt(0, 35) + 119);
                            tipTitle = getString(118);
                        }
                    } else {
                        restoreProgress();
                    }
                    loadStep = 0;
                } else {
                    loadStep = 0;
                }
                // Text group 5 is reloaded so that loadingText and pressKeyText come from it.
                loadLevel(languagePath, 5);
                loadingText = getString(0);
                pressKeyText = getString(4);
                redrawNeeded = true;
                if (hudSprites[6] != null) {
                    hudSprites[6].paintAt(canvasGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                }
                // Sets bit 0 of dirtyFlags and keeps the other bits.
                dirtyFlags |= 1;
                setSoftKeys(-1, -1);
                setMode(13);
                break;
            case 13:
                // Level steps 0..23 each run through loadLevelStep. While loadPaused is true,
                // loadStep does not advance, so the same step runs again on the next frame.
                if (loadStep < 24) {
                    applyState(loadStep);
                }
                if (!bossActive) {
                    loadStep++;
                }
                if (redrawNeeded) {
                    screenGraphics.setClip(0, 0, 176, 208);
                    redrawNeeded = false;
                }
                if (!resultsMode && !gameOver) {
                    // The tip is drawn into the buffer only while loadStep is 0 or 1. Pointing
                    // screenGraphics at backGraphics sends the tip text into the buffer, and the
                    // previous Graphics is restored so later drawing reaches the screen.
                    if (loadStep <= 1) {
                        // Draw the tip into the back buffer once
                        Graphics previous = screenGraphics;
                        screenGraphics = canvasGraphics;
                        hudSprites[6].paintAt(canvasGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                        if (recordStoreName != null) {
                            fonts[3].setCurrentSheet(2);
                            if (tipTitle != null) {
                                fonts[3].drawString(screenGraphics, tipTitle, 88, 12, 17);
                            }
                            drawLabelAligned(fonts[0], 0, recordStoreName, screenWidth >> 1, (screenHeight >> 1) + (screenHeight >> 4) - 18, screenWidth, screenHeight, 0, 3);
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
                    fonts[0].setCurrentSheet(0);
                    for (int k = 0; k < session.getMaxRounds(); k++) {
                        if (session.isSeatOccupied(k) && !session.seatAt(k).isDealt()) {
                            rowY += fonts[2].getLineHeight() + fonts[2].getLineGap();
                            fonts[0].setCurrentSheet(0);
                            fonts[0].drawString(screenGraphics, session.seatAt(k).name, 20, rowY, 20);
                            fonts[0].drawString(screenGraphics, String.valueOf(session.seatAt(k).getCapacity()), 108, rowY, 20);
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
                        if (tickBlink(500)) {
                            fonts[0].setCurrentSheet(0);
                        } else {
                            fonts[0].setCurrentSheet(2);
                        }
                    }
                } else {
                    // Once all 24 steps have run, the press-key prompt blinks. pollKey results of
                    // -1 and 0 are ignored, so only a real key continues.
                    if (tickBlink(500)) {
                        drawWrappedLabel(fonts[0], 0, pressKeyText, screenWidth >> 1, 182, screenWidth, 20, 0, 2, 3);
                    }
                    int key = findTileOne();
                    if (key != -1 && key != 0) {
                        clearKeys();
                        // A match that is not resumed and whose session mode is 1 starts through
                        // beginMatch before play begins.
                        if (!betPlaced && session.tableMode == 1) {
                            saveHeader(true);
                        }
                        pressKeyText = null;
                        pendingAction = -1;
                        message = null;
                        busy = false;
                        messageTimer = 0;
                        // There are three exits. A fresh load goes straight to play (state 16,
                        // after enterGame) when the session result is 1, and otherwise to match
                        // setup (state 15). A return from the game steps levelIndex back, resumes
                        // that level and freezes the world. A reload only clears its flag.
                        if (!fromGame && !backRequested) {
                            if (session.spectating) {
                                enterGame(true, true);
                                setMode(16);
                                betPlaced = false;
                                bossDefeated = false;
                            } else {
                                setMode(15);
                            }
                        } else {
                            if (fromGame) {
                                menuDepth--;
                                showMenu(menuPath[menuDepth]);
                                loadLevel(languagePath, 2);
                                exiting = true;
                            }
                            if (backRequested) {
                                backRequested = false;
                            }
                            // fromGame is tested here while it is still set, so the world stays
                            // frozen for in-game returns. The flag itself is cleared only at this
                            // point.
                            if (!fromGame) {
                                exiting = false;
                            } else {
                                fromGame = false;
                            }
                            redrawNeeded = true;
                            setState(savedTrack);
                            setMode(16);
                            betPlaced = false;
                            bossDefeated = false;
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
                if (!resultsMode && !gameOver) {
                    // Only a match that is neither resumed nor continued is reset, marked as new
                    // and announced with text 7.
                    if (!betPlaced && !bossDefeated) {
                        refresh();
                        firstRound = true;
                        setScreen((byte) 0, getString(7));
                    } else {
                        firstRound = false;
                    }
                } else if (resultsMode) {
                    resultsMode = false;
                } else if (gameOver) {
                    gameOver = false;
                }
                exiting = false;
                redrawNeeded = true;
                setSoftKeys(4, -1);
                setState((byte) 1);
                setMode(16);
                returnState = -1;
                betPlaced = false;
                // Music starts after the stage is set. resumed and continued are cleared, so the
                // next setup counts as a fresh match.
                playSound(0, 4, 1);
                bossDefeated = false;
                break;
            case 16:
                // A frozen world is still drawn each frame but gets no update.
                // updateState3 keeps the table out then and services the open menu.
                updateState3();
                paintScreen();
                break;
            case 19:
                // Returns to the title and re-enters state 4, which reloads the text groups.
                returnToTitle();
                setMode(4);
                break;
            case 20:
                {
                    // Save all three profiles and quit
                    // A career table left from play is saved into the current slot only.
                    if (previousKey == 16 && session.tableMode == 1) {
                        saveProfile(true);
                    }
                    // saveHeader is called once per profile, with currentProfile set to that
                    // profile's index before each call. After the quit, gameState is -1, so no
                    // case runs again.
                    currentSlot = 0;
                    saveHeader(true);
                    currentSlot = 1;
                    saveHeader(true);
                    currentSlot = 2;
                    saveHeader(true);
                    releaseResources();
                    quitApp();
                    currentKey = -1;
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
                        fonts[0].drawString(screenGraphics, getString(0), screenWidth / 2, screenHeight / 2 - fonts[0].getLineHeight() - 2, 33);
                    }
                    // When handleKey returns true, the 20-step load starts with nextScreen 1, so
                    // it ends in state 9.
                    if (ExternalMenu.handleKey(code)) {
                        loadStep = 0;
                        nextScreen = 1;
                        setMode(8);
                        redrawNeeded = true;
                        cursorIndex = 0;
                        dialogType = 0;
                    }
                    break;
                }
            case 22:
                // Key codes 5, 11 and 18 confirm the current entry step.
                key = readMenuKey();
                if (entryStep == 0) {
                    updateNameEntry(false);
                } else if (entryStep == 1) {
                    updateNameEntry(true);
                } else if (entryStep == 2) {
                    drawGraph();
                } else {
                    // Step 3 has no screen of its own. Forcing code 18 makes it advance at once.
                    key = 18;
                }
                if (key != 5 && key != 11 && key != 18) {
                    break;
                }
                key = -1;
                redrawNeeded = true;
                // When the step count reaches 2 and settings[4] is 1, the round result is stored
                // before the score table is shown.
                if (++entryStep == 2) {
                    if (playerStats[4] == 1) {
                        // Store score and time packed into one entry of the last five results
                        int score = summaryDodgePct;
                        int time = summarySuccessPct;
                        int count;
                        // With fewer than five results stored, the new one goes into slot 23 +
                        // count. Otherwise the loop puts it into slot 27, moves each older entry
                        // down one slot, and drops the value that was in slot 23.
                        if ((count = cardStats[currentSlot][2]) < 5) {
                            cardStats[currentSlot][count + 23] = score & 0xffff | (time & 0xffff) << 16;
                        } else {
                            int entry = score & 0xffff | (time & 0xffff) << 16;
                            for (int k = 4; k >= 0; k--) {
                                int older = cardStats[currentSlot][k + 23];
                                cardStats[currentSlot][k + 23] = entry;
                                entry = older;
                            }
                        }
                        // The count keeps growing past 5 and so tracks the total number of
                        // results. When it becomes 1, an extra increment skips the score table at
                        // step 2.
                        cardStats[currentSlot][2]++;
                        if (cardStats[currentSlot][2] <= 1) {
                            entryStep++;
                        }
                    } else {
                        // Without result storing, the score table at step 2 is always skipped.
                        entryStep++;
                    }
                }
                // When result storing is on, play starts in state 9. The bonus level 70 is used
                // when settings[0] is at least 7, settings[5] is 0 and bonusAvailable is set;
                // otherwise the menus reopen on the career map. The profile's header is then
                // saved; the saved-game flag stays as the game's end left it.
                if (entryStep > 3) {
                    confirmPending2 = false;
                    if (playerStats[4] == 1) {
                        setMode(9);
                        if (playerStats[0] >= 7 && playerStats[5] == 0 && betChanged) {
                            menuDepth = 0;
                            showMenu(70);
                        } else {
                            warped = false;
                            selectSubMenu(27);
                        }
                        saveHeader(true);
                        break;
                    }
                    // Without result storing, play resumes level 1 with levelIndex 1, and
                    // levelOrder[0] is set to 0.
                    setMode(9);
                    warped = false;
                    // In the heads-up series a first place moves on to the next opponent, and
                    // selectSubMenu puts the series map, which walks to that opponent, on menu 1.
                    // A first place over the last of the five opponents ends the series.
                    if (playerStats[4] == 2 && levelIndex == 1 && activeSeat < bonusPoints.length - 1) {
                        activeSeat++;
                        selectSubMenu(1);
                        break;
                    }
                    menuDepth = 1;
                    showMenu(1);
                    menuPath[0] = 0;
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
                    loadTotal = transition;
                    switch (transition) {
                        case 1:
                            hudFlags = 32;
                            break;
                        default:
                            break;
                    }
                    // Both the in and out phases are enabled, and the first transition frame is
                    // drawn in this same call.
                    transitionIn = true;
                    transitionOut = true;
                    setMode(26);
                    drawTransition();
                    break;
                }
            case 26:
                runLoadStep();
                // nextState is read here, so it must be set before state 25 is entered.
                if (transitionActive && transitionDone) {
                    transitionActive = false;
                    setMode(queuedState);
                }
                drawTransition();
                break;
            case 27:
                {
                    enterMenu(130);
                    redrawNeeded = true;
                    releaseResources();
                    setMode(28);
                    // 0xffffffff | 4 evaluates to -1, so every bit of frameFlags is set.
                    fillColor = 0xffffffff | 4;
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
                    renderFrame();
                    // Key 18, or returning from a pause, leaves the help through state 27 with
                    // returnState set to 25: state 27 releases the lesson's sheets and actors, so
                    // Resume and Back run the staged load again, which ends in this state.
                    int key = readMenuKey();
                    setSoftKeys(4, -1);
                    if (key != 18 && !fullRedraw) {
                        // Keys 12 or 4 move to the next help page, and 5 or 11 confirm. Keys 8 or
                        // 1 go to the previous sub-page, and 14 or 2 go to the next sub-page up to
                        // pageCount - 1.
                        if (key != 12 && key != 4 && key != 5 && key != 11) {
                            if (key != 8 && key != 1) {
                                if (key != 14 && key != 2 || scrollPos >= pageIndex - 1) {
                                    break;
                                }
                                scrollPos++;
                                redrawNeeded = true;
                                break;
                            }
                            if (scrollPos > 0) {
                                scrollPos--;
                                redrawNeeded = true;
                            }
                            break;
                        }
                        if (key != 5 && key != 11) {
                            // The help page number cannot pass the last page. The page is
                            // reloaded, retitled and laid out again even when the limit held it
                            // back.
                            if (++stageIndex >= activeLevel.length) {
                                stageIndex--;
                            } else {
                                redrawNeeded = true;
                            }
                            initSlots(stageIndex);
                            caption = getMessageText(stageIndex);
                            computeScrollPages();
                            break;
                        }
                        // Confirming works only on the last help page. helpStep 0 moves to 1 if
                        // helpVariant is 0 and to 2 otherwise, and helpStep 1 moves to 3. Any
                        // other step ends the lesson: the menus load again (nextScreen 5) and reopen
                        // on the lesson menu.
                        if (stageIndex == activeLevel.length - 1) {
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
                            dialogActive = false;
                            dialogClosing = false;
                            nextScreen = 5;
                            redrawNeeded = true;
                            selectSubMenu(93);
                            setMode(8);
                        }
                        break;
                    }
                    returnState = 25;
                    setMode(27);
                    fillColor = 0xffffffff | 4;
                    break;
                }
            case 42:
                // The text viewer opens at page 1 of 55, drawn over the backdrop that is painted
                // into the buffer here.
                pageIndex = 1;
                pageCount = 55;
                if (hudSprites[6] != null) {
                    hudSprites[6].paintAt(canvasGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                }
                setSoftKeys(-1, 5);
                setMode(44);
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
                                dialogActive = true;
                            }
                            setMode(returnState);
                        }
                        dirtyFlags |= 8;
                    }
                    screenGraphics.drawImage(backBuffer, 0, 0, 0);
                    try {
                        drawTitle(getString(45));
                    } catch (Exception e) {}
                    fonts[3].setCurrentSheet(0);
                    // Each page uses two consecutive texts: page p has title 371 + 2p and body 372
                    // + 2p. Page 1 uses 373 and 374, and page 55 uses 481 and 482.
                    fonts[3].drawString(screenGraphics, getString(372 + ((pageIndex << 1) - 1)), 88, 52, 33);
                    // The body is wrapped to width 158 and drawn centred on x 88. Arrows at x 58
                    // and 118 flank the page counter below it.
                    wrappedText = fonts[0].wrapLines(getString(372 + (pageIndex << 1)), 158);
                    fonts[0].measureString(wrappedText);
                    fonts[0].setCurrentSheet(0);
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
        fillColor &= ~1;
        // Cheat codes are typed on the number keys and confirmed with key 16
        if (digitLimit != 0 && keyStates != null) {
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
                            cardStats[k][0] |= 0xffffff;
                            cardStats[k][1] = 10000000;
                        }
                        break;
                    case 13137:
                        paused = false;
                        turboMode = true;
                        break;
                    case 13339:
                        // If the warp to level 70 throws, the error is printed and warped stays
                        // unchanged.
                        try {
                            enterMenu(70);
                            redrawNeeded = true;
                            warped = true;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    case 14321:
                        paused = true;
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
                        cheatUnlockAll = true;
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

    /** While set, GameTable leaves out the seat chip counts, the all-in labels and the heads-up dealer button. */
    public static boolean hideSeats;
    /** While set, GameTable leaves out the seat chip counts at the showdown (phase 6). */
    public static boolean blocked;
    /** Set by GameTable when the tournament blinds go up, as it queues message 322. */
    public static boolean forcePrompt;

    /**
     * Renders into sheet slot `slot` of `sprite` the tiles that the frames of animation `track` use
     * (after the sprite's remap), so that the animation draws from the image cache.
     */
    static void loadSpriteFrame(PngTileSheet sprite, int track, int slot) {
        int remap = sprite.getRemapIndex();
        int first = sprite.getTileCount();
        int last = -1;
        for (int step = 0; step < sprite.getFrameKey(track); step++) {
            int frame = sprite.getFramePixel(track, step);
            for (int i = 0; i < sprite.getFrameId(frame); i++) {
                int tile = sprite.getTileCode(frame, i);
                // An index past the tile table names a nested frame, not a tile.
                if (tile >= sprite.getTileCount()) {
                    continue;
                }
                if (remap >= 0) {
                    tile = sprite.remapTables[remap][tile];
                }
                first = tile < first ? tile : first;
                last = tile > last ? tile : last;
            }
        }
        if (last >= first) {
            sprite.renderToCache(slot, first, last, 0);
        }
    }

    /**
     * Drops from sheet slot `slot` of `sprite` the cached images of the tiles that the frames of
     * animation `track` use (after the sprite's remap).
     */
    static void unloadSpriteFrame(PngTileSheet sprite, int track, int slot) {
        int remap = sprite.getRemapIndex();
        for (int step = 0; step < sprite.getFrameKey(track); step++) {
            int frame = sprite.getFramePixel(track, step);
            for (int i = 0; i < sprite.getFrameId(frame); i++) {
                int tile = sprite.getTileCode(frame, i);
                if (tile >= sprite.getTileCount()) {
                    continue;
                }
                sprite.clearCacheEntry(slot, remap >= 0 ? sprite.remapTables[remap][tile] : tile);
            }
        }
    }

    /**
     * Drops every cached image of `sprite` in sheet slot `slot`, or in all its slots when slot is
     * -1, and empties the ring cache entries that still point at them.
     */
    static void releaseSprite(PngTileSheet sprite, int slot) {
        if (sprite == null) {
            return;
        }
        for (int reg = 0; reg < PngTileSheet.cacheCursors.length; reg++) {
            for (int i = 0; i < PngTileSheet.cachedTileKeys[reg].length; i++) {
                if (PngTileSheet.cacheOwners[reg][i] == sprite
                        && (slot == -1 || PngTileSheet.cachedTileKeys[reg][i] >> 10 == slot)) {
                    PngTileSheet.cachedTileKeys[reg][i] = -1;
                    PngTileSheet.cacheOwners[reg][i] = null;
                }
            }
        }
        int end = slot == -1 ? sprite.sheetCount : slot + 1;
        for (int s = slot == -1 ? 0 : slot; s < end; s++) {
            for (int tile = 0; tile < sprite.getTileCount(); tile++) {
                sprite.clearCacheEntry(s, tile);
            }
        }
    }

    /**
     * Takes the language at scrollPos in the language menu (state 37): a language other than the
     * loaded one becomes languagePath and sets betSet, so the caller reloads the texts in state 4.
     */
    private static void applyChoice() {
        String path = menuItems[scrollPos];
        if (!path.equals(languagePath)) {
            languagePath = path;
            betSet = true;
        }
    }

    /**
     * Empties the menu stack down to the root menu 0.
     */
    private static void resetMenu() {
        menuDepth = 0;
        menuPath[0] = 0;
    }

    /**
     * Follows the map cursor to its new node: recounts that node's items with the first one
     * selected, and pages its description again from the first page.
     */
    private static void onCursorMoved() {
        initItemCount();
        computePageCount();
    }

    /**
     * Takes the item details off the map's lower panel, so it shows the caption and the node
     * description again; the callers set dirtyFlags bit 0x10 to have the panel repainted.
     */
    private static void redrawLowerPanel() {
        showDetails = false;
    }

    /**
     * Finishes a frame drawn straight onto the screen: restores the full-screen clip and paints
     * the soft-key labels chosen by setSoftKeys on top of it.
     */
    private static void flushScreen() {
        setClipRect(0, 0, screenWidth, screenHeight);
        drawSoftKeys();
    }

    /**
     * Asks the canvas to repaint the given screen rectangle.
     */
    private static void refreshArea(int x, int y, int width, int height) {
        current.repaint(x, y, width, height);
    }

    /**
     * Opens the lesson part that helpStep has moved on to: loadStage takes helpStep as its
     * selector and restarts the stage pages, and renderFrame then repaints the table panels into
     * the back buffer.
     */
    private static void advanceHelp() {
        dialogType = helpStep;
        loadStage();
        blinkTimer2 |= 0x10;
    }

    /**
     * Maps a seat kind to its banner panel: kinds 0 to 4 have their own panel, the generated kinds
     * 5 and 6 share panel 5 and kinds 7 and 8 share panel 6 (the two "/11" sheets).
     */
    static int clampIndex(byte kind) {
        if (kind >= 7) {
            return 6;
        }
        if (kind >= 5) {
            return 5;
        }
        return kind;
    }

    /**
     * Renders every tile of the sheet into its image cache for the given sheet index, so the
     * packed data can be dropped afterwards with clearCaches.
     */
    static void initTiles(PngTileSheet sheet, int sheetIndex) {
        sheet.renderToCache(sheetIndex, 0, -1, -1);
    }

    /**
     * Sheet index of the table artwork (bigSprites[2]): the venue of the session, the same index
     * that picks the band colour from colorTable.
     */
    private static int getActiveBet() {
        return session.getAvatarId();
    }

    /**
     * Starts the street banner (flop, turn, river) while a street of phases 3 to 5 is dealt;
     * showPhaseBanner sets screenCleared, so the banner opens once per street.
     */
    private static void clearScreenState() {
        byte phase = session.getPhase();
        if (phase >= 3 && phase <= 5) {
            showPhaseBanner();
        }
    }

    /**
     * Repaints the table background (the sheets and animation channels listed in animFrames) into
     * canvasGraphics; screenGraphics points there meanwhile because the channels render through it.
     */
    static void drawTableBackground() {
        Graphics g = screenGraphics;
        screenGraphics = canvasGraphics;
        drawSprites();
        screenGraphics = g;
    }

    /**
     * Drops the cached images of one sheet index (layer) of a loaded sheet; the sheet itself stays.
     */
    private static void clearLayer(PngTileSheet sheet, int layer) {
        if (sheet != null) {
            sheet.clearCacheEntry(layer, -1);
        }
    }

    /**
     * Asks for a full repaint of the table layer (bit 1 of dirtyFlags), which redraws every seat
     * in its idle pose before the next deal step.
     */
    private static void preparePhase() {
        dirtyFlags |= 1;
    }

    /**
     * Releases what applyState loaded for the table: seat figures, portraits, flag panels, the
     * background animation channels and the opponent's channel, then empties the image caches.
     */
    private static void releaseStageAssets() {
        for (int i = 0; i < characterSprites.length; i++) {
            characterSprites[i] = null;
        }
        for (int i = 0; i < cachedIcons.length; i++) {
            cachedIcons[i] = null;
        }
        for (int i = 0; i < bannerPanels.length; i++) {
            bannerPanels[i] = null;
        }
        animations = null;
        animCount = 0;
        animEntryCount = 0;
        audioPlayer = null;
        releaseAllCaches();
    }

    /**
     * Empties the image caches of all sheets; with sounds set the cached track data goes too and
     * is read again by loadTrack when a track is next played.
     */
    private static void clearCaches(boolean sounds) {
        releaseAllCaches();
        if (sounds) {
            resourceStreams = null;
        }
    }

    /**
     * Puts the menu selection on the first entry of the current menu that can be chosen, using
     * navigateMenu's rule; screens 37 and 39 let every entry be chosen, so they start at 0.
     */
    private static void findFirstSelectable() {
        cursorIndex = 0;
        if (currentKey2 == 37 || currentKey2 == 39) {
            return;
        }
        short[] menu = actionTable[menuPath[menuDepth]];
        for (int i = 0; i < itemCount; i++) {
            short[] entry = actionTable[menu[6 + i]];
            int type = entry[3];
            if (entry[1] != -1 && type != 1 && type != 3 && type != 4 && type != 5 && type != 6
                    && type != 10 && type != 13 && type != 14) {
                cursorIndex = i;
                return;
            }
        }
    }

    /**
     * Closes the yes/no dialog: clears its open flag and puts the answer back to no.
     */
    private static void closeDialog() {
        dialogOpen = false;
        confirmYes = false;
    }

    /**
     * Shows menu id on top of the menu stack: its action code becomes currentKey2, its row count
     * menuItemCount, the selection goes to its first selectable row, the root's scrolled window
     * (idleTicks) to the top with it, and the soft keys come from columns 4 and 5. The map (action
     * 4) is set up by resetSelection, one entry per reachable node.
     */
    private static void showMenu(int id) {
        menuPath[menuDepth] = id;
        currentKey2 = actionTable[id][0];
        itemCount = actionTable[id].length - 6;
        findFirstSelectable();
        idleTicks = 0;
        if (currentKey2 == 4) {
            resetSelection();
            itemCount = reachableNodes;
        }
        // The paged text (action 3) shows its row's text, 13 lines a page, from the first page.
        if (currentKey2 == 3) {
            message2 = getString(actionTable[id][1]);
            menuOptionCount = (fonts[0].wrapText(message2, 158, 0)[0] + 12) / 13;
            optionIndex = 0;
            needsRepaint = 1;
        }
        setSoftKeys(actionTable[id][4], actionTable[id][5]);
        redrawNeeded = true;
    }

    /**
     * Opens menu id one level deeper on the menu stack, so back returns to the menu below it.
     */
    private static void pushMenu(int id) {
        menuDepth++;
        showMenu(id);
    }

    /**
     * Opens menu id alone at the bottom of the menu stack (depth 0), as the in-game menus are.
     */
    private static void enterMenu(int id) {
        menuDepth = 0;
        showMenu(id);
    }

    /**
     * Puts the selection of the current menu on row index and asks for a repaint.
     */
    private static void setSelection(int index) {
        cursorIndex = index;
        redrawNeeded = true;
    }

    /**
     * Header of the statistics pages: the current menu's title with the current profile's name
     * under it, both centred in fonts[2]; the page body starts two lines lower.
     */
    private static void drawHeader() {
        PngTileSheet font = fonts[2];
        int lineHeight = font.getLineHeight();
        int title = actionTable[menuPath[menuDepth]][2];
        if (title > 0) {
            drawLabel(font, 2, getString(title), screenWidth >> 1, lineHeight >> 1, 17);
        }
        drawLabel(font, 0, playerNames[currentSlot], screenWidth >> 1, (lineHeight >> 1) + lineHeight, 17);
    }

    /**
     * Prepares the look editor (menu 58) for the current look: the value counts, the colour and
     * style indexes the editor steps, and the preview channel at (88, 188) bound to the look.
     */
    private static void applyProfileSettings() {
        colorCount = 2;
        styleCount = 1;
        shadeCount = 6;
        colorIndex = difficulty3;
        styleIndex = (byte) (cardSuit - (Seat.isValidTile(cardSuit) ? 5 : 7));
        audioPlayer.setPosition(88, 188);
        applyTheme();
    }

    /**
     * Closes the open tooltip and asks for the menu under it to be repainted.
     */
    private static void closeTooltip() {
        warped = false;
        redrawNeeded = true;
    }

    /**
     * Leaves the program through state 20, which stores the profiles and quits.
     */
    private static void exitGame() {
        setMode(20);
    }

    /**
     * Next value of the shared generator, made non-negative like randomInt does.
     */
    private static long random() {
        long n = random.nextLong();
        return n < 0 ? -n : n;
    }

    /**
     * Resumes the match saved in the current slot at once: applyLoadedSave restores its settings
     * and marks it for restoring, then the table load starts in state 12.
     */
    private static void resumeMatch() {
        applyLoadedSave();
        if (currentKey != 12) {
            setMode(12);
        }
    }

    /**
     * Banks the chips of a career cash table being left: balance (the player's stack) goes into
     * the current profile through updateCardStats, as at the end of a career tournament.
     */
    private static void initCampaign() {
        if (session.tableMode == 1) {
            updateCardStats();
        }
    }

    /**
     * Reads the profile records "poker100" to "poker102" into saveData2, the reverse of saveHeader:
     * name (bytes 9-16) and stats (from 17, readCardStats) of each slot, then the header bytes and
     * counters of the current slot's record. A missing record leaves an empty slot of 986 bytes.
     */
    private static void loadProfileData() {
        if (saveData2 == null) {
            saveData2 = new byte[3][];
        }
        boolean currentRead = false;
        for (int slot = 0; slot < 3; slot++) {
            byte[] data = readRecord("poker10" + slot);
            if (data == null) {
                data = new byte[986];
            } else if (slot == currentSlot) {
                currentRead = true;
            }
            saveData2[slot] = data;
            // The name is zero-padded to 8 bytes.
            int length = 0;
            while (length < 8 && data[9 + length] != 0) {
                length++;
            }
            playerNames[slot] = new String(data, 9, length);
            readCardStats(slot, 17, data);
        }
        if (currentRead) {
            byte[] data = saveData2[currentSlot];
            scrollPos = data[0];
            soundPending = data[1] != 0;
            resumeTrack = data[2] != 0;
            introShown = data[3] == 0;
            aiEnabled = data[4] != 0;
            achievements = readIntLe(data, 5);
        }
        // The counters are the current slot's own, zero for a slot without a record.
        hitFlag = saveData2[currentSlot][974];
        agility = saveData2[currentSlot][975];
        animTick3 = readIntLe(saveData2[currentSlot], 976);
    }

    /**
     * Hands an event report (a text and an event number) to the outside reporting service.
     */
    private static void saveRecord(String text, int event) {
        Storage.save(text, event);
    }

    /**
     * Starts the session of a newly seated table: empties the chip history and the records of the
     * current game.
     */
    static void refresh() {
        initHistory();
        resetRecords();
    }

    /**
     * Sets up the menu system before the menus are loaded (state 6): the menu stack (depths 0 to
     * 10, the deepest processInput can push) and the lesson "not visited" flags are created once,
     * and the root menu 0 is shown at depth 0, so the menus open on it after the load.
     */
    private static void loadMenu() {
        if (menuPath == null) {
            menuPath = new int[11];
        }
        // One flag per lesson badge (badge >> 1 is 0 to 5); a set flag makes the first visit show
        // the lesson intro.
        if (newBadges == null) {
            newBadges = new boolean[6];
            for (int i = 0; i < newBadges.length; i++) {
                newBadges[i] = true;
            }
        }
        menuDepth = 0;
        showMenu(0);
    }

    /**
     * Runs resource step 0..19 of a menu load (state 8): drops the table art left by a game, loads
     * the menu texts, the profiles (first load only), the two other fonts of "/2", the card faces
     * and icons of "/7", the front-end sheets of "/8", the soft-key, small-card and panel sheets of
     * "/9", the avatar sheets of "/10" (kinds 5 and 7, shared by 6 and 8, with their two remap
     * tables) and the avatar preview channel. Steps 17 to 19 load nothing.
     */
    private static void loadResourceStep(int step) {
        switch (step) {
            case 0:
                if (!firstLoad) {
                    releaseStageAssets();
                }
                break;
            case 1:
                loadLevel(languagePath, 2);
                break;
            case 2:
                // Step 3 of the first load made three empty profiles; the records replace them.
                if (firstLoad) {
                    loadProfileData();
                }
                break;
            case 3:
                // Font k of "/2" has its glyph map at entry 5 + k, as fonts[0] has entry 5.
                loadResource("/2");
                fonts[1] = createLayer(1, 0);
                fonts[1].loadGlyphs((short[]) loadData(6));
                break;
            case 4:
                fonts[3] = createLayer(3, 0);
                fonts[3].loadGlyphs((short[]) loadData(8));
                resetStream();
                fonts[4] = fonts[0];
                break;
            case 5:
                loadResource("/7");
                cardSheets[1] = createLayer(1, 0);
                break;
            case 6:
                cardSheets[2] = createLayer(2, 0);
                resetStream();
                break;
            case 7:
                // Title and backdrop stay loaded from the start screens; they are read again only
                // when missing. The title is rendered into its cache as at the start.
                loadResource("/8");
                if (hudSprites[0] == null) {
                    hudSprites[0] = createLayer(0, 0);
                    resetLayer(hudSprites[0], 0, 0, -1, true);
                }
                if (hudSprites[6] == null) {
                    hudSprites[6] = createLayer(6, 0);
                }
                break;
            case 8:
                hudSprites[2] = createLayer(2, 0);
                break;
            case 9:
                hudSprites[3] = createLayer(3, 0);
                hudSprites[4] = createLayer(4, 0);
                break;
            case 10:
                // Entry 7 is the backdrop drawScreen paints behind the avatar preview of menu 58.
                softKeyBar = createLayer(7, 0);
                hudSprites[8] = createLayer(8, 0);
                resetStream();
                break;
            case 11:
                loadResource("/9");
                sprites2[0] = createLayer(0, 0);
                break;
            case 12:
                sprites2[4] = createLayer(4, 0);
                break;
            case 13:
                sprites2[7] = createLayer(7, 0);
                resetStream();
                break;
            case 14:
                // animBanks is indexed by cardSuit - 5; kind 6 uses the sheet of kind 5.
                loadResource("/10");
                if (animBanks == null) {
                    animBanks = new PngTileSheet[4];
                }
                animBanks[0] = createLayer(5, 0);
                for (int i = 0; i < 2; i++) {
                    animBanks[0].setRemapTable(i, readChunk(9 + i));
                }
                animBanks[1] = animBanks[0];
                break;
            case 15:
                // Kind 7 (and 8) takes remap entries 9 + 2 * (7 - 5), as Seat.loadSprite reads.
                animBanks[2] = createLayer(7, 0);
                for (int i = 0; i < 2; i++) {
                    animBanks[2].setRemapTable(i, readChunk(13 + i));
                }
                animBanks[3] = animBanks[2];
                resetStream();
                break;
            case 16:
                if (audioPlayer == null) {
                    audioPlayer = new AdpcmChannel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the enabled tracks below count from pack "/6" into resourceStreams, so they start
     * without opening the pack; a track already read is kept.
     */
    private static void loadSounds(int count) {
        try {
            if (resourceStreams == null) {
                resourceStreams = new ByteArrayInputStream[28];
            }
            loadResource("/6");
            for (int t = 0; t < count && t < 28; t++) {
                if (boolTable[t] && resourceStreams[t] == null) {
                    resourceStreams[t] = new ByteArrayInputStream(readChunk(t));
                }
            }
            resetStream();
        } catch (Exception e) {
        }
    }

    /**
     * Restarts the frame-counted timers after a load, so the next screen starts them from zero:
     * the blink phase read by tickBlink (resetMenuAnimation), the map marker's auto-move timer and
     * the idle counter.
     */
    private static void resetTimers() {
        resetMenuAnimation();
        autoTimer = 0;
        idleTime = 0;
    }

    /**
     * Gives the player back the table look that a lesson or help load replaced (runLoadStep sets
     * cardSuit, cardFlagB and difficulty3 to 5, 0 and 0 for the lesson figures): the look saved in
     * the current profile (record bytes 950 to 953) and, on a return into a running table, the
     * frames of the human seat, which took them from these fields when it was built.
     */
    private static void restoreProgress() {
        byte[] record = saveData2 != null ? saveData2[currentSlot] : null;
        if (record != null && record[950] == 1) {
            cardSuit = record[953];
            cardFlagB = record[951];
            difficulty3 = record[952];
        }
        if (fromGame && session != null && session.seats[0] != null) {
            difficulty3 = (byte) session.seats[0].startFrame;
            cardFlagB = (byte) session.seats[0].endFrame;
        }
        colorIndex = difficulty3;
    }

    /**
     * Puts the loaded table straight into play, as state 15 does after the match setup: pending
     * results are dropped, the table layers are repainted, the table is no longer frozen and the
     * in-game soft keys are set; startRound restarts the table at in-table state 1 and playMusic
     * starts the match track 4.
     */
    private static void enterGame(boolean startRound, boolean playMusic) {
        resultsMode = false;
        gameOver = false;
        dirtyFlags |= 9;
        exiting = false;
        redrawNeeded = true;
        returnState = -1;
        setSoftKeys(4, -1);
        if (startRound) {
            setState((byte) 1);
        }
        if (playMusic) {
            playSound(0, 4, 1);
        }
    }

    /**
     * Leaves the help viewer for the running table: the sheets the lesson transition loaded are
     * dropped and the table is loaded again in state 12, which keeps the session (fromGame).
     */
    private static void returnToGame() {
        releaseResources();
        setMode(12);
    }

    /**
     * Prepares the way back to the title screen: the music stops and the next menu load ends on
     * the press-key title (nextScreen 0).
     */
    private static void returnToTitle() {
        stopMusic();
        nextScreen = 0;
        redrawNeeded = true;
    }

    /**
     * Ends the program from state 20, after the profiles are saved: the music stops and the MIDlet
     * is destroyed (GloftTHM2.destroyApp drops the canvas and notifies the platform).
     */
    private void quitApp() {
        stopMusic();
        ((GloftTHM2) midlet2).destroyApp(true);
    }
}
