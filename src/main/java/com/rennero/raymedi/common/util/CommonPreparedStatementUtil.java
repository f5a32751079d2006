/*
 * Wraps a PreparedStatement together with its SQL so the statement can be logged with its bound
 * values. Each setObject records the value by index and passes it on; reset clears both the record
 * and the statement.
 */
package com.rennero.raymedi.common.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TreeMap;

/**
 * A prepared statement that remembers its query and bound values, so the
 * statement can be logged as it runs (toString).
 */
public class CommonPreparedStatementUtil {

    private final PreparedStatement ps;
    private final String query;
    /**
     * The TreeMap keeps the values in index order, so toString prints the SQL followed by
     * something like {1=a, 2=5}; binding an index again replaces its entry.
     */
    private final TreeMap<Integer, Object> params = new TreeMap<Integer, Object>();

    public CommonPreparedStatementUtil(PreparedStatement ps, String query) {
        this.ps = ps;
        this.query = query;
    }

    public void reset() throws Exception {
        params.clear();
        // The record is cleared together with the statement, so a reused statement never logs the
        // values of the previous run.
        ps.clearParameters();
    }

    public void setObject(int index, Object value) throws Exception {
        params.put(index, value);
        ps.setObject(index, value);
    }

    public int executeUpdate() throws Exception {
        return ps.executeUpdate();
    }

    public ResultSet getGeneratedKeys() throws Exception {
        return ps.getGeneratedKeys();
    }

    public void close() throws Exception {
        ps.close();
    }

    public PreparedStatement getPreparedStatement() {
        return ps;
    }

    public String toString() {
        return query + " " + params;
    }
}
