/*
 * Wraps a browser Web SQL database handle as a GWT overlay object opened through
 * window.openDatabase. Queries run either synchronously through a select function on the database
 * object or asynchronously through its txSelect function. In both cases the parameters are first
 * copied into a JavaScript string array by toJavaScriptArray, and asynchronous results arrive at a
 * SqliteAsyncCallback. Transaction control calls global beginTransaction, commitTransaction and
 * rollbackTransaction functions on window, so these functions must exist in the page before any
 * call.
 */
package com.rennero.raymedi.common.sqlite.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;

public final class Database extends JavaScriptObject {

  protected Database() {
  }

  /**
   * Passes version "1.0", a display name and an estimated size of 200000 bytes.
   */
  public static native Database openDatabase(String databaseName)
  /*-{
    return window.openDatabase(databaseName, "1.0", "cache DB",  200000);
  }-*/;

  public ResultSet execute(String query)
  {
      return execute(query,new String[] {});
  }
    public ResultSet execute(String query,
                             String[] paramList)
  {
      return execute(query,toJavaScriptArray(paramList));
  }

    private native ResultSet execute(String query,JavaScriptObject paramList)
    /*-{
        return this.select(query,paramList);
        
    }-*/;
     
  public void executeAsyc(String query,SqliteAsyncCallback callback)
  {
      executeAsyc(query,new String[] {},null,callback);
  }
  public void executeAsyc(String query, String[] d,SqliteAsyncCallback callback)
  {
      executeAsyc(query,d,null,callback);
  }
    /**
     * status is handed to txSelect after the callback, unlike the Java parameter order; the
     * shorter overloads pass null.
     */
    public native void executeAsyc(String query,
                                   String[] d,
                                   String status,
                                   SqliteAsyncCallback callback)
    /*-{
        this.txSelect(query,@com.rennero.raymedi.common.sqlite.client.Database::toJavaScriptArray([Ljava/lang/String;)(d),callback,status);
    }-*/;
    
    public native void beginTransaction()
    /*-{
      window.beginTransaction();
    }-*/;
    public native void commitTransaction()
    /*-{
      window.commitTransaction();
    }-*/;
    public native void rollbackTransaction()
    /*-{
      window.rollbackTransaction();
    }-*/;
    /**
     * Copies each element by index into a new JavaScript array; an empty input gives an empty
     * array.
     */
    public static JavaScriptObject toJavaScriptArray(String[] values) {
        final JsArrayString arr = (JsArrayString) JavaScriptObject.createArray().cast();
        for (int i = 0; i < values.length; ++i) {
            arr.set(i, values[i]);
        }
        return arr;
    }
}
