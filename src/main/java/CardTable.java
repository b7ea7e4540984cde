/*
 * Runs a table of nine poker seats. It builds and shuffles a 52-card deck, deals hole and board
 * cards, takes blinds and bets, and splits main and side pots at showdown. It ranks five-card
 * hands from per-suit rank bit masks, fills empty seats with computer players drawn from stat
 * tables, draws the table each frame and decides when to show gameplay tips. A hand moves from
 * phase 0 (shuffle, deal, blinds) to phase 6 (showdown): runStep does each phase's one-time work,
 * nextPhase advances the phase, and prepareAction, applyAction and advanceCursor drive each seat's
 * turn around the cursor. placeInSeat, prepareSeats, applyAction and checkBusted keep the shared
 * seat counts (activeCount, occupiedCount, trickCount, pendingCount) in step. The static tables
 * and hand-evaluation scratch fields are shared by every instance.
 */
import javax.microedition.lcdui.Graphics;

final class CardTable
{
	/**
	 * Pairs of blind amounts per level: entry seatIndex*2 becomes score and entry seatIndex*2+1
	 * becomes stake whenever a level is entered.
	 */
	public static int[] blindLevels;
	/**
	 * rankTable, suitTable, rowTable and colTable each hold min/max pairs, two bytes per style.
	 * fillSlot draws stats 0 and 2 by styleA from rankTable and rowTable, and stats 1 and 3 by
	 * styleB from suitTable and colTable.
	 */
	public static byte[] rankTable;
	public static byte[] suitTable;
	public static byte[] rowTable;
	public static byte[] colTable;
	/**
	 * Min/max pairs indexed by styleA*4+styleB, the range fillSlot uses for stat 5.
	 */
	public static byte[] valueTable;
	/**
	 * Rows of seven bytes: styleA, styleB, min and max slot count, min and max for stat 4, and in
	 * byte 6 the tier that rollProfiles matches. Only the first 16 rows are read.
	 */
	public static byte[] handTable;
	/**
	 * Six bytes per player type holding the fixed stats that applyStats copies; entries 1 and 4
	 * are scaled by stakePercent.
	 */
	public static byte[] weightTable;
	/**
	 * Seat indices in the reversed order of GameTable.sortOrder over the stacks that saveStacks
	 * stored, as rebuilt by rankPlayers.
	 */
	public static int[] rankOrder;
	public static int[] scoreOrder;
	/**
	 * The last nine values passed to recordBust, oldest first; recentCount says how many of the
	 * nine slots are filled.
	 */
	public static int[] recentValues;
	public static int recentCount;
	static byte[][] bidTable;
	/**
	 * Scratch results of classifyHand, reset on every call: topRankSeen is the top rank of a
	 * straight, flushSuit and topHighCard the flush suit and its highest rank, straightTop the top
	 * of the chosen straight or flush, threeSuit the rank held three times, and seenMask the union
	 * of the suit masks.
	 */
	private static int topRankSeen;
	private static int flushSuit;
	private static int topHighCard;
	private static int straightTop;
	private static int threeSuit;
	private static int seenMask;
	/**
	 * Results of computeHandRanks: bestRank and lowestRank are the highest and lowest board ranks
	 * (-1 when there are none), suitCounts the board cards per suit, hasRun whether two ranks lie
	 * close together, and handFlags one bit per filled candidates row.
	 */
	static int bestRank;
	static int lowestRank;
	static int[] suitCounts;
	static boolean hasRun;
	static int handFlags;
	private static int bestSuit;
	/**
	 * For each candidates row, how many real cards were listed before padding; -1 when the row was
	 * not filled on the last call.
	 */
	private static int[] rankSlots;
	/**
	 * Eleven rows of two cards. computeHandRanks fills rows 4 to 10 with cards that would add to a
	 * pattern on the board and pads short rows with rank 13, suit 4 placeholders.
	 */
	static HoleCard[][] candidates;
	private byte startLevel;
	public byte modeA;
	/**
	 * Mode 1 takes score and stake from the options and adds seats on a timer; mode 0 takes them
	 * from blindLevels, raises them every timeLimit hands and merges seats in by variant.
	 */
	public byte mode;
	private byte difficulty;
	/**
	 * Percentage applied to weightTable entries 1 and 4 in applyStats.
	 */
	private byte stakePercent;
	/**
	 * Capped at 9 in the constructor; it bounds the tries assignValues makes and the ordinary
	 * computer types dealExtra allows in modeA 1.
	 */
	private byte maxSpread;
	/**
	 * In mode 0 this counts down each time refillSeats merges in more seats; at 1 no more are
	 * added.
	 */
	public byte variant;
	/**
	 * variant*9 at construction; dealExtra multiplies it by 1500 to size stacks and the table's
	 * chip total.
	 */
	private byte spreadBase;
	/**
	 * Current blind level; blindLevels is read in pairs starting at seatIndex*2.
	 */
	public byte seatIndex;
	/**
	 * Hands per blind level in mode 0: 5, 7 or 10 depending on difficulty.
	 */
	private byte timeLimit;
	private String statusLine;
	/**
	 * Selects the compact drawing path, which uses fixed card coordinates and a portrait instead
	 * of the per-seat layout rows.
	 */
	public boolean isCompact;
	/**
	 * Blind amounts: runStep makes leadSeat post score and secondSeat post stake. stake is also
	 * the unit for chip image sizes, buy-ins and stack rounding.
	 */
	public int score;
	public int stake;
	/**
	 * Always 9 after the constructor; arrays indexed by seat use this bound.
	 */
	private int seatCount;
	/**
	 * activeCount counts seated players still in the game, occupiedCount those playing this hand,
	 * and trickCount those still able to act (it drops on actions 4 and 5 and when a blind empties
	 * a stack). pendingCount is the number of turns left in the betting round.
	 */
	private int activeCount;
	private int trickCount;
	private int occupiedCount;
	private int pendingCount;
	public PokerPlayer[] seats;
	public HoleCard[] hand;
	/**
	 * Index of the next card to deal; drawCard stops returning cards once it passes 51.
	 */
	private HoleCard[] deck;
	private byte deckIndex;
	/**
	 * Pool of the nine ordinary computer types (indices 0-8) not yet seated; freeCount is the
	 * number of entries still true.
	 */
	public boolean[] slotFree;
	public int freeCount;
	/**
	 * Per row, six-bit masks of the profiles already handed out for types 9 (usedE) and 10
	 * (usedF). pickPosition sets a bit and endHand clears it when the seat leaves.
	 */
	public int[] usedE;
	public int[] usedF;
	/**
	 * Planned seat contents: slotRank is the player type per seat (-1 for none); slotSuit and
	 * slotOrder are the profile bit and row for types 9 and 10.
	 */
	public byte[] slotRank;
	public byte[] slotSuit;
	public byte[] slotOrder;
	/**
	 * The computer seat currently given expression 1 by updateSpotlight; tickCounter is the time
	 * left until the next pick.
	 */
	private PokerPlayer spotlight;
	private int tickCounter;
	/**
	 * Hands finished so far; 0 means the first hand, which keeps the randomly chosen dealer.
	 */
	public int moveCount;
	/**
	 * Step of the hand, 0-6: 0 shuffle, deal and blinds, 1 deal animation, 2 betting before any
	 * board card, 3-5 one board deal each, 6 showdown. subPhase is 0 until runStep has done the
	 * phase's one-time work, then 1.
	 */
	private byte phase;
	private byte subPhase;
	/**
	 * Highest amount any seat has put into the pot this hand; a seat below it still owes the
	 * difference.
	 */
	private int minBid;
	private int pot;
	/**
	 * Pot as it stood when the previous betting round closed, from the end of phase 2 on;
	 * paintBidBadge sizes the pot image by it.
	 */
	private int lastPot;
	/**
	 * 0 until the first non-blind bet of a round, then 1 if that bet equalled stake and 2
	 * otherwise.
	 */
	private int lastBetKind;
	/**
	 * Largest raise over minBid seen this round, starting at stake; prepareAction offers it as
	 * seat 0's default bet.
	 */
	private int maxBet;
	private int lastBet;
	/**
	 * Counters read by checkTips: wins counts actions 0 and 1 in the current round and clears
	 * losses, and losses counts action 2 since then.
	 */
	private int wins;
	private int losses;
	/**
	 * Seat whose turn it is; addBet also reads the cursor seat's contribution.
	 */
	private int cursor;
	public int dealerSeat;
	/**
	 * leadSeat posts score and secondSeat posts stake; pickLeader sets both from dealerSeat.
	 */
	public int leadSeat;
	public int secondSeat;
	/**
	 * Last seat to put in more than minBid this hand (-1 for none). At showdown with no raiser it
	 * becomes the first active seat counting back from the dealer.
	 */
	private int pendingSeat;
	/**
	 * Largest remaining stack, recomputed by checkBusted.
	 */
	private int maxPlayed;
	/**
	 * True once showdown has paid out; runStep then does nothing until endHand starts a new hand.
	 */
	private boolean dealt;
	/**
	 * Set by nextPhase in phases 3-5 when at most one active seat still has chips; paint then
	 * shows every active seat's cards and freezes their sprites.
	 */
	public boolean bustFlag;
	public boolean extraFlag;
	public int idleCounter;
	private int winnerCount;
	/**
	 * Seats that won the main pot at the last showdown.
	 */
	private int[] winnerSeats;
	/**
	 * One message per pot, built by showdown; nextStatusLine steps through them.
	 */
	private String[] statusLines;
	private int statusIndex;
	/**
	 * refillSeats countdown, in calls; -1 when no refill is scheduled.
	 */
	private int aiTimer;
	/**
	 * Rounds of deal animation completed by updateDeal. nextSeat is the seat receiving the current
	 * card and firstSeat where each round starts; nextSeat -1 means start again from firstSeat.
	 */
	private int raiseCount;
	private int nextSeat;
	private int firstSeat;
	/**
	 * Time added up by payoutBubbles once every bubble has settled; paintSlotInfo holds back a
	 * winner's share until it reaches 750.
	 */
	private int idleTicks;
	/**
	 * Main pot amount paid at the last showdown.
	 */
	int trickValue;
	/**
	 * Per seat chip image position packed as x<<16|y, or -1 when the seat has none.
	 */
	private int[] bubbleCodes;
	private boolean idleFlag;
	/**
	 * Set for a seat in applyAction when its bet exceeded the pot; cleared each phase.
	 */
	private boolean[] seatDone;
	public boolean roundOpen;
	/**
	 * flagS marks that the user had a made hand at the river check in checkTips(2), flagT that
	 * they had none and no straight or flush either; nextPhase clears all three.
	 */
	boolean flagS;
	boolean flagT;
	boolean flagU;
	static Seat seatSlotA;
	static Seat seatSlotB;
	static Seat seatSlotC;
	public static int handCount = 0;
	/**
	 * Calls of checkTips(2) since the last call with a kind other than 2 or 7.
	 */
	private static int eventCount = 0;
	/**
	 * Bit i set means tip i counts as already shown.
	 */
	public static int flagBits = 0;
	/**
	 * Cooldowns that runStep counts down once per hand; tips below 19 need ticksLeft at 0 and tips
	 * 19 and above need extraTicks at 0.
	 */
	public static int ticksLeft = 0;
	public static int extraTicks = 0;
	public static boolean showHint = false;
	public static boolean bidReady = false;
	/**
	 * Set when showTip queues a tip.
	 */
	public static boolean aiPending = false;
	/**
	 * Text variant passed to showTip; buildTipText adds it to some text ids.
	 */
	private static int preferredSlot = -1;
	/**
	 * fiveCount counts user bets below a third of the pot with tier 3 or 4, highCount bets above
	 * half the pot with tier 0 or 1; tip 14 fires once either reaches 5.
	 */
	private static int fiveCount = 0;
	private static int highCount = 0;
	/**
	 * 0 lets the next tip through and then becomes 1, which blocks further tips until it is set
	 * back to 0.
	 */
	static int flagState = 0;
	
	
	/**
	 * Deals the next card of the shuffled deck and advances deckIndex. After the 52nd card it
	 * returns null, so callers receive no card rather than reading past the array.
	 */
	private HoleCard drawCard()
	{
		return (deckIndex >= 0) && (deckIndex < 52) ? deck[(deckIndex++)] : null;
	}
	
	/**
	 * Deals j board cards into hand starting at index i, and hands each one to every active seat,
	 * so every player's card list holds its hole cards plus the board. For example, dealCards(3,
	 * 1) fills hand[3] and adds it to every active seat's cards.
	 */
	private void dealCards(int i, int j)
	{
		int k = i;
		int l = 0;
		
		while (l++ < j)
		{
			hand[k] = drawCard();
			for (int i1 = 0; i1 < seatCount; i1++) {
				if (isSeatActive(i1)) {
					seats[i1].addHoleCard(hand[k]);
				}
			}
			k++;
		}
	}
	
