/*
 * Returns the MD5 of text by calling the page window's MD5 function.
 */
package com.rennero.raymedi.common.gwt.client;

public class EncryptionUtil {
	
	public static native String md5(String text) /*-{
		return $wnd.MD5(text);
	}-*/;
	
}
