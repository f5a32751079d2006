/*
 * Pushes local employee, outlet/group and addon-user data to the remote SAM service, and pulls the
 * role list back into a local table. Quartz calls execute, which picks a routine from the job key
 * name; delayed, addon and incremental job names carry their own '#'-separated parameters. The
 * periodic routines take a named database lock, skip the run if that lock is already held, and
 * open a separate connection for each active tenant in multi-tenant mode. Employee sync turns view
 * rows into a SAMRequest, posts it through SAMSyncUtil.sync, then stores what was sent with a C or
 * P status in sam_employee_sync, so the next differential query finds only changed or pending
 * rows. Runs that are told to retry reschedule themselves with double the delay when the service
 * reports failure. The static state is addonProvSyncQuery, built once at class load, and roleMap,
 * which each role sync replaces.
 */
package com.rennero.common.license.sync.job;

import com.rennero.common.license.sync.model.AddonUser;
import com.rennero.common.license.sync.model.AddonUserDtl;
import com.rennero.common.license.sync.model.EmployeeInfo;
import com.rennero.common.license.sync.model.Group;
import com.rennero.common.license.sync.model.Outlet;
import com.rennero.common.license.sync.model.OutletGroupSyncRequest;
import com.rennero.common.license.sync.model.SAMAddonProvisioningRequest;
import com.rennero.common.license.sync.model.SAMAddonProvisioningResponse;
import com.rennero.common.license.sync.model.SAMRequest;
import com.rennero.common.license.sync.model.SAMResponse;
import com.rennero.common.license.sync.model.UserProvisioning;
import com.rennero.common.license.sync.util.SAMSyncUtil;
import com.rennero.common.license.sync.util.SAMSyncUtil.SyncException;
import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.common.license.webservice.model.AddonUserProvisioning;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DefaultValueUpdateInterface;
import com.rennero.raymedi.common.util.DigestUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Serves two entry points: Quartz calls execute, and the default-value mechanism calls
 * updateDefaultValue with a connection it already holds. Every sync method is static, so the only
 * state shared across runs is the two static fields.
 */
public class SAMSyncJob implements DefaultValueUpdateInterface, Job {

    private static final Logger LOGGER = Logger.getLogger("SAMSyncJob.class");

    // Diff Sync
    public static final String DIFF_EMPSYNC_JOBNAME = "EMP_DIFFSYNC_JOB";
    /**
     * Matched with equals in execute, so a differential job must carry exactly this name with no
     * '#' suffix.
     */
    public static final String DIFF_EMPSYNC_TRIGGERNAME = "EMP_DIFFSYNC_TRIGGER";

    // Inc Sync
    public static final String INC_EMPSYNC_JOBNAME = "EMP_INCSYNC_JOB";
    /**
     * execute never compares INC_EMPSYNC_JOBNAME, declared just above; incremental jobs reach
     * executeIncrementalEmployeeSync only through the final else branch.
     */
    public static final String INC_EMPSYNC_TRIGGERNAME = "EMP_INCSYNC_TRIGGER";

    //Addon Provisioning Sync
    public static final String ADDONPROV_SYNC_JOBNAME = "ADDONPROV_SYNC_JOB";
    public static final String ADDONPROV_SYNC_TRIGGERNAME = "ADDONPROV_SYNC_TRIGGER";;
    /**
     * Built once in the static initializer and read by runAddonProvisioning; if the initializer
     * throws, it keeps the empty-string value.
     */
    private static String addonProvSyncQuery = "";

    // Role Sync
    public static final String ROLE_SYNC_JOBNAME = "MYGOFRUGALROLE_SYNC_JOB";
    /**
     * Matched with equals in execute, so the role sync job takes no '#' parameters.
     */
    public static final String ROLE_SYNC_TRIGGERNAME = "MYGOFRUGALROLE_SYNC_TRIGGER";

    // Outlet - Group Sync
    public static final String OUTLETGROUP_SYNC_JOBNAME = "OUTLETGROUP_SYNC_JOB";
    public static final String OUTLETGROUP_SYNC_TRIGGERNAME = "OUTLETGROUP_SYNC_TRIGGER";
    /**
     * execute matches this prefix with startsWith, so a scheduled name can append
     * "#tenant#delay#retry" and still route to executeDelayedOutletGroupSync.
     */
    public static final String OUTLETGROUP_DELAYED_SYNC_JOBNAME = "OUTLETGROUP_DELAYED_SYNC_JOB";
    public static final String OUTLETGROUP_DELAYED_SYNC_TRIGGERNAME = "OUTLETGROUP_DELAYED_SYNC_TRIGGER";

    /**
     * Holds the role id to name map from the last successful role sync; executeRoleSync sets it
     * back to null on any failure.
     */
    private static Map<String, String> roleMap = null;

