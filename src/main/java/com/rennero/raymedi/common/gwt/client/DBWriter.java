/*
 * Writes a data map, optionally with SQL text, and returns a map.
 */
package com.rennero.raymedi.common.gwt.client;

import java.util.HashMap;

public interface DBWriter {
    public HashMap write(HashMap dataMap);
    public HashMap write(HashMap dataMap,String sql);
}
