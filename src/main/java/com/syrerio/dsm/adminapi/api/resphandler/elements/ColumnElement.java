package com.syrerio.dsm.adminapi.api.resphandler.elements;

import java.util.LinkedList;

import org.xml.sax.Attributes;

/**
 * A column cell: its text, when it carries text, else the message it holds, or else the list of
 * its items.
 */
public class ColumnElement extends XMLElementExtended
{
	private boolean _isText = false;
	private Object _value = null;

	public ColumnElement(boolean useShortStrings)
	{
		super(useShortStrings);
	}

	public boolean initElement(Attributes attrs)
	{
		_isText = carriesText(attrs);
		_value = null;
		return super.initElement(attrs);
	}

	public int getElementType()
	{
		return _isText ? 257 : 256;
	}

	public void addChildElement(Object value, int type)
	{
		// 257: the column's text, 16: its message, 512 and 513: an item
		if (type == 257 || type == 16)
			_value = value;
		else if (type == 512 || type == 513)
			_valuesList.add(value);
	}

	public Object generateElement()
	{
		return (_isText || _value != null) ? _value : new LinkedList(_valuesList);
	}
}
