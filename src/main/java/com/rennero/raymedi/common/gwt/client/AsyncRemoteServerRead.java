/*
 * Builds a POST body from a request map and sends it to the JSON servlet without waiting; the
 * answer is parsed into a Result and passed to the one callback field. The getResult and getMap
 * variants only fill the map before calling send. The callback is read only when the answer
 * arrives, and with none set, answers and errors are dropped.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Remote Server Database Reader that does not wait for the answer: the
 * result is handed to the callback.
 */
public class AsyncRemoteServerRead implements AsyncDBRead {

	/**
	 * Servlet path the requests go to, prefixed with the context name; setServletView replaces
	 * only the part after it.
	 */
	String servletView = GWTUtil.getContextName() + "jsonServlet.view";

	private AsyncServerReadCallback callback = null;

	public void setServletView(String servletName) {
		this.servletView = GWTUtil.getContextName() + servletName;
	}

	public void setCallback(AsyncServerReadCallback callback) {
		this.callback = callback;
	}

	public void getResult(String query, String variables) {
		HashMap h = new HashMap();
		h.put("query", query);
		send(h, variables);
	}

	public void getResult(String reportId) {
		HashMap h = new HashMap();
		h.put("ajax_id", reportId);
		send(h, null);
	}

	public void getResult(Map map) {
		String db = (String) map.get("db");
		if (!GWTUtil.isNonNullString(db)) {
			// Fills in the TX_SAVE_DB property when db is missing or empty; the caller's map
			// itself is changed.
			map.put("db", GWTUtil.getHQProperty("TX_SAVE_DB"));
		}
		send(map, null);
	}

	public void getMap(String query, String variables) {
		HashMap h = new HashMap();
		h.put("query", query);
		h.put("ASMAP", "TRUE");
		h.put("limit", "-1");
		send(h, variables);
	}

	/**
	 * Adds its keys to the caller's map itself, overwriting any seed, ajax_id, ASMAP or limit
	 * already there.
	 */
	public void getMap(HashMap map, String seed, String ajaxId) {
		map.put("seed", seed);
		map.put("ajax_id", ajaxId);
		map.put("ASMAP", "TRUE");
		map.put("limit", "-1");
		send(map, null);
	}

	private void send(final Map m, String variables) {
		StringBuffer sb = new StringBuffer();
		Iterator i = m.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			Object o = m.get(key);
			String val = o == null ? null : URL.encodeComponent(o.toString());
			// Each pair is prefixed with '&', so the body starts with one; values are URL-encoded,
			// keys are not.
			sb.append('&').append(key).append('=').append(val);
		}
		if (GWTUtil.isNonNullString(variables)) {
			if (!variables.startsWith("&")) {
				sb.append('&');
			}
			sb.append(variables);
		}
		String cache = (String) m.get("cache");
		// Unless cache is set to some value other than disable, the current time is appended so no
		// two request bodies are alike.
		if ((cache == null) || "disable".equalsIgnoreCase(cache)) {
			sb.append("&time=").append(new Date().getTime());
		}

		RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, servletView);
		try {
			rb.sendRequest(sb.toString(), new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					if (callback == null) {
						return;
					}
					String s = response.getText();
					// A non-200 status or a session-expired answer goes to onError without
					// parsing.
					if (response.getStatusCode() != 200 || GWTUtil.IsSessionExpiried(s)) {
						callback.onError();
						return;
					}
					try {
						JSONObject main = (JSONObject) JSONParser.parse(s);
						HashMap h = GWTUtil.getHashMap(main);
						Result r = new Result(h);
						// The sent map rides along so the callback can see which parameters
						// produced the rows.
						r.setRequestData(m);
						callback.onSuccess(r);
					} catch (Throwable e) {
						callback.onError();
					}
				}

				public void onError(Request request, Throwable exception) {
					if (callback != null) {
						callback.onError();
					}
				}
			});
		} catch (Throwable e) {
			if (callback != null) {
				callback.onError();
			}
		}
	}
}
