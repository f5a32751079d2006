/*
 * Carries a forecourt controller failure along with an ExceptionType that sorts it as a
 * connection, I/O, date parse or number format problem.
 */
package com.rennero.fcc;

/**
 * A failure talking to the forecourt controller.
 */
public class FccClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum ExceptionType {
        CONNECT, IO_EXCEPTION, DATE_PARSE_EXCEPTION, NUMBER_FORMAT_EXCEPTION
    }

    private final ExceptionType exceptionType;

    public FccClientException(ExceptionType exceptionType, String message) {
        super(message);
        this.exceptionType = exceptionType;
    }

    /**
     * Returns the constant's name, such as "IO_EXCEPTION", so callers can report the type as plain
     * text.
     */
    public String getExceptionTypeValue() {
        return exceptionType.name();
    }
}
