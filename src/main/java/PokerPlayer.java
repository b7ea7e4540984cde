/*
 * Holds one seat's hand, chips, betting state and avatar display, and decides betting actions
 * through takeDecision. takeDecision saves the action and amount already set, then dispatches by
 * phase to the preflop, flop/turn or river routine. That routine picks a sizing helper, which
 * feeds setActionAmount2, and every path ends in raiseTo, checkOrCallAction or foldAction writing
 * action and actionAmount. act then applies that action to the stack, the pot contribution and
 * game statistics. The postflop strategy reads handRank, handStrength, the draw flags and
 * outsCount, so computeHandStrength and updateDrawInfo need to be current before takeDecision.
 * Game option 8 switches every part between the two-hole-card and four-hole-card variants.
 */
import java.io.PrintStream;

final class PokerPlayer {
    /**
     * Absolute-position lookup read by getAbsolutePosition as [active seats - 2][seats before this
     * player].
     */
    public static int[][] positionTable;
    /**
     * Byte table for the unopened preflop decision: three-byte hand entries between odsStartIndex
     * and odsEndIndex, per-hand action rows after odsEndIndex, and two-byte bet sizes starting at
     * odsBetStartIndex.
     */
    public static byte[] odsTable;
    public static int odsStartIndex;
    public static int odsEndIndex;
    public static int odsBetStartIndex;
    /**
     * Weight for each two-card opponent combination, indexed by rank pair in computeHandStrength;
     * which half of the table is read depends on whether the two cards share a suit.
     */
    public static int[][] preflopEquityTable;
    /**
     * Draw facts rebuilt by updateDrawInfo and read by the flop/turn strategy.
     */
    private boolean hasInsideStraightDraw;
    private boolean hasOpenEndedStraightDraw;
    private boolean hasFlushDraw;
    private int outsCount;
    /**
     * Pair grades from updateDrawInfo: 1, or a classifyHandSlot code from 2 to 6, and 0 when not
     * set; the logs use them to index PAIR_NAMES.
     */
    private int firstPairType;
    private int secondPairType;
    /**
     * Equity on a 0..1000 scale from computeHandStrength; getHandCategory2 splits it into
     * categories.
     */
    private int handStrength;
    /**
     * Profile values compared with rolls from GameTable.randomInt(0, 100). The TL fields widen
     * call ranges and pot-odds limits, and the PA fields decide whether bets are boosted or
     * shrunk. level gates bluffs and deviations, and bluffLevel sets the bluff and slow-play
     * chances.
     */
    public int preflopTL;
    public int preflopPA;
    public int postflopTL;
    public int postflopPA;
    public int level;
    public int bluffLevel;
    /**
     * Both flags carry across streets until resetHand or the abandon rules in the strategy clear
     * them.
     */
    public boolean isBluffing;
    public boolean isSlowPlaying;
    /**
     * Action and amount saved at the start of takeDecision; checkOrCallAction restores them and
     * raiseTo reads previousAction.
     */
    private byte previousAction;
    private int previousAmount;
    private CardTable table;
    /**
     * Type 11 is the type whose chips and avatar settings are mirrored from Game in setChips,
     * payIn and the avatar loaders.
     */
    public byte playerType;
    public String playerName;
    public int seatIndex;
    private byte controllerKind;
    public HoleCard[] holeCards;
    public SoundPlayer sprite;
    /**
     * Per-suit rank bits, with bit r set for rank r. addHoleCard ORs in hole cards, and
     * computeHandStrength treats what remains after removing them as the cards shared with
     * opponents.
     */
    public int[] suitMasks;
    /**
     * Five evaluated card slots, passed to CardTable.classifyHand and searched by hasHoleCard;
     * resetHand sets them to -1.
     */
    private int[] boardRanks;
    private int[] boardSuits;
    public byte holeCardCount;
    public int chips;
    public int handsSeen;
    public int unusedCounter;
    /**
     * Chips this player has put in, increased by act and set by payIn; subtracting it from
     * getBaseBet gives the amount still owed.
     */
    public int amountInPot;
    /**
     * Amount for the pending action: raiseTo, checkOrCallAction and foldAction write it, and act
     * pays it.
     */
    private int actionAmount;
    /**
     * Running sum of the chips act moves into the pot; payIn overwrites it with its own amount.
     */
    private int totalWon;
    /**
     * Bit flags: flagsA bit 0x10 is handled by setFlagX and hasFlagX, and the flagsB bits by
     * hasFlagD/E/F/G, with act writing 4 on a fold and 2 on an all-in.
     */
    private byte flagsA;
    private byte flagsB;
    /**
     * Counts down by GameTable.frameDelta in updateCooldown; isCoolingDown is true while it is
     * positive.
     */
    private int cooldown;
    /**
     * Pending action code as act applies it: 0 and 1 bet or raise, 2 call, 3 check, 4 fold, 5
     * all-in, and 7 after resetHand, which act rejects.
     */
    public byte action;
    /**
     * Three slots set by setRoundActions and all 7 after resetHand. Slot 0 equal to 7 disables
     * raising, and slot 1 equal to 3 allows a check.
     */
    private byte[] roundActions;
    public SoundPlayer avatar;
    public int imageIndex;
    public int imageVariant;
    /**
     * Offset of this seat's avatar animations; startSprite and stopSprite add the action number to
     * it.
     */
    private int baseImageIndex;
    public boolean hasActed;
    public int actionCount;
    /**
     * Flags indexed by phase number; index 2 is read as "raised preflop" by the strategy and by
     * getPreflopRaiser.
     */
    public boolean[] raisedPreflop;
    /**
     * Raise counts indexed by phase. The aggressive rules stop upgrading calls to raises once the
     * count reaches 2 postflop, or 1 preflop.
     */
    public int[] raiseCounts;

