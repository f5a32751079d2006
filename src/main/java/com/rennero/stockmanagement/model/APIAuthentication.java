package com.rennero.stockmanagement.model;

/**
 * Credentials of this customer for the InStock server: the customer id and its API token.
 */
public class APIAuthentication {

    private String user;

    private String apiToken;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }
}
