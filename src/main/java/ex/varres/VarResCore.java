package ex.varres;

import ex.Client;
import ex.Slot;
import ex.platform.PlatformCore;
import ex.spec.VarRes;
import ex.spec.VarResConstants;

import java.io.IOException;
import java.util.Vector;

/** Functions performed using the core processes. */
public class VarResCore
{
	/** Current channel. */
	private static final int channel = 0;

	/**
	 * Holds the values read by the last get(); the fields keep their defaults until the first
	 * call.
	 */
	public static class Updater
	{
		/** Backplane trigger line. */ 
		public VarResConstants.VTEXVarResBackplaneTriggerEnum bpl_line = null;
		/** Output source. */
		public VarResConstants.VTEXVarResOutputSourceEnum output = null;
		/** Is output connected according to overcurrent condition. */
		public boolean overcurrent = false;
		/** Is output connected according to overvoltage condition. */
		public boolean overvoltage = false;
		/** Is output connected according to backplane condition. */
		public boolean bp_fail = false;
		/** Vector indicates whether each tempurature sensor is connected according to overtemperature condition.*/
		public Vector<Boolean> overtemp = null;
		/** Is output connected according to overtemperature condition. */
		public boolean ot = false;
		/** Current resistance. */
		public double resistance = 0;
		/** Boolean to indicate whether channel is enabled. */
		public boolean enabled = false;
		// Switch sequencing mode:
		public VarResConstants.VTEXVarResSwitchModeEnum switch_mode;

		/**
		 * Perform get operations for VarRes device and return results.
		 * Argument specifies device instrument number.
		 * Updates all class variables.
		 */
		public void get (Client client, int slot) throws IOException
		{
			int temp = 0;
			// convert overtemp bit field to array
			if (overtemp == null)
				overtemp = new Vector<Boolean>();
			
			// Every per-channel request targets channel 0. The order here must match recv below,
			// since replies are read back by position recv[0] to recv[8].
			Client.Operation[] send =
			{
				Client.opCreate (VarRes.Req.varResGetResistance, channel),
				Client.opCreate (VarRes.Req.varResGetOverCurrent, channel),
				Client.opCreate (VarRes.Req.varResGetOverTemperature),
				Client.opCreate (VarRes.Req.varResGetOverVoltage, channel),
				Client.opCreate (VarRes.Req.varResGetBackplaneFailsafe),
				Client.opCreate (VarRes.Req.varResGetBackplaneOutput),
				Client.opCreate (VarRes.Req.varResGetOutputSource),
				Client.opCreate (VarRes.Req.varResGetEnabled, channel),
				Client.opCreate (VarRes.Req.varResGetSwitchMode, channel)
			};
			
			// Same order as send; each reply type must pair with the request at the same index.
			Client.Operation[] recv =
			{
				Client.opCreate (VarRes.Resp.varResGetResistance),
				Client.opCreate (VarRes.Resp.varResGetOverCurrent),
				Client.opCreate (VarRes.Resp.varResGetOverTemperature),
				Client.opCreate (VarRes.Resp.varResGetOverVoltage),
				Client.opCreate (VarRes.Resp.varResGetBackplaneFailsafe),
				Client.opCreate (VarRes.Resp.varResGetBackplaneOutput),
				Client.opCreate (VarRes.Resp.varResGetOutputSource),
				Client.opCreate (VarRes.Resp.varResGetEnabled),
				Client.opCreate (VarRes.Resp.varResGetSwitchMode)
			};
			
			// perform exchange
			client.opSendRecv (slot, send, recv);
			
			// get data
			resistance = (Double) recv[0].getArg (VarRes.Resp.varResGetResistance_resistance);
			overcurrent = (Boolean) recv[1].getArg (VarRes.Resp.varResGetOverCurrent_current);
			temp = (Integer) recv[2].getArg (VarRes.Resp.varResGetOverTemperature_temp);
			// Bit i of the reply becomes overtemp entry i, low bit first, and any set bit sets ot.
			// The loop stops after the highest set bit, so 5 (binary 101) adds true, false, true.
			// A value of 0 or a negative value adds nothing. Both start afresh on each call.
			overtemp.clear ();
			ot = false;
			while (temp > 0)
			{
				Boolean value = ((temp & 1) == 1);
				overtemp.add (value);
				if (value)
					ot = true;
				temp = temp >> 1;
			}
			overvoltage = (Boolean) recv[3].getArg (VarRes.Resp.varResGetOverVoltage_voltage);
			bp_fail = (Boolean) recv[4].getArg (VarRes.Resp.varResGetBackplaneFailsafe_failed);
			temp = (Integer) recv[5].getArg (VarRes.Resp.varResGetBackplaneOutput_bpl);
			bpl_line = PlatformCore.valueOf (VarResConstants.VTEXVarResBackplaneTriggerEnum.values(), temp);
			temp = (Integer) recv[6].getArg (VarRes.Resp.varResGetOutputSource_source);
			output = PlatformCore.valueOf (VarResConstants.VTEXVarResOutputSourceEnum.values(), temp);
			enabled = (Boolean) recv[7].getArg (VarRes.Resp.varResGetEnabled_enabled);
			temp = (Integer) recv[8].getArg (VarRes.Resp.varResGetSwitchMode_mode);
			switch_mode = PlatformCore.valueOf (VarResConstants.VTEXVarResSwitchModeEnum.values(), temp);
		}
	}
	
