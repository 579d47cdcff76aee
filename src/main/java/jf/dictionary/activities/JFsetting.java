/*
 * A settings screen that reads and writes the user's choices in the private "jf_settings"
 * SharedPreferences and shows dialogs for the theme palette, fonts, username and game-data
 * deletion, plus Google sign-in and cloud sync. onCreate applies the stored light/dark theme
 * before inflating the layout, then binds every row and switch, and setupGoogleAccount fills in
 * the account, sync and leaderboard-photo rows. Remote work (username change, data deletion, auth,
 * full sync) goes through FirebaseUtils, AuthManager and SyncManager callbacks; a shared
 * progressDialog field is shown before each call and dismissed on both success and error. Sync
 * listeners post runnable objects with runOnUiThread, and the static run* helpers update a given
 * activity's sync status text. Theme changes take effect only through a restart: the theme switch
 * relaunches this activity, and palette changes call restartApp.
 */
package jf.dictionary.activities;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.android.material.slider.Slider;
import com.google.firebase.auth.FirebaseUser;

import java.util.concurrent.TimeUnit;

import app.notifications.NotificationChannelHelper;
import jf.dictionary.R;
import jf.dictionary.adapter.PaletteAdapter;
import jf.dictionary.auth.AuthCallback;
import jf.dictionary.auth.AuthManager;
import jf.dictionary.sync.MigrationManager;
import jf.dictionary.sync.SyncManager;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.AvatarHelper;
import jf.dictionary.ui.BillingManager;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.FirebaseUtils;
import jf.dictionary.ui.FontCache;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.ProfileDataManager;
import jf.dictionary.ui.SnackbarHelper;
import jf.dictionary.ui.ThemeManager;
import jf.dictionary.ui.ThemePalette;
import jf.dictionary.ui.Utils;
import jf.dictionary.widget.JFWidgetProvider;
import util.TextHelper;

/**
 * Several view fields below stay null until their setup method runs, which is why
 * updateGoogleAccountUI null-checks them instead of assuming they exist.
 */
public class JFsetting extends BaseDrawerActivity {

    private static final String TAG = "JFsetting";
    /**
     * 24 hours is 86,400,000 ms; showUsernameChangeDialog measures the time since the stored
     * last_username_change_time against it.
     */
    private static final long USERNAME_CHANGE_INTERVAL_MS = TimeUnit.HOURS.toMillis(24);
    /**
     * Pending size for the font-size dialog: reset from font_size (default 22) on each open,
     * changed by the slider, and saved only by onFontSizeConfirmed, so cancelling discards the
     * change.
     */
    private int fontSize;
    private View coordinatorLayout;
    private RelativeLayout showLeaderboardPhotoRow;
    private View leaderboardPhotoDivider;
    private SwitchCompat leaderboardPhotoSwitch;
    /**
     * Cloud sync views; they are null until setupCloudSync assigns them.
     */
    private RelativeLayout cloudSyncRow;
    private View cloudSyncDivider;
    private TextView cloudSyncStatus;

    private ImageView googleAccountIcon;
    private TextView googleAccountDescription;
    private TextView googleAccountAction;
    /**
     * The one progress dialog shared by showProgressDialog and dismissProgressDialog;
     * performAccountDeletion uses its own local ProgressDialog instead.
     */
    private AlertDialog progressDialog;
    /**
     * Font name picked in the font chooser, "VNT Times" or "VNT Arial"; set when the dialog opens
     * and on each radio click, and saved only by onFontChosen.
     */
    private String mCheckedItem;

    /**
     * Paints the toolbar and window background gradients from the current ThemeManager palette;
     * onCreate calls it after setContentView so the toolbar already exists.
     */
    private void applyCustomThemeColors(Toolbar toolbar) {

        ThemeManager tm = new ThemeManager(this);

        GradientHelper.applyToolbarGradient(this, toolbar, tm);

        GradientHelper.applyBackgroundGradient(this, tm);

    }

    /**
     * Maps the stored theme int to a style: 1 is dark and any other value, including the default
     * 0, is light. setTheme affects only views inflated afterwards, so onCreate calls this before
     * super.onCreate and setContentView.
     */
    private void applyThemeMode(int theme) {

        int themeId;

        switch (theme) {
            case 1:
                themeId = R.style.Theme_JF_Dark;
                break;
            default:
                themeId = R.style.Theme_JF_Light;
                break;
        }

        setTheme(themeId);

    }

    /**
     * Builds the cooldown text from the remaining time, cut to whole minutes with a floor of 1.
     * Example: 5,430,000 ms is 90 minutes, so hours 1 and minutes 30 give "Try again in 1 hour and
     * 30 minutes."; 20,000 ms truncates to 0 and is raised to 1, giving "1 minute"; exactly 120
     * minutes gives "2 hours" with no minutes part.
     */
    private String buildCooldownMessage(long remainingMillis) {

        long totalMinutes = Math.max(1, TimeUnit.MILLISECONDS.toMinutes(remainingMillis));

        long hours = totalMinutes / 60;

        long minutes = totalMinutes % 60;

        StringBuilder msgBuilder = new StringBuilder();

        msgBuilder.append("You can only change your username once every 24 hours.");

        msgBuilder.append("\n").append("Try again in ");

        if (hours > 0) {

            msgBuilder.append(hours).append(hours == 1 ? " hour" : " hours");

            if (minutes > 0) {
                msgBuilder.append(" and ")
                        .append(minutes)
                        .append(minutes == 1 ? " minute" : " minutes");
            }
        } else {
            msgBuilder.append(minutes).append(minutes == 1 ? " minute" : " minutes");
        }

        msgBuilder.append(".");

        return msgBuilder.toString();

    }

