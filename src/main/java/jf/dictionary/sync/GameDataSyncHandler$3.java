package jf.dictionary.sync;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * First stage of the merge: receives the user's cloud data, then reads the profile before
 * comparing.
 */
class GameDataSyncHandler$3 implements ValueEventListener {
    public final GameDataSyncHandler handler;

    public final String userKey;

    public final SyncHandler.SyncCallback callback;

    public final DatabaseReference reference;


    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        // Nested read so the cloud snapshot is kept and passed on; the profile read starts only
        // after the cloud read succeeds.
        reference.addListenerForSingleValueEvent(new GameDataSyncHandler$3$1(this, snapshot));
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        // Either read failing ends the sync with the database error and no merge is written.
        callback.onResult(error.getMessage(), false);
    }

    public GameDataSyncHandler$3(GameDataSyncHandler gameDataSyncHandler, DatabaseReference reference, String userId, SyncHandler.SyncCallback callback) {
        this.handler = gameDataSyncHandler;
        this.reference = reference;
        this.userKey = userId;
        this.callback = callback;
    }
}
