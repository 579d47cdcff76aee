/*
 * Sets bundled asset fonts on TextViews, loading each file from assets/fonts once and reusing the
 * Typeface from a static map keyed by file name on later calls.
 */
package jf.dictionary.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

public class FontCache {
    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static void applyVNTtimes(TextView textView, Context context) {
        textView.setTypeface(getTypeface("vnttimes.ttf", context));
    }

    public static void applyVNTarial(TextView textView, Context context) {
        textView.setTypeface(getTypeface("vntarial.ttf", context));
    }

    public static void applyFontAwesome(TextView textView, Context context) {
        textView.setTypeface(getTypeface("fontawesome-webfont.ttf", context));
    }

    private static Typeface getTypeface(String font, Context context) {
        HashMap<String, Typeface> fc = fontCache;
        if (!fc.containsKey(font)) {
            try {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
                fc.put(font, tf);
            } catch (Exception e) {
                e.printStackTrace();
                return Typeface.DEFAULT;
            }
        }
        return fc.get(font);
    }
}
