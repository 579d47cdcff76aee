/*
 * Holds the parsed reply of a translate call, where data wraps a list of translations and each one
 * carries its translated text.
 */
package jf.dictionary.ui;

import java.util.List;

public class TranslateResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public String getTranslatedText() {
        // Only the first translation is returned; a missing data object, a missing list or an
        // empty list gives null.
        if (data != null && data.translations != null && !data.translations.isEmpty()) {
            return data.translations.get(0).translatedText;
        }
        return null;
    }

    public static class Data {
        private List<Translation> translations;

        public List<Translation> getTranslations() {
            return translations;
        }
    }

    public static class Translation {
        private String translatedText;

        public String getTranslatedText() {
            return translatedText;
        }
    }
}
