/*
 * Stand-in for the app's own web servers, which can't be had here (the AI example sentence,
 * definition and search statistics API, the seasonal banners, news and translation): one small HTTP
 * server on this machine's loopback that computes its answers from the requests and from its own data
 * files in stubs/localserver/data. start() points the app at it through ServerUrl's setting.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LocalServer {
    private static HttpServer server;

    private LocalServer() {}

    /** Starts the server once and points the app's base URLs at it; returns that base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // Endpoints, one line each.
            server.createContext("/generate", AiEndpoints::generate);
            server.createContext("/get_english_def", AiEndpoints::englishDefinition);
            server.createContext("/search_stats", AiEndpoints::searchStats);
            server.createContext("/banners/", BannerEndpoints::banner);
            server.createContext("/news/news_api.php", NewsEndpoints::news);
            server.createContext("/news/", NewsEndpoints::image);
            server.createContext("/language/translate/v2", TranslateEndpoints::translate);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "local-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        System.setProperty("jf.dictionary.server", url);
        return url;
    }

    /** Stops the server; the app keeps pointing at it, so its calls fail as with a server that is down. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** A data file of this server. */
    public static Path data(String name) {
        return Paths.get("stubs", "localserver", "data", name);
    }

    /** The request's query parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** Sends a body with its status and content type and closes the exchange. */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
