package com.rennero.raymedi.common.util;

import java.util.Map;

import org.json.JSONObject;

/** JSON answers of the Ajax and web service calls. */
public class CommonAjaxUtil {

	private CommonAjaxUtil() {
	}

	/** The map as a JSON object (nested maps and lists included). */
	public static JSONObject getJSONObject(Map map) {
		return new JSONObject(map);
	}
}
