/*
 * Acts as a JAX-RS request filter that, when the auth.enabled property reads "true" in any case,
 * requires every non-OPTIONS request to carry an X-Auth-Token header that TokenFactory resolves to
 * a user id. Extraction and resolution are chained in a javaslang Try: a missing token or an empty
 * user id becomes a failure, and its message becomes the body of a 401 response set through
 * abortWith. On success the user id is only logged and the request continues unchanged.
 */
package com.rennero.stockmanagement.controller;

import com.rennero.raymedi.mauth.util.TokenFactory;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaslang.control.Try;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;

public class ApiAuthFilter implements ContainerRequestFilter {
    private static final Logger logger = Logger.getLogger(ApiAuthFilter.class.getName());
    /**
     * Read once at class load; a missing property gives -1, and a non-numeric value makes class
     * initialization fail with NumberFormatException.
     */
    private static int instockProductCode = Integer.parseInt(StockManagementConfig.props().getProperty("instock.product.code", "-1"));

    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        boolean authEnabled = "true".equalsIgnoreCase(StockManagementConfig.props().getOrDefault("auth.enabled", "false").toString());
        // OPTIONS requests, and all requests while auth is off, pass through with no token check.
        if (!"OPTIONS".equals(containerRequestContext.getMethod()) && authEnabled) {
            extractAuthToken(containerRequestContext)
                    .flatMap(this::getUserIdForAuthToken)
                    .onSuccess(userId -> logger.log(Level.INFO, String.format("Auth success for user: %s", userId)))
                    .onFailure(t -> containerRequestContext.abortWith(
                            Response.serverError().status(Response.Status.UNAUTHORIZED).entity(t.getMessage()).build()
                    ));
        }
    }

    private Try<String> extractAuthToken(ContainerRequestContext containerRequestContext) {
        String authToken = containerRequestContext.getHeaderString("X-Auth-Token");
        if (Strings.isNullOrEmpty(authToken)) {
            return Try.failure(new RuntimeException("Auth token is empty/not provided"));
        }
        return Try.success(authToken);
    }

    private Try<String> getUserIdForAuthToken(String authToken) {
        // The configured product code is sent along with the token; a null or empty user id is
        // reported as an invalid or expired token.
        String userId = TokenFactory.getTokenFactoryInstance().getUserId(authToken, instockProductCode);
        if (Strings.isNullOrEmpty(userId)) {
            return Try.failure(new RuntimeException("Invalid/expired auth token"));
        }
        return Try.success(userId);
    }
}
