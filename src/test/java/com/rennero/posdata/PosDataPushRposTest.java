package com.rennero.posdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.posdata.core.CustomerOnboardJob;
import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import instock.InStockServer;

import java.sql.Connection;

import org.apache.catalina.Context;
import org.junit.BeforeClass;
import org.junit.Test;

/** The POS data push jobs of the RPOS app towards the InStock server stand-in, on the SQL Server stand-in. */
public class PosDataPushRposTest {

    @BeforeClass
    public static void setUp() throws Exception {
        InStockServer.start(InStockServer.DEFAULT_PORT);
        AppServer.start();
        // The standalone flag is on only while seeding and is reset in the finally, so it does not
        // carry into the calls the tests make through the app.
        SetupConfig.connection_standalone = true;
        Connection con = DatabaseUtil.getConnection();
        try {
            DatabaseUtil.executeUpdate(con, "insert into MED_ITEM_HDR (MIH_ITEM_CODE, MIH_ITEM_NAME) values (851, 'Salt')");
            DatabaseUtil.executeUpdate(con, "insert into MED_ITEM_DTL (MID_ROW_ID, MID_ITEM_CODE, MID_BATCH_NO, MID_BAL_STOCK) values (8511, 851, 'B1', 9)");
            // Employee 852 with role STORE and notification channel 526; 526 is what the employees
            // push must carry as product_code.
            DatabaseUtil.executeUpdate(con, "insert into RSM_EMPLOYEE_MASTER (REM_EMP_ID, REM_EMP_USERID, REM_FULLNAME) values (852, 'clerk2', 'Clerk Two')");
            DatabaseUtil.executeUpdate(con, "insert into RSM_EMPLOYEE_SECURITY_MAP (RESM_ID, RESM_USER_ROLE_ID, RESM_SECURITY_TYPE) values (852, 852, 'STORE')");
            DatabaseUtil.executeUpdate(con, "insert into RSM_NOTIFICATION_CHANNEL values (852, 526)");
            // the InStock add-on, deactivated: not taken as bought
            DatabaseUtil.executeUpdate(con, "insert into med_addon_lic_mast (ADDON_PROD_CODE, ADDON_STATUS) values ('526', 'NO')");
            // batch 8511 counted in the last 10 minutes, and sold meanwhile
            DatabaseUtil.executeUpdate(con, "insert into temp_instock_item_data (titd_item_code, titd_batch_uid, titd_start_time, titd_end_time)"
                    + " values (851, '8511', dateadd(minute, -10, getdate()), getdate())");
            // The bill is five minutes old, inside the ten-minute counting window of batch 8511,
            // so it must show up in the salecount push as S851.
            DatabaseUtil.executeUpdate(con, "insert into MED_BILL_HDR (MBH_BILL_NO, MBH_BILL_DATE) values ('S851', dateadd(minute, -5, getdate()))");
            DatabaseUtil.executeUpdate(con, "insert into MED_BILL_DTL (MBD_BILL_NO, MBD_BILL_SL_NO, MBD_ITEM_CODE, MBD_ITEM_QTY, MBD_BATCH_NO)"
                    + " values ('S851', 1, 851, 2, 'B1')");
        } finally {
            con.close();
            SetupConfig.connection_standalone = false;
        }
        // this thread reaches the app's JNDI DataSource (the stand-in pool), as the app's own threads do
        Context context = (Context) AppServer.tomcat.getHost().findChild("/RayMedi_HQ");
        Thread.currentThread().setContextClassLoader(context.getLoader().getClassLoader());
    }

    @Test
    public void pushPosDataSendsSaleCountsAndEmployeesThenEndsInItsLicenceError() throws Exception {
        // This one GET drives all the pushes; its body holds the final outcome checked last.
        AppServer.Reply r = AppServer.get("/instock/v1/pushposdata", "Accept", "application/json");

        assertTrue(InStockServer.received("/posdata/salecount").stream().anyMatch(s -> s.body.contains("\"transaction_description\":\"S851\"")));
        assertTrue(InStockServer.received("/posdata/employees").stream().anyMatch(s -> s.body.contains("\"full_name\":\"Clerk Two\"")
                && s.body.contains("\"product_code\":526")));
        // The employee sync records SUCCESS on its own even though the whole push ends in the
        // licence error.
        assertEquals("SUCCESS", status("employee_master_ts_value"));
        // the licence-expiry check stays in force: with no InStock licence the push ends in LicenseError (402)
        assertTrue(r.body, r.body.contains("LICENSE_ERROR"));
    }

    @Test
    public void customerOnboardJobWaitsForTheInStockLicence() throws Exception {
        // no InStock add-on licence on this POS: the job does nothing and keeps its trigger
        assertTrue(CustomerOnboardJob.isInstockPurchased().isLeft());
        new CustomerOnboardJob().execute(null);
        assertFalse(InStockServer.received("/posdata/status").stream().anyMatch(s -> s.body.contains("COMPLETED")));
    }

    private static String status(String key) throws Exception {
        SetupConfig.connection_standalone = true;
        try {
            return DatabaseUtil.getString("select pdc_last_sync_status from pos_datapush_config where pdc_name = '" + key + "'");
        } finally {
            SetupConfig.connection_standalone = false;
        }
    }
}
