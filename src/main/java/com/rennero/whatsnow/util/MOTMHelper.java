/*
 * Serves a JSON API for saved searches and report summaries over servlet requests. processRequest
 * checks the session login, sets per-request fields and opens the main connection. It reads a JSON
 * body for POST and PUT, then dispatches on the request kind and operation name. Read operations
 * stream JSON through a single Jackson generator: a timestamp-based sync of search templates,
 * index definitions and aliases; API sync stamps; the user's saved searches; and a summary that
 * runs a report or stored query with request values substituted, returning up to 25 rows. POST and
 * DELETE with the "search" operation add or remove a saved search. Handlers read userId and the
 * other instance fields, so they rely on processRequest having set them first.
 */
package com.rennero.whatsnow.util;

import com.rennero.common.rfw.util.APIErrorCodes;
import com.rennero.common.rfw.util.RFWCommonUtil;
import com.rennero.common.rfw.util.RFWSQLUtil;
import com.rennero.common.rfw.util.SmartReportException;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.JSONUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;
import org.webmacro.Context;
import org.webmacro.Template;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.engine.StringTemplate;

/**
 * Has no constructor of its own. Callers create an instance and call processRequest, which fills
 * the instance fields that every other method reads.
 */
public class MOTMHelper {

	/**
	 * The logger is looked up by the literal string shown, so logging configuration has to use
	 * that exact name.
	 */
	private static final Logger LOGGER = Logger.getLogger("MOTMHelper.class");
	
	/**
	 * Request-kind codes matched against processRequest's int type. Comparing a boxed Integer with
	 * an int unboxes it, so each == test compares values rather than references.
	 */
	private static final Integer POST = 1;
	private static final Integer READ = 2;
	private static final Integer PUT = 3;
	private static final Integer DELETE = 4;
	
	/**
	 * Session attribute key under which the logged-in user id is stored. A request without it is
	 * rejected with 401.
	 */
	private static final String LOGIN_ID = "LOGIN_ID"; 
	private static final String STATUS = "status"; 
	private static final String ERROR = "error"; 
	private static final String MESSAGE = "message"; 	
	private static final String SEARCH = "search"; 	
	/**
	 * JSON field names shared by the sync output. Each table object carries tableName, a columns
	 * array of name/type descriptors, and rows.
	 */
	private static final String TABLE_NAME = "tableName";
	private static final String COLUMNS = "columns";
	private static final String NAME = "name";
	/**
	 * Column names of sr_report_search. They are used both to read the result set and as the
	 * "name" values in the sync column descriptors.
	 */
	private static final String SRS_ID = "SRS_ID";
	private static final String TYPE = "type";
	private static final String NUMERIC = "numeric";
	private static final String SRS_TEMPLATE = "SRS_TEMPLATE";
	private static final String STRING = "string";
	private static final String ROWS = "rows";
	private static final String SRS_REPORT_FILTERS = "SRS_REPORT_FILTERS";
	private static final String ID = "id";
	private static final String TEMPLATE = "template";
	private static final String FILTERS ="filters";
	private static final String UNEXECTED_INTERNAL_ERROR = "Unexected internal error";
	private static final String ERROR_NO_RECORDS_FOUND_UNEXPECTED_ERROR = "ERROR: No Records found ... unexpected error";
	/**
	 * Column labels of the sr_report_index query. The query's ifnull/isnull aliases make sure each
	 * label exists even when the stored value is null.
	 */
	private static final String SRI_ID = "SRI_ID";
	private static final String SRI_KEY_TAG = "SRI_KEY_TAG";
	private static final String SRI_API = "SRI_API";
	private static final String SRI_API_FIELDS = "SRI_API_FIELDS";
	private static final String SRI_API_SEARCH = "SRI_API_SEARCH";
	private static final String SRI_LABEL = "SRI_LABEL";
	private static final String SRI_ISRANGE = "SRI_ISRANGE";
	private static final String SRI_RESPONSE_KEY = "SRI_RESPONSE_KEY";
	private static final String ROOTWORD = "rootword";
	private static final String SYNONYMS = "synonyms";
	private static final String SUCCESS = "success";
	private static final String EXCEPTION = "Exception :: ";
	/**
	 * Placeholder a stored query or inline filter may contain. handleCategories replaces every
	 * occurrence with a condition built from the category request parameters.
	 */
	private static final String CATEGORY_CONDITION_PATTERN = "{:categoryCondition}";
	private static final String DATA = "data";
	private static final String SRI_API_TYPE = "SRI_API_TYPE";
	private static final String SRI_API_LIST_KEY = "SRI_API_LIST_KEY";
	private static final String SRI_IS_SYNC_REQ = "SRI_IS_SYNC_REQ";
	
	/**
	 * Set from the session on each processRequest call. It limits saved-search SQL and the
	 * category LOV configuration to the current user.
	 */
	private String userId = null;
	/**
	 * Static, so the product name from the latest request is visible to every instance and thread.
	 * It is only reassigned when SetupConfig.PRODUCT_NAME is non-null.
	 */
	public static String baseProduct = "";
	/**
	 * Session language preference; a single space when the session has none.
	 */
	private String lang_pre = null;
	/**
	 * Database prefix chosen per request in processRequest: non-empty only for multi-tenant setups
	 * running the one product name tested there.
	 */
	private String baseDb = "";
	/**
	 * Sent as the "error" response header when processRequest answers with 500. It starts empty.
	 */
	private String errorMessage = "";

