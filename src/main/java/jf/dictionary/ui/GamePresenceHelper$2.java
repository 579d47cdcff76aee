package jf.dictionary.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashSet;
import java.util.Set;

import jf.dictionary.ui.GamePresenceHelper.CountUpdateListener;

/**
 * Live counter that updates the optional text view and listener on the UI thread each time
 * presence data changes.
 */
class GamePresenceHelper$2 implements ValueEventListener {
    final Activity val$activity;
    final String val$format;
    final CountUpdateListener val$listener;
    final GamePresenceHelper this$0;
    final TextView val$finalTextView;

    public GamePresenceHelper$2(GamePresenceHelper gamePresenceHelper, Activity activity, TextView textView, String format, CountUpdateListener countUpdateListener) {
        this.this$0 = gamePresenceHelper;
        this.val$activity = activity;
        this.val$finalTextView = textView;
        this.val$format = format;
        this.val$listener = countUpdateListener;
    }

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
        // On cancellation the view shows "Offline" and the listener receives 0.
        this.val$activity.runOnUiThread(new ActionRunnable(this.val$finalTextView, this.val$listener, 0));
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Set<String> unique = new HashSet<>();
        for (DataSnapshot s : snapshot.getChildren()) {
            String userId = s.child("userId").getValue(String.class);
            Boolean status = s.child("status").getValue(Boolean.class);
            // Unlike the one-time count, only sessions with both a user id and a true status count
            // here, and a user is counted once across several sessions.
            if (userId != null && status != null && status) {
                unique.add(userId);
            }
        }
        final int count = unique.size();

        this.val$activity.runOnUiThread(() -> {
            if (this.val$finalTextView != null) {
                // The format must accept one integer argument, for example "%d online".
                this.val$finalTextView.setText(String.format(this.val$format, count));
            }
            if (this.val$listener != null) {
                this.val$listener.onCountUpdated(count);
            }
        });
    }
}
