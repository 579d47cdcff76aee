/*
 * Carries an activity and a SQLiteOpenHelper into a dialog click so a confirmed clear reaches the
 * matching screen. Kind 0 forwards to JFHistory with a HistoryHandler, and any other kind forwards
 * to JFfavorites with a FavoritesHandler.
 */
package jf.dictionary.activities;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;

import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.adapter.HistoryHandler;

public final class DatabaseDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseDrawerActivity activity;
    /**
     * Held as the common base type and narrowed in each branch, so the helper must match the
     * branch's handler class as well as the activity.
     */
    public final SQLiteOpenHelper helper;
    public final int kind;

    public DatabaseDialogClickListener(
            BaseDrawerActivity activity,
            SQLiteOpenHelper helper,
            int kind
    ) {
        this.activity = activity;
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the pressed button index are forwarded as received; no button filtering
        // happens here.
        switch (kind) {
            case 0 -> JFHistory.onClearHistoryConfirmed(
                    (JFHistory) activity,
                    (HistoryHandler) helper,
                    dialog,
                    which
            );
            default -> JFfavorites.clearFavoritesConfirmed(
                    (JFfavorites) activity,
                    (FavoritesHandler) helper,
                    dialog,
                    which
            );
        }
    }
}
