/*
 * Reads query results from a JSON servlet. Each request map is flattened by getEncString into a
 * URL-encoded "&key=value" string. The string is sent by GET when "http-method" is "get" and by
 * POST otherwise, and the JSON reply is turned into a HashMap or a Result. A "<<error>>" reply or
 * a parse failure gives null, and parse failures raise an alert unless the reply shows an expired
 * session. Only the Map-based paths fill in a missing db from the TX_SAVE_DB property.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.http.client.URL;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Remote Server Database Reader
 * 
 */
public class RSRead implements DBRead {

  /**
   * Static, so it is shared by every instance. It only silences the alert in getJSONObject;
   * parseJsonStringAsMap alerts whatever its value.
   */
  public static boolean throwErr = true;

  String servletView = GWTUtil.getContextName() + "jsonReadServlet.view";

  public void setServletView(String servletName) {
    this.servletView = GWTUtil.getContextName() + servletName;
  }

  /**
   * The argument is ignored; the current view is returned.
   */
  public String getServletView(String servletName) {
    return this.servletView;
  }

  @Override
  public Result getResult(String query, String db) {
    // db may be null here; getResult(Map) replaces it with TX_SAVE_DB.
    HashMap h = new HashMap();
    h.put("query", query);
    h.put("db", db);
    return getResult(h);
  }

  @Override
  public Result getResult(String query) {
    return getResult(query, null);
  }

  public HashMap getMap(String query, String db) {
    HashMap h = new HashMap();
    h.put("query", query);
    // ASMAP and limit -1 go with every map request, and this overload always posts.
    h.put("ASMAP", "TRUE");
    h.put("limit", "-1");
    if ((db != null) && !db.equals("")) {
      h.put("db", db);
    }

      String enS = getEncString(h);
      String s = GWTUtil.getJsonString(servletView, enS);
      
      if("<<error>>".equals(s)) {
        return null;
      } else
      return parseJsonStringAsMap(s);


  }

  /**
   * The extra options are sent as given. A null option is still appended, as the text "null".
   */
  public HashMap getMap(String query, String db, String dataTypes,
    String keyColumn, String keyConstants) {
    HashMap h = new HashMap();
    h.put("query", query);
    h.put("ASMAP", "TRUE");
    h.put("KEY_CONSTANTS", keyConstants);
    h.put("DATA_TYPES", dataTypes);
    h.put("KEY_COLUMN", keyColumn);
    h.put("limit", "-1");

    if ((db != null) && !db.equals("")) {
      h.put("db", db);
    }

      String enS = getEncString(h);
      String s = GWTUtil.getJsonString(servletView, enS);

      if("<<error>>".equals(s)) {
        return null;
      } else
        return parseJsonStringAsMap(s);
    
  }

  /**
   * Writes query, limit and db into the caller's own map, overwriting any earlier values. Every
   * other key the caller put there, such as "http-method" or "cache", is sent as well.
   */
  public HashMap getMap(HashMap m, String query, String db) {
    m.put("query", query);
    m.put("limit", "-1");

    if ((db != null) && !db.equals("")) {
      m.put("db", db);
    }
    String httpmethod = (String) m.get("http-method");

    String enS = getEncString(m);
    String s =  null;
    if ("get".equalsIgnoreCase(httpmethod)){
      s =  GWTUtil.getJsonGETMethod(servletView, enS);
    } else {
      s = GWTUtil.getJsonString(servletView, enS);
    }

    if ("<<error>>".equals(s)) {
      return null;
    } else
    return parseJsonStringAsMap(s);
  }

  @Override
  public Result getResult(Map h) {

    String db = (String) h.get("db");
    if (!GWTUtil.isNonNullString(db)) {
      h.put("db", GWTUtil.getHQProperty("TX_SAVE_DB"));
    }

    getEncString(h);

    // Only "false" selects Result(h, false); null or any other value gives Result(h).
    String asString = (String) h.get("isstringarr");

    JSONObject jsp = getJSONObject(h);

    if (jsp == null) {
      return null;
    } else {
      return resultFromJSONObject(jsp, asString);
    }
  }

  public JSONObject getJSONObject(Map h) {

    String db = (String) h.get("db");
    if (!GWTUtil.isNonNullString(db)) {
      h.put("db", GWTUtil.getHQProperty("TX_SAVE_DB"));
    }
    String enS = getEncString(h);
    String httpmethod = (String) h.get("http-method");
    String s =  null;
    if ("get".equalsIgnoreCase(httpmethod)){
      s =  GWTUtil.getJsonGETMethod(servletView, enS);
    } else {
      s = GWTUtil.getJsonString(servletView, enS);
    }

    if ("<<error>>".equals(s)) {
      return null;
    } else {
        try {
            JSONValue jv = JSONParser.parse(s);
            return (JSONObject) jv;
          } catch (Throwable e) {
            // The session check runs before the alert, so an expired session returns null without
            // a popup.
            if(GWTUtil.IsSessionExpiried(s)) return null;
            if(throwErr) 
              GWTUtil.alert("Error ::: ",e);
            return null;
          }       
    }
  }

  private Result resultFromJSONObject(JSONObject main, String asString) {
      HashMap h = GWTUtil.getHashMap(main);
      Result r = null;

      if ("false".equals(asString)) {
        r = new Result(h, false);
      } else {
        r = new Result(h);
      }
      return r;
  }
  
  /**
   * Builds "&k1=v1&k2=v2...&time=<ms>" in HashMap iteration order, with each value
   * percent-encoded. Example: {query:"a&b"} gives "&query=a%26b&time=" followed by the current
   * millis. A null value is appended as "null". The "cache" key itself is sent too. When cache is
   * set to something other than "disable", the string ends with a bare '&'.
   */
  private String getEncString(Map m) {
    StringBuffer sb = new StringBuffer();

    Iterator i = m.keySet().iterator();
    while (i.hasNext()) {
      String key = (String) i.next();
      String val = (String) m.get(key);
      if(val!=null)
        val = URL.encodeComponent(val);
      sb.append('&').append(key).append('=').append(val);
    }
    Date d = new Date();

    // unless caching is requested, add a timestamp so the response is not cached
    String cache = (String) m.get("cache");
    sb.append('&');
    if ((cache == null) || "disable".equalsIgnoreCase(cache)) {
      sb.append("time=").append(d.getTime());
    }

    return sb.toString();
  }

  /**
   * Public so callers can parse a reply they fetched themselves. It returns null when the reply is
   * not a JSON object.
   */
  public HashMap parseJsonStringAsMap(String s) {
    try {
      JSONValue jv = JSONParser.parse(s);
      JSONObject main = (JSONObject) jv;
      return GWTUtil.getHashMap(main);
    } catch (Throwable e) {
      if(GWTUtil.IsSessionExpiried(s)) return null;
      GWTUtil.alert("Error while parsing string ::: ", e);
      return null;
    }
  }

}
