/*
 * Gives the transaction screens one shared ExternalQuery that builds SQL text from a request map,
 * plus a non-blank string check.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.ExternalQuery;
import com.rennero.raymedi.common.gwt.client.GWTUtil;

import java.util.HashMap;

/**
 * Helpers of the transaction screens.
 */
public class TransUtil {

	private static ExternalQuery externalClass = new ExternalQuery() {
		/**
		 * the request's query with its $(name) parameters replaced by the
		 * request's values, followed by its condition
		 */
		public String getQuery(HashMap m) {
			String q = (String) m.get("query");
			if (q == null) {
				return null;
			}
			String params = (String) m.get("params");
			if (GWTUtil.isNonNullString(params)) {
				String[] p = params.split(",");
				for (int i = 0; i < p.length; i++) {
					// With params "id, name", a query containing '$(id)' and id O'Brien, the text
					// becomes 'O''Brien'; a name with no value in the map leaves its $(name)
					// placeholder untouched.
					String v = (String) m.get(p[i].trim());
					if (v != null) {
						q = q.replace("$(" + p[i].trim() + ")", v.replace("'", "''"));
					}
				}
			}
			String cond = (String) m.get("condition");
			if (GWTUtil.isNonNullString(cond)) {
				q += " " + cond;
			}
			return q;
		}
	};

	public static ExternalQuery getExternalClass() {
		return externalClass;
	}

	public static boolean isNotNull(String s) {
		// True only for text that is not blank and is not the word "null" in any case.
		return s != null && s.trim().length() > 0 && !"null".equalsIgnoreCase(s.trim());
	}
}
