/*
 * Collects the table's cells while iterating and writes the whole HTML table once, in doEndTag.
 * doStartTag resolves name into a list and moves to the first row. In each body pass the nested
 * ColumnTags call addCell for that row, and doAfterBody advances until the rows run out. Column
 * titles come from the first row only, rows get alternating odd/even classes, and an empty list
 * gives a single Nothing found row. The body's own output is never printed; only the collected
 * cells reach the page.
 */
package com.rennero.raymedi.dtag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Report table: iterates the rows named by "name" (scope.attribute.property, e.g. requestScope.results.rows),
 * exposes each row to the body as page attribute "uid" (and uid_rowNum), and writes the cells its
 * ColumnTags give as an HTML table of class "class".
 */
public class TableTag extends BodyTagSupport {

	private static Logger logger = Logger.getLogger("TableTag.class");

	private String name;
	private String styleClass;
	private String uid;

	private Iterator rowIterator;
	private int rowNum;
	/**
	 * Title/width pairs, filled during the first row only.
	 */
	private List<String[]> headers = new ArrayList<String[]>();
	/**
	 * The row that nextRow last started; addCell appends to it.
	 */
	private List<String> currentRow;
	private List<List<String>> rows = new ArrayList<List<String>>();

	public void setName(String name) {
		this.name = name;
	}

	public void setClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int doStartTag() throws JspException {
		headers.clear();
		rows.clear();
		rowNum = 0;
		rowIterator = toList(lookup()).iterator();
		// With no rows the body is skipped, and doEndTag writes the empty-table row.
		return nextRow() ? EVAL_BODY_BUFFERED : SKIP_BODY;
	}

	public int doAfterBody() throws JspException {
		return nextRow() ? EVAL_BODY_AGAIN : SKIP_BODY;
	}

	/** Called by a ColumnTag of the body with the cell of the current row. */
	void addCell(String title, String width, String value) {
		// Headers come only from the first row, so a later row with more or fewer columns gets
		// cells that do not line up with the headings.
		if (rowNum == 1) {
			headers.add(new String[] { title, width });
		}
		currentRow.add(value);
	}

	public int doEndTag() throws JspException {
		StringBuilder html = new StringBuilder(2048);
		html.append("<table class=\"").append(styleClass == null ? "" : styleClass).append("\" cellspacing=\"0\">");
		if (rows.isEmpty()) {
			html.append("<tbody><tr class=\"empty\"><td>Nothing found to display.</td></tr></tbody>");
		} else {
			html.append("<thead><tr>");
			for (String[] header : headers) {
				html.append("<th");
				if (header[1] != null) {
					html.append(" width=\"").append(header[1]).append('"');
				}
				// Titles are escaped here, but cells are written as ColumnTag gave them, which are
				// already escaped when read from a property.
				html.append('>').append(ColumnTag.escape(header[0])).append("</th>");
			}
			html.append("</tr></thead><tbody>");
			for (int r = 0; r < rows.size(); r++) {
				// Alternates, starting with odd at the first row.
				html.append("<tr class=\"").append(r % 2 == 0 ? "odd" : "even").append("\">");
				for (String cell : rows.get(r)) {
					html.append("<td>").append(cell).append("</td>");
				}
				html.append("</tr>");
			}
			html.append("</tbody>");
		}
		html.append("</table>");
		try {
			pageContext.getOut().print(html.toString());
		} catch (Exception e) {
			throw new JspException(e);
		}
		// The row variables are removed so they do not outlive the table on the page.
		if (uid != null) {
			pageContext.removeAttribute(uid, PageContext.PAGE_SCOPE);
			pageContext.removeAttribute(uid + "_rowNum", PageContext.PAGE_SCOPE);
		}
		headers.clear();
		rows.clear();
		rowIterator = null;
		bodyContent = null;
		return EVAL_PAGE;
	}

	/**
	 * Adds the new row's cell list before the body runs, so addCell always has a current row; the
	 * uid attributes let the body read the row and its 1-based number.
	 */
	private boolean nextRow() {
		if (rowIterator == null || !rowIterator.hasNext()) {
			return false;
		}
		Object row = rowIterator.next();
		rowNum++;
		currentRow = new ArrayList<String>();
		rows.add(currentRow);
		if (uid != null) {
			pageContext.setAttribute(uid, row);
			pageContext.setAttribute(uid + "_rowNum", Integer.valueOf(rowNum));
		}
		return true;
	}

	Object getCurrentRow() {
		// Without uid no row is exposed, so property columns come out empty.
		return uid == null ? null : pageContext.getAttribute(uid);
	}

	/**
	 * For requestScope.results.rows, the first part picks request scope, results is read from it,
	 * and rows is then read as a property of that object. A first part that is not a scope name is
	 * looked up with findAttribute across the scopes. A scope name alone gives null, and a missing
	 * step or a read error ends the walk with null.
	 */
	private Object lookup() {
		if (name == null) {
			return null;
		}
		String[] parts = name.split("\\.");
		int i = 0;
		Object value;
		int scope = -1;
		if ("requestScope".equals(parts[0])) {
			scope = PageContext.REQUEST_SCOPE;
		} else if ("sessionScope".equals(parts[0])) {
			scope = PageContext.SESSION_SCOPE;
		} else if ("pageScope".equals(parts[0])) {
			scope = PageContext.PAGE_SCOPE;
		} else if ("applicationScope".equals(parts[0])) {
			scope = PageContext.APPLICATION_SCOPE;
		}
		if (scope != -1) {
			i++;
			value = parts.length > 1 ? pageContext.getAttribute(parts[i], scope) : null;
		} else {
			value = pageContext.findAttribute(parts[i]);
		}
		for (i++; i < parts.length && value != null; i++) {
			try {
				value = value instanceof Map ? ((Map) value).get(parts[i]) : PropertyUtils.getProperty(value, parts[i]);
			} catch (Exception e) {
				logger.log(Level.INFO, "Cannot read " + parts[i] + " of " + name, e);
				value = null;
			}
		}
		return value;
	}

	/**
	 * Collections are used as they are and object arrays are wrapped. An iterator is drained, and
	 * any other single value, a primitive array among them, becomes a one-row list; null gives an
	 * empty list.
	 */
	private static Collection toList(Object value) {
		if (value == null) {
			return new ArrayList();
		}
		if (value instanceof Collection) {
			return (Collection) value;
		}
		if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}
		if (value instanceof Iterator) {
			List list = new ArrayList();
			for (Iterator it = (Iterator) value; it.hasNext();) {
				list.add(it.next());
			}
			return list;
		}
		List list = new ArrayList();
		list.add(value);
		return list;
	}

	/**
	 * Clears the attributes when the container releases the handler.
	 */
	public void release() {
		super.release();
		name = null;
		styleClass = null;
		uid = null;
	}
}
