/*
 * Runs a nine-seat poker table with a five-card shared board and two hole cards per seat (four
 * when Game2.variant is not 0). It fills seats with computer opponents, shuffles and deals, steps
 * a phase machine from blinds through betting phases 2 to 5 to showdown at phase 6, splits the
 * money into side pots and pays winners, and paints seats, chips, stacks and cards on a 176×208
 * canvas. Game2 drives each hand through advanceToNextState, startTurn/hasTurnLeft, resolveBet and
 * processAction, closes each round with beginBettingRound and ends the hand with settlePots and
 * then finishHand. Hand classification (evaluateHand, bestHandCategory) is static and leaves its
 * results in static fields shared by every instance, as are seatFlags and the elimination history.
 * Seat-keyed tables hold (x, y) pairs read at seat*2 and seat*2+1, and the range tables and
 * tourneyCoords must be loaded before a table is built or seated.
 */
import javax.microedition.lcdui.Graphics;

final class GameTable
{
    /**
     * Blind schedule as (minBet, blindAmount) pairs read at blindLevel*2 and blindLevel*2+1. The
     * constructor reads level 0 when variantType is not 1, and finishHand moves up one level every
     * actionDelay hands, so the table needs a pair for every level a game can reach.
     */
    public static int[] tourneyCoords;
    /**
     * Low/high byte pairs indexed by a template's rank group; fillHandCards draws the first seat
     * stat from the pair at group*2, and pairCoords, with the same index, supplies the third stat.
     */
    public static byte[] rankCoords;
    /**
     * Low/high byte pairs indexed by a template's suit group, giving the second stat;
     * straightCoords, with the same index, supplies the fourth.
     */
    public static byte[] suitCoords;
    public static byte[] pairCoords;
    public static byte[] straightCoords;
    /**
     * Low/high pairs indexed by rankGroup*4 + suitGroup for the sixth stat, so it needs four suit
     * groups per rank group; rank group 1 with suit group 2 reads index 6, bytes 12 and 13.
     */
    public static byte[] flushCoords;
    /**
     * Sixteen rows of seven bytes: rank group, suit group, low and high bounds of how many stat
     * rows the template fills, low and high of the fifth stat, and the group number that
     * shuffleHandCards walks upward from 1.
     */
    public static byte[] handTemplates;
    /**
     * Six default stats per seat type, read from row type*6 by applyDefaults; entries 1 and 4 are
     * scaled by betScale percent.
     */
    public static byte[] positionCoords;
    /**
     * Seat indices in the reverse of Game2.sortIndices' order of the seats' capacity fields,
     * rebuilt by rankSeats.
     */
    public static int[] seatRankings;
    private static int[] pendingActions;
    /**
     * Elimination history written by recordHistory, oldest first, up to nine entries; once full,
     * each new entry drops the oldest. An entry is the seat type, or kind<<16 | slotBit<<8 |
     * slotRow for types 5 to 8.
     */
    public static int[] seatStacks;
    /**
     * Number of filled entries in seatStacks, capped at 9; the constructor resets both.
     */
    public static int historyCount;
    static byte[][] payoutTable;
    /**
     * straightTopRank through rankMask are scratch results of bestHandCategory and are zeroed at
     * each call; straightTopRank is 3 for the straight that uses the ace low.
     */
    private static int straightTopRank;
    private static int flushSuitIndex;
    private static int flushTopRank;
    private static int bestRank;
    private static int tripsRank;
    /**
     * Union of the four suit masks, so bit r is set when rank r is held in any suit.
     */
    private static int rankMask;
    /**
     * Highest and lowest board rank (0-12) evaluateHand saw, -1 before any card is counted.
     */
    static int highestRank;
    static int lowestRank;
    /**
     * Cards per suit among the board cards evaluateHand looked at.
     */
    static int[] rankCounts;
    /**
     * True when evaluateHand found two held ranks no more than three ranks apart.
     */
    static boolean highDrawFlag;
    /**
     * Bits 4 to 10 mark which categoryCards rows evaluateHand filled; bit k pairs with row k and
     * categoryCardCounts[k].
     */
    static int handFlags;
    /**
     * Suit of the last suited pattern evaluateHand found, -1 when none.
     */
    private static int flagSuitIndex;
    /**
     * Per row, how many cards evaluateHand recorded, -1 when the row was not filled this call.
     */
    private static int[] categoryCardCounts;
    /**
     * Eleven rows of two cards filled by evaluateHand; unused slots get rank 13 with suit 4, and
     * suit 4 also appears where a row names a rank without fixing its suit.
     */
    static Card[][] categoryCards;
    /**
     * Taken from settings[0] and returned by getAvatarId.
     */
    private byte avatarId;
    /**
     * settings[4]: 2 seats a single opponent in seat 1 and turns paintTable off, while 0 and 1
     * fill the table and decide how starting stacks are drawn.
     */
    public byte tableMode;
    /**
     * settings[5]: 1 takes blinds from settings[9] and [10] and keeps them fixed; any other value
     * takes them from tourneyCoords and raises them over time.
     */
    public byte variantType;
    /**
     * settings[3]: 1 makes actionDelay 5, anything else 10.
     */
    private byte speedLevel;
    /**
     * Percentage that applyDefaults applies to two default stats; 50 halves them.
     */
    private byte betScale;
    /**
     * At most 5 opponent tries in assignSeats; logBetsAndPlace also compares the count of named
     * seats against it.
     */
    private byte maxRounds;
    /**
     * Multiplied by 9 for stackUnit. maybeRaise lowers it by one each time it refills seats in
     * variant type 0, and stops refilling once it reaches 1.
     */
    public byte playersRemaining;
    /**
     * The field's chip total is stackUnit*1500; a starting playersRemaining of 3 gives 27*1500 =
     * 40500 chips.
     */
    private byte stackUnit;
    /**
     * Index of the current pair in tourneyCoords.
     */
    public byte blindLevel;
    /**
     * Hands between blind increases in finishHand.
     */
    private byte actionDelay;
    private String statusText;
    public boolean spectating;
    /**
     * minBet is posted by firstActor and blindAmount by secondActor; blindAmount is also the unit
     * for stack sizes, chip pile sizes and stack rounding.
     */
    public int minBet, blindAmount;
    /**
     * seatCount is always 9. activeCount counts seats in the game (placeSeat adds,
     * removeBrokePlayers subtracts), playersToAct seats still able to act this hand, playersActive
     * those processAction's mode 4 has not removed, and pendingCount actions still owed in the
     * current round.
     */
    private int seatCount, activeCount, playersToAct, playersActive, pendingCount;
    public Seat[] seats;
    public Card[] boardCards;
    /**
     * Fifty-two cards; deckPos is the next one dealCard hands out.
     */
    private Card[] deck;
    private byte deckPos;
    /**
     * Availability flags for Seat.cycleA entries; resetSeatFlags sets only five, so Seat.cycleA
     * must not be longer than that.
     */
    public boolean[] seatInGame;
    /**
     * Count of true entries in seatInGame, kept by resetSeatFlags and markSeatOut.
     */
    public int unusedSeatCount;
    /**
     * Six rows of two bits; a set bit reserves a name slot for a type 5/6 opponent (usedPairBits)
     * or a type 7/8 one (usedStraightBits). pickBitSlot sets bits and finishHand clears them in
     * variant type 1 games.
     */
    public int[] usedPairBits;
    public int[] usedStraightBits;
    /**
     * Per seat: rankAssignments holds the seat's type (-1 for none, 9 at seat 0), and
     * bitAssignments and suitAssignments hold the bit and row chosen by pickBitSlot; seatName
     * turns them into a label.
     */
    public byte[] rankAssignments;
    public byte[] bitAssignments;
    public byte[] suitAssignments;
    /**
     * Completed hands; finishHand counts only hands that settlePots settled.
     */
    public int handNumber;
    /**
     * phase is 0 before dealing, 1 during the dealing animation, 2 to 5 for the betting rounds (3,
     * 4 and 5 first deal three, one and one board cards) and 6 at showdown. subPhase turns 1 once
     * a street's cards are out, so each street is dealt once.
     */
    private byte phase, subPhase;
    /**
     * currentBet is the most any seat has paid this round, totalBet the money in the pot,
     * lastRoundBet the pot when the round began, betState 0 until the first voluntary bet (1 if it
     * equals blindAmount, 2 otherwise), and maxBetSeen the largest amount paid above currentBet,
     * starting at blindAmount.
     */
    private int currentBet, totalBet, lastRoundBet, betState, maxBetSeen, turnLimit, actionCount, checkCount, currentSeat;
    /**
     * firstActor and secondActor are the seats that post minBet and blindAmount; advanceDealer
     * sets both from dealerSeat.
     */
    public int dealerSeat, firstActor, secondActor;
    /**
     * lastRaiser is the last seat to pay above currentBet (-1 at a new hand); maxActiveBet is the
     * largest stack among occupied seats that still have chips, recomputed by removeBrokePlayers.
     */
    private int lastRaiser, maxActiveBet;
    /**
     * Set by settlePots; advanceToNextState refuses to move on until finishHand runs.
     */
    private boolean roundFinished;
    /**
     * fewPlayers is set once at most one seat still in the hand has chips, and makes paintOverlay
     * show every active hand face up; showHiddenCards makes paintBoard use card sheet 1.
     */
    public boolean fewPlayers, showHiddenCards;
    private int winnerCount;
    /**
     * Main-pot winners after settlePots; winnerCount is its length.
     */
    private int[] winnerSeats;
    /**
     * One message per pot with a winner, read in order through labelIndex by advanceLabel.
     */
    private String[] potMessages;
    /**
     * waitTurns is -1 when no refill countdown is running.
     */
    private int labelIndex, waitTurns;
    /**
     * bettorLoops is the number of laps the dealing pointer has made; pointerSeat is the seat it
     * is on, -1 when it is not drawn.
     */
    int bettorLoops, pointerSeat;
    /**
     * Time toward the next 40-unit animation step, frame within the pointer animation, and the
     * seat where laps start and end.
     */
    private int animCounter, animStep, startSeat;
    /**
     * Per-seat dealing animation: seatAnimValue is the frame (-1 before the pointer reaches the
     * seat) and seatLapCount the lap in which it was last set.
     */
    public byte[] seatLapCount, seatAnimValue;
    /**
     * idleCounter is the time since every award chip arrived; potSize is the main pot from
     * settlePots.
     */
    private int idleCounter, potSize;
    /**
     * Per-seat moving chip position packed as x<<16 | y, -1 when no chip moves; updatePotAward
     * writes -983056 once a chip has reached its seat.
     */
    private int[] seatClickPos;
    /**
     * True when no chip is moving; chipsSettled reports it.
     */
    private boolean allSeatsIdle;
    /**
     * Set by processAction when the amount a seat puts in exceeds the pot before it; cleared each
     * betting round and at startRound.
     */
    private boolean[] seatFolded;
    /**
     * Per-round flags cleared by beginBettingRound.
     */
    boolean checkedThisRound, raisedThisRound, callDone;
    /**
     * This and the tables below hold nine (x, y) pairs, one per seat, filled in the static block.
     */
    private static int[] seatCoordsMain;
    private static int[] seatCoordsLabel;
    private static int[] seatCoordsBet;
    private static int[] seatCoordsTop;
    private static int[] seatCoordsTimer;
    private static int[] seatChipCoords;
    private static int[] dealerOffsets;
    private static int[] seatClipCoords;
    /**
     * Per-seat animation flags: the low 16 bits hold an animation track mod 9 set by settlePots,
     * bit 17 (0x20000) is set by resolveBet for hidden seats, and bit 18 (0x40000) asks
     * paintOverlay to finish a hidden seat's move.
     */
    public static int[] seatFlags;
    private static boolean cheatChecked;
    public static int roundCounter;
    public static boolean tableReady;

    static
    {
        // Pairs run from seat 0 to seat 8 in every table here; seat 0's figure sits at (88,141).
        seatCoordsMain = new int[] { 88, 141, 48, 140, 9, 129, 8, 56, 49, 36, 126, 35, 168, 55, 167, 127, 129, 139 };
        seatCoordsLabel = new int[] { 100, 153, 58, 140, 32, 129, 31, 56, 64, 41, 114, 40, 144, 55, 143, 127, 117, 139 };
        seatCoordsBet = new int[] { 79, 114, 46, 119, 25, 106, 31, 69, 46, 59, 123, 58, 137, 72, 147, 103, 126, 118 };
        seatCoordsTop = new int[] { 78, 111, 44, 110, 13, 100, 11, 83, 45, 60, 112, 60, 147, 75, 149, 98, 115, 109 };
        seatCoordsTimer = new int[] { 81, 126, 52, 109, 24, 98, 23, 84, 61, 73, 116, 72, 154, 84, 153, 97, 123, 109 };
        int[] spareCoords = new int[] { 73, 163, 33, 162, 4, 153, -2, 12, 35, 43, 109, 42, 147, 11, 145, 151, 114, 161 };
        seatChipCoords = new int[] { 81, 106, 51, 110, 36, 101, 36, 74, 53, 68, 125, 67, 141, 79, 143, 97, 131, 107 };
        // Added to seatChipCoords to place the dealer button, so seat 0's button lands at (81+12,
        // 106+0) = (93,106).
        dealerOffsets = new int[] { 12, 0, 10, 3, 8, 16, -12, 14, 0, 7, -37, 12, -13, -17, 12, 2, -3, 3 };
        // Top-left corners of the 42×48 box that paintTable redraws around a seat.
        seatClipCoords = new int[] { 66, 110, 30, 110, 0, 100, 0, 30, 33, 15, 103, 14, 137, 35, 138, 100, 106, 110 };
        // Shared by all tables; the constructor zeroes it again.
        seatFlags = new int[9];
        GameTable.cheatChecked = false;
        GameTable.roundCounter = 0;
        GameTable.tableReady = false;
    }

    /**
     * Hands out deck cards in order and returns null after the 52nd; only resetDeck rewinds
     * deckPos.
     */
    private Card dealCard() {
        if (this.deckPos >= 0 && this.deckPos < 52) {
            return this.deck[this.deckPos++];
        }
        return null;
    }

    /**
     * Deals i_15_ board cards into boardCards from index n and gives each one to every active seat
     * as well, so seat hands include the board. dealStreet calls it with (0,3), (3,1) and (4,1),
     * which fills slots 0 to 4.
     */
    public final void dealCards(int n, int i_15_) {
        Object marker = null;
        // While Game2 is suspended nothing is dealt.
        if (Game2.isSuspended()) {
            return;
        }
        int i_17_ = n;
        int i_16_ = 0;
        while (i_16_++ < i_15_) {
            this.boardCards[i_17_] = this.dealCard();
            for (int i = 0; i < this.seatCount; i++) {
                if (this.isSeatActive(i)) {
                    this.seats[i].addCard(this.boardCards[i_17_]);
                }
            }
            i_17_++;
        }
    }

