package jf.dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;

import jf.dictionary.R;

/**
 * Helper for AdMob: returns the ad unit IDs and the banner ad size.
 *
 * <p>Use {@link BillingManager#isAdFree(android.content.Context)} to check
 * whether the user has purchased the ad-free IAP before deciding to show or
 * initialize ads.</p>
 */
public class AdUtils {

    private static final String TAG = "JF AdUtils";

    private AdUtils() {}

    /**
     * Ad unit IDs come from string resources, so each build can supply its own values.
     */
    public static String getBannerAdUnitId(Context ctx) {
        return ctx.getString(R.string.ROOT_ADVIEW_AD_UNIT_ID);
    }

    public static String getInterstitialAdUnitId(Context ctx) {
        return ctx.getString(R.string.ROOT_INTERSTITIAL_AD_UNIT_ID);
    }

    public static String getRewardedAdUnitId(Context ctx) {
        return ctx.getString(R.string.ROOT_REWARD_AD_UNIT_ID);

    }

    /**
     * Returns the adaptive banner size for the current screen width in
     * density-independent pixels.
     *
     * <p>Uses the {@link android.view.WindowMetrics} API on Android 11+ (API 30+)
     * and falls back to the deprecated {@code Display.getMetrics()} call on
     * older versions.</p>
     */
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics displayMetrics;

        // Both branches must produce widthPixels and density for the dp calculation below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30+ — use WindowMetrics (no deprecation warning).
            android.view.WindowMetrics windowMetrics =
                    activity.getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            // Only width and density are filled in. The other fields stay at their defaults, which
            // is enough for the width calculation.
            displayMetrics                 = new DisplayMetrics();
            displayMetrics.widthPixels     = bounds.width();
            // Density is taken from resources because the window bounds give pixels only.
            displayMetrics.density = activity.getResources()
                    .getDisplayMetrics().density;
        } else {
            // API < 30 — use deprecated Display APIs.
            // Declared separately so the @SuppressWarnings annotation can be applied
            // to the variable declaration only — Java does not allow annotations on
            // expression statements such as method invocations.
            @SuppressWarnings("deprecation")
            android.view.Display defaultDisplay =
                    ((WindowManager) activity.getSystemService(
                            Context.WINDOW_SERVICE)).getDefaultDisplay();
            // On older versions the whole DisplayMetrics is filled from the default display.
            displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
        }

        float density  = displayMetrics.density;
        // Converts pixels to dp, and the cast truncates. For example, 1080 px at density 2.625
        // gives 411 dp.
        int   adWidth  = (int) (displayMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Returns {@code true} if the user has purchased the ad-free IAP.
     * Delegates to {@link BillingManager#isAdFree(android.content.Context)}.
     */
    public static boolean isAdFree(android.content.Context ctx) {
        // Callers can use this check before loading any ad unit.
        return BillingManager.isAdFree(ctx);
    }
}
