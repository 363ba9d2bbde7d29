package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Begins a push of data (an extended verb). Received only; no field of it is read.
 */
public class VerbBeginPush extends Verb
{
	public VerbBeginPush(VerbHeader header, byte[] data)
	{
		super(417792, new int[0], data);
	}
}
