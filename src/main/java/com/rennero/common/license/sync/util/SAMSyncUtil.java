/*
 * Schedules sync jobs against a SAM server and provides the HTTP, database and lock helpers those
 * jobs use. The scheduling methods register SAMSyncJob through CommonSchedulerUtil, either under
 * fixed cron trigger names or as one-shot triggers whose names carry the tenant, employee ids,
 * delay and manual flag. The HTTP methods first resolve the SAM base URL through setSAMServerUrl,
 * which caches it in static state along with productionMode. They then either GET the role list or
 * POST a JSON body, which may be encrypted, and parse the reply with Jackson. The database helpers
 * read tenant, customer and application URL settings. They also implement a named lock as a row in
 * project_properties: acquire before work, release afterwards.
 */
package com.rennero.common.license.sync.util;

import static com.rennero.raymedi.common.util.CommonSchedulerUtil.createCronTrigger;
import static com.rennero.raymedi.common.util.CommonSchedulerUtil.createJobDetail;
import static com.rennero.raymedi.common.util.CommonSchedulerUtil.createSimpleTrigger;
import static com.rennero.raymedi.common.util.CommonSchedulerUtil.isTriggerExists;
import static com.rennero.raymedi.common.util.CommonSchedulerUtil.scheduleJob;
import static com.rennero.raymedi.common.util.CommonSchedulerUtil.unScheduleTrigger;
import static com.rennero.raymedi.common.util.CommonSchedulerUtil.unScheduleTriggerStartsWith;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.common.license.sync.job.SAMSyncJob;
import com.rennero.common.license.sync.model.MyRenneRoRole;
import com.rennero.common.license.sync.model.MyRenneRoRoles;
import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.common.license.util.LicenseUtil;
import com.rennero.raymedi.common.util.CommonDebugLogManager;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.commonweb.util.CommonCustIdentityUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SAMSyncUtil {

    private static final Logger LOGGER = Logger.getLogger("SAMSyncUtil.class");

    /**
     * Cached SAM base URL, null until setSAMServerUrl first resolves it; once set, calls passing
     * null keep it, and sync and getRolesfromSAM append their paths to it.
     */
    private static String samServerUrl = null;

    /**
     * Starts true and is recomputed each time setSAMServerUrl resolves a URL; while false, the
     * getApplicationURL variants accept any host instead of only external domains or external IPv4
     * addresses.
     */
    private static boolean productionMode = true;

    private SAMSyncUtil() {
    }

    /**
     * The exists check, unschedule and schedule steps run under the class lock, so concurrent
     * calls cannot interleave them. Calling again with a new expression replaces the one
     * fixed-name trigger rather than adding a second. Any failure, including a bad cron
     * expression, is only logged, so the caller gets no signal.
     */
    public static synchronized void scheduleDifferentialEmployeeSync(String cronExpression) {
        try {
            String triggerName  = "EMP_DIFFSYNC_TRIGGER";
            String groupName    = "DEFAULT";
            String jobName      = "EMP_DIFFSYNC_JOB";

            // The old trigger is removed first so that the new cron trigger can reuse the same
            // fixed name.
            if (isTriggerExists(triggerName, groupName)) {
                unScheduleTrigger(triggerName, groupName);
            }

            // Every schedule in this class uses SAMSyncJob; only the job and trigger names differ
            // between them.
            scheduleJob(createJobDetail(jobName, groupName, SAMSyncJob.class),
                        createCronTrigger(triggerName, groupName, cronExpression));

            LOGGER.log(Level.INFO, "Scheduled Differential Employee Sync to SAM with Cron Expression: " + cronExpression);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while scheduling Employee Differential Sync: ", e);
        }
    }

    /**
     * Uses the same replace-then-schedule pattern with its own fixed names, so this cron schedule
     * is independent of the employee sync one.
     */
    public static synchronized void scheduleOutletGroupSync(String cronExpression) {
        try {
            String triggerName  = "OUTLETGROUP_SYNC_TRIGGER";
            String groupName    = "DEFAULT";
            String jobName      = "OUTLETGROUP_SYNC_JOB";

            if (isTriggerExists(triggerName, groupName)) {
                unScheduleTrigger(triggerName, groupName);
            }

            scheduleJob(createJobDetail(jobName, groupName, SAMSyncJob.class),
                        createCronTrigger(triggerName, groupName, cronExpression));

            LOGGER.log(Level.INFO, "Scheduled Outlet and Group Sync to SAM with Cron Expression: " + cronExpression);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while scheduling Outlet and Group Sync: ", e);
        }
    }

    /**
     * Defaults to a 30000 ms (30 second) delay with the manual flag off.
     */
    public static void scheduleDelayedOutletGroupSync(String tenantDomainName) {
        scheduleDelayedOutletGroupSync(tenantDomainName, 30000L, false);
    }

    /**
     * Acts as a per-tenant debounce: each call clears the tenant's pending one-shot trigger and
     * schedules a new one at now plus delayMillis. Repeated calls within the delay therefore push
     * the single run further back.
     */
    public static synchronized void scheduleDelayedOutletGroupSync(String tenantDomainName, long delayMillis, boolean manual) {
        try {
            String triggerName  = "OUTLETGROUP_DELAYED_SYNC_TRIGGER#" + tenantDomainName;
            String groupName    = "DEFAULT";

            // Triggers are removed by prefix rather than exact name because earlier triggers carry
            // delay and manual suffixes that may differ from this call's.
            unScheduleTriggerStartsWith(triggerName, groupName);

            String jobName      = "OUTLETGROUP_DELAYED_SYNC_JOB#" + tenantDomainName + "#" + delayMillis + "#" + manual;
            // Example: tenant "shop1", delay 30000, manual false gives trigger
            // "OUTLETGROUP_DELAYED_SYNC_TRIGGER#shop1#30000#false".
            triggerName			= "OUTLETGROUP_DELAYED_SYNC_TRIGGER#" + tenantDomainName + "#" + delayMillis + "#" + manual;

            // A simple trigger built from a single Date fires once at that moment.
            scheduleJob(createJobDetail(jobName, groupName, SAMSyncJob.class),
                        createSimpleTrigger(triggerName, groupName, new Date(System.currentTimeMillis() + delayMillis)));
            // Integer division means the logged seconds are truncated, so 1500 ms is logged as 1
            // second.
            LOGGER.log(Level.INFO, new StringBuilder("Scheduled Outlet and Group Sync to SAM for tenant ").append(tenantDomainName).
                                                                         append(" with an interval of ").append(delayMillis / 1000).append(" seconds.").toString());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while scheduling Outlet and Group Sync: ", e);
        }
    }

    /**
     * Defaults to a 10000 ms delay with the manual flag off.
     */
    public synchronized static void scheduleIncrementalEmployeeSync(String tenantDomainName, String employeeIds) {
        scheduleIncrementalEmployeeSync(tenantDomainName, employeeIds, 10000L, false);
    }

    /**
     * The ids are sorted and quoted first, so the same set given in any order builds the same
     * trigger name and replaces the earlier pending trigger. A different set keeps its own
     * trigger. A null employeeIds fails inside sortAndQuote, and that SyncException is caught and
     * logged below.
     */
    public synchronized static void scheduleIncrementalEmployeeSync(String tenantDomainName, String employeeIds, long delayMillis, boolean manual) {
        try {
            String sortedAndQuotedEmployeeIds = sortAndQuote(employeeIds);
            // Example: tenant "t1" with ids "3,1,2" gives the prefix
            // "EMP_INCSYNC_TRIGGER#t1#'1','2','3'"; the delay and manual suffixes are added only
            // after the old trigger is cleared.
            String triggerName = "EMP_INCSYNC_TRIGGER#" + tenantDomainName + "#" + sortedAndQuotedEmployeeIds;
            String groupName   = "DEFAULT";
            unScheduleTriggerStartsWith(triggerName, groupName);

            String jobName  = "EMP_INCSYNC_JOB#" + tenantDomainName + "#" + sortedAndQuotedEmployeeIds + "#" + delayMillis + "#" + manual;

            triggerName = "EMP_INCSYNC_TRIGGER#" + tenantDomainName + "#" + sortedAndQuotedEmployeeIds + "#" + delayMillis + "#" + manual;

            scheduleJob(createJobDetail(jobName, groupName, SAMSyncJob.class),
                        createSimpleTrigger(triggerName, groupName, new Date(System.currentTimeMillis() + delayMillis)));

            LOGGER.log(Level.INFO, new StringBuilder("Scheduled Incremental Employee to SAM for Employees: ").append(sortedAndQuotedEmployeeIds).
                                                                         append(", Trigger Name: ").append(triggerName).toString());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while scheduling Employee Incremental Sync for: " + tenantDomainName, e);
        }
    }

    /**
     * Defaults to a 10000 ms delay with the manual flag off.
     */
    public synchronized static void scheduleAddonProvisioningSync(String tenantDomainName) {
        scheduleAddonProvisioningSync(tenantDomainName, 10000L, false);
    }

    /**
     * Works as a per-tenant debounce in the same way as the delayed outlet and group sync: the
     * tenant's pending trigger is cleared by prefix, then one new one-shot trigger is set at now
     * plus delayMillis.
     */
    public synchronized static void scheduleAddonProvisioningSync(String tenantDomainName, long delayMillis, boolean manual) {
        try {
            String triggerName = "ADDONPROV_SYNC_TRIGGER#" + tenantDomainName;
            String groupName   = "DEFAULT";
            unScheduleTriggerStartsWith(triggerName, groupName);

            String jobName  = "ADDONPROV_SYNC_JOB#" + tenantDomainName + "#" + delayMillis + "#" + manual;
            triggerName = "ADDONPROV_SYNC_TRIGGER#" + tenantDomainName + "#" + delayMillis + "#" + manual;
            scheduleJob(createJobDetail(jobName, groupName, SAMSyncJob.class), createSimpleTrigger(triggerName, groupName, 
            		new Date(System.currentTimeMillis() + delayMillis)));

            LOGGER.log(Level.INFO, new StringBuilder("Scheduled Addon Provisioning Sync for ").append(tenantDomainName).
            										     append(", Trigger Name: ").append(triggerName).toString());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while scheduling Addon Provisioning Sync for " + tenantDomainName, e);
        }
    }

    /**
     * Keeps one fixed-name cron trigger for role sync and replaces it on each call; any failure is
     * only logged.
     */
    public static synchronized void scheduleRoleSync(String cronExpression) {
        try {
            String jobName      = "MYGOFRUGALROLE_SYNC_JOB";
            String groupName    = "DEFAULT";
            String triggerName  = "MYGOFRUGALROLE_SYNC_TRIGGER";

            // These qualified calls reach the same methods as the static imports used elsewhere in
            // this class.
            if (CommonSchedulerUtil.isTriggerExists(triggerName, groupName)) {
                CommonSchedulerUtil.unScheduleTrigger(triggerName, groupName);
            }

            scheduleJob(createJobDetail(jobName, groupName, SAMSyncJob.class), createCronTrigger(triggerName, groupName, cronExpression));

            LOGGER.log(Level.INFO, "Scheduled Role Sync from SAM with Cron Expression: " + cronExpression);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while scheduling Role Sync: ", e);
        }
    }

    /**
     * Checked exception the helpers use to report failures, carrying either a plain message or the
     * wrapped cause.
     */
    public final static class SyncException extends Exception {

        public SyncException(String message) {
            super(message);
        }

        public SyncException(Exception e) {
            super(e);
        }
    }

    /**
     * Builds an id-to-name map from the roles fetched from SAM. IntegerComparator keeps the keys
     * in descending numeric order, so ids "2" and "10" come out as 10, then 2. A repeated id keeps
     * the name from its last occurrence. Fetch failures propagate as SyncException.
     */
    public static Map<String, String> getRoleMap() throws SyncException {
        MyRenneRoRoles myRenneRoRoles = getRolesfromSAM();
        Map<String, String> rollMap = new TreeMap<String, String>(new IntegerComparator());

        for (MyRenneRoRole role : myRenneRoRoles.getMygofrugal_role()) {
        	rollMap.put(role.getId(), role.getName());
        }

        return rollMap;
    }

    /**
     * Handles three cases. A non-null argument always overrides the cached URL. A null argument
     * with a URL already cached changes nothing. A null argument with nothing cached reads the
     * SAM_URL project property. productionMode is derived from whether the chosen URL contains the
     * production SAM host.
     */
    public static void setSAMServerUrl(String forcedSAMSyncUrl) {
        if (forcedSAMSyncUrl != null) {
            samServerUrl = forcedSAMSyncUrl;
            productionMode = samServerUrl.contains("sam.vendor.example");
        } else if (samServerUrl != null) {
            // Do Nothing
        } else {
            // Reading SAM_URL happens only on the first resolution; after that, samServerUrl is
            // non-null and the middle branch skips the database.
            Connection baseDBConnection = null;

            try {
                baseDBConnection = ConnectionUtil.getBaseDBConnection();
                String extURL = DatabaseUtil.getString(baseDBConnection, "SELECT PROP_VALUE FROM project_properties WHERE PROP_NAME = 'SAM_URL'");

                if (extURL != null && !extURL.isEmpty()) {
                    samServerUrl = extURL;
                    productionMode = samServerUrl.contains("sam.vendor.example");
                } else {
                    samServerUrl = "http://sam.vendor.example";
                    productionMode = true;
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while obtaining SAM Server Url from Project Properties: ", e);
                samServerUrl = "http://sam.vendor.example";
                productionMode = true;
            } finally {
                // The base DB connection is closed on every path, including the fallback ones.
                DatabaseUtil.closeConnection(baseDBConnection);
            }
        }
    }

    public static boolean isProductionMode() {
        return productionMode;
    }

    /**
     * Overrides the flag directly. It stays in effect until a call to setSAMServerUrl resolves a
     * URL again; a call with a null argument and a URL already cached leaves it untouched.
     */
    public static void setProductionMode(boolean productionMode) {
        SAMSyncUtil.productionMode = productionMode;
    }

    /**
     * Splits on commas, sorts the pieces as strings, wraps each in single quotes and joins them
     * with commas. Sorting is lexicographic, so "7,12,3" becomes "'12','3','7'". Pieces are not
     * trimmed, so "1, 2" becomes "' 2','1'", since a space sorts before digits. The input ","
     * splits into nothing and returns "". Null input fails and is wrapped in SyncException.
     */
    private static String sortAndQuote(String employeeIds) throws SyncException {
        StringBuilder quotedIds = new StringBuilder();

        try {
            // Arrays.asList returns a fixed-size list, but it still supports the in-place sort
            // below.
            List<String> ids = Arrays.asList(employeeIds.split(","));

            Collections.sort(ids);

            for(String employeeId : ids) {
                quotedIds.append(",'").append(employeeId).append("'");

            }

            if (quotedIds.length() > 0) {
                // substring(1) drops the comma added before the first id, so "'1','2'" comes back
                // rather than ",'1','2'".
                return quotedIds.toString().substring(1);
            } else {
                return "";
            }
        } catch (Exception e) {
            throw new SyncException(e);
        }
    }

    /**
     * Fetches the role list with a GET to the master data endpoint and parses the JSON into
     * MyRenneRoRoles. Any status other than 200 returns the freshly constructed object without an
     * error. Network and parse failures are logged and rethrown as SyncException, unlike sync,
     * which swallows them.
     */
    public static MyRenneRoRoles getRolesfromSAM() throws SyncException {
        HttpURLConnection conn;
        URL url;

        MyRenneRoRoles myRenneRoRoles = new MyRenneRoRoles();

        try {
            // Passing null makes sure the base URL is resolved, reading it from the database only
            // if nothing is cached.
            setSAMServerUrl(null);

            if (CommonDebugLogManager.request_response_debug) {
                LOGGER.log(Level.INFO, "MyRenneRo Roles Sync URL: " + samServerUrl + "/get_master_data.php?purpose=mygofrugal_role");
            }

            url = new URL(samServerUrl + "/get_master_data.php?purpose=mygofrugal_role");

            conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("Accept", "application/json");
            conn.setRequestMethod("GET");
            conn.setDoOutput(true);

            // getResponseCode sends the request and blocks until the status line arrives.
            if (conn.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder strb = new StringBuilder();

                // readLine drops line breaks, so the body is rebuilt as one line; this is harmless
                // for JSON.
                while ((line = in.readLine()) != null) {
                    strb.append(line);
                }

                if (CommonDebugLogManager.request_response_debug) {
                    LOGGER.log(Level.INFO, "MyRenneRo Role Sync Response Data: " + strb);
                }

                in.close();

                // Jackson maps the JSON onto MyRenneRoRoles, so the response field names must
                // match its properties.
                myRenneRoRoles = new ObjectMapper().readValue(strb.toString(), MyRenneRoRoles.class);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while Synchronizing Roles with SAM: ", e);
            throw new SyncException(e);
        }

        return myRenneRoRoles;
    }

    /**
     * POSTs an object to the SAM path given in url, for example "/x.php", which is appended to the
     * cached base URL. The object is serialised with Jackson and, if encrypt is set, encrypted
     * with LicenseEncryptionUtil. A 200 reply is parsed into responseClass. Any other status, or
     * any exception, yields null, and failures are only logged, so callers must check for null.
     */
    public static <T> T sync(Object object, String url, Class<T> responseClass, boolean encrypt, String infoMsg) {
        HttpURLConnection conn;
        URL urlObject;
        T responseObject = null;
        String encryptedString = null;
        int random = 0;

        try {
            setSAMServerUrl(null);

            encryptedString = new ObjectMapper().writeValueAsString(object);

            if (encrypt) {
                encryptedString = LicenseEncryptionUtil.encryptString(encryptedString, null);
            }

            if (CommonDebugLogManager.request_response_debug) {
                // Picks a request id in the range 10000000 to 19999999 so the request and response
                // log lines of one call can be paired; it stays 0 when debug logging is off.
                random = (new Random()).nextInt(10000000) + 10000000;
                LOGGER.log(Level.INFO, infoMsg + " URL: " + samServerUrl + url);

                if (encrypt) {
                    // The request is decrypted again only to log its plaintext next to the
                    // encrypted form.
                    LOGGER.log(Level.INFO, infoMsg + ", RequestID: " + random + ", Request Data before Encryption: " + LicenseEncryptionUtil.decryptString(encryptedString, null));
                }

                LOGGER.log(Level.INFO, infoMsg + ", RequestID: " + random + ", Request Data: " + encryptedString);
            }

            urlObject   = new URL(samServerUrl + url);
            conn        = (HttpURLConnection) urlObject.openConnection();
            conn.addRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            // Writing to the output stream is what sends the POST body; it must happen before
            // getResponseCode reads the reply.
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(encryptedString);
            wr.flush();
            wr.close();

            if (conn.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder strb = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    strb.append(line);
                }

                if (CommonDebugLogManager.request_response_debug) {
                    LOGGER.log(Level.INFO, infoMsg + ", RequestID: " + random + ", Response Data: " + strb);
                }

                in.close();

                responseObject = new ObjectMapper().readValue(strb.toString(), responseClass);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while " + infoMsg + " with SAM: ", e);
        }

        return responseObject;
    }

    /**
     * Returns the domain names of tenants with TENANT_STATUS 1, in TENANT_ID order, skipping null
     * names. On a database error it logs and returns whatever was collected so far, possibly an
     * empty list, but never null.
     */
    public static List<String> getActiveTenantList() {
        Connection con = null;
        ResultSet rs = null;
        List<String> tenantDomainNameList = new LinkedList<>();

        try {
            con = ConnectionUtil.getBaseDBConnection();
            rs = DatabaseUtil.getResultSet(con, "SELECT TENANT_ID, TENANT_DOMAIN_NAME FROM tenant_info WHERE TENANT_STATUS = 1 ORDER BY TENANT_ID");

            String tenantDomainName = null;

            while (rs.next()) {
                tenantDomainName = rs.getString("TENANT_DOMAIN_NAME");

                if (tenantDomainName != null && tenantDomainName != null) {
                    tenantDomainNameList.add(tenantDomainName);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting Tenant Domain Names for Scheduling: ", e);
        } finally {
            // The ResultSet is closed before the connection that produced it.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "Exception while Closing Resources: ", e);
                }
            }
            DatabaseUtil.closeConnection(con);
        }

        return tenantDomainNameList;
    }

    /**
     * Reads the customer id from one of three sources, chosen by product name and web-reporter
     * mode. The caller owns the connection; this method closes only its own ResultSet. Query
     * failures are wrapped in SyncException, and a missing or blank id raises
     * SyncException("Invalid Customer ID").
     */
    public static String getCustomerID(Connection connection) throws SyncException {
        ResultSet rs = null;
        String customerID = "";

        // For the two product names checked here, the id is the MSM_CUSTOMER_ID column of the shop
        // row with ID 1.
        if ("TRUEPOS".equals(SetupConfig.PRODUCT_NAME) || "ServQuick".equals(SetupConfig.PRODUCT_NAME)) {
            try {
                rs = DatabaseUtil.getResultSet(connection, "SELECT MSM_CUSTOMER_ID FROM med_shop_mast WHERE ID = 1");

                if (rs.next()) {
                    customerID = rs.getString("MSM_CUSTOMER_ID");
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while Obtaining Customer ID: ", e);
                throw new SyncException(e);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
                }
            }
        } else {
            if (isWebReporter()) {
                try {
                    // The table name is prefixed with getDbPrefix(), and "top 1" picks a single
                    // row with a non-null MSM_CUSTOMERID.
                    rs = DatabaseUtil.getResultSet(connection, "SELECT top 1 MSM_CUSTOMERID FROM " + getDbPrefix() + "med_shop_mast WHERE MSM_CUSTOMERID is not null");

                    if (rs.next()) {
                        customerID = rs.getString("MSM_CUSTOMERID");
                    }
                    LOGGER.info(" CUSTOMER ID :::: "+customerID);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while Obtaining Customer ID: ", e);
                    throw new SyncException(e);
                } finally {
                    try {
                        if (rs != null) {
                            rs.close();
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
                    }
                }
            } else {
                try {
                    // Otherwise the id comes from the CONTACT_ID license property, which is stored
                    // encrypted and decrypted here; if several rows match, the last one read wins.
                    rs = DatabaseUtil.getResultSet(connection, "SELECT PROP_NAME, PROP_VALUE FROM license_properties WHERE PROP_NAME = 'CONTACT_ID'");

                    String key;
                    String value;

                    while (rs.next()) {
                        key     = rs.getString("PROP_NAME");
                        value   = rs.getString("PROP_VALUE");

                        if ("CONTACT_ID".equalsIgnoreCase(key)) {
                            customerID = LicenseEncryptionUtil.decryptString(value, null);
                        }
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while Obtaining Customer ID: ", e);
                    throw new SyncException(e);
                } finally {
                    try {
                        if (rs != null) {
                            rs.close();
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
                    }
                }
            }
        }

        // A missing row leaves the initial "" value, so it is rejected here just like a null or
        // whitespace-only id.
        if (customerID == null || customerID.trim().isEmpty()) {
            throw new SyncException("Invalid Customer ID");
        }

        return customerID;
    }

    public static boolean isWebReporter() {
        return CommonCustIdentityUtil.isWebReporter();
    }

    public static String getDbPrefix() {
        return CommonCustIdentityUtil.getDbPrefix();
    }

    /**
     * Delegates to CommonCustIdentityUtil and wraps any exception from it in SyncException.
     */
    public static String getCustomerIdentity(Connection connection)  throws SyncException {
        try {
            return CommonCustIdentityUtil.getCustomerIdentity();
        } catch (Exception e) {
            throw new SyncException(e);
        }
    }

    /**
     * Opens its own connection with ConnectionUtil.getConnection, not the base DB connection, and
     * closes it afterwards. It returns "" if the connection cannot be obtained. It returns null
     * when the overload finds no property or rejects the host.
     */
    public static String getApplicationURL() {
        Connection connection = null;
        String applicationURL = "";

        try {
            connection      = ConnectionUtil.getConnection();
            applicationURL  = getApplicationURL(connection);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while Obtaining Application URL: ", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
                }
            }
        }

        return applicationURL;
    }

    /**
     * Reads the APPLICATION_URL project property and keeps it only if its host is an external
     * domain name or an external IPv4 address, or if productionMode is false; otherwise it returns
     * null. A malformed URI is caught and also yields null. This method does not call
     * setSAMServerUrl, so the current flag value, true by default, applies.
     */
    public static String getApplicationURL(Connection connection) {
        ResultSet rs = null;
        String applicationURL = null;

        try {
            rs = DatabaseUtil.getResultSet(connection, "SELECT PROP_VALUE FROM project_properties WHERE PROP_NAME = 'APPLICATION_URL'");

            if (rs.next()) {
                String tmpApplicationURL = rs.getString("PROP_VALUE");
                if (tmpApplicationURL != null && !tmpApplicationURL.isEmpty()) {
                    if (LicenseUtil.isExternalDomainName(new URI(tmpApplicationURL).getHost()) || 
                    	LicenseUtil.isValidExternalIPv4Address(new URI(tmpApplicationURL).getHost()) || !productionMode) {
                        applicationURL = tmpApplicationURL;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while Obtaining Application URL: ", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
                }
            }
        }

        return applicationURL;
    }

    public static String getApplicationURL(HttpServletRequest httpServletRequest) {
        String applicationURL;

        if (httpServletRequest != null) {
            String host = httpServletRequest.getHeader("host");
            if (LicenseUtil.isExternalDomainName(host) || LicenseUtil.isValidExternalIPv4Address(host) || !productionMode) {
                applicationURL = httpServletRequest.isSecure() ? "https://" : "http://";
                applicationURL += host;

                // Only for the product name checked here, the servlet context path is appended
                // after the host.
                if ("HQ".equals(SetupConfig.PRODUCT_NAME)) {
                    applicationURL += ('/' + httpServletRequest.getContextPath());
                }
            } else {
                applicationURL = getApplicationURL();
            }
        } else {
            applicationURL = getApplicationURL();
        }

        return applicationURL;
    }

    /**
     * Takes a named lock by inserting a lockName row with the current time into
     * project_properties, with auto-commit off so the insert commits once. If the row already
     * exists, the SyncException thrown here is caught by the catch below and wrapped again, so
     * callers see a SyncException whose cause is a SyncException. rollback can itself throw, which
     * is why SQLException is declared.
     */
    public static void acquireDatabaseLock(String lockName) throws SQLException, SyncException {
        Connection connection = null;
        ResultSet rs = null;

        try {
            connection = ConnectionUtil.getBaseDBConnection();

            connection.setAutoCommit(false);

            rs = DatabaseUtil.getResultSet(connection, "SELECT PROP_VALUE FROM project_properties WHERE PROP_NAME = '" + lockName + "'");

            if (!rs.next()) {
                LOGGER.log(Level.INFO, new StringBuilder("Acquiring Database Lock: ").append(lockName).toString());
            } else {
                // Throwing here skips the insert; the catch below then rolls back and rethrows.
                throw new SyncException(lockName + " is already locked!");
            }

            DatabaseUtil.executeQuery(connection, "INSERT INTO project_properties (PROP_NAME, PROP_VALUE) VALUES ('" + lockName + "', now())");

            connection.commit();
        } catch(Exception e) {
            if (connection != null) {
                connection.rollback();
            }

            throw new SyncException(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
                }
            }

            DatabaseUtil.closeConnection(connection);
        }
    }

    /**
     * Sleeps a random 3000 to 9999 ms (nextInt(7000) gives 0 to 6999, plus 3000) before checking,
     * which staggers callers that check at the same moment. It returns true only if a row named
     * atomicLock exists. An interrupt during the sleep, or a query failure, becomes SyncException.
     */
    public static boolean databaseLockLocked(String atomicLock) throws SyncException {
        Connection connection = null;
        ResultSet rs = null;

        try {
            Thread.sleep(new Random().nextInt(7000) + 3000);

            connection = ConnectionUtil.getBaseDBConnection();
            rs = DatabaseUtil.getResultSet(connection, "SELECT PROP_VALUE FROM project_properties WHERE PROP_NAME = '" + atomicLock + "'");

            if (rs.next()) {
                return true;
            }
        } catch(Exception e) {
            throw new SyncException(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Exception while Closing Resources: ", e);
                }
            }

            DatabaseUtil.closeConnection(connection);
        }

        return false;
    }

    /**
     * Deletes the lock row; a lock that does not exist deletes no rows. Failures are only logged,
     * so a lock may remain held after an error.
     */
    public static void releaseDatabaseLock(String lockName) {
        Connection connection = null;

        try {
            connection = ConnectionUtil.getBaseDBConnection();

            LOGGER.log(Level.INFO, new StringBuilder("Releasing Database Lock: ").append(lockName).toString());

            DatabaseUtil.executeQuery(connection, "DELETE FROM project_properties WHERE PROP_NAME = '" + lockName + "'");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, new StringBuilder("Exception while Releasing Database Lock: ").append(lockName).toString(), e);
        } finally {
            DatabaseUtil.closeConnection(connection);
        }
    }

    /**
     * Orders numeric strings in descending numeric order: compare("10", "2") returns -1, so 10
     * sorts before 2. A null or non-numeric argument makes parseInt throw NumberFormatException,
     * which is logged, and 0 is returned.
     */
    public static final class IntegerComparator implements Comparator<String> {

        @Override
        public final int compare(String integerString1, String integerString2) {
            try {
                Integer int1 = Integer.parseInt(integerString1);
                Integer int2 = Integer.parseInt(integerString2);

                if (int1 > int2) {
                    return -1;
                } else if (int2 > int1) {
                    return 1;
                } else {
                    return 0;
                }
            } catch (NumberFormatException e) {
                LOGGER.log(Level.SEVERE, "Invalid number passed to Comparator: ", e);
            }

            return 0;
        }
    }
}
