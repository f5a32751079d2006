/*
 * Reads rows from the local Gears database held by GearsUtil and returns them as Result objects or
 * HashMaps. The constructor loads gears_offline_props into GearsUtil.default_constant_map once,
 * and that map later supplies query parameters the caller's map lacks. getResult(Map) decides
 * which SQL to run: a list of ajax ids, a list of query ids, an offline query, an external class,
 * or a row of ajax_view_defn. It then substitutes $(name) placeholders and passes the text to
 * getResult(String). getQry does the same lookup for one ajax id in batch mode. Failures raise
 * Window.alert or are logged, and the getResult methods then return null.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.gears.client.database.Database;
import com.google.gwt.gears.client.database.ResultSet;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalRead extends DBReader {
	
	static{
		// Calls GearsUtil.getInstance() when the class loads; the constructor calls it again if
		// GearsUtil.gu is still null.
		GearsUtil.getInstance();
	}
	
public LocalRead(){	
	if(GearsUtil.gu==null){
		GearsUtil.getInstance();
    }
	// Loads the props only while default_constant_map is empty, so later instances skip the query;
	// an empty table leaves the map empty and every new instance queries again.
	if(GearsUtil.default_constant_map.size()>0) return;
	GearsUtil gu=GearsUtil.gu;
	
	ResultSet rs=null;		
	try{
		rs=gu.db.execute("select PROP_NAME,PROP_VALUE from gears_offline_props", new String[] {});
		while(rs.isValidRow()){			
			String propname = rs.getFieldAsString(0);
			String propval =rs.getFieldAsString(1);
			rs.next();
			GearsUtil.default_constant_map.put(propname,propval);
			GearsUtil.logger.log("propname == " +propname +" propval == "+propval);
		}
			rs.close();
			rs=null;
	}catch(Exception exp){
		String se= DebugUtils.getStacktraceAsString(exp);
		Window.alert("Error local read :::"+se);
		GearsUtil.logger.log("Critical Error from loadread :::error while loading initial values ");
	}
	finally{
		// After a normal close rs is null, so this closes the result set only when an exception
		// interrupted the loop.
		if(rs!=null){GearsUtil.closeResultSet(rs);}
	}

}

/**
 * The db argument is ignored; every query runs on GearsUtil.gu.db.
 */
public Result getResult(String query, String db) {
	return getResult(query);
}

/**
 * Runs the SQL with no bound arguments and reads every field as a string. Column names come only
 * from the first row, so an empty result gives empty columnNames and data. On failure it alerts
 * and returns null.
 */
public Result getResult(String query) {
	GearsUtil gu=GearsUtil.gu;
	ResultSet rs=null;		
	try{
		rs=gu.db.execute(query, new String[] {});
		ArrayList columnNames = new ArrayList();
		ArrayList data = new ArrayList();
		int r=0;
		while(rs.isValidRow()){
			ArrayList row =new ArrayList();
			for(int j=0;j<rs.getFieldCount();j++){
				if(r==0)columnNames.add(rs.getFieldName(j));
					row.add(rs.getFieldAsString(j));	   			
			}
			data.add(row);
			r++;
			rs.next();
		}
		rs.close();
		rs=null;
		return new Result(columnNames,data);
	} catch(Exception e){
		Window.alert("Error 4:: while processing query :: " +query);
	}finally{
		GearsUtil.closeResultSet(rs);
	}
	return null;
}

/**
 * Changes the caller's map: HQ properties are added over same-named keys, and in list mode the
 * "ajax_id" or "query" entry is overwritten for each id.
 */
