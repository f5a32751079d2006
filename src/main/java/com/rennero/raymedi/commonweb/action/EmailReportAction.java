/*
 * Handles the report-mailing page. It always puts the recipient lists and the layer view on the
 * request, but fills in the sender fields and allows sending only when a mail host is configured.
 * When the button is Send, the report designer kept in the session is exported in the requested
 * format, attached as one file and mailed with the posted message text. The outcome goes back to
 * the page as request attributes: sent, or errormsg with mailContent. Every path forwards to the
 * same page.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.servlet.ReportExporter;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ReportDesigner;
import com.rennero.raymedi.common.util.SendMailConfig;
import com.rennero.raymedi.commonweb.forms.EmailConfigForm;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** emailReport.do: mails the report the last report page left in the session, exported as the page's exportType. */
public class EmailReportAction extends CommonAuthCoreAction {

	private static Logger logger = Logger.getLogger("EmailReportAction.class");

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
										   HttpServletResponse response) throws Exception {
		EmailConfigForm emailConfigForm = (EmailConfigForm) form;
		HashMap emailList = CommonReportUtil.getEmailList("mail", request);
		request.setAttribute("user", emailList.get("user"));
		request.setAttribute("role", emailList.get("role"));
		request.setAttribute("group", emailList.get("group"));
		request.setAttribute("layerView", request.getParameter("layerView"));

		SendMailConfig mailConfig = SendMailConfig.load();
		// Without an SMTP host the page gets no hostAvailable and no sender fields, and nothing is
		// sent even when Send was pressed.
		if (mailConfig.smtpHost == null) {
			return mapping.findForward("default");
		}
		request.setAttribute("hostAvailable", "true");
		emailConfigForm.setMailServerName(mailConfig.smtpHost);
		emailConfigForm.setFromEmailId(mailConfig.fromAddress);

		ReportDesigner reportDesigner = (ReportDesigner) request.getSession().getAttribute("ReportDesigner");
		// The normalised type is both shown on the page and used as the attachment's extension, so
		// a result of pdf names the file Report.pdf.
		String exportType = ReportExporter.exportType(request.getParameter("exportType"));
		request.setAttribute("exportedFileType", exportType);
		if ("Send".equals(emailConfigForm.getSubmitButton())) {
			try {
				HashMap<String, byte[]> attachment = new HashMap<String, byte[]>();
				// The export runs inside the try, so a failed export is handled like a failed
				// mail.
				attachment.put("Report." + exportType, ReportExporter.export(reportDesigner, exportType));
				// The body text comes from the request parameter message, not from the form, and
				// is sent as plain text.
				mailConfig.send(emailConfigForm.getToEmailId(), null, null, emailConfigForm.getSubject(),
						request.getParameter("message"), "plain", attachment);
				request.setAttribute("sent", "true");
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Report mail to " + emailConfigForm.getToEmailId() + " failed", e);
				// On failure the typed message is put back as mailContent so the page can show it
				// again beside the error.
				request.setAttribute("errormsg", "exception " + e);
				request.setAttribute("mailContent", request.getParameter("message"));
			}
		}
		return mapping.findForward("default");
	}
}
