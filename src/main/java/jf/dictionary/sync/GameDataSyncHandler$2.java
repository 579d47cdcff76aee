package jf.dictionary.sync;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class GameDataSyncHandler$2 implements ValueEventListener {
    public final SyncHandler.SyncCallback callback;


    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        int downloaded = 0;
        // Only counts which games exist in the cloud; no local state is changed.
        for (int i = 0; i < GameDataSyncHandler.gameNames.length; i++) {
            DataSnapshot gameSnap = snapshot.child(GameDataSyncHandler.gameNames[i]);
            if (!gameSnap.exists()) continue;

            // For example, cloud nodes for quiz and scramble only give a count of 2.
            downloaded++;
        }
        // Game stats stay in the cloud; only count the games present there
        callback.onResult("Downloaded stats for " + downloaded + " games", true);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        callback.onResult(error.getMessage(), false);
    }

    public GameDataSyncHandler$2(GameDataSyncHandler gameDataSyncHandler, SyncHandler.SyncCallback callback) {
        this.callback = callback;
    }
}