	 /**
	  * Entry point for every request. type is one of the four kind codes; any other value only
	  * opens and closes the connection. oprType names the operation. Handler failures come back
	  * here and turn into a 500 with the error header. Some handlers write their own JSON error
	  * bodies with the default status instead.
	  */
	 public void processRequest(HttpServletRequest request, HttpServletResponse response, int type, String oprType) {
		 
	        JsonGenerator jGenerator = null;
	        Connection con = null;		
		
		try{
			 // The connection is opened before the login check, so even a rejected request opens
			 // one. The finally block closes it on every path, including the early 401 return.
			 con = ConnectionUtil.getConnection();
			 userId =	(String) request.getSession().getAttribute(LOGIN_ID);
			 if(userId == null){
				 response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				 return;
			 }			 
			 lang_pre = (String)request.getSession().getAttribute("LANG_PREFERENCE");
			 // Normalised to trimmed upper case, so later product comparisons see e.g. " abc " as
			 // "ABC".
			 if(SetupConfig.PRODUCT_NAME!=null){
			 baseProduct = SetupConfig.PRODUCT_NAME.trim().toUpperCase();
			 }
			 // A single space stands in for a missing preference, so the field is never null after
			 // this point.
			 if(lang_pre == null) 
			 lang_pre = " ";

			// The product test is case-insensitive, although baseProduct is already upper case
			// here.
			if(SetupConfig.IS_MULTI_TENANT_ENABLED && "TRUEPOS".equalsIgnoreCase(baseProduct) )
				 baseDb="raymedi_webpos.";
			else 
				baseDb="";

			 Map columnsMap = null;
			 String prodId = request.getParameter("productId");
			 // Default used when the productId parameter is absent or blank. A non-numeric value
			 // throws NumberFormatException, which reaches the outer catch and gives a 500.
			 int productId = 5; 
			 if(prodId != null && prodId.trim().length() > 0) {
				 productId = Integer.parseInt(prodId);
			 } 

			 // Only POST and PUT read a body. Lines are joined without separators, which is
			 // harmless for JSON but drops newlines inside the text. An empty body leaves
			 // columnsMap null.
			 if((type == POST) || (type == PUT)) {
				 try {
					 StringBuilder jsonBuilder = new StringBuilder();
					 jsonBuilder.setLength(0);
					 String dataStr = null;
					 BufferedReader br = request.getReader();
					 while((dataStr=br.readLine()) != null) {
						 jsonBuilder.append(dataStr);
					 }
					 
					 if(jsonBuilder.length() > 0) {
						 JSONObject colData = new JSONObject(jsonBuilder.toString());
						 // columnsMap holds the body's top-level fields as converted by
						 // JSONUtil.getHashMap; handlers look values up by key, e.g. "search".
						 columnsMap = JSONUtil.getHashMap(colData);
					 }
				 }
				 catch(Exception e) {
					 // A body that cannot be read or is not valid JSON gets a JSON error object,
					 // not an HTTP error status. The return still runs the finally block, which
					 // closes the generator and so flushes this object to the response.
					 LOGGER.log(Level.SEVERE, " Exception while reading request body :: ", e);
					 jGenerator = new JsonFactory().createJsonGenerator(response.getWriter());
					 jGenerator.writeStartObject();
					 jGenerator.writeStringField(STATUS, ERROR);
					 jGenerator.writeStringField(MESSAGE, "Exception while reading request body");
					 jGenerator.writeEndObject();
					 return;
				 }
				 
				 // PUT and POST share the parsed body; the kind code alone picks the handler.
				 if(type == PUT) {
					 responsePutRequest(request, response, con, oprType, productId, columnsMap);
				 }
				 else {
					 responsePostRequest(request, response, con, oprType, productId, columnsMap);
				 }

			 }
			 else if(type == READ){

				 // Only READ gets a generator. The other handlers write plain strings straight to
				 // the response writer.
				 JsonFactory jfactory = new JsonFactory();
				 PrintWriter outjack  = response.getWriter();
				 jGenerator = jfactory.createJsonGenerator(outjack);
				 responseGetRequest(request, response, con, jGenerator, oprType, productId);
			 } 
			 else if(type == DELETE) {
				 responseDeleteRequest(request, response, con, oprType, productId);
			 } 
		
		}
		catch(Exception e){
			// Reached for any exception not handled lower down, including SmartReportException
			// from the handlers. If the response is already committed, sendError itself fails and
			// only a log entry remains.
			LOGGER.log(Level.SEVERE, " Exception :: ", e);
			try{
				response.setHeader(ERROR, errorMessage);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			catch(Exception e1){
				LOGGER.log(Level.SEVERE, " Response not available :: ", e);
			}
		} 
		finally {
			try{
				// The generator is closed before the connection. Closing it flushes buffered JSON
				// to the response writer, so skipping it would lose output.
				if(jGenerator != null) {
					jGenerator.close();
					jGenerator = null;
				}
				if(con != null){
					con.close();
					con = null;
				}
			}
			catch(Exception e1){
				LOGGER.log(Level.SEVERE, " Exception while closing the used resources :: ", e1);
			}
		}  
	 } 

	 /**
	  * Only the "search" operation (any case) is supported. Anything else, including null, gets
	  * the INVALID_PARA text. With an empty body columnsMap is null, so saveUserSearch fails on
	  * its lookup and the request ends as a 500.
	  */
	 private void responsePostRequest(HttpServletRequest request, HttpServletResponse response, Connection con, String oprType, int productId, Map columnsMap) throws IOException, SmartReportException, SQLException {
		 
		 if (oprType != null) {
			 if(SEARCH.equalsIgnoreCase(oprType)) {
				 saveUserSearch(request, response, con, columnsMap);
			 }
			 else {
				 response.getWriter().write(APIErrorCodes.Errors.INVALID_PARA.toString());		
			 }
		 }
		 else{
			 response.getWriter().write(APIErrorCodes.Errors.INVALID_PARA.toString());		 
		 }        
	 }
		
	 /**
	  * For a non-null operation PUT only logs and writes nothing, so the response body is empty.
	  * Only a null operation gets INVALID_PARA.
	  */
	 private void responsePutRequest(HttpServletRequest request, HttpServletResponse response, Connection con, String oprType, int productId, Map columnsMap) throws IOException {
		 
		 if (oprType != null) {
			LOGGER.log(Level.INFO, " Post request ");
		 }
		 else{
			 response.getWriter().write(APIErrorCodes.Errors.INVALID_PARA.toString());		 
		 }        
	 }
		
	 /**
	  * Like POST: only "search" reaches a handler, and every other value gets INVALID_PARA.
	  */
	 private void responseDeleteRequest(HttpServletRequest request, HttpServletResponse response, Connection con, String oprType, int productId) throws IOException, SmartReportException {
		 
		 if (oprType != null) {
			 if(SEARCH.equalsIgnoreCase(oprType)) {
				 deleteUserSearch(request, response, con);
			 }
			 else {
				 response.getWriter().write(APIErrorCodes.Errors.INVALID_PARA.toString());		
			 }
		 }
		 else{
			 response.getWriter().write(APIErrorCodes.Errors.INVALID_PARA.toString());		 
		 }        
	 }

	 /**
	  * Dispatches read operations by case-insensitive name: sync, summary, apiSync and search.
	  * Each handler writes its JSON through the generator passed in. An unknown or null operation
	  * gets the INVALID_PARA text instead.
	  */
	 private void responseGetRequest(HttpServletRequest request, HttpServletResponse response, Connection con, JsonGenerator jGenerator, String oprType, int productId) throws Exception, IOException, SmartReportException {
	        		
        if (oprType != null) {
            if("sync".equalsIgnoreCase(oprType)) {
        		// A missing timestamp means 0, so every row with tsid above 0 is sent. The catch
        		// also receives the SmartReportException from getTableRows, so a failed sync is
        		// answered with INVALID_PARA, not a 500.
        		String tStamp = request.getParameter("timestamp");
        		try {
        			long timeStamp = 0;
        			if(tStamp != null) {
        				timeStamp = Long.parseLong(tStamp);
        			}
	    			getTableRows(con, jGenerator, timeStamp);
        		}
        		catch(Exception e) {
        			LOGGER.log(Level.SEVERE, " Invalid time Stamp :: ", tStamp);
        			LOGGER.log(Level.SEVERE, " Error :: ", e);

        			response.getWriter().write(APIErrorCodes.Errors.INVALID_PARA.toString());	
        		}
        	}
        	else if("summary".equalsIgnoreCase(oprType)) {
        		getSummaryData(request, con, jGenerator);
        	}
        	else if("apiSync".equalsIgnoreCase(oprType)) {
        		getApiTimeStamp(request, con, jGenerator);
        	}
        	else if(SEARCH.equalsIgnoreCase(oprType)) {
        		getSavedSearch(request, con, jGenerator);
        	}
        	else {
				LOGGER.log(Level.INFO, "ERROR: Invalid parameter ::" + oprType);

        		response.getWriter().write(APIErrorCodes.Errors.INVALID_PARA.toString());        		
        	}
        }
		 else{
			 response.getWriter().write(APIErrorCodes.Errors.INVALID_PARA.toString());		 
		 }        
		}

	/**
	 * Writes {"tables":[...],"status":"success"} for three tables in a fixed order: search
	 * templates, index definitions, then aliases. A table object appears only when that table has
	 * rows whose tsid is above timeStamp; an empty table is only logged. Any failure becomes a
	 * SmartReportException, and JSON already written stays in the generator.
	 */
	private void getTableRows(Connection con, JsonGenerator jGenerator, Long timeStamp) throws SmartReportException {
		
		ResultSet rs = null;
		ResultSet contextRs = null;
		
		try{
			
			jGenerator.writeStartObject();
			jGenerator.writeArrayFieldStart("tables");
			
			Set<String> linkSet = null;
			// LINK_WORDS is one comma-separated property. The whole value is trimmed, but the
			// items are not. The HashSet drops duplicates and does not keep order, so "of, the,of"
			// yields {"of"," the"}. A missing or blank property leaves linkSet null, and an empty
			// linkWords array is written.
			rs = DatabaseUtil.getResultSet(con, "SELECT IFNULL(PROP_VALUE,' ') as PROP_VALUE FROM PROJECT_PROPERTIES WHERE PROP_NAME ='LINK_WORDS'");
			if(rs.next()) {
				String tempLink = rs.getString("PROP_VALUE"); 
				if(tempLink.trim().length() > 0) {
					linkSet = new HashSet<String>(Arrays.asList(tempLink.trim().split(",")));
				}
			}
			rs.close();
			rs = null;

			// timeStamp is concatenated as digits. Rows come in srs_id order, so clients receive
			// templates sorted by id.
			String query = "select SRS_ID,SRS_TEMPLATE,SRS_REPORT_FILTERS from sr_report_search where tsid >" + timeStamp + " order by srs_id";
		
			rs = DatabaseUtil.getResultSet(con, query);
			// rs.next() has already moved to the first row, so the do/while writes it before
			// advancing; a plain while loop here would skip it.
			if(rs.next()){
				jGenerator.writeStartObject();
				jGenerator.writeStringField(TABLE_NAME,"sr_report_search");
				// linkWords is only attached to the sr_report_search object, so clients get link
				// words only when that table has new rows.
				jGenerator.writeArrayFieldStart("linkWords");
				if(linkSet != null) {
					for(String link : linkSet) {
						jGenerator.writeString(link);				
					}
				}
				jGenerator.writeEndArray();
				jGenerator.writeArrayFieldStart(COLUMNS);
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRS_ID);
				jGenerator.writeStringField(TYPE,NUMERIC);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRS_TEMPLATE);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRS_REPORT_FILTERS);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeEndArray();
				jGenerator.writeArrayFieldStart(ROWS);
				do{
					jGenerator.writeStartObject();
					// Row keys are id, template and filters, not the column names declared above.
					// The id is read and written as a number.
					jGenerator.writeNumberField(ID, rs.getInt(SRS_ID));
					jGenerator.writeStringField(TEMPLATE, rs.getString(SRS_TEMPLATE));
					// Column 3 is SRS_REPORT_FILTERS. A null value is sent as an empty string, so
					// clients always see a string.
					String filters = rs.getString(3);
					if(filters != null) {
						jGenerator.writeStringField(FILTERS, rs.getString(SRS_REPORT_FILTERS));
					}
					else {
						jGenerator.writeStringField(FILTERS, "");
					}
					jGenerator.writeEndObject();
				} while(rs.next());
				jGenerator.writeEndArray();
				jGenerator.writeEndObject();
			}
			else{
                // The Exception is only built to supply its message for the log; nothing is
                // thrown, and the table object is just omitted.
                Exception ex2 = new Exception(UNEXECTED_INTERNAL_ERROR);
				LOGGER.log(Level.INFO, ERROR_NO_RECORDS_FOUND_UNEXPECTED_ERROR + ex2.getMessage());
			}
			rs.close();
			rs = null;
			
