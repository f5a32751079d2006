/*
 * Carries the outcome of one client call: a success flag, a message and, for last-transaction
 * queries, the parsed transaction. Instances come only from the static factories, since the
 * constructor is private.
 */
package com.rennero.fcc;

public class FccResponse {

    private boolean success;
    private String message;
    private LastTxModel lastTxModel;

    private FccResponse() {

    }

    public static FccResponse error(String message) {

        FccResponse fccResponse = new FccResponse();
        fccResponse.setSuccess(false);
        fccResponse.setMessage(message);
        return fccResponse;
    }

    public static FccResponse error(FccClientException fccClientException) {

        FccResponse fccResponse = new FccResponse();
        fccResponse.setSuccess(false);
        // The message is the exception's type value and its detail message joined by ':'.
        fccResponse.setMessage(fccClientException.getExceptionTypeValue() + ":" + fccClientException.getMessage());
        return fccResponse;
    }

    public static FccResponse success(String message) {
        FccResponse fccResponse = new FccResponse();
        fccResponse.setSuccess(true);
        fccResponse.setMessage(message);
        return fccResponse;
    }

    @Override
    public String toString() {
        // Prints as, e.g., "FCC Response :SUCCESS [login success]"; the bracketed part is left out
        // when message is null.
        return "FCC Response :" + (success ? "SUCCESS" : "ERROR") + (message != null ? " [" + message + "]" : "");
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLastTxModel(LastTxModel lastTxModel) {
        this.lastTxModel = lastTxModel;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public LastTxModel getLastTxModel() {
        return lastTxModel;
    }



}
