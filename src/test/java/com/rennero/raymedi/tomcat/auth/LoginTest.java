/*
 * Checks the container's form login in front of runSQL.jsp. An anonymous request gets the login
 * form, a wrong password returns the failure page, and a session from WebLogin.login opens the
 * page with its query field.
 */
package com.rennero.raymedi.tomcat.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.WebLogin;

import org.junit.Test;

public class LoginTest {

    @Test
    public void formLoginRefusesAWrongPasswordAndOpensThePageForTheRightOne() throws Exception {
        AppServer.Reply page = AppServer.get("/common/pages/runSQL.jsp");
        assertEquals(200, page.status);
        assertTrue(page.body, page.body.contains("j_security_check"));

        // Keeps only the name=value part of the first Set-Cookie, so the login post carries the
        // same session the form was issued in.
        String session = page.connection.getHeaderField("Set-Cookie").split(";")[0];
        AppServer.Reply refused = AppServer.call("POST", "/j_security_check", "application/x-www-form-urlencoded",
                "j_username=admin&j_password=wrong", "Cookie", session);
        // A failed login is answered with 200 and the failure page, not an error status.
        assertEquals(200, refused.status);
        assertTrue(refused.body, refused.body.contains("id=\"loginFailure\"") && refused.body.contains("Login failed"));

        String cookie = WebLogin.login(WebLogin.USER, WebLogin.PASSWORD);
        assertNotNull(cookie);
        AppServer.Reply opened = AppServer.get("/common/pages/runSQL.jsp", "Cookie", cookie);
        assertEquals(opened.body, 200, opened.status);
        assertTrue(opened.body, opened.body.contains("name=\"queryField\""));
    }
}
