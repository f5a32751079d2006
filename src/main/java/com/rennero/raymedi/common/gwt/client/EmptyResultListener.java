/*
 * Callback interface whose single method receives an EmptyResultListener.
 */
package com.rennero.raymedi.common.gwt.client;

public interface EmptyResultListener {

	public void onEmptyResult(EmptyResultListener erl);
}
