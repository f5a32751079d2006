/*
 * Wraps the servlet response so api code can write its JSON body through one lazily created
 * serializer, and send error answers. The error overloads narrow down to sendErrorResponse(int,
 * String), which clears any unsent output before writing the error body.
 */
package com.rennero.smart.api.core;

import com.rennero.smart.api.serializer.JSONWriter;
import com.rennero.smart.api.serializer.SerializerInterface;
import com.rennero.smart.api.util.APIErrorCodes;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response of an api request: a JSON serializer over the body and the error answers.
 */
public class APIResponse extends HttpServletResponseWrapper {

    private static final Logger LOGGER = Logger.getLogger("APIResponse.class");

    /**
     * Created on first use over getWriter() and then reused, so all body output goes through one
     * JSONWriter.
     */
    private SerializerInterface serializer;

    public APIResponse(HttpServletResponse response) {
        super(response);
    }

    public SerializerInterface getSerializer() throws IOException {
        if (serializer == null) {
            serializer = new JSONWriter(getWriter());
        }
        return serializer;
    }

    public void sendErrorResponse(APIErrorCodes.Errors error) {
        // Errors without an explicit status are sent as 400 Bad Request.
        sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, error);
    }

    public void sendErrorResponse(int status, APIErrorCodes.Errors error) {
        sendErrorResponse(status, error.toString());
    }

    /** Answers with the status and the JSON error body, replacing what was not yet sent. */
    public void sendErrorResponse(int status, String body) {
        try {
            // resetBuffer throws IllegalStateException once the response is committed, so the
            // buffer is cleared only before that point; a committed response gets the error body
            // appended to what was already sent.
            if (!isCommitted()) {
                resetBuffer();
            }
            setStatus(status);
            getWriter().write(body);
            getWriter().flush();
        } catch (IOException | IllegalStateException e) {
            LOGGER.log(Level.SEVERE, "Exception while sending error response", e);
        }
    }
}
