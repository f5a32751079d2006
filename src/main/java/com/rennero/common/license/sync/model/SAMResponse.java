/*
 * Receives SAM's reply; ignoreUnknown lets extra keys pass without failing the read, and the
 * setters take the keys status, message and invalid_users.
 */
package com.rennero.common.license.sync.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of SAM to the employee and outlet/group syncs: status "1" on success, "0" on failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SAMResponse {

    private String status = null;
    private String message = null;
    /**
     * Entries SAM lists as invalid users, from the invalid_users key; null when the reply lacks
     * it.
     */
    private List<String> invalidUsers = null;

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

    public List<String> getInvalid_users() {
        return invalidUsers;
    }

    public void setInvalid_users(List<String> invalidUsers) {
        this.invalidUsers = invalidUsers;
    }
}
