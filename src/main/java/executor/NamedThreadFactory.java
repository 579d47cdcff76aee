/*
 * Creates daemon threads that all share the single name passed to the constructor.
 */
package executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final String threadName;

    public NamedThreadFactory(String str, AtomicInteger atomicInteger) {
        this.threadName = str;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, this.threadName);
        // Daemon threads do not keep the JVM running, so work still on them stops when the JVM
        // exits.
        thread.setDaemon(true);
        return thread;
    }
}
