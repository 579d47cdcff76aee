/*
 * Lets app content draw behind the system bars and keeps chosen views clear of them. The pad and
 * margin helpers each do three things: they record a view's current padding or margins once,
 * attach an insets listener built from those values, and request an insets pass. The on*Insets
 * entry points then set each side to the recorded base plus the current inset, so repeated passes
 * never stack insets. The remaining methods turn off decor fitting, make the bar backgrounds
 * transparent and keep the bar icons light, using the AndroidX helpers.
 */
package jf.dictionary.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.activity.SystemBarStyle;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public final class EdgeToEdge {
    private EdgeToEdge() {
    }

    // Entry points used by the insets listeners.
    public static WindowInsetsCompat onMarginNavInsets(int baseLeft, int baseTop, int baseRight, int baseBottom, View view, WindowInsetsCompat windowInsetsCompat) {
        return applyMarginNav(baseLeft, baseTop, baseRight, baseBottom, view, windowInsetsCompat);
    }

    public static WindowInsetsCompat onImeInsets(int baseStart, int baseTop, int baseEnd, int baseBottom, View view, WindowInsetsCompat windowInsetsCompat) {
        return applyImePadding(baseStart, baseTop, baseEnd, baseBottom, view, windowInsetsCompat);
    }

    public static WindowInsetsCompat onPaddingInsets(int type, int baseStart, boolean paddingTop, int baseTop, int baseEnd, boolean paddingBottom, int baseBottom, View view, WindowInsetsCompat windowInsetsCompat) {
        return applyPaddingInsets(type, baseStart, paddingTop, baseTop, baseEnd, paddingBottom, baseBottom, view, windowInsetsCompat);
    }

    private static WindowInsetsCompat applyPaddingInsets(int type, int baseStart, boolean paddingTop, int baseTop, int baseEnd, boolean paddingBottom, int baseBottom, View view, WindowInsetsCompat windowInsetsCompat) {
        // type is a WindowInsetsCompat.Type mask such as statusBars() or systemBars(); only its
        // top and bottom insets are used, and each only when its flag is set.
        Insets insets = windowInsetsCompat.getInsets(type);
        // Example: a recorded top padding of 16 with a 63 status bar inset gives 79; a later pass
        // with inset 0 returns it to 16, because the recorded base, not the live padding, is the
        // starting point.
        view.setPaddingRelative(baseStart, paddingTop ? baseTop + insets.top : baseTop, baseEnd, paddingBottom ? baseBottom + insets.bottom : baseBottom);
        return windowInsetsCompat;
    }

    /**
     * padStatus grows only the top, padNav only the bottom and padSystem both, each using the
     * matching bar type.
     */
    public static void padStatus(View view) {
        apply(view, WindowInsetsCompat.Type.statusBars(), true, false);
    }

    public static void padNav(View view) {
        apply(view, WindowInsetsCompat.Type.navigationBars(), false, true);
    }

    public static void padSystem(View view) {
        apply(view, WindowInsetsCompat.Type.systemBars(), true, true);
    }

    private static void apply(View view, final int type, final boolean paddingTop, final boolean paddingBottom) {
        // Start and end are read rather than left and right, so setPaddingRelative restores them
        // on the same sides in right-to-left layouts.
        final int initLeft  = view.getPaddingStart();
        final int initTop    = view.getPaddingTop();
        final int initRight = view.getPaddingEnd();
        final int initBot = view.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(view, new PaddingInsetsListener(type, initLeft, initTop, initRight, paddingTop, paddingBottom, initBot));
        // Asks for a fresh insets dispatch so the new listener takes effect now rather than at the
        // next bar change.
        view.requestApplyInsets();
    }

    private static WindowInsetsCompat applyMarginNav(int baseLeft, int baseTop, int baseRight, int baseBottom, View view, WindowInsetsCompat windowInsetsCompat) {
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars());
        // The view's layout params must be MarginLayoutParams, which depends on its parent;
        // otherwise this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Only the bottom margin takes the navigation bar inset; left, top and right stay at their
        // recorded values.
        marginLayoutParams.setMargins(baseLeft, baseTop, baseRight, baseBottom + insets.bottom);
        view.setLayoutParams(marginLayoutParams);
        return windowInsetsCompat;
    }

    private static WindowInsetsCompat applyImePadding(int baseStart, int baseTop, int baseEnd, int baseBottom, View view, WindowInsetsCompat windowInsetsCompat) {
        Insets iMEInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime());
        Insets systemBarInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());

        // The keyboard inset replaces the system bar inset instead of adding to it: an IME inset
        // of 900 with bars at 48 pads by 900, while a hidden keyboard (0) falls back to 48.
        int bottom = iMEInsets.bottom > 0 ? iMEInsets.bottom : systemBarInsets.bottom;
        view.setPaddingRelative(baseStart, baseTop, baseEnd, baseBottom + bottom);
        return windowInsetsCompat;
    }

    public static void marginNav(View view) {
        // Margins are read here as left and right, not start and end, and the same
        // MarginLayoutParams requirement applies.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        final int initLeft = marginLayoutParams.leftMargin;
        final int initTop = marginLayoutParams.topMargin;
        final int initRight = marginLayoutParams.rightMargin;
        final int initBot = marginLayoutParams.bottomMargin;

        // Same listener class as padIme, differing only in the final argument (0 here, 1 there).
        ViewCompat.setOnApplyWindowInsetsListener(view, new EdgeToEdgeInsetsListener(initLeft, initTop, initRight, initBot, 0));
        view.requestApplyInsets();
    }

    public static void padIme(View view) {
        final int initLeft = view.getPaddingStart();
        final int initTop = view.getPaddingTop();
        final int initRight = view.getPaddingEnd();
        final int initBot = view.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(view, new EdgeToEdgeInsetsListener(initLeft, initTop, initRight, initBot, 1));
        view.requestApplyInsets();
    }

    public static void configureEdgeToEdge(Window window, boolean z) {
        // With decor fitting off, the content lays out under the bars, which is why views need the
        // pad and margin helpers.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(false);
            insetsController.setAppearanceLightNavigationBars(false);
        }
    }

    public static void enable(ComponentActivity componentActivity) {
        androidx.activity.EdgeToEdge.enable(componentActivity);

    }

    public static void setStatusBarColor(Window window, Context context) {
        window.setStatusBarColor(0);
    }

    public static void enable(ComponentActivity componentActivity, int color) {
        // Dark status bar style and automatic navigation bar style, each given 0, a fully
        // transparent scrim.
        androidx.activity.EdgeToEdge.enable(componentActivity, SystemBarStyle.dark(0), SystemBarStyle.auto(0, 0));
    }

    public static void configureEdgeToEdge(Window window, boolean z, Context context) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // Unlike the two-argument overload, this one also clears the status bar colour to
        // transparent.
        window.setStatusBarColor(0);
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(false);
            insetsController.setAppearanceLightNavigationBars(false);
        }
    }

    public static void enable(ComponentActivity componentActivity, Context context) {
        // ThemeManager supplies the primary colour that is passed to the int overload.
        enable(componentActivity, new ThemeManager(context).getPrimaryColor());
    }
}
