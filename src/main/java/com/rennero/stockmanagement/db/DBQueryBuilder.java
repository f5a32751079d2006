/*
 * Fluent builder: each setter stores one value and returns the same builder, and create passes the
 * id, comment and SQL to a new DBQuery.
 */
package com.rennero.stockmanagement.db;

public class DBQueryBuilder {
    private String id;
    private String comment;
    private String sql;

    public DBQueryBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public DBQueryBuilder setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public DBQueryBuilder setSql(String sql) {
        this.sql = sql;
        return this;
    }

    public DBQuery create() {
        return new DBQuery(id, comment, sql);
    }
}
