/*
 * Captures a TextView, a text and a count so that OnlineUsersHelper.applyFormattedOnlineCountText
 * runs with them later, when run is called.
 */
package jf.dictionary.ui;

import android.widget.TextView;

import java.io.Serializable;

/** Deferred call for OnlineUsersHelper.setFormattedOnlineCountText (mode 0). */
public final class DeferredCall implements Runnable {
    public final int mode;
    public final Object target;
    public final Serializable payload;
    public final int value;

    public DeferredCall(TextView target, String text, int count) {
        this.mode = 0; this.target = target; this.payload = text; this.value = count;
    }

    @Override
    public final void run() {
        // The only constructor sets mode to 0, so case 0 is always taken. The text is stored as a
        // Serializable and cast back to String here.
        switch (mode) {
            case 0:
                OnlineUsersHelper.applyFormattedOnlineCountText((TextView) target, (String) payload, value);
                return;
        }
    }
}
