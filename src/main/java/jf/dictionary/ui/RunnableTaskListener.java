/*
 * Pairs a follow-up Runnable with a completed task and passes both to FirebaseUtils. Kind 0 goes
 * to runAfterMonthlyTask, 1 to runAfterAlltimeTask, and every other value to runAfterTask.
 */
package jf.dictionary.ui;

/** Forwards task completions, with a follow-up runnable, to the handler picked by {@code kind}. */
public final class RunnableTaskListener implements com.google.android.gms.tasks.OnCompleteListener {
    public final int kind;
    public final Runnable action;

    public RunnableTaskListener(Runnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        switch (this.kind) {
            case 0:
                FirebaseUtils.runAfterMonthlyTask(this.action, task);
                break;
            case 1:
                FirebaseUtils.runAfterAlltimeTask(this.action, task);
                break;
            default:
                FirebaseUtils.runAfterTask(this.action, task);
                break;
        }
    }
}
