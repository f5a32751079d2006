package com.rennero.raymedi.common.gwt.client;

/**
 * To handle user defined save event.
 */
public interface UploadHandler {
	/**
	 * Holds an object of any type for a user-defined save. The caller decides what it is.
	 */
	public void setSaveObject(Object o);
	public Object getSaveObject();
}
