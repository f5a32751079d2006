/*
 * Overrides only the paging. LIMIT takes the zero-based start as its offset, so start 20 with
 * limit 10 gives LIMIT 20, 10, which is rows 21 to 30.
 */
package com.rennero.smart.api.querygenerator;

/**
 * MySQL and MariaDB: pages through LIMIT.
 */
public class MySQLQueryGenerator extends QueryGenerator {

    @Override
    protected String paginate(String columns, String fromAndWhere, String orderBy, int start, int limit) {
        return "SELECT " + columns + fromAndWhere + " ORDER BY " + orderBy + " LIMIT " + start + ", " + limit;
    }
}
