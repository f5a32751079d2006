/*
 * Abstract base for one group of form input fields, laid out as a FlexTable and built from
 * ColumnData descriptions. The constructor copies the group settings, registers the group's
 * element in the shared MasterFrameWorkUI and installs a page-level quickAdd JavaScript function.
 * addAttribute prepares each attribute's per-row widget lists and indexes it in the static
 * attribute_map. Subclasses then build widgets through getComponent, which wires listeners and
 * records each widget's ColumnData in mfwui.wc_map. Clicking a widget whose attribute names a
 * child tab opens a dialog with the child group's rows for that parent row; OK merges the edited
 * rows back into the child group's data.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.DateField;
import com.rennero.raymedi.common.gwt.client.FormComponents;
import com.rennero.raymedi.common.gwt.client.GFTDialog;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.GenericListBox;
import com.rennero.raymedi.common.gwt.client.KeyHandler;
import com.rennero.raymedi.common.gwt.client.LOVBox;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PopupListener;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SourcesChangeEvents;
import com.google.gwt.user.client.ui.SourcesClickEvents;
import com.google.gwt.user.client.ui.SourcesFocusEvents;
import com.google.gwt.user.client.ui.SourcesKeyboardEvents;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Subclasses supply createUI, setData and addPopupWidgets; this class listens to the child
 * dialog's OK/Cancel buttons as a ClickListener and to the dialog itself as a PopupListener.
 */
public abstract class InputAttribute extends FlexTable implements ClickListener,PopupListener{
	/**
	 * Incremented by every initAttribute call; setAttributes and resetAttributes leave it
	 * unchanged.
	 */
	public int att_size=0;
	/**
	 * Used as the second lookup source in assignValues, and each entry's current value is sent as
	 * a request parameter, keyed by its map key, in both reloadData methods.
	 */
	protected Map<String,Widget> commonWidgets = null; // widgets from outside for ref_field_name
	protected ArrayList<ColumnData> attributes = null;
	/**
	 * Static and shared by every group, keyed "TAB_ID.GROUP_ID.COL_NAME"; an attribute with the
	 * same key replaces the earlier one.
	 */
	public static HashMap<String,ColumnData> attribute_map = new HashMap<String,ColumnData>();
	protected String params=null;
	protected String groupStyle;
	protected String groupCaptionStyle="gwt-Label-tab-small";
	/**
	 * Static, so each constructor overwrites it and the static methods use the most recently
	 * supplied instance.
	 */
	protected static MasterFrameWorkUI mfwui=null;
	/**
	 * Filled on a child popup table by displayChildDialog, keyed by child column name;
	 * assignValues uses it as its last fallback.
	 */
	protected HashMap<String,String> parent_field_values = new HashMap<String,String>();
	
	//popup creation
	boolean isPopup;
	Widget parent;
	int tab_id;
	int group_id;
	int parent_tab_id;
	int parent_group_id;
	String group_name;
	String parent_group_name;
	int parent_attrib_id;	
	Button popupOK;
	Button popupCancel;
	GFTDialog childDialog;
	
	/**
	 * Set by findParentColumnData when a matching parent attribute is found.
	 */
	ColumnData pcd;
	
	ArrayList<ArrayList<Widget>> cancelwidgets = new ArrayList<ArrayList<Widget>>();
	/**
	 * Holds the first widget accepted by findFirstFocusWidget; later candidates are ignored.
	 */
	FocusWidget firstFocusWidget = null;
	
	/**
	 * Static counter shared by all groups; it is the slot used in mfwui.g_el and grows by one per
	 * constructed group.
	 */
	static int n_groups;
	
	public int disp_rows = 1; 
	public int total_rows = 1;
	
	//use as abstract class, and implement all the below method
	public abstract void createUI();
	
	public abstract void setData(ArrayList<ArrayList<String>> data);
	
	abstract void addPopupWidgets();
	
