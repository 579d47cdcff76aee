/*
 * Runs a two-way English and Mizo translator screen on top of BaseDrawerActivity, sending the
 * trimmed input to the Google Cloud Translation REST endpoint through Retrofit and showing the
 * decoded result. Free users get a per-day quota kept in the "jf_settings" preferences as a date
 * string plus a counter; ad-free users skip both the quota and the banner ad. A tap on translate
 * checks for empty input and then the quota, and only then calls performTranslation, which blocks
 * repeat requests until its callback clears the isTranslating flag. Only a successful, non-empty
 * translation bumps the counter and refreshes the remaining-uses text. The swap, clear, copy and
 * share actions all read and write the same two text views, so the current input and result double
 * as the activity's translation state.
 */
package jf.dictionary.activities;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jf.dictionary.R;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.BillingManager;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.ServerUrl;
import jf.dictionary.ui.SnackbarHelper;
import jf.dictionary.ui.ThemeManager;
import jf.dictionary.ui.TranslateApiService;
import jf.dictionary.ui.TranslateResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * TranslateActivity — English ↔ Mizo (Lushai) translation.
 *
 * Uses the Google Cloud Translation REST API (key-authenticated).
 */
public class TranslateActivity extends BaseDrawerActivity {

    private static final String TAG = "TranslateActivity";

    // ─── API CONFIG ───────────────────────────────────────────────────────────
    private static final String TRANSLATE_BASE_URL = "https://translation.googleapis.com/";

    // ─── LANGUAGE CODES ───────────────────────────────────────────────────────
    private static final String LANG_MIZO    = "lus";
    /**
     * The two codes are sent as the source and target languages, and isMizoToEnglish decides which
     * one goes where.
     */
    private static final String LANG_ENGLISH = "en";
    /**
     * Display names written into the source and target label views by updateLanguageLabels.
     */
    private static final String LABEL_MIZO    = "Mizo (Lushai)";
    private static final String LABEL_ENGLISH = "English";

    // ─── STATE ───────────────────────────────────────────────────────────────
    private boolean isMizoToEnglish = true;
    /**
     * Set while a request is in flight so a second tap cannot start a parallel call. Every
     * callback path resets it.
     */
    private boolean isTranslating   = false;

    // ─── VIEWS ───────────────────────────────────────────────────────────────
    private View coordinatorLayout;
    private EditText sourceInput;
    private TextView translationResult, sourceLanguageLabel, targetLanguageLabel;
    private TextView charCounter, usageCounter;
    private MaterialButton translateBtn;
    private FloatingActionButton swapBtn;
    private ImageButton clearSourceBtn, copyBtn, shareBtn;
    private ProgressBar loadingProgress;
    private CardView sourceCard, targetCard;
    /**
     * Stays null when the user is ad-free at creation, and is set back to null when onResume finds
     * the user has become ad-free.
     */
    private AdView mAdView;

    // ─── USAGE TRACKING ─────────────────────────────────────────────────────────
    private static final int DAILY_TRANSLATE_LIMIT = 5;
    /**
     * Ad-free users are never limited. Others may translate while today's count is below 5, so
     * counts 0 to 4 pass and 5 is refused.
     */
    private boolean canTranslate() {
        if (AdUtils.isAdFree(this)) return true;
        return getDailyUsageCount() < DAILY_TRANSLATE_LIMIT;
    }
    /**
     * Reads the per-day counter. It also resets the counter whenever the stored date is not today,
     * so the first read on a new day starts it over.
     */
    private int getDailyUsageCount() {
        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        String savedDate = prefs.getString("translate_date", "");
        String today = getTodayDate();
        // A missing date (the "" default) or any earlier day counts as a new day. For example, a
        // saved count of 5 from yesterday is rewritten to 0 with today's date.
        if (!today.equals(savedDate)) {
            prefs.edit()
                    .putString("translate_date", today)
                    .putInt("translate_daily_count", 0)
                    .apply();
            return 0;
        }
        return prefs.getInt("translate_daily_count", 0);
    }
    private String getTodayDate() {
        // Uses the device's default time zone, so the quota rolls over at local midnight.
        // Locale.US keeps the digits ASCII so the stored string compares reliably.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        return sdf.format(new java.util.Date());
    }
    /**
     * Called only after a successful translation. Going through getDailyUsageCount first means a
     * stale day is reset before the +1, so the first use after midnight stores 1, not yesterday's
     * total plus one.
     */
    private void incrementUsageCount() {
        if (AdUtils.isAdFree(this)) return;
        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        String today = getTodayDate();
        int count = getDailyUsageCount();
        prefs.edit()
                .putString("translate_date", today)
                .putInt("translate_daily_count", count + 1)
                .apply();
    }
    /**
     * Shows how many free translations are left. The text colour is changed only when two or fewer
     * remain.
     */
    private void updateUsageCounter() {
        if (AdUtils.isAdFree(this)) {
            usageCounter.setText("✨ Unlimited translations");
            return;
        }
        // Clamped at zero so the text never shows a negative number. For example, a count of 3
        // gives 5 - 3 = 2 remaining, which turns the text orange, and a count of 5 gives 0, which
        // turns it red.
        int remaining = Math.max(0, DAILY_TRANSLATE_LIMIT - getDailyUsageCount());
        usageCounter.setText(remaining + " of " + DAILY_TRANSLATE_LIMIT + " daily translations remaining.\nTranslated by Google. May contain inaccuracies.");
        if (remaining == 0) {
            usageCounter.setTextColor(0xFFFF5252); // Red
        } else if (remaining <= 2) {
            usageCounter.setTextColor(0xFFFF9800); // Orange
        }
    }

