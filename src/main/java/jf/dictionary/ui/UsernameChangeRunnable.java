/*
 * Captures the counters, flags, reference, names, key and callback of a username change, so
 * FirebaseUtils.onUsernameMigrationPartDone runs with them whenever this runnable is executed. The
 * arrays are held by reference, so every part sharing them works on common state.
 */
package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

public final class UsernameChangeRunnable
        implements Runnable {
    /**
     * Stored, not copied, so run() sees any changes other holders made to these arrays before it
     * executes.
     */
    public final int[] ids;
    public final int[] counts;
    public final boolean[] flags;
    public final DatabaseReference reference;
    public final String name;
    public final String displayName;
    public final String key;
    public final FirebaseUtils.UsernameChangeCallback callback;

    public UsernameChangeRunnable(int[] ids, int[] counts, boolean[] flags, DatabaseReference reference,
            String name, String displayName, String key, FirebaseUtils.UsernameChangeCallback callback) {
        this.ids = ids;
        this.counts = counts;
        this.flags = flags;
        this.reference = reference;
        this.name = name;
        this.displayName = displayName;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        FirebaseUtils.onUsernameMigrationPartDone(this.ids, this.counts, this.flags, this.reference, this.name,
                this.displayName, this.key, this.callback);
    }
}
