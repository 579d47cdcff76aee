/*
 * Stores the arguments for one of four static FirebaseUtils completion handlers and passes them,
 * with the finished Task, to the handler that kind selects. Three handlers deal with deleted
 * presence or wordsearch entries and share one field layout. The name-check handler uses a
 * different layout, set up by its own constructor. The arrays are stored by reference, not copied,
 * so a handler that writes into them changes the values every other holder of the same array sees.
 */
package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

/** Forwards task completions to the FirebaseUtils handler picked by {@code kind}. */
public final class DatabaseTaskListener implements com.google.android.gms.tasks.OnCompleteListener {
    /**
     * Values 0, 1 and 2 select the three delete handlers. Any other value, including the 3 set by
     * the second constructor, falls to the name-check branch.
     */
    public final int kind;
    /**
     * Holds a DatabaseReference from the first constructor or a plain String name from the second,
     * which is why it is typed Object.
     */
    public final Object reference;
    public final int[] ids;
    public final boolean[] flags;
    public final String[] names;
    public final Object callback;
    /**
     * Holds the int[] counts for kinds 0 to 2 and a boolean[] for the name-check form, so each
     * branch's cast must match the constructor that filled it.
     */
    public final Object counts;

    public DatabaseTaskListener(DatabaseReference reference, int[] ids, boolean[] flags, String[] names, FirebaseUtils.DeletePlayerDataCallback callback, int[] counts, int kind) {
        this.kind = kind;
        this.reference = reference;
        this.ids = ids;
        this.flags = flags;
        this.names = names;
        this.callback = callback;
        this.counts = counts;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        switch (this.kind) {
            case 0: {
                final int[] countArray = (int[]) this.counts;
                FirebaseUtils.onScramblePresenceEntriesDeleted((DatabaseReference) this.reference, this.ids, this.flags, this.names, (FirebaseUtils.DeletePlayerDataCallback) this.callback, countArray, task);
                break;
            }
            case 1: {
                final int[] countArray = (int[]) this.counts;
                FirebaseUtils.onQuizPresenceDeleteResult((DatabaseReference) this.reference, this.ids, this.flags, this.names, (FirebaseUtils.DeletePlayerDataCallback) this.callback, countArray, task);
                break;
            }
            case 2: {
                final int[] countArray = (int[]) this.counts;
                FirebaseUtils.onWordsearchEntriesDeleted((DatabaseReference) this.reference, this.ids, this.flags, this.names, (FirebaseUtils.DeletePlayerDataCallback) this.callback, countArray, task);
                break;
            }
            default: {
                final int[] idArray = this.ids;
                final String[] nameArray = this.names;
                final boolean[] flagArray = this.flags;
                // In this form counts carries the boolean[] from the second constructor rather
                // than an int array.
                final boolean[] finished = (boolean[]) this.counts;
                final FirebaseUtils.NameCheckCallback nameCallback = (FirebaseUtils.NameCheckCallback) this.callback;
                FirebaseUtils.onNameCheckResult(flagArray, (String) this.reference, finished, nameCallback, idArray, nameArray, task);
                break;
            }
        }
    }

    /**
     * Fixes kind at 3 so onComplete takes the default branch, whose casts expect exactly these
     * argument types.
     */
    public DatabaseTaskListener(boolean[] flags, String name, boolean[] finished, FirebaseUtils.NameCheckCallback callback, int[] ids, String[] names) {
        this.kind = 3;
        this.flags = flags;
        this.reference = name;
        this.counts = finished;
        this.callback = callback;
        this.ids = ids;
        this.names = names;
    }
}
