/*
 * Stand-in for the AI API (served by LocalServer): generate and get_english_def answer
 * {generated_text} built from the prompt, and generate's mode, with the templates of
 * data/ai/templates.tsv, refusing a request without the api_key header; search_stats answers
 * {top_24h, top_7d: [{word, count}]}, counted from the prompts this server has received.
 */
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AiEndpoints {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int TOP = 10;
    /** Each prompt received, lower-cased, with the time it came. */
    private static final List<Object[]> prompts = new ArrayList<>();

    private AiEndpoints() {}

    static void generate(HttpExchange exchange) throws IOException {
        String mode = LocalServer.query(exchange).get("mode");
        answer(exchange, mode == null || mode.isEmpty() ? "sentence" : mode, false);
    }

    static void englishDefinition(HttpExchange exchange) throws IOException {
        answer(exchange, "definition", true);
    }

    static void searchStats(HttpExchange exchange) throws IOException {
        long now = System.currentTimeMillis();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("top_24h", top(now - DAY));
        body.put("top_7d", top(now - 7 * DAY));
        json(exchange, 200, body);
    }

    /** A sentence: one template of the mode, chosen by the prompt; a definition: every line of it. */
    private static void answer(HttpExchange exchange, String mode, boolean allLines) throws IOException {
        String prompt = LocalServer.query(exchange).get("prompt");
        if (exchange.getRequestHeaders().getFirst("api_key") == null) {
            json(exchange, 401, Map.of("error", "missing api_key header"));
            return;
        }
        List<String> templates = templates(mode);
        if (prompt == null || prompt.trim().isEmpty() || templates.isEmpty()) {
            json(exchange, 400, Map.of("error", "prompt and a known mode are needed"));
            return;
        }
        String word = prompt.trim();
        synchronized (prompts) {
            prompts.add(new Object[]{word.toLowerCase(Locale.ROOT), System.currentTimeMillis()});
        }
        String text = fill(pick(templates, word + mode), word, "");
        if (allLines) {
            List<String> lines = new ArrayList<>();
            for (String template : templates) {
                lines.add(fill(template, word, fill(pick(templates("sentence"), word), word, "")));
            }
            text = String.join("\n", lines);
        }
        json(exchange, 200, Map.of("generated_text", text));
    }

    private static String pick(List<String> templates, String key) {
        return templates.get(Math.floorMod(key.hashCode(), templates.size()));
    }

    private static String fill(String template, String word, String sentence) {
        return template.replace("{word}", word)
                .replace("{letters}", String.valueOf(word.length()))
                .replace("{sentence}", sentence);
    }

    private static List<String> templates(String mode) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(LocalServer.data("ai/templates.tsv"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", 2);
            if (!line.startsWith("#") && fields.length == 2 && fields[0].equals(mode)) {
                out.add(fields[1]);
            }
        }
        return out;
    }

    /** The most asked words since the time, most first; words asked as often keep the order they were first asked in. */
    private static List<Map<String, Object>> top(long since) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        synchronized (prompts) {
            for (Object[] prompt : prompts) {
                if ((long) prompt[1] >= since) {
                    counts.merge((String) prompt[0], 1, Integer::sum);
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        counts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()))
                .limit(TOP)
                .forEach(entry -> out.add(Map.of("word", entry.getKey(), "count", entry.getValue())));
        return out;
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        LocalServer.send(exchange, status, "application/json; charset=utf-8",
                new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