    /**
     * Reuses the quote-info dialog layout as an upgrade prompt. The quote view is hidden, the
     * dismiss button becomes the upgrade action and the cancel button becomes "maybe later".
     */
    private void showUpgradeDialog() {
        ThemeManager tm = new ThemeManager(this);
        int primary = tm.getPrimaryColor();
        int contrast = ThemeManager.getContrastColor(primary);
        boolean nightMode = isNightModeActive();

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_quote_info, null);
        TextView tvTitle   = dialogView.findViewById(R.id.tvDialogTitle);
        TextView tvMessage = dialogView.findViewById(R.id.tvDialogMessage);
        View tvQuote       = dialogView.findViewById(R.id.tvDialogQuote);
        Button btnDismiss  = dialogView.findViewById(R.id.btnDialogDismiss);

        tvTitle.setText("Daily Limit Reached");
        tvMessage.setText(
                "You've used all " + DAILY_TRANSLATE_LIMIT + " free translations for today.\n\n" +
                "Upgrade to Premium to get unlimited translations, remove all ads, and support the app!\n\n" +
                "Your limit resets at midnight."
        );
        if (nightMode) tvMessage.setTextColor(Color.WHITE);
        tvQuote.setVisibility(View.GONE);

        btnDismiss.setText("UPGRADE");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own background act as the
        // dialog's visible frame.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnDismiss.setOnClickListener(new DrawerDialogClickListener(this, dialog, 2));

        // Wire "Maybe Later" button
        Button btnCancel = dialogView.findViewById(R.id.btnDialogCancel);
        btnCancel.setText("MAYBE LATER");
        btnCancel.setOnClickListener(new MenuClickListener(dialog, 11));

