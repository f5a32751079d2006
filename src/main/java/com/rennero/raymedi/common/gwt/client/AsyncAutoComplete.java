/*
 * Turns a text box into an autocomplete that sends each new piece of typed text to the server and
 * lists the rows that come back in a popup grid under the box. On key up, wakeUp checks whether
 * the text has changed since the last request, and sendRequest builds a parameter map from the
 * shared GenericAjaxData. When a response arrives for text that still matches the box, showPopup
 * hands the Result to SuggestionPopup, which draws a title row and one grid row per record.
 * Picking a row with arrows, Enter or a click calls setTargetText, which copies the main column
 * into this box and the target column into the target widget, then lets ajaxData fill its
 * destination widgets. The popup and the outer class share the suggestions, columnNames, selection
 * and visible state, so the popup's set must run before any row is picked.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.WindowResizeListener;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Hidden;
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

public class AsyncAutoComplete extends ConstrainedTextBox implements KeyboardListener, AsyncCallback, WindowResizeListener {
	
	private String mainColumn;
	private String targetCoulmn;
	/**
	 * Upper bound on returned rows, sent to the server as the "limit" parameter.
	 */
	private int limit = 25;
	/**
	 * Each entry is a String[] pair {result column name, header title}; when empty, only the main
	 * column is shown under a single header.
	 */
	private ArrayList displayColumns = new ArrayList();
	/**
	 * Column names of the latest result, refilled whenever a row is drawn or auto-assigned;
	 * getMainIndex and getTargetIndex look names up here.
	 */
	private ArrayList columnNames = new ArrayList();
	/**
	 * The current result, shared with the popup; after set runs, row 0 is an empty placeholder so
	 * grid rows and data rows use the same index.
	 */
	private Result suggestions = null;
	/**
	 * Holds the source and destination widget maps, builds the request's source map and fills
	 * destination widgets when a row is chosen.
	 */
	private GenericAjaxData ajaxData = new GenericAjaxData(this);
	
	private boolean autoAssign;
	/**
	 * True while the popup is counted as showing; setTargetText copies values only while this is
	 * set.
	 */
	private boolean visible;
	/**
	 * Optional query text with $(key) placeholders; when set, it is sent in place of the ajax_id.
	 */
	private String query = null;

	private String dbString = null;
	
	private static final String NO_REC_AVBL  = "No records Available!!!";

	protected HashMap<String,String> requestdtl = new HashMap<String,String>();

	/**
	 * Popup that draws the suggestions as a bordered grid and handles arrow keys, Enter and Escape
	 * typed in the owning text box.
	 */
	class SuggestionPopup extends PopupPanel implements TableListener, KeyboardListener {

		AsyncAutoComplete completer;
		/**
		 * 0 means no row is selected and focus stays in the text box; grid rows start at 1.
		 */
		int selectedRow = 0;
		Grid grid = new Grid(0, 0);
		VerticalPanel inner = new VerticalPanel();

		public SuggestionPopup(AsyncAutoComplete completer) {
			// The true argument makes the popup auto-hide on an outside click; that route goes
			// through hide(boolean), which clears visible.
			super(true);
			this.completer = completer;
			// Listens on the outer text box rather than the popup, so navigation keys work while
			// the cursor stays in the box.
			AsyncAutoComplete.this.addKeyboardListener(this);

			grid.setCellSpacing(0);
			grid.setCellPadding(0);
			grid.setBorderWidth(1);

			grid.addTableListener(this);

			inner.add(grid);
			add(inner);
			setStyleName("suggestion-popup");
		}

		/**
		 * Draws a new result, or applies it directly when auto-assign applies. An empty result
		 * gets one placeholder row with the no-records text in every column, so the user sees a
		 * message and setTargetText can recognise it.
		 */
		public void set(Result s) {
			suggestions = s;
			ArrayList data = suggestions.getData();
			if (data.size() == 0) {
				ArrayList a = new ArrayList();
				ArrayList cn = s.getColumnNames();
				int ss = cn.size();
				for(int i = 0; i < ss; i++){
					a.add(NO_REC_AVBL);
				}
				data.add(a);
			} else if (data.size() == 1 && autoAssign) {
				// visible is set before setTargetText(1) because setTargetText ignores rows while
				// the popup is hidden; the empty row inserted at 0 makes the single record index
				// 1.
				visible = true;
				columnNames.clear();
				columnNames.addAll(s.getColumnNames());
				suggestions.getData().add(0, new ArrayList());
				setTargetText(1);
				hideMe();
				return;
			}
			// row 0 is reserved for the column titles
			suggestions.getData().add(0, new ArrayList());
			// At least one grid column is kept for the main-column-only layout.
			int cols = (displayColumns.size() < 1) ? 1 : displayColumns.size();
			int size = data.size();
			// The size is read after the title row is inserted. Data rows 1 to size-1 are drawn
			// below the title row.
			grid.resize(size, cols);
			grid.clear();
			setTitle();
			for(int row = 1; row < size; row++){
				displayRow(suggestions, row);
			}
			resetStyle();
			selectedRow = 0;
			visible = true;
			super.show();
		}

		private void displayRow(Result suggestions, int row) {
			// Copies the result's column names to the shared list before any lookup, so the index
			// helpers below see this result's columns.
			columnNames.clear();
			columnNames.addAll(suggestions .getColumnNames());
			ArrayList data = suggestions.getData();
			ArrayList rowData = (ArrayList)(data.get(row));
			// Without display columns, only the main column value is shown in column 0;
			// getMainIndex falls back to 0 when that column is not found.
			if(displayColumns.size() < 1){
				int mainIndex = getMainIndex();
				if(rowData.size() > mainIndex){
					String ls = (String)(rowData.get(mainIndex));
					Label l = new Label(ls,false);
					grid.setWidget(row, 0, l);
				} else {
					Window.alert("A display column is not specified");
				}
			} else {
				for(int i = 0; i < displayColumns.size(); i++){
					String[] s = (String[])displayColumns.get(i);
					// Each display column is found by name, so the server's column order need not
					// match the display order.
					int rindex = columnNames.indexOf(s[0]);
					if(rindex >= 0){
						grid.setWidget(row, i, new Label((String)(rowData.get(rindex)),false));
					} else {
						Window.alert("A display column is specified which does not " +
								"have corresponding column in resultset from server");
					}
				}
			}
		}

		/**
		 * Fills header row 0: each display column's title, or one header holding the owning box's
		 * name, or the ajax_id when the box has no name.
		 */
		private void setTitle() {
			if(displayColumns.size() < 1){
				String title = ajax_id;
				if(GWTUtil.isNonNullString(completer.getName())){
					title = completer.getName();
				}				
				Label l = new Label(title);
				l.setStyleName("gwt-Label-tab");
				grid.setWidget(0,0,l);
			} else {
				for(int i = 0; i < displayColumns.size(); i++){
					String[] s = (String[])displayColumns.get(i);
					Label l = new Label(s[1]);
					l.setStyleName("gwt-Label-tab");
					grid.setWidget(0, i, l);
				}
			}
		}

		public void onCellClicked(SourcesTableEvents sender, int row, int cell) {
			setTargetText(row);
			hideMe();
			AsyncAutoComplete.this.setFocus(true);
		}

		public void resetStyle() {
			for (int row = 1; row < grid.getRowCount(); row++) {
				grid.getRowFormatter().removeStyleName(row, "suggestion-selectedRow");
			}
		}

		/**
		 * Keys are handled on key down and only while the popup is visible. Escape closes it and
		 * clears the target, leaving the typed text as it is.
		 */
		public void onKeyDown(Widget sender, char keyCode, int modifiers) {
			switch(keyCode) {
			case (char)KEY_UP:
				if(visible) up(); 
				break;
			case (char)KEY_DOWN:
				if(visible) down(); 
				break;
			case (char)KEY_ENTER:
				if(visible) enter(); 
				break;
			case (char)KEY_ESCAPE:
				if(visible){
					hideMe();
					setTargetText(0);
				}
				break;
			}
		}

		public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		}

		public void onKeyUp(Widget sender, char keyCode, int modifiers) {
		}

		/**
		 * Moving above row 1 returns the selection to the text box, clears the target and
		 * refocuses the box; otherwise the highlight and copied values follow the new row.
		 */
		private void up() {
			int newRow = selectedRow -1;
			styleRow(selectedRow, false);
			if(newRow < 1){
				selectedRow = 0;
				setTargetText(0);
				completer.setFocus(true);
			} else {
				selectedRow = newRow;
				styleRow(selectedRow, true);
				setTargetText(selectedRow);
			}
		}

		/**
		 * From no selection (0), the first Down goes to row 1; past the last grid row, nothing
		 * changes.
		 */
		private void down() {
			int newRow = selectedRow + 1;
			if(newRow < 1)newRow = 1;
			if(newRow < grid.getRowCount()){
				styleRow(selectedRow, false);
				selectedRow = newRow;
				styleRow(selectedRow, true);				
				setTargetText(selectedRow);
			}
		}

		private void enter(){
			setTargetText(selectedRow);
			hideMe();
		}

		/**
		 * Covers auto-hide and outside callers; unlike hideMe it keeps the selection and does not
		 * run the post function.
		 */
		public void hide(boolean autoClosed) {
			visible = false;
			super.hide(autoClosed);
		}

		/**
		 * Closes the popup after a choice or a cancel, removes the highlight, resets the selection
		 * to 0, then runs ajaxData's post function.
		 */
		private void hideMe() {
			visible = false;
			super.hide();
			styleRow(selectedRow, false);
			selectedRow = 0;
			ajaxData.callPostFunction();
		}

		private void styleRow(int row, boolean selected) {
			// Row 0 is the header and is never highlighted; rows beyond the grid are ignored, so a
			// stale selectedRow after a resize is harmless.
			if (row > 0) {
				if(grid.getRowCount() <= row) return;
				if (selected) {
					grid.getRowFormatter().addStyleName(row, "suggestion-selectedRow");
				} else {
					grid.getRowFormatter().removeStyleName(row, "suggestion-selectedRow");
				}
			}
		}
	}

	/**
	 * Widget that receives the target column value; most constructors give a Hidden when none is
	 * passed.
	 */
	private Widget target = null;

	public Widget getTarget() {
		return target;
	}

	/**
	 * Returns the target widget's current value through GWTUtil, or null when no target is set.
	 */
	public String getTargetText(){
		Widget w = getTarget();
		if(w != null){
			return GWTUtil.getWidgetValue(w);
		} else {
			return null;
		}
	}

	public void setTarget(Widget target) {
		this.target = target;
	}

	private SuggestionPopup popup;
	protected String lastText = null;
	protected boolean talking = false;
	private String ajax_id;
	protected boolean localQuery;

	public AsyncAutoComplete(String serviceString) {
		this(serviceString, null, false, new Hidden());
		ajax_id = serviceString;
	}
	
	public AsyncAutoComplete(String serviceString, Widget target) {
		this(serviceString, null, false, target);
	}
	
	public AsyncAutoComplete(String serviceString, String name) {
		this(serviceString, name, false, new Hidden());
	}
	
	public AsyncAutoComplete(String serviceString, String name,
			boolean localQuery) {
		this(serviceString, name, localQuery, new Hidden());
	}
	
	public AsyncAutoComplete(String serviceString, String name, Widget target) {
		this(serviceString, name, false, target);
	}
	
	/**
	 * Main constructor: the box listens to its own keys for requests, and the window resize
	 * listener keeps the popup aligned with the box.
	 */
	public AsyncAutoComplete(String serviceString, String name,
			boolean localQuery, Widget target) {
		super();
		addKeyboardListener(this);
		setStyleName("suggestion-box");
		setText("");

		ajax_id = serviceString;
		setName(name);
		this.localQuery = localQuery;
		this.target = target;
		Window.addWindowResizeListener(this);
	}

	/**
	 * Null-aware check of the text against the text last sent. For example, lastText "ab" with
	 * text "ab" is not dirty, so no request is sent.
	 */
	private boolean isDirty() {
		String text = getText();
		if (text == null) {
			return (lastText != null);
		} else {
			return !text.equals(lastText);
		}
	}

	public void onKeyDown(Widget sender, char keyCode, int modifiers) {

	}
	
	/**
	 * Tab is caught on key press so the popup closes and the post function runs before focus
	 * leaves the box.
	 */
	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		if(keyCode == KeyboardListener.KEY_TAB) {
			if(visible) {
				popup.hideMe();
			}
		}
	}
	
	/**
	 * Navigation, modifier and some punctuation keys never start a lookup, and Enter is left to
	 * the popup. Backspace and Delete clear the target and then deliberately fall through to
	 * wakeUp, so a shortened text also queries again.
	 */
	public void onKeyUp(Widget sender, char keyCode, int modifiers) {
		switch(keyCode) {
		case KEY_LEFT:
		case KEY_RIGHT:
		case KEY_HOME:
		case KEY_END:
		case KEY_ENTER:
		case KEY_TAB:
		case KEY_SHIFT:
		case KEY_CTRL:
		case KEY_ESCAPE:
		case KEY_ALT:
		case '&':
		case '!':
		case '"':
		case '(':
			break;
		case (char)KEY_BACKSPACE:
		case (char)KEY_DELETE:
			setTargetText(0);
		default:
			wakeUp();
			break;
		}
	}

	/**
	 * Sends a request only when the text changed and talking is false; lastText is updated first,
	 * so repeated key ups with the same text send nothing.
	 */
	public void wakeUp() {
		if(isDirty() && (!talking)) {
			lastText = getText();
			sendRequest(lastText);
		}
	}
		
	// replaces each "$(key)" placeholder in the query with the trimmed map value
	private String getProcessedQuery(HashMap m) {
		String sb = new String(query);
		Iterator<String> iter = m.keySet().iterator();
		while(iter.hasNext()){
			String k = iter.next();
			String v = (String)(m.get(k));
			// Example: with query "... like '$(seed)%'" and seed " O'Neil ", the text becomes "...
			// like 'O''Neil%'", trimmed and with single quotes doubled.
			sb = sb.replaceAll("\\$\\("+k+"\\)", v.trim().replace("'", "''"));
		}
		return sb;
	}

	/**
	 * Builds the request from ajaxData's source map, adds seed, id, limit and optional flags, and
	 * reads asynchronously. Nothing is sent when the box is read-only or when neither an ajax_id
	 * nor a query is set.
	 */
	public void sendRequest(String lastText) {
		if (isReadOnly())
			return;
		if (GWTUtil.isNonNullString(ajax_id)
				|| GWTUtil.isNonNullString(query)) {

			HashMap m = ajaxData.getSourceMap();
							
			m.put("seed", lastText);
			m.put("ajax_id", ajax_id);
			m.put("limit", limit + "");
			// The auto-assign flag is sent only for empty text.
			if(autoAssign && "".equals(lastText)){
				m.put("autoAssign","true");
			}
			if(GWTUtil.isNonNullString(dbString)) {
				m.put("db", dbString);
			}
			// With a custom query, both id keys are removed before substitution, so the request
			// carries the expanded query instead of a service id.
			if (GWTUtil.isNonNullString(query)) {				
				m.remove("ajax_id");				
				m.remove("ajaxid");				
				m.put("query", getProcessedQuery(m));
			}

			AsyncRemoteServerRead dbRead = new AsyncRemoteServerRead();
			dbRead.setCallback(new AsyncServerReadCallback() {				
				public void onError() {
				}				
				public void onSuccess(Result rs) {
					Result r = rs;
					// The seed is read back from the response's request data. Replies that arrive
					// after the user typed further no longer match the box and are dropped.
					String keyWord = (String) rs.getRequestData().get("seed");
					String txtVal = getText();
					// ignore stale responses for text that has since changed
					if(keyWord != null && keyWord.equals(txtVal)) {
						if(r != null) {
							showPopup(r);
						}
					}
				}
			});
			dbRead.getResult(m);
		}
	}
		
	/**
	 * Creates the popup on first use and places it at the box's left edge, just below its bottom,
	 * before drawing the rows.
	 */
	public void showPopup(Result suggestions) {
		if (popup == null) {
			popup = new SuggestionPopup(this);
		}
		int left = getAbsoluteLeft();
		int top = getAbsoluteTop() + getOffsetHeight();
		popup.setPopupPosition(left, top);
		popup.set(suggestions);
	}

	public void onFailure(Throwable caught) {
		talking = false;
	}

	/**
	 * Result handler for a HashMap holding "columnNames" and "data". In auto-assign mode, more
	 * than one row shows nothing, so only a single match is applied.
	 */
	public void onSuccess(Object result) {
		talking = false;
		HashMap map = (HashMap)result;
		ArrayList columnNames = (ArrayList)map.get("columnNames");
		ArrayList data = (ArrayList)map.get("data");
		if("true".equals(map.get("autoAssign"))){
			if(data.size() > 1) return;
		}
		Result s = new Result(columnNames,data);
		showPopup(s);
	}
	
	/**
	 * Moves an existing popup so it stays aligned under the box after the window layout changes.
	 */
	public void onWindowResized(int width, int height) {		
		if(popup != null) {
			int left = getAbsoluteLeft();
			int top = getAbsoluteTop() + getOffsetHeight();
			popup.setPopupPosition(left, top);
		}
	}
	
	/**
	 * Clears the typed text, the target widget and every value ajaxData tracks.
	 */
	public void reset() {
		setText("");
		GWTUtil.resetWidget(target);
		ajaxData.clearAll();
	}	

	/**
	 * Row 0 or less clears the target and ajaxData. A positive row copies values only while the
	 * popup is visible. Choosing the no-records placeholder clears the box and then takes the row
	 * 0 path.
	 */
	protected void setTargetText(int row) {
		if(row < 1){
			GWTUtil.resetWidget(target);
			ajaxData.clearAll();
		} else if(visible) {
			if(NO_REC_AVBL.equals(suggestions.getValue(1, 0))){
				setText("");
				setTargetText(0);
			} else {
				// The box receives the main column value (index 0 by default) and the target
				// receives the target column value (index 1 by default).
				setText(row, getMainIndex(), this);
				Widget w = getTarget();
				if(w != null) {
					setText(row, getTargetIndex(), w);
				}
				ajaxData.setTargetText(row, suggestions);
			}
		}
	}

	/**
	 * Writes one cell of a row into a widget, or alerts when the row has fewer columns than the
	 * index.
	 */
	private void setText(int row, int index, Widget field) {
		ArrayList data = suggestions.getData();
		ArrayList rowData = (ArrayList)(data.get(row));
		if(rowData.size() > index){
			GWTUtil.setWidgetValue(field, (String)(rowData.get(index)));
		} else {
			Window.alert("A column "+index+" is not available");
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
		ajaxData.getSrcWidgets().put(s,w);
	}

	public void putDestWidget(String s, Widget w) {
		ajaxData.getDestWidgets().put(s,w);
	}

	/**
	 * Pairs the two arrays by position. If either is null or the lengths differ, an alert is shown
	 * and the earlier display columns are kept.
	 */
	public void setDisplayColumns(String[] colName, String[] dispName){
		if(colName == null){
			Window.alert("Column Name Fields are not valid");
			return;
		}
		if(dispName == null){
			Window.alert("Display Name Fields are not valid");
			return;
		}
		if(colName.length != dispName.length){
			Window.alert("Multi: Column Names count does not match with Display Names count");
			return;
		}
		ArrayList a = new ArrayList();
		for(int i = 0; i < (colName.length); i++){
			a.add(new String[]{colName[i],dispName[i]});
		}
		displayColumns = a;
	}

	public void setDisplayColumns(String colName, String dispName){
		if(colName == null){
			Window.alert("Column Name Fields are not valid");
			return;
		}
		if(dispName == null){
			Window.alert("Display Name Fields are not valid");
			return;
		}
		// Example: "code,name" with "Code,Name" gives {code,Code} and {name,Name}; "a,b" with "A"
		// fails the count check.
		String[] cNames = colName.split(",");	
		String[] dNames = dispName.split(",");
		if(cNames.length != dNames.length){
			Window.alert("Single: Column Names count does not match with Display Names count");
			return;
		}
		ArrayList a = new ArrayList();
		for(int i = 0; i < (cNames.length); i++){
			a.add(new String[]{cNames[i],dNames[i]});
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

	/**
	 * Position of mainColumn in the latest column names, or 0 when it is null or absent.
	 */
	private int getMainIndex() {
		int i = 0;
		try {
			i = columnNames.indexOf(mainColumn);
			if(i >= 0) return i;
		} catch ( Exception e) {
			//do nothing
		}
		return 0;
	}

	/**
	 * Position of targetCoulmn in the latest column names, or 1 when it is absent, so the second
	 * column is the default target.
	 */
	private int getTargetIndex() {
		int i = 1;
		try {
			i = columnNames.indexOf(targetCoulmn);
			if(i >= 0) return i;
		} catch ( Exception e) {
			//do nothing
		}
		return 1;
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
		if(popup == null) return false;
		return popup.isVisible();
	}
	
	/**
	 * Hides through hide(boolean), which clears visible, but the post function does not run and
	 * the selection stays as it is.
	 */
	public void hideACPopupVisible() {
		if(popup != null && popup.isVisible()) popup.hide();
	}
	
	public IPrePostNotificationInterface getNotifyObj() {
		return ajaxData.getNotifyObj();
	}

	public void setNotifyObj(IPrePostNotificationInterface inotifyObj) {
		ajaxData.setNotifyObj(inotifyObj);
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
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

	public void setConstantSource(HashMap<String, String> constantSource){
		ajaxData.setConstantSource(constantSource);
	}

	public String getDbString() {
		return dbString;
	}

	public void setDbString(String dbStr) {
		dbString = dbStr;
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
