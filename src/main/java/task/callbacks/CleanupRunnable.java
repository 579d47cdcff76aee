/*
 * Runnable that calls one of two static no-argument methods, chosen by the kind fixed at
 * construction.
 */
package task.callbacks;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.google.common.cache.RemovalListeners;

public final class CleanupRunnable implements Runnable {
    public final int kind;

    public CleanupRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 0 selects AlarmManagerSchedulerBroadcastReceiver.a, and any other value selects
        // RemovalListeners.a.
        switch (this.kind) {
            case 0:
                AlarmManagerSchedulerBroadcastReceiver.a();
                break;
            default:
                RemovalListeners.a();
                break;
        }
    }
}
