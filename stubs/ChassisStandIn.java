/*
 * STAND-IN, not the real chassis: a small program that plays an instrument chassis holding one
 * variable-resistance card, so the Soft Front Panel can run and be tested without the device.
 * Usage: java -cp target/classes:target/test-classes ChassisStandIn PORT CHASSIS SLOT
 * Lines on standard input set what the card senses: overcurrent on|off, overvoltage on|off,
 * failsafe on|off, temp N (over-temperature sensor bits).
 */
import ex.Client;
import ex.platform.PlatformCore;
import ex.spec.VarRes;
import ex.spec.VarResConstants.VTEXVarResBackplaneTriggerEnum;
import ex.spec.VarResConstants.VTEXVarResOutputSourceEnum;
import ex.spec.VarResConstants.VTEXVarResSwitchModeEnum;
import ex.spec.VarResErrors;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the chassis and its variable-resistance card. */
public class ChassisStandIn
{
	/** Firmware version the card reports. */
	public static final String FIRMWARE = "2.7.1";
	/** Hardware revision the card reports. */
	public static final String HARDWARE = "Rev C";

	/** What sense() understands. */
	private static final String SENSE_USAGE = "Say: overcurrent on|off, overvoltage on|off, failsafe on|off, temp N";

	/** Listening socket, on loopback only. */
	private final ServerSocket server;
	/** Chassis number. */
	private final int chassis;
	/** Slot holding the card. */
	private final int slot;

	/** Resistance in ohms. */
	private double resistance;
	/** Is the channel enabled? */
	private boolean enabled;
	/** Output source. */
	private VTEXVarResOutputSourceEnum source;
	/** Backplane trigger line. */
	private VTEXVarResBackplaneTriggerEnum line;
	/** Switch mode. */
	private VTEXVarResSwitchModeEnum mode;
	/** Connection holding the lock, or null. */
	private Socket holder;

	/** Sensed conditions. */
	private boolean overcurrent, overvoltage, failsafe;
	/** Over-temperature sensor bits. */
	private int temperatureBits;

	/** A request the card refuses with this code. */
	private static class Refused extends RuntimeException
	{
		private static final long serialVersionUID = -1L;
		/** Error code of the reply. */
		final int code;

		/** Refusal with this code. */
		Refused (int code)
		{
			this.code = code;
		}
	}

	/**
	 * Listens on this loopback port (0 for any free one) as this chassis, with the card in slot.
	 */
	public ChassisStandIn (int port, int chassis, int slot) throws IOException
	{
		this.server = new ServerSocket (port, 50, InetAddress.getLoopbackAddress());
		this.chassis = chassis;
		this.slot = slot;
		powerOn();
	}

	/** Runs the stand-in: PORT CHASSIS SLOT. */
	public static void main (String[] args) throws IOException
	{
		if (args.length < 3)
		{
			System.err.println ("Usage: java ChassisStandIn PORT CHASSIS SLOT");
			System.exit (2);
		}
		ChassisStandIn standIn = new ChassisStandIn (Integer.parseInt (args[0]), Integer.parseInt (args[1]), Integer.parseInt (args[2]));
		standIn.start();
		System.out.println ("Chassis stand-in " + args[1] + " on port " + standIn.getPort() + ", card in slot " + args[2]);
		BufferedReader input = new BufferedReader (new InputStreamReader (System.in));
		for (String text; (text = input.readLine()) != null; )
			System.out.println (standIn.sense (text));
	}

	/** The port it listens on. */
	public int getPort()
	{
		return server.getLocalPort();
	}

	/** Accepts connections on a thread of its own, each served on its own thread. */
	public void start()
	{
		Thread acceptor = new Thread (() ->
		{
			try
			{
				while (true)
				{
					Socket socket = server.accept();
					new Thread (() -> serve (socket)).start();
				}
			}
			catch (IOException e)
			{
			}
		});
		acceptor.setDaemon (true);
		acceptor.start();
	}

	/** Stops listening. */
	public void close() throws IOException
	{
		server.close();
	}

