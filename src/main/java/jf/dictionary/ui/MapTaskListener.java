/*
 * Captures the state of a username migration step: a follow-up Runnable, two database references,
 * a HashMap, a flag array and the UsernameChangeCallback. It hands that state with the finished
 * task to one of three FirebaseUtils migration handlers. Each handler receives the same seven
 * arguments in the same order. The map and flags are held by reference, so a handler's changes to
 * them are visible to any other listener built with the same objects.
 */
package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;

/** Forwards task completions to the migration handler picked by {@code kind}. */
public final class MapTaskListener implements com.google.android.gms.tasks.OnCompleteListener {
    /**
     * 0 picks the weekly migration handler and 1 the fallback. Any other value picks the
     * write-result handler.
     */
    public final int kind;
    public final Runnable action;
    public final DatabaseReference reference;
    public final HashMap map;
    public final DatabaseReference secondRef;
    public final boolean[] flags;
    public final FirebaseUtils.UsernameChangeCallback callback;

    public MapTaskListener(Runnable action, DatabaseReference reference, HashMap map, DatabaseReference secondRef, boolean[] flags, FirebaseUtils.UsernameChangeCallback callback, int kind) {
        this.kind = kind;
        this.action = action;
        this.reference = reference;
        this.map = map;
        this.secondRef = secondRef;
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        switch (this.kind) {
            case 0: {
                FirebaseUtils.onWeeklyMigrationResult(this.action, this.reference, this.map, this.secondRef, this.flags, this.callback, task);
                break;
            }
            case 1: {
                FirebaseUtils.onMigrationFallback(this.action, this.reference, this.map, this.secondRef, this.flags, this.callback, task);
                break;
            }
            default: {
                FirebaseUtils.onMigrationWriteResult(this.action, this.reference, this.map, this.secondRef, this.flags, this.callback, task);
                break;
            }
        }
    }
}
