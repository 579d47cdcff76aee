package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

/** Forwards task completions to the player-id handler picked by {@code kind}. */
public final class KeyedTaskListener implements com.google.android.gms.tasks.OnCompleteListener {
    /**
     * 0 writes, 1 migrates; any other value runs the update handler.
     */
    public final int kind;
    public final String name;
    public final DatabaseReference reference;
    public final String key;

    /**
     * The constructor takes the reference before the name, while the handlers take the name first;
     * keep this order in mind when adding callers.
     */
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
                final DatabaseReference ref = this.reference;
                final String keyValue = this.key;
                FirebaseUtils.onPlayerIdWritten(this.name, ref, keyValue, task);
                break;
            }
            case 1: {
                final DatabaseReference ref = this.reference;
                final String keyValue = this.key;
                FirebaseUtils.onPlayerIdMigrated(this.name, ref, keyValue, task);
                break;
            }
            // Every kind other than 0 or 1 comes here.
            default: {
                final DatabaseReference ref = this.reference;
                final String keyValue = this.key;
                FirebaseUtils.onPlayerIdUpdated(this.name, ref, keyValue, task);
                break;
            }
        }
    }
}
