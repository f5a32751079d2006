/*
 * Central JDBC helper kept entirely in static state. A static initializer works out the database
 * type and loads settings. It uses a container data source when one resolves and db_config.ini
 * through getConnectionString, and later calls read those fields. getConnection sends callers
 * either to a tenant database, when multi-tenancy is on, or to getBaseDBConnection. That method
 * uses a JNDI data source with stale-connection retries, or DriverManager with credentials from
 * the ini file or the dsname_info table, cached in dsNameInfo. SQL text is adapted to the detected
 * type: queryOptimisation swaps placeholders and function names between MySQL, Oracle, SQL Server,
 * DB2 and PostgreSQL forms, while the getLimitQuery, getTotalRowsCountQuery and getEscapeString
 * helpers build paging, counting and quoting per dialect. Since databaseType, the credentials and
 * the shared Driver are mutable statics, whatever was loaded first decides how later queries are
 * rewritten and connections opened.
 */
package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

public final class ConnectionUtil {
    /**
     * Becomes true once the direct-connection path in getBaseDBConnection (or the standalone
     * branch of getMultiTenantConnection) has re-read the ini file and loaded the driver class.
     * While false, the next such call repeats that set-up.
     */
    private static boolean connectionInitialized = false;
    public static final String DEFAULT_DS_NAME = "jdbc/mydb";

    /**
     * Index into databaseTypeNames and one of the *_TYPE constants below. It stays -1 until the
     * static block or getConnectionString sets it. Every dialect branch in this class compares
     * against it, so -1 selects no dialect-specific rewriting.
     */
    public static int databaseType = -1;
    /**
     * These values must stay equal to the positions of the matching names in databaseTypeNames,
     * because getDatabaseTypeName and getDatabaseEnumValue(String) convert between them by array
     * index.
     */
    public static final int MYSQL_TYPE = 0;
    public static final int ORACLE_TYPE = 1;
    public static final int MSSQL_TYPE = 2;
    public static final int ACCESS_TYPE = 3;
    public static final int DB2_TYPE = 4;
    public static final int POSTGRES_TYPE = 5;

    /**
     * Order matters: position i is the name for type value i, for example index 5 is "postgresql"
     * for POSTGRES_TYPE.
     */
    private static String[] databaseTypeNames = {"mysql", "oracle", "mssql", "access", "db2", "postgresql"};

    /**
     * Used only by the SQL Server branch of getLimitQuery to detect DISTINCT in any letter case.
     */
    private static Pattern DISTINCT_PATTERN_IGNORE_CASE = Pattern.compile("[dD][iI][sS][tT][iI][nN][cC][tT]");

    /**
     * Start-up defaults; getConnectionString overwrites userName and password from db_config.ini
     * when that file is found.
     */
    public static String userName = "raymedi";
    public static String password = "raymedi";

    public static String driverName = "com.mysql.jdbc.Driver";
    public static String db_dump = "";
    public static String db_name = "raymedi_hq";
    public static String db_dbinfo = "";
    public static String tempDB = "";

    public static String custName = "";
    public static String baseProduct = "";

    public static String db_portNo = "6033";
    public static String db_tnsName = null;
    public static String ipAddress = "localhost";

    /**
     * Built once from the default host, port and database name when the class loads.
     * getConnectionString replaces baseurl and url as whole values, so changing ipAddress,
     * db_portNo or db_name later does not rebuild them.
     */
    public static String baseurl = "jdbc:mysql://" + ipAddress + ":" + db_portNo + "/" + db_name;
    /**
     * The connection URL used by the direct and standalone paths, with the credentials appended as
     * query parameters.
     */
    public static String url = baseurl + "?user=" + userName + "&password=" + password;
    /**
     * When non-null, these three names replace the ##hqusername##, ##csusername## and
     * ##audusername## placeholders in queryOptimisation. They are filled by doInitHQUserVariables.
     */
    public static String hqUserName = null;
    public static String AudUserName = null;
    public static String currentSchema = "";

    public static String datasource_username = null;
    public static String datasource_password = null;

    /**
     * Overwritten from the trimmed Node_Id entry of the ini file only when that entry is present.
     */
    public static String node_id = "0";
    public static String proccesGroupID = "0";
    public static String productCode = "1";
    public static String companyCode = "1";

    public static String csUserName = null;
    public static String csenable = "FALSE";

    public static boolean isWebPOS = false;
    public static String node_id_lcode_dep = "FALSE";
    public static boolean prop_set = false;
    public static String chk_item_sync = "";
    public static String mig_cust_specific = "";
    public static String MENU_CUSTOMIZE = "";

    public static boolean SHOW_HQ_ITEM_CODE_IN_REPORT = false;
    public static boolean ACC_SHOW_ZERO = true;
    public static int SHOW_ITEMCODE_GEN = 1;

    // HQ ID
    public static String hqId = null;
    public static int SEND_FILE_LIMIT = -1;

    public static String LINKED_SERVER_PROP = null;

    public static String DEBUG_MIG_TABLE = null;
    public static boolean DEBUG_MIG_COUNT_ENABLE = false;
    public static String IS_LINKED_SERVER = null;
    public static int MAX_QRY_ARRAY_SIZE = 1000;

    /**
     * Major version of the Oracle server, stored as text by getConnection() on the first Oracle
     * connection. The Oracle session set-up code compares it with "10".
     */
    public static String ORA_BASE_VERSION = null;

    /**
     * Cached by getPosName; the empty string means not looked up yet.
     */
    public static String base_pos_name = "";
    public static String moduleName = null;

    // dsNameInfo is map with key = dsName, value = database properties
    public static HashMap<String, Properties> dsNameInfo = new HashMap<String, Properties>();

    /**
     * Raw key/value pairs of db_config.ini, read through getDBConfigProperty. Properties.load adds
     * to existing entries, so a second getConnectionString call merges files rather than replacing
     * them.
     */
    private static Properties dbConfig = new Properties();
    /**
     * One Driver instance, created lazily from driverName and shared by the tenant, MySQL and
     * URL-based connection methods.
     */
    private static Driver driver = null;
    /*
     * Maps connection property names to the matching dsname_info column names.
     */
    private static HashMap propertyColumnMap = null;
    /**
     * The surrounding spaces are part of the value; getLimitQuery recognizes an existing clause
     * only when it is written with exactly this spacing.
     */
    public static final String DB2_WITH_UR = " WITH UR ";
    private static Logger logger = null;

    static {
        logger = Logger.getLogger("ConnectionUtil.class");

        // Oracle driver compatibility settings
        System.setProperty("oracle.jdbc.V8Compatible", "true");
        System.setProperty("SetBigStringTryClob", "true");
        Connection con = null;
        DataSource ds = null;
        try {
            // Any NamingException here skips straight to the outer catch, which still loads the
            // ini settings.
            Context ctx = getInitialContext();

            try {
                // A failed lookup is not fatal: ds becomes null and the class falls back to the
                // ini file alone.
                ds = getDataSource(ctx);
                logger.log(Level.INFO, "Datasource class name=" + ds.getClass());
            } catch (Exception ex) {
                ds = null;
            }

            if (ds != null) {
                con = ds.getConnection();
                // The type read from the live connection is set before getConnectionString runs.
                // That method only takes the ini's databaseType while the field is still -1, so
                // the live value wins.
                databaseType = getDatabaseEnumValue(con);
                getConnectionString();
            } else {
                // With no data source, databaseType is still -1 at this point, so the ini file
                // decides it.
                getConnectionString();
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in static block :" + e.getMessage());
            // Also reached when the data source exists but getConnection or the metadata call
            // fails, so settings are loaded on every path through this block.
            getConnectionString();
        } finally {
            // The probe connection serves only to detect the database type and is closed before
            // class initialization finishes.
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
                con = null;
            }
        }
    } // end of static block

    private ConnectionUtil() {
    }

    /**
     * Passing false makes the next direct or standalone connection re-read db_config.ini and
     * reload the driver class.
     */
    public static void setConectionInitialized(boolean isInitialized) {
        connectionInitialized = isInitialized;
    }

