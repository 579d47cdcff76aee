package jf.dictionary.sync;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import jf.dictionary.sync.models.SyncedGameStats;

class GameDataSyncHandler$1 implements ValueEventListener {
    public final GameDataSyncHandler handler;

    public final String userId;

    public final SyncHandler.SyncCallback callback;

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (!snapshot.exists()) {
            callback.onResult("No existing profile stats found", true);
            return;
        }

        // Upload per-game stats
        Map<String, Object> updates = new HashMap<>();
        // Walks gameNames and statsKeys together; a game without a profile node is skipped rather
        // than uploaded as zeros.
        for (int i = 0; i < GameDataSyncHandler.gameNames.length; i++) {
            DataSnapshot gameSnap = snapshot.child(GameDataSyncHandler.statsKeys[i]);
            if (!gameSnap.exists()) continue;

            // Assumes a present stats node is a map; a scalar value here would throw a
            // ClassCastException.
            Map<String, Object> statsMap = (Map<String, Object>) gameSnap.getValue();
            if (statsMap == null) continue;

            SyncedGameStats syncedStats = handler.parseGameStats(statsMap, GameDataSyncHandler.gameNames[i]);
            // Keys are full paths from the root so one updateChildren call writes every game
            // atomically without replacing siblings.
            updates.put(CloudPaths.userPath(userId) + "/" + GameDataSyncHandler.gameNames[i], syncedStats.toMap());
        }

        // Profile exists but holds no game stats: reported as success so sync does not stop.
        if (updates.isEmpty()) {
            callback.onResult("No game stats to upload", true);
            return;
        }

        // Writes at the database root because the update keys already carry the user path.
        FirebaseDatabase.getInstance().getReference()
                .updateChildren(updates)
                .addOnSuccessListener(aVoid -> reportSuccess(updates, callback, aVoid))
                .addOnFailureListener(e -> reportFailure(callback, e));
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        callback.onResult(error.getMessage(), false);
    }

    public static void reportSuccess(Map updates, SyncHandler.SyncCallback callback, Void aVoid) {
        onUploadSuccess(updates, callback, aVoid);
    }

    public static void reportFailure(SyncHandler.SyncCallback callback, Exception e) {
        onUploadFailure(callback, e);
    }

    public GameDataSyncHandler$1(GameDataSyncHandler gameDataSyncHandler, SyncHandler.SyncCallback callback, String userId) {
        this.handler = gameDataSyncHandler;
        this.callback = callback;
        this.userId = userId;
    }

    private static void onUploadSuccess(Map updates, SyncHandler.SyncCallback callback, Void aVoid) {
        callback.onResult("Uploaded game stats", true);
    }

    private static void onUploadFailure(SyncHandler.SyncCallback callback, Exception e) {
        callback.onResult(e.getMessage(), false);
    }
}
