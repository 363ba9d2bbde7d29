package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Sent to ping the server, which answers with the same verb. No fields.
 */
public class VerbPing extends Verb
{
	public VerbPing()
	{
		super(24, new int[0]);
	}

	public VerbPing(VerbHeader header)
	{
		super(24, new int[0]);
	}
}
