package com.rennero.posdata.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One table of a POS data push: its name, how many rows went and the last delta timestamp sent.
 */
public class POSData {

    private String table;

    private long rowCount;

    private long timestamp;

    private Map<String, Object> params = new HashMap<>();

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
