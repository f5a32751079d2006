/*
 * Stand-in for the gwt-websql library (com.wolfbit.websql.client.SQLError), which no registry
 * serves: overlay of a Web SQL error.
 */
package com.wolfbit.websql.client;

import com.google.gwt.core.client.JavaScriptObject;

public class SQLError extends JavaScriptObject {

    protected SQLError() {
    }

    public final native String getMessage() /*-{
        return this.message;
    }-*/;
}
