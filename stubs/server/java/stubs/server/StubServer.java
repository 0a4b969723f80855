/*
 * Stand-in server: answers, on this machine, for every outside server that the app and its
 * libraries name (they reach it through the stubs.server setting, see URIUtil.server). Each
 * Routes class below serves one server's paths, computing its answers from data/stub-data.json
 * and the request. Run alone: java stubs.server.StubServer [port].
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One outside server's paths. */
    public interface Routes {
        void install(StubServer server);
    }

    public final JsonObject data;
    private final HttpServer http;

    public StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        Routes[] all = {
                new PushRoutes(),
                new AppConfigRoutes(),
                new AdManifestRoutes(),
                new FilmsRoutes(),
                new GeocodeRoutes(),
                new MoreAppsRoutes(),
                new MapQuestRoutes(),
                new ImageRoutes(),
                new LegacyAdManifestRoutes(),
                new RegistrationRoutes(),
                new OldGatewayRoutes(),
                new TicketRoutes(),
                new SocialRoutes(),
        };
        for (Routes routes : all) {
            routes.install(this);
        }
    }

    /**
     * Starts a server on the given port and points the stubs.server setting at it. Port 0: the
     * port of the stand-in server started before in this process (the app keeps the URLs it built
     * first), else any free one.
     */
    public static StubServer start(int port) throws IOException {
        String previous = System.getProperty("stubs.server", "");
        if (port == 0 && previous.startsWith("http://127.0.0.1:")) {
            port = Integer.parseInt(previous.substring("http://127.0.0.1:".length()));
        }
        StubServer server = new StubServer(port);
        server.http.start();
        System.setProperty("stubs.server", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** Serves a path (and the paths below it); an exception becomes a 500. */
    public void route(String path, Handler handler) {
        http.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    /** The names and values of a URL-encoded form (or query). */
    public static Map<String, String> form(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return result;
    }

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server on " + server.url());
    }
}
