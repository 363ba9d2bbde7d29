package dsmstub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the DSM server, which can't be had here: it answers the client's verbs over TCP
 * and SSL as the server would, from the settings of a properties file (see standin.properties).
 * It identifies itself, signs administrators on (the DES handshake, simple authentication or
 * none), answers pings and time queries, and runs three commands: getfile NAME, query admin and,
 * for anything else, an error. Verbs are laid out as VerbHeader describes; with char set 22 its
 * text is EBCDIC (code page 037).
 */
public class StandInServer implements Closeable
{
	private static final byte[] KNOWN_KEY = { 0x12, 0x34, 0x56, 0x78, 0x12, 0x34, 0x56, 0x78 };

	private final Properties _settings;
	private final List<ServerSocket> _listeners = new ArrayList<ServerSocket>();
	private final int[] _level = new int[4];
	private final Charset _charset;
	private final boolean _shortNames;

	public StandInServer(Properties settings)
	{
		_settings = settings;
		String[] level = settings.getProperty("server.level", "8.1.0.0").split("\\.");
		for (int i = 0; i < 4; i++)
			_level[i] = Integer.parseInt(level[i]);
		_charset = Charset.forName(charSet() == 22 ? "IBM037" : "US-ASCII");
		_shortNames = _level[0] >= 6;
	}

	/** Starts the stand-in with the settings file named first on the command line. */
	public static void main(String[] args) throws Exception
	{
		StandInServer server = new StandInServer(settings(args[0]));
		server.start();
		System.out.println("Stand-in DSM server: TCP port " + server.getPort(0) + (server._listeners.size() > 1 ? ", SSL port " + server.getPort(1) : ""));
		Thread.currentThread().join();
	}

