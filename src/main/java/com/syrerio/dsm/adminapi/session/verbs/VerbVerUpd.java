package com.syrerio.dsm.adminapi.session.verbs;

/**
 * A version update. Received only; no field of it is read.
 */
public class VerbVerUpd extends Verb
{
	public VerbVerUpd(VerbHeader header, byte[] data)
	{
		super(218, new int[0], data);
	}
}
