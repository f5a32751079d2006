/*
 * Carries an error code plus an optional field and description. The three shorter constructors
 * pass nulls to the four-argument one, which builds the exception message. toJSONString hands the
 * field and description to the error code to build the response body.
 */
package com.rennero.smart.api.metamodel;

import com.rennero.smart.api.util.APIErrorCodes;

/**
 * Request data the api can not accept; answered with the error body of its error code.
 */
public class InvalidRequestDataException extends Exception {

    private static final long serialVersionUID = 1L;

    private final APIErrorCodes.Errors error;
    private final String field;
    private final String description;

    public InvalidRequestDataException(APIErrorCodes.Errors error) {
        this(error, null, null, null);
    }

    public InvalidRequestDataException(APIErrorCodes.Errors error, Throwable cause) {
        this(error, null, null, cause);
    }

    public InvalidRequestDataException(APIErrorCodes.Errors error, String field, String description) {
        this(error, field, description, null);
    }

    public InvalidRequestDataException(APIErrorCodes.Errors error, String field, String description, Throwable cause) {
        // The message is the error message, then the field and then the description, each preceded
        // by a space when present. For example, message M with field "age" and description
        // "unknown attribute" gives "M age unknown attribute", and without a field it gives "M
        // unknown attribute".
        super(error.getMessage() + (field == null ? "" : " " + field) + (description == null ? "" : " " + description), cause);
        this.error = error;
        this.field = field;
        this.description = description;
    }

    public APIErrorCodes.Errors getError() {
        return error;
    }

    public String toJSONString() {
        return error.toJSONString(field, description);
    }
}
