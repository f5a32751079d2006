/*
 * Extends Tomcat's form authenticator so that, before the usual error page forward, any failure
 * message stored for the submitted j_username is moved onto the request and session. A message is
 * found only if it was stored under exactly that username string.
 */
package com.rennero.raymedi.tomcat.auth;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.authenticator.FormAuthenticator;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.tomcat.util.descriptor.web.LoginConfig;

public class ExtendedStatusFormAuthenticator extends FormAuthenticator {

    protected static final String info =
        "com.ofc.tomcat.ExtendedStatusFormAuthenticator/1.0";

    public String getInfo(){
        return info;
    }

    protected void forwardToErrorPage(Request request, HttpServletResponse response,
                                      LoginConfig config) throws IOException
    {
        // Read from the raw form parameter, which is the key AuthUtil looked messages up by.
        String username = request.getParameter("j_username");

        System.out.println("ExtendedStatusFormAuthenticator: username="+username);
        // Make extended status available to the error page
        AuthUtil.setExtendedStatus(username,request.getRequest(), response);
        System.out.println("ExtendedStatusFormAuthenticator:errormesg="+request.getAttribute("com.rennero.raymedi.tomcat.auth.LOGIN_FAILURE_MESSAGE"));
        System.out.println("ExtendedStatusFormAuthenticator:errorpage="+config.getErrorPage());
        // Runs after setExtendedStatus, so the error page already sees the message.
        super.forwardToErrorPage(request,response,config);
    }
}
