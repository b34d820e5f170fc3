/*
 * Runs a ten-seat hold'em-style poker table for computer players and at most one human seat, with
 * bets of a fixed size: seats fill over time, blinds are posted, two hole cards and five board
 * cards are dealt, four betting phases run, and the pot is split at a showdown. update() is a
 * state machine on phase, and each call does one step, such as posting one seat's blind, asking
 * one seat to act, closing a street or revealing one hand; it reports each change through the
 * table's screen queue methods. The steps share the per-seat arrays indexed 0 to 9 and the pot
 * counters. pendingSeat holds update back while a seat's answer is awaited, act() applies a human
 * choice, and saveState packs the game into a GameState that the second constructor turns back
 * into a running game.
 */
import java.util.Random;

public class PokerBot
{
    /**
     * Supplies the screen whose queue methods show the game's events, and the pause calls that
     * pace play.
     */
    public Table table;
    /**
     * Indexed by level; the chosen value is the bet size in phases 2 and 3, is doubled in phases 4
     * and 5, and is what a seat owing the big blind posts.
     */
    public static final int[] stakes = new int[] {200, 1000, 5000};
    /**
     * A computer player seated at index s is shown under the name at index s.
     */
    public static final String[] playerNames = new String[] {"Adam", "Bob",
            "Claire", "David", "Emma", "Frank", "Greg",
            "Harold", "Irene", "Jake"};
    public static final int[] chipValues = new int[] {1, 5, 25, 100, 500, 2500,
            10000, 50000};
    /**
     * Table size: 2 and 5 pick tiers 1 and 2, any other value tier 3; it also caps how many
     * computer players update seats.
     */
    public int seats;
    /**
     * Index into stakes; at level 0 computer players ignore their cards, while levels 1 and 2 use
     * the hand tables plus different random overrides.
     */
    public int level;
    /**
     * Mode 1 shortens the random think delay of computer players.
     */
    public int mode;
    public int stake;
    /**
     * Half the stake, rounded down to a multiple of chipUnit; a seat owing a small blind posts
     * this.
     */
    public int smallBlind;
    /**
     * Smallest chip step: split shares in distributePot and the reserve are multiples of it.
     */
    public int chipUnit;
    /**
     * Live chips a seat has put in over the whole hand, cleared when a new hand starts;
     * distributePot matches these across seats to size side pots.
     */
    public int seatBets[] = new int[10];
    /**
     * Live chips a seat has put in on the current street, zeroed when a street closes.
     */
    public int seatCommitted[] = new int[10];
    /**
     * 0 empty, 1 seated but not ready, 2 ready to be dealt in, 3 dealt in and waiting to post, 4
     * in the hand and able to bet, 5 in the hand with no chips left, 6 folded or mucked.
     */
    public int seatStatus[] = new int[10];
    /**
     * Chip stack in front of the seat.
     */
    public int seatPot[] = new int[10];
    /**
     * Lowered by what the seat pays in addBet.
     */
    public int seatWinnings[] = new int[10];
    public int bigBlindSeat;
    public int smallBlindSeat;
    /**
     * -1 until the first hand's blinds are posted, which makes phase 0 draw for the dealer;
     * afterwards it holds the last hand's big blind seat.
     */
    public int bettorSeat = -1;
    /**
     * Small blind seat of the last hand, which deals the next one.
     */
    public int previousBlindSeat;
    public int round;
    /**
     * -1 idle, 0 start of hand, 1 posting blinds, 2 to 5 betting streets with 0, 3, 4 and 5 board
     * cards shown, 6 showdown, 7 paid out.
     */
    public int phase;
    public int dealerSeat = -1;
    /**
     * Seat whose action is awaited, or -1; update asks no new seat while it is set, and the action
     * methods clear it.
     */
    public int pendingSeat;
    /**
     * Seat of the last raise on the current street, -1 when none; the showdown starts revealing at
     * it.
     */
    public int lastActedSeat;
    /**
     * The search for the next seat to act begins at the seat after this one.
     */
    public int focusSeat;
    /**
     * Dead blind money paid as extra, outside seatBets; each seat's side-pot cap in distributePot
     * starts with this whole amount.
     */
    public int potTotal;
    /**
     * At showdown a seat whose seatBets exceed this shows its cards whatever its score.
     */
    public int potLimit;
    /**
     * Highest seatCommitted on the current street; a seat below it must call or fold.
     */
    public int maxCommitted;
    /**
     * Size of one bet or raise: the stake in phases 2 and 3, twice the stake in phases 4 and 5.
     */
    public int callAmount;
    /**
     * Showdown score a seat must reach to show rather than muck, unless it is all-in or bet above
     * potLimit.
     */
    public int handLimit;
    /**
     * Chips paid into the hand through addBet, live and extra together.
     */
    public int totalPot;
    /**
     * Sum of the extra amounts paid.
     */
    public int raisedTotal;
    public int tempCall;
    /**
     * Index of the human seat, or -1 when there is none.
     */
    public int humanSeat = -1;
    /**
     * Occupied seats: raised in seatPlayer, lowered in vacateSeat; six or more switches computer
     * players to the full-table rules.
     */
    public int activeCount;
    /**
     * Card ids 0 to 51, with suit id / 13 and rank id % 13, rank 12 the highest; -2 before
     * dealing.
     */
    public int[] communityCards = new int[5];
    public int[][] holeCards = new int[10][2];
    /**
     * evaluateHand scores used at showdown.
     */
    public int[] handValue = new int[10];
    /**
     * Set when a seat's hole cards have been revealed, so the showdown search passes over it;
     * cleared for dealt-in seats at the next hand.
     */
    public boolean[] folded = new boolean[10];
    /**
     * Seat owes a small blind: the small blind seat posts it live, and any other seat posts it as
     * dead money.
     */
    public boolean[] pendingAction = new boolean[10];
    /**
     * Seat owes a big blind, a full stake, when it next posts.
     */
    public boolean[] toAct = new boolean[10];
    /**
     * Seat has acted on the current street; the street ends when the seats able to bet have acted
     * and matched maxCommitted.
     */
    public boolean[] acted = new boolean[10];
    /**
     * Set for seats that have posted; phase 0 copies these flags into pendingAction for seats the
     * blinds pass over.
     */
    public boolean[] prevToAct = new boolean[10];
    /**
     * When set, the human seat leaves on folding and when the hand finishes.
     */
    public boolean autoPlay;
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Earliest time another computer player may be seated.
     */
    public long nextTickTime;
    /**
     * Time after which a computer player leaves at the end of a hand; 0 for the human seat, which
     * turns the check off.
     */
    public long[] timeoutAt = new long[10];
    /**
     * Rows of amount won, seat and hand category for the showdown display.
     */
    public int[][] payouts = new int[10][3];
    /**
     * A computer player's pause is delayBase plus random bits masked by delayMask: with 1300 and
     * 2047 that is 1300 to 3347 ms.
     */
    public int delayBase = 1300;
    public int delayMask = 2047;
    /**
     * Chips held back from the pot: from phase 3, chipUnit times the smaller of tier and totalPot
     * / 2000.
     */
    public int reserved;
    /**
     * Cap on the multiplier of reserved, set from the seat count.
     */
    public int tier;
    /**
     * Set by requestSave; update performs the save only at a point where the human is dealt into a
     * betting street.
     */
    private boolean savePending = false;
    /**
     * Tables of starting-hand codes in the form built in decideAction, each tested with
     * containsCode.
     */
    public static int[] strongCodes = new int[] {204, 187, 170, 153};
    public static int[] drawCodes = new int[] {
            136, 458, 457, 442, 203, 119, 408, 425, 441, 456, 202};
    public static int[] flushCodes = new int[] {
            391, 186, 102, 424, 374, 407, 201, 440};
    public static int[] weakCodes = new int[] {
            85, 357, 423, 390, 185, 169, 152, 340, 373, 455, 454, 453, 452,
            451, 450, 449, 448, 323, 0, 44, 200, 51, 356, 184, 168, 306, 439,
            406, 339, 34, 151, 289, 135, 17, 118, 322, 0, 438, 437, 436, 435,
            434, 433, 432, 389, 422};
    public static int[] bluffCodes = new int[] {
            101, 305, 199, 167, 84, 272, 372, 355, 150, 405, 67, 50, 338, 183,
            134};
    public static int[] valueCodes = new int[] {
            204, 187, 170, 153, 136, 119, 102, 459, 203, 458, 202, 442, 457,
            456};
    public static int[] holdCodes = new int[] {
            204, 187, 170, 153, 459, 203};
    public static int[] pairCodes = new int[] {186, 185, 184, 169};
    public static int[] connectorCodes = new int[] {
            372, 355, 405, 338, 199, 167, 150, 134, 288, 272, 101, 84, 67, 50,
            183};
    public static int[] riskyCodes = new int[] {
            459, 203, 458, 202, 442, 457, 456};
    public static int[] safeCodes = new int[] {184, 186, 185, 169};
    public static int[] steadyCodes = new int[] {
            101, 305, 199, 167, 84, 288, 272, 372, 355, 150, 405, 67, 50, 338,
            183, 134};
    /**
     * Each seat's action before the flop in this hand: 0 none, 1 called, 2 bet or raised.
     */
    private int[] actedFlags = new int[10];

