package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Ends a transaction. Received only; no field of it is read.
 */
public class VerbEndTxn extends Verb
{
	public VerbEndTxn(VerbHeader header, byte[] data)
	{
		super(19, new int[0], data);
	}
}
