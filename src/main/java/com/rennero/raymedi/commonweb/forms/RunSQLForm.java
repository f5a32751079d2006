/*
 * Holds the database name chosen on the SQL page, the button pressed and the label/value choices
 * the page offers.
 */
package com.rennero.raymedi.commonweb.forms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;
import org.apache.struts.util.LabelValueBean;

/** Form of runSQL.jsp: the database chosen from dbList and the submit button. */
public class RunSQLForm extends ActionForm {

	private String dbname;
	private String submitButton;
	/**
	 * Starts empty rather than null, so the page can iterate it before any choices are set; the
	 * setter replaces the list itself.
	 */
	private ArrayList<LabelValueBean> dbList = new ArrayList<LabelValueBean>();

	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	public String getSubmitButton() {
		return submitButton;
	}

	public void setSubmitButton(String submitButton) {
		this.submitButton = submitButton;
	}

	public ArrayList<LabelValueBean> getDbList() {
		return dbList;
	}

	public void setDbList(ArrayList<LabelValueBean> dbList) {
		this.dbList = dbList;
	}
}
