/*
 * Serves the API's Swagger description: each GET derives the service URL from the context path,
 * and SwaggerUtil writes the document straight to the response writer.
 */
package com.rennero.smart.api.servlet;

import com.rennero.smart.api.util.SwaggerUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SmartSwaggerServlet extends HttpServlet {
	private static final Logger LOGGER = Logger.getLogger("ResetServlet.class");

	 @Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// setDebug is called only for debug=true; other requests make no call and so never switch
		// debug off.
		boolean isDebug = "true".equalsIgnoreCase(request.getParameter("debug"));
		if (isDebug) {
			SwaggerUtil.setDebug(isDebug);
		}
		try {
			String serviceURL = request.getContextPath() + "/api";
			PrintWriter writer = response.getWriter();
			response.addHeader("Access-Control-Allow-Origin", "*");
			SwaggerUtil.getAsSwagger(serviceURL, writer);
			writer.flush();
		 
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (IOException e) {
			LOGGER.log(Level.INFO, "Exception while getting swagger", e);
			throw e;
		}
	}
 
}
