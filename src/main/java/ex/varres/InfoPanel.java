package ex.varres;

import ex.Client;
import ex.Sfp;
import ex.SfpPanel;
import ex.platform.PlatformCore;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
import javax.swing.text.html.parser.ParserDelegator;

/** Info panel. */
public class InfoPanel extends JPanel implements SfpPanel
{
	public static final long serialVersionUID = -1L;

	/** The SFP callbacks. */
	private Sfp sfpCalls = null;

	/**
	 * Is this panel started?
	 * This panel is either started or stopped.
	 */
	private boolean isStarted = false;

	// device info
	
	private URL logoUrl = null;
	private String firmwareVersion = null;
	private String hardwareVersion = null;
	private String manufacturer = null;
	private String model = null;
	private String description = null;

	// gui

	/** Container for text pane. */
	private JScrollPane scrollPane = null;
	/** Text area holding device information. */ 
	private JTextPane textPane = null;
	
	/**
	 * Constructor uses sfp callbacks.
	 */
	public InfoPanel (Sfp sfpCalls)
	{
		// Must be set before initialize(), because updateTextPane reads the version through
		// sfpCalls.
		this.sfpCalls = sfpCalls;

		initialize();
	}

	/**
	 * Initialize panel.
	 */
	private void initialize()
	{
		// layout
		
		this.setLayout (new BorderLayout());
		this.add (getScrollPane(), BorderLayout.CENTER);
		
		// populate text
		
		updateTextPane();
	}
	
	/** Text area container. */
	private JScrollPane getScrollPane()
	{
		if (scrollPane == null)
		{
			scrollPane = new JScrollPane();
			scrollPane.setViewportView (getTextPane());
		}
		return scrollPane;
	}
	
	/**
	 * Create and initialize text area.
	 */
	private JTextPane getTextPane()
	{
		if (textPane == null)
		{
			// create an HTML parser delegator before the html text pane
			new ParserDelegator();
			
			textPane = new JTextPane();
			textPane.setEditable (false);
			// Set before any setText, so the markup from updateTextPane renders as HTML instead of
			// appearing literally.
			textPane.setContentType ("text/html");
		}
		return textPane;
	}

	// ----- SFP panel callbacks -----

	/**
	 * Close this panel.
	 */
	public void close()
	{
	}
	
	/**
	 * Return true if this panel is started.
	 */
	public boolean isStarted()
	{
		return isStarted;
	}

	/**
	 * Call with true to lock or false to unlock panel.
	 */
	public void locked (boolean value)
	{
	}
	
	/**
	 * Start up this panel.
	 * Collect version information from the connected device
	 * and use it to update the state of the panel.
	 */
	public void start()
	{
		isStarted = true;
		// Paired with progressFinish in done(), which runs on the event thread whether the query
		// succeeded or failed.
		sfpCalls.progressStart();
		
		new SwingWorker<Void,Void> ()
		{
			@Override
			public Void doInBackground() throws IOException
			{
				// Device I/O runs off the event dispatch thread. The fields it sets are read in
				// done() only after get() returns.
				updateGlobals();
				return null;
			}
			
			// event dispatch thread
			@Override
			public void done()
			{
				sfpCalls.progressFinish();
				
				// get() rethrows a failure from doInBackground as ExecutionException. The pane
				// then keeps its previous contents and only a warning is shown.
				try
				{
					get();
					updateTextPane();
				}
				catch (InterruptedException e)
				{
				}
				catch (ExecutionException e)
				{
					sfpCalls.statusWarning (
						"Failed to query device information: " +
						PlatformCore.getMessage (e)
					);
				}
			}
		}.execute();
	}

	/**
	 * Stop this panel.
	 */
	public void stop()
	{
		isStarted = false;

		// clear device info
		
		firmwareVersion = null;
		hardwareVersion = null;
		manufacturer = null;
		model = null;
		description = null;
		
		updateTextPane();
	}

	/**
	 * Call with true if this panel is made visible or false if hidden.
	 */
	public void visible (boolean value)
	{
	}
	
	/**
	 * Update the text pane.
	 */
	private void updateTextPane()
	{
		StringBuilder html = new StringBuilder();
		String title = null;
		// With manufacturer "A" and model "M", the title becomes "A<br>M". With either one
		// missing, only the other appears. With both missing, no heading is written.
		String next = "";
		
		// header
		html.append (
			"<html>\n" +
			"<head>\n" +
			"<title>Device Info</title>\n" +
			"</head>\n" +
			"<body>\n"
		);

		// logo
		if (logoUrl != null)
		{
			html.append ("<p><img src='" + logoUrl + "' alt='logo'></p>\n");
		}

		// title
		if (manufacturer != null && !manufacturer.isEmpty())
		{
			title = next + manufacturer;
			next = title + "<br>";
		}
		if (model != null && !model.isEmpty())
		{
			title = next + model;
			next = title + "<br>";
		}
		if (title != null)
		{
			html.append ("<h2>" + title + "</h2>\n");
		}
		
		// description
		if (description != null && !description.isEmpty())
		{
			html.append ("<p>" + description + "</p>\n");
		}
		
		// version info
		html.append ("<p><b><u>Version Information</u></b></p>\n<ul>\n");
		html.append ("<li>Soft Front Panel Version: <tt>" + sfpCalls.getVersion() + "</tt>\n");
		if (firmwareVersion != null && !firmwareVersion.isEmpty())
		{
			html.append ("<li>Firmware Version: <tt>" + firmwareVersion + "</tt>\n");
		}
		if (hardwareVersion != null && !hardwareVersion.isEmpty())
		{
			html.append ("<li>Hardware Version: <tt>" + hardwareVersion + "</tt>\n");
		}
		html.append ("</ul>\n");

		// footer
		html.append (
			"</body>\n" +
			"</html>\n"
		);
		
		// new contents
		getTextPane().setText (html.toString());
	}

	/**
	 * Update globals.
	 */
	private void updateGlobals() throws IOException
	{
		// Only a RetvalException from the module version query is ignored, leaving hardwareVersion
		// unchanged. A failure in the firmware query propagates, fails the whole update and skips
		// the hardware query.
		Client client = sfpCalls.getConnectedClient();
		int slot = sfpCalls.getSlot();
		int chassis = sfpCalls.getChassis();
		
		// firmware version
		firmwareVersion = PlatformCore.getFirmwareVersion (client, slot);
		// hardware version
		try {hardwareVersion = PlatformCore.getModuleVersion (client, slot, chassis);}
		catch (Client.RetvalException e) {}
	}
}
