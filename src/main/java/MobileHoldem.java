/*
 * Runs the game as a MIDlet: it builds the table canvas, loads any saved game into it, starts the
 * canvas thread and switches between the table, a help screen and a resume prompt. The game state
 * goes into the record store "mobile_offline" as a single record. It is read into the table at
 * construction and written back from destroyApp. Commands from the resume form send the display
 * back to the table and tell it whether to resume the saved session.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class MobileHoldem extends MIDlet implements CommandListener {
   private TableCanvas table;
   /**
    * quit sets this to false, so exitIfRunning shuts the app down at most once.
    */
   private boolean running;
   private StatsScreen helpScreen;

   private Command backCommand;
   private Command newCommand;
   private Command resumeCommand;

   private Form resumeForm;
   private Alert timeoutAlert;

   public MobileHoldem() {
      running = true;

      table = new TableCanvas(this);
      table.setCommandListener(this);

      // Needs the table to exist already, because the saved bytes go straight into
      // table.loadState.
      loadSavedGame();

      backCommand = new Command("Back", Command.BACK, 1);
      resumeCommand = new Command("Yes", Command.OK, 1);
      newCommand = new Command("New", Command.BACK, 1);
      helpScreen = new StatsScreen(this, backCommand);

      timeoutAlert = new Alert(" ");
      // The alert closes by itself after eight seconds.
      timeoutAlert.setTimeout(8000);

      resumeForm = new Form("Saved game");
      resumeForm.append(new StringItem(
	 null, "Do you wish to resume your saved game session?"));
      resumeForm.addCommand(resumeCommand);
      resumeForm.addCommand(newCommand);
      resumeForm.setCommandListener(this);
   }

   public void commandAction(Command c, Displayable s) {
      // Any command first returns the display to the table; only the New and Yes commands also
      // call resumeSaved, with false and true.
      Display.getDisplay(this).setCurrent(table);
      if (c == newCommand)
	 table.resumeSaved(false);
      else if (c == resumeCommand)
	 table.resumeSaved(true);
   }

   public void showResumePrompt() {
      Display.getDisplay(this).setCurrent(resumeForm);
   }

   public void showHelp() {
      Display.getDisplay(this).setCurrent(helpScreen);
   }

   public void startApp() {
      // startApp runs again after a pause, and a Thread cannot be started twice, so it is started
      // only while not alive.
      if (!table.thread.isAlive())
	 table.thread.start();
      Display.getDisplay(this).setCurrent(table);
   }

   public void pauseApp() {}

   public void destroyApp(boolean unconditional) {
      saveGame();
   }

   public void quit() {
      table.stop();
      running = false;
      // notifyDestroyed does not make the platform call destroyApp, so the game is saved here
      // before the app ends.
      destroyApp(false);
      notifyDestroyed();
   }

   public void exitIfRunning() {
      if (running)
	 quit();
   }

   /* ---- Persistence ---- */

   private void loadSavedGame() {
      try {
	 RecordStore rs = RecordStore.openRecordStore("mobile_offline", true);
	 RecordEnumeration re = rs.enumerateRecords(null, null, false);
	 // Only the first record enumerated is loaded.
	 if (re.hasNextElement()) {
	    byte[] data = re.nextRecord();
	    table.loadState(data);
	 }
	 rs.closeRecordStore();
      } catch (Exception ex) {}
   }

   private void saveGame() {
      try {
	 byte[] data = table.saveState();
	 RecordStore rs = RecordStore.openRecordStore("mobile_offline", true);
	 // Deletes the record whose id is one below the next id to be issued, the most recently added
	 // one, before adding the new state.
	 if (rs.getNumRecords() > 0)
	    rs.deleteRecord(rs.getNextRecordID() - 1);
	 rs.addRecord(data, 0, data.length);
	 rs.closeRecordStore();
      } catch (Exception ex) {}
   }
}
