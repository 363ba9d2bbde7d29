package com.syrerio.dsm.adminapi.api.resphandler.elements;

import org.xml.sax.Attributes;

/**
 * An element of a reply document. The handler keeps one object per element kind and calls
 * initElement at each start tag, so initElement starts each element afresh.
 */
public abstract class XMLElementBase
{
	/** True for the short element and attribute names of servers from version 6 on. */
	protected boolean _useShortStrings;

	public XMLElementBase(boolean useShortStrings)
	{
		_useShortStrings = useShortStrings;
	}

	/**
	 * Starts a new element.
	 * @return false when the element cannot be taken with these attributes
	 */
	public boolean initElement(Attributes attrs)
	{
		return true;
	}

	/** @return true when the attributes say the element carries text: "t" or "text" set to "1" */
	protected boolean carriesText(Attributes attrs)
	{
		return "1".equals(attrs.getValue(_useShortStrings ? "t" : "text"));
	}

	/** @return the element's type code, as ResponseDocHandler lists them */
	public abstract int getElementType();

	/** Takes a finished child: its value and the type code it closed with. */
	public abstract void addChildElement(Object value, int type);

	/** @return what the finished element stands for */
	public abstract Object generateElement();
}
