package com.syrerio.dsm.adminapi.session.datatypes;

/**
 * The bytes of a variable-length verb field.
 */
public class VByteArray
{
	private byte[] _bytes;

	public VByteArray(byte[] bytes)
	{
		_bytes = bytes;
	}

	public byte[] getBytes()
	{
		return _bytes;
	}
}
