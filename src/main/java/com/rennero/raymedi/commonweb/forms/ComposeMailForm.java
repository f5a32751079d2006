/*
 * Holds the fields posted by the compose-mail page: recipient, subject, body, schedule time, a
 * mail id and any number of uploaded files. Struts fills in the files through the indexed accessor
 * pair, one entry per attachments[n] input.
 */
package com.rennero.raymedi.commonweb.forms;

import java.util.HashMap;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/** Form of composemail.jsp. */
public class ComposeMailForm extends ActionForm {

	private String toid;
	private String subject;
	private String content;
	private String scheduletime;
	private String mailid;
	/** The files of the page's attachments[n] inputs. */
	private HashMap<Integer, FormFile> attachments = new HashMap<Integer, FormFile>();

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

	/**
	 * Returns null for an index that no input filled.
	 */
	public FormFile getAttachments(int index) {
		return attachments.get(index);
	}

	/**
	 * A second file for the same index replaces the first, and the indices need not be contiguous.
	 */
	public void setAttachments(int index, FormFile file) {
		attachments.put(index, file);
	}
}
