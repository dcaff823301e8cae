package ex.swing;

import ex.Sfp;
import ex.platform.PlatformCore;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Runs a widget's setter off the event thread and shows a failure as a status warning.
 */
class SetterWorker<T> extends SwingWorker<T,Void>
{
	/** The SFP callbacks. */
	private final Sfp sfpCalls;
	/** Name of the value set, for the warning. */
	private final String name;
	/** Sets the value. */
	private final Callable<T> setter;

	/** Worker setting the named value by the call. */
	SetterWorker (Sfp sfpCalls, String name, Callable<T> setter)
	{
		this.sfpCalls = sfpCalls;
		this.name = name;
		this.setter = setter;
	}

	/** Runs the setter, off the event thread. */
	@Override
	protected T doInBackground() throws Exception
	{
		return setter.call();
	}

	/** Called on the event thread with what the setter returned. */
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
