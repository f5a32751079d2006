/*
 * Stand-in for com.google.gwt.gen2.table.client.FixedWidthGrid of
 * gwt-incubator (the incubator does not compile with GWT 2.8): GWT's Grid
 * with fixed column widths, as the data table of a ScrollTable.
 */
package com.google.gwt.gen2.table.client;

import com.google.gwt.gen2.table.override.client.HTMLTable;
import com.google.gwt.user.client.ui.Grid;

public class FixedWidthGrid extends Grid {

	public FixedWidthGrid() {
		this(0, 0);
	}

	public FixedWidthGrid(int rows, int columns) {
		super(rows, columns);
		setRowFormatter(new HTMLTable.RowFormatter(this));
		setCellFormatter(new HTMLTable.CellFormatter(this));
		getElement().getStyle().setProperty("tableLayout", "fixed");
	}

	public HTMLTable.RowFormatter getRowFormatter() {
		return (HTMLTable.RowFormatter) super.getRowFormatter();
	}

	public HTMLTable.CellFormatter getCellFormatter() {
		return (HTMLTable.CellFormatter) super.getCellFormatter();
	}
}
