/*
 * Exercises the QSR REST endpoints under /api/v1 through AppServer and checks both the JSON
 * replies and the rows they leave behind. A one-time setup seeds four employees, two stores of
 * company 77 with receipt templates, an employee-to-store link and an order type. Each test then
 * creates registers, opens and closes sessions, records cash or posts sales with its own register
 * key and cashier, so no two tests share a session. Database reads go through DatabaseUtil, with
 * SetupConfig.connection_standalone switched on only for the read and always reset to false in a
 * finally block.
 */
package com.rennero.qsr;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

/** The QSR api of the RPOS app (app-rpos/api) on the SQL Server stand-in: locations, registers, sessions, cash, sales. */
public class QsrApiRposTest {

    /**
     * One Jackson ObjectMapper is shared by all calls and only parses reply bodies into trees.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Tax settings sent in every sale as configDetails, a JSON string nested inside the JSON body.
     * Its quotes are therefore escaped twice: the Java \\\" becomes \" in the outer JSON, which
     * decodes to a plain quote in the inner string.
     */
    private static final String CONFIG = "{\\\"Calc_Vat_on_Service_Tax\\\":0,\\\"Calc_Vat_on_Service_Charge\\\":0,"
            + "\\\"InclusiveServiceTax\\\":\\\"0\\\",\\\"m_ID_withouttax\\\":1,\\\"m_CD_withtax\\\":0}";

    /**
     * Runs once before all tests: it starts the server and inserts reference rows. Employee 1001
     * is linked to store 1001 only, and template 12 belongs to store 1002, which the locations
     * test relies on.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        AppServer.start();
        // The flag is set only around the inserts and reset in finally, even when an insert
        // throws.
        SetupConfig.connection_standalone = true;
        Connection con = DatabaseUtil.getConnection();
        try {
            DatabaseUtil.executeUpdate(con, "insert into RSM_EMPLOYEE_MASTER (REM_EMP_ID, REM_EMP_USERID, REM_FULLNAME) values"
                    + " (1001, 'qsr1', 'Cashier One'), (1002, 'qsr2', 'Cashier Two'), (1003, 'qsr3', 'Cashier Three'), (1004, 'qsr4', 'Cashier Four')");
            DatabaseUtil.executeUpdate(con, "insert into CHAIN_MASTER (ID, CM_NAME, CM_CITY, CM_COMPANY_ID, CM_OFFSET) values"
                    + " (1001, 'Store One', 'Chennai', 77, '+05:30'), (1002, 'Store Two', 'Madurai', 77, '+05:30')");
            DatabaseUtil.executeUpdate(con, "insert into RSM_EMPLOYEE_LOCATION values (1001, 1001)");
            DatabaseUtil.executeUpdate(con, "insert into LOCATION_TEMPLATES (TEMPLATE_ID, NAME, LOCATION_ID, PROFILE_TYPE) values"
                    + " (11, 'Receipt 80mm', 1001, 'RECEIPT'), (12, 'Other store', 1002, 'RECEIPT')");
            DatabaseUtil.executeUpdate(con, "insert into MED_ORDER_TYPE (MOT_ID, MOT_NAME) values (1001, 'Take Away')");
        } finally {
            con.close();
            SetupConfig.connection_standalone = false;
        }
    }

    /**
     * Prefixes the path with /api/v1/, asserts the status with the body as failure message, and
     * parses the body as JSON.
     */
    private static JsonNode call(String method, String path, String body, int expectedStatus) throws Exception {
        AppServer.Reply reply = AppServer.call(method, "/api/v1/" + path, "application/json", body);
        assertEquals(reply.body, expectedStatus, reply.status);
        return JSON.readTree(reply.body);
    }

    /**
     * Fetches a single value as text through DatabaseUtil.getString with the standalone flag set.
     * Amounts come back with two decimals, such as 500.00, and the tests compare them as strings.
     */
    private static String value(String query) throws Exception {
        SetupConfig.connection_standalone = true;
        try {
            return DatabaseUtil.getString(query);
        } finally {
            SetupConfig.connection_standalone = false;
        }
    }

