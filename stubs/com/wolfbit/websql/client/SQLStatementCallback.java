/*
 * Stand-in for the gwt-websql library (com.wolfbit.websql.client.SQLStatementCallback), which
 * no registry serves: result or error of one statement; onError returning true rolls the
 * transaction back.
 */
package com.wolfbit.websql.client;

public interface SQLStatementCallback {

    void onSuccess(SQLTransaction tx, SQLResultSet result);

    boolean onError(SQLTransaction tx, SQLError error);
}
