/*
 * Builds a ReportDesigner from request data and stores it in the HTTP session under
 * ReportDesigner, then sets the request attribute reportAvailability to true for a later step. The
 * overloads form a chain: each fills its missing arguments with defaults and calls a longer one,
 * ending in the fourteen-argument method that sets the fields. The date-range overload also builds
 * a subtitle from the outlet, the dates, the current time and the logged-in user. Nothing here
 * calls init, so loading the column settings is left to whoever reads the session object.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ReportExportUtil {
	private static Logger logger = Logger.getLogger("ReportExportUtil.class");

	public static void exportReport(HttpServletRequest request, String reportId, String query, String fromDate, String toDate) {

		// The midnight time part is removed only when both dates carry it, so either both show
		// only the day or both keep their time.
		if (fromDate.indexOf(" 00:00:00") > 0 && toDate.indexOf(" 00:00:00") > 0) {
			fromDate = fromDate.replace(" 00:00:00", "");
			toDate = toDate.replace(" 00:00:00", "");
		}
		// A local formatter is created for each call because SimpleDateFormat is not thread-safe;
		// it stamps the current time as day/month/year hours:minutes.
		SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String time = DATETIME_FORMAT.format(new Date());
		// Added to the subtitle as it is, so a missing session attribute shows as null.
		String loginId = (String)request.getSession().getAttribute("LOGIN_ID");
		String outletName = null;
		// A missing retail parameter, or ALL, gives the outlet name ALL; any other value starts a
		// name lookup.
		if (request.getParameter("retail") != null && !"ALL".equalsIgnoreCase(request.getParameter("retail"))) {

			String retailId = request.getParameter("retail");
			// Only numeric outlet ids are placed into the query.
			if (retailId.matches("-?\\d+")) {
				// outletName stays null when the id is not numeric or the lookup fails; a failure
				// is only logged.
				String query2 = "select msm_shop_name from hq_retail_outlet_info where retail_outlet_id=" + retailId;
				Connection con = null;

				try {

					con = ConnectionUtil.getConnection();
					outletName = DatabaseUtil.getString(con, query2);

				} catch (Exception e) {
					logger.log(Level.INFO, "Exception",e);
				} finally {

					if (con != null) {
						try {
							con.close();
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception",e);
						}
					}
				}
			}
		} else
			outletName = "ALL";
		String temp = "Outlet Name : " + outletName + "";
		// The range is added only when fromDate is non-empty; toDate is not checked.
		if (fromDate.trim() != null && !fromDate.equalsIgnoreCase("")) {
			temp = temp + "     From " + fromDate + "  to  " + toDate;

		}

		String subTitle = temp + "   As on  " + time;
		// The looked-up outlet name appears only in the subtitle; the designer gets an empty
		// outletName, empty addresses and no summary values.
		exportReport(request, reportId, query, subTitle + " by user " + loginId, "", "", "", null);

	}

	/**
	 * Stores the report details in the session so that they can be used by the next servlet or action.
	 * 
	 * @param reportId
	 * @param query
	 */
	public static void exportReport(HttpServletRequest request, String reportId, String query) {
		exportReport(request, reportId, query, null, "", "", "", null);
	}

	/**
	 * 
	 * @param request
	 * @param reportId
	 * @param query
	 * @param subTitle
	 */
	public static void exportReport(HttpServletRequest request, String reportId, String query, String subTitle) {
		exportReport(request, reportId, query, subTitle, "", "", "", null);
	}

	/**
	 * 
	 * @param request
	 * @param reportId
	 * @param query
	 * @param subTitle
	 * @param outletName
	 * @param addressOne
	 * @param addressTwo
	 * @param printSummaryValues
	 */
	public static void exportReport(HttpServletRequest request, String reportId, String query, String subTitle, String outletName,
	                                String addressOne, String addressTwo, Hashtable printSummaryValues) {

		exportReport(request, reportId, query, subTitle, outletName, addressOne, addressTwo, printSummaryValues, null);

	}

	public static void exportReport(HttpServletRequest request, String reportId, String query, String subTitle, String outletName,
	                                String addressOne, String addressTwo, Hashtable printSummaryValues, Hashtable jasperProp) {

		exportReport(request, reportId, query, subTitle, outletName, addressOne, addressTwo, printSummaryValues, jasperProp, null, false,
		             false, null);

	}

	public static void exportReport(HttpServletRequest request, String reportId, String query, String subTitle, String outletName,
	                                String addressOne, String addressTwo, Hashtable printSummaryValues, Hashtable jasperProp, HashMap openingValues, boolean printRepTitleOnlyOnEachPage,
	                                boolean printSubTitleOnFirstPageOnly, String userTitle) {

		exportReport(request, reportId, query, subTitle, outletName, addressOne, addressTwo, printSummaryValues, jasperProp, openingValues,
		             printRepTitleOnlyOnEachPage, printSubTitleOnFirstPageOnly, userTitle, false);

	}

	/**
	 * 
	 * @param request
	 * @param reportId
	 * @param query
	 * @param subTitle
	 * @param outletName
	 * @param addressOne
	 * @param addressTwo
	 * @param printSummaryValues
	 * @param jasperProp
	 * @param openingValues
	 * @param printRepTitleOnlyOnEachPage
	 * @param printSubTitleOnFirstPageOnly
	 * @param userTitle
	 * @param expCurrencyAsNumber
	 */
	public static void exportReport(HttpServletRequest request, String reportId, String query, String subTitle, String outletName,
	                                String addressOne, String addressTwo, Hashtable printSummaryValues, Hashtable jasperProp, HashMap openingValues, boolean printRepTitleOnlyOnEachPage,
	                                boolean printSubTitleOnFirstPageOnly, String userTitle, boolean expCurrencyAsNumber) {
		HttpSession session = request.getSession();
		ReportDesigner oReportDesigner = new ReportDesigner(reportId);
		// For databases other than Oracle the whole query text is upper-cased.
		if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
			oReportDesigner.setQuery(query);
		} else {
			oReportDesigner.setQuery(query.toUpperCase());
		}

		oReportDesigner.setExpCurrencyAsNumber(expCurrencyAsNumber);
		oReportDesigner.setOutletName(outletName);
		oReportDesigner.setAddressOne(addressOne);
		oReportDesigner.setAddressTwo(addressTwo);
		oReportDesigner.setPrintSummaryValues(printSummaryValues);
		oReportDesigner.setOpeningValues(openingValues);
		oReportDesigner.setPrintRepTitleOnlyOnEachPage(printRepTitleOnlyOnEachPage);
		oReportDesigner.setPrintSubTitleOnFirstPageOnly(printSubTitleOnFirstPageOnly);
		oReportDesigner.setPdfCellSpace(3); // default is set as 3
		oReportDesigner.setDsName(CommonReportUtil.getNullCheckedValue((String)request.getAttribute("resource_name")));

		// groupEnabled is still false on this new object, so a results2 attribute alone switches
		// printSum on.
		if (request.getAttribute("results2") != null && !oReportDesigner.getGroupEnabled()) {
			oReportDesigner.setPrintSum(true);
		}
		// The user defined title is used only when the report title alone is printed on each page.
		if (printRepTitleOnlyOnEachPage && userTitle != null && jasperProp == null) {
			oReportDesigner.setUserTitle(userTitle);
		}
		if (subTitle != null) {
			oReportDesigner.setSubTitle(subTitle);
		} else {
			oReportDesigner.setSubTitle("");
		}

		// The supplied table becomes the designer's own table, not a copy. This also marks the
		// designer initialized and may replace the title with JASPER.REPORT_TITLE.
		if (jasperProp != null) {
			oReportDesigner.setJasper_prop(jasperProp);
		}
		// widths and decimal places of the report's column settings (CommonReportUtil.getColumnOrder)
		if (request.getAttribute("JASPER_PROP") != null) {
			// Entries are added to whichever table the designer now holds and replace equal keys;
			// when jasperProp was supplied, this writes into the caller's table.
			oReportDesigner.getJasper_prop().putAll((Hashtable)request.getAttribute("JASPER_PROP"));
		}
		// Default columns to display will come here.
		String columns = (String)request.getAttribute("default.TO_DISPLAY");
		// Chosen columns by user will come here.
		String viewColums = (String)request.getAttribute("PRINT_VIEW_COLUMNS");
		oReportDesigner.setColumnChooser(columns);
		oReportDesigner.setPrintViewColumns(viewColums);
		request.setAttribute("reportAvailability", "true");
		// Any designer stored earlier in the same session is replaced.
		session.setAttribute("ReportDesigner", oReportDesigner);

	}

}
