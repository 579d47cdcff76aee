/*
 * Holds the id, display name, three colour ints and a custom flag of one palette; all are set once
 * in a constructor and read through getters.
 */
package jf.dictionary.ui;

/**
 * One colour palette of the adaptive theme: a preset from ThemeManager or the user's custom colours.
 */
public class ThemePalette {
    private final String id;
    private final String name;
    /**
     * Colours are plain ints kept exactly as passed; no format or range is checked here.
     */
    private final int primaryColor;
    private final int secondaryColor;
    private final int accentColor;
    private final boolean isCustom;

    /**
     * Palettes built through this shorter constructor are never marked custom.
     */
    public ThemePalette(String id, String name, int primaryColor, int secondaryColor, int accentColor) {
        this(id, name, primaryColor, secondaryColor, accentColor, false);
    }

    /**
     * The only constructor that can set isCustom, so a custom palette must be built through it.
     */
    public ThemePalette(String id, String name, int primaryColor, int secondaryColor, int accentColor,
                        boolean isCustom) {
        this.id = id;
        this.name = name;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.accentColor = accentColor;
        this.isCustom = isCustom;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getPrimaryColor() {
        return this.primaryColor;
    }

    public int getSecondaryColor() {
        return this.secondaryColor;
    }

    public int getAccentColor() {
        return this.accentColor;
    }

    public boolean isCustom() {
        return this.isCustom;
    }
}
