package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Begins a transaction. Received only; no fields.
 */
public class VerbBeginTxn extends Verb
{
	public VerbBeginTxn(VerbHeader header)
	{
		super(18, new int[0]);
	}
}
