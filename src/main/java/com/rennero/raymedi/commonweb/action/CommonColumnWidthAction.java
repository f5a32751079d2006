package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.util.CommonReportUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Column widths of a report's export (commonColumnWidth.jsp): Save posts UPDATE_LIST as "alias###width;", stored as
 * COLUMN_WIDTH in report_column_config; a column left without a width (warning) stores nothing and the page warns.
 */
public class CommonColumnWidthAction extends CommonAuthCoreAction {

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String updateList = request.getParameter("UPDATE_LIST");
		if (updateList != null && updateList.length() > 0) {
			String warning = request.getParameter("warning");
			if (warning != null && warning.length() > 0) {
				request.setAttribute("Warning", warning);
				return mapping.findForward("default");
			}
			String[] columns = updateList.split(";");
			for (int i = 0; i < columns.length; i++) {
				String[] column = columns[i].split("###");
				CommonReportUtil.updateColumnSetting(request.getParameter("reportid"), request.getParameter("productId"),
						column[0], "COLUMN_WIDTH=?", Integer.valueOf(column[1].trim()));
			}
			request.setAttribute("closeWindow", "true");
		}
		return mapping.findForward("default");
	}
}
