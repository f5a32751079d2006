/*
 * Holds one column's settings as public fields. It also holds the widgets that show that column's
 * values on screen. setValues fills the settings from parallel lists of column names and string
 * values. It looks each name up in a static name-to-number table, built by the first constructor
 * call, then switches on the number to parse the text into a string, int or boolean field. A
 * static resource table, keyed by lower-cased key, supplies captions and messages with parameters
 * filled in. The widget methods toggle visibility, write a sum or count into the footer and join
 * widget values into a quoted list.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Being IsSerializable lets GWT RPC carry instances between client and server. Only the settings
 * fields are meant to be filled by setValues. The widget fields are set by callers at run time.
 */
public class ColumnData implements IsSerializable {

	/**
	 * Maps each column name, exactly as written in upper case, to the case number used in
	 * setValues. It is shared by all instances and stays null until the first constructor call
	 * fills it.
	 */
	private static HashMap colmap = null;
	/**
	 * One resource table shared by every instance. Callers go through addResourceItem and
	 * getResourceItem, which lower-case keys so that lookups ignore case.
	 */
	private static ApplicationResourceInfo applResource = new ApplicationResourceInfo();
	
	public String MST_TABLENAME;
	public int PARENT_CODE;
	public String MST_MAINCOL;
	public String RELOAD_URL;
	public String PARENT_WINRELOAD_URL;	
	public String CODE_TAG_ADD;
	public String CODE_TAG_EDIT;

	public String G_LOAD_SCRIPT;
	public String G_SAVE_SCRIPT;
	
	public String MST_EDITSQL;
	
	public String EDITSQL_DISP_COL;
	public String EDITSQL_DISP_COL_CAPT;
	
	public String VIEWSQL_DISP_COL;
	public String VIEWSQL_DISP_COL_CAPT;
	
	public int EDIT_DISP_TABLE_ID;
	public int EDIT_DISP_ATT_ID;
	public String MST_NOTE;
	public String MST_EDIT_VAL_SQL;
	public String MST_LOAD_SQL;
	public String MST_VIEWSQL;
	public String GROUP_EDIT_SQL;
	public String GROUP_LOAD_SQL;
	public String EXTRA_PROCESS;
	public String MAIN_PARENT_KEY_FIELD;
	public String MASTER_NAME;
	public String CSS_FILE;
	public String ATT_TABLE;
	public LOV lov;
	public String LOV_PARAM;
	public int ATTRIB_ID;
	public int MST_ID;
	public int TABLE_ID;
	public int TAB_ID;
	public String MST_CHECKUNIQ_FILEDS;
	public int COL_USR_TAB_ORDER;
	public int GROUP_ID;
	public String COL_NAME;
	public boolean COL_UNIQID;
	public String COL_CAPTION;
	public String COL_APPL_RESOURCE;
	public int COL_DISP_WIDTH;
	public boolean COL_FETCHDATA;
	public String COL_DISPLAYTYPE;
	public String COL_DISPLAYFORMAT;
	public String COL_DATATYPE;
	public int COL_LENGTH;
	public String COL_MAXVAL;
	public String COL_STYLE;
	public String AJAX_CONST_SRC;
	public String QUICK_ADD_URL;

	/**
	 * A null key is dropped silently. Any other key is lower-cased first, so "Save" and "SAVE"
	 * store into the same entry and the later call wins.
	 */
	public static void addResourceItem(String key, String value){
		if(key==null){
			return;
		}		
		applResource.addResourceItem(key.toLowerCase(), value);
	}

	/**
	 * The key is lower-cased to match addResourceItem. A null key returns null without touching
	 * the table. An unknown key returns whatever the resource table gives for a missing entry.
	 */
	public static String getResourceItem(String key){
		if(key==null){
			return null;
		}
		return applResource.getResourceItem(key.toLowerCase());
	}
	 
	/**
	 * Looks up the message, then replaces each "{n}" with param.get(n). For example, "Row {0} of
	 * {1}" with ["3","10"] becomes "Row 3 of 10". A placeholder with no matching list entry is
	 * left as it stands.
	 */
	public static String getResourceItem(String key, ArrayList<String> param){
		
		if(key==null){
			return null;
		}		
		String paramVal = applResource.getResourceItem(key.toLowerCase());

		// Substitution runs only when the key was found. The loop reads param only on this path,
		// so param is not touched for an unknown key.
		if(paramVal!=null){
			int count = param.size();
			for (int lp = 0; lp < count; lp++) {
				String val = param.get(lp);
				// replaceAll treats its first argument as a regular expression, so the braces are
				// escaped to match the literal text "{0}", "{1}" and so on.
				paramVal = paramVal.replaceAll("\\{"+lp+"\\}", val);
			}
		}
			
		// The result goes through GWTUtil.convertStrToUnicode both when the key was found and when
		// it was not.
		return GWTUtil.convertStrToUnicode(paramVal);
	}

