/*
 * Async GWT RPC interface: getInfo sends a map, and the callback receives the reply.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Map;

public interface MultiFieldServiceAsync{
	public void getInfo(Map m,AsyncCallback callback);
}
