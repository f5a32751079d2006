/*
 * Stands in for SAM, the vendor's licence and customer server, at the address kept in project_properties.SAM_URL
 * (LicenseInitServlet copies it to LicenseConstants.SAM_URL and SAM_ADDON_ACTIVATION_URL).
 *   Licence requests (activation, update, periodic check, product addons: any path below)
 *       -> always refused: HTTP 403 "License request refused". No activation key or licence is ever issued.
 *   /post_pos_users_with_encryption.php (employee sync: customer_id, items)
 *       -> {"status":"1","message":...,"invalid_users":[]}, failure {"status":"0",...}
 *   /post_outlet_group_masters.php (outlet and group sync: customer_id, outlet_master)
 *       -> {"status":"1","message":...}, failure {"status":"0",...}
 *   /sam_posting.php (addon user provisioning: idendity, user_dtl.users)
 *       -> {"status":"success"}, failure {"status":"failure","error_message":...}
 *   /service/handle_json_request.php (analytics: customerId, analytics)
 *       -> {"status":"success","message":...}, failure {"status":"failure","message":...}
 *   /get_master_data.php?purpose=mygofrugal_role
 *       -> the roles of the roles file: {"mygofrugal_role":[{"id":..,"name":..},...]}
 * A post whose customer id or data is missing or empty gets the failure. The employee and outlet syncs come
 * encrypted with the data key, which the stand-in does not hold: of such a body it only sees whether it is empty.
 * Roles file: one role a line, "<id> <name>" (# starts a comment), e.g. stubs/sam/roles.txt.
 * Every request is printed and kept ("METHOD path?query body"), and can be read with requests().
 * Run: java sam.SamStandIn <port> <roles file>, then set project_properties.SAM_URL to http://localhost:<port>
 */
package sam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SamStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public SamStandIn(int port, String rolesFile) throws IOException {
        ObjectNode roles = JSON.createObjectNode();
        ArrayNode roleList = roles.putArray("mygofrugal_role");
        for (String line : Files.readAllLines(Paths.get(rolesFile), StandardCharsets.UTF_8)) {
            String[] role = line.trim().split("\\s+", 2);
            if (role.length == 2 && !role[0].startsWith("#")) {
                roleList.addObject().put("id", role[0]).put("name", role[1]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> reply(exchange, 403, "text/plain", "License request refused"));
        post("/post_pos_users_with_encryption.php", "/customer_id", "/items",
                "{\"status\":\"1\",\"message\":\"Users updated\",\"invalid_users\":[]}",
                "{\"status\":\"0\",\"message\":\"%s missing\",\"invalid_users\":[]}");
        post("/post_outlet_group_masters.php", "/customer_id", "/outlet_master",
                "{\"status\":\"1\",\"message\":\"Outlets and groups updated\"}", "{\"status\":\"0\",\"message\":\"%s missing\"}");
        post("/sam_posting.php", "/idendity", "/user_dtl/users",
                "{\"status\":\"success\"}", "{\"status\":\"failure\",\"error_message\":\"%s missing\"}");
        post("/service/handle_json_request.php", "/customerId", "/analytics",
                "{\"status\":\"success\",\"message\":\"Analytics received\"}", "{\"status\":\"failure\",\"message\":\"%s missing\"}");
        server.createContext("/get_master_data.php", exchange -> reply(exchange, 200, "application/json", roles.toString()));
    }

    /** A post answered with success, or with the failure naming what it lacks (JSON pointers to its fields). */
    private void post(String path, String customerId, String data, String success, String failure) {
        server.createContext(path, exchange -> {
            String body = received(exchange);
            String lacking = body.trim().isEmpty() ? "data" : null;
            try {
                JsonNode post = JSON.readTree(body);
                if (post != null && post.isObject() && post.at(customerId).asText().trim().isEmpty()) {
                    lacking = customerId.substring(1);
                } else if (post != null && post.isObject() && post.at(data).size() == 0) {
                    lacking = data.substring(1);
                }
            } catch (IOException e) {
                // encrypted: not readable without the data key
            }
            send(exchange, 200, "application/json", lacking == null ? success : String.format(failure, lacking));
        });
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

    /** Reads the request's body, prints and keeps the request. */
    private String received(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                received.write(buffer, 0, n);
            }
        }
        String body = new String(received.toByteArray(), StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
        requests.add(request);
        System.out.println(request);
        return body;
    }

    private void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        received(exchange);
        send(exchange, status, contentType, body);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("usage: java sam.SamStandIn <port> <roles file>");
            return;
        }
        SamStandIn standIn = new SamStandIn(Integer.parseInt(args[0]), args[1]);
        standIn.start();
        System.out.println("SAM stand-in on port " + standIn.getPort());
    }
}
