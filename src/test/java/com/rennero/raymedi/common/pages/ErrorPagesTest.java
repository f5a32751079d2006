package com.rennero.raymedi.common.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.WebLogin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The error pages, shown by causing the errors they are mapped to. */
public class ErrorPagesTest {

    @Test
    public void exceptionAndBadRequestShowTheErrorPages() throws Exception {
        // a form value the runSQL form cannot take makes Struts throw: errorpage.jsp
        AppServer.Reply failed = WebLogin.post("/runSQL.do", "dbList%5B3%5D.label=x");
        assertEquals(500, failed.status);
        assertTrue(failed.body, failed.body.contains("An Error has occured"));

        // a method the action servlet does not serve, asked over HTTP/1.0, is a bad request: error400.jsp
        URL base = new URL(AppServer.start());
        // A raw socket sends the request line exactly as written, including the PUT method and
        // HTTP/1.0. Since the request has no keep-alive, the server closes the connection after
        // its reply, which ends the read loop below.
        try (Socket socket = new Socket(base.getHost(), base.getPort())) {
            OutputStream out = socket.getOutputStream();
            // ISO-8859-1 turns each request character into one byte. The path of the started app's
            // URL is prepended, so the PUT reaches the same mapping the POSTs use.
            out.write(("PUT " + base.getPath() + "/runSQL.do HTTP/1.0\r\nCookie: " + WebLogin.cookie()
                    + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream. With a non-empty buffer it blocks rather than
            // returning 0, so the loop ends only when the server closes.
            for (int n; (n = in.read(buf)) > 0;) {
                reply.write(buf, 0, n);
            }
            String text = new String(reply.toByteArray(), StandardCharsets.UTF_8);
            // The status line carries the server's own protocol version, not the 1.0 of the
            // request.
            assertTrue(text, text.startsWith("HTTP/1.1 400"));
            assertTrue(text, text.contains("<title>Session Error</title>"));
        }
    }
}
