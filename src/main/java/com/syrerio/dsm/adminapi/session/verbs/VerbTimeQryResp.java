package com.syrerio.dsm.adminapi.session.verbs;

/**
 * The server's time. Fields: its local date and time, its GMT date and time (7 bytes each: the
 * year in 2, month, day, hour, minute, second).
 */
public class VerbTimeQryResp extends Verb
{
	public VerbTimeQryResp(VerbHeader header, byte[] data)
	{
		super(183, new int[] { 0, 0 }, data);
	}

	public String getServerDateTime()
	{
		return getDateTime(0);
	}

	public String getServerGmtDateTime()
	{
		return getDateTime(1);
	}
}
