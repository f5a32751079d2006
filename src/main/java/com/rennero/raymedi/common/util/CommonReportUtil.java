package com.rennero.raymedi.common.util;

import com.rennero.raymedi.commonweb.util.SQLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Report settings kept per report in report_column_config: column order, visibility, width,
 * numeric format and print view, as the column setting pages show and CustomViewManager applies.
 */
public class CommonReportUtil {

	private static Logger logger = Logger.getLogger("CommonReportUtil.class");

	/** True when the web reporter product is running (report pages then hide the designer links). */
	public static boolean isWebReporter = false;

	private static final String COLUMN_QUERY = "SELECT COLUMN_NAME, COLUMN_ALIAS, IS_VISIBLE, COLUMN_ORDER, COLUMN_WIDTH, "
			+ "IS_NUMERIC, DECIMAL_PLACES, PRINT_VIEW FROM report_column_config WHERE REPORT_ID=? ";

	public static String getNullCheckedValue(String value) {
		if (value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value.trim())) {
			return null;
		}
		return value;
	}

	/** As getNullCheckedValue, also treating each of nullValues as no value. */
	public static String getNullCheckedValue(String value, String[] nullValues) {
		value = getNullCheckedValue(value);
		if (value != null && nullValues != null) {
			for (int i = 0; i < nullValues.length; i++) {
				if (value.equals(nullValues[i])) {
					return null;
				}
			}
		}
		return value;
	}

	public static String getTitleForDisplay(String columnName) {
		return SQLUtil.getTitleForDisplay(columnName);
	}

	/**
	 * Column order of the report on the request (attribute reportid) for the table reportName:
	 * the visible columns in order; hidden ones are put in columnsList. Null when the report has no settings.
	 * The visible columns to print go to the request attribute PRINT_VIEW_COLUMNS, and their widths and decimal
	 * places to JASPER_PROP (keys as ReportDesigner's: column, column_WIDTH, column_PATTERN), which the export follows.
	 */
	public static String[] getColumnOrder(Connection con, HttpServletRequest request, String reportName, HashMap columnsList) {
		if (request == null) {
			return null;
		}
		String reportId = getNullCheckedValue((String) request.getAttribute("reportid"));
		if (reportId == null) {
			return null;
		}
		ArrayList<String> order = new ArrayList<String>();
		StringBuilder printed = new StringBuilder();
		Hashtable jasperProp = new Hashtable();
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean found = false;
		try {
			ps = con.prepareStatement(COLUMN_QUERY + " AND TABLE_ID=? ORDER BY COLUMN_ORDER");
			ps.setString(1, reportId);
			ps.setString(2, reportName == null ? "default" : reportName);
			rs = ps.executeQuery();
			while (rs.next()) {
				found = true;
				String alias = rs.getString("COLUMN_ALIAS").toUpperCase();
				if ("false".equalsIgnoreCase(rs.getString("IS_VISIBLE"))) {
					columnsList.put(alias, alias);
				} else {
					order.add(alias);
					if (!"false".equalsIgnoreCase(rs.getString("PRINT_VIEW"))) {
						printed.append(printed.length() > 0 ? "," : "").append(alias);
					}
					jasperProp.put(alias, "CUSTOM");
					if (rs.getString("COLUMN_WIDTH") != null) {
						jasperProp.put(alias + "_WIDTH", rs.getString("COLUMN_WIDTH"));
					}
					if ("Y".equals(rs.getString("IS_NUMERIC"))) {
						jasperProp.put(alias + "_PATTERN", rs.getInt("DECIMAL_PLACES") > 0
								? "0." + "0000000000".substring(0, Math.min(rs.getInt("DECIMAL_PLACES"), 10)) : "0");
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			close(rs, ps, null);
		}
		if (found) {
			request.setAttribute("PRINT_VIEW_COLUMNS", printed.toString());
			request.setAttribute("JASPER_PROP", jasperProp);
		}
		return found ? order.toArray(new String[order.size()]) : null;
	}

	/**
	 * Saves a column setting page: sets fields (as "IS_VISIBLE=?, COLUMN_ORDER=?") to values on the report's column
	 * alias, among the columns the page lists (the report, and the product when given).
	 */
	public static int updateColumnSetting(String reportId, String productId, String alias, String fields, Object... values) throws Exception {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseUtil.getConnection();
			boolean product = getNullCheckedValue(productId) != null;
			ps = con.prepareStatement("UPDATE report_column_config SET " + fields + " WHERE REPORT_ID=? AND COLUMN_ALIAS=?"
					+ (product ? " AND PRODUCT_ID=?" : ""));
			int i = 0;
			for (; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.setString(++i, reportId);
			ps.setString(++i, alias);
			if (product) {
				ps.setString(++i, productId);
			}
			return ps.executeUpdate();
		} finally {
			close(null, ps, con);
		}
	}

	/** Rows {column, alias, visible, order} for the column remove page. */
	public static ArrayList setColumnRemoveListForView(String reportId, HttpServletRequest request, String productId, String actionName) {
		return getColumnList(reportId, productId, false, new String[] { "IS_VISIBLE", "COLUMN_ORDER" });
	}

	/** Rows {column, alias, width} for the column width page. */
	public static ArrayList setColumnWidthListForView(String reportId, HttpServletRequest request, String productId, String actionName) {
		return getColumnList(reportId, productId, false, new String[] { "COLUMN_WIDTH" });
	}

	/** Rows {column, alias, visible, decimal places} of the numeric columns for the numeric formatter page. */
	public static ArrayList setNumericColumnsListForView(String reportId, HttpServletRequest request, String productId, String actionName) {
		return getColumnList(reportId, productId, true, new String[] { "IS_VISIBLE", "DECIMAL_PLACES" });
	}

	/** Rows {column, alias, printed} for the export print view page. */
	public static ArrayList setColumnPrintForView(String reportId, HttpServletRequest request, String productId, String actionName) {
		return getColumnList(reportId, productId, false, new String[] { "PRINT_VIEW" });
	}

	private static ArrayList getColumnList(String reportId, String productId, boolean numericOnly, String[] fields) {
		ArrayList list = new ArrayList();
		if (getNullCheckedValue(reportId) == null) {
			return list;
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DatabaseUtil.getConnection();
			StringBuilder sql = new StringBuilder(COLUMN_QUERY);
			if (getNullCheckedValue(productId) != null) {
				sql.append(" AND PRODUCT_ID=? ");
			}
			if (numericOnly) {
				sql.append(" AND IS_NUMERIC='Y' ");
			}
			sql.append(" ORDER BY COLUMN_ORDER");
			ps = con.prepareStatement(sql.toString());
			ps.setString(1, reportId);
			if (getNullCheckedValue(productId) != null) {
				ps.setString(2, productId);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				String[] row = new String[2 + fields.length];
				row[0] = rs.getString("COLUMN_NAME");
				row[1] = rs.getString("COLUMN_ALIAS");
				for (int i = 0; i < fields.length; i++) {
					row[2 + i] = String.valueOf(rs.getString(fields[i]));
				}
				list.add(row);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			close(rs, ps, con);
		}
		return list;
	}

	/**
	 * Mail recipients for the report mail pages, keyed "id#mail ids" as the pages split them: "user"
	 * (login id#mail id to login id) and "role" (role#its users' mail ids to role) from the user table, "group" (none kept).
	 */
	public static HashMap getEmailList(String type, HttpServletRequest request) {
		HashMap map = new HashMap();
		Hashtable users = new Hashtable();
		Hashtable roles = new Hashtable();
		map.put("user", users);
		map.put("role", roles);
		map.put("group", new Hashtable());
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DatabaseUtil.getConnection();
			ps = con.prepareStatement("SELECT LOGIN_ID, EMAIL_ID, ROLE_NAME FROM hq_user WHERE EMAIL_ID IS NOT NULL AND EMAIL_ID<>''");
			rs = ps.executeQuery();
			HashMap<String, String> roleMails = new HashMap<String, String>();
			while (rs.next()) {
				users.put(rs.getString("LOGIN_ID") + "#" + rs.getString("EMAIL_ID"), rs.getString("LOGIN_ID"));
				String role = getNullCheckedValue(rs.getString("ROLE_NAME"));
				if (role != null) {
					String mails = roleMails.get(role);
					roleMails.put(role, mails == null ? rs.getString("EMAIL_ID") : mails + "," + rs.getString("EMAIL_ID"));
				}
			}
			for (String role : roleMails.keySet()) {
				roles.put(role + "#" + roleMails.get(role), role);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			close(rs, ps, con);
		}
		return map;
	}

	private static void close(ResultSet rs, PreparedStatement ps, Connection con) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
	}
}
