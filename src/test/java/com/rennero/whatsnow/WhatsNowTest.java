/*
 * Drives the report API under /whatsnow through AppServer and sends the app id in a Requested-With
 * header and a token in X-Auth-Token. The test seeds report index, search template, query, sync
 * and token rows, then checks the sync list, template summaries with parameters, the sync list and
 * saved searches. It also confirms that requests without a valid header pair get 403, and that the
 * audit table grows by at least ten rows over the run.
 */
package com.rennero.whatsnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.Commands;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class WhatsNowTest {

    /**
     * The app id sent as Requested-With; the same value is stored as the token's ROLE.
     */
    private static final String APP = "703";
    private static final String TOKEN = "wnow-test-token";

    /**
     * Seeds two index rows with TSID 500 and 5, two search templates bound to query definitions,
     * one sync row and the token for user wnow. It also clears that user's saved searches. Each
     * insert is preceded by a delete of the same ids, so reruns do not clash on keys.
     */
    private static void seed() throws Exception {
        try (Connection con = Commands.connect(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM sr_report_index WHERE SRI_ID IN (9001, 9002)");
            st.executeUpdate("INSERT INTO sr_report_index (SRI_ID, SRI_KEY_TAG, SRI_API, SRI_LABEL, TSID) VALUES (9001, 'item', 'items', 'Item', 500), (9002, 'old', 'olds', 'Old', 5)");
            st.executeUpdate("DELETE FROM sr_report_search WHERE SRS_ID IN (9101, 9102)");
            st.executeUpdate("INSERT INTO sr_report_search (SRS_ID, SRS_TEMPLATE, SRS_REPORT_ID, SRS_QUERY_ID, TSID) VALUES (9101, 'numbers above {:minimum}', 0, 9201, 500), (9102, 'customer {:name}', 0, 9202, 500)");
            st.executeUpdate("DELETE FROM wnow_query_hdr WHERE QUERY_ID IN (9201, 9202)");
            // seq_1_to_60 supplies the numbers 1 to 60. The second query places {:name} inside a
            // quoted literal, so the request parameter ends up within a string.
            st.executeUpdate("INSERT INTO wnow_query_hdr (QUERY_ID, QUERY_DEFN) VALUES (9201, 'select seq as NUM from seq_1_to_60 where seq > {:minimum} order by seq'), (9202, 'select ''{:name}'' as NAME from seq_1_to_60 where seq = 1')");
            st.executeUpdate("DELETE FROM SR_API_SYNC WHERE ID = 9301");
            st.executeUpdate("INSERT INTO SR_API_SYNC (ID, API_NAME, TSID) VALUES (9301, 'items', 777)");
            st.executeUpdate("DELETE FROM SR_USER_SEARCH WHERE USERID = 'wnow'");
            // the app token TokenFactory's database persistence answers for
            st.executeUpdate("DELETE FROM mauth_tokens WHERE TOKEN_ID = '" + TOKEN + "'");
            st.executeUpdate("INSERT INTO mauth_tokens (TOKEN_ID, USER_ID, ROLE) VALUES ('" + TOKEN + "', 'wnow', " + APP + ")");
        }
    }

    /**
     * Counts all audit rows, so the test compares counts before and after instead of absolute
     * numbers.
     */
    private static int audits() throws Exception {
        try (Connection con = Commands.connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM SR_AUDIT_SERVICE")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Every call goes under /whatsnow/ and carries both the app id and the token headers.
     */
    private static AppServer.Reply call(String method, String path, String body) throws Exception {
        return AppServer.call(method, "/whatsnow/" + path, "application/json", body, "Requested-With", APP, "X-Auth-Token", TOKEN);
    }

    @Test
    public void reportApiAnswersBehindTheFilterAndAuditsEachCall() throws Exception {
        AppServer.start();
        seed();
        int before = audits();

        // With timestamp=100, row 9001 (TSID 500) is listed and row 9002 (TSID 5) is not.
        JSONObject sync = new JSONObject(call("GET", "sync?timestamp=100", null).body);
        assertEquals("success", sync.getString("status"));
        String tables = sync.getJSONArray("tables").toString();
        assertTrue(tables, tables.contains("\"id\":\"9001\"") && !tables.contains("\"id\":\"9002\""));

        // minimum=10 matches 11 to 60, which is 50 rows, but only 25 come back, starting at 11,
        // and isRecordExceedsCount marks the cut.
        JSONObject summary = new JSONObject(call("GET", "summary?templateid=9101&minimum=10", null).body);
        JSONArray data = summary.getJSONArray("data");
        assertEquals(25, data.length());
        assertEquals("11", data.getJSONObject(0).getString("NUM"));
        assertTrue(summary.getBoolean("isRecordExceedsCount"));
        // a name with an apostrophe is matched as it is written
        JSONObject named = new JSONObject(call("GET", "summary?templateid=9102&name=O%27Neil", null).body);
        assertEquals("O'Neil", named.getJSONArray("data").getJSONObject(0).getString("NAME"));

        // The sync list carries the seeded TSID 777.
        assertTrue(call("GET", "apiSync", null).body.contains("\"tsid\":\"777\""));

        JSONObject saved = new JSONObject(call("POST", "search", "{\"search\":\"stock of paracetamol\"}").body);
        assertEquals("success", saved.getString("status"));
        // Saving the same text twice is refused with ALREADY_SAVED_SEARCH. Deleting by the id
        // returned from the first save removes it from the list.
        assertTrue(call("POST", "search", "{\"search\":\"stock of paracetamol\"}").body.contains("ALREADY_SAVED_SEARCH"));
        assertTrue(call("GET", "search", null).body.contains("stock of paracetamol"));
        assertTrue(call("DELETE", "search?id=" + saved.getInt("id"), null).body.contains("success"));
        assertFalse(call("GET", "search", null).body.contains("stock of paracetamol"));

        // A missing Requested-With header, or a wrong token, is answered with 403.
        assertEquals(403, AppServer.call("GET", "/whatsnow/apiSync", null, null, "X-Auth-Token", TOKEN).status);
        assertEquals(403, AppServer.call("GET", "/whatsnow/apiSync", null, null, "Requested-With", APP, "X-Auth-Token", "bad").status);

        // Eleven calls were made above, two of them refused; at least ten new audit rows are
        // required.
        assertTrue(audits() >= before + 10);
    }
}
