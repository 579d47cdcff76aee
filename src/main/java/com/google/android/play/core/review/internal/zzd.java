/*
 * Client proxy over a service binder, tagged with the review service descriptor, which the base
 * class discards.
 */
package com.google.android.play.core.review.internal;

import android.os.IBinder;

public final class zzd extends zza implements zzf {
    public zzd(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.inappreview.protocol.IInAppReviewService");
    }
}