    /**
     * Fade counter for commitAction: -1 when idle, 0..255 while the fade runs.
     */
    private int cachedAction;
    /**
     * Avatar frame index chosen by loadAvatarImage and shown by commitAction while the fade runs.
     */
    private int position;
    /**
     * Rank code from the hand evaluators; a fold in act resets it to 0.
     */
    private byte handRank;
    private int equityScore;
    /**
     * Two entries per seat, for seats 0 to 8: the base image index, then a frame flag ORed into
     * avatar.frame.
     */
    static int[] avatarTable = {
        0, 0, 0, 0, 10, 0, 20, 0, 30, 0, 30, 1, 20, 1, 10, 1, 0, 1
    };
    /**
     * Flop and turn strategy. It logs the computed hand facts, derives threat and table-shape
     * flags, then branches on getHandCategory2 (0-1 weak, 2-3 medium, 4 strong) to one sizing,
     * call or fold helper. Every branch of the switch ends in a return, so no case falls into the
     * next. The chosen action is left in action and actionAmount for act to apply.
     */
    private void logFlopTurnState() {
        System.out.println(new StringBuffer().append("\t=====> current round : ").append(table.getPhase() == 3 ? "Flop" : "Turn").toString());
        PrintStream out = System.out;
        StringBuffer sb = new StringBuffer().append("\t=====> CPU GetHandRank()     : ");
        String[] names = HandRankNames.RANK_NAMES;
        PokerPlayer self = this;
        out.println(sb.append(names[this.handRank]).toString());
        System.out.println(new StringBuffer().append("\t=====> CPU getBestHandRank() : ").append(HandRankNames.RANK_NAMES[highestRankBit()]).toString());
        // Counts how many hole cards appear among the evaluated slots, using hasHoleCard; the
        // count is only logged.
        int holeUsed = 0;
        for (int i = 0; i < holeCards.length; i++) {
            if (hasHoleCard(holeCards[i])) holeUsed++;
        }
        System.out.println(new StringBuffer().append("\t=====> CPU uses ").append(holeUsed).append(" hole cards for his hand rank").toString());
        System.out.println(new StringBuffer().append("\t=====> CPU doIHaveTheNuts() : ").append(hasNuts()).toString());
        PrintStream out2 = System.out;
        StringBuffer sb2 = new StringBuffer().append("\t=====> CPU doIHaveAnInsideStraightDraw()    : ");
        PokerPlayer self3 = this;
        out2.println(sb2.append(hasInsideStraightDraw).toString());
        PrintStream out3 = System.out;
        StringBuffer sb3 = new StringBuffer().append("\t=====> CPU doIHaveAnOpenEndedStraightDraw() : ");
        PokerPlayer self4 = this;
        out3.println(sb3.append(hasOpenEndedStraightDraw).toString());
        System.out.println(new StringBuffer().append("\t=====> CPU doIHaveAStraightDraw()           : ").append(hasStraightDraw()).toString());
        PrintStream out4 = System.out;
        StringBuffer sb4 = new StringBuffer().append("\t=====> CPU doIHaveAFlushDraw()              : ");
        PokerPlayer self5 = this;
        out4.println(sb4.append(hasFlushDraw).toString());
        System.out.println(new StringBuffer().append("\t=====> CPU doIHaveAStraightOrFlushDraw()    : ").append(hasStraightOrFlushDraw()).toString());
        PrintStream out5 = System.out;
        StringBuffer sb5 = new StringBuffer().append("\t=====> CPU howManyOutsDoIhave()             : ");
        PokerPlayer self6 = this;
        out5.println(sb5.append(outsCount).toString());
        System.out.println(new StringBuffer().append("\t=====> CPU 1st Pair Type                    : ").append(PairStrengthNames.PAIR_NAMES[firstPairType]).toString());
        System.out.println(new StringBuffer().append("\t=====> CPU 2nd Pair Type                    : ").append(PairStrengthNames.PAIR_NAMES[secondPairType]).toString());
        PokerPlayer raiser = getPreflopRaiser();
        PrintStream out6 = System.out;
        StringBuffer sb6 = new StringBuffer().append("\t=====> CPU raised preflop ?     : ");
        PokerPlayer self7 = this;
        out6.println(sb6.append(raisedPreflop[2]).toString());
        PrintStream out7 = System.out;
        StringBuffer sb7 = new StringBuffer().append("\t=====> who raised preflop ?     : ");
        String raiserName;
        if (raiser == null) raiserName = "nobody";
        else raiserName = raiser.playerName;
        out7.println(sb7.append(raiserName).toString());
        System.out.println(new StringBuffer().append("\t=====> did preflop raiser act ? : ").append(preflopRaiserActed()).toString());
        System.out.println(new StringBuffer().append("\t=====> is flush draw on board ?    : ").append(hasFlushOnBoard()).toString());
        System.out.println(new StringBuffer().append("\t=====> is straight draw on board ? : ").append(CardTable.hasRun).toString());
        // These values are computed once and reused by every branch below; outs is a copy of
        // outsCount from updateDrawInfo.
        int handCategory = getHandCategory2();
        int potOdds = getPotOdds2();
        int potOddsLimit = getPotOddsLimit();
        PokerPlayer self8 = this;
        int outs = outsCount;
        // Divisor that callIfOddsGood uses to turn outs into a percentage: 47 on the flop and 46
        // on the turn. For example, 12 outs give 1200 / 47 = 25 on the flop and 1200 / 46 = 26 on
        // the turn.
        int callBetSize = table.getPhase() == 3 ? 47 : 46;
        PrintStream out8 = System.out;
        StringBuffer sb8 = new StringBuffer().append("\t=====> CPU HAND STRENGTH     : ");
        PokerPlayer self9 = this;
        out8.println(sb8.append(handStrength).toString());
        System.out.println(new StringBuffer().append("\t=====> CPU HAND STRENGTH is in ").append(Game2.CATEGORY_NAMES[handCategory]).append(" Category").toString());
        System.out.println(new StringBuffer().append("\t=====> [player]\tpot odds limit      : ").append(potOddsLimit).append("%").toString());
        System.out.println(new StringBuffer().append("\t=====> [player]\tcall to stack ratio : ").append(getCallToStackRatio2()).append("%").toString());
        // multiWay needs more than two occupied seats. lastToAct means no seat after the cursor is
        // still waiting to act. manyToAct needs strictly more than half the occupied seats still
        // to act, so with 6 occupied it needs at least 4.
        boolean multiWay = table.getOccupiedCount() > 2;
        boolean lastToAct = countPlayersToAct() == 0;
        boolean manyToAct = countPlayersToAct() > table.getOccupiedCount() / 2;
        System.out.println(new StringBuffer().append("\t=====> multiWayPot ?     : ").append(multiWay).toString());
        System.out.println(new StringBuffer().append("\t=====> amILastToAct ?    : ").append(lastToAct).toString());
        System.out.println(new StringBuffer().append("\t=====> manyPeopleToAct ? : ").append(manyToAct).toString());
        PokerPlayer self10 = this;
        byte handCategory_ = this.handRank;
        // A straight threat counts only when handRank is at most 4, the table's hasRun flag is
        // set, and this player has no straight draw. The flush threat on the next line uses a
        // limit of 5, hasFlushOnBoard, and no flush draw of its own. Only the medium and strong
        // categories read these flags.
        boolean isThereAStraightDangerOnBoard = handCategory_ <= 4 && CardTable.hasRun && !hasStraightDraw();
        PokerPlayer self12 = this;
        boolean isThereAFlushDangerOnBoard = handCategory_ <= 5 && hasFlushOnBoard() && !hasFlushDraw;
        boolean canBluffOnThisStreet = true;
        // A running bluff is dropped once the table shows two or more raises, or another active
        // seat has an empty stack. canBluffOnThisStreet then also blocks starting a new bluff or
        // slow play during this call.
        if (isBluffing && (table.getRaiseCount() >= 2 || isAnyoneAllIn())) {
            isBluffing = false;
            canBluffOnThisStreet = false;
            System.out.println("\t=====> @@@ Few raises : I'm not bluffing any more");
        }
        // Slow play is only carried on while the hand stays in category 4; any lower category
        // clears the flag before branching.
        if (isSlowPlaying && handCategory != 4) {
            isSlowPlaying = false;
            System.out.println("\t=====> @@@ I'm not any more in a slowplay spot");
        }
        // Each case below returns on every path, so the switch always ends the method with one
        // helper call.
        switch (handCategory) {
            case 0:
            case 1:
                System.out.println("\t=====> @@@ Hand Category EHSCategory.Moderate/Weak");
                // Weak hand with a big draw, meaning a flush or straight draw with 12 or more
                // outs. With a free check it bets for value; facing a bet it either calls on pot
                // odds or raises as a semi-bluff.
                if (hasStraightOrFlushDraw() && outs >= 12) {
                    System.out.println("\t=====> I have nothing, just a draw");
                    if (canCheck()) {
                        System.out.println("\t=====> @@@ My draw is a strong draw (nearly favorite)");
                        betValue();
                        return;
                    }
                    // A semi-bluff already in progress skips the rolls and goes straight to the
                    // raise below. Otherwise two random tests decide when bluffing is still
                    // allowed on this street; when it is not, the hand only calls on odds.
                    if (isBluffing == false) {
                        if (canBluffOnThisStreet == true) {
                            PokerPlayer self13 = this;
                            int randomNumber = -1;
                            int tryBluffOutcome = 0;
                            // Level gate: below level 65 the semi-bluff is refused when the roll
                            // falls under 100 - level, so level 40 refuses rolls 0..59. From level
                            // 65 up the gate always passes, and only the bluffLevel roll remains.
                            if ((randomNumber = GameTable.randomInt(0, 100)) < 100 - self13.level && self13.level < 65) {
                                System.out.println(new StringBuffer().append("\t=====> level test says no semi-bluff ( ").append(randomNumber).append(" / ").append(100 - self13.level).append(" )").toString());
                                tryBluffOutcome = 0;
                            } else {
                                randomNumber = GameTable.randomInt(0, 100);
                                System.out.println(new StringBuffer().append("\t=====> trySemiBluff ( ").append(randomNumber).append(" / ").append(self13.bluffLevel).append(" )").toString());
                                // The second roll needs bluffLevel above 7 and a roll no greater
                                // than bluffLevel, so bluffLevel 30 succeeds on rolls up to 30.
                                if (self13.bluffLevel > 7 && randomNumber <= self13.bluffLevel) {
                                    tryBluffOutcome = 1;
                                } else {
                                    tryBluffOutcome = 0;
                                }
                            }
                            if (tryBluffOutcome == 0) {
                                System.out.println("\t=====> @@@ My draw is a strong draw so I can call if pot odds are OK");
                                callIfOddsGood(outs, callBetSize);
                                return;
                            }
                        } else {
                            System.out.println("\t=====> @@@ My draw is a strong draw so I can call if pot odds are OK");
                            callIfOddsGood(outs, callBetSize);
                            return;
                        }
                    }
                    // Reached only when the rolls succeeded or a bluff was already running.
                    // Setting isBluffing keeps later streets betting the hand until the abandon
                    // rule above fires.
                    System.out.println("\t=====> @@@ Do a semi-bluff (instead of : call if pot odds are OK)");
                    isBluffing = true;
                    raiseValue();
                    return;
                } else {
                    System.out.println("\t=====> @@@ I have nothing or a weak draw");
                    if (canCheck()) {
                        PokerPlayer self31 = this;
                        // Continuation-bet spot: this player raised preflop, it is the flop, and
                        // at most three seats are occupied. A roll below bluffLevel calls
                        // betContinuation, which may itself fall back to check/call; otherwise
                        // callHand takes the free check.
                        if (raisedPreflop[2] && table.getPhase() == 3 && table.getOccupiedCount() <= 3) {
                            System.out.println("\t=====> @@@ I was the preflop raiser and few players are involved");
                            int randomNumber = GameTable.randomInt(0, 100);
                            System.out.println(new StringBuffer().append("\t=====> @@@ C-bet random : ( ").append(randomNumber).append(" / ").append(bluffLevel).append(" )").toString());
                            if (randomNumber < bluffLevel) betContinuation();
                            else callHand();
                            return;
                        } else if (isBluffing || countPlayersToAct() <= 2 && canBluffOnThisStreet == true && shouldBluff()) {
                            System.out.println("\t=====> @@@ Do a bluff (instead of : take the free card)");
                            isBluffing = true;
                            betValue();
                            return;
                        } else {
                            System.out.println("\t=====> @@@ Take the free card");
                            callHand();
                            return;
                        }
                    } else if (isBluffing || (lastToAct == true && canBluffOnThisStreet == true && shouldBluff())) {
                        System.out.println("\t=====> @@@ Do a bluff (instead of : I don't have anything to do here)");
                        isBluffing = true;
                        raiseValue();
                        return;
                    } else if (outs >= 4 && getCallToStackRatio2() <= 15) {
                        System.out.println("\t=====> @@@ I have a draw and it's cheap enough");
                        callHand();
                        return;
                    } else {
                        System.out.println("\t=====> @@@ I don't have anything to do here...");
                        foldHand();
                        return;
                    }
                }
            case 2:
            case 3:
                System.out.println("\t=====> @@@ Hand Category EHSCategory.Good/Average");
                // handSuperiority separates category 3 from category 2; most branches below bet or
                // raise only when it is true.
                boolean handSuperiority = handCategory == 3;
                // Medium hand on a board with a straight or flush threat. With a free check it
                // bets to protect the hand; facing a bet it relies on position, pot odds and the
                // call-to-stack ratio.
                if (isThereAStraightDangerOnBoard == true || isThereAFlushDangerOnBoard == true) {
                    System.out.println("\t=====> @@@ My hand is good/average");
                    if (canCheck()) {
                        // The negated condition checks behind only when all of these hold: the
                        // hand is category 2, this player did not raise preflop, someone else did,
                        // and many players are still to act. If any one of them fails, the
                        // protective bet branch runs.
                        if (!(handSuperiority == true || raisedPreflop[2] || getPreflopRaiser() == null || manyToAct != true)) {
                            System.out.println("\t=====> @@@ There are many people to act behind me and the preflop raiser didn't act");
                            callHand();
                            return;
                        } else {
                            System.out.println("\t=====> @@@ I have to defend against possible draw so I bet");
                            // Heads-up with a category 3 hand, or when last to act, it bets half
                            // to full pot. The preflop raiser with category 3 also bets. A
                            // multi-way pot gets a smaller probe bet, and any other case checks.
                            if (multiWay == false && (handSuperiority == true || lastToAct) == true) {
                                System.out.println("\t=====> @@@ I am heads-up so try to bet more");
                                betValue();
                                return;
                            } else if (raisedPreflop[2] && handSuperiority == true) {
                                System.out.println("\t=====> @@@ I was the preflop raiser so I continue my action");
                                betValue();
                                return;
                            } else if (multiWay == true) {
                                System.out.println("\t=====> @@@ I am in a multi way pot so I have to know where I stand");
                                probeBet();
                                return;
                            } else {
                                System.out.println("\t=====> @@@ I am not in a multi way pot so let opponent act");
                                callHand();
                                return;
                            }
                        }
                    } else {
                        // Facing a bet while last to act: raise heads-up against a single raise
                        // with category 3. Otherwise call when pot odds are within
                        // getPotOddsLimit. Otherwise raise on a cheap flop if postflopPA is 50 or
                        // more. Otherwise fold.
                        if (lastToAct) {
                            if ((multiWay == false && table.getRaiseCount() == 1) && handSuperiority == true) {
                                System.out.println("\t=====> @@@ I'm last to act and have to know where I stand");
                                raiseValue();
                                return;
                            } else if (potOdds <= potOddsLimit) {
                                // Within the pot-odds limit, a category 2 hand whose call costs
                                // more than 10% of the stack goes through callIfOddsGood, which
                                // compares draw outs with the pot odds. A category 3 hand, or a
                                // cheap call, calls outright.
                                if (!(handSuperiority == true || getCallToStackRatio2() <= 10)) {
                                    System.out.println("\t=====> @@@ I'm last to act and the pot odds seems descent");
                                    callIfOddsGood(outs, callBetSize);
                                    return;
                                } else {
                                    System.out.println("\t=====> @@@ I have a good hand or it's quite cheap");
                                    callHand();
                                    return;
                                }
                            } else if (multiWay == false && (table.getRaiseCount() == 1 && (postflopPA >= 50 && (table.getPhase() == 3 && getCallToStackRatio2() <= 10)))) {
                                System.out.println("\t=====> @@@ I use my position to raise");
                                raiseValue();
                                return;
                            } else {
                                System.out.println("\t=====> @@@ It seems to be dangerous");
                                foldHand();
                                return;
                            }
                        } else {
                            // Not last to act. With many players behind, a category 3 hand calls
                            // when the cost is up to 15% of the stack; other hands call only if
                            // the preflop raiser has acted and the cost is up to 10%. With few
                            // players behind, category 3 raises up to 10%, calls up to 20% and
                            // folds above that.
                            if (manyToAct) {
                                if (handSuperiority == true) {
                                    if (getCallToStackRatio2() <= 15) {
                                        System.out.println("\t=====> @@@ many people to act but hand is good");
                                        callHand();
                                        return;
                                    } else {
                                        System.out.println("\t=====> @@@ many people to act and it's expensive");
                                        foldHand();
                                        return;
                                    }
                                } else if (preflopRaiserActed() && getCallToStackRatio2() <= 10) {
                                    System.out.println("\t=====> @@@ the preflop raiser act and it's not so expensive");
                                    callHand();
                                    return;
                                } else {
                                    System.out.println("\t=====> @@@ many people to act and situation is not good");
                                    foldHand();
                                    return;
                                }
                            } else {
                                if (handSuperiority) {
                                    if (getCallToStackRatio2() <= 10) {
                                        System.out.println("\t=====> @@@ not many people to act and hand is good");
                                        raiseValue();
                                        return;
                                    } else if (getCallToStackRatio2() <= 20) {
                                        System.out.println("\t=====> @@@ not many people to act and hand is good but it's not cheap");
                                        callHand();
                                        return;
                                    } else {
                                        System.out.println("\t=====> @@@ hand is good but it's too expensive");
                                        foldHand();
                                        return;
                                    }
                                } else if (preflopRaiserActed() && getCallToStackRatio2() <= 10) {
                                    System.out.println("\t=====> @@@ the preflop raiser act and it's not so expensive");
                                    callHand();
                                    return;
                                } else {
                                    System.out.println("\t=====> @@@ not many people to act but situation is not good");
                                    foldHand();
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    // No board threat. The branch splits on multi-way versus heads-up, then on the
                    // players behind and whether a check is free; 8 or more outs from
                    // updateDrawInfo add a draw-based blocking or value bet.
                    System.out.println("\t=====> @@@ My hand is made no particular threats");
                    if (multiWay) {
                        System.out.println("\t=====> @@@ I'm in a multi-way pot");
                        if (manyToAct) {
                            System.out.println("\t=====> @@@ There are people to act behind me");
                            if (canCheck()) {
                                PokerPlayer self30 = this;
                                if (raisedPreflop[2] && table.getPhase() == 3 && table.getOccupiedCount() <= 3) {
                                    System.out.println("\t=====> @@@ I was the preflop raiser and few players are involved");
                                    int randomNumber = GameTable.randomInt(0, 100);
                                    System.out.println(new StringBuffer().append("\t=====> @@@ C-bet random : ( ").append(randomNumber).append(" / ").append(bluffLevel).append(" )").toString());
                                    if (randomNumber < bluffLevel) betContinuation();
                                    else callHand();
                                    return;
                                } else if (outs >= 8) {
                                    System.out.println("\t=====> @@@ I have a good draw also");
                                    blockingBet();
                                    return;
                                } else if (handSuperiority == true) {
                                    System.out.println("\t=====> @@@ I have to know where I stand");
                                    probeBet();
                                    return;
                                } else {
                                    System.out.println("\t=====> @@@ My draw is not that good");
                                    callHand();
                                    return;
                                }
                            } else if (table.getRaiseCount() == 1) {
                                if (postflopPA >= 50 && getCallToStackRatio2() <= 10) {
                                    System.out.println("\t=====> @@@ Situtation is good enough to raise");
                                    raiseValue();
                                    return;
                                } else if (getCallToStackRatio2() <= 15) {
                                    System.out.println("\t=====> @@@ CallToStackRatio is not so bad");
                                    callHand();
                                    return;
                                } else {
                                    System.out.println("\t=====> @@@ Not aggro enough or too expensive so I base my decision on pot odds");
                                    callIfOddsGood(outs, callBetSize);
                                    return;
                                }
                            } else {
                                System.out.println("\t=====> @@@ Multiple raise so I base my decision on pot odds");
                                callIfOddsGood(outs, callBetSize);
                                return;
                            }
                        } else {
                            // Few players behind: the same continuation-bet test, then a value bet
                            // with 8 or more outs, otherwise a probe bet. Facing a bet, the
                            // pot-odds comparison decides.
                            System.out.println("\t=====> @@@ There are few people to act behind me");
                            if (canCheck()) {
                                PokerPlayer self30 = this;
                                if (raisedPreflop[2] && table.getPhase() == 3 && table.getOccupiedCount() <= 3) {
                                    System.out.println("\t=====> @@@ I was the preflop raiser and few players are involved");
                                    int randomNumber = GameTable.randomInt(0, 100);
                                    System.out.println(new StringBuffer().append("\t=====> @@@ C-bet random : ( ").append(randomNumber).append(" / ").append(bluffLevel).append(" )").toString());
                                    if (randomNumber < bluffLevel) betContinuation();
                                    else callHand();
                                    return;
                                } else if (outs >= 8) {
                                    System.out.println("\t=====> @@@ I have a good draw");
                                    betValue();
                                    return;
                                } else {
                                    System.out.println("\t=====> @@@ I have to bet here");
                                    probeBet();
                                    return;
                                }
                            } else {
                                System.out.println("\t=====> @@@ I base my decision on pot odds");
                                callIfOddsGood(outs, callBetSize);
                                return;
                            }
                        }
                    } else {
                        // Heads-up: position and the single-raise case come first, then the
                        // free-check options, then draw-based calls.
                        System.out.println("\t=====> @@@ I'm in a heads-up situation");
                        // Last to act, facing one raise with a category 3 hand, it raises at once,
                        // before the free-check test.
                        if (lastToAct && table.getRaiseCount() == 1 && handSuperiority == true) {
                            System.out.println("\t=====> @@@ I am last to act so I use my positionnal advantage");
                            raiseValue();
                            return;
                        } else if (canCheck()) {
                            PokerPlayer self30 = this;
                            // The heads-up continuation bet drops the seat-count limit used in the
                            // multi-way branches.
                            if (raisedPreflop[2] && table.getPhase() == 3) {
                                System.out.println("\t=====> @@@ I was the preflop raiser and few players are involved");
                                int randomNumber = GameTable.randomInt(0, 100);
                                System.out.println(new StringBuffer().append("\t=====> @@@ C-bet random : ( ").append(randomNumber).append(" / ").append(bluffLevel).append(" )").toString());
                                if (randomNumber < bluffLevel) {
                                    betContinuation();
                                } else {
                                    callHand();
                                }
                                return;
                            } else if (outs >= 8) {
                                if (!lastToAct) {
                                    System.out.println("\t=====> @@@ Try to draw for a cheap price");
                                    blockingBet();
                                    return;
                                }
                            }
                            if (handSuperiority) {
                                System.out.println("\t=====> @@@ I have a good hand so I bet");
                                betValue();
                                return;
                            } else {
                                System.out.println("\t=====> @@@ check to see what my opponent does");
                                callHand();
                                return;
                            }
                        } else if (outs >= 8) {
                            System.out.println("\t=====> @@@ I have a good draw also");
                            callIfOddsGood(outs, callBetSize);
                            return;
                        } else {
                            System.out.println("\t=====> @@@ my opponent says he has something... fold");
                            foldHand();
                            return;
                        }
                    }
                }
            // Strong hand: by default it bets or raises for value. shouldSlowPlay, or a running
            // bluff flag, can turn that into a check/call that sets isSlowPlaying, and the
            // category-4 rule above keeps that flag alive on the next street.
            case 4:
                System.out.println("\t=====> @@@ Hand Category EHSCategory.Strong");
                if (canCheck()) {
                    // Threat on board with many players behind. More than three occupied seats
                    // probe or slow play. Three or fewer always slow play on the flop; on the turn
                    // they slow play with a probe bet or bet for value.
                    if (isThereAStraightDangerOnBoard == true || isThereAFlushDangerOnBoard == true) {
                        if (manyToAct) {
                            if (table.getOccupiedCount() > 3) {
                                if (isBluffing || (canBluffOnThisStreet == true && shouldSlowPlay())) {
                                    System.out.println("\t=====> @@@ Do a slowplay (instead of : probe bets)");
                                    isSlowPlaying = true;
                                    callHand();
                                    return;
                                } else {
                                    System.out.println("\t=====> @@@ Try to see where other players stand");
                                    probeBet();
                                    return;
                                }
                            } else {
                                if (table.getPhase() == 3) {
                                    System.out.println("\t=====> @@@ Do a slowplay (automatic on the flop)");
                                    isSlowPlaying = true;
                                    callHand();
                                    return;
                                } else if (isBluffing || (canBluffOnThisStreet == true && shouldSlowPlay())) {
                                    System.out.println("\t=====> @@@ Do a slowplay (not on the flop)");
                                    isSlowPlaying = true;
                                    probeBet();
                                    return;
                                } else {
                                    System.out.println("\t=====> @@@ Bet my hand for value (build the pot)");
                                    betValue();
                                    return;
                                }
                            }
                        } else if (isBluffing || (canBluffOnThisStreet == true && shouldSlowPlay())) {
                            System.out.println("\t=====> @@@ Do a slowplay (instead of : not many people to act but some threats)");
                            isSlowPlaying = true;
                            callHand();
                            return;
                        } else {
                            System.out.println("\t=====> @@@ not many people to act but some threats");
                            probeBet();
                            return;
                        }
                    } else if (manyToAct) {
                        System.out.println("\t=====> @@@ many people to act");
                        betValue();
                        return;
                    } else if (isBluffing || (canBluffOnThisStreet == true && shouldSlowPlay())) {
                        System.out.println("\t=====> @@@ Do a slowplay (instead of : no particular threat)");
                        isSlowPlaying = true;
                        callHand();
                        return;
                    } else {
                        System.out.println("\t=====> @@@ No particular threat");
                        probeBet();
                        return;
                    }
                } else if (!hasActedAlready()) {
                    if (isBluffing || (canBluffOnThisStreet == true && shouldSlowPlay())) {
                        System.out.println("\t=====> @@@ Do a slowplay (instead of : there is a bet in front of me and I didn't act)");
                        isSlowPlaying = true;
                        callHand();
                        return;
                    } else {
                        System.out.println("\t=====> @@@ There is a bet in front of me and I didn't act");
                        raiseValue();
                        return;
                    }
                } else {
                    // Already acted and now facing two or more raises. It raises with the nuts per
                    // hasNuts, or when handRank equals the highest flag in CardTable.handFlags. It
                    // also raises at level 50 or more with postflopTL 25 or more, and otherwise
                    // just calls.
                    if (table.getRaiseCount() >= 2) {
                        System.out.println("\t=====> @@@ I did act and I've been raised");
                        if (hasNuts() || this.handRank == highestRankBit()) {
                            System.out.println("\t=====> @@@ I have the nuts or close to it");
                            raiseValue();
                        } else if (level >= 50 && postflopTL >= 25) {
                            System.out.println("\t=====> @@@ I have a good enough level/TL to raise");
                            raiseValue();
                        } else {
                            System.out.println("\t=====> @@@ Call instead of raise because of level/TL");
                            callHand();
                        }
                        return;
                    } else if (isBluffing || (canBluffOnThisStreet == true && shouldSlowPlay())) {
                        System.out.println("\t=====> @@@ Do a slowplay (instead of : there is a bet in front of me)");
                        isSlowPlaying = true;
                        callHand();
                        return;
                    } else {
                        System.out.println("\t=====> @@@ There is a bet in front of me");
                        raiseValue();
                        return;
                    }
                }
            // Category values outside 0..4 leave the action untouched.
            default : return;
        }
    }
    /**
     * Calls when the draw's improvement percentage is at least the pot-odds percentage, and
     * otherwise goes to foldHand. oddsToImprove is outs * 100 / callBetSize, so 8 outs over 47
     * give 17: that folds against pot odds of 20 and calls against 15. When Game2.isBlocked() it
     * returns without setting anything, so the action already held stays.
     */
    private void callIfOddsGood(int outs, int callBetSize) {
        Object guard = null;
        if (Game2.isBlocked()) {
            return;
        }
        int oddsToImprove = 0;
        int potOdds = 0;
        // A callBetSize of zero gives 0 instead of dividing by zero.
        oddsToImprove = callBetSize == 0 ? 0 : (outs * 100) / callBetSize;
        potOdds = getPotOdds2();
        System.out.println(new StringBuffer().append("\t=====> odds to improve   : ").append(oddsToImprove).toString());
        System.out.println(new StringBuffer().append("\t=====> odds given by pot : ").append(potOdds).toString());
        if (oddsToImprove >= potOdds) callHand();
        else foldHand();
    }
    /**
     * Small bet of a random amount between a third and a half of the pot, rounded to the chip
     * unit; a 300 pot gives 100 to 150. The amount is only a proposal: setActionAmount2 may
     * enlarge, shrink or replace it according to the aggression profile, and raiseTo lifts it to
     * the minimum raise.
     */
    private void probeBet() {
        System.out.println("\t=====> @@@ I bet [1/3 to 1/2] of the pot (PROBE BET)");
        int minBet = table.getPot();
        int betSize = GameTable.randomInt(minBet / 3, minBet / 2);
        setActionAmount2(1, roundToChipUnit(betSize), getHandCategory2());
    }
    /**
     * Value bet between half and the full pot, so 150 to 300 in a 300 pot; it passes through the
     * same aggression filter as probeBet.
     */
    private void betValue() {
        System.out.println("\t=====> @@@ I bet [1/2 to 1] of the pot (VALUE BET)");
        int minBet = table.getPot();
        int betSize = GameTable.randomInt(minBet / 2, minBet);
        setActionAmount2(1, roundToChipUnit(betSize), getHandCategory2());
    }
    /**
     * Continuation bet of 40% to 60% of the pot, so 200 to 300 in a 500 pot. It is made only when
     * M exceeds 10 and level is at least 50; otherwise the player checks or calls.
     */
    private void betContinuation() {
        if (getMRatio() > 10 && level >= 50) {
            System.out.println("\t=====> @@@ I bet 1/2 pot (CONTINUATION BET)");
            int pot = table.getPot();
            int minBet = pot * 40 / 100;
            int maxBet = pot * 60 / 100;
            int betSize = GameTable.randomInt(minBet, maxBet);
            setActionAmount2(1, roundToChipUnit(betSize), getHandCategory2());
        } else {
            System.out.println("\t=====> @@@ avoid the continuation bet if M <= 10");
            checkOrCallAction();
        }
    }
    /**
     * Blocking bet between a third and two thirds of the pot, with the same M and level gate as
     * the continuation bet. A 300 pot gives 100 to 200, since (300 << 1) / 3 is 200.
     */
    private void blockingBet() {
        if (getMRatio() > 10 && level >= 50) {
            System.out.println("\t=====> @@@ I bet [1/3 to 2/3] of the pot (BLOCKING BET)");
            int pot = table.getPot();
            int minBet = pot / 3;
            int maxBet = (pot << 1) / 3;
            int betSize = GameTable.randomInt(minBet, maxBet);
            setActionAmount2(1, roundToChipUnit(betSize), getHandCategory2());
        } else {
            System.out.println("\t=====> @@@ avoid the blocking bet if M <= 10");
            checkOrCallAction();
        }
    }
    /**
     * Raise sized from the amount still owed: at least double it, and at most the larger of two
     * thirds of the pot and triple the owed amount. With a current bet of 100, 20 already in and a
     * 600 pot, the owed amount is 80, so the range before rounding is 160 to max(400, 240) = 400.
     */
    private void raiseValue() {
        System.out.println("\t=====> @@@ I raise (VALUE RAISE)");
        int curBet = table.getBaseBet();
        PokerPlayer self = this;
        int delta = curBet - amountInPot;
        int pot = table.getPot();
        int minBet = delta * 2;
        int maxBet = pot * 2 / 3 > delta * 3 ? pot * 2 / 3 : delta * 3;
        int betSize = GameTable.randomInt(minBet, maxBet);
        setActionAmount2(1, roundToChipUnit(betSize), getHandCategory2());
    }
    /**
     * Asks raiseTo for the whole stack. raiseTo turns any amount at or above the chips into action
     * 5 for the full stack, unless raising is unavailable and it check/calls instead.
     */
    private void pushAllIn() {
        System.out.println("\t=====> @@@ I push All-In");
        raiseTo(getStack());
    }
    /**
     * A fold that a loose profile can turn into a call. With postflopTL above 50 and at least
     * category 1, the call threshold is postflopTL, halved on the turn and river, divided by the
     * raise count. The call also needs pot odds within getPotOddsLimit. For example, TL 60 on the
     * turn with two raises gives 30 / 2 = 15, so rolls up to 15 call. Otherwise foldAction runs,
     * and it still refuses to fold a committed stack.
     */
    private void foldHand() {
        if (getHandCategory2() < 1) System.out.println("\t=====> @@@ hand is below moderate category : auto-fold");
        if (postflopTL > 50 && getHandCategory2() >= 1) {
            int randomNumber = GameTable.randomInt(0, 100);
            int preflopTL_ = table.getPhase() > 3 ? postflopTL / 2 : postflopTL;
            int preflopTLDividedByRaises = table.getRaiseCount() > 0 ? preflopTL_ / table.getRaiseCount() : preflopTL_;
            if (getPotOdds2() <= getPotOddsLimit() && randomNumber <= preflopTLDividedByRaises) {
                System.out.println(new StringBuffer().append("\t=====> @@@ loose random says call ( ").append(randomNumber).append(" / ").append(preflopTLDividedByRaises).append(" ) and pot odds are : ").append(getPotOdds2()).toString());
                callHand();
                return;
            } else
                System.out.println(new StringBuffer().append("\t=====> @@@ loose random says fold ( ").append(randomNumber).append(" / ").append(preflopTLDividedByRaises).append(" ) and pot odds are : ").append(getPotOdds2()).toString());
        }
        foldAction();
    }
    /**
     * Check/call intent. When action already holds 2, it proposes a call of the amount still owed;
     * otherwise it proposes action 3 with the owed amount plus getMaxBet. setActionAmount2 then
     * check/calls through checkOrCallAction, or, for an aggressive profile, may turn the proposal
     * into a raise of double that amount.
     */
    private void callHand() {
        int handCategory = getHandCategory2();
        if (action == 2) {
            int callAmount = table.getBaseBet();
            PokerPlayer self = this;
            callAmount -= amountInPot;
            setActionAmount2(2, callAmount, handCategory);
        } else {
            int raiseAmount = table.getBaseBet();
            PokerPlayer self = this;
            raiseAmount -= amountInPot;
            raiseAmount += table.getMaxBet();
            setActionAmount2(3, raiseAmount, handCategory);
        }
    }
    /**
     * Applies the postflop aggression profile to a proposed action (1 for bet/raise, 2 or 3 for
     * check/call) and amount. With postflopPA 50 or more the profile is aggressive: bet proposals
     * can be boosted, and check/call proposals can become raises. Below 50 it is passive:
     * check/call proposals stay, and bet proposals may be shrunk or dropped to check/call. Each
     * path ends in raiseTo or checkOrCallAction.
     */
    private void setActionAmount2(int opponentAction, int betAmount, int handCategory) {
        if (postflopPA >= 50) {
            if (opponentAction != 3 && opponentAction != 2) {
                int randomNumber = GameTable.randomInt(0, 100);
                // Boost when the roll is within postflopPA and the hand is category 3 or 4, or
                // whenever a bluff is running (the || binds last). Above postflopPA 75 the boost
                // adds two thirds, otherwise one third, so a 90 bet becomes 150 or 120 before
                // rounding.
                if (randomNumber <= postflopPA && handCategory > 2 || isBluffing) {
                    System.out.println(new StringBuffer().append("\t=====> aggressive random says boosted bet/raise ( ").append(randomNumber).append(" / ").append(postflopPA).append(" )").toString());
                    if (postflopPA > 75)
                        raiseTo(roundToChipUnit(betAmount + betAmount * 2 / 3));
                    else
                        raiseTo(roundToChipUnit(betAmount + betAmount / 3));
                    return;
                }
                System.out.println(new StringBuffer().append("\t=====> aggressive random says normal bet/raise ( ").append(randomNumber).append(" / ").append(postflopPA).append(" )").toString());
                raiseTo(betAmount);
                return;
            }
            int randomNumber = GameTable.randomInt(0, 100);
            PokerPlayer self = this;
            byte phase = table.getPhase();
            // A check/call becomes a raise only while raiseCounts for this phase is below 2, no
            // slow play is running, and the same roll-or-bluff test passes. The raise doubles the
            // proposal and adds a third of the doubled amount above postflopPA 75, so 60 becomes
            // 120 or 160.
            if (self.raiseCounts[phase] < 2 && !isSlowPlaying && (randomNumber <= postflopPA && handCategory > 2 || isBluffing)) {
                System.out.println(new StringBuffer().append("\t=====> aggressive random says bet/raise ( ").append(randomNumber).append(" / ").append(postflopPA).append(" )").toString());
                if (postflopPA > 75) {
                    int doubled = betAmount << 1;
                    raiseTo(roundToChipUnit(doubled + doubled / 3));
                    return;
                }
                raiseTo(roundToChipUnit(betAmount << 1));
                return;
            }
            System.out.println(new StringBuffer().append("\t=====> aggressive random says check/call ( ").append(randomNumber).append(" / ").append(postflopPA).append(" ) m_slowPlaying = ").append(isSlowPlaying).toString());
            checkOrCallAction();
            return;
        }
        // Minimum legal raise for the passive checks: the amount still owed plus getMaxBet, the
        // same floor that raiseTo enforces.
        int minBetToRaise = table.getBaseBet();
        PokerPlayer self = this;
        minBetToRaise -= amountInPot;
        minBetToRaise += table.getMaxBet();
        if (opponentAction != 1 && opponentAction != 0) {
            System.out.println("\t=====> passive player was about to check/call");
            checkOrCallAction();
            return;
        }
        int randomNumber = GameTable.randomInt(0, 100);
        // The passive trim happens when the roll is at most 100 - postflopPA and no bluff is
        // running, so PA 20 trims on rolls 0..80. PA under 25 cuts category 0-3 bets to a third,
        // and PA 25-49 cuts category 0-2 bets to two thirds; stronger hands keep the full amount.
        // A cut below the minimum raise check/calls instead, as when 90 is cut to 30 against a
        // minimum of 40.
        if (randomNumber <= 100 - postflopPA && !isBluffing) {
            if (postflopPA < 25) {
                if (handCategory < 4) {
                    int randomDeltaNumber = betAmount / 3;
                    if (randomDeltaNumber < minBetToRaise) {
                        System.out.println(new StringBuffer().append("\t=====> passive random says check/call ( ").append(randomNumber).append(" / ").append(100 - postflopPA).append(" ) && bet < minBet").toString());
                        checkOrCallAction();
                        return;
                    }
                    System.out.println(new StringBuffer().append("\t=====> passive random says low bet ( ").append(randomNumber).append(" / ").append(100 - postflopPA).append(" )").toString());
                    raiseTo(roundToChipUnit(randomDeltaNumber));
                    return;
                }
                System.out.println("\t=====> passive random says normal bet (category)");
                raiseTo(betAmount);
                return;
            }
            if (handCategory < 3) {
                int randomDeltaNumber = betAmount * 2 / 3;
                if (randomDeltaNumber < minBetToRaise) {
                    System.out.println(new StringBuffer().append("\t=====> passive random says check/call ( ").append(randomNumber).append(" / ").append(100 - postflopPA).append(" ) && bet < minBet").toString());
                    checkOrCallAction();
                    return;
                }
                System.out.println(new StringBuffer().append("\t=====> passive random says low bet ( ").append(randomNumber).append(" / ").append(100 - postflopPA).append(" )").toString());
                raiseTo(roundToChipUnit(randomDeltaNumber));
                return;
            }
            System.out.println("\t=====> passive random says normal bet (category)");
            raiseTo(betAmount);
            return;
        }
        // A roll above 100 - postflopPA, or a running bluff, sends the full proposal through.
        System.out.println(new StringBuffer().append("\t=====> passive random says bet/raise ( ").append(randomNumber).append(" / ").append(100 - postflopPA).append(" )").toString());
        raiseTo(betAmount);
    }
    /**
     * Random bluff test combining level and bluffLevel. Outside preflop, levels below 65 first
     * need a roll of at least 100 - level. Then every roll must stay within a threshold that must
     * exceed 7: bluffLevel, or a third of it when already bluffing on the turn or river. Multi-way
     * pots need two rolls, and at most two occupied seats need three.
     */
    private boolean shouldBluff() {
        int randomNumber = -1;
        int tryBluffOutcome1 = 0;
        int tryBluffOutcome2 = 0;
        int tryBluffOutcome3 = 0;
        if (table.getPhase() != 2) {
            if ((randomNumber = GameTable.randomInt(0, 100)) < 100 - level && level < 65) {
                System.out.println(new StringBuffer().append("\t=====> level test says no bluff ( ").append(randomNumber).append(" / ").append(100 - level).append(" )").toString());
                return false;
            }
        }
        tryBluffOutcome1 = GameTable.randomInt(0, 100);
        // Scaling to two thirds makes this roll easier to pass: with bluffLevel 30 it accepts raw
        // rolls up to 46, since 92 / 3 is 30 and 94 / 3 is 31.
        tryBluffOutcome2 = (GameTable.randomInt(0, 100) << 1) / 3;  // skewed random
        // A bluff already running on the turn or river uses a third of the threshold, so
        // bluffLevel 45 becomes 15.
        int tempBluffLevel = table.getPhase() > 3 && isBluffing ? bluffLevel / 3 : bluffLevel;
        if (table.getOccupiedCount() <= 2) {
            tryBluffOutcome3 = GameTable.randomInt(0, 100);
            System.out.println(new StringBuffer().append("\t=====> tryBluff 1st( ").append(tryBluffOutcome1).append(" / ").append(tempBluffLevel).append(" ) 2nd( ").append(tryBluffOutcome2).append(" / ").append(tempBluffLevel).append(" ) 3rd( ").append(tryBluffOutcome3).append(" / ").append(tempBluffLevel).append(" )").toString());
            if (tempBluffLevel > 7 && tryBluffOutcome1 <= tempBluffLevel && tryBluffOutcome2 <= tempBluffLevel && tryBluffOutcome3 <= tempBluffLevel)
                return true;
            else
                return false;
        } else {
            System.out.println(new StringBuffer().append("\t=====> tryBluff 1st( ").append(tryBluffOutcome1).append(" / ").append(tempBluffLevel).append(" ) 2nd( ").append(tryBluffOutcome2).append(" / ").append(tempBluffLevel).append(" )").toString());
            if (tempBluffLevel > 7 && tryBluffOutcome1 <= tempBluffLevel && tryBluffOutcome2 <= tempBluffLevel)
                return true;
            else
                return false;
        }
    }
    /**
     * Same level gate as shouldBluff, then a single roll within bluffLevel, which must exceed 7.
     * For example, level 70 skips the gate, and bluffLevel 20 slow plays on rolls up to 20.
     */
    private boolean shouldSlowPlay() {
        int randomNumber = -1;
        int tryBluffOutcome = 0;
        if (table.getPhase() != 2) {
            if ((randomNumber = GameTable.randomInt(0, 100)) < 100 - level && level < 65) {
                System.out.println(new StringBuffer().append("\t=====> level test says no slowplay ( ").append(randomNumber).append(" / ").append(100 - level).append(" )").toString());
                return false;
            }
        }
        tryBluffOutcome = GameTable.randomInt(0, 100);
        System.out.println(new StringBuffer().append("\t=====> trySlowPlay ( ").append(tryBluffOutcome).append(" / ").append(bluffLevel).append(" )").toString());
        if (bluffLevel > 7 && tryBluffOutcome <= bluffLevel)
            return true;
        else
            return false;
    }
    /**
     * Highest acceptable pot-odds percentage, taken from preflopTL before the flop and postflopTL
     * after it. Under 25 gives 33, 25-49 gives 40, 50-74 gives 45, and 75 and up gives 50. The
     * four bands cover every int, so the -1 start value is never returned.
     */
    private int getPotOddsLimit() {
        int playerTL = table.getPhase() > 2 ? postflopTL : preflopTL;
        int potOddsLimit = -1;
        if (playerTL < 25) potOddsLimit = 33;
        else if (playerTL >= 25 && playerTL < 50) potOddsLimit = 40;
        else if (playerTL >= 50 && playerTL < 75) potOddsLimit = 45;
        else if (playerTL >= 75) potOddsLimit = 50;
        return potOddsLimit;
    }
    /**
     * Preflop strategy in three stages. First the opening decision: an unopened multi-way pot uses
     * the ods table, heads-up play uses fixed hand filters, and every other case uses hand-range
     * bitmasks adjusted by pot odds, position and M zone. Then, unless the result is a fold or an
     * all-in, the preflopPA profile may boost, upgrade, shrink or keep it. Finally a short stack
     * (M zone 3 or 4) turns the decision into push or fold.
     */
    private void preflopPlay() {
        System.out.println("\t=====> current round : PreFlop");
        int holeCardsHandType = startingHandType();
        int absolutePosition = getAbsolutePosition();
        int mZone = getMZone();
        int holeCardsMask = 0;
        // One bit per starting-hand type from startingHandType. The range constants below are sets
        // of such bits, so a hand is in a range when its bit is set.
        holeCardsMask = 1 << holeCardsHandType;
        System.out.println(new StringBuffer().append("\t=====> [player]\tcall to stack ratio : ").append(getCallToStackRatio2()).append("%").toString());
        if (Game.getInstance().options[8] == 0) {
            String[] names = StartingHandNames.STARTING_HAND_NAMES;
            System.out.println(new StringBuffer().append("\t=====> starting hand [").append(holeCardsString()).append("] is : ").append(names[holeCardsHandType]).toString());
        } else {
            String[] names = HandNames.HAND_NAMES;
            System.out.println(new StringBuffer().append("\t=====> starting hand [").append(holeCardsString()).append("] is : ").append(names[holeCardsHandType]).toString());
        }
        System.out.println(new StringBuffer().append("\t=====> absolute position is : ").append(PngTileSheet.PNG_SIGNATURE[absolutePosition]).toString());
        // Preflop, being last allows one player still to act, and manyToAct needs at least half
        // the occupied seats, as in 2 of 4; both tests are looser than the flop/turn ones.
        boolean AmILastToAct = countPlayersToAct() <= 1;
        boolean manyToAct = countPlayersToAct() >= table.getOccupiedCount() / 2;
        // Unopened pot: more than two occupied seats, and either turn state 0 or no raise yet.
        if (table.getOccupiedCount() > 2 && (table.getTurnState() == 0 || table.getRaiseCount() == 0)) {
            System.out.println("\t=====> GetPotStatus() is UnOpened");
            System.out.println("\t=====> >>>> doPreflopAction");
            doOdsPreflopAction(holeCards, absolutePosition, holeCardsHandType);
        } else if (table.getOccupiedCount() <= 2 && isHeadsUp()) {
            System.out.println("\t=====> >>>> doPreflopHeadsUp");
            PokerPlayer downPlayer = this;
            int HAND_FILTER_HEADS_UP_TIGHT = 0x3ff3fe;
            int HAND_FILTER_HEADS_UP_RAISABLE = 0x3fe3e0;
            int HAND_FILTER_HEADS_UP_PLAYABLE = 0x3fe3e0;
            int HAND_FILTER_HEADS_UP_NOFOLD = 0x320000;
            // playerHandType is the same one-bit mask as holeCardsMask; each filter test is a
            // bitwise AND against it.
            int playerHandType = 1 << startingHandType();
            boolean bHandIsValid = false;
            boolean opponentMightBePokingHisDickInHere = true;
            boolean tryBluffOutcome = true;
            // Two or more raises, or an opponent with an empty stack, rule out bluffing for the
            // rest of this heads-up decision.
            if (downPlayer.table.getRaiseCount() >= 2 || downPlayer.isAnyoneAllIn()) {
                opponentMightBePokingHisDickInHere = false;
                System.out.println("\t=====> @@@ Few raises : I'm not bluffing any more");
            }
            System.out.println("\t=====> @@@ doPreflopHeadsUp");
            // With a free option, hands in the tight filter raise, unless a hand also in the
            // no-fold filter passes shouldSlowPlay with M zone below 3 and just checks. Other
            // hands check, or raise as a bluff when bluffing is allowed and shouldBluff passes.
            if (downPlayer.canCheck()) {
                System.out.println("\t=====> @@@ I can check");
                bHandIsValid = (playerHandType & HAND_FILTER_HEADS_UP_TIGHT) != 0;
                if (bHandIsValid) {
                    System.out.println("\t=====> @@@ This hand can be raised (HAND_FILTER_HEADS_UP_TIGHT)");
                    boolean slowPlayRaise = (playerHandType & HAND_FILTER_HEADS_UP_NOFOLD) != 0 && downPlayer.shouldSlowPlay() && downPlayer.getMZone() < 3;
                    if (slowPlayRaise) {
                        System.out.println("\t=====> @@@ Try a slow play here");
                        downPlayer.checkOrCallAction();
                    } else {
                        // Raise size: the owed amount plus getMaxBet, multiplied by a random
                        // factor between 2 and 4, then rounded. With nothing owed and a maxBet of
                        // 20 that gives 40 to 80.
                        int betToCall = downPlayer.table.getBaseBet() - downPlayer.amountInPot;
                        betToCall += downPlayer.table.getMaxBet();
                        int betAmount = downPlayer.roundToChipUnit(GameTable.randomInt(betToCall * 2, betToCall * 4));
                        downPlayer.raiseTo(betAmount);
                    }
                } else {
                    System.out.println("\t=====> @@@ Just check with this hand");
                    tryBluffOutcome = opponentMightBePokingHisDickInHere && downPlayer.shouldBluff();
                    if (tryBluffOutcome) {
                        System.out.println("\t=====> @@@ Try a bluff instead");
                        int betToCall = downPlayer.table.getBaseBet() - downPlayer.amountInPot;
                        betToCall += downPlayer.table.getMaxBet();
                        int betAmount = downPlayer.roundToChipUnit(GameTable.randomInt(betToCall * 2, betToCall * 4));
                        downPlayer.raiseTo(betAmount);
                    } else downPlayer.checkOrCallAction();
                }
            } else {
                System.out.println("\t=====> @@@ I can not check");
                // No raise yet but no free check: the same tight-filter raise or slow play, while
                // other hands call or raise as a bluff.
                if (downPlayer.table.getRaiseCount() == 0) {
                    System.out.println("\t=====> @@@ Nobody raised for the moment");
                    bHandIsValid = (playerHandType & HAND_FILTER_HEADS_UP_TIGHT) != 0;
                    if (bHandIsValid) {
                        System.out.println("\t=====> @@@ This hand can be raised (HAND_FILTER_HEADS_UP_TIGHT)");
                        boolean slowPlayRaise1 = (playerHandType & HAND_FILTER_HEADS_UP_NOFOLD) != 0 && downPlayer.shouldSlowPlay() && downPlayer.getMZone() < 3;
                        if (slowPlayRaise1) {
                            System.out.println("\t=====> @@@ Try a slow play instead");
                            downPlayer.checkOrCallAction();
                        } else {
                            int betToCall = downPlayer.table.getBaseBet() - downPlayer.amountInPot;
                            betToCall += downPlayer.table.getMaxBet();
                            int betAmount = downPlayer.roundToChipUnit(GameTable.randomInt(betToCall * 2, betToCall * 4));
                            downPlayer.raiseTo(betAmount);
                        }
                    } else {
                        System.out.println("\t=====> @@@ Just call with this hand");
                        tryBluffOutcome = opponentMightBePokingHisDickInHere && downPlayer.shouldBluff();
                        if (tryBluffOutcome) {
                            System.out.println("\t=====> @@@ Try a bluff instead");
                            int betToCall = downPlayer.table.getBaseBet() - downPlayer.amountInPot;
                            betToCall += downPlayer.table.getMaxBet();
                            int betAmount = downPlayer.roundToChipUnit(GameTable.randomInt(betToCall * 2, betToCall * 4));
                            downPlayer.raiseTo(betAmount);
                        } else downPlayer.checkOrCallAction();
                    }
                } else {
                    System.out.println("\t=====> @@@ My opponent raised (at least once)");
                    // Facing a raise: playable hands raise when the call costs up to 20% of the
                    // stack and check/call above that. Unplayable hands fold, unless a bluff
                    // passes with a call of up to 20% and M zone below 3.
                    bHandIsValid = (playerHandType & HAND_FILTER_HEADS_UP_PLAYABLE) != 0;
                    if (bHandIsValid) {
                        System.out.println("\t=====> @@@ My hand is playable (HAND_FILTER_HEADS_UP_PLAYABLE)");
                        if ((playerHandType & HAND_FILTER_HEADS_UP_RAISABLE) != 0) {
                            System.out.println("\t=====> @@@ My hand is raisable (HAND_FILTER_HEADS_UP_RAISABLE)");
                            int betToCall = 0;
                            if (downPlayer.getCallToStackRatio2() <= 20) {
                                betToCall = downPlayer.table.getBaseBet() - downPlayer.amountInPot;
                                betToCall += downPlayer.table.getMaxBet();
                                int betAmount = downPlayer.roundToChipUnit(GameTable.randomInt(betToCall * 2, betToCall * 4));
                                System.out.println("\t=====> @@@ We can raise in this spot (getCallToStackRatio() <= 20)");
                                downPlayer.raiseTo(betAmount);
                            } else {
                                System.out.println("\t=====> @@@ We can't fold in this spot (HAND_FILTER_HEADS_UP_NOFOLD)");
                                downPlayer.checkOrCallAction();
                            }
                        } else {
                            System.out.println("\t=====> @@@ My hand is not raisable (!HAND_FILTER_HEADS_UP_RAISABLE)");
                            if (downPlayer.getCallToStackRatio2() <= 20) {
                                System.out.println("\t=====> @@@ We can call in this spot (getCallToStackRatio() <= 20)");
                                downPlayer.checkOrCallAction();
                            } else {
                                System.out.println("\t=====> @@@ Just fold here (getCallToStackRatio() > 20)");
                                downPlayer.foldAction();
                            }
                        }
                    } else {
                        System.out.println("\t=====> @@@ My hand is not playable (HAND_FILTER_HEADS_UP_PLAYABLE)");
                        tryBluffOutcome = opponentMightBePokingHisDickInHere && downPlayer.shouldBluff();
                        if (tryBluffOutcome && downPlayer.getCallToStackRatio2() <= 20 && downPlayer.getMZone() < 3) {
                            System.out.println("\t=====> @@@ Try a bluff instead");
                            int betToCall = downPlayer.table.getBaseBet() - downPlayer.amountInPot;
                            betToCall += downPlayer.table.getMaxBet();
                            int betAmount = downPlayer.roundToChipUnit(GameTable.randomInt(betToCall * 2, betToCall * 4));
                            downPlayer.raiseTo(betAmount);
                        } else downPlayer.foldAction();
                    }
                }
            }
        } else {
            // Range route. HAND_RANGE_STARTER starts from position and raise count in the two-card
            // variant, or from M zone then position in the four-card one. It is then widened by
            // cheap pot odds and by being last to act, or narrowed when pot odds reach 50.
            System.out.println(new StringBuffer().append("\t=====> ===> CURRENT ACTION (BEFORE FILTER) IS : ").append(ActionNames.ACTION_NAMES[this.action]).toString());
            int potOdds = getPotOdds2();
            int minPotOddsLoose = 50;
            int potOddsLimit = getPotOddsLimit();
            System.out.println(new StringBuffer().append("\t=====> [player]\tpot odds limit    : ").append(potOddsLimit).append("%").toString());
            System.out.println(new StringBuffer().append("\t=====> >>>> position : ").append(PngTileSheet.PNG_SIGNATURE[absolutePosition]).toString());
            int HAND_RANGE_STARTER = 0;
            if (Game.getInstance().options[8] == 0) {
                if (absolutePosition == 0 || absolutePosition == 3) {
                    // Position 0 or 3 (3 is also getAbsolutePosition's fallback) uses the
                    // narrowest base range; facing more than one raise, a player of level 50 or
                    // more keeps only a small set.
                    if (table.getRaiseCount() > 1 && level >= 50) HAND_RANGE_STARTER = 0x200000;
                    else HAND_RANGE_STARTER = 0x330080;
                } else if (absolutePosition == 1) {
                    if (table.getRaiseCount() > 1 && level >= 50) HAND_RANGE_STARTER = 0x220000;
                    else HAND_RANGE_STARTER = 0x3b00a0;
                } else {
                    if (table.getRaiseCount() > 1 && level >= 50) HAND_RANGE_STARTER = 0x230000;
                    else HAND_RANGE_STARTER = 0x3f81a0;
                }
            } else {
                if (mZone == 1) {
                    HAND_RANGE_STARTER = 0x1f801e;
                } else if (mZone == 2) {
                    HAND_RANGE_STARTER = 0x1f819e;
                } else if (mZone == 3) {
                    HAND_RANGE_STARTER = 0x1ffe79e;
                } else if (mZone == 4) {
                    HAND_RANGE_STARTER = 0x1fffffe;
                } else {
                    if (absolutePosition == 0 || absolutePosition == 3) {
                        if (table.getRaiseCount() > 1 && level >= 50) HAND_RANGE_STARTER = 0x18082;
                        else HAND_RANGE_STARTER = 0x38186;
                    } else if (absolutePosition == 1) {
                        if (table.getRaiseCount() > 1 && level >= 50) HAND_RANGE_STARTER = 0x38186;
                        else HAND_RANGE_STARTER = 0x1f81fe;
                    } else {
                        if (table.getRaiseCount() > 1 && level >= 50) HAND_RANGE_STARTER = 0x1fe1fe;
                        else HAND_RANGE_STARTER = 0x1f81fe;
                    }
                }
            }
            System.out.println(new StringBuffer().append("\t=====> >>>> potOdds : ").append(getPotOdds2()).append("%").toString());
            if (Game.getInstance().options[8] == 0) {
                // Two-card pot-odds step: pot odds under 25, under 33 and under 50 each OR in more
                // hands. At 50 or above the range is masked down; for level below 50 that takes
                // two masks, with a further cut when the call costs 15% of the stack or more.
                if (potOdds < 25) HAND_RANGE_STARTER |= 0x3fe3ea;
                else if (potOdds < 33) HAND_RANGE_STARTER |= 0x3ba1e8;
                else if (potOdds < 50) HAND_RANGE_STARTER |= 0x3300a0;
                else if (level >= 50) HAND_RANGE_STARTER &= ~0xcffff;
                else {
                    HAND_RANGE_STARTER &= ~0x41f5f;
                    if (getCallToStackRatio2() >= 15) HAND_RANGE_STARTER &= ~0xcffff;
                }
            } else {
                if (potOdds < 20) HAND_RANGE_STARTER |= 0x1ffe1fe;
                else if (potOdds < 25) HAND_RANGE_STARTER |= 0x1f81fe;
                else if (potOdds < 33) HAND_RANGE_STARTER |= 0x1fe1fe;
            }
            // Last to act with pot odds under 50 adds more hands in either variant.
            if (Game.getInstance().options[8] == 0) {
                if (AmILastToAct && potOdds < minPotOddsLoose)  // last to act with cheap pot odds: play more hands
                    HAND_RANGE_STARTER |= 0x3c0000;
            } else {
                if (AmILastToAct && potOdds < minPotOddsLoose)
                    HAND_RANGE_STARTER |= 0x1f81fe;
            }
            // Two-card M zone step: zones 1 and 2 remove some hands, while zones 3 and 4 (M of 5
            // or less) add many, which feed the push-or-fold stage at the end.
            if (Game.getInstance().options[8] == 0) {
                if (mZone == 1) HAND_RANGE_STARTER &= ~0xc0016;
                else if (mZone == 2) HAND_RANGE_STARTER &= ~0xc0216;
                else if (mZone == 3) HAND_RANGE_STARTER |= 0x3fc3fe;
                else if (mZone == 4) HAND_RANGE_STARTER |= 0x3fffff;
            }
            System.out.println("\t=====> Playable hands in this situation : ");
            if (Game.getInstance().options[8] == 0) {
                for (int i = 0; i < 22; i++) {
                    if ((HAND_RANGE_STARTER & (1 << i)) != 0) {
                        String[] names = StartingHandNames.STARTING_HAND_NAMES;
                        System.out.println(new StringBuffer().append("\t=====> ").append(names[i]).toString());
                    }
                }
            } else {
                for (int i = 0; i < 25; i++) {
                    if ((HAND_RANGE_STARTER & (1 << i)) != 0) {
                        String[] names = HandNames.HAND_NAMES;
                        System.out.println(new StringBuffer().append("\t=====> ").append(names[i]).toString());
                    }
                }
            }
            // A hand outside the range only matters when a check is not free. It then calls only
            // if all of these hold: at most one raise, a passing isLooseHand roll, pot odds within
            // the limit or someone all-in, and a call of up to 15% of the stack; otherwise it
            // folds. A hand inside the range, or a free check, leaves the action as it was.
            if ((HAND_RANGE_STARTER & holeCardsMask) == 0 && !canCheck()) {
                if (table.getRaiseCount() <= 1 && isLooseHand(holeCardsMask) && (potOdds <= potOddsLimit || isAnyoneAllIn()) && getCallToStackRatio2() <= 15) {
                    System.out.println("\t=====> hand is playable : Call or Raise");
                    checkOrCallAction();
                } else {
                    System.out.println("\t=====> hand is not playable : Fold");
                    foldAction();
                }
            } else System.out.println("\t=====> hand is playable : Call or Raise");
            System.out.println(new StringBuffer().append("\t=====> ===> CURRENT ACTION (AFTER FILTER) IS : ").append(ActionNames.ACTION_NAMES[this.action]).toString());
            // Unless folded, a premium hand raises when exactly one raise is in and fewer than
            // half the players remain to act; in any other case it check/calls. For example, owed
            // 40 plus maxBet 20 is 60, doubled to 120, then a random 120..240, rounded.
            if (action != 4) {
                int HAND_RANGE_PREMIUM = 0;
                if (Game.getInstance().options[8] == 0) {
                    HAND_RANGE_PREMIUM = 0x230000;
                } else {
                    HAND_RANGE_PREMIUM = 0x18082;
                }
                if ((HAND_RANGE_PREMIUM & holeCardsMask) != 0) {
                    if (table.getRaiseCount() == 1 && manyToAct == false) {
                        int raiseAmount = table.getBaseBet();
                        PokerPlayer self = this;
                        raiseAmount -= amountInPot;
                        raiseAmount += table.getMaxBet();
                        raiseAmount *= 2;
                        raiseAmount = GameTable.randomInt(raiseAmount, raiseAmount * 2);
                        raiseAmount = roundToChipUnit(raiseAmount);
                        raiseTo(raiseAmount);
                    } else checkOrCallAction();
                }
            }
        }
        // preflopPA profile pass, skipped for fold (4) and all-in (5). It works on the action and
        // amount left by the opening stage, copied first because raiseTo and checkOrCallAction
        // overwrite them.
        if (action != 4 && action != 5) {
            System.out.println(new StringBuffer().append("\t=====> BEFORE preflopPACheck : action = ").append(ActionNames.ACTION_NAMES[this.action]).append("; amount = ").append(actionAmount).toString());
            byte currentAction = this.action;
            int betAmount = actionAmount;
            if (preflopPA >= 50) {
                int raiseRange;
                if (Game.getInstance().options[8] == 0) {
                    raiseRange = 0x33e3e0;
                } else {
                    raiseRange = 0x1f81fe;
                }
                // Aggressive profile (preflopPA 50 or more): a bet or raise (0 or 1) is boosted by
                // a third, or by two thirds above PA 75, when the hand is in raiseRange and the
                // roll is within PA; otherwise it is reissued at the same amount. Action codes
                // outside 0-3 pass through untouched.
                if (currentAction != 3 && currentAction != 2) {
                    if (currentAction == 1 || currentAction == 0) {
                        int randomNumber = GameTable.randomInt(0, 100);
                        if ((raiseRange & holeCardsMask) != 0 && randomNumber <= preflopPA) {
                            System.out.println(new StringBuffer().append("\t=====> aggressive random says boosted bet/raise ( ").append(randomNumber).append(" / ").append(preflopPA).append(" )").toString());
                            if (preflopPA > 75) {
                                raiseTo(roundToChipUnit(betAmount + betAmount * 2 / 3));
                            } else {
                                raiseTo(roundToChipUnit(betAmount + betAmount / 3));
                            }
                        } else {
                            System.out.println(new StringBuffer().append("\t=====> aggressive random says normal bet/raise ( ").append(randomNumber).append(" / ").append(preflopPA).append(" )").toString());
                            raiseTo(betAmount);
                        }
                    }
                } else {
                    int randomNumber = GameTable.randomInt(0, 100);
                    // A check or call (2 or 3) becomes a raise of double the amount, or double
                    // plus a third above PA 75, when the hand is in raiseRange, the roll passes
                    // and raiseCounts for this phase is still 0; otherwise it is reissued through
                    // checkOrCallAction.
                    if ((raiseRange & holeCardsMask) != 0 && randomNumber <= preflopPA && raiseCounts[table.getPhase()] <= 0) {
                        System.out.println(new StringBuffer().append("\t=====> aggressive random says bet/raise instead of check/call ( ").append(randomNumber).append(" / ").append(preflopPA).append(" )").toString());
                        if (preflopPA > 75) {
                            int doubled = betAmount << 1;
                            raiseTo(roundToChipUnit(doubled + doubled / 3));
                        } else {
                            raiseTo(roundToChipUnit(betAmount << 1));
                        }
                    } else {
                        System.out.println(new StringBuffer().append("\t=====> aggressive random says default action check/call ( ").append(randomNumber).append(" / ").append(preflopPA).append(" )").toString());
                        checkOrCallAction();
                    }
                }
            } else {
                // Passive profile (preflopPA below 50): check/call stays. Bets may shrink by hand
                // range: PA under 25 halves hands in lowRange, and PA 25-49 cuts hands in midRange
                // to two thirds. A cut below the minimum raise check/calls instead, and a roll
                // above 100 - PA keeps the full bet.
                int lowRange;
                int midRange;
                if (Game.getInstance().options[8] == 0) {
                    lowRange = 0x3fffff;
                    midRange = 0xcff5f;
                } else {
                    lowRange = 0x1ffffff;
                    midRange = 0x1fe1fe;
                }
                int minBetToRaise = table.getBaseBet();
                PokerPlayer self = this;
                minBetToRaise -= amountInPot;
                minBetToRaise += table.getMaxBet();
                if (currentAction != 1 && currentAction != 0) {
                    if (currentAction == 3 || currentAction == 2) {
                        System.out.println("\t=====> passive player was about to check/call");
                        checkOrCallAction();
                    }
                } else {
                    int randomNumber = GameTable.randomInt(0, 100);
                    if (randomNumber <= 100 - preflopPA) {
                        if (preflopPA < 25) {
                            if ((lowRange & holeCardsMask) != 0) {
                                int lowBet = betAmount / 2;
                                if (lowBet < minBetToRaise) {
                                    System.out.println(new StringBuffer().append("\t=====> passive random says check/call ( ").append(randomNumber).append(" / ").append(100 - preflopPA).append(" ) && bet < minBet").toString());
                                    checkOrCallAction();
                                } else {
                                    System.out.println(new StringBuffer().append("\t=====> passive random says low bet ( ").append(randomNumber).append(" / ").append(100 - preflopPA).append(" )").toString());
                                    raiseTo(roundToChipUnit(lowBet));
                                }
                            } else {
                                System.out.println("\t=====> passive random says normal bet (handrange)");
                                raiseTo(betAmount);
                            }
                        } else if ((midRange & holeCardsMask) != 0) {
                            int lowBet = betAmount * 2 / 3;
                            if (lowBet < minBetToRaise) {
                                System.out.println(new StringBuffer().append("\t=====> passive random says check/call ( ").append(randomNumber).append(" / ").append(100 - preflopPA).append(" ) && bet < minBet").toString());
                                checkOrCallAction();
                            } else {
                                System.out.println(new StringBuffer().append("\t=====> passive random says low bet ( ").append(randomNumber).append(" / ").append(100 - preflopPA).append(" )").toString());
                                raiseTo(roundToChipUnit(lowBet));
                            }
                        } else {
                            System.out.println("\t=====> passive random says normal bet (handrange)");
                            raiseTo(betAmount);
                        }
                    } else {
                        System.out.println(new StringBuffer().append("\t=====> passive random says bet/raise ( ").append(randomNumber).append(" / ").append(100 - preflopPA).append(" )").toString());
                        raiseTo(betAmount);
                    }
                }
            }
            System.out.println(new StringBuffer().append("\t=====> AFTER preflopPACheck : action = ").append(ActionNames.ACTION_NAMES[this.action]).append("; amount = ").append(actionAmount).toString());
        }
        // Push or fold for M zone 3 or 4, meaning M of 5 or less. First in (no raise yet), any
        // action other than fold, call or check pushes all-in. Otherwise a hand in allInRange
        // pushes, and anything else folds unless the current action is a check.
        if (mZone == 3 || mZone == 4) {
            System.out.println("\t=====> M zone is <= red zone");
            if (table.getRaiseCount() == 0 && action != 4 && action != 3 && action != 2) {
                System.out.println("\t=====> first in vigorish : push all-in");
                pushAllIn();
                return;
            }
            int allInRange;
            if (Game.getInstance().options[8] == 0) {
                allInRange = 0x3bf1e0;
            } else {
                allInRange = 0x1fe1fe;
            }
            if ((allInRange & holeCardsMask) != 0) {
                System.out.println("\t=====> someone already raised but my hand is strong enough : push all-in");
                pushAllIn();
                return;
            }
            if (action != 3) {
                System.out.println("\t=====> someone already raised or hand is not good enough");
                foldAction();
            }
        }
    }
    /**
     * Maps the hole cards to a starting-hand type that serves as a bit position in the range
     * masks: 0 to 21 with two cards, 0 to 24 with four. Ranks run from 0 to 12, with 12 treated as
     * the ace. Two-card pairs, ace hands and king hands are classified directly, and the remaining
     * hands by the gap between their ranks. Four-card hands are classified by pairs, suitedness
     * and the spread of their ranks.
     */
    public final int startingHandType() {
        int result;
        if (Game.getInstance().options[8] == 0) {
            PokerPlayer self = this;
            HoleCard card0 = holeCards[0];
            HoleCard card1 = self.holeCards[1];
            boolean isPocketPair = card0.getRank() == card1.getRank();
            boolean isSuited = card0.getSuit() == card1.getSuit();
            boolean hasAce = card0.getRank() == 12 || card1.getRank() == 12;
            boolean hasKing = card0.getRank() == 11 || card1.getRank() == 11;
            byte highCard = card0.getRank() >= card1.getRank() ? card0.getRank() : card1.getRank();
            byte lowCard = card0.getRank() >= card1.getRank() ? card1.getRank() : card0.getRank();
            // Pairs are bucketed by rank: 0-3 gives 18, 4-6 gives 19, 7-9 gives 20, and 10-12
            // gives 21.
            if (isPocketPair) {
                result = card0.getRank() <= 3 ? 18 : card0.getRank() <= 6 ? 19 : card0.getRank() <= 9 ? 20 : 21;
            } else if (hasAce && isSuited && lowCard >= 0) {
                // Suited aces give 17 with a second card of rank 9 or more, else 15. Offsuit aces
                // need a second card of rank 6 or more and give 16 from rank 9 up, else 14.
                result = lowCard >= 9 ? 17 : 15;
            } else if (hasAce && !isSuited && lowCard >= 6) {
                result = lowCard >= 9 ? 16 : 14;
            } else if (hasKing && isSuited && (lowCard >= 3 && lowCard <= 8)) {
                // Suited king hands with the other card ranked 3..8 give 13, and offsuit ones with
                // 6..8 give 12; other king hands fall through to the gap test.
                result = 13;
            } else if (hasKing && !isSuited && (lowCard >= 6 && lowCard <= 8)) {
                result = 12;
            } else {
                int highCardBitMask = 0;
                int lowCardBitMask = 0;
                int freeAfterCard = 0;
                // rank bits shifted by one so that an ace can also count as the lowest card
                highCardBitMask = (1 << card0.getRank() + 1 | 1 << card1.getRank() + 1);
                lowCardBitMask = 0;
                if (hasAce) highCardBitMask |= 1;
                // Scans upward from bit 0, starting the count at the first set bit and stopping at
                // the second, so freeAfterCard is the number of empty ranks between the two cards.
                // With an ace, the extra bit 0 makes the ace the low end: ranks 12 and 2 give bits
                // 0 and 3 and a gap of 2.
                for (int bit = 0; bit < 13; bit++) {
                    if ((highCardBitMask & (1 << bit)) != 0) {
                        if (lowCardBitMask != 0) break;
                        else lowCardBitMask = 1;
                    } else if (lowCardBitMask != 0) freeAfterCard++;
                }
                // Gap 0 gives 7 or 5 when the high card is 9 or more and the low card 8 or more, 3
                // or 1 when they are at least 3 and 2, else 0. Gap 1 gives 8 or 6, 4 or 2, else 0.
                // The first number of each pair is the suited one. For example, ranks 9 and 7
                // (bits 10 and 8) have gap 1 and give type 8 when suited.
                if (freeAfterCard == 0) {
                    if (highCard >= 9 && lowCard >= 8) result = isSuited ? 7 : 5;
                    else if (highCard >= 3 && lowCard >= 2) result = isSuited ? 3 : 1;
                    else result = 0;
                } else if (freeAfterCard == 1) {
                    if (highCard >= 9 && lowCard >= 7) result = isSuited ? 8 : 6;
                    else if (highCard >= 5 && lowCard >= 3) result = isSuited ? 4 : 2;
                    else result = 0;
                } else if (freeAfterCard == 2 && isSuited && highCard >= 9 && lowCard >= 6) {
                    // Gap 2 counts only when suited with a high card of 9 or more and a low card
                    // of 6 or more. Otherwise two cards of rank 9 or more give 11, other suited
                    // hands 10, and the rest 0.
                    result = 9;
                } else if (card0.getRank() >= 9 && card1.getRank() >= 9) {
                    result = 11;
                } else {
                    result = isSuited ? 10 : 0;
                }
            }
        } else {
            PokerPlayer self = this;
            HoleCard card0 = holeCards[0];
            HoleCard card1 = self.holeCards[1];
            HoleCard card2 = self.holeCards[2];
            HoleCard card3 = self.holeCards[3];
            // Four-card variant: counts how often each rank and suit occurs, then derives the
            // lowest, next-lowest and highest ranks and how many suits hold at least two cards.
            int[] ranks = new int[14];
            int[] suits = new int[5];
            for (int i = 0; i < ranks.length; i++) {
                ranks[i] = 0;
            }
            for (int i = 0; i < suits.length; i++) {
                suits[i] = 0;
            }
            ranks[card0.getRank()]++;
            ranks[card1.getRank()]++;
            ranks[card2.getRank()]++;
            ranks[card3.getRank()]++;
            suits[card0.getSuit()]++;
            suits[card1.getSuit()]++;
            suits[card2.getSuit()]++;
            suits[card3.getSuit()]++;
            boolean isDoubleSuited = false;
            boolean isSuited = false;
            boolean isTwoPair = false;
            boolean isOnePair = false;
            int lowestCard = -1;
            int highestCard = -1;
            int firstLowCard = -1;
            // One pass sets lowestCard from the bottom and highestCard from the top; firstLowCard
            // is the next distinct rank above lowestCard.
            for (int i = 0; i < ranks.length; i++) {
                if (lowestCard == -1 && ranks[i] != 0) lowestCard = i;
                else if (firstLowCard == -1 && lowestCard != -1 && ranks[i] != 0)
                    firstLowCard = i;
                if (highestCard == -1 && ranks[ranks.length - 1 - i] != 0) {
                    highestCard = ranks.length - 1 - i;
                }
            }
            // Two suits holding two or more cards make the hand double suited, and one such suit
            // makes it suited; four cards of a single suit count as suited.
            int nbMatchingSuits = 0;
            for (int i = 0; i < suits.length; i++) if (suits[i] >= 2) nbMatchingSuits++;
            if (nbMatchingSuits == 2) isDoubleSuited = true;
            else if (nbMatchingSuits == 1) isSuited = true;
            int nbPairs = 0;
            for (int i = 0; i < ranks.length; i++) {
                if (ranks[i] == 2) {
                    nbPairs++;
                }
            }
            if (nbPairs == 2) isTwoPair = true;
            else if (nbPairs == 1) isOnePair = true;
            // Two pairs: if the first two cards pair each other, the other pair is card2's;
            // otherwise card0 and card1 belong to different pairs. Both pairs of rank 9 or higher
            // give 15-17, and other two-pair hands 18-20, ordered as double suited, suited,
            // neither.
            if (isTwoPair) {
                byte pairFirstValue = 0;
                byte pairSecondValue = 0;
                if (card0.getRank() == card1.getRank()) {
                    pairFirstValue = card0.getRank();
                    pairSecondValue = card2.getRank();
                } else {
                    pairFirstValue = card0.getRank();
                    pairSecondValue = card1.getRank();
                }
                if (pairFirstValue < pairSecondValue) {
                    byte temp = (byte) pairFirstValue;
                    pairFirstValue = pairSecondValue;
                    pairSecondValue = temp;
                }
                if (pairFirstValue == pairSecondValue) {
                    result = 0;
                } else if (pairFirstValue >= 9 && pairSecondValue >= 9) {
                    result = isDoubleSuited ? 15 : isSuited ? 16 : 17;
                } else result = isDoubleSuited ? 18 : isSuited ? 19 : 20;
            } else if (isOnePair) {
                // One pair: the loop finds the paired rank, then the next loop takes the two
                // single ranks in ascending order, storing the lower in highestHighCard and the
                // higher in lowestHighCard. A pair of rank 9 or more with both other cards at 8 or
                // more gives 1 or 2, otherwise 3 or 4. Lower pairs give 9 or 10 when the whole
                // hand spans exactly two ranks, else 21 or 22.
                int pairValue = -1;
                for (int i = 0; pairValue == -1 && i < ranks.length; i++)
                    if (ranks[i] == 2) pairValue = i;
                int highestHighCard = -1;
                int lowestHighCard = -1;
                for (int i = 0; lowestHighCard == -1 && i < ranks.length; i++) {
                    if (ranks[i] == 1) {
                        if (highestHighCard == -1) highestHighCard = i;
                        else lowestHighCard = i;
                    }
                }
                if (pairValue >= 9) {
                    result = highestHighCard >= 8 && lowestHighCard >= 8 ? isDoubleSuited ? 1 : 2 : isDoubleSuited ? 3 : 4;
                } else result = highestCard - lowestCard == 2 ? isDoubleSuited ? 9 : 10 : isDoubleSuited ? 21 : 22;
            } else if (highestCard - lowestCard == 3 && !isTwoPair && !isOnePair) {
                // No pair: a spread of exactly 3 gives 5/6 when the lowest rank is 5 or less, else
                // 7/8. All four ranks 6 or more give 13/14, a spread of 4 gives 11/12, a
                // next-lowest rank above 7 gives 23/24, and anything else 0. The first number of
                // each pair is the double-suited one.
                result = lowestCard <= 5 ? isDoubleSuited ? 5 : 6 : isDoubleSuited ? 7 : 8;
            } else if (card0.getRank() >= 6 && card1.getRank() >= 6 && card2.getRank() >= 6 && card3.getRank() >= 6) {
                result = isDoubleSuited ? 13 : 14;
            } else if (highestCard - lowestCard == 4 && !isTwoPair && !isOnePair) {
                result = isDoubleSuited ? 11 : 12;
            } else if (firstLowCard > 7) {
                result = isDoubleSuited ? 23 : 24;
            } else result = 0;
        }
        return result;
    }
    /**
     * Opening decision from the ods table. It finds the first hand entry matching the first two
     * hole cards and reads that entry's row for this position. It then draws bet, fold or
     * check/call by the row's three percentages, and for a bet draws a size from the row's bet
     * list.
     */
    private void doOdsPreflopAction(HoleCard[] holeCards, int absolutePosition, int holeCardsType) {
        // The suited code matches the table's flag: 2 for suited, 1 for offsuit, and a table flag
        // of 0 accepts either.
        int suited = holeCards[0].getSuit() == holeCards[1].getSuit() ? 2 : 1;
        byte highCard = holeCards[0].getRank() >= holeCards[1].getRank() ? holeCards[0].getRank() : holeCards[1].getRank();
        byte lowCard = holeCards[0].getRank() <= holeCards[1].getRank() ? holeCards[0].getRank() : holeCards[1].getRank();
        int actionMatrixIndex = 0;
        boolean highCardMatchAnyCard = false;
        boolean lowCardMatchAnyCard = false;
        boolean specialSuited = true;
        // each hand entry is (high rank, low rank, suited flag); 13 and 0 act as wildcards
        for (int odsIndex = odsStartIndex; odsIndex < odsEndIndex; odsIndex += 3) {
            highCardMatchAnyCard = odsTable[odsIndex] == 13 ? true : odsTable[odsIndex] == highCard ? true : false;
            lowCardMatchAnyCard = odsTable[odsIndex + 1] == 13 ? true : odsTable[odsIndex + 1] == lowCard ? true : false;
            specialSuited = odsTable[odsIndex + 2] == 0 ? true : odsTable[odsIndex + 2] == suited ? true : false;
            if (highCardMatchAnyCard && lowCardMatchAnyCard && specialSuited) break;
            actionMatrixIndex++;
        }
        System.out.println(new StringBuffer().append("\t=====> hand index in ods file is : ").append(actionMatrixIndex + 3).toString());
        // Each hand entry owns 28 bytes after odsEndIndex, four positions of seven bytes, so entry
        // 5 at position 2 starts at odsEndIndex + 5 * 28 + 14 = odsEndIndex + 154. The seven bytes
        // are three percentages (bet, fold, check/call) and two shorts at +3 and +5 giving the
        // start and length of its bet-size list.
        actionMatrixIndex *= 7;
        actionMatrixIndex <<= 2;
        actionMatrixIndex += odsEndIndex + absolutePosition * 7;
        System.out.println(new StringBuffer().append("\t=====> probability to bet : ").append(odsTable[actionMatrixIndex]).toString());
        System.out.println(new StringBuffer().append("\t=====> probability to fold : ").append(odsTable[actionMatrixIndex + 1]).toString());
        System.out.println(new StringBuffer().append("\t=====> probability to check/call : ").append(odsTable[actionMatrixIndex + 2]).toString());
        int actionReturnValue = 0;
        int probabilitySum = 0;
        // The draw is one more than randomInt(0, 100) and is compared with the running sum of the
        // three percentages. With 30, 50 and 20, a draw of 45 passes 30 and stops at 80, choosing
        // index 1. If the sum never reaches the draw, the loop ends at 3, which is logged like
        // index 2.
        int randomCoef = GameTable.randomInt(0, 100) + 1;
        for (actionReturnValue = 0; actionReturnValue < 3; actionReturnValue++) {
            probabilitySum += odsTable[actionMatrixIndex + actionReturnValue];
            if (randomCoef <= probabilitySum) break;
        }
        System.out.println(new StringBuffer().append("\t=====> random result is : ").append(randomCoef).toString());
        if (actionReturnValue == 0) System.out.println("\t=====> player is about to bet");
        else if (actionReturnValue == 1) System.out.println("\t=====> player is about to fold/check");
        else System.out.println("\t=====> player is about to call/check");
        // Only a fold result while action already holds 2 changes the action here: a passing
        // isLooseHand roll calls instead, and otherwise foldAction runs. A check/call result, or a
        // fold result with any other current action, leaves the action that was already set.
        if (action == 2 && actionReturnValue == 1) {
            if (isLooseHand(1 << holeCardsType))
                checkOrCallAction();
            else
                foldAction();
        }
        if (actionReturnValue == 0) {
            short start = GameTable.readShort(odsTable, actionMatrixIndex + 3);
            short range = GameTable.readShort(odsTable, actionMatrixIndex + 5);
            // Bet-size entries are two bytes each from odsBetStartIndex: a percentage, then a
            // multiple of the stake. This first loop only logs them.
            for (int i = start; i < start + range; i++) {
                actionMatrixIndex = odsBetStartIndex + (i << 1);
                System.out.println(new StringBuffer().append("\t=====> should bet ").append(odsTable[actionMatrixIndex]).append("% of the time ").append(odsTable[actionMatrixIndex + 1]).append("xBB").toString());
            }
            // The same cumulative draw runs over the entries' percentages, and if none reaches the
            // draw the last entry read is used. The chosen multiple times getStake, minus what is
            // already in, gives the raise: 3 * 20 - 10 = 50.
            probabilitySum = 0;
            randomCoef = GameTable.randomInt(0, 100);
            for (int i = start; i < start + range; i++) {
                actionMatrixIndex = odsBetStartIndex + (i << 1);
                probabilitySum += odsTable[actionMatrixIndex];
                if (randomCoef <= probabilitySum) break;
            }
            System.out.println(new StringBuffer().append("\t=====> random result is : ").append(randomCoef).toString());
            int raiseAmount = odsTable[actionMatrixIndex + 1];
            raiseAmount *= table.getStake();
            PokerPlayer self = this;
            raiseAmount -= amountInPot;
            System.out.println(new StringBuffer().append("\t=====> bet/raise : $").append(odsTable[actionMatrixIndex + 1] * table.getStake()).append(" (").append(odsTable[actionMatrixIndex + 1]).append("xBB)").toString());
            // When getLosses (logged as the number of calls) exceeds 2, the raise grows by
            // getLosses times getScore, so 3 calls with a score of 10 add 30.
            if (table.getLosses() > 2) {
                raiseAmount += table.getLosses() * table.getScore();
                System.out.println("\t=====> bet/raise more because of previous limpers");
            }
            raiseTo(raiseAmount);
        }
    }
    /**
     * Randomized call permission for hands outside the normal range, only when preflopTL is above
     * 50. Positions 0 and 3 use the narrowest call range, 1 a wider one and any other position the
     * widest, and TL above 65 widens positions 0, 1 and 3 further. A hand in range calls on a roll
     * within preflopTL, so TL 70 calls on rolls up to 70; every other case returns false.
     */
    private boolean isLooseHand(int holeCardsMask) {
        if (preflopTL > 50) {
            int absolutePosition = getAbsolutePosition();
            int CALL_RANGE_STARTER = 0;
            if (absolutePosition == 0 || absolutePosition == 3) {
                if (Game.getInstance().options[8] == 0) {
                    CALL_RANGE_STARTER = 0x3fe3e0;
                    if (preflopTL > 65) CALL_RANGE_STARTER |= 0x1008;
                } else {
                    CALL_RANGE_STARTER = 0x38186;
                    if (preflopTL > 65) CALL_RANGE_STARTER |= 0x1f81fe;
                }
            } else if (absolutePosition == 1) {
                if (Game.getInstance().options[8] == 0) {
                    CALL_RANGE_STARTER = 0x3ff3e8;
                    if (preflopTL > 65) CALL_RANGE_STARTER |= 0x16;
                } else {
                    CALL_RANGE_STARTER = 0x1fe1fe;
                    if (preflopTL > 65) CALL_RANGE_STARTER |= 0x1fffffe;
                }
            } else {
                if (Game.getInstance().options[8] == 0) {
                    CALL_RANGE_STARTER = 0x3ff3fe;
                } else {
                    CALL_RANGE_STARTER = 0x1fffffe;
                }
            }
            if ((CALL_RANGE_STARTER & holeCardsMask) != 0) {
                System.out.println("\t=====> hand type is in the loose player range");
                int randomNumber = -1;
                randomNumber = GameTable.randomInt(0, 100);
                if (randomNumber <= preflopTL) {
                    System.out.println(new StringBuffer().append("\t=====> loose random says call ( ").append(randomNumber).append(" / ").append(preflopTL).append(" )").toString());
                    return true;
                } else {
                    System.out.println(new StringBuffer().append("\t=====> loose random says fold ( ").append(randomNumber).append(" / ").append(preflopTL).append(" )").toString());
                    return false;
                }
            } else {
                System.out.println("\t=====> hand type is not in the loose player range");
                return false;
            }
        } else {
            System.out.println("\t=====> player is not loose preflop (TL < 50)");
            return false;
        }
    }
    /**
     * River strategy, shaped like the flop/turn routine but without draws or board-threat flags.
     * Slow play is always ended, manyToAct needs at least half the occupied seats, and every
     * branch of the switch on getHandCategory2 returns after choosing a sizing, call or fold
     * helper.
     */
    private void riverPlay() {
        System.out.println("\t=====> current round : River (nothing yet)");
        PrintStream out = System.out;
        StringBuffer sb = new StringBuffer().append("\t=====> CPU hand rank : ");
        String[] names = HandRankNames.RANK_NAMES;
        PokerPlayer self = this;
        out.println(sb.append(names[this.handRank]).toString());
        int holeUsed = 0;
        for (int i = 0; i < holeCards.length; i++) {
            if (hasHoleCard(holeCards[i])) holeUsed++;
        }
        PrintStream out2 = System.out;
        StringBuffer sb2 = new StringBuffer().append("\t=====> CPU uses ").append(holeUsed).append(" hole cards for hand rank : ");
        String[] names2 = HandRankNames.RANK_NAMES;
        PokerPlayer self2 = this;
        out2.println(sb2.append(names2[this.handRank]).toString());
        System.out.println(new StringBuffer().append("\t=====> CPU has the nuts : ").append(hasNuts()).toString());
        System.out.println(new StringBuffer().append("\t=====> CPU 1st Pair Type                    : ").append(PairStrengthNames.PAIR_NAMES[firstPairType]).toString());
        System.out.println(new StringBuffer().append("\t=====> CPU 2nd Pair Type                    : ").append(PairStrengthNames.PAIR_NAMES[secondPairType]).toString());
        PokerPlayer raiser = getPreflopRaiser();
        PrintStream out3 = System.out;
        StringBuffer sb3 = new StringBuffer().append("\t=====> CPU raised preflop ?     : ");
        PokerPlayer self3 = this;
        out3.println(sb3.append(raisedPreflop[2]).toString());
        PrintStream out4 = System.out;
        StringBuffer sb4 = new StringBuffer().append("\t=====> who raised preflop ?     : ");
        String raiserName;
        if (raiser == null) raiserName = "nobody";
        else raiserName = raiser.playerName;
        out4.println(sb4.append(raiserName).toString());
        System.out.println(new StringBuffer().append("\t=====> did preflop raiser act ? : ").append(preflopRaiserActed()).toString());
        int handCategory = getHandCategory2();
        int potOdds = getPotOdds2();
        int potOddsLimit = getPotOddsLimit();
        PrintStream out5 = System.out;
        StringBuffer sb5 = new StringBuffer().append("\t=====> CPU HAND STRENGTH     : ");
        PokerPlayer self5 = this;
        out5.println(sb5.append(handStrength).toString());
        System.out.println(new StringBuffer().append("\t=====> CPU HAND STRENGTH is in ").append(Game2.CATEGORY_NAMES[handCategory]).append(" Category").toString());
        System.out.println(new StringBuffer().append("\t=====> [player]\tpot odds limit      : ").append(potOddsLimit).append("%").toString());
        System.out.println(new StringBuffer().append("\t=====> [player]\tcall to stack ratio : ").append(getCallToStackRatio2()).append("%").toString());
        boolean multiWay = table.getOccupiedCount() > 2;
        boolean lastToAct = countPlayersToAct() == 0;
        boolean manyToAct = countPlayersToAct() >= table.getOccupiedCount() / 2;
        System.out.println(new StringBuffer().append("\t=====> multiWayPot ?     : ").append(multiWay).toString());
        System.out.println(new StringBuffer().append("\t=====> amILastToAct ?    : ").append(lastToAct).toString());
        System.out.println(new StringBuffer().append("\t=====> manyPeopleToAct ? : ").append(manyToAct).toString());
        boolean canBluffOnThisStreet = true;
        if (isBluffing && (table.getRaiseCount() >= 2 || isAnyoneAllIn())) {
            isBluffing = false;
            canBluffOnThisStreet = false;
            System.out.println("\t=====> @@@ Few raises : I'm not bluffing any more");
        }
        // Slow play never carries on to the river; from here the strong-hand branch bets or raises
        // instead.
        if (isSlowPlaying) {
            isSlowPlaying = false;
            System.out.println("\t=====> @@@ On the river stop slowplaying");
        }
        switch (handCategory) {
            case 0:
            case 1:
                System.out.println("\t=====> @@@ My hand is moderate or weak");
                if (multiWay) {
                    System.out.println("\t=====> @@@ I'm in a multi-way pot");
                    if (canCheck()) {
                        // Multi-way with a weak hand: a bluff needs either a running bluff, or at
                        // most one player behind plus a passing shouldBluff. Otherwise it checks
                        // when possible and folds to any bet.
                        if (isBluffing || (countPlayersToAct() <= 1 && canBluffOnThisStreet == true && shouldBluff())) {
                            System.out.println("\t=====> @@@ Do a bluff (instead of : checked down to the end)");
                            isBluffing = true;
                            betValue();
                            return;
                        } else {
                            System.out.println("\t=====> @@@ Hope the hand will be checked down to the end");
                            callHand();
                            return;
                        }
                    } else {
                        System.out.println("\t=====> @@@ My hand is too weak...");
                        foldHand();
                        return;
                    }
                } else {
                    System.out.println("\t=====> @@@ I'm heads-up");
                    if (canCheck()) {
                        if (isBluffing || (canBluffOnThisStreet == true && shouldBluff())) {
                            System.out.println("\t=====> @@@ Do a bluff (instead of : my hand is too weak to bet)");
                            isBluffing = true;
                            betValue();
                            return;
                        } else if (lastToAct && level > 15) {
                            System.out.println("\t=====> @@@ I'm last to act so I try to bet");
                            betValue();
                            return;
                        } else {
                            System.out.println("\t=====> @@@ My hand is too weak to bet");
                            callHand();
                            return;
                        }
                    } else {
                        if (isBluffing || (canBluffOnThisStreet == true && shouldBluff())) {
                            System.out.println("\t=====> @@@ Do a bluff (instead of : the odds aren't great...)");
                            isBluffing = true;
                            raiseValue();
                            return;
                        } else {
                            System.out.println("\t=====> @@@ My hand is too weak...");
                            foldHand();
                            return;
                        }
                    }
                }
            case 2:
            case 3:
                System.out.println("\t=====> @@@ My hand is good or average");
                // Multi-way with a medium hand and a free check: category 3 leads with a probe bet
                // when many players act behind and a value bet when few do. Category 2 checks only
                // within the pot-odds limit and otherwise goes to foldHand.
                boolean handSuperiority = handCategory == 3;
                if (multiWay) {
                    System.out.println("\t=====> @@@ I'm in a multi-way pot");
                    if (canCheck()) {
                        if (manyToAct) {
                            System.out.println("\t=====> @@@ Many people to act behind be more tight in this case");
                            if (handSuperiority) {
                                System.out.println("\t=====> @@@ My hand is good enough to bet");
                                probeBet();
                                return;
                            }
                            if (potOdds <= potOddsLimit) {
                                System.out.println("\t=====> @@@ I have good odds to call");
                                callHand();
                                return;
                            } else {
                                System.out.println("\t=====> @@@ Odds aren't good enough");
                                foldHand();
                                return;
                            }
                        } else {
                            System.out.println("\t=====> @@@ Not many people to act behind...");
                            if (handSuperiority == true) {
                                System.out.println("\t=====> @@@ My hand is good enough to bet");
                                betValue();
                                return;
                            }
                            if (potOdds <= potOddsLimit) {
                                System.out.println("\t=====> @@@ I have good odds to call");
                                callHand();
                                return;
                            } else {
                                System.out.println("\t=====> @@@ Odds aren't good enough");
                                foldHand();
                                return;
                            }
                        }
                    } else {
                        // Facing one raise, it calls when the hand is category 3 or this player is
                        // last, and pot odds are within the limit. Facing more raises, it calls
                        // with category 3 when last to act, or whenever the call costs at most 10%
                        // of the stack.
                        if (table.getRaiseCount() == 1) {
                            if ((handSuperiority || lastToAct) && potOdds <= potOddsLimit) {
                                System.out.println("\t=====> @@@ One raise but my hand may be good enough");
                                callHand();
                                return;
                            } else {
                                System.out.println("\t=====> @@@ There are people to act behind or my hand isn't strong enough");
                                foldHand();
                                return;
                            }
                        } else {
                            System.out.println("\t=====> @@@ Multiple raise");
                            if (handSuperiority && lastToAct && potOdds <= potOddsLimit) {
                                System.out.println("\t=====> @@@ I have a good hand and I'm last to act");
                                callHand();
                                return;
                            } else if (getCallToStackRatio2() <= 10) {
                                System.out.println("\t=====> @@@ It's cheap enough for the showdown");
                                callHand();
                                return;
                            } else {
                                System.out.println("\t=====> @@@ I have to fold");
                                foldHand();
                                return;
                            }
                        }
                    }
                } else {
                    System.out.println("\t=====> @@@ I'm heads-up");
                    if (canCheck()) {
                        if (lastToAct) {
                            System.out.println("\t=====> @@@ Last chance to make some money...");
                            betValue();
                            return;
                        } else {
                            if (handSuperiority) {
                                System.out.println("\t=====> @@@ I have a good hand : try to get raised");
                                probeBet();
                                return;
                            } else {
                                System.out.println("\t=====> @@@ I have an average hand : see what my opponent does");
                                callHand();
                                return;
                            }
                        }
                    } else {
                        // Heads-up facing a bet: category 3 raises when at most one raise is in.
                        // Otherwise it calls with category 3 within the pot-odds limit, or at a
                        // cost of up to 10% of the stack.
                        if (handSuperiority && table.getRaiseCount() <= 1) {
                            System.out.println("\t=====> @@@ My hand is strong enough to raise");
                            raiseValue();
                            return;
                        } else {
                            System.out.println("\t=====> @@@ Multiple raise call and see...");
                            if (handSuperiority == true && potOdds <= potOddsLimit) {
                                System.out.println("\t=====> @@@ I have a good hand and I'm last to act");
                                callHand();
                                return;
                            } else if (getCallToStackRatio2() <= 10) {
                                System.out.println("\t=====> @@@ It's cheap enough for the showdown");
                                callHand();
                                return;
                            } else {
                                System.out.println("\t=====> @@@ I have to fold");
                                foldHand();
                                return;
                            }
                        }
                    }
                }
            case 4:
                System.out.println("\t=====> @@@ My hand is strong");
                // Strong river hand: it probes when many players act behind, to invite a raise,
                // and bets for value otherwise. Facing bets it raises against one raise multi-way,
                // or up to two raises heads-up, and otherwise calls.
                if (multiWay) {
                    System.out.println("\t=====> @@@ I'm in a multi-way pot");
                    if (canCheck()) {
                        if (manyToAct) {
                            System.out.println("\t=====> @@@ Many people to act behind try to get raised :)");
                            probeBet();
                            return;
                        } else {
                            System.out.println("\t=====> @@@ Not many people to act behind...");
                            betValue();
                            return;
                        }
                    } else {
                        if (table.getRaiseCount() == 1) {
                            System.out.println("\t=====> @@@ One raise but my hand is strong enough");
                            raiseValue();
                            return;
                        } else {
                            System.out.println("\t=====> @@@ Multiple raise call and see...");
                            callHand();
                            return;
                        }
                    }
                } else {
                    System.out.println("\t=====> @@@ I'm heads-up");
                    if (canCheck()) {
                        if (lastToAct) {
                            System.out.println("\t=====> @@@ Last chance to make some money...");
                            betValue();
                            return;
                        } else {
                            System.out.println("\t=====> @@@ Try to get raised");
                            probeBet();
                            return;
                        }
                    } else {
                        if (table.getRaiseCount() <= 2) {
                            System.out.println("\t=====> @@@ My hand is strong enough to raise");
                            raiseValue();
                            return;
                        } else {
                            System.out.println("\t=====> @@@ Multiple raise call and see...");
                            callHand();
                            return;
                        }
                    }
                }
            default : return;
        }
    }
    /**
     * Entry point for an automatic decision. It returns at once while all three roundActions slots
     * are 7, as resetHand leaves them. Otherwise it logs the table and profile, saves action and
     * actionAmount as the check/call fallback, and runs the phase's strategy. It then forces
     * all-in when Game.forceAllIn is set, and may finally apply a random deviation based on level.
     */
    public final void takeDecision() {
        if (!(roundActions[0] != 7 || roundActions[1] != 7 || roundActions[2] != 7)) return;
        PrintStream out6 = System.out;
        StringBuffer sb6 = new StringBuffer().append("\t=====> cPlayer::takeDecision for player (");
        PokerPlayer self6 = this;
        out6.println(sb6.append(playerName).append(")").toString());
        System.out.println(new StringBuffer().append("\t=====> \t>>>>> [").append(holeCardsString()).append("] <<<<<").toString());
        System.out.println(new StringBuffer().append("\t=====> [table]\tpot status is     : ").append(StateNames.STATE_NAMES[table.getTurnState()]).toString());
        System.out.println(new StringBuffer().append("\t=====> [table]\tnumber of raise   : ").append(table.getRaiseCount()).toString());
        System.out.println(new StringBuffer().append("\t=====> [table]\tnumber of call    : ").append(table.getLosses()).toString());
        System.out.println(new StringBuffer().append("\t=====> [table]\tplayers to act    : ").append(countPlayersToAct()).append(" out of ").append(table.getOccupiedCount()).toString());
        System.out.println(new StringBuffer().append("\t=====> [table]\tmoney in the pot  : ").append(table.getPot()).toString());
        System.out.println(new StringBuffer().append("\t=====> [profile] pre-flop TL  : ").append(preflopTL).toString());
        System.out.println(new StringBuffer().append("\t=====> [profile] pre-flop PA  : ").append(preflopPA).toString());
        System.out.println(new StringBuffer().append("\t=====> [profile] post-flop TL : ").append(postflopTL).toString());
        System.out.println(new StringBuffer().append("\t=====> [profile] post-flop PA : ").append(postflopPA).toString());
        System.out.println(new StringBuffer().append("\t=====> [profile] level : ").append(level).toString());
        System.out.println(new StringBuffer().append("\t=====> [profile] bluff : ").append(bluffLevel).toString());
        System.out.println(new StringBuffer().append("\t=====> [player]\tstack             : ").append(getStack()).toString());
        System.out.println(new StringBuffer().append("\t=====> [player]\tM value           : ").append(getMRatio()).append(" (").append(ZoneNames.ZONE_NAMES[getMZone()]).append(")").toString());
        PrintStream out7 = System.out;
        StringBuffer sb7 = new StringBuffer().append("\t=====> [player]\tamount bet so far : ");
        PokerPlayer self7 = this;
        out7.println(sb7.append(amountInPot).toString());
        PrintStream out8 = System.out;
        StringBuffer sb8 = new StringBuffer().append("\t=====> [player]\tamount to call    : ");
        int baseBet = table.getBaseBet();
        PokerPlayer self8 = this;
        out8.println(sb8.append(baseBet - amountInPot).toString());
        System.out.println(new StringBuffer().append("\t=====> [player]\tpot odds          : ").append(getPotOdds2()).append("%").toString());
        System.out.println(new StringBuffer().append("\t=====> [player]\tcan check ?       : ").append(canCheck()).toString());
        System.out.println(new StringBuffer().append("\t=====> [player]\talready act ?     : ").append(hasActedAlready()).toString());
        PokerPlayer lastBettor = table.getPendingSeat();
        PrintStream out9 = System.out;
        StringBuffer sb9 = new StringBuffer().append("\t=====> [player]\tlast bettor       : ");
        String lastBettorName;
        if (lastBettor == null) lastBettorName = "no one";
        else lastBettorName = lastBettor.playerName;
        out9.println(sb9.append(lastBettorName).toString());
        System.out.println(new StringBuffer().append("\t=====> [player]\tbluffing          : ").append(isBluffing).toString());
        System.out.println(new StringBuffer().append("\t=====> [player]\tslowplaying       : ").append(isSlowPlaying).toString());
        PokerPlayer self9 = this;
        // This snapshot is what checkOrCallAction restores and what raiseTo reads to pick action 0
        // or 1, so it must be taken before any strategy code writes action.
        previousAction = this.action;
        PokerPlayer self10 = this;
        previousAmount = actionAmount;
        // Phases 3 and 4 share the flop/turn routine and phase 5 uses the river one; any other
        // phase takes no strategy step.
        switch (table.getPhase()) {
            case 2 : preflopPlay(); break;
            case 3 : logFlopTurnState(); break;
            case 4 : logFlopTurnState(); break;
            case 5 : riverPlay(); break;
            default : break;
        }
        if (Game.forceAllIn) {
            pushAllIn();
        }
        System.out.println("\t=====> ### test level deviation");
        boolean doDeviation = true;
        // Preflop, a deviation is blocked for type-0 hands, pot odds above 50, calls of 10% or
        // more of the stack, or a filtered weak hand while someone is all-in. Postflop it is
        // considered only for categories 1 and 2, and is blocked by pot odds above 50, calls of
        // 15% or more, or a river all-in with category 1. A running bluff always blocks it.
        if (table.getPhase() == 2) {
            int WEAK_HAND_FILTER = 0;
            int playerHandType = 1 << startingHandType();
            // In the four-card variant the filter stays 0, so the all-in weak-hand test never
            // blocks a deviation there.
            if (Game.getInstance().options[8] == 0)
                WEAK_HAND_FILTER = 6175;
            if (startingHandType() == 0) {
                System.out.println("\t=====> ### no deviation because of getStartingHandType()");
                doDeviation = false;
            } else if (getPotOdds2() > 50) {
                System.out.println("\t=====> ### no deviation because of getPotOdds() > 50");
                doDeviation = false;
            } else if (getCallToStackRatio2() >= 10) {
                System.out.println("\t=====> ### no deviation because of getCallToStackRatio() >= 10");
                doDeviation = false;
            } else if (isAnyoneAllIn() == true && (WEAK_HAND_FILTER & playerHandType) != 0) {
                System.out.println("\t=====> ### no deviation because of isAnyOneAllIn() && hand is weak");
                doDeviation = false;
            }
        } else if (getHandCategory2() != 0 && getHandCategory2() != 4 && getHandCategory2() != 3) {
            if (getPotOdds2() > 50) {
                System.out.println("\t=====> ### no deviation because of getPotOdds() > 50");
                doDeviation = false;
            } else if (getCallToStackRatio2() >= 15) {
                System.out.println("\t=====> ### no deviation because of getCallToStackRatio() >= 15");
                doDeviation = false;
            } else if (table.getPhase() == 5 && isAnyoneAllIn() == true && getHandCategory2() < 2) {
                System.out.println("\t=====> ### no deviation because River && isAnyOneAllIn() && getHandCategory()");
                doDeviation = false;
            }
        } else {
            System.out.println("\t=====> ### no deviation because of getHandCategory()");
            doDeviation = false;
        }
        if (isBluffing) {
            doDeviation = false;
        }
        if (!doDeviation) {
            System.out.println("\t=====> ### no deviation");
            return;
        }
        doDeviation = false;
        int randomNumber = -1;
        int randomNumber2 = -1;
        int randomNumber3 = -1;
        // Deviation rolls by level band. Up to 25 it needs roll < 100 - level and roll2 < 67, so
        // level 20 needs under 80 and under 67. From 26 to 50 it needs roll < 75 - level and roll2
        // > level, so level 40 needs under 35 and over 40. From 51 to 75 it needs roll < 88 -
        // level and two rolls above level; above 75, roll < 100 - level and two rolls above level.
        if (level <= 25) {
            randomNumber = GameTable.randomInt(0, 100);
            randomNumber2 = GameTable.randomInt(0, 100);
            if (randomNumber < 100 - level && randomNumber2 < 67) doDeviation = true;
            System.out.println(new StringBuffer().append("\t=====> ### level [0, 25] : ").append(randomNumber).append(" / ").append(100 - level).append(" && ").append(randomNumber2).append(" / ").append(67).toString());
        } else if (level <= 50) {
            randomNumber = GameTable.randomInt(0, 100);
            randomNumber2 = GameTable.randomInt(0, 100);
            if (randomNumber < 100 - level - 25 && randomNumber2 > level) doDeviation = true;
            System.out.println(new StringBuffer().append("\t=====> ### level [25, 50] : ").append(randomNumber).append(" / ").append(100 - level - 25).append(" && ").append(randomNumber2).append(" / ").append(level).toString());
        } else if (level <= 75) {
            randomNumber = GameTable.randomInt(0, 100);
            randomNumber2 = GameTable.randomInt(0, 100);
            randomNumber3 = GameTable.randomInt(0, 100);
            if (randomNumber < 100 - level - 12 && randomNumber2 > level && randomNumber3 > level) doDeviation = true;
            System.out.println(new StringBuffer().append("\t=====> ### level [50, 75] : ").append(randomNumber).append(" / ").append(100 - level - 12).append(" && ").append(randomNumber2).append(" / ").append(level).append(" && ").append(randomNumber3).append(" / ").append(level).toString());
        } else {
            randomNumber = GameTable.randomInt(0, 100);
            randomNumber2 = GameTable.randomInt(0, 100);
            randomNumber3 = GameTable.randomInt(0, 100);
            if (randomNumber < 100 - level && randomNumber2 > level && randomNumber3 > level) doDeviation = true;
            System.out.println(new StringBuffer().append("\t=====> ### level [75, 100] : ").append(randomNumber).append(" / ").append(100 - level).append(" && ").append(randomNumber2).append(" / ").append(level).append(" && ").append(randomNumber3).append(" / ").append(level).toString());
        }
        if (!doDeviation) {
            System.out.println("\t=====> ### no deviation");
            return;
        }
        PokerPlayer self32 = this;
        // Deviation effects: a bet or raise becomes check/call at level 50 or less, and above 50
        // shrinks to a third of its amount unless that falls under the minimum raise. A call
        // becomes a fold only on the flop or turn, and a fold becomes check/call. Other actions
        // are kept.
        switch (action) {
            case 0 : case 1 :
                if (level <= 50) {
                    System.out.println("\t=====> ### deviate from Bet/Raise to Check/Call");
                    checkOrCallAction();
                    return;
                }
                int callAmount = table.getBaseBet();
                PokerPlayer self34 = this;
                callAmount -= amountInPot;
                callAmount += table.getMaxBet();
                PokerPlayer self35 = this;
                // An actionAmount of 300 gives 100; against a minimum raise of 120 that
                // check/calls instead.
                int halfCallAmount = actionAmount / 3;
                if (halfCallAmount < callAmount) {
                    System.out.println("\t=====> ### deviate from Bet/Raise to Check/Call (curBet < minBet)");
                    checkOrCallAction();
                    return;
                }
                System.out.println("\t=====> ### deviate from Bet/Raise to Bet/Raise less");
                raiseTo(roundToChipUnit(halfCallAmount));
                break;
            case 2 :
                if (table.getPhase() != 2 && table.getPhase() != 5) {
                    System.out.println("\t=====> ### deviate from Call to Fold");
                    foldAction();
                    return;
                }
                break;
            case 4 :
                System.out.println("\t=====> ### deviate from Fold to Check/Call");
                checkOrCallAction();
                return;
            default :
                break;
        }
    }
    /**
     * Sets a fold with no amount, but keeps a committed player in the hand. When chips are already
     * in the pot and the remaining chips are at most a quarter of that amount, or no more than the
     * stake, it check/calls instead. For example, 90 chips behind 400 in the pot is 22%, so the
     * player cannot fold.
     */
    private void foldAction() {
        action = 4;
        actionAmount = 0;
        PokerPlayer self = this;
        if (amountInPot > 0 && (chips * 100 / amountInPot <= 25 || chips <= table.getStake())) {
            System.out.println("\t=====> WE CAN NOT FOLD BECAUSE OF COMMITMENT");
            checkOrCallAction();
            return;
        }
    }
    /**
     * Check/call restores the action and amount saved by takeDecision instead of computing a call
     * here. If roundActions slot 0 is not 7 and that amount reaches two thirds of the stack, it
     * becomes the whole stack; any amount at or above the stack becomes all-in (5). With 300
     * chips, a 210 call exceeds 200 and turns into a 300 all-in.
     */
    private void checkOrCallAction() {
        action = previousAction;
        actionAmount = previousAmount;
        int index = 0;
        PokerPlayer self = this;
        if (roundActions[index] != 7 && actionAmount >= 2 * chips / 3) {  // if the amount to call is near from my stack size => go All-In
            System.out.println("\t=====> CALL AMOUNT IS NEAR 2/3 OF MY CHIP COUNT SO PUSH ALL-IN");
            actionAmount = chips;
        }
        if (actionAmount >= chips) {  // we can't call more than we have
            action = 5;
            actionAmount = chips;
        }
    }
    /**
     * Bet or raise to the given amount. When raising is unavailable (roundActions slot 0 is 7) it
     * falls back to check/call. The action is 0 when the saved action was 2 and 1 otherwise, and
     * always 0 preflop when this seat is table.currentSeat. The amount is lifted to the owed
     * amount plus getMaxBet, so owed 50 with maxBet 50 turns a proposed 80 into 100. Then the
     * two-thirds rule and the stack cap apply as in checkOrCallAction.
     */
    private void raiseTo(int betAmount) {
        int index = 0;
        PokerPlayer self = this;
        if (roundActions[index] == 7) {
            checkOrCallAction();
            return;
        }
        int curBet = table.getBaseBet();
        PokerPlayer self2 = this;
        int minBetToRaise = curBet - amountInPot;
        minBetToRaise += table.getMaxBet();
        action = previousAction == 2 ? (byte) 0 : (byte) 1;
        actionAmount = betAmount;
        if (table.getPhase() == 2 && table.currentSeat == seatIndex) {
            action = 0;
        }
        if (actionAmount < minBetToRaise) actionAmount = minBetToRaise; // bet/raise amount can't be smaller than minimum raise amount
        if (actionAmount >= 2 * chips / 3) {  // if the bet amount is near from my stack size => go All-In
            System.out.println("\t=====> BET/RAISE AMOUNT IS NEAR 2/3 OF MY CHIP COUNT SO PUSH ALL-IN");
            actionAmount = chips;
        }
        if (actionAmount >= chips) {  // we can't bet/raise more than we have
            action = 5;
            actionAmount = chips;
        }
    }
    /**
     * Rounds to the nearest multiple of getScore, with an exact half rounding down: with a unit of
     * 10, 125 becomes 120 and 126 becomes 130.
     */
    private int roundToChipUnit(int cashAmount) {
        int chipUnit = table.getScore();
        int chipAmount = cashAmount / chipUnit;
        int remainder = cashAmount % chipUnit;
        int roundedAmount = chipAmount * chipUnit;
        if (remainder > chipUnit / 2) roundedAmount += chipUnit;
        return roundedAmount;
    }
    /**
     * Looks up positionTable with row active count - 2 and column the number of seats before this
     * player. A negative index, such as fewer than two active seats, returns 3.
     */
    private int getAbsolutePosition() {
        int currentPlayerIsSmallBlind = table.getActiveCount() - 2;
        int nbPlayersToAct = table.countSeatsBefore(this);
        if (currentPlayerIsSmallBlind >= 0 && nbPlayersToAct >= 0)
            return positionTable[currentPlayerIsSmallBlind][nbPlayersToAct];
        else
            return 3;
    }
    /**
     * Amount still owed as a percentage of the pot, so owing 50 into a 200 pot gives 25. An empty
     * pot returns 0 before dividing.
     */
    private int getPotOdds2() {  // in percent
        int pot = table.getPot();
        int potSize = table.getBaseBet();
        PokerPlayer self = this;
        potSize -= amountInPot;
        if (pot == 0) return 0;  // if no money in pot, return 0
        return (potSize * 100) / pot;
    }
    /**
     * Amount owed as a percentage of the stack, so owing 30 from 400 gives 7. It returns 100 when
     * the call takes the whole stack or the stack is empty.
     */
    private int getCallToStackRatio2() {  // in percent
        int stackSize = getStack();
        int betSize = table.getBaseBet();
        PokerPlayer self = this;
        betSize -= amountInPot;
        if (betSize >= stackSize || stackSize == 0) return 100;
        return (betSize * 100) / stackSize;
    }
    /**
     * Compares a hole card with a nut candidate. Rank 13 on either card matches any rank, suit 4
     * on either matches any suit, and both rank and suit must match.
     */
    private static boolean matchesHandFilter(HoleCard card1, HoleCard card2) {
        boolean filterHasJoker = card1.getRank() == 13 || card2.getRank() == 13;
        boolean filterIsSuited = card1.getSuit() == 4 || card2.getSuit() == 4;
        boolean highCardEquals = filterHasJoker ? true : card1.getRank() == card2.getRank();
        boolean lowCardEquals = filterIsSuited ? true : card1.getSuit() == card2.getSuit();
        return highCardEquals && lowCardEquals ? true : false;
    }
    /**
     * True when some pair of hole cards matches the two candidate cards CardTable lists for the
     * highest flag set in its handFlags. Preflop only a two-card hand of two rank-12 cards goes on
     * to that test, and the four-card variant returns false. Each pair is first ordered higher
     * rank first, or higher suit first on equal ranks, with the wildcard rank 13 and suit 4
     * sorting lowest.
     */
    final boolean hasNuts() {
        HoleCard tempHoleCard1 = null;
        HoleCard tempHoleCard2 = null;
        HoleCard candidate1 = null;
        HoleCard candidate2 = null;
        boolean nutsFound = false;
        for (int i = 0; i < holeCards.length; i++) {
            for (int j = i + 1; j < holeCards.length; j++) {
                tempHoleCard1 = holeCards[i];
                tempHoleCard2 = holeCards[j];
                if (table.getPhase() == 2) {
                    if (Game.getInstance().options[8] != 0) return false;
                    if (tempHoleCard1.getRank() != 12) return false;
                    if (tempHoleCard2.getRank() != 12) return false;
                }
                byte valueA = tempHoleCard1.getRank() == 13 ? (byte) -1 : tempHoleCard1.getRank();
                byte valueB = tempHoleCard2.getRank() == 13 ? (byte) -1 : tempHoleCard2.getRank();
                if (valueA != valueB) {
                    HoleCard higherCard = (valueA > valueB) ? tempHoleCard1 : tempHoleCard2;
                    HoleCard lowerCard = (valueA > valueB) ? tempHoleCard2 : tempHoleCard1;
                    tempHoleCard1 = higherCard;
                    tempHoleCard2 = lowerCard;
                } else {
                    byte suitA = tempHoleCard1.getSuit() == 4 ? (byte) -1 : tempHoleCard1.getSuit();
                    byte suitB = tempHoleCard2.getSuit() == 4 ? (byte) -1 : tempHoleCard2.getSuit();
                    if (suitA != suitB) {
                        HoleCard higherCard = (suitA > suitB) ? tempHoleCard1 : tempHoleCard2;
                        HoleCard lowerCard = (suitA > suitB) ? tempHoleCard2 : tempHoleCard1;
                        tempHoleCard1 = higherCard;
                        tempHoleCard2 = lowerCard;
                    }
                }
                // Finds the highest set flag among bits 10 down to 0 of handFlags; if none is set,
                // the loop ends with maxBit 0.
                int maxBit = 0;
                for (int bit = 0; bit < 11; bit++) {
                    maxBit = 10 - bit;
                    if ((CardTable.handFlags & 1 << maxBit) != 0) break;
                }
                // Without a candidate table the inner loop stops, and the method ends by returning
                // false.
                if (CardTable.candidates == null)
                    break;
                candidate1 = CardTable.candidates[maxBit][0];
                candidate2 = CardTable.candidates[maxBit][1];
                boolean cardA = matchesHandFilter(tempHoleCard1, candidate1);
                boolean cardB = matchesHandFilter(tempHoleCard2, candidate2);
                nutsFound = cardA && cardB ? true : false;
                if (nutsFound) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Same top-flag scan as in hasNuts, returned on its own for comparison with handRank; 0 when
     * no flag is set.
     */
    private static int highestRankBit() {
        for (int i = 10; i > -1; i--) {
            if ((CardTable.handFlags & 1 << i) != 0)
                return i;
        }
        return 0;
    }
    /**
     * True when any of the four suits has two or more cards in CardTable.suitCounts.
     */
    private static boolean hasFlushOnBoard() {
        for (int i = 0; i < 4; i++) {
            if (CardTable.suitCounts[i] >= 2) return true;
        }
        return false;
    }
    /**
     * Grades a rank against CardTable.lowestRank and bestRank: 2 below the lowest, 3 equal to it,
     * 4 below the best, 5 equal to it, 6 otherwise.
     */
    private static byte classifyHandSlot(int val) {
        if (val < CardTable.lowestRank) return 2;
        else if (val == CardTable.lowestRank) return 3;
        if (val < CardTable.bestRank) return 4;
        else if (val == CardTable.bestRank) return 5;
        else return 6;
    }
    /**
     * Recomputes outs, straight and flush draw flags and pair types from the board and each pair
     * of hole cards. Ranks are stored one bit above their value, with the ace also at bit 0, so
     * five-bit windows can find the lowest straight too. Outs add 4 per straight completion rank
     * and 9 per flush draw, summed over every hole-card pair, while the straight flags keep the
     * result of the last pair examined.
     */
    final void updateDrawInfo() {
        outsCount = 0;
        hasFlushDraw = false;
        hasInsideStraightDraw = false;
        hasOpenEndedStraightDraw = false;
        firstPairType = 0;
        secondPairType = 0;
        HoleCard[] tempBoardCards = table.getHand();
        byte phase = table.getPhase();
        int[] boardBitMask = new int[4];
        // Number of board cards read: 3 + (phase - 3), which equals the phase number, giving 3 on
        // the flop, 4 on the turn and 5 on the river.
        int maxi = 3 + (phase - 3);
        for (int i = 0; i < maxi; i++) {
            byte boardSuit = tempBoardCards[i].getSuit();
            byte boardRank = tempBoardCards[i].getRank();
            boardBitMask[boardSuit] |= 1 << (boardRank + 1);
            if (boardRank == 12) boardBitMask[boardSuit] |= 1; // handle Ace
        }
        for (int i = 0; i < holeCards.length; i++) {
            for (int j = i + 1; j < holeCards.length; j++) {
                int[] HoleCardBitMask = new int[4];
                byte holeCardSuit_1 = holeCards[i].getSuit();
                byte holeCardRank_1 = holeCards[i].getRank();
                HoleCardBitMask[holeCardSuit_1] |= 1 << (holeCardRank_1 + 1);
                if (holeCardRank_1 == 12) HoleCardBitMask[holeCardSuit_1] |= 1; // handle Ace
                byte holeCardSuit_2 = holeCards[j].getSuit();
                byte holeCardRank_2 = holeCards[j].getRank();
                HoleCardBitMask[holeCardSuit_2] |= 1 << (holeCardRank_2 + 1);
                if (holeCardRank_2 == 12) HoleCardBitMask[holeCardSuit_2] |= 1; // handle Ace
                int boardR = boardBitMask[0] | boardBitMask[1] | boardBitMask[2] | boardBitMask[3];
                int holeCardR = HoleCardBitMask[0] | HoleCardBitMask[1] | HoleCardBitMask[2] | HoleCardBitMask[3];
                int nbStraightDrawOuts = 0;
                int lastRankStraightDraw = -1;
                // Slides a five-bit window from bit 9 down to bit 0. Only windows where some
                // hole-card bit is not already on the board are examined. A full window is a made
                // straight and ends the scan; otherwise each single missing bit whose removal
                // leaves the rest covered is a one-card completion.
                for (int bit = 9; bit > -1; bit--) {
                    int boardTemp = (boardR >> bit) & 0x1F;  // get 5 bit board
                    int holeCardTemp = (holeCardR >> bit) & 0x1F;  // get 5 bit hand
                    if ((boardTemp & holeCardTemp) != holeCardTemp) { // if some hand bit is not set in the 5 bit board
                        int bitMask = boardTemp | holeCardTemp;
                        if (bitMask == 0x1F) break;  // we have a straight already
                        for (int bit5Try = 0; bit5Try < 5; bit5Try++) {  // try to complete the straight
                            int holeCardTemp2 = (0x1F & ~(1 << bit5Try));
                            if ((bitMask & holeCardTemp2) == holeCardTemp2) {  // if succeeded
                                // Converts the window bit back to a rank: bit 0 is the low ace
                                // (12), and any other bit b is rank b - 1. For example, ranks 4-7
                                // on bits 5-8 are completed at bit 9 (rank 8) and bit 4 (rank 3):
                                // two distinct ranks, an open-ended draw worth 8 outs.
                                int drawRank = bit + bit5Try;
                                drawRank = drawRank == 0 ? 12 : drawRank - 1;
                                // Only a repeat of the immediately previous completion rank is
                                // skipped.
                                if (drawRank != lastRankStraightDraw) {
                                    nbStraightDrawOuts++;
                                    lastRankStraightDraw = drawRank;
                                }
                            }
                        }
                    }
                }
                // One distinct completion rank is an inside draw and two are an open-ended draw;
                // each completion adds 4 outs.
                hasInsideStraightDraw = (nbStraightDrawOuts == 1);
                hasOpenEndedStraightDraw = (nbStraightDrawOuts == 2);
                outsCount += nbStraightDrawOuts << 2;

                for (int suit = 0; suit < 4; suit++) {
                    int sameSuitInHolecards = 0;
                    int boardAndHole = boardBitMask[suit] | HoleCardBitMask[suit];
                    // Counts bits 1 to 13 only, so the duplicate ace bit 0 is not counted twice.
                    // Exactly four cards of a suit make a flush draw worth 9 outs.
                    for (int i1 = 1; i1 < 14; i1++) {
                        if ((boardAndHole & (1 << i1)) != 0) {
                            sameSuitInHolecards++;
                        }
                    }
                    if (sameSuitInHolecards == 4) {
                        hasFlushDraw = true;
                        outsCount += 9;
                    }
                }
                // With both a flush draw and a straight draw, subtracts the number of completion
                // ranks rather than their outs, so open-ended plus flush gives 8 + 9 - 2 = 15.
                if (hasFlushDraw) {
                    if (hasInsideStraightDraw || hasOpenEndedStraightDraw) {
                        outsCount -= nbStraightDrawOuts;
                    }
                }
                PokerPlayer self20 = this;
                // Pair types come from the evaluated slots. When both cards of the first pair
                // (slots 0-1) or the second pair (slots 2-3) satisfy table.hasHoleCardMatch, the
                // type is 1; otherwise classifyHandSlot grades that pair's rank. Only handRank 2
                // or 3 sets the first type, and only 3 the second.
                if (handRank == 2 || handRank == 3) {
                    PokerPlayer self21 = this;
                    PokerPlayer self22 = this;
                    if (table.hasHoleCardMatch(boardRanks[0], boardSuits[0]) && table.hasHoleCardMatch(boardRanks[1], boardSuits[1])) {
                        firstPairType = 1;
                    } else firstPairType = classifyHandSlot(boardRanks[0]);
                }
                if (handRank == 3) {
                    PokerPlayer self23 = this;
                    PokerPlayer self24 = this;
                    if (table.hasHoleCardMatch(boardRanks[2], boardSuits[2]) && table.hasHoleCardMatch(boardRanks[3], boardSuits[3])) {
                        secondPairType = 1;
                    } else secondPairType = classifyHandSlot(boardRanks[2]);
                }
            }
        }
    }
    private boolean hasStraightDraw() {
        return (hasInsideStraightDraw || hasOpenEndedStraightDraw) == true ? true : false;
    }
    private boolean hasStraightOrFlushDraw() {
        PokerPlayer self = this;
        return (hasFlushDraw || hasStraightDraw()) == true ? true : false;
    }
    /**
     * Splits handStrength (0..1000 from computeHandStrength) into categories 0 to 4. Option 8
     * equal to 1 uses cut points 750, 850, 900 and 950, and any other value uses 350, 500, 750 and
     * 900. A strength of 620 is category 2 with two cards and 0 with four.
     */
    public final int getHandCategory2() {
        int result;
        if (Game.getInstance().options[8] == 1) {
            PokerPlayer self = this;
            if (handStrength >= 950) result = 4;
            else {
                PokerPlayer self2 = this;
                if (handStrength >= 900) result = 3;
                else {
                    PokerPlayer self3 = this;
                    if (handStrength >= 850) result = 2;
                    else {
                        PokerPlayer self4 = this;
                        if (handStrength >= 750) result = 1;
                        else result = 0;
                    }
                }
            }
        } else {
            PokerPlayer self = this;
            if (handStrength >= 900) result = 4;
            else {
                PokerPlayer self2 = this;
                if (handStrength >= 750) result = 3;
                else {
                    PokerPlayer self3 = this;
                    if (handStrength >= 500) result = 2;
                    else {
                        PokerPlayer self4 = this;
                        if (handStrength >= 350) result = 1;
                        else result = 0;
                    }
                }
            }
        }
        return result;
    }
    /**
     * M ratio: the stack divided by stake plus score, with integer division, and 0 when that sum
     * is 0. A stack of 600 with 20 + 10 gives 20.
     */
    private int getMRatio() {
        int m_blindVal = table.getStake() + table.getScore();
        if (m_blindVal == 0) return 0;
        return getStack() / m_blindVal;
    }
    /**
     * M of 0-1 is zone 4, 2-5 zone 3, 6-10 zone 2, 11-19 zone 1, and 20 and up zone 0; M 15 gives
     * zone 1.
     */
    public final int getMZone() {
        int result;
        int m_value = getMRatio();
        if (m_value <= 1) result = 4;
        else if (m_value <= 5) result = 3;
        else if (m_value <= 10) result = 2;
        else if (m_value < 20) result = 1;
        else result = 0;
        return result;
    }
    /**
     * Walks every seat after the cursor, wrapping round to the one before it, and counts active
     * seats with chips that have not acted; the cursor seat itself is never counted.
     */
    private int countPlayersToAct() {
        int count = 0;
        PokerPlayer tempPlayer = null;
        int curPlayer = table.getCursor();
        for (int loopCounter = (curPlayer + 1) % table.getSeatCount(); loopCounter != curPlayer; loopCounter = (loopCounter + 1) % table.getSeatCount()) {
            tempPlayer = table.getSeat(loopCounter);
            if (table.isSeatActive(loopCounter) && !tempPlayer.isBroke() && !tempPlayer.hasActed) {
                count++;
            }
        }
        return count;
    }
    /**
     * A check is possible when roundActions slot 1 holds 3.
     */
    private boolean canCheck() {
        PokerPlayer self = this;
        return roundActions[1] == 3 /* ACTION_CHECK */ ? true : false;
    }
    /**
     * act increments actionCount and resetHand clears it, so this reports whether act has run
     * since the last resetHand.
     */
    private boolean hasActedAlready() {
        PokerPlayer self = this;
        return (actionCount != 0) ? true : false;
    }
    /**
     * Returns this player first if it raised preflop, then the first active seat with chips after
     * the cursor that has raisedPreflop[2] set, and null when there is none.
     */
    private PokerPlayer getPreflopRaiser() {
        PokerPlayer self = this;
        if (raisedPreflop[2]) {
            return this;
        }
        PokerPlayer tempPlayer = null;
        int cursor = table.getCursor();
        for (int i = (cursor + 1) % table.getSeatCount(); i != cursor; i = (i + 1) % table.getSeatCount()) {
            tempPlayer = table.getSeat(i);
            if (!(!table.isSeatActive(i) || tempPlayer.isBroke() || !tempPlayer.raisedPreflop[2])) {
                return tempPlayer;
            }
        }
        return null;
    }
    /**
     * False when Game2.isBlocked() or no preflop raiser exists; otherwise that player's hasActed
     * flag.
     */
    private boolean preflopRaiserActed() {
        Object guard = null;
        if (Game2.isBlocked()) {
            return false;
        }
        PokerPlayer preflopRaiser = getPreflopRaiser();
        if (preflopRaiser == null) {
            return false;
        }
        PokerPlayer pokerPlayer2 = this;
        return preflopRaiser.hasActed;
    }
    /**
     * Any active seat other than the cursor's with an empty stack counts, since isBroke tests a
     * stack of 0 or less.
     */
    private boolean isAnyoneAllIn() {
        PokerPlayer tempPlayer = null;
        int cursor = table.getCursor();
        for (int i = (cursor + 1) % table.getSeatCount(); i != cursor; i = (i + 1) % table.getSeatCount()) {
            tempPlayer = table.getSeat(i);
            if (table.isSeatActive(i) && tempPlayer.isBroke()) {
                return true;
            }
        }
        return false;
    }
    /**
     * For a computer player, sets handRank and then handStrength, an equity from 0 to 1000 against
     * every possible opponent two-card holding, each weighted by preflopEquityTable. Other players
     * only get handRank. The four-card variant ranks through computeBestHandRank, and the two-card
     * one through CardTable.classifyHand with boardRanks and boardSuits passed as its rank and
     * suit arrays.
     */
    public final void computeHandStrength() {
        if (isComputer()) {
            handStrength = 0;
            PokerPlayer self5 = this;
            // weights[0]: opponent hands we beat, weights[1]: ties, weights[2]: hands that beat us
            int[] weights = new int[4];
            int[] villainHand = new int[4];
            int[] villainHandRank = new int[5];
            int[] villainHandSuits = new int[5];
            if (Game.getInstance().options[8] == 1) {
                self5.handRank = self5.computeBestHandRank();
            } else {
                self5.handRank = CardTable.classifyHand(self5.suitMasks, self5.boardRanks, self5.boardSuits);
            }
            // The opponent mask starts as suitMasks without this player's hole cards; each
            // candidate pair is ORed in and cleared again after it is scored.
            for (int i = 0; i < 4; i++) {
                villainHand[i] = self5.suitMasks[i];
            }
            for (int i = 0; i < self5.holeCards.length; i++) {
                villainHand[self5.holeCards[i].getSuit()] -= 1 << self5.holeCards[i].getRank();
            }
            // Enumerates each unordered pair of cards not in suitMasks exactly once. In the first
            // card's suit, the assignment inside the condition starts the second rank just above
            // the first, and a first card of rank 12 has no partner there.
            for (int hrSuit1 = 0; hrSuit1 < 4; hrSuit1++) {
                for (int hrRank1 = 0; hrRank1 < 13; hrRank1++) {
                    if (((self5.suitMasks[hrSuit1] >> hrRank1) & 1) == 0) {
                        for (int hrSuit2 = hrSuit1; hrSuit2 < 4; hrSuit2++) {
                            for (int hrRank2 = 0; hrRank2 < 13; hrRank2++) {
                                // in the first card's suit, start right after the first card
                                if ((hrSuit2 != hrSuit1 || hrRank2 != 0 || (hrRank2 = hrRank1 + 1) != 13) && ((self5.suitMasks[hrSuit2] >> hrRank2) & 1) == 0) {
                                    villainHand[hrSuit1] |= 1 << hrRank1;
                                    villainHand[hrSuit2] |= 1 << hrRank2;
                                    int row = hrRank1;
                                    int col = hrRank2;
                                    // Table index: in the same suit, row takes the higher rank,
                                    // and in different suits the lower, so suited and offsuit
                                    // combinations of the same two ranks read different cells.
                                    if (hrSuit1 == hrSuit2) {
                                        if (row < col) {
                                            int temp = row;
                                            row = col;
                                            col = temp;
                                        }
                                    } else if (row > col) {
                                        int temp = row;
                                        row = col;
                                        col = temp;
                                    }
                                    // Weights below 600 are added to the win total without
                                    // evaluating the opponent's hand.
                                    if (preflopEquityTable[row][col] < 600) {
                                        weights[0] += preflopEquityTable[row][col];
                                        villainHand[hrSuit1] &= ~(1 << hrRank1);
                                        villainHand[hrSuit2] &= ~(1 << hrRank2);
                                    } else {
                                        byte villainRank = CardTable.classifyHand(villainHand, villainHandRank, villainHandSuits);
                                        // compareInts on the hand ranks decides first, and
                                        // compareHands on the five slots breaks equal ranks.
                                        // Negative means the opponent is worse (weights[0]),
                                        // positive better (weights[2]), and zero a tie
                                        // (weights[1]).
                                        int handDiff = CardTable.compareInts(villainRank, self5.handRank);
                                        if (handDiff == 0) {
                                            handDiff = CardTable.compareHands(villainHandRank, self5.boardRanks, villainRank);
                                        }
                                        int outcome;
                                        if (handDiff < 0) {
                                            outcome = 0;
                                        } else if (handDiff > 0) {
                                            outcome = 2;
                                        } else {
                                            outcome = 1;
                                        }
                                        weights[outcome] += preflopEquityTable[row][col];
                                        villainHand[hrSuit1] &= ~(1 << hrRank1);
                                        villainHand[hrSuit2] &= ~(1 << hrRank2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Ties count half: 600 wins, 100 ties and 300 losses by weight give (600 + 50) * 1000
            // / 1000 = 650.
            self5.equityScore = (weights[0] + (weights[1] >> 1)) * 1000 / (weights[0] + weights[1] + weights[2]);
            self5.handStrength = self5.equityScore;
        } else {
            if (Game.getInstance().options[8] == 1) {
                handRank = computeBestHandRank();
            } else {
                handRank = CardTable.classifyHand(suitMasks, boardRanks, boardSuits);
            }
        }
    }
    /**
     * Four-card ranking: tries every choice of three board cards with two hole cards, classifies
     * each five-card set and keeps the best. The running best starts from the current handRank
     * field, which resetHand sets to 0. heroHand is rebuilt for each combination, villainHand
     * keeps the best combination's suit masks, and tempRanks/tempSuits keep its slots. At the end
     * the best set is reclassified, so boardRanks, boardSuits and handRank describe it.
     */
    private byte computeBestHandRank() {
        int[] heroHand = new int[suitMasks.length];
        int[] villainHand = new int[suitMasks.length];
        for (int i = 0; i < suitMasks.length; i++) {
            heroHand[i] = 0;
        }
        // Board cards are counted as the non-null entries of table.hand; with fewer than three, no
        // combination is tried.
        int nbBoardCards = 0;
        for (int i = 0; i < table.hand.length; i++) {
            if (table.hand[i] != null) nbBoardCards++;
        }
        int[] tempRanks = new int[boardRanks.length];
        int[] tempSuits = new int[boardSuits.length];
        for (int i = 0; i < boardRanks.length; i++) {
            tempRanks[i] = boardRanks[i];
        }
        for (int i = 0; i < boardSuits.length; i++) {
            tempSuits[i] = boardSuits[i];
        }
        // exactly three board cards and two hole cards per combination
        for (int bIndex1 = 0; bIndex1 < nbBoardCards; bIndex1++) {
            for (int bIndex2 = bIndex1 + 1; bIndex2 < nbBoardCards; bIndex2++) {
                for (int bIndex3 = bIndex2 + 1; bIndex3 < nbBoardCards; bIndex3++) {
                    heroHand[table.hand[bIndex1].getSuit()] |= 1 << table.hand[bIndex1].getRank();
                    heroHand[table.hand[bIndex2].getSuit()] |= 1 << table.hand[bIndex2].getRank();
                    heroHand[table.hand[bIndex3].getSuit()] |= 1 << table.hand[bIndex3].getRank();
                    for (int hrIndex1 = 0; hrIndex1 < holeCards.length; hrIndex1++) {
                        for (int hrIndex2 = hrIndex1 + 1; hrIndex2 < holeCards.length; hrIndex2++) {
                            heroHand[holeCards[hrIndex1].getSuit()] |= 1 << holeCards[hrIndex1].getRank();
                            heroHand[holeCards[hrIndex2].getSuit()] |= 1 << holeCards[hrIndex2].getRank();
                            byte handRank_ = CardTable.classifyHand(heroHand, boardRanks, boardSuits);
                            // When the ranks are equal, compareHands returning 1 means the new
                            // slots beat the stored best; otherwise the new set is taken only when
                            // no best has been stored yet, that is when villainHand is all zero.
                            if (handRank_ >= handRank) {
                                boolean isBetterHand = false;
                                if (handRank_ == handRank) {
                                    int diff = CardTable.compareHands(boardRanks, tempRanks, handRank);
                                    if (diff == 1) // is hand better than previous one ?
                                        isBetterHand = true;
                                    else {
                                        for (int i = 0; i < heroHand.length; i++) {
                                            if (villainHand[i] != 0) {
                                                isBetterHand = false;
                                                break;
                                            }
                                            isBetterHand = true;
                                        }
                                    }
                                    handRank = handRank_;
                                } else {
                                    isBetterHand = true;
                                    handRank = handRank_;
                                }

                                if (isBetterHand) {
                                    for (int i = 0; i < boardRanks.length; i++) {
                                        tempRanks[i] = boardRanks[i];
                                    }
                                    for (int i = 0; i < boardSuits.length; i++) {
                                        tempSuits[i] = boardSuits[i];
                                    }
                                    for (int i = 0; i < heroHand.length; i++) {
                                        villainHand[i] = heroHand[i];
                                    }
                                }
                            }
                            // Removing the hole-card bits after each test leaves heroHand holding
                            // only the three board cards for the next pair; the board bits are
                            // removed after both hole-card loops.
                            heroHand[holeCards[hrIndex1].getSuit()] &= ~(1 << holeCards[hrIndex1].getRank());
                            heroHand[holeCards[hrIndex2].getSuit()] &= ~(1 << holeCards[hrIndex2].getRank());
                        }
                    }
                    heroHand[table.hand[bIndex1].getSuit()] &= ~(1 << table.hand[bIndex1].getRank());
                    heroHand[table.hand[bIndex2].getSuit()] &= ~(1 << table.hand[bIndex2].getRank());
                    heroHand[table.hand[bIndex3].getSuit()] &= ~(1 << table.hand[bIndex3].getRank());
                }
            }
        }
        if (nbBoardCards > 0) {
            for (int i = 0; i < boardRanks.length; i++) {
                boardRanks[i] = tempRanks[i];
            }
            for (int i = 0; i < boardSuits.length; i++) {
                boardSuits[i] = tempSuits[i];
            }
            handRank = CardTable.classifyHand(villainHand, boardRanks, boardSuits);
        }
        return handRank;
    }
    /**
     * Returns 0 while Game2.isLocked().
     */
    public final int getHandStrength() {
        Object guard = null;
        if (Game2.isLocked()) {
            return 0;
        }
        return handStrength;
    }
    /**
     * False when any active seat after table.getCursor() is neither table.cursorSeat nor
     * table.currentSeat; the getCursor seat itself is not visited.
     */
    private boolean isHeadsUp() {
        PokerPlayer tempPlayer = null;
        int cursorSeat = table.getCursor();
        for (int max = (cursorSeat + 1) % table.getSeatCount(); max != cursorSeat; max = (max + 1) % table.getSeatCount()) {
            tempPlayer = table.getSeat(max);
            if (table.isSeatActive(max) && (tempPlayer.seatIndex != table.cursorSeat) && (tempPlayer.seatIndex != table.currentSeat)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Builds a default player through the main constructor, with the name from Game.getText(3209),
     * type 11, controller kind 1 (isHuman) and seat 0.
     */
    public PokerPlayer(byte code, CardTable table, int seat) {  // Create a new player
        this(Game.getText(3209), (byte)11, (byte)1, table, 0);
    }
    /**
     * Main constructor. Type 11 takes the game's avatar image and variant when option 6 is 1, and
     * otherwise has no image (-1). Option 8 selects two or four hole-card slots.
     */
    public PokerPlayer(String name, byte playerType, byte controllerKind, CardTable table, int seatIndex) {  // Create a new player
        this.playerType = playerType;
        this.playerName = name;
        this.controllerKind = controllerKind;
        if (this.playerType == 11) {
            imageIndex = -1;
            imageVariant = 0;
            if (Game.getInstance().options[6] == 1) {
                imageIndex = Game.getInstance().avatarImage;
                imageVariant = Game.getInstance().avatarVariant;
            }
        } else {
            imageIndex = -1;
            imageVariant = 0;
        }
        if (Game.getInstance().options[8] == 0) {
            holeCards = new HoleCard[2];
            suitMasks = new int[4];
            boardRanks = new int[5];
            boardSuits = new int[5];
        } else {
            holeCards = new HoleCard[4];
            suitMasks = new int[4];
            boardRanks = new int[5];
            boardSuits = new int[5];
        }
        // table is assigned before setChips, which reads table.simpleMode for players whose type
        // is not 11.
        this.table = table;
        // Starting stack of 1500, mirrored by setChips into the game's player or CPU chip count.
        setChips(1500);
        // These arrays must exist before resetHand, which fills them.
        roundActions = new byte[3];
        raiseCounts = new int[6];
        raisedPreflop = new boolean[6];
        this.seatIndex = seatIndex;
        resetHand();
        // Written after resetHand, which sets flagsB to 1, so a new player starts with bit 0x20
        // (hasFlagF) set instead.
        int tempFlag = 32;
        PokerPlayer self = this;
        flagsB = (byte)tempFlag;
    }
    /**
     * Creates the avatar and the seat sprite. In full mode the avatar card for the type (the
     * game's avatarType for type 11) is loaded once into Game.avatarCards and shared. Types 9 and
     * above then get six image blocks starting at resource (type - 9) * 6 + 11, so type 10 uses 17
     * to 22. In simple mode only types other than 11 get a small avatar, and a negative type gets
     * none.
     */
    public final void loadAvatar() {
        if (!table.simpleMode) {
            byte avatarType = playerType == 11 ? Game.getInstance().avatarType : playerType;
            if (avatarType >= 0) {
                if (Game.avatarCards[avatarType + 0] == null) {
                    GameTable.logResource("/13");
                    Game.avatarCards[avatarType + 0] = Game.loadCard(31 + avatarType, 0 + avatarType);
                    if (avatarType < 9) {
                        imageIndex = -1;
                    } else {
                        int index = ((avatarType - 9) * 6) + 11;
                        for (int i = 0; i < 6; i++) {
                            byte[] pngData = GameTable.readBytes(index + i);
                            Game.avatarCards[avatarType + 0].setImageData(i, pngData);
                        }
                    }
                    GameTable.flushLoad();
                }
                Card cardImage = Game.avatarCards[avatarType + 0];
                // Seat s reads avatarTable entries 2s and 2s + 1, so seat 3 uses entries 6 and 7.
                baseImageIndex = avatarTable[seatIndex << 1];
                loadAvatarImage();
                avatar = new SoundPlayer();
                avatar.setCard(cardImage);
                avatar.setCardIndex(avatarTable[seatIndex << 1], -1);
                avatar.frame = 0;
                avatar.frame |= avatarTable[(seatIndex << 1) + 1];
                sprite = new SoundPlayer(Game.images[4], Game.layout[2][seatIndex << 1], Game.layout[2][(seatIndex << 1) + 1]);
                sprite.setCardIndex(72, -1);
                // -1 marks commitAction's fade counter as idle.
                cachedAction = -1;
            }
        } else if (playerType != 11) {
            byte avatarType = playerType == 11 ? Game.getInstance().avatarType : playerType;
            if (avatarType >= 0) {
                Card cardImage = Game.smallAvatarCards[avatarType + 0];
                baseImageIndex = 0;
                loadAvatarImage();
                avatar = new SoundPlayer();
                avatar.setCard(cardImage);
                avatar.setCardIndex(0, -1);
                avatar.frame = 0;
            }
        }
    }
    /**
     * Full mode only. It sets position to one below the smallest nonzero frame cached for this
     * avatar type, starting from 100, or to frameCount - 1 when no array exists yet. It then
     * caches the lookupFrame result for imageVariant if that slot is still 0. Each type has 12
     * slots, so imageVariant must stay below 12.
     */
    public final void loadAvatarImage() {
        if (!table.simpleMode) {
            byte avatarType = playerType == 11 ? Game.getInstance().avatarType : playerType;
            Card cardImage = Game.avatarCards[avatarType + 0];
            cardImage.rankName(imageIndex);
            PokerPlayer self = this;
            if (Game.avatarFrames[avatarType] == null) {
                self.position = Game.avatarCards[avatarType + 0].frameCount - 1;
            } else {
                self.position = 100;
                for (int i = 0; i < 12; i++) {
                    if (Game.avatarFrames[avatarType][i] != 0 && Game.avatarFrames[avatarType][i] < self.position) {
                        self.position = Game.avatarFrames[avatarType][i];
                    }
                }
                self.position--;
            }
            if (Game.avatarFrames[avatarType] == null) {
                Game.avatarFrames[avatarType] = new int[12];
            }
            if (Game.avatarFrames[avatarType][imageVariant] == 0) {
                Game.avatarFrames[avatarType][imageVariant] = cardImage.lookupFrame(imageVariant, position, 0, false, false);
            }
        }
    }
    /**
     * Clears per-hand state; chips, table and avatar are left as they are. action and every
     * roundActions slot become 7, which makes takeDecision return early until setRoundActions
     * supplies other values.
     */
    public final void resetHand() {  // At beginning of hand
        for (int i = 0; i < holeCards.length; i++) {
            holeCards[i] = null;
        }
        for (int i = 0; i < suitMasks.length; i++) {
            suitMasks[i] = 0;
        }
        for (int i = 0; i < 5; i++) {
            boardRanks[i] = -1;
            boardSuits[i] = -1;
        }
        for (int i = 0; i < 6; i++) {
            raiseCounts[i] = 0;
            raisedPreflop[i] = false;
        }
        holeCardCount = 0;
        handRank = 0;
        equityScore = 0;
        amountInPot = 0;
        actionAmount = 0;
        totalWon = 0;
        flagsA = 1;
        flagsB = 1;
        action = 7;
        for (int i = 0; i < roundActions.length; i++) {
            roundActions[i] = 7;
        }
        handStrength = 0;
        isBluffing = false;
        isSlowPlaying = false;
        hasActed = false;
        actionCount = 0;
    }
    public final byte[] getRoundActions() {
        return roundActions;
    }
    public final byte getRoundAction(int pokerRound) {
        return roundActions[pokerRound];
    }
    /**
     * Slot 0 equal to 7 disables raising and the two-thirds all-in rule, and slot 1 equal to 3
     * allows a check; takeDecision runs only when some slot is not 7.
     */
    public final void setRoundActions(byte preFlop, byte flop, byte postFlop) {
        roundActions[0] = preFlop;
        roundActions[1] = flop;
        roundActions[2] = postFlop;
    }
    public final byte getAction() {
        return action;
    }
    public final void setAction(byte action) {
        Object guard = null;
        if (Game2.isLocked()) {
            return;
        }
        this.action = action;
    }
    /**
     * Applies the chosen action and returns true, or returns false when Game2.isBlocked() or the
     * action is not 0-5. It marks the player as having acted and moves chips from the stack into
     * amountInPot and totalWon. A human action also resets the fold-streak tracker, and session
     * statistics and fold-streak progress are updated.
     */
    public final boolean act() {
        Object guard = null;
        if (Game2.isBlocked()) {
            return false;
        }
        hasActed = true;
        actionCount++;
        if (isHuman()) {
            Game.foldStreak = -1;
            Game.foldStreakActive = false;
        }
        switch (action) {
            case 0 :
            case 1 :
                // The four-card variant caps a bet or raise at table.getBetLimit for the current
                // player before paying it.
                if (Game.getInstance().options[8] == 1) {
                    int recalculatedBetAmount = table.getBetLimit(table.getCurrentPlayer());
                    if (actionAmount > recalculatedBetAmount) {
                        actionAmount = recalculatedBetAmount;
                    }
                }
                amountInPot += actionAmount;
                addChips(-actionAmount);
                totalWon += actionAmount;
                // A human's action 0 from the flop on with handRank 1 starts counting folds; any
                // action 0 by a non-human stops the count.
                if (isHuman()) {
                    if (Game.activeTable.getPhase() >= 3) {
                        if (action == 0) {
                            PokerPlayer self13 = this;
                            if (handRank == 1) {
                                Game.foldStreakActive = true;
                                Game.foldStreak = 0;
                            }
                        }
                    }
                } else {
                    if (action == 0) {
                        Game.foldStreakActive = false;
                    }
                }
                break;
            case 2 :
                amountInPot += actionAmount;
                addChips(-actionAmount);
                totalWon += actionAmount;
                if (Game.getInstance().session.isActive() && !isHuman()) {
                    Game.stats[5]++;
                    Game.saveStat(5);
                }
                if (isHuman()) {
                }
                break;
            case 3 :
                break;
            case 4 :
                flagsB = 4;
                actionAmount = 0;
                handRank = 0;
                if (!isHuman() && table.getTrickCount() == 2 && table.isSeatActive(0)) {
                    Game.stats[3]++;
                    Game.saveStat(3);
                }
                // Each fold while the count is active advances it and grants progress 54, 55 and
                // 56 at 1, 2 and 3 folds.
                if (Game.foldStreakActive) {
                    Game.foldStreak++;
                    if (Game.foldStreak == 1) {
                        Game.addProgress(54, 1);
                    } else if (Game.foldStreak == 2) {
                        Game.addProgress(55, 1);
                    } else if (Game.foldStreak == 3) {
                        Game.addProgress(56, 1);
                    }
                }
                if (isHuman()) {
                }
                break;
            // All-in pays the whole stack whatever actionAmount held, then zeroes the stack
            // through setChips so the game's mirrored chip count follows.
            case 5 :
                flagsB = 2;
                actionAmount = chips;
                amountInPot += chips;
                setChips(0);
                totalWon += actionAmount;
                if (!isHuman()) {
                    Game.stats[4]++;
                    Game.saveStat(4);
                }
                break;
            default :
                return false;
        }
        return true;
    }
    public final boolean hasActedThisHand() {
        return hasActed;
    }
    public final int getAmountInPot() {
        return amountInPot;
    }
    /**
     * Negative chips read as 0, so isBroke and the ratios never see a negative stack.
     */
    public final int getStack() {
        if (chips < 0) return 0;
        return chips;
    }
    /**
     * Type 11 is mirrored into Game.setPlayerChips, and other types into setCpuChips, but only in
     * simple mode.
     */
    public final void setChips(int count) {
        PokerPlayer self = this;
        if (playerType == 11) {
            Game.getInstance().setPlayerChips(count);
        }
        PokerPlayer self2 = this;
        if (playerType != 11 && table.simpleMode) {
            Game.getInstance().setCpuChips(count);
        }
        chips = count;
    }
    public final void addChips(int count) {
        chips += count;
    }
    public final int getActionAmount() {
        return actionAmount;
    }
    public final void addAmount(int count) {
        actionAmount += count;
    }
    public final void setActionAmount(int amount) {
        actionAmount = amount;
    }
    public final void setAmountValue(int amount) {
        actionAmount = amount;
    }
    public final int getTotalWon() {
        return totalWon;
    }
    public final void clearTotalWon() {
        totalWon = 0;
    }
    /**
     * Clamps the payment to the stack, so asking 50 with 30 left pays 30. It sets actionAmount,
     * totalWon and amountInPot to the amount instead of adding to them, and mirrors it into game
     * stats and chip counts under the same type rules as setChips.
     */
    public final int payIn(int amount) {
        if (amount > getStack()) amount = getStack();
        totalWon = amount;
        int value = amount;
        PokerPlayer self = this;
        actionAmount = value;
        addChips(-amount);  // remove money from player stack
        PokerPlayer self2 = this;
        if (playerType == 11) {
            Game.getInstance().addStat(0, amount);
            Game.getInstance().addPlayerChips(-amount);
        }
        PokerPlayer self3 = this;
        if (playerType != 11 && table.simpleMode) {
            Game.getInstance().addStat(20, amount);
            Game.getInstance().addCpuChips(-amount);
        }
        amountInPot = amount;
        return amount;
    }
    public final byte getPlayerType() {
        Object guard = null;
        if (Game2.isBlocked()) {
            return 0;
        }
        return playerType;
    }
    public final int getSeat() {
        return seatIndex;
    }
    public final String getName() {
        return playerName;
    }
    /**
     * controllerKind 0 is a computer and 1 a human; any other value is neither.
     */
    public final boolean isComputer() {
        if (controllerKind == 0) {
            return true;
        }
        return false;
    }
    public final boolean isHuman() {
        if (controllerKind == 1) {
            return true;
        }
        return false;
    }
    public final boolean hasFlagX() {
        if ((flagsA & 0x10) != 0) {
            return true;
        }
        return false;
    }
    public final void setFlagX(byte flag) {
        flagsA |= 0x10;
    }
    public final boolean isCoolingDown() {
        if (cooldown > 0) {
            return true;
        }
        return false;
    }
    /**
     * Starts a 1000-unit cooldown when, on screen 19 or 8, the pointer is up within 60 units of
     * this seat's layout point (squared distance under 3600). It then counts the cooldown down by
     * frameDelta on each update. Nothing happens while Game.state is 2 or the overlay is active.
     */
    public final void updateCooldown() {
        if (Game.state == 2 || CardTable.overlay.state != 0) {
            return;
        }
        int dX = Game.layout[0][seatIndex << 1];
        int dY = Game.layout[0][(seatIndex << 1) + 1];
        if ((Game.getInstance().screen == 19) || (Game.getInstance().screen == 8)) {
            if ((Game.isPointerDown() == false) && (((Game.pointerX - dX) * (Game.pointerX - dX)) + ((Game.pointerY - dY) * (Game.pointerY - dY))) < 3600) {
                cooldown = 1000;
            }
        }
        if (cooldown > 0) {
            cooldown -= GameTable.frameDelta;
        }
    }
    public final boolean isBroke() {
        if (getStack() <= 0) {
            return true;
        }
        return false;
    }
    public final boolean hasFlagD() {
        if ((flagsB & 0x8) != 0) {
            return true;
        }
        return false;
    }
    public final boolean hasFlagE() {
        if ((flagsB & 0x4) != 0) {
            return true;
        }
        return false;
    }
    public final boolean hasFlagF() {
        if ((flagsB & 0x20) != 0) {
            return true;
        }
        return false;
    }
    public final boolean hasFlagG() {
        if ((flagsB & 0x10) != 0) {
            return true;
        }
        return false;
    }
    public final void setFlagsB(byte flags) {
        Object guard = null;
        if (Game2.isLocked()) {
            return;
        }
        flagsB = flags;
    }
    public final HoleCard[] getHoleCards() {
        return holeCards;
    }
    /**
     * Always records the card in suitMasks, stores it only while a slot is free, and counts every
     * call, so holeCardCount can exceed holeCards.length.
     */
    public final void addHoleCard(HoleCard meepCard) {
        suitMasks[meepCard.getSuit()] |= 1 << meepCard.getRank();
        if (holeCardCount < holeCards.length) {
            holeCards[holeCardCount] = meepCard;
        }
        holeCardCount++;
    }
    public final byte getHandRankValue() {
        return handRank;
    }
    public final int[] getBoardRanks() {
        return boardRanks;
    }
    public final int[] getBoardSuitMasks() {
        return boardSuits;
    }
    /**
     * True when the card's rank and suit both match one of the five evaluated slots, which hold -1
     * after resetHand. Always false while Game2.isLocked().
     */
    public final boolean hasHoleCard(HoleCard holeCard) {
        Object guard = null;
        if (Game2.isLocked()) {
            return false;
        }
        byte holeCardRank = holeCard.getRank();
        byte holeCardSuit = holeCard.getSuit();
        for (int i = 0; i < 5; i++) {
            if (holeCardRank == boardRanks[i] && holeCardSuit == boardSuits[i]) {
                return true;
            }
        }
        return false;
    }
    private String holeCardsString() {
        PokerPlayer self = this;
        HoleCard[] tempHoleCardArray = this.holeCards;
        String holeCardsString = " ";
        for (int i = 0; i < tempHoleCardArray.length; i++) {
            holeCardsString = new StringBuffer().append(holeCardsString).append(tempHoleCardArray[i].toString()).append(" ").toString();
        }
        return holeCardsString;
    }
    /**
     * Restarts the avatar animation at baseImageIndex + action; stopSprite sets the same index but
     * passes -1 instead of 1 as the second argument.
     */
    public final void startSprite(int action) {
        if (avatar == null) {
            return;
        }
        avatar.setCardIndex(-1, -1);
        avatar.setCardIndex(baseImageIndex + action, 1);
    }
    public final int getSeatToAct() {
        if (avatar == null) {
            return -1;
        }
        return avatar.getCardIndex();
    }
    public final void stopSprite(int action) {
        if (avatar == null) {
            return;
        }
        avatar.setCardIndex(-1, -1);
        avatar.setCardIndex(baseImageIndex + action, -1);
    }
    /**
     * The avatar counts as busy while its animation is unfinished or it shows any index other than
     * 0.
     */
    public final boolean isOpponentTurn() {
        if (avatar != null && (!avatar.isDone() || avatar.getCardIndex() != 0)) {
            return true;
        }
        return false;
    }
    /**
     * Draws the avatar for this frame. In full mode cachedAction acts as a fade counter: at -1
     * with animate false, frame imageVariant is shown. Otherwise the counter goes 0, 20, 40 and so
     * on, clamped at 255, while frame position is shown, and returns to -1 once it is at 255 with
     * animate false. The method then positions, advances and draws the avatar, draws a marker for
     * seat rankOrder[0], and returns a finished animation to index 0.
     */
    public final void commitAction(int posX, int posY, boolean animate) {
        if (avatar == null) {
            return;
        }
        avatar.getCard().rankName(imageIndex);
        if (!table.simpleMode) {
            if (!animate && cachedAction < 0) {
                avatar.getCard().showFrame(imageVariant);
                cachedAction = -1;
            } else if (cachedAction < 255) {
                if (cachedAction == -1) {
                    cachedAction = 0;
                } else if (cachedAction >= 0 && cachedAction < 255) {
                    cachedAction += 20;
                    cachedAction = cachedAction < 0 ? 0 : (cachedAction > 255 ? 255 : cachedAction);
                }
                avatar.getCard().showFrame(position);
            } else {
                avatar.getCard().showFrame(position);
                if (!animate) {
                    cachedAction = -1;
                }
            }
        }
        avatar.setPosition(posX, posY);
        if (isOpponentTurn() && !Game.getInstance().animationsPaused) {
            avatar.advance(GameTable.frameDelta);
        }
        avatar.draw();
        if (table.moveCount > 0) {
            PokerPlayer self4 = this;
            if (seatIndex == CardTable.rankOrder[0] && !table.simpleMode) {
                int x = Game.layout[8][2 * seatIndex];
                int y = Game.layout[8][2 * seatIndex + 1];
                Game.effects[2].draw(GameTable.graphics, 16, x, y, 0, 0, 3);
            }
        }
        if (avatar.isDone()) {
            stopSprite(0);
            Game.getInstance().setIdleFrame(0);
        }
        // With flagsB bit 0x4 set (act writes 4 on a fold) and the avatar at its base index, it
        // switches to base + 9.
        if (hasFlagE() && (avatar.getCardIndex() - baseImageIndex) == 0) {
            stopSprite(9);
        }
    }
    /**
     * Codes 0, 1, 3, 4, 6, 7 and 9 are always supported. Code 11 is supported unless option 6 is 1
     * while no slot is selected or setting 53 is not 9.
     */
    public static boolean isSupportedCode(int code) {
        if (code == 0) return true;
        if (code == 1) return true;
        if (code == 3) return true;
        if (code == 4) return true;
        if (code == 6) return true;
        if (code == 7) return true;
        if (code == 9) return true;
        if (code == 11) {
            if (Game.getInstance().options[6] == 1) {
                if (Game.getInstance().selectedSlot == -1 || Game.getInstance().getSetting(53) != 9) return false;
                return true;
            }
            return true;
        }
        return false;
    }
}
