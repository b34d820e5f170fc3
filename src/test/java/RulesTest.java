/*
 * Checks the poker rules the job tests rest on by calling PokerBot, TableCanvas and the screens
 * directly, mostly by reflection on private methods and fields. One run is shared by the whole
 * class: it sits at a ten-seat Easy table, then stops the table's thread, so no computer player
 * moves while tests build their own bots. Hands are written as two-character cards turned into
 * numbers, then scored by evaluateHand or fed to showdown, deal and decideAction. Money tests
 * check how cent amounts are written, and the last test round-trips a saved hand through
 * record-store bytes.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules the jobs rest on, run on the MIDlet's own objects at a live table whose
// computer players are held still, so that each test deals and bets for them itself.
public class RulesTest {
   private static Phone phone;
   /**
    * Set once in seat and passed to every bot the tests build.
    */
   private static Table table;

   @BeforeClass
   public static void seat() throws Exception {
      phone = Phone.start();
      phone.sit(3, 2, 0, 1);
      table = (Table) Phone.get(phone.canvas, "game");
      // Clearing running and joining for up to 2 s halts the table's thread, so the computer
      // players stay still.
      table.running = false;
      table.join(2000);
   }

   @AfterClass
   public static void leave() throws Exception {
      phone.close();
   }

   // A computer player's bot at Easy ($2/$4, $.25 chips) for 10 players, answering at once
   private static PokerBot bot() {
      // Zeroing both delay fields is what makes the bot answer without waiting.
      PokerBot bot = new PokerBot(table, 10, 0, 1);
      bot.delayBase = 0;
      bot.delayMask = 0;
      return bot;
   }

   /**
    * Matches by name only, among the methods declared on the object's own class, and invokes the
    * first one found with args; superclasses are not searched.
    */
   private static Object call(Object o, String name, Object... args) throws Exception {
      for (Method m : o.getClass().getDeclaredMethods())
         if (m.getName().equals(name)) {
            m.setAccessible(true);
            return m.invoke(o, args);
         }
      throw new NoSuchMethodException(name);
   }

   // "As" is the ace of spades: rank 23456789TJQKA is card % 13, suit cdhs is card / 13
   private static int card(String c) {
      // 'Td' gives 1 * 13 + 8 = 21, and 'As' gives 3 * 13 + 12 = 51.
      return "cdhs".indexOf(c.charAt(1)) * 13 + "23456789TJQKA".indexOf(c.charAt(0));
   }

   private static int[] cards(String list) {
      String[] names = list.split(" ");
      int[] cards = new int[names.length];
      for (int i = 0; i < cards.length; i++)
         cards[i] = card(names[i]);
      return cards;
   }

   private static int value(String hole, String board) {
      // Scores the two hole cards with all five board cards.
      return PokerBot.evaluateHand(cards(hole), cards(board), 5);
   }

   @Test
   public void evaluateHandNamesEachCategory() {
      // Each hand makes one category, from 0 for a high card up to 9 for a royal flush; shifting
      // right by 20 drops the ranking bits below the category.
      assertEquals(0, value("2c 5d", "7h 9s Jc Kd 3h") >> 20);
      assertEquals(1, value("2c 2d", "7h 9s Jc Kd 4h") >> 20);
      assertEquals(2, value("2c 2d", "7h 7s Jc Kd 4h") >> 20);
      assertEquals(3, value("2c 2d", "2h 7s Jc Kd 4h") >> 20);
      assertEquals(4, value("5c 6d", "7h 8s 9c Kd 2h") >> 20);
      // A-2-3-4-5 counts as a straight.
      assertEquals("ace low", 4, value("Ac 2d", "3h 4s 5c Kd 9h") >> 20);
      assertEquals(5, value("2h 5h", "7h 9h Jc Kh 3d") >> 20);
      assertEquals(6, value("2c 2d", "2h 7s 7c Kd 4h") >> 20);
      assertEquals(7, value("2c 2d", "2h 2s 7c Kd 4h") >> 20);
      assertEquals(8, value("5h 6h", "7h 8h 9h Kd 2c") >> 20);
      assertEquals(9, value("Ah Kh", "Qh Jh Th 2d 3c") >> 20);
      // With a count of 3 only 7h 9s Jc count, so the 2h and 5h that would pair both hole cards
      // are ignored and the hand stays a high card.
      assertEquals("cards not yet dealt do not count", 0,
            PokerBot.evaluateHand(cards("2c 5d"), cards("7h 9s Jc 2h 5h"), 3) >> 20);
   }

   @Test
   public void evaluateHandOrdersWithinACategory() {
      // Whole values are compared, because within a category the low bits rank the hand: the
      // higher kicker, pair, straight top, flush top card or full house's three wins.
      String board = "As 9d 7c 4h 2s";
      assertTrue("kicker", value("Ac Kd", board) > value("Ad Qc", board));
      assertTrue("higher pair", value("9c 3d", board) > value("7d 3c", board));
      assertTrue("top two pair", value("Ac 9c", board) > value("Ad 7d", board));
      assertTrue("higher straight", value("8c 6d", "5h 4s 7c Kd 2h") > value("3c 6d", "5h 4s 7c Kd 2h"));
      assertTrue("flush by its top card", value("Ah 3h", "7h 9h Jh Kc 2d") > value("Qh 3h", "7h 9h Jh Kc 2d"));
      assertTrue("full house by its three", value("3c 3d", "3h 2s 2c 9d 8h") > value("2d 9c", "2h 2s 3c 9d 8h"));
      // Both hands play A K Q J 9 from the board, so their values are equal and suits make no
      // difference.
      assertEquals("the board plays for both", value("2c 3d", "Ah Ks Qc Jd 9h"), value("2h 3s", "Ah Ks Qc Jd 9h"));
   }

   // Seats 1, 2 and 4 have bet; seat 3 is the player's own
   private static PokerBot showdown(int[] bets, int[] status, int[] values) throws Exception {
      PokerBot bot = bot();
      bot.dealerSeat = 0;
      bot.phase = 6;
      for (int s = 0; s < 10; s++) {
         bot.seatBets[s] = bets[s];
         bot.seatStatus[s] = status[s];
         bot.handValue[s] = values[s];
         bot.totalPot += bets[s];
      }
      // totalPot is the sum of the bets, and the rake the tests expect in reserved comes out of
      // what distributePot pays.
      call(bot, "updateReserve", Integer.valueOf(0));
      call(bot, "distributePot");
      return bot;
   }

   @Test
   public void aTieSplitsThePotLessTheRake() throws Exception {
      // 4000 is in the pot and 50 of it is rake, so each tied seat gets (4000 - 50) / 2 = 1975;
      // payouts has one row per winner, amount first and seat second.
      PokerBot bot = showdown(new int[] { 0, 2000, 2000, 0, 0, 0, 0, 0, 0, 0 },
            new int[] { 0, 4, 4, 2, 0, 0, 0, 0, 0, 0 }, new int[] { 0, 700, 700, 0, 0, 0, 0, 0, 0, 0 });
      assertEquals("rake", 50, bot.reserved);
      assertEquals(1975, bot.seatPot[1]);
      assertEquals(1975, bot.seatPot[2]);
      assertEquals(1975, bot.payouts[0][0]);
      assertEquals(1, bot.payouts[0][1]);
      assertEquals(2, bot.payouts[1][1]);
   }

   @Test
   public void anAllInSeatWinsOnlyTheSidePotItMatched() throws Exception {
      // Seat 1 is all in for 500 with the best hand and takes the main pot of 3 * 500 = 1500, with
      // no rake; the side pot of 2 * 1000 = 2000 goes to seat 2's 800 over seat 4's 700, less 25.
      PokerBot bot = showdown(new int[] { 0, 500, 1500, 0, 1500, 0, 0, 0, 0, 0 },
            new int[] { 0, 5, 4, 2, 4, 0, 0, 0, 0, 0 }, new int[] { 0, 900, 800, 0, 700, 0, 0, 0, 0, 0 });
      assertEquals("rake", 25, bot.reserved);
      assertEquals("main pot", 1500, bot.seatPot[1]);
      assertEquals("side pot less the rake", 1975, bot.seatPot[2]);
      assertEquals(0, bot.seatPot[4]);
   }

   @Test
   public void theLastSeatInTakesThePotUncontested() throws Exception {
      PokerBot bot = bot();
      // Seat 2 is left alone and takes the 100 already in potTotal plus both bets, 100 + 400 + 200
      // = 700, while seat 5 gets nothing.
      bot.potTotal = 100;
      bot.seatBets[2] = 400;
      bot.seatStatus[2] = 4;
      bot.seatBets[5] = 200;
      bot.seatStatus[5] = 6;
      call(bot, "payOutUncontested");
      assertEquals(700, bot.seatPot[2]);
      assertArrayEquals(new int[] { 700, 2, -1 }, bot.payouts[0]);
      assertEquals(0, bot.seatPot[5]);
   }

   // Deals seat 5 a random hand at a random round and table size, with or without a bet to call
   private static PokerBot deal(Random random, boolean toCall) {
      PokerBot bot = bot();
      int[] deck = new int[52];
      for (int i = 0; i < 52; i++)
         deck[i] = i;
      // A Fisher-Yates shuffle driven by the seeded random, so each deal can be replayed.
      for (int i = 51; i > 0; i--) {
         int j = random.nextInt(i + 1), t = deck[i];
         deck[i] = deck[j];
         deck[j] = t;
      }
      bot.level = random.nextInt(3);
      bot.phase = 2 + random.nextInt(4);
      bot.activeCount = 2 + random.nextInt(9);
      // From phase 4 the amount to call doubles.
      bot.callAmount = bot.phase < 4 ? bot.stake : 2 * bot.stake;
      bot.holeCards[5][0] = deck[0];
      bot.holeCards[5][1] = deck[1];
      for (int i = 0; i < 5; i++)
         bot.communityCards[i] = deck[2 + i];
      bot.seatStatus[5] = 4;
      bot.seatPot[5] = 4000;
      // maxCommitted is 0 to 2 calls, or 1 to 3 when there is a bet to call; seat 5 is then
      // exactly one callAmount short, or else level. For example, toCall with nextInt giving 0
      // makes maxCommitted = callAmount and seat 5's commitment 0.
      bot.maxCommitted = ((toCall ? 1 : 0) + random.nextInt(3)) * bot.callAmount;
      bot.seatCommitted[5] = toCall ? bot.maxCommitted - bot.callAmount : bot.maxCommitted;
      return bot;
   }

   @Test
   public void decideActionNeverRaisesWhenItMayNot() {
      // Seeding both the deal's random and the bot's static one makes all 300 deals the same on
      // every run.
      Random random = new Random(7);
      PokerBot.random = new Random(7);
      for (int i = 0; i < 300; i++) {
         PokerBot bot = deal(random, random.nextBoolean());
         int max = bot.maxCommitted;
         // With false passed, seat 5's commitment must not pass maxCommitted.
         bot.decideAction(5, false);
         assertTrue("deal " + i, bot.seatCommitted[5] <= max);
      }
   }

   @Test
   public void decideActionNeverFoldsWithNothingToCall() {
      Random random = new Random(11);
      PokerBot.random = new Random(11);
      for (int i = 0; i < 300; i++) {
         PokerBot bot = deal(random, false);
         // With nothing to call, and whichever flag is passed, seat 5's status must never become
         // 6.
         bot.decideAction(5, random.nextBoolean());
         assertTrue("deal " + i, bot.seatStatus[5] != 6);
      }
   }

   @Test
   public void addResultKeepsTheTopNineInOrderForEachLevel() throws Exception {
      // A fresh canvas, so the shared run's own results are left alone.
      TableCanvas canvas = new TableCanvas(phone.midlet);
      int[][] results = (int[][]) Phone.get(canvas, "results");
      canvas.addResult(500, 1);
      canvas.addResult(-200, 1);
      canvas.addResult(1500, 1);
      canvas.addResult(800, 1);
      // Zeros fill the unused slots and -200 ranks ahead of them, so they count as empty rather
      // than as results; level 0 stays empty.
      assertArrayEquals(new int[] { 1500, 800, 500, -200, 0, 0, 0, 0, 0 }, results[1]);
      assertArrayEquals(new int[9], results[0]);
      // Five more results fill the list to nine: 1500, 800, 500, 104, 103, 102, 101, 100, -200.
      for (int i = 0; i < 5; i++)
         canvas.addResult(100 + i, 1);
      canvas.addResult(-500, 1);
      assertEquals("a full list keeps out a lower result", -200, results[1][8]);
      // 2000 goes in first and pushes -200 off the end.
      canvas.addResult(2000, 1);
      assertArrayEquals(new int[] { 2000, 1500, 800, 500, 104, 103, 102, 101, 100 }, results[1]);
   }

   @Test
   public void moneyIsWrittenInDollars() throws Exception {
      TableCanvas canvas = phone.canvas;
      // Amounts are in cents: whole dollars drop the decimals, amounts below a dollar have no
      // leading 0, and a minus goes before the $.
      assertEquals("$0", canvas.formatMoney(0));
      assertEquals("$5", canvas.formatMoney(500));
      assertEquals("$2.50", canvas.formatMoney(250));
      assertEquals("$.05", canvas.formatMoney(5));
      assertEquals("-$12.50", canvas.formatMoney(-1250));
      assertEquals("$1234.56", canvas.formatMoney(123456));

      String[][] amounts = { { "0", "0" }, { "250", "2.5" }, { "1225", "12.25" }, { "4000", "40" }, { "123456", "1.2K" } };
      for (int i = 0; i < amounts.length; i++) {
         // formatAmount writes from index 4, after 'POT:', and ends with a zero char; trailing
         // decimal zeros go, and 123456 cents becomes 1.2K.
         char[] buffer = "POT:..........".toCharArray();
         call(phone.panel(), "formatAmount", buffer, Integer.valueOf(amounts[i][0]), Integer.valueOf(4));
         assertEquals("POT:" + amounts[i][1], text(buffer));
      }

      // formatChips keeps the leading 0 that formatMoney drops, and shortens 1500000 cents to $15K
      // and 2000000000 to $20M.
      String[][] chips = { { "0", "$0" }, { "25", "$0.25" }, { "4000", "$40" }, { "4050", "$40.50" }, { "1500000", "$15K" },
            { "2000000000", "$20M" } };
      for (int i = 0; i < chips.length; i++) {
         char[] buffer = new char[15];
         call(phone.screen(), "formatChips", buffer, Integer.valueOf(chips[i][0]));
         assertEquals(chips[i][1], text(buffer));
      }
   }

   // Easy at 10 seats: a $.75 rake reaches the footer's right edge, the $4 bet stays clear of it, the pot reaches the bet
   @Test
   public void theFooterMakesRoomForAWidePotBesideARakeAtTheEdge() throws Exception {
      TablePanel panel = phone.panel();
      phone.canvas.showReserved(75);
      panel.setBet(400);
      phone.canvas.showPotTotal(12325);
      // footerDirty stays set until the footer is redrawn, and the test fails if that takes more
      // than 3 s.
      for (long end = System.currentTimeMillis() + 3000; ((Boolean) Phone.get(panel, "footerDirty")).booleanValue(); Thread.sleep(20))
         assertTrue("the footer is drawn", System.currentTimeMillis() < end);
   }

   private static String text(char[] zeroTerminated) {
      // Counts up to the first zero char, so the buffer must hold one.
      int n = 0;
      while (zeroTerminated[n] != 0)
         n++;
      return new String(zeroTerminated, 0, n);
   }

   @Test
   public void fitTextCutsANameThatIsTooWide() throws Exception {
      SpriteFont font = (SpriteFont) Phone.get(phone.canvas, "bitmapFont");
      char[] chars = new char[15];
      // 'ABCD' fits in 20 px, while the ten-letter name is cut to three letters and a '~'.
      font.fitText("ABCD", chars, 20);
      assertEquals("ABCD", text(chars));
      font.fitText("ABCDEFGHIJ", chars, 20);
      assertEquals("ABC~", text(chars));
   }

   @Test
   public void aSavedHandComesBackWholeThroughTheRecordStoreBytes() throws Exception {
      // Two fresh canvases: one writes the bytes and the other only reads them.
      TableCanvas first = new TableCanvas(phone.midlet), next = new TableCanvas(phone.midlet);
      Table saving = new Table(first);
      // 10 seats, skill 2 and mode 1, as the wrote list reads them back.
      saving.startGame(10, 2, 1);
      PokerBot bot = saving.bot;
      bot.humanSeat = 7;
      bot.phase = 4;
      bot.round = 312;
      bot.dealerSeat = 5;
      bot.bigBlindSeat = 6;
      bot.smallBlindSeat = 8;
      bot.focusSeat = 9;
      bot.lastActedSeat = 1;
      bot.potTotal = 100;
      bot.potLimit = 2000;
      bot.totalPot = 30000;
      bot.reserved = 300;
      bot.maxCommitted = 10000;
      // Every seat gets distinct values so that a swapped or shifted entry shows up; s % 7 spreads
      // the statuses over 0 to 6.
      for (int s = 0; s < 10; s++) {
         bot.seatCommitted[s] = 10 * s;
         bot.seatBets[s] = 100 * s;
         bot.seatStatus[s] = s % 7;
         bot.seatPot[s] = 1000 * s;
         bot.acted[s] = s % 2 == 0;
         bot.prevToAct[s] = s % 3 == 0;
         bot.holeCards[s][0] = s;
         bot.holeCards[s][1] = 20 + s;
      }
      bot.communityCards = cards("As Kd 7c 4h 2s");
      // The bot's saveState stores the hand on the canvas, and the canvas's saveState then writes
      // options, results and that hand into one byte array.
      bot.saveState();
      first.addResult(-300, 2);
      byte[] bytes = first.saveState();

      next.loadState(bytes);
      // Writing again what was just read must give the same bytes.
      assertArrayEquals("options, results and the session", bytes, next.saveState());
      GameState state = (GameState) Phone.get(next, "resumedState");

      // A new Table resumes from the loaded state and rebuilds a bot, whose fields are compared
      // with the ones written.
      Table resumed = new Table(next);
      resumed.resume(state);
      PokerBot back = resumed.bot;
      int[] wrote = { 2, 1, 10, 7, 4, 312, 5, 6, 8, 9, 1, 100, 2000, 30000, 300, 10000 };
      int[] read = { back.level, back.mode, back.seats, back.humanSeat, back.phase, back.round, back.dealerSeat, back.bigBlindSeat,
            back.smallBlindSeat, back.focusSeat, back.lastActedSeat, back.potTotal, back.potLimit, back.totalPot, back.reserved,
            back.maxCommitted };
      assertArrayEquals(wrote, read);
      assertArrayEquals(bot.seatCommitted, back.seatCommitted);
      assertArrayEquals(bot.seatBets, back.seatBets);
      assertArrayEquals(bot.seatStatus, back.seatStatus);
      assertArrayEquals(bot.seatPot, back.seatPot);
      assertTrue(Arrays.equals(bot.acted, back.acted));
      assertTrue(Arrays.equals(bot.prevToAct, back.prevToAct));
      assertArrayEquals(bot.communityCards, back.communityCards);
      for (int s = 0; s < 10; s++)
         assertArrayEquals(bot.holeCards[s], back.holeCards[s]);
   }
}
