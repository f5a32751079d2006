/*
 * Single-method callback that receives a version id string through onComplete.
 */
package com.rennero.raymedi.common.gwt.client;

public interface PatchCallback {
	public void onComplete(String versionId);
}
