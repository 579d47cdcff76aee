/*
 * Builds a player's own profile through ProfileDataManager, with five perfect quiz games, their
 * history entries and an achievement check, and then opens PlayerProfileActivity without an
 * intent. With no intent, the screen shows the profile of the player_id stored in preferences. The
 * test then checks the header statistics, the achievements page and the recent-games page of its
 * ViewPager2.
 */
package jf.dictionary.games;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jf.dictionary.R;
import jf.dictionary.activities.PlayerProfileActivity;
import jf.dictionary.models.GameHistory;
import jf.dictionary.ui.ProfileDataManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerProfileTest extends Games {

    @Test
    public void ownProfileShowsStatisticsAchievementsAndRecentGames() {
        Games.prefs().edit().putString("player_id", "p-me").putString("player_name", "Mimi").apply();
        ProfileDataManager.initializeProfile("p-me", "Mimi", "mimi");
        // The profile has to exist before the stat updates and history entries are written onto
        // it.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 5; i++) {
            ProfileDataManager.updateQuizStats("p-me", 100, 15, 15, true, 15, true);
            ProfileDataManager.addGameToHistory("p-me", new GameHistory("g" + i, "quiz", 100, "time_based",
                    15, 15, 1000L + i, 60, 5, 15));
        }
        // This runs only after all five games are recorded, so the check sees the final totals.
        ProfileDataManager.checkAndAwardAchievements("p-me", null);
        ShadowLooper.idleMainLooper();

        PlayerProfileActivity activity = screens.open(PlayerProfileActivity.class, null);
        assertEquals("Mimi", Games.text(activity.findViewById(R.id.tvPlayerName)));
        assertEquals("5", Games.text(activity.findViewById(R.id.tvTotalGames)));
        assertEquals("100", Games.text(activity.findViewById(R.id.layoutQuizStats).findViewById(R.id.tvHighestScore)));

        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // Each page's fragment is created only when it is shown and the looper runs, and only then
        // can its views be found.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        // One achievement of eleven is unlocked after these five games.
        assertEquals("1 / 11", Games.text(activity.findViewById(R.id.tv_achievement_progress)));

        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        RecyclerView history = activity.findViewById(R.id.recycler_view_history);
        // One history row for each of the five addGameToHistory calls.
        assertEquals(5, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, history.getVisibility());
    }
}
