// Stand-in for the app's server (it can't be had here): a small working replacement on the JDK's
// HTTP server. It serves the two endpoints that the app posts to, stores each request in a folder
// and answers "sbh", the body that the app takes as "stored".
// Start: java stubs/ServerStub.java <port> <folder>   (listens on 127.0.0.1)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerStub {

    private static final AtomicInteger COUNT = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + ", storing in " + args[1]);
    }

    /**
     * Serves /app/api/work.php and /app/api/job.php on 127.0.0.1 (port 0 picks a free one). Each
     * request is stored as folder/work-<time>-<n>.properties or folder/job-<time>-<n>.properties
     * with all its fields; a job request's "pdf" field (Base64) is written as folder/job-<time>-<n>.pdf
     * instead.
     */
    public static HttpServer start(int port, Path folder) throws IOException {
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/api/work.php", exchange -> store(exchange, folder, "work"));
        server.createContext("/app/api/job.php", exchange -> store(exchange, folder, "job"));
        server.start();
        return server;
    }

    private static void store(HttpExchange exchange, Path folder, String kind) throws IOException {
        String record = kind + "-" + System.currentTimeMillis() + "-" + COUNT.incrementAndGet();
        Properties fields = new Properties();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (kind.equals("job") && key.equals("pdf")) {
                Files.write(folder.resolve(record + ".pdf"), Base64.getDecoder().decode(value));
            } else {
                fields.setProperty(key, value);
            }
        }
        try (Writer out = Files.newBufferedWriter(folder.resolve(record + ".properties"))) {
            fields.store(out, exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        byte[] answer = "sbh".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
