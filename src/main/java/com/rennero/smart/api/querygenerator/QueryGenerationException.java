package com.rennero.smart.api.querygenerator;

/**
 * A query that can not be made from a segment definition and the request.
 */
public class QueryGenerationException extends Exception {

    private static final long serialVersionUID = 1L;

    public QueryGenerationException(String message) {
        super(message);
    }

    public QueryGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
