/*
 * Opens and closes register sessions through the hooks of a DefaultAPISave handler. On create,
 * validation maps the request's userName and registerId to an employee id and a counter code. It
 * rejects a second open session for the same register or user, strips computed fields and sets
 * aside the opening cash. afterCreate then writes that cash as a detail row, stamps the session
 * period, can reset the register's start sequence, and calls the audit procedure. On update,
 * beforeUpdate refuses an already closed session, takes actualCash out of the record and marks it
 * closed; afterUpdate writes the closing cash row, stamps the period again and audits. State
 * passes between hooks only through the instance fields reset, openingCashByRecord and
 * sessionDetails, so the hooks of one request must run on the same instance.
 */
package com.rennero.qsr.handler;

import com.rennero.qsr.util.QSRCommonUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIRequestData;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.DataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.util.APIErrorCodes;
import com.rennero.smart.api.util.APIUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Session extends DefaultAPISave {
    private static final Logger LOGGER = Logger.getLogger("Session.class");
    private static final String ATTR_STATUS = "status";
    private static final String ATTR_START_TIME = "startTime";
    private static final String ATTR_END_TIME = "endTime";
    private static final String SALES_AMOUNT = "salesAmount";
    private static final String OPENING_CASH = "openingCash";
    private static final String REGISTER_NAME = "registerName";
    private static final String REGISTERID = "registerId";
    private static final String USER_NAME = "userName";
    private static final String USERID = "userId";
    private static final String ID = "id";
    private static final String CASH_IN = "cashIn";
    private static final String CASH_OUT = "cashOut";
    private static final String ACTUAL_CASH = "actualCash";
    private static final String EXPECTED_CASH = "expectedCash";
    private static final String SHORTAGE_EXCESS = "shortage";
    private static final String AMOUNT = "amount";
    private static final String CASH_SALES = "cashSales";
    private static final String CASH = "Cash";
    private static final String TYPE = "type";
    private static final String PAYMENT_ID = "paymentId";
    private static final String PAYMENT_TYPE_ID = "paymentTypeId";
    private static final String DENOMINATION_ID = "denomId";
    private static final String CLOSED_BY = "closedBy";
    private static final String TIMESTAMP = "syncTS";
    private static final String LOCATION = "locationId";
    private static final String INVOICE_SEQUENCE = "invoiceSequence";
    private static final String ACCESSED_FROM = "accessedFrom";
    private static final String COUPON_EXCESS = "couponExcess";
    private static final String SESSION_PERIOD = "sessionPeriod";
    private static final String SESSION_STATUS = "sessionStatus";
    private static final String SESSION_PROCESS = "sessionProcess";
    private static final String RESET_VALUE = "reset";
    private static final String RESET_TOKEN_VALUE = "resetToken";
    private static final String YES = "Yes";
    private static final String IS_AUTOMODE = "isAutoMode";
    private static final String ADVANCE_AMOUNT = "advanceAmount";
    private static final String ADVANCE_RETURN = "advanceReturn";
    private static final String OUT_CASH_RECEIVED = "outstandingCashReceived";
    private static final String PAYMENT_SUMMARIES = "paymentSummaries";
    private static final String TRANSACTION_TYPE = "transactionType";
    private static final String SESSION_PAYMENT_SUMMARY_ID = "sessionPaymentSummaryId";
    private static final String START_TIME = "startTime";
    private static SimpleDateFormat sdf_format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Values of MSH_STATUS as this class uses them: 0 is open (also hard-coded in
     * SESSION_ID_QUERY) and 1 is closed, which beforeUpdate writes as a literal.
     */
    private static final int STATUS_OPEN = 0;
    private static final int STATUS_CLOSED = 1;
    private static final int TRANSACTION_SALES = 1;
    /**
     * Read by beforeUpdate so that a session whose status is already 1 cannot be closed twice.
     */
    private static final String SESSION_QUERY = "select MSH_STATUS as status from MED_SESSION_HEAD WHERE MSH_ID = :id";
    /**
     * Counts open sessions on one register; the query below counts open sessions held by one
     * employee id, and isSessionDuplicate runs them in that order.
     */
    private static final String DUPLICATE_SESSION_QUERY =
            "select count(*) cnt from MED_SESSION_HEAD where MSH_CTR = :registerName and MSH_STATUS= :status";
    private static final String DUPLICATE_SESSION_USER_QUERY = "select count(*) cnt from MED_SESSION_HEAD where MSH_USER = :userId and MSH_STATUS= :status";
    /**
     * A register counts as active only when its CN_CTR_TAG is 'N', and the user query below needs
     * rem_active = 'A'; both return a count that QSRCommonUtil.isActive evaluates.
     */
    private static final String REGISTER_ACTIVE_QUERY = "select count(*) count from counter_name where cn_ctr_code= :registerName and CN_CTR_TAG = 'N'";
    private static final String USER_ACTIVE_QUERY = "select count(*) count from rsm_employee_master where rem_emp_id = :userName and rem_active = 'A'";
    private static final String SESSION_ID_QUERY = "select MSH_ID id from MED_SESSION_HEAD where MSH_USER = :userId and MSH_CTR = :registerName and MSH_STATUS= 0";
    /**
     * Maps the request's userName (matched against REM_EMP_USERID) to REM_EMP_ID, which the rest
     * of the class uses as userId.
     */
    private static final String USER_ID_QUERY = "select REM_EMP_ID as userId from RSM_EMPLOYEE_MASTER where REM_EMP_USERID = :userName";
    /**
     * Maps the numeric register id (tsid) to the counter code that the session head and the
     * duplicate and active checks use.
     */
    private static final String REGISTER_NAME_QUERY = "select cn_ctr_code as registerName from COUNTER_NAME where tsid = :registerId";
    /**
     * Run only by afterCreate, and only when the request's reset parameter is "Yes", so the
     * register's cn_start_seq goes back to 1.
     */
    private static final String UPDATE_REGISTER_INV_REFUND_SEQUENCE =
            "update COUNTER_NAME set cn_start_seq = 1 where cn_ctr_code = :registerName";
    /**
     * Opening cash is stored as MSD_DENOM_TYPE 1 and closing cash (next query) as type 4;
     * getSessionCashInOut reads types 3 and 2 instead, so these rows never enter its sums.
     */
    private static final String CREATE_TAKEOUT_DENOM =
            "insert into MED_SESSION_DTL (MSD_ID,MSD_DENOM_TYPE,MSD_AMOUNT,TS,RETAIL_OUTLET_ID,MSD_DENOM_ID,MSD_TENDER_TYPE,MSD_TENDER_CODE)" +
                    " values (:id,1,:openingCash,:startTime,:locationId,:denomId,:paymentTypeId,:paymentId)";
    private static final String CREATE_CLOSING_CASH_DENOM =
            "insert into MED_SESSION_DTL (MSD_ID,MSD_DENOM_TYPE,MSD_AMOUNT,TS,RETAIL_OUTLET_ID,MSD_DENOM_ID,MSD_TENDER_TYPE,MSD_TENDER_CODE)" +
                    " values (:id,4,:actualCash,:endTime,:locationId,:denomId,:paymentTypeId,:paymentId)";
    /**
     * The first run sets msh_period to the current server time (CONVERT style 100) and msh_date to
     * style 112 (yyyymmdd); later runs append " - " plus the time and keep msh_date. After open
     * and close the period therefore reads "openTime - closeTime".
     */
    private static final String SESSION_PERIOD_UPDATE =
            "update med_session_head set msh_period = case when msh_period is null then CONVERT(varchar(20),GETDATE(),100) else msh_period+' - ' +CONVERT(varchar(20),GETDATE(),100) end, msh_date = case when msh_date is null then CONVERT(varchar(20),GETDATE(),112) else msh_date end where msh_id = :id";

    /**
     * Carries actualCash from beforeUpdate to afterUpdate, because beforeUpdate removes it from
     * the record. It holds one value, so afterUpdate reads whatever the latest beforeUpdate
     * stored.
     */
    private Map<String, Object> sessionDetails = new HashMap<String, Object>(2);
    /**
     * Keyed by map identity, not content: the record map changes after insertion (startTime added,
     * userName removed). A HashMap key would then change hash and the lookup in afterCreate would
     * miss. Identity also keeps batch records with equal content apart.
     */
    private Map<Map<String, Object>, Object> openingCashByRecord = new IdentityHashMap<>();
    private String productName;
    /**
     * Set from the request on every processRequest; null when the parameter is absent, which
     * afterCreate treats as no reset.
     */
    private String reset;

    @Override
    public void processRequest(APIRequest request, APIResponse response) {
        LOGGER.log(Level.INFO, request.getRawData().toString());
        // Stored before delegating so it is already set when afterCreate checks it during the same
        // request.
        reset = request.getParameter(RESET_VALUE);
        super.processRequest(request, response);
    }


    /**
     * Removes the given keys from the request data when present.
     */
    private void removeRootSegmentKey(Map<String, Object> rawDataMap, String[] keys) {
        // Absent keys are skipped, so the key lists may name fields that a client often omits;
        // present keys are dropped without any error.
        for (String key : keys) {
            if (rawDataMap.containsKey(key)) {
                rawDataMap.remove(key);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void beforeValidate() throws InvalidRequestDataException {

        // Create mode is validated as a session open; every other mode goes through the close
        // validation.
        if (RequestData.MODES.CREATE == getMode()) {
            validateCreate(getRequestData());
        } else {
            validateUpdate(getRequestData());
        }
    }

    private void validateCreate(APIRequestData apiRequestData) throws InvalidRequestDataException {
        // Records are validated in order and the first failure throws, so the records after it are
        // never checked.
        for (RequestData requestData : apiRequestData) {
            validateCreate(requestData);
        }
    }

    /**
     * Order matters. The two lookups must run first so that registerName and userId exist before
     * they are read, and a key still missing at that point makes toString throw
     * NullPointerException.
     */
    private void validateCreate(RequestData requestData) throws InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();

        getUserData(connection, data);
        getRegisterData(connection, data);

        String registerName = data.get(REGISTER_NAME).toString();
        // Despite its name this holds the resolved employee id. That is what both
        // DUPLICATE_SESSION_USER_QUERY and USER_ACTIVE_QUERY (matching rem_emp_id) expect.
        String userName = data.get(USERID).toString();
        // Most of these keys are also in removeSegments and are stripped before the check runs, so
        // in practice only status and actualCash can still trigger it.
        String[] notRequiredFields = {ATTR_STATUS, CASH_IN, CASH_OUT, ACTUAL_CASH, EXPECTED_CASH,
                                         SHORTAGE_EXCESS, SALES_AMOUNT};
        // These keys are dropped without error rather than rejected, so a client may send them
        // back from an earlier response.
        String[] removeSegments = {REGISTERID, TIMESTAMP, SALES_AMOUNT, CASH_IN, CASH_OUT,
                                      EXPECTED_CASH, SHORTAGE_EXCESS, INVOICE_SEQUENCE,
                                      ACCESSED_FROM, COUPON_EXCESS, IS_AUTOMODE, ADVANCE_AMOUNT,
                                      ADVANCE_RETURN, OUT_CASH_RECEIVED};

        removeRootSegmentKey(data, removeSegments);
        // The register check comes first: when both the register and the user already have an open
        // session, the register message is the one raised.
        if (isSessionDuplicate(connection, registerName, userName) == 1) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, "",
                "Session is already opened for this register, cannot create new session");
        } else if (isSessionDuplicate(connection, registerName, userName) == 2) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, "",
                "Session is already opened by this user, cannot create new session");
        }
        QSRCommonUtil.invalidFieldValidation(data, notRequiredFields);
        validateOpeningCash(data);
        // Opening cash is taken out of the record so the head save does not receive it. It is kept
        // against this exact map for afterCreate to write as a detail row.
        openingCashByRecord.put(data, data.remove(OPENING_CASH));
        try {
            // The server's clock sets the start time, replacing any client value;
            // getCurrentDateTime sits inside the try with the active checks.
            data.put(ATTR_START_TIME, APIUtils.getCurrentDateTime());

            // Register activity is checked before user activity; a SQLException from either
            // becomes an internal processing error rather than a validation failure.
            if (!isRegisterActive(connection, registerName)) {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED,
                    REGISTER_NAME, "Unable to open session, register is inactive or not available");
            } else if (!isUserActive(connection, userName)) {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED,
                    USER_NAME, "unable to open the session, user is inactive or not available");
            }
        } catch (SQLException se) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR,
                "", "unable to process request", se);
        }
    }

    @Override
    protected void beforeCreate(RequestData requestData) throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        // Forces an open status and a null end time, whatever the client sent, so every new
        // session starts open.
        setDefaultValue(data);


    }


    /**
     * Example: userName "cashier1" with a matching row {userId: "E07"} sets data.userId to "E07".
     * With no row, any userId the client sent stays, and a missing userName throws
     * NullPointerException.
     */
    private void getUserData(Connection connection, Map<String, Object> data)
        throws InvalidRequestDataException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put(USER_NAME, data.get(USER_NAME).toString());

        try {
            List<Map<String, Object>> userData =
                    QSRCommonUtil.getResultSetData(connection, USER_ID_QUERY, params);

            if (!userData.isEmpty()) {
                data.put(USERID, userData.get(0).get(USERID).toString());
            }
        } catch (DataAccessException dae) {
            throw new InvalidRequestDataException(
                APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, dae);
        }
    }

    /**
     * Same pattern as getUserData: registerId is looked up by tsid and the counter code goes into
     * registerName. With no row, the client's registerName, if any, is kept.
     */
    private void getRegisterData(Connection connection, Map<String, Object> data)
        throws InvalidRequestDataException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put(REGISTERID, data.get(REGISTERID).toString());

        try {
            List<Map<String, Object>> registerData =
                    QSRCommonUtil.getResultSetData(connection, REGISTER_NAME_QUERY, params);

            if (!registerData.isEmpty()) {
                data.put(REGISTER_NAME, registerData.get(0).get(REGISTER_NAME).toString());
            }
        } catch (DataAccessException dae) {
            throw new InvalidRequestDataException(
                APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, dae);
        }
    }

    /**
     * Returns 1 when the register's open count equals 1, else 2 when the user's open count equals
     * 1, else 0. Database errors become internal processing errors.
     */
    private int isSessionDuplicate(Connection connection, String registerName, String userName)
        throws InvalidRequestDataException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put(REGISTER_NAME, registerName);
        params.put(ATTR_STATUS, STATUS_OPEN);

        try {
            List<Map<String, Object>> status =
                    QSRCommonUtil.getResultSetData(connection, DUPLICATE_SESSION_QUERY, params);
            if (!status.isEmpty()
                    && (Integer.parseInt(status.get(0).get("cnt").toString()) == 1)) {
                return 1;
            }
            // The same params map is reused: the register name is swapped for the user id while
            // status stays at STATUS_OPEN.
            params.remove(REGISTER_NAME);
            params.put(USERID, userName);
            status = QSRCommonUtil
                    .getResultSetData(connection, DUPLICATE_SESSION_USER_QUERY, params);
            if (!status.isEmpty()
                    && (Integer.parseInt(status.get(0).get("cnt").toString()) == 1)) {
                return 2;
            }
        } catch (DataAccessException dae) {
            throw new InvalidRequestDataException(
                APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, dae);
        }
        return 0;
    }

    private void validateUpdate(APIRequestData apiRequestData) throws InvalidRequestDataException {
        for (RequestData requestData : apiRequestData) {
            validateUpdate(requestData);
        }
    }

    @SuppressWarnings("unchecked")
    private void validateUpdate(RequestData requestData) throws InvalidRequestDataException {

        Connection connection = getConnection();
        Map<String, Object> data = requestData.getData();
        String[] notRequiredFields =
                {ATTR_STATUS, OPENING_CASH, CASH_IN, CASH_OUT, EXPECTED_CASH, SHORTAGE_EXCESS,
                    SALES_AMOUNT};

        // A close request is checked against openingCash and the computed totals; actualCash is
        // not in this list because the close requires it.
        QSRCommonUtil.invalidFieldValidation(data, notRequiredFields);

        getRegisterData(connection, data);
        // Only these three keys are stripped here; beforeUpdate strips the remaining computed
        // fields later.
        String[] removeSegments = {REGISTERID, TIMESTAMP, IS_AUTOMODE};
        removeRootSegmentKey(data, removeSegments);
    }

    /**
     * resourceId is the new session's id. The record map must be the same instance validateCreate
     * stored, or the opening cash lookup returns null and toString throws.
     */
    @Override
    protected void afterCreate(RequestData requestData, String resourceId)
        throws DataAccessException, InvalidRequestDataException {
        Connection connection = getConnection();
        Map<String, Object> data = requestData.getData();
        Map<String, Object> params = new HashMap<>();
        params.put(ID, resourceId);
        // The same params serve the opening cash insert, the period update and the audit call
        params.put(OPENING_CASH, openingCashByRecord.get(data).toString());
        params.put(LOCATION, data.get(LOCATION).toString());
        params.put(START_TIME, data.get(START_TIME).toString());
        // Fixed denomination 0 and tender type and code 1 are written on the opening cash row.
        params.put(DENOMINATION_ID, 0);
        params.put(PAYMENT_ID, 1);
        params.put(PAYMENT_TYPE_ID, 1);
        // userName is removed from the record here, and its value is used only for the audit call.
        params.put(USER_NAME, data.remove(USER_NAME).toString());
        params.put(REGISTER_NAME, data.get(REGISTER_NAME).toString());
        params.put(SESSION_STATUS, "NEW");
        params.put(SESSION_PROCESS, "ServQuick Session Open");
        QSRCommonUtil.executeUpdate(connection, CREATE_TAKEOUT_DENOM, params);
        // Record the session period and date on the session head
        QSRCommonUtil.executeUpdate(connection, SESSION_PERIOD_UPDATE, params);
        // The register sequence is reset only when reset equals "Yes" in any letter case and the
        // record's status is still 0, the value beforeCreate sets.
        if (reset != null && YES.equalsIgnoreCase(reset)
                && Integer.parseInt(data.get(ATTR_STATUS).toString()) == STATUS_OPEN) {
            QSRCommonUtil
                    .executeUpdate(connection, UPDATE_REGISTER_INV_REFUND_SEQUENCE, params);
        }
        // The audit runs last, after the three updates; callSessionProcedure catches its failures,
        // so they do not undo or fail the create.
        callSessionProcedure(connection, params);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void beforeUpdate(RequestData requestData) throws DataAccessException,
        InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        // The id is cast to Integer, so an id of any other type throws ClassCastException before
        // the lookup.
        Integer resourceId = (Integer) requestData.getId();
        Connection connection = getConnection();

        List<Map<String, Object>> session = null;
        double openingCash = 0;
        double cashIn = 0;
        double cashOut = 0;
        double actualCash = 0;
        double cashSales = 0;

        LOGGER.log(Level.INFO, "Start Time" + new Date());

        Map<String, Object> params = new LinkedHashMap<>();
        params.put(ID, resourceId);
        session = QSRCommonUtil.getResultSetData(connection, SESSION_QUERY, params);

        // An unknown id yields an empty list, and get(0) then throws IndexOutOfBoundsException
        // rather than a validation error. A null status is not treated as closed.
        if (session != null && session.get(0).get(ATTR_STATUS) != null
                && Integer.parseInt(session.get(0).get(ATTR_STATUS).toString()) == STATUS_CLOSED) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, ATTR_STATUS,
                "Session is already closed");
        }
        String[] removeSegments =
                {REGISTERID, TIMESTAMP, SALES_AMOUNT, CASH_IN, CASH_OUT, EXPECTED_CASH,
                    SHORTAGE_EXCESS, INVOICE_SEQUENCE, ACCESSED_FROM, COUPON_EXCESS};
        removeRootSegmentKey(data, removeSegments);

        // Validates presence and sign first. Example: "150.5" passes, "-1" is rejected, and "abc"
        // throws NumberFormatException.
        actualCash = getActualCash(data.get(ACTUAL_CASH));
        LOGGER.log(Level.INFO, "data::::"+data);
        // The raw value is stashed, not the parsed double, and this must happen before the removal
        // so afterUpdate can write the closing cash row.
        sessionDetails.put(ACTUAL_CASH, data.get(ACTUAL_CASH));
        data.remove(ACTUAL_CASH);
        data.put(ATTR_END_TIME, APIUtils.getCurrentDateTime());
        // Status 1 marks the session closed, which the SESSION_QUERY check above relies on for any
        // later close attempt.
        data.put(ATTR_STATUS, 1);
        LOGGER.log(Level.INFO, "Apiutiledate:::"+ APIUtils.getCurrentDateTime());
        if (!data.containsKey(ATTR_END_TIME)) {
            data.put(ATTR_END_TIME, isUtcEnabled() ? APIUtils.getCurrentDateTimeAsUTC() : APIUtils
                    .getCurrentDateTime());
        }
    }


    /**
     * id, locationId, endTime, userName and registerName must all be in the record, and actualCash
     * must have been stashed by beforeUpdate; any missing value makes toString throw.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void afterUpdate(RequestData requestData, String id) throws DataAccessException,
        InvalidRequestDataException {
        Connection connection = getConnection();
        Map<String, Object> data = requestData.getData();
        Map<String, Object> params = new HashMap<>();
        params.put(ID, data.get(ID).toString());
        params.put("actualCash", sessionDetails.get(ACTUAL_CASH).toString());
        params.put(LOCATION, data.get(LOCATION).toString());
        params.put("endTime", data.get("endTime").toString());
        params.put(PAYMENT_ID, 1);
        params.put(PAYMENT_TYPE_ID, 1);
        params.put(DENOMINATION_ID, 0);
        params.put(USER_NAME, data.remove(USER_NAME).toString());
        params.put(REGISTER_NAME, data.get(REGISTER_NAME).toString());
        params.put(SESSION_STATUS, "EDIT");
        params.put(SESSION_PROCESS, "ServQuick Session Close");
        // Writes the closing cash row (type 4), then the period update, which appends the close
        // time to msh_period, then the audit with status EDIT.
        QSRCommonUtil.executeUpdate(connection, CREATE_CLOSING_CASH_DENOM, params);
        // Record the session period and date on the session head
        QSRCommonUtil.executeUpdate(connection, SESSION_PERIOD_UPDATE, params);
        callSessionProcedure(connection, params);

    }


    /**
     * The audit statement is built as text. The id is parsed as an int (a non-numeric id throws),
     * user and register values pass through escapeSqlLiteral, and the key reads 'SM-<id>'. Any
     * exception is caught and logged without detail, so none leaves this method.
     */
    protected void callSessionProcedure(Connection connection, Map<String, Object> params) {
        try {
            DatabaseUtil
                    .executeUpdate(connection,
                        "Exec Usp_Audit_Update 'SM-"
                                + Integer.parseInt(params.get(ID).toString()) + "','"
                                + escapeSqlLiteral(params.get(USER_NAME)) + "','"
                                + escapeSqlLiteral(params.get(USER_NAME)) + "','SESSIONMANAGEMENT','"
                                + escapeSqlLiteral(params.get(REGISTER_NAME)) + "',"
                                + Integer.parseInt(params.get(ID).toString()) + ",'MASTER','"
                                + params.get(SESSION_STATUS).toString() + "','"
                                + params.get(SESSION_PROCESS).toString() + "','',0");
            LOGGER.log(Level.INFO,
                        "Procedure executed:::Exec Usp_Audit_Update 'SM-"
                                + Integer.parseInt(params.get(ID).toString()) + "','"
                                + params.get(USER_NAME).toString() + "','"
                                + params.get(USER_NAME).toString() + "','SESSIONMANAGEMENT','"
                                + params.get(REGISTER_NAME).toString() + "',"
                                + Integer.parseInt(params.get(ID).toString()) + ",'MASTER','SESSIONMANAGEMENT','"
                                + params.get(SESSION_STATUS).toString() + "','',0");
        } catch (Exception se) {
            LOGGER.log(Level.INFO, "exception while calling procedure");
        }
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String escapeSqlLiteral(Object value) {
        // Example: "ab'c" becomes "ab''c". A null value throws NullPointerException, which
        // callSessionProcedure then catches.
        return value.toString().replace("'", "''");
    }

    /**
     * Called from beforeCreate, so these values replace anything the client sent for status and
     * endTime.
     */
    private void setDefaultValue(Map<String, Object> data) {
        data.put(ATTR_STATUS, STATUS_OPEN);
        data.put(ATTR_END_TIME, null);
    }

    private void validateOpeningCash(Map<String, Object> data) throws InvalidRequestDataException {
        // Only presence is checked: a non-numeric or negative opening cash passes here and reaches
        // afterCreate as its toString form.
        if (data.get(OPENING_CASH) == null) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.EMPTY_VALUE, OPENING_CASH,
                "openingCash is required");
        }
    }

    /**
     * Missing input raises EMPTY_VALUE and a negative value raises VALIDATION_FAILED; non-numeric
     * text throws NumberFormatException from parseDouble.
     */
    private double getActualCash(Object actualCashData) throws InvalidRequestDataException {
        double actualCash = 0;

        if (actualCashData != null) {
            actualCash = Double.parseDouble(actualCashData.toString());
            if (actualCash < 0) {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED,
                    ACTUAL_CASH, "Actual cash is less than zero");
            }
        } else {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.EMPTY_VALUE, ACTUAL_CASH,
                "Actual cash is required");
        }
        return actualCash;
    }

    private List<Map<String, Object>> getSessionCashInOut(Connection connection,
            Map<String, Object> params) throws DataAccessException {
        StringBuilder cashInOutQuery = new StringBuilder(200);

        // Example: detail rows of type 3 for 100 and 50 and type 2 for 30 give cashIn 150 and
        // cashOut 30; type 1 and 4 rows are ignored. With no detail rows SQL returns NULL for both
        // sums.
        cashInOutQuery
                .append(" Select cast(sum(case when MSD_DENOM_TYPE = 3 then MSD_AMOUNT else 0 end) as FLOAT) cashIn, cast(sum(case when MSD_DENOM_TYPE = 2 then MSD_AMOUNT else 0 end) as FLOAT) cashOut ");
        cashInOutQuery.append(" from MED_SESSION_DTL Where MSD_ID = :id");
        return QSRCommonUtil.getResultSetData(connection, cashInOutQuery.toString(), params);
    }

    private List<Map<String, Object>> getSessionSales(Connection connection,
            Map<String, Object> params) throws DataAccessException {
        StringBuilder salesQuery = new StringBuilder(300);

        // Sums payment split amounts per tender type over all bills whose mbh_sess_id is the
        // session, returning one row per tender with paymentId, its description as type, and
        // amount.
        salesQuery
                .append(" select mbps_pay_type as paymentId,description as type,sum(mbps_amount) as amount from MED_BILL_HDR inner join med_bill_pay_dtl on MBH_BILL_NO=mbpd_bill_no");
        salesQuery
                .append(" inner join med_bill_pay_split on mdpd_pay_no=mbps_pay_id inner join Med_Tender on TenderType =mbps_pay_type where mbh_sess_id = :id group by mbps_pay_type,description");
        return QSRCommonUtil.getResultSetData(connection, salesQuery.toString(), params);
    }

    private void createSessionPaymentSummary(Connection connection, String resourceId,
            Segment paymentSummaries, List<Map<String, Object>> sessionSales)
        throws DataAccessException, InvalidRequestDataException {
        // All summaries go to the given segment in one create call. The accessor is closed in
        // finally, so it is released even when the create throws.
        DataAccessor dataAccessor = new DataAccessor(paymentSummaries, connection);
        List<Map<String, Object>> paymentSummariesList = new ArrayList<>();

        LOGGER.log(Level.INFO, "sessionSales -----" + sessionSales);
        for (Map record : sessionSales) {
            paymentSummariesList.add(createPaymentSummary(record, TRANSACTION_SALES, resourceId));
        }
        try {
            dataAccessor.create(paymentSummariesList, null, null);
        } finally {
            dataAccessor.close();
        }
    }

    /**
     * Example: {paymentId: 1, type: "Cash", amount: 250.0} with resourceId "42" gives
     * {sessionPaymentSummaryId: "42", type: "Cash", amount: 250.0, id: 1}; the tender code is
     * stored under id.
     */
    private Map<String, Object> createPaymentSummary(Map record, int transactionType,
            String resourceId) throws DataAccessException {
        Map<String, Object> paymentSummaryMap = new LinkedHashMap<String, Object>();
        paymentSummaryMap.put(SESSION_PAYMENT_SUMMARY_ID, resourceId);
        paymentSummaryMap.put(TYPE, record.get(TYPE));
        paymentSummaryMap.put(AMOUNT, record.get(AMOUNT));
        paymentSummaryMap.put(ID, record.get(PAYMENT_ID));
        return paymentSummaryMap;

    }

    /**
     * Matches the counter code with REGISTER_ACTIVE_QUERY, so the register must have the tag 'N'.
     */
    private Boolean isRegisterActive(Connection connection, String registerName)
        throws SQLException {
        Map<String, Object> params = new HashMap<>();
        params.put(REGISTER_NAME, registerName);
        return QSRCommonUtil.isActive(connection, params, REGISTER_ACTIVE_QUERY);
    }

    /**
     * Matches rem_emp_id, so callers pass the resolved employee id, not the userName from the
     * request.
     */
    private Boolean isUserActive(Connection connection, String userName) throws SQLException {
        Map<String, Object> params = new HashMap<>();
        params.put(USER_NAME, userName);
        return QSRCommonUtil.isActive(connection, params, USER_ACTIVE_QUERY);
    }
}
