/*
 * Opens a plain socket to a host and port, then moves verb bytes through 32 KB buffers, and
 * reports failures as int return codes rather than exceptions. openConnection must come first: it
 * reads both timeout options, connects and sets the normal read timeout, and the two timeout
 * methods later switch the open socket between the stored values. After closeConnection or a
 * failed open, the socket field is null, so isConnected is false, receive gives -1 or null and
 * send gives 211.
 */
package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.util.Options;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A plain TCP/IP connection to a DSM server: SSLComm without SSL.
 */
public class TcpComm extends Comm
{
	private static final int DEFAULT_TIMEOUT = 60000;
	private static final int EXTENDED_TIMEOUT = 240000;
	private static final String TCP_TIMEOUT = "tcp.timeout";
	private static final String TCP_EXTENDED_TIMEOUT = "tcp.extend.timeout";

	private Socket _connection = null;
	private BufferedInputStream _input = null;
	private BufferedOutputStream _output = null;
	private int _timeout;
	private int _extendedTimeout;
	/** The extended timeout unless an option sets it: given in minutes, 4 minutes by default. */
	private int _defaultExtendedTimeout;

	public TcpComm(int extendedTimeout)
	{
		// A value of -1 picks 240000 ms, and any other value counts minutes. For example, 3 gives
		// 60000 * 3 = 180000 ms, and 0 gives 0, which setSoTimeout takes as no timeout.
		_defaultExtendedTimeout = (extendedTimeout == -1) ? EXTENDED_TIMEOUT : DEFAULT_TIMEOUT * extendedTimeout;
	}

	@Override
	public int openConnection(String host, int port)
	{
		String method = "openConnection";
		int rc = 0;
		logger.entry(this, method, "HLA:LLA " + host + ":" + port);
		if (host == null)
			rc = 208;
		else
		{
			// Both options are read again at each open and are in milliseconds, and a missing or
			// non-numeric value falls back to the default.
			_timeout = GetOption(TCP_TIMEOUT, DEFAULT_TIMEOUT);
			_extendedTimeout = GetOption(TCP_EXTENDED_TIMEOUT, _defaultExtendedTimeout);
			try
			{
				// The constructor resolves the host and connects, and the read timeout set next
				// makes a blocked read throw SocketTimeoutException, an IOException, to the caller
				// of receive.
				_connection = new Socket(host, port);
				_connection.setSoTimeout(_timeout);
				_input = new BufferedInputStream(_connection.getInputStream(), 32768);
				_output = new BufferedOutputStream(_connection.getOutputStream(), 32768);
			}
			catch (UnknownHostException uhe)
			{
				// UnknownHostException and ConnectException extend IOException, so they are caught
				// before it: 208 unknown host, 202 a bad argument such as a port outside 0-65535,
				// 209 refused, 210 any other I/O error.
				logger.logFFDC(this, method, "UnknownHostException: " + uhe);
				rc = 208;
			}
			catch (IllegalArgumentException iae)
			{
				logger.logFFDC(this, method, "IllegalArgumentException: " + iae);
				rc = 202;
			}
			catch (ConnectException ce)
			{
				logger.logFFDC(this, method, "ConnectException: " + ce);
				rc = 209;
			}
			catch (IOException ioe)
			{
				logger.logFFDC(this, method, "IOException: " + ioe);
				rc = 210;
			}
			// A failed open closes any half-made socket, so isConnected reports false.
			if (rc != 0)
				closeConnection();
		}
		logger.exit(this, method, "rc: " + rc);
		return rc;
	}

	@Override
	public void closeConnection()
	{
		if (_connection != null)
		{
			try
			{
				_connection.close();
			}
			catch (IOException e)
			{
			}
		}
		// The field is nulled even when close throws, and that exception is ignored.
		_connection = null;
	}

	@Override
	public byte[] receive(int amt) throws IOException
	{
		// With amt 4, a read of 3 bytes then 1 fills the buffer, while an end of stream midway
		// returns null and drops the bytes so far. With amt 0, one zero-length read returns 0 and
		// an empty array comes back.
		byte[] buffer = new byte[amt];
		// a read may return fewer bytes than asked, so read on until the buffer is full
		int count = 0;
		do
		{
			int read = receive(buffer, count, amt - count);
			if (read == -1)
				return null;
			count += read;
		} while (count < amt);
		return buffer;
	}

	/**
	 * @return the number of bytes read, or -1 at the end of the stream or when not connected
	 */
	@Override
	public int receive(byte[] buffer, int offset, int amt) throws IOException
	{
		return (_connection == null) ? -1 : _input.read(buffer, offset, amt);
	}

	@Override
	public int send(byte[] data) throws IOException
	{
		if (_connection == null)
			return 211;
		// The bytes stay buffered until flush is called or the buffer fills.
		_output.write(data, 0, data.length);
		return 0;
	}

	@Override
	public void flush() throws IOException
	{
		if (_output != null)
			_output.flush();
	}

	@Override
	public boolean isConnected()
	{
		return _connection != null;
	}

	@Override
	public void extendCommTimeout()
	{
		// Uses the value stored by the last openConnection, and does nothing while not connected.
		SetTimeout(_extendedTimeout);
	}

	@Override
	public void normalCommTimeout()
	{
		SetTimeout(_timeout);
	}

	private void SetTimeout(int timeout)
	{
		try
		{
			if (_connection != null)
				_connection.setSoTimeout(timeout);
		}
		catch (IOException e)
		{
			logger.text(this, "SetTimeout", "Unable to update timeout");
		}
	}

	private static int GetOption(String name, int defaultValue)
	{
		try
		{
			String value = Options.getOption(name);
			return (value == null) ? defaultValue : Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
