package jf.dictionary.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import jf.dictionary.R;

/**
 * Shows a seasonal image in place of the toolbar title. The config is fetched and the banner
 * chosen on one background thread, and all view changes run on the main thread.
 */
public final class BannerManager {

    // ── Constants ───────────────────────────────────────────────────────────
    private static final String TAG          = "BannerManager";
    private static final String PREF_NAME    = "banner_config";
    private static final String KEY_CHRISTMAS_VERSION   = "christmas_version";
    private static final String KEY_NEWYEAR_VERSION     = "newyear_version";
    private static final String KEY_OTHER_VERSION       = "other_version";
    private static final String KEY_OTHER_ENABLED       = "other_enabled";
    private static final String KEY_SHOULD_SHOW_BANNER  = "should_show_banner";
    /**
     * Used when no version is cached. The version goes into the image URL, so raising it yields a
     * new URL that bypasses earlier cached images.
     */
    private static final int    DEFAULT_VERSION         = 1;
    private static final String BANNER_CONFIG_URL       = "https://seasonal.example/banners/config.json";
    private static final String BANNER_BASE_URL         = "https://seasonal.example/banners/";
    private static final int FADE_DURATION = 800;

    // ── Background executor + main-thread Handler ────────────────────────────
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ── Constructor ──────────────────────────────────────────────────────────
    private BannerManager() {
        // This class cannot be instantiated.
    }

    // ── Logic ────────────────────────────────────────────────────────────────────────────────

    /**
     * Clears Glide's caches: the disk cache on a new background thread,
     * the memory caches on the calling (main) thread.
     */
    public static void clearBannerCache(AppCompatActivity activity) {
        // The CallbackDispatcher runs on its own new thread; the remaining calls run on the
        // caller's thread.
        new Thread(new CallbackDispatcher(activity, 1)).start();
        Glide.get(activity).clearMemory();
    }

    /**
     * Clears Glide's disk cache; must be called on a background thread.
     */
    public static void clearDiskCache(AppCompatActivity activity) {
        clearDiskCacheInBackground(activity);
    }

    /**
     * Entry point called from onCreate().
     * Resolves which banner (if any) to show on the executor thread,
     * then posts the result back to the main thread for UI updates.
     */
    public static void loadSeasonalBanner(AppCompatActivity activity, ImageView bannerImage) {
        // Returns at once. The network fetch and preference reads happen on the executor.
        executor.execute(new BannerRunnable(activity, bannerImage, 2));
    }

    /**
     * Slides the banner in once the title has animated out.
     */
    public static void animateBannerSlideIn(ImageView bannerImage) {
        slideInBanner(bannerImage);
    }

    public static void postFallbackTitle(ImageView bannerImage, AppCompatActivity activity) {
        runFallbackTitle(activity, bannerImage);
    }

    public static void animateBannerIn(ImageView bannerImage, AppCompatActivity activity) {
        animateBannerInNow(activity, bannerImage);
    }

    public static void loadBannerIfAlive(AppCompatActivity activity, ImageView bannerImage, String url) {
        loadIfAlive(activity, bannerImage, url);
    }

    public static void resolveBanner(ImageView bannerImage, AppCompatActivity activity) {
        resolveBannerNow(activity, bannerImage);
    }

    public static void hideBannerAndShowTitle(ImageView bannerImage, AppCompatActivity activity) {
        hideBannerAndShowTitleNow(bannerImage, activity);
    }

    /**
     * Tints the banner with a color that contrasts with the theme's primary color.
     */
    private static void applyThemeTint(Context context, ImageView bannerImage) {
        ThemeManager themeManager = new ThemeManager(context);
        int primaryColor = themeManager.getPrimaryColor();

        int textColor = ThemeManager.getContrastColor(primaryColor);

        bannerImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Clears Glide's disk cache; Glide requires this to run off the main thread.
     */
    private static void clearDiskCacheInBackground(AppCompatActivity activity) {
        Glide glide = Glide.get(activity);
        // Throws when called on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on a background thread");
        }
        glide.clearDiskCache();
    }

    private static void runFallbackTitle(AppCompatActivity activity, ImageView bannerImage) {
        showFallbackTitle(activity, bannerImage);
    }

