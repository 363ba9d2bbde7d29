package com.syrerio.dsm.adminapi.api.resphandler;

import com.syrerio.dsm.adminapi.api.resphandler.elements.ColHeaderElement;
import com.syrerio.dsm.adminapi.api.resphandler.elements.ColumnElement;
import com.syrerio.dsm.adminapi.api.resphandler.elements.ItemElement;
import com.syrerio.dsm.adminapi.api.resphandler.elements.MessageElement;
import com.syrerio.dsm.adminapi.api.resphandler.elements.ResultsElement;
import com.syrerio.dsm.adminapi.api.resphandler.elements.RowElement;
import com.syrerio.dsm.adminapi.api.resphandler.elements.TableElement;
import com.syrerio.dsm.adminapi.api.resphandler.elements.XMLElementBase;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Element type codes used by this handler:
 *   1024 no element, 4 document start, 8 results, 16 message,
 *   17 message default text, 18 message insert text, 32 table, 64 row,
 *   128 column header, 256 column, 512 item.
 *   A column or item carrying text data has the low bit set (257, 513).
 */
public class ResponseDocHandler extends DefaultHandler implements HandlerConsts{
	
	private static APILogger logger = APILogger.getLogger(APILogGroups.API);
	
	/**
	 * Type code of the innermost open element, using the codes listed above. Starts at 1024 (no
	 * element) and moves down on each start tag and back up to the parent's type on each end tag.
	 */
	private int _currElemType;
	private boolean _bHandleCharsEvent;
	private StringBuffer _charsBuffer;
	
	private RowElement      _elemRow;
	private ItemElement     _elemItem;
	private TableElement    _elemTable;
	private ColumnElement   _elemColumn;
	private MessageElement  _elemMessage;
	private ResultsElement  _elemResults;
	private ColHeaderElement _elemColHeader;
	private boolean _useShortStrings;
	
	private String DEFAULT_ELEM ;
	private String INSERT_ELEM  ;
	private String MESSAGE_ELEM ;
	private String ITEM_ELEM    ;
	private String COLUMN_ELEM  ;
	private String COLHEADER_ELEM;
	private String ROW_ELEM     ;
	private String TABLE_ELEM   ;
	private String DSMRESULTS_ELEM;
	private String DOCUMENT_START;		/*	this is a string to make debugging easier on startDocument 	*/
											/* we never see this in a file 							*/
	
	public ResponseDocHandler(int servVer, int servRel, int servLvl, int servSubLvl){
		
		// the server version decides whether short or long element names are used
		_useShortStrings = UseShortStrings( servVer, servRel, servLvl, servSubLvl );
		
		// Must run after _useShortStrings is set, because every tag comparison uses the names it
		// assigns.
		SetParseStrings();			// allows us to set the strings properly dependent on _useShortStrings
		
		_currElemType = 1024;
		_bHandleCharsEvent = false;
		_charsBuffer = new StringBuffer();
		
		_elemRow    = new RowElement(_useShortStrings);
		_elemItem   = new ItemElement(_useShortStrings);
		_elemTable  = new TableElement(_useShortStrings);
		_elemColumn = new ColumnElement(_useShortStrings);
		_elemMessage = new MessageElement(_useShortStrings);
		_elemResults = new ResultsElement(_useShortStrings);
		_elemColHeader = new ColHeaderElement(_useShortStrings);
	}
	
	/**
	 * Returns an array of Objects composed by parsing the response XML.
	 * 
	 * @return array of Objects built as a result of the parsing of response XML,
	 *                or null if no results list was generated.
	 */
	public Object [] getResults()
	{
		String method = "getResults";
		
		Object[] results = null;
		// A null list is logged and passed on to the caller as null, not turned into an empty
		// array.
		LinkedList resultsList = (LinkedList)_elemResults.generateElement();
		if( resultsList != null ) {
			results = resultsList.toArray();
			logger.text( this, method, "results size: " + results.length );
		}
		else {
			logger.logFFDC( this, method, "ERROR: resultsList == null" );
		}
		
		return results;
	}
	
