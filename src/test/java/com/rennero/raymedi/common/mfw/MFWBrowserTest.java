package com.rennero.raymedi.common.mfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.WebLogin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;

/**
 * The compiled master screen in headless Chromium (through chromedriver): after the login, MFW.html?master=9902
 * shows the fields of the master's metadata rows, refuses a save with the required field empty, saves a record
 * through jsonWriteServlet.view into the master's table, and through Edit loads the saved record and updates it.
 */
public class MFWBrowserTest {

    private static final String MFW = "/com.rennero.raymedi.common.mfw.MFW/MFW.html";

    private String driver;
    private String session;

    private static File onPath(String name) {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            File f = new File(dir, name);
            if (f.canExecute()) {
                return f;
            }
        }
        return null;
    }

    private JSONObject wd(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(driver + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            b.write(buf, 0, n);
        }
        return new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
    }

    private Object cmd(String method, String path, JSONObject body) throws Exception {
        return wd(method, "/session/" + session + path, body).opt("value");
    }

    private Object script(String js) throws Exception {
        return cmd("POST", "/execute/sync", new JSONObject().put("script", js).put("args", new JSONArray()));
    }

    /** the text of the open alert after waiting for it, which is then accepted */
    private String alert() throws Exception {
        for (int i = 0; i < 100; i++) {
            Object v = cmd("GET", "/alert/text", null);
            if (v instanceof String) {
                cmd("POST", "/alert/accept", new JSONObject());
                return (String) v;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private void waitFor(String js) throws Exception {
        for (int i = 0; i < 200 && !Boolean.TRUE.equals(script("return " + js)); i++) {
            Thread.sleep(100);
        }
    }

    private static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/raymedi?useSSL=false", "raymedi", "raymedi");
    }

    private static int rows(Statement s, String where) throws Exception {
        try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM gwt_mfw_item WHERE " + where)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void entersAndSavesMasterRecord() throws Exception {
        File chromedriver = onPath("chromedriver");
        Assume.assumeTrue("chromium and chromedriver are not installed", chromedriver != null && onPath("chromium") != null);
        Assume.assumeTrue("the GWT module is not compiled (mvn -Pgwt)", WebLogin.get(MFW.replace("MFW.html",
                "com.rennero.raymedi.common.mfw.MFW.nocache.js")).status == 200);
        try (Connection c = db(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS gwt_mfw_item (ITEM_CODE VARCHAR(20), ITEM_NAME VARCHAR(100))");
            s.execute("DELETE FROM gwt_mfw_item");
            s.execute("DELETE FROM tfw WHERE MST_ID = 9902");
            s.execute("INSERT INTO tfw (MST_ID, MASTER_NAME, MST_TABLENAME, CODE_TAG_ADD, MST_EDITSQL, MST_EDIT_VAL_SQL, EDIT_BTN_CAPTION) "
                    + "VALUES (9902, 'Browser Item Master', 'gwt_mfw_item', '1.1.ITEM_CODE', 'gwt_mfw_items', 'gwt_mfw_item_values', 'Edit')");
            s.execute("DELETE FROM ajax_view_defn WHERE AJAX_ID IN ('gwt_mfw_items', 'gwt_mfw_item_values')");
            s.execute("INSERT INTO ajax_view_defn (AJAX_ID, AJAX_QUERY, AJAX_PARAM) VALUES "
                    + "('gwt_mfw_items', 'SELECT ITEM_CODE, ITEM_NAME FROM gwt_mfw_item', NULL),"
                    + "('gwt_mfw_item_values', 'SELECT ITEM_CODE, ITEM_NAME FROM gwt_mfw_item WHERE ITEM_CODE = ''$(ITEM_CODE)''', 'ITEM_CODE')");
            s.execute("DELETE FROM tfw_col WHERE MST_ID = 9902");
            s.execute("INSERT INTO tfw_col (MST_ID, TABLE_ID, ATTRIB_ID, TAB_ID, TAB_CAPTION, GROUP_ID, GROUP_NAME, COL_NAME, COL_CAPTION, "
                    + "COL_DISPLAYTYPE, COL_LENGTH, COL_ALLOWNULL, COL_USERORDER) VALUES "
                    + "(9902, 1, 1, 1, 'Item', 1, 'main', 'ITEM_CODE', 'Item Code', 'text', 20, 'N', 1),"
                    + "(9902, 1, 2, 1, 'Item', 1, 'main', 'ITEM_NAME', 'Item Name', 'text', 100, 'Y', 2)");
            // the screen sends each value as <tab>.<group>.<column>
            s.execute("DELETE FROM tfw_save_query WHERE MST_ID = 9902");
            s.execute("INSERT INTO tfw_save_query (MST_ID, OPER, SAVE_GROUP_ID, SL_NO, SAVE_TYPE, QUERY, REPL_LIST) VALUES "
                    + "(9902, 'A', 1, '1', 'DML', 'INSERT INTO gwt_mfw_item (ITEM_CODE, ITEM_NAME) VALUES (?, ?)', '1.1.ITEM_CODE,1.1.ITEM_NAME'),"
                    + "(9902, 'E', 1, '1', 'DML', 'UPDATE gwt_mfw_item SET ITEM_NAME = ? WHERE ITEM_CODE = ?', '1.1.ITEM_NAME,ITEM_CODE')");
        }
        String base = AppServer.start();
        int port;
        try (ServerSocket ss = new ServerSocket(0)) {
            port = ss.getLocalPort();
        }
        File profile = Files.createTempDirectory("mfw-chromium").toFile();
        Process p = new ProcessBuilder(chromedriver.getPath(), "--port=" + port).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        driver = "http://localhost:" + port;
        try {
            for (int i = 0; i < 100; i++) {
                try {
                    wd("GET", "/status", null);
                    break;
                } catch (java.io.IOException e) {
                    Thread.sleep(100);
                }
            }
            JSONArray args = new JSONArray().put("--headless").put("--no-sandbox").put("--disable-gpu").put("--disable-quic")
                    .put("--no-first-run").put("--disable-background-networking").put("--disable-component-update")
                    .put("--disable-sync").put("--user-data-dir=" + profile.getAbsolutePath());
            JSONObject caps = new JSONObject().put("browserName", "chrome").put("unhandledPromptBehavior", "ignore")
                    .put("goog:chromeOptions", new JSONObject().put("binary", onPath("chromium").getPath()).put("args", args));
            session = wd("POST", "/session", new JSONObject().put("capabilities", new JSONObject().put("alwaysMatch", caps)))
                    .getJSONObject("value").getString("sessionId");

            // login through the FORM login, then the master screen
            cmd("POST", "/url", new JSONObject().put("url", base + "/common/pages/tomcatInfo.jsp"));
            script("document.getElementById('j_username').value = '" + WebLogin.USER + "';"
                    + "document.getElementById('j_password').value = '" + WebLogin.PASSWORD + "'; document.forms[0].submit();");
            waitFor("document.getElementById('j_username') == null");
            cmd("POST", "/url", new JSONObject().put("url", base + MFW + "?master=9902"));
            waitFor("document.getElementById('ITEM_NAME') != null");
            assertEquals("Browser Item Master", script("return document.title"));
            assertEquals("Item Name", script("return document.getElementById('ITEM_NAME_CAP').textContent"));
            String save = "document.getElementById('buttonPanel_fw').getElementsByTagName('button')[0].click()";

            // the required Item Code left empty: refused by the screen
            script("document.getElementById('ITEM_NAME').value = 'Paracetamol 500';" + save);
            String refused = alert();
            assertTrue(refused, refused != null && refused.contains("should not be empty"));
            try (Connection c = db(); Statement s = c.createStatement()) {
                assertEquals(0, rows(s, "1 = 1"));
            }

            // entered and saved
            JSONObject el = (JSONObject) cmd("POST", "/element", new JSONObject().put("using", "css selector").put("value", "#ITEM_CODE"));
            String id = el.getString(el.keys().next());
            cmd("POST", "/element/" + id + "/value", new JSONObject().put("text", "BR-1"));
            script(save);
            String saved = alert();
            assertTrue(saved, saved != null && saved.contains("saved successfully") && saved.contains("BR-1"));
            try (Connection c = db(); Statement s = c.createStatement()) {
                assertEquals(1, rows(s, "ITEM_CODE = 'BR-1' AND ITEM_NAME = 'Paracetamol 500'"));
            }

            // Edit lists the saved records; the one chosen fills the fields, and its change is saved
            script("document.getElementById('buttonPanel_fw').getElementsByTagName('button')[3].click()");
            String row = "[].filter.call(document.querySelectorAll('td'), function(d) { return d.textContent == 'BR-1'; })";
            waitFor(row + ".length == 1");
            script(row + "[0].click()");
            waitFor("document.getElementById('ITEM_NAME') != null && document.getElementById('ITEM_NAME').value == 'Paracetamol 500'");
            assertEquals("BR-1", script("return document.getElementById('ITEM_CODE').value"));
            script("document.getElementById('ITEM_NAME').value = 'Paracetamol 650';" + save);
            saved = alert();
            assertTrue(saved, saved != null && saved.contains("saved successfully"));
            try (Connection c = db(); Statement s = c.createStatement()) {
                assertEquals(1, rows(s, "ITEM_CODE = 'BR-1' AND ITEM_NAME = 'Paracetamol 650'"));
            }
        } finally {
            if (session != null) {
                wd("DELETE", "/session/" + session, null);
            }
            p.destroy();
            p.waitFor();
            try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(profile.toPath())) {
                files.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }
}