	/**
	 * The ColumnData argument carries group-level settings, not a single field.
	 */
	public InputAttribute(MasterFrameWorkUI mfwui,Map widget_map,ColumnData mcd) {
		setBorderWidth(0);
		setCellSpacing(1);
		setCellPadding(0);
		this.mfwui = mfwui;
		commonWidgets = widget_map;
		attributes = new ArrayList<ColumnData>();
		
		params = mcd.GROUP_PARAM;
		groupCaptionStyle = mcd.GROUP_CAPTION_STYLE;
		groupStyle = mcd.GROUP_STYLE;
		
		// The style is applied only when GROUP_STYLE is non-empty; otherwise FlexTable keeps its
		// own style.
		if(GWTUtil.isNonNullString(mcd.GROUP_STYLE)){
			setStyleName(mcd.GROUP_STYLE);
		}
		isPopup = mcd.IS_TAB_POPUP;
		parent_tab_id = mcd.PARENT_TAB_ID;
		parent_group_id = mcd.PARENT_GROUP_ID;
		parent_attrib_id = mcd.PARENT_ATTRIB_ID;
		tab_id = mcd.TAB_ID;
		group_id = mcd.GROUP_ID;
		group_name=mcd.GROUP_NAME;
		
		Element e = getElement();
	    // For example TAB_ID 3 and GROUP_ID 7 give the element id "3_7".
	    e.setId(mcd.TAB_ID+"_"+mcd.GROUP_ID);
	    mfwui.g_el.set(n_groups, e);
	    n_groups++;
	    
	    // Runs on every construction and reassigns the same window function each time.
	    quickaddJSFunc();
	}
	
	//Getters/Setters
	public String getGroupStyle() {
		return groupStyle;
	}

	public void setGroupStyle(String groupStyle) {
		this.groupStyle = groupStyle;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public Map getCommonWidgets() {
		return commonWidgets;
	}

	public void setCommonWidgets(Map commonWidgets) {
		this.commonWidgets = commonWidgets;
	}

	public ArrayList getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList attributes) {
		this.attributes = attributes;
	}
	public void addAttribute(ColumnData attribute) {
		initAttribute(attribute);
		attributes.add(attribute);
	}
	
	/**
	 * Inserting shifts later attributes, and displayChildDialog's cached pind/cind indexes are
	 * positions in this list.
	 */
	public void addAttribute(int i,ColumnData attribute) {
		initAttribute(attribute);
		attributes.add(i,attribute);
	}
	
	
	/**
	 * Replaces the attribute's widget lists and maps with new empty ones, so widgets already held
	 * by the ColumnData are dropped.
	 */
	protected void initAttribute(ColumnData attribute){
		att_size ++;
		attribute.widget = new ArrayList<Widget>();
		attribute.widget_disp_val = new ArrayList<String>();
		attribute.child_parent_widget = new HashMap<Widget,Widget>();
		attribute.ref_widgets = new HashMap<Widget, HashMap<String, Widget>>();
		attribute_map.put(attribute.TAB_ID+"."+attribute.GROUP_ID+"."+attribute.COL_NAME, attribute);
		// A caption that already holds markup gets neither the red asterisk nor a caption widget;
		// after the asterisk is appended once, the '<' it adds stops it from being appended again.
		if( attribute.COL_CAPTION.indexOf('<') < 0){
			if(!attribute.COL_ALLOWNULL){
				attribute.COL_CAPTION += "<font color='red' size=2>  *</font>";
			}
			// The caption widget is only created when FormComponents.canShow allows the attribute
			// for the current operation.
			if(FormComponents.canShow(MFW.op,attribute))
			{
				attribute.caption = new HTML(attribute.COL_CAPTION,false);
				attribute.caption.getElement().setId(attribute.COL_NAME+"_CAP");
				attribute.caption.setWidth("100%");
				attribute.caption.setStyleName(groupCaptionStyle == null ? "gwt-Label-tab-small" : groupCaptionStyle);
				
				// With quick add configured, clicking the caption starts quick add on the
				// attribute's first-row widget, so that widget must exist by then.
				if(attribute.COL_ALLOW_ADD_MASTER_ID > 0 || GWTUtil.isNonNullString(attribute.QUICK_ADD_URL)){
					((HTML)attribute.caption).addClickListener(new ClickListener(){

						public void onClick(Widget sender) {
							mfwui.lis.quickAdd(attribute.widget.get(0));
						}
						
					});
				}
			}
		}
	}
	
	public String getGroupCaptionStyle() {
		return groupCaptionStyle;
	}

	public void setGroupCaptionStyle(String groupCaptionStyle) {
		this.groupCaptionStyle = groupCaptionStyle;
	}

	/**
	 * col is the full attribute_map key; the listener is told of the focus before the form moves
	 * focus there. An unknown key or a non-FocusWidget shows an alert, and any error is caught and
	 * alerted with its message.
	 */
	public static void setFocusUIWidget(String col){
		ColumnData mcd = attribute_map.get(col);
		try{
			if(mcd != null){
				Widget twidget=mcd.widget.get(0);
				mfwui.lis.onFocus(twidget);
				if(twidget instanceof FocusWidget){
					mfwui.form.shiftFocus((FocusWidget)twidget);
				}else{
					Window.alert("invalid reference "+col);
				}
			}else{
				Window.alert("invalid reference "+col);
			}
		}catch(Throwable e){
			Window.alert("Error in JS setfocus :: "+e.getMessage());
		}
	}
	
