/*
 * Converts between org.json trees and plain Java collections in both directions, recursing so that
 * every nested level is converted. getHashMap and fromJson call each other: objects become
 * HashMaps, arrays become ArrayLists of converted elements, and JSONObject.NULL becomes Java null.
 * getJSONObject and toJson do the reverse, turning null back into JSONObject.NULL. Other values
 * such as strings, numbers and booleans pass through unchanged.
 */
package com.rennero.raymedi.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between org.json objects and HashMaps (nested objects become
 * HashMaps, arrays become ArrayLists, and back).
 */
public final class JSONUtil {

    private JSONUtil() {
    }

    /**
     * Walks each key and converts its value through fromJson, so nested objects and arrays are
     * converted too; an empty object yields an empty map.
     */
    public static HashMap getHashMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return getHashMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                list.add(fromJson(arr.get(i)));
            }
            return list;
        }
        // Maps the JSON null sentinel to Java null, so callers see a null map value rather than
        // the JSONObject.NULL object.
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    public static JSONObject getJSONObject(Map map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            // Keys of any type are turned into strings with String.valueOf, so an Integer key 1
            // becomes "1"; two keys with the same string form keep whichever is put last.
            json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
        }
        return json;
    }

    private static Object toJson(Object value) throws JSONException {
        // Null must become JSONObject.NULL because JSONObject.put with a null value removes the
        // key instead of storing it.
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return getJSONObject((Map) value);
        }
        if (value instanceof List) {
            JSONArray arr = new JSONArray();
            for (Object o : (List) value) {
                arr.put(toJson(o));
            }
            return arr;
        }
        return value;
    }
}
