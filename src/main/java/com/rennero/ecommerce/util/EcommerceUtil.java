package com.rennero.ecommerce.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Shared helpers of the e-commerce stock look-up: the JSON mapper, the database name and the calls to outlets. */
public class EcommerceUtil {

	private static final Logger LOG = Logger.getLogger("EcommerceUtil.class");

	private EcommerceUtil() {
	}

	public static ObjectMapper getObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

	/** The RPOS database as a SQL Server name prefix ("db.dbo."), empty when not configured. */
	public static String getDatabaseName() {
		String dbName = ConnectionUtil.db_name;
		return (dbName == null || dbName.trim().length() == 0) ? "" : dbName.trim() + ".dbo.";
	}

	/** GET on an outlet's item API. */
	public static HttpResponse getItems(String url) {
		return call(url, null, "GET");
	}

	/** POST of the matrix categories (JSON) to an outlet's matrix API. */
	public static HttpResponse getMatrixItems(String url, String body) {
		return call(url, body, "POST");
	}

	private static HttpResponse call(String url, String body, String method) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		if (body != null) {
			headers.put("Content-Type", "application/json");
		}
		LOG.log(Level.INFO, method + " " + url);
		Map<String, Object> result = HttpUtils.getResponse(url, headers, body, method);
		HttpResponse response = new HttpResponse();
		response.setResponseCode(Integer.parseInt(result.get("responseCode").toString()));
		response.setResponse(String.valueOf(result.get("response")));
		return response;
	}
}
