/*
 * Serves as both a synchronized critical section and a cancellation listener. One set of three
 * fields takes a different meaning depending on which role the instance plays.
 */
package task.callbacks;

import androidx.core.os.CancellationSignal;
import androidx.transition.FragmentTransitionSupport;
import androidx.transition.Transition;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.HashMap;

public final class CancelSection implements SynchronizationGuard.CriticalSection, CancellationSignal.OnCancelListener {
    public final int mode;

    public final Object target;

    public final Object argument;

    public CancelSection(int mode, Object target, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object execute() {
        Uploader uploader;
        uploader = (Uploader) target;
        // Mode 0 expects an Iterable argument and calls Uploader.e. Every other mode, for example
        // 1 or 5, expects a HashMap and calls Uploader.h.
        switch (mode) {
            case 0:
                final Iterable list = (Iterable) argument;
                return Uploader.e(uploader, list);
            default:
                final HashMap map = (HashMap) argument;
                return Uploader.h(uploader, map);
        }
    }

    @Override
    public final void onCancel() {
        // Here target must be a Transition and argument a Runnable, so an instance built for
        // execute fails with ClassCastException if it is used as a cancel listener.
        FragmentTransitionSupport.a((Transition) target, (Runnable) argument);
    }
}
