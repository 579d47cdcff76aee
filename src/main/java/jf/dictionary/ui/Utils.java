/*
 * Static helpers for activities. They apply the stored palette's gradients to the toolbar, app
 * bar, collapsing layout, tabs and drawer header, and pass a ThemeManager to GradientHelper's
 * status bar and background methods. They also pick the light or dark style from the saved theme
 * mode, read the system night mode, check whether any activity handles an intent action, and set
 * text size in sp.
 */
package jf.dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import jf.dictionary.R;

public class Utils {

    /**
     * onActivityCreateSetTheme treats only DARK (1) specially, so SYSTEM gets the light style
     * there.
     */
    public static final int LIGHT = 0, DARK = 1, SYSTEM = 2;

    /**
     * Apply adaptive gradient colors to toolbar
     *
     * @param activity  Activity context
     * @param toolbar   Toolbar to apply gradient to
     */
    public static void applyCustomThemeColors(Activity activity, Toolbar toolbar) {
        // A new ThemeManager is built on each call, so colors saved since the last call are picked
        // up.
        ThemeManager themeManager = new ThemeManager(activity);
        GradientHelper.applyToolbarGradient(activity, toolbar, themeManager);
        GradientHelper.applyStatusBarGradient(activity, themeManager);
        GradientHelper.applyBackgroundGradient(activity, themeManager);
    }

    /**
     * Apply adaptive gradient colors to toolbar and AppBarLayout
     *
     * @param activity       Activity context
     * @param toolbar        Toolbar to apply gradient to
     * @param appBarLayout   AppBarLayout to apply matching gradient background
     * @param collapsingLayout CollapsingToolbarLayout to apply gradient
     * @param tabLayout      TabLayout to apply gradient and accent colors
     * @param drawerHeader   Navigation drawer header (optional, can be null)
     */
    public static void applyCustomThemeColorsToAppBar(
            Activity activity,
            Toolbar toolbar,
            AppBarLayout appBarLayout,
            CollapsingToolbarLayout collapsingLayout,
            TabLayout tabLayout,
            View drawerHeader) {

        ThemeManager themeManager = new ThemeManager(activity);
        themeManager.getPrimaryColor();
        // One black-or-white color, chosen by the primary's brightness, serves the tab indicator,
        // both tab text states and the tab icons.
        int contrastColor = themeManager.getOnPrimaryColor();

        // The toolbar must be non-null; each of the other views is skipped when it is null.
        toolbar.setBackground(GradientHelper.createToolbarGradient(themeManager));

        if (appBarLayout != null) {
            // The app bar takes the background gradient for the current night mode, which has
            // three stops in dark mode and two in light mode.
            appBarLayout.setBackground(new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    themeManager.getBackgroundGradientColors(
                            isNightModeActive(activity)
                    )));
        }

        if (collapsingLayout != null) {
            // Each view gets its own drawable from a separate createToolbarGradient call rather
            // than sharing one instance.
            collapsingLayout.setBackground(GradientHelper.createToolbarGradient(themeManager));
            collapsingLayout.setContentScrim(GradientHelper.createToolbarGradient(themeManager));
            // Passing null clears the status bar scrim, so the collapsing layout draws nothing
            // over the status bar area.
            collapsingLayout.setStatusBarScrim(null);
        }

        if (drawerHeader != null) {
            drawerHeader.setBackground(GradientHelper.createDrawerHeaderGradient(themeManager));
        }

        if (tabLayout != null) {
            tabLayout.setBackground(GradientHelper.createToolbarGradient(themeManager));
            tabLayout.setSelectedTabIndicatorColor(contrastColor);
            tabLayout.setTabTextColors(contrastColor, contrastColor);
            tabLayout.setTabIconTint(ColorStateList.valueOf(contrastColor));
        }

        GradientHelper.applyStatusBarGradient(activity, themeManager);
        GradientHelper.applyBackgroundGradient(activity, themeManager);
    }

    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    public static boolean isNightModeActive(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        // Only UI_MODE_NIGHT_YES counts as night; NO and the undefined state both return false.
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
        }
        return false;
    }

    /**
     * Must run before the activity inflates its views for the style to take effect; a value of 1
     * gives the dark style, and anything else, including 2, gives the light one.
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        int themeMode = settings.getInt("theme", 0);
        if (themeMode == 1)
            activity.setTheme(R.style.AppTheme_Dark);
        else
            activity.setTheme(R.style.JFTheme);
    }

    public static void updateFontSize(TextView t, int fontSize) {
        // Null views are ignored; the size is in sp, so it follows the user's font scale setting.
        if (t != null)
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
}
