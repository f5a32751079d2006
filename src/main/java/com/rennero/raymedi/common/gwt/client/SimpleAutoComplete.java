/*
 * Turns a text box into an autocomplete field: each key release that changes the text sends the
 * text as a seed to a remote or local data reader, and the rows that come back are shown in a
 * popup grid below the box. The popup inner class and the outer class share the current result,
 * the column-name list and the visible flag, so the popup's key and click handlers can call the
 * outer setTargetText. Choosing a row copies its main column into the box, its target column into
 * the target widget and the other mapped values through the shared ajax data helper. Hiding the
 * popup through hideMe then runs that helper's post function.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.WindowResizeListener;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SourcesTableEvents;
import com.google.gwt.user.client.ui.TableListener;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SimpleAutoComplete extends ConstrainedTextBox 
implements KeyboardListener, AsyncCallback, WindowResizeListener 
{
	private String mainColumn;
	private String targetCoulmn;
	/**
	 * Maximum row count sent to the reader as the "limit" entry of each request.
	 */
	private int limit = 25;
	
	/**
	 * the multi display column string array having column name and
	 * the corresponding display name
	 */
	private ArrayList displayColumns = new ArrayList();
	/**
	 * Column names of the result now shown; set() and displayRow() refill it, and
	 * getMainIndex/getTargetIndex look names up in it.
	 */
	private ArrayList columnNames = new ArrayList();
	/**
	 * Current result; once shown it holds an empty placeholder row at index 0, so data row n
	 * matches grid row n.
	 */
	private Result suggestions = null;
	private GenericAjaxData ajaxData = new GenericAjaxData(this);
	private boolean autoAssign;

	/**
	 * True while suggestions are on screen; setTargetText copies values only when it is set.
	 */
	private boolean visible;
	private DBRead dbread = null;

	// Query takes preference over server data
	private String query = null;

	// database definition string, sent to the server only when set
	private String dbString = null;
	
	private static final String NO_REC_AVBL = "No records Available!!!";

	class SuggestionPopup extends PopupPanel
	implements TableListener, KeyboardListener 
	{

		SimpleAutoComplete completer;

		/**
		 * Highlighted grid row; 0 means the header, so no result row is selected and focus stays
		 * in the text box.
		 */
		int selectedRow = 0;

		Grid grid = new Grid(0, 0);

		VerticalPanel inner = new VerticalPanel();

		public SuggestionPopup(SimpleAutoComplete completer) {
			// Passing true makes the popup close when the user clicks outside it; that path goes
			// through hide(boolean) below.
			super(true);

			this.completer = completer;

			// The popup listens to the text box's own key events, so arrow, enter and escape keys
			// typed in the box move through the list.
			SimpleAutoComplete.this.addKeyboardListener(this);

			grid.setCellSpacing(0);
			grid.setCellPadding(0);
			grid.setBorderWidth(1);

			grid.addTableListener(this);
			inner.add(grid);
			add(inner);
			setStyleName("suggestion-popup");
		}

		public void set(Result s) {

			suggestions = s;

			ArrayList data = suggestions.getData();

			// An empty result still gets one row filled with the no-records message in every
			// column, so the popup shows that message.
			if(data.size() == 0) {

				ArrayList a = new ArrayList();
				ArrayList cn = s.getColumnNames();
				int ss = cn.size();

				for (int i = 0; i < ss; i++) {
					a.add(NO_REC_AVBL);
				}

				//adding a placeholder data row
				data.add(a);

			} else if (data.size() == 1 && autoAssign) {


				// The single row is assigned without showing the grid; visible is set first
				// because setTargetText does nothing while it is false.
				visible = true;
				columnNames.clear();
				columnNames.addAll(suggestions.getColumnNames());
				//add a cellformer; this is required 
				//for setTargetText to work correctly
				suggestions.getData().add(0, new ArrayList());
				setTargetText(1);
				hideMe();
				return;

			}

			//add a cellformer
			suggestions.getData().add(0, new ArrayList());
			
			// With no display columns set, the grid has one column that shows the main column
			// value.
			int cols = displayColumns.size() < 1 ? 1 : displayColumns.size();

			// +1 for the header
			int size = data.size();
			// Row 0 of the grid is the header and lines up with the placeholder row, so three
			// results give a grid of four rows.
			grid.resize(size, cols);
			grid.clear();

			setTitle();

			// first is the cellformer
			// start with 1 instead of 0
			for (int row = 1; row < size; row++) {
				
				// Rows start at 1 because grid row 0 holds the titles written by setTitle.
				displayRow(suggestions, row);
			}

			this.resetStyle();
			selectedRow = 0;
			visible = true;
			show();
		}

		/**
		 * display the values in respective columns
		 */
		private void displayRow(Result suggestions, int row) {

			// resultSet is used for aligning the values
			// with column and its corresponding datastring
			// with the resultset column names from server
			columnNames.clear();
			// Column names are refreshed for each row so that getMainIndex and the lookups below
			// match this result's layout.
			columnNames.addAll(suggestions.getColumnNames());

			ArrayList data = suggestions.getData();
			ArrayList rowData = (ArrayList) data.get(row);

			// no display Columns have been set. pull the 
			// main text
			if(displayColumns.size() < 1) {

				//main column data
				int mainIndex = getMainIndex();

				// A row too short to hold the main column leaves the cell blank and shows an
				// alert.
				if(rowData.size() > mainIndex) {
					String ls = (String) rowData.get(mainIndex);
					Label l = new Label(ls, false);
					
					grid.setWidget(row, 0, l);

				} else {
					Window.alert("A display column is " +
						"not specified");
				}

			} else {
				// remember title is set first before setting other widgets

				for (int i = 0; i < displayColumns.size(); i++) {

					String[] s = (String[]) displayColumns.get(i);

					// the displaycolumn string array has column name at
					// zeroth place and its title at first, parse this
					int rindex = columnNames.indexOf(s[0]);

					if(rindex >= 0) {

						grid.setWidget(row, i, new Label((String)rowData.get(rindex),
								false));

					} else {
						Window.alert("A display column is " + 
								"specified which does not have corresponding " +
								"column in resultset from server");
					}
				}

			}
		}

		private void setTitle() {

			//set title
			//if displayColumns have not been set,
			//display value from query key

			if(displayColumns.size() < 1) {

				// Without display columns the header shows the text box's name, or the service
				// string when the name is empty.
				String title = ajax_id;

				if(GWTUtil.isNonNullString(completer.getName())) {
					title = completer.getName();
				}

				Label l = new Label(title);
				l.setStyleName("gwt-Label-tab");
				grid.setWidget(0, 0, l);				

			} else {

				for (int i = 0; i < displayColumns.size(); i++) {

					String[] s = (String[]) displayColumns.get(i);
					Label l = new Label(s[1]);
					l.setStyleName("gwt-Label-tab");
					grid.setWidget(0, i, l);

				}

			}
		}

		// Event listeners

		public void onCellClicked(SourcesTableEvents sender, int row, int cell) {
			// Hide the list and set the text box.
			setTargetText(row);
			hideMe();
			setFocus(true);
		}

		public void resetStyle() {
			// Row 0 is the header and is never highlighted, so the loop starts at 1.
			for (int row = 1; row < grid.getRowCount(); row++) {
				grid.getRowFormatter().removeStyleName(row, "suggestion-selectedRow");
			}
		}

		public void onKeyDown(Widget sender, char keyCode, int modifiers) {
			switch (keyCode) {
			case KEY_ENTER:
				if (visible) {
					enter();
				}
				break;
			case KEY_ESCAPE:
				if (visible) {
					hideMe();
					// Escape only clears the target widget and the dependent values; the typed
					// text stays in the box.
					setTargetText(0);
				}
				break;
			case KEY_DOWN:
				if (visible) {
					down();
				}
				break;
			case KEY_UP:
				if (visible) {
					up();
				}
				break;
			}
		}

		public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		}

		public void onKeyUp(Widget sender, char keyCode, int modifiers) {
		}

		private void up() {
			int newRow = selectedRow - 1;

			styleRow(selectedRow, false);
			
			// Moving up from the first result, row 1, returns the selection to the text box and
			// clears the target, since 1 - 1 gives 0.
			if(newRow < 1) {

				selectedRow=0;
				setTargetText(0);
				completer.setFocus(true);

			} else {

				selectedRow = newRow;
				styleRow(selectedRow, true);
				setTargetText(selectedRow);
			}
		}

		private void down() {
			int newRow = selectedRow + 1;
			// From the text box, row 0, the first step down lands on row 1; at the last row the
			// selection stays where it is.
			if (newRow < 1) {
				newRow = 1;
			}
			if ( newRow < grid.getRowCount()) {
				styleRow(selectedRow, false);
				selectedRow = newRow;
				styleRow(selectedRow, true);
				setTargetText(selectedRow);
			}
		}

		private void enter() {
			setTargetText(selectedRow);
			hideMe();
		}

		public void hide(boolean autoClosed) {
			// Keeps the visible flag in step when the popup closes by itself after an outside
			// click; hide() with no argument also ends up here.
			visible = false;
			super.hide(autoClosed);
		}

		private void hideMe() {
			visible = false;
			hide();
			styleRow(selectedRow, false);
			selectedRow = 0;
			// Only this path runs the post function; hide calls made elsewhere close the popup
			// without running it.
			ajaxData.callPostFunction();
		}

		private void styleRow(int row, boolean selected) {

			// The header row and the text-box position (0) are never styled.
			if (row > 0) {
				// skip rows that are no longer in the grid
				if(grid.getRowCount() <= row) {
					return;
				}

				if (selected) {
					grid.getRowFormatter().addStyleName(row,
					"suggestion-selectedRow");

				} else {
					grid.getRowFormatter().removeStyleName(row,
					"suggestion-selectedRow");

				}
			}
		}
	}

	/**
	 * widget that receives the target column value
	 */
	private Widget target = null;

	public Widget getTarget() {
		return target;
	}

	public void setTarget(Widget target) {
		this.target = target;
	}


	/**
	 * Last text a request was sent for; requests are made only
	 * when the text has actually changed.
	 */
	protected String lastText = null;

	/**
	 * Set while a request is in progress; wakeUp sends nothing while it is true, and onSuccess and
	 * onFailure clear it.
	 */
	protected boolean talking = false;
	protected boolean localQuery;
	private SuggestionPopup popup;
	private String ajax_id;

	public SimpleAutoComplete(String serviceString) {
		this(serviceString, null, false, null);

		ajax_id = serviceString;
	}
	
	public SimpleAutoComplete(String serviceString, Widget target) {
		this(serviceString, null, false, target);
	}

	public SimpleAutoComplete(String serviceString, String name) {
		this(serviceString, name, false, null);
	}
	
	public SimpleAutoComplete(String serviceString, String name, boolean localQuery) {
		this(serviceString, name, localQuery, null);
	}

	public SimpleAutoComplete(String serviceString, String name, Widget target) {
		this(serviceString, name, false, target);
	}

	public SimpleAutoComplete(String serviceString, String name, 
			boolean localQuery, Widget target) {
		super();
		addKeyboardListener(this);
		setStyleName("suggestion-box");
		setText("");
		ajax_id = serviceString;
		setName(name);
		this.localQuery = localQuery;
		this.target = target;
		// Each instance registers for window resizes so the popup can stay aligned under the box.
		Window.addWindowResizeListener(this);
	}

	private boolean isDirty() {
		String text = getText();
		if (text == null) {
			// A null text counts as changed only if a request was earlier sent for some text.
			return lastText != null;
		} else {
			return !text.equals(lastText);
		}
	}

	public void onKeyDown(Widget sender, char keyCode, int modifiers) {
	}

	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		// hide the popup when tabbing away
		if (keyCode == KEY_TAB) {
			if (visible) {
				popup.hideMe();
			}
		}
	}

	public void onKeyUp(Widget sender, char keyCode, int modifiers) {
		switch (keyCode) {
		case KEY_UP:
			break;
		case KEY_DOWN:
			break;
		case KEY_PAGEUP:
			break;
		case KEY_PAGEDOWN:
			break;
		case KEY_ENTER:
			break;
		case KEY_LEFT:
			break;
		case KEY_RIGHT:
			break;
		case KEY_HOME:
			break;
		case KEY_END:
			break;
		case KEY_TAB:
			break;
		case KEY_SHIFT:
			break;
		case KEY_CTRL:
			break;
		case KEY_ALT:
			break;
		case KEY_ESCAPE:
			break;
		case KEY_BACKSPACE:
		// Backspace and delete clear the target and then fall through to the default case, so a
		// new request for the shorter text is still sent.
		case 46 /* DELETE */ :

			// clear the target on backspace or delete
			setTargetText(0);

		default:
			// Navigation and modifier keys return before this point, so only keys that can change
			// the text start a request.
			wakeUp();
		}
	}

	public void wakeUp() {
		// Repeated key releases that leave the text unchanged send no new request.
		if (isDirty() && !talking) {

			lastText = getText();
			sendRequest(lastText);
		}
	}

	/**
	 * create a SQL query by replacing 
	 * all the $(<DIV/SOURCE-ID>) by 
	 * corresponding value.
	 */
	private String getProcessedQuery(HashMap m) {
		
		// Every map entry can fill a placeholder, including seed, limit and db; with seed "O'Ne "
		// the text $(seed) becomes O''Ne, trimmed and with each single quote doubled.
		String sb = new String(query);
		Iterator<String> iter = m.keySet().iterator();
		while(iter.hasNext()) {
			String k = iter.next();
			String v = (String) m.get(k);
			
			// The key is placed inside a regular expression and the value is used as the
			// replacement string.
			sb = sb.replaceAll("\\$\\(" + k + "\\)", v.trim().replace("'", "''"));
		}
		return sb;
	}

	
	public void sendRequest(String lastText) {

		/*
		 * this method is called from wakeUp after checking for the talking 
		 * lock
		 */
		
		if(isReadOnly()) {
			return;
		}
		
		if(GWTUtil.isNonNullString(ajax_id) || GWTUtil.isNonNullString(query)) {

			//call ajaxData to create the request object
			HashMap m = ajaxData.getSourceMap();

			m.put("seed", lastText);
			m.put("ajax_id", ajax_id);
			m.put("limit", limit+"");
			// The autoAssign flag is sent only when the seed is empty.
			if(autoAssign && "".equals(lastText)) {
				m.put("autoAssign", "true");
			}

			if(GWTUtil.isNonNullString(dbString)) {
				m.put("db", dbString);
			}
			
			//with local query predominance
			if(GWTUtil.isNonNullString(query)) {
				// A set query replaces the service id, so both id keys are removed before the
				// query text is built from the remaining entries.
				m.remove("ajax_id");
				m.remove("ajaxid");
				//this modifies the query and adds after all the $(xx) are 
				//updated
				m.put("query", getProcessedQuery(m));
			} 

			// The reader's result is used directly here; a null result leaves the popup as it was.
			Result r = getDBRead().getResult(m);
			
			if(r != null) {
				showPopup(r);
			}
		}
	}
	
	public void showPopup(Result suggestions) {

		if (popup == null) {
			// The popup is made on first use and reused for later results.
			popup = new SuggestionPopup(this);
		}

		int left = getAbsoluteLeft();
		// Places the popup's top-left corner at the bottom-left corner of the text box.
		int top = getAbsoluteTop() + getOffsetHeight();

		popup.setPopupPosition(left, top);
		popup.set(suggestions);

	}

	public void onFailure(Throwable caught) {
		talking = false;
	}

	/**
	 * either popup the list of items or if 
	 * result came only one and "autoAssign"
	 * option is enabled, call for setting
	 * target text.
	 * 
	 */
	public void onSuccess(Object result) {

		talking = false;

		HashMap map = (HashMap) result;
		ArrayList columnNames = (ArrayList) map.get("columnNames");
		ArrayList data = (ArrayList) map.get("data");

		if("true".equals(map.get("autoAssign"))) {
			// For a response marked autoAssign, more than one row is dropped and no popup is
			// shown; zero or one row go on to the popup.
			if(data.size() > 1) 
				return;
		}

		Result s = new Result(columnNames, data);
		showPopup(s);
	}


	public void onWindowResized(int width, int height) {

		if (popup != null) {
			int left = getAbsoluteLeft();
			int top = getAbsoluteTop() + getOffsetHeight();
			popup.setPopupPosition(left, top);
		}
	}

	public void reset() {
		setText("");
		// Clears the box, the target widget and every value the helper has filled.
		GWTUtil.resetWidget(target);
		ajaxData.clearAll();
	}

	/*
	 * 
	 *  use this method to apply 
	 *  after checks on result set
	 *  for setting target text
	 *  
	 */
	protected void setTargetText(int row) {

		if(row < 1) {

			// A row below 1 stands for the header or the text box itself, so the target and
			// dependent values are cleared.
			GWTUtil.resetWidget(target);
			ajaxData.clearAll();

			return;
		} 

		/*
		 * this is called from both the popup (on cell click)
		 * and here in this class from standalone 
		 * so call them standalone only if items was 
		 * present when this event was called
		 */
		if(visible) {
			
			int ind = 0;
			// Only the first data row's first column is checked against the no-records message,
			// since the placeholder fills every column with it.
			if(NO_REC_AVBL.equals(suggestions.getValue(1, ind))) {
				this.setText("");
				setTargetText(0);
				return;
			}

			// The main column, or column 0 if it is not found, goes into this box, and the target
			// column, or column 1, into the target widget.
			this.setText(row, getMainIndex(), this);
			Widget w = this.getTarget();
			if(w != null) {
				this.setText(row, getTargetIndex(),w);
			}

			ajaxData.setTargetText(row, suggestions);
		}
	}

	private void setText(int row, int index, Widget field) {

		ArrayList data = suggestions.getData();
		ArrayList rowData = (ArrayList) data.get(row);
		
		// A row without the requested column leaves the field unchanged and shows an alert naming
		// the index.
		if(rowData.size() > index) {
			String value = (String) rowData.get(index);
			GWTUtil.setWidgetValue(field, value);
		} else {
			Window.alert("A column " + index + " is " +
				"not available"); 
		}
	}

	public String getAjax_id() {
		return ajax_id;
	}

	public void setAjax_id(String ajax_id) {
		this.ajax_id = ajax_id;
	}

	public ArrayList getDisplayColumns() {
		return displayColumns;
	}

	public void setDisplayColumns(ArrayList displayColumns) {
		this.displayColumns = displayColumns;
	}
	
	public HashMap getSrcWidgets() {
		return ajaxData.getSrcWidgets();
	}

	public void setSrcWidgets(ArrayList s) {
		ajaxData.setSrcWidgets(s);
	}
	
	public void setSrcWidgets(HashMap srcWidgets) {
		ajaxData.setSrcWidgets(srcWidgets);
	}

	public HashMap getDestWidgets() {
		return ajaxData.getDestWidgets();
	}

	public void setDestWidgets(ArrayList s) {
		ajaxData.setDestWidgets(s);
	}

	public void setDestWidgets(HashMap destWidgets) {
		ajaxData.setDestWidgets(destWidgets);
	}

	public void putSrcWidget(String s, Widget w) {
		ajaxData.getSrcWidgets().put(s, w);
	}

	public void putDestWidget(String s, Widget w) {
		ajaxData.getDestWidgets().put(s, w);
	}

	public void setDisplayColumns(
			String[] colName, String[] dispName) {			

		// On null or mismatched input an alert is shown and the earlier display columns stay in
		// place.
		if(colName == null) {
			Window.alert("Column Name Fields are not valid");
			return;
		}
		
		if(dispName == null) {
			Window.alert("Display Name Fields are not valid");
			return;
		}

		if(colName.length != dispName.length) {
			Window.alert("Multi: Column Names count does not match with Display Names count");
			return;
		}

		ArrayList a = new ArrayList();

		for (int i = 0; i < colName.length; i++) {
			a.add(new String[]{colName[i], dispName[i]});
		}

		displayColumns = a;

	}
	
	/**
	 * display column setting with csv
	 * in a single string
	 */
	public void setDisplayColumns(String colName, String dispName) {
		
		if(colName == null) {
			Window.alert("Column Name Fields are not valid");
			return;
		}
		
		if(dispName == null) {
			Window.alert("Display Name Fields are not valid");
			return;
		}

		// Splitting on commas pairs entries by position: "code,name" with "Code,Name" gives {code,
		// Code} and {name, Name}; spaces around the commas are kept.
		String[] cNames = colName.split(",");
		String[] dNames = dispName.split(",");
		
		if(cNames.length != dNames.length) {
			Window.alert("Single: Column Names count does not match with Display Names count");
			return;
		}

		ArrayList a = new ArrayList();

		for (int i = 0; i < cNames.length; i++) {
			a.add(new String[]{cNames[i], dNames[i]});
		}

		displayColumns = a;

	}

	public String getMainColumn() {
		return mainColumn;
	}

	public void setMainColumn(String mainColumn) {
		this.mainColumn = mainColumn;
	}

	public String getTargetCoulmn() {
		return targetCoulmn;
	}

	public void setTargetCoulmn(String targetCoulmn) {
		this.targetCoulmn = targetCoulmn;
	}

	private int getMainIndex() {

		int i = 0;

		try {
			// A missing or null main column name gives -1 from indexOf and falls back to column 0.
			i = columnNames.indexOf(mainColumn);
			if(i >= 0) {
				return i;
			} else {
				return 0;
			}
		} catch (Exception e) {
		}

		return i;
	}

	private int getTargetIndex() {

		int i = 1;

		try {
			// A missing target column name falls back to column 1, the column after the default
			// main column.
			i = columnNames.indexOf(targetCoulmn);
			if(i >= 0) {
				return i;
			} else {
			   return 1;
			}
		} catch (Exception e) {
		}

		return i;
	}

	public boolean isAutoAssign() {
		return autoAssign;
	}

	public void setAutoAssign(boolean autoAssign) {
		this.autoAssign = autoAssign;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public boolean isACPopupVisible() {
		
		if(popup == null) {
			return false;
		}
		
		return(popup.isVisible());
	}
	
	public void hideACPopupVisible() {
		
		if(popup != null && popup.isVisible()) {
			// This closes the popup through hide(boolean), which clears the visible flag but does
			// not run the post function.
			popup.hide();
		}
	}
	
	/**
	 * interface method for the client to implement
	 * when this component needs any call back notify methods
	 */
	public IPrePostNotificationInterface getNotifyObj() {
		return ajaxData.getNotifyObj();
	}

	public void setNotifyObj(IPrePostNotificationInterface inotifyObj) {
		ajaxData.setNotifyObj(inotifyObj);
	}

	private DBRead getDBRead() {
		
		// The reader is chosen once, from localQuery at the first request; later calls to
		// setLocalQuery do not replace it.
		if(dbread == null) {
			
			if(!localQuery) {
				dbread = new RemoteServerRead();
			} else {
				dbread = new LocalRead();
			}
		}
		
		return dbread;
	}

	public String getQuery() {
		return query;
	}
	
	public void setQuery(String query) {
		// When non-empty, this query is sent in place of the service id, after its $(key)
		// placeholders are filled from the request map.
		this.query = query;
	}

	public boolean isLocalQuery() {
		return localQuery;
	}

	public void setLocalQuery(boolean localQuery) {
		this.localQuery = localQuery;
	}
	public HashMap<String, String> getConstantSource() {
		return ajaxData.getConstantSource();
	}
	
	public void setConstantSource(HashMap<String, String> constantSource) {
		ajaxData.setConstantSource(constantSource);
	}
	
	public String getDbString() {
		return dbString;
	}

	public void setDbString(String dbStr) {
		this.dbString = dbStr;
	}
	
	public void setDestAliasNames(String destAliasCSV){
		ajaxData.setDestAliasNames(destAliasCSV);
	}
	
	public void setDestWidgetNameCSV(String destWidgetNameCSV) {
		ajaxData.setDestWidgetNameCSV(destWidgetNameCSV);
	}
	
	public String getSrcWidgetNameCSV() {
		return ajaxData.getSrcWidgetNameCSV();
	}

	public void setSrcWidgetNameCSV(String srcWidgetNameCSV) {
		ajaxData.setSrcWidgetNameCSV(srcWidgetNameCSV);
	}
}