	/**
	 * Does the dealing for one step: 0 gives out hole cards, 1 to 3 burn a card and then deal the
	 * flop, turn or river. Nothing happens while Game2 reports a suspended state.
	 */
	private void runPhase(byte byte0)
	{
		if (Game2.isSuspended()) {
			return;
		}
		switch (byte0)
		{
			case 0: 
				// Two hole cards each, or four when option 8 is 1. Cards go round the table one at
				// a time, once per pass.
				int i = 2;
				if (Game.getInstance().options[8] == 1) {
					i = 4;
				}
				for (int j = 0; j < i; j++)
				{
					// Each pass walks every seat once, from the cursor round to the cursor again,
					// skipping seats that are not active.
					int i1 = cursor;
					do
					{
						if (isSeatActive(i1))
						{
							HoleCard card = drawCard();
							seats[i1].addHoleCard(card);
						}
						i1 = (i1 + 1) % seatCount;
					} while (i1 != cursor);
				}
				// On the first hand runStep does not move the dealer or choose the blind seats, so
				// they are chosen here.
				if (moveCount == 0) {
					pickLeader();
					return;
				}
				break;
			case 1: 
				// burn a card before the flop
				drawCard();
				dealCards(0, 3);
				return;
			case 2: 
				// The turn: burn, then one card into hand[3]; the river case below does the same
				// into hand[4].
				drawCard();
				dealCards(3, 1);
				return;
			case 3: 
				drawCard();
				dealCards(4, 1);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Draws the table for one frame. The full layout draws each occupied seat's sprite, its chip
	 * image sized by amount/stake and its bet text; the compact path draws a portrait and
	 * fixed-position cards. Seat info boxes follow in the full layout when the game state allows,
	 * and during an all-in runout (bustFlag) every active seat's cards are drawn.
	 */
	public final void paint(Graphics g)
	{
		if (!isCompact)
		{
			// The dealer marker and pot badge appear only from the deal animation through
			// showdown.
			if ((phase >= 1) && (phase <= 6))
			{
				paintTrumpMarker(g);
				paintBidBadge(g);
			}
			// Frames 1-3 of this sprite stand for small, medium and large amounts, chosen below
			// from amount/stake.
			Card card = Game.sprites[11];
			for (int i = 0; i < seatCount; i++) {
				if (isSeatOccupied(i))
				{
					// Each layout row stores an x,y pair per seat at index seat*2 and seat*2+1;
					// row 0 is the seat sprite position.
					int j = Game.layout[0][(i << 1)];
					int k = Game.layout[0][((i << 1) + 1)];
					// A seat with hasFlagE is drawn in its plain pose unless its sprite is still
					// playing an animation from 45 to 53 or 63 to 71; such seats, and every seat
					// without hasFlagE, take the animated branch.
					if ((seats[i].hasFlagE()) && ((seats[i].sprite.isAnimationDone()) || (((seats[i].sprite.getCurrentAnimation() < 45) || (seats[i].sprite.getCurrentAnimation() > 53))
							&& ((seats[i].sprite.getCurrentAnimation() < 63) || (seats[i].sprite.getCurrentAnimation() > 71)))))
					{
						seats[i].drawAt(j, k, true);
					}
					else
					{
						// Sprites stop advancing during an all-in runout for active seats, and in
						// game state 12.
						if (((!bustFlag) || (!isSeatActive(i))) && (Game.getInstance().state != 12))
						{
							seats[i].sprite.advance(GameTable.frameDelta);
							seats[i].sprite.render();
						}
						// A bet image shows while the seat has chips in front of it, and always on
						// screen 4.
						if ((seats[i].getTotalWon() > 0) || (Game.getInstance().getScreen() == 4))
						{
							int l = Game.layout[6][(i << 1)];
							int i1 = Game.layout[6][((i << 1) + 1)];
							int j1;
							// Winners show their share of the main pot, the others their own
							// total. With trickValue 1200, stake 20 and two winners the share is
							// 30 stakes, so frame 3 is used.
							if (seats[i].isWinner()) {
								j1 = trickValue / stake / winnerSeats.length;
							} else if (seats[i] == null) {
								j1 = 0;
							} else {
								j1 = seats[i].getTotalWon() / stake;
							}
							int k1;
							// Five stakes or fewer use frame 1, up to 25 stakes frame 2, anything
							// more frame 3.
							if (j1 <= 5) {
								k1 = 1;
							} else if (j1 <= 25) {
								k1 = 2;
							} else {
								k1 = 3;
							}
							int i2 = k1;
							// bubbleCodes hold a packed x/y position; -983056 marks a finished move
							if (((Game.getInstance().getScreen() == 4) || (Game.getInstance().getScreen() == 12)) && (bubbleCodes[i] != -983056))
							{
								// A moving bubble is drawn at its current packed position; with no
								// bubble, only a winner gets an image, drawn at the pot position
								// (120,122).
								if (bubbleCodes[i] != -1) {
									card.drawFrameAt(g, i2, bubbleCodes[i] >> 16, bubbleCodes[i] & 0xFFFF, 0);
								} else if (seats[i].isWinner()) {
									card.drawFrameAt(g, i2, 120, 122, 0);
								}
							}
							else {
								// On other screens, or once the bubble has finished moving, the
								// image sits at the seat's layout row 6 spot.
								card.drawFrame(g, i2, l, i1, 0, 0, 0);
							}
						}
						seats[i].drawAt(j, k, false);
					}
					// Bet amounts are written only before the showdown payout and only in phases 1
					// to 5.
					if ((dealt) || (((phase < 2) || (phase > 5)) && (phase != 1))) {
						continue;
					}
					if (isSeatOccupied(i))
					{
						Card card1 = Game.fonts[0];
						int k2 = Game.layout[7][(i << 1)];
						int j3 = Game.layout[7][((i << 1) + 1)];
						card1.setPalette(0);
						if (seats[i].getTotalWon() > 0) {
							card1.drawString(g, Game.formatMoney(seats[i].getTotalWon()), k2, j3, 33);
						}
					}
					// A broke seat gets text 3114 drawn near its sprite, shifted by fixed offsets
					// that depend on the seat index.
					if (seats[i].isBroke())
					{
						if ((i == 0) || (i == 1) || (i == 8)) {
							k += 10;
						} else if ((i == 2) || (i == 3)) {
							j += 3;
						} else if ((i == 6) || (i == 7)) {
							j -= 5;
						}
						if ((i == 3) || (i == 6)) {
							k -= 30;
						} else if ((i == 2) || (i == 7)) {
							k += 7;
						} else if ((i == 4) || (i == 5)) {
							k -= 50;
						} else if (i == 8) {
							k += 10;
						}
						if ((Game.getInstance().options[8] == 1) && (i == 0)) {
							k -= 0;
						}
						Game.fonts[0].drawString(g, Game.getText(3114), j, k, 3);
					}
				}
			}
			refreshDisplay();
			Game.getInstance().paintOverlay();
		}
		else
		{
			// The compact view advances nothing for the dealer but still shows the dealer marker
			// and pot badge.
			refreshDisplay();
			if ((phase >= 1) && (phase <= 6))
			{
				paintTrumpMarker(g);
				paintBidBadge(g);
			}
			if (!Game.getInstance().overlayShown) {
				// The dealer button goes to one of two fixed spots, depending on whether seat 0
				// deals.
				if (dealerSeat == 0) {
					Game.hudSprites[2].drawFrame(g, 18, 90, 270, 0, 0, 0);
				} else {
					Game.hudSprites[2].drawFrame(g, 18, 80, 185, 0, 0, 0);
				}
			}
			for (int j = 0; j < seatCount; j++)
			{
				if ((seats[j] != null) && (seats[j].isComputer())) {
					Game.getInstance().paintPortrait(120, 165, GameTable.frameDelta);
					seats[j].drawAt(120, 165, false);
				}
				// Compact mode shows hole cards only when Game.revealCards is set: computer cards
				// from (120,190), others from (320,200), 15 pixels apart.
				if ((isSeatOccupied(j)) && (Game.revealCards))
				{
					HoleCard[] holecard1 = seats[j].getHoleCards();
					int l = seats[j].isComputer() ? 120 : 320;
					int k1 = seats[j].isComputer() ? 190 : 200;
					for (int k2 = 0; k2 < holecard1.length; k2++)
					{
						paintCard(g, holecard1[k2], 0, l, k1);
						l += 15;
					}
				}
			}
		}
		// Info boxes are skipped in compact mode and in the listed game states and sub-states.
		if ((!isCompact) && (Game.getInstance().state != 19) && (Game.getInstance().state != 21) && (Game.getInstance().state != 15) && (Game.getInstance().state != 14) && (Game.getInstance().subState != 2) && (Game.getInstance().subState != 4) && (Game.getInstance().subState != 6) && (Game.getInstance().subState != 3)) {
			for (int k = 0; k < seatCount; k++) {
				if (isSeatOccupied(k))
				{
					seats[k].update();
					// During the deal animation, and at showdown outside state 12 and outside an
					// all-in runout, every seat without hasFlagE gets a box; otherwise only seats
					// whose showsInfo returns true.
					boolean showAll = (phase == 1) || ((phase == 6) && (Game.getInstance().state != 12) && (!bustFlag));
					if ((showAll) && (!isCompact) && (!seats[k].hasFlagE())) {
						paintSlotInfo(g, k);
					} else if (seats[k].showsInfo()) {
						paintSlotInfo(g, k);
					}
				}
			}
		}
		// During an all-in runout outside state 12, every active seat's cards are drawn.
		if ((Game.getInstance().state != 12) && (bustFlag)) {
			for (int l = 0; l < seatCount; l++) {
				if (isSeatActive(l)) {
					paintSlot(g, l);
				}
			}
		}
	}
	
	/**
	 * Draws one seat's cards. The full layout centres them on layout row 5 when option 8 is 1,
	 * otherwise row 4, 16 pixels apart; compact mode starts from a fixed point and steps 15
	 * pixels.
	 */
	public final void paintSlot(Graphics g, int i)
	{
		HoleCard[] holecard = seats[i].getHoleCards();
		int j;
		int k;
		if (!isCompact)
		{
			if (Game.getInstance().options[8] == 1)
			{
				// Shifting left by half the row width, (n-1)*8, centres the cards on the layout
				// point; with two cards the first starts 8 pixels left of it and the second 8
				// pixels right.
				j = Game.layout[5][(i << 1)] - ((holecard.length - 1 << 4) >> 1);
				k = Game.layout[5][((i << 1) + 1)];
			}
			else
			{
				j = Game.layout[4][(i << 1)] - ((holecard.length - 1 << 4) >> 1);
				k = Game.layout[4][((i << 1) + 1)];
			}
		}
		else
		{
			j = seats[i].isComputer() ? 120 : 320;
			k = seats[i].isComputer() ? 190 : 200;
		}
		int l = k;
		for (int i1 = 0; i1 < holecard.length; i1++) {
			if (!isCompact)
			{
				paintCardFace(g, holecard[i1], 0, j, l);
				j += 16;
			}
			else
			{
				paintCard(g, holecard[i1], 0, j, l);
				j += 15;
			}
		}
	}
	
	/**
	 * Advances and renders the dealer sprite by the frame time; skipped in the compact view.
	 */
	private void refreshDisplay()
	{
		if (isCompact) {
			return;
		}
		Game.dealerSprite.advance(GameTable.frameDelta);
		Game.dealerSprite.render();
	}
	
	/**
	 * Draws the info box of every occupied computer seat; nothing in compact mode.
	 */
	public final void paintComputerInfo(Graphics g)
	{
		if (isCompact) {
			return;
		}
		for (int i = 0; i < seatCount; i++) {
			if ((isSeatOccupied(i)) && (seats[i].isComputer())) {
				paintSlotInfo(g, i);
			}
		}
	}
	
	/**
	 * Draws a computer seat's name and stack in a box from layout row 1. Human seats, empty stacks
	 * and frames with the overlay shown are skipped.
	 */
	public final void paintSlotInfo(Graphics g, int i)
	{
		if ((seats[i].isHuman()) || (seats[i].getStack() <= 0) || (Game.getInstance().overlayShown)) {
			return;
		}
		Card card = Game.fonts[0];
		int j = Game.layout[1][(i << 1)];
		int k = Game.layout[1][((i << 1) + 1)];
		int l = seats[i].getStack();
		// Until idleTicks reaches 750, a winner's stack is shown without its share of the main
		// pot, so the win appears when the chips arrive. With trickValue 600, two winners and a
		// stack of 1300 it shows 1000; negative results are clamped to 0.
		if ((seats[i].isWinner()) && (idleTicks < 750)) {
			l -= trickValue / winnerSeats.length;
		}
		if (l < 0) {
			l = 0;
		}
		Game.hudSprites[2].drawFrame(g, 12, j, k, 0, 0, 20);
		
		String s = seats[i].getName();
		int i1 = Game.hudSprites[2].getFrameWidth(12);
		int j1 = Game.hudSprites[2].getFrameHeight(12);
		// The name sits just above the box centre and the amount just below, in palette 2, after
		// which the font palette is reset to 0.
		card.drawString(g, s, j + (i1 >> 1), k + (j1 >> 1) - 2, 33);
		card.setPalette(2);
		
		String s1 = Game.formatMoney(l);
		card.drawString(g, s1, j + (i1 >> 1), k + (j1 >> 1) + 1, 17);
		card.setPalette(0);
	}
	
	/**
	 * Draws the board centred on x=120, 31 pixels apart: with five slots the first is at
	 * 120-2*31=58 and the last at 182. Empty slots are skipped by paintCard.
	 */
	public final void paintBoard(Graphics g)
	{
		int i = 120 - (hand.length >> 1) * 31;
		int j = isCompact ? 230 : 154;
		for (int k = 0; k < hand.length; k++)
		{
			paintCard(g, hand[k], 0, i, j);
			i += 31;
		}
	}
	
	/**
	 * Draws a card from three sprites: a base frame for style 0 or 1, the rank glyph 6 pixels
	 * above the point and the suit glyph 5 below. Suits 1 and 2 use palette 1 for the rank, and
	 * the style picks the suit palette. Style 2 draws only base frame 2; a null card or any other
	 * style draws nothing.
	 */
	private static void paintCardFace(Graphics g, HoleCard lw, int i, int j, int k)
	{
		if (lw == null) {
			return;
		}
		Card card = Game.sprites[4];
		Card card1 = Game.sprites[1];
		Card card2 = Game.sprites[2];
		if ((i == 0) || (i == 1))
		{
			card.drawFrame(g, 0 + i, j, k, 0, 0, 0);
			if ((lw.getSuit() == 2) || (lw.getSuit() == 1)) {
				card1.setPalette(1);
			} else {
				card1.setPalette(0);
			}
			if (i == 0) {
				card2.setPalette(0);
			} else {
				card2.setPalette(1);
			}
			card1.drawFrame(g, lw.getRank(), j, k - 6, 0, 0, 0);
			card2.drawFrame(g, lw.getSuit(), j, k + 6 - 1, 0, 0, 0);
		}
		else if (i == 2)
		{
			card.drawFrame(g, 2, j, k, 0, 0, 0);
		}
	}
	
	/**
	 * Draws a whole card as one frame of the card sheet, indexed rank*4+suit like the deck in
	 * resetHand; rank 12, suit 3 is frame 51. Style 0 or 1 picks the palette; null cards and other
	 * styles draw nothing.
	 */
	public static final void paintCard(Graphics g, HoleCard lw, int i, int j, int k)
	{
		if (lw == null) {
			return;
		}
		if ((i == 0) || (i == 1))
		{
			int l = (lw.getRank() << 2) + lw.getSuit();
			Game.cardSprites[1].setPalette(i);
			Game.cardSprites[1].drawFrame(g, l, j, k, 0, 0, 0);
		}
	}
	
	/**
	 * Draws the dealer marker at the dealer's layout row 3 position; only in the full layout.
	 */
	private void paintTrumpMarker(Graphics g)
	{
		if (isCompact) {
			return;
		}
		int i = Game.layout[3][(dealerSeat << 1)];
		int j = Game.layout[3][((dealerSeat << 1) + 1)];
		Game.hudSprites[2].drawFrame(g, 17, i, j, 0, 0, 0);
	}
	
	/**
	 * Draws the pot image at (120,122). Before showdown, or while lastPot is set, it is sized by
	 * lastPot; otherwise by the main pot last paid (trickValue). Nothing is drawn when the amount
	 * is 0 or the game hides the pot.
	 */
	private void paintBidBadge(Graphics g)
	{
		if (Game.getInstance().isPotHidden()) {
			return;
		}
		int i;
		if ((phase < 6) || (lastPot != 0)) {
			i = lastPot;
		} else {
			i = trickValue;
		}
		if (i == 0) {
			return;
		}
		// Amount in stakes picks the frame: 400 at stake 20 is 20 stakes, so frame 2.
		int j = i / stake;
		int k;
		if (j <= 5) {
			k = 1;
		} else if (j <= 25) {
			k = 2;
		} else {
			k = 3;
		}
		Game.sprites[11].drawFrame(g, k, 120, 122, 0, 0, 0);
	}
	
	/**
	 * Before showdown this only draws the board. At showdown, board cards the first winner's
	 * hasHoleCard accepts are drawn raised 4 pixels in style 0 and the rest lowered in style 1.
	 * Then each active seat's cards are drawn the same way, raising those the seat accepts when it
	 * is a winner.
	 */
	public final void paintShowdown(Graphics g)
	{
		if (phase != 6)
		{
			paintBoard(g);
			return;
		}
		int i = 120 - (hand.length >> 1) * 31;
		int j = isCompact ? 230 : 154;
		for (int k = 0; k < hand.length; k++)
		{
			if (seats[winnerSeats[0]].hasHoleCard(hand[k])) {
				paintCard(g, hand[k], 0, i, j - 4);
			} else {
				paintCard(g, hand[k], 1, i, j + 4);
			}
			i += 31;
		}
		for (int l = 0; l < seatCount; l++) {
			if (isSeatActive(l))
			{
				HoleCard[] holecard = seats[l].getHoleCards();
				int i1;
				int j1;
				if (!isCompact)
				{
					if (Game.getInstance().options[8] == 1)
					{
						i1 = Game.layout[5][(l << 1)] - ((holecard.length - 1 << 4) >> 1);
						j1 = Game.layout[5][((l << 1) + 1)];
					}
					else
					{
						i1 = Game.layout[4][(l << 1)] - ((holecard.length - 1 << 4) >> 1);
						j1 = Game.layout[4][((l << 1) + 1)];
					}
				}
				else
				{
					i1 = seats[l].isComputer() ? 120 : 320;
					j1 = seats[l].isComputer() ? 190 : 200;
				}
				int k1 = j1;
				for (int l1 = 0; l1 < holecard.length; l1++) {
					int k2 = 0;
					int i3 = 1;
					if ((seats[l].isWinner()) && (seats[l].hasHoleCard(holecard[l1])))
					{
						i3 = 0;
						k2 = 4;
					}
					if (!isCompact)
					{
						paintCardFace(g, holecard[l1], i3, i1, k1 - k2);
						i1 += 16;
					}
					else
					{
						paintCard(g, holecard[l1], i3, i1, k1 - k2);
						i1 += 15;
					}
				}
			}
		}
	}
	
	/**
	 * Reads settings from the options array, sizes the per-seat arrays for nine seats, clears the
	 * seat plan and the type pool, and builds an ordered deck. It also resets the static
	 * recentValues, recentCount, aiPending, rankOrder and scoreOrder, so a new table clears them
	 * for every user of the class.
	 */
	public CardTable(int[] ai1)
	{
		this.difficulty = ((byte)ai1[4]);
		this.mode = ((byte)ai1[7]);
		this.modeA = ((byte)ai1[6]);
		this.stakePercent = ((byte)ai1[14]);
		this.maxSpread = ((byte)ai1[15]);
		if (this.maxSpread > 9) {
			this.maxSpread = 9;
		}
		this.variant = ((byte)ai1[11]);
		this.startLevel = ((byte)(ai1[0] - 1));
		this.seatIndex = 0;
		// Mode 1 takes both blinds from the options; other modes start at level 0 of blindLevels.
		if (this.mode == 1)
		{
			this.score = ai1[12];
			this.stake = ai1[13];
		}
		else
		{
			this.score = blindLevels[(this.seatIndex << 1)];
			this.stake = blindLevels[((this.seatIndex << 1) + 1)];
			// spreadBase sets the chip total dealExtra aims for at 1500 per unit; variant 2 gives
			// 18 and a target of 27000.
			this.spreadBase = ((byte)(this.variant * 9));
		}
		this.bustFlag = false;
		this.isCompact = false;
		this.seatCount = 9;
		this.activeCount = 0;
		this.trickCount = 0;
		this.occupiedCount = 0;
		
		this.statusLines = new String[9];
		this.moveCount = 0;
		this.seats = new PokerPlayer[this.seatCount];
		this.deck = new HoleCard[52];
		this.hand = new HoleCard[5];
		this.seatDone = new boolean[9];
		this.flagS = false;
		this.flagT = false;
		this.flagU = false;
		recentValues = new int[9];
		for (int i = 0; i < 9; i++)
		{
			recentValues[i] = 0;
			this.seatDone[i] = false;
		}
		this.roundOpen = false;
		bidReady = true;
		recentCount = 0;
		this.slotFree = new boolean[9];
		this.usedE = new int[8];
		for (int j = 0; j < 8; j++) {
			this.usedE[j] = 0;
		}
		this.usedF = new int[8];
		for (int k = 0; k < 8; k++) {
			this.usedF[k] = 0;
		}
		// Needs slotFree, allocated just above.
		resetCandidates();
		this.slotRank = new byte[9];
		this.slotSuit = new byte[9];
		this.slotOrder = new byte[9];
		for (int l = 0; l < 9; l++)
		{
			this.slotRank[l] = -1;
			this.slotSuit[l] = -1;
			this.slotOrder[l] = 0;
		}
		this.dealerSeat = 0;
		this.leadSeat = 0;
		this.secondSeat = 0;
		this.bubbleCodes = new int[this.seatCount];
		
		// clearBubbles needs bubbleCodes and resetHand needs deck and hand, so both calls come
		// after those arrays exist.
		clearBubbles();
		resetHand();
		if (this.difficulty == 2) {
			this.timeLimit = 5;
		} else if (this.difficulty == 1) {
			this.timeLimit = 7;
		} else {
			this.timeLimit = 10;
		}
		this.aiTimer = -1;
		aiPending = false;
		rankOrder = new int[9];
		scoreOrder = new int[9];
		for (int i1 = 0; i1 < scoreOrder.length; i1++) {
			scoreOrder[i1] = -1;
		}
	}
	
	/**
	 * Seats the user at seat 0 and, unless modeA is 2, fills seats 1-8 from the plan in slotRank,
	 * slotSuit and slotOrder; with modeA 2 it seats the one chosen opponent at seat 1. It resets
	 * per-session counters, picks a random dealer among the seated players and hands the user's
	 * stack to the session.
	 */
	public final void fillTable(PokerPlayer lq, int[] ai1, int i)
	{
		placeInSeat(lq, 0);
		handCount = 0;
		eventCount = 0;
		fiveCount = 0;
		highCount = 0;
		if (mode == 1) {
			lq.setStack(i);
		}
		if (modeA != 2)
		{
			// Seat stride; seatCount is 9, so this is 1.
			int j = seatCount / 9;
			int k = 0;
			int l = 0;
			// seats[0] is already taken, so the first pass only moves k. Every later pass advances
			// l, so block l of ai1 belongs to seat l+1.
			while (l < 8)
			{
				if (seats[k] == null)
				{
					byte byte0 = slotSuit[k];
					byte byte2 = slotOrder[k];
					byte byte4;
					if ((byte4 = slotRank[k]) == -1)
					{
						l++;
						k += j;
						continue;
					}
					// The planned bit and row feed the name lookup and, for types 9 and 10, the
					// profile fields.
					String s = cardLabel(byte0, byte2, byte4);
					PokerPlayer lq1 = new PokerPlayer(s, byte4, (byte)0, this, k);
					if ((byte4 >= 9) && (byte4 <= 10))
					{
						lq1.profileIndex = byte0;
						lq1.profileGroup = byte2;
					}
					else
					{
						lq1.profileIndex = -1;
						lq1.profileGroup = 0;
					}
					if (mode == 1)
					{
						int i1;
						// modeA 1 buys in between the two buyInTable amounts for option 9, in
						// stakes; other modes draw GameTable.random(20, 151) stakes. At stake 10,
						// a draw of 80 gives a stack of 800.
						if (modeA == 1)
						{
							int k1 = Game.buyInTable[Game.getInstance().options[9]][5] / stake;
							int l1 = Game.buyInTable[Game.getInstance().options[9]][4] / stake;
							i1 = GameTable.random(l1, k1);
						}
						else
						{
							i1 = GameTable.random(20, 151);
						}
						lq1.setStack(i1 * stake);
					}
					// Types 9 and 10 take their six stats from ai1, six ints per slot, as
					// rollProfiles lays them out; other types take their type's fixed stats.
					if ((byte4 >= 9) && (byte4 <= 10))
					{
						int j2 = l * 6;
						lq1.rankStat = ai1[j2];
						lq1.suitStat = ai1[(j2 + 1)];
						lq1.rowStat = ai1[(j2 + 2)];
						lq1.colStat = ai1[(j2 + 3)];
						lq1.valueStat = ai1[(j2 + 5)];
						lq1.handStat = ai1[(j2 + 4)];
					}
					else
					{
						applyStats(lq1, byte4);
					}
					placeInSeat(lq1, k);
					l++;
				}
				k += j;
			}
		}
		else
		{
			byte byte1 = (byte)Game.getInstance().opponents[Game.getInstance().opponentIndex];
			String s1 = Game.getText(byte1 + 3200);
			PokerPlayer lq2 = new PokerPlayer(s1, byte1, (byte)0, this, 1);
			applyStats(lq2, byte1);
			placeInSeat(lq2, 1);
		}
		dealerSeat = 0;
		// Walks forward from seat 0 counting non-empty seats. A draw of 2 stops on the second seat
		// after 0 that has a player, and a draw of 0 leaves seat 0 as dealer.
		int j1 = GameTable.random(0, occupiedCount);
		while (j1 > 0)
		{
			dealerSeat += 1;
			if (seats[dealerSeat] != null) {
				j1--;
			}
		}
		statusLine = "";
		Game.getInstance().resetSession();
		Game.getInstance().setSessionStack(lq.getStack());
	}
	
	/**
	 * Copies the six fixed stats for type i from weightTable (six bytes per type), scaling entries
	 * 1 and 4 by stakePercent; 80 at 50 percent gives 40. Entry 4 becomes handStat and entry 5
	 * valueStat.
	 */
	private void applyStats(PokerPlayer lq, int i)
	{
		int j = i * 6;
		int k = weightTable[(j + 4)] * stakePercent / 100;
		int l = weightTable[(j + 1)] * stakePercent / 100;
		lq.rankStat = weightTable[j];
		lq.suitStat = l;
		lq.rowStat = weightTable[(j + 2)];
		lq.colStat = weightTable[(j + 3)];
		lq.valueStat = weightTable[(j + 5)];
		lq.handStat = k;
	}
	
	/**
	 * Looks up a display name. Types 9 and 10 use six text ids per row from bases 3211 and 3271,
	 * offset by row*6+bit (type 9, row 2, bit 1 is text 3224); other types use 3200+type.
	 */
	public static String cardLabel(byte byte0, byte byte1, byte byte2)
	{
		String s;
		if (byte2 == 9) {
			s = Game.getText(byte1 * 6 + byte0 + 3211);
		} else if (byte2 == 10) {
			s = Game.getText(byte1 * 6 + byte0 + 3271);
		} else {
			s = Game.getText(byte2 + 3200);
		}
		return s;
	}
	
	/**
	 * Makes all nine ordinary computer types available again.
	 */
	private void resetCandidates()
	{
		for (int i = 0; i < 9; i++) {
			this.slotFree[i] = true;
		}
		this.freeCount = 9;
	}
	
	/**
	 * Takes type i out of the pool. freeCount drops on every call, so each type must be marked
	 * only once.
	 */
	private void markUsed(int i)
	{
		this.slotFree[i] = false;
		this.freeCount -= 1;
	}
	
	/**
	 * Returns the seat-type index of the i-th still-free entry, or -1 if fewer are free. With
	 * slotFree false, true, true, index 1 gives 2.
	 */
	private int nthFreeIndex(int i)
	{
		int j = 0;
		for (int k = 0; k < 9; k++) {
			if (this.slotFree[k] != false)
			{
				if (i == j) {
					return k;
				}
				j++;
			}
		}
		return -1;
	}
	
	/**
	 * True for 3, 4 and 5; assignValues and dealExtra place ordinary computer types only at those
	 * seats.
	 */
	private static boolean isMidRank(int i)
	{
		if ((i >= 3) && (i < 6)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Plans which player type sits where. Seat 0 gets type 11; then up to limit ordinary types
	 * (one when i is 2, otherwise GameTable.random(1, 3)) go to seats 3-5, and the other seats are
	 * filled with type 9 or 10 profiles from pickPosition until i seats are planned. When i is 6
	 * that fill starts at seat 2.
	 */
	public final void assignValues(int i)
	{
		this.slotRank[0] = 11;
		int placed = 1;
		int limit;
		if (i == 2) {
			limit = 1;
		} else {
			limit = GameTable.random(1, 3);
		}
		// Each try draws a random free type and marks it used even if no middle seat is left, so
		// the maxSpread tries can use up the pool.
		for (int j1 = this.maxSpread; (j1 != 0) && (placed <= limit); j1--)
		{
			int k2 = GameTable.random(0, this.freeCount);
			int l3 = GameTable.random(3, 7);
			
			int l1 = nthFreeIndex(k2);
			
			// prefer a middle seat after skipping l3 empty seats
			int j2 = -1;
			int k1 = 0;
			// With only seat 0 planned and l3 = 3, seat 3 is seen after two empty seats and is
			// only remembered; seat 4 comes after three and is taken. If no later middle seat
			// qualifies, the last empty middle seat seen is used.
			for (int i4 = 0; i4 < 9; i4++) {
				if (this.slotRank[i4] == -1)
				{
					boolean flag = isMidRank(i4);
					if ((k1 >= l3) && (flag))
					{
						j2 = i4;
						break;
					}
					if (flag) {
						j2 = i4;
					}
					k1++;
				}
			}
			if (j2 != -1)
			{
				this.slotRank[j2] = ((byte)l1);
				placed++;
			}
			markUsed(l1);
		}
		int l2 = 0;
		if (i == 6) {
			l2 = 2;
		}
		// placed already counts seat 0, so the fill stops once i seats are planned in total.
		for (; (l2 < 9) && (placed < i); l2++)
		{
			if (this.slotRank[l2] == -1)
			{
				this.slotRank[l2] = ((byte)pickPosition(l2));
				placed++;
			}
		}
	}
	
	/**
	 * Picks a profile for seat i: when GameTable.random(0, 3) is 0 it uses type 10 and usedF,
	 * otherwise type 9 and usedE. It looks for an untouched row in up to 100 random tries, keeping
	 * the last row tried if none is found. It then picks a random unset bit among that row's six,
	 * sets it, and records bit and row in slotSuit and slotOrder.
	 */
	private int pickPosition(int i)
	{
		int[] ai;
		int j;
		if (GameTable.random(0, 3) == 0)
		{
			j = 10;
			ai = usedF;
		}
		else
		{
			j = 9;
			ai = usedE;
		}
		// When this pool matches Game's reserved type, the reserved row's mask is set to just the
		// reserved bit, so the row search below sees that row as used.
		if (j == Game.getInstance().reservedType)
		{
			ai[Game.getInstance().reservedRow] = (1 << Game.getInstance().reservedBit);
		}
		int l = 0;
		int j1 = 0;
		int k;
		do
		{
			k = GameTable.random(0, 8);
			j1++;
		} while ((ai[k] != 0) && (j1 < 100));
		// Counts the row's unset bits, then turns a random position among them back into a bit
		// index.
		for (int k1 = 0; k1 < 6; k1++) {
			if ((ai[k] & 1 << k1) == 0) {
				l++;
			}
		}
		int i2 = GameTable.random(0, l);
		int l1 = 0;
		for (int j2 = 0; j2 < 6; j2++) {
			if ((ai[k] & 1 << j2) == 0)
			{
				if (i2 == l1)
				{
					i2 = j2;
					break;
				}
				l1++;
			}
		}
		ai[k] |= 1 << i2;
		
		// i2 is below 6, so this yields the pool's type, 9 or 10.
		int i3 = j + i2 / 6;
		this.slotSuit[i] = ((byte)(i2 % 6));
		this.slotOrder[i] = ((byte)k);
		return i3;
	}
	
	/**
	 * Fills eight profile slots in ai, six ints each, for types 9 and 10. For tier 1, 2, 3 and so
	 * on it takes the first handTable row whose byte 6 equals the tier, draws from bytes 2 and 3
	 * how many slots that row gets, and gives each a random unused slot via fillSlot, until all
	 * eight are filled. If tier 1 gets two slots, two random slots receive tier 1 stats and j
	 * drops from 8 to 6.
	 */
	public final void rollProfiles(int[] ai)
	{
		int j1 = 1;
		int i = 0;
		int j = 8;
		boolean[] flag = new boolean[8];
		for (int k1 = 0; k1 < 8; k1++) {
			flag[k1] = false;
		}
		byte[] abyte0 = handTable;
		while (i < 8)
		{
			int k1 = 0;
			while (k1 < 16) {
				int row = k1 * 7;
				if (abyte0[(row + 6)] != j1)
				{
					k1++;
					continue;
				}
				int j2 = GameTable.random(abyte0[(row + 2)], abyte0[(row + 3)] + 1);
				byte byte0 = abyte0[row];
				byte byte2 = abyte0[(row + 1)];
				for (int l1 = 0; (l1 < j2) && (i < 8); l1++)
				{
					// k2 is a position among the j slots still free; the loop turns it into a slot
					// index by counting unused flags.
					int k2 = GameTable.random(0, j);
					int i4 = 0;
					for (int k3 = 0; k3 < 8; k3++) {
						if (!flag[k3])
						{
							if (k2 == i4)
							{
								flag[k3] = true;
								i4 = k3;
								break;
							}
							i4++;
						}
					}
					fillSlot(ai, i4, row, byte0, byte2);
					i++;
					j--;
				}
				// Only the first row matching a tier is used; the scan then moves on to the next
				// tier.
				break;
			}
			j1++;
		}
	}
	
	/**
	 * Writes one slot's six stats: 0 and 2 from rankTable and rowTable by styleA, 1 and 3 from
	 * suitTable and colTable by styleB, 4 from the handTable row's bytes 4-5, and 5 from
	 * valueTable at styleA*4+styleB. With styleA 2 and styleB 1, stat 5 uses valueTable[18] and
	 * [19].
	 */
	private static void fillSlot(int[] ai, int slot, int row, int styleA, int styleB)
	{
		int i5 = slot * 6;
		ai[i5] = GameTable.random(rankTable[(styleA << 1)], rankTable[((styleA << 1) + 1)]);
		ai[(i5 + 1)] = GameTable.random(suitTable[(styleB << 1)], suitTable[((styleB << 1) + 1)]);
		ai[(i5 + 2)] = GameTable.random(rowTable[(styleA << 1)], rowTable[((styleA << 1) + 1)]);
		ai[(i5 + 3)] = GameTable.random(colTable[(styleB << 1)], colTable[((styleB << 1) + 1)]);
		
		int i6 = (styleA << 2) + styleB;
		ai[(i5 + 4)] = GameTable.random(handTable[(row + 4)], handTable[(row + 5)] + 1);
		ai[(i5 + 5)] = GameTable.random(valueTable[(i6 << 1)], valueTable[((i6 << 1) + 1)]);
	}
	
	/**
	 * Rebuilds the deck in order, card (rank, suit) at index rank*4+suit, and clears the board and
	 * all per-hand betting state, including winnerSeats.
	 */
	private void resetHand()
	{
		this.deckIndex = 0;
		for (byte byte0 = 0; byte0 < 13; byte0 = (byte)(byte0 + 1)) {
			for (byte byte1 = 0; byte1 < 4; byte1 = (byte)(byte1 + 1)) {
				this.deck[(byte0 << 2) + byte1] = new HoleCard(byte0, byte1);
			}
		}
		for (int i = 0; i < 5; i++) {
			this.hand[i] = null;
		}
		this.pendingCount = 0;
		this.maxPlayed = 0;
		this.phase = 0;
		this.subPhase = 0;
		this.minBid = 0;
		this.pot = 0;
		this.lastPot = 0;
		this.lastBetKind = 0;
		this.maxBet = 0;
		this.lastBet = 0;
		this.wins = 0;
		this.losses = 0;
		this.cursor = 0;
		this.pendingSeat = -1;
		this.dealt = false;
		this.winnerCount = 0;
		this.winnerSeats = null;
	}
	
	/**
	 * Saves each seat's stack in unusedCounter for rankPlayers; seats that are present but no
	 * longer occupied get 0.
	 */
	public final void saveStacks()
	{
		int i = 0;
		while (i < this.seatCount)
		{
			if (isSeatOccupied(i)) {
				this.seats[i].unusedCounter = this.seats[i].getStack();
			} else if (this.seats[i] != null) {
				this.seats[i].unusedCounter = 0;
			}
			i++;
		}
	}
	
	/**
	 * Starts a hand's counts. Players with chips get resetHand and their stack stored in
	 * handsSeen, which showdown later subtracts to get the hand's net result; occupied seats with
	 * no chips get state 8 and are not counted. activeCount and trickCount start equal to
	 * occupiedCount.
	 */
	public final void prepareSeats()
	{
		this.occupiedCount = 0;
		this.pendingCount = 0;
		this.roundOpen = false;
		for (int i = 0; i < this.seatCount; i++)
		{
			this.seatDone[i] = false;
			if (isSeatOccupied(i))
			{
				if (this.seats[i].getStack() > 0)
				{
					this.seats[i].resetHand();
					this.seats[i].handsSeen = this.seats[i].getStack();
					this.occupiedCount += 1;
				}
				else
				{
					this.seats[i].setState((byte)8);
				}
			}
		}
		this.activeCount = this.occupiedCount;
		this.trickCount = this.occupiedCount;
	}
	
	/**
	 * Recounts occupied seats with chips without touching player state, setting the same three
	 * counts as prepareSeats.
	 */
	public final void countPlayers()
	{
		this.occupiedCount = 0;
		this.pendingCount = 0;
		for (int i = 0; i < this.seatCount; i++) {
			if ((isSeatOccupied(i)) && (this.seats[i].getStack() > 0)) {
				this.occupiedCount += 1;
			}
		}
		this.activeCount = this.occupiedCount;
		this.trickCount = this.occupiedCount;
	}
	
	/**
	 * Clears every chip bubble and marks bubbles as not idle.
	 */
	final void clearBubbles()
	{
		for (int i = 0; i < this.seatCount; i++) {
			this.bubbleCodes[i] = -1;
		}
		this.idleFlag = false;
	}
	
	/**
	 * Breaks a tie between two hands of the same class whose five ranks classifyHand laid out,
	 * returning -1, 0 or 1. Position 0 is compared first, then the positions that class leaves
	 * open: pairs compare positions 2-4, full houses only position 3. Class 0 always returns 0 and
	 * class 10 goes by position 0 alone.
	 */
	public static int compareKickers(int[] ai, int[] ai1, int i)
	{
		if (i == 0) {
			return 0;
		}
		int j;
		if ((j = compareValues(ai[0], ai1[0])) == 0) {
			// High card, straight, flush and straight flush compare all five positions in order.
			switch (i)
			{
				case 1: 
				case 5: 
				case 6: 
				case 9: 
					for (int k = 1; k < 5; k++)
					{
						if (ai[k] < ai1[k]) {
							return -1;
						}
						if (ai[k] > ai1[k]) {
							return 1;
						}
					}
					return 0;
				case 2: 
					for (int j1 = 2; j1 < 5; j1++)
					{
						if (ai[j1] < ai1[j1]) {
							return -1;
						}
						if (ai[j1] > ai1[j1]) {
							return 1;
						}
					}
					return 0;
				// Two pair: the second pair at position 2, then the kicker at position 4.
				case 3: 
					int k;
					if ((k = compareValues(ai[2], ai1[2])) == 0) {
						return compareValues(ai[4], ai1[4]);
					}
					return k;
				case 4: 
					for (int k1 = 3; k1 < 5; k1++)
					{
						if (ai[k1] < ai1[k1]) {
							return -1;
						}
						if (ai[k1] > ai1[k1]) {
							return 1;
						}
					}
					return 0;
				case 7: 
					return compareValues(ai[3], ai1[3]);
				case 8: 
					return compareValues(ai[4], ai1[4]);
				default:
					break;
			}
		}
		return j;
	}
	
	/**
	 * Three-way integer compare, used by showdown on hand class values.
	 */
	public static int compare(int i, int j)
	{
		if (i < j) {
			return -1;
		}
		if (i > j) {
			return 1;
		}
		return 0;
	}
	
	private static int compareValues(int i, int j)
	{
		if (i < j) {
			return -1;
		}
		if (i > j) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Builds a short description from the five ranks. Classes 1 and 6 give the top rank plus text
	 * 3183; pairs, trips, two pair, full house and quads list every rank name in ai. Straights and
	 * straight flushes give ai[0] and ai[4], the ends of the run (for A-2-3-4-5 these are ranks 3
	 * and 12). Other classes return null.
	 */
	public static String describeHand(byte byte0, int[] ai)
	{
		switch (byte0)
		{
			case 1: 
			case 6: 
				return HoleCard.rankName(ai[0]) + " " + Game.getText(3183);
			case 2: 
			case 3: 
			case 4: 
			case 7: 
			case 8: 
				String s = "";
				for (int i = 0; i < ai.length; i++) {
					s = s + HoleCard.rankName(ai[i]);
				}
				return s;
			case 5: 
			case 9: 
			case 10: 
				return HoleCard.rankName(ai[0]) + " - " + HoleCard.rankName(ai[4]);
			default:
				return null;
		}
	}
	
	/**
	 * Scans the first i board cards and, for each pattern it finds partly on the board, lists in
	 * candidates[k] up to two cards that would add to it, sets bit k of handFlags and stores the
	 * real count in rankSlots[k]. Rows: 10 a suited ten-to-ace run, 9 a suited five-rank window, 8
	 * the missing suits of a rank held twice or more, 7 pairing ranks, 6 a suit with three or
	 * more, 5 a five-rank window across suits, 4 ranks held in some suits. The scratch arrays are
	 * allocated once and reused.
	 */
	private static void computeHandRanks(HoleCard[] lws, int i)
	{
		if (rankSlots == null) {
			rankSlots = new int[11];
		}
		for (int j = 0; j < 11; j++) {
			rankSlots[j] = -1;
		}
		if (candidates == null) {
			candidates = new HoleCard[11][2];
		}
		for (int j = 0; j < 11; j++) {
			for (int l = 0; l < 2; l++) {
				candidates[j][l] = new HoleCard();
			}
		}
		if (suitCounts == null) {
			suitCounts = new int[4];
		}
		for (int j = 0; j < 4; j++) {
			suitCounts[j] = 0;
		}
		handFlags = 0;
		bestSuit = -1;
		bestRank = -1;
		lowestRank = -1;
		hasRun = false;

		// one rank bit mask per suit; bit 0 doubles as a low ace
		int[] ai2 = new int[4];
		// Equals i; runStep passes the phase, so phase 3 means the three flop cards and phase 5
		// all five.
		int cardCount = 3 + (i - 3);
		for (int j = 0; j < cardCount; j++) {
			// Rank r sets bit r+1, so the ace (rank 12) is bit 13, mask 0x2000.
			ai2[lws[j].getSuit()] |= 1 << lws[j].getRank() + 1;
		}
		int j3 = ai2[0] | ai2[1] | ai2[2] | ai2[3];
		// Bits 13 down to 1 map back to ranks 12 to 0; the first hit is the highest rank and the
		// last the lowest.
		for (int l2 = 13; l2 > 0; l2--) {
			if ((j3 & 1 << l2) != 0)
			{
				if (bestRank == -1) {
					bestRank = (l2 - 1);
				}
				lowestRank = (l2 - 1);
			}
		}
		int k2 = 0;
		int i3 = -1;
		boolean flag = false;
		// hasRun is true when a second rank lies less than four bits below the first of the
		// current window; a gap of four or more restarts the window. Ranks 5 and 8 (bits 6 and 9)
		// set it, ranks 5 and 9 (bits 6 and 10) do not.
		for (int l2 = 13; l2 > -1; l2--) {
			if ((j3 & 1 << l2) != 0)
			{
				if (i3 == -1) {
					i3 = l2;
				}
				if (i3 - l2 < 4)
				{
					k2 += 1;
					if (k2 >= 2) {
						flag = true;
					}
				}
				else
				{
					i3 = l2;
					k2 = 1;
				}
			}
		}
		hasRun = flag;
		for (int i5 = 0; i5 < 4; i5++)
		{
			int j5 = 0;
			for (int j6 = 13; j6 > 0; j6--) {
				if ((ai2[i5] & 1 << j6) != 0)
				{
					j5++;
				}
			}
			suitCounts[i5] = j5;
		}
		for (int k5 = 0; k5 < 4; k5++)
		{
			if ((ai2[k5] & 0x2000) != 0) {
				ai2[k5] |= 1;
			}
			int k6 = 0;
			int l10 = -1;
			boolean j12 = false;
			// Row 10: a suit holding at least three of bits 9-13 (ten to ace) sets flag 0x400;
			// when several suits qualify, the last one becomes bestSuit.
			for (int j = 9; j < 14; j++) {
				if ((ai2[k5] & 1 << j) != 0)
				{
					if (l10 == -1) {
						l10 = j;
					}
					if (j - l10 < 5)
					{
						k6++;
						if (k6 >= 3) {
							j12 = true;
						}
					}
					else
					{
						l10 = j;
						k6 = 1;
					}
				}
			}
			if (j12)
			{
				handFlags |= 0x400;
				bestSuit = k5;
			}
		}
		if ((handFlags & 0x400) != 0)
		{
			int l5 = 0;
			// Lists the missing ten-to-ace cards of that suit: two when three are held, one plus a
			// placeholder when four are held.
			for (int l2 = 9; l2 < 14; l2++) {
				if ((ai2[bestSuit] & 1 << l2) == 0)
				{
					candidates[10][l5].setRank((byte)(l2 - 1));
					candidates[10][l5].setSuit((byte)bestSuit);
					l5++;
				}
			}
			rankSlots[10] = l5;
			while (l5 < 2)
			{
				candidates[10][l5].setRank((byte)13);
				candidates[10][l5].setSuit((byte)4);
				l5++;
			}
		}
		for (int l5 = 0; l5 < 4; l5++)
		{
			if ((ai2[l5] & 0x2000) != 0) {
				ai2[l5] |= 1;
			}
			int l6 = 0;
			int i11 = -1;
			boolean k12 = false;
			// Row 9: the same three-within-five test over bits 0-12 of each suit, which now
			// include the low ace; it sets flag 0x200.
			for (int i4 = 0; i4 < 13; i4++) {
				if ((ai2[l5] & 1 << i4) != 0)
				{
					if (i11 == -1) {
						i11 = i4;
					}
					if (i4 - i11 < 5)
					{
						l6++;
						if (l6 >= 3) {
							k12 = true;
						}
					}
					else
					{
						i11 = i4;
						l6 = 1;
					}
				}
			}
			if (k12)
			{
				handFlags |= 0x200;
				bestSuit = l5;
			}
		}
		if ((handFlags & 0x200) != 0)
		{
			// Tries every five-bit window from the bottom. Each window missing at most two cards
			// overwrites row 9, so the highest such window remains. Bit 0 maps back to the ace
			// (rank 12) and bit b to rank b-1.
			for (int start = 0; start < 9; start++)
			{
				int l11 = 31 << start;
				int i8 = ~(ai2[bestSuit] & l11) & l11;
				int k8 = 0;
				for (int l2 = start; l2 < start + 5; l2++) {
					if ((i8 & 1 << l2) != 0)
					{
						k8++;
					}
				}
				if (k8 <= 2)
				{
					int j9 = 0;
					for (int i10 = start; i10 < start + 5; i10++) {
						if ((i8 & 1 << i10) != 0)
						{
							candidates[9][j9].setRank((byte)(i10 == 0 ? 12 : i10 - 1));
							candidates[9][j9].setSuit((byte)bestSuit);
							j9++;
						}
					}
					rankSlots[9] = j9;
					while (j9 < 2)
					{
						candidates[9][j9].setRank((byte)13);
						candidates[9][j9].setSuit((byte)4);
						j9++;
					}
				}
			}
		}
		int i13 = -1;
		// Any rank held in two or more suits turns on rows 8 and 7.
		for (int k9 = 1; k9 < 14; k9++)
		{
			int j10 = 0;
			for (int j11 = 0; j11 < 4; j11++) {
				if ((ai2[j11] & 1 << k9) != 0) {
					j10++;
				}
			}
			if (j10 >= 2) {
				i13 = k9 - 1;
			}
		}
		if (i13 != -1) {
			handFlags |= 0x100;
			handFlags |= 0x80;
		}
		if ((handFlags & 0x100) != 0)
		{
			// Row 8: for each rank held in two or more suits, lists the suits that lack it; the
			// highest such rank is kept by overwriting. A pair of sevens in suits 0 and 1 lists
			// the sevens of suits 2 and 3.
			for (int l8 = 1; l8 < 14; l8++)
			{
				int k9 = 0;
				int i9 = 0;
				for (int i10 = 0; i10 < 4; i10++) {
					if ((ai2[i10] & 1 << l8) == 0)
					{
						i9 |= 1 << i10;
						k9++;
					}
				}
				if (k9 <= 2)
				{
					int k10 = 0;
					for (int j11 = 0; j11 < 4; j11++) {
						if ((i9 & 1 << j11) != 0)
						{
							candidates[8][k10].setRank((byte)(l8 - 1));
							candidates[8][k10].setSuit((byte)j11);
							k10++;
						}
					}
					rankSlots[8] = k10;
					while (k10 < 2)
					{
						candidates[8][k10].setRank((byte)13);
						candidates[8][k10].setSuit((byte)4);
						k10++;
					}
				}
			}
		}
		// Row 7 scans ranks from the top; suit 4 stands for any suit. The first rank held twice or
		// more becomes i11 and is listed once; a rank held once is then listed and ends the scan,
		// while a rank held nowhere, met after i11 with nothing listed, is listed twice. A flop K
		// K 7 lists K then 7; trips restart the scan, so K K K lists the top absent rank twice.
		if ((handFlags & 0x80) != 0)
		{
			int k10 = 0;
			int i11 = -1;
			for (int k9 = 13; k9 > 0; k9--) {
				if (i11 != k9)
				{
					int l9 = 0;
					for (int j10 = 0; j10 < 4; j10++) {
						if ((ai2[j10] & 1 << k9) != 0) {
							l9++;
						}
					}
					if ((i11 == -1) && (l9 >= 2)) {
						i11 = k9;
					}
					if (l9 == 0)
					{
						if ((i11 != -1) && (k10 == 0))
						{
							for (; k10 < 2; k10++)
							{
								candidates[7][k10].setRank((byte)(k9 - 1));
								candidates[7][k10].setSuit((byte)4);
							}
							break;
						}
					}
					else
					{
						if (l9 == 1)
						{
							if (i11 == -1)
							{
								for (; k10 < 2; k10++)
								{
									candidates[7][k10].setRank((byte)(k9 - 1));
									candidates[7][k10].setSuit((byte)4);
								}
								break;
							}
							candidates[7][k10].setRank((byte)(k9 - 1));
							candidates[7][k10].setSuit((byte)4);
							k10++;
							break;
						}
						if (l9 == 2)
						{
							if (i11 == -1)
							{
								candidates[7][k10].setRank((byte)(k9 - 1));
								candidates[7][k10].setSuit((byte)4);
								k10++;
							}
							else
							{
								if (i11 != k9) {
									break;
								}
								candidates[7][k10].setRank((byte)(k9 - 1));
								candidates[7][k10].setSuit((byte)4);
								k10++;
							}
						}
						else if (l9 >= 3)
						{
							if (i11 != k9) {
								break;
							}
							// restart the scan from the top
							k9 = 14;
						}
					}
					if (k10 == 2) {
						break;
					}
				}
			}
			rankSlots[7] = k10;
			while (k10 < 2)
			{
				candidates[7][k10].setRank((byte)13);
				candidates[7][k10].setSuit((byte)4);
				k10++;
			}
		}
		// Row 6: the first suit with three or more cards (bits 1-13) sets flag 0x40.
		int i14 = 0;
		for (int j13 = 0; j13 < 4; j13++)
		{
			int i10 = 0;
			for (int j11 = 1; j11 < 14; j11++) {
				if ((ai2[j13] & 1 << j11) != 0) {
					i10++;
				}
			}
			if (i10 >= 3)
			{
				handFlags |= 0x40;
				bestSuit = j13;
				i14 = i10;
				break;
			}
		}
		if ((handFlags & 0x40) != 0)
		{
			int j11 = 0;
			int k10 = 0;
			// Lists the highest rank of that suit not yet held, looking at most five ranks down
			// from the ace. When exactly three are held, rankSlots[6] counts one more and the
			// padding card keeps the suit instead of suit 4.
			for (int k9 = 13; k9 > 0; k9--) {
				if ((ai2[bestSuit] & 1 << k9) == 0)
				{
					candidates[6][0].setRank((byte)(k9 - 1));
					candidates[6][0].setSuit((byte)bestSuit);
					k10++;
					break;
				}
				j11++;
				if (j11 == 5) {
					break;
				}
			}
			rankSlots[6] = (i14 == 3 ? k10 + 1 : k10);
			while (k10 < 2)
			{
				candidates[6][k10].setRank((byte)13);
				candidates[6][k10].setSuit(i14 == 3 ? (byte)bestSuit : (byte)4);
				k10++;
			}
		}
		for (int j11 = 0; j11 < 4; j11++) {
			if ((ai2[j11] & 0x2000) != 0) {
				ai2[j11] |= 1;
			}
		}
		int j11 = 0;
		int j12 = -1;
		boolean k12 = false;
		// Row 5: across all suits combined, three ranks within a five-bit window set flag 0x20; a
		// wider gap restarts the window.
		for (int i11 = 0; i11 < 14; i11++)
		{
			boolean k11 = false;
			for (int l3 = 0; l3 < 4; l3++) {
				if ((ai2[l3] & 1 << i11) != 0) {
					k11 = true;
				}
			}
			if (k11)
			{
				if (j12 == -1) {
					j12 = i11;
				}
				if (i11 - j12 < 5)
				{
					j11++;
					if (j11 >= 3) {
						k12 = true;
					}
				}
				else
				{
					j12 = i11;
					j11 = 1;
				}
			}
		}
		if (k12) {
			handFlags |= 0x20;
		}
		if ((handFlags & 0x20) != 0)
		{
			int i12 = ai2[0] | ai2[1] | ai2[2] | ai2[3];
			int n = 0;
			// Searches windows from the top (bits 9-13) down to bits 0-4 and lists the first
			// window missing at most two cards. A flop 6-7-8 (bits 5-7) first qualifies at window
			// 5-9, listing ranks 7 and 8.
			int i11 = 9;
			while (i11 > -1)
			{
				int j1 = 31 << i11;
				int i7 = ~(i12 & j1) & j1;
				int k3 = 0;
				for (int l3 = i11; l3 < i11 + 5; l3++) {
					if ((i7 & 1 << l3) != 0)
					{
						k3++;
					}
				}
				if (k3 > 2) {
					i11--;
					continue;
				}
				for (int l3 = i11; l3 < i11 + 5; l3++) {
					if ((i7 & 1 << l3) != 0)
					{
						candidates[5][n].setRank((byte)(l3 == 0 ? 12 : l3 - 1));
						candidates[5][n].setSuit((byte)4);
						n++;
					}
				}
				break;
			}
			rankSlots[5] = n;
			while (n < 2)
			{
				candidates[5][n].setRank((byte)13);
				candidates[5][n].setSuit((byte)4);
				n++;
			}
		}
		// Row 4 is always filled. From the top it takes the first rank held in some but not all
		// suits; with m suits missing, m-1 cards of that rank are listed, so a single king lists
		// two kings and a rank missing from only one suit lists none.
		handFlags |= 0x10;
		if ((handFlags & 0x10) != 0)
		{
			int n = 0;
			int r = 13;
			while (r > 0)
			{
				int missing = 0;
				int missingMask = 0;
				for (int k3 = 0; k3 < 4; k3++) {
					if ((ai2[k3] & 1 << r) == 0)
					{
						missingMask |= 1 << k3;
						missing++;
					}
				}
				if ((missing == 0) || (missing == 4)) {
					r--;
					continue;
				}
				if (missing != 1) {
					for (int k3 = 0; (k3 < 4) && (n < missing - 1); k3++) {
						if ((missingMask & 1 << k3) != 0)
						{
							candidates[4][n].setRank((byte)(r - 1));
							candidates[4][n].setSuit((byte)4);
							n++;
						}
					}
				}
				break;
			}
			rankSlots[4] = n;
			while (n < 2)
			{
				candidates[4][n].setRank((byte)13);
				candidates[4][n].setSuit((byte)4);
				n++;
			}
		}
		// Orders every flagged row so index 0 holds the higher rank, with placeholders (rank 13)
		// counting as -1; equal ranks are ordered by suit, with suit 4 counting as -1.
		for (int j14 = 0; j14 < 11; j14++)
		{
			int k14 = 10 - j14;
			if ((handFlags & 1 << k14) != 0)
			{
				HoleCard lw = candidates[k14][0];
				HoleCard lw1 = candidates[k14][1];
				byte byte0 = lw.getRank() == 13 ? (byte)-1 : lw.getRank();
				byte byte2 = lw1.getRank() == 13 ? (byte)-1 : lw1.getRank();
				if (byte0 == byte2)
				{
					byte byte1 = lw.getSuit() == 4 ? (byte)-1 : lw.getSuit();
					byte byte3 = lw1.getSuit() == 4 ? (byte)-1 : lw1.getSuit();
					if (byte1 != byte3)
					{
						HoleCard lw2 = byte1 > byte3 ? lw : lw1;
						HoleCard lw3 = byte1 > byte3 ? lw1 : lw;
						candidates[k14][0] = lw2;
						candidates[k14][1] = lw3;
					}
				}
				else
				{
					HoleCard lw4 = byte0 > byte2 ? lw : lw1;
					HoleCard lw5 = byte0 > byte2 ? lw1 : lw;
					candidates[k14][0] = lw4;
					candidates[k14][1] = lw5;
				}
			}
		}
	}
	
	/**
	 * Finds the best five-card hand from four per-suit rank masks (bit r for rank r, ace 12) and
	 * returns its class: 10 ace-high straight flush, 9 straight flush, 8 four of a kind, 7 full
	 * house, 6 flush, 5 straight, 4 three of a kind, 3 two pair, 2 pair, 1 high card. The five
	 * ranks go to ai1 and their suits to ai2 in the order compareKickers expects.
	 */
	public static byte classifyHand(int[] ai, int[] ai1, int[] ai2)
	{
		int state = 9;
		int result = 0;
		topRankSeen = 0;
		flushSuit = 0;
		topHighCard = 0;
		straightTop = 0;
		threeSuit = 0;
		seenMask = 0;
		// each failed test falls through to the next weaker hand class
		for (int step = 0; step < 6; step++) {
			switch (state)
			{
				case 1: 
				{
					result = 1;
					// High card: the five highest ranks from the union of all suits, each removed
					// once taken.
					int all = ai[2] | ai[1] | ai[0] | ai[3];
					for (int i = 0; i < 5; i++)
					{
						ai1[i] = highestBit(all);
						ai2[i] = suitOf(ai, ai1[i]);
						all &= ~(1 << ai1[i]);
					}
					break;
				}
				case 2: 
				{
					int found;
					// Ranks held in at least two suits; the highest is the pair, followed by the
					// three best other ranks.
					int pairRank = highestBit(ai[1] & ai[2] | ai[1] & ai[3] | ai[1] & ai[0] | ai[2] & ai[3] | ai[2] & ai[0] | ai[3] & ai[0]);
					if (pairRank != -1)
					{
						int rest = (ai[1] | ai[2] | ai[3] | ai[0]) & ~(1 << pairRank);
						int first = highestBit(rest);
						rest &= ~(1 << first);
						int second = highestBit(rest);
						rest &= ~(1 << second);
						int third = highestBit(rest);
						ai1[0] = pairRank;
						ai1[1] = pairRank;
						ai1[2] = first;
						ai1[3] = second;
						ai1[4] = third;
						// For a rank held in exactly two suits, the branch whose two tested suits
						// both lack it names the other two as the pair's suits.
						if (((ai[1] & 1 << pairRank) == 0) && ((ai[2] & 1 << pairRank) == 0)) {
							ai2[0] = 3;
							ai2[1] = 0;
						} else if (((ai[1] & 1 << pairRank) == 0) && ((ai[3] & 1 << pairRank) == 0)) {
							ai2[0] = 2;
							ai2[1] = 0;
						} else if (((ai[1] & 1 << pairRank) == 0) && ((ai[0] & 1 << pairRank) == 0)) {
							ai2[0] = 2;
							ai2[1] = 3;
						} else if (((ai[2] & 1 << pairRank) == 0) && ((ai[3] & 1 << pairRank) == 0)) {
							ai2[0] = 1;
							ai2[1] = 0;
						} else if (((ai[2] & 1 << pairRank) == 0) && ((ai[0] & 1 << pairRank) == 0)) {
							ai2[0] = 1;
							ai2[1] = 3;
						} else {
							ai2[0] = 1;
							ai2[1] = 2;
						}
						ai2[2] = suitOf(ai, first);
						ai2[3] = suitOf(ai, second);
						ai2[4] = suitOf(ai, third);
						found = 2;
					}
					else
					{
						found = 0;
					}
					result = found;
					if (found == 0) {
						state = 1;
					}
					break;
				}
				case 3: 
				{
					int found;
					// Two pair needs a second rank held twice below the highest; the kicker is the
					// best rank outside both pairs.
					int pairs = ai[1] & ai[2] | ai[1] & ai[3] | ai[1] & ai[0] | ai[2] & ai[3] | ai[2] & ai[0] | ai[3] & ai[0];
					int high = highestBit(pairs);
					int restPairs;
					if ((high != -1) && ((restPairs = pairs & ~(1 << high)) != 0))
					{
						int low = highestBit(restPairs);
						int kicker = highestBit((ai[1] | ai[2] | ai[3] | ai[0]) & ~(1 << high) & ~(1 << low));
						ai1[0] = high;
						ai1[1] = high;
						ai1[2] = low;
						ai1[3] = low;
						ai1[4] = kicker;
						if (((ai[1] & 1 << high) == 0) && ((ai[2] & 1 << high) == 0)) {
							ai2[0] = 3;
							ai2[1] = 0;
						} else if (((ai[1] & 1 << high) == 0) && ((ai[3] & 1 << high) == 0)) {
							ai2[0] = 2;
							ai2[1] = 0;
						} else if (((ai[1] & 1 << high) == 0) && ((ai[0] & 1 << high) == 0)) {
							ai2[0] = 2;
							ai2[1] = 3;
						} else if (((ai[2] & 1 << high) == 0) && ((ai[3] & 1 << high) == 0)) {
							ai2[0] = 1;
							ai2[1] = 0;
						} else if (((ai[2] & 1 << high) == 0) && ((ai[0] & 1 << high) == 0)) {
							ai2[0] = 1;
							ai2[1] = 3;
						} else {
							ai2[0] = 1;
							ai2[1] = 2;
						}
						if (((ai[1] & 1 << low) == 0) && ((ai[2] & 1 << low) == 0)) {
							ai2[2] = 3;
							ai2[3] = 0;
						} else if (((ai[1] & 1 << low) == 0) && ((ai[3] & 1 << low) == 0)) {
							ai2[2] = 2;
							ai2[3] = 0;
						} else if (((ai[1] & 1 << low) == 0) && ((ai[0] & 1 << low) == 0)) {
							ai2[2] = 2;
							ai2[3] = 3;
						} else if (((ai[2] & 1 << low) == 0) && ((ai[3] & 1 << low) == 0)) {
							ai2[2] = 1;
							ai2[3] = 0;
						} else if (((ai[2] & 1 << low) == 0) && ((ai[0] & 1 << low) == 0)) {
							ai2[2] = 1;
							ai2[3] = 3;
						} else {
							ai2[2] = 1;
							ai2[3] = 2;
						}
						ai2[4] = suitOf(ai, kicker);
						found = 3;
					}
					else
					{
						found = 0;
					}
					result = found;
					if (found == 0) {
						state = 2;
					}
					break;
				}
				case 7: 
				{
					boolean hasTrips;
					// Ranks held in at least three suits.
					int trips = ai[1] & ai[2] & ai[3] | ai[1] & ai[3] & ai[0] | ai[1] & ai[2] & ai[0] | ai[2] & ai[3] & ai[0];
					if (trips != 0)
					{
						threeSuit = highestBit(trips);
						hasTrips = true;
					}
					else
					{
						hasTrips = false;
					}
					int found;
					if (hasTrips)
					{
						ai1[0] = threeSuit;
						ai1[1] = threeSuit;
						ai1[2] = threeSuit;
						// Names three suits holding the rank by finding the suit that lacks it;
						// when all four hold it, suits 2, 3 and 1 are reported.
						if ((ai[1] & 1 << threeSuit) == 0) {
							ai2[0] = 2;
							ai2[1] = 3;
							ai2[2] = 0;
						} else if ((ai[2] & 1 << threeSuit) == 0) {
							ai2[0] = 1;
							ai2[1] = 3;
							ai2[2] = 0;
						} else if ((ai[3] & 1 << threeSuit) == 0) {
							ai2[0] = 2;
							ai2[1] = 1;
							ai2[2] = 0;
						} else {
							ai2[0] = 2;
							ai2[1] = 3;
							ai2[2] = 1;
						}
						// Any other rank held twice or more makes a full house with the highest
						// such rank; otherwise the two best other ranks are kickers.
						int pairs = (ai[1] & ai[2] | ai[1] & ai[3] | ai[1] & ai[0] | ai[2] & ai[3] | ai[2] & ai[0] | ai[3] & ai[0]) & ~(1 << threeSuit);
						if (pairs != 0)
						{
							int pairRank = highestBit(pairs);
							ai1[3] = pairRank;
							ai1[4] = pairRank;
							if (((ai[1] & 1 << pairRank) == 0) && ((ai[2] & 1 << pairRank) == 0)) {
								ai2[3] = 3;
								ai2[4] = 0;
							} else if (((ai[1] & 1 << pairRank) == 0) && ((ai[3] & 1 << pairRank) == 0)) {
								ai2[3] = 2;
								ai2[4] = 0;
							} else if (((ai[1] & 1 << pairRank) == 0) && ((ai[0] & 1 << pairRank) == 0)) {
								ai2[3] = 2;
								ai2[4] = 3;
							} else if (((ai[2] & 1 << pairRank) == 0) && ((ai[3] & 1 << pairRank) == 0)) {
								ai2[3] = 1;
								ai2[4] = 0;
							} else if (((ai[2] & 1 << pairRank) == 0) && ((ai[0] & 1 << pairRank) == 0)) {
								ai2[3] = 1;
								ai2[4] = 3;
							} else {
								ai2[3] = 1;
								ai2[4] = 2;
							}
							found = 7;
						}
						else
						{
							int rest = (ai[0] | ai[1] | ai[2] | ai[3]) & ~(1 << threeSuit);
							ai1[3] = highestBit(rest);
							ai1[4] = highestBit(rest & ~(1 << ai1[3]));
							ai2[3] = suitOf(ai, ai1[3]);
							ai2[4] = suitOf(ai, ai1[4]);
							found = 4;
						}
					}
					else
					{
						found = 0;
					}
					result = found;
					if (found == 0) {
						state = 3;
					}
					break;
				}
				case 8: 
				{
					int found;
					int quads = ai[2] & ai[3] & ai[1] & ai[0];
					if (quads != 0)
					{
						int quadRank = highestBit(quads);
						for (int i = 0; i < 4; i++)
						{
							ai1[i] = quadRank;
							ai2[i] = i;
						}
						ai1[4] = highestBit((ai[2] | ai[3] | ai[1] | ai[0]) & ~(1 << quadRank));
						ai2[4] = suitOf(ai, ai1[4]);
						found = 8;
					}
					else
					{
						found = 0;
					}
					result = found;
					if (found == 0) {
						state = 7;
					}
					break;
				}
				case 9: 
				{
					// Checks five consecutive bits from the top window (ranks 8-12) down; ranks 4
					// to 8, found at top 4, give topRankSeen 8.
					for (int i = 0; i < 4; i++) {
						seenMask |= ai[i];
					}
					boolean hasStraight;
					int top = 8;
					while (true)
					{
						if (top < 0)
						{
							// wheel: A-2-3-4-5
							if ((seenMask & 0x100F) == 4111)
							{
								topRankSeen = 3;
								hasStraight = true;
							}
							else
							{
								hasStraight = false;
							}
							break;
						}
						if ((seenMask >> top & 0x1F) == 31)
						{
							topRankSeen = top + 4;
							hasStraight = true;
							break;
						}
						top--;
					}
					boolean hasFlush = false;
					flushSearch:
					for (int i = 0; i < 4; i++)
					{
						int count = 0;
						// Empty suits are skipped; the search stops at the first suit reaching
						// five cards and records that suit's highest rank.
						if (ai[i] > 0) {
							for (int r = 0; r < 13; r++)
							{
								if (((1 << r) & ai[i]) != 0) {
									count++;
								}
								if (count == 5)
								{
									flushSuit = i;
									// Searches every rank from the top down for the highest
									// card of the flush suit.
									for (int h = 13; h >= 0; h--) {
										if ((ai[i] >> h & 0x1) == 1)
										{
											topHighCard = h;
											break;
										}
									}
									hasFlush = true;
									break flushSearch;
								}
							}
						}
					}
					int found;
					straightFlush:
					{
						// A straight flush needs the five in one suit, so the flush suit's own
						// mask is searched from the straight's top down, then for the wheel.
						if ((hasStraight) && (hasFlush))
						{
							int suited = seenMask & ai[flushSuit];
							for (int t = topRankSeen; t >= 3; t--) {
								if ((suited >> t - 4 & 0x1F) == 31)
								{
									straightTop = t;
									for (int i = 0; i < 5; i++)
									{
										ai1[i] = straightTop - i;
										ai2[i] = flushSuit;
									}
									// A top rank of 12 (ace) gives class 10.
									found = straightTop != 12 ? 9 : 10;
									break straightFlush;
								}
							}
							if ((suited & 0x100F) == 4111)
							{
								straightTop = 3;
								// Wheel straight flush: positions 0-3 hold ranks 3 to 0 and
								// position 4 the ace, with suits looked up by suitOf.
								for (int i = 0; i < 4; i++)
								{
									ai1[i] = straightTop - i;
									ai2[i] = suitOf(ai, ai1[i]);
								}
								ai1[4] = 12;
								ai2[4] = suitOf(ai, ai1[4]);
								found = 9;
							}
							else
							{
								found = hasFlush ? 6 : hasStraight ? 5 : 0;
							}
						}
						else
						{
							found = hasFlush ? 6 : hasStraight ? 5 : 0;
						}
					}
					result = found;
					if ((found != 9) && (result != 10))
					{
						// Flush: the five highest ranks of the flush suit.
						if (result == 6)
						{
							straightTop = topHighCard;
							ai1[0] = topHighCard;
							ai2[0] = flushSuit;
							int rest = ai[flushSuit] & ~(1 << topHighCard);
							for (int i = 1; i < 5; i++)
							{
								ai1[i] = highestBit(rest);
								ai2[i] = flushSuit;
								rest &= ~(1 << ai1[i]);
							}
							break;
						}
						// Straight: ranks run down from the top; for the wheel the ace goes last,
						// so topRankSeen 3 gives 3, 2, 1, 0, 12.
						if (result == 5)
						{
							straightTop = topRankSeen;
							ai1[0] = topRankSeen;
							ai1[1] = topRankSeen - 1;
							ai1[2] = topRankSeen - 2;
							ai1[3] = topRankSeen - 3;
							if (topRankSeen == 3) {
								ai1[4] = 12;
							} else {
								ai1[4] = topRankSeen - 4;
							}
							ai2[0] = suitOf(ai, topRankSeen);
							ai2[1] = suitOf(ai, topRankSeen - 1);
							ai2[2] = suitOf(ai, topRankSeen - 2);
							ai2[3] = suitOf(ai, topRankSeen - 3);
							if (topRankSeen == 3)
							{
								ai2[4] = suitOf(ai, 12);
								break;
							}
							ai2[4] = suitOf(ai, topRankSeen - 4);
							break;
						}
						// Neither found: the next pass tests for four of a kind.
						state = 8;
					}
					break;
				}
				default:
					break;
			}
		}
		return (byte)result;
	}
	
	/**
	 * Highest set bit among bits 12 down to 0, the rank range; higher bits are ignored and an
	 * empty mask gives -1.
	 */
	private static int highestBit(int i)
	{
		int j = 12;
		while (j >= 0)
		{
			if ((i >> j & 0x1) == 1) {
				return j;
			}
			j--;
		}
		return -1;
	}
	
	/**
	 * Returns a suit holding rank i, checking suits 2, 3, 1 and 0 in that order, or -1 if none
	 * does; when several suits hold the rank this order decides which is reported.
	 */
	private static int suitOf(int[] ai, int i)
	{
		if ((ai[2] & 1 << i) != 0) {
			return 2;
		}
		if ((ai[3] & 1 << i) != 0) {
			return 3;
		}
		if ((ai[1] & 1 << i) != 0) {
			return 1;
		}
		if ((ai[0] & 1 << i) != 0) {
			return 0;
		}
		return -1;
	}
	
	/**
	 * Closes a hand and readies the next. After a paid-out hand it counts the hand and, in mode 0,
	 * moves to the next blind level every timeLimit hands; with timeLimit 7 the level rises after
	 * hands 7, 14 and 21. It then resets the deck and seat counts, removes computer seats with
	 * hasFlagD, frees their profile bits, and reloads avatars when a type 9 or 10 seat left.
	 */
	public final void endHand()
	{
		if (this.dealt)
		{
			this.moveCount += 1;
			if ((this.mode == 0) && 
					(this.moveCount % this.timeLimit == 0))
			{
				this.seatIndex = (byte)(this.seatIndex + 1);
				this.score = blindLevels[(this.seatIndex << 1)];
				this.stake = blindLevels[((this.seatIndex << 1) + 1)];
				Game.levelChanged = true;
				Game.levelTimer = 0;
			}
			this.bustFlag = false;
		}
		resetHand();
		prepareSeats();
		boolean flag = false;
		// prepareSeats has already run, and isSeatOccupied excludes hasFlagD, so removed seats are
		// not in this hand's counts.
		for (int i = 0; i < 9; i++) {
			if (this.seats[i] != null)
			{
				// Type 11 is the type whose amounts go to the user's session; its display is
				// reset, and so is the opponent's display in modeA 2 or compact mode.
				if (this.seats[i].getPlayerType() == 11)
				{
					Game.getInstance().setSessionStack(this.seats[i].getStack());
					Game.getInstance().setBetDisplay(0, 0);
				}
				if ((this.seats[i].getPlayerType() != 11) && ((this.modeA == 2) || (this.isCompact)))
				{
					Game.getInstance().setBetDisplay(20, 0);
				}
				if ((this.seats[i].isComputer()) && (this.seats[i].hasFlagD()))
				{
					if ((this.seats[i].getPlayerType() >= 9) && (this.seats[i].getPlayerType() <= 10)) {
						flag = true;
					}
					if (this.mode == 1)
					{
						// Clears the profile bit pickPosition set, so the profile can be handed
						// out again.
						if (this.seats[i].getPlayerType() == 9)
						{
							int j = this.seats[i].profileGroup;
							int l = this.seats[i].profileIndex;
							this.usedE[j] &= ~(1 << l);
						}
						if (this.seats[i].getPlayerType() == 10)
						{
							int j = this.seats[i].profileGroup;
							int l = this.seats[i].profileIndex;
							this.usedF[j] &= ~(1 << l);
						}
					}
					this.seats[i] = null;
				}
			}
		}
		if (flag) {
			for (int i = 0; i < 9; i++) {
				if ((isSeatOccupied(i)) && (this.seats[i].getPlayerType() >= 9) && (this.seats[i].getPlayerType() <= 10)) {
					this.seats[i].loadAvatarImage();
				}
			}
		}
		this.statusLine = "";
	}
	
	/**
	 * In mode 0, in the full layout, with two or fewer players left, makes the first remaining
	 * non-human seat's type opponents[0] and returns true. No such seat, or a type 9 or 10 seat,
	 * returns false.
	 */
	public final boolean selectFinalOpponent()
	{
		if (this.mode != 0) {
			return false;
		}
		if (this.isCompact) {
			return false;
		}
		if (this.activeCount > 2) {
			return false;
		}
		PokerPlayer lq = null;
		for (int i = 0; i < 9; i++) {
			if ((isSeatOccupied(i)) && (!seats[i].isHuman()))
			{
				lq = seats[i];
				break;
			}
		}
		if ((lq == null) || ((lq.getPlayerType() >= 9) && (lq.getPlayerType() <= 10))) {
			return false;
		}
		Game.getInstance().opponents[0] = lq.getPlayerType();
		
		Game.getInstance().opponentIndex = 0;
		
		return true;
	}
	
	/**
	 * Adds computer players to empty seats and returns true when some were added this call. Mode 1
	 * works on a countdown timer up to the table size; mode 0 merges in a batch each time variant
	 * steps down. Nothing happens while Game2 reports locked, or when the table is full.
	 */
	public final boolean refillSeats()
	{
		if (Game2.isLocked()) {
			return false;
		}
		int i = 9;
		if ((this.mode == 1) && (this.modeA == 0)) {
			i = Game.getInstance().tableSize;
		}
		// When the pool of ordinary types is empty it is rebuilt, and the types already seated are
		// marked so they are not drawn twice.
		if ((this.mode == 1) && (this.freeCount == 0))
		{
			resetCandidates();
			for (int j = 0; j < i; j++) {
				if ((isSeatOccupied(j)) && (this.seats[j].isComputer()) && ((this.seats[j].getPlayerType() < 9) || (this.seats[j].getPlayerType() > 10)))
				{
					markUsed(this.seats[j].getPlayerType());
				}
			}
		}
		if (this.activeCount == i) {
			return false;
		}
		if (this.mode == 1)
		{
			// Below two-thirds of the table (6 of 9) the timer is zeroed so the decrement below
			// fills at once; otherwise seats arrive after a random delay of GameTable.random(2, 6)
			// calls.
			if (this.activeCount < (i << 1) / 3) {
				this.aiTimer = 0;
			}
			if (this.aiTimer == -1)
			{
				this.aiTimer = GameTable.random(2, 6);
			}
			else
			{
				this.aiTimer -= 1;
				if (this.aiTimer <= 0)
				{
					this.aiTimer = -1;
					// At least enough seats to reach two-thirds, and at most the vacancies: with 9
					// seats and 4 active, l is 2 and j is 5.
					int j = i - this.activeCount;
					int l = 1;
					if (this.activeCount < (i << 1) / 3) {
						l = (i << 1) / 3 - this.activeCount;
					}
					int k = GameTable.random(l, j + 1);
					dealExtra(k, 0);
					if (this.activeCount + k < i) {
						this.aiTimer = GameTable.random(2, 6);
					}
					return true;
				}
			}
		}
		else
		{
			// Mode 0 merges while variant is above 1, one step fewer each time.
			if (this.variant == 1) {
				return false;
			}
			if (this.variant > 2)
			{
				// With variant 3 and 5 active, the base is 6 and j is 18 minus a small random
				// amount; j = 17 gives 17/2 = 8 seats, so 3 are added.
				int j = this.activeCount < 6 ? 6 : this.activeCount;
				j = this.variant * j - GameTable.random(0, this.variant);
				int i1;
				if ((i1 = j / (this.variant - 1)) <= 9)
				{
					int add = i1 - this.activeCount;
					this.variant = ((byte)(this.variant - 1));
					dealExtra(add, j);
					return true;
				}
			}
			else
			{
				// Roughly doubles the table: with 4 active, j is 8 or 7, adding 4 or 3 seats.
				int j = (this.activeCount << 1) - GameTable.random(0, 2);
				if (j <= 9)
				{
					int add = j - this.activeCount;
					this.variant = ((byte)(this.variant - 1));
					dealExtra(add, j);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Seats i new computer players at random free seats. Each gets a type (an ordinary type at
	 * seats 3-5 while allowed, otherwise a type 9 or 10 profile), a name, a stack and stats. j is
	 * the table size the stacks are scaled for in mode 0.
	 */
	private void dealExtra(int i, int j)
	{
		// k counts the vacant seats; it shrinks as each player is placed, so the random pick stays
		// in range.
		int k = 9 - this.activeCount;
		int placed = 0;
		int l = 0;
		for (int i1 = 0; i1 < 9; i1++) {
			if ((isSeatOccupied(i1)) && (this.seats[i1].isComputer()) && ((this.seats[i1].getPlayerType() < 9) || (this.seats[i1].getPlayerType() > 10))) {
				l++;
			}
		}
		// Cap on ordinary computer types at the table: 1 for modeA 2, a random 0 or 1 draw for
		// modeA 0, maxSpread otherwise.
		int i1;
		if (this.modeA == 2) {
			i1 = 1;
		} else if (this.modeA == 0) {
			if (Game.getInstance().tableSize == 6) {
				i1 = GameTable.random(0, 2);
			} else {
				i1 = GameTable.random(0, 2);
			}
		} else {
			i1 = this.maxSpread;
		}
		while (placed < i)
		{
			// Finds the k1-th seat that is neither occupied nor held by a hasFlagF player; l1
			// counts first and then holds the seat index.
			int k1 = GameTable.random(0, k);
			int l1 = 0;
			for (int i2 = 0; i2 < 9; i2++) {
				if ((!isSeatOccupied(i2)) && (!((seats[i2] != null) && (seats[i2].hasFlagF()))))
				{
					if (l1 == k1)
					{
						l1 = i2;
						break;
					}
					l1++;
				}
			}
			boolean flag = false;
			if (this.mode == 1)
			{
				if ((l < this.maxSpread) && (this.freeCount > 0) && (l < i1)) {
					flag = true;
				}
			}
			else if ((this.freeCount > 0) && (l < i1)) {
				flag = true;
			}
			// An ordinary type is used only while under the cap with types left in the pool, and
			// only for seats 3-5; otherwise pickPosition plans a type 9 or 10 profile.
			if (flag)
			{
				int k2;
				if (((k2 = nthFreeIndex(GameTable.random(0, this.freeCount))) != -1) && (isMidRank(l1)))
				{
					this.slotRank[l1] = ((byte)k2);
					markUsed(k2);
					l++;
				}
				else
				{
					this.slotRank[l1] = ((byte)pickPosition(l1));
				}
			}
			else
			{
				this.slotRank[l1] = ((byte)pickPosition(l1));
			}
			byte byte0 = this.slotSuit[l1];
			byte byte1 = this.slotOrder[l1];
			byte byte2 = this.slotRank[l1];
			String s = cardLabel(byte0, byte1, byte2);
			PokerPlayer lq = new PokerPlayer(s, byte2, (byte)0, this, l1);
			if ((byte2 >= 9) && (byte2 <= 10))
			{
				lq.profileIndex = byte0;
				lq.profileGroup = byte1;
			}
			else
			{
				lq.profileIndex = -1;
				lq.profileGroup = 0;
			}
			if (this.mode == 1)
			{
				int i3;
				if (this.modeA == 1)
				{
					int j3 = Game.buyInTable[Game.getInstance().options[9]][5] / this.stake;
					int k3 = Game.buyInTable[Game.getInstance().options[9]][4] / this.stake;
					i3 = GameTable.random(k3, j3);
				}
				else
				{
					i3 = GameTable.random(20, 101);
				}
				lq.setStack(i3 * this.stake);
			}
			else
			{
				// Mode 0 stacks centre on spreadBase*1500/j: spreadBase 18 and j 8 give 3375, so a
				// stack from 1125 to 10125, cut down to a multiple of stake.
				int average = this.spreadBase * 1500 / j;
				int i3 = GameTable.random(average / 3, average * 3);
				lq.setStack(i3 - i3 % this.stake);
			}
			if ((byte2 >= 9) && (byte2 <= 10))
			{
				// Type 9 and 10 stats: starting from a random handTable row, rows are stepped
				// through until one with a nonzero byte 3 also passes a random roll, and that row
				// fills one slot's stats.
				byte[] abyte0 = handTable;
				int i3 = GameTable.random(0, 16);
				byte styleA = 0;
				byte styleB = 0;
				int k3 = 0;
				boolean flag1 = false;
				while (!flag1)
				{
					k3 = i3 * 7;
					int j4 = GameTable.random(0, abyte0[(k3 + 3)] + 1);
					if ((abyte0[(k3 + 3)] != 0) && (j4 != 0))
					{
						styleA = abyte0[k3];
						styleB = abyte0[(k3 + 1)];
						flag1 = true;
					}
					i3 = (i3 + 1) % 16;
				}
				int[] ai = new int[6];
				fillSlot(ai, 0, k3, styleA, styleB);
				lq.rankStat = ai[0];
				lq.suitStat = ai[1];
				lq.rowStat = ai[2];
				lq.colStat = ai[3];
				lq.valueStat = ai[5];
				lq.handStat = ai[4];
			}
			else
			{
				applyStats(lq, byte2);
			}
			placeInSeat(lq, l1);
			placed++;
			k--;
		}
		// On the last merge in mode 0, the hasFlagF seats are adjusted so the table total
		// approaches spreadBase*1500. The gap is split into stake-rounded shares signed like the
		// gap, and once the gap left is smaller than one share the remainder goes to the seat just
		// paid.
		if ((this.mode == 0) && (this.variant == 1))
		{
			int target = this.spreadBase * 1500;
			int l2 = 0;
			for (int k2 = 0; k2 < 9; k2++) {
				if ((isSeatOccupied(k2)) || ((seats[k2] != null) && (seats[k2].hasFlagF()))) {
					l2 += seats[k2].getStack();
				}
			}
			int diff = target - l2;
			int share = (i == 0) ? 0 : Math.abs(diff) / i;
			int i3 = (share - share % this.stake) * (diff < 0 ? -1 : 1);
			for (int k3 = 0; k3 < 9; k3++) {
				if ((this.seats[k3] != null) && (this.seats[k3].hasFlagF()))
				{
					this.seats[k3].addChips(i3);
					if (Math.abs(diff -= i3) < Math.abs(i3))
					{
						this.seats[k3].addChips(diff);
					}
				}
			}
		}
	}
	
	/**
	 * Counts the seats that are not occupied, stepping by seatCount/9.
	 */
	public final int countEmptySeats()
	{
		int i = 0;
		int k = this.seatCount / 9;
		int seat = 0;
		for (int l = 0; l < 9; l++)
		{
			if (!isSeatOccupied(seat)) {
				i++;
			}
			seat += k;
		}
		return i;
	}
	
	/**
	 * Pays out the hand. Contributions are split into main and side pots; each pot's best hand
	 * among its eligible seats wins, ties share, and a message is written per pot. Then the main
	 * pot's winners are recorded, expressions, stats and achievements updated, and the user's net
	 * result reported.
	 */
	public final void showdown()
	{
		int i = this.pot;
		// Contributions per seat, -1 for seats that are not occupied; ai1 collects each pot's
		// total and ai3 the seats eligible for it.
		int[] ai = new int[9];
		int[] ai1 = new int[9];
		int[] ai2 = new int[9];
		int[][] ai3 = new int[9][9];
		int[][] ai4 = new int[9][9];
		for (int j = 0; j < 9; j++) {
			this.statusLines[j] = null;
		}
		this.statusIndex = 0;
		for (int k = 0; k < 9; k++) {
			for (int l = 0; l < 9; l++)
			{
				ai3[k][l] = -1;
				ai4[k][l] = 0;
			}
		}
		for (int i1 = 0; i1 < 9; i1++) {
			if (isSeatOccupied(i1)) {
				ai[i1] = this.seats[i1].amountInPot;
			} else {
				ai[i1] = -1;
			}
		}
		int[] ai5 = GameTable.sortOrder(ai);
		
		// split the contributions into main and side pots
		int k1 = 0;
		for (int l1 = 0; l1 < 9; l1++)
		{
			int i2 = ai5[l1];
			if ((ai[i2] > 0) && 
					(isSeatActive(i2)))
			{
				// Only all-in seats, or seats that matched minBid, close a layer; others are
				// skipped.
				if ((!this.seats[i2].isBroke()) && (this.seats[i2].amountInPot != this.minBid)) {
					continue;
				}
				// Each closing seat's remaining contribution is the layer size. With A all-in for
				// 100 and B and C at 300, taking A first moves 100 from each into pot 0 (300, A, B
				// and C eligible); B then forms pot 1 from the remaining 200 each (400, B and C
				// eligible).
				int i3 = ai[i2];
				int j2 = 0;
				for (int k3 = 0; k3 < 9; k3++) {
					if (ai[k3] > 0)
					{
						int take = ai[k3] > i3 ? i3 : ai[k3];
						ai[k3] -= take;
						ai1[k1] += take;
						// Inactive contributors pay into the layer but cannot win it.
						if (isSeatActive(k3))
						{
							ai3[k1][j2] = k3;
							j2++;
						}
					}
				}
				k1++;
			}
		}
		for (int i6 = 0; i6 < 9; i6++) {
			if ((isSeatOccupied(i6)) && (!this.seats[i6].hasFlagE()))
			{
				if (this.phase == 6) {
					Game.stats[i6][8]++;
				}
			}
		}
		// Pots are settled in creation order, stopping at the first empty one.
		for (int i6 = 0; (i6 < 9) && (ai1[i6] != 0); i6++)
		{
			this.statusIndex = i6;
			PokerPlayer lq = this.seats[ai3[i6][0]];
			
			int tieCount = 1;
			
			ai2[0] = ai3[i6][0];
			// The best hand starts as the first eligible seat and each other eligible seat is
			// compared with it by class. With Game.fixedWinner set, the scan runs only while the
			// current best is a computer; with Game.fixedLoser set, a non-computer current best
			// loses every comparison.
			for (int k10 = 1; (k10 < 9) && (ai3[i6][k10] != -1) && ((!Game.fixedWinner) || (lq.isComputer())); k10++)
			{
				int j9 = ai3[i6][k10];
				int i9 = compare(lq.getHandRankValue(), this.seats[j9].getHandRankValue());
				if ((Game.fixedLoser) && (!lq.isComputer())) {
					i9 = -1;
				}
				if (i9 == 0)
				{
					// Same class: the five ranks decide.
					i9 = compareKickers(lq.getTSuitMasks(), this.seats[j9].getTSuitMasks(), lq.getHandRankValue());
				}
				if (i9 < 0)
				{
					lq = this.seats[j9];
					ai2[0] = j9;
					tieCount = 1;
				}
				else if (i9 == 0)
				{
					ai2[tieCount++] = j9;
				}
			}
			this.pot = ai1[i6];
			
			this.winnerCount = tieCount;
			
			this.winnerSeats = new int[this.winnerCount];
			
			// flag1 holds only when every occupied non-human seat has hasFlagE; then a winning
			// human can unlock achievement 20 when broke, or 21 with option 8 when the pot minus
			// its action amount is at most that amount.
			boolean flag1 = true;
			for (int j8 = 0; j8 < this.seatCount; j8++) {
				if ((isSeatOccupied(j8)) && (!this.seats[j8].isHuman()) && (!this.seats[j8].hasFlagE())) {
					flag1 = false;
				}
			}
			for (int k8 = 0; k8 < this.winnerCount; k8++)
			{
				this.winnerSeats[k8] = ai2[k8];
				PokerPlayer winner = this.seats[this.winnerSeats[k8]];
				if ((flag1) && (winner.isHuman()))
				{
					if (winner.isBroke()) {
						Game.unlockAchievement(20, 1);
					} else if (Game.getInstance().options[8] == 1) {
						if (this.pot - winner.getActionAmount() <= winner.getActionAmount()) {
							Game.unlockAchievement(21, 1);
						}
					}
				}
				winner.addChips(ai1[i6] / this.winnerCount);
			}
			if (tieCount == 1)
			{
				ai4[i6][ai2[0]] = ai1[i6];
				int l9;
				if (this.seats[ai2[0]].isComputer())
				{
					// The message depends on whether the winner is a computer, whether any side
					// pot exists (ai1[1] nonzero) and whether this is the main pot.
					if (ai1[1] != 0) {
						l9 = i6 == 0 ? 3136 : 3140;
					} else {
						l9 = 3132;
					}
				}
				else
				{
					l9 = ai1[1] == 0 ? 3133 : i6 == 0 ? 3137 : 3141;
				}
				this.statusLines[i6] = Game.getInstance().formatMessage(l9);
			}
			else
			{
				boolean userShares = false;
				for (int i10 = 0; i10 < tieCount; i10++)
				{
					ai4[i6][ai2[i10]] = (ai1[i6] / tieCount);
					if (ai2[i10] == 0) {
						userShares = true;
					}
				}
				int j10;
				if (userShares) {
					j10 = i6 == 0 ? 3139 : 3143;
				} else {
					j10 = i6 == 0 ? 3138 : 3142;
				}
				this.statusLines[i6] = Game.getInstance().formatMessage(j10);
			}
		}
		// winnerSeats ends up listing the main pot's winners, which paint and paintSlotInfo use.
		int mainWinners = 0;
		for (int j6 = 0; j6 < 9; j6++) {
			if (ai4[0][j6] != 0) {
				mainWinners++;
			}
		}
		this.pot = i;
		this.winnerCount = mainWinners;
		this.winnerSeats = new int[this.winnerCount];
		int j6 = 0;
		for (int k6 = 0; k6 < 9; k6++) {
			if (ai4[0][k6] != 0) {
				this.winnerSeats[(j6++)] = k6;
			}
		}
		this.dealt = true;
		this.pot = 0;
		this.lastPot = 0;
		// The main pot size, used for the winners' chip images and delayed stack display.
		this.trickValue = ai1[0];
		for (int k6 = 0; k6 < this.winnerCount; k6++)
		{
			this.seats[this.winnerSeats[k6]].setResult((byte)16);
			
			int i7 = this.seats[this.winnerSeats[k6]].getSeat();
			if (this.phase == 6) {
				Game.stats[i7][9]++;
			}
			Game.stats[i7][10]++;
		}
		for (int j7 = 0; j7 < 9; j7++) {
			if (isSeatOccupied(j7))
			{
				int expression;
				if (this.seats[j7].isWinner()) {
					expression = 6;
				} else {
					expression = 7;
				}
				if (!this.seats[j7].hasFlagE())
				{
					this.seats[j7].setExpression(expression);
					if (this.isCompact) {
						Game.getInstance().setOpponentExpression(expression);
					}
				}
			}
		}
		for (int j7 = 0; j7 < 9; j7++) {
			if (isSeatOccupied(j7))
			{
				// Net change this hand: chips now minus the stack saved by prepareSeats.
				int k7 = this.seats[j7].chips - this.seats[j7].handsSeen;
				// The user's hand is recorded only once board cards exist (phase above 2).
				if ((this.seats[j7].getPlayerType() == 11) && (this.phase > 2))
				{
					if (k7 < 0) {
						Game.getInstance().recordLoss(k7, this.seats[j7].getHandRankValue(), this.seats[j7].getTSuitMasks(), this.seats[j7].getBoardSuitMasks());
					} else if (this.seats[j7].isWinner()) {
						Game.getInstance().recordWin(k7, this.seats[j7].getHandRankValue(), this.seats[j7].getTSuitMasks(), this.seats[j7].getBoardSuitMasks());
					}
					Game.getInstance().recordHand(this.seats[j7].getHandRankValue(), this.seats[j7].getTSuitMasks(), this.seats[j7].getBoardSuitMasks());
				}
				if (this.seats[j7].getPlayerType() == 11)
				{
					if ((this.seats[j7].status == 5) && (this.seats[j7].isWinner())) {
						Game.getInstance().addUserAllInWin(this.seats[j7].chips);
					} else {
						Game.getInstance().addUserWinnings(k7);
					}
				}
				else if (this.isCompact) {
					if ((this.seats[j7].status == 5) && (this.seats[j7].isWinner())) {
						Game.getInstance().addOpponentAllInWin(this.seats[j7].chips);
					} else {
						Game.getInstance().addOpponentWinnings(k7);
					}
				}
			}
		}
		// Messages are shown starting with the main pot.
		this.statusIndex = 0;
		this.statusLine = this.statusLines[this.statusIndex];
		if (Game.getInstance().userPlayer.isWinner())
		{
			if ((this.phase == 6) && (Game.getInstance().userPlayer.getHandRankValue() >= 1)) {
				Game.unlockAchievement(39 + Game.getInstance().userPlayer.getHandRankValue() - 1, 1);
			}
		}
		checkTips(7);
	}
	
	/**
	 * Joins the main pot winners' names with commas.
	 */
	public final String winnerNames()
	{
		String s = "";
		if (this.winnerCount == 1) {
			s = this.seats[this.winnerSeats[0]].getName();
		} else {
			for (int i = 0; i < this.winnerCount - 1; i++) {
				s = s + this.seats[this.winnerSeats[i]].getName() + ", ";
			}
			s = s + this.seats[this.winnerSeats[(this.winnerCount - 1)]].getName();
		}
		return s;
	}
	
	public final String resultText()
	{
		String s = "";
		if (this.phase == 6) {
			// At showdown: the winning class name (text 3156 + class - 1) and its description.
			// Otherwise one of two texts, chosen by whether more than two players remain.
			s = Game.getText(3156 + (this.winnerSeats == null ? (byte)0 : this.seats[this.winnerSeats[0]].getHandRankValue()) - 1) + " (" + describeHand(getSeat(this.winnerSeats[0]).getHandRankValue(), getSeat(this.winnerSeats[0]).getTSuitMasks()) + ")";
		} else if (this.activeCount > 2) {
			s = Game.getText(3145);
		} else {
			s = Game.getText(3144);
		}
		return s;
	}
	
	/**
	 * Pot number appended to messages, except for pot 1 when there is a single winner.
	 */
	public final String potSuffix()
	{
		String s = " " + this.statusIndex;
		if ((this.statusIndex == 1) && (this.winnerCount == 1)) {
			s = "";
		}
		return s;
	}
	
	/**
	 * Moves the cursor to the next active seat that is not broke, wrapping round, and stops back
	 * at the start if there is none. Returns whether that seat still has to act: when more than
	 * one seat can act and turns are pending, true; otherwise whether it owes money to reach
	 * minBid. With no seat able to act it returns false at once.
	 */
	public final boolean advanceCursor()
	{
		if (this.trickCount < 1) {
			return false;
		}
		int j = this.cursor;
		
		cursor = ((cursor + 1) % this.seatCount);
		while (
				((!isSeatActive(cursor)) || (this.seats[cursor].isBroke())) && (cursor != j)) {
			cursor = ((cursor + 1) % this.seatCount);
		}
		if (this.trickCount > 1)
		{
			if (this.pendingCount > 0) {
				return true;
			}
			return this.seats[cursor].getAmountInPot() < this.minBid;
		}
		return this.seats[cursor].getAmountInPot() < this.minBid;
	}
	
	/**
	 * Picks a seat other than 0 for a tip to point at. It starts one past a random seat and steps
	 * forward over inactive seats and seat 0, giving up after eleven steps and returning wherever
	 * it stopped.
	 */
	public final int pickRandomOpponent()
	{
		int i = (GameTable.random(0, this.seatCount) + 1) % this.seatCount;
		int l = 0;
		
		while (((!isSeatActive(i)) || (i == 0)) && (l <= 10))
		{
			i = (i + 1) % this.seatCount;
			l++;
		}
		return i;
	}
	
	/**
	 * The first seat to act is the one after the dealer that advanceCursor finds.
	 */
	public final boolean startBetting()
	{
		this.cursor = this.dealerSeat;
		return advanceCursor();
	}
	
	/**
	 * Sets up the current seat's choices before it acts: the amount to call, the bet offered and
	 * three action slots via setRoundActions, where 7 marks a slot whose condition failed. The
	 * seat's action is set to 2 when there is something to call and to 3 when there is not.
	 */
	public final void prepareAction()
	{
		int i = this.minBid - this.seats[this.cursor].getAmountInPot();
		PokerPlayer lq = this.seats[this.cursor];
		boolean flag = false;
		boolean flag1 = false;
		boolean flag2 = false;
		// flag: another seat can still answer and this seat can cover the call. flag1 and flag2:
		// some other active seat has put in more, or as much and still has chips.
		for (int m = 0; m < this.seatCount; m++) {
			if ((this.seats[m] != null) && (this.seats[m] != lq) && (isSeatActive(m)))
			{
				if ((this.seats[m].getStack() > 0) && (lq.getStack() >= i)) {
					flag = true;
				}
				if ((this.seats[m].getAmountInPot() >= lq.getAmountInPot()) && ((this.seats[m].getAmountInPot() != lq.getAmountInPot()) || (this.seats[m].getStack() > 0)))
				{
					flag1 = true;
					flag2 = true;
				}
			}
		}
		lq.setCallAmount(i);
		lq.setBetAmount(i);
		if (i > 0)
		{
			if (lq.getStack() > i)
			{
				byte byte0 = 7;
				if (flag) {
					byte0 = 0;
				}
				byte byte2 = 7;
				if (flag1) {
					byte2 = 2;
				}
				byte byte4 = 7;
				if (flag2) {
					byte4 = 4;
				}
				// If the stack cannot cover the call plus the largest raise, slot 0 becomes 5.
				if (lq.getStack() <= i + this.maxBet) {
					byte0 = flag ? (byte)5 : (byte)7;
				}
				lq.setRoundActions(byte0, byte2, byte4);
				
				lq.setAction((byte)2);
			}
			else
			{
				// Stack at or below the call: no slot 0, and the bet offered is the whole stack.
				lq.setRoundActions((byte)7, flag1 ? (byte)2 : (byte)7, flag2 ? (byte)4 : (byte)7);
				lq.setAction((byte)2);
				lq.setBetAmount(this.seats[this.cursor].getStack());
			}
		}
		else
		{
			byte byte1;
			// In phase 2, the seat that posted stake gets 0 rather than 1 in the first slot when
			// it has nothing to call.
			if ((this.cursor == this.secondSeat) && (this.phase == 2)) {
				byte1 = flag ? (byte)0 : (byte)7;
			} else {
				byte1 = flag ? (byte)1 : (byte)7;
			}
			lq.setRoundActions(byte1, flag1 ? (byte)3 : (byte)7, flag2 ? (byte)4 : (byte)7);
			
			lq.setAction((byte)3);
			// Seat 0 is offered the largest raise so far as its default bet, capped by its stack.
			if (this.cursor == 0)
			{
				lq.setBetAmount(this.maxBet);
				if (this.maxBet > lq.getStack()) {
					lq.setBetAmount(lq.getStack());
				}
			}
		}
	}
	
	/**
	 * Carries out the current seat's action, updates the round counters, the raise bookkeeping and
	 * the bet displays, then adds the amount to the pot through addBet. Nothing happens while
	 * Game2 reports locked.
	 */
	public final void applyAction()
	{
		if (Game2.isLocked()) {
			return;
		}
		PokerPlayer lq = getCurrentPlayer();
		
		lq.act();
		// Checked before addBet raises minBid, so it compares with the previous highest amount.
		if (lq.getAmountInPot() > this.minBid) {
			this.pendingSeat = this.cursor;
		}
		byte action;
		switch (action = lq.getLastAction())
		{
			case 0: 
			case 1: 
				this.wins += 1;
				this.losses = 0;
				// seatDone records a bet larger than the pot so far.
				if (lq.getActionAmount() > this.pot) {
					this.seatDone[this.cursor] = true;
				}
				if (lq.getAmountInPot() - this.minBid > this.maxBet) {
					this.maxBet = (lq.getAmountInPot() - this.minBid);
				}
				this.lastBet = 9999999;
				
				break;
			case 2: 
				this.losses += 1;
				this.lastBet = 9999999;
				
				break;
			case 4: 
				this.occupiedCount -= 1;
				this.trickCount -= 1;
				break;
			// Action 5 leaves trickCount but is then counted as action 0 if it reached minBid, or
			// as action 2 if not.
			case 5: 
				this.trickCount -= 1;
				if (lq.getAmountInPot() >= this.minBid)
				{
					action = 0;
					this.wins += 1;
					this.losses = 0;
					if (lq.getAmountInPot() - this.minBid > this.maxBet) {
						this.maxBet = (lq.getAmountInPot() - this.minBid);
					}
					this.lastBet = 9999999;
					break;
				}
				action = 2;
				this.losses += 1;
				this.lastBet = 9999999;
				break;
			default:
				break;
		}
		// One fewer turn is owed in this round.
		this.pendingCount -= 1;
		// After action 0 or 1, every other live seat must act again in this phase, and the acting
		// seat's raise is counted for the phase.
		if ((action == 1) || (action == 0))
		{
			byte m = this.phase;
			for (int j = (this.cursor + 1) % this.seatCount; j != this.cursor; j = (j + 1) % this.seatCount)
			{
				if ((isSeatActive(j)) && (!seats[j].isBroke()))
				{
					this.seats[j].hasActed = false;
					this.seats[j].raisedPreflop[m] = false;
				}
			}
			lq.raisedPreflop[m] = true;
			lq.raiseCounts[m]++;
		}
		// The user's bet goes to display 0 and out of the session total; the opponent's does the
		// same on display 20 in modeA 2 or compact mode.
		if (lq.getPlayerType() == 11)
		{
			Game.getInstance().setBetDisplay(0, lq.getActionAmount());
			Game.getInstance().addUserWinnings(-lq.getActionAmount());
		}
		if ((lq.getPlayerType() != 11) && ((this.modeA == 2) || (this.isCompact)))
		{
			Game.getInstance().setBetDisplay(20, lq.getActionAmount());
			Game.getInstance().addOpponentWinnings(-lq.getActionAmount());
		}
		addBet(lq.getActionAmount(), false);
	}
	
	/**
	 * Handles seats that ran out of chips. With flag set it only recomputes maxPlayed; otherwise
	 * each busted seat gets state 8 and a recordBust entry, and leaves activeCount. Mode 1 posts a
	 * message; other modes work out finishing places. When the user won the hand, achievements
	 * follow from how many were busted.
	 */
	public final void checkBusted(boolean flag)
	{
		boolean[] aflag = new boolean[this.seatCount];
		boolean flag1 = false;
		int byte0 = 0;
		this.maxPlayed = 0;
		for (int i = 0; i < this.seatCount; i++) {
			if (isSeatOccupied(i))
			{
				if (this.seats[i].getStack() <= 0)
				{
					if (!flag)
					{
						this.seats[i].setState((byte)8);
						if ((this.seats[i].getPlayerType() >= 9) && (this.seats[i].getPlayerType() <= 10)) {
							// Types 9 and 10 are recorded as profileKind<<16 | index<<8 | group;
							// other types by type number.
							recordBust(this.seats[i].profileKind << 16 | this.seats[i].profileIndex << 8 | this.seats[i].profileGroup);
						} else {
							recordBust(this.seats[i].getPlayerType());
						}
						byte0++;
						if (this.mode == 1)
						{
							if (this.seats[i].getPlayerType() != 11) {
								Game.getInstance().addMessage(this.seats[i].getName() + " " + Game.getText(3438), false);
							} else {
								Game.getInstance().addMessage(this.seats[i].getName() + " " + Game.getText(3439), false);
							}
						}
						else
						{
							if (!flag1) {
								flag1 = true;
							}
							aflag[i] = true;
						}
						if ((Game.getInstance().userPlayer.isWinner()) && (this.seats[i].getPlayerType() < 9)) {
							Game.unlockAchievement(62 + this.seats[i].getPlayerType(), 1);
						}
						this.activeCount -= 1;
					}
				}
				else if (this.maxPlayed < this.seats[i].getStack()) {
					this.maxPlayed = this.seats[i].getStack();
				}
			}
		}
		// Achievements for the user winning a hand that busted 6, 4 or 2 players, and for running
		// totals of busted players, kept separately for option 8 and otherwise.
		if ((Game.getInstance().userPlayer.isWinner()) && (byte0 > 0))
		{
			if (byte0 == 6) {
				Game.unlockAchievement(2, 1);
			} else if (byte0 == 4) {
				Game.unlockAchievement(1, 1);
			} else if (byte0 == 2) {
				Game.unlockAchievement(0, 1);
			}
			if (Game.getInstance().options[8] == 1)
			{
				if (Game.stats[0][22] == 0) {
					Game.unlockAchievement(3, 1);
				}
			}
			else if (Game.stats[0][21] == 0) {
				Game.unlockAchievement(3, 1);
			}
			int j = Game.getInstance().getStat(61) + byte0;
			Game.getInstance().setStat(61, j);
			int k;
			if (Game.getInstance().options[8] == 1)
			{
				Game.stats[0][22] += byte0;
				
				k = Game.stats[0][22];
			}
			else
			{
				Game.stats[0][21] += byte0;
				
				k = Game.stats[0][21];
			}
			// Only the highest threshold reached unlocks: a total of 30 gives achievement 6.
			if (k >= 1000) {
				Game.unlockAchievement(11, 1);
			} else if (k >= 500) {
				Game.unlockAchievement(10, 1);
			} else if (k >= 250) {
				Game.unlockAchievement(9, 1);
			} else if (k >= 100) {
				Game.unlockAchievement(8, 1);
			} else if (k >= 50) {
				Game.unlockAchievement(7, 1);
			} else if (k >= 25) {
				Game.unlockAchievement(6, 1);
			} else if (k >= 10) {
				Game.unlockAchievement(5, 1);
			} else if (k >= 5) {
				Game.unlockAchievement(4, 1);
			}
		}
		// Outside mode 1, busted players get a finishing place. j is the count left, or for merged
		// tables (variant above 1) an estimate from variant; the user's place is j+1.
		if ((this.mode != 1) && (flag1))
		{
			int j;
			if (this.variant > 1)
			{
				// With variant 2 and 4 active the base is 6, so j is 12 minus a small random
				// amount.
				int k = this.activeCount < 6 ? 6 : this.activeCount;
				j = this.variant * k - GameTable.random(0, this.variant);
			}
			else
			{
				j = this.activeCount;
			}
			// With one player left, every seat still holding chips is announced.
			if (j == 1) {
				for (int i1 = 0; i1 < this.seatCount; i1++) {
					if ((isSeatOccupied(i1)) && (this.seats[i1].getStack() > 0)) {
						if (this.seats[i1].getPlayerType() != 11) {
							Game.getInstance().addMessage(this.seats[i1].getName() + " " + Game.getText(3436) + Game.getText(3504), false);
						} else {
							Game.getInstance().addMessage(this.seats[i1].getName() + " " + Game.getText(3437) + Game.getText(3504), false);
						}
					}
				}
			}
			for (int k = 0; k < this.seatCount; k++) {
				if (aflag[k])
				{
					if (k == 0) {
						Game.getInstance().finishPlace = (j + 1);
					}
					if (this.seats[k].getPlayerType() != 11) {
						Game.getInstance().addMessage(this.seats[k].getName() + " " + Game.getText(3436) + Game.getText(j + 3504), false);
					} else {
						Game.getInstance().addMessage(this.seats[k].getName() + " " + Game.getText(3437) + Game.getText(j + 3504), false);
					}
				}
			}
			if ((!Game.getInstance().userPlayer.isWinner()) && (byte0 != 0)) {
				Game.promptState = 0;
			}
		}
	}
	
	/**
	 * Closes one betting round and opens the next. Below showdown it clears the per-round state,
	 * advances the phase, resets pending turns and the raise size, and sets bustFlag when an
	 * all-in runout begins. From phase 3 on, with one seat or fewer able to act, it returns any
	 * uncalled bet. Finally every occupied seat's per-round action state is cleared.
	 */
	public final void nextPhase()
	{
		if (this.phase < 6)
		{
			for (int i = 0; i < 9; i++) {
				this.seatDone[i] = false;
			}
			this.roundOpen = false;
			this.flagU = false;
			this.flagS = false;
			this.flagT = false;
			// lastPot follows the pot from the end of phase 2 onwards, for the pot badge.
			if (this.phase >= 2) {
				this.lastPot = this.pot;
			}
			this.wins = 0;
			this.losses = 0;
			
			this.phase = ((byte)(this.phase + 1));
			
			this.subPhase = 0;
			
			this.pendingCount = this.trickCount;
			this.lastBetKind = 0;
			this.maxBet = this.stake;
			this.lastBet = 9999999;
			if (!this.bustFlag)
			{
				int i1 = 0;
				int j = 0;
				for (int k1 = 0; k1 < this.seatCount; k1++) {
					if (isSeatActive(k1))
					{
						if (this.seats[k1].getStack() > 0) {
							i1++;
						}
						j++;
					}
				}
				// All-in runout: several seats still in, at most one with chips, in phases 3 to 5.
				if ((i1 <= 1) && (j > 1) && (this.phase > 2) && (this.phase < 6)) {
					this.bustFlag = true;
				}
			}
		}
		if ((this.phase > 2) && (this.phase <= 6) && (this.trickCount <= 1))
		{
			// return the uncalled part of the only top bet
			int i1 = 0;
			int j = 0;
			for (int k1 = 0; k1 < this.seatCount; k1++) {
				if ((isSeatActive(k1)) && (this.seats[k1].getAmountInPot() == this.minBid))
				{
					i1++;
					j = k1;
				}
			}
			// Only when exactly one active seat reached minBid; if several did, nothing is
			// uncalled.
			if (i1 == 1)
			{
				int k1 = 0;
				for (int j1 = 0; j1 < this.seatCount; j1++) {
					if ((this.seats[j1] != null) && (this.seats[j1].getAmountInPot() < this.minBid) && (k1 < this.seats[j1].getAmountInPot())) {
						k1 = this.seats[j1].getAmountInPot();
					}
				}
				// A at 500 with B all-in at 200: k1 is 200, A gets 300 back, and pot and minBid
				// drop by 300.
				int j1 = this.minBid - k1;
				this.seats[j].amountInPot -= j1;
				this.seats[j].addChips(j1);
				this.seats[j].setStack(this.seats[j].getStack());
				this.pot -= j1;
				this.minBid -= j1;
				this.lastPot = this.pot;
			}
		}
		for (int i = 0; i < this.seatCount; i++) {
			if (isSeatOccupied(i))
			{
				this.seats[i].actionCount = 0;
				this.seats[i].hasActed = false;
				this.seats[i].setCallAmount(0);
				this.seats[i].setBetAmount(0);
				// Action 4 is cleared every phase; from phase 3 on, every action is cleared along
				// with the bet displays.
				if (this.seats[i].getLastAction() == 4) {
					this.seats[i].clearAction();
				}
				if (this.seats[i].isComputer())
				{
					this.seats[i].isBluffing = false;
					this.seats[i].isSlowPlaying = false;
				}
				if (this.phase > 2)
				{
					this.seats[i].clearAction();
					if (this.seats[i].getPlayerType() == 11) {
						Game.getInstance().setBetDisplay(0, 0);
					}
					if ((this.seats[i].getPlayerType() != 11) && ((this.modeA == 2) || (isCompact))) {
						Game.getInstance().setBetDisplay(20, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Does the current phase's one-time work and returns true, or returns false while suspended or
	 * after showdown. Phase 0 shuffles, moves the dealer, deals hole cards, posts both blinds and
	 * advances to phase 1 with the deal animation. Phases 3 to 5 each deal board cards once and
	 * refresh computeHandRanks; phase 6 picks who shows first.
	 */
	public final boolean runStep()
	{
		if (Game2.isSuspended()) {
			return false;
		}
		if (this.dealt) {
			return false;
		}
		switch (this.phase)
		{
			case 0: 
				// Swaps each position with a random one.
				for (int i = 0; i < 52; i++)
				{
					int i1 = GameTable.random(0, 52);
					HoleCard lw = this.deck[i];
					this.deck[i] = this.deck[i1];
					this.deck[i1] = lw;
				}
				// From the second hand on, the dealer moves to the next active seat unless
				// Game.keepDealer asks to keep it for one hand.
				if (this.moveCount > 0)
				{
					if (!Game.keepDealer)
					{
						do
						{
							this.dealerSeat = ((this.dealerSeat + 1) % this.seatCount);
						} while (!isSeatActive(this.dealerSeat));
						pickLeader();
					}
					else
					{
						pickLeader();
						Game.keepDealer = false;
					}
				}
				// Tip cooldowns run down once per hand.
				if (ticksLeft > 0) {
					ticksLeft -= 1;
				}
				if (extraTicks > 0) {
					extraTicks -= 1;
				}
				runPhase((byte)0);
				
				checkTips(7);
				
				// post the blinds
				this.cursor = this.leadSeat;
				// The cursor is set first because addBet raises minBid from the cursor seat's
				// contribution.
				addBet(this.seats[this.leadSeat].postBlind(this.score), true);
				// A blind that empties the stack gives the seat action 5 and takes it out of
				// trickCount.
				if (this.seats[this.leadSeat].getStack() <= 0)
				{
					this.trickCount -= 1;
					this.seats[this.leadSeat].setAction((byte)5);
				}
				this.cursor = this.secondSeat;
				addBet(this.seats[this.secondSeat].postBlind(this.stake), true);
				if (this.seats[this.secondSeat].getStack() <= 0)
				{
					this.trickCount -= 1;
					this.seats[this.secondSeat].setAction((byte)5);
				}
				this.maxBet = this.stake;
				// Moves the cursor past the blinds to the first seat that still owes money, then
				// opens phase 1.
				advanceCursor();
				nextPhase();
				this.raiseCount = 0;
				// The deal animation starts at the first occupied seat from the dealer; nextSeat
				// -1 lets updateDeal start again from firstSeat.
				this.nextSeat = this.dealerSeat;
				while (!isSeatOccupied(this.nextSeat)) {
					this.nextSeat = ((this.nextSeat + 1) % this.seatCount);
				}
				this.firstSeat = this.nextSeat;
				if (!this.isCompact)
				{
					Game.dealerSprite.playAnimation(0 + this.nextSeat, 1);
					this.nextSeat = -1;
					for (int i1 = 0; i1 < this.seatCount; i1++) {
						if (isSeatOccupied(i1)) {
							this.seats[i1].sprite.playAnimation(72, -1);
						}
					}
				}
				break;
			case 1: 
				Game.dealState = 1;
				break;
			case 2: 
				// subPhase guards each phase's one-time work against repeated calls.
				if (this.subPhase == 0) {
					this.subPhase = 1;
				}
				break;
			case 3: 
				if (this.subPhase == 0)
				{
					runPhase((byte)1);
					computeHandRanks(this.hand, this.phase);
					this.subPhase = 1;
				}
				break;
			case 4: 
				if (this.subPhase == 0)
				{
					runPhase((byte)2);
					checkTips(7);
					
					computeHandRanks(this.hand, this.phase);
					this.subPhase = 1;
				}
				break;
			case 5: 
				if (this.subPhase == 0)
				{
					runPhase((byte)3);
					checkTips(7);
					
					computeHandRanks(this.hand, this.phase);
					this.subPhase = 1;
					Game.playEffect(11, false);
				}
				break;
			case 6: 
				// With no raiser and two or more seats able to act, the first active seat counting
				// back from the dealer becomes the pending seat: dealer 4 with seat 3 active gives
				// 3.
				if ((this.trickCount > 1) && (this.pendingSeat < 0))
				{
					this.pendingSeat = this.dealerSeat;
					do
					{
						this.pendingSeat = ((this.pendingSeat + this.seatCount - 1) % this.seatCount);
					} while (!isSeatActive(this.pendingSeat));
				}
				checkTips(7);
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * Ends the deal animation: in phase 1 it marks the deal done and opens phase 2, then, outside
	 * compact mode, returns the dealer and seats to their idle animations (36+seat, or 54+seat
	 * with option 8).
	 */
	public final void finishDeal()
	{
		int i;
		if (this.phase == 1)
		{
			Game.getInstance().dealDone = true;
			nextPhase();
		}
		if (this.isCompact) {
			return;
		}
		Game.dealerSprite.playAnimation(9, -1);
		for (int i1 = 0; i1 < this.seatCount; i1++) {
			if (isSeatOccupied(i1))
			{
				if (Game.getInstance().options[8] == 1) {
					i = i1 + 54;
				} else {
					i = i1 + 36;
				}
				this.seats[i1].sprite.playAnimation(i, -1);
			}
		}
	}
	
	/**
	 * Runs the hole-card deal animation one card at a time. Each time the dealer sprite finishes,
	 * the next occupied seat gets a card, and the round counter rises when the turn reaches
	 * firstSeat again; two rounds are dealt, or four with option 8. Once every round is done and
	 * every occupied seat's animation has reached its idle range, finishDeal ends the deal.
	 */
	public final void updateDeal()
	{
		if (this.nextSeat == -1) {
			this.nextSeat = this.firstSeat;
		}
		int i = 2;
		if (Game.getInstance().options[8] == 1) {
			i = 4;
		}
		if ((this.phase == 1) && (this.raiseCount != i))
		{
			if (Game.dealerSprite.isAnimationDone())
			{
				this.nextSeat = ((this.nextSeat + 1) % this.seatCount);
				while (!isSeatOccupied(this.nextSeat)) {
					this.nextSeat = ((this.nextSeat + 1) % this.seatCount);
				}
				Game.dealerSprite.playAnimation(0 + this.nextSeat, 1);
				Game.playSound(19);
				if (isSeatOccupied(this.nextSeat))
				{
					// Seat animation index is round*9 + seat: the second round (1) at seat 3 plays
					// 12.
					this.seats[this.nextSeat].sprite.playAnimation(0 + this.raiseCount * 9 + this.nextSeat, 1);
				}
				if (this.firstSeat == this.nextSeat) {
					this.raiseCount += 1;
				}
			}
		}
		else {
			Game.dealerSprite.playAnimation(9, -1);
		}
		boolean flag = true;
		for (int j = 0; j < this.seatCount; j++) {
			if (isSeatOccupied(j))
			{
				if ((this.raiseCount == i) && (this.seats[j].sprite.isAnimationDone()))
				{
					if (Game.getInstance().options[8] == 1) {
						this.seats[j].sprite.playAnimation(j + 54, -1);
					} else {
						this.seats[j].sprite.playAnimation(j + 36, -1);
					}
				}
				// Seats whose animation index is still below the idle range (36, or 54 with option
				// 8) hold up the end of the deal.
				if (((Game.getInstance().options[8] == 1) && (this.seats[j].sprite.getCurrentAnimation() < 54)) || ((Game.getInstance().options[8] == 0) && (this.seats[j].sprite.getCurrentAnimation() < 36)))
				{
					flag = false;
				}
			}
		}
		if ((flag) && (this.raiseCount == i)) {
			finishDeal();
		}
	}
	
	/**
	 * Moves each bubble half way toward (120,122) per call: x 200 steps to 160, then 140. When
	 * both halved steps are 0 (within one pixel) the bubble is cleared. idleFlag ends true only if
	 * no bubble was moving.
	 */
	final void moveBubbles()
	{
		this.idleFlag = true;
		for (int i = 0; i < this.seatCount; i++) {
			if (this.bubbleCodes[i] != -1)
			{
				this.idleFlag = false;
				
				int j = (this.bubbleCodes[i] >> 16) - 120 >> 1;
				int k = (this.bubbleCodes[i] & 0xFFFF) - 122 >> 1;
				if ((j == 0) && (k == 0)) {
					this.bubbleCodes[i] = -1;
				} else {
					this.bubbleCodes[i] = ((this.bubbleCodes[i] >> 16) - j & 0xFFFF) << 16 | (this.bubbleCodes[i] & 0xFFFF) - k & 0xFFFF;
				}
			}
		}
	}
	
	final boolean bubblesIdle()
	{
		if (Game2.isLocked()) {
			return false;
		}
		if (this.isCompact) {
			return true;
		}
		return this.idleFlag;
	}
	
	/**
	 * Starts a bubble at the layout row 6 spot of every seat with chips in front of it.
	 */
	final void collectBubbles()
	{
		for (int i = 0; i < this.seatCount; i++) {
			if ((this.seats[i] != null) && (this.seats[i].getTotalWon() > 0))
			{
				int j = Game.layout[6][(i << 1)];
				int k = Game.layout[6][((i << 1) + 1)];
				this.bubbleCodes[i] = ((j & 0xFFFF) << 16 | k & 0xFFFF);
			}
		}
	}
	
	/**
	 * Puts each main pot winner's bubble at the same fixed packed start point, from which
	 * payoutBubbles moves it out.
	 */
	final void markWinnerBubbles()
	{
		for (int i = 0; i < this.winnerSeats.length; i++)
		{
			int j = this.winnerSeats[i];
			this.bubbleCodes[j] = 7864442;
		}
	}
	
	/**
	 * Moves each winner's bubble half way toward the seat's layout row 6 spot per call and marks
	 * it finished on arrival. i is the time since the last call.
	 */
	final void payoutBubbles(int i)
	{
		this.idleFlag = true;
		for (int j = 0; j < this.seatCount; j++) {
			if ((this.bubbleCodes[j] != -1) && (this.bubbleCodes[j] != -983056))
			{
				int k = Game.layout[6][(j << 1)];
				
				int j1 = Game.layout[6][((j << 1) + 1)];
				
				this.idleFlag = false;
				
				k = (this.bubbleCodes[j] >> 16) - k >> 1;
				
				j1 = (this.bubbleCodes[j] & 0xFFFF) - j1 >> 1;
				if ((k == 0) && (j1 == 0)) {
					this.bubbleCodes[j] = -983056;
				} else {
					this.bubbleCodes[j] = ((this.bubbleCodes[j] >> 16) - k & 0xFFFF) << 16 | (this.bubbleCodes[j] & 0xFFFF) - j1 & 0xFFFF;
				}
			}
		}
		// Once everything has settled, idle is reported only after the i values add up to 1500,
		// and the winners' bubbles are then cleared; any movement restarts the wait.
		if (this.idleFlag)
		{
			this.idleTicks += i;
			if (this.idleTicks < 1500)
			{
				this.idleFlag = false;
				return;
			}
			this.idleTicks = 0;
			for (int j = 0; j < this.winnerSeats.length; j++) {
				this.bubbleCodes[this.winnerSeats[j]] = -1;
			}
		}
		else
		{
			this.idleTicks = 0;
		}
	}
	
	/**
	 * True if any occupied seat has status 5, the status showdown treats as winning all-in.
	 */
	final boolean anyAllIn()
	{
		boolean flag = false;
		for (int i = 0; i < 9; i++) {
			if ((isSeatOccupied(i)) && (this.seats[i].status == 5)) {
				flag = true;
			}
		}
		if (flag) {
			return true;
		}
		return false;
	}
	
	/**
	 * Counts calls. On exactly the eighth, a bluffing current player may show expression 8; the
	 * chance threshold falls with options[2] from 75 to 40 to 5. Returns whether expression 8 is
	 * showing.
	 */
	final boolean updateIdle()
	{
		this.idleCounter += 1;
		if ((this.idleCounter == 8) && (getCurrentPlayer().isBluffing))
		{
			int level = Game.getInstance().options[2];
			int k = 75;
			if (level == 1) {
				k = 40;
			} else if (level == 2) {
				k = 5;
			}
			if (GameTable.random(0, 100) <= k) {
				getCurrentPlayer().setExpression(8);
			}
		}
		if (getCurrentPlayer().getExpression() == 8) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the player at seat i, or null for an index outside the table.
	 */
	public final PokerPlayer getSeat(int i)
	{
		if ((i >= 0) && (i < this.seatCount)) {
			return this.seats[i];
		}
		return null;
	}
	
	/**
	 * Puts a player in seat i, returning false for an index outside the table. The counts rise
	 * only when the seat was not already occupied, so replacing a seated player keeps them
	 * unchanged.
	 */
	public final boolean placeInSeat(PokerPlayer lq, int i)
	{
		if ((i >= 0) && (i < this.seatCount))
		{
			if (!isSeatOccupied(i))
			{
				this.trickCount += 1;
				this.occupiedCount += 1;
				this.activeCount += 1;
			}
			this.seats[i] = lq;
			return true;
		}
		return false;
	}
	
	/**
	 * Active means present and without hasFlagE, hasFlagD or hasFlagG. Unlike isSeatOccupied,
	 * hasFlagF does not matter here but hasFlagE does, so a hasFlagE seat is occupied yet not
	 * active.
	 */
	public final boolean isSeatActive(int i)
	{
		if ((seats[i] != null) && 
				(!seats[i].hasFlagE()))
		{
			return (!seats[i].hasFlagD()) && (!seats[i].hasFlagG());
		}
		return false;
	}
	
	public final boolean isSeatOccupied(int i)
	{
		return (seats[i] != null) && (!seats[i].hasFlagD()) && (!seats[i].hasFlagG()) && (!seats[i].hasFlagF());
	}
	
	public final HoleCard[] getHand()
	{
		return this.hand;
	}
	
	/**
	 * Looks only at the first phase board cards, three in phase 3; the phase must be 3 or later so
	 * those slots are dealt.
	 */
	public final boolean isOnBoard(int i, int j)
	{
		for (int k = 0; k < 3 + (this.phase - 3); k++) {
			if ((this.hand[k].getRank() == i) && (this.hand[k].getSuit() == j)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reports 0 while Game2 reports suspended.
	 */
	public final int getScore()
	{
		if (Game2.isSuspended()) {
			return 0;
		}
		return this.score;
	}
	
	public final int getStake()
	{
		return this.stake;
	}
	
	public final int getMaxBet()
	{
		return this.maxBet;
	}
	
	public final int getLastBet()
	{
		return this.lastBet;
	}
	
	public final int getMinBid()
	{
		return this.minBid;
	}
	
	public final int getActiveCount()
	{
		if (Game2.isSuspended()) {
			return 0;
		}
		return this.activeCount;
	}
	
	public final int getSeatCount()
	{
		return this.seatCount;
	}
	
	public final int getTrickCount()
	{
		return this.trickCount;
	}
	
	public final int getOccupiedCount()
	{
		return this.occupiedCount;
	}
	
	public final int getCursor()
	{
		return this.cursor;
	}
	
	public final PokerPlayer getCurrentPlayer()
	{
		return this.seats[this.cursor];
	}
	
	public final boolean isDealt()
	{
		return this.dealt;
	}
	
	public final byte getPhase()
	{
		return this.phase;
	}
	
	public final int getPot()
	{
		return this.pot;
	}
	
	public final int getLastBetKind()
	{
		return this.lastBetKind;
	}
	
	/**
	 * Pot plus a bonus when the player's total is at most the largest computer total j: pot + 2*j
	 * - player total. Pot 100, j 50 and a player total of 20 give 180.
	 */
	public final int effectivePot(PokerPlayer lq)
	{
		int i = this.pot;
		int j = 0;
		for (int l = 0; l < this.seats.length; l++) {
			if ((isSeatOccupied(l)) && (this.seats[l].isComputer()))
			{
				int k = this.seats[l].getTotalWon();
				if (j < k) {
					j = k;
				}
			}
		}
		if (lq.getTotalWon() <= j) {
			i += j - lq.getTotalWon() + j;
		}
		return i;
	}
	
	/**
	 * Adds i to the pot. The first non-blind bet of a round sets lastBetKind to 1 if it equals
	 * stake, else 2. minBid then rises to the cursor seat's contribution, so the cursor must point
	 * at the bettor.
	 */
	private void addBet(int i, boolean flag)
	{
		this.pot += i;
		if ((i != 0) && (this.lastBetKind == 0) && (!flag))
		{
			if (i == this.stake) {
				this.lastBetKind = 1;
			} else {
				this.lastBetKind = 2;
			}
		}
		if (this.minBid < this.seats[this.cursor].getAmountInPot()) {
			this.minBid = this.seats[this.cursor].getAmountInPot();
		}
	}
	
	public final int getWins()
	{
		return this.wins;
	}
	
	public final int getLosses()
	{
		return this.losses;
	}
	
	/**
	 * Returns the last raiser, or null when only one seat can act or nobody has raised.
	 */
	public final PokerPlayer getPendingPlayer()
	{
		if (this.trickCount == 1) {
			return null;
		}
		if (this.pendingSeat >= 0) {
			return this.seats[this.pendingSeat];
		}
		return null;
	}
	
	/**
	 * Counts occupied seats from leadSeat up to, but not including, the given player; the player
	 * must be seated at the table.
	 */
	public final int seatsBefore(PokerPlayer lq)
	{
		int i = this.leadSeat;
		int j = 0;
		while (this.seats[i] != lq)
		{
			if (isSeatOccupied(i)) {
				j++;
			}
			i = (i + 1) % this.seatCount;
		}
		return j;
	}
	
	public final byte getStartLevel()
	{
		return this.startLevel;
	}
	
	public final byte[] getSlotRank()
	{
		return this.slotRank;
	}
	
	public final String getStatusLine()
	{
		return this.statusLine;
	}
	
	/**
	 * Moves to the next pot's message; the caller must not step past the last pot.
	 */
	public final void nextStatusLine()
	{
		this.statusIndex += 1;
		this.statusLine = this.statusLines[this.statusIndex];
	}
	
	public final boolean anyOpponentTurn()
	{
		for (int i = 0; i < this.seatCount; i++) {
			if ((this.seats[i] != null) && (this.seats[i].isOpponentTurn())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Keeps the nine most recent values. Once full, everything shifts down one place, the oldest
	 * at index 0 drops out and the new value goes to index 8.
	 */
	private static void recordBust(int i)
	{
		if (recentCount < 9)
		{
			recentValues[(recentCount++)] = i;
		}
		else
		{
			int j = i;
			for (int k = 8; k >= 0; k--)
			{
				int l = recentValues[k];
				recentValues[k] = j;
				j = l;
			}
		}
	}
	
	/**
	 * Orders seats by the stacks saveStacks stored, reversing the order GameTable.sortOrder
	 * returns.
	 */
	public final void rankPlayers()
	{
		rankOrder = new int[9];
		int[] ai = new int[9];
		for (int i = 0; i < 9; i++) {
			if (this.seats[i] != null) {
				rankOrder[i] = this.seats[i].unusedCounter;
			}
		}
		rankOrder = GameTable.sortOrder(rankOrder);
		for (int j = 0; j < 9; j++) {
			ai[j] = rankOrder[(8 - j)];
		}
		rankOrder = ai;
	}
	
	/**
	 * Chooses the blind seats from the dealer. Normally leadSeat is the first active seat after
	 * the dealer. Heads-up (two active) or in compact mode it starts one seat further, so with two
	 * players leadSeat comes back to the dealer. secondSeat is the next active seat after
	 * leadSeat.
	 */
	private void pickLeader()
	{
		if ((!this.isCompact) && (this.activeCount != 2)) {
			this.leadSeat = this.dealerSeat;
		} else {
			this.leadSeat = this.dealerSeat;
			do
			{
				this.leadSeat = ((this.leadSeat + 1) % this.seatCount);
			} while (!isSeatActive(this.leadSeat));
		}
		if (this.activeCount > 1) {
			do
			{
				this.leadSeat = ((this.leadSeat + 1) % this.seatCount);
			} while (!isSeatActive(this.leadSeat));
		}
		this.secondSeat = this.leadSeat;
		do
		{
			this.secondSeat = ((this.secondSeat + 1) % this.seatCount);
		} while (!isSeatActive(this.secondSeat));
	}
	
	/**
	 * Every 4000 to 6000 time units, while the game state is between 3 and 10, gives expression 1
	 * to a random occupied computer seat other than the current one and resets the previous choice
	 * to expression 0. The pick is only changed when the previous one is gone, no longer waiting,
	 * has changed expression or is now acting.
	 */
	final void updateSpotlight()
	{
		this.tickCounter -= GameTable.frameDelta;
		if ((this.tickCounter <= 0) && (Game.getInstance().state >= 3) && (Game.getInstance().state <= 10))
		{
			if ((this.spotlight == null) || (!this.spotlight.isOpponentTurn()) || (this.spotlight.getExpression() != 1) || (getCurrentPlayer() == this.spotlight)) {
				int start = GameTable.random(0, this.seatCount);
				for (int i = start; i < this.seatCount + start; i++) {
					int j = i % this.seatCount;
					if ((isSeatOccupied(j)) && (this.cursor != j) && (!this.seats[j].isHuman()) && (!this.seats[j].hasFlagE()) && (this.seats[j] != this.spotlight))
					{
						if (this.spotlight != null)
						{
							this.spotlight.setExpression(0);
						}
						this.spotlight = this.seats[j];
						
						this.spotlight.setExpression(1);
						
						break;
					}
				}
			}
			this.tickCounter = GameTable.random(4000, 6000);
		}
	}
	
	public final void refreshTips()
	{
		checkTips(7);
	}
	
	/**
	 * Offers tips around the flop for the user at seat 0: in phase 2 tips 15, 17 and 16, then tips
	 * 8, 9 and 10 in that order. It opens the round for the user first; each shown tip points
	 * Game.tipSeat at a random opponent.
	 */
	public final void checkFlopTips()
	{
		PokerPlayer lq = this.seats[0];
		
		this.roundOpen = true;
		if (this.phase == 2)
		{
			if ((!isTipShown(15)) && (Game.table.mode == 1))
			{
				if (showTip(15, -1))
				{
					Game.tipSeat = Game.table.pickRandomOpponent();
					return;
				}
			}
			if ((Game.getInstance().options[8] == 1) && (!isTipShown(17)))
			{
				if (showTip(17, -1))
				{
					Game.tipSeat = Game.table.pickRandomOpponent();
					return;
				}
			}
			if ((!isTipShown(16)) && (lq.getHandStrength() >= 2))
			{
				if (showTip(16, -1))
				{
					Game.tipSeat = Game.table.pickRandomOpponent();
					return;
				}
			}
		}
		// From phase 3, tips 8 to 10 need the user to hold only a draw with no repeated ranks, or
		// a pocket pair below a paired board.
		if ((!isTipShown(8)) || (!isTipShown(9)) || (!isTipShown(10)))
		{
			if ((this.phase >= 3) && (isSeatActive(0)) && (((hasDrawOnly(lq)) && (allRanksDistinct(lq))) || (pairMissedBoard(lq))))
			{
				if (!isTipShown(8))
				{
					if (showTip(8, -1))
					{
						Game.tipSeat = Game.table.pickRandomOpponent();
						return;
					}
				}
				else if (!isTipShown(9))
				{
					if (showTip(9, -1))
					{
						Game.tipSeat = Game.table.pickRandomOpponent();
						return;
					}
				}
				else if (showTip(10, -1))
				{
					return;
				}
			}
			// In phase 4, a hand that is not such a draw must also pass the two-pair test below or
			// hold a pocket pair below a paired board.
			if ((this.phase == 4) && (isSeatActive(0)))
			{
				if ((!hasDrawOnly(lq)) || (!allRanksDistinct(lq)))
				{
					byte[] arrayOfByte = new byte[5];
					for (int i1 = 0; i1 < 3; i1++) {
						arrayOfByte[i1] = this.hand[i1].getRank();
					}
					arrayOfByte[3] = lq.holeCards[0].getRank();
					arrayOfByte[4] = lq.holeCards[1].getRank();
					byte[] arrayOfByte1 = new byte[13];
					byte[] arrayOfByte2 = new byte[2];
					byte l1 = 0;
					int i1 = 0;
					boolean flag2;
					while (true)
					{
						if (i1 < 5)
						{
							// Counts ranks over the flop and the user's two cards; a third card of
							// one rank ends the scan with no result.
							arrayOfByte1[arrayOfByte[i1]]++;
							if (arrayOfByte1[arrayOfByte[i1]] == 2)
							{
								arrayOfByte2[l1] = arrayOfByte[i1];
								l1++;
							}
							if (arrayOfByte1[arrayOfByte[i1]] <= 2)
							{
								i1++;
								continue;
							}
						}
						else if (l1 == 2)
						{
							byte byte0;
							for (byte0 = 0; arrayOfByte1[byte0] != 1; byte0 = (byte)(byte0 + 1)) {}
							if ((this.hand[3].getRank() == byte0) && ((byte0 > arrayOfByte2[0]) || (byte0 > arrayOfByte2[1])))
							{
								flag2 = true;
								break;
							}
						}
						flag2 = false;
						break;
					}
					if ((!flag2) && (!pairMissedBoard(lq))) {
						return;
					}
				}
				if (!isTipShown(8))
				{
					if (showTip(8, -1))
					{
						Game.tipSeat = Game.table.pickRandomOpponent();
						return;
					}
				}
				else if (!isTipShown(9))
				{
					if (showTip(9, -1))
					{
						Game.tipSeat = Game.table.pickRandomOpponent();
						return;
					}
				}
				else if (showTip(10, -1))
				{
					return;
				}
			}
		}
	}
	
	/**
	 * Offers tip 3 in phase 2 when the user has waited over 2000, the game is waiting for them and
	 * their hint is 0. If variant 0 is refused, variant 1 is tried.
	 */
	public final void checkIdleTip()
	{
		PokerPlayer lq = this.seats[0];
		if (this.phase == 2)
		{
			int hint = lq.getHint();
			if ((!isTipShown(3)) && (Game.timeSinceAction > 2000) && (Game.waitingForUser == 1) && ((hint == 21) || (hint == 0)) && (hint == 0))
			{
				if (showTip(3, 0))
				{
					Game.tipSeat = Game.table.pickRandomOpponent();
					return;
				}
				if (showTip(3, 1))
				{
					Game.tipSeat = Game.table.pickRandomOpponent();
					return;
				}
			}
		}
	}
	
	/**
	 * Checks tips after an event kind. Kind 2 examines the user's hand at the river, kinds 1 and 0
	 * check the user's last action against tips 11 to 14, and kind 7 runs only the general checks.
	 * The general part checks tips 5, 6 and 7 from Game.stats, asks for a hint in phase 2, tip 18
	 * at showdown and tip 4 on the flop. Each tip that is shown points Game.tipSeat at a random
	 * opponent and ends the call.
	 */
	public final void checkTips(int kind)
	{
		if (2 == kind)
		{
			this.flagS = false;
			this.flagT = false;
			eventCount++;
			// Runs once per river round, while flagU is clear.
			if ((this.phase == 5) && (!this.flagU))
			{
				PokerPlayer lq;
				if (!(lq = this.seats[0]).hasMadeHand())
				{
					// No made hand: gather the five board cards and the two hole cards.
					HoleCard[] cards = new HoleCard[7];
					for (int i = 0; i < 5; i++) {
						cards[i] = this.hand[i];
					}
					cards[5] = lq.holeCards[0];
					cards[6] = lq.holeCards[1];
					byte[] counts = new byte[13];
					for (int i = 0; i < 7; i++) {
						counts[cards[i].getRank()]++;
					}
					int h = 0;
					boolean missed;
					while (true)
					{
						// No hole card made trips or a pair above rank 7; now a flush that uses a
						// hole card, or a straight, still clears missed.
						if (h >= 2)
						{
							byte suit0 = lq.holeCards[0].getSuit();
							byte suit1 = lq.holeCards[1].getSuit();
							int n0 = 0;
							int n1 = 0;
							for (int i = 0; i < 7; i++)
							{
								if (cards[i].getSuit() == suit0) {
									n0++;
								}
								if (cards[i].getSuit() == suit1) {
									n1++;
								}
							}
							// A five-card suit counts if both hole cards share it, or if the hole
							// card of that suit ranks above 4.
							if ((n0 >= 5) && ((suit0 == suit1) || (lq.holeCards[0].getRank() > 4))) {
								missed = false;
							} else if ((n1 >= 5) && ((suit0 == suit1) || (lq.holeCards[1].getRank() > 4))) {
								missed = false;
							} else {
								// Sorts the seven cards by rank, high first, then looks for five
								// in a row each one rank apart; repeated ranks break a run.
								boolean sorted = false;
								while (!sorted)
								{
									sorted = true;
									for (int i = 0; i < 6; i++) {
										if (cards[i].getRank() < cards[i + 1].getRank())
										{
											HoleCard lw = cards[i];
											cards[i] = cards[i + 1];
											cards[i + 1] = lw;
											sorted = false;
										}
									}
								}
								boolean straight = false;
								for (int i = 0; (i < 3) && (!straight); i++)
								{
									boolean run = true;
									for (int k = i; (run) && (k < i + 4); k++) {
										if (cards[k].getRank() - cards[k + 1].getRank() != 1) {
											run = false;
										}
									}
									if (run) {
										straight = true;
									}
								}
								missed = !straight;
							}
							break;
						}
						byte rank = lq.holeCards[h].getRank();
						if ((counts[rank] > 2) || ((counts[rank] == 2) && (rank > 7)))
						{
							missed = false;
							break;
						}
						h++;
					}
					if (missed) {
						this.flagT = true;
					}
				}
				else
				{
					this.flagS = true;
				}
			}
		}
		else if (7 != kind)
		{
			eventCount = 0;
			if (kind == 1)
			{
				// Tip 11 for a bet larger than the pot; tip 12 for a bet of exactly stake, or on
				// the flop between a third and a half of the pot.
				if ((!isTipShown(11)) && (this.seats[0].getActionAmount() > Game.table.pot) && (showTip(11, 1)))
				{
					Game.tipSeat = Game.table.pickRandomOpponent();
					return;
				}
				if (!isTipShown(12))
				{
					if ((this.seats[0].getActionAmount() == Game.table.stake) || ((this.phase == 3) && (this.seats[0].getActionAmount() > Game.table.pot / 3) && (this.seats[0].getActionAmount() < Game.table.pot / 2)))
					{
						if (showTip(12, 1))
						{
							Game.tipSeat = Game.table.pickRandomOpponent();
							return;
						}
					}
				}
				if (!isTipShown(13))
				{
					if (boardMissesHand(this.seats[0]))
					{
						if (showTip(13, 0))
						{
							Game.tipSeat = Game.table.pickRandomOpponent();
							return;
						}
					}
					else if ((hasDrawOnly(this.seats[0])) && (this.seats[0].getActionAmount() > Game.table.pot / 2) && (showTip(13, 1)))
					{
						Game.tipSeat = Game.table.pickRandomOpponent();
						return;
					}
				}
				if (!isTipShown(14))
				{
					// Tip 14 needs five small bets with tier 3 or 4, or five big bets with tier 0
					// or 1.
					if ((this.seats[0].getActionAmount() < Game.table.pot / 3) && ((this.seats[0].getTier() == 3) || (this.seats[0].getTier() == 4))) {
						fiveCount++;
					} else if ((this.seats[0].getActionAmount() > Game.table.pot / 2) && ((this.seats[0].getTier() == 0) || (this.seats[0].getTier() == 1))) {
						highCount++;
					}
					if ((highCount >= 5) && (showTip(14, 0)))
					{
						Game.tipSeat = Game.table.pickRandomOpponent();
						return;
					}
					if ((fiveCount >= 5) && (showTip(14, 1)))
					{
						Game.tipSeat = Game.table.pickRandomOpponent();
						return;
					}
				}
			}
			else if (kind == 0)
			{
				if ((!isTipShown(11)) && (this.seats[0].canCheck()) && ((Game.getInstance().playerAction == 1) || (Game.getInstance().playerAction == 0)) && (showTip(11, 0)))
				{
					Game.tipSeat = Game.table.pickRandomOpponent();
					return;
				}
				if (!isTipShown(12))
				{
					if ((this.phase > 2) && (this.seats[0].canCheck()) && (Game.getInstance().playerAction == 3) && (showTip(12, 0)))
					{
						Game.tipSeat = Game.table.pickRandomOpponent();
						return;
					}
				}
				if (!isTipShown(13))
				{
					if ((this.wins == 1) && (this.losses == 1) && (showTip(13, 2)))
					{
						Game.tipSeat = Game.table.pickRandomOpponent();
						return;
					}
				}
			}
		}
		// Tip 5 needs stats[0][0] above 25 and stats[0][11] under 20 percent of it.
		if ((!isTipShown(5)) && (Game.stats[0][0] > 25) && ((Game.stats[0][11] * 100 / Game.stats[0][0] < 20) || (Game.stats[0][11] * 100 / Game.stats[0][0] > 65))
				&& (Game.stats[0][11] * 100 / Game.stats[0][0] < 20))
		{
			if (showTip(5, 0))
			{
				Game.tipSeat = Game.table.pickRandomOpponent();
				return;
			}
			if (showTip(5, 1))
			{
				Game.tipSeat = Game.table.pickRandomOpponent();
				return;
			}
		}
		if (!isTipShown(6))
		{
			// Tip 6 works out actions per hand as a percentage: 40 hands and 6 actions give 15,
			// which is under 20 and qualifies once stats[0][0] exceeds 25.
			int percent = 0;
			if (Game.stats[0][15] > 0)
			{
				int hands = Game.stats[0][15] - Game.stats[0][1];
				int actions = Game.stats[0][4] + Game.stats[0][5] + Game.stats[0][6] + Game.stats[0][7];
				if (hands > 0) {
					percent = actions * 100 / hands;
				}
			}
			if ((Game.stats[0][0] > 25) && ((percent < 20) || (percent > 65)) && (percent < 20))
			{
				if (showTip(6, 0))
				{
					Game.tipSeat = Game.table.pickRandomOpponent();
					return;
				}
				if (showTip(6, 1))
				{
					Game.tipSeat = Game.table.pickRandomOpponent();
					return;
				}
			}
		}
		// Tip 7 in state 11 when the user lost and now holds under half the stack they started the
		// hand with.
		if ((!isTipShown(7)) && (Game.getInstance().state == 11) && (!this.seats[0].isWinner()) && (this.seats[0].chips < this.seats[0].handsSeen / 2))
		{
			if (showTip(7, -1))
			{
				Game.tipSeat = Game.table.pickRandomOpponent();
				return;
			}
		}
		if (this.phase == 2)
		{
			this.seats[0].getHint();
			return;
		}
		if (this.phase == 6)
		{
			// At showdown with option 8, tip 18 needs five or more in stats[0][8], or a losing
			// user with a score of 900 or more.
			if ((Game.getInstance().options[8] == 1) && (!isTipShown(18)))
			{
				if ((Game.stats[0][8] >= 5) && (showTip(18, 2)))
				{
					Game.tipSeat = Game.table.pickRandomOpponent();
					return;
				}
				if ((!this.seats[0].isWinner()) && (this.seats[0].getScore() >= 900) && (showTip(18, GameTable.random(0, 2))))
				{
					Game.tipSeat = Game.table.pickRandomOpponent();
					return;
				}
			}
		}
		else if (this.phase > 2)
		{
			PokerPlayer lq = this.seats[0];
			if (!isTipShown(4))
			{
				// Tip 4 on the flop when the board misses the user's hand.
				if ((this.phase == 3) && (boardMissesHand(lq)))
				{
					if (showTip(4, -1)) {
						Game.tipSeat = Game.table.pickRandomOpponent();
					}
				}
			}
		}
	}
	
	/**
	 * Tells whether the flop misses the user's hand in one of three ways: a one-suit flop with
	 * neither hole card in that suit; three distinct connected flop ranks with no hole card among
	 * the ranks that would make a straight; or two different hole cards of rank 9 to 12, neither
	 * of which pairs the flop. Always false while suspended.
	 */
	private boolean boardMissesHand(PokerPlayer lq)
	{
		if (Game2.isSuspended()) {
			return false;
		}
		byte byte0;
		if (((byte0 = this.hand[0].getSuit()) == this.hand[1].getSuit()) && (byte0 == this.hand[2].getSuit()) && (lq.holeCards[0].getSuit() != byte0) && (lq.holeCards[1].getSuit() != byte0)) {
			return true;
		}
		PokerPlayer lq1 = lq;
		
		byte[] t = new byte[4];
		byte[] board = new byte[3];
		for (int i = 0; i < 3; i++) {
			board[i] = this.hand[i].getRank();
		}
		boolean missed;
		straightCheck:
		{
			if ((board[0] != board[1]) && (board[0] != board[2]) && (board[1] != board[2]))
			{
				boolean flag1 = false;
				while (!flag1)
				{
					flag1 = true;
					for (int i = 0; i < 2; i++) {
						if (board[i] > board[(i + 1)])
						{
							byte byte6 = board[i];
							
							board[i] = board[(i + 1)];
							
							board[(i + 1)] = byte6;
							
							flag1 = false;
						}
					}
				}
				// Three distinct ranks spanning exactly two are consecutive; A-2-3 (ranks 12, 0,
				// 1) is handled as its own case.
				boolean connected = board[2] - board[0] == 2;
				int outCount;
				// t holds the ranks that would complete a straight
				if ((board[2] == 12) && (board[0] == 0) && (board[1] == 1))
				{
					connected = true;
					
					outCount = 2;
					
					t[0] = 2;
					
					t[1] = 3;
				}
				else
				{
					if (!connected)
					{
						missed = false;
						break straightCheck;
					}
					// For a flop of ranks 3, 4, 5 the ranks listed are 2, 1, 6 and 7.
					if ((board[0] > 1) && (board[2] < 11))
					{
						t[0] = ((byte)(board[0] - 1));
						
						t[1] = ((byte)(board[0] - 2));
						
						t[2] = ((byte)(board[2] + 1));
						
						t[3] = ((byte)(board[2] + 2));
						
						outCount = 4;
					}
					else if (board[0] == 1)
					{
						// Near the bottom, the ace (12) and other low ranks fill in; a flop of
						// ranks 1, 2, 3 lists 12, 0, 4 and 5.
						t[0] = 12;
						
						t[1] = 0;
						
						t[2] = 4;
						
						t[3] = 5;
						
						outCount = 4;
					}
					else if (board[0] == 0)
					{
						t[0] = 12;
						
						t[1] = 3;
						
						t[2] = 4;
						
						outCount = 3;
					}
					else if (board[2] == 11)
					{
						t[0] = 7;
						
						t[1] = 8;
						
						t[2] = 12;
						
						outCount = 3;
					}
					else
					{
						t[0] = 8;
						
						t[1] = 9;
						
						outCount = 2;
					}
				}
				if (connected)
				{
					boolean none = true;
					for (int i3 = 0; (i3 < outCount) && (none); i3++)
					{
						if (lq1.holeCards[0].getRank() == t[i3]) {
							none = false;
						}
						if (lq1.holeCards[1].getRank() == t[i3]) {
							none = false;
						}
					}
					missed = none;
				}
				else
				{
					missed = false;
				}
			}
			else
			{
				missed = false;
			}
		}
		if (missed) {
			return true;
		}
		// Two different hole cards, both rank 9 or above, that pair nothing on the flop count as a
		// miss.
		if (lq.holeCards[0].getRank() != lq.holeCards[1].getRank())
		{
			boolean flag1 = false;
			
			boolean flag2 = false;
			if ((lq.holeCards[0].getRank() == 12) || (lq.holeCards[0].getRank() == 11) || (lq.holeCards[0].getRank() == 10) || (lq.holeCards[0].getRank() == 9)) {
				flag1 = true;
			}
			if ((lq.holeCards[1].getRank() == 12) || (lq.holeCards[1].getRank() == 11) || (lq.holeCards[1].getRank() == 10) || (lq.holeCards[1].getRank() == 9)) {
				flag2 = true;
			}
			if ((flag1) && (flag2))
			{
				boolean flag = true;
				for (int i = 0; (i < 3) && (flag); i++)
				{
					if (lq.holeCards[0].getRank() == this.hand[i].getRank()) {
						flag = false;
					}
					if (lq.holeCards[1].getRank() == this.hand[i].getRank()) {
						flag = false;
					}
				}
				return flag;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * True when the board so far plus the user's two cards hold exactly four of some suit, checked
	 * first and stopping at the first suit with four or more. Failing that, true when some
	 * five-rank window holds four ranks and none holds all five. Rank presence uses index r+1,
	 * with index 0 standing for a low ace.
	 */
	private boolean hasDrawOnly(PokerPlayer lq)
	{
		int i = 3 + (this.phase - 3);
		byte[] arrayOfByte = new byte[4];
		HoleCard[] arrayOfLW = new HoleCard[i + 2];
		for (int k = 0; k < i; k++) {
			arrayOfLW[k] = this.hand[k];
		}
		arrayOfLW[i] = lq.holeCards[0];
		arrayOfLW[(i + 1)] = lq.holeCards[1];
		for (int k = 0; k < i + 2; k++) {
			arrayOfByte[arrayOfLW[k].getSuit()]++;
		}
		boolean flag = false;
		boolean flag1 = false;
		for (int k = 0; (k < 4) && (!flag) && (!flag1); k++)
		{
			if (arrayOfByte[k] == 4) {
				flag = true;
			}
			if (arrayOfByte[k] >= 5) {
				flag1 = true;
			}
		}
		if (flag) {
			return true;
		}
		boolean i1 = false;
		
		boolean j1 = false;
		
		int k1 = 0;
		
		boolean[] arrayOfBoolean = new boolean[14];
		for (int k2 = 0; k2 < 14; k2++) {
			arrayOfBoolean[k2] = false;
		}
		for (int k2 = 0; k2 < i + 2; k2++)
		{
			arrayOfBoolean[(arrayOfLW[k2].getRank() + 1)] = true;
			if (arrayOfLW[k2].getRank() == 12) {
				arrayOfBoolean[0] = true;
			}
		}
		while ((!j1) && (k1 < 10))
		{
			int k3 = 0;
			int l3 = 0;
			// A window stops counting after two missing ranks, so only windows missing at most one
			// can reach 4 or 5. Ranks 3 to 6 (indices 4 to 7) give 4 in the window starting at
			// index 3.
			for (int j4 = 0; (j4 < 5) && (l3 < 2); j4++) {
				if (arrayOfBoolean[(k1 + j4)]) {
					k3++;
				} else {
					l3++;
				}
			}
			if (k3 == 4) {
				i1 = true;
			}
			if (k3 == 5) {
				j1 = true;
			}
			k1++;
		}
		if ((i1) && (!j1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when the user holds a pocket pair that no board card matches and the board itself has a
	 * rank repeated.
	 */
	private boolean pairMissedBoard(PokerPlayer lq)
	{
		if (lq.holeCards[0].getRank() == lq.holeCards[1].getRank())
		{
			int i = 3 + (this.phase - 3);
			byte byte0 = lq.holeCards[0].getRank();
			for (int l = 0; l < i; l++) {
				if (this.hand[l].getRank() == byte0) {
					return false;
				}
			}
			for (int l = 0; l < i; l++)
			{
				int i1 = 1;
				for (int k1 = l + 1; k1 < i; k1++) {
					if (this.hand[k1].getRank() == this.hand[l].getRank()) {
						i1++;
					}
				}
				if (i1 == 2) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * True when no two cards among the board so far and the user's two cards share a rank; false
	 * while suspended.
	 */
	private boolean allRanksDistinct(PokerPlayer lq)
	{
		if (Game2.isSuspended()) {
			return false;
		}
		int i = 3 + (this.phase - 3);
		HoleCard[] arrayOfLW = new HoleCard[i + 2];
		for (int k = 0; k < i; k++) {
			arrayOfLW[k] = this.hand[k];
		}
		arrayOfLW[i] = lq.holeCards[0];
		arrayOfLW[(i + 1)] = lq.holeCards[1];
		for (int k = 0; k < i + 1; k++) {
			for (int k1 = k + 1; k1 < i + 2; k1++) {
				if (arrayOfLW[k].getRank() == arrayOfLW[k1].getRank()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Reads bit i of flagBits.
	 */
	private static boolean isTipShown(int i)
	{
		if ((flagBits & 1 << i) != 0) {
			return true;
		}
		return false;
	}
	
	public final boolean tryTip(int i)
	{
		return showTip(i, -1);
	}
	
	/**
	 * Queues tip i with text variant j and returns true. It refuses while locked, until
	 * Game.playTime reaches 45000, when the tip's bit is set, a menu or dialog is open, tips are
	 * off, or flagState is 1; the first tip that gets through sets flagState to 1. Tips below 19
	 * also need ticksLeft at 0, later ones extraTicks at 0.
	 */
	private boolean showTip(int i, int j)
	{
		if (Game2.isLocked()) {
			return false;
		}
		if (Game.playTime < 45000L) {
			return false;
		}
		if (((flagBits & 1 << i) == 0) && (!Game.menuOpen) && (!Game.dialogOpen) && (Game.tipsEnabled))
		{
			if (flagState == 1) {
				return false;
			}
			if (flagState == 0) {
				flagState = 1;
			}
			if ((i < 19) && (ticksLeft == 0))
			{
				// preferredSlot is stored before the text is built because buildTipText reads it.
				preferredSlot = j;
				Game.tipId = i;
				Game.lastTipId = i;
				Game.tipKind = 1;
				Game.tipText = buildTipText(i);
				aiPending = true;
				return true;
			}
			if ((i >= 19) && (extraTicks == 0))
			{
				preferredSlot = j;
				Game.tipId = i;
				Game.tipKind = 0;
				Game.tipText = buildTipText(i);
				aiPending = true;
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Turns a tip id into text. Most tips pick at random among two, three or five consecutive text
	 * ids from a base; tips 3, 5, 6, 13 and 14 add preferredSlot to the base instead. Tip 11 picks
	 * by preferredSlot, and tip 12 by preferredSlot and whether the user's amount equals stake.
	 * Unknown ids give an empty string.
	 */
	private String buildTipText(int i)
	{
		String str = "";
		switch (i)
		{
			case 2: 
				str = Game.getText(3819 + GameTable.random(0, 2));
				break;
			case 3: 
				str = Game.getText(3821 + preferredSlot);
				break;
			case 4: 
				str = Game.getText(3823 + GameTable.random(0, 2));
				break;
			case 5: 
				str = Game.getText(3825 + preferredSlot);
				break;
			case 6: 
				str = Game.getText(3827 + preferredSlot);
				break;
			case 7: 
				str = Game.getText(3829 + GameTable.random(0, 2));
				break;
			case 8: 
				str = Game.getText(3831 + GameTable.random(0, 2));
				break;
			case 9: 
				str = Game.getText(3833 + GameTable.random(0, 2));
				break;
			case 10: 
				str = Game.getText(3835 + GameTable.random(0, 2));
				break;
			case 11: 
				if (preferredSlot == 1) {
					str = Game.getText(3838);
				} else {
					str = Game.getText(GameTable.random(0, 2) == 0 ? 3837 : 3839);
				}
				break;
			case 12: 
				if (preferredSlot == 1) {
					str = Game.getText(this.seats[0].getActionAmount() == Game.table.stake ? 3840 : 3842);
				} else {
					str = Game.getText(3841);
				}
				break;
			case 13: 
				str = Game.getText(3843 + preferredSlot);
				break;
			case 14: 
				str = Game.getText(3846 + preferredSlot);
				break;
			case 15: 
				str = Game.getText(3848 + GameTable.random(0, 2));
				break;
			case 16: 
				str = Game.getText(3850 + GameTable.random(0, 2));
				break;
			case 17: 
				str = Game.getText(3852 + GameTable.random(0, 2));
				break;
			case 18: 
				str = Game.getText(3854 + GameTable.random(0, 3));
				break;
			case 19: 
				str = Game.getText(3774 + GameTable.random(0, 5));
				break;
			case 20: 
				str = Game.getText(3779 + GameTable.random(0, 5));
				break;
			case 21: 
				str = Game.getText(3784 + GameTable.random(0, 5));
				break;
			case 22: 
				str = Game.getText(3789 + GameTable.random(0, 5));
				break;
			case 23: 
				str = Game.getText(3794 + GameTable.random(0, 5));
				break;
			case 24: 
				str = Game.getText(3799 + GameTable.random(0, 5));
				break;
			case 25: 
				str = Game.getText(3804 + GameTable.random(0, 5));
				break;
			case 26: 
				str = Game.getText(3809 + GameTable.random(0, 5));
				break;
			case 27: 
				str = Game.getText(3814 + GameTable.random(0, 5));
				break;
			default:
				break;
		}
		return str;
	}
}
