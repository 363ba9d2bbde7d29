package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Ends a transaction, with more detail. Received only; no field of it is read.
 */
public class VerbEndTxnEnhanced extends Verb
{
	public VerbEndTxnEnhanced(VerbHeader header, byte[] data)
	{
		super(60, new int[0], data);
	}
}
