package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.gwt.client.DBRead;
import com.rennero.raymedi.common.gwt.client.Result;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DBRead on the server: runs the query a request names and gives its rows.
 *
 * A request names its query by ajax_id (or ajaxid): the named query of
 * ajax_view_defn (AJAX_QUERY followed by AJAX_QUERY_EXTN) whose parameters
 * (AJAX_PARAM, comma separated) are written as $(name) and replaced by the
 * request's values, quotes doubled unless no_str_repl is true; by qryid: a
 * named query followed by the request's condition; by query: the SQL itself.
 * ajax_id_list and query_id_list name several queries (query_&lt;id&gt; holds each
 * query of a query_id_list): their rows go to the multidata of the result.
 * limit (when above 0) caps the rows read; db names the data source.
 */
public class ServerRead implements DBRead {

	private static final Logger logger = Logger.getLogger("ServerRead.class");

	private static final String NAMED_QUERY =
			"SELECT AJAX_QUERY, AJAX_PARAM, AJAX_QUERY_EXTN FROM ajax_view_defn WHERE AJAX_ID = ?";

	public Result getResult(String query) {
		return getResult(query, null);
	}

	public Result getResult(String query, String db) {
		HashMap m = new HashMap();
		m.put("query", query);
		m.put("db", db);
		return getResult(m);
	}

