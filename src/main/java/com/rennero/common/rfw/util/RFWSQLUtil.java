package com.rennero.common.rfw.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the SQL of a report from the report tables: the base query of SR_REPORT_BASE, selected through
 * the fields of sr_report_field (SQL_COLUMN under the alias of its title), narrowed by the filters.
 */
public class RFWSQLUtil {

	private static final Logger LOGGER = Logger.getLogger("RFWSQLUtil.class");

	/**
	 * The query of report reportId for product productId: its fields over the base query, with the retail
	 * (custom) filter and inline filter as conditions and the having filter applied to the field values.
	 * The aliases selected are put in htable (alias to title).
	 */
	public static String getQuery(Connection con, int reportId, String retailFilter, String orderBy, String inlineFilter,
			String groupHaving, Hashtable htable, HttpServletRequest request, int start, int productId, String userId,
			boolean isApi, boolean applyFilters) throws Exception {
		String baseQuery = null;
		PreparedStatement ps = con.prepareStatement("SELECT REPORT_QUERY FROM SR_REPORT_BASE WHERE REPORT_ID=? AND RETAIL_OUTLET_ID=?");
		try {
			ps.setInt(1, reportId);
			ps.setInt(2, productId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				baseQuery = rs.getString(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		if (baseQuery == null || baseQuery.trim().length() == 0) {
			throw new SmartReportException("Invalid report id: " + reportId);
		}
		StringBuilder select = new StringBuilder();
		ps = con.prepareStatement("SELECT SQL_COLUMN, COL_TITLE FROM sr_report_field WHERE REPORT_ID=? AND RETAIL_OUTLET_ID=? ORDER BY COL_POSITION");
		try {
			ps.setInt(1, reportId);
			ps.setInt(2, productId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String alias = RFWCommonUtil.getCustomizedTitleName(rs.getString("COL_TITLE"));
				if (select.length() > 0) {
					select.append(", ");
				}
				select.append(rs.getString("SQL_COLUMN")).append(" AS ").append(alias);
				if (htable != null) {
					htable.put(alias, rs.getString("COL_TITLE"));
				}
			}
			rs.close();
		} finally {
			ps.close();
		}
		StringBuilder query = new StringBuilder("SELECT ");
		query.append(select.length() > 0 ? select.toString() : "*").append(" FROM (").append(baseQuery).append(") rq WHERE 1=1");
		if (applyFilters) {
			if (retailFilter != null && retailFilter.trim().length() > 0) {
				query.append(" AND (").append(retailFilter).append(')');
			}
			if (inlineFilter != null && inlineFilter.trim().length() > 0) {
				query.append(" AND (").append(inlineFilter).append(')');
			}
		}
		if (groupHaving != null && groupHaving.trim().length() > 0) {
			query.insert(0, "SELECT * FROM (").append(") hq WHERE ").append(groupHaving);
		}
		if (orderBy != null && orderBy.trim().length() > 0) {
			query.append(" ORDER BY ").append(orderBy);
		}
		LOGGER.log(Level.INFO, "Report query :: " + query);
		return query.toString();
	}

	/** Prefix of the category code columns of the report (SR_REPORT_BASE.CAT_FIELD_NAME). */
	public static String getCatFieldName(int reportId, int productId, Connection con) throws Exception {
		String name = null;
		PreparedStatement ps = con.prepareStatement("SELECT CAT_FIELD_NAME FROM SR_REPORT_BASE WHERE REPORT_ID=? AND RETAIL_OUTLET_ID=?");
		try {
			ps.setInt(1, reportId);
			ps.setInt(2, productId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				name = rs.getString(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		return name;
	}
}
