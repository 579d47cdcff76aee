/*
 * Serves eight WordConnectActivity dialog buttons with one class. Each instance holds its
 * AlertDialog and a kind, and on click forwards the dialog and the clicked view to the instance
 * method kind selects. These cover mode choice, exit confirmation, the hint ad choice and level
 * completion.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class WordConnectDialogClickListener implements View.OnClickListener {
    public final WordConnectActivity activity;
    public final AlertDialog dialog;
    public final int kind;

    public WordConnectDialogClickListener(
            WordConnectActivity activity,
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
            case 0 -> activity.onTimedModeSelected(dialog, v);
            case 1 -> activity.onFreeModeSelected(dialog, v);
            case 2 -> activity.onExitConfirmed(dialog, v);
            case 3 -> activity.onExitCancelled(dialog, v);
            case 4 -> activity.onWatchAdClicked(dialog, v);
            case 5 -> activity.onHintAdDeclined(dialog, v);
            case 6 -> activity.onNextLevelClicked(dialog, v);
            // Kind 7 and every unlisted value, including negatives, reach onLevelCompleteEndGame.
            default -> activity.onLevelCompleteEndGame(dialog, v);
        }
    }
}
