/*
 * Runs a report SQL query and wraps its rows, total row count and elapsed time in a CustomView,
 * rewriting the query for counting and paging according to ConnectionUtil.databaseType. Every
 * public overload ends either in the request-driven overload or in createCustomView. The
 * request-driven overload reads the page number and page size from servlet request attributes,
 * opens and closes the connection, and resolves the column order for the named report. It also
 * publishes the displayed column lists back on the request. Both paths reach buildCustomView,
 * which reads filter and collect-only flags from the request, rewrites and executes the query, and
 * closes its statements. When the doExecuteQuery parameter is "false", the final query is gathered
 * in the request's CUSTOM_VIEW_QUERY_LIST instead of being run, and an empty CustomView is
 * returned.
 */
package com.rennero.raymedi.common.db;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CustomViewManager {
	private static Logger logger=Logger.getLogger("CustomViewManager.class");

	
	/**
	 * Passes conName into the conUser position of the three-string overload, so a non-empty value
	 * is resolved through ConnectionUtil.getHQTranYearConString rather than used directly as a
	 * connection name.
	 */
	public static CustomView getCustomViewCon(String query,String conName)  throws Exception {
		return getCustomView(query, conName, null);
	}
	
	/**
	 * Likewise hands conName to the conUser parameter of the full overload, with report name
	 * "default" and a fallback page size of 25.
	 */
	public static CustomView getCustomViewCon(HttpServletRequest request,String query,String conName)  throws Exception {
		return getCustomView(null,request,"default", query, 25 , conName);
	}
	
	public static CustomView getCustomView(HttpServletRequest request, String query)  throws Exception {
		return getCustomView(request,"default", query); 
	}
	
	/**
	 * Setting noRowsDefined makes the full overload adopt noRowsPerPage as the noRows attribute
	 * when neither the noRows parameter nor a report property gives a page size; the attribute
	 * stays on the request for later calls in the same request.
	 */
	public static CustomView getCustomView(HttpServletRequest request,
			String query,int noRowsPerPage)  throws Exception {
		request.setAttribute("noRowsDefined", "1");
		return getCustomView(request,"default", query,noRowsPerPage);
	}

	public static CustomView getCustomView(HttpServletRequest request, String reportName, String query)  throws Exception {
		return getCustomView(null,request,reportName,query); 
	}
	
	public static CustomView getCustomView(HttpServletRequest request, String reportName, String query,int noRowsPerPage)  throws Exception {
		request.setAttribute("noRowsDefined", "1");
		return getCustomView(null,request,reportName,query,noRowsPerPage,null); 
	}
	
	public static CustomView getCustomView(String conName, HttpServletRequest request, String query)  throws Exception {
		return getCustomView(conName, request, "default", query); 
	}
	
	public static CustomView getCustomView(String conName, HttpServletRequest request, String query,int noRowsPerPage)  throws Exception {
		request.setAttribute("noRowsDefined", "1");
		return getCustomView(conName, request, "default", query,noRowsPerPage,null); 
	}

	public static CustomView getCustomView(String conName, HttpServletRequest request, String reportName, String query) throws Exception {
		return getCustomView(conName, request, reportName, query, 25 ,null); 
	}
	
	/**
	 * Precondition: request must be non-null, since it is read before anything else. The
	 * connection opened here is closed in the finally block, so the returned CustomView cannot
	 * depend on it.
	 */
	public static CustomView getCustomView(String conName, HttpServletRequest request, String reportName, String query,int noRowsPerPage,String conUser) throws Exception {
		int currentPage = 0;
		Connection con=null;
		// A csdb attribute of "true" forces the jdbc/csdb connection below, overriding both
		// conUser and conName.
		String fromUI=(String) request.getAttribute("csdb");
		
		try {
			// A currentPage attribute of another type makes the cast fail; the failure is only
			// logged and the page stays 0.
			Integer cp=(Integer)request.getAttribute("currentPage");
			if (cp != null) {
				currentPage = cp;
			}
		} catch(Exception e) {
			logger.log(Level.INFO,"Exception",e);
		}

		try {
			// When the noRows parameter is absent, RECORDS_PER_PAGE from reportPropertiesMap wins,
			// then the caller's noRowsPerPage if noRowsDefined is "1"; the resulting noRows
			// attribute overrides the argument. Example: property "50" with argument 10 gives 50
			// rows. A non-numeric property throws here, is logged, and leaves noRowsPerPage as
			// passed.
			if(request.getParameter("noRows") == null ){
			HashMap map=(HashMap) request.getAttribute("reportPropertiesMap");
			if(map!=null && map.get("RECORDS_PER_PAGE")!=null)
				request.setAttribute("noRows",Integer.valueOf((String) map.get("RECORDS_PER_PAGE")));
			else if ("1".equals(request.getAttribute("noRowsDefined"))){
				request.setAttribute("noRows", noRowsPerPage);
			}}

			Integer ct =(Integer)request.getAttribute("noRows");
			if (ct != null) {
				noRowsPerPage = ct;
			}
				
		} catch(Exception e) {
			logger.log(Level.INFO,"Exception",e);
		}
		
		// Clamping keeps the offset from*to non-negative; page 0 is the first page, so page 2 with
		// 25 rows starts at row 50.
		if (currentPage < 0) {
			currentPage = 0;
		}
		
		try {
			if(fromUI!=null && fromUI.equalsIgnoreCase("true")){
				con = ConnectionUtil.getConnection("jdbc/csdb");
			}else{
				// A non-empty conUser wins over conName and is turned into a connection string by
				// getHQTranYearConString.
				if(conUser!=null && conUser.length()>0){
					String connString=ConnectionUtil.getHQTranYearConString(conUser);
					con = ConnectionUtil.getConnection(connString);
				}else{
					con = ConnectionUtil.getConnection(conName);
				}
			}
			
			@SuppressWarnings("unchecked")
			HashMap columnsList = new HashMap();
			String[] columnOrder = CommonReportUtil.getColumnOrder(con, request, reportName,columnsList);
			
			CustomView resultList = buildCustomView(con, request, query, currentPage, noRowsPerPage,columnOrder,columnsList);
			 
			if (request != null) {
				// Keys are prefixed with reportName, so each report name gets its own pair of
				// column-list attributes on the request.
				String toDisplayColumnsInString = resultList.getColumNamesListStr();
				request.setAttribute(reportName+".TO_DISPLAY", toDisplayColumnsInString);
				
				String allColumnsWithDummyColumns = resultList.getToDisplayWithDummyColumnsListStr();
				request.setAttribute(reportName+".TO_DISPLAY_WITH_DUMMY_COLUMNS_LIST", allColumnsWithDummyColumns);
			}
			return resultList;
			
		}catch (Exception e) {
			throw e;
		} finally {
			// A failure while closing is logged, not thrown, so it cannot replace the returned
			// result.
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
			}
		}
	}

	public static CustomView getCustomView(String query) throws Exception {
		return getCustomView(query, (String)null);
	}

	public static CustomView getCustomView(String query, String conName) throws Exception {
		return getCustomView(query,(String)null,conName);
	}

	public static CustomView getCustomView(String query, HashMap<String, String> map) throws Exception {
		return getCustomView(query,map.get("conUser"),null);
	}
	/**
	 * No request or column order is involved here, and unlike the request path, an exception from
	 * closing the connection propagates to the caller.
	 */
	public static CustomView getCustomView(String query, String conUser,String conName) throws Exception {
		Connection con =null;
		try {
			if(conUser!=null && conUser.length()>0){
				String connString=ConnectionUtil.getHQTranYearConString(conUser);
				con = ConnectionUtil.getConnection(connString);
			}else{
				con = ConnectionUtil.getConnection(conName);
			}
			return createCustomView(query, con);
			
		} catch (Exception e) {
			throw e;
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}
	
	/**
	 * The caller owns con: it is neither opened nor closed here.
	 */
	public static CustomView getCustomView(String query, Connection con) throws Exception {
		return createCustomView(query, con);
	}
	
	private static CustomView createCustomView(String query, Connection con) throws 
	Exception {
		// With no request, noFilter stays true and collect-only mode cannot apply; from and to of
		// -1 mean MySQL appends no LIMIT.
		return buildCustomView(con,null,query, -1, -1,null,null);
	}
	
	/**
	 * from is the zero-based page and to the page size, giving offset from*to. Each database
	 * branch builds its CustomView before the finally block closes rs, so CustomView must read
	 * what it needs from rs during construction.
	 */
	@SuppressWarnings("unchecked")
	private static CustomView buildCustomView(Connection con, HttpServletRequest request
			, String query, int from, int to,String[] columnOrder,HashMap columnsList) throws Exception {
		Statement stat = null;
		Statement countStat = null;
		ResultSet rs = null;
		int totalRecords = 0;
		boolean execute = true;
		// true means the count rewrite and paging are applied; a nofilter attribute of "true"
		// turns them off, the inverse of the flag's own name.
		boolean noFilter = true;
		boolean noRowNum = false;
		ArrayList<String> queryList=null;
		// When execution is switched off, queries are only collected in the request
		String executeQueryFlag=null;
		if(request!=null){
			executeQueryFlag=request.getParameter("doExecuteQuery");
			if(executeQueryFlag!=null && "false".equals(executeQueryFlag)){
				execute=false;
			}
			
			if ("true".equalsIgnoreCase((String) request.getAttribute("nofilter"))) {
				noFilter = false;
			} else {
				noFilter = true;
			}
			
			// noTotalRows "true" also disables the count rewrite but sets noRowNum, which on MySQL
			// still appends the LIMIT clause.
			if ("true".equalsIgnoreCase((String) request.getAttribute("noTotalRows"))){
				noFilter = false;
				noRowNum=true;
			}
		}
		
		if(!execute){
			// The list lives on the request, so each query built while doExecuteQuery is "false"
			// accumulates there, wrapped in [Query]...[[Query]] markers.
			queryList = (ArrayList<String>) request.getAttribute("CUSTOM_VIEW_QUERY_LIST");
			if(queryList==null){
				queryList = new ArrayList<String>();
				request.setAttribute("CUSTOM_VIEW_QUERY_LIST", queryList);
			}
		}

		try {
			
			//Check Database type
			if(ConnectionUtil.databaseType==ConnectionUtil.MYSQL_TYPE)
			{
				
				// A query already containing SQL_CALC_FOUND_ROWS runs unchanged. The SELECT search
				// is case-sensitive, so a lower-case select not starting with show is rejected.
				if ((query.indexOf("SQL_CALC_FOUND_ROWS") < 0)) {
					
					boolean nonShowQuery=true;
					int ix = query.indexOf("SELECT");
					if (ix < 0) {
						// You must be having a showQuery
						if (!query.startsWith("show") && !query.startsWith("SHOW")) {
							logger.log(Level.INFO,"invalid query='"+query+"'");
							throw (new Exception("SELECT statement not found."));
						}else{
							nonShowQuery=false;
						}
					}
				
					
					// Example: "SELECT a FROM t" on page 2 with 25 rows becomes "SELECT
					// SQL_CALC_FOUND_ROWS  a FROM t LIMIT 50,25", and FOUND_ROWS() then reports
					// the count as if there were no LIMIT.
					if (nonShowQuery && noFilter) {
						query = query.substring(0, ix+6)
								+ " SQL_CALC_FOUND_ROWS "
								+ query.substring(ix+6);
						
						if(from >=0 && to >= 0) {
							query = query
								+ " LIMIT " + (from * to) + "," + to;
						}
					}else if(noRowNum && from >=0 && to >= 0) {
							query = query
							+ " LIMIT " + (from * to) + "," + to;
					}
					
				}
				
				long start = System.currentTimeMillis();
				stat = con.createStatement();
				DBUtil.querylog("Query passed to Display Tag :" + query);
				
				// If no execute then simply return
				if(!execute){
					queryList.add("[Query]"+query+"[[Query]]");
				return new CustomView(null);
				}
				
				rs = stat.executeQuery(query);

				countStat = con.createStatement();
				// FOUND_ROWS() must run on the same connection right after the main query, since
				// it reports the row count of the latest SQL_CALC_FOUND_ROWS select on that
				// connection.
				ResultSet rrs = countStat.executeQuery("SELECT FOUND_ROWS() as TOTALCOUNT");
				rrs.next();
				totalRecords = rrs.getInt("TOTALCOUNT");
				long end = System.currentTimeMillis();
				long timeTaken = end - start;
				
				DBUtil.querylog("....." + "Query Took - " + timeTaken + " ms   (Total Record:"+ totalRecords +")");

				CustomView resultList = new CustomView(rs,columnOrder,columnsList);
				resultList.setTotalRecords(totalRecords);
				resultList.setTimeTaken(timeTaken);
				
				if(request!=null){
					request.setAttribute("timeTaken",timeTaken);
				}
				return resultList;
			}
			
			else if(ConnectionUtil.databaseType==ConnectionUtil.POSTGRES_TYPE)
			{
				 query=ConnectionUtil.queryOptimisation(query);
					
				if ((query.indexOf("SQL_CALC_FOUND_ROWS") < 0)) {
					int ix = query.indexOf("SELECT");
					if (ix < 0) {
						logger.log(Level.INFO,"invalid query='"+query+"'");
						throw (new Exception("SELECT statement not found."));
					}
					
					int mssqlInitstart;
					// The count column goes after " distinct " or " DISTINCT " when it appears
					// past the first character (10 is that text's length), otherwise after SELECT.
					// Example: "SELECT DISTINCT a FROM t" becomes "SELECT DISTINCT  COUNT(*)
					// OVER() as SQL_CALC_FOUND_ROWS , a FROM t", the window count holding the
					// total before paging.
					if(query.indexOf(" distinct ")>0){
						mssqlInitstart=query.indexOf(" distinct ")+10;
					}else if(query.indexOf(" DISTINCT ")>0){
						mssqlInitstart=query.indexOf(" DISTINCT ")+10;
					}else{
						mssqlInitstart=ix+6;
					}
							
					if(noFilter){
						query = query.substring(0, mssqlInitstart)
								+ " COUNT(*) OVER() as SQL_CALC_FOUND_ROWS , "
								+ query.substring(mssqlInitstart);
						
						query=ConnectionUtil.getLimitQuery(query,from*to,to);
					}
				}
				
				long start = System.currentTimeMillis();
				// Scroll-insensitive so that beforeFirst() below can rewind after the total is
				// read from the first row.
				stat = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				DBUtil.querylog("Query passed to Display Tag :" + query);

				// If no execute then simply return
				if(!execute){
					queryList.add("[Query]"+query+"[[Query]]");
					return new CustomView(null);
				}
					
				rs = stat.executeQuery(query);
				// With no rows the total stays 0; whenever noFilter is true the result must
				// contain a SQL_CALC_FOUND_ROWS column, including queries that already had that
				// name.
				if(noFilter && rs.next()) {
					totalRecords = rs.getInt("SQL_CALC_FOUND_ROWS");
					rs.beforeFirst();
				}
				long end = System.currentTimeMillis();
				long timeTaken = end - start;
				
				DBUtil.querylog("....." + "Query Took - " + timeTaken + " ms   (Total Record:"+ totalRecords +")");

				CustomView resultList = new CustomView(rs,columnOrder,columnsList);
				resultList.setTimeTaken(timeTaken);
				resultList.setTotalRecords(totalRecords);
				if(request!=null){
					request.setAttribute("timeTaken",timeTaken);
				}
				return resultList;
			}
			
			else if(ConnectionUtil.databaseType==ConnectionUtil.ORACLE_TYPE)
			{
				query=ConnectionUtil.queryOptimisation(query);
					
				String COUNT_QUERY = null;
				// A query containing " rownum" gets no count query and no paging, and its total is
				// reported as 1, as are show and desc queries.
				if ((query.indexOf(" rownum") < 0)) {
					if(query.startsWith("show") || query.startsWith("SHOW") || query.startsWith("desc") || query.startsWith("DESC")){
						// You must be having a showQuery
						COUNT_QUERY = null;
					}else{
						// The count wraps the unpaged query, so it is built before getLimitQuery
						// rewrites it.
						COUNT_QUERY = "SELECT count('x') as TOTALCOUNT FROM(" + query+")";
						if (noFilter) {
							query = ConnectionUtil.getLimitQuery(query,from*to,to);
						}
					}
				}
				
				DBUtil.querylog("Query passed to Display Tag :" + query);
				
				query.matches(".*[lL][iI][kK][eE].*");
				ConnectionUtil.setRevertSession(con);
				
				long start = System.currentTimeMillis();
				// The count runs before the collect-only check, so it executes even when
				// doExecuteQuery is "false"; timeTaken covers both the count and the main query.
				countStat = con.createStatement();
				if(COUNT_QUERY != null)
				{
					ResultSet rrs = countStat.executeQuery(COUNT_QUERY);
					rrs.next();
					totalRecords = rrs.getInt("TOTALCOUNT");
				}
				else
					totalRecords=1;
				
				stat = con.createStatement();
				
				// If no execute then simply return
				if(!execute){
					queryList.add("[Query]"+query+"[[Query]]");
					return new CustomView(null);
				}
					
				rs = stat.executeQuery(query);
				long end = System.currentTimeMillis();
				long timeTaken = end - start;
				DBUtil.querylog( "....." + "Query Took - " + timeTaken+" ms   (Total Record:"+ totalRecords +")" );
				CustomView cit = new CustomView(rs,columnOrder,columnsList);
				cit.setTotalRecords(totalRecords);
				cit.setTimeTaken(timeTaken);
				if(request!=null){
					request.setAttribute("timeTaken",timeTaken);
				}
				return cit;
			}
			
			else if(ConnectionUtil.databaseType==ConnectionUtil.MSSQL_TYPE)
			{
				
				query=ConnectionUtil.queryOptimisation(query);
				// getTotalRowsCountQuery must yield a TOTALCOUNT column. The count runs before the
				// timer starts, so timeTaken excludes it, and it runs even in collect-only mode.
				String query2=ConnectionUtil.getTotalRowsCountQuery(query);
				int count=to;
				DBUtil.querylog("Query passed to Display Tag query2   ========== : " + query2);
				countStat = con.createStatement();
				
				ResultSet rrs = countStat.executeQuery(query2);
				rrs.next();
				totalRecords = rrs.getInt("TOTALCOUNT");
				
				long start = System.currentTimeMillis();
				stat = con.createStatement();
				
				String limitQuery=query;
				if(noFilter){
				// On a last partial page the fetch size shrinks to the rows left. Example: 60
				// records, 25 per page, page 2: offset 50, 60-50=10 < 25, so count becomes 10.
				if((totalRecords > to) && ((totalRecords-(from*to))<to))
					count=totalRecords-(from*to);
				
				logger.log(Level.INFO,"noRows::"+to+" from::"+(from*to)+ " to::"+count);
				limitQuery=ConnectionUtil.getLimitQuery(query,from*to,count);
				}
				
				DBUtil.querylog("Query passed to Display Tag query main:" + limitQuery);
				
				// If no execute then simply return
				if(!execute){
					queryList.add("[Query]"+limitQuery+"[[Query]]");
					return new CustomView(null);
				}

				rs = stat.executeQuery(limitQuery);
				long end = System.currentTimeMillis();
				long timeTaken = end - start;
				DBUtil.querylog("....." + "Query Took - " + timeTaken+ " ms" + "   (Total Record:"+ totalRecords +")");
				CustomView resultList=new CustomView(rs,columnOrder,columnsList);
				resultList.setTotalRecords(totalRecords);
				resultList.setTimeTaken(timeTaken);
				if(request!=null){
					request.setAttribute("timeTaken",timeTaken);
				}
				return resultList;
			}
			
			else if(ConnectionUtil.databaseType==ConnectionUtil.DB2_TYPE)
			{
				
				 query=ConnectionUtil.queryOptimisation(query);
					
				String COUNT_QUERY;
				
					// Unlike the Oracle branch, every query here, show-style or not, gets a count
					// wrapper and, when noFilter holds, paging.
					COUNT_QUERY = "SELECT count('x') as TOTALCOUNT FROM(" + query+")";
					if (noFilter) {
						query = ConnectionUtil.getLimitQuery(query,from*to,to);
					}
				
				long start = System.currentTimeMillis();
				countStat = con.createStatement();
				
				if(COUNT_QUERY != null)
				{
					ResultSet rrs = null;
					try{
						rrs = countStat.executeQuery(COUNT_QUERY);
					}catch(Exception e){
						logger.log(Level.INFO,"Problem in execute Query:"+COUNT_QUERY);
						throw e;
					}
					rrs.next();
					totalRecords = rrs.getInt("TOTALCOUNT");
				}
				else
					totalRecords=1;
				
				stat = con.createStatement();
				
				// If no execute then simply return
				if(!execute){
					queryList.add("[Query]"+query+"[[Query]]");
					return new CustomView(null);
				}
				
				rs = stat.executeQuery(query);
				long end = System.currentTimeMillis();
				long timeTaken = end - start;
				
				DBUtil.querylog("....." + "Query Took - " + timeTaken+ " ms   (Total Record:"+ totalRecords +")");
				CustomView cit = new CustomView(rs,columnOrder,columnsList);
				cit.setTotalRecords(totalRecords);
				cit.setTimeTaken(timeTaken);
				if(request!=null){
					request.setAttribute("timeTaken",timeTaken);
				}
				return cit;
			}else{
				// Any other databaseType value fails before a statement is created.
				throw new Exception("Unsupported databasetype - "+ConnectionUtil.databaseType);
			}
		} catch (Exception e) {
			// The query is logged as rewritten up to the point of failure, so it shows any paging
			// and count additions already made.
			logger.log(Level.INFO,"Query=" + query);
			DBUtil.analyzeSQLException(con, e);
			throw e;
		} finally {
			try {
				// Each resource closes in its own try, so one failing close doesn't skip the rest;
				// result sets from the count statements close together with their statements.
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
			}
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
			}
			try {
				if (countStat != null) {
					countStat.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
			}
		}
	}
}
