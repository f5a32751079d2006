/*
 * Tests the report mail pages against a GreenMail SMTP server that the class starts on a free port
 * and records in project_properties, so the application sends its mail there. Setup also adds a
 * mailtest user that the email page offers as a recipient. The two sending tests clear the
 * server's mailboxes and then inspect what arrived, while the schedule test checks
 * report_mail_schedule rows instead. All three tests share the one server, which is stopped once
 * after them.
 */
package com.rennero.raymedi.common.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.Commands;
import com.rennero.raymedi.WebLogin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The report mail pages through a GreenMail SMTP server set as the mail server in project_properties. */
public class MailPagesTest {

    /**
     * Set in startMailServer and stopped in stopMailServer; every test uses the same instance.
     */
    private static GreenMail mailServer;

    @BeforeClass
    public static void startMailServer() throws Exception {
        // dynamicPort picks a free port, which is why the port is read back and stored instead of
        // being fixed.
        mailServer = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mailServer.start();
        sql("REPLACE INTO project_properties (PROP_NAME, PROP_VALUE) VALUES ('MAIL_SMTP_HOST', 'localhost'), ('MAIL_SMTP_PORT', '"
                + mailServer.getSmtp().getPort() + "'), ('MAIL_FROM_ADDRESS', 'reports@localhost')");
        sql("REPLACE INTO hq_user (LOGIN_ID, EMAIL_ID, ROLE_NAME) VALUES ('mailtest', 'mailtest@localhost', 'mailrole')");
    }

    @AfterClass
    public static void stopMailServer() {
        mailServer.stop();
    }

    /**
     * Runs one statement on a fresh connection: text starting with SELECT (case-sensitive) returns
     * the first column of the first row, or 0 when there is none; anything else returns the update
     * count.
     */
    private static int sql(String statement) throws Exception {
        try (Connection c = Commands.connect();
             Statement st = c.createStatement()) {
            if (statement.startsWith("SELECT")) {
                ResultSet rs = st.executeQuery(statement);
                return rs.next() ? rs.getInt(1) : 0;
            }
            return st.executeUpdate(statement);
        }
    }

    @Test
    public void emailReportMailsTheExportedReport() throws Exception {
        WebLogin.post("/runSQL.do", "dbname=jdbc%2Fmydb&queryField=select+LOGIN_ID%2C+EMAIL_ID+from+hq_user+where+LOGIN_ID%3D%27mailtest%27");
        AppServer.Reply page = WebLogin.get("/emailReport.do");
        assertFalse(page.body, page.body.contains("Mail server not yet configured"));
        // The option value joins login id and email with #, while its label is the login id alone.
        assertTrue(page.body, page.body.contains("value=\"reports@localhost\"") && page.body.contains("<option value=\"mailtest#mailtest@localhost\">mailtest</option>"));

        // Emptied so that the message at index 0 below is the one this send produced.
        mailServer.purgeEmailFromAllMailboxes();
        AppServer.Reply sent = WebLogin.post("/emailReport.do", "submitButton=Send&toEmailId=boss@localhost&subject=Users&exportType=pdf&message=Attached");
        assertTrue(sent.body, sent.body.contains("Report sent successfully"));
        MimeMessage mail = mailServer.getReceivedMessages()[0];
        assertEquals("Users", mail.getSubject());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // Part 1 is the exported report, named Report.pdf after the chosen pdf export type.
        assertEquals("Report.pdf", parts.getBodyPart(1).getFileName());
        // Checks only that the attachment has a body of over 100 characters, not what it holds.
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).length() > 100);
    }

    @Test
    public void composedMailIsSent() throws Exception {
        assertTrue(WebLogin.get("/composemail.do").body.contains("name=\"fromid\" value=\"reports@localhost\""));
        mailServer.purgeEmailFromAllMailboxes();
        // the page posts multipart/form-data with its file inputs attachments[n]
        StringBuilder form = new StringBuilder();
        // The multipart body is built by hand; its XyZ boundary must match the boundary named in
        // the content type sent with it.
        String[][] fields = { { "sendhidden", "send" }, { "toid", "to@localhost" }, { "ccid", "cc@localhost" }, { "subject", "Hello" },
                { "content", "<p>Stock</p>" } };
        for (String[] field : fields) {
            form.append("--XyZ\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n");
        }
        // The last part is a file for attachments[1], and --XyZ-- closes the body.
        form.append("--XyZ\r\nContent-Disposition: form-data; name=\"attachments[1]\"; filename=\"stock.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nitem 1\r\n--XyZ--\r\n");
        AppServer.Reply sent = AppServer.call("POST", "/composemail.do", "multipart/form-data; boundary=XyZ", form.toString(), "Cookie", WebLogin.cookie());
        assertTrue(sent.body, sent.body.contains("Process completed successfully"));
        // GreenMail keeps a copy for each recipient, so the To and Cc addresses make two messages.
        assertTrue(mailServer.waitForIncomingEmail(5000, 2));
        MimeMessage mail = mailServer.getReceivedMessages()[0];
        assertEquals("Hello", mail.getSubject());
        assertEquals("cc@localhost", mail.getRecipients(Message.RecipientType.CC)[0].toString());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // Part 0 carries the HTML content; part 1 carries the uploaded file with its name and
        // text.
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("<p>Stock</p>"));
        assertEquals("stock.txt", parts.getBodyPart(1).getFileName());
        assertEquals("item 1", GreenMailUtil.getBody(parts.getBodyPart(1)));
    }

    @Test
    public void scheduleIsStoredAndShownBack() throws Exception {
        // Both posts share this form, and only the trailing type value differs; time=30 9 is
        // stored as hour 9 and shown back as 09:30.
        String form = "reportid=9101&buttonName=Schedule&exptype=xlsx&perform=2&fromdate=01%2F01%2F2030&time=30+9&mailtype=user&maillistselected=mailtest&type=";
        AppServer.Reply saved = WebLogin.post("/commonEmailSchedule.do", form + "days");
        assertEquals(1, sql("SELECT COUNT(*) FROM report_mail_schedule WHERE REPORT_ID='9101' AND PERFORM='2' AND START_HOUR=9 AND MAIL_LIST='mailtest'"));
        assertTrue(saved.body, saved.body.contains("Schedule Saved Successfully"));

        AppServer.Reply shown = WebLogin.get("/commonEmailSchedule.do?reportid=9101");
        assertTrue(shown.body, shown.body.contains("name=\"reportid\" id=\"reportid\" value=\"9101\"") && shown.body.contains("<b>Schedule Configured</b>")
                && shown.body.contains("01/01/2030 09:30") && shown.body.contains("var email_list='mailtest'"));

        // Posting type=never removes the report's schedule, so no rows for 9101 remain.
        AppServer.Reply never = WebLogin.post("/commonEmailSchedule.do", form + "never");
        assertTrue(never.body.contains("Schedule not Configured"));
        assertEquals(0, sql("SELECT COUNT(*) FROM report_mail_schedule WHERE REPORT_ID='9101'"));
    }
}
