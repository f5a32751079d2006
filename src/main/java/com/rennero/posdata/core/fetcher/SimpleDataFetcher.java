/*
 * Builds SELECT and COUNT SQL from a DataPushConfig and runs it on the DBHelper data source. The
 * column lists are joined once in the constructor. Both queries add the configured filter and keep
 * only rows whose delta column is greater than :deltaValue. fetch streams the ordered rows into
 * the handler and returns a COMPLETE result naming the table; subclasses reuse dataPushConfig and
 * countQuerySql.
 */
package com.rennero.posdata.core.fetcher;

import com.rennero.posdata.core.IDataFetcher;
import com.rennero.posdata.core.StandardSyncDataHandler;
import com.rennero.posdata.model.DataFetchResult;
import com.rennero.posdata.model.DataPushConfig;
import com.rennero.posdata.model.POSData;
import com.rennero.stockmanagement.db.DBHelper;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import java.util.logging.Logger;

import javaslang.control.Try;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Simple but effective fetcher that works for most cases, that  uses a
 * DataPushConfig to query data from posdb
 */
public class SimpleDataFetcher implements IDataFetcher {

    private static final Logger logger = Logger.getLogger(SimpleDataFetcher.class.getName());

    protected final DataPushConfig dataPushConfig;
    /**
     * The placeholders take, in order: key columns, data columns, the delta column, its alias, the
     * table, the delta column again, the filter and the order column. Adding a BIGINT zero makes
     * the delta value numeric. With key {ID→id}, data {NAME→name}, delta TS, table ITEM and no
     * filter, this gives SELECT ID AS id, NAME AS name, TS + cast(0 AS BIGINT) AS 'TS' FROM ITEM
     * WHERE TS + cast(0 AS BIGINT) > :deltaValue ORDER BY TS.
     */
    public static final String QUERY_TEMPLATE = "SELECT %s, %s, %s + cast(0 AS BIGINT) AS '%s' FROM %s WHERE %s + cast(0 AS BIGINT) " +
            "> :deltaValue %s ORDER BY %s";

    public static final String COUNT_QUERY_TEMPLATE = "SELECT count(*) FROM %s WHERE %s + cast(0 AS BIGINT) > :deltaValue %s";
    private final String keyColumns;
    private final String dataColumns;

    public SimpleDataFetcher(DataPushConfig dataPushConfig) {
        this.dataPushConfig = dataPushConfig;

        // Each map entry becomes "column AS alias", and entries are joined by commas in map
        // iteration order; Guava's map joiner throws on null keys or values.
        this.keyColumns = Joiner.on(",")
                .withKeyValueSeparator(" AS ")
                .join(this.dataPushConfig.getKeyColumns());

        this.dataColumns = Joiner.on(",")
                .withKeyValueSeparator(" AS ")
                .join(this.dataPushConfig.getDataColumns());

    }

    /**
     * The configured filter is a bare SQL predicate without a leading AND. For example, "STATUS =
     * 1" becomes " AND STATUS = 1", and null adds nothing.
     */
    private String filterCondition() {
        if (dataPushConfig.getFilterCondition() != null) {
            return " AND " + dataPushConfig.getFilterCondition();
        }
        return "";
    }

    private String querySql() {
        return String.format(QUERY_TEMPLATE, keyColumns, dataColumns, dataPushConfig.getDeltaColumn(),
                dataPushConfig.getDeltaColumn(), dataPushConfig.getTable(),
                dataPushConfig.getDeltaColumn(), filterCondition(), dataPushConfig.getDeltaColumn());
    }

    /**
     * Uses the same table, delta condition and filter as querySql, so the count matches the rows
     * fetch would return for the same timestamp.
     */
    protected String countQuerySql() {
        return String.format(COUNT_QUERY_TEMPLATE, dataPushConfig.getTable(), dataPushConfig.getDeltaColumn(),
                filterCondition());
    }

    @Override
    public long pendingDataCount(Long timestamp) {

        // A new template is built on each call, and Try.get rethrows if the data source cannot be
        // obtained.
        NamedParameterJdbcTemplate jdbcTemplate = Try.of(DBHelper::ds).map(NamedParameterJdbcTemplate::new).get();
        //TODO clean up - need to reuse the template instance
        long count = jdbcTemplate.queryForLong(countQuerySql(), ImmutableMap.of("deltaValue", timestamp));
        return count;
    }

    @Override
    public DataFetchResult fetch(Long timestamp, StandardSyncDataHandler handler) {

        // Logs the SQL text with the :deltaValue placeholder, not the bound value.
        logger.info(querySql());

        NamedParameterJdbcTemplate jdbcTemplate = Try.of(DBHelper::ds).map(NamedParameterJdbcTemplate::new).get();
        //TODO clean up - need to reuse the template instance

        handler.table(dataPushConfig.getEntity(), dataPushConfig.getDeltaColumn(), timestamp == 0);
        // The handler acts as the row callback and receives rows in ascending delta order because
        // of the ORDER BY.
        jdbcTemplate.query(querySql(), ImmutableMap.of("deltaValue", timestamp), handler);

        DataFetchResult result = new DataFetchResult();
        result.setStatus(DataFetchResult.Status.COMPLETE);

        POSData posData = new POSData();
        posData.setTable(dataPushConfig.getTable());
        // The POSData timestamp is left at 0 instead of the last row's delta value.
        posData.setTimestamp(0L);

        result.setData(posData);
        return result;
    }
}
