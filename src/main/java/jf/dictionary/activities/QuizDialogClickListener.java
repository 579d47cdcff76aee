/*
 * Lets one listener class serve six dialog buttons of JFQuizActivity. Each instance holds an
 * AlertDialog and forwards it, with the clicked view, to the instance method selected by kind.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class QuizDialogClickListener implements View.OnClickListener {
    public final JFQuizActivity activity;
    public final AlertDialog dialog;
    public final int kind;

    public QuizDialogClickListener(
            JFQuizActivity activity,
            AlertDialog dialog,
            int kind
    ) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0 -> activity.confirmRestart(dialog, view);
            case 1 -> activity.startTimedGame(dialog, view);
            case 2 -> activity.startUntimedGame(dialog, view);
            case 3 -> activity.cancelRestartDialog(dialog, view);
            case 4 -> activity.confirmExit(dialog, view);
            // Kind 5 and any unmatched value, including negatives, fall through to cancelExit.
            default -> activity.cancelExit(dialog, view);
        }
    }
}
