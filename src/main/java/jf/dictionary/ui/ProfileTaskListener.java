/*
 * Two constructors with the same argument types in swapped order decide where the finished task
 * goes. Reference first sets kind 0 for FirebaseUtils.onPerfectScoreFetched. Name first sets kind
 * 1 for ProfileDataManager.onHistoryWriteComplete.
 */
package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

/** Forwards task completions to FirebaseUtils or ProfileDataManager, depending on the constructor used. */
public final class ProfileTaskListener implements com.google.android.gms.tasks.OnCompleteListener {
    public final int kind;
    public final DatabaseReference reference;
    public final String name;

    public ProfileTaskListener(DatabaseReference reference, String name) {
        this.kind = 0;
        this.reference = reference;
        this.name = name;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        // Only kind 1 reaches the history handler. Every other value takes the perfect-score path.
        if (this.kind == 1) {
            ProfileDataManager.onHistoryWriteComplete(this.reference, this.name, task);
        } else {
            FirebaseUtils.onPerfectScoreFetched(this.reference, this.name, task);
        }
    }

    public ProfileTaskListener(String name, DatabaseReference reference) {
        this.kind = 1;
        this.name = name;
        this.reference = reference;
    }
}
