package com.rennero.smart.api.core;

import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.Order;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.util.APIErrorCodes;

import org.apache.commons.lang.StringUtils;

/**
 * Checks of the fields, order and record id of a request against the resource definition.
 */
public final class APIValidator {

    private APIValidator() {
    }

    /** Every field names an attribute or a child segment. */
    public static void validateFields(Segment segment, String[] fields) throws InvalidRequestDataException {
        for (String field : fields) {
            if (!segment.containsAll(new String[]{field})) {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_FIELD, field, "");
            }
        }
    }

    public static void validateOrderBy(Segment segment, String orderBy) throws InvalidRequestDataException {
        if (StringUtils.isEmpty(orderBy)) {
            return;
        }
        for (String field : Order.getOrder(orderBy).getFields()) {
            if (segment.getAttributeByName(field) == null) {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_ORDER_BY, field, "");
            }
        }
    }

    /** Numeric ids as numbers, like the JSON body gives them. */
    private static Object toId(String resourceId) {
        try {
            return Integer.valueOf(resourceId);
        } catch (NumberFormatException e) {
            try {
                return Long.valueOf(resourceId);
            } catch (NumberFormatException e2) {
                return resourceId;
            }
        }
    }

    /** The record id of the url goes into the record; an id in the body must be the same. */
    public static void validateRequestId(RequestData requestData, String idName, String resourceId)
            throws InvalidRequestDataException {
        if (StringUtils.isEmpty(resourceId)) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_RECORD_ID, idName, "record id missing in url");
        }
        Object id = requestData.get(idName);
        if (id == null) {
            requestData.getData().put(idName, toId(resourceId));
        } else if (!resourceId.equals(id.toString())) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_RECORD_ID, idName, "id differs from url");
        }
    }
}
