/*
 * Builds and runs the listing query for the custom reports page. Before that, it deletes the
 * checked reports when the delete button was pressed. The query starts from a fixed SELECT with
 * WHERE 1=1 and gains one AND clause for the report type and one for the search. It then goes to
 * CustomViewManager with an ORDER BY on the name, and the result and its total count are handed to
 * the page.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.commonweb.forms.ReportConfigForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Lists the custom reports (mars_report_base) on reportConfig.jsp: all, sub reports or query reports, narrowed by
 * the page's search (report name or description: is, contains, isnt, begins with, ends with); Delete Report removes
 * the checked reports.
 */
public class ReportConfigAction extends CommonAuthCoreAction {

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ReportConfigForm reportConfigForm = (ReportConfigForm) form;
		String[] selectedIds = request.getParameterValues("selectedId");
		// The button is matched against the localised label, so deletion runs only when the
		// submitted text equals the label in the current language and at least one row was
		// checked.
		if (Lang.get("reports.custom.deleterptbtn").equals(reportConfigForm.getSubmitButton()) && selectedIds != null) {
			int deleted = 0;
			for (int i = 0; i < selectedIds.length; i++) {
				// Each id is escaped and quoted into its own DELETE, and the message reports the
				// sum of what executeQuery returns for them.
				deleted += DatabaseUtil.executeQuery("DELETE FROM mars_report_base WHERE MRB_ID='"
						+ ConnectionUtil.getEscapeString(selectedIds[i]) + "'");
			}
			request.setAttribute("msg", deleted + " report(s) deleted");
		}
		// WHERE 1=1 lets each later filter be appended as AND whether or not an earlier one was
		// added.
		String query = "SELECT MRB_ID, MRB_NAME, MRB_DESC, MRB_GROUP, CREATED_BY FROM mars_report_base WHERE 1=1";
		// Any report type other than sub or query, including the form's default all, adds no group
		// filter.
		if ("sub".equals(reportConfigForm.getReportType())) {
			query += " AND MRB_GROUP='Sub'";
		} else if ("query".equals(reportConfigForm.getReportType())) {
			query += " AND MRB_GROUP='Query'";
		}
		String search = request.getParameter("search");
		String searchText = request.getParameter("searchText");
		// The search column is pasted into the SQL as a name, so it is accepted only when it
		// equals one of the two column names; blank search text skips the filter.
		if (("MRB_NAME".equals(search) || "MRB_DESC".equals(search)) && searchText != null && searchText.trim().length() > 0) {
			// Both the column and the text are upper-cased, which makes the match ignore case:
			// option bw with text sales gives AND UPPER(MRB_NAME) LIKE 'SALES%'.
			String value = ConnectionUtil.getEscapeString(searchText.trim().toUpperCase());
			String option = request.getParameter("searchOption");
			if ("contains".equals(option)) {
				query += " AND UPPER(" + search + ") LIKE '%" + value + "%'";
			} else if ("isnt".equals(option)) {
				query += " AND UPPER(" + search + ") NOT LIKE '" + value + "'";
			} else if ("bw".equals(option)) {
				query += " AND UPPER(" + search + ") LIKE '" + value + "%'";
			} else if ("ew".equals(option)) {
				query += " AND UPPER(" + search + ") LIKE '%" + value + "'";
			} else {
				// Any other option, including is or none, gives a LIKE with no added wildcards, an
				// exact match on the text.
				query += " AND UPPER(" + search + ") LIKE '" + value + "'";
			}
			// Only a search that was applied is echoed back, with the trimmed text, for the page
			// to redisplay.
			request.setAttribute("search", search);
			request.setAttribute("searchtext", searchText.trim());
		}
		CustomView results = CustomViewManager.getCustomView(request, query + " ORDER BY MRB_NAME");
		request.setAttribute("results", results);
		request.setAttribute("totalRecord", results.getTotalRecords());
		return mapping.findForward("default");
	}
}
