/*
 * Assembles a table element from row children and returns it as a DsmTableBean. Each row arrives
 * through addChildElement as a LinkedList and is stored as an array. generateElement then copies
 * the stored rows into a two-dimensional array and takes the column count from the first row. With
 * no rows the result is null.
 */
package com.syrerio.dsm.adminapi.api.resphandler.elements;

import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * TableElement
 */
public class TableElement extends XMLElementExtended
{
	private static APILogger logger = APILogger.getLogger(APILogGroups.API);
	
	/**
	 * 
	 * Constructor for TableElement.
	 */
	public TableElement(boolean useShortStrings)
	{
		super(useShortStrings);
	}
	/**
	 * 
	 * @see XMLElementExtended#getElementType()
	 */
	public int getElementType()
	{
		return 32;
	}
	/**
	 * 
	 * @see XMLElementExtended#addChildElement(Object, int)
	 */
	public void addChildElement(Object value, int type)
	{
		// 64: table row
		if (type == 64)
		{
			// Only the row's contents at this moment are kept, because toArray returns a new
			// array; later changes to the list do not reach the table.
			_valuesList.add(((LinkedList)value).toArray());
		}
		else
		{
			logger.logFFDC(this, "addChildElement", "ERROR: wrong type");
		}
	}
	/**
	 * 
	 * @see XMLElementExtended#generateElement()
	 */
	public Object generateElement()
	{
		DsmTableBean bean = null;
		
		Object[][] table = GenerateTable();
		int numRows = (table == null) ? 0 : table.length;
		
		// The column count comes from row 0 only, and rows of other lengths are kept as they are.
		// For example, rows of 3 and 2 cells give a bean of 2 rows by 3 columns.
		if (numRows > 0)
			bean = new DsmTableBean(table.length, table[0].length, table);
		else
			logger.logFFDC(this, "generateElement", "ERROR: no rows");
		
		return bean;
	}

	/**
	 * 
	 * Method GenerateTable.
	 */
	private Object[][] GenerateTable()
	{
		String method = "GenerateTable";
		Object[] columns = null;
		Object[][] table = null;	
		int row, col, numRows, numCols;
		ListIterator iter;
		
		numRows = _valuesList.size();
		
		if (numRows > 0)
		{
			iter = _valuesList.listIterator();
			table = new Object[numRows][];
			// row advances in step with the iterator, so list order becomes row order.
			for (row = 0; iter.hasNext(); row++)
			{
				columns = (Object[])iter.next();
				numCols = columns.length;
				table[row] = new Object[numCols];
				for (col = 0; col < numCols; col++)
					table[row][col] = columns[col];
			}
			// The cell-by-cell trace runs only when the logger is active, since it writes one log
			// line per cell.
			if (logger.isLogging())
				TraceTable(table);
		}
		else
			logger.logFFDC(this, method, "ERROR: no rows");

		return table;
	}

	/**
	 * 
	 * Method TraceTable.
	 * @param table
	 */
	private void TraceTable(Object[][] table)
	{
		String method = "TraceTable";
		
		int numRows = (table != null) ? table.length : 0;
				
		logger.text(this, method, "number rows: " + numRows);
		
		for (int rows = 0; rows < numRows; rows++)
		{
			logger.text(this, method, "\nrow #" + rows + ":\n");
			for (int cols = 0; cols < table[rows].length; cols++)
			{
				logger.text(this, method, table[rows][cols] + ", ");
			}
	
		}
	}

}
