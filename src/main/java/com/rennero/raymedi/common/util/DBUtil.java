/*
 * Logs query text when query logging is on, and turns JDBC exceptions and warning chains into INFO
 * log lines that carry the SQLState, the vendor error code and a hint taken from the SQLState
 * class. The flag is read once from the raymedi.querylog system property when the class loads, and
 * setQueryLogStatus can change it at run time; DatabaseUtil sends its query logging and error
 * reports through here.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Query logging and the explanation of database errors and warnings.
 * Query logging is on when the system property raymedi.querylog is "true".
 */
public final class DBUtil {

    private static Logger logger = Logger.getLogger("DBUtil.class");

    /**
     * Compared ignoring case, so "TRUE" also turns logging on; an absent property gives false.
     */
    private static boolean queryLogStatus = "true".equalsIgnoreCase(System.getProperty("raymedi.querylog"));

    private DBUtil() {
    }

    public static boolean getQueryLogStatus() {
        return queryLogStatus;
    }

    public static void setQueryLogStatus(boolean status) {
        queryLogStatus = status;
    }

    public static void querylog(String query) {
        if (queryLogStatus) {
            logger.log(Level.INFO, "QUERY: " + query);
        }
    }

    public static void analyzeSQLException(Connection con, Exception ex) {
        analyzeSQLException(con, ex, null);
    }

    public static void analyzeSQLException(Connection con, Exception ex, String query) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("Database error");
        if (query != null) {
            sb.append(" in query [").append(query).append("]");
        }
        // Walks the exception and, for SQLExceptions, its getNextException chain, adding one
        // segment per link to one message; a non-SQL exception adds only its message and ends the
        // walk.
        Throwable t = ex;
        while (t != null) {
            if (t instanceof SQLException) {
                SQLException se = (SQLException) t;
                sb.append(" SQLState=").append(se.getSQLState()).append(" ErrorCode=").append(se.getErrorCode());
                String state = se.getSQLState();
                // The hint comes from the two-character SQLState class: e.g. 42S02 starts with 42
                // and gets the syntax note; a null state gets no hint.
                if (state != null && state.startsWith("08")) {
                    sb.append(" (connection failure: check the database server and the connection settings)");
                } else if (state != null && state.startsWith("42")) {
                    sb.append(" (syntax error or missing table/column)");
                } else if (state != null && state.startsWith("23")) {
                    sb.append(" (constraint violation)");
                }
            }
            sb.append(" : ").append(t.getMessage());
            t = (t instanceof SQLException) ? ((SQLException) t).getNextException() : null;
        }
        logger.log(Level.INFO, sb.toString());
    }

    public static void analyzeSQLWarning(Connection con, String query, SQLWarning warning) {
        SQLWarning w = warning;
        // Each chained warning is logged on its own line, all tagged with the same query.
        while (w != null) {
            logger.log(Level.INFO, "SQL warning in query [" + query + "] SQLState=" + w.getSQLState()
                    + " ErrorCode=" + w.getErrorCode() + " : " + w.getMessage());
            w = w.getNextWarning();
        }
    }
}
