/*
 * Builds GradientDrawable backgrounds from colour arrays supplied by ThemeManager and sets them on
 * activity content, toolbars, drawer parts, cards, dialogs and search fields. The apply methods
 * first resolve light or dark through isDarkMode, which reads the theme int from the jf_settings
 * preferences. They then call the matching create method and set the returned drawable as the
 * view's background, so each apply call gets its own drawable instance. The toolbar and drawer
 * header gradients take no dark flag and use whatever colours ThemeManager returns for them.
 */
package jf.dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import jf.dictionary.R;

/**
 * Helper class for applying gradients used throughout the app.
 * Delegates to ThemeManager for theme-aware color resolution.
 */
public class GradientHelper {

    /**
     * Whether the current effective theme is dark mode.
     */
    public static boolean isDarkMode(Activity activity) {
        // Same preference file and key that JFapplication reads at startup to set the night mode.
        SharedPreferences prefs = activity.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the default is light. For example, a stored 2 matches
        // neither check and falls through to the system night-mode test.
        int themeMode = prefs.getInt("theme", 0);
        if (themeMode == 1) return true;
        if (themeMode == 0) return false;
        // Any other value: follow the system configuration
        return (activity.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Applies the main background gradient to the activity's content.
     */
    public static void applyBackgroundGradient(Activity activity, ThemeManager tm) {
        boolean dark = isDarkMode(activity);
        GradientDrawable gradient = createBackgroundGradient(tm, dark);

        // android.R.id.content is the container holding the activity's layout. If it is not found,
        // the method does nothing instead of throwing.
        View contentView = activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setBackground(gradient);
        }
    }

    /**
     * Applies the background gradient to a specific view.
     */
    public static void applyBackgroundGradientToView(Activity activity, View view, ThemeManager tm) {
        // No null check on view here, so a null view throws when setBackground is called.
        boolean dark = isDarkMode(activity);
        GradientDrawable gradient = createBackgroundGradient(tm, dark);
        view.setBackground(gradient);
    }

    /**
     * Applies an elevated-surface gradient to a card view.
     */
    public static void applyCardGradientToView(Activity activity, View view,
                                               ThemeManager tm, float cornerRadiusDp) {
        boolean dark = isDarkMode(activity);
        GradientDrawable gradient = createCardGradient(tm, dark, cornerRadiusDp);
        view.setBackground(gradient);
    }

    /**
     * Creates the background gradient (full-screen).
     */
    public static GradientDrawable createBackgroundGradient(ThemeManager tm, boolean dark) {
        // Colour count and order come entirely from ThemeManager. TOP_BOTTOM spreads them evenly
        // from the top edge to the bottom edge.
        int[] colors = tm.getBackgroundGradientColors(dark);
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradient;
    }

    /**
     * Creates an elevated card gradient.
     */
    public static GradientDrawable createCardGradient(ThemeManager tm,
                                                       boolean dark, float cornerRadiusDp) {
        int[] colors = tm.getCardGradientColors(dark);
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR, colors);
        // setCornerRadius works in pixels and nothing here scales by density, so cornerRadiusDp is
        // applied as a pixel value. For example, 12 gives a 12px radius on every screen.
        gradient.setCornerRadius(cornerRadiusDp);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradient;
    }

    /**
     * Creates a button gradient (3-stop shine).
     */
    public static GradientDrawable createButtonGradient(int baseColor, float cornerRadiusDp) {
        // Three stops give the shine: 15% lighter at the top, the base colour in the middle, and
        // 15% darker at the bottom. How lightening and darkening blend is decided by ThemeManager.
        int[] colors = {
            ThemeManager.lightenColor(baseColor, 0.15f),
            baseColor,
            ThemeManager.darkenColor(baseColor, 0.15f)
        };
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // As with the card gradient, the radius is taken as pixels without density conversion.
        gradient.setCornerRadius(cornerRadiusDp);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradient;
    }

    /**
     * Creates a dialog gradient.
     */
    public static GradientDrawable createDialogGradient(ThemeManager tm,
                                                        boolean dark, float cornerRadiusDp) {
        int[] colors = tm.getDialogGradientColors(dark);
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradient.setCornerRadius(cornerRadiusDp);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradient;
    }

    /**
     * Creates a toolbar gradient (theme-aware).
     */
    public static GradientDrawable createToolbarGradient(ThemeManager tm) {
        // Unlike the background and card gradients, the toolbar colours do not depend on dark
        // mode. LEFT_RIGHT runs the colours across the bar horizontally.
        int[] colors = tm.getToolbarGradientColors();
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradient;
    }

    /**
     * Applies a gradient to the toolbar.
     */
    public static void applyToolbarGradient(Activity activity, Toolbar toolbar, ThemeManager tm) {
        GradientDrawable gradient = createToolbarGradient(tm);
        toolbar.setBackground(gradient);
    }

