package jf.dictionary.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jf.dictionary.auth.AuthManager;
import jf.dictionary.sync.models.UserProfile;
import jf.dictionary.ui.FirebaseUtils;

/**
 * Central sync coordinator. Manages all {@link SyncHandler} implementations
 * and orchestrates download/upload sync across all data domains.
 *
 * <h3>Architecture</h3>
 * <pre>
 *   SyncManager
 *   ├── SettingsSyncHandler
 *   ├── FavoritesSyncHandler
 *   ├── HistorySyncHandler
 *   └── GameDataSyncHandler
 * </pre>
 *
 * Each handler is called sequentially (not parallel). Progress is reported
 * via the {@link SyncProgressListener} callback.
 *
 * <h3>Usage</h3>
 * <pre>
 *   SyncManager manager = SyncManager.getInstance(context);
 *   manager.performFullSync(new SyncProgressListener() {
 *       public void onSyncStarted(int totalSteps) { ... }
 *       public void onProgress(int step, int total, String handlerName) { ... }
 *       public void onSyncComplete(boolean success, String summary) { ... }
 *   });
 * </pre>
 *
 * <h3>Extending</h3>
 * To add a new sync domain, create a new class implementing
 * {@link SyncHandler} and add it to the handlers list created
 * in the constructor.
 */
public class SyncManager {

    private static final String PREFS_NAME = "jf_settings";

    // ── Handler registry ─────────────────────────────────────────────

    public final Context appContext;
    public final ArrayList<SyncHandler> handlers;

    // ── Singleton ────────────────────────────────────────────────────

    public static volatile SyncManager instance;

    /**
     * Returns the singleton SyncManager instance.
     * Handlers are initialized on first access.
     */
    public static SyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    // The singleton keeps only the application context, so passing an Activity
                    // does not hold it for the process lifetime.
                    instance = new SyncManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SyncManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.handlers = new ArrayList<>();

