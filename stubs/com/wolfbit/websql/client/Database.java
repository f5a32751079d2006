/*
 * Stand-in for the gwt-websql library (com.wolfbit.websql.client.Database), which no registry
 * serves: overlay of the browser's Web SQL Database object.
 */
package com.wolfbit.websql.client;

import com.google.gwt.core.client.JavaScriptObject;

public class Database extends JavaScriptObject {

    protected Database() {
    }

    public final native void transaction(SQLTransactionCallback callback) /*-{
        this.transaction(
            $entry(function(tx) { callback.@com.wolfbit.websql.client.SQLTransactionCallback::transaction(Lcom/wolfbit/websql/client/SQLTransaction;)(tx); }),
            $entry(function(error) { callback.@com.wolfbit.websql.client.SQLTransactionCallback::onError(Lcom/wolfbit/websql/client/SQLError;)(error); }),
            $entry(function() { callback.@com.wolfbit.websql.client.SQLTransactionCallback::onSuccess()(); }));
    }-*/;

    public final native void readTransaction(SQLTransactionCallback callback) /*-{
        this.readTransaction(
            $entry(function(tx) { callback.@com.wolfbit.websql.client.SQLTransactionCallback::transaction(Lcom/wolfbit/websql/client/SQLTransaction;)(tx); }),
            $entry(function(error) { callback.@com.wolfbit.websql.client.SQLTransactionCallback::onError(Lcom/wolfbit/websql/client/SQLError;)(error); }),
            $entry(function() { callback.@com.wolfbit.websql.client.SQLTransactionCallback::onSuccess()(); }));
    }-*/;
}
