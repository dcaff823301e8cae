package ex.platform;

import ex.Client;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/** Platform functions that every card answers. */
public class PlatformCore
{
	/**
	 * Only holds static functions; never instantiated.
	 */
	private PlatformCore()
	{
	}

	/** Result of a self test: code 0 when it passed, and the card's message. */
	public static class SelfTestResult
	{
		/** Result code, 0 for a pass. */
		public final int code;
		/** The card's message. */
		public final String message;

		/** Result of this code and message. */
		public SelfTestResult (int code, String message)
		{
			this.code = code;
			this.message = message;
		}
	}

	/**
	 * Platform requests and their replies. Each reply's opcode is the complement of its request's,
	 * and its leading Integer is the return value.
	 */
	public enum Op implements Client.OperationTemplate
	{
		getFirmwareVersion       (0x00010001),
		getFirmwareVersionReply  (~0x00010001, Integer.class, String.class),
		getModuleVersion         (0x00010002, Integer.class),
		getModuleVersionReply    (~0x00010002, Integer.class, String.class),
		lock                     (0x00010003),
		lockReply                (~0x00010003, Integer.class),
		unlock                   (0x00010004),
		unlockReply              (~0x00010004, Integer.class),
		reset                    (0x00010005, Integer.class),
		resetReply               (~0x00010005, Integer.class),
		selfTest                 (0x00010006),
		selfTestReply            (~0x00010006, Integer.class, Integer.class, String.class),
		;

		/** Operation code. */
		private final int opcode;
		/** Argument classes. */
		private final Class<?>[] args;

		/** Operation with these argument classes; a reply has a negative opcode. */
		private Op (int opcode, Class<?>... args)
		{
			this.opcode = opcode;
			this.args = args;
		}

		// from OperationTemplate
		public final int getOpcode() {return opcode;}
		public final Class<?>[] getArgs() {return args;}
		public final int getRetIndex() {return opcode < 0 ? 0 : -1;}
		public final Object getRetVal() {return opcode < 0 ? 0 : null;}
	}

	/**
	 * The constant whose intValue() is n, or null when none is.
	 */
	public static <E extends Client.IntValue> E valueOf (E[] values, int n)
	{
		for (E value : values)
			if (value.intValue() == n)
				return value;
		return null;
	}

	/**
	 * The message of the cause for an ExecutionException, else e's; the class name where there
	 * is no message.
	 */
	public static String getMessage (Throwable e)
	{
		if (e instanceof ExecutionException && e.getCause() != null)
			e = e.getCause();
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	/** Sends the request with these arguments to the slot and returns the filled reply. */
	private static Client.Operation exchange (Client client, int slot, Op request, Op reply, Object... args)
		throws IOException
	{
		Client.Operation[] recv = {Client.opCreate (reply)};
		client.opSendRecv (slot, new Client.Operation[] {Client.opCreate (request, args)}, recv);
		return recv[0];
	}

	/** Firmware version of the card. */
	public static String getFirmwareVersion (Client client, int slot) throws IOException
	{
		return (String) exchange (client, slot, Op.getFirmwareVersion, Op.getFirmwareVersionReply).getArg (1);
	}

	/** Hardware version of the card in this slot of this chassis. */
	public static String getModuleVersion (Client client, int slot, int chassis) throws IOException
	{
		return (String) exchange (client, slot, Op.getModuleVersion, Op.getModuleVersionReply, chassis).getArg (1);
	}

	/** Locks the card to this client. */
	public static void lock (Client client, int slot) throws IOException
	{
		exchange (client, slot, Op.lock, Op.lockReply);
	}

	/** Frees the card locked by this client. */
	public static void unlock (Client client, int slot) throws IOException
	{
		exchange (client, slot, Op.unlock, Op.unlockReply);
	}

	/** Puts the card in this slot of this chassis back to its power-on settings. */
	public static void reset (Client client, int slot, int chassis) throws IOException
	{
		exchange (client, slot, Op.reset, Op.resetReply, chassis);
	}

	/** Runs the card's self test. */
	public static SelfTestResult selfTest (Client client, int slot) throws IOException
	{
		Client.Operation reply = exchange (client, slot, Op.selfTest, Op.selfTestReply);
		return new SelfTestResult ((Integer) reply.getArg (1), (String) reply.getArg (2));
	}
}
