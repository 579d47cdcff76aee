/*
 * Holds the presence manager, attempt number and database reference of one retry. When the task
 * fails, it hands them together with the exception to PresenceManager.onDisconnectRetryFailed.
 */
package task.callbacks;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DatabaseReference;

import jf.dictionary.ui.PresenceManager;

/**
 * Failure callback of PresenceManager's onDisconnect registration retries.
 */
public final class FailureCallback implements OnFailureListener {

    /**
     * Stored as Object but set only from the typed constructor, so the casts in onFailure always
     * succeed.
     */
    public final Object owner;

    public final int attempt;

    public final Object payload;

    public FailureCallback(PresenceManager owner, int attempt, DatabaseReference payload) {
        this.owner = owner;
        this.attempt = attempt;
        this.payload = payload;
    }

    @Override
    public final void onFailure(Exception exception) {
        int attempt = this.attempt;
        final PresenceManager manager = (PresenceManager) owner;
        final DatabaseReference ref = (DatabaseReference) payload;
        PresenceManager.onDisconnectRetryFailed(manager, attempt, ref, exception);
    }
}
