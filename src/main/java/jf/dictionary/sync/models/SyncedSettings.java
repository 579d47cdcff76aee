/*
 * Settings snapshot built from a loosely typed map by fromMap, which reads each key through
 * readInt, readString or an inline instanceof check and substitutes a per-field default when a key
 * is absent or of an unexpected type.
 */
package jf.dictionary.sync.models;

import java.util.Map;

public class SyncedSettings {
    public int    theme;
    public int    fontSize;
    public String fontName;
    public String paletteId;
    public boolean useCustomColors;
    public int    customPrimaryColor;
    public int    customSecondaryColor;
    public int    customAccentColor;

    // Boolean / integer preferences
    public int  randomQuote;
    public int  topAiSearches;
    public int  profileLocked;
    public boolean showPhotoOnLeaderboard;

    // Metadata
    public long   lastUpdated;
    public String playerName;
    public String playerNameKey;
    public String playerId;

    /**
     * Parses a settings map; a {@code null} map yields default-initialized settings.
     */
    public static SyncedSettings fromMap(Map m) {
        SyncedSettings s = new SyncedSettings();
        if (m == null) return s;
        // Defaults differ per field: font size falls back to 22 and the quote and top-searches
        // flags to 1, while theme, colors and profile lock fall back to 0.
        s.theme                   = readInt   (m, "theme",                      0);
        s.fontSize                = readInt   (m, "font_size",                  22);
        s.fontName                = readString("font_name",                     "VNT Times", m);
        s.paletteId               = readString("palette_id",                    "default", m);
        Object ucObj = m.get("use_custom_colors");
        // Only a real Boolean counts; a stored 1 or a string reads as false.
        s.useCustomColors         = ucObj instanceof Boolean ? (Boolean) ucObj : false;
        s.customPrimaryColor      = readInt   (m, "custom_primary_color",       0);
        s.customSecondaryColor    = readInt   (m, "custom_secondary_color",     0);
        s.customAccentColor       = readInt   (m, "custom_accent_color",        0);
        s.randomQuote             = readInt   (m, "random_quote",               1);
        s.topAiSearches           = readInt   (m, "top_ai_searches",            1);
        s.profileLocked           = readInt   (m, "profile_locked",             0);
        Object showPhoto = m.get("show_photo_on_leaderboard");
        // Unlike the custom-colors flag, a missing or non-Boolean value here defaults to true.
        s.showPhotoOnLeaderboard  = showPhoto instanceof Boolean ? (Boolean) showPhoto : true;

        Object lastUpdObj = m.get("last_updated");
        // Accepts the same numeric types as readInt but keeps the full long, so a millisecond
        // timestamp is not narrowed to int; anything else gives 0.
        s.lastUpdated = lastUpdObj instanceof Long    ? (Long)    lastUpdObj :
                        lastUpdObj instanceof Integer ? ((Integer) lastUpdObj).longValue() :
                        lastUpdObj instanceof Double  ? ((Double)  lastUpdObj).longValue() : 0L;

        // Identity fields have no default and stay null when absent.
        s.playerName              = readString("player_name",                   null, m);
        s.playerNameKey           = readString("player_name_key",               null, m);
        s.playerId                = readString("player_id",                     null, m);
        return s;
    }

    /**
     * A missing key gives null and falls through to def; a Double is truncated, so 22.7 yields 22.
     */
    public static int readInt(Map m, String key, int def) {
        Object val = m.get(key);
        if (val instanceof Long)    return ((Long)    val).intValue();
        if (val instanceof Integer) return (Integer)  val;
        if (val instanceof Double)  return ((Double)  val).intValue();
        return def;
    }

    /**
     * Only String values are returned, so a number stored under the key yields def; note the map
     * comes last, unlike readInt.
     */
    public static String readString(String key, String def, Map m) {
        Object val = m.get(key);
        return val instanceof String ? (String) val : def;
    }
}
