/*
 * Saves a sales order through JDBC by calling the stored procedure Sb_Order_Save with the order
 * XML, user id and mode, and returns its fourth, VARCHAR output parameter as a string. ARITHABORT
 * is switched on for the caller's connection first. Both statements are closed in finally, and
 * close failures are only logged. The connection itself is left open for the caller.
 */
package com.rennero.webreporter.ecommerce.app;

import com.rennero.ecommerce.transaction.SalesOrderInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveSalesOrder implements SalesOrderInterface {

    private static final Logger LOGGER = Logger.getLogger("SaveSalesOrder.class");
    private static final String SET_ARITHABORT_ON = "SET ARITHABORT ON";

    @Override
    public String saveOrder(String xml, String userId, String mode, Connection connection) throws Exception {
        CallableStatement callableStatement = null;
        Statement statement = null;
        String output = null;
        try {
            statement = connection.createStatement();
            // ARITHABORT is a session setting, so it is set on this same connection before the
            // procedure call, and it stays set for later use of the connection.
            statement.execute(SET_ARITHABORT_ON);
            callableStatement = connection.prepareCall("call Sb_Order_Save(?,?,?,?)");
            callableStatement.setObject(1, xml);
            callableStatement.setString(2, userId);
            callableStatement.setString(3, mode);
            // The output parameter is registered before execute so its value can be read at index
            // 4 afterwards.
            callableStatement.registerOutParameter(4, Types.VARCHAR);
            callableStatement.execute();
            callableStatement.getMoreResults();
            output = callableStatement.getObject(4).toString();
            LOGGER.log(Level.INFO,"output:::::{0}",output);
        } finally {
            try {
                if (callableStatement != null) {
                    callableStatement.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while closing callableStatement", e);
            }
            // This is a separate try so a failure closing the callable statement still lets the
            // plain statement close.
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while closing statement", e);
            }
        }
        return output;
    }
}
