/*
 * Stand-in for the gwt-websql library (com.wolfbit.websql.client.SQLTransactionCallback), which
 * no registry serves: what a Web SQL transaction calls back (run statements, failed, committed).
 */
package com.wolfbit.websql.client;

public interface SQLTransactionCallback {

    void transaction(SQLTransaction tx);

    void onError(SQLError error);

    void onSuccess();
}
