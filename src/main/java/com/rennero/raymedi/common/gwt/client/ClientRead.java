package com.rennero.raymedi.common.gwt.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Reader used when saving to the local database: named queries (request maps)
 * are read from the server, plain queries run on the local database.
 */
public class ClientRead extends DBReader {

	private RemoteServerRead server = new RemoteServerRead();

	private LocalRead local = null;

	private LocalRead getLocal() {
		if (local == null) {
			local = new LocalRead();
		}
		return local;
	}

	public Result getResult(String query) {
		return getLocal().getResult(query);
	}

	public Result getResult(String query, String db) {
		return getLocal().getResult(query, db);
	}

	public Result getResult(Map m) {
		return server.getResult(m);
	}

	public HashMap getMap(String query, String db) {
		return getLocal().getMap(query, db);
	}

	public HashMap getMap(String query, String db, String dataTypes,
			String keyColumn, String keyConstants) {
		return getLocal().getMap(query, db, dataTypes, keyColumn, keyConstants);
	}

	public HashMap getMap(HashMap m, String query, String db) {
		return server.getMap(m, query, db);
	}
}
