package com.syrerio.dsm.adminapi.session.verbs;

/**
 * The answer to VerbSignOn. Fields: the result code (2 bytes; 0 accepted); the registration method,
 * compression, encryption, archive delete, backup delete, disaster backup delete and authentication
 * (0 off, 1 on, 2 simple) options (1 byte each); the transaction group limit (2); the server's platform.
 */
public class VerbSignOnResp extends Verb
{
	public VerbSignOnResp(VerbHeader header, byte[] data)
	{
		super(28, new int[] { 2, 1, 1, 1, 1, 1, 1, 1, 2, 0 }, data);
	}

	public short getResultCode()
	{
		return (short) getInt(0);
	}

	public int getRegMethod()
	{
		return getInt(1);
	}

	public int getCompression()
	{
		return getInt(2);
	}

	public int getEncryption()
	{
		return getInt(3);
	}

	public int getArchDel()
	{
		return getInt(4);
	}

	public int getBackDel()
	{
		return getInt(5);
	}

	public int getDisasterBackDel()
	{
		return getInt(6);
	}

	public int getAuthentication()
	{
		return getInt(7);
	}

	public int getTxnGroupLimit()
	{
		return getInt(8);
	}

	public byte[] getPlatform()
	{
		return getBytes(9);
	}
}
