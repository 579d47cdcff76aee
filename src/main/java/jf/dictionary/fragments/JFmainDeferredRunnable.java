package jf.dictionary.fragments;

/**
 * Deferred Runnable whose target type depends on mode.
 */
public final class JFmainDeferredRunnable implements Runnable {
    public final Object target;

    public final int mode;

    public JFmainDeferredRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Mode 0 needs a JFmain$21$1 target; any other mode casts target to JFmain.
            case 0:
                JFmain$21$1.fadeInAiButtons((JFmain$21$1)this.target);
                return;
        }
        JFmain.runDeferred((JFmain)this.target);
    }
}
