/*
 * Saves the decimal places chosen for each numeric report column, then forwards to the default
 * view, flagging the popup to close only after a save.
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
 * Numeric formatter of a report (commonDecoratorChooser.jsp): Save posts UPDATE_LIST as "alias###decimal places;"
 * for the numeric columns, stored as DECIMAL_PLACES in report_column_config.
 */
public class CommonDecoratorChooserAction extends CommonAuthCoreAction {

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String updateList = request.getParameter("UPDATE_LIST");
		// indexOf("###") > 0 needs at least one character before a separator, so a null, empty or
		// separator-less list saves nothing and the page stays open.
		if (updateList != null && updateList.indexOf("###") > 0) {
			String[] columns = updateList.split(";");
			for (int i = 0; i < columns.length; i++) {
				String[] column = columns[i].split("###");
				// For "amount###2" the alias amount gets DECIMAL_PLACES 2. A non-numeric count
				// throws NumberFormatException, which stops the loop after the rows already saved.
				CommonReportUtil.updateColumnSetting(request.getParameter("reportid"), request.getParameter("productId"),
						column[0], "DECIMAL_PLACES=?", Integer.valueOf(column[1]));
			}
			request.setAttribute("closeWindow", "true");
		}
		return mapping.findForward("default");
	}
}
