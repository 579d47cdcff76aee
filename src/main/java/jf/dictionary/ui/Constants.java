/*
 * Holds the shared SharedPreferences file name, the preference keys and a few fixed values used
 * across the UI package. BillingManager reads PREF_NAME and IAP_PRODUCT_ID from here. Changing any
 * key string makes values already stored under the old key unreachable.
 */
package jf.dictionary.ui;

public class Constants {
    // SharedPreferences Name
    public static final String PREF_NAME = "jf_settings";

    // SharedPreferences Keys
    public static final String FONT_NAME = "font_name";
    public static final String THEME = "theme";
    public static final String FONT_SIZE = "font_size";
    public static final String VERSION_CODE = "jf_version_code";
    /**
     * The constant name and the stored key string differ; code uses the constant, so only the
     * string decides where the data lives.
     */
    public static final String KEY_PRESS_COUNT = "example_count";
    public static final String RANDOM_QUOTE = "random_quote";
    public static final String PLAYER_ID = "player_id";
    public static final String PROFILE_LOCKED = "profile_locked";
    public static final String LAST_USERNAME_CHANGE_TIME = "last_username_change_time";
    public static final String SHOW_PHOTO_ON_LEADERBOARD = "show_photo_on_leaderboard";
    public static final String LAST_LEADERBOARD_REFRESH_REQUEST = "last_leaderboard_refresh_request";

    // Theme Identifiers
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;
    
    // Firebase DB
    public static final String FIREBASE_DB_SECRET = "YOUR_FIREBASE_DB_SECRET";

    // AI Usage Keys
    public static final String TRANSLATE_DAILY_COUNT = "translate_daily_count";
    public static final String TRANSLATE_DATE_KEY = "translate_date";
    public static final String TOP_AI_SEARCHES = "top_ai_searches";
    /**
     * Maximum count per day for the translate feature, tracked alongside the count and date keys
     * above.
     */
    public static final int TRANSLATE_DAILY_LIMIT = 5;

    // IAP Keys
    public static final String IAP_PRODUCT_ID = "remove_ads";
    /**
     * Same string as the literal key BillingManager reads and writes for the ad-free flag.
     */
    public static final String IAP_AD_FREE = "ad_free";

    // Review Keys
    public static final String REVIEW_GAME_COMPLETIONS = "review_game_completions";
    public static final String REVIEW_LAST_SHOWN_TIME = "review_last_shown_time";
    public static final String REVIEW_PERFECT_SCORES = "review_perfect_scores";
}
