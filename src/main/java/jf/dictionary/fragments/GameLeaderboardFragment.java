/*
 * Shows one game's leaderboard as three swipeable tabs (weekly, monthly and all-time) backed by
 * TimeLeaderboardPagerAdapter, and opens on the all-time tab. The game type comes from the
 * arguments set by newInstance. The tab strip is drawn over a toolbar gradient with white text.
 */
package jf.dictionary.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import jf.dictionary.R;
import jf.dictionary.adapter.TimeLeaderboardPagerAdapter;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.ThemeManager;

public class GameLeaderboardFragment extends Fragment {
    
    private static final String ARG_GAME_TYPE = "game_type";
    
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private String gameType;
    private int isDarkTheme = 0;
    
    public GameLeaderboardFragment() {
        // Required empty public constructor
    }
    
    public static GameLeaderboardFragment newInstance(String gameType) {
        GameLeaderboardFragment fragment = new GameLeaderboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GAME_TYPE, gameType);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to scramble only when arguments exist but lack the key. With no arguments
            // at all, gameType stays null and is passed to the adapter as is.
            gameType = getArguments().getString(ARG_GAME_TYPE, "scramble");
        }
        Context context = requireContext();
        requireContext();
        isDarkTheme = context.getSharedPreferences(
                "jf_settings", Context.MODE_PRIVATE
        ).getInt("theme", 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_leaderboard_content, container, false);
        
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager_leaderboard);

        TimeLeaderboardPagerAdapter pagerAdapter = new TimeLeaderboardPagerAdapter(this, gameType);
        viewPager.setAdapter(pagerAdapter);
        // The first child of ViewPager2 is its internal RecyclerView; clearing its background lets
        // whatever is behind the pager show through.
        if (viewPager.getChildAt(0) != null)
            viewPager.getChildAt(0).setBackground(null);

        // Attached after setAdapter, since the mediator reads the adapter. The labels must follow
        // the adapter's page order: 0 weekly, 1 monthly, 2 all-time.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText("Weekly");
                    break;
                case 1:
                    tab.setText("Monthly");
                    break;
                case 2:
                    tab.setText("All-Time");
                    break;
            }
        }).attach();

        // Called after the mediator is attached so the selected tab follows the page; index 2 is
        // the all-time page.
        viewPager.setCurrentItem(2);

        ThemeManager themeManager = new ThemeManager(requireContext());
        tabLayout.setBackground(GradientHelper.createToolbarGradient(themeManager));
        // Unselected tabs use white at alpha 0xB3, about 70 percent; the selected tab uses opaque
        // white.
        tabLayout.setTabTextColors(0xB3FFFFFF, 0xFFFFFFFF);
        tabLayout.setSelectedTabIndicatorColor(0xFFFFFFFF);
        
        return view;
    }
}
