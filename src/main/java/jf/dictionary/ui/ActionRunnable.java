/*
 * Carries one of two deferred UI actions as a Runnable, chosen by kind: kind 0 shows the offline
 * presence state, and any other kind shows the weekly leaderboard dialog.
 */
package jf.dictionary.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.List;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object argument;

    /**
     * KeyEvent.Callback fits both receivers because View and Activity both implement it; run casts
     * it back to TextView or Activity according to kind.
     */
    public final KeyEvent.Callback receiver;

    public ActionRunnable(KeyEvent.Callback callback, Object argument, int kind) {
        this.kind = kind;
        this.receiver = callback;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GamePresenceHelper.LiveCountListener.showOfflineCount((TextView) this.receiver, (GamePresenceHelper.CountUpdateListener) this.argument);
                return;
            default:
                WeeklyLeaderboardHelper.showDialogIfValid((Activity) this.receiver, (List) this.argument);
                return;
        }
    }
}
