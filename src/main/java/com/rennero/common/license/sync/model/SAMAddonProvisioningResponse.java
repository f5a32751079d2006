/*
 * Reads SAM's reply to the addon provisioning sync. The accessor names make the JSON keys status
 * and error_message, and unknown keys are ignored. Both values stay null when absent, so callers
 * must allow for a null status.
 */
package com.rennero.common.license.sync.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of SAM to the addon provisioning sync: status "success" or "failure".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SAMAddonProvisioningResponse {

    private String status = null;
    private String errorMessage = null;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError_message() {
        return errorMessage;
    }

    public void setError_message(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
