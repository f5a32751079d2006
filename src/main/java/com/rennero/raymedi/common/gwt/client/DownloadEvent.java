/*
 * Event type passed to download listeners; it carries no data.
 */
package com.rennero.raymedi.common.gwt.client;

public class DownloadEvent {

	
}
