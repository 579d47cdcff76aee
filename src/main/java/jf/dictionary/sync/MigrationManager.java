/*
 * Runs the one-time move of a signed-in account onto cloud sync. The local cloud_migration_done
 * flag is checked first, then the account's cloud migration record decides the path. If a record
 * exists, the flag is set, a legacy player_id and profile name may be copied into local
 * preferences, and restoreFromCloud downloads every handler. If no record exists, one is written
 * and then the profile and all handlers are uploaded. Both paths claim SyncManager.syncInProgress
 * and hand off to its sequential download or upload, and the MigrationCallback result arrives only
 * when the wrapped listener's onSyncComplete fires.
 */
package jf.dictionary.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jf.dictionary.auth.AuthManager;
import jf.dictionary.sync.models.MigrationRecord;

/**
 * Handles migration from the legacy player_id to the signed-in account.
 * 
 * FLOW:
 * 1. Check cloud_migration_done flag in SharedPreferences
 * 2. Look up the migration record in the cloud
 * 3. If it names a legacy player_id: fetch the legacy profile name if needed, then restore from cloud
 * 4. If it has no legacy player_id: restore from cloud
 * 5. If there is no record: store one, then sync the profile and all handlers
 */
public class MigrationManager {

    /**
     * Receives the single outcome of a migration step; migrated is true only when reported from
     * the first-upload path after the record was stored, whether or not that upload succeeded, and
     * false on every restore, early exit or error.
     */
    public interface MigrationCallback {
        void onMigrationResult(boolean success, boolean migrated, String message);
    }

    /**
     * Check if migration is needed and perform it.
     */
    public static void checkMigrationStatus(Context context, MigrationCallback callbacks) {
        AuthManager authManager = AuthManager.getInstance(context);
        // Both checks are needed because the uid below is read from getCurrentUser(); a failed
        // check ends here with (false, false) and no cloud access.
        if (!authManager.isSignedIn() || authManager.firebaseAuth.getCurrentUser() == null) {
            callbacks.onMigrationResult(false, false, "Not signed in");
            return;
        }

        String uid = authManager.firebaseAuth.getCurrentUser().getUid();
        // The same "jf_settings" file is read and written by SettingsSyncHandler and by
        // restoreFromCloud's failure handler.
        SharedPreferences preferences = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);

        // Check if migration already done
        if (preferences.getBoolean("cloud_migration_done", false)) {
            // A set local flag skips the cloud read entirely and reports success with migrated
            // false.
            callbacks.onMigrationResult(true, false, "Already migrated");
            return;
        }

        // Check cloud for migration record
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // Whether this node exists, not its contents, picks restore versus first upload.
        DatabaseReference migrationRef = firebaseDatabase.getReference(CloudPaths.userPath(uid) + "/migration");
        
        migrationRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Migration record exists
                    preferences.edit().putBoolean("cloud_migration_done", true).apply();

                    // The done flag is set before the restore starts; restoreFromCloud clears it
                    // again if the restore fails, so the next check retries.
                    MigrationRecord record = new MigrationRecord();
                    // Fields are taken defensively: old_player_id only if it is a String,
                    // migrated_at if it is a Long or an Integer; any other type leaves the value
                    // set by the no-arg constructor.
                    Map<String, Object> data = (Map<String, Object>) snapshot.getValue();
                    if (data != null) {
                        Object oldIdObj = data.get("old_player_id");
                        record.key = oldIdObj instanceof String ? (String) oldIdObj : null;
                        Object migratedAtObj = data.get("migrated_at");
                        if (migratedAtObj instanceof Long) {
                            record.timestamp = (Long) migratedAtObj;
                        } else if (migratedAtObj instanceof Integer) {
                            record.timestamp = ((Integer) migratedAtObj).longValue();
                        }
                    }

                    String oldPlayerId = record.key;
                    // "none" is what the no-record branch writes when no local player_id existed,
                    // so it is handled like null or empty: nothing legacy to adopt, just restore.
                    if (oldPlayerId == null || oldPlayerId.equals("none") || oldPlayerId.isEmpty()) {
                        // No legacy data — restore from cloud instead
                        restoreFromCloud(context, null, callbacks);
                        return;
                    }

