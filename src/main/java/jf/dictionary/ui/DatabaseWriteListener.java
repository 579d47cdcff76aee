/*
 * Keeps a mode, two strings, a tag and a database reference as captured when the listener was
 * built. When the task completes, it hands them with the task to
 * FirebaseUtils.onCategoryScoreResult, so the handler runs with those original values.
 */
package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

public final class DatabaseWriteListener implements com.google.android.gms.tasks.OnCompleteListener {
    public final int mode;
    public final String name;
    public final String value;
    public final String tag;
    public final DatabaseReference reference;

    public DatabaseWriteListener(DatabaseReference reference, String name, String value, int mode, String tag) {
        this.mode = mode;
        this.name = name;
        this.value = value;
        this.tag = tag;
        this.reference = reference;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        FirebaseUtils.onCategoryScoreResult(this.mode, this.name, this.value, this.tag, this.reference, task);
    }
}
