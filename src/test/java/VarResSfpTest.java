/*
 * Drives a VarResSfp subclass headless: each test connects it on the event thread to a
 * ChassisStandIn server, then polls conditions on the event thread until the panels show the card.
 * Widgets are found by walking the component tree, so their positions in the tabs matter. A second
 * Client, other, sets and reads the card apart from the panel's own connection, and every warning
 * is recorded so tests can match its text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ex.Client;
import ex.SfpPanel;
import ex.spec.VarResConstants.VTEXVarResBackplaneTriggerEnum;
import ex.spec.VarResConstants.VTEXVarResOutputSourceEnum;
import ex.spec.VarResConstants.VTEXVarResSwitchModeEnum;
import ex.spec.VarResErrors;
import ex.swing.SFPImage;
import ex.varres.VarResCore;
import ex.varres.VarResSfp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The panel's jobs, run headless against the chassis stand-in. */
public class VarResSfpTest
{
	private ChassisStandIn standIn;
	private Client other;
	private RecordingSfp sfp;

	/** VarResSfp that keeps its warnings. */
	static class RecordingSfp extends VarResSfp
	{
		private static final long serialVersionUID = -1L;
		/**
		 * Warnings arrive from SwingWorker done methods on the event thread and from the monitor
		 * thread, while the test thread reads them, so both sides lock on the list.
		 */
		final List<String> warnings = new ArrayList<String>();

		@Override
		public void statusWarning (String text)
		{
			super.statusWarning (text);
			synchronized (warnings)
			{
				warnings.add (text);
			}
		}

		/** The tabs. */
		Component[] tabs()
		{
			return getTabs();
		}

		/** True once a warning holds the text. */
		boolean warned (String text)
		{
			synchronized (warnings)
			{
				return warnings.stream().anyMatch (w -> w.contains (text));
			}
		}
	}

	@Before
	public void setUp() throws Exception
	{
		standIn = new ChassisStandIn (0, 1, 3);
		standIn.start();
		other = new Client ("localhost", standIn.getPort());
		sfp = new RecordingSfp();
	}

	@After
	public void tearDown() throws Exception
	{
		// DefaultSfp.close must run on the event thread; it stops started panels and closes the
		// client only when one was made.
		onEdt (() -> {sfp.close(); return null;});
		other.close();
		standIn.close();
	}

	/** Runs the call on the event thread and returns its result. */
	static <T> T onEdt (Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T> (call);
		// invokeAndWait runs the task to the end; get then rethrows anything the call threw,
		// wrapped in ExecutionException, on the test thread.
		SwingUtilities.invokeAndWait (task);
		return task.get();
	}

	/** Waits up to five seconds for the condition, checked on the event thread. */
	static void await (Callable<Boolean> condition) throws Exception
	{
		// The condition is checked before each 50 ms sleep, and the deadline is asserted only
		// after a failed check, so a condition already true never sleeps.
		for (long end = System.currentTimeMillis() + 5000; !onEdt (condition); Thread.sleep (50))
			assertTrue ("timed out", System.currentTimeMillis() < end);
	}

	/** Connects the sfp to this slot and chassis. */
	private void connect (int slot, int chassis) throws Exception
	{
		// connect returns once the SwingWorker is queued, before the card answers, so callers must
		// await what they check.
		onEdt (() -> {sfp.connect ("localhost", standIn.getPort(), slot, chassis); return null;});
	}

	/** The components of this class below the container, in layout order. */
	static <C> List<C> find (Container container, Class<C> type)
	{
		List<C> found = new ArrayList<C>();
		for (Component child : container.getComponents())
		{
			// Depth-first, each parent before its children; the get (0), get (1) indices in the
			// tests depend on this order and on the layout of the tabs.
			if (type.isInstance (child))
				found.add (type.cast (child));
			if (child instanceof Container)
				found.addAll (find ((Container) child, type));
		}
		return found;
	}

	/** The colour at the centre of the LED. */
	static Color colour (SFPImage led)
	{
		BufferedImage image = new BufferedImage (16, 16, BufferedImage.TYPE_INT_RGB);
		// An unsized component would paint an oval of size -2; at 16 by 16 the oval runs from 1 to
		// 15, so pixel (8, 8) lies well inside it.
		led.setSize (16, 16);
		led.paint (image.getGraphics());
		return new Color (image.getRGB (8, 8));
	}

	/** The card's values, read by another connection. */
	private VarResCore.Updater card() throws Exception
	{
		VarResCore.Updater updater = new VarResCore.Updater();
		updater.get (other, 3);
		return updater;
	}

	private Container info()
	{
		// Index 0 is the info tab and 1 the control tab, in the order getTabs returns them.
		return (Container) sfp.tabs()[0];
	}

	private Container control()
	{
		return (Container) sfp.tabs()[1];
	}

