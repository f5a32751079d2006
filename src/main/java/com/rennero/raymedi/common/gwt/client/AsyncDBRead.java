/*
 * Contract for asynchronous server reads: a caller registers a callback with setCallback, then
 * starts a request through a getResult or getMap overload.
 */
package com.rennero.raymedi.common.gwt.client;

import java.util.HashMap;
import java.util.Map;

public interface AsyncDBRead {

	public void setCallback(AsyncServerReadCallback callback);
	public void getResult(String query, String variables);
	public void getResult(String reportId);
	public void getResult(Map map);
	public void getMap(String query, String variables);
	public void getMap(HashMap map, String seed, String ajaxId);
	
}
