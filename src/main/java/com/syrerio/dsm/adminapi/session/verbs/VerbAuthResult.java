package com.syrerio.dsm.adminapi.session.verbs;

/**
 * The result of authentication: 1 success, 2 wrong password, 3 password expired, 4 locked.
 * Field: the result (1 byte).
 */
public class VerbAuthResult extends Verb
{
	public VerbAuthResult(VerbHeader header, byte[] data)
	{
		super(17, new int[] { 1 }, data);
	}

	public int getResultCode()
	{
		return getInt(0);
	}
}
