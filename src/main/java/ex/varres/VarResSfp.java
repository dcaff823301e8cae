/*
 * Supplies the variable-resistor panel's hooks to DefaultSfp: its title, version, two tabs and a
 * device query. The tab components are built on first use and cached, so repeated calls to getTabs
 * and getDefaultTab share one control panel.
 */
package ex.varres;

import ex.Client;
import ex.DefaultSfp;
import ex.Sfp;
import ex.Slot;
import ex.varres.control.ControlPanel;

import java.awt.Component;
import java.io.IOException;

/** Variable resistor SFP. */
public class VarResSfp extends DefaultSfp implements Sfp
{
	private static final long serialVersionUID = -1L;
	
	/** Tab panels. */
	private Component infoPanel, controlPanel;

	public static void main (String[] args)
	{
		DefaultSfp.initStandalone (new VarResSfp(), args);
	}
	
	@Override protected Component getDefaultTab()
		{return getControlPanel();}
	@Override protected Component[] getTabs()
		{return new Component[] {getInfoPanel(), getControlPanel()};}
	@Override public String getTitle()
		{return "Acme Variable Resistance SFP";}
	@Override public String getVersion()
		{return "3.14.0";}
	@Override protected Slot.Type query (Client client, int slot, int chassis)
		throws IOException
	{
		// Delegates to VarResCore.query, which exchanges a single null request and reply with the
		// slot and reports the slot as VarRes when that exchange does not throw; chassis is not
		// passed on.
		return VarResCore.query (client, slot);
	}
	/** Creates the info panel on first use. */
	private Component getInfoPanel()
	{
		if (infoPanel == null)
		{
			infoPanel = new InfoPanel (this);
			infoPanel.setName ("Device Information");
		}
		return infoPanel;
	}
	/** Creates the control panel on first use. */
	private Component getControlPanel()
	{
		if (controlPanel == null)
		{
			controlPanel = new ControlPanel (this);
			controlPanel.setName ("Monitor and Control");
		}
		return controlPanel;
	}
}
