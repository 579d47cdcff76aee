/*
 * Defers one of two activity steps as a Runnable: mode 0 reports a sync result to JFsetting with a
 * success flag and player name, and mode 1 asks JFactivity to fetch update configuration with a
 * Handler and a flag for showing the no-update case.
 */
package jf.dictionary.activities;

import android.os.Handler;

/**
 * Runnable shared by JFsetting and JFactivity.
 *
 * Modes:
 * 0 - (JFsetting, boolean, String)
 * 1 - (JFactivity, Handler, boolean)
 */
public final class ActivityRunnable implements Runnable {

    public final int mode;
    public final Object target;
    public final Object extra;
    public final boolean flag;

    public ActivityRunnable(JFactivity base, Handler handler, boolean showNoUpdate) {
        this.mode = 1;
        this.target = base;
        this.extra = handler;
        this.flag = showNoUpdate;
    }

    public ActivityRunnable(JFsetting sync, boolean success, String playerName) {
        this.mode = 0;
        this.target = sync;
        this.flag = success;
        this.extra = playerName;
    }

    @Override
    public final void run() {
        // The constructor used fixes mode, so target and extra always hold the types cast in the
        // matching branch.
        switch (mode) {
            case 0:
                JFsetting.runSyncCompleteWithResult((JFsetting) target, flag, (String) extra);
                return;
            default:
                JFactivity.fetchUpdateConfig((JFactivity) target,
                        (Handler) extra, flag);
                return;
        }
    }
}
