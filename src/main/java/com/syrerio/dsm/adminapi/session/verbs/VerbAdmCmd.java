package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Carries an administrative command; answered by VerbAdmCmdResp verbs. Field: the command text
 * in the server's char set.
 */
public class VerbAdmCmd extends Verb
{
	public VerbAdmCmd(byte[] command)
	{
		super(240, new int[] { 0 }, command);
	}
}
