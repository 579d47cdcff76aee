package jf.dictionary.sync;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

import jf.dictionary.adapter.History;
import jf.dictionary.adapter.HistoryHandler;
import jf.dictionary.sync.models.SyncedHistory;

class HistorySyncHandler$1 implements ValueEventListener {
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

        // Each child is assumed to be a map; a scalar child would throw a ClassCastException.
        for (DataSnapshot child : snapshot.getChildren()) {
            Map<String, Object> data = (Map<String, Object>) child.getValue();
            if (data == null) continue;

            SyncedHistory cloudEntry = new SyncedHistory();
            cloudEntry.word = data.get("word") instanceof String ? (String) data.get("word") : null;
            cloudEntry.definition = data.get("definition") instanceof String ? (String) data.get("definition") : null;
            Object dateObj = data.get("lookup_date");
            // The lookup date is parsed but not stored locally, since the local entry only takes
            // word and definition.
            if (dateObj instanceof Long) cloudEntry.lookupDate = (Long) dateObj;
            else if (dateObj instanceof Integer) cloudEntry.lookupDate = ((Integer) dateObj).longValue();
            else if (dateObj instanceof Double) cloudEntry.lookupDate = ((Double) dateObj).longValue();

            // Entries without a word are skipped; a missing definition is stored as an empty
            // string.
            if (cloudEntry.word == null || cloudEntry.word.isEmpty()) continue;

            History local = new History();
            local.setHword(cloudEntry.word);
            local.setHdesc(cloudEntry.definition != null ? cloudEntry.definition : "");
            // Every cloud entry is added, so whether repeated syncs create duplicates depends on
            // addHistory.
            handler.addHistory(local);
            merged++;
        }

        callback.onResult("Merged " + merged + " history entries from cloud", true);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        callback.onResult(error.getMessage(), false);
    }

    public HistorySyncHandler$1(HistorySyncHandler historySyncHandler, SyncHandler.SyncCallback callback) {
        this.syncHandler = historySyncHandler;
        this.callback = callback;
    }
}
