/*
 * Carries one counting submission bound to the JSON keys device_id, user_id and data, where data
 * is a list of CountingData entries; the getters and setters store and return values as given,
 * with no checks.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CountingDataRequest {
    /** Which device has done the counting. */
    @JsonProperty("device_id")
    private String deviceId;

    /** Which userId is doing the counting. */
    @JsonProperty("user_id")
    private String userId;

    /** All product related data. */
    @JsonProperty("data")
    private List<CountingData> data;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns the held list itself, or null when the data key was absent.
     */
    public List<CountingData> getData() {
        return data;
    }

    public void setData(List<CountingData> data) {
        this.data = data;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
