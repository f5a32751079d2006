/*
 * Saves point-of-sale bills through the DefaultAPISave pipeline, adding request cleanup,
 * validation and database side effects around the base class's save. processRequest strips
 * client-only keys from the raw JSON, either one bill map or a list of them for bulk posts, and
 * then hands the request to the base class. The overridden hooks then check required payments, an
 * open session and customer data, enrich each record through SaleRefundCommon, and skip records
 * whose clientUID already exists. After a create they bump the register's invoice counter, and
 * after commit they call a stored procedure. Per-request state such as tenant, bulk flag and
 * duplicate flag is kept in instance fields set in processRequest and create.
 */
package com.rennero.qsr.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.qsr.util.QSRCommonUtil;
import com.rennero.qsr.util.SaleRefundCommon;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIRequestData;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.multitenant.Tenant;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Sale extends DefaultAPISave {

    /**
     * Logger name is the literal text shown, not the class object's name; log configuration must
     * use that exact string.
     */
    private static final Logger LOGGER = Logger.getLogger("Sale.class");

    private static final String REGISTER_ID = "registerId";
    private static final String TAXES = "taxes";
    private static final String ITEM_TAXES = "itemTaxes";
    private static final String PAYMENTS = "payments";
    private static final String MODIFIERS = "modifiers";
    private static final String DISCOUNTS = "discounts";
    private static final String MODIFIER_TAXES = "modifierTaxes";
    private static final String TOTAL_AMOUNT = "totalAmount";
    private static final String PAYMENT_AMOUNT = "paymentAmount";
    private static final String TOTAL_TAX_AMOUNT = "totalTaxAmount";
    private static final String ROUND_OFF_AMOUNT = "roundOffAmount";
    private static final String SALES_FLAG = "BILL";
    private static final String DIFF_AMOUNT = "diffAmount";
    private static final String CLIENT_UID = "clientUID";
    private static final String TOTAL_INCL_TAX_AMT = "totalInclusiveTaxAmount";
    private static final String TOTAL_INCL_SERV_CHG_AMT = "totalInclusiveServiceChargeAmount";
    private static final String TOTAL_INCL_TAX = "totalInclusiveTax";
    private static final String TOTAL_INCL_SERV_CHG = "totalInclusiveServiceCharge";
    private static final String TOKEN_NO = "tokenNo";
    private static final String TOTAL_QTY = "totalQuantity";
    private static final String ITEMS = "items";
    private static final String ROUND_OFF_TYPE = "roundOffType";
    private static final String REGISTER_NAME = "registerName";
    private static final String CUSTOMERS = "customers";
    private static final String ID = "id";
    private static final String TRAN_DOMAIN_NAME = "tranDomainName";
    private static final String TRAN_TYPE = "tranType";
    private static final String TRAN_DATA = "tranData";
    private static final String TRAN_TIME_ZONE = "tranTimeZone";
    private static final String TRAN_USER_ID = "tranUserId";
    private static final String LOCALHOST = "localhost";
    private static final String SALES = "SALES";
    private static final String TOKEN_NUMBER = "tokenNo";
    private static final String USER_ID = "userId";
    private static final String ITEM_ID = "itemId";
    private static final String LOCATION_ID = "locationId";
    private static final String VARIANT_ID = "variantId";
    private static final String ITEM_SEGMENT = "items";
    private static final String ROW_ID = "rowId";
    private static final String BAL_STOCK = "balStock";
    private static final String QUANTITY = "quantity";
    private static final String IS_INVENTORY = "isInventory";
    private static final String YES = "Y";
    private static final String NO = "N";
    private static final String ORDER_NO = "orderNo";
    private static final String STATUS = "status";
    private static final String USERID = "userId";
    private static final String TIMEZONEID = "timezoneId";
    private static final String UTC_ENABLED = "utcEnabled";
    private static final String TRANSACTION_TYPE = "transactionType";
    private static final String PACKING_AMOUNT = "packingAmount";
    private static final String BILL_DISC_PERC = "billDiscountPercentage";
    private static final String TAX_CODE = "taxId";
    private static final String IS_DEFAULT = "isDefault";
    private static final String CANCEL_ON = "cancelDate";
    private static final String ADDRESS_ID = "addressId";
    private static final String CUSTOMER_GROUP_NAME = "customerGroupName";
    private static final String VOUCHER_NO = "voucherNo";
    private static final String PAYMENT_SEQUENCE_ID = "paymentSequenceId";
    private static final String DISC_REMARK = "discountRemark";
    private static final String DELIVERY_DETAILS = "deliveryDetails";
    private static final String COMBO_iTEMS = "";
    private static final String KITCHEN_STATUS = "kitchenStatus";
    private static final String REF_ID = "refId";
    private static final String CUSTOMER_DISC_PERC = "customerDiscountPercentage";
    private static final String TAX_AMOUNT = "taxAmount";
    private static final String CUSTOMER_DISC_AMT = "customerDiscountAmount";
    private static final String SERVICE_TAX_APPLICABLE = "serviceTaxApplicable";
    private static final String SERVICE_CHARGE_APPLICABLE = "serviceChargeApplicable";
    private static final String CUSTOMER_EMAIL = "customerEmail";
    private static final String COMBO_ITEMS = "comboItems";
    private static final String CUSTOMER_LOYALTY = "customerLoyalty";
    private static final String CONFIG_DETAILS = "configDetails";
    private static final String BRN_NO = "brnNo";
    private static final String GST_VERFIED_DATE = "gstVerifiedDate";
    private static final String DOB = "dob";
    private static final String ANNIVERSARY = "anniversarynotifySms";
    private static final String CREDIT_LIMIT = "creditLimit";
    private static final String CREDIT_BALANCE = "creditBalance";
    private static final String CREDIT_DAYS = "creditDays";
    private static final String PAYMENT_MODE = "paymentMode";
    private static final String HSN_CODE = "hsnCode";
    private static final String DECIMAL_PLACES = "decimalPlaces";
    private static final String COUPON_CODE = "couponCode";
    private static final String ORDER_AMOUNT = "orderAmount";
    private static final String NOTIFY_SMS = "notifySms";
    private static final String EXEMPTED_TYPE = "exemptedType";
    private static final String UOM_ID = "uomId";
    private static final String UOM_NAME = "uomName";
    private static final String DIVIDEND = "dividend";
    private static final String DIVISOR = "divisor";
    private static final String CONVERSION_QTY = "conversionQuantity";
    private static final String CONVERSION_VOL = "conversionVolume";
    /**
     * Looks up a clientUID in both the temporary and the final bill header tables, so a bill
     * counts as existing whether or not it has been moved to the final table; the ID column is the
     * bill number returned to the caller.
     */
    private static final String EXISTING_SALES_QUERY = "select Tmbh_bill_no as ID from temp_med_bill_hdr where "
            + "Tmbh_clientUID= :clientUID union select MBH_BILL_NO as ID from Med_bill_hdr where mbh_clientUID= :" +
            "clientUID";
    /**
     * Counts session rows with the given id and status 0; validateCreate passes it to
     * QSRCommonUtil.isActive to decide whether the sale's session is still open.
     */
    private static final String OPEN_SESSION_QUERY = "select count(*) count from med_session_head where "
            + "MSH_ID = :sessionId and MSH_STATUS = 0";
    /**
     * Adds one to the register's starting sequence, with isnull turning a missing value into 0, so
     * a NULL counter becomes 1.
     */
    private static final String INVOICE_SEQUENCE_UPDATE = "update COUNTER_NAME set cn_start_seq = "
            + "isnull(cn_start_seq,0)+1 where cn_ctr_code = :registerName";
    private static final String VOUCHER_SEQUENCE_QUERY = "update FAI_VCHER set VNO = VNO + 1";
    private static final String PAYMENTS_SEQUENCE_QUERY = "update med_seq_mast set msqm_tran_slno = "
            + "msqm_tran_slno + 1 where msqm_tran_type = 'BPAYH'";
    private static final String VOUCHER_ID_QUERY = "select VNO from FAI_VCHER ";
    private static final String PAYMENT_ID_QUERY = "select msqm_tran_slno from med_seq_mast "
            + "where msqm_tran_type = 'BPAYH' ";
    /**
     * Associate segment names passed to SaleRefundCommon.setTransactionStatus together with
     * SALES_FLAG; only the payments segment is listed.
     */
    private static final String[] ASSOCIATE_NAME = {"payments"};
    private static final String SESSION_ID = "sessionId";
    private static final String MODIFIER_AMOUNT = "modifierAmount";
    private static final String SALES_PRINT = "salesPrint";
    private static final String LOGIN_TOKEN = "token";
    private static final String SYNC_TS = "syncTS";
    private static final String AMOUNT = "amount";
    private static final String IS_IPAD = "isIpad";

    private static final String IS_KITCHEN = "isKitchenStatus";
    private static boolean ipad = false;

    private static final String HTTP_POST_METHOD = "POST";

    /**
     * Per-request state below is assigned in processRequest and create, so one instance carries
     * values from one request into the later hooks.
     */
    private Tenant tenant;
    private APIRequest request;
    private String timeZoneId;
    /**
     * Set in create: true when the clientUID matched an existing bill, false after a new insert.
     */
    private Boolean salesExist;
    private String loginToken;
    /**
     * Copied from request.isBulkOperation(); chooses between list and single-map parsing in
     * processRequest and decides whether a duplicate is returned or rejected in create.
     */
    private Boolean isBulkPost;
    private List<Map<String, Object>> customerDataList;
    private String tokenNo;
    private boolean isIpad = false;
    private boolean isKitchenStatus = false;
    /**
     * Holds the id returned by the base create for the last new record; it is not updated when a
     * duplicate is found.
     */
    private String responseId = "";

    @Override
    public void processRequest(APIRequest request, APIResponse response) {
        tenant = request.getTenant();
        this.request = request;
        isBulkPost = request.isBulkOperation();
        // Boolean.valueOf yields true only for the text "true" in any case, so a missing or null
        // isIpad parameter gives false.
        isIpad = Boolean.valueOf(request.getParameter(IS_IPAD));
        LOGGER.log(Level.INFO, "The isIpad flag value is ::" + isIpad);
        // Whole segments removed from each bill's root before the base class reads the data.
        String[] removeSegments = {DISCOUNTS, DELIVERY_DETAILS, COMBO_ITEMS, CUSTOMER_LOYALTY};

        // Header keys that are dropped from the bill root; removing a key that is absent is
        // harmless.
        String[] headerAttributes = {DIFF_AMOUNT, TOTAL_QTY, SYNC_TS, IS_DEFAULT, CANCEL_ON, ADDRESS_ID,
                CUSTOMER_GROUP_NAME, TOKEN_NO, ROUND_OFF_TYPE, KITCHEN_STATUS, REGISTER_ID, TOTAL_INCL_SERV_CHG_AMT,
                TOTAL_TAX_AMOUNT, CUSTOMER_DISC_PERC, CUSTOMER_DISC_AMT, TOTAL_INCL_SERV_CHG_AMT, TOTAL_INCL_TAX_AMT,
                CUSTOMER_EMAIL, COUPON_CODE};
        String[] detailAtrributes = {ROW_ID, PACKING_AMOUNT, VARIANT_ID, LOCATION_ID, IS_INVENTORY, SYNC_TS, TAX_CODE
                , DISC_REMARK, TOTAL_INCL_SERV_CHG, TAX_AMOUNT, SERVICE_TAX_APPLICABLE, SERVICE_CHARGE_APPLICABLE,
                HSN_CODE, DECIMAL_PLACES, UOM_ID, UOM_NAME, DIVIDEND, DIVISOR, CONVERSION_QTY, CONVERSION_VOL};
        String[] paymentAttributes = {SYNC_TS, REF_ID, ORDER_AMOUNT};
        String[] itemTaxesAttributes = {SYNC_TS};
        String[] modifierTaxesAttributes = {SYNC_TS};
        String[] modifiersAttributes = {SYNC_TS, TOTAL_INCL_SERV_CHG};
        String[] salesTaxesAttributes = {SYNC_TS};
        String[] customerSegmentsAttributes = {BRN_NO, GST_VERFIED_DATE, DOB, ANNIVERSARY, CREDIT_LIMIT,
                CREDIT_BALANCE, CREDIT_DAYS, PAYMENT_MODE, NOTIFY_SMS, EXEMPTED_TYPE, IS_DEFAULT};

        // Both branches apply the same key lists; the bulk branch also strips the customers
        // segment, while the single-bill branch leaves customer keys in place.
        try {
            if (isBulkPost) {
                // In bulk mode the raw data must be a list of bill maps; any other shape throws
                // ClassCastException here or in the loop and ends as a 400 response.
                List<Map<String, Object>> rawData = (List<Map<String, Object>>) request.getRawData();
                Iterator iterator = rawData.iterator();
                while (iterator.hasNext()) {
                    Map<String, Object> rawDataMap = (Map) iterator.next();
                    removeRootSegmentKey(rawDataMap, removeSegments);
                    removeRootSegmentKey(rawDataMap, headerAttributes);
                    removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(PAYMENTS), paymentAttributes);
                    removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(ITEM_TAXES), itemTaxesAttributes);
                    removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(ITEMS), detailAtrributes);
                    removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(MODIFIERS), modifiersAttributes);
                    removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(MODIFIER_TAXES),
                            modifierTaxesAttributes);
                    removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(TAXES),
                            salesTaxesAttributes);
                    removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(CUSTOMERS),
                            customerSegmentsAttributes);

                    // Runs after the payment attributes are stripped, so
                    // SaleRefundCommon.processDiffAmount sees the reduced payment maps.
                    SaleRefundCommon.processDiffAmount((List<Map<String, Object>>) rawDataMap.get(PAYMENTS));
                }
            } else {
                Map<String, Object> rawDataMap = (Map<String, Object>) request.getRawData();
                removeRootSegmentKey(rawDataMap, removeSegments);
                removeRootSegmentKey(rawDataMap, headerAttributes);
                removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(ITEMS), detailAtrributes);
                removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(PAYMENTS), paymentAttributes);
                removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(ITEM_TAXES), itemTaxesAttributes);
                removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(MODIFIERS), modifiersAttributes);
                removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(MODIFIER_TAXES),
                        modifierTaxesAttributes);
                removeChildSegmentKey((List<Map<String, Object>>) rawDataMap.get(TAXES), salesTaxesAttributes);

                SaleRefundCommon.processDiffAmount((List<Map<String, Object>>) rawDataMap.get(PAYMENTS));
            }
        } catch (ClassCastException cce) {
            LOGGER.log(Level.INFO, "ClassCastException occurred  : ", cce);
            response.sendErrorResponse(400, APIErrorCodes.Errors.VALIDATION_FAILED);
            return;
        }
        // Only reached when cleanup succeeded; the base class then drives validation, creation and
        // commit through the hooks below.
        super.processRequest(request, response);
    }

    @Override
    protected void beforeValidate() throws InvalidRequestDataException {
        // Validation is limited to create mode; other modes pass through unchecked here.
        if (RequestData.MODES.CREATE == getMode()) {
            validateCreate(getRequestData());
        }
    }

    private void validateCreate(APIRequestData apiRequestData) throws InvalidRequestDataException {
        // Validates every record in the request, so in a bulk post one bad bill throws and stops
        // the loop.
        for (RequestData requestData : apiRequestData) {
            validateCreate(requestData);
        }
    }

    private void validateCreate(RequestData requestData) throws InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        // A bill without a payments key fails the required-field check before any database access.
        String[] requiredAttributes = {PAYMENTS};
        QSRCommonUtil.validateRequiredFields(data, requiredAttributes);

        try {
            Map<String, Object> params = new HashMap<>();
            // The session id comes from the record itself; the query binds it as :sessionId.
            params.put(SESSION_ID, requestData.get(SESSION_ID));
            LOGGER.log(Level.INFO, "sessionid::::::::" + params);
            // A session that QSRCommonUtil.isActive reports as not open rejects the sale with a
            // validation error on the sessionId field.
            if (!QSRCommonUtil.isActive(getConnection(), params, OPEN_SESSION_QUERY)) {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, SESSION_ID,
                        "The session is already closed, this sale cannot be done");
            }
        } catch (SQLException se) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, se);
        }

        List<Map<String, Object>> customerDataListInValidate = (List<Map<String, Object>>) data.get(CUSTOMERS);
        // Customer rules are delegated to SaleRefundCommon; the customers value may be null when
        // the segment is absent.
        SaleRefundCommon.validateCustomerData(customerDataListInValidate);
    }

    @Override
    protected void beforeCreate(RequestData requestData) throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();

        // The order type is checked first so no enrichment runs for a bill whose order type is not
        // found.
        if (!SaleRefundCommon.checkOrderType(connection, data)) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, "",
                    "orderTypeId is not available");
        }

        // configDetails must be present, since its value is converted with toString; removing it
        // takes the key out of the record data while its parsed form is handed to setItemDetails.
        Map<String, Object> configData = setConfigDetails(data, data.remove(CONFIG_DETAILS).toString());
        SaleRefundCommon.setTaxPercentage(data);
        // Needs configData from the line above, so the config must be parsed before item details
        // are set.
        SaleRefundCommon.setItemDetails(data, configData);
        SaleRefundCommon.setModifierData(data, connection);
        SaleRefundCommon.setModifierTaxes(data);
        SaleRefundCommon.processCustomers(data, connection);
        // Marks the payments segment with the BILL flag after all other enrichment has run.
        SaleRefundCommon.setTransactionStatus(ASSOCIATE_NAME, data, SALES_FLAG);
    }

    @Override
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
            throws DataAccessException, InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();
        // Duplicate detection binds only clientUID, matching both :clientUID placeholders in the
        // query.
        String[] params = {CLIENT_UID};

        // A non-zero result is the bill number of an earlier save of the same clientUID; 0 means
        // none was found.
        int recordId = QSRCommonUtil.recordExists(connection, EXISTING_SALES_QUERY, data, params);
        if (recordId != 0) {
            salesExist = true;
            // In a bulk post the existing id is returned instead of inserting again, so resending
            // a batch does not duplicate bills; for example a clientUID already saved as bill 1052
            // yields "1052". A single post instead fails with INVALID_RECORD_ID.
            if (isBulkPost) {
                return Integer.toString(recordId);
            }
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_RECORD_ID,
                    Integer.toString(recordId), "Sales already done");
        }
        salesExist = false;

        // Only new clientUIDs reach the base insert.
        responseId = super.create(resourceDataAccessor, requestData);
        LOGGER.log(Level.INFO, "The status is ::::" + responseId);
        return responseId;
    }

    @Override
    protected void afterCreate(RequestData requestData, String resourceId) throws DataAccessException,
            InvalidRequestDataException {
        Connection connection = getConnection();

        Map<String, Object> data = requestData.getData();
        Map<String, Object> queryParams = new HashMap<String, Object>();
        // registerName must be present in the record, since it is converted with toString, and it
        // selects the counter row by cn_ctr_code.
        queryParams.put(REGISTER_NAME, data.get(REGISTER_NAME).toString());

        // The number of updated rows is not checked, so a register name with no counter row passes
        // silently.
        updateInvoiceAndTokenNo(connection, queryParams);
    }

    @Override
    protected void afterCommit() throws InvalidRequestDataException {
        LOGGER.log(Level.INFO, "callPrcedure method :::::");
        CallableStatement callableStatement = null;
        String procedureStatus = "";

        try {
            // Calls the stored procedure with one output parameter, registered as VARCHAR before
            // execution so its value can be read afterwards.
            callableStatement = getConnection().prepareCall("{call Usp_ServQuickBillSave(?)}");
            callableStatement.registerOutParameter(1, Types.VARCHAR);
            callableStatement.executeUpdate();
            // The returned status is only logged; any value, including an empty one, is accepted.
            procedureStatus = callableStatement.getString(1);

            LOGGER.log(Level.INFO, "procedure status ------->  " + procedureStatus);
        } catch (SQLException se) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, se);
        }
    }

    /**
     * Removes each listed key from one map; keys that are absent are skipped.
     */
    private void removeRootSegmentKey(Map<String, Object> rawDataMap, String[] keys) {
        for (String key : keys) {
            if (rawDataMap.containsKey(key)) {
                rawDataMap.remove(key);
            }
        }
    }

    /**
     * A null or empty segment list is left alone, so optional segments may be missing from the
     * request; each element must be a map or the loop throws ClassCastException.
     */
    private void removeChildSegmentKey(List<Map<String, Object>> rawDataMap, String[] removeSegments) {
        if (rawDataMap != null && !rawDataMap.isEmpty()) {
            for (Map<String, Object> data : rawDataMap) {
                removeRootSegmentKey(data, removeSegments);
            }
        }
    }

    /**
     * Strips the same attribute list from every named child segment of one bill map.
     */
    private void findSegments(Map<String, Object> data, String[] segments, String[] segmentAttributes) {
        for (String key : segments) {
            removeChildSegmentKey((List<Map<String, Object>>) data.get(key), segmentAttributes);
        }
    }

    /**
     * Parses the config JSON text into a map; on any parse error it logs at INFO and returns an
     * empty map, so item details are set without config values. For example the text {"a":1}
     * yields a map with key a mapped to 1.
     */
    private Map<String, Object> setConfigDetails(Map<String, Object> data, String config) {
        Map<String, Object> configData = new HashMap<String, Object>();

        try {
            ObjectMapper mapper = new ObjectMapper();
            configData = mapper.readValue(config, Map.class);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "json parse exception" + e);
        }

        return configData;
    }

    /**
     * Returns whatever QSRCommonUtil.executeUpdate returns for the invoice counter update; only
     * the invoice sequence statement is run here.
     */
    private int updateInvoiceAndTokenNo(Connection connection, Map<String, Object> queryParams)
            throws DataAccessException {
        return QSRCommonUtil.executeUpdate(connection, INVOICE_SEQUENCE_UPDATE, queryParams);
    }
}