                    // Adopt the legacy player_id if none is stored locally
                    String localPlayerId = preferences.getString("player_id", null);
                    // An existing local id is kept; the legacy id only fills an empty slot.
                    if (localPlayerId == null || localPlayerId.isEmpty()) {
                        preferences.edit().putString("player_id", oldPlayerId).apply();
                    }

                    // Fetch the legacy profile name first if none is stored locally
                    Runnable startMigration = () -> restoreFromCloud(context, null, callbacks);
                    String playerName = preferences.getString("player_name", null);
                    if (playerName == null || playerName.isEmpty()) {
                        FirebaseDatabase legacyDb = FirebaseDatabase.getInstance();
                        // Legacy profiles are read from the top-level player_profiles tree keyed
                        // by the old id, outside the account's own path.
                        DatabaseReference ref = legacyDb.getReference("player_profiles/" + oldPlayerId + "/basic_info");
                        ref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot profileSnapshot) {
                                if (profileSnapshot.exists()) {
                                    Object nameObj = profileSnapshot.child("name").getValue();
                                    Object nameKeyObj = profileSnapshot.child("name_key").getValue();
                                    String name = nameObj instanceof String ? (String) nameObj : null;
                                    String nameKey = nameKeyObj instanceof String ? (String) nameKeyObj : null;
                                    // The name is saved only if it is a non-empty String, and
                                    // name_key only together with such a name; both go in one
                                    // editor apply.
                                    if (name != null && !name.isEmpty()) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("player_name", name);
                                        if (nameKey != null && !nameKey.isEmpty()) {
                                            editor.putString("player_name_key", nameKey);
                                        }
                                        editor.apply();
                                    }
                                }
                                // Runs whether or not the legacy profile exists, so a missing
                                // profile never blocks the restore.
                                startMigration.run();
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                error.getMessage();
                                // A failed profile read does not stop migration; the restore
                                // proceeds without a local name.
                                startMigration.run();
                            }
                        });
                    } else {
                        startMigration.run();
                    }

                } else {
                    // No migration record yet — store one, then sync
                    String localPlayerId = preferences.getString("player_id", null);
                    // With no local id the record stores "none"; an empty-string id is stored as
                    // "" and is still treated as no legacy data by the isEmpty check above.
                    String oldPlayerId = localPlayerId != null ? localPlayerId : "none";
                    
                    // Create migration record in cloud
                    MigrationRecord record = new MigrationRecord(oldPlayerId);
                    // The record is written before any upload, so a later check on an account
                    // whose local flag is unset finds it and restores instead of uploading again.
                    DatabaseReference ref = FirebaseDatabase.getInstance().getReference(CloudPaths.userPath(uid) + "/migration");
                    Map<String, Object> recordMap = new HashMap<>();
                    recordMap.put("old_player_id", record.key);
                    recordMap.put("migrated_at", record.timestamp);
                    ref.setValue(recordMap)
                        .addOnCompleteListener(task -> {
                            // A null progress listener is passed, so only the MigrationCallback
                            // result reaches the caller.
                            handleMigrationRecordStored(callbacks, context, null, preferences, task);
                        });
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                error.getMessage();
                // A failed read leaves cloud_migration_done unset, so the next call repeats the
                // whole check.
                if (callbacks != null) {
                    callbacks.onMigrationResult(false, false, error.getMessage());
                }
            }
        });
    }

    /**
     * Restore the data of all sync handlers from cloud.
     */
    public static void restoreFromCloud(Context context, SyncManager.SyncProgressListener listener, MigrationCallback callback) {
        // Downloads every handler from the cloud; the wrapper forwards progress to the optional
        // listener, clears the done flag on failure and reports to the callback with migrated
        // false, replacing the success message with "Restored from cloud".
        SyncManager syncManager = SyncManager.getInstance(context);
        SyncManager.SyncProgressListener wrappedListener = new SyncManager.SyncProgressListener() {
            @Override
            public void onSyncStarted(int totalHandlers) {
                if (listener != null) listener.onSyncStarted(totalHandlers);
            }

            @Override
            public void onProgress(int completedHandlers, int totalHandlers, String handlerName) {
                if (listener != null) listener.onProgress(completedHandlers, totalHandlers, handlerName);
            }

            @Override
            public void onSyncComplete(boolean success, String message) {
                if (listener != null) listener.onSyncComplete(success, message);
                // A failed restore clears the done flag so that the next migration check retries.
                if (!success) {
                    context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE).edit()
                            .putBoolean("cloud_migration_done", false).apply();
                }
                if (callback != null) {
                    callback.onMigrationResult(success, false, success ? "Restored from cloud" : message);
                }
            }
        };

        // Early exits go through the wrapper too, so "Not signed in" and "Sync already in
        // progress" also clear the done flag and reach the callback.
        String uid = syncManager.getCurrentUserId();
        if (uid == null) {
            wrappedListener.onSyncComplete(false, "Not signed in");
            return;
        }
        if (syncManager.syncInProgress) {
            wrappedListener.onSyncComplete(false, "Sync already in progress");
            return;
        }
        // Claims SyncManager's shared busy flag before starting, so any other restore or upload
        // begun meanwhile fails with "Sync already in progress".
        syncManager.syncInProgress = true;
        wrappedListener.onSyncStarted(syncManager.handlers.size());

        // Download each handler
        syncManager.downloadHandlersSequentially(uid, 0, syncManager.handlers.size(), new ArrayList<>(), wrappedListener);
    }

    /**
     * On a stored record, uploads the profile then every handler; the wrapper sets the done flag
     * on any completion, including the early failures, and reports migrated true; on a failed
     * write nothing is uploaded and the flag stays unset.
     */
    private static void handleMigrationRecordStored(MigrationCallback callback, Context context, SyncManager.SyncProgressListener listener,
                                                    SharedPreferences preferences, Task<Void> task) {
        if (task.isSuccessful()) {
            SyncManager syncManager = SyncManager.getInstance(context);
            SyncManager.SyncProgressListener wrappedListener = new SyncManager.SyncProgressListener() {
                @Override
                public void onSyncStarted(int totalHandlers) {
                    if (listener != null) listener.onSyncStarted(totalHandlers);
                }

                @Override
                public void onProgress(int completedHandlers, int totalHandlers, String handlerName) {
                    if (listener != null) listener.onProgress(completedHandlers, totalHandlers, handlerName);
                }

                @Override
                public void onSyncComplete(boolean success, String message) {
                    preferences.edit().putBoolean("cloud_migration_done", true).apply();
                    if (listener != null) listener.onSyncComplete(success, message);
                    if (callback != null) {
                        callback.onMigrationResult(success, true, message);
                    }
                }
            };

            String uid = syncManager.getCurrentUserId();
            if (uid == null) {
                wrappedListener.onSyncComplete(false, "Not signed in");
                return;
            }
            if (syncManager.syncInProgress) {
                wrappedListener.onSyncComplete(false, "Sync already in progress");
                return;
            }
            syncManager.syncInProgress = true;
            // The profile counts as one extra step: with 3 handlers this reports onSyncStarted(4)
            // and then onProgress(0, 4, "Profile").
            wrappedListener.onSyncStarted(syncManager.handlers.size() + 1);
            wrappedListener.onProgress(0, syncManager.handlers.size() + 1, "Profile");
            
            // The profile is step 0 of the progress count
            syncManager.updateCloudProfile(uid, () -> syncManager.uploadHandlersSequentially(uid, 0,
                    syncManager.handlers.size() + 1, new ArrayList<>(), wrappedListener));

        } else {
            task.getException();
            if (callback != null) {
                // The record write failed, so the flag stays unset and the next check retries from
                // the start.
                callback.onMigrationResult(false, false, "Failed to store migration record");
            }
        }
    }
}
