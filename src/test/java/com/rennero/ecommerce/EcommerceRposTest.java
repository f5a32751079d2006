/*
 * Seeds a matrix item (501, with two size/colour batches), a plain item (601, with one dated
 * batch) and two HQ web-service method rows, then re-runs two servlet inits. The tests call the
 * stock look-up and HQ web-service endpoints over HTTP and compare the JSON, XML or messages
 * returned. Every outlet URL is set to the app's own base, which is why both outlets are expected
 * to report the same stock. The standalone connection flag is on only while seeding and is reset
 * in finally.
 */
package com.rennero.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.common.fw.ws.servlet.CommWSMethodLoadServlet;
import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;

import java.net.URLEncoder;
import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

/** The e-commerce stock look-up and the HQ web service of the RPOS app, on the SQL Server stand-in. */
public class EcommerceRposTest {

    private static final String JSON = "application/json";

    @BeforeClass
    public static void setUp() throws Exception {
        // start returns the base URL the app is reachable at, and that URL is written into
        // SLA_OUTLETS below.
        String base = AppServer.start();
        // rows written from the test thread go straight to the database named in db_config.ini (the same stand-in)
        SetupConfig.connection_standalone = true;
        Connection con = DatabaseUtil.getConnection();
        try {
            // both outlets' servers are this app
            DatabaseUtil.executeUpdate(con, "update SLA_OUTLETS set DOMAIN_URL = '" + base + "'");
            DatabaseUtil.executeUpdate(con, "insert into MED_ITEM_HDR (MIH_ITEM_CODE, MIH_ITEM_NAME, MIH_PRODTYPE, MIH_MITEM_TYPE) values (501, 'Tee', 1, 2)");
            // For vertical 2 the category headers name Cat1 Size and Cat2 Colour, which the
            // categories call is expected to return for item 501.
            DatabaseUtil.executeUpdate(con, "insert into MED_CATEGORY_HDR values (2, 'MIH_CATEGORY_1', 'Size'), (2, 'MIH_CATEGORY_2', 'Colour')");
            DatabaseUtil.executeUpdate(con, "insert into MED_CATEGORY_DTL (MCD_CAT_CODE, MCD_CAT_ANAME, MCD_CAT_NAME) values (5011, 'MIH_CATEGORY_1', 'L'), (5012, 'MIH_CATEGORY_2', 'Red'),"
                    + " (5013, 'MIH_CATEGORY_1', 'XL')");
            DatabaseUtil.executeUpdate(con, "insert into MED_CATEGORY_DTL_MATRIX values (501, 'MIH_CATEGORY_1', 5011), (501, 'MIH_CATEGORY_2', 5012),"
                    + " (501, 'MIH_CATEGORY_1', 5013)");
            // Batch B7 is L/Red with stock 7, MRP 100 and rate 90, while B8 is XL/Red with stock
            // 3, so a filter of Cat1=L and Cat2=Red should leave only B7.
            DatabaseUtil.executeUpdate(con, "insert into MED_ITEM_DTL (MID_ITEM_CODE, MID_BATCH_NO, MID_BAL_STOCK, MID_MRP, MID_MAX_RATE, MID_CAT1, MID_CAT2)"
                    + " values (501, 'B7', 7, 100, 90, 5011, 5012), (501, 'B8', 3, 120, 110, 5013, 5012)");
            DatabaseUtil.executeUpdate(con, "insert into MED_ITEM_HDR (MIH_ITEM_CODE, MIH_ITEM_NAME) values (601, 'Soap')");
            DatabaseUtil.executeUpdate(con, "insert into MED_ITEM_DTL (MID_ITEM_CODE, MID_BATCH_NO, MID_EXPIRY_DT, MID_BAL_STOCK, MID_MRP, MID_MAX_RATE)"
                    + " values (601, 'S1', '2030-01-31', 12, 40, 35)");
            // Calling type 1 stores a query whose $id is filled from the request param. The
            // doubled quotes are SQL escapes, so the stored text ends in OUTLET_ID = '$id'.
            DatabaseUtil.executeUpdate(con, "insert into COMM_WS_METHOD_INFO (WS_METHOD_NAME, CALLING_TYPE, SQL_QUERY) values"
                    + " ('outletName', '1', 'select OUTLET_NAME from SLA_OUTLETS where OUTLET_ID = ''$id''')");
            // Calling type 2 names a class and a method, here GreetingWSMethod.greet, which reads
            // the posted name from its wsparam map.
            DatabaseUtil.executeUpdate(con, "insert into COMM_WS_METHOD_INFO (WS_METHOD_NAME, CALLING_TYPE, CLASS_NAME, METHOD_NAME) values"
                    + " ('greet', '2', 'com.rennero.ecommerce.GreetingWSMethod', 'greet')");
            // the start-up loads again, now with these rows
            new InitWebReporterServlet().init();
            new CommWSMethodLoadServlet().init();
        } finally {
            con.close();
            SetupConfig.connection_standalone = false;
        }
    }

    @Test
    public void looksUpOutletsItemsCategoriesAndStock() throws Exception {
        AppServer.Reply r = AppServer.get("/ecom/stockLookUp/getOutlets", "Accept", JSON);
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains("\"outletName\":\"Outlet One\"") && r.body.contains("\"outletName\":\"Outlet Two\""));

