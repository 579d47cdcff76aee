/*
 * Wraps one of three deferred UI actions as a Runnable. The int action picks both the helper that
 * runs and the type the stored callback is cast to, so the object passed in must match that
 * action.
 */
package jf.dictionary.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Runs a deferred UI action on the given view or activity, chosen by action. */
public final class CallbackDispatcher implements Runnable {
    public final int action;
    public final KeyEvent.Callback callback;

    public CallbackDispatcher(KeyEvent.Callback callback, int action) { this.action = action; this.callback = callback; }

    @Override
    public final void run() {
        // Action 0 needs a TextView and 1 an AppCompatActivity. Any other value falls to the
        // default, which needs an Activity. A mismatched callback makes run throw
        // ClassCastException.
        switch (action) {
            case 0: PresenceChildListener.setOfflineText((TextView) callback); return;
            case 1: BannerManager.clearDiskCache((AppCompatActivity) callback); return;
            default: WeeklyLeaderboardHelper.loadWeeklyTop3((Activity) callback); return;
        }
    }
}
