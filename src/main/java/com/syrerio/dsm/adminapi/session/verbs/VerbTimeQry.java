package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Sent to ask for the server's time; answered by VerbTimeQryResp. No fields.
 */
public class VerbTimeQry extends Verb
{
	public VerbTimeQry()
	{
		super(182, new int[0]);
	}
}