    /**
     * Creates a register for product RQ in store 1001 and returns its id. Posting the same key
     * again still answers 201 with the existing id, as the register test checks.
     */
    private static int register(String key) throws Exception {
        return call("POST", "registers?product=RQ", "{\"register\":{\"registerKey\":\"" + key + "\",\"status\":\"N\",\"locationId\":1001}}", 201)
                .get("register").get("id").asInt();
    }

    /**
     * Opens a session with 500 opening cash, which is stored as the detail row with MSD_DENOM_TYPE
     * 1.
     */
    private static int openSession(int register, String user) throws Exception {
        return call("POST", "sessions", "{\"session\":{\"registerId\":" + register + ",\"userName\":\"" + user
                + "\",\"locationId\":1001,\"openingCash\":500}}", 201).get("session").get("id").asInt();
    }

    /**
     * Builds the body that closes a session; the actual cash lands in the detail row with
     * MSD_DENOM_TYPE 4.
     */
    private static String closeSession(int session, int register, String user, int actualCash) {
        return "{\"session\":{\"id\":" + session + ",\"registerId\":" + register + ",\"userName\":\"" + user
                + "\",\"locationId\":1001,\"actualCash\":" + actualCash + "}}";
    }

    @Test
    public void locationsOfAUserWithReceiptTemplates() throws Exception {
        // Only store 1001 comes back because employee 1001 is linked to it alone, and its receipt
        // templates exclude template 12 of store 1002.
        JsonNode locations = call("GET", "locations?userId=1001", null, 200).get("locations");
        assertEquals(1, locations.size());
        assertEquals("Store One", locations.get(0).get("name").asText());
        assertEquals("+05:30", locations.get(0).get("offset").asText());
        assertEquals("Receipt 80mm", locations.get(0).get("receiptTemplate").get(0).get("name").asText());
        assertEquals(1, locations.get(0).get("receiptTemplate").size());
    }

    @Test
    public void registerIsCreatedFoundByKeyAndUpdated() throws Exception {
        int id = register("KEY-A");
        assertEquals(id, register("KEY-A"));
        // RQ register codes are numbered by count: the new register's CN_CTR_CODE equals RQ
        // followed by the number of RQ codes, so the third such register gets RQ3.
        assertEquals("RQ" + value("select count(*) from COUNTER_NAME where CN_CTR_CODE like 'RQ%'"),
                value("select CN_CTR_CODE from COUNTER_NAME where TSID = " + id));
        call("PUT", "registers/" + id, "{\"register\":{\"id\":" + id + ",\"name\":\"FRONT-1\",\"description\":\"Front counter\"}}", 200);
        assertEquals("Front counter", call("GET", "registers/" + id, null, 200).get("register").get("description").asText());
        // another product numbers its registers by its own codes
        int other = call("POST", "registers?product=RK", "{\"register\":{\"registerKey\":\"KEY-K\",\"status\":\"N\",\"locationId\":1001}}", 201)
                .get("register").get("id").asInt();
        // No RK register exists before this one, so its first code is RK1.
        assertEquals("RK1", value("select CN_CTR_CODE from COUNTER_NAME where TSID = " + other));

        // Without a locationId the create is refused with 400 and error code 1009.
        JsonNode refused = call("POST", "registers?product=RQ", "{\"register\":{\"registerKey\":\"KEY-B\",\"name\":\"X\",\"status\":\"N\"}}", 400);
        assertEquals(1009, refused.get("error").get("code").asInt());
    }

