/*
 * Drives headless Chromium through a chromedriver process using the WebDriver HTTP protocol, and
 * is logged in to the app. The constructor starts chromedriver on a free port and polls /status
 * until it answers. It then opens a session and logs in through the FORM login page, so the page
 * scripts of a test run as the seeded user. command, open, script and waitFor all go through wd
 * and the session id. close deletes the session and then stops the driver process, so an instance
 * is used once and closed once.
 */
package com.rennero.raymedi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/** Headless Chromium through chromedriver (Debian's chromium and chromium-driver), logged in as the seeded user. */
public class Browser implements AutoCloseable {

    private final Process driverProcess;
    /**
     * Base URL of the chromedriver process.
     */
    private final String driver;
    /**
     * Session id from the POST /session answer; every session command is built on it.
     */
    private final String session;

    /** true when chromium and chromedriver are installed */
    public static boolean available() {
        return onPath("chromium") && onPath("chromedriver");
    }

    private static boolean onPath(String name) {
        // Checks each PATH entry for an executable file with exactly this name.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, name).canExecute()) {
                return true;
            }
        }
        return false;
    }

    public Browser() throws Exception {
        int port;
        try (ServerSocket ss = new ServerSocket(0)) {
            port = ss.getLocalPort();
        }
        // Output is discarded rather than piped, so the driver's log cannot fill an unread pipe
        // buffer and block.
        driverProcess = new ProcessBuilder("chromedriver", "--port=" + port).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        driver = "http://localhost:" + port;
        // Tries up to 100 times, 100 ms apart, which is about 10 s. An IOException means the
        // driver is not accepting connections yet. If every try fails, the loop ends anyway and
        // session creation then fails.
        for (int i = 0; i < 100; i++) {
            try {
                wd("GET", "/status", null);
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        // Each browser gets a fresh temporary profile directory, so no cookies or state carry over
        // between instances.
        JSONArray args = new JSONArray().put("--headless").put("--no-sandbox").put("--disable-gpu")
                .put("--user-data-dir=" + Files.createTempDirectory("chromium").toFile().getAbsolutePath());
        // an alert stays open until the test reads it (command "/alert/text")
        JSONObject caps = new JSONObject().put("browserName", "chrome").put("unhandledPromptBehavior", "ignore")
                .put("goog:chromeOptions", new JSONObject().put("args", args));
        // Follows the W3C new-session shape (capabilities.alwaysMatch); the id is read from
        // value.sessionId.
        session = wd("POST", "/session", new JSONObject().put("capabilities", new JSONObject().put("alwaysMatch", caps)))
                .getJSONObject("value").getString("sessionId");
        // the FORM login: a protected page first, then its login form
        open("/common/pages/tomcatInfo.jsp");
        // The credentials are written into single-quoted JavaScript string literals, and the form
        // is then submitted.
        script("document.getElementById('j_username').value = '" + WebLogin.USER + "';"
                + "document.getElementById('j_password').value = '" + WebLogin.PASSWORD + "'; document.forms[0].submit();");
        // The username field disappears once the post-login page has loaded. This wait ensures the
        // session cookie is in place before the constructor returns.
        waitFor("document.getElementById('j_username') == null");
    }

    private JSONObject wd(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(driver + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Error statuses are read too, so WebDriver errors come back as a JSON object rather than
        // as an exception.
        try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                b.write(buf, 0, n);
            }
        }
        return new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
    }

    /** a WebDriver command of this session (path below /session/{id}); its value */
    public Object command(String method, String path, JSONObject body) throws Exception {
        // opt yields null when the answer has no value key.
        return wd(method, "/session/" + session + path, body).opt("value");
    }

    /** opens a page of the app (path below /RayMedi_HQ) */
    public void open(String path) throws Exception {
        command("POST", "/url", new JSONObject().put("url", AppServer.start() + path));
    }

    /** runs the script in the page; its return value */
    public Object script(String js) throws Exception {
        return command("POST", "/execute/sync", new JSONObject().put("script", js).put("args", new JSONArray()));
    }

    /** waits up to 20 s for the expression to be true */
    public void waitFor(String expression) throws Exception {
        // 200 tries × 100 ms = 20 s. The try/catch in the page turns script errors into false, and
        // only a strict Boolean true ends the loop early. On timeout the method returns quietly
        // without throwing.
        for (int i = 0; i < 200 && !Boolean.TRUE.equals(script("try { return " + expression + "; } catch (e) { return false; }")); i++) {
            Thread.sleep(100);
        }
    }

    @Override
    public void close() throws Exception {
        // Deleting the session first closes the browser. waitFor then blocks until chromedriver
        // has exited.
        wd("DELETE", "/session/" + session, null);
        driverProcess.destroy();
        driverProcess.waitFor();
    }
}
