package com.rennero.raymedi.common.gwt.server;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reading the requests and writing the answers of the screen framework's
 * servlets. The client posts its parameters as "&amp;name=value..." text (no
 * form content type), so the body is read as well as the request's own
 * parameters.
 */
public class RequestParams {

	private RequestParams() {
	}

	/** @return the request's parameters, the posted text ones included */
	public static HashMap getParameters(HttpServletRequest request) throws IOException {
		HashMap m = new HashMap();
		String ct = request.getContentType();
		boolean form = ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded");
		if ("POST".equalsIgnoreCase(request.getMethod()) && !form) {
			parse(request.getQueryString(), m);
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			java.io.Reader r = request.getReader();
			while ((n = r.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			parse(sb.toString(), m);
		} else {
			Iterator i = request.getParameterMap().entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry e = (Map.Entry) i.next();
				String[] v = (String[]) e.getValue();
				m.put(e.getKey(), v.length > 0 ? v[0] : null);
			}
		}
		return m;
	}

	private static void parse(String s, Map m) throws UnsupportedEncodingException {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			m.put(k, v);
		}
	}

	/** @return the JSON text of a map (nested maps and lists, null kept) */
	public static String toJson(Map m) {
		return toJsonValue(m).toString();
	}

	private static Object toJsonValue(Object o) {
		if (o == null) {
			return JSONObject.NULL;
		}
		if (o instanceof Map) {
			JSONObject j = new JSONObject();
			Iterator i = ((Map) o).entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry e = (Map.Entry) i.next();
				if (e.getKey() != null) {
					j.put(e.getKey().toString(), toJsonValue(e.getValue()));
				}
			}
			return j;
		}
		if (o instanceof Iterable) {
			JSONArray a = new JSONArray();
			for (Object v : (Iterable) o) {
				a.put(toJsonValue(v));
			}
			return a;
		}
		if (o instanceof Number || o instanceof Boolean) {
			return o;
		}
		return o.toString();
	}

	/** @return the JSON object as a map of maps, lists and strings */
	public static HashMap fromJson(String s) {
		return new HashMap(new JSONObject(s).toMap());
	}
}
