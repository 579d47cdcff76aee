/*
 * Forwards a dialog button click to the scramble game along with the dialog, a callback runnable
 * and the clicked view. Action 0 calls the primary handler; every other value, including
 * negatives, calls the secondary one.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Click listener with a callback for the scramble game's dialogs; the action index selects the handler.
 */
public final class GameDialogCallbackClickListener implements View.OnClickListener {
    public final JFscrambleGame game;
    public final AlertDialog dialog;
    public final Runnable callback;
    public final int action;

    public GameDialogCallbackClickListener(JFscrambleGame game, AlertDialog dialog, Runnable callback, int action) {
        this.game = game;
        this.dialog = dialog;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: game.onCallbackPrimaryClick(dialog, callback, v); break;
            default: game.onCallbackSecondaryClick(dialog, callback, v); break;
        }
    }
}
