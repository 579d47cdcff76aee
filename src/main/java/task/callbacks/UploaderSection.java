/*
 * Critical section that runs one of two Uploader static methods on a fixed uploader and transport
 * context, selected by mode.
 */
package task.callbacks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class UploaderSection implements SynchronizationGuard.CriticalSection {
    public final int mode;
    public final Uploader uploader;
    public final TransportContext context;

    public UploaderSection(Uploader uploader, TransportContext context, int mode) {
        this.mode = mode;
        this.uploader = uploader;
        this.context = context;
    }

    @Override
    public final Object execute() {
        // Mode 0 calls Uploader.d, and any other value, such as 1 or -1, calls Uploader.a; the
        // result is returned as is.
        switch (this.mode) {
            case 0:
                return Uploader.d(this.uploader, this.context);
            default:
                return Uploader.a(this.uploader, this.context);
        }
    }
}
