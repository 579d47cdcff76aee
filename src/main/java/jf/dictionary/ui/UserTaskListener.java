/*
 * Carries a DispatchRunnable2 into a display-name task's completion. Kind 0 sends it with the task
 * to onDisplayNameUpdateDone, and any other kind sends it to onDisplayNameWritten.
 */
package jf.dictionary.ui;

public final class UserTaskListener implements com.google.android.gms.tasks.OnCompleteListener {
    public final int kind;
    public final DispatchRunnable2 user;

    public UserTaskListener(DispatchRunnable2 user, int kind) {
        this.kind = kind;
        this.user = user;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (this.kind == 0) {
            FirebaseUtils.onDisplayNameUpdateDone(this.user, task);
        } else {
            FirebaseUtils.onDisplayNameWritten(this.user, task);
        }
    }
}
