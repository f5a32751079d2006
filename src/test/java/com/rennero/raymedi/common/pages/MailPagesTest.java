package com.rennero.raymedi.common.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.WebLogin;

import org.junit.Test;

/** The report mail pages: mail a report (emailReport) and compose a mail (composemail). */
public class MailPagesTest {

    @Test
    public void mailPagesOpen() throws Exception {
        AppServer.Reply email = WebLogin.get("/emailReport.do?reportId=1");
        assertEquals(email.body, 200, email.status);
        assertTrue(email.body, email.body.contains("action=\"/RayMedi_HQ/emailReport.do\""));
        assertFalse(email.body.contains("An Error has occured"));

        AppServer.Reply compose = WebLogin.get("/composemail.do?subject=Stock");
        assertEquals(compose.body, 200, compose.status);
        assertTrue(compose.body, compose.body.contains("id=\"mailform\""));
        assertFalse(compose.body.contains("An Error has occured"));
    }
}
