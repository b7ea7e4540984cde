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
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game2
extends Canvas
implements Runnable {
    private static int counter;
    public static boolean enabled;
    public static boolean active;
    private static int[][] intTable;
    static PngTileSheet[] tileSheets;
    private static byte byteFlag;
    private static int level;
    private static byte byteMode;
    private static GameHandler handler;
    private static byte[] byteData;
    public static boolean ready;
    private static String text;
    private static String label;
    public static boolean visible;
    private static int amount;
    private static int quantity;
    public static byte type;
    private static PngTileSheet sheet;
    private static GameItem item;
    private static int total;
    private static int count;
    public static int[] values;
    private static byte[][] byteTables;
    private static String title;
    private static String message;
    private static boolean[] flags;
    private static int slot;
    private static int start;
    private static int end;
    private static int step;
    private static int delay;
    private static int timer;
    private static int cursor;
    private static short[][] shortTables;
    private static GameItem[] items;
    private static short[] shortValues;
    public static int result;
    private static Image image;
    public static Graphics screenGraphics;
    private static Graphics bufferGraphics;
    private static Graphics clipGraphics;
    static boolean debugFlag;
    private static int currentKey;
    private static long frameStart;
    private static boolean repaintPending;
    private static int screenWidth;
    private static int screenHeight;
    private static Display display;
    private static boolean painting;
    private static MIDlet midlet2;
    private static int centerX;
    private long frameTime;
    static int frameDelta;
    private static long lastTime;
    private static int accumulatedMs;
    private static int frameCount;
    /**
     * Per-frame snapshot of keyInput: 0 means idle, a positive value counts the frames the key has
     * been held, and a negative value means it was released since the previous frame.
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
    private static Hashtable primaryKeys;
    private static Hashtable secondaryKeys;
    private static int cellSize2;
    private static Random random;
    private static int sortStride;
    private static int sortOffset;
    private static int[] sortOrder;
    private static int[] sortKeys;
    private static String currentName;
    private static InputStream dataStream;
    /**
     * 1 reads files through getResource and 3 reads resourceData from dataStart; openStream
     * returns null for any other value.
     */
    private static int sourceType;
    private static byte[] resourceData;
    private static int dataStart;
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
    private static int bytesRead;
    private static String[] strings;
    private int decodeIndex = 0;
    private int frameMillis;
    private long endTime;
    private static long checksum;
    private Image introImage;
    private byte phase = 2;
    private int progress;
    private int loadIndex;
    private int cycle;
    private int round;
    private long stamp;
    private static int launchStage;

    public static void initGame() {
        Game2.startGame();
    }

    /**
     * Builds a tile sheet from the payload of chunk entry layer and then picks its active sheet.
     * Sheet 0 is chosen when currentKey is 8 and level is 6 or 16 (16 - 10 == 6), or when
     * currentKey is 3 and layer is 0; every other case selects sheet 1.
     */
    private static PngTileSheet createLayer(int layer, int column) {
        PngTileSheet png = new PngTileSheet();
        png.loadPacked(Game2.readChunk(layer), 0);
        png.setActiveSheet(currentKey == 8 && (level - 10 == 6 || level == 6) || currentKey == 3 && layer == 0 ? 0 : 1);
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
                    repaintPending = false;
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
            Game2.clearTileArrays();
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
        accumulatedMs += frameDelta;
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
        secondaryKeys = new Hashtable();
        primaryKeys = new Hashtable();
    }

    /**
     * Maps a key code to a slot value in the secondary table when secondState is true, otherwise
     * in the primary table, replacing any earlier mapping.
     */
    private static void setKeyState(boolean secondState, int keyCode, int value) {
        Integer integer = new Integer(keyCode);
        Hashtable hashtable = secondState ? secondaryKeys : primaryKeys;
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
        if (primaryKeys == null) {
            return 0;
        }
        if ((integer = (Integer)primaryKeys.get(integer2)) != null) {
            return integer.byteValue();
        }
        if ((integer = (Integer)secondaryKeys.get(integer2)) != null) {
            return integer.byteValue();
        }
        return 0;
    }

    /**
     * Zeroes both key arrays, and does nothing if either is not allocated yet.
     */
    private static void clearTileArrays() {
        if (keyStates == null) return;
        if (keyInput == null) return;
        for (int i = 0; i < cellSize2; ++i) {
            keyStates[i] = 0;
            keyInput[i] = 0;
        }
    }

    private static void clearTile(int index) {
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
    private static int findTileNegative() {
        int i = cellSize2;
        while (--i >= 0) {
            if (keyStates[i] >= 0) continue;
            return i;
        }
        return -1;
    }

    private static boolean isTileOne(int index) {
        if (keyStates[index] != 1) return false;
        return true;
    }

    private static boolean isTileNegative(int index) {
        if (keyStates[index] >= 0) return false;
        return true;
    }

    /**
     * Returns a value from low up to high - 1, or high itself when the bounds are equal. For
     * example, with low 3, high 7 and a random 10, the result is 3 + 10 % 4 = 5.
     */
    static int randomRange(int low, int high) {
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

    static final int absValue(int n) {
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
        dataStart = 0;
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
            inputStream = new ByteArrayInputStream(resourceData, dataStart, resourceData.length - dataStart);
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
    private static Object readObject(int position) {
        Game2.seekChunk(position);
        bytesRead = 0;
        Object object = Game2.readValue(dataStream);
        dataOffset += bytesRead;
        return object;
    }

    /**
     * Passing null restores the graphics context of the current frame.
     */
    static final void setCurrentGraphics(Graphics g) {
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

    static final int getClipX2(Graphics g) {
        return g.getClipX();
    }

    static final int getClipY2(Graphics g) {
        return g.getClipY();
    }

    static final int drawLabel(Graphics g) {
        return g.getClipWidth();
    }

    static final int getClipHeight2(Graphics g) {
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
    static short readShortLe(byte[] byArray, int index) {
        short s = (short)(byArray[index++] & 0xFF | (byArray[index] & 0xFF) << 8);
        return s;
    }

    private static int readIntLe(byte[] byArray, int index) {
        int n = byArray[index++] & 0xFF | (byArray[index++] & 0xFF) << 8 | (byArray[index++] & 0xFF) << 16 | (byArray[index] & 0xFF) << 24;
        return n;
    }
}
