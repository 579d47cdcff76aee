package jf.dictionary.ui;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

// Listener del resultado del leaderboard y de la finalización de la revisión en la app
public final class LeaderboardResultHandler implements WeeklyLeaderboardHelper.Callback, OnCompleteListener {
    /**
     * A strong reference despite the name; the activity is kept alive while this handler is held.
     */
    public final Activity weakActivity;

    public LeaderboardResultHandler(Activity activity) {
        weakActivity = activity;
    }

    /**
     * Runs when the in-app review flow task completes, whether it succeeded or not.
     */
    @Override
    public void onComplete(Task task) {
        InAppReviewHelper.onReviewFlowFinished(weakActivity, task);
    }

    @Override
    public void onResult(List result) {
        // The result may arrive on a background thread, so display is handed to the main-thread
        // helper.
        WeeklyLeaderboardHelper.showDialogOnMainThread(weakActivity, result);
    }
}
