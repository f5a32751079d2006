/*
 * Checks the custom report list page and the export settings page through logged-in web requests,
 * reading and seeding the database over direct JDBC. Each test posts form data through WebLogin
 * and asserts on the returned HTML. The search test seeds its own report rows within a fixed id
 * range before using them.
 */
package com.rennero.raymedi.common.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.Commands;
import com.rennero.raymedi.WebLogin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** The report list page of the custom reports (reportConfig). */
public class ReportListPagesTest {

    @Test
    public void reportListsOpen() throws Exception {
        // With reportType=all, the form action path in the page and the absence of the error text
        // show the list rendered.
        AppServer.Reply config = WebLogin.post("/reportConfig.do", "reportType=all");
        assertEquals(config.body, 200, config.status);
        assertTrue(config.body, config.body.contains("action=\"/RayMedi_HQ/reportConfig.do\""));
        assertFalse(config.body.contains("An Error has occured"));
    }

    @Test
    public void reportConfigSearchesAndDeletesReports() throws Exception {
        try (Connection c = Commands.connect();
             Statement s = c.createStatement()) {
            // Ids 88001 to 88009 belong to this test and are cleared first, so reruns find exactly
            // the two rows inserted next.
            s.executeUpdate("delete from mars_report_base where MRB_ID between 88001 and 88009");
            s.executeUpdate("insert into mars_report_base values (88001, 'Zeta Sales', 'daily', 'Query', 'admin'),"
                    + " (88002, 'Omega Ledger', 'monthly', 'Query', 'admin')");
            // The contains search on MRB_NAME matches zeta against Zeta Sales regardless of case,
            // and excludes the other row.
            AppServer.Reply found = WebLogin.post("/reportConfig.do", "reportType=all&search=MRB_NAME&searchOption=contains&searchText=zeta");
            assertTrue(found.body, found.body.contains("Zeta Sales"));
            assertFalse(found.body.contains("Omega Ledger"));
            // the search text stays in the search box, quotes and all
            AppServer.Reply inches = WebLogin.post("/reportConfig.do", "reportType=all&search=MRB_NAME&searchOption=contains&searchText=12%22+pipe");
            // %22 decodes to a double quote, which the page writes back escaped as &quot; inside
            // the value attribute.
            assertTrue(inches.body, inches.body.contains("value=\"12&quot; pipe\" name=\"searchText\""));

            // Delete Report with selectedId removes only 88002, leaving 88001 as the sole row in
            // the range.
            WebLogin.post("/reportConfig.do", "reportType=all&submitButton=Delete+Report&selectedId=88002");
            try (ResultSet rs = s.executeQuery("select MRB_ID from mars_report_base where MRB_ID between 88001 and 88009")) {
                assertTrue(rs.next());
                assertEquals(88001, rs.getInt(1));
                assertFalse(rs.next());
            }
        }
    }

    @Test
    public void exportSettingsAreStoredWhereJasperUtilReadsThem() throws Exception {
        try (Connection c = Commands.connect();
             Statement s = c.createStatement()) {
            // The checkbox posts on, which is stored as true. Ordered by property name, the
            // pagination value comes before the footer text.
            WebLogin.post("/rexport.do", "xls_footer_text=Footer+21&enablePagination=on&submitButton=Save");
            try (ResultSet rs = s.executeQuery("select JASP_PROP_NAME, JASP_PROP_VALUE from hq_jasp_prop order by JASP_PROP_NAME")) {
                assertTrue(rs.next());
                assertEquals("true", rs.getString(2));
                assertTrue(rs.next());
                assertEquals("Footer 21", rs.getString(2));
            }
            AppServer.Reply page = WebLogin.get("/rexport.do");
            assertTrue(page.body, page.body.contains("value=\"Footer 21\"") && page.body.contains("checked=\"checked\""));
            // The stored properties are removed so they are not left for later tests.
            s.executeUpdate("delete from hq_jasp_prop");
        }
    }
}
