/*
 * A Runnable that defers one of three static calls, casting its four Object fields in run() to the
 * types the chosen target expects. Kinds 0 and 1 read them as two int arrays, a boolean array and
 * a UsernameChangeCallback. Any other kind reads them as a HashSet, an Activity, a TextView and a
 * String for posting the online count.
 */
package jf.dictionary.ui;

import android.app.Activity;
import android.widget.TextView;

import java.util.HashSet;

public final class DispatchRunnable2
        implements Runnable {
    public final int kind;
    public final Object ids;
    public final Object counts;
    public final Object flags;
    public final Object callback;

    /**
     * The arguments' runtime types must match kind, because run() casts them without checking and
     * a mismatch throws ClassCastException only when run.
     */
    public DispatchRunnable2(int kind, Object ids, Object counts, Object flags, Object callback) {
        this.kind = kind;
        this.ids = ids;
        this.counts = counts;
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                UsernameChangeEverywhereCallback.finishIfLastStep((int[]) this.ids, (int[]) this.counts, (boolean[]) this.flags,
                        (FirebaseUtils.UsernameChangeCallback) this.callback);
                break;
            case 1:
                FirebaseUtils.onDisplayNameCountDone((int[]) this.ids, (int[]) this.counts, (boolean[]) this.flags,
                        (FirebaseUtils.UsernameChangeCallback) this.callback);
                break;
            default:
                OnlineUsersHelper.postFormattedOnlineCount((HashSet) this.ids, (Activity) this.counts,
                        (TextView) this.flags, (String) this.callback);
                break;
        }
    }
}
