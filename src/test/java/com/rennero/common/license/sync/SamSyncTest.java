/*
 * Runs the role-sync and employee-diff-sync jobs through the app's own Quartz scheduler against
 * the SamStandIn server, then checks what each leaves in the database and in the server's request
 * log. Setup starts the server before the app and then sets the sync URL to it. The test clears
 * the licence, role and employee-sync tables and seeds one active employee row for the diff job.
 * runJob fires a job once and blocks until the scheduler has started and finished it.
 */
package com.rennero.common.license.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import com.rennero.common.license.sync.job.SAMSyncJob;
import com.rennero.common.license.sync.util.SAMSyncUtil;
import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.Commands;
import com.rennero.raymedi.common.util.CommonUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;

import sam.SamStandIn;

/** SAMSyncJob run by the scheduler against the SAM sync stand-in (roles from stubs/sam/roles.txt). */
public class SamSyncTest {

    private static SamStandIn sam;

    @BeforeClass
    public static void startSam() throws Exception {
        sam = new SamStandIn(0, "stubs/sam/roles.txt");
        sam.start();
        AppServer.start();
        // Set after AppServer.start, so this value replaces any URL set during start-up.
        SAMSyncUtil.setSAMServerUrl("http://localhost:" + sam.getPort());
    }

    @AfterClass
    public static void stopSam() {
        sam.stop();
    }

    @Test
    public void rolesAreSyncedAndEmployeesWaitForTheLicence() throws Exception {
        try (Connection c = Commands.connect();
             Statement s = c.createStatement()) {
            s.executeUpdate("delete from license_properties");
            s.executeUpdate("delete from mygofrugal_roles");
            s.executeUpdate("delete from sam_employee_sync");
            s.executeUpdate("delete from view_employee_samsync");
            s.executeUpdate("insert into view_employee_samsync (USER_ID, USER_NAME, USER_LOGIN_ID, MOBILE, EMAIL, STATUS, MAPPED_OUTLETS, USER_ROLE_ID)"
                    + " values (1, 'Asha', 'asha', '9800000001', 'asha@example.com', 'A', '1,2', '1')");

            runJob(SAMSyncJob.ROLE_SYNC_JOBNAME);
            // The role with id '2' and the name Store Manager is expected to come from the roles
            // file the server was started with.
            try (ResultSet rs = s.executeQuery("select MYGR_ROLENAME from mygofrugal_roles where MYGR_ROLEID = '2'")) {
                assertTrue(rs.next());
                assertEquals("Store Manager", rs.getString(1));
            }

            // the customer id sent with the employees comes from the licence (CONTACT_ID): with none, nothing is posted
            runJob(SAMSyncJob.DIFF_EMPSYNC_JOBNAME);
            assertFalse(sam.requests().toString(), sam.requests().stream().anyMatch(r -> r.contains("post_pos_users")));
            try (ResultSet rs = s.executeQuery("select count(*) from sam_employee_sync")) {
                rs.next();
                assertEquals(0, rs.getInt(1));
            }
            // No EMPLOYEE_SYNC_LOCK row may remain after the job, whether or not the job took one.
            try (ResultSet rs = s.executeQuery("select count(*) from project_properties where PROP_NAME = 'EMPLOYEE_SYNC_LOCK'")) {
                rs.next();
                assertEquals(0, rs.getInt(1));
            }
        }
    }

    /** Fires the job the app scheduled at start-up and waits until the scheduler has run it. */
    private static void runJob(String jobName) throws Exception {
        Scheduler scheduler = CommonUtil.getScheduler();
        // The app must have scheduled the job at start-up under this name in the DEFAULT group, or
        // the test fails at once.
        JobKey key = new JobKey(jobName, "DEFAULT");
        assertTrue(scheduler.checkExists(key));
        scheduler.triggerJob(key);
        // Waits up to 60 seconds, polling every 100 ms. It returns only after it has seen the job
        // running and then not running, so a job that is never seen running ends in the
        // AssertionError.
        long end = System.currentTimeMillis() + 60000;
        boolean started = false;
        while (System.currentTimeMillis() < end) {
            boolean running = false;
            for (JobExecutionContext context : scheduler.getCurrentlyExecutingJobs()) {
                running |= context.getJobDetail().getKey().equals(key);
            }
            if (started && !running) {
                return;
            }
            started |= running;
            Thread.sleep(100);
        }
        throw new AssertionError(jobName + " did not run");
    }
}
