/*
 * Catalogue of api errors. Each constant pairs a numeric code with a message and renders itself as
 * the JSON error body; the numbers run 1001 to 1014, 2001 to 2002, and 5000.
 */
package com.rennero.smart.api.util;

/**
 * Error codes of the smart api. Each error renders as the JSON error body the api answers with.
 */
public final class APIErrorCodes {

    private APIErrorCodes() {
    }

    public enum Errors {
        INVALID_REQUEST_DATA(1001, "Invalid request data"),
        INVALID_JSON(1002, "Invalid JSON"),
        JSON_OBJECT_EXPECTED(1003, "JSON object expected"),
        JSON_ARRAY_EXPECTED(1004, "JSON array expected"),
        INVALID_SEARCH_PARAM(1005, "Invalid search parameter"),
        INVALID_FIELD(1006, "Invalid field"),
        INVALID_ORDER_BY(1007, "Invalid order by field"),
        INVALID_RECORD_ID(1008, "Invalid record id"),
        VALIDATION_FAILED(1009, "Validation failed"),
        EMPTY_VALUE(1010, "Value required"),
        NO_RECORDS(1011, "No records available"),
        RESOURCE_NOT_FOUND(1012, "Resource not found"),
        METHOD_NOT_ALLOWED(1013, "Method not allowed"),
        UNAUTHORIZED(1014, "Unauthorized"),
        DUPLICATE_KEY_FOUND(2001, "Duplicate key found"),
        GENERIC_DATABASE_ERROR(2002, "Database error"),
        INTERNAL_PROCESSING_ERROR(5000, "Internal processing error");

        /**
         * Written unquoted as a JSON number in the body.
         */
        private final int code;
        private final String message;

        Errors(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        /** The JSON error body with the given field and description (either may be empty). */
        public String toJSONString(String field, String description) {
            // For RESOURCE_NOT_FOUND with field "id" the output is
            // {"error":{"code":1012,"message":"Resource not found","field":"id"}}. A null or empty
            // field or description is left out, and all text is escaped by APIUtils.quote.
            StringBuilder sb = new StringBuilder(128);
            sb.append("{\"error\":{\"code\":").append(code)
              .append(",\"message\":").append(APIUtils.quote(message));
            if (field != null && field.length() > 0) {
                sb.append(",\"field\":").append(APIUtils.quote(field));
            }
            if (description != null && description.length() > 0) {
                sb.append(",\"description\":").append(APIUtils.quote(description));
            }
            return sb.append("}}").toString();
        }

        @Override
        public String toString() {
            return toJSONString(null, null);
        }
    }
}
