package com.rennero.raymedi.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * The HTTP request the current thread is serving (set by the request
 * filters, cleared when the request is done).
 */
public final class CurrentThreadUtil {

    private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

    private CurrentThreadUtil() {
    }

    public static void setHttpServletRequest(HttpServletRequest request) {
        if (request == null) {
            currentRequest.remove();
        } else {
            currentRequest.set(request);
        }
    }

    public static HttpServletRequest getHttpServletRequest() {
        return currentRequest.get();
    }
}
