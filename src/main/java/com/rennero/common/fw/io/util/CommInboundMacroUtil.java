package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * The macro helper the migration templates of an outbound or inbound run get as $IBMacro
 * (and $SAPMacroUtil): values kept for the run (param, by run id; the run removes them when it
 * ends) and single values looked up with a query.
 */
public class CommInboundMacroUtil {

    public static HashMap<Integer, HashMap<String, String>> param = new HashMap<Integer, HashMap<String, String>>();

    private final Connection connection;
    private final int maxRows;
    private final Integer tranId;

    public CommInboundMacroUtil(Connection connection, int maxRows, String tranId) {
        this.connection = connection;
        this.maxRows = maxRows;
        this.tranId = Integer.valueOf(tranId == null || tranId.length() == 0 ? "0" : tranId);
    }

    /** Keeps a value for the rest of the run; returns "" so that it can stand in a template. */
    public String setParam(String name, String value) {
        synchronized (param) {
            HashMap<String, String> values = param.get(tranId);
            if (values == null) {
                values = new HashMap<String, String>();
                param.put(tranId, values);
            }
            values.put(name, value);
        }
        return "";
    }

    public String getParam(String name) {
        synchronized (param) {
            HashMap<String, String> values = param.get(tranId);
            return values == null ? null : values.get(name);
        }
    }

    /** The first column of the first row of the query, null when it returns no row. */
    public String getValue(String query) throws Exception {
        return DatabaseUtil.getString(connection, query);
    }

    /** The first column of the rows of the query (at most maxRows), comma separated. */
    public String getList(String query) throws Exception {
        StringBuilder sb = new StringBuilder();
        ResultSet rs = DatabaseUtil.getResultSet(connection, query);
        try {
            int n = 0;
            while (rs.next() && n++ < maxRows) {
                sb.append(sb.length() > 0 ? "," : "").append(rs.getString(1));
            }
        } finally {
            DatabaseUtil.closeStatement(rs);
        }
        return sb.toString();
    }
}
