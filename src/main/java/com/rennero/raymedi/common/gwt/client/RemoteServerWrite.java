/*
 * Serializes a HashMap to JSON and sends it as the single form parameter "map" to servletView. The
 * reply is parsed back into a HashMap, which the caller receives. A parse failure returns null
 * after a browser alert, or silently when the reply shows an expired session.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.http.client.URL;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.Window;

import java.util.HashMap;

/**
 * Remote Server Database Writer.
 *
 */
public class RemoteServerWrite implements DBWriter {

  @Override
  public HashMap write(HashMap h, String contentType) {
    JSONObject obj = GWTUtil.getJSONObject(h);
    // The whole map is encoded once as one value, so the server reads a single parameter and
    // decodes the JSON itself.
    String sendStr = "map=" + URL.encodeComponent(obj.toString());

    String recvStr = "";
    // A null contentType uses the two-argument overload and its default content type.
    if(contentType != null)
      recvStr = GWTUtil.getJsonString(servletView, sendStr, contentType);
    else
      recvStr = GWTUtil.getJsonString(servletView, sendStr);
    
    return parseJsonString(recvStr);
  }
  @Override
  public HashMap write(HashMap h) {
    return write(h, null);
  }
  /**
   * Initialized when the object is constructed, even though it is declared below the methods.
   */
  public String servletView =
    GWTUtil.getContextName() + "jsonWriteServlet.view";

  /**
   * Parse the server response
   * @param s Response string from remote server
   * @return HashMap contains parsed out response
   */
  public HashMap parseJsonString(String s) {
    try {
      JSONValue jv = JSONParser.parse(s);
      JSONObject main = (JSONObject) jv;
      return GWTUtil.getHashMap(main);
    } catch (Throwable e) {
      if(GWTUtil.IsSessionExpiried(s)) return null;

      Window.alert("Parsing response :: " + e.getMessage());
      return null;
    }
  }
  public void setServletView(String jsonwrite) {
    // The name is stored verbatim with no context prefix, unlike the readers, so callers such as
    // PerformanceLogger add the prefix themselves.
    servletView = jsonwrite;
  }
}
