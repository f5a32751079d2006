package com.rennero.raymedi.common.util;

import java.sql.Connection;

/**
 * Runs a statement on a named data source (null or empty for the default).
 */
public final class QueryManager {

    private QueryManager() {
    }

    /** Runs the statement and returns the number of rows it changed. */
    public static int getSqlRun(String query, String dsName) throws Exception {
        Connection con = null;
        try {
            if (dsName == null || dsName.trim().length() == 0) {
                con = DatabaseUtil.getConnection();
            } else {
                con = ConnectionUtil.getConnection(dsName);
            }
            return DatabaseUtil.executeQuery(con, query);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
    }
}
