/*
 * Sets up one poker-style table session and its graphics and sound, one numbered step per call to
 * applyState, working entirely through shared static fields. Step 1 builds the GameTable and its
 * Seats, either from fresh stats or by restoring a byte record in saveData2[currentSlot]. Steps
 * 2–14 load sprite sheets, fonts, animation channels, sound streams and card tables; each resource
 * read sits between a loadResource call and a resetStream call. Step 7 fills animFrames and sizes
 * animations, and steps 8–10 depend on that, so the order matters. Steps 15 and above prepare one
 * seat each.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class Game2 extends Canvas implements Runnable {
    public static boolean paused;
    private static int timer;
    private static int balance;
    private static int actionTimer2;
    private static int cursorIndex;
    private static int cursorY;
    /**
     * Rows are indexed by playerStats[6] in step 1; columns 0, 1, 2, 3, 6 and 7 are copied into
     * playerStats when variant is 1.
     */
    public static final int[][] levelTable;
    /**
     * Rows are indexed by playerStats[6]; columns 0–4 feed playerStats and column 5 sets timer
     * when no saved game exists and variant is not 1.
     */
    private static int[][] tileMap;
    private static int[][] gridCoords;
    private static PngTileSheet[] buttonSprites;
    static PngTileSheet[] sprites;
    static PngTileSheet[] sprites2;
    private static PngTileSheet[] bigSprites;
    static PngTileSheet[] fonts;
    static PngTileSheet[] backSprites;
    static PngTileSheet[] cachedIcons;
    static PngTileSheet[] bannerPanels;
    private static int[] handValues;
    /**
     * Indices read here: 1 selects the size, 4 the stage, 5 the variant, 6 a table row and 7 the
     * blind tier; step 1 writes 2, 3, 8–12 and 16.
     */
    public static int[] playerStats;
    /**
     * Indexed by activeSeat; in table mode 2 or after bossDefeated, the entry replaces the seat
     * kind, and step 2 also uses it to choose an icon.
     */
    public static int[] bonusPoints;
    public static int activeSeat;
    private static boolean gameOver;
    private static int level;
    private static boolean dialogOpen;
    private static boolean bossActive;
    private static boolean backRequested;
    private static byte dirY;
    private static int baseDamage;
    private static int animTick3;
    private static Image background;
    private static GridItem[][] gridItems;
    private static int frameCounter;
    public static GameTable session;
    private static Seat player;
    private static Seat allyTeam;
    private static byte[] saveData;

    private static boolean flagE;
    private static boolean bossDefeated;
    private static boolean betPlaced;

    public static byte cardSuit;
    public static byte cardFlagB;
    public static byte difficulty2;
    public static byte difficulty3;

    public static int currentSlot;

    public static int[] actionCooldowns;
    private static int[] attackCosts;
    private static int[] animBanks;
    private static int[] baseStatB;
    private static int[] bestValuesB;
    private static int[] bestKeysC;
    private static int[] bestValuesC;

    /**
     * Per-slot save records indexed by currentSlot; step 1 reads byte offsets 389 through 949 from
     * the selected record when betPlaced is set.
     */
    private static byte[][] saveData2;

    private static int[] angleTable;
    private static int bestRankA;
    private static int bestRankB;
    private static int bestRankC;
    private static int armorLeft;
    private static int bestExtraC;
    private static int beatCounter;
    private static int[] colorCache;

    private static boolean flagT;
    private static boolean[] flagArray;

    /**
     * Three ints per entry, packed in step 7: the first holds two 16-bit positions, the second
     * holds the sheet slot, track, one more byte and the pan, and the third holds the sheet index.
     */
    private static int[] animFrames;
    private static int animEntryCount;
    private static int animCount;
    /**
     * Sized in step 7 to the number of animFrames entries whose track byte is not 255, then filled
     * in the same order in step 10.
     */
    private static AdpcmChannel[] animations;

    private static String resourcePrefix;
    private static boolean checkPending;

    public static int trackMode;

    /**
     * Marks which of the 28 chunks in resource "/6" step 13 turns into streams.
     */
    private static final boolean[] boolTable;

    private static ByteArrayInputStream[] resourceStreams;

    private static AdpcmChannel audioPlayer;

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
                flagT = false;
                // After a game over the caches are dropped before the level is reloaded.
                if (gameOver) {
                    clearCaches(false);
                }
                loadLevel(resourcePrefix, 3);
                // Any call with flagE or gameOver set moves level to 2.
                if (!flagE && !gameOver) {
                    break;
                }
                level = 2;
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
                if (dialogOpen || backRequested) {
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
                                    difficulty2 = 6;
                                } else {
                                    difficulty2 = 9;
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
                    GameTable.handTemplates = (byte[]) readObject(idx);
                    resetStream();
                    saveData = new byte[16];
                    session = new GameTable(playerStats);
                    dirY = (byte) -1;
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
                        session.assignSeats(difficulty2);
                    }
                    session.dealSeats(player, handValues, baseDamage);
                    // All five cooldowns start at -1 for a new session.
                    for (int k = 0; k < 5; k++) {
                        actionCooldowns[k] = -1;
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
                                    seat.name = GameTable.seatLabel(b1, b2, b);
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
                        session.historyCount = saveData2[currentSlot][482];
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
                            animBanks[k] = saveData2[currentSlot][k + 648];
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
                        GameTable.tableRound = saveData2[currentSlot][913];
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
                        if (backSprites[kind + 0] == null) {
                            backSprites[kind + 0] = createLayer(kind + 0, 0);
                        }
                    }
                }
                // The shared sheets 5 and 7 each get two remap tables, from chunks 9–10 and 19–20
                // of the still-open "/10".
                if (backSprites[5] != null) {
                    for (int n = 0; n < 2; n++) {
                        byte[] frameBytes = readChunk(n + 9);
                        backSprites[5].setRemapTable(n, frameBytes);
                    }
                }
                if (backSprites[7] != null) {
                    for (int n = 0; n < 2; n++) {
                        byte[] frameBytes = readChunk(n + 19);
                        backSprites[7].setRemapTable(n, frameBytes);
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
                                bannerPanels[panel].prepareFrames();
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
                if (flagE) {
                    level = 15;
                    bossActive = true;
                }
                // gameOver is checked after flagE, so when both are set, level ends as 7.
                if (gameOver) {
                    level = 7;
                    bossActive = true;
                    break;
                }
                break;
            case 4:
                // Slot 4 becomes the same object as slot 0, not a copy.
                sprites2[4] = sprites2[0];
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
                        level = 11;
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
                sprites[2] = createLayer(2, 0);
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
                    fonts[0] = createLayer(0, 0);
                    fonts[1] = createLayer(1, 0);
                    fonts[2] = createLayer(2, 0);
                    fonts[3] = createLayer(3, 0);
                    fonts[4] = createLayer(4, 0);
                    fonts[6] = createLayer(6, 0);
                    fonts[7] = createLayer(7, 0);
                    fonts[11] = createLayer(11, 0);
                }
                // Normal loads get font sheet 8. The lighter branch gets sheet 5 driving
                // audioPlayer, on track 9 when trackMode is 1 and track 0 otherwise.
                if (skipLoad == 0) {
                    fonts[8] = createLayer(8, 0);
                } else {
                    fonts[5] = createLayer(5, 0);
                    audioPlayer = new AdpcmChannel();
                    audioPlayer.setOwner(fonts[5]);
                    if ((trackMode == 1)) {
                        audioPlayer.setTrack(9, -1);
                    } else {
                        audioPlayer.setTrack(0, -1);
                    }
                }
                if (!gameOver) {
                    fonts[9] = createLayer(9, 0);
                    byte[] bytes1 = readChunk(12);
                    byte[] bytes2 = readChunk(13);
                    byte[] bytes3 = readChunk(14);
                    // Chunks 12–14 become three remap tables of font sheet 3.
                    fonts[3].setRemapTable(0, bytes1);
                    fonts[3].setRemapTable(1, bytes2);
                    fonts[3].setRemapTable(2, bytes3);
                }
                resetStream();
                // After a game over, sprite sheet 2 is reloaded from "/7" here.
                if (gameOver) {
                    loadResource("/7");
                    sprites[2] = createLayer(2, 0);
                    resetStream();
                    break;
                }
                break;
            case 12:
                if (gameOver) {
                    level = 15;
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
                        && !dialogOpen && !backRequested) {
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
                        int slot = seat.seatIndex;
                        session.rankAssignments[slot] = -1;
                        session.bitAssignments[slot] = 0;
                        session.suitAssignments[slot] = 0;
                        session.rankAssignments[1] = seat.kind;
                        session.bitAssignments[1] = (byte) seat.startFrame;
                        session.suitAssignments[1] = (byte) seat.endFrame;
                        seat.seatIndex = 1;
                    }
                    // The session switches to spectating, and the seat now at index 1 becomes
                    // allyTeam, with state 32 and its capacity set again.
                    session.spectating = true;
                    (allyTeam = seatArr[1]).setCapacity(allyTeam.getCapacity());
                    allyTeam.setState((byte) 32);
                }
                int n = requestedState - 15;
                // Steps 15–23 prepare seats 0–8. Only selected seats load a sprite and refresh
                // carry from capacity, and they go to state 1 only outside a dialog or back
                // request.
                if (seatArr[n] != null && seatArr[n].isSelected()) {
                    seatArr[n].loadSprite();
                    if (!dialogOpen && !backRequested) {
                        seatArr[n].setState((byte) 1);
                    }
                    seatArr[n].carry = seatArr[n].getCapacity();
                }
                // The restored table refreshes its active seat once, after the last seat (step
                // 23).
                if ((betPlaced && n == 8 && !dialogOpen && !backRequested)) {
                    session.refreshActive();
                }
                break;
            }
            default:
                break;
        }
    }

}
