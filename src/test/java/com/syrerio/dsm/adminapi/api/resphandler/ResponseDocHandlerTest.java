/*
 * Feeds XML reply documents through a SAX parser into ResponseDocHandler and checks what
 * getResults returns. It covers tables and messages in document order, short element names at
 * version 6 and long ones at version 5, the separators, and the rejection of elements in the wrong
 * place.
 */
package com.syrerio.dsm.adminapi.api.resphandler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.dsm.adminapi.api.DsmTableBean;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class ResponseDocHandlerTest
{
	private static ResponseDocHandler parse(int version, String doc) throws Exception
	{
		// Only the version varies, while release, level and sublevel stay 1, 0 and 0.
		ResponseDocHandler handler = new ResponseDocHandler(version, 1, 0, 0);
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(doc)), handler);
		return handler;
	}

	@Test
	void shortNamesGiveTablesMessagesAndSeparators() throws Exception
	{
		// Three results follow: the table t, then two top-level m elements. Inside the table, a ch
		// header cell gives a message bean, a c with t=1 gives its text, and a c of it items gives
		// a List.
		ResponseDocHandler handler = parse(6, "<dsmresults ds=\",\" gs=\".\"><t>"
			+ "<r><ch><m n=\"0\" s=\"txt\"><def>Name</def></m></ch><ch><m n=\"0\" s=\"txt\"><def>State</def></m></ch></r>"
			+ "<r><c t=\"1\">ADMIN</c><c><it t=\"1\">expiring</it><it><m n=\"7\" s=\"wrn\"><def>days</def></m></it></c></r>"
			+ "<r><c t=\"1\">OTHER</c><c><m n=\"8\" s=\"inf\"><def>none</def></m></c></r>"
			+ "</t><m n=\"2\" s=\"err\"><def>Unknown: {0} {1}</def><ins>a</ins><ins>b</ins></m><m n=\"3\" s=\"inf\"/></dsmresults>");

		Object[] results = handler.getResults();
		assertEquals(3, results.length);
		Object[][] table = ((DsmTableBean) results[0]).getTable();
		assertEquals(3, table.length);
		assertEquals("State", ((DsmMessageBean) table[0][1]).getDefaultMsg());
		assertEquals("ADMIN", table[1][0]);
		List<?> items = (List<?>) table[1][1];
		assertEquals("expiring", items.get(0));
		// Severity comes from the s code: wrn gives 3, inf 2 and err 4.
		assertEquals(3, ((DsmMessageBean) items.get(1)).getSeverity());
		assertEquals(2, ((DsmMessageBean) table[2][1]).getSeverity());

		DsmMessageBean message = (DsmMessageBean) results[1];
		assertEquals(2, message.getMsgNum());
		assertEquals(4, message.getSeverity());
		assertArrayEquals(new String[] { "a", "b" }, message.getInserts());
		// An m with no def or ins gives null text and null inserts, not empty ones.
		assertNull(((DsmMessageBean) results[2]).getDefaultMsg());
		assertNull(((DsmMessageBean) results[2]).getInserts());
		// The ds and gs attributes on the root set the decimal and grouping separators.
		assertEquals(',', handler.getDecimalSeparator());
		assertEquals('.', handler.getGroupingSeparator());
	}

	@Test
	void longNamesBeforeVersionSix() throws Exception
	{
		ResponseDocHandler handler = parse(5, "<dsmresults><table><row><col text=\"1\">ADMIN</col><col><item text=\"1\">on</item></col></row></table>"
			+ "<msg num=\"5\" severity=\"warning\"><default>Careful</default></msg></dsmresults>");

		Object[] results = handler.getResults();
		DsmTableBean table = (DsmTableBean) results[0];
		assertEquals(1, table.getNumRows());
		assertEquals(2, table.getNumCols());
		assertEquals(List.of("on"), table.getTable()[0][1]);
		// The long names give the same values: severity=warning maps to 3 like wrn, and with no ds
		// attribute the decimal separator is '.'.
		assertEquals(3, ((DsmMessageBean) results[1]).getSeverity());
		assertEquals('.', handler.getDecimalSeparator());
	}

	@Test
	void elementsOutOfPlaceAreRejected()
	{
		// The exception text names the element and the parent it may not sit in. Here a c sits
		// straight under t, outside any r, and the second case, an m with no severity, gives the
		// same kind of text.
		SAXException e = assertThrows(SAXException.class, () -> parse(6, "<dsmresults><t><c t=\"1\">x</c></t></dsmresults>"));
		assertTrue(e.getMessage().contains("'c' for 't'"), e.getMessage());

		e = assertThrows(SAXException.class, () -> parse(6, "<dsmresults><m n=\"1\"><def>no severity</def></m></dsmresults>"));
		assertTrue(e.getMessage().contains("'m' for 'dsmresults'"), e.getMessage());
	}
}
