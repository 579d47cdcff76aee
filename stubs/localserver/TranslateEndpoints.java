/*
 * Stand-in for the translation API (language/translate/v2 with query key, q, source, target,
 * format): translates Mizo (lus) and English (en) both ways from the glossary in data/glossary.txt,
 * the longest known phrase first, and keeps unknown words as they are. Answers
 * {data: {translations: [{translatedText}]}}; another pair of languages is a bad request.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TranslateEndpoints {
    private static final Pattern TRAILING_PUNCTUATION = Pattern.compile("(.*?)(\\p{Punct}*)");

    private TranslateEndpoints() {}

    static void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.query(exchange);
        // The key and format parameters are never read here. Google's Cloud Translation v2 API
        // refuses a request without a valid key and by default treats q as HTML.
        String pair = query.get("source") + ">" + query.get("target");
        if (!pair.equals("lus>en") && !pair.equals("en>lus")) {
            LocalServer.send(exchange, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"Invalid Value\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> glossary = glossary(pair.startsWith("lus") ? 0 : 1);
        JsonObject translation = new JsonObject();
        translation.addProperty("translatedText", translate(query.getOrDefault("q", ""), glossary));
        JsonArray translations = new JsonArray();
        translations.add(translation);
        JsonObject data = new JsonObject();
        data.add("translations", translations);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        LocalServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The glossary read from the column {@code from} to the other one; the first entry of a word wins. */
    private static Map<String, String> glossary(int from) throws IOException {
        Map<String, String> words = new HashMap<>();
        for (String line : Files.readAllLines(LocalServer.data("glossary.txt"))) {
            String[] columns = line.split("\t");
            if (columns.length == 2 && !line.startsWith("#")) {
                words.putIfAbsent(columns[from].toLowerCase(Locale.ROOT), columns[1 - from]);
            }
        }
        return words;
    }

    private static String translate(String text, Map<String, String> glossary) {
        String[] tokens = text.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tokens.length && !tokens[i].isEmpty(); ) {
            int n = Math.min(3, tokens.length - i);
            while (n > 1 && !glossary.containsKey(key(tokens, i, n).group(1))) {
                n--;
            }
            Matcher phrase = key(tokens, i, n);
            String known = glossary.get(phrase.group(1));
            out.append(out.length() == 0 ? "" : " ")
                    .append(known == null ? String.join(" ", Arrays.copyOfRange(tokens, i, i + n)) : known + phrase.group(2));
            i += n;
        }
        return out.toString();
    }

    /** The words from {@code i}, {@code n} of them, lower case: group 1 without, group 2 their trailing punctuation. */
    private static Matcher key(String[] tokens, int i, int n) {
        Matcher matcher = TRAILING_PUNCTUATION.matcher(String.join(" ", Arrays.copyOfRange(tokens, i, i + n)).toLowerCase(Locale.ROOT));
        matcher.matches();
        return matcher;
    }
}
