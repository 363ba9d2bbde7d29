package com.syrerio.dsm.adminapi.util;

import com.syrerio.dsm.adminapi.session.verbs.Verb;

/**
 * Helpers for trace lines.
 */
public class ApiUtils
{
	private ApiUtils()
	{
	}

	/**
	 * @return the verb's name and code, such as VerbPing(24)
	 */
	public static String getVerbType(Verb verb)
	{
		return verb.getClass().getSimpleName() + "(" + verb.getVerbCode() + ")";
	}

	/**
	 * @return the bytes in hexadecimal, two digits a byte, or "<null>"
	 */
	public static String formatData(byte[] data)
	{
		if (data == null) return "<null>";
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
