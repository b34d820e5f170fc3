/**
 * Runs a table loop thread that calls the bot's update every 150 ms once a game exists, and
 * forwards screen actions for the local seat to that bot.
 */
public class Table extends Thread
{
	public boolean running;
	
	public TableCanvas screen;
	public GameSnapshot state;
	public PokerBot bot = null;

	public Table( TableCanvas screen)
	{
		this.screen = screen;
		running = true;
	}
	
	public void run()
	{
		while( running)
		{
			if( bot != null) bot.update();

			pause( 150);
		}
	}

	public void pause( long delay)
	{
		try
		{
			Thread.sleep( delay);
		}
		catch( InterruptedException e){}
	}

	public void stopRunning()
	{
		running = false;
		screen.cancelStart( true);
	}

	public void startGame( int players, int level, int speed)
	{
		// The snapshot is given to the screen before the bot exists. Until startGame or resume
		// runs, bot is null and every forwarding method below throws NullPointerException.
		state = new GameSnapshot( level, PokerBot.stakes[level], players);
		screen.setTableState( state);

		bot = new PokerBot( this, players, level, speed);

	}

	public void resume(GameState saved)
	{
		bot = new PokerBot( this, saved);

		state = new GameSnapshot( bot);
		screen.setTableState( state);
	}

	public boolean sitHuman(int i)
	{
		return bot.seatPlayer(i, screen.humanName);
	}

	public void setHumanBet( int bet)
	{
		bot.setBet( screen.localSeat, bet);
	}

	public void setHumanReady( boolean ready)
	{
		// Status 1 is queued for ready and 2 for not ready, before the bot is told.
		screen.queueStatus( screen.localSeat, ready ? 1 : 2);
		bot.setSeatReady( screen.localSeat, ready);
	}

	public void actOn( int action)
	{
		bot.act( action, screen.localSeat);
	}

	public void requestSave()
	{
		bot.requestSave();
	}

	public void leave( int seat)
	{
		bot.vacateSeat( seat);
	}

	public void beginRound()
	{
		bot.startRound();
	}
}
