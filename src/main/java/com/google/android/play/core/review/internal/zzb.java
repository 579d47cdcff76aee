/*
 * Receiving side of a binder callback. It registers itself under a fixed interface descriptor,
 * unpacks incoming transactions and hands the decoded Bundle to the subclass.
 */
package com.google.android.play.core.review.internal;

import util.TextHelper;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class zzb extends Binder implements IInterface {
    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    public zzb(String str) {
        attachInterface(this, "com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback");
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        zzh callback;
        // Codes up to 16777215 (IBinder.LAST_CALL_TRANSACTION) are app calls and must carry the
        // matching interface token. Higher codes are system transactions; any that the base Binder
        // does not handle fall through and return false.
        if (code <= 16777215) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }
        // The concrete subclass must be a zzg, or this cast throws.
        callback = (zzg) this;
        if (code == 2) {
            Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
            int ignored = zzc.a;
            // A leading int of 0 marks a null Bundle; any other value means a Bundle follows.
            Bundle bundle = (Bundle) (data.readInt() == 0 ? null : (Parcelable) creator.createFromParcel(data));
            int dataAvail = data.dataAvail();
            // Leftover bytes mean the sender wrote more than this method reads, so the call is
            // rejected instead of being half-read.
            if (dataAvail > 0) {
                throw new BadParcelableException(TextHelper.concat(dataAvail, "Parcel data not fully consumed, unread size: "));
            }
            callback.zzb(bundle);
            return true;
        }
        return false;
    }
}
