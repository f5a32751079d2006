/*
 * Shows a keyboard-driven pick-list popup that looks up rows matching the text in its search box
 * and returns the chosen rows to a caller-supplied list. assignProperties reads the configuration
 * from a property map. setProperties then rebuilds the header, the fixed-size result grid and a
 * details panel for zero-width columns, and runs the first lookup. Typed characters and backspace
 * call sendRequest, which either builds a LIKE query on the sort column or sends an ajax_id
 * parameter map through a DBReader; populateGrid loads the answer. Only `rows` records are on
 * screen at once, and beginingRow and endingRow mark that window into the full data list, which
 * processScroll slides one record at a time. On Enter or a single-select click, setReturnValues
 * fills the shared result list and tells the NotifyDialogClose callback before the dialog hides.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.DBReader;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SourcesTableEvents;
import com.google.gwt.user.client.ui.TableListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own listener for grid clicks, keys in the search box and sort list, and clicks on
 * the select-all checkbox, so all event handling lives in the methods below.
 */
public class TransLov extends DialogBox implements TableListener,KeyboardListener , ChangeListener ,ClickListener {

	/**
	 * Grid row index of the highlighted row; -1 means none, which makes setReturnValues do
	 * nothing.
	 */
	int selectedRow = -1;

	Label lblTitle = new Label();
	
	TextBox txtInputText = new TextBox();
	
	FlexTable grid = new FlexTable();
	
	VerticalPanel inner = new VerticalPanel();
	
	/**
	 * Cleared by hideMe and set again by setProperties; the key handlers ignore navigation, Enter
	 * and Escape while it is false.
	 */
	boolean visible = true;

	/**
	 * Configuration map; COL_* entries are looked up by 1-based column number, so grid column 0
	 * reads COL_WIDTH_1.
	 */
	HashMap properties = null;

	/**
	 * Caller-owned list that setReturnValues clears and refills with one list of strings per
	 * chosen row.
	 */
	ArrayList<ArrayList<String>> result = null;
	
	int rows = 0;
	int cols = 0;
	String oddRowStyle = "gwt-table-tr-odd";
	String evenRowStyle = "gwt-table-tr-even";
	String rowHeight = "20px";
	String gridWidth = "100%";
	int leftPos = 100;
	int topPos = 100;


	FlexTable detailsGrid = new FlexTable();

	FlexTable headerGrid = new FlexTable();
	
	ListBox colSortList = new ListBox(); 
	
	protected String lastText = null;
	
	private DBReader dbread = null;

	private TextBox srcWidget = null;
	
	private NotifyDialogClose notifyClose = null;
	
	String title = "";
	
	String ajaxId = "";
	
	/**
	 * assignProperties overwrites this on every setProperties call, leaving it empty when DB is
	 * absent, so this initial value is never used after construction.
	 */
	String db = "jdbc/csdb";

	HashMap paramMap = null;
	
	boolean multiSelect = false;
	
	int multiSelectionColumn  = 0;

	boolean textFromSrcWidget = true;
	
	CheckBox selectAll = new CheckBox();
	
	/**
	 * Indices into data of the records shown in the first and last grid rows; processScroll moves
	 * both by one.
	 */
	int beginingRow = 0;
	
	int endingRow = 0;
	
	int dataSize = 0;
	
	/**
	 * Full record list from the last lookup; in multi-select mode each record gets its checkbox
	 * flag appended at index cols-1.
	 */
	ArrayList data = null;
	
	
	/**
	 * The constructor ends by calling setProperties, which builds the layout and runs the first
	 * lookup, so srcWidget must be non-null whenever PASS_TEXT_FROM_WIDGET is absent or true.
	 */
	public TransLov(HashMap properties,	ArrayList<ArrayList<String>> result, TextBox srcWidget,NotifyDialogClose notifyClose) {
		txtInputText.addKeyboardListener(this);
		colSortList.addKeyboardListener(this);
		this.srcWidget = srcWidget;
		this.notifyClose = notifyClose;
		this.result = result;
		setProperties(properties);
		selectAll.addClickListener(this);
		selectAll.setText("Select");
		setStyleName("tran-lov");
	}

