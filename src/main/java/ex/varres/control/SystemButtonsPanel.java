/*
 * Shows a row of three buttons (Lock/Unlock, Reset, Self Test), each driven by an Action that is
 * created once and cached. Every action disables itself and starts the progress indicator, runs
 * its PlatformCore call on a SwingWorker off the event thread, then in done() re-enables itself
 * and turns an ExecutionException into a status warning. After a successful lock or unlock, the
 * lock button switches to the opposite action. Self test also raises the client timeout for the
 * call and reports its result in a dialog.
 */
package ex.varres.control;

import ex.Client;
import ex.Sfp;
import ex.platform.PlatformCore;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Buttons for System functions: Lock/Unlock, Reset, SelfTest
 */
public class SystemButtonsPanel extends JPanel {

	public static final long serialVersionUID = -1L;
	private JButton lockButton = null;
	private JButton resetButton = null;
	private JButton selfTestButton = null;
	
	private Action lockAction = null;
	private Action unLockAction = null;
	private Action resetAction = null;
	private Action selfTestAction = null;
	
	/**
	 * The client timeout used only during self test: 180000 ms, which is three minutes.
	 */
	private static int SELFTEST_TIMEOUT_MS = 180000;
	
	private Sfp sfpCalls = null;

	public SystemButtonsPanel(Sfp sfpCalls) {
		this.sfpCalls = sfpCalls;
		
		setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(4,4,4,4);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		
		// gridx is raised before each add, so the three buttons sit in columns 1, 2 and 3.
		c.gridx++;
		add(getLockButton(), c);
		c.gridx++;
		add(getResetButton(), c);
		c.gridx++;
		add(getSelfTestButton(), c);
		
	}
	
	public void setAllEnabled(boolean value) {
		getLockButton().setEnabled(value);
		getResetButton().setEnabled(value);
		getSelfTestButton().setEnabled(value);
	}
	
	/**
	 * LOCK button
	 */
	private JButton getLockButton() {
		if (this.lockButton == null) {
			this.lockButton = new JButton("Lock");
			// setAction takes the button's text and enabled state from the action, which replaces
			// the "Lock" text given to the constructor.
			this.lockButton.setAction(getLockAction());
			this.lockButton.setName("OrangeButton");
			this.lockButton.setPreferredSize(new Dimension(80, 20));
		}
		return this.lockButton;
	}

