/*
 * Syncs the local favorites list with a Firebase Realtime Database node at the user's path plus
 * "/favorites". sync runs upload first and calls download only if the upload reports success,
 * passing the same callback along so the caller gets one final result. upload writes each local
 * favorite as a child keyed by a sanitized lowercase word in one updateChildren call. download
 * reads all children once and adds locally any entry that is not marked deleted and whose word and
 * meaning pair is not already stored. Neither direction removes entries on the other side.
 */
package jf.dictionary.sync;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jf.dictionary.adapter.Favorite;
import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.sync.models.SyncedFavorite;

public class FavoritesSyncHandler implements SyncHandler {

    public final Context context;

    public FavoritesSyncHandler(Context context) {
        // Storing the application context keeps the handler from holding a shorter-lived Activity
        // context.
        this.context = context.getApplicationContext();
    }

    @Override
    public final String getName() {
        return "Favorites";
    }

    /**
     * Full sync - upload then download
     */
    @Override
    public final void sync(String uid, SyncCallback dispatch) {
        // On success, download's message replaces the upload message as the result the caller
        // sees.
        upload(uid, (msg, success) -> handleSyncResult(dispatch, uid, success, msg));
    }

    @Override
    public final void upload(String uid, SyncCallback dispatch) {
        List<Favorite> localFavorites = FavoritesHandler.getInstance(context).getAllFavorite();

        // An empty local list counts as success, so a full sync still goes on to download.
        if (localFavorites.isEmpty()) {
            dispatch.onResult("No favorites to upload", true);
            return;
        }

        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference(CloudPaths.userPath(uid) + "/favorites");

        Map<String, Object> updates = new HashMap<>();
        for (Favorite fav : localFavorites) {
            // savedAt is stamped with the current time on every upload, so date_added in the cloud
            // is rewritten each time.
            SyncedFavorite synced = new SyncedFavorite(
                    fav.getWord(), fav.getDesc(), System.currentTimeMillis());
            // Lowercases the word and replaces the characters . # $ [ ] / with "_", which Firebase
            // keys forbid, then turns whitespace runs into "_": "Ice Cream" becomes "ice_cream". A
            // null word becomes "unknown". Words that map to the same key overwrite each other in
            // updates, and the later one in the list wins.
            String key = (synced.word == null ? "unknown" : synced.word.toLowerCase().replaceAll("[.#$\\[\\]/]", "_")).replaceAll("\\s+", "_").trim();
            Map<String, Object> m = new HashMap<>();
            m.put("word", synced.word);
            m.put("definition", synced.meaning);
            m.put("date_added", synced.savedAt);
            if (synced.deleted) m.put("deleted", true);
            updates.put(key, m);
        }

        // The reported count is the size of updates, which is lower than the local count when keys
        // collide.
        ref.updateChildren(updates)
                .addOnSuccessListener(v -> onUploadSuccess(updates, dispatch, v))
                .addOnFailureListener(e -> onUploadFailure(dispatch, e));
    }

    @Override
    public final void download(String uid, SyncCallback dispatch) {
        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference(CloudPaths.userPath(uid) + "/favorites");

        // Reads once; the listener is not kept after this read.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node is a success with nothing merged.
                if (!snapshot.exists()) {
                    dispatch.onResult("No cloud favorites to download", true);
                    return;
                }

                FavoritesHandler handler = FavoritesHandler.getInstance(context);
                int count = 0;

                for (DataSnapshot child : snapshot.getChildren()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> data = (Map<String, Object>) child.getValue();
                    // Children with null values are skipped.
                    if (data == null) continue;

                    SyncedFavorite synced = new SyncedFavorite();
                    synced.word = data.get("word") instanceof String ? (String) data.get("word") : null;
                    synced.meaning = data.get("definition") instanceof String ? (String) data.get("definition") : null;
                    Object savedObj = data.get("date_added");
                    // Numbers may decode as Long, Integer or Double; any other type gives 0.
                    synced.savedAt = savedObj instanceof Long ? (Long) savedObj
                            : savedObj instanceof Integer ? ((Integer) savedObj).longValue()
                            : savedObj instanceof Double ? ((Double) savedObj).longValue() : 0L;
                    synced.deleted = data.get("deleted") instanceof Boolean && (Boolean) data.get("deleted");

                    // Entries marked deleted are skipped but do not remove a local copy.
                    if (synced.deleted) continue;

                    String word = synced.word;
                    // A missing definition is treated as "" for both the duplicate check and the
                    // stored favorite.
                    String meaning = synced.meaning != null ? synced.meaning : "";

                    if (word == null || word.isEmpty()) continue;

                    // Only new pairs are counted: with three cloud entries, one deleted and one
                    // already stored locally, the message reads "Merged 1 favorites from cloud".
                    if (!handler.checkExist(word, meaning)) {
                        Favorite fav = new Favorite();
                        fav.setWord(word);
                        fav.setDesc(meaning);
                        handler.addFavorite(fav);
                        count++;
                    }
                }

                dispatch.onResult("Merged " + count + " favorites from cloud", true);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                error.getMessage();
                // A cancelled read is reported as a failure carrying the Firebase error message.
                dispatch.onResult(error.getMessage(), false);
            }
        });
    }

    private void handleSyncResult(SyncCallback dispatch, String uid, boolean success, String msg) {
        // A failed upload is reported with an "Upload failed: " prefix, and download does not run.
        if (!success) { dispatch.onResult("Upload failed: " + msg, false); return; }
        download(uid, dispatch);
    }

    private static void onUploadSuccess(Map u, SyncCallback dispatch, Void v) {
        u.size();
        dispatch.onResult("Uploaded " + u.size() + " favorites", true);
    }

    private static void onUploadFailure(SyncCallback dispatch, Exception e) {
        // The failure message is taken from the exception as is.
        dispatch.onResult(e.getMessage(), false);
    }
}
