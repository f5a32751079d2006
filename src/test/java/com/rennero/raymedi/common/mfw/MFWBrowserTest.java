/*
 * Drives the compiled MFW master screen end to end in a headless browser, against rows the test
 * writes itself. It first seeds master 9902's definition rows (tfw, tfw_col, tfw_save_query,
 * ajax_view_defn) and empties gwt_mfw_item. It then opens the screen and checks three things: a
 * save with the required code empty is refused and writes nothing, a full record is saved, and
 * that record is changed through Edit. The helper alert shows what the screen answered to each
 * save, and rows shows what reached the table. All steps share one browser session and must run in
 * this order, since the edit works on the record the earlier save left.
 */
package com.rennero.raymedi.common.mfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.Browser;
import com.rennero.raymedi.Commands;
import com.rennero.raymedi.WebLogin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;

/**
 * The compiled master screen in headless Chromium (through chromedriver): after the login, MFW.html?master=9902
 * shows the fields of the master's metadata rows, refuses a save with the required field empty, saves a record
 * through jsonWriteServlet.view into the master's table, and through Edit loads the saved record and updates it.
 */
public class MFWBrowserTest {

    /**
     * Host page of the compiled module; the test also turns it into the nocache.js path whose
     * status tells whether the module was compiled.
     */
    private static final String MFW = "/com.rennero.raymedi.common.mfw.MFW/MFW.html";

    /** the text of the open alert after waiting for it, which is then accepted */
    private static String alert(Browser b) throws Exception {
        // Polls up to 100 times at 100 ms, so about ten seconds at most; a reply that is not a
        // String means no alert is open yet.
        for (int i = 0; i < 100; i++) {
            Object v = b.command("GET", "/alert/text", null);
            if (v instanceof String) {
                // Accepting closes the dialog, so it does not block the next screen action or the
                // next alert wait.
                b.command("POST", "/alert/accept", new JSONObject());
                return (String) v;
            }
            Thread.sleep(100);
        }
        // Null when no alert came in time; callers put the value into their assertion message
        // instead of failing here.
        return null;
    }

