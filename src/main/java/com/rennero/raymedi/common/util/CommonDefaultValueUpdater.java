package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Inserts the default rows of a table that are not there yet (a row is there when a row
 * with the same key column values exists). With the duplicate check on, a row that another
 * file of the same run already gave is reported and skipped; PatchDB turns the check off
 * when it patches several tenant databases in one run.
 */
public final class CommonDefaultValueUpdater {

    private static Logger logger = Logger.getLogger("CommonDefaultValueUpdater.class");

    private static HashMap duplicateCheckHashMap = new HashMap();
    private static boolean comDefValueDuplicateChk = true;

    private CommonDefaultValueUpdater() {
    }

    public static void clearDuplicateCheckHashMap() {
        duplicateCheckHashMap.clear();
    }

    public static void setComDefValueDuplicateChk(boolean check) {
        comDefValueDuplicateChk = check;
    }

    /**
     * @param rows column name -> value, one map a row
     * @return the number of rows inserted
     */
    public static int updateDefaultValues(Connection connection, String table, String[] keyColumns,
            List<LinkedHashMap<String, String>> rows, String source) throws Exception {
        int inserted = 0;
        for (LinkedHashMap<String, String> row : rows) {
            StringBuilder key = new StringBuilder(table.toLowerCase());
            StringBuilder where = new StringBuilder();
            for (int i = 0; i < keyColumns.length; i++) {
                key.append('|').append(row.get(keyColumns[i]));
                where.append(i == 0 ? " where " : " and ").append(keyColumns[i]).append("=?");
            }
            if (comDefValueDuplicateChk) {
                String first = (String) duplicateCheckHashMap.get(key.toString());
                if (first != null) {
                    logger.log(Level.INFO, "Duplicate default value " + key + " in " + source + " (already given by " + first + ") - skipped");
                    continue;
                }
                duplicateCheckHashMap.put(key.toString(), source);
            }
            PreparedStatement ps = connection.prepareStatement("select count(*) from " + table + where);
            boolean exists;
            try {
                for (int i = 0; i < keyColumns.length; i++) {
                    ps.setString(i + 1, row.get(keyColumns[i]));
                }
                ResultSet rs = ps.executeQuery();
                exists = rs.next() && rs.getInt(1) > 0;
                rs.close();
            } finally {
                ps.close();
            }
            if (exists) {
                continue;
            }
            StringBuilder columns = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Iterator<String> it = row.keySet().iterator(); it.hasNext();) {
                columns.append(it.next());
                marks.append('?');
                if (it.hasNext()) {
                    columns.append(',');
                    marks.append(',');
                }
            }
            ps = connection.prepareStatement("insert into " + table + " (" + columns + ") values (" + marks + ")");
            try {
                int i = 1;
                for (String value : row.values()) {
                    ps.setString(i++, value);
                }
                ps.executeUpdate();
                inserted++;
            } finally {
                ps.close();
            }
        }
        logger.log(Level.INFO, "Default values of " + table + " from " + source + ": " + inserted + " row(s) inserted");
        return inserted;
    }
}
