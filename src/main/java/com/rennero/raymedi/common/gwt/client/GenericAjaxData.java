package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.SourcesChangeEvents;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Links source widgets, whose values go into a request, to destination widgets, which are filled
 * from a result row. Both are keyed by widget name, and the object listens for changes on the
 * source widgets.
 */
public class GenericAjaxData implements ChangeListener {
	
	/**
	 * source map of widget from which the unique value is needed to execute the query
	 */
	private HashMap srcWidgets = new HashMap();

	/**
	 * source widgets actually read when building a request, resolved once from
	 * srcWidgetNameList (or all source widgets when that list is empty)
	 */
	private HashMap<String, Widget> runtimeSrcWidgets;

	/**
	 * fixed values given by the caller, added to every request
	 */
	private HashMap<String, String> constantSource = new HashMap<String, String>();

	/**
	 * the widgets to which the data has to be set
	 */
	private HashMap destWidgets = new HashMap();
	/**
	 * main widget, reset when a source widget changes
	 */
	private Widget mainWidget;

	/**
	 * the object which implements this will have prefunction and post function
	 * which will be called 
	 * 
	 * Note for set targetText, prefunction will be called
	 */
	private IPrePostNotificationInterface notifyObj = null;
	
	
	/**
	 * these hold the alias names for the columns in a query. 
	 * if a query returns columns c1, c2, c3 for this list(l1, l2, l3)
	 * they are then mapped to dest widgets as follow
	 * 
	 * c1 = l1
	 * c2 = l2
	 * c3 = l3 
	 */
	public ArrayList<String> destAliasList = new ArrayList<String>();
	
	public ArrayList<String> destWidgetNameList = new ArrayList<String>();
	public ArrayList<String> srcWidgetNameList = new ArrayList<String>();
	
	private String destWidgetNameCSV;
	private String srcWidgetNameCSV;

	
	
	public GenericAjaxData(){
		
	}
	
	/**
	 * @param w - main widget
	 */
	public GenericAjaxData(Widget w){
		this.mainWidget = w;
	}

	/**
	 * srcWidget is used to fire the query. the content value of this widget will be used as where condition 
	 * @param w 
	 * @param srcWidgets
	 * @param destWidgets
	 */
	public GenericAjaxData(Widget w,HashMap srcWidgets,HashMap destWidgets) {
		this(w);
		setSrcWidgetsL(srcWidgets);
		this.destWidgets = destWidgets;
	}

	/**
	 * @param w - main widget
	 * @param srcWidgets - widgets from which the value for set query is taken
	 * @param destWidgets - widgets to which the result of the query is set to
	 */
	public GenericAjaxData(Widget w, ArrayList srcWidgets,
			ArrayList destWidgets) {
		this(w);
		setSrcWidgetsL(srcWidgets);
		setDestWidgetsL(destWidgets);
	}

	
	
	/**
	 * Builds the request parameters. A later put overrides an earlier one, so the order is page
	 * params, HQ properties, "db", caller constants, then source widget values, which win on a
	 * name clash.
	 */
	protected HashMap getSourceMap() {
		HashMap h = new HashMap();
		h.putAll(GWTUtil.getParamMap());
		
		if (!"webpos".equalsIgnoreCase(GWTUtil.getHQProperty("BASE_PRODUCT"))) {
			/*
			 * do not pass hq properties for webpos
			 */
			h.putAll(GWTUtil.getHQProperties());
		}
		String s = GWTUtil.getHQProperty("TX_SAVE_DB");
		
		// An unset or empty TX_SAVE_DB falls back to "jdbc/mydb".
		if(!GWTUtil.isNonNullString(s))
			s = "jdbc/mydb";
		
		h.put("db", s);
		
		h.putAll(constantSource);
		// Resolved only on the first call and reused on every later call.
		if(runtimeSrcWidgets == null){
			runtimeSrcWidgets = new HashMap<String, Widget>();
			int ss = srcWidgetNameList.size();
			if(ss != 0){
				for(int i=0;i<ss;i++){
					String cname = srcWidgetNameList.get(i);
					// A listed name with no matching source widget maps to null.
					runtimeSrcWidgets.put(cname,(Widget) srcWidgets.get(cname));
				}
			}else{
				// This is the srcWidgets map itself, not a copy.
				runtimeSrcWidgets = srcWidgets;
			}
		}
		
		GWTUtil.findWidgetMapValues(runtimeSrcWidgets, h);
		return h;
	}

	/**
	 * Blanks every destination widget by passing setTargetText a one-row result of nulls. Columns
	 * are the aliases when set, otherwise the destination keys, so the count check passes; e.g.
	 * three aliases give the row [null, null, null].
	 */
	protected void clearAll() {
		
		int s = this.destAliasList.size();
		
		ArrayList<String> cn = this.destAliasList;
		if(s < 1){
			//all the representative column names
			cn = new ArrayList<String>();
			cn.addAll(destWidgets.keySet());
			s = cn.size();
		}
		
		ArrayList a = new ArrayList(s);
		for (int i = 0; i < s; i++) {
			a.add(null);
		}
		
		ArrayList data = new ArrayList();
		data.add(a);
		
		setTargetText(0, new Result(cn, data));
	}

