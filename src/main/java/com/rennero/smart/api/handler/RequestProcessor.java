package com.rennero.smart.api.handler;

import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;

/**
 * Handler of api requests; a resource names one class per method (readHandler, createHandler, ...).
 */
public interface RequestProcessor {

    void processRequest(APIRequest request, APIResponse response);
}
