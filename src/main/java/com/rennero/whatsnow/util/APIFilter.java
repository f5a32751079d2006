/*
 * Guards API requests. It checks the Requested-With app id and the X-Auth-Token header against the
 * session or the token service, and stores the resolved login id on the session. Each outcome is
 * recorded through AuditUtil on a connection opened per request. A boolean flag collects any
 * rejection, and only while it stays true is the chain run, timed and audited. Rejections answer
 * 403, validation exceptions answer 500, and the connection is closed in the finally block.
 */
package com.rennero.whatsnow.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.CurrentThreadUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.mauth.util.TokenFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class APIFilter implements Filter {

    private static final Logger LOGGER = Logger.getLogger("APIFilter.class");

    @Override
    public void init(FilterConfig config) throws ServletException {
        //Invoked by web container before starting the application.
    }

    @Override
    public void destroy() {
        //Invoked by the web container before destroying the filter.
    }

    /**
     * <p>Validates the app id and auth token of an API request and audits
     * the call. Invalid requests are rejected with an error status.</p>
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // These are declared outside the try so that the audit calls in the catch block and after
        // the chain can still read them.
        String service = null;
        String UserId = null;
        String requestedWith = null;
        String client_token = null;
        StringBuilder params = new StringBuilder("");
        // Opened once per request and shared by every audit call.
        Connection con = null;
        String templateId = null;
        String userquery = null;
        String dsname =null;
        
        try {
            // Set false by any rejection or validation error; while it is false the chain is
            // skipped and no processed audit row is written.
            boolean flg = true;
            String message = null;
            con = ConnectionUtil.getConnection();
            if (request instanceof HttpServletRequest) {
                HttpServletRequest hreq = (HttpServletRequest) request;
                HttpServletResponse hres = (HttpServletResponse) response;
                // getSession() creates a session when none exists, so a first call has no LOGIN_ID
                // or SESSION_TOKEN_ID and takes the token service path.
                HttpSession session = hreq.getSession();
                
                String login_id = (String) session.getAttribute("LOGIN_ID");
                String session_token = (String) session.getAttribute("SESSION_TOKEN_ID");
              
                client_token = hreq.getHeader("X-Auth-Token");
                requestedWith= hreq.getHeader("Requested-With");
                templateId = hreq.getParameter("templateid");
                userquery = hreq.getParameter("userquery");
                dsname = hreq.getParameter("dsname");
                // The service name is the last URI segment with a leading slash, e.g.
                // /api/motm/Logout gives /Logout. String.split drops trailing empty strings, so a
                // URI made only of slashes yields no segments, and the length check then leaves
                // service null.
                String[] apiParam = hreq.getRequestURI().split("/");
                int apiParamLen = apiParam.length;
                if(apiParamLen >0 ){
                    service = "/"+apiParam[apiParamLen - 1];
                }
               
                try {
                	 // Only the presence of each token is logged, not its value.
                	 LOGGER.log(Level.INFO,"session Token present "+(session_token != null));
                	 LOGGER.log(Level.INFO,"client_token present "+(client_token != null));
                    int appId = -1;
                    if(null == requestedWith || requestedWith.trim().length() == 0){
                        message = "Invalid Mobile App Id";
                        LOGGER.log(Level.INFO, message);
                        AuditUtil.auditAppService(con, null, requestedWith, client_token, service, templateId, userquery, message, null);
                        hres.sendError(HttpServletResponse.SC_FORBIDDEN, message);
                        flg = false;
                    }
                    // The app id must be numeric; a non-numeric header throws here and lands in
                    // the catch below, which answers 500.
                    appId = Integer.parseInt(requestedWith);
                    // The literal token -1 is refused with 403 before any lookup.
                    if("-1".equalsIgnoreCase(client_token) ){
                        message = "Invalid/expired token";
                        LOGGER.log(Level.INFO, message);
                        AuditUtil.auditAppService(con, null, requestedWith, client_token, service, templateId, userquery, message, null);
                        hres.sendError(HttpServletResponse.SC_FORBIDDEN, message);
                        flg = false;
                    }         
                   
                        // A client-supplied dsname is stored on the session only for the WR-DE
                        // product; other products ignore the parameter.
                        if (SetupConfig.PRODUCT_NAME != null) {
                            String baseProduct = SetupConfig.PRODUCT_NAME.trim().toUpperCase();
                            if ("WR-DE".equalsIgnoreCase(baseProduct) && null != dsname) {
                            	
                            	 LOGGER.log(Level.INFO, "Dsname from client :: " +dsname);
                                session.setAttribute("dsname", dsname);
                            }
                        }
                        // Without a session token, the token service resolves the client token to
                        // a user id for this app id. A hit is cached in the session as LOGIN_ID,
                        // while a miss or a missing header is refused with 403.
                        if (null == session_token) {
                            if(null != client_token) {
                                UserId = TokenFactory.getTokenFactoryInstance().getUserId(client_token,appId);
                                LOGGER.log(Level.INFO,"userID"+UserId);
                                if(null!=UserId) {
                                    session.setAttribute("LOGIN_ID", UserId);
                                }else {
                                    message = "Invalid/expired token";
                                    LOGGER.log(Level.INFO, message);
                                    AuditUtil.auditAppService(con, UserId, requestedWith, client_token, service, templateId, userquery, message, null);
                                    hres.sendError(HttpServletResponse.SC_FORBIDDEN, message);
                                    flg = false;
                                }
                            }else {
                                message = "Invalid/expired token";
                                LOGGER.log(Level.INFO, message);
                                AuditUtil.auditAppService(con, null, requestedWith, client_token, service, templateId, userquery, message, null);
                                hres.sendError(HttpServletResponse.SC_FORBIDDEN, message);
                                flg = false;
                            }
                        }else if (!session_token.equals(client_token)) {
                            message = "Invalid/expired token";
                            LOGGER.log(Level.INFO, message);
                            AuditUtil.auditAppService(con, null, requestedWith, client_token, service, templateId, userquery, message, null);
                            hres.sendError(HttpServletResponse.SC_FORBIDDEN, message);
                            flg = false;
                        }else{
                            UserId = login_id;
                            session.setAttribute("LOGIN_ID", login_id);
                        }
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Exception while validating API token " + e);
                    AuditUtil.auditAppService(con, login_id, requestedWith, client_token, service,templateId, userquery, "Internal server error", null);
                    hres.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal server error");
                    flg = false;
                }

                // The request is handed to CurrentThreadUtil whether or not validation passed.
                CurrentThreadUtil.setHttpServletRequest(hreq);
                // Parameters are collected for the audit row as name=value; pairs, e.g. a=1&b=2
                // gives a=1;b=2;. getParameter keeps only the first value of a repeated name, and
                // Logout calls skip this step.
                if(!"/Logout".equals(service)) {
                    Enumeration <String> reqParams = hreq.getParameterNames();
                    while (reqParams.hasMoreElements()) {
                        String paraName = reqParams.nextElement();
                        params.append(paraName).append("=").append(hreq.getParameter(paraName)).append(";");
                    }
                }
            }
            if(flg) {
                // t1 and t2 bracket the downstream processing and become the request and response
                // times of the audit row.
                Timestamp t1 = AuditUtil.getCurrentDate();
                chain.doFilter(request, response);
                Timestamp t2 = AuditUtil.getCurrentDate();
                // Logout calls get no processed audit row.
                if(!"/Logout".equals(service)) {
                    AuditUtil.auditAppService(con, UserId, requestedWith, client_token, service, templateId, userquery, "processed", params.toString(), t1, t2);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in API filter", e);
            // Once the response is committed, the exception is only logged, because a
            // ServletException could no longer change the status already sent.
            if (!response.isCommitted()) {
                throw new ServletException(e);
            }
        } finally {
            if (con != null) {
                try {
                    con.close();
                    con = null;
                } catch (SQLException ex) {
                    LOGGER.log(Level.INFO, "SQL Exception occurred while closing connection", ex);
                }
            }
        }
    }
}
