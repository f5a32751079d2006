/*
 * Represents one row of an InputGrid: a subclass builds the row's widgets in createRow and checks
 * them in validate, while this base class places the visible ones in the grid, reads and writes
 * their values as strings, and handles the row's "+" and "-" buttons and arrow-key moves between
 * cells. The grid sets itable and row before calling createRow, updateWidgets and setButtons, and
 * keeps row equal to the record's index in its rowData list.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SourcesKeyboardEvents;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

public abstract class InputRecord implements ClickListener, KeyboardListener {

	/**
	 * Index of this record in the grid's rowData and table; the grid shifts it as rows are
	 * inserted or removed above.
	 */
	protected int row;

	protected Button del = new Button("-", this);

	protected Button add = new Button("+", this);

	protected HasFocus first_widget = null;

	/**
	 * Widgets in header order, hidden ones included; each index lines up with the grid's disp
	 * entry and with the value lists used by getData and setData.
	 */
	protected ArrayList<Widget> widgets = new ArrayList<Widget>();

	protected InputGrid itable;

	/**
	 * Puts each widget whose disp flag is above zero into the next visible column, so hidden
	 * widgets keep their values but get no cell. The grid's key handler, when set, is attached to
	 * each widget that sources keyboard events.
	 */
	protected void updateWidgets() {
		int c = 0;
		final int l = widgets.size();

		for (int i = 0; i < l; i++) {
			if (itable.disp[i] > 0) {
				final Widget w = widgets.get(i);
				itable.dataTable.setWidget(this.row, c, w);
				if (w instanceof SourcesKeyboardEvents && itable.kh != null) {
					((SourcesKeyboardEvents) w).addKeyboardListener(itable.kh);
				}
				c++;
			}
		}
	}

	public void setButtons() {
		itable.setButtons(this);
	}

	public ArrayList<String> getData() {
		ArrayList<String> a = new ArrayList<String>();
		final int l = widgets.size();
		for (int i = 0; i < l; i++) {
			a.add(GWTUtil.getWidgetValue(widgets.get(i)));
		}
		return a;
	}

	/**
	 * Returns null for an empty or invalid row, which the grid's getData(boolean) then drops.
	 */
	public ArrayList getData(boolean showMessage) {

		if (isEmpty()) {
			return null;
		}
		ArrayList a;

		if (validate(showMessage)) {
			a = getWidgetData();
			return a;
		} else {
			return null;
		}

	}

	public abstract void createRow(Widget w);

	public abstract boolean validate(boolean sm);

	protected ArrayList getWidgetData() {
		ArrayList a = new ArrayList();
		for (int i = 0; i < widgets.size(); i++) {
			a.add(GWTUtil.getWidgetValue(widgets.get(i)));
		}
		return a;
	}

	/**
	 * values must hold at least one entry per widget, hidden ones included.
	 */
	public void setData(final ArrayList<String> values) {
		final int l = widgets.size();
		for (int i = 0; i < l; i++) {
			GWTUtil.setWidgetValue(widgets.get(i), values
					.get(i));
		}
	}

	public void onClick(final Widget sender) {
		if (add.equals(sender)) {

			// A "+" click inserts a new row directly below this one.
			itable.newRow(row + 1);

		} else if (del.equals(sender)) {
			itable.delInputRecord(row);
		}
	}

	public boolean isEmpty() {
		return itable.isEmpty(this);
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void onKeyUp(Widget sender, char keyCode, int modifiers) {

	}

	public void onKeyDown(Widget sender, char keyCode, int modifiers) {

	}

	public void onKeyPress(Widget sender, char keyCode, int modifiers) {

		// While an autocomplete popup is open the arrow keys are left to it, so they pick
		// suggestions rather than move between cells.
		if (sender instanceof GenericAutoComplete) {

			GenericAutoComplete gac = (GenericAutoComplete) sender;
			if (gac.isACPopupVisible())
				return;
		}

		if (keyCode == KeyCodes.KEY_UP) { // up
			up(sender);
		} else if (keyCode == KeyCodes.KEY_DOWN) { // down
			down(sender);
		} else if (keyCode == KeyCodes.KEY_RIGHT) { // right
			right(sender);
		} else if (keyCode == KeyCodes.KEY_LEFT) { // left
			left(sender);
		}
	}

	/**
	 * Moves focus to the widget at the same index in the record above; on the first row nothing
	 * happens.
	 */
	protected void up(Widget s) {

		int i = widgets.indexOf(s);
		int row = getRow();

		if (row > 0) {
			ArrayList rowData = itable.getRowData();
			InputRecord gir = (InputRecord) rowData.get(row - 1);
			Widget w = gir.widgets.get(i);
			if (w instanceof HasFocus) {
				((HasFocus) w).setFocus(true);
			}
		}

	}

	protected void down(Widget s) {

		int i = widgets.indexOf(s);
		int row = getRow();
		ArrayList rowData = itable.getRowData();

		// Moves only when a record exists below this one.
		if (row < rowData.size() - 1) {
			InputRecord gir = (InputRecord) rowData.get(row + 1);
			Widget w = gir.widgets.get(i);
			if (w instanceof HasFocus) {
				((HasFocus) w).setFocus(true);
			}
		}

	}

	/**
	 * Steps forward past widgets that cannot take focus, have tab index -1 or are list boxes, and
	 * focuses the first one that qualifies.
	 */
	protected void right(Widget s) {
		int i = widgets.indexOf(s);

		while (i < widgets.size() - 2) {
			i++;
			Widget w = widgets.get(i);
			if (w instanceof HasFocus && ((HasFocus) w).getTabIndex() != -1
					&& !(w instanceof ListBox)) {
				((HasFocus) w).setFocus(true);
				return;
			}
		}
	}

	/**
	 * Mirrors right, stepping backwards towards index 0.
	 */
	protected void left(Widget s) {
		int i = widgets.indexOf(s);

		while (i > 0) {
			i--;
			Widget w = widgets.get(i);
			if (w instanceof HasFocus && ((HasFocus) w).getTabIndex() != -1
					&& !(w instanceof ListBox)) {
				((HasFocus) w).setFocus(true);
				return;
			}
		}

	}

	/**
	 * Works like the grid's validateTextBox but appends this record's own row number to the
	 * message.
	 */
	protected boolean validateTextBox(final TextBox t,
			final boolean showMessage, final String error) {
		if (!GWTUtil.isNonNullString(t.getText())) {
			if (showMessage) {
				Window.alert(error + row);
			}
			t.setFocus(true);
			return false;
		} else {
			return true;
		}
	}

}
