package com.syrerio.dsm.adminapi.api.resphandler.elements;

import java.util.LinkedList;

/**
 * A table row: its column header cells and column cells in order.
 */
public class RowElement extends XMLElementExtended
{
	public RowElement(boolean useShortStrings)
	{
		super(useShortStrings);
	}

	public int getElementType()
	{
		return 64;
	}

	public void addChildElement(Object value, int type)
	{
		// 128: a column header, 256 and 257: a column
		if (type == 128 || type == 256 || type == 257)
			_valuesList.add(value);
	}

	public Object generateElement()
	{
		return new LinkedList(_valuesList);
	}
}
