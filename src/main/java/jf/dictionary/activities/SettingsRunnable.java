/*
 * Runs one of two JFsetting sync steps: action 0 calls runSyncCompleteNavigate, and any other
 * value calls runSyncStarted. This is the reverse of SettingsTaskRunnable's mapping.
 */
package jf.dictionary.activities;

/**
 * Runnable for JFsetting; the action selects the step to run.
 */
public final class SettingsRunnable implements Runnable {

    public final int action;

    public final JFsetting owner;

    public SettingsRunnable(JFsetting jFsetting, int i) {
        this.action = i;
        this.owner = jFsetting;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                JFsetting.runSyncCompleteNavigate(owner);
                return;
            default:
                JFsetting.runSyncStarted(owner);
                return;
        }
    }
}
