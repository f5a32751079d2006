/*
 * Saves one transaction into a local Gears database by running statements configured in the
 * gft_save_queries table instead of fixed SQL. saveData loads column-index constants, then runs
 * the header ("H") statements, then for each detail grid and each of its rows the detail ("D")
 * statements whose condition value matches, then the footer ("F") statements. A statement of type
 * "CLS" goes to a TransSaveClientInterface handler; any other type is bound and run by
 * executeStatement, which can first extend a query with generated where conditions through
 * getPreparedStatement. Query results collect in a shared resultMap that later statements read
 * through "RESULT." references, and it is merged into dataMap at the end or when a handler reports
 * failure.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.gears.client.database.Database;
import com.google.gwt.gears.client.database.ResultSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TransSaveClientUtil {

    /**
     * Current CLS handler; header and footer steps create a new UpdateClientStock for each CLS
     * statement, while the detail loop resets it per detail name so one instance serves every row
     * of that detail.
     */
    TransSaveClientInterface saveDetail = null;

    /**
     * Returns false when a CLS handler reports failure or any exception is thrown. dataMap maps
     * each header name to a flat list of String values and each detail name to a list of rows,
     * each row itself a list of Strings.
     */
    public boolean saveData(Database db, int tranNo, String operation, HashMap dataMap) {

        boolean success = true;
        ArrayList hdrQueryList = null;
        HashMap dtlQueryMap = null;
        ArrayList footQueryList = null;

        // Requests the code-split fragment keyed by UpdateClientStock.class; success does nothing,
        // failure is only logged, and the save goes on without waiting for the callback.
        GWT.runAsync(UpdateClientStock.class, new RunAsyncCallback() {
            public void onFailure(Throwable caught) {
                GearsUtil.logger.log("Update Client Stock download failed :: " + new Date());
            }

            public void onSuccess() {
            }
        });

        try {
            // Maps "GRID.CONST" names to the column index used to read a value from a header list
            // or detail row.
            HashMap constMap = getConstants(db, tranNo);
            HashMap resultMap = new HashMap();

            // Detail names come back in the order of the smallest gsq_order among each detail's
            // statements, so details run in configured order.
            ArrayList<String> detailNames = getDetailName(db, tranNo, operation);

            GearsUtil.logger.log("before taking the Header Queries time :: " + new Date());
            hdrQueryList = getHeaderFooterQueries(db, tranNo, "H", operation);
            GearsUtil.logger.log("after taking the Header Queries");
            for (int th = 0; th < hdrQueryList.size(); th++) {

                HashMap mDetail = (HashMap) hdrQueryList.get(th);

                String hCondName = (String) mDetail.get("COND_NAME");
                String hCondValue = (String) mDetail.get("COND_VALUE");
                String hLtName = (String) mDetail.get("LT_NAME");
                String qryType = (String) mDetail.get("TYPE");
                // With a condition name, the statement runs only when the referenced value equals
                // COND_VALUE. Example: COND_NAME "HDR.STATUS", constMap {"HDR.STATUS"=3}, LT_NAME
                // "HDR" whose list holds "N" at index 3, COND_VALUE "N" gives a match. A "CONST."
                // name takes COND_VALUE itself, so the check always passes.
                if (hCondName != null && !hCondName.equals("")) {
                    String condValue = "";
                    String isConst = (hCondName.split("\\."))[0];
                    if (!isConst.equals("CONST")) {
                        ArrayList headerList = (ArrayList) dataMap.get(hLtName);

                        // The full condition name is the constMap key; a missing key or missing
                        // list raises an exception that ends the save with false.
                        condValue = (String) headerList.get((Integer) constMap.get(hCondName));
                    } else {
                        condValue = hCondValue;
                    }

                    GearsUtil.logger.log(" 121 cond value::" + condValue);

                    if (condValue.equals(hCondValue)) {
                        if (qryType.equals("CLS")) {
                            saveDetail = new UpdateClientStock();
                            // On handler failure the results gathered so far are copied into
                            // dataMap and the method returns at once, so no later statement runs.
                            if (!saveDetail.saveDetail(db, (String) mDetail.get("STMT"), constMap, dataMap, null, (String) mDetail.get("PARAM"), resultMap, tranNo)) {
                                dataMap.putAll(resultMap);
                                return false;
                            }
                        } else {
                            executeStatement(db, qryType, mDetail, "", null, dataMap, resultMap, constMap);
                        }
                    }
                } else {
                    if (qryType.equals("CLS")) {
                        saveDetail = new UpdateClientStock();
                        if (!saveDetail.saveDetail(db, (String) mDetail.get("STMT"), constMap, dataMap, null, (String) mDetail.get("PARAM"), resultMap, tranNo)) {
                            dataMap.putAll(resultMap);
                            return false;
                        }
                    } else {
                        executeStatement(db, qryType, mDetail, "", null, dataMap, resultMap, constMap);
                    }
                }
            }

            GearsUtil.logger.log("1) before taking the Header Queries time:: " + new Date());

            int dSize = detailNames.size();
            String loopThroName, condName, detailName, conditionConstValue;
            ArrayList headerList, detailCondList, detailRow;
            ArrayList order;
            HashMap condMap, mDetail;
            int indexNo;

            for (int dt = 0; dt < dSize; dt++) {
                detailName = detailNames.get(dt);

                // Distinct (COND_NAME, LT_NAME) pairs for this detail; each pair is evaluated
                // separately against every row.
                detailCondList = getQueryHeaders(db, tranNo, operation, detailName);
                // Cleared so the detail loop creates one handler lazily and shares it across all
                // rows of this detail.
                saveDetail = null;


                GearsUtil.logger.log("before taking the Details List");

                // Keys are "COND_NAME.COND_VALUE" for the ordered list of "TYPE_ORDER" entries and
                // "COND_NAME.COND_VALUE_TYPE_ORDER" for each statement map; see getQueries.
                dtlQueryMap = getQueries(db, tranNo, "D", operation, detailName);

                ArrayList detailList = (ArrayList) dataMap.get(detailName);
                // A detail name with no entry in dataMap is skipped without error.
                if (detailList != null) // CHECK WETHER THE DETAIL LIST IS AVAILABLE
                {
                    GearsUtil.logger.log("inside taking the Details List");

                    for (int td = 0; td < detailList.size(); td++) {
                        detailRow = (ArrayList) detailList.get(td);

                        for (int cv = 0; cv < detailCondList.size(); cv++) {
                            condMap = (HashMap) detailCondList.get(cv);

                            condName = (String) condMap.get("COND_NAME");
                            loopThroName = (String) condMap.get("LT_NAME");

                            conditionConstValue = "";
                            // A "CONST.x" condition uses x itself as the value, so its statements
                            // run for every row.
                            if (condName != null && !condName.equals("") && (condName.split("\\.")[0]).equals("CONST")) {
                                conditionConstValue = (condName.split("\\."))[1];
                            }

                            String condValuePassed = "";
                            if (conditionConstValue.equals("")) {
                                indexNo = (Integer) constMap.get(condName);
                                // When LT_NAME is the detail being saved the value comes from the
                                // current row; otherwise it comes from the named header list at
                                // the same constMap index.
                                if (detailName.equals(loopThroName)) {
                                    condValuePassed = (String) detailRow.get(indexNo);
                                } else {
                                    headerList = (ArrayList) dataMap.get(loopThroName);
                                    condValuePassed = (String) headerList.get(indexNo);
                                }
                            } else {
                                condValuePassed = conditionConstValue;
                            }
                            // Builds the dtlQueryMap key: condName "ITEMS.TYPE" with row value "S"
                            // gives "ITEMS.TYPE.S"; "CONST.ALL" gives "CONST.ALL.ALL", so such
                            // rows must be configured with cond value "ALL".
                            condValuePassed = condName + "." + condValuePassed;

                            GearsUtil.logger.log(" cond value::" + condValuePassed);
                            order = (ArrayList) dtlQueryMap.get(condValuePassed);
                            // No statements configured for this value means nothing runs for this
                            // row and condition.
                            if (order != null) {
                                for (int queryOrder = 0; queryOrder < order.size(); queryOrder++) {
                                    String qryType = (String) order.get(queryOrder);
                                    // Each order entry is "TYPE_ORDER", so the statement key
                                    // becomes for example "ITEMS.TYPE.S_QRY_2"; statements run in
                                    // gsq_order.
                                    mDetail = (HashMap) dtlQueryMap.get(condValuePassed + "_" + qryType);
                                    String qType = (String) mDetail.get("TYPE");
                                    GearsUtil.logger.log(" qryType ::" + qryType + " qType " + qType + " " + condValuePassed);

                                    if (qType.equals("CLS")) {
                                        if (saveDetail == null) {

                                            GearsUtil.logger.log(" before executing the updateClientStock");
                                            saveDetail = new UpdateClientStock();
                                            GearsUtil.logger.log(" after executing the updateClientStock");
                                        }

                                        // The current row is passed so the handler works on this
                                        // detail line.
                                        if (!saveDetail.saveDetail(db, (String) mDetail.get("STMT"), constMap, dataMap, detailRow, (String) mDetail.get("PARAM"), resultMap, tranNo)) {
                                            dataMap.putAll(resultMap);
                                            return false;
                                        }
                                    } else {
                                        executeStatement(db, qType, mDetail, detailName, detailRow, dataMap, resultMap, constMap);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Cleared so footer CLS steps do not reuse the detail handler.
            saveDetail = null;

            GearsUtil.logger.log(" before getting the footer ");
            // Footer statements follow the same condition rules as the header statements.
            footQueryList = getHeaderFooterQueries(db, tranNo, "F", operation);
            if (footQueryList != null) {
                for (int tf = 0; tf < footQueryList.size(); tf++) {

                    mDetail = (HashMap) footQueryList.get(tf);
                    String hCondName = (String) mDetail.get("COND_NAME");
                    String hCondValue = (String) mDetail.get("COND_VALUE");
                    String hLtName = (String) mDetail.get("LT_NAME");
                    String qryType = (String) mDetail.get("TYPE");

                    if (hCondName != null && !hCondName.equals("")) {
                        String condValue = "";
                        String isConst = (hCondName.split("\\."))[0];
                        if (!isConst.equals("CONST")) {
                            headerList = (ArrayList) dataMap.get(hLtName);
                            condValue = (String) headerList.get((Integer) constMap.get(hCondName));
                        } else {
                            condValue = hCondValue;
                        }
                        GearsUtil.logger.log(" 123 cond value::" + condValue);

                        if (condValue.equals(hCondValue)) {
                            if (qryType.equals("CLS")) {
                                saveDetail = new UpdateClientStock();
                                if (!saveDetail.saveDetail(db, (String) mDetail.get("STMT"), constMap, dataMap, null, (String) mDetail.get("PARAM"), resultMap, tranNo)) {
                                    // This path returns false without merging resultMap into
                                    // dataMap.
                                    success = false;
                                    return success;
                                }
                            } else {
                                executeStatement(db, qryType, mDetail, "", null, dataMap, resultMap, constMap);
                            }
                        }
                    } else {
                        if (qryType.equals("CLS")) {
                            saveDetail = new UpdateClientStock();
                            if (!saveDetail.saveDetail(db, (String) mDetail.get("STMT"), constMap, dataMap, null, (String) mDetail.get("PARAM"), resultMap, tranNo)) {
                                dataMap.putAll(resultMap);
                                return false;
                            }
                        } else {
                            executeStatement(db, qryType, mDetail, "", null, dataMap, resultMap, constMap);
                        }
                    }
                }
            }

            GearsUtil.logger.log(" after finishing the queries");

            // On success every accumulated result is copied into dataMap for the caller.
            dataMap.putAll(resultMap);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Resolves each comma-separated "DATA.FIELD" reference in PARAM: "RESULT" reads resultMap by
     * the full reference, "CONST" uses the text after the dot, the current detail name reads the
     * row, and anything else reads the named dataMap list at the constMap index, or "" when that
     * list is absent. A "QRY" statement stores its first row into resultMap; other types are only
     * executed.
     */
    private void executeStatement(Database db, String qryType, HashMap mDetail, String loopThroName, ArrayList detailRow, HashMap dataMap, HashMap resultMap, HashMap constMap) throws Exception {

        GearsUtil.logger.log("inside execute statement");

        String qryField = (String) mDetail.get("PARAM");
        String resultName = (String) mDetail.get("RESULT_NAME");
        ArrayList valueList = new ArrayList();

        String stmt = (String) mDetail.get("STMT");
        String qry = (String) mDetail.get("QRYSTMT");

        String dataName, fieldName, wCondFieldValues, wSeparator;


        wCondFieldValues = (String) mDetail.get("WCOND_VALUE");
        wSeparator = (String) mDetail.get("WCOND_SEPA");

        // Rows configured with where fields carry QRYSTMT instead of STMT; the statement is
        // rebuilt here with one generated condition per where field.
        if (qry != null) {
            String wCondFieldNames = (String) mDetail.get("WCOND_FIELDS");
            String wCondFieldOperators = (String) mDetail.get("WCOND_OPER");

            stmt = getPreparedStatement(db, qry, wCondFieldNames, wCondFieldValues, wCondFieldOperators, wSeparator, loopThroName, detailRow, dataMap, resultMap, constMap);
        }

        GearsUtil.logger.log("after getting necessary values to execute");
        String[] queryFields;
        // Counted before the where values are appended, so positions below fieldLength are plain
        // parameters and the rest are where-condition values.
        int fieldLength = qryField.split(",").length;
        String value;

        String[] separator = null;
        if (qry != null) {
            // Where values follow the plain parameters, and their separators are ";"-separated
            // with one per where value, matching getPreparedStatement.
            qryField = qryField + "," + wCondFieldValues;
            separator = wSeparator.split(";");
        }

        queryFields = qryField.split(",");

        GearsUtil.logger.log("after getting necessary values to execute qryFields" + qryField);

        for (int i = 0; i < queryFields.length; i++) {

            value = "";
            dataName = (queryFields[i].split("\\."))[0];
            fieldName = (queryFields[i].split("\\."))[1];
            ArrayList list = null;

            if (dataName.equals("RESULT")) {
                value = (String) resultMap.get(queryFields[i]);
            } else if (dataName.equals("CONST")) {
                value = fieldName;
            } else if (dataName.equals(loopThroName)) { // only for details
                value = (String) detailRow.get((Integer) constMap.get(queryFields[i]));
            } else {
                list = (ArrayList) dataMap.get(dataName);
                if (list != null) {
                    value = (String) list.get((Integer) constMap.get(queryFields[i]));
                }
            }
            // extra where-condition values may hold several separated values
            if (fieldLength > i) {
                valueList.add(value);
            } else {
                // Where value i uses separator i - fieldLength as a String.split regex. Example:
                // PARAM "HDR.ID" (fieldLength 1), where value "A/B/C" with separator "/" binds ID,
                // A, B, C, matching the three placeholders generated for the in list.
                String[] values = value.split(separator[i - fieldLength]);
                for (int sv = 0, size = values.length; sv < size; sv++) {
                    valueList.add(values[sv]);
                }
            }
        }

        // Values bind to the "?" placeholders strictly in this order.
        String[] valueStr = new String[valueList.size()];
        valueList.toArray(valueStr);


        GearsUtil.logger.log(new Date() + "**after getting the values " + valueList.toString());


        if (qryType.equals("QRY")) {

            GearsUtil.logger.log(new Date() + "**before executing the stmt" + stmt);
            ResultSet rs = db.execute(stmt, valueStr);
            // Only the first row is read; with no row resultMap keeps any earlier values under
            // those names.
            if (rs.isValidRow()) {
                String[] resultNames = resultName.split(",");
                for (int r = 0; r < resultNames.length; r++) {
                    // Column r goes to the r-th RESULT_NAME entry, so names must be listed in
                    // select order and carry the "RESULT." prefix to be referenced later.
                    resultMap.put(resultNames[r], rs.getFieldAsString(r));
                }

            }
            rs.close();

            GearsUtil.logger.log(new Date() + "**after executing the qry stmt" + stmt);

        } else {
            GearsUtil.logger.log(new Date() + " **before executing the upd stmt " + stmt);
            db.execute(stmt, valueStr);
            GearsUtil.logger.log(new Date() + "**after executing the upd stmt" + stmt);
        }
    }

    /**
     * Loads column positions for this transaction and for transaction 0 as a shared set, keyed
     * "GRID.CONST" with the integer TPM_COL_CUST_ORDER; on duplicate keys the row read last wins.
     */
    public HashMap getConstants(Database db, int tranNo) throws Exception {
        ResultSet rs = null;
        HashMap allConstants = new HashMap();
        StringBuffer query = new StringBuffer(100);

        GearsUtil.logger.log("before executing the Constants");
        query.append("SELECT TPM_COL_CUST_ORDER,TPM_COL_CONST_NAME,TPM_COL_GRID_NAME FROM TRAN_PROFILE_MAP WHERE TPM_TRANS_ID IN (" + tranNo + ",0) ");
        rs = db.execute(query.toString(), new String[0]);

        GearsUtil.logger.log("after executing the Constants");

        while (rs.isValidRow()) {
            allConstants.put(rs.getFieldAsString(2) + "." + rs.getFieldAsString(1), rs.getFieldAsInt(0));
            rs.next();
        }

        rs.close();

        GearsUtil.logger.log("after getting the Constants");
        return allConstants;
    }

    /**
     * Groups the detail statements for one detail name by "COND_NAME.COND_VALUE"; the ordering by
     * condition name, value and gsq_order keeps each group contiguous and its list in run order.
     */
    public HashMap getQueries(Database db, int tranNo, String type, String operation, String detailName) throws Exception {

        ResultSet rs = null;
        HashMap allQueries = new HashMap();
        StringBuffer query = new StringBuffer(100);

        GearsUtil.logger.log("before executing the detail query get");

        query.append("select gsq_qry_hdr,gsq_qry_param,gsq_qry_type,gsq_loop_thro,gsq_cond_name,gsq_cond_value,GSQ_RESULT_NAME,GSQ_OPERATION,gsq_order,GSQ_WCOND_FIELDS,GSQ_WCOND_VALUE,GSQ_WCOND_OPER,GSQ_SEPARATORS,GSQ_CLASS_NAME from gft_save_queries a where gsq_tran_no=");
        query.append(tranNo).append(" and gsq_loop_thro=?");
        // The operation matches any row whose gsq_operation contains it, so "I" matches a row
        // configured with "IU".
        query.append(" and gsq_operation like '%' || ? || '%' and gsq_detail_name=? order by gsq_cond_name,gsq_cond_value,gsq_order");
        rs = db.execute(query.toString(), new String[] {type, operation, detailName});

        GearsUtil.logger.log("after executing the detail query get");

        ArrayList queryOrder = null;
        String condValue = "", cVal;
        HashMap mDetail;

        while (rs.isValidRow()) {
            cVal = rs.getFieldAsString(4) + "." + rs.getFieldAsString(5);
            // A new condition key starts a new group, so the finished list is stored under the
            // previous key first.
            if (!condValue.equals(cVal)) {
                if (queryOrder != null) {
                    allQueries.put(condValue, queryOrder);
                }
                condValue = cVal;
                queryOrder = new ArrayList();
            }

            mDetail = new HashMap();
            mDetail.put("HDR", rs.getFieldAsString(0));

            String wCondNames = rs.getFieldAsString(9);

            // With where fields set the text is kept as QRYSTMT to be extended later; an empty
            // text without where fields leaves STMT unset.
            if (wCondNames != null && !wCondNames.equals("")) {
                mDetail.put("QRYSTMT", rs.getFieldAsString(0));
            } else {
                String qryHeader = rs.getFieldAsString(0);
                if (qryHeader != null && !qryHeader.equals("")) {
                    mDetail.put("STMT", rs.getFieldAsString(0));
                }
            }

            mDetail.put("PARAM", rs.getFieldAsString(1));
            mDetail.put("RESULT_NAME", rs.getFieldAsString(6));
            mDetail.put("OPERATION", rs.getFieldAsString(7));
            mDetail.put("WCOND_FIELDS", rs.getFieldAsString(9));
            mDetail.put("WCOND_VALUE", rs.getFieldAsString(10));
            mDetail.put("WCOND_OPER", rs.getFieldAsString(11));
            mDetail.put("WCOND_SEPA", rs.getFieldAsString(12));
            mDetail.put("CLASS_NAME", rs.getFieldAsString(13));
            mDetail.put("TYPE", rs.getFieldAsString(2));

            // Order entries and statement keys share the "TYPE_ORDER" suffix, which is how
            // saveData pairs them.
            queryOrder.add((rs.getFieldAsString(2)) + "_" + (rs.getFieldAsString(8)));
            allQueries.put(cVal + "_" + (rs.getFieldAsString(2)) + "_" + (rs.getFieldAsString(8)), mDetail);

            rs.next();
        }

        rs.close();

        GearsUtil.logger.log("after getting the detail queries");

        // The loop stores a group only when the key changes, so the last group is stored here; no
        // rows gives an empty map.
        if (!condValue.equals("") && queryOrder != null) {
            allQueries.put(condValue, queryOrder);
        }
        return allQueries;
    }

    /**
     * Returns header ("H") or footer ("F") statements in gsq_order as a flat list; COND_VALUE is
     * taken from the fifth selected column.
     */
    public ArrayList getHeaderFooterQueries(Database db, int tranNo, String type, String operation) throws Exception {

        ResultSet rs = null;
        ArrayList allQueries = new ArrayList();
        StringBuffer query = new StringBuffer(100);

        GearsUtil.logger.log("before executing the header query get");

        query.append("select gsq_qry_hdr,gsq_qry_param,gsq_qry_type,gsq_loop_thro,gsq_cond_value,GSQ_OPERATION,GSQ_RESULT_NAME,GSQ_COND_NAME,GSQ_COND_VALUE,GSQ_LT_NAME,GSQ_WCOND_FIELDS,GSQ_WCOND_VALUE,GSQ_WCOND_OPER,GSQ_SEPARATORS,GSQ_CLASS_NAME from gft_save_queries a where gsq_tran_no=");
        query.append(tranNo).append(" and gsq_loop_thro=?");
        query.append(" and gsq_operation like '%' || ? || '%' order by gsq_order");

        rs = db.execute(query.toString(), new String[] {type, operation});

        GearsUtil.logger.log("after executing the header query get");
        while (rs.isValidRow()) {
            HashMap mDetail = new HashMap();
            String wCondNames = rs.getFieldAsString(10);
            mDetail.put("HDR", rs.getFieldAsString(0));
            if (wCondNames != null && !wCondNames.equals("")) {
                mDetail.put("QRYSTMT", rs.getFieldAsString(0));
            } else {
                String qryHeader = rs.getFieldAsString(0);
                if (qryHeader != null && !qryHeader.equals("")) {
                    mDetail.put("STMT", rs.getFieldAsString(0));
                }
            }

            mDetail.put("PARAM", rs.getFieldAsString(1));
            mDetail.put("RESULT_NAME", rs.getFieldAsString(6));
            mDetail.put("OPERATION", rs.getFieldAsString(5));
            mDetail.put("TYPE", rs.getFieldAsString(2));
            mDetail.put("COND_NAME", rs.getFieldAsString(7));
            mDetail.put("COND_VALUE", rs.getFieldAsString(4));
            mDetail.put("LT_NAME", rs.getFieldAsString(9));
            mDetail.put("WCOND_FIELDS", rs.getFieldAsString(10));
            mDetail.put("WCOND_VALUE", rs.getFieldAsString(11));
            mDetail.put("WCOND_OPER", rs.getFieldAsString(12));
            mDetail.put("WCOND_SEPA", rs.getFieldAsString(13));
            mDetail.put("CLASS_NAME", rs.getFieldAsString(14));
            allQueries.add(mDetail);
            rs.next();
        }

        rs.close();

        GearsUtil.logger.log("after retreiving the header queries");

        return allQueries;
    }

    /**
     * Returns the distinct condition name and loop-through name pairs for one detail, each as a
     * map with COND_NAME and LT_NAME.
     */
    public ArrayList<HashMap> getQueryHeaders(Database db, int tranNo, String operation, String detailName) throws Exception {

        ResultSet rs = null;
        StringBuffer query = new StringBuffer(100);
        ArrayList<HashMap> listConditions = new ArrayList<HashMap>();
        GearsUtil.logger.log("before executing the query headers get");

        query.append("select distinct gsq_cond_name,gsq_lt_name from gft_save_queries a where gsq_tran_no=");
        query.append(tranNo).append(" and gsq_loop_thro='D'");
        query.append(" and gsq_operation like '%' || ? || '%' and gsq_detail_name=?");

        rs = db.execute(query.toString(), new String[] {operation, detailName});
        HashMap<String, String> allQueries;
        GearsUtil.logger.log("after executing the query headers get");

        while (rs.isValidRow()) {
            allQueries = new HashMap<String, String>();
            allQueries.put("COND_NAME", rs.getFieldAsString(0));
            allQueries.put("LT_NAME", rs.getFieldAsString(1));
            listConditions.add(allQueries);
            rs.next();
        }

        rs.close();

        GearsUtil.logger.log("after retrieving the query headers");

        return listConditions;
    }

    /**
     * Groups detail statements by detail name and orders the names by each group's minimum
     * gsq_order.
     */
    public ArrayList<String> getDetailName(Database db, int tranNo, String operation) throws Exception {

        ResultSet rs = null;
        StringBuffer query = new StringBuffer(100);
        ArrayList<String> detailNames = new ArrayList<String>();
        GearsUtil.logger.log("before executing the query detailname get");

        query.append("select gsq_detail_name from (select gsq_detail_name,min(gsq_order) orderby from gft_save_queries a where gsq_tran_no=");
        query.append(tranNo).append(" and gsq_loop_thro='D'");
        query.append(" and gsq_operation like '%' || ? || '%' group by gsq_detail_name) s order by orderby");


        rs = db.execute(query.toString(), new String[] {operation});

        GearsUtil.logger.log("after executing the query detailname get");

        while (rs.isValidRow()) {
            detailNames.add(rs.getFieldAsString(0));
            rs.next();
        }

        rs.close();

        GearsUtil.logger.log("after getting the query detailname ");


        return detailNames;
    }

    /**
     * fieldNames, values and operators are aligned comma lists, and separators is a ";" list; each
     * position appends one " and" condition whose placeholders match the values executeStatement
     * binds.
     */
    public String getPreparedStatement(Database db, String queryStmt, String fieldNames, String values, String operators, String separators, String loopThroName, ArrayList detailRow, HashMap dataMap, HashMap resultMap, HashMap constMap) throws Exception {

        String[] queryFieldNames = fieldNames.split(",");
        String[] queryFields = values.split(",");
        String[] queryOperators = operators.split(",");
        String[] querySeparator = separators.split(";");

        StringBuffer qry = new StringBuffer(queryStmt);
        String value;

        GearsUtil.logger.log("get prepared statement");

        for (int i = 0; i < queryFields.length; i++) {

            value = "";
            String dataName = (queryFields[i].split("\\."))[0];
            String fieldName = (queryFields[i].split("\\."))[1];
            ArrayList list = null;

            if (dataName.equals("RESULT")) {
                value = (String) resultMap.get(queryFields[i]);
            } else if (dataName.equals("CONST")) {
                value = fieldName;
            } else if (dataName.equals(loopThroName)) { // only for details
                value = (String) detailRow.get((Integer) constMap.get(queryFields[i]));
            } else {
                list = (ArrayList) dataMap.get(dataName);
                if (list != null) {
                    value = (String) list.get((Integer) constMap.get(queryFields[i]));
                }
            }

            // Adds " where 1=1 " when the text has no "where" anywhere, ignoring case, so every
            // condition can start with "and".
            if (!qry.toString().toLowerCase().contains("where")) {
                qry.append(" where 1=1 ");
            }

            if (queryOperators[i].equals("in")) {
                qry.append(" and ");
                qry.append(queryFieldNames[i]);
                qry.append(" ");
                qry.append(queryOperators[i]);
                qry.append("(");

                // one placeholder per separated value
                int cnt = (value.split(querySeparator[i])).length;
                for (int q = 0; q < cnt; q++) {
                    if (q == 0) {
                        qry.append("?");
                    } else {
                        qry.append(",?");
                    }
                }
                qry.append(")");
            } else {
                qry.append(" and ");
                qry.append(queryFieldNames[i]);
                qry.append(" ");
                qry.append(queryOperators[i]);
                // Example: operator "=" gives " and CODE =?".
                qry.append("?");
            }
        }
        GearsUtil.logger.log("after get prepared statement" + qry.toString());

        return qry.toString();
    }
}
