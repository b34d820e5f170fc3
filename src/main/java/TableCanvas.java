/*
 * Runs a Texas hold'em table on a fixed 176 by 220 MIDP game canvas. The run method is meant for
 * the thread built in the constructor: it loads images and sounds, then loops over a main menu
 * whose entries open help, promotion, options, top results, or a table game. Menu screens poll the
 * shared key field, which the key callbacks set on press and clear to 0 on release. During play,
 * the table logic reports each action through the queue methods, which append
 * code-and-two-parameter triples to a 128-slot ring. playTable drains that ring one event at a
 * time with pauses between them, updating the shared GameSnapshot and redrawing through
 * TableScreen and TablePanel. Settings, top results and an optional saved game are packed into
 * bytes by saveState and read back in the same order by loadState.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Both the menu loop and the table loop run on the thread that executes run; other threads reach
 * this object only through key callbacks and the public queue and setter methods.
 */
public class TableCanvas extends GameCanvas implements Runnable
{
	private final int screenWidth  = 176;  
	private final int screenHeight = 220;

	/**
	 * Last key code pressed, or 0 after release; loops compare it with their previous reading so a
	 * held key acts once.
	 */
	private int key;

	private final int backgroundColor = 0x581C; 

	/**
	 * Seat loops below run to seatCount + 1, so they touch ten entries of each seat array.
	 */
	private final int seatCount = 9;

	private Graphics graphics;

	public Font smallFont;
	public Font plainFont, boldFont;

	private SpriteFont bitmapFont;

	private final String menuItems[] = 
		{ "Play", "Help", "Promotion", "Settings", "Top Results", "Exit" };

	/**
	 * Read by index: 0 is the back label, 4 the setup title, 6 the start label, 10 to 12 the round
	 * names picked as 7 + round, 13 to 15 the saved-session note, and 16 to 18 the blind names.
	 */
	private final String labels[] =
		{ "Back", null, null, "OK", "Table Options", null, "Start", "Cancel", null, null,
		  "The Flop", "The Turn", "The River",
		  "This session is now", "saved and can be", "resumed later.",
		  "Small Blind", "Big Blind", "Blind" };

	/**
	 * Same order as checkedOptions: entry 0 switches sound, entry 1 is passed to setShowFaces and
	 * setCompactLayout, and entry 2 sets timer visibility.
	 */
	private final String optionNames[] = {
			"Sound effects",
			"4-color deck",
			"Time limit",
		};

	private final String settingNames[] = {
			"Max players",
			"Skill level",
			"Speed",
		};

	private final String handRanks[] = {
			"high card", "a pair", "two pair", "three of a kind", "a straight", "a flush",
			"a full house", "four of a kind", "a straight flush", "a royal straight flush"
		};

	/**
	 * One row per settingNames entry; the shown column is picked by the matching entry of indices.
	 */
	private String optionValues[][] = {
			{ "2", "5", "10" },
			{ "Easy", "Medium", "Hard" },
			{ "Slow", "Fast" }
	}; 

	/**
	 * Indexed by indices[1], the skill-level choice; amounts are in cents, so 1000 shows as a $10
	 * limit and a $200 balance, twenty times the limit.
	 */
	private final int limitValues[] = { 200, 1000, 5000 };

	/**
	 * Indexed by indices[0], so the player count matches the text shown in optionValues[0].
	 */
	private final int playerCounts[] = { 2, 5, 10 };


	/**
	 * Left x of each centred menu string, filled in by loadAssets before runMenu draws.
	 */
	private int menuX[];

	
	private boolean checkedOptions[] = { true, false, true };
	
	/**
	 * Start on the second skill level and the first choice of the other two settings.
	 */
	private int indices[] = { 1, 0, 0 }; 


	public String humanName = "You";
	/**
	 * Deadline from the latest queueTimedAction, handed to the countdown when its ACT_TIMER event
	 * is drawn.
	 */
	private long timestamp; 	

	private boolean retryGame  = false;
	private boolean canStart   = false;
	
	public boolean running = true;
	public boolean initialized = false;

	private Table game;

	private TableScreen tableScreen;
	private TablePanel panelScreen;
	private GameSnapshot tableState;

	private ImageLoader loader = new ImageLoader();

	private SoundPlayer player;

	private boolean playing;
	/**
	 * Chips left to bring to the table, in cents: set from the setup or the resumed state, reduced
	 * when the local seat sits down, and copied into a saved GameState.
	 */
	private int buyIn;

	public int localSeat;
	/**
	 * Action chosen ahead of the player's turn; set to -1 when play starts and to 0 on each new
	 * round, with values 1 to 3 handled by ACT_TIMER.
	 */
	public int pendingBetType;
	public int currentBet;
	private MobileHoldem midlet;

	// Event codes for the table event queue
	private static final int NEW_HAND    = 0;
	private static final int NEW_ROUND   = 1;
	private static final int CALL        = 10;
	private static final int CHECK       = 11;
	private static final int FOLD        = 12;
	private static final int BET         = 13;
	private static final int ALL_IN      = 14;
	private static final int WIN         = 20;
	private static final int REVEAL_CARD = 21;
	private static final int COLLECT_BETS = 25;
	private static final int MOVE_BUTTON = 26;
	private static final int ACT_TIMER   = 27;
	private static final int SLIDE_CHIPS = 30;
	private static final int DELAY       = 31;
	private static final int INIT_HAND   = 32;
	private static final int SIT_DOWN    = 35;
	private static final int LEAVE_TABLE = 36;
	private static final int SIT_IN      = 37;
	private static final int SIT_OUT     = 38;

	/**
	 * Ring of pending table events, each a code and two parameters; indices wrap with & 127, so
	 * the length must stay a power of two.
	 */
	private int events[][] = new int[128][3];
	/**
	 * headIndex is the next slot playTable reads and tailIndex the next slot queueEvent writes;
	 * equal values mean the ring is empty.
	 */
	private int headIndex;
	private int tailIndex;
		
