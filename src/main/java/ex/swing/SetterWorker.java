package ex.swing;

import ex.Sfp;
import ex.platform.PlatformCore;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Runs a widget's setter off the event thread and shows a failure as a status warning.
 */
abstract class SetterWorker<T> extends SwingWorker<T,Void>
{
	/** The SFP callbacks. */
	private final Sfp sfpCalls;
	/** Name of the value set, for the warning. */
	private final String name;

	/** Worker setting the named value. */
	SetterWorker (Sfp sfpCalls, String name)
	{
		this.sfpCalls = sfpCalls;
		this.name = name;
	}

	/** Called on the event thread with what doInBackground returned. */
	protected void succeeded (T value)
	{
	}

	// event dispatch thread
	@Override
	protected void done()
	{
		try
		{
			succeeded (get());
		}
		catch (InterruptedException e)
		{
		}
		catch (ExecutionException e)
		{
			sfpCalls.statusWarning ("Failed to set " + name + ": " + PlatformCore.getMessage (e));
		}
	}
}
