package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Type safe class to work with an HTML5 MessageEvent.
 */
public final class MessageEvent extends JavaScriptObject {
  protected MessageEvent() {
  }

  /**
   * Reads the JavaScript data field of the event directly.
   */
  public native String getData() /*-{
    return this.data;
  }-*/;
}
