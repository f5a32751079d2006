/*
 * Starts the ControllerStandIn forecourt server once for the class and drives it two ways. FccMain
 * runs a command script while its console output is captured, and FccScheduler runs in child JVMs
 * that write fuel transactions into fuel_details. The scheduler test points fcc_configurations and
 * fcc_stations at this server, then checks that repeated runs insert each transaction id once,
 * including one added between runs.
 */
package com.rennero.fcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.Commands;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;

import forecourt.ControllerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** FccMain and FccScheduler against the forecourt controller stand-in (stubs/forecourt, seed.txt). */
public class FccTest {

    private static ControllerStandIn controller;

    @BeforeClass
    public static void startController() throws Exception {
        controller = new ControllerStandIn(0, new File("stubs/forecourt/seed.txt"));
        controller.start();
    }

    @AfterClass
    public static void stopController() throws Exception {
        controller.stop();
    }

    @Test
    public void mainRunsScript() throws Exception {
        File script = File.createTempFile("fcc", ".txt");
        script.deleteOnExit();
        // The script tries a wrong password before the right one and then asks for transactions 1,
        // 2 and 9, so both ERROR and SUCCESS replies appear in the output.
        Files.write(script.toPath(), Arrays.asList("# test", "connect localhost " + controller.getPort(), "login admin wrong",
                "login admin admin", "stat", "tx-1", "tx-2", "tx-9", "exit"));
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // While main runs, System.out is swapped for a UTF-8 buffer and restored in finally even
        // if main throws. The captured text is then echoed to the real console.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            FccMain.main(new String[]{script.getPath()});
        } finally {
            System.setOut(console);
        }
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        console.print(text);
        assertTrue(text, text.contains("ERROR [OGIN|NACK|Invalid user name or password]"));
        assertTrue(text, text.contains("SUCCESS [login success]"));
        assertTrue(text, text.contains("{ pump: 1,IDLE,1,0.000,0.00,102.50}") && text.contains("{ pump: 2,FILLING,2,12.400,1147.00,92.50}"));
        assertTrue(text, text.contains("txId=100101") && text.contains("txId=200207, txDate=Tue Nov 04 19:01:12"));
        assertTrue(text, text.contains("ERROR [TRX|NACK|Unknown pump 9]"));
    }

    @Test
    public void schedulerInsertsEachTransactionOnce() throws Exception {
        try (Connection c = Commands.connect();
             Statement s = c.createStatement()) {
            s.executeUpdate("delete from fcc_configurations");
            s.executeUpdate("insert into fcc_configurations (HOST, PORT, USER_NAME, PASSWORD) values ('localhost', " + controller.getPort() + ", 'admin', 'admin')");
            s.executeUpdate("delete from fcc_stations");
            s.executeUpdate("insert into fcc_stations (STATION_ID) values ('1'), ('2')");
            // Only the three transaction ids the test asserts on are removed, so other fuel rows
            // are kept.
            s.executeUpdate("delete from fuel_details where TRANSACTION_ID in ('100101', '100102', '200207')");

            runScheduler();
            // A second run over the same controller data must add no duplicates.
            runScheduler();
            assertEquals(1, count(s, "100101"));
            assertEquals(1, count(s, "200207"));

            // Adds transaction 100102 to the controller between runs. The next run must insert it
            // once and leave 100101 at one row.
            controller.apply("tx 1 100102 20251104191500 1 PETROL 4.000 410.00 102.50 0.00 TN02CD5678");
            runScheduler();
            assertEquals(1, count(s, "100101"));
            assertEquals(1, count(s, "100102"));
        }
    }

    @Test
    public void appSchedulesTheJob() throws Exception {
        AppServer.start();
        assertTrue(CommonSchedulerUtil.isJobExists("FccScheduler_Job", "DEFAULT"));
    }

    private static int count(Statement s, String txId) throws Exception {
        try (ResultSet rs = s.executeQuery("select count(*) from fuel_details where TRANSACTION_ID = '" + txId + "'")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** FccScheduler's main (one batch, standalone connection) in its own JVM. */
    private static void runScheduler() throws Exception {
        // The child JVM reuses this JVM's java binary and class path and gets the app path
        // property, which defaults to app. Its output goes to the test console, and a non-zero
        // exit fails the test.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Draymedi.app.path=" + System.getProperty("raymedi.app.path", "app"),
                "com.rennero.fcc.FccScheduler").inheritIO().start();
        assertEquals(0, p.waitFor());
    }
}
