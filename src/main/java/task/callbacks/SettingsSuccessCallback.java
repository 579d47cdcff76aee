/*
 * Acts either as a success listener for a settings upload or as a critical section that calls
 * Uploader.g, depending on which constructor built it. Both roles reuse owner, payload and
 * timestamp, and each method casts them back to the types that its constructor took.
 */
package task.callbacks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnSuccessListener;

import jf.dictionary.sync.SettingsSyncHandler;
import jf.dictionary.sync.SyncHandler;

public final class SettingsSuccessCallback implements SynchronizationGuard.CriticalSection, OnSuccessListener {

    public final Object owner;

    public final Object payload;

    public final long timestamp;

    public SettingsSuccessCallback(Uploader owner, TransportContext payload, long timestamp) {
        this.owner = owner;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    /**
     * Builds the success-listener role; here timestamp comes before the callback, unlike in the
     * other constructor.
     */
    public SettingsSuccessCallback(SettingsSyncHandler owner, long timestamp, SyncHandler.SyncCallback payload) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    @Override
    public final void onSuccess(Object obj) {
        long ts = this.timestamp;
        final SettingsSyncHandler handler = (SettingsSyncHandler) this.owner;
        final SyncHandler.SyncCallback syncCallback = (SyncHandler.SyncCallback) this.payload;
        // The cast requires the task to produce Void, and a null result passes it.
        Void result = (Void) obj;
        SettingsSyncHandler.onUploadSuccess(handler, ts, syncCallback, result);
    }

    @Override
    public final Object execute() {
        // Valid only for instances built with the Uploader constructor; any other instance fails
        // the cast.
        Uploader uploader = (Uploader) owner;
        TransportContext transportContext = (TransportContext) payload;
        long ts = this.timestamp;
        Object result = Uploader.g(uploader, transportContext, ts);
        return result;
    }
}