    /**
     * Case 0 deals hole cards; cases 1, 2 and 3 first move the deck pointer past one card, then
     * deal three, one and one board cards.
     */
    private void dealStreet(byte b) {
        switch (b) {
            case 0: {
                int i_18_ = (Game2.variant == 0) ? 2 : 4;
                // Each pass gives one card to every active seat, walking round the table from
                // currentSeat, so cards go out one per seat per pass rather than in blocks.
                for (int i_19_ = 0; i_19_ < i_18_; i_19_++) {
                    int i = this.currentSeat;
                    do {
                        if (this.isSeatActive(i)) {
                            Card card = this.dealCard();
                            this.seats[i].addCard(card);
                        }
                    } while ((i = (i + 1) % this.seatCount) != this.currentSeat);
                }
                // On the first hand the blind seats are chosen here, after dealing; on later hands
                // advanceToNextState chooses them before dealing.
                if (this.handNumber == 0) {
                    this.advanceDealer();
                    return;
                }
                break;
            }
            case 1: {
                this.dealCard();
                this.dealCards(0, 3);
                return;
            }
            case 2: {
                this.dealCard();
                this.dealCards(3, 1);
                return;
            }
            case 3: {
                this.dealCard();
                this.dealCards(4, 1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Mode 1 steps the figure move of every occupied seat, except main seats whose round is
     * finished. Other modes redraw only the 42×48 box at seatClipCoords[seat]: background, then
     * the two neighbours whose figures overlap it, then the seat itself for modes 4 and 2. Drawing
     * goes to Game2.canvasGraphics, not g, and g is restored at the end.
     */
    public final void paintTable(Graphics g, int mode, int seat) {
        if (this.tableMode == 2) {
            return;
        }
        Game2.setGraphics(Game2.canvasGraphics);
        if (mode == 1) {
            for (int i = 0; i < this.seatCount; i++) {
                int x = GameTable.seatCoordsMain[i << 1];
                int y = GameTable.seatCoordsMain[(i << 1) + 1];
                if (this.isSeatOccupied(i) && (!this.seats[i].isMain() || !this.seats[i].isRoundFinished())) {
                    this.seats[i].setAnimation(0);
                    // Hidden seats pass true as advanceMove's last argument.
                    if (this.seats[i].isHidden()) {
                        this.seats[i].advanceMove(x, y, Game2.frameDelta, true);
                    }
                    else {
                        this.seats[i].advanceMove(x, y, Game2.frameDelta, false);
                    }
                }
            }
        }
        else {
            int clipX = GameTable.seatClipCoords[seat << 1];
            int clipY = GameTable.seatClipCoords[(seat << 1) + 1];
            // For seat 0 the box runs from (66,110) to (108,158).
            Game2.canvasGraphics.setClip(clipX, clipY, 42, 48);
            Game2.drawTableBackground();
            int prev;
            // Neighbours wrap round: seat 0's previous seat is 8 and seat 8's next seat is 0.
            if (seat - 1 < 0) {
                prev = this.seatCount - 1;
            }
            else {
                prev = seat - 1;
            }
            int next = seat + 1 >= this.seatCount ? 0 : seat + 1;
            if (this.seats[prev] != null) {
                // The hidden-seat path applies only after resolveBet set bit 17 and the figure is
                // back on the frame stored in markedFrame.
                if (this.seats[prev].isHidden() && GameTable.seatFlags[prev] >> 17 != 0 && this.seats[prev].getFrame() == this.seats[prev].markedFrame) {
                    this.seats[prev].advanceMove(GameTable.seatCoordsMain[prev << 1], GameTable.seatCoordsMain[(prev << 1) + 1], Game2.frameDelta, true);
                }
                else {
                    this.seats[prev].advanceMove(GameTable.seatCoordsMain[prev << 1], GameTable.seatCoordsMain[(prev << 1) + 1], Game2.frameDelta, false);
                }
            }
            if (this.seats[next] != null) {
                if (this.seats[next].isHidden() && GameTable.seatFlags[next] >> 17 != 0 && this.seats[next].getFrame() == this.seats[next].markedFrame) {
                    this.seats[next].advanceMove(GameTable.seatCoordsMain[next << 1], GameTable.seatCoordsMain[(next << 1) + 1], Game2.frameDelta, true);
                }
                else {
                    this.seats[next].advanceMove(GameTable.seatCoordsMain[next << 1], GameTable.seatCoordsMain[(next << 1) + 1], Game2.frameDelta, false);
                }
            }
            // The clip returns to the full 176×208 canvas before the seat itself is drawn.
            Game2.canvasGraphics.setClip(0, 0, 176, 208);
            // Mode 4 comes from resolveBet and paintOverlay for hidden seats; mode 2 comes from
            // settlePots and from paintOverlay when the low 16 flag bits are set.
            if (mode == 4 && GameTable.seatFlags[seat] >> 17 != 0 && this.seats[seat].getFrame() == this.seats[seat].markedFrame) {
                this.seats[seat].advanceMove(GameTable.seatCoordsMain[seat << 1], GameTable.seatCoordsMain[(seat << 1) + 1], Game2.frameDelta, true);
            }
            if (mode == 2 && (GameTable.seatFlags[seat] & 0xFFFF) != 0 && this.seats[seat].anim.getTrack() % 9 == 0) {
                this.seats[seat].advanceMove(GameTable.seatCoordsMain[seat << 1], GameTable.seatCoordsMain[(seat << 1) + 1], Game2.frameDelta, false);
            }
        }
        // This strip is drawn after every mode, including mode 1.
        Game2.buttonSprites[7].paintFrame(Game2.canvasGraphics, 0, 41, 180, 0, 0, 0);
        Game2.setGraphics(g);
    }

    /**
     * Paints everything drawn over the table each frame, in this order: dealing pointer, dealer
     * button, per-seat bet markers, chip piles, stacks and figure moves (or, when spectating, the
     * two central seats), then showdown stacks, labels for seats with no chips, and face-up hands
     * when fewPlayers is set. Some steps also advance animations and clear seatFlags bits, so it
     * does more than draw. Game2's graphics are left set to null.
     */
    public final void paintOverlay(Graphics g) {
        Game2.setGraphics(g);
        // The pointer appears only during phase 1, after updateDealAnimation has given pointerSeat
        // a seat.
        if (!this.spectating && this.phase == 1 && this.pointerSeat != -1) {
            Game2.buttonSprites[8].paint(g, this.pointerSeat + 1, this.animStep, 91, 49, 0);
        }
        if (this.phase >= 1 && this.phase <= 6) {
            if (!this.spectating) {
                // The button frame is 15 + dealerSeat; for dealer seat 0 it lands at (93,106).
                int dealerX = GameTable.seatChipCoords[this.dealerSeat << 1] + GameTable.dealerOffsets[this.dealerSeat << 1];
                int dealerY = GameTable.seatChipCoords[(this.dealerSeat << 1) + 1] + GameTable.dealerOffsets[(this.dealerSeat << 1) + 1];
                Game2.buttonSprites[0].paintFrame(g, 15 + this.dealerSeat, dealerX, dealerY, 0, 0, 0);
            }
            if (!Game2.getInstance().isAwaitingInput()) {
                int i_27_;
                // At showdown the amount is lastRoundBet, or potSize once settlePots has zeroed
                // lastRoundBet.
                if (this.phase >= 6) {
                    i_27_ = (this.lastRoundBet == 0) ? this.potSize : this.lastRoundBet;
                }
                else {
                    i_27_ = this.lastRoundBet;
                }
                if (i_27_ != 0) {
                    final PngTileSheet pngTileSheet = Game2.fonts[4];
                    pngTileSheet.setCurrentSheet(0);
                }
            }
        }
        if (!this.spectating) {
            final PngTileSheet chipSheet = Game2.buttonSprites[0];
            final PngTileSheet markerSheet = Game2.buttonSprites[4];
            for (int i = 0; i < this.seatCount; i++) {
                if (this.isSeatOccupied(i)) {
                    final int x = GameTable.seatCoordsMain[i << 1];
                    final int y = GameTable.seatCoordsMain[(i << 1) + 1];
                    if (!this.seats[i].isHidden()) {
                        final int betX = GameTable.seatCoordsBet[i << 1];
                        final int betY = GameTable.seatCoordsBet[(i << 1) + 1];
                        if (this.phase == 1) {
                            // -1 means the pointer has not reached this seat yet. Values from
                            // getFrameKey(i) upward belong to later laps, and then the frame index
                            // moves on by lap*seatCount, so seat 2 on lap 1 uses frame 11.
                            if (this.seatAnimValue[i] != -1) {
                                int frame = i;
                                int step = this.seatAnimValue[i];
                                if (this.seatAnimValue[i] >= Game2.buttonSprites[4].getFrameKey(i)) {
                                    step -= Game2.buttonSprites[4].getFrameKey(i);
                                    frame += this.seatLapCount[i] * this.seatCount;
                                }
                                markerSheet.paint(g, frame, step, betX, betY, 0);
                            }
                        }
                        else if (this.phase > 0 && this.phase < 6 && !this.fewPlayers) {
                            markerSheet.paintFrame(g, 5, betX, betY, 0, 0, 0);
                            if (Game2.variant == 1) {
                                markerSheet.paintFrame(g, 5, betX + 6, betY, 0, 0, 0);
                            }
                        }
                        // Game mode 4 draws a pile even when the seat has no accumulated bet.
                        if (this.seats[i].getAccumulated() > 0 || Game2.getGameMode() == 4) {
                            final int chipX = GameTable.seatChipCoords[i << 1];
                            final int chipY = GameTable.seatChipCoords[(i << 1) + 1];
                            int units;
                            if (this.seats[i].isSecondary()) {
                                // A secondary seat's pile is sized by its share of the pot in big
                                // blinds: a pot of 900 with blind 50 and two winners gives 9
                                // units.
                                units = this.potSize / this.blindAmount / this.winnerSeats.length;
                            }
                            else if (this.seats[i] == null) {
                                units = 0;
                            }
                            else {
                                units = this.seats[i].getAccumulated() / this.blindAmount;
                            }
                            int chipFrame;
                            // Units choose the pile frame: at blind 20, a bet of 100 is 5 units
                            // (frame 1), 500 is 25 (frame 2) and 520 is 26 (frame 3).
                            if (units <= 5) {
                                chipFrame = 1;
                            }
                            else if (units <= 25) {
                                chipFrame = 2;
                            }
                            else {
                                chipFrame = 3;
                            }
                            // Outside game modes 4 and 12, or once the award chip has arrived, the
                            // pile stays at the seat's chip spot. Otherwise it is drawn where
                            // gatherChips or updatePotAward has moved it, or at (88,60) for a
                            // secondary seat with no moving chip.
                            if (Game2.getGameMode() != 4 && Game2.getGameMode() != 12 || this.seatClickPos[i] == -983056) {
                                chipSheet.paintFrame(g, chipFrame, chipX, chipY, 0, 0, 0);
                            }
                            else if (this.seatClickPos[i] != -1) {
                                chipSheet.paintAt(g, chipFrame, this.seatClickPos[i] >> 16, this.seatClickPos[i] & 0xFFFF, 0);
                            }
                            else if (this.seats[i].isSecondary()) {
                                chipSheet.paintAt(g, chipFrame, 88, 60, 0);
                            }
                        }
                        // During phase 1 the stack amount is drawn for every visible seat.
                        if (this.phase == 1) {
                            this.paintSeatChips(g, i);
                        }
                        if (this.seats[i].isSeatAnim()) {
                            this.seats[i].advanceMove(x, y, Game2.frameDelta, false);
                        }
                        // When settlePots stored a track in the low 16 bits, the seat's box is
                        // redrawn once its frame is a multiple of 9, and the bits are cleared so
                        // this happens only once.
                        if ((GameTable.seatFlags[i] & 0xFFFF) != 0 && this.seats[i].getFrame() % 9 == 0) {
                            this.paintTable(g, 2, i);
                            GameTable.seatFlags[i] &= ~0xFFFF;
                        }
                    }
                    else if ((GameTable.seatFlags[i] >> 16 & 0x4) == 0x4) {
                        if (this.seats[i].getFrame() == this.seats[i].markedFrame) {
                            this.seats[i].advanceMove(x, y, Game2.frameDelta, true);
                            GameTable.seatFlags[i] &= ~0x40000;
                            GameTable.seatFlags[i] |= 0x20000;
                            this.paintTable(g, 4, i);
                        }
                        else {
                            this.seats[i].advanceMove(x, y, Game2.frameDelta, false);
                        }
                    }
                    // Stack amounts show through betting phases 2 to 5 until settlePots finishes
                    // the round.
                    if (!this.roundFinished && this.phase >= 2 && this.phase <= 5) {
                        this.paintSeatChips(g, i);
                    }
                    // Shows hole cards at the label spot, 13 pixels apart: two cards when
                    // Game2.variant is 0, four otherwise.
                    if (Game2.cheatActive) {
                        final Card[] cards = this.seats[i].getHand();
                        int cardX = GameTable.seatCoordsLabel[i << 1];
                        int cardY = GameTable.seatCoordsLabel[(i << 1) + 1];
                        for (int j = 0; j < 4; ++j) {
                            if (Game2.variant != 0 || j <= 1) {
                                drawPocketCard(g, cards[j], 0, cardX, cardY);
                                cardX += 13;
                            }
                        }
                    }
                }
            }
            Game2.drawSpritesBuffered();
        }
        else {
            // When spectating, the dealer button goes to one of two fixed places, depending on
            // whether seat 0 deals.
            if (!Game2.hideSeats) {
                if (this.dealerSeat == 0) {
                    Game2.buttonSprites[0].paintFrame(g, 10, 70, 168, 0, 0, 0);
                }
                else {
                    Game2.buttonSprites[0].paintFrame(g, 10, 44, 113, 0, 0, 0);
                }
            }
            // Main seats move toward a point 25 pixels above the canvas centre, and the board is
            // updated there too while the figure is visible or still mid-animation.
            for (int k = 0; k < this.seatCount; k++) {
                if (this.seats[k] != null && this.seats[k].isMain()) {
                    if (!this.seats[k].isHidden() || (this.seats[k].isHidden() && this.seats[k].anim != null && this.seats[k].getFrame() % 9 != 0)) {
                        Game2.updateBoard(Game2.getCanvasWidth() / 2, Game2.getCanvasHeight() / 2 - 25, Game2.frameDelta);
                    }
                    this.seats[k].advanceMove(Game2.getCanvasWidth() / 2, Game2.getCanvasHeight() / 2 - 25, Game2.frameDelta, false);
                }
                if (this.isSeatOccupied(k) && Game2.cheatActive) {
                    final Card[] cards2 = this.seats[k].getHand();
                    // Main seats' cards start at (84,114) and the others' at (102,177), 11 pixels
                    // apart.
                    int n13 = this.seats[k].isMain() ? 84 : 102;
                    int n14 = this.seats[k].isMain() ? 114 : 177;
                    for (int l = 0; l < cards2.length; l++) {
                        drawCard(g, cards2[l], 0, n13, n14);
                        n13 += 11;
                    }
                }
            }
        }
        if (this.phase == 6 && !this.spectating) {
            for (int n15 = 0; n15 < this.seatCount; ++n15) {
                // At showdown each visible occupied seat shows its stack, unless Game2.blocked is
                // set.
                if (this.isSeatOccupied(n15) && !this.seats[n15].isHidden() && !Game2.blocked) {
                    this.paintSeatBet(g, n15);
                }
            }
        }
        if (!this.spectating && !Game2.hideSeats) {
            for (int m = 0; m < this.seatCount; m++) {
                // Seats with no chips left get text 31 beside their label, except when
                // Game2.variant is 1.
                if (this.isSeatOccupied(m) && !this.seats[m].isHidden() && this.seats[m].getCapacity() <= 0 && Game2.variant != 1) {
                    final PngTileSheet textSheet = Game2.fonts[4];
                    int labelX = GameTable.seatCoordsLabel[m << 1];
                    int labelY = GameTable.seatCoordsLabel[(m << 1) + 1];
                    // Seats 0 to 4 shift 23 pixels left (25*-1+2) and seats 5 to 8 shift 24 right
                    // (25*1-1), with a different last drawString argument for each side.
                    int offsetX = 25 * (m <= 4 ? -1 : 1) + (m <= 4 ? 2 : -1);
                    int anchor = m <= 4 ? 6 : 10;
                    textSheet.drawString(g, Game2.getString(31), labelX + offsetX, labelY, anchor);
                }
            }
        }
        // With fewPlayers set every active hand is shown. For Game2.variant 1 cards are 9 pixels
        // apart and start 6 pixels further left, and seats 0, 2, 6 and 7 move down by 27, 30, 12
        // and 30.
        if (this.fewPlayers) {
            for (int i = 0; i < this.seatCount; i++) {
                if (this.isSeatActive(i)) {
                    final Card[] cards3 = this.seats[i].getHand();
                    int n16;
                    int n17;
                    if (!this.spectating) {
                        n16 = GameTable.seatCoordsTop[i << 1];
                        n17 = GameTable.seatCoordsTop[(i << 1) + 1];
                        if (Game2.variant == 1) {
                            n16 -= 6;
                            if (i == 0) {
                                n17 += 27;
                            }
                            else if (i == 2) {
                                n17 += 30;
                            }
                            else if (i == 6) {
                                n17 += 12;
                            }
                            else if (i == 7) {
                                n17 += 30;
                            }
                        }
                    }
                    else {
                        n16 = (this.seats[i].isMain() ? 84 : 102);
                        n17 = (this.seats[i].isMain() ? 114 : 177);
                    }
                    for (int n18 = 0; n18 < cards3.length; n18++) {
                        if (!this.spectating) {
                            drawPocketCard(g, cards3[n18], 0, n16, n17);
                            if (Game2.variant == 0) {
                                n16 += 13;
                            }
                            else {
                                n16 += 9;
                            }
                        }
                        else {
                            drawCard(g, cards3[n18], 0, n16, n17);
                            n16 += 11;
                        }
                    }
                }
            }
        }
        Game2.setGraphics(null);
    }

    /**
     * Draws the stack amount of every occupied main seat; nothing is drawn while spectating.
     */
    public final void paintSeatCards(Graphics graphics) {
        if (spectating) {
            return;
        }
        for (int i = 0; i < seatCount; i++) {
            if (isSeatOccupied(i) && seats[i].isMain()) {
                paintSeatBet(graphics, i);
            }
        }
    }

    /**
     * Writes the seat's remaining chips with Game2.formatAmount beside its label, to the left of
     * seats 0 to 4 and to the right of seats 5 to 8. Seats with no chips, or any seat while
     * Game2.hideSeats is set, get nothing.
     */
    private void paintSeatBet(Graphics g, int seatIdx) {
        if (this.seats[seatIdx].getCapacity() <= 0 || Game2.hideSeats) {
            return;
        }

        PngTileSheet sheet = Game2.fonts[4];
        int x = GameTable.seatCoordsLabel[seatIdx << 1];
        int y = GameTable.seatCoordsLabel[(seatIdx << 1) + 1];

        int facing = (seatIdx <= 4 ? -1 : 1);
        int offsetX = 25 * facing + (seatIdx <= 4 ? 2 : -1);
        int tileIndex = (seatIdx <= 4 ? 6 : 10);

        sheet.setCurrentSheet(0);

        int myStack = this.seats[seatIdx].getCapacity();
        boolean isTopStack = true;

        for (int k = 0; k < this.seatCount; k++) {
            if (this.seats[k] != null && myStack < this.seats[k].getCapacity() && k != seatIdx) {
                isTopStack = false;
                break;
            }
        }

        if (isTopStack) {
            sheet.setCurrentSheet(0);
        }

        int displayAmount = this.seats[seatIdx].getCapacity();
        // while the pot is being handed over, the human's stack is shown without the winnings
        if (this.seats[seatIdx].isSecondary() && this.idleCounter < 450) {
            // With a pot of 900 and two winners, 450 is subtracted until updatePotAward's
            // idleCounter reaches 450 of its 900-unit wait.
            displayAmount -= this.potSize / this.winnerSeats.length;
        }
        // Clamped so the stack never shows a negative amount.
        if (displayAmount < 0) displayAmount = 0;

        String text = Game2.formatAmount(displayAmount);
        sheet.drawString(g, text, x + offsetX, y, tileIndex);
    }

    /**
     * Five board slots 20 pixels apart around x 88: 88 - 2*20 = 48, then 68, 88, 108 and 128, at y
     * 88, or y 148 when spectating. drawCard skips empty slots.
     */
    public final void paintBoard(Graphics g) {
        int xStart;
        int yPos;

        xStart = 88 - (this.boardCards.length >> 1) * 20;
        yPos = this.spectating ? 148 : 88;

        for (int i = 0; i < this.boardCards.length; i++) {
            drawCard(g, this.boardCards[i], this.showHiddenCards ? 1 : 0, xStart, yPos);
            xStart += 20;
        }
    }

    /**
     * Draws a compact card: mode 0 or 1 picks the background frame, and the rank glyph goes 6
     * pixels above y and the suit glyph 6 pixels below. Mode 2 draws background frame 2 only; any
     * other mode draws nothing.
     */
    private static void drawPocketCard(Graphics graphics, Card pocketCard, int mode, int xPos, int yPos) {
        if (pocketCard == null) {
            return;
        }

        PngTileSheet rankSheet = Game2.buttonSprites[4];
        PngTileSheet bigSuitSheet = Game2.buttonSprites[1];
        PngTileSheet styleSheet = Game2.buttonSprites[2];

        if (mode != 0 && mode != 1) {
            if (mode == 2) {
                rankSheet.paintFrame(graphics, 2, xPos, yPos, 0, 0, 0);
            }
            return;
        }

        rankSheet.paintFrame(graphics, mode + 0, xPos, yPos, 0, 0, 0);
        // Suits 1 and 2 take their rank glyph from sheet 1, suits 0 and 3 from sheet 0.
        if (pocketCard.getSuit() != 2 && pocketCard.getSuit() != 1) {
            bigSuitSheet.setCurrentSheet(0);
        } else {
            bigSuitSheet.setCurrentSheet(1);
        }
        bigSuitSheet.paintFrame(graphics, pocketCard.getRank(), xPos, yPos - 6, 0, 0, 0);
        styleSheet.paintFrame(graphics, pocketCard.getSuit(), xPos, yPos + 6, 0, 0, 0);
    }

    /**
     * The frame index is rank*4 + suit, the same order resetDeck builds the deck in, so rank 12 of
     * suit 3 is frame 51. Mode 0 or 1 selects the sheet; other modes draw nothing.
     */
    public static final void drawCard(Graphics graphics, Card card, int mode, int xPos, int yPos) {
        if (card == null) return;

        if (mode == 0 || mode == 1) {
            int cardIndex = (card.getRank() << 2) + card.getSuit();
            Game2.cardSheets[1].setCurrentSheet(mode);
            Game2.cardSheets[1].paintFrame(graphics, cardIndex, xPos, yPos, 0, 0, 0);
        }
    }

    /**
     * Draws what the seat has put in this round at its timer spot, and only when that amount is
     * positive.
     */
    private void paintSeatChips(Graphics chipGraphics, int seatIdx) {
        if (!this.isSeatOccupied(seatIdx)) {
            return;
        }

        PngTileSheet numberSheet = Game2.fonts[4];
        int chipX = GameTable.seatCoordsTimer[seatIdx << 1];
        int chipY = GameTable.seatCoordsTimer[(seatIdx << 1) + 1];

        numberSheet.setCurrentSheet(0);

        if (this.seats[seatIdx].getAccumulated() > 0) {
            String amountText = Game2.formatAmount(this.seats[seatIdx].getAccumulated());
            numberSheet.drawString(chipGraphics, amountText, chipX, chipY, 33);
        }
    }

    /**
     * Before showdown only the board is drawn. At phase 6, board cards that the first main-pot
     * winner's hand holds are raised 4 pixels in mode 0 and the rest drawn in mode 1; then every
     * active seat's hole cards are drawn at the spots paintOverlay uses. It needs winnerSeats from
     * settlePots.
     */
    public final void paintShowdown(Graphics g) {
        if (this.phase != 6) {
            this.paintBoard(g);
            return;
        }

        int xStart = 88 - (this.boardCards.length >> 1) * 20;
        int yPos = this.spectating ? 148 : 88;

        for (int i = 0; i < this.boardCards.length; i++) {
            if (this.seats[this.winnerSeats[0]].hasCard(this.boardCards[i])) {
                drawCard(g, this.boardCards[i], 0, xStart, yPos - 4);
            } else {
                drawCard(g, this.boardCards[i], 1, xStart, yPos);
            }
            xStart += 20;
        }

        for (int seat = 0; seat < this.seatCount; seat++) {
            if (!this.isSeatActive(seat)) {
                continue;
            }

            Card[] seatCards = this.seats[seat].getHand();
            int cardX;
            int cardY;

            if (!this.spectating) {
                cardX = GameTable.seatCoordsTop[seat << 1];
                cardY = GameTable.seatCoordsTop[(seat << 1) + 1];

                if (Game2.variant == 1) {
                    cardX -= 6;
                    if (seat == 0) {
                        cardY += 27;
                    } else if (seat == 2) {
                        cardY += 30;
                    } else if (seat == 6) {
                        cardY += 12;
                    } else if (seat == 7) {
                        cardY += 30;
                    }
                }
            } else {
                cardX = (this.seats[seat].isMain() ? 84 : 102);
                cardY = (this.seats[seat].isMain() ? 114 : 177);
            }

            for (int cardIdx = 0; cardIdx < seatCards.length; cardIdx++) {
                int mode;
                // Mode 0 only for secondary seats, and only for cards their hasCard accepts.
                if (this.seats[seat].isSecondary() && this.seats[seat].hasCard(seatCards[cardIdx])) {
                    mode = 0;
                } else {
                    mode = 1;
                }

                if (!this.spectating) {
                    drawPocketCard(g, seatCards[cardIdx], mode, cardX, cardY);
                    if (Game2.variant == 0) {
                        cardX += 13;
                    } else {
                        cardX += 9;
                    }
                } else {
                    drawCard(g, seatCards[cardIdx], mode, cardX, cardY);
                    cardX += 11;
                }
            }
        }
    }

    /**
     * Reads the settings array: [0] avatar, [3] speed, [4] table mode, [5] variant type, [8]
     * playersRemaining, [9] and [10] blinds for variant type 1, [11] bet scale and [12] opponent
     * tries. It resets shared static state (seatStacks, seatFlags, history, pendingActions),
     * builds an unshuffled deck and leaves every seat empty for dealSeats.
     */
    public GameTable(final int[] set) {
        this.speedLevel = (byte)set[3];
        this.variantType = (byte)set[5];
        this.tableMode = (byte)set[4];
        this.betScale = (byte)set[11];
        this.maxRounds = (byte)set[12];
        if (this.maxRounds > 5) {
            this.maxRounds = 5;
        }
        this.playersRemaining = (byte)set[8];
        this.avatarId = (byte)set[0];
        this.blindLevel = 0;
        if (this.variantType == 1) {
            this.minBet = set[9];
            this.blindAmount = set[10];
        }
        else {
            this.minBet = GameTable.tourneyCoords[this.blindLevel << 1];
            this.blindAmount = GameTable.tourneyCoords[(this.blindLevel << 1) + 1];
            // playersRemaining 3 gives stackUnit 27 and a field total of 27*1500 = 40500 chips in
            // logBetsAndPlace.
            this.stackUnit = (byte)(this.playersRemaining * 9);
        }
        this.fewPlayers = false;
        this.spectating = false;
        // The seat arrays below are sized from this.
        this.seatCount = 9;
        this.activeCount = 0;
        this.playersToAct = 0;
        this.playersActive = 0;
        this.potMessages = new String[9];
        this.handNumber = 0;
        this.seats = new Seat[this.seatCount];
        this.deck = new Card[52];
        this.boardCards = new Card[5];
        this.seatLapCount = new byte[this.seatCount];
        this.seatAnimValue = new byte[this.seatCount];
        this.seatFolded = new boolean[9];
        this.checkedThisRound = false;
        this.raisedThisRound = false;
        this.callDone = false;
        // These statics are shared by every GameTable, so building a new table wipes the previous
        // table's history and flags.
        GameTable.seatStacks = new int[9];
        for (int i_56_ = 0; i_56_ < 9; i_56_++) {
            GameTable.seatStacks[i_56_] = 0;
            this.seatFolded[i_56_] = false;
            GameTable.seatFlags[i_56_] = 0;
        }
        GameTable.historyCount = 0;
        this.seatInGame = new boolean[5];
        this.usedPairBits = new int[6];
        for (int i = 0; i < 6; i++) {
            this.usedPairBits[i] = 0;
        }
        this.usedStraightBits = new int[6];
        for (int i = 0; i < 6; i++) {
            this.usedStraightBits[i] = 0;
        }
        this.resetSeatFlags();
        this.rankAssignments = new byte[9];
        this.bitAssignments = new byte[9];
        this.suitAssignments = new byte[9];
        // -1 marks a seat with no type yet; assignSeats fills them, and dealSeats skips seats
        // still at -1.
        for (int i_57_ = 0; i_57_ < 9; i_57_++) {
            this.rankAssignments[i_57_] = -1;
            this.bitAssignments[i_57_] = -1;
            this.suitAssignments[i_57_] = 0;
        }
        this.dealerSeat = 0;
        this.firstActor = 0;
        this.secondActor = 0;
        this.seatClickPos = new int[this.seatCount];
        this.clearSeatPositions();
        this.resetDeck();
        // actionDelay is hands per blind level: 5 at speed 1, otherwise 10.
        if (this.speedLevel == 1) {
            this.actionDelay = 5;
        }
        else {
            this.actionDelay = 10;
        }
        // No refill countdown is running at start.
        this.waitTurns = -1;
        GameTable.tableReady = false;
        GameTable.seatRankings = new int[9];
        GameTable.pendingActions = new int[9];
        for (int i_58_ = 0; i_58_ < GameTable.pendingActions.length; i_58_++) {
            GameTable.pendingActions[i_58_] = -1;
        }
    }

    /**
     * Puts player in seat 0 and sets its stack, then builds and places a Seat for every seat type
     * assignSeats stored, or for table mode 2 a single opponent in seat 1. array supplies six
     * stats per type 5 to 8 seat, in the layout shuffleHandCards writes; n is the player's stack
     * in table mode 1 with variant type 1. Finally a random dealer is picked among the seated
     * players.
     */
    public final void dealSeats(final Seat player, final int[] array, final int n) {
        this.placeSeat(player, 0);
        if (this.tableMode == 0 && this.variantType == 1) {
            // A blind of 20 gives a stack of 2000, 100 big blinds.
            player.setCapacity(100 * this.blindAmount);
        }
        if (this.tableMode == 1 && this.variantType == 1) {
            player.setCapacity(n);
        }
        if (this.tableMode != 2) {
            // step is 1, since seatCount is 9.
            final int step = this.seatCount / 9;
            int i_60_ = 0;
            int n2 = 0;
            // n2 counts empty seats visited; with seat 0 taken, the eight it counts are seats 1 to
            // 8, so the loop covers the rest of the table.
            while (n2 < 8) {
                if (this.seats[i_60_] == null) {
                    final byte b = this.bitAssignments[i_60_];
                    final byte b2 = this.suitAssignments[i_60_];
                    final byte b3 = this.rankAssignments[i_60_];
                    if (b3 == -1) {
                        n2++;
                        i_60_ += step;
                        continue;
                    }
                    final String name = seatName(b, (byte)i_60_, b3);
                    Seat seat = new Seat(name, b3, (byte)0, this, i_60_);
                    // Types 5 to 8 keep the name slot pickBitSlot chose, so finishHand can free it
                    // later.
                    if (b3 >= 5 && b3 <= 8) {
                        seat.slotBit = b;
                        seat.slotRow = b2;
                    }
                    else {
                        seat.slotBit = -1;
                        seat.slotRow = 0;
                    }
                    if (this.variantType == 1) {
                        int n4;
                        if (this.tableMode == 1) {
                            // Opponent stacks use bounds from Game2.levelTable for the player's
                            // level, converted to big blinds.
                            final int n5 = Game2.levelTable[Game2.playerStats[6]][5] / this.blindAmount;
                            final int n6 = Game2.levelTable[Game2.playerStats[6]][4] / this.blindAmount;
                            n4 = Game2.randomInt(n6, n5);
                        }
                        else {
                            // Other table modes draw randomInt(20, 151) big blinds.
                            n4 = Game2.randomInt(20, 151);
                        }
                        seat.setCapacity(n4 * this.blindAmount);
                    }
                    if (b3 >= 5 && b3 <= 8) {
                        // Stats come from array row n2, the number of empty seats visited so far,
                        // so each type 5 to 8 seat uses its own six-value row.
                        final int n7 = n2 * 6;
                        seat.strength = array[n7];
                        seat.pressure = array[n7 + 1];
                        seat.points = array[n7 + 2];
                        seat.danger = array[n7 + 3];
                        seat.chance = array[n7 + 5];
                        seat.threat = array[n7 + 4];
                    }
                    else {
                        // Other types get default stats from positionCoords.
                        this.applyDefaults(seat, b3);
                    }
                    this.placeSeat(seat, i_60_);
                    n2++;
                }
                i_60_ += step;
            }
        }
        else {
            // The opponent type maps to a name string: types 0, 1, 2, 3 and 4 use strings 111,
            // 112, 115, 119 and 121, and a type t of 5 or more uses 117 + t.
            final byte type = (byte)Game2.bonusPoints[Game2.activeSeat];
            byte b4 = type;
            if (type >= 5) {
                b4 = (byte)(type + 6);
            }
            else if (type == 0) {
                b4 = 0;
            }
            else if (type == 1) {
                b4 = 1;
            }
            else if (type == 2) {
                b4 = 4;
            }
            else if (type == 3) {
                b4 = 8;
            }
            else if (type == 4) {
                b4 = 10;
            }
            final String label = Game2.getString(b4 + 111);
            final Seat seat2 = new Seat(label, type, (byte)0, this, 1);
            this.applyDefaults(seat2, type);
            this.placeSeat(seat2, 1);
        }
        // The dealer is found by counting randomInt(0, playersActive) occupied seats forward from
        // seat 0; a draw of 2 puts the dealer on the second occupied seat after seat 0.
        this.dealerSeat = 0;
        int n8 = Game2.randomInt(0, this.playersActive);
        while (n8 > 0) {
            ++this.dealerSeat;
            if (this.seats[this.dealerSeat] != null) {
                --n8;
            }
        }
        this.statusText = "";
        Game2.refresh();
        // Game2.addStat receives the player's starting stack.
        Game2.addStat(player.getCapacity());
    }

    /**
     * Copies six defaults for seat type n from positionCoords row n*6 into the seat's stats,
     * scaling entries 1 and 4 by betScale percent: an entry of 40 with betScale 50 becomes 20.
     */
    private void applyDefaults(final Seat seat, final int n) {
        final int n2 = n * 6;
        final int labelX = GameTable.positionCoords[n2 + 4] * this.betScale / 100;
        final int posY = GameTable.positionCoords[n2 + 1] * this.betScale / 100;
        seat.strength = GameTable.positionCoords[n2];
        seat.pressure = posY;
        seat.points = GameTable.positionCoords[n2 + 2];
        seat.danger = GameTable.positionCoords[n2 + 3];
        seat.chance = GameTable.positionCoords[n2 + 5];
        seat.threat = labelX;
    }

    /**
     * Types 5-6 and 7-8 read from two string blocks holding nine names per bit, indexed bit*9 +
     * seat: bit 1 at seat 3 gives string 135 for type 5 and 195 for type 7. Types 0 to 4 use fixed
     * strings, and any other type gets a single space.
     */
    public static String seatName(final byte b, final byte b2, final byte b3) {
        String label;
        if (b3 >= 5 && b3 <= 6) {
            label = Game2.getString(b * 9 + b2 + 123);
        }
        else if (b3 >= 7 && b3 <= 8) {
            label = Game2.getString(b * 9 + b2 + 183);
        }
        else {
            label = " ";
            switch (b3) {
                case 0: {
                    label = Game2.getString(111);
                    break;
                }
                case 1: {
                    label = Game2.getString(112);
                    break;
                }
                case 2: {
                    label = Game2.getString(115);
                    break;
                }
                case 3: {
                    label = Game2.getString(119);
                    break;
                }
                case 4: {
                    label = Game2.getString(121);
                    break;
                }
                default:
                    break;
            }
        }
        return label;
    }

    /**
     * Makes every Seat.cycleA entry available again.
     */
    private void resetSeatFlags() {
        for (int i = 0; i < 5; i++) {
            this.seatInGame[i] = true;
        }
        this.unusedSeatCount = Seat.cycleA.length;
    }

    /**
     * The argument indexes seatInGame, so callers must pass a value from 0 to 4.
     */
    private void markSeatOut(final int n) {
        this.seatInGame[n] = false;
        --this.unusedSeatCount;
    }

    /**
     * Returns the n-th still-available Seat.cycleA value, counting only available entries, or -1
     * when fewer than n+1 remain; with flags true, false, true, an n of 1 returns cycleA[2]. Each
     * available value it passes is printed to System.out.
     */
    private int findSeatIndex(final int n) {
        int n2 = 0;
        for (int i = 0; i < Seat.cycleA.length; i++) {
            if (this.seatInGame[i]) {
                System.out.println(new StringBuffer().append("_________ cPlayer.m_tournamentPlayerIndex[i] = ")
                        .append(Seat.cycleA[i]).toString());
                if (n == n2) {
                    return Seat.cycleA[i];
                }
                n2++;
            }
        }
        System.out.println(new StringBuffer().append("_________ n = ").append(n).toString());
        return -1;
    }

    /**
     * Placement rule for a named opponent type: a negative type fits any seat, types below 3 may
     * not sit in seats 4 or 5, and types 3 and above may not sit in seats 3 or 6.
     */
    private static boolean isValidAssign(final int n, final int n2) {
        return n < 0 || (n < 3 && n2 != 4 && n2 != 5) || (n >= 3 && n2 != 3 && n2 != 6);
    }

    /**
     * Chooses seat types before dealSeats: seat 0 gets type 9, at most one named opponent type
     * from Seat.cycleA is placed within maxRounds tries, and further empty seats get generic types
     * from pickBitSlot until n seats, counting seat 0, have types.
     */
    public final void assignSeats(final int n) {
        int freeSlots = 9;
        this.rankAssignments[0] = 9;
        int assigned = 1;
        --freeSlots;
        // assigned starts at 1 for seat 0, so the loop stops as soon as one named opponent is
        // placed.
        for (int left = this.maxRounds; left != 0 && assigned <= 1; left--) {
            final int pick = Game2.randomInt(0, this.unusedSeatCount);
            final int slotPick = Game2.randomInt(0, freeSlots);
            final int player = this.findSeatIndex(pick);
            int count = 0;
            int fallback = -1;
            int slot = -2;
            // Takes the first valid empty seat at or after the slotPick-th empty seat. If there is
            // none, it takes the last valid empty seat seen, or -1 when no empty seat is valid.
            for (int i_62_ = 0; i_62_ < 9; i_62_++) {
                if (this.rankAssignments[i_62_] == -1) {
                    boolean valid = isValidAssign(player, i_62_);
                    if (count >= slotPick && valid) {
                        slot = i_62_;
                        break;
                    }
                    if (valid) {
                        fallback = i_62_;
                    }
                    count++;
                }
            }
            if (slot == -2) {
                slot = fallback;
            }
            // Types 1 and 2 move from seat 3 or 6 to the next seat, and a choice of seat 2 or 7
            // becomes seat 1.
            if ((player == 1 || player == 2) && (slot == 3 || slot == 6)) {
                ++slot;
            }
            if (slot == 2 || slot == 7) {
                slot = 1;
            }
            if (slot != -1) {
                this.rankAssignments[slot] = (byte)player;
                --freeSlots;
                ++assigned;
            }
            // The type is marked used even when no seat was found for it.
            this.markSeatOut(player);
        }
        // Remaining empty seats, in index order, get generic types until n seats are typed.
        for (int i_63_ = 0; i_63_ < 9 && assigned < n; i_63_++) {
            if (this.rankAssignments[i_63_] == -1) {
                this.rankAssignments[i_63_] = (byte)this.pickBitSlot(i_63_);
                ++assigned;
            }
        }
    }

    /**
     * Picks a generic opponent type and a free name slot for seat n. It uses the usedStraightBits
     * table (type 7) for seat 2 or when randomInt(0, 3) gives 0, and the usedPairBits table (type
     * 5) otherwise; then it picks a random row with a free bit and a random free bit in it, marks
     * that bit and records bit and row for the seat.
     */
    private int pickBitSlot(final int n) {
        Object marker = null;
        if (Game2.isSuspended()) {
            return 0;
        }
        int i;
        int[] array;
        if (Game2.randomInt(0, 3) != 0 && n != 2) {
            i = 5;
            array = this.usedPairBits;
        }
        else {
            i = 7;
            array = this.usedStraightBits;
        }
        int n2 = 0;
        int n3 = 0;
        int full = 0;
        // full is 0b11 = 3, a row with both bits taken.
        for (int j = 0; j < 2; j++) {
            full |= 1 << j;
        }
        for (int j = 0; j < 6; ++j) {
            if (array[j] != full) {
                ++n2;
            }
        }
        // row becomes the index of the row-th non-full row; if rows 0 and 1 are full and 0 is
        // drawn, row 2 is used.
        int row = Game2.randomInt(0, n2);
        int n5 = 0;
        for (int k = 0; k < 6; ++k) {
            if (array[k] != full) {
                if (n5 == row) {
                    row = k;
                    break;
                }
                ++n5;
            }
        }
        for (int l = 0; l < 2; ++l) {
            if ((array[row] & 1 << l) == 0) {
                ++n3;
            }
        }
        // The same kind of pick among the row's free bits; a row holding 0b01 leaves only bit 1.
        int bit = Game2.randomInt(0, n3);
        int n6 = 0;
        for (int n7 = 0; n7 < 2; ++n7) {
            if ((array[row] & 1 << n7) == 0) {
                if (bit == n6) {
                    bit = n7;
                    break;
                }
                ++n6;
            }
        }
        array[row] |= 1 << bit;
        // bit is 0 or 1, so bit/2 is 0 and the type returned is 5 or 7.
        final int n8 = i + bit / 2;
        this.bitAssignments[n] = (byte)(bit % 2);
        this.suitAssignments[n] = (byte)row;
        return n8;
    }

    /**
     * Fills eight stat rows of six ints in array, in random row order. For group numbers 1, 2, and
     * so on, it finds the first handTemplates row with that group, draws from the row's bounds how
     * many stat rows the group fills, and fills that many free rows through fillHandCards, until
     * all eight are taken.
     */
    public final void shuffleHandCards(final int[] array) {
        int n = 1;
        int i_80_ = 0;
        int n2 = 8;
        final boolean[] array2 = new boolean[8];
        for (int i = 0; i < 8; i++) {
            array2[i] = false;
        }
        final byte[] handTemplates = GameTable.handTemplates;
        while (i_80_ < 8) {
            int j = 0;
            while (j < 16) {
                final int n3 = j * 7;
                if (handTemplates[n3 + 6] != n) {
                    j++;
                    continue;
                }
                final int randomInt = Game2.randomInt(handTemplates[n3 + 2], handTemplates[n3 + 3] + 1);
                final byte b2 = handTemplates[n3];
                final byte b3 = handTemplates[n3 + 1];
                for (int i_74_ = 0; i_74_ < randomInt && i_80_ < 8; ++i_74_) {
                    // Picks the randomInt2-th still-free row of the eight; n4 ends up as that
                    // row's index.
                    final int randomInt2 = Game2.randomInt(0, n2);
                    int n4 = 0;
                    for (int k = 0; k < 8; k++) {
                        if (!array2[k]) {
                            if (randomInt2 == n4) {
                                array2[k] = true;
                                n4 = k;
                                break;
                            }
                            ++n4;
                        }
                    }
                    fillHandCards(array, n4, n3, b2, b3);
                    ++i_80_;
                    --n2;
                }
                // Only the first template row with group n is used; then the next group number is
                // tried.
                break;
            }
            ++n;
        }
    }

    /**
     * Writes six stats for stat row n at array[n*6] to array[n*6+5]: stats 0 and 2 from rankCoords
     * and pairCoords by rank group n3, stats 1 and 3 from suitCoords and straightCoords by suit
     * group n4, stat 4 from the template's bytes 4 and 5, and stat 5 from flushCoords at index
     * n3*4 + n4.
     */
    private static void fillHandCards(final int[] array, final int n, final int n2, final int n3, final int n4) {
        final byte[] handTemplates = GameTable.handTemplates;
        final byte[] rankCoords = GameTable.rankCoords;
        final byte[] suitCoords = GameTable.suitCoords;
        final byte[] pairCoords = GameTable.pairCoords;
        final byte[] straightCoords = GameTable.straightCoords;
        final byte[] flushCoords = GameTable.flushCoords;
        final int n5 = n * 6;
        array[n5] = Game2.randomInt(rankCoords[n3 << 1], rankCoords[(n3 << 1) + 1]);
        array[n5 + 1] = Game2.randomInt(suitCoords[n4 << 1], suitCoords[(n4 << 1) + 1]);
        array[n5 + 2] = Game2.randomInt(pairCoords[n3 << 1], pairCoords[(n3 << 1) + 1]);
        array[n5 + 3] = Game2.randomInt(straightCoords[n4 << 1], straightCoords[(n4 << 1) + 1]);
        // Rank group 1 with suit group 2 gives 6, read at bytes 12 and 13.
        final int n6 = (n3 << 2) + n4;
        array[n5 + 4] = Game2.randomInt(handTemplates[n2 + 4], handTemplates[n2 + 5] + 1);
        array[n5 + 5] = Game2.randomInt(flushCoords[n6 << 1], flushCoords[(n6 << 1) + 1]);
    }

    /**
     * Rebuilds an unshuffled deck with card index rank*4 + suit, empties the board and zeroes all
     * per-hand betting state; advanceToNextState shuffles at phase 0. winnerSeats becomes null, so
     * code that reads winners has to wait for settlePots.
     */
    private void resetDeck() {
        this.deckPos = 0;
        for (byte i = 0; i < 13; i++) {
            for (byte j = 0; j < 4; j++) {
                this.deck[(i << 2) + j] = new Card(i, j);
            }
        }
        for (int i = 0; i < 5; i++) {
            this.boardCards[i] = null;
        }
        this.pendingCount = 0;
        this.maxActiveBet = 0;
        this.phase = 0;
        this.subPhase = 0;
        this.currentBet = 0;
        this.totalBet = 0;
        this.lastRoundBet = 0;
        this.betState = 0;
        this.maxBetSeen = 0;
        this.turnLimit = 0;
        this.actionCount = 0;
        this.checkCount = 0;
        this.currentSeat = 0;
        this.lastRaiser = -1;
        this.roundFinished = false;
        this.winnerCount = 0;
        this.winnerSeats = null;
    }

    /**
     * Starts a hand for every occupied seat that has chips and counts those seats into all three
     * counters; occupied seats without chips get state 8 instead.
     */
    public final void startRound() {
        this.playersActive = 0;
        this.pendingCount = 0;
        for (int i = 0; i < this.seatCount; i++) {
            this.seatFolded[i] = false;
            if (this.isSeatOccupied(i)) {
                if (this.seats[i].getCapacity() > 0) {
                    this.seats[i].startRound();
                    // Snapshot of the stack at the start of the hand; settlePots subtracts it from
                    // carry to get the hand's net result.
                    this.seats[i].capacity = this.seats[i].getCapacity();
                    ++this.playersActive;
                }
                else {
                    this.seats[i].setState((byte)8);
                }
            }
        }
        this.activeCount = this.playersToAct = this.playersActive;
    }

    /**
     * Recounts seats with chips into all three counters without changing any seat's state.
     */
    public final void refreshActive() {
        Object marker = null;
        if (Game2.isSuspended()) {
            return;
        }
        this.playersActive = 0;
        this.pendingCount = 0;
        for (int i = 0; i < this.seatCount; i++) {
            if (this.isSeatOccupied(i) && this.seats[i].getCapacity() > 0) {
                ++this.playersActive;
            }
        }
        this.activeCount = this.playersToAct = this.playersActive;
    }

    /**
     * Stops all chip movement.
     */
    final void clearSeatPositions() {
        Object marker = null;
        if (Game2.isSuspended()) {
            return;
        }
        for (int i = 0; i < this.seatCount; i++) {
            this.seatClickPos[i] = -1;
        }
        this.allSeatsIdle = false;
    }

    /**
     * Breaks ties between two hands of category n using the five ranks bestHandCategory writes,
     * best first: index 0 always, then whatever kickers, low pair, pair or kicker that category
     * leaves to compare. Returns -1, 0 or 1; category 10 and unknown categories compare index 0
     * only.
     */
    public static int compareHands(final int[] array, final int[] array2, final int n) {
        if (n == 0) {
            return 0;
        }
        final int b = compareValues(array[0], array2[0]);
        if (b == 0) {
            // Two pairs of rank 11 (category 2) with kickers 9, 7, 4 against 9, 7, 3 return 1 at
            // index 4.
            switch (n) {
                case 1:
                case 5:
                case 6:
                case 9: {
                    for (int k = 1; k < 5; k++) {
                        if (array[k] < array2[k]) {
                            return -1;
                        }
                        if (array[k] > array2[k]) {
                            return 1;
                        }
                    }
                    return 0;
                }
                case 2: {
                    for (int j = 2; j < 5; j++) {
                        if (array[j] < array2[j]) {
                            return -1;
                        }
                        if (array[j] > array2[j]) {
                            return 1;
                        }
                    }
                    return 0;
                }
                // Two pair compares the low pair at index 2, then the kicker at index 4.
                case 3: {
                    final int b2 = compareValues(array[2], array2[2]);
                    if (b2 == 0) {
                        return compareValues(array[4], array2[4]);
                    }
                    return b2;
                }
                // Three of a kind compares the kickers at indices 3 and 4.
                case 4: {
                    for (int i = 3; i < 5; i++) {
                        if (array[i] < array2[i]) {
                            return -1;
                        }
                        if (array[i] > array2[i]) {
                            return 1;
                        }
                    }
                    return 0;
                }
                // A full house compares its pair at index 3; four of a kind compares its kicker at
                // index 4.
                case 7: {
                    return compareValues(array[3], array2[3]);
                }
                case 8: {
                    return compareValues(array[4], array2[4]);
                }
                default:
                    break;
            }
        }
        return b;
    }

    /**
     * Three-way comparison returning -1, 0 or 1, which settlePots uses on hand categories.
     */
    public static int compareInts(final int n, final int n2) {
        if (n < n2) {
            return -1;
        }
        if (n > n2) {
            return 1;
        }
        return 0;
    }

    private static int compareValues(final int n, final int n2) {
        if (n < n2) {
            return -1;
        }
        if (n > n2) {
            return 1;
        }
        return 0;
    }

    /**
     * Builds the short hand text that statusLabel puts in parentheses: categories 1 and 6 give the
     * top rank's name followed by string 94, categories 2, 3, 4, 7 and 8 join all five rank names,
     * and 5, 9 and 10 give "first - last" from indices 0 and 4. Any other category returns null.
     */
    private static String describeHand(final byte b, final int[] array) {
        switch (b) {
            case 1:
            case 6: {
                return new StringBuffer().append(Card.rankName(array[0])).append(" ").append(Game2.getString(94)).toString();
            }
            case 2:
            case 3:
            case 4:
            case 7:
            case 8: {
                String s = "";
                for (int i = 0; i < array.length; i++) {
                    s = new StringBuffer().append(s).append(Card.rankName(array[i])).toString();
                }
                return s;
            }
            case 5:
            case 9:
            case 10: {
                return new StringBuffer().append(Card.rankName(array[0])).append(" - ").append(Card.rankName(array[4])).toString();
            }
            default: {
                return null;
            }
        }
    }

    // Records, per hand category, which cards are still missing to complete it (draw detection).
    private static void evaluateHand(final Card[] array, final int stage) {
        // The output arrays are allocated once and reused; every call resets the counts to -1 and
        // puts fresh Card objects in all 22 slots.
        if (GameTable.categoryCardCounts == null) {
            GameTable.categoryCardCounts = new int[11];
        }
        for (int i = 0; i < 11; i++) {
            GameTable.categoryCardCounts[i] = -1;
        }
        if (GameTable.categoryCards == null) {
            GameTable.categoryCards = new Card[11][2];
        }
        for (int j = 0; j < 11; j++) {
            for (int k = 0; k < 2; k++) {
                GameTable.categoryCards[j][k] = new Card();
            }
        }
        if (GameTable.rankCounts == null) {
            GameTable.rankCounts = new int[4];
        }
        for (int l = 0; l < 4; l++) {
            GameTable.rankCounts[l] = 0;
        }
        GameTable.handFlags = 0;
        GameTable.flagSuitIndex = -1;
        GameTable.highestRank = -1;
        GameTable.lowestRank = -1;
        GameTable.highDrawFlag = false;
        final int[] suits = new int[4];
        // This equals stage, the phase number, so 3 board cards are read after phase 3, 4 after
        // phase 4 and 5 after phase 5.
        final int n = 3 + (stage - 3);
        for (int n2 = 0; n2 < n; n2++) {
            // Rank r goes to bit r+1 of its suit mask, leaving bit 0 for the ace as a low card.
            suits[array[n2].getSuit()] |= 1 << array[n2].getRank() + 1;
        }
        final int all = suits[0] | suits[1] | suits[2] | suits[3];
        for (int n4 = 13; n4 > 0; --n4) {
            if ((all & 1 << n4) != 0) {
                if (GameTable.highestRank == -1) {
                    GameTable.highestRank = n4 - 1;
                }
                GameTable.lowestRank = n4 - 1;
            }
        }
        int n5 = 0;
        int runStart = -1;
        boolean highDrawFlag = false;
        // A second held rank less than four ranks below the top of the current span sets the flag:
        // bits 11 and 8 qualify, bits 11 and 7 start a new span.
        for (int n6 = 13; n6 > -1; --n6) {
            if ((all & 1 << n6) != 0) {
                if (runStart == -1) {
                    runStart = n6;
                }
                if (runStart - n6 < 4) {
                    if (++n5 >= 2) {
                        highDrawFlag = true;
                    }
                }
                else {
                    runStart = n6;
                    n5 = 1;
                }
            }
        }
        GameTable.highDrawFlag = highDrawFlag;
        // Counts bits 1 to 13, so the low-ace bit is not counted twice.
        for (int i2 = 0; i2 < 4; i2++) {
            int n7 = 0;
            for (int n8 = 13; n8 > 0; --n8) {
                if ((suits[i2] & 1 << n8) != 0) {
                    ++n7;
                }
            }
            GameTable.rankCounts[i2] = n7;
        }
        for (int i3 = 0; i3 < 4; i3++) {
            // An ace (bit 13) is copied to bit 0 so runs using the ace low are seen.
            if ((suits[i3] & 0x2000) != 0) {
                suits[i3] |= 1;
            }
            int n10 = 0;
            int n11 = -1;
            boolean b = false;
            // Looks at bits 9 to 13, the five top ranks, of each suit; three or more there set bit
            // 10 and remember the suit, and a later such suit replaces an earlier one.
            for (int i4 = 9; i4 < 14; i4++) {
                if ((suits[i3] & 1 << i4) != 0) {
                    if (n11 == -1) {
                        n11 = i4;
                    }
                    if (i4 - n11 < 5) {
                        if (++n10 >= 3) {
                            b = true;
                        }
                    }
                    else {
                        n11 = i4;
                        n10 = 1;
                    }
                }
            }
            if (b) {
                GameTable.handFlags |= 0x400;
                GameTable.flagSuitIndex = i3;
            }
        }
        if ((GameTable.handFlags & 0x400) != 0) {
            // With at least three of the five present, at most two are missing, so the two slots
            // always suffice; missing bit b becomes rank b-1 in that suit.
            int n14 = 0;
            for (int i5 = 9; i5 < 14; i5++) {
                if ((suits[GameTable.flagSuitIndex] & 1 << i5) == 0) {
                    GameTable.categoryCards[10][n14].setRank((byte)(i5 - 1));
                    GameTable.categoryCards[10][n14].setSuit((byte)GameTable.flagSuitIndex);
                    n14++;
                }
            }
            GameTable.categoryCardCounts[10] = n14;
            for (; n14 < 2; n14++) {
                GameTable.categoryCards[10][n14].setRank((byte)13);
                GameTable.categoryCards[10][n14].setSuit((byte)4);
            }
        }
        for (int i6 = 0; i6 < 4; i6++) {
            if ((suits[i6] & 0x2000) != 0) {
                suits[i6] |= 1;
            }
            int n16 = 0;
            int n17 = -1;
            boolean b2 = false;
            // Three cards of one suit inside any five-rank span of bits 0 to 12 set bit 9.
            for (int i7 = 0; i7 < 13; i7++) {
                if ((suits[i6] & 1 << i7) != 0) {
                    if (n17 == -1) {
                        n17 = i7;
                    }
                    if (i7 - n17 < 5) {
                        if (++n16 >= 3) {
                            b2 = true;
                        }
                    }
                    else {
                        n17 = i7;
                        n16 = 1;
                    }
                }
            }
            if (b2) {
                GameTable.handFlags |= 0x200;
                GameTable.flagSuitIndex = i6;
            }
        }
        if ((GameTable.handFlags & 0x200) != 0) {
            // Slides a five-bit window from bits 0-4 up to 8-12; every window missing at most two
            // cards rewrites row 9, so the highest such window is kept. Bit 0 stands for the ace,
            // rank 12.
            for (int i8 = 0; i8 < 9; i8++) {
                final int window = 31 << i8;
                final int missing = ~(suits[GameTable.flagSuitIndex] & window) & window;
                int n25 = 0;
                for (int i9 = i8; i9 < i8 + 5; i9++) {
                    if ((missing & 1 << i9) != 0) {
                        ++n25;
                    }
                }
                if (n25 <= 2) {
                    int n22 = 0;
                    for (int i10 = i8; i10 < i8 + 5; i10++) {
                        if ((missing & 1 << i10) != 0) {
                            GameTable.categoryCards[9][n22].setRank((byte)((i10 == 0) ? 12 : (i10 - 1)));
                            GameTable.categoryCards[9][n22].setSuit((byte)GameTable.flagSuitIndex);
                            n22++;
                        }
                    }
                    GameTable.categoryCardCounts[9] = n22;
                    for (; n22 < 2; n22++) {
                        GameTable.categoryCards[9][n22].setRank((byte)13);
                        GameTable.categoryCards[9][n22].setSuit((byte)4);
                    }
                }
            }
        }
        int n27 = -1;
        // Any rank held in two or more suits sets bits 8 and 7.
        for (int i11 = 1; i11 < 14; i11++) {
            int n28 = 0;
            for (int i12 = 0; i12 < 4; i12++) {
                if ((suits[i12] & 1 << i11) != 0) {
                    ++n28;
                }
            }
            if (n28 >= 2) {
                n27 = i11 - 1;
            }
        }
        if (n27 != -1) {
            GameTable.handFlags |= 0x100;
            GameTable.handFlags |= 0x80;
        }
        if ((GameTable.handFlags & 0x100) != 0) {
            // For every rank held in at least two suits the missing suits are recorded; higher
            // ranks overwrite lower ones, so the top such rank is kept.
            for (int i13 = 1; i13 < 14; i13++) {
                int n31 = 0;
                int n32 = 0;
                for (int i14 = 0; i14 < 4; i14++) {
                    if ((suits[i14] & 1 << i13) == 0) {
                        n32 |= 1 << i14;
                        ++n31;
                    }
                }
                if (n31 <= 2) {
                    int n33 = 0;
                    for (int i15 = 0; i15 < 4; i15++) {
                        if ((n32 & 1 << i15) != 0) {
                            GameTable.categoryCards[8][n33].setRank((byte)(i13 - 1));
                            GameTable.categoryCards[8][n33].setSuit((byte)i15);
                            n33++;
                        }
                    }
                    GameTable.categoryCardCounts[8] = n33;
                    for (; n33 < 2; n33++) {
                        GameTable.categoryCards[8][n33].setRank((byte)13);
                        GameTable.categoryCards[8][n33].setSuit((byte)4);
                    }
                }
            }
        }
        // Row 7 scans ranks from the ace down, anchoring on the first rank held at least twice. A
        // rank held once before any anchor gets two cards and ends the scan. A paired anchor gets
        // one card of its own rank, and a tripled anchor restarts the scan while skipping itself.
        // After anchoring, a rank held once adds one card and ends the scan, an unheld rank adds
        // two only if nothing is recorded yet, and another paired or tripled rank ends it. Cards
        // carry suit 4.
        if ((GameTable.handFlags & 0x80) != 0) {
            int n35 = 0;
            int n36 = -1;
            for (int n37 = 13; n37 > 0; --n37) {
                if (n36 != n37) {
                    int n38 = 0;
                    for (int i16 = 0; i16 < 4; i16++) {
                        if ((suits[i16] & 1 << n37) != 0) {
                            ++n38;
                        }
                    }
                    if (n36 == -1 && n38 >= 2) {
                        n36 = n37;
                    }
                    if (n38 == 0) {
                        if (n36 != -1 && n35 == 0) {
                            for (; n35 < 2; n35++) {
                                GameTable.categoryCards[7][n35].setRank((byte)(n37 - 1));
                                GameTable.categoryCards[7][n35].setSuit((byte)4);
                            }
                            break;
                        }
                    }
                    else {
                        if (n38 == 1) {
                            if (n36 == -1) {
                                for (; n35 < 2; n35++) {
                                    GameTable.categoryCards[7][n35].setRank((byte)(n37 - 1));
                                    GameTable.categoryCards[7][n35].setSuit((byte)4);
                                }
                                break;
                            }
                            GameTable.categoryCards[7][n35].setRank((byte)(n37 - 1));
                            GameTable.categoryCards[7][n35].setSuit((byte)4);
                            ++n35;
                            break;
                        }
                        if (n38 == 2) {
                            if (n36 == -1) {
                                GameTable.categoryCards[7][n35].setRank((byte)(n37 - 1));
                                GameTable.categoryCards[7][n35].setSuit((byte)4);
                                ++n35;
                            }
                            else {
                                if (n36 != n37) {
                                    break;
                                }
                                GameTable.categoryCards[7][n35].setRank((byte)(n37 - 1));
                                GameTable.categoryCards[7][n35].setSuit((byte)4);
                                ++n35;
                            }
                        }
                        else if (n38 >= 3) {
                            if (n36 != n37) {
                                break;
                            }
                            n37 = 14;
                        }
                    }
                    if (n35 == 2) {
                        break;
                    }
                }
            }
            GameTable.categoryCardCounts[7] = n35;
            for (; n35 < 2; n35++) {
                GameTable.categoryCards[7][n35].setRank((byte)13);
                GameTable.categoryCards[7][n35].setSuit((byte)4);
            }
        }
        // The first suit in index order with three or more cards sets bit 6; n40 keeps its card
        // count.
        int n40 = 0;
        for (int n41 = 0; n41 < 4; n41++) {
            int n39 = 0;
            for (int i18 = 1; i18 < 14; i18++) {
                if ((suits[n41] & 1 << i18) != 0) {
                    ++n39;
                }
            }
            if (n39 >= 3) {
                GameTable.handFlags |= 0x40;
                GameTable.flagSuitIndex = n41;
                n40 = n39;
                break;
            }
        }
        if ((GameTable.handFlags & 0x40) != 0) {
            int scanned = 0;
            int i17 = 0;
            // Records the first rank of that suit missing among its top five, scanning from the
            // ace down: holding ranks 12, 11 and 9 records rank 10. If the top five are all held,
            // nothing is recorded.
            for (int n43 = 13; n43 > 0; n43--) {
                if ((suits[GameTable.flagSuitIndex] & 1 << n43) == 0) {
                    GameTable.categoryCards[6][0].setRank((byte)(n43 - 1));
                    GameTable.categoryCards[6][0].setSuit((byte)GameTable.flagSuitIndex);
                    i17++;
                    break;
                }
                if (++scanned == 5) {
                    break;
                }
            }
            // With exactly three suited cards the count is one higher, and the unused slot keeps
            // the flush suit instead of suit 4.
            GameTable.categoryCardCounts[6] = (n40 == 3) ? (i17 + 1) : i17;
            for (; i17 < 2; i17++) {
                GameTable.categoryCards[6][i17].setRank((byte)13);
                GameTable.categoryCards[6][i17].setSuit(n40 == 3 ? (byte)GameTable.flagSuitIndex : (byte)4);
            }
        }
        for (int i19 = 0; i19 < 4; i19++) {
            if ((suits[i19] & 0x2000) != 0) {
                suits[i19] |= 1;
            }
        }
        int n46 = 0;
        int n47 = -1;
        boolean b3 = false;
        // Three distinct ranks within a five-rank span, with the ace also counted low, set bit 5.
        for (int i20 = 0; i20 < 14; i20++) {
            boolean b4 = false;
            for (int i21 = 0; i21 < 4; i21++) {
                if ((suits[i21] & 1 << i20) != 0) {
                    b4 = true;
                }
            }
            if (b4) {
                if (n47 == -1) {
                    n47 = i20;
                }
                if (i20 - n47 < 5) {
                    if (++n46 >= 3) {
                        b3 = true;
                    }
                }
                else {
                    n47 = i20;
                    n46 = 1;
                }
            }
        }
        if (b3) {
            GameTable.handFlags |= 0x20;
        }
        if ((GameTable.handFlags & 0x20) != 0) {
            // Windows run from bits 9-13 down to 0-4, and the first one missing at most two ranks
            // is recorded, so the highest straight pattern wins; ranks carry suit 4 and bit 0 maps
            // to rank 12.
            final int n49 = suits[0] | suits[1] | suits[2] | suits[3];
            int n51 = 0;
            int i22 = 9;
            while (i22 > -1) {
                final int window = 31 << i22;
                final int missing = ~(n49 & window) & window;
                int n54 = 0;
                for (int i23 = i22; i23 < i22 + 5; i23++) {
                    if ((missing & 1 << i23) != 0) {
                        ++n54;
                    }
                }
                if (n54 > 2) {
                    i22--;
                    continue;
                }
                for (int i23 = i22; i23 < i22 + 5; i23++) {
                    if ((missing & 1 << i23) != 0) {
                        GameTable.categoryCards[5][n51].setRank((byte)((i23 == 0) ? 12 : (i23 - 1)));
                        GameTable.categoryCards[5][n51].setSuit((byte)4);
                        n51++;
                    }
                }
                break;
            }
            GameTable.categoryCardCounts[5] = n51;
            for (; n51 < 2; n51++) {
                GameTable.categoryCards[5][n51].setRank((byte)13);
                GameTable.categoryCards[5][n51].setSuit((byte)4);
            }
        }
        // Bit 4 is always set, so row 4 is filled on every call.
        GameTable.handFlags |= 0x10;
        if ((GameTable.handFlags & 0x10) != 0) {
            int n57 = 0;
            int i24 = 13;
            // Row 4 takes the highest rank held in one to three suits: held once it records two
            // more cards of that rank, held twice one more, held three times none. A single
            // rank-11 card therefore adds two rank-11 cards.
            while (i24 > 0) {
                int n58 = 0;
                int n59 = 0;
                for (int i25 = 0; i25 < 4; i25++) {
                    if ((suits[i25] & 1 << i24) == 0) {
                        n59 |= 1 << i25;
                        ++n58;
                    }
                }
                if (n58 == 0 || n58 == 4) {
                    i24--;
                    continue;
                }
                if (n58 != 1) {
                    for (int i26 = 0; i26 < 4 && n57 < n58 - 1; i26++) {
                        if ((n59 & 1 << i26) != 0) {
                            GameTable.categoryCards[4][n57].setRank((byte)(i24 - 1));
                            GameTable.categoryCards[4][n57].setSuit((byte)4);
                            n57++;
                        }
                    }
                }
                break;
            }
            GameTable.categoryCardCounts[4] = n57;
            for (; n57 < 2; n57++) {
                GameTable.categoryCards[4][n57].setRank((byte)13);
                GameTable.categoryCards[4][n57].setSuit((byte)4);
            }
        }
        // Each flagged row is ordered higher rank first, with rank 13 counting lowest; equal ranks
        // are ordered by suit, with suit 4 lowest.
        for (int i27 = 0; i27 < 11; i27++) {
            final int n60 = 10 - i27;
            if ((GameTable.handFlags & 1 << n60) != 0) {
                final Card card = GameTable.categoryCards[n60][0];
                final Card card2 = GameTable.categoryCards[n60][1];
                final byte b5 = (card.getRank() == 13) ? (byte)-1 : card.getRank();
                final byte b6 = (card2.getRank() == 13) ? (byte)-1 : card2.getRank();
                if (b5 != b6) {
                    final Card higher = (b5 > b6) ? card : card2;
                    final Card lower = (b5 > b6) ? card2 : card;
                    GameTable.categoryCards[n60][0] = higher;
                    GameTable.categoryCards[n60][1] = lower;
                }
                else {
                    final byte b7 = (card.getSuit() == 4) ? (byte)-1 : card.getSuit();
                    final byte b8 = (card2.getSuit() == 4) ? (byte)-1 : card2.getSuit();
                    if (b7 != b8) {
                        final Card higher = (b7 > b8) ? card : card2;
                        final Card lower = (b7 > b8) ? card2 : card;
                        GameTable.categoryCards[n60][0] = higher;
                        GameTable.categoryCards[n60][1] = lower;
                    }
                }
            }
        }
    }

    // Finds the best five-card hand; fills ranks and their suits and returns the hand category.
    public static byte bestHandCategory(final int[] array, final int[] array2, final int[] array3) {
        // Works through states 9 (straight and flush), 8 (four of a kind), 7 (three of a kind or
        // full house), 3 (two pair), 2 (pair) and 1 (high card). A state that finds nothing moves
        // to the next one; a state that succeeds stays and repeats on the remaining passes with
        // the same result, and six passes are exactly enough to reach state 1. array[s] is a mask
        // of ranks 0-12 held in suit s; array2 receives five ranks, best first, and array3 their
        // suits.
        int state = 9;
        int category = 0;
        GameTable.straightTopRank = 0;
        GameTable.flushSuitIndex = 0;
        GameTable.flushTopRank = 0;
        GameTable.bestRank = 0;
        GameTable.tripsRank = 0;
        GameTable.rankMask = 0;
        for (int pass = 0; pass < 6; pass++) {
            switch (state) {
                case 1: {
                    category = 1;
                    // The five highest ranks over all suits, each tagged with the first suit
                    // suitOfRank finds for it.
                    int all = array[2] | array[1] | array[0] | array[3];
                    for (int n15 = 0; n15 < 5; n15++) {
                        array2[n15] = highestBit(all);
                        array3[n15] = suitOfRank(array, array2[n15]);
                        all &= ~(1 << array2[n15]);
                    }
                    break;
                }
                case 2: {
                    // Bits of ranks held in at least two suits.
                    final int pairs = array[1] & array[2] | array[1] & array[3] | array[1] & array[0]
                            | array[2] & array[3] | array[2] & array[0] | array[3] & array[0];
                    final int pairRank = highestBit(pairs);
                    int result;
                    if (pairRank != -1) {
                        final int rest1 = (array[1] | array[2] | array[3] | array[0]) & ~(1 << pairRank);
                        final int kicker1 = highestBit(rest1);
                        final int rest2 = rest1 & ~(1 << kicker1);
                        final int kicker2 = highestBit(rest2);
                        final int rest3 = rest2 & ~(1 << kicker2);
                        final int kicker3 = highestBit(rest3);
                        array2[0] = pairRank;
                        array2[1] = pairRank;
                        array2[2] = kicker1;
                        array2[3] = kicker2;
                        array2[4] = kicker3;
                        // The pair's two suits are read off by checking which suit masks lack the
                        // rank; when three or four suits hold it, suits 1 and 2 are used.
                        if ((array[1] & 1 << pairRank) == 0 && (array[2] & 1 << pairRank) == 0) {
                            array3[0] = 3;
                            array3[1] = 0;
                        }
                        else if ((array[1] & 1 << pairRank) == 0 && (array[3] & 1 << pairRank) == 0) {
                            array3[0] = 2;
                            array3[1] = 0;
                        }
                        else if ((array[1] & 1 << pairRank) == 0 && (array[0] & 1 << pairRank) == 0) {
                            array3[0] = 2;
                            array3[1] = 3;
                        }
                        else if ((array[2] & 1 << pairRank) == 0 && (array[3] & 1 << pairRank) == 0) {
                            array3[0] = 1;
                            array3[1] = 0;
                        }
                        else if ((array[2] & 1 << pairRank) == 0 && (array[0] & 1 << pairRank) == 0) {
                            array3[0] = 1;
                            array3[1] = 3;
                        }
                        else {
                            array3[0] = 1;
                            array3[1] = 2;
                        }
                        array3[2] = suitOfRank(array, kicker1);
                        array3[3] = suitOfRank(array, kicker2);
                        array3[4] = suitOfRank(array, kicker3);
                        result = 2;
                    }
                    else {
                        result = 0;
                    }
                    category = result;
                    if (result == 0) {
                        state = 1;
                    }
                    break;
                }
                case 3: {
                    final int pairs = array[1] & array[2] | array[1] & array[3] | array[1] & array[0]
                            | array[2] & array[3] | array[2] & array[0] | array[3] & array[0];
                    final int highPair = highestBit(pairs);
                    int otherPairs;
                    int result;
                    if (highPair != -1 && (otherPairs = pairs & ~(1 << highPair)) != 0) {
                        final int lowPair = highestBit(otherPairs);
                        // The kicker is the highest rank outside both pairs.
                        final int kicker = highestBit((array[1] | array[2] | array[3] | array[0]) & ~(1 << highPair) & ~(1 << lowPair));
                        array2[0] = highPair;
                        array2[1] = highPair;
                        array2[2] = lowPair;
                        array2[3] = lowPair;
                        array2[4] = kicker;
                        if ((array[1] & 1 << highPair) == 0 && (array[2] & 1 << highPair) == 0) {
                            array3[0] = 3;
                            array3[1] = 0;
                        }
                        else if ((array[1] & 1 << highPair) == 0 && (array[3] & 1 << highPair) == 0) {
                            array3[0] = 2;
                            array3[1] = 0;
                        }
                        else if ((array[1] & 1 << highPair) == 0 && (array[0] & 1 << highPair) == 0) {
                            array3[0] = 2;
                            array3[1] = 3;
                        }
                        else if ((array[2] & 1 << highPair) == 0 && (array[3] & 1 << highPair) == 0) {
                            array3[0] = 1;
                            array3[1] = 0;
                        }
                        else if ((array[2] & 1 << highPair) == 0 && (array[0] & 1 << highPair) == 0) {
                            array3[0] = 1;
                            array3[1] = 3;
                        }
                        else {
                            array3[0] = 1;
                            array3[1] = 2;
                        }
                        if ((array[1] & 1 << lowPair) == 0 && (array[2] & 1 << lowPair) == 0) {
                            array3[2] = 3;
                            array3[3] = 0;
                        }
                        else if ((array[1] & 1 << lowPair) == 0 && (array[3] & 1 << lowPair) == 0) {
                            array3[2] = 2;
                            array3[3] = 0;
                        }
                        else if ((array[1] & 1 << lowPair) == 0 && (array[0] & 1 << lowPair) == 0) {
                            array3[2] = 2;
                            array3[3] = 3;
                        }
                        else if ((array[2] & 1 << lowPair) == 0 && (array[3] & 1 << lowPair) == 0) {
                            array3[2] = 1;
                            array3[3] = 0;
                        }
                        else if ((array[2] & 1 << lowPair) == 0 && (array[0] & 1 << lowPair) == 0) {
                            array3[2] = 1;
                            array3[3] = 3;
                        }
                        else {
                            array3[2] = 1;
                            array3[3] = 2;
                        }
                        array3[4] = suitOfRank(array, kicker);
                        result = 3;
                    }
                    else {
                        result = 0;
                    }
                    category = result;
                    if (result == 0) {
                        state = 2;
                    }
                    break;
                }
                case 7: {
                    // Bits of ranks held in at least three suits.
                    final int trips = array[1] & array[2] & array[3] | array[1] & array[3] & array[0]
                            | array[1] & array[2] & array[0] | array[2] & array[3] & array[0];
                    boolean hasTrips;
                    if (trips != 0) {
                        GameTable.tripsRank = highestBit(trips);
                        hasTrips = true;
                    }
                    else {
                        hasTrips = false;
                    }
                    int result;
                    if (hasTrips) {
                        array2[0] = GameTable.tripsRank;
                        array2[1] = GameTable.tripsRank;
                        array2[2] = GameTable.tripsRank;
                        // The three suits: whichever of suits 1, 2 and 3 lacks the rank is
                        // replaced by suit 0, and a rank held in all three uses 2, 3 and 1.
                        if ((array[1] & 1 << GameTable.tripsRank) == 0) {
                            array3[0] = 2;
                            array3[1] = 3;
                            array3[2] = 0;
                        }
                        else if ((array[2] & 1 << GameTable.tripsRank) == 0) {
                            array3[0] = 1;
                            array3[1] = 3;
                            array3[2] = 0;
                        }
                        else if ((array[3] & 1 << GameTable.tripsRank) == 0) {
                            array3[0] = 2;
                            array3[1] = 1;
                            array3[2] = 0;
                        }
                        else {
                            array3[0] = 2;
                            array3[1] = 3;
                            array3[2] = 1;
                        }
                        // Another rank held at least twice beside the trips makes a full house
                        // (7); without one, two kickers make category 4.
                        final int pairs = (array[1] & array[2] | array[1] & array[3] | array[1] & array[0]
                                | array[2] & array[3] | array[2] & array[0] | array[3] & array[0]) & ~(1 << GameTable.tripsRank);
                        if (pairs != 0) {
                            final int pairRank = highestBit(pairs);
                            array2[3] = pairRank;
                            array2[4] = pairRank;
                            if ((array[1] & 1 << pairRank) == 0 && (array[2] & 1 << pairRank) == 0) {
                                array3[3] = 3;
                                array3[4] = 0;
                            }
                            else if ((array[1] & 1 << pairRank) == 0 && (array[3] & 1 << pairRank) == 0) {
                                array3[3] = 2;
                                array3[4] = 0;
                            }
                            else if ((array[1] & 1 << pairRank) == 0 && (array[0] & 1 << pairRank) == 0) {
                                array3[3] = 2;
                                array3[4] = 3;
                            }
                            else if ((array[2] & 1 << pairRank) == 0 && (array[3] & 1 << pairRank) == 0) {
                                array3[3] = 1;
                                array3[4] = 0;
                            }
                            else if ((array[2] & 1 << pairRank) == 0 && (array[0] & 1 << pairRank) == 0) {
                                array3[3] = 1;
                                array3[4] = 3;
                            }
                            else {
                                array3[3] = 1;
                                array3[4] = 2;
                            }
                            result = 7;
                        }
                        else {
                            final int rest = (array[0] | array[1] | array[2] | array[3]) & ~(1 << GameTable.tripsRank);
                            array2[3] = highestBit(rest);
                            array2[4] = highestBit(rest & ~(1 << array2[3]));
                            array3[3] = suitOfRank(array, array2[3]);
                            array3[4] = suitOfRank(array, array2[4]);
                            result = 4;
                        }
                    }
                    else {
                        result = 0;
                    }
                    category = result;
                    if (result == 0) {
                        state = 3;
                    }
                    break;
                }
                case 8: {
                    // Ranks held in all four suits; their suits are 0 to 3, and the fifth card is
                    // the best other rank.
                    final int quads = array[2] & array[3] & array[1] & array[0];
                    int result;
                    if (quads != 0) {
                        final int quadRank = highestBit(quads);
                        for (int n13 = 0; n13 < 4; n13++) {
                            array2[n13] = quadRank;
                            array3[n13] = n13;
                        }
                        array2[4] = highestBit((array[2] | array[3] | array[1] | array[0]) & ~(1 << quadRank));
                        array3[4] = suitOfRank(array, array2[4]);
                        result = 8;
                    }
                    else {
                        result = 0;
                    }
                    category = result;
                    if (result == 0) {
                        state = 7;
                    }
                    break;
                }
                case 9: {
                    for (int k = 0; k < 4; k++) {
                        GameTable.rankMask |= array[k];
                    }
                    boolean straight = false;
                    // Finds the highest run of five: ranks 4 to 8 all held give l = 4 and
                    // straightTopRank 8.
                    for (int l = 8; l >= 0; l--) {
                        if ((GameTable.rankMask >> l & 0x1F) == 31) {
                            GameTable.straightTopRank = l + 4;
                            straight = true;
                            break;
                        }
                    }
                    // wheel: 5-4-3-2 plus ace
                    if (!straight && (GameTable.rankMask & 0x100F) == 4111) {
                        GameTable.straightTopRank = 3;
                        straight = true;
                    }
                    boolean flush = false;
                    search:
                    for (int n5 = 0; n5 < 4; n5++) {
                        int count = 0;
                        // The first suit with 5 or more ranks is the flush suit. flushTopRank is
                        // its highest rank.
                        if (array[n5] > 0) {
                            for (int n6 = 0; n6 < 13; n6++) {
                                if (((1 << n6) & array[n5]) != 0) {
                                    count++;
                                }
                                if (count == 5) {
                                    GameTable.flushSuitIndex = n5;
                                    for (int n7 = 13; n7 >= 0; n7--) {
                                        if ((array[n5] >> n7 & 1) == 1) {
                                            GameTable.flushTopRank = n7;
                                            break;
                                        }
                                    }
                                    flush = true;
                                    break search;
                                }
                            }
                        }
                    }
                    int result;
                    resolve:
                    {
                        if (straight && flush) {
                            // Looks for five in a row inside the flush suit, counting down from
                            // the straight's top rank; a top rank of 12 gives category 10 instead
                            // of 9. Failing that, the ace-low run in that suit gives 9, and
                            // otherwise the hand is a plain flush or straight.
                            final int suited = GameTable.rankMask & array[GameTable.flushSuitIndex];
                            for (int n9 = GameTable.straightTopRank; n9 >= 3; n9--) {
                                if ((suited >> n9 - 4 & 0x1F) == 31) {
                                    GameTable.bestRank = n9;
                                    for (int n10 = 0; n10 < 5; n10++) {
                                        array2[n10] = GameTable.bestRank - n10;
                                        array3[n10] = suitOfRank(array, array2[n10]);
                                    }
                                    result = GameTable.bestRank != 12 ? 9 : 10;
                                    break resolve;
                                }
                            }
                            if ((suited & 4111) == 4111) {
                                GameTable.bestRank = 3;
                                for (int n11 = 0; n11 < 4; n11++) {
                                    array2[n11] = GameTable.bestRank - n11;
                                    array3[n11] = suitOfRank(array, array2[n11]);
                                }
                                array2[4] = 12;
                                array3[4] = suitOfRank(array, array2[4]);
                                result = 9;
                            }
                            else {
                                result = flush ? 6 : straight ? 5 : 0;
                            }
                        }
                        else {
                            result = flush ? 6 : straight ? 5 : 0;
                        }
                    }
                    category = result;
                    // Neither kind of straight flush: fill the flush or straight cards, or go on
                    // to state 8 when neither was found.
                    if (result != 9 && category != 10) {
                        if (category == 6) {
                            GameTable.bestRank = GameTable.flushTopRank;
                            array2[0] = GameTable.flushTopRank;
                            array3[0] = GameTable.flushSuitIndex;
                            // A flush takes the suit's five highest ranks.
                            int rest = array[GameTable.flushSuitIndex] & ~(1 << GameTable.flushTopRank);
                            for (int n12 = 1; n12 < 5; n12++) {
                                array2[n12] = highestBit(rest);
                                array3[n12] = GameTable.flushSuitIndex;
                                rest &= ~(1 << array2[n12]);
                            }
                            break;
                        }
                        if (category == 5) {
                            GameTable.bestRank = GameTable.straightTopRank;
                            array2[0] = GameTable.straightTopRank;
                            array2[1] = GameTable.straightTopRank - 1;
                            array2[2] = GameTable.straightTopRank - 2;
                            array2[3] = GameTable.straightTopRank - 3;
                            // The ace-low straight ends with rank 12 as its fifth card.
                            if (GameTable.straightTopRank == 3) {
                                array2[4] = 12;
                            }
                            else {
                                array2[4] = GameTable.straightTopRank - 4;
                            }
                            array3[0] = suitOfRank(array, GameTable.straightTopRank);
                            array3[1] = suitOfRank(array, GameTable.straightTopRank - 1);
                            array3[2] = suitOfRank(array, GameTable.straightTopRank - 2);
                            array3[3] = suitOfRank(array, GameTable.straightTopRank - 3);
                            if (GameTable.straightTopRank == 3) {
                                array3[4] = suitOfRank(array, 12);
                                break;
                            }
                            array3[4] = suitOfRank(array, GameTable.straightTopRank - 4);
                            break;
                        }
                        state = 8;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Categories as set above: 1 high card, 2 pair, 3 two pair, 4 three of a kind, 5 straight,
        // 6 flush, 7 full house, 8 four of a kind, 9 straight flush, 10 straight flush topped by
        // rank 12.
        return (byte)category;
    }

    /**
     * Highest set bit among bits 0 to 12, or -1 when none is set; bit 13 is not looked at.
     */
    private static int highestBit(final int n) {
        for (int i = 12; i >= 0; --i) {
            if ((n >> i & 0x1) == 0x1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Suit holding rank n, tried in the fixed order 2, 3, 1, 0, or -1 when no suit holds it.
     */
    private static int suitOfRank(final int[] array, final int n) {
        if ((array[2] & 1 << n) != 0x0) {
            return 2;
        }
        if ((array[3] & 1 << n) != 0x0) {
            return 3;
        }
        if ((array[1] & 1 << n) != 0x0) {
            return 1;
        }
        if ((array[0] & 1 << n) != 0x0) {
            return 0;
        }
        return -1;
    }

    /**
     * Clears the table after a hand. After a settled hand it counts the hand and, for variant type
     * 0, raises the blinds every actionDelay hands with a forced message. It then resets the deck,
     * starts the next hand's seats and removes main seats whose round is finished, freeing their
     * name-slot bits in variant type 1 games; if a type 5 to 8 seat left, the sprites of the
     * remaining ones are reloaded.
     */
    public final void finishHand() {
        if (this.roundFinished) {
            ++this.handNumber;
            // With actionDelay 10 the blinds rise after hands 10, 20, 30 and so on.
            if (this.variantType == 0 && this.handNumber % this.actionDelay == 0) {
                ++this.blindLevel;
                this.minBet = GameTable.tourneyCoords[this.blindLevel << 1];
                this.blindAmount = GameTable.tourneyCoords[(this.blindLevel << 1) + 1];
                Game2.forcePrompt = true;
                Game2.showMessage(Game2.formatMessage(322), true);
            }
            this.fewPlayers = false;
        }
        this.resetDeck();
        this.startRound();
        boolean checkMode = false;
        for (int i = 0; i < 9; i++) {
            if (this.seats[i] != null) {
                if (this.seats[i].getType() == 9) {
                    Game2.addStat(this.seats[i].getCapacity());
                    Game2.setBetDisplay(0, 0);
                }
                if (this.seats[i].getType() != 9 && (this.tableMode == 2 || this.spectating)) {
                    Game2.setBetDisplay(8, 0);
                }
                // Removing the seat object empties the slot, so maybeRaise and logBetsAndPlace can
                // seat someone new there.
                if (this.seats[i].isMain() && this.seats[i].isRoundFinished()) {
                    if (this.seats[i].getType() >= 5 && this.seats[i].getType() <= 8) {
                        checkMode = true;
                    }
                    if (this.variantType == 1) {
                        if (this.seats[i].getType() >= 5 && this.seats[i].getType() <= 6) {
                            int row = this.seats[i].slotRow;
                            int bit = this.seats[i].slotBit;
                            usedPairBits[row] &= ~(1 << bit);
                        }
                        if (this.seats[i].getType() >= 7 && this.seats[i].getType() <= 8) {
                            int row = this.seats[i].slotRow;
                            int bit = this.seats[i].slotBit;
                            usedStraightBits[row] &= ~(1 << bit);
                        }
                    }
                    this.seats[i].unloadSprite();
                    this.seats[i] = null;
                }
            }
        }
        // Set above when a departing main seat had a type from 5 to 8.
        if (checkMode) {
            for (int i = 0; i < 9; i++) {
                if (this.isSeatOccupied(i) && this.seats[i].getType() >= 5 && this.seats[i].getType() <= 8) {
                    this.seats[i].ensureSprite();
                }
            }
        }
        this.statusText = "";
        Game2.dirtyFlags |= 0x1;
    }

    /**
     * True only for variant type 0, when not spectating, with at most two seats in the game, and
     * when the first occupied non-secondary seat has a type outside 5 to 8; it then stores that
     * type in Game2.bonusPoints[0] and sets Game2.activeSeat to 0.
     */
    public final boolean canSkipTurn() {
        Object marker = null;
        if (Game2.isHalted()) {
            return false;
        }
        if (this.variantType != 0) {
            return false;
        }
        if (this.spectating) {
            return false;
        }
        if (this.activeCount > 2) {
            return false;
        }
        Seat paramPlayer = null;
        for (int i = 0; i < 9; i++) {
            if (this.isSeatOccupied(i) && !this.seats[i].isSecondary()) {
                paramPlayer = this.seats[i];
                break;
            }
        }
        if (paramPlayer != null && (paramPlayer.getType() < 5 || paramPlayer.getType() > 8)) {
            Game2.bonusPoints[0] = paramPlayer.getType();
            Game2.activeSeat = 0;
            return true;
        }
        return false;
    }

    /**
     * Decides whether new opponents join between hands and returns true when it seated some
     * through logBetsAndPlace. Variant type 1 tops the table up toward b seats after a random wait
     * of turns; variant type 0 refills empty seats when a field spread over playersRemaining
     * tables fits into one fewer table.
     */
    public final boolean maybeRaise() {
        final byte b;
        if (this.variantType == 1 && this.tableMode == 0) {
            b = Game2.gameSpeed;
        }
        else {
            b = 9;
        }
        // Once the named pool is used up it is refilled, minus the types of named main seats still
        // at the table.
        if (this.variantType == 1 && this.unusedSeatCount == 0) {
            this.resetSeatFlags();
            for (int i = 0; i < b; i++) {
                if (this.isSeatOccupied(i) && this.seats[i].isMain() && (this.seats[i].getType() < 5 || this.seats[i].getType() > 8)) {
                    this.markSeatOut(this.seats[i].getType());
                }
            }
        }
        // A full table gets nobody new.
        if (this.activeCount == b) {
            return false;
        }
        if (this.variantType == 1) {
            // Below two thirds of b the wait is skipped; with b 9 that means fewer than 6 seats.
            if (this.activeCount < (b << 1) / 3) {
                this.waitTurns = 0;
            }
            if (this.waitTurns == -1) {
                this.waitTurns = Game2.randomInt(2, 6);
            }
            else {
                --this.waitTurns;
                if (this.waitTurns <= 0) {
                    this.waitTurns = -1;
                    final int i = b - this.activeCount;
                    final int n2 = (b << 1) / 3;
                    int n3;
                    if (this.activeCount < n2) {
                        n3 = n2 - this.activeCount;
                    }
                    else {
                        n3 = 1;
                    }
                    // Adds at least enough to reach two thirds and at most the free seats: with b
                    // 9 and 4 seated, the pick starts at 2 with 5 seats free.
                    final int randomInt = Game2.randomInt(n3, i + 1);
                    this.logBetsAndPlace(randomInt, 0);
                    if (this.activeCount + randomInt < b) {
                        this.waitTurns = Game2.randomInt(2, 6);
                    }
                    return true;
                }
            }
        }
        else {
            if (this.playersRemaining == 1) {
                return false;
            }
            if (this.playersRemaining > 2) {
                // Three tables with 4 seated: n5 is 6, so total is 18 minus a randomInt draw, say
                // 17, and 17/2 = 8 per table fits nine seats, so 4 seats are added and one table
                // fewer remains.
                final int n5 = (this.activeCount < 6) ? 6 : this.activeCount;
                final int total = this.playersRemaining * n5 - Game2.randomInt(0, this.playersRemaining);
                final int perTable = total / (this.playersRemaining - 1);
                if (perTable <= 9) {
                    final int count = perTable - this.activeCount;
                    --this.playersRemaining;
                    this.logBetsAndPlace(count, total);
                    return true;
                }
            }
            else {
                // Last two tables: total is twice the seated count less a randomInt(0, 2) draw,
                // and seats are added only if that fits nine seats.
                final int total = (this.activeCount << 1) - Game2.randomInt(0, 2);
                if (total <= 9) {
                    final int count = total - this.activeCount;
                    --this.playersRemaining;
                    this.logBetsAndPlace(count, total);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Seats n new opponents in random empty, non-waiting seats; n2 is the field size used to size
     * variant type 0 stacks. Each seat gets a named type from Seat.cycleA when allowed, otherwise
     * a generic type from pickBitSlot, then a name, stack and six stats. On the last variant type
     * 0 table, the chip total is then balanced across waiting seats.
     */
    private void logBetsAndPlace(final int n, final int n2) {
        // Free seats left; it shrinks with each placement, so the random pick always ranges over
        // the seats still free.
        int n3 = 9 - this.activeCount;
        int k = 0;
        int i = 0;
        // Named main seats already at the table.
        for (int j = 0; j < 9; j++) {
            if (this.isSeatOccupied(j) && this.seats[j].isMain() && (this.seats[j].getType() < 5 || this.seats[j].getType() > 8)) {
                ++i;
            }
        }
        while (k < n) {
            final int randomInt = Game2.randomInt(0, n3);
            int n5 = 0;
            // n5 becomes the seat index of the randomInt-th free seat.
            for (int l = 0; l < 9; l++) {
                if (!this.isSeatOccupied(l)) {
                    boolean waiting = this.seats[l] != null && this.seats[l].isWaiting();
                    if (!waiting) {
                        if (n5 == randomInt) {
                            n5 = l;
                            break;
                        }
                        ++n5;
                    }
                }
            }
            boolean b3;
            if (this.variantType == 1) {
                // In variant type 1 at most one named opponent sits at the table at a time (i <
                // 1).
                b3 = i < this.maxRounds && this.unusedSeatCount > 0 && i < 1;
            }
            else {
                b3 = this.unusedSeatCount > 0;
            }
            if (b3) {
                final int player = this.findSeatIndex(Game2.randomInt(0, this.unusedSeatCount));
                // An invalid draw falls back to a generic type, and the drawn name is then not
                // marked used.
                if (player != -1 && isValidAssign(player, n5) && i < 1) {
                    this.rankAssignments[n5] = (byte)player;
                    this.markSeatOut(player);
                    ++i;
                }
                else {
                    this.rankAssignments[n5] = (byte)this.pickBitSlot(n5);
                }
            }
            else {
                this.rankAssignments[n5] = (byte)this.pickBitSlot(n5);
            }
            final byte b5 = this.bitAssignments[n5];
            final byte b6 = this.suitAssignments[n5];
            final byte b7 = this.rankAssignments[n5];
            final String name = seatName(b5, (byte)n5, b7);
            final Seat seat = new Seat(name, b7, (byte)0, this, n5);
            if (b7 >= 5 && b7 <= 8) {
                seat.slotBit = b5;
                seat.slotRow = b6;
            }
            else {
                seat.slotBit = -1;
                seat.slotRow = 0;
            }
            if (this.variantType == 1) {
                int n6;
                if (this.tableMode == 1) {
                    final int n7 = Game2.levelTable[Game2.playerStats[6]][5] / this.blindAmount;
                    final int n8 = Game2.levelTable[Game2.playerStats[6]][4] / this.blindAmount;
                    n6 = Game2.randomInt(n8, n7);
                }
                else {
                    n6 = Game2.randomInt(20, 101);
                }
                seat.setCapacity(n6 * this.blindAmount);
            }
            else {
                // Field total is stackUnit*1500 chips; each new stack is drawn between a third of
                // and three times the average total/n2, then rounded down to a blind multiple.
                // 40500 chips over n2 18 give an average of 2250, so 750 to 6750.
                final int n9 = this.stackUnit * 1500;
                final int n10 = n9 / n2;
                final int n13 = Game2.randomInt(n10 / 3, n10 * 3);
                seat.setCapacity(n13 - n13 % this.blindAmount);
            }
            if (b7 >= 5 && b7 <= 8) {
                final byte[] handTemplates = GameTable.handTemplates;
                // Starting at a random template row, takes the first row whose byte 3 is nonzero
                // and whose randomInt draw up to byte 3 is nonzero, then draws the six stats from
                // it.
                int template = Game2.randomInt(0, 16);
                byte rankGroup = 0;
                byte suitGroup = 0;
                int base = 0;
                boolean found = false;
                while (!found) {
                    base = template * 7;
                    final int randomInt3 = Game2.randomInt(0, handTemplates[base + 3] + 1);
                    if (handTemplates[base + 3] != 0 && randomInt3 != 0) {
                        rankGroup = handTemplates[base];
                        suitGroup = handTemplates[base + 1];
                        found = true;
                    }
                    template = (template + 1) % 16;
                }
                final int[] array = new int[6];
                fillHandCards(array, 0, base, rankGroup, suitGroup);
                seat.strength = array[0];
                seat.pressure = array[1];
                seat.points = array[2];
                seat.danger = array[3];
                seat.chance = array[5];
                seat.threat = array[4];
            }
            else {
                this.applyDefaults(seat, b7);
            }
            this.placeSeat(seat, n5);
            ++k;
            --n3;
        }
        // On the last table, the gap between the field total and the chips held by occupied and
        // waiting seats is spread over the waiting seats through setCarry, in shares rounded to
        // the blind.
        if (this.variantType == 0 && this.playersRemaining == 1) {
            final int n14 = this.stackUnit * 1500;
            int n16 = 0;
            for (int i2 = 0; i2 < 9; i2++) {
                if (this.isSeatOccupied(i2) || this.seats[i2] != null && this.seats[i2].isWaiting()) {
                    n16 += this.seats[i2].getCapacity();
                }
            }
            int j = n14 - n16;
            final int per = (n == 0) ? 0 : Math.abs(j) / n;
            final int k2 = (per - per % this.blindAmount) * (j < 0 ? -1 : 1);
            for (int i3 = 0; i3 < 9; i3++) {
                if (this.seats[i3] != null && this.seats[i3].isWaiting()) {
                    this.seats[i3].setCarry(k2);
                    j -= k2;
                    if (Math.abs(j) < Math.abs(k2)) {
                        this.seats[i3].setCarry(j);
                    }
                }
            }
        }
    }

    /**
     * Counts seats that are not occupied (empty, finished, eliminated or waiting); while Game2 is
     * halted isSeatOccupied is false everywhere, so this returns 9.
     */
    public final int countEmptySeats() {
        int n = 0;
        int n3 = this.seatCount / 9;
        int n2 = 0;
        for (int i = 0; i < 9; i++) {
            if (!this.isSeatOccupied(n2)) {
                ++n;
            }
            n2 += n3;
        }
        return n;
    }

    /**
     * Builds side pots from each seat's paid amount, picks each pot's winners by hand category and
     * then compareHands, gives each winner its share through setCarry and writes one message per
     * pot. It records the main pot's winners, pot size and win animations, then reports each
     * seat's net result, carry minus the start-of-hand capacity, to Game2's balance and
     * statistics.
     */
    public final void settlePots() {
        final int n9 = this.totalBet;
        final int[] array = new int[9];
        final int[] array2 = new int[9];
        final int[] array3 = new int[9];
        final int[][] array4 = new int[9][9];
        final int[][] array5 = new int[9][9];
        for (int i = 0; i < 9; i++) {
            this.potMessages[i] = null;
        }
        this.labelIndex = 0;
        for (int j = 0; j < 9; ++j) {
            for (int k = 0; k < 9; ++k) {
                array4[j][k] = -1;
                array5[j][k] = 0;
            }
        }
        // Unoccupied seats get -1 so they never add to a pot.
        for (int l = 0; l < 9; ++l) {
            if (this.isSeatOccupied(l)) {
                array[l] = this.seats[l].paid;
            }
            else {
                array[l] = -1;
            }
        }
        // Pots are peeled off in Game2.sortIndices' order of these amounts.
        final int[] rankSeats = Game2.sortIndices(array);
        int pot = 0;
        for (int n2 = 0; n2 < 9; ++n2) {
            final int n3 = rankSeats[n2];
            if (array[n3] > 0 && this.isSeatActive(n3)) {
                // A seat whose isDealt is false and whose paid amount differs from currentBet
                // opens no pot.
                if (!this.seats[n3].isDealt() && this.seats[n3].paid != this.currentBet) {
                    continue;
                }
                // Takes up to this seat's remaining amount from every seat with money left and
                // makes the active contributors members. If a seat that paid 50 comes before two
                // seats that paid 100, pot 0 is 150 with all three and a later pot is 100 with the
                // other two.
                final int n4 = array[n3];
                int members = 0;
                for (int n5 = 0; n5 < 9; ++n5) {
                    if (array[n5] > 0) {
                        final int n6 = array[n5] > n4 ? n4 : array[n5];
                        array[n5] -= n6;
                        array2[pot] += n6;
                        if (this.isSeatActive(n5)) {
                            array4[pot][members] = n5;
                            members++;
                        }
                    }
                }
                pot++;
            }
        }
        // Pots are processed up to the first empty one.
        for (int i2 = 0; i2 < 9 && array2[i2] != 0; ++i2) {
            this.labelIndex = i2;
            Seat seat = this.seats[array4[i2][0]];
            int tied = 1;
            array3[0] = array4[i2][0];
            // Members are compared one by one against the current best: a negative result makes
            // the other seat the sole best, and zero adds it to the tie. With Game2.turboMode the
            // comparison stops unless the current best is a main seat.
            for (int i3 = 1; i3 < 9 && array4[i2][i3] != -1 && (!Game2.turboMode || seat.isMain()); ++i3) {
                final int other = array4[i2][i3];
                int compareInts = compareInts(seat.getHandRank(), this.seats[other].getHandRank());
                // Game2.paused makes a non-main best always lose.
                if (Game2.paused && !seat.isMain()) {
                    compareInts = -1;
                }
                if (compareInts == 0) {
                    compareInts = compareHands(seat.getHandValue(), this.seats[other].getHandValue(), seat.getHandRank());
                }
                if (compareInts < 0) {
                    seat = this.seats[other];
                    array3[0] = other;
                    tied = 1;
                }
                else if (compareInts == 0) {
                    array3[tied++] = other;
                }
            }
            this.totalBet = array2[i2];
            this.winnerCount = tied;
            this.winnerSeats = new int[this.winnerCount];
            for (int i4 = 0; i4 < this.winnerCount; ++i4) {
                this.winnerSeats[i4] = array3[i4];
                // Each tied winner's carry is set to an equal share: 300 over two winners is 150
                // each, and integer division drops any remainder.
                this.seats[this.winnerSeats[i4]].setCarry(array2[i2] / this.winnerCount);
            }
            // A single winner gets message 47 for the main pot or 51 for a side pot, or 48/52 when
            // the winner is not a main seat.
            if (tied == 1) {
                array5[i2][array3[0]] = array2[i2];
                int msg;
                if (this.seats[array3[0]].isMain()) {
                    msg = (i2 == 0) ? 47 : 51;
                }
                else {
                    msg = (i2 == 0) ? 48 : 52;
                }
                this.potMessages[i2] = Game2.formatMessage(msg);
                if (!this.potMessages[i2].endsWith(".")) {
                    this.potMessages[i2] = new StringBuffer().append(this.potMessages[i2]).append(".").toString();
                }
            }
            else {
                boolean humanInSplit = false;
                for (int i5 = 0; i5 < tied; ++i5) {
                    array5[i2][array3[i5]] = array2[i2] / tied;
                    // Seat 0 among the split winners selects messages 50/54 instead of 49/53.
                    if (array3[i5] == 0) {
                        humanInSplit = true;
                    }
                }
                int msg;
                if (humanInSplit) {
                    msg = (i2 == 0) ? 50 : 54;
                }
                else {
                    msg = (i2 == 0) ? 49 : 53;
                }
                this.potMessages[i2] = Game2.formatMessage(msg);
                if (!this.potMessages[i2].endsWith(".")) {
                    this.potMessages[i2] = new StringBuffer().append(this.potMessages[i2]).append(".").toString();
                }
            }
        }
        // winnerSeats and winnerCount end up describing the main pot only.
        int n10 = 0;
        for (int i6 = 0; i6 < 9; i6++) {
            if (array5[0][i6] != 0) {
                ++n10;
            }
        }
        this.totalBet = n9;
        this.winnerCount = n10;
        this.winnerSeats = new int[this.winnerCount];
        int n11 = 0;
        for (int i7 = 0; i7 < 9; i7++) {
            if (array5[0][i7] != 0) {
                this.winnerSeats[n11++] = i7;
            }
        }
        this.roundFinished = true;
        this.totalBet = 0;
        this.lastRoundBet = 0;
        this.potSize = array2[0];
        for (int i8 = 0; i8 < this.winnerCount; ++i8) {
            this.seats[this.winnerSeats[i8]].setFlagBit((byte)16);
        }
        for (int i9 = 0; i9 < 9; i9++) {
            if (this.isSeatOccupied(i9)) {
                // Animation 6 for secondary seats and 7 for the rest; every visible seat except
                // seat 0 also repaints its box and stores its track in the low seatFlags bits for
                // paintOverlay.
                final int n12 = this.seats[i9].isSecondary() ? 6 : 7;
                if (!this.seats[i9].isHidden()) {
                    this.seats[i9].setAnimation(n12);
                    if (i9 != 0) {
                        this.paintTable(Game2.overlayGraphics, 2, i9);
                        GameTable.seatFlags[i9] |= this.seats[i9].anim.getTrack() % 9;
                    }
                    if (this.spectating) {
                        Game2.reportAction(n12);
                    }
                }
            }
        }
        for (int i10 = 0; i10 < 9; i10++) {
            if (this.isSeatOccupied(i10)) {
                // Net result of the hand: carry minus the capacity snapshot taken in startRound.
                final int n14 = this.seats[i10].carry - this.seats[i10].capacity;
                // For a type 9 seat after phase 2, a loss, or a win as a secondary seat, goes to
                // Game2's best-hand records together with its hand rank, value and bet display.
                if (this.seats[i10].getType() == 9 && this.phase > 2) {
                    if (n14 < 0) {
                        Game2.recordBestB(n14, this.seats[i10].getHandRank(), this.seats[i10].getHandValue(), this.seats[i10].getSeatBetDisplay());
                    }
                    else if (this.seats[i10].isSecondary()) {
                        Game2.recordBestA(n14, this.seats[i10].getHandRank(), this.seats[i10].getHandValue(), this.seats[i10].getSeatBetDisplay());
                    }
                    Game2.recordBestC(this.seats[i10].getHandRank(), this.seats[i10].getHandValue(), this.seats[i10].getSeatBetDisplay());
                }
                // A type 9 seat in mode 5 that is secondary adds carry to the stats; otherwise the
                // balance moves by the net result. When spectating, other seats send the same
                // split to spirit and pot.
                if (this.seats[i10].getType() == 9) {
                    if (this.seats[i10].mode == 5 && this.seats[i10].isSecondary()) {
                        Game2.addStat(this.seats[i10].carry);
                    }
                    else {
                        Game2.adjustBalance(n14);
                    }
                }
                else if (this.spectating) {
                    if (this.seats[i10].mode == 5 && this.seats[i10].isSecondary()) {
                        Game2.setSpirit(this.seats[i10].carry);
                    }
                    else {
                        Game2.adjustPot(n14);
                    }
                }
            }
        }
        this.labelIndex = 0;
        // The first pot's message becomes the status text; advanceLabel steps through the rest.
        this.statusText = this.potMessages[this.labelIndex];
    }

    /**
     * Names of the main-pot winners joined with ", ".
     */
    public final String winnerNames() {
        String s = "";
        if (this.winnerCount == 1) {
            s = this.seats[this.winnerSeats[0]].getName();
        }
        else {
            for (int i = 0; i < this.winnerCount - 1; ++i) {
                s = new StringBuffer().append(s).append(this.seats[this.winnerSeats[i]].getName()).append(", ").toString();
            }
            s = new StringBuffer().append(s).append(this.seats[this.winnerSeats[this.winnerCount - 1]].getName()).toString();
        }
        return s;
    }

    /**
     * At showdown this is the hand category string 67 + rank - 1 (rank 2 gives 68) with
     * describeHand's text in parentheses; otherwise string 56 with more than two seats in the game
     * and 55 with two or fewer.
     */
    public final String statusLabel() {
        String string;
        if (this.phase == 6) {
            final StringBuffer append = new StringBuffer();
            final int handRank = (this.winnerSeats == null) ? (byte)0 : this.seats[this.winnerSeats[0]].getHandRank();
            final String label = Game2.getString(67 + handRank - 1);
            final String describeHand = describeHand(this.seatAt(this.winnerSeats[0]).getHandRank(), this.seatAt(this.winnerSeats[0]).getHandValue());
            string = append.append(label).append(" (").append(describeHand).append(")").toString();
        }
        else if (this.activeCount > 2) {
            string = Game2.getString(56);
        }
        else {
            string = Game2.getString(55);
        }
        return string;
    }

    /**
     * " " plus labelIndex, or empty for pot 1 when it has a single winner.
     */
    public final String handRankSuffix() {
        String string = new StringBuffer().append(" ").append(this.labelIndex).toString();
        if (this.labelIndex == 1 && this.winnerCount == 1) {
            string = "";
        }
        return string;
    }

    /**
     * Moves currentSeat to the next active seat not yet isDealt, stopping back at the start if
     * there is none, and says whether that seat must act. While more than one seat can act and
     * pendingCount is positive the answer is true; otherwise it is true only if the seat has paid
     * less than currentBet. With nobody left to act it returns false without moving.
     */
    public final boolean hasTurnLeft() {
        if (this.playersToAct >= 1) {
            final int start = this.currentSeat;
            this.currentSeat = (this.currentSeat + 1) % this.seatCount;
            while ((!this.isSeatActive(this.currentSeat) || this.seats[this.currentSeat].isDealt()) && this.currentSeat != start) {
                this.currentSeat = (this.currentSeat + 1) % this.seatCount;
            }
            if (this.playersToAct > 1) {
                if (this.pendingCount > 0) {
                    return true;
                }
                return this.seats[this.currentSeat].getPaid() < this.currentBet;
            }
            return this.seats[this.currentSeat].getPaid() < this.currentBet;
        }
        return false;
    }

    /**
     * The search for the first seat to act starts from the dealer seat.
     */
    public final boolean startTurn() {
        Object marker = null;
        if (Game2.isSuspended()) {
            return false;
        }
        this.currentSeat = this.dealerSeat;
        return this.hasTurnLeft();
    }

    /**
     * Sets up the current seat's turn: its call amount n, the three action codes passed to
     * setActions, and mode 2 when facing a bet or 3 when it can check. Hidden seats also restart
     * their animation here, store their frame, get bit 17 and are repainted in mode 4.
     */
    public final void resolveBet() {
        final int n = this.currentBet - this.seats[this.currentSeat].getPaid();
        final Seat seat = this.seats[this.currentSeat];
        boolean b = false;
        boolean b2 = false;
        boolean b3 = false;
        for (int i = 0; i < this.seatCount; i++) {
            if (this.seats[i] != null && this.seats[i].isHidden()) {
                this.seats[i].setAnimation(0);
                this.seats[i].markedFrame = this.seats[i].getFrame();
                GameTable.seatFlags[i] |= 0x20000;
                this.paintTable(Game2.overlayGraphics, 4, i);
            }
            // b: some other active seat still has chips and this seat can cover the call. b2 and
            // b3: some other active seat has paid at least as much, and either more or with chips
            // left.
            if ((!b || !b2 || !b3) && this.seats[i] != null && this.seats[i] != seat && this.isSeatActive(i)) {
                if (this.seats[i].getCapacity() > 0 && seat.getCapacity() >= n) {
                    b = true;
                }
                if (this.seats[i].getPaid() >= seat.getPaid() && (this.seats[i].getPaid() != seat.getPaid() || this.seats[i].getCapacity() > 0)) {
                    b2 = true;
                    b3 = true;
                }
            }
        }
        seat.setTarget(n);
        seat.setMaxBet(n);
        if (n > 0) {
            if (seat.getCapacity() > n) {
                // Each code whose condition failed becomes 6.
                int b4 = b ? 0 : 6;
                final int b5 = b2 ? 2 : 6;
                final int b6 = b3 ? 4 : 6;
                // For Game2.variant 0, a stack no bigger than the call plus maxBetSeen changes the
                // first code from 0 to 5.
                if (seat.getCapacity() <= n + this.maxBetSeen && Game2.variant == 0) {
                    b4 = b ? 5 : 6;
                }
                seat.setActions((byte)b4, (byte)b5, (byte)b6);
                seat.setMode((byte)2);
                return;
            }
            // A stack that cannot go beyond the call gets first code 6 and a maximum bet equal to
            // its whole stack.
            seat.setActions((byte)6, b2 ? (byte)2 : (byte)6, b3 ? (byte)4 : (byte)6);
            seat.setMode((byte)2);
            seat.setMaxBet(this.seats[this.currentSeat].getCapacity());
            return;
        }
        // With nothing to call, secondActor in phase 2 gets first code 0 and every other seat gets
        // 1.
        if (this.currentSeat == this.secondActor && this.phase == 2) {
            seat.setActions(b ? (byte)0 : (byte)6, b2 ? (byte)3 : (byte)6, b3 ? (byte)4 : (byte)6);
        }
        else {
            seat.setActions(b ? (byte)1 : (byte)6, b2 ? (byte)3 : (byte)6, b3 ? (byte)4 : (byte)6);
        }
        seat.setMode((byte)3);
    }

    /**
     * Applies the current seat's chosen action and updates the round counters by mode: modes 0 and
     * 1 count a bet, mode 2 a check, mode 4 removes the seat from playersActive and playersToAct,
     * and mode 5 removes it from playersToAct and is then counted as 0 or 2. Betting modes reopen
     * the round for every other active seat. The seat's target goes into the pot through addBet,
     * type 9 and spectated seats update Game2's balance or pot, and seats other than type 9 play a
     * sound.
     */
    public final void processAction() {
        final Seat currentSeatPlayer = this.currentSeatPlayer();
        currentSeatPlayer.applyAction();
        // currentBet is not yet updated here (addBet runs below), so paying above it makes this
        // seat lastRaiser.
        if (currentSeatPlayer.getPaid() > this.currentBet) {
            this.lastRaiser = this.currentSeat;
        }
        byte action = currentSeatPlayer.getMode();
        switch (action) {
            case 0:
            case 1: {
                ++this.actionCount;
                this.checkCount = 0;
                if (currentSeatPlayer.getTarget() > this.totalBet) {
                    // seatFolded is set when the amount put in exceeds the pot as it stood before.
                    this.seatFolded[this.currentSeat] = true;
                }
                if (currentSeatPlayer.getPaid() - this.currentBet > this.maxBetSeen) {
                    this.maxBetSeen = currentSeatPlayer.getPaid() - this.currentBet;
                }
                this.turnLimit = 9999999;
                break;
            }
            case 2: {
                ++this.checkCount;
                this.turnLimit = 9999999;
                break;
            }
            case 4: {
                --this.playersActive;
                --this.playersToAct;
                break;
            }
            // Mode 5 with paid at or above currentBet counts like mode 0, otherwise like mode 2.
            case 5: {
                --this.playersToAct;
                if (currentSeatPlayer.getPaid() >= this.currentBet) {
                    action = 0;
                    ++this.actionCount;
                    this.checkCount = 0;
                    if (currentSeatPlayer.getPaid() - this.currentBet > this.maxBetSeen) {
                        this.maxBetSeen = currentSeatPlayer.getPaid() - this.currentBet;
                    }
                    this.turnLimit = 9999999;
                    break;
                }
                action = 2;
                ++this.checkCount;
                this.turnLimit = 9999999;
                break;
            }
            default:
                break;
        }
        --this.pendingCount;
        if (action == 1 || action == 0) {
            final byte round = this.phase;
            // Every other active seat not yet isDealt loses hasActed and its seen flag for this
            // phase, so it has to act again.
            for (int n = (this.currentSeat + 1) % this.seatCount; n != this.currentSeat; n = (n + 1) % this.seatCount) {
                if (this.isSeatActive(n) && !this.seats[n].isDealt()) {
                    this.seats[n].hasActed = false;
                    this.seats[n].seen[round] = false;
                }
            }
            currentSeatPlayer.seen[round] = true;
            currentSeatPlayer.typeCounts[round]++;
        }
        if (currentSeatPlayer.getType() == 9) {
            Game2.setBetDisplay(0, currentSeatPlayer.getTarget());
            Game2.adjustBalance(-currentSeatPlayer.getTarget());
        }
        if (currentSeatPlayer.getType() != 9 && (this.tableMode == 2 || this.spectating)) {
            Game2.setBetDisplay(8, currentSeatPlayer.getTarget());
            Game2.adjustPot(-currentSeatPlayer.getTarget());
        }
        // After this call currentBet already includes this seat, so the next resolveBet sees the
        // new amount to call.
        this.addBet(currentSeatPlayer.getTarget(), false);
        if (currentSeatPlayer.getType() != 9) {
            if (currentSeatPlayer.getMode() == 4) {
                Game2.playSound(0, 27, 1);
                return;
            }
            if (currentSeatPlayer.getMode() == 3) {
                Game2.playSound(0, 13, 1);
                return;
            }
            Game2.playSound(0, 24, 1);
        }
    }

    /**
     * Unless b is true, eliminates occupied seats with no chips, records each in the history and
     * announces it; in every case it recomputes maxActiveBet from seats that still have chips. In
     * variant type 0 each eliminated seat is told its finishing place (string 413 + place), and
     * when the place is 1 the remaining seats with chips are announced with string 413.
     */
    public final void removeBrokePlayers(final boolean b) {
        final boolean[] array = new boolean[this.seatCount];
        boolean b2 = false;
        this.maxActiveBet = 0;
        for (int i = 0; i < this.seatCount; i++) {
            if (this.isSeatOccupied(i)) {
                if (this.seats[i].getCapacity() <= 0) {
                    if (!b) {
                        this.seats[i].setState((byte)8);
                        if (this.seats[i].getType() >= 5 && this.seats[i].getType() <= 8) {
                            // Types 5 to 8 are recorded as kind<<16 | slotBit<<8 | slotRow, other
                            // seats by their type.
                            recordHistory(this.seats[i].kind << 16 | this.seats[i].slotBit << 8 | this.seats[i].slotRow);
                        }
                        else {
                            recordHistory(this.seats[i].getType());
                        }
                        if (this.variantType != 0) {
                            if (this.seats[i].getType() != 9) {
                                Game2.showMessage(new StringBuffer().append(this.seats[i].getName()).append(" ").append(Game2.getString(320)).toString(), false);
                            }
                            else {
                                Game2.showMessage(new StringBuffer().append(this.seats[i].getName()).append(" ").append(Game2.getString(321)).toString(), false);
                            }
                        }
                        else {
                            if (!b2) {
                                b2 = true;
                            }
                            array[i] = true;
                        }
                        --this.activeCount;
                    }
                }
                else if (this.maxActiveBet < this.seats[i].getCapacity()) {
                    this.maxActiveBet = this.seats[i].getCapacity();
                }
            }
        }
        if (this.variantType == 0 && b2) {
            int min;
            if (this.playersRemaining > 1) {
                // Finishing place: with more than one table left, an estimate
                // playersRemaining*max(6, activeCount) less a randomInt draw; on the last table,
                // activeCount after this call's eliminations.
                final int n = (this.activeCount < 6) ? 6 : this.activeCount;
                min = this.playersRemaining * n - Game2.randomInt(0, this.playersRemaining);
            }
            else {
                min = this.activeCount;
            }
            if (min == 1) {
                for (int j = 0; j < this.seatCount; j++) {
                    if (this.isSeatOccupied(j) && this.seats[j].getCapacity() > 0) {
                        if (this.seats[j].getType() != 9) {
                            Game2.showMessage(new StringBuffer().append(this.seats[j].getName()).append(" ").append(Game2.getString(318)).append(Game2.getString(413)).toString(), false);
                        }
                        else {
                            Game2.showMessage(new StringBuffer().append(this.seats[j].getName()).append(" ").append(Game2.getString(319)).append(Game2.getString(413)).toString(), false);
                        }
                    }
                }
            }
            for (int j = 0; j < this.seatCount; j++) {
                if (array[j]) {
                    if (j == 0) {
                        // When seat 0 is eliminated, Game2.levelIndex becomes place + 1.
                        Game2.levelIndex = min + 1;
                    }
                    if (this.seats[j].getType() != 9) {
                        Game2.showMessage(new StringBuffer().append(this.seats[j].getName()).append(" ").append(Game2.getString(318)).append(Game2.getString(min + 413)).toString(), false);
                    }
                    else {
                        Game2.showMessage(new StringBuffer().append(this.seats[j].getName()).append(" ").append(Game2.getString(319)).append(Game2.getString(min + 413)).toString(), false);
                    }
                }
            }
        }
    }

    /**
     * Closes one betting round and opens the next. Before showdown it clears per-round flags,
     * advances phase, resets counters and checks fewPlayers; then it starts or stops sound 3 by
     * phase, hands back an unmatched top bet, and clears each occupied seat's per-round action
     * state.
     */
    public final void beginBettingRound() {
        if (this.phase < 6) {
            for (int i = 0; i < 9; i++) {
                this.seatFolded[i] = false;
            }
            this.callDone = false;
            this.checkedThisRound = false;
            this.raisedThisRound = false;
            if (this.phase >= 2) {
                // From phase 2 on, lastRoundBet holds the pot as it stood when the new round
                // began.
                this.lastRoundBet = this.totalBet;
            }
            this.actionCount = 0;
            this.checkCount = 0;
            ++this.phase;
            this.subPhase = 0;
            // Every seat able to act owes an action in the new round.
            this.pendingCount = this.playersToAct;
            this.betState = 0;
            this.maxBetSeen = this.blindAmount;
            this.turnLimit = 9999999;
            if (!this.fewPlayers) {
                int n = 0;
                int n2 = 0;
                for (int j = 0; j < this.seatCount; j++) {
                    if (this.isSeatActive(j)) {
                        if (this.seats[j].getCapacity() > 0) {
                            ++n;
                        }
                        ++n2;
                    }
                }
                // Once phase is 3 to 5 and at most one seat still in the hand has chips,
                // fewPlayers stays set for the rest of the hand.
                if (n <= 1 && n2 > 1 && this.phase > 2 && this.phase < 6) {
                    this.fewPlayers = true;
                }
            }
        }
        boolean b = false;
        for (int k = 0; k < 9; k++) {
            if (this.isSeatOccupied(k) && this.seats[k].mode == 5) {
                b = true;
            }
        }
        // playSound(0, 3, 1) starts when any seat is in mode 5 and nothing plays; at phase 4
        // another playing track is stopped, and at phase 5 the sound starts again if nothing
        // plays.
        if (b && !Game2.isMusicPlaying()) {
            Game2.playSound(0, 3, 1);
        }
        else if (this.phase == 4 && Game2.isMusicPlaying() && Game2.currentTrack != 3) {
            Game2.stopMusic();
        }
        else if (this.phase == 5 && !Game2.isMusicPlaying()) {
            Game2.playSound(0, 3, 1);
        }
        if (this.phase > 2 && this.phase <= 6 && this.playersToAct <= 1) {
            int min = 0;
            int count = 0;
            for (int n2 = 0; n2 < this.seatCount; n2++) {
                if (this.isSeatActive(n2) && this.seats[n2].getPaid() == this.currentBet) {
                    ++min;
                    count = n2;
                }
            }
            // a lone top bettor gets back the part nobody could match
            if (min == 1) {
                // With currentBet 100 and the next largest payment 60, the top seat gets 40 back,
                // and totalBet and currentBet both drop by 40.
                int max = 0;
                for (int n2 = 0; n2 < this.seatCount; n2++) {
                    if (this.seats[n2] != null && this.seats[n2].getPaid() < this.currentBet && max < this.seats[n2].getPaid()) {
                        max = this.seats[n2].getPaid();
                    }
                }
                final int n3 = this.currentBet - max;
                this.seats[count].paid -= n3;
                this.seats[count].setCarry(n3);
                this.seats[count].setCapacity(this.seats[count].getCapacity());
                this.totalBet -= n3;
                this.currentBet -= n3;
                this.lastRoundBet = this.totalBet;
            }
        }
        for (int i = 0; i < this.seatCount; i++) {
            if (this.isSeatOccupied(i)) {
                this.seats[i].actions = 0;
                this.seats[i].hasActed = false;
                this.seats[i].setTarget(0);
                this.seats[i].setMaxBet(0);
                // Seats in mode 4 always clear their cards and flags; from phase 3 every seat
                // does, and the bet displays go back to 0.
                if (this.seats[i].getMode() == 4) {
                    this.seats[i].clearCardsAndFlags();
                }
                if (this.seats[i].isMain()) {
                    this.seats[i].gambled = false;
                    this.seats[i].aggressive = false;
                }
                if (this.phase > 2) {
                    this.seats[i].clearCardsAndFlags();
                    if (this.seats[i].getType() == 9) {
                        Game2.setBetDisplay(0, 0);
                    }
                    if (this.seats[i].getType() != 9 && (this.tableMode == 2 || this.spectating)) {
                        Game2.setBetDisplay(8, 0);
                    }
                }
            }
        }
    }

    /**
     * Moves the five-entry Game2.cheatHistory one place toward the end, dropping the last entry
     * and freeing entry 0 for the newest hand.
     */
    static void shiftCheatHistory() {
        for (int i = 4; i > 0; --i) {
            Game2.cheatHistory[i] = Game2.cheatHistory[i - 1];
        }
    }

    /**
     * Finds two deck cards of rank 6 or higher that form an accepted pair of starting cards and
     * moves them to deck positions n and n2. The first card of rank 6 or more is the anchor. A
     * later card is accepted if it has the same rank, if both are different ranks from 10 to 12,
     * or if it shares the suit and either card is rank 12, or neither is rank 6 and they are not
     * ranks 7 and 8. The anchor's three other copies always lie after it, so the scan ends inside
     * the deck.
     */
    private void swapCards(final int n, final int n2) {
        boolean b = false;
        boolean b2 = false;
        Card first = null;
        int n3 = -1;
        int n4 = -1;
        int i = 0;
        while (!b || !b2) {
            if (this.deck[i].getRank() >= 6) {
                if (!b) {
                    n3 = i;
                    b = true;
                    first = this.deck[i];
                }
                else {
                    if (first.getRank() != this.deck[i].getRank()) {
                        if (this.deck[i].getRank() == 12 || this.deck[i].getRank() == 11 || this.deck[i].getRank() == 10) {
                            if (this.deck[i].getRank() == 12) {
                                if (first.getRank() == 11 || first.getRank() == 10) {
                                    n4 = i;
                                    b2 = true;
                                }
                            }
                            else if (this.deck[i].getRank() == 11) {
                                if (first.getRank() == 12 || first.getRank() == 10) {
                                    n4 = i;
                                    b2 = true;
                                }
                            }
                            else if (this.deck[i].getRank() == 10 && (first.getRank() == 12 || first.getRank() == 11)) {
                                n4 = i;
                                b2 = true;
                            }
                        }
                    }
                    else {
                        n4 = i;
                        b2 = true;
                    }
                    if (!b2 && first.getSuit() == this.deck[i].getSuit()) {
                        if (this.deck[i].getRank() != 12 && first.getRank() != 12) {
                            if (this.deck[i].getRank() != 6 && first.getRank() != 6
                                    && (this.deck[i].getRank() != 7 || first.getRank() != 8)
                                    && (this.deck[i].getRank() != 8 || first.getRank() != 7)) {
                                n4 = i;
                                b2 = true;
                            }
                        }
                        else {
                            n4 = i;
                            b2 = true;
                        }
                    }
                }
            }
            i++;
        }
        // When one card already sits in place only the other is moved; otherwise both are swapped
        // in. Either way deck[n] and deck[n2] end up holding the chosen pair.
        if (n == n4) {
            final Card card = this.deck[n2];
            this.deck[n2] = this.deck[n3];
            this.deck[n3] = card;
        }
        else if (n2 == n3) {
            final Card card2 = this.deck[n];
            this.deck[n] = this.deck[n4];
            this.deck[n4] = card2;
        }
        else {
            if (n != n3) {
                final Card card3 = this.deck[n];
                this.deck[n] = this.deck[n3];
                this.deck[n3] = card3;
            }
            if (n2 != n4) {
                final Card card4 = this.deck[n2];
                this.deck[n2] = this.deck[n4];
                this.deck[n4] = card4;
            }
        }
        System.out.println(new StringBuffer().append("          >>>>> NEW CARDS : ").append(this.deck[n]).append(" ").append(this.deck[n2]).append(" <<<<<<<<<<").toString());
    }

    /**
     * Runs one step of the hand for the current phase and does nothing once the round is settled.
     * Phase 0 shuffles, moves the dealer, may replace one seat's first cards, deals hole cards,
     * posts both blinds and opens betting; phases 3 to 5 deal their street and evaluate the board
     * once; phase 6 picks a default lastRaiser. It returns false only when the round is already
     * settled.
     */
    public final boolean advanceToNextState() {
        if (this.roundFinished) {
            return false;
        }
        switch (this.phase) {
            case 0: {
                // Each position swaps with a random position.
                for (int i = 0; i < 52; ++i) {
                    final int randomInt = Game2.randomInt(0, 52);
                    final Card card = this.deck[i];
                    this.deck[i] = this.deck[randomInt];
                    this.deck[randomInt] = card;
                }
                // From the second hand on the dealer moves to the next active seat, unless
                // Game2.dataReady is set, in which case the dealer stays put and the flag is
                // cleared.
                if (this.handNumber > 0) {
                    if (!Game2.dataReady) {
                        do {
                            this.dealerSeat = (this.dealerSeat + 1) % this.seatCount;
                        } while (!this.isSeatActive(this.dealerSeat));
                        this.advanceDealer();
                    }
                    else {
                        this.advanceDealer();
                        Game2.dataReady = false;
                    }
                }
                // In table modes 0 and 1 with Game2.playerStats[1] at 0, the hole cards about to
                // go to the highest-numbered active non-main seat are rated in a scratch Seat
                // before dealing.
                if ((this.tableMode == 0 || this.tableMode == 1) && Game2.playerStats[1] == 0) {
                    final Seat seat = new Seat((byte)9, Game2.session, 0);
                    int n = 0;
                    int k2 = this.deckPos;
                    for (int j = 0; j < this.seatCount; ++j) {
                        if (this.isSeatActive(j) && !this.seatAt(j).isMain()) {
                            n = j;
                        }
                    }
                    int[] array2;
                    if (Game2.variant == 0) {
                        array2 = new int[2];
                    }
                    else {
                        array2 = new int[4];
                    }
                    for (int l = 0; l < array2.length; ++l) {
                        array2[l] = -1;
                    }
                    // k2 walks the deck in dealStreet's order, one card per active seat per pass
                    // from currentSeat, so array2 collects the deck positions that seat n will
                    // receive.
                    for (int i2 = 0; i2 < seat.hand.length; ++i2) {
                        int m = this.currentSeat;
                        do {
                            if (this.isSeatActive(m)) {
                                if (m == n) {
                                    final Card card2 = this.deck[k2];
                                    seat.suitMask[card2.getSuit()] |= 1 << card2.getRank();
                                    seat.hand[i2] = card2;
                                    array2[i2] = k2;
                                }
                                ++k2;
                            }
                        } while ((m = (m + 1) % this.seatCount) != this.currentSeat);
                    }
                    seat.computeRating();
                    System.out.println(" ****************************************** ");
                    System.out.println("   --- cheat in easy game --- ");
                    System.out.println(new StringBuffer().append("   initial cards : ").append(seat.hand[0]).append(" ").append(seat.hand[1]).toString());
                    // A rating above 750 records a good hand (1) in the history.
                    if (seat.rating > 750) {
                        System.out.println(new StringBuffer().append("   EHS points of cards : ").append(seat.rating).append(" -> GOOD HAND no change").toString());
                        shiftCheatHistory();
                        Game2.cheatHistory[0] = 1;
                    }
                    else {
                        int n2 = 0;
                        int k3 = 0;
                        shiftCheatHistory();
                        Game2.cheatHistory[0] = 0;
                        // n2 counts recorded hands (0 or 1) among the last five, this one included
                        // as bad, and k3 counts the good ones.
                        for (int n3 = 0; n3 < 5; ++n3) {
                            if (Game2.cheatHistory[n3] == 1) {
                                ++n2;
                                ++k3;
                            }
                            else if (Game2.cheatHistory[n3] == 0) {
                                ++n2;
                            }
                        }
                        if (n2 < 5) {
                            System.out.println(new StringBuffer().append("   EHS points of cards : ").append(seat.rating).append(" -> BAD HAND but keep hand (proportion ok)").toString());
                        }
                        else if (k3 * 5 - n2 * 1 < 0) {
                            System.out.println(new StringBuffer().append("   EHS points of cards : ").append(seat.rating).append(" -> BAD HAND ... NEW CARDS !! ").toString());
                            this.swapCards(array2[0], array2[1]);
                            Game2.cheatHistory[0] = 1;
                        }
                        else {
                            System.out.println(new StringBuffer().append("   EHS points of cards : ").append(seat.rating).append(" -> BAD HAND but keep hand (proportion ok).").toString());
                        }
                    }
                    String s = "";
                    for (int n4 = 0; n4 < 5; ++n4) {
                        if (Game2.cheatHistory[n4] == 0) {
                            s = new StringBuffer().append(s).append(" bad ").toString();
                        }
                        if (Game2.cheatHistory[n4] == 1) {
                            s = new StringBuffer().append(s).append(" good ").toString();
                        }
                        if (Game2.cheatHistory[n4] == -1) {
                            s = new StringBuffer().append(s).append(" empty ").toString();
                        }
                    }
                    System.out.println(new StringBuffer().append("   5 last hands :  ").append(s).toString());
                    System.out.println(" ****************************************** ");
                }
                this.dealStreet((byte)0);
                // If firstActor is no longer active, the actors are recomputed before posting.
                if (!this.isSeatActive(this.firstActor)) {
                    this.advanceDealer();
                }
                this.currentSeat = this.firstActor;
                // Blinds go through addBet with true, so they never set betState; a seat left with
                // no chips goes to mode 5 and stops counting toward playersToAct.
                this.addBet(this.seats[this.firstActor].postBlind(this.minBet), true);
                if (this.seats[this.firstActor].getCapacity() <= 0) {
                    --this.playersToAct;
                    this.seats[this.firstActor].setMode((byte)5);
                }
                if (!this.isSeatActive(this.secondActor)) {
                    this.advanceDealer();
                }
                this.currentSeat = this.secondActor;
                this.addBet(this.seats[this.secondActor].postBlind(this.blindAmount), true);
                if (this.seats[this.secondActor].getCapacity() <= 0) {
                    --this.playersToAct;
                    this.seats[this.secondActor].setMode((byte)5);
                }
                this.maxBetSeen = this.blindAmount;
                // Moves currentSeat on past the blinds; beginBettingRound then takes phase to 1,
                // and resetAnimation starts the dealing pointer.
                this.hasTurnLeft();
                this.beginBettingRound();
                this.resetAnimation();
                break;
            }
            case 1: {
                // Game2.volume becomes 30 during phase 1.
                Game2.volume = 30;
                break;
            }
            case 2: {
                // Phase 2 deals nothing; only subPhase changes.
                if (this.subPhase == 0) {
                    this.subPhase = 1;
                }
                break;
            }
            case 3: {
                if (this.subPhase == 0) {
                    this.dealStreet((byte)1);
                    // The number of board cards dealt so far equals phase, which evaluateHand uses
                    // as its card count.
                    evaluateHand(this.boardCards, this.phase);
                    this.subPhase = 1;
                }
                break;
            }
            case 4: {
                if (this.subPhase == 0) {
                    this.dealStreet((byte)2);
                    evaluateHand(this.boardCards, this.phase);
                    this.subPhase = 1;
                }
                break;
            }
            case 5: {
                if (this.subPhase == 0) {
                    this.dealStreet((byte)3);
                    evaluateHand(this.boardCards, this.phase);
                    this.subPhase = 1;
                }
                break;
            }
            case 6: {
                // With more than one seat acting and nobody having raised, lastRaiser becomes the
                // first active seat before the dealer, walking backward.
                if (this.playersToAct > 1 && this.lastRaiser < 0) {
                    this.lastRaiser = this.dealerSeat;
                    do {
                        this.lastRaiser = (this.lastRaiser + this.seatCount - 1) % this.seatCount;
                    } while (!this.isSeatActive(this.lastRaiser));
                }
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    /**
     * Prepares the dealing pointer: startSeat is the first occupied seat after the dealer and gets
     * frame 0, every other seat gets -1 and lap 0, and pointerSeat stays -1 until
     * updateDealAnimation's first call.
     */
    private void resetAnimation() {
        this.bettorLoops = 0;
        this.pointerSeat = (this.dealerSeat + 1) % this.seatCount;
        while (!this.isSeatOccupied(this.pointerSeat)) {
            this.pointerSeat = (this.pointerSeat + 1) % this.seatCount;
        }
        this.startSeat = this.pointerSeat;
        this.animStep = 0;
        this.animCounter = 0;
        for (int i = 0; i < this.seatCount; ++i) {
            this.seatAnimValue[i] = (byte)(-1);
            this.seatLapCount[i] = (byte)0;
        }
        this.seatAnimValue[this.pointerSeat] = (byte)0;
        this.pointerSeat = -1;
        Game2.dirtyFlags |= 0x20;
    }

    /**
     * Ends phase 1 by opening the first betting round and marking the screen for redraw.
     */
    public final void updateSeatShake() {
        if (this.phase == 1) {
            Game2.redrawNeeded = true;
            this.beginBettingRound();
            Game2.dirtyFlags |= 0x20;
        }
    }

    /**
     * Moves the dealing animation on by n time units and acts every 40 units. Each reached seat's
     * frame grows toward the end of its lap range, the pointer steps through sheet 8's frames and
     * then moves to the next occupied seat, and after 2 laps (Game2.variant 0) or 4 laps (variant
     * 1) betting opens through updateSeatShake.
     */
    public final void updateDealAnimation(final int n) {
        if (this.pointerSeat == -1) {
            this.pointerSeat = this.startSeat;
        }
        this.animCounter += n;
        if (this.animCounter >= 40) {
            this.animCounter = 0;
            for (int i = 0; i < this.seatCount; ++i) {
                if (this.seatAnimValue[i] != -1) {
                    if (this.seatAnimValue[i] >= Game2.buttonSprites[4].getFrameKey(i)) {
                        // Frames of later laps stop at twice getFrameKey(i) minus 1, first-lap
                        // frames at getFrameKey(i) minus 1.
                        if (this.seatAnimValue[i] < (Game2.buttonSprites[4].getFrameKey(i) << 1) - 1) {
                            this.seatAnimValue[i]++;
                        }
                    }
                    else if (this.seatAnimValue[i] < Game2.buttonSprites[4].getFrameKey(i) - 1) {
                        this.seatAnimValue[i]++;
                    }
                }
            }
            if ((this.bettorLoops >= 2 && Game2.variant == 0) || (this.bettorLoops >= 4 && Game2.variant == 1)) {
                return;
            }
            ++this.animStep;
            if (this.animStep >= Game2.buttonSprites[8].getFrameKey(this.pointerSeat + 1)) {
                Game2.playSound(0, 25, 1);
                this.animStep = 0;
                this.pointerSeat = (this.pointerSeat + 1) % this.seatCount;
                while (!this.isSeatOccupied(this.pointerSeat)) {
                    this.pointerSeat = (this.pointerSeat + 1) % this.seatCount;
                }
                // Returning to startSeat completes a lap.
                if (this.pointerSeat == this.startSeat) {
                    ++this.bettorLoops;
                    if ((this.bettorLoops >= 2 && Game2.variant == 0) || (this.bettorLoops >= 4 && Game2.variant == 1)) {
                        this.updateSeatShake();
                        return;
                    }
                }
                // During the first lap each reached seat starts at frame 0; after that the lap is
                // stored so paintOverlay can offset the frame.
                if (this.bettorLoops == 0) {
                    this.seatAnimValue[this.pointerSeat] = (byte)0;
                    return;
                }
                this.seatLapCount[this.pointerSeat] = (byte)this.bettorLoops;
                this.seatAnimValue[this.pointerSeat] = (byte)Game2.buttonSprites[4].getFrameKey(this.animStep);
            }
        }
    }

    /**
     * Moves every moving chip a quarter of its remaining distance toward the pot at (88,60) per
     * call and stops it, with a sound, when both steps round to 0. From x 36 the step is
     * (36-88)>>2 = -13, so x becomes 49. The shift rounds down, so a chip up to 3 pixels left of
     * or above the target still moves 1 pixel, while one up to 3 pixels right of or below it
     * stops.
     */
    public final void gatherChips() {
        this.allSeatsIdle = true;
        for (int i = 0; i < this.seatCount; ++i) {
            if (this.seatClickPos[i] != -1) {
                this.allSeatsIdle = false;
                final int n = (this.seatClickPos[i] >> 16) - 88 >> 2;
                final int n2 = (this.seatClickPos[i] & 0xFFFF) - 60 >> 2;
                if (n == 0 && n2 == 0) {
                    this.seatClickPos[i] = -1;
                    Game2.playSound(0, 20, 1);
                }
                else {
                    this.seatClickPos[i] = ((this.seatClickPos[i] >> 16) - n & 0xFFFF) << 16 | ((this.seatClickPos[i] & 0xFFFF) - n2 & 0xFFFF);
                }
            }
        }
    }

    /**
     * Spectating tables never wait for chips.
     */
    final boolean chipsSettled() {
        if (this.spectating) {
            return true;
        }
        return this.allSeatsIdle;
    }

    /**
     * Starts a chip at the seat's chip spot for every seat with money bet this round, packed as
     * x<<16 | y.
     */
    final void startChipGather() {
        for (int i = 0; i < this.seatCount; ++i) {
            if (this.seats[i] != null && this.seats[i].getAccumulated() > 0) {
                final int n2 = GameTable.seatChipCoords[i << 1];
                final int n3 = GameTable.seatChipCoords[(i << 1) + 1];
                this.seatClickPos[i] = ((n2 & 0xFFFF) << 16 | (n3 & 0xFFFF));
            }
        }
    }

    /**
     * Starts an award chip at the pot for every main-pot winner; does nothing before settlePots
     * has set winnerSeats.
     */
    final void startPotAward() {
        if (this.winnerSeats == null) {
            return;
        }
        for (int i = 0; i < this.winnerSeats.length; i++) {
            int seat = this.winnerSeats[i];
            // pot centre: x 88, y 60
            this.seatClickPos[seat] = 5767228;
        }
    }

    /**
     * Moves award chips half their remaining distance toward each winner's chip spot per call and
     * marks arrival with -983056. Once none is moving, idleCounter collects time and allSeatsIdle
     * stays false until 900 units pass; then the winners' chips are cleared to -1 with a sound and
     * the award ends.
     */
    final void updatePotAward(int time) {
        this.allSeatsIdle = true;
        for (int i = 0; i < this.seatCount; i++) {
            if (this.seatClickPos[i] != -1 && this.seatClickPos[i] != -983056) {
                int startpos = GameTable.seatChipCoords[i << 1];
                int startpos2 = GameTable.seatChipCoords[(i << 1) + 1];
                this.allSeatsIdle = false;
                // From x 88 to seat 0's 81 the steps are 3, 2 and 1, reaching 82, where (82-81)>>1
                // is 0.
                int n = ((this.seatClickPos[i] >> 16) - startpos >> 1);
                int n2 = ((this.seatClickPos[i] & 0xffff) - startpos2 >> 1);
                if (n == 0 && n2 == 0) {
                    this.seatClickPos[i] = -983056;
                } else {
                    this.seatClickPos[i] = ((((this.seatClickPos[i] >> 16) - n) & 0xffff) << 16 | (this.seatClickPos[i] & 0xffff) - n2 & 0xffff);
                }
            }
        }
        if (this.allSeatsIdle) {
            this.idleCounter += time;
            if (this.idleCounter < 900) {
                this.allSeatsIdle = false;
                return;
            }
            this.idleCounter = 0;
            for (int j = 0; j < this.winnerSeats.length; j++) {
                this.seatClickPos[this.winnerSeats[j]] = -1;
            }
            Game2.playSound(0, 20, 1);
            return;
        }
        this.idleCounter = 0;
    }

    /**
     * Returns null for an index outside the table.
     */
    public final Seat seatAt(final int i) {
        if (i >= 0 && i < this.seatCount) {
            return this.seats[i];
        }
        return null;
    }

    /**
     * Puts seat in slot n. The three counters grow only if the slot was not already occupied, so
     * replacing a seat leaves them unchanged; an index outside 0 to 8 returns false.
     */
    public final boolean placeSeat(final Seat seat, final int n) {
        if (n >= 0 && n < this.seatCount) {
            if (!this.isSeatOccupied(n)) {
                ++this.playersToAct;
                ++this.playersActive;
                ++this.activeCount;
            }
            this.seats[n] = seat;
            return true;
        }
        return false;
    }

    /**
     * In the hand: present, not hidden, round not finished and not eliminated. Unlike
     * isSeatOccupied it counts waiting seats and ignores Game2's halt.
     */
    public final boolean isSeatActive(final int n) {
        return this.seats[n] != null && !this.seats[n].isHidden() && !this.seats[n].isRoundFinished() && !this.seats[n].isEliminated();
    }

    /**
     * At the table: present, round not finished, not eliminated and not waiting; hidden seats
     * count. Always false while Game2 is halted.
     */
    public final boolean isSeatOccupied(final int n) {
        Object marker = null;
        if (Game2.isHalted()) {
            return false;
        }
        return this.seats[n] != null && !this.seats[n].isRoundFinished() && !this.seats[n].isEliminated() && !this.seats[n].isWaiting();
    }

    /**
     * Returns the live board array, or null while Game2 is suspended.
     */
    public final Card[] getBoardCards() {
        Object marker = null;
        if (Game2.isSuspended()) {
            return null;
        }
        return this.boardCards;
    }

    public final int getMinBet() {
        Object marker = null;
        if (Game2.isSuspended()) {
            return 0;
        }
        return this.minBet;
    }

    public final int getBigBlind() {
        return this.blindAmount;
    }

    /**
     * maxBetSeen is the largest amount paid above currentBet this round.
     */
    public final int getCallCost() {
        return this.maxBetSeen;
    }

    /**
     * Only ever 0 (after resetDeck) or 9999999 (set by beginBettingRound and processAction) in
     * this class.
     */
    public final int getTurnLimit() {
        return this.turnLimit;
    }

    public final int getCurrentBet() {
        return this.currentBet;
    }

    public final int getActiveCount() {
        return this.activeCount;
    }

    /**
     * Returns the seat count 9, or 0 while Game2 is suspended.
     */
    public final int getMaxRounds() {
        Object marker = null;
        if (Game2.isSuspended()) {
            return 0;
        }
        return this.seatCount;
    }

    public final int getPlayersToAct() {
        return this.playersToAct;
    }

    public final int getPlayersActive() {
        return this.playersActive;
    }

    public final int getCurrentSeat() {
        return this.currentSeat;
    }

    public final Seat currentSeatPlayer() {
        return this.seats[this.currentSeat];
    }

    public final boolean isRoundFinished() {
        return this.roundFinished;
    }

    public final byte getPhase() {
        return this.phase;
    }

    public final int getTotalBet() {
        return this.totalBet;
    }

    public final int getBetState() {
        return this.betState;
    }

    /**
     * Pot total plus, for a seat behind the largest bet among occupied main seats this round, the
     * gap to that bet plus the bet again. With a pot of 300, a largest bet of 100 and this seat at
     * 40, the result is 300 + 60 + 100 = 460.
     */
    public final int computeMinRaise(final Seat seat) {
        int n = this.totalBet;
        int maxBet = 0;
        for (int n2 = 0; n2 < this.seats.length; ++n2) {
            if (this.isSeatOccupied(n2) && this.seats[n2].isMain()) {
                final int pot = this.seats[n2].getAccumulated();
                if (maxBet < pot) {
                    maxBet = pot;
                }
            }
        }
        if (seat.getAccumulated() < maxBet) {
            n += maxBet - seat.getAccumulated() + maxBet;
        }
        return n;
    }

    /**
     * Adds n to the pot and lifts currentBet to what the current seat has paid. The first nonzero
     * amount in a round that is not a blind sets betState: 1 when it equals blindAmount, 2
     * otherwise. Nothing happens while Game2 is halted.
     */
    private void addBet(final int n, final boolean b) {
        Object marker = null;
        if (Game2.isHalted()) {
            return;
        }
        this.totalBet += n;
        if (n != 0 && this.betState == 0 && !b) {
            if (n == this.blindAmount) {
                this.betState = 1;
            }
            else {
                this.betState = 2;
            }
        }
        if (this.currentBet < this.seats[this.currentSeat].getPaid()) {
            this.currentBet = this.seats[this.currentSeat].getPaid();
        }
    }

    /**
     * actionCount counts bets this round; 0 while Game2 is suspended.
     */
    public final int getCallCount() {
        Object marker = null;
        if (Game2.isSuspended()) {
            return 0;
        }
        return this.actionCount;
    }

    public final int getCheckCount() {
        return this.checkCount;
    }

    /**
     * Counts occupied seats from firstActor up to, but not including, the given seat; the seat
     * must be in seats, or the walk never ends.
     */
    public final int countSeatsBefore(final Seat seat) {
        int n = 0;
        for (int i = this.firstActor; this.seats[i] != seat; i = (i + 1) % this.seatCount) {
            if (this.isSeatOccupied(i)) {
                ++n;
            }
        }
        return n;
    }

    public final byte getAvatarId() {
        return this.avatarId;
    }

    public final byte[] getRankAssignments() {
        return this.rankAssignments;
    }

    public final String getStatusText() {
        return this.statusText;
    }

    /**
     * Shows the next pot's message; callers must stop before labelIndex passes the last pot.
     */
    public final void advanceLabel() {
        Object marker = null;
        if (Game2.isHalted()) {
            return;
        }
        ++this.labelIndex;
        this.statusText = this.potMessages[this.labelIndex];
    }

    /**
     * True while any seat not in mode 4 is still animating.
     */
    public final boolean hasPendingAnimation() {
        for (int i = 0; i < this.seatCount; ++i) {
            if (this.seats[i] != null && this.seats[i].isSeatAnim() && this.seats[i].getMode() != 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends n until nine entries exist; after that everything shifts down one place, entry 0 is
     * dropped and n goes to index 8.
     */
    private static void recordHistory(int n) {
        if (GameTable.historyCount < 9) {
            GameTable.seatStacks[GameTable.historyCount++] = n;
            return;
        }
        for (int i = 8; i >= 0; --i) {
            int n2 = GameTable.seatStacks[i];
            GameTable.seatStacks[i] = n;
            n = n2;
        }
    }

    /**
     * Orders seats by their start-of-hand capacity: fills nine values (0 for empty seats), sorts
     * the indices with Game2.sortIndices and reverses the result.
     */
    public final void rankSeats() {
        GameTable.seatRankings = new int[9];
        final int[] array = new int[9];
        for (int i = 0; i < 9; i++) {
            if (this.seats[i] != null) {
                GameTable.seatRankings[i] = this.seats[i].capacity;
            }
        }
        GameTable.seatRankings = Game2.sortIndices(GameTable.seatRankings);
        for (int i = 0; i < 9; i++) {
            array[i] = GameTable.seatRankings[8 - i];
        }
        GameTable.seatRankings = array;
    }

    /**
     * Sets firstActor to the next active seat after the dealer (the dealer itself when activeCount
     * is 1 or less) and secondActor to the next active seat after that. With dealer 3 and seats 4
     * and 5 active, the actors are 4 and 5; with only the dealer and one other seat active,
     * secondActor wraps back to the dealer.
     */
    private void advanceDealer() {
        this.firstActor = this.dealerSeat;
        if (this.activeCount > 1) {
            do {
                this.firstActor = (this.firstActor + 1) % this.seatCount;
            } while (!this.isSeatActive(this.firstActor));
        }
        this.secondActor = this.firstActor;
        do {
            this.secondActor = (this.secondActor + 1) % this.seatCount;
        } while (!this.isSeatActive(this.secondActor));
    }
}
