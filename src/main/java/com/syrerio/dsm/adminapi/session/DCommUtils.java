package com.syrerio.dsm.adminapi.session;

import java.nio.charset.Charset;

/**
 * Byte helpers of the verb protocol: numbers are big-endian, and text is in char set 21 (ASCII,
 * the client's) or 22 (EBCDIC, code page 037).
 */
public class DCommUtils
{
	private DCommUtils()
	{
	}

	/**
	 * Converts the bytes in place from one char set to the other; both are one byte a character.
	 */
	public static void cvtCharSet(short from, short to, byte[] data)
	{
		if (from == to) return;
		byte[] converted = new String(data, GetCharset(from)).getBytes(GetCharset(to));
		System.arraycopy(converted, 0, data, 0, data.length);
	}

	public static int GetFour(byte[] data, int offset)
	{
		return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
	}

	public static short GetTwo(byte[] data, int offset)
	{
		return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
	}

	public static void SetFour(byte[] data, int offset, int value)
	{
		SetTwo(data, offset, (short) (value >>> 16));
		SetTwo(data, offset + 2, (short) value);
	}

	public static void SetTwo(byte[] data, int offset, short value)
	{
		data[offset] = (byte) (value >>> 8);
		data[offset + 1] = (byte) value;
	}

	private static Charset GetCharset(short charSet)
	{
		return Charset.forName(charSet == 22 ? "IBM037" : "US-ASCII");
	}
}
