/*
 * Holds the settings of one master table, together with its ColumnData rows and nested child
 * tables, in a form GWT can send between client and server. The static getInstance passes the
 * request map to a shared MFWDataGenerator, which does the rest. The generator creates one
 * instance per distinct MST_TABLENAME and fills its table-level values through saveTableAttributes
 * from the first row seen for that table. It then appends every row to fields and links each table
 * with a positive PARENT_CODE under the table whose TABLE_ID equals it. toString renders most of
 * these values as one text block.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.DBRead;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MFWData implements IsSerializable{
	
	/**
	 * One generator serves every caller of getInstance, and the category caches it keeps are
	 * static, so all callers share them.
	 */
	public static MFWDataGenerator generator = new MFWDataGenerator();
	
	//main master details	
	public int MST_ID;
	/**
	 * Compared with the PARENT_CODE of tables created later when the generator looks for the
	 * parent to link them under.
	 */
	public int TABLE_ID;
	public String MASTER_NAME;	
	public String CSS_FILE;
	/**
	 * Key under which the generator groups rows into this instance, and the key under which it is
	 * stored in a parent's children map.
	 */
	public String MST_TABLENAME;	
	/**
	 * A value above zero marks this table as a child to attach under the table with that TABLE_ID;
	 * zero or below makes it the table that getInstance returns.
	 */
	public int PARENT_CODE;
	/**
	 * The generator reads this from the first row only, as a comma separated list of column names;
	 * each one is sent with an empty value in the attribute request, so "A,B" adds A and B.
	 */
	public String MST_MAINCOL;	
	public String RELOAD_URL;
	public String PARENT_WINRELOAD_URL;
	public String MST_EDITSQL;		
	public String EDITSQL_DISP_COL;
	public String EDITSQL_DISP_COL_CAPT;
	public String VIEWSQL_DISP_COL;
	public String VIEWSQL_DISP_COL_CAPT;
	public int EDIT_DISP_TABLE_ID;
	public int EDIT_DISP_ATT_ID;	
	public String MST_VIEWSQL;
	public String MST_EDIT_VAL_SQL;	
	public String MST_LOAD_SQL;
	public String EXTRA_PROCESS;	
	
	public boolean LOCAL_DB_ACCESS;	
	public String DB;
	public boolean PASSWORD_CHECK;	
	
	public String MAIN_PARENT_KEY_FIELD;
	public String TENDER_PARAMS;	
	public String MST_CHECKUNIQ_FILEDS;
	public String MST_TRANTYPE;
	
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
	public String MST_NOTE;
	
	public String MST_PARAM;
	
	//print buttons
	public String PRINT_AJAX_ID;
	
	//tab attributes
	public String TAB_PARAM;
	public int TABORDER;
	public String TABTYPE;
	
	//lov attributes
	public String LOV_PARAM;
	public String GROUP_TYPE;
	public String GROUP_NAME;
	public String GROUP_PARAM;
	public String GROUP_CAPTION_STYLE;
	public String GROUP_STYLE;
	
	public int WIDTH;
	public int HEIGHT;
	public String HIDE_TITLE;
	
	public String HIDE_TOOLTIP_MANAGETAB_BAR;
	
	public String FUNC_KEY_AJAX_ID;
	
	//fields and childs details	
	public ArrayList fields = new ArrayList();
	/**
	 * Child instances keyed by MST_TABLENAME; a HashMap keeps no order, so children_list is filled
	 * alongside it.
	 */
	public HashMap children = new HashMap();
	/**
	 * The same child instances as children, in the order they were linked, for callers that need a
	 * stable order.
	 */
	public ArrayList children_list = new ArrayList();	
	
	/**
	 * Returns null, after an alert, when the first request yields no result; otherwise returns the
	 * table built without a positive PARENT_CODE.
	 */
	public static MFWData getInstance(DBRead dbr, Map map) {
		return generator.getInstance(dbr, map);
	}

	/**
	 * Writes labels and values for the identifying, SQL, tab, group, size and button settings.
	 * Some values, such as DB, LOCAL_DB_ACCESS, PASSWORD_CHECK and LOV_PARAM, are not written.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("MST_ID = ");
		sb.append(MST_ID);		
		sb.append("TABLE_ID = ");
		sb.append(TABLE_ID);		
		sb.append(" ,\tMST_TABLENAME = ");
		sb.append(MST_TABLENAME);
		sb.append(" ,\tPARENT_CODE = ");
		sb.append(PARENT_CODE);
		sb.append(" ,\tMST_MAINCOL = ");
		sb.append(MST_MAINCOL);
		sb.append(" ,\tRELOAD_URL = ");
		sb.append(RELOAD_URL);
		// Labels that begin with a newline split the output into several lines; the others follow
		// a tab.
		sb.append(" ,\nEXTRA_PROCESS = ");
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
		sb.append(" ,\tMST_VIEWSQL = ");
		sb.append(MST_VIEWSQL);
		sb.append(" ,\tMST_EDIT_VAL_SQL = ");
		sb.append(MST_EDIT_VAL_SQL);
		sb.append(" ,\tMST_LOAD_SQL = ");
		sb.append(MST_LOAD_SQL);
	   	sb.append(" ,\nMAIN_PARENT_KEY_FIELD = ");
		sb.append(MAIN_PARENT_KEY_FIELD);
		sb.append(" ,\tTENDER_PARAMS = ");
		sb.append(TENDER_PARAMS);
		sb.append(" ,\tMASTER_NAME = ");
		sb.append(MASTER_NAME);	
		sb.append(" ,\tCSS_FILE = ");
		sb.append(CSS_FILE);	
		sb.append(" ,\tfields = ");
		// Each ColumnData row is rendered through its own toString, and each child table through
		// this method, so the text grows with the whole tree.
		sb.append(fields.toString());
		sb.append(" ,\tchildren = ");
		sb.append(children.toString());
		sb.append(" ,\tTAB_PARAM = ");
		sb.append(TAB_PARAM);
		sb.append(" ,\nTABORDER = ");		
		sb.append(TABORDER);
		sb.append(" ,\tTABTYPE = ");		
		sb.append(TABTYPE);	
		sb.append(" ,\tGROUP_TYPE= ");		
		sb.append(GROUP_TYPE);
		sb.append(" ,\tGROUP_NAME= ");		
		sb.append(GROUP_NAME);
		sb.append(" ,\nGROUP_PARAM= ");		
		sb.append(GROUP_PARAM);
		sb.append(" ,\tGROUP_CAPTION_STYLE= ");		
		sb.append(GROUP_CAPTION_STYLE);
		sb.append(" ,\tGROUP_STYLE= ");		
		sb.append(GROUP_STYLE);	
		sb.append(" ,\t WIDTH = ");		
		sb.append(WIDTH);
		sb.append(" ,\t HEIGHT = ");		
		sb.append(HEIGHT);	
		sb.append(" ,\n HIDE_TITLE = ");		
		sb.append(HIDE_TITLE);	
		sb.append(" ,\t HIDE_TOOLTIP_MANAGETAB_BAR = ");		
		sb.append(HIDE_TOOLTIP_MANAGETAB_BAR);	
		sb.append(" ,\t FUNC_KEY_AJAX_ID = ");		
		sb.append(FUNC_KEY_AJAX_ID);	
		sb.append(" ,\tMST_TRANTYPE= ");		
		sb.append(MST_TRANTYPE);
		sb.append(" ,\nSAVE_BTN_CAPTION= ");		
		sb.append(SAVE_BTN_CAPTION);
		sb.append(" ,\tSAVE_BTN_STYLE= ");		
		sb.append(SAVE_BTN_STYLE);
		sb.append(" ,\tCANCEL_BTN_CAPTION= ");		
		sb.append(CANCEL_BTN_CAPTION);
		sb.append(" ,\tCANCEL_BTN_STYLE= ");		
		sb.append(CANCEL_BTN_STYLE);
		sb.append(" ,\tCLEAR_BTN_CAPTION= ");		
		sb.append(CLEAR_BTN_CAPTION);
		sb.append(" ,\tCLEAR_BTN_STYLE= ");		
		sb.append(CLEAR_BTN_STYLE);
		sb.append(" ,\nDELETE_BTN_CAPTION= ");		
		sb.append(DELETE_BTN_CAPTION);
		sb.append(" ,\tDELETE_BTN_STYLE= ");		
		sb.append(DELETE_BTN_STYLE);
		sb.append(" ,\tEDIT_BTN_CAPTION= ");		
		sb.append(EDIT_BTN_CAPTION);
		sb.append(" ,\tEDIT_BTN_STYLE= ");		
		sb.append(EDIT_BTN_STYLE);
		sb.append(" ,\tVIW_BTN_CAPTION= ");		
		sb.append(VIW_BTN_CAPTION);
		sb.append(" ,\tVIW_BTN_STYLE= ");		
		sb.append(VIW_BTN_STYLE);
		sb.append(" ,\nSHORTCUT_BTN_CAPTION= ");		
		sb.append(SHORTCUT_BTN_CAPTION);
		sb.append(" ,\tSHORTCUT_BTN_STYLE= ");		
		sb.append(SHORTCUT_BTN_STYLE);
		sb.append(" ,\tMST_NOTE= ");		
		sb.append(MST_NOTE);
		sb.append(" ,\tMST_PARAM= ");		
		sb.append(MST_PARAM);
		sb.append(" ,\tPRINT_AJAX_ID= ");		
		sb.append(PRINT_AJAX_ID);		
				
		return sb.toString();
	}
	
	/**
	 * Copies the table-level values of one row into this instance; primitives are copied by value,
	 * strings by reference. The generator calls this once per table name, with that table's first
	 * row, so values that differ on later rows of the same table are not picked up. fields,
	 * children and children_list are left untouched.
	 */
	public void  saveTableAttributes(ColumnData mcd){
      this.MST_ID=mcd.MST_ID;
      this.TABLE_ID=mcd.TABLE_ID;
      this.MST_TABLENAME=mcd. MST_TABLENAME;
      this.MST_TRANTYPE=mcd.MST_TRANTYPE;
      this.PARENT_CODE=mcd.PARENT_CODE;
      this.MST_MAINCOL=mcd.MST_MAINCOL;
      this.MST_CHECKUNIQ_FILEDS=mcd.MST_CHECKUNIQ_FILEDS; 
      this.RELOAD_URL=mcd.RELOAD_URL; 
      this.PARENT_WINRELOAD_URL=mcd.PARENT_WINRELOAD_URL;
      this.MST_EDITSQL=mcd.MST_EDITSQL; 
      this.EDITSQL_DISP_COL=mcd.EDITSQL_DISP_COL;         
      this.LOV_PARAM=mcd.LOV_PARAM; 
      this.EDITSQL_DISP_COL_CAPT=mcd.EDITSQL_DISP_COL_CAPT;
      this.VIEWSQL_DISP_COL=mcd.VIEWSQL_DISP_COL;
      this.VIEWSQL_DISP_COL_CAPT=mcd.VIEWSQL_DISP_COL_CAPT;
      this.EDIT_DISP_TABLE_ID=mcd.EDIT_DISP_TABLE_ID;
      this.EDIT_DISP_ATT_ID=mcd.EDIT_DISP_ATT_ID;
      this.MST_VIEWSQL=mcd.MST_VIEWSQL;
      this.MST_EDIT_VAL_SQL=mcd.MST_EDIT_VAL_SQL;
      this.MST_LOAD_SQL=mcd.MST_LOAD_SQL;
      this.EXTRA_PROCESS=mcd.EXTRA_PROCESS;    
      this.MAIN_PARENT_KEY_FIELD=mcd.MAIN_PARENT_KEY_FIELD;    
      this.TENDER_PARAMS=mcd.TENDER_PARAMS;    
      this.MASTER_NAME=mcd.MASTER_NAME;    
      this.CSS_FILE=mcd.CSS_FILE;    
      this.TAB_PARAM=mcd.TAB_PARAM;
      this.TABORDER=mcd.TABORDER;
      this.TABTYPE=mcd.TABTYPE;
      this.GROUP_TYPE=mcd.GROUP_TYPE;	
      this.GROUP_NAME=mcd.GROUP_NAME;	
      this.GROUP_PARAM=mcd.GROUP_PARAM;	
      this.GROUP_CAPTION_STYLE=mcd.GROUP_CAPTION_STYLE;	
      this.GROUP_STYLE=mcd.GROUP_STYLE;	
      this.LOCAL_DB_ACCESS=mcd.LOCAL_DB_ACCESS;
      this.PASSWORD_CHECK=mcd.PASSWORD_CHECK;  
      this.DB=mcd.DB;
      this.WIDTH=mcd.WIDTH;
      this.HEIGHT=mcd.HEIGHT;
      this.HIDE_TITLE=mcd.HIDE_TITLE;      
      this.HIDE_TOOLTIP_MANAGETAB_BAR=mcd.HIDE_TOOLTIP_MANAGETAB_BAR;	
      this.FUNC_KEY_AJAX_ID=mcd.FUNC_KEY_AJAX_ID;	
      this.SAVE_BTN_CAPTION=mcd.SAVE_BTN_CAPTION;
	  this.SAVE_BTN_STYLE=mcd.SAVE_BTN_STYLE;
	  this.CANCEL_BTN_CAPTION=mcd.CANCEL_BTN_CAPTION;
	  this.CANCEL_BTN_STYLE=mcd.CANCEL_BTN_STYLE;
	  this.CLEAR_BTN_CAPTION=mcd.CLEAR_BTN_CAPTION;
	  this.CLEAR_BTN_STYLE=mcd.CLEAR_BTN_STYLE;
	  this.DELETE_BTN_CAPTION=mcd.DELETE_BTN_CAPTION;
	  this.DELETE_BTN_STYLE=mcd.DELETE_BTN_STYLE;
	  this.EDIT_BTN_CAPTION=mcd.EDIT_BTN_CAPTION;
	  this.EDIT_BTN_STYLE=mcd.EDIT_BTN_STYLE;
	  this.VIW_BTN_CAPTION=mcd.VIW_BTN_CAPTION;
	  this.VIW_BTN_STYLE=mcd.VIW_BTN_STYLE;
	  this.SHORTCUT_BTN_CAPTION=mcd.SHORTCUT_BTN_CAPTION;	
	  this.SHORTCUT_BTN_STYLE=mcd.SHORTCUT_BTN_STYLE;	
      this.MST_NOTE=mcd.MST_NOTE;
      this.MST_PARAM=mcd.MST_PARAM;
      this.PRINT_AJAX_ID=mcd.PRINT_AJAX_ID;      
	}

}
