import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// Job 1 in MicroEmulator's phone window where there is a display: there, unlike headless, the
// MIDlet is not current until it is started, and the images load only once it is.
public class StartTest {
   private Phone phone;

   @After
   public void close() throws Exception {
      phone.close();
   }

   @Test
   public void startShowsTheIntroThenTheMainMenu() throws Exception {
      phone = Phone.launch(System.getenv("DISPLAY") != null);
      assertEquals("intro", Phone.color("/intro.png"), phone.pixel(88, 200));
      // Waits out the intro; sampling sooner would still read intro pixels and fail the menu
      // checks.
      Thread.sleep(3700);
      int bar = Phone.color("/selection.png");
      assertEquals("Play selected", bar, phone.pixel(34, 27));
      phone.press(Phone.DOWN);
      assertEquals("Help selected", bar, phone.pixel(34, 48));
      // Play's row must fall back to the menu colour, proving the bar moved rather than spread.
      assertEquals(Phone.color("/menu.png"), phone.pixel(34, 27));
   }
}
