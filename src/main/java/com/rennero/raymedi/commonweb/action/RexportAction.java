package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.ReportExportUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Lists the exportable reports (jasper_report) on rexports.jsp. */
public class RexportAction extends CommonAuthCoreAction {

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String query = "SELECT REPORT_ID, REPORT_NAME FROM jasper_report ORDER BY REPORT_ID";
		CustomView results = CustomViewManager.getCustomView(request, query);
		// the listed rows can be exported (ReportExporter.view)
		ReportExportUtil.exportReport(request, "-1", query);
		request.setAttribute("results", results);
		request.setAttribute("totalRecord", results.getTotalRecords());
		return mapping.findForward("default");
	}
}
