package com.syrerio.dsm.adminapi.session.datatypes;

/**
 * A one-byte unsigned number.
 */
public class OneByteInt
{
	private OneByteInt()
	{
	}

	/** @return the byte's unsigned value, 0 to 255 */
	public static int getInt(byte b)
	{
		return b & 0xff;
	}
}
