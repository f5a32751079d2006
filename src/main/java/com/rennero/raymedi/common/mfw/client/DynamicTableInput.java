/*
 * Renders a grid-style input group whose column values live in each ColumnData's widget_disp_val
 * list, while only one page of InputRow widget rows is built on screen at a time. display2DS
 * copies the visible widgets into those lists and ds2Display copies them back, so page changes,
 * filtering and reads first save the on-screen edits. Rows are loaded in chunks through
 * incremental commands, the first chunk at once and the rest deferred. An optional filter keeps a
 * list of matching row indices, and in popup mode a nested table receives the real attributes
 * while this one holds read-only copies matched to a parent table through reference fields.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.ConstrainedTextBox;
import com.rennero.raymedi.common.gwt.client.DebugUtils;
import com.rennero.raymedi.common.gwt.client.FileUploader;
import com.rennero.raymedi.common.gwt.client.FormComponents;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.IntegerTextBox;
import com.rennero.raymedi.common.gwt.client.LOV;
import com.rennero.raymedi.common.gwt.client.LOVBox;
import com.rennero.raymedi.common.gwt.client.LOVListener;
import com.rennero.raymedi.common.gwt.client.RSRead;
import com.google.gwt.gen2.table.client.AbstractScrollTable;
import com.google.gwt.gen2.table.client.FixedWidthFlexTable;
import com.google.gwt.gen2.table.client.FixedWidthGrid;
import com.google.gwt.gen2.table.client.ScrollTable;
import com.google.gwt.gen2.table.override.client.HTMLTable;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONNull;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.IncrementalCommand;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class DynamicTableInput extends InputAttribute {
	/**
	 * The scroll table built by createUI; most methods here dereference it, so createUI must have
	 * run before they are called.
	 */
	public MFWInputTable mit;

	/**
	 * When set, the + and - columns and their width slots are left out of the header.
	 */
	boolean hideButtons;
	/**
	 * Comma-separated widths matched by shown column position, counting the SlNo column first when
	 * shown and the two button columns last; empty entries fall back to defaults.
	 */
	String fieldsWidth;
	boolean paging = false;
	boolean showSLNO = false;
	public boolean footer = false;
	public boolean filter = false;
	
	/**
	 * Lets reloadData refresh a table that already holds rows; otherwise only empty tables reload.
	 */
	boolean nonEmptyReload= false;
	boolean newRowAddEnter = false;
	/**
	 * When set and paging is off, setData runs each column's change, focus and lost-focus scripts
	 * on every built row after loading.
	 */
	boolean loopScript = false;
	
	//by default mode base allowed manual row add & del
	public boolean manualRowAdd = true;
	public boolean manualRowDel = true;
	boolean allowDelExistingRow = true; //to avoid del of matched child for extended types (ASM child exists cannot del ASM parent)
	
	boolean singleRow = false;
	
	String gcap = null;
	String selField;
	
	
	/**
	 * When true, LoadCommand steps through every page once after loading finishes and then returns
	 * to the first page.
	 */
	public boolean enable_page_check;
	
	private static final int DEFAULT_PAGE_SIZE = 25;
	
	/**
	 * Non-null only in popup mode; it gets the original attributes while this table keeps
	 * read-only clones, and setData forwards the same rows to it.
	 */
	DynamicTableInput pop;
	
	/* indices of corresponding field in parent, and child, for master child implementation (mcdv-mcdv links)*/
	protected ArrayList<Integer> pind = null, cind = null;
	
	/*column values of parent for master child implementation*/
	protected String pfieldvals = null;
	
	/* for master child or popup d2r wise processing .. have table listeners and listen to row additions and delete*/
	protected TreeSet<TableListener> tableListeners = null;
	
	
	protected ChildTableHandler childTableHandler;
	
	
	private String GROUP_LOAD_SQL = null;
	private String GROUP_EDIT_SQL = null;
	/**
	 * Flags come from the ;-separated key=value params string; only the exact words TRUE or FALSE,
	 * in any case, change a default, so any other value keeps it. disp_rows starts at 25, but
	 * PagingOptions.init, run when createUI builds the table, sets it again from paging.
	 */
	public DynamicTableInput(MasterFrameWorkUI mfwui,HashMap commonWidgets,ColumnData mcd){
		super(mfwui,commonWidgets,mcd);
		// With empty params every flag keeps its default.
		if(GWTUtil.isNonNullString(params))
		{
			HashMap<String, String> h = GWTUtil.separateParams(params,";","=");
			// POPUP=TRUE is removed from mcd.GROUP_PARAM in each position before the nested table
			// is built from the same mcd; for A=1;POPUP=TRUE;B=2 the first replace gives A=1;B=2,
			// and the last one collapses any doubled ; left behind. PARENT_TAB_ID must then hold
			// an integer, since Integer.parseInt throws on null or text.
			if("TRUE".equalsIgnoreCase(h.get("POPUP"))){
				mcd.GROUP_PARAM = mcd.GROUP_PARAM.replaceAll(";POPUP=TRUE","");
				mcd.GROUP_PARAM = mcd.GROUP_PARAM.replaceAll("POPUP=TRUE;","");
				mcd.GROUP_PARAM = mcd.GROUP_PARAM.replaceAll("POPUP=TRUE","");
				mcd.GROUP_PARAM = mcd.GROUP_PARAM.replaceAll(";;",";");
				setParams(mcd.GROUP_PARAM);
				pop = new DynamicTableInput(mfwui,commonWidgets,mcd);
				parent_tab_id = Integer.parseInt(h.get("PARENT_TAB_ID"));
				parent_group_name = h.get("PARENT_GROUP_NAME");
				
			}
			// The remaining flags are read from h, the map parsed before POPUP was stripped.
			if("TRUE".equalsIgnoreCase(h.get("PAGING")))
				paging = true;
			if("TRUE".equalsIgnoreCase(h.get("HIDE_BUTTONS")))
				hideButtons = true;
			if("TRUE".equalsIgnoreCase(h.get("LOOP_SCRIPT")))
				loopScript = true;
			if("TRUE".equalsIgnoreCase(h.get("SHOW_SLNO")))
				showSLNO = true;
			if("TRUE".equalsIgnoreCase(h.get("NEW_ROW_ADD_ON_ENTER")))
				newRowAddEnter = true;
			if("TRUE".equalsIgnoreCase(h.get("FOOTER")))
				footer = true;
			if("FALSE".equalsIgnoreCase(h.get("DEL_EXISTING_ROWS")))
				allowDelExistingRow = false;
			if("TRUE".equalsIgnoreCase(h.get("SINGLE_ROW")))
				singleRow = true;
			if("TRUE".equalsIgnoreCase(h.get("FILTER")))
				filter = true;
			if("TRUE".equalsIgnoreCase(h.get("NON_EMPTY_RELOAD")))
				nonEmptyReload= true;
			if("FALSE".equalsIgnoreCase(h.get("ROW_ADD")))
				manualRowAdd = false;
			// Either key turns off manual deletion.
			if("FALSE".equalsIgnoreCase(h.get("ROW_DEL")) || "FALSE".equalsIgnoreCase(h.get("DEL_ROWS")))
				manualRowDel = false;
			
			if(h.get("GCAP")!= null)
				gcap = h.get("GCAP");
			selField = h.get("SEL_FIELD");
			fieldsWidth = h.get("FIELDS_WIDTH");
		}
		this.GROUP_LOAD_SQL = mcd.GROUP_LOAD_SQL;
		this.GROUP_EDIT_SQL = mcd.GROUP_EDIT_SQL;
		disp_rows = DEFAULT_PAGE_SIZE; 
		// A TreeSet keeps listeners in their natural order, so added listeners must be mutually
		// comparable, and one that compares equal to an existing entry is not added again.
		tableListeners = new TreeSet<TableListener>();
	}
	
	
	/*
	 * The below method is useful in master child mode. It removes the existing child rows whose mcd-mcd
	 * values have no corresponding parent row, and returns true if any row was removed.
	 * 
	 * For ex. ASM example => In DYNAFORM_FIELDS, fieldname can be mapped to multiple Tables (CSC_T_COMPLAINT, CSC_T_COMPLAINT_HIST). 
	 * 						Assume 10 records exist in CSC_T_COMPLAINT, and these have records in CSC_T_COMPLAINT_HIST.
	 * 						User deletes one record from CSC_T_COMPLAINT. Therefore corresponding A,S,M should be removed 
	 * 						in CSC_T_COMPLAINT_HIST. Otherwise when user deletes from CSC_T_COMPLAINT_HIST, we can not track
	 * 						corresponding CSC_T_COMPLAINT record.
	 */
	protected boolean removeOrphanRows(){
		// Returns false at once outside popup mode, since only then is there a parent table to
		// match against.
		boolean set = false;
		if(pop== null)
			return set;
		DynamicTableInput p = (DynamicTableInput) mfwui.panel_map.get(parent_tab_id).get(parent_group_name);
		ArrayList<ArrayList<String>> cdata = getData();
		int cds = cdata.size();
		if(cds >0){ 
			// Each parent row is reduced to a key string of its reference columns taken through
			// pind, and child rows use cind, so parent and child keys line up column for column.
			ArrayList<ArrayList<String>> pdata  = p.getData();
			int pds = pdata.size();
			ArrayList<String> pstrs = new ArrayList<String>(pds);
			for(ArrayList<String> pd:pdata){
				pstrs.add(indexCSV(pind, pd));
			}
			// Walking from the last row down lets remove(cr) run without shifting rows still to be
			// checked. Example: if parent rows yield keys K1 and K2 and child rows yield K1 and
			// K3, only the K3 row is removed and true is returned.
			for(int cr = cds -1 ; cr >=0 ; cr--){								
				ArrayList<String> cd =cdata.get(cr); 
				boolean b = pstrs.contains(indexCSV(cind, cd));
				if(!b){
					cdata.remove(cr); 
					set = true;
				}
			}			
		}
		// When every child row was orphaned the list is empty and setData is skipped, so the table
		// is left unchanged here.
		if(set){
			cds = cdata.size();
			if(cds > 0)
				setData(cdata);
			/**
			 * IMP : Do not set here as it will result in more rows than intended, instead done in
			 * caller method of this one.
			 */
		}
		return set;
	}
	
	
	/**
	 * The search runs only while pind is null, so indices are worked out once; if no parent column
	 * qualifies both stay null and a later call searches again.
	 */
	private void findIndices(){
		DynamicTableInput p = (DynamicTableInput) mfwui.panel_map.get(parent_tab_id).get(parent_group_name);
		if(pind == null){
			String refFieldName = null;
			for(ColumnData cd:p.attributes){
				 // Takes the first parent column that names a child tab and group and whose
				 // REF_FIELD_NAME has an = after its first character, such as P1=C1,P2=C2.
				 if(cd.CHILD_TAB_ID > 0 && 
						GWTUtil.isNonNullString(cd.CHILD_GROUP_NAME) && GWTUtil.isNonNullString(cd.REF_FIELD_NAME) &&
						 cd.REF_FIELD_NAME.indexOf('=') > 0){
					refFieldName =  cd.REF_FIELD_NAME;
					break;
				}
			}
			if(refFieldName !=null){
				// Splits the pairs into a parent-to-child field map; keySet and values of one
				// HashMap iterate in the same order, so pind and cind entries at the same position
				// name a matching pair of columns.
				HashMap<String, String> pa = GWTUtil.separateParams(refFieldName,",","=");
				
				Collection<String> pfs = pa.keySet();
				Collection<String> cfs = pa.values();
				pind = findIndex(pfs,p.attributes);
				cind = findIndex(cfs,this.attributes);
			}
		}
	}
	
	public void addTableListener(TableListener t){
		tableListeners.add(t);
	}
	public void removeTableListener(TableListener t){
		tableListeners.remove(t);
	}
	/**
	 * Listeners are called in the TreeSet's order; newRow and removeInputRow fire these for each
	 * row they add or remove.
	 */
	public void fireRowInserted(InputRow ir){		
		for(TableListener ti:tableListeners)
			ti.onRowInserted(ir);
	}
	public void fireRowDeleted(InputRow ir){
		for(TableListener ti:tableListeners)
			ti.onRowDeleted(ir);
	}
	
	@Override
	protected void reloadData(String ajax_id) {
		// isEmpty runs display2DS first, so edits still in the on-screen widgets count when
		// deciding whether the table holds data; a non-empty table reloads only with
		// NON_EMPTY_RELOAD.
		boolean b = isEmpty();
		if(!b && !nonEmptyReload) return;
		super.reloadData(ajax_id);
	}
	
	public boolean isEmpty() {
		display2DS();
		return super.isEmpty();
	}

	/**
	 * @return the paging
	 */
	public boolean getPaging() {
		return paging;
	}
	
	
	/**
	 * Builds four parallel lists of header captions, footer widgets, filter widgets and column
	 * widths, one entry per shown column plus the SlNo and button columns, so index k of each
	 * describes the same table column.
	 */
	public void createUI(){
		ArrayList a = new ArrayList();
		ArrayList fa = new ArrayList();
		ArrayList fla = new ArrayList();
		int az = attributes.size();		
		boolean parentUpdate = false;
		
		/*Changing fields width starts here */
		String []listoffield = null;
		// Without FIELDS_WIDTH the array holds only nulls, sized for every attribute plus the SlNo
		// and two button columns, so each lookup falls back to its default.
		if(fieldsWidth != null){
				listoffield = fieldsWidth.split(",");
		}else{
			listoffield = new String[att_size + 3];
		}
		ArrayList colWidth = new ArrayList(att_size + 3);		
		int c = 0;
		if(showSLNO){
			HTML h = new HTML("SlNo");
			h.setStyleName(groupCaptionStyle == null?"gwt-Label-tab-small" : groupCaptionStyle);
			a.add(0,h);
			fa.add(0,new HTML(""));
			fla.add(0,new HTML(""));
			if(listoffield.length > 0 && GWTUtil.isNonNullString(listoffield[0]))
				colWidth.add(listoffield[0]);
			else
				colWidth.add("150");
			c++;
		}
		for(int i = 0; i < az ; ++i){
			ColumnData mcd = attributes.get(i);
			// Condition for checking canAdd/canEdit property for column
			if(FormComponents.canShow(MFW.op,mcd)){
				a.add(mcd.caption);
				fa.add(mcd.footer);
				fla.add(mcd.filter);
				if(listoffield.length > c && GWTUtil.isNonNullString(listoffield[c])){
					colWidth.add(listoffield[c]);					
					// A width that does not parse leaves COL_DISP_WIDTH unchanged but is still
					// added to colWidth as text.
					try{mcd.COL_DISP_WIDTH = Integer.parseInt(listoffield[c]);}catch (NumberFormatException e) {/*Trap this to avoid silly data setting i/p by user. */}
				}else{
					colWidth.add(mcd.COL_DISP_WIDTH +"");
				}
				c++;
			}
			if(!parentUpdate && mcd.COL_VALUE!=null && mcd.COL_VALUE.size() > 0)
				parentUpdate = true;
		}
		
		
		// Each button column defaults to a width of 50, while the SlNo column defaults to 150.
		if(!hideButtons){
			a.add(new HTML("+"));
			a.add(new HTML("-"));
			fa.add(new HTML(""));
			fa.add(new HTML(""));
			fla.add(new HTML(""));
			fla.add(new HTML(""));
			if(listoffield.length > c && GWTUtil.isNonNullString(listoffield[c]))
				colWidth.add(listoffield[c]);
			else
				colWidth.add("50");
			c++;
			if(listoffield.length > c && GWTUtil.isNonNullString(listoffield[c]))
				colWidth.add(listoffield[c]);
			else
				colWidth.add("50");			 	
			c++;
		}
			
		Widget s[] = new Widget[a.size()];
		Widget fs[] = new Widget[fa.size()];
		Widget fls[] = new Widget[fla.size()];
		
		int aaz = a.size();
		for(int i = 0 ; i < aaz ; ++i){
			s[i] = (Widget) a.get(i);
			fs[i] = (Widget) fa.get(i);
			fls[i] = (Widget) fla.get(i);
		}
		// setData(null) first builds rows from the attributes' COL_VALUE lists, or one blank row;
		// processTableDataLoad may then replace them with rows fetched from the server.
		mit = new MFWInputTable(s,fs,fls,colWidth,this);
		setWidget(0,0,mit);
		mit.setData(null); //data need not be reloaded if available, assuming retrieved data is available during reload also
		processTableDataLoad();
		// In popup mode the nested table builds its own UI, and the reference-column indices are
		// looked up against the parent group found through panel_map.
		if(pop!=null){
			pop.createUI();
			findIndices(); //find indices of ref columns in parent and child (for auto setting parent values in child tables on add)  
		}
			
	}
	
	public FocusWidget getFirstFocusWidget() {
		return mit.getFirstFocusWidget();
	}

	public void processTableDataLoad(){
		String ajax_id = null;
		//If the op is add , then load the sql1, otherwise if mode is create or op is edit/view , then load sql2
		if((null == MFW.op || "A".equalsIgnoreCase(MFW.op)) && GWTUtil.isNonNullString(GROUP_LOAD_SQL)){
			ajax_id = GROUP_LOAD_SQL;			
		}else if("C".equalsIgnoreCase(MFW.mode) || "E".equalsIgnoreCase(MFW.op) || "V".equalsIgnoreCase(MFW.op)){
			if(GWTUtil.isNonNullString(GROUP_EDIT_SQL))
				ajax_id = GROUP_EDIT_SQL;
			
		}
		
		//Conditional rendering of Table load
		if(!GWTUtil.isNonNullString(ajax_id)) return ;
		
		//Form parammap map
		HashMap map = new HashMap();
		// The request copies the shared parameter map, drops its query entry and names the SQL
		// through ajax_id; the lookup runs only when dbread is an RSRead.
		map.putAll(MFW.parammap);
		map.remove("query");
		map.put("ajax_id", ajax_id);
		if(MFW.dbread instanceof RSRead){
			RSRead rsr = (RSRead)MFW.dbread;
			JSONObject jso = rsr.getJSONObject(map);
			if(jso!= null){
				JSONValue jdv = jso.get("data");
				JSONArray jsa = jdv == null ? null : jdv.isArray();
				// A missing response, a missing data entry or an empty array falls back to
				// setData(null), which rebuilds default rows rather than leaving the table blank.
				if(jsa == null ||jsa.equals(JSONNull.getInstance()) || jsa.size()<1)
					mit.setData(null);
				else
					mit.setJSData(jsa);
			}else
				mit.setData(null);
		}
	}
	public void setData(ArrayList<ArrayList<String>>s){
		// resetFilter saves on-screen edits and clears the view before the new rows replace the
		// old ones, so stale filtered indices are not applied to them.
		mit.resetFilter();
		mit.setData(s);
		if(pop != null){
			
			/*At present t events have to be fired for each row in pop table when table is populated at one shot.*/
			pop.setData(s);
		}
		
	}
	/**
	 * method to update data for a particular row only without
	 * resetting total row count i.e assign values to data structure behind
	 * @param s values of the row taken in sequence
	 * @param row index of the row to update
	 */
	public void updateData(ArrayList<String> s, int row){
		mit.updateData(s, row);
	}
	public ArrayList<ArrayList<String>> getData(){
		// MFWInputTable.getData first saves on-screen edits before collecting rows.
		return mit.getData();
	}
	protected void addPopupWidgets(){
		// Only rows in rowData, the ones currently built as widgets, get popup widgets.
		int rz = mit.rowData.size();
		for(int i = 0 ; i < rz ; ++i){
			InputRow ir = mit.rowData.get(i);
			ir.addPopupWidgets();
		}
	}
	public void display2DS(){
		mfwui.mfw.reInitProgress();
		// Example with disp_rows 25 on page 2: s is 50 and l is 75, and with 60 stored rows e
		// becomes 60, so widgets 0 to 9 of each column feed rows 50 to 59. With paging off
		// disp_rows is Integer.MAX_VALUE, and on page 0 l equals it without overflow.
		int s = mit.po.curpage * disp_rows,l = s + disp_rows;
		int az = attributes.size();
		if(az <= 0) {
			mfwui.mfw.stopProgess();
			return;
		}
		int e = l;
		int iws =  attributes.get(0).widget_disp_val.size();
		if(e > iws) 
			e = iws;
		boolean b = false;
		
		int vs = mit.view.size();
		/*
		 * If filter option is enabled, then replace disply values with the filtered values else existing logic gets applied.
		 *  */
		if(filter && vs>0){
			// A view holding only total_rows + 1 is the no-match marker from applyFilter, so there
			// is nothing on screen to save.
			if(vs == 1 && total_rows + 1 == mit.view.get(0))	{
				mfwui.mfw.stopProgess();
				return;
			}
			// When filtered, position i picks view entry i and the value is stored at the
			// underlying row that entry names; e is capped by the number of matches.
			b = true;
			if(e>vs) e = vs;
		}
		for(int j = 0 ; j < az ; ++j){
			ColumnData mcd = attributes.get(j); 
			//If the display type is hidden and the data type is not hidden, then populate the display values without reading from UI
			if("hidden".equalsIgnoreCase(mcd.COL_DISPLAYTYPE)&& !mcd.COL_DISPLAYTYPE.equals(mcd.COL_DATATYPE))
				for(int i = s ; i < e ; ++i){
					int ii = i;
					if(b)
						ii = mit.view.get(i);
					mcd.widget_disp_val.set(ii,null);
				}
			else
				for(int i = s ; i < e ; ++i){
					Widget w = mcd.widget.get(i - s);
					int ii = i;
					if(b)
						ii = mit.view.get(i);
					String val = GWTUtil.getWidgetValue(w);
					if("CAPS".equalsIgnoreCase(mcd.COL_DISPLAYTYPE) && GWTUtil.isNonNullString(val))
						val = val.toUpperCase();
					// An empty CSC_T_COMPLAINT_ID cell takes its value from the table's
					// parent_field_values when those are present.
					if(!GWTUtil.isNonNullString(val) && mcd.COL_NAME.equals("CSC_T_COMPLAINT_ID") && mit.mainWidget.parent_field_values != null){
		        		String v = mit.mainWidget.parent_field_values.get(mcd.COL_NAME);
		        		if(GWTUtil.isNonNullString(v))
		        			val = v;
		        	}
					mcd.widget_disp_val.set(ii,val);
					/* Since updated value in hidden input won't be available, file name is taken from handler
                     * by firing asynchronous service call	
                     */
					if(w instanceof FileUploader){
						FileUpload f = (FileUpload) ((HorizontalPanel)w).getWidget(0); 
						mfwui.processFileUploadWidget(f, mcd);
					}
				}
		}
		mfwui.mfw.stopProgess();
	}
	/**
	 * The reverse of display2DS over the same page window and view mapping: stored values go into
	 * the page's widgets, then each on-screen row gets its serial number (absolute index + 1) and
	 * the even-row style is set or removed by ir.row.
	 */
	protected void ds2Display(){
		int s = mit.po.curpage * disp_rows,l = s + disp_rows;
		int az = attributes.size();
		if(az <= 0) return ;
		int e = l;
		int iws = attributes.get(0).widget_disp_val.size();
		if(e > iws) 
			e = iws;
		
		boolean b = false;		
		int vs = mit.view.size();
		if(filter && vs>0){
			if(vs== 1 && total_rows+1 == mit.view.get(0)) return;
			b = true;			
			if(e>vs) e = vs;
		}
		for(int j = 0 ; j < az ; ++j){
			ColumnData mcd = attributes.get(j); 
			for(int i = s ; i < e ; ++i){
				Widget w = mcd.widget.get(i - s);
				int ii = i;
				if(b) 
					ii = mit.view.get(i);
				GWTUtil.setWidgetValue(w, mcd.widget_disp_val.get(ii));
			}
		}
		for(int i = s ; i < e ; ++i){
			InputRow ir  = mit.rowData.get(i - s);
			if(showSLNO)
				ir.slno.setText((i+1) +"");
			if(ir.row % 2 == 0)
				mit.rf.addStyleName(ir.row,"page-option-header");
			else
				mit.rf.removeStyleName(ir.row,"page-option-header");
		}
	}
	protected void clearPageValues(){
		// Resets every widget of the current page; only the UI is cleared and widget_disp_val is
		// left as it is.
		int s = mit.po.curpage * disp_rows,l = s + disp_rows;
		int az = attributes.size();
		if(az <= 0) return ;
		int e = l;
		int iws = attributes.get(0).widget_disp_val.size(); 
		if(e > iws) 
			e = iws;
		
		boolean b = false;		
		int vs = mit.view.size();
		if(filter && vs>0){
			b = true;
			if(e>vs) e = vs;
		}
		for(int j = 0 ; j < az ; ++j){
			ColumnData mcd = attributes.get(j); 
			for(int i = s ; i < e ; ++i){
				Widget w = mcd.widget.get(i - s);
				int ii = i;
				if(b) {
					ii = mit.view.get(i);
					w = mcd.widget.get(i - s);
				}
				GWTUtil.resetWidget(w);
			}
		}
	}
	
	/**
	 * Holds one InputRow per on-screen row in rowData, at most disp_rows of them, on a
	 * FixedWidthGrid, with header rows for the group caption, paging bar, filter boxes and
	 * captions stacked above.
	 */
	public class MFWInputTable extends ScrollTable implements FocusListener, KeyboardListener, LOVListener {
		public ArrayList<InputRow> rowData = new ArrayList<InputRow>();
		DynamicTableInput mainWidget;
		FixedWidthGrid d;
		FixedWidthFlexTable h;
		FixedWidthFlexTable f;
		FlexTable tx;
		/**
		 * Underlying row indices that pass the filter, in row order; empty means no filter, and a
		 * single total_rows + 1 entry means nothing matched.
		 */
		public ArrayList<Integer> view = new ArrayList<Integer>();
		public PagingOptions po;
		LoadCommand lt;
		LoadJSCommand ljt;
		/**
		 * Header row that holds the captions; the constructor raises it past each optional row
		 * inserted above.
		 */
		private int HEADER_ROW = 0;
		HTMLTable.RowFormatter rf ;
		/**
		 * When true, filtering compares whole values case-sensitively instead of by upper-cased
		 * prefix.
		 */
		public boolean exactMatch;// For LOV values 
		
		public MFWInputTable(Widget s[],Widget fs[],Widget fls[],ArrayList widthList,Widget w){
			// The data grid starts with no rows and one column per header widget.
			super(new FixedWidthGrid(0,s.length), new FixedWidthFlexTable());
			d = getDataTable();
			h = getHeaderTable();
			rf = d.getRowFormatter();
			mainWidget = (DynamicTableInput)w;
			setSortPolicy(AbstractScrollTable.SortPolicy.DISABLED);
			setWidth("100%");
			d.setCellPadding(0);
			d.setCellSpacing(2);
			d.setBorderWidth(0);
			h.setCellPadding(0);
			h.setCellSpacing(2);
			h.setBorderWidth(0);
			if(footer){
				f=  new FixedWidthFlexTable();
				setFooterTable(f);
				f.setCellPadding(0);
				f.setCellSpacing(2);
				f.setBorderWidth(0);
			}
			DynamicTableInput.this.setBorderWidth(0);
			setHeight("100%");
			setResizePolicy(AbstractScrollTable.ResizePolicy.FIXED_WIDTH);
			int len = s.length;
			int lenWidth = widthList.size();
			boolean b = false;
			// Example of the header stack: with a caption, paging and filter, rows 0 to 3 hold the
			// caption, the paging bar, the filter boxes and the captions, and HEADER_ROW ends at
			// 3; with none of them the captions sit in row 0.
			if(gcap !=null && gcap.trim().length()>0){
				b = true;
				Label gcapw = new Label();
				gcapw.setText(gcap);
				gcapw.setStyleName("gwt-master-header1");
				
				h.insertRow(HEADER_ROW);
				HEADER_ROW++;
				
				h.setWidget(HEADER_ROW-1, 0, gcapw);
				com.google.gwt.gen2.table.override.client.FlexTable.FlexCellFormatter fcc = h.getFlexCellFormatter();
				fcc.setColSpan(HEADER_ROW-1, 0, len);
				fcc.setHorizontalAlignment(HEADER_ROW-1,0,HasHorizontalAlignment.ALIGN_CENTER);
				h.getRowFormatter().setStyleName(HEADER_ROW-1,"gwt-Label-tab-small");
			}
				//** Pagination navigation widget **//
			po = new PagingOptions(this);
				  lt = new LoadCommand(this);
				  ljt = new LoadJSCommand(this);
				if(paging){
					int cint = 0;
					if(b) cint = 1;
					h.setWidget(cint, 0, po);
					HEADER_ROW ++;
					h.insertRow(HEADER_ROW);
					com.google.gwt.gen2.table.override.client.FlexTable.FlexCellFormatter fcf = h.getFlexCellFormatter();
					fcf.setColSpan(cint, 0, len);
					fcf.setHorizontalAlignment(cint,0,HasHorizontalAlignment.ALIGN_CENTER);
					h.getRowFormatter().setStyleName(cint,"page-option-header");
				}
				
				if(filter) {
					h.insertRow(HEADER_ROW);
					HEADER_ROW ++;
				}
			
			for(int i = 0 ; i < len ; ++i){
				h. setWidget(HEADER_ROW, i, s[i]);
				// widthList needs an entry for every header column, since each is parsed as an
				// int; an empty list makes every header widget 100% wide instead.
				if(lenWidth==0)
					s[i].setWidth("100%");
				else{
					int width = Integer.parseInt(widthList.get(i).toString());
					setMinimumColumnWidth(i, width);
				}
				if(filter) {
					fls[i].setStyleName(groupCaptionStyle == null?"gwt-Label-tab-small" : groupCaptionStyle);
					h. setWidget(HEADER_ROW-1, i, fls[i]);
					
					fls[i].setStyleName("filterLostFocus");
					// Only ConstrainedTextBox filters get this key listener, so only they apply
					// the filter on Enter.
					if (fls[i] instanceof ConstrainedTextBox) 
						((ConstrainedTextBox) fls[i]).addKeyboardListener(this);
				
				}
					
				if(footer){
					fs[i].setStyleName(groupCaptionStyle == null?"gwt-Label-tab-small" : groupCaptionStyle);
					f. setWidget(0, i, fs[i]);
				}
			}
			redraw();
		}
		public void onKeyDown(Widget sender, char keyCode, int modifiers) {
			
		}
		public  void processFilter(){
			// Reads every attribute's filter text, upper-cased unless exactMatch; any non-empty
			// text applies the filter, otherwise the filter is removed.
			int s = mainWidget.attributes.size();
			
			String[] f = new String[s];
			boolean[] check = new boolean[s];
			
			boolean fil = false;
			for(int i=0;i<s;i++){
				if (!exactMatch) {
					f[i] = mainWidget.attributes.get(i).filter.getText().toUpperCase();
				}else{
					f[i] = mainWidget.attributes.get(i).filter.getText();
				}
				if(GWTUtil.isNonNullString(f[i])){ 
					fil = true;
					check[i] = true;
				}
				else
					check[i] = false;
			}
			if(fil)
				applyFilter(f,s,check);
			else
				resetFilter();
		}
		public void onKeyPress(Widget sender, char keyCode, int modifiers) {
			 // On Enter the filter runs; if nothing matches, the user is told, the sender's text
			 // is cleared and the filter runs again without it, then the table shows the first
			 // page.
			 if(keyCode == KEY_ENTER){
				 processFilter();
				 
				 /*If there are no results, the user is told so and the filter text is cleared*/
				int vz = view.size();
				if(vz == 1 && view.get(0) == total_rows + 1){
					Window.alert("No records match this criterion. Hence clearing this filter");
					GWTUtil.resetWidget(sender);
					processFilter();
				}
				
				 po.curpage = 0;
				 refreshPage();
			 }
		}
		
		private void resetFilter(){
			// display2DS must run before view is cleared, because it maps on-screen widgets to
			// rows through the current view.
			display2DS();
			view.clear();
			po.setComponentsVisible(true);
		}
		/**
		 * A row matches only when every column with filter text passes; without exactMatch, filter
		 * AB matches ABC and abc but not xab, and a null value never matches. Rows are scanned by
		 * underlying index, so view stays in row order.
		 */
		private void applyFilter(String []fil, int s, boolean check[]){
			resetFilter();
			boolean empty = true;
			for(int i = 0; i < total_rows ; ++i){
				boolean b = true;
				for(int j = 0 ; b && j < s ; ++j){
					if(check[j]){
						String v = attributes.get(j).widget_disp_val.get(i);
						if(!exactMatch) {
							if (v == null || !v.toUpperCase().startsWith(fil[j])) {
								b = false;
								break;
							}
						}else if (v == null || !v.equals(fil[j])) {
							b = false;
							break;
						}
					}	
				}
				if(b){
					this.view.add(i);
					empty = false;
				}
			}
			
			/*In case of empty result set, a single index past the last row marks the view as empty*/
			if(empty)
				view.add(total_rows + 1);
		}
		
		public void onKeyUp(Widget sender, char keyCode, int modifiers) {
			
		}
		/**
		 * While fewer than disp_rows rows exist a new InputRow is built at position i, rowInserted
		 * fires and it is counted. Once the page is full rowData[i % disp_rows] is reused, curpage
		 * moves to the page of absolute row ro and one row of values is appended through loadData;
		 * with disp_rows 25 on page 1 and i 3, ro is 28 and row 3 is reused.
		 */
		public InputRow newRow(int i){
			InputRow r = null;
			
			if(total_rows < disp_rows){
				 r = new InputRow();			
				 r.row = i;
				 rowData.add(i,r);
				 r.createRow(mainWidget,this);  
				 fireRowInserted(r);
				 
				 total_rows++;
			}
			else{
				 int ro = disp_rows * po.curpage + i;
				 int dr = i % disp_rows ;
				 r = rowData.get(dr);
				 po.curpage = ro/disp_rows;	
				 
				 /* The page holding the new row is re-rendered by loading just that row,
				  * instead of redrawing the current page. */
				loadData(ro,ro+1,att_size,null);			 
			}
			// With an active filter, stored indices at or above i are raised by one and i is
			// inserted into view, keeping view aligned with the shifted rows.
			int vs = view.size();
			if(filter && vs >0){
				for(int q=0;q<vs;q++)
					if(i<=view.get(q))
						view.set(q,view.get(q)+1);
				view.add(disp_rows * po.curpage + i,i);
			}
			if(r.first_widget != null)
				r.first_widget.setFocus(true);
			return r;
		}
		/**
		 * method to reset data; Used by logic only, no UI affect
		 * @param s
		 * @param row
		 */
		public void updateData(ArrayList<String> s, int row){
			// Empty or null entries leave that column's stored value unchanged; s needs one entry
			// per attribute.
			int az = mainWidget.attributes.size();
			for(int k = 0 ; k< az ; ++k){
				String sk = s.get(k); 
				if(GWTUtil.isNonNullString(sk))
					mainWidget.attributes.get(k).widget_disp_val.set(row,sk);
			}
		}
		/**
		 * Clears attributes and rows and detaches the table while rows are built, re-attaching it
		 * at cell 0,0 afterwards. The row count is the array size, else the first column's
		 * COL_VALUE size, else 1, so a null array still yields one blank row; if that lookup
		 * throws, the exception is logged and the count stays 1.
		 */
		public void setJSData(JSONArray data){
			resetAttributes();
			InputRow.count = 0;
			InputRow.t_time = 0;
			
			removeFromParent();
			d.resizeRows(0);
			
			rowData.clear();
			
			total_rows = 0 ;
			int s = 1;
			if(data != null)
				s = data.size();
			else {
				try{
					s = attributes.get(0).COL_VALUE.size();
					if(s == 0)
						s = 1;
				}catch (Throwable e) {
					GWTUtil.logger.log(DebugUtils.getStacktraceAsString(e));
				}
				
			}
			
			ljt.data = data;
			ljt.to = s;
			// The first chunk loads now; execute returns true while rows remain, and
			// DeferredCommand keeps calling it until it returns false.
			boolean b = ljt.execute();
			if(b) DeferredCommand.addCommand(ljt);
			mainWidget.setWidget(0,0,this);
			
		}
		/**
		 * Same sequence as setJSData for lists of string rows; an empty list sets the count to
		 * zero and loads no rows, while null gives at least one.
		 */
		public void setData(ArrayList<ArrayList<String>> data){
			resetAttributes();
			InputRow.count = 0;
			InputRow.t_time = 0;
			
			removeFromParent();
			d.resizeRows(0);
			
			rowData.clear();
			
			total_rows = 0 ;
			int s = 1;
			if(data != null)
				s = data.size();
			else {
				try{
					ColumnData cd = attributes.get(0);
					if(cd.COL_VALUE != null)
						s = cd.COL_VALUE.size();
					if(s == 0)
						s = 1;
				}catch (Throwable e) {
					GWTUtil.logger.log(DebugUtils.getStacktraceAsString(e));
				}
				
			}
			
			lt.data = data;
			lt.to = s;
			boolean b = lt.execute();
			if(b) DeferredCommand.addCommand(lt);
			mainWidget.setWidget(0,0,this);
			// Without paging disp_rows is Integer.MAX_VALUE, so the first execute has already
			// built every row when the scripts run.
			if(loopScript && !paging)
				processLoopScript();
			
		}
		private void processLoopScript(){
			// Runs each column's change, focus and lost-focus scripts against that column's widget
			// in every built row, in row then column order.
			int rz = rowData.size();
			int az =  mainWidget.attributes.size();
			for(int i = 0 ; i < rz ; ++i){
				for(int j = 0 ; j < az ; ++j){
					ColumnData mcd = mainWidget.attributes.get(j);
					if (GWTUtil.isNonNullString(mcd.COL_CHANGE_SCRIPT))
						mfwui.lis.processScript(mcd.widget.get(i),mainWidget,mcd.COL_CHANGE_SCRIPT, "COL_CHANGE_SCRIPT");
					if (GWTUtil.isNonNullString(mcd.COL_FOCUS_SCRIPT))
						mfwui.lis.processScript(mcd.widget.get(i),mainWidget,mcd.COL_FOCUS_SCRIPT, "COL_FOCUS_SCRIPT");
					if (GWTUtil.isNonNullString(mcd.COL_L_FOCUS_SCRIPT))
						mfwui.lis.processScript(mcd.widget.get(i),mainWidget,mcd.COL_L_FOCUS_SCRIPT, "COL_L_FOCUS_SCRIPT");
				}
			}
		}
		/**
		 * Loads absolute rows st up to e. Rows that still fit on the first page get widgets
		 * through newRow, which counts them; later rows only append stored values per column, from
		 * data, else the head of COL_VALUE, else null, and are counted here.
		 */
		public void loadData(int st,int e,int az,ArrayList<ArrayList<String>> data){
			for(int i = st ; i < e ; ++i ){
				if(total_rows < disp_rows){
					InputRow ir = newRow(i);
					ir.existingDataRow = true;
					if(data != null){
						ir.setData(data.get(i));						
						for(int j = 0 ; j < az ; ++j)
							mainWidget.attributes.get(j).widget_disp_val.set(i,data.get(i).get(j));		
						
					}
				}else{
					for(int j = 0 ; j < az ; ++j){
						if(data != null){
							mainWidget.attributes.get(j).widget_disp_val.add(data.get(i).get(j));						
							
						}
						else{
							
							ColumnData mcd = mainWidget.attributes.get(j);
							ArrayList<String> s = null;
							// remove(0) consumes the default values, so each later row takes the
							// next one.
							if(mcd.COL_VALUE != null && mcd.COL_VALUE.size() > 0 && ((s = mcd.COL_VALUE.remove(0)) !=null))
								mainWidget.attributes.get(j).widget_disp_val.add(i, s.get(0));
							else
								mainWidget.attributes.get(j).widget_disp_val.add(i, null);
						}
					}
					total_rows++;
				}
				// Each time the count reaches a whole page, that page is redrawn if it is the
				// current one, otherwise only the paging labels update; with disp_rows 25 on page
				// 0, row 25 redraws the page and row 50 only calls po.refresh(50).
				if(total_rows % disp_rows == 0){
					if(total_rows/disp_rows == po.curpage+1)
						refreshPage();
					else
						po.refresh(total_rows);
				}
			}
		}
		private ArrayList<String> getRowValues(JSONValue jv){
			// Each element of the JSON data must itself be a JSON array of column values.
			return GWTUtil.getArrayList((JSONArray) jv);
		}
		/**
		 * Mirrors loadData for JSON rows; in the appending branch a row is converted to strings
		 * once per column.
		 */
		private void loadJSData(int st, int e, int az, JSONArray data) {
			for(int i = st ; i < e ; ++i ){
				if(total_rows < disp_rows){
					InputRow ir = newRow(i);
					ir.existingDataRow = true;
					if(data != null){
						ArrayList<String> rd = getRowValues(data.get(i));
						ir.setData(rd);						
						for(int j = 0 ; j < az ; ++j)
							mainWidget.attributes.get(j).widget_disp_val.set(i,rd.get(j));		
						
					}
					
				}else{
					for(int j = 0 ; j < az ; ++j){
						if(data != null){
							ArrayList<String> rd = getRowValues(data.get(i));
							mainWidget.attributes.get(j).widget_disp_val.add(rd.get(j));						
							
						}
						else{
							ColumnData mcd = mainWidget.attributes.get(j);
							ArrayList<String> s = null;
							if(mcd.COL_VALUE != null && mcd.COL_VALUE.size() > 0 && ((s = mcd.COL_VALUE.remove(0)) !=null))
								mainWidget.attributes.get(j).widget_disp_val.add(i, s.get(0));
							else
								mainWidget.attributes.get(j).widget_disp_val.add(i, null);
						}
					}
					total_rows++;
				}
				if(total_rows % disp_rows == 0){
					if(total_rows/disp_rows == po.curpage+1)
						refreshPage();
					else
						po.refresh(total_rows);
				}
			}
			
		}
		public void onFocus(Widget sender) {

		}
		public void onLostFocus(Widget sender) {
			// Saves the edited value and refreshes its column footer when a cell loses focus.
			updateFooter(sender);
		}
		public void highlight(int rowno,String style){
			FixedWidthGrid formating = getDataTable();
			HTMLTable.RowFormatter format = formating.getRowFormatter();
			// setStyleName replaces the row's existing styles rather than adding one.
			format.setStyleName(rowno,style);
		}
		public void clearHighlight(){
			// Sets every data grid row back to gwt-FocusLostStyle.
			FixedWidthGrid formating = getDataTable();
			HTMLTable.RowFormatter format = formating.getRowFormatter();
			int size = formating.getRowCount();
			for (int k = 0; k < size; k++) 
				{
				format.setStyleName(k,"gwt-FocusLostStyle");
			}			
		}
		
		/**
		 * Renumbers rows from index rval so InputRow.row matches its position in rowData, which
		 * removeInputRow relies on. The first row's delete button is disabled while exactly one
		 * row remains, then the page is redrawn.
		 */
		public void updateRows(int rval){
			int rs = rowData.size();
			for(int i=rval;i<rs; i++){
				InputRow ir = rowData.get(i);				
				ir.row = i;
			}			
			if(total_rows == 1){
				rowData.get(0).del.setEnabled(false);
			}
			else if(total_rows > 1){
				rowData.get(0).del.setEnabled(true);
			}
			refreshPage();
			redraw();
		}
		private void refreshFooter(){
			if(footer){
				int s = mainWidget.attributes.size();
				for(int i = 0 ; i< s ; ++i){
					ColumnData mcd = mainWidget.attributes.get(i);
					mcd.updateFooter();
				}
			}
		}
		/**
		 * Rebuilds the grid for the current page from rowData's widgets, then fills values through
		 * ds2Display; rs is the number of filter matches, or all stored rows. With 60 rows and
		 * disp_rows 25 the last page is 60/25 = 2, so page 2 shows rows 50 to 59 in 10 grid rows;
		 * with 50 rows 50 % 25 is 0 and the last page is 1.
		 */
		public void refreshPage(){
			if(mainWidget.attributes.size()<=0) return ;
			mfwui.mfw.reInitProgress();
			
			d.resizeRows(0);
			
			int rs = view.size();
			// The no-match marker hides the paging controls, shows No records found and clears
			// view, so the next refresh shows every row.
			if(rs==1 && total_rows+1 == mainWidget.mit.view.get(0)) {
				po.setComponentsVisible(false);
				po.num_rows.setText("No records found");
				redraw();
				mfwui.mfw.stopProgess();
				view.clear();
				return;
			}
			
			int rds = mainWidget.attributes.get(0).widget_disp_val.size();
			if(rs < 1 )
				rs = rds ;
			
				int iv = po.curpage * disp_rows;
				int fv = iv + disp_rows;
				
				int lp = rs/disp_rows ;
				if(rs % disp_rows ==0) lp--;
				if(lp == po.curpage){
					fv = rs;
				}
				int c = fv - iv ;
				d.resize(c,h.getColumnCount());
				
				int nv = 0;
				for(int i = 0; i < c ; ++i){
					InputRow ir = rowData.get(i);
					nv = ir.dispwidgets.size();
					for(int k = 0 ; k < nv ; ++k){
						Widget w = ir.dispwidgets.get(k);
						processBeforeShow(w);
						d.setWidget(i,k, w);
					}
				}
				ds2Display();
				po.refresh(rs);
				refreshFooter();
			mfwui.mfw.stopProgess();
		}
		
		// To populate the grid values as Array List
		public ArrayList<ArrayList<String>> getData()
		{
			// Saves on-screen edits first, then turns the per-column lists into one list per row;
			// columns a=[1,2] and b=[x,y] give rows [1,x] and [2,y].
			display2DS();
			ArrayList<ArrayList<String>> a=new ArrayList<ArrayList<String>>();
			ArrayList<String> aa;
			int az=mainWidget.attributes.size();
			for(int i=0;i< mainWidget.total_rows;i++){
				aa = new ArrayList<String>();
				for(int j = 0 ; j < az ; ++j)
					aa.add(mainWidget.attributes.get(j).widget_disp_val.get(i));
				a.add(aa);
			}
			return a;
		}
		
		public FocusWidget getFirstFocusWidget() {
			// Throws when rowData is empty, and the cast needs the first widget to be a
			// FocusWidget.
			return (FocusWidget) rowData.get(0).first_widget;
		}
		
		public void setFirstFocusWidget(FocusWidget widget) {
		}
		
		/**
		 * i is used as a view position while a filter is active and as the row index otherwise;
		 * the view entry is removed and the entries after it drop by one, matching the rows that
		 * shift down once underlying row ii is gone.
		 */
		public void delInputRow(int i){
			int vs = view.size();
			
			int ii = i;
			if(vs > 0){	
				ii = view.get(i);	
				view.remove(i);
				for(int q=i;q<vs-1;q++)
					view.set(q,view.get(q)-1);
			}
			// When every row fits on one page the InputRow itself is removed; otherwise only the
			// stored values at ii are removed from each column.
			if(total_rows <= disp_rows){
				InputRow ir = rowData.get(i % disp_rows);
				removeInputRow(ir);
			}
			else{
				int az = mainWidget.attributes.size();
				for(int j = 0 ; j < az ; ++j)					
					mainWidget.attributes.get(j).widget_disp_val.remove(ii);
			}
			total_rows--;
			/* Goto the prior page if this is the last row */
			if(total_rows <= i){
				po.curpage = (i - 1)/disp_rows;
			}
			else if(vs - 1 <= i){
				po.curpage = (i - 1)/disp_rows;
			}
		}
		public void delInputRow(InputRow ir){
			// The absolute index comes from the current page and the row's on-screen position; row
			// 4 on page 1 with disp_rows 25 is index 29.
			int i = disp_rows * po.curpage + ir.row;
			int vs = view.size();
			int ii = i;
			if(vs > 0){
				ii = view.get(i);
				view.remove(i);
				for(int q=i;q<vs-1;q++)
					view.set(q,view.get(q)-1);
			}
			if(total_rows <= disp_rows)
				removeInputRow(ir);
			else{
				int az = mainWidget.attributes.size();
				for(int j = 0 ; j < az ; ++j)					
					mainWidget.attributes.get(j).widget_disp_val.remove(ii);
			}
			total_rows--;
			/* Goto the prior page if this is the last row */
			if(total_rows <= i){
				po.curpage = (i - 1)/disp_rows;
			}
			else if(vs - 1 <= i){
				po.curpage = (i - 1)/disp_rows;
			}
		}
		/**
		 * Clears every child linked to the row's widgets, found through wc_map, then removes the
		 * entry at ir.row and fires rowDeleted; an emptied table gets one blank row back through
		 * newRow(0).
		 */
		private void removeInputRow(InputRow ir){						
			Iterator<Widget> iter = ir.local_widgets.values().iterator(); 
			while(iter.hasNext()){
				Widget w = iter.next();
				ColumnData mcd = mfwui.wc_map.get(w);
				clearChild(mcd, w);
			}
			rowData.remove(ir.row);
			fireRowDeleted(ir);
			
			int z = rowData.size(); 
			/*
			 * If there are no rows left in the grid then a new blank one
			 * is added
			 */
			if(z == 0)
				newRow(0);
		}
				
		public void setButtons(InputRow ir){
			// Adds the row's add and delete buttons to dispwidgets only when the last two caption
			// cells read + and -, and does nothing before the caption row exists.
			if(h.getRowCount()<=HEADER_ROW) return;
			int len = h.getCellCount(HEADER_ROW);
			if(len - 2 >= 0)
				if(((HTML)h.getWidget(HEADER_ROW,len -2)).getHTML().equals("+"))
					ir.dispwidgets.add(ir.add);
			if(len - 1 >=0)
				if(((HTML)h.getWidget(HEADER_ROW,len -1)).getHTML().equals("-"))
					ir.dispwidgets.add(ir.del);
		}
		
		public void onOpened(LOV l) {

		}
		
		public void onOpening(LOV l) {
		}
		public void onExited(LOV l) {

		}
		public void onSelected(LOV l) {
			// Only LOVBox targets update their footer after a selection.
			FocusWidget fw = l.getTarget();
			if(fw instanceof LOVBox){
				updateFooter(fw);
			}
		}
	
	}
