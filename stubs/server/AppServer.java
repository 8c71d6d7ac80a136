/*
 * Stand-in for the app's server (the real one can't be had). Run it as
 *     java stubs/server/AppServer.java PORT DATA_DIR
 * GET or POST on /json, /customads, /update and /moreapps answers
 * {"success":"yes","data":["<record>"]} with the record stored in DATA_DIR/<path>.txt (trimmed),
 * or {"success":"no","data":[]} when no such file is stored. Any other path serves the file of
 * that name under DATA_DIR (e.g. /images/ad1.png), or 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;

public class AppServer {
    private static final List<String> RECORDS = List.of("/json", "/customads", "/update", "/moreapps");

    private final Path dataDir;

    private AppServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java AppServer.java PORT DATA_DIR");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        AppServer app = new AppServer(Path.of(args[1]).toAbsolutePath().normalize());
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                app.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("listening on " + port);
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String method = exchange.getRequestMethod();
        if (!method.equals("GET") && !method.equals("POST")) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (RECORDS.contains(path)) {
            Path file = dataDir.resolve(path.substring(1) + ".txt");
            String reply = Files.isRegularFile(file)
                    ? "{\"success\":\"yes\",\"data\":[\"" + jsonEscape(Files.readString(file).trim()) + "\"]}"
                    : "{\"success\":\"no\",\"data\":[]}";
            send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = dataDir.resolve(path.substring(1)).normalize();
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".txt")) {
            return "text/plain";
        }
        return "application/octet-stream";
    }

    private static String jsonEscape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
