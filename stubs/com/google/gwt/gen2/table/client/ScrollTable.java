/*
 * Stand-in for com.google.gwt.gen2.table.client.ScrollTable of gwt-incubator
 * (the incubator does not compile with GWT 2.8): a FixedWidthGrid of data
 * scrolling under a FixedWidthFlexTable header.
 */
package com.google.gwt.gen2.table.client;

public class ScrollTable extends AbstractScrollTable {

	public ScrollTable(FixedWidthGrid dataTable, FixedWidthFlexTable headerTable) {
		super(dataTable, headerTable);
	}

	public FixedWidthGrid getDataTable() {
		return (FixedWidthGrid) getDataTableWidget();
	}

	public FixedWidthFlexTable getHeaderTable() {
		return (FixedWidthFlexTable) getHeaderTableWidget();
	}
}
