/*
 * Shows a player's game statistics as an overview row and four per-game sections, all read from
 * one PlayerProfile. The profile arrives through newInstance or updateProfile and is held in a
 * field. onViewCreated binds every TextView, then tints cards in dark mode, then renders if a
 * profile is set. updateProfile skips rendering while getView() is null, so it can be called
 * before or after the view exists; onViewCreated picks up the stored profile later.
 */
package jf.dictionary.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import jf.dictionary.R;
import jf.dictionary.models.GameStats;
import jf.dictionary.models.PlayerProfile;
import jf.dictionary.models.WordConnectStats;
import jf.dictionary.models.WordSearchStats;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.ThemeManager;

public class StatisticsFragment extends Fragment {
    /**
     * Source of every number shown; while null, onViewCreated leaves the views with their layout
     * text.
     */
    private PlayerProfile playerProfile;

    // Overview views
    private TextView tvTotalGames, tvTotalScore, tvOverallAccuracy, tvPerfectGames;

    // Quiz stats views
    private TextView tvQuizGamesPlayed, tvQuizTotalScore, tvQuizHighestScore;
    private TextView tvQuizPerfectScores, tvQuizAverageScore, tvQuizAccuracy;
    private TextView tvQuizMaxStreak, tvQuizTimeBasedCount, tvQuizNoTimeCount;

    // Scramble stats views
    private TextView tvScrambleGamesPlayed, tvScrambleTotalScore, tvScrambleHighestScore;
    private TextView tvScramblePerfectScores, tvScrambleAverageScore, tvScrambleAccuracy;
    private TextView tvScrambleMaxStreak, tvScrambleTimeBasedCount, tvScrambleNoTimeCount;

    // Crosswords stats views
    private TextView tvCrosswordsGamesPlayed, tvCrosswordsTotalScore, tvCrosswordsHighestScore;
    private TextView tvCrosswordsPerfectScores, tvCrosswordsAverageScore, tvCrosswordsAccuracy;
    /**
     * Crosswords show total words found where quiz and scramble show max streak, and are filled
     * from WordSearchStats.
     */
    private TextView tvCrosswordsTotalWordsFound, tvCrosswordsTimeBasedCount, tvCrosswordsNoTimeCount;

    // Word Connect stats views
    private TextView tvWordConnectGamesPlayed, tvWordConnectTotalScore, tvWordConnectHighestScore;
    /**
     * Word Connect has no perfect-score, average, accuracy or streak views; puzzles completed and
     * words discovered take their place.
     */
    private TextView tvWordConnectTotalPuzzlesCompleted, tvWordConnectTotalWordsDiscovered;
    private TextView tvWordConnectTimeBasedCount, tvWordConnectNoTimeCount; // Time-based stats

    /**
     * An instance made through this constructor has no profile until updateProfile is called.
     */
    public StatisticsFragment() {
        // Required empty public constructor
    }

    /**
     * The profile goes straight into the field, not into the fragment's arguments Bundle, so a
     * fragment the framework recreates through the empty constructor starts without it.
     */
    public static StatisticsFragment newInstance(PlayerProfile profile) {
        StatisticsFragment fragment = new StatisticsFragment();
        fragment.playerProfile = profile;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_statistics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come first: displayStatistics writes to every TextView field with no null
        // checks.
        initializeViews(view);

        // Apply dark mode gradients to cards
        applyDarkThemeGradients(view);

        // With no profile yet, nothing is rendered here; updateProfile renders once one is
        // supplied.
        if (playerProfile != null) {
            displayStatistics();
        }
    }
    /**
     * Apply dark mode gradients to all cards in statistics
     */
    private void applyDarkThemeGradients(View view) {
        // Returns early when detached, since both the dark-mode check and the gradient helper need
        // the activity.
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Only apply gradients in dark mode
        if (!GradientHelper.isDarkMode(activity)) return;

        // One ThemeManager is built here and shared by every card in the walk.
        ThemeManager themeManager = new ThemeManager(requireContext());

        // Recursively apply gradients to all CardViews in the fragment
        applyGradientsRecursively(view, activity, themeManager);
    }