    @Test
    public void sessionOpensOnceAndClosesWithActualCash() throws Exception {
        int register = register("KEY-S");
        int session = openSession(register, "qsr1");
        assertEquals("500.00", value("select MSD_AMOUNT from MED_SESSION_DTL where MSD_ID = " + session + " and MSD_DENOM_TYPE = 1"));

        // A second open on the same register is refused while the first session is open, even for
        // another user.
        JsonNode second = call("POST", "sessions", "{\"session\":{\"registerId\":" + register
                + ",\"userName\":\"qsr2\",\"locationId\":1001,\"openingCash\":0}}", 400);
        assertEquals("Session is already opened for this register, cannot create new session",
                second.get("error").get("description").asText());
        // A negative actual cash is refused, and error.field names the rejected input.
        JsonNode negative = call("PUT", "sessions/" + session, closeSession(session, register, "qsr1", -5), 400);
        assertEquals("actualCash", negative.get("error").get("field").asText());

        // After the close the session reports status 1.
        call("PUT", "sessions/" + session, closeSession(session, register, "qsr1", 650), 200);
        assertEquals(1, call("GET", "sessions/" + session, null, 200).get("session").get("status").asInt());
        assertEquals("650.00", value("select MSD_AMOUNT from MED_SESSION_DTL where MSD_ID = " + session + " and MSD_DENOM_TYPE = 4"));
        // listagg joins the audit statuses for key SM-<session> in MAT_ID order, so one creation
        // followed by one edit reads NEW,EDIT.
        assertEquals("NEW,EDIT", value("select listagg(MAT_STATUS, ',') within group (order by MAT_ID) from MED_AUDIT_TRAIL where MAT_REF_KEY = 'SM-" + session + "'"));
    }

    @Test
    public void cashInAndOutOnlyOnAnOpenSession() throws Exception {
        int register = register("KEY-C");
        int session = openSession(register, "qsr2");
        // Type 3 is a cash-in; its amount lands in the detail row with MSD_DENOM_TYPE 3.
        String cashIn = "{\"sessionCashTransaction\":{\"sessionId\":" + session + ",\"type\":3,\"amount\":100,\"locationId\":1001}}";
        call("POST", "sessionCashTransactions", cashIn, 201);
        assertEquals("100.00", value("select MSD_AMOUNT from MED_SESSION_DTL where MSD_ID = " + session + " and MSD_DENOM_TYPE = 3"));

        call("PUT", "sessions/" + session, closeSession(session, register, "qsr2", 600), 200);
        // The same cash-in after the close is refused, with sessionId named as the failing field.
        JsonNode refused = call("POST", "sessionCashTransactions", cashIn, 400);
        assertEquals("sessionId", refused.get("error").get("field").asText());
    }

    /**
     * Builds one sale: two burgers at 50 make 100, plus 5 GST gives 105. With payments it pays 110
     * in cash and records 5 as CASHEXCESS; without payments the array is left out entirely.
     * SALES-1 is the name the sales test gives its register.
     */
    private static String sale(String clientUID, int session, boolean payments) {
        return "{\"clientUID\":\"" + clientUID + "\",\"sessionId\":" + session + ",\"registerName\":\"SALES-1\",\"locationId\":1001,"
                + "\"userId\":1003,\"orderTypeId\":1001,\"taxType\":false,\"totalAmount\":105,\"roundOffAmount\":0,"
                + "\"totalDiscountAmount\":0,\"totalItemDiscountAmount\":0,\"configDetails\":\"" + CONFIG + "\","
                + "\"items\":[{\"id\":1001,\"rowNo\":1,\"name\":\"Burger\",\"quantity\":2,\"salePrice\":50,\"amount\":105,\"cost\":30,"
                + "\"discountAmount\":0,\"billDiscountAmount\":0,\"billDiscountPercentage\":0,\"totalInclusiveTax\":5,"
                + "\"inclusiveTax\":false,\"serviceTaxAmount\":0}],"
                + "\"itemTaxes\":[{\"rowNo\":1,\"taxType\":\"GST\",\"percentage\":5,\"amount\":5}],"
                + "\"taxes\":[{\"taxType\":\"GST\",\"name\":\"GST 5%\",\"percentage\":5,\"amount\":5}]"
                + (payments ? ",\"payments\":[{\"paymentType\":\"CASH\",\"paymentId\":1,\"amount\":110},"
                        + "{\"paymentType\":\"CASHEXCESS\",\"amount\":5}]" : "") + "}";
    }

