package com.syrerio.dsm.adminapi.api.resphandler.elements;

import java.util.LinkedList;

import org.xml.sax.Attributes;

/**
 * An element that gathers a list of values from its children.
 */
public abstract class XMLElementExtended extends XMLElementBase
{
	protected LinkedList _valuesList = new LinkedList();

	public XMLElementExtended(boolean useShortStrings)
	{
		super(useShortStrings);
	}

	public boolean initElement(Attributes attrs)
	{
		_valuesList.clear();
		return super.initElement(attrs);
	}

	/**
	 * @return true when the element carries a number and a severity ("n" and "s", or "num" and
	 *         "severity" in the long names)
	 */
	public boolean checkAttributes(Attributes attrs)
	{
		return attrs != null && attrs.getValue(_useShortStrings ? "n" : "num") != null && attrs.getValue(_useShortStrings ? "s" : "severity") != null;
	}
}
