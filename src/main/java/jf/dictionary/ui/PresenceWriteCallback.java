/*
 * Listener attached to a presence write retry that forwards either outcome to GamePresenceHelper's
 * static retry handlers, passing the helper and the same DatabaseReference it was built with so
 * each handler knows which node was written.
 */
package jf.dictionary.ui;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;

/**
 * Firebase success/failure callback for a presence write retry in
 * {@link GamePresenceHelper}, carrying the written {@link DatabaseReference}.
 */
public final class PresenceWriteCallback
        implements OnSuccessListener<Void>, OnFailureListener {

    /**
     * Both fields are fixed at construction, so one instance serves exactly one reference.
     */
    public final GamePresenceHelper helper;
    public final DatabaseReference  reference;

    public PresenceWriteCallback(GamePresenceHelper helper,
                                 DatabaseReference  reference) {
        this.helper    = helper;
        this.reference = reference;
    }

    @Override
    public void onSuccess(Void v) {
        GamePresenceHelper.handleEnterRetrySuccess(helper, reference, v);
    }

    @Override
    public void onFailure(Exception e) {
        GamePresenceHelper.handleEnterRetryFailure(helper, reference, e);
    }
}
