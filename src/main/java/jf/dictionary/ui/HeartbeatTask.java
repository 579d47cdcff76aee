/*
 * Refreshes the presence timestamp of the current session on the server, then posts itself again
 * on the manager's heartbeat handler to run after 300000 ms (5 minutes). It reads the session id,
 * the initialized flag, the presence reference and the handler through PresenceManager's static
 * accessors.
 */
package jf.dictionary.ui;

import androidx.annotation.NonNull;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

class HeartbeatTask implements Runnable {
    final PresenceManager manager;

    public HeartbeatTask(PresenceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Returning here skips the re-post, so the cycle stops until another task is posted.
        if (PresenceManager.getMySessionId(manager) == null || !PresenceManager.checkInitialized(manager)) {
            return;
        }

        DatabaseReference sessionRef = PresenceManager.getPresenceRef(manager).child(PresenceManager.getMySessionId(manager));
        Map<String, Object> timestampUpdate = new HashMap<>();
        timestampUpdate.put("timestamp", ServerValue.TIMESTAMP);

        // Only the timestamp child is written, so status, userId and deviceInfo keep their stored
        // values.
        sessionRef.updateChildren(timestampUpdate)
                .addOnSuccessListener(new TaskResultListener(1))
                .addOnFailureListener(new TaskResultListener(2));

        // Programar el siguiente heartbeat (5 minutos)
        PresenceManager.getHeartbeatHandler(manager).postDelayed(this, 300000L);
    }

    public static void onHeartbeatFailed(@NonNull Exception e) {
        e.getMessage();
    }

    public static void onHeartbeatSucceeded(Void aVoid) {
    }
}
