/*
 * Wraps JDBC for the application: connections come from ConnectionUtil, query text is rewritten by
 * ConnectionUtil.queryOptimisation, each statement is logged through DBUtil, and SQL failures are
 * reported through DBUtil.analyzeSQLException and then rethrown. Two weak, synchronized maps
 * follow result sets: openResultSets keeps the rewritten SQL of those not yet closed, for
 * printOpenResultSetQuery, and ownedConnections keeps the connection opened here for a result set,
 * for closeResultSet. Overloads without a Connection open one, call the Connection overload and
 * close it in a finally block. It also maps db_config.ini keys to connection properties and reads
 * Access files through UCanAccess.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common database calls: result sets, updates, project properties and the
 * translation of db_config.ini settings into connection properties.
 * <p>
 * A result set got without a connection ({@link #getResultSet(String)}) owns
 * its connection: {@link #closeResultSet(ResultSet)} closes the result set,
 * its statement and that connection. {@link #closeStatement(ResultSet)}
 * closes the result set and its statement only.
 */
public final class DatabaseUtil {

    private static Logger logger = Logger.getLogger("DatabaseUtil.class");

    /** HQ runs the NetTrade tables in its own database, not in the NetTrade mdb file. */
    public static boolean IS_HQ_INTEGRATED = true;

    /** true when the base POS of this installation is NetTrade. */
    public static boolean pos_nt = false;

    /** open result sets and the query each came from (weak: a result set closed elsewhere drops out once collected) */
    private static final Map<ResultSet, String> openResultSets = Collections.synchronizedMap(new WeakHashMap<ResultSet, String>());
    /** result sets whose connection was opened here */
    private static final Map<ResultSet, Connection> ownedConnections = Collections.synchronizedMap(new WeakHashMap<ResultSet, Connection>());

    private DatabaseUtil() {
    }

    public static Connection getConnection() throws Exception {
        return ConnectionUtil.getConnection();
    }

    /**
     * Auto-commit is off, so the caller must commit or roll back; closeConnection does neither.
     */
    public static Connection getTransactionConnection() throws Exception {
        Connection con = ConnectionUtil.getConnection();
        con.setAutoCommit(false);
        return con;
    }

    /**
     * Close failures are logged and swallowed, so this can run in finally blocks without hiding
     * the first exception; null is ignored.
     */
    public static void closeConnection(Connection con) {
        if (con == null) {
            return;
        }
        try {
            con.close();
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        }
    }

    /**
     * The connection is registered under the result set only after the query succeeds; on failure
     * it is closed here and the exception rethrown, so no opened connection is left without a
     * result set to find it by.
     */
    public static ResultSet getResultSet(String query) throws Exception {
        Connection con = getConnection();
        try {
            ResultSet rs = getResultSet(con, query);
            ownedConnections.put(rs, con);
            return rs;
        } catch (Exception ex) {
            closeConnection(con);
            throw ex;
        }
    }

    public static ResultSet getResultSet(StringBuilder query) throws Exception {
        return getResultSet(query.toString());
    }