    @Test
    public void salesAreSavedWithTheirTaxesOnceByClientUID() throws Exception {
        int register = register("KEY-P");
        call("PUT", "registers/" + register, "{\"register\":{\"id\":" + register + ",\"name\":\"SALES-1\"}}", 200);
        int session = openSession(register, "qsr3");

        // The header holds the 5 VAT, and profit 40.00 is the 100 before tax less 2 units at cost
        // 30. The cash balance of 5.00 is the 110 paid less the 105 total. No row is left in
        // TEMP_MED_BILL_HDR.
        int bill = call("POST", "sales", "{\"sale\":" + sale("SALE-1", session, true) + "}", 201).get("sale").get("id").asInt();
        String hdr = " from MED_BILL_HDR where MBH_BILL_NO = '" + bill + "'";
        assertEquals("SALE-1", value("select MBH_CLIENTUID" + hdr));
        assertEquals("5.00", value("select MBH_VAT_AMOUNT" + hdr));
        assertEquals("40.00", value("select MBH_PROFIT" + hdr));
        assertEquals("5.00", value("select MBD_VAT_AMOUNT from MED_BILL_DTL where MBD_BILL_NO = '" + bill + "'"));
        assertEquals("5.00", value("select MBPD_BALANCE from MED_BILL_PAY_DTL where MBPD_BILL_NO = '" + bill + "' and MBPD_PAY_TYPE = 'CASH'"));
        assertEquals("0", value("select count(*) from TEMP_MED_BILL_HDR"));

        // A sales array saves each of its sales. With three bills now in the session, the
        // register's CN_START_SEQ has moved on to 4.
        JsonNode several = call("POST", "sales", "{\"sales\":[" + sale("SALE-2", session, true) + "," + sale("SALE-3", session, true) + "]}", 201);
        assertEquals(2, several.get("sales").size());
        assertEquals("3", value("select count(*) from MED_BILL_HDR where MBH_SESS_ID = " + session));
        assertEquals("4", value("select CN_START_SEQ from COUNTER_NAME where TSID = " + register));

        // Reposting client UID SALE-1 is refused with code 1008.
        JsonNode duplicate = call("POST", "sales", "{\"sale\":" + sale("SALE-1", session, true) + "}", 400);
        assertEquals(1008, duplicate.get("error").get("code").asInt());
        // a sale without payments is not saved: the product answers its internal error
        JsonNode noPayments = call("POST", "sales", "{\"sale\":" + sale("SALE-4", session, false) + "}", 500);
        assertEquals(5000, noPayments.get("error").get("code").asInt());
        // Still 3: neither the duplicate nor the sale without payments added a header.
        assertEquals("3", value("select count(*) from MED_BILL_HDR where MBH_SESS_ID = " + session));
    }

    @Test
    public void saleWhoseItemsCarryNoServiceTaxAmountIsSaved() throws Exception {
        int register = register("KEY-T");
        call("PUT", "registers/" + register, "{\"register\":{\"id\":" + register + ",\"name\":\"SALES-2\"}}", 200);
        int session = openSession(register, "qsr4");
        // Removes serviceTaxAmount from the item and points the sale at register SALES-2; the line
        // VAT is still expected to be 5.00.
        String sale = sale("SALE-T1", session, true).replace("SALES-1", "SALES-2").replace(",\"serviceTaxAmount\":0", "");
        int bill = call("POST", "sales", "{\"sale\":" + sale + "}", 201).get("sale").get("id").asInt();
        assertEquals("5.00", value("select MBD_VAT_AMOUNT from MED_BILL_DTL where MBD_BILL_NO = '" + bill + "'"));
    }
}