public Result getResult(Map m) {
	GearsUtil gu=GearsUtil.gu;
	m.putAll(GWTUtil.getHQProperties());
	ResultSet ars=null;
	String special_offline_query="";
	String special_condition = null;
	boolean special_offline_query_flag=false;
	try{
		String ajax_id =(String)m.get("ajax_id");
 		String ajax_id_list = (String)m.get("ajax_id_list");
 		String query_id_list = (String)m.get("query_id_list");
 		
 		// With none of ajax_id, ajax_id_list or query_id_list set, keys are tried in order.
 		// "ajaxid" goes to the definition lookup. Otherwise a non-empty "offline_query" wins over
 		// "query". A bare "query" is run at once as raw SQL with no substitution. Last, "qryid" is
 		// tried, with "condition" appended to its query.
 		if( !GWTUtil.isNonNullString(ajax_id) && !GWTUtil.isNonNullString(ajax_id_list) && !GWTUtil.isNonNullString(query_id_list)){
 			
	 		ajax_id = (String)m.get("ajaxid");
	 		if(!GWTUtil.isNonNullString(ajax_id)){      		
	 			ajax_id = (String)m.get("query");
	 			
	 			special_offline_query=(String)m.get("offline_query");
	 			if(GWTUtil.isNonNullString(special_offline_query)){special_offline_query_flag=true;}
	 			else if(GWTUtil.isNonNullString(ajax_id)){
	 				return getResult(ajax_id);
	 			}
	 			else{
	 				ajax_id =(String)m.get("qryid");
		      		if(!GWTUtil.isNonNullString(ajax_id)){	      			
		      			String s="Valid query/ajax_id - "+ajax_id+" is not provided";
		      			GearsUtil.logger.log("WARNING:"+s);
		      			GearsUtil.logger.log("map in LocalRead ="+m.toString());
		      			Window.alert(s); 
		      			return null;
		      		}
		      		special_condition=(String)m.get("condition");
	 		}
	 		}
 		} else {
 			// If only ajax_id is set, neither list branch runs and control falls through to the
 			// single-query lookup below; ajax_id_list takes precedence over query_id_list.
 			if(ajax_id_list != null){
 				// For "a,b", getQry builds and runs the SQL for "a" and then "b", and each row
 				// list is stored in mainDA under its id. An exception on any id abandons the whole
 				// batch, and the outer catch returns null.
 				String[] ajax_id_arr = ajax_id_list.split(",");
 				HashMap rMap = new HashMap();
 				HashMap mainDA = new HashMap();
 				for(int i = 0;i < ajax_id_arr.length; i++)
  				{				
					String temp_ajax_id = ajax_id_arr[i]; 					
					m.put("ajax_id",temp_ajax_id);
					
					String qry = getQry(temp_ajax_id,m);
	 							
					GearsUtil.logger.log(" qry ===>>> "+qry);
					ars = gu.db.execute(qry, new String[] {});
					ArrayList columnNames = new ArrayList();
					ArrayList data = new ArrayList();
					
					int r=0;
					while(ars.isValidRow()){
						ArrayList row =new ArrayList();
						for(int j=0;j<ars.getFieldCount();j++){
				  			if(r==0)columnNames.add(ars.getFieldName(j));
				  			row.add(ars.getFieldAsString(j));	   			
						}
						data.add(row);
					   	r++;
					   	ars.next();
					}
					mainDA.put(temp_ajax_id,data);
					ars.close();
				  	ars=null;
					
 				}
 				rMap.put("multidata",mainDA);
 				return new Result(rMap); 
 			} else if(query_id_list != null){
 				
 				
 				String[] query_id_list_arr = query_id_list.split(",");
 				HashMap rMap = new HashMap();
 				
 				HashMap mainDA = new HashMap();
 				for(int i = 0;i < query_id_list_arr.length; i++)
  				{				
					// Query ids name keys of m: query_id_list "1,2" runs the raw SQL in m's
					// "query_1" and "query_2" and stores the rows under those same keys.
					String temp_query_id = "query_"+query_id_list_arr[i]; 					
					String temp_query = (String)m.get(temp_query_id);
					m.put("query",temp_query);
											
					ars = gu.db.execute(temp_query, new String[] {});
					ArrayList columnNames = new ArrayList();
					ArrayList data = new ArrayList();
					
					int r=0;
					while(ars.isValidRow()){
						ArrayList row =new ArrayList();
						for(int j=0;j<ars.getFieldCount();j++){
				  			if(r==0)columnNames.add(ars.getFieldName(j));
				  			row.add(ars.getFieldAsString(j));	   			
						}
						data.add(row);
					   	r++;
					   	ars.next();
					}
					mainDA.put(temp_query_id,data);
					ars.close();
				  	ars=null;
					
 				}
 				rMap.put("multidata",mainDA);
 				return new Result(rMap); 
 				
 			}
 			
 		}
 		
		String query = null;
		String parameters = null;
		boolean ismap=false;
		// When "no_str_repl" is "true" (any case), single quotes in parameter values are not
		// doubled.
		boolean no_str_repl="true".equalsIgnoreCase((String)m.get("no_str_repl")) ? true :false;
		if(special_offline_query_flag){query=special_offline_query;}
		else{
			String asMap = (String) m.get("ASMAP");
		  	String external = (String) m.get("EXTERNAL_CLASS");
		  	// External mode needs ASMAP "external" (any case) and a non-empty EXTERNAL_CLASS. The
		  	// external class builds the SQL, and ismap=true skips the placeholder substitution
		  	// below.
		  	if ((asMap != null) && asMap.equalsIgnoreCase("external") && (external != null) && (!external.equals(""))) {
		    		ismap = true;
		    		if (getExternalClass() != null) {
		      			query = getExternalClass().getQuery((HashMap) m);
		      			GearsUtil.logger.log("Changed Query :" + query);
		      			query = changeQuery(query);
		      			GearsUtil.logger.log("Changed Query :" + query);
		      		}else{
			      		GearsUtil.logger.log("***********No External Class Found *********");
			      	}
		    	}
		    	else{
		    		// The ajax id is bound as the ? argument, and only the first matching row is
		    		// used.
		    		String arsq= "SELECT AJAX_QUERY,AJAX_PARAM from ajax_view_defn where AJAX_ID=? ";
		    		GearsUtil.logger.log("arsq in LocalRead ="+arsq+" ajax_id="+ajax_id);
		    		ars=gu.db.execute(arsq, new String[] {ajax_id});
		    		if(ars.isValidRow()){
		    			query=ars.getFieldAsString(0);
		    			parameters=ars.getFieldAsString(1);
		    			query = changeQuery(query);
		    		}
		    		ars.close();
		    		if(!GWTUtil.isNonNullString(query)){
		    			Window.alert("Error while finding query to execute from local database. its ajax_id="+ajax_id);
		    			GearsUtil.logger.log("Warn:: could not find ajax_id : "+ajax_id +" map = "+m.toString());
		    			return null;
		    		}
		    		// Only the qryid path sets special_condition; it is appended after a single
		    		// space.
		    		if(special_condition!=null){query+=" "+special_condition;}
		    	}
		}
		// parameters is set only by the ajax_view_defn lookup, so offline and external queries run
		// as given. Each comma-separated name is looked up in m, then in default_constant_map. For
		// example, id="O'Neil " turns $(id) into O''Neil. A missing value raises an alert but the
		// loop goes on, leaving that placeholder in the SQL.
		if(!ismap && GWTUtil.isNonNullString(parameters)){
		    	for (String parameter : parameters.split(",")){
		    		String s = (String) m.get(parameter);
	    			if(s==null){
	    				GearsUtil.logger.log("Warning:::default_constant_map is applied ");
	    				 s=GearsUtil.default_constant_map.get(parameter);
		    			}
		    		if (s != null){
		    			if(!no_str_repl)s=s.replaceAll("\'", "\'\'");
		    			query=query.replace("$("+parameter+")",s.trim());
		    		}else{
		    			Window.alert("Parameter "+parameter+" is not specified properly for ajax_id="+ajax_id);
		    			GearsUtil.logger.log("Warn:: query having improper params :: "+query);
		    			}
		      	}    	
		  	}
		    	return (getResult(query));  	   	 
		
    }catch(Exception e){
    	String se= DebugUtils.getStacktraceAsString(e);
		GearsUtil.logger.log("Exception: "+se);		   
    }finally{
    	GearsUtil.closeResultSet(ars);
    }
    GearsUtil.logger.log("WARNING: LocalRead - getResult(map) returns null");
	return null;
}




