/*
 * Handles focus, change, key, LOV, date-picker, equation and empty-result events for the form
 * widgets of one MasterFrameWorkUI, and offers setters that scripts can use to change field
 * visibility, enablement and properties. Most handlers look up the widget's ColumnData in
 * mfwui.wc_map, then find its group's InputAttribute through mfwui.panel_map, keyed by tab id and
 * then by group name. Column scripts run through processScript, which collects widget, panel and
 * global DOM elements into JavaScript arrays for a native call. Page helpers copy values between a
 * group's on-screen widgets and each column's widget_disp_val store, and the fire methods keep
 * shared widget maps in step before notifying mfw.uils listeners.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.DateCloseListener;
import com.rennero.raymedi.common.gwt.client.DateField;
import com.rennero.raymedi.common.gwt.client.EmptyResultListener;
import com.rennero.raymedi.common.gwt.client.EquationListener;
import com.rennero.raymedi.common.gwt.client.EquationProcessor;
import com.rennero.raymedi.common.gwt.client.FileUploader;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.LOV;
import com.rennero.raymedi.common.gwt.client.LOVBox;
import com.rennero.raymedi.common.gwt.client.LOVListener;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.gen2.table.client.FixedWidthGrid;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ButtonBase;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SourcesChangeEvents;
import com.google.gwt.user.client.ui.SourcesFocusEvents;
import com.google.gwt.user.client.ui.SourcesKeyboardEvents;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance serves every widget of its MasterFrameWorkUI; no per-widget state is kept here, so
 * each event resolves everything it needs again from the maps on mfwui.
 */
