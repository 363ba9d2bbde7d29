package com.syrerio.dsm.adminapi.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.session.verbs.VerbAuthResult;
import com.syrerio.dsm.adminapi.session.verbs.VerbBeginPush;
import com.syrerio.dsm.adminapi.session.verbs.VerbPing;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class SessionTest
{
	@Test
	void receivesVerbsAndRejectsBadOnes() throws Exception
	{
		byte[] stream = {
			0, 5, 17, (byte) 0xA5, 1, // standard: authentication result 1
			0, 0, 8, (byte) 0xA5, 0, 6, 96, 0, 0, 0, 0, 14, 9, 9, // extended: begin push, 2 data bytes
			0, 5, 99, (byte) 0xA5, 0, // an unknown code
			0, 2, 17, (byte) 0xA5, // a length shorter than the header
			0, 4, 24, 0x55 // a bad check byte
		};
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Thread peer = serve(server, stream);
			Session session = new Session("localhost", server.getLocalPort(), BaseSessionHandler.PORT_TYPE.TCP, null);
			assertEquals(0, session.getLastError());
			assertEquals(1, ((VerbAuthResult) session.receiveVerb()).getResultCode());
			assertTrue(session.receiveVerb() instanceof VerbBeginPush);
			assertEquals(0, session.getLastError());
			assertNull(session.receiveVerb());
			assertEquals(213, session.getLastError());
			assertNull(session.receiveVerb());
			assertEquals(201, session.getLastError());
			assertNull(session.receiveVerb());
			assertEquals(206, session.getLastError());
			session.closeConnection();
			assertEquals(211, session.sendVerb(new VerbPing()));
			peer.join();
		}
	}

	/** Writes the bytes to the first connection, then waits for the client to close it. */
	private static Thread serve(ServerSocket server, byte[] stream)
	{
		Thread peer = new Thread(() -> {
			try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream())
			{
				out.write(stream);
				out.flush();
				socket.getInputStream().readAllBytes();
			}
			catch (Exception e)
			{
			}
		});
		peer.start();
		return peer;
	}

	@Test
	void aCorruptIdentifyAnswerGives206() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Thread peer = serve(server, new byte[] { 0, 6, 30, (byte) 0xA5, 0, 1 });
			DsmSessionHandler handler = new DsmSessionHandler(-1, false);
			assertEquals(206, handler.signOn("admin", "secret", "localhost", server.getLocalPort(), BaseSessionHandler.PORT_TYPE.TCP, false));
			handler.closeConnection();
			peer.join();
		}
	}

	@Test
	void theEndOfTheStreamAndARefusedConnection() throws Exception
	{
		int port;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = server.getLocalPort();
			Session session = new Session("localhost", port, BaseSessionHandler.PORT_TYPE.TCP, null);
			server.accept().close();
			assertNull(session.receiveVerb());
			assertEquals(205, session.getLastError());
		}
		assertEquals(209, new Session("localhost", port, BaseSessionHandler.PORT_TYPE.TCP, null).getLastError());
	}
}
