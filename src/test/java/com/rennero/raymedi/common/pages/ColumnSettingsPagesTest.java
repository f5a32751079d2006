/*
 * Exercises the report column-setting pages through logged-in HTTP requests. The first test opens
 * each settings dialog and the email schedule dialog, and checks that each renders its own form
 * without the error page. The second seeds report 9921's column rows and saves settings through
 * four actions in turn. It then checks the combined result in report_column_config, runs a query
 * through runSQL.do and exports it to PDF. The export request carries only type=pdf and the login
 * cookie, so what it exports comes from the earlier requests of that login.
 */
package com.rennero.raymedi.common.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.Commands;
import com.rennero.raymedi.WebLogin;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** The report settings dialogs the NavigationTag menu opens, and the mail schedule dialog. */
public class ColumnSettingsPagesTest {

    @Test
    public void settingsDialogsOpenThroughTheirActions() throws Exception {
        String[] pages = { "commonColumnRemove", "commonColumnWidth", "commonDecoratorChooser", "commonExportPrintView" };
        for (String page : pages) {
            // Each dialog is opened the way the menu opens it, naming report.do as the action to
            // return to.
            AppServer.Reply r = WebLogin.get("/" + page + ".do?actionName=report.do&reportid=1&tableid=default&productId=5&PRINTER_FRIENDLY=false");
            assertEquals(page + ": " + r.body, 200, r.status);
            // A form posting back to its own .do shows that the dialog's own page was rendered.
            assertTrue(page, r.body.contains("action=\"" + page + ".do\""));
            assertFalse(page, r.body.contains("An Error has occured"));
        }
        AppServer.Reply schedule = WebLogin.get("/commonEmailSchedule.do?reportid=1");
        assertEquals(schedule.body, 200, schedule.status);
        assertTrue(schedule.body.contains("name=\"emailConfigForm\""));
        assertTrue(schedule.body.contains("admin@localhost"));
    }

    @Test
    public void savedColumnSettingsShapeTheReportAndItsExport() throws Exception {
        try (Connection c = Commands.connect();
             Statement s = c.createStatement()) {
            // replace into makes sure the report row exists whatever earlier runs left; the config
            // rows are deleted and reinserted for the same reason.
            s.executeUpdate("replace into jasper_report (REPORT_ID, REPORT_NAME) values (9921, 'Column Report')");
            s.executeUpdate("delete from report_column_config where REPORT_ID='9921'");
            s.executeUpdate("insert into report_column_config (REPORT_ID, COLUMN_NAME, COLUMN_ALIAS, COLUMN_ORDER, IS_NUMERIC) values"
                    + " ('9921', 'REPORT_ID', 'REPORT_ID', 1, 'Y'), ('9921', 'REPORT_NAME', 'REPORT_NAME', 2, 'N'),"
                    + " ('9921', 'RPT_CELL_SPACE', 'RPT_CELL_SPACE', 3, 'Y')");
            // Pairs of action path and form body; fields within an entry are joined by ### and
            // entries end with ;, and in the chooser's VIEW_LIST the position of an entry sets the
            // column order.
            String[][] saves = {
                { "/commonTableColumnChooser.do", "VIEW_LIST=REPORT_NAME###REPORT_NAME###true###2;"
                        + "REPORT_ID###REPORT_ID###true###1;RPT_CELL_SPACE###RPT_CELL_SPACE###false###3;&HIDE_LIST=" },
                { "/commonExportPrintView.do", "VIEW_LIST=REPORT_ID###REPORT_ID;&HIDE_LIST=REPORT_NAME###REPORT_NAME;" },
                { "/commonColumnWidth.do", "UPDATE_LIST=REPORT_NAME###150;&warning=" },
                { "/commonDecoratorChooser.do", "UPDATE_LIST=REPORT_ID###3;" } };
            // Applied in this order, each on top of the previous one; every reply must report
            // Saved Successfully.
            for (String[] save : saves) {
                AppServer.Reply r = WebLogin.post(save[0], "reportid=9921&productId=null&tableid=default&" + save[1]);
                assertTrue(save[0] + ": " + r.body, r.body.contains("Saved Successfully"));
            }
            try (ResultSet rs = s.executeQuery("select concat_ws(' ', COLUMN_ALIAS, COLUMN_ORDER, IS_VISIBLE, PRINT_VIEW, COLUMN_WIDTH,"
                    + " DECIMAL_PLACES) from report_column_config where REPORT_ID='9921' order by COLUMN_ORDER")) {
                StringBuilder rows = new StringBuilder();
                while (rs.next()) {
                    rows.append(rs.getString(1)).append(';');
                }
                // The chooser lists REPORT_NAME first, so it becomes order 1 and REPORT_ID order
                // 2, and RPT_CELL_SPACE is hidden; width 150 lands on REPORT_NAME and 3 decimal
                // places on REPORT_ID, and concat_ws skips the null width in REPORT_ID's row.
                assertEquals("REPORT_NAME 1 true false 150 2;REPORT_ID 2 true true 3;RPT_CELL_SPACE 3 false true 2;", rows.toString());
            }
        }
        // the report listed with its id follows the order and visibility, and offers the column chooser and settings
        AppServer.Reply report = WebLogin.post("/runSQL.do", "reportid=9921&dbname=jdbc%2Fmydb"
                + "&queryField=select+REPORT_ID%2C+REPORT_NAME%2C+RPT_CELL_SPACE+from+jasper_report");
        // The header shows REPORT_NAME before REPORT_ID and no RPT_CELL_SPACE, following the saved
        // order and visibility.
        assertTrue(report.body, report.body.contains("<th>REPORT_NAME</th><th>REPORT_ID</th></tr>"));
        assertTrue(report.body.contains("commonTableColumnChooser.do?actionName=/runSQL.do&reportid=9921")
                && report.body.contains("commonExportPrintView.do?actionName=/runSQL.do&reportid=9921"));
        // its export prints the columns to print, with their decimal places
        HttpURLConnection export = (HttpURLConnection) new URL(AppServer.start() + "/ReportExporter.view?type=pdf").openConnection();
        export.setRequestProperty("Cookie", WebLogin.cookie());
        String text;
        try (InputStream in = export.getInputStream()) {
            text = new PdfTextExtractor(new PdfReader(in)).getTextFromPage(1);
        }
        // REPORT_ID printed with 3 decimal places turns 9921 into 9921.000, and the columns not
        // marked for print are absent.
        assertTrue(text, text.contains("REPORT_ID") && text.contains("9921.000"));
        assertFalse(text, text.contains("REPORT_NAME") || text.contains("RPT_CELL_SPACE"));
    }
}
