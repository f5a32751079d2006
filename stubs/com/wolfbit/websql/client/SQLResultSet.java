/*
 * Stand-in for the gwt-websql library (com.wolfbit.websql.client.SQLResultSet), which no
 * registry serves: overlay of a Web SQL statement result.
 */
package com.wolfbit.websql.client;

import com.google.gwt.core.client.JavaScriptObject;

public class SQLResultSet extends JavaScriptObject {

    protected SQLResultSet() {
    }

    public final native SQLResultSetRowList getRows() /*-{
        return this.rows;
    }-*/;
}
