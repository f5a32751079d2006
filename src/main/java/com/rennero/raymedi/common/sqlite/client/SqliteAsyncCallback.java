/*
 * Receives an asynchronous query's result set and status, or an error signal.
 */
package com.rennero.raymedi.common.sqlite.client;

public interface SqliteAsyncCallback {


  public void onSuccess(ResultSet rs, String status); 
    public void onError();
}
