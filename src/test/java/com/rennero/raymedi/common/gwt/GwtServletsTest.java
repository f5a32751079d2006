/*
 * Tests the servlets behind the GWT screens through real HTTP calls with the shared login cookie.
 * Before any test, data seeds two save masters, a named query and widget permissions, deleting
 * rows with the same keys first so reruns stay repeatable. The save tests post a JSON map to
 * jsonWriteServlet.view and then read gwt_test_item directly to see what was stored. The query
 * tests post form-style bodies to jsonServlet.view, with and without a session. The widget test
 * builds a GWT RPC payload by hand and checks which buttons the signed-in user is allowed.
 */
package com.rennero.raymedi.common.gwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.Commands;
import com.rennero.raymedi.WebLogin;
import com.rennero.raymedi.common.gwt.server.SaveTx;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The servlets of the GWT screens, behind the login: named query rows, a master save, the secured widget list. */
public class GwtServletsTest {

    /** The class step of the test master's save: records the saved code in the answer. */
    public static class MarkSaved implements SaveTx {
        /**
         * Runs as the CLASS step of master 9901's save. It copies savedata's ITEM_CODE into the
         * main answer map, so the response shows the step ran, and returns data unchanged.
         */
        public Map process(Connection c, Map data, Map main) throws Exception {
            main.put("class_step", ((Map) data.get("savedata")).get("ITEM_CODE"));
            return data;
        }
    }

