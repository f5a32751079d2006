/*
 * Declares one call that saves an order from a request string.
 */
package com.rennero.ecommerce.transaction;

import java.sql.Connection;

public interface SalesOrderInterface {

	public String saveOrder(String requestString, String outletName, String source, Connection conn) throws Exception;

}
