package jf.dictionary.activities;

/**
 * Runnable for JFsetting$3; the action selects the step to run.
 */
public final class SettingsRunnable implements Runnable {

    public final int action;

    public final JFsetting$3 owner;

    /**
     * i picks the step: 0 navigates once sync is complete, anything else runs the sync-started
     * step.
     */
    public SettingsRunnable(JFsetting$3 jFsetting$3, int i) {
        this.action = i;
        this.owner = jFsetting$3;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                JFsetting$3.runSyncCompleteNavigate(owner);
                return;
            // Every nonzero action value runs the sync-started step.
            default:
                JFsetting$3.runSyncStarted(owner);
                return;
        }
    }
}
