package com.rennero.raymedi.common.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result that can give itself as a JSON object.
 */
public interface GetJsonInterface {

    JSONObject getAsJsonObject() throws JSONException;
}
