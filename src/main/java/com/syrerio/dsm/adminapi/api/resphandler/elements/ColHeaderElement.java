/*
 * initElement drops the previous header's message, and addChildElement keeps only type-16
 * children, so the last such child wins. generateElement returns that message, or null when none
 * came.
 */
package com.syrerio.dsm.adminapi.api.resphandler.elements;

import org.xml.sax.Attributes;

/**
 * A column header cell: the message it holds.
 */
public class ColHeaderElement extends XMLElementBase
{
	private Object _message = null;

	public ColHeaderElement(boolean useShortStrings)
	{
		super(useShortStrings);
	}

	public boolean initElement(Attributes attrs)
	{
		_message = null;
		return super.initElement(attrs);
	}

	public int getElementType()
	{
		// RowElement takes 128 as a header.
		return 128;
	}

	public void addChildElement(Object value, int type)
	{
		if (type == 16)
			_message = value;
	}

	public Object generateElement()
	{
		return _message;
	}
}
