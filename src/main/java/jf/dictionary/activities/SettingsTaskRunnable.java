/*
 * Runs one of two JFsetting sync steps: action 0 calls runSyncStarted, and any other value calls
 * runSyncCompleteNavigate. This is opposite to SettingsRunnable, so the class chosen decides what
 * 0 means.
 */
package jf.dictionary.activities;

/**
 * Runnable for JFsetting; the action selects the step to run.
 */
public final class SettingsTaskRunnable implements Runnable {

    public final int action;

    public final JFsetting owner;

    public SettingsTaskRunnable(JFsetting jFsetting, int i) {
        this.action = i;
        this.owner = jFsetting;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                JFsetting.runSyncStarted(owner);
                return;
            default:
                JFsetting.runSyncCompleteNavigate(owner);
                return;
        }
    }
}