	/**
	 * set the values of destwidgets with row at the given index from
	 * suggestions
	 * 
	 * @param row
	 * @param suggestions	the query result to take the values from
	 */
	protected void setTargetText(int row, Result suggestions) {
		// Runs before any check, so it also runs when an alert stops the update.
		callPreFunction();
		if (suggestions != null) {
			
			ArrayList columnNames = suggestions.getColumnNames();
			int dz = this.destAliasList.size();
			// With aliases, result column i is read under alias i; e.g. aliases (l1, l2) map
			// columns c1, c2 to widgets l1, l2. A count mismatch alerts and leaves every widget
			// unchanged.
			if(dz > 0){
				if(dz != columnNames.size()){
					Window.alert("Alias list count and column count for the query does not match");
					return;
				}
				columnNames = this.destAliasList;
			}
			
			ArrayList data = suggestions.getData();
			ArrayList rowData = (ArrayList) data.get(row);
			int dwz = this.destWidgetNameList.size();
			Iterator i = destWidgets.keySet().iterator();
			while (i.hasNext()) {
				String name = (String) i.next();
				
				// A non-empty destWidgetNameList limits updates to the widgets it names; an empty
				// list means all.
				if(dwz > 0){
					if(!this.destWidgetNameList.contains(name)){
						continue;
					}
				}
				
				Widget uo = (Widget) destWidgets.get(name);
				int index = columnNames.indexOf(name);
				String val = null;
				// A widget with no column is either skipped, when skipObjNotFoundErr is set, or
				// ends the loop with an alert; widgets already set in this pass keep their new
				// values.
				if (index < 0) {
					if(GWTUtil.skipObjNotFoundErr)
						continue;
					Window
							.alert("UIObject with name "
									+ name
									+ " does not have data for it in the response from server");
					return;
				}
				val = (String) rowData.get(index);
				
				GWTUtil.setWidgetValue(uo,val,name);
			}
		} else {
			int dwz = this.destWidgetNameList.size();
			Iterator i = destWidgets.keySet().iterator();
			while (i.hasNext()) {
				String name = (String) i.next();
				if(dwz > 0){
					if(!this.destWidgetNameList.contains(name)){
						continue;
					}
				}
				Widget uo = (Widget) destWidgets.get(name);
				GWTUtil.setWidgetValue(uo,null,name);
			}
		}
	}

	public HashMap getSrcWidgets() {
		return srcWidgets;
	}

	/**
	 * @param s - array list of UIObjects, NOTE the name of the object will act as key for the output
	 */
	public void setSrcWidgets(ArrayList s) {
		setSrcWidgetsL(s);
	}

	/**
	 * Adds to the current map without clearing it, and skips widgets without a name after an
	 * alert. Detaching before and re-attaching after keeps each source widget registered only
	 * once.
	 */
	private void setSrcWidgetsL(ArrayList s) {
		removeSourceListener();
		for (int i = 0; i < s.size(); i++) {
			UIObject uo = (UIObject) s.get(i);
			if (!(uo instanceof HasName)) {
				Window
						.alert("Src: UIObject at "
								+ i
								+ " does not have name. Hence further processing may give adverse results.");
				continue;
			} else {
				srcWidgets.put(((HasName) uo).getName(), uo);
			}
		}
		addSourceListener();
	}

	public void setSrcWidgets(HashMap srcWidgets) {
		setSrcWidgetsL(srcWidgets);
	}

	/**
	 * Replaces the map; the listener moves from the old widgets to the new ones.
	 */
	private void setSrcWidgetsL(HashMap srcWidgets) {
		removeSourceListener();
		this.srcWidgets = srcWidgets;
		addSourceListener();
	}

	public HashMap getDestWidgets() {
		return destWidgets;
	}

	/**
	 * @param s - array list of UIObjects, NOTE the name of the object will act as key for the input
	 */
	public void setDestWidgets(ArrayList s) {
		setDestWidgetsL(s);
	}

	private void setDestWidgetsL(ArrayList s) {
		for (int i = 0; i < s.size(); i++) {
			UIObject uo = (UIObject) s.get(i);
			if (!(uo instanceof HasName)) {
				Window
						.alert("Dest: UIObject at "
								+ i
								+ " does not have name. Hence further processing may give adverse results.");
				continue;
			}
			destWidgets.put(((HasName) uo).getName(), uo);
		}
	}

	/**
	 * Replaces the map, unlike setDestWidgets(ArrayList), which adds to it.
	 */
	public void setDestWidgets(HashMap destWidgets) {
		this.destWidgets = destWidgets;
	}



