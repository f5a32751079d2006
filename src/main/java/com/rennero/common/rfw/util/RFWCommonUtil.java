package com.rennero.common.rfw.util;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the report framework: report settings from SR_REPORT_BASE, column naming and typing
 * of sr_report_field, the user's category columns (sr_lov_config) and date filters.
 */
public class RFWCommonUtil {

	private static final Logger LOGGER = Logger.getLogger("RFWCommonUtil.class");

	private static final String DB_DATE = "yyyy-MM-dd";
	private static final String DB_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/** The column alias a report field title is selected under: letters, digits and '_' only. */
	public static String getCustomizedTitleName(String title) {
		if (title == null) {
			return null;
		}
		String name = title.trim().replaceAll("[^A-Za-z0-9_]", "_");
		if (name.length() > 0 && Character.isDigit(name.charAt(0))) {
			name = "_" + name;
		}
		return name;
	}

	/** Field types holding numbers (N number, I integer, C currency), totalled when asked. */
	public static boolean isNumericColumns(String type) {
		return "N".equalsIgnoreCase(type) || "I".equalsIgnoreCase(type) || "C".equalsIgnoreCase(type);
	}

	/** Field type H: always totalled. */
	public static boolean isHavingTotal(String type) {
		return "H".equalsIgnoreCase(type);
	}

	/** Data source of the report (SR_REPORT_BASE.DS_NAME), else the session's, else the default one. */
	public static String getDsName(Connection con, HttpServletRequest request, int reportId, int productId) throws Exception {
		String dsName = null;
		PreparedStatement ps = con.prepareStatement("SELECT DS_NAME FROM SR_REPORT_BASE WHERE REPORT_ID=? AND RETAIL_OUTLET_ID=?");
		try {
			ps.setInt(1, reportId);
			ps.setInt(2, productId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				dsName = rs.getString(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		if ((dsName == null || dsName.trim().length() == 0) && request != null) {
			dsName = (String) request.getSession().getAttribute("dsname");
		}
		if (dsName == null || dsName.trim().length() == 0) {
			dsName = ConnectionUtil.DEFAULT_DS_NAME;
		}
		return dsName;
	}

	/** Runs the procedure that prepares the report's data (SR_REPORT_BASE.PROCEDURE_REPORT) with the request's procedure_arg. */
	public static void executeReportProcedure(Connection con, HttpServletRequest request, int reportId, int productId, String procedureArg) throws Exception {
		String procedure = null;
		PreparedStatement ps = con.prepareStatement("SELECT PROCEDURE_REPORT FROM SR_REPORT_BASE WHERE REPORT_ID=? AND RETAIL_OUTLET_ID=?");
		try {
			ps.setInt(1, reportId);
			ps.setInt(2, productId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				procedure = rs.getString(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		if (procedure == null || procedure.trim().length() == 0) {
			return;
		}
		if (procedureArg == null && request != null) {
			procedureArg = (String) request.getAttribute("procedure_arg");
		}
		String call = "CALL " + procedure.trim() + "(" + (procedureArg == null ? "" : procedureArg) + ")";
		LOGGER.log(Level.INFO, "Report procedure :: " + call);
		Statement st = con.createStatement();
		try {
			st.execute(call);
		} finally {
			st.close();
		}
	}

	/**
	 * Keeps the category columns asked for (request parameter category, comma separated) as the user's
	 * list-of-values columns of the report in sr_lov_config.
	 */
	public static void insertDeleteCatCols(HttpServletRequest request, Connection con, int reportId, int productId, String loginId, String categories) throws Exception {
		if (loginId == null) {
			loginId = (String) request.getSession().getAttribute("LOGIN_ID");
		}
		if (categories == null) {
			categories = request.getParameter("category");
		}
		PreparedStatement del = con.prepareStatement("DELETE FROM sr_lov_config WHERE SLC_REPORT_ID=? AND RETAIL_OUTLET_ID=? AND SLC_LOGIN_ID=?");
		try {
			del.setInt(1, reportId);
			del.setInt(2, productId);
			del.setString(3, loginId);
			del.executeUpdate();
		} finally {
			del.close();
		}
		if (categories == null || categories.trim().length() == 0) {
			return;
		}
		PreparedStatement ins = con.prepareStatement("INSERT INTO sr_lov_config (SLC_REPORT_ID, RETAIL_OUTLET_ID, SLC_COLUMN, SLC_LOGIN_ID, SLC_LOV) "
				+ "SELECT REPORT_ID, RETAIL_OUTLET_ID, COL_DEFAULT_TITLE, ?, 1 FROM sr_report_field WHERE REPORT_ID=? AND RETAIL_OUTLET_ID=? AND SQL_COLUMN=?");
		try {
			for (String category : categories.split(",")) {
				ins.setString(1, loginId);
				ins.setInt(2, reportId);
				ins.setInt(3, productId);
				ins.setString(4, category.trim());
				ins.executeUpdate();
			}
		} finally {
			ins.close();
		}
		if (!con.getAutoCommit()) {
			con.commit();
		}
	}

	/** Start of the given day (dd/MM/yyyy or yyyy-MM-dd) as yyyy-MM-dd 00:00:00. */
	public static String convertFROMDate(String date) throws ParseException {
		return date == null ? null : format(parseDate(date), DB_DATE) + " 00:00:00";
	}

	/** End of the given day (dd/MM/yyyy or yyyy-MM-dd) as yyyy-MM-dd 23:59:59. */
	public static String convertTODate(String date) throws ParseException {
		return date == null ? null : format(parseDate(date), DB_DATE) + " 23:59:59";
	}

	/** A yyyy-MM-dd HH:mm:ss time of the user's time zone (the server's when none) as UTC. */
	public static String parseToUTC(String dateTime, String userTimeZone) throws ParseException {
		if (dateTime == null) {
			return null;
		}
		SimpleDateFormat in = new SimpleDateFormat(DB_DATE_TIME);
		if (userTimeZone != null && userTimeZone.trim().length() > 0) {
			in.setTimeZone(TimeZone.getTimeZone(userTimeZone.trim()));
		}
		SimpleDateFormat out = new SimpleDateFormat(DB_DATE_TIME);
		out.setTimeZone(TimeZone.getTimeZone("UTC"));
		return out.format(in.parse(dateTime));
	}

	private static Date parseDate(String date) throws ParseException {
		String d = date.trim();
		SimpleDateFormat f = new SimpleDateFormat(d.indexOf('/') > 0 ? "dd/MM/yyyy" : DB_DATE);
		f.setLenient(false);
		return f.parse(d.length() > 10 ? d.substring(0, 10) : d);
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
