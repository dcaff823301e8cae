package ex;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * TCP connection to the chassis. Each exchange writes the slot and an array of requests, each
 * request its opcode followed by its arguments, as Java objects; the chassis answers with an array
 * holding one reply a request, in the same form.
 */
public class Client
{
	/** How long a reply may take unless setTimeout says otherwise. */
	private static final int DEFAULT_TIMEOUT_MS = 5000;
	/** The only classes a reply may hold; arrays are matched by their element class. */
	private static final ObjectInputFilter REPLY_FILTER = ObjectInputFilter.Config.createFilter (
		"java.lang.Integer;java.lang.Double;java.lang.Boolean;java.lang.String;java.lang.Number;java.lang.Object;!*");

	/** Connection to the chassis. */
	private final Socket socket;
	/** Request stream. */
	private final ObjectOutputStream out;
	/** Reply stream. */
	private final ObjectInputStream in;

	/** A constant with the int that stands for it on the wire. */
	public interface IntValue
	{
		/** The int sent for this constant. */
		int intValue();
	}

	/** Opcode and argument classes of a request or reply. */
	public interface OperationTemplate
	{
		/** Operation code. */
		int getOpcode();
		/** Argument classes, or null for none. */
		Class<?>[] getArgs();
		/** Index of the return value in the arguments, or -1 for none. */
		int getRetIndex();
		/** Fixed return value. */
		Object getRetVal();
	}

	/** A request to send or a reply to fill: a template and its arguments. */
	public static class Operation
	{
		/** What this operation is. */
		private final OperationTemplate template;
		/** Arguments sent, or received by the exchange. */
		private Object[] args;

		/** Operation of the template with these arguments. */
		private Operation (OperationTemplate template, Object[] args)
		{
			this.template = template;
			this.args = args;
		}

		/** Argument at this index. */
		public Object getArg (int index)
		{
			return args[index];
		}
	}

	/** A reply whose return value is an error code. */
	public static class RetvalException extends IOException
	{
		private static final long serialVersionUID = -1L;
		/** The error code. */
		private final int code;

		/** Error code returned for the named operation. */
		public RetvalException (String operation, int code)
		{
			super (String.format ("%s returned error 0x%08X", operation, code));
			this.code = code;
		}

		/** The error code. */
		public int getCode()
		{
			return code;
		}
	}

	/**
	 * Connects to the chassis at host and port.
	 */
	public Client (String host, int port) throws IOException
	{
		socket = new Socket (host, port);
		try
		{
			socket.setSoTimeout (DEFAULT_TIMEOUT_MS);
			out = new ObjectOutputStream (socket.getOutputStream());
			out.flush();
			in = new ObjectInputStream (socket.getInputStream());
			in.setObjectInputFilter (REPLY_FILTER);
		}
		catch (IOException e)
		{
			socket.close();
			throw e;
		}
	}

	/** Creates an operation of the template with these arguments. */
	public static Operation opCreate (OperationTemplate template, Object... args)
	{
		return new Operation (template, args);
	}

	/**
	 * Sends the send operations to the slot in one exchange and fills each recv operation, in
	 * order, from its reply.
	 */
	public synchronized void opSendRecv (int slot, Operation[] send, Operation[] recv) throws IOException
	{
		Object[][] requests = new Object[send.length][];
		for (int i = 0; i < send.length; i++)
		{
			requests[i] = new Object[send[i].args.length + 1];
			requests[i][0] = send[i].template.getOpcode();
			System.arraycopy (send[i].args, 0, requests[i], 1, send[i].args.length);
		}
		out.writeInt (slot);
		out.writeObject (requests);
		out.reset();
		out.flush();

		Object replies;
		try
		{
			replies = in.readObject();
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException ("Unreadable reply", e);
		}
		if (!(replies instanceof Object[][]) || ((Object[][]) replies).length != recv.length)
			throw new IOException ("Reply does not answer the " + recv.length + " requests sent");
		for (int i = 0; i < recv.length; i++)
			fill (recv[i], ((Object[][]) replies)[i]);
	}

	/**
	 * Fills the operation from its reply, which must have the template's opcode and argument
	 * classes; a negative return value raises RetvalException.
	 */
	private static void fill (Operation op, Object[] reply) throws IOException
	{
		OperationTemplate template = op.template;
		if (reply == null || reply.length == 0 || !Integer.valueOf (template.getOpcode()).equals (reply[0]))
			throw new IOException ("Reply to " + template + " has the wrong opcode");
		Object[] args = Arrays.copyOfRange (reply, 1, reply.length);
		int retIndex = template.getRetIndex();
		if (retIndex >= 0 && retIndex < args.length && args[retIndex] instanceof Integer && (Integer) args[retIndex] < 0)
			throw new RetvalException (template.toString(), (Integer) args[retIndex]);
		Class<?>[] classes = template.getArgs() == null ? new Class<?>[0] : template.getArgs();
		boolean matches = args.length == classes.length;
		for (int i = 0; matches && i < args.length; i++)
			matches = classes[i].isInstance (args[i]);
		if (!matches)
			throw new IOException ("Reply to " + template + " does not match its argument classes");
		op.args = args;
	}

	/** Sets how long a reply may take, in milliseconds. */
	public void setTimeout (int ms) throws IOException
	{
		socket.setSoTimeout (ms);
	}

	/** Puts back the default reply timeout. */
	public void setDefaultTimeout() throws IOException
	{
		setTimeout (DEFAULT_TIMEOUT_MS);
	}

	/** Closes the connection. */
	public void close() throws IOException
	{
		socket.close();
	}
}
