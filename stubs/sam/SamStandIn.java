/*
 * Stands in for SAM, the vendor's licence and customer server, at the address kept in project_properties.SAM_URL
 * (LicenseInitServlet copies it to LicenseConstants.SAM_URL and SAM_ADDON_ACTIVATION_URL).
 *   Licence requests (activation, update, periodic check, product addons: any path below)
 *       -> always refused: HTTP 403 "License request refused". No activation key or licence is ever issued.
 *   /post_pos_users_with_encryption.php (employee sync)   -> {"status":"1","message":...,"invalid_users":[]}
 *   /post_outlet_group_masters.php (outlet and group sync) -> {"status":"1","message":...}
 *   /sam_posting.php (addon user provisioning)             -> {"status":"success"}
 *   /get_master_data.php?purpose=mygofrugal_role          -> the roles list
 *   /service/handle_json_request.php (analytics)           -> {"status":"success"}
 * Every request is kept ("METHOD path?query body") and can be read with requests().
 * Run: java sam.SamStandIn [port]   (default 8090), then set project_properties.SAM_URL to http://localhost:<port>
 */
package sam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SamStandIn {

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public SamStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> reply(exchange, 403, "text/plain", "License request refused"));
        server.createContext("/post_pos_users_with_encryption.php", exchange -> reply(exchange, 200, "application/json",
                "{\"status\":\"1\",\"message\":\"Users updated\",\"invalid_users\":[]}"));
        server.createContext("/post_outlet_group_masters.php", exchange -> reply(exchange, 200, "application/json",
                "{\"status\":\"1\",\"message\":\"Outlets and groups updated\"}"));
        server.createContext("/sam_posting.php", exchange -> reply(exchange, 200, "application/json",
                "{\"status\":\"success\"}"));
        server.createContext("/get_master_data.php", exchange -> reply(exchange, 200, "application/json",
                "{\"mygofrugal_role\":[{\"id\":\"1\",\"name\":\"Owner\"},{\"id\":\"2\",\"name\":\"Store Manager\"},"
                        + "{\"id\":\"3\",\"name\":\"Cashier\"}]}"));
        server.createContext("/service/handle_json_request.php", exchange -> reply(exchange, 200, "application/json",
                "{\"status\":\"success\",\"message\":\"Analytics received\"}"));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The requests received so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                received.write(buffer, 0, n);
            }
        }
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + new String(received.toByteArray(), StandardCharsets.UTF_8));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        SamStandIn standIn = new SamStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        standIn.start();
        System.out.println("SAM stand-in on port " + standIn.getPort());
    }
}
