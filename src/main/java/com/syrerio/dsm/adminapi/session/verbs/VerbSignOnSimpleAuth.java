package com.syrerio.dsm.adminapi.session.verbs;

/**
 * The password of simple authentication, in ASCII. Field: the password. The data is that field
 * alone, so the one constructor serves to send and to receive.
 */
public class VerbSignOnSimpleAuth extends Verb
{
	public VerbSignOnSimpleAuth(byte[] password)
	{
		super(58, new int[] { 0 }, password);
	}
}
