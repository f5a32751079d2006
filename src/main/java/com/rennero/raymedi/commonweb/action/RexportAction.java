/*
 * Handles the export settings page. On Save it writes the two settings. On every request it reads
 * them back into the form, so the page shows what is stored rather than what was posted. It then
 * lists the jasper_report rows and registers the same query for export before handing the rows and
 * their count to the page.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.ReportExportUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Lists the exportable reports (jasper_report) on rexports.jsp. Save stores the footer text of the XLS export and
 * the pagination of the exports in hq_jasp_prop (XLS_FOOTER_TEXT, DEFAULT_JASPER_PAGINATION), which JasperUtil reads;
 * the page shows the stored values.
 */
public class RexportAction extends CommonAuthCoreAction {

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		DynaActionForm rexportForm = (DynaActionForm) form;
		if ("Save".equals(rexportForm.get("submitButton"))) {
			String footer = (String) rexportForm.get("xls_footer_text");
			// A null footer is stored as an empty string, and the text is escaped before it is
			// quoted into the statement.
			DatabaseUtil.executeQuery("REPLACE INTO hq_jasp_prop (JASP_PROP_NAME, JASP_PROP_VALUE) VALUES ('XLS_FOOTER_TEXT', '"
					+ ConnectionUtil.getEscapeString(footer == null ? "" : footer) + "')");
			// The checkbox posts on when ticked and nothing when not, so the stored value is the
			// string true or false.
			DatabaseUtil.executeQuery("REPLACE INTO hq_jasp_prop (JASP_PROP_NAME, JASP_PROP_VALUE) VALUES ('DEFAULT_JASPER_PAGINATION', '"
					+ "on".equals(rexportForm.get("enablePagination")) + "')");
		}
		rexportForm.set("xls_footer_text", DatabaseUtil.getString("SELECT JASP_PROP_VALUE FROM hq_jasp_prop WHERE JASP_PROP_NAME='XLS_FOOTER_TEXT'"));
		// parseBoolean turns a missing row or any text other than true into false, which leaves
		// the checkbox unticked (null).
		rexportForm.set("enablePagination", Boolean.parseBoolean(DatabaseUtil.getString(
				"SELECT JASP_PROP_VALUE FROM hq_jasp_prop WHERE JASP_PROP_NAME='DEFAULT_JASPER_PAGINATION'")) ? "on" : null);

		String query = "SELECT REPORT_ID, REPORT_NAME FROM jasper_report ORDER BY REPORT_ID";
		CustomView results = CustomViewManager.getCustomView(request, query);
		// the listed rows can be exported (ReportExporter.view)
		ReportExportUtil.exportReport(request, "-1", query);
		request.setAttribute("results", results);
		request.setAttribute("totalRecord", results.getTotalRecords());
		return mapping.findForward("default");
	}
}