	/**
	 * The first instance builds the shared name-to-number table. Later instances reuse it, so
	 * setValues works on any instance once one has been created.
	 */
	public ColumnData(){
		if(colmap==null){
			colmap = new HashMap();
			initColumndataHashMap();
		}
	}
	/**
	 * Numbers are handed out in put order, starting at 1, and every one must match a case label in
	 * setValues. Inserting or removing an entry anywhere but the end shifts every later number, so
	 * the switch must be renumbered with it. Appending a new name and adding a matching case is
	 * the change that leaves existing numbers alone.
	 */
	private void initColumndataHashMap(){
		int count=1;
		colmap.put("MST_TABLENAME",count++);
		colmap.put("PARENT_CODE",count++);
		colmap.put("MST_MAINCOL",count++);
		colmap.put("RELOAD_URL",count++);
		colmap.put("PARENT_WINRELOAD_URL",count++);
		colmap.put("CODE_TAG_ADD",count++);
		colmap.put("ATT_TABLE",count++);
		colmap.put("CODE_TAG_EDIT",count++);
		colmap.put("G_LOAD_SCRIPT",count++);
		colmap.put("G_SAVE_SCRIPT",count++);
		colmap.put("MST_EDITSQL",count++);
		colmap.put("EDITSQL_DISP_COL",count++);
		colmap.put("EDITSQL_DISP_COL_CAPT",count++);
		colmap.put("VIEWSQL_DISP_COL",count++);
		colmap.put("VIEWSQL_DISP_COL_CAPT",count++);
		colmap.put("EDIT_DISP_TABLE_ID",count++);
		colmap.put("EDIT_DISP_ATT_ID",count++);		
		colmap.put("MST_EDIT_VAL_SQL",count++);
		colmap.put("MST_LOAD_SQL",count++);
		colmap.put("MST_VIEWSQL",count++);		
		colmap.put("GROUP_EDIT_SQL",count++);
		colmap.put("GROUP_LOAD_SQL",count++);		
		// LOV_PARAM gets number 23, the 23rd put, so setValues case 23 stores into LOV_PARAM.
		colmap.put("LOV_PARAM",count++);		
		colmap.put("EXTRA_PROCESS",count++);
		colmap.put("MAIN_PARENT_KEY_FIELD",count++);
		colmap.put("MASTER_NAME",count++);
		colmap.put("CSS_FILE",count++);		
		colmap.put("ATTRIB_ID",count++);		
		colmap.put("PARENT_ATTRIB_ID",count++);
		colmap.put("COL_SUM_REF",count++);
		colmap.put("COL_SUM_POLICY",count++);
		colmap.put("MST_ID",count++);
		colmap.put("MST_CHECKUNIQ_FILEDS",count++);
		colmap.put("TABLE_ID",count++);		
		colmap.put("PARENT_TAB_ID",count++);
		colmap.put("TAB_ID",count++);
		colmap.put("COL_USR_TAB_ORDER",count++);
		colmap.put("GROUP_ID",count++);		
		colmap.put("PARENT_GROUP_ID",count++);
		colmap.put("COL_NAME",count++);
		colmap.put("COL_UNIQID",count++);
		colmap.put("COL_CAPTION",count++);
		colmap.put("COL_APPL_RESOURCE",count++);		
		colmap.put("COL_DISP_WIDTH",count++);
		colmap.put("COL_FETCHDATA",count++);
		// There is no separate entry for COL_DATATYPE. The value sent as COL_DISPLAYTYPE (case 46)
		// fills both fields.
		colmap.put("COL_DISPLAYTYPE",count++);
		colmap.put("COL_DISPLAYFORMAT",count++);		
		colmap.put("COL_LENGTH",count++);
		colmap.put("COL_MAXVAL",count++);
		colmap.put("COL_ALLOWNULL",count++);
		colmap.put("COL_FOCUS_SCRIPT",count++);
		colmap.put("COL_L_FOCUS_SCRIPT",count++);
		colmap.put("COL_CHANGE_SCRIPT",count++);
		colmap.put("WIDGET_CREATE_SCRIPT",count++);
		colmap.put("COL_ISMULTISELECT",count++);
		colmap.put("COL_MULTI_TABLE",count++);
		colmap.put("COL_LISTITEMS",count++);
		colmap.put("COL_LOOKUPSQL",count++);
		colmap.put("COL_AJAX_FOOTER_FIELDS",count++);
		colmap.put("COL_LFOOTER_CAPTION",count++);
		colmap.put("COL_ISSINGLEFILTER",count++);
		colmap.put("COL_LISTID",count++);
		colmap.put("COL_LISTCOL",count++);
		colmap.put("COL_TOOLTIP",count++);
		colmap.put("COL_USERORDER",count++);
		colmap.put("COL_INDEX",count++);
		colmap.put("COL_SKIP",count++);
		// EQN (68) comes before COL_DEFA (69). setValues on lists handles names in list order, so
		// EQN must appear earlier in the list for it to be appended to COL_DEFA.
		colmap.put("EQN",count++);
		colmap.put("COL_DEFA",count++);
		colmap.put("COL_DEFA_ID",count++);
		colmap.put("COL_NODUPLICATES",count++);
		colmap.put("COL_ALLOWNEGATIVE",count++);
		colmap.put("QUICK_ADD_ENABLE",count++);
		colmap.put("TENDER_PARAMS",count++);
		colmap.put("DUP_CHECK_QUERY",count++);
		colmap.put("A_AUD_PFX",count++);
		colmap.put("E_AUD_PFX",count++);
		colmap.put("A_AUD_MOD",count++);
		colmap.put("E_AUD_MOD",count++);
		colmap.put("D_AUD_MOD",count++);
		colmap.put("D_AUD_PFX",count++);
		colmap.put("MST_LOADSQL",count++);
		colmap.put("DESCRIPTION",count++);
		colmap.put("COL_STATUS",count++);
		colmap.put("COL_AJAX_ALIAS_LIST",count++);
		colmap.put("COL_AJAX_ID",count++);
		colmap.put("COL_AJAX_REF",count++);
		colmap.put("COL_AJAX_FIELDS",count++);
		colmap.put("GROUP_NAME",count++);
		colmap.put("COL_ALLOW_ADD_MASTER_ID",count++);
		colmap.put("COL_ADD_PARAM",count++);
		colmap.put("COL_INVALUE_PARAM",count++);
		colmap.put("COL_EDIT_PARAM",count++);
		colmap.put("TAB_PARAM",count++);
		colmap.put("TAB_LINK",count++);
		colmap.put("COL_PARAM",count++);
		colmap.put("IS_TAB_POPUP",count++);
		colmap.put("TABORDER",count++);
		colmap.put("TABTYPE",count++);
		colmap.put("TAB_CAPTION",count++);
		colmap.put("MANAGE_TAB_CAPTION",count++);
		colmap.put("CHILD_TAB_ID",count++);
		colmap.put("CHILD_GROUP_NAME",count++);
		colmap.put("REF_FIELD_NAME",count++);
		colmap.put("MULTI_SEL_EDIT_AJAXID",count++);
		colmap.put("GROUP_TYPE",count++);
		colmap.put("GROUP_PARAM",count++);
		colmap.put("GROUP_CAPTION_STYLE",count++);
		colmap.put("GROUP_STYLE",count++);
		colmap.put("COL_STYLE",count++);
		colmap.put("AJAX_CONST_SRC",count++);
		colmap.put("QUICK_ADD_URL",count++);
		colmap.put("G_HEIGHT",count++);
		colmap.put("G_WIDTH",count++);
		colmap.put("COL_ADD_EDITABLE",count++);		
		colmap.put("COL_EDIT_EDITABLE",count++);		
		colmap.put("COL_ADD_ENABLE",count++);
		colmap.put("COL_EDIT_ENABLE",count++);
		colmap.put("COL_ADD_HIDE",count++);
		colmap.put("COL_EDIT_HIDE",count++);
		colmap.put("COL_DEPENDENTCOLS",count++);
		colmap.put("COL_IS_ATT",count++);
		colmap.put("COL_CTRLSPACE_CLEAR",count++);
		colmap.put("COL_CTRLSPACE_Q_ID",count++);
		colmap.put("MST_TRANTYPE",count++);
		colmap.put("COL_DISP_QUERY",count++);
		colmap.put("LOCAL_DB_ACCESS",count++);
		colmap.put("DB",count++);
		colmap.put("WIDTH",count++);
		colmap.put("HEIGHT",count++);		
		colmap.put("HIDE_TITLE",count++);
		colmap.put("HIDE_TOOLTIP_MANAGETAB_BAR",count++);
		colmap.put("FUNC_KEY_AJAX_ID",count++);
		colmap.put("PASSWORD_CHECK",count++);
		colmap.put("SAVE_BTN_CAPTION",count++);
		colmap.put("SAVE_BTN_STYLE",count++);
		colmap.put("CANCEL_BTN_CAPTION",count++);
		colmap.put("CANCEL_BTN_STYLE",count++);
		colmap.put("CLEAR_BTN_CAPTION",count++);
		colmap.put("CLEAR_BTN_STYLE",count++);
		colmap.put("DELETE_BTN_CAPTION",count++);
		colmap.put("DELETE_BTN_STYLE",count++);
		colmap.put("EDIT_BTN_CAPTION",count++);
		colmap.put("EDIT_BTN_STYLE",count++);
		colmap.put("VIW_BTN_CAPTION",count++);
		// COL_VALUE takes 146 and VIW_BTN_STYLE 147, which is why the two cases in setValues
		// appear in swapped order.
		colmap.put("COL_VALUE",count++);//Add Values
		colmap.put("VIW_BTN_STYLE",count++);
		colmap.put("SHORTCUT_BTN_STYLE",count++);
		colmap.put("SHORTCUT_BTN_CAPTION",count++);
		colmap.put("MST_NOTE",count++);
		colmap.put("MST_PARAM",count++);
		// The last entry is 152, so the largest case in setValues is 152.
		colmap.put("PRINT_AJAX_ID",count++);
	}
	
	/**
	 * Starts as true. setValues (case 50) keeps it true for "Y" or an empty value and turns it
	 * false for anything else.
	 */
	public boolean COL_ALLOWNULL = true;
	public boolean COL_ISMULTISELECT;
	public String COL_MULTI_TABLE;
	public String COL_LISTITEMS;
	public String COL_LOOKUPSQL;
	public String COL_AJAX_FOOTER_FIELDS;
	public String COL_LFOOTER_CAPTION;
	public String COL_ISSINGLEFILTER;
	public String COL_LISTID;
	public String COL_LISTCOL;
	public String COL_TOOLTIP;
	public int COL_USERORDER ;
	public int COL_INDEX;
	public boolean COL_SKIP ;
	public String EQN;
	public String COL_DEFA;
	public String COL_DEFA_ID;
	public String COL_NODUPLICATES;
	public boolean COL_ALLOWNEGATIVE;
	public String QUICK_ADD_ENABLE;
	public String TENDER_PARAMS;
	public String DUP_CHECK_QUERY;

	public String A_AUD_PFX; // AuditColumn-Prefix used during Add
	public String E_AUD_PFX; // AuditColumn-Prefix used during Edit
	public String A_AUD_MOD; // AuditColumn-Add Mode used for Auditing
	public String E_AUD_MOD; // AuditColumn-Edit Mode used for Auditing
	public String D_AUD_MOD; // AuditColumn-Delete Mode used for Auditing
	public String D_AUD_PFX;

	public String MST_LOADSQL;
	public String DESCRIPTION;
	public boolean COL_STATUS ;
	public String COL_AJAX_ID ;
	public String COL_AJAX_ALIAS_LIST;
	public String COL_AJAX_REF;
	public String COL_AJAX_FIELDS;
	public String GROUP_NAME;
	public int COL_ALLOW_ADD_MASTER_ID;
	public String COL_ADD_PARAM;
	public String COL_INVALUE_PARAM;
	public String COL_EDIT_PARAM;
	public String MULTI_SEL_EDIT_AJAXID;
	
	public String TAB_PARAM;
	public String TAB_LINK;
	public String COL_PARAM;
	public boolean IS_TAB_POPUP;
	public int TABORDER;
	public String TABTYPE;
	public String TAB_CAPTION;
	public String MANAGE_TAB_CAPTION;
	public int CHILD_TAB_ID;
	public String CHILD_GROUP_NAME;
	public String REF_FIELD_NAME;
	public String GROUP_TYPE;
	public String GROUP_PARAM;
	public String GROUP_CAPTION_STYLE;
	public String GROUP_STYLE;
	public String G_HEIGHT;
	public String G_WIDTH;

