/*
 * Plays one of a set of preloaded sounds on a background thread. play records a requested index,
 * and run polls every 100 ms, stops the sound in progress and starts the newest request, so
 * requests made within one poll collapse to the last.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer extends Thread
{
	private Player[] players;
	private volatile boolean running = true;
	private volatile boolean enabled;
	private volatile int pending = -1;
	private int current = -1;

	public SoundPlayer( String[] resources, String[] types)
	{
		int count = resources.length;

		players = new Player[count];
		// If any player fails to load, it and the ones after it are left null; starting one of
		// those later throws inside run and is ignored.
		try
		{
			for(int i=0; i<count; ++i)
			{
				InputStream is = getClass().getResourceAsStream( resources[i]);
				players[i] = Manager.createPlayer( is, types[i]);
				players[i].realize();
			}
		}
		catch( Exception e){}		// ignore errors
	}

	public void run()
	{
		while( running)
		{
			if (pending >= 0)
			{
				int next;
				synchronized( this) { next = pending; pending = -1; }
				try
				{
					if (current >= 0)
					{
						players[current].stop();
						if( current != next) players[current].deallocate();
					}

					players[next].start();
					current = next;
				}
				catch (Exception e) {}
			}
			
			try
			{
				Thread.sleep( 100);
			}
			catch( InterruptedException e){}
		}
	}
	
	public void setEnabled( boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public synchronized void play( int id)
	{
		if( enabled) pending = id;
	}
	
	public void stopRunning()
	{
		running = false;
	}
}