    static {
        try {
            // A web reporter filters on an active flag. Otherwise USER_STATUS is compared as plain
            // text with the encrypted form of the ACTIVE status, so the match depends on
            // encryptString returning the same text every time for the same input.
            String userStatusClause = SAMSyncUtil.isWebReporter() ? " AND malud.active=1"
                    : " AND malud.USER_STATUS = '"
                            + LicenseEncryptionUtil.encryptString(AddonUserProvisioning.USER_STATUS.ACTIVE.getUserStatus(), null) + "'";

            // Gives one row per active user per addon whose ADDON_STATUS is 'YES'. The user status
            // filter sits in the ON clause of the detail join, and the employee view is joined on
            // USER_CODE = USER_ID to supply login, mobile and email.
            addonProvSyncQuery = new StringBuilder()
                    .append("SELECT ves.USER_ID, ves.USER_LOGIN_ID, ves.MOBILE, ves.EMAIL, ")
                    .append("ADDON_PROD_CODE ").append("FROM med_addon_lic_mast malm ")
                    .append("INNER JOIN med_addon_lic_user_dtl malud ON (malm.ADDON_PROD_CODE = malud.PROD_CODE")
                    .append(userStatusClause).append(")")
                    .append("INNER JOIN view_employee_samsync ves ON (malud.")
                    .append("USER_CODE = ves.USER_ID) ").append("WHERE malm.ADDON_STATUS")
                    .append(" = 'YES'")
                    .toString();
        } catch (Exception ex) {
            // The error is only logged, so class loading goes on and addonProvSyncQuery keeps its
            // earlier value.
            LOGGER.log(Level.SEVERE, "Exception in Static Initializer Block: ", ex);
        }
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        JobDetail jobDetail = jobExecutionContext.getJobDetail();
        // The job key name alone picks the routine, and for parameterised jobs it also carries the
        // arguments.
        String jobName = jobDetail.getKey().getName();

        // The exact-name checks and the two prefix checks are tested in this order. Any name that
        // matches none of them is read as an incremental employee sync.
        if (jobName.equals(DIFF_EMPSYNC_JOBNAME)) {

            executeDifferentialEmployeeSync();

        } else if (jobName.equals(OUTLETGROUP_SYNC_JOBNAME)) {

            executeOutletGroupSync();

        } else if (jobName.startsWith(OUTLETGROUP_DELAYED_SYNC_JOBNAME)) {

            // For "OUTLETGROUP_DELAYED_SYNC_JOB#t1#5000#true" this gives tenant "t1", delay "5000"
            // and retry "true". A name with fewer than four parts throws
            // ArrayIndexOutOfBoundsException out of execute.
            String params[] = jobName.split("#");
            String patch = params[1];
            String delay = params[2];
            String retryInCaseOfFailure = params[3];

            executeDelayedOutletGroupSync(patch, delay, retryInCaseOfFailure);

        } else if (jobName.startsWith(ADDONPROV_SYNC_JOBNAME)) {

            // Here the second part is an application URL, not a tenant id; runAddonProvisioning
            // works out the tenant from that URL's host.
            String params[] = jobName.split("#");
            String patch = params[1];
            String delay = params[2];
            String retryInCaseOfFailure = params[3];

            runAddonProvisioning(patch, delay, retryInCaseOfFailure);

        } else if (jobName.equals(ROLE_SYNC_JOBNAME)) {

            executeRoleSync();

        } else {

            // Expects five parts: name#tenant#loginIds#delay#retry. The login ids go straight into
            // an IN list, so they must already be in SQL list form, e.g.
            // "X#t1#'u1','u2'#5000#true".
            String params[] = jobName.split("#");
            String patch = params[1];
            String userLoginIds = params[2];
            String delay = params[3];
            String retryInCaseOfFailure = params[4];

            executeIncrementalEmployeeSync(patch, userLoginIds, delay, retryInCaseOfFailure);

        }

    }

