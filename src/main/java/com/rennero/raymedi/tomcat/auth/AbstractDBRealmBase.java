package com.rennero.raymedi.tomcat.auth;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.catalina.realm.RealmBase;

/**
 * Base for realms that resolve the request host to a tenant database through a shared base
 * database, then authenticate against that tenant database.
 */
public abstract class AbstractDBRealmBase extends RealmBase {

    // Properties configured by the Digester
    private static Driver driver = null;
    private String driverName = null;
    private String connectionURL = null;
    private String connectionName = null;
    private String connectionPassword = null;
    protected String userTable = null;
    protected String userNameCol = null;
    protected String userCredCol = null;
    protected String userEmailCol = null;
    private String userRoleTable = null;
    private String roleNameCol = null;
    private String debugstr = "";
    /**
     * Static, so setting debug on any realm instance changes it for every instance loaded by the
     * same class loader.
     */
    protected static boolean debug = false;
    /**
     * Static, so the standalone host name is read from the base database once and then shared by
     * all instances.
     */
    private static boolean is_initialized = false;
    private static String tenant_standalone_hostname = "";

    /**
     * Sets the JDBC driver to connect when authenticating a username/password combo.
     *
     * @param value Name of the JDBC driver to use to connect to the user database
     */
    public void setDriverName(String value) {
        driverName = value;
    }

    /**
     * Gets the name of the JDBC driver used when authenticating users against a relational
     * database.
     *
     * @return Name of the JDBC driver used to connect to the user database.
     */
    public String getDriverName() {
        return (this.driverName);
    }

    /**
     * Sets the connection URL to use to validate the given user/password combo. The username and password are
     * specified as the values 'connectionName' and 'connectionPassword' respectively.
     *
     * @param value URL of the database to connect to.
     */
    public void setConnectionURL(String value) {
        connectionURL = value;
    }

    /**
     * Gets the connection URL used to connect to the user database.
     *
     * @return URL of the database connection.
     */
    public String getConnectionURL() {
        return connectionURL;
    }

    /**
     * Sets the database user name used when connecting to the user database.
     *
     * @param value Username
     */
    public void setConnectionName(String value) {
        connectionName = value;
    }

    /**
     * Gets the database user name used when authenticating users.
     * 
     * @return Username used to connect to the user database.
     */
    public String getConnectionName() {
        return connectionName;
    }

    /**
     * Sets the password used when connecting to the user database.
     * 
     * @param value Password
     */
    public void setConnectionPassword(String value) {
        connectionPassword = value;
    }

    /**
     * Gets the database password used when authenticating users.
     * 
     * @return Password used to connect to the user database.
     */
    public String getConnectionPassword() {
        return connectionPassword;
    }

    /**
     * Sets the table that contains the user/password association.
     *
     * @param value Table name
     */
    public void setUserTable(String value) {
        userTable = value;
    }

    /**
     * Gets name of the table that contains the user/password association.
     * 
     * @return User table name.
     */
    public String getUserTable() {
        return userTable;
    }

    /**
     * Sets the column in the user table that holds user names.
     */
    public void setUserNameCol(String value) {
        userNameCol = value;
    }

    /**
     * Gets the name of the column in the user table that holds user names.
     *
     * @return Column name containing user names.
     */
    public String getUserNameCol() {
        return userNameCol;
    }

    /**
     * Sets the column in the user table that holds user  password.
     * @param value Column name holding user passwords.
     */
    public void setUserCredCol(String value) {
        userCredCol = value;
    }

    /**
     * Gets the column in the user table that holds user  password.
     * @return Column name holding user passwords.
     */
    public String getUserCredCol() {
        return userCredCol;
    }

    /**
     * Sets the column in the user table that holds user e-mail.
     * @param value Column name holding user e-mails.
     */
    public void setUserEmailCol(String value) {
        userEmailCol = value;
    }

    /**
     * Gets the column in the user table that holds user e-mail.
     * @return Column name holding user e-mails.
     */
    public String getUserEmailCol() {
        return userEmailCol;
    }

    /**
     * Sets the table that holds the relation between user names and roles.
     *
     * @param value Table name
     */
    public void setUserRoleTable(String value) {
        userRoleTable = value;
    }

    /**
     * Gets the name of the table that holds the relationship between user names and roles.
     *
     * @return User role table name.
     */
    public String getUserRoleTable() {
        return userRoleTable;
    }

    /**
     * Sets the column in the user role table that holds role names
     */
    public void setRoleNameCol(String value) {
        roleNameCol = value;
    }

