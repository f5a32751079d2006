/*
 * Finds sale-count transactions recorded after the last stored sync mark and returns the mapped
 * records themselves as the changed keys. changedKeys reads the mark and a buffer in minutes from
 * push config, runs the fetch query with both, and takes the last row's timestamp as the pending
 * new mark. onSuccess stores that mark and then deletes old counting data through the schedule
 * service. onFailure stores the previous mark again. changedKeys must run before either callback,
 * since both read the timestamp fields it sets.
 */
package com.rennero.posdata.core.changedetection;

import com.rennero.posdata.core.DataPushDAO;
import com.rennero.posdata.core.databuilder.SaleCountRecord;
import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.rennero.stockmanagement.schedule.ScheduleDAO;
import com.rennero.stockmanagement.schedule.ScheduleService;
import com.google.common.collect.ImmutableMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javaslang.control.Try;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class InterimSaleCountChangeDetector implements IChangeDetector {

    private final NamedParameterJdbcTemplate readTemplate
            = Try.of(DBHelper::ds).map(NamedParameterJdbcTemplate::new).get();
    private final DataPushDAO dataPushDAO = new DataPushDAO();
    public static final String INTERIM_SALE_COUNT_TS_VALUE = "interim_sale_count_sync_ts";

    private Long oldTimestamp = 0L;
    private Long newTimestamp = 0L;

    private ScheduleDAO scheduleDAO = new ScheduleDAO();
    private ScheduleService scheduleService = new ScheduleService(scheduleDAO);

    /**
     * Copies one result row into a SaleCountRecord. The row must hold all six named columns, or
     * getString, getLong or getDouble throws SQLException.
     */
    private SaleCountRecord mapToSaleCountRecord(ResultSet rs, int rowNum) throws SQLException {
        SaleCountRecord record = new SaleCountRecord();
        record.setBatchUid(rs.getString("titd_batch_uid"));
        record.setItemCode(rs.getLong("titd_item_code"));
        record.setTransactionQuantity(rs.getDouble("tran_qty"));
        record.setTransactionDescription(rs.getString("description"));
        record.setTransactionType(rs.getString("tran_type"));
        record.setTimestamp(rs.getLong("timestamp"));
        return record;
    }

    @Override
    public Set<IDataKey> changedKeys() {
        oldTimestamp = dataPushDAO.getLastSyncedTimestamp(INTERIM_SALE_COUNT_TS_VALUE);
        newTimestamp = oldTimestamp;
        // Falls back to 40 when the config value is absent. A non-numeric value throws
        // NumberFormatException before any query runs.
        Integer bufferMinutes = Integer.parseInt(dataPushDAO.getDataPushConfigValue("interim_sale_buffer_minutes").getOrElse("40"));
        List<SaleCountRecord> result = readTemplate.query(
                DBQueries.forId("interim_stock_transaction_count_fetch_query"),
                ImmutableMap.of("bufferMinutes", bufferMinutes, "timestamp", oldTimestamp),
                (RowMapper<SaleCountRecord>) this::mapToSaleCountRecord
        );
        if (!result.isEmpty()) {
            // The last row's timestamp is kept as the pending mark. It is the highest only if the
            // query orders rows by timestamp.
            newTimestamp = result.get(result.size() - 1).getTimestamp();
        }

        // Records go into the set as keys directly, so duplicates collapse according to
        // SaleCountRecord's own equals and hashCode.
        return new HashSet<>(result);
    }

    @Override
    public void onSuccess() {
        dataPushDAO.saveLastSyncData(INTERIM_SALE_COUNT_TS_VALUE, newTimestamp, "SUCCESS");
        oldTimestamp = newTimestamp;
        // The cleanup runs only after the new mark is saved, so an error thrown here leaves that
        // mark already stored.
        scheduleService.deleteOldCountingDataRecords();
    }

    @Override
    public void onFailure() {
        dataPushDAO.saveLastSyncData(INTERIM_SALE_COUNT_TS_VALUE, oldTimestamp, "FAILURE");
    }

    @Override
    public String configKeyName() {
        return INTERIM_SALE_COUNT_TS_VALUE;
    }
}
