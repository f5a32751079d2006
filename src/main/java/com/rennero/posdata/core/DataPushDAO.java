/*
 * Groups the SQL used by data push and onboarding. It covers a name-value store in
 * pos_datapush_config; lookups of customer id, license count, main category, push statuses and
 * counts; and maintenance of temp_instock_item_data. Most statements are looked up by id in
 * DBQueries, while the two temp-table deletes are written inline. Each of the three templates is
 * built from DBHelper.ds(). The named templates bind map parameters, and collection values are
 * expanded into IN lists.
 */
package com.rennero.posdata.core;

import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.rennero.stockmanagement.model.CountingData;
import com.google.common.collect.ImmutableMap;

import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javaslang.control.Option;
import javaslang.control.Try;

import org.joda.time.DateTime;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.object.SqlUpdate;

public class DataPushDAO {

    /* Spring will handle the Datasource internally */
    private final NamedParameterJdbcTemplate readTemplate = Try.of(DBHelper::ds)
            .map(NamedParameterJdbcTemplate::new)
            .get();

    /**
     * If DBHelper.ds fails, Try.get makes constructing the DAO throw.
     */
    private final JdbcTemplate writeTemplate = Try.of(DBHelper::ds)
            .map(JdbcTemplate::new)
            .get();

    private final NamedParameterJdbcTemplate namedWriteTemplate = Try.of(DBHelper::ds)
            .map(NamedParameterJdbcTemplate::new)
            .get();

    /**
     * String.format fills %s with a minute count; the value is not bound as a parameter.
     */
    private final static String OLD_RECORDS_DELETE_QUERY = "delete from temp_instock_item_data where titd_end_time < dateadd(MINUTE, -%s, current_timestamp)";

    /**
     * The named template expands the :batchUIDs collection into the IN list.
     */
    public final static String EXISTING_RECORDS_DELETE_QUERY = "delete from temp_instock_item_data where titd_batch_uid IN (:batchUIDs)";

    /**
     * No row gives none, and several rows give the first one. A stored NULL becomes some(null),
     * not none.
     */
    public Option<String> getDataPushConfigValue(String key) {
        List<String> result = readTemplate.query(
                DBQueries.forId("pos_datapush_config_fetch_query"), ImmutableMap.of("key", key),
                (rs, c) -> rs.getString(1));

        return result.isEmpty() ? Option.none() : Option.some(result.get(0));
    }

    /*
     * Returns the number of records updated
     */
    public int updateDataPushConfigValue(String key, String value) {
        return readTemplate.update(
                DBQueries.forId("update_pos_datapush_config_query"),
                ImmutableMap.of("key", key, "value", value));
    }

    /*
     * Returns the number of records inserted
     */
    public int putPushConfigValue(String key, String value) {
        // Each call builds a new SimpleJdbcInsert, and pdc_id is left for the database to
        // generate.
        SimpleJdbcInsert insert = new SimpleJdbcInsert(writeTemplate);
        insert.withTableName("pos_datapush_config")
                .usingGeneratedKeyColumns("pdc_id")
                .usingColumns("pdc_name", "pdc_value", "pdc_modified_at");

        return insert.execute(ImmutableMap.of("pdc_name", key, "pdc_value", value, "pdc_modified_at", new Date()));
    }


    /**
     * A missing key reads as 0, and a stored value that is not a number throws
     * NumberFormatException.
     */
    public Long getLastSyncedTimestamp(String key) {
        return Long.valueOf(getDataPushConfigValue(key).getOrElse("0"));
    }

    /**
     * Inserts or updates the row for key. Only a SUCCESS status, compared case-insensitively,
     * stores the given timestamp; otherwise an update keeps the stored value and an insert writes
     * 0. For example, a stored 1000 with FAILURE and timestamp 2000 keeps 1000 and records
     * FAILURE.
     */
    public void saveLastSyncData(String key, Long timestamp, String status) {

        // The same fetch query as getDataPushConfigValue decides between insert and update.
        List<String> result = readTemplate.query(
                DBQueries.forId("pos_datapush_config_fetch_query"), ImmutableMap.of("key", key),
                (rs, c) -> rs.getString(1));

        if(result.isEmpty()) {
            SimpleJdbcInsert insert = new SimpleJdbcInsert(writeTemplate);
            insert.withTableName("pos_datapush_config").usingGeneratedKeyColumns("pdc_id");
            insert.usingColumns("pdc_name", "pdc_value", "pdc_modified_at", "pdc_last_sync_status");
            insert.execute(ImmutableMap.of(
                    "pdc_name", key,
                    "pdc_value", "SUCCESS".equalsIgnoreCase(status) ? timestamp : 0L,
                    "pdc_modified_at", new DateTime().toDate(),
                    "pdc_last_sync_status", status));
        }else {
            SqlUpdate updateStatement = new SqlUpdate(writeTemplate.getDataSource(),
                    String.format(DBQueries.forId("pos_datapush_config_update_query"),""));

            // The declaration order value, status, key must match the positional arrays passed to
            // update.
            updateStatement.declareParameter(new SqlParameter("value", Types.VARCHAR));
            updateStatement.declareParameter(new SqlParameter("pdc_last_sync_status", Types.VARCHAR));
            updateStatement.declareParameter(new SqlParameter("key", Types.VARCHAR));

            if ("SUCCESS".equalsIgnoreCase(status)) {
                Object[] values = {timestamp, status, key};
                updateStatement.update(values);
            } else {
                // The stored value is read again and written back unchanged.
                Object[] values = {getLastSyncedTimestamp(key), status, key};
                updateStatement.update(values);
            }
        }
    }

