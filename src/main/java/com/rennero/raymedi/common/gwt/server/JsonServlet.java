package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.gwt.client.Result;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * jsonServlet.view and jsonReadServlet.view: the rows of the query the
 * request names (see ServerRead) as {columnNames, data} or, for several
 * queries, {multidata: {id: rows}}; with ASMAP=TRUE the first two columns as
 * {data: {key: value}}. A failed read answers {error}.
 */
public class JsonServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger("JsonServlet.class");

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HashMap m = RequestParams.getParameters(request);
		// the signed-in user, for the queries about the user (userLoginId)
		m.put("login_user", request.getRemoteUser());
		HashMap answer;
		ServerRead reader = new ServerRead();
		Result r = reader.getResult(m);
		if (r == null) {
			answer = new HashMap();
			answer.put("error", "Unable to read the data of the request");
		} else if ("TRUE".equalsIgnoreCase((String) m.get("ASMAP"))) {
			answer = ServerRead.toMap(r, (String) m.get("DATA_TYPES"), (String) m.get("KEY_CONSTANTS"));
		} else {
			answer = new HashMap();
			if (r.getMultiData() != null) {
				answer.put("multidata", r.getMultiData());
			} else {
				answer.put("columnNames", r.getColumnNames());
				answer.put("data", r.getData());
			}
		}
		if (answer.get("error") != null) {
			logger.log(Level.WARNING, "no data for the request " + m);
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(RequestParams.toJson(answer));
	}
}
