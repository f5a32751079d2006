/*
 * Stand-in for com.google.gwt.gen2.table.override.client.HTMLTable of
 * gwt-incubator (the incubator does not compile with GWT 2.8). Only its
 * formatter types are used here: they are GWT's own HTMLTable formatters,
 * bound to the table given.
 */
package com.google.gwt.gen2.table.override.client;

public abstract class HTMLTable {

	private HTMLTable() {
	}

	/** formats the rows of a table (GWT's HTMLTable.RowFormatter) */
	public static class RowFormatter extends com.google.gwt.user.client.ui.HTMLTable.RowFormatter {
		public RowFormatter(com.google.gwt.user.client.ui.HTMLTable table) {
			table.super();
		}
	}

	/** formats the cells of a table (GWT's HTMLTable.CellFormatter) */
	public static class CellFormatter extends com.google.gwt.user.client.ui.HTMLTable.CellFormatter {
		public CellFormatter(com.google.gwt.user.client.ui.HTMLTable table) {
			table.super();
		}
	}
}