	/**
	 * Best nine results per skill level, sorted high to low, with 0 marking an empty place.
	 */
	private int results[][] = new int[3][9];

	/**
	 * Saved game waiting to be resumed or just saved; while non-null, Play resumes instead of
	 * starting fresh and playTable skips recording a result.
	 */
	private GameState resumedState = null;
	public Thread thread;

	public TableCanvas(MobileHoldem midlet) {
		// Passing false keeps key events flowing to keyPressed and keyReleased, which the polling
		// loops depend on.
		super(false);
		setFullScreenMode(true);
		
		this.midlet = midlet;
		this.graphics = getGraphics();

		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

		this.setCommandListener(midlet);
		

		// The thread is only created here; run executes once it is started.
		this.thread = new Thread(this);
	}

	/**
	 * Each image load that throws is skipped silently, so later drawing can meet a null image.
	 */
	private final void loadAssets() {
		final int delay = 1000;
		// The intro stays up for at least 3500 ms from the start of loading.
		final int fuse = delay + 2500; 

		long introEnd = System.currentTimeMillis() + fuse;
		
		try {
			Image introImg = Image.createImage("/intro.png");
			graphics.drawImage(introImg, 0, 0, Graphics.TOP | Graphics.LEFT);
			flushGraphics();
		} catch (Exception ex) {}
		
		// Centre each menu entry: a string 40 pixels wide starts at (176 - 40) / 2 = 68.
		menuX = new int[menuItems.length];
		for (int i = 0; i < menuItems.length; i++)
			menuX[i] = (screenWidth - plainFont.stringWidth(menuItems[i])) / 2;

		try {
			bitmapFont = new SpriteFont(Image.createImage("/font.png"));
		} catch (Exception ex) {}

		Image avatars[] = new Image[10];
		loader.load("/avatars.pig", avatars, 0);

		Image tablePieces[] = new Image[30];
		loader.load("/tablepieces.pig", tablePieces, 0);

		Image halos[] = new Image[10];
		loader.load("/halos.pig", halos, 0);

		tableScreen = new TableScreen(this, bitmapFont, smallFont, boldFont, graphics, avatars,
				halos, tablePieces);

		Image panelPieces[] = new Image[16];
		loader.load("/panelgrfx.pig", panelPieces, 0);

		panelScreen = new TablePanel(this, bitmapFont, graphics, panelPieces);

		player = new SoundPlayer(new String[] {
			"/check.mid", "/call.mid", "/raise.mid", "/fold.mid", "/card.mid", "/alert.mid", "/win.mid"
		}, new String[] { "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi" });
		player.start();
		
		// Sleep out the rest of the intro only when more than 100 ms remain.
		if (introEnd > System.currentTimeMillis() + 100)
		{
			try { 
				Thread.sleep(introEnd - System.currentTimeMillis());
			} 
			catch (Exception e) 
			{
			}
		}
	}


	public void run()
	{
		loadAssets();

		while (running) 
		{
			// runMenu returns -1 when running is cleared, which matches no case, so the loop ends.
			switch (runMenu()) 
			{
				case 0:
					// A saved game left by an earlier session or by loadState turns Play into a
					// resume offer.
					if (resumedState == null)
						startNewGame();
					else
						resumeGame();
					break;
	
				case 1:
					midlet.showHelp();
					break;
	
				case 2:
					showPromo();
					break;
	
				case 3:
					showOptions();
					break;
	
				case 4:
					showTopResults();
					break;
	
				case 5:
					running = false;
					break;
			}
		}

		// Stop the sound player before asking the midlet to exit.
		player.stopRunning();
		
		midlet.exitIfRunning();
	}
	
	public void stop()
	{
		running = false;
	}

	/**
	 * Returns the chosen menu index, or -1 if running was cleared while waiting.
	 */
	private int runMenu()
	{
		int selected = -1;
		// Starting last at -5 stops a still-held -5 from the previous screen from picking an entry
		// at once.
		int last = -5;
		int index = 0;

		Image menu = null, selection = null;
		
		try {
			menu = Image.createImage("/menu.png");
			selection = Image.createImage("/selection.png");
		} catch (Exception ex) {}
		
		graphics.drawImage(menu, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		graphics.setFont(plainFont);
		
		while (running && selected < 0)
		{
			if (key != last)
			{
				last = key;
				if (last == -5)
					selected = index;
				else if (last == -1)
					index = (index + menuItems.length - 1) % menuItems.length;
				else if (last == -2)
					index = (index + 1) % menuItems.length;
			}
			 
			graphics.drawImage(menu, 0, 0, Graphics.TOP | Graphics.LEFT); 		

			
			// Entries are 21 pixels apart, so the bar under entry 2 is drawn at y = 25 + 42 = 67.
			graphics.drawImage(selection, 32, 25 + (index * 21), Graphics.TOP | Graphics.LEFT); 		
			
			for (int i = 0; i < menuItems.length; i++)
			{
				graphics.setColor(i == index ? 0xffffff : 0x0);
				graphics.drawString(menuItems[i], menuX[i], 26 + i * 21,
				Graphics.TOP | Graphics.LEFT);
			}
			

      flushGraphics();			

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) { }
		}
		
		return selected;
	}

