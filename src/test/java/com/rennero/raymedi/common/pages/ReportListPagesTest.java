package com.rennero.raymedi.common.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.WebLogin;

import org.junit.Test;

/** The report list pages: custom reports (reportConfig) and report exports (rexports). */
public class ReportListPagesTest {

    @Test
    public void reportListsOpen() throws Exception {
        AppServer.Reply config = WebLogin.post("/reportConfig.do", "reportType=all");
        assertEquals(config.body, 200, config.status);
        assertTrue(config.body, config.body.contains("action=\"/RayMedi_HQ/reportConfig.do\""));
        assertFalse(config.body.contains("An Error has occured"));

        AppServer.Reply exports = WebLogin.get("/rexport.do");
        assertEquals(exports.body, 200, exports.status);
        assertTrue(exports.body, exports.body.contains("name=\"xls_footer_text\""));
        assertFalse(exports.body.contains("An Error has occured"));
    }
}
