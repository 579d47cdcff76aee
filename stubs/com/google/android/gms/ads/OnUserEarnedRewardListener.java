// Stand-in for Google Mobile Ads (OnUserEarnedRewardListener): a plain stand-in, the real ad service can't be reached here.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
