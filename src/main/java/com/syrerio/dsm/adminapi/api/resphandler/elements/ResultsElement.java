package com.syrerio.dsm.adminapi.api.resphandler.elements;

import java.util.LinkedList;

import org.xml.sax.Attributes;

/**
 * The root element, dsmresults: its tables and messages in document order, and the number
 * separators named by its attributes ("ds" and "gs", or "decimalSep" and "groupingSep").
 */
public class ResultsElement extends XMLElementExtended
{
	private boolean _started = false;
	private char _decimalSeparator = '.';
	private char _groupingSeparator = ',';

	public ResultsElement(boolean useShortStrings)
	{
		super(useShortStrings);
	}

	public boolean initElement(Attributes attrs)
	{
		_started = true;
		_decimalSeparator = GetSeparator(attrs.getValue(_useShortStrings ? "ds" : "decimalSep"), '.');
		_groupingSeparator = GetSeparator(attrs.getValue(_useShortStrings ? "gs" : "groupingSep"), ',');
		return super.initElement(attrs);
	}

	public int getElementType()
	{
		return 8;
	}

	public void addChildElement(Object value, int type)
	{
		// 32: a table, 16: a message; a table without rows comes as null and is left out
		if ((type == 32 || type == 16) && value != null)
			_valuesList.add(value);
	}

	/** @return the tables and messages, or null when no document was read */
	public Object generateElement()
	{
		return _started ? new LinkedList(_valuesList) : null;
	}

	public char getDecimalSeparator()
	{
		return _decimalSeparator;
	}

	public char getGroupingSeparator()
	{
		return _groupingSeparator;
	}

	private char GetSeparator(String attr, char defaultSep)
	{
		return (attr == null || attr.length() == 0) ? defaultSep : attr.charAt(0);
	}
}