    /**
     * Lets the window draw the status bar background and makes it transparent.
     */
    public static void applyStatusBarGradient(Activity activity, ThemeManager tm) {
        Window window = activity.getWindow();
        // The window must draw system bar backgrounds for setStatusBarColor to have any effect.
        // Translucent status is cleared so no system scrim is drawn over the transparent colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Creates a drawer header gradient.
     */
    public static GradientDrawable createDrawerHeaderGradient(ThemeManager tm) {
        int[] colors = tm.getDrawerHeaderGradientColors();
        // TL_BR runs the colours diagonally from the top-left corner to the bottom-right corner.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR, colors);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradient;
    }

    /**
     * Applies a gradient to the drawer header section.
     */
    public static void applyDrawerHeaderGradient(View headerView, ThemeManager tm) {
        GradientDrawable gradient = createDrawerHeaderGradient(tm);
        headerView.setBackground(gradient);
    }

    /**
     * Creates the drawer body gradient.
     */
    public static GradientDrawable createDrawerBodyGradient(ThemeManager tm, boolean dark) {
        // Same top-to-bottom layout as the full-screen background, but with ThemeManager's drawer
        // body colours.
        int[] colors = tm.getDrawerBodyGradientColors(dark);
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradient;
    }

    /**
     * Applies a gradient to the drawer body (the part with menu items).
     */
    public static void applyDrawerBodyGradient(Activity activity, View drawerBody, ThemeManager tm) {
        boolean dark = isDarkMode(activity);
        GradientDrawable gradient = createDrawerBodyGradient(tm, dark);
        drawerBody.setBackground(gradient);
    }

    /**
     * Applies a dialog gradient background.
     */
    public static void applyDialogGradient(Activity activity, View dialogView,
                                           ThemeManager tm, float cornerRadiusDp) {
        boolean dark = isDarkMode(activity);
        GradientDrawable gradient = createDialogGradient(tm, dark, cornerRadiusDp);
        dialogView.setBackground(gradient);
    }

    /**
     * Creates the dark search dropdown background.
     */
    public static Drawable createDarkSearchDropdownBackground(Context context, ThemeManager tm) {
        // Always passes dark=true, so the result matches createSearchDropdownBackground(context,
        // tm, true).
        return createSearchDropdownBackground(context, tm, true);
    }

    /**
     * Creates a search field background gradient with stroke.
     */
    public static Drawable createDarkSearchFieldBackground(Context context, ThemeManager tm) {
        // Density converts dp to px. At density 2.0 the radius is 24px, the normal stroke 2px and
        // the focused stroke 4px. Math.max sets minimums on low densities: at 0.5 the focused
        // stroke rounds to 1 and is raised to 2.
        float density = context.getResources().getDisplayMetrics().density;
        float radius = 12f * density;
        int strokePx = Math.max(1, Math.round(1f * density));
        int focusedStrokePx = Math.max(2, Math.round(2f * density));
        // Always uses the dark card colours, whatever isDarkMode would report, and the stroke uses
        // the dark divider colour.
        int[] gradientColors = tm.getCardGradientColors(true);
        int strokeColor = ContextCompat.getColor(context, R.color.dialog_divider_dark);
        // The focused and pressed stroke is drawn in the theme's primary colour, so focus is shown
        // by the border rather than the fill.
        int focusedColor = tm.getPrimaryColor();

        GradientDrawable normal = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        normal.setCornerRadius(radius);
        normal.setStroke(strokePx, strokeColor);

        GradientDrawable focused = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        focused.setCornerRadius(radius);
        focused.setStroke(focusedStrokePx, focusedColor);

        StateListDrawable stateList = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match. Focused and pressed must
        // therefore come before enabled, or an enabled, focused field would show the normal
        // stroke. The empty set last covers disabled fields.
        stateList.addState(new int[]{android.R.attr.state_focused}, focused);
        stateList.addState(new int[]{android.R.attr.state_pressed}, focused);
        stateList.addState(new int[]{android.R.attr.state_enabled}, normal);
        stateList.addState(new int[]{}, normal);
        return stateList;
    }

    /**
     * Creates a search dropdown background.
     */
    public static Drawable createSearchDropdownBackground(Context context,
                                                           ThemeManager tm, boolean dark) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same 1dp stroke and 12dp radius as the dark search field, each scaled by density, with
        // at least 1px of stroke.
        int strokePx = Math.max(1, Math.round(1f * density));
        int[] gradientColors = tm.getSearchDropdownGradientColors(dark);
        // The divider colour follows the dark flag so the border matches the gradient colours
        // chosen for the same mode.
        int strokeColor = dark
                ? ContextCompat.getColor(context, R.color.dialog_divider_dark)
                : ContextCompat.getColor(context, R.color.dialog_divider_light);

        GradientDrawable background = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        background.setCornerRadius(12f * density);
        background.setStroke(strokePx, strokeColor);
        return background;
    }
}
