package com.syrerio.dsm.adminapi.session.encryption;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

/**
 * The base of the session's block ciphers, which work in blocks of 8 bytes.
 */
public abstract class Crypto
{
	protected static final APILogger logger = APILogger.getLogger(APILogGroups.API_SESSION);

	protected int _keySize;

	public Crypto(int keySize)
	{
		_keySize = keySize;
	}

	public int getKeySize()
	{
		return _keySize;
	}

	/** @return 0, or 202 when the buffer is null or empty */
	public int checkBufferParam(byte[] buffer)
	{
		return (buffer == null || buffer.length == 0) ? 202 : 0;
	}

	/** @return 0, or 202 when the buffer is null or shorter than size */
	public int checkBufferParam(byte[] buffer, int size)
	{
		return (buffer == null || buffer.length < size) ? 202 : 0;
	}

	/** @return the length rounded up to whole 8-byte blocks */
	public int roundBufferSize(int len)
	{
		return (len + 7) / 8 * 8;
	}

	/** @return a new random key */
	public abstract byte[] generateRandKey();

	/** @return a key made from the first len bytes of the given key material */
	public abstract byte[] encryptKey(byte[] keyToEncrypt, int len);

	/** @return a copy of the first len bytes of buffer, encrypted (encrypt 1) or decrypted with the key */
	public abstract byte[] cipherData(int encrypt, byte[] key, byte[] buffer, int len);
}
