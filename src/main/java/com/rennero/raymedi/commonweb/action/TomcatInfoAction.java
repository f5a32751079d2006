package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * tomcatInfo.do: the page of the log download, with today's date as the date to pick (dbdate for
 * ConvertlogzipServlet.view, userdate as shown).
 */
public class TomcatInfoAction extends CommonAuthCoreAction {

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
										   HttpServletResponse response) {
		Date d = new Date();

		SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat userFormat = new SimpleDateFormat("dd/MM/yyyy");

		request.setAttribute("dbdate", dbFormat.format(d));
		request.setAttribute("userdate", userFormat.format(d));
		return (mapping.findForward("default"));
	}
}
