/**
 * Models one player's seat at a card table: hole cards, chip stack, betting-round state, the
 * computer player's choice of move and the seat's character animation. playTurn first saves mode
 * and target, then picks a move for the current phase through commit, fold, restorePrevious and
 * bet, which only set mode and target; applyAction later moves the chips and marks the seat as
 * having acted. Hand strength feeds the choice through rating (computeRating weighs every hidden
 * two-card holding), bestScore (refreshRating, selectBestWait) and the draw flags and score from
 * evaluateDraws. startRound must run before each hand, and the slots must be set through
 * setActions, because playTurn does nothing while all three slots still hold 6.
 */
final class Seat {

    /**
     * Indexed in getPlayerCount as [active seats - 2][seats before this one]; the value it yields
     * picks the rank masks in willingToCall and playTurn, where 1, 0 or 3, and anything else, lead
     * to separate cases.
     */
    public static int[][] riskTable;
    /**
     * Byte table behind the opening chart: three-byte entries (high rank, low rank, suit key) from
     * cardDataStart up to cardDataEnd, then 28 bytes per entry, seven per player-count value,
     * holding weights and two shorts, plus two-byte records at lookupBase.
     */
    public static byte[] cardData;
    public static int cardDataStart;
    public static int cardDataEnd;
    /**
     * Offset in cardData of two-byte records, a percent weight followed by a big-blind multiplier,
     * chosen through the short index range of an opening entry.
     */
    public static int lookupBase;
    /**
     * Weight of an opponent holding with ranks [m][j]; computeRating puts the higher rank first
     * for same-suit pairs and the lower first for mixed suits, and weights under 600 go to the
     * first bucket without evaluating the hand.
     */
    public static int[][] pairScores;

    /**
     * Set by evaluateDraws when the last hole pair it examined has exactly one distinct rank that
     * would complete a five-rank run.
     */
    private boolean isSingleWait;
    /**
     * Set by evaluateDraws when the last hole pair it examined has exactly two distinct completing
     * ranks.
     */
    private boolean isDoubleWait;
    /**
     * True once any hole pair plus the board shows exactly four ranks in one suit; evaluateDraws
     * clears it only on entry, not per pair.
     */
    private boolean hasQuad;
    /**
     * Draw score from evaluateDraws: 4 per completing rank and 9 per four-card suit, summed over
     * all hole pairs; the phase 3 and 4 logic uses it as chips against the thresholds 12, 8 and 4.
     */
    private int score;

    /**
     * Win share from computeRating on a 0 to 1000 scale (wins plus half the ties); levelOf turns
     * it into a level from 0 to 4.
     */
    public int rating;
    /**
     * Percent-scale temperament values: each is compared with Game2.randomInt(0, 100) rolls or
     * with fixed cut-offs such as 25, 50 and 75, so 0 and 100 are the practical ends.
     */
    public int strength;
    public int pressure;
    public int points;
    public int danger;
    public int threat;
    public int chance;
    /**
     * Set when a bluff or trap line is chosen and kept across turns; cleared at the start of a
     * phase 3 to 5 decision once two or more players have called or another active seat has no
     * chips left.
     */
    public boolean aggressive;
    /**
     * Set when level 4 bets through a passed trap check; cleared in phase 5, when the level in
     * phases 3 and 4 is not 4, and by startRound. While set, chooseMove never doubles a call.
     */
    public boolean gambled;

    /**
     * Snapshot taken at the start of playTurn; restorePrevious and fold fall back to it, so a
     * later branch can drop any move chosen earlier in the same turn.
     */
    private byte previousMode;
    private int previousTarget;
    private GameTable table;

    public byte kind;
    public String name;
    public int seat;
    /**
     * 0 marks the main seat, which gets a full computeRating in refreshRating; 1 marks a secondary
     * seat, which setAnimation leaves still.
     */
    private byte category;

    /**
     * Two cards in variant 0 and four otherwise, filled in order by addCard.
     */
    public Card[] hand;
    /**
     * Per-suit rank bits (bit = rank) of every card passed to addCard, hole and board alike, since
     * cards past the hand size still land here.
     */
    public int[] suitMask;
    /**
     * Ranks and suits of the five cards of the best hand, -1 after startRound; bestHandCategory
     * receives them and hasCard searches them.
     */
    private int[] candidateRanks;
    private int[] candidateSuits;
    /**
     * Counts addCard calls, so it can exceed hand.length while only the first cards are stored.
     */
    private byte cardCount;

    /**
     * Chip stack; setCarry adds to it and getCapacity reports it clamped at zero.
     */
    public int carry;
    public int capacity;
    /**
     * Chips put in during the current bet; table.getCurrentBet() minus paid is the amount still to
     * call.
     */
    public int paid;
    /**
     * Amount of the pending move; commit and restorePrevious raise it to the whole stack once it
     * reaches two thirds of carry.
     */
    private int target;
    /**
     * Running total added through blinds and actions; postBlind sets it rather than adding.
     */
    private int accumulated;
    /**
     * Only bit 16 is read, by hasTurnFlag; startRound sets it to 1.
     */
    private byte flags;
    /**
     * applyAction writes 2 after paying the whole stack and 4 on fold; bits 8, 16 and 32 are read
     * by isRoundFinished, isEliminated and isWaiting.
     */
    private byte stateBits;
    /**
     * Pending move: 0 or 1 from commit, 4 from fold, 5 for the whole stack, 6 idle after
     * startRound, while 2 and 3 arrive through setMode; applyAction acts on it.
     */
    public byte mode;
    /**
     * Three action codes set through setActions: all 6 makes playTurn idle, slots[0] equal to 6
     * makes commit revert and skips the two-thirds rule in restorePrevious, and slots[1] equal to
     * 3 makes isLocked true.
     */
    private byte[] slots;
    /**
     * Animation channel on this seat's character sheet; null until loadSprite and again after
     * unloadSprite.
     */
    public AdpcmChannel anim;
    /**
     * Remap index set on the sheet before drawing; -1 for sheets loaded without remap tables.
     */
    public int startFrame;
    /**
     * Sheet index used by ensureSprite, unloadSprite and forward advanceMove.
     */
    public int endFrame;
    /**
     * First animation track of this seat, taken from frameTable; setAnimation plays tracks
     * relative to it and advanceMove returns to it.
     */
    public int baseFrame;
    /** Name slot bit of a generated player (types 5 to 8), or -1; set by GameTable when seating. */
    public int slotBit;
    /** Row of slotBit in GameTable.usedPairBits/usedStraightBits. */
    public int slotRow;
    /** Animation track remembered by GameTable when this folded seat was last redrawn. */
    public int markedFrame;

    /**
     * Set by applyAction; countActiveOpponents skips seats that have it and partnerReady reports
     * it.
     */
    public boolean hasActed;
    /**
     * Number of applyAction calls since startRound; zero sends level 4 in phases 3 and 4 down the
     * unpressured line.
     */
    public int actions;
    /**
     * Six per-round flags cleared by startRound; only index 2 drives decisions here, through
     * findPartner and the seen[2] branches.
     */
    public boolean[] seen;
    /**
     * Per-phase counters indexed by table.getPhase() and cleared by startRound; two or more block
     * the doubled call in chooseMove, and any block it under pressure in phase 2.
     */
    public int[] typeCounts;
    /**
     * Hand category from bestHandCategory or selectBestWait; applyAction zeroes it on fold.
     */
    private byte bestScore;
    /**
     * Last computeRating result before it is copied into rating.
     */
    private int weighted;

    /**
     * Two ints per seat for nine seats: the base track and a value ORed into the animation index,
     * so seat must be below 9.
     */
    private static int[] frameTable;

    static final int[] cycleA = { 0, 1, 2, 0, 1 };
    static final int[] cycleB = { 0, 1, 2, 0, 1 };

    /**
     * Accumulates advanceMove speed until it reaches the channel's level, when the frame advances.
     */
    private int counter;

    static {
        frameTable = new int[] { 36, 0, 0, 0, 9, 0, 18, 0, 27, 0, 27, 1, 18,
                1, 9, 1, 0, 1 };
    }

    /**
     * Turns result/target into a percent (0 when target is 0) and bets if that is at least the
     * call share of the pot, otherwise goes to tryHold. Example: chips 12 over 47 give 25, and a
     * call of 30 into a pot of 200 is 15, so it bets.
     */
    private void compareOdds(int result, int target) {
        target = (target == 0) ? 0 : ((result * 100) / target);
        if (target >= currentPercent()) {
            bet();
        } else {
            tryHold();
        }
    }

    /**
     * Raise between a third and half of the total bet, rounded to the min bet; chooseMove may
     * still enlarge, shrink or drop it. Example: a pot of 120 gives 40 to 60.
     */
    private void actDefensive() {
        int phase = table.getTotalBet();
        chooseMove(1, roundToUnit(Game2.randomInt(phase / 3, phase / 2)), levelOf());
    }

    /**
     * Same as actDefensive but between half and all of the total bet.
     */
    private void actModerate() {
        int phase = table.getTotalBet();
        chooseMove(1, roundToUnit(Game2.randomInt(phase / 2, phase)), levelOf());
    }

    /**
     * A blocked game returns before any change. A stack of at most ten units of big blind plus min
     * bet, or threat below 50, keeps the previous move; otherwise raises 40% to 60% of the pot.
     */
    private void actStrong() {
        Object obj = null;
        if (Game2.isBlocked()) {
            return;
        }
        if ((urgencyLevel() <= 10) || (threat < 50)) {
            restorePrevious();
        } else {
            int phase = table.getTotalBet();
            chooseMove(1, roundToUnit(Game2.randomInt((phase * 40) / 100, (phase * 60) / 100)), levelOf());
        }
    }

    /**
     * Same gate as actStrong, with a raise between a third and two thirds of the pot.
     */
    private void actAdvance() {
        if ((urgencyLevel() <= 10) || (threat < 50)) {
            restorePrevious();
        } else {
            int phase = table.getTotalBet();
            chooseMove(1, roundToUnit(Game2.randomInt(phase / 3, (phase << 1) / 3)), levelOf());
        }
    }

    /**
     * Raise between twice the call and the larger of two thirds of the pot and three times the
     * call. Example: a call of 20 with a pot of 90 gives 40 to 60.
     */
    private void actOpportunistic() {
        int pos = (table.getCurrentBet() - paid);
        int part = table.getTotalBet();
        chooseMove(1, roundToUnit(Game2.randomInt(pos * 2, part * 2 / 3 > pos * 3 ? part * 2 / 3
                : pos * 3)), levelOf());
    }

    /**
     * commit turns the whole stack into mode 5, unless slots[0] is 6, when it reverts to the
     * snapshot.
     */
    private void holdPosition() {
        commit(getCapacity());
    }

    /**
     * Folds at points 50 or less or level 0. Otherwise points, halved after phase 3 and divided by
     * the caller count, cap the roll. Example: points 80 in phase 4 with two callers give 20, so
     * only rolls up to 20 bet, and only if the call share is within getBestScore.
     */
    private void tryHold() {
        if (points <= 50 || levelOf() < 1) {
            fold();
            return;
        }
        int k = Game2.randomInt(0, 100);
        int kvalid = table.getPhase() > 3 ? points / 2 : points;
        if (table.getCallCount() > 0) {
            kvalid /= table.getCallCount();
        }
        if (currentPercent() > getBestScore() || k > kvalid) {
            fold();
        } else {
            bet();
        }
    }

    /**
     * Keys off the mode at the time of the call: 2 passes the amount owed as type 2, anything else
     * passes type 3 with the call cost added.
     */
    private void bet() {
        int lev = levelOf();
        if (mode == 2) {
            chooseMove(2, (table.getCurrentBet() - paid), lev);
            return;
        }
        chooseMove(3, (table.getCurrentBet() - paid) + table.getCallCost(), lev);
    }

