/*
 * Carries the server's sign-on answer as plain data: the result code comes through the
 * constructor, and each other field stays at 0 or null until its setter runs. No setter checks or
 * converts its value, so readers get back exactly what was stored.
 */
package com.syrerio.dsm.adminapi.session;

/**
 * What the server answered to the sign-on: its result code and, when it accepted, the session's options.
 */
public class DsmSessionInfo
{
	/**
	 * Has no setter, so it is fixed once constructed.
	 */
	private short _resultCode;
	private int _authentication;
	private String _platform;
	private int _regMethod;
	private int _compression;
	private int _encryption;
	private int _archDel;
	private int _backDel;
	private int _disasterBackDel;
	private int _txnGroupLimit;

	/**
	 * Sets only the result code, so an instance built for a refused sign-on reads 0 or null
	 * everywhere else.
	 */
	public DsmSessionInfo(short resultCode)
	{
		_resultCode = resultCode;
	}

	public short getResultCode()
	{
		return _resultCode;
	}

	/** @return 0 off, 1 the handshake, 2 simple */
	public int getAuthentication()
	{
		return _authentication;
	}

	public void setAuthentication(int authentication)
	{
		_authentication = authentication;
	}

	public String getPlatform()
	{
		return _platform;
	}

	public void setPlatform(String platform)
	{
		_platform = platform;
	}

	public int getRegMethod()
	{
		return _regMethod;
	}

	public void setRegMethod(int regMethod)
	{
		_regMethod = regMethod;
	}

	public int getCompression()
	{
		return _compression;
	}

	public void setCompression(int compression)
	{
		_compression = compression;
	}

	public int getEncryption()
	{
		return _encryption;
	}

	public void setEncryption(int encryption)
	{
		_encryption = encryption;
	}

	public int getArchDel()
	{
		return _archDel;
	}

	public void setArchDel(int archDel)
	{
		_archDel = archDel;
	}

	public int getBackDel()
	{
		return _backDel;
	}

	public void setBackDel(int backDel)
	{
		_backDel = backDel;
	}

	public int getDisasterBackDel()
	{
		return _disasterBackDel;
	}

	public void setDisasterBackDel(int disasterBackDel)
	{
		_disasterBackDel = disasterBackDel;
	}

	public int getTxnGroupLimit()
	{
		return _txnGroupLimit;
	}

	/**
	 * Stored unchecked; zero or negative values come back as given.
	 */
	public void setTxnGroupLimit(int txnGroupLimit)
	{
		_txnGroupLimit = txnGroupLimit;
	}
}