	public boolean COL_ADD_EDITABLE;
	public boolean COL_EDIT_EDITABLE;
	public boolean COL_ADD_ENABLE;
	public boolean COL_EDIT_ENABLE;
	public boolean COL_ADD_HIDE;
	public boolean COL_EDIT_HIDE;
	public String COL_DEPENDENTCOLS;
	public boolean COL_IS_ATT;
	public boolean COL_CTRLSPACE_CLEAR;
	public String COL_CTRLSPACE_Q_ID;
	public String MST_TRANTYPE;
	public String COL_FOCUS_SCRIPT;
	public String COL_L_FOCUS_SCRIPT;
	public String COL_CHANGE_SCRIPT;
	public String WIDGET_CREATE_SCRIPT;
	public int PARENT_TAB_ID;
	public int PARENT_GROUP_ID;
	public int PARENT_ATTRIB_ID;
	public int WIDTH;
	public int HEIGHT;
	public String HIDE_TITLE;
	public String HIDE_TOOLTIP_MANAGETAB_BAR;
	public String FUNC_KEY_AJAX_ID;
	public String COL_SUM_REF;
	public int COL_SUM_POLICY;
	/**
	 * The four policy codes read by updateFooter: 0 leaves the footer alone, 1 shows a row count,
	 * 2 shows a whole-number sum and 3 shows a two-decimal sum.
	 */
	private static int COL_SUM_POLICY_NONE = 0;
	private static int COL_SUM_POLICY_COUNT = 1;
	private static int COL_SUM_POLICY_LONG = 2;
	private static int COL_SUM_POLICY_DOUBLE = 3;
	
	public String SAVE_BTN_CAPTION;
	public String SAVE_BTN_STYLE;
	public String CANCEL_BTN_CAPTION;
	public String CANCEL_BTN_STYLE;
	public String CLEAR_BTN_CAPTION;
	public String CLEAR_BTN_STYLE;
	public String DELETE_BTN_CAPTION;
	public String DELETE_BTN_STYLE;
	public String EDIT_BTN_CAPTION;
	public String EDIT_BTN_STYLE;
	public String VIW_BTN_CAPTION;
	public String VIW_BTN_STYLE;
	public String SHORTCUT_BTN_CAPTION;
	public String SHORTCUT_BTN_STYLE;
	public String MST_PARAM;
	public String PRINT_AJAX_ID;
	
	/**
	 * Each row is one list of strings. setValues case 146 appends a one-element row per call, so
	 * repeated calls pile up rows until clearColValue runs.
	 */
	public ArrayList<ArrayList<String>> COL_VALUE;//Values which needs to be added
	public String COL_DISP_QUERY;
	public boolean LOCAL_DB_ACCESS;
	public boolean PASSWORD_CHECK;
	public boolean lovAlwaysNewObject;
	public String DB;
	
	/**
	 * Run-time state for the widgets that show this column. setValues never sets these, and
	 * cloneInstance does not copy them.
	 */
	public ArrayList value;
	/**
	 * setVisible, updateFooter and getValuesCSV all read this list and need it to be non-null.
	 */
	public ArrayList<Widget> widget;
	public HashMap<Widget, Widget> child_parent_widget;
	/**
	 * updateFooter reads only the first inner map returned by values(), looking up COL_SUM_REF
	 * names in it.
	 */
	public HashMap<Widget,HashMap<String, Widget>> ref_widgets;

	/**
	 * footer receives the text written by updateFooter. setValues creates it for a "dynamic"
	 * GROUP_TYPE.
	 */
	public Widget caption,footer;
	/**
	 * When non-null, updateFooter sums these strings instead of reading the widgets, and its
	 * length sets the row count.
	 */
	public ArrayList<String> widget_disp_val;
	/**
	 * Created, with its focus and lost-focus styles, only when setValues gets a "dynamic"
	 * GROUP_TYPE.
	 */
	public ConstrainedTextBox filter;

	/**
	 * These check boxes are created with every instance, including each clone, so instances never
	 * share them.
	 */
	public CheckBox qa = new CheckBox();
	public CheckBox ash = new CheckBox(), esh = new CheckBox();
	
