/*
 * Lets four dialog buttons share one listener class. The stored AlertDialog and the clicked view
 * go to timedModeClick or untimedModeClick for kinds 0 and 1, to confirmExitClick for 2, and to
 * exitCancelClick for every other value.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class WordSearchDialogClickListener implements View.OnClickListener {
    public final WordSearchActivity activity;
    public final AlertDialog dialog;
    public final int kind;

    public WordSearchDialogClickListener(
            WordSearchActivity activity,
            AlertDialog dialog,
            int kind
    ) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> activity.timedModeClick(dialog, v);
            case 1 -> activity.untimedModeClick(dialog, v);
            case 2 -> activity.confirmExitClick(dialog, v);
            default -> activity.exitCancelClick(dialog, v);
        }
    }
}
