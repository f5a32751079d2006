/*
 * Renders one cell of the enclosing table's current row: in doEndTag it finds the ancestor
 * TableTag and passes it a title, a width and the cell text. The cell is the trimmed body output,
 * written as given so it may hold markup. When that is empty and a property is set, the property
 * is read from the row the table exposes and HTML-escaped. Outside a TableTag nothing is written.
 */
package com.rennero.raymedi.dtag;

import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * A column of the enclosing TableTag: the cell is the tag body, or else the "property" of the current row.
 * ssort/sproperty mark the column sortable on that row property.
 */
public class ColumnTag extends BodyTagSupport {

	private String property;
	private String title;
	private String width;
	private String ssort;
	private String sproperty;

	public void setProperty(String property) {
		this.property = property;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setSsort(String ssort) {
		this.ssort = ssort;
	}

	public void setSproperty(String sproperty) {
		this.sproperty = sproperty;
	}

	public int doStartTag() throws JspException {
		// The body output is buffered so doEndTag can read it as the cell text.
		bodyContent = null;
		return EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException {
		TableTag table = (TableTag) findAncestorWithClass(this, TableTag.class);
		if (table != null) {
			String cell = null;
			if (bodyContent != null) {
				cell = bodyContent.getString().trim();
			}
			if ((cell == null || cell.length() == 0) && property != null) {
				cell = escape(readProperty(table.getCurrentRow()));
			}
			// The header falls back to the property name, then to an empty string.
			table.addCell(title == null ? (property == null ? "" : property) : title, width, cell == null ? "" : cell);
		}
		// All attributes are cleared so nothing carries over into the next use of this handler
		// instance.
		bodyContent = null;
		property = null;
		title = null;
		width = null;
		ssort = null;
		sproperty = null;
		return EVAL_PAGE;
	}

	/**
	 * Map rows are read by key and other rows as bean properties; a null row, a null value or any
	 * read error gives an empty cell.
	 */
	private String readProperty(Object row) {
		if (row == null) {
			return "";
		}
		try {
			Object value = row instanceof Map ? ((Map) row).get(property) : PropertyUtils.getProperty(row, property);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Replaces &, <, > and double quotes with entities, so a<b becomes a&lt;b; null gives an empty
	 * string.
	 */
	static String escape(String text) {
		if (text == null) {
			return "";
		}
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
