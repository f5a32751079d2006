/*
 * Unchecked exception that carries only a message; no throws clause is needed.
 */
package com.rennero.stockmanagement.exception;

public class ObjectNotFoundException extends RuntimeException {

    public ObjectNotFoundException(String message) {
        super(message);
    }
}
