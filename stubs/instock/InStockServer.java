/*
 * Stands in for the vendor's cloud services that the InStock module of the POS talks to:
 * <ul>
 * <li>the InStock server ({@code instockserver.url}, {@code posdatapush.base.url}:
 * {@code /instock/customers/<customer id>/...}): it keeps every request it is sent (path and body) and answers
 * {@code posdatapush} with one status per pushed table (table_name, record_count, timestamp, status) read from what
 * it received; posdata/status, posdata/salecount, posdata/employees, posdata/bulkupdate/status, poserror, onboard
 * and product/stockupdate are stored and acknowledged;</li>
 * <li>the notification service ({@code notification.service.url}, {@code /notification/...}, e.g. NotificationUtils'
 * {@code <nsUrl>/projects/mqnotifications}): stored with its X-PROJECT-AUTH-TOKEN header and acknowledged.</li>
 * </ul>
 * Started by the tests ({@link #start(int)}) or on its own: {@code java instock.InStockServer [port]} (default 18091,
 * or the system property instock.port).
 */
package instock;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InStockServer {

    private static final Logger logger = Logger.getLogger(InStockServer.class.getName());

    public static final int DEFAULT_PORT = Integer.getInteger("instock.port", 18091);

    /** One request the stand-in received. */
    public static class Received {
        public final String path;
        public final String body;
        /** The X-PROJECT-AUTH-TOKEN header of a notification (NotificationUtils.send). */
        public String token;

        Received(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private static final List<Received> received = new ArrayList<Received>();

    private static HttpServer server;

    private static final ObjectMapper mapper = new ObjectMapper();

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/instock/", InStockServer::handle);
        server.createContext("/notification", InStockServer::handle);
        server.start();
        logger.info("InStock server stand-in listening on port " + port);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The requests received so far whose path ends with the given suffix. */
    public static List<Received> received(String pathSuffix) {
        List<Received> result = new ArrayList<Received>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.endsWith(pathSuffix)) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    public static void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Received r = new Received(path, body);
        r.token = exchange.getRequestHeaders().getFirst("X-PROJECT-AUTH-TOKEN");
        synchronized (received) {
            received.add(r);
        }
        logger.log(Level.INFO, String.format("%s %s (%s bytes): %s", exchange.getRequestMethod(), path, body.length(), body));
        String answer = "{}";
        int code = 200;
        try {
            if (path.endsWith("/posdatapush")) {
                answer = pushResponse(body);
            }
        } catch (Exception e) {
            code = 400;
            answer = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One status per table of the pushed payload: [{entity, reset, data: [...], timestamp, params}, ...]. */
    private static String pushResponse(String body) throws IOException {
        ArrayNode result = mapper.createArrayNode();
        for (JsonNode table : mapper.readTree(body)) {
            ObjectNode status = result.addObject();
            status.put("table_name", table.path("entity").asText());
            status.put("record_count", table.path("data").size());
            status.put("timestamp", table.path("timestamp").asLong());
            status.put("status", "SUCCESS");
            status.put("status_message", "Received");
        }
        return mapper.writeValueAsString(result);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }
}
