/*
 * Stand-in for the gwt-websql library (com.wolfbit.websql.client.SQLRow), which no registry
 * serves: overlay of one Web SQL result row (column name to value).
 */
package com.wolfbit.websql.client;

import com.google.gwt.core.client.JavaScriptObject;

public class SQLRow extends JavaScriptObject {

    protected SQLRow() {
    }

    public final native String getString(String column) /*-{
        var v = this[column];
        return v == null ? null : String(v);
    }-*/;

    public final native int getInt(String column) /*-{
        return this[column] == null ? 0 : parseInt(this[column], 10);
    }-*/;
}