	public String getAttributeComment(ColumnData mcd) {
		return MasterFrameWorkUI.getAttributeComment(mcd);
	}
	
	
	/**
	 * Exposes window.quickAdd(col) to page scripts, forwarding the attribute_map key to
	 * showQuickaddWindow.
	 */
	private synchronized native void quickaddJSFunc() /*-{
   		$wnd.quickAdd = function(col) {
   			return @com.rennero.raymedi.common.mfw.client.InputAttribute::showQuickaddWindow(Ljava/lang/String;)(col);
			};
	}-*/;
	
	/**
	 * Finds the owning group through panel_map by the attribute's TAB_ID and GROUP_NAME and lets
	 * that group open quick add.
	 */
	static void showQuickaddWindow(String widgetId)
	{
		ColumnData mcd = attribute_map.get(widgetId);
		InputAttribute t = mfwui.panel_map.get(mcd.TAB_ID).get(mcd.GROUP_NAME);
		t.openQuickAdd(mcd);		
	}
	
	/**
	 * Returns without opening anything when the attribute has no widgets yet. If building the URL
	 * fails, the error is alerted and callmaster still runs with an empty URL.
	 */
	public void openQuickAdd(ColumnData attr)
	{
		String url="";
		try{
			int dsize=attr.widget.size();
			if(dsize==0)
			{
				return;
			}
			Widget w = attr.widget.get(0);
			
			if (w instanceof LOVBox){
				((LOVBox)w).getLov().clearLovData();//Clear the lov data while quick add from LOVBox option
			}
			
			url = mfwui.lis.getQuickAddUrl(attr);
			
		}
		catch(Throwable e){
			GWTUtil.alert("error while loading quick add UI",e);
		}
		mfwui.callmaster(url);
	}

	/**
	 * Searches the parent tab's groups for the one with parent_group_id, then for its attribute
	 * with parent_attrib_id. If nothing matches, pcd keeps its previous value.
	 */
	public void findParentColumnData() {
		HashMap<String,InputAttribute> ha = mfwui.panel_map.get(parent_tab_id);
		if(ha==null){
			return;
		}
		Iterator<InputAttribute> ite = ha.values().iterator();
		
		while(ite!=null && ite.hasNext()){
			InputAttribute ia = ite.next();
			if(ia.group_id == parent_group_id){ // should i also check for tab_id?
				int az = ia.attributes.size();
				for (int i=0;i<az;i++)
				{
					if(ia.attributes.get(i).ATTRIB_ID == parent_attrib_id){
						pcd=ia.attributes.get(i);
						// break only leaves the inner for loop; nulling the iterator also stops
						// the outer while loop.
						ite=null; // > make loop false 
						break;
					}
				}
			}	
		}
	}

