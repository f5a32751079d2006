package com.rennero.smart.api.db;

/**
 * Holds the DataSourceProvider the api takes its connections from.
 */
public final class ConnectionFactory {

    private static DataSourceProvider dataSource = new DataSourceProvider();

    private ConnectionFactory() {
    }

    public static DataSourceProvider getDataSource() {
        return dataSource;
    }

    public static void setDataSource(DataSourceProvider provider) {
        dataSource = provider;
    }
}