    /**
     * Dismisses only a dialog that is showing, and clears the field so a repeat call does nothing
     * until showProgressDialog makes a new one. The success and error callbacks both call it.
     */
    private void dismissProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();
            progressDialog = null;

        }

    }

    /**
     * Turns a stored epoch-millis timestamp into relative text, where 0 means no sync has happened
     * yet. Each unit is truncated: a diff of 90 minutes fails the minutes test, has 1 whole hour,
     * and takes the hour branch with count 1 and an empty plural suffix. A timestamp in the future
     * gives a negative diff and falls into "Just now".
     */
    private String formatLastSyncTime(long timestamp) {

        if (timestamp == 0) return "Never synced";

        long diff = System.currentTimeMillis() - timestamp;

        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        if (minutes < 1) return "Last synced: Just now";
        if (minutes < 60)
            return TextHelper.appendTwoStrings(TextHelper.buildLongMixed("Last synced: ", " minute", minutes),
                    minutes == 1 ? "" : "s", " ago");

        long hours = TimeUnit.MILLISECONDS.toHours(diff);
        if (hours < 24)
            return TextHelper.appendTwoStrings(TextHelper.buildLongMixed("Last synced: ", " hour", hours),
                    hours == 1 ? "" : "s", " ago");

        long days = TimeUnit.MILLISECONDS.toDays(diff);

        return TextHelper.appendTwoStrings(TextHelper.buildLongMixed("Last synced: ", " day", days), days == 1 ? "" : "s", " ago");

    }

    /**
     * Reads the same theme int as applyThemeMode; only the value 1 counts as night mode.
     */
    private boolean isNightModeActive() {

        SharedPreferences sp = getSharedPreferences("jf_settings", 0);

        int theme = sp.getInt("theme", 0);

        return theme == 1;

    }

    /**
     * Saves the new theme, then starts a fresh copy of this activity and finishes the current one,
     * because the theme is applied only in onCreate; the fade transition covers the swap.
     */
    void onThemeSwitchChanged(CompoundButton buttonView, boolean isChecked) {

        SharedPreferences.Editor editor = getSharedPreferences("jf_settings", 0).edit();

        editor.putInt("theme", isChecked ? 1 : 0);
        editor.apply();

        startActivity(new Intent(JFsetting.this, JFsetting.class));

        finish();

        overridePendingTransition(R.anim.theme_fade_in, R.anim.theme_fade_out);

    }

    /**
     * Stores random_quote as 1 or 0; onCreate treats a missing value as on (default 1).
     */
    void onRandomQuoteChanged(CompoundButton buttonView, boolean isChecked) {

        SharedPreferences.Editor editor = getSharedPreferences("jf_settings", 0).edit();

        editor.putInt("random_quote", isChecked ? 1 : 0);

        editor.apply();

        String msg = "Random Quote is now " + (isChecked ? "ON" : "OFF");

        SnackbarHelper.show(coordinatorLayout, msg);

    }

    /**
     * Premium (ad-free) users get the status dialog; everyone else gets the subscription offer.
     */
    private void onPremiumRowClicked(View v) {

        if (AdUtils.isAdFree(JFsetting.this)) {
            showPremiumStatusDialog();
        } else {
            showSubscriptionPromoDialog();
        }

    }

    /**
     * Same pattern as onRandomQuoteChanged, for top_ai_searches, which also defaults to on.
     */
    void onTopAiSearchesChanged(CompoundButton buttonView, boolean isChecked) {

        SharedPreferences.Editor editor = getSharedPreferences("jf_settings", 0).edit();

        editor.putInt("top_ai_searches", isChecked ? 1 : 0);

        editor.apply();

        String msg = "Top AI Searches is now " + (isChecked ? "ON" : "OFF");

        SnackbarHelper.show(coordinatorLayout, msg);

    }

    private void onThemeRowClicked(View v) {

        showThemePaletteDialog();

    }

    /**
     * Opens the system text-to-speech settings screen through its settings action string, with a
     * slide transition.
     */
    private void onTtsSettingsClicked(View v) {

        Intent sintent = new Intent();

        sintent.setAction("com.android.settings.TTS_SETTINGS");

        startActivity(sintent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    private void onFontRowClicked(View v) {

        showFontChooser();

    }

    private void onFontSizeRowClicked(View v) {

        showFontSizeChooser();

    }

    private void onUsernameRowClicked(View v) {

        showUsernameChangeDialog();

    }

    private void onDeleteGameDataClicked(View v) {

        showDeleteGameDataDialog();

    }

    private void onWidgetPinClicked(View v) {

        // Pinning widgets from an app needs API 26 (O) and launcher support. Older devices, and
        // launchers that report no support, get the manual long-press hint instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            SnackbarHelper.show(coordinatorLayout, "Long press your home screen to add widgets.");

            return;

        }

        AppWidgetManager appWidgetManager = getSystemService(AppWidgetManager.class);

        ComponentName myProvider = new ComponentName(JFsetting.this, JFWidgetProvider.class);

        if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {

            NotificationChannelHelper.requestPinWidget(appWidgetManager, myProvider);

        } else {

            SnackbarHelper.show(coordinatorLayout, "Long press your home screen to add widgets.");

        }

    }

    private void onCloudSyncClicked(View v) {

        // Starts a full sync on the user's request unless SyncManager's syncInProgress flag shows
        // one is already running. Each listener callback is wrapped in runOnUiThread so the status
        // text is updated on the main thread, whatever thread SyncManager reports from.
        if (SyncManager.getInstance(JFsetting.this).syncInProgress) {
            SnackbarHelper.show(coordinatorLayout, "Sync already in progress\u2026");
            return;
        }

        SyncManager.getInstance(JFsetting.this).performFullSync(new SyncManager.SyncProgressListener() {

            @Override
            public void onSyncStarted(int total) {

                runOnUiThread(new SettingsRunnable(JFsetting.this, 1));

            }

            @Override
            public void onProgress(final int current, final int total, final String currentItem) {

                runOnUiThread(new MultiTargetRunnable(2, JFsetting.this, currentItem));

            }

            @Override
            public void onSyncComplete(final boolean success, final String error) {

                runOnUiThread(new BooleanRunnable(JFsetting.this, success, 1));

            }

        });

    }

    /**
     * Shows the syncing string with an empty item name. Like the other run* helpers, it reads the
     * activity's private fields directly and must run on the main thread because it touches views.
     */
    static void runSyncStarted(JFsetting activity) {
        activity.cloudSyncStatus.setText(activity.getString(R.string.cloud_syncing, ""));
    }

    /**
     * Fills the syncing string's format argument with the name of the item being synced.
     */
    static void runProgressUpdate(JFsetting activity, String currentItem) {
        activity.cloudSyncStatus.setText(activity.getString(R.string.cloud_syncing, currentItem));
    }

    /**
     * Result handler for a manual sync. On success it sets the done text, shows a snackbar and
     * posts the reload 800 ms later, so both stay on screen briefly before the page is replaced.
     * On failure it sets the failure text and shows a failure snackbar.
     */
    static void runSyncCompleteWithResult(JFsetting activity, boolean success) {

        if (success) {

            activity.cloudSyncStatus.setText(R.string.cloud_sync_done);

            SnackbarHelper.show(activity.coordinatorLayout, "Sync complete!");

            // Reload the settings page to refresh the last sync time
            new Handler(Looper.getMainLooper()).postDelayed(new SettingsRunnable(activity, 0), 800);

        } else {

            activity.cloudSyncStatus.setText(R.string.cloud_sync_failed);

            SnackbarHelper.show(activity.coordinatorLayout, "Some items failed to sync");

        }

    }

    /**
     * Reloads this screen by starting a new JFsetting and finishing the current one, so onCreate
     * reads last_sync_time and every other preference again.
     */
    static void runSyncCompleteNavigate(JFsetting activity) {

        activity.startActivity(new Intent(activity, JFsetting.class));

        activity.finish();

        activity.overridePendingTransition(R.anim.theme_fade_in, R.anim.theme_fade_out);

    }

    private void onDeleteAccountClicked(View v) {

        showDeleteAccountConfirmDialog();

    }

    /**
     * The account row works as a toggle: signed-in users are asked to confirm sign-out, and others
     * start the Google sign-in flow.
     */
    private void onGoogleAccountClicked(View v) {

        AuthManager authManager = AuthManager.getInstance(JFsetting.this);

        if (authManager.isSignedIn()) {

            showSignOutConfirmDialog();

        } else {

            startGoogleSignIn();

        }

    }

    /**
     * Closes the confirmation before performSignOut shows the progress dialog.
     */
    void onSignOutConfirmed(AlertDialog dialog, View v) {

        dialog.dismiss();

        performSignOut();

    }

    /**
     * Radio handler: it changes only the preview and the pending mCheckedItem, and nothing is
     * saved until onFontChosen. Here fontSize is the saved size captured when the chooser opened,
     * not the fontSize field.
     */
    private void onFontTimesSelected(TextView txt, int fontSize, View v) {

        FontCache.applyVNTtimes(txt, JFsetting.this);

        Utils.updateFontSize(txt, fontSize);

        mCheckedItem = "VNT Times";

    }

    private void onFontArialSelected(TextView txt, int fontSize, View v) {

        FontCache.applyVNTarial(txt, JFsetting.this);

        Utils.updateFontSize(txt, fontSize);

        mCheckedItem = "VNT Arial";

    }

    /**
     * Saves the pending font name under font_name. That same string is what showFontChooser and
     * showFontSizeChooser compare against when they reopen.
     */
    void onFontChosen(AlertDialog dialog, View v) {

        SharedPreferences.Editor editor = getSharedPreferences("jf_settings", 0).edit();
        editor.putString("font_name", mCheckedItem);
        editor.apply();

        SnackbarHelper.show(coordinatorLayout, "Font set to " + mCheckedItem);

        dialog.dismiss();

    }

    void onFontSizeSliderChanged(TextView preview, TextView textView, TextView fontSizeText, Slider slider, float value, boolean fromUser) {

        // Programmatic slider changes (fromUser false) are ignored. The value is truncated to int
        // and shown as a percentage of 22 sp, the default size: 18 sp gives 18/22 = 0.818, rounded
        // to 82%, and 22 sp gives 100%.
        if (!fromUser) return;

        fontSize = (int) value;

        Utils.updateFontSize(preview, fontSize);

        int percent = (int) Math.round((fontSize / 22.0) * 100);

        textView.setText(percent + "%");

        fontSizeText.setText(fontSize + "sp");

    }

    /**
     * Saves whatever the fontSize field holds. If the slider was never moved, this rewrites the
     * value read when the dialog opened.
     */
    void onFontSizeConfirmed(AlertDialog dialog, View v) {

        SharedPreferences.Editor editor = getSharedPreferences("jf_settings", 0).edit();
        editor.putInt("font_size", fontSize);
        editor.apply();

        SnackbarHelper.show(coordinatorLayout, "Font size set to: " + fontSize);

        dialog.dismiss();

    }

    // Rejects typed input containing anything other than letters, digits, space, '_' or '-'
    static CharSequence filterUsername(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Follows the InputFilter contract: returning null keeps the inserted text as it is, and
        // returning "" drops the whole inserted range. So one bad character rejects an entire
        // paste; pasting "ab!c" inserts nothing. Character.isLetterOrDigit also accepts non-ASCII
        // letters, which onUsernameConfirmed's ASCII-only check rejects later.
        for (int i = start; i < end; i++) {

            char c = source.charAt(i);

            if (!Character.isLetterOrDigit(c) && c != ' ' && c != '_' && c != '-') {

                return "";

            }
        }

        return null;

    }

    /**
     * Validates and normalizes the new name, then changes it remotely before touching local prefs,
     * so local state changes only after the remote call succeeds.
     */
    private void onUsernameConfirmed(EditText input, SharedPreferences prefs, String playerId, AlertDialog dialog, View v) {

        String newName = input.getText().toString().trim();

        if (newName.isEmpty()) {

            Toast.makeText(JFsetting.this, "Name cannot be empty", Toast.LENGTH_SHORT).show();

            return;

        }

        // Whole-string match against ASCII letters, digits, space, '_' and '-'. A name such as
        // "José" gets past the typing filter but is stopped here.
        if (!newName.matches("[a-zA-Z0-9 _-]+")) {

            Toast.makeText(JFsetting.this, "Only letters, numbers, spaces, dash (-) and underscore (_) allowed", Toast.LENGTH_LONG).show();

            return;

        }

        // Collapses runs of whitespace, so "Ann   Lee" becomes "Ann Lee". The key strips
        // everything outside [a-zA-Z0-9_-], spaces included, and lowercases, so "Ann Lee" becomes
        // "annlee". Names that differ only in spacing or case therefore share a key.
        final String finalNewName = newName.trim().replaceAll("\\s+", " ");

        final String newKey = finalNewName.replaceAll("[^a-zA-Z0-9_-]", "").toLowerCase();

        String oldKey = prefs.getString("player_name_key", "");

        String oldName = prefs.getString("player_name", "");

        // Only an identical key and display name count as no change. "ann lee" replacing "Ann Lee"
        // has the same key but a different name, so it goes on to the remote change.
        if (newKey.equals(oldKey) && finalNewName.equals(oldName)) {

            Toast.makeText(JFsetting.this, "This is already your username!", Toast.LENGTH_SHORT).show();

            return;

        }

        showProgressDialog("Changing username...");

        FirebaseUtils.changePlayerUsernameEverywhere(playerId, oldKey, finalNewName, newKey, new FirebaseUtils.UsernameChangeCallback() {

            @Override
            public void onSuccess() {

                dismissProgressDialog();

                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("player_name", finalNewName);
                editor.putString("player_name_key", newKey);
                // This timestamp drives the 24-hour cooldown checked in showUsernameChangeDialog;
                // last_leaderboard_refresh_request is written with the same current time.
                editor.putLong("last_username_change_time", System.currentTimeMillis());

                editor.putLong("last_leaderboard_refresh_request", System.currentTimeMillis());

                editor.apply();

                dialog.dismiss();

                SnackbarHelper.show(coordinatorLayout, "Username changed to " + finalNewName);

            }

            @Override
            public void onError(String error) {

                dismissProgressDialog();

                Toast.makeText(JFsetting.this, error, Toast.LENGTH_LONG).show();

            }
        });

    }

    private void onDeleteGameDataConfirmed(EditText confirmInput, AlertDialog dialog, String playerId, String playerNameKey, SharedPreferences prefs, View v) {

        // Deletion goes ahead only when the trimmed input equals DELETE, ignoring case, so "delete
        // " also passes. The input dialog is dismissed before the remote call, so after an error
        // the user has to reopen it.
        String confirmation = confirmInput.getText().toString().trim();

        if (confirmation.equalsIgnoreCase("DELETE")) {

            dialog.dismiss();

            showProgressDialog("Please wait while deleting data...");

            FirebaseUtils.deletePlayerData(playerId, playerNameKey, new FirebaseUtils.DeletePlayerDataCallback() {

                @Override
                public void onSuccess() {

                    dismissProgressDialog();

                    SharedPreferences.Editor editor = prefs.edit();

                    // Removes every local player key, so the username and delete dialogs
                    // afterwards report that there is no game data. commit() writes synchronously,
                    // unlike the apply() calls elsewhere, so the removal is on disk before the
                    // toast appears.
                    editor.remove("player_name");
                    editor.remove("player_name_key");
                    editor.remove("player_id");
                    editor.remove("player_id_migrated");
                    editor.remove("last_username_change_time");

                    editor.remove("last_leaderboard_refresh_request");
                    editor.commit();

                    Toast.makeText(JFsetting.this, "Game data deleted successfully", Toast.LENGTH_LONG).show();

                }

                @Override
                public void onError(String error) {

                    dismissProgressDialog();

                    Toast.makeText(JFsetting.this, "Error: " + error, Toast.LENGTH_LONG).show();

                }
            });

        } else {

            Toast.makeText(JFsetting.this, "Please type DELETE to confirm", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Uses a local framework ProgressDialog rather than the shared progressDialog field, so
     * dismissProgressDialog never closes it; both callbacks dismiss it themselves. On success,
     * updateGoogleAccountUI switches the screen to its signed-out state.
     */
    void performAccountDeletion() {

        ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.deleting_account));

        progressDialog.setCancelable(false);

        progressDialog.show();

        AuthManager authManager = AuthManager.getInstance(this);

        AuthCallback callback = new AuthCallback() {

            @Override
            public void onSuccess(FirebaseUser user) {

                progressDialog.dismiss();

                SnackbarHelper.show(coordinatorLayout, getString(R.string.delete_account_success));

                updateGoogleAccountUI();

            }

            @Override
            public void onError(String message) {

                progressDialog.dismiss();

                SnackbarHelper.show(coordinatorLayout, message);

            }
        };

        authManager.deleteAccount(callback);

    }

    /**
     * On success, updateGoogleAccountUI puts the account row back to its sign-in state and hides
     * the sync, delete-account and photo rows.
     */
    private void performSignOut() {

        showProgressDialog(getString(R.string.please_wait));

        AuthManager authManager = AuthManager.getInstance(this);

        AuthCallback callback = new AuthCallback() {

            @Override
            public void onSuccess(FirebaseUser user) {

                dismissProgressDialog();

                updateGoogleAccountUI();

                SnackbarHelper.show(coordinatorLayout, getString(R.string.sign_out_success));

            }

            @Override
            public void onError(String message) {

                dismissProgressDialog();

                Toast.makeText(JFsetting.this, message, Toast.LENGTH_LONG).show();

            }
        };

        authManager.signOut(callback);

    }

    /**
     * Finds the sync views and shows them only when the user is signed in; the last-sync line is
     * null-checked in case the layout lacks it. Until this runs, updateGoogleAccountUI skips these
     * fields.
     */
    private void setupCloudSync() {

        cloudSyncRow = findViewById(R.id.cloudSyncRow);

        cloudSyncDivider = findViewById(R.id.cloudSyncDivider);

        cloudSyncStatus = findViewById(R.id.cloudSyncStatus);

        TextView cloudSyncLastSync = findViewById(R.id.cloudSyncLastSync);

        AuthManager authManager = AuthManager.getInstance(JFsetting.this);

        cloudSyncRow.setVisibility(authManager.isSignedIn() ? View.VISIBLE : View.GONE);

        cloudSyncDivider.setVisibility(authManager.isSignedIn() ? View.VISIBLE : View.GONE);

        if (authManager.isSignedIn()) {

            long lastSync = getSharedPreferences("jf_settings", 0).getLong("last_sync_time", 0);

            if (cloudSyncLastSync != null) {

                cloudSyncLastSync.setVisibility(View.VISIBLE);

                cloudSyncLastSync.setText(formatLastSyncTime(lastSync));

            }

        }

        cloudSyncRow.setOnClickListener(this::onCloudSyncClicked);

    }

    /**
     * Order matters. updateGoogleAccountUI runs first, while cloudSyncRow and
     * showLeaderboardPhotoRow are still null, so at that point it sets only the account row.
     * setupCloudSync and setupLeaderboardPhotoToggle then assign those fields and set their
     * visibility with the same sign-in test.
     */
    private void setupGoogleAccount() {

        RelativeLayout googleAccountRow = findViewById(R.id.googleAccountRow);

        googleAccountIcon = findViewById(R.id.googleAccountIcon);

        googleAccountDescription = findViewById(R.id.googleAccountDescription);

        googleAccountAction = findViewById(R.id.googleAccountAction);

        updateGoogleAccountUI();

        setupCloudSync();

        setupLeaderboardPhotoToggle();

        // Delete account link
        TextView deleteAccountLink = findViewById(R.id.deleteAccountLink);

        if (deleteAccountLink != null) {

            deleteAccountLink.setOnClickListener(this::onDeleteAccountClicked);

        }

        googleAccountRow.setOnClickListener(this::onGoogleAccountClicked);

    }

    /**
     * The row shows only when the user is signed in and a cached photo URL exists. The stored
     * switch value (default true) is set before the listener is attached, so restoring it causes
     * no remote writes.
     */
    private void setupLeaderboardPhotoToggle() {

        showLeaderboardPhotoRow = findViewById(R.id.showLeaderboardPhotoRow);

        leaderboardPhotoDivider = findViewById(R.id.leaderboardPhotoDivider);

        leaderboardPhotoSwitch = findViewById(R.id.leaderboardPhotoSwitch);

        SharedPreferences prefs = getSharedPreferences("jf_settings", 0);

        boolean showPhoto = prefs.getBoolean("show_photo_on_leaderboard", true);

        leaderboardPhotoSwitch.setChecked(showPhoto);

        AuthManager authManager = AuthManager.getInstance(JFsetting.this);

        boolean isSignedIn = authManager.isSignedIn() && authManager.getCachedPhotoUrl() != null;

        showLeaderboardPhotoRow.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);

        if (leaderboardPhotoDivider != null)

            leaderboardPhotoDivider.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);

        // Both branches need a stored player_id and player_name_key before touching the
        // leaderboards; without them only the preference changes. The "updated" toast shows even
        // when nothing was pushed, while the "removed" toast shows only after a clear was issued.
        leaderboardPhotoSwitch.setOnCheckedChangeListener((v, isChecked) -> {

            prefs.edit().putBoolean("show_photo_on_leaderboard", isChecked).apply();

            String nameKey = prefs.getString("player_name_key", null);

            if (!isChecked) {

                String playerId = prefs.getString("player_id", null);

                if (nameKey != null && playerId != null) {

                    FirebaseUtils.clearPhotoUrlFromLeaderboards(playerId, nameKey);

                    Toast.makeText(this, "Profile picture removed from leaderboards", Toast.LENGTH_SHORT).show();
                }

            } else {

                String playerId = prefs.getString("player_id", null);

                if (nameKey != null && playerId != null && authManager.isSignedIn()) {

                    String photoUrl = authManager.getCachedPhotoUrl();

                    if (photoUrl != null && !photoUrl.isEmpty())
                        FirebaseUtils.updatePhotoUrlInLeaderboards(playerId, nameKey, photoUrl);

                }

                Toast.makeText(this, "Profile picture updated on leaderboards", Toast.LENGTH_SHORT).show();

            }

        });

    }

    private void setupLockProfileSwitchListener(SwitchCompat lockProfileSwitch) {

        // Locking needs an existing player name; unlocking has no such check.
        lockProfileSwitch.setOnCheckedChangeListener((compoundButton, b) -> {

            SharedPreferences sp = getSharedPreferences("jf_settings", 0);

            String playerName = sp.getString("player_name", null);

            String playerId = sp.getString("player_id", null);

            boolean isLocking = b;

            if (isLocking && (playerName == null || playerName.isEmpty())) {

                // Detaching the listener before setChecked(false) stops this revert from
                // re-entering the handler; calling this method again attaches a fresh listener.
                lockProfileSwitch.setOnCheckedChangeListener(null);

                lockProfileSwitch.setChecked(false);

                setupLockProfileSwitchListener(lockProfileSwitch);

                Toast.makeText(JFsetting.this, "You need to play a game first to lock your profile.", Toast.LENGTH_LONG).show();

                return;

            }

            SharedPreferences.Editor editor = sp.edit();

            editor.putInt("profile_locked", isLocking ? 1 : 0);
            editor.apply();

            // The local flag is always saved. The remote status is updated only when a player id
            // exists, and the null callback means its result is not checked here.
            if (playerId != null && !playerId.isEmpty()) {

                ProfileDataManager.updateProfileLockStatus(playerId, isLocking, null);

            }

            String msg = (isLocking) ? "Your profile is now locked" : "Your profile is now visible";

            SnackbarHelper.show(coordinatorLayout, msg);

        });

    }

    /**
     * Fills the three swatches on the theme row from the active palette. It runs once in onCreate;
     * palette changes restart the app rather than refreshing these views.
     */
    private void setupPalettePreview() {

        ThemeManager themeManager = new ThemeManager(this);

        View primaryPreview = findViewById(R.id.paletteRowPrimaryPreview);

        View secondaryPreview = findViewById(R.id.paletteRowSecondaryPreview);

        View accentPreview = findViewById(R.id.paletteRowAccentPreview);

        primaryPreview.setBackgroundColor(themeManager.getPrimaryColor());

        secondaryPreview.setBackgroundColor(themeManager.getSecondaryColor());

        accentPreview.setBackgroundColor(themeManager.getAccentColor());

    }

    /**
     * A modal RGB picker whose sliders and hex field are kept in step in both directions. The
     * working color lives in a one-element array so the seek listener, the focus listener and the
     * OK handler can all update it from their anonymous classes and lambdas.
     */
    private void showColorPickerDialog(String title, int initialColor, OnColorSelectedListener listener) {

        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogView = inflater.inflate(R.layout.dialog_color_picker, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null)
            TextHelper.setBackgroundColor(dialog.getWindow(), Color.TRANSPARENT);

        TextView titleView = dialogView.findViewById(R.id.colorPickerTitle);

        titleView.setText(title);

        View previewView = dialogView.findViewById(R.id.colorPickerPreview);

        SeekBar redSeekBar = dialogView.findViewById(R.id.seekBarRed);

        SeekBar greenSeekBar = dialogView.findViewById(R.id.seekBarGreen);

        SeekBar blueSeekBar = dialogView.findViewById(R.id.seekBarBlue);

        TextView redValue = dialogView.findViewById(R.id.textViewRedValue);

        TextView greenValue = dialogView.findViewById(R.id.textViewGreenValue);

        TextView blueValue = dialogView.findViewById(R.id.textViewBlueValue);

        EditText hexInput = dialogView.findViewById(R.id.editTextHexColor);

        int initialRed = Color.red(initialColor);

        int initialGreen = Color.green(initialColor);

        int initialBlue = Color.blue(initialColor);

        redSeekBar.setProgress(initialRed);
        greenSeekBar.setProgress(initialGreen);
        blueSeekBar.setProgress(initialBlue);

        redValue.setText(String.valueOf(initialRed));
        greenValue.setText(String.valueOf(initialGreen));
        blueValue.setText(String.valueOf(initialBlue));

        hexInput.setText(ThemeManager.colorToHex(initialColor));

        previewView.setBackgroundColor(initialColor);

        // Starting value: pressing OK without touching anything returns the initial color.
        int[] colorRef = {initialColor};

        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check filters out the setProgress calls made by the hex handler
                // below, so they do not rewrite the hex text the user just entered.
                if (fromUser) {
                    int r = redSeekBar.getProgress();
                    int g = greenSeekBar.getProgress();
                    int b = blueSeekBar.getProgress();
                    redValue.setText(String.valueOf(r));
                    greenValue.setText(String.valueOf(g));
                    blueValue.setText(String.valueOf(b));
                    // Color.rgb always sets full alpha, so any alpha in the initial color is lost
                    // once a slider moves.
                    int newColor = Color.rgb(r, g, b);
                    colorRef[0] = newColor;
                    previewView.setBackgroundColor(newColor);
                    hexInput.setText(ThemeManager.colorToHex(newColor));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        redSeekBar.setOnSeekBarChangeListener(seekListener);
        greenSeekBar.setOnSeekBarChangeListener(seekListener);
        blueSeekBar.setOnSeekBarChangeListener(seekListener);

        // Hex text takes effect only when the field loses focus. Any exception while parsing is
        // swallowed and the previous colorRef value stays. Text that still has focus when OK is
        // tapped is never read.
        hexInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                try {
                    int parsed = ThemeManager.hexToColor(hexInput.getText().toString());
                    colorRef[0] = parsed;
                    previewView.setBackgroundColor(parsed);
                    redSeekBar.setProgress(Color.red(parsed));
                    greenSeekBar.setProgress(Color.green(parsed));
                    blueSeekBar.setProgress(Color.blue(parsed));
                    redValue.setText(String.valueOf(Color.red(parsed)));
                    greenValue.setText(String.valueOf(Color.green(parsed)));
                    blueValue.setText(String.valueOf(Color.blue(parsed)));
                } catch (Exception ignore) {
                }
            }
        });

        Button btnCancel = dialogView.findViewById(R.id.colorPickerCancel);

        btnCancel.setOnClickListener(new MenuClickListener(dialog, 5));

        Button btnOk = dialogView.findViewById(R.id.colorPickerOk);

        btnOk.setOnClickListener(new DialogActionClickListener(0, dialog, listener, colorRef));

        dialog.show();

    }

    /**
     * Hands the working color to the caller's listener, then closes the picker.
     */
    static void confirmColorPicker(OnColorSelectedListener listener, int[] colorRef, AlertDialog dialog, View v) {

        listener.onColorSelected(colorRef[0]);

        dialog.dismiss();

    }

    static void onDialogButtonClicked(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Uses a standard alert; a null negative listener means Cancel just closes it.
     */
    private void showDeleteAccountConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.delete_account_confirm_title);

        builder.setMessage(R.string.delete_account_confirm_message);

        builder.setPositiveButton("Delete", new ActivityDialogClickListener(this, 1));

        builder.setNegativeButton("Cancel", null);

        builder.show();

    }

    /**
     * Checks before showing anything: a player name must exist, and at least one of player_id or
     * player_name_key. Both are then passed on as they are, so one of them may be null or empty.
     */
    private void showDeleteGameDataDialog() {

        final SharedPreferences prefs = getSharedPreferences("jf_settings", 0);

        String playerId = prefs.getString("player_id", null);

        String playerName = prefs.getString("player_name", null);

        String playerNameKey = prefs.getString("player_name_key", null);

        if (playerName == null || playerName.isEmpty()) {

            SnackbarHelper.show(coordinatorLayout, "No game data to delete. Play a game first to create data.", 0);

            return;

        }

        if ((playerId == null || playerId.isEmpty()) && (playerNameKey == null || playerNameKey.isEmpty())) {

            SnackbarHelper.show(coordinatorLayout, "No game data found to delete.", 0);

            return;

        }

        View customView = getLayoutInflater().inflate(R.layout.custom_dialog, null);

        TextView title = customView.findViewById(R.id.dialogTitle);

        TextView message = customView.findViewById(R.id.dialogMessage);

        View divider = customView.findViewById(R.id.divider);

        EditText input = customView.findViewById(R.id.dialogInput);

        Button btnPositive = customView.findViewById(R.id.buttonPositive);

        Button btnNeutral = customView.findViewById(R.id.buttonNeutral);

        title.setText("DELETE GAME DATA");

        String warningMessage = "Deleting your game data will permanently remove all scores, progress, history, rankings, achievements, and your player profile across all games.\n\nThis action cannot be undone.\n\nTo confirm, type DELETE.";

        message.setText(warningMessage);

        divider.setVisibility(View.VISIBLE);

        input.setVisibility(View.VISIBLE);

        // Capital-letter input suits typing DELETE, although the check ignores case anyway.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        input.setHint("Type DELETE to confirm");

        input.setTypeface(null, Typeface.BOLD);

        input.requestFocus();

        btnPositive.setText("DELETE");

        btnNeutral.setText("CANCEL");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(customView);

        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null)
            TextHelper.setBackgroundColor(dialog.getWindow(), Color.TRANSPARENT);

        btnPositive.setOnClickListener(v -> onDeleteGameDataConfirmed(input, dialog, playerId, playerNameKey, prefs, v));

        btnNeutral.setOnClickListener(new MenuClickListener(dialog, 8));

        dialog.show();

    }

    static void dismissDeleteGameDataDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The preview starts in the saved font (an unset name falls back to Times) at the saved size,
     * default 22. Buttons are tinted with the palette's primary color and its contrast color. 28 *
     * density converts 28dp to pixels, for example 56 px at density 2.0.
     */
    private void showFontChooser() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_fontchooser, null);

        ThemeManager themeManager = new ThemeManager(this);

        GradientHelper.applyDialogGradient(this, dialogView, themeManager, 28 * getResources().getDisplayMetrics().density);

        TextView previewText = dialogView.findViewById(R.id.previewText);

        RadioButton fontTimes = dialogView.findViewById(R.id.font_times);

        RadioButton fontArial = dialogView.findViewById(R.id.font_arial);

        Button cancelButton = dialogView.findViewById(R.id.cancel);

        Button saveButton = dialogView.findViewById(R.id.save);

        int mainColor = themeManager.getPrimaryColor();

        int contrastColor = ThemeManager.getContrastColor(mainColor);

        cancelButton.setBackgroundTintList(ColorStateList.valueOf(mainColor));

        cancelButton.setTextColor(contrastColor);

        saveButton.setBackgroundTintList(ColorStateList.valueOf(mainColor));

        saveButton.setTextColor(contrastColor);

        SharedPreferences prefs = getSharedPreferences("jf_settings", 0);

        String savedFont = prefs.getString("font_name", "VNT Times");

        int savedSize = prefs.getInt("font_size", 22);

        if (savedFont.equalsIgnoreCase("VNT Arial")) {

            fontArial.setChecked(true);
            FontCache.applyVNTarial(previewText, this);
            mCheckedItem = "VNT Arial";

        } else {

            fontTimes.setChecked(true);
            FontCache.applyVNTtimes(previewText, this);
            mCheckedItem = "VNT Times";

        }

        Utils.updateFontSize(previewText, savedSize);

        fontTimes.setOnClickListener(v -> onFontTimesSelected(previewText, savedSize, v));

        fontArial.setOnClickListener(v -> onFontArialSelected(previewText, savedSize, v));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null)
            TextHelper.setBackgroundColor(dialog.getWindow(), Color.TRANSPARENT);

        saveButton.setOnClickListener(new SettingsDialogClickListener(this, dialog, 0));

        cancelButton.setOnClickListener(new MenuClickListener(dialog, 4));

        dialog.show();

    }

    static void dismissFontChooser(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Resets fontSize from prefs every time the dialog opens, so a cancelled change is forgotten.
     * Here an unset font_name ("" by default) fails the Times test, so the preview uses Arial.
     */
    private void showFontSizeChooser() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_fontsizechooser, null);

        ThemeManager themeManager = new ThemeManager(this);

        GradientHelper.applyDialogGradient(this, dialogView, themeManager, 28 * getResources().getDisplayMetrics().density);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView preview = dialogView.findViewById(R.id.preview);

        TextView percentage = dialogView.findViewById(R.id.font_percentage);

        TextView fontSizeText = dialogView.findViewById(R.id.font_size_text);

        Slider slider = dialogView.findViewById(R.id.slider);

        View cancelButton = dialogView.findViewById(R.id.cancel);

        Button saveButton = dialogView.findViewById(R.id.apply);

        View closeButton = dialogView.findViewById(R.id.close);

        int mainColor = themeManager.getPrimaryColor();

        int contrastColor = ThemeManager.getContrastColor(mainColor);

        ColorStateList mainTint = ColorStateList.valueOf(mainColor);

        slider.setTrackActiveTintList(mainTint);

        slider.setThumbTintList(mainTint);

        saveButton.setBackgroundTintList(mainTint);

        saveButton.setTextColor(contrastColor);

        percentage.setTextColor(mainColor);

        SharedPreferences prefs = getSharedPreferences("jf_settings", 0);

        fontSize = prefs.getInt("font_size", 22);

        String currentFont = prefs.getString("font_name", "");

        if (currentFont.equalsIgnoreCase("VNT Times")) {

            FontCache.applyVNTtimes(preview, this);

        } else {

            FontCache.applyVNTarial(preview, this);

        }

        // Set before the change listener is attached, and the listener ignores changes that don't
        // come from the user anyway.
        slider.setValue(fontSize);

        Utils.updateFontSize(preview, fontSize);

        percentage.setText((int) Math.round((fontSize / 22.0) * 100) + "%");

        fontSizeText.setText(fontSize + "sp");

        slider.addOnChangeListener(new SettingsSliderListener(this, preview, percentage, fontSizeText));

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null)
            TextHelper.setBackgroundColor(dialog.getWindow(), Color.TRANSPARENT);

        saveButton.setOnClickListener(new SettingsDialogClickListener(this, dialog, 1));

        cancelButton.setOnClickListener(new MenuClickListener(dialog, 6));

        closeButton.setOnClickListener(new MenuClickListener(dialog, 7));

        dialog.show();

    }

    static void dismissFontSizeChooser(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    static void dismissFontSizeDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Builds an indeterminate spinner with the message below it, makes it non-cancelable and
     * stores it in the shared field for dismissProgressDialog. The margins and padding are raw
     * pixels, not dp.
     */
    private void showProgressDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView messageView = (TextView) getLayoutInflater()
                .inflate(android.R.layout.simple_list_item_1, null)
                .findViewById(android.R.id.text1);

        messageView.setText(message);
        messageView.setTextSize(16);
        messageView.setPadding(50, 50, 50, 50);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);

        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageParams.setMargins(0, 150, 0, 0);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        layout.addView(progressBar, progressParams);
        layout.addView(messageView, messageParams);
        layout.setPadding(50, 50, 50, 50);

        builder.setView(layout);
        builder.setCancelable(false);

        progressDialog = builder.create();
        progressDialog.show();

    }

    private void showSignOutConfirmDialog() {

        View customView = getLayoutInflater().inflate(R.layout.custom_dialog, null);

        TextView title = customView.findViewById(R.id.dialogTitle);

        TextView message = customView.findViewById(R.id.dialogMessage);

        View divider = customView.findViewById(R.id.divider);

        Button btnPositive = customView.findViewById(R.id.buttonPositive);

        Button btnNeutral = customView.findViewById(R.id.buttonNeutral);

        title.setText(R.string.sign_out_confirm_title);

        message.setText(R.string.sign_out_confirm_message);

        divider.setVisibility(View.GONE);

        btnPositive.setText(R.string.sign_out_confirm_yes);

        btnNeutral.setText(R.string.cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(customView);

        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null)
            TextHelper.setBackgroundColor(dialog.getWindow(), Color.TRANSPARENT);

        btnPositive.setOnClickListener(new SettingsDialogClickListener(this, dialog, 2));

        btnNeutral.setOnClickListener(new MenuClickListener(dialog, 9));

        dialog.show();

    }

    static void dismissSignOutDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * A palette dialog with a 3-column grid of presets and three custom color pickers. The working
     * colors live in one-element arrays shared by the adapter listener, the picker callbacks and
     * Apply. Choosing a preset copies its colors into them, and any custom pick marks the
     * selection as "custom".
     */
    private void showThemePaletteDialog() {

        ThemeManager themeManager = new ThemeManager(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_theme_palette, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null)
            TextHelper.setBackgroundColor(dialog.getWindow(), Color.TRANSPARENT);

        // The title and subtitle use the contrast color of the onSurface color that matches the
        // stored night/day setting.
        int dialogTextColor = ThemeManager.getContrastColor(ContextCompat.getColor(this,
                isNightModeActive() ? R.color.md_theme_dark_onSurface : R.color.colorOnSurface));

        TextView titleView = dialogView.findViewById(R.id.paletteDialogTitle);

        TextView subtitleView = dialogView.findViewById(R.id.paletteDialogSubtitle);

        titleView.setTextColor(dialogTextColor);
        subtitleView.setTextColor(dialogTextColor);

        ImageButton btnCancel = dialogView.findViewById(R.id.paletteCancelButton);

        btnCancel.setOnClickListener(new MenuClickListener(dialog, 3));

        RecyclerView paletteGrid = dialogView.findViewById(R.id.paletteGrid);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        paletteGrid.setLayoutManager(layoutManager);

        PaletteAdapter adapter = new PaletteAdapter(
                themeManager.getPresetPalettes(),
                themeManager.getSelectedPaletteId(),
                dialogTextColor);
        paletteGrid.setAdapter(adapter);

        final int[] customPrimary = new int[]{themeManager.getPrimaryColor()};
        final int[] customSecondary = new int[]{themeManager.getSecondaryColor()};
        final int[] customAccent = new int[]{themeManager.getAccentColor()};

        View previewPrimary = dialogView.findViewById(R.id.customPrimaryPreview);
        View previewSecondary = dialogView.findViewById(R.id.customSecondaryPreview);
        View previewAccent = dialogView.findViewById(R.id.customAccentPreview);
        previewPrimary.setBackgroundColor(customPrimary[0]);
        previewSecondary.setBackgroundColor(customSecondary[0]);
        previewAccent.setBackgroundColor(customAccent[0]);

        Button btnApply = dialogView.findViewById(R.id.paletteApplyButton);

        btnApply.setBackgroundTintList(ColorStateList.valueOf(themeManager.getPrimaryColor()));

        btnApply.setTextColor(ThemeManager.getContrastColor(themeManager.getPrimaryColor()));

        adapter.setOnPaletteSelectedListener((ThemePalette palette) -> {

            customPrimary[0] = palette.getPrimaryColor();
            customSecondary[0] = palette.getSecondaryColor();
            customAccent[0] = palette.getAccentColor();

            previewPrimary.setBackgroundColor(customPrimary[0]);
            previewSecondary.setBackgroundColor(customSecondary[0]);
            previewAccent.setBackgroundColor(customAccent[0]);

            btnApply.setBackgroundTintList(ColorStateList.valueOf(customPrimary[0]));
            btnApply.setTextColor(ThemeManager.getContrastColor(customPrimary[0]));

        });

        ImageButton btnPickPrimary = dialogView.findViewById(R.id.customPrimaryButton);
        ImageButton btnPickSecondary = dialogView.findViewById(R.id.customSecondaryButton);
        ImageButton btnPickAccent = dialogView.findViewById(R.id.customAccentButton);

        // Only a primary pick retints the Apply button; secondary and accent picks update their
        // own swatch and mark the selection custom.
        btnPickPrimary.setOnClickListener(v -> showColorPickerDialog(getString(R.string.primary_color), customPrimary[0], color -> {

            customPrimary[0] = color;
            previewPrimary.setBackgroundColor(color);
            adapter.setSelectedPaletteId("custom");
            btnApply.setBackgroundTintList(ColorStateList.valueOf(color));
            btnApply.setTextColor(ThemeManager.getContrastColor(color));

        }));

        btnPickSecondary.setOnClickListener(v -> showColorPickerDialog(getString(R.string.secondary_color), customSecondary[0], color -> {

            customSecondary[0] = color;
            previewSecondary.setBackgroundColor(color);
            adapter.setSelectedPaletteId("custom");

        }));

        btnPickAccent.setOnClickListener(v -> showColorPickerDialog(getString(R.string.accent_color), customAccent[0], color -> {

            customAccent[0] = color;
            previewAccent.setBackgroundColor(color);
            adapter.setSelectedPaletteId("custom");

        }));

        Button btnReset = dialogView.findViewById(R.id.paletteResetButton);

        btnReset.setTextColor(dialogTextColor);

        btnReset.setOnClickListener(new DialogActionClickListener(2, dialog, this, themeManager));

        // A "custom" selection saves the three working colors as custom colors. For a preset, the
        // working colors are compared with it: any difference is also saved as custom, otherwise
        // only the preset id is stored. The app then restarts through restartApp.
        btnApply.setOnClickListener(v -> {

            String selectedId = adapter.getSelectedPaletteId();

            if ("custom".equals(selectedId)) {

                themeManager.setCustomColors(customPrimary[0], customSecondary[0], customAccent[0]);

            } else {

                ThemePalette preset = themeManager.getPaletteById(selectedId);

                boolean modified =
                        customPrimary[0] != preset.getPrimaryColor()
                                || customSecondary[0] != preset.getSecondaryColor()
                                || customAccent[0] != preset.getAccentColor();

                if (modified) {

                    themeManager.setCustomColors(customPrimary[0], customSecondary[0], customAccent[0]);

                } else {

                    themeManager.setSelectedPalette(selectedId);

                }

            }

            dialog.dismiss();

            restartApp();

        });

        dialog.show();

    }

    /**
     * Reset handler: it restores the default palette, confirms with a toast, closes the dialog and
     * restarts the app just as Apply does.
     */
    static void onResetThemeClicked(JFsetting activity, ThemeManager themeManager, AlertDialog dialog, View v) {

        themeManager.resetToDefault();

        Toast.makeText(activity, R.string.theme_reset_done, Toast.LENGTH_SHORT).show();

        dialog.dismiss();

        activity.restartApp();

    }

    static void dismissThemePaletteDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * An info-only use of the shared custom_dialog layout: the input, neutral button and button
     * divider are hidden, leaving one GOT IT button. The message color follows the stored night
     * mode.
     */
    private void showUsernameChangeCooldownDialog(boolean isNightMode, long remainingMillis) {

        View customView = getLayoutInflater().inflate(R.layout.custom_dialog, null);

        TextView title = customView.findViewById(R.id.dialogTitle);

        TextView message = customView.findViewById(R.id.dialogMessage);

        EditText input = customView.findViewById(R.id.dialogInput);

        Button btnPositive = customView.findViewById(R.id.buttonPositive);

        Button btnNeutral = customView.findViewById(R.id.buttonNeutral);

        View buttonDivider = customView.findViewById(R.id.buttonDivider);

        title.setText("Username Change Limited");

        message.setText(buildCooldownMessage(remainingMillis));

        if (isNightMode) {

            message.setTextColor(Color.WHITE);

        } else {

            message.setTextColor(ContextCompat.getColor(this, R.color.md_theme_onSurface));

        }

        input.setVisibility(View.GONE);

        btnPositive.setText("GOT IT");
        btnNeutral.setVisibility(View.GONE);

        buttonDivider.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(customView);

        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null)
            TextHelper.setBackgroundColor(dialog.getWindow(), Color.TRANSPARENT);

        btnPositive.setOnClickListener(new MenuClickListener(dialog, 10));

        dialog.show();

    }

    static void dismissCooldownDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Checks in order for a player name, a player id, then the 24-hour cooldown before building
     * the edit dialog; a zero last-change time skips the cooldown. Example: a change 23 h ago
     * gives elapsed 82,800,000 ms and remaining 3,600,000 ms, shown as "1 hour". If the clock is
     * set back, elapsed goes negative and the remaining time exceeds 24 h.
     */
    private void showUsernameChangeDialog() {

        SharedPreferences prefs = getSharedPreferences("jf_settings", 0);

        String playerName = prefs.getString("player_name", null);

        String playerId = prefs.getString("player_id", null);

        if (playerName == null || playerName.isEmpty()) {

            SnackbarHelper.show(coordinatorLayout, "You need to play a game first to set a username.", 0);

            return;

        }

        if (playerId == null || playerId.isEmpty()) {

            SnackbarHelper.show(coordinatorLayout, "Player ID not found. Please restart the app.", 0);

            return;

        }

        int currentTheme = prefs.getInt("theme", 0);

        boolean isNightMode = (currentTheme == 1);

        long lastChangeTime = prefs.getLong("last_username_change_time", 0);

        long currentTime = System.currentTimeMillis();

        if (lastChangeTime > 0) {

            long elapsed = currentTime - lastChangeTime;

            if (elapsed < USERNAME_CHANGE_INTERVAL_MS) {

                showUsernameChangeCooldownDialog(isNightMode, USERNAME_CHANGE_INTERVAL_MS - elapsed);

                return;

            }

        }

        View customView = getLayoutInflater().inflate(R.layout.custom_dialog, null);

        TextView title = customView.findViewById(R.id.dialogTitle);

        TextView message = customView.findViewById(R.id.dialogMessage);

        View divider = customView.findViewById(R.id.divider);

        EditText input = customView.findViewById(R.id.dialogInput);

        Button btnPositive = customView.findViewById(R.id.buttonPositive);

        Button btnNeutral = customView.findViewById(R.id.buttonNeutral);

        title.setText("Change Game Username");

        message.setText(playerName);

        message.setTypeface(Typeface.DEFAULT_BOLD);

        divider.setVisibility(View.VISIBLE);

        input.setVisibility(View.VISIBLE);

        input.setInputType(InputType.TYPE_CLASS_TEXT);

        input.setText(playerName);

        input.setHint("New Username");

        input.requestFocus();

        // The current name is pre-filled and fully selected, so typing replaces it.
        input.selectAll();

        // Allows up to 20 characters, and the second filter screens characters as they are typed;
        // onUsernameConfirmed then checks the whole name again.
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20),
                new SettingsInputFilter()
        });

        btnPositive.setText("CHANGE");
        btnNeutral.setText("CANCEL");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(customView);

        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null)
            TextHelper.setBackgroundColor(dialog.getWindow(), Color.TRANSPARENT);

        btnPositive.setOnClickListener(v -> onUsernameConfirmed(input, prefs, playerId, dialog, v));

        btnNeutral.setOnClickListener(new MenuClickListener(dialog, 2));

        dialog.show();

    }

    static void dismissUsernameDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Launches the Google sign-in intent; onActivityResult matches the request code 9001.
     */
    private void startGoogleSignIn() {

        AuthManager authManager = AuthManager.getInstance(JFsetting.this);

        Intent signInIntent = authManager.signInClient.getSignInIntent();

        startActivityForResult(signInIntent, 9001);

    }

    /**
     * Refreshes all UI that depends on the account. Details come from the live FirebaseUser when
     * there is one, otherwise from AuthManager's cached auth_display_name and auth_email. The
     * description shows the email in preference to the display name.
     */
    private void updateGoogleAccountUI() {

        AuthManager authManager = AuthManager.getInstance(this);

        if (authManager.isSignedIn()) {

            FirebaseUser user = authManager.firebaseAuth.getCurrentUser();

            SharedPreferences sp = authManager.prefs;

            String displayName = user != null ? user.getDisplayName() : sp.getString("auth_display_name", null);

            String email = user != null ? user.getEmail() : sp.getString("auth_email", null);

            googleAccountDescription.setText(getString(R.string.google_account_connected, email != null ? email : displayName));

            googleAccountAction.setText(R.string.sign_out_confirm_yes);

            // Photo source: the live user's photo, else the cached URL. With neither, an avatar is
            // generated from the display name, else the email, else "?".
            String photoUrl = null;

            if (user != null && user.getPhotoUrl() != null) {

                photoUrl = user.getPhotoUrl().toString();

            } else {

                photoUrl = authManager.getCachedPhotoUrl();

            }

            if (photoUrl != null && !photoUrl.isEmpty()) {

                Glide.with(this)
                        .load(photoUrl)
                        .transform(new CircleCrop())
                        .placeholder(R.drawable.jj)
                        .error(R.drawable.jj)
                        .into(googleAccountIcon);

            } else {

                String letter = displayName;

                if (letter == null || letter.isEmpty()) {

                    letter = (email != null && !email.isEmpty()) ? email : "?";

                }

                Bitmap avatar = AvatarHelper.generateAvatar(this, letter);

                Glide.with(this)
                        .load(avatar)
                        .transform(new CircleCrop())
                        .into(googleAccountIcon);

            }

        } else {

            googleAccountDescription.setText(R.string.google_account_not_connected);

            googleAccountAction.setText(R.string.google_account_sign_in);

            googleAccountIcon.setImageResource(R.drawable.jj);

        }

        // On the first call from setupGoogleAccount these rows are still null, so the checks skip
        // them until their setup has run.
        if (cloudSyncRow != null) {

            cloudSyncRow.setVisibility(authManager.isSignedIn() ? View.VISIBLE : View.GONE);

            cloudSyncDivider.setVisibility(authManager.isSignedIn() ? View.VISIBLE : View.GONE);

        }

        TextView cloudSyncLastSync = findViewById(R.id.cloudSyncLastSync);

        if (cloudSyncLastSync != null) {

            if (authManager.isSignedIn()) {

                long lastSync = getSharedPreferences("jf_settings", 0).getLong("last_sync_time", 0);

                cloudSyncLastSync.setVisibility(View.VISIBLE);

                cloudSyncLastSync.setText(formatLastSyncTime(lastSync));

            } else {

                cloudSyncLastSync.setVisibility(View.GONE);

            }

        }

        View deleteLink = findViewById(R.id.deleteAccountLink);

        View deleteDivider = findViewById(R.id.deleteAccountDivider);

        if (deleteLink != null) deleteLink.setVisibility(authManager.isSignedIn() ? View.VISIBLE : View.GONE);

        if (deleteDivider != null)
            deleteDivider.setVisibility(authManager.isSignedIn() ? View.VISIBLE : View.GONE);

        if (showLeaderboardPhotoRow != null) {

            // Same visibility rule as setupLeaderboardPhotoToggle: signed in and a cached photo
            // URL present.
            boolean showRow = authManager.isSignedIn() && authManager.getCachedPhotoUrl() != null;

            showLeaderboardPhotoRow.setVisibility(showRow ? View.VISIBLE : View.GONE);

            if (leaderboardPhotoDivider != null)
                leaderboardPhotoDivider.setVisibility(showRow ? View.VISIBLE : View.GONE);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the sign-in request; the result data goes to AuthManager, which reports
        // back through the callback.
        if (requestCode == 9001) {

            showProgressDialog(getString(R.string.please_wait));

            AuthManager authManager = AuthManager.getInstance(JFsetting.this);

            AuthCallback callback = new AuthCallback() {

                @Override
                public void onSuccess(FirebaseUser user) {

                    dismissProgressDialog();

                    updateGoogleAccountUI();

                    String displayName = user != null ? user.getDisplayName() : "";

                    SnackbarHelper.show(coordinatorLayout,
                            getString(R.string.google_sign_in_success, displayName));

                    // Only push the profile picture if the user opted in to show it on leaderboards
                    SharedPreferences prefs = getSharedPreferences("jf_settings", 0);

                    // Defaults to true, matching setupLeaderboardPhotoToggle. The push also needs
                    // player_name_key and player_id, and it uses the live user's photo rather than
                    // the cached URL.
                    boolean showPhoto = prefs.getBoolean("show_photo_on_leaderboard", true);

                    if (showPhoto && user != null && user.getPhotoUrl() != null) {

                        String nameKey = prefs.getString("player_name_key", null);

                        String playerId = prefs.getString("player_id", null);

                        if (nameKey != null && playerId != null)

                            FirebaseUtils.updatePhotoUrlInLeaderboards(playerId, nameKey, user.getPhotoUrl().toString());

                    }

                    SnackbarHelper.show(coordinatorLayout, "Restoring your data\u2026");

                    // Restore data from the cloud once migration has been checked
                    MigrationManager.checkMigrationStatus(JFsetting.this, new ActivityCallbacks(JFsetting.this, 0));

                }

                @Override
                public void onError(String message) {

                    dismissProgressDialog();

                    SnackbarHelper.show(coordinatorLayout,
                            getString(R.string.google_sign_in_failed));

                }
            };

            authManager.handleSignInResult(data, callback);

        }

    }

    /**
     * Full sync started after sign-in. It returns at once if a sync is already running, so two
     * full syncs never overlap. Only the activity argument is read here.
     */
    static void runSuccessSync(JFsetting activity, boolean success, boolean migrated, String message) {

        if (SyncManager.getInstance(activity).syncInProgress) {
            return;
        }

        SyncManager.getInstance(activity).performFullSync(new SyncManager.SyncProgressListener() {

            @Override
            public void onSyncStarted(int total) {

                activity.runOnUiThread(new SettingsTaskRunnable(activity, 0));

            }

            @Override
            public void onProgress(final int current, final int total, final String currentItem) {

                activity.runOnUiThread(new MultiTargetRunnable(3, activity, currentItem));

            }

            @Override
            public void onSyncComplete(final boolean syncSuccess, final String error) {

                activity.runOnUiThread(new ActivityRunnable(activity, syncSuccess, error));

            }

        });

    }

    /**
     * Result handler for the sync after sign-in. On success it shows "Data restored!" and posts a
     * follow-up runnable after 800 ms. On failure it sets only the failure text, with no snackbar,
     * unlike the two-argument version.
     */
    static void runSyncCompleteWithResult(JFsetting activity, boolean syncSuccess, String error) {

        if (syncSuccess) {

            activity.cloudSyncStatus.setText(R.string.cloud_sync_done);

            SnackbarHelper.show(activity.coordinatorLayout, "Data restored!");

            new Handler(Looper.getMainLooper()).postDelayed(new SettingsTaskRunnable(activity, 1), 800);

        } else {

            activity.cloudSyncStatus.setText(R.string.cloud_sync_failed);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it. Each switch gets its stored state before its listener is attached, so restoring the
        // state fires no change handlers.
        SharedPreferences sp = getSharedPreferences("jf_settings", 0);

        int theme = sp.getInt("theme", 0);

        applyThemeMode(theme);

        EdgeToEdge.enable(this, this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jfsetting);

        Toolbar toolbar = findViewById(R.id.toolbar);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        applyCustomThemeColors(toolbar);

        EdgeToEdge.padStatus(toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.menu_refer_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SwitchCompat chkthemes = findViewById(R.id.chkthemes);

        SwitchCompat chkquote = findViewById(R.id.chkquote);

        SwitchCompat chkAiSearches = findViewById(R.id.chkAiSearches);

        SwitchCompat chkLockProfile = findViewById(R.id.chkLockProfile);

        chkthemes.setChecked(isNightModeActive());

        // random_quote and top_ai_searches default to on, and profile_locked defaults to off.
        chkquote.setChecked(sp.getInt("random_quote", 1) == 1);

        chkAiSearches.setChecked(sp.getInt("top_ai_searches", 1) == 1);

        chkLockProfile.setChecked(sp.getInt("profile_locked", 0) == 1);

        chkthemes.setOnCheckedChangeListener(new SettingsCheckedListener(this, 0));

        chkquote.setOnCheckedChangeListener(new SettingsCheckedListener(this, 1));

        chkAiSearches.setOnCheckedChangeListener(new SettingsCheckedListener(this, 2));

        setupLockProfileSwitchListener(chkLockProfile);

        RelativeLayout themeRow = findViewById(R.id.themeChooserRow);

        setupPalettePreview();

        themeRow.setOnClickListener(this::onThemeRowClicked);

        RelativeLayout ttsSettingsRow = findViewById(R.id.tts_settings_row);

        ttsSettingsRow.setOnClickListener(this::onTtsSettingsClicked);

        RelativeLayout fontchooser = findViewById(R.id.fontchooser);

        fontchooser.setOnClickListener(this::onFontRowClicked);

        RelativeLayout fontSizeChooser = findViewById(R.id.fontsizechooser);

        fontSizeChooser.setOnClickListener(this::onFontSizeRowClicked);

        RelativeLayout usernameRow = findViewById(R.id.username_row);

        usernameRow.setOnClickListener(this::onUsernameRowClicked);

        RelativeLayout deleteGameDataRow = findViewById(R.id.delete_game_data_row);

        deleteGameDataRow.setOnClickListener(this::onDeleteGameDataClicked);

        RelativeLayout widgetPinRow = findViewById(R.id.widget_pin_row);

        widgetPinRow.setOnClickListener(this::onWidgetPinClicked);

        RelativeLayout removeAdRow = findViewById(R.id.remove_ad_row);

        TextView removeAdTxt = findViewById(R.id.remove_ad_txt);

        if (AdUtils.isAdFree(this)) {

            removeAdTxt.setText("\u2705 You are a Premium user.");

        } else {

            String price = BillingManager.getInstance(this).getRemoveAdsPrice();

            // A null price leaves the layout's default text in place.
            if (price != null) {

                removeAdTxt.setText("Monthly subscription to remove all ads (" + price + ")");

            }

        }

        removeAdRow.setOnClickListener(this::onPremiumRowClicked);

        setupGoogleAccount();

        // Back starts JFactivity and finishes this screen instead of popping the stack; the Up
        // button in onOptionsItemSelected does the same.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {

                startActivity(new Intent(JFsetting.this, JFactivity.class));

                finish();

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            startActivity(new Intent(JFsetting.this, JFactivity.class));

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            finish();

            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Callback for showColorPickerDialog; it receives the chosen color as an ARGB int when OK is
     * pressed.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

}
