// Snapshot of the game state needed to draw the table.
public class GameSnapshot {
   public int round;
   public int stage;
   public int nextStage;
   public int maxBet;
   public int bigBlind;
   public int stack;
   public int pot;
   public int turnSeat = -1;
   public int communityCount;
   public int toCall;
   public int lastAction;
   public int currentBet;
   public int[][] holeCards = new int[10][2];
   public int[] boardCards = {-1,-1,-1,-1,-1};
   public int[] seatStatus = new int[10];
   public int[] seatBets = new int[10];
   public int[] seatChips = new int[10];
   public boolean[] seatActive = new boolean[10];
   public boolean[] seatAllIn = new boolean[10];
   public String[] seatNames = new String[10];
   public int lastRaiser = -1;
   public int dealerSeat = -1;

   public GameSnapshot(int _stack, int _bigBlind, int _pot) {
      stack = _stack;
      bigBlind = _bigBlind;
      pot = _pot;
      maxBet = 5 * bigBlind;
      for (int i = 0; i < 10; ++i)
	 for (int j = 0; j < 2; ++j)
	    holeCards[i][j] = -2;
   }

   public void startHand(int _round) {
      round = _round;
      communityCount = 0;
      lastRaiser = -1;
      dealerSeat = -1;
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
      turnSeat = bot.dealerSeat;
      round = bot.round;
      bigBlind = bot.stake;
      stack = bot.level;
      maxBet = 5 * bigBlind;
      pot = bot.seats;
      communityCount = bot.phase;
      toCall = bot.totalPot - bot.reserved;
      lastAction = bot.maxCommitted;
      currentBet = bot.reserved;
      if (communityCount > 2)
	 for (int i = 0; i < communityCount; ++i)
	    boardCards[i] = bot.communityCards[i];
      dealerSeat = bot.focusSeat;
      for (int i = 0; i < 10; ++i) {
	 seatChips[i] = bot.seatCommitted[i];
	 seatActive[i] = bot.acted[i];
	 seatBets[i] = bot.seatPot[i];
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
