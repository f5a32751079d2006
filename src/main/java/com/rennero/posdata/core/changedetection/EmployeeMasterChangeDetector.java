/*
 * Finds employee ids changed since the last stored sync mark and records how the sync ended.
 * changedKeys loads the mark, queries rows newer than it, and turns each rem_emp_id into an
 * EmployeeMasterKey. onSuccess saves the new mark and onFailure saves the old one again, so
 * changedKeys must run first, because both read the timestamp fields it sets.
 */
package com.rennero.posdata.core.changedetection;

import com.rennero.posdata.core.DataPushDAO;
import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javaslang.control.Try;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class EmployeeMasterChangeDetector implements IChangeDetector {
    private Long oldTimestamp = 0L;
    private Long newTimestamp = 0L;
    private DataPushDAO dao = new DataPushDAO();
    public static final String EMPLOYEE_MASTER_TS_VALUE = "employee_master_ts_value";
    private final NamedParameterJdbcTemplate readTemplate
            = Try.of(DBHelper::ds).map(NamedParameterJdbcTemplate::new).get();

    @Override
    public Set<IDataKey> changedKeys() {
        this.oldTimestamp = dao.getLastSyncedTimestamp(EMPLOYEE_MASTER_TS_VALUE);
        // With no rows, newTimestamp stays equal to the old mark, so success stores the same
        // value.
        this.newTimestamp = oldTimestamp;
        List<Map<String, Object>> keys = readTemplate.queryForList(DBQueries.forId("employee_master_sync_query"), ImmutableMap.of("timestamp", oldTimestamp));
        if(keys.isEmpty() == false) {
            // The last row's timestamp becomes the new mark, which is the highest only if the
            // query returns rows sorted by timestamp; a row without that column gives 0.
            newTimestamp = ((Number) keys.get(keys.size() - 1).getOrDefault("timestamp", 0L)).longValue();
        }
        return keys.stream()
                .map(data -> ((Number)data.get("rem_emp_id")).longValue())
                .map(e -> new EmployeeMasterKey(e))
                .collect(Collectors.toSet());
    }

    @Override
    public void onSuccess() {
        dao.saveLastSyncData(EMPLOYEE_MASTER_TS_VALUE, newTimestamp, "SUCCESS");
        oldTimestamp = newTimestamp;
    }

    @Override
    public void onFailure() {
        dao.saveLastSyncData(EMPLOYEE_MASTER_TS_VALUE, oldTimestamp, "FAILURE");
    }

    @Override
    public String configKeyName() {
        return EMPLOYEE_MASTER_TS_VALUE;
    }
}
