/*
 * Closes a dialog on click, with kind choosing between the fullscreen handler and the ordinary one
 * in NewsViewHolder.
 */
package jf.dictionary.adapter;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;

    /**
     * Arguments come in the order dialog, kind. Kind 0 takes the fullscreen path and every other
     * value takes the ordinary one.
     */
    public DialogDismissListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                NewsAdapter.NewsViewHolder.dismissFullscreenDialog(this.dialog, v);
                return;
            default:
                NewsAdapter.NewsViewHolder.dismissDialog(this.dialog, v);
                return;
        }
    }
}
