/*
 * Client-side async form of IQuoteService: getQuote hands its suggestions to the callback instead
 * of returning them.
 */
package com.rennero.raymedi.common.commonprint.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SuggestOracle;

/**
 * The async counterpart of IQuoteService.
 */
public interface IQuoteServiceAsync {

	public void getQuote(SuggestOracle.Request req, AsyncCallback callback);
}
