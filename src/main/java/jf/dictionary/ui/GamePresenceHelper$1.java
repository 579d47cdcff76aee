package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;

/**
 * Heartbeat that refreshes the session timestamp and reschedules itself every 60 seconds while a
 * session id exists.
 */
class GamePresenceHelper$1 implements Runnable {
    final GamePresenceHelper this$0;

    public GamePresenceHelper$1(GamePresenceHelper gamePresenceHelper) {
        this.this$0 = gamePresenceHelper;
    }

    public static void handleHeartbeatSuccess(GamePresenceHelper$1 heartbeat, Void aVoid) {
        heartbeat.onHeartbeatSucceeded(aVoid);
    }

    public static void handleHeartbeatFailure(Exception e) {
        logHeartbeatFailure(e);
    }

    private void onHeartbeatSucceeded(Void aVoid) {
        GamePresenceHelper.readGameName(this.this$0);
    }

    private static void logHeartbeatFailure(Exception e) {
        e.getMessage();
    }

    @Override
    public void run() {
        // A cleared session id ends the cycle, since no new run is posted.
        if (GamePresenceHelper.getSessionId(this.this$0) != null) {
            DatabaseReference sessionRef = GamePresenceHelper.getGamePresenceRef(this.this$0).child(GamePresenceHelper.getSessionId(this.this$0));
            HashMap<String, Object> updateData = new HashMap<>();
            updateData.put("timestamp", ServerValue.TIMESTAMP);

            sessionRef.updateChildren(updateData)
                    .addOnSuccessListener(new TaskDispatcher(this, 0))
                    .addOnFailureListener(new TaskResultListener(0));

            // Reschedules on the handler held by the helper; stopHeartbeat removes this runnable
            // and drops the handler.
            GamePresenceHelper.getHeartbeatHandler(this.this$0).postDelayed(this, 60000L);
        }
    }
}