	/**
	 * Returns the character separator to use for decimals.
	 * 
	 * @return character separator to use for decimals.
	 */
	public char getDecimalSeparator(){
		return _elemResults.getDecimalSeparator();
	}
	
	/**
	 * Returns the character separator to use for grouping (i.e. thousands).
	 * 
	 * @return character separator to use for grouping.
	 */
	public char getGroupingSeparator(){
		return _elemResults.getGroupingSeparator();
	}
	
	/** @see org.xml.sax.helpers.DefaultHandler#startDocument() */
	public void startDocument(){
		// Parsing may only begin at dsmresults; startElement accepts nothing else in this state.
		_currElemType = 4;
	}
	
	/**
	 * @param String - namespaceURI the namespace URI - not used
	 * @param String - localName the local name of the element - not used
	 * @param String - qName the qualified element name
	 * @param Attributes - attrs the element attributes
	 * 
	 * @throws SAXException
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
		throws SAXException {
		
		String method = "startElement";
		XMLElementBase elemObj = null;
		int currentType = 1024;
		
		// Each case lists the only children allowed under the currently open element, matched
		// without regard to case; any other name leaves elemObj null and ends in the SAXException
		// below.
		switch(_currElemType){
		case 4:
			// must be at DSMResults!
			if(qName.equalsIgnoreCase(DSMRESULTS_ELEM)){
				elemObj = _elemResults;
			}
			break;
		case 8:
			// can be Table or Message
			if(qName.equalsIgnoreCase(TABLE_ELEM)){
				elemObj = _elemTable;
			}else if(qName.equalsIgnoreCase(MESSAGE_ELEM)){
				// set parent - this is being done everytime but it's not an issue
					_elemMessage.setParent(_elemResults);
					elemObj = _elemMessage;
			}
			break;
		case 16:
			// inside a message: can be Default or Insert text
			if(qName.equalsIgnoreCase(DEFAULT_ELEM)){
				currentType = 17;
			}else if(qName.equalsIgnoreCase(INSERT_ELEM)){
				currentType = 18;
			}
			break;
		case 32:
			// must be Row
			if(qName.equalsIgnoreCase(ROW_ELEM)){
				elemObj = _elemRow;
			}
			break;
		case 64:
			//can be ColHeader or Column
			if(qName.equalsIgnoreCase(COLUMN_ELEM)){
				elemObj = _elemColumn;
			}else if(qName.equalsIgnoreCase(COLHEADER_ELEM)){
				elemObj = _elemColHeader;
			}
			break;
		case 128:
			// Can be Message
			if(qName.equalsIgnoreCase(MESSAGE_ELEM)){
				// There is one shared message object, so its parent must be set here on every
				// open; endElement uses that parent to decide where the finished message goes.
				_elemMessage.setParent(_elemColHeader);
				elemObj = _elemMessage;
			}
			break;
		case 256:
			// can be Message or Item
			if(qName.equalsIgnoreCase(ITEM_ELEM)){
				elemObj = _elemItem;
			}else if(qName.equalsIgnoreCase(MESSAGE_ELEM)){
				// set parent - this is being done everytime but it's not an issue
				_elemMessage.setParent(_elemColumn);
				elemObj = _elemMessage;
			}
			break;
		case 512:
			//must be message
			if(qName.equalsIgnoreCase(MESSAGE_ELEM)){
				_elemMessage.setParent(_elemItem);
				elemObj = _elemMessage;
			}
			break;
		}
		
		// check for message text
		if(currentType != 1024){
			// we must have had a message
			_currElemType = currentType;
		}else if(elemObj == null || !elemObj.initElement(attrs)){
			logger.logFFDC( this, method, "ERROR: Can't determine next element" );
			// For 1024 or an unlisted code the name is null, so the message shows "null".
			String errElem = ConvertTypeToName(_currElemType);
			throw new SAXException("Unexpected child element '" + qName + "' for '" + errElem + "'");
		}else{
			// After initElement the element itself reports its type, which is how a column or item
			// can become 257 or 513 and so collect text.
			_currElemType = elemObj.getElementType();
		}
		
		// For 17 the low bit is set, for 18 the second bit, and for 257 and 513 the low bit. All
		// of them clear the buffer and start collecting characters.
		if(IsTextElement(_currElemType))
			HandleCharsEvent(true);
		
	} /* end startElement */
	/**
	 * @param String - namespaceURI the namespace URI - currently not used
	 * @param String - localName the local name of the element - currently not used
	 * @param String - qName the qualified element name
	 * @throws SAXException
	 */
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {
		
		String method = "endElement";
		XMLElementBase parentObj  = null;
		Object childObj = null;
		
		switch(_currElemType){
		case 8:
			if(qName.equalsIgnoreCase(DSMRESULTS_ELEM)){
				_currElemType = 4;
				// Closing dsmresults only returns the state to document start; the results object
				// is built later by getResults.
				return; //we got it - just exit
			}
			break;
		case 16:
			if(qName.equalsIgnoreCase(MESSAGE_ELEM)){
				childObj = _elemMessage.generateElement();
				parentObj = _elemMessage.getParent();
			}
			break;
		case 17:
			if(qName.equalsIgnoreCase(DEFAULT_ELEM)){
				// GetCharsBuffer gives null for an element with no text, so the message receives
				// null rather than an empty string.
				childObj = GetCharsBuffer();
				parentObj = _elemMessage;
			}
			break;
		case 18:
			if(qName.equalsIgnoreCase(INSERT_ELEM)){
				childObj = GetCharsBuffer();
				parentObj = _elemMessage;
			}
			break;
		case 32:
			if(qName.equalsIgnoreCase(TABLE_ELEM)){
				parentObj = _elemResults;
				childObj = _elemTable.generateElement();
			}
			break;
		case 64:
			if(qName.equalsIgnoreCase(ROW_ELEM)){
				parentObj = _elemTable;
				childObj = _elemRow.generateElement();
			}
			break;
		case 128:
			if(qName.equalsIgnoreCase(COLHEADER_ELEM)){
				parentObj = _elemRow;
				childObj = _elemColHeader.generateElement();
			}
			break;
		case 256:
			if(qName.equalsIgnoreCase(COLUMN_ELEM)){
				parentObj = _elemRow;
				childObj = _elemColumn.generateElement();
			}
			break;
		case 257:
			if(qName.equalsIgnoreCase(COLUMN_ELEM)){
				_elemColumn.addChildElement(GetCharsBuffer(), _currElemType);
				parentObj = _elemRow;
				childObj = _elemColumn.generateElement();
			}
			break;
		case 512:
			if(qName.equalsIgnoreCase(ITEM_ELEM)){
				parentObj = _elemColumn;
				childObj = _elemItem.generateElement();
			}
			break;
		case 513:
			if(qName.equalsIgnoreCase(ITEM_ELEM)){
				_elemItem.addChildElement(GetCharsBuffer(), _currElemType);
				parentObj = _elemColumn;
				childObj = _elemItem.generateElement();
			}
			break;
		}
		// make sure we got something!
		if(parentObj == null){
			// Reached when the end tag does not match the open element's name; the parse is
			// stopped rather than attaching data to the wrong parent.
			logger.logFFDC( this, method, "ERROR: Can't process element" + "'" + qName + "'" + " currType: " + _currElemType );
			String errElem = ConvertTypeToName(_currElemType);
			throw new SAXException("NO closing tag for '" + errElem + ". Current element: " + qName);
		}
		
		// add new obj to caller
		parentObj.addChildElement(childObj, _currElemType);
		// Hands the finished child to its parent, tagged with the closing type so the parent can
		// tell default text (17) from insert text (18). The parent's type then becomes the current
		// one.
		_currElemType = parentObj.getElementType();
		// Collection stops on every close, so text between sibling elements is never added to the
		// buffer.
		HandleCharsEvent(false);
	} /* end endElement */
	
