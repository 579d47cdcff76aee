// Stand-in for OneSignal (OneSignal): a plain stand-in, the real push service can't be reached here.
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    private OneSignal() {}

    /** Nothing to set up: no push service is contacted. */
    public static void initWithContext(Context context, String appId) {}
}
