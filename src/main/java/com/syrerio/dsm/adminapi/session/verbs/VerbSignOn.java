package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Signs an administrator on. Fields: the administrator and the platform (variable), the session
 * type (2 bytes), the language field and the client's function map (variable), the any-match and
 * exact-match characters (1 byte each).
 */
public class VerbSignOn extends Verb
{
	public VerbSignOn(byte[] admin, byte[] platform, short sessionType, byte[] lang, byte[] funcMap, byte anyMatch, byte exactMatch)
	{
		super(27, new int[] { 0, 0, 2, 0, 0, 1, 1 }, admin, platform, (int) sessionType, lang, funcMap, anyMatch & 0xff, exactMatch & 0xff);
	}
}
