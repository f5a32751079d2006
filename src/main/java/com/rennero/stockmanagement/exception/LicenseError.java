/*
 * An Error with a message, so catch (Exception) blocks do not intercept it.
 */
package com.rennero.stockmanagement.exception;

public class LicenseError extends Error {

    public LicenseError(String message) {
        super(message);
    }
}
