package com.rennero.posdata.core;

/**
 * <h1>ISyncPredicate</h1>
 * This Interface is essentially a Predicate/Callback when a condition is to be checked
 * if main datapush migration process should be executed.
 */
public interface ISyncPredicate {
    /**
     * Skipped when a push is run with byPassPredicateChecks.
     */
    Boolean shouldSync();
}