	private Action getLockAction() {
		if (this.lockAction == null) {
			this.lockAction = new AbstractAction("Lock") {
				public static final long serialVersionUID = -1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					// Inside the anonymous Action, setEnabled refers to the Action itself, so any
					// button bound to it is disabled while the call runs.
					setEnabled(false);
					sfpCalls.progressStart();
					new SwingWorker<Void, Void>() {
						@Override
						public Void doInBackground() throws IOException {
							Client client = sfpCalls.getConnectedClient();
							int slot = sfpCalls.getSlot();
							PlatformCore.lock(client, slot);
							return null;
						}

						@Override
						public void done() {
							sfpCalls.progressFinish();
							setEnabled(true);
							// get() rethrows a background failure as an ExecutionException; an
							// interrupt is ignored and leaves the button on the lock action.
							try {
								get();
								// setAction copies the unlock action's enabled state, and that
								// action is created disabled, so the button is enabled explicitly.
								lockButton.setAction(getUnLockAction());
								lockButton.setEnabled(true);
							} catch (InterruptedException e) {
							} catch (ExecutionException e) {
								sfpCalls.statusWarning("Failed to lock device: " + PlatformCore.getMessage(e));
							}
						}
					}.execute();
				}
			};
			this.lockAction.setEnabled(false);
		}
		return this.lockAction;
	}

	private Action getUnLockAction() {
		if (this.unLockAction == null) {
			this.unLockAction = new AbstractAction("Unlock") {
				public static final long serialVersionUID = -1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					setEnabled(false);
					sfpCalls.progressStart();
					new SwingWorker<Void, Void>() {
						@Override
						public Void doInBackground() throws IOException {
							Client client = sfpCalls.getConnectedClient();
							int slot = sfpCalls.getSlot();
							PlatformCore.unlock(client, slot);
							return null;
						}

						@Override
						public void done() {
							sfpCalls.progressFinish();
							setEnabled(true);
							try {
								get();
								// Mirrors the lock path: on success the button returns to the lock
								// action and is enabled explicitly for the same reason.
								lockButton.setAction(getLockAction());
								lockButton.setEnabled(true);
							} catch (InterruptedException e) {
							} catch (ExecutionException e) {
								sfpCalls.statusWarning("Failed to unlock device: " + PlatformCore.getMessage(e));
							}
						}
					}.execute();
				}
			};
			this.unLockAction.setEnabled(false);
		}
		return this.unLockAction;
	}

	/**
	 * RESET button
	 */
	private JButton getResetButton() {
		if (this.resetButton == null) {
			this.resetButton = new JButton("Reset");
			this.resetButton.setAction(getResetAction());
			this.resetButton.setName("OrangeButton");
			this.resetButton.setPreferredSize(new Dimension(80, 20));
		}
		return this.resetButton;
	}

	private Action getResetAction() {
		if (this.resetAction == null) {
			this.resetAction = new AbstractAction("Reset") {
				public static final long serialVersionUID = -1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					setEnabled(false);
					sfpCalls.progressStart();
					new SwingWorker<Void, Void>() {
						@Override
						public Void doInBackground() throws IOException {
							Client client = sfpCalls.getConnectedClient();
							int slot = sfpCalls.getSlot();
							// Reset is the only action that also passes the chassis number to
							// PlatformCore.
							int chassis = sfpCalls.getChassis();
							PlatformCore.reset(client, slot, chassis);
							return null;
						}
						@Override
						public void done() {
							sfpCalls.progressFinish();
							setEnabled(true);
							try {
								get();
							} catch (InterruptedException e) {
							} catch (ExecutionException e) {
								sfpCalls.statusWarning("Failed to reset device: " + PlatformCore.getMessage(e));
							}
						}
					}.execute();
				}
			};
			this.resetAction.setEnabled(false);
		}
		return this.resetAction;
	}

	/**
	 * SELF TEST button
	 */
	private JButton getSelfTestButton() {
		if (this.selfTestButton == null) {
			this.selfTestButton = new JButton("Self Test");
			this.selfTestButton.setAction(getSelfTestAction());
			this.selfTestButton.setName("OrangeButton");
			this.selfTestButton.setPreferredSize(new Dimension(80, 20));
		}
		return this.selfTestButton;
	}

	private Action getSelfTestAction() {
		if (this.selfTestAction == null) {
			this.selfTestAction = new AbstractAction("Self Test") {
				public static final long serialVersionUID = -1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					setEnabled(false);
					sfpCalls.progressStart();
					// This message is set before the worker starts; done() replaces it with the
					// outcome.
					sfpCalls.statusInfo("Self test running.");
					new SwingWorker<PlatformCore.SelfTestResult, Void>() {
						@Override
						public PlatformCore.SelfTestResult doInBackground() throws IOException {
							Client client = sfpCalls.getConnectedClient();
							int slot = sfpCalls.getSlot();
							// The timeout is raised for the self-test call and set back to the
							// client default after it returns or fails.
							client.setTimeout(SELFTEST_TIMEOUT_MS);
							// The finally block restores the client's default timeout whether
							// selfTest returns or throws.
							try {
								return PlatformCore.selfTest(client, slot);
							} finally {
								client.setDefaultTimeout();
							}
						}
						@Override
						public void done() {
							try {
								PlatformCore.SelfTestResult r = get();
								// A result code of 0 means success; any other code, for example 2,
								// produces "Self test failed with result 2: " followed by
								// r.message.
								if (r.code == 0) {
									String msg = "Self test completed successfully.";
									JOptionPane.showMessageDialog(null, msg, "Success", JOptionPane.PLAIN_MESSAGE);
									sfpCalls.statusInfo(msg);
								} else {
									String msg = String.format("Self test failed with result %d: %s", r.code, r.message);
									JOptionPane.showMessageDialog(null, msg, "Failure", JOptionPane.ERROR_MESSAGE);
									sfpCalls.statusWarning(msg);
								}
							} catch (InterruptedException e) {
							} catch (ExecutionException e) {
								String msg = "Self test failed to run: " + PlatformCore.getMessage(e);
								JOptionPane.showMessageDialog(null, msg, "Failure", JOptionPane.ERROR_MESSAGE);
								sfpCalls.statusWarning(msg);
							}
							// These run after the modal dialogs, so the progress indicator and the
							// disabled button stay until the user dismisses the dialog.
							sfpCalls.progressFinish();
							setEnabled(true);
						}
					}.execute();
				}
			};
			this.selfTestAction.setEnabled(false);
		}
		return this.selfTestAction;
	}
	
	public void setIsSubPanel(boolean isSubPanel) {
		// Only the lock button is hidden in sub-panel mode; Reset and Self Test stay visible.
		getLockButton().setVisible(!isSubPanel);		
	}
}
