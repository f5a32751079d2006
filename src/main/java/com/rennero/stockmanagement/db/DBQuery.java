package com.rennero.stockmanagement.db;

/**
 * One query of the query XML: its id, what it is for and its SQL.
 */
public class DBQuery {
    private final String id;
    private final String comment;
    private final String sql;

    public DBQuery(String id, String comment, String sql) {
        this.id = id;
        this.comment = comment;
        this.sql = sql;
    }

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getSql() {
        return sql;
    }
}
