package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Sent to identify the server; answered by VerbIdentifyResp. No fields.
 */
public class VerbIdentify extends Verb
{
	public VerbIdentify()
	{
		super(29, new int[0]);
	}
}
