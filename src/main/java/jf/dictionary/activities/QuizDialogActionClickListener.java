/*
 * Connects a dialog button to one of two JFQuizActivity methods, handing over the dialog, a
 * Runnable captured at construction and the clicked view. Kind 0 calls handleIncreaseScoreClick,
 * and any other value calls skipRewardedAd.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class QuizDialogActionClickListener implements View.OnClickListener {
    public final JFQuizActivity activity;
    public final AlertDialog dialog;
    /**
     * Stored without being run here; whether and when it executes is up to the activity method
     * that receives it.
     */
    public final Runnable action;
    public final int kind;

    public QuizDialogActionClickListener(
            JFQuizActivity activity,
            AlertDialog dialog,
            Runnable action,
            int kind
    ) {
        this.activity = activity;
        this.dialog = dialog;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> activity.handleIncreaseScoreClick(
                    dialog,
                    action,
                    v
            );
            default -> activity.skipRewardedAd(
                    dialog,
                    action,
                    v
            );
        }
    }
}
