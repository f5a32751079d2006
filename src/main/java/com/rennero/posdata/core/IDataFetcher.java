package com.rennero.posdata.core;

import com.rennero.posdata.model.DataFetchResult;

/**
 * <h1>IDataFetcher</h1>
 * This Interface has a method for fetching data from POS database tables.
 * This will facilitate custom data fetch implementation
 */
public interface IDataFetcher {
    /**
     * lastSyncDate is the last successfully synced timestamp, 0 on the first run. POSDataPush
     * calls fetch only when pendingDataCount returns more than 0.
     */
    DataFetchResult fetch(Long lastSyncDate, StandardSyncDataHandler syncHandler);
    long pendingDataCount(Long lastSyncDate);
}