	/**
	 * Query the device and return its slot type.
	 */
	public static Slot.Type query (Client client, int slot) throws IOException
	{
		// Sends varResNull only to see whether the slot answers. The reply is not inspected, so if
		// opSendRecv returns, the slot is reported as VarRes.
		Client.Operation[] send =
		{
			Client.opCreate (VarRes.Req.varResNull)
		};
		
		Client.Operation[] recv =
		{
			Client.opCreate (VarRes.Resp.varResNull)
		};
		
		client.opSendRecv (slot, send, recv);
		
		return Slot.Type.VarRes;
	}

	/**
	 * Function used to set resistance on channel device.
	 * Takes instrument number and resistance to be set as input.
	 */
	public static void setResistance (Client client, int slot, double resistance) throws IOException
	{
		// The double is boxed to Double, matching the argument class declared for
		// varResSetResistance.
		Client.Operation[] send =
		{
			Client.opCreate (VarRes.Req.varResSetResistance, channel, resistance)
		};
		
		Client.Operation[] recv =
		{
			Client.opCreate (VarRes.Resp.varResSetResistance)
		};
		
		client.opSendRecv (slot, send, recv);
	}

	/**
	 * Function used to get resistance on channel of device.
	 * Requires instrument number.
	 * Returns resistance (ohms).
	 */
	public static double getResistance (Client client, int slot) throws IOException
	{
		Client.Operation[] send =
		{
			Client.opCreate (VarRes.Req.varResGetResistance, channel)
		};
		
		Client.Operation[] recv =
		{
			Client.opCreate (VarRes.Resp.varResGetResistance)
		};

		// perform exchange
		client.opSendRecv (slot, send, recv);
		
		// return resistance
		return (Double) recv[0].getArg (VarRes.Resp.varResGetResistance_resistance);
	}
		
	/**
	 * Function used to set output source of failsafe trigger.
	 * Parameters are instrument number and failsafe
	 * trigger source.
	 */
	public static void setOutputSource (Client client, int slot, VarResConstants.VTEXVarResOutputSourceEnum val) throws IOException
	{
		// Sends the enum's intValue, not its ordinal. A null val throws NullPointerException
		// before anything is sent.
		Client.Operation[] send =
		{
			Client.opCreate (VarRes.Req.varResSetOutputSource, val.intValue())
		};
		
		Client.Operation[] recv =
		{
			Client.opCreate (VarRes.Resp.varResSetOutputSource)
		};
		
		client.opSendRecv (slot, send, recv);
	}

	/**
	 * Function used control backplane failsafe output.
	 * Parameters are instrument number and backplane output line.
	 */
	public static void setBackplaneOutput (Client client, int slot, VarResConstants.VTEXVarResBackplaneTriggerEnum val) throws IOException
	{
		Client.Operation[] send =
		{
			Client.opCreate (VarRes.Req.varResSetBackplaneOutput, val.intValue())
		};
		
		Client.Operation[] recv =
		{
			Client.opCreate (VarRes.Resp.varResSetBackplaneOutput)
		};
		
		client.opSendRecv (slot, send, recv);
	}
	
	/**
	 * Function used to enable or disable output for device.
	 * Parameters are instrument number and enable.
	 */
	public static void setEnabled (Client client, int slot, boolean enable) throws IOException
	{
		// The boolean is boxed to Boolean, matching the declared argument class.
		Client.Operation[] send =
		{
			Client.opCreate (VarRes.Req.varResSetEnabled, channel, enable)
		};
		
		Client.Operation[] recv =
		{
			Client.opCreate (VarRes.Resp.varResSetEnabled)
		};
		
		client.opSendRecv (slot, send, recv);
	}
	
	/**
	 * Function used to change output switching mode.
	 * Parameters are instrument number and switch mode.
	 */
	public static void setSwitchMode (Client client, int slot, VarResConstants.VTEXVarResSwitchModeEnum val) throws IOException
	{
		Client.Operation[] send =
		{
			Client.opCreate (VarRes.Req.varResSetSwitchMode, channel, val.intValue())
		};
		
		Client.Operation[] recv =
		{
			Client.opCreate (VarRes.Resp.varResSetSwitchMode)
		};
		
		client.opSendRecv (slot, send, recv);
	}
}
