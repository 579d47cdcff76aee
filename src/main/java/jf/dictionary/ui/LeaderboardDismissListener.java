/*
 * Passes each dismiss event to WeeklyLeaderboardHelper.onDialogDismissed, along with the dismissed
 * dialog.
 */
package jf.dictionary.ui;

import android.content.DialogInterface;

// Listener de cierre del diálogo
public final class LeaderboardDismissListener implements DialogInterface.OnDismissListener{
    @Override
    public final void onDismiss(DialogInterface dialog) {
        WeeklyLeaderboardHelper.onDialogDismissed(dialog);
    }
}
