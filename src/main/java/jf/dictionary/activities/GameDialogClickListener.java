/*
 * Routes a click from a scramble game dialog to one of the game's static handlers, passing the
 * game, the dialog and the clicked view. The action index fixed at construction picks the handler:
 * 0 through 8 each map to their own handler, and any other value falls through to the default
 * handler.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Click listener for the scramble game's dialogs; the action index selects the handler.
 */
public final class GameDialogClickListener implements View.OnClickListener {
    public final JFscrambleGame game;
    public final AlertDialog dialog;
    public final int action;

    public GameDialogClickListener(JFscrambleGame game, AlertDialog dialog, int action) {
        this.game = game;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // The indexes are positional, so whoever builds these listeners and this switch must agree
        // on the numbering; renumbering a case would send existing callers to a different handler.
        switch (action) {
            case 0: JFscrambleGame.onRackClick(game, dialog, v); break;
            case 1: JFscrambleGame.onWordSpeedClick(game, dialog, v); break;
            case 2: JFscrambleGame.onTypeSpeedClick(game, dialog, v); break;
            case 3: JFscrambleGame.onTypeFullClick(game, dialog, v); break;
            case 4: JFscrambleGame.onHangmanClick(game, dialog, v); break;
            case 5: JFscrambleGame.onLongestWordClick(game, dialog, v); break;
            case 6: JFscrambleGame.onMostMeaningClick(game, dialog, v); break;
            case 7: JFscrambleGame.onLongestFullClick(game, dialog, v); break;
            case 8: JFscrambleGame.onMostMeaningFullClick(game, dialog, v); break;
            default: JFscrambleGame.onDefaultClick(game, dialog, v); break;
        }
    }
}