    /**
     * Only proceeds if the activity hasn't been destroyed while we were in the thread.
     */
    private static void loadIfAlive(AppCompatActivity activity, ImageView bannerImage, String url) {
        // The activity may be destroyed while the background work runs; in that case the load is
        // skipped.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            loadBanner(activity, bannerImage, url);
        }
    }

    /**
     * Runs on the executor thread: refreshes the config, picks the banner type
     * and posts either the fallback title or the banner load to the main thread.
     */
    private static void resolveBannerNow(AppCompatActivity activity, ImageView bannerImage) {
        // The fetch runs before the type is read so the decision uses fresh server flags when
        // reachable. Otherwise the previously cached values apply.
        fetchAndCacheBannerConfig(activity);
        String currentBannerType = getCurrentBannerType(activity);
        if (currentBannerType == null) {
            mainHandler.post(new BannerRunnable(activity, bannerImage, 3));
            return;
        }
        // For example, type christmas with cached version 3 gives christmas.png?v=3 under the base
        // URL.
        String bannerUrl = ServerUrl.of(BANNER_BASE_URL + currentBannerType + ".png?v="
                + getCachedVersion(activity, currentBannerType));
        mainHandler.post(new DispatchRunnable(0, bannerImage, activity, bannerUrl));
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /**
     * Fetches the banner config JSON from the server and caches versions to SharedPreferences.
     * This should be called on a background thread.
     */
    private static void fetchAndCacheBannerConfig(Context context) {
        try {
            URL url = new URL(ServerUrl.of(BANNER_CONFIG_URL));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Five-second connect and read timeouts bound how long the banner decision can wait.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();
            // Any non-200 response leaves the cached values unchanged.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                JSONObject config = new JSONObject(response.toString());
                SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();

                // Only keys present in the config are written, so absent keys keep their last
                // cached value.
                if (config.has(KEY_CHRISTMAS_VERSION)) {
                    editor.putInt(KEY_CHRISTMAS_VERSION, config.getInt(KEY_CHRISTMAS_VERSION));
                }
                if (config.has(KEY_NEWYEAR_VERSION)) {
                    editor.putInt(KEY_NEWYEAR_VERSION, config.getInt(KEY_NEWYEAR_VERSION));
                }
                if (config.has(KEY_OTHER_VERSION)) {
                    editor.putInt(KEY_OTHER_VERSION, config.getInt(KEY_OTHER_VERSION));
                }
                if (config.has(KEY_OTHER_ENABLED)) {
                    editor.putBoolean(KEY_OTHER_ENABLED, config.getBoolean(KEY_OTHER_ENABLED));
                }
                if (config.has(KEY_SHOULD_SHOW_BANNER)) {
                    editor.putBoolean(KEY_SHOULD_SHOW_BANNER, config.getBoolean(KEY_SHOULD_SHOW_BANNER));
                }
                // apply writes to disk asynchronously, but the in-memory preferences already hold
                // the new values when getCurrentBannerType reads them.
                editor.apply();
            }
            connection.disconnect();
        } catch (Exception e) {
            // An error before apply leaves the preferences untouched, so the cached values are
            // used.
            e.getMessage();
        }
    }

    /**
     * Finds the toolbar's title TextView.
     */
    private static View findToolbarTitleView(AppCompatActivity activity) {
        try {
            // The title TextView is found by matching its text to the toolbar's title.
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View child = toolbar.getChildAt(i);
                    if (child instanceof TextView) {
                        TextView textView = (TextView) child;
                        CharSequence text = textView.getText();
                        CharSequence toolbarTitle = toolbar.getTitle();
                        if (toolbarTitle != null && toolbarTitle.equals(text)) {
                            return textView;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // null means no matching child was found, and the caller then skips the title animation.
        return null;
    }

    /**
     * Hides the banner image and shows the toolbar title again.
     */
    private static void hideBannerAndShowTitleNow(ImageView bannerImage, AppCompatActivity activity) {
        // INVISIBLE keeps the space the banner takes in the layout.
        bannerImage.setVisibility(View.INVISIBLE);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Applies tint first, then animates the title out before revealing the banner.
     */
    private static void animateBannerInNow(AppCompatActivity activity, ImageView bannerImage) {
        // The tint is applied before any animation so the banner never appears untinted.
        applyThemeTint(activity, bannerImage);

        final View titleView = findToolbarTitleView(activity);

        if (titleView != null) {
            // Slides the title right by its own width over 400 ms. fillAfter keeps it in the moved
            // position until the action bar title is hidden.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
            animation.setDuration(400);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The title is hidden only after the slide ends, and then the banner slides
                    // in.
                    ActionBar actionBar = activity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayShowTitleEnabled(false);
                    }
                    animateBannerSlideIn(bannerImage);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            titleView.startAnimation(animation);
        } else {
            // Without a title view there is nothing to animate, so the title is hidden and the
            // banner slides in directly.
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            slideInBanner(bannerImage);
        }
    }

    // ── UI updates (must run on main thread) ─────────────────────────────────

    /**
     * Loads the banner from the web using Glide with the given disk cache strategy,
     * showing the banner on success and the text title on failure.
     */
    private static void loadBanner(AppCompatActivity activity, ImageView bannerImage, String bannerUrl) {
        ((RequestBuilder<Drawable>) Glide.with(activity)
                .load(bannerUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isLast) {
                        if (e != null) {
                            e.getMessage();
                        }
                        onBannerLoadFailed(bannerImage, activity);
                        // Returning false lets Glide go on with its own failure handling of the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource source, boolean isFirst) {
                        onBannerLoaded(bannerImage, activity);
                        // Returning false lets Glide set the drawable on the view as usual.
                        return false;
                    }
                })
                .into(bannerImage);
    }

    /**
     * If a banner was supposed to show but the image fails to load, fall back to
     * the text title so the user always sees something.
     */
    public static void onBannerLoadFailed(ImageView bannerImage, AppCompatActivity activity) {
        showFallbackTitle(activity, bannerImage);
    }

    /**
     * Shows the banner once its image has loaded.
     */
    public static void onBannerLoaded(ImageView bannerImage, AppCompatActivity activity) {
        showImageBanner(activity, bannerImage);
    }

    /**
     * Reads the version number of a banner from SharedPreferences.
     */
    private static int getCachedVersion(Context context, String bannerType) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Unknown types get DEFAULT_VERSION.
        switch (bannerType) {
            case "christmas":
                return prefs.getInt(KEY_CHRISTMAS_VERSION, DEFAULT_VERSION);
            case "newyear":
                return prefs.getInt(KEY_NEWYEAR_VERSION, DEFAULT_VERSION);
            case "other":
                return prefs.getInt(KEY_OTHER_VERSION, DEFAULT_VERSION);
            default:
                return DEFAULT_VERSION;
        }
    }

    /**
     * Determines which banner (if any) should be shown based on date and server settings.
     * Returns: "christmas", "newyear", "other", or null
     */
    private static String getCurrentBannerType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // When the server turns this off, no banner shows. It defaults to true until the config
        // says otherwise.
        if (!prefs.getBoolean(KEY_SHOULD_SHOW_BANNER, true)) {
            return null;
        }

        // When enabled, the "other" banner takes precedence over the date-based ones.
        if (prefs.getBoolean(KEY_OTHER_ENABLED, false)) {
            return "other";
        }

        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based, but comparing with the Calendar constants stays correct.
        int month = today.get(Calendar.MONTH);
        int day   = today.get(Calendar.DAY_OF_MONTH);

        // Christmas runs from December 5 to 31 and new year from January 1 to 7. For example,
        // December 4 and January 8 show nothing.
        if (month == Calendar.DECEMBER && day >= 5) {
            return "christmas";
        } else if (month == Calendar.JANUARY && day <= 7) {
            return "newyear";
        }

        return null;
    }

    /**
     * Hides the banner and shows the toolbar title on the UI thread.
     */
    private static void showFallbackTitle(AppCompatActivity activity, ImageView bannerImage) {
        // runOnUiThread runs the task at once when already on the main thread.
        activity.runOnUiThread(new BannerRunnable(bannerImage, activity));
    }

    private static void showImageBanner(AppCompatActivity activity, ImageView bannerImage) {
        activity.runOnUiThread(new BannerRunnable(activity, bannerImage, 0));
    }

    /**
     * Makes the banner visible and slides it in from the left.
     */
    private static void slideInBanner(ImageView bannerImage) {
        bannerImage.setVisibility(View.VISIBLE);

        // Starts one full banner width to the left and ends in place.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(400);
        animation.setFillAfter(true);
        bannerImage.startAnimation(animation);
    }
}
