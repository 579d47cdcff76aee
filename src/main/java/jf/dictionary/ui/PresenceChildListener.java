/*
 * Keeps a set of distinct online userIds in step with child events under the presence node, and
 * runs the updateUI runnable after each change. The set is supplied by the caller. The
 * onlineSessions map links each online session key to its userId, so a user with several sessions
 * stays counted until the last of them goes offline or is removed. Moves are ignored. On
 * cancellation, a CallbackDispatcher for the text view is posted to the activity's UI thread.
 */
package jf.dictionary.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class PresenceChildListener implements ChildEventListener {

    final Set onlineUsers;
    final Runnable updateUI;
    final Activity activity;
    final TextView textView;
    /** Online session keys mapped to their userId, so a user stays counted while any session is online. */
    final Map<String, String> onlineSessions = new HashMap<>();

    public PresenceChildListener(Set onlineUsers, Runnable updateUI,
                          Activity activity, TextView textView) {
        this.onlineUsers = onlineUsers;
        this.updateUI = updateUI;
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
        PresenceManager.PresenceData data = snapshot.getValue(PresenceManager.PresenceData.class);
        // Sessions that arrive offline or without a userId are ignored, so they never enter the
        // map or the set.
        if (data != null && data.status && data.userId != null) {
            onlineSessions.put(snapshot.getKey(), data.userId);
            onlineUsers.add(data.userId);
            updateUI.run();

            onlineUsers.size();
        }
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
        PresenceManager.PresenceData data = snapshot.getValue(PresenceManager.PresenceData.class);
        // When there is no PresenceData to read, the map, the set and the UI are left untouched.
        if (data == null) {
            return;
        }

        // A userId is removed only when none of its sessions remains online.
        if (data.status && data.userId != null) {
            onlineSessions.put(snapshot.getKey(), data.userId);
            onlineUsers.add(data.userId);
        } else if (data.userId != null) {
            // Example: user u has online sessions s1 and s2. When s1 turns offline, only s1 is
            // dropped from the map, and u stays in the set because s2 still maps to u.
            onlineSessions.remove(snapshot.getKey());
            if (!onlineSessions.containsValue(data.userId)) {
                onlineUsers.remove(data.userId);
            }
        }
        // This runs even when neither branch applied, such as an offline session that has no
        // userId.
        updateUI.run();
    }

    @Override
    public void onChildRemoved(@NonNull DataSnapshot snapshot) {
        PresenceManager.PresenceData data = snapshot.getValue(PresenceManager.PresenceData.class);
        // The userId leaves the set only when no other online session of that user remains.
        if (data != null && data.userId != null) {
            onlineSessions.remove(snapshot.getKey());
            if (!onlineSessions.containsValue(data.userId)) {
                onlineUsers.remove(data.userId);
            }
            updateUI.run();

            onlineUsers.size();
        }
    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        databaseError.getMessage();
        // Muestra "Offline" en el hilo de UI
        activity.runOnUiThread(new CallbackDispatcher(textView, 0));
    }

    public static void setOfflineText(TextView textView) {
        textView.setText("Offline");
        textView.setVisibility(View.VISIBLE);
    }
}
