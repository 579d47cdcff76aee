/*
 * Adapts two kinds of Play Services Task callback to static handlers: onComplete passes the
 * finished Task to InAppReviewHelper.onReviewInfoReceived, and onSuccess passes the result with a
 * reference to PresenceManager.onDisconnectRegistered.
 */
package jf.dictionary.ui;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.database.DatabaseReference;

public final class TaskCallbackAdapter implements OnCompleteListener, OnSuccessListener {
    /**
     * What target and ref hold depends on the role: a ReviewManager and an Activity for
     * onComplete, a PresenceManager and a DatabaseReference for onSuccess; any other pairing
     * throws ClassCastException.
     */
    public final Object target;
    public final Object ref;

    public TaskCallbackAdapter(Object target, Object ref) {
        this.target = target;
        this.ref = ref;
    }

    @Override
    public void onComplete(Task task) {
        InAppReviewHelper.onReviewInfoReceived((ReviewManager) this.target, (Activity) this.ref, task);
    }

    @Override
    public void onSuccess(Object result) {
        DatabaseReference databaseReference = (DatabaseReference) this.ref;
        Void aVoid = (Void) result;
        PresenceManager.onDisconnectRegistered((PresenceManager) this.target, databaseReference, aVoid);
    }
}
