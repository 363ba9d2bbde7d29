package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.session.verbs.FunctionBitMap;

/**
 * What the server told of itself: its identity and level, its char set, its function map, its
 * time, and the days until the administrator's password expires when it warned of that.
 */
public class ServerInfo
{
	private int _charSet;
	private int _servVersion;
	private int _servRelease;
	private int _servLevel;
	private int _servSubLevel;
	private String _servPlatform;
	private String _servName;
	private int _protocolVer;
	private String _servDateTime;
	private String _servGmtDateTime;
	private FunctionBitMap _funcMap = new FunctionBitMap();
	private int _servAuthType;
	private int _daysTillPassExp;

	/** @return true when the server's function map holds the bit */
	public boolean testBit(short bit)
	{
		return _funcMap.testBit(bit);
	}

	/** @return true when the server takes AES, function bit 48 */
	public boolean useAES()
	{
		return testBit((short) 48);
	}

	/** @return 21 ASCII, 22 EBCDIC */
	public int getCharSet()
	{
		return _charSet;
	}

	public void setCharSet(int charSet)
	{
		_charSet = charSet;
	}

	public int getServVersion()
	{
		return _servVersion;
	}

	public void setServVersion(int servVersion)
	{
		_servVersion = servVersion;
	}

	public int getServRelease()
	{
		return _servRelease;
	}

	public void setServRelease(int servRelease)
	{
		_servRelease = servRelease;
	}

	public int getServLevel()
	{
		return _servLevel;
	}

	public void setServLevel(int servLevel)
	{
		_servLevel = servLevel;
	}

	public int getServSubLevel()
	{
		return _servSubLevel;
	}

	public void setServSubLevel(int servSubLevel)
	{
		_servSubLevel = servSubLevel;
	}

	public String getServPlatform()
	{
		return _servPlatform;
	}

	public void setServPlatform(String servPlatform)
	{
		_servPlatform = servPlatform;
	}

	public String getServName()
	{
		return _servName;
	}

	public void setServName(String servName)
	{
		_servName = servName;
	}

	public int getProtocolVer()
	{
		return _protocolVer;
	}

	public void setProtocolVer(int protocolVer)
	{
		_protocolVer = protocolVer;
	}

	/** @return the server's local time, yyyy-MM-dd HH:mm:ss, from identify or the last time query */
	public String getServDateTime()
	{
		return _servDateTime;
	}

	public void setServDateTime(String servDateTime)
	{
		_servDateTime = servDateTime;
	}

	/** @return the server's GMT time from the last time query */
	public String getServGmtDateTime()
	{
		return _servGmtDateTime;
	}

	public void setServGmtDateTime(String servGmtDateTime)
	{
		_servGmtDateTime = servGmtDateTime;
	}

	public FunctionBitMap getFuncMap()
	{
		return _funcMap;
	}

	public void setFuncMap(FunctionBitMap funcMap)
	{
		_funcMap = funcMap;
	}

	public int getServAuthType()
	{
		return _servAuthType;
	}

	public void setServAuthType(int servAuthType)
	{
		_servAuthType = servAuthType;
	}

	public int getDaysTillPassExp()
	{
		return _daysTillPassExp;
	}

	public void setDaysTillPassExp(int daysTillPassExp)
	{
		_daysTillPassExp = daysTillPassExp;
	}
}
