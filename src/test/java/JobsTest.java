/*
 * Plays MobileHoldem end to end, one test for each job a player does. Each test starts a fresh run
 * through Phone, presses keys with pauses as a player would, and reads the MIDlet's private fields
 * by reflection to check the outcome. Runs share the record store, so tests that Exit check what
 * the following run reads back: settings, top results and a saved session. Much of the play is
 * waiting. Loops poll the panel's view and the table's message log until an expected state or line
 * appears, each under its own deadline or the class timeout.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

// One test a job, each a new run of the MIDlet driven with the player's keys.
public class JobsTest {
   /**
    * The run under test, assigned by each test; close stops its table thread after every test,
    * pass or fail.
    */
   private Phone phone;

   /**
    * Five minutes for each test; loops that poll with no deadline of their own, such as waiting
    * for the log to grow, end here if the table stalls.
    */
   @Rule
   public Timeout limit = Timeout.seconds(300);

   @After
   public void close() throws Exception {
      // Null when a test failed before Phone.start returned.
      if (phone != null) phone.close();
   }

   @Test
   public void tableOptionsAreChosenThenStartOrBack() throws Exception {
      phone = Phone.start();
      phone.play();
      // This is the canvas's own array, read live as keys change it, so the clone keeps the values
      // from before.
      int[] indices = (int[]) Phone.get(phone.canvas, "indices");
      int[] before = indices.clone();
      // RIGHT steps the first row, DOWN moves on, RIGHT steps the second row, DOWN moves to the
      // third and LEFT steps it back; the first two rows wrap over three choices and the third
      // over two, so one step back there equals one forward.
      phone.press(Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.LEFT);
      assertEquals((before[0] + 1) % 3, indices[0]);
      assertEquals((before[1] + 1) % 3, indices[1]);
      assertEquals((before[2] + 1) % 2, indices[2]);
      Table setup = (Table) Phone.get(phone.canvas, "game");
      // SOFT2 is Back, leaving the table with no bot.
      phone.press(Phone.SOFT2);
      assertFalse("Back leaves the table unstarted", setup.running);
      assertNull(setup.bot);

      // Opening Table Options again keeps the chosen indices, and SOFT1 starts the table with
      // them.
      phone.play();
      phone.press(Phone.SOFT1);
      PokerBot bot = phone.bot();
      // Index 0, 1 or 2 picks 2, 5 or 10 seats, while skill and speed reach the bot as the indices
      // themselves.
      assertEquals(new int[] { 2, 5, 10 }[indices[0]], bot.seats);
      assertEquals(indices[1], bot.level);
      assertEquals(indices[2], bot.mode);
      // The buy-in is twenty times the base amount for the chosen skill: index 1 gives 20 * 1000 =
      // 20000.
      assertEquals("balance", 20 * new int[] { 200, 1000, 5000 }[indices[1]], Phone.getInt(phone.canvas, "buyIn"));
   }

   @Test
   public void handsArePlayedThroughFourRoundsToTheShowdown() throws Exception {
      phone = Phone.start();
      phone.sit(-1, 1, 0, 1); // no seat yet; 5 players, Easy, Fast
      GameSnapshot state = phone.state();
      int taken = -1;
      // Polls for up to 15 s for a computer player to sit, rereading the same snapshot on each
      // pass; the last taken seat found in a pass wins.
      for (long end = System.currentTimeMillis() + 15000; taken < 0 && System.currentTimeMillis() < end; Thread.sleep(100))
         for (int i = 0; i < 10; i++)
            if (state.seatStatus[i] > 0) taken = i;
      assertTrue("a computer player sits down", taken >= 0);
      // Keys '0' to '9' pick a seat by number, and picking one already taken leaves localSeat at
      // -1.
      phone.press('0' + taken);
      assertEquals("a taken seat is refused", -1, phone.canvas.localSeat);
      // Five seats along from the taken one, wrapping past 9: taken 7 gives 2.
      int mine = (taken + 5) % 10;
      phone.press('0' + mine);
      assertEquals(mine, phone.canvas.localSeat);
      assertEquals("You", state.seatNames[mine]);

      // Plays for up to 150 s until a line with ' with ' appears. On each turn (view 3), '3' is
      // pressed while the log holds no 'You r' or 'You b' and raiseAmount is positive, so the
      // player bets or raises once; every other turn gets '2'.
      for (long end = System.currentTimeMillis() + 150000; phone.log().indexOf(" with ") < 0 && System.currentTimeMillis() < end; )
         if (phone.waitView(3, 100))
            phone.press(phone.log().indexOf("You r") < 0 && phone.log().indexOf("You b") < 0
                  && Phone.getInt(phone.panel(), "raiseAmount") > 0 ? '3' : '2');
      String log = phone.log();
      // The log must show the first hand's number, both blinds, all three later rounds and the
      // showdown line.
      for (String line : new String[] { "Hand #1", "Small Blind", "Big Blind", "The Flop", "The Turn", "The River", " with " })
         assertTrue(line + " in\n" + log, log.indexOf(line) >= 0);
      assertTrue(log, log.indexOf("You bet") >= 0 || log.indexOf("You raise") >= 0);
   }

   @Test
   public void foldingWithNothingToCallAsksFirst() throws Exception {
      phone = Phone.start();
      // Time limit off, so the turn waits while the test presses keys.
      phone.setting(2, false);
      phone.sit(3, 0, 0, 1);
      // Answers each turn with '2' until a turn comes with nothing to call.
      while (!(phone.waitView(3, 100) && Phone.getInt(phone.panel(), "callAmount") == 0))
         if (phone.view() == 3) phone.press('2');
      // Folding with nothing to call opens the confirmation (view 4), and '3' declines it,
      // returning to view 3.
      phone.press('1');
      assertEquals("REALLY FOLD?", 4, phone.view());
      phone.press('3');
      assertEquals("no", 3, phone.view());
      // The log's length is taken before confirming, so the substring below holds only what this
      // fold added.
      int lines = phone.log().length();
      // '1' asks again and '2' confirms.
      phone.press('1', '2');
      assertTrue(phone.waitLog("You fold", 5000));
      assertTrue(phone.log().substring(lines).startsWith("You fold"));
   }

   @Test
   public void anInTurnOptionAnswersTheTurn() throws Exception {
      phone = Phone.start();
      phone.sit(3, 1, 0, 1);
      boolean answered = false;
      // For up to 120 s, any turn that reaches view 3 is answered with '2'; when the in-turn
      // options (view 2) show, '1' preselects check-or-fold.
      for (long end = System.currentTimeMillis() + 120000; !answered && System.currentTimeMillis() < end; ) {
         if (phone.view() == 3) phone.press('2');
         if (!phone.waitView(2, 200)) continue;
         phone.press('1'); // check or fold in turn
         int lines = phone.log().length();
         String added = "";
         // Waits until the player's turn comes (view 3) or the log gains a line containing 'You '.
         while (phone.view() != 3 && (added = phone.log().substring(lines)).indexOf("You ") < 0)
            Thread.sleep(20);
         // Passes only if the preselected answer was played without the turn being shown, as a new
         // 'You check' or 'You fold' while the view is not 3; otherwise the loop tries again.
         answered = phone.view() != 3 && (added.indexOf("You check") >= 0 || added.indexOf("You fold") >= 0);
      }
      assertTrue(phone.log(), answered);
   }

   @Test
   public void whenTheTimeRunsOutTheHandChecksOrFolds() throws Exception {
      phone = Phone.start();
      // Time limit on, so an unanswered turn ends by itself.
      phone.setting(2, true);
      phone.sit(3, 0, 0, 1);
      assertTrue(phone.waitView(3, 60000));
      // The panel's deadline is compared with System.currentTimeMillis, and more than 15 s must
      // remain when the turn is first seen.
      long deadline = ((Long) Phone.get(phone.panel(), "countdownDeadline")).longValue();
      assertTrue("the countdown runs", deadline > System.currentTimeMillis() + 15000);
      int lines = phone.log().length();
      // Waits up to 25 s, pressing nothing, for the panel to leave the turn, with its view
      // becoming -1.
      assertTrue(phone.waitView(-1, 25000));
      // The panel must not have closed before the deadline it showed.
      assertTrue("no action before the time is up", System.currentTimeMillis() >= deadline);
      // No deadline here; the class timeout caps the wait.
      while (phone.log().length() == lines)
         Thread.sleep(20);
      String added = phone.log().substring(lines);
      // The first line the timeout added must be the automatic check or fold.
      assertTrue(added, added.startsWith("You check") || added.startsWith("You fold"));
   }

   @Test
   public void theSideMenuSwitchesSoundAndViewsAndLeaves() throws Exception {
      phone = Phone.start();
      phone.setting(2, false); // no time limit: the table waits for you
      phone.sit(3, 0, 0, 1);
      assertTrue("your turn: the table waits", phone.waitView(3, 60000));
      // Side-menu keys go through side, which waits for each scroll; UP and FIRE toggle sound
      // here.
      SoundPlayer sound = (SoundPlayer) Phone.get(phone.canvas, "player");
      boolean enabled = ((Boolean) Phone.get(sound, "enabled")).booleanValue();
      phone.side(Phone.UP, Phone.FIRE);
      assertEquals("sound switched", !enabled, ((Boolean) Phone.get(sound, "enabled")).booleanValue());

      TableScreen screen = phone.screen();
      phone.side(Phone.DOWN, Phone.DOWN, Phone.FIRE);
      // Back in the 3D table, LEFT raises scrollTarget and RIGHT lowers it.
      assertEquals("2D overview", 1, Phone.getInt(screen, "mode"));
      phone.side(Phone.DOWN, Phone.FIRE);
      assertEquals("text", 2, Phone.getInt(screen, "mode"));
      phone.side(Phone.UP, Phone.UP, Phone.FIRE);
      assertEquals("3D table", 0, Phone.getInt(screen, "mode"));
      int target = Phone.getInt(screen, "scrollTarget");
      phone.press(Phone.LEFT);
      int left = Phone.getInt(screen, "scrollTarget");
      assertTrue("scrolled left", left > target);
      phone.press(Phone.RIGHT);
      assertTrue("scrolled right", Phone.getInt(screen, "scrollTarget") < left);

      // Row 0 of the canvas's results is the Easy list; zeroing it means results[0] afterwards can
      // only be this session's entry.
      int[] results = ((int[][]) Phone.get(phone.canvas, "results"))[0];
      Arrays.fill(results, 0); // a clean slate for Easy
      GameSnapshot state = phone.state();
      // The session's result as the test reckons it: seat 3's bankroll less twenty big blinds.
      int result = state.seatBankrolls[3] - state.bigBlind * 20;
      phone.side(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Leave
      assertFalse("back at the menu", ((Table) Phone.get(phone.canvas, "game")).running);
      assertEquals("result recorded", result, results[0]);
      // A zero result would match the cleared slot without anything being recorded, so the check
      // needs chips to have changed hands.
      assertTrue(result != 0);
   }

   @Test
   public void aSavedSessionResumesInTheNextRun() throws Exception {
      phone = Phone.start();
      phone.sit(3, 0, 0, 1);
      PokerBot bot = phone.bot();
      // Answers turns with '2' until a turn comes with the bot's phase at 3 or later, so the save
      // holds a hand under way.
      while (!(phone.waitView(3, 100) && bot.phase >= 3))
         if (phone.view() == 3) phone.press('2');
      // Saving sets resumedState on the canvas, which the next run offers to resume.
      phone.side(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Save
      GameState saved = (GameState) Phone.get(phone.canvas, "resumedState");
      assertNotNull("This session is now saved", saved);
      // Copies are taken now, because these arrays are compared with the ones the resumed run
      // rebuilds.
      int[] stacks = bot.seatPot.clone();
      int[] hole = bot.holeCards[3].clone();
      int[] board = bot.communityCards.clone();
      int phase = saved.phase, pot = bot.totalPot;
      Thread.sleep(3500);
      phone.press(Phone.UP, Phone.FIRE); // Exit
      // A null display means the MIDlet has ended.
      assertNull(phone.display());

      phone = Phone.start();
      // FIRE is Play, and a saved session first shows a Form asking whether to resume it.
      phone.press(Phone.FIRE);
      assertTrue("resume prompt", phone.display().getCurrent() instanceof Form);
      phone.answer("Yes");
      bot = phone.bot();
      // The resumed hand must match what was saved: the seat, phase, pot, stacks, seat 3's hole
      // cards and the board.
      assertEquals(3, phone.canvas.localSeat);
      assertEquals(phase, bot.phase);
      assertEquals(pot, bot.totalPot);
      assertArrayEquals(stacks, bot.seatPot);
      assertArrayEquals(hole, bot.holeCards[3]);
      assertArrayEquals(board, bot.communityCards);
      // Plays on with '2' on each turn, for up to 90 s, until a ' win' line appears.
      for (long end = System.currentTimeMillis() + 90000; phone.log().indexOf(" win") < 0 && System.currentTimeMillis() < end; )
         if (phone.waitView(3, 100)) phone.press('2');
      assertTrue("played on to the showdown\n" + phone.log(), phone.log().indexOf(" win") >= 0);

      phone.side(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Save again
      // This save is awaited by polling, with no deadline but the class timeout.
      while (Phone.get(phone.canvas, "resumedState") == null)
         Thread.sleep(100);
      Thread.sleep(3500);
      phone.press(Phone.FIRE);
      // New sets the saved session aside and opens Table Options, whose table has no bot yet;
      // SOFT2 then backs out.
      phone.answer("New");
      assertNull("New opens Table Options", ((Table) Phone.get(phone.canvas, "game")).bot);
      phone.press(Phone.SOFT2);
   }

   // Saved as the flop's betting ends: resumed in a new run, the table plays on to the turn
   @Test
   public void aSessionSavedAsARoundEndsPlaysOnWhenResumed() throws Exception {
      phone = Phone.start();
      // Seats 3 and 4 have each put in 400 with 3600 left, have acted, and hold cards 6-7 and 8-9;
      // the board is cards 20 to 24.
      int[] committed = new int[10], bets = new int[10], status = new int[10], stacks = new int[10];
      boolean[] acted = new boolean[10];
      int[][] hole = new int[10][2];
      for (int s = 3; s < 5; s++) {
         bets[s] = 400;
         status[s] = 4;
         stacks[s] = 3600;
         acted[s] = true;
         hole[s] = new int[] { 2 * s, 2 * s + 1 };
      }
      // The same acted array is passed for both boolean-array arguments.
      GameState saved = new GameState(0, 1, 2, 3, 3, 1, 3, 4, 3, 4, -1, 0, 0, 800, 0, 0, committed, bets, status, stacks,
            acted, acted, new int[] { 20, 21, 22, 23, 24 }, hole);
      // resumedState is private, so it is set by reflection on this run's canvas.
      Field resumed = TableCanvas.class.getDeclaredField("resumedState");
      resumed.setAccessible(true);
      resumed.set(phone.canvas, saved);
      phone.press(Phone.UP, Phone.FIRE); // Exit keeps it

      phone = Phone.start();
      phone.press(Phone.FIRE);
      phone.answer("Yes");
      // Resuming must deal the turn within 10 s, so a round whose betting is complete is not left
      // waiting.
      assertTrue(phone.log(), phone.waitLog("The Turn", 10000));
   }

   @Test
   public void helpOpensAndGoesBack() throws Exception {
      phone = Phone.start();
      // The second main-menu item opens a StatsScreen.
      phone.press(Phone.DOWN, Phone.FIRE);
      assertTrue(phone.display().getCurrent() instanceof StatsScreen);
      // The Back command is sent straight to the display, as its soft key would send it; the pause
      // lets the canvas become current again.
      phone.display().commandAction((Command) Phone.get(phone.midlet, "backCommand"), phone.display().getCurrent());
      Thread.sleep(300);
      assertSame(phone.canvas, phone.display().getCurrent());
   }

   @Test
   public void promotionOpensAndGoesBack() throws Exception {
      phone = Phone.start();
      phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
      // The pixel at (88, 100) must match promo.png's top-left pixel, showing that the promotion
      // is drawn.
      assertEquals(Phone.color("/promo.png"), phone.pixel(88, 100));
      phone.press(Phone.SOFT2);
      // selection.png's colour at (34, 27) marks the main menu's highlight.
      assertEquals("main menu", Phone.color("/selection.png"), phone.pixel(34, 27));
   }

   @Test
   public void settingsAreSwitchedAndKept() throws Exception {
      phone = Phone.start();
      // Cloned because the array read by reflection is the canvas's own.
      boolean[] options = ((boolean[]) Phone.get(phone.canvas, "checkedOptions")).clone();
      phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      // FIRE, DOWN, FIRE, DOWN, FIRE flips options 0, 1 and 2 in turn, and SOFT2 goes back.
      phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.SOFT2);
      boolean[] switched = (boolean[]) Phone.get(phone.canvas, "checkedOptions");
      for (int i = 0; i < 3; i++)
         assertEquals(!options[i], switched[i]);
      phone.press(Phone.UP, Phone.FIRE); // Exit

      phone = Phone.start();
      // The new run reads the options back from the record store.
      assertTrue(Arrays.equals(switched, (boolean[]) Phone.get(phone.canvas, "checkedOptions")));
   }

   @Test
   public void topResultsShowEachSkillLevel() throws Exception {
      phone = Phone.start();
      int[][] results = (int[][]) Phone.get(phone.canvas, "results");
      // Sets the best entry of the Medium (1) and Hard (2) lists before the screen opens, so that
      // it draws them.
      results[1][0] = 12345;
      results[2][0] = 0;
      phone.press(Phone.UP, Phone.UP, Phone.FIRE);
      // Cells sit 52 px apart from x = 20, so Medium's is at 72 and Hard's at 124; a zero best
      // draws nothing.
      assertTrue("Medium's best shown", textIn(20 + 52, 51));
      assertFalse("Hard has none", textIn(20 + 2 * 52, 51));
      phone.press(Phone.SOFT2);
      assertEquals("main menu", Phone.color("/selection.png"), phone.pixel(34, 27));
   }

   // whether anything is drawn in black in the Top Results cell at (x, y)
   private boolean textIn(int x, int y) throws Exception {
      // Scans a 50 by 15 block from (x, y) for a pixel that is exactly black once the alpha is
      // masked off.
      for (int i = 0; i < 50; i++)
         for (int j = 0; j < 15; j++)
            if (phone.pixel(x + i, y + j) == 0) return true;
      return false;
   }

   @Test
   public void exitKeepsSettingsResultsAndTheSavedSession() throws Exception {
      phone = Phone.start();
      ((int[][]) Phone.get(phone.canvas, "results"))[0][8] = -5;
      // The bytes of options, results and any saved session, taken after Easy's last result is set
      // to -5 so that they differ from a fresh store.
      byte[] kept = phone.canvas.saveState();
      phone.press(Phone.UP, Phone.FIRE);
      assertNull("the MIDlet has ended", phone.display());
      phone = Phone.start();
      // The next run must load exactly what Exit stored.
      assertArrayEquals(kept, phone.canvas.saveState());
   }
}
