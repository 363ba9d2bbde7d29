package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.session.verbs.Verb;
import com.syrerio.dsm.adminapi.session.verbs.VerbAdmCmd;
import com.syrerio.dsm.adminapi.session.verbs.VerbAdmCmdResp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The session handler an application creates: it signs an administrator on to a DSM server and
 * runs administrative commands.
 */
public class DsmSessionHandler extends BaseSessionHandler
{
	/**
	 * @param extendedTimeout the timeout in minutes while a command runs, or -1 for 4 minutes
	 * @param useAlways true to keep the session on the extended timeout from sign-on on
	 */
	public DsmSessionHandler(int extendedTimeout, boolean useAlways)
	{
		super(extendedTimeout, useAlways);
	}

	/**
	 * Connects to the server, identifies it and signs the administrator on.
	 * @param portType TCP, or SSL with the trust store set by setTrustStoreName
	 * @return 0, or the return code of the first step that failed
	 */
	public int signOn(String admin, String password, String server, int port, PORT_TYPE portType, boolean useTLS12Only)
	{
		String method = "signOn";
		logger.entry(this, method, "admin: " + admin + ", server: " + server + ":" + port + " " + portType);

		int rc = SessionUtils.checkInputParams(admin, password, server);
		// session type 2: an administrative session
		if (rc == 0)
			rc = establishServerSession(admin, password, server, port, portType, (short) 2, useTLS12Only);
		if (rc == 0 && _useAlways)
			_session.useExtendedTimeout();

		logger.exit(this, method, "rc: " + rc);
		return rc;
	}

	/**
	 * Runs an administrative command. Its reply is read under the extended timeout.
	 * @param grab true to read the whole reply before returning
	 * @param piped with grab false, true to read the reply from the session as the caller reads the stream
	 * @return the reply's text and the command's result code
	 * @throws RcException with the session's return code when the command cannot be sent or its reply read
	 */
	public AdmResultStream executeCommand(String command, boolean grab, boolean piped) throws IOException
	{
		String method = "executeCommand";
		logger.entry(this, method, "command: " + command);

		byte[] text = command.getBytes(StandardCharsets.US_ASCII);
		if (_serverCharSet != 21)
			DCommUtils.cvtCharSet((short) 21, (short) 22, text);
		int rc = sendVerb(new VerbAdmCmd(text));
		if (rc != 0)
			throw new RcException(rc);

		_session.useExtendedTimeout();
		AdmResultStream result = new AdmResultStream(this);
		if (grab || !piped)
			result.grab();

		logger.exit(this, method, "grab: " + grab + ", piped: " + piped);
		return result;
	}

	/**
	 * Reads the next part of a command's reply, its text converted to the client's char set. After
	 * the last part, or a failure, the session goes back to the normal timeout unless useAlways.
	 */
	VerbAdmCmdResp receiveReply() throws RcException
	{
		Verb verb = receiveVerb(241);
		if ((verb == null || ((VerbAdmCmdResp) verb).isLast()) && !_useAlways && _session != null)
			_session.useNormalTimeout();
		if (verb == null)
			throw new RcException(getLastError());

		VerbAdmCmdResp reply = (VerbAdmCmdResp) verb;
		if (_serverCharSet != 21)
			DCommUtils.cvtCharSet((short) 22, (short) 21, reply.getText());
		return reply;
	}
}