	/**
	 * Builds a multi-line dump for logging. Fields are joined with " ," and tabs, and a "\n"
	 * starts a new line every few fields. Some labels differ from the field printed:
	 * CHILD_GROUP_ID shows CHILD_GROUP_NAME, COL_DEPENDENT shows COL_DEPENDENTCOLS and LOCAL_DB
	 * shows DB. MST_MAINCOL and GROUP_NAME each appear twice.
	 */
	public String toString(){
		StringBuffer sb= new StringBuffer();
		sb.append("MST_TABLENAME = ");
		sb.append(MST_TABLENAME);
		sb.append(" ,\t MST_MAINCOL = ");
		sb.append(MST_MAINCOL);
		sb.append(" ,\t MST_CHECKUNIQ_FILEDS = ");
		sb.append(MST_CHECKUNIQ_FILEDS);
		sb.append(" ,\t RELOAD_URL = ");
		sb.append(RELOAD_URL);
		sb.append(" ,\t CODE_TAG_ADD = ");
		sb.append(CODE_TAG_ADD);
		sb.append(" ,\n CODE_TAG_EDIT = ");
		sb.append(CODE_TAG_EDIT);
		sb.append(" ,\t G_LOAD_SCRIPT = ");
		sb.append(G_LOAD_SCRIPT);
		sb.append(" ,\t G_SAVE_SCRIPT = ");
		sb.append(G_SAVE_SCRIPT);
		sb.append(" ,\tPARENT_CODE = ");
		sb.append(PARENT_CODE);
		sb.append(" ,\nMST_MAINCOL = ");
		sb.append(MST_MAINCOL);
		sb.append(" ,\tEXTRA_PROCESS = ");
		sb.append(EXTRA_PROCESS);
		sb.append(" ,\tMST_EDITSQL = ");
		sb.append(MST_EDITSQL);
		sb.append(" ,\tEDITSQL_DISP_COL = ");
		sb.append(EDITSQL_DISP_COL);
		sb.append(" ,\tEDITSQL_DISP_COL_CAPT = ");
		sb.append(EDITSQL_DISP_COL_CAPT);
		sb.append(" ,\tVIEWSQL_DISP_COL = ");
		sb.append(VIEWSQL_DISP_COL);
		sb.append(" ,\tVIEWSQL_DISP_COL_CAPT = ");
		sb.append(VIEWSQL_DISP_COL_CAPT);
		sb.append(" ,\nEDIT_DISP_TABLE_ID = ");
		sb.append(EDIT_DISP_TABLE_ID);
		sb.append(" ,\tEDIT_DISP_ATT_ID = ");
		sb.append(EDIT_DISP_ATT_ID);
		sb.append(" ,\tATT_TABLE = ");
		sb.append(ATT_TABLE);
		sb.append(" ,\tMST_EDIT_VAL_SQL = ");
		sb.append(MST_EDIT_VAL_SQL);
		sb.append(" ,\tMST_LOAD_SQL = ");
		sb.append(MST_LOAD_SQL);
		sb.append(" ,\nMST_VIEWSQL = ");
		sb.append(MST_VIEWSQL);
		sb.append(" ,\tGROUP_EDIT_SQL = ");
		sb.append(GROUP_EDIT_SQL);
		sb.append(" ,\tGROUP_LOAD_SQL = ");
		sb.append(GROUP_LOAD_SQL);
		sb.append(" ,\tMAIN_PARENT_KEY_FIELD = ");
		sb.append(MAIN_PARENT_KEY_FIELD);
		sb.append(" ,\tMASTER_NAME = ");
		sb.append(MASTER_NAME);
		sb.append(" ,\tCSS_FILE = ");
		sb.append(CSS_FILE);
		sb.append(" ,\tMST_TRANTYPE = ");
		sb.append(MST_TRANTYPE);
		sb.append(" ,\tATTRIB_ID = ");
		sb.append(ATTRIB_ID);
		sb.append(" ,\nMST_ID  = ");
		sb.append(MST_ID);
		sb.append(" ,\tTABLE_ID= ");
		sb.append(TABLE_ID);
		sb.append(" ,\tTAB_ID= ");
		sb.append(TAB_ID);
		sb.append(" ,\tCOL_USR_TAB_ORDER= ");
		sb.append(COL_USR_TAB_ORDER);
		sb.append(" ,\tGROUP_ID= ");
		sb.append(GROUP_ID);
		sb.append(" ,\nCOL_NAME = ");
		sb.append(COL_NAME);
		sb.append(" ,\tCOL_UNIQID = ");
		sb.append(COL_UNIQID);
		sb.append(" ,\tCOL_CAPTION = ");
		sb.append(COL_CAPTION);
		sb.append(" ,\tCOL_FETCHDATA = ");
		sb.append(COL_FETCHDATA);
		sb.append(" ,\tCOL_DISPLAYTYPE = ");
		sb.append(COL_DISPLAYTYPE);
		sb.append(" ,\nCOL_DISPLAYFORMAT = ");
		sb.append(COL_DISPLAYFORMAT);
		sb.append(" ,\tCOL_DATATYPE = ");
		sb.append(COL_DATATYPE);
		sb.append(" ,\tCOL_LENGTH = ");
		sb.append(COL_LENGTH);
		sb.append(" ,\tCOL_MAXVAL = ");
		sb.append(COL_MAXVAL);
		sb.append(" ,\nCOL_ALLOWNULL = ");
		sb.append(COL_ALLOWNULL);
		sb.append(" ,\tCOL_ISMULTISELECT = ");
		sb.append(COL_ISMULTISELECT);
		sb.append(" ,\tCOL_MULTI_TABLE = ");
		sb.append(COL_MULTI_TABLE);
		sb.append(" ,\tCOL_LISTITEMS = ");
		sb.append(COL_LISTITEMS);
		sb.append(" ,\nCOL_LOOKUPSQL = ");
		sb.append(COL_LOOKUPSQL);
		sb.append(" ,\tCOL_AJAX_FOOTER_FIELDS  = ");
		sb.append(COL_AJAX_FOOTER_FIELDS);
		sb.append(" ,\tCOL_LFOOTER_CAPTION  = ");
		sb.append(COL_LFOOTER_CAPTION);
		sb.append(" ,\tCOL_ISSINGLEFILTER  = ");
		sb.append(COL_ISSINGLEFILTER);
		sb.append(" ,\tCOL_LISTID = ");
		sb.append(COL_LISTID);
		sb.append(" ,\tCOL_LISTCOL = ");
		sb.append(COL_LISTCOL);
		sb.append(" ,\tCOL_TOOLTIP = ");
		sb.append(COL_TOOLTIP);
		sb.append(" ,\tCOL_FOCUS_SCRIPT = ");
		sb.append(COL_FOCUS_SCRIPT);
		sb.append(" ,\tCOL_L_FOCUS_SCRIPT = ");
		sb.append(COL_L_FOCUS_SCRIPT);
		sb.append(" ,\tCOL_CHANGE_SCRIPT = ");
		sb.append(COL_CHANGE_SCRIPT);
		sb.append(" ,\tWIDGET_CREATE_SCRIPT = ");
		sb.append(WIDGET_CREATE_SCRIPT);
		sb.append(" ,\nCOL_INDEX = ");
		sb.append(COL_INDEX);
		sb.append(" ,\tCOL_SKIP = ");
		sb.append(COL_SKIP);
		sb.append(" ,\tCOL_DEFA = ");
		sb.append(COL_DEFA);
		sb.append(" ,\tCOL_DEFA_ID = ");
		sb.append(COL_DEFA_ID);
		sb.append(" ,\nCOL_NODUPLICATES = ");
		sb.append(COL_NODUPLICATES);
		sb.append(" ,\tCOL_ALLOWNEGATIVE = ");
		sb.append(COL_ALLOWNEGATIVE);
		sb.append(" ,\tQUICK_ADD_ENABLE = ");
		sb.append(QUICK_ADD_ENABLE);
		sb.append(" ,\tTENDER_PARAMS = ");
		sb.append(TENDER_PARAMS);
		sb.append(" ,\tDUP_CHECK_QUERY= ");
		sb.append(DUP_CHECK_QUERY);
		sb.append(" ,\tCOL_USERORDER = ");
		sb.append(COL_USERORDER);
		sb.append(" ,\nCOL_STATUS = ");
		sb.append(COL_STATUS);
		sb.append(" ,\tCOL_AJAX_ID = ");
		sb.append(COL_AJAX_ID);
		sb.append(" ,\tCOL_AJAX_ALIAS_LIST = ");
		sb.append(COL_AJAX_ALIAS_LIST);
		sb.append(" ,\tCOL_AJAX_REF = ");
		sb.append(COL_AJAX_REF);
		sb.append(" ,\tCOL_AJAX_FIELDS = ");
		sb.append(COL_AJAX_FIELDS);
		sb.append(" ,\tGROUP_NAME = ");
		sb.append(GROUP_NAME);
		sb.append(" ,\nTAB_CAPTION = ");
		sb.append(TAB_CAPTION);
		sb.append(" ,\tMANAGE_TAB_CAPTION = ");
		sb.append(MANAGE_TAB_CAPTION);
		sb.append(" ,\tCHILD_TAB_ID = ");
		sb.append(CHILD_TAB_ID);
		sb.append(" ,\tCHILD_GROUP_ID = ");
		sb.append(CHILD_GROUP_NAME);
		sb.append(" ,\tREF_FIELD_NAME = ");
		sb.append(REF_FIELD_NAME);
		sb.append(" ,\t GROUP_NAME = ");
		sb.append(GROUP_NAME);
		sb.append(" ,\n COL_ALLOW_ADD_MASTER_ID = ");
		sb.append(COL_ALLOW_ADD_MASTER_ID);
		sb.append(" ,\t COL_ADD_PARAM = ");
		sb.append(COL_ADD_PARAM);
		sb.append(" ,\t COL_INVALUE_PARAM = ");
		sb.append(COL_INVALUE_PARAM);
		sb.append(" ,\t COL_EDIT_PARAM = ");
		sb.append(COL_EDIT_PARAM);
		sb.append(" ,\t MULTI_SEL_EDIT_AJAXID = ");
		sb.append(MULTI_SEL_EDIT_AJAXID);
		
		sb.append(" ,\tTAB_PARAM = ");
		sb.append(TAB_PARAM);
		sb.append(" ,\tTAB_LINK = ");
		sb.append(TAB_LINK);
		sb.append(" ,\tCOL_PARAM = ");
		sb.append(COL_PARAM);
		sb.append(" ,\tIS_TAB_POPUP = ");
		sb.append(IS_TAB_POPUP);
		sb.append(" ,\nTABORDER = ");
		sb.append(TABORDER);
		sb.append(" ,\tTABTYPE = ");
		sb.append(TABTYPE);
		sb.append(" ,\tCOL_ADD_EDITABLE = ");
		sb.append(COL_ADD_EDITABLE);
		sb.append(" ,\tCOL_EDIT_EDITABLE = ");
		sb.append(COL_EDIT_EDITABLE);
		sb.append(" ,\tCOL_ADD_ENABLE = ");
		sb.append(COL_ADD_ENABLE);
		sb.append(" ,\nCOL_EDIT_ENABLE = ");
		sb.append(COL_EDIT_ENABLE);
		sb.append(" ,\tCOL_ADD_HIDE= ");
		sb.append(COL_ADD_HIDE);
		sb.append(" ,\tCOL_EDIT_HIDE = ");
		sb.append(COL_EDIT_HIDE);
		sb.append(" ,\tCOL_DEPENDENT = ");
		sb.append(COL_DEPENDENTCOLS);
		sb.append(" ,\tCOL_IS_ATT = ");
		sb.append(COL_IS_ATT);
		sb.append(" ,\nCOL_CTRLSPACE_CLEAR = ");
		sb.append(COL_CTRLSPACE_CLEAR);
		sb.append(" ,\tCOL_CTRLSPACE_Q_ID = ");
		sb.append(COL_CTRLSPACE_Q_ID);
		
		sb.append(" ,\tGROUP_TYPE= ");
		sb.append(GROUP_TYPE);
		sb.append(" ,\tGROUP_PARAM= ");
		sb.append(GROUP_PARAM);
		sb.append(" ,\tGROUP_CAPTION_STYLE= ");
		sb.append(GROUP_CAPTION_STYLE);
		sb.append(" ,\nGROUP_STYLE= ");
		sb.append(GROUP_STYLE);
		sb.append(" ,\tG_HEIGHT= ");
		sb.append(G_HEIGHT);
		sb.append(" ,\tG_WIDTH= ");
		sb.append(G_WIDTH);
		
		sb.append(" ,\tCOL_STYLE= ");
		sb.append(COL_STYLE);
		sb.append(" ,\tQUICK_ADD_URL= ");
		sb.append(QUICK_ADD_URL);
		sb.append(" ,\tAJAX_CONST_SRC= ");
		sb.append(AJAX_CONST_SRC);
		
		//audit trails
		sb.append(" ,\nA_AUD_PFX= ");
		sb.append(A_AUD_PFX);
		sb.append(" ,\tE_AUD_PFX= ");
		sb.append(E_AUD_PFX);
		sb.append(" ,\tA_AUD_MOD= ");
		sb.append(A_AUD_MOD);
		sb.append(" ,\tE_AUD_MOD= ");
		sb.append(E_AUD_MOD);
		sb.append(" ,\tD_AUD_MOD= ");
		sb.append(D_AUD_MOD);
		sb.append(" ,\nD_AUD_PFX= ");
		sb.append(D_AUD_PFX);
		sb.append(" ,\tMST_LOADSQL= ");
		sb.append(MST_LOADSQL);
				
		sb.append(" ,\tPARENT_TAB_ID= ");
		sb.append(PARENT_TAB_ID);
		sb.append(" ,\tPARENT_GROUP_ID= ");
		sb.append(PARENT_GROUP_ID);
		sb.append(" ,\tPARENT_ATTRIB_ID= ");
		sb.append(PARENT_ATTRIB_ID);
		
		sb.append(" ,\tCOL_SUM_POLICY= ");
		sb.append(COL_SUM_POLICY);
		sb.append(" ,\tCOL_SUM_REF= ");
		sb.append(COL_SUM_REF);
		
		sb.append(" ,\tCOL_VALUE = ");
		sb.append(COL_VALUE);
		sb.append(" ,\tLOCAL_DB_ACCESS = ");
		sb.append(LOCAL_DB_ACCESS);
		sb.append(" ,\tPASSWORD_CHECK = ");
		sb.append(PASSWORD_CHECK);
		sb.append(" ,\nLOCAL_DB = ");
		sb.append(DB);
		
		sb.append(" ,\t WIDTH = ");
		sb.append(WIDTH);
		sb.append(" ,\t HEIGHT = ");
		sb.append(HEIGHT);
		sb.append(" ,\t HIDE_TITLE = ");
		sb.append(HIDE_TITLE);
		sb.append(" ,\t HIDE_TOOLTIP_MANAGETAB_BAR = ");
		sb.append(HIDE_TOOLTIP_MANAGETAB_BAR);
		sb.append(" ,\t FUNC_KEY_AJAX_ID = ");
		sb.append(FUNC_KEY_AJAX_ID);
		sb.append(" ,\nSAVE_BTN_CAPTION = ");
		sb.append(SAVE_BTN_CAPTION);
		sb.append(" ,\tSAVE_BTN_STYLE = ");
		sb.append(SAVE_BTN_STYLE);
		sb.append(" ,\tCANCEL_BTN_CAPTION = ");
		sb.append(CANCEL_BTN_CAPTION);
		sb.append(" ,\tCANCEL_BTN_STYLE = ");
		sb.append(CANCEL_BTN_STYLE);
		sb.append(" ,\tCLEAR_BTN_CAPTION = ");
		sb.append(CLEAR_BTN_CAPTION);
		
		sb.append(" ,\nCLEAR_BTN_STYLE = ");
		sb.append(CLEAR_BTN_STYLE);
		sb.append(" ,\tDELETE_BTN_CAPTION = ");
		sb.append(DELETE_BTN_CAPTION);
		sb.append(" ,\tDELETE_BTN_STYLE = ");
		sb.append(DELETE_BTN_STYLE);
		sb.append(" ,\tEDIT_BTN_CAPTION = ");
		sb.append(EDIT_BTN_CAPTION);
		sb.append(" ,\tEDIT_BTN_STYLE = ");
		sb.append(EDIT_BTN_STYLE);
		sb.append(" ,\tVIW_BTN_CAPTION = ");
		sb.append(VIW_BTN_CAPTION);
		
		sb.append(" ,\nVIW_BTN_STYLE = ");
		sb.append(VIW_BTN_STYLE);
		sb.append(" ,\tSHORTCUT_BTN_CAPTION = ");
		sb.append(SHORTCUT_BTN_CAPTION);
		sb.append(" ,\tSHORTCUT_BTN_STYLE = ");
		sb.append(SHORTCUT_BTN_STYLE);
		sb.append(" ,\t MST_NOTE= ");
		sb.append(MST_NOTE);
		
		sb.append(" ,\t MST_PARAM= ");
		sb.append(MST_PARAM);
		
		sb.append(" ,\t PRINT_AJAX_ID= ");
		sb.append(PRINT_AJAX_ID);
		
		// value is appended through its own toString, so a null list prints as "null".
		sb.append(" ,\nvalue = ");
		sb.append(value);
		return sb.toString();
	}

