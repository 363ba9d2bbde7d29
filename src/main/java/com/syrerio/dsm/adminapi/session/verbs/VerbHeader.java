package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.DCommUtils;

/**
 * The verb format.
 * <p>
 * A standard header is 4 bytes: bytes 0-1 the verb's length, header included; byte 2 the verb
 * code; byte 3 the check byte 0xA5. A verb whose code needs more than one byte has 8 in byte 2
 * (bytes 0-1 are then 0) and an extended header of 8 more bytes: bytes 4-7 the code, bytes 8-11
 * the length, all 12 header bytes included. Numbers are big-endian.
 * <p>
 * The data after the header is the verb's fields in order: a fixed field is a number of 1, 2 or
 * 4 bytes; a variable field is a 2-byte length and that many bytes, except the verb's last field,
 * which runs to the end of the data.
 * <p>
 * A header whose check byte is not 0xA5, or an extended header with a one-byte code, gives rc 206.
 */
public class VerbHeader
{
	static final byte CHECK_BYTE = (byte) 0xA5;
	static final int EXTENDED_MARK = 8;

	private int _length = 0;
	private int _verbCode = 0;
	private boolean _extended = false;

	/** Parses the 4 bytes of the standard header. */
	public int parseHeader(byte[] header)
	{
		if (header[3] != CHECK_BYTE) return 206;
		_length = DCommUtils.GetTwo(header, 0) & 0xffff;
		_verbCode = header[2] & 0xff;
		_extended = (_verbCode == EXTENDED_MARK);
		return 0;
	}

	/** Parses the 8 bytes of the extended header that follow the standard header. */
	public int parseExtendedHeader(byte[] header)
	{
		_verbCode = DCommUtils.GetFour(header, 4);
		_length = DCommUtils.GetFour(header, 8);
		return (_verbCode > 255) ? 0 : 206;
	}

	public boolean isExtended()
	{
		return _extended;
	}

	/** @return the verb's length, header included */
	public int getLength()
	{
		return _length;
	}

	public int getVerbCode()
	{
		return _verbCode;
	}

	public String getVerbName()
	{
		return (_extended ? "extended verb " : "verb ") + _verbCode;
	}
}
