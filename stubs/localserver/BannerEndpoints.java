/*
 * Stand-in for the seasonal banner server (served by LocalServer): banners/config.json answers
 * the banner config computed from data/banners/seasons.tsv and today's date (a banner's version;
 * should_show_banner when a season covers today; other_enabled when the "other" season does), and
 * banners/<name>.png answers the image data/banners/<name>.png.
 */
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.MonthDay;
import java.util.LinkedHashMap;
import java.util.Map;

final class BannerEndpoints {
    private BannerEndpoints() {}

    static void banner(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/banners/".length());
        if (name.equals("config.json")) {
            LocalServer.send(exchange, 200, "application/json; charset=utf-8",
                    new Gson().toJson(config(MonthDay.from(LocalDate.now()))).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path image = LocalServer.data("banners/" + name);
        if (!name.matches("[a-z]+\\.png") || !Files.isRegularFile(image)) {
            LocalServer.send(exchange, 404, "text/plain", "no such banner".getBytes(StandardCharsets.UTF_8));
            return;
        }
        LocalServer.send(exchange, 200, "image/png", Files.readAllBytes(image));
    }

    private static Map<String, Object> config(MonthDay today) throws IOException {
        Map<String, Object> config = new LinkedHashMap<>();
        boolean inSeason = false;
        for (String line : Files.readAllLines(LocalServer.data("banners/seasons.tsv"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (line.startsWith("#") || fields.length != 4) {
                continue;
            }
            MonthDay from = MonthDay.parse("--" + fields[2]);
            MonthDay to = MonthDay.parse("--" + fields[3]);
            boolean now = !today.isBefore(from) && !today.isAfter(to);
            inSeason |= now;
            config.put(fields[0] + "_version", Integer.parseInt(fields[1]));
            if (fields[0].equals("other")) {
                config.put("other_enabled", now);
            }
        }
        config.put("should_show_banner", inSeason);
        return config;
    }
}