    /**
     * Recursively find all CardViews and apply appropriate gradients
     */
    private void applyGradientsRecursively(View view, Activity activity,
                                           ThemeManager themeManager) {
        // If this view is a CardView, apply gradient
        if (view instanceof androidx.cardview.widget.CardView) {
            // The card's own corner radius is passed to the helper along with the view.
            float cornerRadius = ((androidx.cardview.widget.CardView) view).getRadius();
            GradientHelper.applyCardGradientToView(activity, view, themeManager, cornerRadius);
        }

        // If this is a ViewGroup, check all children
        if (view instanceof ViewGroup) {
            // Depth-first walk: a CardView is itself a ViewGroup, so it is tinted first and its
            // children are still searched, which also reaches nested cards.
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyGradientsRecursively(viewGroup.getChildAt(i), activity, themeManager);
            }
        }
    }

    /**
     * Each section container is fetched from the root before its children are looked up; if any of
     * the four containers is missing, the lookups that follow throw NullPointerException.
     */
    private void initializeViews(View view) {
        // Overview cards
        tvTotalGames = view.findViewById(R.id.tvTotalGames);
        // Searched from the root, this returns whichever view with id tvTotalScore the tree walk
        // meets first, while the section lookups below search only inside their own containers.
        tvTotalScore = view.findViewById(R.id.tvTotalScore);
        tvOverallAccuracy = view.findViewById(R.id.tvOverallAccuracy);
        tvPerfectGames = view.findViewById(R.id.tvPerfectGames);

        // Quiz stats - find the layout
        View quizLayout = view.findViewById(R.id.layoutQuizStats);
        tvQuizGamesPlayed = quizLayout.findViewById(R.id.tvGamesPlayed);
        // The total-score view shares its id with the overview total; all four sections use the
        // same id, so it is looked up inside each section.
        tvQuizTotalScore = quizLayout.findViewById(R.id.tvTotalScore);
        tvQuizHighestScore = quizLayout.findViewById(R.id.tvHighestScore);
        tvQuizPerfectScores = quizLayout.findViewById(R.id.tvPerfectScores);
        tvQuizAverageScore = quizLayout.findViewById(R.id.tvAverageScore);
        tvQuizAccuracy = quizLayout.findViewById(R.id.tvAccuracy);
        tvQuizMaxStreak = quizLayout.findViewById(R.id.tvMaxStreak);
        tvQuizTimeBasedCount = quizLayout.findViewById(R.id.tvTimeBasedCount);
        tvQuizNoTimeCount = quizLayout.findViewById(R.id.tvNoTimeCount);

        // Scramble stats
        View scrambleLayout = view.findViewById(R.id.layoutScrambleStats);
        tvScrambleGamesPlayed = scrambleLayout.findViewById(R.id.tvGamesPlayed);
        tvScrambleTotalScore = scrambleLayout.findViewById(R.id.tvTotalScore);
        tvScrambleHighestScore = scrambleLayout.findViewById(R.id.tvHighestScore);
        tvScramblePerfectScores = scrambleLayout.findViewById(R.id.tvPerfectScores);
        tvScrambleAverageScore = scrambleLayout.findViewById(R.id.tvAverageScore);
        tvScrambleAccuracy = scrambleLayout.findViewById(R.id.tvAccuracy);
        tvScrambleMaxStreak = scrambleLayout.findViewById(R.id.tvMaxStreak);
        tvScrambleTimeBasedCount = scrambleLayout.findViewById(R.id.tvTimeBasedCount);
        tvScrambleNoTimeCount = scrambleLayout.findViewById(R.id.tvNoTimeCount);

        // Crosswords stats
        View crosswordsLayout = view.findViewById(R.id.layoutCrosswordsStats);
        tvCrosswordsGamesPlayed = crosswordsLayout.findViewById(R.id.tvGamesPlayed);
        tvCrosswordsTotalScore = crosswordsLayout.findViewById(R.id.tvTotalScore);
        tvCrosswordsHighestScore = crosswordsLayout.findViewById(R.id.tvHighestScore);
        tvCrosswordsPerfectScores = crosswordsLayout.findViewById(R.id.tvPerfectScores);
        tvCrosswordsAverageScore = crosswordsLayout.findViewById(R.id.tvAverageScore);
        tvCrosswordsAccuracy = crosswordsLayout.findViewById(R.id.tvAccuracy);
        tvCrosswordsTotalWordsFound = crosswordsLayout.findViewById(R.id.tvTotalWordsFound);
        tvCrosswordsTimeBasedCount = crosswordsLayout.findViewById(R.id.tvTimeBasedCount);
        tvCrosswordsNoTimeCount = crosswordsLayout.findViewById(R.id.tvNoTimeCount);

        // Word Connect stats
        View wordConnectLayout = view.findViewById(R.id.layoutWordConnectStats);
        tvWordConnectGamesPlayed = wordConnectLayout.findViewById(R.id.tvGamesPlayed);
        tvWordConnectTotalScore = wordConnectLayout.findViewById(R.id.tvTotalScore);
        tvWordConnectHighestScore = wordConnectLayout.findViewById(R.id.tvHighestScore);
        tvWordConnectTotalPuzzlesCompleted = wordConnectLayout.findViewById(R.id.tvTotalPuzzlesCompleted);
        tvWordConnectTotalWordsDiscovered = wordConnectLayout.findViewById(R.id.tvTotalWordsDiscovered);
        tvWordConnectTimeBasedCount = wordConnectLayout.findViewById(R.id.tvTimeBasedCount);
        tvWordConnectNoTimeCount = wordConnectLayout.findViewById(R.id.tvNoTimeCount);
    }

    /**
     * Requires bound views and a non-null profile whose four per-game getters also return
     * non-null, because each result is dereferenced at once.
     */
    private void displayStatistics() {
        // ===== OVERVIEW TOTALS =====
        tvTotalGames.setText(String.valueOf(playerProfile.getTotalGames()));
        // Counts go through String.valueOf but scores go through formatNumber for digit grouping,
        // so a total of 12345 shows as 12,345 in an English locale.
        tvTotalScore.setText(formatNumber(playerProfile.getTotalScore()));
        // Printed as is with one decimal and a literal percent sign: 87.46 becomes 87.5%. The
        // decimal separator follows the default locale, for example 87,5% in German.
        tvOverallAccuracy.setText(String.format(Locale.getDefault(), "%.1f%%",
                playerProfile.getOverallAccuracy()));
        tvPerfectGames.setText(String.valueOf(playerProfile.getTotalPerfectScores()));

        // ===== QUIZ STATS =====
        GameStats quizStats = playerProfile.getQuizStats();
        tvQuizGamesPlayed.setText(String.valueOf(quizStats.getTotalGames()));
        tvQuizTotalScore.setText(formatNumber(quizStats.getTotalScore()));
        tvQuizHighestScore.setText(formatNumber(quizStats.getHighestScore()));
        tvQuizPerfectScores.setText(String.valueOf(quizStats.getPerfectScores()));
        // Average uses the same one-decimal rounding without the percent sign, so 7.26 shows as
        // 7.3.
        tvQuizAverageScore.setText(String.format(Locale.getDefault(), "%.1f", quizStats.getAverageScore()));
        tvQuizAccuracy.setText(String.format(Locale.getDefault(), "%.1f%%", quizStats.getAccuracyRate()));
        tvQuizMaxStreak.setText(String.valueOf(quizStats.getMaxStreak()));
        // Time-based stats
        tvQuizTimeBasedCount.setText(String.valueOf(quizStats.getTimeBasedGames()));
        tvQuizNoTimeCount.setText(String.valueOf(quizStats.getNoTimeGames()));

        // ===== SCRAMBLE STATS =====
        GameStats scrambleStats = playerProfile.getScrambleStats();
        // Scramble uses the same GameStats type and formats as quiz, so its nine views mirror the
        // quiz section one for one.
        tvScrambleGamesPlayed.setText(String.valueOf(scrambleStats.getTotalGames()));
        tvScrambleTotalScore.setText(formatNumber(scrambleStats.getTotalScore()));
        tvScrambleHighestScore.setText(formatNumber(scrambleStats.getHighestScore()));
        tvScramblePerfectScores.setText(String.valueOf(scrambleStats.getPerfectScores()));
        tvScrambleAverageScore.setText(String.format(Locale.getDefault(), "%.1f", scrambleStats.getAverageScore()));
        tvScrambleAccuracy.setText(String.format(Locale.getDefault(), "%.1f%%", scrambleStats.getAccuracyRate()));
        tvScrambleMaxStreak.setText(String.valueOf(scrambleStats.getMaxStreak()));
        // Time-based stats
        tvScrambleTimeBasedCount.setText(String.valueOf(scrambleStats.getTimeBasedGames()));
        tvScrambleNoTimeCount.setText(String.valueOf(scrambleStats.getNoTimeGames()));

        // ===== CROSSWORDS STATS =====
        WordSearchStats wordSearchStats = playerProfile.getWordSearchStats();
        // The crosswords section is filled from the word-search stats object, and its words-found
        // count uses plain String.valueOf with no grouping.
        tvCrosswordsGamesPlayed.setText(String.valueOf(wordSearchStats.getTotalGames()));
        tvCrosswordsTotalScore.setText(formatNumber(wordSearchStats.getTotalScore()));
        tvCrosswordsHighestScore.setText(formatNumber(wordSearchStats.getHighestScore()));
        tvCrosswordsPerfectScores.setText(String.valueOf(wordSearchStats.getPerfectScores()));
        tvCrosswordsAverageScore.setText(String.format(Locale.getDefault(), "%.1f", wordSearchStats.getAverageScore()));
        tvCrosswordsAccuracy.setText(String.format(Locale.getDefault(), "%.1f%%", wordSearchStats.getAccuracyRate()));
        tvCrosswordsTotalWordsFound.setText(String.valueOf(wordSearchStats.getTotalWordsFound()));
        // Time-based stats
        tvCrosswordsTimeBasedCount.setText(String.valueOf(wordSearchStats.getTimeBasedGames()));
        tvCrosswordsNoTimeCount.setText(String.valueOf(wordSearchStats.getNoTimeGames()));

        // ===== WORD CONNECT STATS =====
        WordConnectStats wordConnectStats = playerProfile.getWordConnectStats();
        // Word Connect fills only seven views, and only its total and highest scores are grouped.
        tvWordConnectGamesPlayed.setText(String.valueOf(wordConnectStats.getTotalGames()));
        tvWordConnectTotalScore.setText(formatNumber(wordConnectStats.getTotalScore()));
        tvWordConnectHighestScore.setText(formatNumber(wordConnectStats.getHighestScore()));
        tvWordConnectTotalPuzzlesCompleted.setText(String.valueOf(wordConnectStats.getTotalPuzzlesCompleted()));
        tvWordConnectTotalWordsDiscovered.setText(String.valueOf(wordConnectStats.getTotalWordsDiscovered()));
        // Time-based stats
        tvWordConnectTimeBasedCount.setText(String.valueOf(wordConnectStats.getTimeBasedGames()));
        tvWordConnectNoTimeCount.setText(String.valueOf(wordConnectStats.getNoTimeGames()));
    }

    /**
     * Grouping uses the default locale's separator: 1234567 becomes 1,234,567 in English and
     * 1.234.567 in German, and a negative value keeps its minus sign.
     */
    private String formatNumber(int number) {
        return String.format(Locale.getDefault(), "%,d", number);
    }

    /**
     * Replaces the held profile and redraws at once if the view exists; otherwise onViewCreated
     * renders it later. Passing null while the view is live makes displayStatistics throw on its
     * first dereference.
     */
    public void updateProfile(PlayerProfile newProfile) {
        this.playerProfile = newProfile;
        // getView() is null before onCreateView returns and after the view is destroyed. In those
        // states the bound TextViews are either unset or belong to a discarded view.
        if (getView() != null) {
            displayStatistics();
        }
    }
}
