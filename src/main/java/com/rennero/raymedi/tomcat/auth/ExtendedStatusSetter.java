/*
 * Declares the request and session attribute key for login-failure messages, plus a method that
 * copies a user's pending status onto a request.
 */
package com.rennero.raymedi.tomcat.auth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ExtendedStatusSetter {
    public static final String LOGIN_FAILURE_MESSAGE_ATTR =
        "com.rennero.raymedi.tomcat.auth.LOGIN_FAILURE_MESSAGE";

    public void setExtendedStatus(String username, HttpServletRequest request, HttpServletResponse response);
}