    /**
     * Starts a fresh game with empty seats; stake, chip unit, tier and blind follow from level and
     * seat count.
     */
    public PokerBot(final Table table, final int seats, final int level,
            final int mode)
    {
        this.table = table;
        this.stake = PokerBot.stakes[level];
        this.seats = seats;
        this.level = level;
        this.mode = mode;
        // The first computer player can join ten seconds after creation.
        this.nextTickTime = System.currentTimeMillis() + 10000L;
        if (mode == 1)
        {
            // Mode 1 gives pauses of 200 to 711 ms.
            this.delayBase = 200;
            this.delayMask = 511;
        }
        // Example: stake 200 gives chipUnit 25, while stakes 1000 and 5000 give 100.
        if (this.stake < 500)
            this.chipUnit = 25;
        else
            this.chipUnit = 100;
        if (this.seats == 2)
            this.tier = 1;
        else if (this.seats == 5)
            this.tier = 2;
        else
            this.tier = 3;
        // Stake 200 gives 25 * (200 / 50) = 100; stake 5000 gives 100 * (5000 / 200) = 2500.
        this.smallBlind = this.chipUnit
                * (this.stake / (2 * this.chipUnit));
    }

    /**
     * Rebuilds a running game from a saved GameState; values saveState does not store are derived
     * again.
     */
    public PokerBot(final Table table, final GameState state)
    {
        this.table = table;
        this.level = state.level;
        this.mode = state.mode;
        this.stake = PokerBot.stakes[this.level];
        this.seats = state.seats;
        this.humanSeat = state.humanSeat;
        this.phase = state.phase;
        this.round = state.round;
        this.dealerSeat = state.dealerSeat;
        this.bigBlindSeat = state.bigBlindSeat;
        this.smallBlindSeat = state.smallBlindSeat;
        this.focusSeat = state.focusSeat;
        this.lastActedSeat = state.lastActedSeat;
        this.potTotal = state.potTotal;
        this.potLimit = state.potLimit;
        this.totalPot = state.totalPot;
        this.reserved = state.reserved;
        this.maxCommitted = state.maxCommitted;
        this.seatCommitted = state.seatCommitted;
        this.seatBets = state.seatBets;
        this.seatStatus = state.seatStatus;
        this.seatPot = state.seatPot;
        this.acted = state.acted;
        this.prevToAct = state.prevToAct;
        this.holeCards = state.holeCards;
        this.communityCards = state.communityCards;
        // Pointing bettorSeat at the saved big blind makes the next hand rotate the blinds instead
        // of drawing for the dealer.
        this.bettorSeat = this.bigBlindSeat;
        this.previousBlindSeat = this.smallBlindSeat;
        // No seat is awaited after a restore, so update asks the next one afresh.
        this.pendingSeat = -1;
        // activeCount is not saved; seats with a nonzero status are counted again.
        for (int i = 0; i < 10; ++i)
        {
            if (this.seatStatus[i] > 0)
                this.activeCount++;
        }
        // Mode 1 gives pauses of 400 to 911 ms in a restored game.
        if (this.mode == 1)
        {
            this.delayBase = 400;
            this.delayMask = 511;
        }
        if (this.stake < 500)
            this.chipUnit = 25;
        else
            this.chipUnit = 100;
        if (this.seats == 2)
            this.tier = 1;
        else if (this.seats == 5)
            this.tier = 2;
        else
            this.tier = 3;
        this.smallBlind = this.chipUnit
                * (this.stake / (2 * this.chipUnit));
    }