	/**
	 * Creates the list on first use, so callers can add rows without checking for null. The row is
	 * stored as given, not copied.
	 */
	public void addColValue(ArrayList row){
		if( COL_VALUE == null){
			COL_VALUE = new ArrayList<ArrayList<String>>();
		}
		COL_VALUE.add(row);
	}

	/**
	 * Replaces the list with a new empty one instead of clearing the old one, so a list handed out
	 * earlier keeps its rows.
	 */
	public void clearColValue(){		
		COL_VALUE = new ArrayList<ArrayList<String>>();
	}

	/**
	 * Calls the single-value setValues for each index i, pairing columnNames.get(i) with
	 * data.get(i). data must hold at least as many entries as columnNames. Order matters wherever
	 * one case reads another field, such as COL_DEFA reading EQN.
	 */
	public void setValues(ArrayList<String> columnNames, ArrayList<String> data){
		int cz = columnNames.size();
		for(int i=0;i<cz;i++){
			setValues(columnNames.get(i), data.get(i));
		}
	}

	/**
	 * Maps fieldName to its number through colmap, then stores data into the matching field,
	 * parsing it where the field is an int or boolean. The lookup is case-sensitive, so "col_name"
	 * misses.
	 */
	public void setValues(String fieldName, String data){
		int no=-1;
		Object obVal = colmap.get(fieldName);
		// An unknown name gives 0. No case handles 0, so the value is ignored.
		if(obVal == null){
			no = 0;
		}else{
			try{
				// If the stored value is not an Integer, the cast fails and no keeps -1, which
				// also matches no case.
				Integer intVal = (Integer)obVal;
				no = intVal;
			}catch (Throwable e){
			}
		}
		switch(no){
		case 1: MST_TABLENAME = data; break;
		// Numeric text that does not parse, including null and decimals such as "2.5", falls back
		// to 0 through getInt.
		case 2: PARENT_CODE = getInt(data,0); break;
		case 3: MST_MAINCOL = data; break;
		case 4: RELOAD_URL = data; break;
		case 5: PARENT_WINRELOAD_URL = data; break;
		case 6: CODE_TAG_ADD = data; break;
		case 7: ATT_TABLE = data; break;
		case 8: CODE_TAG_EDIT = data; break;
		case 9: G_LOAD_SCRIPT = data; break;
		case 10: G_SAVE_SCRIPT = data; break;
		case 11: MST_EDITSQL = data; break;
		case 12: EDITSQL_DISP_COL = data; break;
		case 13: EDITSQL_DISP_COL_CAPT = data; break;
		case 14: VIEWSQL_DISP_COL = data; break;
		case 15: VIEWSQL_DISP_COL_CAPT = data; break;
		case 16: EDIT_DISP_TABLE_ID = getInt(data,0); break;
		case 17: EDIT_DISP_ATT_ID = getInt(data,0); break;
		case 18: MST_EDIT_VAL_SQL = data; break;
		case 19: MST_LOAD_SQL = data; break;
		case 20: MST_VIEWSQL = data; break;
		case 21: GROUP_EDIT_SQL = data; break;
		case 22: GROUP_LOAD_SQL = data; break;
		case 23: LOV_PARAM = data; break;
		case 24: EXTRA_PROCESS = data; break;
		case 25: MAIN_PARENT_KEY_FIELD = data; break;
		case 26: MASTER_NAME = data; break;
		case 27: CSS_FILE = data; break;
		case 28: ATTRIB_ID = getInt(data,0); break;
		case 29: PARENT_ATTRIB_ID = getInt(data,0); break;
		case 30: COL_SUM_REF = data;break;
		// When parsing fails, COL_SUM_POLICY keeps whatever value it had before, not 0.
		case 31: try{COL_SUM_POLICY = Integer.parseInt(data);}catch(Exception e){} break;
		case 32: MST_ID = getInt(data,0); break;
		case 33: MST_CHECKUNIQ_FILEDS = data; break;
		case 34: TABLE_ID = getInt(data,0); break;
		case 35: PARENT_TAB_ID = getInt(data,0); break;
		case 36: TAB_ID = getInt(data,0); break;
		case 37: COL_USR_TAB_ORDER = getInt(data,0); break;
		case 38: GROUP_ID = getInt(data,0); break;
		case 39: PARENT_GROUP_ID = getInt(data,0); break;
		case 40: COL_NAME = data; break;
		// "N" or an empty value gives false. Any other text, such as "Y", gives true.
		case 41: COL_UNIQID = getBoolean(data,"N",  false); break;
		// data is used as a resource key. If a resource is found, its text, after
		// convertStrToUnicode, becomes the caption; otherwise the raw data is kept. For example, a
		// key "amt" stored as "Amount" yields "Amount".
		case 42:{String val= getResourceItem(data);
				if(val!=null){
					COL_CAPTION = GWTUtil.convertStrToUnicode(val);
				}else{
					COL_CAPTION = data;
				}
				break;}
		case 43: COL_APPL_RESOURCE = data; break;
		// Unlike the other int fields, the width falls back to 100 when the text is missing or not
		// an integer.
		case 44: COL_DISP_WIDTH = getInt(data,100); break;
		// "0" or an empty value gives false. Any other text, such as "1", gives true.
		case 45: COL_FETCHDATA = getBoolean(data, "0",false); break;
		case 46: COL_DISPLAYTYPE = data;
				COL_DATATYPE = data;
				break;
		case 47: COL_DISPLAYFORMAT = data; break;
		case 48: COL_LENGTH = getInt(data,0); break;
		case 49: COL_MAXVAL = data; break;
		// "Y" or an empty value gives true. Any other text, including "N", gives false.
		case 50: COL_ALLOWNULL = getBoolean(data, "Y",true); break;
		case 51: COL_FOCUS_SCRIPT = data; break;
		case 52: COL_L_FOCUS_SCRIPT = data; break;
		case 53: COL_CHANGE_SCRIPT = data; break;
		case 54: WIDGET_CREATE_SCRIPT = data; break;
		case 55: COL_ISMULTISELECT = getBoolean(data, "N",false); break;
		case 56: COL_MULTI_TABLE = data; break;
		case 57: COL_LISTITEMS = data; break;
		case 58: COL_LOOKUPSQL = data; break;
		case 59: COL_AJAX_FOOTER_FIELDS = data; break;
		case 60: COL_LFOOTER_CAPTION = data; break;
		case 61: COL_ISSINGLEFILTER = data; break;
		case 62: COL_LISTID = data; break;
		case 63: COL_LISTCOL = data; break;
		case 64: COL_TOOLTIP = data; break;
		case 65: COL_USERORDER =getInt(data,0); break;
		case 66: COL_INDEX =getInt(data,0); break;
		case 67: COL_SKIP = getBoolean(data, "N",false); break;
		case 68:
		EQN = data;
		break;
		// With EQN "*2" set earlier and data "5", COL_DEFA becomes "5*2". When EQN has not been
		// set yet, COL_DEFA is data alone.
		case 69: if (GWTUtil.isNonNullString(EQN)) {
						COL_DEFA = data+EQN;						
					} else {
						COL_DEFA = data;	
					}					
					break;
		case 70: COL_DEFA_ID = data; break;
		case 71: {
					// A missing or empty value is stored as "N", so COL_NODUPLICATES never ends up
					// empty from this case.
					if(!GWTUtil.isNonNullString(data)){
						COL_NODUPLICATES ="N";
					}else{
						COL_NODUPLICATES = data;
					}
				}break;
		case 72: COL_ALLOWNEGATIVE = getBoolean(data, "N",false); break;
		case 73: QUICK_ADD_ENABLE = data; break;
		case 74: TENDER_PARAMS = data; break;
		case 75: DUP_CHECK_QUERY = data; break;
			// Audit Trails
			// Add Prefix
		case 76: A_AUD_PFX = data; break;
			// Edit Prefix			
		case 77: E_AUD_PFX = data; break;
			// Add Mode - Code of Add Mode
		case 78: A_AUD_MOD = data; break;
			// Edit Mode - Code of Edit Mode
		case 79: E_AUD_MOD = data; break;
			// Delete Mode - Code of Delete Mode
		case 80: D_AUD_MOD = data; break;
			// Delete Prefix			
		case 81: D_AUD_PFX = data; break;
		case 82: MST_LOADSQL = data; break;
		case 83: DESCRIPTION = data; break;
		// "1" or an empty value gives true. Any other text, such as "0", gives false.
		case 84: COL_STATUS = getBoolean(data, "1",true); break;
		case 85: COL_AJAX_ALIAS_LIST = data; break;
		case 86: COL_AJAX_ID = data; break;
		case 87: COL_AJAX_REF = data; break;
		case 88: COL_AJAX_FIELDS = data; break;
			case 89: GROUP_NAME = data; 
		break; 
		case 90: COL_ALLOW_ADD_MASTER_ID = getInt(data,0); break;
		case 91: COL_ADD_PARAM = data; break;
		case 92: COL_INVALUE_PARAM = data; break;
		case 93: COL_EDIT_PARAM = data; break;
		case 94: TAB_PARAM = data; break;
		case 95: TAB_LINK = data; break;
		case 96: COL_PARAM = data; break;
		case 97: IS_TAB_POPUP = getBoolean(data, "N",false);break;
		case 98: TABORDER = getInt(data,0); break;
		case 99: TABTYPE = data; break;
		case 100: TAB_CAPTION = data; break;
		case 101: MANAGE_TAB_CAPTION = data; break;
		case 102: CHILD_TAB_ID = getInt(data,0); break;
		case 103: CHILD_GROUP_NAME = data;  break;
		case 104: REF_FIELD_NAME = data; break;
		case 105: MULTI_SEL_EDIT_AJAXID = data; break;
		case 106:
		GROUP_TYPE = data;//dynamic_group
		// The match ignores case. Each such call builds a new footer and filter, replacing any
		// that were made before. For other group types the existing widgets are left as they are.
		if("dynamic".equalsIgnoreCase(GROUP_TYPE)){
			footer = new HTML("&nbsp;", false);footer.setWidth("100%");
			filter = new ConstrainedTextBox();
			filter.setWidth("100%");
			filter.setStyleName("filterLostFocus");
			filter.setFocusStyle("filterFocus");
			filter.setLostFocusStyle("filterLostFocus");
		}
		break; 
		case 107: GROUP_PARAM = data; break;
		case 108: GROUP_CAPTION_STYLE = data; break;
		case 109: GROUP_STYLE = data; break;
		case 110: COL_STYLE = data; break;
		case 111: AJAX_CONST_SRC = data; break;
		case 112: QUICK_ADD_URL = data; break;
		case 113: G_HEIGHT = data; break;
		case 114: G_WIDTH = data; break;
		// Cases 115 to 118 default to true: "1" or an empty value gives true and anything else
		// false. Cases 119, 120 and 123 are the reverse, where only text other than "0" gives
		// true.
		case 115: COL_ADD_EDITABLE = getBoolean(data, "1",true); break;
		case 116: COL_EDIT_EDITABLE = getBoolean(data, "1",true); break;
		case 117: COL_ADD_ENABLE = getBoolean(data, "1",true); break;
		case 118: COL_EDIT_ENABLE = getBoolean(data, "1",true); break;
		case 119: COL_ADD_HIDE = getBoolean(data, "0",false); break;
		case 120: COL_EDIT_HIDE = getBoolean(data, "0",false); break;
		case 121: COL_DEPENDENTCOLS = data; break;
		case 122: COL_IS_ATT = getBoolean(data, "N",false); break;
		case 123: COL_CTRLSPACE_CLEAR = getBoolean(data, "0",false); break;
		case 124: COL_CTRLSPACE_Q_ID = data; break;
		case 125: MST_TRANTYPE = data; break;
		case 126: COL_DISP_QUERY = data; break;
		case 127: LOCAL_DB_ACCESS = getBoolean(data, "N",false); break;
		case 128: DB = data; break;
		case 129: WIDTH = getInt(data,0); break;
		case 130: HEIGHT = getInt(data,0); break;
		case 131: HIDE_TITLE = data; break;
		case 132: HIDE_TOOLTIP_MANAGETAB_BAR = data; break;
		case 133: FUNC_KEY_AJAX_ID = data; break;
		case 134: PASSWORD_CHECK = getBoolean(data, "N", false); break;
		case 135:SAVE_BTN_CAPTION = data; break;
		case 136:SAVE_BTN_STYLE = data; break;
		case 137:CANCEL_BTN_CAPTION = data; break;
		case 138:CANCEL_BTN_STYLE = data; break;
		case 139:CLEAR_BTN_CAPTION = data; break;
		case 140:CLEAR_BTN_STYLE = data; break;
		case 141:DELETE_BTN_CAPTION = data; break;
		case 142:DELETE_BTN_STYLE= data; break;
		case 143:EDIT_BTN_CAPTION = data; break;
		case 144:EDIT_BTN_STYLE = data; break;
		case 145:VIW_BTN_CAPTION = data; break;
		case 147:VIW_BTN_STYLE = data; break;
		// Unlike the other cases, this one adds to a list instead of overwriting a field.
		case 146:// each COL_VALUE entry is added as a single-value row
			{
				ArrayList row = new ArrayList();row.add(data);
				addColValue(row);
				break;
			}
		case 148:SHORTCUT_BTN_STYLE = data; break;
		case 149:SHORTCUT_BTN_CAPTION = data; break;
		case 150:MST_NOTE = data; break;
		case 151: MST_PARAM = data; break;
		
		case 152: PRINT_AJAX_ID = data; break;
		} // END Switch
	}

