package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.DCommUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A verb: its code and its fields, laid out as VerbHeader describes. Each verb class names its
 * fields with a layout: the size of each fixed field (1, 2 or 4), or 0 for a variable one.
 */
public abstract class Verb
{
	private int _verbCode;
	private int[] _layout;
	/** Integer for a fixed field, byte[] for a variable one; null where received data fell short. */
	private Object[] _fields;

	/**
	 * A verb to send.
	 * @param fields the values in layout order: Integer for a fixed field, byte[] for a variable one
	 */
	protected Verb(int verbCode, int[] layout, Object... fields)
	{
		_verbCode = verbCode;
		_layout = layout;
		_fields = fields;
	}

	/**
	 * A verb whose fields are parsed from its data. A field that the data does not hold stays
	 * null, and its getter throws NullPointerException: a corrupt element list.
	 */
	protected Verb(int verbCode, int[] layout, byte[] data)
	{
		_verbCode = verbCode;
		_layout = layout;
		_fields = new Object[layout.length];

		int pos = 0;
		for (int i = 0; i < layout.length; i++)
		{
			int size = layout[i];
			if (size == 0)
			{
				size = data.length - pos;
				if (i < layout.length - 1)
				{
					if (pos + 2 > data.length) break;
					size = DCommUtils.GetTwo(data, pos) & 0xffff;
					pos += 2;
				}
				if (pos + size > data.length) break;
				_fields[i] = Arrays.copyOfRange(data, pos, pos + size);
			}
			else
			{
				if (pos + size > data.length) break;
				_fields[i] = (size == 4) ? DCommUtils.GetFour(data, pos) : (size == 2) ? (DCommUtils.GetTwo(data, pos) & 0xffff) : (data[pos] & 0xff);
			}
			pos += size;
		}
	}

	public int getVerbCode()
	{
		return _verbCode;
	}

	/**
	 * @param withHeader true for the whole verb as sent, false for its data alone
	 */
	public byte[] getVerb(boolean withHeader)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < _layout.length; i++)
		{
			byte[] field;
			if (_layout[i] == 0)
			{
				field = (byte[]) _fields[i];
				if (i < _layout.length - 1)
				{
					out.write(field.length >>> 8);
					out.write(field.length);
				}
			}
			else
			{
				byte[] number = new byte[4];
				DCommUtils.SetFour(number, 0, (Integer) _fields[i]);
				field = Arrays.copyOfRange(number, 4 - _layout[i], 4);
			}
			out.write(field, 0, field.length);
		}
		byte[] data = out.toByteArray();
		if (!withHeader) return data;

		int headerLength = (_verbCode > 255) ? 12 : 4;
		byte[] verb = new byte[headerLength + data.length];
		verb[3] = VerbHeader.CHECK_BYTE;
		if (headerLength == 4)
		{
			DCommUtils.SetTwo(verb, 0, (short) verb.length);
			verb[2] = (byte) _verbCode;
		}
		else
		{
			verb[2] = VerbHeader.EXTENDED_MARK;
			DCommUtils.SetFour(verb, 4, _verbCode);
			DCommUtils.SetFour(verb, 8, verb.length);
		}
		System.arraycopy(data, 0, verb, headerLength, data.length);
		return verb;
	}

	protected int getInt(int index)
	{
		return (Integer) _fields[index];
	}

	protected byte[] getBytes(int index)
	{
		return (byte[]) _fields[index];
	}

	/** @return a 7-byte date and time field (year in 2 bytes, month, day, hour, minute, second) as yyyy-MM-dd HH:mm:ss */
	protected String getDateTime(int index)
	{
		byte[] b = getBytes(index);
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", DCommUtils.GetTwo(b, 0) & 0xffff, b[2], b[3], b[4], b[5], b[6]);
	}
}
