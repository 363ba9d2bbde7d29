package com.syrerio.dsm.adminapi.session.verbs;

/**
 * The result of simple authentication: as VerbAuthResult, and 5 LDAP locked, 6 password expiring,
 * 7 LDAP expired. Fields: the result (1 byte), the days until the password expires (2).
 */
public class VerbAuthResultEx extends Verb
{
	public VerbAuthResultEx(VerbHeader header, byte[] data)
	{
		super(59, new int[] { 1, 2 }, data);
	}

	public int getResultCode()
	{
		return getInt(0);
	}

	public int getDaysTillExpForAdmin()
	{
		return getInt(1);
	}
}
