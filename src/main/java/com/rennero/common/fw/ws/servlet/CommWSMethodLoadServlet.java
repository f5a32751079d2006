/*
 * Reads COMM_WS_METHOD_INFO once, when the servlet is initialised, into the static wsmethodInfo.
 * It maps each WS_METHOD_NAME to a map of the five COLUMNS values, which other code looks up by
 * method name.
 */
package com.rennero.common.fw.ws.servlet;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Loads at start-up the methods of the HQ web service (table COMM_WS_METHOD_INFO): method name ->
 * CALLING_TYPE (1: run SQL_QUERY on CONN_NAME, 2: call METHOD_NAME of CLASS_NAME), SQL_QUERY, CONN_NAME,
 * CLASS_NAME, METHOD_NAME.
 */
public class CommWSMethodLoadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger("CommWSMethodLoadServlet.class");

	private static final String[] COLUMNS = {"CALLING_TYPE", "SQL_QUERY", "CONN_NAME", "CLASS_NAME", "METHOD_NAME"};

	public static HashMap wsmethodInfo = new HashMap();

	@Override
	public void init() throws ServletException {
		Connection con = null;
		ResultSet rs = null;
		try {
			con = ConnectionUtil.getConnection();
			rs = DatabaseUtil.getResultSet(con, "select WS_METHOD_NAME, CALLING_TYPE, SQL_QUERY, CONN_NAME, CLASS_NAME, METHOD_NAME"
					+ " from COMM_WS_METHOD_INFO");
			// The rows go into a new map, and the field is replaced only after every row is read.
			// A failure part-way leaves the previous map, which is empty at first, in place.
			HashMap methods = new HashMap();
			while (rs.next()) {
				HashMap info = new HashMap();
				for (String column : COLUMNS) {
					info.put(column, rs.getString(column));
				}
				// When two rows share a method name, the later row replaces the earlier one.
				methods.put(rs.getString("WS_METHOD_NAME"), info);
			}
			wsmethodInfo = methods;
			logger.log(Level.INFO, "Web service methods loaded: " + wsmethodInfo.keySet());
		} catch (Exception e) {
			// The error is logged and not rethrown, so the servlet still starts, without the
			// methods.
			logger.log(Level.SEVERE, "Exception while loading the web service methods", e);
		} finally {
			DatabaseUtil.closeStatement(rs);
			DatabaseUtil.closeConnection(con);
		}
	}
}
