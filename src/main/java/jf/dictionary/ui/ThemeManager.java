/*
 * Computes the app's colors from shared preferences, using either a built-in palette chosen by id
 * or three custom colors saved while the custom flag is on. getPrimaryColor, getSecondaryColor and
 * getAccentColor resolve that choice on every call. The gradient, container and contrast methods
 * derive their colors from those three through the static blend, darken and lighten helpers.
 * Nothing is cached, so a change written by the setters shows on the next call.
 */
package jf.dictionary.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for Adaptive Theme Colors
 * Handles color palettes, storing selections, and lightening colors for backgrounds
 */
public class ThemeManager {

    /**
     * These keys live in the jf_settings file; the custom flag decides whether the palette id or
     * the three stored color ints are read.
     */
    public static final String PREF_PALETTE_ID = "theme_palette_id";
    public static final String PREF_USE_CUSTOM_COLORS = "theme_use_custom_colors";
    public static final String PREF_PRIMARY_COLOR = "theme_primary_color";
    public static final String PREF_SECONDARY_COLOR = "theme_secondary_color";
    public static final String PREF_ACCENT_COLOR = "theme_accent_color";

    // Default values for fallback
    public static final String DEFAULT_PALETTE_ID = "default";

    /**
     * Built-in palettes in a fixed order, filled once in the static block; entry 0 is the fallback
     * for unknown ids, so the default palette must stay first.
     */
    private static final List<ThemePalette> PRESET_PALETTES;
    /**
     * Near-black base that dark-mode gradients blend toward or lighten slightly, so their stops
     * stay dark whatever the primary color is.
     */
    private static final int DARK_GRADIENT_BASE = Color.rgb(13, 12, 17);

    static {
        PRESET_PALETTES = new ArrayList<>();

        // Default Blue palette
        PRESET_PALETTES.add(new ThemePalette(
                "default",
                "Default Blue",
                0xFF1976D2, // Primary
                0xFF1565C0, // Secondary
                0xFFFF4081  // Accent
        ));

        // Ocean Teal palette
        PRESET_PALETTES.add(new ThemePalette(
                "ocean",
                "Ocean Teal",
                0xFF006874, // Primary
                0xFF4A6267, // Secondary
                0xFF526350  // Accent
        ));

        // Forest Green palette
        PRESET_PALETTES.add(new ThemePalette(
                "forest",
                "Forest Green",
                0xFF386A20, // Primary
                0xFF55624C, // Secondary
                0xFF386667  // Accent
        ));

        // Sunset Orange palette
        PRESET_PALETTES.add(new ThemePalette(
                "sunset",
                "Sunset Orange",
                0xFFB5461E, // Primary
                0xFF755846, // Secondary
                0xFF6E5D00  // Accent
        ));

        // Royal Purple palette
        PRESET_PALETTES.add(new ThemePalette(
                "royal",
                "Royal Purple",
                0xFF6750A4, // Primary
                0xFF625B71, // Secondary
                0xFF7D5260  // Accent
        ));

        // Cherry Red palette
        PRESET_PALETTES.add(new ThemePalette(
                "cherry",
                "Cherry Red",
                0xFFB3261E, // Primary
                0xFF79747E, // Secondary
                0xFF7D5260  // Accent
        ));

        // Midnight Blue palette
        PRESET_PALETTES.add(new ThemePalette(
                "midnight",
                "Midnight Blue",
                0xFF1A237E, // Primary
                0xFF303F9F, // Secondary
                0xFF7C4DFF  // Accent
        ));

        // Rose Pink palette
        PRESET_PALETTES.add(new ThemePalette(
                "rose",
                "Rose Pink",
                0xFFD81B60, // Primary
                0xFFC2185B, // Secondary
                0xFFFF4081  // Accent
        ));

        // Amber Gold palette
        PRESET_PALETTES.add(new ThemePalette(
                "amber",
                "Amber Gold",
                0xFFFF8F00, // Primary
                0xFFFFA000, // Secondary
                0xFFFFD740  // Accent
        ));

        // Slate Gray palette
        PRESET_PALETTES.add(new ThemePalette(
                "slate",
                "Slate Gray",
                0xFF546E7A, // Primary
                0xFF607D8B, // Secondary
                0xFF78909C  // Accent
        ));
    }

    /**
     * This is the same preferences file that Theme and Utils read the theme mode from.
     */
    private final SharedPreferences prefs;