    public String getCustomerId() {
        // queryForObject expects exactly one row, so zero or several rows throw.
        return readTemplate.queryForObject(DBQueries.forId("customer_id_fetch_query"), ImmutableMap.of(), String.class);
    }

    public List<String> getPushStatus(Set<String> allKeys) {

        // CustomerOnboardJob compares this list's size with the key count, so the query is
        // expected to yield one status for each stored key.
        return readTemplate.queryForList(DBQueries.forId("get_posdata_push_status"), ImmutableMap.of("keys", allKeys), String.class);

    }

    public long getRecordCount(String tableName) {

        // The table name is formatted into the SQL text because identifiers cannot be bound as
        // parameters.
        String sql = String.format(DBQueries.forId("fetch_record_count_query"), tableName);
        return readTemplate.queryForObject(sql, ImmutableMap.of(), Long.class);

    }


    public Long getMappedMainCategory(){
        List<Long> result = readTemplate.queryForList(DBQueries.forId("get_mapped_main_category"), ImmutableMap.of(),
                Long.class);
        // No row maps to -1, which CustomerOnboardJob treats as unmapped; when there are several
        // rows, only the first is used.
        return result.isEmpty() ? -1L: result.get(0);
    }

    public int getAddOnLicenseCount(Long productCode){
        return readTemplate.queryForInt(DBQueries.forId("addon_count_fetch_query"), ImmutableMap.of("productCode",productCode));
    }

    public List<CountingData> saveToTempTable(List<CountingData> dataList) {

        SimpleJdbcInsert insert = new SimpleJdbcInsert(writeTemplate.getDataSource()).withTableName("temp_instock_item_data").usingColumns(
                "titd_item_code",
                "titd_batch_uid",
                "titd_selling_price",
                "titd_mrp",
                "titd_exp_dt",
                "titd_pkd_dt",
                "titd_batch_no",
                "titd_custom_offers",
                "titd_locaid",
                "titd_inv_type",
                "titd_start_time",
                "titd_end_time"
                );

        // Builds one column map per CountingData in list order and inserts them all in one batch.
        // The same list is returned to the caller.
        Map<String, Object>[] batchParams = dataList.stream().map(d -> {
            Map<String, Object> record = new HashMap<>();
            record.put("titd_item_code", d.getItemCode());
            record.put("titd_batch_uid", d.getBatchUID());
            record.put("titd_selling_price", d.getSellingPrice());
            record.put("titd_mrp", d.getMrp());
            record.put("titd_exp_dt", d.getExpiryDate());
            record.put("titd_pkd_dt", d.getPackedDate());
            record.put("titd_batch_no", d.getMfrBatchNumber());
            record.put("titd_custom_offers", d.getCustomOffers());
            record.put("titd_locaid", d.getLocationId());
            record.put("titd_inv_type", d.getInventoryType());
            record.put("titd_start_time", d.getStartTime());
            record.put("titd_end_time", d.getEndTime());
            return record;
        }).toArray(Map[]::new);

        insert.executeBatch(batchParams);

        return dataList;
    }

    public void deleteOldCountingDataRecords() {

        // The buffer comes from interim_sale_buffer_minutes and is 40 when unset. With 40 the SQL
        // becomes dateadd(MINUTE, -40, current_timestamp), which removes rows that ended more than
        // 40 minutes ago. A non-numeric value throws before the delete runs.
        Integer bufferMinutes = Integer
                .parseInt(getDataPushConfigValue("interim_sale_buffer_minutes").getOrElse("40"));
        final String sql = String.format(OLD_RECORDS_DELETE_QUERY, bufferMinutes);
        writeTemplate.update(sql);

    }

    public void deleteExistingCountingDataRecords(List<CountingData> dataList) {

        // Duplicate batch UIDs collapse into the set, and every existing row matching one of these
        // UIDs is deleted.
        final Set<String> batchUIds = dataList.stream().map(CountingData::getBatchUID).collect(Collectors.toSet());

        namedWriteTemplate.update(EXISTING_RECORDS_DELETE_QUERY, ImmutableMap.of("batchUIDs", batchUIds));
    }

    public Long getLatestInwardTimestamp() {
        // No row makes queryForObject throw, while a SQL NULL comes back as null.
        return readTemplate.queryForObject(DBQueries.forId("fetch_inward_timestamp_query"), ImmutableMap.of(), Long.class);
    }

    public Integer syncFailureCount(String ... syncKeys) {

        // The varargs keys become a set bound to :syncKeys, so duplicates are dropped before the
        // count query runs.
        return readTemplate.queryForObject(DBQueries.forId("fetch_sync_failure_count_query"),
                ImmutableMap.of("syncKeys", new HashSet<>(Arrays.asList(syncKeys))),
                Integer.class);
    }
}
