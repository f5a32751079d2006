/*
 * Saves posted data: the map parameter is parsed from JSON and routed either to
 * MFWServiceImpl.saveData or to runQueries, and the resulting map is written back as JSON.
 */
package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.mfw.server.MFWServiceImpl;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * jsonWriteServlet.view: map=&lt;JSON&gt;. A map with savedata is a master save,
 * done by MFWServiceImpl.saveData, whose answer map is written back as JSON;
 * a map with queries (and no savedata) runs those statements in one
 * transaction and answers {result} or {error}.
 */
public class JsonWriteServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger("JsonWriteServlet.class");

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HashMap params = RequestParams.getParameters(request);
		String json = (String) params.get("map");
		HashMap answer;
		// Without a map parameter nothing is saved and only an error is answered.
		if (json == null) {
			answer = new HashMap();
			answer.put("error", "No data to save");
		} else {
			HashMap m = RequestParams.fromJson(json);
			// Only a map lacking savedata whose queries is a list runs raw statements; everything
			// else, even a map with neither key, goes to saveData.
			if (m.get("savedata") == null && m.get("queries") instanceof ArrayList) {
				answer = runQueries(m);
			} else {
				answer = new MFWServiceImpl().saveData(m);
			}
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(RequestParams.toJson(answer));
	}

	private HashMap runQueries(HashMap m) {
		HashMap answer = new HashMap();
		ArrayList queries = (ArrayList) m.get("queries");
		String db = (String) m.get("db");
		Connection con = null;
		try {
			// A blank db or the literal text null uses the default connection.
			con = db != null && db.trim().length() > 0 && !"null".equals(db)
					? ConnectionUtil.getConnection(db) : ConnectionUtil.getConnection();
			// Auto-commit is off so all statements commit together; if the third of five fails,
			// the rollback undoes the first two.
			con.setAutoCommit(false);
			for (Object q : queries) {
				DatabaseUtil.executeQuery(con, (String) q);
			}
			con.commit();
			answer.put("result", "success");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "exception", e);
			try {
				if (con != null) {
					con.rollback();
				}
			} catch (Exception e2) {
				logger.log(Level.SEVERE, "exception", e2);
			}
			// Exceptions without a message still yield a readable error.
			answer.put("error", e.getMessage() == null ? "Error while saving" : e.getMessage());
		} finally {
			// The connection is closed whether the batch committed or rolled back.
			DatabaseUtil.closeConnection(con);
		}
		return answer;
	}
}