    public ThemeManager(Context context) {
        this.prefs = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
    }

    /**
     * Mixes each channel linearly: ratio 0 gives colorA and 1 gives colorB. Example: (200,100,0)
     * with (0,0,100) at 0.25 gives red 200*0.75=150, green 75 and blue 100*0.25=25. Both alphas
     * are dropped, so the result is opaque, and the clamp keeps ratios outside 0..1 within the
     * channel range.
     */
    public static int blendColors(int colorA, int colorB, float ratio) {
        float inverseRatio = 1f - ratio;
        int red = (int) (Color.red(colorA) * inverseRatio + Color.red(colorB) * ratio);
        int green = (int) (Color.green(colorA) * inverseRatio + Color.green(colorB) * ratio);
        int blue = (int) (Color.blue(colorA) * inverseRatio + Color.blue(colorB) * ratio);
        return Color.rgb(
                Math.max(0, Math.min(255, red)),
                Math.max(0, Math.min(255, green)),
                Math.max(0, Math.min(255, blue))
        );
    }

    /**
     * Scales each channel toward black, so a factor of 0.25 turns 200 into 150; factors above 1
     * give negative values, which are clamped to 0. Alpha is dropped.
     */
    public static int darkenColor(int color, float factor) {
        int red = (int) (Color.red(color) * (1 - factor));
        int green = (int) (Color.green(color) * (1 - factor));
        int blue = (int) (Color.blue(color) * (1 - factor));
        return Color.rgb(Math.max(0, red), Math.max(0, green), Math.max(0, blue));
    }

    /**
     * Custom mode reads the stored accent with a fixed fallback; otherwise the selected palette's
     * accent is used, and unknown ids fall back to the first preset.
     */
    public int getAccentColor() {
        if (isUsingCustomColors()) {
            return prefs.getInt(PREF_ACCENT_COLOR, getDefaultAccentColor());
        }
        return getPaletteById(getSelectedPaletteId()).getAccentColor();
    }

    /**
     * Dark mode gives three stops, each a darkened primary pulled toward the dark base, darker and
     * with more base at every step; light mode gives two near-white tints. Example: Default Blue
     * (25,118,210) lightened by 0.95 gives red 25*0.05+255*0.95=243.5, truncated to 243, for a
     * result of (243,248,252).
     */
    public int[] getBackgroundGradientColors(boolean isDarkMode) {
        int primary = getPrimaryColor();
        if (isDarkMode) {
            return new int[]{
                    blendColors(darkenColor(primary, 0.42f), lightenColor(DARK_GRADIENT_BASE, 0.14f), 0.26f),
                    blendColors(darkenColor(primary, 0.58f), DARK_GRADIENT_BASE, 0.38f),
                    blendColors(darkenColor(primary, 0.72f), DARK_GRADIENT_BASE, 0.58f)
            };
        } else {
            int lightBg = lightenColor(primary, 0.95f);
            int lightBg2 = lightenColor(primary, 0.88f);
            return new int[]{lightBg, lightBg2};
        }
    }

    /**
     * Uses the same scheme as the background with two stops; the light tints at 0.96 and 0.91 are
     * each a little paler than the matching background stop.
     */
    public int[] getCardGradientColors(boolean isDarkMode) {
        int primary = getPrimaryColor();
        if (isDarkMode) {
            int raised = lightenColor(DARK_GRADIENT_BASE, 0.11f);
            return new int[]{
                    blendColors(darkenColor(primary, 0.52f), raised, 0.20f),
                    blendColors(darkenColor(primary, 0.68f), DARK_GRADIENT_BASE, 0.45f)
            };
        } else {
            int lightCard = lightenColor(primary, 0.96f);
            int lightCard2 = lightenColor(primary, 0.91f);
            return new int[]{lightCard, lightCard2};
        }
    }

    /**
     * Custom mode builds a new palette object with id custom from the stored colors on each call;
     * preset mode returns the shared preset instance.
     */
    public ThemePalette getCurrentPalette() {
        if (isUsingCustomColors()) {
            return new ThemePalette(
                    "custom",
                    "Custom",
                    getPrimaryColor(),
                    getSecondaryColor(),
                    getAccentColor(),
                    true
            );
        }
        return getPaletteById(getSelectedPaletteId());
    }

