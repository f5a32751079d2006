/*
 * Runs end-to-end checks against the running app, the MariaDB database and a notification stub.
 * Each test seeds or cleans its own rows first so reruns start from a known state. Listing a query
 * (a report page or runSQL.do) and then calling ReportExporter.view with the same session cookie
 * shows that the export renders the session's last listing. The notification test sends through
 * NotificationUtils to the stub service and inspects what the stub recorded. The upload and log
 * tests check the file system and zip output that the servlets produce.
 */
package com.rennero.raymedi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipInputStream;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.Commands;
import com.rennero.raymedi.WebLogin;
import com.rennero.raymedi.common.util.NotificationServiceAttributes;
import com.rennero.raymedi.common.util.NotificationUtils;
import com.rennero.raymedi.common.util.SetupConfig;

import org.json.JSONObject;
import org.junit.Test;

import instock.InStockServer;

/**
 * The report export page lists its rows page by page and exports them as a PDF; a notification reaches the service;
 * an uploaded file is stored (FileHandlerUtil behind fileupload.view); tomcatInfo.do sends the day's logs as a zip.
 */
public class ReportsTest {

    @Test
    public void reportListsPagesAndExportsPdf() throws Exception {
        // Counts the whole table, including rows not inserted here, so the page index below
        // follows from the real row count.
        int total;
        try (Connection c = Commands.connect();
             Statement s = c.createStatement()) {
            // Removes rows left by earlier runs, so the fixed ids can be inserted again without
            // collisions.
            s.executeUpdate("delete from jasper_report where REPORT_ID >= 99991");
            s.executeUpdate("insert into jasper_report (REPORT_ID, REPORT_NAME) values (99991, 'Ledger Alpha'),"
                    + " (99992, 'Ledger Beta'), (99993, 'Ledger Gamma')");
            try (ResultSet rs = s.executeQuery("select count(*) from jasper_report")) {
                rs.next();
                total = rs.getInt(1);
            }
        }
        // one row a page: the last but one page holds the second of the three reports
        AppServer.Reply page = WebLogin.get("/rexport.do?noRows=1&currentPage=" + (total - 2));
        assertEquals(page.body, 200, page.status);
        assertTrue(page.body, page.body.contains("Ledger Beta"));
        // Gamma's absence confirms that noRows=1 limits the page to a single row.
        assertFalse(page.body.contains("Ledger Gamma"));

        // A raw connection is used so the content type can be checked and the stream handed
        // straight to PdfReader.
        HttpURLConnection export = (HttpURLConnection) new URL(AppServer.start() + "/ReportExporter.view?type=pdf").openConnection();
        export.setRequestProperty("Cookie", WebLogin.cookie());
        assertEquals(200, export.getResponseCode());
        assertEquals("application/pdf", export.getContentType());
        PdfReader pdf;
        try (InputStream in = export.getInputStream()) {
            pdf = new PdfReader(in);
        }
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1.
        for (int i = 1; i <= pdf.getNumberOfPages(); i++) {
            text.append(new PdfTextExtractor(pdf).getTextFromPage(i));
        }
        // Alpha and Gamma were not on the listed page, yet the PDF holds them. So the export
        // covers every row of the listing, not just the current page, plus the column header.
        assertTrue(text.toString(), text.indexOf("Ledger Alpha") >= 0 && text.indexOf("Ledger Gamma") >= 0
                && text.indexOf("REPORT_NAME") >= 0);
    }

    @Test
    public void notificationReachesTheService() throws Exception {
        // The stub is started on its default port and cleared, so the first recorded request at
        // index 0 is the one sent here.
        InStockServer.start(InStockServer.DEFAULT_PORT);
        InStockServer.clear();
        // nsUrl names the stub's /notification path. The request is recorded at a longer path
        // below it, which the send call builds.
        NotificationUtils.send(NotificationServiceAttributes.builder().contentType("text").customerId("1001")
                .nsMsg("Stock push done").nsToken("TOKEN-15").nsUrl("http://localhost:" + InStockServer.DEFAULT_PORT + "/notification")
                .routingKey("/customers/1001").showMsg(true).otherData(new JSONObject()).type("InStock").title("RenneRo InStock")
                .build());
        InStockServer.Received r = InStockServer.received("/notification/projects/mqnotifications").get(0);
        assertEquals("TOKEN-15", r.token);
        JSONObject body = new JSONObject(r.body);
        assertEquals("Stock push done", body.getString("body"));
        // The message text and routing key arrive as body fields of the JSON the stub received.
        assertEquals("/customers/1001", body.getString("routing_key"));
    }

