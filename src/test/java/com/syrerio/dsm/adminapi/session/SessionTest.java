/*
 * Drives Session, DsmSessionHandler and TcpComm against loopback ServerSockets whose peer threads
 * replay fixed bytes, then checks the decoded verbs and the error codes from getLastError, signOn
 * and sendVerb. The backlog of 1 lets the client's connect complete before accept runs, and each
 * test joins its peer thread so no socket outlives it.
 */
package com.syrerio.dsm.adminapi.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
		// Each verb opens with a two-byte big-endian length that counts the four header bytes,
		// then a code and the 0xA5 check byte; a zero length starts the extended form. Each of the
		// last three verbs is wrong in one way and must give null with its own error, and the next
		// read still works.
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
			// Sending after closeConnection reports 211 through the return value, not an
			// exception.
			assertEquals(211, session.sendVerb(new VerbPing()));
			peer.join();
		}
	}

	/** Writes the bytes to the first connection and ends its output, then waits for the client to close it. */
	private static Thread serve(ServerSocket server, byte[] stream)
	{
		Thread peer = new Thread(() -> {
			try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream())
			{
				out.write(stream);
				out.flush();
				// Ending output gives the client the end of the stream after the last byte, and
				// readAllBytes keeps the socket open until the client closes its side.
				socket.shutdownOutput();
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
	void corruptAnswersGive206() throws Exception
	{
		// Covers an identify answer with only two data bytes, and a full sign-on exchange whose
		// handshake message 2 carries no data; signOn must return 206 for both.
		byte[] corruptIdentify = { 0, 6, 30, (byte) 0xA5, 0, 1 };
		byte[] emptyMessage2 = {
			0, 38, 30, (byte) 0xA5, 0, 1, 21, 0, 8, 0, 1, 0, 0, 0, 0, // identify: version 8.1.0.0
			0, 7, 7, (byte) 0xEA, 12, 16, 10, 0, 0, 0, 8, 0, 0, 0, 0, (byte) 0x80, 0, 0, 0, 0, 1, 'S', 'L', // date, function bit 32, name, platform
			0, 16, 28, (byte) 0xA5, 0, 0, 0, 0, 0, 1, 1, 0, 1, 16, 0, 'L', // sign-on accepted, authentication on
			0, 4, 22, (byte) 0xA5 // the handshake's message 2, empty
		};
		for (byte[] answers : new byte[][] { corruptIdentify, emptyMessage2 })
			try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
			{
				Thread peer = serve(server, answers);
				DsmSessionHandler handler = new DsmSessionHandler(-1, false);
				assertEquals(206, handler.signOn("admin", "secret", "localhost", server.getLocalPort(), BaseSessionHandler.PORT_TYPE.TCP, false));
				handler.closeConnection();
				peer.join();
			}
	}

	/** Writes 1, 2 and, a moment later, 3, 4 to the first connection, then closes it. */
	static Thread writeInTwoParts(ServerSocket server)
	{
		Thread peer = new Thread(() -> {
			try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream())
			{
				out.write(new byte[] { 1, 2 });
				out.flush();
				// The pause lets the first two bytes arrive alone, so receive(4) must read more
				// than once to fill its buffer.
				Thread.sleep(300);
				out.write(new byte[] { 3, 4 });
			}
			catch (Exception e)
			{
			}
		});
		peer.start();
		return peer;
	}

	@Test
	void receiveFillsTheBufferFromSeveralParts() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Thread peer = writeInTwoParts(server);
			TcpComm comm = new TcpComm(-1);
			assertEquals(0, comm.openConnection("localhost", server.getLocalPort()));
			assertArrayEquals(new byte[] { 1, 2, 3, 4 }, comm.receive(4));
			// Once the peer has closed, a further read gives null.
			assertNull(comm.receive(1));
			comm.closeConnection();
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
			// Closing the accepted socket at once gives the client the end of the stream, which
			// receiveVerb reports as null with error 205.
			server.accept().close();
			assertNull(session.receiveVerb());
			assertEquals(205, session.getLastError());
		}
		// With the listener closed, the connection is refused and the constructor records 209.
		assertEquals(209, new Session("localhost", port, BaseSessionHandler.PORT_TYPE.TCP, null).getLastError());
	}
}
