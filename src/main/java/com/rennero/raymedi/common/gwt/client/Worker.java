/*
 * Wraps a browser Web Worker as a GWT overlay type: createWorker starts one from a script URL,
 * postMessage sends strings, and setMessageHandler routes each message event through onMessage to
 * a Java handler.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;

public final class Worker extends JavaScriptObject {

	protected Worker() {}
	
	public final native void postMessage(String msg) /*-{
		this.postMessage(msg);
	}-*/;
	
	public final native void setMessageHandler(WebWorkerMessageHandler handler) /*-{
		this.onmessage = function(event) {
			@com.rennero.raymedi.common.gwt.client.Worker::onMessage(Lcom/rennero/raymedi/common/gwt/client/WebWorkerMessageHandler;Lcom/rennero/raymedi/common/gwt/client/MessageEvent;)(handler, event);
		};
	}-*/;
	
	@SuppressWarnings("unused")
	private static void onMessage(final WebWorkerMessageHandler messageHandler,final MessageEvent messageEvent) {
		GWT.UncaughtExceptionHandler ueh = GWT.getUncaughtExceptionHandler();
		// Handler exceptions go to GWT's uncaught-exception handler when one is set; otherwise
		// they propagate unchanged.
		if(ueh != null) {
			try {
				messageHandler.onMessageReceived(messageEvent);
			}catch(Exception ex) {
				ueh.onUncaughtException(ex);
			}
		} else {
			//using default uncaught exception handler
			messageHandler.onMessageReceived(messageEvent);
		}
	}
	
	/**
	 * Inside JSNI, Worker names the JavaScript Worker constructor, not this class.
	 */
	public static native Worker createWorker(String jsFileName) /*-{
		return new Worker(jsFileName);
	}-*/;
	
	public final native void terminate() /*-{
		this.terminate();
	}-*/;
	
}
