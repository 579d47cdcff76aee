package jf.dictionary.activities;

/**
 * Runnable for JFsetting$5$1; the action selects the step to run.
 */
public final class SettingsTaskRunnable implements Runnable {

    public final int action;

    public final JFsetting$5$1 owner;

    /**
     * i picks the step: 0 sync started, anything else navigate after completion, the reverse of
     * SettingsRunnable.
     */
    public SettingsTaskRunnable(JFsetting$5$1 jFsetting$5$1, int i) {
        this.action = i;
        this.owner = jFsetting$5$1;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                JFsetting$5$1.runSyncStarted(owner);
                return;
            // Every nonzero action value runs the navigate step.
            default:
                JFsetting$5$1.runSyncCompleteNavigate(owner);
                return;
        }
    }
}
