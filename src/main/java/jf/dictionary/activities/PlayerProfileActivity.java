/*
 * Shows a player's profile screen: a collapsing header with name, avatar and join date, plus three
 * tabs for statistics, achievements and history. onCreate reads preferences and intent extras
 * first, because they decide both the theme and the player before any view exists. It then builds
 * the views, toolbar, insets and banner ad, and starts an asynchronous profile fetch whose
 * callbacks post their UI work to the main thread. runSuccessOnUi shows a fetched profile,
 * runErrorOnUi shows a fallback built locally, and a locked profile shows a message and hides the
 * tabs. The ad view follows the activity's pause, resume and destroy, and is dropped once the app
 * becomes ad-free.
 */
package jf.dictionary.activities;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jf.dictionary.R;
import jf.dictionary.auth.AuthManager;
import jf.dictionary.fragments.AchievementsFragment;
import jf.dictionary.fragments.HistoryFragment;
import jf.dictionary.fragments.StatisticsFragment;
import jf.dictionary.models.PlayerProfile;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.AvatarHelper;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.ProfileDataManager;
import jf.dictionary.ui.ThemeManager;
import jf.dictionary.ui.Utils;

public class PlayerProfileActivity extends BaseDrawerActivity {

    private static final String TAG = "PlayerProfileActivity";

    /**
     * Intent extra keys. When EXTRA_PLAYER_ID is absent, the screen shows the player whose ID is
     * saved in preferences.
     */
    public static final String EXTRA_PLAYER_ID = "extra_player_id";
    /**
     * Read only when EXTRA_PLAYER_ID is present; a null or empty value becomes "Player".
     */
    public static final String EXTRA_PLAYER_NAME = "extra_player_name";

    // Views
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private LinearLayout profileHeaderBackground;
    private ImageView profileAvatar;
    private TextView tvPlayerName;
    private TextView tvMemberSince;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private FrameLayout loadingContainer;
    private ProgressBar progressBar;

    /**
     * Created only when ads are shown. It is null otherwise and after destruction, which the
     * lifecycle methods check before use.
     */
    private AdView mAdView;

    // Data
    private String playerId;
    private String playerName;
    /**
     * Set by a successful fetch or, on error, by a locally built fallback; setupProfileUI and
     * setupViewPager both read it.
     */
    private PlayerProfile playerProfile;
    /**
     * Built once per setupViewPager call; the pager adapter hands out these instances rather than
     * creating new ones.
     */
    private StatisticsFragment statisticsFragment;
    private AchievementsFragment achievementsFragment;
    private HistoryFragment historyFragment;

    // Preferences
    private int isDarkTheme;
    /**
     * Saved "player_id", or an empty string when none is stored.
     */
    private String currentPlayerId;
    /**
     * True only when an explicit player ID differs from the saved one; it decides which avatar
     * source loadProfileAvatar uses.
     */
    private boolean isViewingOtherProfile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before setTheme and super.onCreate, because the theme must be applied before the
        // window and its views are created.
        readPreference();

        if (isDarkTheme == 1) {
            setTheme(R.style.Base_Theme_JFDictionary);
        } else {
            setTheme(R.style.Base_Theme_JFDictionary_light);
        }

        EdgeToEdge.enable(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_profile);

        initializeViews();
        setupToolbar();
        setupEdgeToEdge();
        setupBottomAd();
        // Runs last, after every view is found, because its callbacks touch the header, the tabs
        // and the loading overlay.
        loadPlayerData();

        // Modern back button handling
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Picks whose profile to show. For example, an intent carrying a player ID equal to the saved
     * one still leaves isViewingOtherProfile false, so the signed-in account photo is used.
     */
    private void readPreference() {
        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        isDarkTheme = prefs.getInt("theme", 0);
        currentPlayerId = prefs.getString("player_id", "");

        // Check for player ID and name passed via intent
        if (getIntent().hasExtra(EXTRA_PLAYER_ID)) {
            playerId = getIntent().getStringExtra(EXTRA_PLAYER_ID);
            playerName = getIntent().getStringExtra(EXTRA_PLAYER_NAME);
            if (playerName == null || playerName.isEmpty()) {
                playerName = "Player";
            }
            isViewingOtherProfile = !playerId.equals(currentPlayerId);
        } else {
            // Default to current player
            playerId = currentPlayerId;
            playerName = prefs.getString("player_name", "Guest");
            isViewingOtherProfile = false;
        }
    }

