/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.rennero.stockmanagement.exception;

public class BadParameterException extends RuntimeException {

    public BadParameterException(String message) {
        super(message);
    }
}
