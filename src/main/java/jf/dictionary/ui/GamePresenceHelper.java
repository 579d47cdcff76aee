/*
 * Tracks live player presence for one game in Firebase Realtime Database under
 * game_presence/<gameName>, with one child node per session. enterGame creates a session node that
 * the server deletes when the client disconnects, fills it with player data and refreshes its
 * timestamp every minute through a main-thread heartbeat. leaveGame stops the heartbeat and
 * deletes the node. Player counts come either from a one-off read (getPlayersCount) or from a live
 * listener (showPlayersCount) that updates a TextView and a callback on the UI thread until
 * stopListening. Task callbacks reach the private handlers through static methods that take the
 * helper as an argument.
 */
package jf.dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class GamePresenceHelper {
    private static final String TAG = "GamePresenceHelper";
    private static final String GAME_PRESENCE_NODE = "game_presence";
    /**
     * One minute between timestamp refreshes of the current session node.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 60000;

    private final String gameName;
    private final String userId;
    /**
     * Push key of the current session node; null before enterGame, after leaveGame, and whenever
     * enterGame returned early.
     */
    private String sessionId;
    private DatabaseReference gamePresenceRef;
    private final String playerName;

    private Handler heartbeatHandler;
    private Runnable heartbeatRunnable;
    private ValueEventListener countListener;

    public interface PlayersCountCallback {
        void onCountReceived(int uniquePlayers, int totalSessions);
        void onError(String error);
    }

    public interface CountUpdateListener {
        void onCountUpdated(int uniquePlayers);
    }

    public GamePresenceHelper(Context context, String gameName, String userId, String playerName) {
        this.gameName = gameName;
        this.userId = userId;
        this.playerName = playerName;

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Uses the default FirebaseDatabase instance; every read and write of this helper stays
        // under this game's node.
        this.gamePresenceRef = database.getReference(GAME_PRESENCE_NODE).child(gameName);
    }

    public void enterGame() {
        // A null or empty user id writes nothing and starts no heartbeat, so sessionId keeps its
        // previous value.
        if (userId == null || userId.isEmpty()) {
            return;
        }

        // Calling enterGame again deletes the previous session node first; that removal is not
        // awaited before the new key is made.
        if (sessionId != null) {
            gamePresenceRef.child(sessionId).removeValue()
                    .addOnSuccessListener(new GamePresenceSuccessCallback(this, GamePresenceSuccessCallback.HANDLE_ENTER_SUCCESS))
                    .addOnFailureListener(new TaskResultListener(4));
        }

        // push().getKey() generates a new unique child key on the client without a server round
        // trip.
        String newSessionId = gamePresenceRef.push().getKey();
        this.sessionId = newSessionId;

        if (newSessionId != null) {
            DatabaseReference sessionRef = gamePresenceRef.child(newSessionId);

            // Presence data is written once the disconnect cleanup is registered, whether or not that succeeded
            sessionRef.onDisconnect().removeValue()
                    .addOnSuccessListener(new PresenceWriteCallback(this, sessionRef))
                    .addOnFailureListener(new PresenceWriteCallback(this, sessionRef));

            // The heartbeat starts at once, before the presence write completes; its first tick
            // comes after one interval.
            startHeartbeat();
        }
    }

    public void getPlayersCount(final PlayersCountCallback callback) {
        class PlayersCountListener implements ValueEventListener {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Example: three sessions with status true, two from user A and one with no
                // userId, give unique 1 and total 3; sessions whose status is false or missing
                // count toward neither.
                Set<String> uniqueUserIds = new HashSet<>();
                int totalSessions = 0;

                for (DataSnapshot sessionSnapshot : dataSnapshot.getChildren()) {
                    String userId = sessionSnapshot.child("userId").getValue(String.class);
                    Boolean status = sessionSnapshot.child("status").getValue(Boolean.class);
                    if (status != null && status) {
                        totalSessions++;
                        if (userId != null) uniqueUserIds.add(userId);
                    }
                }

                callback.onCountReceived(uniqueUserIds.size(), totalSessions);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onError(databaseError.getMessage());
            }
        }
        // Reads the node once; the listener is not kept, so nothing needs to be detached
        // afterwards.
        gamePresenceRef.addListenerForSingleValueEvent(new PlayersCountListener());
    }

    public void leaveGame() {
        // Stopped before the session check, so a pending tick is cancelled even when there is no
        // session.
        stopHeartbeat();
        if (sessionId == null) return;

        gamePresenceRef.child(sessionId).removeValue()
                .addOnSuccessListener(new GamePresenceSuccessCallback(this, GamePresenceSuccessCallback.HANDLE_LEAVE_SUCCESS))
                .addOnFailureListener(new TaskResultListener(6));

        // Cleared at once rather than on success, so a later enterGame will not try to remove this
        // node again.
        sessionId = null;
    }

    public void showPlayersCount(final Activity activity, @IdRes int textViewId, final String format, CountUpdateListener listener) {
        // An id of 0 means there is no TextView, and counts reach only the listener.
        final TextView tv = textViewId != 0 ? (TextView) activity.findViewById(textViewId) : null;

        // The listener is kept so stopListening can detach it; calling this again detaches the
        // earlier listener before the new one is attached.
        if (countListener != null) {
            gamePresenceRef.removeEventListener(countListener);
        }
        countListener = new LiveCountListener(this, activity, tv, format, listener);

        gamePresenceRef.addValueEventListener(countListener);
    }

    public void stopListening() {
        // Also stops the heartbeat but keeps sessionId and the session node, so the node's
        // timestamp stops refreshing until enterGame or leaveGame runs.
        stopHeartbeat();
        if (countListener != null && gamePresenceRef != null) {
            gamePresenceRef.removeEventListener(countListener);
            countListener = null;
        }
    }

    private void startHeartbeat() {
        // Cancelling first keeps a single heartbeat chain even if enterGame runs repeatedly.
        stopHeartbeat();

        // Posting to the main looper means every tick runs on the UI thread.
        heartbeatHandler = new Handler(Looper.getMainLooper());
        heartbeatRunnable = new HeartbeatRunnable(this);
        heartbeatHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL_MS);
    }

    private void stopHeartbeat() {
        // Both fields are nulled, so getHeartbeatHandler returns null after a stop.
        if (heartbeatHandler != null && heartbeatRunnable != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
            heartbeatHandler = null;
            heartbeatRunnable = null;
        }
    }

    private void writePresenceData(DatabaseReference sessionRef) {
        HashMap<String, Object> presenceData = new HashMap<>();
        presenceData.put("userId", userId);
        presenceData.put("playerName", playerName != null ? playerName : "Anonymous");
        presenceData.put("status", true);
        // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own time in
        // milliseconds.
        presenceData.put("timestamp", ServerValue.TIMESTAMP);
        // Build.MODEL is the device's model name string.
        presenceData.put("deviceInfo", Build.MODEL);

        sessionRef.setValue(presenceData)
                .addOnSuccessListener(new GamePresenceSuccessCallback(this, GamePresenceSuccessCallback.ON_ENTER_WRITE_SUCCESS))
                .addOnFailureListener(new TaskResultListener(5));
    }

    private void retryEnterSucceeded(DatabaseReference sessionRef, Void aVoid) {
        writePresenceData(sessionRef);
    }

    private void retryEnterFailed(DatabaseReference sessionRef, Exception e) {
        e.getMessage();
        writePresenceData(sessionRef);
    }

    private void onWriteSucceeded(Void aVoid) {
        // No logging
    }

    private void onEnterSucceeded(Void aVoid) {
        // No logging
    }

    private void onLeaveSucceeded(Void aVoid) {
        // No logging
    }

    private static void logWriteFailure(Exception e) {
        e.getMessage();
    }

    private static void logEnterFailure(Exception e) {
        e.getMessage();
    }

    private static void logLeaveFailure(Exception e) {
        e.getMessage();
    }

    // Static forms of the presence callbacks, used by GamePresenceSuccessCallback,
    // PresenceWriteCallback and TaskResultListener.
    public static void handleWriteSuccess(GamePresenceHelper helper, Void aVoid) {
        helper.onWriteSucceeded(aVoid);
    }

    public static void handleEnterSuccess(GamePresenceHelper helper, Void aVoid) {
        helper.onEnterSucceeded(aVoid);
    }

    public static void handleLeaveSuccess(GamePresenceHelper helper, Void aVoid) {
        helper.onLeaveSucceeded(aVoid);
    }

    public static void handleEnterRetrySuccess(GamePresenceHelper helper, DatabaseReference sessionRef, Void aVoid) {
        helper.retryEnterSucceeded(sessionRef, aVoid);
    }

    public static void handleEnterRetryFailure(GamePresenceHelper helper, DatabaseReference sessionRef, Exception e) {
        helper.retryEnterFailed(sessionRef, e);
    }

    public static void onEnterQueueFailed(Exception e) {
        logEnterFailure(e);
    }

    public static void onHeartbeatUpdateFailed(Exception e) {
        logWriteFailure(e);
    }

    public static void onLeaveQueueFailed(Exception e) {
        logLeaveFailure(e);
    }

    // Accessors used by the heartbeat runnable.
    public static void readGameName(GamePresenceHelper helper) {
        String gameName = helper.gameName;
    }

    public static DatabaseReference getGamePresenceRef(GamePresenceHelper helper) {
        return helper.gamePresenceRef;
    }

    public static Handler getHeartbeatHandler(GamePresenceHelper helper) {
        return helper.heartbeatHandler;
    }

    public static String getSessionId(GamePresenceHelper helper) {
        return helper.sessionId;
    }

    /**
     * Holds only the helper and reads sessionId, the reference and the handler through the static
     * accessors on every tick, so it always sees the current session.
     */
    static class HeartbeatRunnable implements Runnable {
        final GamePresenceHelper helper;

        public HeartbeatRunnable(GamePresenceHelper helper) {
            this.helper = helper;
        }

        public static void handleHeartbeatSuccess(HeartbeatRunnable heartbeat, Void aVoid) {
            heartbeat.onHeartbeatSucceeded(aVoid);
        }

        public static void handleHeartbeatFailure(Exception e) {
            logHeartbeatFailure(e);
        }

        private void onHeartbeatSucceeded(Void aVoid) {
            GamePresenceHelper.readGameName(this.helper);
        }

        private static void logHeartbeatFailure(Exception e) {
            e.getMessage();
        }

        @Override
        public void run() {
            // Once sessionId is null the tick neither writes nor reposts, so the chain ends on its
            // own.
            if (GamePresenceHelper.getSessionId(this.helper) != null) {
                DatabaseReference sessionRef = GamePresenceHelper.getGamePresenceRef(this.helper).child(GamePresenceHelper.getSessionId(this.helper));
                HashMap<String, Object> updateData = new HashMap<>();
                // updateChildren changes only timestamp and leaves the other presence fields as
                // written.
                updateData.put("timestamp", ServerValue.TIMESTAMP);

                sessionRef.updateChildren(updateData)
                        .addOnSuccessListener(new TaskDispatcher(this, 0))
                        .addOnFailureListener(new TaskResultListener(0));

                // Reposts right after issuing the update, whatever its outcome, so ticks stay one
                // interval apart.
                GamePresenceHelper.getHeartbeatHandler(this.helper).postDelayed(this, HEARTBEAT_INTERVAL_MS);
            }
        }
    }

    static class LiveCountListener implements ValueEventListener {
        final Activity activity;
        final String format;
        final CountUpdateListener listener;
        final GamePresenceHelper helper;
        final TextView textView;

        public LiveCountListener(GamePresenceHelper helper, Activity activity, TextView textView, String format, CountUpdateListener listener) {
            this.helper = helper;
            this.activity = activity;
            this.textView = textView;
            this.format = format;
            this.listener = listener;
        }

        /**
         * Static entry point reached through ActionRunnable kind 0 when the live listener is
         * cancelled.
         */
        public static void showOfflineCount(TextView textView, CountUpdateListener countUpdateListener) {
            showOffline(textView, countUpdateListener);
        }

        private static void showOffline(TextView tv, CountUpdateListener listener) {
            if (tv != null) {
                tv.setText("Offline");
                tv.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onCountUpdated(0);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            databaseError.getMessage();
            // Hands the offline display to the UI thread through ActionRunnable kind 0, which
            // shows "Offline" and reports 0.
            this.activity.runOnUiThread(new ActionRunnable(this.textView, this.listener, 0));
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Set<String> unique = new HashSet<>();
            for (DataSnapshot s : snapshot.getChildren()) {
                String userId = s.child("userId").getValue(String.class);
                Boolean status = s.child("status").getValue(Boolean.class);
                // Stricter than getPlayersCount: sessions without a userId are skipped. Active
                // sessions of A, A and one without a userId give 1.
                if (userId != null && status != null && status) {
                    unique.add(userId);
                }
            }
            final int count = unique.size();

            this.activity.runOnUiThread(() -> {
                if (this.textView != null) {
                    // format is used only when a TextView was found and must take one int, for
                    // example "%d playing" with 3 gives "3 playing".
                    this.textView.setText(String.format(this.format, count));
                }
                if (this.listener != null) {
                    this.listener.onCountUpdated(count);
                }
            });
        }
    }
}
