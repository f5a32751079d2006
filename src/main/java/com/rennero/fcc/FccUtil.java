/*
 * Runs named-parameter SQL through NamedPreparedStatement on a connection that the caller supplies
 * and keeps open. Each helper follows the same order: build the statement, prepare it, bind each
 * map entry by name, execute, then close the result set and statement in a finally block. Reads
 * return a column map, a string list or an ID, and writes go out as one batch. SQL failures are
 * wrapped in DataAccessException, except in getDataList, which lets them propagate unchanged.
 */
package com.rennero.fcc;

import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.NamedPreparedStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FccUtil {

    private static final Logger LOGGER = Logger.getLogger("FccScheduler.class");
    private static final String ID = "ID";

    /**
     * Keys are column labels in select order because the map is a LinkedHashMap; when the query
     * returns no rows the map is empty, not null.
     */
    public static Map<String, Object> getResultSetDataMap(Connection connection,
        String query,
        Map<String, Object> input)
        throws DataAccessException {
        NamedPreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Object> dataMap = new LinkedHashMap<>();
        try {
            ps = new NamedPreparedStatement(connection, query);
            ps.prepare();
            // Every entry in input is bound under its key name; input must not be null, since
            // keySet is called on it directly.
            for (String key : input.keySet()) {
                ps.setObject(key, input.get(key));
            }
            rs = ps.executeQuery();
            ResultSetMetaData resultSetMetaData = rs.getMetaData();
            int columnCount = resultSetMetaData.getColumnCount();

            // All rows go into one map; a later row overwrites the values of earlier ones.
            while (rs.next()) {
                for (int i = 1; i <= columnCount; i++) {
                    dataMap.put(resultSetMetaData.getColumnLabel(i), rs.getObject(i));
                }
            }
        } catch (SQLException se) {
            throw new DataAccessException("Exception while getResultSetData :", se);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
        return dataMap;
    }

    /**
     * Collects the first column of every row as a string, in result order; no parameters are
     * bound, and any SQLException propagates unwrapped.
     */
    public static List<String> getDataList(Connection connection,
        String sql) throws Exception {
        NamedPreparedStatement namedPreparedStatement = null;
        ResultSet resultSet = null;
        List<String> dataList = new ArrayList<>();
        try {
            namedPreparedStatement = new NamedPreparedStatement(connection, sql);
            namedPreparedStatement.prepare();
            resultSet = namedPreparedStatement.executeQuery();
            while (resultSet.next()) {
                dataList.add(resultSet.getString(1));
            }
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(namedPreparedStatement);
        }
        return dataList;
    }

    /**
     * Returns the value of the ID column from the first row only, or 0 when the query finds no
     * row; a SQL NULL ID also reads as 0 because JDBC getInt returns 0 for NULL.
     */
    public static int recordExists(Connection connection, String query, Map<String, Object> input) throws DataAccessException {
        NamedPreparedStatement ps = null;
        ResultSet rs = null;
        int exist = 0;
        try {
            ps = new NamedPreparedStatement(connection, query);
            ps.prepare();
            for (String key : input.keySet()) {
                ps.setObject(key, input.get(key));
            }
            rs = ps.executeQuery();
            LOGGER.log(Level.INFO, "resultSetRecordexist  : " + rs);
            if (rs.next()) {
                // The column is read by label, so the query must select a column named or aliased
                // ID.
                exist = rs.getInt(ID);
            }
        } catch (SQLException se) {
            throw new DataAccessException("Exception while checking record existence :", se);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
        return exist;
    }

    public static void executeUpdateList(Connection connection, String query,
        List<Map<String, Object>> parameters)
        throws DataAccessException {
        NamedPreparedStatement namedPreparedStatement = null;

        try {

            // A null or empty query skips all work, including reading parameters, and only logs.
            if (query != null && query.length() > 0) {
                namedPreparedStatement = new NamedPreparedStatement(connection, query);
                namedPreparedStatement.prepare();
                // Each map becomes one batch entry; for example, two maps queue two parameter sets
                // that are sent in a single executeBatch call.
                for (Map<String, Object> input : parameters) {
                    for (String key : input.keySet()) {
                        namedPreparedStatement.setObject(key, input.get(key));
                    }
                    namedPreparedStatement.addBatch();
                }

                // No commit is issued here, so whether the batch persists depends on the
                // connection's auto-commit setting.
                namedPreparedStatement.executeBatch();
            } else {
                LOGGER.log(Level.INFO, "Query not defined " + query);
            }
        } catch (SQLException se) {
            throw new DataAccessException("Exception while executeUpdateList :", se);
        } finally {

            // Only the statement is closed; the connection stays open for the caller.
            DBUtils.closeStatement(namedPreparedStatement);
        }
    }

}
