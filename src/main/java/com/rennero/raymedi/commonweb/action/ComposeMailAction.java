/*
 * Handles the compose-mail page. Each request loads the mail settings to show the sender. When
 * sendhidden is "send", it gathers the uploaded files and sends the mail as HTML. The outcome
 * reaches the page as mailStatus: 1 when the send call returned, 3 when it threw.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.util.SendMailConfig;
import com.rennero.raymedi.commonweb.forms.ComposeMailForm;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/** composemail.do: the mail form, from the configured address; Send mails it with its attachments. */
public class ComposeMailAction extends CommonAuthCoreAction {

	private static Logger logger = Logger.getLogger("ComposeMailAction.class");

	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
										   HttpServletResponse response) throws Exception {
		ComposeMailForm composeMailForm = (ComposeMailForm) form;
		SendMailConfig mailConfig = SendMailConfig.load();
		// The page shows (Not Configured) when either the host or the sender address is missing.
		request.setAttribute("fromAddr", mailConfig.smtpHost == null || mailConfig.fromAddress == null ? "(Not Configured)" : mailConfig.fromAddress);

		if ("send".equals(request.getParameter("sendhidden"))) {
			HashMap<String, byte[]> attachments = new HashMap<String, byte[]>();
			// The multipart handler is null when the form was not posted as multipart, and the
			// mail then goes without attachments.
			if (composeMailForm.getMultipartRequestHandler() != null) {
				for (Object file : composeMailForm.getMultipartRequestHandler().getFileElements().values()) {
					FormFile formFile = (FormFile) file;
					// File inputs left empty arrive with an empty file name and are skipped; two
					// files with the same name keep only the last one read.
					if (formFile.getFileName().length() > 0) {
						attachments.put(formFile.getFileName(), formFile.getFileData());
					}
				}
			}
			try {
				// CC and BCC come from the request parameters, while To, subject and content come
				// from the form bean.
				mailConfig.send(composeMailForm.getToid(), request.getParameter("ccid"), request.getParameter("bccid"),
						composeMailForm.getSubject(), composeMailForm.getContent(), "html", attachments);
				request.setAttribute("mailStatus", "1");
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Mail to " + composeMailForm.getToid() + " failed", e);
				// The exception is logged and turned into status 3, so the page reports the
				// failure instead of an error page.
				request.setAttribute("mailStatus", "3");
			}
		}
		return mapping.findForward("default");
	}
}
