/*
 * Asynchronous RPC interface that fetches suggestions for a seed, optionally with a parameter map,
 * and returns them through the callback.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Map;

/**
 * The async counterpart of the suggestion service.
 */
public interface SuggestionServiceAsync {
  void getSuggestions(java.lang.String seed, com.google.gwt.user.client.rpc.AsyncCallback callback);
  void getSuggestions(Map smap, String seed, AsyncCallback callback);
}
