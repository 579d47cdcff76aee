/*
 * Mirrors a fixed set of "jf_settings" preference keys to the account's settings node in the
 * cloud. readSettings builds a SyncedSettings from preferences with defaults, and applySettings
 * writes one back, including its timestamp. upload stamps the current time into the cloud map and,
 * only after the write succeeds, into local settings_last_updated. download applies whatever the
 * cloud holds, while sync compares the local and cloud timestamps so the newer side wins, and a
 * tie uploads.
 */
package jf.dictionary.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import jf.dictionary.sync.models.SyncedSettings;

/**
 * Syncs user preferences/settings to cloud.
 */
public class SettingsSyncHandler implements SyncHandler {
    /**
     * Holds the application context, which outlives any Activity passed to the constructor.
     */
    public final Context context;

    public SettingsSyncHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public final String getName() {
        // Also used in the upload success message, giving "Settings uploaded".
        return "Settings";
    }

    @Override
    public final void upload(String uid, SyncCallback callback) {
        // Sync all settings from SharedPreferences to cloud
        SyncedSettings settings = readSettings();
        // The same value goes into the cloud map and, after success, into local preferences; if
        // the write fails the local timestamp keeps its old value.
        long now = System.currentTimeMillis();
        settings.lastUpdated = now;
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(CloudPaths.settingsPath(uid));
        // Cloud keys differ from some preference keys (palette_id vs theme_palette_id,
        // last_updated vs settings_last_updated), and the custom colors are sent even when
        // use_custom_colors is false.
        HashMap<String, Object> map = new HashMap<>();
        map.put("theme", settings.theme);
        map.put("font_size", settings.fontSize);
        map.put("font_name", settings.fontName);
        map.put("palette_id", settings.paletteId);
        map.put("use_custom_colors", settings.useCustomColors);
        map.put("custom_primary_color", settings.customPrimaryColor);
        map.put("custom_secondary_color", settings.customSecondaryColor);
        map.put("custom_accent_color", settings.customAccentColor);
        map.put("random_quote", settings.randomQuote);
        map.put("top_ai_searches", settings.topAiSearches);
        map.put("profile_locked", settings.profileLocked);
        map.put("show_photo_on_leaderboard", settings.showPhotoOnLeaderboard);
        map.put("last_updated", settings.lastUpdated);
        // Identity fields are left out when null; since setValue replaces the whole node, any
        // earlier cloud value for them is removed.
        if (settings.playerName != null) {
            map.put("player_name", settings.playerName);
        }
        if (settings.playerNameKey != null) {
            map.put("player_name_key", settings.playerNameKey);
        }
        if (settings.playerId != null) {
            map.put("player_id", settings.playerId);
        }
        // Success is handled by SettingsUploadSuccessListener; a failure reports the exception
        // message with false.
        ref.setValue(map)
           .addOnSuccessListener(new SettingsSyncHandler.SettingsUploadSuccessListener(this, now, callback))
           .addOnFailureListener(e -> callback.onResult(e.getMessage(), false));
    }

