/*
 * Holds the inputs of one username migration fetch: five strings, a database reference, a
 * UsernameChangeRunnable, a flag array and the callback. It forwards them with the completed task
 * to the all-time or monthly fetch handler in FirebaseUtils. The handler also receives the
 * runnable, which wraps onUsernameMigrationPartDone with its own captured state, so the handler
 * has a way to invoke that step.
 */
package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

/** Forwards task completions to the migration fetch handler picked by {@code kind}. */
public final class UsernameChangeTaskListener
        implements com.google.android.gms.tasks.OnCompleteListener {
    public final int kind;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final String fifth;
    public final DatabaseReference reference;
    /**
     * Named task, but it holds a UsernameChangeRunnable, not a Task. The Task parameter of
     * onComplete shadows this field, so this.task is needed to reach it there.
     */
    public final UsernameChangeRunnable task;
    public final boolean[] flags;
    public final FirebaseUtils.UsernameChangeCallback callback;

    public UsernameChangeTaskListener(String first, String second, String third, String fourth, String fifth, DatabaseReference reference,
            UsernameChangeRunnable runnable, boolean[] flags, FirebaseUtils.UsernameChangeCallback callback, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.reference = reference;
        this.task = runnable;
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        // 0 picks the all-time fetch handler. Any other value picks the monthly one.
        switch (this.kind) {
            case 0: {
                FirebaseUtils.onAlltimeMigrationFetched(this.first, this.second, this.third, this.fourth, this.fifth, this.reference, this.task,
                        this.flags, this.callback, task);
                break;
            }
            default: {
                FirebaseUtils.onMonthlyMigrationFetched(this.first, this.second, this.third, this.fourth, this.fifth, this.reference, this.task,
                        this.flags, this.callback, task);
                break;
            }
        }
    }
}
