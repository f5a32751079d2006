/*
 * Routes each api request. init loads the api definitions once. service matches the path against
 * /vN/resource, stores the version, method, resource, tenant and login id as request attributes,
 * lets APIRequest choose the handler, then calls that handler by reflection. Every failure is
 * answered as a JSON error through APIResponse: 404 for an unknown path or resource, 400 for bad
 * request data, 405 when no handler is set and 500 when the handler cannot be run.
 */
package com.rennero.smart.api.servlet;

import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResource;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.security.APISecurity;
import com.rennero.smart.api.util.APIDefaults;
import com.rennero.smart.api.util.APIErrorCodes;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Entry of the smart api (/api/vN/resource[/id]): loads the api definitions at start-up and hands each request
 * to the handler class its resource names for the method.
 */
public class SmartAPIServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger("SmartAPIServlet.class");

    /**
     * For /v1/items/42, group 1 is "v1" and group 2 is "items"; the pattern ignores anything after
     * the resource, which stays in PATH_INFO.
     */
    private static final Pattern API_PATH = Pattern.compile("^/(v\\d+)/([^/]+)");

    @Override
    public void init() throws ServletException {
        // A product name that is already set takes priority over the productName init parameter.
        if (SetupConfig.PRODUCT_NAME == null) {
            SetupConfig.PRODUCT_NAME = getInitParameter("productName");
        }
        APIDefaults.initAPI();
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType("application/json");
        APIResponse apiResponse = new APIResponse(response);
        String pathInfo = request.getPathInfo();
        // A null path info, as for a request to the servlet root, is matched as empty text and
        // ends in 404.
        Matcher matcher = API_PATH.matcher(pathInfo == null ? "" : pathInfo);
        if (!matcher.find() || APIResource.getResource(matcher.group(1), matcher.group(2), null) == null) {
            apiResponse.sendErrorResponse(HttpServletResponse.SC_NOT_FOUND, APIErrorCodes.Errors.RESOURCE_NOT_FOUND);
            return;
        }
        APISecurity security = APIDefaults.getAPISecurity();
        // The tenant and login id come from whichever APISecurity APIDefaults supplies;
        // SmartAPISecurity, for one, gives a null tenant.
        request.setAttribute("PATH_INFO", pathInfo);
        request.setAttribute("API_VERSION", matcher.group(1));
        request.setAttribute("HTTP_METHOD", request.getMethod());
        request.setAttribute("API_RESOURCE", matcher.group(2));
        request.setAttribute("TENANT", security.getTenant(request));
        request.setAttribute("LOGIN_ID", security.getLoginId(request));

        APIRequest apiRequest = new APIRequest(request);
        try {
            apiRequest.init();
        } catch (InvalidRequestDataException irde) {
            LOGGER.log(Level.INFO, "Invalid request " + pathInfo, irde);
            apiResponse.sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, irde.toJSONString());
            return;
        }
        String handler = apiRequest.getRequestHandlerClass();
        if (StringUtils.isEmpty(handler)) {
            apiResponse.sendErrorResponse(HttpServletResponse.SC_METHOD_NOT_ALLOWED, APIErrorCodes.Errors.METHOD_NOT_ALLOWED);
            return;
        }
        try {
            // The handler needs a public no-argument constructor and a public method, named by the
            // request, that takes (APIRequest, APIResponse). An exception thrown inside that
            // method arrives wrapped in InvocationTargetException, which is a
            // ReflectiveOperationException, so it also yields 500.
            Object processor = Class.forName(handler).newInstance();
            processor.getClass().getMethod(apiRequest.getRequestHandlerMethod(), APIRequest.class, APIResponse.class)
                     .invoke(processor, apiRequest, apiResponse);
        } catch (ReflectiveOperationException e) {
            LOGGER.log(Level.SEVERE, "Could not run handler " + handler + " for " + pathInfo, e);
            apiResponse.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
        }
    }
}
