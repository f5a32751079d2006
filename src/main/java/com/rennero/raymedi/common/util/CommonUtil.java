/*
 * Static helpers shared by the common code: platform constants read once at class load, string
 * checks, error text, a Quartz scheduler started lazily, and tenant lookups in the tenant_info
 * table. Each tenant lookup appends TENANT_QUERY plus a where or order clause and passes the text
 * to getTenantList, which adds a TenantInfo to the caller's list for each row. The
 * getAllDomainsList variants open and close their own connection.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Small helpers shared by the common code.
 */
public final class CommonUtil {

    /**
     * The logger is declared above build_common_datetime because static fields initialise in
     * textual order, and getBuildDateTime logs through it.
     */
    private static Logger logger = Logger.getLogger("CommonUtil.class");

    public static final String nl = System.getProperty("line.separator");

    /**
     * A missing os.name property reads as "", so isWindows is false.
     */
    public static final boolean isWindows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

    /** Build time of the common classes (time stamp of this class file). */
    public static String build_common_datetime = getBuildDateTime();

    private static Scheduler scheduler = null;

    private static final String TENANT_QUERY = "SELECT TENANT_ID,TENANT_DOMAIN_NAME,TENANT_DB_URL,TENANT_STATUS from tenant_info ";

    private CommonUtil() {
    }

    /**
     * Uses the last-modified time of this class's own resource; when it is unknown (0) or cannot
     * be read, the current time is shown instead, in the pattern yyyy-MM-dd HH:mm:ss.
     */
    private static String getBuildDateTime() {
        long time = 0;
        try {
            URL u = CommonUtil.class.getResource("CommonUtil.class");
            if (u != null) {
                time = u.openConnection().getLastModified();
            }
        } catch (Exception ex) {
            logger.log(Level.FINE, "Exception", ex);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time > 0 ? time : System.currentTimeMillis()));
    }

    public static byte[] blowfishEncryption(String clearText, String key) throws Exception {
        return BlowFishUtil.blowfishEncryption(clearText, key);
    }

    public static boolean isValidString(String s) {
        // Blank text and the literal "null" in any case both count as no value.
        return s != null && s.trim().length() > 0 && !"null".equalsIgnoreCase(s.trim());
    }

    public static boolean isNotNull(String s) {
        return isValidString(s);
    }

    /** The command interpreter of this Windows machine. */
    public static String getWindowsCommand() {
        String os = System.getProperty("os.name", "");
        // The check is a plain substring test on os.name: "Windows 98" gives command.com, while
        // "Windows 10" gives cmd.exe.
        if (os.indexOf("95") >= 0 || os.indexOf("98") >= 0 || os.indexOf("Me") >= 0) {
            return "command.com";
        }
        return "cmd.exe";
    }

    public static String getErrorMessage(Exception ex, String errorCode, String action, String module) {
        // For code E1, action save and module hr this gives "Error E1 (hr) during save: " followed
        // by the exception message, or nothing when ex is null.
        return "Error " + errorCode + " (" + module + ") during " + action + ": " + (ex == null ? "" : ex.getMessage());
    }

    /** The one Quartz scheduler of the application, started on first use. */
    public static synchronized Scheduler getScheduler() throws SchedulerException {
        // The method is synchronized so concurrent first callers share one scheduler; a scheduler
        // that was shut down is replaced on the next call.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = StdSchedulerFactory.getDefaultScheduler();
        }
        // start is only called when the scheduler is not already running, so repeated calls do not
        // restart it.
        if (!scheduler.isStarted()) {
            scheduler.start();
        }
        return scheduler;
    }

    /** Adds the tenants the query returns to the list. */
    public static void getTenantList(ArrayList tenantList, Connection con, String query) throws Exception {
        // The caller keeps ownership of con; only the result set is handed to
        // DatabaseUtil.closeStatement here.
        ResultSet rs = DatabaseUtil.getResultSet(con, query);
        try {
            while (rs.next()) {
                tenantList.add(new TenantInfo(rs.getInt("TENANT_ID"), rs.getString("TENANT_DOMAIN_NAME"),
                        rs.getString("TENANT_DB_URL"), rs.getInt("TENANT_STATUS")));
            }
        } finally {
            DatabaseUtil.closeStatement(rs);
        }
    }

    public static ArrayList getAllDomainsList() throws Exception {
        return getAllDomainsList(-1, -1, false);
    }

    /**
     * Tenants with ids from start to end (-1, -1 for all); active tenants
     * first when orderByPriority is set.
     */
    public static ArrayList getAllDomainsList(int start, int end, boolean orderByPriority) throws Exception {
        String query = TENANT_QUERY;
        // The range applies only when both bounds are given and includes both ends, so 3 and 5
        // select ids 3, 4 and 5; a -1 in either bound selects all tenants.
        if (start != -1 && end != -1) {
            query += " where TENANT_ID >= " + start + " and TENANT_ID <= " + end;
        }
        // Descending TENANT_STATUS puts tenants with higher status values first, with ties ordered
        // by id.
        query += orderByPriority ? " order by TENANT_STATUS desc, TENANT_ID" : " order by TENANT_ID";
        ArrayList list = new ArrayList();
        Connection con = DatabaseUtil.getConnection();
        try {
            getTenantList(list, con, query);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return list;
    }

    /** Tenants named in a file, one tenant id or domain name a line. */
    public static ArrayList getAllDomainsList(String fileName) throws Exception {
        ArrayList list = new ArrayList();
        Connection con = DatabaseUtil.getConnection();
        // One connection serves every line of the file.
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped.
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String where;
                // A line of digits only is read as a tenant id; any other line is a domain name,
                // escaped before it is quoted into the SQL.
                if (line.matches("[0-9]+")) {
                    where = " where TENANT_ID = " + line;
                } else {
                    where = " where TENANT_DOMAIN_NAME = '" + ConnectionUtil.getEscapeString(line) + "'";
                }
                // The list size is compared before and after the lookup so that a line matching no
                // tenant is logged; the run goes on with the next line.
                int before = list.size();
                getTenantList(list, con, TENANT_QUERY + where);
                if (list.size() == before) {
                    logger.log(Level.INFO, "Tenant not found: " + line);
                }
            }
        } finally {
            reader.close();
            DatabaseUtil.closeConnection(con);
        }
        return list;
    }
}
