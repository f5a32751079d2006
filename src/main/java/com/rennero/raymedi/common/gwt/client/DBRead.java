package com.rennero.raymedi.common.gwt.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Synchronous reading of query results: by plain query, or by a request map
 * naming the query (ajax_id, ajaxid, query, qryid, ajax_id_list,
 * query_id_list) together with its parameters.
 */
public interface DBRead {

	public Result getResult(String query);

	public Result getResult(String query, String db);

	public Result getResult(Map m);

	public HashMap getMap(String query, String db);

	public HashMap getMap(String query, String db, String dataTypes,
			String keyColumn, String keyConstants);

	public HashMap getMap(HashMap m, String query, String db);
}
