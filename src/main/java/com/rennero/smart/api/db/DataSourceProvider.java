package com.rennero.smart.api.db;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.smart.api.multitenant.Tenant;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands out database connections to the api. This default gives the application's own connections
 * (ConnectionUtil, data source jdbc/mydb or the named data context); config.yml can name a subclass
 * (dataSourceProvider).
 */
public class DataSourceProvider {

    public Connection getConnection(Tenant tenant) throws SQLException {
        try {
            return ConnectionUtil.getConnection();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException("Could not get a connection", e);
        }
    }

    public Connection getConnection(Tenant tenant, String dataContext) throws SQLException {
        try {
            return ConnectionUtil.getConnection(dataContext);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException("Could not get a connection for " + dataContext, e);
        }
    }
}
