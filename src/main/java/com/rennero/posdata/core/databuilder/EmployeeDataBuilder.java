/*
 * Loads employee master rows for a set of change-detection keys and attaches each employee's role
 * mappings and notification channels to them. buildForKeys collects the employee ids from the keys
 * and runs three named-parameter queries, all bound to that same id set as employeeIds. It then
 * groups the role and channel rows by employee id and hangs each group on the matching
 * EmployeeMaster. The private row mappers turn single ResultSet rows into objects, and every query
 * shares the one template built in the constructor.
 */
package com.rennero.posdata.core.databuilder;

import com.rennero.posdata.core.changedetection.EmployeeMasterKey;
import com.rennero.posdata.core.changedetection.IDataKey;
import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.google.common.collect.ImmutableMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javaslang.control.Try;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class EmployeeDataBuilder implements IDataBuilder<EmployeeMaster> {
    private final NamedParameterJdbcTemplate readTemplate;

    public EmployeeDataBuilder() {
        // Try.get rethrows the failure from DBHelper::ds, so the builder cannot be constructed
        // without a data source; the template is then reused for every buildForKeys call.
        this.readTemplate = Try.of(DBHelper::ds).map(ds -> new NamedParameterJdbcTemplate(ds)).get();
    }

    /**
     * JDBC returns null from getTimestamp for SQL NULL, so a missing date stays null instead of
     * throwing; otherwise the millisecond value is copied into a java.util.Date.
     */
    private Date nullSafeDate(ResultSet rs, String dateColumnName) throws SQLException {
        final Timestamp ts = rs.getTimestamp(dateColumnName);
        return ts == null ? null : new Date(ts.getTime());
    }

    /**
     * Has the RowMapper shape (rowNum is unused). getLong yields 0 for SQL NULL, so numeric fields
     * such as RESM_USER_ROLE_ID are never null here.
     */
    private EmployeeRoleMap rsToEmployeeMap(ResultSet rs, int rowNum) throws SQLException {
        EmployeeRoleMap employeeRoleMap = new EmployeeRoleMap();
        employeeRoleMap.setEmployeeId(rs.getLong("RESM_ID"));
        employeeRoleMap.setActive(rs.getLong("RESM_ACTIVE"));
        employeeRoleMap.setSecurityType(rs.getString("RESM_SECURITY_TYPE"));
        employeeRoleMap.setUserRoleId(rs.getLong("RESM_USER_ROLE_ID"));
        employeeRoleMap.setTimestamp(rs.getLong("TIMESTAMP"));
        return employeeRoleMap;
    }

    /**
     * Only the joining date goes through nullSafeDate; every getLong/getInt column reads SQL NULL
     * as 0, and string columns stay null.
     */
    private EmployeeMaster rsToEmployeeMaster(ResultSet rs, int rowNum) throws SQLException {
        EmployeeMaster employeeMaster = new EmployeeMaster();
        employeeMaster.setEmployeeId(rs.getLong("REM_EMP_ID"));
        employeeMaster.setUserId(rs.getString("REM_EMP_USERID"));
        employeeMaster.setFullName(rs.getString("REM_FULLNAME"));
        employeeMaster.setIsActive(rs.getString("REM_ACTIVE"));
        employeeMaster.setDateOfJoining(nullSafeDate(rs, "REM_EMP_DOJ"));
        employeeMaster.setRoleId(rs.getLong("REM_ROLE_ID"));
        employeeMaster.setMyGfRoleId(rs.getLong("MYGF_ROLE_ID"));
        employeeMaster.setDesignationId(rs.getLong("REM_DESIG_ID"));
        employeeMaster.setIsGlobal(rs.getInt("IS_GLOBAL"));
        employeeMaster.setWebOrderAccess(rs.getLong("REM_WEBORDER_ACCESS"));
        employeeMaster.setEmail(rs.getString("REM_EMAIL"));
        employeeMaster.setMobileNumber(rs.getString("REM_MOBILE"));
        employeeMaster.setSecurityType(rs.getString("REM_SECURITY"));
        employeeMaster.setTimestamp(rs.getLong("TIMESTAMP"));
        return employeeMaster;
    }

    /**
     * Maps user_code to empId, which is the id buildForKeys later groups channels by.
     */
    private NotificationChannel mapToNotificationChannel(ResultSet rs, int rowNum) throws SQLException {
        NotificationChannel notificationChannel = new NotificationChannel();
        notificationChannel.setEmpId(rs.getLong("user_code"));
        notificationChannel.setEmpName(rs.getString("user_name"));
        notificationChannel.setProductCode(rs.getLong("prod_code"));
        return notificationChannel;
    }

    @Override
    public List<EmployeeMaster> buildForKeys(Set<? extends IDataKey> keys) {
        // Unchecked cast: callers must pass only EmployeeMasterKey values, and any other key type
        // fails with ClassCastException when the stream reads employeeId.
        Set<EmployeeMasterKey> employeeMasterKeys = (Set<EmployeeMasterKey>) keys;
        // Collecting into a set collapses duplicate keys, so each id is queried once.
        Set<Long> dataKeys = employeeMasterKeys.stream().map(d -> d.employeeId).collect(Collectors.toSet());

        List<EmployeeMaster> employees = readTemplate.query(DBQueries.forId("employee_master_fetch_query"), ImmutableMap.of
                ("employeeIds", dataKeys), this::rsToEmployeeMaster);

        List<EmployeeRoleMap> mappingRoles = readTemplate.query(DBQueries.forId("employee_role_mappings_fetch_query"), ImmutableMap.of
                ("employeeIds", dataKeys), this::rsToEmployeeMap);

        List<NotificationChannel> notificationChannels = readTemplate.query(DBQueries.forId("employee_notification_channel_fetch_query"), ImmutableMap.of
                ("employeeIds", dataKeys), this::mapToNotificationChannel);


        // Role rows are grouped by employee id. That id comes from getLong and is never null, so
        // groupingBy never meets a null key.
        Map<Long, List<EmployeeRoleMap>> grouped = mappingRoles.stream()
                .collect(Collectors.groupingBy(EmployeeRoleMap::getEmployeeId));

        Map<Long, List<NotificationChannel>> notificationGrouped = notificationChannels.stream()
                .collect(Collectors.groupingBy(NotificationChannel::getEmpId));

        // Employees without matching rows get a shared empty immutable list instead of null. For
        // example, with ids {7, 9} and two role rows for 7, employee 7 gets a two-element list and
        // employee 9 gets the empty one.
        employees.forEach(e -> {
            e.setMappingRoles(grouped.getOrDefault(e.getEmployeeId(), Collections.EMPTY_LIST));
            e.setNotificationChannels(notificationGrouped.getOrDefault(e.getEmployeeId(), Collections.EMPTY_LIST));
        });

        // The list keeps the row order of employee_master_fetch_query; ids with no master row
        // produce no entry, even if they have role or channel rows.
        return employees;
    }
}
