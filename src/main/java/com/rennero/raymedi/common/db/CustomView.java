/*
 * Copies a JDBC result set into memory as case-insensitive row maps and as parallel value arrays,
 * along with uppercased column labels and their SQL types. The constructors fill all of this
 * through a single call to loadResultSet. When an ordered column list and hide map are passed,
 * loadResultSet puts the listed columns first, drops hidden ones and records display-only names
 * that have no data. The paging and timing fields are plain holders set by callers.
 * getAsJsonObject then serialises the loaded columns and rows.
 */
package com.rennero.raymedi.common.db;

import com.rennero.raymedi.common.api.GetJsonInterface;
import com.rennero.raymedi.common.util.DebugUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomView implements GetJsonInterface
{
	/**
	 * Logs when the row limit stops loading, and logs ordered columns that are skipped because
	 * they are hidden.
	 */
	private static Logger logger = Logger.getLogger("CustomView.class");

	private int totalPages = 0;
	private int startNumber = 0;
	private int endNumber = 0;
	private int totalRecords = 0;
	private int rowsPerPage = 0;
	private int pageNumber = 0;
	private long timeTaken = 0;

	/**
	 * One TreeMap per row, keyed by column name in any letter case.
	 */
	private List rows;

	/**
	 * One Object[] per row, in the same order as columnNames.
	 */
	private List rowValues;

	private String[] columnNames;
	private int[] columnTypes;
	/**
	 * Names to display: ordered-list entries in their given order, then result-set columns missing
	 * from that list. Only filled when an ordered list is given.
	 */
	private List dummyColumns;
 
	/**
	 * Stays -1 until loadResultSet finishes, then holds the number of rows read.
	 */
	private int numberOfRowsProcess = -1;

	/**
	 * A null result set loads nothing, so getRows returns null.
	 */
	public CustomView(ResultSet rs) throws Exception
	{
		if (rs != null)
		{
			// no limit
			loadResultSet(rs, -1, -1, null, null);
		}
	}

	/**
	 * maxRows caps the rows read; -1 means no cap.
	 */
	public CustomView(ResultSet rs, int maxRows) throws Exception
	{

		if (rs != null)
			loadResultSet(rs, -1, maxRows, null, null);
	}

	/**
	 * There is no null check here, and hideMap must be non-null whenever orderedColumnList is,
	 * because its key set is read.
	 */
	public CustomView(ResultSet rs, String[] orderedColumnList, HashMap hideMap) throws Exception
	{

		loadResultSet(rs, -1, -1, orderedColumnList, hideMap);
	}

	private void loadResultSet(ResultSet rs, int start,
			int limit, String[] orderedColumnList, HashMap hideMap) throws SQLException
	{
		this.rows = new ArrayList();
		this.rowValues = new ArrayList();
		this.dummyColumns = new ArrayList(1);

		ResultSetMetaData rsMetaData = rs.getMetaData();
		int numberOfColumns = rsMetaData.getColumnCount();
		this.columnNames = new String[numberOfColumns];
		this.columnTypes = new int[numberOfColumns];
		HashMap uniq_check = new HashMap();

		// Labels are uppercased before the uniqueness check, so "id" and "ID" together throw.
		// uniq_check maps each name to its 1-based column index.
		for (int i = 1; i <= numberOfColumns; i++)
		{
			this.columnNames[i - 1] = rsMetaData.getColumnLabel(i).toUpperCase();
			this.columnTypes[i - 1] = rsMetaData.getColumnType(i);
			if (uniq_check.get(columnNames[i - 1]) != null)
			{
				throw new SQLException("Column name  " + this.columnNames[i - 1] + " ambiguity. Please check the query.");

			}
			else
			{
				uniq_check.put(this.columnNames[i - 1], i);
			}

		}

		// Maps each output position to a 1-based result-set column.
		int[] indexArr = new int[numberOfColumns];
		DebugUtil.println("ordered list=", orderedColumnList);
		DebugUtil.println("hidemap=" + hideMap);

		if (orderedColumnList != null)
		{

			// add the unqualified name of each qualified hide map column (ie. E.first_name
			// as FIRST_NAME) to the hide map so that we can hide it further
			Iterator it = hideMap.keySet().iterator();
			String alias = "";
			while (it.hasNext())
			{
				String acol = (String) it.next();
				// A dot after the first character marks a qualified name, so "E.FIRST_NAME" also
				// hides FIRST_NAME.
				if (acol.indexOf('.') > 0)
				{
					String ntacol = acol.substring(acol.indexOf('.') + 1);
					String actUCol = ntacol.toUpperCase();
					alias += "," + actUCol;
				}
			}

			// The names are gathered first and added afterwards, because adding keys while
			// iterating the key set would throw ConcurrentModificationException.
			if (alias.length() > 0)
			{
				alias = alias.substring(1);
				String[] _cols = alias.split(",");
				for (int acols = 0; acols < _cols.length; acols++)
				{
					hideMap.put(_cols[acols], _cols[acols]);
				}
			}

			HashMap addColList = new HashMap();
			int finalColumnLen = 0;
			for (int i = 0; i < orderedColumnList.length; i++)
			{

				String ocol = orderedColumnList[i];
				// MAX( expressions keep their dots, while other entries lose their qualifier. ocol
				// is not uppercased, so it only matches labels written in uppercase.
				if (!ocol.startsWith("MAX("))
				{
					// check for aliases
					if (ocol.indexOf('.') > 0)
						ocol = ocol.substring(ocol.indexOf('.') + 1);
				}
				if (uniq_check.get(ocol) != null && hideMap.get(ocol) == null)
				{
					// addColList keeps a column listed twice from taking two output positions.
					if (addColList.get(ocol) == null)
					{
						indexArr[finalColumnLen] = (Integer) uniq_check.get(ocol);
						finalColumnLen++;
						addColList.put(ocol, ocol);
						dummyColumns.add(ocol);
					}
				}
				else if (uniq_check.get(ocol) == null && hideMap.get(ocol) == null)
				{
					dummyColumns.add(ocol);
				}
				else
				{
					logger.log(Level.INFO, "@@@@@@@@@@@@ ocol=" + ocol + " hidemap=" + hideMap + " uniq_check=" + uniq_check);

				}
			}

			// add all column in actual result set in order
			for (int i = 1; i <= numberOfColumns; i++)
			{

				String col = rsMetaData.getColumnLabel(i).toUpperCase();
				if (addColList.get(col) == null && hideMap.get(col) == null)
				{
					indexArr[finalColumnLen] = i;
					finalColumnLen++;
				}
				// find diff for dummy
				boolean existInOrderedList = false;
				// An empty ordered list adds nothing to dummyColumns here.
				if (orderedColumnList.length == 0)
					existInOrderedList = true;
				else if (hideMap.get(col) == null)
				{
					for (int j = 0; j < dummyColumns.size(); j++)
					{
						String ocol = ((String) dummyColumns.get(j)).toUpperCase();
						if (col.equals(ocol))
						{
							existInOrderedList = true;
							break;
						}
					}
				}
				else
				{
					// column is hidden, no need to add to dummy
					existInOrderedList = true;
				}

				if (!existInOrderedList)
				{
					dummyColumns.add(col);
				}
			}

			// Example: with result columns A, B, C, ordered list [C, X] and B hidden, indexArr is
			// [3, 1], columnNames is [C, A] and dummyColumns is [C, X, A].
			this.columnNames = new String[finalColumnLen];
			this.columnTypes = new int[finalColumnLen];
			int tCol;
			DebugUtil.println("column order:");
			for (int i = 0; i < finalColumnLen; i++)
			{
				tCol = indexArr[i];
				this.columnNames[i] = rsMetaData.getColumnLabel(tCol).toUpperCase();
				this.columnTypes[i] = rsMetaData.getColumnType(tCol);
			}
			numberOfColumns = finalColumnLen;
			DebugUtil.println("final column ordered list=", this.columnNames);
			DebugUtil.println("final column dummy column list=" + dummyColumns);
			addColList.clear();
		}
		else
		{
			for (int i = 0; i < numberOfColumns; i++)
			{
				indexArr[i] = i + 1;
			}
		}

		uniq_check.clear();

		Object[] values;
		int counter = 0;
		while (rs.next())
		{
			// The limit is checked after rs.next(), so at most limit rows are stored, and the
			// cursor has already moved past one extra row.
			if (limit != -1 && counter == limit)
			{
				logger.info(" ### Breaking the loop of row map generation###");
				break;
			}
			values = new Object[numberOfColumns];
			// Case-insensitive keys let callers look up "first_name" as well as "FIRST_NAME".
			SortedMap row = new TreeMap(String.CASE_INSENSITIVE_ORDER);
			for (int i = 0; i < numberOfColumns; i++)
			{
				Object o = rs.getObject(indexArr[i]);
				// Normalises SQL NULL to Java null, since some drivers return 0 or false for NULL
				// primitives.
				if (rs.wasNull())
					o = null;
				values[i] = o;
				row.put(this.columnNames[i], o);
			}
			rows.add(row);
			rowValues.add(values);

			counter++;
		}
		this.numberOfRowsProcess = counter;
	}

	/**
	 * Builds a new array on each call, and returns null only when nothing was loaded.
	 */
	public SortedMap[] getRows()
	{
		if (rows == null)
			return null;
		return (SortedMap[]) rows.toArray(new SortedMap[]
		{
		});

	}

	public void setRowsPerPage(int rowsPerPage)
	{
		this.rowsPerPage = rowsPerPage;
	}

	public int getRowsPerPage()
	{
		return this.rowsPerPage;
	}

	public void setPageNumber(int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	public int getPageNumber()
	{
		return this.pageNumber;
	}

	public void setTotalRecords(int totalRecords)
	{
		this.totalRecords = totalRecords;
	}

	public int getTotalRecords()
	{
		return totalRecords;
	}

	public long getTimeTaken()
	{
		return timeTaken;
	}

	public void setTimeTaken(long timeTaken)
	{
		this.timeTaken = timeTaken;
	}

	public void setTotalPages(int totalPages)
	{
		this.totalPages = totalPages;
	}

	public int getTotalPages()
	{
		return totalPages;
	}

	public void setStartNumber(int startNumber)
	{
		this.startNumber = startNumber;
	}

	public int getStartNumber()
	{
		return startNumber;
	}

	public void setEndNumber(int endNumber)
	{
		this.endNumber = endNumber;
	}

	public int getEndNumber()
	{
		return this.endNumber;
	}

	public String[] getColumnNames()
	{
		return columnNames;
	}

	public int[] getColumnTypes()
	{
		return columnTypes;
	}

	/**
	 * Joins the names with commas and no spaces.
	 */
	public String getColumNamesListStr()
	{
		String ret = "";
		for (int i = 0; i < columnNames.length; i++)
		{
			if (i != 0)
				ret += ",";
			ret += columnNames[i];
		}
		return ret;
	}

	/**
	 * Returns an empty string when no ordered list was given.
	 */
	public String getToDisplayWithDummyColumnsListStr()
	{
		String ret = "";
		for (int i = 0; i < dummyColumns.size(); i++)
		{
			if (i != 0)
				ret += ",";
			ret += dummyColumns.get(i);
		}
		return ret;
	}

	public int getNumberOfRowsProcess()
	{
		return this.numberOfRowsProcess;
	}

	/**
	 * Writes "columns" always and "rowsData" only when rows exist. org.json drops a key whose
	 * value is null, so NULL cells do not appear in a row object.
	 */
	@Override
	public JSONObject getAsJsonObject() throws JSONException
	{
		JSONObject resultSet = new JSONObject();
		JSONArray columnsList = new JSONArray();
		for (int i = 0; i < columnNames.length; i++)
		{
			columnsList.put(columnNames[i]);
		}
		resultSet.put("columns", columnsList);
		if (rows != null)
		{
			JSONArray rowsList = new JSONArray();
			for (int r = 0; r < rows.size(); r++)
			{
				SortedMap map = (SortedMap) rows.get(r);
				JSONObject rowMap = new JSONObject();
				for (int c = 0; c < columnNames.length; c++)
				{
					rowMap.put(columnNames[c], map.get(columnNames[c]));
				}
				rowsList.put(rowMap);
			}
			resultSet.put("rowsData", rowsList);
		}
		return resultSet;
	}
}
