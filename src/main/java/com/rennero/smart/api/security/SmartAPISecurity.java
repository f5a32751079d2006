package com.rennero.smart.api.security;

import com.rennero.smart.api.multitenant.Tenant;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Default api security: the user logged in to the application (session attribute LOGIN_ID, else the container's
 * remote user); a single tenant.
 */
public class SmartAPISecurity implements APISecurity {

    @Override
    public String getLoginId(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        Object loginId = session == null ? null : session.getAttribute("LOGIN_ID");
        return loginId != null ? loginId.toString() : request.getRemoteUser();
    }

    @Override
    public Tenant getTenant(HttpServletRequest request) {
        return null;
    }
}