    /**
     * Runs the lookup only while base_pos_name is empty, so one successful lookup is reused.
     * Failures are logged and leave the field empty, so a later call retries.
     */
    public static void getPosName() {

        try {
            if ("".equalsIgnoreCase(base_pos_name)) {
                // baseProduct comes from the BaseProduct entry of the ini file. If that is still
                // empty, the lookup uses an empty product name.
                base_pos_name = DatabaseUtil.getString("select pos_name from hq_product_master where PRODUCT_NAME='" + baseProduct + "'");
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }

    }

    // Reads the connection settings from db_config.ini
    public static void getConnectionString() {
        String path = "";
        String portNumber = "";
        String currentDir = "";
        String appPath = "";
        String portNumberEnv = "";
        try {
            File aFile = new File(".");
            path = aFile.getAbsolutePath();
            currentDir = aFile.getCanonicalPath();
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
            logger.log(Level.INFO, "Exception at getting Port No " + ex.getMessage());
        }
        if (portNumber.equals("")) {
            portNumberEnv = System.getProperty("DBPORT");
            if (portNumberEnv != null) {
                portNumberEnv = portNumberEnv.trim();
                if (portNumberEnv.length() > 0) {
                }
            }
        }
        if (portNumber.trim().length() > 0) {
        }
        // lets go with .ini file now
        try {
            // The ini file is searched in a fixed order, and each later step runs only if the
            // previous candidate does not exist. The order is: raymedi.app.path/dev_help, then
            // SetupConfig.devHelpDir, then the app_short_name folder beside the servlet container
            // home, then the app_path entry of FileLogUtil, then three fixed sibling application
            // folders.
            String fileSeparator = System.getProperty("file.separator");
            // base directory of the servlet container
            String baseInc = System.getProperty("catalina.home");

            // Without catalina.home, the sibling folders are resolved relative to "..", meaning
            // the parent of the working directory.
            if (baseInc == null || baseInc.trim().length() <= 0) {
                baseInc = "..";
            }

            String fileName = null;

            File tempFile = null;
            appPath = System.getProperty("raymedi.app.path");
            // A deliberately missing path keeps tempFile non-null, so the existence checks below
            // go on to the next location.
            if (appPath == null) {
                tempFile = new File("NOT-EXISTS-DIRECTORY");
            } else {
                fileName = appPath + fileSeparator + "dev_help" + fileSeparator + "db_config.ini";
                tempFile = new File(fileName);
                if (!tempFile.exists()) {
                    logger.log(Level.INFO, "raymedi.app.path=" + appPath + "( " + tempFile.getAbsolutePath() + ") is not a  valid path. Please check...");
                }
            }

            // When this condition is false, either the first file exists or devHelpDir is null,
            // and the else branch only logs the current fileName.
            if (!tempFile.exists() && SetupConfig.devHelpDir != null) {
                fileName = SetupConfig.devHelpDir + fileSeparator + "db_config.ini";
                tempFile = new File(fileName);
                if (!tempFile.exists()) {
                    String cpath = null;
                    try {
                        cpath = tempFile.getAbsolutePath();
                    } catch (Exception ex) {
                        cpath = fileName;
                        logger.log(Level.INFO, "Exception", ex);
                    }
                    Exception ex = new Exception("File: " + cpath + " not found.");
                    logger.log(Level.INFO, "Exception", ex);
                }
            } else {
                logger.log(Level.INFO, "**** Using raymedi.app.path=" + fileName + " ");
            }

            // Example: with catalina.home "/srv/tc" and app_short_name "shop", the path becomes
            // /srv/tc/../shop/dev_help/db_config.ini.
            if (!tempFile.exists() && SetupConfig.app_short_name != null) {
                fileName = baseInc + fileSeparator + ".." + fileSeparator + SetupConfig.app_short_name + fileSeparator + "dev_help"
                        + fileSeparator + "db_config.ini";
                tempFile = new File(fileName);
            }

            if (!tempFile.exists()) {
                // The app_path value is joined directly to "dev_help", so it must already end with
                // a separator to form a valid path.
                fileName = FileLogUtil.filePathMap.get("app_path") + "dev_help" + fileSeparator + "db_config.ini";
                tempFile = new File(fileName);

            }
            // The last three candidates differ only in the fixed folder name beside the container
            // home.
            if (!tempFile.exists()) {
                fileName = baseInc + fileSeparator + ".." + fileSeparator + "RayMedi_OnlineStore" + fileSeparator + "dev_help"
                        + fileSeparator + "db_config.ini";
                tempFile = new File(fileName);
            }
            if (!tempFile.exists()) {
                fileName = baseInc + fileSeparator + ".." + fileSeparator + "NetTradeJava" + fileSeparator + "dev_help"
                        + fileSeparator + "db_config.ini";
                tempFile = new File(fileName);
            }
            if (!tempFile.exists()) {
                fileName = baseInc + fileSeparator + ".." + fileSeparator + "WebReporter" + fileSeparator + "dev_help"
                        + fileSeparator + "db_config.ini";
                tempFile = new File(fileName);
            }

            String standalone_connection_prefix = "";
            // For example, db.standalone.connection.name=branch1 gives the prefix "branch1.". That
            // prefix is handed to DatabaseUtil.getConnectionStringProperties along with the loaded
            // settings.
            if (System.getProperty("db.standalone.connection.name") != null) {
                standalone_connection_prefix = System.getProperty("db.standalone.connection.name") + ".";
                logger.log(Level.INFO, "standalone_connection_prefix=" + standalone_connection_prefix);
            }
            if (tempFile.exists()) {
                dbConfig.load(new FileInputStream(fileName));
                // This flag later hides credential logging in getBaseDBConnection and makes
                // getPropFromDb add secured credentials.
                SetupConfig.isDataSecurityEnabled = "true"
                        .equalsIgnoreCase(getDBConfigProperty("ds_enabled"));
                logger.info(" ** isDataSecurityEnabled **  " + SetupConfig.isDataSecurityEnabled);

                // The normalized properties fill the static fields below. Unconditional
                // assignments take whatever the map returns, including null when a key is missing.
                Properties p = DatabaseUtil.getConnectionStringProperties(dbConfig, standalone_connection_prefix);
                db_tnsName = p.getProperty("db_tnsName");
                baseurl = p.getProperty("baseurl");
                url = p.getProperty("url");
                String s = p.getProperty("databaseType");
                // A type already detected from a live connection is kept. The ini value is used
                // only while the field is -1.
                if (databaseType == -1) {
                    // If the databaseType entry is missing, parseInt throws, the outer catch logs
                    // it, and none of the assignments below this one run.
                    databaseType = Integer.parseInt(s);
                }
                driverName = p.getProperty("driverName");
                db_portNo = p.getProperty("db_portNo");
                userName = p.getProperty("userName");
                db_dbinfo = p.getProperty("db_dbinfo");
                db_dump = p.getProperty("db_dump");
                // When no tempDB entry exists, tempDB takes the same value as db_dump.
                tempDB = p.getProperty("tempDB", db_dump);
                password = p.getProperty("password");
                ipAddress = p.getProperty("ipAddress");
                custName = p.getProperty("custName");
                db_name = p.getProperty("db_name");
                baseProduct = p.getProperty("BaseProduct");
                currentSchema = p.getProperty("currentSchema");
                // The entries from here on are optional and change their fields only when present,
                // so the defaults declared above survive a missing key.
                if (p.getProperty("Node_Id") != null) {
                    node_id = p.getProperty("Node_Id").trim();
                }
                if (p.getProperty("Node_Id_Lcode_Dep") != null) {
                    node_id_lcode_dep = p.getProperty("Node_Id_Lcode_Dep");
                }
                if (p.getProperty("cs.enable") != null) {
                    csenable = p.getProperty("cs.enable");
                }
                if (p.getProperty("process_group_id") != null) {
                    proccesGroupID = p.getProperty("process_group_id");
                }
            } else {
                // No candidate exists. The only effect is logging, and all static fields keep
                // their previous values.
                String absPath = null;
                try {
                    absPath = tempFile.getAbsolutePath();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception", ex);
                }
                logger.log(Level.INFO, "File " + absPath + " [ " + fileName + "] not exists.");

                if (System.getProperty("raymedi.app.path") == null) {
                    logger.log(Level.INFO, " raymedi.app.path system property not found.");
                } else {
                    logger.log(Level.INFO, " raymedi.app.path system property exists with value '"
                            + System.getProperty("raymedi.app.path") + "' . Do check for correct value");
                }
                Exception ex = new Exception();

                logger.log(Level.INFO, "Exception", ex);
            }

        } catch (Exception ex2) {
            logger.log(Level.INFO, "Error while setting Connection string :" + ex2);
            logger.log(Level.INFO, "Exception", ex2);
        }

        // An out-of-range type is logged with a stack trace but not thrown. Dialect-specific code
        // then matches no branch, and queryOptimisation logs a warning for every query.
        if (databaseType < 0 || databaseType >= databaseTypeNames.length) {
            logger.log(Level.INFO,
                    "Unepected Exception. Invalid databaseType value (" + databaseType
                            + ")");
            Exception ex = new Exception("Unexpected databaseType value ...");
            logger.log(Level.INFO, "Exception", ex);
        }
        if (!SetupConfig.connection_standalone) {
            logger.log(Level.INFO, "NodeId=..............-====........" + node_id);
            logger.log(Level.INFO, "NodeIdLcodeDep=..............-====........" + node_id_lcode_dep);
        }

        if (System.getProperty("db.standalone.connection.name") != null) {
            logger.log(Level.INFO, System.getProperty("db.standalone.connection.name"));
        }
    }

    /**
     * Rewrites for the type detected at start-up; use the two-argument form to target another
     * database.
     */
    public static String queryOptimisation(String query) throws Exception {
        return queryOptimisation(databaseType, query);
    }

    /**
     * Steps run in a fixed order: user-name placeholders, then outlet-id placeholders, then the
     * quoted now() fix, then the dialect rewrites chosen by dt. Placeholders are therefore
     * resolved before function names change. A null query throws on trim; a blank one is returned
     * unchanged.
     */
    public static String queryOptimisation(int dt, String query) throws Exception {

        if ((query).trim().length() == 0) {
            return query;
        }

        // Each placeholder is replaced only when its name is set; otherwise ##hqusername## and the
        // others stay in the text.
        if (hqUserName != null) {
            query = hqUserNamePattern.matcher(query).replaceAll(hqUserName);

        }

        if (csUserName != null) {
            query = csUserNamePattern.matcher(query).replaceAll(csUserName);

        }

        if (AudUserName != null) {
            query = audUserNamePattern.matcher(query).replaceAll(AudUserName);

        }

        // Any query that contains the placeholder needs hqId. When hqId is null the method throws
        // instead of sending the literal placeholder to the database.
        if (query.indexOf("$hq_outlet_id$") >= 0) {
            if (hqId == null) {
                throw new Exception("Could not able to get the value for '$hq_outlet_id$'. Value is null");
            } else {
                query = outletIdDollarPattern.matcher(query).replaceAll(hqId + "");
            }
        }

        // The check looks for the all-lower or all-upper spelling, while the pattern then replaces
        // every letter-case variant in the query.
        if (query.indexOf("#hq_outlet_id#") >= 0 || query.indexOf("#HQ_OUTLET_ID#") >= 0) {
            if (hqId == null) {
                throw new Exception("Could not able to get the value for '$hq_outlet_id$'. Value is null");
            } else {
                query = outletIdHashPattern.matcher(query).replaceAll(hqId + "");
            }
        }

        // Example: "where d < 'now()'" becomes "where d < now()", so the value is evaluated as a
        // function instead of compared as text.
        String _query = nowPattern.matcher(query).replaceAll("now\\(\\)");

        // MySQL is the target here, so Oracle forms are turned into MySQL ones. The remaining
        // statements of this branch rewrite _query in place, one pattern after another.
        if (dt == MYSQL_TYPE) {
            String tempQuery = null;
            tempQuery = _query;
            // Only the lower-case "substring(" is rewritten.
            _query = substringPattern.matcher(tempQuery).replaceAll("substr\\(");
            tempQuery = _query;
            // NVL in any letter case becomes IFNULL, and in the next line SYSDATE becomes now().
            _query = nvlPattern.matcher(tempQuery).replaceAll("IFNULL");
            _query = sysdatePattern.matcher(_query).replaceAll("now()");
            // TRUNC( is turned into DATE( only after a space, =, >, <, comma or opening
            // parenthesis. Example: "where TRUNC(d)=TRUNC(sysdate)" becomes "where
            // DATE(d)=DATE(now())".
            _query = spaceTruncPattern.matcher(_query).replaceAll(" DATE\\(");
            tempQuery = _query;
            _query = equalsTruncPattern.matcher(tempQuery).replaceAll("=DATE\\(");
            tempQuery = _query;
            _query = greaterTruncPattern.matcher(tempQuery).replaceAll(">DATE\\(");
            tempQuery = _query;
            _query = lessTruncPattern.matcher(tempQuery).replaceAll("<DATE\\(");
            tempQuery = _query;
            _query = commaTruncPattern.matcher(tempQuery).replaceAll(",DATE\\(");
            tempQuery = _query;
            _query = parenTruncPattern.matcher(tempQuery).replaceAll("\\(DATE\\(");

            // ISNULL in any case also maps to IFNULL.
            _query = _query.replaceAll("[iI][sS][nN][uU][lL][lL]", "IFNULL");
            // for Insert and Update statements, replace the quoted 'null' with NULL.
            int lengthOfRows = 20;
            // Only the first 20 characters are inspected to classify the statement. A shorter
            // query uses its length minus one, which keeps the substring in range.
            if (_query.length() < 20) {
                lengthOfRows = _query.length() - 1;
            }
            String partofString = _query.substring(0, lengthOfRows).trim();
            String partofString_LC = partofString.toLowerCase();

            // Example: "INSERT INTO t VALUES('null')" starts with "insert " and becomes "INSERT
            // INTO t VALUES(NULL)". A SELECT keeps 'null' as a string literal.
            if (partofString_LC.startsWith("insert ") || partofString_LC.startsWith("update ")) {
                _query = quotedNullPattern.matcher(_query).replaceAll("NULL");
            }

        } else if (dt == ORACLE_TYPE) {
            // Oracle is the target here, so the MySQL forms are turned back into Oracle ones, for
            // example ifnull to NVL and now() to sysdate.
            _query = _query.replaceAll("substring\\(", "substr\\(");
            _query = _query.replaceAll("[iI][fF][nN][uU][lL][lL]", "NVL");
            _query = _query.replaceAll("[nN][oO][wW]\\(\\)", "sysdate");
            _query = _query.replaceAll("[cC][uU][rR][dD][aA][tT][eE]\\(\\)", "current_date");
            _query = _query.replaceAll("[cC][uU][rR][rR][eE][nN][tT]_[dD][aA][tT][eE]\\(\\)", "current_date");
            // DATE( becomes TRUNC( after a space, =, >, <, or opening parenthesis; unlike the
            // MySQL branch there is no comma case.
            _query = _query.replaceAll(" [dD][aA][tT][eE]\\(", " TRUNC\\(");
            _query = _query.replaceAll("=[dD][aA][tT][eE]\\(", "=TRUNC\\(");
            _query = _query.replaceAll(">[dD][aA][tT][eE]\\(", ">TRUNC\\(");
            _query = _query.replaceAll("<[dD][aA][tT][eE]\\(", "<TRUNC\\(");
            _query = _query.replaceAll("\\([dD][aA][tT][eE]\\(", "\\(TRUNC\\(");
            // A space followed by "datetime" becomes " DATE". The next two lines turn format(
            // after a space or opening parenthesis into round(.
            _query = _query.replaceAll(" [dD][aA][tT][eE][tT][iI][mM][eE]", " DATE");
            _query = _query.replaceAll(" [fF][oO][rR][mM][aA][tT]\\(", " round\\(");
            _query = _query.replaceAll("\\([fF][oO][rR][mM][aA][tT]\\(", "\\(round\\(");
            _query = _query.replaceAll("[iI][sS][nN][uU][lL][lL]", "NVL");
            // for Insert and Update statements, replace the quoted 'null' with NULL.
            String partofString = _query.trim();
            String partofString_LC = partofString.toLowerCase();
            // Here the whole trimmed query is tested, not only its first 20 characters.
            if (partofString_LC.startsWith("insert ") || partofString_LC.startsWith("update ")) {
                _query = _query.replaceAll("'[nN][uU][lL][lL]'", "NULL");
            }

        } else if (dt == MSSQL_TYPE) {
            // SQL Server is the target: now() becomes getdate(), and both IFNULL and NVL become
            // ISNULL.
            _query = _query.replaceAll("[nN][oO][wW]\\(\\)", "getdate()");
            _query = _query.replaceAll("[iI][fF][nN][uU][lL][lL]", "ISNULL");
            // NVL( is rewritten only after a space or a comma; an NVL( directly after an opening
            // parenthesis is left as written.
            _query = _query.replaceAll(" [nN][vV][lL]\\(", "ISNULL(");
            _query = _query.replaceAll(",[nN][vV][lL]\\(", ",ISNULL(");
        } else if (dt == DB2_TYPE) {
            // DB2 is the target here. IFNULL becomes NVL, and a space followed by "datetime"
            // becomes " timestamp".
            _query = _query.replaceAll("[iI][fF][nN][uU][lL][lL]", "NVL");
            _query = _query.replaceAll(" [dD][aA][tT][eE][tT][iI][mM][eE]", " timestamp");
            // Both current_date() and curdate() become the special register "current timestamp".
            _query = _query.replaceAll("[cC][uU][rR][rR][eE][nN][tT]_[dD][aA][tT][eE]\\(\\)", "current timestamp");
            _query = _query.replaceAll("[cC][uU][rR][dD][aA][tT][eE]\\(\\)", "current timestamp");
            // TO_DAYS in any case becomes JULIAN_DAY. The exact upper-case DATE(SYSDATE) on the
            // next line becomes current_date.
            _query = _query.replaceAll("[tT][oO]_[dD][aA][yY][sS]", "JULIAN_DAY");
            _query = _query.replaceAll("DATE\\(SYSDATE\\)", "current_date");
            // These two steps work as a pair: every format( first becomes TRUNCATE(, then a
            // preceding underscore restores names such as date_format(. That one goes date_format(
            // -> date_TRUNCATE( -> date_FORMAT(.
            _query = _query.replaceAll("[fF][oO][rR][mM][aA][tT]\\(", "TRUNCATE\\(");
            _query = _query.replaceAll("_[tT][rR][uU][nN][cC][aA][tT][eE]\\(", "_FORMAT\\(");
            // DAYOFMONTH(date)
            _query = _query.replaceAll("[dD][aA][yY][oO][fF][mM][oO][nN][tT][hH]\\(", "DAY(");

            // As in the MySQL branch, TRUNC( after the listed characters becomes DATE(. TRUNCATE(
            // is not affected because its letters continue after TRUNC.
            _query = spaceTruncPattern.matcher(_query).replaceAll(" DATE\\(");
            String tempQuery = _query;
            _query = equalsTruncPattern.matcher(tempQuery).replaceAll("=DATE\\(");
            tempQuery = _query;
            _query = greaterTruncPattern.matcher(tempQuery).replaceAll(">DATE\\(");
            tempQuery = _query;
            _query = lessTruncPattern.matcher(tempQuery).replaceAll("<DATE\\(");
            tempQuery = _query;
            _query = commaTruncPattern.matcher(tempQuery).replaceAll(",DATE\\(");
            tempQuery = _query;
            _query = parenTruncPattern.matcher(tempQuery).replaceAll("\\(DATE\\(");

            // Same 20-character statement check as the MySQL branch, again used only to turn
            // quoted 'null' into NULL in INSERT and UPDATE statements.
            int lengthOfRows = 20;
            if (_query.length() < 20) {
                lengthOfRows = _query.length() - 1;
            }

            String partofString = _query.substring(0, lengthOfRows).trim();

            String partofString_LC = partofString.toLowerCase();

            if (partofString_LC.startsWith("insert ") || partofString_LC.startsWith("update ")) {
                _query = quotedNullPattern.matcher(_query).replaceAll("NULL");
            }
        } else if (dt == POSTGRES_TYPE) {
            // PostgreSQL is the target here. IFNULL, ISNULL and NVL all become COALESCE, and
            // SYSDATE becomes current_date.
            _query = _query.replaceAll("[iI][fF][nN][uU][lL][lL]", "COALESCE"); // replace ifnull with
            // coalesce
            _query = _query.replaceAll("[iI][sS][nN][uU][lL][lL]", "COALESCE"); // replace isnull with
            // coalesce
            _query = nvlPattern.matcher(_query).replaceAll("COALESCE"); // replace Nvl with coalesce
            _query = sysdatePattern.matcher(_query).replaceAll("current_date"); // replace sysdate with
            // current_Date

            // remove "with (nolock)"
            String tempQuery = _query;
            // Removes the SQL Server table hint "with (nolock)" in any case, with any number of
            // spaces before the parenthesis.
            _query = tempQuery.replaceAll("[wW][iI][tT][hH][ ]*\\([nN][oO][lL][oO][cC][kK]\\)", "");

        } else {
            // ACCESS_TYPE and any out-of-range value land here. The query then keeps only the
            // placeholder and quoted now() replacements made above.
            logger.log(Level.INFO, "WARNING: Invalid dtype value : " + dt);
        }

        return _query;
    }

    /**
     * Each row holds a placeholder, then its text for MySQL and every other type, for Oracle and
     * for PostgreSQL. DT picks the column by the current databaseType. Example on Oracle:
     * "#DROP_PROC# p1" becomes "drop procedure p1", and "#RUN_PROC# p1" becomes "call p1"; on
     * PostgreSQL it becomes "select p1".
     */
    public static String getRealQuery(String query) {
        // placeholder, then its replacement for mysql, oracle and postgresql
        String[][] ss = {{"#DROP_PROC#", "drop procedure if exists", "drop procedure", "drop procedure if exists"},
                {"#CREATE_PROC_AS#", "", "as", ""}, {"#CREATE_PROC_VAR_BEGIN#", "begin", "", "begin"},
                {"#CREATE_PROC_VAR#", "declare", "", "declare"}, {"#CREATE_PROC_VAR_END#", "", "begin", ""},
                {"#RUN_PROC#", "call", "call", "select"}};
        int DT = 1;
        if (databaseType == ORACLE_TYPE) {
            DT = 2;
        } else if (databaseType == POSTGRES_TYPE) {
            DT = 3;
        }

        String s = query;
        for (int i = 0; i < ss.length; i++) {
            // Each placeholder is replaced across the whole string. An empty replacement simply
            // removes the placeholder.
            s = s.replaceAll(ss[i][0], ss[i][DT]);
        }

        return s;

    }

    /**
     * The default path uses the jdbc/mydb data source. In a multi-patch process the data source
     * named by db.ds.name is used instead, and that property must exist or the call throws.
     */
    public static Connection getConnection() throws Exception {
        // in a multi patch process, connect through the data source named by db.ds.name
        Connection con = null;
        if ("true".equals(System.getProperty("is_multi_patch"))) {
            if (System.getProperty("db.ds.name") == null) {
                throw new Exception("System property db.ds.name property is not  found");
            }
            // The flag is cleared during the nested call. getBaseDBConnection may call
            // getPropFromDb, and that calls this method again; with the flag false the inner call
            // uses the default data source instead of recursing into db.ds.name.
            System.setProperty("is_multi_patch", "false");
            con = getConnection(System.getProperty("db.ds.name"));
            System.setProperty("is_multi_patch", "true");
            logger.log(Level.INFO, "Multi Patch process =" + false);
        } else {
            con = getConnection(DEFAULT_DS_NAME);
        }

        // Recorded only once, on the first Oracle connection; the session set-up in
        // getBaseDBConnection and getOutboundConnection reads it.
        if (ORA_BASE_VERSION == null && ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
            ORA_BASE_VERSION = con.getMetaData().getDatabaseMajorVersion() + "";
            logger.log(Level.INFO, " **** oracle Major Version =================" + ORA_BASE_VERSION);
        }

        return con;
    }

    /**
     * Reads a properties file and normalizes it with DatabaseUtil.getConnectionStringProperties
     * using no prefix, the same step getOutboundConnection performs before it connects.
     */
    public static Properties getOutboundProperties(String propPath) throws Exception {
        Properties prop = new Properties();
        prop.load(new FileInputStream(propPath));
        prop = DatabaseUtil.getConnectionStringProperties(prop, "");
        return prop;
    }

    // looks up the connection name for the given parameters
    private static String getDSInfoFromMap(HashMap<String, String> queryMap) throws Exception {
        // The lookup connection is opened and closed here. getDSInfo writes its results into
        // queryMap, which the caller still holds.
        Connection con = null;
        try {
            con = DatabaseUtil.getConnection();
            return getDSInfo(con, queryMap);
        } finally {
            if (con != null)
                con.close();
        }
    }

    /**
     * Resolves which dsname_info connection serves a migration. It reads process_type,
     * retail_outlet_id and mig_ahd_temp_id from queryMap, picks a group detail id and a grouping
     * mode, and selects the first matching CONN_NAME. It writes CONN_INFO and databaseType back
     * into queryMap. The caller owns con and it is not closed here.
     */
    public static String getDSInfo(Connection con, HashMap<String, String> queryMap) throws Exception {

        ResultSet rs = null;
        PreparedStatement stmt = null;

        String flag = queryMap.get("process_type");
        String outletId = queryMap.get("retail_outlet_id");
        String migType = queryMap.get("mig_ahd_temp_id");

        String connName = null;
        // This local String hides the static int field of the same name inside this method.
        String databaseType = "0";

        String grpId = null;
        String grpInfoId = "0";
        try {

            // A missing type or an outlet id that is null, empty or the text "null" stops the call
            // before any query runs.
            if (flag == null || outletId == null || ("null".equalsIgnoreCase(outletId))
                    || ("".equalsIgnoreCase(outletId))) {
                throw new Exception("Expect param are missing so the migration stopped");
            }

            // The pair of process type and migration type maps to a fixed group detail id.
            // Combinations not listed leave grpId null, so no row can match and the method ends in
            // the "product was missing" exception.
            if ("inbound".equalsIgnoreCase(flag)) {

                if ("100001".equals(migType)) {
                    grpId = "1";

                } else if ("100002".equals(migType)) {
                    grpId = "2";

                } else if ("100003".equals(migType)) {
                    grpId = "5";

                } else if ("1".equalsIgnoreCase(migType) || "2".equalsIgnoreCase(migType)) {
                    grpId = "3";
                } else if ("3".equalsIgnoreCase(migType)) {
                    grpId = "6";
                }

            } else if ("outbound".equalsIgnoreCase(flag)) {

                if ("1".equals(migType)) {
                    grpId = "1";

                } else if ("2".equals(migType)) {
                    grpId = "5";

                }
            } else if ("accl".equalsIgnoreCase(flag)) {
                // The accl type uses grouping mode 2 (transaction year) directly and skips the
                // outlet lookup below.
                grpInfoId = "2";
                grpId = "6";
            }

            // For other types, the grouping mode comes from the outlet's CONN_GROUP_TYPE.
            // queryOptimisation turns ifnull into the current dialect's form first.
            if (!"accl".equalsIgnoreCase(flag)) {
                String query = "select ifnull(CONN_GROUP_TYPE,0) CONN_GROUP_TYPE from hq_retail_outlet_info where outlet_id=?";
                stmt = con.prepareStatement(queryOptimisation(query));
                stmt.setString(1, outletId);
                rs = stmt.executeQuery();
                // An unknown outlet gives null, which matches none of the modes below, so only
                // GRP_DTL_ID filters the rows.
                grpInfoId = rs.next() ? rs.getString(1) : null;
                rs.close();
                rs = null;
                stmt.close();
                stmt = null;
            }

            // Parameters are added in the same order as the ? markers in condition, starting with
            // the group detail id.
            List<String> params = new ArrayList<String>();
            String condition = "where GRP_DTL_ID=?  ";
            params.add(grpId);

            // Mode 1 needs the outlet id inside the GRP_MIN_OUTLET..GRP_MAX_OUTLET range, so the
            // id is bound twice.
            if ("1".equalsIgnoreCase(grpInfoId)) {
                condition += " and ?>=GRP_MIN_OUTLET and ?<=GRP_MAX_OUTLET";
                params.add(outletId);
                params.add(outletId);
            } else if ("2".equalsIgnoreCase(grpInfoId)) {
                // Mode 2 reads the year from the lower-case key tran_year.
                String tranYer = queryMap.get("tran_year");
                condition += " and GRP_TRAN_YEAR=?";
                params.add(tranYer);

            } else if ("3".equalsIgnoreCase(grpInfoId)) {

                // Mode 3 combines the outlet range with the year, and reads the year from the
                // upper-case key TRAN_YEAR, so callers must supply that spelling.
                condition += " and ?>=GRP_MIN_OUTLET and ?<=GRP_MAX_OUTLET" + " and GRP_TRAN_YEAR=?";
                params.add(outletId);
                params.add(outletId);
                params.add(queryMap.get("TRAN_YEAR"));

            }

            // Joins dsname_info to the group tables so the group detail and mode filters select a
            // connection name and its database driver.
            String finalquery = "select CONN_NAME,DATABASE_DRIVER from  dsname_info C join conn_group_info d on c.GROUP_INFO_ID=d.CONN_INFO_ID join conn_group_dtl e on e.CON_DTL_ID=c.GRP_DTL_ID and e.CON_HDR_ID=d.CONN_GRP_ID "
                    + condition;

            stmt = con.prepareStatement(queryOptimisation(finalquery));
            for (int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, params.get(i));
            }
            rs = stmt.executeQuery();

            // Only the first row is used when several match.
            if (rs.next()) {

                connName = rs.getString("CONN_NAME");
                String dbDriverName = rs.getString("DATABASE_DRIVER");

                // The driver text becomes the type code as a string: "0" for mysql, "1" for
                // oracle, "2" for Microsoft SQL Server, "4" for names starting with DB2. Any other
                // driver keeps the initial "0".
                if ("mysql".equalsIgnoreCase(dbDriverName)) {
                    databaseType = "0";
                } else if ("oracle".equalsIgnoreCase(dbDriverName)) {
                    databaseType = "1";
                } else if ("Microsoft SQL Server".equalsIgnoreCase(dbDriverName)) {
                    databaseType = "2";
                } else if (dbDriverName.startsWith("DB2")) {
                    databaseType = "4";
                }
            }

            rs.close();
            rs = null;

            // A missing, empty or "null" connection name is an error, so callers never receive a
            // blank name.
            if (connName == null || ("null".equalsIgnoreCase(connName)) || ("".equalsIgnoreCase(connName))) {
                throw new Exception("Expect product was missing for migration");
            }

            // These entries are the outputs that callers read back from the map they passed in.
            queryMap.put("CONN_INFO", connName);
            queryMap.put("databaseType", databaseType);

        } catch (Exception e) {
            if (rs != null)
                rs.close();
            throw e;
        } finally {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
        }
        return connName;
    }