	/**
	 * Sets a sensed condition from a line: overcurrent on|off, overvoltage on|off, failsafe on|off
	 * or temp N. Returns what the card now senses, or the usage.
	 */
	public synchronized String sense (String text)
	{
		String[] words = text.trim().split ("\\s+");
		boolean on = words.length == 2 && words[1].equals ("on");
		if (words.length != 2 || !on && !words[1].equals ("off") && !words[0].equals ("temp"))
			return SENSE_USAGE;
		switch (words[0])
		{
			case "overcurrent": overcurrent = on; break;
			case "overvoltage": overvoltage = on; break;
			case "failsafe": failsafe = on; break;
			case "temp":
				try
				{
					temperatureBits = Integer.parseInt (words[1]);
				}
				catch (NumberFormatException e)
				{
					return "temp takes a number";
				}
				break;
			default: return SENSE_USAGE;
		}
		List<String> active = conditions();
		return "Sensed: " + (active.isEmpty() ? "nothing" : String.join (", ", active));
	}

	/** The sensed conditions that are active. */
	private List<String> conditions()
	{
		List<String> active = new ArrayList<String>();
		if (overcurrent)
			active.add ("overcurrent");
		if (overvoltage)
			active.add ("overvoltage");
		if (failsafe)
			active.add ("backplane failsafe");
		if (temperatureBits != 0)
			active.add ("over-temperature bits " + temperatureBits);
		return active;
	}

	/** Power-on settings. */
	private void powerOn()
	{
		resistance = 0;
		enabled = false;
		source = VTEXVarResOutputSourceEnum.VTEXVarResOutputSourceNone;
		line = VTEXVarResBackplaneTriggerEnum.VTEXVarResBackplaneTriggerNone;
		mode = VTEXVarResSwitchModeEnum.VTEXVarResSwitchModeNone;
		holder = null;
	}

