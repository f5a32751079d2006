/*
 * Checks that DatabaseUtil reaches the MariaDB database in two ways, standalone and through the
 * started web app's JNDI data source, and on each way writes a project property and reads it back.
 * The @Before assumption skips every test unless the configured driver is MySQL. The static
 * SetupConfig.connection_standalone flag chooses the way, so each test sets it and puts it back to
 * false afterwards.
 */
package com.rennero.raymedi.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.rennero.raymedi.AppServer;

import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.catalina.Context;
import org.apache.naming.ContextBindings;
import org.junit.Before;
import org.junit.Test;

/** DatabaseUtil against MariaDB: standalone (dev_help/db_config.ini) and web (JNDI jdbc/mydb of the started app). */
public class DatabaseUtilTest {

    /** The app dir of this run is the MariaDB one (the RPOS run uses the SQL Server stand-in). */
    @Before
    public void mariaDbApp() {
        assumeTrue("MySQL".equalsIgnoreCase(ConnectionUtil.getDBConfigProperty("Database_Driver")));
    }

    /**
     * The value is made unique with nanoTime, so a row left by an earlier run cannot satisfy the
     * check. The property is written and the connection closed first. It is then read back through
     * getProjectProperty and again by a raw select on project_properties, so both lookups must
     * agree.
     */
    private static void writeAndReadBack(String name) throws Exception {
        String value = name + "-" + System.nanoTime();
        Connection con = DatabaseUtil.getConnection();
        try {
            DatabaseUtil.setProjectProperty(con, name, value);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        assertEquals(value, DatabaseUtil.getProjectProperty(name));
        ResultSet rs = DatabaseUtil.getResultSet("select PROP_VALUE from project_properties where PROP_NAME='" + name + "'");
        try {
            assertTrue(rs.next());
            assertEquals(value, rs.getString(1));
        } finally {
            DatabaseUtil.closeResultSet(rs);
        }
    }

    @Test
    public void standaloneConnectionFromDbConfigIni() throws Exception {
        SetupConfig.connection_standalone = true;
        try {
            writeAndReadBack("CORE_TEST_STANDALONE");
            assertEquals("raymedi", ConnectionUtil.db_name);
            assertEquals(ConnectionUtil.MYSQL_TYPE, ConnectionUtil.databaseType);
        } finally {
            SetupConfig.connection_standalone = false;
        }
    }

    @Test
    public void webConnectionFromJndi() throws Exception {
        AppServer.start();
        Context webapp = (Context) AppServer.tomcat.getHost().findChild("/RayMedi_HQ");
        // Binds the web app's naming context to the test thread, so the jdbc/mydb lookup inside
        // DatabaseUtil resolves as it would on a request thread. The finally unbinds it so the
        // binding does not stay on this thread.
        ContextBindings.bindThread(webapp, webapp.getNamingToken());
        try {
            // Forced to false so getConnection takes the JNDI path even if an earlier test left
            // the flag set.
            SetupConfig.connection_standalone = false;
            Connection con = DatabaseUtil.getConnection();
            try {
                // a pooled connection of the container's data source
                assertTrue(con.getClass().getName().startsWith("org.apache.tomcat.dbcp"));
            } finally {
                DatabaseUtil.closeConnection(con);
            }
            writeAndReadBack("CORE_TEST_WEB");
        } finally {
            ContextBindings.unbindThread(webapp, webapp.getNamingToken());
        }
    }
}