	/** @return the settings in the file */
	public static Properties settings(String file) throws IOException
	{
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			settings.load(in);
		}
		return settings;
	}

	/**
	 * Listens on the port (0 takes a free one) and, when a key store is set, on the SSL port.
	 */
	public void start() throws IOException, GeneralSecurityException
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		listen(new ServerSocket(Integer.parseInt(_settings.getProperty("port", "0")), 50, loopback));
		String keyStore = _settings.getProperty("ssl.keystore", "");
		if (keyStore.isEmpty())
			return;
		if (!new File(keyStore).exists())
		{
			System.out.println("No key store " + keyStore + ": SSL is off");
			return;
		}
		char[] password = _settings.getProperty("ssl.keystore.password", "").toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(keyStore), password), password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		listen(context.getServerSocketFactory().createServerSocket(Integer.parseInt(_settings.getProperty("ssl.port", "0")), 50, loopback));
	}

	/** @return the port of the first (TCP) or second (SSL) listener */
	public int getPort(int listener)
	{
		return _listeners.get(listener).getLocalPort();
	}

	public void close() throws IOException
	{
		for (ServerSocket listener : _listeners)
			listener.close();
	}

	private void listen(ServerSocket listener)
	{
		_listeners.add(listener);
		Thread acceptor = new Thread(() -> {
			try
			{
				while (true)
				{
					Socket socket = listener.accept();
					Thread connection = new Thread(() -> serve(socket));
					connection.setDaemon(true);
					connection.start();
				}
			}
			catch (IOException closed)
			{
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private int charSet()
	{
		return Integer.parseInt(_settings.getProperty("server.charset", "21"));
	}

	/** One connection: answers verbs until sign-off or the end of the stream. */
	private void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			String[] admin = null;
			byte[][] keys = null; // password key, client key, server key of the handshake
			while (true)
			{
				byte[] header = new byte[4];
				in.readFully(header);
				if (header[3] != (byte) 0xA5)
					return;
				byte[] data = new byte[(((header[0] & 0xff) << 8) | (header[1] & 0xff)) - 4];
				in.readFully(data);
				Fields verb = new Fields(data);
				switch (header[2] & 0xff)
				{
				case 29: // identify
					send(out, new Fields(30).num(2, 1).num(1, charSet()).num(2, _level[0]).num(2, _level[1]).num(2, _level[2]).num(2, _level[3])
						.var(dateTime(LocalDateTime.now())).var(funcMap()).var(text("server.name")).rest(text("server.platform")));
					break;
				case 27: // sign-on
					String name = new String(verb.var(), _charset).toUpperCase(Locale.ENGLISH);
					String setting = _settings.getProperty("admin." + name);
					admin = (setting == null) ? null : (setting + ",,").split(",", -1);
					int auth = (admin == null) ? 0 : Arrays.asList("off", "on", "simple").indexOf(admin[1]);
					send(out, new Fields(28).num(2, admin == null ? 1 : 0).num(1, 0).num(1, 0).num(1, 0).num(1, 1).num(1, 1).num(1, 0).num(1, auth).num(2, 4096)
						.rest(text("server.platform")));
					if (admin != null && auth == 0)
						send(out, new Fields(17).num(1, result(admin, true, false)));
					break;
				case 22: // the handshake: message 1, then the yToken
					if (keys == null)
					{
						byte[] pwd = admin[0].toUpperCase(Locale.ENGLISH).getBytes(_charset);
						byte[] padded = des(Cipher.ENCRYPT_MODE, KNOWN_KEY, Arrays.copyOf(pwd, (pwd.length + 7) / 8 * 8));
						keys = new byte[][] { Arrays.copyOfRange(padded, padded.length - 8, padded.length), null, new byte[8] };
						new SecureRandom().nextBytes(keys[2]);
						keys[1] = des(Cipher.DECRYPT_MODE, keys[0], verb.rest());
						ByteArrayOutputStream msg2 = new ByteArrayOutputStream();
						msg2.write(des(Cipher.ENCRYPT_MODE, keys[0], keys[2]));
						msg2.write(des(Cipher.ENCRYPT_MODE, keys[1], keys[2]));
						send(out, new Fields(22).rest(msg2.toByteArray()));
					}
					else
					{
						boolean ok = Arrays.equals(verb.rest(), des(Cipher.ENCRYPT_MODE, keys[2], keys[1]));
						send(out, new Fields(17).num(1, result(admin, ok, false)));
						keys = null;
					}
					break;
				case 58: // simple authentication, the password in ASCII
					boolean ok = admin[0].equals(new String(verb.rest(), StandardCharsets.US_ASCII));
					String[] state = admin[2].split(" ");
					send(out, new Fields(59).num(1, result(admin, ok, true)).num(2, state.length > 1 ? Integer.parseInt(state[1]) : 0));
					break;
				case 24: // ping
					send(out, new Fields(24));
					break;
				case 182: // time query
					send(out, new Fields(183).var(dateTime(LocalDateTime.now())).rest(dateTime(LocalDateTime.now(ZoneOffset.UTC))));
					break;
				case 240: // an administrative command
					command(out, new String(verb.rest(), _charset).trim());
					break;
				case 20: // sign-off
					return;
				default:
					break;
				}
			}
		}
		catch (EOFException end)
		{
		}
		catch (IOException | GeneralSecurityException e)
		{
			System.err.println("Stand-in DSM server: " + e);
		}
	}

	/**
	 * The result of authentication: 2 for a wrong password, else by the administrator's state
	 * (normal, locked, expired, and with simple authentication ldaplocked, expiring N, ldapexpired).
	 */
	private static int result(String[] admin, boolean passwordOk, boolean simple)
	{
		String state = admin[2].split(" ")[0];
		int code = Math.max(1, Arrays.asList("-", "normal", "-", "expired", "locked", "ldaplocked", "expiring", "ldapexpired").indexOf(state));
		return !passwordOk ? 2 : (code >= 5 && !simple) ? 1 : code;
	}

	private void command(OutputStream out, String command) throws IOException
	{
		String[] words = command.split("\\s+");
		String doc = null;
		int rc = 0;
		if (words.length == 2 && words[0].equalsIgnoreCase("getfile"))
		{
			File dataDir = new File(_settings.getProperty("data.dir", "."));
			File file = new File(dataDir, words[1]);
			if (file.isFile() && file.getParentFile().equals(dataDir))
				doc = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		else if (command.equalsIgnoreCase("query admin"))
			doc = queryAdmin();
		if (doc == null)
		{
			rc = 2;
			doc = "<dsmresults><" + tag("m", "msg") + " " + tag("n", "num") + "=\"2\" " + tag("s", "severity") + "=\"" + tag("err", "error") + "\"><"
				+ tag("def", "default") + ">Unknown command or file: {0}</" + tag("def", "default") + "><" + tag("ins", "insert") + ">" + escape(command)
				+ "</" + tag("ins", "insert") + "></" + tag("m", "msg") + "></dsmresults>";
		}

		byte[] text = doc.getBytes(_charset);
		int pos = 0;
		do
		{
			int end = Math.min(text.length, pos + 32768);
			send(out, new Fields(241).num(4, rc).num(1, end == text.length ? 1 : 0).rest(Arrays.copyOfRange(text, pos, end)));
			pos = end;
		} while (pos < text.length);
	}

	/** A table: a header row, then a row an administrator with its name, authentication and state (a column of items). */
	private String queryAdmin()
	{
		StringBuilder doc = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dsmresults " + tag("ds", "decimalSep") + "=\".\" "
			+ tag("gs", "groupingSep") + "=\",\"><" + tag("t", "table") + "><" + tag("r", "row") + ">");
		for (String heading : new String[] { "Administrator Name", "Authentication", "State" })
			doc.append("<" + tag("ch", "colHeader") + "><" + tag("m", "msg") + " " + tag("n", "num") + "=\"0\" " + tag("s", "severity") + "=\"" + tag("txt", "text")
				+ "\"><" + tag("def", "default") + ">" + heading + "</" + tag("def", "default") + "></" + tag("m", "msg") + "></" + tag("ch", "colHeader") + ">");
		doc.append("</" + tag("r", "row") + ">");
		for (String key : new java.util.TreeSet<String>(_settings.stringPropertyNames()))
		{
			if (!key.startsWith("admin."))
				continue;
			String[] admin = (_settings.getProperty(key) + ",,").split(",", -1);
			String textColumn = "<" + tag("c", "col") + " " + tag("t", "text") + "=\"1\">";
			doc.append("<" + tag("r", "row") + ">" + textColumn + escape(key.substring(6)) + "</" + tag("c", "col") + ">" + textColumn + escape(admin[1]) + "</"
				+ tag("c", "col") + "><" + tag("c", "col") + ">");
			for (String item : admin[2].split(" "))
				doc.append("<" + tag("it", "item") + " " + tag("t", "text") + "=\"1\">" + escape(item) + "</" + tag("it", "item") + ">");
			doc.append("</" + tag("c", "col") + "></" + tag("r", "row") + ">");
		}
		return doc.append("</" + tag("t", "table") + "></dsmresults>\n").toString();
	}

	/** @return the short name for servers from version 6 on, else the long one */
	private String tag(String shortName, String longName)
	{
		return _shortNames ? shortName : longName;
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private byte[] text(String setting)
	{
		return _settings.getProperty(setting, "").getBytes(_charset);
	}

	private byte[] funcMap()
	{
		byte[] map = new byte[8];
		for (String bit : _settings.getProperty("server.funcbits", "32").split(","))
		{
			int n = Integer.parseInt(bit.trim());
			map[n / 8] |= (byte) (0x80 >>> (n % 8));
		}
		return map;
	}

	private static byte[] dateTime(LocalDateTime t)
	{
		return new byte[] { (byte) (t.getYear() >> 8), (byte) t.getYear(), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(), (byte) t.getHour(), (byte) t.getMinute(),
			(byte) t.getSecond() };
	}

	/** DES in CBC mode with an IV of eight 0x55 bytes, the client's mode. */
	private static byte[] des(int mode, byte[] key, byte[] data) throws GeneralSecurityException
	{
		byte[] iv = new byte[8];
		Arrays.fill(iv, (byte) 0x55);
		Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	private static void send(OutputStream out, Fields verb) throws IOException
	{
		byte[] data = verb._out.toByteArray();
		int length = data.length + 4;
		out.write(new byte[] { (byte) (length >> 8), (byte) length, (byte) verb._code, (byte) 0xA5 });
		out.write(data);
		out.flush();
	}

	/**
	 * A verb's fields: read in order from received data, or written in order for a verb to send.
	 * Numbers are big-endian; a variable field has a 2-byte length, but for the last one.
	 */
	private static class Fields
	{
		private byte[] _data;
		private int _pos = 0;
		private int _code;
		private ByteArrayOutputStream _out = new ByteArrayOutputStream();

		Fields(byte[] data)
		{
			_data = data;
		}

		Fields(int code)
		{
			_code = code;
		}

		byte[] var()
		{
			int length = ((_data[_pos] & 0xff) << 8) | (_data[_pos + 1] & 0xff);
			_pos += 2 + length;
			return Arrays.copyOfRange(_data, _pos - length, _pos);
		}

		byte[] rest()
		{
			return Arrays.copyOfRange(_data, _pos, _data.length);
		}

		Fields num(int size, int value)
		{
			for (int i = size - 1; i >= 0; i--)
				_out.write(value >>> (8 * i));
			return this;
		}

		Fields var(byte[] bytes)
		{
			num(2, bytes.length);
			return rest(bytes);
		}

		Fields rest(byte[] bytes)
		{
			_out.write(bytes, 0, bytes.length);
			return this;
		}
	}
}