        // Register all sync handlers
        // To add a new data domain, create a SyncHandler subclass and register it here
        handlers.add(new SettingsSyncHandler(appContext));
        // List order is run order: settings first, game data last.
        handlers.add(new FavoritesSyncHandler(appContext));
        handlers.add(new HistorySyncHandler(appContext));
        handlers.add(new GameDataSyncHandler(appContext));
    }

    // ── Progress callback ────────────────────────────────────────────

    public interface SyncProgressListener {
        /** Called when sync begins with the total number of steps. */
        void onSyncStarted(int totalSteps);

        /** Called as each step begins. */
        void onProgress(int step, int totalSteps, String handlerName);

        /** Called when all handlers complete. success is false if any handler failed. */
        void onSyncComplete(boolean success, String summary);
    }

    // ── Sync state ───────────────────────────────────────────────────

    public boolean syncInProgress = false;

    // ── Public sync methods ──────────────────────────────────────────

    /**
     * Returns the currently signed-in user's UID, or null if not authenticated.
     */
    public final String getCurrentUserId() {
        FirebaseUser user = AuthManager.getInstance(appContext).firebaseAuth.getCurrentUser();
        return user != null ? user.getUid() : null;
    }

    /**
     * Pushes the user profile, then syncs every handler in turn.
     * Reports failure right away when not signed in or when a sync
     * is already running.
     *
     * @param listener progress and completion callback
     */
    public final void performFullSync(SyncProgressListener listener) {
        String userId = getCurrentUserId();
        // Both early exits call onSyncComplete without onSyncStarted, and they leave
        // syncInProgress unchanged.
        if (userId == null) {
            listener.onSyncComplete(false, "Not signed in");
            return;
        }

        // This check and the flag set below are not atomic, and the flag is a plain field, so two
        // callers on different threads can both pass it.
        if (syncInProgress) {
            listener.onSyncComplete(false, "Sync already in progress");
            return;
        }

        syncInProgress = true;
        // The profile push counts as step 0, so with the four registered handlers there are five
        // steps and handler progress runs 1 through 4.
        int totalSteps = handlers.size() + 1; // +1 for profile push

        listener.onSyncStarted(totalSteps);
        listener.onProgress(0, totalSteps, "Profile");

        // Push profile first, then run handlers sequentially
        updateCloudProfile(userId, () -> syncHandlersSequentially(userId, 0, totalSteps,
                new ArrayList<>(), listener));
    }

    // ── Profile push ─────────────────────────────────────────────────

    /**
     * Writes the user profile to the cloud.
     * If the user has consented to show their profile photo on leaderboards,
     * also writes the photo URL to all their leaderboard score entries.
     *
     * @param userId   the Firebase UID
     * @param onDone   callback when profile push completes
     */
    public final void updateCloudProfile(String userId, Runnable onDone) {
        AuthManager authManager = AuthManager.getInstance(appContext);
        FirebaseUser currentUser = authManager.firebaseAuth.getCurrentUser();

        // Fall back to saved prefs when Firebase currentUser is null
        android.content.SharedPreferences authPrefs = authManager.prefs;
        // Display name and email each fall back to the saved preferences on their own; a null from
        // either source becomes an empty string in the profile.
        String displayName = currentUser != null
                ? currentUser.getDisplayName()
                : authPrefs.getString("auth_display_name", null);
        String email = currentUser != null
                ? currentUser.getEmail()
                : authPrefs.getString("auth_email", null);

        UserProfile profile = new UserProfile(
                displayName != null ? displayName : "",
                email != null ? email : ""
        );
        // lastSync is local device time, not server time.
        profile.lastActive = System.currentTimeMillis();

        DatabaseReference profileRef = FirebaseDatabase.getInstance()
                .getReference(CloudPaths.userPath(userId) + "/profile");

        HashMap<String, Object> profileMap = new HashMap<>();
        profileMap.put("display_name", profile.name);
        profileMap.put("email", profile.playerId); // second constructor argument: the e-mail
        profileMap.put("created_at", profile.createdAt);
        profileMap.put("last_sync", profile.lastActive);
        // Every push writes data_reset_timestamp as 0 and replaces the whole profile node,
        // dropping any other child under it.
        profileMap.put("data_reset_timestamp", 0L);

        // onDone runs whether the write succeeds or fails, so handlers still sync when the profile
        // push is rejected; a failed push adds no FAIL entry to the results.
        profileRef.setValue(profileMap).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // If user has opted in to show photo on leaderboards,
                // sync the photo URL to all existing leaderboard entries.
                android.content.SharedPreferences prefs =
                        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // The preference defaults to true, so a user who never set it is treated as opted
                // in.
                if (prefs.getBoolean("show_photo_on_leaderboard", true)) {
                    String playerName = prefs.getString("player_name_key", null);
                    String playerId = prefs.getString("player_id", null);
                    String photoUrl = authManager.getCachedPhotoUrl();
                    // An empty photo URL is skipped as well as a null one, so leaderboard entries
                    // are never overwritten with a blank URL.
                    if (playerName != null && playerId != null
                            && photoUrl != null && !photoUrl.isEmpty()) {
                        FirebaseUtils.updatePhotoUrlInLeaderboards(playerId, playerName, photoUrl);
                    }
                }
            } else {
                task.getException();
            }
            onDone.run();
        });
    }

    // ── Sequential handler execution ─────────────────────────────────

    /**
     * Runs each sync handler one at a time.
     */
    public final void syncHandlersSequentially(String userId, int index, int totalSteps,
                                               List<String> results, SyncProgressListener listener) {
        // The flag is cleared before the listener runs, so a listener may start a new sync from
        // onSyncComplete.
        if (index >= handlers.size()) {
            // All handlers complete
            syncInProgress = false;
            // Success is decided by the "FAIL" prefix added in onResult, so the format of result
            // lines must keep that prefix first.
            boolean allSuccess = results.stream().noneMatch(r -> r.startsWith("FAIL"));

            // Record the time of the last fully successful sync
            if (allSuccess) {
                // last_sync_time is written only when every handler reported success, so a partial
                // sync leaves the previous time in place.
                SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                prefs.edit().putLong("last_sync_time", System.currentTimeMillis()).apply();
            }

            String summary = String.join("\n", results);

            if (listener != null) {
                listener.onSyncComplete(allSuccess, summary);
            }
            return;
        }

        SyncHandler handler = handlers.get(index);
        // Step equals index + 1 because the profile push took step 0; for example, index 3 reports
        // step 4 of 5.
        int step = index + 1; // +1 because profile was step 0

        if (listener != null) {
            listener.onProgress(step, totalSteps, handler.getName());
        }

        // Each handler starts only from the previous one's callback, so they never overlap. If a
        // handler never calls onResult, the chain stops and syncInProgress stays true for the
        // singleton's lifetime.
        handler.sync(userId, new SyncHandler.SyncCallback() {
            @Override
            public void onResult(String message, boolean success) {
                // The handler's message is kept as given; a message with line breaks spreads over
                // several lines of the joined summary.
                results.add((success ? "OK" : "FAIL") + ": " + handler.getName() + " \u2014 " + message);
                syncHandlersSequentially(userId, index + 1, totalSteps, results, listener);
            }
        });
    }

    /**
     * Runs each download handler one at a time.
     */
    public final void downloadHandlersSequentially(String userId, int index, int totalSteps,
                                                   List<String> results, SyncProgressListener listener) {
        // This chain shares syncInProgress and last_sync_time with the full sync, so a successful
        // download-only run also updates the last sync time.
        if (index >= handlers.size()) {
            // All handlers complete
            syncInProgress = false;
            boolean allSuccess = results.stream().noneMatch(r -> r.startsWith("FAIL"));

            // Record the time of the last fully successful sync
            if (allSuccess) {
                SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                prefs.edit().putLong("last_sync_time", System.currentTimeMillis()).apply();
            }

            String summary = String.join("\n", results);

            if (listener != null) {
                listener.onSyncComplete(allSuccess, summary);
            }
            return;
        }

        SyncHandler handler = handlers.get(index);

        if (listener != null) {
            // Here progress uses the raw index, so the first handler reports step 0, unlike the
            // sync and upload chains, which start at 1.
            listener.onProgress(index, totalSteps, handler.getName());
        }

        handler.download(userId, new SyncHandler.SyncCallback() {
            @Override
            public void onResult(String message, boolean success) {
                results.add((success ? "OK" : "FAIL") + ": " + handler.getName() + " \u2014 " + message);
                downloadHandlersSequentially(userId, index + 1, totalSteps, results, listener);
            }
        });
    }

    /**
     * Runs each upload handler one at a time.
     */
    public final void uploadHandlersSequentially(String userId, int index, int totalSteps,
                                                 List<String> results, SyncProgressListener listener) {
        if (index >= handlers.size()) {
            // All handlers complete
            syncInProgress = false;
            boolean allSuccess = results.stream().noneMatch(r -> r.startsWith("FAIL"));

            // Record the time of the last fully successful sync
            if (allSuccess) {
                SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                prefs.edit().putLong("last_sync_time", System.currentTimeMillis()).apply();
            }

            String summary = String.join("\n", results);

            if (listener != null) {
                listener.onSyncComplete(allSuccess, summary);
            }
            return;
        }

        SyncHandler handler = handlers.get(index);
        int step = index + 1;

        if (listener != null) {
            listener.onProgress(step, totalSteps, handler.getName());
        }

        handler.upload(userId, new SyncHandler.SyncCallback() {
            @Override
            public void onResult(String message, boolean success) {
                results.add((success ? "OK" : "FAIL") + ": " + handler.getName() + " \u2014 " + message);
                uploadHandlersSequentially(userId, index + 1, totalSteps, results, listener);
            }
        });
    }
}
