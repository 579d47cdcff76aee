/*
 * Holds no activity or data, only a kind. It forwards the dialog and the pressed button to
 * JFHistory.dismissDialog for kind 0, or to JFfavorites.dismissDialog for anything else.
 */
package jf.dictionary.activities;

import android.content.DialogInterface;

public final class SimpleDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public SimpleDialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0 -> JFHistory.dismissDialog(dialog, which);
            default -> JFfavorites.dismissDialog(dialog, which);
        }
    }
}
