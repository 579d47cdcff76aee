/*
 * Runs a word-search game that pulls random letter-only words from the local dictionary table,
 * places them into a 9x9 grid in mixed directions, fills the gaps with random letters and hands
 * the grid and each word's cells to the grid view. The grid view reports finds and bad selections
 * back through the listener methods, which score each find, tick off its chip and end the game
 * when every placed word is found or the countdown runs out. A game starts only from a mode
 * button, and the mode dialog appears only once a player name is stored. When a game ends with a
 * positive score, an optional rewarded ad can add 100 points before the result goes to the
 * leaderboard and the profile history. Lifecycle callbacks cancel the countdown and rebuild it
 * from a stored wall-clock deadline, and they keep presence, sounds and ads in step.
 */
package jf.dictionary.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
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
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

import eightbitlab.com.blurview.BlurTarget;
import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import jf.dictionary.R;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.models.GameHistory;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.FirebaseUtils;
import jf.dictionary.ui.GamePresenceHelper;
import jf.dictionary.ui.GradientHelper;
import jf.dictionary.ui.ProfileDataManager;
import jf.dictionary.ui.ThemeManager;
import jf.dictionary.ui.WordSearchGridView;
import util.TextHelper;

public class WordSearchActivity extends AppCompatActivity
        implements WordSearchGridView.OnWordFoundListener {

    private static final String TAG = "WordSearchActivity";
    /**
     * Side length of the square grid, so a puzzle has 9 x 9 = 81 cells; every bound check and the
     * list of starting cells come from it.
     */
    private static final int GRID_SIZE = 9;
    /**
     * Number of words the generator aims to place; generatePuzzle still accepts a puzzle with as
     * few as 4, and completion is measured against the words actually placed.
     */
    private static final int WORDS_TO_FIND = 9;
    /**
     * Per-word base score: timed games use 10 plus a time bonus, untimed games a flat 5;
     * basePoints holds whichever one the chosen mode set.
     */
    private static final int BASE_POINTS_TIME = 10;
    private static final int BASE_POINTS_NO_TIME = 5;
    /**
     * Length of a timed game; startGameTimer turns it into a 120,000 ms countdown and a wall-clock
     * deadline, and both timers scale the progress bar against it.
     */
    private static final int TIME_PER_GAME = 120; // 2 minutes in seconds
    /**
     * Word length range used in the SQL query; the upper bound equals GRID_SIZE, so a 9-letter
     * word fits only when it runs from one edge of the grid to the other.
     */
    private static final int MIN_WORD_LENGTH = 4;
    private static final int MAX_WORD_LENGTH = 9; // Max length that fits in 9x9 grid
    /**
     * A find in timed mode earns timeRemaining / 30 extra points with integer division, so 95
     * seconds left adds 3 and anything under 30 seconds adds nothing.
     */
    private static final int TIME_BONUS_DIVISOR = 30; // 1 bonus point per 30 seconds remaining

    private SQLiteDatabase database;
    private WordSearchGridView wordSearchGrid;
    private ChipGroup chipGroupWords;
    private TextView tvWordsProgress, tvTimer,
            tvCurrentScore, tvFinalScore, tvWordsFoundFinal, tvTimeTaken, tvPointsEarned, tvNoTimeMode,
            tvOnlinePlayers;
    private ProgressBar timerProgress;
    private Button btnViewLeaderboard, btnPlayAgain;
    private LinearLayout gameContainer, scoreLayout, timerContainer;
    private Toolbar toolbar;
    private CardView wordListCard;

    /**
     * Puzzle letters indexed [row][col]; a space marks an empty cell during placement, and it can
     * never clash with a word because loaded words contain only letters.
     */
    private char[][] grid;
    /**
     * Upper-cased words actually placed in the current grid, in placement order; the chip list and
     * the found/total counter are built from it.
     */
    private List<String> wordsToFind;
    /**
     * Words reported as found; onWordFound uses it to ignore repeats and ends the game once its
     * size reaches that of wordsToFind.
     */
    private Set<String> foundWords;
    /**
     * Each placed word mapped to its cells as {row, col} pairs in letter order; it is handed to
     * the grid view together with the grid.
     */
    private Map<String, List<int[]>> wordPositions;
    /**
     * Source of the filler letters for cells that no word occupies.
     */
    private Random random = new Random();

    private ThemeManager themeManager;

    /**
     * Running total for the current game: reset in startNewGame, raised on each find and by 100 if
     * a rewarded ad pays out, then read when results are submitted.
     */
    private int currentScore = 0;
    /**
     * isTimeBased and basePoints are always changed together by the mode buttons, and they must be
     * set before startNewGame, which reads isTimeBased to decide whether to start a countdown.
     */
    private boolean isTimeBased = true;
    private int basePoints = BASE_POINTS_TIME;
    /**
     * Wall-clock start of the current game in milliseconds, used only to work out the time shown
     * and stored when the game ends.
     */
    private long gameStartTime = 0;
    /**
     * Whole seconds left as of the last timer tick or resume; it feeds the time bonus and
     * resumeGameTimer, and in untimed games it keeps its last value because the bonus is skipped
     * there.
     */
    private int timeRemaining;
    /**
     * Together these flags give three states: neither is set before the first game, gameStarted is
     * set while a game runs, and hasGameFinished is set after it ends. Back navigation, pause and
     * resume branch on them.
     */
    private boolean gameStarted = false;
    private boolean hasGameFinished = false;
    /**
     * Active countdown; resumeGameTimer replaces it after a pause, and it stays null until the
     * first timed game starts.
     */
    private CountDownTimer gameTimer;

    private BlurView blurView;
    private BlurTarget blurTarget;

    // Firebase fields
    private GamePresenceHelper gamePresenceHelper;
    /**
     * Random id created once and kept in preferences; profile updates, presence and the name check
     * all key on it.
     */
    private String playerId;
    /**
     * playerName and nameKey stay null until a name passes the availability check; while the name
     * is missing, the score upload, the presence re-entry on resume and the online count are
     * skipped.
     */
    private String playerName;
    private String nameKey;

    /**
     * Theme preference read before super.onCreate; only the value 1 selects the dark theme, and
     * any other value gives the light one.
     */
    private int isDarkTheme;

    private android.media.MediaPlayer countdownPlayer;
    /**
     * Stops the looping countdown clip from being restarted on every tick once the last 10 seconds
     * begin; onPause clears it so that a resumed timer can start the clip again.
     */
    private boolean countdownSoundPlayed = false;

    // Dialog references
    private androidx.appcompat.app.AlertDialog playerNameDialog;
    /**
     * Held in a field so that dismissProgressDialog, called from async callbacks, can close it; it
     * is set back to null once dismissed.
     */
    private androidx.appcompat.app.AlertDialog progressDialog;

    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load and passed to playSound.
     */
    private int correctSound, wrongSound, startSound, completeSound;

    // Ads
    private AdView mAdView;
    /**
     * Loaded interstitial ready to show, or null when none is loaded; each one is shown at most
     * once and then replaced by a new load.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Direction tables hold {deltaRow, deltaCol} steps. The diagonal, vertical and horizontal
     * subsets steer the first placement pass, and ALL_DIRECTIONS lists all eight for the fill
     * pass.
     */
    private static final int[][] DIAGONAL_DIRECTIONS = {
            { 1, 1 }, { 1, -1 }, { -1, -1 }, { -1, 1 }
    };

    private static final int[][] VERTICAL_DIRECTIONS = {
            { 1, 0 }, { -1, 0 }
    };

    private static final int[][] HORIZONTAL_DIRECTIONS = {
            { 0, 1 }, { 0, -1 }
    };

    private static final int[][] ALL_DIRECTIONS = {
            { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 },
            { 0, -1 }, { -1, 0 }, { -1, -1 }, { -1, 1 }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is read and applied before super.onCreate and setContentView so that the
        // inflated views use it.
        readPreference();
        applyTheme();
        EdgeToEdge.<WordSearchActivity>enable(this, this);
        super.onCreate(savedInstanceState);

        // Loads or creates the player id, name and key first, because the presence helper and the
        // choice between the name and mode dialogs below depend on them.
        ensurePlayerId();

        themeManager = new ThemeManager(this);

        setContentView(R.layout.activity_word_search);

        initializeViews();
        setupEdgeToEdge();
        setupAds();

        // Fetched here; loadWordsFromDatabase fetches it again if it is still null.
        database = JFdb.getInstance(this).getDatabase();

        initializeSounds();
        setupClickListeners();
        setupBackPressHandler();
        setupGamePresence();

        // On first launch there is no name yet, so the online count appears only after
        // submitNameClick stores one.
        if (playerName != null && !playerName.isEmpty()) {
            showOnlinePlayersCount();
        }

        // --- Show player name dialog first if not set, then show game mode ---
        if (playerName == null || playerName.isEmpty()) {
            // A successful name check leads on to the mode dialog; with a stored name the mode
            // dialog comes straight away.
            showPlayerNameDialog();
        } else {
            showGameModeDialog();
        }
        loadInterstitialAd();
    }

    private void setupGamePresence() {
        // playerName may still be null here on first launch; submitNameClick sets presence up again
        // once a name exists.
        gamePresenceHelper = new GamePresenceHelper(
                this,
                "wordsearch",
                playerId,
                playerName);
        // Presence is entered at once, even before a name exists; onPause leaves it, and onResume
        // re-enters only once a name is known.
        gamePresenceHelper.enterGame();
    }

    /**
     * Generates and persists a UUID the first time, so later launches reuse the same id; the name
     * and key are read as stored and may be null.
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
     * Prepares the effect sounds; the pool plays at most two at once, and the four ids are kept
     * for playSound.
     */
    private void initializeSounds() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(14)
                .setContentType(4)
                .build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(audioAttributes)
                .build();

        correctSound = soundPool.load(this, R.raw.correct_answer, 1);
        wrongSound = soundPool.load(this, R.raw.wrong_answer, 1);
        startSound = soundPool.load(this, R.raw.start_sound, 1);
        completeSound = soundPool.load(this, R.raw.complete, 1);
    }

    private void readPreference() {
        SharedPreferences settings = getSharedPreferences("jf_settings", MODE_PRIVATE);
        isDarkTheme = settings.getInt("theme", 0);
    }

    private void applyTheme() {
        if (isDarkTheme == 1) {
            setTheme(R.style.AppTheme_Dark);
        } else {
            setTheme(R.style.AppTheme_Light);
        }
    }

    private void initializeViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("JF Crosswords");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        wordSearchGrid = findViewById(R.id.wordSearchGrid);
        chipGroupWords = findViewById(R.id.chipGroupWords);
        tvWordsProgress = findViewById(R.id.tvWordsProgress);
        tvTimer = findViewById(R.id.tvTimer);
        timerProgress = findViewById(R.id.timerProgress);
        timerContainer = findViewById(R.id.timerContainer);
        tvNoTimeMode = findViewById(R.id.tvNoTimeMode);
        tvCurrentScore = findViewById(R.id.tvCurrentScore);
        tvPointsEarned = findViewById(R.id.tvPointsEarned);
        gameContainer = findViewById(R.id.gameContainer);
        scoreLayout = findViewById(R.id.scoreLayout);
        tvFinalScore = findViewById(R.id.tvFinalScore);
        tvWordsFoundFinal = findViewById(R.id.tvWordsFoundFinal);
        tvTimeTaken = findViewById(R.id.tvTimeTaken);
        btnViewLeaderboard = findViewById(R.id.btnViewLeaderboard);
        btnPlayAgain = findViewById(R.id.btnPlayAgain);

        blurView = findViewById(R.id.blurView);
        blurTarget = findViewById(R.id.blurTarget);

        tvOnlinePlayers = findViewById(R.id.tvOnlinePlayers);

        wordListCard = findViewById(R.id.wordListCard);

        // The blur layer is wired only when both views exist, and every later use also checks
        // blurView for null.
        if (blurView != null && blurTarget != null) {
            blurView.setupWith(blurTarget)
                    .setBlurRadius(20f);
        }

        // Registers this activity to receive onWordFound and onInvalidSelection from the grid
        // view.
        wordSearchGrid.setOnWordFoundListener(this);
    }

    private void setupEdgeToEdge() {
        CoordinatorLayout rootLayout = findViewById(R.id.rootLayout);

        // The status-bar inset is applied to the toolbar, while the insets listener below pads
        // only the bottom of the root.
        EdgeToEdge.padStatus(toolbar);
        // Gradients need the theme manager, which onCreate creates before calling this method.
        if (themeManager != null) {
            GradientHelper.applyToolbarGradient(this, toolbar, themeManager);
            GradientHelper.applyBackgroundGradientToView(this, rootLayout, themeManager);

            LinearLayout scoreLayout = findViewById(R.id.scoreLayout);
            if (scoreLayout != null) {
                GradientHelper.applyBackgroundGradientToView(this, scoreLayout, themeManager);
            }
        }

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // setPadding replaces all four paddings, so the root ends up with zero left, top and
            // right padding and a bottom padding equal to the system-bar height.
            v.setPadding(0, 0, 0, bars.bottom);
            return insets;
        });
    }

    /**
     * Fills grid, wordsToFind and wordPositions, which startNewGame must have emptied first. It
     * returns false when fewer than 9 words load or fewer than 4 can be placed; otherwise it keeps
     * however many words were placed, up to 9.
     */
    private boolean generatePuzzle() {
        grid = new char[GRID_SIZE][GRID_SIZE];

        // Initialize grid with empty spaces
        for (int i = 0; i < GRID_SIZE; i++) {
            for (int j = 0; j < GRID_SIZE; j++) {
                grid[i][j] = ' ';
            }
        }

        // Load words from database
        List<String> words = loadWordsFromDatabase();
        // With fewer than 9 candidates, including none after a query failure, no puzzle is
        // attempted.
        if (words.size() < WORDS_TO_FIND) {
            return false;
        }

        Collections.shuffle(words);

        // Ensure we have some diagonal words
        int diagonalCount = 0;
        int verticalCount = 0;
        int horizontalCount = 0;
        // First pass: words are drawn until 3 diagonal, 3 vertical and 3 horizontal words are
        // placed or the list runs out. A word that finds no slot in the direction currently needed
        // is used up and not retried in the later pass.
        int wordIndex = 0;

        // First, try to place words with different directions
        while (wordIndex < words.size() &&
                (diagonalCount < 3 || verticalCount < 3 || horizontalCount < 3)) {
            String word = words.get(wordIndex++).toUpperCase();
            // A word already placed is skipped, as in the fill loop below.
            if (wordsToFind.contains(word)) {
                continue;
            }

            // Try different directions based on what we need
            if (diagonalCount < 3) {
                if (tryPlaceWordWithDirections(word, DIAGONAL_DIRECTIONS)) {
                    wordsToFind.add(word);
                    diagonalCount++;
                }
            } else if (verticalCount < 3) {
                if (tryPlaceWordWithDirections(word, VERTICAL_DIRECTIONS)) {
                    wordsToFind.add(word);
                    verticalCount++;
                }
            } else if (horizontalCount < 3) {
                if (tryPlaceWordWithDirections(word, HORIZONTAL_DIRECTIONS)) {
                    wordsToFind.add(word);
                    horizontalCount++;
                }
            }
        }

        // Fill remaining words
        while (wordsToFind.size() < WORDS_TO_FIND && wordIndex < words.size()) {
            // Second pass: the remaining words may go in any of the eight directions until 9 are
            // placed; if the first pass already placed 3 + 3 + 3, this pass does nothing.
            String word = words.get(wordIndex++).toUpperCase();
            if (!wordsToFind.contains(word)) {
                if (tryPlaceWordWithDirections(word, ALL_DIRECTIONS)) {
                    wordsToFind.add(word);
                }
            }
        }

        // Between 4 and 8 placed words is still accepted as a smaller puzzle, and the chips and
        // the found/total counter use the real count.
        if (wordsToFind.size() < WORDS_TO_FIND) {
            if (wordsToFind.size() < 4) {
                return false;
            }
        }

        // Fill empty spaces with random letters
        fillEmptyCells();

        return true;
    }

    /**
     * Tries every start cell in a fresh random order, and at each cell every given direction in
     * random order, placing the word at the first fit. For ALL_DIRECTIONS that is at most 81 x 8 =
     * 648 checks, and when nothing fits it returns false with the grid unchanged.
     */
    private boolean tryPlaceWordWithDirections(String word, int[][] directions) {
        // A word longer than the grid side cannot fit in any direction.
        if (word.length() > GRID_SIZE)
            return false;

        // Shuffle the directions array to avoid always using the same order
        ArrayList<int[]> directionList = new ArrayList<>();
        // Copying into a list means the shuffle never reorders the shared static direction tables.
        for (int[] dir : directions) {
            directionList.add(dir);
        }
        Collections.shuffle(directionList);

        // Create a list of all possible starting positions and shuffle them
        ArrayList<int[]> positions = new ArrayList<>();
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                positions.add(new int[] { row, col });
            }
        }
        Collections.shuffle(positions);

        // Try each position with each direction
        for (int[] pos : positions) {
            for (int[] dir : directionList) {
                int deltaRow = dir[0];
                int deltaCol = dir[1];

                if (canPlaceWord(word, pos[0], pos[1], deltaRow, deltaCol)) {
                    placeWord(word, pos[0], pos[1], deltaRow, deltaCol);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks the bounds through the last letter's cell, then checks that each cell is empty or
     * already holds the same letter, so crossing words may share letters. For example, a 5-letter
     * word from (2,7) stepping (1,-1) ends at (6,3) and can fit, while stepping (0,1) it would end
     * at column 11 and is rejected.
     */
    private boolean canPlaceWord(String word, int row, int col, int deltaRow, int deltaCol) {
        int endRow = row + (word.length() - 1) * deltaRow;
        int endCol = col + (word.length() - 1) * deltaCol;

        if (endRow < 0 || endRow >= GRID_SIZE || endCol < 0 || endCol >= GRID_SIZE) {
            return false;
        }

        for (int i = 0; i < word.length(); i++) {
            int curRow = row + i * deltaRow;
            int curCol = col + i * deltaCol;

            char currentChar = grid[curRow][curCol];
            char newChar = word.charAt(i);

            if (currentChar != ' ' && currentChar != newChar) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the letters and records their cells; callers must check canPlaceWord first, because
     * cells are overwritten without any test here.
     */
    private void placeWord(String word, int row, int col, int deltaRow, int deltaCol) {
        List<int[]> positions = new ArrayList<>();

        for (int i = 0; i < word.length(); i++) {
            int curRow = row + i * deltaRow;
            int curCol = col + i * deltaCol;

            grid[curRow][curCol] = word.charAt(i);
            positions.add(new int[] { curRow, curCol });
        }

        wordPositions.put(word, positions);
    }

    /**
     * Every cell still holding the space marker gets a random letter from A to Z, so afterwards no
     * cell is empty.
     */
    private void fillEmptyCells() {
        for (int i = 0; i < GRID_SIZE; i++) {
            for (int j = 0; j < GRID_SIZE; j++) {
                if (grid[i][j] == ' ') {
                    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                    grid[i][j] = alphabet.charAt(random.nextInt(alphabet.length()));
                }
            }
        }
    }

    /**
     * Returns up to 200 random dictionary entries of 4 to 9 characters with no hyphens or spaces,
     * keeping only trimmed entries made purely of ASCII letters. A missing database or any query
     * error yields only the words read so far, possibly none, which generatePuzzle treats as too
     * few.
     */
    private List<String> loadWordsFromDatabase() {
        List<String> words = new ArrayList<>();

        if (database == null) {
            database = JFdb.getInstance(this).getDatabase();
        }

        if (database == null) {
            return words;
        }

        Cursor cursor = null;
        try {
            String query = "SELECT thu FROM jfdictionary " +
                    "WHERE LENGTH(thu) BETWEEN " + MIN_WORD_LENGTH + " AND " + MAX_WORD_LENGTH + " " +
                    "AND thu NOT LIKE '%-%' " +
                    "AND thu NOT LIKE '% %' " +
                    "ORDER BY RANDOM() " +
                    "LIMIT 200";

            cursor = database.rawQuery(query, null);

            if (cursor != null) {
                cursor.getCount();
            }

            while (cursor != null && cursor.moveToNext()) {
                String word = cursor.getString(0);
                if (word != null && !word.isEmpty()) {
                    word = word.trim();
                    if (word.matches("[A-Za-z]+")) {
                        words.add(word);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return words;
    }

    /**
     * Rebuilds one non-interactive chip per placed word, tagged with the word so that
     * updateWordChip can find it; removing the old chips first keeps a replayed game from showing
     * the previous list.
     */
    private void setupWordChips() {
        chipGroupWords.removeAllViews();

        for (String word : wordsToFind) {
            Chip chip = new Chip(this);
            chip.setText(word);
            chip.setCheckable(false);
            chip.setClickable(false);
            chip.setTag(word);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setEnsureMinTouchTargetSize(false);
            chipGroupWords.addView(chip);
        }
    }

    /**
     * Both buttons use WordSearchClickListener, told apart by the integer passed in.
     */
    private void setupClickListeners() {
        btnViewLeaderboard.setOnClickListener(new WordSearchClickListener(this, 1));
        btnPlayAgain.setOnClickListener(new WordSearchClickListener(this, 2));
    }

    /**
     * This handler and the other package-private ones can be called from other classes in this
     * package.
     */
    void openLeaderboardClick(View v) {
        Intent intent = new Intent(this, LeaderboardActivity.class);
        intent.putExtra("default_tab", 2);
        startActivity(intent);
    }

    void leaderboardButtonClick(View v) {
        openLeaderboardClick(v);
    }

    void playAgainClick(View v) {
        restartGame();
    }

    /**
     * Back during a running game asks for confirmation; otherwise the activity closes, and if a
     * game has finished it first tries to show an interstitial. addCallback ties the callback to
     * this activity's lifecycle.
     */
    private void setupBackPressHandler() {
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (gameStarted && !hasGameFinished) {
                    showExitConfirmationDialog();
                } else {
                    if (hasGameFinished) {
                        showInterstitialAdIfAvailable();
                    }
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Builds a cancelable exit prompt from the shared input layout with the input hidden. Each
     * button's handler hides the blur, and a separate cancel listener covers back presses or taps
     * outside the dialog.
     */
    private void showExitConfirmationDialog() {
        if (blurView != null)
            blurView.setVisibility(View.VISIBLE);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_reused_input, null);

        TextView titleTextView = dialogView.findViewById(R.id.gameTitle);
        TextView messageTextView = dialogView.findViewById(R.id.gameMessage);
        TextInputLayout gameInputLayout = dialogView.findViewById(R.id.gameInputLayout);
        Button btnPositive = dialogView.findViewById(R.id.btnOk);
        Button btnNegative = dialogView.findViewById(R.id.btnCancel);

        titleTextView.setText("Exit Game?");
        messageTextView.setText("Your progress will be lost. Are you sure you want to exit?");
        gameInputLayout.setVisibility(View.GONE);
        btnPositive.setText("EXIT");
        btnNegative.setText("CANCEL");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);

        androidx.appcompat.app.AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            TextHelper.setBackgroundColor(dialog.getWindow(), Color.TRANSPARENT);
        }
        dialog.show();

        // Set click listeners
        btnPositive.setOnClickListener(new WordSearchDialogClickListener(this, dialog, 2));
        btnNegative.setOnClickListener(new WordSearchDialogClickListener(this, dialog, 3));

        // Handle dialog cancellation
        dialog.setOnCancelListener(new CancelDialogListener(this, 2));
    }

    /**
     * Static form that takes the activity explicitly; it only hides the blur and leaves the game
     * running.
     */
    static void onExitDialogCancel(WordSearchActivity activity, DialogInterface dialogInterface) {
        if (activity.blurView != null) {
            activity.blurView.setVisibility(View.GONE);
        }
    }

    /**
     * The mode choice is mandatory: the dialog is not cancelable, and only its two buttons, both
     * of which start a new game, close it. It pops in from 90% to full size over 150 ms.
     */
    private void showGameModeDialog() {
        if (blurView != null)
            blurView.setVisibility(View.VISIBLE);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_game_mode, null);

        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        TextView dialogMessage = dialogView.findViewById(R.id.dialogMessage);
        Button btnTimed = dialogView.findViewById(R.id.btnTimed);
        Button btnUntimed = dialogView.findViewById(R.id.btnUntimed);

        dialogTitle.setText("Crossword mode thlang rawh:");
        dialogMessage.setText("Time-based: 2 minutes, 10 points/word.\n\n" +
                "No Time Limit: 5 points/word.");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        androidx.appcompat.app.AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            TextHelper.setBackgroundColor(dialog.getWindow(), Color.TRANSPARENT);
        }
        dialog.show();

        dialogView.setScaleX(0.9f);
        dialogView.setScaleY(0.9f);
        dialogView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(150)
                .start();

        // Set click listeners
        btnTimed.setOnClickListener(new WordSearchDialogClickListener(this, dialog, 0));
        btnUntimed.setOnClickListener(new WordSearchDialogClickListener(this, dialog, 1));
    }

    /**
     * Builds the layout in code, with an indeterminate spinner centred and the message below it;
     * margins and paddings are raw pixels. The dialog cannot be cancelled, so it stays up until
     * dismissProgressDialog, and the caller must clear the blur it shows.
     */
    private void showProgressDialog(String message) {
        if (blurView != null)
            blurView.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Use your theme's default layout or create inline
        View view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(message);
        textView.setTextSize(16);
        textView.setPadding(50, 50, 50, 50);

        // Create a progress bar
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);

        // Create a layout with progress bar and text
        RelativeLayout rl = new RelativeLayout(this);

        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsText.setMargins(0, 150, 0, 0);

        RelativeLayout.LayoutParams paramsProgress = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsProgress.addRule(RelativeLayout.CENTER_IN_PARENT);

        rl.addView(progressBar, paramsProgress);
        rl.addView(textView, paramsText);
        rl.setPadding(50, 50, 50, 50);

        builder.setView(rl);
        builder.setCancelable(false);

        progressDialog = builder.create();
        progressDialog.show();
    }

    /**
     * Does nothing when no progress dialog is showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Mode, points and timer visibility are set before startNewGame, because startNewGame reads
     * isTimeBased to decide whether to start the countdown.
     */
    void timedModeClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        isTimeBased = true;
        basePoints = BASE_POINTS_TIME;
        timerContainer.setVisibility(View.VISIBLE);
        tvNoTimeMode.setVisibility(View.GONE);
        dialog.dismiss();
        if (blurView != null)
            blurView.setVisibility(View.GONE);
        startNewGame();
    }

    /**
     * Same as timedModeClick, but with 5-point finds, no countdown and the no-time label in place
     * of the timer.
     */
    void untimedModeClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        isTimeBased = false;
        basePoints = BASE_POINTS_NO_TIME;
        timerContainer.setVisibility(View.GONE);
        tvNoTimeMode.setVisibility(View.VISIBLE);
        dialog.dismiss();
        if (blurView != null)
            blurView.setVisibility(View.GONE);
        startNewGame();
    }

    /**
     * A confirmed exit closes the activity mid-game; nothing is scored or uploaded for the
     * abandoned game.
     */
    void confirmExitClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        dialog.dismiss();
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
        finish();
    }

    /**
     * Cancelling only closes the prompt; a running countdown kept going behind it.
     */
    void exitCancelClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        dialog.dismiss();
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
    }

    /**
     * The three collections are replaced before generatePuzzle, which only adds to them, so
     * nothing from the last game carries over. If no puzzle can be built, the activity shows a
     * toast and closes. The flags and start time are set only after the grid view has the new
     * puzzle.
     */
    private void startNewGame() {
        currentScore = 0;

        foundWords = new HashSet<>();
        wordsToFind = new ArrayList<>();
        wordPositions = new HashMap<>();

        if (!generatePuzzle()) {
            Toast.makeText(this, "Failed to generate puzzle. Please try again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setupWordChips();
        updateUI();
        wordSearchGrid.setGrid(grid);
        wordSearchGrid.setWordPositions(wordPositions);

        gameStarted = true;
        hasGameFinished = false;
        gameStartTime = System.currentTimeMillis();

        playSound(startSound);

        if (isTimeBased) {
            startGameTimer();
        }
    }

    /**
     * Wall-clock deadline of the current timed game; onResume compares it with the current time to
     * find out how much time passed while the activity was paused.
     */
    private long timerEndTime = 0;

    /**
     * Starts a fresh 120 s countdown that ticks once a second. Each tick stores the whole seconds
     * left and shows them as m:ss (95 s as 1:35), and sets the bar to the share left (95,400 ms
     * gives 79). It colours the label red and starts the looping clip at 10 s or less, orange at
     * 30 s or less, and the theme colour otherwise.
     */
    private void startGameTimer() {
        timeRemaining = TIME_PER_GAME;
        countdownSoundPlayed = false;
        timerEndTime = System.currentTimeMillis() + (TIME_PER_GAME * 1000L);

        gameTimer = new CountDownTimer(TIME_PER_GAME * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeRemaining = (int) (millisUntilFinished / 1000);
                int minutes = timeRemaining / 60;
                int seconds = timeRemaining % 60;
                tvTimer.setText(String.format(Locale.getDefault(), "%d:%02d", minutes, seconds));

                int progress = (int) ((millisUntilFinished / (TIME_PER_GAME * 1000.0)) * 100);
                timerProgress.setProgress(progress);

                if (timeRemaining <= 10) {
                    tvTimer.setTextColor(Color.RED);
                    if (!countdownSoundPlayed) {
                        playCountdownSound();
                        countdownSoundPlayed = true;
                    }
                } else if (timeRemaining <= 30) {
                    tvTimer.setTextColor(Color.parseColor("#FF9800"));
                } else {
                    tvTimer.setTextColor(getResources().getColor(R.color.color_stt_orange));
                }
            }

            @Override
            public void onFinish() {
                stopCountdownSound();
                endGame(false);
            }
        }.start();
    }

    /**
     * Creates the looping clip only when none exists, so repeated calls never stack players; any
     * failure to create or start it is ignored and the game goes on.
     */
    private void playCountdownSound() {
        try {
            if (countdownPlayer == null) {
                countdownPlayer = android.media.MediaPlayer.create(this, R.raw.timer_count);
                if (countdownPlayer != null) {
                    countdownPlayer.setLooping(true);
                    countdownPlayer.start();
                }
            }
        } catch (Exception e) {
            // The countdown sound is optional
        }
    }

    /**
     * Stops and releases the clip and clears the field, so the next playCountdownSound builds a
     * new player.
     */
    private void stopCountdownSound() {
        if (countdownPlayer != null) {
            try {
                if (countdownPlayer.isPlaying()) {
                    countdownPlayer.stop();
                }
                countdownPlayer.release();
                countdownPlayer = null;
            } catch (Exception e) {
                // The countdown sound is optional
            }
        }
    }

    /**
     * Repeats are ignored, so each word scores once; each new find adds calculateScore's points,
     * marks its chip and updates the counters. When every placed word is found, the timer is
     * cancelled before endGame so that its onFinish cannot end the game a second time.
     */
    @Override
    public void onWordFound(String word) {
        if (foundWords.contains(word)) {
            return;
        }

        foundWords.add(word);

        int wordPoints = calculateScore();
        currentScore += wordPoints;

        updateWordChip(word, true);
        showPointsEarned(wordPoints);
        playSound(correctSound);
        updateUI();

        if (foundWords.size() >= wordsToFind.size()) {
            if (gameTimer != null) {
                gameTimer.cancel();
            }
            stopCountdownSound();
            endGame(true);
        }
    }

    /**
     * A selection that is not a listed word costs nothing; it only plays the error sound and
     * refreshes the labels.
     */
    @Override
    public void onInvalidSelection(String word) {
        playSound(wrongSound);
        updateUI();
    }

    /**
     * Timed example: 95 s left gives 10 + 95 / 30 = 13 points, and 29 s left gives 10. Untimed
     * finds always score 5, because the bonus requires isTimeBased.
     */
    private int calculateScore() {
        int points = basePoints;
        if (isTimeBased && timeRemaining > 0) {
            int timeBonus = timeRemaining / TIME_BONUS_DIVISOR;
            points += timeBonus;
        }
        return points;
    }

    /**
     * Finds the chip by its tag; found=true turns it into a white-text chip on the found colour
     * with a check icon. With found=false the loop just stops at the match and changes nothing.
     */
    private void updateWordChip(String word, boolean found) {
        for (int i = 0; i < chipGroupWords.getChildCount(); i++) {
            View view = chipGroupWords.getChildAt(i);
            if (view instanceof Chip) {
                Chip chip = (Chip) view;
                if (word.equals(chip.getTag())) {
                    if (found) {
                        chip.setChipBackgroundColorResource(R.color.color_sux);
                        chip.setTextColor(Color.WHITE);
                        chip.setChipIconResource(R.drawable.ic_check_white);
                        chip.setChipIconVisible(true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shows words found against the number actually placed, plus the running score.
     */
    private void updateUI() {
        tvWordsProgress.setText("Hmuh tawh: " + foundWords.size() + "/" + wordsToFind.size());
        tvCurrentScore.setText(String.valueOf(currentScore));
    }

    private void showPointsEarned(int points) {
        Toast.makeText(this, "+" + points + " points", Toast.LENGTH_SHORT).show();
    }

    /**
     * The flags are flipped first, so back, pause and resume treat the game as over while dialogs
     * are open. With a positive score the rewarded-ad offer comes first and the runnable built
     * from completed runs after it; a zero score goes straight to submission.
     */
    private void endGame(boolean completed) {
        gameStarted = false;
        hasGameFinished = true;

        if (currentScore > 0) {
            showIncreaseScoreDialog(new BooleanRunnable(this, completed, 3));
        } else {
            submitScoreAndShowGameOverDialog(completed);
        }
    }

    /**
     * The offer cannot be cancelled, so the game moves on only through its buttons; both handlers
     * receive onComplete, and every path through noThanksClick and watchAdForScoreClick runs it
     * once.
     */
    private void showIncreaseScoreDialog(Runnable onComplete) {
        if (blurView != null)
            blurView.setVisibility(View.VISIBLE);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_reused_input, null);

        TextView titleTextView = dialogView.findViewById(R.id.gameTitle);
        TextView messageTextView = dialogView.findViewById(R.id.gameMessage);
        Button btnPositive = dialogView.findViewById(R.id.btnOk);
        Button btnNegative = dialogView.findViewById(R.id.btnCancel);

        titleTextView.setText("Game Over");
        messageTextView.setText("You scored: " + currentScore + ".\nDo you want to increase your current score by 100 points? Watch a short ad to claim your reward.");

        btnPositive.setText("YES");
        btnNegative.setText("NO");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        androidx.appcompat.app.AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            TextHelper.setBackgroundColor(dialog.getWindow(), Color.TRANSPARENT);
        }

        // Set click listeners
        btnPositive.setOnClickListener(new WordSearchDialogActionClickListener(this, dialog, onComplete, 0));
        btnNegative.setOnClickListener(new WordSearchDialogActionClickListener(this, dialog, onComplete, 1));

        dialog.show();
    }

    /**
     * Swaps the game view for the score view and shows the score, the words found and the elapsed
     * wall-clock time (83 s shows as Time: 1:23). It then plays the finish or failure sound and
     * uploads and records the result; any reward bonus is already in currentScore by this point.
     */
    private void submitScoreAndShowGameOverDialog(boolean completed) {
        long endTime = System.currentTimeMillis();
        int timeTakenSeconds = (int) ((endTime - gameStartTime) / 1000);
        int wordsFound = foundWords.size();
        int totalWords = wordsToFind.size();

        gameContainer.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.VISIBLE);

        tvFinalScore.setText("Score: " + currentScore);
        tvWordsFoundFinal.setText("Words Found: " + wordsFound + "/" + totalWords);

        int minutes = timeTakenSeconds / 60;
        int seconds = timeTakenSeconds % 60;
        tvTimeTaken.setText(String.format(Locale.getDefault(), "Time: %d:%02d", minutes, seconds));

        if (completed) {
            playSound(completeSound);
        } else {
            playSound(wrongSound);
        }

        uploadScoreToFirebase();
        updatePlayerProfile(wordsFound, totalWords, timeTakenSeconds);
    }

    /**
     * Needs the player id. It sends aggregate stats, appends a history entry whose id is the
     * player id plus the current milliseconds, then runs the achievement checks, each of which
     * reports unlocks through the UI-thread callback.
     */
    private void updatePlayerProfile(int wordsFound, int totalWords, int timeTakenSeconds) {
        if (playerId == null || playerId.isEmpty())
            return;

        ProfileDataManager.updateWordSearchStats(playerId, currentScore, wordsFound, totalWords, isTimeBased, 0,
                wordsFound);

        String gameId = playerId + "_" + System.currentTimeMillis();
        GameHistory history = new GameHistory(gameId, "wordsearch", currentScore,
                isTimeBased ? "time_based" : "no_time", wordsFound, totalWords, System.currentTimeMillis(),
                timeTakenSeconds, 0, 0);
        history.setWordsFound(wordsFound);
        history.setTotalWords(totalWords);
        ProfileDataManager.addGameToHistory(playerId, history);

        WordSearchAchievementCallback achievementCallback = new WordSearchAchievementCallback(this);
        ProfileDataManager.checkAndAwardAchievements(playerId, achievementCallback);
        ProfileDataManager.checkWeeklyWarriorAchievement(playerId, nameKey, achievementCallback);
        ProfileDataManager.checkMonthlyLegendAchievement(playerId, nameKey, achievementCallback);
    }

    /**
     * Skipped until the player has a name; the photo URL stays null unless the show-photo setting,
     * which defaults to true, is on.
     */
    private void uploadScoreToFirebase() {
        if (playerName == null || playerName.isEmpty())
            return;

        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        boolean showPhoto = prefs.getBoolean("show_photo_on_leaderboard", true);
        String photoUrl = showPhoto ? prefs.getString("auth_photo_url", null) : null;

        FirebaseUtils.updateWordSearchPlayerScore(playerId, playerName, nameKey, currentScore, photoUrl);
        Toast.makeText(this, "Score updated to leaderboard!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays at full volume on both channels, with priority 1, no repeat and normal rate; does
     * nothing once onDestroy has released the pool.
     */
    private void playSound(int soundId) {
        if (soundPool != null) {
            soundPool.play(soundId, 1, 1, 1, 0, 1f);
        }
    }

    /**
     * For ad-free users the banner slot is hidden; otherwise one adaptive banner is created in
     * code and loaded, and the slot is cleared first so it never holds two banners.
     */
    private void setupAds() {
        RelativeLayout adsLayout = findViewById(R.id.bannerAdContainer);

        if (AdUtils.isAdFree(this)) {
            adsLayout.setVisibility(View.GONE);
            return;
        }

        mAdView = new AdView(this);
        mAdView.setAdUnitId(AdUtils.getBannerAdUnitId(this));

        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, -1);
        mAdView.setAdSize(adSize);

        adsLayout.removeAllViews();
        adsLayout.addView(mAdView);

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Loads asynchronously and stores the result in mInterstitialAd; a failed load leaves the
     * field null, so showInterstitialAdIfAvailable simply skips showing.
     */
    private void loadInterstitialAd() {
        if (AdUtils.isAdFree(this)) {
            return;
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        InterstitialAd.load(this, AdUtils.getInterstitialAdUnitId(this), adRequest,
                new InterstitialAdLoadCallback() {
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
     * An interstitial is single-use: it is shown, dropped, and a new one is requested at once.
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
     * Shows any ready interstitial, switches from the score view back to the game view, clears the
     * grid view and asks for a mode again; the mode button then rebuilds the puzzle and state
     * through startNewGame.
     */
    private void restartGame() {
        playSound(startSound);
        showInterstitialAdIfAvailable();
        loadInterstitialAd();
        scoreLayout.setVisibility(View.GONE);
        gameContainer.setVisibility(View.VISIBLE);

        wordSearchGrid.reset();
        showGameModeDialog();
    }

    /**
     * Declining the bonus closes the offer and hides the blur before continuing with onComplete.
     */
    void noThanksClick(androidx.appcompat.app.AlertDialog dialog, Runnable onComplete, View v) {
        dialog.dismiss();
        if (blurView != null)
            blurView.setVisibility(View.GONE);
        onComplete.run();
    }

    /**
     * Shows a spinner while a rewarded ad loads. If the load fails, the game continues without a
     * bonus; otherwise the ad is shown and a reward adds 100 points. onComplete runs from the
     * load-failure, dismissal or show-failure callback, so a reward earned while the ad is on
     * screen is counted before the game continues.
     */
    void watchAdForScoreClick(androidx.appcompat.app.AlertDialog dialog, Runnable onComplete, View v) {
        dialog.dismiss();
        showProgressDialog("Loading Ad...");
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, AdUtils.getRewardedAdUnitId(this),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        dismissProgressDialog();
                        if (blurView != null)
                            blurView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Failed to load ad.", Toast.LENGTH_SHORT).show();
                        onComplete.run();
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        dismissProgressDialog();
                        ad.show(WordSearchActivity.this, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                currentScore += 100;
                                Toast.makeText(getApplicationContext(), "+100 Points added!", Toast.LENGTH_SHORT).show();
                            }
                        });

                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (blurView != null)
                                    blurView.setVisibility(View.GONE);
                                onComplete.run();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                if (blurView != null)
                                    blurView.setVisibility(View.GONE);
                                onComplete.run();
                            }
                        });
                    }
                });
    }

    /**
     * Mandatory name prompt: it cannot be cancelled and has only a continue button. It is kept in
     * playerNameDialog so the async check can close it after a successful check; after any failure
     * it stays open for another try.
     */
    private void showPlayerNameDialog() {
        if (blurView != null)
            blurView.setVisibility(View.VISIBLE);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_reused_input, null);

        TextView titleTextView = dialogView.findViewById(R.id.gameTitle);
        TextView messageTextView = dialogView.findViewById(R.id.gameMessage);
        TextInputLayout gameInputLayout = dialogView.findViewById(R.id.gameInputLayout);
        EditText gameInput = dialogView.findViewById(R.id.gameInput);
        Button btnPositive = dialogView.findViewById(R.id.btnOk);
        Button btnNegative = dialogView.findViewById(R.id.btnCancel);
        View divider = dialogView.findViewById(R.id.verticaldivider);

        titleTextView.setText("CHIBAI");
        messageTextView.setText("A hmasain i hming engtin nge kan save ang?");
        gameInputLayout.setVisibility(View.VISIBLE);
        gameInput.setHint("Hming/nickname/gamer name :)");
        gameInput.setHintTextColor(Color.parseColor("#666666"));
        gameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        gameInput.setTextColor(Color.BLACK);
        gameInput.setTypeface(null, android.graphics.Typeface.BOLD);

        btnNegative.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        btnPositive.setText("CONTINUE");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        playerNameDialog = builder.create();

        if (playerNameDialog.getWindow() != null) {
            TextHelper.setBackgroundColor(playerNameDialog.getWindow(), Color.TRANSPARENT);
        }

        playerNameDialog.show();

        // Set click listener for continue button
        btnPositive.setOnClickListener(new DialogActionClickListener(4, gameInputLayout, this, gameInput));
    }

    /**
     * Checks the trimmed name for 3 to 20 characters, so '  Jo ' fails as too short. The key keeps
     * only ASCII letters, digits, '_' and '-', lower-cased, so 'Mr. Cool_7' becomes 'mrcool_7',
     * and the availability check uses this key rather than the display name.
     */
    void submitNameClick(EditText input, TextInputLayout gameInputLayout, View v) {
        String enteredName = input.getText().toString().trim();
        if (enteredName.isEmpty()) {
            gameInputLayout.setError("Please enter a name");
            return;
        }

        if (enteredName.length() < 3) {
            gameInputLayout.setError("Name must be at least 3 characters");
            return;
        }

        if (enteredName.length() > 20) {
            gameInputLayout.setError("Name must be less than 20 characters");
            return;
        }

        gameInputLayout.setError(null);
        String tempNameKey = enteredName.replaceAll("[^a-zA-Z0-9_-]", "").toLowerCase();

        showProgressDialog("Checking name availability...");

        FirebaseUtils.isNameTaken(tempNameKey, playerId,
                new FirebaseUtils.NameCheckCallback() {
                    @Override
                    public void onResult(boolean isTaken) {
                        dismissProgressDialog();

                        if (isTaken) {
                            gameInputLayout.setError("This name is already taken. Try another!");
                        } else {
                            // Save name and proceed
                            playerName = enteredName;
                            nameKey = tempNameKey;

                            SharedPreferences.Editor editor = getSharedPreferences("jf_settings", MODE_PRIVATE)
                                    .edit();
                            editor.putString("player_name", playerName);
                            editor.putString("player_name_key", nameKey);
                            editor.apply();

                            playerNameDialog.dismiss();

                            ProfileDataManager.initializeProfile(playerId, playerName, nameKey);

                            if (gamePresenceHelper != null) {
                                // The helper was created before a name was known, so it is
                                // replaced by one that carries the name.
                                gamePresenceHelper.stopListening();
                                gamePresenceHelper.leaveGame();
                            }
                            // The new helper carries the name; the count and the mode dialog
                            // follow, which gives the same state as a launch with a stored name.
                            setupGamePresence();
                            showOnlinePlayersCount();
                            showGameModeDialog();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // After a failed check the name dialog stays open, so the player can
                        // submit again.
                        dismissProgressDialog();
                        Toast.makeText(WordSearchActivity.this, "Error: " + message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Static entry point that takes the activity explicitly and forwards to the instance method.
     */
    static void submitNameClick(WordSearchActivity activity, EditText input, TextInputLayout gameInputLayout, View v) {
        activity.submitNameClick(input, gameInputLayout, v);
    }

    /**
     * Needs both the label and the presence helper; the count arrives through the callback object
     * built with code 5.
     */
    private void showOnlinePlayersCount() {
        if (tvOnlinePlayers == null || gamePresenceHelper == null)
            return;

        gamePresenceHelper.showPlayersCount(
                this,
                0,
                "%d online",
                new ActivityCallbacks(this, 5));
    }

    /**
     * A count of 3 shows '3 online', and zero or less hides the label.
     */
    void updateOnlinePlayers(int count) {
        if (count > 0) {
            tvOnlinePlayers.setText(count + " online");
            tvOnlinePlayers.setVisibility(View.VISIBLE);
        } else {
            tvOnlinePlayers.setVisibility(View.GONE);
        }
    }

    static void updateOnlinePlayers(WordSearchActivity activity, int count) {
        activity.updateOnlinePlayers(count);
    }

    /**
     * Tapping a menu item's action view does not reach onOptionsItemSelected, so the leaderboard
     * click is wired on the view directly.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_word_search, menu);
        MenuItem leaderboardItem = menu.findItem(R.id.action_leaderboard);
        View actionView = leaderboardItem.getActionView();
        if (actionView != null) {
            actionView.setOnClickListener(new WordSearchClickListener(this, 0));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like the back handler during a running game, but otherwise closes without
        // trying an interstitial.
        if (item.getItemId() == android.R.id.home) {
            if (gameStarted && !hasGameFinished) {
                showExitConfirmationDialog();
            } else {
                finish();
            }
            return true;
        } else if (item.getItemId() == R.id.action_leaderboard) {
            Intent intent = new Intent(this, LeaderboardActivity.class);
            intent.putExtra("default_tab", 2);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Remove ads if the feature is owned
        if (AdUtils.isAdFree(this)) {
            // This runs on every resume, so ad-free status gained after onCreate also removes a
            // banner created earlier.
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            View adsLayout = findViewById(R.id.bannerAdContainer);
            if (adsLayout != null) {
                adsLayout.setVisibility(View.GONE);
            }
        }

        if (mAdView != null) {
            mAdView.resume();
        }
        // Re-enter game presence when returning
        if (gamePresenceHelper != null && playerName != null && !playerName.isEmpty()) {
            gamePresenceHelper.enterGame();
        }

        // Check if time ran out while app was in background
        if (gameStarted && !hasGameFinished && isTimeBased && timerEndTime > 0) {
            // Remaining time comes from the stored deadline, truncated to whole seconds: 45,900 ms
            // left resumes a 45 s timer, and a passed deadline ends the game as not completed. On
            // the first resume gameStarted is still false, so nothing happens here.
            long currentTime = System.currentTimeMillis();
            int remainingSeconds = (int) ((timerEndTime - currentTime) / 1000);

            if (remainingSeconds <= 0) {
                timeRemaining = 0;
                endGame(false);
            } else {
                timeRemaining = remainingSeconds;
                resumeGameTimer();
            }
        }
    }

    /**
     * Replaces any timer with one counting down from timeRemaining, using the same label format
     * and colour thresholds. The bar is still scaled to the full 120 s, so 45 s left shows 37 (45
     * / 120 x 100 = 37.5, truncated).
     */
    private void resumeGameTimer() {
        if (gameTimer != null) {
            gameTimer.cancel();
        }

        gameTimer = new CountDownTimer(timeRemaining * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeRemaining = (int) (millisUntilFinished / 1000);
                int minutes = timeRemaining / 60;
                int seconds = timeRemaining % 60;
                tvTimer.setText(String.format(Locale.getDefault(), "%d:%02d", minutes, seconds));

                int progress = (int) ((timeRemaining / (float) TIME_PER_GAME) * 100);
                timerProgress.setProgress(progress);

                if (timeRemaining <= 10) {
                    tvTimer.setTextColor(Color.RED);
                    if (!countdownSoundPlayed) {
                        playCountdownSound();
                        countdownSoundPlayed = true;
                    }
                } else if (timeRemaining <= 30) {
                    tvTimer.setTextColor(Color.parseColor("#FF9800"));
                } else {
                    tvTimer.setTextColor(getResources().getColor(R.color.color_stt_orange));
                }
            }

            @Override
            public void onFinish() {
                stopCountdownSound();
                endGame(false);
            }
        }.start();
    }

    /**
     * The gameStarted and hasGameFinished checks leave a finished game's state untouched; only a
     * running game has its countdown and clip stopped.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mAdView != null) {
            mAdView.pause();
        }

        // Leave game when app goes to background
        if (gamePresenceHelper != null) {
            gamePresenceHelper.leaveGame();
        }

        // Cancel timer; timerEndTime is kept for resuming
        if (gameTimer != null && gameStarted && !hasGameFinished) {
            gameTimer.cancel();
            // The looping clip stops too; the resumed timer starts it again.
            stopCountdownSound();
            countdownSoundPlayed = false;
        }
    }

    /**
     * Releases the banner, sound pool, countdown clip and timer and leaves presence before
     * super.onDestroy; the released fields are set to null, so null checks such as the one in
     * playSound skip them afterwards.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }

        // Release SoundPool
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if (countdownPlayer != null) {
            countdownPlayer.release();
            countdownPlayer = null;
        }
        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }

        // Leave game presence when activity is destroyed
        if (gamePresenceHelper != null) {
            gamePresenceHelper.leaveGame();
            gamePresenceHelper.stopListening();
        }

        super.onDestroy();
    }

    /**
     * Entry point that submits the result and shows the score view; the static form below takes
     * the activity explicitly.
     */
    void submitGameResult(boolean completed) {
        submitScoreAndShowGameOverDialog(completed);
    }

    static void submitGameResult(WordSearchActivity activity, boolean completed) {
        activity.submitGameResult(completed);
    }

    /**
     * Static helper that shows the unlocked achievement's title in a long toast.
     */
    static void showAchievementToast(WordSearchActivity activity, String title) {
        Toast.makeText(activity, "🏆 Achievement Unlocked: " + title, Toast.LENGTH_LONG).show();
    }
}
