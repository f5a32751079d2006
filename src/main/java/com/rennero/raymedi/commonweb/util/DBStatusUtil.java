/*
 * Writes an HTML diagnostic report on the live state of a database to a PrintWriter, picking its
 * queries by the database type held in ConnectionUtil. doMain opens one connection from
 * DatabaseUtil and runs the MySQL, Oracle or DB2 branch against it. Each branch turns result rows
 * into bordered HTML tables, and every row value is passed through escapeHtml. The MySQL branch
 * and the Oracle profile view go through the generic renderQueryTable, while the default Oracle
 * view uses renderRunningQueries and then renderBlockingStatus. main runs the same report
 * standalone and writes it to a file, and failures are printed as stack traces rather than thrown
 * to the caller.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Logger;

public class DBStatusUtil {

	private static final Logger logger = Logger.getLogger("DBStatusUtil.class");
	/**
	 * The platform line separator is written between blocks so the raw HTML source breaks into
	 * lines; it does not change how the page renders.
	 */
	private static final String lineSeparator = System.getProperty("line.separator");

	/**
	 * Replaces the five HTML-significant characters with entities so database text shows literally
	 * inside a cell, e.g. a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Null input returns null,
	 * which callers concatenate as the text null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// The builder starts at the input length, since entities can only make the result longer.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Runs one query and writes a heading and a table. Each schema entry is a pair: index 0 is the
	 * header label shown and index 1 is the result column read with getString, so cells follow
	 * schema order, not the query's column order. For example, {{"Value","value"}} gives a header
	 * Value and one cell per row taken from column value.
	 */
	private static void renderQueryTable(PrintWriter out, Connection con, String heading, String query, String[][] schema) {
		Statement statement = null;
		try {
			statement = con.createStatement();
			// The result set is not closed on its own; per JDBC, closing the statement in finally
			// also closes its current result set.
			ResultSet resultSet = statement.executeQuery(query);

			out.write("<br>");
			out.write(lineSeparator);
			out.write("<b>" + heading + "</b>");
			out.write("<br>");
			out.write("<table border=1>");
			out.write("<th><tr>");
			for (int index = 0; index < schema.length; index++) {
				out.write("<td> " + schema[index][0] + "" + "</td>");
			}
			out.write("</tr></th>");
			while (resultSet.next()) {
				out.write("<tr>");
				for (int i = 0; i < schema.length; i++) {
					String value = resultSet.getString(schema[i][1]);
					out.write("<td>" + escapeHtml(value) + "</td> ");
				}
				out.write("</tr>");
			}
			out.write("</table>");
			out.write(lineSeparator);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				out.write("<br><b>" + "Error while processing ... " + escapeHtml(e.getMessage()) + "</b><br>");
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} finally {
			// The statement is null here when createStatement itself threw.
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Oracle-only sequence of up to four reports that reuses one Statement variable, closing and
	 * recreating it between queries: lock blockers, long operations, blocking details with SQL
	 * text, and captured bind values. Any exception ends the sequence at that point, but tables
	 * already written stay in the output.
	 */
	private static void renderBlockingStatus(Connection con, PrintWriter out) {

		Statement statement = null;
		try {
			statement = con.createStatement();
			// Each row pairs a session holding a lock with BLOCK = 1 against a session requesting
			// the same lock id1, concatenated into the single text column blocking_status.
			ResultSet resultSet =  statement.executeQuery("SELECT    s1.username"
					+ "|| '@'|| s1.machine"
					+ "|| ' ( SID='|| s1.SID|| ' )  is blocking '"
					+ " || s2.username"
					+ "|| '@'|| s2.machine"
					+ "|| ' ( SID='|| s2.SID|| ' ) ' AS blocking_status"
					+ " FROM v$lock l1, v$session s1, v$lock l2, v$session s2"
					+ " WHERE s1.SID = l1.SID AND s2.SID = l2.SID"
					+ " AND l1.BLOCK = 1 AND l2.request > 0"
					+ " AND l1.id1 = l2.id1"
					+ " AND l2.id2 = l2.id2 ");

			// Counts the rows read and is printed as the table's last row.
			int count = 0;
			out.write("<table border=1>");
			out.write("<th><tr><td>Blocking status </td></tr></th>");
			while (resultSet.next()) {
				count ++;
				out.write("<tr><td>"+ escapeHtml(resultSet.getString("blocking_status")) + "</td></tr>");
			}
			out.write("<tr><td>Number of blocking calls: " + count + " </td></tr>");
			out.write("</table>");

			// Closes the first statement before the variable is reassigned; otherwise finally
			// would close only the last one created.
			try {
				statement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}


			statement = con.createStatement();
			// Only operations with TIME_REMAINING other than zero are kept, and TO_CHAR turns the
			// two timestamps into day/month/year text so getString returns a readable value.
			resultSet = statement.executeQuery(" SELECT SID, SERIAL#, OPNAME, TARGET, SOFAR, TOTALWORK, UNITS, "
					+ " TO_CHAR(START_TIME,'DD/MON/YYYY HH24:MI:SS') START_TIME, "
					+ " TO_CHAR(LAST_UPDATE_TIME,'DD/MON/YYYY HH24:MI:SS') LAST_UPDATE_TIME, "
					+ " TIME_REMAINING, ELAPSED_SECONDS, MESSAGE, USERNAME "
					+ " FROM V$SESSION_LONGOPS "
					+ " WHERE TIME_REMAINING != 0 ");

			out.write("<br>Long Running Queries</b><br>");
			out.write("<table border=1>");
			out.write("<th><tr><td>SID</td><td>SERIAL#</td><td>OPNAME</td><td>TARGETM</td><td>SOFAR</td><td>TOTALWORL</td><td>UNITS</td><td>START_TIME</td><td>LAST_UPDATE_TIME</td><td>TIME_REMAINING</td><td>ELAPSED_SECONDS</td><td>MESSAGE</td><td>USERNAME</td></tr></th>");
			while (resultSet.next()) {
				out.write(lineSeparator);
				out.write("<tr>");
				// JDBC matches column labels case-insensitively, so the lowercase names find the
				// uppercase view columns.
				out.write("<td>" + escapeHtml(resultSet.getString("sid")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("serial#")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("opname")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("target")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("sofar")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("totalwork")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("units")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("start_time")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("last_update_time")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("time_remaining")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("elapsed_seconds")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("message")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("username")) + "</td>");
				out.write("</tr>");
			}
			out.write("</table>");

			try {
				statement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Same lock pairing as the first query, but joined twice with v$sql: the blocker's
			// text comes from its prev_sql_id, and the blocked session's text from its current
			// sql_id.
			String blockingQuery ="SELECT"
					+ " ' User '"
					+ " ||s1.username"
					+ " || '@'"
					+ " || s1.machine"
					+ " || ' ( SID= '"
					+ " || s1.sid"
					+ " || ' ) with the statement: '"
					+ " || sqlt2.sql_text"
					+ " ||' With SQL_ID '"
					+ "||sqlt2.sql_id"
					+ "|| ' is blocking the SQL statement on '"
					+ "|| s2.username"
					+ " || '@'"
					+ " || s2.machine"
					+ " || ' ( SID='"
					+ " || s2.sid"
					+ " || ' ) blocked SQL -> '"
					+ " ||sqlt1.sql_text"
					+ " || 'With SQL_ID '"
					+ " || sqlt1.sql_id AS blocking_status"
					+ " FROM v$lock l1, v$session s1"
					+ " , v$lock l2 , v$session s2"
					+ " , v$sql sqlt1 , v$sql sqlt2 "
					+ " WHERE s1.sid =l1.sid AND s2.sid =l2.sid"
					+ " AND sqlt1.sql_id= s2.sql_id AND sqlt2.sql_id= s1.prev_sql_id"
					+ " AND l1.BLOCK =1 AND l2.request > 0 AND l1.id1 = l2.id1"
					+ " AND l2.id2 = l2.id2 ";

			statement = con.createStatement();
			resultSet =  statement.executeQuery(blockingQuery);

			// Reset so it now counts detail rows; the bind-value step below runs only if it is
			// above zero.
			count = 0;
			out.write("<table border=1>");
			out.write("<th><tr><td>Blocking query details</td></tr></th>");
			while (resultSet.next()) {
				count ++;
				out.write("<tr><td>"+ escapeHtml(resultSet.getString("blocking_status")) + "</td></tr>");
			}
			out.write("<tr><td>Number of blocking calls: " + count + " </td></tr>");
			out.write("</table>");

			try {
				statement.close();
				// Nulled after closing so finally does not close it a second time when the bind
				// query is skipped.
				statement = null;
			} catch (Exception e) {
				e.printStackTrace();
			}


			// With zero detail rows there are no statement ids to look up, so the last table is
			// left out.
			if (count > 0) {

				// bind values of both the blocking and the blocked statements
				String bindQuery = " select   t.sql_id SQL_ID, "
						+ " t.sql_text SQL_TEXT, "
						+ " b.name BIND_NAME, b.value_string BIND_STRING "
						+ " from "
						+ " v$sql t inner join v$sql_bind_capture b on (t.sql_id=b.sql_id)"
						+ "	where "
						+ " b.value_string is not null "
						+ " and (t.sql_id in ("
						+ "SELECT sqlt2.sql_id FROM v$lock l1, v$session s1 , v$lock l2 , v$session s2 , v$sql sqlt1 , v$sql sqlt2  WHERE s1.sid =l1.sid AND s2.sid =l2.sid AND sqlt1.sql_id= s2.sql_id AND sqlt2.sql_id= s1.prev_sql_id AND l1.BLOCK =1 AND l2.request > 0 AND l1.id1 = l2.id1 AND l2.id2 = l2.id2 "
						+ ") or t.sql_id in ("
						+ "SELECT sqlt1.sql_id FROM v$lock l1, v$session s1 , v$lock l2 , v$session s2 , v$sql sqlt1 , v$sql sqlt2  WHERE s1.sid =l1.sid AND s2.sid =l2.sid AND sqlt1.sql_id= s2.sql_id AND sqlt2.sql_id= s1.prev_sql_id AND l1.BLOCK =1 AND l2.request > 0 AND l1.id1 = l2.id1 AND l2.id2 = l2.id2 "
						+ ")) ";
				
				// The bind query joins v$sql with v$sql_bind_capture on sql_id, keeps non-null
				// values, and restricts to ids from the blocker's previous statement or the
				// blocked statement using two copies of the detail join. A statement with three
				// captured binds yields three rows.
				statement = con.createStatement();
				resultSet =  statement.executeQuery(bindQuery);

				// The heading is written as a one-row table of its own, followed by a separate
				// table for the values.
				out.write("<table border=1>");
				out.write("<th><tr><td>Bind Variable Values</td></tr></th>");
				out.write("</table>");

				out.write("<table border=1>");
				out.write("<tr><td>SQL_ID</td><td>SQL_TEXT</td><td>BIND_NAME</td><td>BIND_VALUE</td></tr>");
				while (resultSet.next()) {
					out.write(" <tr>"
							+ "  <td>"+ escapeHtml(resultSet.getString("SQL_ID")) + "</td>"
							+ " <td>" + escapeHtml(resultSet.getString("SQL_TEXT")) + "</td>"
							+ " <td>" + escapeHtml(resultSet.getString("BIND_NAME")) + "</td>"
							+ " <td>" + escapeHtml(resultSet.getString("BIND_STRING")) + "</td>"
							+ " </tr>");					
				}
				out.write("</table>");
		
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes whichever statement was open when the sequence ended or failed.
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Lists sessions with their current SQL by matching v$session.sql_hash_value to
	 * v$sql.hash_value, sorted by sid, with the username cut to 12 characters.
	 */
	private static void renderRunningQueries(Connection con, PrintWriter out) {

		Statement statement = null;
		try {
			statement = con.createStatement();
			// The NOT LIKE filter drops this query's own row, since its text contains the quoted
			// phrase.
			ResultSet resultSet =  statement.executeQuery(" select u.sid,u.serial#,status,substr(u.username,1,12) user_name, s.sql_text "
					+ " from v$sql s, v$session u "
					+ " where s.hash_value = u.sql_hash_value and sql_text not like '%from v$sql s, v$session u%' "
					+ " order by u.sid ");

			int count = 0;
			out.write("<table border=1>");
			out.write("<th><tr><td>SID</td><td>Serial#</td><td>Status</td><td>User</td><td>SQL</td></tr></th>");
			while (resultSet.next()) {
				count ++;
				out.write("<tr>");
				out.write("<td>" + escapeHtml(resultSet.getString("sid")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("serial#")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("status")) + "</td>");
				out.write("<td>" + escapeHtml(resultSet.getString("user_name")) + " </td>");
				out.write("<td>" + escapeHtml(resultSet.getString("sql_text")) + " </td>");
				out.write("</tr>");
			}
			out.write("</table>");

			// The summary line follows the table: a fixed message for zero rows, otherwise the row
			// count.
			if (count ==0) {
				out.write("No query is running");
			} else {
				out.write("Total number of query running: "+count);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lists up to 499 statements from v$sqlarea whose module is JDBC Thin Client, newest first.
	 * rownum is applied in the outer query, after the inner ORDER BY, so it keeps the most recent
	 * rows rather than arbitrary ones.
	 */
	private void renderSqlProfile(Connection con, PrintWriter out) {
		String[][] schema = {{"Schema Name", "parsing_schema_name"}, {"SQL Query", "sql_text"}, { "Last activity", "last_active_time"}  };
		String query = "select * from (select parsing_schema_name,sql_text,last_active_time from v$sqlarea  where  module='JDBC Thin Client' order by last_active_time desc) where rownum < 500";
		renderQueryTable(out, con, "SQL Profile" , query, schema);
	}

	/**
	 * The connection is taken once and closed in finally. profile only matters for Oracle: null
	 * gives running queries, blocking status and a link, while any non-null value gives the SQL
	 * profile only.
	 */
	public void doMain(PrintWriter out, String profile) {

		Connection con = null;
		try {
			con = DatabaseUtil.getConnection();

			// MySQL
			if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {
				{
					// Prints the STATUS column of the first row of the InnoDB status. An exception
					// here jumps to the outer catch, which skips the remaining MySQL tables.
					Statement statement = null;
					ResultSet resultSet ;
					statement = con.createStatement();
					resultSet = statement.executeQuery("SHOW ENGINE INNODB STATUS");

					if (resultSet.next()) {
						String innodbstatus = resultSet.getString("STATUS");
						out.write(" innodb_status=" + escapeHtml(innodbstatus));
					} else {
						out.write("Innodb status returns null....");
					}

					try {
						statement.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}		

				// Labels such as DB are matched against SHOW PROCESSLIST's column names
				// case-insensitively by JDBC.
				String[][] processListSchema = {{"ID", "id"}, {"User", "user"}, {"Host", "host"}, {"Database", "DB"}, {"Command", "command"}, {"Time", "time"}, {"State", "state"}, {"Info", "info"}};
				String processListQuery = "SHOW processlist";
				// Each renderQueryTable call catches its own errors, so a failure in one of these
				// three tables does not stop the next.
				renderQueryTable(out, con, "Process List" , processListQuery,  processListSchema);

				String[][] variablesSchema = {{"Variable Name", "variable_name"}, {"Value", "value"}};
				String variablesQuery = "SHOW variables";
				renderQueryTable(out, con, "Variables" , variablesQuery,  variablesSchema);

				String[][] statusSchema = {{"Variable Name", "variable_name"}, {"Value", "value"}};
				String statusQuery = "SHOW status";
				renderQueryTable(out, con, "Status" , statusQuery,  statusSchema);

				out.write("</table>");				

			// Oracle
			} else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {

				if (profile == null) {
					renderRunningQueries(con, out);
					renderBlockingStatus(con, out);
					// The link carries profile=true so the next request takes the else branch; any
					// non-null value would select it.
					out.write("<br><br><br><a href=dbstatus.do?profile=true>Oracle SQL Profile</a><br>");
				} else {
					renderSqlProfile(con, out);
				}
			// DB2
			} else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {

				// DB2 path: two reports share one statement variable, long-running SQL first, then
				// lock waits.
				Statement statement = null;
				ResultSet resultSet ;
				statement = con.createStatement();

				int count = 0;

				// Keeps statements running for more than zero whole minutes, longest first; the AS
				// aliases are the labels read below.
				resultSet = statement.executeQuery("  SELECT ELAPSED_TIME_MIN,SUBSTR(AUTHID,1,10) AS AUTH_ID, AGENT_ID,APPL_STATUS,STMT_TEXT AS SQL_TEXT "
						+ " FROM SYSIBMADM.LONG_RUNNING_SQL" 
						+ " WHERE ELAPSED_TIME_MIN > 0 " 
						+ " ORDER BY ELAPSED_TIME_MIN DESC");

				out.write("<table border=1>");
				out.write("<th><tr><td>ELAPSED_TIME_MIN</td><td>AUTH_ID</td><td>AGENT_ID</td><td>APPL_STATUS</td><td>SQL_TEXT</td></tr></th>");
				while (resultSet.next()) {
					count ++;
					out.write("<tr>");
					out.write("<td>" + escapeHtml(resultSet.getString("ELAPSED_TIME_MIN")) + "</td>");
					out.write("<td>" + escapeHtml(resultSet.getString("AUTH_ID")) + " </td>");
					out.write("<td>" + escapeHtml(resultSet.getString("AGENT_ID")) + " </td>");
					out.write("<td>" + escapeHtml(resultSet.getString("APPL_STATUS")) + " </td>");
					out.write("<td>" + escapeHtml(resultSet.getString("SQL_TEXT")) + " </td>");
					out.write("</tr>");
				}
				out.write("</table>");

				if (count ==0) {
					out.write("No query is running");
				} else {
					out.write("Total number of query running: "+count);
				}

				try {
					statement.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				// A new statement is created because the previous one was closed.
				statement = con.createStatement();
				
				// Each row is a waiting agent with its application and user, the agent holding the
				// lock, and the held and requested lock modes. SMALLINT casts the agent ids.
				resultSet = statement.executeQuery("SELECT SMALLINT(AGENT_ID) AS WAITING_ID, SUBSTR(APPL_NAME, 1,10) AS WAITING_APP, SUBSTR(AUTHID,1,10) AS WAITING_USER,"
						+ "SMALLINT(AGENT_ID_HOLDING_LK) AS HOLDER_ID,"
						+ "LOCK_MODE AS HELD,"
						+ "LOCK_OBJECT_TYPE AS TYPE,"
						+ "LOCK_MODE_REQUESTED AS REQUEST "
						+ "FROM SYSIBMADM.LOCKWAITS");

				// Reset so the closing row counts lock waits only.
				count = 0;

				out.write("<table border=1>");
				out.write("<th><tr><td>WAITING_ID</td><td>WAITING_APP</td><td>WAITING_USER</td><td>HOLDER_ID</td><td>HELD</td><td>TYPE</td><td>REQUEST</td></tr></th>");
				
				while (resultSet.next()) {
					count ++;
					out.write("<tr>");
					out.write("<td>" + escapeHtml(resultSet.getString("WAITING_ID")) + " </td>");
					out.write("<td>" + escapeHtml(resultSet.getString("WAITING_APP")) + " </td>");
					out.write("<td>" + escapeHtml(resultSet.getString("WAITING_USER")) + " </td>");
					out.write("<td>" + escapeHtml(resultSet.getString("HOLDER_ID")) + " </td>");
					out.write("<td>" + escapeHtml(resultSet.getString("HELD")) + " </td>");
					out.write("<td>" + escapeHtml(resultSet.getString("TYPE")) + " </td>");
					out.write("<td>" + escapeHtml(resultSet.getString("REQUEST")) + " </td>");
					out.write("</tr>");
				}
				out.write("<tr><td>Number of blocking calls: " + count + " </td></tr>");
				out.write("</table>");


			} else {
				// Any other database type gets this single line and no tables.
				out.write("Not support for this database");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after every branch, including a failed one, so the connection from DatabaseUtil
			// is released.
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	/**
	 * Sets the standalone flag before doMain asks DatabaseUtil for a connection, then writes the
	 * default report (profile null) into the file named by args[0]. With no arguments it prints an
	 * error and returns, and any extra arguments are ignored.
	 */
	public static void main(String[] args) {

		SetupConfig.connection_standalone = true;

		String fileName = null;
		if (args.length > 0) {
			fileName = args[0];
		} else {
			System.out.println("Error: Invalid args ....");
			return;
		}

		DBStatusUtil statusUtil = new DBStatusUtil();

		try {
			// FileOutputStream creates or truncates the file and throws FileNotFoundException when
			// it cannot be opened.
			PrintWriter out = new PrintWriter(new FileOutputStream(new File(fileName)));

			statusUtil.doMain(out, null);

			// The PrintWriter has no autoflush, so this close is what flushes the buffered report
			// to the file.
			out.close();

		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		}
	}
}
