package com.rennero.smart.api.security;

import com.rennero.smart.api.multitenant.Tenant;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells who an api request is made by and for which tenant; config.yml can name another implementation
 * (securityHandler).
 */
public interface APISecurity {

    /** The login id of the request's user, null when unknown. */
    String getLoginId(HttpServletRequest request);

    /** The tenant the request is served for, null for the single tenant of the app. */
    Tenant getTenant(HttpServletRequest request);
}
