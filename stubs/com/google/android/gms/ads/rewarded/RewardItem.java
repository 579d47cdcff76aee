// Stand-in for Google Mobile Ads (RewardItem): a plain stand-in, the real ad service can't be reached here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
