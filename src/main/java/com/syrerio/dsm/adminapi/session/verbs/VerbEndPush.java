package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Ends a push of data (an extended verb). Received only; no field of it is read.
 */
public class VerbEndPush extends Verb
{
	public VerbEndPush(VerbHeader header, byte[] data)
	{
		super(418048, new int[0], data);
	}
}
