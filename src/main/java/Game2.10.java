/*
 * Holds the whole card-table game as static state on one canvas: per-slot save buffers, per-slot
 * card statistics, a menu navigation path, a packed sprite list and text formatting. Saving fills
 * fixed byte offsets of `saveData2[currentSlot]`. `saveHeader` writes the header and the name and
 * stats block, `saveProfile` adds the table and session snapshot, and both end by passing the
 * slot's array to `writeRecord`. `readCardStats` reads the stats block back in the same
 * little-endian layout. Sprites are drawn in two passes over the same `animFrames` list, and
 * `formatMessage` expands `%` escapes in looked-up strings.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Game2
  extends Canvas
  implements Runnable
{
  private static int frameCounter;
  public static boolean paused;
  public static boolean dirty2;
  private static int[][] gridCoords;
  private static int currentLevel;
  private static GloftTHM2 backgroundImage;
  static PngTileSheet[] bannerPanels;
  private static PngTileSheet[] bigSprites;
  static PngTileSheet[] backSprites;
  static PngTileSheet[] sprites2;
  private static boolean aiEnabled;
  private static int actionTimer2;
  public static int[] playerStats;
  public static int[] bonusPoints;
  public static int activeSeat;
  private static int currentKey2;
  private static byte gameMode;
  private static byte hitFlag;
  private static byte agility;
  private static int animTick3;
  private static int chipBet;
  public static GameTable session;
  private static int timer;
  private static int balance;
  private static int earnedAchievements;
  public static int levelIndex;
  public static boolean redrawNeeded;
  private static boolean betPlaced;
  private static boolean bossDefeated;
  /**
   * Saved by `saveProfile` as 4-byte ints from offset 572; the layout leaves room for 15 entries
   * before offset 632.
   */
  private static int[] angleTable;
  private static byte tableStage;
  private static byte tableStep;
  private static byte tableRows;
  public static byte cardSuit;
  public static byte difficulty3;
  private static byte previousDifficulty;
  private static byte tableOffset;
  public static byte cardFlagB;
  private static PngTileSheet activeFont;
  private static PngTileSheet[] animBanks;
  private static AdpcmChannel dialog;
  private static int stateTimer;
  private static int idleTimer;
  private static int bestRankA;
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
  /**
   * One byte array per save slot, written as a whole record by `writeRecord`. `saveHeader` touches
   * slots 0, 1 and 2, so at least three non-null arrays must exist.
   */
  private static byte[][] saveData2;
  private static int[] colorCache;
  private static String message;
  /**
   * Stack of menu ids with the root at index 0; `menuDepth` indexes the top entry, which is the
   * menu being shown.
   */
  private static int[] menuPath;
  private static int menuDepth;
  private static int achievements;
  private static String[] playerNames;
  private static int previousAchievements;
  /**
   * Per-slot ints: index 0 is an achievement bitmask, 1 to 5 are read and written through the
   * slot-value helpers or directly, and 6 to 22 hold best records. Only the first 28 entries are
   * saved.
   */
  public static int[][] cardStats;
  public static int currentSlot;
  private static int storedFirst;
  private static int storedSecond;
  private static int storedThird;
  private static boolean globalOption;
  private static boolean fastForward;
  private static boolean dataChanged;
  /**
   * Three ints per sprite entry. `spriteCount` bounds how many entries are read.
   */
  private static int[] animFrames;
  private static int spriteCount;
  private static AdpcmChannel[] animations;
  private static short[] glyphWidths;
  private static int currentIndex;
  public static boolean dataReady;
  private static boolean dialogOpen;
  private static boolean backRequested;
  protected static Graphics canvasGraphics;
  public static int tableStyle;
  public static Graphics screenGraphics;

  private static void storeArgs(int first, int second, int third)
  {
    storedFirst = first;
    storedSecond = second;
    storedThird = third;
  }

  /**
   * Rebuilds the menu path from the root (0) and shows the chosen sub-menu. For code 1 it stacks
   * menu 27 on top when `levelIndex` is 1 and the active-slot count plus one fits in `gridCoords`.
   * For example, with 3 active slots and 4 grid entries the path becomes [0, 1, 27] at depth 2 and
   * menu 27 is shown. Unknown codes fall back to `enterMenu(0)`.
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
      int slotCount = countActiveSlots() + 1;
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
    achievements = achievements | earnedAchievements;
    previousAchievements = cardStats[currentSlot][0];
    cardStats[currentSlot][0] = (cardStats[currentSlot][0] | earnedAchievements);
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
  private static void resetTable()
  {
    int i = cardSuit - 5;
    animBanks[i].setRemapIndex(difficulty3);
    animBanks[i].setCurrentSheet(cardFlagB);
    dialog.setOwner(animBanks[i]);
    dialog.setTrack(0, 1);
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
    stateTimer = 0;
    idleTimer = 0;
    Seat.isValidTile(cardSuit);
    tableStage = 2;
    Seat.isValidTile(cardSuit); tableStep = 1;
    tableRows = 6;
    previousDifficulty = difficulty3;
    // With `cardSuit` 5 the offset is 0 when `Seat.isValidTile(5)` is true and -2 otherwise.
    tableOffset = (byte)(cardSuit - (Seat.isValidTile(cardSuit) ? 5 : 7));
    dialog.setPosition(88, 188);
    dialog.setOwner(animBanks[(cardSuit - 5)]);
    dialog.volume |= 0x1;
    dialog.setTrack(0, 1);
  }

  /**
   * Writes header bytes 0 to 8 and, when `full` is set, the name and stats block; it then stores
   * the slot's record.
   */
  private static void saveHeader(boolean full)
  {
    saveData2[currentSlot][0] = ((byte)currentIndex);
    saveData2[currentSlot][1] = ((byte)(fastForward ? 1 : 0));
    saveData2[currentSlot][2] = ((byte)(dataChanged ? 1 : 0));
    // This option byte is copied into all three slots so every save shares it.
    saveData2[0][3] = ((byte)(globalOption ? 0 : 1));
    saveData2[1][3] = ((byte)(globalOption ? 0 : 1));
    saveData2[2][3] = ((byte)(globalOption ? 0 : 1));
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
    if ((!dialogOpen) && (!backRequested)) {
      loadSettings();
      betPlaced = true;
      dataReady = true;
    }
    bossDefeated = saveData2[currentSlot][369] == 1 && saveData2[currentSlot][370] != 0 && playerStats[4] == 1;
    redrawNeeded = true;
    if (dialogOpen) {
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

  private static void startOrResume()
  {
    // Unless the key is 7, a saved table look at 951 to 954 is restored. That path does not call
    // `resetTable`, while the random path does.
    if ((currentKey2 != 7) && (saveData2 != null) && (saveData2[currentSlot] != null) && (saveData2[currentSlot][950] == 1))
    {
      cardSuit = saveData2[currentSlot][953];
      cardFlagB = saveData2[currentSlot][951];
      difficulty3 = saveData2[currentSlot][952];
      tableStyle = saveData2[currentSlot][954];
      previousDifficulty = difficulty3;
      return;
    }
    cardSuit = 5;
    cardFlagB = (byte)randomRange(0, 6);
    previousDifficulty = difficulty3 = (byte)randomRange(0, 2);
    resetTable();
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
    storeRecord(recordName, data, 0, data.length);
  }

  // Each entry in animFrames takes three ints: packed position, then packed sheet/frame/flags.
  public static void drawSprites()
  {
    // Draws the entries without bit 0x8 in the top byte of the second word onto `canvasGraphics`.
    // When byte 1 of that word is 0xFF, the entry is a `bigSprites` image indexed by its low byte,
    // and any other value uses the next `animations` channel.
    int animIndex = 0;
    
    for (int i = 0; i < spriteCount; i++) {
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
    
    for (int i = 0; i < spriteCount; i++) {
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

  private static void drawString(PngTileSheet font, int sheet, String text, int x, int y, int anchor)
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

}