        dialog.show();
    }

    /**
     * Closes the prompt before starting the purchase. If the billing manager reports that the flow
     * could not start, a snackbar on the activity's root view says so instead.
     */
    static void onUpgradeClick(TranslateActivity activity, AlertDialog dialog, View v) {
        dialog.dismiss();
        if (!BillingManager.getInstance(activity).launchPurchaseFlow(activity)) {
            SnackbarHelper.show(activity.coordinatorLayout, "Subscription not available yet. Please try again.");
        }
    }

    static void dismissUpgradeDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is read and applied before super.onCreate and setContentView, because setTheme
        // must run before any views are inflated.
        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        int mode = prefs.getInt("theme", 0);
        applyThemeMode(mode);
        EdgeToEdge.enable(this, this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_translate);

        Toolbar toolbar = findViewById(R.id.toolbar);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        sourceInput = findViewById(R.id.source_input);
        translationResult = findViewById(R.id.translation_result);
        sourceLanguageLabel = findViewById(R.id.source_language_label);
        targetLanguageLabel = findViewById(R.id.target_language_label);
        charCounter = findViewById(R.id.char_counter);
        usageCounter = findViewById(R.id.usage_counter);
        translateBtn = findViewById(R.id.translate_btn);
        swapBtn = findViewById(R.id.swap_btn);
        clearSourceBtn = findViewById(R.id.clear_source_btn);
        copyBtn = findViewById(R.id.copy_btn);
        shareBtn = findViewById(R.id.share_btn);
        loadingProgress = findViewById(R.id.loading_progress);
        sourceCard = findViewById(R.id.source_card);
        targetCard = findViewById(R.id.target_card);

        applyCustomThemeColors(toolbar);
        EdgeToEdge.padStatus(toolbar);

        // The ad container is padded for the navigation bar whether or not an ad is shown. Ad-free
        // users have it hidden entirely.
        RelativeLayout adContainer = findViewById(R.id.adView);
        EdgeToEdge.padNav(adContainer);
        if (!AdUtils.isAdFree(this)) {
                mAdView = new AdView(this);
                mAdView.setAdUnitId(getResources().getString(R.string.banner_translate));
                // An anchored adaptive banner sized to the full screen width in the current
                // orientation.
                mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH));
                // Clears whatever the container already holds so only the new banner is left
                // inside it.
                adContainer.removeAllViews();
                adContainer.addView(mAdView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                adContainer.setVisibility(View.GONE);
            }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.label_translate);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        applyThemeToUI();
        setupTextWatcher();
        setupTranslateButton();
        setupSwapButton();
        setupClearButton();
        setupCopyButton();
        setupShareButton();
        updateUsageCounter();

        // Back and the toolbar's up arrow both finish with the same fade transition, so either way
        // the user leaves the screen alike.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        if (item.getItemId() == R.id.action_disclaimer) {
            showInfoDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onPause() {
        // The banner is paused before super.onPause, so it stops work while the activity is still
        // fully in place.
        if (mAdView != null) mAdView.pause();
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // Handles a purchase made while the screen was in the background: the banner is destroyed
        // and its container hidden. The resume below then finds mAdView null and is skipped.
        if (AdUtils.isAdFree(this)) {
            if (mAdView != null) { mAdView.destroy(); mAdView = null; }
            View adContainer = findViewById(R.id.adView);
            if (adContainer != null) adContainer.setVisibility(View.GONE);
        }
        if (mAdView != null) mAdView.resume();
    }

    @Override public void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    // ─── THEME ─────────────────────────────────────────────────────────────

    private void applyThemeMode(int mode) {
        // Theme value 1 selects the dark style, and any other stored value, including the default
        // 0, selects the light one. isNightModeActive applies the same test.
        if (mode == 1) setTheme(R.style.AppTheme_NoActionBar);
        else setTheme(R.style.AppTheme_NoActionBar_Light);
    }

    private void applyCustomThemeColors(Toolbar toolbar) {
        ThemeManager tm = new ThemeManager(this);
        GradientHelper.applyToolbarGradient(this, toolbar, tm);
        GradientHelper.applyBackgroundGradient(this, tm);
    }

    private boolean isNightModeActive() {
        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        return prefs.getInt("theme", 0) == 1;
    }

    private void applyThemeToUI() {
        ThemeManager tm = new ThemeManager(this);
        int primaryColor = tm.getPrimaryColor();
        int contrastText = ThemeManager.getContrastColor(primaryColor);
        boolean night = isNightModeActive();

        // Both cards take the first colour of the theme's card gradient for the current night or
        // day mode.
        int cardColor = tm.getCardGradientColors(night)[0];
        sourceCard.setCardBackgroundColor(cardColor);
        targetCard.setCardBackgroundColor(cardColor);

        translateBtn.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
        translateBtn.setTextColor(contrastText);
        translateBtn.setIconTint(ColorStateList.valueOf(contrastText));

        swapBtn.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
        swapBtn.setImageTintList(ColorStateList.valueOf(contrastText));

        int textColor = night ? Color.WHITE : Color.BLACK;
        // The mask keeps the RGB of white or black and sets the alpha byte to 0xB3, so hints draw
        // as a translucent shade of the main text colour.
        int hintColor = night ? Color.WHITE & 0xB3FFFFFF : Color.BLACK & 0xB3000000;
        sourceInput.setTextColor(textColor);
        sourceInput.setHintTextColor(hintColor);
        translationResult.setTextColor(textColor);
        translationResult.setHintTextColor(hintColor);

        // The null check lets the loop work with layouts that lack one of these buttons.
        for (ImageButton btn : new ImageButton[]{clearSourceBtn, copyBtn, shareBtn}) {
            if (btn != null) btn.setColorFilter(night ? Color.WHITE : Color.DKGRAY);
        }

        // Store icons
        View btnStoreMore = findViewById(R.id.btnStoreMore);
        View btnStorePremium = findViewById(R.id.btnStorePremium);
        // instanceof is also false for null, so a layout without these store icons is skipped
        // quietly.
        if (btnStoreMore instanceof ImageView)
            ((ImageView)btnStoreMore).setColorFilter(night ? Color.WHITE : Color.DKGRAY);
        if (btnStorePremium instanceof ImageView)
            ((ImageView)btnStorePremium).setColorFilter(night ? Color.WHITE : Color.DKGRAY);
    }

    // ─── UI SETUP ─────────────────────────────────────────────────────────────

    private void setupTextWatcher() {
        sourceInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // The counter shows the raw, untrimmed length. The clear button shows only while there
            // is text, so clearing the input also hides it.
            @Override public void afterTextChanged(android.text.Editable s) {
                int len = s.length();
                charCounter.setText(String.valueOf(len));
                clearSourceBtn.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void setupTranslateButton() {
        translateBtn.setOnClickListener(new TranslateClickListener(this, 4));
    }

    /**
     * Input is trimmed before both the empty check and the request, so whitespace-only text is
     * rejected and is never sent.
     */
    static void onTranslateClick(TranslateActivity activity, View v) {
        String text = activity.sourceInput.getText().toString().trim();
        if (text.isEmpty()) {
            SnackbarHelper.show(activity.coordinatorLayout, "Please enter text to translate.");
            return;
        }
        // The quota is checked here, before performTranslation. A refused tap therefore opens the
        // upgrade prompt without touching the counter.
        if (!activity.canTranslate()) {
            activity.showUpgradeDialog();
            return;
        }
        activity.performTranslation(text);
    }

    private void setupSwapButton() {
        swapBtn.setOnClickListener(new TranslateClickListener(this, 1));
    }

    static void onSwapClick(TranslateActivity activity, View v) {
        // Rotates from the current angle to 180 degrees past it, so every tap spins the icon half
        // a turn further instead of snapping back.
        ObjectAnimator anim = ObjectAnimator.ofFloat(activity.swapBtn, "rotation",
                activity.swapBtn.getRotation(), activity.swapBtn.getRotation() + 180f);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();

        // The direction flips and the labels update before the texts move, so the labels match the
        // texts after the swap.
        activity.isMizoToEnglish = !activity.isMizoToEnglish;
        activity.updateLanguageLabels();

        String currentSource = activity.sourceInput.getText().toString();
        String currentResult = activity.translationResult.getText().toString();

        // Swaps only when a real result is showing: the old output becomes the new input and the
        // old input fills the result view. A result equal to the price_loading string is treated
        // as a placeholder, not a translation.
        if (!currentResult.isEmpty() && !currentResult.equals(activity.getString(R.string.price_loading))) {
            activity.sourceInput.setText(currentResult);
            activity.translationResult.setText(currentSource);
        } else {
            activity.updateLanguageLabels();
        }
    }

    private void setupClearButton() {
        clearSourceBtn.setOnClickListener(new TranslateClickListener(this, 2));
    }

    /**
     * Clearing the input fires the text watcher, which resets the character counter and hides the
     * clear button. Copy and share are hidden here because there is no result left.
     */
    static void onClearClick(TranslateActivity activity, View v) {
        activity.sourceInput.setText("");
        activity.translationResult.setText("");
        activity.copyBtn.setVisibility(View.GONE);
        activity.shareBtn.setVisibility(View.GONE);
    }

    private void setupCopyButton() {
        copyBtn.setOnClickListener(new TranslateClickListener(this, 0));
    }

    /**
     * Copies nothing and shows no message when the result view is empty.
     */
    static void onCopyClick(TranslateActivity activity, View v) {
        String text = activity.translationResult.getText().toString();
        if (!text.isEmpty()) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Translation", text));
            SnackbarHelper.show(activity.coordinatorLayout, "Translation copied to clipboard.");
        }
    }

    private void setupShareButton() {
        shareBtn.setOnClickListener(new TranslateClickListener(this, 3));
    }

    static void onShareClick(TranslateActivity activity, View v) {
        String translated = activity.translationResult.getText().toString();
        if (!translated.isEmpty()) {
            String original = activity.sourceInput.getText().toString().trim();
            // The shared text is the trimmed original, a blank line, the translation, a blank line
            // and an attribution line.
            String shareText = original + "\n\n" + translated + "\n\n— Translated by JF Dictionary";
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            activity.startActivity(Intent.createChooser(shareIntent, "Share translation"));
        }
    }

    /**
     * Only the labels change here. The language codes are picked from isMizoToEnglish when the
     * request is built.
     */
    private void updateLanguageLabels() {
        if (isMizoToEnglish) {
            sourceLanguageLabel.setText(LABEL_MIZO);
            targetLanguageLabel.setText(LABEL_ENGLISH);
        } else {
            sourceLanguageLabel.setText(LABEL_ENGLISH);
            targetLanguageLabel.setText(LABEL_MIZO);
        }
    }

    // ─── TRANSLATION ──────────────────────────────────────────────────────────

    private void performTranslation(String inputText) {
        // Quiet re-entrancy guard. A second call while a request is pending returns without
        // changing any UI.
        if (isTranslating) return;
        isTranslating = true;

        // The old result is cleared and copy/share hidden up front, so a failed request leaves no
        // stale translation that could be copied.
        translateBtn.setEnabled(false);
        loadingProgress.setVisibility(View.VISIBLE);
        translationResult.setText("");
        copyBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);

        // With isMizoToEnglish true the request is lus → en. After one swap it becomes en → lus.
        String sourceLang = isMizoToEnglish ? LANG_MIZO : LANG_ENGLISH;
        String targetLang = isMizoToEnglish ? LANG_ENGLISH : LANG_MIZO;

        // Build Retrofit with Android package headers for API key restriction
        final String androidPackage = getPackageName();
        // The interceptor below stamps every request with the package name and this fingerprint.
        // These are the headers that Android-app restrictions on a Cloud API key are checked
        // against.
        final String androidCert = getCertificateSHA1Fingerprint();

        okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    okhttp3.Request original = chain.request();
                    okhttp3.Request request = original.newBuilder()
                            .header("X-Android-Package", androidPackage)
                            .header("X-Android-Cert", androidCert)
                            .method(original.method(), original.body())
                            .build();
                    return chain.proceed(request);
                })
                .build();

        // A new client and Retrofit instance are built on every call. Callbacks run on the main
        // executor, so the handlers below can touch views directly.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrl.of(TRANSLATE_BASE_URL))
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        TranslateApiService service = retrofit.create(TranslateApiService.class);
        // The last argument, "text", asks for plain-text format. Results are still passed through
        // HTML decoding below, so entities such as &amp; come out as plain characters.
        Call<TranslateResponse> call = service.translate("YOUR_GOOGLE_CLOUD_API_KEY", inputText, sourceLang, targetLang, "text");

        // Asynchronous. Exactly one of onResponse or onFailure runs, and each one first clears
        // isTranslating, re-enables the button and hides the progress bar.
        call.enqueue(new Callback<TranslateResponse>() {
            @Override
            public void onResponse(Call<TranslateResponse> call, retrofit2.Response<TranslateResponse> response) {
                isTranslating = false;
                translateBtn.setEnabled(true);
                loadingProgress.setVisibility(View.GONE);

                // An HTTP success with no body falls through to the error branch and reports its
                // status code.
                if (response.isSuccessful() && response.body() != null) {
                    String translated = response.body().getTranslatedText();
                    if (translated != null && !translated.isEmpty()) {
                        // Decodes HTML entities, so a response such as "Tom &amp; Jerry" is
                        // displayed as "Tom & Jerry".
                        String cleaned = HtmlCompat.fromHtml(translated, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
                        translationResult.setText(cleaned);
                        copyBtn.setVisibility(View.VISIBLE);
                        shareBtn.setVisibility(View.VISIBLE);
                        translationResult.setAlpha(0f);
                        translationResult.animate().alpha(1f).setDuration(300).start();
                        // Only this path counts against the quota. Empty results and errors leave
                        // the count unchanged.
                        incrementUsageCount();
                        updateUsageCounter();
                    } else {
                        // The notice goes into the result view while copy and share stay hidden,
                        // so the notice itself cannot be copied or shared.
                        translationResult.setText("Translation returned empty result.");
                    }
                } else {
                    // The default message includes the status code. It is replaced only if the
                    // error body can be read and matches a case below.
                    int code = response.code();
                    String msg = "Translation failed (HTTP " + code + ").";
                    try {
                        // Try to parse error details for better messaging
                        if (response.errorBody() != null) {
                            // The error body is read once as a string and matched in order, and
                            // the first match wins. Key, API-enabled and billing wording are
                            // checked before the bare 403, 429 and 400 codes, so a 403 whose body
                            // names billing gets the billing message. Any failure while reading
                            // keeps the default.
                            String errBody = response.errorBody().string();

                            // Parse common error messages
                            if (errBody.contains("API key not valid") || errBody.contains("API_KEY_INVALID")) {
                                msg = "Invalid API key. Check your Google Cloud Console.";
                            } else if (errBody.contains("PERMISSION_DENIED") || errBody.contains("Cloud Translation API has not been used") || errBody.contains("it is disabled")) {
                                msg = "Cloud Translation API not enabled. Enable it in Google Cloud Console.";
                            } else if (errBody.contains("BILLING") || errBody.contains("billing")) {
                                msg = "Billing not enabled on your Google Cloud project.";
                            } else if (code == 403) {
                                msg = "API access denied (403). Check API key restrictions and permissions.";
                            } else if (code == 429) {
                                msg = "Too many requests. Please try again later.";
                            } else if (code == 400) {
                                msg = "Bad request (400). Check API parameters.";
                            }
                        }
                    } catch (Exception e) {
                    }
                    // The error is shown only as a snackbar. The result view stays empty from the
                    // reset at the start of the request.
                    SnackbarHelper.show(coordinatorLayout, msg);
                }
            }

            @Override
            public void onFailure(Call<TranslateResponse> call, Throwable t) {
                isTranslating = false;
                translateBtn.setEnabled(true);
                loadingProgress.setVisibility(View.GONE);
                // Covers transport failures and responses that could not be converted, and
                // includes the throwable's message.
                String msg = "Network error: " + t.getMessage();
                SnackbarHelper.show(coordinatorLayout, msg);
            }
        });
    }

    /**
     * Returns the signing certificate's SHA-1 as uppercase hex with no separators: 20 digest bytes
     * become 40 characters.
     */
    private String getCertificateSHA1Fingerprint() {
        try {
            android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    android.content.pm.PackageManager.GET_SIGNATURES
            );
            android.content.pm.Signature[] signatures = info.signatures;
            // Only the first listed signature is hashed.
            if (signatures != null && signatures.length > 0) {
                android.content.pm.Signature signature = signatures[0];
                java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA1");
                byte[] digest = md.digest(signature.toByteArray());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // "%02X" pads each byte to two digits, so a byte of 0x0A becomes "0A" and the
                    // output always has a fixed width.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
        }
        // Reached when there are no signatures or any lookup or hashing step throws. The header is
        // then sent with an empty value.
        return "";
    }

    // ─── INFO DIALOG ──────────────────────────────────────────────────────────

    private void showInfoDialog() {
        // Builds the disclaimer from the same dialog layout, hiding the quote, cancel button and
        // attribution so only the title, message and a single OK button remain.
        ThemeManager tm = new ThemeManager(this);
        int primary = tm.getPrimaryColor();
        int contrast = ThemeManager.getContrastColor(primary);
        boolean night = isNightModeActive();

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_quote_info, null);
        TextView title = dialogView.findViewById(R.id.tvDialogTitle);
        TextView message = dialogView.findViewById(R.id.tvDialogMessage);
        View quote = dialogView.findViewById(R.id.tvDialogQuote);
        Button btn = dialogView.findViewById(R.id.btnDialogDismiss);
        View btnCancel = dialogView.findViewById(R.id.btnDialogCancel);
        View attribution = dialogView.findViewById(R.id.tvDialogAttribution);

        title.setText("Disclaimer");
        message.setText("The translations provided within this feature are powered by Google Translate. While automated translation is a useful tool, it may not always perfectly capture intended meanings, local idioms, or grammatical structures.\n\nJF Dictionary provides this service for user convenience, but assumes no liability for errors, inaccuracies, or misunderstandings resulting from the use of this translation.");
        if (night) message.setTextColor(Color.WHITE);

        quote.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        attribution.setVisibility(View.GONE);

        btn.setText("OK");
        // The OK button takes the theme's primary colour with a contrasting text colour, like the
        // translate button.
        btn.setBackgroundTintList(ColorStateList.valueOf(primary));
        btn.setTextColor(contrast);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // Same transparent-window step as the upgrade prompt, so both dialogs share the layout's
        // own frame.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btn.setOnClickListener(new MenuClickListener(dialog, 12));

        dialog.show();
    }

    /**
     * Only closes the dialog passed in. It reads no activity state.
     */
    static void dismissInfoDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
}
