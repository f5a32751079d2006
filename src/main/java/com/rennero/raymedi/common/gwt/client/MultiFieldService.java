package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.rpc.RemoteService;

import java.util.Map;

/**
 * The service at secure.view: given the page (url) it answers the ids of the
 * widgets the signed-in user may see (key "secure").
 */
public interface MultiFieldService extends RemoteService {

	public Map getInfo(Map m);
}
