/*
 * Marks the report columns posted in VIEW_LIST as printed and those in HIDE_LIST as not printed,
 * both through save, then flags the popup to close.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.util.CommonReportUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Print view of a report's export (commonExportPrintView.jsp): Save posts the columns to print (VIEW_LIST) and the
 * others (HIDE_LIST) as "column###alias;", stored as PRINT_VIEW in report_column_config.
 */
public class CommonExportPrintViewAction extends CommonAuthCoreAction {

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String viewList = request.getParameter("VIEW_LIST");
		if (viewList != null && viewList.length() > 0) {
			// Runs only when VIEW_LIST is non-empty; HIDE_LIST may be missing or empty, and save
			// then returns without updating anything.
			save(request, viewList, "true");
			save(request, request.getParameter("HIDE_LIST"), "false");
			request.setAttribute("closeWindow", "true");
		}
		return mapping.findForward("default");
	}

	private static void save(HttpServletRequest request, String list, String printView) throws Exception {
		if (list == null || list.length() == 0) {
			return;
		}
		String[] columns = list.split(";");
		for (int i = 0; i < columns.length; i++) {
			// Only the alias after ### is used, so for "PATIENT_NAME###pname" the setting of pname
			// is updated; an entry without ### throws ArrayIndexOutOfBoundsException.
			CommonReportUtil.updateColumnSetting(request.getParameter("reportid"), request.getParameter("productId"),
					columns[i].split("###")[1], "PRINT_VIEW=?", printView);
		}
	}
}