	/**
	 * Lets -5 toggle the highlighted option and -1 or -2 move between the three, until -7 returns;
	 * changes stay in checkedOptions.
	 */
	private void showOptions() 
	{
		// This local running shadows the field, so the loop also reads this.running to end when
		// the app stops.
		boolean running = true;
		int selected = 0, last = -5, f = 0;

		Sprite checkboxSprite = null;
		
		try {
			checkboxSprite = new Sprite(Image.createImage("/checkboxes.png"), 20, 20);
		} catch (Exception ex) {}
		
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		
		graphics.setColor(0xffffff);
		graphics.setFont(boldFont);
		graphics.drawString(menuItems[3], (screenWidth - boldFont.stringWidth(menuItems[3])) / 2, 18,
				Graphics.TOP | Graphics.LEFT);	
		graphics.drawString(labels[0], (screenWidth - 1) - boldFont.stringWidth(labels[0]),
				screenHeight - boldFont.getHeight(), Graphics.TOP | Graphics.LEFT);		
				
		graphics.setFont(plainFont);

		for (int i = 0; i < optionNames.length; i++) 
		{
			checkboxSprite.setPosition(22, 54 + i * 23);
			checkboxSprite.setFrame(checkedOptions[i] ? 1 : 0);
			checkboxSprite.paint(graphics);
			graphics.drawString(optionNames[i], 51, 56 + i * 23, Graphics.TOP | Graphics.LEFT);
		}			

		while (this.running && running) 
		{
			f++;
			
			graphics.setColor(backgroundColor);
			// Repaint the highlighted cell each tick so the blinking frame from the last tick is
			// erased.
			graphics.fillRect(20, 52+selected*23, 24, 24);
			
			checkboxSprite.setPosition(22, 54 + selected * 23);
			checkboxSprite.setFrame(checkedOptions[selected] ? 1 : 0);
			checkboxSprite.paint(graphics);
			
			if (key != last) 
			{
				last = key;
				if (last == -5)
					checkedOptions[selected] = !checkedOptions[selected];
				else if (last == -1) 
				{
					selected--;
					if (selected < 0)
						selected = optionNames.length - 1;
				} 
				else if (last == -2) 
				{
					selected++;
					if (selected == optionNames.length)
						selected = 0;
				}
				else if (last == -7) 
					running = false;
			}

			// Blink the selection frame
			if ((f & 2) == 0) {
				// f & 2 is zero for two ticks in every four, so at 100 ms per tick the frame shows
				// for about 200 ms and hides for 200 ms.
				graphics.setColor(0xffffff);
				graphics.drawRect(20, 52+selected*23, 23, 23);
				graphics.drawRect(21, 53+selected*23, 21, 21);
			}

			flushGraphics();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Shows the promotion image until key -7 is held at a poll.
	 */
	private void showPromo() {
		boolean running = true;
		Image ad = null;
		
		try {
			ad = Image.createImage("/promo.png");
		} catch (Exception ex) {}
		
		graphics.drawImage(ad, 0, 0, Graphics.TOP | Graphics.LEFT);
		

		graphics.setColor(0xffffff);
		graphics.setFont(boldFont);

		graphics.drawString(labels[0], (screenWidth - 1)
				- boldFont.stringWidth(labels[0]), screenHeight
				- boldFont.getHeight(), Graphics.TOP | Graphics.LEFT);

		flushGraphics();

		while (this.running && running) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			if (key == -7)
				running = false;
		}
	}

	/**
	 * Draws three columns of 52 pixels, one per skill level from x = 20, each listing that level's
	 * nine results in 15-pixel rows, then waits for -7.
	 */
	private void showTopResults() 
	{
		final int backColors[] = { 0xffffff , 0xe5e5e5 };
		boolean running = true;
		final int widths[] = { 52 };
		final String title[] = { "Top Results", "Easy", "Medium", "Hard" };

		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		graphics.setColor(0xffffff);
		graphics.setFont(boldFont);
		graphics.drawString(title[0], (screenWidth - boldFont.stringWidth(title[0])) / 2, 7,
				Graphics.TOP | Graphics.LEFT);		

		graphics.drawString(labels[0], (screenWidth - 1) - boldFont.stringWidth(labels[0]),
				screenHeight - boldFont.getHeight(), Graphics.TOP | Graphics.LEFT);		
		
		graphics.setFont(plainFont);

		final int startX = 20;

		for (int i = 0; i < 9; i++)
			graphics.drawString((i + 1) + ".", 3, 51 + i * 15, Graphics.TOP | Graphics.LEFT);
		
		for (int j = 0; j < 3; j++) 
		{
			graphics.setColor(0xffffff);
			graphics.setFont(plainFont);
			graphics.drawString(title[j+1], startX + j * widths[0]
					+ (widths[0] - plainFont.stringWidth(title[j+1])) / 2, 32,
					Graphics.TOP | Graphics.LEFT);
			
			graphics.setFont(smallFont);
			
			for (int i = 0; i < 9; i++) 
			{
				// Rows alternate between two shades according to whether i is odd.
				graphics.setColor(backColors[i & 1]);
				
				graphics.fillRect(startX + j * widths[0], 51 + i * 15, widths[0] - 2, 15);
				
				// A zero entry is an empty place and is left blank.
				if (results[j][i] != 0) 
				{
					graphics.setColor(0x0);
					String r = formatMoney(results[j][i]);
					graphics.drawString(r, startX + j * widths[0]
							+ (widths[0] - smallFont.stringWidth(r)) / 2, 51 + i * 15,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		flushGraphics();

		while (this.running && running) 
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			if (key == -7) 
				running = false;
		}
	}

	/**
	 * Returns true when the screen is left with -6, the start choice on the left, and false with
	 * -7; -5 or -4 cycle the selected value forward, -3 back, and -1 or -2 move between settings.
	 */
	private boolean showTableSetup( )
	{
		int selected = 0, yy, last = 0, last2 = 0, f = 0;
		
		boolean running = true, leaving = true;

		Image bar = null;

		try {
			bar = Image.createImage("/field.png");
		} catch (Exception ex) {
		}

		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		graphics.setColor(0xffffff);
		graphics.setFont(boldFont);
		graphics.drawString(labels[4], (screenWidth - boldFont.stringWidth(labels[4])) / 2, 22,
				Graphics.TOP | Graphics.LEFT);		

		graphics.drawString(labels[0], (screenWidth - 1) - boldFont.stringWidth(labels[0]),
				screenHeight - boldFont.getHeight(), Graphics.TOP | Graphics.LEFT);

		graphics.drawString(labels[6], 1, screenHeight - boldFont.getHeight(), Graphics.TOP
				| Graphics.LEFT);

		graphics.setFont(plainFont);
		
		graphics.setColor(0xffffff);

		for (int i = 0; i < settingNames.length; i++) 
		{
			graphics.drawImage(bar, 6, 54 + (i * 23), Graphics.TOP | Graphics.LEFT);
			
			graphics.drawString(settingNames[i], 80, 57 + i * 23, Graphics.TOP | Graphics.LEFT);
		}			
		
		// The clip keeps value text inside the field from x = 11 to 71, centred on x = 41.
		graphics.setClip(11, 0, 60, screenHeight);
		
		graphics.setColor(0x0);

		for (int i = 0; i < settingNames.length; i++) 
		{			
			graphics.drawString(optionValues[i][indices[i]], 41
					- plainFont.stringWidth(optionValues[i][indices[i]]) / 2, 57 + i * 23,
					Graphics.TOP | Graphics.LEFT);				
		}
		
		// Clearing key and starting last at 0 make a key still held from the menu count as new
		// input only after it changes.
		key = 0;

		while (this.running && running) {
			f++;
			
			yy = 57 + selected * 23;


			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(bar, 6, 54 + selected * 23, Graphics.TOP | Graphics.LEFT);
				
			graphics.setColor(0x0);
			graphics.setClip(11, 0, 60, screenHeight);
			graphics.setFont(plainFont);
			graphics.drawString(optionValues[selected][indices[selected]], 41 - plainFont
				.stringWidth(optionValues[selected][indices[selected]]) / 2, yy,
				Graphics.TOP | Graphics.LEFT);				
			graphics.setClip(0, 0, screenWidth, screenHeight);

			if (key != last) 
			{
				last = key;
				if (last == -5 || last == -4) {
					indices[selected]++;
					if (indices[selected] == optionValues[selected].length)
						indices[selected] = 0;
				} else if (last == -3) {
					indices[selected]--;
					if (indices[selected] < 0)
						indices[selected] = optionValues[selected].length - 1;
				} else if (last == -1) {
					selected--;
					if (selected < 0)
						selected = settingNames.length - 1;
				} else if (last == -2) {
					selected++;
					if (selected == settingNames.length)
						selected = 0;
				} else if (last == -7 || last == -6) {					
					// Only -6 sets leaving; -7 leaves with false.
					leaving = (last == -6);
					running = false;
				}
			} 

			// Blink the selection frame
			if ((f & 2) == 0) {
				graphics.setColor(0xffffff);
				graphics.drawRect(6, 54+selected*23, 69, 23);					
				graphics.drawRect(7, 55+selected*23, 67, 21);					
			}

			// last2 starts at 0, so the limit and balance lines draw on the first tick and then
			// only when the skill level changes.
			if (last2 != limitValues[indices[1]]) 
			{
				last2 = limitValues[indices[1]];
				graphics.setColor(backgroundColor);
				graphics.fillRect(0, 140, screenWidth, 40);
				
				graphics.setColor(0xffffff);
				graphics.setFont(smallFont);
				String str = "Limit: " + formatMoney(last2);	 
				graphics.drawString(str, (screenWidth - smallFont.stringWidth(str)) / 2, 140,
						Graphics.TOP | Graphics.LEFT);		

				// Balance is twenty times the limit, matching the buy-in set by startNewGame.
				str = "Balance: " + formatMoney(last2 * 20);	 
				graphics.drawString(str, (screenWidth - smallFont.stringWidth(str)) / 2, 155,
						Graphics.TOP | Graphics.LEFT);		
			}


			flushGraphics();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		return leaving;
	}

	
	/**
	 * Layout: three option booleans, three setting bytes, 27 result ints by level then place, a
	 * flag, and, if the flag is true, the saved GameState; loadState must read in this order.
	 */
	public byte[] saveState() 
	{
		ByteArrayOutputStream s = new ByteArrayOutputStream(320);
		try 
		{
			DataOutputStream d = new DataOutputStream(s);
			
			for (int i = 0; i < 3; i++)
				d.writeBoolean( checkedOptions[i]);
			
			for (int i = 0; i < 3; i++)
				d.writeByte(indices[i]);
			
			
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 9; j++)
					d.writeInt(results[i][j]);
			
			if (resumedState != null) 
			{
				d.writeBoolean(true);
				resumedState.write(d);
			} 
			else
				d.writeBoolean(false);
		} 
		catch (Exception ex) 
		{
			// On a write failure the bytes written so far are still returned.
			ex.printStackTrace();
		}
		return s.toByteArray();
	}

	/**
	 * Reads the layout written by saveState; if the data ends early, the fields read before the
	 * failure keep their new values and the rest keep their old ones.
	 */
	public void loadState(byte data[]) 
	{
		ByteArrayInputStream bain = new ByteArrayInputStream(data);
		try 
		{
			
			int i, j;
			DataInputStream s = new DataInputStream(bain);
			
			for (i = 0; i < 3; i++)
				checkedOptions[i] = s.readBoolean();
			
			for (i = 0; i < 3; i++)
				indices[i] = s.readByte();
			
			
			for (i = 0; i < 3; i++)
				for (j = 0; j < 9; j++)
					results[i][j] = s.readInt();
			
			// A set flag restores a pending game, so the next Play offers to resume it.
			if (s.readBoolean()) 
				resumedState = new GameState(s);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Inserts money into the level's row by shifting smaller or empty places down, e.g. into {500,
	 * 300, 0, ...} the value 400 lands at place 1, giving {500, 400, 300, ...}; a value not above
	 * the last filled place of a full row is dropped, and ties go after existing equal values.
	 */
	public void addResult(int money, int level) {
		if (results[level][8] < money || results[level][8] == 0) {
			int pos = 8;
			while (pos > 0
					&& (results[level][pos - 1] < money || results[level][pos - 1] == 0)) {
				results[level][pos] = results[level][pos - 1];
				pos--;
			}
			results[level][pos] = money;
		}
	}


	private void startNewGame() {
		// Empty the event ring so nothing from an earlier table is replayed.
		headIndex = tailIndex = 0;
		
		localSeat = -1;

		resumedState = null;

		game = new Table(this);

		canStart = true;

		// Setup chooses player count, level and speed; the buy-in is twenty times the level's
		// limit.
		if (showTableSetup()) {
			game.startGame(playerCounts[indices[0]], indices[1], indices[2]);
			
			buyIn = 20 * limitValues[indices[1]];
		} 
		else
			game.stopRunning();

		// playTable runs only if canStart is still set; cancelStart clears it.
		if (canStart)
			playTable();
	}

	/**
	 * Shows the resume prompt and blocks until resumeSaved clears resumedState; if the answer left
	 * canStart false, a new game is set up instead.
	 */
	private void resumeGame() {
		headIndex = tailIndex = 0;

		this.midlet.showResumePrompt();

		// Polls every 200 ms; another thread is expected to call resumeSaved.
		while (resumedState != null)
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}

		if (!canStart)
			startNewGame();
		else
			playTable();
	}

	/**
	 * On yes, a new Table is rebuilt from the saved state and takes its buy-in and seat; in both
	 * cases clearing resumedState releases the wait in resumeGame.
	 */
	public void resumeSaved(boolean doResume) {
		if (doResume) {
			game = new Table(this);
			canStart = true;

			buyIn = resumedState.buyIn;

			game.resume(resumedState);

			localSeat = resumedState.humanSeat;
		}

		resumedState = null;
	}
	
	/**
	 * Main play loop: each 70 ms frame passes the key to both screens, animates, flushes, and may
	 * handle one queued event, until playing is cleared by leaving, saving or queueLeave.
	 */
	private void playTable() 
	{
		final int FRAME_DELAY = 70 ;
		
		final int EVENT_DELAY = 400;
		
		int lastMode = -5;
		long nextEventTime = 0;
													
		// Clear any preselected action left from an earlier session.
		pendingBetType = -1;
							
		player.setEnabled(checkedOptions[0]);
		panelScreen.setTimerVisible(checkedOptions[2]);			
		playing = true;
		  
		tableScreen.setShowFaces(checkedOptions[1]);
		
		tableScreen.setTableState(tableState);
		panelScreen.setCompactLayout(checkedOptions[1]);
		panelScreen.startHand(tableState, buyIn, checkedOptions[0]);
		game.start(); // the table's thread starts once the panel it reports to is set up
		
		while (playing) 
		{
			// now is the frame's target end time; it decides when the next event may run and how
			// long to sleep.
			long now = System.currentTimeMillis() + FRAME_DELAY;
			
			tableScreen.handleKey(key);
			panelScreen.handleKey(key);
			
			tableScreen.tick();
			panelScreen.update();
	
			flushGraphics();
			
			// Events run one per frame and at least EVENT_DELAY apart; handlers that set
			// nextEventTime to now let the next event follow on the next frame.
			if (headIndex != tailIndex && now > nextEventTime) 
			{
				int type = events[headIndex][0];
				int parm1 = events[headIndex][1];
				int parm2 = events[headIndex][2];
				nextEventTime = now + EVENT_DELAY;
	
	 
				switch (type) 
				{
					 case NEW_HAND:
						// The stage is advanced before startHand reads the hand number.
						tableState.stage = tableState.nextStage;
						
						tableScreen.addMessage("Hand #" + parm1, 2);
						tableState.startHand(parm1);
						panelScreen.clearSeats();
						
						tableScreen.refresh();
						break;	
						
					case NEW_ROUND:
						// Rounds 3 to 5 print labels 10 to 12 through 7 + round; earlier rounds
						// print no name.
						pendingBetType = 0;
						tableState.round++;
						for (int i = 0; i < seatCount+1; i++)
							tableState.seatActive[i] = false;
						
						if (tableState.round > 2)
						{
							tableState.lastActedSeat = tableState.buttonSeat;
							tableScreen.addMessage(labels[7+tableState.round], 2);	
						}
						
						tableScreen.advanceTurn();
						panelScreen.showBetOptions();
						break;
											
					case CALL:
						player.play(1);
						if (parm1 == localSeat)
							tableScreen.addMessage("You call", 0);
						else
							tableScreen.addMessage(tableState.seatNames[parm1] + " calls", 0);
							
						// A call pays only the difference: with the highest bet at 200 and 50
						// already in, the bankroll drops by 150 and the seat's bet becomes 200.
						tableState.seatBankrolls[parm1] -= tableState.highestBet - tableState.seatBets[parm1];
						tableState.seatBets[parm1] = tableState.highestBet;
						tableScreen.showBet(parm1, 4); 
						
						panelScreen.showBetOptions();
						break;
						
					case CHECK:
						player.play(0);
						if (parm1 == localSeat)
							tableScreen.addMessage("You check", 0);	
						else
							tableScreen.addMessage(tableState.seatNames[parm1] + " checks", 0);
						tableScreen.showBet(parm1, 3); 
						panelScreen.showBetOptions();
						break;
						
					case FOLD:
						player.play(3);
						if (parm1 == localSeat)
							tableScreen.addMessage("You fold", 0);	
						else
							tableScreen.addMessage(tableState.seatNames[parm1] + " folds", 0);
						tableState.holeCards[parm1][0] = -2;
						tableState.holeCards[parm1][1] = -2;
						tableScreen.showBet(parm1, 0); 
						
						if (parm1 == localSeat)
							panelScreen.clearHoleCards();
						panelScreen.showBetOptions();
						break;
						
					case BET:
						player.play(2);
						// In round 1 bets are blinds: below the big blind is named small blind,
						// equal is big blind, above is a plain blind, and the amount becomes the
						// highest bet.
						if (tableState.round == 1)
						{
							int blindLabel = 0;
							if (parm2 < tableState.bigBlind)
								blindLabel = 16;
							else
								if (parm2 == tableState.bigBlind)
									blindLabel = 17;
								else
									blindLabel = 18;
							
							tableState.highestBet = parm2;
							
							if (parm1 == localSeat)
								tableScreen.addMessage("You post " +
										labels[blindLabel], 0);
							else
								tableScreen.addMessage(tableState.seatNames[parm1]
									+ " posts " +  labels[blindLabel], 0);
								
							tableState.seatBets[parm1] += parm2;
							tableState.seatBankrolls[parm1] -= parm2;
						
							tableScreen.showBet(parm1, -1); 
						}
						else
						{
							// A seat that had matched the highest bet is betting, so the highest
							// bet grows by the amount; otherwise the amount is added on top of its
							// own bet as a raise.
							if (tableState.highestBet == tableState.seatBets[parm1])
							{
								tableState.highestBet += parm2;
								
								if (parm1 == localSeat)
									tableScreen.addMessage("You bet " + formatMoney(parm2), 0);
								else
									tableScreen.addMessage(tableState.seatNames[parm1] + " bets " + formatMoney(parm2), 0);
											
								tableState.seatBets[parm1] += parm2;
								tableState.seatBankrolls[parm1] -= parm2;
								
								tableScreen.showBet(parm1, 5);
							}
							else
							{
								// The amount is the chips added, not the target: with 100 in and
								// the highest at 200, adding 300 makes both 400 and prints raises
								// to $4.
								tableState.seatBets[parm1] += parm2;
								tableState.highestBet = tableState.seatBets[parm1];
								
								if (parm1 == localSeat)
									tableScreen.addMessage("You raise to " + formatMoney(tableState.seatBets[parm1]), 0);
								else
									tableScreen.addMessage(tableState.seatNames[parm1] + " raises to " + formatMoney(tableState.seatBets[parm1]), 0);
								
								tableState.seatBankrolls[parm1] -= parm2; 
								tableState.seatBets[parm1] = tableState.highestBet;
								
								tableScreen.showBet(parm1, 1); 
							}
						}
						
						panelScreen.setBet(tableState.highestBet);
						panelScreen.showBetOptions();
						break;
						
					case ALL_IN:
						player.play(2);
						if (parm1 == localSeat)
							tableScreen.addMessage("You are All In", 0);
						else
							tableScreen.addMessage(tableState.seatNames[parm1] + " is All In", 0);
						
						// The whole bankroll moves into the bet, and the highest bet rises only if
						// this total exceeds it.
						tableState.seatBets[parm1] += tableState.seatBankrolls[parm1];
						tableState.seatBankrolls[parm1] = 0;
						
						if (tableState.seatBets[parm1] > tableState.highestBet)
							tableState.highestBet = tableState.seatBets[parm1];
						
						tableScreen.showBet(parm1, 2);
						panelScreen.showBetOptions();
						break;		
						
					case REVEAL_CARD:
						player.play(4);
						// Card reveals do not wait EVENT_DELAY, so dealing runs one card per
						// frame.
						nextEventTime = now;
													
						// A negative seat means a board card, placed in the first free slot; panel
						// slots 0 and 1 hold the local hole cards, so board slots are offset by 2.
						if (parm1 < 0)
						{
							int index;
							for (index = 0; tableState.boardCards[index] >= 0; index++);
							
							tableState.boardCards[index] = parm2;
							panelScreen.setCardSlot(index + 2, parm2);
							tableScreen.drawCard(-1, index, parm2);
						}
						else
						{
							int slot = 0;
							// Second slot is used when a face-down card finds the first already
							// face-down (-1), or a face-up card finds a different face-up card
							// there; otherwise the card goes to slot 0.
							if ((parm2 < 0 && tableState.holeCards[parm1][0] == -1)
								|| (parm2 >= 0 && 
									tableState.holeCards[parm1][0] >= 0 && tableState.holeCards[parm1][0] != parm2))
							{
								slot = 1;
								
								// After round 4 a second hole card is a showdown reveal, so the
								// seat is redrawn and the next event waits 600 ms more.
								if (tableState.round > 4)
								{
									nextEventTime += 600;
								
									tableScreen.redrawSeat(parm1);
								}
							}
						
							tableState.holeCards[parm1][slot] = parm2;
							
							tableScreen.drawCard(parm1, slot, parm2);
							
							if (parm1 == localSeat)
								panelScreen.setCardSlot(slot, parm2);
						}
						break;

					case COLLECT_BETS:
						tableState.pot = parm1;
						
						// Bets are swept into the pot and the highest bet resets for the next
						// round.
						for (int i = 0; i < seatCount+1; i++)
							tableState.seatBets[i] = 0;
						
						tableState.highestBet = 0;
						
						panelScreen.setPot(parm1);
						panelScreen.setBet(0);

						break;

					case MOVE_BUTTON:
						tableState.buttonSeat = parm1;
						tableScreen.setFocusSeat(parm1);
						nextEventTime = now;
						break;					
						
					case ACT_TIMER:
						// A preselected action answers the prompt without asking the player
						if (pendingBetType == 1 || (pendingBetType == 2 && currentBet >= parm1) || (pendingBetType == 3 && currentBet >= parm2))
						{
							// Pending type 1 sends mode 0 when there is an amount to call and mode
							// 1 when there is none; type 3 sends mode 2 with the raise, and type 2
							// sends mode 1.
							if (pendingBetType == 1 && parm1 > 0)
								requestAction(0, 0);
							else
								if (pendingBetType == 3)
									requestAction(2, parm2);
								else
									requestAction(1, parm1);
						}
						else
						{
							// Without a matching preselection, play the alert and run the
							// countdown to the deadline stored by queueTimedAction.
							player.play(5);
							panelScreen.startCountdown(parm1, parm2, timestamp);
						}
						break;
	
					case SLIDE_CHIPS:
						// Chip slides from queueCollectBets pass 0 and highlight; those from
						// queueShowdown pass 1 and do not.
						tableScreen.setHighlight(parm1, parm2 == 0);
						nextEventTime = now;
						break;	
							
					case WIN:
						// parm1 packs the hand rank in the high bits and the seat in the low 4 bits
						int rank = ((parm1-(parm1&0xf))/16);
						int winner = parm1&0xf;
												
						String message;						
						if (winner == localSeat)
						{
							player.play(6);
							// A negative rank names the winner without a hand.
							if (rank >= 0)
								message = "You win " + formatMoney(parm2) + " with " + handRanks[rank];
							else
								message = "You win " + formatMoney(parm2);
						}
						else
							if (rank >= 0)
								message = tableState.seatNames[winner] + " wins " + formatMoney(parm2) + " with " + handRanks[rank];
							else
								message = tableState.seatNames[winner] + " wins " + formatMoney(parm2);
										
						tableScreen.addMessage(message, 0);
						
						panelScreen.showMessage(message, false);
						
						// Winnings go straight to the bankroll; the pot shown on the panel is set
						// by other events.
						tableState.seatBankrolls[winner] += parm2;
						
						tableScreen.clearSeatChips(winner, parm2);
						
						nextEventTime = now;						
						break;
			
					case INIT_HAND:
						// -2 marks an empty hole card and -1 an empty board slot, the values the
						// REVEAL_CARD search and slot choice expect.
						tableState.actingSeat = -1;
					
						for (int i = 0; i < seatCount+1; i++)
							for (int j = 0; j < 2; j++)
								tableState.holeCards[i][j] = -2;
						
						for (int j = 0; j < 5; j++)
							tableState.boardCards[j] = -1;
							
						panelScreen.clearSeats();
						tableScreen.redrawTable();
					
						// The table's next round starts from here, after the showdown events
						// queued before INIT_HAND have been shown.
						game.beginRound();
						break;						
					
					case SIT_DOWN:
						tableState.seatBankrolls[parm1] = parm2;
						tableScreen.redrawSeat(parm1);
						if (parm1 == localSeat)
						{
							// Chips brought by the local seat come out of its remaining buy-in.
							buyIn -= parm2;
							setAutoDeal(true);
						}
						break;
						
					case LEAVE_TABLE:
						tableState.seatStatus[parm1] = 0;
						tableScreen.onPlayerLeave(parm1);
						panelScreen.refreshBettingPanel();
						game.leave(parm1);
						
						// The local seat leaving ends the play loop.
						if (localSeat == parm1)
							playing = false;
						break;
						
					case SIT_IN:
						tableState.seatBets[parm1] = 0;
						tableState.seatBankrolls[parm1] = parm2;
						// Sitting in clears the seat's bet and sets its status to 2.
						tableState.seatStatus[parm1] = 2;
						tableScreen.onPlayerSitDown(parm1);
						panelScreen.refreshBettingPanel();
						break;
					
					case SIT_OUT:
						tableState.seatStatus[parm1] = parm2;
						tableScreen.onPlayerSitInOut(parm1);
						if (localSeat ==  parm1)
						{
							// Status 1 for the local seat resets the panel's menu item.
							if (parm2 == 1)
								panelScreen.resetMenuItem();
						}
						break;		
						
					case DELAY:
						// Holds the queue 1500 ms, e.g. after showdown chips before the next hand.
						nextEventTime = now + 1500;
						break;
				}
					
				// Advance past the handled event, wrapping from 127 to 0.
				headIndex = (headIndex + 1) & 127;
			}
			
			// Sleep until the frame's target time, but at least 10 ms so other threads get time
			// when a frame runs late.
			long delta = now-System.currentTimeMillis();
			try 
			{
				if (delta < 10)
					Thread.sleep(10);
				else
					Thread.sleep(delta);
			} 
			catch (InterruptedException e) 
			{
			}
			
		}
		
		game.stopRunning();
		
		// Records the gain or loss against twenty big blinds, except when the session is being
		// saved or no result changed.
		if (localSeat >= 0 && resumedState == null && tableState.seatBankrolls[localSeat] != tableState.bigBlind * 20)
			addResult(tableState.seatBankrolls[localSeat] - tableState.bigBlind * 20, tableState.level);
		
		// A saved session shows the three-line note for 3 seconds before the menu returns.
		if (resumedState != null) 
		{
			graphics.setColor(0x0);
			graphics.fillRect(10, 40, 156, 60);
			graphics.setColor(0xffffff);
			graphics.setFont(plainFont);
			graphics.drawRect(9, 39, 157, 61);
			for (int i = 0; i < 3; i++)
				graphics.drawString(labels[13 + i], (screenWidth - plainFont
						.stringWidth(labels[13 + i])) / 2,
						45 + i * 16, Graphics.TOP | Graphics.LEFT);

			flushGraphics();

			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Writes at the tail and advances it; playTable reads at the head on its own thread.
	 */
	private void queueEvent(int code, int parm1, int parm2) 
	{
		events[tailIndex][0] = code;
		events[tailIndex][1] = parm1;
		events[tailIndex][2] = parm2;

		tailIndex = (tailIndex + 1) & 127;
	}
	
	
	public void setSoundEnabled(boolean mode) 
	{
		player.setEnabled(mode);
	}
	
	public void setViewMode(int mode)
	{
		tableScreen.setMode(mode);	
		panelScreen.setLayoutMode(mode);
	}
	
	public void queueNewHand(int num)
	{
		queueEvent(NEW_HAND, num, 0);
	}
		
	public void queueNextRound()
	{
		queueEvent(NEW_ROUND, 0, 0);
	}

	public void queueCall(int seat)
	{
		queueEvent(CALL, seat, 0);
	}
	
	public void queueCheck(int seat)
	{
		queueEvent(CHECK, seat, 0);
	}
	
	public void queueFold(int seat)	
	{
		queueEvent(FOLD, seat, 0);
	}
		
	public void queueBet(int amount, int seat)
	{
		queueEvent(BET, seat, amount);			
	}
	
	public void queueAllIn(int seat)
	{
		queueEvent(ALL_IN, seat, 0);	
	}	
		
	/**
	 * Queues each payout as a WIN with seat plus 16 times rank (entry 1 seat, entry 2 rank, entry
	 * 0 amount), then chip slides for 7 down to -1, a pause, and the reset for the next hand.
	 */
	public void queueShowdown(int[][] payouts, int count)
	{
		for (int i = 0; i < count; i++)
			queueEvent(WIN, payouts[i][1] + 16 * payouts[i][2], payouts[i][0]);
		 
		for (int i = 7; i >= -1; i--)
			queueEvent(SLIDE_CHIPS, i, 1);
		
		queueEvent(DELAY, 0, 0);
					
		queueEvent(INIT_HAND, 0, 0);
	}
			
	public void queueHoleCard(int card, int seat)
	{
		queueEvent(REVEAL_CARD, seat, card);	
	}
		
	public void queueCollectBets(int pot)
	{
		queueEvent(COLLECT_BETS, pot, 0);
		
		for (int i = 0; i < 8; i++)
			queueEvent(SLIDE_CHIPS, i, 0);
	}
	
	public void queueButton(int seat)
	{
		queueEvent(MOVE_BUTTON, seat, 0);	
	}
										
	public void queueChips(int seat, int chips)
	{
		queueEvent(SIT_DOWN, seat, chips);	
	}
	
	public void queueLeave(int seat)
	{
		// A negative seat stops the play loop at once instead of queueing an event.
		if (seat >= 0)
			queueEvent(LEAVE_TABLE, seat, 0);
		else
			playing = false;
	} 
	
	public void queueJoin(int seat, String name, int chips)
	{
		// The name is stored right away so it is ready when the queued SIT_IN is drawn.
		tableState.seatNames[seat] = name; 
		queueEvent(SIT_IN, seat, chips);	
	}
	
	public void queueStatus(int seat, int state)
	{
		queueEvent(SIT_OUT, seat, state);
	}	
	

	public void queueTimedAction(int toCall, int raise, long deadline)
	{
		// Only one deadline is kept; it is read when ACT_TIMER is handled.
		timestamp = deadline;
		queueEvent(ACT_TIMER, toCall, raise);
	}
	
	public void showReserved(int rake) {
		panelScreen.setRake(rake);
	}	
	
	public void showPotTotal(int pot) {
		panelScreen.setPot(pot);
	}
	
	/**
	 * Closes the panel's action prompt and passes only mode to the table.
	 */
	public void requestAction(int mode, int parm)
	{
		panelScreen.cancelAction();
		game.actOn(mode);
	}
	
	/**
	 * If the table accepts the seat, the human takes it with 0 chips and the panel asks for a
	 * buy-in, defaulting to the full remaining amount.
	 */
	public void joinSeat(int seat) {
		if (game.sitHuman(seat)) {
			this.localSeat = seat;

			tableState.seatNames[seat] = humanName;

			queueEvent(SIT_IN, seat, 0);	
			
			this.panelScreen.showPrompt(buyIn);
			
			setBuyIn(buyIn);
		}
	}
	
	public void setBuyIn(int buyIn) {
		game.setHumanBet(buyIn);
	}

	public void setAutoDeal(boolean mode) {
		game.setHumanReady(mode);
	}

	/**
	 * Clears canStart whatever status is passed.
	 */
	public void cancelStart(boolean status) {
		canStart = false;
	}

	/**
	 * Key callbacks only record the latest code; the running screen's loop acts on it at its next
	 * poll.
	 */
	public void keyPressed(int k) {
		key = k;
	}

	public void keyReleased(int k) {
		key = 0;
	}


	public void leaveTable() {
		playing = false;
	}
	
	public void saveSession() 
	{
		game.requestSave();
	}

	/**
	 * Keeps the buy-in with the saved state, marks the session as saved and ends the play loop.
	 */
	public void setSavedGame(GameState gs) {
		gs.buyIn = buyIn;
		this.resumedState = gs;
		this.playing = false;
	}

	/**
	 * Amounts are cents: 250 gives $2.50, 1000 gives $10, 0 gives $0 and -150 gives -$1.50.
	 */
	public String formatMoney(int amount) 
	{
		StringBuffer sb = new StringBuffer(16);
		if (amount < 0) 
		{
			sb.append('-');
			amount = -amount;
		}

		sb.append('$');
		if (amount == 0)
			sb.append('0');
		else
			if (amount % 100 == 0)
				sb.append(amount / 100);
			else 
				{
					// A single-digit amount gets a leading zero so two digits follow the point: 5
					// becomes $05 and then $.05.
					if (amount < 10)
						sb.append('0');
					sb.append(amount);
					// The point goes before the last two digits, so 12345 gives $123.45.
					sb.insert(sb.length() - 2, '.');
				}
		
		return sb.toString();
	}

	public void playAlertSound() {
		player.play(5);
	}

	
	/**
	 * Must be set before playTable, which hands this snapshot to both screens and updates it on
	 * every event.
	 */
	public void setTableState(GameSnapshot tableState) {
		this.tableState = tableState;
	}
	
}
