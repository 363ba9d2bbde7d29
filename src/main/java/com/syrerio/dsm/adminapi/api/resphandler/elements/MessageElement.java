/*
 * Collects one message element from a SAX parse and turns it into a DsmMessageBean. initElement
 * reads the message number and severity from the start tag's attributes. addChildElement then
 * gathers the default text and the insert strings handed up by child elements, and generateElement
 * packages them into the bean. The attribute names and severity keywords each have a short and a
 * long spelling, chosen once at construction from useShortStrings.
 */
package com.syrerio.dsm.adminapi.api.resphandler.elements;

import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import org.xml.sax.Attributes;

/* 
 * MessageElement
 */
public class MessageElement extends XMLElementExtended
{
	private static APILogger logger = APILogger.getLogger(APILogGroups.API);
	private XMLElementBase _parent = null;
	private String _defaultMsg = null;
	private int _msgNum = -1;
	/**
	 * Severity code set by ExtractSeverityAttr: 2 to 5 for informational, warning, error and text,
	 * and 1 for anything unrecognised.
	 */
	private int _severity = 1;
	
	private String NUM_ATTR;
	private String SEVERITY_ATTR;
	private String SEVERITY_INFO;
	private String SEVERITY_WARNING;
	private String SEVERITY_ERROR;
	private String SEVERITY_TEXT;
	
	/**
	 * 
	 * Constructor for MessageElement.
	 */
	public MessageElement(boolean useShortStrings)
	{
		super(useShortStrings);
		// Fills the attribute-name and keyword fields, which stay null until this call;
		// initElement depends on them.
		SetParseStrings();
	}

	public XMLElementBase getParent()
	{
		return _parent;
	}

	public void setParent(XMLElementBase parent)
	{
		_parent = parent;
	}
	/**
	 * 
	 * @see XMLElementExtended#getElementType()
	 */
	public int getElementType()
	{
		return 16;
	}
	/**
	 * 
	 *@see XMLElementExtended#addChildElement(Object, int)
	 */
	public void addChildElement(Object value, int type)
	{
		// 17: default message text, 18: message insert
		if (type == 17)
		{
			_defaultMsg = (String)value;
		}
		else if (type == 18)
		{
			// Inserts keep their arrival order, which is the order GenerateInserts places them in
			// the bean.
			_valuesList.add(value);
		}
		else
		{
			logger.logFFDC(this, "addChildElement", "ERROR: wrong type");
		}
	}

	public boolean initElement(Attributes attrs)
	{
	    boolean rc = super.initElement(attrs);
	    // Clears default text left from an earlier use of this object, so a message with no
	    // default-text child does not inherit one.
	    _defaultMsg = null;
	    
		if (checkAttributes(attrs))
		{
			// A non-numeric number attribute gives -1; in short mode, n="12" gives 12.
			_msgNum = ExtractNumAttr(attrs.getValue(NUM_ATTR));
			_severity = ExtractSeverityAttr(attrs.getValue(SEVERITY_ATTR));
		}
		else
			rc = false;
		
		return rc;
	}
	/**
	 * 
	 * @see XMLElementExtended#generateElement()
	 */
	public Object generateElement()
	{
		DsmMessageBean bean = new DsmMessageBean(_msgNum, GenerateInserts(), _defaultMsg, _severity);
		logger.text(this, "generateElement", "element: " + bean);
		return bean;
	}
	/**
	 * 
	 * Method GenerateInserts.
	 */
	private String[] GenerateInserts()
	{
		// With no inserts the bean receives null rather than an empty array.
		String[] ret = null;
		
		int numInserts = _valuesList.size();
		if (numInserts > 0)
		{
			ret = new String[numInserts];
			ret = (String[])_valuesList.toArray(ret);
		}
		return ret;
	}

	/**
	 * 
	 * Method ExtractSeverityAttr.
	 */
	private int ExtractSeverityAttr(String attr)
	{
		String method = "ExtractSeverityAttr";
		int ret = 1;
		// Matching ignores case, so in short mode "WRN" and "wrn" both give 3; any other value
		// keeps 1 and is logged.
		if (attr.equalsIgnoreCase(SEVERITY_INFO))
			ret = 2;
		else if (attr.equalsIgnoreCase(SEVERITY_WARNING))
			ret = 3;
		else if (attr.equalsIgnoreCase(SEVERITY_ERROR))
			ret = 4;
		else if (attr.equalsIgnoreCase(SEVERITY_TEXT))
			ret = 5;
		else
			logger.logFFDC(this, method, "ERROR: failed to convert attribute");
		return ret;
	}
	/**
	 * 
	 * Method ExtractNumAttr.
	 */
	private int ExtractNumAttr(String attr)
	{
		String method = "ExtractNumAttr";
		int ret = -1;
		try
		{
			ret = Integer.parseInt(attr);
		}
		catch (NumberFormatException ex)
		{
			ret = -1;
			logger.logFFDC(this, method, "ERROR: failed to convert attribute");
			logger.exception(this, method, ex);
		}
		return ret;
	}

	
	/**
	 * 
	 * Method SetParseStrings.
	 */
	private void SetParseStrings()
	{
		// The short form uses abbreviations, such as "n" for the number attribute and "err" for
		// error severity; the long form uses full words such as "num" and "error".
		if (_useShortStrings)
		{
			NUM_ATTR = "n";
			SEVERITY_ATTR = "s";
			SEVERITY_INFO = "inf";
			SEVERITY_WARNING = "wrn";
			SEVERITY_ERROR = "err";
			SEVERITY_TEXT = "txt";
		}
		else
		{
			NUM_ATTR = "num";
			SEVERITY_ATTR = "severity";
			SEVERITY_INFO = "informational";
			SEVERITY_WARNING = "warning";
			SEVERITY_ERROR = "error";
			SEVERITY_TEXT = "text";
		}
	}
}
