/*
 * Custom JSP tag that prints the request attributes errormsg and then message, each HTML-escaped
 * inside a one-cell table with class errorMessage or infoMessage. A blank or missing message
 * prints nothing, write errors are logged rather than thrown, and the tag body is always skipped.
 */
package com.rennero.raymedi.common.tags;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes the messages an action left on the request: "errormsg" as an error, "message" as information.
 */
public class MessageTag extends TagSupport {

	private static Logger logger = Logger.getLogger("MessageTag.class");

	public int doStartTag() {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		JspWriter out = pageContext.getOut();
		try {
			write(out, request.getAttribute("errormsg"), "errorMessage");
			write(out, request.getAttribute("message"), "infoMessage");
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
		return SKIP_BODY;
	}

	private static void write(JspWriter out, Object message, String styleClass) throws java.io.IOException {
		// A missing value or one that is only whitespace prints nothing at all, not even an empty
		// table.
		if (message == null || message.toString().trim().length() == 0) {
			return;
		}
		out.print("<table class=\"" + styleClass + "\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tbody><tr><td>&nbsp;&nbsp;&nbsp;");
		out.print(escape(message.toString()));
		out.print("</td></tr></tbody></table>");
	}

	/**
	 * The text is escaped one character at a time, so "a<b & c" becomes "a&lt;b &amp; c"; single
	 * quotes are left as they are.
	 */
	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
