/*
 * Maps the JSON of a queued stock update status: complete, data and transaction_id bind to the
 * fields below, and unknown JSON keys are skipped when reading.
 */
package com.rennero.posdata.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Status of the queued stock updates, sent to the InStock server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BulkUpdateStatus {

    @JsonProperty("complete")
    private boolean complete;

    /**
     * JSON object keys are strings, so Jackson converts each key to a Long when reading; a key
     * that is not a number makes reading fail.
     */
    @JsonProperty("data")
    private Map<Long, String> data;

    @JsonProperty("transaction_id")
    private Integer transactionId;

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public Map<Long, String> getData() {
        return data;
    }

    public void setData(Map<Long, String> data) {
        this.data = data;
    }

    public Integer getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Integer transactionId) {
        this.transactionId = transactionId;
    }
}