/**
 * Joins the entries as key=value pairs separated by '&' in HashMap iteration order; substring(1)
 * drops the leading '&' before URL encoding.
 */
public String getEncString(HashMap m){
    StringBuffer sb = new StringBuffer();
    for(Iterator i = m.keySet().iterator(); i.hasNext(); ) {
      String key = (String) i.next();
      String val = (String) m.get(key);
      sb.append('&').append(key).append('=').append(val);
    }
    return URL.encode(sb.substring(1));
  }

public HashMap getMap(String query, String db) {
return getMap(query,db,null,null, null);	
}

/**
 * Column 0 is always the key. Without dataType, column 0 maps to column 1 and rows with a null key
 * are skipped. With dataType and keyConstant, both ';' lists of equal length, the value at index
 * col is stored under keyConstants[col] + key. For example, keyConstant "P_;Q_", dataType
 * "NUMBER;BOOLEAN" and row ("7", 2.5, 0) give P_7=2.5 and Q_7=false. Unequal counts throw, which
 * the catch turns into an alert. The result sits under "data" and is returned even after errors.
 */
public HashMap getMap(String query, String db, String dataType, String keyColumn,String keyConstant) {
	ResultSet rs=null;
	HashMap mA=new HashMap();
	GearsUtil.logger.log("LocalRead - getMap() - keyColumn= "+keyColumn);
	GearsUtil gu=GearsUtil.gu;
	try{
		rs=gu.db.execute(query, new String[] {});
		int len=rs.getFieldCount();
		if(len>=2)//should be atleast 2 columns.
		{
			int klen=0;
			int length=0;
			String keyConstants[] = null;
			if(keyConstant!=null){
				keyConstants=keyConstant.split(";");	
				klen=keyConstants.length;
			}
			String[] dataTypes = null;
			if(dataType!=null){
				dataTypes=dataType.split(";");
				length=dataTypes.length;
			}
			if(klen!=length){
				String mesg="klen != length - (klen="+klen+",length="+length+")";
				GearsUtil.logger.log(mesg);
				throw new Exception(mesg);
			}
			while(rs.isValidRow()){
				String val1="";
				String val2="";
				if(dataTypes!=null){
					val1=rs.getFieldAsString(0);

					for(int col=0; col < length ; col++){
						String keyConst=keyConstants[col];

						if(dataTypes[col].equals("NUMBER")){
							mA.put(keyConst+val1,rs.getFieldAsDouble(col+1));
						}else if(dataTypes[col].equals("BOOLEAN")){
							boolean val = false;
							// A BOOLEAN value is true only when the integer value is greater than
							// zero.
							if(rs.getFieldAsInt(col+1) > 0) {
								val = true;
							}
							mA.put(keyConst+val1, val);
						}
						else{
							mA.put(keyConst+val1,rs.getFieldAsString(col+1));
						}
					}
				}else{
					val1=rs.getFieldAsString(0);
					val2=rs.getFieldAsString(1);
					if(val1!=null){
						mA.put(val1,val2);
					}
				}
				rs.next();
			}
		}
		else{
			GearsUtil.logger.log("WARNING: LocalRead.getMap - num rows is less than 2");
		}
	}catch(Exception e){
		Window.alert("Error 1:: while processing query::  "+query);
	}
	finally{
		GearsUtil.closeResultSet(rs);
	}
	HashMap returnMap= new HashMap();
	returnMap.put("data",mA);
	
	return returnMap;
}

