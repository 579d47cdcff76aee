/*
 * Fetches the current week's three highest total scores from the Firebase leaderboard and shows
 * them as a numbered list in an AlertDialog. The load is asynchronous: loadWeeklyTop3 queries the
 * database and hands a Player list to a Callback. The Activity overload wraps that activity in a
 * LeaderboardResultHandler, and showDialogOnMainThread and showDialogIfValid bring the list to the
 * screen on the UI thread. The static currentDialog holds the one open dialog. It is set just
 * before the dialog is shown and cleared by onDialogDismissed, or when the owning activity is
 * destroyed, so that a later call can open a new dialog.
 */
package jf.dictionary.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jf.dictionary.R;

/**
 * Shows the top three players of the current week of the main leaderboard in a dialog; at most
 * one such dialog is open at a time.
 */
public final class WeeklyLeaderboardHelper {
    /**
     * Limit passed to limitToLast, so no query returns more than three entries.
     */
    private static final int TOP_COUNT = 3;
    /**
     * The dialog now on screen, or null. It is read and written without locking, so the methods
     * that touch it are meant to run on the UI thread.
     */
    private static DialogInterface currentDialog;

    /**
     * Receives the loaded players. On a database error it gets an empty list, the same as a week
     * with no entries.
     */
    public interface Callback {
        void onResult(List result);
    }

    /** One row of the weekly top three. */
    public static final class Player {
        public final String name;
        public final long score;

        public Player(String name, long score) {
            this.name = name;
            this.score = score;
        }
    }

    private WeeklyLeaderboardHelper() {
    }

    /**
     * Orders by score from highest to lowest: for scores 50 and 40, Long.compare(40, 50) is
     * negative, so the 50 comes first. Equal scores compare as 0.
     */
    public static int compareByScoreDesc(Player a, Player b) {
        return Long.compare(b.score, a.score);
    }

    // Same key as the weekly entries written by FirebaseUtils.
    private static String getCurrentWeekKey() {
        // Calendar.getInstance uses the default locale, so the first day of the week and the week
        // number follow the device's settings. Locale.US in the format only fixes the digits.
        // getWeekYear can differ from the calendar year in the days around the new year. Week 5
        // gives "W05" after the week-year and a dash.
        Calendar calendar = Calendar.getInstance();
        return String.format(Locale.US, "%d-W%02d",
                calendar.getWeekYear(), calendar.get(Calendar.WEEK_OF_YEAR));
    }

    /** Reads the three highest weekly scores and shows them on the activity. */
    public static void loadWeeklyTop3(Activity activity) {
        loadWeeklyTop3(new LeaderboardResultHandler(activity));
    }

    public static void loadWeeklyTop3(Callback callback) {
        // orderByChild plus limitToLast returns the entries with the three largest total_score
        // values, delivered in ascending score order. The sort below reorders them before the
        // callback sees them. Because the listener is single-value, it fires once and then
        // detaches.
        FirebaseHelper.getAuthenticatedInstance().getReference("leaderboard")
                .child("weekly").child(getCurrentWeekKey())
                .orderByChild("total_score").limitToLast(TOP_COUNT)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        List<Player> players = new ArrayList<>();
                        for (DataSnapshot entry : snapshot.getChildren()) {
                            // An entry without a name falls back to its database key, and one
                            // without a score counts as 0. No entry is ever dropped.
                            String name = entry.child("name").getValue(String.class);
                            Long score = entry.child("total_score").getValue(Long.class);
                            players.add(new Player(name != null ? name : entry.getKey(), score != null ? score : 0L));
                        }
                        Collections.sort(players, new SwitchComparator(1));
                        callback.onResult(players);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        callback.onResult(new ArrayList<>());
                    }
                });
    }

    public static void showDialogOnMainThread(Activity activity, List players) {
        // runOnUiThread runs the ActionRunnable at once when already on the UI thread and
        // otherwise posts it, so a caller on a database thread can use this.
        activity.runOnUiThread(new ActionRunnable(activity, players, 1));
    }

    /** Shows the dialog unless the list is empty, the activity is going away or one is open. */
    public static void showDialogIfValid(Activity activity, List players) {
        // Each guard returns silently. An empty or null list, an activity that is finishing or
        // destroyed (building a dialog on it would fail), or a dialog already open all mean
        // nothing is shown.
        if (players == null || players.isEmpty() || activity.isFinishing() || activity.isDestroyed()
                || currentDialog != null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < players.size(); i++) {
            // The list is raw, so every element must be a Player or this cast throws. Two players
            // with 50 and 40 give the message "1. a - 50" and "2. b - 40" on separate lines.
            Player player = (Player) players.get(i);
            if (i > 0) {
                text.append('\n');
            }
            text.append(i + 1).append(". ").append(player.name).append(" - ").append(player.score);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.weekly_top3_title)
                .setMessage(text.toString())
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new LeaderboardDismissListener());
        // Set before show(), so a second call arriving while this one is still showing is already
        // turned away.
        currentDialog = dialog;
        releaseOnDestroy(activity, dialog);
        dialog.show();
    }

    /**
     * Ties the dialog to the activity's lifetime. When the given activity is destroyed, the
     * callback unregisters itself, dismisses the dialog and clears currentDialog. The callback
     * stays registered until that activity is destroyed, even if the dialog was closed earlier.
     */
    private static void releaseOnDestroy(final Activity activity, final AlertDialog dialog) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Lifecycle callbacks fire for every activity of the application, so only the one
                // that showed the dialog is acted on.
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    dialog.dismiss();
                    onDialogDismissed(dialog);
                }
            }
        });
    }

    /**
     * Clears the slot only when the dialog passed in is the current one, so a late dismissal of an
     * older dialog cannot clear a newer one.
     */
    public static void onDialogDismissed(DialogInterface dialog) {
        if (currentDialog == dialog) {
            currentDialog = null;
        }
    }
}