    /**
     * Three stops in both modes; in light mode the tint deepens from 0.94 through 0.90 to 0.86.
     */
    public int[] getDialogGradientColors(boolean isDarkMode) {
        int primary = getPrimaryColor();
        if (isDarkMode) {
            return new int[]{
                    blendColors(darkenColor(primary, 0.50f), lightenColor(DARK_GRADIENT_BASE, 0.10f), 0.22f),
                    blendColors(darkenColor(primary, 0.62f), DARK_GRADIENT_BASE, 0.40f),
                    blendColors(darkenColor(primary, 0.74f), DARK_GRADIENT_BASE, 0.55f)
            };
        } else {
            int lightBg = lightenColor(primary, 0.94f);
            int lightBg2 = lightenColor(primary, 0.90f);
            int lightBg3 = lightenColor(primary, 0.86f);
            return new int[]{lightBg, lightBg2, lightBg3};
        }
    }

    /**
     * Unlike the other light gradients, this one gets paler toward its end, going from 0.93 to
     * 0.97.
     */
    public int[] getDrawerBodyGradientColors(boolean isDarkMode) {
        int primary = getPrimaryColor();
        if (isDarkMode) {
            return new int[]{
                    blendColors(darkenColor(primary, 0.55f), lightenColor(DARK_GRADIENT_BASE, 0.08f), 0.30f),
                    blendColors(darkenColor(primary, 0.70f), DARK_GRADIENT_BASE, 0.52f)
            };
        } else {
            int bg1 = lightenColor(primary, 0.93f);
            int bg2 = lightenColor(primary, 0.97f);
            return new int[]{bg1, bg2};
        }
    }

    /**
     * Derive drawer header gradient from the primary color
     */
    public int[] getDrawerHeaderGradientColors() {
        int primary = getPrimaryColor();
        return new int[]{primary, darkenColor(primary, 0.35f)};
    }

    public int getOnPrimaryColor() {
        return getContrastColor(getPrimaryColor());
    }

    public int getOnSecondaryColor() {
        return getContrastColor(getSecondaryColor());
    }

    /**
     * Scans for an exact id match; null, custom or any unknown id returns the first preset instead
     * of null.
     */
    public ThemePalette getPaletteById(String paletteId) {
        for (ThemePalette palette : PRESET_PALETTES) {
            if (palette.getId().equals(paletteId)) {
                return palette;
            }
        }
        return PRESET_PALETTES.get(0);
    }

    /**
     * Returns a copy, so callers can reorder or remove entries without touching the presets; the
     * palette objects themselves are shared.
     */
    public List<ThemePalette> getPresetPalettes() {
        return new ArrayList<>(PRESET_PALETTES);
    }

    public int getPrimaryColor() {
        if (isUsingCustomColors()) {
            return prefs.getInt(PREF_PRIMARY_COLOR, getDefaultPrimaryColor());
        }
        return getPaletteById(getSelectedPaletteId()).getPrimaryColor();
    }

    /**
     * Tints the primary 70% toward white; for example, a channel of 100 becomes
     * 100*0.3+255*0.7=208.5, truncated to 208.
     */
    public int getPrimaryContainerColor() {
        int primary = getPrimaryColor();
        return lightenColor(primary, 0.7f);
    }

    /**
     * Picks black or white for the point 55% of the way from the first dropdown stop to the
     * second, so contrast is judged near the middle of the gradient rather than at either end.
     */
    public int getSearchDropdownContrastColor(boolean darkMode) {
        int[] gradientColors = getSearchDropdownGradientColors(darkMode);
        int middleColor = blendColors(gradientColors[0], gradientColors[1], 0.55f);
        return getContrastColor(middleColor);
    }

    /**
     * In light mode the dropdown stays close to the primary itself, running from 14% lighter to
     * 22% darker, instead of using a pale tint.
     */
    public int[] getSearchDropdownGradientColors(boolean darkMode) {
        int primary = getPrimaryColor();
        if (darkMode) {
            int raised = lightenColor(DARK_GRADIENT_BASE, 0.11f);
            return new int[]{
                    blendColors(lightenColor(primary, 0.06f), raised, 0.48f),
                    blendColors(darkenColor(primary, 0.32f), DARK_GRADIENT_BASE, 0.52f)
            };
        }
        return new int[]{
                lightenColor(primary, 0.14f),
                darkenColor(primary, 0.22f)
        };
    }

