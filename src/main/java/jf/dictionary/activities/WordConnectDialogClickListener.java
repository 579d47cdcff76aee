package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Word-connect dialog buttons, kinds 0 to 6: timed mode, free mode, exit confirm, exit cancel,
 * watch ad, decline hint ad, next level. Every kind outside 0 to 6 ends the game from the
 * level-complete dialog.
 */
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
            case 0 -> WordConnectActivity.onTimedModeSelected(activity, dialog, v);
            case 1 -> WordConnectActivity.onFreeModeSelected(activity, dialog, v);
            case 2 -> WordConnectActivity.onExitConfirmed(activity, dialog, v);
            case 3 -> WordConnectActivity.onExitCancelled(activity, dialog, v);
            case 4 -> WordConnectActivity.onWatchAdClicked(activity, dialog, v);
            case 5 -> WordConnectActivity.onHintAdDeclined(activity, dialog, v);
            case 6 -> WordConnectActivity.onNextLevelClicked(activity, dialog, v);
            default -> WordConnectActivity.onLevelCompleteEndGame(activity, dialog, v);
        }
    }
}
