/*
 * Runs a crossword-style word game: a worker thread picks one 4–6 letter word from the local
 * dictionary table plus up to five shorter words spelled from its letters, lays them crossing each
 * other in a 12×12 grid, and crops the grid; the UI thread then shows the grid and a letter wheel.
 * Words swiped on the wheel go through checkWord, which reveals cells, adds points, and leads on
 * to auto-completion and puzzle completion. Timed mode chains levels until a five-minute countdown
 * ends, while untimed mode asks after each level. At game end the score, stats, history and
 * achievement checks go to the profile and leaderboard helpers, after an optional rewarded ad that
 * can add 100 points. A player name must be registered, after a uniqueness check, before a game
 * mode can be chosen.
 */
package jf.dictionary.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import eightbitlab.com.blurview.BlurTarget;
import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import jf.dictionary.R;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.models.GameHistory;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.CrosswordGridView;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.FirebaseUtils;
import jf.dictionary.ui.GamePresenceHelper;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.LetterWheelView;
import jf.dictionary.ui.ProfileDataManager;
import jf.dictionary.ui.ThemeManager;
import jf.dictionary.ui.Utils;

/**
 * Static methods here take the activity as a parameter and reach its private fields directly; the
 * listener and runnable objects built with integer selectors below are the routes into them from
 * outside the activity's own methods.
 */
public class WordConnectActivity extends BaseDrawerActivity {

    private static final String TAG = "WordConnectActivity";

    private static final int POINTS_PER_LETTER = 10;
    private static final int BONUS_WORD_POINTS = 5;
    /**
     * Added once each time every target word of a puzzle is found, on top of the per-word points.
     */
    private static final int BONUS_ALL_FOUND = 50;

    /**
     * Hint allowance at the start of each game; startNewGame resets remainingHints to this even
     * when a different count was loaded from preferences in onCreate.
     */
    private static final int FREE_HINTS = 3;
    private static final int HINTS_PER_AD = 3;
    /**
     * Subtracted per hint only when no ad-earned hint is left; the score is floored at zero, so a
     * score of 7 becomes 0.
     */
    private static final int HINT_PENALTY = 10;

    /**
     * Five minutes in milliseconds (300,000); also the denominator for the progress bar
     * percentage, so a resumed countdown keeps the bar on the same scale.
     */
    private static final int TIMER_DURATION_MS = 5 * 60 * 1000;

    /**
     * Side of the square working grid used while placing words; trimGrid then crops it to the
     * occupied bounding box, so the shown grid is at most this size.
     */
    private static final int MAX_GRID_SIZE = 12;

    private CrosswordGridView crosswordGrid;
    private LetterWheelView letterWheel;
    private TextView tvLevel, tvScore, tvTimer, tvCurrentWord;
    private TextView tvNoTimeMode;
    private ProgressBar timerProgress;
    private MaterialButton btnShuffle, btnHint, btnPlayAgain;
    private View gameContainer, scoreLayout;
    private View loadingLayout;
    private TextView tvFinalScore, tvWordsFoundFinal, tvTimeTaken;

    /**
     * Written to the "word_connect_hints" preference after every change, so the stored value
     * follows spending and ad rewards.
     */
    private int remainingHints = FREE_HINTS;
    /**
     * Hints granted by ads and not yet spent; while this is positive a hint costs no points, and
     * it is counted down alongside remainingHints.
     */
    private int adEarnedHints = 0;

    /**
     * Replaced by buildCrosswordGrid with only the words that found a place in the grid, in
     * longest-first order from fetchWordsFromDatabase.
     */
    private List<String> targetWords = new ArrayList<>();
    /**
     * Cleared for each new puzzle in applyGeneratedPuzzle; puzzle completion is judged by
     * comparing its size with targetWords.
     */
    private Set<String> foundWords = new HashSet<>();
    /**
     * Cleared only in startNewGame, so a bonus word scored in one level is reported as already
     * found in later levels of the same game.
     */
    private Set<String> bonusWords = new HashSet<>();

    /**
     * Maps each placed word to its cells; after trimGrid the coordinates are relative to the
     * cropped grid, and placing a word with the same text again replaces its entry.
     */
    private Map<String, List<int[]>> wordCellMap = new HashMap<>();
    private int[][] wordPositions;

    private int gridRows, gridCols;
    /**
     * A space character marks an empty cell; canPlaceWord and isHorizontalCell test for it.
     */
    private char[][] gridLetters;
    // Cell states: 0 = empty, 1 = letter, 2 = letter revealed by a hint or a found word
    private int[][] gridStates;

    private int score = 0;
    private int level = 1;
    private int totalWordsFound = 0;
    private int totalPuzzlesCompleted = 0;
    private int totalTargetWords = 0;  // Target words of every puzzle shown in this game
    /**
     * Chosen in the mode dialog before startNewGame; it decides the points per letter, whether a
     * countdown runs, and whether levels advance on their own.
     */
    private boolean isTimedMode = false;
    private CountDownTimer timer;
    /**
     * Updated on every tick so that pauseTimer and resumeTimer can restart the countdown from the
     * time that was left rather than from the full duration.
     */
    private long timeLeftInMillis;
    private char[] availableLetters;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAdForHint;
    private String playerId;
    private String playerName;
    private String nameKey;
    private GamePresenceHelper gamePresenceHelper;
    /**
     * True while a puzzle accepts words; back and home navigation ask for confirmation only while
     * it is set.
     */
    private boolean gameActive = false;
    /**
     * Set when a game reaches its end; a later exit shows an interstitial ad only when it is set.
     */
    private boolean hasGameFinished = false;
    private AlertDialog playerNameDialog;
    private AlertDialog progressDialog;
    /**
     * Taken in startNewGame and compared with gameEndTime to report elapsed seconds, whatever
     * pauses happened in between.
     */
    private long gameStartTime;
    private long gameEndTime;
    private int hintsUsed = 0;

    private BlurTarget blurTarget;
    private BlurView blurView;

