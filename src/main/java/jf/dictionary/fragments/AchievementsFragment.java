/*
 * Shows eleven achievement badges for a player profile, each with an icon, title, locked or
 * unlocked status and progress toward a goal, plus an overall unlocked counter. On view creation,
 * badge views are looked up once and stored by achievement key, and each badge gets a click
 * listener that leads to a description toast. displayAchievements then reads the profile's counts
 * and per-game stats and styles each badge through updateBadge. The profile is held only in a
 * field, not in the arguments, so an instance built through the empty constructor shows no badges
 * until updateProfile is called.
 */
package jf.dictionary.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jf.dictionary.R;
import jf.dictionary.models.GameStats;
import jf.dictionary.models.PlayerProfile;
import jf.dictionary.models.QuizStats;
import jf.dictionary.models.WordConnectStats;
import jf.dictionary.models.WordSearchStats;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.ThemeManager;

public class AchievementsFragment extends Fragment {
    
    /**
     * Set by newInstance or updateProfile; while null, the badges stay unfilled.
     */
    private PlayerProfile playerProfile;
    private TextView tvAchievementProgress;
    private ProgressBar progressAchievements;

    /**
     * Filled in initializeBadge, keyed by the same strings that displayAchievements and
     * getAchievementDescription use. A badge whose container is missing from the layout has no
     * entry.
     */
    private Map<String, AchievementBadgeViews> badgeViewsMap;
    
    /**
     * The five views inside one included badge layout, found by the same inner ids within each
     * badge.
     */
    public static class AchievementBadgeViews {
        View container;
        TextView icon;
        TextView title;
        TextView status;
        TextView progress;
    }
    
    public AchievementsFragment() {
    }
    
    public static AchievementsFragment newInstance(PlayerProfile profile) {
        AchievementsFragment fragment = new AchievementsFragment();
        fragment.playerProfile = profile;
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_achievements, container, false);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        initializeViews(view);

        applyDarkThemeGradients(view);
        
