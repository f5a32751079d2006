/*
 * Static helpers for client screens that build the settings map for a list-of-values popup, open
 * that popup, read single values and grid cells, and load and look up resource strings. Resource
 * loading sends a request through the shared dbQry. It merges the returned key/value rows into the
 * shared resourceData map, and the getResourceItem overloads read that map with lowercased keys.
 * getApplicationResources or addResoruceItems must run before a lookup can return anything but its
 * fallback. Every WebPosLov overload funnels into the twelve-argument version, filling in defaults
 * for the options it omits.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.HashMap;

public class WPClientUtil {

    /**
     * Shared query helper, used both for one-value lookups and for resource requests.
     */
    public static GetDetails dbQry = new GetDetails();
    /**
     * Resource text keyed by lowercased key; entries build up across loads and are not cleared
     * here, so a later row with the same key overwrites an earlier one.
     */
    public static HashMap<String,String> resourceData = new HashMap<String,String>();
   
    /**
     * Builds a WPLov from the given map, result list, source text box and close callback, and
     * shows it at once.
     */
    public static void seprateLov( HashMap lovMap, ArrayList<ArrayList<String>> result,
            TextBox srcWidget, NotifyDialogClose notifyClose)
    {
        WPLov lov = new WPLov(lovMap, result,srcWidget,notifyClose);
        lov.show();
    }

    /**
     * Returns the first column of the first row the query yields, or null when there are no rows
     * or the first row is empty.
     */
    public static String getValueFromTbl(String query) {
        
        String value=null;
        ArrayList list=dbQry.getResultList(query,"");
        if(list!=null&&list.size()>0){
        	 ArrayList<String> val=(ArrayList<String>)list.get(0);
        	 if(val!=null&&val.size()>0 ){
        		 
        		 value=val.get(0);
        	 }
            	 
        	 
        }
		return value;
    }

	/**
	 * Values are taken from the widget, with no multi-search and no alignment string; an empty
	 * alignment string splits into one blank entry, which matches neither the N nor the D rule, so
	 * no alignment keys are set.
	 */
	public static HashMap WebPosLov( String width, String ColName,
            String Coltitle, String Query,  String lovtitle,boolean isMultiSelect,int multiSelectColumn) {    

		return WebPosLov(width, ColName, Coltitle, Query,  lovtitle,isMultiSelect,multiSelectColumn,true,false,"");
		
	}
	
	/**
	 * Single-select variant: multiSelectColumn 0, values taken from the widget, no multi-search
	 * and no alignment.
	 */
	public static HashMap WebPosLov( String width, String ColName,
            String Coltitle, String Query,  String lovtitle) {    

		return WebPosLov(width, ColName, Coltitle, Query,  lovtitle,false,0,true,false,"");
		
	}
	
	/**
	 * Adds per-column alignment codes, split on ';' like the other column lists.
	 */
	public static HashMap WebPosLov( String width, String ColName,
            String Coltitle, String Query,  String lovtitle,String aligment) {    

		return WebPosLov(width, ColName, Coltitle, Query,  lovtitle,false,0,true,false,aligment);
		
	}
	
	public static HashMap WebPosLov( String width, String ColName,
            String Coltitle, String Query,  String lovtitle, 
                boolean isMultiSelect,int multiSelectColumn,boolean valfrmwidget,boolean multiSearch) {    

		return WebPosLov(width, ColName, Coltitle, Query,  lovtitle,isMultiSelect,multiSelectColumn,valfrmwidget,multiSearch,"");
		
	}
	
	/**
	 * Adds the non-ajax defaults: Query is stored under QRYID and PARAM_MAP is null.
	 */
	public static HashMap WebPosLov( String width, String ColName,
            String Coltitle, String Query,  String lovtitle, 
                boolean isMultiSelect,int multiSelectColumn,boolean valfrmwidget,boolean multiSearch,String aligment) {    

		return WebPosLov(width, ColName, Coltitle, Query,  lovtitle,isMultiSelect,multiSelectColumn,valfrmwidget,multiSearch,aligment,false,null);
		
	}
    /**
     * Turns ';'-separated column lists into keys numbered from 1 (COL_WIDTH_1, COL_NAME_1, ...)
     * plus fixed layout settings; for example, width "100;;80" sets COL_WIDTH_1 and COL_WIDTH_3
     * and gives COLS 3, because COLS counts the width entries, blank ones included.
     */
    public static HashMap WebPosLov( String width, String ColName,
            String Coltitle, String Query,  String lovtitle, 
                boolean isMultiSelect,int multiSelectColumn,boolean valfrmwidget,boolean multiSearch
                                    ,String aligment, boolean isAjax, HashMap pMap) {    
        HashMap lovMap= new HashMap();
        
     
        
        String COL_WIDTH_[] = width.split(";");
        String COL_NAME_[]  = ColName.split(";");
        String COL_TITLE_[] = Coltitle.split(";");
        String COL_ALIGN_[] = aligment.split(";");
        
        for(int i = 1; i <=COL_WIDTH_.length; i++){
            // Blank widths are skipped, which leaves a gap in the numbering; names and titles
            // below are stored even when blank.
            if(COL_WIDTH_[i-1] != null && !COL_WIDTH_[i-1].trim().equals("") ){
                lovMap.put("COL_WIDTH_"+i,COL_WIDTH_[i-1]) ; 
            }
        }
        
        for(int i = 1; i <=COL_NAME_.length; i++){
            lovMap.put("COL_NAME_"+i,COL_NAME_[i-1]) ;
        }
        
        for(int i = 1; i <=COL_TITLE_.length; i++){ 
            lovMap.put("COL_TITLE_"+i,COL_TITLE_[i-1]) ;
        }
        
       for(int i = 1; i <=COL_ALIGN_.length; i++){ 
          // An entry containing N is numeric, with alignment code "3" and a rounding taken from
          // the third character on, so "N:4" gives COL_ROUND_i "4"; a one-character entry such as
          // "N" makes substring throw, which falls back to "2". N is tested first, so an entry
          // containing both N and D is treated as numeric.
          if(COL_ALIGN_[i-1].contains("N")) {
              lovMap.put("COL_ALIGN_"+i,"3");
              try{
                  String pre = COL_ALIGN_[i-1].substring(2);
                  lovMap.put("COL_ROUND_"+i,pre);
              }catch(Exception e) {
                  lovMap.put("COL_ROUND_"+i,"2");
              }
          }else if(COL_ALIGN_[i-1].contains("D")) {
              try{
                  // A date entry is ':'-separated, with part 1 as the incoming format and part 2
                  // as the display format; "D:yyyy-mm-dd:dd-mmm-yyyy" gives FROM "yyyy-MM-dd" and
                  // display "dd-MMM-yyyy".
                  String format[] = COL_ALIGN_[i-1].split(":");
                  // Known patterns are matched case-insensitively and rewritten with upper-case M
                  // for months; other parts pass through unchanged.
                  for(int k=1;k<format.length;k++) {
                      if(format[k].equalsIgnoreCase("dd-mm-yyyy")) {
                          format[k] = "dd-MM-yyyy";
                      }else if(format[k].equalsIgnoreCase("dd-mmm-yyyy")) {
                          format[k] = "dd-MMM-yyyy";
                      }else if(format[k].equalsIgnoreCase("mm-dd-yyyy")) {
                          format[k] = "MM-dd-yyyy";
                      }else if(format[k].equalsIgnoreCase("yyyy-mm-dd")) {
                          format[k] = "yyyy-MM-dd";
                      }else if(format[k].equalsIgnoreCase("mmm-dd-yyyy")) {
                          format[k] = "MMM-dd-yyyy";
                      }
                  }
                  // With only an incoming format, display defaults to dd-MM-yyyy; a bare "D" has
                  // no part 1 or 2, so the index error is caught and both formats default.
                  if(format.length==2)
                      lovMap.put("COL_DATEFORMAT_"+i,"dd-MM-yyyy");
                  else
                    lovMap.put("COL_DATEFORMAT_"+i,format[2]); 
                  lovMap.put("COL_DATEFORMAT_FROM_"+i,format[1]); 
              }catch(Exception e) {
                  lovMap.put("COL_DATEFORMAT_"+i,"dd-MM-yyyy");
                  lovMap.put("COL_DATEFORMAT_FROM_"+i,"dd-MM-yyyy");
              }
            
          }
       }
        
               
        // ROWS and the layout values below are fixed; only COLS follows the input.
        lovMap.put("ROWS",10);
        lovMap.put("COLS",COL_WIDTH_.length);
               
        // isAjax decides whether Query is stored as AJAX_ID or as QRYID; the other key stays
        // unset.
        if (isAjax) {
            lovMap.put("AJAX_ID",Query);
        } else {
            lovMap.put("QRYID",Query);
        }
        lovMap.put("PARAM_MAP", pMap);
        lovMap.put("TITLE",lovtitle);
        lovMap.put("ROW_HEIGHT","20px");/* r = row height*/
        lovMap.put("GRID_WIDTH","300px");/* g = Grid Width */
        lovMap.put("LEFT",300); /*l = Left*/
        lovMap.put("TOP",100); /*t = Top*/
        lovMap.put("MULTI_SELECT",isMultiSelect);
        lovMap.put("MULTI_SELECT_COLUMN",multiSelectColumn);
        lovMap.put("PASS_TEXT_FROM_WIDGET",valfrmwidget);
        lovMap.put("MULTISEARCH",multiSearch);
        lovMap.put("LOVPOSITION",0);
        return lovMap;
    }
	
	/**
	 * Returns the cell text, or the text of the grid's own text box when the cell's widget is a
	 * TransTextBox.
	 */
	public static String getValidString(GFTGrid grid,int row,int col) {
		
			String s = grid.getText(row, col);
			
			if(grid.getWidget(row, col)instanceof  TransTextBox) {
				
				s = grid.getTextBox().getText();
			}
			
			return s;
	}
	
	/**
	 * Same as getValidString, except that the cell text is concatenated with "", so a null cell
	 * text comes back as the string "null".
	 */
	public static String getFromTextBox(GFTGrid grid,int row,int col) {
		
		String result = grid.getText(row, col) +"";
		
		if(grid.getWidget(row, col)instanceof  TransTextBox) {
			result = grid.getTextBox().getText();
		}
		
		return result;
}
	
	/**
	 * True only when TransUtil.isNotNull accepts the raw cell text; a text box in the cell is not
	 * consulted.
	 */
	public static boolean validDataForSave(GFTGrid grid,int row,int col) {
		
		boolean result = false;
		
		if(TransUtil.isNotNull(grid.getText(row,col))) {
			result = true;
		}
		
		return result;
	}
	   
	
    /**
     * Tranno "0" selects the general resource request rather than a per-transaction one.
     */
    public static void getApplicationResources() {
        getApplicationResources("0");
    }
	
	public static void getApplicationResources(String tranno) {
		getApplicationResources( tranno, null); 
	}
	
	/**
	 * Chooses one of four ajax ids by GearsUtil.isOffline and by whether tranno is "0"; a non-zero
	 * tranno is also sent as tranid.
	 */
	public static void getApplicationResources(String tranno,String formName) {

        HashMap<String,String> resource = new HashMap<String,String>();

        
        if(GearsUtil.isOffline()) {
            if("0".equalsIgnoreCase(tranno))
            {
                resource.put("ajax_id", "applResourceOffline");
            }
            else
            {
                resource.put("ajax_id", "applResourceOfflineTranID");
                resource.put("tranid", tranno);
            }
        }
        else
        {
            if("0".equalsIgnoreCase(tranno))
            {
                resource.put("ajax_id", "applResource");
            }
            else
            {
                resource.put("ajax_id", "applResourceTranID");
                resource.put("tranid", tranno);
            }
        }
        // Limit -1, a GET request and caching turned off unless the check below turns it on.
        resource.put("limit", "-1");
        resource.put("http-method", "get");
        resource.put("cache", "disable");
        
        /* Enable the cached response when a cache tsid is available for this ajax id */
        if (formName != null) {
            // formName only gates this check; its value is not sent.
            String tsid = GWTUtil.getCacheAjaxTsid(resource.get("ajax_id"));
            if (tsid != null) {
                resource.put("cache", "enable");
                resource.put("cacheTsid",tsid);
            }
        }
        ArrayList<ArrayList<String>> applresource=dbQry.sendRequest("", resource);
        int count=applresource.size();
        
        for(int i=0;i<count;i++) {
            ArrayList<String> row1 = applresource.get(i);
            // Each row needs at least two columns, key then value; a later row with the same
            // lowercased key replaces an earlier one.
            resourceData.put(row1.get(0).toLowerCase(),row1.get(1));
      
        }
    }
    

    /**
     * Merges already-fetched key/value rows the same way getApplicationResources does, without a
     * request.
     */
    public static void addResoruceItems(ArrayList<ArrayList<String>> applresource) {
        int count=applresource.size();
        for(int i=0;i<count;i++) {
            ArrayList<String> row1 = applresource.get(i);
            resourceData.put(row1.get(0).toLowerCase(),row1.get(1));        
        }
    }
    
    /**
     * Lookup ignores case, and a null key counts as empty; with no entry, the key itself is
     * returned, so "Save" comes back as "Save".
     */
    public static String getResourceItem(String key)
    {
        if(key == null)
            key = "";
        String item = resourceData.get(key.toLowerCase());
        if ( item==null )
        {
            item = key;
        }
        return item;
    }
    
    /**
     * A missing entry falls back to alternate, or to the key when alternate is empty.
     */
    public static String getResourceItem(String key,String alternate)
    {
        if(key == null)
            key = "";
        String item = resourceData.get(key.toLowerCase());
      
        if ( item==null )
        {
            if(!"".equals(alternate))
                item = alternate;
            else
                item = key;
        }
        return item;
    }

    /**
     * Replaces {0}, {1}, ... in the found text with the param values by index, so "Row {0} of {1}"
     * with ["2", "5"] gives "Row 2 of 5". With a null param the found text is returned as is, and
     * fallbacks to alternate or key are not substituted; every result goes through
     * GWTUtil.convertStrToUnicode.
     */
    public static String getResourceItem(String key,ArrayList<String> param, String alternate)
    {
        if(key == null)
            key = "";
        String paramVal = resourceData.get(key.toLowerCase());

        if ( paramVal!=null && param != null)
        {
            /* Arguments format
               {0}={1}, {2}={3}
             */
            int count = param.size();

            for(int lp=0;lp<count;lp++) {
                String val = param.get(lp);
                paramVal = paramVal.replace("{"+lp+"}",val);
            }
        }
        else  if(paramVal==null && !"".equals(alternate)) {
            paramVal = alternate;
        }
        else  if(paramVal==null) {
            paramVal = key;
        }
        
        return GWTUtil.convertStrToUnicode(paramVal);
    }
    
    /**
     * Appends a fixed REST path to the host URL from GWTUtil.getHostUrl().
     */
    public static String getTrueBooksWebServiceUrl()
    {
        String url = GWTUtil.getHostUrl();
        url +="/TrueBooks/rest";
        return url;
    }


}
