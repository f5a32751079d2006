package com.rennero.stockmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.stockmanagement.task.InStockTaskProcessorJob;
import com.rennero.stockmanagement.util.StockManagementConfig;

import instock.InStockServer;

import java.sql.Connection;

import org.apache.catalina.Context;
import org.junit.BeforeClass;
import org.junit.Test;

/** The InStock stock management API of the RPOS app, on the SQL Server stand-in, with the InStock server stand-in. */
public class StockManagementRposTest {

    private static final String JSON = "application/json";
    private static final String V1 = "/instock/v1/";

    @BeforeClass
    public static void setUp() throws Exception {
        InStockServer.start(InStockServer.DEFAULT_PORT);
        AppServer.start();
        SetupConfig.connection_standalone = true;
        Connection con = DatabaseUtil.getConnection();
        try {
            // This insert and a few below have no column list, so their values must follow the
            // table's column order.
            DatabaseUtil.executeUpdate(con, "insert into MED_TYPE_MAST values (81, 'Grocery')");
            DatabaseUtil.executeUpdate(con, "insert into MED_CATEGORY_HDR values (81, 'MIH_CATEGORY_3', 'Brand')");
            DatabaseUtil.executeUpdate(con, "insert into MED_CATEGORY_DTL (MCD_CAT_CODE, MCD_CAT_ANAME, MCD_CAT_NAME) values"
                    + " (8101, 'MIH_CATEGORY_3', 'Acme'), (8102, 'MIH_CATEGORY_3', 'Zeta')");
            DatabaseUtil.executeUpdate(con, "insert into RSM_EMPLOYEE_MASTER (REM_EMP_ID, REM_EMP_USERID, REM_FULLNAME) values (81, 'clerk', 'Clerk One')");
            DatabaseUtil.executeUpdate(con, "insert into MED_ITEM_HDR (MIH_ITEM_CODE, MIH_ITEM_NAME, MIH_ITEM_ALIAS) values (801, 'Rice', 'RICE'), (802, 'Dal', 'DAL')");
            // Batch row ids 8011 and 8021 are the ids later requests send as row_id and batch_uid.
            // Stocks start at 10 and 5, and MID_CAT3 links Rice to Acme and Dal to Zeta.
            DatabaseUtil.executeUpdate(con, "insert into MED_ITEM_DTL (MID_ROW_ID, MID_ITEM_CODE, MID_BATCH_NO, MID_BAL_STOCK, MID_MRP, MID_MAX_RATE, MID_EANCODE,"
                    + " MID_CAT3, MID_LOCAID) values (8011, 801, 'R1', 10, 50, 45, '8901', 8101, 1), (8021, 802, 'D1', 5, 80, 75, '8902', 8102, 1)");
            DatabaseUtil.executeUpdate(con, "insert into MED_ITEM_BARCODE values ('U801-1', 8011, 801, 1)");
            DatabaseUtil.executeUpdate(con, "insert into MED_BILL_HDR (MBH_BILL_NO, MBH_BILL_DATE) values ('S801', getdate())");
            DatabaseUtil.executeUpdate(con, "insert into MED_PURCHASE_FORMULA values (1, 'GST', 'GST inclusive', 1), (2, 'VAT', 'VAT exclusive', 0)");
            // The token the auth test sends as X-Auth-Token.
            DatabaseUtil.executeUpdate(con, "insert into mauth_tokens (TOKEN_ID, USER_ID, ROLE) values ('t-81', 'clerk', 526)");
        } finally {
            con.close();
            SetupConfig.connection_standalone = false;
        }
    }

    private static AppServer.Reply send(String method, String path, String body) throws Exception {
        // Every call both sends and accepts JSON, under the /instock/v1/ prefix.
        return AppServer.call(method, V1 + path, JSON, body, "Accept", JSON);
    }

    /**
     * Sets the standalone flag only for one query, so DatabaseUtil reads with the standalone
     * setup. The flag is reset even when the query throws.
     */
    private static String value(String query) throws Exception {
        SetupConfig.connection_standalone = true;
        try {
            return DatabaseUtil.getString(query);
        } finally {
            SetupConfig.connection_standalone = false;
        }
    }

