import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PngTileSheet {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};

    private static final byte[] IHDR_TYPE = {0x49, 0x48, 0x44, 0x52};
    private static final byte[] PLTE_TYPE = {0x50, 0x4C, 0x54, 0x45};
    private static final byte[] TRNS_TYPE = {0x74, 0x52, 0x4E, 0x53};
    private static final byte[] IDAT_TYPE = {0x49, 0x44, 0x41, 0x54};

    private static final byte[] PLTE_HEADER = {0x08, 0x03, 0x00, 0x00, 0x00};

    private static final byte[] IEND_TRAILER = {0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82};

    private static final byte[] ZLIB_HEADER = {0x78, (byte) 0x9C, 0x01};

    private static int[] crcTable;

    public static boolean verbose = false;
    private static boolean loaded = 0 != 0;
    private static int pixelCount = 0;
    private static int cursorY = 0;

    private int activeSheet = -1;
    static short[][] cachedTileKeys;
    static int[] cacheCursors;
    private static int[] cacheSizes;
    static PngTileSheet[][] cacheOwners;

    private int savedX = -1;
    private int savedY = -1;
    private static final boolean flagReady = 0 == 1;

    private static int[] scratchBuffer = null;
    private boolean animating = false;
    private static int savedFrame;
    public static int maxLineWidth;
    public static int textHeight;

    private boolean dirty = false;
    private int lineHeight;
    private int lineSpacing;
    private int spaceWidth;
    private int offsetX = 0;
    private int ascent;
    private boolean underlined = 0 != 0;
    private boolean emboldened = 0 != 0;

    private byte[] paletteIndexBytesUnused = null;

    private short[][] glyphBuckets;
    private short bucketCount;
    private int currentFrame = -1;
    private int[] blitBox = new int[4];

    private static short[] wrapBuffer;
    private static int lineStart = -1;
    private static int lineEnd = -1;
    private static int maxChars = -1;
    private static int clipLimit = -1;
    private static int tileLimit = -1;
    private static int measureMode = 0;
    static int[] argbBuffer;
    private static int[] altArgbBuffer;
    private int tileCount;
    private byte[] tileWidths;
    private byte[] tileHeights;
    private short[] shapeCoords;
    private short[] shapeIndexMap;
    private byte[] frameIds;
    private short[] frameOffsets;
    private byte[] anchorBytes;
    private short[] anchorShorts;
    private byte[] rawBytes;
    private short[] rawShorts;
    private short[] segmentStarts;
    private byte[] tileIndices;
    private byte[] tileFlags;
    private short[] tileDx;
    private short[] tileDy;
    private byte[] tileAlpha;
    private byte[] frameKeys;
    private short[] frameIndex;
    private byte[] indexBytes;
    private short[] indexShorts;
    private byte[] frameBytes;
    private short[] frameLeft;
    private short[] frameTop;
    private byte[] frameTransform;
    short[][] remapTables;
    private int remapIndex;
    private byte[] compressedFrames;
    private int[] compressedOffsets;
    private int formatFlags;
    private short[][] sourceTiles;
    private int[][] palettes;
    private byte[] sourceData;

    public int sheetCount;
    private int paletteSize;
    private int currentSheet;
    private boolean hasAlpha;
    private boolean hasTransparency;
    private int renderFlags;
    private short paletteType;
    private int indexMask;
    private int indexShift;
    static int fallbackWidth = 208;

    private int[][][] argbCache;
    Image[][] imageCache;

    private static final int[] rotationMapA = {0, 2, 1, 3, 5, 7, 4, 6};
    private static final int[] flipMapX = {1, 0, 3, 2, 6, 7, 4, 5};
    private static final int[] flipMapY = {2, 3, 0, 1, 5, 4, 7, 6};
    private static final int[] rotateMap = {4, 5, 6, 7, 3, 2, 1, 0};
    private byte[] tileTypes;
    private byte[] tileOpacity;
    private int[] tileColors;
    private static int boundMinX;
    private static int boundMinY;
    private static int boundMaxX;
    private static int boundMaxY;
    private static int[] decodeOutput = new int[4];

    private static boolean gcEnabled = 1 != 0;
    static boolean debugMode = 0 != 0;
    static char placeholderChar = '|';

    private int paletteIndex = -1;

    private static final int ASCII_SPACE = 0x20;
    private static final int FLAG_BOLD = 0x1000;
    private static final int FLAG_UNDERLINE = 0x2000;

    public PngTileSheet() {
    }

    static {
        byte[] iendType = {0x49, 0x45, 0x4E, 0x44};
        byte[] ihdrDataRest = {0x08, 0x06, 0x00, 0x00, 0x00};
        crcTable = new int[256];
    }

    public final void load(byte[] _data, int _offset) {
        if (_data == null) {
            return;
        }
        try {
            if (gcEnabled) {
                System.gc();
            }
            int _pos = _offset;
            _pos++;
            _pos++;
            formatFlags = (_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8) + ((_data[_pos++] & 0xFF) << 16)
                    + ((_data[_pos++] & 0xFF) << 24);

            // tiles: a type marker, then optional colour, gradient, size and shape data
            tileCount = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
            if (tileCount > 0) {
                tileWidths = new byte[tileCount];
                tileHeights = new byte[tileCount];
                int _shapeCount = 0;
                int _shapeLen = 0;
                short[][] _shapes = null;
                if ((formatFlags & 4) != 0) {
                    tileOpacity = new byte[tileCount];
                }
                boolean _hasColor = false;
                boolean _hasSize = false;
                for (int _t = 0; _t < tileCount; _t++) {
                    boolean _hasArc = false;
                    boolean _hasTriangle = false;
                    boolean _hasGradient = false;
                    int _marker = _data[_pos] & 0xFF;
                    if (_marker == 0) {
                        _pos++;
                        _hasColor = false;
                        _hasSize = true;
                        if ((formatFlags & 4) != 0) {
                            tileOpacity[_t] = _data[_pos++];
                        }
                    } else if (_marker == 255) {
                        _pos++;
                        allocTileArrays(tileCount);
                        tileTypes[_t] = 1;
                        _hasColor = true;
                        _hasSize = true;
                    } else if (_marker == 254) {
                        _pos++;
                        allocTileArrays(tileCount);
                        tileTypes[_t] = 2;
                        _hasColor = true;
                        _hasSize = true;
                    } else if (_marker == 253) {
                        _pos++;
                        allocTileArrays(tileCount);
                        tileTypes[_t] = 5;
                        _hasColor = false;
                        _hasSize = true;
                    } else if (_marker == 252) {
                        _pos++;
                        allocTileArrays(tileCount);
                        tileTypes[_t] = 3;
                        _hasColor = true;
                        _hasSize = true;
                        _hasArc = true;
                    } else if (_marker == 251) {
                        _pos++;
                        allocTileArrays(tileCount);
                        tileTypes[_t] = 4;
                        _hasColor = true;
                        _hasSize = true;
                        _hasArc = true;
                    } else if (_marker == 250) {
                        _pos++;
                        allocTileArrays(tileCount);
                        tileTypes[_t] = 6;
                        _hasColor = true;
                        _hasSize = false;
                        _hasTriangle = true;
                    } else if (_marker == 249) {
                        _pos++;
                        allocTileArrays(tileCount);
                        tileTypes[_t] = 7;
                        _hasColor = true;
                        _hasSize = false;
                        _hasTriangle = true;
                    } else if (_marker == 248) {
                        _pos++;
                        allocTileArrays(tileCount);
                        tileTypes[_t] = 8;
                        _hasColor = true;
                        _hasSize = true;
                        _hasTriangle = false;
                    } else if (_marker == 247) {
                        _pos++;
                        allocTileArrays(tileCount);
                        tileTypes[_t] = 9;
                        _hasColor = true;
                        _hasGradient = true;
                        _hasSize = true;
                        _hasTriangle = false;
                    }
                    if (_hasColor) {
                        tileColors[_t] = (_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8) + ((_data[_pos++] & 0xFF) << 16)
                                + ((_data[_pos++] & 0xFF) << 24);
                    }
                    if (_hasGradient) {
                        if (_shapes == null) {
                            _shapes = new short[tileCount][];
                        }
                        short[] _shape = new short[3];
                        int _color = (_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8) + ((_data[_pos++] & 0xFF) << 16)
                                + ((_data[_pos++] & 0xFF) << 24);
                        _shape[0] = (short) _color;
                        _shape[1] = (short) (_color >> 16);
                        _shape[2] = (short) _data[_pos++];
                        _shapes[_t] = _shape;
                        _shapeCount++;
                        _shapeLen += 3;
                    }
                    if (_hasSize) {
                        tileWidths[_t] = _data[_pos++];
                        tileHeights[_t] = _data[_pos++];
                    }
                    if (_hasArc) {
                        if (_shapes == null) {
                            _shapes = new short[tileCount][];
                        }
                        short[] _shape = new short[2];
                        _shape[0] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                        _shape[1] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                        _shapes[_t] = _shape;
                        _shapeCount++;
                        _shapeLen += 2;
                    }
                    if (_hasTriangle) {
                        if (_shapes == null) {
                            _shapes = new short[tileCount][];
                        }
                        short[] _shape = new short[4];
                        _shape[0] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                        _shape[1] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                        _shape[2] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                        _shape[3] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                        _shapes[_t] = _shape;
                        _shapeCount++;
                        _shapeLen += 4;
                    }
                }
                if (_shapeCount > 0) {
                    // flatten the per-tile shape data into one array plus a (tile, offset) lookup
                    shapeCoords = new short[_shapeLen];
                    shapeIndexMap = new short[_shapeCount << 1];
                    int _n = 0;
                    short _out = 0;
                    for (short _t = 0; _t < tileCount; _t++) {
                        int _len;
                        if (tileTypes[_t] == 3 || tileTypes[_t] == 4) {
                            _len = 2;
                        } else if (tileTypes[_t] == 6 || tileTypes[_t] == 7) {
                            _len = 4;
                        } else if (tileTypes[_t] == 9) {
                            _len = 3;
                        } else {
                            _len = -1;
                        }
                        if (_len > 0) {
                            shapeIndexMap[_n << 1] = _t;
                            shapeIndexMap[(_n << 1) + 1] = _out;
                            for (int _j = 0; _j < _len; _j++) {
                                shapeCoords[_out] = _shapes[_t][_j];
                                _out++;
                            }
                            _shapes[_t] = null;
                            _n++;
                        }
                    }
                }
            }

            // tile placements inside frames
            short _placementCount = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
            if (_placementCount > 0) {
                tileIndices = new byte[_placementCount];
                tileDx = new short[_placementCount];
                tileDy = new short[_placementCount];
                tileFlags = new byte[_placementCount];
                if ((formatFlags & 0x4000) != 0) {
                    tileAlpha = new byte[_placementCount];
                }
                for (int _i = 0; _i < _placementCount; _i++) {
                    tileIndices[_i] = _data[_pos++];
                    if ((formatFlags & 0x400) == 0) {
                        tileDx[_i] = (short) _data[_pos++];
                        tileDy[_i] = (short) _data[_pos++];
                    } else {
                        tileDx[_i] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                        tileDy[_i] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                    }
                    if ((formatFlags & 0x4000) != 0) {
                        tileAlpha[_i] = _data[_pos++];
                    }
                    tileFlags[_i] = _data[_pos++];
                }
            }

            if ((formatFlags & 0x8000) != 0) {
                short _rawCount = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                if ((formatFlags & 0x400) == 0) {
                    rawBytes = new byte[_rawCount << 2];
                    System.arraycopy(_data, _pos, rawBytes, 0, _rawCount << 2);
                    _pos += _rawCount << 2;
                } else {
                    rawShorts = new short[_rawCount << 2];
                    _pos = readShorts(_data, _pos, rawShorts, 0, _rawCount << 2, false);
                }
            }

            // frames
            short _frameCount = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
            if (_frameCount > 0) {
                frameIds = new byte[_frameCount];
                frameOffsets = new short[_frameCount];
                if ((formatFlags & 0x8000) != 0) {
                    segmentStarts = new short[_frameCount + 1];
                }
                short _segment = 0;
                for (int _i = 0; _i < _frameCount; _i++) {
                    frameIds[_i] = _data[_pos++];
                    frameOffsets[_i] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                    if ((formatFlags & 0x8000) != 0) {
                        segmentStarts[_i] = _segment;
                        _segment += _data[_pos++];
                    }
                }
                if ((formatFlags & 0x8000) != 0) {
                    segmentStarts[segmentStarts.length - 1] = _segment;
                }
                if ((formatFlags & 0x1000) == 0) {
                    int _len = _frameCount << 2;
                    if ((formatFlags & 0x400) == 0) {
                        anchorBytes = new byte[_len];
                        for (int _j = 0; _j < _len; _j++) {
                            anchorBytes[_j] = _data[_pos++];
                        }
                    } else {
                        anchorShorts = new short[_len];
                        for (int _j = 0; _j < _len; _j++) {
                            anchorShorts[_j] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                        }
                    }
                }
            }

            // frame parts of animation sequences
            short _partCount = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
            if (_partCount > 0) {
                if ((formatFlags & 0x200000) != 0) {
                    indexShorts = new short[_partCount];
                } else {
                    indexBytes = new byte[_partCount];
                }
                frameBytes = new byte[_partCount];
                frameLeft = new short[_partCount];
                frameTop = new short[_partCount];
                frameTransform = new byte[_partCount];
                for (int _i = 0; _i < _partCount; _i++) {
                    if ((formatFlags & 0x200000) != 0) {
                        indexShorts[_i] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                    } else {
                        indexBytes[_i] = _data[_pos++];
                    }
                    frameBytes[_i] = _data[_pos++];
                    if ((formatFlags & 0x40000) == 0) {
                        frameLeft[_i] = (short) _data[_pos++];
                        frameTop[_i] = (short) _data[_pos++];
                    } else {
                        frameLeft[_i] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                        frameTop[_i] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                    }
                    frameTransform[_i] = _data[_pos++];
                }
            }

            // sequences
            short _sequenceCount = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
            if (_sequenceCount > 0) {
                frameKeys = new byte[_sequenceCount];
                frameIndex = new short[_sequenceCount];
                for (int _i = 0; _i < _sequenceCount; _i++) {
                    frameKeys[_i] = _data[_pos++];
                    frameIndex[_i] = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                }
            }

            if (tileCount <= 0) {
                if (gcEnabled) {
                    System.gc();
                }
                return;
            }

            // palettes and compressed pixel data
            if ((formatFlags & 0x1000000) != 0 && _pos < _data.length) {
                short _encoding = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                sheetCount = _data[_pos++] & 0xFF;
                paletteSize = _data[_pos++] & 0xFF;
                if (paletteSize == 0) {
                    paletteSize = 256;
                }
                if (palettes == null) {
                    palettes = new int[16][];
                }
                for (int _p = 0; _p < sheetCount; _p++) {
                    palettes[_p] = new int[paletteSize];
                    if (_encoding == 17476) {
                        // 4 bits per channel ARGB
                        for (int _c = 0; _c < paletteSize; _c++) {
                            short _v = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                            if ((_v & 0xf000) != 61440) {
                                hasAlpha = true;
                                if ((_v & 0xf000) != 0) {
                                    hasTransparency = true;
                                }
                            }
                            palettes[_p][_c] = (_v & 0xf000) << 16 | (_v & 0xf000) << 12 | (_v & 0xf00) << 12
                                    | (_v & 0xf00) << 8 | (_v & 0xf0) << 8 | (_v & 0xf0) << 4 | (_v & 0xf) << 4
                                    | _v & 0xf;
                        }
                    } else if (_encoding == 21781) {
                        // 1 bit alpha, 5 bits per colour channel
                        for (int _c = 0; _c < paletteSize; _c++) {
                            short _v = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                            int _alpha = -16777216;
                            if ((_v & 0x8000) != 32768) {
                                _alpha = 0;
                                hasAlpha = true;
                            }
                            int _argb = _alpha | (_v & 0x7c00) << 9 | (_v & 0x3e0) << 6 | (_v & 0x1f) << 3;
                            if (_argb == 16253176) {
                                _argb = 16711935;
                            }
                            palettes[_p][_c] = _argb;
                        }
                    } else if (_encoding == 25861) {
                        // 5-6-5 RGB with one colour reserved as transparent
                        for (int _c = 0; _c < paletteSize; _c++) {
                            short _v = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                            int _alpha = -16777216;
                            if ((_v & 0xffff) == 63519) {
                                _alpha = 0;
                                hasAlpha = true;
                            }
                            int _argb = _alpha | (_v & 0xf800) << 8 | (_v & 0x7e0) << 5 | (_v & 0x1f) << 3;
                            if (_argb == 16253176) {
                                _argb = 16711935;
                            }
                            palettes[_p][_c] = _argb;
                        }
                    }
                }
                paletteType = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                if (paletteType == 25840 || paletteType == -22976) {
                    // number of index bits needed for the palette
                    int _v = paletteSize - 1;
                    indexMask = 1;
                    indexShift = 0;
                    while (_v != 0) {
                        _v >>= 1;
                        indexMask <<= 1;
                        indexShift++;
                    }
                    indexMask--;
                }
                if (tileCount > 0) {
                    compressedOffsets = new int[tileCount];
                    int _total = 0;
                    int _start = _pos;
                    for (int _t = 0; _t < tileCount; _t++) {
                        int _size;
                        if ((formatFlags & 0x80) != 0) {
                            _size = (_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8) + ((_data[_pos++] & 0xFF) << 16)
                                    + ((_data[_pos++] & 0xFF) << 24);
                        } else {
                            _size = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                        }
                        compressedOffsets[_t] = _total;
                        _total += _size;
                        _pos += _size;
                    }
                    _pos = _start;
                    compressedFrames = new byte[_total];
                    for (int _t = 0; _t < tileCount; _t++) {
                        int _size;
                        if ((formatFlags & 0x80) != 0) {
                            _size = (_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8) + ((_data[_pos++] & 0xFF) << 16)
                                    + ((_data[_pos++] & 0xFF) << 24);
                        } else {
                            _size = (short) ((_data[_pos++] & 0xFF) + ((_data[_pos++] & 0xFF) << 8));
                        }
                        System.arraycopy(_data, _pos, compressedFrames, compressedOffsets[_t], _size);
                        _pos += _size;
                    }
                }
            }

            remapTables = new short[16][];
            remapIndex = -1;
            if ((formatFlags & 0x1000) != 0) {
                // frame bounds are computed from the tiles instead of being stored
                int _frames = getFrameCount();
                if (_frames > 0) {
                    int _k = 0;
                    if ((formatFlags & 0x400) == 0 && (renderFlags & 4) == 0) {
                        anchorBytes = new byte[_frames << 2];
                        for (int _f = 0; _f < _frames; _f++) {
                            measureInto(decodeOutput, _f, 0, 0, 0);
                            anchorBytes[_k++] = (byte) decodeOutput[0];
                            anchorBytes[_k++] = (byte) decodeOutput[1];
                            anchorBytes[_k++] = (byte) (decodeOutput[2] - decodeOutput[0]);
                            anchorBytes[_k++] = (byte) (decodeOutput[3] - decodeOutput[1]);
                        }
                    } else {
                        anchorShorts = new short[_frames << 2];
                        for (int _f = 0; _f < _frames; _f++) {
                            measureInto(decodeOutput, _f, 0, 0, 0);
                            anchorShorts[_k++] = (short) decodeOutput[0];
                            anchorShorts[_k++] = (short) decodeOutput[1];
                            anchorShorts[_k++] = (short) (decodeOutput[2] - decodeOutput[0]);
                            anchorShorts[_k++] = (short) (decodeOutput[3] - decodeOutput[1]);
                        }
                    }
                }
            } else if ((renderFlags & 4) != 0) {
                renderFlags &= ~4;
            }
            if (gcEnabled) {
                System.gc();
            }
        } catch (Exception _e) {
            return;
        }
    }

    private void allocTileArrays(int _i) {
        if (tileTypes == null) {
            tileTypes = new byte[_i];

            int _i2 = 0;
            while (!(_i2 >= _i)) {
                tileTypes[_i2] = 0;
                _i2++;
            }
        }

        if (tileColors == null) {
            tileColors = new int[_i];
        }
    }

    final void clearCaches() {
        sourceTiles = null;
        sourceData = null;
        palettes = null;
        compressedFrames = null;
        compressedOffsets = null;
        if (gcEnabled) {
            System.gc();
        }
    }

    final void setRemapTable(int _slot, byte[] _data) {
        if (remapTables[_slot] != null) {
            int _i = 0;
            if (!(_data == null)) {
                while (!(_i >= _data.length)) {
                    int _from = (_data[_i++] & 0xFF) + ((_data[_i++] & 0xFF) << 8);
                    int _to = (_data[_i++] & 0xFF) + ((_data[_i++] & 0xFF) << 8);
                    remapTables[_slot][_from] = (short) _to;
                }
            }
        } else {
            remapTables[_slot] = new short[tileCount];
            int _i = 0;

            while (!(_i >= tileCount)) {
                remapTables[_slot][_i] = (short) _i;
                _i++;
            }

            if (_data == null) {
                return;
            }

            int _i2 = 0;
            while (!(_i2 >= _data.length)) {
                int _from = (_data[_i2++] & 0xFF) + ((_data[_i2++] & 0xFF) << 8);
                int _to = (_data[_i2++] & 0xFF) + ((_data[_i2++] & 0xFF) << 8);
                remapTables[_slot][_from] = (short) _to;
            }
        }
    }

    final void setRemapIndex(int _idx) {
        remapIndex = _idx;
    }

    final int getRemapIndex() {
        return remapIndex;
    }

    public final int getFrameByte(int _i, int _i2) {
        return frameBytes[frameIndex[_i] + _i2] & 0xFF;
    }

    public final int getFrameKey(int _i) {
        return frameKeys[_i] & 0xFF;
    }

    final int getFrameId(int _i) {
        return frameIds[_i] & 0xFF;
    }

    private int getTileType(int _tile) {
        if (!(tileTypes != null)) {
            return 0;
        }
        return tileTypes[_tile];
    }

    private int getTileWidth(int _tile) {
        return tileWidths[_tile] & 0xFF;
    }

    private int getTileHeight(int _tile) {
        return tileHeights[_tile] & 0xFF;
    }

    final int getAnchorX(int _i) {
        if ((formatFlags & 1024) == 0 && (renderFlags & 4) == 0) {
            return anchorBytes[(_i << 2) + 2] & 0xFF;
        }
        return anchorShorts[(_i << 2) + 2] & 65535;
    }

    final int getAnchorY(int _i) {
        if ((formatFlags & 1024) == 0 && (renderFlags & 4) == 0) {
            return anchorBytes[(_i << 2) + 3] & 0xFF;
        }
        return anchorShorts[(_i << 2) + 3] & 65535;
    }

    final int getTileCode(int _frame, int _tile) {
        if (Game2.isSuspended()) {
            return 0;
        }
        int _i = frameOffsets[_frame] + _tile;
        int _i2 = tileFlags[_i] & 255;
        int _i3 = tileIndices[_i] & 255;
        return _i3 | ((_i2 & 192) << 2);
    }

    final int getPointX(int _frame, int _point) {
        int _idx = frameOffsets[_frame] + _point;
        return tileDx[_idx];
    }

    final int getPointY(int _frame, int _point) {
        int _idx = frameOffsets[_frame] + _point;
        return tileDy[_idx];
    }

    final int getFramePixel(int _frame, int _pixel) {
        int _idx = frameIndex[_frame] + _pixel;
        int _i2;
        if ((formatFlags & 2097152) != 0) {
            _i2 = indexShorts[_idx];
        } else {
            _i2 = indexBytes[_idx] & 0xFF;
        }
        if ((formatFlags & 2097152) == 0) {
            _i2 |= (frameTransform[_idx] & 0xC0) << 2;
        }
        return _i2;
    }

    public final void measureBounds(int[] _bounds, int _frame, int _idx, int _x, int _y, int _flip) {
        boundMinX = Integer.MAX_VALUE;
        boundMinY = Integer.MAX_VALUE;
        boundMaxX = Integer.MIN_VALUE;
        boundMaxY = Integer.MIN_VALUE;
        measureMode = 1;
        paint(null, _frame, _idx, _x, _y, _flip);
        measureMode = 0;
        _bounds[0] = boundMinX;
        _bounds[1] = boundMinY;
        _bounds[2] = boundMaxX;
        _bounds[3] = boundMaxY;
    }

    private void measureInto(int[] _bounds, int _index, int _offX, int _offY, int _reserved) {
        boundMinX = Integer.MAX_VALUE;
        boundMinY = Integer.MAX_VALUE;
        boundMaxX = Integer.MIN_VALUE;
        boundMaxY = Integer.MIN_VALUE;
        measureMode = 1;
        paintAt(null, _index, 0, 0, 0);
        measureMode = 0;
        _bounds[0] = boundMinX;
        _bounds[1] = boundMinY;
        _bounds[2] = boundMaxX;
        _bounds[3] = boundMaxY;
    }

    final Image getImage(int _tile, int _frame) {
        if (!(imageCache == null) && _frame >= 0 && _frame < imageCache.length && !(imageCache[_frame] == null) && _tile >= 0 && !(_tile >= imageCache[_frame].length)) {
            return imageCache[_frame][_tile];
        }
        return null;
    }

    final int getTileCount() {
        return tileCount;
    }

    private int getFrameCount() {
        if (frameIds == null) {
            return 0;
        }
        return frameIds.length;
    }

    private boolean hasCompressed(int _tile) {
        if (!(compressedOffsets != null)) {
            return false;
        }
        if (!(compressedFrames != null)) {
            return false;
        }
        return true;
    }

    public static int[] borrowArgb(int[] reserved) {
        if (!(reserved != null && reserved == argbBuffer)) {
            if (argbBuffer == null) {
                argbBuffer = new int[3000];
            }
            return argbBuffer;
        }
        if (!(reserved != null && reserved == altArgbBuffer)) {
            if (altArgbBuffer == null) {
                altArgbBuffer = new int[3000];
            }
            return altArgbBuffer;
        }
        return null;
    }

    public final void paint(Graphics _g, int _frame, int _idx, int _x, int _y, int _transform) {
        paintTransformed(_g, _frame, _idx, _x, _y, _transform, 0, 0);
    }

    public final void paintTransformed(Graphics _g, int _frame, int _idx, int _x, int _y, int _transform, int _offX, int _offY) {
        int _frameIdx = frameIndex[_frame] + _idx;
        int _i2;
        if ((formatFlags & 2097152) != 0) {
            _i2 = indexShorts[_frameIdx];
        } else {
            _i2 = indexBytes[_frameIdx] & 0xFF;
        }
        if ((formatFlags & 2097152) == 0) {
            _i2 |= (frameTransform[_frameIdx] & 0xC0) << 2;
        }
        int _dx = frameLeft[_frameIdx];
        int _dy = frameTop[_frameIdx];
        int _mirror = frameTransform[_frameIdx] & 0xF;
        if (!((_transform & 1) == 0)) {
            _mirror = flipMapX[_mirror & 7] | (_mirror & -8);
            _dx = -_dx;
        }
        if (!((_transform & 2) == 0)) {
            _mirror = flipMapY[_mirror & 7] | (_mirror & -8);
            _dy = -_dy;
        }
        if (!((_transform & 4) == 0)) {
            _mirror = rotateMap[_mirror & 7] | (_mirror & -8);
            int _tmp = _dx;
            _dx = -_dy;
            _dy = _tmp;
        }
        paintFrame(_g, _i2, _x + _dx, _y + _dy, _mirror, 0, 0);
    }

    public final void paintAt(Graphics _g, int _index, int _x, int _y, int _transform) {
        paintFrame(_g, _index, _x, _y, _transform, 0, 0);
    }

    final void paintFrame(Graphics _g, int _index, int _x, int _y, int _transform, int _offX, int _offY) {
        if (Game2.isSuspended()) {
            return;
        }
        int _tileCount = getFrameId(_index);
        if (_tileCount > 0) {
            int _i = 0;
            while (!(_i >= _tileCount)) {
                paintTile(_g, _index, _i, _x, _y, _transform, _offX, _offY);
                _i++;
            }
        }
    }

    final void paintTile(Graphics _g, int _frame, int _tile, int _x, int _y, int _transform, int _offX, int _offY) {
        int _i = frameOffsets[_frame] + _tile;
        int _i2 = tileFlags[_i] & 255;
        int _i3 = tileIndices[_i] & 255;
        int _i4 = _i3 | ((_i2 & 192) << 2);
        if ((formatFlags & 16384) != 0) {
            currentSheet = tileAlpha[_i] & 255;
        }
        int _i5 = _i4;
        if ((_i2 & 16) == 0 && remapIndex >= 0) {
            _i4 = remapTables[remapIndex][_i4];
        }
        int _w = 0;
        int _h = 0;
        if ((_i2 & 16) == 0) {
            _w = getTileWidth(_i4);
            _h = getTileHeight(_i4);
        }
        int _dx = tileDx[_i];
        int _dy = tileDy[_i];
        if (!((_i2 & 4) == 0)) {
            int _tmp = _w;
            _w = _h;
            _h = _tmp;
        }
        if (!((_transform & 1) == 0)) {
            _i2 = flipMapX[_i2 & 7] | (_i2 & -8);
            _dx = -_dx - _w;
        }
        if (!((_transform & 2) == 0)) {
            _i2 = flipMapY[_i2 & 7] | (_i2 & -8);
            _dy = -_dy - _h;
        }
        if (!((_transform & 4) == 0)) {
            _i2 = rotateMap[_i2 & 7] | (_i2 & -8);
            int _tmp = _dx;
            _dx = -_dy - _h;
            _dy = _tmp;
        }
        int _px = _x + _dx;
        int _py = _y + _dy;
        if (!((_i2 & 16) == 0)) {
            paintFrame(_g, _i4, _px, _py, _i2 & 15, _offX, _offY);
            return;
        }
        drawTile(_g, _i5, _px, _py, _i2 & 15);
    }

    public final void renderToCache(int _slot, int _startTile, int _endTile, int _flags) {
        ensureCacheRow(_slot);
        if (tileCount == 0) {
            return;
        }
        if (_endTile == -1) {
            _endTile = tileCount - 1;
        }
        if (!((formatFlags & 16777224) == 0)) {
            int _savedSheet = currentSheet;
            currentSheet = _slot;
            if (gcEnabled) {
                System.gc();
            }
            int _tile = _startTile;

            while (!(_tile > _endTile)) {
                if (getTileType(_tile) == 0) {
                    int _w = getTileWidth(_tile);
                    int _h = getTileHeight(_tile);
                    if (_w > 0 && _h > 0) {
                        int[] _src = decodeFrame(_tile);
                        if (!(_src == null)) {
                            int _bufSize = _w * _h;
                            if (!((renderFlags & 1) == 0)) {
                                if (argbCache[_slot][_tile] == null || argbCache[_slot][_tile].length != _bufSize) {
                                    argbCache[_slot][_tile] = new int[_bufSize];
                                }
                                System.arraycopy(_src, 0, argbCache[_slot][_tile], 0, _bufSize);
                            } else {
                                boolean _hasAlpha = false;
                                int _var = 0;
                                while (!(_var >= _bufSize)) {
                                    if (!((_src[_var] & -16777216) == -16777216)) {
                                        _hasAlpha = true;
                                        break;
                                    }
                                    _var++;
                                }
                                imageCache[_slot][_tile] = Game2.createImage(_src, _w, _h, _hasAlpha);
                            }
                        }
                    }
                }
                _tile++;
            }
            if (gcEnabled) {
                System.gc();
            }
            currentSheet = _savedSheet;
        }
        if (gcEnabled) {
            System.gc();
        }
    }

    private void ensureCacheRow(int _slot) {
        if (!((renderFlags & 1) == 0)) {
            if (argbCache == null) {
                argbCache = new int[sheetCount][][];
            }
            if (argbCache[_slot] == null) {
                argbCache[_slot] = new int[tileCount][];
            }
        } else {
            if (imageCache == null) {
                imageCache = new Image[sheetCount][];
            }
            if (imageCache[_slot] == null) {
                imageCache[_slot] = new Image[tileCount];
            }
        }
    }

    final void clearCacheEntry(int _row, int _row2) {
        if (!((renderFlags & 1) == 0)) {
            if (!(argbCache == null || _row >= argbCache.length)) {
                if (_row2 == -1) {
                    argbCache[_row] = null;
                } else if (!(argbCache[_row] == null)) {
                    argbCache[_row][_row2] = null;
                }
            }
        } else if (!(imageCache == null || _row >= imageCache.length)) {
            if (_row2 == -1) {
                imageCache[_row] = null;
            } else if (!(imageCache[_row] == null)) {
                imageCache[_row][_row2] = null;
            }
        }
    }

    private int findShapeIndex(int _idx) {
        if (shapeIndexMap != null) {
            int _var = 0;
            while (!(_var >= shapeIndexMap.length)) {
                if (shapeIndexMap[_var] == _idx) {
                    return shapeIndexMap[_var + 1];
                }
                _var += 2;
            }
        }
        return -1;
    }

    public final void drawTile(Graphics _g, int _idx, int _x, int _y, int _flip) {
        int _mirrorX = _x;
        int _mirrorY = _y;
        if (remapIndex >= 0) {
            _idx = remapTables[remapIndex][_idx];
        }
        int _w = getTileWidth(_idx);
        int _h = getTileHeight(_idx);
        int _srcW = _w;
        int _srcH = _h;
        if (!((_flip & 4) == 0)) {
            int _tmp = _w;
            _w = _h;
            _h = _tmp;
        }
        if (getTileType(_idx) != 0 && _g != null) {
            _g.setColor(tileColors[_idx]);
            switch (tileTypes[_idx]) {
                case 1:
                    _w--;
                    _h--;
                    Game2.drawRect(_x, _y, _w, _h);
                    return;
                case 2:
                    if ((tileColors[_idx] & -16777216) != -16777216 && (tileColors[_idx] & -16777216) != 0) {
                        Game2.setFillColor(tileColors[_idx]);
                        Game2.fillClipped(_g, _x, _y, _w, _h);
                        return;
                    }
                    Game2.fillRect(_g, _x, _y, _w, _h);
                    return;
                case 3:
                case 4: {
                    int _shapeIndex = findShapeIndex(_idx);
                    if (!(_shapeIndex == -1)) {
                        int _rx = shapeCoords[_shapeIndex];
                        int _ry = shapeCoords[_shapeIndex + 1];
                        if (!((_flip & 1) == 0)) {
                            _rx = 90 - _rx;
                        }
                        if (!((_flip & 2) == 0)) {
                            _rx = -_rx;
                            _ry = -_ry;
                        }
                        if (!((_flip & 4) == 0)) {
                            _rx -= 90;
                        }
                        if (tileTypes[_idx] == 3) {
                            Game2.drawArc(_x, _y, _w, _h, _rx, _ry);
                        } else {
                            Game2.fillArc(_x, _y, _w, _h, _rx, _ry);
                        }
                    }
                    return;
                }
                case 6:
                case 7: {
                    int _shapeIndex = findShapeIndex(_idx);
                    if (!(_shapeIndex == -1)) {
                        int _shapeX = shapeCoords[_shapeIndex];
                        int _shapeY = shapeCoords[_shapeIndex + 1];
                        int _x2 = shapeCoords[_shapeIndex + 2];
                        int _y2 = shapeCoords[_shapeIndex + 3];
                        if (!((_flip & 1) == 0)) {
                            _shapeX = -_shapeX;
                            _x2 = -_x2;
                            _x += (Game2.abs(_shapeX) > Game2.abs(_x2)) ? Game2.abs(_shapeX) : Game2.abs(_x2);
                        }
                        if (!((_flip & 2) == 0)) {
                            _shapeY = -_shapeY;
                            _y2 = -_y2;
                            _y += (Game2.abs(_shapeY) > Game2.abs(_y2)) ? Game2.abs(_shapeY) : Game2.abs(_y2);
                        }
                        if (!((_flip & 4) == 0)) {
                            int _extent = (Game2.abs(_shapeY) > Game2.abs(_y2)) ? Game2.abs(_shapeY) : Game2.abs(_y2);
                            int _dy = _y - _mirrorY;
                            _y = _mirrorY + (_x - _mirrorX);
                            _x = _mirrorX - _dy + _extent;
                            int _tmp = _shapeX;
                            _shapeX = -_shapeY;
                            _shapeY = _tmp;
                            _tmp = _x2;
                            _x2 = -_y2;
                            _y2 = _tmp;
                        }
                        if (tileTypes[_idx] == 6) {
                            _g.drawLine(_x, _y, _x + _shapeX, _y + _shapeY);
                            _g.drawLine(_x + _shapeX, _y + _shapeY, _x + _x2, _y + _y2);
                            _g.drawLine(_x, _y, _x + _x2, _y + _y2);
                        } else {
                            _g.fillTriangle(_x, _y, _x + _shapeX, _y + _shapeY, _x + _x2, _y + _y2);
                        }
                    }
                    return;
                }
                case 8: {
                    int _left = _x;
                    int _right = _x + _w;
                    int _top = _y;
                    int _bottom = _y + _h;
                    if (!((_flip & 1) == 0)) {
                        _left = _right;
                        _right = _mirrorX;
                    }
                    if (!((_flip & 2) == 0)) {
                        _top = _bottom;
                        _bottom = _mirrorY;
                    }
                    if (!((_flip & 4) == 0)) {
                        int _tmp = _left;
                        _left = _right;
                        _right = _tmp;
                    }
                    Game2.drawLine(_g, _left, _top, _right, _bottom);
                    return;
                }
                case 9: {
                    int _shapeIndex = findShapeIndex(_idx);
                    if (!(_shapeIndex == -1)) {
                        int _color1 = tileColors[_idx];
                        int _low = shapeCoords[_shapeIndex] & 0xFFFF;
                        int _color2 = _low | shapeCoords[_shapeIndex + 1] << 16 & -65536;
                        short _direction = shapeCoords[_shapeIndex + 2];
                        int _gw = _w;
                        int _gh = _h;
                        if (!((_flip & 1) == 0) && _direction < 2) {
                            int _tmp = _color1;
                            _color1 = _color2;
                            _color2 = _tmp;
                        }
                        if (!((_flip & 2) == 0) && _direction > 1) {
                            int _tmp = _color1;
                            _color1 = _color2;
                            _color2 = _tmp;
                        }
                        int _mode;
                        if (_direction == 0) {
                            _mode = 4;
                        } else if (_direction == 1) {
                            _mode = 8;
                        } else if (_direction == 2) {
                            _mode = 16;
                        } else {
                            _mode = 32;
                        }
                        if (!((_flip & 4) == 0)) {
                            if (_mode == 4) {
                                _mode = 16;
                            } else if (_mode == 8) {
                                _mode = 32;
                            } else if (_mode == 16) {
                                _mode = 8;
                            } else if (_mode == 32) {
                                _mode = 4;
                            }
                        }
                        Game2.fillGradient(_x, _y, _gw, _gh, _color1, _color2, _mode);
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
        if (measureMode == 1) {
            if (getTileType(_idx) == 5) {
                _x -= _w >> 1;
                _y -= _h >> 1;
            }
            if (_x < boundMinX)
                boundMinX = _x;
            if (_y < boundMinY)
                boundMinY = _y;
            if (_x + _w > boundMaxX)
                boundMaxX = _x + _w;
            if (_y + _h > boundMaxY)
                boundMaxY = _y + _h;
            return;
        }
        if (!(_w <= 0 || _h <= 0)) {
            if (Game2.isNotNull(_g)) {
                int _clipX = Game2.getClipX(_g);
                int _clipY = Game2.getClipY(_g);
                int _clipW = Game2.getClipWidth(_g);
                int _clipH = Game2.getClipHeight(_g);
                if (_mirrorX + _w < _clipX || _mirrorY + _h < _clipY || _mirrorX >= _clipX + _clipW || _mirrorY >= _clipY + _clipH) {
                    return;
                }
            }
            Image _img = null;
            int[] ints = null;
            if (!((formatFlags & 16777224) == 0)) {
                if (!(imageCache == null || imageCache[currentSheet] == null)) {
                    _img = imageCache[currentSheet][_idx];
                }
                if (!(argbCache == null || argbCache[currentSheet] == null)) {
                    ints = argbCache[currentSheet][_idx];
                }
                boolean hasAlpha = this.hasAlpha;
                if (!((renderFlags & 1) == 0)) {
                    if (ints == null) {
                        ints = decodeFrame(_idx);
                    }
                    if (ints != null) {
                        Game2.drawRgbTransformed(_g, ints, 0, _srcW, _x, _y, _srcW, _srcH, hasAlpha, hasAlpha, _flip, paletteIndex, true);
                    }
                    return;
                }
                if (_img == null) {
                    int[] _decoded = ints;
                    if (ints == null) {
                        _decoded = decodeFrame(_idx);
                    }
                    if (_decoded == null) {
                        return;
                    }
                    if (!((_flip & 4) == 0)) {
                        _img = Game2.createImage(_decoded, _h, _w, this.hasAlpha);
                    } else {
                        _img = Game2.createImage(_decoded, _w, _h, this.hasAlpha);
                    }
                }
                int _tw = getTileWidth(_idx);
                int _th = getTileHeight(_idx);
                // ring cache per active sheet: evict the oldest entry before storing this tile
                if (activeSheet >= 0 && (((renderFlags & 1) != 0) ? argbCache[currentSheet][_idx] == null : imageCache[currentSheet][_idx] == null)) {
                    int _ring = cacheCursors[activeSheet];
                    short _slot = cachedTileKeys[activeSheet][_ring];
                    int _evictSheet = _slot >> 10;
                    int _evictTile = _slot & 1023;
                    if (!(_slot < 0)) {
                        PngTileSheet _evictOwner = cacheOwners[activeSheet][_ring];
                        if (!(_evictOwner == null)) {
                            if (!((renderFlags & 1) == 0)) {
                                _evictOwner.argbCache[_evictSheet][_evictTile] = null;
                            } else {
                                _evictOwner.imageCache[_evictSheet][_evictTile] = null;
                            }
                        }
                    }
                    cachedTileKeys[activeSheet][_ring] = (short) ((_idx & 1023) + (currentSheet << 10));
                    cacheOwners[activeSheet][_ring] = this;
                    cacheCursors[activeSheet] = (cacheCursors[activeSheet] + 1) % cacheSizes[activeSheet];
                    if (!((renderFlags & 1) == 0)) {
                        if (argbCache[currentSheet][_idx] == null || argbCache[currentSheet][_idx].length != 0) {
                            argbCache[currentSheet][_idx] = new int[0];
                        }
                        System.arraycopy(_img, 0, argbCache[currentSheet][_idx], 0, 0);
                    } else {
                        imageCache[currentSheet][_idx] = _img;
                    }
                }
                int _drawX = _x;
                int _drawY = _y;
                if (!(_img == null)) {
                    if (rotationMapA[_flip & 7] == 0) {
                        _g.drawImage(_img, _drawX, _drawY, 0);
                    } else {
                        _g.drawRegion(_img, 0, 0, _tw, _th, rotationMapA[_flip & 7], _drawX, _drawY, 0);
                    }
                }
            }
        }
    }

    public static void initSheets(int _count) {
        cachedTileKeys = new short[2][];
        cacheOwners = new PngTileSheet[2][];
        cacheCursors = new int[2];
        cacheSizes = new int[2];
    }

    public static void allocSheet(int _slot, int _size) {
        cacheSizes[_slot] = _size;
        cachedTileKeys[_slot] = new short[_size];
        cacheOwners[_slot] = new PngTileSheet[_size];
        int _i = 0;
        while (!(_i >= cachedTileKeys[_slot].length)) {
            cachedTileKeys[_slot][_i] = -1;
            _i++;
        }
    }

    public final void setActiveSheet(int _idx) {
        activeSheet = _idx;
        if (!((renderFlags & 1) == 0)) {
            if (argbCache == null) {
                argbCache = new int[sheetCount][][];
                int _i = 0;

                while (!(_i >= sheetCount)) {
                    argbCache[_i] = new int[tileCount][];
                    _i++;
                }
            }
        } else if (imageCache == null) {
            imageCache = new Image[sheetCount][];
            int _i = 0;
            while (!(_i >= sheetCount)) {
                imageCache[_i] = new Image[tileCount];
                _i++;
            }
        }
    }

    private int[] decodeFrame(int _tile) {
        if (hasCompressed(_tile)) {
            if (decodeIndexed(compressedFrames, compressedOffsets[_tile], getTileWidth(_tile), getTileHeight(_tile))) {
                return argbBuffer;
            }
        }
        return null;
    }

    private boolean decodeIndexed(byte[] _src, int _pos, int _w, int _h) {
        int _i = 0;
        int _n = _w * _h;
        if (argbBuffer == null) {
            argbBuffer = new int[3000];
        }
        int[] _pal = null;
        if (palettes == null) {
            return false;
        }
        _pal = palettes[currentSheet];
        if (_pal == null) {
            return false;
        }
        if (paletteType == 25840) {
            // low bits are the palette index, high bits the number of extra repeats
            while (_i < _n) {
                int _val = _src[_pos++] & 255;
                int _v2 = _pal[_val & indexMask];
                int _v3 = _val >> indexShift;
                while (_v3-- >= 0) {
                    argbBuffer[_i++] = _v2;
                }
            }
        } else if (paletteType == 10225) {
            // values above 127 start a run of one colour
            while (_i < _n) {
                int _count = _src[_pos++] & 255;
                if (_count > 127) {
                    int _v2 = _pal[_src[_pos++] & 255];
                    _count -= 128;
                    while (_count-- > 0) {
                        argbBuffer[_i++] = _v2;
                    }
                    continue;
                }
                argbBuffer[_i++] = _pal[_count];
            }
        } else if (paletteType == 22258) {
            // negative counts are literal runs, positive counts repeat one colour
            _pos--;
            _i--;
            _n--;
            while (_i < _n) {
                _pos++;
                int _count = _src[_pos];
                if (_count < 0) {
                    _count += 128;
                    do {
                        _i++;
                        _pos++;
                        argbBuffer[_i] = _pal[_src[_pos] & 255];
                    } while (--_count > 0);
                    continue;
                }
                _pos++;
                int _v2 = _pal[_src[_pos] & 255];
                do {
                    _i++;
                    argbBuffer[_i] = _v2;
                } while (--_count > 0);
            }
        } else if (paletteType == 5632) {
            int _bytes = _n + ((_n & 1) == 0 ? 0 : 2);
            _bytes >>= 1;
            while (!(--_bytes < 0)) {
                int _val = _src[_pos++];
                argbBuffer[_i++] = _pal[(_val >> 4) & 15];
                argbBuffer[_i++] = _pal[_val & 15];
            }
        } else if (paletteType == 1024) {
            int _bytes = _n + ((_n & 3) == 0 ? 0 : 4);
            _bytes >>= 2;
            while (!(--_bytes < 0)) {
                int _val = _src[_pos++];
                argbBuffer[_i++] = _pal[(_val >> 6) & 3];
                argbBuffer[_i++] = _pal[(_val >> 4) & 3];
                argbBuffer[_i++] = _pal[(_val >> 2) & 3];
                argbBuffer[_i++] = _pal[_val & 3];
            }
        } else if (paletteType == 512) {
            int _bytes = _n + ((_n & 7) == 0 ? 0 : 8);
            _bytes >>= 3;
            while (!(--_bytes < 0)) {
                int _val = _src[_pos++];
                argbBuffer[_i++] = _pal[(_val >> 7) & 1];
                argbBuffer[_i++] = _pal[(_val >> 6) & 1];
                argbBuffer[_i++] = _pal[(_val >> 5) & 1];
                argbBuffer[_i++] = _pal[(_val >> 4) & 1];
                argbBuffer[_i++] = _pal[(_val >> 3) & 1];
                argbBuffer[_i++] = _pal[(_val >> 2) & 1];
                argbBuffer[_i++] = _pal[(_val >> 1) & 1];
                argbBuffer[_i++] = _pal[_val & 1];
            }
        }
        return true;
    }

    static final int getMaxLineWidth() {
        return maxLineWidth;
    }

    static final int getTextHeight() {
        return textHeight;
    }

    public final void loadGlyphs(short[] _encoded) {
        bucketCount = _encoded[0];
        glyphBuckets = new short[bucketCount][];
        int _i = 1;
        int _i2 = 0;
        while (!(_i2 >= bucketCount)) {
            glyphBuckets[_i2] = new short[2];
            glyphBuckets[_i2][0] = _encoded[_i++];
            glyphBuckets[_i2][1] = _encoded[_i++];
            _i2++;
        }
        while (!(_i >= _encoded.length)) {
            int _bucket = _encoded[_i++];
            int _kvCount = _encoded[_i++];
            short[] _entry = new short[2 + _kvCount * 2];
            _entry[0] = glyphBuckets[_bucket][0];
            _entry[1] = glyphBuckets[_bucket][1];
            int _j = 0;
            while (!(_j >= _kvCount)) {
                _entry[2 + _j * 2] = _encoded[_i++];
                _entry[3 + _j * 2] = _encoded[_i++];
                _j++;
            }
            glyphBuckets[_bucket] = _entry;
        }
        ascent = -getPointY(0, 0);
        lineHeight = ascent + getPointY(0, 1);
        lineSpacing = getPointY(0, 2) - getPointY(0, 1);
        spaceWidth = getPointX(findGlyphIndex(ASCII_SPACE), 0);
    }

    private int findGlyphIndex(int _codePoint) {
        if (glyphBuckets == null) {
            return 0;
        }
        int _bucket = _codePoint % bucketCount;
        if (glyphBuckets[_bucket][0] == _codePoint) {
            return glyphBuckets[_bucket][1];
        }
        int _j = 2;
        int _len = glyphBuckets[_bucket].length;
        while (!(_j >= _len)) {
            if (glyphBuckets[_bucket][_j] == _codePoint) {
                break;
            }
            _j += 2;
        }
        if (_j >= _len) {
            return 1;
        }
        return glyphBuckets[_bucket][_j + 1];
    }

    final String wrapLines(String _text, int _width) {
        String _s1 = "";
        int _i = 0;
        short[] _data = wrapText(_text, _width, 0);
        int _j = 0;
        while (!(_j >= _data[0])) {
            if (_i != 0 && (_i >= _text.length() || _text.charAt(_i) != '\n')) {
                _s1 = _s1 + "\n";
            }
            _s1 = _s1 + _text.substring(_i, _data[_j * 3 + 1]);
            _i = _data[_j * 3 + 1];
            _j++;
        }
        return _s1;
    }

    public final void drawWrapped(Graphics _g, String _text, short[] _data, int _x, int _y, int _firstRow, int _rowCount, int _anchor) {
        short _rows = _data[0];
        int _rowH = lineHeight;
        if (_rowCount == -1) {
            _rowCount = _rows;
        }
        if (_firstRow + _rowCount > _rows) {
            _rowCount = _rows - _firstRow;
        }
        int _totalH = lineSpacing + _rowH;
        if (!((_anchor & 32) == 0)) {
            _y -= _totalH * (_rowCount - 1);
        } else if (!((_anchor & 2) == 0)) {
            _y -= (_totalH * (_rowCount - 1)) >> 1;
        }
        savedFrame = currentSheet;
        boolean _savedBold = emboldened;
        boolean _savedUnderline = underlined;
        int _n = 0;
        int _i = _firstRow;

        while (!(_i >= _rows || _n > _rowCount - 1)) {
            lineStart = (_i > 0 ? _data[(_i - 1) * 3 + 1] : 0);
            lineEnd = _data[_i * 3 + 1];
            if (lineStart < _text.length() && _text.charAt(lineStart) == '\n') {
                lineStart++;
            }
            int _drawX = _x;
            int _drawY = _y + _n * _totalH;
            if (!((_anchor & 43) == 0)) {
                if (!((_anchor & 8) == 0)) {
                    _drawX = _x - _data[(_i + 1) * 3 - 1];
                } else if (!((_anchor & 1) == 0)) {
                    _drawX = _x - (_data[(_i + 1) * 3 - 1] >> 1);
                }
                if (!((_anchor & 32) == 0)) {
                    _drawY -= lineHeight;
                } else if (!((_anchor & 2) == 0)) {
                    _drawY -= lineHeight >> 1;
                }
            }
            short _flags2 = _data[(_i + 1) * 3];
            emboldened = (_flags2 & FLAG_BOLD) != 0;
            underlined = (_flags2 & FLAG_UNDERLINE) != 0;
            setCurrentSheet(_flags2 & 4095);
            drawStringInternal(_g, _text, _drawX, _drawY, 0, 0 != 0);
            _i++;
            _n++;
        }
        lineStart = -1;
        lineEnd = -1;
        maxChars = -1;
        currentSheet = savedFrame;
        emboldened = _savedBold;
        underlined = _savedUnderline;
    }

    public final void measureString(String _text) {
        measureChars(_text, null);
    }

    private void measureChars(String _src, char[] _chars) {
        if (_src == null && _chars == null) {
            return;
        }
        maxLineWidth = 0;
        textHeight = lineHeight;
        int _len = 0;
        boolean _useStr = !(_src == null);
        int _i = (lineStart < 0) ? 0 : lineStart;
        int _end = (_useStr ? ((lineEnd < 0) ? _src.length() : lineEnd) : ((lineEnd < 0) ? _chars.length : lineEnd));
        boolean _savedBold = emboldened;

        for (; _i < _end; _i++) {
            char _c = _useStr ? _src.charAt(_i) : _chars[_i];
            if (_c == '\\') {
                _i++;
                if ((_useStr ? _src.charAt(_i) : _chars[_i]) == '^') {
                    _savedBold = !_savedBold;
                }
            } else {
                int cp;
                if (_c > ' ') {
                    cp = findGlyphIndex(_c);
                } else {
                    if (_c == ' ') {
                        _len += spaceWidth;
                        continue;
                    }
                    if (_c == ' ') {
                        _len += spaceWidth;
                        continue;
                    }
                    if (_c == '\n') {
                        if (_len > maxLineWidth) {
                            maxLineWidth = _len;
                        }
                        _len = 0;
                        textHeight += lineSpacing + lineHeight;
                        continue;
                    }
                    if (_c == '\u0001') {
                        _i++;
                        continue;
                    }
                    if (_c != '\u0002') {
                        continue;
                    }
                    _i++;
                    cp = _useStr ? _src.charAt(_i) : _chars[_i];
                }
                _len += getPointX(cp, 0);
                if (_savedBold) {
                    _len++;
                }
            }
        }
        if (_len > maxLineWidth) {
            maxLineWidth = _len;
        }
    }

    public final void drawString(Graphics _g, String _text, int _x, int _y, int _anchor) {
        drawStringInternal(_g, _text, _x, _y, _anchor, 1 != 0);
    }

    private void drawStringInternal(Graphics _g, String _src, int _x, int _y, int _flags, boolean _resetSheet) {
        if (_src == null) {
            return;
        }
        int _drawY = _y + ascent;
        measureChars(_src, null);
        if (!((_flags & 43) == 0)) {
            if (!((_flags & 8) == 0)) {
                _x -= maxLineWidth;
            } else if (!((_flags & 1) == 0)) {
                _x -= maxLineWidth >> 1;
            }
            if (!((_flags & 32) == 0)) {
                _drawY -= textHeight;
            } else if (!((_flags & 2) == 0)) {
                _drawY -= textHeight >> 1;
            }
        }
        int _drawX = _x;
        if (_resetSheet) {
            savedFrame = currentSheet;
        }
        int _i = (lineStart < 0) ? 0 : lineStart;
        int _end = (lineEnd < 0) ? _src.length() : lineEnd;
        if (!(maxChars < 0 || _end <= maxChars)) {
            _end = maxChars;
        }

        for (; _i < _end; _i++) {
            char _c = _src.charAt(_i);
            if (_c == '\\') {
                _i++;
                char _next = _src.charAt(_i);
                if (_next == '_') {
                    underlined = !underlined;
                } else if (_next == '^') {
                    emboldened = !emboldened;
                } else {
                    setCurrentSheet((_next & 0xFF) - 48);
                }
            } else {
                int _drawChar;
                if (_c > ' ') {
                    _drawChar = findGlyphIndex(_c);
                } else {
                    if (_c == ' ') {
                        if (underlined) {
                            int _uc = findGlyphIndex('_');
                            paintAt(_g, _uc, _drawX + ((spaceWidth - getPointX(_uc, 0)) >> 1), _drawY, 0);
                        }
                        _drawX += spaceWidth;
                        continue;
                    }
                    if (_c == '\n') {
                        _drawX = _x;
                        _drawY += lineSpacing + lineHeight;
                        continue;
                    }
                    if (_c == '\u0001') {
                        _i++;
                        char _next = _src.charAt(_i);
                        if (_next < sheetCount) {
                            setCurrentSheet(_next);
                        }
                        if (_next == '\u00ff') {
                            currentSheet = savedFrame;
                        }
                        continue;
                    }
                    if (_c != '\u0002') {
                        continue;
                    }
                    _i++;
                    _drawChar = _src.charAt(_i);
                }
                paintAt(_g, _drawChar, _drawX, _drawY, 0);
                if (underlined) {
                    int _uc = findGlyphIndex('_');
                    paintAt(_g, _uc, _drawX + ((getPointX(_drawChar, 0) - getPointX(_uc, 0)) >> 1), _drawY, 0);
                }
                if (emboldened) {
                    _drawX++;
                    paintAt(_g, _drawChar, _drawX, _drawY, 0);
                }
                _drawX += getPointX(_drawChar, 0);
            }
        }
        if (_resetSheet) {
            currentSheet = savedFrame;
        }
    }

    public final void setCurrentSheet(int _idx) {
        if (_idx >= sheetCount || _idx < 0) {
            return;
        }
        currentSheet = _idx;
    }

    final int getCurrentSheet() {
        return currentSheet;
    }

    private static int readShorts(byte[] _data, int _src, short[] _dst, int _dstStart, int _len, boolean _byteSized) {
        int _var = 0;
        while (!(_var >= _len)) {
            _dst[_var] = !_byteSized ? (short) ((_data[_src++] & 255) + ((_data[_src++] & 255) << 8)) : (short) _data[_src++];
            _var++;
        }
        return _src;
    }

    static final int[] rotateArgb(int[] src, int w, int h, int op) {
        if ((op & 7) == 0) {
            return src;
        }
        int[] dst = borrowArgb(src);
        int _out = 0;
        int _in = 0;
        switch (op & 7) {
            case 1: {
                int _i = w * h;
                int _j = w * (h - 1);
                int _rows = h;
                while (--_rows >= 0) {
                    int _cols = w;
                    while (--_cols >= 0) {
                        _i--;
                        dst[_i] = src[_j++];
                    }
                    _j -= w << 1;
                }
                break;
            }
            case 2: {
                int _i = (h - 1) * w;
                int _rows = h;
                while (--_rows >= 0) {
                    System.arraycopy(src, _in, dst, _i, w);
                    _i -= w;
                    _in += w;
                }
                break;
            }
            case 3: {
                int _j = w * h - 1;
                while (_j >= 0) {
                    dst[_out++] = src[_j--];
                }
                break;
            }
            case 4: {
                int _i = w * h;
                int _rows = h;
                while (--_rows >= 0) {
                    int _j = _rows;
                    int _cols = w;
                    while (--_cols >= 0) {
                        _i--;
                        dst[_i] = src[_j];
                        _j += h;
                    }
                }
                break;
            }
            case 5: {
                int _i = w * h;
                int _rows = h;
                while (--_rows >= 0) {
                    int _j = h - 1 - _rows;
                    int _cols = w;
                    while (--_cols >= 0) {
                        _i--;
                        dst[_i] = src[_j];
                        _j += h;
                    }
                }
                break;
            }
            case 6: {
                int _i = w * h;
                int _start = _i - 1;
                int _rows = h;
                while (--_rows >= 0) {
                    int _j = _start--;
                    int _cols = w;
                    while (--_cols >= 0) {
                        _i--;
                        dst[_i] = src[_j];
                        _j -= h;
                    }
                }
                break;
            }
            case 7: {
                int _i = w * h;
                int _start = _i - h;
                int _rows = h;
                while (--_rows >= 0) {
                    int _j = _start++;
                    int _cols = w;
                    while (--_cols >= 0) {
                        _i--;
                        dst[_i] = src[_j];
                        _j -= h;
                    }
                }
                break;
            }
            default:
                break;
        }
        return dst;
    }

    public final short[] wrapText(String _src, int _maxWidth, int _options) {
        if (wrapBuffer == null) {
            wrapBuffer = new short[700];
        }
        int _len = _src.length();
        short _w = 0;
        short _wrapIdx = 1;
        short _lastSpace = 0;
        boolean _spaceBold = emboldened;
        boolean _spaceUnderline = underlined;
        int _spaceSheet = currentSheet;
        boolean _hadSpace = false;
        short _wordW = 0;
        boolean _bold = emboldened;
        boolean _underline = underlined;
        int _sheet = currentSheet;
        // each line is stored as (end index, width, sheet and style bits at its start)
        int _stateBits = (_sheet & 4095) | (_bold ? FLAG_BOLD : 0) | (_underline ? FLAG_UNDERLINE : 0);
        for (int _i = 0; _i < _len; _i++) {
            char _c = _src.charAt(_i);
            if (_c == ' ') {
                _w += (short) spaceWidth;
                _lastSpace = (short) _i;
                _spaceBold = _bold;
                _hadSpace = true;
                _wordW = 0;
                _spaceUnderline = _underline;
                _spaceSheet = _sheet;
                if (_w > _maxWidth) {
                    _hadSpace = false;
                    for (int _k = _lastSpace; _k >= 0 && _src.charAt(_k) == ' '; _k--) {
                        _w -= (short) spaceWidth;
                    }
                    while (_lastSpace < _len && _src.charAt(_lastSpace) == ' ') {
                        _lastSpace++;
                    }
                    _i = --_lastSpace;
                    _bold = _spaceBold;
                    wrapBuffer[_wrapIdx++] = (short) (_lastSpace + 1);
                    wrapBuffer[_wrapIdx++] = _w;
                    wrapBuffer[_wrapIdx++] = (short) _stateBits;
                    _underline = _spaceUnderline;
                    _sheet = _spaceSheet;
                    _stateBits = (_spaceSheet & 4095) | (_spaceBold ? FLAG_BOLD : 0) | (_spaceUnderline ? FLAG_UNDERLINE : 0);
                    _w = 0;
                }
            } else if (_c == '\\') {
                _i++;
                char _next = _src.charAt(_i);
                if (_next == '^') {
                    _bold = !_bold;
                } else if (_next == '_') {
                    _underline = !_underline;
                } else {
                    int _newSheet = (_next & 0xFF) - 48;
                    if (_newSheet < sheetCount) {
                        _sheet = _newSheet;
                    }
                }
            } else if (_c == '\n') {
                wrapBuffer[_wrapIdx++] = (short) _i;
                wrapBuffer[_wrapIdx++] = _w;
                _w = 0;
                _wordW = 0;
                wrapBuffer[_wrapIdx++] = (short) _stateBits;
                _stateBits = (_sheet & 4095) | (_bold ? FLAG_BOLD : 0) | (_underline ? FLAG_UNDERLINE : 0);
            } else {
                int _drawChar;
                if (_c < ' ') {
                    if (_c == '\u0001') {
                        _i++;
                        continue;
                    }
                    if (_c != '\u0002') {
                        continue;
                    }
                    _i++;
                    _drawChar = _src.charAt(_i);
                } else {
                    _drawChar = findGlyphIndex(_c);
                }
                if (_drawChar > getFrameCount()) {
                    _drawChar = 0;
                }
                int _advance = getPointX(_drawChar, 0);
                if (_bold) {
                    _advance++;
                }
                _wordW += (short) _advance;
                _w += (short) _advance;
                if (_w > _maxWidth && _hadSpace) {
                    _hadSpace = false;
                    for (int _k = _lastSpace; _k >= 0 && _src.charAt(_k) == ' '; _k--) {
                        _w -= (short) spaceWidth;
                    }
                    wrapBuffer[_wrapIdx++] = (short) (_lastSpace + 1);
                    wrapBuffer[_wrapIdx++] = (short) (_w - _wordW);
                    wrapBuffer[_wrapIdx++] = (short) _stateBits;
                    _underline = _spaceUnderline;
                    _sheet = _spaceSheet;
                    _stateBits = (_spaceSheet & 4095) | (_spaceBold ? FLAG_BOLD : 0) | (_spaceUnderline ? FLAG_UNDERLINE : 0);
                    _w = 0;
                    _i = _lastSpace;
                    _bold = _spaceBold;
                }
            }
        }
        wrapBuffer[_wrapIdx++] = (short) _len;
        wrapBuffer[_wrapIdx++] = _w;
        wrapBuffer[_wrapIdx++] = (short) _stateBits;
        wrapBuffer[0] = (short) (_wrapIdx / 3);
        return wrapBuffer;
    }

    final int getLineGap() {
        return lineSpacing;
    }

    public final void setLineSpacing(int _spacing) {
        if (Game2.isBlocked()) {
            return;
        }
        lineSpacing = _spacing;
    }

    final int getLineHeight() {
        if (Game2.isBlocked()) {
            return 0;
        }
        return lineHeight;
    }

    final int getSpaceWidth() {
        return spaceWidth;
    }

    final int getLineAdvance() {
        return lineHeight;
    }
}
