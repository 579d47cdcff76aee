// Stand-in for Meta Audience Network (AudienceNetworkAds): a plain stand-in, the real ad service can't be reached here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    /** Nothing to set up: no Audience Network ad is requested here. */
    public static void initialize(Context context) {}
}
