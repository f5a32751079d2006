/*
 * Stand-in for com.google.gwt.gen2.table.client.FixedWidthFlexTable of
 * gwt-incubator (the incubator does not compile with GWT 2.8): GWT's
 * FlexTable with fixed column widths, as the header and footer tables of a
 * ScrollTable.
 */
package com.google.gwt.gen2.table.client;

import com.google.gwt.gen2.table.override.client.HTMLTable;
import com.google.gwt.user.client.ui.FlexTable;

public class FixedWidthFlexTable extends FlexTable {

	public FixedWidthFlexTable() {
		super();
		setRowFormatter(new HTMLTable.RowFormatter(this));
		setCellFormatter(new com.google.gwt.gen2.table.override.client.FlexTable.FlexCellFormatter(this));
		getElement().getStyle().setProperty("tableLayout", "fixed");
	}

	public HTMLTable.RowFormatter getRowFormatter() {
		return (HTMLTable.RowFormatter) super.getRowFormatter();
	}

	public com.google.gwt.gen2.table.override.client.FlexTable.FlexCellFormatter getFlexCellFormatter() {
		return (com.google.gwt.gen2.table.override.client.FlexTable.FlexCellFormatter) getCellFormatter();
	}

	/** @return the largest number of cells of a row */
	public int getColumnCount() {
		int max = 0;
		int rc = getRowCount();
		for (int r = 0; r < rc; r++) {
			max = Math.max(max, getCellCount(r));
		}
		return max;
	}
}
