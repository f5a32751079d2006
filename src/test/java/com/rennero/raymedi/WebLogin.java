package com.rennero.raymedi;

import java.net.URLEncoder;

/** Logs in through the FORM login of the report pages with the user seeded by schema.sql (admin/admin). */
public class WebLogin {

    public static final String USER = "admin";
    public static final String PASSWORD = "admin";

    /**
     * Shared by every test in the JVM and guarded by the synchronized cookie().
     */
    private static String cookie;

    /** The session cookie of a logged-in session (logs in once per JVM). */
    public static synchronized String cookie() throws Exception {
        if (cookie == null) {
            cookie = login(USER, PASSWORD);
        }
        return cookie;
    }

    /** Asks for a protected page, posts the login form; returns the session cookie after it, null when refused. */
    public static String login(String user, String password) throws Exception {
        // Asking for a protected page opens a session for the login form. The POST must carry that
        // session's cookie.
        AppServer.Reply page = AppServer.get("/common/pages/tomcatInfo.jsp");
        String session = sessionCookie(page, null);
        AppServer.Reply r = AppServer.call("POST", "/j_security_check", "application/x-www-form-urlencoded",
                "j_username=" + URLEncoder.encode(user, "UTF-8") + "&j_password=" + URLEncoder.encode(password, "UTF-8"),
                "Cookie", session);
        // A successful FORM login answers with a redirect. Any other status counts as refused.
        if (r.status != 303 && r.status != 302) {
            return null;
        }
        return sessionCookie(r, session);
    }

    /**
     * Keeps only the name=value part of Set-Cookie and drops its attributes. When no cookie is
     * set, the session passed in is kept.
     */
    static String sessionCookie(AppServer.Reply r, String previous) {
        String set = r.connection.getHeaderField("Set-Cookie");
        if (set == null) {
            return previous;
        }
        return set.split(";")[0];
    }

    public static AppServer.Reply get(String path) throws Exception {
        return AppServer.get(path, "Cookie", cookie());
    }

    public static AppServer.Reply post(String path, String form) throws Exception {
        return AppServer.call("POST", path, "application/x-www-form-urlencoded", form, "Cookie", cookie());
    }
}