    public void update()
    {
        // One step per call; which step depends on phase.
        switch (this.phase)
        {
            // Idle: nothing happens until phase is set again, as startRound does.
            case -1:
            {
                break;
            }
            case 0:
            {
                // Counts seats ready for a hand; with fewer than two the hand waits and the check
                // repeats on the next call.
                int inHand = 0;
                for (int s = 0; s < 10; ++s)
                {
                    if (this.seatStatus[s] > 1)
                        ++inHand;
                }
                if (inHand <= 1)
                    break;
                ++this.round;
                this.pendingSeat = -1;
                this.phase = 1;
                this.reserved = 0;
                // Blanks the seats' cards and bets; seats at status 2 or more are dealt in at 3,
                // while seats at 0 or 1 keep their status.
                for (int s = 0; s < 10; ++s)
                {
                    this.holeCards[s][0] = -2;
                    this.holeCards[s][1] = -2;
                    this.seatCommitted[s] = 0;
                    this.seatBets[s] = 0;
                    if (this.seatStatus[s] > 1)
                    {
                        this.seatStatus[s] = 3;
                        this.folded[s] = false;
                    }
                    this.handValue[s] = 0;
                    this.actedFlags[s] = 0;
                }
                for (int c = 0; c < 5; ++c)
                    this.communityCards[c] = -2;
                // First hand only: each dealt-in seat draws a card face up to choose the dealer.
                if (this.bettorSeat < 0)
                {
                    int bestVal = -1;
                    for (int s = 0; s < 10; ++s)
                    {
                        if (this.seatStatus[s] == 3)
                        {
                            // draw a card no earlier seat holds; the highest one picks the dealer
                            int dup = 1;
                            while (dup > 0)
                            {
                                this.holeCards[s][0] = (PokerBot.random
                                        .nextInt() & 0xFFFF)
                                        % 52;
                                dup = 0;
                                for (int p = 0; p < s; ++p)
                                {
                                    if (this.seatStatus[p] == 3
                                        && this.holeCards[p][0] == this.holeCards[s][0])
                                    {
                                        dup++;
                                    }
                                }
                            }
                            this.table.screen.queueHoleCard(
                                    this.holeCards[s][0], s);
                            // Rank weighs 100 and the card id breaks ties: ids 25 and 51 share
                            // rank 12 and score 1225 and 1251, so the seat holding 51 deals.
                            int v = this.holeCards[s][0] % 13 * 100
                                    + this.holeCards[s][0];
                            if (v > bestVal)
                            {
                                bestVal = v;
                                this.dealerSeat = s;
                            }
                        }
                    }
                    // The small blind is the nearest dealt-in seat going down from the dealer, and
                    // on this first hand the dealer itself posts the big blind.
                    this.smallBlindSeat = (this.dealerSeat + 9) % 10;
                    while (this.seatStatus[this.smallBlindSeat] < 3)
                        this.smallBlindSeat = (this.smallBlindSeat + 9) % 10;
                    this.bigBlindSeat = this.dealerSeat;
                    this.pendingAction[this.smallBlindSeat] = true;
                    this.toAct[this.bigBlindSeat] = true;
                    this.toAct[this.smallBlindSeat] = false;
                    this.pendingAction[this.bigBlindSeat] = false;
                    // Leaves time to see the cards drawn for the dealer.
                    this.table.pause(2000L);
                }
                else
                {
                    // Later hands: the last small blind seat deals and the last big blind seat
                    // becomes the small blind.
                    this.dealerSeat = this.previousBlindSeat;
                    int s = (this.previousBlindSeat + 1) % 10;
                    // Each seat strictly between the old blinds is marked as owing a small blind
                    // when its prevToAct flag is set, and a dealt-in one sits this hand out at
                    // status 2 while more than two seats stay in.
                    while (s != this.bettorSeat)
                    {
                        this.pendingAction[s] = this.prevToAct[s];
                        if (this.seatStatus[s] == 3 && inHand > 2)
                        {
                            this.seatStatus[s] = 2;
                            inHand--;
                        }
                        s = (s + 1) % 10;
                    }
                    this.pendingAction[s] = this.prevToAct[s];
                    this.smallBlindSeat = s;
                    // A small blind seat that still owes a big blind, or a dealer that owes either
                    // blind, also sits out while more than two seats remain.
                    if (this.toAct[this.smallBlindSeat]
                        && this.seatStatus[this.smallBlindSeat] > 2
                        && inHand > 2)
                    {
                        this.seatStatus[this.smallBlindSeat] = 2;
                        inHand--;
                    }
                    if ((this.toAct[this.dealerSeat]
                            || this.pendingAction[this.dealerSeat])
                        && this.seatStatus[this.dealerSeat] > 2
                        && inHand > 2)
                    {
                        this.seatStatus[this.dealerSeat] = 2;
                        inHand--;
                    }
                    // The big blind is the next dealt-in seat after the small blind; each seat
                    // skipped on the way is marked as owing a big blind, and the guard stops the
                    // walk after ten steps.
                    int ns = (this.smallBlindSeat + 1) % 10;
                    int guard = 0;
                    while (this.seatStatus[ns] != 3 && guard < 10)
                    {
                        this.toAct[ns] = true;
                        ns = (ns + 1) % 10;
                        guard++;
                    }
                    this.bigBlindSeat = ns;
                    this.toAct[ns] = true;
                    this.pendingAction[ns] = false;
                }
                // Pot counters start from zero for each hand.
                this.potTotal = 0;
                this.potLimit = 0;
                this.maxCommitted = 0;
                this.handLimit = 0;
                this.totalPot = 0;
                this.raisedTotal = 0;
                this.pendingSeat = -1;
                this.lastActedSeat = -1;
                this.focusSeat = -1;
                this.table.screen.queueNewHand(this.round);
                this.table.screen.queueButton(this.dealerSeat);
                this.table.screen.queueNextRound();
                break;
            }
            case 1:
            {
                // ecnt counts seats at status 3 that have neither posted nor been let in.
                int act = 0;
                int ecnt = 0;
                for (int s = 0; s < 10; ++s)
                {
                    if (this.seatStatus[s] > 2)
                    {
                        ++act;
                        if (this.seatStatus[s] < 4)
                            ++ecnt;
                    }
                }
                // One seat per call: the first status 3 seat after the dealer posts what it owes
                // through settleSeat, or moves straight to status 4 if it owes nothing.
                if (ecnt > 0)
                {
                    int ns = (this.dealerSeat + 1) % 10;
                    int guard = 0;
                    while (this.seatStatus[ns] != 3 && guard < 10)
                    {
                        ns = (ns + 1) % 10;
                        guard++;
                    }
                    if (this.pendingAction[ns] || this.toAct[ns])
                    {
                        if (this.pendingSeat == ns)
                            System.out.println("Problem!");
                        else
                            this.settleSeat(ns);
                    }
                    else if (this.pendingSeat != ns)
                    {
                        this.seatStatus[ns] = 4;
                    }
                    else
                    {
                        System.out.println("Problem!");
                    }
                }
                else
                {
                    // Every seat is in: this hand's blinds are kept for the next rotation, cards
                    // are dealt, and betting starts with the seat after the big blind.
                    this.bettorSeat = this.bigBlindSeat;
                    this.previousBlindSeat = this.smallBlindSeat;
                    for (int i = 0; i < 10; ++i)
                        this.acted[i] = false;
                    this.table.screen.queueNextRound();
                    this.dealCards();
                    this.phase = 2;
                    this.focusSeat = this.bigBlindSeat;
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            {
                // Example: stake 200 makes each bet 200 in phases 2 and 3 and 400 in phases 4 and
                // 5.
                if (this.phase < 4)
                    this.callAmount = this.stake;
                else
                    this.callAmount = 2 * this.stake;
                // Seats still holding cards, whether able to bet or all-in.
                int eligible = 0;
                for (int s = 0; s < 10; ++s)
                {
                    if (this.seatStatus[s] == 4
                        || this.seatStatus[s] == 5)
                        eligible++;
                }
                if (eligible > 1)
                {
                    // Finds the next seat after focusSeat at status 4 that has not acted or is
                    // short of maxCommitted; guard reaching 10 means there is no such seat.
                    int nf = (this.focusSeat + 1) % 10;
                    int guard;
                    for (guard = 0; guard < 10
                            && (this.seatStatus[nf] != 4 || (this.acted[nf]
                                    && this.seatCommitted[nf] >= this.maxCommitted)); ++guard)
                    {
                        nf = (nf + 1) % 10;
                    }
                    if (guard < 10 && this.pendingSeat < 0)
                    {
                        // Raising stops once maxCommitted reaches 7/2 of a bet: with bets of 200
                        // the limit is 700, so the raise to 800 is the last. The seat also needs
                        // more chips than its call.
                        boolean canRaise = this.maxCommitted < 7
                                * this.callAmount / 2
                            && this.seatPot[nf] > this.maxCommitted
                                - this.seatCommitted[nf];
                        int others = 0;
                        for (int t = 0; t < 10; ++t)
                        {
                            // (status & 0xFE) == 4 matches statuses 4 and 5; if no other seat in
                            // the hand has chips behind, nobody could answer a raise.
                            if (t != nf && (this.seatStatus[t] & 0xFE) == 4)
                                others += this.seatPot[t];
                        }
                        if (others == 0)
                            canRaise = false;
                        this.pendingSeat = nf;
                        if (nf == this.humanSeat)
                        {
                            // The human prompt gets the call amount, the most it may add when
                            // raising, and a 22 second deadline; maxCommitted 200, a bet of 200
                            // and nothing committed give a cap of min(400, 800) - 0 = 400.
                            int cap = 0;
                            if (canRaise)
                                cap = Math.min(this.maxCommitted
                                    + this.callAmount,
                                        this.callAmount * 4)
                                    - this.seatCommitted[nf];
                            this.table.screen.queueTimedAction(this.maxCommitted
                                    - this.seatCommitted[nf], cap, System
                                    .currentTimeMillis()
                                    + 22000L);
                        }
                        else
                        {
                            // A computer player answers in the same call, after a pause, through
                            // decideAction.
                            this.decideAction(nf, canRaise);
                        }
                    }
                    else if (this.pendingSeat < 0)
                    {
                        // No seat is left to act and none is awaited, so the street closes; the
                        // reserve is recomputed from the whole pot before bets are gathered.
                        ++this.phase;
                        this.updateReserve(0);
                        this.table.screen.queueCollectBets(this.totalPot);
                        this.focusSeat = this.dealerSeat;
                        if (this.phase < 6)
                            this.table.screen.queueNextRound();
                        int total = 0;
                        int betting = 0;
                        for (int s = 0; s < 10; ++s)
                        {
                            if (this.seatStatus[s] == 4
                                    || this.seatStatus[s] == 5)
                            {
                                total++;
                                if (this.seatStatus[s] == 4)
                                    betting++;
                            }
                        }
                        // When fewer than two seats can still bet but at least two hold cards,
                        // every seat is marked as having acted, so each later street closes
                        // without asking anyone.
                        for (int s = 0; s < 10; ++s)
                        {
                            this.acted[s] = betting < 2 && total > 1;
                            this.seatCommitted[s] = 0;
                        }
                        this.maxCommitted = 0;
                        if (this.phase < 6)
                        {
                            this.lastActedSeat = -1;
                            int c;
                            // Board cards are revealed up to the new phase: three at phase 3, the
                            // fourth at phase 4, the fifth at phase 5.
                            if (this.phase < 4)
                                c = 0;
                            else
                                c = this.phase - 1;
                            while (c < this.phase)
                            {
                                this.table.screen.queueHoleCard(
                                        this.communityCards[c++], -1);
                            }
                        }
                        else
                        {
                            // On reaching phase 6, the first seat still in the hand is revealed,
                            // counting from the last raiser or from the seat after the dealer; its
                            // score uses all five board cards.
                            int s;
                            if (this.lastActedSeat < 0)
                                s = (this.dealerSeat + 1) % 10;
                            else
                                s = this.lastActedSeat;
                            int steps = 0;
                            while (this.seatStatus[s] < 4
                                    || (this.seatStatus[s] > 5 && steps < 10))
                            {
                                s = (s + 1) % 10;
                                steps++;
                            }
                            this.handValue[s] = PokerBot
                                    .evaluateHand(this.holeCards[s],
                                            this.communityCards, 5);
                            this.dealHoleCards(s);
                        }
                    }
                }
                else
                {
                    // With one seat or none still holding cards, bets are gathered and the pot is
                    // paid without a showdown.
                    this.table.screen.queueCollectBets(this.totalPot);
                    this.payOutUncontested();
                }
                break;
            }
            case 6:
            {
                // The showdown resolves one seat per call, going round from the last raiser or
                // from the seat after the dealer and passing seats already revealed or out of the
                // hand.
                int s;
                if (this.lastActedSeat < 0)
                    s = (this.dealerSeat + 1) % 10;
                else
                    s = this.lastActedSeat;
                int guard;
                for (guard = 0; guard < 10
                        && (this.folded[s] || this.seatStatus[s] < 4 || this.seatStatus[s] > 5); ++guard)
                {
                    s = (s + 1) % 10;
                }
                if (guard < 10)
                {
                    this.handValue[s] = PokerBot.evaluateHand(
                            this.holeCards[s], this.communityCards, 6);
                    // An all-in seat, a seat that put in more than potLimit, or one scoring at
                    // least handLimit shows its cards; any other seat mucks and counts as folded.
                    if (this.seatStatus[s] > 4
                        || this.seatBets[s] > this.potLimit
                        || this.handValue[s] >= this.handLimit)
                    {
                        this.dealHoleCards(s);
                    }
                    else
                    {
                        this.seatStatus[s] = 6;
                        this.table.pause(1000L);
                        this.table.screen.queueFold(s);
                    }
                }
                else
                {
                    // Every remaining seat has shown or mucked, so the pot is paid.
                    this.phase = 7;
                    this.distributePot();
                }
                break;
            }
        }
        // Computer players fill seats, leaving one free when there is no human and none when there
        // is one. After nextTickTime each call tries one random index from 0 to 9; if that seat is
        // empty, a computer player sits there and the next join waits 15 seconds.
        if ((this.humanSeat < 0 && this.activeCount < this.seats - 1)
            || (this.humanSeat >= 0 && this.activeCount < this.seats))
        {
            if (this.nextTickTime < System.currentTimeMillis())
            {
                int cs = PokerBot.random.nextInt() & 0xFFFFFF;
                cs = cs % 10;
                if (this.seatStatus[cs] == 0)
                {
                    this.seatPlayer(cs, null);
                    this.nextTickTime = System.currentTimeMillis()
                        + 15000L;
                }
            }
        }
        // A requested save waits until a betting street in which the human is dealt in.
        if (this.savePending && this.phase >= 2 && this.phase < 6
            && this.humanSeat >= 0 && this.seatStatus[this.humanSeat] >= 3)
            this.saveState();
    }

    /**
     * Asks update to save at its next suitable step instead of saving at once.
     */
    public void requestSave()
    {
        this.savePending = true;
    }

    /**
     * Snapshots the game into a GameState, stops play by setting phase to -1, and hands the
     * snapshot to the screen.
     */
    public void saveState()
    {
        GameState g = new GameState(this.level, this.mode,
                this.seats, this.humanSeat, this.phase, this.round,
                this.dealerSeat, this.bigBlindSeat, this.smallBlindSeat,
                this.focusSeat, this.lastActedSeat, this.potTotal,
                this.potLimit, this.totalPot, this.reserved,
                this.maxCommitted, this.seatCommitted, this.seatBets,
                this.seatStatus, this.seatPot, this.acted,
                this.prevToAct, this.communityCards, this.holeCards);
        this.phase = -1;
        this.savePending = false;
        this.table.screen.setSavedGame(g);
    }

    /**
     * Applies a choice for a seat. 0 folds, and 1 checks or calls as the seat's committed amount
     * requires. Any other value posts an owed blind during phase 1; otherwise it bets when the
     * seat has matched maxCommitted, or raises to maxCommitted plus one bet.
     */
    public void act(final int action, final int seat)
    {
        if (action == 0)
        {
            this.fold(seat);
        }
        else if (action == 1)
        {
            if (this.seatCommitted[seat] < this.maxCommitted)
                this.call(seat);
            else
                this.check(seat);
        }
        else if (this.phase == 1
            && (this.pendingAction[seat] || this.toAct[seat]))
        {
            this.settleSeat(seat);
        }
        else if (this.seatCommitted[seat] == this.maxCommitted)
        {
            this.raise(seat);
        }
        else
        {
            this.raiseAll(seat);
        }
    }

    /**
     * Seats a computer player when name is null and the human otherwise; returns false and changes
     * nothing when the seat is taken.
     */
    public boolean seatPlayer(final int s, final String name)
    {
        if (this.seatStatus[s] == 0)
        {
            if (name == null)
            {
                this.table.screen.queueJoin(s, PokerBot.playerNames[s], 0);
                // The stack is 15 to 25 stakes: with stake 200 that is 3000 to 5000.
                this.setBet(s, this.stake * (15 + (PokerBot.random
                        .nextInt() & 0xFFFF)
                        % 11));
                this.table.screen.queueStatus(s, 1);
                this.seatStatus[s] = 2;
                // The computer player leaves at the end of a hand it was dealt into, once a random
                // delay of up to 524287 ms has passed.
                this.timeoutAt[s] = System.currentTimeMillis()
                    + (PokerBot.random.nextInt() & 0x7FFFF);
            }
            else
            {
                this.humanSeat = s;
                // The human starts not ready and with no chips; setSeatReady and setBet change
                // that.
                this.seatStatus[s] = 1;
                this.seatPot[s] = 0;
                this.timeoutAt[s] = 0L;
            }
            this.activeCount++;
            return true;
        }
        return false;
    }

    /**
     * Frees a seat and holds off new computer players for 15 seconds.
     */
    public void vacateSeat(final int seat)
    {
        this.seatStatus[seat] = 0;
        this.activeCount--;
        this.nextTickTime = System.currentTimeMillis() + 15000L;
    }

    /**
     * Ready seats are dealt into the next hand; phase 0 passes over seats that are not ready.
     */
    public void setSeatReady(final int seat, final boolean ready)
    {
        this.seatStatus[seat] = (ready ? 2 : 1);
    }

    /**
     * Sets the seat's stack outright, not a wager, and shows it.
     */
    public void setBet(final int seat, final int amt)
    {
        this.seatPot[seat] = amt;
        this.table.screen.queueChips(seat, amt);
    }

    /**
     * Reveals both hole cards and flags the seat so the showdown does not visit it again.
     */
    private void dealHoleCards(final int s)
    {
        this.folded[s] = true;
        this.table.screen.queueHoleCard(this.holeCards[s][0], s);
        this.table.screen.queueHoleCard(this.holeCards[s][1], s);
    }

    /**
     * Splits the pot by score and honors side pots: a seat can win at most the dead money plus
     * what it matched from each seat, and the best remaining hands take up to that cap in turn.
     */
    private void distributePot()
    {
        int guard = 0;
        int[][] rank = new int[10][2];
        int[] sidePot = new int[10];
        int[] winnings = new int[10];
        // The reserve comes off the pot before it is split.
        int pot = this.totalPot - this.reserved;
        int maxSide = 0;
        int start = (this.dealerSeat + 1) % 10;
        int totalRank = 0;
        for (int s = 0; s < 10; ++s)
        {
            // A seat's cap is potTotal plus, for each seat, the smaller of the two hand bets, less
            // its share of the reserve; with no dead money or reserve, bets of 100, 300 and 300
            // give caps of 300, 700 and 700.
            sidePot[s] = this.potTotal;
            for (int t = 0; t < 10; ++t)
                sidePot[s] += Math.min(this.seatBets[s], this.seatBets[t]);
            sidePot[s] -= Math.min(this.chipUnit
                    * Math.min(this.tier, sidePot[s] / 2000), this.reserved);
            if (sidePot[s] > maxSide)
                maxSide = sidePot[s];
        }
        // Ranks are filled in seat order from the seat after the dealer; seats not at status 4 or
        // 5 rank 0.
        int s = start;
        for (int i = 0; i < 10; ++i)
        {
            if (this.seatStatus[s] <= 3 || this.seatStatus[s] >= 6)
                rank[i][0] = 0;
            else
                rank[i][0] = this.handValue[s];
            rank[i][1] = s;
            totalRank += rank[i][0];
            s = (s + 1) % 10;
        }
        // If no hand is ranked, nothing is paid.
        if (totalRank == 0)
            pot = 0;
        while (pot > 0 && guard < 10)
        {
            // Sorts by score, highest first.
            for (int i = 0; i < 9; ++i)
            {
                for (int j = i + 1; j < 10; ++j)
                {
                    if (rank[i][0] < rank[j][0])
                    {
                        int tmp = rank[i][0];
                        rank[i][0] = rank[j][0];
                        rank[j][0] = tmp;
                        tmp = rank[i][1];
                        rank[i][1] = rank[j][1];
                        rank[j][1] = tmp;
                    }
                }
            }
            // The group of equal top scores shares the smallest cap among them, limited by what is
            // left of the pot.
            int i = 0;
            int winPot = rank[i][0];
            int count = 0;
            int maxWin = pot;
            while (i < 10 && rank[i][0] == winPot)
            {
                if (sidePot[rank[i][1]] < maxWin)
                    maxWin = sidePot[rank[i][1]];
                count++;
                ++i;
            }
            // Each winner gets an equal share rounded down to chipUnit, and leftover units go one
            // each from the top of the group: with chipUnit 25, two winners and 675, each gets 325
            // and the first gets 25 more.
            int remainder = maxWin;
            while (i > 0)
            {
                --i;
                winnings[rank[i][1]] += this.chipUnit
                    * (maxWin / (count * this.chipUnit));
                remainder -= this.chipUnit
                    * (maxWin / (count * this.chipUnit));
            }
            i = 0;
            while (remainder > 0)
            {
                winnings[rank[i++][1]] += this.chipUnit;
                remainder -= this.chipUnit;
            }
            // The amount paid comes off every cap, and seats whose cap is used up can win nothing
            // more. In the earlier example, if the seat that bet 100 wins 300, the other caps fall
            // to 400 and the better of those two seats takes the remaining 400.
            for (int j = 0; j < 10; ++j)
            {
                sidePot[rank[j][1]] -= maxWin;
                if (sidePot[rank[j][1]] <= 0)
                    rank[j][0] = 0;
            }
            pot -= maxWin;
            // At most ten rounds of splitting are made.
            ++guard;
        }
        // Winnings go onto stacks and into payouts rows in seat order from the seat after the
        // dealer; the third entry of each row is the score's category, bits 20 and up.
        int seat = (this.dealerSeat + 1) % 10;
        int cnt = 0;
        for (int i = 0; i < 10; ++i)
        {
            if (winnings[seat] > 0)
            {
                this.seatPot[seat] += winnings[seat];
                this.payouts[cnt][0] = winnings[seat];
                this.payouts[cnt][1] = seat;
                this.payouts[cnt][2] = this.handValue[seat] >> 20;
                ++cnt;
            }
            seat = (seat + 1) % 10;
        }
        this.table.screen.queueShowdown(this.payouts, cnt);
        this.finishRound();
    }

    /**
     * Awards the pot to the first seat still holding cards: potTotal plus its matched hand bets,
     * less the reserve; setting s to 10 ends the loop.
     */
    private void payOutUncontested()
    {
        int pot = this.potTotal;
        this.tempCall = this.callAmount;
        for (int s = 0; s < 10; ++s)
        {
            if (this.seatStatus[s] > 3 && this.seatStatus[s] < 6)
            {
                for (int t = 0; t < 10; ++t)
                    pot += Math.min(this.seatBets[s], this.seatBets[t]);
                pot -= this.reserved;
                this.seatPot[s] += pot;
                this.payouts[0][0] = pot;
                this.payouts[0][1] = s;
                // -1 in the category slot marks a win with no hand shown.
                this.payouts[0][2] = -1;
                s = 10;
            }
        }
        this.phase = 7;
        this.table.screen.queueShowdown(this.payouts, 1);
        this.finishRound();
    }

    /**
     * Ends a hand by removing all-in seats left with no chips, dealt-in seats whose timer has run
     * out, and the human seat when autoPlay is set; then the game goes idle.
     */
    private void finishRound()
    {
        long now = System.currentTimeMillis();
        for (int s = 0; s < 10; ++s)
        {
            if ((this.seatStatus[s] == 5 && this.seatPot[s] == 0)
                || (this.seatStatus[s] > 2 && this.timeoutAt[s] > 0L && this.timeoutAt[s] < now)
                || (s == this.humanSeat && this.autoPlay))
            {
                this.table.screen.queueStatus(s, 2);
                this.table.screen.queueLeave(s);
                this.seatStatus[s] = 0;
            }
        }
        this.phase = -1;
    }

    /**
     * Lets update begin a new hand on its next call.
     */
    public void startRound()
    {
        this.phase = 0;
    }

    /**
     * From phase 3 the reserve is chipUnit times the smaller of tier and pot / 2000, with subtract
     * taken off the pot first; chipUnit 25, tier 3 and a pot of 4500 give 25 * 2 = 50.
     */
    private void updateReserve(final int subtract)
    {
        if (this.phase >= 3)
        {
            this.reserved = this.chipUnit
                    * Math.min(this.tier, (this.totalPot - subtract) / 2000);
            this.table.screen.showReserved(this.reserved);
        }
        this.table.screen.showPotTotal(this.totalPot - this.reserved);
    }

    /**
     * Posts what a seat owes in order to enter the hand and puts it in at status 4. A big blind
     * debt costs a full stake. A small blind debt is posted live by the small blind seat and as
     * dead money by any other seat.
     */
    private void settleSeat(final int s)
    {
        int bet = 0;
        int pot = 0;
        this.prevToAct[s] = true;
        int amt = 0;
        if (this.toAct[s])
            amt = this.stake;
        // On the small blind seat, the small blind replaces any big blind amount set above.
        if (this.pendingAction[s])
        {
            if (this.smallBlindSeat != s)
                pot = this.smallBlind;
            else
                amt = this.smallBlind;
        }
        this.seatStatus[s] = 4;
        this.addBet(s, amt, pot);
        this.pendingAction[s] = false;
        this.toAct[s] = false;
        // A seat whose stack is emptied by posting goes through markLeaving; otherwise its hand
        // total is shown.
        if (this.seatPot[s] == 0)
            this.markLeaving(s);
        else
            this.table.screen.queueBet(this.seatBets[s], s);
        this.pendingSeat = -1;
    }

    /**
     * Called when a seat's stack reaches zero: before betting, with no live chips committed, it
     * folds; otherwise it stays in all-in at status 5 and counts as having acted.
     */
    public void markLeaving(final int s)
    {
        if (this.phase <= 1 && this.seatCommitted[s] <= 0)
        {
            this.fold(s);
        }
        else
        {
            this.seatStatus[s] = 5;
            this.acted[s] = true;
            this.table.screen.queueAllIn(s);
        }
    }

    /**
     * Picks a computer player's move: 0 fold, 1 check or call, 2 bet or raise. Before the flop it
     * works from hand codes and after it from the hand helpers, then applies a random override by
     * level, and plays the move after a pause.
     */
    public void decideAction(final int s, final boolean canRaise)
    {
        int matchCount = 0;
        int action = 0;
        int rv = PokerBot.random.nextInt();
        // Bets made so far on this street: maxCommitted 400 with a bet of 200 gives 2.
        int mult = this.maxCommitted / this.callAmount;
        int noCall = 0;
        if (this.seatCommitted[s] < this.maxCommitted)
            noCall = 1;
        int pos = 0;
        int c1 = this.holeCards[s][0];
        int c2 = this.holeCards[s][1];
        // Cards are ordered by rank so the higher rank goes into the high part of the code.
        if (c2 % 13 > c1 % 13)
        {
            int tmp = c1;
            c1 = c2;
            c2 = tmp;
        }
        // hand code: high rank * 16 + low rank, plus 256 when suited
        int r = 16 * (c1 % 13) + c2 % 13;
        // Example: ids 20 and 5 have ranks 7 and 5 and suits 1 and 0, giving 16 * 7 + 5 = 117 with
        // no suited bonus.
        if (c1 / 13 == c2 / 13)
            r += 256;
        // Position: 1 dealer, 2 small blind, 3 big blind, 0 any other seat.
        if (s == this.dealerSeat)
            pos = 1;
        else if (s == this.smallBlindSeat)
            pos = 2;
        else if (s == this.bigBlindSeat)
            pos = 3;
        // Level 0 ignores the cards. Facing a bet, one value in eight of rv's low three bits
        // raises, one folds and the rest call; with nothing to call, one in eight bets and the
        // rest check.
        if (this.level == 0)
        {
            if (noCall != 0)
            {
                if ((rv & 7) == 0)
                    action = 2;
                else if ((rv & 7) == 1)
                    action = 0;
                else
                    action = 1;
            }
            else if ((rv & 7) == 0)
            {
                action = 2;
            }
            else
            {
                action = 1;
            }
        }
        else if (this.activeCount >= 6)
        {
            // Six or more occupied seats use the full-table rules; before the flop the code tables
            // choose a base move, and the number of bets already made limits how far it goes.
            if (this.phase == 2)
            {
                if (this.containsCode(r, PokerBot.strongCodes))
                {
                    action = 2;
                }
                else if (this.containsCode(r, PokerBot.drawCodes))
                {
                    if (mult < 3)
                        action = 2;
                    else
                        action = 1;
                }
                else if (this.containsCode(r, PokerBot.flushCodes))
                {
                    if (pos == 1)
                    {
                        action = 2;
                    }
                    else if (mult < 3)
                    {
                        action = 1;
                    }
                }
                else if (this.containsCode(r, PokerBot.weakCodes)
                    || (this.level == 1 && this.containsCode(r, PokerBot.connectorCodes)))
                {
                    if (mult < 2)
                        action = 1;
                }
                else if (this.containsCode(r, PokerBot.bluffCodes)
                    && ((pos == 1 || pos == 2) && mult < 2
                            || (pos == 3 && mult < 3)))
                {
                    action = 1;
                }
                // The big blind raises hands in holdCodes against at most one bet, and hands in
                // valueCodes against at most two.
                if (pos == 3)
                {
                    if ((mult < 2 && this.containsCode(r, PokerBot.holdCodes))
                        || (mult < 3 && this.containsCode(r, PokerBot.valueCodes)))
                    {
                        action = 2;
                    }
                }
                else if (pos == 1 || (s + 1) % 10 == this.dealerSeat
                    || (s + 2) % 10 == this.dealerSeat)
                {
                    // The dealer and the two seats before it raise over exactly one bet when no
                    // seat has called before the flop, holding a pairCodes hand, a high card of
                    // rank 12, a pair, or suited adjacent ranks.
                    if (mult == 1)
                    {
                        matchCount = 0;
                        for (int k = 0; k < 10; ++k)
                        {
                            if (this.actedFlags[k] == 1)
                                matchCount++;
                        }
                        if (matchCount == 0
                            && (this.containsCode(r, PokerBot.pairCodes)
                                    || (r / 16 & 0xF) == 12
                                    || ((r >> 4) & 0xF) == (r & 0xF) || (r >= 256 && ((r >> 4) & 0xF) == (r & 0xF) + 1)))
                        {
                            action = 2;
                        }
                    }
                }
                // A seat that already acted before the flop calls rather than folding.
                if (noCall != 0 && action == 0 && this.actedFlags[s] > 0)
                    action = 1;
            }
            else
            {
                // After the flop, hv's category (hv >> 20) and the helper tests drive the choice.
                int hv = PokerBot.evaluateHand(this.holeCards[s],
                        this.communityCards, this.phase);
                if (this.hasPair(this.holeCards[s]))
                {
                    // A top pair made with a hole card calls, and raises against at most one bet
                    // or with a category above 2.
                    action = 1;
                    if (mult < 2 || hv >> 20 > 2)
                        action = 2;
                }
                else if (hv >> 20 == 1)
                {
                    // Any other one-pair hand calls only against at most one bet.
                    if (mult < 2)
                        action = 1;
                }
                else if (this.hasStrongHand(this.holeCards[s]))
                {
                    // A hand passing hasStrongHand calls against fewer than three bets.
                    if (mult < 3)
                        action = 1;
                }
                else if (this.isSafe(this.holeCards[s], hv)
                    && noCall == 0
                    && (this.actedFlags[s] == 2 || (pos == 1 && (rv & 0x1F) < 10)))
                {
                    // With nothing to call, a weak hand still bets if this seat raised before the
                    // flop, or if it is the dealer and rv's low five bits are below 10, which is
                    // 10 of 32 values.
                    action = 2;
                }
            }
        }
        else if (this.phase == 2)
        {
            // Below six seats, before the flop: riskyCodes hands or a pair of rank 6 or higher
            // raise.
            if (this.containsCode(r, PokerBot.riskyCodes)
                || (((r >> 4) & 0xF) == (r & 0xF) && (r & 0xF) >= 6))
            {
                action = 2;
            }
            else if (this.containsCode(r, PokerBot.safeCodes)
                || ((r >> 4) & 0xF) == (r & 0xF)
                || (r >= 256 && ((r >> 4) & 0xF) == (r & 0xF) + 1))
            {
                // safeCodes hands, any pair, or suited adjacent ranks raise against at most one
                // bet and call otherwise.
                if (mult < 2)
                    action = 2;
                else
                    action = 1;
            }
            else if (this.containsCode(r, PokerBot.steadyCodes))
            {
                // steadyCodes hands: the small blind raises when nobody has called or raised
                // before the flop, and otherwise calls against at most one bet; the big blind
                // calls.
                if (pos == 2)
                {
                    matchCount = 0;
                    for (int i = 0; i < 10; ++i)
                    {
                        matchCount += this.actedFlags[i];
                    }
                    if (matchCount == 0)
                    {
                        action = 2;
                    }
                    else
                    {
                        if (mult < 2)
                            action = 1;
                    }
                }
                else if (pos == 3)
                {
                    action = 1;
                }
            }
            if (noCall != 0 && action == 0 && this.actedFlags[s] > 0)
                action = 1;
        }
        else
        {
            // Below six seats, after the flop.
            int hv = PokerBot.evaluateHand(this.holeCards[s],
                    this.communityCards, this.phase);
            // A hand that fails isSafe (category 2 or more, or a hole card equal to a board card)
            // or passes hasStrongHand calls once a bet is out unless hasPair holds, and bets or
            // raises otherwise.
            if (!this.isSafe(this.holeCards[s], hv)
                || this.hasStrongHand(this.holeCards[s]))
            {
                if (mult >= 1 && !this.hasPair(this.holeCards[s]))
                    action = 1;
                else
                    action = 2;
            }
            // The seat that raised before the flop bets when nothing is owed, and so does the
            // dealer when bit 2 of rv is clear.
            if (this.actedFlags[s] == 2 && noCall == 0)
                action = 2;
            if (pos == 1 && noCall == 0 && (rv & 4) == 0)
                action = 2;
        }
        // thr runs from 0 to 102. Levels 1 and 2 override the base move on low thr values: at
        // level 2, a call facing a bet turns into a raise when thr < 20 and into a fold when thr
        // is 20 to 29.
        int thr = (rv & 0x3FF) / 10;
        if (this.level == 2)
        {
            if (action == 1 && noCall == 0)
            {
                if (thr < 20)
                    action = 2;
            }
            else if (action == 1)
            {
                if (thr < 20)
                    action = 2;
                else
                {
                    if (thr < 30)
                        action = 0;
                }
            }
            else if (action == 2)
            {
                if (thr < 20)
                    action = 1;
            }
            else if (action == 0)
            {
                if (thr < 20)
                    action = 1;
                else
                {
                    if (thr < 25)
                        action = 2;
                }
            }
        }
        else if (this.level == 1)
        {
            // Level 1 uses other bands: a check becomes a bet below 10, a planned raise becomes a
            // call below 40, and a fold becomes a call below 30 or a raise from 30 to 34.
            if (action == 1 && noCall == 0)
            {
                if (thr < 10)
                    action = 2;
            }
            else if (action == 1)
            {
                if (thr < 15)
                    action = 2;
                else
                {
                    if (thr < 30)
                        action = 0;
                }
            }
            else if (action == 2)
            {
                if (thr < 40)
                    action = 1;
            }
            else if (action == 0)
            {
                if (thr < 30)
                    action = 1;
                else
                {
                    if (thr < 35)
                        action = 2;
                }
            }
        }
        // Moves the situation rules out are softened: a raise that is not allowed becomes a call,
        // and a fold with nothing to call becomes a check.
        if ((action == 2 && !canRaise) || (action == 0 && noCall == 0))
            action = 1;
        // Think time before the move is shown.
        this.table.pause(this.delayBase
            + (PokerBot.random.nextInt() & this.delayMask));
        // A raise facing a bet goes through raiseAll to maxCommitted plus one bet; with nothing to
        // call, raise adds one bet to the seat's own total.
        if (action == 0)
        {
            this.fold(s);
        }
        else if (action == 1)
        {
            if (noCall != 0)
                this.call(s);
            else
                this.check(s);
        }
        else if (noCall != 0)
            this.raiseAll(s);
        else
            this.raise(s);
    }

    /**
     * Puts the seat out of the hand at status 6; a human on autoPlay drops to status 1 instead and
     * is shown leaving.
     */
    public void fold(final int s)
    {
        this.seatStatus[s] = 6;
        this.acted[s] = true;
        this.focusSeat = s;
        this.pendingSeat = -1;
        this.table.screen.queueFold(s);
        if (s == this.humanSeat && this.autoPlay)
        {
            this.seatStatus[s] = 1;
            this.table.screen.queueStatus(s, 2);
            this.table.screen.queueLeave(s);
        }
    }

    /**
     * Passes without chips; the seat still counts as having acted.
     */
    public void check(final int s)
    {
        this.acted[s] = true;
        this.focusSeat = s;
        this.pendingSeat = -1;
        this.table.screen.queueCheck(s);
    }

    /**
     * Brings the seat's street total up to maxCommitted, or puts in all its chips if short; a call
     * that empties the stack leaves the seat all-in.
     */
    public void call(final int s)
    {
        this.addBet(s, this.maxCommitted, 0);
        this.acted[s] = true;
        this.focusSeat = s;
        if (this.seatPot[s] == 0)
            this.markLeaving(s);
        else
            this.table.screen.queueCall(s);
        this.pendingSeat = -1;
        // A call before the flop is recorded, and the preflop position rules read that record.
        if (this.phase == 2)
            this.actedFlags[s] = 1;
        this.updateReserve(0);
    }

    /**
     * Used when the seat has matched maxCommitted: adds one bet on top of its own total and makes
     * the seat lastActedSeat.
     */
    public void raise(final int s)
    {
        int mc = this.maxCommitted;
        this.addBet(s, this.seatCommitted[s] + this.callAmount, 0);
        this.acted[s] = true;
        this.focusSeat = s;
        if (this.seatPot[s] == 0)
            this.markLeaving(s);
        else
            this.table.screen.queueBet(this.callAmount, s);
        this.lastActedSeat = s;
        this.pendingSeat = -1;
        if (this.phase == 2)
            this.actedFlags[s] = 2;
        // The reserve is worked out without the chips this raise added above the old maximum.
        this.updateReserve(this.seatCommitted[s] - mc);
    }

    /**
     * Raises to maxCommitted plus one bet, whatever the seat had in: with maxCommitted 200, a seat
     * at 0 and a bet of 200, it puts in 400, and the screen shows that 400.
     */
    public void raiseAll(final int s)
    {
        int mc = this.maxCommitted;
        int prev = this.seatCommitted[s];
        this.addBet(s, this.maxCommitted + this.callAmount, 0);
        this.acted[s] = true;
        this.focusSeat = s;
        if (this.seatPot[s] == 0)
            this.markLeaving(s);
        else
            this.table.screen.queueBet(this.seatCommitted[s] - prev, s);
        this.lastActedSeat = s;
        this.pendingSeat = -1;
        if (this.phase == 2)
            this.actedFlags[s] = 2;
        this.updateReserve(this.seatCommitted[s] - mc);
    }

    /**
     * Moves chips from a seat's stack: amt is the seat's new street total, and extra is dead money
     * that goes to potTotal but not to seatBets or seatCommitted.
     */
    public void addBet(final int s, final int amt, final int extra)
    {
        // Short stack: dead money is paid first, the rest goes in live, and the stack ends at
        // zero; a stack of 150 with 100 committed and a target of 400 puts 150 in live and leaves
        // the seat at 250.
        if (this.seatPot[s] < amt + extra - this.seatCommitted[s])
        {
            this.seatWinnings[s] -= this.seatPot[s];
            if (this.seatPot[s] >= extra)
            {
                this.seatPot[s] -= extra;
                this.raisedTotal += extra;
                this.potTotal += extra;
                this.totalPot += extra;
            }
            else
            {
                this.raisedTotal += this.seatPot[s];
                this.potTotal += this.seatPot[s];
                this.totalPot += this.seatPot[s];
                this.seatPot[s] = 0;
            }
            if (this.seatPot[s] > 0)
            {
                this.seatBets[s] += this.seatPot[s];
                this.seatCommitted[s] += this.seatPot[s];
                this.totalPot += this.seatPot[s];
            }
            this.seatPot[s] = 0;
        }
        else
        {
            // Example: a stack of 1000 with 100 committed, a target of 400 and no extra takes 300,
            // leaving 700 and a street total of 400.
            this.seatPot[s] -= amt + extra - this.seatCommitted[s];
            this.seatWinnings[s] -= amt + extra - this.seatCommitted[s];
            this.totalPot += amt + extra - this.seatCommitted[s];
            this.seatBets[s] += amt - this.seatCommitted[s];
            this.raisedTotal += extra;
            this.seatCommitted[s] = amt;
            this.potTotal += extra;
        }
        // A short all-in never lowers maxCommitted.
        this.maxCommitted = Math.max(this.maxCommitted,
                this.seatCommitted[s]);
    }

    /**
     * Deals five board cards, then two rounds of hole cards, one card per round to each seat at
     * status 4 or 5 starting after the dealer, with no card dealt twice.
     */
    private void dealCards()
    {
        byte[] deck = new byte[52];
        for (int i = 0; i < 52; ++i)
            deck[i] = (byte) i;
        int left = 52;
        for (int c = 0; c < 5; ++c)
        {
            // A random index among the cards left is taken, and the last remaining card moves into
            // its slot, so the first left entries hold the undealt cards.
            int idx = (PokerBot.random.nextInt() & 0xFFFF) % left;
            this.communityCards[c] = deck[idx];
            --left;
            deck[idx] = deck[left];
        }
        for (int i = 0; i < 2; ++i)
        {
            int s = (this.dealerSeat + 1) % 10;
            for (int j = 0; j < 10; ++j)
            {
                if ((this.seatStatus[s] & 0xFE) == 4)
                {
                    int idx = (PokerBot.random.nextInt() & 0xFFFF) % left;
                    this.holeCards[s][i] = deck[idx];
                    --left;
                    deck[idx] = deck[left];
                    // Only the human's own cards are sent face up; other seats are sent -1.
                    if (s == this.humanSeat)
                        this.table.screen.queueHoleCard(this.holeCards[s][i], s);
                    else
                        this.table.screen.queueHoleCard(-1, s);
                }
                s = (s + 1) % 10;
            }
        }
    }

    // an offsuit code in the list also matches the suited form of the same hand
    private boolean containsCode(final int value, final int[] codes)
    {
        // Example: code 117 matches hand codes 117 and 373, while code 373 matches only 373.
        boolean found = false;
        for (int i = 0; i < codes.length && !found; ++i)
        {
            if ((value & 0xFF) == (codes[i] & 0xFF) && value >= codes[i])
                found = true;
        }
        return found;
    }

    /**
     * True when four of the hole and shown board cards share a rank: ranks are sorted high to low,
     * and each window of four sorted ranks is checked for three equal neighbours. this.phase gives
     * the number of board cards read.
     */
    public boolean hasTripleRun(int[] hole)
    {
        boolean res = false;
        int[] vals = new int[7];
        vals[0] = hole[0] % 13;
        vals[1] = hole[1] % 13;
        for (int i = 0; i < this.phase; ++i)
            vals[i + 2] = this.communityCards[i] % 13;
        for (int i = 0; i < this.phase + 1; ++i)
        {
            for (int j = i + 1; j < this.phase + 2; ++j)
            {
                if (vals[i] < vals[j])
                {
                    int tmp = vals[i];
                    vals[i] = vals[j];
                    vals[j] = tmp;
                }
            }
        }
        for (int i = 0; i < this.phase - 1; ++i)
        {
            int run = 0;
            for (int j = i; j < i + 3; ++j)
            {
                if (vals[j] == vals[j + 1])
                    run++;
            }
            res = res || run == 3;
        }
        return res;
    }

    /**
     * True when five consecutive rank slots lack only one inner slot, one card short of a run;
     * slot 0 copies slot 13, so rank 12 also sits below rank 0. Ranks 3, 4, 6 and 7 fill slots 4,
     * 5, 7 and 8, and the gap at slot 6 gives true.
     */
    public boolean hasStraight(int[] hole)
    {
        boolean res = false;
        boolean[] vals = new boolean[14];
        vals[1 + hole[0] % 13] = true;
        vals[1 + hole[1] % 13] = true;
        for (int i = 0; i < this.phase; ++i)
            vals[1 + this.communityCards[i] % 13] = true;
        vals[0] = vals[13];
        for (int i = 1; i <= 10; ++i)
        {
            if (!vals[i] && vals[i - 1] && vals[i + 1] && vals[i + 2]
                && vals[i + 3])
            {
                res = true;
            }
        }
        for (int i = 2; i <= 11; ++i)
        {
            if (!vals[i] && vals[i - 2] && vals[i - 1] && vals[i + 1]
                && vals[i + 2])
            {
                res = true;
            }
        }
        for (int i = 3; i <= 12; ++i)
        {
            if (!vals[i] && vals[i - 3] && vals[i - 2] && vals[i - 1]
                && vals[i + 1])
            {
                res = true;
            }
        }
        return res;
    }

    /**
     * True when exactly four of the hole and shown board cards share a suit.
     */
    public boolean hasFlush(int[] hole)
    {
        boolean res = false;
        int[] cnt = new int[4];
        ++cnt[hole[0] / 13];
        ++cnt[hole[1] / 13];
        for (int i = 0; i < this.phase; ++i)
            ++cnt[this.communityCards[i] / 13];
        if (cnt[0] != 4 && cnt[1] != 4 && cnt[2] != 4 && cnt[3] != 4)
            res = false;
        else
            res = true;
        return res;
    }

    /**
     * True when at least three of the hole and shown board cards share a suit.
     */
    public boolean hasThreeSuited(int[] hole)
    {
        boolean res = false;
        int[] cnt = new int[4];
        ++cnt[hole[0] / 13];
        ++cnt[hole[1] / 13];
        for (int i = 0; i < this.phase; ++i)
            ++cnt[this.communityCards[i] / 13];
        if (cnt[0] < 3 && cnt[1] < 3 && cnt[2] < 3 && cnt[3] < 3)
            res = false;
        else
            res = true;
        return res;
    }

    /**
     * True when the highest rank among the hole and shown board cards appears at least twice and a
     * hole card has that rank.
     */
    public boolean hasPair(int[] hole)
    {
        int pairRank = 0;
        int[] vals = new int[7];
        vals[0] = hole[0] % 13;
        vals[1] = hole[1] % 13;
        for (int i = 0; i < this.phase; ++i)
            vals[i + 2] = this.communityCards[i] % 13;
        for (int i = 0; i < this.phase + 1; ++i)
        {
            for (int j = i + 1; j < this.phase + 2; ++j)
            {
                if (vals[i] < vals[j])
                {
                    int tmp = vals[i];
                    vals[i] = vals[j];
                    vals[j] = tmp;
                }
            }
        }
        int pv = -1;
        if (vals[0] == vals[1])
        {
            pairRank = 1;
            pv = vals[0];
        }
        return pairRank != 0 && (hole[0] % 13 == pv || hole[1] % 13 == pv);
    }

    /**
     * True when both hole cards outrank every shown board card.
     */
    public boolean hasHighCard(int[] hole)
    {
        boolean res = false;
        int high = 0;
        for (int i = 0; i < this.phase; ++i)
        {
            if (this.communityCards[i] % 13 > high)
                high = this.communityCards[i] % 13;
        }
        if (hole[0] % 13 > high && hole[1] % 13 > high)
            res = true;
        return res;
    }

    /**
     * Used on phases 3 and 4 only; any other phase gives false.
     */
    public boolean hasStrongHand(int[] hole)
    {
        boolean res = false;
        if (this.phase == 3 || this.phase == 4)
        {
            res = this.hasTripleRun(hole)
                    || this.hasFlush(hole)
                    || (this.phase == 3 && this.hasThreeSuited(hole) && this.hasStraight(hole))
                    || (this.hasHighCard(hole) && (this
                            .hasStraight(hole)
                        || hole[0] % 13 == 12 || hole[1] % 13 == 12));
        }
        return res;
    }

    /**
     * True when ratio's category is below 2 and no hole card id equals a shown board card id;
     * isEasy starts at -1, so a single match makes it non-negative.
     */
    public boolean isSafe(int[] hole, int ratio)
    {
        boolean flag = ratio >> 20 < 2;
        int isEasy = -1;
        for (int i = 0; i < this.phase; ++i)
        {
            if (hole[0] == this.communityCards[i]
                || hole[1] == this.communityCards[i])
                isEasy++;
        }
        return flag && isEasy < 0;
    }

    // score: hand category from bit 20 up, ranks of the deciding cards in the lower nibbles
    public static int evaluateHand(final int[] hole, final int[] board,
            final int count)
    {
        // Categories set below: 9 and 8 suited runs, 7 four of a rank, 6 three of a rank plus
        // another held twice or more, 5 five suited, 4 a run, 3 three of a rank, 2 and 1 two pairs
        // and one pair, 0 high cards. Nibbles below bit 20 hold ranks, highest first, and higher
        // scores win in distributePot.
        int score = 0;
        int[] all = new int[7];
        int[] freq = new int[13];
        int[] dist = new int[5];
        int[] suitCount = new int[5];
        int[] inc = new int[13];
        for (int i = 0; i < 5; ++i)
            all[i] = board[i];
        // board cards not yet dealt get values outside every suit and rank
        for (int i = count; i < 5; ++i)
            all[i] = 54 + i;
        all[5] = hole[0];
        all[6] = hole[1];
        for (int i = 0; i < 13; ++i)
            freq[i] = 0;
        for (int i = 0; i < 5; ++i)
            dist[i] = 0;
        for (int i = 0; i < 4; ++i)
            suitCount[i] = 0;
        // Undealt board ids 54 to 58 land in suit slot 4, so they cannot make a flush.
        for (int i = 0; i < 7; ++i)
            ++suitCount[all[i] / 13];
        // Five or more cards of one suit: only that suit's ranks are marked.
        if (suitCount[0] > 4 || suitCount[1] > 4 || suitCount[2] > 4
            || suitCount[3] > 4)
        {
            int bestCount = 0;
            int bestSuit = 0;
            for (int i = 0; i < 4; ++i)
            {
                if (suitCount[i] > bestCount)
                {
                    bestCount = suitCount[i];
                    bestSuit = i;
                }
            }
            for (int i = 0; i < 7; ++i)
            {
                if (all[i] / 13 == bestSuit)
                    freq[all[i] % 13] = 1;
            }
            int run = 0;
            int maxRun = 0;
            // inc[i] counts how many ranks in a row end at i, with rank 0 following rank 12; a
            // value of 4 means five ranks in a row, and ranks 12, 0, 1, 2 and 3 give inc[3] = 4.
            for (int i = 0; i < 13; ++i)
            {
                if (freq[i] > 0 && freq[(i + 12) % 13] > 0)
                    run++;
                else
                    run = 0;
                inc[i] = run;
                if (run > maxRun)
                    maxRun = run;
            }
            if (maxRun > 3)
            {
                int hi = 12;
                while (hi >= 0)
                {
                    if (inc[hi] >= 4)
                        break;
                    --hi;
                }
                // The highest rank ending such a run goes in bits 16 to 19 under category 8; a run
                // ending at rank 12 scores category 9 with nothing below it.
                score = 8388608 + (hi << 16);
                if (hi == 12)
                    score = 8388608 + 1048576;
            }
            else
            {
                // Otherwise category 5, with the five highest suited ranks in nibbles 16, 12, 8, 4
                // and 0: ranks 12, 9, 7, 4 and 2 give 5 << 20 plus 12 << 16, 9 << 12, 7 << 8, 4 <<
                // 4 and 2.
                score = 5242880;
                int shift = 16;
                for (int i = 12; i >= 0; --i)
                {
                    if (freq[i] > 0 && shift >= 0)
                    {
                        score += i << shift;
                        shift -= 4;
                    }
                }
            }
        }
        else
        {
            for (int i = 0; i < 7; ++i)
            {
                if (all[i] < 52)
                    ++freq[all[i] % 13];
            }
            // dist[k] counts the ranks held exactly k times; freq cannot exceed 4, so five slots
            // suffice.
            for (int i = 0; i < 13; ++i)
                ++dist[freq[i]];
            if (dist[4] > 0)
            {
                int hi = 0;
                for (hi = 0; hi < 13; ++hi)
                {
                    if (freq[hi] >= 4)
                        break;
                }
                // Category 7: 69904 puts the rank in nibbles 16, 12, 8 and 4, and the best other
                // rank fills the low nibble.
                score = 7340032 + hi * 69904;
                freq[hi] = 0;
                hi = 12;
                while (hi >= 0)
                {
                    if (freq[hi] != 0)
                        break;
                    --hi;
                }
                score += hi;
            }
            else
            {
                int run = 0;
                int maxRun = 0;
                for (int i = 0; i < 13; ++i)
                {
                    if (freq[i] > 0 && freq[(i + 12) % 13] > 0)
                        run++;
                    else
                        run = 0;
                    inc[i] = run;
                    if (run > maxRun)
                        maxRun = run;
                }
                if (maxRun > 3)
                {
                    int hi = 12;
                    while (hi >= 0)
                    {
                        if (inc[hi] >= 4)
                            break;
                        --hi;
                    }
                    // Category 4, with the end rank of the highest run in bits 16 to 19.
                    score = 4194304 + (hi << 16);
                }
                else if (dist[3] > 0)
                {
                    int hi = 0;
                    for (hi = 12; hi >= 0; --hi)
                    {
                        if (freq[hi] >= 3)
                            break;
                    }
                    // Category 3, with the highest rank held three times in nibbles 16, 12 and 8
                    // (69888 sets those three).
                    score = 3145728 + hi * 69888;
                    int shift = 4;
                    freq[hi] = 0;
                    // Another rank held at least twice adds 3 << 20 more, making category 6, and
                    // fills nibbles 4 and 0 (17 sets both); shift then drops below zero, so no
                    // kicker is added.
                    for (hi = 12; hi >= 0 && shift >= 0; --hi)
                    {
                        if (freq[hi] > 1)
                        {
                            score += 3145728 + hi * 17;
                            shift -= 8;
                            freq[hi] = 0;
                        }
                    }
                    // Without such a rank, the next two highest ranks fill nibbles 4 and 0.
                    for (hi = 12; hi >= 0 && shift >= 0; --hi)
                    {
                        if (freq[hi] > 0)
                        {
                            score += hi << shift;
                            shift -= 4;
                        }
                    }
                }
                else if (dist[2] > 0)
                {
                    // Each pair, highest first, adds 1 << 20 and fills two nibbles; the loop stops
                    // once shift reaches 0, so at most two pairs count, and the best remaining
                    // ranks fill what is left. A pair of rank 5 with 12, 10 and 7 gives 1 << 20
                    // plus 5 << 16, 5 << 12, 12 << 8, 10 << 4 and 7.
                    int shift = 16;
                    for (int i = 12; i >= 0 && shift > 0; --i)
                    {
                        if (freq[i] == 2)
                        {
                            score += 1048576 + (i << shift);
                            shift -= 4;
                            score += i << shift;
                            shift -= 4;
                            freq[i] = 0;
                        }
                    }
                    for (int i = 12; i >= 0 && shift >= 0; --i)
                    {
                        if (freq[i] > 0)
                        {
                            score += i << shift;
                            shift -= 4;
                        }
                    }
                }
                else
                {
                    // Category 0: the five highest ranks, the highest in nibble 16.
                    int shift = 16;
                    for (int i = 12; i >= 0 && shift >= 0; --i)
                    {
                        if (freq[i] > 0)
                        {
                            score += i << shift;
                            shift -= 4;
                        }
                    }
                }
            }
        }
        return score;
    }
}
