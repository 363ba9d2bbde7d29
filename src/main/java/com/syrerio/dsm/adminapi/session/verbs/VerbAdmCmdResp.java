package com.syrerio.dsm.adminapi.session.verbs;

/**
 * A part of the reply to an administrative command. Fields: the command's result code (4 bytes),
 * 1 on the reply's last part else 0 (1), the text in the server's char set.
 */
public class VerbAdmCmdResp extends Verb
{
	public VerbAdmCmdResp(VerbHeader header, byte[] data)
	{
		super(241, new int[] { 4, 1, 0 }, data);
	}

	public int getResultCode()
	{
		return getInt(0);
	}

	public boolean isLast()
	{
		return getInt(1) == 1;
	}

	public byte[] getText()
	{
		return getBytes(2);
	}
}