    /**
     * Applies danger to a move of type 0 or 1 (a raise) or 2 or 3 (a call). At danger 50 or more,
     * raises may grow by a third or two thirds and calls may double; below 50, raises may shrink
     * and calls keep the previous move. Example: target 90, danger 80, roll 40, level 3 gives 90 +
     * 60 = 150, then rounded.
     */
    private void chooseMove(int result, int target, int lev) {
        int k;
        if (danger >= 50) {
            if (result != 3 && result != 2) {
                k = Game2.randomInt(0, 100);
                // The raise grows on a roll within danger at level 3 or 4, or always while
                // aggressive.
                if (((k <= danger) && (lev > 2)) || aggressive) {
                    if (danger > 75) {
                        commit(roundToUnit(target + target * 2 / 3));
                    } else {
                        commit(roundToUnit(target + target / 3));
                    }
                    return;
                }
                commit(target);
                return;
            }
            k = Game2.randomInt(0, 100);
            byte round = table.getPhase();
            // The doubled call needs this phase's typeCounts below 2, no gamble set, and the same
            // roll or aggressive test; otherwise the snapshot returns.
            if ((typeCounts[round] < 2) && !gambled && (((k <= danger) && (lev > 2)) || aggressive)) {
                if (danger > 75) {
                    commit(roundToUnit((target << 1)
                            + (target << 1) / 3));
                } else {
                    commit(roundToUnit((target << 1)));
                }
                return;
            }
            restorePrevious();
            return;
        }
        // Smallest legal amount: the call plus the call cost.
        int pos = (table.getCurrentBet() - paid) + table.getCallCost();
        if (result == 1 || result == 0) {
            k = Game2.randomInt(0, 100);
            // A roll above 100 - danger keeps the full raise, so danger acts as the percent chance
            // of that.
            if (k > 100 - danger || aggressive) {
                commit(target);
                return;
            } else if (danger < 25) {
                if (lev < 4) {
                    // Below level 4 with danger under 25 the raise drops to a third, and it is
                    // abandoned if that no longer covers the call.
                    target = target / 3;
                    if (target >= pos) {
                        commit(roundToUnit(target));
                        return;
                    }
                } else {
                    commit(target);
                    return;
                }
            } else {
                if (lev < 3) {
                    target = (target * 2) / 3;
                    if (target >= pos) {
                        commit(roundToUnit(target));
                        return;
                    }
                } else {
                    commit(target);
                    return;
                }
            }
        }
        // Calls with danger below 50, and shrunken raises below the call, fall back to the
        // snapshot.
        restorePrevious();
    }

    /**
     * Outside phase 2, low threat mostly vetoes: with threat 30, a roll under 70 returns false.
     * Otherwise chance must exceed 7 and two rolls must fall within it, three when at most two
     * players remain; the second roll is scaled to two thirds. Example: chance 30 and a second
     * roll of 40, scaled to 26, passes.
     */
    private boolean levelOfCheck() {
        int level;
        if ((table.getPhase() != 2) && (Game2.randomInt(0, 100) < 100 - threat) && (threat < 65)) {
            return false;
        }
        int k = Game2.randomInt(0, 100);
        int k1 = Game2.randomInt(0, 100);
        k1 = (k1 << 1) / 3;
        // After phase 3 an aggressive seat has its chance cut to a third, making a further trap
        // rarer.
        if ((table.getPhase() > 3) && (aggressive)) {
            level = chance / 3;
        } else {
            level = chance;
        }
        if (table.getPlayersActive() <= 2) {
            int k2 = Game2.randomInt(0, 100);
            if ((level > 7) && (k <= level) && (k1 <= level) && (k2 <= level)) {
                return true;
            }
        } else if ((level > 7) && (k <= level) && (k1 <= level)) {
            return true;
        }
        return false;
    }

    /**
     * Same threat gate as levelOfCheck, then a single roll within chance, which must exceed 7.
     */
    private boolean chanceCheck() {
        if ((table.getPhase() != 2) && (Game2.randomInt(0, 100) < 100 - threat) && (threat < 65)) {
            return false;
        }
        int k = Game2.randomInt(0, 100);
        if ((chance > 7) && (k <= chance)) {
            return true;
        }
        return false;
    }

    /**
     * Highest call share, in percent, this seat accepts: strength before phase 3 and points from
     * then on map bands under 25, under 50, under 75 and the rest to 33, 40, 45 and 50. Example:
     * points 60 in phase 3 give 45.
     */
    private int getBestScore() {
        int str;
        int phase = table.getPhase();
        if (phase > 2) {
            str = points;
        } else {
            str = strength;
        }
        int result = -1;
        if (str < 25) {
            result = 33;
        } else if ((str >= 25) && (str < 50)) {
            result = 40;
        } else if ((str >= 50) && (str < 75)) {
            result = 45;
        } else if (str >= 75) {
            result = 50;
        }
        return result;
    }

    /**
     * Sorts the hole cards into a bucket from 0 to 24 that playTurn turns into one bit for its
     * masks; a blocked game gives 0.
     */
    private int computeRank() {
        Object obj = null;
        if (Game2.isBlocked()) {
            return 0;
        }
        // Two-card variant: pairs give 18 to 21 by rank, hands holding rank 12 give 14 to 17 and
        // rank 11 gives 12 or 13; the rest are graded by the gap between the two ranks.
        if (Game2.variant == 0) {
            Card c1 = hand[0];
            Card c2 = hand[1];
            int k = (c1.getRank() == c2.getRank() ? 1 : 0);
            int k1 = (c1.getSuit() == c2.getSuit() ? 1 : 0);
            int k2 = ((c1.getRank() == 12) || (c2.getRank() == 12) ? 1 : 0);
            int k3 = ((c1.getRank() == 11) || (c2.getRank() == 11) ? 1 : 0);
            byte b = (byte) ((c1.getRank() >= c2.getRank()) ? c1.getRank() : c2.getRank());
            byte b1 = (byte) ((c1.getRank() >= c2.getRank()) ? c2.getRank() : c1.getRank());
            if (k != 0) {
                return (c1.getRank() <= 3 ? 18
                        : (c1.getRank() <= 6 ? 19 : ((c1.getRank() <= 9) ? 20 : 21)));
            }
            if ((k2 != 0) && (k1 != 0) && (b1 >= 0)) {
                return (b1 >= 9 ? 17 : 15);
            }
            if ((k2 != 0) && (k1 == 0) && (b1 >= 6)) {
                return (b1 >= 9 ? 16 : 14);
            }
            if ((k3 != 0) && (k1 != 0) && (b1 >= 3) && (b1 <= 8)) {
                return 13;
            }
            if ((k3 != 0) && (k1 == 0) && (b1 >= 6) && b1 <= 8) {
                return 12;
            }
            // rank bit mask with the ace also counted as the lowest card
            int k8 = (1 << (c1.getRank() + 1)) | (1 << (c2.getRank() + 1));
            int k9 = 0;
            int k10 = 0;
            if (k2 != 0) {
                k8 |= 1;
            }
            // Finds the first set bit and counts empty bits up to the next one; the loop stops at
            // bit 12, so rank 12's own bit 13 is never seen and only its low bit counts. Example:
            // ranks 7 and 9 set bits 8 and 10, giving one gap.
            for (int k11 = 0; k11 < 13; ++k11) {
                if ((k8 & (1 << k11)) != 0) {
                    if (k9 != 0) {
                        break;
                    }
                    k9 = 1;
                } else if (k9 != 0) {
                    ++k10;
                }
            }
            // Adjacent ranks give 7 or 5 when both are high and 3 or 1 when moderate, the suited
            // value being the larger.
            if (k10 == 0) {
                return ((b >= 9) && (b1 >= 8) ? (k1 != 0 ? 7 : 5)
                        : ((b >= 3) && (b1 >= 2) ? ((k1 != 0) ? 3 : 1) : 0));
            }
            if (k10 == 1) {
                return ((b >= 9) && (b1 >= 7) ? ((k1 != 0) ? 8 : 6)
                        : ((b >= 5) && (b1 >= 3) ? ((k1 != 0) ? 4 : 2) : 0));
            }
            // Two gaps score only when suited with a high card 9 and a low card 6 or more;
            // otherwise two cards of 9 or more give 11, any other suited pair 10, the rest 0.
            if ((k10 == 2) && (k1 != 0) && (b >= 9) && (b1 >= 6)) {
                return 9;
            }
            if ((c1.getRank() >= 9) && (c2.getRank() >= 9)) {
                return 11;
            }
            return (k1 != 0 ? 10 : 0);
        }
        // Four-card variant: counts ranks (index 13 allowed) and suits (index 4 allowed), then
        // rates pairs, spread of ranks and suit pattern.
        Card c1 = hand[0];
        Card c2 = hand[1];
        Card c3 = hand[2];
        Card c4 = hand[3];
        int[] rankCount = new int[14];
        int[] suitCount = new int[5];
        int l;
        for (l = 0; l < rankCount.length; ++l) {
            rankCount[l] = 0;
        }
        for (l = 0; l < suitCount.length; ++l) {
            suitCount[l] = 0;
        }
        ++rankCount[c1.getRank()];
        ++rankCount[c2.getRank()];
        ++rankCount[c3.getRank()];
        ++rankCount[c4.getRank()];
        ++suitCount[c1.getSuit()];
        ++suitCount[c2.getSuit()];
        ++suitCount[c3.getSuit()];
        ++suitCount[c4.getSuit()];
        int k3 = 0;
        int k4 = 0;
        int k5 = 0;
        int k6 = 0;
        int k7 = -1;
        int k8 = -1;
        int k9 = -1;
        // k8 ends as the lowest rank, k9 the next distinct rank and k7 the highest.
        for (int k10 = 0; k10 < rankCount.length; ++k10) {
            if (k8 == -1 && rankCount[k10] != 0) {
                k8 = k10;
            } else if (k9 == -1 && k8 != -1 && rankCount[k10] != 0) {
                k9 = k10;
            }
            if (k7 == -1
                    && rankCount[rankCount.length - 1 - k10] != 0) {
                k7 = rankCount.length - 1 - k10;
            }
        }
        int k11 = 0;
        for (int k10 = 0; k10 < suitCount.length; ++k10) {
            if (suitCount[k10] >= 2) {
                ++k11;
            }
        }
        // Two suits holding two or more cards set k3; exactly one such suit sets k4.
        if (k11 == 2) {
            k3 = 1;
        } else if (k11 == 1) {
            k4 = 1;
        }
        k11 = 0;
        for (int k10 = 0; k10 < rankCount.length; ++k10) {
            if (rankCount[k10] == 2) {
                ++k11;
            }
        }
        // Exactly two ranks with two cards set k5, one sets k6; a rank with three cards counts as
        // neither.
        if (k11 == 2) {
            k5 = 1;
        } else if (k11 == 1) {
            k6 = 1;
        }
        int k10;
        // Two pairs give 15 to 17 when both pair ranks are 9 or more and 18 to 20 otherwise, k3
        // taking the first value of each triple and k4 the middle; equal pair ranks give 0.
        if (k5 != 0) {
            byte b2;
            byte b3;
            if (c1.getRank() == c2.getRank()) {
                b2 = c1.getRank();
                b3 = c3.getRank();
            } else {
                b2 = c1.getRank();
                b3 = c2.getRank();
            }
            if (b2 < b3) {
                byte tmp = b2;
                b2 = b3;
                b3 = tmp;
            }
            if (b2 != b3) {
                k10 = (b2 >= 9) && (b3 >= 9) ? (k3 != 0 ? 15
                        : (k4 != 0 ? 16 : 17))
                        : (k3 != 0 ? 18 : (k4 != 0 ? 19 : 20));
            } else {
                k10 = 0;
            }
        } else if (k6 != 0) {
            int k12 = -1;
            for (int k13 = 0; k12 == -1 && k13 < rankCount.length; ++k13) {
                if (rankCount[k13] == 2) {
                    k12 = k13;
                }
            }
            int k14 = -1;
            int k15 = -1;
            for (int k16 = 0; k14 == -1
                    && k16 < rankCount.length; ++k16) {
                if (rankCount[k16] == 1) {
                    if (k15 == -1) {
                        k15 = k16;
                    } else {
                        k14 = k16;
                    }
                }
            }
            k10 = (k12 >= 9 ? (k15 >= 8 && k14 >= 8 ? (k3 != 0 ? 1 : 2)
                    : (k3 != 0 ? 3 : 4)) : (k7 - k8 == 2 ? (k3 != 0 ? 9 : 10)
                    : (k3 != 0 ? 21 : 22)));
        } else if (k7 - k8 == 3 && k5 == 0 && k6 == 0) {
            k10 = (k8 <= 5 ? (k3 != 0 ? 5 : 6) : (k3 != 0 ? 7 : 8));
        } else if (c1.getRank() >= 6 && c2.getRank() >= 6 && c3.getRank() >= 6
                && c4.getRank() >= 6) {
            k10 = (k3 != 0 ? 13 : 14);
        } else if (k7 - k8 == 4 && k5 == 0 && k6 == 0) {
            k10 = (k3 != 0 ? 11 : 12);
        } else {
            k10 = (k9 > 7 ? (k3 != 0 ? 23 : 24) : 0);
        }
        return k10;
    }

