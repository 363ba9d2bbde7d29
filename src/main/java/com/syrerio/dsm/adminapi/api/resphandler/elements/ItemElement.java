package com.syrerio.dsm.adminapi.api.resphandler.elements;

import org.xml.sax.Attributes;

/**
 * An item of a column: its text, when it carries text, else the message it holds.
 */
public class ItemElement extends XMLElementBase
{
	private boolean _isText = false;
	private Object _value = null;

	public ItemElement(boolean useShortStrings)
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
		return _isText ? 513 : 512;
	}

	public void addChildElement(Object value, int type)
	{
		// 513: the item's text, 16: its message
		if (type == 513 || type == 16)
			_value = value;
	}

	public Object generateElement()
	{
		return _value;
	}
}
