package ex;

import ex.platform.PlatformCore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Soft Front Panel for the card in one slot: its tabs above a status line with a busy indicator.
 */
public abstract class DefaultSfp extends JPanel implements Sfp
{
	private static final long serialVersionUID = -1L;

	/** Client connected to the chassis, or null. */
	private volatile Client client = null;
	/** Slot of the card. */
	private int slot;
	/** Chassis number. */
	private int chassis;
	/** Starts not yet finished; read and written on the event thread. */
	private int busy = 0;

	// gui

	/** Holds the tabs. */
	private JTabbedPane tabbedPane = null;
	/** Status line. */
	private JLabel statusLabel = null;
	/** Busy indicator. */
	private JProgressBar progressBar = null;

	/** The tab selected at start. */
	protected abstract Component getDefaultTab();
	/** The tabs, each titled by its name. */
	protected abstract Component[] getTabs();
	/** Window title. */
	public abstract String getTitle();
	/** Version of this Soft Front Panel. */
	public abstract String getVersion();
	/** Probes the slot and returns the type of card that answers. */
	protected abstract Slot.Type query (Client client, int slot, int chassis) throws IOException;

	/**
	 * Runs the sfp in a window of its own, connected to HOST PORT SLOT CHASSIS from args.
	 */
	public static void initStandalone (final DefaultSfp sfp, String[] args)
	{
		final int port, slot, chassis;
		try
		{
			if (args.length < 4)
				throw new NumberFormatException();
			port = Integer.parseInt (args[1]);
			slot = Integer.parseInt (args[2]);
			chassis = Integer.parseInt (args[3]);
		}
		catch (NumberFormatException e)
		{
			System.err.println ("Usage: java Sfp HOST PORT SLOT CHASSIS");
			System.exit (2);
			return;
		}
		SwingUtilities.invokeLater (() ->
		{
			final JFrame frame = new JFrame (sfp.getTitle());
			frame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener (new WindowAdapter()
			{
				@Override
				public void windowClosing (WindowEvent event)
				{
					sfp.close();
					frame.dispose();
					System.exit (0);
				}
			});
			sfp.initialize();
			frame.add (sfp);
			frame.pack();
			frame.setSize (Math.max (frame.getWidth(), 640), frame.getHeight());
			frame.setVisible (true);
			sfp.connect (args[0], port, slot, chassis);
		});
	}

	/**
	 * Lays out the tabs above the status line.
	 */
	private void initialize()
	{
		JPanel statusBar = new JPanel (new BorderLayout());
		statusBar.add (getStatusLabel(), BorderLayout.CENTER);
		statusBar.add (getProgressBar(), BorderLayout.EAST);

		this.setLayout (new BorderLayout());
		this.add (getTabbedPane(), BorderLayout.CENTER);
		this.add (statusBar, BorderLayout.SOUTH);
	}

	/** Tabbed pane of getTabs(), the default tab selected. */
	private JTabbedPane getTabbedPane()
	{
		if (tabbedPane == null)
		{
			tabbedPane = new JTabbedPane();
			for (Component tab : getTabs())
				tabbedPane.addTab (tab.getName(), tab);
			tabbedPane.setSelectedComponent (getDefaultTab());
		}
		return tabbedPane;
	}

	/** Status line text. */
	private JLabel getStatusLabel()
	{
		if (statusLabel == null)
			statusLabel = new JLabel (" ");
		return statusLabel;
	}

	/** Busy indicator. */
	private JProgressBar getProgressBar()
	{
		if (progressBar == null)
			progressBar = new JProgressBar();
		return progressBar;
	}

	/**
	 * Connects to the chassis at host and port and probes the slot off the event thread; the
	 * panels start when the card answers. Call on the event thread.
	 */
	public void connect (final String host, final int port, int slot, int chassis)
	{
		this.slot = slot;
		this.chassis = chassis;
		progressStart();
		statusInfo ("Connecting to " + host + ":" + port + "...");
		new SwingWorker<Slot.Type,Void>()
		{
			@Override
			public Slot.Type doInBackground() throws IOException
			{
				client = new Client (host, port);
				return query (client, DefaultSfp.this.slot, DefaultSfp.this.chassis);
			}

			@Override
			public void done()
			{
				progressFinish();
				try
				{
					Slot.Type type = get();
					statusInfo (type + " card answered in slot " + DefaultSfp.this.slot + ".");
					for (Component tab : getTabs())
						if (tab instanceof SfpPanel)
							((SfpPanel) tab).start();
				}
				catch (InterruptedException e)
				{
				}
				catch (ExecutionException e)
				{
					statusWarning ("Failed to connect to slot " + DefaultSfp.this.slot + " at " + host + ":" + port +
						": " + PlatformCore.getMessage (e));
				}
			}
		}.execute();
	}

	/**
	 * Stops the started panels, closes all panels and then the connection. Call on the event
	 * thread.
	 */
	public void close()
	{
		for (Component tab : getTabs())
		{
			if (tab instanceof SfpPanel)
			{
				SfpPanel panel = (SfpPanel) tab;
				if (panel.isStarted())
					panel.stop();
				panel.close();
			}
		}
		try
		{
			if (client != null)
				client.close();
		}
		catch (IOException e)
		{
		}
	}

	// ----- Sfp -----

	/** The connected client; an IOException while not connected. */
	public Client getConnectedClient() throws IOException
	{
		if (client == null)
			throw new IOException ("Not connected");
		return client;
	}

	/** Slot of the card. */
	public int getSlot()
	{
		return slot;
	}

	/** Chassis number. */
	public int getChassis()
	{
		return chassis;
	}

	/** Runs the busy indicator until the matching progressFinish. */
	public void progressStart()
	{
		SwingUtilities.invokeLater (() -> getProgressBar().setIndeterminate (++busy > 0));
	}

	/** Ends one progressStart. */
	public void progressFinish()
	{
		SwingUtilities.invokeLater (() -> getProgressBar().setIndeterminate (--busy > 0));
	}

	/** Shows the text in the status line. */
	public void statusInfo (String text)
	{
		status (text, null);
	}

	/** Shows the text in the status line as a warning. */
	public void statusWarning (String text)
	{
		status ("Warning: " + text, Color.RED);
	}

	/** Shows the text in the status line in this colour, or the default one for null. */
	private void status (final String text, final Color color)
	{
		SwingUtilities.invokeLater (() ->
		{
			getStatusLabel().setForeground (color);
			getStatusLabel().setText (text);
			getStatusLabel().setToolTipText (text);
		});
	}
}
