package com.rennero.raymedi.common.gwt.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The rows of a query: column names, the data rows (each an ArrayList of
 * values in column order) and, for requests naming several queries, the rows
 * of each query by its id (multidata). Read on the server (ServerRead) and
 * parsed from the JSON answer on the client.
 */
public class Result implements Serializable {

	private ArrayList columnNames = new ArrayList();

	private ArrayList data = new ArrayList();

	private HashMap multiData = null;

	private HashMap map = null;

	private Map requestData = null;

	public Result() {
	}

	public Result(ArrayList columnNames, ArrayList data) {
		if (columnNames != null) {
			this.columnNames = columnNames;
		}
		if (data != null) {
			this.data = data;
		}
	}

	/**
	 * @param h	the parsed answer (columnNames, data, multidata); every value of
	 * 			the data rows is turned into a String
	 */
	public Result(HashMap h) {
		this(h, true);
	}

	/**
	 * @param h			the parsed answer (columnNames, data, multidata)
	 * @param asString	whether the values of the data rows are turned into Strings
	 */
	public Result(HashMap h, boolean asString) {
		this.map = h;
		if (h == null) {
			return;
		}
		ArrayList cn = (ArrayList) h.get("columnNames");
		if (cn != null) {
			columnNames = cn;
		}
		ArrayList d = (ArrayList) h.get("data");
		if (d != null) {
			data = d;
			if (asString) {
				toStrings(data);
			}
		}
		Object md = h.get("multidata");
		if (md instanceof HashMap) {
			multiData = (HashMap) md;
			if (asString) {
				for (Object v : multiData.values()) {
					if (v instanceof ArrayList) {
						toStrings((ArrayList) v);
					}
				}
			}
		}
	}

	private static void toStrings(ArrayList rows) {
		int rz = rows.size();
		for (int i = 0; i < rz; i++) {
			Object o = rows.get(i);
			if (o instanceof ArrayList) {
				ArrayList row = (ArrayList) o;
				int cz = row.size();
				for (int j = 0; j < cz; j++) {
					Object v = row.get(j);
					if (v != null && !(v instanceof String)) {
						row.set(j, String.valueOf(v));
					}
				}
			}
		}
	}

	public ArrayList getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(ArrayList columnNames) {
		this.columnNames = columnNames;
	}

	/**
	 * @return the data rows themselves (not a copy)
	 */
	public ArrayList getData() {
		return data;
	}

	/**
	 * @return the data rows themselves, typed as a list of rows
	 */
	public ArrayList<ArrayList> getDataList() {
		return data;
	}

	public void setData(ArrayList data) {
		this.data = data;
	}

	public HashMap getMultiData() {
		return multiData;
	}

	public void setMultiData(HashMap multiData) {
		this.multiData = multiData;
	}

	/**
	 * @return the whole answer as a map: columnNames, data and multidata
	 */
	public HashMap getMap() {
		if (map == null) {
			map = new HashMap();
			map.put("columnNames", columnNames);
			map.put("data", data);
			if (multiData != null) {
				map.put("multidata", multiData);
			}
		}
		return map;
	}

	public Map getRequestData() {
		return requestData;
	}

	public void setRequestData(Map requestData) {
		this.requestData = requestData;
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public ArrayList getRow(int row) {
		return (ArrayList) data.get(row);
	}

	public String getValue(int row, int col) {
		Object o = ((ArrayList) data.get(row)).get(col);
		return o == null ? null : o.toString();
	}

	/**
	 * @return the value of the named column in the given row; null when the
	 * 			query has no such column
	 */
	public String getValue(int row, String columnName) {
		int col = columnNames.indexOf(columnName);
		if (col < 0) {
			return null;
		}
		return getValue(row, col);
	}

	/**
	 * @return true when r holds at least one row
	 */
	public static boolean isValidResult(Result r) {
		return r != null && r.getData() != null && r.getData().size() > 0;
	}

	public String toString() {
		return "columnNames=" + columnNames + ", data=" + data
				+ (multiData != null ? ", multidata=" + multiData : "");
	}
}