	/**
	 * Rebuilds the whole dialog and resets the scroll window and the visible flag, so it also
	 * reopens a hidden instance. assignProperties must run before the widths, header, rows and
	 * details are built. colSortList is cleared first because setHeader and createDetailsGrid
	 * refill it, and sendRequest reads it.
	 */
	public void setProperties(HashMap properties){
		txtInputText.setStyleName("tran-TextBox");
		
		grid.setCellSpacing(1);
		grid.setCellPadding(0);
		// Header clicks also reach onCellClicked, which ignores them by comparing the sender.
		grid.addTableListener(this);

		headerGrid.setCellSpacing(1);
		headerGrid.setCellPadding(0);
		
		headerGrid.addTableListener(this);
		
		inner.clear();
		
		colSortList.clear();
		inner.add(lblTitle);
		inner.add(colSortList);

		inner.add(txtInputText);
		inner.add(headerGrid);
		inner.add(grid);
		inner.add(detailsGrid);

		clear();
		add(inner);
		txtInputText.setFocus(true);
		
		this.properties = properties;
		assignProperties();
		grid.setWidth(gridWidth);
		headerGrid.setWidth(gridWidth);
		setWidth(gridWidth);
		txtInputText.setWidth(gridWidth);
		colSortList.setWidth(gridWidth);
		setPopupPosition(leftPos, topPos);
		
		lblTitle.setText(title);
		lblTitle.setStyleName("rowHeaderLabel");
		
		setHeader();
		addGridRows(rows,cols);
		createDetailsGrid();
		lastText = "";
		beginingRow = 0;
		endingRow = 0;
		dataSize = 0;
		data = null;
		if(textFromSrcWidget) {
			txtInputText.setText(srcWidget.getText());
			sendRequest(srcWidget.getText());
		} else {
			sendRequest("");
		}
		
		visible = true;
	}
	
	
	protected void onLoad() {
		super.onLoad();
		txtInputText.setFocus(true);
	}

	/**
	 * Keys from ROW_HEIGHT to TITLE keep the current value when absent, while AJAX_ID, PARAM_MAP,
	 * DB, MULTI_SELECT, MULTI_SELECT_COLUMN and PASS_TEXT_FROM_WIDGET fall back to fixed defaults.
	 * Each value is cast, so it must be of the type used here.
	 */
	public void assignProperties(){
		if (properties.get("ROW_HEIGHT") != null){
			rowHeight = (String)properties.get("ROW_HEIGHT");
		}
		if (properties.get("GRID_WIDTH") != null){
			gridWidth = (String)properties.get("GRID_WIDTH");
		}
		if (properties.get("ODD_ROW_STYLE") != null){
			oddRowStyle = (String)properties.get("ODD_ROW_STYLE");
		}
		if (properties.get("EVEN_ROW_STYLE") != null){
			evenRowStyle = (String)properties.get("EVEN_ROW_STYLE");
		}
		if (properties.get("ROWS") != null){
			rows = (Integer)properties.get("ROWS");
		}
		if (properties.get("COLS") != null){
			cols = (Integer)properties.get("COLS");
		}
		if (properties.get("LEFT") != null){
			leftPos = (Integer)properties.get("LEFT");
		}
		if (properties.get("TOP") != null){
			topPos = (Integer)properties.get("TOP");
		}
		if (properties.get("TITLE") != null) {
			title = (String)properties.get("TITLE");
		}
		if (properties.get("AJAX_ID") != null) {
			ajaxId = (String)properties.get("AJAX_ID");
		} else {
			ajaxId = "";
		}
		if (properties.get("PARAM_MAP") != null) {
			paramMap = (HashMap)properties.get("PARAM_MAP");
		} else {
			paramMap = null;
		}
		if (properties.get("DB") != null) {
			db = (String)properties.get("DB");
		} else {
			db = "";
		}
		if (properties.get("MULTI_SELECT") != null) {
			multiSelect = (Boolean)properties.get("MULTI_SELECT");
		} else {
			multiSelect = false;
		}
		if (properties.get("MULTI_SELECT_COLUMN") != null) {
			multiSelectionColumn  = (Integer)properties.get("MULTI_SELECT_COLUMN") ;
		} else {
			multiSelectionColumn = 0;
		}
		if (properties.get("PASS_TEXT_FROM_WIDGET") != null) {
			textFromSrcWidget = (Boolean)properties.get("PASS_TEXT_FROM_WIDGET") ;
		} else {
			textFromSrcWidget = true;
		}
	}