    /**
     * Sends only the named employees. Unlike the differential path, it takes no lock and writes
     * nothing to sam_employee_sync. The query selects '' as SAS_USER_ID, so buildEmployeeRequest
     * marks every row as not yet synced.
     */
    private static void executeIncrementalEmployeeSync(String tenantId, String userLoginIds, String delay,
            String retryInCaseOfFailure) {

        Connection conn = null;

        ResultSet resultSet = null;

        try {

            // Single-tenant mode ignores tenantId except in log messages and uses the default
            // connection.
            if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
                conn = ConnectionUtil.getMultiTenantConnection(tenantId);
            } else {
                conn = ConnectionUtil.getConnection();
            }

            // userLoginIds is placed as-is inside the IN clause
            String query = "SELECT ves.USER_ID, ves.USER_NAME, ves.USER_LOGIN_ID, ves.MOBILE, ves.EMAIL, "
                    + "ves.MYGOFRUGAL_ROLE, ves.POS_ROLE, ves.STATUS, ves.MAPPED_OUTLETS, '' SAS_USER_ID, "
                    + "ves.USER_PASSWORD, ves.SYSTEM_ACCESS, ves.USER_ROLE_ID FROM view_employee_samsync ves  "
                    + "WHERE ves.USER_LOGIN_ID IN (" + userLoginIds + ")";

            resultSet = DatabaseUtil.getResultSet(conn, query);

            SAMRequest request = buildEmployeeRequest(conn, resultSet);

            SAMResponse response = SAMSyncUtil.sync(request, "/post_pos_users_with_encryption.php",
                    SAMResponse.class, true, "Incremental Employee Sync");

            LOGGER.log(Level.INFO, "Incremental Employee Sync to SAM for tenant " + tenantId + ", Status: "
                    + response.getStatus() + ", Message: " + response.getMessage());

            // Status "0" counts as failure. When retry is "true" the delay doubles on each round,
            // e.g. 5000 becomes 10000, and the retry passed to SAMSyncUtil gets retry set to true.
            if ("0".equals(response.getStatus()) && Boolean.parseBoolean(retryInCaseOfFailure)) {

                long retryDelay = 2L * Long.parseLong(delay);

                LOGGER.log(Level.INFO, "Incremental Employee Sync to SAM Failure: " + response.getMessage()
                        + ", Retrying with delay of: " + retryDelay);

                SAMSyncUtil.scheduleIncrementalEmployeeSync(tenantId, userLoginIds, retryDelay, true);

            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while executing Incremental Sync for: " + tenantId, ex);
        } finally {
            // The result set is closed before its connection, and a close failure is only logged
            // so the connection still gets closed.
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE, "Exception while Closing Resources: ", ex);
                }
            }
            DatabaseUtil.closeConnection(conn);
        }

    }

    /**
     * Runs both syncs on the caller's connection, with no locks and no tenant loop. A
     * SyncException from the employee sync stops the outlet sync and reaches the caller. This
     * method never closes the connection.
     */
    @Override
    public void updateDefaultValue(Connection connection, String writerId) throws Exception {
        syncDifferentialEmployees(connection);
        syncOutletGroups(connection);
    }

    /**
     * Guards the whole run with the EMPLOYEE_SYNC_LOCK database lock. The check and the acquire
     * are separate calls.
     */
    public static void executeDifferentialEmployeeSync() {

        LOGGER.log(Level.INFO, "Starting Differential Employee Sync to SAM");

        try {

            if (SAMSyncUtil.databaseLockLocked("EMPLOYEE_SYNC_LOCK")) {
                LOGGER.log(Level.INFO, "Skipping Differential Employee Sync to SAM as task is already running!");
                return;
            }

            SAMSyncUtil.acquireDatabaseLock("EMPLOYEE_SYNC_LOCK");

            if (SetupConfig.IS_MULTI_TENANT_ENABLED) {

                // Each tenant's failure is caught inside executeDifferentialEmployeeSync(String),
                // so one bad tenant does not stop the rest of the loop.
                List<String> tenantList = SAMSyncUtil.getActiveTenantList();

                for (String tenant : tenantList) {
                    executeDifferentialEmployeeSync(tenant);
                }

            } else {
                // The empty tenant id is used only in logs, because the per-tenant method takes
                // the default connection when multi-tenancy is off.
                executeDifferentialEmployeeSync("");
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while performing Differential Employee Sync to SAM: ", ex);
        } finally {
            SAMSyncUtil.releaseDatabaseLock("EMPLOYEE_SYNC_LOCK");
        }

        LOGGER.log(Level.INFO, "Completed Differential Employee Sync to SAM");

    }

    /**
     * Opens and closes its own connection for the tenant, and logs any SyncException instead of
     * passing it on.
     */
    public static void executeDifferentialEmployeeSync(String tenantId) {

        Connection conn = null;

        try {

            LOGGER.log(Level.INFO, "Starting Differential Employee Sync to SAM for tenant {0}", tenantId);

            if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
                conn = ConnectionUtil.getMultiTenantConnection(tenantId);
            } else {
                conn = ConnectionUtil.getConnection();
            }

            syncDifferentialEmployees(conn);

            LOGGER.log(Level.INFO, "Completed Differential Employee Sync to SAM for tenant {0}", tenantId);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while executing Differential Employee Sync for tenant " + tenantId, ex);
        } finally {
            DatabaseUtil.closeConnection(conn);
        }

    }

    /**
     * Same lock-and-loop pattern as the differential employee sync, under the
     * OUTLETGROUP_SYNC_LOCK lock.
     */
    public static void executeOutletGroupSync() {

        LOGGER.log(Level.INFO, "Starting Outlet and Group Sync to SAM");

        try {

            if (SAMSyncUtil.databaseLockLocked("OUTLETGROUP_SYNC_LOCK")) {
                LOGGER.log(Level.INFO, "Skipping Outlet and Group Sync to SAM as task is already running!");
                return;
            }

            SAMSyncUtil.acquireDatabaseLock("OUTLETGROUP_SYNC_LOCK");

            if (SetupConfig.IS_MULTI_TENANT_ENABLED) {

                List<String> tenantList = SAMSyncUtil.getActiveTenantList();

                for (String tenantId : tenantList) {
                    // Failures are caught per tenant inside executeOutletGroupSync(String), so the
                    // loop carries on.
                    executeOutletGroupSync(tenantId);
                }

            } else {
                executeOutletGroupSync("");
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while performing Outlet and Group Sync to SAM: ", ex);
        } finally {
            SAMSyncUtil.releaseDatabaseLock("OUTLETGROUP_SYNC_LOCK");
        }

        LOGGER.log(Level.INFO, "Completed Outlet and Group Sync to SAM");

    }

    /**
     * Opens a connection for the tenant, sends the full outlet and group lists, and always closes
     * the connection.
     */
    public static void executeOutletGroupSync(String tenantId) {

        Connection conn = null;

        try {

            LOGGER.log(Level.INFO, "Starting Outlet and Group Sync to SAM for tenant {0}", tenantId);

            if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
                conn = ConnectionUtil.getMultiTenantConnection(tenantId);
            } else {
                conn = ConnectionUtil.getConnection();
            }

            syncOutletGroups(conn);

            LOGGER.log(Level.INFO, "Completed Outlet and Group Sync to SAM for tenant {0}", tenantId);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while executing Outlet and Group Sync for tenant " + tenantId, ex);
        } finally {
            DatabaseUtil.closeConnection(conn);
        }

    }

    /**
     * Takes no lock. It builds and sends the request itself, rather than calling syncOutletGroups,
     * because it needs the response status to decide whether to reschedule.
     */
    public static void executeDelayedOutletGroupSync(String tenantId, String delay, String retryInCaseOfFailure) {

        Connection conn = null;

        try {

            if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
                conn = ConnectionUtil.getMultiTenantConnection(tenantId);
            } else {
                conn = ConnectionUtil.getConnection();
            }

            SAMResponse response = SAMSyncUtil.sync(
                    buildOutletGroupRequest(conn),
                    "/post_outlet_group_masters.php",
                    SAMResponse.class,
                    true,
                    "Outlet and Group Sync"
            );

            LOGGER.log(Level.INFO, "Outlet and Group Sync to SAM, Status: {0}, Message: {1}",
                    new Object[]{response.getStatus(), response.getMessage()});

            // Retries on status "0" only when the flag is "true", doubling the delay each time,
            // e.g. 8000 becomes 16000.
            if ("0".equals(response.getStatus()) && Boolean.parseBoolean(retryInCaseOfFailure)) {

                long retryDelay = 2L * Long.parseLong(delay);

                LOGGER.log(Level.INFO, "Outlet and Group Sync to SAM Failure: " + response.getMessage()
                        + ", Retrying with delay of: " + retryDelay);

                SAMSyncUtil.scheduleDelayedOutletGroupSync(tenantId, retryDelay, true);

            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while executing Outlet and Group Sync to SAM for: " + tenantId, ex);
        } finally {
            DatabaseUtil.closeConnection(conn);
        }

    }

    /**
     * Fetches the role map from SAM and rewrites the roles table in the base database. That
     * database is used in both tenant modes, so there is one table for all tenants.
     */
    public static void executeRoleSync() {

        LOGGER.log(Level.INFO, "Starting Role Sync from SAM");

        try {

            if (SAMSyncUtil.databaseLockLocked("MYGOFRUGALROLE_SYNC_LOCK")) {
                LOGGER.log(Level.INFO, "Skipping Role Sync from SAM as task is already running!");
                return;
            }

            SAMSyncUtil.acquireDatabaseLock("MYGOFRUGALROLE_SYNC_LOCK");

            // roleMap is assigned before the table is written. Any later failure goes to the outer
            // catch, which sets it back to null.
            roleMap = SAMSyncUtil.getRoleMap();

            Connection connection = null;

            PreparedStatement preparedStatement = null;

            try {

                connection = ConnectionUtil.getBaseDBConnection();
                preparedStatement = connection
                        .prepareStatement("INSERT INTO mygofrugal_roles (MYGR_ROLEID, MYGR_ROLENAME) VALUES (?, ?)");

                // Deleting every row first makes the table hold exactly the fetched map. An empty
                // map leaves the table empty.
                String deleteQuery = "DELETE FROM mygofrugal_roles";

                DatabaseUtil.executeQuery(connection, deleteQuery);

                for (Map.Entry<String, String> entry : roleMap.entrySet()) {
                    preparedStatement.setString(1, entry.getKey());
                    preparedStatement.setString(2, entry.getValue());
                    preparedStatement.addBatch();
                }

                preparedStatement.executeBatch();

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while updating MyRenneRo Roles in Table: ", ex);
                // Rethrowing sends control to the outer catch, so a failed table write also clears
                // roleMap.
                throw new SyncException(ex);
            } finally {
                if (preparedStatement != null) {
                    try {
                        preparedStatement.close();
                    } catch (Exception ex) {
                        LOGGER.log(Level.INFO, "Exception while Closing Resources: ", ex);
                    }
                }

                DatabaseUtil.closeConnection(connection);
            }

        } catch (Exception ex) {
            roleMap = null;
            LOGGER.log(Level.SEVERE, "Exception while getting MyRenneRo Roles from SAM: ", ex);
        } finally {
            SAMSyncUtil.releaseDatabaseLock("MYGOFRUGALROLE_SYNC_LOCK");
        }

        LOGGER.log(Level.INFO, "Completed Role Sync from SAM");

    }

    /**
     * Selects view rows where any synced field differs from the copy kept in sam_employee_sync, or
     * whose stored status is not 'C'. ifnull(..., ' ') makes two nulls compare equal, while null
     * against a value differs. A user never synced has no sas row, so its status reads as 'P' and
     * the row is picked.
     */
    private static void syncDifferentialEmployees(Connection connection) throws SyncException {

        ResultSet resultSet = null;

        try {

            // SAS_USER_ID comes from the left join. It is non-null only when a sync row exists,
            // which later decides between update and insert.
            String query = "SELECT ves.USER_ID, ves.USER_LOGIN_ID, ves.USER_NAME, ves.MOBILE, ves.EMAIL, "
                    + "ves.MYGOFRUGAL_ROLE, ves.POS_ROLE, ves.STATUS, ves.MAPPED_OUTLETS, "
                    + "sas.SAS_USER_ID, ves.USER_PASSWORD, ves.SYSTEM_ACCESS, ves.USER_ROLE_ID FROM " + "view_employee_samsync ves LEFT JOIN sam_employee_sync sas "
                    + "ON (ves.USER_ID = sas.SAS_USER_ID) "
                    + "WHERE (ifnull(ves.USER_NAME, ' ') <> ifnull(sas.SAS_CONTACT_NAME, ' ')"
                    + " OR ifnull(ves.MOBILE, ' ') <> ifnull(sas.SAS_MOBILE, ' ') OR "
                    + "ifnull(ves.EMAIL, ' ') <> ifnull(sas.SAS_EMAIL, ' ') OR "
                    + "ifnull(ves.MYGOFRUGAL_ROLE, ' ') <> ifnull(sas.SAS_MYGOFRUGAL_ROLE, ' ') OR "
                    + "ifnull(ves.POS_ROLE, ' ') <> ifnull(sas.SAS_POS_ROLE, ' ') OR "
                    + "ifnull(ves.STATUS,' ') <> ifnull(sas.SAS_STATUS, ' ') OR "
                    + "ifnull(ves.MAPPED_OUTLETS, ' ') <> ifnull(sas.SAS_MAPPED_OUTLETS, ' ') OR "
                    + "ifnull(ves.USER_PASSWORD, ' ') <> ifnull(sas.SAS_USER_PASSWORD, ' ') OR "
                    + "ifnull(ves.SYSTEM_ACCESS, ' ') <> ifnull(sas.SAS_SYSTEM_ACCESS, ' ') OR "
                    + "ves.USER_ROLE_ID <> ifnull(sas.SAS_USER_ROLE_ID, ' ')) OR (ifnull(sas.SAS_SAM_SYNC_STATUS, 'P') <> '"
                    + "C" + "')";

            resultSet = DatabaseUtil.getResultSet(connection, query);

            SAMRequest request = buildEmployeeRequest(connection, resultSet);

            // A null request means the query returned no rows, so no request is sent to SAM.
            if (request == null) {
                LOGGER.log(Level.INFO, "Skipping Differential Employee Sync as there are no records to be synced!");
                return;
            }

            SAMResponse response = SAMSyncUtil.sync(request, "/post_pos_users_with_encryption.php",
                    SAMResponse.class, true, "Differential Employee Sync");

            LOGGER.log(Level.INFO, "Differential Employee Sync to SAM, Status: {0}, Message: {1}",
                    new Object[]{response.getStatus(), response.getMessage()});

            LOGGER.log(Level.INFO, "####$$$$$$$$ Response status --- {0}:::: Invalid User :::: {1}", new Object[]{response.getStatus(), response.getInvalid_users()});

            // Runs for every response status; the per-user C/P value from getSyncStatus decides
            // whether a row will be picked up again on the next run.
            updateEmployeeSyncTables(connection, request, response);

        } catch (Exception ex) {
            throw new SyncException(ex);
        } finally {

            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while Closing Resources: ", ex);
                }
            }
        }

    }

    /**
     * Example: status "0" with invalid users containing "42" gives user 42 "P" and user 7 "C".
     * Status "0" with a null invalid list gives "P" for everyone. userId is the id with the
     * identity prefix removed.
     */
    private static String getSyncStatus(SAMResponse response, String userId) {

        LOGGER.log(Level.INFO, "#### GETSYNCSTATUS() ### Invalid user List:::::{0}::: userId :::: "
                + userId
                + "::: Status :::: {1}", new Object[]{response.getInvalid_users(), response.getStatus()});

        if (response.getInvalid_users() != null) {
            LOGGER.log(Level.INFO, "#### USerId contains in Invalid List ------ !response.getInvalid_users().contains(userId)###### " + !response.getInvalid_users().contains(userId));
        }

        // Complete ("C") on success or when the user is not listed as invalid, else pending ("P")
        String status = ("1".equals(response.getStatus()) || (response.getInvalid_users() != null
                && !response.getInvalid_users().contains(userId))) ? "C" : "P";

        LOGGER.log(Level.INFO, "#### Finally Sync status#####" + status);

        return status;
    }

    /**
     * Writes what was just sent back into sam_employee_sync, updating rows for users already
     * synced and inserting rows for new ones. The stored values are what the differential query
     * compares against next time.
     */
    private static void updateEmployeeSyncTables(Connection connection, SAMRequest request, SAMResponse response)
            throws SyncException {

        List<EmployeeInfo> employeeList = request.getItems();

        PreparedStatement insertPreparedStatement = null;

        PreparedStatement updatePreparedStatement = null;

        try {

            insertPreparedStatement = connection.prepareStatement(
                    "INSERT INTO sam_employee_sync (SAS_USER_ID, SAS_USER_NAME, SAS_MOBILE, SAS_EMAIL, "
                    + "SAS_MYGOFRUGAL_ROLE, SAS_POS_ROLE, SAS_STATUS, SAS_MAPPED_OUTLETS, SAS_SAM_SYNC_STATUS, SAS_USER_PASSWORD, SAS_SYSTEM_ACCESS, SAS_USER_ROLE_ID, SAS_CONTACT_NAME"
                    + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            updatePreparedStatement = connection.prepareStatement(
                    "UPDATE sam_employee_sync SET SAS_USER_NAME = ?, SAS_MOBILE = ?, SAS_EMAIL = ?, "
                    + "SAS_MYGOFRUGAL_ROLE = ?, SAS_POS_ROLE = ?, SAS_STATUS = ?, SAS_MAPPED_OUTLETS = ?, SAS_SAM_SYNC_STATUS = ?, SAS_USER_PASSWORD = ?, SAS_SYSTEM_ACCESS = ?, SAS_USER_ROLE_ID = ?, SAS_CONTACT_NAME = ? WHERE SAS_USER_ID = ?");

            for (EmployeeInfo employeeInfo : employeeList) {

                // Removes the identity prefix added in buildEmployeeRequest by cutting at the
                // first '-', e.g. "XYZ-42" becomes "42". With no '-' present the whole id is kept.
                String userId = employeeInfo.getUser_id().substring(employeeInfo.getUser_id().indexOf('-') + 1);

                // Set from the left-join SAS_USER_ID, so users with an existing row are updated
                // and the rest are inserted.
                if (employeeInfo.getIsAlreadySynced()) {
                    updatePreparedStatement.setString(1, employeeInfo.getUser_name());
                    updatePreparedStatement.setString(2, employeeInfo.getUser_mobile());
                    updatePreparedStatement.setString(3, employeeInfo.getUser_email());
                    updatePreparedStatement.setString(4, employeeInfo.getUser_gf_role());
                    updatePreparedStatement.setString(5, employeeInfo.getUser_pos_role());
                    updatePreparedStatement.setString(6, employeeInfo.getUser_status());
                    // A list such as [3, 7, 12] is stored as "3,7,12". The differential query
                    // compares this text with ves.MAPPED_OUTLETS, so the row counts as unchanged
                    // only when the view yields the same text.
                    updatePreparedStatement.setString(7, employeeInfo.getMapped_outlets().toString().replaceAll("[\\[\\] ]", ""));
                    updatePreparedStatement.setString(8, getSyncStatus(response, userId));
                    updatePreparedStatement.setString(9, employeeInfo.getUser_password());
                    updatePreparedStatement.setString(10, employeeInfo.getSystem_access());
                    updatePreparedStatement.setString(11, employeeInfo.getUser_role_id());
                    // SAS_USER_NAME receives the login id, because user_name is filled from
                    // USER_LOGIN_ID. The view's USER_NAME lands in SAS_CONTACT_NAME, the column
                    // the differential query compares it with.
                    updatePreparedStatement.setString(12, employeeInfo.getContact_name());
                    updatePreparedStatement.setString(13, userId);
                    updatePreparedStatement.addBatch();
                } else {
                    insertPreparedStatement.setString(1, userId);
                    insertPreparedStatement.setString(2, employeeInfo.getUser_name());
                    insertPreparedStatement.setString(3, employeeInfo.getUser_mobile());
                    insertPreparedStatement.setString(4, employeeInfo.getUser_email());
                    insertPreparedStatement.setString(5, employeeInfo.getUser_gf_role());
                    insertPreparedStatement.setString(6, employeeInfo.getUser_pos_role());
                    insertPreparedStatement.setString(7, employeeInfo.getUser_status());
                    insertPreparedStatement.setString(8, employeeInfo.getMapped_outlets().toString().replaceAll("[\\[\\] ]", ""));
                    insertPreparedStatement.setString(9, getSyncStatus(response, userId));
                    insertPreparedStatement.setString(10, employeeInfo.getUser_password());
                    insertPreparedStatement.setString(11, employeeInfo.getSystem_access());
                    insertPreparedStatement.setString(12, employeeInfo.getUser_role_id());
                    insertPreparedStatement.setString(13, employeeInfo.getContact_name());
                    insertPreparedStatement.addBatch();
                }

            }

            // Both batches always run, the inserts first; an empty batch simply does nothing.
            insertPreparedStatement.executeBatch();
            updatePreparedStatement.executeBatch();

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while updating Sync Status in Sync Table: ", ex);
            throw new SyncException(ex);
        } finally {

            if (insertPreparedStatement != null) {
                try {
                    insertPreparedStatement.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while Closing Resources: ", ex);
                }
            }

            if (updatePreparedStatement != null) {
                try {
                    updatePreparedStatement.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while Closing Resources: ", ex);
                }
            }

        }

    }

    /**
     * Sends the full outlet and group lists and only logs the result. No local record is kept and
     * no retry is made, so every run resends everything.
     */
    private static void syncOutletGroups(Connection connection) throws SyncException {

        try {

            SAMResponse response = SAMSyncUtil.sync(
                    buildOutletGroupRequest(connection),
                    "/post_outlet_group_masters.php",
                    SAMResponse.class,
                    true,
                    "Outlet and Group Sync"
            );

            LOGGER.log(Level.INFO, "Outlet and Group Sync to SAM, Status: {0}, Message: {1}",
                    new Object[]{response.getStatus(), response.getMessage()});

        } catch (Exception ex) {
            throw new SyncException(ex);
        }

    }

    /**
     * Reads the customer id, identity code and application URL, then every outlet and group row
     * ordered by id. A failure at any step becomes a SyncException after both result sets are
     * closed.
     */
    private static OutletGroupSyncRequest buildOutletGroupRequest(Connection connection) throws SyncException {

        String apikey;

        String identityCode;

        String applicationURL;

        List<Outlet> outletList = new ArrayList<Outlet>();

        List<Group> groupList = new ArrayList<Group>();

        Outlet outlet;

        Group group;

        ResultSet outletResultSet = null;

        ResultSet groupResultSet = null;

        try {
            apikey = SAMSyncUtil.getCustomerID(connection);
            identityCode = SAMSyncUtil.getCustomerIdentity(connection);
            applicationURL = SAMSyncUtil.getApplicationURL(connection);

            String outletInfoQuery = "SELECT OUTLET_ID, OUTLET_NAME, OUTLET_GROUP, ADDRESS, LOCATION, CITY, "
                    + "STATE, COUNTRY, PINCODE, CONTACT_NO, EMAIL, EDITION, VATTIN, GSTIN, STATUS, ORDER_NO FROM view_outlet_samsync ORDER BY OUTLET_ID";

            String groupListQuery = "SELECT GROUP_ID, GROUP_NAME FROM view_group_samsync ORDER BY GROUP_ID";

            // Both result sets are open on the same connection at once, and the outlet rows are
            // read in full before the group rows.
            outletResultSet = DatabaseUtil.getResultSet(connection, outletInfoQuery);

            groupResultSet = DatabaseUtil.getResultSet(connection, groupListQuery);

            while (outletResultSet.next()) {

                outlet = Outlet.createOutlet(outletResultSet.getString("OUTLET_ID"), outletResultSet.getString("OUTLET_NAME"))
                        .withMappedGroup(outletResultSet.getString("OUTLET_GROUP"))
                        .withAddress(outletResultSet.getString("ADDRESS"))
                        .withLocation(outletResultSet.getString("LOCATION"))
                        .withCity(outletResultSet.getString("CITY"))
                        .withState(outletResultSet.getString("STATE"))
                        .withCountry(outletResultSet.getString("COUNTRY"))
                        .withPincode(outletResultSet.getString("PINCODE"))
                        .withContantNo(outletResultSet.getString("CONTACT_NO"))
                        .withEmail(outletResultSet.getString("EMAIL"))
                        .withEdition(outletResultSet.getString("EDITION"))
                        .withVattin(outletResultSet.getString("VATTIN"))
                        .withGstin(outletResultSet.getString("GSTIN"))
                        .withOutletStatus(outletResultSet.getString("STATUS"))
                        .withOrderNo(outletResultSet.getString("ORDER_NO"));
                outletList.add(outlet);
            }

            while (groupResultSet.next()) {

                group = Group.createGroup(groupResultSet.getString("GROUP_ID"), groupResultSet.getString("GROUP_NAME"));
                groupList.add(group);

            }

        } catch (Exception ex) {
            throw new SyncException(ex);
        } finally {

            if (outletResultSet != null) {
                try {
                    outletResultSet.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while Closing Resources: ", ex);
                }
            }

            if (groupResultSet != null) {
                try {
                    groupResultSet.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while Closing Resources: ", ex);
                }
            }

        }

        // Either list may be empty; the request is still built and sent.
        return new OutletGroupSyncRequest(apikey, identityCode, applicationURL, outletList, groupList);

    }

    /**
     * Returns null when the result set is empty; otherwise it makes one EmployeeInfo per row, in
     * row order. The result set must contain a SAS_USER_ID column, which the incremental query
     * fills with ''.
     */
    private static SAMRequest buildEmployeeRequest(Connection connection, ResultSet resultSet) throws SQLException, SyncException {

        String customerId = SAMSyncUtil.getCustomerID(connection);

        String identityCode = SAMSyncUtil.getCustomerIdentity(connection);

        List<EmployeeInfo> employeeList = new LinkedList<EmployeeInfo>();

        EmployeeInfo employeeInfo;

        // The first next() tells an empty result from a non-empty one; the do-while then handles
        // the row already positioned before moving on.
        if (resultSet.next()) {

            do {

                employeeInfo = new EmployeeInfo();
                // Prefixes the row id with the identity code, e.g. identity "XYZ" and USER_ID "42"
                // give "XYZ-42". updateEmployeeSyncTables strips the prefix off again.
                employeeInfo.setUser_id(identityCode + "-" + resultSet.getString("USER_ID"));
                employeeInfo.setUserLoginId(resultSet.getString("USER_LOGIN_ID"));
                // user_name takes the login id; the view's USER_NAME goes to contact_name further
                // down.
                employeeInfo.setUser_name(resultSet.getString("USER_LOGIN_ID"));
                employeeInfo.setUser_mobile(resultSet.getString("MOBILE"));
                employeeInfo.setUser_email(resultSet.getString("EMAIL"));
                employeeInfo.setUser_gf_role(resultSet.getString("MYGOFRUGAL_ROLE"));
                employeeInfo.setUser_pos_role(resultSet.getString("POS_ROLE"));
                employeeInfo.setUser_status(resultSet.getString("STATUS"));

                List<Integer> mappedOutlets = new LinkedList<Integer>();

                // "12, 3,7" becomes [3, 7, 12] after trimming and sorting. An entry that is empty
                // or not numeric, such as in "3,,7", throws NumberFormatException.
                if (resultSet.getString("MAPPED_OUTLETS") != null
                        && !resultSet.getString("MAPPED_OUTLETS").trim().isEmpty()) {

                    List<String> values = Arrays.asList(resultSet.getString("MAPPED_OUTLETS").split(","));

                    for (String val : values) {
                        mappedOutlets.add(Integer.parseInt(val.trim()));
                    }

                    Collections.sort(mappedOutlets);
                }

                employeeInfo.setMapped_outlets(mappedOutlets);
                // True only when a sync row exists. The incremental query selects '', so for it
                // this is always false.
                employeeInfo.setIsAlreadySynced(
                        resultSet.getString("SAS_USER_ID") != null && !resultSet.getString("SAS_USER_ID").isEmpty());
                employeeInfo.setUser_password(resultSet.getString("USER_PASSWORD"));
                employeeInfo.setSystem_access(resultSet.getString("SYSTEM_ACCESS"));
                employeeInfo.setUser_role_id(resultSet.getString("USER_ROLE_ID"));
                employeeInfo.setContact_name(resultSet.getString("USER_NAME"));

                employeeList.add(employeeInfo);

            } while (resultSet.next());

            return new SAMRequest(customerId, employeeList);

        } else {
            return null;
        }

    }
    
    /**
     * Public entry that uses the configured application URL, a nominal delay of 10000 and no
     * retry, so a failure is only logged.
     */
    public static void executeAddonProvisioningSync() throws SyncException {
        runAddonProvisioning(SAMSyncUtil.getApplicationURL(), "10000", "false");
    }
    
    /**
     * In multi-tenant mode the tenant id is the URL's host, e.g. a URL whose host is tenant1 opens
     * tenant tenant1's connection. Every exception, including the invalid-URL SyncException, is
     * caught and logged here.
     */
    private static void runAddonProvisioning(String applicationURL, String delay, String retryInCaseOfFailure) {
        Connection conn = null;

        ResultSet resultSet = null;

        try {

            if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
                String tenantId;

                // Null, empty and the literal text "null" in any case are all rejected before any
                // connection is opened.
                if (applicationURL == null || "null".equalsIgnoreCase(applicationURL) || applicationURL.isEmpty()) {
                    throw new SyncException(
                            "Cannot perform Addon Provisioning Sync for Multi Tenant System as Application URL is not valid.");
                }

                URI applicationURI = new URI(applicationURL);
                tenantId = applicationURI.getHost();
                conn = ConnectionUtil.getMultiTenantConnection(tenantId);
            } else {
                conn = ConnectionUtil.getConnection();
            }

            LOGGER.info(" ADDONPROV_SYNC_QUERY " + addonProvSyncQuery);

            resultSet = DatabaseUtil.getResultSet(conn, addonProvSyncQuery);

            SAMAddonProvisioningRequest request = buildAddonProvisioningRequest(conn, resultSet, applicationURL);

            LOGGER.info(" SAMAddonProvisioningRequest ::: " + request.toString());

            SAMAddonProvisioningResponse addonProvisionigResponse = SAMSyncUtil.sync(
                    request,
                    "/sam_posting.php?purpose=APP_USER_PROVISIONING&datatype=json",
                    SAMAddonProvisioningResponse.class,
                    false,
                    "Addon Provisioning Sync"
            );

            LOGGER.log(Level.INFO, "Addon Provisioning Sync for {0}, Status: {1}, Message: {2}",
                    new Object[]{applicationURL, addonProvisionigResponse.getStatus(),
                        addonProvisionigResponse.getError_message()});

            // This endpoint signals failure with "failure" rather than "0". A retry doubles the
            // delay and passes the same URL on.
            if ("failure".equals(addonProvisionigResponse.getStatus()) && Boolean.parseBoolean(retryInCaseOfFailure)) {
                long retryDelay = 2L * Long.parseLong(delay);
                LOGGER.log(Level.INFO, "Addon Provisioning Sync to SAM Failure: "
                        + addonProvisionigResponse.getError_message() + ", Retrying with delay of: " + retryDelay);
                SAMSyncUtil.scheduleAddonProvisioningSync(applicationURL, retryDelay, true);
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while Addon Provisioning Sync to SAM for: " + applicationURL, e);
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE, "Exception while Closing Resources: ", ex);
                }
            }
            DatabaseUtil.closeConnection(conn);
        }
    }

    /**
     * apikey holds the customer identity, not the customer id used by the other requests, and
     * identityCode is the MD5 digest of that value. An empty result set still produces a request
     * with an empty user list.
     */
    private static SAMAddonProvisioningRequest buildAddonProvisioningRequest(Connection connection,
            ResultSet resultSet, String applicationURL) throws SyncException, IOException {
        String apikey;

        String identityCode;

        AddonUserDtl addonDtl = new AddonUserDtl();

        try {
            apikey = SAMSyncUtil.getCustomerIdentity(connection);
            identityCode = DigestUtil.getMD5(apikey);
            List<AddonUser> userList = new LinkedList<AddonUser>();
            AddonUser user;
            UserProvisioning userProvisioning;
            while (resultSet.next()) {
                user = new AddonUser();
                userProvisioning = new UserProvisioning();
                userProvisioning.setId(resultSet.getString("USER_ID"));
                userProvisioning.setUsername(resultSet.getString("USER_LOGIN_ID"));
                userProvisioning.setMobile(resultSet.getString("MOBILE"));
                userProvisioning.setEmail(resultSet.getString("EMAIL"));
                userProvisioning.setAddon_pcode(resultSet.getString("ADDON_PROD_CODE"));
                user.setAttributes(userProvisioning);
                userList.add(user);
            }
            addonDtl.setUsers(userList);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while generating Addon Provisioning Request to SAM: ", ex);
            throw new SyncException(ex);
        }
        // A web reporter sends the host IP address and host name. Otherwise it sends a null IP and
        // the application URL in the host-name position. Lookup failures here surface as
        // IOException.
        if (SAMSyncUtil.isWebReporter()) {
            return new SAMAddonProvisioningRequest(apikey,
                    identityCode,
                    "Y",
                    getHostIpAddress(),
                    InetAddress.getLocalHost().getHostName(),
                    addonDtl
            );

        }
        return new SAMAddonProvisioningRequest(apikey,
                identityCode,
                "Y",
                null,
                applicationURL,
                addonDtl
        );

    }

    /**
     * Counts non-loopback IPv4 addresses on all interfaces. On Windows with more than one, it runs
     * IPFinder.exe from a directory derived from the working directory and takes its output;
     * otherwise it returns InetAddress.getLocalHost's address.
     */
    private static String getHostIpAddress() throws IOException {
        String ip = "";
        Enumeration e2 = NetworkInterface.getNetworkInterfaces();
        int networkCount = 0;
        while (e2.hasMoreElements()) {
            NetworkInterface network = (NetworkInterface) e2.nextElement();
            Enumeration ee = network.getInetAddresses();
            while (ee.hasMoreElements()) {
                InetAddress i = (InetAddress) ee.nextElement();
                if (i instanceof Inet4Address) {
                    if (!"127.0.0.1".equalsIgnoreCase(i.getHostAddress())) {
                        networkCount++;

                    }
                }
            }
        }
        if (networkCount > 1 && System.getProperty("os.name").toLowerCase().contains("windows")) {
            String IP_FINDER_PATH = new File("../../").getAbsolutePath();
            // Strips the "tomcat\bin\..\..\" part from the resolved path where it appears, so
            // IPFinder.exe is looked up in the directory that remains.
            IP_FINDER_PATH = IP_FINDER_PATH.replace("tomcat\\bin\\..\\..\\", "");
            File file = new File(IP_FINDER_PATH + "\\IPFinder.exe");
            // When the executable is absent, it falls back to the local host address and logs the
            // path it tried.
            if (!file.exists()) {
                InetAddress ia = InetAddress.getLocalHost();
                ip = ia.getHostAddress();
                LOGGER.log(Level.SEVERE, " IPFinder exe not found so returning the default IP" + file.getAbsolutePath() + " IP :: " + ip);
                return ip;
            }
            Process animal = Runtime.getRuntime().exec(IP_FINDER_PATH + "\\IPFinder.exe", null, new File(IP_FINDER_PATH));
            animal.getInputStream();
            String line;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(animal.getInputStream()));
            // Keeps only the last line printed, so an executable that prints nothing leaves ip as
            // the empty string.
            while ((line = bufferedReader.readLine()) != null) {
                ip = line;
            }
            LOGGER.info(" FETCHING IP ADDRESS FROM EXE ::: " + ip);
        } else {
            InetAddress ia = InetAddress.getLocalHost();
            ip = ia.getHostAddress();
            LOGGER.info(" FETCHING IP ADDRESS FROM INETADDRESS " + ip);
        }
        return ip;
    }

}
