package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.util.CommonReportUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Column chooser of a report (commonColumnRemove.jsp, also opened as commonTableColumnChooser.do): Save posts
 * VIEW_LIST, the report's columns in their new order as "column###alias###visible###order;", stored as IS_VISIBLE
 * and COLUMN_ORDER in report_column_config.
 */
public class CommonColumnRemoveAction extends CommonAuthCoreAction {

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String viewList = request.getParameter("VIEW_LIST");
		if (viewList != null && viewList.length() > 0) {
			String[] columns = viewList.split(";");
			for (int i = 0; i < columns.length; i++) {
				String[] column = columns[i].split("###");
				CommonReportUtil.updateColumnSetting(request.getParameter("reportid"), request.getParameter("productId"),
						column[1], "IS_VISIBLE=?, COLUMN_ORDER=?", String.valueOf("true".equals(column[2])), i + 1);
			}
			request.setAttribute("closeWindow", "true");
		}
		return mapping.findForward("default");
	}
}
