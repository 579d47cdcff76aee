/*
 * Runnable with an untyped target that calls either JFmain.ExampleRevealListener.fadeInAiButtons
 * or JFmain.runDeferred, depending on mode.
 */
package jf.dictionary.fragments;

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
            // Mode 0 needs a JFmain.ExampleRevealListener target; any other mode casts target to JFmain.
            case 0:
                JFmain.ExampleRevealListener.fadeInAiButtons((JFmain.ExampleRevealListener)this.target);
                return;
        }
        // A non-zero mode built with a target that is not a JFmain throws ClassCastException here
        // when run.
        JFmain.runDeferred((JFmain)this.target);
    }
}
