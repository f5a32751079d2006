/*
 * Holds a fetched POSData value together with a status of COMPLETE or RESUME; both fields stay
 * null until set.
 */
package com.rennero.posdata.model;

public class DataFetchResult {
    private Status status;
    private POSData data;

    public static enum Status {
        COMPLETE, RESUME
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public POSData getData() {
        return data;
    }

    public void setData(POSData data) {
        this.data = data;
    }
}