public class MFWListener implements FocusListener, ChangeListener,
		KeyboardListener, LOVListener, DateCloseListener, EquationListener,
		EmptyResultListener {

	/**
	 * Shared UI state read and written by every handler: wc_map (widget to ColumnData), panel_map
	 * (tab id to group name to InputAttribute), currentfocus and tooltip.
	 */
	MasterFrameWorkUI mfwui;

	/**
	 * Empty because LOVListener requires it; opening a list needs no handling here.
	 */
	public void onOpened(LOV lov) {
	}

	public void onOpening(LOV lov) {
	}

	public MFWListener(MasterFrameWorkUI masterFrameWorkUI) {
		mfwui = masterFrameWorkUI;
	}

	/**
	 * With a null or empty title the tooltip gets a non-breaking space, so the previous widget's
	 * text is replaced rather than kept.
	 */
	public void onFocus(Widget w) {
		String s = w.getTitle();
		if (!GWTUtil.isNonNullString(s)) {
			s = "&nbsp;";
		}
		mfwui.tooltip.setHTML(s);
		// Recorded so that shiftFocus later moves on from this widget.
		mfwui.currentfocus = w;
		if (w instanceof TextBox) {
			TextBox tw = (TextBox) w;
			tw.setStyleName("gwt-FocusStyle");
			// Selecting the whole text lets typing replace the current value.
			tw.selectAll();
		} else if (w instanceof ListBox) {
			((ListBox) w).setStyleName("gwt-FocusStyle");
		} else if (w instanceof Button) {
			((Button) w).setStyleName("gwt-FocusStyleButton");
		}
		// mcd is null for widgets not registered in wc_map; the message and script steps below
		// check for that.
		ColumnData mcd = mfwui.wc_map.get(w);
		// A column's LOV is held once in its ColumnData, so for dynamic groups it is pointed at
		// the focused widget and given this widget's own reference map from ref_widgets, or empty
		// source and destination maps.
		if (w instanceof LOVBox && "dynamic".equals(mcd.GROUP_TYPE)
				&& !GWTUtil.isNonNullString(mcd.COL_AJAX_REF)) {
			mcd.lov.setTarget((FocusWidget) w);
			if (GWTUtil.isNonNullString(mcd.COL_AJAX_REF)) {
				mcd.lov.setSrcWidgets((Map) mcd.ref_widgets.get(w));
			} else {
				mcd.lov.ajaxData.setSrcWidgets(new HashMap());
			}
			if (GWTUtil.isNonNullString(mcd.COL_DEPENDENTCOLS)) {
				mcd.lov.setDestWidgets((Map) mcd.ref_widgets.get(w));
			} else {
				mcd.lov.ajaxData.setDestWidgets(new HashMap());
			}

		}
		if (mcd != null) {
			mfwui.showColMessage(mcd);
		}
		if (mcd != null) {
			// The InputAttribute handed to the focus script is found by the column's tab id, then
			// by its group name.
			processScript(w, (InputAttribute) ((HashMap) mfwui.panel_map
					.get(Integer.valueOf(mcd.TAB_ID))).get(mcd.GROUP_NAME),
					mcd.COL_FOCUS_SCRIPT, "COL_FOCUS_SCRIPT");
		}
	}

	/**
	 * The message box hides at once, but the rest runs from a 2 ms Timer, so it happens after the
	 * current browser event has been handled instead of inside it.
	 */
	public void onLostFocus(final Widget sender) {
		mfwui.hideUserMsgBox();
		Timer lostfocusTimer = new Timer() {
			public void run() {
				lostFocusTimer(sender);
			}
		};
		lostfocusTimer.schedule(2);
	}

	/**
	 * A widget marked with attribute lov="1" and left empty returns early, keeping its focus style
	 * and skipping the lost-focus script.
	 */
	synchronized void lostFocusTimer(Widget sender) {
		if (("1"
				.equals(DOM.getElementAttribute(sender.getElement(), "lov")))
				&& (!GWTUtil.isNonNullString(GWTUtil.getWidgetValue(sender)))) {
			return;
		}
		if (sender instanceof TextBox) {
			((TextBox) sender).setStyleName("gwt-FocusLostStyle");
		} else if (sender instanceof ListBox) {
			((ListBox) sender).setStyleName("gwt-FocusLostStyle");
		} else if (sender instanceof Button) {
			((Button) sender).setStyleName("gwt-FocusLostStyleButton");
		}
		ColumnData mcd = mfwui.wc_map.get(sender);
		if (mcd != null) {
			processScript(sender, (InputAttribute) ((HashMap) mfwui.panel_map
					.get(Integer.valueOf(mcd.TAB_ID))).get(mcd.GROUP_NAME),
					mcd.COL_L_FOCUS_SCRIPT, "COL_L_FOCUS_SCRIPT");
		}
	}

	/**
	 * Takes the reference widgets from the sender's own ColumnData, so the sender must be
	 * registered in wc_map.
	 */
	protected synchronized void processScript(Widget sender,
			InputAttribute ia, String script, String event) {
		processScript(sender, mfwui.wc_map.get(sender).ref_widgets
				.get(sender), ia, script, event);
	}

	/**
	 * The "CALL_SCRIPT" marker sends the event to TFWScript instead of evaluating script text.
	 */
	private synchronized void callScript(Widget sender, InputAttribute ia,
			String event) {
		TFWScript s = new TFWScript();
		s.script(sender, ia, event);
	}

	/**
	 * A null or empty script does nothing. Otherwise two arrays are built: panel root elements
	 * from panel_ids and widget elements from refmap. Null entries are skipped and the index only
	 * advances on a stored element, so both arrays stay dense; a refmap holding A, null and B
	 * fills indexes 0 and 1.
	 */
	protected synchronized void processScript(Widget sender,
			Map<String, Widget> refmap, InputAttribute ia, String script,
			String event) {
		if (GWTUtil.isNonNullString(script)) {
			if (script.equals("CALL_SCRIPT")) {
				callScript(sender, ia, event);
				return;
			}
			int i = 0;
			JsArray ta = (JsArray) (Object) JavaScriptObject.createArray();
			// Panel elements follow the iteration order of panel_ids.values().
			Iterator<VerticalPanel> itert = mfwui.panel_ids.values().iterator();
			i = 0;
			while (itert.hasNext()) {
				Widget w = (Widget) itert.next();
				if (w != null) {
					ta.set(i, w.getElement());
					i++;
				}
			}
			i = 0;
			Iterator<Widget> itere = refmap.values().iterator();
			JsArray ea = (JsArray) (Object) JavaScriptObject.createArray();
			while (itere.hasNext()) {
				Widget w = itere.next();
				if (w != null) {
					// Scripts receive input elements: a DateField gives its inner field, and a
					// CheckBox gives the first child of its wrapper element instead of the wrapper
					// itself.
					if ((w instanceof DateField)) {
						DateField d = (DateField) w;
						ea.set(i, d.getField().getElement());
					} else if ((w instanceof CheckBox)) {
						CheckBox chk = (CheckBox) w;
						ea.set(i, chk.getElement().getFirstChildElement());
					} else {
						ea.set(i, w.getElement());
					}
					i++;
				}
			}
			// Arguments go in the order widget elements, panel elements, then mfwui.g_el.
			processScript(ea, ta, mfwui.g_el, script);
		}
	}

	/**
	 * Hands the widget recorded by onFocus to form.processEnter with false.
	 */
	public synchronized void shiftFocus() {
		mfwui.form.processEnter(mfwui.currentfocus, false);
	}

	/**
	 * Receives the three element arrays and the script text exactly as built by the overload
	 * above.
	 */
	private synchronized native void processScript(JsArray widgetElements,
			JsArray panelElements, JsArray globalElements, String script);

	/**
	 * Leaving the list advances via processEnter only when the target column allows null;
	 * otherwise nothing happens here.
	 */
	@Override
	public void onExited(LOV lov) {
		if (lov != null) {
			if (lov.getTarget() instanceof FocusWidget) {
				FocusWidget fw = lov.getTarget();
				ColumnData cd = mfwui.wc_map.get(fw);
				if ((cd != null) && (cd.COL_ALLOWNULL)) {
					mfwui.form.processEnter(fw, false);
				}
			}
		}
	}

	/**
	 * Only multi-select columns with two or more selected rows are handled. Row 0 of the selection
	 * is left to the LOV's own handling, and each further row is written into a new row of the
	 * dynamic table.
	 */
	@Override
	public void onSelected(LOV lov) {
		LOVBox lb = (LOVBox) lov.getTarget();
		ColumnData mcd = mfwui.wc_map.get(lb);
		if (!mcd.COL_ISMULTISELECT) {
			return;
		}
		ArrayList<ArrayList<String>> selData = lov.getSelectedRowValues();
		int sz = selData.size();
		if (sz < 2) {
			return;
		}
		InputAttribute ia = (InputAttribute) ((HashMap) mfwui.panel_map
				.get(mcd.TAB_ID)).get(mcd.GROUP_NAME);
		if ((ia instanceof DynamicTableInput)) {
			DynamicTableInput dit = (DynamicTableInput) ia;
			// The widget's position in the column list is taken as its display row; when it is not
			// found, the grid is scanned cell by cell, stopping at the first match.
			int r = mcd.widget.indexOf(lb);
			if (r < 0) {
				FixedWidthGrid d = dit.mit.d;
				int rc = d.getRowCount();
				int cc = d.getColumnCount();
				for (int i = 0; (r < 0) && (i < rc); i++) {
					for (int j = 0; j < cc; j++) {
						if (d.getWidget(i, j) == lb) {
							r = i;
							break;
						}
					}
				}
			}
			// Current page widget values are saved to the data store first, so the new rows are
			// built from up-to-date data.
			dit.display2DS();
			InputRow ir = dit.mit.rowData.get(r);
			// Absolute row index; with curpage 2, disp_rows 10 and r 3 it is 23.
			int ar = dit.mit.po.curpage * dit.disp_rows + r;
			int az = dit.attributes.size();

			// Each extra selection goes to display slot i % disp_rows; with disp_rows 10, i = 12
			// uses slot 2.
			for (int i = 1; i < sz; i++) {
				dit.mit.newRow(i % dit.disp_rows);
				ArrayList<String> row1 = selData.get(i);
				ArrayList<String> val = new ArrayList<String>();

				for (int j = 0; j < az; j++) {
					ColumnData att = dit.attributes.get(j);
					// Columns the LOV fills (named in destWidgetNameList, or the LOV column
					// itself) take the selected row's value, located through destAliasList when
					// that list is non-empty and through lovDataCols otherwise; every other column
					// copies the value shown in the source row.
					if (((lov.ajaxData.destWidgetNameList != null) && (lov.ajaxData.destWidgetNameList
							.contains(att.COL_NAME)))
							|| (mcd.COL_NAME.equals(att.COL_NAME))) {
						if ((lov.ajaxData.destAliasList != null)
								&& (lov.ajaxData.destAliasList.size() > 0)) {
							int ind = lov.ajaxData.destAliasList
									.indexOf(att.COL_NAME);
							val.add(row1.get(ind));
						} else {
							int ind = lov.lovDataCols.indexOf(att.COL_NAME);
							val.add(row1.get(ind));
						}
					} else {
						val.add(GWTUtil
								.getWidgetValue(ir.local_widgets
										.get(att.COL_NAME)));
					}
				}
				dit.mit.updateData(val, i % dit.disp_rows);
			}
			// Jumps to the page holding the last added row; sz 5, ar 23 and disp_rows 10 give (4 +
			// 23) / 10 = page 2.
			dit.mit.po.curpage = ((sz - 1 + ar) / dit.disp_rows);
			dit.mit.refreshPage();
		}
	}

	@Override
	public void onDateClose(DateField d, final Button b) {
		Timer t1 = new Timer() {
			public void run() {
				mfwui.form.processEnter(b, false);
			}
		};
		t1.schedule(150);
	}

	@Override
	public void onChange(Widget sender) {
		ColumnData mcd = mfwui.wc_map.get(sender);
		processScript(sender,
				(InputAttribute) ((HashMap) mfwui.panel_map.get(Integer
						.valueOf(mcd.TAB_ID))).get(mcd.GROUP_NAME),
				mcd.COL_CHANGE_SCRIPT, "COL_CHANGE_SCRIPT");
	}

	public void onKeyUp(Widget w, char keyCode, int modifier) {
	}

	public void onKeyDown(Widget w, char keyCode, int modifier) {
	}

	/**
	 * modifier 2 is GWT's Ctrl flag, and the test is for equality, so only Ctrl with '+' in a text
	 * box opens quick add; Ctrl+Shift+'+' does not.
	 */
	public void onKeyPress(Widget w, char keyCode, int modifier) {
		if ((keyCode == '+') && (modifier == 2) && ((w instanceof TextBoxBase))) {
			quickAdd(w);
		}
	}

	/**
	 * The LOV's data is cleared and the key press cancelled, so the '+' is never typed into the
	 * box.
	 */
	void quickAdd(Widget w) {
		if ((w instanceof LOVBox)) {
			((LOVBox) w).getLov().clearLovData();
		}
		if ((w instanceof TextBoxBase)) {
			TextBoxBase b = (TextBoxBase) w;
			b.cancelKey();
		}
		ColumnData attr = mfwui.wc_map.get(w);
		String url = "";
		try {
			// With no QUICK_ADD_URL the master form URL is built from COL_ALLOW_ADD_MASTER_ID.
			// Otherwise each $(key) placeholder is replaced from MFW.parammap, so "x?id=$(PID)"
			// with PID = 7 becomes "x?id=7"; keys with null or empty values leave their
			// placeholder as is.
			if (!GWTUtil.isNonNullString(attr.QUICK_ADD_URL)) {
				url = "MFW.html?mode=Q&master=" + attr.COL_ALLOW_ADD_MASTER_ID
						+ GWTUtil.getDBString();
			} else {
				url = attr.QUICK_ADD_URL;
				Iterator<String> i = MFW.parammap.keySet().iterator();
				while (i.hasNext()) {
					String k = i.next();
					String v = MFW.parammap.get(k);
					if (GWTUtil.isNonNullString(v)) {
						url = url.replaceAll("\\$\\(" + k + "\\)", v);
					}
				}
			}
		} catch (Throwable e) {
			GWTUtil
					.alert("error while loading quick add UI", e);
		}
		mfwui.callmaster(url);
	}

	/**
	 * Values without the HQ_DEFA_EQN prefix are ignored; "HQ_DEFA_EQN:a+b" stores "a+b" under
	 * name.
	 */
	protected void addEquationWidget(String s, String name, Map sum_widgets) {
		if (GWTUtil.isNonNullString(s)) {
			if (!s.startsWith("HQ_DEFA_EQN")) {
				return;
			}
			// skip the prefix and the separator that follows it
			String eqn = s.substring(12);
			sum_widgets.put(name, eqn);
		}
	}

	/**
	 * A column with no add-master id above zero and no QUICK_ADD_URL returns w unchanged.
	 * Otherwise a HorizontalPanel is returned ending in a (+) anchor; for lov display types it
	 * also holds w and an arrow label that opens the LOV dialog.
	 */
	protected Widget setSpecialAttributes(final ColumnData mcd, final Widget w) {
		if ((mcd.COL_ALLOW_ADD_MASTER_ID <= 0)
				&& (!GWTUtil.isNonNullString(mcd.QUICK_ADD_URL))) {
			return w;
		}
		HorizontalPanel hpan = new HorizontalPanel();
		final Label lovImg = new Label();
		if ("lov".equalsIgnoreCase(mcd.COL_DISPLAYTYPE)) {

			hpan.add(w);
			lovImg.setStyleName("mlov-arrow");
			lovImg.setHeight("20px");
			lovImg.addClickListener(new ClickListener() {
				public void onClick(Widget iw) {
					LOVBox lb = (LOVBox) w;
					lb.lov.showDialog(lb.lov.getCaption());
				}
			});
			hpan.add(lovImg);
		}
		// Key of the form tab.group.column, for example "3.12.CITY" for tab 3, group 12 and column
		// CITY.
		final String keyVal = mcd.TAB_ID + "." + mcd.GROUP_ID + "."
		+ mcd.COL_NAME;
		final Anchor anchor1 = new Anchor(
				"<span class=\"quickaddlink-1\">(</span>+<span class=\"quickaddlink-1\">)</span>",true,"javascript:void(0);");
		DOM.setElementAttribute(anchor1.getElement(), "title", "Click here to add new values");
		anchor1.setWidth("20px");
		
		// Focuses the column's first widget before the page-level quick-add call.
		anchor1.addClickListener(new ClickListener() {
			public void onClick(Widget iw) {
				Widget t = mcd.widget.get(0);
				if ((t != null) && ((t instanceof HasFocus))) {
					((HasFocus) t).setFocus(true);
				}
				showQuickAdd(keyVal);
				
			}
		});
		hpan.add(anchor1);
		anchor1.setStyleName("quickaddlink");
		return hpan;
	}

	/**
	 * Calls the showQuickAdd function on the host page's window with the tab.group.column key.
	 */
	private native void showQuickAdd(String keyVal)/*-{    	
    	$wnd.showQuickAdd(keyVal);       
	}-*/;

	/**
	 * sum_widgets maps a field name to the equation stored by addEquationWidget. One
	 * EquationProcessor is created per entry, targeting the widget of the same name in
	 * common_widgets, and this listener receives its valueChanged calls.
	 */
	protected void createEquationProcessor(Map sum_widgets,
			Map common_widgets) {
		Iterator<String> i = sum_widgets.keySet().iterator();
		while (i.hasNext()) {
			String name = i.next();
			String eqn = (String) sum_widgets.get(name);
			Widget w = (Widget) common_widgets.get(name);
			ColumnData mcd = mfwui.wc_map.get(w);
			EquationProcessor eq = new EquationProcessor(w, eqn,
					common_widgets, mcd);
			eq.addEquationListener(this);
		}
	}

	/**
	 * A tab id that does not parse leaves tid at 0, so non-numeric, zero or negative ids return
	 * null.
	 */
	protected InputAttribute getInputAttribute(String d_tab_id, String d_g_name) {
		int tid = 0;
		try {
			tid = Integer.parseInt(d_tab_id);
		} catch (Exception e) {
		}
		if (tid > 0) {
			return (InputAttribute) ((HashMap) mfwui.panel_map.get(tid))
					.get(d_g_name);
		}
		return null;
	}

	/**
	 * Linear search of the group's attributes by ATTRIB_ID; returns null when the group or the id
	 * is not found, and Integer.parseInt throws on a non-numeric d_aid.
	 */
	private ColumnData getColumnData(String d_tab_id, String d_g_name,
			String d_aid) {
		InputAttribute ia = getInputAttribute(d_tab_id, d_g_name);
		if (ia != null) {
			int ss = ia.attributes.size();
			int did = Integer.parseInt(d_aid);
			for (int i = 0; i < ss; i++) {
				ColumnData cd = ia.attributes.get(i);
				if (cd.ATTRIB_ID == did) {
					return cd;
				}
			}
		}
		return null;

	}

	/**
	 * Listeners in mfw.uils are notified in list order.
	 */
	void fireComponentCreationStarted(ColumnData cd, InputAttribute ia, int row) {
		int z = mfwui.mfw.uils.size();
		for (int i = 0; i < z; i++) {
			mfwui.mfw.uils.get(i)
					.onComponentCreationStarted(cd, ia, row);
		}
	}

	/**
	 * A widget created in a simple group is published to every dynamic group that matches the
	 * condition below: it becomes that group's common widget for its column name if none is set
	 * yet, and is added to its reference widgets, so dynamic rows can use simple-group fields.
	 */
	void fireComponentCreated(Widget w, ColumnData cd, InputAttribute ia,
			int row) {
		if ((ia instanceof SimpleTableInput)) {
			Iterator<HashMap<String, InputAttribute>> iah = mfwui.panel_map
					.values().iterator();
			while (iah.hasNext()) {
				Iterator<InputAttribute> iai = ((HashMap) iah.next()).values()
						.iterator();
				while (iai.hasNext()) {
					InputAttribute iaa = iai.next();

					if (((iaa instanceof DynamicTableInput))
							&& ((ia.parent_group_id == 0) || (ia.parent_tab_id == iaa.parent_tab_id))) {
						DynamicTableInput dit = (DynamicTableInput) iaa;
						if (!dit.commonWidgets.containsKey(cd.COL_NAME)) {
							dit.commonWidgets.put(cd.COL_NAME, w);
						}
						dit.addRefWidgets(cd.COL_NAME, w);
					}
				}
			}
		}
		int z = mfwui.mfw.uils.size();
		for (int i = 0; i < z; i++) {
			mfwui.mfw.uils.get(i).onComponentCreated(w, cd,
					ia, row);
		}
	}

	/**
	 * Undoes what creation set up, in this order: child-tab widgets whose parent is w are cleared,
	 * listeners are detached, then w is dropped from wc_map, from every group's common and
	 * reference widgets, and from the column, before listeners are notified.
	 */
	void fireComponentRemoved(Widget w, ColumnData mcd, InputAttribute tia,
			int row) {
		if (mcd.CHILD_TAB_ID > 0) {
			Iterator<InputAttribute> iter = ((HashMap) mfwui.panel_map
					.get(mcd.CHILD_TAB_ID)).values().iterator();
			while (iter.hasNext()) {
				InputAttribute iia = iter.next();
				int iaz = iia.attributes.size();
				for (int i = 0; i < iaz; i++) {
					ColumnData icd = iia.attributes.get(i);
					// Iterates over a copy of the keys, so clearChild may change
					// child_parent_widget without breaking the iteration.
					Iterator<Widget> ite = new ArrayList<Widget>(icd.child_parent_widget.keySet())
							.iterator();
					while (ite.hasNext()) {
						Widget ww = ite.next();
						if (icd.child_parent_widget.get(ww) == w) {
							iia.clearChild(icd, ww);
						}
					}
				}
			}
		}
		mcd.child_parent_widget.remove(w);
		if ((w instanceof SourcesFocusEvents)) {
			((SourcesFocusEvents) w).removeFocusListener(mfwui.lis);
		}
		if ((w instanceof SourcesKeyboardEvents)) {
			((SourcesKeyboardEvents) w).removeKeyboardListener(mfwui.form);
		}
		if ((mcd.CHILD_TAB_ID > 0) && ((w instanceof SourcesChangeEvents))) {
			((SourcesChangeEvents) w).removeChangeListener(mfwui.lis);
		}
		mfwui.wc_map.remove(w);
		Iterator<HashMap<String, InputAttribute>> iah = mfwui.panel_map
				.values().iterator();
		while (iah.hasNext()) {
			Iterator<InputAttribute> iai = ((HashMap) iah.next()).values()
					.iterator();
			while (iai.hasNext()) {
				InputAttribute iaa = iai.next();
				// A common-widget entry is removed by column name, and only when w is one of the
				// map's values.
				if (iaa.commonWidgets.values().contains(w)) {
					iaa.commonWidgets.remove(mcd.COL_NAME);
				}
				iaa.removeRefWidgets(mcd.COL_NAME, w);
			}
		}
		mcd.widget.remove(w);
		// remove(int) deletes by index, so stored values after row shift down by one.
		mcd.widget_disp_val.remove(row);
		int z = mfwui.mfw.uils.size();
		for (int i = 0; i < z; i++) {
			mfwui.mfw.uils.get(i).onComponentRemoved(w, mcd,
					tia, row);
		}
	}

	/**
	 * The hide flag set depends on mode: MFW.op "E" or "V" sets the edit flag, any other mode sets
	 * the add flag. Simple groups are then laid out again with showUI(0, false).
	 */
	public void setColumnDataVisible(String d_tab_id, String d_g_name,
			String d_aid, boolean vis) {
		ColumnData cd = getColumnData(d_tab_id, d_g_name, d_aid);
		if (cd == null) {
			Window.alert("Field cannot be identified to set the property d_tab_id ="
					+ d_tab_id
					+ " d_g_name ="
					+ d_g_name
					+ " d_aid=" + d_aid + " visibility=" + vis);
		} else {
			if (("E".equalsIgnoreCase(MFW.op)) || ("V".equalsIgnoreCase(MFW.op))) {
				cd.COL_EDIT_HIDE = (!vis);
			} else {
				cd.COL_ADD_HIDE = (!vis);
			}
			cd.setVisible(vis);
			InputAttribute i = (InputAttribute) ((HashMap) mfwui.panel_map
					.get(cd.TAB_ID)).get(cd.GROUP_NAME);
			if ((i instanceof SimpleTableInput)) {
				((SimpleTableInput) i).showUI(0, false);
			}
		}
	}

	public void setColumnDataEnable(String d_tab_id, String d_g_name,
			String d_aid, boolean vis) {
		ColumnData cd = getColumnData(d_tab_id, d_g_name, d_aid);
		if (cd == null) {
			Window.alert("Field cannot be identified to set the property d_tab_id ="
					+ d_tab_id
					+ " d_g_name ="
					+ d_g_name
					+ " d_aid=" + d_aid + " visibility=" + vis);
		} else {
			setColumnDataEnable(cd, vis);
		}
	}

	/**
	 * COL_DEPENDENTCOLS is split on commas without trimming, so "A, B" looks up "A" and " B" in
	 * the group's commonWidgets; names without a registered widget give a null ColumnData, which
	 * setColumnDataEnable ignores.
	 */
	public void setDependentsEnable(String d_tab_id, String d_g_name,
			String d_aid, boolean vis) {
		InputAttribute ia = getInputAttribute(d_tab_id, d_g_name);
		ColumnData cd = getColumnData(d_tab_id, d_g_name, d_aid);
		if (cd == null) {
			Window.alert("Field cannot be identified to set the property d_tab_id ="
					+ d_tab_id
					+ " d_g_name ="
					+ d_g_name
					+ " d_aid=" + d_aid + " visibility=" + vis);
		} else if (GWTUtil.isNonNullString(cd.COL_DEPENDENTCOLS)) {

			String[] cols = cd.COL_DEPENDENTCOLS.split(",");
			for (String col : cols) {
				Widget w = ia.commonWidgets.get(col);
				setColumnDataEnable(mfwui.wc_map.get(w), vis);
			}
		}

	}

	/**
	 * After ColumnData.setValues, a change to COL_ALLOWNULL or COL_CAPTION rebuilds the caption
	 * from getCaption, adding a red asterisk when nulls are not allowed, and writes it into the
	 * caption widget, which must be an HTML.
	 */
	public void setColumnDataProp(String d_tab_id, String d_g_name,
			String d_aid, String prop, String c_val) {
		ColumnData cd = getColumnData(d_tab_id, d_g_name, d_aid);
		if (cd == null) {
			Window.alert(new StringBuilder()
					.append("Field cannot be identified to set property d_tab_id =")
					.append(d_tab_id).append(" d_g_name =").append(d_g_name)
					.append(" d_aid=").append(d_aid).append(" prop=")
					.append(prop).append(" c_val=").append(c_val).toString());
		} else {
			cd.setValues(prop, c_val);
			if (("COL_ALLOWNULL".equalsIgnoreCase(prop))
					|| ("COL_CAPTION".equalsIgnoreCase(prop))) {
				if (!cd.COL_ALLOWNULL) {
					cd.COL_CAPTION = (cd.getCaption() + "<font color='red' size=2>  *</font>");
				} else {
					cd.COL_CAPTION = cd.getCaption();
				}
				HTML h = (HTML) cd.caption;
				h.setHTML(cd.COL_CAPTION);
			}
		}
	}

	/**
	 * Unknown groups are ignored; simple groups are resized to the main width and height after the
	 * visibility change.
	 */
	public void setGroupVisible(boolean b, String tabid, String group_name) {
		InputAttribute vp = getInputAttribute(tabid, group_name);
		if (vp != null) {
			vp.setVisible(b);
			if ((vp instanceof SimpleTableInput)) {
				((SimpleTableInput) vp).setCellSize(this.mfwui.mainWidth,
						this.mfwui.mainHeight);
			}
		}
	}

	public void setGroupEnable(String tabid, String group_name, boolean b) {
		InputAttribute vp = getInputAttribute(tabid, group_name);
		for (ColumnData cd : vp.attributes) {
			setColumnDataEnable(cd, b);
		}
	}

	/**
	 * Like visibility, the flag set depends on MFW.op, edit for "E" or "V" and add otherwise. Text
	 * boxes also switch between the lost-focus style and the disabled style.
	 */
	protected void setColumnDataEnable(ColumnData cd, boolean vis) {
		if (cd == null) {
			return;
		}
		if (("E".equalsIgnoreCase(MFW.op)) || ("V".equalsIgnoreCase(MFW.op))) {
			cd.COL_EDIT_EDITABLE = vis;
			cd.COL_EDIT_EDITABLE = vis;
		} else {
			cd.COL_ADD_EDITABLE = vis;
			cd.COL_ADD_EDITABLE = vis;
		}
		for (Widget w : cd.widget) {
			if ((w instanceof TextBoxBase)) {
				TextBoxBase tv = (TextBoxBase) w;
				tv.setEnabled(vis);
				if(vis)
					tv.setStyleName("gwt-FocusLostStyle");
				else
					tv.setStyleName("gwt-DisableStyle");
			} else if ((w instanceof ButtonBase)) {
				((ButtonBase) w).setEnabled(vis);
			} else if ((w instanceof ListBox)) {
				((ListBox) w).setEnabled(vis);
			}
		}
	}

	public void reload(String ajax_id, String tabid, String group_name) {
		reload(ajax_id, tabid, group_name, (String) null);
	}

	/**
	 * The wait message is hidden here only when reloadData returns true; if it returns false or
	 * the group is unknown, the message stays on screen.
	 */
	public void reload(String ajax_id, String tabid, String group_name, String db) {
		int tid = 0;
		try {
			tid = Integer.parseInt(tabid);
		} catch (Exception e) {
		}
		if (tid > 0) {
			MFW.showMsg("Please Wait ...");
			InputAttribute vp = getInputAttribute(tabid, group_name);
			if (vp != null) {
				boolean b = vp.reloadData(ajax_id, true, db);
				if (b) {
					MFW.hideMsg();
				}
				if (vp.firstFocusWidget != null) {
					vp.firstFocusWidget.setFocus(true);
				}
			}
		}
	}

	/**
	 * Copies one page of widget values into widget_disp_val from index s up to e, where e is l
	 * capped at s plus the first column's widget count; s 20, l 40 and 10 widgets give indexes 20
	 * to 29, read from widgets 0 to 9. Hidden columns whose data type differs from "hidden" store
	 * null, and CAPS columns store upper case.
	 */
	protected void display2DS(InputAttribute ia, int s, int l) {
		int az = ia.attributes.size();
		if (az > 0) {
			int e = l;
			int iws = ia.attributes.get(0).widget.size();
			if (e > s + iws) {
				e = s + iws;
			}
			for (int j = 0; j < az; j++) {
				ColumnData mcd = ia.attributes.get(j);
				if (("hidden".equalsIgnoreCase(mcd.COL_DISPLAYTYPE))
						&& (!mcd.COL_DISPLAYTYPE.equals(mcd.COL_DATATYPE))) {
					for (int i = s; i < e; i++) {
						mcd.widget_disp_val.set(i, null);
					}
				} else {
					for (int i = s; i < e; i++) {
						Widget w = mcd.widget.get(i - s);
						String val = GWTUtil.getWidgetValue(w);
						if (("CAPS".equalsIgnoreCase(mcd.COL_DISPLAYTYPE))
								&& (GWTUtil.isNonNullString(val))) {
							val = val.toUpperCase();
						}
						mcd.widget_disp_val.set(i, val);
						if ((w instanceof FileUploader)) {
							// A FileUploader is a HorizontalPanel whose first child is the
							// FileUpload.
							FileUpload f = (FileUpload) ((HorizontalPanel) w)
							.getWidget(0);
							this.mfwui.processFileUploadWidget(f, mcd);
						}
					}
				}
			}
		}
	}

	/**
	 * Reverse of display2DS over the same range: stored value i goes into widget i - s.
	 */
	protected void ds2Display(InputAttribute ia, int s, int l) {
		int az = ia.attributes.size();
		if (az > 0) {
			int e = l;
			int iws = ia.attributes.get(0).widget.size();
			if (e > s + iws) {
				e = s + iws;
			}
			for (int j = 0; j < az; j++) {
				ColumnData mcd = ia.attributes.get(j);
				for (int i = s; i < e; i++) {
					GWTUtil.setWidgetValue(
							mcd.widget.get(i - s),
							mcd.widget_disp_val.get(i));
				}
			}
		}
	}

	/**
	 * Resets widgets over the same range as display2DS, without touching stored values.
	 */
	protected void clearPageValues(InputAttribute ia, int s, int l) {
		int az = ia.attributes.size();
		if (az > 0) {
			int e = l;
			int iws = ia.attributes.get(0).widget.size();
			if (e > s + iws) {
				e = s + iws;
			}
			for (int j = 0; j < az; j++) {
				ColumnData mcd = ia.attributes.get(j);
				for (int i = s; i < e; i++) {
					GWTUtil.resetWidget(mcd.widget
							.get(i - s));
				}
			}
		}
	}

	/**
	 * Called by EquationProcessor. Columns with no group type only refresh their footer; dynamic
	 * columns first copy the current page into the store and then refresh.
	 */
	public void valueChanged(String initial_v, String final_v, Widget w,
			ColumnData mcd) {
		if (!GWTUtil.isNonNullString(mcd.GROUP_TYPE))
			mcd.updateFooter();
		else if ("dynamic".equalsIgnoreCase(mcd.GROUP_TYPE)) {
			((InputAttribute) ((HashMap) mfwui.panel_map.get(mcd.TAB_ID))
					.get(mcd.GROUP_NAME)).display2DS();
			mcd.updateFooter();
		}
	}

	/**
	 * Disabled when COL_PARAM holds APPLY_TO_ALL=false, for example "APPLY_TO_ALL=false,X=1". A
	 * non-empty value is copied into every stored row in the current view, or every row when the
	 * view is empty, and the same is done for each dependent column through this widget's
	 * reference widgets.
	 */
	public void applyToAll(Widget w, ColumnData mcd) {
		String wval = GWTUtil.getWidgetValue(w);
		HashMap<?, ?> hm = GWTUtil.separateParams(mcd.COL_PARAM, ",",
				"=");
		if ("false".equalsIgnoreCase((String) hm.get("APPLY_TO_ALL"))) {
			return;
		}
		if ((GWTUtil.isNonNullString(wval))
				&& ("dynamic".equalsIgnoreCase(mcd.GROUP_TYPE))) {
			InputAttribute ia = (InputAttribute) ((HashMap) mfwui.panel_map
					.get(mcd.TAB_ID)).get(mcd.GROUP_NAME);
			if ((ia instanceof DynamicTableInput)) {
				DynamicTableInput dit = (DynamicTableInput) ia;
				int r = mcd.widget.indexOf(w);
				if ((r >= 0) && (dit.att_size > 0)) {
					dit.display2DS();
					int rc = dit.attributes.get(0).widget_disp_val
							.size();
					for (int i = 0; i < rc; i++) {
						if ((dit.mit.view.contains(i))
								|| (dit.mit.view.size() == 0)) {
							mcd.widget_disp_val.set(i, wval);
						}
					}
					dit.mit.refreshPage();
					if (GWTUtil.isNonNullString(mcd.COL_DEPENDENTCOLS)) {
						String[] temp = mcd.COL_DEPENDENTCOLS
						.split(",");
						int tlen = temp.length;
						for (int x = 0; x < tlen; x++) {
							Widget nw = (Widget) ((Map) mcd.ref_widgets
									.get(w)).get(temp[x]);
							ColumnData nmcd = mfwui.wc_map.get(nw);
							applyToAll(nw, nmcd);
						}
					}
				}
			}
		}
	}
	/**
	 * With a quick-add URL the master form opens and the user is told to use (+); otherwise the
	 * message names the caption without its markup. Errors are shown as alerts.
	 */
	public void onEmptyResult(EmptyResultListener source) {
		if (source instanceof LOV) {
			try {
				LOV t = (LOV) source;				
				ColumnData mcd = mfwui.wc_map.get(t.getTarget());
				String url1 = getQuickAddUrl(mcd);				
				if (GWTUtil.isNonNullString(url1)) {
					mfwui.callmaster(url1);
					mfwui.showMessageBox("Click on (+) button to add new values");
				} else {		
					mfwui.showMessageBox("No data is available for "+ getColCaption(mcd.COL_CAPTION));
				}
			} catch (Throwable t) {
				GWTUtil.alert("Error::", t);
			}
		}
	}
	/**
	 * Keeps the text before the first '<', so "City<font ...>" becomes "City".
	 */
	public String getColCaption(String caption){
		String cap = caption;
		int indx = cap.indexOf('<');
		if (indx != -1)
			cap = cap.substring(0, indx);
		return cap;
	}
	/**
	 * Returns null when the column has no add-master id above zero and no URL. Only a custom URL
	 * gets the markup-free caption appended as TRIGGERING_ATT_CAPTION after its placeholders are
	 * replaced.
	 */
	public String getQuickAddUrl(ColumnData attr) {
		String url = null;
		if ((attr.COL_ALLOW_ADD_MASTER_ID > 0)
				&& (!GWTUtil.isNonNullString(attr.QUICK_ADD_URL))) {
			url = "MFW.html?mode=Q&master=" + attr.COL_ALLOW_ADD_MASTER_ID
					+ GWTUtil.getDBString();
		} else if (GWTUtil.isNonNullString(attr.QUICK_ADD_URL)) {
			url = attr.QUICK_ADD_URL;
			Iterator<?> i = MFW.parammap.keySet().iterator();
			while (i.hasNext()) {
				String k = (String) i.next();
				String v = MFW.parammap.get(k);
				if (GWTUtil.isNonNullString(v)) {
					url = url.replaceAll("\\$\\(" + k + "\\)", v);
				}
			}
			String tmp = attr.COL_CAPTION;
			int indx = tmp.indexOf('<');
			if (indx != -1)
				tmp = tmp.substring(0, indx);
			url += "&TRIGGERING_ATT_CAPTION=" + tmp;
		}
		return url;
	}
}
