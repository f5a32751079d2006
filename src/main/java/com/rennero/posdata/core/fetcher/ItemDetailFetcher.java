/*
 * Syncs item detail rows and links each run to the latest inward timestamp. In a sync cycle,
 * shouldSync first decides whether to run at all, fetch streams the rows to the handler and
 * carries the inward timestamp it read in the POSData params, and onPostSync saves that value so
 * the next shouldSync compares against it. pendingDataCount still uses SimpleDataFetcher's
 * generated count query, while fetch runs its own named query.
 */
package com.rennero.posdata.core.fetcher;

import com.rennero.posdata.core.DataPushDAO;
import com.rennero.posdata.core.IPostSyncProcess;
import com.rennero.posdata.core.ISyncPredicate;
import com.rennero.posdata.core.StandardSyncDataHandler;
import com.rennero.posdata.model.DataFetchResult;
import com.rennero.posdata.model.DataPushConfig;
import com.rennero.posdata.model.POSData;
import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.google.common.collect.ImmutableMap;

import java.util.logging.Level;
import java.util.logging.Logger;

import javaslang.control.Try;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Fetches item detail data and tracks the latest inward timestamp
 */
public class ItemDetailFetcher extends SimpleDataFetcher implements ISyncPredicate, IPostSyncProcess {
    private static final Logger logger = Logger.getLogger("ItemDetailFetcher");
    /**
     * The same key names the POSData param written by fetch, the value read by shouldSync and the
     * value saved by onPostSync.
     */
    public static final String INWARD_TIMESTAMP_KEY = "inward_ts_key_value";
    private DataPushDAO dataPushDAO = new DataPushDAO();

    public ItemDetailFetcher(DataPushConfig dataPushConfig) {
        super(dataPushConfig);
    }

    @Override
    public long pendingDataCount(Long timestamp) {
        return super.pendingDataCount(timestamp);
    }

    @Override
    public DataFetchResult fetch(Long timestamp, StandardSyncDataHandler handler) {

        // Captured before the query runs; this is the exact value onPostSync will store as the
        // cached one.
        Long inwardTimestamp = this.dataPushDAO.getLatestInwardTimestamp();

        logger.log(Level.INFO, String.format("Fetch: latest inward timestamp: %s", inwardTimestamp));

        String query = DBQueries.forId("item_detail_sync_data_query");
        NamedParameterJdbcTemplate jdbcTemplate = Try.of(DBHelper::ds).map(NamedParameterJdbcTemplate::new).get();

        // The handler must be told the entity and delta column before rows stream in; the last
        // flag is true only when the timestamp is 0.
        handler.table(dataPushConfig.getEntity(), dataPushConfig.getDeltaColumn(), timestamp == 0);

        // This query binds :timestamp rather than :deltaValue, so the stored
        // item_detail_sync_data_query text must use that name.
        jdbcTemplate.query(query, ImmutableMap.of("timestamp", timestamp), handler);

        DataFetchResult result = new DataFetchResult();
        result.setStatus(DataFetchResult.Status.COMPLETE);

        POSData posData = new POSData();
        posData.setTable(dataPushConfig.getTable());
        // The POSData timestamp stays 0, and the useful value travels in params.
        posData.setTimestamp(0L);
        // ImmutableMap rejects null values, so a null inward timestamp from the DAO throws here.
        posData.setParams(ImmutableMap.of(INWARD_TIMESTAMP_KEY, inwardTimestamp));

        result.setData(posData);
        return result;
    }

    /**
     * Check if header & details have failed in previous syncs
     * or if the inward timestamp is more then the last sync's inward timestamp
     */
    @Override
    public Boolean shouldSync() {
        // Counts failures recorded under the item header and item detail timestamp keys.
        Integer syncFailureCount = this.dataPushDAO.syncFailureCount("med_item_hdr_ts_value", "med_item_dtl_ts_value");
        Long timestamp = this.dataPushDAO.getLastSyncedTimestamp(INWARD_TIMESTAMP_KEY);
        Long inwardTimestamp = this.dataPushDAO.getLatestInwardTimestamp();

        logger.log(Level.INFO, String.format("Predicate: sync failures in item header/detail - %s", syncFailureCount > 0));
        logger.log(Level.INFO, String.format("Predicate: Cached inward timestamp: %s, " +
                "latest inward timestamp: %s. Sync: %s", timestamp, inwardTimestamp, inwardTimestamp > timestamp));


        // Both timestamps are unboxed, so a null from the DAO throws NullPointerException. For
        // example, cached 100 and latest 120 syncs; cached 120 and latest 120 with no failures
        // does not.
        boolean result = syncFailureCount > 0 || inwardTimestamp > timestamp;
        if (result == false)
            logger.log(Level.INFO, "Predicate: False - Not syncing item header/detail now");
        else
            logger.log(Level.INFO, "Predicate: True - syncing item header/detail now");

        return result;
    }

    @Override
    public void onPostSync(POSData posData) {
        // If the key is absent the cast yields null and nothing is saved, leaving the cached value
        // unchanged.
        Long inwardTimestamp = (Long) posData.getParams().get(INWARD_TIMESTAMP_KEY);

        if (inwardTimestamp != null) {
            logger.log(Level.INFO, String.format("Post process: saving " +
                    "latest inward timestamp : %s", inwardTimestamp));
            // Saved with status SUCCESS; the next shouldSync reads this value back through
            // getLastSyncedTimestamp.
            this.dataPushDAO.saveLastSyncData(INWARD_TIMESTAMP_KEY, inwardTimestamp, "SUCCESS");
        }
    }
}
