/*
 * Saves a kitchen order ticket sent from a mobile client. It finds the order for the request's
 * session and stages each ordered item, combo component and modifier as a row in
 * MED_MOBILEKOT_TEMP. It commits those rows and then calls a stored procedure, chosen by the
 * kotStatus field, that turns them into a ticket; the procedure's integer output is returned as
 * the ticket number. If the procedure reports 0 or any step throws, the order's staged rows
 * without status 'C' are deleted and committed before the error is rethrown.
 */
package com.rennero.raymedi.servjoy.handler;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Only the create operation of DefaultAPISave is overridden, and the string it returns is the
 * ticket number produced by the stored procedure.
 */
public class KitchenTicket extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("KitchenTicket.class");
    private static final String EMPLOYEE_ID = "employeeId";
    /**
     * Together with DATE_CONDITION and STATUS_CONDITION this builds the revert delete, for order
     * 12 giving where mmkt_orderref_no=12 and mmkt_date='<orderDate>' and mmkt_status<>'C'; the
     * quote opened by DATE_CONDITION is closed at the start of STATUS_CONDITION.
     */
    private static final String DELETE_FROM_MOBILE_TAB = "Delete from MED_MOBILEKOT_TEMP where mmkt_orderref_no=";
    private static final String DATE_CONDITION = " and mmkt_date='";
    private static final String STATUS_CONDITION = "' and mmkt_status<>'C'";
    private static final String REVERT_ERROR = "Error while reverting from the KOT temp table";

    @Override
    @SuppressWarnings("unchecked")
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
            throws DataAccessException, InvalidRequestDataException {

        Map<String, Object> savedata = null;
        String errorMsg = "Internal server error while processing KOT save";
        String orderDate = null;
        int orderNum = 0;
        int kotNum = -1;
        String kotStatus = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        CallableStatement callableStatement = null;
        String itemType = "";
        try {
            // This exception, like the missing-order one below, is handled by the general catch,
            // which runs the revert delete before wrapping it.
            if (requestData.getData() == null) {
                errorMsg = "No data available for save operation";
                throw new DataAccessException(errorMsg);
            }
            savedata = requestData.getData();
            // Style 23 of convert gives mkg_date as yyyy-mm-dd text, the form later written to
            // mmkt_date and compared in the revert delete; only the first matching group row is
            // read.
            pstmt = getConnection().prepareStatement(
                    "Select convert(varchar,mkg_date,23) as mkg_date ,mkg_orderref_no from MED_KOT_GROUP where tsid=?");
            pstmt.setObject(1, savedata.get("sessionId"));
            rs = pstmt.executeQuery();
            if (rs.next()) {
                orderDate = rs.getString("mkg_date");
                orderNum = rs.getInt("mkg_orderref_no");
            } else {
                errorMsg = "No order available for the given session id";
                throw new DataAccessException(errorMsg);
            }
            // The lookup statement is closed here because pstmt is reassigned next, and the
            // finally block only closes the statement it refers to last.
            rs.close();
            pstmt.close();

            String insertQry = "Insert into MED_MOBILEKOT_TEMP(mmkt_orderref_no,mmkt_date,mmkt_table_no,mmkt_emp_id,"
                    + "mmkt_covers,mmkt_waiter_no,mmkt_order_type,mmkt_kitchen_note,mmkt_locaid,mmkt_kot_no,mmkt_kot_status,"
                    + "mmkt_item_code,mmkt_qty,mmkt_rate,mmkt_item_remarks,mmkt_item_type,mmkt_parent_code,mmkt_item_index,mmkt_share,"
                    + "mmkt_order_serve,mmkt_kot_item_status,mmkt_edited_bill_qty,mmkt_Item_sessionId)"
                    + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // Columns 1 to 11 and 23 describe the whole ticket and are bound once; each loop below
            // rebinds only columns 12 to 22, so every staged row of a request shares the same
            // header values.
            pstmt = getConnection().prepareStatement(insertQry);
            pstmt.setObject(1, orderNum);
            pstmt.setObject(2, orderDate);
            pstmt.setObject(3, savedata.get("tableId"));
            pstmt.setObject(4, savedata.get(EMPLOYEE_ID));
            pstmt.setObject(5, savedata.get("covers"));
            pstmt.setObject(6, savedata.get("waiterId"));
            pstmt.setObject(7, savedata.get("type"));
            pstmt.setObject(8, savedata.get("kitchenNote"));
            pstmt.setObject(9, 1);//Location id
            pstmt.setObject(10, savedata.get("kotNo"));
            pstmt.setObject(11, savedata.get("kotStatus"));
            pstmt.setObject(23, savedata.get("itemSessionId"));
            
            LOGGER.log(Level.INFO, "***********Items save completed ");
            List<Map<String, Object>> items = requestData.getList("items");
            for (Map<String, Object> item : items) {
               
                // The combo flag is tested first, so an item with both flags set to Yes is typed
                // C; any value other than a case-insensitive Yes in both flags gives N.
                if ("Yes".equalsIgnoreCase(item.get("itemIsCombo").toString())) {
                    itemType = "C";
                } else if ("Yes".equalsIgnoreCase(item.get("hasModifiers").toString())) {
                    itemType = "M";
                } else {
                    itemType = "N";
                }
                pstmt.setObject(12, item.get("itemId"));
                pstmt.setObject(13, item.get("itemQty"));
                pstmt.setObject(14, item.get("itemPrice"));
                pstmt.setObject(15, item.get("itemRemarks"));
                pstmt.setObject(16, itemType);
                // Top-level items store 0 as parent code, while the combo and modifier rows below
                // store comboForsno or modifierForsno in this column.
                pstmt.setObject(17, 0);//parent code
                pstmt.setObject(18, item.get("sno"));
                pstmt.setObject(19, item.get("itemShare"));
                pstmt.setObject(20, item.get("itemPriority")); // order serve
                pstmt.setObject(21, item.get("itemStatus"));
                pstmt.setObject(22, item.get("itemOldQty"));
                pstmt.executeUpdate();                
            }

            List<Map<String, Object>> combos = requestData.getList("comboCollections");
            // Combo rows are always typed C, with item index 0, empty remarks, share and serve,
            // and edited quantity 0.
            for (Map<String, Object> item : combos) {
                pstmt.setObject(12, item.get("comboItemCode"));
                pstmt.setObject(13, item.get("comboQty"));
                pstmt.setObject(14, item.get("comboPrice"));
                pstmt.setObject(15, "");//remarks
                pstmt.setObject(16, "C");
                pstmt.setObject(17, item.get("comboForsno"));
                pstmt.setObject(18, 0);
                pstmt.setObject(19, "");
                pstmt.setObject(20, "");
                pstmt.setObject(21, item.get("comboStatus"));
                pstmt.setObject(22, 0);
                pstmt.executeUpdate();
            }

            List<Map<String, Object>> modifiers = requestData.getList("modifiers");
            // Modifier rows always have quantity 1 and type M, and column 18 takes modifierForItem
            // instead of an item sno.
            for (Map<String, Object> modifier : modifiers) {
                pstmt.setObject(12, modifier.get("modifierId"));
                pstmt.setObject(13, 1);
                pstmt.setObject(14, modifier.get("modifierPrice"));
                pstmt.setObject(15, "");//remarks
                pstmt.setObject(16, "M");
                pstmt.setObject(17, modifier.get("modifierForsno"));
                pstmt.setObject(18, modifier.get("modifierForItem"));
                pstmt.setObject(19, "");
                pstmt.setObject(20, "");
                pstmt.setObject(21, modifier.get("modifierStatus"));
                pstmt.setObject(22, 0);
                pstmt.executeUpdate();
            }
            // The staged rows become permanent here, before the procedure call, so any failure
            // after this point relies on the explicit delete in the catch blocks rather than on a
            // rollback.
            getConnection().commit();
            Long start = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "***********Time before stored procedure : " + start);
            String KOTTYPE = "";
            // A missing kotStatus leaves KOTTYPE empty, which falls through to the five-parameter
            // MobileKOTSave call.
            if (savedata.get("kotStatus") != null) {
                KOTTYPE = savedata.get("kotStatus").toString();
            }
            // Status C cancels through usp_kotEditCancel with the ticket number, date and order;
            // status M calls MobileKOTSave with kotNo as a sixth argument; any other status saves
            // without passing a ticket number.
            if (KOTTYPE.equalsIgnoreCase("C")) {
                callableStatement = getConnection().prepareCall("{call usp_kotEditCancel(?,?,?,?,?)}");
                callableStatement.setObject(1, savedata.get("kotNo"));
                callableStatement.setObject(2, orderDate);
                callableStatement.setObject(3, orderNum);
                callableStatement.registerOutParameter(4, Types.INTEGER);
                callableStatement.registerOutParameter(5, Types.VARCHAR);
                callableStatement.executeUpdate();
            } else if (KOTTYPE.equalsIgnoreCase("M")) {
                callableStatement = getConnection().prepareCall("{call MobileKOTSave(?,?,?,?,?,?)}");
                callableStatement.setObject(1, orderDate);
                callableStatement.setObject(2, orderNum);
                callableStatement.setObject(3, savedata.get(EMPLOYEE_ID));
                callableStatement.registerOutParameter(4, Types.INTEGER);
                callableStatement.registerOutParameter(5, Types.VARCHAR);
                callableStatement.setObject(6, savedata.get("kotNo"));
                callableStatement.executeUpdate();
            } else {
                callableStatement = getConnection().prepareCall("{call MobileKOTSave(?,?,?,?,?)}");
                callableStatement.setObject(1, orderDate);
                callableStatement.setObject(2, orderNum);
                callableStatement.setObject(3, savedata.get(EMPLOYEE_ID));
                callableStatement.registerOutParameter(4, Types.INTEGER);
                callableStatement.registerOutParameter(5, Types.VARCHAR);
                callableStatement.executeUpdate();
            }

            // All three calls register output 4 as INTEGER, so it is read the same way whichever
            // ran; a result of 57 is returned as "57".
            kotNum = callableStatement.getInt(4);

            // A result of 0 means the procedure refused the ticket, and output 5 holds the message
            // that becomes the error detail.
            if (kotNum == 0) {
                kotStatus = callableStatement.getString(5);
                throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_REQUEST_DATA, "KOT", kotStatus);
            } else {
                LOGGER.log(Level.INFO, "Return value from stored procedure : " + kotNum);
            }
            Long end = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "***********End before stored procedure : " + end);
            LOGGER.log(Level.INFO, "***********Time difference  : " + (end - start));
            return kotNum + "";
        } catch (InvalidRequestDataException irde) {
            // The order's staged rows without status 'C' are deleted and committed; if that fails,
            // a DataAccessException replaces the original error.
            try {
                DatabaseUtil.executeUpdate(getConnection(), DELETE_FROM_MOBILE_TAB + orderNum + DATE_CONDITION + orderDate + STATUS_CONDITION);
                getConnection().commit();
            } catch (Exception e) {
                throw new DataAccessException(REVERT_ERROR, e);
            }
            LOGGER.log(Level.SEVERE, irde.getLocalizedMessage(), irde);
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_REQUEST_DATA, "KOT", kotStatus);
        } catch (Exception ex) {
            // The same revert runs for every other failure, after which the failure is logged and
            // wrapped in a DataAccessException.
            try {
                DatabaseUtil.executeUpdate(getConnection(), DELETE_FROM_MOBILE_TAB + orderNum + DATE_CONDITION + orderDate + STATUS_CONDITION);
                getConnection().commit();
            } catch (Exception e) {
                throw new DataAccessException(REVERT_ERROR, e);
            }
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            throw new DataAccessException("Exception while KOT save ", ex);
        } finally {
            // Closing errors are only logged, so they never replace the result or the exception
            // coming from the try block.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
                if (callableStatement != null) {
                    callableStatement.close();
                }
            } catch (SQLException se) {
                errorMsg = "Error while closing resources";
                LOGGER.log(Level.SEVERE, errorMsg, se);
            }
        }
    }
}
