// Stand-in for Google Mobile Ads (MobileAds): a plain stand-in, the real ad service can't be reached here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {}

    /** Nothing to set up: the stand-in ads load without a service. */
    public static void initialize(Context context) {}
}
