/*
 * Checked exception for database failures that carries an APIErrorCodes error.
 */
package com.rennero.smart.api.db;

import com.rennero.smart.api.util.APIErrorCodes;

/**
 * A failure while reading or writing the database.
 */
public class DataAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    private final APIErrorCodes.Errors error;

    public DataAccessException(String message) {
        this(message, APIErrorCodes.Errors.GENERIC_DATABASE_ERROR, null);
    }

    public DataAccessException(String message, Throwable cause) {
        this(message, APIErrorCodes.Errors.GENERIC_DATABASE_ERROR, cause);
    }

    /**
     * The constructors without an error code pass GENERIC_DATABASE_ERROR, so getError is only null
     * when a caller passes null here.
     */
    public DataAccessException(String message, APIErrorCodes.Errors error, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public APIErrorCodes.Errors getError() {
        return error;
    }
}