	/**
	 * Builds one widget for the given row; the order matters because the display value is read
	 * after assignValues has copied any referenced value in.
	 */
	protected Widget getComponent(
					    		  ColumnData mcd,
								  Map<String,Widget> widget_map,
								  Map<String,String> sum_widgets,
								  Widget parent_widget,
								  int row
	){
		
		
		mfwui.lis.fireComponentCreationStarted(mcd,this,row);
		
		Widget w = FormComponents.generateFormComponent(mcd,widget_map,MFW.op);
		
		// Inserting at row shifts widgets of later rows down by one.
		if(parent == null) {
			mcd.widget.add(row,w);
		}
		
		assignValues(mcd, widget_map, w);
		
		// For a list box the recorded display value is the selected item's value, or null when
		// nothing is selected; it is recorded even when parent is set.
		if(w instanceof ListBox)
		{
			ListBox lb = (ListBox)w;
			if(lb.getSelectedIndex() < 0){
				mcd.widget_disp_val.add(row,null);
			}else{
				mcd.widget_disp_val.add(row,lb.getValue(lb.getSelectedIndex()));
			}
		}
		else{
			mcd.widget_disp_val.add(row,GWTUtil.getWidgetValue(w));
		}
		
		if(w instanceof LOVBox){
			LOVBox lb=(LOVBox)w;
			lb.lov.addEmptyListener(mfwui.lis);
			lb.lov.addLOVListener(mfwui.lis);
			
			// Preloads the selected records of a multi-select LOV in clear mode or in edit/view
			// operations. Parameters come from MFW.parammap, then ajax_id, then AJAX_CONST_SRC and
			// COL_PARAM pairs such as "a=1,b=2"; later puts overwrite earlier keys.
			if(
				("C".equalsIgnoreCase(MFW.mode) || "E".equalsIgnoreCase(MFW.op) || "V".equalsIgnoreCase(MFW.op)) 
				&& mcd.COL_ISMULTISELECT && GWTUtil.isNonNullString(mcd.MULTI_SEL_EDIT_AJAXID)
			){
				//LOVBox needs to have selected records in edit mode or clear mode
				
				HashMap h = new HashMap();
				h.putAll(MFW.parammap);
				
				h.put("ajax_id",mcd.MULTI_SEL_EDIT_AJAXID);
				
				if(GWTUtil.isNonNullString(mcd.AJAX_CONST_SRC)){
					h.putAll(GWTUtil.separateParams(mcd.AJAX_CONST_SRC,",","="));
				}
				if(GWTUtil.isNonNullString(mcd.COL_PARAM)){
					h.putAll(GWTUtil.separateParams(mcd.COL_PARAM,",","="));
				}
				
				Result rr = MFW.dbread.getResult(h);
				if(rr != null){
					lb.lov.selectedData = rr.getData();
				}
				
			}
		}
		
		if(w instanceof SourcesFocusEvents){
			((SourcesFocusEvents)w).addFocusListener(mfwui.lis);
		}
		
		// Every keyboard source reports to the form; only quick-add attributes also report to the
		// listener.
		if(w instanceof SourcesKeyboardEvents){
			((SourcesKeyboardEvents)w).addKeyboardListener(mfwui.form);
			if(mcd.COL_ALLOW_ADD_MASTER_ID > 0 || GWTUtil.isNonNullString(mcd.QUICK_ADD_URL)){
				((SourcesKeyboardEvents)w).addKeyboardListener(mfwui.lis);
			}
		}
		
		if(w instanceof DateField){
			((DateField)w).addCloseListener(mfwui.lis);
		}
		
		// Widgets of attributes with a child tab open the child dialog for their row when clicked.
		if(mcd.CHILD_TAB_ID > 0 && w instanceof SourcesClickEvents){
			((SourcesClickEvents)w).addClickListener(new ClickListener(){

				public void onClick(Widget sender) {
					displayChildDialog(sender);
				}
				
			});
		}
		
		if( (mcd.CHILD_TAB_ID > 0 || GWTUtil.isNonNullString(mcd.COL_CHANGE_SCRIPT)) && w instanceof SourcesChangeEvents){
			((SourcesChangeEvents)w).addChangeListener(mfwui.lis);
		}
		
		//show the edited record's display value in the title
		if("E".equalsIgnoreCase(MFW.op) && mcd.ATTRIB_ID == mfwui.md.EDIT_DISP_ATT_ID && mcd.TABLE_ID == mfwui.md.EDIT_DISP_TABLE_ID){
			mfwui.title.setText(mcd.MASTER_NAME + " " + GWTUtil.getWidgetValue(w));
		}
		
		// Only the first widget created for a column name is kept, so later rows do not replace
		// it.
		if(!widget_map.containsKey(mcd.COL_NAME)){
			widget_map.put(mcd.COL_NAME,w);
		}
		
		if(parent_widget != null){
			mcd.child_parent_widget.put(w,parent_widget);
		}
		
		// Stores the caller's map itself, not a copy, so later changes to widget_map, such as
		// those made by updateRefWidgets, are seen through every widget that shares it.
		mcd.ref_widgets.put(w,(HashMap<String, Widget>) widget_map);
		
		mfwui.wc_map.put(w, mcd);
		
		mfwui.lis.addEquationWidget(mcd.COL_DEFA,mcd.COL_NAME,sum_widgets);
		
		//Do ctrl+space clear for clear mode
		if("C".equalsIgnoreCase(MFW.mode) && mcd.COL_CTRLSPACE_CLEAR){
			GWTUtil.resetWidget(w);
		}
		
		//fire event to update additional logic
		mfwui.lis.fireComponentCreated(w,mcd,this,row);

		//Provide js tag
		if(GWTUtil.isNonNullString(mcd.WIDGET_CREATE_SCRIPT))
		{
			mfwui.lis.processScript(w,this,mcd.WIDGET_CREATE_SCRIPT,"WIDGET_CREATE_SCRIPT");
		}
		return w;
	}
	
