/*
 * Fetches the Tomcat info page with the shared login cookie, starting the app on first use, and
 * checks the status and the form markers it renders.
 */
package com.rennero.raymedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LauncherTest {

    @Test
    public void startsTheAppAndRendersTomcatInfo() throws Exception {
        AppServer.Reply r = WebLogin.get("/common/pages/tomcatInfo.jsp");
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains("action=\"/RayMedi_HQ/tomcatInfo.do"));
        assertTrue(r.body.contains("id=\"Getlog\""));
    }
}
