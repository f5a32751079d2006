/*
 * Maps a database type to a shared generator. "mysql", in any case, gets LIMIT paging, and every
 * other value, null included, gets ROW_NUMBER paging.
 */
package com.rennero.smart.api.querygenerator;

/**
 * The query generator for a database type (DBUtils.getDatabaseType).
 */
public final class QueryGeneratorFactory {

    /**
     * Both instances are created once and handed to every caller. Neither class declares fields,
     * so sharing them keeps no per-request state.
     */
    private static final QueryGenerator MYSQL = new MySQLQueryGenerator();
    private static final QueryGenerator DEFAULT = new QueryGenerator();

    private QueryGeneratorFactory() {
    }

    public static QueryGenerator getQueryGenerator(String databaseType) {
        return "mysql".equalsIgnoreCase(databaseType) ? MYSQL : DEFAULT;
    }
}
