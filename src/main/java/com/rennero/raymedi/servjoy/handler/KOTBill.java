/*
 * Bills a KOT order in two phases. First, each item is staged as a row in MED_MOBILEBILL_TEMP and
 * committed. Then Usp_Billsave is called, which returns either a bill number or a status message.
 * An empty bill number, or any exception, deletes the staged rows for that order and steward,
 * commits the delete, and rethrows.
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
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KOTBill extends DefaultAPISave {
    private static final Logger LOGGER = Logger.getLogger("KOTBill.class");
    private static final String REVERT_ERROR = "Error while reverting from the bill temp table";
    /**
     * Completed with the order number and steward, e.g. orderNum 105 and employeeId 3 give "Delete
     * from MED_MOBILEBILL_TEMP where mmbt_orderref_no=105 and mmbt_billed_steward=3".
     */
    private static final String REVERT_QUERY =
            "Delete from MED_MOBILEBILL_TEMP where mmbt_orderref_no=";
    private static final String STEWARD_CONDITION = " and mmbt_billed_steward=";

    /**
     * Returns the bill number from Usp_Billsave. Staged rows are removed again on every failure
     * path.
     */
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
            throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> savedata = null;
        String errorMsg = "Internal server error while processing KOT save";

        String orderDate = null;
        String billNumber = null;
        // Both start at 0, so the revert in the catch blocks can still be built if parsing fails.
        // It then targets order 0 and steward 0.
        int orderNum = 0;
        int employeeId = 0;
        String kotStatus = null;

        PreparedStatement pstmt = null;
        String itemType = "";

        try {
            // A missing payload throws DataAccessException, which the generic catch below reverts
            // and wraps.
            savedata = getSaveData(requestData);

            // Parsed through toString, so 105 and "105" both work. A missing key gives
            // NullPointerException and bad text gives NumberFormatException; both reach the
            // generic catch.
            orderNum = Integer.parseInt(savedata.get("orderNumber").toString());
            employeeId = Integer.parseInt(savedata.get("employeeId").toString());
            orderDate = savedata.get("date").toString();

            final String insertQry =
                    "Insert into MED_MOBILEBILL_TEMP(mmbt_orderref_no, mmbt_date, mmbt_remark, mmbt_disc_id, mmbt_disc_perc, mmbt_disc_amt,"
                            + "mmbt_kot_no, mmbt_item_code, mmbt_kot_slno, mmbt_itemiscombo, mmbt_order_type, mmbt_billed_steward,"
                            + "mmbt_cust_code,mmbt_cust_name,mmbt_cust_addr,mmbt_phone,mmbt_offer_detail)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // One statement is reused for every item. Columns 1 to 6 and 12 are bound once and
            // keep their values across each executeUpdate.
            pstmt = getConnection().prepareStatement(insertQry);
            pstmt.setObject( 1, orderNum);
            pstmt.setObject( 2, orderDate);
            pstmt.setObject( 3, savedata.get("remarks"));
            pstmt.setObject( 4, savedata.get("discountId"));
            pstmt.setObject( 5, savedata.get("discountPercentage"));
            pstmt.setObject( 6, savedata.get("discountAmount"));
            pstmt.setObject( 12, employeeId);

            LOGGER.log(Level.INFO, "***********Items save completed ");

            final List<Map<String, Object>> customers = requestData.getList("customers");
            // Customer columns 13 to 16 are overwritten on each pass, so the last customer in the
            // list is the one stored on every row.
            if ( (customers != null) && !customers.isEmpty() ) {
                for (Map<String, Object> customer : customers) {
                    pstmt.setObject(13, customer.get("id"));
                    pstmt.setObject(14, customer.get("name"));
                    pstmt.setObject(15, customer.get("address1"));
                    pstmt.setObject(16, customer.get("mobile"));
                }
            } else {
                // With no customers, code 0 and null name, address and phone are stored.
                pstmt.setObject( 13, 0);
                pstmt.setObject( 14, null);
                pstmt.setObject( 15, null);
                pstmt.setObject( 16, null);
            }
            final List<Map<String, Object>> items = requestData.getList("items");

            // The items list must be present. Every item needs itemIsCombo and hasModifiers,
            // because toString is called on both.
            for (Map<String, Object> item : items) {
                // A combo wins over modifiers. For example, itemIsCombo "no" with hasModifiers
                // "YES" gives "M", and neither gives "N".
                if ("Yes".equalsIgnoreCase(item.get("itemIsCombo").toString())) {
                    itemType = "C";
                } else if ("Yes".equalsIgnoreCase(item.get("hasModifiers").toString())) {
                    itemType = "M";
                } else {
                    itemType = "N";
                }
                pstmt.setObject( 7, item.get("kitchenTicketId"));
                pstmt.setObject( 8, item.get("itemId"));
                pstmt.setObject( 9, item.get("kotsno"));
                pstmt.setObject( 10, itemType);
                pstmt.setObject( 11, item.get("type"));
                pstmt.setObject( 17, item.get("offerIds"));

                // One row is inserted per item, carrying that item's columns together with the
                // shared ones.
                pstmt.executeUpdate();
            }
            // The commit makes the staged rows visible to Usp_Billsave. It also means a later
            // failure must delete them explicitly rather than roll back.
            getConnection().commit();

            final Long start = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "***********Time before stored procedure : " + start);
            CallableStatement callableStatement = null;
            // Inputs are the order, the date and the steward. Output 4 is the bill number and
            // output 5 a status message.
            callableStatement = getConnection().prepareCall("{call Usp_Billsave(?,?,?,?,?)}");
            callableStatement.setObject(1, orderNum);
            callableStatement.setObject(2, orderDate);
            callableStatement.setObject(3, employeeId);
            callableStatement.registerOutParameter(4, Types.VARCHAR);
            callableStatement.registerOutParameter(5, Types.VARCHAR);
            callableStatement.executeUpdate();
            billNumber = callableStatement.getString(4);
            // A null or blank bill number counts as a refusal. The message from output 5 becomes
            // the detail of the exception, which the next catch handles.
            if ( (billNumber == null) || "".equalsIgnoreCase(billNumber.trim()) ) {
                kotStatus = callableStatement.getString(5);
                throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_REQUEST_DATA,
                        "KOT",
                        kotStatus);
            }
            LOGGER.log(Level.INFO, "Return value from stored procedure : " + billNumber);
            final Long end = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "***********End before stored procedure : " + end);
            LOGGER.log(Level.INFO, "***********Time difference  : " + (end - start));

            return billNumber + "";
        } catch (InvalidRequestDataException irde) {
            try {
                DatabaseUtil.executeUpdate(getConnection(), REVERT_QUERY + orderNum
                        + STEWARD_CONDITION + employeeId);
                getConnection().commit();
            } catch (Exception e) {
                throw new DataAccessException(REVERT_ERROR, e);
            }
            LOGGER.log(Level.SEVERE, kotStatus, irde);
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_REQUEST_DATA,
                    "KOT",
                    kotStatus);
        } catch (Exception ex) {
            try {
                DatabaseUtil.executeUpdate(getConnection(), REVERT_QUERY + orderNum
                        + STEWARD_CONDITION + employeeId);
                getConnection().commit();
            } catch (Exception e) {
                throw new DataAccessException(REVERT_ERROR, e);
            }
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            throw new DataAccessException("Exception while KOT save ", ex);
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException se) {
                errorMsg = "Error while closing resources";
                LOGGER.log(Level.SEVERE, errorMsg, se);
            }
        }
    }

    /**
     * Returns the request's data map, or throws when it is absent.
     */
    private Map<String, Object> getSaveData(final RequestData requestData)
            throws DataAccessException {
        if (requestData.getData() != null) {
            return requestData.getData();
        }
        throw new DataAccessException("No data available for save operation");
    }
}