    @Override
    public final void download(String uid, SyncCallback callback) {
        // Fetch cloud settings and apply them
        FirebaseDatabase.getInstance()
                .getReference(CloudPaths.settingsPath(uid))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A missing node counts as success and changes nothing locally.
                        if (!snapshot.exists()) {
                            callback.onResult("No cloud settings to download", true);
                            return;
                        }
                        Map<String, Object> data = (Map<String, Object>) snapshot.getValue();
                        SyncedSettings settings = SyncedSettings.fromMap(data);
                        // This also copies the cloud timestamp into settings_last_updated, so a
                        // following sync sees equal times and uploads.
                        applySettings(SettingsSyncHandler.this, settings);
                        callback.onResult("Settings restored from cloud", true);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        callback.onResult(error.getMessage(), false);
                    }
                });
    }

    @Override
    public final void sync(String uid, SyncCallback callback) {
        // Compare cloud vs local, newest wins
        FirebaseDatabase.getInstance()
                .getReference(CloudPaths.settingsPath(uid))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Local settings are read only now, so the timestamp compared is current
                        // as of the cloud response.
                        SyncedSettings local = readSettings();
                        long localTime = local.lastUpdated;

                        if (!snapshot.exists()) {
                            // No cloud data, upload local
                            upload(uid, callback);
                            return;
                        }

                        Map<String, Object> data = (Map<String, Object>) snapshot.getValue();
                        SyncedSettings cloud = SyncedSettings.fromMap(data);
                        long cloudTime = cloud.lastUpdated;

                        // A local timestamp of 0 means settings_last_updated was never written;
                        // the next branch would also apply the cloud here, so this case differs
                        // only in its message. Example: local 500, cloud 900 applies the cloud;
                        // local 900, cloud 900 uploads.
                        if (localTime == 0L && cloudTime > 0L) {
                            // Fresh install: restore from cloud
                            applySettings(SettingsSyncHandler.this, cloud);
                            callback.onResult("Restored settings from cloud (fresh install)", true);
                        } else if (cloudTime > localTime) {
                            // Cloud is newer: apply it
                            applySettings(SettingsSyncHandler.this, cloud);
                            callback.onResult("Applied newer cloud settings", true);
                        } else {
                            // Local is newer or equal: upload it
                            upload(uid, callback);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        callback.onResult(error.getMessage(), false);
                    }
                });
    }

    /**
     * Missing keys fall back to defaults, such as font size 22 and quote and AI-search flags of 1,
     * and lastUpdated stays 0 when no sync or apply has run.
     */
    public final SyncedSettings readSettings() {
        SharedPreferences preferences = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        SyncedSettings settings = new SyncedSettings();
        settings.theme = preferences.getInt("theme", 0);
        settings.fontSize = preferences.getInt("font_size", 22);
        settings.fontName = preferences.getString("font_name", "VNT Times");
        settings.paletteId = preferences.getString("theme_palette_id", "default");
        settings.useCustomColors = preferences.getBoolean("theme_use_custom_colors", false);
        settings.customPrimaryColor = preferences.getInt("theme_primary_color", 0);
        settings.customSecondaryColor = preferences.getInt("theme_secondary_color", 0);
        settings.customAccentColor = preferences.getInt("theme_accent_color", 0);
        settings.randomQuote = preferences.getInt("random_quote", 1);
        settings.topAiSearches = preferences.getInt("top_ai_searches", 1);
        settings.profileLocked = preferences.getInt("profile_locked", 0);
        settings.showPhotoOnLeaderboard = preferences.getBoolean("show_photo_on_leaderboard", true);
        settings.lastUpdated = preferences.getLong("settings_last_updated", 0L);
        settings.playerName = preferences.getString("player_name", null);
        settings.playerNameKey = preferences.getString("player_name_key", null);
        settings.playerId = preferences.getString("player_id", null);
        return settings;
    }

    /**
     * Static with the handler passed in only for its context; writes every setting in one editor
     * apply, which updates the in-memory preferences at once and persists in the background.
     */
    public static void applySettings(SettingsSyncHandler handler, SyncedSettings settings) {
        SharedPreferences preferences = handler.context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("theme", settings.theme);
        editor.putInt("font_size", settings.fontSize);
        editor.putString("font_name", settings.fontName);
        editor.putString("theme_palette_id", settings.paletteId);
        editor.putBoolean("theme_use_custom_colors", settings.useCustomColors);
        // Custom colors are written only when enabled, so turning them off does not erase the
        // locally saved colors.
        if (settings.useCustomColors) {
            editor.putInt("theme_primary_color", settings.customPrimaryColor);
            editor.putInt("theme_secondary_color", settings.customSecondaryColor);
            editor.putInt("theme_accent_color", settings.customAccentColor);
        }
        editor.putInt("random_quote", settings.randomQuote);
        editor.putInt("top_ai_searches", settings.topAiSearches);
        editor.putInt("profile_locked", settings.profileLocked);
        editor.putBoolean("show_photo_on_leaderboard", settings.showPhotoOnLeaderboard);
        editor.putLong("settings_last_updated", settings.lastUpdated);
        // Player fields are copied only when non-empty, so a cloud copy without them never erases
        // the local identity.
        if (settings.playerName != null && !settings.playerName.isEmpty()) {
            editor.putString("player_name", settings.playerName);
        }
        if (settings.playerNameKey != null && !settings.playerNameKey.isEmpty()) {
            editor.putString("player_name_key", settings.playerNameKey);
        }
        if (settings.playerId != null && !settings.playerId.isEmpty()) {
            editor.putString("player_id", settings.playerId);
        }
        editor.apply();
        preferences.getString("player_name", null);
        preferences.getString("player_name_key", null);
        preferences.getString("player_id", null);
    }

    /**
     * Completes an upload by storing the exact timestamp that was sent, keeping local and cloud
     * times equal, then reporting success.
     */
    private static class SettingsUploadSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<Void> {
        private final SettingsSyncHandler handler;
        private final long now;
        private final SyncCallback callback;

        private SettingsUploadSuccessListener(SettingsSyncHandler handler, long now, SyncCallback callback) {
            this.handler = handler;
            this.now = now;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Void unused) {
            handler.context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("settings_last_updated", now)
                    .apply();
            callback.onResult(handler.getName() + " uploaded", true);
        }
    }
}
