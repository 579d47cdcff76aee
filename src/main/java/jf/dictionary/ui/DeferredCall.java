package jf.dictionary.ui;

import android.widget.TextView;

import androidx.profileinstaller.DeviceProfileWriter;

import java.io.Serializable;

/** Deferred call for OnlineUsersHelper.setFormattedOnlineCountText (mode 0) or a DeviceProfileWriter result (mode 1). */
public final class DeferredCall implements Runnable {
    public final int mode;
    public final Object target;
    public final Serializable payload;
    public final int value;

    public DeferredCall(TextView target, String text, int count) {
        this.mode = 0; this.target = target; this.payload = text; this.value = count;
    }

    public DeferredCall(DeviceProfileWriter writer, int code, Serializable data) {
        this.mode = 1; this.target = writer; this.value = code; this.payload = data;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Mode 0 always holds a TextView target and String payload, as set by the first
                // constructor.
                OnlineUsersHelper.setFormattedOnlineCountText((TextView) target, (String) payload, value);
                return;
            default:
                // Mode 1 always holds a DeviceProfileWriter target, set by the second constructor;
                // the casts rely on each mode being paired with its own constructor.
                DeviceProfileWriter.a((DeviceProfileWriter) target, value, payload);
                return;
        }
    }
}
