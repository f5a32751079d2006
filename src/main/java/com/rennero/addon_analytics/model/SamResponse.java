package com.rennero.addon_analytics.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of SAM to an analytics post: status "success" when the figures are taken.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SamResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
