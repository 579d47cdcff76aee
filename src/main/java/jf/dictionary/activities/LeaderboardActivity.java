/*
 * Hosts one tab per game over a ViewPager2 whose pages are game leaderboard fragments, created
 * from GAME_TYPES by position. TabLayoutMediator links the tabs to the pages and names them
 * through setTabTitle, which must keep the same order as GAME_TYPES. The find-me menu action goes
 * down two levels of fragment managers to reach the period page on screen and asks it to scroll to
 * the player. Back and Up both finish with a fade.
 */
package jf.dictionary.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import jf.dictionary.R;
import jf.dictionary.fragments.GameLeaderboardFragment;
import jf.dictionary.fragments.LeaderboardFragment;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.Utils;

/**
 * Leaderboards of the four games, one tab a game; each tab is a GameLeaderboardFragment with its
 * weekly, monthly and all-time pages. The int extra "default_tab" chooses the game shown first:
 * 0 scramble, 1 quiz, 2 word search, 3 word connect.
 */
public class LeaderboardActivity extends BaseDrawerActivity {

    public static final String EXTRA_DEFAULT_TAB = "default_tab";

    /**
     * Game types in tab order, as LeaderboardFragment names them.
     */
    private static final String[] GAME_TYPES = {"scramble", "quiz", "wordsearch", "wordconnect"};

    /**
     * Kept as a field because currentLeaderboard reads its current item long after onCreate.
     */
    private ViewPager2 viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        // Theme value 1 means dark, any other stored value light.
        if (prefs.getInt("theme", 0) == 1) setTheme(R.style.AppTheme_NoActionBar);
        else setTheme(R.style.AppTheme_NoActionBar_Light);
        EdgeToEdge.enable(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TabLayout tabLayout = findViewById(R.id.game_tabs);
        viewPager = findViewById(R.id.game_pager);

        EdgeToEdge.padStatus(toolbar);
        // Each leaderboard page shows its own banner at its bottom, so the pager takes the
        // navigation bar inset.
        EdgeToEdge.padNav(viewPager);
        Utils.applyCustomThemeColorsToAppBar(this, toolbar, null, null, tabLayout, null);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.drawer_leaderboard);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The adapter is set before the mediator is attached, because attach needs the pager to
        // already have one.
        viewPager.setAdapter(new GamePagerAdapter(this));
        // The pages swipe between weekly, monthly and all time, so games change by tab only.
        viewPager.setUserInputEnabled(false);
        // Tab titles come from setTabTitle, not from the GAME_TYPES strings.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> setTabTitle(tab, position)).attach();

        // A value outside the tabs shows the first game.
        int defaultTab = getIntent().getIntExtra(EXTRA_DEFAULT_TAB, 0);
        // This runs only on a fresh start; after recreation the pager restores the tab the user
        // was on. A value of 0 needs no move. Passing false jumps there without the scroll
        // animation.
        if (savedInstanceState == null && defaultTab > 0 && defaultTab < GAME_TYPES.length) {
            viewPager.setCurrentItem(defaultTab, false);
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * Names the game tab at a position, in the order of GAME_TYPES.
     */
    public static void setTabTitle(TabLayout.Tab tab, int position) {
        // Any position other than 1 to 3, including 0, gets the scramble title.
        switch (position) {
            case 1:
                tab.setText(R.string.leaderboard_tab_quiz);
                break;
            case 2:
                tab.setText(R.string.leaderboard_tab_word_search);
                break;
            case 3:
                tab.setText(R.string.leaderboard_tab_word_connect);
                break;
            default:
                tab.setText(R.string.leaderboard_tab_scramble);
                break;
        }
    }

    /**
     * The leaderboard page on screen: the game tab's fragment, then its period page. Both pagers
     * are FragmentStateAdapters, which tag each page fragment "f" followed by its item id (the
     * position here).
     */
    private LeaderboardFragment currentLeaderboard() {
        // Null comes back from each step that is not ready yet, for example before the game page
        // has been created or given its view.
        Fragment game = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
        if (game == null || game.getView() == null) return null;
        // The period pager lives in the game fragment's view, so that fragment's child manager
        // holds the period pages.
        ViewPager2 periods = game.getView().findViewById(R.id.view_pager_leaderboard);
        if (periods == null) return null;
        Fragment page = game.getChildFragmentManager().findFragmentByTag("f" + periods.getCurrentItem());
        return page instanceof LeaderboardFragment ? (LeaderboardFragment) page : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_leaderboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        } else if (item.getItemId() == R.id.action_find_me) {
            // Scrolls to the player's own row, loading further pages until it is found.
            LeaderboardFragment page = currentLeaderboard();
            // When no page is found nothing happens, but the item is still reported as handled.
            if (page != null) page.scrollToCurrentPlayerSafely();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One GameLeaderboardFragment a game.
     */
    static class GamePagerAdapter extends FragmentStateAdapter {
        /**
         * Passing the activity ties the game pages to its fragment manager, which is where
         * currentLeaderboard looks them up by tag.
         */
        GamePagerAdapter(@NonNull FragmentActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // position runs from 0 to getItemCount() - 1, so it always indexes GAME_TYPES.
            return GameLeaderboardFragment.newInstance(GAME_TYPES[position]);
        }

        @Override
        public int getItemCount() {
            return GAME_TYPES.length;
        }
    }
}
