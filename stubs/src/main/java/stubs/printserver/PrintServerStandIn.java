/*
 * Stand-in for the print server (not to be had here): a small HTTP server on 127.0.0.1 that answers
 * POST /v1/cash_drawer for the printer IDs it is started with. It drives no printer or drawer; it
 * keeps the requests it took. 200 for a known printerID, 404 for an unknown one, 400 for a body
 * without guid, printerID and initiatorID.
 *
 * From the shell, after the build: java -cp stubs/target/classes stubs.printserver.PrintServerStandIn PORT PRINTER_ID...
 */
package stubs.printserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrintServerStandIn implements AutoCloseable {
    private static final List<String> FIELDS = List.of("guid", "printerID", "initiatorID");
    /** A JSON string member: its name, then its value with escapes left in. */
    private static final Pattern MEMBER = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final Set<String> printerIds;
    /** The string members of each request body taken, in order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public PrintServerStandIn(int port, String... printerIds) throws IOException {
        this.printerIds = Set.of(printerIds);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/cash_drawer", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> request = new HashMap<>();
            Matcher member = MEMBER.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            while (member.find()) {
                request.put(member.group(1), member.group(2).replaceAll("\\\\(.)", "$1"));
            }
            requests.add(request);
            if (!request.keySet().containsAll(FIELDS)) {
                status = 400;
            } else {
                status = printerIds.contains(request.get("printerID")) ? 200 : 404;
            }
        }
        byte[] reply = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException {
        PrintServerStandIn server = new PrintServerStandIn(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Print server stand-in on http://127.0.0.1:" + server.getPort() + "/v1/cash_drawer for " + server.printerIds);
    }
}