    @Test
    public void uploadedFileIsStored() throws Exception {
        // The multipart body is written by hand with boundary XB15 and holds a single part.
        HttpURLConnection c = (HttpURLConnection) new URL(AppServer.start() + "/fileupload.view").openConnection();
        c.setRequestProperty("Cookie", WebLogin.cookie());
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XB15");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XB15\r\nContent-Disposition: form-data; name=\"report15.txt\"; filename=\"a.txt\"\r\n\r\n"
                    + "rows 15\r\n--XB15--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // The file is stored under the part's field name, report15.txt, not under its filename
        // a.txt, inside the upload folder of SetupConfig.appDir.
        File stored = new File(new File(SetupConfig.appDir, "upload"), "report15.txt");
        assertEquals("rows 15", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        // Deleted so the next run does not find the file left over.
        stored.delete();
    }

    @Test
    public void exportsASelectOfTwoColumnsOfOneName() throws Exception {
        try (Connection c = Commands.connect();
             Statement s = c.createStatement()) {
            // Creates, empties and fills the table, so the self-join yields exactly one row.
            s.execute("CREATE TABLE IF NOT EXISTS sale_alias_check (SALE_CODE VARCHAR(20))");
            s.execute("DELETE FROM sale_alias_check");
            s.execute("INSERT INTO sale_alias_check VALUES ('SC-77')");
        }
        // Both selected columns are named SALE_CODE, and the second gets the alias OTHER. The
        // export must keep them apart.
        AppServer.Reply listed = WebLogin.post("/runSQL.do", "dbname=jdbc%2Fmydb&queryField=" + URLEncoder.encode(
                "select a.SALE_CODE, b.SALE_CODE as OTHER from sale_alias_check a join sale_alias_check b on b.SALE_CODE = a.SALE_CODE", "UTF-8"));
        assertTrue(listed.body, listed.body.contains("<td>SC-77</td>"));

        HttpURLConnection export = (HttpURLConnection) new URL(AppServer.start() + "/ReportExporter.view?type=pdf").openConnection();
        export.setRequestProperty("Cookie", WebLogin.cookie());
        assertEquals(200, export.getResponseCode());
        try (InputStream in = export.getInputStream()) {
            String text = new PdfTextExtractor(new PdfReader(in)).getTextFromPage(1);
            // One row fits on the first page, so only page 1 is read.
            assertTrue(text, text.contains("OTHER") && text.contains("SC-77"));
        }
    }

    @Test
    public void tomcatInfoShowsTodayAndSendsItsLogs() throws Exception {
        // Uses the JVM's default time zone, which the server shares because it runs in this JVM.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        AppServer.Reply page = WebLogin.get("/tomcatInfo.do");
        assertTrue(page.body, page.body.contains("id=\"schDateDBFormat\" value=\"" + today + "\""));
        // Answers true for a date that has logs (today) and false for a date that has none.
        assertEquals("true", WebLogin.get("/ConvertlogzipServlet.view?dbdate=" + today).body);
        assertEquals("false", WebLogin.get("/ConvertlogzipServlet.view?dbdate=2001-01-01").body);

        HttpURLConnection zip = (HttpURLConnection) new URL(AppServer.start() + "/TomcatLogServlet.view?downlad=true&dateval=" + today).openConnection();
        zip.setRequestProperty("Cookie", WebLogin.cookie());
        try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
            // The first zip entry must be today's catalina log.
            assertEquals("catalina." + today + ".log", in.getNextEntry().getName());
        }
    }
}