	/*
	 * Handles the event for data inside elements.
	 * The SAX parser may call characters() more than once
	 * for the same element.
	 * We always append to the StringBuffer, but clear it before we start new string.
	 * 
	 * Note. It only handles events when a call to HandleCharsEvent(true) is done.
	 */
	public void characters(char[] chars, int offset, int length) {
		
		// The parser may split one text node over several calls, so text is appended here; it is
		// cleared only when a text element opens.
		if( _bHandleCharsEvent )
			_charsBuffer.append(chars, offset, length);
		
	}
	
	/*****************************************************************************
	 *****************************************************************************
	 ***    Non-Public methods
	 *****************************************************************************
	 *****************************************************************************/
	
	// an element carries text if either of the two low bits is set
	private boolean IsTextElement(int type){
		// For example, 17 and 257 have bit 1 set, 18 has bit 2 set, and 16 or 256 have neither.
		return ( (type & 1) == 1 ||
				(type & 2) == 2 ) ? true : false;
	}
	
	private void HandleCharsEvent(boolean handle){
		if(handle){
			// Clearing on enable, not on disable, keeps the text readable in endElement until the
			// next text element opens.
			_charsBuffer.setLength(0);				// clear first
		}
		_bHandleCharsEvent = handle;
	}
	
	private String ConvertTypeToName(int elemType){
		
		String name = null;
		
		if(elemType == 16){
			name = MESSAGE_ELEM;
		}else if(elemType == 18){
			name = INSERT_ELEM;
		}else if(elemType == 17 ){
			name = DEFAULT_ELEM;
		}else if(elemType == 512){
			name = ITEM_ELEM;
		}else if(elemType == 513 ){
			name = ITEM_ELEM;
		}else if(elemType == 128){
			name = COLHEADER_ELEM;
		}else if(elemType == 256){
			name = COLUMN_ELEM;
		}else if(elemType == 257 ){
			name = COLUMN_ELEM;
		}else if(elemType == 64){
			name = ROW_ELEM;
		}else if(elemType == 32){
			name = TABLE_ELEM;
		}else if(elemType == 8){
			name = DSMRESULTS_ELEM;
		}else if(elemType == 4){
			name = DOCUMENT_START;
		}
		return name;
	}
	
