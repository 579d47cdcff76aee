/*
 * Posts one of two static calls as a Runnable, storing its arguments in loosely typed fields that
 * run() casts back according to mode.
 */
package jf.dictionary.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;

/*
 * Mode 0 loads a banner through BannerManager, any other mode shows the
 * online user count through OnlineUsersHelper.
 */
public final class DispatchRunnable implements Runnable {
    public final int mode;
    /**
     * These three fields change meaning with mode. Mode 0 needs an AppCompatActivity, an ImageView
     * and a String; other modes need a HashSet, an Activity and a TextView. A mismatch throws
     * ClassCastException only when run() executes.
     */
    public final Object source;
    public final KeyEvent.Callback component;
    public final Object payload;

    /**
     * Parameter order is mode, component, source, payload, unlike the field order.
     */
    public DispatchRunnable(int mode, KeyEvent.Callback component, Object source, Object payload) {
        this.mode = mode;
        this.source = source;
        this.component = component;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BannerManager.loadBannerIfAlive((AppCompatActivity) this.source, (ImageView) this.component, (String) this.payload);
                return;
            default:
                OnlineUsersHelper.postOnlineCount((HashSet) this.source, (Activity) this.component, (TextView) this.payload);
                return;
        }
    }
}