    private void initializeViews() {
        appBarLayout = findViewById(R.id.appBarLayout);
        toolbar = findViewById(R.id.toolbar);
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        profileHeaderBackground = findViewById(R.id.profileHeaderBackground);
        profileAvatar = findViewById(R.id.profileAvatar);
        tvPlayerName = findViewById(R.id.tvPlayerName);
        tvMemberSince = findViewById(R.id.tvMemberSince);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        loadingContainer = findViewById(R.id.loadingContainer);
        progressBar = findViewById(R.id.progressBar);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.player_profile));
        }

        collapsingToolbar.setTitleEnabled(false); // We use custom TextView for name

        // Set initial name
        tvPlayerName.setText(playerName);
    }

    private void setupBottomAd() {
        // Banner container from the layout; for ad-free users it is hidden instead of filled.
        RelativeLayout banner = findViewById(R.id.navi_ad);

        if (!AdUtils.isAdFree(this)) {
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getResources().getString(R.string.AD_BANNER_UNIT_1));
            // Anchored adaptive size: full screen width, with a height chosen for the current
            // orientation.
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH);
            mAdView.setAdSize(adSize);
            // Cleared first so that this banner is the container's only child.
            banner.removeAllViews();
            banner.addView(mAdView);

            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            mAdView.loadAd(adRequest);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    private void setupEdgeToEdge() {
        CoordinatorLayout rootLayout = findViewById(R.id.coordinator_layout);

        EdgeToEdge.padStatus(toolbar);

        // Themes the header background and tabs here; tab text and icon colours are set later by
        // applyTabColors, once the tabs exist.
        Utils.applyCustomThemeColorsToAppBar(this, toolbar, appBarLayout, collapsingToolbar, tabLayout, profileHeaderBackground);

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply bottom padding for navigation bar only
            // Top padding is handled by EdgeToEdge.padStatus()
            v.setPadding(0, 0, 0, systemBars.bottom);
            // Insets are returned unconsumed so child views can still react to them.
            return insets;
        });
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void loadPlayerData() {
        // With no intent extra and no saved player_id, playerId is empty, and the screen closes
        // with an error toast instead of querying.
        if (playerId == null || playerId.isEmpty()) {
            Toast.makeText(this, R.string.error_loading_profile, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The overlay stays up until a callback hides it. The name key keeps only ASCII letters,
        // digits, underscore and hyphen, then lowercases, so "Word_Fan 7!" becomes "word_fan7".
        showLoading();

        // Name key: letters, digits, '_' and '-' of the player name, lowercased
        String playerNameKey = playerName.replaceAll("[^a-zA-Z0-9_-]", "").toLowerCase();

        // Initialize profile data
        ProfileDataManager.initializeProfile(playerId, playerName, playerNameKey);

        // Fetch the stored profile; another player's only when it is not locked
        ProfileDataManager.fetchPlayerProfileForViewing(playerId, currentPlayerId, new ProfileDataManager.ProfileViewCallback() {
            @Override
            public void onSuccess(PlayerProfile profile) {
                // Stored before the UI step is posted, so that step can read it.
                playerProfile = profile;
                runOnUiThread(new DeferredActionRunnable(PlayerProfileActivity.this, 0));
            }

            @Override
            public void onProfileLocked() {
                // A locked profile shows that it is locked in place of its tabs.
                runOnUiThread(() -> {
                    hideLoading();
                    // The member-since line is reused for the lock message, and the header name
                    // stays as setupToolbar set it.
                    tvMemberSince.setText(R.string.profile_locked_message);
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                });
            }

            // The error text is not shown; the fallback is posted with the same name key that was
            // passed to initializeProfile.
            @Override
            public void onError(String error) {
                // Use basic profile as fallback
                runOnUiThread(new MultiTargetRunnable(4, PlayerProfileActivity.this, playerNameKey));
            }
        });
    }

    /**
     * Main-thread steps after a successful fetch. playerProfile must already be set, because
     * setupViewPager passes it to each tab fragment.
     */
    static void runSuccessOnUi(PlayerProfileActivity activity) {
        activity.hideLoading();
        activity.setupProfileUI();
        activity.setupViewPager();
    }

    /**
     * Fallback after a failed fetch. It builds a profile from the known ID, name and key, with the
     * current time as creation time, so the header reads as a member since the current month.
     */
    static void runErrorOnUi(PlayerProfileActivity activity, String playerNameKey) {
        activity.hideLoading();
        Toast.makeText(activity, R.string.offline_mode, Toast.LENGTH_SHORT).show();
        activity.playerProfile = new PlayerProfile(
                activity.playerId,
                activity.playerName,
                playerNameKey,
                System.currentTimeMillis()
        );
        activity.setupProfileUI();
        activity.setupViewPager();
    }

    private void setupProfileUI() {
        // Without a profile, the header keeps the name set by setupToolbar.
        if (playerProfile == null) return;

        // Set player name
        String name = playerProfile.getName();
        // An empty stored name falls back to the name from the intent or preferences.
        if (name == null || name.isEmpty()) {
            name = playerName;
        }
        tvPlayerName.setText(name);

        // Load avatar
        loadProfileAvatar(name);

        // Set "Member since" text
        long createdAt = playerProfile.getCreatedAt();
        String memberSince = formatMemberSince(createdAt);
        tvMemberSince.setText(memberSince);
    }

    private void loadProfileAvatar(String name) {
        if (profileAvatar == null) return;

        String photoUrl = null;

        // For the own profile, the photo is the auth account's cached photo, and only while signed
        // in; for another player, it is the URL stored in their profile.
        if (!isViewingOtherProfile) {
            // Viewing own profile - use the signed-in account picture
            AuthManager authManager = AuthManager.getInstance(this);
            if (authManager.isSignedIn()) {
                photoUrl = authManager.getCachedPhotoUrl();
            }
        } else {
            // Viewing other player's profile
            if (playerProfile != null) {
                photoUrl = playerProfile.getAvatarUrl();
            }
        }

        // Placeholder and error both use the default avatar, so a slow or failed download still
        // shows an image.
        if (photoUrl != null && !photoUrl.isEmpty()) {
            Glide.with(this)
                    .load(photoUrl)
                    .transform(new CircleCrop())
                    .placeholder(R.drawable.ic_default_avatar)
                    .error(R.drawable.ic_default_avatar)
                    .into(profileAvatar);
        } else {
            // Without a URL, an avatar bitmap is generated from the name, or from "?" when the
            // name is empty, and circle-cropped like a downloaded photo.
            String initial = (name != null && !name.isEmpty()) ? name : "?";
            android.graphics.Bitmap avatar = AvatarHelper.generateAvatar(this, initial);
            Glide.with(this).load(avatar).transform(new CircleCrop()).into(profileAvatar);
        }
    }

    private String formatMemberSince(long timestamp) {
        // Zero means no creation time was recorded, so the text uses "Recently" instead of a date.
        if (timestamp == 0) {
            return getString(R.string.member_since_date, "Recently");
        }

        // Abbreviated month and four-digit year in the device locale, so month names follow the
        // user's language.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        String dateStr = sdf.format(new Date(timestamp));
        return getString(R.string.member_since_date, dateStr);
    }

    private void setupViewPager() {
        // Create fragments
        statisticsFragment = StatisticsFragment.newInstance(playerProfile);
        achievementsFragment = AchievementsFragment.newInstance(playerProfile);
        historyFragment = HistoryFragment.newInstance(playerProfile);

        // Setup ViewPager2 adapter
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(this);
        viewPager.setAdapter(adapter);

        // Setup tabs
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText(R.string.statistics);
                    tab.setIcon(R.drawable.ic_trophy);
                    break;
                case 1:
                    tab.setText(R.string.achievements);
                    tab.setIcon(R.drawable.ic_medal);
                    break;
                case 2:
                    tab.setText(R.string.game_history);
                    tab.setIcon(R.drawable.ic_history);
                    break;
            }
        }).attach();

        // Style tabs based on theme
        applyTabColors();
    }

    private void applyTabColors() {
        ThemeManager themeManager = new ThemeManager(this);
        // One contrast colour serves normal text, selected text, icons and the indicator, so only
        // the indicator marks the selected tab.
        int contrastColor = themeManager.getToolbarContrastColor();

        // Tab text colors follow toolbar contrast color
        tabLayout.setTabTextColors(contrastColor, contrastColor);

        // Tab icon colors follow toolbar contrast color
        ColorStateList iconColorStateList = ColorStateList.valueOf(contrastColor);
        tabLayout.setTabIconTint(iconColorStateList);

        // Tab selected indicator color follows toolbar contrast color
        tabLayout.setSelectedTabIndicatorColor(contrastColor);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Destroyed before super.onDestroy and nulled, so later lifecycle calls skip it.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the app is ad-free now, remove the ad immediately
        if (AdUtils.isAdFree(this)) {
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            // Hide the navi_ad container
            View navi_ad = findViewById(R.id.navi_ad);
            if (navi_ad != null) {
                navi_ad.setVisibility(View.GONE);
            }
        }
        // Reached with a non-null view only if ads are still shown; it resumes the banner paused
        // in onPause.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * ViewPager2 Adapter for Statistics, Achievements and History tabs
     */
    public class ProfilePagerAdapter extends FragmentStateAdapter {

        public ProfilePagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // getItemCount returns 3, so ViewPager2 asks only for positions 0 to 2; the default
            // branch is a fallback to statistics.
            switch (position) {
                case 0:
                    return statisticsFragment;
                case 1:
                    return achievementsFragment;
                case 2:
                    return historyFragment;
                default:
                    return statisticsFragment;
            }
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }
}