    /**
     * Counts gwt_mfw_item rows matching a SQL condition pasted into the query as given; "1 = 1"
     * counts every row.
     */
    private static int rows(Statement s, String where) throws Exception {
        try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM gwt_mfw_item WHERE " + where)) {
            // COUNT(*) always yields exactly one row, so the result of next() need not be checked.
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void entersAndSavesMasterRecord() throws Exception {
        // Skips the test rather than failing it when the browser tooling or the compiled module is
        // absent.
        Assume.assumeTrue("chromium and chromedriver are not installed", Browser.available());
        Assume.assumeTrue("the GWT module is not compiled (mvn -Pgwt)", WebLogin.get(MFW.replace("MFW.html",
                "com.rennero.raymedi.common.mfw.MFW.nocache.js")).status == 200);
        // Each insert is preceded by a delete of the same master's rows, so the test can run again
        // without duplicates, and emptying gwt_mfw_item makes the later counts start from zero.
        try (Connection c = Commands.connect(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS gwt_mfw_item (ITEM_CODE VARCHAR(20), ITEM_NAME VARCHAR(100))");
            s.execute("DELETE FROM gwt_mfw_item");
            s.execute("DELETE FROM tfw WHERE MST_ID = 9902");
            // MST_EDITSQL and MST_EDIT_VAL_SQL name the two ajax_view_defn entries inserted below,
            // which the Edit step uses.
            s.execute("INSERT INTO tfw (MST_ID, MASTER_NAME, MST_TABLENAME, CODE_TAG_ADD, MST_EDITSQL, MST_EDIT_VAL_SQL, EDIT_BTN_CAPTION) "
                    + "VALUES (9902, 'Browser Item Master', 'gwt_mfw_item', '1.1.ITEM_CODE', 'gwt_mfw_items', 'gwt_mfw_item_values', 'Edit')");
            s.execute("DELETE FROM ajax_view_defn WHERE AJAX_ID IN ('gwt_mfw_items', 'gwt_mfw_item_values')");
            // The doubled quotes are SQL escapes, so the stored query has $(ITEM_CODE) inside
            // single quotes, with ITEM_CODE as its parameter.
            s.execute("INSERT INTO ajax_view_defn (AJAX_ID, AJAX_QUERY, AJAX_PARAM) VALUES "
                    + "('gwt_mfw_items', 'SELECT ITEM_CODE, ITEM_NAME FROM gwt_mfw_item', NULL),"
                    + "('gwt_mfw_item_values', 'SELECT ITEM_CODE, ITEM_NAME FROM gwt_mfw_item WHERE ITEM_CODE = ''$(ITEM_CODE)''', 'ITEM_CODE')");
            s.execute("DELETE FROM tfw_col WHERE MST_ID = 9902");
            // COL_ALLOWNULL 'N' on Item Code is what makes the screen refuse the first save.
            s.execute("INSERT INTO tfw_col (MST_ID, TABLE_ID, ATTRIB_ID, TAB_ID, TAB_CAPTION, GROUP_ID, GROUP_NAME, COL_NAME, COL_CAPTION, "
                    + "COL_DISPLAYTYPE, COL_LENGTH, COL_ALLOWNULL, COL_USERORDER) VALUES "
                    + "(9902, 1, 1, 1, 'Item', 1, 'main', 'ITEM_CODE', 'Item Code', 'text', 20, 'N', 1),"
                    + "(9902, 1, 2, 1, 'Item', 1, 'main', 'ITEM_NAME', 'Item Name', 'text', 100, 'Y', 2)");
            // the screen sends each value as <tab>.<group>.<column>
            s.execute("DELETE FROM tfw_save_query WHERE MST_ID = 9902");
            // OPER 'A' inserts and 'E' updates; REPL_LIST gives, in order, the values bound to the
            // ? marks, so the update binds the name first and ITEM_CODE second.
            s.execute("INSERT INTO tfw_save_query (MST_ID, OPER, SAVE_GROUP_ID, SL_NO, SAVE_TYPE, QUERY, REPL_LIST) VALUES "
                    + "(9902, 'A', 1, '1', 'DML', 'INSERT INTO gwt_mfw_item (ITEM_CODE, ITEM_NAME) VALUES (?, ?)', '1.1.ITEM_CODE,1.1.ITEM_NAME'),"
                    + "(9902, 'E', 1, '1', 'DML', 'UPDATE gwt_mfw_item SET ITEM_NAME = ? WHERE ITEM_CODE = ?', '1.1.ITEM_NAME,ITEM_CODE')");
        }
        // logged in through the FORM login, then the master screen
        try (Browser b = new Browser()) {
            b.open(MFW + "?master=9902");
            // Waits until the fields built from tfw_col exist before checking the title and
            // captions.
            b.waitFor("document.getElementById('ITEM_NAME') != null");
            assertEquals("Browser Item Master", b.script("return document.title"));
            assertEquals("Item Name", b.script("return document.getElementById('ITEM_NAME_CAP').textContent"));
            // Clicks the first button of the panel, used as Save; the fourth button is used later
            // for Edit.
            String save = "document.getElementById('buttonPanel_fw').getElementsByTagName('button')[0].click()";

            // the required Item Code left empty: refused by the screen
            b.script("document.getElementById('ITEM_NAME').value = 'Paracetamol 500';" + save);
            String refused = alert(b);
            assertTrue(refused, refused != null && refused.contains("should not be empty"));
            try (Connection c = Commands.connect(); Statement s = c.createStatement()) {
                assertEquals(0, rows(s, "1 = 1"));
            }

            // entered and saved
            JSONObject el = (JSONObject) b.command("POST", "/element", new JSONObject().put("using", "css selector").put("value", "#ITEM_CODE"));
            String id = el.getString(el.keys().next());
            b.command("POST", "/element/" + id + "/value", new JSONObject().put("text", "BR-1"));
            b.script(save);
            String saved = alert(b);
            assertTrue(saved, saved != null && saved.contains("saved successfully") && saved.contains("BR-1"));
            try (Connection c = Commands.connect(); Statement s = c.createStatement()) {
                // Exactly one row with both values shows the insert bound code and name in
                // REPL_LIST order.
                assertEquals(1, rows(s, "ITEM_CODE = 'BR-1' AND ITEM_NAME = 'Paracetamol 500'"));
            }

            // Edit lists the saved records; the one chosen fills the fields, and its change is saved
            b.script("document.getElementById('buttonPanel_fw').getElementsByTagName('button')[3].click()");
            // Script expression for the table cells whose text is exactly BR-1; it is awaited
            // until one exists, then clicked.
            String row = "[].filter.call(document.querySelectorAll('td'), function(d) { return d.textContent == 'BR-1'; })";
            b.waitFor(row + ".length == 1");
            b.script(row + "[0].click()");
            // The record has loaded once its stored name shows in the field.
            b.waitFor("document.getElementById('ITEM_NAME') != null && document.getElementById('ITEM_NAME').value == 'Paracetamol 500'");
            assertEquals("BR-1", b.script("return document.getElementById('ITEM_CODE').value"));
            b.script("document.getElementById('ITEM_NAME').value = 'Paracetamol 650';" + save);
            saved = alert(b);
            assertTrue(saved, saved != null && saved.contains("saved successfully"));
            try (Connection c = Commands.connect(); Statement s = c.createStatement()) {
                // Still one row, now with the new name, so the save updated the record instead of
                // inserting another.
                assertEquals(1, rows(s, "ITEM_CODE = 'BR-1' AND ITEM_NAME = 'Paracetamol 650'"));
            }
        }
    }
}