	/**
	 * Copies the settings fields into a new instance. It skips lov, lovAlwaysNewObject and the
	 * run-time widget fields, and the clone gets its own new check boxes.
	 */
	public ColumnData cloneInstance(){
		ColumnData cd = new ColumnData();
		cd.MST_TABLENAME = MST_TABLENAME;
		cd.PARENT_CODE = PARENT_CODE;
		cd.MST_MAINCOL = MST_MAINCOL;
		cd.RELOAD_URL = RELOAD_URL;
		cd.PARENT_WINRELOAD_URL = PARENT_WINRELOAD_URL;
		cd.CODE_TAG_ADD = CODE_TAG_ADD;
		cd.CODE_TAG_EDIT = CODE_TAG_EDIT;
		cd.G_LOAD_SCRIPT = G_LOAD_SCRIPT;
		cd.G_SAVE_SCRIPT = G_SAVE_SCRIPT;
		cd.MST_EDITSQL = MST_EDITSQL;
		cd.EDITSQL_DISP_COL = EDITSQL_DISP_COL;
		cd.EDITSQL_DISP_COL_CAPT = EDITSQL_DISP_COL_CAPT;
		cd.VIEWSQL_DISP_COL = VIEWSQL_DISP_COL;
		cd.VIEWSQL_DISP_COL_CAPT = VIEWSQL_DISP_COL_CAPT;
		cd.EDIT_DISP_TABLE_ID = EDIT_DISP_TABLE_ID;
		cd.EDIT_DISP_ATT_ID = EDIT_DISP_ATT_ID;
		cd.MST_NOTE = MST_NOTE;
		cd.MST_EDIT_VAL_SQL = MST_EDIT_VAL_SQL;
		cd.MST_LOAD_SQL = MST_LOAD_SQL;
		cd.MST_VIEWSQL = MST_VIEWSQL;
		cd.GROUP_EDIT_SQL = GROUP_EDIT_SQL;
		cd.GROUP_LOAD_SQL = GROUP_LOAD_SQL;
		cd.EXTRA_PROCESS = EXTRA_PROCESS;
		cd.MAIN_PARENT_KEY_FIELD = MAIN_PARENT_KEY_FIELD;
		cd.MASTER_NAME = MASTER_NAME;
		cd.CSS_FILE = CSS_FILE;
		cd.ATT_TABLE = ATT_TABLE;
		cd.LOV_PARAM = LOV_PARAM;
		cd.ATTRIB_ID = ATTRIB_ID;
		cd.MST_ID = MST_ID;
		cd.TABLE_ID = TABLE_ID;
		cd.TAB_ID = TAB_ID;
		cd.MST_CHECKUNIQ_FILEDS = MST_CHECKUNIQ_FILEDS;
		cd.COL_USR_TAB_ORDER = COL_USR_TAB_ORDER;
		cd.GROUP_ID  = GROUP_ID;
		cd.COL_NAME = COL_NAME;
		cd.COL_UNIQID = COL_UNIQID;
		cd.COL_CAPTION = COL_CAPTION;
		cd.COL_APPL_RESOURCE = COL_APPL_RESOURCE;
		cd.COL_DISP_WIDTH = COL_DISP_WIDTH;
		cd.COL_FETCHDATA = COL_FETCHDATA;
		cd.COL_DISPLAYTYPE = COL_DISPLAYTYPE;
		cd.COL_DISPLAYFORMAT = COL_DISPLAYFORMAT;
		cd.COL_DATATYPE = COL_DATATYPE;
		cd.COL_LENGTH = COL_LENGTH;
		cd.COL_MAXVAL = COL_MAXVAL;
		cd.COL_STYLE = COL_STYLE;
		cd.AJAX_CONST_SRC = AJAX_CONST_SRC;
		cd.QUICK_ADD_URL = QUICK_ADD_URL;
		cd.COL_ALLOWNULL = COL_ALLOWNULL;
		cd.COL_ISMULTISELECT = COL_ISMULTISELECT;
		cd.COL_MULTI_TABLE = COL_MULTI_TABLE;
		cd.COL_LISTITEMS = COL_LISTITEMS;
		cd.COL_LOOKUPSQL = COL_LOOKUPSQL;
		cd.COL_AJAX_FOOTER_FIELDS = COL_AJAX_FOOTER_FIELDS;
		cd.COL_LFOOTER_CAPTION = COL_LFOOTER_CAPTION;
		cd.COL_ISSINGLEFILTER = COL_ISSINGLEFILTER;
		cd.COL_LISTID = COL_LISTID;
		cd.COL_LISTCOL = COL_LISTCOL;
		cd.COL_TOOLTIP = COL_TOOLTIP;
		cd.COL_USERORDER = COL_USERORDER;
		cd.COL_INDEX = COL_INDEX;
		cd.COL_SKIP = COL_SKIP;
		cd.EQN = EQN;
		cd.COL_DEFA = COL_DEFA;
		cd.COL_DEFA_ID = COL_DEFA_ID;
		cd.COL_NODUPLICATES = COL_NODUPLICATES;
		cd.COL_ALLOWNEGATIVE = COL_ALLOWNEGATIVE;
		cd.QUICK_ADD_ENABLE = QUICK_ADD_ENABLE;
		cd.TENDER_PARAMS = TENDER_PARAMS;
		cd.DUP_CHECK_QUERY = DUP_CHECK_QUERY;
		cd.A_AUD_PFX = A_AUD_PFX; // Prefix used during Add
		cd.E_AUD_PFX = E_AUD_PFX; // Prefix used during Edit
		cd.A_AUD_MOD = A_AUD_MOD; // Add Mode used for Auditing
		cd.E_AUD_MOD = E_AUD_MOD; // Edit Mode used for Auditing
		cd.D_AUD_MOD = D_AUD_MOD; // Delete Mode used for Auditing
		cd.D_AUD_PFX = D_AUD_PFX; // Delete Prefix
		cd.MST_LOADSQL = MST_LOADSQL;
		cd.DESCRIPTION = DESCRIPTION;
		cd.COL_STATUS = COL_STATUS;
		cd.COL_AJAX_ID = COL_AJAX_ID;
		cd.COL_AJAX_ALIAS_LIST = COL_AJAX_ALIAS_LIST;
		cd.COL_AJAX_REF = COL_AJAX_REF;
		cd.COL_AJAX_FIELDS = COL_AJAX_FIELDS;
		cd.GROUP_NAME = GROUP_NAME;
		cd.COL_ALLOW_ADD_MASTER_ID = COL_ALLOW_ADD_MASTER_ID;
		cd.COL_ADD_PARAM = COL_ADD_PARAM;
		cd.COL_INVALUE_PARAM = COL_INVALUE_PARAM;
		cd.COL_EDIT_PARAM = COL_EDIT_PARAM;
		cd.MULTI_SEL_EDIT_AJAXID = MULTI_SEL_EDIT_AJAXID;
		cd.TAB_PARAM = TAB_PARAM;
		cd.TAB_LINK = TAB_LINK;
		cd.COL_PARAM = COL_PARAM;
		cd.IS_TAB_POPUP = IS_TAB_POPUP;
		cd.TABORDER = TABORDER;
		cd.TABTYPE = TABTYPE;
		cd.TAB_CAPTION = TAB_CAPTION;
		cd.MANAGE_TAB_CAPTION = MANAGE_TAB_CAPTION;
		cd.CHILD_TAB_ID = CHILD_TAB_ID;
		cd.CHILD_GROUP_NAME = CHILD_GROUP_NAME;
		cd.REF_FIELD_NAME =  REF_FIELD_NAME;
		// GROUP_TYPE is copied directly instead of through setValues, so a "dynamic" type does not
		// give the clone a footer or filter.
		cd.GROUP_TYPE = GROUP_TYPE;
		cd.GROUP_PARAM = GROUP_PARAM;
		cd.GROUP_CAPTION_STYLE = GROUP_CAPTION_STYLE;
		cd.GROUP_STYLE = GROUP_STYLE;
		cd.G_HEIGHT = G_HEIGHT;
		cd.G_WIDTH = G_WIDTH;
		cd.COL_ADD_EDITABLE =  COL_ADD_EDITABLE;
		cd.COL_EDIT_EDITABLE = COL_EDIT_EDITABLE;
		cd.COL_ADD_ENABLE =  COL_ADD_ENABLE;
		cd.COL_EDIT_ENABLE =  COL_EDIT_ENABLE;
		cd.COL_ADD_HIDE =  COL_ADD_HIDE;
		cd.COL_EDIT_HIDE =  COL_EDIT_HIDE;
		cd.COL_DEPENDENTCOLS = COL_DEPENDENTCOLS;
		cd.COL_IS_ATT = COL_IS_ATT;
		cd.COL_CTRLSPACE_CLEAR = COL_CTRLSPACE_CLEAR;
		cd.COL_CTRLSPACE_Q_ID =  COL_CTRLSPACE_Q_ID;
		cd.MST_TRANTYPE = MST_TRANTYPE;
		cd.COL_FOCUS_SCRIPT = COL_FOCUS_SCRIPT;
		cd.COL_L_FOCUS_SCRIPT = COL_L_FOCUS_SCRIPT;
		cd.COL_CHANGE_SCRIPT = COL_CHANGE_SCRIPT;
		cd.WIDGET_CREATE_SCRIPT = WIDGET_CREATE_SCRIPT;
		cd.PARENT_TAB_ID = PARENT_TAB_ID;
		cd.PARENT_GROUP_ID = PARENT_GROUP_ID;
		cd.PARENT_ATTRIB_ID = PARENT_ATTRIB_ID;
		cd.WIDTH = WIDTH;
		cd.HEIGHT = HEIGHT;
		cd.HIDE_TITLE = HIDE_TITLE;
		cd.HIDE_TOOLTIP_MANAGETAB_BAR = HIDE_TOOLTIP_MANAGETAB_BAR;
		cd.FUNC_KEY_AJAX_ID = FUNC_KEY_AJAX_ID;
		
		cd.COL_SUM_REF = COL_SUM_REF;
		cd.COL_SUM_POLICY = COL_SUM_POLICY;
		
		cd.SAVE_BTN_CAPTION = SAVE_BTN_CAPTION;
		cd.SAVE_BTN_STYLE = SAVE_BTN_STYLE;
		cd.CANCEL_BTN_CAPTION = CANCEL_BTN_CAPTION;
		cd.CANCEL_BTN_STYLE = CANCEL_BTN_STYLE;
		cd.CLEAR_BTN_CAPTION = CLEAR_BTN_CAPTION;
		cd.CLEAR_BTN_STYLE = CLEAR_BTN_STYLE;
		cd.DELETE_BTN_CAPTION = DELETE_BTN_CAPTION;
		cd.DELETE_BTN_STYLE = DELETE_BTN_STYLE;
		cd.EDIT_BTN_CAPTION = EDIT_BTN_CAPTION;
		cd.EDIT_BTN_STYLE = EDIT_BTN_STYLE;
		cd.VIW_BTN_CAPTION = VIW_BTN_CAPTION;
		cd.VIW_BTN_STYLE = VIW_BTN_STYLE;
		cd.SHORTCUT_BTN_CAPTION = SHORTCUT_BTN_CAPTION;
		cd.SHORTCUT_BTN_STYLE = SHORTCUT_BTN_STYLE;
		cd.MST_PARAM = MST_PARAM;
		cd.PRINT_AJAX_ID = PRINT_AJAX_ID;
		cd.COL_DISP_QUERY = COL_DISP_QUERY;
		cd.LOCAL_DB_ACCESS = LOCAL_DB_ACCESS;
		cd.PASSWORD_CHECK = PASSWORD_CHECK;
		cd.DB = DB;

		// The clone gets its own outer list holding the same row lists, so adding a row to one
		// does not affect the other, but changing a shared row does.
		if( COL_VALUE != null){
			cd.COL_VALUE  = new ArrayList<ArrayList<String>>();
			cd.COL_VALUE.addAll(COL_VALUE);
		}

		return cd;
	}//clone

