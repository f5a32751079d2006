package com.rennero.raymedi.commonweb.forms;

import org.apache.struts.action.ActionForm;

/** Form of reportConfig.jsp: which reports to list (all, sub, query) and the button pressed. */
public class ReportConfigForm extends ActionForm {

	private String reportType = "all";
	private String submitButton;

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getSubmitButton() {
		return submitButton;
	}

	public void setSubmitButton(String submitButton) {
		this.submitButton = submitButton;
	}
}
