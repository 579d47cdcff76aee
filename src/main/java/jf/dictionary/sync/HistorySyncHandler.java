/*
 * Pushes local dictionary lookup history to <user path>/history and pulls it back into the local
 * HistoryHandler store. upload turns every local entry into a child keyed by its sanitized
 * lowercase word and writes them all in one updateChildren call. download reads the whole history
 * node and adds each entry that has a non-empty word through HistoryHandler.addHistory. sync runs
 * upload first and starts download only when the upload callback reports success, which includes
 * the case where there is no local history.
 */
package jf.dictionary.sync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jf.dictionary.adapter.History;
import jf.dictionary.adapter.HistoryHandler;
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
        // An empty list ends with success, which within sync still lets download run.
        List<History> entries = jf.dictionary.adapter.HistoryHandler.getInstance(context).getAllHistory();
        if (entries.isEmpty()) {
            callback.onResult("No history to upload", true);
            return;
        }

        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference(CloudPaths.userPath(userId) + "/history");
        Map<String, Object> updates = new HashMap<>();

        for (History h : entries) {
            // Every entry gets the system time at upload as lookup_date, whatever its local state.
            SyncedHistory synced = new SyncedHistory(h.getHword(), h.getHdesc(), System.currentTimeMillis());
            String word = synced.word;
            // Lowercase and replace characters not allowed in Firebase keys
            String key = word == null ? "unknown"
                    : word.toLowerCase().replaceAll("[.#$\\[\\]/]", "_").replaceAll("\\s+", "_").trim();
            // The key is one Firebase child name, e.g. "New York.Cafe" becomes "new_york_cafe"; a
            // null word is stored under "unknown".
            Map<String, Object> value = new HashMap<>();
            value.put("word", synced.word);
            value.put("definition", synced.definition);
            value.put("lookup_date", synced.lookupDate);
            // Words that sanitize to the same key, such as "Apple" and "apple", collide, and the
            // later entry in the list overwrites the earlier one.
            updates.put(key, value);
        }

        // Only the listed keys are replaced and other children under history stay; the success
        // message counts distinct keys, not local entries.
        ref.updateChildren(updates)
                .addOnSuccessListener(aVoid -> reportSuccess(updates, callback, aVoid))
                .addOnFailureListener(e -> reportFailure(callback, e));
    }

    @Override
    public void download(String userId, SyncCallback callback) {
        FirebaseDatabase.getInstance()
                .getReference(CloudPaths.userPath(userId) + "/history")
                .addListenerForSingleValueEvent(new CloudHistoryDownloadListener(this, callback));
    }

    @Override
    public void sync(String userId, SyncCallback callback) {
        upload(userId, (message, success) -> handleSyncResult(callback, userId, success, message));
    }

    /**
     * Download reuses the caller's callback, so on success sync reports the download result and
     * the upload message is dropped.
     */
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

    /**
     * updates.size() counts the keys after collisions, so it can be smaller than the number of
     * local entries.
     */
    private static void onUploadSuccess(Map updates, SyncCallback callback, Void aVoid) {
        callback.onResult("Uploaded " + updates.size() + " history entries", true);
    }

    private static void onUploadFailure(SyncCallback callback, Exception e) {
        callback.onResult(e.getMessage(), false);
    }

    @Override
    public String getName() { return "History"; }

    /**
     * Reads each child of the history node back into the local store through
     * HistoryHandler.addHistory and reports how many entries it handed over.
     */
    static class CloudHistoryDownloadListener implements ValueEventListener {
        public final HistorySyncHandler syncHandler;

        public final SyncHandler.SyncCallback callback;

        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (!snapshot.exists()) {
                callback.onResult("No cloud history to download", true);
                return;
            }

            HistoryHandler handler = HistoryHandler.getInstance(syncHandler.context);
            int merged = 0;

            for (DataSnapshot child : snapshot.getChildren()) {
                Map<String, Object> data = (Map<String, Object>) child.getValue();
                if (data == null) continue;

                SyncedHistory cloudEntry = new SyncedHistory();
                // A word or definition that is not a String becomes null.
                cloudEntry.word = data.get("word") instanceof String ? (String) data.get("word") : null;
                cloudEntry.definition = data.get("definition") instanceof String ? (String) data.get("definition") : null;
                Object dateObj = data.get("lookup_date");
                // The date is parsed from any numeric type, but only the word and definition are
                // copied into the local History entry.
                if (dateObj instanceof Long) cloudEntry.lookupDate = (Long) dateObj;
                else if (dateObj instanceof Integer) cloudEntry.lookupDate = ((Integer) dateObj).longValue();
                else if (dateObj instanceof Double) cloudEntry.lookupDate = ((Double) dateObj).longValue();

                // Entries without a word are skipped and not counted.
                if (cloudEntry.word == null || cloudEntry.word.isEmpty()) continue;

                History local = new History();
                local.setHword(cloudEntry.word);
                // A missing definition is stored locally as an empty string.
                local.setHdesc(cloudEntry.definition != null ? cloudEntry.definition : "");
                handler.addHistory(local);
                merged++;
            }

            // merged counts the entries passed to addHistory, whatever that method does with words
            // already stored locally.
            callback.onResult("Merged " + merged + " history entries from cloud", true);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            callback.onResult(error.getMessage(), false);
        }

        public CloudHistoryDownloadListener(HistorySyncHandler historySyncHandler, SyncHandler.SyncCallback callback) {
            this.syncHandler = historySyncHandler;
            this.callback = callback;
        }
    }
}