	/** Answers the requests of one connection until it closes. */
	private void serve (Socket socket)
	{
		try (socket)
		{
			ObjectOutputStream out = new ObjectOutputStream (socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream (socket.getInputStream());
			while (true)
			{
				int toSlot = in.readInt();
				Object[][] requests = (Object[][]) in.readObject();
				Object[][] replies = new Object[requests.length][];
				for (int i = 0; i < requests.length; i++)
					replies[i] = reply (socket, toSlot, requests[i]);
				out.writeObject (replies);
				out.reset();
				out.flush();
			}
		}
		catch (EOFException e)
		{
		}
		catch (IOException | ClassNotFoundException e)
		{
			System.out.println ("Connection dropped: " + e);
		}
		finally
		{
			synchronized (this)
			{
				if (holder == socket)
					holder = null;
			}
		}
	}

	/** The reply to one request: the complement of its opcode, the return value, then data. */
	private synchronized Object[] reply (Socket owner, int toSlot, Object[] request)
	{
		int opcode = (Integer) request[0];
		Object[] data;
		try
		{
			if (toSlot != slot)
				throw new Refused (VarResErrors.FWVARRES_E_INTERNAL);
			data = answer (owner, opcode, request);
		}
		catch (Refused e)
		{
			data = new Object[] {e.code};
		}
		catch (RuntimeException e)
		{
			data = new Object[] {VarResErrors.FWVARRES_E_INTERNAL};
		}
		return prepend (~opcode, data);
	}

	/** The first value followed by the rest. */
	private static Object[] prepend (Object first, Object[] rest)
	{
		Object[] all = new Object[rest.length + 1];
		all[0] = first;
		System.arraycopy (rest, 0, all, 1, rest.length);
		return all;
	}

	/** Return value 0 followed by the data. */
	private static Object[] ok (Object... data)
	{
		return prepend (0, data);
	}

	/** Refuses a channel other than 0 in the request's first argument. */
	private static void channel (Object[] request)
	{
		if ((Integer) request[1] != 0)
			throw new Refused (VarResErrors.FWVARRES_E_INVALID_CHANNEL);
	}

	/** Refuses a change while another connection holds the lock. */
	private void owned (Socket owner)
	{
		if (holder != null && holder != owner)
			throw new Refused (VarResErrors.FWVARRES_E_BUSY);
	}

	/** Refuses a chassis number other than this one. */
	private void chassis (Object chassisAsked)
	{
		if ((Integer) chassisAsked != chassis)
			throw new Refused (VarResErrors.FWVARRES_E_INTERNAL);
	}

	/** The enum constant of this int value; no such constant is refused. */
	private static <E extends Client.IntValue> E value (E[] values, Object n)
	{
		E value = PlatformCore.valueOf (values, (Integer) n);
		if (value == null)
			throw new Refused (VarResErrors.FWVARRES_E_CONFIG);
		return value;
	}

	/** Shows a change the program made to the card. */
	private void changed (String what)
	{
		System.out.println ("Slot " + slot + ": " + what);
	}

	/** The template of this opcode among the values, or null. */
	private static <T extends Client.OperationTemplate> T find (T[] values, int opcode)
	{
		for (T value : values)
			if (value.getOpcode() == opcode)
				return value;
		return null;
	}

	/** Answers a request to the card with its return value and data. */
	private Object[] answer (Socket owner, int opcode, Object[] request)
	{
		VarRes.Req req = find (VarRes.Req.values(), opcode);
		if (req != null)
		{
			switch (req)
			{
				case varResNull: return ok();
				case varResGetResistance: channel (request); return ok (resistance);
				case varResGetEnabled: channel (request); return ok (enabled);
				case varResGetOverVoltage: channel (request); return ok (overvoltage);
				case varResGetOverCurrent: channel (request); return ok (overcurrent);
				case varResGetOverTemperature: return ok (temperatureBits);
				case varResGetBackplaneFailsafe: return ok (failsafe);
				case varResGetBackplaneOutput: return ok (line.intValue());
				case varResGetOutputSource: return ok (source.intValue());
				case varResGetSwitchMode: channel (request); return ok (mode.intValue());
				case varResSetResistance:
					channel (request);
					owned (owner);
					double ohms = (Double) request[2];
					if (!(ohms >= 0))
						throw new Refused (VarResErrors.FWVARRES_E_CONFIG);
					resistance = ohms;
					changed ("resistance " + ohms + " ohm");
					return ok();
				case varResSetEnabled:
					channel (request);
					owned (owner);
					boolean enable = (Boolean) request[2];
					if (enable && failsafe)
						throw new Refused (VarResErrors.FWVARRES_E_BACKPLANE_FAILSAFE);
					enabled = enable;
					changed (enable ? "enabled" : "disabled");
					return ok();
				case varResSetBackplaneOutput:
					owned (owner);
					line = value (VTEXVarResBackplaneTriggerEnum.values(), request[1]);
					changed ("backplane line " + line);
					return ok();
				case varResSetOutputSource:
					owned (owner);
					source = value (VTEXVarResOutputSourceEnum.values(), request[1]);
					changed ("output source " + source);
					return ok();
				case varResSetSwitchMode:
					channel (request);
					owned (owner);
					mode = value (VTEXVarResSwitchModeEnum.values(), request[2]);
					changed ("switch mode " + mode);
					return ok();
				default: break;
			}
		}
		PlatformCore.Op op = find (PlatformCore.Op.values(), opcode);
		if (op != null)
		{
			switch (op)
			{
				case getFirmwareVersion: return ok (FIRMWARE);
				case getModuleVersion: chassis (request[1]); return ok (HARDWARE);
				case lock:
					owned (owner);
					holder = owner;
					changed ("locked");
					return ok();
				case unlock:
					owned (owner);
					holder = null;
					changed ("unlocked");
					return ok();
				case reset:
					chassis (request[1]);
					owned (owner);
					powerOn();
					changed ("reset to power-on settings");
					return ok();
				case selfTest:
					List<String> active = conditions();
					return active.isEmpty () ? ok (0, "Self test passed") : ok (1, "Active conditions: " + String.join (", ", active));
				default: break;
			}
		}
		throw new Refused (VarResErrors.FWVARRES_E_INTERNAL);
	}
}
