package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.encryption.DesCipher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * The client's side of the authentication handshake, on DES.
 * <ol>
 * <li>Both sides make the password key: DesCipher.encryptKey of the upper-cased password in the
 * server's char set. The client sends message 1: a fresh random client key under the password key.</li>
 * <li>The server answers with message 2: its own random key under the password key, then its token,
 * the server key encrypted under the client key it recovered.</li>
 * <li>The client recovers the server key, computes the same token itself, and sends the yToken:
 * the client key encrypted under the server key. The tokens match only when both sides hold the
 * same password.</li>
 * </ol>
 * The session key is the client key and the server key combined by exclusive or.
 */
public class AuthenticationHandler
{
	private static final APILogger logger = APILogger.getLogger(APILogGroups.API_SESSION);

	private DesCipher _cipher;
	private int _serverCharSet;
	private byte[] _pwdKey;
	private byte[] _clientKey;
	private byte[] _sessionKey;
	private byte[] _valToken;
	private byte[] _valToken2;

	public AuthenticationHandler(int serverCharSet, int servAuthType)
	{
		_serverCharSet = serverCharSet;
		_cipher = new DesCipher();
	}

	/**
	 * @return the authentication type that the server implies: 1, DES, the one cipher here
	 */
	public static int getServAuthType(ServerInfo info)
	{
		return 1;
	}

	public int getKeySize()
	{
		return _cipher.getKeySize();
	}

	/**
	 * @return message 1: a fresh client key under the password key, or null when the password is empty
	 */
	public byte[] encryptAuthMsg(String password)
	{
		String method = "encryptAuthMsg";
		byte[] pwd = password.toUpperCase(Locale.ENGLISH).getBytes(StandardCharsets.US_ASCII);
		if (_serverCharSet != 21)
			DCommUtils.cvtCharSet((short) 21, (short) 22, pwd);

		_pwdKey = _cipher.encryptKey(pwd, pwd.length);
		_clientKey = _cipher.generateRandKey();
		if (_pwdKey == null || _clientKey == null)
		{
			logger.text(this, method, "No key");
			return null;
		}
		return _cipher.cipherData(1, _pwdKey, _clientKey, _clientKey.length);
	}

	/**
	 * Recovers the server key from message 2, keeps the server's token as valToken2 and computes
	 * valToken.
	 * @return the yToken, or null when message 2 is too short or message 1 was not made
	 */
	public byte[] processAuthMsg2(byte[] authMsg2)
	{
		String method = "processAuthMsg2";
		int keySize = getKeySize();
		if (_clientKey == null || authMsg2.length < 2 * keySize)
		{
			logger.text(this, method, "Bad message 2, length " + authMsg2.length);
			return null;
		}

		byte[] serverKey = _cipher.cipherData(0, _pwdKey, authMsg2, keySize);
		_valToken2 = Arrays.copyOfRange(authMsg2, keySize, 2 * keySize);
		_valToken = _cipher.cipherData(1, _clientKey, serverKey, keySize);
		_sessionKey = new byte[keySize];
		for (int i = 0; i < keySize; i++)
			_sessionKey[i] = (byte) (_clientKey[i] ^ serverKey[i]);
		return _cipher.cipherData(1, serverKey, _clientKey, keySize);
	}

	/** @return the token the client computed */
	public byte[] getValToken()
	{
		return _valToken;
	}

	/** @return the token the server sent */
	public byte[] getValToken2()
	{
		return _valToken2;
	}

	/**
	 * @return the data encrypted with the session key, or null before the handshake
	 */
	public byte[] encryptData(byte[] data)
	{
		return (_sessionKey == null) ? null : _cipher.cipherData(1, _sessionKey, data, data.length);
	}
}
