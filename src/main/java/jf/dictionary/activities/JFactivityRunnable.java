/*
 * Wraps one of four static JFactivity steps as a Runnable so it can be posted or scheduled. Kind
 * selects the step, and any value outside 0 to 2 runs checkUpdateSilently.
 */
package jf.dictionary.activities;

public final class JFactivityRunnable implements Runnable {
    public final JFactivity activity;
    public final int kind;

    public JFactivityRunnable(JFactivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> JFactivity.showNewsFragment(activity);
            case 1 -> JFactivity.initDatabase(activity);
            case 2 -> JFactivity.registerInstallListener(activity);
            default -> JFactivity.checkUpdateSilently(activity);
        }
    }
}
