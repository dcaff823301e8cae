package ex.util;

import ex.Client;
import ex.Sfp;
import ex.platform.PlatformCore;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Polls the card until stopMonitor(): getUpdate, runUpdate on the event thread, startWait,
 * finishWait, and again.
 */
public class MonitorThread extends Thread
{
	/** The SFP callbacks. */
	private final Sfp sfpCalls;
	/** What each poll calls. */
	private final MonitorCalls calls;
	/** Connected client. */
	private final Client client;
	/** Slot of the card. */
	private final int slot;
	/** False once stopMonitor() is called. */
	private volatile boolean running = true;

	/** The calls a monitor makes. */
	public interface MonitorCalls
	{
		/** Called once before polling. */
		void start (Client client, int slot) throws IOException;
		/** Called after each update. */
		void startWait (Client client, int slot) throws IOException;
		/** Waits before the next poll. */
		void finishWait (Client client, int slot) throws IOException, InterruptedException;
		/** Reads the card, off the event thread. */
		void getUpdate (Client client, int slot) throws IOException;
		/** Shows what getUpdate read, on the event thread. */
		void runUpdate();
	}

	/**
	 * Monitor of the connected client and slot of the sfp.
	 */
	public MonitorThread (Sfp sfpCalls, MonitorCalls calls) throws IOException
	{
		super ("Monitor");
		this.sfpCalls = sfpCalls;
		this.calls = calls;
		this.client = sfpCalls.getConnectedClient();
		this.slot = sfpCalls.getSlot();
		setDaemon (true);
	}

	/** Polls until stopMonitor(). */
	@Override
	public void run()
	{
		try
		{
			calls.start (client, slot);
		}
		catch (IOException e)
		{
			warn (e);
		}
		try
		{
			while (running)
			{
				try
				{
					calls.getUpdate (client, slot);
					if (running)
						SwingUtilities.invokeAndWait (calls::runUpdate);
				}
				catch (IOException | InvocationTargetException e)
				{
					warn (e);
				}
				try
				{
					calls.startWait (client, slot);
					calls.finishWait (client, slot);
				}
				catch (IOException e)
				{
					warn (e);
				}
			}
		}
		catch (InterruptedException e)
		{
		}
	}

	/** Shows a failed call as a status warning while the monitor runs. */
	private void warn (Exception e)
	{
		if (running)
		{
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			sfpCalls.statusWarning ("Failed to monitor device: " + PlatformCore.getMessage (cause));
		}
	}

	/** Ends polling promptly. */
	public void stopMonitor()
	{
		running = false;
		interrupt();
	}
}
