import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.app.Main;

// Runs MobileHoldem in MicroEmulator's headless mode and sends it keys as a player does.
public class Phone {
   /**
    * MIDP game key codes are negative; digit keys are sent as their character codes, '0' + n.
    */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

   public final MobileHoldem midlet;
   public final TableCanvas canvas;

   private Phone(MobileHoldem midlet) throws Exception {
      this.midlet = midlet;
      canvas = (TableCanvas) get(midlet, "table");
   }

   // Starts the MIDlet as a new run (the record store is kept between runs), returning once the intro is drawn:
   // headless, or in MicroEmulator's phone window (once a test JVM, where there is a display: .ci/run starts Xvfb).
   public static Phone launch(boolean window) throws Exception {
      // Remembered so the wait below takes only a new MIDlet, not the previous run's.
      MIDlet last = MIDletBridge.getCurrentMIDlet();
      // File-backed record store, so settings, results and saved sessions last from run to run.
      String[] args = { "--rms", "file", "--usesystemclassloader", "MobileHoldem" };
      if (window)
         Main.main(args);
      else
         Headless.main(args);
      long end = System.currentTimeMillis() + 10000;
      // menuX is set once the intro has been drawn.
      while (!(MIDletBridge.getCurrentMIDlet() instanceof MobileHoldem) || MIDletBridge.getCurrentMIDlet() == last
            || get(get(MIDletBridge.getCurrentMIDlet(), "table"), "menuX") == null) {
         if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
         Thread.sleep(20);
      }
      return new Phone((MobileHoldem) MIDletBridge.getCurrentMIDlet());
   }

   // Starts a new run and waits out the intro, to the main menu.
   public static Phone start() throws Exception {
      Phone phone = launch(false);
      // Waits out the intro, about 3.7 s.
      Thread.sleep(3700);
      return phone;
   }

   // Ends the run as Exit does, if it is still going.
   public void close() throws Exception {
      canvas.running = false;
      Field playing = TableCanvas.class.getDeclaredField("playing");
      playing.setAccessible(true);
      // The flag is cleared again on every try, waiting up to 40 * 200 ms = 8 s for the canvas
      // thread to end.
      for (int i = 0; i < 40 && canvas.thread.isAlive(); i++) {
         playing.setBoolean(canvas, false);
         canvas.thread.join(200);
      }
   }

   public void press(int... keys) throws InterruptedException {
      for (int k : keys) {
         display().keyPressed(k);
         // Each press and release gets 250 ms so the canvas thread can act on it.
         Thread.sleep(250);
         if (display() != null) // not if the key closed the MIDlet
            display().keyReleased(k);
         Thread.sleep(250);
      }
   }

   public DisplayAccess display() {
      MIDletContext context = MIDletBridge.getMIDletContext(midlet);
      // Null once the MIDlet has ended; tests use this to tell that Exit took effect.
      return context == null ? null : context.getMIDletAccess().getDisplayAccess();
   }

   // Answers the saved-game prompt with its "Yes" or "New" command, as its soft key does.
   public void answer(String command) throws Exception {
      Command c = (Command) get(midlet, command.equals("Yes") ? "resumeCommand" : "newCommand");
      display().commandAction(c, display().getCurrent());
      Thread.sleep(500);
   }

   // Play from the main menu, to Table Options (a saved session is set aside with "New")
   public void play() throws Exception {
      press(FIRE);
      // A Form here is the resume prompt.
      if (display().getCurrent() instanceof Form) answer("New");
   }

   // Play, set the table options (players 0-2 for 2/5/10, skill 0-2, speed 0-1), Start and take a seat
   public void sit(int seat, int players, int skill, int speed) throws Exception {
      play();
      int[] want = { players, skill, speed };
      int[] indices = (int[]) get(canvas, "indices");
      for (int row = 0; row < 3; row++) {
         // RIGHT steps the row forward, wrapping, until it shows the wanted choice.
         while (indices[row] != want[row])
            press(RIGHT);
         press(DOWN);
      }
      press(SOFT1);
      if (seat >= 0) press('0' + seat);
   }

   // Keys for the side menu, which takes half a second to scroll to the next item
   public void side(int... keys) throws InterruptedException {
      for (int k : keys) {
         press(k);
         Thread.sleep(400);
      }
   }

   // Settings from the main menu: sets option 0 sound, 1 4-color deck, 2 time limit, then Back
   public void setting(int option, boolean on) throws Exception {
      press(DOWN, DOWN, DOWN, FIRE);
      for (int i = 0; i < option; i++)
         press(DOWN);
      if (((boolean[]) get(canvas, "checkedOptions"))[option] != on)
         press(FIRE);
      press(SOFT2);
   }

   public int pixel(int x, int y) throws Exception {
      int[] rgb = new int[1];
      ((Image) get(canvas, "offscreenBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
      // Masked to RGB so alpha plays no part in comparing colours.
      return rgb[0] & 0xffffff;
   }

   public static int color(String image) throws Exception {
      int[] rgb = new int[1];
      Image.createImage(image).getRGB(rgb, 0, 1, 0, 0, 1, 1);
      return rgb[0] & 0xffffff;
   }

   public static Object get(Object o, String name) throws Exception {
      // Walks up the superclasses until the field is found; the topmost class rethrows when it has
      // none.
      for (Class c = o.getClass(); ; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
         } catch (NoSuchFieldException e) {
            if (c.getSuperclass() == null) throw e;
         }
      }
   }

   public static int getInt(Object o, String name) throws Exception {
      return ((Integer) get(o, name)).intValue();
   }

   public TableScreen screen() throws Exception { return (TableScreen) get(canvas, "tableScreen"); }
   public TablePanel panel() throws Exception { return (TablePanel) get(canvas, "panelScreen"); }
   public GameSnapshot state() throws Exception { return (GameSnapshot) get(canvas, "tableState"); }
   public PokerBot bot() throws Exception { return ((Table) get(canvas, "game")).bot; }
   public int view() throws Exception { return getInt(panel(), "viewState"); }

   private StringBuffer history = new StringBuffer();
   private int seen;

   // Every line of the table's message log since this run began (the log itself keeps 32)
   public String log() throws Exception {
      TableScreen s = screen();
      String[] lines = (String[]) get(s, "messages");
      // The log is a ring of 32: (31 + 1) & 31 wraps to 0. Lines are copied only while still in
      // the ring, so fewer than 32 may arrive between calls.
      for (int tail = getInt(s, "msgTail"); seen != tail; seen = (seen + 1) & 31)
         history.append(lines[seen]).append('\n');
      return history.toString();
   }

   // Waits until the panel shows the given view (3 your turn, 4 "REALLY FOLD?", 2 in-turn options, 0 pick a seat)
   public boolean waitView(int view, long ms) throws Exception {
      long end = System.currentTimeMillis() + ms;
      // log() is called on each pass to keep the history up to date while waiting.
      while (log() != null && view() != view)
         if (System.currentTimeMillis() > end) return false;
         else Thread.sleep(20);
      return true;
   }

   public boolean waitLog(String text, long ms) throws Exception {
      long end = System.currentTimeMillis() + ms;
      while (log().indexOf(text) < 0)
         if (System.currentTimeMillis() > end) return false;
         else Thread.sleep(100);
      return true;
   }
}
