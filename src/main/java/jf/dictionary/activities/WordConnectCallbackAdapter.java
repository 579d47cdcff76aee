/*
 * Implements three listener interfaces in one object, so a single instance can act as reward,
 * achievement and player-count listener. Each callback forwards its arguments unchanged to one
 * method of the held activity.
 */
package jf.dictionary.activities;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import jf.dictionary.ui.GamePresenceHelper;
import jf.dictionary.ui.ProfileDataManager;

/**
 * Aggregates profile and presence callbacks used by {@link WordConnectActivity}
 * before forwarding them to the activity.
 */
public final class WordConnectCallbackAdapter implements
        OnUserEarnedRewardListener,
        ProfileDataManager.AchievementCallback,
        GamePresenceHelper.CountUpdateListener {
    /**
     * A strong reference: the adapter keeps this activity reachable for as long as anything holds
     * the adapter.
     */
    public final WordConnectActivity activity;

    public WordConnectCallbackAdapter(WordConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAchievementUnlocked(String achievementId, String name) {
        activity.notifyAchievementUnlocked(achievementId, name);
    }

    @Override
    public void onCountUpdated(int count) {
        // The count goes straight to the subtitle method; no range or zero check is applied here.
        activity.showOnlinePlayersSubtitle(count);
    }

    @Override
    public void onUserEarnedReward(RewardItem item) {
        activity.onHintRewardEarned(item);
    }
}
