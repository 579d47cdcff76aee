/*
 * Sends a dialog cancel to a static handler chosen by kind. Kinds 0 and 1 go to two different
 * WordConnectActivity handlers, and any other value goes to WordSearchActivity; the cancelled
 * dialog is passed through as received.
 */
package jf.dictionary.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final AppCompatActivity activity;
    public final int kind;

    public CancelDialogListener(AppCompatActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The field is typed only as AppCompatActivity, so the casts below enforce the required
        // subclass and throw if kind and activity disagree.
        switch (kind) {
            case 0 -> WordConnectActivity.onExitDialogCancelled(
                    (WordConnectActivity) activity,
                    dialog
            );
            case 1 -> WordConnectActivity.onHintDialogCancelled(
                    (WordConnectActivity) activity,
                    dialog
            );
            default -> WordSearchActivity.onExitDialogCancel(
                    (WordSearchActivity) activity,
                    dialog
            );
        }
    }
}
