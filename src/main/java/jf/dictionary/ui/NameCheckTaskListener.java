/*
 * Serves two completion handlers with one class. One is a name lookup that receives a name, a
 * value and a NameCheckCallback. The other is a display-name all-time step that receives a
 * DispatchRunnable2, a boolean array and a UsernameChangeCallback. Each constructor fixes kind and
 * fills the loosely typed fields, which onComplete casts back.
 */
package jf.dictionary.ui;

import java.io.Serializable;

/** Forwards task completions to the name lookup handler chosen by the constructor used. */
public final class NameCheckTaskListener
        implements com.google.android.gms.tasks.OnCompleteListener {
    public final int kind;
    public final Object name;
    public final Object callback;
    /**
     * Typed Serializable because it holds either a String or a boolean[], and both are
     * Serializable.
     */
    public final Serializable value;

    public NameCheckTaskListener(String name, String value, FirebaseUtils.NameCheckCallback callback) {
        this.kind = 0;
        this.name = name;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        switch (this.kind) {
            case 0:
                FirebaseUtils.onNameLookupResult((String) this.name, (FirebaseUtils.NameCheckCallback) this.callback,
                        (String) this.value, task);
                break;
            default:
                FirebaseUtils.onDisplayNameAlltimeResult((DispatchRunnable2) this.name, (boolean[]) this.value,
                        (FirebaseUtils.UsernameChangeCallback) this.callback, task);
                break;
        }
    }

    /**
     * Here name holds the runnable, so the default branch casts it back to DispatchRunnable2.
     */
    public NameCheckTaskListener(DispatchRunnable2 runnable, boolean[] finished,
            FirebaseUtils.UsernameChangeCallback callback) {
        this.kind = 1;
        this.name = runnable;
        this.value = finished;
        this.callback = callback;
    }
}
