/*
 * Client-side base for a remote interface that wraps a binder, so asBinder returns the remote
 * object.
 */
package com.google.android.play.core.review.internal;

import android.os.IBinder;
import android.os.IInterface;

public abstract class zza implements IInterface {
    public final IBinder a;

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.a;
    }

    /**
     * The descriptor string is accepted but not stored.
     */
    public zza(IBinder binder, String str) {
        this.a = binder;
    }
}
