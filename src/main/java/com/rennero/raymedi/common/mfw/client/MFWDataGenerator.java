/*
 * Turns the flat rows returned by DBRead into a tree of MFWData instances, one per master table,
 * and adjusts category columns along the way. getInstance sends the first request and hands the
 * result to loadColumnData. That method turns each row into a ColumnData, registers its caption
 * with MFW, applies category data, groups rows by table name and links child tables to parents.
 * When the first row names an attribute table, it builds a follow-up request from MFW.parammap and
 * the mode or op, then feeds the result back into itself with the same map. catAttInfo and
 * isCatLoadfirst are reset at the start of each pass, but catInfo is never cleared and keeps
 * parent chains across calls.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.DBRead;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MFWDataGenerator {
	
	/**
	 * Maps a category display column to the _DISP name of its parent, and is walked to build
	 * ancestor chains.
	 */
	private static HashMap<String,String> catInfo = new HashMap<String, String>();
	/**
	 * Category master rows keyed by their fourth value, loaded at most once per loadColumnData
	 * pass.
	 */
	private static  HashMap<String,ArrayList<String>> catAttInfo = new HashMap<String,ArrayList<String>>();
	/**
	 * True until the first category display column of a pass triggers the category master request.
	 */
	private static boolean isCatLoadfirst ;
		
	public MFWData getInstance(DBRead dbr, Map map) {
		
		MFWData main = null;
		HashMap<String,MFWData> data = new HashMap<String,MFWData>();
		    
		Result drs = dbr.getResult(map);		
		
		if(drs != null) {				
			main = loadColumnData(dbr,drs,data);
		}	
		else {
			Window.alert("Unable to find the data to construct the UI");
		}
		
		return main;
		
	}
	
	private MFWData loadColumnData(DBRead dbr, Result drs, HashMap<String,MFWData> data) {
		MFWData main = null;
		catAttInfo.clear();
		isCatLoadfirst = true;
		// When a row's display type, compared in lower case, is in this list, its add and edit
		// enable flags are copied from the editable flags.
		ArrayList displayvalues = new ArrayList();
		displayvalues.add("currencytextbox");
		displayvalues.add("textarea");
		displayvalues.add("checkbox");	
		displayvalues.add("password");	
		displayvalues.add("double");
		displayvalues.add("positivedouble");
		displayvalues.add("integer");
		displayvalues.add("wholenumber");
		displayvalues.add("caps");
		displayvalues.add("text");	
		String att_table_name = null;
		String mainCols = null;
		ArrayList<String> columnNames = drs.getColumnNames();
		ArrayList<ArrayList<String>> dataRow = drs.getData();
		int rz = dataRow.size();
		for(int r = 0; r < rz; r++) {
			ArrayList<String> row = dataRow.get(r);
			ColumnData mcd = new ColumnData();
			mcd.setValues(columnNames, row);			
			setJSApplResource(mcd.COL_NAME, mcd.COL_CAPTION);
			// Only the first row sets the attribute table and main columns, so later rows cannot
			// change the follow-up request.
			if(r == 0) {
				att_table_name = mcd.ATT_TABLE;
				mainCols = mcd.MST_MAINCOL;
			}
			if(displayvalues.contains(mcd.COL_DISPLAYTYPE.toLowerCase())){
					mcd.COL_ADD_ENABLE = mcd.COL_ADD_EDITABLE;
					mcd.COL_EDIT_ENABLE = mcd.COL_EDIT_EDITABLE;
			}			
			processCategoryCaption(dbr,mcd);
			String MST_TABLENAME = mcd.MST_TABLENAME;						
			// The first row for a table name creates its MFWData. A child whose parent table has
			// not yet appeared is stored in data but linked under no parent, so parent rows must
			// come first.
			MFWData md = data.get(MST_TABLENAME);
			if(md == null) {
				md = new MFWData();		
				md.saveTableAttributes(mcd);
				if(md.PARENT_CODE > 0) {
					addToParent(data, md);					
				}
				else {
					// If several tables in this pass have no positive PARENT_CODE, the last one
					// created is returned.
					main = md;
				}
				data.put(MST_TABLENAME, md);
			}
			md.fields.add(mcd);                                                                                                                                                       
		
		}
		
		if(GWTUtil.isNonNullString(att_table_name)) {
			
			HashMap params = new HashMap();
			
			if(GWTUtil.isNonNullString(mainCols)) {
				String[] mainCol =  mainCols.split(",");
				for(int i = 0; i < mainCol.length; i++) {
					params.put(mainCol[i], "");
				}
			}
			
			// Added after the blanks, so a value in MFW.parammap replaces a main column of the
			// same name.
			params.putAll(MFW.parammap);
			if("C".equalsIgnoreCase(MFW.mode) || "E".equalsIgnoreCase(MFW.op) || "V".equalsIgnoreCase(MFW.op)) {
				params.put("op", "E");	
			}
			else {
				params.put("op", "A");
			}
			populateAttributeAjaxData(params,att_table_name);
			// Set after the hook, so the master from MFW.parammap replaces anything the hook put
			// under that key.
			params.put("master", MFW.parammap.get("master"));
			
			Result rcat = dbr.getResult(params);
			
			if(Result.isValidResult(rcat)) {
				// Passes the same data map, so attribute rows are added to tables already built
				// and new tables can link to them. The return value is dropped. Recursion
				// continues while each result's first row names an attribute table, costing one
				// more request per level.
				loadColumnData(dbr, rcat, data); 				 
			}
		} 
		
		return main;
	}
	
	/**
	 * Links md under the first table found whose TABLE_ID equals its PARENT_CODE; if several
	 * match, HashMap iteration order decides which. If none matches, nothing is linked.
	 */
	private void addToParent(HashMap<String,MFWData> data,MFWData md) {
		
		Iterator<MFWData> i = data.values().iterator();
		while (i.hasNext()) {
			MFWData main = i.next();			
			if(md.PARENT_CODE == main.TABLE_ID) {
				main.children.put(md.MST_TABLENAME, md);
				main.children_list.add(md);
				return;
			}
		}
	}
 
	/**
	 * Protected hook that sets the attribute table and request id; subclasses may change what is
	 * sent.
	 */
	protected void populateAttributeAjaxData(HashMap params, String att_table_name) {
		params.put("ATT_TABLE", att_table_name);
		params.put("ajax_id", "true_mfw_cat");
	}
	
	protected void setJSApplResource(String js_resource_name, String js_resource_caption) {
		MFW.setJSApplResource(js_resource_name, js_resource_caption);
	}
	

	protected void  processCategoryCaption(DBRead dbread,ColumnData mcd) {
		 
   	try{
	   	 // Only columns whose names start with MIH_CATEGORY_ are handled, and none when MST_ID is
	   	 // 1000.
	   	 if(!(mcd.COL_NAME.startsWith("MIH_CATEGORY_")) || mcd.MST_ID == 1000){ 
	   	 	 return; 
	   	 }
		 if(mcd.COL_NAME.indexOf("_DISP") != -1){			
			 	 		 	 
			 final int cat_dispname_idx = 0;
			 final int cat_ismandate_idx = 1;
			 final int cat_parent_idx = 2;
			 final int cat_aname_idx = 3;
			 int idx = catAttInfo.size(); 
		     // Cuts the name at its last underscore, so "MIH_CATEGORY_3_DISP" looks up
		     // "MIH_CATEGORY_3".
		     String colCatName = mcd.COL_NAME.substring(0,mcd.COL_NAME.lastIndexOf("_"));
		     if(isCatLoadfirst){
		    	 isCatLoadfirst = false;
		    	 HashMap hm = new HashMap();
		    	 hm.put("ajax_id", "itemcatmaster");
		    	 hm.put("limit", "-1");
		    	 hm.put("seed", "1");
		    	 // When a cache tsid exists, the request is sent as a cached GET.
		    	 String tsid = GWTUtil.getCacheAjaxTsid((String)hm.get("ajax_id"));
		    	 if(tsid != null){
		    		 hm.put("http-method", "get");
		    		 hm.put("cache", "enable");
		    		 hm.put("cacheTsid", tsid);
		    	 }
		    	 Result rs = dbread.getResult(hm);
		    	 if(rs != null){
		    		 ArrayList<ArrayList<String>> temp =  rs.getData();
		    		 int size =  temp.size();
		    		 for(int j = 0; j<size; j++){
		    			 ArrayList<String> row = temp.get(j);
		    			 String catName = row.get(cat_aname_idx);
		    			 catAttInfo.put(catName, row);
		    		 }
		    	 }	 
		     }//if end		     
		     ArrayList<String> coldata = catAttInfo.get(colCatName);
		     if(coldata != null && (coldata.size() != 0)){
			     String isMand = coldata.get(cat_ismandate_idx);
			     // "Y" in the second value makes the column required; any other value allows it to
			     // be empty.
			     if("Y".equals(isMand)){	 
			     	mcd.COL_ALLOWNULL = false;
			     }			    
				 else{
				 	mcd.COL_ALLOWNULL = true;
				 }
				 mcd.COL_CAPTION = coldata.get(cat_dispname_idx);
				 String isCatParent = coldata.get(cat_parent_idx); 				 
				 if(mcd.COL_AJAX_REF == null)
				 	mcd.COL_AJAX_REF = "";				 				 	 
				 // The parent is linked only when it is set, is not "0", and occurs in
				 // COL_AJAX_REF padded with commas.
				 if((isCatParent != null) && !("0".equals(isCatParent)) && 
				   	(("," + mcd.COL_AJAX_REF + ",").indexOf(isCatParent) != -1)){
				 	String tempStr = isCatParent+"_DISP" ;				 	
				 	catInfo.put(mcd.COL_NAME,tempStr);
				 	int size = catInfo.size();
				 	String lastStr = mcd.COL_NAME;
				 	String name = null ;
				 	String ajaxRef = lastStr;
				 	// Follows catInfo from this column upward, at most size steps so a cycle
				 	// cannot loop forever. For example, with chains 3_DISP to 2_DISP to 1_DISP,
				 	// ajaxRef becomes
				 	// "MIH_CATEGORY_3_DISP,MIH_CATEGORY_2_DISP,MIH_CATEGORY_1_DISP".
				 	for(int lp = 0;lp<size;lp++){
				 		name = catInfo.get(lastStr);
					 	if(name != null){
					 		lastStr = name;
					 		ajaxRef += ","+lastStr;
					 	}					
				 	}
				 	
				 	if(mcd.COL_AJAX_REF.length() > 0){
				 		mcd.COL_AJAX_REF += ","+ajaxRef;
				 	}else{
				 		mcd.COL_AJAX_REF += ajaxRef;
				 	}			 		
				 }		     
  	 		} 	
  	 		else{
  	 			// Category columns without _DISP in their name are hidden.
  	 			mcd.COL_DISPLAYTYPE = "Hidden";
  	 		}  	 		 	 
  	    }		
   	}catch (Exception e) {
    	// Any failure is reported by alert, and the column keeps whatever changes were made before
    	// the failure.
    	Window.alert("Error while finding category caption "+ e.getMessage());
   	}	
   }

	
}
