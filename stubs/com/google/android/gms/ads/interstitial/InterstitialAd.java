// Stand-in for Google Mobile Ads (InterstitialAd): a plain stand-in, the real ad service can't be reached here.
// load() always succeeds (posted on the main thread); show() posts "showed" then "dismissed".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
    private FullScreenContentCallback callback;

    InterstitialAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        if (context == null || adUnitId == null || request == null || loadCallback == null) {
            throw new IllegalArgumentException("Context, ad unit id, request and callback must not be null.");
        }
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd() {}));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored and no ad screen opens; the real ad shows full-screen and sends the
     * dismissed callback only once the user closes it.
     */
    public void show(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> { if (callback != null) callback.onAdShowedFullScreenContent(); });
        main.post(() -> { if (callback != null) callback.onAdDismissedFullScreenContent(); });
    }
}