	/**
	 * Cuts the caption at the first '<' after position 0. "Amount<br>" gives "Amount", while a
	 * caption that starts with '<' is returned whole. COL_CAPTION must be non-null.
	 */
	public String getCaption(){
		//strip text after "<"
		int ind = (COL_CAPTION.indexOf('<') > 0)? COL_CAPTION.indexOf('<'): COL_CAPTION.length();
		return COL_CAPTION.substring(0, ind);
	}

	/**
	 * Shows or hides the caption, the footer (when present) and every widget. For an LOVBox
	 * sitting in a HorizontalPanel, the panel is toggled too, so any other controls in that panel
	 * follow the box.
	 */
	public void setVisible(boolean b){
		int s = widget.size();
		if(caption != null){caption.setVisible(b);}
		if(footer != null){footer.setVisible(b);}
		for( int i = 0; i < s; i++ ){
			Widget w = widget.get(i);
			w.setVisible(b);
			if(w instanceof LOVBox
					&& w.getParent() != null
					&& w.getParent() instanceof HorizontalPanel){
				w.getParent().setVisible(b);
			}
		}
	}

	/**
	 * Writes a summary of the column's values into the footer and into any widgets named in
	 * COL_SUM_REF. Policy 0 returns at once.
	 */
	public void updateFooter(){
		if(COL_SUM_POLICY == COL_SUM_POLICY_NONE) return;
		// Row count: uses widget_disp_val when it is set, otherwise the widgets.
		int s = widget_disp_val == null? widget.size(): widget_disp_val.size();
		double fv = 0;
		// Policies 2 and 3 add up the parsed values and skip text that is not a number. Any other
		// nonzero policy uses the row count s, so values "1.5", "2.7" and "x" give 4.2 under
		// policy 2 or 3 and 3 under policy 1.
		if(COL_SUM_POLICY == COL_SUM_POLICY_LONG || COL_SUM_POLICY == COL_SUM_POLICY_DOUBLE) {
			for( int i = 0; i < s; i++ ){
				try{
						fv +=Double.parseDouble(widget_disp_val == null? GWTUtil.getWidgetValue(widget.get(i)): widget_disp_val.get(i));
					 }
				catch(NumberFormatException e){}
			}
		}
		else fv = s;
		String sfv = null;
		// Policies 1 and 2 drop the fraction by an int cast, so 4.2 becomes "4". Policy 3 formats
		// with GWTUtil.getTwoDecimalPlaces.
		if(COL_SUM_POLICY  == COL_SUM_POLICY_LONG || COL_SUM_POLICY  == COL_SUM_POLICY_COUNT){
			sfv =(int)fv+"";}else{
			sfv =GWTUtil.getTwoDecimalPlaces(fv)+"";}
		GWTUtil.setWidgetValue(footer,sfv);

		if(GWTUtil.isNonNullString(COL_SUM_REF)){
			Iterator<HashMap<String, Widget>> ii = ref_widgets.values().iterator();
			// Names are split on commas and not trimmed, so "a, b" looks up "a" and " b".
			String[] ss = COL_SUM_REF.split(",");
			int ssi = ss.length;
			// Only the first map the iterator returns is used. When ref_widgets is empty, no
			// reference widget is written. Names with no widget in that map are skipped.
			if(ii.hasNext()){
				HashMap<String, Widget> h = ii.next();
				for( int i = 0; i < ssi; i++ ){
					Widget w = h.get(ss[i]);
					if(w != null){
						GWTUtil.setWidgetValue(w,sfv);
					}
				}
			}
		}

	}

