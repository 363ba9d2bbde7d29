package com.syrerio.dsm.adminapi.session.verbs;

/**
 * A message of the authentication handshake, sent and received. Field: the message.
 */
public class VerbSignOnAuth extends Verb
{
	public VerbSignOnAuth(byte[] authMsg)
	{
		super(22, new int[] { 0 }, authMsg);
	}

	public VerbSignOnAuth(VerbHeader header, byte[] data)
	{
		super(22, new int[] { 0 }, data);
	}

	public byte[] getAuthMsg()
	{
		return getBytes(0);
	}
}
