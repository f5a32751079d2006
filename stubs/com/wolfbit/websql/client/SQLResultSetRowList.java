/*
 * Stand-in for the gwt-websql library (com.wolfbit.websql.client.SQLResultSetRowList), which no
 * registry serves: overlay of the rows of a Web SQL result.
 */
package com.wolfbit.websql.client;

import com.google.gwt.core.client.JavaScriptObject;

public class SQLResultSetRowList extends JavaScriptObject {

    protected SQLResultSetRowList() {
    }

    public final native int length() /*-{
        return this.length;
    }-*/;

    public final native SQLRow item(int index) /*-{
        return this.item(index);
    }-*/;
}
