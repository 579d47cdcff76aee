/*
 * Stand-in for the app's news server: news/news_api.php answers {status, data: [...]} with the items
 * of data/news.json, newest first, and news/<image_path> serves the pictures under data/news/.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class NewsEndpoints {
    private NewsEndpoints() {}

    static void news(HttpExchange exchange) throws IOException {
        List<JsonElement> items = new ArrayList<>();
        JsonParser.parseString(Files.readString(LocalServer.data("news.json"))).getAsJsonArray().forEach(items::add);
        items.sort(Comparator.comparing((JsonElement item) -> item.getAsJsonObject().get("created_at").getAsString()).reversed());
        JsonArray data = new JsonArray();
        items.forEach(data::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", items.isEmpty() ? "empty" : "success");
        answer.add("data", data);
        LocalServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void image(HttpExchange exchange) throws IOException {
        Path file = LocalServer.data("news").resolve(exchange.getRequestURI().getPath().substring("/news/".length()));
        if (Files.isRegularFile(file)) {
            LocalServer.send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            LocalServer.send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        }
    }
}