	@Test
	public void connectedPanelsShowTheCard() throws Exception
	{
		// Values are set before connect, so the panels' first update already shows them.
		VarResCore.setResistance (other, 3, 42.5);
		VarResCore.setEnabled (other, 3, true);
		VarResCore.setOutputSource (other, 3, VTEXVarResOutputSourceEnum.VTEXVarResOutputSourceOverCurrent);
		VarResCore.setBackplaneOutput (other, 3, VTEXVarResBackplaneTriggerEnum.VTEXVarResBackplaneTriggerBPL3);
		VarResCore.setSwitchMode (other, 3, VTEXVarResSwitchModeEnum.VTEXVarResSwitchModeMakeBeforeBreak);
		standIn.sense ("overvoltage on");
		connect (3, 1);

		// Panels start only in connect's done after the query succeeds, so both must be awaited
		// before widgets are read.
		await (() -> ((SfpPanel) info()).isStarted() && ((SfpPanel) control()).isStarted());
		await (() -> find (control(), JTextField.class).get (0).getText().equals ("42.5"));
		onEdt (() ->
		{
			assertTrue (find (control(), JCheckBox.class).get (0).isSelected());
			List<JComboBox> combos = find (control(), JComboBox.class);
			assertEquals (VTEXVarResOutputSourceEnum.VTEXVarResOutputSourceOverCurrent, combos.get (0).getSelectedItem());
			assertEquals (VTEXVarResBackplaneTriggerEnum.VTEXVarResBackplaneTriggerBPL3, combos.get (1).getSelectedItem());
			assertEquals (VTEXVarResSwitchModeEnum.VTEXVarResSwitchModeMakeBeforeBreak, combos.get (2).getSelectedItem());
			List<SFPImage> leds = find (control(), SFPImage.class);
			assertEquals (Color.GREEN, colour (leds.get (0)));
			assertEquals (Color.RED, colour (leds.get (2)));
			return null;
		});
		await (() -> find (info(), JTextPane.class).get (0).getText().contains (ChassisStandIn.HARDWARE));
		assertTrue (onEdt (() -> find (info(), JTextPane.class).get (0).getText().contains (ChassisStandIn.FIRMWARE)));
	}

	@Test
	public void widgetsWriteToTheCard() throws Exception
	{
		connect (3, 1);
		await (() -> ((SfpPanel) control()).isStarted());
		onEdt (() ->
		{
			// doClick and setSelectedItem fire the action listeners, taking the same path as a
			// user change, so each starts a SetterWorker.
			find (control(), JCheckBox.class).get (0).doClick();
			List<JComboBox> combos = find (control(), JComboBox.class);
			combos.get (0).setSelectedItem (VTEXVarResOutputSourceEnum.VTEXVarResOutputSourceAny);
			combos.get (1).setSelectedItem (VTEXVarResBackplaneTriggerEnum.VTEXVarResBackplaneTriggerBPL7);
			combos.get (2).setSelectedItem (VTEXVarResSwitchModeEnum.VTEXVarResSwitchModeBreakBeforeMake);
			JTextField resistance = find (control(), JTextField.class).get (0);
			// Double.valueOf rejects "abc" on the event thread and warns without starting a
			// worker; this is the one warning counted at the end.
			resistance.setText ("abc");
			resistance.postActionEvent();
			return null;
		});
		await (() -> sfp.warned ("Failed to set Resistance"));
		onEdt (() ->
		{
			JTextField resistance = find (control(), JTextField.class).get (0);
			resistance.setText ("1500");
			resistance.postActionEvent();
			return null;
		});
		// the setters run on worker threads in no set order
		await (() ->
		{
			// card() reads through the other client each time the condition is checked, so the
			// check passes only once every setter worker has reached the card.
			VarResCore.Updater card = card();
			return card.resistance == 1500 && card.enabled &&
				card.output == VTEXVarResOutputSourceEnum.VTEXVarResOutputSourceAny &&
				card.bpl_line == VTEXVarResBackplaneTriggerEnum.VTEXVarResBackplaneTriggerBPL7 &&
				card.switch_mode == VTEXVarResSwitchModeEnum.VTEXVarResSwitchModeBreakBeforeMake;
		});
		// Any failed setter or monitor warning would add a second entry.
		assertEquals (1, sfp.warnings.size());
	}

	@Test
	public void lockAndResetButtons() throws Exception
	{
		VarResCore.setResistance (other, 3, 10);
		connect (3, 1);
		await (() -> ((SfpPanel) control()).isStarted());
		List<JButton> buttons = onEdt (() -> find (control(), JButton.class));
		// The first button locks the card, and its text turns to Unlock once the lock succeeds.
		onEdt (() -> {buttons.get (0).doClick(); return null;});
		await (() -> buttons.get (0).getText().equals ("Unlock"));
		try
		{
			VarResCore.setResistance (other, 3, 20);
			assertTrue ("set while locked", false);
		}
		catch (Client.RetvalException e)
		{
			// A write from another connection while the card is locked comes back as a
			// RetvalException with the busy code.
			assertEquals (VarResErrors.FWVARRES_E_BUSY, e.getCode());
		}
		onEdt (() -> {buttons.get (1).doClick(); return null;});
		// After the second button's reset the resistance reads 0, and the write from the other
		// client that follows succeeds.
		await (() -> card().resistance == 0);
		VarResCore.setResistance (other, 3, 20);
		assertEquals (20, card().resistance, 0);
	}

	@Test
	public void emptySlotLeavesPanelsStoppedWithAWarning() throws Exception
	{
		connect (4, 1);
		// The failed query's RetvalException message carries the error code in hex, which
		// connect's warning includes through PlatformCore.getMessage.
		await (() -> sfp.warned ("0x80048001"));
		// Panels start only when the query succeeds, so both stay stopped.
		assertFalse (onEdt (() -> ((SfpPanel) info()).isStarted() || ((SfpPanel) control()).isStarted()));
	}

	@Test
	public void wrongChassisLeavesOutTheHardwareVersion() throws Exception
	{
		connect (3, 2);
		// With chassis 2 the firmware version still shows, and the text has no Hardware line.
		await (() -> find (info(), JTextPane.class).get (0).getText().contains (ChassisStandIn.FIRMWARE));
		assertFalse (onEdt (() -> find (info(), JTextPane.class).get (0).getText().contains ("Hardware")));
	}
}
