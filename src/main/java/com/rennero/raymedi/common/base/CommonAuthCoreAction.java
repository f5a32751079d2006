package com.rennero.raymedi.common.base;

import com.rennero.raymedi.common.util.SetupConfig;

import java.security.Principal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Base of the actions behind the login: keeps the logged-in user as LOGIN_ID in the session, turns the
 * page navigation buttons (NavigationTag) into the request attributes currentPage and noRows, keeps the
 * report id of a report page (reportid) as a request attribute, then runs the action.
 */
public abstract class CommonAuthCoreAction extends Action {

	private static Logger logger = Logger.getLogger("CommonAuthCoreAction.class");

	public abstract ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		Principal user = request.getUserPrincipal();
		if (user == null && session.getAttribute("LOGIN_ID") == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return null;
		}
		if (session.getAttribute("LOGIN_ID") == null) {
			session.setAttribute("LOGIN_ID", user.getName());
		}
		// a report page listed with its report id follows that report's column settings (report_column_config)
		if (request.getParameter("reportid") != null) {
			request.setAttribute("reportid", request.getParameter("reportid"));
			// NavigationTag's column settings menu, without the dialogs this program does not hold
			request.setAttribute("navigation.settings_menu", "1");
			String[] absent = { "commongroupadd", "commonColumnNameChange", "commonColumnTotalAdd", "commonOrderByCustomizer" };
			for (int i = 0; i < absent.length; i++) {
				request.setAttribute("navigation.disable_" + absent[i], "false");
			}
			request.setAttribute("navigation.disable_commonusernote", "true");
		}
		setPaging(request);
		return executeAuthCoreAction(mapping, form, request, response);
	}

	private static void setPaging(HttpServletRequest request) {
		int noRows = toInt(request.getParameter("noRows"), SetupConfig.default_report_numRows);
		if (noRows <= 0) {
			noRows = SetupConfig.default_report_numRows;
		}
		int currentPage = toInt(request.getParameter("currentPage"), 0);
		int totalRecord = toInt(request.getParameter("totalRecord"), 0);
		int lastPage = totalRecord > 0 ? (totalRecord - 1) / noRows : 0;
		String button = request.getParameter("actionButton");
		if ("first".equals(button) || "noRowChange".equals(button)) {
			currentPage = 0;
		} else if ("prev".equals(button)) {
			currentPage--;
		} else if ("next".equals(button)) {
			currentPage++;
		} else if ("last".equals(button)) {
			currentPage = lastPage;
		}
		if (totalRecord > 0 && currentPage > lastPage) {
			currentPage = lastPage;
		}
		if (currentPage < 0) {
			currentPage = 0;
		}
		logger.log(Level.FINE, "page " + currentPage + " of " + noRows + " rows");
		request.setAttribute("currentPage", Integer.valueOf(currentPage));
		// on every request: the pooled NavigationTag keeps the rows a page of the request before
		request.setAttribute("noRows", Integer.valueOf(noRows));
	}

	private static int toInt(String value, int defaultValue) {
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
