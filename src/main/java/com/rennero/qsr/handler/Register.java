/*
 * Saves register records through the DefaultAPISave lifecycle, holding the "product" request
 * parameter for the later hooks. Validation applies create or update rules depending on the mode.
 * On create, beforeCreate looks for an existing row with the same registerKey and, when there is
 * none, fills in a generated name, addon type and invoice sequence. The create override relies on
 * registerExist and recordId set by beforeCreate, returning the found id instead of inserting. On
 * update, a registerKey sent as null is replaced with a token built from the name, and any other
 * registerKey value is dropped.
 */
package com.rennero.qsr.handler;

import com.rennero.qsr.util.QSRCommonUtil;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIRequestData;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.security.APITokenGenerator;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.Connection;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

public class Register extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("Register.class");
    private static final String REGISTER_NAME = "name";
    private static final String REGISTER_KEY = "registerKey";
    private static final String INVOICE_SEQUENCE = "invoiceSequence";
    private static final String PRODUCT_MAPPED = "isProductMapped";
    private static final String STATUS = "status";
    private static final String ADDON_TYPE = "addonType";
    private static final String ID = "id";
    private static final String INACTIVE_STATUS = "Y";
    private static final String EXISTING_REGISTER_QUERY = "select TSID as ID from COUNTER_NAME where CN_REGISTER_KEY= :registerKey";
    /**
     * Null when the request has no "product" parameter; validateCreate rejects that, but the
     * update path does not check it.
     */
    private String productName;
    /**
     * Set by beforeCreate and read by create; recordId stays 0 when no row matched.
     */
    private boolean registerExist = false;
    private int recordId = 0;

    @Override
    public void processRequest(APIRequest request, APIResponse response) {
        // Stored before calling super so the validation and create hooks can read it.
        this.productName = request.getParameter("product");
        super.processRequest(request, response);
    }

    protected void beforeValidate() throws InvalidRequestDataException {
        // Every mode other than CREATE goes through the update rules.
        if (RequestData.MODES.CREATE == this.getMode()) {
            validateCreate(this.getRequestData());
        } else {
            validateUpdate(this.getRequestData());
        }
    }

    protected void beforeUpdate(RequestData requestData) throws DataAccessException {
        Map<String, Object> data = requestData.getData();
        // Only an explicit null generates a key: {"registerKey": null, "name": "POS1"} gets a new
        // token, while {"registerKey": "abc"} has the key removed. A missing key also takes the
        // else branch, where remove does nothing.
        if (data.containsKey(REGISTER_KEY) && data.get(REGISTER_KEY) == null) {
            data.put(REGISTER_KEY, generateRegisterKey(data.get(REGISTER_NAME).toString()));
        } else {
            data.remove(REGISTER_KEY); // Ignoring registration key in payload on edit.
        }
    }

    protected void beforeCreate(RequestData requestData) throws InvalidRequestDataException, DataAccessException {
        Map<String, Object> data = requestData.getData();
        Connection connection = getConnection();
        String[] params = {REGISTER_KEY};
        // The registerKey value from the payload is bound to the query; a result of 0 means no
        // existing register.
        recordId = QSRCommonUtil.recordExists(connection, EXISTING_REGISTER_QUERY, data, params);
        registerExist = recordId != 0;
        // When the register already exists, no defaults are added, since create will not insert.
        if (!registerExist) {
            data.put(REGISTER_NAME, generateRegisterName(connection));
            // The "RQ" comparison ignores case and sets addon type 3, while any other product gets
            // 2. Both start the invoice sequence at 1.
            if ("RQ".equalsIgnoreCase(productName)) {
                data.put(ADDON_TYPE, 3);
                data.put(INVOICE_SEQUENCE, 1);
            } else {
                data.put(ADDON_TYPE, 2);
                data.put(INVOICE_SEQUENCE, 1);
            }
        }
    }

    private String generateRegisterName(Connection connection) throws DataAccessException {
        // Strips the product prefix from codes that start with it, casts the rest to int and adds
        // 1 to the maximum, or yields 1 when nothing matches. For example, with product "POS" and
        // codes POS1 and POS4, the result is "POS5".
        Number seqId = (Number) QSRCommonUtil.getResultSetDataMap(connection, "select isnull(MAX(cast(replace(cn_ctr_code,:product,'') as int)),0)+1 as SEQ_ID"
                + " from counter_name where cn_ctr_code like :product + '%'", Collections.<String, Object>singletonMap("product", productName)).get("SEQ_ID");
        return productName + seqId;
    }

    private String generateRegisterKey(String registerName) throws DataAccessException {
        String registerKey = null;
        try {
            // Any failure from token generation is rethrown as a DataAccessException.
            registerKey = APITokenGenerator.generateToken(registerName);
            return registerKey;
        } catch (Exception e) {
            throw new DataAccessException("unable to generate registerKey:", e);
        }
    }

    private void validateCreate(APIRequestData apiRequestData) throws InvalidRequestDataException {
        for (RequestData requestData : apiRequestData) {
            validateCreate(requestData);
        }
    }

    private void validateUpdate(APIRequestData apiRequestData) throws InvalidRequestDataException {
        for (RequestData requestData : apiRequestData) {
            validateUpdate(requestData);
        }
    }

    private void validateCreate(RequestData requestData) throws InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        String[] requiredFields = {REGISTER_KEY};
        String[] notRequiredFields = {REGISTER_NAME};
        // The name is listed as a field the client should not send, since beforeCreate generates
        // it.
        QSRCommonUtil.invalidFieldValidation(data, notRequiredFields);
        QSRCommonUtil.validateRequiredFields(data, requiredFields);
        String status = data.get(STATUS).toString();
        // A status of "Y" marks an inactive register and is refused on create.
        if (INACTIVE_STATUS.equals(status)) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, STATUS, "Status cannot be Inactive, make it active");
        }
        if (this.productName == null) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, "product", "parameter is required");
        }
    }

    @Override
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
            throws DataAccessException, InvalidRequestDataException {
        // A repeated registerKey returns the existing row's id: if the key is already on row 42,
        // "42" is returned and nothing is inserted.
        if (registerExist) {
            return Integer.toString(recordId);
        } else {
            return super.create(resourceDataAccessor, requestData);

        }
    }

    private void validateUpdate(RequestData requestData) throws InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        // An update must carry the id and the name; the name is also needed to build a new key in
        // beforeUpdate.
        String[] requiredFields = {ID, REGISTER_NAME};
        String[] notRequiredFields = {INVOICE_SEQUENCE};
        QSRCommonUtil.invalidFieldValidation(data, notRequiredFields);
        QSRCommonUtil.validateRequiredFields(data, requiredFields);
    }

}
