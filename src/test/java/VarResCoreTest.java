/*
 * Runs the card protocol end to end over a real socket: setUp starts a ChassisStandIn server,
 * connects a Client to its port, and each test drives VarResCore or PlatformCore calls at slot 3,
 * checking decoded values, error codes, reply checks and timeouts. The sense calls change what the
 * server reports between exchanges, so one connection covers several cases in order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ex.Client;
import ex.platform.PlatformCore;
import ex.spec.VarRes;
import ex.spec.VarResConstants.VTEXVarResSwitchModeEnum;
import ex.spec.VarResErrors;
import ex.varres.VarResCore;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The card protocol through VarResCore, PlatformCore and Client, against the chassis stand-in. */
public class VarResCoreTest
{
	private ChassisStandIn standIn;
	private Client client;

	@Before
	public void setUp() throws Exception
	{
		standIn = new ChassisStandIn (0, 1, 3);
		standIn.start();
		client = new Client ("localhost", standIn.getPort());
	}

	@After
	public void tearDown() throws Exception
	{
		client.close();
		standIn.close();
	}

	@Test
	public void overTemperatureBitsBecomeSensorFlags() throws Exception
	{
		// The expected lists follow the bits of the sensed value, lowest first: 5 (binary 101)
		// gives true, false, true and 2 (binary 10) gives false, true.
		standIn.sense ("temp 5");
		VarResCore.Updater updater = new VarResCore.Updater();
		updater.get (client, 3);
		assertEquals (Arrays.asList (true, false, true), updater.overtemp);
		assertTrue (updater.ot);
		standIn.sense ("temp 2");
		// The same Updater is reused, so each get must replace the previous list; the shorter
		// second list shows nothing is left over.
		updater.get (client, 3);
		assertEquals (Arrays.asList (false, true), updater.overtemp);
		standIn.sense ("temp 0");
		updater.get (client, 3);
		assertFalse (updater.ot);
		// No switch-mode constant has intValue 0, so valueOf falls through its loop and returns
		// null.
		assertNull (PlatformCore.valueOf (VTEXVarResSwitchModeEnum.values(), 0));
	}

	@Test
	public void errorReplyRaisesRetvalException() throws Exception
	{
		try
		{
			// A negative return value in the reply makes Client.fill throw RetvalException before
			// it checks argument classes.
			VarResCore.setResistance (client, 3, -1);
			fail();
		}
		catch (Client.RetvalException e)
		{
			assertEquals (VarResErrors.FWVARRES_E_CONFIG, e.getCode());
			// RetvalException formats its code with %08X, eight upper-case hex digits, so the
			// message can be matched as text.
			assertTrue (e.getMessage(), e.getMessage().contains ("0x80048008"));
		}
	}

	@Test
	public void replyNotMatchingItsTemplateIsRefused() throws Exception
	{
		Client.Operation[] send = {Client.opCreate (VarRes.Req.varResGetEnabled, 0)};
		try
		{
			// A varResGetResistance reply is expected for a varResGetEnabled request, so the
			// opcode check in fill fails with a plain IOException.
			client.opSendRecv (3, send, new Client.Operation[] {Client.opCreate (VarRes.Resp.varResGetResistance)});
			fail ("wrong opcode");
		}
		catch (IOException e)
		{
			assertFalse (e instanceof Client.RetvalException);
		}
		// Same opcode as the real reply but a Double declared second, so the opcode and
		// return-value checks pass and the class check fails.
		Client.OperationTemplate doubleReply = new Client.OperationTemplate()
		{
			public int getOpcode() {return VarRes.Resp.varResGetEnabled.getOpcode();}
			public Class<?>[] getArgs() {return new Class<?>[] {Integer.class, Double.class};}
			public int getRetIndex() {return 0;}
			public Object getRetVal() {return 0;}
		};
		try
		{
			client.opSendRecv (3, send, new Client.Operation[] {Client.opCreate (doubleReply)});
			fail ("wrong argument class");
		}
		catch (IOException e)
		{
			assertFalse (e instanceof Client.RetvalException);
		}
	}

	@Test
	public void slowReplyTimesOut() throws Exception
	{
		try (ServerSocket silent = new ServerSocket (0, 1, InetAddress.getLoopbackAddress()))
		{
			new Thread (() ->
			{
				try (Socket socket = silent.accept())
				{
					// Writing the stream header lets the Client constructor finish; no reply ever
					// follows, so the read has to time out.
					new ObjectOutputStream (socket.getOutputStream()).flush();
					Thread.sleep (5000);
				}
				catch (Exception e)
				{
				}
			}).start();
			Client slow = new Client ("localhost", silent.getLocalPort());
			slow.setTimeout (200);
			long start = System.currentTimeMillis();
			try
			{
				VarResCore.query (slow, 3);
				fail();
			}
			catch (SocketTimeoutException e)
			{
				// Finishing well under 2000 ms shows that setTimeout (200) replaced the 5000 ms
				// default.
				assertTrue (System.currentTimeMillis() - start < 2000);
			}
			slow.close();
		}
	}

	@Test
	public void selfTestPassesAndFailsNamingTheCondition() throws Exception
	{
		assertEquals (0, PlatformCore.selfTest (client, 3).code);
		standIn.sense ("overcurrent on");
		PlatformCore.SelfTestResult result = PlatformCore.selfTest (client, 3);
		assertTrue (result.code != 0);
		assertTrue (result.message, result.message.contains ("overcurrent"));
	}
}