    /**
     * Only above strength 50: picks an allowed rank mask from the player count and variant,
     * widened above strength 65, and if the rank bit is in it, agrees on a roll within strength.
     */
    private boolean willingToCall(int mask) {
        if (strength > 50) {
            int allowed;
            int count = getPlayerCount();
            if ((count != 0) && (count != 3)) {
                if (count == 1) {
                    if (Game2.variant == 0) {
                        allowed = 0x3ff3e8;
                        if (strength > 65) {
                            allowed |= 0x16;
                        }
                    } else {
                        allowed = 0x1fe1fe;
                        if (strength > 65) {
                            allowed |= 0x1fffffe;
                        }
                    }
                } else if (Game2.variant == 0) {
                    allowed = 0x3ff3fe;
                } else {
                    allowed = 0x1fffffe;
                }
            } else if (Game2.variant == 0) {
                allowed = 0x3fe3e0;
                if (strength > 65) {
                    allowed |= 0x1008;
                }
            } else {
                allowed = 0x38186;
                if (strength > 65) {
                    allowed |= 0x1f81fe;
                }
            }
            if ((allowed & mask) != 0) {
                int n = Game2.randomInt(0, 100);
                if (n <= strength) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Sets mode and target for this seat's move; applyAction carries it out. Phase 2 uses
     * computeRank with an opening chart, a heads-up path or mask tests; phases 3 and 4 use
     * levelOf, draws and board threats; phase 5 uses levelOf and the table alone. An all-in flag
     * and a bluff or slow-play pass may then override the choice.
     */
    public final void playTurn() {
        // All three slots at 6, as startRound leaves them, mean no action codes yet, so nothing is
        // decided.
        if ((slots[0] == 6) && (slots[1] == 6) && (slots[2] == 6)) {
            return;
        }
        // Snapshot for restorePrevious; without it a revert would bring back a move from an
        // earlier turn.
        previousMode = mode;
        previousTarget = target;
        switch (table.getPhase()) {
        case 2: {
            int rank = computeRank();
            int count = getPlayerCount();
            // Rises as the stack shrinks against the blinds: 4 at one unit or less, 0 at twenty
            // units or more.
            int urgency = expectedRounds();
            int rankMask = 1 << rank;
            boolean fewOpponents = countActiveOpponents() <= 1;
            boolean manyOpponents = countActiveOpponents() >= table.getPlayersActive() / 2;
            mainHandActions: {
                // With three or more players and nobody having called or bet yet, the move comes
                // from the opening chart in cardData.
                if ((table.getPlayersActive() > 2)
                        && ((table.getBetState() == 0) || (table.getCallCount() == 0))) {
                    // opening chart lookup by the two hole cards
                    int suitKey = (hand[0].getSuit() == hand[1].getSuit() ? 2 : 1);
                    byte highRank = (hand[0].getRank() >= hand[1]
                            .getRank() ? hand[0].getRank() : hand[1].getRank());
                    byte lowRank = (hand[0].getRank() <= hand[1]
                            .getRank() ? hand[0].getRank() : hand[1].getRank());
                    int index = 0;
                    // Takes the first entry whose high rank, low rank and suit key match, 13 and 0
                    // acting as wildcards; a hand that matches none leaves index equal to the
                    // entry count.
                    for (int offset = cardDataStart; offset < cardDataEnd; offset += 3) {
                        boolean highMatch = cardData[offset] == 13 || cardData[offset] == highRank;
                        boolean lowMatch = cardData[offset + 1] == 13 || cardData[offset + 1] == lowRank;
                        boolean suitMatch = cardData[offset + 2] == 0 || cardData[offset + 2] == suitKey;
                        if (highMatch && lowMatch && suitMatch) {
                            break;
                        }
                        ++index;
                    }
                    // Each entry owns 28 bytes after the entry list, seven per player-count value.
                    // Example: entry 2 with count 1 reads from cardDataEnd + 56 + 7.
                    int tableOffset = cardDataEnd
                            + (index * 7 << 2) + (count * 7);
                    int cumulative = 0;
                    // The first three bytes are percent weights; the roll picks the first outcome
                    // whose running sum reaches it, and index 3 means none did, which leaves the
                    // move unchanged here.
                    int roll = Game2.randomInt(0, 100) + 1;
                    int randomIndex;
                    for (randomIndex = 0; randomIndex < 3; ++randomIndex) {
                        cumulative += cardData[tableOffset + randomIndex];
                        if (roll <= cumulative) {
                            break;
                        }
                    }
                    // Outcome 1 with mode 2 carried in keeps the previous move if willingToCall
                    // agrees and folds otherwise.
                    if ((mode == 2) && (randomIndex == 1)) {
                        if (willingToCall(1 << rank)) {
                            restorePrevious();
                        } else {
                            fold();
                        }
                    }
                    // Outcome 0 raises: the shorts at +3 and +5 give the first record and record
                    // count at lookupBase, and a second weighted roll picks one; with a nonzero
                    // count and no winner the last record is used.
                    if (randomIndex == 0) {
                        short first = Game2.readShort(cardData, tableOffset + 3);
                        short span = Game2.readShort(cardData, tableOffset + 5);
                        for (int i = first; i < first + span; ++i) {
                            tableOffset = lookupBase + (i << 1);
                        }
                        cumulative = 0;
                        roll = Game2.randomInt(0, 100);
                        for (int i = first; i < first + span; ++i) {
                            tableOffset = lookupBase + (i << 1);
                            cumulative += cardData[tableOffset];
                            if (roll <= cumulative) {
                                break;
                            }
                        }
                        // Example: a multiplier of 3, a big blind of 20 and 10 already paid give
                        // 50. With four callers and a min bet of 10, another 40 makes 90.
                        int value = (cardData[tableOffset + 1] * table
                                .getBigBlind()) - paid;
                        if (table.getCheckCount() > 2) {
                            value += table.getCheckCount()
                                    * table.getMinBet();
                        }
                        commit(value);
                    }
                } else {
                    // Heads-up: the logic below applies only if every other active seat is
                    // firstActor or secondActor.
                    if (table.getPlayersActive() <= 2) {
                        // true when only the two blinds are still in the hand
                        boolean onlyBlinds = true;
                        int dealer = table.getCurrentSeat();
                        for (int i = (dealer + 1) % table.getMaxRounds(); i != dealer; i = (i + 1)
                                % table.getMaxRounds()) {
                            Seat s = table.seatAt(i);
                            if (table.isSeatActive(i)
                                    && s.seat != table.firstActor && s.seat != table.secondActor) {
                                onlyBlinds = false;
                                break;
                            }
                        }
                        if (onlyBlinds) {
                            int handMask = (1 << computeRank());
                            // A bluff is considered only with fewer than two callers and no other
                            // active seat out of chips.
                            boolean canBluff = (table.getCallCount() < 2)
                                    && !hasHighWaiting();
                            int value;
                            if (isLocked()) {
                                // Ranks in 0x3ff3fe raise 2 to 4 times the call, but ranks in
                                // 0x320000 may keep the previous move instead when chanceCheck
                                // passes and more than five units remain. Example: a call of 15
                                // gives a raise of 30 to 60, rounded.
                                if ((handMask & 0x3ff3fe) != 0) {
                                    if (((handMask & 0x320000) != 0) && chanceCheck()
                                            && expectedRounds() < 3) {
                                        restorePrevious();
                                        break mainHandActions;
                                    }
                                    value = (table.getCurrentBet() - paid)
                                            + table.getCallCost();
                                    commit(roundToUnit(Game2.randomInt(
                                            value * 2, value * 4)));
                                } else if (canBluff && levelOfCheck()) {
                                    value = (table.getCurrentBet() - paid)
                                            + table.getCallCost();
                                    commit(roundToUnit(Game2.randomInt(
                                            value * 2, value * 4)));
                                } else {
                                    restorePrevious();
                                }
                            } else if (table.getCallCount() == 0) {
                                if ((handMask & 0x3ff3fe) != 0) {
                                    if (((handMask & 0x320000) != 0) && chanceCheck()
                                            && expectedRounds() < 3) {
                                        restorePrevious();
                                        break mainHandActions;
                                    }
                                    value = (table.getCurrentBet() - paid)
                                            + table.getCallCost();
                                    commit(roundToUnit(Game2.randomInt(
                                            value * 2, value * 4)));
                                } else if (canBluff && levelOfCheck()) {
                                    value = (table.getCurrentBet() - paid)
                                            + table.getCallCost();
                                    commit(roundToUnit(Game2.randomInt(
                                            value * 2, value * 4)));
                                } else {
                                    restorePrevious();
                                }
                            } else if ((handMask & 0x3fe3e0) != 0) {
                                if ((handMask & 0x3fe3e0) != 0) {
                                    if (getBetLimitValue() <= 20) {
                                        value = (table.getCurrentBet() - paid)
                                                + table.getCallCost();
                                        commit(roundToUnit(Game2.randomInt(
                                                value * 2, value * 4)));
                                    } else {
                                        restorePrevious();
                                    }
                                } else if (getBetLimitValue() <= 20) {
                                    restorePrevious();
                                } else {
                                    fold();
                                }
                            } else if (canBluff && levelOfCheck()
                                    && getBetLimitValue() <= 20
                                    && expectedRounds() < 3) {
                                value = (table.getCurrentBet() - paid)
                                        + table.getCallCost();
                                commit(roundToUnit(Game2.randomInt(
                                        value * 2, value * 4)));
                            } else {
                                fold();
                            }
                            // A heads-up decision skips the general mask path and goes straight to
                            // the pressure pass.
                            break mainHandActions;
                        }
                    }
                    // General path: allowMask is built from the variant, player count, callers,
                    // threat and stack depth, then widened or narrowed by the call share.
                    int probThreshold = currentPercent();
                    int limit = getBestScore();
                    int allowMask;

                    if (Game2.variant == 0) {
                        if ((count != 0) && (count != 3)) {
                            if (count == 1) {
                                if ((table.getCallCount() > 1)
                                        && (threat >= 50)) {
                                    allowMask = 0x220000;
                                } else {
                                    allowMask = 0x3b00a0;
                                }
                            } else if ((table.getCallCount() > 1)
                                    && (threat >= 50)) {
                                allowMask = 0x230000;
                            } else {
                                allowMask = 0x3f81a0;
                            }
                        } else if ((table.getCallCount() > 1)
                                && (threat >= 50)) {
                            allowMask = 0x200000;
                        } else {
                            allowMask = 0x330080;
                        }
                    } else if (urgency == 1) {
                        allowMask = 0x1f801e;
                    } else if (urgency == 2) {
                        allowMask = 0x1f819e;
                    } else if (urgency == 3) {
                        allowMask = 0x1ffe79e;
                    } else if (urgency == 4) {
                        allowMask = 0x1fffffe;
                    } else if ((count != 0) && (count != 3)) {
                        if (count == 1) {
                            if ((table.getCallCount() > 1)
                                    && (threat >= 50)) {
                                allowMask = 0x38186;
                            } else {
                                allowMask = 0x1f81fe;
                            }
                        } else if ((table.getCallCount() > 1)
                                && (threat >= 50)) {
                            allowMask = 0x1fe1fe;
                        } else {
                            allowMask = 0x1f81fe;
                        }
                    } else if ((table.getCallCount() > 1)
                            && (threat >= 50)) {
                        allowMask = 0x18082;
                    } else {
                        allowMask = 0x38186;
                    }
                    // A cheaper call allows more ranks; in variant 0 an expensive call with high
                    // threat, or a call of 15% of the stack or more, strips the low bits.
                    if (Game2.variant == 0) {
                        if (probThreshold < 25) {
                            allowMask |= 0x3fe3ea;
                        } else if (probThreshold < 33) {
                            allowMask |= 0x3ba1e8;
                        } else if (probThreshold < 50) {
                            allowMask |= 0x3300a0;
                        } else if (threat >= 50) {
                            allowMask &= ~0xcffff;
                        } else {
                            allowMask &= ~0x41f5f;
                            if (getBetLimitValue() >= 15) {
                                allowMask &= ~0xcffff;
                            }
                        }
                    } else if (probThreshold < 20) {
                        allowMask |= 0x1ffe1fe;
                    } else if (probThreshold < 25) {
                        allowMask |= 0x1f81fe;
                    } else if (probThreshold < 33) {
                        allowMask |= 0x1fe1fe;
                    }

                    // At most one opponent still to act widens the mask while the call share is
                    // under half.
                    if (Game2.variant == 0) {
                        if ((fewOpponents) && (probThreshold < 50)) {
                            allowMask |= 0x3c0000;
                        }
                    } else {
                        if ((fewOpponents) && (probThreshold < 50)) {
                            allowMask |= 0x1f81fe;
                        }
                    }

                    // In variant 0, stacks of five units or less (urgency 3 and 4) add ranks after
                    // the price rules, and deeper stacks (urgency 1 and 2) remove some.
                    if (Game2.variant == 0) {
                        if (urgency == 1) {
                            allowMask &= ~0xc0016;
                        } else if (urgency == 2) {
                            allowMask &= ~0xc0216;
                        } else if (urgency == 3) {
                            allowMask |= 0x3fc3fe;
                        } else if (urgency == 4) {
                            allowMask |= 0x3fffff;
                        }
                    }

                    // A rank outside the mask folds, unless at most one caller, willingToCall, a
                    // price within getBestScore or a waiting all-in seat, and a call of at most
                    // 15% of the stack all hold; then the previous move stays.
                    if (((allowMask & rankMask) == 0) && (!isLocked())) {
                        if ((table.getCallCount() <= 1)
                                && (willingToCall(rankMask))
                                && ((probThreshold <= limit) || hasHighWaiting())
                                && (getBetLimitValue() <= 15)) {
                            restorePrevious();
                        } else {
                            fold();
                        }
                    }

                    // Skipped after a fold; a rank in raiseMask re-raises 2 to 4 times the call
                    // against exactly one caller with fewer than half the players left to act,
                    // else keeps the previous move.
                    if (mode != 4) {
                        int raiseMask;
                        if (Game2.variant == 0) {
                            raiseMask = 0x230000;
                        } else {
                            raiseMask = 0x18082;
                        }
                        if ((raiseMask & rankMask) != 0) {
                            if (table.getCallCount() == 1
                                    && !manyOpponents) {
                                int value = (table.getCurrentBet() - paid)
                                        + table.getCallCost();
                                commit(roundToUnit(Game2.randomInt(
                                        value * 2, value * 4)));
                            } else {
                                restorePrevious();
                            }
                        }
                    }
                }
            }
            // All of phase 2 reaches this pressure pass unless the move is a fold or all-in:
            // pressure of 50 or more may enlarge raises and double calls, lower pressure may
            // shrink raises.
            if ((mode != 4) && (mode != 5)) {
                byte key = mode;
                int amount = target;
                if (pressure >= 50) {
                    int raiseMask;
                    if (Game2.variant == 0) {
                        raiseMask = 0x33e3e0;
                    } else {
                        raiseMask = 0x1f81fe;
                    }
                    int randomValue;
                    if ((key != 3) && (key != 2)) {
                        if ((key == 1) || (key == 0)) {
                            randomValue = Game2.randomInt(0, 100);
                            if (((raiseMask & rankMask) != 0)
                                    && (randomValue <= pressure)) {
                                if (pressure > 75) {
                                    commit(roundToUnit(amount + (amount * 2) / 3));
                                } else {
                                    commit(roundToUnit(amount + amount / 3));
                                }
                            } else {
                                commit(amount);
                            }
                        }
                    } else {
                        randomValue = Game2.randomInt(0, 100);
                        if (((raiseMask & rankMask) != 0)
                                && (randomValue <= pressure)) {
                            // A doubled call is skipped once this phase's typeCounts is nonzero.
                            if (typeCounts[table.getPhase()] > 0) {
                                restorePrevious();
                            } else {
                                if (pressure > 75) {
                                    commit(roundToUnit((amount << 1)
                                            + ((amount << 1) / 3)));
                                } else {
                                    commit(roundToUnit((amount << 1)));
                                }
                            }
                        } else {
                            restorePrevious();
                        }
                    }
                } else {
                    int weakMask;
                    int midMask;
                    if (Game2.variant == 0) {
                        weakMask = 0x3fffff;
                        midMask = 0xcff5f;
                    } else {
                        weakMask = 0x1ffffff;
                        midMask = 0x1fe1fe;
                    }
                    // minCall floors any shrunken raise; a raise cut below it falls back to the
                    // snapshot.
                    int minCall = table.getCurrentBet() - paid
                            + table.getCallCost();
                    if ((key == 1) || (key == 0)) {
                        int randomValue = Game2.randomInt(0, 100);
                        if (randomValue > 100 - pressure) {
                            commit(amount);
                        } else {
                            if (pressure < 25) {
                                if ((weakMask & rankMask) == 0) {
                                    commit(amount);
                                } else if (amount / 2 >= minCall) {
                                    commit(roundToUnit(amount / 2));
                                } else {
                                    restorePrevious();
                                }
                            } else if ((midMask & rankMask) == 0) {
                                commit(amount);
                            } else if ((amount * 2) / 3 >= minCall) {
                                commit(roundToUnit((amount * 2) / 3));
                            } else {
                                restorePrevious();
                            }
                        }
                    } else if ((key == 3) || (key == 2)) {
                        restorePrevious();
                    }
                }
            }
            // With five units or less behind, the seat pushes all in when nobody has called and
            // the move is not type 2, 3 or 4; otherwise only ranks in allInMask push, and the rest
            // fold unless the move is type 3.
            if ((urgency == 3) || (urgency == 4)) {
                if ((table.getCallCount() == 0) && (mode != 4)
                        && (mode != 3) && (mode != 2)) {
                    holdPosition();
                } else {
                    int allInMask;
                    if (Game2.variant == 0) {
                        allInMask = 0x3bf1e0;
                    } else {
                        allInMask = 0x1fe1fe;
                    }
                    if ((allInMask & rankMask) != 0) {
                        holdPosition();
                    } else {
                        if (mode != 3) {
                            fold();
                        }
                    }
                }
            }
            break;
        }
        case 3:
        // Phases 3 and 4: actionWeight is levelOf, chips is the draw score from evaluateDraws, and
        // the level picks one of three lines.
        case 4: {
            int actionWeight = levelOf();
            int urgency = currentPercent();
            int limit = getBestScore();
            int chips = score;

            // Divisor handed to compareOdds together with chips.
            int oddsTarget = (table.getPhase() == 3) ? 47 : 46;
            boolean multiPlayer = (table.getPlayersActive() > 2);
            boolean silentWar = (countActiveOpponents() == 0);
            boolean manyOpponents = countActiveOpponents() > (table.getPlayersActive() / 2);
            // A made hand of category 4 or lower when GameTable.highDrawFlag is set and this seat
            // has no run draw of its own.
            boolean boardThreat = (bestScore <= 4) && (GameTable.highDrawFlag) && !hasFinishedOpponent();
            boolean suitThreat = false;
            // Category 5 or lower with a count of two or more among the first four
            // GameTable.rankCounts entries, unless this seat holds a four-card suit.
            if (bestScore <= 5) {
                for (int i = 0; i < 4; i++) {
                    if (GameTable.rankCounts[i] >= 2) {
                        suitThreat = !hasQuad;
                        break;
                    }
                }
            }
            boolean canTrap = true;

            // Two or more callers, or another active seat with no chips, end any trap line for
            // this turn.
            if ((aggressive)
                    && ((table.getCallCount() >= 2) || hasHighWaiting())) {
                aggressive = false;
                canTrap = false;
            }
            // A gamble carries over only while the level stays 4.
            if (gambled) {
                if (actionWeight != 4) {
                    gambled = false;
                }
            }
            switch (actionWeight) {
            case 0:
            case 1:
                // Levels 0 and 1 with a draw worth 12 or more: a locked seat raises half to all of
                // the pot; others compare odds unless a trap check makes them aggressive.
                if ((hasQuad || hasFinishedOpponent()) && chips >= 12) {
                    if (isLocked()) {
                        actModerate();
                        break;
                    }
                    if (!aggressive) {
                        if (!canTrap || !chanceCheck()) {
                            compareOdds(chips, oddsTarget);
                            break;
                        }
                    }
                    aggressive = true;
                    actOpportunistic();
                    break;
                }
                // Without such a draw, a locked seat with seen[2] in phase 3 among three players
                // or fewer raises hard with probability chance, else calls.
                if (isLocked()) {
                    if ((seen[2])
                            && (table.getPhase() == 3)
                            && (table.getPlayersActive() <= 3)) {
                        if (Game2.randomInt(0, 100) < chance) {
                            actStrong();
                        } else {
                            bet();
                        }
                        break;
                    }
                    if (!aggressive
                            && ((countActiveOpponents() > 2) || !canTrap || !levelOfCheck())) {
                        bet();
                        break;
                    }
                    aggressive = true;
                    actModerate();
                    break;
                }
                // Otherwise the seat calls when chips reach 4 and the call is at most 15% of the
                // stack, else tryHold, unless with nobody left to act a trap check turns it
                // aggressive.
                if (!aggressive && (!silentWar || !canTrap || !levelOfCheck())) {
                    if (chips >= 4 && getBetLimitValue() <= 15) {
                        bet();
                    } else {
                        tryHold();
                    }
                    break;
                }
                aggressive = true;
                actOpportunistic();
                break;
            case 2:
            case 3: {
                // Level 3 sets spentEnough; with no board threat the choice depends on player
                // count, opponents left to act and isLocked.
                boolean spentEnough = actionWeight == 3;
                if (!boardThreat && !suitThreat) {
                    if (multiPlayer) {
                        if (manyOpponents) {
                            if (isLocked()) {
                                if ((seen[2])
                                        && (table.getPhase() == 3)
                                        && (table.getPlayersActive() <= 3)) {
                                    if (Game2.randomInt(0, 100) < chance) {
                                        actStrong();
                                    } else {
                                        bet();
                                    }
                                } else if (chips >= 8) {
                                    actAdvance();
                                } else if (spentEnough) {
                                    actDefensive();
                                } else {
                                    bet();
                                }
                            } else if (table.getCallCount() == 1) {
                                if (danger >= 50 && getBetLimitValue() <= 10) {
                                    actOpportunistic();
                                } else if (getBetLimitValue() <= 15) {
                                    bet();
                                } else {
                                    compareOdds(chips, oddsTarget);
                                }
                            } else {
                                compareOdds(chips, oddsTarget);
                            }
                        } else if (isLocked()) {
                            if ((seen[2])
                                    && (table.getPhase() == 3)
                                    && (table.getPlayersActive() <= 3)) {
                                if (Game2.randomInt(0, 100) < chance) {
                                    actStrong();
                                } else {
                                    bet();
                                }
                            } else if (chips >= 8) {
                                actModerate();
                            } else {
                                actDefensive();
                            }
                        } else {
                            compareOdds(chips, oddsTarget);
                        }
                    } else {
                        if ((silentWar) && (table.getCallCount() == 1) && (spentEnough)) {
                            actOpportunistic();
                        } else if (isLocked()) {
                            if (seen[2] && (table.getPhase() == 3)) {
                                if (Game2.randomInt(0, 100) < chance) {
                                    actStrong();
                                } else {
                                    bet();
                                }
                            } else if (chips >= 8 && !silentWar) {
                                actAdvance();
                            } else if (spentEnough) {
                                actModerate();
                            } else {
                                bet();
                            }
                        } else if (chips >= 8) {
                            compareOdds(chips, oddsTarget);
                        } else {
                            tryHold();
                        }
                    }
                    break;
                }
                // Under a board threat a locked seat mostly raises, calling instead when a seen[2]
                // seat waits among many opponents at level 2.
                if (isLocked()) {
                    if (!spentEnough && !seen[2] && (findPartner() != null) && manyOpponents) {
                        bet();
                    } else if (!multiPlayer && (spentEnough || silentWar)) {
                        actModerate();
                    } else if (seen[2] && spentEnough) {
                        actModerate();
                    } else if (multiPlayer) {
                        actDefensive();
                    } else {
                        bet();
                    }
                    break;
                }
                // With nobody left to act, heads-up level 3 facing one caller raises
                // opportunistically; a price within getBestScore calls, except level 2 facing more
                // than 10% of the stack, which compares odds.
                if (silentWar) {
                    if ((!multiPlayer)
                            && (table.getCallCount() == 1)
                            && (spentEnough)) {
                        actOpportunistic();
                    } else if (urgency <= limit) {
                        if (!spentEnough && getBetLimitValue() > 10) {
                            compareOdds(chips, oddsTarget);
                        } else {
                            bet();
                        }
                    } else if (!multiPlayer && table.getCallCount() == 1 && danger >= 50
                            && table.getPhase() == 3 && getBetLimitValue() <= 10) {
                        actOpportunistic();
                    } else {
                        tryHold();
                    }
                    break;
                }
                // Few opponents left: level 3 raises while the call is at most 10%, calls up to
                // 20% and else tries tryHold; level 2 calls only if the seen[2] seat has acted and
                // the call is at most 10%.
                if (!manyOpponents) {
                    if (spentEnough) {
                        if (getBetLimitValue() <= 10) {
                            actOpportunistic();
                        } else if (getBetLimitValue() <= 20) {
                            bet();
                        } else {
                            tryHold();
                        }
                    } else if (partnerReady() && getBetLimitValue() <= 10) {
                        bet();
                    } else {
                        tryHold();
                    }
                    break;
                }
                // Many opponents left: level 3 calls up to 15% of the stack, level 2 follows the
                // seen[2] rule.
                if (spentEnough) {
                    if (getBetLimitValue() <= 15) {
                        bet();
                    } else {
                        tryHold();
                    }
                } else if (partnerReady() && getBetLimitValue() <= 10) {
                    bet();
                } else {
                    tryHold();
                }
                break;
            }
            // Level 4: a locked seat raises by board threat and opponents left; a first action
            // raises opportunistically; against two or more callers the seat first checks whether
            // it holds the top combination.
            case 4:
                if (isLocked()) {
                    if (!boardThreat && !suitThreat) {
                        if (manyOpponents) {
                            actModerate();
                        } else if (!aggressive && (!canTrap || !chanceCheck())) {
                            actDefensive();
                        } else {
                            gambled = true;
                            bet();
                        }
                    } else if (manyOpponents) {
                        if (table.getPlayersActive() > 3) {
                            if (!aggressive && (!canTrap || !chanceCheck())) {
                                actDefensive();
                            } else {
                                gambled = true;
                                bet();
                            }
                        } else if (table.getPhase() == 3) {
                            gambled = true;
                            bet();
                        } else if (!aggressive && (!canTrap || !chanceCheck())) {
                            actModerate();
                        } else {
                            gambled = true;
                            actDefensive();
                        }
                    } else if (!aggressive && (!canTrap || !chanceCheck())) {
                        actDefensive();
                    } else {
                        gambled = true;
                        bet();
                    }
                    break;
                }
                if (actions == 0) {
                    if (!aggressive && (!canTrap || !chanceCheck())) {
                        actOpportunistic();
                    } else {
                        gambled = true;
                        bet();
                    }
                    break;
                }
                if (table.getCallCount() >= 2) {
                    if (!holdsNuts()) {
                        // highest hand category that the board allows
                        int topHand = 0;
                        // Highest set bit of GameTable.handFlags from 10 down, 0 if none is set.
                        for (int bit = 10; bit > -1; bit--) {
                            if ((GameTable.handFlags & (1 << bit)) != 0) {
                                topHand = bit;
                                break;
                            }
                        }
                        // Without the top combination and outside the top category, the seat
                        // raises only with threat of 50 and points of 25 or more, else calls.
                        if (bestScore != topHand) {
                            if (threat >= 50 && points >= 25) {
                                actOpportunistic();
                            } else {
                                bet();
                            }
                            break;
                        }
                    }
                    actOpportunistic();
                    break;
                }
                if (!aggressive && (!canTrap || !chanceCheck())) {
                    actOpportunistic();
                } else {
                    gambled = true;
                    bet();
                }
                break;
            default:
                break;
            }
            break;
        }
        // Phase 5: no draws remain, so the level, player count, opponents left to act and the
        // price decide.
        case 5: {
            int actionWeight = levelOf();
            int urgency = currentPercent();
            int limit = getBestScore();
            boolean multiPlayer = (table.getPlayersActive() > 2);
            boolean silentWar = (countActiveOpponents() == 0);
            boolean manyOpponents = countActiveOpponents() >= (table.getPlayersActive() / 2);
            boolean canTrap = true;

            if ((aggressive)
                    && ((table.getCallCount() >= 2) || hasHighWaiting())) {
                aggressive = false;
                canTrap = false;
            }
            // A gamble never carries into this phase.
            if (gambled) {
                gambled = false;
            }
            switch (actionWeight) {
            case 0:
            case 1:
                // Levels 0 and 1: with several players only a locked seat does more than tryHold;
                // heads-up, a passed trap check turns the seat aggressive.
                if (multiPlayer) {
                    if (isLocked()) {
                        if ((aggressive)
                                || ((countActiveOpponents() <= 1)
                                        && (canTrap) && (levelOfCheck()))) {
                            aggressive = true;
                            actModerate();
                        } else {
                            bet();
                        }
                    } else {
                        tryHold();
                    }
                } else {
                    if (isLocked()) {
                        if ((aggressive)
                                || ((canTrap) && (levelOfCheck()))) {
                            aggressive = true;
                            actModerate();
                        } else {
                            if ((silentWar)
                                    && threat > 15) {
                                actModerate();
                            } else {
                                bet();
                            }
                        }
                    } else {
                        if ((aggressive)
                                || ((canTrap) && (levelOfCheck()))) {
                            aggressive = true;
                            actOpportunistic();
                        } else {
                            tryHold();
                        }
                    }
                }
                break;
            case 2:
            case 3: {
                boolean spentEnough = actionWeight == 3;
                // Several players: a locked seat raises at level 3 and otherwise calls only within
                // getBestScore; an unlocked one calls on a cheap price or a call of at most 10%.
                if (multiPlayer) {
                    if (isLocked()) {
                        if ((manyOpponents)) {
                            if ((spentEnough)) {
                                actDefensive();
                            } else {
                                if (urgency <= limit) {
                                    bet();
                                } else {
                                    tryHold();
                                }
                            }
                        } else {
                            if ((spentEnough)) {
                                actModerate();
                            } else {
                                if (urgency <= limit) {
                                    bet();
                                } else {
                                    tryHold();
                                }
                            }
                        }
                    } else {
                        if ((table.getCallCount() == 1)) {
                            if ((!silentWar) && (!spentEnough)
                                    || (urgency > limit)) {
                                tryHold();
                            } else {
                                bet();
                            }
                        } else {
                            if (silentWar && spentEnough
                                    && (urgency <= limit)) {
                                bet();
                            } else {
                                if (getBetLimitValue() <= 10) {
                                    bet();
                                } else {
                                    tryHold();
                                }
                            }
                        }
                    }
                } else {
                    // Heads-up: a locked seat raises half to all of the pot with nobody left to
                    // act; level 3 against one caller at most raises opportunistically.
                    if (isLocked()) {
                        if (silentWar) {
                            actModerate();
                        } else {
                            if ((spentEnough)) {
                                actDefensive();
                            } else {
                                bet();
                            }
                        }
                    } else {
                        if ((spentEnough) && (table.getCallCount() <= 1)) {
                            actOpportunistic();
                        } else {
                            if ((spentEnough) && (urgency <= limit)) {
                                bet();
                            } else {
                                if (getBetLimitValue() <= 10) {
                                    bet();
                                } else {
                                    tryHold();
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Level 4: a locked seat picks actDefensive or actModerate by opponents left, others
            // raise opportunistically against few callers and otherwise call.
            case 4:
                if (multiPlayer) {
                    if (isLocked()) {
                        if ((manyOpponents)) {
                            actDefensive();
                        } else {
                            actModerate();
                        }
                    } else {
                        if ((table.getCallCount() == 1)) {
                            actOpportunistic();
                        } else {
                            bet();
                        }
                    }
                } else {
                    if (isLocked()) {
                        if ((silentWar)) {
                            actModerate();
                        } else {
                            actDefensive();
                        }
                    } else {
                        if ((table.getCallCount() <= 2)) {
                            actOpportunistic();
                        } else {
                            bet();
                        }
                    }
                }
                break;
            default:
                break;
            }
            break;
        }
        default:
            break;
        }

        // A table-wide all-in flag replaces every choice above with the whole stack.
        if (Game2.allIn) {
            holdPosition();
        }

        // decide whether a bluff or slow play may override the chosen move
        boolean cond2 = true;
        // Phase 2 allows no adjustment for rank 0, a call share above 50%, a call of 10% of the
        // stack or more, or (variant 0 only) a rank in 23583 while an all-in seat waits.
        if (table.getPhase() == 2) {
            int hight = 0;
            int maints = (1 << computeRank());
            if (Game2.variant == 0) {
                hight = 23583;
            }
            if ((computeRank() == 0) || (currentPercent() > 50) || (getBetLimitValue() >= 10)
                    || ((hasHighWaiting() && ((hight & maints) != 0)))) {
                cond2 = false;
            }
        } else if ((levelOf() != 0) && (levelOf() != 4) && (levelOf() != 3)) {
            if (currentPercent() > 50) {
                cond2 = false;
            } else if (getBetLimitValue() >= 15) {
                cond2 = false;
            } else if ((table.getPhase() == 5) && (hasHighWaiting()) && (levelOf() < 2)) {
                cond2 = false;
            }
        } else {
            cond2 = false;
        }
        if (aggressive) {
            cond2 = false;
        }

        if (cond2 == false) {
            return;
        }

        // Low threat makes the adjustment likelier: threat 20 needs a first roll under 80 and a
        // second under 67, threat 60 needs one roll under 28 and two above 60.
        boolean cond = false;
        if (threat <= 25) {
            int h1 = Game2.randomInt(0, 100);
            int h2 = Game2.randomInt(0, 100);
            cond = ((h1 < 100 - threat) && (h2 < 67));
        } else if (threat <= 50) {
            int h1 = Game2.randomInt(0, 100);
            int h2 = Game2.randomInt(0, 100);
            cond = ((h1 < 100 - threat - 25) && (h2 > threat));
        } else if (threat <= 75) {
            int h1 = Game2.randomInt(0, 100);
            int h2 = Game2.randomInt(0, 100);
            int h3 = Game2.randomInt(0, 100);
            cond = ((h1 < 100 - threat - 12) && (h2 > threat) && (h3 > threat));
        } else {
            int h1 = Game2.randomInt(0, 100);
            int h2 = Game2.randomInt(0, 100);
            int h3 = Game2.randomInt(0, 100);
            cond = ((h1 < 100 - threat) && (h2 > threat) && (h3 > threat));
        }

        if (cond == false) {
            return;
        }

        // A raise shrinks to a third when threat exceeds 50 and that still covers the call, else
        // reverts; a fold reverts; a type 2 move folds outside phases 2 and 5.
        switch (mode) {

        case 1:
        case 0: {
            if (threat <= 50) {
                restorePrevious();
            } else {
                int chip = (table.getCurrentBet() - paid)
                        + table.getCallCost();
                if ((!((target / 3) < chip))) {
                    commit((roundToUnit(target / 3)));
                } else {
                    restorePrevious();
                }
            }
            return;
        }
        case 4: {
            restorePrevious();
            break;
        }

        case 2: {
            if (!((table.getPhase() == 2) || (table.getPhase() == 5))) {
                fold();
            }
            break;
        }

        default:
            break;

        }
    }

    /**
     * Sets a fold, but a seat that has paid and has 25% of that amount or less left, or no more
     * than the big blind, reverts instead. Example: paid 200 with 40 left is 20%, so it stays in.
     */
    private void fold() {
        mode = 4;
        target = 0;
        if (paid > 0) {
            int ppr = ((carry * 100) / paid);
            if ((ppr <= 25) || (carry <= table.getBigBlind())) {
                restorePrevious();
            }
        }
    }

    /**
     * Restores the snapshot, then applies the two-thirds rule and the whole-stack cap. Example:
     * carry 90 and target 60 give 90 and mode 5.
     */
    private void restorePrevious() {
        mode = previousMode;
        target = previousTarget;
        if ((slots[0] != 6)
                && (target >= (2 * carry / 3))) {
            target = carry;
        }
        if (target >= carry) {
            mode = 5;
            target = carry;
        }
    }

    /**
     * Sets a raise: mode 0 when type 2 was carried in, or in phase 2 for secondActor, else 1. The
     * amount is raised to at least the call, then to the whole stack at two thirds. Example: carry
     * 300 and amount 210 pass 200, giving 300 in mode 5.
     */
    private void commit(int targetMod) {
        if (slots[0] == 6) {
            restorePrevious();
        } else {
            int chip = (table.getCurrentBet() - paid) + table.getCallCost();
            mode = (previousMode == 2) ? (byte) 0 : 1;
            target = targetMod;
            if ((table.getPhase() == 2)
                    && (table.secondActor == seat)) {
                mode = 0;
            }
            if (target < chip) {
                target = chip;
            }
            if (target >= 2 * carry / 3) {
                target = carry;
            }
            if (target >= carry) {
                mode = 5;
                target = carry;
            }
        }
    }

    /**
     * Rounds to the nearest multiple of the min bet, halves going down; the min bet must be
     * positive since it is a divisor. Example: with 10, 44 and 45 give 40 and 46 gives 50.
     */
    private int roundToUnit(int val) {
        int polymin = table.getMinBet();
        int dd = val / polymin;
        int k = val % polymin;
        int n = dd * polymin;
        if (k > polymin / 2) {
            n += polymin;
        }
        return n;
    }

    /**
     * A blocked game gives 0; negative indexes give 3.
     */
    private int getPlayerCount() {
        Object o = null;
        if (Game2.isBlocked()) {
            return 0;
        }
        int i = table.getActiveCount() - 2;
        int k = table.countSeatsBefore(this);
        if ((i < 0) || (k < 0)) {
            return 3;
        }
        return riskTable[i][k];
    }

    /**
     * Call share of the pot in percent, 0 for an empty pot. Example: 30 to call into 120 gives 25.
     */
    private int currentPercent() {
        int part = table.getTotalBet();
        int pos = (table.getCurrentBet() - paid);
        return (part == 0 ? 0 : (pos * 100) / part);
    }

    /**
     * Call as a percent of the stack, 100 once the call reaches the stack or the stack is empty.
     * Example: 30 against 200 gives 15.
     */
    private int getBetLimitValue() {
        int polymin = getCapacity();
        int pos = (table.getCurrentBet() - paid);
        return (pos < polymin && polymin != 0 ? (pos * 100) / polymin
                : 100);
    }

    /**
     * Rank 13 and suit 4 on either card match anything.
     */
    private static boolean matches(Card c1, Card c2) {
        boolean k13 = ((c1.getRank() == 13 || (c2.getRank() == 13)));
        boolean k14 = ((c1.getSuit() == 4 || (c2.getSuit() == 4)));
        return ((k13 ? true : (c1.getRank() == c2.getRank()))
                && (k14 ? true : (c1.getSuit() == c2.getSuit())));
    }

    /**
     * True if some hole pair equals the two cards GameTable.categoryCards records for the top
     * category in handFlags. In phase 2 only variant 0 with a first pair of two rank-12 cards can
     * pass; any other first pair returns false at once.
     */
    final boolean holdsNuts() {
        for (int ij = 0; ij < hand.length; ++ij) {
            for (int aj = ij + 1; aj < hand.length; ++aj) {
                Card c1 = hand[ij];
                Card c2 = hand[aj];

                if (table.getPhase() == 2) {
                    if (Game2.variant != 0) {
                        return false;
                    }
                    if (c1.getRank() != 12) {
                        return false;
                    }
                    if (c2.getRank() != 12) {
                        return false;
                    }
                }
                // Orders the pair high-first, with rank 13 counting lowest and ties broken by suit
                // with 4 lowest, to line up with categoryCards.
                byte b1 = (byte) ((c1.getRank() == 13) ? -1 : c1
                        .getRank());
                byte b2 = (byte) ((c2.getRank() == 13) ? -1 : c2
                        .getRank());

                if (b1 != b2) {
                    Card tmp = b1 > b2 ? c1 : c2;
                    Card tmp2 = b1 > b2 ? c2 : c1;
                    c1 = tmp;
                    c2 = tmp2;
                } else {
                    b1 = (byte) ((c1.getSuit() == 4) ? -1 : c1
                            .getSuit());
                    b2 = (byte) ((c2.getSuit() == 4) ? -1 : c2
                            .getSuit());
                    if (b1 != b2) {
                        Card tmp = b1 > b2 ? c1 : c2;
                        Card tmp2 = b1 > b2 ? c2 : c1;
                        c1 = tmp;
                        c2 = tmp2;
                    }
                }
                int k = 0;
                // k ends at the highest set category bit, or 0 if none is set.
                for (int k2 = 0; k2 < 11; ++k2) {
                    k = 10 - k2;
                    if ((GameTable.handFlags & (1 << k)) != 0) {
                        break;
                    }
                }
                Card c3 = GameTable.categoryCards[k][0];
                Card c4 = GameTable.categoryCards[k][1];
                int k19 = (matches(c1, c3) ? 1 : 0);
                int k20 = (matches(c2, c4) ? 1 : 0);
                if ((k19 != 0) && (k20 != 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rates run and suit draws of every hole pair against as many board cards as the phase number,
     * so the board must hold that many.
     */
    final void evaluateDraws() {
        score = 0;
        hasQuad = false;
        isSingleWait = false;
        isDoubleWait = false;
        Card[] cards = table.getBoardCards();
        byte activeSeat = table.getPhase();
        int[] eval = new int[4];
        int gap = 3 + (activeSeat - 3);
        for (int m = 0; m < gap; ++m) {
            byte b1 = cards[m].getSuit();
            byte b2 = cards[m].getRank();
            // Rank r goes to bit r + 1 and rank 12 also to bit 0, so a run can wrap from rank 12
            // to the bottom.
            eval[b1] |= (1 << (b2 + 1));
            if (b2 == 12) {
                eval[b1] |= 1;
            }
        }
        for (int j = 0; j < hand.length; ++j) {
            for (int j2 = j + 1; j2 < hand.length; ++j2) {
                int[] test = new int[4];
                byte b1 = hand[j].getSuit();
                byte b2 = hand[j].getRank();
                test[b1] |= (1 << (b2 + 1));
                if (b2 == 12) {
                    test[b1] |= 1;
                }
                byte b1_2 = hand[j2].getSuit();
                byte b2_2 = hand[j2].getRank();
                test[b1_2] |= (1 << (b2_2 + 1));
                if (b2_2 == 12) {
                    test[b1_2] |= 1;
                }
                int combined = eval[0] | eval[1] | eval[2] | eval[3];
                int combined2 = test[0] | test[1] | test[2] | test[3];
                int wc = 0;
                int last = -1;
                // count distinct straight draws in every five-rank window
                for (int i2 = 9; i2 > -1; --i2) {
                    // Windows start at bits 9 to 13 and move down; only windows where the pair
                    // adds a bit the board lacks are counted.
                    int k1 = (combined >> i2) & 31;
                    int k2 = (combined2 >> i2) & 31;
                    if ((k1 & k2) != k2) {
                        int k3 = k1 | k2;
                        // A full window is a made run, so the scan for this pair stops.
                        if (k3 == 31) {
                            break;
                        }
                        boolean bool = false;
                        int val = 0;
                        // A window with four of its five bits set needs the missing rank, which
                        // val records, 12 for bit 0. Example: union 0b11011 in the window at bit 4
                        // misses bit 2, giving rank 5.
                        for (int i3 = 0; i3 < 5; ++i3) {
                            int r = 31 & (~(1 << i3));
                            bool = (k3 & r) == r;
                            if (bool) {
                                val = i2 + i3 == 0 ? 12
                                        : (((i2 + i3 - 1)));
                                // Only consecutive repeats are merged, since last holds a single
                                // value.
                                if (val != last) {
                                    ++wc;
                                    last = val;
                                }
                            }
                        }
                    }
                }
                // Overwritten for each pair, so these reflect the last pair only, while score sums
                // over all pairs.
                isSingleWait = (wc == 1);
                isDoubleWait = (wc == 2);
                score += (wc << 2);
                // Counts bits 1 to 13 of each suit, bit 0 being a copy of rank 12; exactly four
                // gives a suit draw worth 9.
                for (int k = 0; k < 4; ++k) {
                    int k1 = 0;
                    int uniqueCount = eval[k] | test[k];
                    for (int i2 = 1; i2 < 14; ++i2) {
                        if ((uniqueCount & (1 << i2)) != 0) {
                            ++k1;
                        }
                    }
                    if (k1 == 4) {
                        hasQuad = true;
                        score += 9;
                    }
                }
                // With a suit draw set and one or two completing ranks for this pair, one point
                // per completing rank is given back.
                if (hasQuad && (isSingleWait || isDoubleWait)) {
                    score -= wc;
                }
            }
        }
    }

    /**
     * True when the last pair examined by evaluateDraws had one or two completing ranks.
     */
    private boolean hasFinishedOpponent() {
        return isSingleWait || isDoubleWait;
    }

    /**
     * Example: rating 800 is level 3 in variant 0 but level 2 in variant 1.
     */
    private int levelOf() {
        int l = 0;
        if (Game2.variant == 1) {
            l = (rating >= 900 ? 4 : (rating >= 850 ? 3
                    : (rating >= 775 ? 2 : (rating >= 650 ? 1 : 0))));
        } else {
            l = (rating >= 900 ? 4 : (rating >= 750 ? 3
                    : (rating >= 500 ? 2 : (rating >= 350 ? 1 : 0))));
        }
        return l;
    }

    /**
     * Stack in units of big blind plus min bet. Example: 600 with a big blind of 20 and min bet of
     * 10 gives 20.
     */
    private int urgencyLevel() {
        int k1 = table.getBigBlind()
                + table.getMinBet();
        int urg = getCapacity() / k1;
        return urg;
    }

    /**
     * Example: 20 units give 0, 8 give 2, 3 give 3, 1 gives 4.
     */
    private int expectedRounds() {
        int urg = urgencyLevel();
        if (urg <= 1) {
            return 4;
        }
        if (urg <= 5) {
            return 3;
        }
        if (urg <= 10) {
            return 2;
        }
        if (urg < 20) {
            return 1;
        }
        return 0;
    }

    /**
     * Walks from the seat after the current one around to it, counting active seats with chips
     * that have not acted; getCurrentSeat must be below getMaxRounds or the walk never returns.
     */
    private int countActiveOpponents() {
        int count = 0;
        int r = table.getCurrentSeat();
        for (int i = (r + 1) % table.getMaxRounds(); i != r; i = (i + 1)
                % table.getMaxRounds()) {
            Seat s = table.seatAt(i);
            if ((table.isSeatActive(i)) && (!s.isDealt()) && (!s.hasActed)) {
                ++count;
            }
        }
        return count;
    }

    boolean isLocked() {
        return (slots[1] == 3) ? true : false;
    }

    /**
     * This seat if its seen[2] is set, else the first active seat with chips after the current one
     * that has it, else null.
     */
    private Seat findPartner() {
        if (seen[2]) {
            return this;
        }
        int r = table.getCurrentSeat();
        for (int i = (r + 1) % table.getMaxRounds(); i != r; i = (i + 1)
                % table.getMaxRounds()) {
            Seat s = table.seatAt(i);
            if ((table.isSeatActive(i)) && (!s.isDealt()) && s.seen[2]) {
                return s;
            }
        }
        return null;
    }

    /**
     * Whether the seat from findPartner has acted; false when there is none.
     */
    private boolean partnerReady() {
        Seat s = null;
        if ((s = findPartner()) == null) {
            return false;
        }
        Seat s2 = s;
        return s2.hasActed;
    }

    /**
     * True if another active seat has no chips left.
     */
    private boolean hasHighWaiting() {
        int r = table.getCurrentSeat();
        for (int i = (r + 1) % table.getMaxRounds(); i != r; i = (i + 1)
                % table.getMaxRounds()) {
            Seat s = table.seatAt(i);
            if ((table.isSeatActive(i)) && s.isDealt()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The main seat recomputes rating from scratch; other seats only refresh bestScore.
     */
    public final void refreshRating() {
        if (isMain()) {
            rating = 0;
            computeRating();
            return;
        }
        if (Game2.variant == 1) {
            bestScore = selectBestWait();
        } else {
            bestScore = GameTable.bestHandCategory(this.suitMask, this.candidateRanks, candidateSuits);
        }
    }

    /**
     * Weighs every unseen two-card holding against this seat's best hand and stores the weighted
     * win share in rating.
     */
    public final void computeRating() {
        int[] min2 = new int[4];
        int[] max2 = new int[4];
        int[] maxLookupBase = new int[5];
        int[] minLookupBase = new int[5];
        if (Game2.variant == 1) {
            bestScore = selectBestWait();
        } else {
            bestScore = GameTable.bestHandCategory(suitMask, candidateRanks, candidateSuits);
        }
        // max2 starts as this seat's masks minus its hole cards, leaving only the board cards it
        // has seen.
        for (int i = 0; i < 4; ++i) {
            max2[i] = suitMask[i];
        }
        for (int i = 0; i < hand.length; ++i) {
            max2[hand[i].getSuit()] -= (1 << hand[i].getRank());
        }

        // weigh every possible opponent two-card holding as lose / tie / win
        for (int case1 = 0; case1 < 4; ++case1) {
            // Skips cards already in suitMask; for the same suit the second card starts above the
            // first, so each holding counts once. Example: k1 of 12 leaves no same-suit partner
            // and breaks out.
            for (int k1 = 0; k1 < 13; ++k1) {
                if (((suitMask[case1] >> k1) & 1) != 0) {
                    continue;
                }
                for (int case2 = case1; case2 < 4; ++case2) {
                    for (int k2 = 0; k2 < 13; ++k2) {
                        if ((case2 == case1) && (k2 == 0)) {
                            k2 = (k1 + 1);
                            if (k2 == 13) {
                                break;
                            }
                        }
                        if (((suitMask[case2] >> k2) & 1) != 0) {
                            continue;
                        }
                        max2[case1] |= (1 << k1);
                        max2[case2] |= (1 << k2);
                        int m = k1;
                        int j = k2;
                        // Same suit puts the higher rank first and mixed suits the lower, so
                        // pairScores keeps suited and unsuited weights apart.
                        if (case1 == case2) {
                            if (m < j) {
                                byte b = (byte) m;
                                m = j;
                                j = b;
                            }
                        } else {
                            if (m > j) {
                                byte b = (byte) m;
                                m = j;
                                j = b;
                            }
                        }
                        if (pairScores[m][j] < 600) {
                            min2[0] += pairScores[m][j];
                        } else {
                            // Builds the category with the holding added and compares it, then the
                            // cards, with this seat's best hand.
                            byte solutions = GameTable.bestHandCategory(max2, maxLookupBase,
                                    minLookupBase);
                            int com = GameTable.compareInts(solutions, bestScore);
                            if (com == 0) {
                                com = GameTable
                                        .compareHands(maxLookupBase,
                                                candidateRanks,
                                                solutions);
                            }
                            // The first bucket counts fully toward rating, ties half, the third
                            // not at all.
                            if (com < 0) {
                                min2[0] += pairScores[m][j];
                            } else if (com > 0) {
                                min2[2] += pairScores[m][j];
                            } else {
                                min2[1] += pairScores[m][j];
                            }

                        }
                        // Removes the holding again so max2 holds only the board for the next one.
                        max2[case1] &= ~(1 << k1);
                        max2[case2] &= ~(1 << k2);

                    }
                }
            }
        }

        // Example: buckets of 600, 100 and 300 give (600 + 50) * 1000 / 1000 = 650.
        weighted = (min2[0] + (min2[1] >> 1)) * 1000
                / (min2[0] + min2[1] + min2[2]);
        rating = weighted;
    }

    /**
     * Four-card variant: tries every combination of three board cards with exactly two hole cards,
     * keeps the best category and its mask, then recomputes from that mask so candidateRanks and
     * candidateSuits match it. With no board cards bestScore is returned unchanged.
     */
    private byte selectBestWait() {
        int count = 0;
        int[] getBestScoreCandidateRanks = new int[suitMask.length];
        int[] getBestScoreCandidateSuits = new int[suitMask.length];
        for (int i1 = 0; i1 < suitMask.length; ++i1) {
            getBestScoreCandidateRanks[i1] = 0;
        }

        // Counts non-null board cards; the loops below assume they fill the array from the front.
        for (int i1 = 0; i1 < table.boardCards.length; ++i1) {
            if (table.boardCards[i1] != null) {
                ++count;
            }
        }
        int[] finalCandidateRanks = new int[candidateRanks.length];
        int[] finalCandidateSuits = new int[candidateSuits.length];
        for (int i1 = 0; i1 < candidateRanks.length; ++i1) {
            finalCandidateRanks[i1] = candidateRanks[i1];
        }
        for (int i1 = 0; i1 < candidateSuits.length; ++i1) {
            finalCandidateSuits[i1] = candidateSuits[i1];
        }
        // three board cards with exactly two hole cards
        for (int i1 = 0; i1 < count; ++i1) {
            for (int i2 = i1 + 1; i2 < count; ++i2) {
                for (int i3 = i2 + 1; i3 < count; ++i3) {
                    getBestScoreCandidateRanks[table.boardCards[i1].getSuit()] |= (1 << (table.boardCards[i1]
                            .getRank()));
                    getBestScoreCandidateRanks[table.boardCards[i2].getSuit()] |= (1 << (table.boardCards[i2]
                            .getRank()));
                    getBestScoreCandidateRanks[table.boardCards[i3].getSuit()] |= (1 << (table.boardCards[i3]
                            .getRank()));
                    for (int i4 = 0; i4 < hand.length; ++i4) {
                        for (int i5 = i4 + 1; i5 < hand.length; ++i5) {
                            getBestScoreCandidateRanks[hand[i4].getSuit()] |= (1 << (hand[i4]
                                    .getRank()));
                            getBestScoreCandidateRanks[hand[i5].getSuit()] |= (1 << (hand[i5]
                                    .getRank()));

                            byte currentScore = GameTable.bestHandCategory(
                                    getBestScoreCandidateRanks,
                                    candidateRanks,
                                    candidateSuits);
                            // A tie with bestScore replaces the kept combination only when
                            // compareHands returns 1 or nothing has been kept yet.
                            if (currentScore >= bestScore) {
                                boolean isBetter = true;
                                if (currentScore == bestScore) {
                                    int cmp = GameTable.compareHands(candidateRanks,
                                            finalCandidateRanks,
                                            bestScore);
                                    if (cmp == 1) {
                                        isBetter = true;
                                    } else {
                                        for (int i6 = 0; i6 < getBestScoreCandidateRanks.length; ++i6) {
                                            if (getBestScoreCandidateSuits[i6] != 0) {
                                                isBetter = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                                bestScore = currentScore;
                                if (isBetter) {
                                    for (int i6 = 0; i6 < candidateRanks.length; ++i6) {
                                        finalCandidateRanks[i6] = candidateRanks[i6];
                                    }
                                    for (int i6 = 0; i6 < candidateSuits.length; ++i6) {
                                        finalCandidateSuits[i6] = candidateSuits[i6];
                                    }
                                    for (int i6 = 0; i6 < getBestScoreCandidateRanks.length; ++i6) {
                                        getBestScoreCandidateSuits[i6] = getBestScoreCandidateRanks[i6];
                                    }
                                }
                            }
                            // Hole bits are removed after each try so the mask holds only the
                            // current three board cards for the next pair.
                            getBestScoreCandidateRanks[hand[i4].getSuit()] &= ~(1 << (hand[i4]
                                    .getRank()));
                            getBestScoreCandidateRanks[hand[i5].getSuit()] &= ~(1 << (hand[i5]
                                    .getRank()));
                        }
                    }
                    getBestScoreCandidateRanks[table.boardCards[i1].getSuit()] &= ~(1 << (table.boardCards[i1]
                            .getRank()));
                    getBestScoreCandidateRanks[table.boardCards[i2].getSuit()] &= ~(1 << (table.boardCards[i2]
                            .getRank()));
                    getBestScoreCandidateRanks[table.boardCards[i3].getSuit()] &= ~(1 << (table.boardCards[i3]
                            .getRank()));

                }
            }
        }
        if (count > 0) {
            for (int i1 = 0; i1 < candidateRanks.length; ++i1) {
                candidateRanks[i1] = finalCandidateRanks[i1];
            }
            for (int i1 = 0; i1 < candidateSuits.length; ++i1) {
                candidateSuits[i1] = finalCandidateSuits[i1];
            }

            bestScore = GameTable.bestHandCategory(getBestScoreCandidateSuits, candidateRanks, candidateSuits);
        }
        return bestScore;
    }

    /**
     * Ignores its arguments: builds a seat of kind 9 and category 1, named by Game2 string 122, at
     * seat 0 on tab.
     */
    public Seat(byte gameType, GameTable tab, int k) {
        this(Game2.getString(122), (byte) 9, (byte) 1, tab, 0);
    }

    public Seat(String n, byte k, byte c, GameTable tab, int seat) {
        kind = k;
        name = n;
        category = c;
        // Kind 9 takes its remap index and sheet from Game2; other kinds start without remap.
        if (kind == 9) {
            startFrame = Game2.difficulty3;
            endFrame = Game2.cardFlagB;
        } else {
            startFrame = -1;
            endFrame = 0;
        }
        if (Game2.variant == 0) {
            hand = new Card[2];
            suitMask = new int[4];
            candidateRanks = new int[5];
            candidateSuits = new int[5];
        } else {

            hand = new Card[4];
            suitMask = new int[4];
            candidateRanks = new int[5];
            candidateSuits = new int[5];
        }
        // table must be set before setCapacity, which reads table.spectating for kinds other than
        // 9.
        table = tab;
        setCapacity(1500);
        // The arrays startRound writes must exist before it runs.
        slots = new byte[3];
        typeCounts = new int[6];
        seen = new boolean[6];
        this.seat = seat;
        startRound();
        // Set after resetAll, which leaves stateBits at 1. The value 32 makes isWaiting() true.
        stateBits = (byte) 32;
    }

    /**
     * Loads the character sheet on first use, kind 9 using Game2.cardSuit as its character, then
     * starts a looping idle animation on the seat's base track.
     */
    public final void loadSprite() {
        if (!table.spectating) {
            byte ch = kind != 9 ? kind : Game2.cardSuit;
            // Characters 6 and 8 share the sheets of 5 and 7.
            if (ch == 6) {
                ch = 5;
            } else if (ch == 8) {
                ch = 7;
            }
            if (ch < 0) {
                return;
            }
            if (Game2.characterSprites[0 + ch] == null) {
                Game2.loadResource("/10");
                Game2.characterSprites[0 + ch] = new PngTileSheet();
                Game2.characterSprites[0 + ch].load(Game2.readChunk(0 + ch), 0);
                // Sheets 5 and up get two remap tables, from chunk 9 + 2 * (ch - 5) and the next.
                // Example: ch 7 reads chunks 13 and 14.
                if (ch >= 5) {
                    int pam = (ch - 5) << 1;
                    for (int i = 0; i < 2; ++i) {
                        byte[] fr = Game2.readChunk(9 + pam + i);
                        Game2.characterSprites[0 + ch].setRemapTable(i, fr);
                    }
                } else {
                    startFrame = -1;
                }
                Game2.resetStream();
            }
            PngTileSheet s = Game2.characterSprites[0 + ch];
            baseFrame = frameTable[seat << 1];
            ensureSprite();
            anim = new AdpcmChannel();
            anim.setOwner(s);
            anim.setTrack(frameTable[seat << 1], -1);
            anim.index = 0;
            anim.index |= frameTable[(seat << 1) + 1];
        } else {
            if (kind == 9) {
                return;
            }
            byte ch = (kind != 9 ? kind : Game2.cardSuit);
            if (ch >= 0) {
                PngTileSheet s = Game2.cachedIcons[0 + ch];
                baseFrame = 0;
                ensureSprite();
                anim = new AdpcmChannel();
                anim.setOwner(s);
                anim.setTrack(0, -1);
                anim.index = 0;
            }
        }
    }

    /**
     * Makes sure the sheet and, for kinds other than 9, the banner panel are loaded, then sets the
     * remap index; kind 9 also loads its frame.
     */
    public final void ensureSprite() {
        if (!table.spectating) {
            byte ch = kind != 9 ? kind : Game2.cardSuit;
            if (ch == 6) {
                ch = 5;
            } else if (ch == 8) {
                ch = 7;
            }
            if (Game2.characterSprites[ch] == null) {
                Game2.loadResource("/10");
                Game2.characterSprites[ch] = new PngTileSheet();
                Game2.characterSprites[ch].load(Game2.readChunk(ch), 0);
                if (ch >= 5) {
                    int pam = (ch - 5) << 1;
                    for (int i = 0; i < 2; ++i) {
                        byte[] fr = Game2.readChunk(9 + pam
                                + i);
                        Game2.characterSprites[ch].setRemapTable(i, fr);
                    }
                } else {
                    startFrame = -1;
                }
                Game2.resetStream();
            }
            PngTileSheet seatSprite = Game2.characterSprites[ch];
            if (kind != 9) {
                int flagIdx = Game2.clampIndex(kind);
                PngTileSheet f = Game2.bannerPanels[flagIdx];
                if (f == null) {
                    PngTileSheet flag;
                    // Panels below 5 come from resource /12 by index; panel 5 reads chunk 0 of /11
                    // and higher panels chunk 1.
                    if (flagIdx < 5) {
                        Game2.loadResource("/12");
                        flag = new PngTileSheet();
                        flag.load(Game2.readChunk(flagIdx), 0);
                        Game2.initTiles(flag, 0);
                    } else {
                        Game2.loadResource("/11");
                        flag = new PngTileSheet();
                        if (flagIdx == 5) {
                            flag.load(Game2.readChunk(0), 0);
                            Game2.initTiles(flag, 0);
                        } else {
                            flag.load(Game2.readChunk(1), 0);
                            Game2.initTiles(flag, 0);
                        }
                    }
                    flag.clearCaches();
                    Game2.bannerPanels[flagIdx] = flag;
                    Game2.resetStream();
                }
            }
            seatSprite.setRemapIndex(startFrame);
            if (kind == 9) {
                Game2.loadSpriteFrame(seatSprite, baseFrame, endFrame);
            }
        }
    }

    /**
     * Drops the animation and releases what was loaded for this seat; banner panels 5 and up stay
     * cached.
     */
    public final void unloadSprite() {
        anim = null;
        int i = 0;
        PngTileSheet seatSprite = null;
        if (!table.spectating) {
            byte ch = kind != 9 ? kind : Game2.cardSuit;
            if (ch == 6) {
                ch = 5;
            } else if (ch == 8) {
                ch = 7;
            }
            seatSprite = Game2.characterSprites[ch + 0];

            if (kind != 9) {
                int flagIdx = Game2.clampIndex(kind);
                if (flagIdx < 5) {
                    Game2.releaseSprite(Game2.bannerPanels[flagIdx], -1);
                    Game2.bannerPanels[flagIdx] = null;
                }
            }
        } else {
            if (kind == 9) {
                return;
            }
            seatSprite = Game2.cachedIcons[0 + kind];
            Game2.releaseSprite(seatSprite, -1);
            return;
        }
        seatSprite.setRemapIndex(startFrame);
        // Unloads nine tracks from baseFrame on endFrame, plus the base track on the last sheet
        // when there is more than one.
        for (i = 0; i < 9; ++i) {
            Game2.unloadSpriteFrame(seatSprite, baseFrame + i, endFrame);
        }
        if (seatSprite.sheetCount > 1) {
            Game2.unloadSpriteFrame(seatSprite, baseFrame, seatSprite.sheetCount - 1);
        }
    }

    /**
     * Clears cards, masks and per-hand state; mode and all slots become 6, so playTurn stays idle
     * and applyAction returns false until setActions and a move.
     */
    public final void startRound() {

        for (int i = 0; i < hand.length; ++i) {
            hand[i] = null;
        }
        for (int i = 0; i < suitMask.length; ++i) {
            suitMask[i] = 0;
        }
        for (int i = 0; i < 5; ++i) {
            candidateRanks[i] = -1;
            candidateSuits[i] = -1;
        }
        for (int i = 0; i < 6; ++i) {
            typeCounts[i] = 0;
            seen[i] = false;
        }
        cardCount = 0;
        bestScore = 0;
        weighted = 0;
        paid = 0;
        target = 0;
        accumulated = 0;
        flags = (byte) 1;
        stateBits = 1;
        mode = 6;
        for (int i = 0; i < slots.length; ++i) {
            slots[i] = 6;
        }
        rating = 0;
        aggressive = false;
        gambled = false;
        hasActed = false;
        actions = 0;
    }

    public final byte[] getSlots() {
        return slots;
    }

    public final byte getSlot(int i) {
        return slots[i];
    }

    public final void setActions(byte a, byte b, byte c) {
        slots[0] = a;
        slots[1] = b;
        slots[2] = c;
    }

    public final byte getMode() {
        return mode;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Marks the seat as acted and moves chips for the pending mode: 0 to 2 pay target, 4 folds, 5
     * pays the whole stack, 3 moves nothing, any other mode returns false.
     */
    public final boolean applyAction() {
        hasActed = true;
        ++actions;
        int tablePhase = 0;
        switch (mode) {
        case 0:
        case 1:

            // Variant 1 caps the amount at table.computeMinRaise for the current player.
            if (Game2.variant == 1) {
                tablePhase = table.computeMinRaise(table.currentSeatPlayer());
                if (target > tablePhase) {
                    target = tablePhase;

                }
            }
            paid += target;
            setCarry(-target);
            accumulated += target;
            break;

        case 2:
            paid += target;
            setCarry(-target);
            accumulated += target;
            break;
        case 4:
            stateBits = (byte) 4;
            target = 0;
            bestScore = 0;
            break;
        case 5:
            stateBits = (byte) 2;
            // target takes the stack before it is zeroed, so accumulated records the all-in
            // amount.
            target = carry;
            paid += carry;
            setCapacity(0);
            accumulated += target;
            break;
        default:
            return false;
        case 3:

            break;

        }
        return true;
    }

    public final int getPaid() {
        return paid;
    }

    public final int getCapacity() {
        return (carry >= 0 ? carry : 0);
    }

    /**
     * Reports the new stack to Game2 stats for kind 9, or as spirit for other kinds while
     * spectating, then replaces it.
     */
    public final void setCapacity(int capacity) {
        if (kind == 9) {
            Game2.addStat(capacity);
        }
        if (kind != 9 && table.spectating) {
            Game2.setSpirit(capacity);
        }
        carry = capacity;
    }

    /**
     * Adds rather than sets; callers pass negative amounts to pay.
     */
    public final void setCarry(int amount) {
        carry += amount;
    }

    public final int getTarget() {
        return target;
    }

    public final void addTarget(int n) {
        target += n;
    }

    public final void setTarget(int target) {
        this.target = target;
    }

    /**
     * Same as setTarget.
     */
    public final void setMaxBet(int target) {
        this.target = target;
    }

    public final int getAccumulated() {
        return accumulated;
    }

    /**
     * Only accumulated is cleared.
     */
    public final void clearCardsAndFlags() {
        accumulated = 0;
    }

    /**
     * Capped at the stack; sets (rather than adds) accumulated, target and paid to the blind and
     * updates the display for kind 9 or a spectated seat. Example: a blind of 20 with 15 left
     * posts 15.
     */
    public final int postBlind(int n) {
        if (n > getCapacity()) {
            n = getCapacity();
        }
        accumulated = n;
        target = n;
        setCarry(-n);
        if (kind == 9) {
            Game2.setBetDisplay(0, n);
            Game2.adjustBalance(-n);
        }
        if (kind != 9 && table.spectating) {
            Game2.setBetDisplay(8, n);
            Game2.adjustPot(-n);
        }
        paid = n;
        return n;
    }

    public final byte getType() {
        return kind;
    }

    public final String getName() {
        return name;
    }

    public final boolean isMain() {
        return (category == 0 ? true : false);
    }

    public final boolean isSecondary() {
        return (category == 1 ? true : false);
    }

    public final boolean hasTurnFlag() {
        return (((flags & 16) != 0 ? true : false));
    }

    /**
     * The argument is ignored; bit 16 is always set.
     */
    public final void setFlagBit(byte b) {
        flags |= 16;
    }

    /**
     * A seat with no chips counts as dealt, which the opponent scans treat as being all in.
     */
    public final boolean isDealt() {
        return (getCapacity() <= 0 ? true : false);
    }

    public final boolean isRoundFinished() {
        return (((stateBits & 8) != 0 ? true : false));
    }

    public final boolean isHidden() {
        return (((stateBits & 4) != 0 ? true : false));
    }

    public final boolean isWaiting() {
        return (((stateBits & 32) != 0 ? true : false));
    }

    public final boolean isEliminated() {
        return ((stateBits & 16) != 0 ? true : false);
    }

    public final void setState(byte g) {
        stateBits = g;
    }

    public final Card[] getHand() {
        return hand;
    }

    /**
     * Cards past the hand size still mark suitMask, which is how board cards join the masks.
     */
    public final void addCard(Card c) {
        suitMask[c.getSuit()] |= 1 << c.getRank();
        if (cardCount < hand.length) {
            hand[cardCount] = c;
        }
        ++cardCount;
    }

    public final byte getHandRank() {
        return bestScore;
    }

    public final int[] getHandValue() {
        return candidateRanks;
    }

    /**
     * Returns candidateSuits, the suits of the best five cards.
     */
    public final int[] getSeatBetDisplay() {
        return candidateSuits;
    }

    /**
     * Searches the five best-hand cards; after startRound they are -1, so nothing matches.
     */
    public final boolean hasCard(Card card) {
        byte b1 = card.getRank();
        byte b2 = card.getSuit();
        for (int i = 0; i < 5; ++i) {
            if ((b1 == candidateRanks[i]) && (b2 == candidateSuits[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays track baseFrame + id once and resets the frame counter; secondary seats stay still.
     */
    public final void setAnimation(int id) {
        if (anim != null && !isSecondary()) {
            anim.setTrack(-1, -1);
            anim.setTrack(baseFrame + id, 1);
            counter = 0;
        }
    }

    public final int getFrame() {
        if (anim == null) {
            return -1;
        }
        return anim.getTrack();
    }

    /**
     * True while off the idle track or part-way through a frame.
     */
    public final boolean isSeatAnim() {
        return anim != null
                && (anim.getTrack() != baseFrame || counter != 0);
    }

    /**
     * Draws the animation at x, y on the last sheet when backward, else on endFrame; when it
     * finishes it returns to the idle loop and opens options menu 0.
     */
    public final void advanceMove(int x, int y, int speed, boolean backward) {
        if (anim == null) {
            return;
        }
        anim.getOwner().setRemapIndex(startFrame);
        if (backward) {
            anim.getOwner().setCurrentSheet(anim.getOwner().sheetCount - 1);
        } else {
            anim.getOwner().setCurrentSheet(endFrame);
        }
        anim.setPosition(x, y);
        if (isSeatAnim() && !Game2.exiting) {
            counter += speed;
            if (counter >= anim.computeLevel()) {
                anim.advance(Game2.frameDelta);
            }
        }
        anim.render();
        if (anim.isFinished()) {
            // back to the idle loop
            if (anim != null && !isSecondary()) {
                anim.setTrack(-1, -1);
                anim.setTrack(baseFrame, -1);
                counter = 0;
            }
            Game2.openOptionsMenu(0);
        }
    }

    /**
     * Types 1 to 6 are valid; 9 is valid unless playerStats[4] is 1 and the top byte of the
     * current slot's first cardStats value is nonzero.
     */
    public static boolean isValidTile(int type) {
        boolean bots = type == 1 || type == 3 || type == 2 || type == 4 || type == 5
                || type == 6 || 6 == type
                || (type == 9 && !(Game2.playerStats[4] == 1 && (Game2.cardStats[Game2.currentSlot][0] >> 24) != 0));

        return bots;
    }
}
