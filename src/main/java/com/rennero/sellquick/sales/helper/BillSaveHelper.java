/*
 * Declares one operation that acts on a map of named values through a caller-supplied JDBC
 * connection.
 */
package com.rennero.sellquick.sales.helper;

import java.sql.Connection;
import java.util.Map;

public interface BillSaveHelper {

    public void handleTransactions(Map<String, Object> data, Connection connection);

}