    public int getSecondaryColor() {
        if (isUsingCustomColors()) {
            return prefs.getInt(PREF_SECONDARY_COLOR, getDefaultSecondaryColor());
        }
        return getPaletteById(getSelectedPaletteId()).getSecondaryColor();
    }

    public int getSecondaryContainerColor() {
        int secondary = getSecondaryColor();
        return lightenColor(secondary, 0.7f);
    }

    public String getSelectedPaletteId() {
        // After setCustomColors this returns custom, which matches no preset.
        return prefs.getString(PREF_PALETTE_ID, DEFAULT_PALETTE_ID);
    }

    /**
     * Contrast is judged against the darker end of the toolbar gradient. Example: Amber
     * (255,143,0) on its own gives black, but darkened by 0.25 it becomes (191,107,0) with
     * luminance 119.9/255≈0.47, so white is returned.
     */
    public int getToolbarContrastColor() {
        int darkerPrimary = darkenColor(getPrimaryColor(), 0.25f);
        return getContrastColor(darkerPrimary);
    }

    public int[] getToolbarGradientColors() {
        int primary = getPrimaryColor();
        return new int[]{primary, darkenColor(primary, 0.25f)};
    }

    public boolean isUsingCustomColors() {
        return prefs.getBoolean(PREF_USE_CUSTOM_COLORS, false);
    }

    public void resetToDefault() {
        // apply writes to disk in the background, while readers of the same preferences see the
        // new values immediately.
        prefs.edit()
                .putString(PREF_PALETTE_ID, DEFAULT_PALETTE_ID)
                .putBoolean(PREF_USE_CUSTOM_COLORS, false)
                .remove(PREF_PRIMARY_COLOR)
                .remove(PREF_SECONDARY_COLOR)
                .remove(PREF_ACCENT_COLOR)
                .apply();
    }

    public void setCustomColors(int primary, int secondary, int accent) {
        prefs.edit()
                .putInt(PREF_PRIMARY_COLOR, primary)
                .putInt(PREF_SECONDARY_COLOR, secondary)
                .putInt(PREF_ACCENT_COLOR, accent)
                .putBoolean(PREF_USE_CUSTOM_COLORS, true)
                .putString(PREF_PALETTE_ID, "custom")
                .apply();
    }

    /**
     * Any stored custom colors stay in place; only the flag and the id change.
     */
    public void setSelectedPalette(String paletteId) {
        prefs.edit()
                .putString(PREF_PALETTE_ID, paletteId)
                .putBoolean(PREF_USE_CUSTOM_COLORS, false)
                .apply();
    }

    /**
     * These fallbacks are used only when custom mode is on but a color key is missing.
     */
    private int getDefaultAccentColor() {
        return 0xFF6D5676;
    }

    private int getDefaultPrimaryColor() {
        return 0xFF3C6090;
    }

    private int getDefaultSecondaryColor() {
        return 0xFF3D5F90;
    }

    /**
     * Masks off alpha and pads to six hex digits, so 0xFF1976D2 becomes #1976D2 and 0xFF00000A
     * becomes #00000A.
     */
    public static String colorToHex(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Weights the channels to estimate perceived brightness. Default Blue (25,118,210) gives
     * 7.5+69.3+23.9=100.7, and /255≈0.39 means white; Amber (255,143,0) gives ≈0.63, which means
     * black. A value of exactly 0.5 also gives white.
     */
    public static int getContrastColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    public static int getContrastingTextColor(int backgroundColor) {
        return getContrastColor(backgroundColor);
    }

    /**
     * Adds a missing # before parsing; null, or any string that Color.parseColor rejects, returns
     * opaque black instead of throwing.
     */
    public static int hexToColor(String hex) {
        try {
            if (!hex.startsWith("#")) {
                hex = "#" + hex;
            }
            return Color.parseColor(hex);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Moves each channel toward 255 by the factor: 0 keeps the color and 1 gives white. Only the
     * upper bound is clamped, and alpha is dropped.
     */
    public static int lightenColor(int color, float factor) {
        int red = (int) (Color.red(color) * (1 - factor) + 255 * factor);
        int green = (int) (Color.green(color) * (1 - factor) + 255 * factor);
        int blue = (int) (Color.blue(color) * (1 - factor) + 255 * factor);
        return Color.rgb(Math.min(255, red), Math.min(255, green), Math.min(255, blue));
    }
}
