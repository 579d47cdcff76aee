/*
 * Supplies ViewPager2 with three leaderboard pages for one game type: weekly, monthly and
 * all-time, in that order. Each page it builds is remembered by position so callers can reach it
 * later through getFragment.
 */
package jf.dictionary.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import jf.dictionary.fragments.LeaderboardFragment;

public class TimeLeaderboardPagerAdapter extends FragmentStateAdapter {
    
    private final String gameType;
    private final SparseArray<LeaderboardFragment> fragmentMap = new SparseArray<>();
    
    public TimeLeaderboardPagerAdapter(Fragment fragment, String gameType) {
        super(fragment);
        this.gameType = gameType;
    }
    
    @Override
    public Fragment createFragment(int position) {
        LeaderboardFragment fragment;
        // Any position other than 1 or 2, including out-of-range ones, builds the weekly page.
        switch (position) {
            case 0: // Weekly
            default:
                fragment = LeaderboardFragment.newInstance("weekly", gameType);
                break;
            case 1: // Monthly
                fragment = LeaderboardFragment.newInstance("monthly", gameType);
                break;
            case 2: // All-Time
                fragment = LeaderboardFragment.newInstance("alltime", gameType);
                break;
        }
        // Recording here is the only way a page enters the map. getFragment therefore returns null
        // for a position this adapter instance has not built, and a rebuilt page replaces the
        // older entry.
        fragmentMap.put(position, fragment);
        return fragment;
    }
    
    @Override
    public int getItemCount() {
        return 3; // Weekly, Monthly, All-Time
    }
    
    public LeaderboardFragment getFragment(int position) {
        return fragmentMap.get(position);
    }
}
