package com.rennero.stockmanagement.db;

import com.rennero.stockmanagement.util.Unit;

import javaslang.control.Try;

import javax.sql.DataSource;

/**
 * Static helpers that hand a data source to a function and return its outcome as a Try instead of
 * throwing.
 */
public class DBHelper {

    /**
     * Returns a new data source
     */
    public static DataSource ds() throws Exception {
        // Each call builds a new ConnectionWrapper, so every caller of ds() gets its own instance.
        return new ConnectionWrapper();
    }

    /**
     * This function invokes the given function with a data source within a try context and returns
     * the resultant Try<T>
     */
    public static <T> Try<T> withDB(Try.CheckedFunction<DataSource, T> fn) {
        // If ds() throws, the result is a failed Try and fn is never called; exceptions thrown by
        // fn also become a failed Try.
        Try<DataSource> ds = Try.of(DBHelper::ds);
        return ds.mapTry(fn::apply);
    }

    /**
     * This function invokes the given function with a data source within a try context and returns
     * the resultant Try<Unit>
     */
    public static Try<Unit> withDBTxn(Try.CheckedFunction<DataSource, Unit> fn) {
        // Same flow as withDB, but the function must return Unit.
        Try<DataSource> ds = Try.of(DBHelper::ds);
        return ds.mapTry(fn::apply);
    }


}