	/**
	 * Highlights the clicked row and fills the details panel. In single-select mode it then fakes
	 * an Enter key (char 13), so the row is returned and the dialog closes. In multi-select mode
	 * it only returns focus to the search box.
	 */
	public void onCellClicked(SourcesTableEvents sender, int row, int cell) {
		if (sender == headerGrid) {
			return;
		}
		if (row <  grid.getRowCount()) {
			styleRow(selectedRow, false);
			selectedRow = row;
			styleRow(selectedRow, true);
			showDetails();
		}
		if(!multiSelect) {
			onKeyDown(txtInputText,(char)13,0);
		} else {
			txtInputText.setFocus(true);
		}
	}
	
	 public void resetStyle() {
			for (int row =0; row < grid.getRowCount(); row++){
				grid.getRowFormatter().removeStyleName(row, "gwt-table-tr-sel");
			}
		}	
	 
	/**
	 * The char literals act as key codes: '(' is 40, the down arrow, and '&' is 38, the up arrow.
	 * In multi-select mode Ctrl+Space toggles the highlighted row's checkbox and cancels the key,
	 * so no space reaches the search box. In the sort list, Enter only moves focus back to the
	 * search box.
	 */
	public void onKeyDown(Widget sender, char keyCode, int modifiers) {
		if(sender != colSortList) {
			if(multiSelect && modifiers == KeyboardListener.MODIFIER_CTRL && keyCode == ' '){
				CheckBox ck = (CheckBox)grid.getWidget(selectedRow, multiSelectionColumn);
				ck.setChecked(!ck.isChecked());
				txtInputText.cancelKey();
				return;
			}
			switch (keyCode) {
			case '(':
				if (visible) {
					down(false);
				}
				return;
			case '&':
				if (visible) {
					up();
				}
				return;
			// Backspace falls through to the lookup below, which drops the last character because
			// during keydown the text still includes it; for example "abc" looks up "ab".
			case 8:
				break;
			case '\r':
				if (visible) {
					setReturnValues();
					enter();
				}
				return;
			// Escape hides the dialog, which clears visible, so the lookup below is skipped.
			case 27:
				if (visible) {
					hideMe();
				}
				break;
			default:
				return;
			}
			if (visible){
				if(txtInputText.getText().trim().length() > 0 ){
					sendRequest(txtInputText.getText().substring(0, txtInputText.getText().trim().length() - 1));
				}
			}
		} else {
			if(sender == colSortList &&keyCode == '\r'){
				txtInputText.setFocus(true);
			}
		}

	}