    /**
     * Gets the name of the column that contains the role name in the user role table.
     *
     * @return Role table name column.
     */
    public String getRoleNameCol() {
        return roleNameCol;
    }

    // Debug mode is enabled by the values "true" or "1"
    public void setDebug(String value) {
        // The raw value is kept for getDebug; only "true" or "1", in any case, turn debug on, and
        // anything else, including null, turns it off.
        debugstr = value;
        debug = "true".equalsIgnoreCase(value);
        if (debug == false) {
            debug = "1".equalsIgnoreCase(value);
        }
        System.out.println("....... MultiTenantAuth :: debug=" + debug);
    }

    public String getDebug() {
        return debugstr;
    }

    /** Return a connection to the user database
     */

    protected Connection getBaseDBConnection() throws Exception {
        // Instantiate our database driver if necessary
        if (driver == null) {
            try {
                // The driver is static: the first driverName loaded serves every instance, and
                // later driverName changes are ignored. A load failure is rethrown as an
                // SQLException that keeps only the message.
                Class clazz = Class.forName(driverName);
                driver = (Driver) clazz.newInstance();
            } catch (Throwable e) {
                throw new SQLException(e.getMessage());
            }
        }
        // Create a new connection
        Properties props = new Properties();
        // A null name or password is left out, because Properties rejects null values.
        if (connectionName != null) {
            props.put("user", connectionName);
        }
        if (connectionPassword != null) {
            props.put("password", connectionPassword);
        }
        // The caller owns the returned connection and must close it. Under JDBC, connect returns
        // null if the driver does not accept the URL.
        Connection dbConnection = driver.connect(connectionURL, props);
        return (dbConnection);
    }

    /** Look up the tenant database URL for the given host in the base database and connect to it
     */
    protected Connection getConnection(String host_str) throws Exception {
        // Instantiate our database driver if necessary
        if (driver == null) {
            try {
                Class clazz = Class.forName(driverName);
                driver = (Driver) clazz.newInstance();
            } catch (Throwable e) {
                throw new SQLException(e.getMessage());
            }
        }

        Connection con = null;
        // Create a new connection
        Properties props = new Properties();
        // These base-database credentials are reused for the tenant connection below, so every
        // tenant database must accept the same user and password.
        if (connectionName != null) {
            props.put("user", connectionName);
        }
        if (connectionPassword != null) {
            props.put("password", connectionPassword);
        }
        Connection dbConnection = driver.connect(connectionURL, props);
        dbConnection.setAutoCommit(false);

        // Runs on the first call only. The flag is set even when the query fails or finds no row,
        // so the lookup is never retried and the host name stays "".
        if (is_initialized == false) {
            String mq = "SELECT PROP_VALUE from hq_properties where prop_name='TENANT_STANDALONE_HOSTNAME'";
            Statement mstmt = null;
            ResultSet mrs = null;
            try {
                mstmt = dbConnection.createStatement();
                System.out.println("query=" + mq);
                mrs = mstmt.executeQuery(mq);
                if (mrs.next()) {
                    tenant_standalone_hostname = mrs.getString("PROP_VALUE");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (mrs != null) {
                    try {
                        mrs.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            is_initialized = true;
        }

        // "localhost" is looked up as the configured standalone tenant host; if none was read, the
        // lookup uses "".
        if ("localhost".equals(host_str)) {
            host_str = tenant_standalone_hostname;
        }


        // Only the first matching row is used, so each domain name is expected to map to one
        // tenant URL.
        String query = "SELECT  TENANT_DB_URL from tenant_info where TENANT_DOMAIN_NAME" + "=?";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = dbConnection.prepareStatement(query);
            stmt.setString(1, host_str);

            System.out.println("query=" + query);
            rs = stmt.executeQuery();
            if (rs.next()) {
                String tenant_db_url = rs.getString("TENANT_DB_URL");
                System.out.println("tenant_db_url=" + tenant_db_url);
                con = driver.connect(tenant_db_url, props);
            } else {
                // An unknown host throws rather than returning null; con can still be null if the
                // driver rejects the tenant URL.
                throw new Exception("Unable to get the tenant_db_url for host_str : " + host_str);
            }

        } catch (Exception ex) {
            throw ex;
        } finally {
            // The base connection is closed on both success and failure. Only the tenant
            // connection is returned, and the caller must close it.
            if (dbConnection != null) {
                try {
                    dbConnection.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return con;
    }


}