        r = AppServer.get("/ecom/stockLookUp/getItems", "Accept", JSON);
        assertTrue(r.body, r.body.contains("\"itemName\":\"Tee\"") && r.body.contains("\"itemId\":\"501\",\"outletName\":\"Local outlet\"")
                && r.body.contains("\"productType\":1,\"verticalId\":2"));

        r = AppServer.get("/ecom/stockLookUp/categories?itemId=501&verticalId=2", "Accept", JSON);
        assertEquals("{\"EcomCategory\":{\"Cat1\":\"Size\",\"Cat2\":\"Colour\"}}", r.body);

        // Of the Cat1 values linked to item 501 (L and XL), the filter value X yields only XL,
        // code 5013.
        r = AppServer.call("POST", "/ecom/stockLookUp/getMatrixCategories?itemId=501", JSON, "{\"Cat1\":\"X\"}", "Accept", JSON);
        assertEquals("{\"categories\":[{\"catName\":\"XL\",\"catCode\":5013}]}", r.body);

        r = AppServer.call("POST", "/ecom/stockLookUp/getOutletStock?itemId=501&productType=matrix&outletName="
                + URLEncoder.encode("Outlet One", "UTF-8") + "&outletName=" + URLEncoder.encode("Outlet Two", "UTF-8"),
                JSON, "{\"Cat1\":\"L\",\"Cat2\":\"Red\"}", "Accept", JSON);
        assertEquals(r.body, 200, r.status);
        for (String outlet : new String[] {"Outlet One", "Outlet Two"}) {
            // Only B7 passes the L/Red filter, giving stock 7, price 90.0 (the value inserted as
            // MID_MAX_RATE) and MRP 100.0. Its expiry cell reads null because no expiry was
            // inserted for it.
            assertTrue(r.body, r.body.contains("{\"itemName\":\"Tee\",\"stock\":7,\"itemId\":\"501\",\"outletName\":\"" + outlet
                    + "\",\"price\":90.0,\"mrp\":100.0,\"batchExpiry\":\"<table><tr><th>Batch Name</th><th>Expiry Date</th><th>Stock</th>"
                    + "<th>MRP</th><th>Selling Price</th></tr><tr><td>B7</td><td>null</td><td>7.000</td><td>100.00</td><td>90.00</td></tr><table>\""));
        }
    }

    @Test
    public void collectsTheStockAndBatchesOfAPlainItemFromEachOutlet() throws Exception {
        AppServer.Reply r = AppServer.call("POST", "/ecom/stockLookUp/getOutletStock?itemId=601&outletName="
                + URLEncoder.encode("Outlet One", "UTF-8") + "&outletName=" + URLEncoder.encode("Outlet Two", "UTF-8"),
                JSON, "{}", "Accept", JSON);
        assertEquals(r.body, 200, r.status);
        for (String outlet : new String[] {"Outlet One", "Outlet Two"}) {
            assertTrue(r.body, r.body.contains("{\"itemName\":\"Soap\",\"stock\":12,\"itemId\":\"601\",\"outletName\":\"" + outlet
                    + "\",\"price\":35.0,\"mrp\":40.0,\"batchExpiry\":\"<table><tr><th>Batch Name</th><th>Expiry Date</th><th>Stock</th>"
                    + "<th>MRP</th><th>Selling Price</th></tr><tr><td>S1</td><td>2030-01-31 00:00:00</td><td>12</td><td>40</td><td>35</td></tr><table>\""));
        }

        r = AppServer.call("POST", "/ecom/stockLookUp/getOutletStock?itemId=699&outletName=" + URLEncoder.encode("Outlet One", "UTF-8"),
                JSON, "{}", "Accept", JSON);
        // Item 699 has no rows, so the outlets list comes back empty and the one requested outlet
        // gets an error naming the code.
        assertEquals("{\"outlets\":[],\"errors\":[{\"name\":\"Outlet One\",\"message\":\"No Items matched with name : 699\"}]}", r.body);
    }

    @Test
    public void runsTheNamedMethodsOfTheHqWebService() throws Exception {
        String param = URLEncoder.encode("{\"id\":\"2\"}", "UTF-8");
        // param is URL-encoded JSON whose id value 2 fills $id, so only the second outlet's name
        // comes back.
        AppServer.Reply r = AppServer.get("/ws/hqwebservice/executejson?method=outletName&param=" + param);
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains("Outlet Two") && !r.body.contains("Outlet One"));

        // The path segment names the method and the JSON body supplies wsparam, so greet answers
        // Hello HQ.
        r = AppServer.call("POST", "/ws/hqwebservice/executejson/greet", JSON, "{\"name\":\"HQ\"}");
        assertEquals("{\"greeting\":\"Hello HQ\"}", r.body);

        r = AppServer.get("/ws/hqwebservice/fetchXML?method=outletName&param=" + param);
        // fetchXML runs the same stored query but renders each row as a Row element holding one
        // element per column.
        assertTrue(r.body, r.body.contains("<Results><Row><OUTLET_NAME>Outlet Two</OUTLET_NAME></Row></Results>"));

        r = AppServer.get("/ws/hqwebservice/executejson?method=nosuch");
        assertEquals("{\"nosuch\": \"invalid signature to invoke.\"}", r.body);
    }
}
