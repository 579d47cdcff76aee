/*
 * Passes a Task result to one of three static FirebaseUtils migration handlers chosen by mode. The
 * database reference, completion Runnable, flag array and callback held since construction go with
 * it.
 */
package jf.dictionary.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;

/*
 * Completion listener for username change steps, dispatched by mode.
 */
public final class UsernameChangeListener implements OnCompleteListener {
    public final int mode;
    public final FirebaseUtils.UsernameChangeCallback callback;
    public final DatabaseReference databaseRef;
    /**
     * Stored by reference, so every listener built over the same array gives the handlers that one
     * array.
     */
    public final boolean[] flags;
    public final Runnable onDone;

    /**
     * Mode comes last here, though it is the first field declared.
     */
    public UsernameChangeListener(DatabaseReference databaseRef, Runnable onDone, boolean[] flags, FirebaseUtils.UsernameChangeCallback callback, int mode) {
        this.mode = mode;
        this.databaseRef = databaseRef;
        this.onDone = onDone;
        this.flags = flags;
        this.callback = callback;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        // Mode 2 and every value other than 0 and 1 reach onAlltimeMigrationResult.
        switch (this.mode) {
            case 0:
                FirebaseUtils.onWeeklyMigrationResult(this.databaseRef, this.onDone, this.flags, this.callback, task);
                return;
            case 1:
                FirebaseUtils.onMonthlyMigrationResult(this.databaseRef, this.onDone, this.flags, this.callback, task);
                return;
            default:
                FirebaseUtils.onAlltimeMigrationResult(this.databaseRef, this.onDone, this.flags, this.callback, task);
                return;
        }
    }
}