/**
 * The SQL is put under "query", so getResult(Map) runs it as raw SQL unless m already holds id
 * keys or "offline_query". Returns null when getResult does.
 */
public HashMap getMap(HashMap m, String query, String db) {
	m.put("query",query);
	m.put("limit", "-1");
 	 if(db!=null&&!db.equals("")){ m.put("db", db);}
 	 Result rs = getResult(m);
 	 if(rs==null) return null;
	  return rs.getMap();
}


/**
 * Concatenates AJAX_QUERY and AJAX_QUERY_EXTN, either of which may be empty. It then applies the
 * same placeholder substitution as getResult(Map) but not changeQuery. It alerts and returns null
 * when no row or no text is found, and database exceptions propagate to the caller.
 */
public String getQry(String ajax_id,Map m) throws Exception{
	ResultSet ars=null;
	String special_condition = null;
	GearsUtil gu=GearsUtil.gu;
			String arsq= "SELECT AJAX_QUERY,AJAX_PARAM,AJAX_QUERY_EXTN from ajax_view_defn where AJAX_ID=? ";
    		GearsUtil.logger.log("arsq in LocalRead ="+arsq+" ajax_id="+ajax_id);
    		ars=gu.db.execute(arsq, new String[] {ajax_id});
    		String query="";
    		String parameters = null;
    		if(ars.isValidRow()){
    			parameters=ars.getFieldAsString(1);
    			String q1 = ars.getFieldAsString(0);
    			String q1Ext = ars.getFieldAsString(2);
    			if(GWTUtil.isNonNullString(q1))
    				query+=q1;
    			if(GWTUtil.isNonNullString(q1Ext))
    				query+=q1Ext;
    		}
    		ars.close();
    		if(!GWTUtil.isNonNullString(query)){
    			Window.alert("Error while finding query to execute from local database. its ajax_id="+ajax_id);
    			return null;
    		}
    		if(special_condition!=null){query+=" "+special_condition;}
    		if(GWTUtil.isNonNullString(parameters)){
			    	for (String parameter : parameters.split(",")){
			    		String s = (String) m.get(parameter);
		    			if(s==null){
		    				GearsUtil.logger.log("Warning:::default_constant_map is applied ");
		    				s=GearsUtil.default_constant_map.get(parameter);
			    			}
			    		if (s != null){
			    			boolean escapQuote=!("true".equalsIgnoreCase((String)m.get("no_str_repl"))) ? true :false;
			    			if(escapQuote)s=s.replaceAll("\'", "\'\'");
			    			query=query.replace("$("+parameter+")",s.trim());
			    		}else{
			    			Window.alert("Parameter "+parameter+" is not specified properly for ajax_id="+ajax_id);
			    			GearsUtil.logger.log("Warn:: query having improper params :: "+query);
			    			}
			      	}    	
			  	}
    		return query;
	    }