	/**
	 * When srcWidgetNameList is non-empty, only the widgets it names are touched.
	 */
	private void removeSourceListener() {
		if (srcWidgets != null) {
			Iterator i = srcWidgets.keySet().iterator();
			while (i.hasNext()) {
				String name = (String) i.next();
				
				if(!srcWidgetNameList.isEmpty() && !srcWidgetNameList.contains(name))
					continue;
				
				UIObject uo = (UIObject) srcWidgets.get(name);
				if (uo instanceof SourcesChangeEvents) {
					((SourcesChangeEvents) uo).removeChangeListener(this);
				}
			}
		}
	}

	/**
	 * srcWidgets must be non-null here, unlike in removeSourceListener.
	 */
	private void addSourceListener() {
		Iterator i = srcWidgets.keySet().iterator();
		while (i.hasNext()) {
			String name = (String) i.next();
			
			if(!srcWidgetNameList.isEmpty() && !srcWidgetNameList.contains(name))
				continue;
			
			UIObject uo = (UIObject) srcWidgets.get(name);
			if (uo instanceof SourcesChangeEvents) {
				((SourcesChangeEvents) uo).addChangeListener(this);
			}
		}

	}

	public IPrePostNotificationInterface getNotifyObj() {
		return notifyObj;
	}

	public void setNotifyObj(IPrePostNotificationInterface inotifyObj) {
		notifyObj = inotifyObj;
	}

	public Widget getMainWidget() {
		return mainWidget;
	}

	public void setMainWidget(Widget mainWidget) {
		this.mainWidget = mainWidget;
	}

	@Override
	public void onChange(final Widget sender) {
		clearAll();
		if (getMainWidget() instanceof GenericAutoComplete) {
			GenericAutoComplete gac = (GenericAutoComplete) getMainWidget();
			gac.reset();
			if (gac.isAutoAssign()) {
				gac.sendRequest("");
			}
		} else if(getMainWidget() instanceof LOV){
			LOV lov = (LOV)getMainWidget();
			lov.clearLovData();
			lov.clearAll();
		}
	}

	public HashMap<String, String> getConstantSource() {
		return constantSource;
	}

	public void setConstantSource(HashMap<String, String> constantSource) {
		this.constantSource = constantSource;
	}

	/**
	 * Splits on commas with no trimming, so "a, b" gives the alias " b"; trailing empty entries
	 * are dropped by split.
	 */
	public void setDestAliasNames(String destAliasCSV) {
		destAliasList.clear();
		
		if(GWTUtil.isNonNullString(destAliasCSV)){
			String[] s = destAliasCSV.split(",");
			int r = s.length;
			for(int i=0;i<r;i++){
				destAliasList.add(s[i]);
			}
		}
		
	}

	public String getDestWidgetNameCSV() {
		return destWidgetNameCSV;
	}

	public void setDestWidgetNameCSV(String destWidgetNameCSV) {
		this.destWidgetNameCSV = destWidgetNameCSV;
		destWidgetNameList.clear();
		if(GWTUtil.isNonNullString(destWidgetNameCSV)){
			String[] s = destWidgetNameCSV.split(",");
			int r = s.length;
			for(int i=0;i<r;i++){
				destWidgetNameList.add(s[i]);
			}
		}
	}

	public void callPostFunction() {
		if(notifyObj != null)
			notifyObj.postFunction();

	}

	public void callPreFunction() {
		if(notifyObj != null)
			notifyObj.preFunction();
	}

	public String getSrcWidgetNameCSV() {
		return srcWidgetNameCSV;
	}

	/**
	 * Listeners are detached under the old name list and re-attached under the new one; both
	 * methods filter by srcWidgetNameList, so this order matters.
	 */
	public void setSrcWidgetNameCSV(String srcWidgetNameCSV) {
		this.srcWidgetNameCSV = srcWidgetNameCSV;
		removeSourceListener();
		srcWidgetNameList.clear();
		
		if (GWTUtil.isNonNullString(srcWidgetNameCSV)) {
			String[] s = srcWidgetNameCSV.split(",");
			int r = s.length;
			for (int i = 0; i < r; i++) {
				srcWidgetNameList.add(s[i]);
			}
		}
		addSourceListener();
	}

	/**
	 * Clears every LOVBox destination whose LOV lists the named widget among its sources.
	 */
	protected void setRefAndDestNull(String name) {
		Iterator it = destWidgets.keySet().iterator();
		while (it.hasNext()) {

			String colname = (String) it.next();
			Widget localwidget = (Widget) destWidgets.get(colname);

			if (localwidget instanceof LOVBox) {

				if (((LOVBox) localwidget).getLov().ajaxData.srcWidgetNameList
						.contains(name)) {

					((LOVBox) localwidget).getLov().clearAll();
					((LOVBox) localwidget).getLov().clearLovData();
				}
			}
		}
	}

}
