package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Data of a push (an extended verb). Received only; no field of it is read.
 */
public class VerbDataPush extends Verb
{
	public VerbDataPush(VerbHeader header, byte[] data)
	{
		super(418304, new int[0], data);
	}
}
