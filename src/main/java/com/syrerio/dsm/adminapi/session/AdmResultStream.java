package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.session.verbs.VerbAdmCmdResp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The reply to an administrative command: its text, read as a stream, and the command's result
 * code. A piped reply is read from the session as the stream is read.
 */
public class AdmResultStream extends InputStream
{
	/** Null once the reply's last part has been read. */
	private DsmSessionHandler _handler;
	private byte[] _data = new byte[0];
	private int _pos = 0;
	private int _resultCode = 0;

	AdmResultStream(DsmSessionHandler handler)
	{
		_handler = handler;
	}

	@Override
	public int read() throws IOException
	{
		while (_pos == _data.length && _handler != null)
		{
			VerbAdmCmdResp reply = _handler.receiveReply();
			if (reply.isLast())
				_handler = null;
			_resultCode = reply.getResultCode();
			_data = reply.getText();
			_pos = 0;
		}
		return (_pos < _data.length) ? (_data[_pos++] & 0xff) : -1;
	}

	/** Reads the rest of the reply from the session. */
	void grab() throws IOException
	{
		_data = readAllBytes();
		_pos = 0;
	}

	/** @return the text of the reply not yet read */
	public String getAsString() throws IOException
	{
		return new String(readAllBytes(), StandardCharsets.UTF_8);
	}

	/** @return the command's result code, 0 when it succeeded; final once the whole reply is read */
	public int getResultCode()
	{
		return _resultCode;
	}
}
