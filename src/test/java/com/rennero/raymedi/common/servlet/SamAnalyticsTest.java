/*
 * Runs SAM_ANALYTICS_JOB once through the application's Quartz scheduler against a SamStandIn
 * server on a free port. It then polls the database until customer C100's last sync date becomes
 * yesterday. Setup points SAM_URL at that server, sets C100's last sync two days back and defines
 * one analytics query. Afterwards the server's request log shows what the job posted.
 */
package com.rennero.raymedi.common.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.Commands;
import com.rennero.raymedi.common.util.CommonUtil;

import org.junit.Test;
import org.quartz.JobKey;

import sam.SamStandIn;

/** The analytics job, run by the scheduler, posts yesterday's figures to the SAM stand-in and keeps the date. */
public class SamAnalyticsTest {

    @Test
    public void postsYesterdayAndStoresTheSyncDate() throws Exception {
        // Port 0 lets the server choose a free port, read back through getPort for SAM_URL.
        SamStandIn sam = new SamStandIn(0, "stubs/sam/roles.txt");
        sam.start();
        String yesterday = LocalDate.now().minusDays(1).toString();
        try (Connection c = Commands.connect();
             Statement s = c.createStatement()) {
            s.executeUpdate("delete from project_properties where PROP_NAME = 'SAM_URL'");
            s.executeUpdate("insert into project_properties (PROP_NAME, PROP_VALUE) values ('SAM_URL', 'http://localhost:" + sam.getPort() + "')");
            s.executeUpdate("delete from connect_sam_analytics");
            s.executeUpdate("insert into connect_sam_analytics values ('C100', 'EMPLOYEES', '" + LocalDate.now().minusDays(2) + "', 'RAYMEDI', '701', 'HQ')");
            s.executeUpdate("delete from SAM_ANALYTICS_MASTER");
            // The job fills in the query's three ? marks; the doubled quotes store 'A' in the SQL
            // text.
            s.executeUpdate("insert into SAM_ANALYTICS_MASTER values ('EMPLOYEES', 'RAYMEDI', "
                    + "'SELECT COUNT(*) AS ACTIVE_EMPLOYEES FROM view_employee_samsync WHERE STATUS = ''A'' AND ? IS NOT NULL AND ? <= ?')");

            // Started before getScheduler is used, so the scheduler and its job are in place.
            AppServer.start();
            CommonUtil.getScheduler().triggerJob(new JobKey("SAM_ANALYTICS_JOB", "DEFAULT"));
            String last = null;
            // Polls every 200 ms for at most 100 rounds, about 20 seconds, and stops as soon as
            // the stored date equals yesterday.
            for (int i = 0; i < 100 && !yesterday.equals(last); i++) {
                Thread.sleep(200);
                try (ResultSet rs = s.executeQuery("select CSA_LAST_SYNC_DATE from connect_sam_analytics where CSA_USER_ID = 'C100'")) {
                    rs.next();
                    last = rs.getString(1);
                }
            }
            assertEquals(yesterday, last);
            String post = sam.requests().get(0);
            assertTrue(post, post.startsWith("POST /service/handle_json_request.php") && post.contains("\"customerId\":\"C100\"")
                    && post.contains("\"date\":\"" + yesterday + "\"") && post.contains("ACTIVE_EMPLOYEES"));
        } finally {
            // Stops the server even when an assertion fails.
            sam.stop();
        }
    }
}
