/*
 * Shows and edits the mail schedule of one report in report_mail_schedule. On the Schedule button,
 * save runs first and deletes any rows for the report before inserting the new one. The same
 * connection then reads the row back, so the page shows what was just stored. The read copies each
 * column into request attributes for the form and builds a readable summary in scheduled.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * commonEmailSchedule.do: the mail schedule of a report (report_mail_schedule). Schedule stores what the form posts
 * ("never" removes it); the page shows the stored schedule back.
 */
public class CommonEmailScheduleAction extends CommonAuthCoreAction {

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
										   HttpServletResponse response) throws Exception {
		String reportId = request.getParameter("reportid");
		request.setAttribute("productId", request.getParameter("productId"));
		request.setAttribute("dsname", request.getParameter("dsname"));
		Connection con = DatabaseUtil.getConnection();
		try {
			// Saving before the read makes the attributes reflect the new schedule; after "never"
			// no row remains, so none of them are set.
			if ("Schedule".equals(request.getParameter("buttonName"))) {
				save(con, request, reportId);
				request.setAttribute("ScheduleSaved", "true");
			}
			ResultSet rs = DatabaseUtil.getResultSet(con, "SELECT * FROM report_mail_schedule WHERE REPORT_ID=?", new Object[] { reportId });
			try {
				if (rs.next()) {
					String type = rs.getString("SCHEDULE_TYPE");
					// Formats the start as a two-digit hour and minute, so hour 7 and minute 5
					// give 07:05.
					String time = String.format("%02d:%02d", rs.getInt("START_HOUR"), rs.getInt("START_MIN"));
					request.setAttribute("type", type);
					request.setAttribute("exptype", rs.getString("EXPORT_TYPE"));
					request.setAttribute("perform", rs.getString("PERFORM"));
					request.setAttribute("fromdate", rs.getString("FROM_DATE"));
					request.setAttribute("oncefrom", rs.getString("ONCE_FROM"));
					request.setAttribute("oncedate", rs.getString("ONCE_DATE"));
					request.setAttribute("onday", rs.getString("ON_DAY"));
					// The attributes hour, hour1 and hour2, and min, min1 and min2, all receive
					// the same stored start time.
					for (String suffix : new String[] { "", "1", "2" }) {
						request.setAttribute("hour" + suffix, rs.getString("START_HOUR"));
						request.setAttribute("min" + suffix, rs.getString("START_MIN"));
					}
					request.setAttribute("mailtype", rs.getString("MAIL_TYPE"));
					request.setAttribute("mail_list", rs.getString("MAIL_LIST"));
					// A monthly schedule reads as "Day 15 of each month 07:05". Once uses
					// ONCE_DATE and every other type uses FROM_DATE, each followed by the time.
					request.setAttribute("scheduled", "monthly".equals(type) ? "Day " + rs.getString("ON_DAY") + " of each month " + time
							: ("once".equals(type) ? rs.getString("ONCE_DATE") : rs.getString("FROM_DATE")) + " " + time);
				}
			} finally {
				DatabaseUtil.closeStatement(rs);
			}
		} finally {
			DatabaseUtil.closeConnection(con);
		}
		return mapping.findForward("default");
	}

	private static void save(Connection con, HttpServletRequest request, String reportId) throws Exception {
		// The old row is removed first, so saving "never" leaves none, and any other type replaces
		// the schedule rather than adding a second row.
		PreparedStatement ps = con.prepareStatement("DELETE FROM report_mail_schedule WHERE REPORT_ID=?");
		try {
			ps.setString(1, reportId);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		String type = request.getParameter("type");
		if ("never".equals(type)) {
			return;
		}
		// time is "<min> <hour>"
		String[] time = request.getParameter("time").trim().split(" ");
		ps = con.prepareStatement("INSERT INTO report_mail_schedule (REPORT_ID, PRODUCT_ID, DS_NAME, SCHEDULE_TYPE, EXPORT_TYPE, PERFORM, "
				+ "FROM_DATE, ONCE_FROM, ONCE_DATE, ON_DAY, START_HOUR, START_MIN, MAIL_TYPE, MAIL_LIST) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		try {
			// The order of values must match the fourteen insert columns. time[1] is the hour and
			// time[0] the minute, so "30 9" stores hour 9 and minute 30; a time without a space
			// throws ArrayIndexOutOfBoundsException.
			String[] values = { reportId, request.getParameter("productId"), request.getParameter("dsname"), type,
					request.getParameter("exptype"), request.getParameter("perform"), request.getParameter("fromdate"),
					request.getParameter("fromdateonce"), request.getParameter("fromdate1"), request.getParameter("onday"), time[1], time[0],
					request.getParameter("mailtype"), request.getParameter("maillistselected") };
			for (int i = 0; i < values.length; i++) {
				// Every value, hour and minute included, passes through getNullCheckedValue and is
				// bound as a string.
				ps.setString(i + 1, CommonReportUtil.getNullCheckedValue(values[i]));
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
