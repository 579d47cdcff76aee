/*
 * Captures a target, a boolean and a kind so the call can be handed to anything that accepts a
 * Runnable and executed later. run switches on kind and passes the boolean, unchanged, to a static
 * method of the target's class.
 */
package jf.dictionary.activities;

/**
 * Deferred call that carries one boolean result. Kind 0 expects JFactivity, 1 JFsetting, 2
 * JFactivity, and any other value WordSearchActivity.
 */
public final class BooleanRunnable implements Runnable {
    public final Object target;
    public final boolean value;
    public final int kind;

    public BooleanRunnable(Object target, boolean value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The target is cast here, at run time, not in the constructor. A target of the wrong type
        // is therefore only detected when the runnable executes.
        switch (kind) {
            case 0 -> JFactivity.notifyPurchaseStatus(
                    (JFactivity) target,
                    value
            );
            case 1 -> JFsetting.runSyncCompleteWithResult(
                    (JFsetting) target,
                    value
            );
            case 2 -> JFactivity.proceedUpdateCheck((JFactivity) target, value);
            default -> WordSearchActivity.submitGameResult(
                    (WordSearchActivity) target,
                    value
            );
        }
    }
}
