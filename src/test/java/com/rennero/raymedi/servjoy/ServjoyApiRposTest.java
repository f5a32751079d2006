/*
 * Exercises the restaurant JSON API under /api/v1: guest sessions are opened, moved to another
 * table and cancelled, kitchen tickets (KOTs) are posted and billed, item stock is read after a
 * KOT, and sessions are merged. setUp seeds three tables, one employee and two items with stock
 * before any test runs. Each test then opens its own guest sessions over HTTP. call asserts the
 * status, using the body as the message, and parses the body as JSON; kot builds a one-item ticket
 * body.
 */
package com.rennero.raymedi.servjoy;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

/** The restaurant (ServJoy) api of the RPOS app on the SQL Server stand-in: guest sessions, KOTs, KOT bills, item stock. */
public class ServjoyApiRposTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @BeforeClass
    public static void setUp() throws Exception {
        AppServer.start();
        SetupConfig.connection_standalone = true;
        Connection con = DatabaseUtil.getConnection();
        try {
            // The 2001 to 2003 ids seeded here are the ids the requests below send as tableId,
            // employeeId, waiterId and itemId.
            DatabaseUtil.executeUpdate(con, "insert into MED_TABLE_MAST (MTM_TABLE_ID, MTM_TABLE_NAME) values (2001, 'T1'), (2002, 'T2'), (2003, 'T3')");
            DatabaseUtil.executeUpdate(con, "insert into RSM_EMPLOYEE_MASTER (REM_EMP_ID, REM_EMP_USERID, REM_FULLNAME) values (2001, 'waiter', 'Waiter One')");
            DatabaseUtil.executeUpdate(con, "insert into MED_ITEM_HDR (MIH_ITEM_CODE, MIH_ITEM_NAME) values (2001, 'Idli'), (2002, 'Dosa')");
            // Item 2001 starts with 20 in stock, which the KOT test reduces by 3.
            DatabaseUtil.executeUpdate(con, "insert into MED_ITEM_DTL (MID_ITEM_CODE, MID_BATCH_NO, MID_BAL_STOCK) values (2001, 'B1', 20), (2002, 'B1', 9)");
        } finally {
            // Closed and reset even if a seed insert fails, so the HTTP calls that follow do not
            // run with the standalone flag set.
            con.close();
            SetupConfig.connection_standalone = false;
        }
    }

    private static JsonNode call(String method, String path, String body, int expectedStatus) throws Exception {
        AppServer.Reply reply = AppServer.call(method, "/api/v1/" + path, "application/json", body);
        assertEquals(reply.body, expectedStatus, reply.status);
        return JSON.readTree(reply.body);
    }

    private static int openGuestSession(int table) throws Exception {
        // Opening a session for 2 covers must answer 201; the new session's id is taken from the
        // reply.
        return call("POST", "guestSessions", "{\"guestSession\":{\"tableId\":" + table + ",\"employeeId\":2001,\"waiterId\":2001,\"covers\":2}}", 201)
                .get("guestSession").get("id").asInt();
    }

    private static JsonNode guestSession(int id) throws Exception {
        return call("GET", "guestSessions/" + id, null, 200).get("guestSession");
    }

    /**
     * The ticket's tableId is always 2003, whatever the session's table. itemPrice is 40, so 2
     * items come to 80.
     */
    private static String kot(int session, int item, int qty) {
        return "{\"kitchenTicket\":{\"sessionId\":" + session + ",\"tableId\":2003,\"employeeId\":2001,\"covers\":2,\"waiterId\":2001,"
                + "\"type\":\"DINE IN\",\"kitchenNote\":\"less spicy\",\"kotStatus\":\"N\",\"items\":[{\"itemId\":" + item + ",\"itemQty\":" + qty
                + ",\"itemPrice\":40,\"itemRemarks\":\"\",\"itemIsCombo\":\"No\",\"hasModifiers\":\"No\",\"sno\":1,\"itemShare\":\"\","
                + "\"itemPriority\":\"\",\"itemStatus\":\"N\",\"itemOldQty\":0}],\"comboCollections\":[],\"modifiers\":[]}}";
    }

    @Test
    public void guestSessionOpensShiftsTableAndCancels() throws Exception {
        int id = openGuestSession(2001);
        // "A" is the status of an open session.
        assertEquals("A", guestSession(id).get("status").asText());

        call("PUT", "guestSessions/" + id, "{\"guestSession\":{\"id\":" + id + ",\"status\":\"A\",\"tableId\":2002,\"tableName\":\"T2\","
                + "\"employeeName\":\"Waiter One\"}}", 200);
        assertEquals("T2", guestSession(id).get("tableName").asText());

        // A session with no KOTs can be cancelled, and then reports "C".
        call("PUT", "guestSessions/" + id, "{\"guestSession\":{\"id\":" + id + ",\"status\":\"C\"}}", 200);
        assertEquals("C", guestSession(id).get("status").asText());
    }

    @Test
    public void kitchenTicketAndItsBillAreSaved() throws Exception {
        int id = openGuestSession(2003);
        int kotNo = call("POST", "kitchenTickets", kot(id, 2001, 3), 201).get("kitchenTicket").get("id").asInt();
        JsonNode session = guestSession(id);
        assertEquals(1, session.get("kotCount").asInt());
        Thread.sleep(1000); // the stock is taken as of the current whole second
        // 20 seeded for item 2001 minus the 3 on the ticket gives 17.
        assertEquals(17, call("GET", "itemsStock/2001", null, 200).get("itemsStock").get("stock").asInt());

        // a session with KOTs is not cancelled
        call("PUT", "guestSessions/" + id, "{\"guestSession\":{\"id\":" + id + ",\"status\":\"C\"}}", 200);
        // The cancel request still answers 200, but the session with a KOT stays "A".
        assertEquals("A", guestSession(id).get("status").asText());

        // The bill names the session's orderNumber and the KOT number. Its kotsno 1 matches the
        // ticket item's sno 1.
        String bill = call("POST", "kotBills", "{\"kotBill\":{\"orderNumber\":" + session.get("orderNumber").asInt() + ",\"employeeId\":2001,"
                + "\"date\":\"" + java.time.LocalDate.now() + "\",\"remarks\":\"table 3\",\"discountId\":0,\"discountPercentage\":0,"
                + "\"discountAmount\":0,\"items\":[{\"kitchenTicketId\":" + kotNo + ",\"itemId\":2001,\"kotsno\":1,\"itemIsCombo\":\"No\","
                + "\"hasModifiers\":\"No\",\"type\":\"DINE IN\",\"offerIds\":\"\"}]}}", 201).get("kotBill").get("id").asText();
        assertEquals(bill, guestSession(id).get("billNumber").asText());
        // Billing stores the bill number on the session and sets its status to "B".
        assertEquals("B", guestSession(id).get("status").asText());

        // A further KOT on a billed session is refused with 400 and error code 1001.
        JsonNode refused = call("POST", "kitchenTickets", kot(id, 2001, 1), 400);
        assertEquals(1001, refused.get("error").get("code").asInt());
    }

    @Test
    public void guestSessionsAreMerged() throws Exception {
        int into = openGuestSession(2001);
        int merged = openGuestSession(2002);
        call("POST", "kitchenTickets", kot(merged, 2002, 2), 201);

        // Merging sets the merged session to "M" and moves its KOT into the target: kotCount 1 and
        // a total of 2 × 40 = 80.
        call("PUT", "mergeGuestSessions/" + into, "{\"mergeGuestSession\":{\"id\":" + into + ",\"mergeList\":[{\"mergeId\":" + merged + "}]}}", 200);
        assertEquals("M", guestSession(merged).get("status").asText());
        assertEquals(1, guestSession(into).get("kotCount").asInt());
        assertEquals(80, guestSession(into).get("totalValue").asInt());
    }
}
