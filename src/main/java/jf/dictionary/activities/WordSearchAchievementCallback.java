/*
 * Forwards each unlocked achievement's title, but not its id, to the activity's UI thread inside a
 * runnable built with code 5.
 */
package jf.dictionary.activities;

import jf.dictionary.ui.ProfileDataManager;

class WordSearchAchievementCallback implements ProfileDataManager.AchievementCallback {
    final WordSearchActivity activity;

    public WordSearchAchievementCallback(WordSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAchievementUnlocked(String achievementId, String achievementTitle) {
        activity.runOnUiThread(new MultiTargetRunnable(5, activity, achievementTitle));
    }
}