    @Test
    public void statusAnswersAndAuthTokenIsCheckedWhenOn() throws Exception {
        AppServer.Reply r = AppServer.get(V1 + "status", "Accept", JSON);
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains("Application up and running"));

        // props() is shared by all tests, so turning auth on is undone in finally. Otherwise later
        // requests without a token would get 401.
        StockManagementConfig.props().setProperty("auth.enabled", "true");
        try {
            // No token gives 401 and an unknown token gives 401; only the seeded t-81 passes.
            assertEquals(401, AppServer.get(V1 + "status", "Accept", JSON).status);
            r = AppServer.get(V1 + "status", "Accept", JSON, "X-Auth-Token", "no-such-token");
            assertEquals(r.body, 401, r.status);
            r = AppServer.get(V1 + "status", "Accept", JSON, "X-Auth-Token", "t-81");
            assertEquals(r.body, 200, r.status);
        } finally {
            StockManagementConfig.props().setProperty("auth.enabled", "false");
        }
    }

    /**
     * With a pool of 20, connections left by earlier requests would make a later request wait. The
     * timeout turns that into a failure instead of a hang, and 100 calls are well past 20.
     */
    @Test(timeout = 60000)
    public void poolReclaimsTheConnectionsEachRequestLeaves() throws Exception {
        // each request's ScheduleService keeps a connection of the pool of 20
        for (int i = 0; i < 100; i++) {
            assertEquals("call " + i, 200, AppServer.get(V1 + "status", "Accept", JSON).status);
        }
    }

    @Test
    public void stockUpdateSyncAndQueuedAsyncWaitingForTheInStockLicence() throws Exception {
        // Row 8011 holds 10 in stock and is counted as 8 in this record.
        String record = "{\"session_id\": 1, \"item_code\": 801, \"stock_update_request_id\": 9001, \"update_remarks\": \"recount\","
                + " \"product_type_code\": 0, \"vertical_id\": 1, \"batch_wise_data\": [{\"row_id\": 8011, \"item_code\": 801, \"quantity\": 8,"
                + " \"selling_price\": 45, \"mrp\": 50, \"location_id\": 1, \"mfr_batch_number\": \"R1\", \"damaged_quantity\": 0,"
                + " \"pos_damaged_stock\": 0, \"pos_normal_stock\": 10, \"normal_bag_count\": 0, \"inventory_type\": 1}]}";
        AppServer.Reply r = send("POST", "stockupdate", record);
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains("\"transaction_id\""));
        // The synchronous update writes the counted 8 straight into MID_BAL_STOCK, read back with
        // three decimals.
        assertEquals("8.000", value("select MID_BAL_STOCK from MED_ITEM_DTL where MID_ROW_ID = 8011"));

        // The same record under request id 9002 and quantity 7 goes into the async wrapper. It is
        // only queued, so the queue row reads NEW.
        r = send("POST", "stock/update?async=true", "{\"user_id\": \"clerk\", \"discrepancy_records\": ["
                + record.replace("9001", "9002").replace("\"quantity\": 8", "\"quantity\": 7") + "]}");
        assertEquals(r.body, 200, r.status);
        assertEquals("NEW", value("select irq_status from instock_request_queue where irq_instock_req_id = 9002"));
        assertTrue(send("GET", "stock/update/status", null).body.contains("\"complete\":false"));

        // the task job waits for the InStock add-on licence (none on this POS): the queued request stays NEW
        inWebApp();
        new InStockTaskProcessorJob().execute(null);
        assertEquals("NEW", value("select irq_status from instock_request_queue where irq_instock_req_id = 9002"));
    }

    @Test
    public void damagedStockKeepsItsOwnBagCount() throws Exception {
        // The record counts 9 normal and 1 damaged, with bag counts of 4 normal and 1 damaged.
        AppServer.Reply r = send("POST", "stock/update?async=true", "{\"user_id\": \"clerk\", \"discrepancy_records\": [{\"session_id\": 1,"
                + " \"item_code\": 801, \"stock_update_request_id\": 9003, \"product_type_code\": 0, \"vertical_id\": 1, \"batch_wise_data\": [{\"row_id\": 8011,"
                + " \"item_code\": 801, \"quantity\": 9, \"selling_price\": 45, \"mrp\": 50, \"location_id\": 1, \"mfr_batch_number\": \"R1\","
                + " \"damaged_quantity\": 1, \"pos_damaged_stock\": 1, \"pos_normal_stock\": 9, \"normal_bag_count\": 4, \"damaged_bag_count\": 1,"
                + " \"inventory_type\": 1}]}]}");
        assertEquals(r.body, 200, r.status);
        // A count of 2 needs both stock-class rows, class 1 with 4 bags and class 2 with 1 bag. If
        // both kept the same bag count, one of them would not match.
        assertEquals("2", value("select count(*) from temp_instock_counting_data where ticd_update_request_id = 9003"
                + " and ((ticd_stock_class_id = 1 and ticd_bag_count = 4) or (ticd_stock_class_id = 2 and ticd_bag_count = 1))"));
    }

    @Test
    public void categoriesAndPurchaseOrder() throws Exception {
        // Department 81 maps to MIH_CATEGORY_3 through the seeded MED_CATEGORY_HDR row.
        AppServer.Reply r = send("GET", "maincategories?department_code=81", null);
        assertTrue(r.body, r.body.contains("\"main_category_code\":\"MIH_CATEGORY_3\""));
        r = send("POST", "subcategories", "[{\"category_code\": 8101, \"assignee_id\": 81}]");
        assertEquals(r.body, 200, r.status);
        // Only category 8101 was assigned to employee 81, so the list shows Acme with the clerk's
        // name and no Zeta.
        r = send("GET", "subcategories?main_category_code=MIH_CATEGORY_3&assignee_id=81", null);
        assertTrue(r.body, r.body.contains("\"category_name\":\"Acme\"") && r.body.contains("\"assignee_name\":\"Clerk One\"")
                && !r.body.contains("Zeta"));
        r = send("POST", "purchase/raisePO", "{\"poCorrelationId\": \"PO-81\", \"supplierId\": 7, \"poRemarks\": \"weekly\","
                + " \"itemDetails\": [{\"itemCode\": 801, \"uomQty\": 20, \"uomType\": \"BAG\", \"convFactor\": 1, \"costPrice\": 40}]}");
        assertEquals(r.body, 200, r.status);
        // 20 bags × conversion 1 × cost 40 gives a PO value of 800.00.
        assertEquals("800.00", value("select MPH_PO_VALUE from MED_PO_HDR where MPH_REF_NO = 'PO-81'"));
    }

    @Test
    public void invoiceTaxConfigAndPurchaseFormula() throws Exception {
        // A GRN for 3 × 40 = 120 of item 802 under the new batch D2.
        AppServer.Reply r = send("POST", "invoice", "{\"grn_invoice_header\": {\"invoice_no\": \"INV-81\", \"supplier_code\": 7,"
                + " \"invoice_amount\": 120, \"payable_amount\": 120, \"location_id\": 1, \"employee\": \"clerk\", \"print_required\": false},"
                + " \"grn_item_details\": [{\"sl_no\": 1, \"item_code\": 802, \"quantity\": 3, \"cost\": 40, \"mrp\": 80, \"selling_price\": 75,"
                + " \"batch_no\": \"D2\", \"conversion_factor\": 1, \"location_id\": 1, \"inventory_type\": 1, \"net_amount\": 120,"
                + " \"sale_tax_perc\": 0, \"sale_tax_amount\": 0, \"cgst_perc\": 0, \"cgst_amount\": 0, \"sgst_perc\": 0, \"sgst_amount\": 0,"
                + " \"igst_perc\": 0, \"igst_amount\": 0, \"cess_perc\": 0, \"cess_amount\": 0, \"other_charge\": 0, \"gst_code\": 0,"
                + " \"surcharge_perc\": 0, \"surcharge_amount\": 0}]}");
        assertEquals(r.body, 200, r.status);
        // Receiving the invoice creates batch D2 with a stock of 3.
        assertEquals("3.000", value("select MID_BAL_STOCK from MED_ITEM_DTL where MID_ITEM_CODE = 802 and MID_BATCH_NO = 'D2'"));
        // The reply's body is the GRN number stored for invoice INV-81.
        assertTrue(r.body, r.body.contains("\"body\":\"" + value("select MGH_GRN_NO from MED_GRN_HDR where MGH_INVOICE_NO = 'INV-81'") + "\""));

        // Sets supplier 7's formula to id 2. The formula list then reports VAT, id 2, as the
        // default.
        r = send("PUT", "taxconfig", "{\"supplier_code\": 7, \"tax_code\": 2, \"default\": true}");
        assertEquals(r.body, 200, r.status);
        assertEquals("2", value("select MSF_FORMULA_ID from MED_SUPPLIER_FORMULA where MSF_DIST_CODE = 7"));
        r = send("GET", "purchaseformula", null);
        assertTrue(r.body, r.body.contains("{\"default\":true,\"formula_name\":\"VAT\""));
    }

    @Test
    public void itemsStockAnalyticsPriceCheckerAndDevices() throws Exception {
        // With config.main_category 3, productdata reports each item's MID_CAT3 value, 8101 for
        // Rice, as main_category_code.
        assertEquals(200, send("PUT", "configs", "{\"config.main_category\": 3}").status);
        // With page size 1 only one item fits, so item 801 comes back and the reply reports
        // another page.
        AppServer.Reply r = send("GET", "productdata?next_page_key=800&page_size=1", null);
        assertTrue(r.body, r.body.contains("\"item_code\":801") && r.body.contains("\"main_category_code\":8101")
                && r.body.contains("\"next_page_available\":true"));

        // batch_uid "8021" is the row id of Dal's batch; the call records one temp row for it.
        r = send("POST", "itemdetails", "[{\"item_code\": 802, \"batch_uid\": \"8021\", \"start_time\": \"2024-01-01T10:00:00.000+0000\","
                + " \"end_time\": \"2024-01-01T10:05:00.000+0000\"}]");
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains("\"item_code\":802"));
        assertEquals("1", value("select count(*) from temp_instock_item_data where titd_batch_uid = '8021'"));

        r = send("POST", "systemstock", "[801]");
        assertTrue(r.body, r.body.contains("\"item_code\":801"));

        // Today's date comes from the database as yyyy-mm-dd, so it matches the dates the
        // analytics reply holds.
        String today = value("select cast(cast(getdate() as date) as varchar(10))");
        r = send("GET", "analytics/salecount?fromDate=" + today + "&toDate=" + today + "&fromHour=0&toHour=24", null);
        assertTrue(r.body, r.body.contains("\"date\":\"" + today + "\"") && r.body.contains("\"sale_count\":"));

        // timestamp=0 lists items from the start. Rice carries its MID_EANCODE value 8901.
        r = AppServer.get("/instock/pricechecker/v1/items?timestamp=0&page_size=10", "Accept", JSON);
        assertTrue(r.body, r.body.contains("\"itemName\":\"Rice\"") && r.body.contains("\"eanCodes\":[\"8901\"]"));

        // no device licence on this POS: refused
        r = send("POST", "device/register", "{\"device_uuid\": \"d-81\", \"requested_with\": \"InStock\", \"device_model_name\": \"T1\","
                + " \"user_name\": \"clerk\"}");
        // No device licence is seeded, so registration is refused with 402 Payment Required.
        assertEquals(r.body, 402, r.status);
        assertFalse(r.body.contains("SUCCESS"));
    }

    /** Lets this thread reach the app's JNDI DataSource (the stand-in pool), as the app's own threads do. */
    static void inWebApp() {
        // The web app is looked up by its context path, and its loader becomes this thread's
        // context class loader.
        Context context = (Context) AppServer.tomcat.getHost().findChild("/RayMedi_HQ");
        Thread.currentThread().setContextClassLoader(context.getLoader().getClassLoader());
    }
}
