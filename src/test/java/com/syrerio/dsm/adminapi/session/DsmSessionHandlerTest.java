/*
 * Runs DsmSessionHandler end to end against a StandInServer on local free ports, over TCP and SSL,
 * covering sign-on, ping, time query, commands parsed with ResponseDocHandler, multi-part replies,
 * simple and no authentication, and each refused sign-on's code. startStandIn builds each server
 * from the sample settings plus per-test overrides. signOn makes a new handler for each attempt
 * and closes it before returning the code.
 */
package com.syrerio.dsm.adminapi.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.dsm.adminapi.api.resphandler.ResponseDocHandler;
import com.syrerio.dsm.adminapi.session.BaseSessionHandler.PORT_TYPE;

import dsmstub.StandInServer;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

class DsmSessionHandlerTest
{
	/** Starts a stand-in server with the sample settings, on free ports, changed by the name=value pairs. */
	private static StandInServer startStandIn(String... settings) throws Exception
	{
		Properties p = StandInServer.settings("stubs/standin.properties");
		// Port 0 lets the system pick free ports, and the tests then use getPort(0) as the plain
		// port and getPort(1) as the SSL one. Only the ssl test replaces the empty keystore.
		p.setProperty("port", "0");
		p.setProperty("ssl.port", "0");
		p.setProperty("ssl.keystore", "");
		// Each admin.NAME value holds a password, an authentication mode and a state, comma
		// separated, and the tests sign on as these names in lower case.
		p.setProperty("admin.EXPIRED", "secret,on,expired");
		p.setProperty("admin.LDAPGONE", "Secret1,simple,ldapexpired");
		p.setProperty("admin.LDAPLOCK", "Secret1,simple,ldaplocked");
		p.setProperty("admin.LDAP", "Secret1,simple,normal");
		for (String setting : settings)
			p.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
		StandInServer server = new StandInServer(p);
		server.start();
		return server;
	}

	private static int signOn(StandInServer server, String admin, String password)
	{
		DsmSessionHandler session = new DsmSessionHandler(-1, false);
		int rc = session.signOn(admin, password, "localhost", server.getPort(0), PORT_TYPE.TCP, false);
		// Closed before returning, so each refused attempt starts on a new connection.
		session.closeConnection();
		return rc;
	}