            // The aliases supply defaults: type falls back to 'singleList', isrange to 0, response
            // key to the key tag, and sync-required to 1.
            rs = DatabaseUtil.getResultSet(con, "select SRI_ID,SRI_KEY_TAG,SRI_API,SRI_API_FIELDS,isnull(SRI_API_TYPE,'singleList') as SRI_API_TYPE,SRI_API_LIST_KEY, SRI_API_SEARCH,SRI_LABEL,ifnull(SRI_ISRANGE,0) as SRI_ISRANGE,ifnull(SRI_RESPONSE_KEY, SRI_KEY_TAG) as SRI_RESPONSE_KEY, ifnull(SRI_IS_SYNC_REQ,1) as SRI_IS_SYNC_REQ from sr_report_index where tsid > " + timeStamp);
			if(rs.next()){
				jGenerator.writeStartObject();
				jGenerator.writeStringField(TABLE_NAME,"sr_report_index");
				jGenerator.writeArrayFieldStart(COLUMNS);
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRI_ID);
				jGenerator.writeStringField(TYPE,NUMERIC);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRI_KEY_TAG);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRI_API);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRI_API_FIELDS);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRI_API_SEARCH);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRI_LABEL);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRI_ISRANGE);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRI_RESPONSE_KEY);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRI_API_TYPE);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRI_API_LIST_KEY);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SRI_IS_SYNC_REQ);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeEndArray();
				jGenerator.writeArrayFieldStart(ROWS);
				do{
                    // A multiList row without a list key aborts the whole sync. The thrown
                    // exception reaches the catch below and becomes a SmartReportException, and
                    // rows already written for this and earlier tables stay in the generator.
                    if("multiList".equalsIgnoreCase(rs.getString(SRI_API_TYPE)) && rs.getString(SRI_API_LIST_KEY) == null) {
                        Exception ex2 = new Exception("listKey cannot be null if api type is multiList");
                        LOGGER.log(Level.SEVERE,"listKey cannot be null if api type is multiList",ex2);
                        throw ex2;
                    } else {
                        jGenerator.writeStartObject();
        				// Unlike sr_report_search, the id is written here as a string.
        				jGenerator.writeStringField(ID, rs.getString(SRI_ID));
        				jGenerator.writeStringField("key", rs.getString(SRI_KEY_TAG));
        				jGenerator.writeStringField("api", rs.getString(SRI_API));
        				jGenerator.writeStringField("type", rs.getString(SRI_API_TYPE));
        				jGenerator.writeStringField("listKey", rs.getString(SRI_API_LIST_KEY));
        				jGenerator.writeStringField("apiFields", rs.getString(SRI_API_FIELDS));
        				jGenerator.writeStringField("apiSearch", rs.getString(SRI_API_SEARCH));
        				jGenerator.writeObjectFieldStart("contextParameterList");
        				// One extra query per index row, keyed by column 1 (SRI_ID). It produces
        				// contextParameterList as an object mapping each context key to its alias;
        				// an index with no entries gets {}. The result set is kept in contextRs so
        				// the finally block can close it if the loop throws.
        				contextRs = DatabaseUtil.getResultSet(con, "select WCI_INDEX_ID, WCI_CONTEXT_INDEX_KEY, WCI_INDEX_ALIAS from wnow_context_index where WCI_INDEX_ID = " + rs.getString(1));
        				while(contextRs.next()) {
        					jGenerator.writeStringField(contextRs.getString("WCI_CONTEXT_INDEX_KEY"), contextRs.getString("WCI_INDEX_ALIAS"));
        				}
        				contextRs.close();
        				contextRs = null;
        				jGenerator.writeEndObject();
        				jGenerator.writeStringField("label", rs.getString(SRI_LABEL));
        				jGenerator.writeNumberField("range", rs.getInt(SRI_ISRANGE));
        				jGenerator.writeStringField("responseKey", rs.getString(SRI_RESPONSE_KEY));
        				// True only when the stored value is exactly 1; for example 0 or 2 give
        				// false, and null was already mapped to 1 by the query.
        				jGenerator.writeBooleanField("isSyncRequired", rs.getInt(SRI_IS_SYNC_REQ) == 1);
        				jGenerator.writeEndObject();
                    }
				} while(rs.next());
				jGenerator.writeEndArray();
				jGenerator.writeEndObject();
			}
			else{
                Exception ex2 = new Exception(UNEXECTED_INTERNAL_ERROR);
				LOGGER.log(Level.INFO, ERROR_NO_RECORDS_FOUND_UNEXPECTED_ERROR,ex2);
			}
			rs.close();
			rs = null;
			
            // Column 1 is the root word and column 2 the synonyms.
            rs = DatabaseUtil.getResultSet(con, "select sra_rootword, sra_synonyms from sr_report_alias where tsid > " + timeStamp);
			if(rs.next()){
				jGenerator.writeStartObject();
				jGenerator.writeStringField(TABLE_NAME,"sr_report_alias");
				jGenerator.writeArrayFieldStart(COLUMNS);
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,ROOTWORD);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeStartObject();
				jGenerator.writeStringField(NAME,SYNONYMS);
				jGenerator.writeStringField(TYPE,STRING);
				jGenerator.writeEndObject();
				jGenerator.writeEndArray();
				jGenerator.writeArrayFieldStart(ROWS);
				do{
					jGenerator.writeStartObject();
					jGenerator.writeStringField(ROOTWORD, rs.getString(1));
					jGenerator.writeArrayFieldStart(SYNONYMS);
					if(rs.getString(2) !=null) {
					// Synonyms are split only on " | " with surrounding spaces: "buy |
					// purchase|get" gives ["buy","purchase|get"]. A null value gives an empty
					// array.
					String[] synonyms = rs.getString(2).split(" \\| ");
					for(String synonym: synonyms) {
						jGenerator.writeString(synonym);
					}
					}
					jGenerator.writeEndArray();
					jGenerator.writeEndObject();
				} while(rs.next());
				jGenerator.writeEndArray();
				jGenerator.writeEndObject();
			}
			else{
                Exception ex2 = new Exception(UNEXECTED_INTERNAL_ERROR);
				LOGGER.log(Level.INFO, ERROR_NO_RECORDS_FOUND_UNEXPECTED_ERROR,ex2);
			}
			rs.close();
			rs = null;
			
			// status is written after the tables array, so it only appears when all three tables
			// finished without error.
			jGenerator.writeEndArray();
			jGenerator.writeStringField(STATUS, SUCCESS);
			jGenerator.writeEndObject();		
		}
        catch(Exception e){
			// Every failure is logged at INFO and replaced by a generic SmartReportException;
			// callers never see the original cause.
			LOGGER.log(Level.INFO, EXCEPTION, e);
			throw new SmartReportException("Exception while table sync");
		}
        finally{
			// Each result set is nulled after a normal close, so the finally block only closes
			// those left open by an exception.
			try{
				if(rs != null) {
					rs.close();
					rs = null;
				}
				if(contextRs != null) {
					contextRs.close();
					contextRs = null;
				}
			}
			catch(Exception e){
				LOGGER.log(Level.INFO, EXCEPTION, e);
			}
		} 
	}
	
	/**
	 * Replaces each {:name} tag with the request parameter of that name, or the session attribute
	 * when no parameter exists, after getRepString converts it. The result is then evaluated as a
	 * WebMacro template whose context maps each tag name to its raw value. A parse or evaluation
	 * failure propagates to the caller.
	 */
	private String replaceFilterTags(HttpServletRequest request, String filter) throws Exception {
		int startIdx = 0;
        int endIdx = 0;
        int lastIdx = 0;
		String tempFilter = filter;
        String reqValue = null;
		WebMacro wm = new WM();
        Context context = wm.getContext();
		while (tempFilter.indexOf("{:") > 0) {
			startIdx = tempFilter.indexOf("{:");
			endIdx = tempFilter.indexOf('}', startIdx);
			// If the next tag is found where the last one was, the replacement did not remove it.
			// Throwing here stops the loop, which would otherwise search the same tag forever.
			// lastIdx starts at 0 and the loop needs an index above 0, so the first pass never
			// throws.
			if( startIdx == lastIdx )  {
				LOGGER.log(Level.INFO, "tempFilter="+tempFilter);
				throw new SmartReportException("Some parameters missings");
			}
			// The tag keeps its braces, and reqTag strips them: "{:fromdate}" gives "fromdate".
			String tag = tempFilter.substring(startIdx, endIdx + 1);
			String reqTag = tag.replace("{:", "").replace("}", "");
			String userTimeZone = (String) request.getSession().getAttribute("TIME_ZONE");
			// A request parameter takes priority over a session attribute with the same name.
			reqValue =request.getParameter(reqTag);
			if(reqValue == null){
				reqValue = (String)request.getSession().getAttribute(reqTag);
				LOGGER.log(Level.INFO,"Getting value from session :tag="+tag+"  reqValue="+reqValue);
			}
			String repStr = getRepString(reqTag, reqValue, userTimeZone);
			if(repStr != null ) {
				// quotes escaped for the SQL, $ and # for the template it is parsed as
				tempFilter = tempFilter.replaceAll("\\{:"+reqTag+"\\}", Matcher.quoteReplacement(escapeSql(repStr).replace("$", "\\$").replace("#", "\\#")));
				LOGGER.log(Level.INFO, "Request tag ::: "+reqTag);
				LOGGER.log(Level.INFO, "Request value ::: "+repStr);
				// The context gets the unescaped value, so template references see the original
				// text while the SQL text holds the escaped copy.
				context.put(reqTag, repStr);
			}
			else{
				// With no value anywhere, the tag is replaced by its bare name and the context
				// entry is empty: "{:store}" becomes "store".
				tempFilter = tempFilter.replaceAll("\\{:"+reqTag+"\\}", reqTag);
				LOGGER.log(Level.INFO, "Request tag ::: "+reqTag);
				context.put(reqTag, "");
			}
			lastIdx = startIdx;
		}
        LOGGER.log(Level.INFO, "Query before replacing with Macro ::: "+ tempFilter+" and corresponding macro "+context.getMap());
        // Parsed only after every tag is substituted, so template directives in the stored filter
        // can test the tag values put into context.
        Template template = new StringTemplate(wm.getBroker(), tempFilter);
		template.parse();
		return template.evaluateAsString(context);
	}
	
	/**
	 * Converts to UTC only when UTC handling is enabled and the tag is fromdate or todate (any
	 * case), using the session time zone. Every other value, including null, is returned
	 * unchanged.
	 */
	private String getRepString(String reqTag, String repStr, String userTimeZone) throws ParseException {
		if(SetupConfig.isUTCEnabled){
			if("fromdate".equalsIgnoreCase(reqTag)) {
				return  RFWCommonUtil.parseToUTC(RFWCommonUtil.convertFROMDate(repStr),userTimeZone);
			}
			else if("todate".equalsIgnoreCase(reqTag)) {
				return RFWCommonUtil.parseToUTC(RFWCommonUtil.convertTODate(repStr),userTimeZone);
			}
		}
		return repStr;
	}
	
	/**
	 * Lists the current user's saved searches, or just the one with the given id. A non-numeric id
	 * throws inside the try and becomes a SmartReportException. status and the array start are
	 * written before the query runs, so a database failure leaves partial JSON behind.
	 */
	private void getSavedSearch(HttpServletRequest request, Connection con, JsonGenerator jGenerator) throws SmartReportException {
		ResultSet rs = null;
		try {
			StringBuilder query;
			String id = request.getParameter(ID);		
			// The user id from the session always limits the rows, so one user cannot list another
			// user's searches by id.
			query = new StringBuilder("SELECT ID,SEARCH_QUERY FROM SR_USER_SEARCH WHERE USERID = '" + userId + "' ");
			if(id != null && id.trim().length() > 0){
				query.append(" AND ID = ");
				query.append(Integer.parseInt(id.trim()));	
			}
			jGenerator.writeStartObject();
			jGenerator.writeStringField(STATUS, SUCCESS);
			jGenerator.writeArrayFieldStart(SEARCH);
			rs = DatabaseUtil.getResultSet(con, query.toString());
			while(rs.next()){
				jGenerator.writeStartObject();
				jGenerator.writeNumberField("id", rs.getInt("ID"));
				jGenerator.writeStringField("query", rs.getString("SEARCH_QUERY"));
				jGenerator.writeEndObject();
			}
			jGenerator.writeEndArray();
			jGenerator.writeEndObject();
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error :: ", e);
			throw new SmartReportException("Exception while generating saved Search api");
		}
		finally{
			try{
				if(rs != null) {
					rs.close();
					rs = null;
				}
			}
			catch(Exception e){
				LOGGER.log(Level.INFO, " Exception while closing the connection ");
			}
		}
	}
	
	/**
	 * Lists every row of SR_API_SYNC with its tsid as a string. Unlike the other handlers, it
	 * writes no status field.
	 */
	private void getApiTimeStamp(HttpServletRequest request, Connection con, JsonGenerator jGenerator) throws SmartReportException {
		ResultSet rs = null;
		try {
			jGenerator.writeStartObject();
			jGenerator.writeArrayFieldStart("apis");
			rs = DatabaseUtil.getResultSet(con, " SELECT ID,API_NAME,TSID FROM SR_API_SYNC " );
			while(rs.next()){
				jGenerator.writeStartObject();
				jGenerator.writeNumberField(ID, rs.getInt("ID"));
				jGenerator.writeStringField("apiName", rs.getString("API_NAME"));
				jGenerator.writeStringField("tsid", rs.getString("TSID"));
				jGenerator.writeEndObject();
			}
			jGenerator.writeEndArray();
			jGenerator.writeEndObject();
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error :: ", e);
			throw new SmartReportException("Exception while generating Api sync");
		}
		finally{
			try{
				if(rs != null) {
					rs.close();
					rs = null;
				}
			}
			catch(Exception e){
				LOGGER.log(Level.INFO, " Exception while closing the connection ");
			}
		}
	}
	
	/**
	 * Runs one summary template. When SRS_REPORT_ID is above 0 it builds a report query and wraps
	 * it in an outer SELECT that groups and sums. Otherwise it runs the template's stored query
	 * definition. Both paths write at most 25 data rows. Most failures after the template lookup
	 * come back as a JSON error object. Failures before that, such as a non-numeric start or
	 * limit, become a SmartReportException.
	 */
	private void getSummaryData(HttpServletRequest request, Connection con, JsonGenerator jGenerator) throws SmartReportException {
		
		ResultSet rs = null;
		ResultSet rs1 = null;
		Connection dataCon = null;
		
		try{
			String templateId = request.getParameter("templateid");
			int tempId = 0;
			
			try {
				// A null or non-numeric templateid throws NumberFormatException and is answered
				// with "invalid template id ::" plus the raw value.
				tempId = Integer.parseInt(templateId);
			}
			catch(NumberFormatException e) {
				jGenerator.writeStartObject();
				jGenerator.writeObjectField(STATUS, ERROR);
				jGenerator.writeObjectField(MESSAGE, "invalid template id ::" + templateId);
				jGenerator.writeEndObject();
				return;
			}
			
			int recStart = 0;
			int maxRec = 20;
			
			// A non-numeric start or limit is not caught here; it reaches the outermost catch and
			// becomes a SmartReportException.
			if(request.getParameter("start") != null) {
				recStart = Integer.parseInt(request.getParameter("start"));
			}
			if(request.getParameter("limit") != null) {
				maxRec = Integer.parseInt(request.getParameter("limit"));
			}
			
			if(templateId == null || templateId.trim().length() <= 0){
				jGenerator.writeStartObject();
				jGenerator.writeObjectField(STATUS, ERROR);
				jGenerator.writeObjectField(MESSAGE, "Invalid template id");
				jGenerator.writeEndObject();
				return;
			}
			
			boolean isProcedure = false;
			boolean isCategory = false;
			String qryGroupby = "";
			String qrySelect = "";
			// Left join, so a template without a query header still matches, with QUERY_DEFN null.
			String rQuery = " select  SRS_REPORT_ID, SRS_REPORT_COLUMNS, QUERY_DEFN , QUERY_ID , SRS_REPORT_INLINE_FILTERS, SRS_REPORT_HAVING_FILTERS," ;
            rQuery +=" RETAIL_OUTLET_ID, SRS_REPORT_SORT_COLUMN, SRS_REPORT_SORT_TYPE,  isnull(SRS_REPORT_FILTER_LIST,'') as SRS_REPORT_FILTER_LIST  from sr_report_search " ;
            rQuery +=" left join wnow_query_hdr on QUERY_ID=SRS_QUERY_ID where SRS_ID ="+tempId ;
			
			rs = DatabaseUtil.getResultSet(con, rQuery);
			// An unknown template id gets "Query not found" and nothing more.
			if(!rs.next()){
				LOGGER.log(Level.INFO, "rQuery="+rQuery);
				jGenerator.writeStartObject();
				jGenerator.writeObjectField(STATUS, ERROR);
				jGenerator.writeObjectField(MESSAGE, "Query not found");
				jGenerator.writeEndObject();
			    return;
			}
				
			try{
				int reportId = rs.getInt("SRS_REPORT_ID");
				String rep_columns = rs.getString("SRS_REPORT_COLUMNS");
				String rep_qry = rs.getString("QUERY_DEFN");
				String rep_qry_id = rs.getString("QUERY_ID");
				String sortCol = rs.getString("SRS_REPORT_SORT_COLUMN");
				String sortTitle = null;
                String sortType = rs.getString("SRS_REPORT_SORT_TYPE");
                String groupHaving = rs.getString("SRS_REPORT_HAVING_FILTERS");
                String inline_filter = rs.getString("SRS_REPORT_INLINE_FILTERS");
                // The filter list always starts with "default": "store,region" gives
                // "default,store,region", and an empty list gives just "default".
                String filterList = "default" +("".equals(rs.getString("SRS_REPORT_FILTER_LIST")) ? "":","+rs.getString("SRS_REPORT_FILTER_LIST"));
                int productId = rs.getInt("RETAIL_OUTLET_ID");
				// Every needed value is copied to locals first, so the result set can be closed
				// and the variable reused for the next queries.
				rs.close();
				rs = null;
				// A positive report id selects the report path; 0 or less falls through to the
				// stored-query path.
				if(reportId > 0){
					// Inline and having filters get their tags substituted before the query
					// builder sees them.
					if(inline_filter != null )
						inline_filter = replaceFilterTags(request, inline_filter);
					if(groupHaving != null )
						groupHaving = replaceFilterTags(request, groupHaving);
					if(rep_columns != null && rep_columns.trim().length() > 0 ) {
					    // Stored on the request as "0" before the procedure and query builders,
					    // which are handed this request, are called.
					    request.setAttribute("procedure_arg", "0");
					    // No SR_REPORT_BASE row for this report and outlet throws "Invalid report
					    // id". The inner catch below turns that into a JSON error with the message
					    // in message-extra.
					    rs = DatabaseUtil.getResultSet(con, "select ifnull(PROCEDURE_REPORT,' ') PROCEDURE_REPORT, ifnull(IS_CATEGORY,0) IS_CATEGORY from SR_REPORT_BASE where REPORT_ID = " + reportId + " and  retail_outlet_id = " + productId);
					    if(rs.next()) {
					    	String procedure = rs.getString("PROCEDURE_REPORT");
					    	// The ifnull default ' ' trims to empty, so a missing procedure name
					    	// leaves isProcedure false.
					    	isCategory = rs.getInt("IS_CATEGORY") > 0 ? true : false ;
					    	if(procedure != null && procedure.trim().length() > 0) {
						    	isProcedure = true;
						    }
					    	rs.close();
					    	rs = null;
					    	if(isProcedure) {
					    		RFWCommonUtil.executeReportProcedure(con, request, reportId, productId, null);
					    	}
							// Turns the comma list of titles into a quoted IN list: "Sales,Qty"
							// gives "'Sales','Qty'".
							rep_columns = "'"+rep_columns.replace(",", "','")+"'";
							
							// Fields come in COL_POSITION order, which fixes the order of the
							// columns array and of each data row. COL_TITLE_ARM is the display
							// title, and COL_TYPE defaults to 'T'.
							rs = DatabaseUtil.getResultSet(con, "select  ifnull(arm_en_value,COL_TITLE) COL_TITLE_ARM,COL_TITLE,ifnull(COL_TYPE,'T') COL_TYPE_VALUE ,COL_DEFAULT_TITLE, COL_GROUPBY, IS_TOTAL from  " +
	                          			  " sr_report_field rf left join appl_resource_master on COL_TITLE =  ifnull(arm_label_key,COL_TITLE) where 1=1  and rf.retail_outlet_id= "+productId+
	                          			  " and rf.report_id="+reportId+"  and ifnull(arm_en_value,COL_DEFAULT_TITLE) in ("+rep_columns+") order by COL_POSITION" );
							
							List columns = new ArrayList();
							while(rs.next()){
								String type = rs.getString("COL_TYPE_VALUE");
								String defaultTitle = rs.getString("COL_DEFAULT_TITLE");
								int isGroup = rs.getInt("COL_GROUPBY");
								int isTotal = rs.getInt("IS_TOTAL"); 
								String name = RFWCommonUtil.getCustomizedTitleName(rs.getString("COL_TITLE"));
								Map row = new HashMap();
								row.put("title", rs.getString("COL_TITLE_ARM"));
								row.put(NAME, name);
								row.put(TYPE, type);
								columns.add(columns.size(), row);
								
								// The sort column is matched on the default title, trimmed and
								// case-insensitive, but reported by its display title.
								if( sortCol != null && defaultTitle.trim().equalsIgnoreCase(sortCol.trim()) )
									sortTitle = rs.getString("COL_TITLE_ARM");
								
								// Group-by columns are selected and grouped. Numeric total
								// columns, and types RFWCommonUtil treats as having totals, are
								// summed with a 0 default. Everything else is selected and
								// grouped. Example: Store (group), Sales (numeric total), Date
								// (neither, no total type) give select "Store,ifnull(sum(Sales),0)
								// Sales,Date" and group by "Store,Date".
								if( isGroup > 0 && isTotal == 0) {
									qrySelect += name+",";
									qryGroupby += name+",";
								}
								else if( isGroup == 0 && isTotal > 0 && RFWCommonUtil.isNumericColumns(type) ) {
									qrySelect += "ifnull(sum("+name+"),0) "+name+",";
								}else if(RFWCommonUtil.isHavingTotal(type)){
									qrySelect += "ifnull(sum("+name+"),0) "+name+",";
								}
								else {
									qrySelect += name+",";
									qryGroupby += name+",";
								}
								
							}
							
							// Drops the trailing comma left by the loop above.
							if(qrySelect.length() > 0) {
								qrySelect = qrySelect.substring(0, qrySelect.length() - 1);
								LOGGER.log(Level.SEVERE, "Select qry :: " + qrySelect);
							}
							
							if(qryGroupby.length() > 0) {
								qryGroupby = qryGroupby.substring(0, qryGroupby.length() - 1);
								LOGGER.log(Level.SEVERE,"Group qry :: ", qryGroupby);
							}
							
							rs.close();
							rs =null;
							// Report data is read through its own data source connection. The
							// finally block closes it, while con stays owned by processRequest.
							String dbResource=RFWCommonUtil.getDsName(con,request,reportId,productId);
							LOGGER.log(Level.INFO, "DbResource ::: "+dbResource);
							dataCon= ConnectionUtil.getConnection(dbResource);
						
							// The Oracle branch resets con's session. The SQL Server branch sets
							// read-uncommitted isolation on both connections.
							if(ConnectionUtil.databaseType ==ConnectionUtil.ORACLE_TYPE) {
								ConnectionUtil.setRevertSession(con);
							}
							else if(ConnectionUtil.databaseType ==ConnectionUtil.MSSQL_TYPE) {
							 con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
							 dataCon.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
							}
							Hashtable htable = new Hashtable();
					  		String query = null;
					  		
					  		// Category conditions are appended to the already substituted inline
					  		// filter before the base query is built.
					  		if(isCategory) {
					  			inline_filter=handleCategories(request,inline_filter,reportId,con,productId);
				  			}
					  		 
							String[] customFilterList=filterList.split(",");
			                String retailFilter=WhatsnowUtil.generateSearchQueryFilter(customFilterList,  request);
							LOGGER.log(Level.INFO, retailFilter+" from HQ ");
				  	  		// Builds the report's base SQL from the retail filter, the inline and
				  	  		// having filters and the report definition; htable goes in empty.
				  	  		query = RFWSQLUtil.getQuery(con, reportId, retailFilter, null, inline_filter, groupHaving, htable, request, 0, productId, userId, true, true);
				  			
							try{
								StringBuilder repQuery = new StringBuilder();
								repQuery.setLength(0);
								// Every branch that adds a group-by column also adds it to the
								// select list, so a GROUP BY never appears without the outer
								// SELECT. When both lists are empty, the base query runs
								// unchanged.
								if(qrySelect.length()> 0){
										repQuery.append("SELECT "+qrySelect+" from ("+query+") tempQry ");
								}
								if(qryGroupby.length() > 0)
									repQuery.append(" group by "+qryGroupby);
								if(repQuery.length()==0){
									repQuery.append(query);
								}
				  		        LOGGER.log(Level.INFO, "Final Query  :: "+ repQuery.toString());
				  		        // Runs on the report's data connection, not the main one.
				  		        rs = DatabaseUtil.getResultSet( dataCon,repQuery.toString());
								
								jGenerator.writeStartObject();
								jGenerator.writeObjectField(STATUS, SUCCESS);
								jGenerator.writeObjectField("sortBy", sortTitle);
								jGenerator.writeObjectField("sortDirection", sortType);
								jGenerator.writeArrayFieldStart(COLUMNS);
								// Only title and type are sent per column; the SQL alias kept in
								// NAME is used only to read values.
								for(int i=0; i<columns.size(); i++){
									Map row = (HashMap)columns.get(i);
									jGenerator.writeStartObject();
									jGenerator.writeObjectField("title", row.get("title"));
									jGenerator.writeObjectField(TYPE, row.get(TYPE));
									jGenerator.writeEndObject();
								}
								jGenerator.writeEndArray();
								jGenerator.writeArrayFieldStart(DATA);
								int loopSize = 0;
								// at most 25 rows are returned
								while(loopSize < 25 && rs.next()){
									jGenerator.writeStartObject();
									for(int i=0; i<columns.size(); i++){
										Map row = (HashMap)columns.get(i);
										String name = (String)row.get(NAME);
										String title = (String)row.get("title");
										// Values are read by SQL alias and sent as strings under
										// the display title.
										jGenerator.writeStringField(title, rs.getString(name));
									}
									jGenerator.writeEndObject();
									loopSize++;
								}
								jGenerator.writeEndArray();
								// Reading one row past the limit tells whether more exist: 30 rows
								// give 25 written and true, and exactly 25 give false.
								if (rs.next())
									jGenerator.writeBooleanField("isRecordExceedsCount", true);
								else
									jGenerator.writeBooleanField("isRecordExceedsCount", false);
								rs.close();
								rs = null;
								jGenerator.writeEndObject();
							}
							catch(Exception e) {
								// Failures while running or reading the final query get a JSON
								// error. The open result set is closed by the finally block.
								LOGGER.log(Level.SEVERE, "Error :: ", e);
								jGenerator.writeStartObject();
								jGenerator.writeObjectField(STATUS, ERROR);
								jGenerator.writeObjectField(MESSAGE, "Exception while processing query");
								jGenerator.writeEndObject();
								return;
							}
					    }
					    else
					    	throw new SmartReportException("Invalid report id: "+reportId);
					}
					else {
						jGenerator.writeStartObject();
						jGenerator.writeObjectField(STATUS, ERROR);
						jGenerator.writeObjectField(MESSAGE, "Columns not defined");
						jGenerator.writeEndObject();
						return;
					}
				}
				else{
					// The stored-query path needs a non-blank QUERY_DEFN; otherwise it answers
					// "Query not found".
					if(rep_qry != null && rep_qry.trim().length() > 0){
					  if(ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE ){
							ConnectionUtil.setRevertSession(con);
						}
						// With report id 0, handleCategories fills the placeholder from the
						// category parameters or throws when they are missing.
						if (rep_qry.contains(CATEGORY_CONDITION_PATTERN)){
							 rep_qry = handleCategories(request, rep_qry,0,con,productId);
						}
					  // Tags are substituted after queryOptimisation, so they are still present
					  // when it processes the query.
					  String replacedQuery=ConnectionUtil.queryOptimisation(rep_qry);
					  rep_qry =replaceFilterTags(request, replacedQuery);
					  String qryDtl = "select COL_TITLE, COL_TYPE from wnow_query_dtl where QUERY_ID = "+rep_qry_id;
					  // Per-title type overrides from wnow_query_dtl; getColMap returns null when
					  // the query has no detail rows.
					  Map<String, String> colMap = getColMap(qryDtl, con);
					  
		  			  LOGGER.log(Level.INFO, "Final Query  :: "+ rep_qry);
					  
					  Connection connection = null;
					  // One product name runs the query on the session's named data source. The
					  // connection is stored in dataCon so the finally block closes it. Every
					  // other product uses the main connection.
					  if("WR-DE".equalsIgnoreCase(baseProduct)){
						  String dsname=(String)request.getSession().getAttribute("dsname");
						  connection=dataCon=ConnectionUtil.getConnection(dsname);
					  }
					  else{
						  connection=con;
					  }
					  rs = DatabaseUtil.getResultSet(connection, rep_qry);
					  
					  boolean isFirstLoop = true;
					  int size = 0;
					  List columns = new ArrayList();
					  
					  int loopSize = 0;
					  // at most 25 rows are returned; column metadata is written with the first row
					  while(loopSize < 25 && rs.next()){
					  	 if(isFirstLoop) {
					  		 jGenerator.writeStartObject();
					  		 jGenerator.writeObjectField(STATUS, SUCCESS); 
					  		 
					  		 jGenerator.writeArrayFieldStart(COLUMNS);
					  		
					  		 // Column metadata is read once, with the first row, and drives both
					  		 // the columns array and every data row.
					  		 ResultSetMetaData rsmd = rs.getMetaData();
					  		 size = rsmd.getColumnCount();
					  		 
					  		for(int i=1; i<=size; i++){
					  			jGenerator.writeStartObject();
					  			Map row = new HashMap();
					  			// A type from wnow_query_dtl wins. Otherwise date, time and
					  			// timestamp columns are "D", character types (LONGVARBINARY
					  			// included) are "S", and anything else is "N". Displayed titles
					  			// show underscores as spaces: "NET_SALES" becomes "NET SALES".
					  			String title = rsmd.getColumnLabel(i);
					  			String type = "S";
					  			jGenerator.writeObjectField("title", title.replace("_"," "));
					  			if(colMap != null && colMap.get(title) != null){
					  				jGenerator.writeObjectField(TYPE, colMap.get(title));
					  				type=colMap.get(title);
					  			}
					  			else if(rsmd.getColumnType(i)==java.sql.Types.DATE || rsmd.getColumnType(i)==java.sql.Types.TIME || rsmd.getColumnType(i)==java.sql.Types.TIMESTAMP){
					  				jGenerator.writeObjectField(TYPE, "D");
					  				type="D";
					  				
					  			}
					  			else if(rsmd.getColumnType(i)==java.sql.Types.CHAR || rsmd.getColumnType(i)==java.sql.Types.NCHAR || rsmd.getColumnType(i)==java.sql.Types.NVARCHAR || rsmd.getColumnType(i)==java.sql.Types.LONGVARCHAR || rsmd.getColumnType(i)==java.sql.Types.LONGNVARCHAR || rsmd.getColumnType(i)==java.sql.Types.LONGVARBINARY || rsmd.getColumnType(i)==java.sql.Types.VARCHAR){
					  				jGenerator.writeObjectField(TYPE, "S");
					  				type="S";
					  			}
					  			else{
					  				jGenerator.writeObjectField(TYPE, "N");
					  				type="N";
					  			}
					  			
					  			jGenerator.writeEndObject();
					  			row.put("title", title);
					  			row.put(NAME, title);
					  			row.put(TYPE, type);
					  			columns.add(columns.size(), row);
					  		}
					  		jGenerator.writeEndArray();
					  		jGenerator.writeArrayFieldStart(DATA);
					  		isFirstLoop = false;
					  	 }
					  	 // size is only set on the first row, so this guard only skips rows when
					  	 // the query returned no columns.
					  	 if(size > 0) {
					  		 jGenerator.writeStartObject();
					  		 int uSize = columns.size();
					  		 for(int i=0; i < uSize; i++){
					  			 Map row = (HashMap)columns.get(i);
					  			 String title = (String)row.get("title");
					  			 // Values are read by the original label, but the key uses the
					  			 // spaced title so it matches the columns array.
					  			 jGenerator.writeStringField(title.replace("_"," "), rs.getString(title));
					  		 }
					  		 jGenerator.writeEndObject();
					  	}
					  	loopSize++;
					  }

					  // The array close and the overflow flag are only written when at least one
					  // row was sent.
					  if( ! isFirstLoop ) {
						  jGenerator.writeEndArray();
						  if (rs.next())
								jGenerator.writeBooleanField("isRecordExceedsCount", true);
							else
								jGenerator.writeBooleanField("isRecordExceedsCount", false);
					  }
					  
					  // No rows gives a success object with an empty data array and no columns or
					  // overflow flag.
					  if(isFirstLoop) {
						 jGenerator.writeStartObject();
						 jGenerator.writeObjectField(STATUS, SUCCESS); 
						 jGenerator.writeArrayFieldStart(DATA);
						 jGenerator.writeEndArray();
						 jGenerator.writeEndObject();
					   }
						
				   }
				   else{
						jGenerator.writeStartObject();
						jGenerator.writeObjectField(STATUS, ERROR);
						jGenerator.writeObjectField(MESSAGE, "Query not found");
						jGenerator.writeEndObject();					   		
				   }
				}
			}
			catch(Exception e) {
				// Catches failures from both paths after the template lookup, including the
				// invalid report id case. The exception message is passed on in message-extra when
				// present.
				LOGGER.log(Level.SEVERE, "Error :: ", e);
				jGenerator.writeStartObject();
				jGenerator.writeObjectField(STATUS, ERROR);
				jGenerator.writeObjectField(MESSAGE, "Exception while processing query");
				
				if(e.getMessage()!=null){
					jGenerator.writeObjectField("message-extra", e.getMessage());
				}
				jGenerator.writeEndObject();
				return;
			}
		}
		catch (Exception e) {
			// Reached when the template lookup or the start/limit parsing fails.
			LOGGER.log(Level.SEVERE, "Error :: ", e);
			throw new SmartReportException("Exception while generating data");
		}
		finally{
			// Only resources opened here are closed; con belongs to processRequest.
			try{
				if(rs != null) {
					rs.close();
					rs = null;
				}
				if(rs1 != null) {
				  rs1.close();
				  rs1 = null;
				}
				if(dataCon != null){
					dataCon.close();
					dataCon = null;
				}
			}
			catch(Exception e){
				LOGGER.log(Level.INFO, " Exception while closing the connection ");
			}
		}
	}
	// escaped for the database in use; a missing value stays null
	private static String escapeSql(String value) {
		return value == null ? null : ConnectionUtil.getEscapeString(value);
	}

	/**
	 * Adds category conditions to a query. With a positive report id and both category and
	 * category_value present, it looks up the selected category codes through each matching
	 * field's LOV table and appends "column in (...)" conditions, joined by and. With report id 0
	 * or less, it replaces the placeholder with conditions on the category columns named directly.
	 * Any other case returns the input unchanged.
	 */
	private String handleCategories(HttpServletRequest request, String inlineQuery, int reportId, Connection connection,int productId) throws Exception {
		
	
		if(reportId > 0){
			
			// Without both category parameters the report filter is returned unchanged.
			if (request.getParameter("category") != null &&request.getParameter("category_value")!=null ) {
		       
				LOGGER.log(Level.INFO, " categories :::: " + request.getParameter("category") +" ::: "+request.getParameter("category_value"));
				
				RFWCommonUtil.insertDeleteCatCols(request, connection, reportId, productId, null,null);
				
				// Uses the current user's LOV setting when one exists. Otherwise a field counts
				// only if it is not removed.
				String ajaxFilterFieldQuery = "select * from SR_REPORT_FIELD RF  LEFT JOIN sr_lov_config RD  ON RF.REPORT_ID = RD.SLC_REPORT_ID AND RF.RETAIL_OUTLET_ID = RD.RETAIL_OUTLET_ID AND RF.COL_DEFAULT_TITLE = RD.SLC_COLUMN AND SLC_LOGIN_ID='" +userId+"'"+ " where 1 = 1 AND RF.IS_COL_NEED = 1 ";
				  
			    ajaxFilterFieldQuery = ajaxFilterFieldQuery + " and RF.RETAIL_OUTLET_ID = " + productId + " and RF.REPORT_ID = " + reportId + " and IFNULL(SLC_LOV,CASE WHEN IS_REMOVED = 1 THEN 0 ELSE 1 END) = 1 ";
				ajaxFilterFieldQuery = ajaxFilterFieldQuery + " and RF.LOV_KEYFIELD = 'MCD_CAT_CODE'";
				
				if(request.getParameter("category")!=null)
				  ajaxFilterFieldQuery = ajaxFilterFieldQuery + " and RF.SQL_COLUMN in ('" + escapeSql(request.getParameter("category")).replaceAll(",", "','") + "') ";	
			  
				ajaxFilterFieldQuery = ajaxFilterFieldQuery+ " order by RF.COL_POSITION ";
			  
				LOGGER.log(Level.INFO, " query  :::: " + ajaxFilterFieldQuery );
				
				
				ResultSet resultSet =  DatabaseUtil.getResultSet(connection, ajaxFilterFieldQuery) ;
		        ResultSet lovResult = null;
		        ResultSet verticalResult = null;
		        StringBuilder filterStr = new StringBuilder();
		        
		        Map<String ,List<String>> filters = new HashMap<String, List<String>>();
				while(resultSet.next()) {
					    
				    String tLovKeyfield = resultSet.getString("LOV_KEYFIELD");
			
					String filValues = escapeSql(request.getParameter("category_value"));
					
					String wherePart = "";
					
					String vertical = request.getParameter("vertical");
					
					// A vertical that names a row in med_type_master builds the where clause from
					// its type code and the category name. Otherwise the field's own
					// LOV_WHEREFIELD is used.
					if(vertical != null && vertical.trim().length()>0)
					{
						String verticalQuery = "select MTM_TYPE_CODE from med_type_master where mtm_type_name = '"+escapeSql(vertical)+"'";
						verticalResult = DatabaseUtil.getResultSet(connection,verticalQuery);
						
						if(verticalResult.next())
					    {
							wherePart = " where MCD_TYPE_CODE = "+ verticalResult.getObject("MTM_TYPE_CODE")+" and (MCD_CAT_ANAME = '"+escapeSql(request.getParameter("category"))+"') ";	
							LOGGER.log(Level.INFO, " dynamic where part based on vertical :::: " + wherePart );
						}
						else
						{
							wherePart = resultSet.getString("LOV_WHEREFIELD");
						}
						
					}
					else
					{
						wherePart = resultSet.getString("LOV_WHEREFIELD");
					}
					
					
					 StringBuilder query = new StringBuilder();
		             // " and ..." is appended right after wherePart, so wherePart must already
		             // supply the WHERE clause. Example: category_value "10,20" gives "... and
		             // MCD_CAT_CODE in ('10','20')".
		             query.append("select ").append(resultSet.getString("LOV_FLDNAME")).append(", ").append(tLovKeyfield).append(
		                            " from ").append(resultSet.getString("LOV_TABNAME"))
		                            .append(" ")
		                            .append(wherePart)
		                            .append(" and ")
		                            .append(tLovKeyfield)
		                            .append(" in ('")
		                            .append(filValues.replaceAll(",", "','"))
		                            .append("')");
		                    
					lovResult = DatabaseUtil.getResultSet(connection, query.toString());
					
					LOGGER.log(Level.INFO, " lov query  :::: " + query.toString());
					
					
					while(lovResult.next()) {
						
						// Key values (column 2) are quoted and collected per SQL column. Fields
						// sharing a column add to the same list.
						if(filters.get(resultSet.getString("SQL_COLUMN"))==null)
						{
							List<String> filterValues = new ArrayList<String>();
							filterValues.add("'"+lovResult.getString(2)+"'");
							filters.put(resultSet.getString("SQL_COLUMN"), filterValues);
						}
						else
						{
							filters.get(resultSet.getString("SQL_COLUMN")).add("'"+lovResult.getString(2)+"'");
						}
					
					   }
				}
				// Conditions are joined with and in HashMap order, so their order is not fixed.
				for (Map.Entry<String, List<String>> entry : filters.entrySet()) {
					if(filterStr.length() > 0)
		                filterStr.append(" and ");
					LOGGER.info("Category contains MIH_CATEGORY::::"+ entry.getKey() );
					// For the one product name tested, a MIH_CATEGORY_ column also matches the
					// report's category field plus its own last character. For example,
					// MIH_CATEGORY_2 gives (MIH_CATEGORY_2 in (...) OR <category field>2 in
					// (...)).
					if (entry.getKey().contains("MIH_CATEGORY_") && SetupConfig.PRODUCT_NAME.equalsIgnoreCase("wr-rpos7"))
					{
					    filterStr.append("(");
						filterStr.append(entry.getKey()).append(" in ").append("(").append(StringUtils.join(entry.getValue().toArray(), ",")).append(") ");
						String lastChar = entry.getKey().substring(entry.getKey().length() -1);
						filterStr.append(" OR ").append(RFWSQLUtil.getCatFieldName(reportId, productId, connection)).append(lastChar).append(" in ").append("(").append(StringUtils.join(entry.getValue().toArray(), ",")).append(") ");
						filterStr.append(")");
						LOGGER.info("After Category filter string is ::::"+filterStr);
					}
					else
					{
						filterStr.append(entry.getKey()).append(" in ").append("(").append(StringUtils.join(entry.getValue().toArray(), ",")).append(") ");
					}
				}
				// Appended with and when a filter already exists; otherwise the conditions become
				// the whole filter.
				if(filterStr.toString().length()>0) {
					if(inlineQuery != null && inlineQuery.trim().length() > 0)
		                inlineQuery += " and "+filterStr.toString();
		            else
		            	inlineQuery = filterStr.toString();
				}
			}
		}
		else if(inlineQuery.contains(CATEGORY_CONDITION_PATTERN)) {
			StringBuilder categoryCondition = new StringBuilder();
			if (request.getParameter("category") != null &&request.getParameter("category_value")!=null ) {
						
				String[] filWhereArray = request.getParameter("category").split(",");
				for (String filWhere : filWhereArray) {
					// Each column name must consist of letters, digits, underscores and dots;
					// anything else throws before any SQL is built.
					if(!filWhere.trim().matches("[A-Za-z0-9_.]+"))
						throw new SmartReportException("Invalid category column");
					if(categoryCondition.length() > 0)
						categoryCondition.append(" and ");
					// Every listed column gets the same value list: category "a.c1,b.c2" with
					// value "X,Y" gives "a.c1 in ('X','Y') and b.c2 in ('X','Y')".
					categoryCondition.append(filWhere).append(" in ('").append(escapeSql(request.getParameter("category_value")).replaceAll(",", "','")).append("')");
				}
			}
			else{
				throw new SmartReportException("Category filters not found for this question");
			}	

			// String.replace swaps every occurrence of the placeholder.
			inlineQuery = inlineQuery.replace(CATEGORY_CONDITION_PATTERN, categoryCondition.toString());
		}
		LOGGER.log(Level.INFO, " inline query  :::: " + inlineQuery);
		return inlineQuery;
	}
	
	/**
	 * Maps COL_TITLE to COL_TYPE for the given query. It returns null rather than an empty map
	 * when there are no rows, so callers must check for null. A repeated title keeps the last
	 * row's type. Query errors propagate, but the result set is still closed.
	 */
	private Map<String, String> getColMap(String query, Connection connection) throws Exception{
		ResultSet resultSet = null;
		Map<String, String> colMap = null;
		
		try{
			resultSet = DatabaseUtil.getResultSet(connection, query);
			boolean hasResult = resultSet.next();
			if(hasResult){
				colMap = new HashMap<>();
			}
			while(hasResult){
				colMap.put(resultSet.getString("COL_TITLE"), resultSet.getString("COL_TYPE"));
				hasResult = resultSet.next();
			}
		}
		finally{
			try{
				if(resultSet != null){
					resultSet.close();
				}
			}
			catch(Exception e){
				LOGGER.log(Level.INFO, "Exception", e);
			}
		}
		return colMap;
	}
		
	/**
	 * Saves the trimmed search text for the current user and answers with its id. Blank text gives
	 * INVALID_SAVE_SEARCH, and text the user already saved gives ALREADY_SAVED_SEARCH, so " foo "
	 * and "foo" count as the same search. A non-string "search" value fails the cast and ends as a
	 * SmartReportException.
	 */
	private void saveUserSearch(HttpServletRequest request, HttpServletResponse response, Connection con, Map columnsMap) throws SmartReportException, SQLException {
		PreparedStatement ps2 = null;
		try {
			String search = (String)columnsMap.get(SEARCH);
			if(search == null || search.trim().length() <= 0) {
				response.getWriter().write(APIErrorCodes.Errors.INVALID_SAVE_SEARCH.toString());
				return;
			}
			// GET the search id for user
			int count = getSearchId(con, search);
			if(count != -1) {
				response.getWriter().write(APIErrorCodes.Errors.ALREADY_SAVED_SEARCH.toString());	
			}
			else {
				ps2 = con.prepareStatement("INSERT INTO SR_USER_SEARCH(USERID,SEARCH_QUERY) VALUES(?,?)");
				ps2.setString(1, userId);
				ps2.setString(2, search.trim());
				ps2.execute();
				
				// The new id is read back by looking up the same user and text again; if that
				// lookup finds nothing, the reply carries -1.
				count = getSearchId(con, search);
				ps2.close();
				ps2 = null;
				response.getWriter().write("{\"status\":\"success\",\"message\":\"search saved successfully\",\"id\":" + count +"}");
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error :: ", e);
			throw new SmartReportException("Exception while saving the search");
		}
		finally{
			// A failure while closing the statement here propagates as SQLException.
			if(ps2 != null) {
				ps2.close();
				ps2 = null;
			}
		}
	}

	/**
	 * Deletes one saved search by id, only if it belongs to the current user; otherwise it answers
	 * NO_RECORDS. A missing, blank or non-numeric id gets INVALID_PARA. The NumberFormatException
	 * catch must come before the general one, or it would never be reached.
	 */
	private void deleteUserSearch(HttpServletRequest request, HttpServletResponse response, Connection con) throws SmartReportException, IOException {
		
		ResultSet rs = null;
		try {
			String strId = request.getParameter("id");		
			if(strId != null && strId.trim().length() > 0){
				boolean flg = false;
				int id = Integer.parseInt(strId);
				rs = DatabaseUtil.getResultSet(con, "SELECT ID  FROM SR_USER_SEARCH WHERE ID = " + id + " AND USERID = '" + userId + "'");
				if(rs.next()){
					DatabaseUtil.executeQuery(con, "DELETE FROM SR_USER_SEARCH WHERE ID = " + id + " AND USERID = '" + userId + "'");
					flg = true;
				}
				rs.close();
				rs = null;
				if(flg) {
					response.getWriter().write("{\"status\":\"success\",\"message\":\"saved search removed successfully\"}");
				}
				else {
					response.getWriter().write(APIErrorCodes.Errors.NO_RECORDS.toString());
				}
			}
			else {
				response.getWriter().write(APIErrorCodes.Errors.INVALID_PARA.toString());
			}
		}
		catch(NumberFormatException e) {
			LOGGER.log(Level.SEVERE, "Error :: ", e);
			response.getWriter().write(APIErrorCodes.Errors.INVALID_PARA.toString());
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error :: ", e);
			throw new SmartReportException("Exception while deleting the search");
		}
		finally{
			try{
				if(rs != null) {
					rs.close();
					rs = null;
				}
			}
			catch(Exception e){
				LOGGER.log(Level.INFO, " Exception while closing the connection ");
			}
		}
	}

	/**
	 * Returns the id of the first saved search whose user and trimmed text match, or -1 when none
	 * does. Both values are bound as statement parameters.
	 */
	private int getSearchId(Connection con, String query) throws SmartReportException {
		ResultSet rs = null;
		PreparedStatement ps1 = null;
		int id = -1;
		try {
			ps1 = con.prepareStatement("SELECT ID FROM SR_USER_SEARCH WHERE USERID = ? AND SEARCH_QUERY= ?");
			ps1.setString(1, userId);
			ps1.setString(2, query.trim());
			rs = ps1.executeQuery();
			if(rs.next()){
				id = rs.getInt(1);
			}
			rs.close();
			rs = null;
			ps1.close();
			ps1 = null;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error :: ", e);
			throw new SmartReportException("Exception while saving the search");
		}
		finally{
			try{
                if(rs != null) {
                    rs.close();
                    rs = null;
                }
                if(ps1 != null) {
                    ps1.close();
                    ps1 = null;
                }
			}
			catch(Exception e){
				LOGGER.log(Level.INFO, " Exception while closing the connection ");
			}
		}
		return id;
	}
}
