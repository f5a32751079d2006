/*
 * Stand-in for com.google.gwt.gen2.table.client.AbstractScrollTable of
 * gwt-incubator (the incubator does not compile with GWT 2.8): a header
 * table, a data table in a ScrollPanel and an optional footer table, built
 * on GWT's own widgets. Sorting by header clicks is not offered.
 */
package com.google.gwt.gen2.table.client;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

public abstract class AbstractScrollTable extends Composite {

	/** how the header cells sort the data */
	public static enum SortPolicy {
		DISABLED, SINGLE_CELL, MULTI_CELL
	}

	/** how the columns take the table's width */
	public static enum ResizePolicy {
		UNCONSTRAINED, FLOW, FIXED_WIDTH, FILL_WIDTH
	}

	private final VerticalPanel panel = new VerticalPanel();

	private final ScrollPanel dataWrapper = new ScrollPanel();

	private final Grid dataTable;

	private final FlexTable headerTable;

	private FlexTable footerTable = null;

	private SortPolicy sortPolicy = SortPolicy.SINGLE_CELL;

	private ResizePolicy resizePolicy = ResizePolicy.FLOW;

	private int[] minimumWidths = new int[0];

	protected AbstractScrollTable(Grid dataTable, FlexTable headerTable) {
		this.dataTable = dataTable;
		this.headerTable = headerTable;
		dataTable.setWidth("100%");
		headerTable.setWidth("100%");
		dataWrapper.setWidget(dataTable);
		panel.setWidth("100%");
		panel.add(headerTable);
		panel.add(dataWrapper);
		initWidget(panel);
		setStylePrimaryName("gwt-ScrollTable");
	}

	protected Grid getDataTableWidget() {
		return dataTable;
	}

	protected FlexTable getHeaderTableWidget() {
		return headerTable;
	}

	public void setFooterTable(FlexTable footerTable) {
		if (this.footerTable != null) {
			panel.remove(this.footerTable);
		}
		this.footerTable = footerTable;
		if (footerTable != null) {
			footerTable.setWidth("100%");
			panel.add(footerTable);
		}
		redraw();
	}

	public void setSortPolicy(SortPolicy sortPolicy) {
		this.sortPolicy = sortPolicy;
	}

	public void setResizePolicy(ResizePolicy resizePolicy) {
		this.resizePolicy = resizePolicy;
		redraw();
	}

	/** the smallest width in pixels of a column */
	public void setMinimumColumnWidth(int column, int width) {
		if (column >= minimumWidths.length) {
			int[] w = new int[column + 1];
			for (int i = 0; i < minimumWidths.length; i++) {
				w[i] = minimumWidths[i];
			}
			minimumWidths = w;
		}
		minimumWidths[column] = width;
		redraw();
	}

	public void setHeight(String height) {
		super.setHeight(height);
		dataWrapper.setHeight(height);
	}

	/**
	 * lays the columns out again: the minimum widths go to the same column of
	 * the header, data and footer tables
	 */
	public void redraw() {
		for (int i = 0; i < minimumWidths.length; i++) {
			if (minimumWidths[i] <= 0) {
				continue;
			}
			String w = minimumWidths[i] + "px";
			if (i < dataTable.getColumnCount()) {
				dataTable.getColumnFormatter().setWidth(i, w);
			}
			headerTable.getColumnFormatter().setWidth(i, w);
			if (footerTable != null) {
				footerTable.getColumnFormatter().setWidth(i, w);
			}
		}
		String width = resizePolicy == ResizePolicy.FILL_WIDTH ? "100%" : "";
		dataTable.setWidth(width);
		headerTable.setWidth(width);
		if (footerTable != null) {
			footerTable.setWidth(width);
		}
	}
}
