/*
 * Holds a name, a database reference and a key, and forwards them with the completed task to one
 * of three FirebaseUtils player-id handlers: written, migrated or updated. All three take the same
 * arguments in the same order, so only kind differs between uses.
 */
package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

/** Forwards task completions to the player-id handler picked by {@code kind}. */
public final class KeyedTaskListener implements com.google.android.gms.tasks.OnCompleteListener {
    /**
     * 0 selects onPlayerIdWritten and 1 onPlayerIdMigrated. Any other value selects
     * onPlayerIdUpdated.
     */
    public final int kind;
    public final String name;
    public final DatabaseReference reference;
    public final String key;

    public KeyedTaskListener(DatabaseReference reference, String name, String key, int kind) {
        this.kind = kind;
        this.name = name;
        this.reference = reference;
        this.key = key;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        switch (this.kind) {
            case 0: {
                FirebaseUtils.onPlayerIdWritten(this.name, this.reference, this.key, task);
                break;
            }
            case 1: {
                FirebaseUtils.onPlayerIdMigrated(this.name, this.reference, this.key, task);
                break;
            }
            default: {
                FirebaseUtils.onPlayerIdUpdated(this.name, this.reference, this.key, task);
                break;
            }
        }
    }
}
