package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Ends the session. No fields.
 */
public class VerbSignOff extends Verb
{
	public VerbSignOff()
	{
		super(20, new int[0]);
	}

	public VerbSignOff(VerbHeader header)
	{
		super(20, new int[0]);
	}
}