    /**
     * Runs once before the tests. Each insert is preceded by a delete of the same key, so the ids
     * stay unique across reruns.
     */
    @BeforeClass
    public static void data() throws Exception {
        try (Connection c = Commands.connect(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS gwt_test_item (ITEM_CODE VARCHAR(20), ITEM_NAME VARCHAR(100))");
            s.execute("DELETE FROM gwt_test_item");
            s.execute("DELETE FROM tfw WHERE MST_ID = 9901");
            // Master 9901 saves into gwt_test_item, with ITEM_CODE as its code column.
            s.execute("INSERT INTO tfw (MST_ID, MASTER_NAME, MST_TABLENAME, CODE_TAG_ADD) VALUES (9901, 'Test Item Master', 'gwt_test_item', 'ITEM_CODE')");
            s.execute("DELETE FROM tfw_hidden_col WHERE MST_ID = 9901");
            // ITEM_NAME is a hidden column with a default. A save that sends no ITEM_NAME
            // therefore stores 'DEFAULT NAME'.
            s.execute("INSERT INTO tfw_hidden_col VALUES (9901, 'ITEM_NAME', 'DEFAULT NAME')");
            s.execute("DELETE FROM tfw_save_query WHERE MST_ID = 9901");
            // Two save groups. Group 1 is DML whose ? parameters are filled in REPL_LIST order.
            // Group 2 is CLASS and names MarkSaved to run after it.
            s.execute("INSERT INTO tfw_save_query (MST_ID, OPER, SAVE_GROUP_ID, SL_NO, SAVE_TYPE, QUERY, REPL_LIST) VALUES "
                    + "(9901, 'A', 1, '1', 'DML', 'INSERT INTO gwt_test_item (ITEM_CODE, ITEM_NAME) VALUES (?, ?)', 'ITEM_CODE,ITEM_NAME'),"
                    + "(9901, 'A', 2, '2', 'CLASS', '" + MarkSaved.class.getName() + "', NULL)");
            s.execute("DELETE FROM tfw WHERE MST_ID = 9902");
            s.execute("INSERT INTO tfw (MST_ID, MASTER_NAME, MST_TABLENAME, CODE_TAG_ADD) VALUES (9902, 'Copied Item Master', 'gwt_test_item', 'ITEM_CODE')");
            s.execute("DELETE FROM tfw_save_query WHERE MST_ID = 9902");
            // Master 9902 uses SEL_INS with $(NAME) placeholders instead of ? parameters; the
            // dollar-sign test runs against it.
            s.execute("INSERT INTO tfw_save_query (MST_ID, OPER, SAVE_GROUP_ID, SL_NO, SAVE_TYPE, QUERY, REPL_LIST) VALUES "
                    + "(9902, 'A', 1, '1', 'SEL_INS', 'INSERT INTO gwt_test_item (ITEM_CODE, ITEM_NAME) SELECT $(ITEM_CODE), $(ITEM_NAME)', 'ITEM_CODE,ITEM_NAME')");
            s.execute("DELETE FROM ajax_view_defn WHERE AJAX_ID = 'gwt_test_masters'");
            // The doubled quotes escape the LIKE literal inside the SQL string. With seed "Test
            // Item", only 9901 'Test Item Master' matches, not 9902 'Copied Item Master'.
            s.execute("INSERT INTO ajax_view_defn (AJAX_ID, AJAX_QUERY, AJAX_PARAM) VALUES ('gwt_test_masters', "
                    + "'SELECT MST_ID, MASTER_NAME FROM tfw WHERE MASTER_NAME LIKE ''$(seed)%'' ORDER BY MST_ID', 'seed')");
            s.execute("DELETE FROM gwt_secure_widget WHERE URL = '/gwttest.do'");
            // btnSave is granted to the test user, btnView to '*' and btnDelete to another user.
            // The widget test expects the first two and not the third.
            s.execute("INSERT INTO gwt_secure_widget VALUES ('/gwttest.do', 'btnSave', '" + WebLogin.USER + "'),"
                    + " ('/gwttest.do', 'btnView', '*'), ('/gwttest.do', 'btnDelete', 'someoneelse')");
        }
    }

    @Test
    public void readsNamedQueryRows() throws Exception {
        // The body is form-encoded with a leading '&', although the content type says text/plain.
        AppServer.Reply r = AppServer.call("POST", "/jsonServlet.view", "text/plain; charset=utf-8",
                "&ajax_id=gwt_test_masters&seed=Test%20Item&db=jdbc%2Fmydb&time=1", "Cookie", WebLogin.cookie());
        assertEquals(r.body, 200, r.status);
        JSONObject o = new JSONObject(r.body);
        assertEquals("[\"MST_ID\",\"MASTER_NAME\"]", o.getJSONArray("columnNames").toString());
        // Values come back as strings, including the numeric MST_ID.
        assertEquals("[[\"9901\",\"Test Item Master\"]]", o.getJSONArray("data").toString());
    }

    @Test
    public void answersLoginPageWithoutSession() throws Exception {
        // No cookie is sent, so the answer must be the login page and must not contain the queried
        // column.
        AppServer.Reply r = AppServer.call("POST", "/jsonServlet.view", "text/plain; charset=utf-8",
                "&query=SELECT%20LOGIN_ID,%20PASSWORD%20FROM%20hq_user&time=1");
        assertTrue(r.body, r.body.contains("j_security_check") && !r.body.contains("PASSWORD"));
    }

    @Test
    public void savesMasterRecord() throws Exception {
        // No ITEM_NAME is sent, so the hidden-column default has to fill it.
        String map = "{\"sender\":\"tfw\",\"savedata\":{\"master\":\"9901\",\"op\":\"A\",\"ITEM_CODE\":\"T-1\"}}";
        AppServer.Reply r = AppServer.call("POST", "/jsonWriteServlet.view", "text/plain; charset=utf-8",
                "map=" + URLEncoder.encode(map, "UTF-8"), "Cookie", WebLogin.cookie());
        JSONObject o = new JSONObject(r.body);
        assertEquals(r.body, "success", o.getString("result"));
        // message carries the saved code, and class_step shows that MarkSaved received the same
        // savedata.
        assertEquals("T-1", o.getString("message"));
        assertEquals("T-1", o.getString("class_step"));
        try (Connection c = Commands.connect(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT ITEM_NAME FROM gwt_test_item WHERE ITEM_CODE = 'T-1'")) {
            assertTrue(rs.next());
            assertEquals("DEFAULT NAME", rs.getString(1));
        }
    }

    @Test
    public void savesValueWithDollarSign() throws Exception {
        // The ITEM_NAME contains a $ followed by a digit. The check below requires it to reach the
        // table unchanged through the $(ITEM_NAME) placeholder.
        String map = "{\"sender\":\"tfw\",\"savedata\":{\"master\":\"9902\",\"op\":\"A\",\"ITEM_CODE\":\"T-2\",\"ITEM_NAME\":\"Pen $1 each\"}}";
        AppServer.Reply r = AppServer.call("POST", "/jsonWriteServlet.view", "text/plain; charset=utf-8",
                "map=" + URLEncoder.encode(map, "UTF-8"), "Cookie", WebLogin.cookie());
        assertEquals(r.body, "success", new JSONObject(r.body).getString("result"));
        try (Connection c = Commands.connect(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT ITEM_NAME FROM gwt_test_item WHERE ITEM_CODE = 'T-2'")) {
            assertTrue(rs.next());
            assertEquals("Pen $1 each", rs.getString(1));
        }
    }

    @Test
    public void answersUsersWidgets() throws Exception {
        String base = AppServer.start();
        // The same 32-character value goes into the payload's string table and into the
        // X-GWT-Permutation header.
        String strong = "0123456789ABCDEF0123456789ABCDEF";
        String[] strings = {base + "/mfw/", strong, "com.rennero.raymedi.common.gwt.client.MultiFieldService", "getInfo",
                "java.util.Map", "java.util.HashMap/1797211028", "java.lang.String/2004016611", "url", "/gwttest.do"};
        // The header carries the count of strings, and each string of the table is then followed
        // by '|'.
        StringBuilder rpc = new StringBuilder("7|0|" + strings.length + "|");
        for (String s : strings) {
            rpc.append(s).append('|');
        }
        // The tokens after the table refer to table entries by their 1-based index.
        rpc.append("1|2|3|4|1|5|6|1|7|8|7|9|");
        AppServer.Reply r = AppServer.call("POST", "/secure.view", "text/x-gwt-rpc; charset=utf-8", rpc.toString(),
                "X-GWT-Permutation", strong, "Cookie", WebLogin.cookie());
        // A successful GWT RPC answer starts with //OK.
        assertTrue(r.body, r.body.startsWith("//OK"));
        assertTrue(r.body, r.body.contains("\"btnSave\"") && r.body.contains("\"btnView\""));
        assertFalse(r.body, r.body.contains("btnDelete"));
    }
}
