package task.callbacks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DatabaseReference;

import jf.dictionary.ui.PresenceManager;

/**
 * Used as two kinds of callback; which constructor built it decides which method can run.
 */
public final class FailureCallback implements SynchronizationGuard.CriticalSection, OnFailureListener {

    public final Object owner;

    public final int attempt;

    public final Object payload;

    public FailureCallback(Uploader owner, TransportContext payload, int attempt) {
        this.owner = owner;
        this.payload = payload;
        this.attempt = attempt;
    }

    public FailureCallback(PresenceManager owner, int attempt, DatabaseReference payload) {
        this.owner = owner;
        this.attempt = attempt;
        this.payload = payload;
    }

    /**
     * Only valid for an instance from the PresenceManager constructor; otherwise the casts throw
     * ClassCastException.
     */
    @Override
    public final void onFailure(Exception exception) {
        int attempt = this.attempt;
        final PresenceManager manager = (PresenceManager) owner;
        final DatabaseReference ref = (DatabaseReference) payload;
        PresenceManager.onDisconnectRetryFailed(manager, attempt, ref, exception);
    }

    /**
     * Only valid for an instance from the Uploader constructor.
     */
    @Override
    public final Object execute() {
        Uploader uploader = (Uploader) owner;
        TransportContext transportContext = (TransportContext) payload;
        int attempt = this.attempt;
        Object result = Uploader.f(uploader, transportContext, attempt);
        return result;
    }
}
