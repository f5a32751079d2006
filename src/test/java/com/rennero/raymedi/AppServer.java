/*
 * Starts the web app once per test JVM and sends HTTP requests to it. The first call to start
 * picks a free port, has Launcher bring Tomcat up on it and caches the base URL. Every later call
 * returns that cached URL. call resolves a relative path against the base, so any request starts
 * the server on first use. It returns status, body and the connection itself, so callers can read
 * response headers such as Set-Cookie.
 */
package com.rennero.raymedi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts the web app once per test JVM through the Launcher, and makes HTTP calls to it. */
public class AppServer {

    /**
     * Stays null until the first start; it then serves as both the cached URL and the flag that
     * Tomcat is running.
     */
    private static String base;

    /** The running Tomcat (its web app: tomcat.getHost().findChild("/RayMedi_HQ")). */
    public static org.apache.catalina.startup.Tomcat tomcat;

    /**
     * The method is synchronized so that tests calling it at the same time start only one Tomcat.
     */
    public static synchronized String start() throws Exception {
        if (base == null) {
            int port;
            // Binding port 0 asks the OS for a free port, and the socket is closed before Tomcat
            // binds that port.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            tomcat = Launcher.start(port);
            base = "http://localhost:" + port + "/RayMedi_HQ";
        }
        return base;
    }

    /** Result of a call: status and body. */
    public static class Reply {
        public int status;
        public String body;
        public HttpURLConnection connection;
    }

    /**
     * Headers come as alternating name/value pairs. A trailing name without a value is skipped,
     * because the loop needs i + 1 < length.
     */
    public static Reply call(String method, String path, String contentType, String body, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : start() + path).openConnection();
        // Redirects are not followed, so the login code sees the 302/303 and its Set-Cookie.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        for (int i = 0; i + 1 < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        Reply r = new Reply();
        r.connection = c;
        r.status = c.getResponseCode();
        // getInputStream throws for error statuses, so the error stream is read instead. That
        // stream may be null, which gives an empty body.
        InputStream in = r.status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                b.write(buf, 0, n);
            }
        }
        r.body = new String(b.toByteArray(), StandardCharsets.UTF_8);
        return r;
    }

    public static Reply get(String path, String... headers) throws Exception {
        return call("GET", path, null, null, headers);
    }
}
