package com.syrerio.dsm.adminapi.api;

/**
 * A table of a reply document. A cell is a String, a DsmMessageBean (a column header or a column
 * holding a message) or a List of items, each a String or a DsmMessageBean.
 */
public class DsmTableBean
{
	private int _numRows;
	private int _numCols;
	private Object[][] _table;

	public DsmTableBean(int numRows, int numCols, Object[][] table)
	{
		_numRows = numRows;
		_numCols = numCols;
		_table = table;
	}

	public int getNumRows()
	{
		return _numRows;
	}

	/** @return the number of cells in the first row */
	public int getNumCols()
	{
		return _numCols;
	}

	public Object[][] getTable()
	{
		return _table;
	}
}