public void getArrayList(HashMap parent, HashMap m){
	getArrayList(GearsUtil.gu.db,parent,m);
}
/**
 * Without an external class the query stays an empty string; any failure is reported with an
 * alert.
 */
public void getArrayList(Database database, HashMap parent, HashMap m) {
	
		String query="";
		try{
			if(getExternalClass()!=null)
			query=getExternalClass().getQuery(m);
			getQueryData(database, query, parent);
		}catch(Exception e){
			Window.alert("Error 2:: while processing query::  "+query);
		}
	
	}
/**
 * On success puts upper-cased "columnNames", "data" (rows of strings or nulls) and "columnTypes"
 * into parent, where every type is "STRING"; names and types come from the first row, so an empty
 * result gives empty lists.
 */
public void getQueryData(Database database, String query, HashMap parent){
	ResultSet rs=null;
	try{
		rs= database.execute(query,new String[] {});
		ArrayList cnA=new ArrayList();
		ArrayList dA=new ArrayList();
		ArrayList ctA=new ArrayList(); 
		int len=rs.getFieldCount();
		int rc=0;
		String type=null;
		while(rs.isValidRow()){
			ArrayList rA=new ArrayList();
			for(int l=0;l<len;l++){
 				if(rc==0){
 					cnA.add(l,rs.getFieldName(l).toUpperCase());
 					type="STRING";
 					ctA.add(l,type);
 				}
 				String val=(rs.getFieldAsString(l));
 				if(val==null)rA.add(l,null);
 				else rA.add(l,val);
 			}			
 			dA.add(rc,rA);
 			rc++;
 			rs.next();
 		}
		parent.put("columnNames",cnA);
 		parent.put("data",dA);
 		parent.put("columnTypes",ctA);
	}catch(Exception e){
		Window.alert("Error 3:: while processing query::  "+query);
	}finally{
		GearsUtil gu=GearsUtil.gu;
		GearsUtil.closeResultSet(rs);			
	}
}

/**
 * Rewrites functions for SQLite, in this order: FORMATDATETIME(d,'dd-mm-yyyy') first loses its
 * format argument, becoming FORMATDATETIME(d), and then becomes strftime('%d-%m-%Y',d); substring(
 * becomes substr(. Matching is case-sensitive.
 */
private String changeQuery(String query){
	String replacedQuery = "";
	
	replacedQuery = query.replaceAll(",\\'dd-mm-yyyy\\'\\)", "\\)");
	replacedQuery = replacedQuery.replaceAll("FORMATDATETIME\\(", "strftime\\(\\'%d-%m-%Y\\',");
	replacedQuery = replacedQuery.replaceAll("substring\\(","substr\\(");	
	return replacedQuery ;
			
}
}