    private Random random = new Random();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView so that the inflated
        // views use the chosen style; a stored value of 1 selects AppTheme, and any other value
        // selects the light style.
        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        int theme = prefs.getInt("theme", 0);
        if (theme == 1) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_liteNoActionBar);
        }
        // Edge-to-edge drawing is turned on before the window is set up, which is why the toolbar
        // is padded for the status bar and the root view for the bottom inset.
        EdgeToEdge.enable(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_connect);

        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.gameToolbar);

        EdgeToEdge.padStatus(toolbar);

        Utils.applyCustomThemeColors(this, toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Word Connect");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Apply window insets ONLY to navigation bar (bottom) - let status bar handle itself
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.coordinator), (v, insets) -> {
                    // Only the bottom system bar inset is applied as padding, so the content
                    // clears the navigation bar while the toolbar handles the top on its own.
                    v.setPadding(
                            0,
                            0,   // LET STATUS BAR HANDLE TOP INSET
                            0,
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                    return insets;
                });

        // Must run before setupGamePresence and the name check below, because both read playerId
        // and playerName as this method loads them.
        ensurePlayerId();

        // Load the saved hint count
        remainingHints = prefs.getInt("word_connect_hints", FREE_HINTS);

        // The presence helper is created even without a registered name, but the online count is
        // only shown once a name exists.
        setupGamePresence();
        if (playerName != null && !playerName.isEmpty()) {
            showOnlinePlayersCount();
        }

        // initViews must come before applyThemeColors, which sets colours on the views it looks
        // up.
        initViews();
        setupAd();
        applyThemeColors();

        // While a game is running, back opens the save-and-exit dialog; otherwise the activity
        // closes, with an interstitial first if a game has ended.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (gameActive) {
                    showExitConfirmationDialog();
                } else {
                    if (hasGameFinished) {
                        showInterstitialAdIfAvailable();
                    }
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });

        // Returning players go straight to the mode choice; new players must first register a
        // name, and that path reaches the mode dialog only after a successful check.
        if (playerName != null && !playerName.isEmpty()) {
            showModeSelectionDialog();
        } else {
            showPlayerNameDialog();
        }
    }

    /**
     * Creates a random UUID once and stores it, so the same player id is reused on later launches;
     * name and name key stay null until a name is registered.
     */
    private void ensurePlayerId() {
        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        playerId = prefs.getString("player_id", null);
        if (playerId == null || playerId.isEmpty()) {
            playerId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("player_id", playerId);
            editor.apply();
        }
        playerName = prefs.getString("player_name", null);
        nameKey = prefs.getString("player_name_key", null);
    }

    /**
     * Looks up every view used elsewhere and wires the wheel and buttons; all later methods assume
     * these fields are non-null.
     */
    private void initViews() {
        crosswordGrid = findViewById(R.id.crosswordGrid);
        letterWheel = findViewById(R.id.letterWheel);
        tvLevel = findViewById(R.id.tvLevel);
        tvScore = findViewById(R.id.tvScore);
        tvTimer = findViewById(R.id.tvTimer);
        tvCurrentWord = findViewById(R.id.tvCurrentWord);
        tvNoTimeMode = findViewById(R.id.tvNoTimeMode);
        timerProgress = findViewById(R.id.timerProgress);
        btnShuffle = findViewById(R.id.btnShuffle);
        btnHint = findViewById(R.id.btnHint);
        btnPlayAgain = findViewById(R.id.btnPlayAgain);
        gameContainer = findViewById(R.id.gameContainer);
        scoreLayout = findViewById(R.id.scoreLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        tvFinalScore = findViewById(R.id.tvFinalScore);
        tvWordsFoundFinal = findViewById(R.id.tvWordsFinal);
        tvTimeTaken = findViewById(R.id.tvTimeTaken);

        // Initialize blur views
        blurView = findViewById(R.id.blurView);
        blurTarget = findViewById(R.id.blurTarget);

        // IMPORTANT: Initialize BlurView - connect to BlurTarget
        if (blurView != null && blurTarget != null) {
            // The blur view is connected to its target only when both exist in the layout; every
            // later visibility toggle also checks blurView for null.
            blurView.setupWith(blurTarget).setBlurRadius(20f);
        }

        // The wheel reports two events: a finished swipe is sent to checkWord and then the live
        // word display is cleared, and each change in the selection updates that display as the
        // swipe goes on.
        letterWheel.setOnWordFormedListener(new LetterWheelView.OnWordFormedListener() {
            @Override
            public void onWordFormed(String word) {
                checkWord(word);
                tvCurrentWord.setText("");
            }

            @Override
            public void onSelectionChanged(String currentWord) {
                tvCurrentWord.setText(currentWord);
            }
        });

        btnShuffle.setOnClickListener(new WordConnectClickListener(this, 0));
        btnHint.setOnClickListener(new WordConnectClickListener(this, 1));
        btnPlayAgain.setOnClickListener(new WordConnectClickListener(this, 2));
    }

    void onShuffleClicked(View v) {
        letterWheel.shuffleLetters();
    }

    void onUseHintClicked(View v) {
        useHint();
    }

    void onModeButtonClicked(View v) {
        showModeSelectionDialog();
    }

    /**
     * A banner is added only for users who are not ad-free, sized as an anchored adaptive banner
     * at full width; otherwise the container is hidden.
     */
    private void setupAd() {
        RelativeLayout adContainer = findViewById(R.id.ad_container);
        if (!AdUtils.isAdFree(this)) {
            mAdView = new AdView(this);
            mAdView.setAdUnitId(AdUtils.getBannerAdUnitId(this));
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH);
            mAdView.setAdSize(adSize);
            adContainer.removeAllViews();
            adContainer.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called again after a name is registered, which replaces the helper with one built from the
     * new player name.
     */
    private void setupGamePresence() {
        if (playerId != null && !playerId.isEmpty()) {
            gamePresenceHelper = new GamePresenceHelper(this, "wordconnect", playerId, playerName);
        }
    }

    /**
     * Picks a dark or light palette: in light mode the accent follows the theme's primary colour,
     * while dark mode uses fixed colours for text, accent and card background.
     */
    private void applyThemeColors() {
        ThemeManager themeManager = new ThemeManager(this);
        int primaryColor = themeManager.getPrimaryColor();

        crosswordGrid.setPrimaryColor(primaryColor);
        letterWheel.setPrimaryColor(primaryColor);

        boolean isDark = GradientHelper.isDarkMode(this);

        crosswordGrid.setIsDarkMode(isDark);
        letterWheel.setIsDarkMode(isDark);

        View coordinator = findViewById(R.id.coordinator);
        if (coordinator != null) {
            GradientHelper.applyBackgroundGradientToView(this, coordinator, themeManager);
        }

        int textColor;
        int accentColor;
        int cardBg;

        if (isDark) {
            textColor = Color.parseColor("#dadada");
            accentColor = Color.parseColor("#FFB300");
            cardBg = Color.parseColor("#1A2030");
        } else {
            textColor = Color.parseColor("#191C20");
            accentColor = primaryColor;
            cardBg = Color.WHITE;
        }

        btnShuffle.setTextColor(textColor);
        btnShuffle.setStrokeColor(ColorStateList.valueOf(textColor));
        btnHint.setTextColor(textColor);
        btnHint.setStrokeColor(ColorStateList.valueOf(textColor));
        tvCurrentWord.setTextColor(textColor);

        tvLevel.setTextColor(accentColor);
        tvTimer.setTextColor(accentColor);
        tvNoTimeMode.setTextColor(textColor);

        View scoreLayout = findViewById(R.id.scoreLayout);
        if (scoreLayout != null) {
            scoreLayout.setBackgroundColor(Color.parseColor(isDark ? "#99000000" : "#99FFFFFF"));
        }

        MaterialCardView cardScore = findViewById(R.id.cardScore);
        if (cardScore != null) {
            cardScore.setCardBackgroundColor(cardBg);
            cardScore.setStrokeColor(accentColor);
        }

        View accentBar = findViewById(R.id.viewAccentBar);
        if (accentBar != null) {
            accentBar.setBackgroundColor(accentColor);
        }

        TextView tvGameOver = findViewById(R.id.tvGameOver);
        if (tvGameOver != null) {
            tvGameOver.setTextColor(accentColor);
        }

        tvFinalScore.setTextColor(textColor);
        tvWordsFoundFinal.setTextColor(textColor);
        tvTimeTaken.setTextColor(textColor);

        // The progress bar uses the same accent rule as the labels, so the countdown matches the
        // rest of the screen in either mode.
        int progressColor = isDark ? Color.parseColor("#FFB300") : primaryColor;
        timerProgress.setProgressTintList(ColorStateList.valueOf(progressColor));
        timerProgress.setProgressBackgroundTintList(
                ColorStateList.valueOf(isDark ? Color.parseColor("#dadada") : Color.LTGRAY));
    }

    /**
     * The dialog cannot be cancelled, so the only way forward is a name that passes the checks in
     * onPlayerNameSubmitted.
     */
    private void showPlayerNameDialog() {
        if (blurView != null) blurView.setVisibility(View.VISIBLE);

        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        TextView dialogTitle = dialogView.findViewById(R.id.gameTitle);
        TextView dialogMessage = dialogView.findViewById(R.id.gameMessage);
        TextInputLayout gameInputLayout = dialogView.findViewById(R.id.gameInputLayout);
        EditText tvPlayerName = dialogView.findViewById(R.id.tvPlayerName);
        Button btnDiscard = dialogView.findViewById(R.id.btnDiscard);
        Button btnAction = dialogView.findViewById(R.id.btnAction);
        View viewAccentBar = dialogView.findViewById(R.id.dialogAccentBar);

        dialogTitle.setText("CHIBAI");
        dialogMessage.setText("A hmasain i hming engtin nge kan save ang?");
        gameInputLayout.setVisibility(View.VISIBLE);
        tvPlayerName.setHint("Hming/nickname/gamer name :)");
        tvPlayerName.setHintTextColor(Color.parseColor("#666666"));
        tvPlayerName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        tvPlayerName.setTextColor(Color.BLACK);
        tvPlayerName.setTypeface(null, Typeface.BOLD);
        btnDiscard.setVisibility(View.GONE);
        viewAccentBar.setVisibility(View.GONE);
        btnAction.setText("CONTINUE");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        playerNameDialog = builder.create();

        if (playerNameDialog.getWindow() != null) {
            playerNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        playerNameDialog.show();

        btnAction.setOnClickListener(new DialogActionClickListener(3, gameInputLayout, this, tvPlayerName));
    }

    /**
     * Validates the trimmed name length from 3 to 20 characters inclusive, showing each error on
     * the input layout and leaving the dialog open, then asks the remote check whether the derived
     * key is free.
     */
    static void onPlayerNameSubmitted(WordConnectActivity activity, EditText tvPlayerName, TextInputLayout gameInputLayout, View v) {
        String name = tvPlayerName.getText().toString().trim();

        if (name.isEmpty()) {
            gameInputLayout.setError("Please enter a name");
            return;
        }

        if (name.length() < 3) {
            gameInputLayout.setError("Name must be at least 3 characters");
            return;
        }

        if (name.length() > 20) {
            gameInputLayout.setError("Name must be less than 20 characters");
            return;
        }

        gameInputLayout.setError(null);

        // The key keeps only ASCII letters, digits, underscore and hyphen, in lower case; for
        // example "Jo Ann-2" becomes "joann-2", so names that differ only in spaces or punctuation
        // share one key.
        final String tempNameKey = name.replaceAll("[^a-zA-Z0-9_-]", "").toLowerCase();

        // The progress dialog stays up until either callback below dismisses it.
        activity.showProgressDialog("Checking name availability...");

        FirebaseUtils.isNameTaken(
                tempNameKey,
                activity.playerId,
                new FirebaseUtils.NameCheckCallback() {
                    // On a free key the name and key are saved to preferences, the profile is
                    // initialised, and presence is rebuilt with the new name before entering the
                    // game and showing the mode dialog; that order makes sure the helper carries
                    // the registered name.
                    @Override
                    public void onResult(boolean isTaken) {
                        activity.dismissProgressDialog();

                        if (isTaken) {
                            gameInputLayout.setError("This name is already taken. Try another!");
                        } else {
                            activity.playerName = name;
                            activity.nameKey = tempNameKey;

                            SharedPreferences prefs = activity.getSharedPreferences("jf_settings", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("player_name", activity.playerName);
                            editor.putString("player_name_key", activity.nameKey);
                            editor.apply();

                            activity.playerNameDialog.dismiss();

                            ProfileDataManager.initializeProfile(activity.playerId, activity.playerName, activity.nameKey);

                            activity.setupGamePresence();

                            if (activity.gamePresenceHelper != null) {
                                activity.gamePresenceHelper.enterGame();
                            }

                            activity.showOnlinePlayersCount();
                            activity.showModeSelectionDialog();
                        }
                    }

                    // On error the progress dialog closes but the name dialog stays open, so the
                    // player can submit again.
                    @Override
                    public void onError(String error) {
                        activity.dismissProgressDialog();
                        Toast.makeText(activity,
                                "Error: " + error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Clears the game flags and cancels any countdown first, so that a timer left running cannot
     * call endGame while the player is choosing a mode.
     */
    private void showModeSelectionDialog() {
        gameActive = false;
        hasGameFinished = false;
        if (timer != null) timer.cancel();

        if (blurView != null) blurView.setVisibility(View.VISIBLE);

        View dialogView = getLayoutInflater().inflate(R.layout.resume_dialog, null);
        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        TextView dialogMessage = dialogView.findViewById(R.id.dialogMessage);
        Button btnNew = dialogView.findViewById(R.id.btnNew);
        Button btnResume = dialogView.findViewById(R.id.btnResume);

        dialogTitle.setText("Game mode thlang rawh:");
        // The message states the per-letter points used by checkWord: ten in timed mode and five
        // without a time limit.
        dialogMessage.setText("Time-based: 5 minutes, 10 points/letter.\n\nNo Time Limit: 5 points/letter.");

        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        androidx.appcompat.app.AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        dialogView.setScaleX(0.9f);
        dialogView.setScaleY(0.9f);
        dialogView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(150)
                .start();

        btnNew.setOnClickListener(new WordConnectDialogClickListener(this, dialog, 0));

        btnResume.setOnClickListener(new WordConnectDialogClickListener(this, dialog, 1));
    }

    /**
     * The mode must be set before startNewGame, which reads isTimedMode to decide whether to start
     * the countdown.
     */
    void onTimedModeSelected(androidx.appcompat.app.AlertDialog dialog, View v) {
        isTimedMode = true;
        dialog.dismiss();
        if (blurView != null) blurView.setVisibility(View.GONE);
        startNewGame();
    }

    void onFreeModeSelected(androidx.appcompat.app.AlertDialog dialog, View v) {
        isTimedMode = false;
        dialog.dismiss();
        if (blurView != null) blurView.setVisibility(View.GONE);
        startNewGame();
    }

    /**
     * Resets every per-game counter and set, preloads the interstitial and hint ads, then starts
     * the asynchronous puzzle build; in timed mode the countdown starts right away, while the
     * first puzzle may still be loading.
     */
    private void startNewGame() {
        playSound(R.raw.game_start);
        score = 0;
        level = 1;
        totalWordsFound = 0;
        totalPuzzlesCompleted = 0;
        totalTargetWords = 0;
        hintsUsed = 0;
        adEarnedHints = 0;
        remainingHints = FREE_HINTS;
        foundWords.clear();
        bonusWords.clear();
        gameStartTime = System.currentTimeMillis();
        gameActive = true;
        hasGameFinished = false;
        loadInterstitialAd();
        loadRewardedAdForHint();
        scoreLayout.setVisibility(View.GONE);
        gameContainer.setVisibility(View.VISIBLE);

        updateScoreDisplay();
        // generatePuzzle returns at once, and the grid and wheel appear only when the worker posts
        // its result.
        generatePuzzle();

        if (isTimedMode) {
            startTimer();
            findViewById(R.id.timerLayout).setVisibility(View.VISIBLE);
            tvNoTimeMode.setVisibility(View.GONE);
        } else {
            findViewById(R.id.timerLayout).setVisibility(View.GONE);
            tvNoTimeMode.setVisibility(View.VISIBLE);
        }
        updateHintButtonText();
    }

    /**
     * A fresh game always starts from the full five minutes, with the progress bar at 100.
     */
    private void startTimer() {
        if (timer != null) timer.cancel();
        timerProgress.setMax(100);
        timerProgress.setProgress(100);
        timeLeftInMillis = TIMER_DURATION_MS;
        startCountdown(timeLeftInMillis);
    }

    /**
     * Any previous timer is cancelled first, so only one countdown ever drives the display and
     * endGame.
     */
    private void startCountdown(long timeToStart) {
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(timeToStart, 100) {
            // Starts as true when the countdown begins with ten seconds or less, so resuming late
            // in a game does not play the warning sound again.
            boolean isCountdownPlayed = timeToStart <= 10000;

            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                // For 125,400 ms left, minutes = 2 and seconds = 5400 / 1000 = 5, shown as "2:05".
                int minutes = (int) (millisUntilFinished / 60000);
                int seconds = (int) ((millisUntilFinished % 60000) / 1000);
                tvTimer.setText(String.format("%d:%02d", minutes, seconds));
                // The percentage is taken against the full duration, so 150,000 ms left gives 50
                // even after a pause and resume.
                int progress = (int) ((millisUntilFinished * 100) / TIMER_DURATION_MS);
                timerProgress.setProgress(progress);

                if (millisUntilFinished <= 10000 && !isCountdownPlayed) {
                    playSound(R.raw.countdown);
                    isCountdownPlayed = true;
                }
            }

            @Override
            public void onFinish() {
                // Zeroing the remaining time makes resumeTimer do nothing afterwards, so a closing
                // dialog cannot restart a finished countdown.
                timeLeftInMillis = 0;
                tvTimer.setText("0:00");
                timerProgress.setProgress(0);
                endGame();
            }
        }.start();
    }

    /**
     * Only cancels the countdown; timeLeftInMillis keeps the last tick's value for resumeTimer.
     */
    private void pauseTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Restarts from the saved remaining time, and only in timed mode with time left.
     */
    private void resumeTimer() {
        if (isTimedMode && timeLeftInMillis > 0) {
            startCountdown(timeLeftInMillis);
        }
    }

    /**
     * Hides the playing controls and shows the loading view, then runs the build on a new
     * single-thread executor; shutdown lets the queued task finish and stops the executor from
     * taking further work.
     */
    private void generatePuzzle() {
        if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
        crosswordGrid.setVisibility(View.INVISIBLE);
        letterWheel.setVisibility(View.INVISIBLE);
        btnShuffle.setVisibility(View.INVISIBLE);
        btnHint.setVisibility(View.INVISIBLE);
        tvCurrentWord.setText("");

        java.util.concurrent.ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new WordConnectRunnable(this, 0));
        // The thread ends once the puzzle is built; a new game or level makes a new one.
        executor.shutdown();
    }

    /**
     * Does the database work and grid building on the calling thread, then posts either the error
     * step or the apply step to the UI thread; the grid fields are fully written before that post.
     */
    static void retryPuzzleLoad(WordConnectActivity activity) {
        List<String> potentialTargetWords = activity.fetchWordsFromDatabase();
        if (potentialTargetWords.isEmpty()) {
            activity.runOnUiThread(new WordConnectRunnable(activity, 1));
            return;
        }

        activity.buildCrosswordGrid(potentialTargetWords);

        activity.runOnUiThread(new WordConnectRunnable(activity, 2));
    }

    /**
     * Restores the controls that generatePuzzle hid, leaving whatever grid was shown before on
     * screen.
     */
    static void showPuzzleLoadError(WordConnectActivity activity) {
        Toast.makeText(activity, "Could not generate puzzle. Please try again.", Toast.LENGTH_SHORT).show();
        if (activity.loadingLayout != null) activity.loadingLayout.setVisibility(View.GONE);
        activity.crosswordGrid.setVisibility(View.VISIBLE);
        activity.letterWheel.setVisibility(View.VISIBLE);
        activity.btnShuffle.setVisibility(View.VISIBLE);
        activity.btnHint.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread: it shows the new grid, resets the found words for this puzzle, and
     * builds the wheel letters so that every target word can be spelled.
     */
    static void applyGeneratedPuzzle(WordConnectActivity activity) {
        activity.tvLevel.setText("Level " + activity.level);
        activity.foundWords.clear();
        // Counted when the puzzle is shown, so an unfinished last puzzle still adds its words to
        // the total sent with the results.
        activity.totalTargetWords += activity.targetWords.size();

        activity.crosswordGrid.setGrid(activity.gridRows, activity.gridCols, activity.gridStates, activity.gridLetters);

        // Each letter gets the largest count it has in any single word; for TREE, RENT and TEN
        // that is T 1, R 1, E 2 and N 1, so the wheel holds five letters, including two Es.
        Map<Character, Integer> maxFrequency = new HashMap<>();
        for (String word : activity.targetWords) {
            Map<Character, Integer> charFrequency = new HashMap<>();
            for (char c : word.toCharArray()) {
                charFrequency.put(c, charFrequency.containsKey(c) ? charFrequency.get(c) + 1 : 1);
            }
            for (Map.Entry<Character, Integer> entry : charFrequency.entrySet()) {
                int currentMax = maxFrequency.containsKey(entry.getKey()) ? maxFrequency.get(entry.getKey()) : 0;
                maxFrequency.put(entry.getKey(), Math.max(currentMax, entry.getValue()));
            }
        }

        List<Character> finalLetterList = new ArrayList<>();
        for (Map.Entry<Character, Integer> entry : maxFrequency.entrySet()) {
            for (int i = 0; i < entry.getValue(); i++) {
                finalLetterList.add(entry.getKey());
            }
        }

        Collections.shuffle(finalLetterList);
        activity.letterWheel.setLetters(finalLetterList);

        activity.availableLetters = new char[finalLetterList.size()];
        for (int i = 0; i < finalLetterList.size(); i++) {
            activity.availableLetters[i] = finalLetterList.get(i);
        }

        if (activity.loadingLayout != null) activity.loadingLayout.setVisibility(View.GONE);
        activity.crosswordGrid.setVisibility(View.VISIBLE);
        activity.letterWheel.setVisibility(View.VISIBLE);
        activity.btnShuffle.setVisibility(View.VISIBLE);
        activity.btnHint.setVisibility(View.VISIBLE);
    }

    /**
     * Precondition: words is non-empty and its first entry is the longest, which
     * fetchWordsFromDatabase provides. The first word goes across the centre, each later word
     * tries to cross a word already placed, and if none fits it takes the free spot nearest the
     * centre; words that fit nowhere are dropped from targetWords.
     */
    private void buildCrosswordGrid(List<String> words) {
        targetWords = new ArrayList<>(words);
        wordCellMap.clear();

        gridRows = MAX_GRID_SIZE;
        gridCols = MAX_GRID_SIZE;
        gridLetters = new char[gridRows][gridCols];
        gridStates = new int[gridRows][gridCols];

        for (int r = 0; r < gridRows; r++) {
            Arrays.fill(gridStates[r], 0);
            Arrays.fill(gridLetters[r], ' ');
        }

        boolean[] placed = new boolean[words.size()];

        String firstWord = words.get(0);
        int centerRow = gridRows / 2;
        // With a 12-wide grid and a 6-letter first word the start column is (12 - 6) / 2 = 3, so
        // the word fills columns 3 to 8 of row 6.
        int centerCol = (gridCols - firstWord.length()) / 2;
        placeWordHorizontal(firstWord, centerRow, centerCol);
        placed[0] = true;

        List<String> placedWords = new ArrayList<>();
        placedWords.add(firstWord);

        for (int i = 1; i < words.size(); i++) {
            String word = words.get(i);

            boolean placedIntersect = false;
            for (String placedWord : placedWords) {
                List<int[]> wordCells = wordCellMap.get(placedWord);
                if (wordCells == null || wordCells.isEmpty()) continue;

                int wr = wordCells.get(0)[0];
                int wc = wordCells.get(0)[1];
                // Direction is read from the first two stored cells sharing a row; a word with a
                // single stored cell is treated as horizontal.
                boolean isHorizontal = wordCells.size() > 1 ? wr == wordCells.get(1)[0] : true;

                // Placed words are tried in the order they were placed, and the first crossing
                // that fits wins.
                if (tryIntersectAndPlace(gridLetters, placedWord, wr, wc, isHorizontal, word)) {
                    placedIntersect = true;
                    placed[i] = true;
                    placedWords.add(word);
                    break;
                }
            }

            if (!placedIntersect) {
                // No crossing found: place the word in the free spot closest to the center
                List<int[]> positions = new ArrayList<>();
                for (int r = 0; r < gridRows; r++) {
                    for (int c = 0; c < gridCols; c++) {
                        positions.add(new int[]{r, c});
                    }
                }

                int wordCenterR = gridRows / 2;
                int wordCenterC = gridCols / 2;
                // Cells are ordered by Manhattan distance from the centre (6, 6); the sort is
                // stable, so equally distant cells keep row-major order.
                Collections.sort(positions, (a, b) -> {
                    int distA = Math.abs(a[0] - wordCenterR) + Math.abs(a[1] - wordCenterC);
                    int distB = Math.abs(b[0] - wordCenterR) + Math.abs(b[1] - wordCenterC);
                    return Integer.compare(distA, distB);
                });

                for (int[] pos : positions) {
                    int r = pos[0];
                    int c = pos[1];

                    // A random coin picks which direction is tried first at each cell, and the
                    // other direction is tried at the same cell before moving on.
                    boolean horiz = random.nextBoolean();
                    if (horiz) {
                        if (canPlaceWord(gridLetters, word, r, c, true)) {
                            placeWordHorizontal(word, r, c);
                            placed[i] = true;
                            placedWords.add(word);
                            break;
                        }
                        if (canPlaceWord(gridLetters, word, r, c, false)) {
                            placeWordVertical(word, r, c);
                            placed[i] = true;
                            placedWords.add(word);
                            break;
                        }
                    } else {
                        if (canPlaceWord(gridLetters, word, r, c, false)) {
                            placeWordVertical(word, r, c);
                            placed[i] = true;
                            placedWords.add(word);
                            break;
                        }
                        if (canPlaceWord(gridLetters, word, r, c, true)) {
                            placeWordHorizontal(word, r, c);
                            placed[i] = true;
                            placedWords.add(word);
                            break;
                        }
                    }
                }
            }
        }

        // Only words with their placed flag set stay as targets, so checkWord and completion
        // counting never ask for a word that is not in the grid.
        List<String> finalTargetWords = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            if (placed[i]) {
                finalTargetWords.add(words.get(i));
            }
        }
        targetWords = finalTargetWords;

        trimGrid();
    }

    /**
     * Letters that would fall outside the grid are skipped rather than rejected, and the word's
     * cell list is stored, replacing any earlier list for the same text.
     */
    private void placeWordHorizontal(String word, int row, int col) {
        List<int[]> cells = new ArrayList<>();
        for (int i = 0; i < word.length(); i++) {
            int c = col + i;
            if (row >= 0 && row < gridRows && c >= 0 && c < gridCols) {
                gridLetters[row][c] = word.charAt(i);
                gridStates[row][c] = 1;
                cells.add(new int[]{row, c});
            }
        }
        wordCellMap.put(word, cells);
    }

    private void placeWordVertical(String word, int row, int col) {
        List<int[]> cells = new ArrayList<>();
        for (int i = 0; i < word.length(); i++) {
            int r = row + i;
            if (r >= 0 && r < gridRows && col >= 0 && col < gridCols) {
                gridLetters[r][col] = word.charAt(i);
                gridStates[r][col] = 1;
                cells.add(new int[]{r, col});
            }
        }
        wordCellMap.put(word, cells);
    }

    /**
     * For each pair of equal letters, with letter i of the placed word and letter j of the new
     * word, the new word is set at right angles so that its letter j lands on that cell. For STONE
     * across at (6, 3) and NOTE, T is i = 1 and j = 2, giving a vertical start at (4, 4).
     */
    public boolean tryIntersectAndPlace(char[][] grid, String placedWord, int wr, int wc,
                                        boolean placedHorizontal, String newWord) {
        for (int i = 0; i < placedWord.length(); i++) {
            char intersectChar = placedWord.charAt(i);
            for (int j = 0; j < newWord.length(); j++) {
                if (newWord.charAt(j) == intersectChar) {
                    boolean newIsHorizontal = !placedHorizontal;
                    int newRow, newCol;

                    if (placedHorizontal) {
                        newRow = (placedHorizontal ? wr : wr + i) - j;
                        newCol = placedHorizontal ? wc + i : wc;
                    } else {
                        newRow = placedHorizontal ? wr : wr + i;
                        newCol = (placedHorizontal ? wc + i : wc) - j;
                    }

                    // The first pair whose position passes canPlaceWord is placed immediately, and
                    // the method returns true; later pairs are not considered.
                    if (canPlaceWord(grid, newWord, newRow, newCol, newIsHorizontal)) {
                        if (newIsHorizontal) {
                            placeWordHorizontal(newWord, newRow, newCol);
                        } else {
                            placeWordVertical(newWord, newRow, newCol);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rejects positions that leave the grid, that would touch a letter just before or after the
     * word, that clash with a different letter, or whose new letters would sit beside letters
     * across the word's direction; shared crossing cells are allowed.
     */
    public boolean canPlaceWord(char[][] grid, String word, int row, int col, boolean horizontal) {
        int len = word.length();

        // For a 5-letter horizontal word at column 8 of a 12-wide grid, 8 + 5 = 13 > 12, so it is
        // rejected before any cell is read.
        if (horizontal && col + len > grid[0].length) return false;
        if (horizontal && row < 0) return false;
        if (!horizontal && row + len > grid.length) return false;
        if (!horizontal && col < 0) return false;
        if (row < 0 || row >= grid.length || col < 0 || col >= grid[0].length) return false;

        if (horizontal) {
            // The cells just before and after the word must be empty, or the word would join
            // another word into a longer string.
            if (col > 0 && grid[row][col - 1] != ' ') return false;
            if (col + len < grid[0].length && grid[row][col + len] != ' ') return false;
        } else {
            if (row > 0 && grid[row - 1][col] != ' ') return false;
            if (row + len < grid.length && grid[row + len][col] != ' ') return false;
        }

        for (int i = 0; i < len; i++) {
            int r, c;
            if (horizontal) {
                r = row;
                c = col + i;
            } else {
                r = row + i;
                c = col;
            }

            char existing = grid[r][c];
            char newChar = word.charAt(i);

            // A filled cell is accepted only when its letter matches, which is how crossings form;
            // its side neighbours are not checked because they belong to the crossing word.
            if (existing != ' ') {
                if (existing != newChar) return false;
            } else {
                if (horizontal) {
                    if (r > 0 && grid[r - 1][c] != ' ') return false;
                    if (r < grid.length - 1 && grid[r + 1][c] != ' ') return false;
                } else {
                    if (c > 0 && grid[r][c - 1] != ' ') return false;
                    if (c < grid[0].length - 1 && grid[r][c + 1] != ' ') return false;
                }
            }
        }

        return true;
    }

    // Crops the grid to the bounding box of the placed words and shifts the word cells accordingly
    private void trimGrid() {
        int minRow = gridRows;
        int minCol = gridCols;
        int maxRow = 0;
        int maxCol = 0;

        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridCols; c++) {
                if (gridStates[r][c] != 0) {
                    minRow = Math.min(minRow, r);
                    maxRow = Math.max(maxRow, r);
                    minCol = Math.min(minCol, c);
                    maxCol = Math.max(maxCol, c);
                }
            }
        }

        // With no occupied cell the minimum stays above the maximum, and the grid is left
        // uncropped.
        if (minRow > maxRow) return;

        // Words spanning rows 4 to 7 and columns 3 to 8 give a 4 × 6 grid, and every stored cell
        // is shifted up by 4 and left by 3.
        int newRows = maxRow - minRow + 1;
        int newCols = maxCol - minCol + 1;
        char[][] newLetters = new char[newRows][newCols];
        int[][] newStates = new int[newRows][newCols];

        for (int r = 0; r < newRows; r++) {
            for (int c = 0; c < newCols; c++) {
                newLetters[r][c] = gridLetters[r + minRow][c + minCol];
                newStates[r][c] = gridStates[r + minRow][c + minCol];
            }
        }

        Map<String, List<int[]>> shiftedCellMap = new HashMap<>();
        for (Map.Entry<String, List<int[]>> entry : wordCellMap.entrySet()) {
            List<int[]> shiftedCells = new ArrayList<>();
            for (int[] cell : entry.getValue()) {
                shiftedCells.add(new int[]{cell[0] - minRow, cell[1] - minCol});
            }
            shiftedCellMap.put(entry.getKey(), shiftedCells);
        }
        wordCellMap = shiftedCellMap;

        gridRows = newRows;
        gridCols = newCols;
        gridLetters = newLetters;
        gridStates = newStates;
    }

    /**
     * Counts a cell as part of a horizontal run when a letter sits directly to its left or right.
     */
    private boolean isHorizontalCell(int row, int col) {
        boolean hasLeft = col > 0 && gridLetters[row][col - 1] != ' ';
        boolean hasRight = col < gridCols - 1 && gridLetters[row][col + 1] != ' ';
        return hasLeft || hasRight;
    }

    /**
     * Ignores input while no puzzle is active or when the word is shorter than three letters, the
     * shortest length fetchWordsFromDatabase will pick.
     */
    private void checkWord(String input) {
        if (!gameActive || input == null || input.length() < 3) {
            return;
        }

        String upperInput = input.toUpperCase();

        // A word already found, or already scored as a bonus and not a target, is rejected without
        // points.
        if (foundWords.contains(upperInput)
                || (bonusWords.contains(upperInput) && !targetWords.contains(upperInput))) {
            Toast.makeText(this, "Already found! 👍", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isTarget = targetWords.contains(upperInput);

        if (isTarget) {
            playSound(R.raw.letter_select);
            foundWords.add(upperInput);
            totalWordsFound++;

            List<int[]> cells = wordCellMap.get(upperInput);
            if (cells != null) {
                for (int[] cell : cells) {
                    crosswordGrid.revealCell(cell[0], cell[1]);
                }
            }

            // Points are length times ten in timed mode and length times five otherwise, so a
            // 5-letter target gives 50 or 25.
            int points = upperInput.length() * (isTimedMode ? 10 : 5);
            score += points;

            updateScoreDisplay();
            Toast.makeText(this, "✓ " + upperInput + " (+" + points + ")", Toast.LENGTH_SHORT).show();
            // Called after each target find, so other words left with no state-1 cells and puzzle
            // completion are checked right away.
            checkAutoCompleteWords();

        } else {
            // Non-target words are checked against the dictionary table, so any dictionary word
            // spelled on the wheel can score.
            boolean isRealWord = isWordInDictionary(upperInput);

            if (isRealWord) {
                // Only give bonus for words as long as one of the targeted words
                boolean validLength = false;
                // A bonus needs a length equal to some target's length; with targets of 6, 4 and 3
                // letters, a real 5-letter word earns nothing.
                for (String targetWord : targetWords) {
                    if (upperInput.length() == targetWord.length()) {
                        validLength = true;
                        break;
                    }
                }

                if (validLength) {
                    playSound(R.raw.letter_select);
                    bonusWords.add(upperInput);
                    // Bonus points are length times five in both modes, so a 4-letter bonus gives
                    // 20.
                    int bonusPoints = upperInput.length() * 5;
                    score += bonusPoints;
                    updateScoreDisplay();
                    Toast.makeText(this, "⭐ " + upperInput + " is a valid word but not on the targeted word! Bonus +" + bonusPoints, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Not a targeted word length ✗", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Not a valid word ✗", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks as found every unfound target with no cell left in state 1; within this class
     * applyHint is what moves a cell to state 2. After that it ends the puzzle once the found
     * count reaches the target count.
     */
    private void checkAutoCompleteWords() {
        boolean autocompleted = false;
        for (String word : targetWords) {
            if (foundWords.contains(word)) continue;

            List<int[]> cells = wordCellMap.get(word);
            if (cells == null) continue;

            boolean canComplete = true;
            for (int[] cell : cells) {
                if (gridStates[cell[0]][cell[1]] == 1) {
                    canComplete = false;
                    break;
                }
            }

            if (canComplete) {
                foundWords.add(word);
                totalWordsFound++;
                int points = word.length() * (isTimedMode ? 10 : 5);
                score += points;
                autocompleted = true;
                Toast.makeText(this, "✓ " + word + " auto-completed! (+" + points + ")", Toast.LENGTH_SHORT).show();
            }
        }
        if (autocompleted) {
            updateScoreDisplay();
        }

        // Uses greater-or-equal on the set sizes; foundWords is a set and only gets target words,
        // so this is reached exactly when every target is in it.
        if (foundWords.size() >= targetWords.size()) {
            completePuzzle();
        }
    }

    /**
     * Adds the completion bonus, then either chains to the next level after 1.5 s in timed mode or
     * stops input and shows the level dialog after 0.8 s.
     */
    private void completePuzzle() {
        playSound(R.raw.level_complete);
        totalPuzzlesCompleted++;
        score += BONUS_ALL_FOUND;
        updateScoreDisplay();
        Toast.makeText(this, "🎉 Puzzle Complete! +" + BONUS_ALL_FOUND + " bonus", Toast.LENGTH_SHORT).show();

        if (isTimedMode) {
            // In time mode, continue to next level automatically
            new Handler(Looper.getMainLooper()).postDelayed(new WordConnectRunnable(this, 4), 1500);
        } else {
            // In no-time mode, show level complete dialog
            gameActive = false;
            new Handler(Looper.getMainLooper()).postDelayed(new WordConnectRunnable(this, 5), 800);
        }
    }

    /**
     * The gameActive check stops a new puzzle from being built if the game ended during the delay
     * before this ran.
     */
    static void advanceLevel(WordConnectActivity activity) {
        if (activity.gameActive) {
            activity.level++;
            activity.generatePuzzle();
        }
    }

    static void showLevelComplete(WordConnectActivity activity) {
        activity.showLevelCompleteDialog();
    }

    /**
     * Shows the running totals and offers either the next level or ending the game; it cannot be
     * cancelled, so one of the two buttons must be used.
     */
    private void showLevelCompleteDialog() {
        if (blurView != null) blurView.setVisibility(View.VISIBLE);

        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        TextView dialogTitle = dialogView.findViewById(R.id.gameTitle);
        TextView dialogMessage = dialogView.findViewById(R.id.gameMessage);
        Button btnAction = dialogView.findViewById(R.id.btnAction);
        Button btnDiscard = dialogView.findViewById(R.id.btnDiscard);

        dialogTitle.setText("🎉 Level " + level + " Complete!");
        dialogMessage.setText("Score: " + score + "\nWords Found: " + totalWordsFound +
                "\nPuzzles Completed: " + totalPuzzlesCompleted);
        btnAction.setText("Next Level");
        btnDiscard.setText("End Game");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();

        dialogView.setScaleX(0.9f);
        dialogView.setScaleY(0.9f);
        dialogView.animate().scaleX(1f).scaleY(1f).setDuration(150).start();

        btnAction.setOnClickListener(new WordConnectDialogClickListener(this, dialog, 6));

        btnDiscard.setOnClickListener(new WordConnectDialogClickListener(this, dialog, 7));
    }

    /**
     * Input is enabled again before the new puzzle is requested, and the level number is raised
     * here because completePuzzle does not raise it in untimed mode.
     */
    void onNextLevelClicked(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (blurView != null) blurView.setVisibility(View.GONE);
        gameActive = true;
        level++;
        generatePuzzle();
    }

    /**
     * Routes through the interstitial so that the game-over flow starts only after the ad closes
     * or fails.
     */
    void onLevelCompleteEndGame(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (blurView != null) blurView.setVisibility(View.GONE);
        showAdThenEndGame();
    }

    /**
     * The countdown is paused while the player decides; every way out of this dialog (watch,
     * decline, cancel) either resumes it or hands over to the ad flow that resumes it.
     */
    private void showWatchAdForHintDialog() {
        if (isTimedMode) {
            pauseTimer();
        }

        if (blurView != null) blurView.setVisibility(View.VISIBLE);

        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        TextView dialogTitle = dialogView.findViewById(R.id.gameTitle);
        TextView dialogMessage = dialogView.findViewById(R.id.gameMessage);
        Button btnAction = dialogView.findViewById(R.id.btnAction);
        Button btnDiscard = dialogView.findViewById(R.id.btnDiscard);

        dialogTitle.setText("Need More Hints?");
        dialogMessage.setText("You've used all your free hints.\nWatch a short ad to get 3 more hints!");
        btnAction.setText("WATCH AD");
        btnDiscard.setText("NO THANKS");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        dialogView.setScaleX(0.9f);
        dialogView.setScaleY(0.9f);
        dialogView.animate().scaleX(1f).scaleY(1f).setDuration(150).start();

        btnAction.setOnClickListener(new WordConnectDialogClickListener(this, dialog, 4));

        btnDiscard.setOnClickListener(new WordConnectDialogClickListener(this, dialog, 5));

        dialog.setOnCancelListener(new CancelDialogListener(this, 1));
    }

    /**
     * The back press or outside tap that cancels the dialog resumes the countdown the same way
     * declining does.
     */
    static void onHintDialogCancelled(WordConnectActivity activity, DialogInterface dialogInterface) {
        if (activity.blurView != null) activity.blurView.setVisibility(View.GONE);
        if (activity.isTimedMode) {
            activity.resumeTimer();
        }
    }

    /**
     * The timer stays paused here; showRewardedAdForHint resumes it when the ad closes, fails, or
     * is not available.
     */
    void onWatchAdClicked(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (blurView != null) blurView.setVisibility(View.GONE);
        showRewardedAdForHint();
    }

    void onHintAdDeclined(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (blurView != null) blurView.setVisibility(View.GONE);
        if (isTimedMode) {
            resumeTimer();
        }
    }

    /**
     * Ends input and stops the countdown; with a positive score the ad-boost offer comes first and
     * then submits, while a zero score goes straight to submission.
     */
    private void endGame() {
        gameActive = false;
        hasGameFinished = true;
        gameEndTime = System.currentTimeMillis();
        if (timer != null) timer.cancel();

        if (score > 0) {
            showIncreaseScoreDialog(new WordConnectRunnable(this, 3));
        } else {
            submitScoreAndShowGameOverDialog();
        }
    }

    /**
     * Leaving with points ends the game and shows the score screen without the ad-boost offer;
     * leaving with zero points closes the activity without saving anything.
     */
    private void saveScoreAndFinish() {
        if (score > 0) {
            gameActive = false;
            hasGameFinished = true;
            gameEndTime = System.currentTimeMillis();
            submitScoreAndShowGameOverDialog();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    private void showExitConfirmationDialog() {
        if (blurView != null) blurView.setVisibility(View.VISIBLE);

        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        TextView dialogTitle = dialogView.findViewById(R.id.gameTitle);
        TextView dialogMessage = dialogView.findViewById(R.id.gameMessage);
        TextInputLayout gameInputLayout = dialogView.findViewById(R.id.gameInputLayout);
        Button btnDiscard = dialogView.findViewById(R.id.btnDiscard);
        Button btnAction = dialogView.findViewById(R.id.btnAction);

        dialogTitle.setText("Exit Game?");
        dialogMessage.setText("Save and exit the game?");
        gameInputLayout.setVisibility(View.GONE);

        btnAction.setText("EXIT");
        btnDiscard.setText("CANCEL");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        btnAction.setOnClickListener(new WordConnectDialogClickListener(this, dialog, 2));

        btnDiscard.setOnClickListener(new WordConnectDialogClickListener(this, dialog, 3));

        dialog.setOnCancelListener(new CancelDialogListener(this, 0));
    }

    static void onExitDialogCancelled(WordConnectActivity activity, DialogInterface dialogInterface) {
        if (activity.blurView != null) activity.blurView.setVisibility(View.GONE);
    }

    /**
     * The countdown is cancelled before saving so that its onFinish cannot start a second
     * end-of-game flow.
     */
    void onExitConfirmed(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (blurView != null) blurView.setVisibility(View.GONE);
        if (timer != null) timer.cancel();
        saveScoreAndFinish();
    }

    void onExitCancelled(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (blurView != null) blurView.setVisibility(View.GONE);
    }

    /**
     * Every path out of this dialog ends by running onComplete: declining, a failed ad load, a
     * closed ad, or an ad that fails to show.
     */
    private void showIncreaseScoreDialog(Runnable onComplete) {
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }

        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        TextView title = dialogView.findViewById(R.id.gameTitle);
        TextView message = dialogView.findViewById(R.id.gameMessage);
        Button btnConfirm = dialogView.findViewById(R.id.btnAction);
        Button btnCancel = dialogView.findViewById(R.id.btnDiscard);

        title.setText("Game Over");
        message.setText("You scored: " + score + ".\nDo you want to increase your current score by 100 points? Watch a short ad to claim your reward.");
        btnConfirm.setText("YES");
        btnCancel.setText("NO");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        btnConfirm.setOnClickListener(new WordConnectDialogActionClickListener(this, dialog, onComplete, 0));

        btnCancel.setOnClickListener(new WordConnectDialogActionClickListener(this, dialog, onComplete, 1));

        dialog.show();
    }

    /**
     * The rewarded ad is loaded only now, behind a progress dialog, and is not taken from the
     * preloaded hint ad.
     */
    void onIncreaseScoreAccepted(AlertDialog dialog, Runnable onComplete, View v) {
        dialog.dismiss();
        showProgressDialog("Loading Ad...");

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, AdUtils.getRewardedAdUnitId(this), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                dismissProgressDialog();
                if (blurView != null) blurView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Failed to load ad.", Toast.LENGTH_SHORT).show();
                onComplete.run();
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                dismissProgressDialog();
                rewardedAd.show(WordConnectActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // The reward is added before the ad is dismissed, so the score submitted
                        // by onComplete already includes the 100 points.
                        score += 100;
                        Toast.makeText(getApplicationContext(), "+100 Points added!", Toast.LENGTH_SHORT).show();
                    }
                });

                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (blurView != null) blurView.setVisibility(View.GONE);
                        onComplete.run();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        if (blurView != null) blurView.setVisibility(View.GONE);
                        onComplete.run();
                    }
                });
            }
        });
    }

    void onIncreaseScoreDeclined(AlertDialog dialog, Runnable onComplete, View v) {
        dialog.dismiss();
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
        onComplete.run();
    }

    /**
     * Builds a dialog with an indeterminate spinner centred over the message, and keeps it in a
     * field so dismissProgressDialog can close it; a second call replaces the stored reference.
     */
    private void showProgressDialog(String message) {
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        TextView text = view.findViewById(android.R.id.text1);
        text.setText(message);
        text.setTextSize(16);
        text.setPadding(50, 50, 50, 50);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);

        RelativeLayout layout = new RelativeLayout(this);

        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int marginTopInDp = 150;
        tvParams.setMargins(0, marginTopInDp, 0, 0);

        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        layout.addView(progressBar, pbParams);

        layout.addView(text, tvParams);

        layout.setPadding(50, 50, 50, 50);

        builder.setView(layout);
        builder.setCancelable(false);

        progressDialog = builder.create();
        progressDialog.show();
    }

    /**
     * Clears the field after dismissing, so a repeated call does nothing; the blur is left for
     * callers to hide.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Elapsed time is whole seconds; 200,500 ms gives 200 s, shown as 3:20. The no-hints flag
     * needs at least one completed puzzle, so a game with nothing solved never counts as
     * hint-free.
     */
    private void submitScoreAndShowGameOverDialog() {
        int timeTaken = (int) ((gameEndTime - gameStartTime) / 1000);
        int minutes = timeTaken / 60;
        int seconds = timeTaken % 60;
        boolean noHints = (totalPuzzlesCompleted > 0) && (hintsUsed == 0);

        if (gameContainer != null) {
            gameContainer.setVisibility(View.GONE);
        }

        scoreLayout.setVisibility(View.VISIBLE);
        scoreLayout.setAlpha(0f);
        scoreLayout.setScaleX(0.9f);
        scoreLayout.setScaleY(0.9f);
        scoreLayout.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator())
                .start();

        // Shows the final totals on the score layout, then hands the same values to
        // saveGameResults.
        tvFinalScore.setText(String.valueOf(score));
        tvWordsFoundFinal.setText("Words Found: " + totalWordsFound + " | Puzzles: " + totalPuzzlesCompleted);
        tvTimeTaken.setText(String.format("Time: %d:%02d | Hints Used: %d", minutes, seconds, hintsUsed));

        saveGameResults(noHints, timeTaken);
    }

    static void runSubmitScoreDialog(WordConnectActivity activity) {
        activity.submitScoreAndShowGameOverDialog();
    }

    /**
     * Does nothing without a player id; otherwise it sends the leaderboard score, profile stats, a
     * history entry and achievement checks, in that order.
     */
    private void saveGameResults(boolean noHintsUsed, int elapsedTimeSeconds) {
        if (playerId == null || playerId.isEmpty()) return;

        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        boolean showPhoto = prefs.getBoolean("show_photo_on_leaderboard", true);
        // The stored photo URL is sent only when the player allows it; that setting defaults to
        // true when unset.
        String photoUrl = showPhoto ? prefs.getString("auth_photo_url", null) : null;

        FirebaseUtils.updateWordConnectPlayerScore(playerId, playerName, nameKey, score, photoUrl);

        // The target words of every puzzle shown, the unfinished last one included.
        int totalWordsInPuzzles = totalTargetWords;

        ProfileDataManager.updateWordConnectStats(
                playerId,
                score,
                totalWordsFound,
                totalWordsInPuzzles,
                isTimedMode,
                0,
                totalWordsFound,
                totalPuzzlesCompleted,
                noHintsUsed
        );

        // The game id joins the player id and the current time in milliseconds, so two games by
        // the same player get different ids.
        String gameId = playerId + "_" + System.currentTimeMillis();
        GameHistory wcGame = new GameHistory(
                gameId,
                "wordconnect",
                score,
                isTimedMode ? "time_based" : "no_time",
                totalWordsFound,
                totalWordsInPuzzles,
                System.currentTimeMillis(),
                elapsedTimeSeconds,
                0, 0
        );
        wcGame.setWordsFound(totalWordsFound);
        wcGame.setTotalWords(totalWordsInPuzzles);
        ProfileDataManager.addGameToHistory(playerId, wcGame);

        WordConnectCallbackAdapter achievementCallback = new WordConnectCallbackAdapter(this);
        ProfileDataManager.checkAndAwardAchievements(playerId, achievementCallback);
        ProfileDataManager.checkWeeklyWarriorAchievement(playerId, nameKey, achievementCallback);
        ProfileDataManager.checkMonthlyLegendAchievement(playerId, nameKey, achievementCallback);
    }

    /**
     * Posts to the UI thread so the toast is shown from the main thread whichever thread the
     * achievement callback runs on.
     */
    void notifyAchievementUnlocked(String achievementId, String achievementName) {
        runOnUiThread(new MultiTargetRunnable(11, this, achievementName));
    }

    static void showAchievementToast(WordConnectActivity activity, String achievementName) {
        Toast toast = Toast.makeText(
                activity,
                "🏆 Achievement Unlocked: " + achievementName,
                Toast.LENGTH_LONG
        );
        toast.show();
    }

    /**
     * Compares in upper case on both sides, so the match ignores case; any database error counts
     * as not found, which makes every non-target word invalid.
     */
    private boolean isWordInDictionary(String word) {
        try {
            JFdb db = JFdb.getInstance(this);
            SQLiteDatabase database = db.getDatabase();
            Cursor cursor = database.rawQuery(
                    "SELECT 1 FROM jfdictionary WHERE UPPER(thu) = ? LIMIT 1",
                    new String[]{word.toUpperCase()}
            );
            boolean found = cursor.moveToFirst();
            cursor.close();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Picks the first of 50 random 4–6 letter entries made only of A–Z after trimming, then
     * gathers every distinct word of 3 letters up to that length that can be spelled from its
     * letters. It returns the chosen word and up to five random others, longest first; the list is
     * empty when no word qualifies or an error occurs.
     */
    private List<String> fetchWordsFromDatabase() {
        List<String> words = new ArrayList<>();
        try {
            JFdb db = JFdb.getInstance(this);
            SQLiteDatabase database = db.getDatabase();

            Cursor targetCursor = database.rawQuery(
                    "SELECT UPPER(thu) FROM jfdictionary " +
                            "WHERE LENGTH(thu) BETWEEN 4 AND 6 ORDER BY RANDOM() LIMIT 50", null);
            String targetWord = "";
            while (targetCursor.moveToNext()) {
                String word = targetCursor.getString(0).trim();
                if (word.matches("[A-Z]+")) {
                    targetWord = word;
                    break;
                }
            }
            targetCursor.close();

            if (targetWord.isEmpty()) return words;

            Cursor validCursor = database.rawQuery(
                    "SELECT DISTINCT UPPER(thu) FROM jfdictionary " +
                            "WHERE LENGTH(thu) BETWEEN 3 AND ?", new String[]{String.valueOf(targetWord.length())});

            List<String> validWords = new ArrayList<>();
            while (validCursor.moveToNext()) {
                String word = validCursor.getString(0).trim();
                if (word.matches("[A-Z]+")) {
                    if (canFormWord(word, targetWord)) {
                        validWords.add(word);
                    }
                }
            }
            validCursor.close();

            // Guarantees the chosen word is in the list even if its table entry failed the filter,
            // then removes it so it is not picked twice among the extras.
            if (!validWords.contains(targetWord)) {
                validWords.add(targetWord);
            }

            words.add(targetWord);
            validWords.remove(targetWord);
            Collections.shuffle(validWords, random);
            int count = Math.min(5, validWords.size());
            for (int i = 0; i < count; i++) {
                words.add(validWords.get(i));
            }

            // The sort is stable and the chosen word comes first and is at least as long as any
            // other, so it stays at index 0 for buildCrosswordGrid.
            Collections.sort(words, (a, b) -> Integer.compare(b.length(), a.length()));

        } catch (Exception e) {
            // Ignore
        }
        return words;
    }

    /**
     * The word must use each letter no more often than the target has it; TEEN needs two Es, so it
     * cannot be formed from STONE.
     */
    private boolean canFormWord(String word, String targetLetters) {
        Map<Character, Integer> targetFreq = getCharCounts(targetLetters.toUpperCase());
        Map<Character, Integer> wordFreq = getCharCounts(word.toUpperCase());

        for (Map.Entry<Character, Integer> entry : wordFreq.entrySet()) {
            char c = entry.getKey();
            int needed = entry.getValue();
            int available = targetFreq.containsKey(c) ? targetFreq.get(c) : 0;
            if (available < needed) {
                return false;
            }
        }
        return true;
    }

    private Map<Character, Integer> getCharCounts(String str) {
        Map<Character, Integer> counts = new HashMap<>();
        for (char c : str.toCharArray()) {
            counts.put(c, counts.containsKey(c) ? counts.get(c) + 1 : 1);
        }
        return counts;
    }

    /**
     * Creates a new player for each sound and sets a completion listener before starting; a null
     * player or any exception is ignored so that sound never stops the game.
     */
    private void playSound(int soundResId) {
        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(this, soundResId);

            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayerReleaseListener());
                mediaPlayer.start();
            }
        } catch (Exception e) {
            // Ignore sound errors
        }
    }

    private void updateScoreDisplay() {
        tvScore.setText(String.valueOf(score));
        tvLevel.setText("Level " + level);
    }

    /**
     * Without hints left, the ad offer is shown instead, and a hint is applied only when one is
     * available.
     */
    private void useHint() {
        if (!gameActive) return;

        if (remainingHints <= 0) {
            showWatchAdForHintDialog();
            return;
        }

        applyHint();
    }

    /**
     * Picks a random cell still in state 1 and marks it 2; with no such cell nothing is spent. An
     * ad-earned hint is free, any other costs HINT_PENALTY points, and auto-completion is checked
     * afterwards.
     */
    private void applyHint() {
        List<int[]> hiddenCells = new ArrayList<>();
        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridCols; c++) {
                if (gridStates[r][c] == 1) {
                    hiddenCells.add(new int[]{r, c});
                }
            }
        }

        if (!hiddenCells.isEmpty()) {
            int[] randomCell = hiddenCells.get(random.nextInt(hiddenCells.size()));
            int hintRow = randomCell[0];
            int hintCol = randomCell[1];

            crosswordGrid.revealCell(hintRow, hintCol, true);
            gridStates[hintRow][hintCol] = 2;

            hintsUsed++;

            remainingHints--;
            SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
            prefs.edit().putInt("word_connect_hints", remainingHints).apply();

            // Only lose points if no ad-earned hints left
            if (adEarnedHints > 0) {
                adEarnedHints--;
                Toast.makeText(this, "🎁 Free Ad Hint: Letter revealed! | Hints: " + remainingHints, Toast.LENGTH_SHORT).show();
            } else {
                score = Math.max(0, score - HINT_PENALTY);
                updateScoreDisplay();
                Toast.makeText(this, "💡 Hint: Letter revealed (-" + HINT_PENALTY + ") | Hints: " + remainingHints, Toast.LENGTH_SHORT).show();
            }

            updateHintButtonText();
            checkAutoCompleteWords();
        }
    }

    private void updateHintButtonText() {
        if (btnHint != null) {
            String hintText = "💡 Hint (" + remainingHints + ")";
            btnHint.setText(hintText);
        }
    }

    /**
     * Loads in the background and stores the ad only when it arrives; a failed load leaves the
     * field null, so later show calls skip it.
     */
    private void loadInterstitialAd() {
        if (AdUtils.isAdFree(this)) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AdUtils.getInterstitialAdUnitId(this), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Each loaded interstitial is shown once, cleared, and replaced by a new load.
     */
    private void showInterstitialAdIfAvailable() {
        if (AdUtils.isAdFree(this)) {
            return;
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            mInterstitialAd = null;
            loadInterstitialAd();
        }
    }

    /**
     * endGame runs only after the interstitial is closed or fails to show; with no ad loaded, or
     * for an ad-free user, it runs at once.
     */
    private void showAdThenEndGame() {
        if (!AdUtils.isAdFree(this) && mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    mInterstitialAd = null;
                    endGame();
                    loadInterstitialAd();
                    loadRewardedAdForHint();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    mInterstitialAd = null;
                    endGame();
                    loadInterstitialAd();
                    loadRewardedAdForHint();
                }
            });
            mInterstitialAd.show(this);
        } else {
            endGame();
        }
    }

    private void loadRewardedAdForHint() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, AdUtils.getRewardedAdUnitId(this), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAdForHint = rewardedAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mRewardedAdForHint = null;
            }
        });
    }

    /**
     * When no rewarded ad is ready, the three hints are granted directly; otherwise the reward
     * goes to the adapter object and the timer resumes when the ad closes or fails.
     */
    private void showRewardedAdForHint() {
        if (mRewardedAdForHint != null) {
            mRewardedAdForHint.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (isTimedMode) {
                        resumeTimer();
                    }
                    mRewardedAdForHint = null;
                    loadRewardedAdForHint();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    if (isTimedMode) {
                        resumeTimer();
                    }
                    mRewardedAdForHint = null;
                    loadRewardedAdForHint();
                }
            });

            mRewardedAdForHint.show(this, new WordConnectCallbackAdapter(this));
        } else {
            if (isTimedMode) {
                resumeTimer();
            }
            remainingHints += 3;
            adEarnedHints += 3;
            SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
            prefs.edit().putInt("word_connect_hints", remainingHints).apply();
            Toast.makeText(this, "🎁 You earned 3 free hints!", Toast.LENGTH_SHORT).show();
            updateHintButtonText();
            loadRewardedAdForHint();
        }
    }

    /**
     * Grants three hints, also counted as ad-earned so that they cost no points, and stores the
     * new total.
     */
    void onHintRewardEarned(@NonNull RewardItem rewardItem) {
        remainingHints += 3;
        adEarnedHints += 3;
        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        prefs.edit().putInt("word_connect_hints", remainingHints).apply();
        Toast.makeText(WordConnectActivity.this, "🎁 You earned 3 free hints!", Toast.LENGTH_SHORT).show();
        updateHintButtonText();
    }

    /**
     * Does nothing until a presence helper exists; the format string gets the online count in
     * place of %d.
     */
    private void showOnlinePlayersCount() {
        if (gamePresenceHelper == null) return;

        gamePresenceHelper.showPlayersCount(
                this,
                0,
                "🧩 %d playing",
                new WordConnectCallbackAdapter(this)
        );
    }

    /**
     * The image span replaces the first of the two leading spaces with a green dot, and the rest
     * of the text is coloured white. The dot is raised by 5 dp, which is 15 px at a density of 3.
     */
    void showOnlinePlayersSubtitle(int onlineCount) {
        if (getSupportActionBar() != null) {

            Drawable dot = AppCompatResources.getDrawable(this, R.drawable.green_dot);

            if (dot != null) {
                int pushUp = (int) (5 * getResources().getDisplayMetrics().density);
                dot.setBounds(0, -pushUp, dot.getIntrinsicWidth(), dot.getIntrinsicHeight() - pushUp);
            }

            String text = "  " + onlineCount + " playing";
            SpannableString spannable = new SpannableString(text);

            spannable.setSpan(
                    new ImageSpan(dot, ImageSpan.ALIGN_BOTTOM),
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            spannable.setSpan(
                    new ForegroundColorSpan(Color.WHITE),
                    1,
                    text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            getSupportActionBar().setSubtitle(spannable);
        }
    }

    /**
     * Follows the same rules as the back callback, but closes with a fade animation.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (gameActive) showExitConfirmationDialog();
            else {
                if (hasGameFinished) showInterstitialAdIfAvailable();
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If the user became ad-free while away, the banner is destroyed and hidden; presence is
     * entered only for players with a registered name.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AdUtils.isAdFree(this)) {
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            View adContainer = findViewById(R.id.ad_container);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
        if (mAdView != null) mAdView.resume();
        if (gamePresenceHelper != null && playerName != null && !playerName.isEmpty()) {
            gamePresenceHelper.enterGame();
        }
    }

    /**
     * Leaving presence on pause means the online count excludes players whose screen is in the
     * background.
     */
    @Override
    public void onPause() {
        if (mAdView != null) mAdView.pause();
        if (gamePresenceHelper != null) gamePresenceHelper.leaveGame();
        super.onPause();
    }

    /**
     * Cancels the countdown so onFinish cannot fire after the activity is gone, drops the ad
     * references, and stops the presence helper's listening before clearing it.
     */
    @Override
    public void onDestroy() {
        if (timer != null) timer.cancel();
        if (mAdView != null) mAdView.destroy();
        mInterstitialAd = null;
        mRewardedAdForHint = null;
        if (gamePresenceHelper != null) {
            gamePresenceHelper.leaveGame();
            gamePresenceHelper.stopListening();
            gamePresenceHelper = null;
        }
        super.onDestroy();
    }
}
