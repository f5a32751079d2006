/*
 * Receives each message that Worker.onMessage forwards from a web worker.
 */
package com.rennero.raymedi.common.gwt.client;

public interface WebWorkerMessageHandler {

	public void onMessageReceived(MessageEvent messageEvent);
	
}
