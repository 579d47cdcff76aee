/*
 * Draws a round letter avatar: generateAvatar sizes a square bitmap from screen density, fills a
 * circle whose color generateColor picks from the name's hash, and centers the initials from
 * getInitials in white bold text. Because String.hashCode is deterministic, a given name always
 * gets the same color.
 */
package jf.dictionary.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

public class AvatarHelper {
    
    public static Bitmap generateAvatar(Context context, String playerName) {
        // 60 dp in pixels; at density 2.0 the bitmap is 120 by 120 and the text 48 px.
        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int backgroundColor = generateColor(playerName);
        paint.setColor(backgroundColor);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        String initials = getInitials(playerName);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.4f);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their average lowers the
        // baseline to center the glyphs vertically.
        float textY = size / 2f - ((fontMetrics.descent + fontMetrics.ascent) / 2f);
        canvas.drawText(initials, size / 2f, textY, paint);

        return bitmap;
    }
    
    private static int generateColor(String input) {
        if (TextUtils.isEmpty(input)) {
            return Color.parseColor("#9E9E9E");
        }

        int hash = input.hashCode();
        int[] colors = {
            Color.parseColor("#F44336"), Color.parseColor("#E91E63"),
            Color.parseColor("#9C27B0"), Color.parseColor("#673AB7"),
            Color.parseColor("#3F51B5"), Color.parseColor("#2196F3"),
            Color.parseColor("#03A9F4"), Color.parseColor("#00BCD4"),
            Color.parseColor("#009688"), Color.parseColor("#4CAF50"),
            Color.parseColor("#8BC34A"), Color.parseColor("#FF9800"),
            Color.parseColor("#FF5722"), Color.parseColor("#795548")
        };

        // The hash modulo the 14 palette entries picks the slot, e.g. a hash of 30 gives index 2.
        return colors[Math.abs(hash) % colors.length];
    }
    
    private static String getInitials(String name) {
        if (TextUtils.isEmpty(name)) return "?";

        name = name.trim();
        // Trimming first stops leading spaces from producing an empty first part; splitting on
        // whitespace runs yields one part per word.
        String[] parts = name.split("\\s+");

        if (parts.length == 1) {
            String word = parts[0];
            if (word.length() > 0) {
                return String.valueOf(word.charAt(0)).toUpperCase();
            }
        } else if (parts.length > 1) {
            // Several words use only the first and last, so "mary ann lee" gives ML.
            String firstInitial = parts[0].length() > 0 ?
                String.valueOf(parts[0].charAt(0)).toUpperCase() : "";
            String lastInitial = parts[parts.length - 1].length() > 0 ?
                String.valueOf(parts[parts.length - 1].charAt(0)).toUpperCase() : "";

            if (!firstInitial.isEmpty() && !lastInitial.isEmpty()) {
                return firstInitial + lastInitial;
            }
        }

        // Reached for a whitespace-only name, since trimming leaves one empty part.
        return "?";
    }
}
