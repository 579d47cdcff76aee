// Stand-in for Google Mobile Ads (FullScreenContentCallback): a plain stand-in, the real ad service can't be reached here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}
}
