/*
 * Saves one form's data into the local database by taking the map under "savedata", filling in
 * default values fetched from the server, then fetching a list of save queries and running them in
 * order. DML rows are executed with bound parameters, and DQL rows run a substituted query whose
 * first value is stored back into the same map under the row's SL_NO key, so later queries can use
 * it as a placeholder. The two processReplace helpers turn a comma-separated placeholder list into
 * values for the current loop index.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ClientRead;
import com.rennero.raymedi.common.gwt.client.DBRead;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.rennero.raymedi.common.gwt.client.LocalWrite;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MFWLocalWrite extends LocalWrite {
    /**
     * Saving no mater if it is insert,update, delete. basically store queries and run.
     */
    @Override
    public HashMap write(HashMap m) {
        // Returned to the caller with a single "result" key, set to "success" or "error".
        HashMap map = new HashMap();
        // The caller's map is changed in place; if "savedata" is absent, the first put throws and
        // the method reports "error".
        Map dataMap = (Map) m.get("savedata");
        DBRead dbReader = new ClientRead();
        try {
            dataMap.put("ajax_id", "tfw_defa_hide");
            Result hide_res = dbReader.getResult(dataMap);
            ArrayList<ArrayList<String>> hideData = hide_res.getData();
            int hds = hideData.size();
            for (int i = 0; i < hds; i++) {
                String fname = hide_res.getValue(i, "C_F_NAME");
                String value = hide_res.getValue(i, "COL_DEFA");

                // Defaults only fill keys that are absent or mapped to null, so values the caller
                // supplied win.
                if (dataMap.get(fname) == null)
                    dataMap.put(fname, value);
            }
            dataMap.put("ajax_id", "tfw_save_queries");
            dataMap.put("local_db", "Y"); //tell server that data is for local db

            // Set before the query request so the server sees the mode; an existing "op" is kept.
            if (dataMap.get("op") == null)
                dataMap.put("op", "A"); //Mode - Add or Edit
            Result res = dbReader.getResult(dataMap);

            // Added only after the queries are fetched, so these properties serve as replacement
            // values; putAll overwrites same-named keys.
            dataMap.putAll(GWTUtil.getHQProperties());

            ArrayList<String> columnNames = res.getColumnNames();
            ArrayList<ArrayList<String>> data = res.getData();

            // A missing column gives -1, which makes row.get throw and ends the save as "error".
            int type_i = columnNames.indexOf("SAVE_TYPE");
            int val_i = columnNames.indexOf("QUERY");
            int sl_no_i = columnNames.indexOf("SL_NO");
            int lf_i = columnNames.indexOf("LOOP_FIELD_NAME");
            int rl_i = columnNames.indexOf("REPL_LIST");

            int dz = data.size();
            GearsUtil.logger.log("number of queries=" + dz);
            for (int i = 0; i < dz; i++) {
                ArrayList<String> row = data.get(i);
                String type = row.get(type_i);
                String val = row.get(val_i);
                String sl_no = row.get(sl_no_i);
                String lf = row.get(lf_i);
                String rl = row.get(rl_i);

                GearsUtil.logger.log("row=" + row);
                // CLASS is matched case-insensitively and only alerts, while DML and DQL must
                // match exactly; any other type loops without doing anything.
                if ("CLASS".equalsIgnoreCase(type)) {
                    Window.alert("CLASS OPERATION IS NOT SUPPORTED IN OFFLINE MODE");
                    GearsUtil.logger.log("class completed");
                } else {
                    //run once per entry of the loop field's list, otherwise once
                    int count = 1;
                    // Example: LOOP_FIELD_NAME "ITEM" mapped to a list of 3 runs the query three
                    // times with j = 0, 1, 2; a non-list value runs it once.
                    if (GWTUtil.isNonNullString(lf)) {
                        Object loopValue = dataMap.get(lf);
                        if (loopValue instanceof ArrayList)
                            count = ((ArrayList) loopValue).size();
                    }
                    GearsUtil.logger.log("loop times = " + count);
                    String[] ph = null;
                    // "A, B" splits to "A" and " B"; the helpers trim each name before lookup.
                    if (GWTUtil.isNonNullString(rl))
                        ph = rl.trim().split(",");
                    for (int j = 0; j < count; j++) {
                        if ("DML".equals(type)) {
                            GearsUtil.logger.log("dml being processed");
                            String qe = queryOptimisation(val);
                            GearsUtil.logger.log(" optimized query=" + qe);
                            // Values are bound in REPL_LIST order, so the query's parameter
                            // markers must follow that order.
                            String[] ss = processReplace(dataMap, ph, j);
                            GearsUtil.logger.log(" final query=" + qe, ss);
                            gu.db.execute(qe, ss);
                            GearsUtil.logger.log("dml process completed");
                        } else if ("DQL".equals(type)) {
                            GearsUtil.logger.log("dql being processed");
                            // DQL has no bound parameters, so values are pasted into the query
                            // text.
                            String qu = processReplace(dataMap, val, ph, j);
                            GearsUtil.logger.log("query=" + qu);
                            Result r = dbReader.getResult(qu);
                            // Only the first column of the first row is kept; an invalid result
                            // leaves any earlier value under that key.
                            if (Result.isValidResult(r)) {
                                String rval = r.getValue(0, 0);
                                GearsUtil.logger.log("sl_no" + sl_no + "rval=" + rval);
                                dataMap.put(sl_no, rval);
                            }
                            GearsUtil.logger.log("dql process completed");
                        }
                    }
                }
            }
            map.put("result", "success");
        } catch (Exception e) {
            // The first failing row stops the loop, so the remaining queries are not run.
            GWTUtil.alert("error in saving to local db", e);
            map.put("result", "error");
        }
        return map;
    }

    /**
     * Returns null when there is no placeholder list.
     */
    private String[] processReplace(Map m, String[] ph, int row) {
        String[] s = null;
        if (ph != null) {
            s = new String[ph.length];
            for (int i = 0; i < ph.length; i++) {
                Object o = m.get(ph[i].trim());
                String val = findReplaceString(o, row);
                s[i] = val;
                GearsUtil.logger.log("value being at " + (i + 1) + "for " + ph[i] + " is " + val);
            }
        }
        return s;
    }

    /**
     * Each "$(NAME)" becomes the value with single quotes doubled, e.g. O'Neil gives O''Neil;
     * values rejected by GWTUtil.isNonNullString leave the placeholder text unchanged.
     */
    private String processReplace(Map m, String s, String[] ph, int row) {
        String q = s;
        if (ph != null) {
            for (int i = 0; i < ph.length; i++) {
                Object o = m.get(ph[i].trim());
                String val = findReplaceString(o, row);
                if (GWTUtil.isNonNullString(val)) {
                    q = q.replace("$(" + ph[i].trim() + ")", val.replace("'", "''"));
                }
                GearsUtil.logger.log("value being at " + (i + 1) + "for " + ph[i] + " is " + val);
            }
        }
        return q;
    }

    /**
     * A list yields its element at the loop index and throws if shorter than the loop count; a
     * null yields null, and any other non-String throws ClassCastException.
     */
    private String findReplaceString(Object o, int row) {
        if (o instanceof ArrayList) {
            return ((ArrayList<String>) o).get(row);
        } else
            return (String) o;
    }

    /**
     * Example: "NOW()" in any letter case becomes datetime('now','localtime').
     */
    private String queryOptimisation(String s) {
        //replace now() with datetime('now','localtime')
        return s.replaceAll("[nN][oO][wW]\\(\\)", "datetime('now','localtime')");
    }
}
