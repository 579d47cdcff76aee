/*
 * Bridges four callback interfaces to static handlers on activity classes, so one object type can
 * be given to a migration job, a presence counter and Play tasks. Each callback casts owner to the
 * class it expects: JFsetting for a migration result, the game activity chosen by action for a
 * count update, any Activity for a completed task, and JFactivity for a successful task, whose
 * result must be an AppUpdateInfo. A mismatched owner is not caught at construction; it throws
 * ClassCastException only when that callback fires.
 */
package jf.dictionary.activities;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;

import jf.dictionary.sync.MigrationManager;
import jf.dictionary.ui.GamePresenceHelper;

/**
 * Unified MigrationManager.MigrationCallback, GamePresenceHelper.CountUpdateListener,
 * OnCompleteListener and OnSuccessListener implementation.
 *
 * onCountUpdated dispatches on the action:
 *   1 - JFQuizActivity
 *   4 - JFscrambleGame
 *   other - WordSearchActivity
 */
public final class ActivityCallbacks implements
        MigrationManager.MigrationCallback,
        GamePresenceHelper.CountUpdateListener,
        OnCompleteListener,
        OnSuccessListener {

    /**
     * Only onCountUpdated reads this; the migration, completion and success callbacks ignore it.
     */
    public final int action;

    public final Object owner;

    public ActivityCallbacks(Object owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    // --- MigrationCallback ---
    @Override
    public void onMigrationResult(boolean success, boolean migrated, String playerName) {
        // action is ignored here; owner must be a JFsetting.
        JFsetting.runSuccessSync((JFsetting) owner,
                success, migrated, playerName);
    }

    // --- CountUpdateListener ---
    @Override
    public void onCountUpdated(int online) {
        // Any action other than 1 or 4, including 0 and negative values, sends the count to
        // WordSearchActivity, so owner must then be a WordSearchActivity.
        switch (action) {
            case 1:
                JFQuizActivity.showPlayersSubtitle((JFQuizActivity) owner, online);
                return;
            case 4:
                JFscrambleGame.updateOnlinePlayers((JFscrambleGame) owner, online);
                return;
            default:
                WordSearchActivity.updateOnlinePlayers((WordSearchActivity) owner, online);
                return;
        }
    }

    // --- OnCompleteListener ---
    @Override
    public void onComplete(Task task) {
        JFactivity.showRateFailureToast((Activity) owner, task);
    }

    // --- OnSuccessListener ---
    @Override
    public void onSuccess(Object result) {
        JFactivity.resumeInstallingUpdate((JFactivity) owner,
                (AppUpdateInfo) result);
    }
}
