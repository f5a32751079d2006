/*
 * Binds one table's push answer from JSON: snake_case keys such as table_name map to the camelCase
 * fields, and keys not listed here are ignored.
 */
package com.rennero.posdata.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The InStock server's answer for one table of a POS data push.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataPushResponse {

    @JsonProperty("table_name")
    private String tableName;

    /**
     * Primitive longs: a missing record_count or timestamp leaves 0, not null, so an absent value
     * cannot be told apart from a real zero.
     */
    @JsonProperty("record_count")
    private long recordCount;

    @JsonProperty("timestamp")
    private long timestamp;

    /**
     * Both status fields are plain text, and this class sets no allowed values for them.
     */
    @JsonProperty("status")
    private String status;

    @JsonProperty("status_message")
    private String statusMessage;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public long getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(long recordCount) {
        this.recordCount = recordCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