	private static Object[] queryAdmin(DsmSessionHandler session) throws Exception
	{
		AdmResultStream reply = session.executeCommand("query admin", true, false);
		ServerInfo info = session.getServerInfo();
		// The handler gets the server's version levels, so short or long element names follow the
		// server.
		ResponseDocHandler handler = new ResponseDocHandler(info.getServVersion(), info.getServRelease(), info.getServLevel(), info.getServSubLevel());
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(reply.getAsString())), handler);
		// The result code is checked only once the reply has been read out as text.
		assertEquals(0, reply.getResultCode());
		return handler.getResults();
	}

	@Test
	void signOnPingTimeCommandAndClose() throws Exception
	{
		try (StandInServer server = startStandIn())
		{
			DsmSessionHandler session = new DsmSessionHandler(-1, false);
			assertEquals(0, session.signOn("admin", "secret", "localhost", server.getPort(0), PORT_TYPE.TCP, false));
			assertEquals("STANDIN", session.getServerInfo().getServName());
			assertEquals(20, session.getServerInfo().getServLevel());
			assertEquals(1, session.getDsmSessionInfo().getAuthentication());
			assertEquals(0, session.pingServer());
			assertEquals(0, session.performTimeQuery());
			// The time query fills in the GMT time in the form yyyy-MM-dd HH:mm:ss.
			assertTrue(session.getServerInfo().getServGmtDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

			// Row 0 holds header messages and the rows after it hold administrators, and row 2
			// column 2 is a cell of items.
			Object[][] table = ((DsmTableBean) queryAdmin(session)[0]).getTable();
			assertEquals("Administrator Name", ((DsmMessageBean) table[0][0]).getDefaultMsg());
			assertEquals("ADMIN", table[1][0]);
			assertEquals(List.of("expired"), table[2][2]);

			// An unknown command comes back with itself as a message insert and result code 2, and
			// the session still answers the ping that follows.
			AdmResultStream reply = session.executeCommand("remove everything", false, true);
			assertTrue(reply.getAsString().contains("<ins>remove everything</ins>"));
			assertEquals(2, reply.getResultCode());
			assertEquals(0, session.pingServer());

			session.closeConnection();
			// Closing drops the server information, and a ping afterwards returns 211.
			assertNull(session.getServerInfo());
			assertEquals(211, session.pingServer());
		}
	}

	@Test
	void repliesInSeveralParts(@TempDir Path dir) throws Exception
	{
		// 16 characters times 5000 is 80000, more than the 65535 bytes that a standard header's
		// 2-byte length allows, so the reply comes in several VerbAdmCmdResp parts.
		String big = "0123456789abcdef".repeat(5000);
		Files.writeString(dir.resolve("big.txt"), big);
		try (StandInServer server = startStandIn("data.dir=" + dir, "server.charset=22"))
		{
			DsmSessionHandler session = new DsmSessionHandler(-1, false);
			assertEquals(0, session.signOn("admin", "secret", "localhost", server.getPort(0), PORT_TYPE.TCP, false));
			assertEquals(big, session.executeCommand("getfile big.txt", true, false).getAsString());
			AdmResultStream piped = session.executeCommand("getfile big.txt", false, true);
			// read takes the first character alone and getAsString returns the rest, so both ways
			// of reading share one position. The ping after it shows the session is back in step.
			assertEquals('0', piped.read());
			assertEquals(big.substring(1), piped.getAsString());
			assertEquals(0, session.pingServer());
			session.closeConnection();
		}
	}

	@Test
	void simpleAndNoAuthentication() throws Exception
	{
		try (StandInServer server = startStandIn())
		{
			assertEquals(0, signOn(server, "ldap", "Secret1"));
			// operator comes from the sample settings and is accepted with any password.
			assertEquals(0, signOn(server, "operator", "anything"));

			DsmSessionHandler session = new DsmSessionHandler(-1, false);
			// Code 219 still leaves the days until the password expires, here 10, in the server
			// information.
			assertEquals(219, session.signOn("helpdesk", "Secret1", "localhost", server.getPort(0), PORT_TYPE.TCP, false));
			assertEquals(10, session.getServerInfo().getDaysTillPassExp());
			session.closeConnection();
		}
	}

	@Test
	void refusedSignOns() throws Exception
	{
		try (StandInServer server = startStandIn())
		{
			assertEquals(214, signOn(server, "admin", "wrong"));
			// Passwords are compared with case, so secret1 against Secret1 is refused.
			assertEquals(214, signOn(server, "ldap", "secret1"));
			assertEquals(351, signOn(server, "nobody", "secret"));
			assertEquals(362, signOn(server, "locked", "secret"));
			assertEquals(353, signOn(server, "expired", "secret"));
			assertEquals(218, signOn(server, "ldapgone", "Secret1"));
			assertEquals(220, signOn(server, "ldaplock", "Secret1"));
			// An empty password gives 202, and one of 65 characters gives 215.
			assertEquals(202, signOn(server, "admin", ""));
			assertEquals(215, signOn(server, "admin", "x".repeat(65)));
		}
		// Servers at levels 5.2 and 4.5 are refused with 216, while one at 6.1 is accepted.
		for (String level : new String[] { "5.2.0.0", "4.5.0.0" })
			try (StandInServer server = startStandIn("server.level=" + level))
			{
				assertEquals(216, signOn(server, "admin", "secret"));
			}
		try (StandInServer server = startStandIn("server.level=6.1.0.0"))
		{
			assertEquals(0, signOn(server, "admin", "secret"));
		}
		// A server whose funcbits setting is 48 alone is also refused with 216.
		try (StandInServer server = startStandIn("server.funcbits=48"))
		{
			assertEquals(216, signOn(server, "admin", "secret"));
		}
	}

	@Test
	void ebcdicServerWithLongNames() throws Exception
	{
		try (StandInServer server = startStandIn("server.charset=22", "server.level=5.5.0.0"))
		{
			// With char set 22 and level 5.5, the server's strings must come back decoded, and the
			// reply is parsed with long element names.
			DsmSessionHandler session = new DsmSessionHandler(-1, true);
			assertEquals(0, session.signOn("admin", "secret", "localhost", server.getPort(0), PORT_TYPE.TCP, false));
			assertEquals(22, session.getServerInfo().getCharSet());
			assertEquals("Linux/x86_64", session.getServerInfo().getServPlatform());
			Object[][] table = ((DsmTableBean) queryAdmin(session)[0]).getTable();
			assertEquals("ADMIN", table[1][0]);
			assertEquals("simple", table[3][1]);
			session.closeConnection();
		}
	}

	@Test
	void ssl(@TempDir Path dir) throws Exception
	{
		String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		String keyStore = dir.resolve("server.p12").toString();
		String cert = dir.resolve("server.cer").toString();
		String trustStore = dir.resolve("trust.jks").toString();
		// keytool makes an RSA key pair for CN=localhost in a PKCS12 store, exports its
		// certificate and imports that into a JKS trust store, and each step must exit with 0.
		for (String[] command : new String[][] {
			{ keytool, "-genkeypair", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", keyStore, "-storepass", "changeit" },
			{ keytool, "-exportcert", "-alias", "s", "-keystore", keyStore, "-storepass", "changeit", "-file", cert },
			{ keytool, "-importcert", "-noprompt", "-alias", "s", "-file", cert, "-keystore", trustStore, "-storetype", "JKS", "-storepass", "changeit" } })
			assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());

		try (StandInServer server = startStandIn("ssl.keystore=" + keyStore))
		{
			DsmSessionHandler session = new DsmSessionHandler(-1, false);
			session.setTrustStoreName(trustStore);
			assertEquals(0, session.signOn("admin", "secret", "localhost", server.getPort(1), PORT_TYPE.SSL, true));
			assertEquals(0, session.pingServer());
			session.closeConnection();
			// Signing on again after closeConnection reuses the same handler and trust store.
			assertEquals(0, session.signOn("admin", "secret", "localhost", server.getPort(1), PORT_TYPE.SSL, true));
			session.closeConnection();

			// A handler with no trust store set gets 217.
			assertEquals(217, new DsmSessionHandler(-1, false).signOn("admin", "secret", "localhost", server.getPort(1), PORT_TYPE.SSL, true));

			// the JDK's CA certificates don't hold the stand-in's own
			session.setTrustStoreName(Path.of(System.getProperty("java.home"), "lib", "security", "cacerts").toString());
			assertEquals(221, session.signOn("admin", "secret", "localhost", server.getPort(1), PORT_TYPE.SSL, true));
			session.closeConnection();
		}

		// a server that ends each connection at once is tried once, with no older protocol after
		try (ServerSocket closing = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			// After 2 seconds with no connection, accept throws SocketTimeoutException, an
			// IOException, which ends the peer's loop so join returns.
			closing.setSoTimeout(2000);
			// A one-element array lets the lambda count, and reading it after join sees the peer's
			// writes.
			int[] connections = { 0 };
			Thread peer = new Thread(() -> {
				try
				{
					while (true)
					{
						closing.accept().close();
						connections[0]++;
					}
				}
				catch (IOException timeout)
				{
				}
			});
			peer.start();
			DsmSessionHandler session = new DsmSessionHandler(-1, false);
			session.setTrustStoreName(trustStore);
			assertEquals(205, session.signOn("admin", "secret", "localhost", closing.getLocalPort(), PORT_TYPE.SSL, false));
			peer.join();
			// A count of one shows that the failed sign-on, code 205, was not tried again.
			assertEquals(1, connections[0]);
		}

		// TLS 1.2 alone, and a read that fills its buffer from two parts
		SSLContext context = SSLContext.getInstance("TLS");
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(new File(keyStore), "changeit".toCharArray()), "changeit".toCharArray());
		context.init(keys.getKeyManagers(), null, null);
		try (ServerSocket parts = context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Thread peer = SessionTest.writeInTwoParts(parts);
			SSLComm comm = new SSLComm(trustStore, -1);
			assertEquals(0, comm.openConnection("localhost", parts.getLocalPort()));
			assertEquals("TLSv1.2", comm._connection.getSession().getProtocol());
			// The four bytes arrive in two parts, so receive must gather them into one buffer.
			assertArrayEquals(new byte[] { 1, 2, 3, 4 }, comm.receive(4));
			comm.closeConnection();
			peer.join();
		}
	}
}