	/**
	 * Returns d unless s passes GWTUtil.isNonNullString and differs from def, ignoring case; in
	 * that case it returns !d. For example, ("Y","N",false) gives true, ("n","N",false) gives
	 * false, and (null,"N",false) gives false. Any text other than def flips the result, not only
	 * the expected opposite.
	 */
	public static boolean getBoolean(String s, String def, boolean d){
		if(GWTUtil.isNonNullString(s) && !def.equalsIgnoreCase(s)){
			d = !d;
		}
		return d;
	}

	/**
	 * Parses s as a double. Any failure, including null s, returns def unchanged, so ("3.5", 0.0)
	 * gives 3.5 and ("x", 1.0) gives 1.0.
	 */
	public static double getInt(String s, double def){
		try{
			def = Double.parseDouble(s);}
		catch(Exception e){}
		return def;
	}

	/**
	 * Parses s as an int. A null value, a decimal such as "2.5" or out-of-range text all return
	 * def, so ("12", 0) gives 12 and ("", 100) gives 100.
	 */
	public static int getInt(String s, int def){
		try{
			def = Integer.parseInt(s);}
		catch(Exception e){}
		return def;
	}

	/**
	 * Joins each widget's value, in single quotes, with commas. Values "a" and "it's" give
	 * "'a','it''s'". A widget whose value is null adds 'null' with the quotes. widget must be
	 * non-null.
	 */
	public String getValuesCSV(){
		int z = widget.size(),i;
		String s = "";
		for(i =0;i<z;i++){
			String v = GWTUtil.getWidgetValue(widget.get(i));
			// Each value is prefixed with a comma, and single quotes inside it are doubled, so one
			// quote becomes two.
			s +=",'"+(v == null ? null : v.replaceAll("'", "''"))+'\'';
		}
		// With no widgets the method returns null instead of an empty string. Otherwise
		// substring(1) drops the comma in front of the first value.
		if(z==0){
			return null;
		}
		else{
			return s.substring(1);
		}
	}
}
