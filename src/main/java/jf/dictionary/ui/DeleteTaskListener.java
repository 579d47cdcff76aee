/*
 * Captures the arguments for one of three FirebaseUtils completion handlers: category entry
 * deletion, entry task completion, or a profile fetch during a username change. Each constructor
 * sets kind itself and stores its arguments in the shared Object fields. onComplete then casts
 * them back according to kind.
 */
package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

/** Forwards task completions to the handler chosen by the constructor used. */
public final class DeleteTaskListener
        implements com.google.android.gms.tasks.OnCompleteListener {
    public final int kind;
    public final DatabaseReference reference;
    /**
     * value and callback are Object because their contents depend on kind. Kind 0 stores a
     * Runnable and a DeleteErrorCallback, kind 1 two Strings, and kind 2 a UsernameChangeCallback
     * and a String.
     */
    public final Object value;
    public final Object callback;
    public final String name;

    public DeleteTaskListener(DatabaseReference reference, String name, Runnable action,
            FirebaseUtils.DeleteErrorCallback callback) {
        this.kind = 0;
        this.reference = reference;
        this.value = action;
        this.callback = callback;
        this.name = name;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        switch (this.kind) {
            case 0:
                FirebaseUtils.onCategoryEntriesDeleted(this.reference, (Runnable) this.value,
                        (FirebaseUtils.DeleteErrorCallback) this.callback, this.name, task);
                break;
            case 1: {
                FirebaseUtils.onEntryTaskComplete(this.name, this.reference, (String) this.value, (String) this.callback, task);
                break;
            }
            default: {
                // For kind 2, value holds the callback and callback holds a string, the reverse of
                // what the field names suggest.
                FirebaseUtils.onProfileFetched((FirebaseUtils.UsernameChangeCallback) this.value, this.name,
                        (String) this.callback, this.reference, task);
                break;
            }
        }
    }

    /**
     * For kind 1, extra is stored in the callback field and read back as a String in onComplete.
     */
    public DeleteTaskListener(DatabaseReference reference, String name, String value, String extra) {
        this.kind = 1;
        this.name = name;
        this.reference = reference;
        this.value = value;
        this.callback = extra;
    }

    public DeleteTaskListener(FirebaseUtils.UsernameChangeCallback callback, String name, String extra,
            DatabaseReference reference) {
        this.kind = 2;
        this.value = callback;
        this.name = name;
        this.callback = extra;
        this.reference = reference;
    }
}