    /**
     * The statement stays open with a returned result set and is later closed by
     * closeStatement(ResultSet) through rs.getStatement(). On SQLException the statement is closed
     * here and the error is logged with the rewritten SQL; the connection stays open because the
     * caller owns it.
     */
    public static ResultSet getResultSet(Connection con, String query) throws Exception {
        String sql = ConnectionUtil.queryOptimisation(query);
        querylog(sql);
        Statement stmt = con.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sql);
            // The entry is removed by closeStatement or, since the map is weak, dropped once the
            // result set is garbage collected.
            openResultSets.put(rs, sql);
            return rs;
        } catch (SQLException ex) {
            stmt.close();
            DBUtil.analyzeSQLException(con, ex, sql);
            throw ex;
        }
    }

    /** Runs the query as a prepared statement with the given parameter values. */
    public static ResultSet getResultSet(Connection con, String query, Object[] params) throws Exception {
        String sql = ConnectionUtil.queryOptimisation(query);
        querylog(sql);
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            // Values bind by position from JDBC index 1, so params[0] fills the first ?; a null
            // array runs the query with no bindings.
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            openResultSets.put(rs, sql);
            return rs;
        } catch (SQLException ex) {
            ps.close();
            DBUtil.analyzeSQLException(con, ex, sql);
            throw ex;
        }
    }

    /**
     * The tracking entry is dropped first. The statement is read before the result set is closed,
     * because JDBC lets getStatement fail on a closed result set. Each close step catches its own
     * failure, so the later steps still run. The ownedConnections entry is left in place, so only
     * closeResultSet closes an owned connection.
     */
    public static void closeStatement(ResultSet rs) {
        if (rs == null) {
            return;
        }
        openResultSets.remove(rs);
        Statement stmt = null;
        try {
            stmt = rs.getStatement();
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        }
        try {
            rs.close();
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        }
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception", ex);
            }
        }
    }

    /**
     * The owned connection is taken out of the map before the result set and statement are closed,
     * and is closed last; for a caller-supplied connection, remove returns null and
     * closeConnection does nothing.
     */
    public static void closeResultSet(ResultSet rs) {
        if (rs == null) {
            return;
        }
        Connection con = ownedConnections.remove(rs);
        closeStatement(rs);
        closeConnection(con);
    }

    public static void closeStatement(Statement stmt) {
        if (stmt == null) {
            return;
        }
        try {
            stmt.close();
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        }
    }

    /** Runs an insert/update/delete/DDL statement; returns the update count. */
    public static int executeQuery(Connection con, String query) throws Exception {
        String sql = ConnectionUtil.queryOptimisation(query);
        querylog(sql);
        Statement stmt = con.createStatement();
        try {
            return stmt.executeUpdate(sql);
        } catch (SQLException ex) {
            DBUtil.analyzeSQLException(con, ex, sql);
            throw ex;
        } finally {
            // The statement is closed on success and on failure; the connection is left to the
            // caller.
            stmt.close();
        }
    }

    public static int executeQuery(String query) throws Exception {
        Connection con = getConnection();
        try {
            return executeQuery(con, query);
        } finally {
            closeConnection(con);
        }
    }

    public static int executeQuery(StringBuilder query) throws Exception {
        return executeQuery(query.toString());
    }

    public static int executeUpdate(Connection con, String query) throws Exception {
        return executeQuery(con, query);
    }

    /**
     * The caller keeps the prepared statement open; it is not passed to querylog, and its toString
     * text is what the error log shows as the query.
     */
    public static int executeUpdate(Connection con, PreparedStatement pstmt) throws Exception {
        try {
            return pstmt.executeUpdate();
        } catch (SQLException ex) {
            DBUtil.analyzeSQLException(con, ex, pstmt.toString());
            throw ex;
        }
    }

    /** Runs an insert and returns the generated key (0 when there is none). */
    public static int executeQueryAuto(Connection con, String query) throws Exception {
        String sql = ConnectionUtil.queryOptimisation(query);
        querylog(sql);
        Statement stmt = con.createStatement();
        ResultSet keys = null;
        try {
            // Only the first column of the first generated-key row is read, as an int; an insert
            // that generates no key returns 0. The keys are closed before the statement.
            stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
            keys = stmt.getGeneratedKeys();
            int key = 0;
            if (keys != null && keys.next()) {
                key = keys.getInt(1);
            }
            return key;
        } catch (SQLException ex) {
            DBUtil.analyzeSQLException(con, ex, sql);
            throw ex;
        } finally {
            if (keys != null) {
                keys.close();
            }
            stmt.close();
        }
    }

    public static int executeQueryAuto(String query) throws Exception {
        Connection con = getConnection();
        try {
            return executeQueryAuto(con, query);
        } finally {
            closeConnection(con);
        }
    }

    /**
     * Unlike the other helpers, the query is prepared as given, without queryOptimisation; the
     * caller closes the statement and reads keys from getGeneratedKeys after executing it.
     */
    public static PreparedStatement getTransactionAutoPreparedStatement(Connection con, String query) throws Exception {
        querylog(query);
        return con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
    }

    /** First column of the first row, or null. */
    public static String getString(Connection con, String query) throws Exception {
        // A NULL in the first column also gives null, so null does not tell an empty result apart
        // from a NULL value.
        ResultSet rs = getResultSet(con, query);
        try {
            return rs.next() ? rs.getString(1) : null;
        } finally {
            closeStatement(rs);
        }
    }

    public static String getString(String query) throws Exception {
        Connection con = getConnection();
        try {
            return getString(con, query);
        } finally {
            closeConnection(con);
        }
    }

    /**
     * True when the query returns at least one row; only the first row is fetched.
     */
    public static boolean isRecordExists(Connection con, String query) throws Exception {
        ResultSet rs = getResultSet(con, query);
        try {
            return rs.next();
        } finally {
            closeStatement(rs);
        }
    }

    /** Number of rows the query returns. */
    public static int getResultCount(Connection con, String query) throws Exception {
        // Counts by stepping through every row on the client, so the whole result is read; a
        // select count(*) query returns 1 here, not the count.
        ResultSet rs = getResultSet(con, query);
        try {
            int count = 0;
            while (rs.next()) {
                count++;
            }
            return count;
        } finally {
            closeStatement(rs);
        }
    }

    public static int getResultCount(String query) throws Exception {
        Connection con = getConnection();
        try {
            return getResultCount(con, query);
        } finally {
            closeConnection(con);
        }
    }

    /**
     * A missing property gives an empty string, unlike getHqProperty, which gives null; a stored
     * NULL gives null.
     */
    public static String getProjectProperty(Connection con, String propName) throws Exception {
        PreparedStatement ps = con.prepareStatement("select PROP_VALUE from project_properties where PROP_NAME=?");
        try {
            ps.setString(1, propName);
            ResultSet rs = ps.executeQuery();
            try {
                return rs.next() ? rs.getString(1) : "";
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    public static String getProjectProperty(String propName) throws Exception {
        Connection con = getConnection();
        try {
            return getProjectProperty(con, propName);
        } finally {
            closeConnection(con);
        }
    }

    /**
     * Two-step upsert on the caller's connection: the update runs first and the insert only when
     * no row matched, e.g. a name with no row yet updates 0 rows and is inserted.
     */
    public static void setProjectProperty(Connection con, String propName, String propValue) throws Exception {
        PreparedStatement ps = con.prepareStatement("update project_properties set PROP_VALUE=? where PROP_NAME=?");
        try {
            ps.setString(1, propValue);
            ps.setString(2, propName);
            // Returning inside try still runs the finally, so the update statement is closed
            // before the method leaves.
            if (ps.executeUpdate() > 0) {
                return;
            }
        } finally {
            ps.close();
        }
        ps = con.prepareStatement("insert into project_properties (PROP_NAME, PROP_VALUE) values (?,?)");
        try {
            ps.setString(1, propName);
            ps.setString(2, propValue);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * The inner finally closes the result set before the outer one closes the statement and then
     * the connection.
     */
    public static String getHqProperty(String propName) throws Exception {
        Connection con = getConnection();
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement("select PROP_VALUE from hq_properties where PROP_NAME=?");
            ps.setString(1, propName);
            ResultSet rs = ps.executeQuery();
            try {
                return rs.next() ? rs.getString(1) : null;
            } finally {
                rs.close();
            }
        } finally {
            closeStatement(ps);
            closeConnection(con);
        }
    }

    /** Rows of the query as column name -> list of values, with the column types. */
    public static HashMap<String, Object> getResultSetHashMap(Connection con, String query) throws Exception {
        // The map holds two kinds of entry: each column label maps to an ArrayList of that
        // column's values as strings, in row order, and the keys columnType and columnTypeIds map
        // to the database type names and java.sql.Types codes in column order. The type lists are
        // put last, so they replace a query column labelled columnType or columnTypeIds.
        HashMap<String, Object> map = new HashMap<String, Object>();
        ResultSet rs = getResultSet(con, query);
        try {
            ResultSetMetaData md = rs.getMetaData();
            int cols = md.getColumnCount();
            ArrayList<String> columnType = new ArrayList<String>();
            ArrayList<Integer> columnTypeIds = new ArrayList<Integer>();
            ArrayList<ArrayList<String>> values = new ArrayList<ArrayList<String>>();
            // JDBC columns count from 1 and the lists from 0, hence the i - 1 below.
            for (int i = 1; i <= cols; i++) {
                columnType.add(md.getColumnTypeName(i));
                columnTypeIds.add(md.getColumnType(i));
                values.add(new ArrayList<String>());
            }
            // For 3 columns and 2 rows, each of the 3 value lists ends with 2 entries; with no
            // rows the lists stay empty but the labels are still put.
            while (rs.next()) {
                for (int i = 1; i <= cols; i++) {
                    values.get(i - 1).add(rs.getString(i));
                }
            }
            for (int i = 1; i <= cols; i++) {
                map.put(md.getColumnLabel(i), values.get(i - 1));
            }
            map.put("columnType", columnType);
            map.put("columnTypeIds", columnTypeIds);
        } finally {
            closeStatement(rs);
        }
        return map;
    }

    /** Resolves the procedure placeholders of a query for the current database. */
    public static String evaluateQuery(String query) throws Exception {
        return ConnectionUtil.getRealQuery(query);
    }

    public static int getDatabaseType(Connection con) {
        int type = ConnectionUtil.getDatabaseEnumValue(con);
        // A negative value from getDatabaseEnumValue falls back to the configured
        // ConnectionUtil.databaseType.
        return type < 0 ? ConnectionUtil.databaseType : type;
    }

    /** A new change stamp for the TSINT columns: milliseconds since the epoch. */
    public static long getTsInt(Connection con) throws Exception {
        // The connection is not consulted; two calls within the same millisecond return the same
        // stamp.
        return System.currentTimeMillis();
    }

    public static void setPosNt() {
        // The return value of getPosName is not used; base_pos_name is read after it, and pos_nt
        // is true for NT or NetTrade in any letter case.
        ConnectionUtil.getPosName();
        pos_nt = "NT".equalsIgnoreCase(ConnectionUtil.base_pos_name)
                || "NetTrade".equalsIgnoreCase(ConnectionUtil.base_pos_name);
    }

    public static void querylog(String query) {
        DBUtil.querylog(query);
    }

    public static void printSQLWarning(SQLWarning warning) {
        SQLWarning w = warning;
        while (w != null) {
            // Unlike DBUtil.analyzeSQLWarning, no query text is logged; each chained warning gets
            // its own line.
            logger.log(Level.INFO, "SQLWarning: state=" + w.getSQLState() + " code=" + w.getErrorCode() + " " + w.getMessage());
            w = w.getNextWarning();
        }
    }

    /** Logs the queries of result sets not yet closed (a pool running dry is usually one of them). */
    public static void printOpenResultSetQuery() {
        // Iterating a synchronizedMap view needs the map's own lock, or a concurrent put or remove
        // could throw ConcurrentModificationException.
        synchronized (openResultSets) {
            logger.log(Level.INFO, "Open result sets: " + openResultSets.size());
            for (String q : openResultSets.values()) {
                logger.log(Level.INFO, "  open: " + q);
            }
        }
    }

    /**
     * Turns db_config.ini style keys (Database_Driver, IPAddress, PortNo,
     * Database_Name, User_Name, Password, Tns_Name, InstanceName,
     * currentSchema ...), read under the given prefix, into the properties
     * ConnectionUtil reads (url, baseurl, driverName, databaseType, userName,
     * password, db_name ...).
     */
    public static Properties getConnectionStringProperties(Properties in, String prefix) throws Exception {
        // A null prefix becomes empty, so get reads the bare keys.
        if (prefix == null) {
            prefix = "";
        }
        Properties p = new Properties();
        // Driver, host, port and names are trimmed, and blank values become null so the defaults
        // below apply; the user name and password are kept exactly as written.
        String dbDriver = trim(get(in, prefix, "Database_Driver"));
        String ip = trim(get(in, prefix, "IPAddress"));
        String port = trim(get(in, prefix, "PortNo"));
        String dbName = trim(get(in, prefix, "Database_Name"));
        String user = get(in, prefix, "User_Name");
        String pass = get(in, prefix, "Password");
        String tns = trim(get(in, prefix, "Tns_Name"));
        String instance = trim(get(in, prefix, "InstanceName"));
        String schema = trim(get(in, prefix, "currentSchema"));
        // No IPAddress means localhost and no Database_Driver means MySQL.
        if (ip == null) {
            ip = "localhost";
        }
        if (dbDriver == null) {
            dbDriver = "MySQL";
        }

        int type;
        String driverName;
        String baseurl;
        String url;
        if ("mysql".equalsIgnoreCase(dbDriver)) {
            type = ConnectionUtil.MYSQL_TYPE;
            driverName = "com.mysql.jdbc.Driver";
            if (port == null) {
                port = "3306";
            }
            // A missing database name leaves the MySQL URL ending in a slash.
            baseurl = "jdbc:mysql://" + ip + ":" + port + "/" + (dbName == null ? "" : dbName);
            url = baseurl + "?user=" + user + "&password=" + pass;
        } else if ("oracle".equalsIgnoreCase(dbDriver)) {
            type = ConnectionUtil.ORACLE_TYPE;
            driverName = "oracle.jdbc.driver.OracleDriver";
            if (port == null) {
                port = "1521";
            }
            // The TNS name, when present, takes the place of the database name after the port.
            baseurl = "jdbc:oracle:thin:@" + ip + ":" + port + ":" + (tns == null ? dbName : tns);
            url = baseurl;
        } else if ("Microsoft SQL Server".equalsIgnoreCase(dbDriver) || "mssql".equalsIgnoreCase(dbDriver)) {
            type = ConnectionUtil.MSSQL_TYPE;
            driverName = "net.sourceforge.jtds.jdbc.Driver";
            if (port == null) {
                port = "1433";
            }
            baseurl = "jdbc:jtds:sqlserver://" + ip + ":" + port + "/" + (dbName == null ? "" : dbName);
            // The SQL Server instance is a jTDS URL property and is added to url only.
            url = baseurl + (instance == null ? "" : ";instance=" + instance);
        } else if (dbDriver.toUpperCase().startsWith("DB2")) {
            type = ConnectionUtil.DB2_TYPE;
            driverName = "com.ibm.db2.jcc.DB2Driver";
            if (port == null) {
                port = "50000";
            }
            baseurl = "jdbc:db2://" + ip + ":" + port + "/" + dbName;
            url = baseurl + (schema == null ? "" : ":currentSchema=" + schema + ";");
        } else if ("postgresql".equalsIgnoreCase(dbDriver)) {
            type = ConnectionUtil.POSTGRES_TYPE;
            driverName = "org.postgresql.Driver";
            if (port == null) {
                port = "5432";
            }
            baseurl = "jdbc:postgresql://" + ip + ":" + port + "/" + dbName;
            url = baseurl + (schema == null ? "" : "?currentSchema=" + schema);
        } else {
            // An unknown driver name fails the whole translation instead of falling back to a
            // type.
            throw new Exception("Unknown Database_Driver value: " + dbDriver);
        }

        // a JDBC URL given in the settings is taken as it is (the RPOS start's SQL Server stand-in, see README)
        String databaseUrl = trim(get(in, prefix, "Database_URL"));
        // Only url is replaced; baseurl, driverName and databaseType still follow Database_Driver.
        if (databaseUrl != null) {
            url = databaseUrl;
        }
        // The type is stored as the decimal text of the ConnectionUtil constant.
        p.setProperty("databaseType", String.valueOf(type));
        p.setProperty("driverName", driverName);
        p.setProperty("baseurl", baseurl);
        p.setProperty("url", url);
        p.setProperty("db_portNo", port);
        p.setProperty("ipAddress", ip);
        set(p, "userName", user);
        set(p, "password", pass);
        set(p, "db_name", dbName);
        set(p, "db_tnsName", tns);
        set(p, "currentSchema", schema == null ? "" : schema);
        set(p, "db_dbinfo", get(in, prefix, "User_Name_dbinfo"));
        set(p, "db_dump", get(in, prefix, "User_Name1"));
        set(p, "tempDB", get(in, prefix, "TempDB"));
        set(p, "custName", get(in, prefix, "CustName"));
        set(p, "BaseProduct", get(in, prefix, "BaseProduct"));
        set(p, "Node_Id", get(in, prefix, "Node_Id"));
        set(p, "Node_Id_Lcode_Dep", get(in, prefix, "Node_Id_Lcode_Dep"));
        set(p, "cs.enable", get(in, prefix, "cs.enable"));
        set(p, "process_group_id", get(in, prefix, "process_group_id"));
        return p;
    }

    /**
     * The prefixed key wins; only when it is absent is the bare key read, e.g. prefix hq_ with no
     * hq_Password reads Password. A prefixed key that is present but empty is returned as it is.
     */
    private static String get(Properties in, String prefix, String key) {
        String v = in.getProperty(prefix + key);
        if (v == null && prefix.length() > 0) {
            v = in.getProperty(key);
        }
        return v;
    }

    /**
     * Values that are empty or only whitespace count as unset.
     */
    private static String trim(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        return s.length() == 0 ? null : s;
    }

    /**
     * Properties rejects null values, so unset keys are left out instead of being stored.
     */
    private static void set(Properties p, String key, String value) {
        if (value != null) {
            p.setProperty(key, value);
        }
    }

    // MS Access (NetTrade.mdb) access through the UCanAccess JDBC driver

    public static Connection getMDBConnection(String mdbPath) throws Exception {
        // DriverManager picks the driver from the jdbc:ucanaccess prefix; the path is appended as
        // given.
        return DriverManager.getConnection("jdbc:ucanaccess://" + mdbPath);
    }

    /**
     * Skips queryOptimisation, query logging and openResultSets; only the connection is
     * registered, so closeResultSet or closeResultSetMDB closes the result set, its statement and
     * the Access connection.
     */
    public static ResultSet getResultsetMDB(String mdbPath, String query) throws Exception {
        Connection con = getMDBConnection(mdbPath);
        try {
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            ownedConnections.put(rs, con);
            return rs;
        } catch (Exception ex) {
            closeConnection(con);
            throw ex;
        }
    }

    public static void closeResultSetMDB(ResultSet rs) {
        closeResultSet(rs);
    }

    public static int executeQueryMDB(String mdbPath, String query) throws Exception {
        // Each call opens its own Access connection and closes it, with the statement, once the
        // update count has been read.
        Connection con = getMDBConnection(mdbPath);
        try {
            Statement stmt = con.createStatement();
            try {
                return stmt.executeUpdate(query);
            } finally {
                stmt.close();
            }
        } finally {
            closeConnection(con);
        }
    }
}
