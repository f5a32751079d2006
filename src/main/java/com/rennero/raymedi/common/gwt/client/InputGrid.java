/*
 * Provides a scrolling GWT table for entering rows of data, where each row is an InputRecord
 * subclass that builds its own widgets. The grid keeps rowData in step with the rows of dataTable,
 * and each record's row field must equal its index in that list. Inserting and deleting rows shift
 * later records' row numbers to keep that match. Header labels decide which columns show (through
 * disp) and whether "+" and "-" buttons are placed in the last two columns. Data goes in through
 * setData or addData, which create rows and then fill their widgets, and comes out through getData
 * as lists of strings.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.gen2.table.client.AbstractScrollTable;
import com.google.gwt.gen2.table.client.FixedWidthFlexTable;
import com.google.gwt.gen2.table.client.FixedWidthGrid;
import com.google.gwt.gen2.table.client.ScrollTable;
import com.google.gwt.gen2.table.override.client.HTMLTable;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

public abstract class InputGrid extends ScrollTable {

	ArrayList<InputRecord> rowData = new ArrayList<InputRecord>();

	protected Widget mainWidget;

	FixedWidthGrid dataTable;

	FixedWidthFlexTable headerTable;

	public Class cname;

	/**
	 * One entry per header; a value above zero shows that column, so display {1,0,1} with three
	 * headers builds two visible columns, and a null display shows every column.
	 */
	int[] disp;

	public KeyHandler kh = null;

	/**
	 * Marks with 1 each widget index that isEmpty(InputRecord) inspects when deciding whether a
	 * row holds data.
	 */
	protected int[] empty_check_loc = null;

	/**
	 * Per widget index, a number that still counts as empty when typed into that widget.
	 */
	protected double[] numeric_check_loc = null;

	public InputGrid(final String[] labels, final int[] display, final Widget w,
			String headerstyle) {
		this(initHeader(labels, headerstyle), display, w);
	}

	public static Widget[] initHeader(final String[] labels,
			String headerstyle) {
		final int length = labels.length;
		Widget[] headers = new Widget[length];
		for (int i = 0; i < length; i++) {
			headers[i] = new HTML(labels[i]);
			headers[i].setStyleName(headerstyle);
		}
		return headers;
	}

	public InputGrid(final Widget[] headers, final int[] display, final Widget w) {
		super(new FixedWidthGrid(0, 0), new FixedWidthFlexTable());
		dataTable = getDataTable();
		headerTable = getHeaderTable();
		mainWidget = w;

		disp = display;
		final int len = headers.length;
		if (disp == null) {
			disp = new int[len];
			for (int i = 0; i < len; i++) {
				disp[i] = 1;
			}
		}

		// Setup the grid
		setSortPolicy(AbstractScrollTable.SortPolicy.DISABLED);
		setWidth("99%");
		// Height is half the browser's client area less 10 pixels, so an 800 px window gives
		// "390px".
		setHeight(((Window.getClientHeight() / 2) - 10) + "px");
		setResizePolicy(AbstractScrollTable.ResizePolicy.FILL_WIDTH);

		int column = 0;
		// Only headers whose disp value is above zero get a cell, so column ends as the count of
		// visible columns and becomes the data table's width.
		for (int i = 0; i < len; i++) {
			if (disp[i] > 0) {
				headerTable.setWidget(0, column, headers[i]);
				headers[i].setWidth("100%");
				column++;
			}
		}

		// Resize the grid columns
		dataTable.resizeColumns(column);

	}

	public abstract InputRecord getRowClass();

	public InputRecord newRow() {
		return newRow(dataTable.getRowCount());
	}

	/**
	 * Inserts a blank row at index i in both the table and rowData, then lets the subclass record
	 * build and place its widgets; i must lie between 0 and the current row count.
	 */
	public InputRecord newRow(final int i) {
		int rowCount = dataTable.getRowCount() + 1;

		dataTable.insertRow(i);
		dataTable.resizeRows(rowCount);
		final InputRecord record = getRowClass();
		record.row = i;

		rowData.add(i, record);

		// adjust all later records up
		final int z = rowData.size();
		// Records after i have moved down one place, so their row fields rise by one; inserting at
		// 1 in a three-row grid turns rows 1 and 2 into 2 and 3.
		for (int j = i + 1; j < z; j++) {
			rowData.get(j).row++;
		}

		// itable must be set before createRow and updateWidgets, which read the grid's display
		// flags, table and key handler.
		record.itable = this;

		record.createRow(mainWidget);

		record.updateWidgets();

		record.setButtons();

		redraw();

		return record;
	}

	public ArrayList<ArrayList<String>> getData() {
		final int size = rowData.size();
		final ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();

		for (int i = 0; i < size; i++) {
			final InputRecord ir = rowData.get(i);
			result.add(ir.getData());
		}

		return result;
	}

	/**
	 * Copies data.get(i) into record i, so data must hold at least as many entries as there are
	 * rows.
	 */
	public void updateData(final ArrayList<ArrayList<String>> data) {
		final int size = rowData.size();

		for (int i = 0; i < size; i++) {
			final InputRecord ir = rowData.get(i);
			ir.setData(data.get(i));
		}
	}

	public void addData(final ArrayList data) {
		final int size = data.size();

		for (int i = 0; i < size; i++) {
			final InputRecord ir = newRow();
			ir.setData((ArrayList) data.get(i));
		}
	}

	/**
	 * Clears the grid and builds one row per entry; an empty list still leaves one blank row to
	 * type into.
	 */
	public void setData(final ArrayList data) {

		init();
		final int size = data.size();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				InputRecord ir = newRow();
				ir.setData((ArrayList) data.get(i));
			}
		} else {
			newRow();
		}
		redraw();
	}

	public void reset() {
		init();
		newRow();
	}

	public void init() {
		// Drops all rows but keeps as many columns as the header shows.
		dataTable.resize(0, headerTable.getColumnCount());
		rowData.clear();
	}

	public FocusWidget getFirstFocusWidget() {
		return (FocusWidget) rowData.get(0).first_widget;
	}

	public void setFirstFocusWidget(FocusWidget w) {
	}


	public InputRecord delInputRecord(final int i) {
		InputRecord ir = rowData.get(i);
		delInputRecord(ir);
		return ir;
	}

	/**
	 * Removes the record's table row and list entry, then lowers the row of each later record and
	 * places its buttons again in the shifted row.
	 */
	public void delInputRecord(final InputRecord ir) {
		int r = ir.row;
		dataTable.removeRow(r);
		rowData.remove(r);

		// adjust all records down
		int z = rowData.size();
		for (int i = r; i < z; i++) {
			InputRecord rr = rowData.get(i);
			rr.row--;
			setButtons(rr);
		}
		redraw();
	}

	/**
	 * The add button goes in the second-last column only when that header reads "+", and delete in
	 * the last only when it reads "-". The first record's delete button is disabled while it is
	 * the only row, so clicks cannot empty the grid.
	 */
	public void setButtons(final InputRecord ir) {
		final int len = headerTable.getColumnCount();
		HTMLTable.CellFormatter cf = dataTable.getCellFormatter();

		if ((len - 2) >= 0
				&& ((HTML) headerTable.getWidget(0, len - 2)).getHTML().equals(
						"+")) {
			dataTable.setWidget(ir.row, len - 2, ir.add);
			cf.setHorizontalAlignment(ir.row, len - 2,
					HasHorizontalAlignment.ALIGN_CENTER);
		}

		if ((len - 1) >= 0
				&& ((HTML) headerTable.getWidget(0, len - 1)).getHTML().equals(
						"-")) {
			dataTable.setWidget(ir.row, len - 1, ir.del);
			cf.setHorizontalAlignment(ir.row, len - 1,
					HasHorizontalAlignment.ALIGN_CENTER);
			final InputRecord rr = rowData.get(0);
			if(rowData.size() == 1) {
				rr.del.setEnabled(false);
			} else {
				rr.del.setEnabled(true);
			}
		}
	}

	public boolean validateTextBox(final int row, final TextBox t,
			final boolean showMessage, final String error) {
		if (!GWTUtil.isNonNullString(t.getText())) {
			if (showMessage) {
				// The row number is appended to the error text.
				Window.alert(error + row);
			}
			t.setFocus(true);
			return false;
		} else {
			return true;
		}
	}

	public boolean validate(boolean showMessage) {
		final int len = rowData.size();
		for (int i = 0; i < len; i++) {
			final InputRecord ir = rowData.get(i);
			// Empty rows are skipped; the loop stops at the first non-empty record that fails,
			// whose own validate may already have moved focus.
			if ((!ir.isEmpty()) && (ir.validate(showMessage) == false)) {
				return false;
			}
		}
		return true;
	}

	public boolean isEmpty() {
		final int len = rowData.size();
		for (int i = 0; i < len; i++) {
			final InputRecord ir = rowData.get(i);
			if (!ir.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A record counts as non-empty as soon as a checked widget holds text that does not parse to
	 * the number set for its index; unparsable text counts as content. With empty_check_loc unset,
	 * every record counts as empty.
	 */
	public boolean isEmpty(final InputRecord ir) {
		final int widgetCount = ir.widgets.size();
		for (int i = 0; i < widgetCount; i++) {
			if ((empty_check_loc != null) && (empty_check_loc[i] == 1)) {
				final Widget w = ir.widgets.get(i);
				final String text = GWTUtil.getWidgetValue(w);

				if (GWTUtil.isNonNullString(text)) {
					if (numeric_check_loc[i] != Double.NaN) {
						try {
							final double value = Double.parseDouble(text);
							if (value != numeric_check_loc[i]) {
								return false;
							}
						} catch (final Exception ex) {
							return false;
						}
					} else {
						return false;
					}
				}
			}
		}
		return true;
	}

	public ArrayList getRowData() {
		return rowData;
	}

	public void setRowData(ArrayList rowData) {
		this.rowData = rowData;
	}

	/**
	 * Collects only rows that are non-empty and pass validation; a failing row is left out rather
	 * than ending the loop, so several alerts may show in one call.
	 */
	public ArrayList getData(boolean showMessage) {
		final int size = rowData.size();
		final ArrayList result = new ArrayList();

		for (int i = 0; i < size; i++) {

			final InputRecord ir = rowData.get(i);

			final ArrayList a = ir.getData(showMessage);
			if (a != null && a.size() > 0) {
				result.add(a);
			}
		}

		return result;
	}

}
