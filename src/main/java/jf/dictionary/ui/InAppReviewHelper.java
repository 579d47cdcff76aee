package jf.dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Helper class to manage Google Play In-App Review functionality.
 * Shows review dialog with throttling:
 * - Minimum 30 days between review prompts
 * - Minimum 5 game completions
 */
public class InAppReviewHelper {
    private static final String TAG = "InAppReviewHelper";

    // Throttling constants
    private static final long MIN_DAYS_BETWEEN_PROMPTS = 30L;
    private static final int MIN_GAME_COMPLETIONS = 5;
    /**
     * The long suffix makes the whole product long arithmetic: 86,400,000 ms per day.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;

    /**
     * Launches the In-App Review flow.
     *
     * @param activity The activity to launch the review flow from
     */
    public static void launchReviewFlow(final Activity activity) {
        // A finishing activity cannot host the review dialog, so the request is skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Prefer the application context
        Context appContext = activity.getApplicationContext();
        if (appContext == null) {
            // Falls back to the activity itself only if no application context is returned.
            appContext = activity;
        }

        // Create the ReviewManager with the application context
        ReviewManager reviewManager = ReviewManagerFactory.create(appContext);

        // Request review info
        com.google.android.gms.tasks.Task<ReviewInfo> request =
                reviewManager.requestReviewFlow();

        // Store activity for inner class
        final Activity finalActivity = activity;
        final ReviewManager finalManager = reviewManager;

        // The listener holds the activity until the request completes.
        request.addOnCompleteListener(task -> onReviewInfoReceived(finalManager, finalActivity, task));
    }

    /**
     * Runs when the review info request completes: on success it launches the review flow.
     */
    static void onReviewInfoReceived(ReviewManager finalManager, Activity finalActivity,
                                     com.google.android.gms.tasks.Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // Review info received - show the review flow
            ReviewInfo reviewInfo = task.getResult();

            // Launch the review flow
            com.google.android.gms.tasks.Task<Void> flow =
                    finalManager.launchReviewFlow(finalActivity, reviewInfo);

            // Runs on success or failure of the flow; Play gives no signal of whether a review
            // was actually left, so every launch counts as shown.
            flow.addOnCompleteListener(flowTask -> onReviewFlowFinished(finalActivity, flowTask));
        } else {
            // A failed request is dropped without retry, and the shown time is not updated, so
            // the next check may try again.
            task.getException();
        }
    }

    /**
     * Runs when the review flow task completes, whether it succeeded or not.
     */
    static void onReviewFlowFinished(Activity finalActivity, com.google.android.gms.tasks.Task<?> flowTask) {
        // Update last shown time after review flow is triggered
        updateReviewShownTime(finalActivity);
    }

    /**
     * Launches the review flow if the user hasn't reviewed recently
     * and has completed enough games.
     *
     * @param activity The activity context
     * @return true if review was shown, false otherwise
     */
    public static boolean tryShowReview(Activity activity) {
        if (shouldShowReviewDialog(activity)) {
            launchReviewFlow(activity);
            // True only means the flow was requested; the dialog itself may not appear.
            return true;
        }
        return false;
    }

    /**
     * Checks if enough time has passed since the last review prompt
     * and user has completed enough games.
     *
     * @param context Application context
     * @return true if review dialog should be shown
     */
    public static boolean shouldShowReviewDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);

        long lastReviewTime = prefs.getLong("review_last_shown_time", 0);
        int gameCompletions = prefs.getInt("review_game_completions", 0);

        // Check time threshold
        long currentTime = System.currentTimeMillis();
        // Integer division truncates: 29.9 days counts as 29, still below the threshold.
        long daysSinceLastReview = (currentTime - lastReviewTime) / MILLIS_PER_DAY;
        // A stored time of 0 means never shown, so the time check passes on first use.
        boolean timeThresholdMet = lastReviewTime == 0 || daysSinceLastReview >= MIN_DAYS_BETWEEN_PROMPTS;

        // Check game completion threshold
        boolean completionThresholdMet = gameCompletions >= MIN_GAME_COMPLETIONS;

        return timeThresholdMet && completionThresholdMet;
    }

    /**
     * Records that a game has been completed.
     *
     * @param context Application context
     */
    public static void recordGameCompletion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        int completions = prefs.getInt("review_game_completions", 0);
        // Read and write are separate steps, so two concurrent calls can lose one increment.
        prefs.edit().putInt("review_game_completions", completions + 1).apply();
    }

    /**
     * Records that the user achieved a perfect score.
     *
     * @param context Application context
     */
    public static void recordPerfectScore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        // Tracked but not used by shouldShowReviewDialog.
        int perfectScores = prefs.getInt("review_perfect_scores", 0);
        prefs.edit().putInt("review_perfect_scores", perfectScores + 1).apply();
    }

    /**
     * Updates the last shown time and resets game completions.
     *
     * @param context Application context
     */
    private static void updateReviewShownTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("review_last_shown_time", System.currentTimeMillis());
        // Resetting to 0 means five more games are needed before the next prompt, on top of the
        // 30-day wait.
        editor.putInt("review_game_completions", 0); // Reset completions after showing review
        editor.apply();
    }

    /**
     * Resets all review-related data.
     *
     * @param context Application context
     */
    public static void resetReviewData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("review_last_shown_time");
        editor.remove("review_game_completions");
        editor.remove("review_perfect_scores");
        editor.apply();
    }
}
