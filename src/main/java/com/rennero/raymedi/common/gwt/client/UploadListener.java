/*
 * Three upload callbacks, each given an UploadEvent. Only onUploadStart returns a value, a
 * boolean.
 */
package com.rennero.raymedi.common.gwt.client;

import java.util.EventListener;

/**
 * To handle upload event.
 */
public interface UploadListener extends EventListener{
	public boolean onUploadStart(UploadEvent ue);
	public void uploadStarted(UploadEvent ue);
	public void onUploadEnd(UploadEvent ue);
}
