package com.rennero.raymedi.commonweb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.Browser;
import com.rennero.raymedi.Commands;
import com.rennero.raymedi.WebLogin;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.Assume;
import org.junit.Test;

import sam.SamStandIn;

public class RunSQLTest {

    /**
     * The data source name is already URL-encoded, with %2F standing for "/". The SQL is encoded
     * as UTF-8 so its spaces, quotes and newlines survive the form post.
     */
    private static String form(String sql) throws Exception {
        return "dbname=jdbc%2Fmydb&queryField=" + URLEncoder.encode(sql, "UTF-8");
    }

    @Test
    public void listsASelectPageByPageAndRefusesAnUpdate() throws Exception {
        // MariaDB's sequence table seq_1_to_60 yields the rows 1 to 60. At 25 rows a page, the
        // first page shows 1 to 25 and its hidden totalRecord field carries 60.
        String select = form("select seq from seq_1_to_60");
        AppServer.Reply first = WebLogin.post("/runSQL.do", select);
        assertEquals(first.body, 200, first.status);
        assertTrue(first.body, first.body.contains("<th>SEQ</th>") && first.body.contains("<td>25</td>"));
        assertFalse(first.body.contains("<td>26</td>"));
        assertTrue(first.body.contains("name =\"totalRecord\" value=\"60\""));

        // The next button with currentPage=0 and totalRecord=60 moves to the second page, rows 26
        // to 50.
        AppServer.Reply second = WebLogin.post("/runSQL.do", select + "&actionButton=next&currentPage=0&totalRecord=60");
        assertTrue(second.body, second.body.contains("<td>26</td>") && second.body.contains("<td>50</td>"));
        assertFalse(second.body.contains("<td>25</td>"));

        // statements other than SELECT need the service login of the licence server, whose stand-in refuses
        SamStandIn sam = new SamStandIn(0, "stubs/sam/roles.txt");
        sam.start();
        try (Connection c = Commands.connect();
             Statement st = c.createStatement()) {
            st.executeUpdate("REPLACE INTO project_properties (PROP_NAME, PROP_VALUE) VALUES ('SAM_URL', 'http://localhost:" + sam.getPort() + "')");
            AppServer.Reply update = WebLogin.post("/runSQL.do",
                    form("update hq_process_pwd set PROCESS_PASSWORD='x'") + "&userName=support&password=secret&remarks=check");
            assertEquals(200, update.status);
            // The refusal is shown on a 200 page, and no row count appears because the update was
            // not run.
            assertTrue(update.body, update.body.contains("No Response from SAM"));
            assertFalse(update.body.contains("Total rows updated"));
            assertTrue(sam.requests().toString().contains("/website/auth_service_login.php"));
        } finally {
            sam.stop();
        }
    }

    @Test
    public void formatsASelectWrittenOnTwoLines() throws Exception {
        // The newline in the SQL must survive the page's handling with do_extra_process=1; with
        // seq <= 3 only rows 1 to 3 may appear.
        AppServer.Reply page = WebLogin.post("/runSQL.do", form("select seq from seq_1_to_30\nwhere seq <= 3") + "&do_extra_process=1");
        assertEquals(page.body, 200, page.status);
        assertTrue(page.body, page.body.contains("<th>SEQ</th>") && page.body.contains("<td>3</td>"));
        assertFalse(page.body.contains("<td>4</td>"));
    }

    @Test
    public void pagesByClickingAPageNumber() throws Exception {
        // Without chromium the test is skipped, not failed.
        Assume.assumeTrue("chromium and chromedriver are not installed", Browser.available());
        try (Browser b = new Browser()) {
            b.open("/runSQL.do");
            b.script("document.getElementById('queryField').value = 'select seq from seq_1_to_30';"
                    + "document.querySelector('input[type=submit]').click();");
            // The submit has rendered once the page text reports rows 1 to 25 of 30.
            b.waitFor("document.body.innerText.indexOf('Showing 1 to 25 of 30') >= 0");
            // the page link "2" of NavigationTag
            b.script("[].filter.call(document.links, function(a) { return a.textContent.trim() == '2'; })[0].click();");
            b.waitFor("document.body.innerText.indexOf('Showing 26 to 30 of 30') >= 0");
            // Only cells whose text is all digits are collected, so the header and other cells
            // drop out. Page 2 of 30 rows at 25 a page holds 26 to 30.
            assertEquals("26,27,28,29,30", b.script("return [].map.call(document.querySelectorAll('td'), function(td) {"
                    + " return td.textContent.trim(); }).filter(function(t) { return /^[0-9]+$/.test(t); }).join(',')"));
        }
    }

    @Test
    public void rowsPerPageOfOneSessionLeaveTheOthers() throws Exception {
        String select = form("select seq from seq_1_to_30");
        // A second, separate session. Its noRows=75 choice shows all 30 rows on one page.
        String other = WebLogin.login(WebLogin.USER, WebLogin.PASSWORD);
        AppServer.Reply picked = AppServer.call("POST", "/runSQL.do", "application/x-www-form-urlencoded",
                select + "&noRows=75&actionButton=noRowChange", "Cookie", other);
        assertTrue(picked.body, picked.body.contains("<td>30</td>"));

        // WebLogin.post uses its own session, which must still page at 25 rows despite the other
        // session's choice.
        AppServer.Reply fresh = WebLogin.post("/runSQL.do", select);
        assertTrue(fresh.body, fresh.body.contains("Showing 1 to 25 of 30") && fresh.body.contains("<td>25</td>"));
        assertFalse(fresh.body.contains("<td>26</td>"));
    }
}
