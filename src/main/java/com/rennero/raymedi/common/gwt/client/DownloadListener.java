/*
 * Callbacks for the start, the started state and the end of a download, each given a
 * DownloadEvent.
 */
package com.rennero.raymedi.common.gwt.client;

import java.util.EventListener;

public interface DownloadListener extends EventListener{

	public boolean  onDownloadStart(DownloadEvent event);
	public void downloadStarted(DownloadEvent event);
	public void onDownloadEnd(DownloadEvent event);
	
	
}
