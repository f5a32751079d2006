/*
 * A popup list-of-values dialog. showDialog fetches the rows through a DBRead request map, either
 * once or on every opening, filters them by the text in the filter box and renders them into a
 * FlexTable. A row is picked by a click, by Enter or automatically. Three fields share the state:
 * lovData holds all rows, shown holds the indexes of the visible rows, and current is the position
 * in shown of the highlighted row, so after render grid row r+1 shows shown.get(r). In single mode
 * select writes the target column to the target widget and the row to ajaxData. In multi select
 * mode the check boxes gather into ticked, and selectChecked joins their target values with
 * commas.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SourcesTableEvents;
import com.google.gwt.user.client.ui.TableListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * List of values: a dialog listing the rows of a query (ajax id, or the query
 * given in the constant source) from which the user picks one row (or, in
 * multi select mode, several). The picked row's target column goes to the
 * target widget (an LOVBox), its other columns to the destination widgets
 * (ajaxData); the listeners are told of opening, selection and exit.
 */
public class LOV extends PopupPanel implements KeyboardListener, TableListener,
		ClickListener, EmptyResultListener {

	/** the form whose focus moves on after a selection */
	public static KeyHandler khObj = null;

	/** source (query parameters) and destination widgets of the query */
	public GenericAjaxData ajaxData = new GenericAjaxData(this);

	/** column names of the listed rows */
	public ArrayList<String> lovDataCols = new ArrayList<String>();

	/** the rows picked in multi select mode (also set by the caller in edit mode) */
	public ArrayList<ArrayList<String>> selectedData = null;

	/**
	 * Put into the request map as ajax_id only when it is a non-empty string.
	 */
	private String ajaxId;

	/**
	 * Chooses a new LocalRead over GearsUtil's reader in fetch.
	 */
	private boolean localDb;

	/**
	 * Receives the picked target column value and gets focus back after a selection or exit; Enter
	 * on it opens the dialog when this LOV listens to its keys.
	 */
	private FocusWidget target;

	private String caption;

	/**
	 * When true the rows are fetched at the first opening and reused until clearLovData; when
	 * false every showDialog fetches again.
	 */
	private boolean fetchDataOnce = true;

	private boolean multiSelect = false;

	/**
	 * Matches the filter text only against the first display column and only as a prefix, instead
	 * of as a substring of any display column.
	 */
	private boolean singleFilterMode = false;

	/**
	 * With this set, Enter on a target that already holds text leaves the dialog closed.
	 */
	private boolean allowTargetText = false;

	/**
	 * Takes a one-row result at once without showing the dialog; this is ignored in multi select
	 * mode.
	 */
	private boolean autoAssign = false;

	/**
	 * Takes the only row left after filtering by a non-empty initial text, without showing the
	 * dialog, in single mode.
	 */
	private boolean autoSelection = true;

	/**
	 * The initial filter text, used in preference to the target's text.
	 */
	private String sampleValue = null;

	/**
	 * See getTargetColumnIndex for how a missing or unknown name falls back.
	 */
	private String targetColumn = null;

	/**
	 * Empty means every query column is shown; names the query lacks are skipped.
	 */
	private ArrayList<String> displayColumns = new ArrayList<String>();

	/**
	 * Headers by display position; positions without a name show the query's column name.
	 */
	private ArrayList<String> displayColumnNames = new ArrayList<String>();

	/**
	 * Columns whose values are shown in the footer for the highlighted row, as "name: value".
	 */
	private ArrayList<String> footerColumns = new ArrayList<String>();

	private ArrayList<String> footerColumnNames = new ArrayList<String>();

	private ArrayList<LOVListener> listeners = new ArrayList<LOVListener>();

	private ArrayList<EmptyResultListener> emptyListeners = new ArrayList<EmptyResultListener>();

	/** all rows of the query */
	private Result lovData = null;

	/** indexes (in lovData) of the rows shown after filtering */
	private ArrayList<Integer> shown = new ArrayList<Integer>();

	/**
	 * The rows of the last selection as strings, handed out by getSelectedRowValues.
	 */
	private ArrayList<ArrayList<String>> selectedRows = new ArrayList<ArrayList<String>>();

	/** the rows ticked while the dialog is open (multi select mode) */
	private ArrayList<ArrayList<String>> ticked = new ArrayList<ArrayList<String>>();

	/**
	 * Position in shown of the highlighted row; -1 when no row is shown.
	 */
	private int current = -1;

	private Label title = new Label();

	private TextBox filter = new TextBox();

	private FlexTable grid = new FlexTable();

	private Label footer = new Label();

	private Button ok = new Button("OK");

	private Button cancel = new Button("Cancel");

	public LOV(String ajaxId) {
		this(ajaxId, false);
	}

	public LOV(String ajaxId, boolean localDb) {
		// A modal PopupPanel without auto-hide, so a click outside neither closes it nor reaches
		// other widgets.
		super(false, true);
		this.ajaxId = ajaxId;
		this.localDb = localDb;
		ajaxData.setMainWidget(this);

		VerticalPanel vp = new VerticalPanel();
		vp.setWidth("100%");
		title.setStyleName("Caption");
		vp.add(title);
		filter.setWidth("100%");
		filter.addKeyboardListener(this);
		vp.add(filter);
		grid.setCellSpacing(1);
		grid.setCellPadding(1);
		grid.setWidth("100%");
		grid.addTableListener(this);
		ScrollPanel sp = new ScrollPanel(grid);
		// The fixed height keeps long lists scrolling inside the dialog.
		sp.setHeight("300px");
		vp.add(sp);
		footer.setStyleName("gwt-Label-tab-small");
		vp.add(footer);
		HorizontalPanel hp = new HorizontalPanel();
		ok.addClickListener(this);
		cancel.addClickListener(this);
		hp.add(ok);
		hp.add(cancel);
		vp.add(hp);
		setWidget(vp);
		setStyleName("gwt-DialogBox gwt-LOV");
	}

	// ------------------------------------------------------------- opening

	/**
	 * fetches the rows (when not fetched yet or fetching every time) and shows
	 * them, filtered by the sample value or the target's text
	 */
	public void showDialog(String caption) {
		if (caption != null) {
			title.setText(caption);
		}
		// Fired before the fetch, so changes a listener makes to the source values or settings
		// reach this opening's query.
		fireOpening();
		if (lovData == null || !fetchDataOnce) {
			fetch();
		}
		// A failed read shows nothing and tells no listener.
		if (lovData == null) {
			return;
		}
		// An empty result goes only to the empty-result listeners; the dialog stays closed.
		if (lovData.getRowCount() == 0) {
			fireEmpty();
			return;
		}
		if (autoAssign && lovData.getRowCount() == 1 && !multiSelect) {
			select(0);
			return;
		}
		// In multi select mode the target's text is skipped, because it holds the comma-joined
		// picks.
		String text = sampleValue;
		if (text == null && target != null && !multiSelect) {
			text = GWTUtil.getWidgetValue(target);
		}
		filter.setText(text == null ? "" : text);
		// Ticks are edited on a copy, so Cancel or Escape leaves selectedData as it was.
		ticked = selectedData == null ? new ArrayList<ArrayList<String>>()
				: new ArrayList<ArrayList<String>>(selectedData);
		// Clearing shown first stops syncTicks in applyFilter from reading the previous opening's
		// check boxes over the fresh ticked copy.
		shown.clear();
		applyFilter();
		// Example: target text "AMOX" matching a single row selects it without showing the dialog.
		if (autoSelection && !multiSelect && GWTUtil.isNonNullString(text)
				&& shown.size() == 1) {
			select(shown.get(0).intValue());
			return;
		}
		// Only multi select needs OK; single mode selects by click or Enter.
		ok.setVisible(multiSelect);
		center();
		filter.setFocus(true);
		fireOpened();
	}

	private void fetch() {
		HashMap m = ajaxData.getSourceMap();
		if (GWTUtil.isNonNullString(ajaxId)) {
			m.put("ajax_id", ajaxId);
		}
		m.put("limit", "-1");
		// localDb reads the local database directly; otherwise GearsUtil chooses the reader.
		DBRead reader = localDb ? new LocalRead() : GearsUtil.getDBReaderInstance();
		lovData = reader.getResult(m);
		// A null result leaves an empty column list, so index lookups fall back to defaults.
		lovDataCols = lovData == null ? new ArrayList<String>() : lovData.getColumnNames();
	}

	/**
	 * Maps display columns to query column indexes; for example query columns CODE, NAME, RATE
	 * with display "NAME,CODE" give [1, 0].
	 */
	private ArrayList<Integer> displayIndexes() {
		ArrayList<Integer> idx = new ArrayList<Integer>();
		int dz = displayColumns.size();
		if (dz == 0) {
			for (int i = 0; i < lovDataCols.size(); i++) {
				idx.add(Integer.valueOf(i));
			}
		} else {
			for (int i = 0; i < dz; i++) {
				int ci = lovDataCols.indexOf(displayColumns.get(i));
				if (ci >= 0) {
					idx.add(Integer.valueOf(ci));
				}
			}
		}
		return idx;
	}

	private void applyFilter() {
		// Both sides are upper-cased, so matching ignores case.
		String text = filter.getText().trim().toUpperCase();
		ArrayList<Integer> idx = displayIndexes();
		// The grid is about to be rebuilt, so its check states are saved into ticked first.
		if (multiSelect) {
			syncTicks();
		}
		shown.clear();
		ArrayList data = lovData.getData();
		int rz = data.size();
		for (int r = 0; r < rz; r++) {
			ArrayList row = (ArrayList) data.get(r);
			// Empty text matches every row; for example "PA" matches "SPARE" only without
			// singleFilterMode, while "PANEL" matches either way.
			boolean match = text.length() == 0;
			int cz = singleFilterMode ? Math.min(1, idx.size()) : idx.size();
			for (int c = 0; !match && c < cz; c++) {
				Object v = row.get(idx.get(c).intValue());
				if (v != null) {
					String s = v.toString().toUpperCase();
					match = singleFilterMode ? s.startsWith(text) : s.indexOf(text) >= 0;
				}
			}
			if (match) {
				shown.add(Integer.valueOf(r));
			}
		}
		render(idx);
	}

	private void render(ArrayList<Integer> idx) {
		grid.removeAllRows();
		// In multi select mode column 0 holds the check boxes and the data columns shift right by
		// one.
		int col0 = multiSelect ? 1 : 0;
		for (int c = 0; c < idx.size(); c++) {
			String name = c < displayColumnNames.size() ? displayColumnNames.get(c)
					: lovDataCols.get(idx.get(c).intValue());
			grid.setText(0, col0 + c, name);
		}
		grid.getRowFormatter().setStyleName(0, "gwt-DialogBox-lov-Caption");
		int sz = shown.size();
		for (int r = 0; r < sz; r++) {
			ArrayList row = (ArrayList) lovData.getData().get(shown.get(r).intValue());
			if (multiSelect) {
				CheckBox cb = new CheckBox();
				// Ticks are restored by target column value, so they survive refiltering.
				cb.setChecked(isPicked(row));
				grid.setWidget(r + 1, 0, cb);
			}
			for (int c = 0; c < idx.size(); c++) {
				Object v = row.get(idx.get(c).intValue());
				grid.setText(r + 1, col0 + c, v == null ? "" : v.toString());
			}
			grid.getRowFormatter().setStyleName(r + 1,
					r % 2 == 0 ? "gwt-table-tr-odd" : "gwt-table-tr-even");
		}
		// Every render highlights the first shown row, or none.
		current = sz > 0 ? 0 : -1;
		highlight();
	}

	private boolean isPicked(ArrayList row) {
		return pickedIndex(row) >= 0;
	}

	/**
	 * Rows count as the same when their target column values are equal as strings; a null key
	 * never matches.
	 */
	private int pickedIndex(ArrayList row) {
		int ti = getTargetColumnIndex();
		Object key = row.get(ti);
		for (int i = 0; i < ticked.size(); i++) {
			ArrayList<String> s = ticked.get(i);
			if (s != null && s.size() > ti && key != null && key.toString().equals(s.get(ti))) {
				return i;
			}
		}
		return -1;
	}

	/** copies the check boxes of the shown rows into the ticked rows */
	private void syncTicks() {
		// Relies on the grid still showing the rows listed in shown, so it must run before shown
		// changes.
		for (int r = 0; r < shown.size(); r++) {
			CheckBox cb = (CheckBox) grid.getWidget(r + 1, 0);
			if (cb == null) {
				continue;
			}
			ArrayList row = (ArrayList) lovData.getData().get(shown.get(r).intValue());
			int pi = pickedIndex(row);
			if (cb.isChecked() && pi < 0) {
				ticked.add(toStrings(row));
			} else if (!cb.isChecked() && pi >= 0) {
				ticked.remove(pi);
			}
		}
	}

	private void highlight() {
		for (int r = 1; r < grid.getRowCount(); r++) {
			// Grid row r shows shown position r - 1; row 0 is the header.
			if (r - 1 == current) {
				grid.getRowFormatter().addStyleName(r, "gwt-table-tr-sel");
			} else {
				grid.getRowFormatter().removeStyleName(r, "gwt-table-tr-sel");
			}
		}
		StringBuffer sb = new StringBuffer();
		if (current >= 0 && footerColumns.size() > 0) {
			ArrayList row = (ArrayList) lovData.getData().get(shown.get(current).intValue());
			for (int i = 0; i < footerColumns.size(); i++) {
				int ci = lovDataCols.indexOf(footerColumns.get(i));
				if (ci < 0) {
					continue;
				}
				String name = i < footerColumnNames.size() ? footerColumnNames.get(i)
						: footerColumns.get(i);
				sb.append(name).append(": ").append(row.get(ci)).append("  ");
			}
		}
		footer.setText(sb.toString());
	}

	// ------------------------------------------------------------- selection

	/** takes the row at the given index of the query's rows */
	private void select(int dataRow) {
		// dataRow indexes lovData, not shown; callers convert with shown.get.
		selectedRows.clear();
		ArrayList row = (ArrayList) lovData.getData().get(dataRow);
		selectedRows.add(toStrings(row));
		if (target != null) {
			Object v = row.get(getTargetColumnIndex());
			GWTUtil.setWidgetValue(target, v == null ? "" : v.toString());
		}
		// The target and selectedRows are set before hide and fireSelected, so the listeners see
		// the new values.
		ajaxData.setTargetText(dataRow, lovData);
		hide();
		fireSelected();
		moveOn();
	}

	private void selectChecked() {
		selectedRows.clear();
		StringBuffer sb = new StringBuffer();
		// Picks up ticks changed since the last render.
		syncTicks();
		int ti = getTargetColumnIndex();
		for (int r = 0; r < ticked.size(); r++) {
			ArrayList<String> s = ticked.get(r);
			selectedRows.add(s);
			// A missing value adds an empty entry; for example ticked rows with target values A01
			// and B02 give "A01,B02".
			String v = s != null && s.size() > ti ? s.get(ti) : null;
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(v == null ? "" : v);
		}
		// Kept so the next opening starts with these rows ticked.
		selectedData = new ArrayList<ArrayList<String>>(selectedRows);
		if (target != null) {
			GWTUtil.setWidgetValue(target, sb.toString());
		}
		hide();
		fireSelected();
		moveOn();
	}

	private static ArrayList<String> toStrings(ArrayList row) {
		ArrayList<String> a = new ArrayList<String>();
		for (int i = 0; i < row.size(); i++) {
			Object o = row.get(i);
			a.add(o == null ? null : o.toString());
		}
		return a;
	}

	private void moveOn() {
		if (khObj != null && target != null) {
			// With a KeyHandler the focus goes on as if Enter were pressed in the target;
			// otherwise it stays on the target.
			khObj.processEnter(target, false);
		} else if (target != null) {
			target.setFocus(true);
		}
	}

	/**
	 * Leaves the selection and the destination widgets unchanged.
	 */
	private void exit() {
		hide();
		if (target != null) {
			target.setFocus(true);
		}
		fireExited();
	}

	// ------------------------------------------------------------- events

	public void onKeyDown(Widget sender, char keyCode, int modifiers) {
		if (sender == filter) {
			// The bounds keep current inside shown, so Enter always indexes a shown row.
			if (keyCode == KEY_DOWN && current < shown.size() - 1) {
				current++;
				highlight();
			} else if (keyCode == KEY_UP && current > 0) {
				current--;
				highlight();
			} else if (keyCode == KEY_ENTER) {
				// Cancelled so the Enter is not also handled by the filter box.
				filter.cancelKey();
				if (multiSelect) {
					selectChecked();
				} else if (current >= 0) {
					select(shown.get(current).intValue());
				}
			} else if (keyCode == KEY_ESCAPE) {
				exit();
			} else if (keyCode == ' ' && multiSelect
					&& modifiers == MODIFIER_CTRL && current >= 0) {
				CheckBox cb = (CheckBox) grid.getWidget(current + 1, 0);
				cb.setChecked(!cb.isChecked());
				filter.cancelKey();
			}
		} else if (sender == target && keyCode == KEY_ENTER) {
			if (!(allowTargetText && GWTUtil.isNonNullString(GWTUtil.getWidgetValue(target)))) {
				showDialog(getCaption());
			}
		}
	}

	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
	}

	public void onKeyUp(Widget sender, char keyCode, int modifiers) {
		// Navigation keys are excluded so they don't reset the highlight; the null check covers
		// keys typed before any fetch.
		if (sender == filter && keyCode != KEY_DOWN && keyCode != KEY_UP
				&& keyCode != KEY_ENTER && keyCode != KEY_ESCAPE && lovData != null) {
			applyFilter();
		}
	}

	public void onCellClicked(SourcesTableEvents sender, int row, int cell) {
		// Row 0 is the header.
		if (row < 1) {
			return;
		}
		current = row - 1;
		highlight();
		// In multi select mode a click only moves the highlight; ticking is done on the boxes.
		if (!multiSelect) {
			select(shown.get(current).intValue());
		}
	}

	public void onClick(Widget sender) {
		if (sender == ok) {
			selectChecked();
		} else if (sender == cancel) {
			exit();
		}
	}

	/** tells the empty-result listeners that the query gave no row */
	public void onEmptyResult(EmptyResultListener erl) {
		// Passes the given listener on unchanged; fireEmpty passes this LOV.
		for (int i = 0; i < emptyListeners.size(); i++) {
			emptyListeners.get(i).onEmptyResult(erl);
		}
	}

	private void fireEmpty() {
		onEmptyResult(this);
	}

	private void fireOpening() {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onOpening(this);
		}
	}

	private void fireOpened() {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onOpened(this);
		}
	}

	private void fireSelected() {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onSelected(this);
		}
	}

	private void fireExited() {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onExited(this);
		}
	}

	// ------------------------------------------------------------- settings

	public void addLOVListener(LOVListener l) {
		// Adding a listener twice has no effect.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void addEmptyListener(EmptyResultListener l) {
		if (!emptyListeners.contains(l)) {
			emptyListeners.add(l);
		}
	}

	/** @return the rows picked last (one row unless in multi select mode) */
	public ArrayList<ArrayList<String>> getSelectedRowValues() {
		return selectedRows;
	}

	/** @return the index of the target column among the query's columns */
	public int getTargetColumnIndex() {
		// Order of choice: targetColumn, then the first display column, then column 0; for example
		// target "ID" missing and display "NAME,CODE" with NAME at index 1 give 1.
		if (targetColumn != null) {
			int i = lovDataCols.indexOf(targetColumn);
			if (i >= 0) {
				return i;
			}
		}
		if (displayColumns.size() > 0) {
			int i = lovDataCols.indexOf(displayColumns.get(0));
			if (i >= 0) {
				return i;
			}
		}
		return 0;
	}

	/** forgets the fetched rows: the next opening fetches them again */
	public void clearLovData() {
		// Keeps the settings; only the rows are dropped.
		lovData = null;
	}

	/** clears the picked rows and the destination widgets */
	public void clearAll() {
		// The target widget's own text is not cleared here.
		selectedRows.clear();
		selectedData = null;
		ajaxData.clearAll();
	}

	public FocusWidget getTarget() {
		return target;
	}

	public void setTarget(FocusWidget target) {
		this.target = target;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setFetchDataOnce(boolean fetchDataOnce) {
		this.fetchDataOnce = fetchDataOnce;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public void setSingleFilterMode(boolean singleFilterMode) {
		this.singleFilterMode = singleFilterMode;
	}

	public void setAllowTargetText(boolean allowTargetText) {
		this.allowTargetText = allowTargetText;
	}

	public void setAutoAssign(boolean autoAssign) {
		this.autoAssign = autoAssign;
	}

	public void setAutoSelection(boolean autoSelection) {
		this.autoSelection = autoSelection;
	}

	public void setSampleValue(String sampleValue) {
		this.sampleValue = sampleValue;
	}

	public void setTargetCoulmn(String targetColumn) {
		this.targetColumn = targetColumn;
	}

	/**
	 * The list is split at commas and trimmed; null gives an empty list.
	 */
	public void setDisplayColumns(String csv) {
		displayColumns = split(csv);
	}

	public void setDisplayColumnNames(String csv) {
		displayColumnNames = split(csv);
	}

	public void setDisplayFooterColumns(String csv) {
		footerColumns = split(csv);
	}

	public void setDisplayFooterColumnNames(String csv) {
		footerColumnNames = split(csv);
	}

	private static ArrayList<String> split(String csv) {
		ArrayList<String> a = new ArrayList<String>();
		if (csv != null) {
			String[] s = csv.split(",");
			for (int i = 0; i < s.length; i++) {
				a.add(s[i].trim());
			}
		}
		return a;
	}

	public void setSrcWidgets(Map srcWidgets) {
		// The map must be a HashMap, or the cast fails.
		ajaxData.setSrcWidgets((HashMap) srcWidgets);
	}

	public void setDestWidgets(Map destWidgets) {
		ajaxData.setDestWidgets((HashMap) destWidgets);
	}

	public void setSrcWidgetNameCSV(String csv) {
		ajaxData.setSrcWidgetNameCSV(csv);
	}

	public void setDestWidgetNameCSV(String csv) {
		ajaxData.setDestWidgetNameCSV(csv);
	}

	public void setDestAliasNames(String csv) {
		ajaxData.setDestAliasNames(csv);
	}

	public HashMap<String, String> getConstantSource() {
		return ajaxData.getConstantSource();
	}

	public void setConstantSource(HashMap<String, String> constantSource) {
		ajaxData.setConstantSource(constantSource);
	}
}
