/*
 * Joins an AlertDialog and a Runnable to one of two WordSearchActivity methods:
 * watchAdForScoreClick for kind 0, and noThanksClick otherwise. This lets two buttons of one
 * dialog share a single follow-up action.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class WordSearchDialogActionClickListener implements View.OnClickListener {
    public final WordSearchActivity activity;
    public final AlertDialog dialog;
    /**
     * Held and passed on untouched; this class never runs it.
     */
    public final Runnable action;
    public final int kind;

    public WordSearchDialogActionClickListener(
            WordSearchActivity activity,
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
            case 0 -> activity.watchAdForScoreClick(
                    dialog,
                    action,
                    v
            );
            default -> activity.noThanksClick(
                    dialog,
                    action,
                    v
            );
        }
    }
}
