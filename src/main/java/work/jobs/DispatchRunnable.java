/*
 * Runnable that holds four Object arguments and, when run, passes them to either
 * DefaultScheduler.b or Schedulers.b, as chosen by kind. The same four fields take different types
 * in each branch. The constructor's caller must therefore supply them in the order and with the
 * types that the chosen branch casts to.
 */
package work.jobs;

import androidx.work.Configuration;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;

import java.util.List;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first, second, third, fourth;

    public DispatchRunnable(int kind, Object first, Object second, Object third, Object fourth) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        // Kind 0 expects a DefaultScheduler, TransportContext, a_2 and EventInternal. Any other
        // kind expects a List, WorkGenerationalId, Configuration and WorkDatabase. A mismatch
        // fails with ClassCastException when the runnable is run, not when it is built.
        switch (this.kind) {
            case 0:
                final DefaultScheduler scheduler = (DefaultScheduler) this.first;
                final TransportContext transportContext = (TransportContext)this.second;
                final com.google.android.datatransport.runtime.a_2 callback = (com.google.android.datatransport.runtime.a_2)this.third;
                final EventInternal eventInternal = (EventInternal)this.fourth;
                DefaultScheduler.b(scheduler, transportContext, callback, eventInternal);
                break;
            default:
                final List list = (List) this.first;
                final WorkGenerationalId workGenerationalId = (WorkGenerationalId) this.second;
                final Configuration configuration = (Configuration) this.third;
                final WorkDatabase workDatabase = (WorkDatabase) this.fourth;
                Schedulers.b(list, workGenerationalId, configuration, workDatabase);
                break;
        }
    }
}
