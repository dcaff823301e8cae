/*
 * Builds a scrollable control panel for one VarRes channel: a row of system buttons, four status
 * LEDs, and rows for enable, resistance, output source, backplane line and switch mode. Each
 * widget is created once by a getter that caches it in a field, and each widget's setter sends its
 * value through VarResCore, using the client and slot that sfpCalls reports at that moment.
 * start() enables the widgets and launches a MonitorThread whose callbacks read a
 * VarResCore.Updater from the device and copy its fields into the widgets and LEDs. stop()
 * disables the widgets and stops and drops that thread, so a later start() creates a new one.
 */
package ex.varres.control;

import ex.Client;
import ex.Sfp;
import ex.SfpPanel;
import ex.spec.VarResConstants.VTEXVarResBackplaneTriggerEnum;
import ex.spec.VarResConstants.VTEXVarResOutputSourceEnum;
import ex.spec.VarResConstants.VTEXVarResSwitchModeEnum;
import ex.swing.SFPImage;
import ex.swing.SFPImage.State;
import ex.swing.UpdatableCheckBox;
import ex.swing.UpdatableComboBox;
import ex.swing.UpdatableNumberField;
import ex.util.MonitorThread;
import ex.varres.VarResCore;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ControlPanel extends JScrollPane implements SfpPanel {
	private static final long serialVersionUID = -1L;
	
	/**
	 * Supplies the connected client, the slot number and the status-bar messages used by every
	 * setter and by the monitor.
	 */
	private Sfp sfpCalls = null;

	private JPanel controlPanel = null;
	private UpdatableNumberField<Double> resField = null;
	private SFPImage OCLed = null;
	private SFPImage OTLed = null;
	private SFPImage OVLed = null;
	private SFPImage BPLed = null;
	
	private UpdatableComboBox<VTEXVarResOutputSourceEnum> triggerSource = null;
	private UpdatableComboBox<VTEXVarResBackplaneTriggerEnum> bpTrigger = null;
	private UpdatableComboBox<VTEXVarResSwitchModeEnum> switchMode = null;
	
	private boolean isStarted = false;
	private MonitorThread monitorThread;
	/**
	 * Applied as both the preferred and the maximum size of the resistance field (100 by 20
	 * pixels).
	 */
	private static Dimension PREFERRED_SIZE = new Dimension(100, 20);
	/**
	 * finishWait sleeps this long, so the monitor pauses 1000 ms (one second) at each wait.
	 */
	private int MONITOR_HOLDOFF_MSEC = 1000;
	private UpdatableCheckBox enable = null;
    private SystemButtonsPanel systemButtons;
	
	public ControlPanel(Sfp sfpCalls) {
		this.sfpCalls = sfpCalls;
		
		// Adding the panel to the viewport builds the whole widget tree through getControlPanel on
		// construction.
		this.getViewport().add(getControlPanel(), null);
	}

	/**
	 * This method initializes controlPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getControlPanel() {
		if (controlPanel == null) {
			controlPanel = new JPanel();
			controlPanel.setLayout(new GridBagLayout());

			// One constraints object is reused for every add and each field keeps its last value,
			// so gridx, gridy and gridwidth are reset by hand wherever a row or span changes; rows
			// run from gridy 0 (system buttons) to gridy 7 (switch mode).
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			c.weighty = 0.0;
			
			c.gridx = 0;
			c.gridy = 0;
			// The system buttons span all four columns used by the LED rows below.
			c.gridwidth = 4;
			
			controlPanel.add(getSystemButtonsPanel(), c);
			
			// Back to one cell per item so the four LED labels and the four LEDs each get their
			// own column.
			c.gridwidth = 1;
			c.gridy++;
			controlPanel.add(new JLabel("OverCurrent"), c);
			c.gridx++;
			controlPanel.add(new JLabel("OverTemperature"), c);
			c.gridx++;
			controlPanel.add(new JLabel("OverVoltage"), c);
			c.gridx++;
			controlPanel.add(new JLabel("Backplane Failsafe"), c);
			c.gridy++;
			// Restart at column 0 so each LED sits under its own label.
			c.gridx = 0;
			controlPanel.add(getOverCurrentLED(), c);
			c.gridx++;
			controlPanel.add(getOverTemperatureLED(), c);
			c.gridx++;
			controlPanel.add(getOverVoltageLED(), c);
			c.gridx++;
			controlPanel.add(getBackplaneFailsafeLED(), c);
			
			c.gridy++;

			c.gridx = 0;
			// This width of 2 stays in effect for every row below it: labels take columns 0-1 and
			// controls 2-3.
			c.gridwidth = 2;
			controlPanel.add(new JLabel("Enable"), c);
			c.gridx += 2;
			controlPanel.add(getEnableBox(), c);
			c.gridy++;

			c.gridx = 0;
			controlPanel.add(new JLabel("Resistance"), c);
			c.gridx += 2;
			controlPanel.add(getResistanceBox(), c);
			c.gridy++;
			
			c.gridx = 0;
			controlPanel.add(new JLabel("Output Source"), c);
			c.gridx += 2;
			controlPanel.add(getTriggerSourceComboBox(), c);
			c.gridy++;
			
			c.gridx = 0;
			controlPanel.add(new JLabel("Backplane Line"), c);
			c.gridx += 2;
			controlPanel.add(getBackplaneSelectorComboBox(), c);
			c.gridy++;
			c.gridx = 0;
			
			controlPanel.add(new JLabel("Switch Mode"), c);
			c.gridx += 2;
			controlPanel.add(getSwitchModeComboBox(), c);	
		}
		return controlPanel;
	}

	private SystemButtonsPanel getSystemButtonsPanel() {
		if (this.systemButtons == null) {
			this.systemButtons = new SystemButtonsPanel(this.sfpCalls);
		} 
		return this.systemButtons;
	}
	

	
	private UpdatableCheckBox getEnableBox() {
		if (this.enable == null) {
			// The field is assigned here, before updateEnableBox runs below, so that method's call
			// back into getEnableBox returns this instance instead of building another.
			this.enable = new UpdatableCheckBox(this.sfpCalls, "Channel Enable", new UpdatableCheckBox.Setter() {
				@Override
				public void set(boolean val) throws Exception {
					Client client = sfpCalls.getConnectedClient();
					int slot = sfpCalls.getSlot();
					VarResCore.setEnabled(client, slot, val);
				}
			});
			this.enable.setName("SliderCheckBoxItem");
			// Stays disabled until start() calls setEnabled(true).
			this.enable.setEnabled(false);
			
			// Make sure to update the tooltip
			updateEnableBox(false);
			
		}
		return this.enable;
	}
	
	/**
	 * The tooltip names the action a click would take: with b true (channel on) it offers to turn
	 * the channel off, and with b false it offers to turn it on.
	 */
	private void updateEnableBox(boolean b) {
		this.getEnableBox().setToolTipText(b ? "Click to turn channel off" : "Click to turn channel on");
	}
	
	private UpdatableComboBox<VTEXVarResSwitchModeEnum> getSwitchModeComboBox() {
		if (this.switchMode == null) {
			// The combo box lists every value of the switch-mode enum; a selection is written to
			// the device for the current client and slot.
			this.switchMode = new UpdatableComboBox<VTEXVarResSwitchModeEnum>(this.sfpCalls, VTEXVarResSwitchModeEnum.values(), "Switch Mode", new UpdatableComboBox.Setter<VTEXVarResSwitchModeEnum>() {
				@Override
				public void set(VTEXVarResSwitchModeEnum val) throws Exception {
					VarResCore.setSwitchMode(ControlPanel.this.sfpCalls.getConnectedClient(), ControlPanel.this.sfpCalls.getSlot(), val);
				}
			});	
			switchMode.setEnabled(false);
		}
		return this.switchMode;
	}
	
	private UpdatableComboBox<VTEXVarResOutputSourceEnum> getTriggerSourceComboBox() {		
		if (this.triggerSource == null) {
			// Same pattern as the switch-mode box: all enum values are listed and a choice is sent
			// with VarResCore.setOutputSource.
			this.triggerSource = new UpdatableComboBox<VTEXVarResOutputSourceEnum>(this.sfpCalls, VTEXVarResOutputSourceEnum.values(), "Output Source", new UpdatableComboBox.Setter<VTEXVarResOutputSourceEnum>() {
				@Override
				public void set(VTEXVarResOutputSourceEnum val) throws Exception {
					VarResCore.setOutputSource(ControlPanel.this.sfpCalls.getConnectedClient(), ControlPanel.this.sfpCalls.getSlot(), val);
				}
			});
			triggerSource.setEnabled(false);
		}
		return this.triggerSource;
	}
	
	private UpdatableComboBox<VTEXVarResBackplaneTriggerEnum> getBackplaneSelectorComboBox() {
		if (this.bpTrigger == null) {
			// Lists all backplane trigger values; a choice is sent with
			// VarResCore.setBackplaneOutput.
			this.bpTrigger = new UpdatableComboBox<VTEXVarResBackplaneTriggerEnum>(this.sfpCalls, VTEXVarResBackplaneTriggerEnum.values(), "Backplane Line", new UpdatableComboBox.Setter<VTEXVarResBackplaneTriggerEnum>() {
			@Override
				public void set(VTEXVarResBackplaneTriggerEnum val) throws Exception {
					VarResCore.setBackplaneOutput(ControlPanel.this.sfpCalls.getConnectedClient(), ControlPanel.this.sfpCalls.getSlot(), val);
				}
			});
			bpTrigger.setEnabled(false);
		}
		return this.bpTrigger;
	}
	
	private UpdatableNumberField<Double> getResistanceBox() {
		if (this.resField == null) {
			// Unlike the combo boxes, this field also has a getter, so it can read the present
			// resistance from the device as well as write a new value as a double.
			this.resField = new UpdatableNumberField<Double>(this.sfpCalls, "Resistance", new UpdatableNumberField.GettingSetter() {
				@Override
				public void set(Number n) throws Exception {
					VarResCore.setResistance(ControlPanel.this.sfpCalls.getConnectedClient(), ControlPanel.this.sfpCalls.getSlot(), n.doubleValue());
				}
				@Override
				public Number get() throws Exception {
					return VarResCore.getResistance(ControlPanel.this.sfpCalls.getConnectedClient(), ControlPanel.this.sfpCalls.getSlot());
				}
			});
			resField.setMaximumSize(PREFERRED_SIZE);
			resField.setPreferredSize(PREFERRED_SIZE);
			resField.setEnabled(false);
		}
		return this.resField;
	}
	
	private SFPImage getOverCurrentLED() {
		if (this.OCLed == null) {
			// If the SFPImage constructor throws, the field stays null and the next call tries
			// again.
			try {
				this.OCLed = new SFPImage(SFPImage.ImageType.MulticolorLED);
				this.OCLed.setState(SFPImage.State.Disabled);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.OCLed;
	}
	
	private SFPImage getOverVoltageLED() {
		if (this.OVLed == null) {
			try {
				this.OVLed = new SFPImage(SFPImage.ImageType.MulticolorLED);
				this.OVLed.setState(SFPImage.State.Disabled);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.OVLed;
	}
	
	private SFPImage getBackplaneFailsafeLED() {
		if (this.BPLed == null) {
			try {
				this.BPLed = new SFPImage(SFPImage.ImageType.MulticolorLED);
				this.BPLed.setState(SFPImage.State.Disabled);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.BPLed;
	}
	
	private SFPImage getOverTemperatureLED() {
		if (this.OTLed == null) {
			try {
				this.OTLed = new SFPImage(SFPImage.ImageType.MulticolorLED);
				this.OTLed.setState(SFPImage.State.Disabled);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.OTLed;
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isStarted() {
		return isStarted;
	}

	@Override
	public void locked(boolean value) {
	}

	@Override
	public void start() {
		// The flag is set before the widgets are enabled and the monitor starts, so isStarted()
		// already reports true while they come up.
		isStarted = true;
		setEnabled(true);
		startMonitor(); // start status monitoring thread
	}

	@Override
	public void stop() {
		isStarted = false;
		setEnabled(false);
		// The thread is stopped only if one exists; clearing the field afterwards lets the next
		// start() create a fresh monitor.
		if (monitorThread != null)
			monitorThread.stopMonitor(); // stop status monitoring thread
		monitorThread = null;
	}

	@Override
	public void visible(boolean value) {
	}

	private void startMonitor() {
		// A thread that is already running is kept, so repeated start() calls never launch a
		// second monitor.
		if (monitorThread == null) {
			try {
				monitorThread = new MonitorThread(this.sfpCalls, new MonitorThread.MonitorCalls() {	

					// Shared between getUpdate and runUpdate; it starts null, so runUpdate depends
					// on getUpdate having stored an Updater first.
					VarResCore.Updater updater = null;
					
					/**
					 * Monitor status enter wait state
					 */
					@Override
					public void finishWait(Client client, int slot) throws IOException, InterruptedException {
						Thread.sleep(MONITOR_HOLDOFF_MSEC);
					}
					
					/**
					 * Get information 
					 */
					@Override
					public void getUpdate(Client client, int slot) throws IOException {
						// A new Updater is made on every read, so runUpdate always sees the values
						// from the latest getUpdate call.
						updater = new VarResCore.Updater();
						updater.get(client, slot);
					}
					
					/**
					 * Monitor status update display.
					 */
					@Override
					public void runUpdate() {
						getSwitchModeComboBox().update(updater.switch_mode);
						getTriggerSourceComboBox().update(updater.output);
						getBackplaneSelectorComboBox().update(updater.bpl_line);
						
						getEnableBox().update(updater.enabled);
						// The tooltip is refreshed from the same enabled value as the check box,
						// so its text matches the channel's state.
						updateEnableBox(updater.enabled);
						getResistanceBox().update(updater.resistance);

						// Each LED is set in its own try block, so a failure on one LED is
						// reported and the remaining LEDs still update; a true fault flag shows
						// Red and false shows Green.
						try {
							getOverCurrentLED().setState(updater.overcurrent ? State.Red : State.Green);
						} catch (Exception e) {
							sfpCalls.statusWarning("Failed to set OverCurrent LED");
							e.printStackTrace();
						}
						
						try {
							getBackplaneFailsafeLED().setState(updater.bp_fail ? State.Red : State.Green);
						} catch (Exception e) {
							sfpCalls.statusWarning("Failed to set BackplaneFailsafe LED");
							e.printStackTrace();
						}
						
						try {
							getOverTemperatureLED().setState(updater.ot ? State.Red : State.Green);
						} catch (Exception e) {
							sfpCalls.statusWarning("Failed to set OverTemperature LED");
							e.printStackTrace();
						}
						
						try {
							getOverVoltageLED().setState(updater.overvoltage ? State.Red : State.Green);
						} catch (Exception e) {
							sfpCalls.statusWarning("Failed to set OverVoltage LED");
							e.printStackTrace();
						}
					}
				
					@Override
					public void start(Client client, int slot) throws IOException {
					}
				
					@Override
					public void startWait(Client client, int slot) throws IOException {
					}
					
				});
				monitorThread.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setEnabled(boolean value) {
		getSwitchModeComboBox().setEnabled(value);
		getSystemButtonsPanel().setAllEnabled(value);
		getResistanceBox().setEnabled(value);
		getOverCurrentLED().setEnabled(value);
		getOverTemperatureLED().setEnabled(value);
		getOverVoltageLED().setEnabled(value);
		getBackplaneFailsafeLED().setEnabled(value);
		getTriggerSourceComboBox().setEnabled(value);
		getBackplaneSelectorComboBox().setEnabled(value);
		getEnableBox().setEnabled(value);
	}
}
