// Snapshot of the game state needed to draw the table.
public class GameSnapshot {
   /**
    * Filled from the bot's round counter in the copying constructor; startHand sets it from its
    * argument.
    */
   public int handNumber;
   public int stage;
   public int nextStage;
   public int maxBet;
   public int bigBlind;
   public int level;
   public int maxPlayers;
   /**
    * -1 means no button seat is known; only the copying constructor assigns a real seat.
    */
   public int buttonSeat = -1;
   public int round; // betting round: 1 blinds, 2 pre-flop, 3 flop, 4 turn, 5 river
   public int pot;
   public int highestBet;
   public int rake;
   /**
    * -2 is the value for a seat with no cards dealt, -1 a card hidden from the viewer, and values
    * of 0 or more are copied from the bot.
    */
   public int[][] holeCards = new int[10][2];
   /**
    * -1 marks a board slot not yet dealt; startHand puts all five back to -1.
    */
   public int[] boardCards = {-1,-1,-1,-1,-1};
   public int[] seatStatus = new int[10];
   public int[] seatBankrolls = new int[10];
   public int[] seatBets = new int[10];
   public boolean[] seatActive = new boolean[10];
   public boolean[] seatAllIn = new boolean[10];
   public String[] seatNames = new String[10];
   public int actingSeat = -1;
   public int lastActedSeat = -1;

   public GameSnapshot(int _level, int _bigBlind, int _maxPlayers) {
      level = _level;
      bigBlind = _bigBlind;
      maxPlayers = _maxPlayers;
      // The bet cap is five big blinds, e.g. a big blind of 20 gives a maxBet of 100.
      maxBet = 5 * bigBlind;
      for (int i = 0; i < 10; ++i)
	 for (int j = 0; j < 2; ++j)
	    holeCards[i][j] = -2;
   }

   /**
    * Resets only per-hand fields; pot, bets, bankrolls, names and seat status keep their values.
    */
   public void startHand(int _handNumber) {
      handNumber = _handNumber;
      round = 0;
      actingSeat = -1;
      lastActedSeat = -1;
      for (int i = 0; i < 10; ++i) {
	 holeCards[i][0] = -2;
	 holeCards[i][1] = -2;
	 seatAllIn[i] = false;
      }
      for (int i = 0; i < 5; ++i)
	 boardCards[i] = -1;
   }

   // Copy PokerBot state
   public GameSnapshot(PokerBot bot) {
      buttonSeat = bot.dealerSeat;
      handNumber = bot.round;
      bigBlind = bot.stake;
      level = bot.level;
      maxBet = 5 * bigBlind;
      maxPlayers = bot.seats;
      round = bot.phase;
      // The bot's reserved amount is shown as rake and kept out of the pot, e.g. totalPot 100 with
      // 5 reserved gives pot 95 and rake 5.
      pot = bot.totalPot - bot.reserved;
      highestBet = bot.maxCommitted;
      rake = bot.reserved;
      // The round number doubles as the count of board cards to copy: round 3 copies 3 cards, 4
      // copies 4, 5 copies 5, and rounds 1 and 2 copy none.
      if (round > 2)
	 for (int i = 0; i < round; ++i)
	    boardCards[i] = bot.communityCards[i];
      lastActedSeat = bot.focusSeat;
      for (int i = 0; i < 10; ++i) {
	 seatBets[i] = bot.seatCommitted[i];
	 seatActive[i] = bot.acted[i];
	 seatBankrolls[i] = bot.seatPot[i];
	 // Bot status 1 becomes 2 and any higher status becomes 1; other values leave the seat at 0.
	 if (bot.seatStatus[i] == 1)
	    seatStatus[i] = 2;
	 else if (bot.seatStatus[i] > 1)
	    seatStatus[i] = 1;
	 if (bot.humanSeat != i)
	    seatNames[i] = PokerBot.playerNames[i];
	 else
	    seatNames[i] = "You";
	 holeCards[i][0] = bot.holeCards[i][0];
	 holeCards[i][1] = bot.holeCards[i][1];
	 // Only real cards of other seats are masked to -1; a -2 is kept, so an empty seat still reads
	 // as undealt.
	 if (holeCards[i][0] >= 0) {
	    if (i != bot.humanSeat) {
	       // hide other seats' cards
	       holeCards[i][0] = -1;
	       holeCards[i][1] = -1;
	    }
	 }
      }
   }

}
