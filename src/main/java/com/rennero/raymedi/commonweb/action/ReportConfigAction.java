package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.commonweb.forms.ReportConfigForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Lists the custom reports (mars_report_base) on reportConfig.jsp: all, sub reports or query reports. */
public class ReportConfigAction extends CommonAuthCoreAction {

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ReportConfigForm reportConfigForm = (ReportConfigForm) form;
		String query = "SELECT MRB_ID, MRB_NAME, MRB_DESC, MRB_GROUP, CREATED_BY FROM mars_report_base";
		if ("sub".equals(reportConfigForm.getReportType())) {
			query += " WHERE MRB_GROUP='Sub'";
		} else if ("query".equals(reportConfigForm.getReportType())) {
			query += " WHERE MRB_GROUP='Query'";
		}
		CustomView results = CustomViewManager.getCustomView(request, query + " ORDER BY MRB_NAME");
		request.setAttribute("results", results);
		request.setAttribute("totalRecord", results.getTotalRecords());
		return mapping.findForward("default");
	}
}