    /**
     * Opens a direct DriverManager connection from a properties file rather than a data source.
     * The caller owns the returned connection and must close it; only the set-up statement is
     * closed here.
     */
    public static Connection getOutboundConnection(String prpath) throws Exception {
        Properties prop = new Properties();
        prop.load(new FileInputStream(prpath));
        prop = DatabaseUtil.getConnectionStringProperties(prop, "");
        String url = prop.getProperty("url");
        String dbType = prop.getProperty("databaseType");
        String usrname = prop.getProperty("userName");
        String password = prop.getProperty("password");

        String driverName = prop.getProperty("driverName");

        // Loading the class lets the JDBC driver register itself with DriverManager before
        // getConnection is called.
        Class.forName(driverName);
        Connection connection = null;
        Statement stmt = null;
        try {
            connection = DriverManager.getConnection(url, usrname, password);
            // Type "1" is Oracle. The session gets a fixed date format plus case-insensitive
            // sorting and comparison, so text comparisons behave as they do on the other
            // databases.
            if ("1".equals(dbType)) {
                stmt = connection.createStatement();
                if (!"10".equals(ConnectionUtil.ORA_BASE_VERSION)) {
                    stmt.execute("alter session set nls_date_format = 'yyyy-mm-dd hh24:mi:ss'");
                    stmt.execute("alter session set NLS_SORT=BINARY_CI");
                    stmt.execute("alter session set NLS_COMP=LINGUISTIC");
                } else {
                    stmt.execute("alter session set nls_date_format = 'yyyy-mm-dd hh24:mi:ss'");
                    stmt.execute("alter session set NLS_SORT=BINARY_CI");
                    stmt.execute("alter session set NLS_COMP=LINGUISTIC");
                }
            }
            return connection;
        } catch (Exception ex) {
            // Failures are passed to DBUtil.analyzeSQLException before being rethrown, with
            // connection still null when the connect itself failed.
            DBUtil.analyzeSQLException(connection, ex);

            throw ex;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex1) {
                logger.log(Level.INFO, "Exception", ex1);
            }

        }
    }

    /**
     * Returns null for a null or empty year without querying. Otherwise it returns the connection
     * name found by getDSInfo in year-grouping mode.
     */
    public static String getHQTranYearConString(String tranYear) throws Exception {
        String year = tranYear;
        String conInfo = null;

        if (year != null && year.length() > 0) {
            HashMap queryMap = new HashMap<String, String>();
            queryMap.put("tran_year", year);
            queryMap.put("process_type", "accl");
            // The outlet id "0" is there only to pass getDSInfo's non-empty check; the accl type
            // never uses it in a query.
            queryMap.put("retail_outlet_id", "0");
            conInfo = ConnectionUtil.getDSInfoFromMap(queryMap);
        }
        return conInfo;
    }

    /**
     * Reads one dsname_info row by CONN_NAME into Properties whose keys are the names in
     * propertyColumnMap, for example Database_Name for column DATABASE_NAME. It returns null when
     * no row matches.
     */
    public static Properties getPropFromDb(final String dsName) throws Exception {
        Properties prop = null;
        Connection con = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            // Uses the default connection path; the multi-patch flag handling in getConnection()
            // relies on this call.
            con = getConnection();
            final boolean ds_enabled = "true"
                    .equalsIgnoreCase(ConnectionUtil
                            .getDBConfigProperty("ds_enabled"));
            // The map is built once and then reused by every call.
            if (ConnectionUtil.propertyColumnMap == null) {
                ConnectionUtil.propertyColumnMap = new HashMap();

                ConnectionUtil.propertyColumnMap.put("PortNo", "PORTNO");
                ConnectionUtil.propertyColumnMap.put("IPAddress", "IPADDRESS");
                ConnectionUtil.propertyColumnMap.put("Password", "PASSWORD");
                ConnectionUtil.propertyColumnMap.put("Database_Driver", "DATABASE_DRIVER");
                ConnectionUtil.propertyColumnMap.put("Database_Name", "DATABASE_NAME");
                ConnectionUtil.propertyColumnMap.put("User_Name", "USER_NAME");
                ConnectionUtil.propertyColumnMap.put("User_Name1", "DUMPNAME");
                ConnectionUtil.propertyColumnMap.put("resource.maxactive", "RESOURCE_MAXACTIVE");
                ConnectionUtil.propertyColumnMap.put("resource.maxidle", "RESOURCE_MAXIDLE");
                ConnectionUtil.propertyColumnMap.put("Tns_Name", "TNS_NAME");
                ConnectionUtil.propertyColumnMap.put("Allow_Pooling", "ALLOW_POOLING"); // '0' for Disabled and '1'
                // for Enabled.
                ConnectionUtil.propertyColumnMap.put("InstanceName", "INSTANCENAME");
                ConnectionUtil.propertyColumnMap.put("currentSchema", "CURRENTSCHEMA");
            }
            final HashMap propertyColumns = ConnectionUtil.propertyColumnMap;
            final String sql = "select * from dsname_info a  where a.CONN_NAME=?";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, dsName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                prop = new Properties();
                // Only non-null columns are copied, so a missing key means the column was NULL for
                // that row.
                for (final String key : ((Set<String>) propertyColumns.keySet())) {
                    final String keyValue = rs.getString(((String) propertyColumns.get(key)));
                    if (keyValue != null) {
                        // With data security on, the secured credentials from db_config.ini are
                        // added alongside the table's user name and password. Properties rejects
                        // null values, so a missing secured_* entry throws here.
                        if (ds_enabled) {
                            if (key.equalsIgnoreCase("User_Name")) {
                                prop.put("secured_user_name", ConnectionUtil
                                        .getDBConfigProperty("secured_user_name"));
                            }
                            if (key.equalsIgnoreCase("Password")) {
                                prop.put("secured_password", ConnectionUtil
                                        .getDBConfigProperty("secured_password"));
                            }
                        }
                        prop.put(key, keyValue);
                    }

                }
                logger.log(Level.INFO, "DSName: " + dsName + " prop=" + prop.keySet());
            } else {
                logger.log(Level.INFO, "DSName: " + dsName + " not found in the dsname_info table");
            }

        } catch (Exception ex) {
            // Every failure is logged and swallowed. The caller then gets null when nothing was
            // read, or the properties gathered so far when copying failed part way.
            logger.log(Level.INFO, "Exception", ex);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex1) {
                    logger.log(Level.INFO, "Exception", ex1);
                }

            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex1) {
                    logger.log(Level.INFO, "Exception", ex1);
                }

            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex1) {
                    logger.log(Level.INFO, "Exception", ex1);
                }

            }
        }

        return prop;
    }

    /**
     * Same as the three-argument form with full session set-up and without forcing a direct
     * connection.
     */
    public static Connection getConnection(String dsName) throws Exception {
        return getConnection(dsName, true);
    }

    public static Connection getConnection(String dsName, boolean doInitializationStuff) throws Exception {
        return getConnection(dsName, doInitializationStuff, false);
    }

    /**
     * Routing rule: with multi-tenancy enabled and an HTTP request on the current thread, the
     * request goes to the tenant for its Host header. The exception is a request with Host
     * "localhost" from a loopback address, which gets the base database. With no request, a
     * standalone process also goes to its tenant. All other calls use getBaseDBConnection, and the
     * tenant paths ignore dsName.
     */
    public static Connection getConnection(String dsName, boolean doInitializationStuff, boolean forceDirectConnction)
            throws Exception {
        try {
            if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
                HttpServletRequest req = CurrentThreadUtil.getHttpServletRequest();
                if (req != null) {
                    // Both the header and the remote address must say local; a localhost Host
                    // header from a remote client still goes to tenant lookup.
                    if ("localhost".equalsIgnoreCase(req.getHeader("host")) && isLoopbackRequest(req)) {
                        return getBaseDBConnection(dsName, doInitializationStuff, forceDirectConnction);
                    }
                    return getMultiTenantConnection();
                }
                // Standalone processes have no request, so the tenant comes from
                // SetupConfig.standalone_tenant_host inside getMultiTenantConnection.
                if (SetupConfig.connection_standalone) {
                    return getMultiTenantConnection();
                }
                logger.log(Level.INFO, "DbConnection: Entering base database....");
            }
            return getBaseDBConnection(dsName, doInitializationStuff, forceDirectConnction);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Unable to connect thro DataSource (ConnectionUtil)..");
            logger.log(Level.INFO, "Exception", ex);
            // Failures are logged, passed to DBUtil.analyzeSQLException without a connection, and
            // rethrown unchanged.
            DBUtil.analyzeSQLException((Connection) null, ex);
            throw ex;
        }
    }

    private static boolean isLoopbackRequest(HttpServletRequest req) {
        String addr = req.getRemoteAddr();
        if (addr == null) {
            return false;
        }
        try {
            return InetAddress.getByName(addr).isLoopbackAddress();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Default data source with doInitializationStuff false, so an Oracle session gets only the
     * date format, not the case-insensitive settings.
     */
    public static Connection getBaseDBConnection() throws Exception {
        Connection conn = getBaseDBConnection(DEFAULT_DS_NAME, false, false);

        return conn;
    }

    /**
     * Chooses between a direct DriverManager connection and a JNDI data source, then applies
     * per-database session settings. The direct path is taken in standalone mode, when forced, or
     * when the dsname_info row has Allow_Pooling "0". Non-default names need a dsname_info row for
     * the direct path.
     */
    public static Connection getBaseDBConnection(String dsName, boolean doInitializationStuff, boolean forceDirectConnction)
            throws Exception {

        boolean direct = forceDirectConnction;
        int localDatabaseType = databaseType; // default

        // A null name means the default data source.
        if (dsName == null) {
            dsName = DEFAULT_DS_NAME;
        }

        // load the properties of a non-default data source from the dsname_info table
        Properties prop;
        // The default name is never looked up in the table; other names are loaded once and
        // cached. A name with no row is not cached and is queried again on each call.
        if (dsNameInfo.get(dsName) == null && !dsName.equals(DEFAULT_DS_NAME)) {

            prop = getPropFromDb(dsName);

            if (prop != null) {
                dsNameInfo.put(dsName, prop);

                // A missing Allow_Pooling value turns into the text "null" here, which is not "0",
                // so pooling stays in use.
                final String allow_pooling = dsNameInfo.get(dsName).get("Allow_Pooling") + "";
                if ("0".equals(allow_pooling)) {

                    direct = true;
                }

            }

        }

        // Repeats the pooling check for names that were already cached by an earlier call.
        if (dsNameInfo.get(dsName) != null) {
            final String allow_pooling = dsNameInfo.get(dsName).get("Allow_Pooling") + "";

            if ("0".equals(allow_pooling)) {

                direct = true;

            }

        }

        Connection returnConnection = null;

        if (SetupConfig.connection_standalone || direct) {

            String m_username = null;
            String m_password = null;
            String m_url = null;

            // Non-default names take URL and credentials from their cached dsname_info properties.
            // An uncached name throws here, including one whose table lookup just failed.
            if (!dsName.equals(DEFAULT_DS_NAME)) {
                Properties p1 = dsNameInfo.get(dsName);

                if (p1 == null) {
                    throw new Exception(
                            "Not yet supported for dsname " + dsName + " [dsNameInfo=" + dsNameInfo + "]");
                }

                // Normalized with an empty prefix, the same step the ini file goes through, so the
                // dsname_info column keys become userName, password and url.
                p1 = DatabaseUtil.getConnectionStringProperties(p1, "");

                m_username = p1.getProperty("userName");
                m_password = p1.getProperty("password");

                m_url = p1.getProperty("url");

                if (m_username == null) {
                    throw new Exception("** Could not able to get the User_Name property");
                }

                if (m_password == null) {
                    throw new Exception("** Could not able to get the Password property");
                }

            }

            // Done once per initialized state. It re-reads db_config.ini and loads the driver
            // class so DriverManager can resolve the URL, and it sets the shared driver field.
            if (connectionInitialized == false) {
                logger.log(Level.INFO, "Standalone not initialized, DriverName : " + driverName);
                getConnectionString();
                driver = (Driver) Class.forName(driverName).newInstance();
                connectionInitialized = true;
            }

            // Still null only for the default name, which falls back to the credentials and URL
            // from db_config.ini.
            if (m_username == null) {
                m_username = ConnectionUtil.userName;
                m_password = ConnectionUtil.password;
                m_url = ConnectionUtil.url;
            }
            Properties props = new Properties();
            props.put("user", m_username);
            props.put("password", m_password);

            String maskedPassword = "*****";

            // Connection details are logged, with the password masked, only when data security is
            // off.
            if (!SetupConfig.isDataSecurityEnabled) {
                logger.log(Level.INFO, "m_username : " + m_username + ", "
                        + "m_password" + " : " + maskedPassword + " m_url=" + m_url);
            }

            try {
                returnConnection = DriverManager.getConnection(m_url, props);
                // The type is detected from this connection rather than taken from the static
                // field, because a named data source may be a different kind of database than the
                // default one.
                localDatabaseType = getDatabaseEnumValue(returnConnection);
            } catch (Exception ex) {
                logger.log(Level.INFO, "**** m_url=" + m_url + " user = " + m_username);
                throw ex;
            }

        } else {

            // Container path: the data source is looked up by JNDI name. localDatabaseType keeps
            // the static databaseType, so session settings follow the default database's type.
            Context ctx = getInitialContext();

            try {

                DataSource ds = getDataSource(ctx, dsName);
                returnConnection = null;

                // retry while the data source reports a stale connection
                boolean retryableException = true;
                int tries_count = 0;
                final int max_tries_count = 500;
                // Retries only exceptions whose class name contains StaleConnectionException, up
                // to 500 attempts. Any other exception, or the 500th stale one, is rethrown at
                // once.
                while (retryableException && tries_count < max_tries_count) {
                    retryableException = false;

                    try {

                        // When datasource_username is set, every pooled connection is requested
                        // with those explicit credentials.
                        if (datasource_username == null) {
                            returnConnection = ds.getConnection();
                        } else {
                            returnConnection = ds.getConnection(datasource_username, datasource_password);
                        }
                    } catch (Exception ex) {
                        String ex_class = ex.getClass().getName();

                        if (ex_class.indexOf("StaleConnectionException") >= 0) {
                            retryableException = true;
                            tries_count++;
                            // note static var
                            sce_count++;
                            logger.log(Level.INFO, ex_class + " count: " + sce_count + " [retry count: " + tries_count + "] ");
                            if (tries_count >= max_tries_count) {
                                throw ex;
                            }
                        } else {
                            throw ex;
                        }

                    }

                }

            } catch (NoInitialContextException ex) {
                // This exception usually means no JNDI environment exists, as in a command-line
                // run that did not set SetupConfig.connection_standalone.
                logger.log(Level.INFO,
                        "You may be running from the command prompt main(). Check you are setting \tSetupConfig.connection_standalone=true; in your main method....");
                logger.log(Level.INFO, "Exception", ex);
                throw ex;
            } catch (SQLException ex) {
                logger.log(Level.INFO, "Problem in getting connection using ds.getConnection()");
                logger.log(Level.INFO, "Exception", ex);
                // Logs the queries of result sets still open, which helps when the pool cannot
                // hand out a connection.
                DatabaseUtil.printOpenResultSetQuery();

                throw ex;

            }

        } // end if standalone

        // Oracle sessions always get the yyyy-mm-dd hh24:mi:ss date format. Case-insensitive sort
        // and compare are added only when doInitializationStuff is true. Errors here are logged,
        // and the connection is still returned.
        if (localDatabaseType == ORACLE_TYPE) {
            Statement stmt = returnConnection.createStatement();
            try {
                if (doInitializationStuff) {

                    if (!"10".equals(ConnectionUtil.ORA_BASE_VERSION)) {

                        stmt.execute("alter session set nls_date_format = 'yyyy-mm-dd hh24:mi:ss'");
                        stmt.execute("alter session set NLS_SORT=BINARY_CI");
                        stmt.execute("alter session set NLS_COMP=LINGUISTIC");
                    } else {

                        stmt.execute("alter session set nls_date_format = 'yyyy-mm-dd hh24:mi:ss'");

                        stmt.execute("alter session set NLS_SORT=BINARY_CI");
                        stmt.execute("alter session set NLS_COMP=LINGUISTIC");
                    }

                } else {
                    stmt.execute("alter session set nls_date_format = 'yyyy-mm-dd hh24:mi:ss'");
                }

            } catch (SQLException e) {
                logger.log(Level.INFO, "Exception", e);
            } finally {

                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ex1) {
                    logger.log(Level.SEVERE, "Cannot close Statement:" + ex1.getMessage());
                }

            }

        } else if (localDatabaseType == DB2_TYPE) {
            // DB2 connections are switched to uncommitted-read isolation; a failure is logged and
            // the connection is returned anyway.
            Statement stmt = returnConnection.createStatement();

            try {
                stmt.execute("set isolation level = UR");
            } catch (SQLException e) {
                logger.log(Level.INFO, "Exception", e);
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception ex1) {
                        logger.log(Level.INFO, "Exception", ex1);
                    }

                }
            }
        }

        return returnConnection;
    }

    /**
     * Undoes the case-insensitive sort applied in getBaseDBConnection by setting NLS_SORT back to
     * BINARY. Connections to other database types are left untouched.
     */
    public static void setRevertSession(Connection conn) throws Exception {

        if (databaseType == ORACLE_TYPE) {
            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                stmt.execute("alter session set NLS_SORT=BINARY");
            } catch (Exception e) {
                throw e;
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
    }

    /**
     * Same as the one-argument form but sets NLS_SORT to the given text, which is concatenated
     * into the statement as is.
     */
    public static void setRevertSession(Connection conn, String nlsSort) throws Exception {

        if (databaseType == ORACLE_TYPE) {
            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                stmt.execute("alter session set NLS_SORT= " + nlsSort);
            } catch (Exception e) {
                throw e;
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
    }

    /**
     * Name of the current type from databaseTypeNames, or "unknown" while it is -1 or out of
     * range.
     */
    public static String getDatabaseTypeName() {
        String retVal;
        if (databaseType >= 0 && databaseType < databaseTypeNames.length) {
            retVal = databaseTypeNames[databaseType];
        } else {
            retVal = "unknown";
        }
        return retVal;
    }

    /**
     * Like getDatabaseTypeName but for any value, and it logs a warning for values outside 0..5.
     */
    public static String getDatabaseEnumName(int databaseType) {

        String name = "unknown";

        if (databaseType >= 0 && databaseType < databaseTypeNames.length) {
            name = databaseTypeNames[databaseType];
        } else {
            logger.log(Level.INFO,
                    "WARNING: unknown dtype value " + databaseType + " called in ConnectionUtil.getDatabaseEnumName() ");
        }
        return name;
    }

    /**
     * Case-insensitive reverse lookup: "PostgreSQL" gives 5 and "Access" gives 3. Unknown names or
     * null give -1 and a logged warning.
     */
    public static int getDatabaseEnumValue(String databaseType) {

        int ret = -1;

        for (int i = 0; i < databaseTypeNames.length; i++) {
            if (databaseTypeNames[i].equalsIgnoreCase(databaseType)) {
                ret = i;
                break;
            }
        }
        if (ret == -1) {
            logger.log(Level.INFO,
                    "WARNING: unknown dname value " + databaseType + " called in ConnectionUtil.getDatabaseEnumValue() ");

        }
        return ret;
    }

    /**
     * Maps the product name reported by the driver's metadata to a type constant. An unrecognized
     * name or any metadata failure gives -1. The static block and getBaseDBConnection use that -1
     * to fall back to the ini type or to skip session set-up.
     */
    public static int getDatabaseEnumValue(Connection conn) {
        int ret = -1;
        try {
            // Get the name of the Database
            String databaseName = conn.getMetaData().getDatabaseProductName().toString();
            databaseName = databaseName.trim();

            // Exact, case-insensitive matches, except DB2, which is matched when "DB2" or "db2"
            // appears anywhere in the product name.
            if ("mysql".equalsIgnoreCase(databaseName))
                ret = MYSQL_TYPE;
            else if ("oracle".equalsIgnoreCase(databaseName))
                ret = ORACLE_TYPE;
            else if ("Microsoft SQL Server".equalsIgnoreCase(databaseName))
                ret = MSSQL_TYPE;
            else if (databaseName.indexOf("DB2") >= 0 || databaseName.indexOf("db2") >= 0)
                ret = DB2_TYPE;
            else if ("postgresql".equalsIgnoreCase(databaseName))
                ret = POSTGRES_TYPE;
            else {
                logger.log(Level.INFO, "from database connection database name : " + databaseName);
                logger.log(Level.INFO, "from database connection default to databaseType : " + ConnectionUtil.databaseType);
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception", e);
        }
        return ret;
    }

    /**
     * Paging from the first row: the same as startAt 0.
     */
    public static String getLimitQuery(String query, int limitTo) {
        return getLimitQuery(query, 0, limitTo);
    }

    /**
     * Appends or wraps paging for the current databaseType, where startAt is the number of rows to
     * skip and limitTo the page size. A negative limitTo returns the query unchanged, and Access
     * or unknown types get no paging.
     */
    public static String getLimitQuery(String query, int startAt, int limitTo) {

        if (limitTo < 0) {
            return query;
        }

        // Example: startAt 20, limitTo 10 gives "... LIMIT 20,10".
        if (ConnectionUtil.databaseType == MYSQL_TYPE) {
            query += " LIMIT " + startAt + "," + limitTo;

        } else if (ConnectionUtil.databaseType == POSTGRES_TYPE) {
            // Example: startAt 20, limitTo 10 gives "... OFFSET 20 LIMIT 10".
            query += " OFFSET " + startAt + " LIMIT " + limitTo;
        } else if (ConnectionUtil.databaseType == ORACLE_TYPE) {
            // rownum is assigned before the outer filter, so the query is wrapped. With startAt 0
            // and limit 10 it keeps rownum<=10.
            if (startAt == 0) {
                query = "SELECT *  FROM(" + query + ") WHERE   rownum<=" + limitTo + " ";
            } else {
                // Example: startAt 20, limitTo 10 keeps inner rows up to rownum 30, then outer
                // rows with qwerty_rnum above 20, which are rows 21 to 30.
                query = "Select * from (Select qwerty.*, rownum qwerty_rnum FROM ( " + query + ") qwerty where rownum <= "
                        + (startAt + limitTo) + " ) where qwerty_rnum > " + startAt + " ";
            }

        } else if (ConnectionUtil.databaseType == MSSQL_TYPE) {
            // SELECT is searched case-insensitively in the original text. Its position is later
            // reused as an offset into normalizedQuery.
            int selectIndex = query.toUpperCase().indexOf("SELECT");
            if (selectIndex < 0) {
                throw new RuntimeException("SELECT statement not found");
            }
            // Queries that already number their rows are filtered on a column that must be named
            // rowtype. Example: startAt 20, limitTo 10 keeps rowtype between 21 and 30.
            if (query.indexOf("ROW_NUMBER() OVER") > 0) {
                query = "SELECT *  FROM (" + query + " ) as foo where rowtype between " + (startAt + 1) + " and "
                        + (startAt + limitTo);
            } else {
                // Upper-cases every ORDER and BY, in any letter case, so the later searches for
                // "ORDER BY" find the clause.
                String normalizedQuery = query.replaceAll("[oO][rR][dD][eE][rR]", "ORDER");
                normalizedQuery = normalizedQuery.replaceAll("[bB][yY]", "BY");
                Matcher matcher = DISTINCT_PATTERN_IGNORE_CASE.matcher(normalizedQuery);
                String orderByClause = "";
                // With DISTINCT, the query without its ORDER BY is wrapped as subquery SUBQ and
                // the ORDER BY is moved outside. This way the TOP added below applies to the
                // distinct rows.
                if (matcher.find()) {
                    if (normalizedQuery.indexOf("ORDER BY") > 0) {
                        orderByClause = normalizedQuery.substring(normalizedQuery.indexOf("ORDER BY"));
                        normalizedQuery = normalizedQuery.substring(0, normalizedQuery.indexOf(orderByClause));
                    }
                    normalizedQuery = "SELECT * FROM (" + normalizedQuery + ") AS SUBQ " + orderByClause;
                }
                // Example: "SELECT a FROM t" with limit 10 becomes "SELECT TOP 10  a FROM t".
                if (startAt == 0) {
                    query = "SELECT TOP " + limitTo + " " + normalizedQuery.substring(selectIndex + 6);
                } else {
                    // Reverse-order trick for pages after the first: take TOP endAt rows in the
                    // requested order, then TOP limitTo of those in reversed order, then restore
                    // the requested order. Example: ORDER BY a DESC, startAt 20, limitTo 10 gives
                    // TOP 30, then TOP 10 ordered by A ASC (rows 21 to 30), and finally an outer
                    // ORDER BY A DESC.
                    int endAt = startAt + limitTo;
                    // the inner query sorts in reverse so the outer query can take the last rows
                    StringBuilder innerOrderBy = new StringBuilder(1024);
                    StringBuilder outerOrderBy = new StringBuilder(1024);
                    String upperQuery = normalizedQuery.toUpperCase();
                    int orderIndex = upperQuery.lastIndexOf("ORDER BY");
                    logger.log(Level.INFO, " temp_order_index ===>>> " + orderIndex + " query ====>>>>> " + upperQuery);
                    String asc = "ASC";
                    String desc = "DESC";
                    if (orderIndex != -1) {
                        logger.log(Level.INFO, " 1) query ================>>>>> " + normalizedQuery);
                        // Everything after the last ORDER BY is split on commas, so expressions
                        // that themselves contain commas produce wrong pieces.
                        String orderColumnsText = normalizedQuery.substring(orderIndex + 8).trim();
                        String[] orderColumns = orderColumnsText.trim().split(",");
                        for (int i = 0; i < orderColumns.length; i++) {
                            String[] columnAndDirection = {"", ""};
                            String column = orderColumns[i].trim().toUpperCase();
                            // Each piece is upper-cased and its trailing " ASC" or " DESC"
                            // removed; a piece with neither counts as ascending.
                            if (column.contains(" " + asc)) {
                                columnAndDirection[0] = column.substring(0, column.lastIndexOf(" " + asc) + 1);
                                columnAndDirection[1] = asc;
                            } else if (column.contains(" " + desc)) {
                                columnAndDirection[0] = column.substring(0, column.lastIndexOf(" " + desc) + 1);
                                columnAndDirection[1] = desc;
                            } else {
                                columnAndDirection[0] = column;
                                columnAndDirection[1] = asc;
                            }
                            String columnName = columnAndDirection[0];
                            String separator = "";
                            if (!"".equals(innerOrderBy.toString())) {
                                separator = ",";
                            }
                            innerOrderBy.append(separator + columnName);
                            outerOrderBy.append(separator + columnName);
                            String direction = columnAndDirection[1].trim();
                            // The inner ordering uses the opposite direction and the outer
                            // ordering the original one.
                            if (desc.equalsIgnoreCase(direction)) {
                                innerOrderBy.append(" " + asc + " ");
                                outerOrderBy.append(" " + desc + " ");
                            } else if (asc.equalsIgnoreCase(direction)) {
                                innerOrderBy.append(" " + desc + " ");
                                outerOrderBy.append(" " + asc + " ");
                            } else {
                                logger.log(Level.INFO, " Warnning ::::: not  desc asc ---- needs to be checked ");
                            }
                            logger.log(Level.INFO, " innerorderby   " + innerOrderBy);
                            logger.log(Level.INFO, " outterorderby   " + outerOrderBy);
                        }
                        if ("".equals(innerOrderBy.toString())) {
                            innerOrderBy.append(desc);
                            outerOrderBy.append(asc);
                        }
                    } else {
                        // Without ORDER BY, the first select column (ordinal 1) is used for the
                        // reverse and restore ordering.
                        innerOrderBy.append("1 " + desc);
                        outerOrderBy.append("1  " + asc);
                    }
                    // Inserts TOP endAt straight after the first SELECT, so the innermost query
                    // returns rows 1 to startAt+limitTo.
                    String topQuery = normalizedQuery.substring(0, selectIndex + 6) + "  TOP " + endAt + " "
                            + normalizedQuery.substring(selectIndex + 6);
                    if (topQuery.indexOf("UnIoN AlL") > 0 && ConnectionUtil.databaseType != MSSQL_TYPE) {
                        logger.log(Level.INFO, "Query has been found as Category Query!!");
                        int lastOrderIndex = topQuery.lastIndexOf(" ORDER BY");
                        if (lastOrderIndex > 0) {
                            topQuery = topQuery.substring(0, lastOrderIndex);
                        }
                    }
                    query = "SELECT * FROM ( SELECT TOP " + limitTo + " * FROM (" + topQuery + " ) as foo  ORDER BY "
                            + innerOrderBy + " ) as bar  ORDER BY " + outerOrderBy + " ";
                }
            }

        } else if (ConnectionUtil.databaseType == DB2_TYPE) {
            // DB2 paging. The first page uses FETCH FIRST; later pages number the rows with
            // rownumber() over the query's own ORDER BY.
            int endAt = startAt + limitTo;
            if (startAt == 0) {

                query += "  FETCH FIRST " + limitTo + " ROWS ONLY ";
                // WITH UR is added only when the exact " WITH UR " text is not already in the
                // query.
                if (query.indexOf(DB2_WITH_UR) < 0) {
                    query += "  WITH UR ";
                }

            } else {
                String queryUpper = query.toUpperCase();
                // The split assumes the last FROM in the text belongs to the outer query and that
                // the query contains a FROM at all.
                int fromIndex = queryUpper.lastIndexOf("FROM");
                int orderIndex = queryUpper.lastIndexOf("ORDER BY");
                String withoutOrderByQuery = query.substring(0, fromIndex);
                String orderByQuery;
                String fromQuery = null;
                if (orderIndex < 0) {
                    fromQuery = query.substring(fromIndex);
                    orderByQuery = "";
                } else {
                    fromQuery = query.substring(fromIndex, orderIndex);
                    orderByQuery = query.substring(orderIndex);
                }
                String withURQuery = "";
                if (fromQuery.indexOf(DB2_WITH_UR) < 0) {
                    withURQuery = DB2_WITH_UR;
                }

                // Example: "SELECT a FROM t ORDER BY a" with startAt 20, limitTo 10 becomes a
                // wrapper that selects a plus rownumber() over (ORDER BY a) from t and keeps
                // rownum between 21 and 30.
                query = "SELECT * FROM ( " + withoutOrderByQuery + ", rownumber() over (" + orderByQuery + ")  as rownum "
                        + fromQuery + " )  as rownumtable where rownum  between  " + (startAt + 1) + " and " + endAt + " " + withURQuery
                        + " ";
            }
        }

        return query;

    }

    /**
     * Starts at the first row; the ordering expression is supplied separately instead of being
     * parsed out of the query.
     */
    public static String getLimitQueryWithOrderBy(String query, int limitTo, String orderBy) {
        return getLimitQueryWithOrderBy(query, 0, limitTo, orderBy);
    }

    /**
     * Applies the given ORDER BY together with paging for MySQL, Oracle and SQL Server. Other
     * types, PostgreSQL and DB2 included, get the query back unchanged, with neither the ordering
     * nor the limit applied.
     */
    public static String getLimitQueryWithOrderBy(String query, int startAt, int limitTo, String orderBy) {
        if (ConnectionUtil.databaseType == MYSQL_TYPE) {
            query = query + " order by " + orderBy + " LIMIT " + startAt + "," + limitTo + " ";

        } else if (ConnectionUtil.databaseType == ORACLE_TYPE) {
            if (startAt == 0) {
                query = "SELECT *  FROM(" + query + " order by " + orderBy + ") WHERE   rownum<=" + limitTo;
            } else {
                query = "Select * from (Select qwerty.*, rownum qwerty_rnum FROM ( " + query + " order by " + orderBy + ") qwerty where rownum <= "
                        + (startAt + limitTo) + " ) where qwerty_rnum > " + startAt + " order by qwerty_rnum";
            }

        } else if (ConnectionUtil.databaseType == MSSQL_TYPE) {
            // The first page uses TOP over a derived table. Later pages number rows with
            // ROW_NUMBER() in the given order and keep startAt+1 through startAt+limitTo.
            if (startAt == 0) {
                query = " Select top " + limitTo + " * from ( " + query + " ) t order by " + orderBy;
            } else {
                query = " Select * from ( Select t.*, ROW_NUMBER() OVER (order by " + orderBy + ") qwerty_rnum from ( " + query
                        + " ) t ) qwerty where qwerty_rnum between " + (startAt + 1) + " and " + (startAt + limitTo)
                        + " order by qwerty_rnum";
            }
        }

        return query;

    }

    /**
     * Builds a row-count query for SQL Server only; other types throw. SELECT and ORDER BY are
     * located case-sensitively: the two accepted spellings are "ORDER BY" and "ORDER by".
     */
    public static String getTotalRowsCountQuery(String query) throws Exception {
        int index = -1;
        String totRows = null;
        if (ConnectionUtil.databaseType == MSSQL_TYPE) {
            index = query.indexOf("SELECT");
            if (index < 0) {
                throw new Exception("SELECT statement not found.");
            }

            int toIndex = query.indexOf("ORDER BY");
            if (toIndex < 0) {
                toIndex = query.indexOf("ORDER by");
            }

            String innerQuery;
            if (toIndex < 0) {
                innerQuery = query;
            } else {
                // The ORDER BY is cut off because SQL Server rejects ORDER BY in a derived table
                // without TOP. The character before it is dropped as well. Example: "SELECT a FROM
                // t ORDER BY a" gives "SELECT count('x') as TOTALCOUNT FROM(SELECT a FROM t) AS
                // CVTOT".
                innerQuery = query.substring(0, toIndex - 1);
            }

            totRows = "SELECT count('x') as TOTALCOUNT FROM(" + innerQuery + ") AS CVTOT";

        } else {
            throw new Exception(
                    "getTotalRowsCountQuery - not yet implemented for database - "
                            + ConnectionUtil.databaseType);
        }
        return totRows;
    }

    public static String getEscapeString(String escapeMe) {
        return getEscapeString(escapeMe, ConnectionUtil.databaseType);
    }

    /**
     * Escapes text for a quoted SQL literal in the dialect of DBType.
     */
    public static String getEscapeString(String escapeMe, int DBType) {
        String escaped = null;

        // Null gives the unquoted text null.
        if (escapeMe == null) {
            return "null";
        }

        // Oracle, SQL Server, PostgreSQL and DB2 double the single quote. Example: it's becomes
        // it''s.
        if (DBType == ORACLE_TYPE) {
            escaped = escapeMe.replaceAll("'", "''");
        } else if (DBType == MSSQL_TYPE) {
            escaped = escapeMe.replaceAll("'", "''");
        } else if (DBType == POSTGRES_TYPE) {
            escaped = escapeMe.replaceAll("'", "''");
        } else if (DBType == DB2_TYPE) {
            escaped = escapeMe.replaceAll("'", "''");
        } else // mysql
        {

            // The MySQL style is also used for Access and unknown types. Backslashes are doubled
            // first, so the backslashes added for quotes in the next step are not doubled again.
            // Example: a\b's becomes a\\b\'s.
            escaped = escapeMe.replaceAll("\\\\", "\\\\\\\\");
            escaped = escaped.replaceAll("'", "\\\\'");
        }

        return escaped;
    }

    /**
     * Both branches create a default InitialContext, so the container type does not change the
     * result here.
     */
    private static Context getInitialContext() throws NamingException {
        Context ctx = null;
        if (SetupConfig.isIBMWebSphere()) {
            ctx = new InitialContext();
        } else {
            ctx = new InitialContext();
        }

        return ctx;
    }

    public static DataSource getDataSource() throws Exception {
        Context ctx = getInitialContext();
        return getDataSource(ctx);
    }

    public static DataSource getDataSource(Context ctx) throws Exception {
        return getDataSource(ctx, ConnectionUtil.DEFAULT_DS_NAME);
    }

    /**
     * The JNDI name used depends on the container type reported by SetupConfig. It is either the
     * plain name, the name under java:comp/env/, or a lookup of the java:/comp/env context
     * followed by the name.
     */
    public static DataSource getDataSource(Context ctx, String dsName) throws Exception {
        DataSource ds = null;
        if (SetupConfig.isSunWebAppServer()) {
            ds = (DataSource) ctx.lookup(dsName);
        } else if (SetupConfig.isIBMWebSphere()) {
            ds = (DataSource) ctx.lookup(dsName);
        } else if (SetupConfig.isWeblogic()) {
            ds = (DataSource) ctx.lookup("java:comp/env/" + dsName);
        } else {

            Context context = (Context) ctx.lookup("java:/comp/env");
            ds = (DataSource) context.lookup(dsName);
        }

        return ds;
    }

    /**
     * Returns null when the key is missing or db_config.ini has not been loaded.
     */
    public static String getDBConfigProperty(String prop) {
        return dbConfig.getProperty(prop);
    }

    /**
     * Finds the tenant host from SetupConfig.standalone_tenant_host in standalone mode, or from
     * the Host header of the current request. A missing header only triggers a debug dump of the
     * request, and the null host is passed on.
     */
    public static Connection getMultiTenantConnection() throws Exception {
        String host_str;
        if (SetupConfig.connection_standalone) {
            host_str = SetupConfig.standalone_tenant_host;
        } else {
            HttpServletRequest req = CurrentThreadUtil.getHttpServletRequest();

            host_str = req.getHeader("host");

            if (host_str == null) {
                DebugUtil.printRequestDetails(req);
            }
        }
        return getMultiTenantConnection(host_str);
    }

    public static Connection getMultiTenantConnection(HttpServletRequest req) throws Exception {
        String host_str = req.getHeader("host");
        return getMultiTenantConnection(host_str);
    }

    /**
     * Connection to the default data source that holds the tenant_info table; the caller must
     * close it.
     */
    public static Connection getMultiTenantParentConnction() throws Exception {
        Context ctx = getInitialContext();
        DataSource ds = getDataSource(ctx, DEFAULT_DS_NAME);
        Connection c = ds.getConnection();
        return c;
    }

    /**
     * Finds the tenant database URL and time zone by TENANT_SAM_ID through the base database,
     * closes that lookup connection, and returns a new tenant connection that the caller owns. An
     * unknown id throws.
     */
    public static Connection getMultiTenantConnectionWithCustId(String cust_id) throws Exception {
        Connection connection = null;
        Connection tenant_connection = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            connection = getBaseDBConnection();
            stmt = connection.prepareStatement(
                    "SELECT TENANT_DB_URL, TZ_UTC FROM tenant_info LEFT JOIN timezone_master ON (TIMEZONE_CODE = TZ_ID) WHERE TENANT_SAM_ID = ?");
            stmt.setString(1, cust_id);
            rs = stmt.executeQuery();

            if (!rs.next()) {
                throw new Exception("No tenant found with the customer ID: " + cust_id);
            }
            Properties properties = new Properties();
            // Defaults are the base credentials from db_config.ini; a null value is simply left
            // out.
            if (userName != null) {
                properties.setProperty("user", userName);
            }
            if (password != null) {
                properties.setProperty("password", password);
            }
            if (driver == null) {
                logger.log(Level.INFO, "DB Driver Class = " + driverName);
                driver = (Driver) Class.forName(driverName).newInstance();
            }
            String tenantDbUrl = rs.getString("TENANT_DB_URL");
            String timezone = rs.getString("TZ_UTC");
            // credentials given in the url override the defaults
            if (tenantDbUrl.toLowerCase().indexOf("?user=") > 0) {
                // Parsing expects user first and password second after the question mark. Example:
                // "...?user=u1&password=p1" gives user u1 and password p1.
                String strCont = tenantDbUrl.substring(tenantDbUrl.indexOf('?') + 1);
                String arr[] = strCont.split("&");
                properties.put("user", arr[0].split("=")[1]);
                properties.put("password", arr[1].split("=")[1]);
            }
            logger.log(Level.INFO, "Acquiring database connection: " + tenantDbUrl + ", for customer: " + cust_id);
            // By the JDBC contract, connect returns null when the shared driver does not accept
            // the URL; this method does not check for that.
            tenant_connection = driver.connect(tenantDbUrl, properties);

            if (timezone != null) {
                // The time zone is set whenever the tenant has one, whatever the database type.
                // The SET SESSION time_zone syntax used is MySQL's.
                DatabaseUtil.executeUpdate(tenant_connection, "SET SESSION time_zone = '" + timezone + "'");
            }

        } catch (Exception ex) {
            throw ex;
        } finally {

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception while Closing Resource: ", ex);
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception while Closing Resource: ", ex);
                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception while Closing Resource: ", ex);
                }
            }
        }

        return tenant_connection;
    }

    /**
     * Resolves a host name to a tenant database through tenant_info. It matches TENANT_DOMAIN_NAME
     * first and then TENANT_ID, and returns a new connection that the caller owns. The lookup
     * connection is closed in the finally block whether or not it succeeds.
     */
    public static Connection getMultiTenantConnection(final String host_str) throws Exception {
        String tenant_db_url;
        PreparedStatement stmt;
        Properties props;
        Connection con;
        ResultSet rs;
        Connection dues_con;
        String host = host_str;
        // In non-strict mode the ports 8080 and 7171 are removed before lookup, so "tenant1:8080"
        // matches "tenant1".
        if (!SetupConfig.tenant_host_strict) {
            host = host.replaceAll(":8080", "");
            host = host.replaceAll(":7171", "");
        }
        // Lets a plain localhost Host header map to the configured standalone tenant.
        if (SetupConfig.tenant_allow_localhost && "localhost".equals(host)) {
            host = SetupConfig.standalone_tenant_host;
        }
        // Standalone processes reach tenant_info through the base URL from db_config.ini, loading
        // it once per initialized state.
        if (SetupConfig.connection_standalone) {
            if (!ConnectionUtil.connectionInitialized) {
                ConnectionUtil.getConnectionString();
                Class.forName(ConnectionUtil.driverName);
                ConnectionUtil.connectionInitialized = true;
            }
            con = DriverManager.getConnection(ConnectionUtil.url, ConnectionUtil.userName, ConnectionUtil.password);
        } else {
            // tenants resolved through etcd
            if (SetupConfig.MULTI_TENANT_TYPE == 1) {
                // Type 1 resolves tenants through etcd and returns before any tenant_info lookup
                // is made.
                return getEtcdTenantConnection(host);
            }
            // Otherwise tenant_info is read through the container's default data source.
            con = getMultiTenantParentConnction();
        }
        // Auto-commit is off, but the lookup connection only runs SELECTs and is closed in the
        // finally block.
        con.setAutoCommit(false);
        props = new Properties();
        if (ConnectionUtil.userName != null) {
            props.put("user", ConnectionUtil.userName);
        }
        if (ConnectionUtil.password != null) {
            props.put("password", ConnectionUtil.password);
        }
        final String date_call_type = "SELECT  TENANT_DB_URL,TZ_UTC  from tenant_info left join timezone_master on (timezone_code=tz_id) ";
        final String date_call_type_with_domain = date_call_type + " where TENANT_DOMAIN_NAME=? ";
        final String date_call_type_with_name = date_call_type + " where TENANT_ID = ? ";

        rs = null;
        stmt = null;
        try {
            // The domain name is tried first; only when it finds no row is the same host text
            // tried as TENANT_ID.
            stmt = con.prepareStatement(date_call_type_with_domain);
            stmt.setString(1, host);
            String tzUtc;
            boolean dataExist = false;
            rs = stmt.executeQuery();
            if (rs.next()) {
                dataExist = true;
            } else {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (Exception ex2) {
                        logger.log(Level.INFO, "Exception", ex2);
                    }
                }
                stmt = con.prepareStatement(date_call_type_with_name);
                stmt.setString(1, host);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    dataExist = true;
                }
            }

            if (!dataExist) {
                throw new Exception("Unable to get the tenant_db_url for host_str : '" + host + "' ");
            }
            tenant_db_url = rs.getString("TENANT_DB_URL");
            // credentials given in the url override the defaults
            if (tenant_db_url.toLowerCase().indexOf("?user=") > 0) {
                // Same parsing as in getMultiTenantConnectionWithCustId: the first two parameters
                // after ? must be user and then password.
                final String strCont = tenant_db_url.substring(tenant_db_url.indexOf('?') + 1);
                final String[] arr = strCont.split("&");
                props.put("user", arr[0].split("=")[1]);
                props.put("password", arr[1].split("=")[1]);
            }
            tzUtc = rs.getString("TZ_UTC");
            logger.log(Level.INFO, " tenant_db_url=" + tenant_db_url + " [" + host + "]");
            if (driver == null) {
                logger.log(Level.INFO, "driverName=" + ConnectionUtil.driverName);
                driver = (Driver) Class.forName(ConnectionUtil.driverName).newInstance();
            }
            // A null result means the shared driver rejected the URL, so the method fails with a
            // message instead of returning null.
            dues_con = driver.connect(tenant_db_url, props);
            if (dues_con == null) {
                logger.log(Level.INFO, "Could not able to get the connection. Driver=" + driver
                        + " tenant_db_url=" + tenant_db_url + " user=" + props.getProperty("user"));
                throw new Exception("Connection cannot be null.... Check the tenant_db_url value ...");
            }
            // The time zone is applied only when the base type is MySQL. Standalone mode records
            // it in SetupConfig, or clears it when the tenant has none.
            if (ConnectionUtil.databaseType == MYSQL_TYPE) {
                if (tzUtc != null && tzUtc.length() > 0) {
                    logger.log(Level.INFO, " ######## MYSQL timezone >>>" + tzUtc);
                    DatabaseUtil.executeUpdate(dues_con, "SET SESSION time_zone = '" + tzUtc + "'");
                    if (SetupConfig.connection_standalone) {
                        SetupConfig.setStandaloneTimezone(tzUtc);
                    }
                } else {
                    if (SetupConfig.connection_standalone) {
                        SetupConfig.setStandaloneTimezone(null);
                    }
                }
            }
        } // end of try
        catch (Exception ex) {
            throw ex;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex2) {
                    logger.log(Level.INFO, "Exception", ex2);
                }

            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex2) {
                    logger.log(Level.INFO, "Exception", ex2);
                }

            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex2) {
                    logger.log(Level.INFO, "Exception", ex2);
                }

            }

        }
        return dues_con;

    }

    public static Connection getMysqlConnection(final String ipAddr, final String portNo, final String dbName, final String userName, final String password)
            throws Exception {
        String connUrl = "jdbc:mysql://" + ipAddr + ":" + portNo + "/" + dbName;
        Properties props = new Properties();
        props.put("user", userName);
        props.put("password", password);
        if (driver == null) {
            logger.log(Level.INFO, "driverName=" + driverName);
            driver = (Driver) Class.forName(driverName).newInstance();
        }
        return driver.connect(connUrl, props);
    }

    /**
     * Cached lookup of dsname_info properties. A missing row or a failure returns null and is not
     * cached, so the next call queries again.
     */
    public static Properties getCachedDsNameProp(String dsName) {
        Properties prop = ConnectionUtil.dsNameInfo.get(dsName);

        if (prop == null) {
            try {
                prop = ConnectionUtil.getPropFromDb(dsName);
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception", ex);
                return null;
            }
            if (prop != null)
                dsNameInfo.put(dsName, prop);
        }

        return prop;
    }

    /**
     * The next getBaseDBConnection or getCachedDsNameProp for this name reloads the row, including
     * its Allow_Pooling choice.
     */
    public static void removeCachedDsNameProp(String dsName) {
        dsNameInfo.remove(dsName);
    }

    public static String debugInfo() {
        String str = "ConnectionUtil object [ databaseType=" + databaseType + ", baseProduct=" + baseProduct + "]";
        return str;
    }

    /**
     * Fills hqUserName, csUserName and AudUserName from db_config.ini. Only null fields are
     * filled, so values set earlier are kept. These names replace the ##...## placeholders in
     * queryOptimisation.
     */
    public static void doInitHQUserVariables() throws Exception {
        String dbDriverName = getDBConfigProperty("Database_Driver");
        if (ConnectionUtil.hqUserName == null) {
            // PostgreSQL uses schema names and MySQL uses the database name. Other drivers use
            // HQ_User_Name, falling back to User_Name. "postgresql" must match exactly in lower
            // case, while MYSQL matches in any case.
            if ("postgresql".equals(dbDriverName)) {
                ConnectionUtil.hqUserName = getDBConfigProperty("currentSchema");
            } else if ("MYSQL".equalsIgnoreCase(dbDriverName)) {
                ConnectionUtil.hqUserName = getDBConfigProperty("Database_Name");
            } else {
                ConnectionUtil.hqUserName = getDBConfigProperty("HQ_User_Name");
                if (ConnectionUtil.hqUserName == null) {
                    ConnectionUtil.hqUserName = getDBConfigProperty("User_Name");
                }
            }
        }

        // A null result is logged with a stack trace but does not stop the call; ##hqusername##
        // then stays unreplaced in queries.
        if (ConnectionUtil.hqUserName == null) {
            Exception ex = new Exception("Unexpected ERROR: ConnectionUtil.hqUserName is null. ");
            logger.log(Level.SEVERE, DebugUtil.getStacktraceAsString(ex));
        }

        // The cs and aud names use prefixed keys, with the same PostgreSQL-schema versus user-name
        // choice, and may stay null if the keys are absent.
        if (ConnectionUtil.csUserName == null) {
            if ("postgresql".equals(dbDriverName)) {

                ConnectionUtil.csUserName = getDBConfigProperty("cs.currentSchema");
            } else {
                ConnectionUtil.csUserName = getDBConfigProperty("cs.User_Name");

            }
        }

        if (ConnectionUtil.AudUserName == null) {
            if ("postgresql".equals(dbDriverName)) {

                ConnectionUtil.AudUserName = getDBConfigProperty("aud.currentSchema");
            } else {
                ConnectionUtil.AudUserName = getDBConfigProperty("aud.User_Name");

            }
        }

        logger.log(Level.INFO, "ConnectionUtil.hqUserName=" + ConnectionUtil.hqUserName + "\n"
                + " ConnectionUtil.csUserName=" + ConnectionUtil.csUserName);
    }

    /**
     * Tenant details come from etcd through TenantUtil; an unknown domain throws SQLException.
     */
    public static Connection getEtcdTenantConnection(String domain) throws Exception {
        TenantInfo tenant = TenantUtil.getTenantByDomainNameUsingEtcd(domain);
        if (tenant == null) {
            throw new SQLException("Invalid domain name: " + domain);
        }
        return getConnectionByURL(tenant.getDbURL(), tenant.dbUserName, tenant.dbPassword);
    }

    /**
     * Connects through the shared driver, creating it from driverName the first time. A failure to
     * create it is only logged.
     */
    public static Connection getConnectionByURL(String dbURL, String username, String password) throws SQLException {
        Properties props = new Properties();
        props.put("user", username);
        props.put("password", password);
        if (driver == null) {
            try {
                logger.log(Level.INFO, "driverName=" + driverName);
                driver = (Driver) Class.forName(driverName).newInstance();
            } catch (Exception ex) {
                logger.log(Level.INFO, "exception", ex);
            }
        }
        return driver.connect(dbURL, props);
    }

    /**
     * Static initializers run in textual order, so these patterns are assigned only after the
     * static block at the top has finished. Code reached from that block cannot use
     * queryOptimisation.
     */
    private static Pattern outletIdDollarPattern = Pattern.compile("\\$hq_outlet_id\\$");
    private static Pattern outletIdHashPattern = Pattern
            .compile("\\#[hH][qQ]_[oO][uU][tT][lL][eE][tT]_[iI][dD]\\#");

    /**
     * Case-insensitive matches for the ##hqusername##, ##csusername## and ##audusername##
     * placeholders.
     */
    private static Pattern hqUserNamePattern = Pattern.compile("\\#\\#[hH][qQ][uU][sS][eE][rR][nN][aA][mM][eE]\\#\\#");
    private static Pattern csUserNamePattern = Pattern.compile("\\#\\#[cC][sS][uU][sS][eE][rR][nN][aA][mM][eE]\\#\\#");
    private static Pattern audUserNamePattern = Pattern
            .compile("\\#\\#[aA][uU][dD][uU][sS][eE][rR][nN][aA][mM][eE]\\#\\#");

    // Replace quoted 'now()' with now()
    private static Pattern nowPattern = Pattern.compile("'[nN][oO][wW]\\(\\)'");
    /**
     * Case-sensitive: only the lower-case substring( is matched.
     */
    private static Pattern substringPattern = Pattern.compile("substring\\(");

    /**
     * Match NVL and SYSDATE in any case and with no word boundary.
     */
    private static Pattern nvlPattern = Pattern.compile("[nN][vV][lL]");
    private static Pattern sysdatePattern = Pattern.compile("[sS][yY][sS][dD][aA][tT][eE]");

    /**
     * These TRUNC( patterns differ only in the character that must come before TRUNC, which keeps
     * names that merely end in "trunc" from being rewritten.
     */
    private static Pattern spaceTruncPattern = Pattern.compile(" [tT][rR][uU][nN][cC]\\(");

    private static Pattern equalsTruncPattern = Pattern.compile("=[tT][rR][uU][nN][cC]\\(");

    private static Pattern greaterTruncPattern = Pattern.compile(">[tT][rR][uU][nN][cC]\\(");

    private static Pattern lessTruncPattern = Pattern.compile("<[tT][rR][uU][nN][cC]\\(");

    private static Pattern commaTruncPattern = Pattern.compile(",[tT][rR][uU][nN][cC]\\(");

    private static Pattern parenTruncPattern = Pattern.compile("\\([tT][rR][uU][nN][cC]\\(");

    private static Pattern spaceRoundPattern = Pattern.compile(" [rR][oO][uU][nN][dD]\\(");

    private static Pattern parenRoundPattern = Pattern.compile("\\([rR][oO][uU][nN][dD]\\(");

    /**
     * Used only for INSERT and UPDATE statements, where a quoted 'null' becomes the SQL NULL
     * value.
     */
    private static Pattern quotedNullPattern = Pattern.compile("'[nN][uU][lL][lL]'");

    /**
     * Running total of stale-connection retries across all calls; it is included in each retry log
     * line.
     */
    public static int sce_count = 0;
}
