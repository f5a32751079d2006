/*
 * Serves a page that runs SQL typed by the user against a chosen data source. Text starting with
 * SELECT, or an explain-plan request, is run through CustomViewManager, and the rows, column names
 * and a session ReportDesigner go to the view. Any other statement needs user name, password and
 * remarks, which authenticateViaSam checks through postToSam. It then runs once on the chosen data
 * source, or on each matching tenant connection. Every executed statement is written to
 * runsql_info, and on the single-source path it is also posted to SAM from a background thread;
 * formatSql can first reshape pasted query text.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DigestUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.QueryManager;
import com.rennero.raymedi.common.util.ReportDesigner;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.TenantInfo;
import com.rennero.raymedi.commonweb.forms.RunSQLForm;
import com.rennero.raymedi.commonweb.util.CommonCustIdentityUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;
import org.json.JSONObject;

public class RunSQLAction extends CommonAuthCoreAction {

	private static Logger logger = Logger.getLogger("RunSQLAction.class");

	/**
	 * Every path ends by forwarding to "default", and problems are reported through the errormsg
	 * request attribute. The inner and outer catch blocks both turn exceptions into that attribute
	 * instead of rethrowing.
	 */
	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
										   HttpServletResponse response) {
		StringBuilder msg = new StringBuilder();
		RunSQLForm runSQLForm = (RunSQLForm) form;
		// The data-source list goes on the form and in the request before any early return, so the
		// page can render its dropdown on every path, including the security rejections below.
		runSQLForm.setDbList(getDbList());
		request.setAttribute("dbList", getDbList());
		ResultSet rs = null;

		Date d = new Date();

		// Both strings show today's date, one in the year-first pattern used for the database and
		// one in the day-first pattern shown to users.
		SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat userFormat = new SimpleDateFormat("dd/MM/yyyy");

		String dbdate = dbFormat.format(d);
		String userdate = userFormat.format(d);
		request.setAttribute("dbdate", dbdate);
		request.setAttribute("userdate", userdate);

		logger.log(Level.INFO, dbdate + "[db] hi this is [user]" + userdate);
		boolean updateTenants = false;

		String USERNAME = request.getParameter("userName");
		String PASSWORD = request.getParameter("password");
		String REMARKS = request.getParameter("remarks");
		// This attribute is set on every request, before any branch is chosen.
		request.setAttribute("CSV_EXPORT_ONLY", "true");
		boolean plan = false;

		String sql = request.getParameter("queryField");
		String dsName = request.getParameter("dbname");
		String explainOption = request.getParameter("plan_table");
		String isMultipleQueries = request.getParameter("multiple_query");
		// Extra formatting runs only when the parameter is exactly "1"; any other value or absence
		// skips formatSql.
		boolean do_extra_process = "1".equals(request.getParameter("do_extra_process"));
		// An absent query becomes empty so that toLowerCase and split below cannot fail; empty
		// text then skips execution and only renders the page.
		if(sql == null) {
			sql = "";
		}
		
		if(do_extra_process) {
			logger.log(Level.INFO, "Entering do_extra_process for processing ...");
			sql = formatSql(sql);
		}
		if(SetupConfig.IS_MULTI_TENANT_ENABLED) {
			// The check text is lowercased, has backticks stripped and has whitespace before a dot
			// removed, so "select * from `MySQL` .user" becomes "select * from mysql.user" and is
			// refused by the mysql. test.
			String lsql = sql.toLowerCase().replace("`", "").replaceAll("\\s+\\.", ".");
			if(lsql.indexOf("webpos_") > 0) {
				request.setAttribute("errormsg", Lang.get("common.reportqry.qry_violating_security"));
				return(mapping.findForward("default"));
			}
			if(lsql.indexOf("ostore_") > 0) {
				request.setAttribute("errormsg", Lang.get("common.reportqry.qry_violating_security"));
				return(mapping.findForward("default"));
			}
			if(lsql.indexOf("mysql.") > 0) {
				request.setAttribute("errormsg", Lang.get("common.reportqry.qry_violating_security"));
				return(mapping.findForward("default"));
			}
			if(lsql.indexOf("information_schema.") > 0) {
				request.setAttribute("errormsg", Lang.get("common.reportqry.qry_violating_security"));
				return(mapping.findForward("default"));
			}
		}
		// Any value of multiple_query turns on splitting at semicolons. String.split drops
		// trailing empty pieces, so "update a set x=1;update b set y=2;" gives two statements,
		// which are not trimmed.
		String[] queries = null;
		if(isMultipleQueries != null) {
			//loop and execute...
			queries = sql.split(";");
		}
		else {
			queries = new String[1];
			queries[0] = sql;
		}
		// An absent or "base" which_tenant keeps execution on the selected data source; any other
		// value sends non-SELECT statements to tenant connections.
		String run_in_all = request.getParameter("which_tenant");
		if(run_in_all == null) {
			//nothing...
		}
		else if("base".equalsIgnoreCase(run_in_all)) {
			//nothing...
		}
		else {
			updateTenants = true;
		}
		// The mere presence of plan_table selects explain mode, whatever its value.
		if(explainOption != null) {
			request.setAttribute("plan", "true");
			plan = true;			
		}
		if(PASSWORD != null) {
            DigestUtil.Digest(PASSWORD, "MD5");
		}
		try {

		    // sql cannot be null here, so only blank or whitespace text skips execution.
		    if (sql != null && sql.trim().length() > 0) {
				String query = sql.trim();
		    	request.setAttribute("query", query);
				// Explain mode clears plan_table, explains the user's query into it, then swaps
				// the query for a select over plan_table, so it always takes the SELECT branch
				// below.
				if (plan) {
					QueryManager.getSqlRun("delete from plan_table", dsName);
					String explain_query = "explain plan for " + query;
					QueryManager.getSqlRun(explain_query, dsName);
					query = "select PLAN_ID,OPERATION,OPTIONS,OBJECT_OWNER,OBJECT_NAME,OBJECT_TYPE,COST,CARDINALITY,BYTES,CPU_COST,IO_COST,ACCESS_PREDICATES "
							+ " from plan_table order by id";
				}

                //Treat select written in any case as a select query
                query = query.replaceAll("[sS][eE][lL][eE][cC][tT]","SELECT");

				// The earlier rewrite upper-cases every case-insensitive "select" in the text, so
				// this test only asks whether the trimmed text begins with it: "Select 1" is a
				// query, while "(select 1)" falls through to the update path.
				if (query.startsWith("SELECT")) {
					CustomView results = null;
					try {
						// The failure is logged with the query and rethrown to the outer catch,
						// which sets errormsg and skips the result attributes.
						results = CustomViewManager.getCustomView(dsName, request, query);
					}catch(Exception e) {
						
						logger.log(Level.INFO, "Problem in exeucte query: "+query);
						throw e;
					}
					request.setAttribute("totalRecord", results.getTotalRecords());
					request.setAttribute("timeTaken", results.getTimeTaken());
					request.setAttribute("results", results);

					// A ReportDesigner is built only when rows were returned and replaces any
					// earlier one in the session. Setting its data source after storing it still
					// takes effect, because the session holds the same object.
					if (results.getTotalRecords() > 0) {
						request.setAttribute("recordsFound", "true");
						ReportDesigner rd = new ReportDesigner("-1");
						rd.setQuery(query);
						rd.setColumnChooser((String) request.getAttribute("default.TO_DISPLAY"));
						rd.setPrintViewColumns((String) request.getAttribute("PRINT_VIEW_COLUMNS"));
						if (request.getAttribute("JASPER_PROP") != null) {
							rd.getJasper_prop().putAll((Hashtable) request.getAttribute("JASPER_PROP"));
						}
						request.getSession().setAttribute("ReportDesigner", rd);
						rd.setDsName(dsName);
						request.setAttribute("reportAvailability", "true");
					}
					// Column names are set even when there are no rows, so the view can still draw
					// headers.
					request.setAttribute("columnNames", results.getColumnNames());
				}
				else
                    if(query != null && query.toLowerCase().indexOf(" runsql_info") != -1)
                        request.setAttribute("errormsg"," runsql_info table is not allowed to update");

                else {
				    // Reached only by non-SELECT text whose lowercased form lacks " runsql_info";
				    // text that contains it gets the refusal message above instead.
				    boolean isNext = true;
					// A missing userName, password or remarks parameter throws
					// NullPointerException on trim, and the outer catch reports it as errormsg.
					if(request.getParameter("userName").trim().length() <= 0)
					{
						request.setAttribute("errormsg","User name is Empty ");
						isNext = false;
					}
					else if(request.getParameter("password").trim().length() <= 0){
						request.setAttribute("errormsg","Password is Empty ");
						isNext = false;
					}
					else if(request.getParameter("remarks").trim().length() <= 0){
						request.setAttribute("errormsg","Remarks is Empty ");
						isNext = false;
					}
					if(isNext)
					{
						try
						{
						
						String dbPassSql = "select PROCESS_PASSWORD from hq_process_pwd  where PROCESS_ID='1' ";
						rs = DatabaseUtil.getResultSet(dbPassSql);
						while (rs.next())
						{
							rs.getString("PROCESS_PASSWORD");
						}
						}catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						} finally
						{
							if (rs != null)
							DatabaseUtil.closeResultSet(rs);
						}
						try
						{
									// Only a status equal to "Sucess", ignoring case, lets the
									// statements run; otherwise the SAM error message is shown.
									JSONObject auth = authenticateViaSam(USERNAME, PASSWORD);
									if("Sucess".equalsIgnoreCase(auth.getString("status"))) {
													
										if(updateTenants) {
											// Both flags start true, so "all" and any unlisted
											// which_tenant value select active and unused tenants
											// alike.
											boolean includeAllActive = true;
											boolean includeUnused = true;
											if("all".equalsIgnoreCase(run_in_all)) {
												logger.log(Level.FINE, "... donothing...");
											}
											else if("base".equalsIgnoreCase(run_in_all)) {
													try {
														throw new Exception("This case never happen....");
													}catch(Exception e) {
														logger.log(Level.INFO, "Exception", e);
													}
											}
											else if("active".equalsIgnoreCase(run_in_all)) {
												includeAllActive = true;
												includeUnused = false;
											}
											else if("unused".equalsIgnoreCase(run_in_all)) {
												includeAllActive = false;
												includeUnused = true;
											}
											else if("active_and_unused".equalsIgnoreCase(run_in_all)) {
												includeAllActive = true;
												includeUnused = true;
											}
											ArrayList al = CommonUtil.getAllDomainsList();
											for(int i=0; i < al.size(); i++) {
												   TenantInfo t = (TenantInfo)al.get(i);
												   int domainStatus = t.getTenantStatus();
												   
												   // Status 0 is taken when unused tenants are included
												   // and status 1 when active ones are. For "active", a
												   // status-0 tenant is skipped and a status-1 tenant
												   // runs; any other status is never run.
												   boolean do_this_tenant = (domainStatus == 0 && includeUnused) || (domainStatus==1 && includeAllActive);
												   if(do_this_tenant) {
													   Connection con = null;
													   try {													   
														   	// Each tenant gets its own connection, closed in
														   	// finally. A failing statement leaves earlier
														   	// tenants changed, skips later ones, and reaches the
														   	// catch that sets errormsg.
														   	con = ConnectionUtil.getMultiTenantConnection(t.tenant_id+"");
														    for(int index=0; index < queries.length; index++) {
														    	String query1 = queries[index];
																// Each statement runs before its audit row is
																// written on the same tenant connection. The logged
																// text is escaped, and LOGIN_ID must be in the
																// session or toString throws.
																DatabaseUtil.executeQuery(con, query1);
																query1 = ConnectionUtil.getEscapeString(query1);
																DatabaseUtil.executeQueryAuto(con, "INSERT INTO runsql_info (SQL_QUERY,SQL_USERNAME,LOGIN_USERNAME,SQL_TIME,SQL_TYPE,SQL_REMARKS) VALUES  ('" + query1 + "','" + ConnectionUtil.getEscapeString(USERNAME) + "','" + request.getSession().getAttribute("LOGIN_ID").toString() + "',NOW(),'1','" + ConnectionUtil.getEscapeString(REMARKS) + "')");
														   	}
														} 
														finally {
															if(con != null) {
																try {
																	con.close();
																}catch(Exception e) {logger.log(Level.INFO, "Exception", e);}
															}
														}
												   }
											}
										}
										else {
										    // LOGIN_ID is read once before the loop; if it is
										    // missing from the session, nothing runs and the catch
										    // below reports the exception.
										    final String loginId = request.getSession().getAttribute("LOGIN_ID").toString();
											for(int index=0; index < queries.length; index++) {
												query = queries[index];
												// The returned int is shown as the count of rows
												// updated for this statement.
												int result = QueryManager.getSqlRun(query, dsName);
												final String affectedRows = Integer.toString(result);
                                                msg.append("Query: " + query);
                                                msg.append("  Total rows updated: "+ affectedRows);
                                                msg.append("\n");
                                                // The attribute is rewritten after every statement
                                                // with the accumulated text, so if a later statement
                                                // throws, the lines for earlier ones are still
                                                // shown.
                                                request.setAttribute("query_output",msg.toString());
                                                String escapedQuery = ConnectionUtil.getEscapeString(query);
												// Unlike the tenant path, this audit row goes
												// through DatabaseUtil without the chosen dsName
												// connection.
												DatabaseUtil.executeQueryAuto("INSERT INTO runsql_info (SQL_QUERY,SQL_USERNAME,LOGIN_USERNAME,SQL_TIME,SQL_TYPE,SQL_REMARKS) VALUES  ('" + escapedQuery + "','" + ConnectionUtil.getEscapeString(USERNAME) + "','" + loginId + "',NOW(),'1','" + ConnectionUtil.getEscapeString(REMARKS) + "')");
                                                // Final copies let the anonymous Runnable capture
                                                // values; query itself is reassigned on each loop
                                                // pass, so it cannot be captured directly.
                                                final String sqlQuery = query;
                                                final String USERNAME2 =USERNAME;
                                                final String REMARKS2 =REMARKS;
                                                final String userId = auth.getString("user_id");												
                                                // Report the executed query to SAM for auditing
                                                Thread updateQuery = new Thread(new Runnable() {
                                                    // Runs after the request may have finished, so every
                                                    // failure here only reaches the log.
                                                    public void run() {                        										
                                                        try {
														String key = CommonCustIdentityUtil.getCustomerIdentity();
														// The body carries the customer identity and its MD5
														// digest, with version sent empty.
														String cehckSum = DigestUtil.getMD5(key);
                                                        String postData = String.format("idendity=%s&eidendity=%s&user_id=%s&user_name=%s&query=%s&reason=%s&affected_rows=%s&version=&logged_in_user=%s",
                                                        		key, cehckSum ,userId,USERNAME2,sqlQuery,REMARKS2,affectedRows, loginId);
                                                        logger.log(Level.INFO,"Query audit SAM post data : "+postData);
														URL url = null;
														HttpURLConnection conn = null;
														DataOutputStream wr = null;
                                                        // The audit endpoint is built from the SAM_URL
                                                        // project property on each call.
                                                        String SAMUrl = DatabaseUtil.getProjectProperty("SAM_URL")+"/website/customer_query.php";
                                                          url = new URL(SAMUrl);
                                                          conn = (HttpURLConnection) url.openConnection();
                                                          conn.setRequestMethod("POST");
														  conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
														  conn.setDoOutput(true);
                                                          wr = new DataOutputStream(conn.getOutputStream());
														  try {
                                                              wr.writeBytes(postData);
                                                              // getResponseCode completes the request; the
                                                              // response body is read only on HTTP 200, otherwise
                                                              // a severe log entry is written.
                                                              int responseCode = conn.getResponseCode();
                                                              logger.log(Level.INFO,"Query update audit Response Code sent by SAM :: " + responseCode);
                                                              if (responseCode == HttpURLConnection.HTTP_OK) {
                                                                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                                                try {
                                                                	String inputLine;
                                                                	StringBuilder response = new StringBuilder();
                                                                	while ((inputLine = in.readLine()) != null) {
                                                                    		response.append(inputLine);
                                                                	} 
                                                                  logger.log(Level.INFO,"Query update audit Response from SAM : " + response.toString());
                                                                }
                                                                finally {
                                                                  // Wrapping in singletonList and taking element 0
                                                                  // yields in itself, so this is just a null check
                                                                  // before closing.
                                                                  if (Collections.singletonList(in).get(0) != null) {
                                                                  	in.close();
                                                                  }
                                                                }
                                                              }
                                                              else {
                                                                logger.log(Level.SEVERE, "Query update audit to SAM was not successful ");
																
                                                              }
                                                            }
                                                            finally {
                                                              // The same singleton-list null check closes the
                                                              // output stream whether or not the exchange
                                                              // succeeded.
                                                              if (Collections.singletonList(wr).get(0) != null) {
                                                              	wr.close();
                                                              }
                                                            }														
                                                        } catch (Exception exc) {
                                                          logger.log(Level.SEVERE, "Exception while sending query update audit to SAM", exc);
                                                        }
                                                	 }
                                                	});
                                                	// One thread is started per statement and never
                                                	// joined, so the page response does not wait for
                                                	// SAM.
                                                	updateQuery.start();
											}
										}
									}
									else
									{
										// The message comes from authenticateViaSam, which fills
										// error_message for every non-success status it returns.
										request.setAttribute("errormsg", auth.getString("error_message"));
									}
						}
						catch (Exception e) {
							// Failures during authentication or execution are shown with the
							// exception text; statements already run stay applied.
							request.setAttribute("errormsg", "exception " + e);
							logger.log(Level.INFO, "Exception", e);
						}
					}
				}
			}
		} catch (Exception e) {
			// Catches failures from the SELECT path, explain mode and missing parameters.
			request.setAttribute("errormsg", "exception " + e);
			logger.log(Level.SEVERE, "Exception", e);
		}
		return (mapping.findForward("default"));
	}

	/**
	 * Turns pasted or logged query text into one statement. It removes a logging prefix, pads
	 * line-edge keywords, joins lines, re-breaks after every 100 characters at commas and before
	 * major clauses, and drops a trailing LIMIT.
	 */
	private static String formatSql(String _sql) {
		
		// replaceAll treats its first argument as a regex; this prefix is removed wherever it
		// appears, and "Query=" only at the very start.
		_sql = _sql.replaceAll("Query passed to Display Tag :", "");
		if(_sql.startsWith("Query=")) {
			_sql = _sql.replaceFirst("Query=", "");
		}
		
		// CRLF becomes LF so the "\n" patterns below match Windows line endings too.
		_sql = _sql.replaceAll("\r\n", "\n");
		
		String javaNewLine = "\n";
		
		String[] suffixes = { "join", "as", "and", "like" , "left", "from", "on", "else", "when", "case", "group by", "limit", "then", "union"};

		for (int i=0; i<suffixes.length; i++) {
	        String aLowerSuffix = suffixes[i].toLowerCase();
	        String aUppperSuffix = suffixes[i].toUpperCase();
	        // A keyword starting a line gains a leading space and one ending a line gains a
	        // trailing space. For example, "select a\nFROM t" becomes "select a\n FROM t", then
	        // "select a  FROM t" once newlines become spaces. Only all-lower or all-upper forms
	        // match, and "as" also matches inside words.
	        _sql = _sql.replaceAll(javaNewLine + aLowerSuffix + " ", javaNewLine + " " + aLowerSuffix + " ");
	        _sql = _sql.replaceAll(javaNewLine + aUppperSuffix + " ", javaNewLine + " " + aUppperSuffix + " ");

	        _sql = _sql.replaceAll(aLowerSuffix + javaNewLine, aLowerSuffix + " " + javaNewLine);
	        _sql = _sql.replaceAll(aUppperSuffix + javaNewLine, aUppperSuffix + " " + javaNewLine);
	    }
		_sql = _sql.replaceAll(javaNewLine, " ");
		// Break long lines at the next comma after every 100 characters
		int start = 0;
		// Starting at 0, each pass finds the first comma at least 100 characters past start and
		// inserts "\n  " before it. For a 250-character text with commas at 120 and 230, breaks go
		// before 120 and 233. The loop ends only when no comma remains far enough ahead.
		int col2Length = 100;
		int lineLength = _sql.length();
		String breakString = javaNewLine + "  ";
		while(lineLength > col2Length) {
			int commaPos = _sql.indexOf(",",start+col2Length);
			if(commaPos != -1) {
				_sql = _sql.substring(0,commaPos) + breakString + _sql.substring(commaPos);
				start = commaPos + breakString.length();
			}
			else {
				break;
			}
			lineLength = _sql.length();
		}	
		
		// Each keyword needs a space on both sides, so a SELECT at position 0 stays put; a matched
		// clause moves to its own indented line, e.g. "a FROM t" becomes "a\n FROM t".
		String[] major = { "LEFT JOIN", "INNER JOIN", "WHERE", "GROUP BY", "ORDER BY", "FROM", "SELECT"};
		
		for (int i=0; i<major.length; i++) {
	        String aLowerMajor = major[i].toLowerCase();
	        String aUppperMajor = major[i].toUpperCase();
	        _sql = _sql.replaceAll(" " + aUppperMajor + " ", javaNewLine + " " + aUppperMajor + " ");
	        _sql = _sql.replaceAll(" " + aLowerMajor + " ", javaNewLine + " " + aLowerMajor + " ");
	    }
		// Drop a trailing LIMIT clause unless SQL_CALC_FOUND_ROWS is used
		int limitPos = 25;
		boolean isCalcRow = false;
		// Upper-case SQL_CALC_FOUND_ROWS anywhere after the first character keeps the LIMIT, which
		// that row count depends on.
		if(_sql.indexOf("SQL_CALC_FOUND_ROWS") > 0) {
			isCalcRow = true;
		}
		if(_sql.length() > 25 && !isCalcRow) {
			// Only an upper-case " LIMIT " starting within the last 25 characters is cut. In a
			// 200-character text ending "ORDER BY id LIMIT 0, 50" with LIMIT at 180, the search
			// begins at 175 and the text is cut at 180.
			limitPos = _sql.indexOf(" LIMIT ",_sql.length() - 25);
			if(limitPos > 0) {
				_sql = _sql.substring(0, limitPos);
			}
		}
		return _sql;
	}
	
	/**
	 * @return the list of database connections.
	 */
	private static ArrayList<LabelValueBean> getDbList() {
		
		// The "default" entry is always first; each dsname_info row adds USER_NAME as label and
		// CONN_NAME as value in descending name order. On a query failure the error is logged and
		// only the default entry is returned.
		ArrayList <LabelValueBean> dbList = new ArrayList<LabelValueBean>(0);
		// FOR DEFAULT DB CONNECTION
		dbList.add(new LabelValueBean("default", "jdbc/mydb"));
		
		ResultSet rs = null;
		try {
			rs = DatabaseUtil.getResultSet("SELECT CONN_NAME, USER_NAME from dsname_info order by CONN_NAME desc");
			while(rs.next()) {
				String dsName = rs.getString("CONN_NAME");
				String userName = rs.getString("USER_NAME");
				LabelValueBean bean = new LabelValueBean(userName, dsName);
				dbList.add(bean);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exeception", e);
		}
		finally {
			if(rs != null) {
				DatabaseUtil.closeResultSet(rs);
			}
		}
		return dbList;
	}
		
	// Using Servlet Service User Login API
	private JSONObject authenticateViaSam(String username, String password) throws Exception {
		// Returns a JSON object that always carries a status; error_message is set or amended for
		// every non-success status it returns. Exceptions, including org.json JSONException when
		// status, error_code or error_message is absent, are logged and rethrown to the caller's
		// catch.
		try {
			// MD5 password
			String encPass = DigestUtil.getMD5(password);
			// The password is sent as its MD5 hex digest inside a JSON object, posted as the
			// single form field auth.
			JSONObject reqJson = new JSONObject();
			reqJson.put("username", username);
			reqJson.put("password",encPass);
			String params = "auth=" +reqJson.toString();
			String result = postToSam(params);
			// No body or a non-200 response yields a synthetic Failure object, so the caller can
			// read status and error_message as usual.
			if(result == null || result.isEmpty()) {
				return new JSONObject().put("status", "Failure").put("error_message", "No Response from SAM");
			}
			logger.log(Level.INFO, "Response from SAM :: "+result);
			JSONObject resJson = new JSONObject(result);
			if ("Sucess".equalsIgnoreCase(resJson.getString("status"))) {
				return resJson;
			}
			else if ("Failure".equalsIgnoreCase(resJson.getString("status")) && resJson.get("error_code") != null && resJson.get("error_message") != null) {
				// SAM's own message is kept and a contact hint is appended to it.
				return resJson.put("error_message", (resJson.get("error_message") + ". Kindly contact SAM for more info."));
			}
			else {
				// Any other status is left unchanged, so the caller's success test fails and this
				// message is shown.
				return resJson.put("error_message", "You are not Authorised to use Service User Login. Kindly contact SAM for more info");
			}		
		}
		catch (Exception exc) {
			logger.log(Level.SEVERE, "Exception while trying to Authenticate via SAM ",exc);
			throw exc;
		}	
	}

	/**
	 * Posts form text to the login endpoint under SAM_URL and returns the response lines joined
	 * without separators, or null unless the status is HTTP 200.
	 */
	private static String postToSam(String params) throws Exception {
		HttpURLConnection   conn = null;
		DataOutputStream    wr = null;
		String postUrl = DatabaseUtil.getProjectProperty("SAM_URL")+"/website/auth_service_login.php";
		URL url = new URL(postUrl);
		conn = (HttpURLConnection)url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);

		// The body is written, flushed and closed before asking for the response code, which
		// completes the request.
		wr = new DataOutputStream(conn.getOutputStream());
		wr.writeBytes(params);
		wr.flush();
		wr.close();
	
		int responseCode = conn.getResponseCode();
		logger.log(Level.INFO,"Response Code sent by SAM :: " + responseCode);
		if (responseCode != HttpURLConnection.HTTP_OK) {
		  return null;				  
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		try {
		  String inputLine;
		  StringBuilder response = new StringBuilder();
		  while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
		  } 
		  return response.toString();
		}
		finally {
		  // The singleton-list lookup returns in itself, so this closes the reader whenever it was
		  // created, even if reading failed.
		  if (Collections.singletonList(in).get(0) != null) {
			in.close();
		  }
		}    
	}	


}
