/*
 * Handles guest-session saves as rows of MED_KOT_GROUP keyed by TSID. create opens a session
 * through a stored procedure and returns the number it reports. update changes the status; if a
 * tableId is sent, shiftTable then moves the session to another table and records the move. delete
 * cancels a session, but only while it has no KOTs. SQL failures are logged and rethrown as
 * DataAccessException with a shared message.
 */
package com.rennero.raymedi.servjoy.handler;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Resource;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GuestSession extends DefaultAPISave {
    /**
     * The logger is looked up by the literal string "GuestSession.class", so logging configuration
     * must target that exact name.
     */
    private static final Logger LOGGER = Logger.getLogger("GuestSession.class");
    /**
     * Shared by update, delete, shiftTable and getCurrentTable as both the log text and the
     * exception message.
     */
    public static final String EXCEPTION_WHILE_UPDATING_GUEST_SESSION =
            "Exception while updating guest session";

    /**
     * Binds the request's table, employee, waiter and covers to usp_GetKotOrderRef, along with
     * today's date and a fixed "M". It returns output parameter 8 as text.
     */
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
            throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> savedata = null;
        String errorMsg = "Internal server error while processing guest session save";
        try {
            // This exception is caught by the catch below, so the caller receives it wrapped as
            // "Exception while saving guest sessions".
            if (requestData.getData() == null) {
                errorMsg = "No data available for save operation";
                throw new DataAccessException(errorMsg);
            }
            savedata = requestData.getData();
            // Start and end times are logged around the procedure call to show how long it takes.
            Long start = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "***********Time before stored procedure : " + start);
            CallableStatement callableStatement = null;
            callableStatement =
                    getConnection().prepareCall("{call usp_GetKotOrderRef(?,?,?,?,?,?,?,?)}");
            callableStatement.setDate(1, getCurrentDate());
            callableStatement.setObject(2, savedata.get("tableId"));
            callableStatement.setObject(3, savedata.get("employeeId"));
            callableStatement.setObject(4, savedata.get("waiterId"));
            callableStatement.setObject(5, savedata.get("covers"));
            callableStatement.setString(6, "M");
            // Both outputs are registered as INTEGER, but only parameter 8 is read.
            callableStatement.registerOutParameter(7, Types.INTEGER);
            callableStatement.registerOutParameter(8, Types.INTEGER);
            callableStatement.executeUpdate();
            LOGGER.log(Level.INFO,
                    "Return value from stored procedure : " + callableStatement.getInt(8));
            Long end = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "***********End before stored procedure : " + end);
            LOGGER.log(Level.INFO, "***********Time difference  : " + (end - start));
            // Turns the int into text by concatenation, e.g. 42 becomes "42".
            return callableStatement.getInt(8) + "";
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error :: ", ex);
            throw new DataAccessException("Exception while saving guest sessions", ex);
        }
    }

    @Override
    protected String update(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
            throws DataAccessException, InvalidRequestDataException {
        String query = "";
        // Cancel guest session
        if ("C".equals(requestData.get("status").toString())) {
            // A cancel only matches a session with no KOTs. isnull turns a null MKG_KOT_COUNT into
            // 0, so such rows count as empty. If KOTs exist, no row changes and no error is
            // raised.
            query =
                    "Update MED_KOT_GROUP set MKG_STATUS=? where TSID=? and isnull(MKG_KOT_COUNT,0)=0";
        } else {
            // Any other status is applied only to sessions that are currently 'A'.
            query = "Update MED_KOT_GROUP set MKG_STATUS=? where TSID=? and MKG_STATUS='A'";
        }
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = getConnection().prepareStatement(query);
            preparedStatement.setObject(1, requestData.get("status"));
            preparedStatement.setObject(2, requestData.get("id"));
            preparedStatement.executeUpdate();
            // The status statement is closed before shiftTable opens its own statements on the
            // same connection.
            preparedStatement.close();

            // Shift table if any
            if (requestData.get("tableId") != null) {
                shiftTable(requestData, getConnection());
            }
        } catch (SQLException se) {
            LOGGER.log(Level.SEVERE, EXCEPTION_WHILE_UPDATING_GUEST_SESSION, se);
            throw new DataAccessException(EXCEPTION_WHILE_UPDATING_GUEST_SESSION, se);
        }
        // Returns the id as it was sent, e.g. 17 gives "17", even if no row matched.
        return requestData.get("id").toString();
    }

    /**
     * Marks the session 'C' rather than removing the row, using the same rule as update: only a
     * session with no KOTs.
     */
    @Override
    protected String delete(ResourceDataAccessor resourceDataAccessor, RequestData requestData,
            Resource resource) throws DataAccessException, InvalidRequestDataException {
        String query = "Update MED_KOT_GROUP set MKG_STATUS='C' where TSID=? "
                + "and isnull(MKG_KOT_COUNT,0)=0";
        PreparedStatement preparedStatement = null;

        try {
            preparedStatement = getConnection().prepareStatement(query);
            preparedStatement.setObject(1, requestData.get("id"));
            preparedStatement.executeUpdate();
        } catch (SQLException se) {
            LOGGER.log(Level.SEVERE, EXCEPTION_WHILE_UPDATING_GUEST_SESSION, se);
            throw new DataAccessException(EXCEPTION_WHILE_UPDATING_GUEST_SESSION, se);
        }
        return requestData.get("id").toString();
    }

    /**
     * Wraps the current instant as a java.sql.Date for the procedure's first parameter.
     */
    private static java.sql.Date getCurrentDate() {
        java.util.Date today = new java.util.Date();
        return new java.sql.Date(today.getTime());
    }

    /**
     * Reads the current table name first, then repoints the group row and its KOT header rows to
     * the new table. Last, it writes an audit entry describing the move.
     */
    private static void shiftTable(RequestData requestData, Connection connection)
            throws DataAccessException {
        String updateTable = "";
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        int tableId = 0;
        int tsid;
        String employeeName;
        String newTable;
        String currentTable;
        CallableStatement callableStatement = null;
        try {
            // tableId and id must arrive as Integer. Another type causes a ClassCastException,
            // which the SQLException handler below does not catch.
            tableId = (Integer) requestData.get("tableId");
            tsid = (Integer) requestData.get("id");
            employeeName = (String) requestData.get("employeeName");
            newTable = (String) requestData.get("tableName");
            // The old name is read before the update, so the audit text can name the table being
            // left.
            currentTable = getCurrentTable(connection, tsid);

            updateTable = "Update MED_KOT_GROUP set MKG_TABLE_ID=? where TSID=?";
            preparedStatement = connection.prepareStatement(updateTable);
            preparedStatement.setObject(1, tableId);
            preparedStatement.setObject(2, tsid);
            preparedStatement.executeUpdate();

            // Copies the new table onto every KOT header row whose order reference and date match
            // this session's group row.
            updateTable = "Update mkh set MKH_TABLE_NO = ? from MED_KOT_HDR mkh "
                    + "inner join MED_KOT_GROUP mkg on MKH_ORDERREF_NO = MKG_ORDERREF_NO and MKH_DATE = MKG_DATE "
                    + "where mkg.TSID=? ";
            preparedStatement = connection.prepareStatement(updateTable);
            preparedStatement.setObject(1, tableId);
            preparedStatement.setObject(2, tsid);
            preparedStatement.executeUpdate();

            // Audit Entry
            callableStatement = connection.prepareCall("{call Usp_Audit_Update(?,?,?,?,?,?,?,?,?,?,?)}");
            // The audit key is "ST-" plus the TSID, e.g. "ST-17". With old name T4 and new name
            // T7, the description reads "Shift Table:T4 to T7". If no current name was found, it
            // reads "Shift Table: to T7".
            callableStatement.setObject(1, "ST-" + tsid);
            callableStatement.setObject(2, employeeName);
            callableStatement.setObject(3, employeeName);
            callableStatement.setObject(4, "Shift Table:" + currentTable + " to " + newTable);
            callableStatement.setObject(5, "SERVE");
            callableStatement.setObject(6, 0);
            callableStatement.setObject(7, "MASTER");
            callableStatement.setObject(8, "ServJoy Shift table");
            callableStatement.setObject(9, "NEW");
            callableStatement.setObject(10, "");
            // Output parameter 11 is registered but never read.
            callableStatement.registerOutParameter(11, Types.INTEGER);
            callableStatement.executeUpdate();

        } catch (SQLException se) {
            LOGGER.log(Level.SEVERE, EXCEPTION_WHILE_UPDATING_GUEST_SESSION, se);
            throw new DataAccessException(EXCEPTION_WHILE_UPDATING_GUEST_SESSION, se);

        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (callableStatement != null) {
                    callableStatement.close();
                }
            } catch (SQLException se) {
                LOGGER.log(Level.SEVERE, EXCEPTION_WHILE_UPDATING_GUEST_SESSION, se);
                throw new DataAccessException(EXCEPTION_WHILE_UPDATING_GUEST_SESSION, se);
            }
        }
    }

    /**
     * Joins the session's group row to the table master and returns the first table name. It
     * returns an empty string when no row matches.
     */
    private static String getCurrentTable(final Connection connection, final int tsid)
            throws DataAccessException {
        ResultSet rs = null;
        String currentName = "";
        try {
            // tsid is an int, so the built condition holds only a number, e.g. "where a.TSID=17".
            rs = DatabaseUtil
                    .getResultSet(connection,
                            "select MTM_TABLE_NAME from MED_KOT_GROUP a inner join MED_TABLE_MAST b on MKG_TABLE_ID = MTM_TABLE_ID "
                                    + "where a.TSID=" + tsid);
            // Only the first row is used; any further rows are ignored.
            if (rs.next()) {
                currentName = rs.getString(1);
            }
        } catch (Exception se) {
            LOGGER.log(Level.SEVERE, EXCEPTION_WHILE_UPDATING_GUEST_SESSION, se);
            throw new DataAccessException(EXCEPTION_WHILE_UPDATING_GUEST_SESSION, se);
        }
        return currentName;
    }

}
