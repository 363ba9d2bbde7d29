package com.syrerio.dsm.adminapi.session.verbs;

/**
 * The answer to VerbIdentify. Fields: the protocol version (2 bytes), the server's char set (1),
 * its version, release, level and sublevel (2 each), its date and time (7 bytes, as in
 * VerbTimeQryResp), its function map, name and platform (variable).
 */
public class VerbIdentifyResp extends Verb
{
	public VerbIdentifyResp(VerbHeader header, byte[] data)
	{
		super(30, new int[] { 2, 1, 2, 2, 2, 2, 0, 0, 0, 0 }, data);
	}

	public int getVersion()
	{
		return getInt(0);
	}

	public int getServerCharSet()
	{
		return getInt(1);
	}

	public int getServerVersion()
	{
		return getInt(2);
	}

	public int getServerRelease()
	{
		return getInt(3);
	}

	public int getServerLevel()
	{
		return getInt(4);
	}

	public int getServerSubLevel()
	{
		return getInt(5);
	}

	public String getServerDateTime()
	{
		return getDateTime(6);
	}

	public byte[] getServerFuncMap()
	{
		return getBytes(7);
	}

	public byte[] getServerName()
	{
		return getBytes(8);
	}

	public byte[] getPlatform()
	{
		return getBytes(9);
	}
}