	public Result getResult(Map m) {
		Connection con = null;
		try {
			con = getConnection(m);
			return getResult(con, m);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "error while reading the request " + m, e);
			return null;
		} finally {
			DatabaseUtil.closeConnection(con);
		}
	}

	/**
	 * the rows of the query the request names, read through the given
	 * connection
	 */
	public Result getResult(Connection con, Map m) throws Exception {
		int limit = getLimit(m);
		String ajaxIdList = getString(m, "ajax_id_list");
		String queryIdList = getString(m, "query_id_list");
		if (ajaxIdList != null || queryIdList != null) {
			HashMap multi = new HashMap();
			if (ajaxIdList != null) {
				for (String id : ajaxIdList.split(",")) {
					String q = getNamedQuery(con, id.trim(), m);
					multi.put(id.trim(), read(con, q, limit).getData());
				}
			} else {
				for (String id : queryIdList.split(",")) {
					String key = "query_" + id.trim();
					multi.put(key, read(con, getString(m, key), limit).getData());
				}
			}
			Result r = new Result();
			r.setMultiData(multi);
			return r;
		}
		return read(con, getQuery(con, m), limit);
	}

	/**
	 * @return the SQL the request names (ajax_id, ajaxid, query or qryid)
	 */
	public String getQuery(Connection con, Map m) throws Exception {
		String ajaxId = getString(m, "ajax_id");
		if (ajaxId == null) {
			ajaxId = getString(m, "ajaxid");
		}
		if (ajaxId != null) {
			return getNamedQuery(con, ajaxId, m);
		}
		String query = getString(m, "query");
		if (query != null) {
			return query;
		}
		String qryId = getString(m, "qryid");
		if (qryId != null) {
			String q = getNamedQuery(con, qryId, m);
			String condition = getString(m, "condition");
			return condition == null ? q : q + " " + condition;
		}
		throw new Exception("Valid query/ajax_id is not provided");
	}

	/**
	 * @return the named query with its parameters replaced by the request's
	 *         values
	 */
	private String getNamedQuery(Connection con, String ajaxId, Map m) throws Exception {
		String query = null;
		String params = null;
		java.sql.PreparedStatement ps = con.prepareStatement(NAMED_QUERY);
		try {
			ps.setString(1, ajaxId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				String q = rs.getString(1);
				String ext = rs.getString(3);
				query = (q == null ? "" : q) + (ext == null ? "" : ext);
				params = rs.getString(2);
			}
			rs.close();
		} finally {
			ps.close();
		}
		if (query == null || query.trim().length() == 0) {
			throw new Exception("No query is defined for ajax_id " + ajaxId);
		}
		boolean escapeQuotes = !"true".equalsIgnoreCase(getString(m, "no_str_repl"));
		if (params != null && params.trim().length() > 0) {
			for (String p : params.split(",")) {
				String name = p.trim();
				Object v = m.get(name);
				if (v == null) {
					logger.log(Level.WARNING, "parameter " + name + " is not given for ajax_id " + ajaxId);
					continue;
				}
				String s = v.toString();
				if (escapeQuotes) {
					s = s.replace("'", "''");
				}
				query = query.replace("$(" + name + ")", s.trim());
			}
		}
		return query;
	}

	private Result read(Connection con, String query, int limit) throws Exception {
		Statement st = con.createStatement();
		try {
			if (limit > 0) {
				st.setMaxRows(limit);
			}
			ResultSet rs = st.executeQuery(query);
			ResultSetMetaData md = rs.getMetaData();
			int cc = md.getColumnCount();
			ArrayList columnNames = new ArrayList();
			for (int i = 1; i <= cc; i++) {
				columnNames.add(md.getColumnLabel(i).toUpperCase());
			}
			ArrayList data = new ArrayList();
			while (rs.next()) {
				ArrayList row = new ArrayList(cc);
				for (int i = 1; i <= cc; i++) {
					row.add(rs.getString(i));
				}
				data.add(row);
			}
			rs.close();
			return new Result(columnNames, data);
		} finally {
			st.close();
		}
	}

	public HashMap getMap(String query, String db) {
		return getMap(query, db, null, null, null);
	}

	/**
	 * @return under "data" a map from the first column of each row to the
	 *         second; with dataTypes (';' separated, NUMBER/BOOLEAN/other) the
	 *         key constants (';' separated) are prefixed to the first column
	 *         to name each further column's value
	 */
	public HashMap getMap(String query, String db, String dataTypes,
			String keyColumn, String keyConstants) {
		HashMap h = new HashMap();
		h.put("query", query);
		h.put("db", db);
		Result r = getResult(h);
		return r == null ? null : toMap(r, dataTypes, keyConstants);
	}

	public HashMap getMap(HashMap m, String query, String db) {
		m.put("query", query);
		m.put("db", db);
		Result r = getResult(m);
		return r == null ? null : r.getMap();
	}

	public static HashMap toMap(Result r, String dataType, String keyConstant) {
		HashMap values = new HashMap();
		String[] types = dataType == null ? null : dataType.split(";");
		String[] keys = keyConstant == null ? null : keyConstant.split(";");
		ArrayList data = r.getData();
		for (int i = 0; i < data.size(); i++) {
			ArrayList row = (ArrayList) data.get(i);
			if (row.size() < 2) {
				continue;
			}
			String key = (String) row.get(0);
			if (types == null || keys == null) {
				if (key != null) {
					values.put(key, row.get(1));
				}
				continue;
			}
			for (int c = 0; c < types.length && c + 1 < row.size(); c++) {
				String v = (String) row.get(c + 1);
				if ("NUMBER".equals(types[c])) {
					values.put(keys[c] + key, v == null ? null : Double.valueOf(v));
				} else if ("BOOLEAN".equals(types[c])) {
					values.put(keys[c] + key, Boolean.valueOf(v != null && Double.parseDouble(v) > 0));
				} else {
					values.put(keys[c] + key, v);
				}
			}
		}
		HashMap h = new HashMap();
		h.put("data", values);
		return h;
	}

	private static Connection getConnection(Map m) throws Exception {
		String db = getString(m, "db");
		if (db != null) {
			return ConnectionUtil.getConnection(db);
		}
		return ConnectionUtil.getConnection();
	}

	private static int getLimit(Map m) {
		String l = getString(m, "limit");
		if (l == null) {
			return 0;
		}
		try {
			return (int) Double.parseDouble(l);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** the request's value as text; null when missing, empty or "null" */
	private static String getString(Map m, String key) {
		Object o = m.get(key);
		if (o == null) {
			return null;
		}
		String s = o.toString();
		if (s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim())
				|| "undefined".equalsIgnoreCase(s.trim())) {
			return null;
		}
		return s;
	}
}
