/*
 * Carries the report-mail page's fields to and from EmailReportAction, which reads the button,
 * recipient and subject and writes the sender fields.
 */
package com.rennero.raymedi.commonweb.forms;

import org.apache.struts.action.ActionForm;

/** Form of emailReport.jsp: the report to mail and the mail header fields. */
public class EmailConfigForm extends ActionForm {

	/**
	 * EmailReportAction mails the report only when this equals Send.
	 */
	private String submitButton;
	private String reportName;
	private String reportId;
	/**
	 * EmailReportAction overwrites this and fromEmailId from the mail configuration whenever a
	 * host is configured, and it sends through that configuration, not these fields.
	 */
	private String mailServerName;
	private String fromEmailId;
	/**
	 * Passed unchanged as the recipient of the mail, and written to the log when sending fails.
	 */
	private String toEmailId;
	private String subject;

	public String getSubmitButton() {
		return submitButton;
	}

	public void setSubmitButton(String submitButton) {
		this.submitButton = submitButton;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getMailServerName() {
		return mailServerName;
	}

	public void setMailServerName(String mailServerName) {
		this.mailServerName = mailServerName;
	}

	public String getFromEmailId() {
		return fromEmailId;
	}

	public void setFromEmailId(String fromEmailId) {
		this.fromEmailId = fromEmailId;
	}

	public String getToEmailId() {
		return toEmailId;
	}

	public void setToEmailId(String toEmailId) {
		this.toEmailId = toEmailId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
