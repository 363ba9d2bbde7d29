package com.syrerio.dsm.adminapi.session.verbs;

import java.util.Arrays;

/**
 * The functions that a side of the session supports, as a map of 64 bits. Bit n is the bit
 * 0x80 >>> (n % 8) of byte n / 8.
 */
public class FunctionBitMap
{
	private static final int MAP_SIZE = 8;

	private byte[] _map;

	public FunctionBitMap()
	{
		_map = new byte[MAP_SIZE];
	}

	/** A copy of a received map; bytes past the map's size are dropped, missing ones are 0. */
	public FunctionBitMap(byte[] map)
	{
		_map = Arrays.copyOf(map, MAP_SIZE);
	}

	/** Sets the bits that the table lists. */
	public void setMapWithTable(short[] table)
	{
		for (short bit : table)
			_map[bit / 8] |= (byte) (0x80 >>> (bit % 8));
	}

	public boolean testBit(short bit)
	{
		return bit >= 0 && bit < MAP_SIZE * 8 && (_map[bit / 8] & (0x80 >>> (bit % 8))) != 0;
	}

	public byte[] getBytes()
	{
		return _map.clone();
	}
}