/**
 * Stores the current value of the widget and updates the footer of its column
 * @param sender
 */
	private void updateFooter(Widget sender) {
		// A widget's position in its column list is page-relative, so the page offset is added;
		// position 3 on page 2 with disp_rows 25 is row 53. Widgets missing from wc_map or from
		// the column's list are ignored.
		ColumnData mcd = mfwui.wc_map.get(sender);
		if(mcd != null){
			int i = mcd.widget.indexOf(sender);
			if(i >=0){
				i += disp_rows*mit.po.curpage;
				mcd.widget_disp_val.set(i, GWTUtil.getWidgetValue(sender));
				mcd.updateFooter();
			}			
			
		}
	}
	/**
	 * Loads rows in chunks of disp_rows, starting from total_rows, until to rows exist; az is the
	 * attribute count when the table was built.
	 */
	private class LoadCommand implements IncrementalCommand {		
		ArrayList data;
		int to;
		MFWInputTable mit;
		int az;
		LoadCommand(MFWInputTable mi){
			mit = mi;
			az = attributes.size();			
		}
		
		public boolean execute(){
			try{
				int e = total_rows + disp_rows ;
				if(e > to)
					e = to;
				mit.loadData(total_rows, e, az, data);
				// After the last chunk the rows are renumbered and the page redrawn, then the
				// optional page stepping runs.
				if(total_rows >= to){
					mit.updateRows(to);
					dataLoadCompleted();
				}
				return total_rows < to;
			}catch(Exception e){
				GWTUtil.alert("Exception while loading data in background when row count  = "+total_rows+"----"+to+". Hence stopping to load data" ,e);
				return false;
			}
		}
		
		/**
		 * Clicks next once per page after the first and then first, so each page is shown once;
		 * with 60 rows and disp_rows 25, pc is 2.
		 */
		private void dataLoadCompleted() {
			if(enable_page_check){
				int pc = to/disp_rows;
				if(to % disp_rows == 0)
					pc--;
				MFW.showMsg("Please Wait ...");
				for(int i = 0 ; i < pc ; ++i)
					mit.po.onClick(mit.po.next);
				if(mit.po.curpage != 0)
					mit.po.onClick(mit.po.first);
				MFW.hideMsg();
			}
		}
	}
	/**
	 * Same chunking for JSON rows, without the page stepping.
	 */
	private class LoadJSCommand implements IncrementalCommand {		
		JSONArray data;
		int to;
		MFWInputTable mit;
		int az;
		LoadJSCommand(MFWInputTable mi){
			mit = mi;
			az = attributes.size();			
		}
		public boolean execute(){
			try{
				int e = total_rows + disp_rows ;
				if(e > to) 
					e = to;
				mit.loadJSData(total_rows, e, az, data);
				if(total_rows >= to)
					mit.updateRows(to);				
			}catch(Exception e){
				GWTUtil.alert("Exception while loading data in background when row count  = "+total_rows+"----"+to+". Hence stopping to load data" ,e);				
				return false;
			}
			return total_rows < to;
		}
	}
	/**
	 * Navigation bar; curpage is the zero-based page shared by the row methods above.
	 */
	public class PagingOptions extends Composite implements ClickListener,ChangeListener {
		Button first = new Button(),prev = new Button(),next = new Button() ,last = new Button() ;		
		IntegerTextBox page = new IntegerTextBox();
		IntegerTextBox count = new IntegerTextBox();
		Label num_pages = new Label(),num_rows = new Label(),show_pages = new Label("Showing page(s)"),of = new Label(" of ");
		public int  curpage = 0;
		MFWInputTable mit;
		public PagingOptions(MFWInputTable mi){
			mit = mi;
			page.setVisibleLength(5);
			FlexTable fp = new FlexTable();
	        fp.setBorderWidth(0);
	        fp.setWidget(0, 0, first);
	        fp.setWidget(0, 1, prev);
	        fp.setWidget(0, 2, show_pages);
	        fp.setWidget(0, 3, page);
	        fp.setWidget(0, 4, of);
	        fp.setWidget(0, 5, num_pages);
	        fp.setWidget(0, 6, next);	        
	        fp.setWidget(0, 7, last);
	        fp.setWidget(0, 8, num_rows);
	        
	        first.setWidth("23px");
	        first.setHeight("14px");
	        last.setWidth("23px");
	        last.setHeight("14px");
	        next.setWidth("23px");
	        next.setHeight("14px");
	        prev.setWidth("23px");
	        prev.setHeight("14px");
	        show_pages.setStyleName("page-option-label");
	        of.setStyleName("page-option-label");
	        num_pages.setStyleName("page-option-label");
	        num_rows.setStyleName("page-option-label");
	        page.setTextAlignment(TextBoxBase.ALIGN_CENTER);
	        count.setTextAlignment(TextBoxBase.ALIGN_CENTER);
	        
	        first.addClickListener(this);
	        prev.addClickListener(this);
	        next.addClickListener(this);
	        last.addClickListener(this);
	       
	        page.addChangeListener(this);
	        initWidget(fp);
	        init();
		}
		/**
		 * num_rows stays visible so it can carry the No records found text.
		 */
		private void setComponentsVisible(boolean b){
			next.setVisible(b);	//Start: This is for hide of paging if no result found
			first.setVisible(b);
	        prev.setVisible(b);
	        last.setVisible(b);
	        page.setVisible(b);	        
	        num_pages.setVisible(b);
	        show_pages.setVisible(b);
	        of.setVisible(b);		//End: This is for hide of paging if no result found
		}
		/**
		 * Without paging disp_rows is Integer.MAX_VALUE, so the whole table is one page.
		 */
		private void init(){
			curpage = 0;
			if(paging)
				disp_rows = DEFAULT_PAGE_SIZE;
			else
				disp_rows = Integer.MAX_VALUE;
		}
		/**
		 * Sets button states and labels for rs rows, with lp the last zero-based page. With rs 60,
		 * disp_rows 25 and curpage 2, lp is 2, next and last are disabled, and the text reads
		 * Showing row(s) 51 to 60 of 60.
		 */
		private  void refresh(int rs){
			int lp = rs / disp_rows;
			if(rs % disp_rows == 0)
				lp--;
			if(curpage == lp){
				next.setEnabled(false);
				last.setEnabled(false);
				next.setStyleName("nb-disable");
				last.setStyleName("lb-disable");
			}else{
				next.setEnabled(true);
				last.setEnabled(true);
				next.setStyleName("nb-enable");
				last.setStyleName("lb-enable");
			}
			if(curpage == 0){
				first.setEnabled(false);
				prev.setEnabled(false);
				first.setStyleName("fb-disable");
				prev.setStyleName("pb-disable");
			}else {
				first.setEnabled(true);
				prev.setEnabled(true);
				first.setStyleName("fb-enable");
				prev.setStyleName("pb-enable");				
			}	
			page.setText((curpage + 1) +"");
			num_pages.setText((lp + 1)+"");
			int iv = curpage * disp_rows + 1;
			int fv = (curpage+1)*disp_rows;
			if(rs < fv)
				fv = rs;
			num_rows.setText("Showing row(s) "+ iv +" to "+fv+" of "+rs);
		}
		public void onClick(Widget w) {
			try{
				// The typed page must lie between 1 and stored rows / disp_rows + 1 before any
				// move; the current page's edits are then saved, since refreshPage redraws from
				// stored values.
				int z = Integer.parseInt(page.getText()) -1;
				int rs = attributes.get(0).widget_disp_val.size() / disp_rows;
				if( 0 > z || z > rs ){
					Window.alert("To view any page, please enter a valid number greater than 0  which is less than "+ (rs+1) +" and then use navigation buttons");
					return;
				}
			}catch (Exception e) {
				Window.alert("To view any page, please enter a valid number greater than 0  and then use navigation buttons");
				return;
			}
			display2DS();
			if(w.equals(next))
				curpage++;
			else if(w.equals(last)){
				// When filtered the match count is used, so last lands on the last page of
				// matches.
				int rs = mit.view.size();
				if(rs<1)
					rs = attributes.get(0).widget_disp_val.size();
				curpage = rs/disp_rows;
				if(rs % disp_rows ==0) 
					curpage--;
			}
			else if(w.equals(prev))
				curpage--;
			else if(w.equals(first))
				curpage = 0;
			// The zero-based value shown here is normally rewritten as curpage + 1 when
			// refreshPage calls refresh.
			page.setText(curpage + "");
			mit.refreshPage();
		}
		public void onChange(Widget sender) {
			// Edits are saved before curpage changes so they go to the page being left; an
			// out-of-range or non-numeric entry restores the previous page.
			if(sender.equals(page)) {
				int cur = curpage;
				try{
					display2DS();
					curpage = Integer.parseInt(page.getText()) - 1;
					int rs = attributes.get(0).widget_disp_val.size()/disp_rows;
					if(0 <= curpage && curpage <= rs)
						mit.refreshPage();
					else{
						Window.alert("To view any page, please enter a valid number greater than 0  which is less than "+(rs+1));
						curpage = cur;
					}
				}catch (Exception e) {
					Window.alert("Please enter a valid page number");
					curpage = cur;
				}
			}
		}
	}
	
	// populate data from selected row or all grid
	protected ArrayList<String> getSelectedData(ArrayList<String> a)
	{
		// Without SEL_FIELD, or when that column is not found, a is returned as is; otherwise a
		// copy is filtered, matched to a by index and trimmed from the last entry down so earlier
		// indices stay valid. Selection values [true, 0, false, 1] keep positions 0 and 3; text
		// that is neither false nor a number, including null, is kept because the parse exception
		// is caught.
		ArrayList<String> send=a;
		//Removing values where value in selected field is false or numeric 0
		if(GWTUtil.isNonNullString(selField)){
			ColumnData mcd = attribute_map.get(selField);
			if(mcd != null){
				send = new ArrayList<String>(a);
				int z = mcd.widget_disp_val.size() - 1;
				for(int i = z ; i>= 0 ; --i){
						String v = mcd.widget_disp_val.get(i);
						if("false".equalsIgnoreCase(v))
							send.remove(i);
						else
							try{
								double d = Double.parseDouble(v);
								if(d==0)
									send.remove(i);
							}catch (Exception e) {
								//Trap this  to avoid any except in strings..
							}
							
				}
			}
		}
		
		return send;
	}
	
	@Override
	public void addAttribute(ColumnData attribute) {
		// In popup mode this table keeps a clone with add and edit enabling and editing switched
		// off, while the nested table receives the original attribute.
		if(pop!=null)
		{ //if popup, always link parent pu attrib as master to child pu attrib as detail 
			
			ColumnData cd = attribute.cloneInstance();
			cd.COL_ADD_ENABLE = false;
			cd.COL_ADD_EDITABLE = false;
			cd.COL_EDIT_ENABLE = false;
			cd.COL_EDIT_EDITABLE = false;
			super.initAttribute(cd);
			this.attributes.add(cd);
			pop.addAttribute(attribute);
		}	else
			super.addAttribute(attribute);
	}
	@Override
	public void addAttribute(int i,ColumnData attribute) {
		// Same split as the single-argument version, inserting at position i in both tables.
		if(pop!=null)
		{ //if popup, always link parent pu attrib as master to child pu attrib as detail 
			
			ColumnData cd = attribute.cloneInstance();
			cd.COL_ADD_ENABLE = false;
			cd.COL_ADD_EDITABLE = false;
			cd.COL_EDIT_ENABLE = false;
			cd.COL_EDIT_EDITABLE = false;
			super.initAttribute(cd);
			this.attributes.add(i,cd);
			pop.addAttribute(i,attribute);
		}	else
			super.addAttribute(i,attribute);
	}
}
