/*
 * Records screen timing entries in the PagePerformance log at INFO level, one line per entry, and
 * answers a success JSON from both GET and POST.
 */
package com.rennero.raymedi.common.gwt.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * logPagePerformance: logs the loading times of the screens, one entry
 * (url, method, module, start, end) as GET parameters or several posted as
 * map={"data": [[url, method, module, start, end], ...]}.
 */
public class LogPagePerformanceServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger("PagePerformance");

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Absent parameters are logged as null rather than rejected.
		log(request.getParameter("url"), request.getParameter("method"),
				request.getParameter("module"), request.getParameter("start"),
				request.getParameter("end"));
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write("{\"result\":\"success\"}");
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HashMap params = RequestParams.getParameters(request);
		String json = (String) params.get("map");
		// Without a map, or when data is not a list, nothing is logged but success is still
		// answered.
		if (json != null) {
			Object data = RequestParams.fromJson(json).get("data");
			if (data instanceof ArrayList) {
				for (Object o : (ArrayList) data) {
					// Each entry of data must itself be a list of up to five values.
					ArrayList row = (ArrayList) o;
					log(get(row, 0), get(row, 1), get(row, 2), get(row, 3), get(row, 4));
				}
			}
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write("{\"result\":\"success\"}");
	}

	private static String get(ArrayList row, int i) {
		// Missing positions and null values become null; a row [url, method, module] logs
		// start=null end=null.
		return row.size() > i && row.get(i) != null ? row.get(i).toString() : null;
	}

	private void log(String url, String method, String module, String start, String end) {
		// All five values go into one line, in the order page, method, module, start, end.
		logger.log(Level.INFO, "page=" + url + " method=" + method + " module=" + module
				+ " start=" + start + " end=" + end);
	}
}
