/*
 * Depending on which constructor built it, one object either forwards a successful Void task
 * result to PersistentConnectionImpl.b or runs Uploader.b inside a critical section. In the
 * Uploader role the pending and extra fields hold an Iterable and a TransportContext. In the
 * connection role they hold two Task objects, and each method casts them back on that assumption.
 */
package task.callbacks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.connection.PersistentConnectionImpl;

public final class SuccessCallback implements SynchronizationGuard.CriticalSection, OnSuccessListener {
    public final Object owner;

    public final long timestamp;

    public final Object pending;

    public final Object extra;

    public SuccessCallback(Uploader owner, Iterable pending, TransportContext extra, long timestamp) {
        this.owner = owner;
        this.pending = pending;
        this.extra = extra;
        this.timestamp = timestamp;
    }

    public SuccessCallback(PersistentConnectionImpl owner, long timestamp, Task pending, Task extra) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.pending = pending;
        this.extra = extra;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Because the cast comes first, a non-Void result fails before any field is read.
        Void result = (Void) obj;
        long ts = this.timestamp;
        final PersistentConnectionImpl connection = (PersistentConnectionImpl) this.owner;
        final Task task = (Task) this.pending;
        final Task extraTask = (Task) this.extra;
        PersistentConnectionImpl.b(connection, ts, task, extraTask, result);
    }

    @Override
    public final Object execute() {
        // Only an instance built with the Uploader constructor reaches this path without a
        // ClassCastException.
        Uploader uploader = (Uploader) owner;

        Iterable it = (Iterable) pending;
        TransportContext ctx = (TransportContext) extra;
        Object result = Uploader.b(uploader, it, ctx, timestamp);
        return result;
    }
}
