/*
 * Stand-in for the gwt-websql library (com.wolfbit.websql.client.SQLTransaction), which no
 * registry serves: overlay of a Web SQL transaction.
 */
package com.wolfbit.websql.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;

public class SQLTransaction extends JavaScriptObject {

    protected SQLTransaction() {
    }

    public final void executeSql(String sql, String[] arguments, SQLStatementCallback callback) {
        JsArrayString args = JavaScriptObject.createArray().cast();
        for (int i = 0; arguments != null && i < arguments.length; i++) {
            args.push(arguments[i]);
        }
        executeSql(sql, args, callback);
    }

    private native void executeSql(String sql, JsArrayString arguments, SQLStatementCallback callback) /*-{
        this.executeSql(sql, arguments,
            $entry(function(tx, result) { callback.@com.wolfbit.websql.client.SQLStatementCallback::onSuccess(Lcom/wolfbit/websql/client/SQLTransaction;Lcom/wolfbit/websql/client/SQLResultSet;)(tx, result); }),
            $entry(function(tx, error) { return callback.@com.wolfbit.websql.client.SQLStatementCallback::onError(Lcom/wolfbit/websql/client/SQLTransaction;Lcom/wolfbit/websql/client/SQLError;)(tx, error); }));
    }-*/;
}
