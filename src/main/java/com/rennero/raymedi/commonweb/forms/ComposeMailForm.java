package com.rennero.raymedi.commonweb.forms;

import org.apache.struts.action.ActionForm;

/** Form of composemail.jsp. */
public class ComposeMailForm extends ActionForm {

	private String toid;
	private String subject;
	private String content;
	private String scheduletime;
	private String mailid;

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScheduletime() {
		return scheduletime;
	}

	public void setScheduletime(String scheduletime) {
		this.scheduletime = scheduletime;
	}

	public String getMailid() {
		return mailid;
	}

	public void setMailid(String mailid) {
		this.mailid = mailid;
	}
}
