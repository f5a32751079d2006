package com.rennero.smart.api.db;

import java.util.Collections;
import java.util.List;

/**
 * Outcome of an insert or update: the record's id and the number of rows affected.
 */
public class DataAccessResult {

    private final List<String> identifiers;
    private final long rowsAffected;

    public DataAccessResult(Long id, long rowsAffected) {
        this(String.valueOf(id), rowsAffected);
    }

    public DataAccessResult(String id, long rowsAffected) {
        this.identifiers = Collections.singletonList(id);
        this.rowsAffected = rowsAffected;
    }

    public List<String> getIdentifiers() {
        return identifiers;
    }

    public long getRowsAffected() {
        return rowsAffected;
    }
}
