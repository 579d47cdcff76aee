/*
 * Binder death handler. When the remote process dies, it fails every pending request with a
 * RemoteException, then calls the manager's e method while holding the lock on manager.f.
 */
package com.google.android.play.core.review.internal;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;

public final class zzk implements IBinder.DeathRecipient {
    public final zzt a;

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        zzt manager = this.a;
        manager.b.a("reportBinderDeath");
        if (manager.i.get() != null) {
            throw new ClassCastException();
        }
        manager.b.a("%s : Binder has died.", manager.c);
        // Each waiting task gets an exception that names manager.c. trySetException leaves tasks
        // that have already finished unchanged.
        for (zzj request : (ArrayList<zzj>) manager.d) {
            String valueOf = String.valueOf(manager.c);
            RemoteException remoteException = new RemoteException(valueOf.concat(" : Binder has died."));
            TaskCompletionSource taskCompletionSource = request.a;
            if (taskCompletionSource != null) {
                taskCompletionSource.trySetException(remoteException);
            }
        }
        // The list is cleared after the loop, because removing items while iterating would throw
        // ConcurrentModificationException.
        manager.d.clear();
        synchronized (manager.f) {
            manager.e();
        }
    }

    public zzk(zzt manager) {
        this.a = manager;
    }
}
