package com.rennero.raymedi.common.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.WebLogin;

import org.junit.Test;

/** The report settings dialogs the NavigationTag menu opens, and the mail schedule dialog. */
public class ColumnSettingsPagesTest {

    @Test
    public void settingsDialogsOpenThroughTheirActions() throws Exception {
        String[] pages = { "commonColumnRemove", "commonColumnWidth", "commonDecoratorChooser", "commonExportPrintView" };
        for (String page : pages) {
            AppServer.Reply r = WebLogin.get("/" + page + ".do?actionName=report.do&reportid=1&tableid=default&productId=5&PRINTER_FRIENDLY=false");
            assertEquals(page + ": " + r.body, 200, r.status);
            assertTrue(page, r.body.contains("action=\"" + page + ".do\""));
            assertFalse(page, r.body.contains("An Error has occured"));
        }
        AppServer.Reply schedule = WebLogin.get("/commonEmailSchedule.do?reportid=1");
        assertEquals(schedule.body, 200, schedule.status);
        assertTrue(schedule.body.contains("name=\"emailConfigForm\""));
        assertTrue(schedule.body.contains("admin@localhost"));
    }
}
