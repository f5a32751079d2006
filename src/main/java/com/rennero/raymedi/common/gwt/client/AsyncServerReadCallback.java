package com.rennero.raymedi.common.gwt.client;

/**
 * Told the outcome of an AsyncDBRead request.
 */
public interface AsyncServerReadCallback {

	public void onSuccess(Result r);

	public void onError();
}
