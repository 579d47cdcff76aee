/*
 * Carries an AlertDialog and a Runnable into one of two WordConnectActivity methods:
 * onIncreaseScoreAccepted for kind 0, and onIncreaseScoreDeclined otherwise. This lets two buttons
 * share the same dialog and follow-up action.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class WordConnectDialogActionClickListener implements View.OnClickListener {
    public final WordConnectActivity activity;
    public final AlertDialog dialog;
    /**
     * Not invoked here; it is only passed along to whichever method kind selects.
     */
    public final Runnable action;
    public final int kind;

    public WordConnectDialogActionClickListener(
            WordConnectActivity activity,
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
            case 0 -> activity.onIncreaseScoreAccepted(
                    dialog,
                    action,
                    v
            );
            default -> activity.onIncreaseScoreDeclined(
                    dialog,
                    action,
                    v
            );
        }
    }
}
