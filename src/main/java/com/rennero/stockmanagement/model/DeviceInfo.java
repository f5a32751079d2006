/*
 * Holds four strings describing a device and its user, bound to snake_case JSON keys; every
 * accessor just stores or returns the value, and any key left out of the JSON leaves its field
 * null.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * ignoreUnknown drops JSON keys with no matching field instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfo {

    @JsonProperty("device_uuid")
    private String deviceUUID;

    /**
     * Kept as received; no values are checked.
     */
    @JsonProperty("requested_with")
    private String requestedWith;

    @JsonProperty("device_model_name")
    private String deviceModelName;

    @JsonProperty("user_name")
    private String userName;

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getRequestedWith() {
        return requestedWith;
    }

    public void setRequestedWith(String requestedWith) {
        this.requestedWith = requestedWith;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
