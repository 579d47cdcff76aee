package jf.dictionary.sync;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jf.dictionary.adapter.History;
import jf.dictionary.sync.models.SyncedHistory;

/**
 * Syncs local adapter.History entries with the history node under the user's cloud path.
 */
public class HistorySyncHandler implements SyncHandler {
    public final Context context;

    public HistorySyncHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void upload(String userId, SyncCallback callback) {
        List<History> entries = jf.dictionary.adapter.HistoryHandler.getInstance(context).getAllHistory();
        if (entries.isEmpty()) {
            callback.onResult("No history to upload", true);
            return;
        }

        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference(CloudPaths.userPath(userId) + "/history");
        Map<String, Object> updates = new HashMap<>();

        for (History h : entries) {
            // Every entry gets the current time as its lookup date, not the time it was originally
            // looked up.
            SyncedHistory synced = new SyncedHistory(h.getHword(), h.getHdesc(), System.currentTimeMillis());
            String word = synced.word;
            // Lowercase and replace characters not allowed in Firebase keys
            String key = word == null ? "unknown"
                    : word.toLowerCase().replaceAll("[.#$\\[\\]/]", "_").replaceAll("\\s+", "_").trim();
            Map<String, Object> value = new HashMap<>();
            value.put("word", synced.word);
            value.put("definition", synced.definition);
            value.put("lookup_date", synced.lookupDate);
            updates.put(key, value);
        }

        // updateChildren merges under history, so cloud entries not in the local list are kept.
        ref.updateChildren(updates)
                .addOnSuccessListener(aVoid -> reportSuccess(updates, callback, aVoid))
                .addOnFailureListener(e -> reportFailure(callback, e));
    }

    @Override
    public void download(String userId, SyncCallback callback) {
        FirebaseDatabase.getInstance()
                .getReference(CloudPaths.userPath(userId) + "/history")
                .addListenerForSingleValueEvent(new HistorySyncHandler$1(this, callback));
    }

    @Override
    public void sync(String userId, SyncCallback callback) {
        // Sync uploads local history and then downloads the cloud copy back into local storage.
        upload(userId, (message, success) -> handleSyncResult(callback, userId, success, message));
    }

    private void handleSyncResult(SyncCallback callback, String userId, boolean success, String message) {
        if (!success) {
            callback.onResult("Upload failed: " + message, false);
            return;
        }
        download(userId, callback);
    }

    public static void reportSuccess(Map updates, SyncCallback callback, Void aVoid) {
        onUploadSuccess(updates, callback, aVoid);
    }

    public static void reportFailure(SyncCallback callback, Exception e) {
        onUploadFailure(callback, e);
    }

    private static void onUploadSuccess(Map updates, SyncCallback callback, Void aVoid) {
        // The count is the number of distinct keys, which can be lower than the local entry count
        // after collisions.
        callback.onResult("Uploaded " + updates.size() + " history entries", true);
    }

    private static void onUploadFailure(SyncCallback callback, Exception e) {
        callback.onResult(e.getMessage(), false);
    }

    @Override
    public String getName() { return "History"; }
}
