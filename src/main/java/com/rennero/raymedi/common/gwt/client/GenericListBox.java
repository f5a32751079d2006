/*
 * List box filled from a server query named by ajax_id. updateList sends the GenericAjaxData
 * source map plus this box's selection, id, HTTP method and limit through a lazily made RSRead,
 * then rebuilds the items. Selecting an item fills the destination widgets from that result row,
 * and with no selection they are cleared. onSuccess fills the box the same way from an
 * asynchronous result map.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;

public class GenericListBox extends ListBox implements AsyncCallback,ChangeListener {

	/**
	 * This box is the main widget. Because it is neither GenericAutoComplete nor LOV, a source
	 * change only clears the destinations.
	 */
	private GenericAjaxData ajaxData = new GenericAjaxData(this);

	/**
	 * this is a unique ajax id which is mapped to a set of query/service on the
	 * server side
	 */
	private String ajax_id;

	private Result suggestions;
	
	private String defaultValue = null;

	private boolean autoAssign;

	private ArrayList listeners = new ArrayList();

	private boolean localQuery;

	private DBRead dbread = null;

	//HTTP method get or post
	private String httpMethod = null;

	private String limit = "50";

	public GenericListBox(String serviceString, String name) {
		ajax_id = serviceString;
		setStyleName("suggestion-box");
		
		listeners.add(this);
		setName(name);
	}
	
	
	public GenericListBox(String serviceString, String name, boolean localQuery){
		this(serviceString, name);
		this.localQuery = localQuery;
	}
	
	public GenericListBox(String ajaxId, String name, String limit) {
		this(ajaxId, name);
		this.limit = limit;
	}
	
	public void onFailure(Throwable caught) {
		
	}

	/**
	 * Expects a map holding "columnNames" and "data" lists. It keeps them as the current result
	 * and rebuilds the items; onFailure does nothing.
	 */
	public void onSuccess(Object result) {
		HashMap map = (HashMap)result;
		ArrayList columnNames = (ArrayList) map.get("columnNames");
		ArrayList data = (ArrayList) map.get("data");
		suggestions = new Result(columnNames, data);
		populateListBox(data);
		
	}

	/**
	 * this method will create items based on first two columns,
	 * 
	 * first column item's value is displayed in combobox and second column
	 * item's value is used as the item value
	 * 
	 * the rest of the columns are used for setting value in ajaxdata
	 * 
	 * the items with an empty first column are omitted
	 * 
	 * @param data
	 */
	public void populateListBox(ArrayList data) {
		clear();
		for (int i = 0; i < data.size(); i++) {
			ArrayList rowData = (ArrayList) data.get(i);
			// this is visible value to select
			String str = (String) rowData.get(0);
			// this is actual value to be used
			String val = (String) rowData.get(1);
			// A row with empty display text gets no item, and an empty value falls back to the
			// display text. A match with defaultValue is selected through super, so no destination
			// update or fireChange happens while filling.
			if (GWTUtil.isNonNullString(str)) {
				if (GWTUtil.isNonNullString(val)) {
					addItem(str, val);
					if (val.equals(defaultValue)) {
						super.setSelectedIndex(getItemCount() - 1);
					}
				} else {
					addItem(str, str);
				}
			}
		}
		// With autoAssign, when nothing or the first item is selected, the overriding
		// setSelectedIndex picks item 0 and so fills the destinations from row 0.
		if (autoAssign && (getItemCount() > 0) && (getSelectedIndex() <= 0)) {
			setSelectedIndex(0);
		}
	}

	
	public void updateList() {

		HashMap m = ajaxData.getSourceMap();
		// The selected display text is put after the source map, so it replaces any source value
		// stored under this box's name.
		if (getSelectedIndex() >=0) {
			m.put(getName(), getItemText(getSelectedIndex()));
		}

		m.put("ajax_id", ajax_id);
		m.put("http-method", getHttpMethod());
		m.put("limit", limit);
		suggestions = getDBRead().getResult(m);

		if (suggestions != null) {
			populateListBox(suggestions.getData());
		}
	}


	/**
	 * The selection is set first and the destinations are filled for it, then fireChange runs;
	 * fireChange is empty here.
	 */
	public void setSelectedIndex(int i) {
		super.setSelectedIndex(i);
		setTargetText(i);
		fireChange();
	}

	
	protected void fireChange() {
	}


	/**
	 * A negative row means no selection, so every destination is blanked; with no result yet
	 * nothing happens.
	 */
	protected void setTargetText(int row) {
		if(row<0)
			ajaxData.clearAll();
		else if (suggestions != null) {
			ajaxData.setTargetText(row,suggestions);
		}
	}



	public void onChange(Widget s) {
		setTargetText(getSelectedIndex());
	}



	public String getAjax_id() {
		return ajax_id;
	}

	
	public void setAjax_id(String ajax_id) {
		this.ajax_id = ajax_id;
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

	public String getDefaultValue() {
		return defaultValue;
	}
	public void putSrcWidget(String s, Widget w) {
		ajaxData.getSrcWidgets().put(s, w);
	}

	public void putDestWidget(String s, Widget w) {
		ajaxData.getDestWidgets().put(s, w);
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public boolean isAutoAssign() {
		return autoAssign;
	}

	public void setAutoAssign(boolean autoAssign) {
		this.autoAssign = autoAssign;
	}

	
	public GenericAjaxData getAjaxData() {
		return ajaxData;
	}
	

	/**
	 * the listener is kept only once in the local listener list
	 * 
	 */
	public void addChangeListener(ChangeListener l) {
		// Registers with the ListBox and adds to the local list. Duplicates are kept out of the
		// local list only.
		super.addChangeListener(l);
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	
	public void removeChangeListener(ChangeListener l) {
		super.removeChangeListener(l);
		listeners.remove(l);
	}

	/**
	 * The RSRead is created on first use and reused for later requests.
	 */
	private DBRead getDBRead() {
		if (dbread == null)
			dbread = new RSRead();

		return dbread;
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

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String method) {
		this.httpMethod = method;
	}

}
