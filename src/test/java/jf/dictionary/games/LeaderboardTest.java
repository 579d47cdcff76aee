/*
 * Drives the leaderboard screen end to end under Robolectric. Each test stores scores through
 * FirebaseUtils, ProfileDataManager or Games.write, opens LeaderboardActivity on a game tab, picks
 * a period page and reads its rows as "rank name score" strings. The helpers run in order: page()
 * selects and lays out a period list, which row() and rows() need to reach its view holders.
 * smoothScrollTargets() swaps in a recording layout manager before a find-me action. The tests
 * cover per-game boards, dense ranks, merging of one player's entries, paged loading for find-me
 * and for scrolling, row clicks, profile locking and teardown while reads are pending.
 */
package jf.dictionary.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jf.dictionary.R;
import jf.dictionary.Screens;
import jf.dictionary.activities.JFsetting;
import jf.dictionary.activities.LeaderboardActivity;
import jf.dictionary.activities.PlayerProfileActivity;
import jf.dictionary.ui.FirebaseUtils;
import jf.dictionary.ui.ProfileDataManager;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest extends Games {

    /**
     * Makes Alice the local player before each test, so her row counts as the own row; tests that
     * need another player overwrite these keys.
     */
    @Before
    public void setUp() {
        Games.prefs().edit().putString("player_id", "p-alice").putString("player_name", "Alice")
                .putString("player_name_key", "alice").apply();
    }

    /**
     * The default_tab extra picks the game tab selected on open; the tests read the leaderboard
     * paths on tab 0 and the quiz paths on tab 1.
     */
    private LeaderboardActivity openBoard(int gameTab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderboardActivity.class)
                .putExtra("default_tab", gameTab);
        return screens.open(LeaderboardActivity.class, intent);
    }

    /** The period page (0 weekly, 1 monthly, 2 all time) of the game tab on screen, laid out. */
    private RecyclerView page(LeaderboardActivity activity, int period) {
        ViewPager2 games = activity.findViewById(R.id.game_pager);
        // ViewPager2 tags each page fragment "f" plus its item id, which by default is its
        // position, so this finds the game page now on screen.
        Fragment game = activity.getSupportFragmentManager().findFragmentByTag("f" + games.getCurrentItem());
        ViewPager2 periods = game.requireView().findViewById(R.id.view_pager_leaderboard);
        // Switching without animation and then idling the main looper lets the inner pager create
        // the period fragment before it is looked up by tag.
        periods.setCurrentItem(period, false);
        ShadowLooper.idleMainLooper();
        Fragment page = game.getChildFragmentManager().findFragmentByTag("f" + period);
        RecyclerView list = page.requireView().findViewById(R.id.leaderboard_recycler);
        // An exact 20000-pixel height lays out every row of these boards at once, so
        // findViewHolderForAdapterPosition has a holder for each position that rows() asks for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Works only for positions laid out by page(); a position with no bound view holder has no
        // itemView to return.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Rows as "rank name score". */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.add(Games.text(row.findViewById(R.id.tv_leaderboard_rank)) + " "
                    + Games.text(row.findViewById(R.id.tv_leaderboard_name)) + " "
                    + Games.text(row.findViewById(R.id.tv_leaderboard_score)));
        }
        return rows;
    }

    /** Records the row that each smooth scroll of the list is to bring into view. */
    private static List<Integer> smoothScrollTargets(RecyclerView list) {
        List<Integer> targets = new ArrayList<>();
        // Replaces the list's layout manager with one that logs each smooth scroll's target
        // position and then still runs the scroll, so callers must set it up after page() and
        // before the action.
        list.setLayoutManager(new LinearLayoutManager(list.getContext()) {
            @Override
            public void startSmoothScroll(RecyclerView.SmoothScroller smoothScroller) {
                targets.add(smoothScroller.getTargetPosition());
                super.startSmoothScroll(smoothScroller);
            }
        });
        // The returned list fills in as scrolls start, so callers read it only after waiting for
        // the load.
        return targets;
    }

    /**
     * games_played is 1 in every entry, so a merged row's games count shows how many entries were
     * summed.
     */
    private static Map<String, Object> entry(String playerId, String name, long score) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("player_id", playerId);
        entry.put("name", name);
        entry.put("total_score", score);
        entry.put("games_played", 1L);
        return entry;
    }

    @Test
    public void gameTabsShowTheirBoardsWeeklyMonthlyAndAllTimeInScoreOrder() {
        // updateQuizPlayerScore feeds all three quiz periods, while Carol is written only to the
        // quiz all-time path and Dave only to the plain board, so Carol shows on the all-time page
        // alone and Dave on no quiz page.
        FirebaseUtils.updateQuizPlayerScore("p-alice", "Alice", "alice", 50);
        FirebaseUtils.updateQuizPlayerScore("p-bob", "Bob", "bob", 80);
        ShadowLooper.idleMainLooper();
        Games.write("quiz_leaderboard/alltime/carol", entry("p-carol", "Carol", 100));
        Games.write("leaderboard/alltime/dave", entry("p-dave", "Dave", 999));

        LeaderboardActivity activity = openBoard(1);
        TabLayout tabs = activity.findViewById(R.id.game_tabs);
        // Four game tabs; default_tab 1 selects the quiz tab.
        assertEquals(4, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(activity.getString(R.string.leaderboard_tab_quiz), tabs.getTabAt(1).getText().toString());

        assertEquals(List.of("1 Carol 100", "2 Bob 80", "3 Alice 50"), rows(page(activity, 2)));
        assertEquals(List.of("1 Bob 80", "2 Alice 50"), rows(page(activity, 0)));
        assertEquals(List.of("1 Bob 80", "2 Alice 50"), rows(page(activity, 1)));
    }

    @Test
    public void ownRowOpensTheResultToShareAndAnotherRowOpensThatPlayersProfileUnlessLocked() throws Exception {
        // Alice is the local player, so her second-place row is the own row; Bob gets a profile
        // with one scramble game so his profile has stats to show.
        FirebaseUtils.updatePlayerScore("p-alice", "Alice", "alice", 50);
        FirebaseUtils.updatePlayerScore("p-bob", "Bob", "bob", 80);
        ProfileDataManager.initializeProfile("p-bob", "Bob", "bob");
        ShadowLooper.idleMainLooper();
        ProfileDataManager.updateScrambleStats("p-bob", 80, 8, 10, true, 3);
        ShadowLooper.idleMainLooper();

        LeaderboardActivity board = openBoard(0);
        RecyclerView list = page(board, 2);
        assertEquals(List.of("1 Bob 80", "2 Alice 50"), rows(list));

        // Clicking the own row shows the result panel instead of a profile; its share button
        // starts a chooser whose wrapped send intent carries the rank text.
        row(list, 1).performClick();
        View panel = list.getRootView().findViewById(R.id.result_panel);
        Screens.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        list.getRootView().findViewById(R.id.btn_share_result).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Total players: 2") && text.contains("My rank: 2"));

        // Bob's row instead starts PlayerProfileActivity with his player id.
        row(list, 0).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("p-bob", profile.getStringExtra(PlayerProfileActivity.EXTRA_PLAYER_ID));
        PlayerProfileActivity shown = screens.open(PlayerProfileActivity.class, profile);
        assertEquals("Bob", Games.text(shown.findViewById(R.id.tvPlayerName)));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tabLayout).getVisibility());
        // The one recorded scramble game appears as a games-played count of 1.
        assertEquals("1", Games.text(shown.findViewById(R.id.layoutScrambleStats).findViewById(R.id.tvGamesPlayed)));

        // Bob locks his profile in Settings on his device.
        Games.prefs().edit().putString("player_id", "p-bob").putString("player_name", "Bob").apply();
        // Preferences name Bob while the lock checkbox is clicked and then name Alice again, so
        // the locked profile is afterwards viewed as another player.
        JFsetting settings = screens.open(JFsetting.class, new Intent());
        settings.findViewById(R.id.chkLockProfile).performClick();
        ShadowLooper.idleMainLooper();
        Games.prefs().edit().putString("player_id", "p-alice").putString("player_name", "Alice").apply();

        // Reopening the same intent now shows the locked message in place of the member-since text
        // and hides the tabs.
        PlayerProfileActivity locked = screens.open(PlayerProfileActivity.class, profile);
        assertEquals(locked.getString(R.string.profile_locked_message),
                Games.text(locked.findViewById(R.id.tvMemberSince)));
        assertEquals(View.GONE, locked.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void findMeLoadsFurtherPagesUntilTheOwnRowAndScrollsToItOnceLoaded() throws Exception {
        // Mi Mi is the local player, ranked last of 22 entries and so past the first page of 20.
        Games.prefs().edit().putString("player_id", "p-me").putString("player_name", "Mi Mi")
                .putString("player_name_key", "mimi").apply();
        for (int i = 0; i < 20; i++) {
            Games.write("leaderboard/alltime/p" + i, entry("id" + i, "P" + i, 100));
        }
        Games.write("leaderboard/alltime/x", entry("p-x", "X", 50));
        Games.write("leaderboard/alltime/mimi", entry("p-me", "Mi Mi", 5));

        LeaderboardActivity activity = openBoard(0);
        RecyclerView list = page(activity, 2);
        // Only the first page is loaded, so the own row is not there yet.
        assertEquals(20, list.getAdapter().getItemCount());
        List<Integer> targets = smoothScrollTargets(list);

        // Find me loads pages until the own row is present, then smooth-scrolls once to its index:
        // 20 P rows plus X put Mi Mi at position 21.
        shadowOf(activity).clickMenuItem(R.id.action_find_me);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 22);
        assertEquals(List.of(21), targets);
        // Ranks go on from the first page, where all twenty share rank 1.
        assertEquals(List.of("2 X 50", "3 Mi Mi 5"), rows(page(activity, 2)).subList(20, 22));

        // With the own row already loaded, a second find me starts a new smooth scroll without
        // loading; stopScroll first ends the earlier scroll so the check sees the new one.
        list.stopScroll();
        shadowOf(activity).clickMenuItem(R.id.action_find_me);
        assertTrue(list.getLayoutManager().isSmoothScrolling());
    }

    @Test
    public void entriesOfOnePlayerMergeAndEqualScoresShareADenseRank() {
        // Alice's two entries share player_id p-alice and merge into one row of 30 + 40 = 70,
        // tying Bob and Carol at rank 1. Dave has no player_id, stays separate and takes the next
        // dense rank, 2.
        Games.write("leaderboard/alltime/alice", entry("p-alice", "Alice", 30));
        Games.write("leaderboard/alltime/alice_old", entry("p-alice", "Alice", 40));
        Games.write("leaderboard/alltime/bob", entry("p-bob", "Bob", 70));
        Games.write("leaderboard/alltime/carol", entry("p-carol", "Carol", 70));
        Games.write("leaderboard/alltime/dave", entry(null, "Dave", 10));

        RecyclerView list = page(openBoard(0), 2);
        assertEquals(List.of("1 Alice 70", "1 Bob 70", "1 Carol 70", "2 Dave 10"), rows(list));
        TextView games = row(list, 0).findViewById(R.id.tv_leaderboard_games);
        // The merged row's games column counts both entries, 1 + 1 = 2.
        assertTrue(games.getText().toString().contains("2"));
    }

    @Test
    public void findMeGoesOnPastAPageWhereOnePlayerHasTwoEntriesAndPastTiesAtAPageEnd() throws Exception {
        Games.prefs().edit().putString("player_id", "p-me").putString("player_name", "Mi Mi")
                .putString("player_name_key", "mimi").apply();
        for (int i = 0; i < 20; i++) {
            // Twenty players at 100 fill the first page.
            Games.write("leaderboard/alltime/p" + (10 + i), entry("id" + i, "P" + i, 100));
        }
        // The second page holds twenty entries but nineteen players; it ends at Zed, who ties
        // with the player, so the player's row is on the third page.
        Games.write("leaderboard/alltime/d1", entry("p-d", "D", 40));
        Games.write("leaderboard/alltime/d2", entry("p-d", "D", 40));
        for (int i = 0; i < 17; i++) {
            Games.write("leaderboard/alltime/q" + (10 + i), entry("q" + i, "Q" + i, 40));
        }
        Games.write("leaderboard/alltime/zz", entry("p-zed", "Zed", 20));
        Games.write("leaderboard/alltime/mimi", entry("p-me", "Mi Mi", 20));

        LeaderboardActivity activity = openBoard(0);
        RecyclerView list = page(activity, 2);
        List<Integer> targets = smoothScrollTargets(list);
        shadowOf(activity).clickMenuItem(R.id.action_find_me);
        // Rows total 40: 20 from page one, 19 from page two where D's two entries merge, and Mi
        // Mi, who lands at index 39.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 40);
        List<String> rows = rows(page(activity, 2));
        // D merges to 80 for rank 2, the Qs at 40 take rank 3, and Zed and Mi Mi tie at rank 4
        // across the page break.
        assertEquals(List.of("2 D 80", "4 Zed 20", "4 Mi Mi 20"), List.of(rows.get(20), rows.get(38), rows.get(39)));
        assertEquals(List.of(39), targets);
    }

    @Test
    public void scrollingDownLoadsTheRestOfTheBoardPastAMergedPageAndTiesAtItsEnd() {
        // Alice's entries merge to 190. The first page of 20 entries holds both of hers, the 17 Bs
        // and one T, so it shows 19 rows.
        Games.write("leaderboard/alltime/alice", entry("p-alice", "Alice", 100));
        Games.write("leaderboard/alltime/alice_old", entry("p-alice", "Alice", 90));
        for (int i = 0; i < 17; i++) {
            Games.write("leaderboard/alltime/b" + (10 + i), entry("b" + i, "B" + i, 50));
        }
        for (int i = 1; i <= 3; i++) {
            Games.write("leaderboard/alltime/t" + i, entry("t" + i, "T" + i, 10));
        }

        LeaderboardActivity activity = openBoard(0);
        RecyclerView list = page(activity, 2);
        assertEquals(19, list.getAdapter().getItemCount());
        // Shrinking the list to 600 pixels and scrolling far past the end reaches the last row,
        // which makes the board load the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();

        List<String> rows = rows(page(activity, 2));
        // T3 came with the first page; T1 and T2, tied with it at 10, arrive on the next page and
        // keep rank 3.
        assertEquals(List.of("1 Alice 190", "3 T3 10", "3 T1 10", "3 T2 10"),
                List.of(rows.get(0), rows.get(18), rows.get(19), rows.get(20)));
    }

    @Test
    public void leavingTheBoardBeforeAReadReturnsEndsQuietly() throws Exception {
        // Twenty entries at 100 push Alice to a second page, so find me has to read further.
        for (int i = 0; i < 20; i++) {
            Games.write("leaderboard/alltime/p" + (10 + i), entry("id" + i, "P" + i, 100));
        }
        Games.write("leaderboard/alltime/alice", entry("p-alice", "Alice", 50));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderboardActivity.class);

        ActivityController<LeaderboardActivity> searching = Robolectric.buildActivity(LeaderboardActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        page(searching.get(), 2);
        shadowOf(searching.get()).clickMenuItem(R.id.action_find_me);
        // The activity is destroyed while its find-me read is still pending; the test passes only
        // if the late result causes no failure.
        searching.pause().stop().destroy();
        ShadowLooper.idleMainLooper();

        ActivityController<LeaderboardActivity> sharing = Robolectric.buildActivity(LeaderboardActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView list = page(sharing.get(), 2);
        shadowOf(sharing.get()).clickMenuItem(R.id.action_find_me);
        // Alice's row is loaded at index 20.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Clicking the own row starts the result panel's work, then the activity is destroyed
        // straight away; the test checks that teardown completes.
        row(page(sharing.get(), 2), 20).performClick();
        sharing.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(sharing.get().isDestroyed());
    }
}
