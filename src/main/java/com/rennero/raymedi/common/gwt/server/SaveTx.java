package com.rennero.raymedi.common.gwt.server;

import java.sql.Connection;
import java.util.Map;

/**
 * A save step done by a class: named (save type CLASS or AFT_COMMIT) in the
 * save queries of a master, MFWServiceImpl calls it with the save's
 * connection, the client's data (savedata inside) and the answer being built.
 */
public interface SaveTx {

	public Map process(Connection c, Map data, Map main) throws Exception;
}
