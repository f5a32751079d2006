/*
 * Stands in for the fuel forecourt controller device (FCC) that com.rennero.fcc.FccClient talks to over TCP.
 * Requests are "<CMD|args>" frames without line ends; each answer is one write of "<...>":
 *   LOGN|user|pass -> LOGN|ACK, or LOGIN|NACK|msg on a bad user or password
 *   STAT|0         -> STAT|pump,state,nozzle,volume,amount,price|...
 *   LTRX|pump      -> LTRX|txId,yyyyMMddHHmmss,0,pump,nozzle,grade,volume,amount,0,price,0,discount,vehicle
 *                     or LTRX|NACK|msg for an unknown pump
 * STAT and LTRX need a login on the connection. Pumps and transactions are kept in memory, seeded from a file:
 *   login <user> <password>
 *   pump <no> <state> <nozzle> <volume> <amount> <price>
 *   tx <pump> <txId> <yyyyMMddHHmmss> <nozzle> <grade> <volume> <amount> <price> <discount> <vehicle>
 * (# starts a comment). Port: system property fcc.port (default 8004).
 * Run: java forecourt.ControllerStandIn <seed file>
 */
package forecourt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ControllerStandIn {

    private final ServerSocket server;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** pump number -> state,nozzle,volume,amount,price */
    private final Map<String, String> pumps = new TreeMap<>();
    /** pump number -> the 13 fields of its last transaction */
    private final Map<String, String> lastTransactions = new ConcurrentHashMap<>();

    public ControllerStandIn(int port, File seed) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    apply(line);
                }
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Applies one seed line (login, pump or tx); a tx line replaces the pump's last transaction. */
    public synchronized void apply(String line) {
        String[] w = line.trim().split("\\s+");
        if ("login".equals(w[0])) {
            users.put(w[1], w[2]);
        } else if ("pump".equals(w[0])) {
            pumps.put(w[1], w[2] + "," + w[3] + "," + w[4] + "," + w[5] + "," + w[6]);
        } else if ("tx".equals(w[0])) {
            lastTransactions.put(w[1], w[2] + "," + w[3] + ",0," + w[1] + "," + w[4] + "," + w[5] + "," + w[6] + "," + w[7]
                    + ",0," + w[8] + ",0," + w[9] + "," + w[10]);
        } else {
            throw new IllegalArgumentException("Unknown seed line: " + line);
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread session = new Thread(() -> serve(socket), "fcc-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "fcc-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        boolean loggedIn = false;
        try (Socket s = socket;
             Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII);
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII)) {
            StringBuilder frame = new StringBuilder();
            for (int c; (c = in.read()) >= 0;) {
                if (c == '<') {
                    frame.setLength(0);
                } else if (c == '>') {
                    String request = frame.toString();
                    String answer;
                    if (request.startsWith("LOGN|")) {
                        String[] p = request.split("\\|", -1);
                        loggedIn = p.length == 3 && p[2].equals(users.get(p[1]));
                        answer = loggedIn ? "LOGN|ACK" : "LOGIN|NACK|Invalid user name or password";
                    } else {
                        answer = answer(request, loggedIn);
                    }
                    out.write("<" + answer + ">");
                    out.flush();
                } else {
                    frame.append((char) c);
                }
            }
        } catch (IOException e) {
            // connection closed by the client
        }
    }

    private synchronized String answer(String request, boolean loggedIn) {
        String command = request.split("\\|")[0];
        if (!loggedIn && ("STAT".equals(command) || "LTRX".equals(command))) {
            return command + "|NACK|Not logged in";
        }
        if ("STAT".equals(command)) {
            StringBuilder sb = new StringBuilder("STAT");
            for (Map.Entry<String, String> pump : pumps.entrySet()) {
                sb.append('|').append(pump.getKey()).append(',').append(pump.getValue());
            }
            return sb.toString();
        }
        if ("LTRX".equals(command)) {
            String pump = request.substring(5);
            String tx = lastTransactions.get(pump);
            if (tx == null) {
                return pumps.containsKey(pump) ? "LTRX|NACK|No transaction on pump " + pump : "LTRX|NACK|Unknown pump " + pump;
            }
            return "LTRX|" + tx;
        }
        return "NACK|Unknown command " + request;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("usage: java -Dfcc.port=8004 forecourt.ControllerStandIn <seed file>");
            return;
        }
        ControllerStandIn standIn = new ControllerStandIn(Integer.getInteger("fcc.port", 8004), new File(args[0]));
        standIn.start();
        System.out.println("Forecourt controller stand-in listening on port " + standIn.getPort());
        Thread.currentThread().join();
    }
}
