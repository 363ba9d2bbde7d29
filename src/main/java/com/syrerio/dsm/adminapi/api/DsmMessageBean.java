package com.syrerio.dsm.adminapi.api;

import java.util.Arrays;

/**
 * A message of a reply document: its number, inserts, default text and severity
 * (1 unknown, 2 informational, 3 warning, 4 error, 5 text).
 */
public class DsmMessageBean
{
	private int _msgNum;
	private String[] _inserts;
	private String _defaultMsg;
	private int _severity;

	public DsmMessageBean(int msgNum, String[] inserts, String defaultMsg, int severity)
	{
		_msgNum = msgNum;
		_inserts = inserts;
		_defaultMsg = defaultMsg;
		_severity = severity;
	}

	public int getMsgNum()
	{
		return _msgNum;
	}

	/** @return the inserts, or null when the message has none */
	public String[] getInserts()
	{
		return _inserts;
	}

	public String getDefaultMsg()
	{
		return _defaultMsg;
	}

	public int getSeverity()
	{
		return _severity;
	}

	public String toString()
	{
		return "message " + _msgNum + " severity " + _severity + ": " + _defaultMsg + (_inserts == null ? "" : " " + Arrays.toString(_inserts));
	}
}