        if (playerProfile != null) {
            displayAchievements();
        }
    }

    /**
     * Gradients are applied only in dark mode, and only while the fragment is attached to an
     * activity.
     */
    private void applyDarkThemeGradients(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null && GradientHelper.isDarkMode(activity)) {
            applyGradientsRecursively(view, activity, new ThemeManager(requireContext()));
        }
    }

    /**
     * Walks the whole view tree depth first, giving each CardView a gradient sized to its own
     * corner radius. CardView is itself a ViewGroup, so cards nested inside cards are reached too.
     */
    private void applyGradientsRecursively(View view, Activity activity, ThemeManager tm) {
        if (view instanceof CardView) {
            CardView cardView = (CardView) view;
            GradientHelper.applyCardGradientToView(activity, view, tm, cardView.getRadius());
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyGradientsRecursively(vg.getChildAt(i), activity, tm);
            }
        }
    }
    
    private void initializeViews(View view) {
        tvAchievementProgress = view.findViewById(R.id.tv_achievement_progress);
        progressAchievements = view.findViewById(R.id.progress_achievements);

        badgeViewsMap = new HashMap<>();
        
        initializeBadge(view, R.id.badge_quiz_master, "quiz_master");
        initializeBadge(view, R.id.badge_scramble_pro, "scramble_pro");
        initializeBadge(view, R.id.badge_speed_demon, "speed_demon");
        initializeBadge(view, R.id.badge_perfectionist, "perfectionist");
        initializeBadge(view, R.id.badge_century_club, "century_club");
        initializeBadge(view, R.id.badge_weekly_warrior, "weekly_warrior");
        initializeBadge(view, R.id.badge_monthly_legend, "monthly_legend");
        initializeBadge(view, R.id.badge_word_hunter, "word_hunter");
        initializeBadge(view, R.id.badge_word_connector, "word_connector");
        initializeBadge(view, R.id.badge_puzzle_prodigy, "puzzle_prodigy");
        initializeBadge(view, R.id.badge_grand_master, "grand_master");
    }
    
    /**
     * Lookups are scoped to the container, so the shared inner ids resolve to this badge's views.
     * A missing container means no map entry and no click listener, and updateBadge then skips
     * that key.
     */
    private void initializeBadge(View root, int containerId, String achievementKey) {
        View container = root.findViewById(containerId);
        if (container == null) return;
        
        AchievementBadgeViews badgeViews = new AchievementBadgeViews();
        badgeViews.container = container.findViewById(R.id.badge_container);
        badgeViews.icon = container.findViewById(R.id.badge_icon);
        badgeViews.title = container.findViewById(R.id.badge_title);
        badgeViews.status = container.findViewById(R.id.badge_status);
        badgeViews.progress = container.findViewById(R.id.badge_progress);
        
        badgeViewsMap.put(achievementKey, badgeViews);

        badgeViews.container.setOnClickListener(new FragmentClickRouter(this, achievementKey, 0));
    }

    /**
     * Takes the fragment as a parameter instead of using this, and ignores the clicked view; only
     * the key decides which toast appears.
     */
    public static void onAchievementClick(AchievementsFragment fragment, String key, View badgeView) {
        fragment.showAchievementDescription(key);
    }

    /**
     * Unknown keys map to 0, which is never a valid resource id, so they produce no toast.
     */
    private void showAchievementDescription(String key) {
        int description = getAchievementDescription(key);
        if (description != 0) {
            String text = getString(description);
            Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    private int getAchievementDescription(String key) {
        // Each key set up in initializeViews has its own description string, and any other key
        // returns 0. A null key throws, because a switch on a String calls hashCode.
        switch(key) {
            case "quiz_master":
                return R.string.achievement_desc_quiz_master;
            case "scramble_pro":
                return R.string.achievement_desc_scramble_pro;
            case "speed_demon":
                return R.string.achievement_desc_speed_demon;
            case "perfectionist":
                return R.string.achievement_desc_perfectionist;
            case "century_club":
                return R.string.achievement_desc_century_club;
            case "weekly_warrior":
                return R.string.achievement_desc_weekly_warrior;
            case "monthly_legend":
                return R.string.achievement_desc_monthly_legend;
            case "word_hunter":
                return R.string.achievement_desc_word_hunter;
            case "word_connector":
                return R.string.achievement_desc_word_connector;
            case "puzzle_prodigy":
                return R.string.achievement_desc_puzzle_prodigy;
            case "grand_master":
                return R.string.achievement_desc_grand_master;
            default:
                return 0;
        }
    }

    /**
     * Relies on badgeViewsMap and the header views, which exist once onViewCreated has run; both
     * callers ensure this. Every stats getter on the profile must return non-null, since each
     * result is dereferenced directly.
     */
    private void displayAchievements() {
        if (playerProfile == null) return;
        
        int unlockedCount = playerProfile.getUnlockedAchievementsCount();
        
        // The total of 11 matches the number of badges set up in initializeViews; with 4 unlocked,
        // the text reads 4 / 11.
        tvAchievementProgress.setText(String.format(Locale.getDefault(), 
            "%d / 11", unlockedCount));
        progressAchievements.setProgress(unlockedCount);

        QuizStats quizStats = playerProfile.getQuizStats();
        GameStats scrambleStats = playerProfile.getScrambleStats();
        WordSearchStats wordSearchStats = playerProfile.getWordSearchStats();
        WordConnectStats wordConnectStats = playerProfile.getWordConnectStats();

        updateBadge("quiz_master", "🎓", "Quiz Master", 
            playerProfile.hasAchievement("quiz_master"), 
            quizStats.getPerfectScores(), 10);
        
        updateBadge("scramble_pro", "🎯", "Scramble Pro", 
            playerProfile.hasAchievement("scramble_pro"), 
            scrambleStats.getPerfectScores(), 5);
        
        // Progress is passed as a fixed 0 of 1, so only the unlocked flag changes how this badge
        // looks.
        updateBadge("speed_demon", "⚡", "Speed Demon", 
            playerProfile.hasAchievement("speed_demon"), 0, 1);
        
        updateBadge("perfectionist", "⭐", "Perfectionist", 
            playerProfile.hasAchievement("perfectionist"), 
            quizStats.getFiveStarGames(), 5);
        
        // Counts quiz, scramble and word search games only; e.g. 40 + 35 + 25 = 100 reaches the
        // Century Club target.
        int totalGames = quizStats.getTotalGames() + 
            scrambleStats.getTotalGames() + 
            wordSearchStats.getTotalGames();
        updateBadge("century_club", "💯", "Century Club", 
            playerProfile.hasAchievement("century_club"), 
            totalGames, 100);
        
        // These two badges have no running count, so their progress reads 1 / 1 when unlocked and
        // 0 / 1 when not.
        updateBadge("weekly_warrior", "🔥", "Weekly Warrior", 
            playerProfile.hasAchievement("weekly_warrior"), 
            playerProfile.hasAchievement("weekly_warrior") ? 1 : 0, 1);
        
        updateBadge("monthly_legend", "👑", "Monthly Legend", 
            playerProfile.hasAchievement("monthly_legend"), 
            playerProfile.hasAchievement("monthly_legend") ? 1 : 0, 1);

        updateBadge("word_hunter", "🔠", "Word Hunter",
            playerProfile.hasAchievement("word_hunter"),
            wordSearchStats.getTotalWordsFound(), 1000);

        updateBadge("word_connector", "🔗", "Word Connector",
            playerProfile.hasAchievement("word_connector"),
            wordConnectStats.getTotalWordsDiscovered(), 200);

        updateBadge("puzzle_prodigy", "🧩", "Puzzle Prodigy",
            playerProfile.hasAchievement("puzzle_prodigy"),
            wordConnectStats.getTotalPuzzlesCompleted(), 50);

        // Grand Master progress is the same unlocked count shown in the header, out of all 11
        // badges.
        updateBadge("grand_master", "🏆", "Grand Master",
            playerProfile.hasAchievement("grand_master"),
            unlockedCount, 11);
    }
    
    /**
     * Does nothing for keys with no stored views. The progress text is not clamped, so 12 perfect
     * quizzes against a target of 10 show 12 / 10.
     */
    private void updateBadge(String achievementKey, String icon, String title, 
                            boolean unlocked, int current, int target) {
        AchievementBadgeViews badge = badgeViewsMap.get(achievementKey);
        if (badge == null) return;
        
        badge.icon.setText(icon);
        badge.title.setText(title);
        
        // Unlocked badges are fully opaque with a 48 sp icon. Locked ones are drawn at half
        // opacity with a 40 sp icon and the locked status color.
        if (unlocked) {
            badge.status.setText(R.string.achievement_unlocked);
            badge.status.setTextColor(ContextCompat.getColor(requireContext(), R.color.achievement_unlocked));
            badge.progress.setText(String.format(Locale.getDefault(), "%d / %d", current, target));
            badge.container.setAlpha(1.0f);
            badge.icon.setTextSize(48);
        } else {
            badge.status.setText(R.string.achievement_locked);
            badge.status.setTextColor(ContextCompat.getColor(requireContext(), R.color.achievement_locked));
            badge.progress.setText(String.format(Locale.getDefault(), "%d / %d", current, target));
            badge.container.setAlpha(0.5f);
            badge.icon.setTextSize(40);
        }
    }
    
    /**
     * Stores the profile and redraws only when the view exists. Otherwise onViewCreated draws it
     * later, after the badge views it needs have been looked up.
     */
    public void updateProfile(PlayerProfile profile) {
        this.playerProfile = profile;
        if (getView() != null) {
            displayAchievements();
        }
    }
}