	//check the array list is empty or has values.
	public boolean isEmpty(){
		int az = attributes.size();
		int tz = attributes.get(0).widget_disp_val.size();
		for(int j=0;j<az;j++){
			ColumnData mcd = attributes.get(j);
			for(int i=0;i<tz;i++){
				String s = mcd.widget_disp_val.get(i);
				if(GWTUtil.isNonNullString(s) && !s.equals(mcd.COL_DEFA)){
					return false;
				}
			}
		}
		return true;
	}
	
	boolean hasVisibleWidgets(){
		int iz = attributes.size();
		for (int i=0;i<iz;i++)
		{
			ColumnData mcd = attributes.get(i);
			if(FormComponents.canShow(MFW.op,mcd)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Accepts only a visible, enabled FocusWidget; text boxes must also be editable. Once one is
	 * stored, later calls change nothing.
	 */
	protected void findFirstFocusWidget(Widget w){
		if(firstFocusWidget == null && w instanceof FocusWidget){
			FocusWidget fw = ((FocusWidget)w);
			if(fw.isVisible() && fw.isEnabled()){
				if(fw instanceof TextBoxBase){
					TextBoxBase tb = (TextBoxBase)fw;
					if(!tb.isReadOnly()){
						firstFocusWidget = fw;
					}
				}
				else{					
					firstFocusWidget = fw;
				}
			}
		}
	}
	
	public FocusWidget getFirstFocusWidget(){
		return firstFocusWidget;
	}
	
	protected void assignValues(ColumnData mcd,Map<String,Widget> w,Widget tw){
		// A REF_FIELD_NAME containing '=' is a parent-to-child field mapping read by
		// displayChildDialog, so it is not copied here.
		if(GWTUtil.isNonNullString(mcd.REF_FIELD_NAME) && mcd.REF_FIELD_NAME.indexOf('=') < 0){
			Widget sw = w.get(mcd.REF_FIELD_NAME);
			
			if(sw != null){
				String val = GWTUtil.getWidgetValue(sw);
				
				GWTUtil.setWidgetValue(tw,val);
			}else{
				sw = commonWidgets.get(mcd.REF_FIELD_NAME);
				if(sw != null){
					String val = GWTUtil.getWidgetValue(sw);
					
					GWTUtil.setWidgetValue(tw,val);					
				}else{
					//look for value from parent
					String parent_field_value = parent_field_values.get(mcd.COL_NAME);
					
					if(GWTUtil.isNonNullString(parent_field_value)){
						GWTUtil.setWidgetValue(tw,parent_field_value);
						mcd.COL_DEFA = parent_field_value;
					}
				}
			}
		}
	}
	
	protected void clearChild(ColumnData mcd,Widget w){
		mfwui.lis.fireComponentRemoved(w,mcd,this,mcd.widget.indexOf(w));
	}
	
	/**
	 * The dialog and its buttons are created once and reused; a call while it is showing does
	 * nothing. Both the sender's group and the child group must be DynamicTableInput instances.
	 */
	public synchronized void displayChildDialog(Widget sender){
		
		ColumnData mcd = mfwui.wc_map.get(sender);
		int row = mcd.widget.indexOf(sender);
		
		if(childDialog == null){
			popupOK = new Button("OK",this);
			popupCancel = new Button("Cancel",this);
			childDialog = new GFTDialog();
			childDialog.setConfirmButtons(popupOK,popupCancel);
		}
		
		if(childDialog.isAttached()){
			return;
		}
		
		//check the group is dynamic table
		
		InputAttribute iap = mfwui.panel_map.get(mcd.TAB_ID).get(mcd.GROUP_NAME);
		
		if(!(iap instanceof DynamicTableInput)){
			return;
		}
		
		if(mcd.CHILD_TAB_ID < 1){
			return;
		}

		if(mfwui.panel_map.get(mcd.CHILD_TAB_ID) == null){
			return;
		}

		InputAttribute iac = mfwui.panel_map.get(mcd.CHILD_TAB_ID).get(mcd.CHILD_GROUP_NAME);
				
		if(!(iac instanceof DynamicTableInput)){
			return;
		}
		
		DynamicTableInput pia = (DynamicTableInput)iap;
		DynamicTableInput cia = (DynamicTableInput)iac;
		
		//set data to child
		DynamicTableInput child = cia.pop;
		
		pia.getData();
		ArrayList<String> pdata = pia.getData().get(mcd.widget.indexOf(sender));
		ArrayList<ArrayList<String>> cdata = cia.getData();
		
		int cial = cdata.size();
		
		// The parent-to-child column mapping is parsed once per child group and cached. For
		// REF_FIELD_NAME "ORDER_ID=ORD_REF", pind holds the parent position of ORDER_ID and cind
		// the child position of ORD_REF.
		if(cia.pind == null){
			HashMap<String, String> pa = GWTUtil.separateParams(mcd.REF_FIELD_NAME,",","=");
			Collection<String> pfs = pa.keySet();
			Collection<String> cfs = pa.values();
			
			cia.pind = findIndex(pfs,pia.attributes);
			cia.cind = findIndex(cfs,cia.attributes);
			
			// Unequal sizes mean a mapped name matched no attribute, since findIndex skips names
			// it cannot find.
			if(cia.pind.size() != cia.cind.size()){
				Window.alert("Mapping is not provided properly to refer parent from child for "+mcd.getCaption()+"\n parent fileds = "+pfs+"\n child fields = "+cfs+"\n pind  = "+cia.pind+"\n cind = "+cia.cind);
				return;
			}			
		}
		
		// For example pind [0,2] and parent row ["5","A","7"] give the key ",5,7".
		cia.pfieldvals = indexCSV(cia.pind,pdata);
		
		ArrayList<ArrayList<String>> cddata = new ArrayList<ArrayList<String>>(cial);
		// Parent values are read from the live widgets of this row, so assignValues can fill the
		// mapped child columns of rows added in the popup.
		child.parent_field_values.clear();
		int ci = cia.cind.size();
		for(int r=0;r<ci;r++){
			ColumnData cd = child.attributes.get(cia.cind.get(r));
			ColumnData pd = pia.attributes.get(cia.pind.get(r));
			Widget w = pd.widget.get(row);
			String s = GWTUtil.getWidgetValue(w);
			child.parent_field_values.put(cd.COL_NAME,s);
		}
		// Keeps only the child rows whose mapped columns build the same key as the parent row.
		for(ArrayList<String> cd : cdata){
			String cs = indexCSV(cia.cind,cd);
			if (cs.equals(cia.pfieldvals)){
				cddata.add(cd);
			}
		}
		
		if(cddata.size() == 0){
			child.setData(null);
		}else{
			child.setData(cddata);
		}				
		
		childDialog.setPopupPosition(sender.getAbsoluteLeft(),sender.getAbsoluteTop()+20);
		
		// The KeyHandler wrapper is what getPopupWidget unwraps later to find the child table.
		ScrollPanel sp = new ScrollPanel(new KeyHandler(child));
		int cw = cia.getOffsetWidth();
		// The child table gets the child group's width and 60% of the main height; for example a
		// width of 400 and a mainHeight of 500 give a table of 400x300, a scroll panel of 402x320
		// and a dialog of 405x370.
		int ch = mfwui.mainHeight*6/10;
		
		child.setPixelSize(cw, ch);
		sp.setPixelSize(cw+2,ch+20);
		
		childDialog.setPixelSize(cw+5,ch+70);
		
		childDialog.setWidget(sp);
		childDialog.addPopupListener(this);
		childDialog.setCaption(mcd.getCaption());
		childDialog.show();
		childDialog.center();
		
		FocusWidget fw = child.getFirstFocusWidget();
		if(fw != null){
			fw.setFocus(true);
		}
	}

	/**
	 * For each name, in iteration order, adds the position of every attribute with that COL_NAME;
	 * unmatched names add nothing.
	 */
	protected ArrayList<Integer> findIndex(Collection<String> pfs,
			ArrayList<ColumnData> att) {
		ArrayList<Integer> al = new ArrayList<Integer>();
		
		for(Iterator<String> ite = pfs.iterator();ite.hasNext();){
			String s = ite.next();
			int i=0;
			for(ColumnData pcd : att){
				if(s.equals(pcd.COL_NAME)){
					al.add(i);
				}
				i++;
			}
		}
		
		return al;
	}
	
	/**
	 * Each selected value is prefixed by a comma, so indexes [1] over ["x","y"] give ",y" and an
	 * empty index list gives "".
	 */
	protected String indexCSV(ArrayList<Integer> c, ArrayList<String> pd) {
		String pf = "";

		for(int r : c){
			pf += "," + pd.get(r);
		}
		
		return pf;
	}

	/**
	 * An empty popup is saved as an empty list, which removes every child row of the current
	 * parent key.
	 */
	public void savePopup(PopupPanel sender) {
		DynamicTableInput child = getPopupWidget(sender);
		
		if(child == null){
			return;
		}
		
		if(!child.isEmpty()){
			ArrayList<ArrayList<String>> poprs = child.getData();
			
			savePopupData(child, poprs);
		}else{
			savePopupData(child, new ArrayList<ArrayList<String>>());
		}
	}
	
	/**
	 * Replaces the child group's rows for the current parent key with the popup rows.
	 */
	private void savePopupData(DynamicTableInput child, ArrayList<ArrayList<String>> poprs) {
		DynamicTableInput cia = (DynamicTableInput)mfwui.panel_map.get(child.tab_id).get(child.group_name);
		ArrayList<ArrayList<String>> actualrs = cia.getData();
		
		int pl = poprs.size();
		ArrayList<ArrayList<String>> poprsr = new ArrayList<ArrayList<String>>(pl+1);
		poprsr.addAll(poprs);
		
		int al = actualrs.size();
		int l = al;
		// Walking backwards keeps the unvisited indexes valid while removing. For keys
		// [P1,P2,P1,P3] with key P1, rows 2 and then 0 are removed, l ends at 0 and the popup rows
		// go in at the front; with no match they go at the end.
		for(int i = al-1;i>=0;i--){
			String arcsv = indexCSV(cia.cind,actualrs.get(i));
			if(arcsv.equals(cia.pfieldvals)){
				actualrs.remove(i);
				l = i;
			}
		}
		
		actualrs.addAll(l,poprsr);

		if(actualrs.size() > 0){
			cia.setData(actualrs);
		}else{
			cia.setData(null);
		}
		
		// When removeOrphanRows reports a change and the popup had rows, the same rows are saved
		// again so the merge is redone against the changed data.
		boolean b = cia.removeOrphanRows();
		
		if(b && pl>0){
			//if rows are modified any ways, save child popup data again, to revalidate
			savePopupData(child,poprsr);
		}
	}
	
	/**
	 * Widgets are detached and reported as removed only for DynamicTableInput groups; every group
	 * then clears its widget and display-value lists.
	 */
	protected void resetAttributes(){
		//remove attributes from display
		int az = attributes.size();
		for (int nr=0;nr<az;nr++)
		{
			ColumnData mcd = attributes.get(nr);
			
			if(mcd.widget != null){
				int r = mcd.widget.size();
				for(int j=0;j<r;j++){
					Widget w = mcd.widget.get(0);
					if(this instanceof DynamicTableInput){
						w.removeFromParent();
						clearChild(mcd,w);
					}
				}
			}
			
			if(mcd.widget != null){
				mcd.widget.clear();
			}
			
			if(mcd.widget_disp_val != null){
				mcd.widget_disp_val.clear();
			}
		}
	}
	
	/**
	 * An empty ajax_id clears the data, hides the message and returns. Parameters come from
	 * MFW.parammap, an optional db, then each common widget's value; ajax_id is put last so it
	 * wins. Returns true on every path.
	 */
	protected boolean reloadData(String ajax_id,boolean ack, String db){
		boolean acks = true;
		
		if(!GWTUtil.isNonNullString(ajax_id)){
			setData(null);
			MFW.hideMsg();
			return true;
		}

		
		HashMap h = new HashMap();
		h.putAll(MFW.parammap);
		
		if(GWTUtil.isNonNullString(db)){
			h.put("db",db);
		}
			
		Iterator<String> iter = commonWidgets.keySet().iterator();
		while(iter.hasNext()){
			String s = iter.next();
			String val = GWTUtil.getWidgetValue(commonWidgets.get(s));
			h.put(s,val);
		}

		h.put("ajax_id",ajax_id);
		Result r = MFW.dbread.getResult(h);
		if(Result.isValidResult(r)){
			if(this instanceof DynamicTableInput){
				// A DynamicTableInput gets the rows through setData, a SimpleTableInput through
				// its own reloadData; an invalid result clears the data.
				setData(r.getData());
			}else if(this instanceof SimpleTableInput){
				((SimpleTableInput)this).reloadData(r.getData());
			}
		}else{
			setData(null);
		}
				
		MFW.showMsg("Please Wait ...");
		return acks;
	}
	
	/**
	 * Same request without the db parameter; the current widgets are reset before the new data is
	 * set.
	 */
	protected void reloadData(String ajax_id){
		
		if(!GWTUtil.isNonNullString(ajax_id)){
			setData(null);
			return;
		}

		
		HashMap h = new HashMap();
		h.putAll(MFW.parammap);
		
		Iterator<String> iter = commonWidgets.keySet().iterator();
		while(iter.hasNext()){
			String s = iter.next();
			String val = GWTUtil.getWidgetValue(commonWidgets.get(s));
			h.put(s,val);
		}

		h.put("ajax_id",ajax_id);
		Result r = MFW.dbread.getResult(h);
		
		if(this instanceof InputAttribute){
			resetAttributes();
		}
		if(!Result.isValidResult(r)){
			setData(null);
		}else{
			setData(r.getData());
		}
	}
	
	/**
	 * Fills a GenericListBox only when it has no items, so a loaded list is not fetched again.
	 */
	protected void processBeforeShow(Widget w){
		if(w instanceof GenericListBox){
			GenericListBox g = (GenericListBox)w;
			if(g.getItemCount() < 1){
				g.updateList();
			}
		}
	}

	protected void addRefWidgets(String cn,Widget rw) {
		updateRefWidgets(cn, rw, true);
	}
	
	protected void removeRefWidgets(String cn,Widget rw) {
		updateRefWidgets(cn,rw,false);
	}
	
	/**
	 * For every widget of every attribute, adding puts cn only when absent, keeping an existing
	 * entry; removing drops cn only when the map holds rw as some value. Errors are alerted per
	 * widget and the loop goes on.
	 */
	protected void updateRefWidgets(String cn, Widget rw, boolean arr) {
		int s = attributes.size();
		
		if(s > 0){
			for(int i=0;i<s;i++){
				ColumnData cd = attributes.get(i);
				ArrayList<Widget> ww = cd.widget;
				int ws = attributes.get(i).widget.size();
				for(int j=0;j<ws;j++){
					try{
						HashMap<String,Widget> hh = cd.ref_widgets.get(ww.get(j));
						if(arr){
							if(!hh.containsKey(cn)){
								hh.put(cn,rw);
							}
						}else{
							if(hh.containsValue(rw)){
								hh.remove(cn);
							}
						}
					}catch(Throwable e){
						GWTUtil.alert("update ref widget error :: ",e);
					}
				}
			}
		}
	}
	
	/**
	 * Walks up from the button to its enclosing popup. The listener is removed before hiding, and
	 * focus goes back to parent when it can take focus, before OK saves or Cancel is forwarded.
	 */
	public void onClick(Widget sender) {
		Widget w = sender;
		while((w = w.getParent()) != null){
			if(w instanceof PopupPanel){
				break;
			}
		}
		
		//sender is gftdialog?
		if(w instanceof GFTDialog){
			GFTDialog gd = (GFTDialog)w;
			gd.removePopupListener(this);
			gd.hide();
			
			if(parent instanceof HasFocus){
				((HasFocus)parent).setFocus(true);
			}

			if(sender.equals(popupOK)){
				savePopup(gd);
			}else if(sender.equals(popupCancel)){
				onPopupClosed(gd,false);
			}
			
		}
	}

	public void onPopupClosed(PopupPanel sender, boolean autoClosed) {
		//called only for reference - not used for childDialog
	}

	/**
	 * Unwraps the layout built by displayChildDialog (dialog, ScrollPanel, KeyHandler, table) and
	 * detaches the table's key listener; any other sender or layout gives null.
	 */
	private DynamicTableInput getPopupWidget(PopupPanel sender){
		if(sender.equals(childDialog)){
			childDialog.removePopupListener(this);
			Widget w = childDialog.getWidget();
			
			if(w instanceof ScrollPanel){
				ScrollPanel sp = (ScrollPanel)w; 
				Widget r = sp.getWidget();
				if(r instanceof KeyHandler){
					KeyHandler f = (KeyHandler)r;
					Widget z = f.getWidget();
					if(z instanceof DynamicTableInput){
						DynamicTableInput vp = (DynamicTableInput)z;
						f.removeFromKeyboardListener(vp);
						return vp;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * The range 0 to Integer.MAX_VALUE covers every row.
	 */
	protected void ds2Display(){
		mfwui.lis.ds2Display(this,0,Integer.MAX_VALUE);
	}
	
	protected void display2DS(){
		mfwui.lis.display2DS(this,0,Integer.MAX_VALUE);
	}
	
	protected void clearPageValues(){
		mfwui.lis.clearPageValues(this,0,Integer.MAX_VALUE);
	}
	
	/**
	 * Returns the text before the first '<', so "Name<font ...>" gives "Name"; a caption without
	 * '<' is returned unchanged.
	 */
	public String getColCaption(String caption){
		String cap = caption;
		int indx = cap.indexOf('<');
		if(indx!= -1){
			cap = cap.substring(0,indx);
		}
		return cap;
	}
}
