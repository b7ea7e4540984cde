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
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Game2
extends Canvas
implements Runnable {
    private int frameMillis = 64;
    private long endTime = 2048;
    private static MIDlet midlet;
    private Image imageE;
    /**
     * Required value of the first byte of an encrypted blob; decryptData rejects any other header
     * byte.
     */
    private byte byteG = 2;
    /**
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
    private static int indexS2;
    /**
     * Offset subtracted from each string hash before comparison; the constructor sets it to 0.
     */
    private static long checksumBase;
    private static String[] strings;
    private static byte[] data;
    /**
     * Expected hashes of strings[4], strings[8] and strings[16] after the offset is subtracted.
     */
    private static int expectedChecksum4 = -2036665408;
    private static int expectedChecksum8 = -500627498;
    private static int expectedChecksum16 = -270746416;
    private static int frameCounter;
    public static boolean paused;
    public static boolean dirty2;
    private static int bestRankB;
    private static String message;
    private static int activeSlot2;
    private static int colCursor;
    public static int volume;
    protected static Graphics canvasGraphics;
    private static Card[][] tiles;
    private static Card[] buttonRow;
    private static InputStream dataStream;
    /**
     * Running count of bytes consumed by the stream readers, updated by readCountedByte and
     * readFully.
     */
    private static int bytesRead;
    /**
     * String table: dataIndex holds dataCount+1 start offsets into dataBytes, and entry i spans
     * dataIndex[i] up to dataIndex[i+1].
     */
    private static int dataCount;
    private static String encoding;
    private static byte[] dataBytes;
    private static int[] dataIndex;
    private static String[] nameArray;
    private static RecordStore recordStore;
    /**
     * Last colour passed to setFillColor, cached so the one-element kTable is refilled only on
     * change.
     */
    private static int fillColor2;
    private static int[] kTable;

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
            throw Game2.sneakyThrow(throwable);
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
        return indexS2 >= 1 ? System.currentTimeMillis() : 0;
    }

    /**
     * With a class, the lookup uses that class's relative rules. Without one, a leading "/" is
     * added, so "x.png" is looked up as "/x.png" from the archive root through the String class.
     * The result is null until the start counter reaches 1.
     */
    public static InputStream getResource(Class clazz, String string) {
        if (indexS2 >= 1) {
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
        return Display.getDisplay(midlet).getCurrent() == null ? null : (indexS2 < 1 ? null : Display.getDisplay(midlet).getCurrent());
    }

    private void incrementStartCount() {
        ++indexS2;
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
            this.imageE = Image.createImage(Game2.data, 80, Game2.data.length - 80);
            Game2.data = null;
            if (this.imageE == null) {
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
    public static boolean checkChecksum8() {
        return expectedChecksum8 != Game2.computeHash(strings[8]) - checksumBase;
    }

    public static boolean checkChecksum4() {
        return expectedChecksum4 != Game2.computeHash(strings[4]) - checksumBase;
    }

    public static boolean checkChecksum16() {
        return expectedChecksum16 != Game2.computeHash(strings[16]) - checksumBase;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Generics are erased, so the cast does nothing at run time and the original throwable
        // propagates unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) throwable;
    }
}
