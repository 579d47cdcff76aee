/*
 * Carries a follow-up Runnable and a DeleteErrorCallback into the completion of a delete task, so
 * one class serves two FirebaseUtils handlers.
 */
package jf.dictionary.ui;

/** Forwards task completions to the delete handler picked by {@code kind}. */
public final class DeleteErrorTaskListener
        implements com.google.android.gms.tasks.OnCompleteListener {
    /**
     * 0 selects onLegacyKeyDeleted. Every other value, not only 1, goes to runAfterCategoryDelete.
     */
    public final int kind;
    public final Runnable action;
    public final FirebaseUtils.DeleteErrorCallback callback;

    public DeleteErrorTaskListener(Runnable action, FirebaseUtils.DeleteErrorCallback callback, int kind) {
        this.kind = kind;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        switch (this.kind) {
            case 0:
                FirebaseUtils.onLegacyKeyDeleted(this.action, this.callback, task);
                break;
            default:
                FirebaseUtils.runAfterCategoryDelete(this.action, this.callback, task);
                break;
        }
    }
}
