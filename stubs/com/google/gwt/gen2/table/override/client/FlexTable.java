/*
 * Stand-in for com.google.gwt.gen2.table.override.client.FlexTable of
 * gwt-incubator (the incubator does not compile with GWT 2.8). Only its
 * cell formatter type is used here: GWT's own FlexTable.FlexCellFormatter,
 * bound to the table given.
 */
package com.google.gwt.gen2.table.override.client;

public abstract class FlexTable {

	private FlexTable() {
	}

	/** formats the cells of a flex table, spans included */
	public static class FlexCellFormatter extends com.google.gwt.user.client.ui.FlexTable.FlexCellFormatter {
		public FlexCellFormatter(com.google.gwt.user.client.ui.FlexTable table) {
			table.super();
		}
	}
}
