package com.rennero.whatsnow.servlet;

import com.rennero.common.rfw.util.APIErrorCodes;
import com.rennero.whatsnow.util.MOTMHelper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>The controller endpoint for all MOTM API requests.
 * </p>
 */
public class SmartMOTMAPIServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("SmartMOTMAPIServlet.class");
    private static final Integer CREATE = 1;
    private static final Integer READ = 2;
    private static final Integer UPDATE = 3;
    private static final Integer DELETE = 4;

    /**
     * <p>Processes GET requests.</p>
     *
     * @param request Browser request
     * @param response Response to the request
     *
     * @throws IOException
     * @throws ServletException
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(READ, request, response);
    }

    /**
     * <p>Processes POST requests.</p>
     *
     * @param request Browser request
     * @param response Response to the request
     *
     * @throws IOException
     * @throws ServletException
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(CREATE, request, response);
    }

    /**
     * <p>Processes PUT requests.</p>
     *
     * @param request Browser request
     * @param response Response to the request
     *
     * @throws IOException
     * @throws ServletException
     */
    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(UPDATE, request, response);
    }

    /**
     * <p>Processes DELETE requests.</p>
     *
     * @param request Browser request
     * @param response Response to the request
     *
     * @throws IOException
     * @throws ServletException
     */
    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(DELETE, request, response);
    }

    /**
     * <p>Performs request processing.</p>
     *
     * @param request Browser request
     * @param response Response to the request
     *
     * @throws IOException
     * @throws ServletException
     */
    private void processRequest(final int type, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Skips past the servlet path and the slash after it. For URI "/app/motm/report/5" and
        // servlet path "/motm", m = 4 + 5 + 1 = 10, so the remainder is "report/5".
        int m = request.getRequestURI().indexOf(request.getServletPath());

        m = m + request.getServletPath().length() + 1;
        // An empty remainder splits to one empty element, while "/" splits to an empty array; only
        // the latter reaches the final 400 branch.
        String[] apiParam = request.getRequestURI().substring(m).split("/");
        int apiParamLen = apiParam.length;
        LOGGER.log(Level.INFO, " type of request :: " + type);
        if (apiParamLen > 0) {
            // Set before the helper runs so that any body it writes is sent as JSON.
            response.setContentType("application/json");
            try {
                if (apiParam[0] != null) {
                    String oprType = null;
                    MOTMHelper smartMob = new MOTMHelper();
                    
                    	// Only the first path segment, trimmed, is passed as the operation type.
                    	// Later segments are not forwarded from here.
                    	oprType = apiParam[0].trim();
                        smartMob.processRequest(request, response, type, oprType);
                       
                    LOGGER.log(Level.INFO, " reportId :: " + apiParam[0] + " :::: Processed");
                } else {
                    LOGGER.log(Level.INFO, " reportId :: " + apiParam[0]);
                    response.getWriter().write(APIErrorCodes.Errors.INVALID_REQUEST.toString());
                }
            } catch (NumberFormatException e) {
                // NumberFormatException must stay ahead of RuntimeException, its superclass, or
                // this catch would not compile. It answers with an error code in the body rather
                // than an HTTP status.
                LOGGER.log(Level.INFO, " Invalid reportId :: " + apiParam[0]);
                LOGGER.log(Level.INFO, " Exception :: ", e);
                response.getWriter().write(APIErrorCodes.Errors.INVALID_REPORT_ID.toString());
            } catch (RuntimeException e) {
                // Any other failure becomes a plain 400, with details only in the log.
                LOGGER.log(Level.INFO, " Exception :: ", e);
                response.sendError(400, "Invalid request");
            } catch (Exception e) {
                LOGGER.log(Level.INFO, " Exception :: ", e);
                response.sendError(400, "Invalid request");
            }
        } else {
            response.sendError(400, "Invalid request");
        }
    }
}