	/**
	 * Appends the pressed character to the current text because the box is not yet updated when
	 * keypress fires, so typing "b" after "a" looks up "ab". The navigation keys are left to
	 * onKeyDown.
	 */
	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		if (sender == txtInputText) {
			switch (keyCode) {
			case '\r':
			case 27:
			case '&':
			case '(':
				break;
			default:
				if(keyCode == '\b'){
					if(txtInputText.getText().trim().length() > 0) {
						sendRequest(txtInputText.getText().substring(0, txtInputText.getText().trim().length() - 1));
					}
				} else {
					sendRequest(txtInputText.getText().substring(0, txtInputText.getText().trim().length()) + keyCode);
				}
			}
		}
	}
	
	public void onKeyUp(Widget sender, char keyCode, int modifiers) {
		
	}

	public void onChange(Widget sender) {

	}

	/**
	 * From the top grid row it scrolls back one record when earlier records exist, keeping the
	 * highlight on row 0. Otherwise it leaves row 0 unhighlighted and focuses the search box.
	 */
	private void up() {
		int row = selectedRow;
		int newRow = row - 1;
		styleRow(selectedRow, false);
		if (newRow < 0) {
			selectedRow = 0;
			if(beginingRow > 0) {
				processScroll("PrevRow");
				styleRow(selectedRow, true);
			} else {
				txtInputText.setFocus(true);
			}
			showDetails();
		} else {
			selectedRow = newRow;
			styleRow(selectedRow, true);
			showDetails();
		}
	}

	/**
	 * Setting reset starts from -1, so the first row becomes selected. Past the last grid row it
	 * scrolls forward while records remain after endingRow, and the highlight stays on the bottom
	 * row. With 10 rows and 25 records, nine presses reach row 9 and the tenth shows records 1 to
	 * 10.
	 */
	private void down(boolean reset) {
		if(reset){
			selectedRow = -1;
		}
		int row = selectedRow;
		int newRow = row + 1;
		if (newRow < 0)
			newRow = 0;
		if (newRow < grid.getRowCount()) {
			
			styleRow(selectedRow, false);
			selectedRow = newRow;
			styleRow(selectedRow, true);
			showDetails();
		} else {
			if(endingRow < dataSize -1) {
				styleRow(row,false);
				processScroll("NextRow");
				selectedRow = row;
				styleRow(row,true);
				showDetails();
			}
		}
	}

	private void enter() {
		hideMe();
	}

	private void hideMe() {
		visible = false;
		hide();
		styleRow(selectedRow, false);
		selectedRow = 0;
		srcWidget.setFocus(true);
	}

	/**
	 * Negative or out-of-range rows are ignored, so callers may pass -1 before anything is
	 * selected.
	 */
	private void styleRow(int row, boolean selected) {
		if (row >= 0) {
			if (grid.getRowCount() <= row) {
				return;
			}
			if (selected) {
				grid.getRowFormatter().addStyleName(row, "gwt-table-tr-sel");
			} else {
				grid.getRowFormatter().removeStyleName(row, "gwt-table-tr-sel");
			}
		}
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	/**
	 * Removes from the last row down so the indices of the remaining rows do not shift during the
	 * loop.
	 */
	protected void deleteRows() {
		// Remove any rows
		for (int i = grid.getRowCount() - 1; i >= 0; i--) {
			grid.removeRow(i);
		}
	}

	protected void addGridRows(int rows, int cols) {
		// Delete all rows
		deleteRows();
		// Add each row
		for (int i = 0; i < rows; i++) {
			addGridRow(i, cols);
		}
	}

	/**
	 * Even indices get oddRowStyle and odd ones evenRowStyle, so row 0, the first visible row,
	 * counts as odd.
	 */
	protected void addGridRow(int row, int cols) {
		for (int i = 0; i < cols; i++) {
			if(i == multiSelectionColumn && multiSelect) {
				CheckBox ckSelect = new CheckBox();
				grid.setWidget(row, i, ckSelect);
			} else {
				grid.setText(row, i, "");
			}
			HTMLTable.RowFormatter rowFormat = grid.getRowFormatter();
			if (row % 2 > 0) {
				rowFormat.setStyleName(row, evenRowStyle);
			} else {
				rowFormat.setStyleName(row, oddRowStyle);
			}
			setColumnProperties(row, i);
		}
	}

	/**
	 * n is col+1. A missing or "0" COL_WIDTH_n hides the cell because createDetailsGrid shows that
	 * column instead. Without COL_ALIGN_n, the default "2" gives the left-aligned style. The
	 * multi-select checkbox column is made visible even when its width hides it.
	 */
	protected void setColumnProperties(int row, int col) {
		FlexTable.FlexCellFormatter bpCellFormat = grid.getFlexCellFormatter();
		String width = (String) properties.get("COL_WIDTH_" + (col + 1));
		String align = "2";
		if (properties.get("COL_ALIGN_" + (col + 1)) != null) {
			align = (String) properties.get("COL_ALIGN_" + (col + 1));
		}
		if (width != null && ! width.equals("0")) {
			bpCellFormat.setWidth(row, col, width);
		} else {
			bpCellFormat.setVisible(row, col, false);
		}

		bpCellFormat.setHeight(row, col, rowHeight);
		bpCellFormat.setWordWrap(row, col, true);
		if (align == "0") {
			bpCellFormat.setStyleName(row, col, "tran-trlov-col-fixed-width-center");
		} else if (align == "2") {
			bpCellFormat.setStyleName(row, col, "tran-trlov-col-fixed-width-left");
		} else if (align == "3") {
			bpCellFormat.setStyleName(row, col, "tran-trlov-col-fixed-width-right");
		}
		
		if(col == multiSelectionColumn && multiSelect) {
			bpCellFormat.setVisible(row, col,multiSelect);
		}
	}

	/**
	 * Index k walks the record's strings and skips the checkbox column, so in multi-select mode a
	 * record holds one fewer string than cols, and each shown record gets a false flag appended.
	 * Grid rows with no record are blanked. Ends by selecting row 0 through down(true).
	 */
	public void populateGrid(Result r) {
		data = r.getData();
		dataSize = data.size();
		
		for (int i = 0; i < rows; i++) {
			ArrayList rData = null;
			if (i < dataSize) {
				rData = (ArrayList) data.get(i);
			}
			int k = 0;
			for (int j = 0; j < cols; j++) {
				if(j == multiSelectionColumn && multiSelect) {
					// checkbox state is kept at the end of the row data
					((CheckBox)grid.getWidget(i, j)).setChecked(false);
					if(rData != null) {
						rData.add(false);
					}
				} else {
					if (rData != null) {
						grid.setText(i, j, (String) rData.get(k));
					} else {
						grid.setText(i, j, "");
					}
					k++;
				}
			}
		}
		beginingRow = 0;
		// With 25 records and 10 rows endingRow is 9, and down compares it with dataSize-1 to
		// decide whether to scroll.
		if(dataSize < rows) { 
			endingRow = dataSize;
		} else {
			endingRow = rows - 1;
		}
		down(true);
	}

	/**
	 * Visible columns get their title and join the sort list, with the column index as the item
	 * value. The multi-select column shows the select-all checkbox instead and is not sortable.
	 */
	public void setHeader() {
		if (headerGrid.getRowCount() > 0) {
			headerGrid.removeRow(0);
		}

		headerGrid.setBorderWidth(1);
		FlexTable.FlexCellFormatter bpCellFormat = headerGrid.getFlexCellFormatter();

		for (int i = 0; i < cols; i++) {
			String title = (String) properties.get("COL_TITLE_" + (i + 1));
			String width = (String) properties.get("COL_WIDTH_" + (i + 1));
			if (width != null && ! width.equals("0")) {
				bpCellFormat.setVisible(0, i, true);
				bpCellFormat.setWidth(0, i, width);
				bpCellFormat.setStyleName(0, i, "gwt-DialogBox-lov-Caption");
				if(i == multiSelectionColumn && multiSelect) {
					headerGrid.setWidget(0, i, selectAll);
				} else {
					headerGrid.setText(0, i, title);
					colSortList.addItem(title,Integer.toString(i));
				}
			} else {
				bpCellFormat.setVisible(0, i, false);
			}
		}

		HTMLTable.RowFormatter rowFormat = headerGrid.getRowFormatter();
		rowFormat.setStyleName(0, oddRowStyle);
	}
	
	
	/**
	 * Gives each zero-width column a title/value row and adds its title to the sort list after the
	 * visible ones from setHeader.
	 */
	public void createDetailsGrid() {
		for (int i = detailsGrid.getRowCount() - 1; i >= 0; i--) {
			detailsGrid.removeRow(i);
		}
		detailsGrid.setWidth(gridWidth);
		int row = 0;
		FlexTable.FlexCellFormatter bpCellFormat = detailsGrid.getFlexCellFormatter();
		for (int i = 0; i < cols; i++) {
			String title = (String) properties.get("COL_TITLE_" + (i + 1));
			String width = (String) properties.get("COL_WIDTH_" + (i + 1));
			if (width != null && width.equals("0")) {
				detailsGrid.setText(row, 0, title);
				detailsGrid.setText(row, 1, "");
				colSortList.addItem(title,Integer.toString(i));
				bpCellFormat.setWidth(row, 0, "35%");
				bpCellFormat.setWidth(row, 1, "65%");
				bpCellFormat.setStyleName(row, 0, "tran-table-tr-even");
				bpCellFormat.setStyleName(row, 1, "tranPlaceHolder");
				row++;
			}
		}
	}
	
	/**
	 * Fills the value cells in the same order createDetailsGrid used, skipping the checkbox
	 * column.
	 */
	public void showDetails() {
		int row =0;
		for(int i=0 ;i<cols ;i++ ) {
			String width = (String) properties.get("COL_WIDTH_" + (i + 1));
			if(width != null && width.equals("0")) {
				if(i != multiSelectionColumn || !multiSelect) {
					detailsGrid.setText(row,1,grid.getText(selectedRow, i));
					row++;
				}
			}
		}
		
	}

	/**
	 * Repeats the lookup only when the search text has changed since the last call, then records
	 * the new text.
	 */
	public void wakeUp() {
		if (isDirty()) {
			lastText = txtInputText.getText();
			sendRequest(lastText);
		}
	}

	private boolean isDirty() {
		String text = txtInputText.getText();
		if (text == null)
			return lastText != null;
		return !text.equals(lastText);
	}

	/**
	 * Without AJAX_ID it builds SQL from QUERY, CONDITION and the COL_NAME_n of the sort-list
	 * column, so that list needs a selection and the query must already end inside a WHERE clause
	 * for the appended " and" to parse. A null result leaves the grid unchanged.
	 */
	public void sendRequest(String lastText) {
		
		String sortName = "";
		StringBuffer filter = new StringBuffer("");
		Result r = null;
		if (ajaxId.equals("")) {
				sortName = (String) properties.get("COL_NAME_" + (Integer.parseInt(colSortList.getValue(colSortList.getSelectedIndex())) + 1));
			
				StringBuffer query = new StringBuffer((String) properties.get("QUERY"));
				
			String qryCondition = (String)properties.get("CONDITION");
			if (qryCondition != null){
				filter.append(qryCondition);
			}
			// quotes in the search text are doubled so they stay inside the literal
			String seed = lastText == null ? null : lastText.replace("'", "''");
			// For example, prefix O'B on column NAME appends " and NAME like 'O''B%'  order by
			// NAME".
			filter.append(" and " + sortName + " like '" + seed + "%' ");
			filter.append(" order by " + sortName);
			query.append(filter.toString());
			if(!db.equals("")){
				r = getDBReader().getResult(query.toString(), db);
			} else {
				r = getDBReader().getResult(query.toString());
			}
		} else {
			// Carries ajax_id, limit set to the grid row count, the PARAM_MAP entries and db when
			// it is set.
			HashMap m = new HashMap();
			m.put("ajax_id", ajaxId);
			m.put("limit", rows + "");
			// The seed is written into the caller's PARAM_MAP itself, so it keeps the last prefix
			// between calls.
			if (lastText != null && paramMap != null) {
				paramMap.remove("seed");
				paramMap.put("seed", lastText);
			}
			if (paramMap != null) {
				m.putAll(paramMap);
			}
			if (!db.equals("")) {
				m.put("db", db);
			}
			r = getDBReader().getResult(m);
		}
		if (r != null) {
			populateGrid(r);
		}
	}

	/**
	 * Gets the reader from GearsUtil on first use and reuses it afterwards.
	 */
	private DBReader getDBReader() {
		if (dbread == null) {
			dbread = GearsUtil.getDBReaderInstance();
		}
		return dbread;
	}
	
	/**
	 * Works only when a row is highlighted. In multi-select mode the visible checkbox states are
	 * first written back into data, then each record flagged true at index cols-1 adds its first
	 * cols-1 strings. notifyClose(false) runs only when some row was chosen.
	 */
	public void setReturnValues() {
		
		boolean isAnyRowChecked = false;
		if (selectedRow != -1) {
			result.clear();
			if(multiSelect) {
				getDataFromGrid();
				for(int i=0; i< dataSize ; i++) {
					ArrayList r = (ArrayList)data.get(i);
					if(r.size() >= cols && ((Boolean)r.get(cols -1)).booleanValue()) {
						isAnyRowChecked = true;
						ArrayList<String> selectedData = new ArrayList<String>();
						for(int j=0; j < cols -1 ; j++) {
							selectedData.add((String)r.get(j));
						}
						result.add(selectedData);
					}
				}
			} else {
				isAnyRowChecked = true;
				ArrayList<String> selectedData = new ArrayList<String>();
				for (int j = 0; j < cols; j++) {
					selectedData.add(grid.getText(selectedRow, j));
				}
				result.add(selectedData);
			}
			if(isAnyRowChecked) {
				notifyClose.notifyClose(false);
			}			
		}

	}


	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}
	
	public boolean getMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelectionColumn(int multiSelectionColumn) {
		this.multiSelectionColumn = multiSelectionColumn;
	}
	
	
	public int getMultiSelectionColumn() {
		return multiSelectionColumn;
	}

	
	/**
	 * Changes only the rows in the grid; flags stored in data for records scrolled out of view
	 * keep their values.
	 */
	public void checkAll() {
		boolean check = false;
		if(selectAll.isChecked()){
			check = true;
		} 
		for(int i=0; i <  rows ; i++) {
			CheckBox ck = (CheckBox)grid.getWidget(i,multiSelectionColumn);
			ck.setChecked(check);;
		}
	}

	public void onClick(Widget sender) {
		if(sender == selectAll && multiSelect){
			checkAll();
		}
	}

	/**
	 * Works only when there are more records than grid rows. NextRow saves the top row into its
	 * record, removes it, appends a blank bottom row and fills it from the new endingRow; PrevRow
	 * mirrors this at the other end. Window 0..9 becomes 1..10. Styles are reapplied because row
	 * indices shifted.
	 */
	public void processScroll(String direction) {
		if(dataSize > rows) {
			if("NextRow".equals(direction)){
				if(dataSize-1 > endingRow) {
					removeGridRow(0,(ArrayList)data.get(beginingRow));
					grid.removeRow(0);
					beginingRow = beginingRow+1;
					endingRow = endingRow+1;
					addGridRow(rows-1, cols);
					populateRow(rows-1,(ArrayList)data.get(endingRow));
				}
			}else if("PrevRow".equals(direction)){
				if(beginingRow > 0) {
					removeGridRow(rows-1,(ArrayList)data.get(endingRow));
					grid.removeRow(rows-1);
					endingRow = endingRow-1;
					beginingRow = beginingRow-1;
					grid.insertRow(0);
					addGridRow(0, cols);
					populateRow(0,(ArrayList)data.get(beginingRow));
				}
			}
			changeRowStyles();
		}
	}
	
	// Copies the row's texts and checkbox state back into its data list
	private void removeGridRow(int row, ArrayList rowData) {
		int k = 0;
		for (int j = 0; j < cols; j++) {
			if(j == multiSelectionColumn && multiSelect) {
				if(rowData.size() < cols) {
					rowData.add(false);
				} else if(rowData.size() == cols) {
					rowData.set(cols-1 , ((CheckBox)grid.getWidget(row,multiSelectionColumn)).isChecked());
				}
			} else {
				if(rowData != null) {
					rowData.set(k, grid.getText(row, j));
				} else {
					rowData.add(grid.getText(row, j));
				}
				k++;
			}
		}
	}

	
	/**
	 * Mirrors removeGridRow, filling texts from the record and setting the checkbox from its
	 * stored flag.
	 */
	private void populateRow(int row, ArrayList rowData) {
		int k = 0;
		for (int j = 0; j < cols; j++) {
			if(j == multiSelectionColumn && multiSelect) {
				if(rowData.size() < cols) {
					rowData.add(false);
				} else if(rowData.size() == cols) {
					((CheckBox)grid.getWidget(row,multiSelectionColumn)).setChecked((Boolean)rowData.get(cols-1));
				}
			} else {
				if (rowData != null) {
					grid.setText(row, j, (String) rowData.get(k));
				} else {
					grid.setText(row, j, "");
				}
				k++;
			}
		}
	}
	
	/**
	 * Grid row i maps to record beginingRow+i; rows past the end of data are skipped.
	 */
	private void getDataFromGrid() {
		for(int i=0,k=beginingRow;i < rows; i++,k++ ) {
			if(k < dataSize){
				removeGridRow(i, (ArrayList)data.get(k));
			}
		}
	}
	
	/**
	 * Uses the same even/odd rule as addGridRow.
	 */
	private void changeRowStyles() {
		HTMLTable.RowFormatter rowFormat = grid.getRowFormatter();
		for (int i = 0; i < rows; i++) {
			if (i % 2 > 0) {
				rowFormat.setStyleName(i, evenRowStyle);
			} else {
				rowFormat.setStyleName(i, oddRowStyle);
			}
		}
	}	
	 
}
