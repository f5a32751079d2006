package com.rennero.raymedi.common.gwt.client;

import java.util.HashMap;

/**
 * Builds the query of a request whose ASMAP is "external" (named by
 * EXTERNAL_CLASS) from the request's parameters.
 */
public interface ExternalQuery {

	public String getQuery(HashMap m);
}