	/*
	 * Returns the collected text, or null if none was collected.
	 */
	private String GetCharsBuffer(){
		
		String data = null;
		
		// An empty buffer yields null rather than an empty string.
		if( _charsBuffer != null && _charsBuffer.toString().length() > 0) {
			data = _charsBuffer.toString();
		}
		
		return data;
	}
	
	/*
	 *	_useShortStrings - TRUE if server is V6 or later
	 */
	private void SetParseStrings(){
		if( _useShortStrings ){
			DEFAULT_ELEM = "def";
			INSERT_ELEM  = "ins";
			MESSAGE_ELEM = "m";
			ITEM_ELEM    = "it";
			COLUMN_ELEM  = "c";
			COLHEADER_ELEM = "ch";
			ROW_ELEM     = "r";
			TABLE_ELEM   = "t";
		} else {
			DEFAULT_ELEM = "default";
			INSERT_ELEM  = "insert";
			MESSAGE_ELEM = "msg";
			ITEM_ELEM    = "item";
			COLUMN_ELEM  = "col";
			COLHEADER_ELEM = "colHeader";
			ROW_ELEM     = "row";
			TABLE_ELEM   = "table";
		}
		
		// The root name is the same in both naming schemes.
		DSMRESULTS_ELEM = "dsmresults";
		DOCUMENT_START = "doc start";			// when we debug in logs

	}
	
	/*
	 * If greater than or equal to v6 then use short strings
	 */
	private boolean UseShortStrings( int servVersion, int servRelease, int servLevel, int servSubLevel)
	{
		String method = "UseShortStrings";
		// Only the major version matters: 5.x uses the long names, 6.x and later the short ones.
		// Release and level are only logged.
		boolean useShort = ( servVersion >= 6 );
		
		logger.text( this, method, "version/release: " + servVersion + "/" + servRelease );
		logger.text( this, method, "useShort: " + String.valueOf(useShort) );
		
		return useShort;
	}
	
}
