/*
 * Runs a ten-round word-unscrambling game. Each round draws a random 3 to 6 letter word from the
 * local dictionary database, shows it as shuffled letter tiles, and accepts any dictionary word
 * built from the same sorted letters. A mode dialog picks timed play (a 30-second countdown and 15
 * points per answer) or untimed play (5 points per answer). Rounds then move through loadNextWord,
 * then checkUserAnswer or onTimerExpired, then the Next button, which calls endGame on the last
 * round. Level, score, streaks and the started and finished flags are shared by all handlers, and
 * restartGame zeroes them before it reopens the mode dialog. A game that ends with points offers a
 * rewarded ad worth 100 more, then records the score to the leaderboard and profile services under
 * a locally stored player id, while a presence helper reports how many people are playing.
 */
package jf.dictionary.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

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
import com.google.android.material.textfield.TextInputLayout;

import eightbitlab.com.blurview.BlurTarget;
import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import jf.dictionary.R;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.models.GameHistory;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.FirebaseUtils;
import jf.dictionary.ui.GamePresenceHelper;
import jf.dictionary.ui.InAppReviewHelper;
import jf.dictionary.ui.ProfileDataManager;
import jf.dictionary.ui.Utils;

public class JFscrambleGame extends AppCompatActivity {

    private static final int WORD_LENGTH = 6;
    /**
     * Rounds per game. On level 10 the Next button reads Calculate, and endGame counts a game as
     * perfect only when correctAnswer equals this value.
     */
    private static final int TOTAL_LEVELS = 10;
    private GamePresenceHelper gamePresenceHelper;
    /**
     * Resource id passed, together with the activity, to showPlayersCount in
     * showOnlinePlayersCount.
     */
    private static final int TV_ONLINE_PLAYERS_ID = jf.dictionary.R.id.tvOnlinePlayers;
    private TextView tvOnlinePlayers;

    private RewardedAd rewardedAd;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Row container that displayScrambledWord fills with one square tile per letter. Tapping it
     * reshuffles the word, and it is made unclickable once a round has been answered or has timed
     * out.
     */
    private LinearLayout scrambledWordTextView;
    private EditText userInput;
    private Button submitButton;
    private Button nextButton, restartButton;
    private Button restartView;
    /**
     * Unscrambled word of the current round, as stored in the database, so its case may be mixed.
     * It stays null until loadNextWord draws a word or when no word could be drawn.
     */
    private String originalWord;
    private TextView resultTextView;
    /**
     * 1-based round number. loadNextWord shows progress for level - 1 and the answer paths show it
     * for level, so the bar moves one step per finished round.
     */
    private int level = 1;
    private int score = 0;  // Total points for this game
    /**
     * Consecutive correct answers. A wrong answer, a timeout or a restart clears it, and once it
     * reaches 3 every further correct answer adds a 15-point bonus.
     */
    private int streakCount = 0;
    private int maxStreak = 0;  // Longest run of correct answers in this game
    /**
     * Count of correct rounds in this game. A value of 10 (TOTAL_LEVELS) triggers the clap sound,
     * the review helper's perfect-score record and the perfect-score upload.
     */
    private int correctAnswer = 0;
    private JFdb jfdb;
    /**
     * Theme preference read at startup. A value of 1 selects the dark no-action-bar style, and any
     * other value selects the light one.
     */
    private int isDarkTheme;
    private View batteryFill;
    private TextView batteryPercent;
    private View batteryContainer;
    private SoundPool soundPool;
    /**
     * Sound ids returned by SoundPool.load. errorSound is set equal to wrongSound, so timeouts and
     * wrong answers play the same clip.
     */
    private int correctSound, wrongSound, clapSound, errorSound, failSound, startSound, completeSound;
    /**
     * True only after the timed button is chosen. startCountdown returns at once while it is
     * false.
     */
    private boolean isTimeBased = false;
    private int pointsPerQuestion = 5; // 15 with time, 5 without time
    private CountDownTimer countDownTimer;
    private TextView countdownTextView;
    private android.media.MediaPlayer countdownMediaPlayer;
    /**
     * Makes the ticking clip start once per round, at ten seconds. startCountdown and
     * stopCountdown both reset it.
     */
    private boolean isCountdownPlaying = false;
    /**
     * True from mode selection until endGame or restartGame. Back, home and both restart buttons
     * check it to decide whether to ask for confirmation first.
     */
    private boolean gameStarted = false;
    /**
     * Set by endGame. Back and home show an interstitial before finishing only when it is true.
     */
    private boolean hasGameFinished = false;
    /**
     * Wall-clock millis when a mode was chosen. updatePlayerProfile turns it into a duration in
     * seconds, and uses 0 when it was never set.
     */
    private long gameStartTime = 0;

    /**
     * Only one loading dialog is tracked. Showing another replaces this reference, so
     * dismissProgressDialog closes only the latest one.
     */
    private androidx.appcompat.app.AlertDialog progressDialog;

    /**
     * Blur overlay made visible behind the custom dialogs. Every use is null-checked because the
     * layout lookup may not find the view.
     */
    private BlurView blurView;
    private BlurTarget blurTarget;

    /**
     * Loads the theme flag. onCreate calls it before setTheme and super.onCreate, because a theme
     * has to be set before the activity creates its views to take effect.
     */
    private void readPreference() {
        // Read from SharedPreferences with private mode
        // MODE_PRIVATE - File accessible only by calling app
        SharedPreferences sharedPref = getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        isDarkTheme = sharedPref.getInt("theme", 0);
    }

    /**
     * Returns the per-install player id, creating a random UUID on the first call, and links it
     * once to leaderboard entries saved under the stored name key. onCreate, name submission and
     * score upload all call it, and an existing id is always returned unchanged, never replaced.
     */
    private String ensurePlayerId() {
        SharedPreferences prefs = getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        String playerId = prefs.getString("player_id", null);
        // player_id_migrated records that the one-time link has run. It is written only when a
        // name key exists, so a player without a name is retried on later calls until a key is
        // saved.
        boolean migrated = prefs.getBoolean("player_id_migrated", false);

        if (playerId != null && !playerId.isEmpty()) {
            // Link the existing ID to entries saved under the name key once
            if (!migrated) {
                String playerNameKey = prefs.getString("player_name_key", null);
                if (playerNameKey != null && !playerNameKey.isEmpty()) {
                    FirebaseUtils.migratePlayerIdToExistingEntries(playerId, playerNameKey);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("player_id_migrated", true);
                    editor.apply();
                }
            }
            return playerId;
        }

        // No stored id yet. The new UUID and, when a name key exists, the migration flag go into
        // one editor, so the single apply below writes both.
        String newPlayerId = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("player_id", newPlayerId);
        if (!migrated) {
            String playerNameKey = prefs.getString("player_name_key", null);
            if (playerNameKey != null && !playerNameKey.isEmpty()) {
                FirebaseUtils.migratePlayerIdToExistingEntries(newPlayerId, playerNameKey);
                editor.putBoolean("player_id_migrated", true);
            }
        }
        editor.apply();
        return newPlayerId;
    }

    /**
     * Collects every accepted answer for a word: the dictionary rows whose sortedWord equals the
     * word's letters sorted, plus the word itself. For example, "Ate" gives the key "aet", which
     * matches rows such as eat, tea or ate if they are stored, all lowercased. Adding the word
     * itself means the drawn answer is accepted even when its own row has no matching sortedWord
     * value.
     */
    private ArrayList<String> getPossibleAnagrams(String shuffledWord) {
        ArrayList<String> possibleAnagrams = new ArrayList<>();
        String shuffledKey = sortString(shuffledWord.toLowerCase());
        String query = "SELECT LOWER(thu) FROM jfdictionary WHERE sortedWord = ?";
        Cursor cursor = jfdb.getDatabase().rawQuery(query, new String[]{shuffledKey});
        while (cursor.moveToNext()) {
            possibleAnagrams.add(cursor.getString(0).toLowerCase());
        }
        cursor.close();
        String currentWord = shuffledWord.toLowerCase();
        if (!possibleAnagrams.contains(currentWord)) {
            possibleAnagrams.add(currentWord); // make sure the word itself counts
        }
        return possibleAnagrams;
    }

    /**
     * Rebuilds the tile row for a scrambled string, one bold uppercase TextView per character,
     * sizing the tiles to fit the screen width. Take a 1080px screen at density 3 with six
     * letters. The reserved width is 92dp of padding plus 6dp of margin per tile, which is 276 +
     * 108 = 384px. That leaves 696 / 6 = 116px per tile, inside the 96–144px clamp.
     */
    private void displayScrambledWord(String scrambledWord) {
        scrambledWordTextView.removeAllViews(); // Clear previous views

        // Calculate tile size based on available width
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int numTiles = scrambledWord.length();

        // Reserve space for padding and margins
        float density = getResources().getDisplayMetrics().density;
        // Each term is cast to int on its own, so the per-tile margin is rounded down before it is
        // multiplied by the tile count.
        int reservedSpace = (int) (92 * density) + (int) (6 * density) * numTiles;
        int availableWidth = screenWidth - reservedSpace;

        // Calculate tile size (divide available width by number of tiles)
        // Min 32dp, Max 48dp for square tiles
        int tileSize = availableWidth / numTiles;
        int minSize = (int) (32 * density);
        int maxSize = (int) (48 * density);
        // The tile side is clamped to between 32dp and 48dp. On a narrow screen the tiles keep
        // their 32dp minimum even if the row then needs more than the available width.
        tileSize = Math.max(minSize, Math.min(tileSize, maxSize));

        // Calculate text size proportional to tile size (half of tile size)
        float textSize = tileSize / (2 * density);

        for (int i = 0; i < scrambledWord.length(); i++) {
            char letter = scrambledWord.charAt(i);

            TextView letterView = new TextView(this);
            letterView.setText(String.valueOf(letter).toUpperCase());
            letterView.setTextSize(textSize); // Dynamic text size
            letterView.setTextColor(android.graphics.Color.parseColor("#2C2C2C"));
            letterView.setTypeface(null, android.graphics.Typeface.BOLD);
            letterView.setGravity(android.view.Gravity.CENTER);

            // Use drawable for rounded corners
            letterView.setBackgroundResource(jf.dictionary.R.drawable.scramble_letter_background);
            letterView.setElevation(4 * density);

            // Use calculated square dimensions
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    tileSize, tileSize);
            int margin = (int) (3 * density);
            // 3dp on each side matches the 6dp per tile reserved in the width calculation above.
            params.setMargins(margin, 0, margin, 0);
            letterView.setLayoutParams(params);

            scrambledWordTextView.addView(letterView);
        }

        // Tapping the letters reshuffles the current word
        scrambledWordTextView.setClickable(true);
        scrambledWordTextView.setOnClickListener(v -> scrambleCurrentWord());
    }

    /**
     * Reshuffles the current word and redraws the tiles. It ignores taps that come before any word
     * has been drawn.
     */
    private void scrambleCurrentWord() {
        if (originalWord != null) {
            displayScrambledWord(scrambleWord(originalWord));
        }
    }

    /**
     * Checks and scores one typed answer, then locks the round and shows the Next button in place
     * of Submit. Empty or wrong-length input only shows a hint and leaves the timer, the input and
     * Submit active, so the player can try again. A correct guess adds pointsPerQuestion, grows
     * the streak and adds 15 more from the third hit in a row. A wrong guess resets the streak and
     * shows the answer with its definition.
     */
    private void checkUserAnswer() {
        // I thu chu: If current word is null/invalid, fail safe before any logic
        if (originalWord == null) {
            resultTextView.setVisibility(View.VISIBLE);
            resultTextView.setText("Error: No word found!");
            return;
        }
        // After lowercasing, every character outside a-z is removed, so "Tea!" becomes "tea". The
        // length test below compares this cleaned guess with the stored word.
        String userGuess = userInput.getText().toString().trim().toLowerCase();
        // Only allow a-z
        userGuess = userGuess.replaceAll("[^a-z]", "");
        if (userGuess.isEmpty()) {
            resultTextView.setVisibility(View.VISIBLE);
            resultTextView.setText("Enter your answer!");
            return;
        }
        // A six-letter round turns away a five-letter guess here with only a hint, without using
        // up the round.
        if (userGuess.length() != originalWord.length()) {
            resultTextView.setVisibility(View.VISIBLE);
            resultTextView.setText("I thu chhut hi " + originalWord.length() + " tur!");
            return;
        }

        // Stop the countdown immediately after answer validation
        stopCountdown();

        // Disable input and submit button immediately after checking answer
        submitButton.setEnabled(false);
        userInput.setEnabled(false);
        scrambledWordTextView.setClickable(false);

        // Any dictionary anagram of the drawn word is accepted, not only the drawn word itself.
        ArrayList<String> validAnagrams = getPossibleAnagrams(originalWord);
        String definition = getWordDefinition(originalWord);

        if (validAnagrams.contains(userGuess)) {
            score += pointsPerQuestion;
            streakCount++;
            maxStreak = Math.max(maxStreak, streakCount);
            correctAnswer++;
            resultTextView.setVisibility(View.VISIBLE);
            resultTextView.setText("A dik 👍 Point hmuh zât: " + score);
            // Example in timed mode: two earlier correct answers give 30 points. The third adds 15
            // to reach 45, and the bonus makes it 60. A fourth correct answer in a row reaches 90.
            if (streakCount >= 3) {
                score += 15;
                resultTextView.append("\n🔥 Streak Bonus! Point 15 i hmuh belh e.\nTotal: " + score);
            }
            soundPool.play(correctSound, 1.0f, 1.0f, 0, 0, 1.0f);
        } else {
            // Join the original word and its definition
            streakCount = 0;

            String firstTxtStrNex = "Dik lo ❌ Answer: <b>" + originalWord + "</b>";
            String txtStrNext = firstTxtStrNex + "<br><b>A awmzia:</b> " + definition.replace("\\", "ṭ");
            resultTextView.setVisibility(View.VISIBLE);
            // Html.fromHtml renders the bold tags and the line break. The word and its definition
            // are inserted into the markup as they are.
            resultTextView.setText(Html.fromHtml(txtStrNext));

            soundPool.play(wrongSound, 1.0f, 1.0f, 0, 0, 1.0f);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
        }
        // Progress shows the number of finished rounds, for example 40% after the fourth round.
        updateBatteryProgress(level, TOTAL_LEVELS);
        nextButton.setVisibility(View.VISIBLE);
        // Replacing Submit with Next here is what stops a second submission for the same round.
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Scrolls the page up when the input's bottom edge, in window coordinates, lies below the
     * bottom of frame r. The extra 150px leaves room under the field. An input ending at y=1500
     * with the frame bottom at 1200 scrolls by 450px.
     */
    static void scrollToRect(JFscrambleGame game, Rect r, NestedScrollView scrollView) {
        int[] location = new int[2];
        game.userInput.getLocationInWindow(location);
        int inputBottom = location[1] + game.userInput.getHeight();
        int visibleBottom = r.bottom;
        
        // If input is below visible area, scroll up
        if (inputBottom > visibleBottom) {
            int scrollAmount = inputBottom - visibleBottom + 150; // 150px padding
            scrollView.smoothScrollBy(0, scrollAmount);
        }
    }

    /**
     * Asks the scroll view to bring the input's visible rectangle onto the screen. The true flag
     * makes the scroll immediate instead of animated.
     */
    static void updateScrollPosition(JFscrambleGame game, NestedScrollView scrollView) {
        Rect inputRect = new Rect();
        game.userInput.getGlobalVisibleRect(inputRect);
        scrollView.requestChildRectangleOnScreen(game.userInput, inputRect, true);
    }

    /**
     * Posts a ScrambleGameTask built with code 2 onto the scroll view's message queue, so it runs
     * after the current layout pass.
     */
    static void resetScrollPosition(JFscrambleGame game, NestedScrollView scrollView) {
        scrollView.post(new ScrambleGameTask(game, scrollView, 2));
    }

    /**
     * Same check as scrollToRect, but measured in screen coordinates against the window's current
     * visible frame, with a 100px margin. An input ending at 1400 with the frame bottom at 1300
     * scrolls by 200px.
     */
    static void restoreScrollPosition(JFscrambleGame game, NestedScrollView scrollView) {
        int[] location = new int[2];
        game.userInput.getLocationOnScreen(location);
        int inputBottom = location[1] + game.userInput.getHeight();
        Rect visibleRect = new Rect();
        scrollView.getWindowVisibleDisplayFrame(visibleRect);
        int visibleBottom = visibleRect.bottom;
        if (inputBottom > visibleBottom) {
            scrollView.smoothScrollBy(0, inputBottom - visibleBottom + 100);
        }
    }

    /**
     * Static entry point that forwards to checkUserAnswer, which reads the input field itself.
     */
    static void checkAnswer(JFscrambleGame game, EditText input) {
        game.checkUserAnswer();
    }

    /**
     * Draws a random dictionary word of 3 to 6 characters that has no hyphen or space, and tries
     * up to 20 times to find one made only of ASCII letters. It returns null when the query yields
     * no row, because the loop breaks at once, or after 20 rejected draws. loadNextWord then
     * returns without changing the screen.
     */
    private String getRandomWord() {
        String query = "SELECT thu FROM jfdictionary " + "WHERE LENGTH(thu) BETWEEN 3 AND 6 " + // Equivalent to BETWEEN 3 AND WORD_LENGTH
                "AND thu NOT LIKE '%-%' " + "AND thu NOT LIKE '% %' " + "ORDER BY RANDOM() " + "LIMIT 1";
        // Other characters (an apostrophe, a circumflex vowel...) cannot be typed past the a-z
        // filter either, so such a word is drawn again.
        for (int attempt = 0; attempt < 20; attempt++) {
            Cursor cursor = jfdb.getDatabase().rawQuery(query, null);

            // Each attempt closes its cursor on both paths before it continues or returns.
            if (cursor.moveToFirst()) {
                String word = cursor.getString(0); // get the first (and only) column — thu
                cursor.close();
                if (word != null && word.matches("[A-Za-z]+")) {
                    return word;
                }
                continue;
            }

            cursor.close();
            break;
        }
        return null; // fallback if no match
    }

    /**
     * Case-insensitive exact lookup. scrambleWord uses it to reject shuffles that happen to spell
     * another dictionary word.
     */
    private boolean isExistingWord(String word) {
        String query = "SELECT thu FROM jfdictionary WHERE LOWER(thu) = ?";
        Cursor cursor = jfdb.getDatabase().rawQuery(query, new String[]{word.toLowerCase()});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Returns the definition column of the first matching row, with backslashes turned into ṭ. It
     * returns the fixed not-found text when no row matches or the lookup throws. The cursor is
     * closed in finally on every path.
     */
    private String getWordDefinition(String word) {
        Cursor cursor = null;
        try {
            String query = "SELECT hrilhfiahna FROM jfdictionary WHERE LOWER(thu) = ?";
            cursor = jfdb.getDatabase().rawQuery(query, new String[]{word.toLowerCase()});
            if (cursor.moveToFirst()) {
                return cursor.getString(0).replace("\\", "ṭ");
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) cursor.close();
        }
        return "Definition not found.";
    }

    /**
     * Shuffles the letters until the result differs from the input and is not itself a dictionary
     * word, running one database query per candidate. The attempt check comes before the loop
     * condition, so the 101st shuffle returns the input unchanged. A word made of one repeated
     * letter always ends this way and is shown unscrambled.
     */
    private String scrambleWord(String word) {
        ArrayList<Character> characters = new ArrayList<>();
        for (char c : word.toCharArray()) {
            characters.add(c);
        }

        String scrambled;
        int attempts = 0;

        do {
            Collections.shuffle(characters);
            StringBuilder sb = new StringBuilder();
            for (char c : characters) {
                sb.append(c);
            }
            scrambled = sb.toString();

            if (++attempts > 100) {
                // Fallback: Return original word if too hard to scramble
                return word;
            }

        } while (scrambled.equals(word) || isExistingWord(scrambled));

        return scrambled;
    }

    /**
     * Builds the anagram key by sorting the characters by char value, so "tea" becomes "aet".
     * getPossibleAnagrams lowercases the word first, so letter case does not produce different
     * keys.
     */
    private String sortString(String input) {
        char[] chars = input.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    /**
     * Starts a round: it draws and scrambles a word, shows progress for the rounds already
     * finished, reopens the input and Submit, hides Next, and starts the timer in timed mode. Mode
     * selection and nextQuestion both start rounds through here, so anything a new round must
     * reset belongs in this method.
     */
    private void loadNextWord() {
        originalWord = getRandomWord();
        if (originalWord == null) return;

        String scrambled = scrambleWord(originalWord);
        displayScrambledWord(scrambled);
        // Uses level - 1 because the current round is not done yet, so round 1 shows 0%.
        updateBatteryProgress(level - 1, TOTAL_LEVELS);

        // Re-enable all controls first
        userInput.setText("");
        userInput.setHint("Answer...");
        userInput.setEnabled(true);
        userInput.setVisibility(View.VISIBLE);
        submitButton.setEnabled(true);
        submitButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        userInput.requestFocus();

        // Change Next button text for final level
        if (level == TOTAL_LEVELS) {
            nextButton.setText("Calculate");
        } else {
            nextButton.setText("Next");
        }

        // Start countdown for each question (only if timer is active)
        startCountdown();
    }

    /**
     * Increments the round counter before loading, so the Next label and the progress bar see the
     * new level.
     */
    void nextQuestion() {
        level++;
        loadNextWord();
    }

    /**
     * Closes a finished game. It stops the timer, sets the flags that back, home and restart
     * check, and records the completion for review prompts, plus a perfect game when all 10
     * answers were correct. It then offers the bonus-ad dialog, or goes straight to score
     * submission when the score is 0.
     */
    private void endGame() {
        // Ensure the timer is fully cancelled to remove the red color
        stopCountdown();
        
        // Mark game as finished
        gameStarted = false;
        hasGameFinished = true;
        
        // Record game completion for in-app review
        InAppReviewHelper.recordGameCompletion(this);
        
        // Check for perfect score (10/10 questions correct)
        if (correctAnswer == TOTAL_LEVELS) {
            InAppReviewHelper.recordPerfectScore(this);
        }
        
        nextButton.setVisibility(View.GONE);
        if (score > 0) {
            // The runnable built with code 2 is passed as onComplete. Both ways out of the bonus
            // dialog, decline and accept, end by running it, the accept path after the ad fails to
            // load, fails to show or is dismissed.
            showIncreaseScoreDialog(new DeferredActionRunnable(this, 2));
        } else {
            submitScoreAndShowGameOverDialog();
        }
    }

    /**
     * Zeroes every per-game counter and flag, resets the progress bar and buttons, and reopens the
     * mode dialog. gameStarted becomes true again only when a mode button is pressed. The
     * countdown is stopped first so an old timer cannot expire into the new game.
     */
    private void restartGame() {
        stopCountdown();
        level = 1;
        score = 0;
        correctAnswer = 0;
        streakCount = 0;
        maxStreak = 0;
        gameStarted = false; // Reset game started flag
        hasGameFinished = false; // Reset finished flag
        // Show ad every time restart is pressed (handled in setOnClickListener)
        // Show mode selection again
        showGameModeDialog();
        updateBatteryProgress(0, TOTAL_LEVELS);
        nextButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.GONE);
    }

    /**
     * Shows a preloaded interstitial if one is ready, then drops the reference and starts loading
     * the next one, because an interstitial object is shown only once. Nothing happens for ad-free
     * users, or when loading has not finished or has failed.
     */
    private void showInterstitialAdIfAvailable() {
        // Check if user is ad-free
        if (AdUtils.isAdFree(this)) {
            // Ad-free user - don't show ad
            return;
        }
        
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            mInterstitialAd = null; // Clear the ad after showing
            loadInterstitialAd(); // Load next ad
        }
    }

    /**
     * Requests an interstitial asynchronously. mInterstitialAd is set only in the load callback,
     * so it stays null until loading finishes and after a failure.
     */
    private void loadInterstitialAd() {
        // Check if user is ad-free
        if (AdUtils.isAdFree(this)) {
            // Ad-free user - don't load ad
            return;
        }
        
        // Load actual interstitial ad
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AdUtils.getInterstitialAdUnitId(this),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                        String error = loadAdError.getMessage();
                    }
                });
    }

    /**
     * Shows a non-cancelable spinner with a message, over the blur overlay. The text view comes
     * from a platform one-line list layout and is placed in a RelativeLayout that centers the
     * spinner and puts the text 150px from the top. The dialog is kept in progressDialog so that
     * async callbacks can close it through dismissProgressDialog.
     */
    private void showProgressDialog(String message) {
        // Apply blur effect
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Create custom view with TextView and ProgressBar
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(android.R.layout.simple_list_item_1, null);
        TextView textView = dialogView.findViewById(android.R.id.text1);
        textView.setText(message);
        textView.setTextSize(16);
        textView.setPadding(50, 50, 50, 50);

        // Add ProgressBar
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);

        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.setMargins(0, 150, 0, 0);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(progressBar, progressParams);
        layout.addView(textView, textParams);
        layout.setPadding(50, 50, 50, 50);

        builder.setView(layout);
        builder.setCancelable(false);
        progressDialog = builder.create();
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing, and otherwise dismisses the visible dialog and
     * clears the reference. It leaves the blur overlay alone, so callers hide it themselves where
     * needed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sends this game's stats, a history entry and an achievement check to the profile store for
     * playerId, and skips all of it when the id is null or empty. The mode is inferred from
     * pointsPerQuestion, where 15 means timed. Duration is whole seconds since mode selection, so
     * a start at 1,000,000ms and an end at 1,095,500ms give 95.
     */
    private void updatePlayerProfile(String playerId, int score, int correctAnswers,
                                     int totalQuestions, boolean isPerfect) {
        if (playerId == null || playerId.isEmpty()) {
            return;
        }

        // Update scramble stats
        boolean hasTimeBonus = (pointsPerQuestion == 15); // 15 points = time-based mode
        ProfileDataManager.updateScrambleStats(
                playerId, score, correctAnswers, totalQuestions, hasTimeBonus, maxStreak
        );

        // Add to game history
        String gameId = new StringBuilder().append(playerId).append("_")
                .append(System.currentTimeMillis()).toString();
        long currentTime = System.currentTimeMillis();
        int duration = gameStartTime > 0 ? (int) ((currentTime - gameStartTime) / 1000) : 0;

        GameHistory gameHistory = new GameHistory(
            gameId,
            "scramble",
            score,
            hasTimeBonus ? "time_based" : "no_time",
            correctAnswers,
            totalQuestions,
            System.currentTimeMillis(),
            duration,
            0, // star rating
            maxStreak
        );

        ProfileDataManager.addGameToHistory(playerId, gameHistory);

        // Check for achievements
        ProfileDataManager.checkAndAwardAchievements(playerId, new ProfileDataManager.AchievementCallback() {
            @Override
            public void onAchievementUnlocked(String achievementId, String title) {
                // Show achievement notification
                runOnUiThread(new MultiTargetRunnable(1, JFscrambleGame.this, title));
            }
        });
    }

    /**
     * Static helper that shows the long achievement toast for the given title.
     */
    static void showMessage(JFscrambleGame game, String achievementTitle) {
        Toast.makeText(game,
                "🏆 Achievement Unlocked: " + achievementTitle,
                Toast.LENGTH_LONG).show();
    }


    /**
     * Last step of a game: it uploads the score when there are points and both a saved name and a
     * name key, then chooses the closing screen. A perfect game plays claps and a partial one
     * plays the completion sound, and both show a dialog with a leaderboard button. A zero score
     * skips the dialog and shows a game-over card in the result area with the fail sound. The
     * restart button is always revealed and its listener installed.
     */
    private void submitScoreAndShowGameOverDialog() {
        SharedPreferences prefs = getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        String playerName = prefs.getString("player_name", null);
        String playerNameKey = prefs.getString("player_name_key", null);

        // Apply blur effect
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }

        // Build game over dialog
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.jf_game_dialog_layout, null);

        TextView titleText = dialogView.findViewById(R.id.jfgame_title_dialog);
        TextView messageText = dialogView.findViewById(R.id.jfgame_message_dialog);
        Button confirmButton = dialogView.findViewById(R.id.jfgame_play_again_button);
        Button cancelButton = dialogView.findViewById(R.id.jfgame_cancel_button);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView).setCancelable(false);
        AlertDialog gameDialog = builder.create();
        // A transparent window background lets the inflated layout provide the visible card
        // instead of the default dialog frame.
        if (gameDialog.getWindow() != null) {
            gameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        // Game wrap up logic
        if (score > 0 && playerName != null && playerNameKey != null) {
            // Use player ID instead of name_key for score tracking
            String playerId = getSharedPreferences("jf_settings", Context.MODE_PRIVATE)
                    .getString("player_id", null);
            // Falls back to ensurePlayerId when no id is stored, which creates and saves one.
            if (playerId == null) {
                playerId = ensurePlayerId();
            }

            // Get photo URL from Firebase Auth if available
            String authPhotoUrl = null;
            android.content.SharedPreferences prefsForPhoto =
                    getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
            // Photo sharing defaults to on when the preference was never set. When it is off, null
            // is sent as the photo URL.
            boolean showPhoto = prefsForPhoto.getBoolean("show_photo_on_leaderboard", true);
            if (showPhoto) {
                authPhotoUrl = prefsForPhoto.getString("auth_photo_url", null);
            }
            
            FirebaseUtils.updatePlayerScore(playerId, playerName, playerNameKey, score, authPhotoUrl);
            
            // Update player profile
            updatePlayerProfile(playerId, score, correctAnswer, TOTAL_LEVELS, correctAnswer == TOTAL_LEVELS);
            
            if (correctAnswer == TOTAL_LEVELS) {
                FirebaseUtils.updatePerfectScore(playerId, playerNameKey);
            }
            Toast.makeText(this, "Score updated to leaderboard!", Toast.LENGTH_SHORT).show();
        }

        // Checked before score == 0. A perfect game scores at least 10 × 5 = 50 points, so it
        // never reaches the zero-score branch.
        if (correctAnswer == TOTAL_LEVELS) {
            soundPool.play(clapSound, 1.0f, 1.0f, 0, 0, 1.0f);
            titleText.setText("GAME OVER");
            messageText.setText("Wow! I chhân dik vek e 🎉👏👍 I point hmuh zât chu " + score + ".");
            confirmButton.setText("View Leaderboard");
            cancelButton.setText("Close");
            confirmButton.setOnClickListener(v -> {
                gameDialog.dismiss();
                if (blurView != null) {
                    blurView.setVisibility(View.GONE);
                }
                Intent intent = new Intent(this, LeaderboardActivity.class);
                intent.putExtra("default_tab", 0);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            });
            cancelButton.setOnClickListener(v -> {
                gameDialog.dismiss();
                if (blurView != null) {
                    blurView.setVisibility(View.GONE);
                }
            });
        } else if (score == 0) {
            // Hide the blur overlay immediately and show card
            if (blurView != null) {
                // The dialog built above is not shown for a zero score, so no dialog button would
                // remove this overlay later.
                blurView.setVisibility(View.GONE);
            }
            resultTextView.setVisibility(View.VISIBLE);
            resultTextView.setText(Html.fromHtml("<b>Game Over!</b><br>Han ṭang deuh teh, chhân dik pakhatmah i nei lo ania 😁"));
            soundPool.play(failSound, 1.0f, 1.0f, 0, 0, 1.0f);
        } else {
            soundPool.play(completeSound, 1.0f, 1.0f, 0, 0, 1.0f);
            titleText.setText("GAME OVER");
            messageText.setText("Rem dik tur " + TOTAL_LEVELS + " zîngah " + correctAnswer + " i rem dik a, i point hmuh zât chu " + score + " a ni.");
            confirmButton.setText("View Leaderboard");
            cancelButton.setText("Close");
            confirmButton.setOnClickListener(v -> {
                gameDialog.dismiss();
                if (blurView != null) {
                    blurView.setVisibility(View.GONE);
                }
                Intent intent = new Intent(this, LeaderboardActivity.class);
                intent.putExtra("default_tab", 0);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            });
            cancelButton.setOnClickListener(v -> {
                gameDialog.dismiss();
                if (blurView != null) {
                    blurView.setVisibility(View.GONE);
                }
            });
        }
        // Only a positive score opens the dialog. The zero-score branch uses the result card
        // instead.
        if (score > 0) {
            gameDialog.show();
        }
        restartButton.setVisibility(View.VISIBLE);

        // Add restart button click listener to show ad and restart the game
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show confirmation dialog if game is active
                if (gameStarted && level <= TOTAL_LEVELS) {
                    showRestartConfirmationDialog();
                } else {
                    // Game not active, proceed with restart directly
                    showInterstitialAdIfAvailable();
                    resultTextView.setVisibility(View.GONE);
                    restartGame();
                    soundPool.play(startSound, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        });
    }

    /**
     * Static entry point that runs score submission and the game-over screen for the given
     * activity.
     */
    static void restartRound(JFscrambleGame game) {
        game.submitScoreAndShowGameOverDialog();
    }

    /**
     * Creates the presence helper for this player under the game type "scramble". Without a stored
     * player id it returns early and leaves any existing helper in place. The name may still be
     * null on first launch, and submitPlayerName calls this again once a name is saved.
     */
    private void setupGamePresence() {
        SharedPreferences prefs = getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        String playerId = prefs.getString("player_id", null);
        String playerName = prefs.getString("player_name", null);
        
        if (playerId == null) {
            return;
        }
        
        // Initialize GamePresenceHelper with game type "scramble"
        if (gamePresenceHelper != null) {
            // The helper made before a name existed is replaced; its count listener goes with it.
            gamePresenceHelper.stopListening();
        }
        gamePresenceHelper = new GamePresenceHelper(this, "scramble", playerId, playerName);
    }

    /**
     * Starts the count display only when the count view was found and a helper exists. The format
     * string takes the count as %d, and an ActivityCallbacks built with code 4 is passed along.
     */
    private void showOnlinePlayersCount() {
        if (tvOnlinePlayers == null || gamePresenceHelper == null) {
            return;
        }
        
        // Show players count, also as toolbar subtitle
        gamePresenceHelper.showPlayersCount(this, TV_ONLINE_PLAYERS_ID,
                "🎮 %d playing", new ActivityCallbacks(this, 4));
    }

    /**
     * Writes the player count into the toolbar subtitle as an icon followed by white text. For a
     * count of 7 the text is "  7 playing", 11 characters long. The ImageSpan draws the icon in
     * place of index 0, and indices 1 to 10 are white. The icon's bounds are set from its
     * intrinsic size because ImageSpan draws the drawable within its bounds.
     */
    void updateOnlinePlayers(int count) {
        if (getSupportActionBar() != null) {
            Drawable icon = AppCompatResources.getDrawable(this, R.drawable.ic_players_online);
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            String subtitleText = "  " + count + " playing";
            SpannableString subtitle = new SpannableString(subtitleText);
            // First character is replaced by the icon
            subtitle.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitle.setSpan(new ForegroundColorSpan(Color.WHITE), 1, subtitleText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    /**
     * Static forward to the instance method, taking the activity explicitly.
     */
    static void updateOnlinePlayers(JFscrambleGame game, int count) {
        game.updateOnlinePlayers(count);
    }

    /**
     * Asks before leaving a running game. YES stops the timer and the ticking clip, then finishes
     * with the zoom-out transition. CANCEL only closes the dialog and the blur. The dialog is not
     * cancelable, so the back key and outside taps cannot dismiss it and leave the blur showing.
     */
    private void showExitConfirmationDialog() {
        // Apply blur effect
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }
        
        LayoutInflater inflater = getLayoutInflater();
        View exitDialogView = inflater.inflate(R.layout.jf_game_dialog_layout, null);

        TextView exitTitleText = exitDialogView.findViewById(R.id.jfgame_title_dialog);
        TextView exitMessageText = exitDialogView.findViewById(R.id.jfgame_message_dialog);
        Button exitConfirmButton = exitDialogView.findViewById(R.id.jfgame_play_again_button);
        Button exitCancelButton = exitDialogView.findViewById(R.id.jfgame_cancel_button);

        AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
        exitBuilder.setView(exitDialogView).setCancelable(false);
        AlertDialog exitGameDialog = exitBuilder.create();
        if (exitGameDialog.getWindow() != null) {
            exitGameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        exitTitleText.setText("EXIT GAME");
        exitMessageText.setText("Are you sure you want to leave the game? Your progress will be lost.");
        exitConfirmButton.setText("YES");
        exitCancelButton.setText("CANCEL");

        exitConfirmButton.setOnClickListener(v -> {
            exitGameDialog.dismiss();
            if (blurView != null) {
                blurView.setVisibility(View.GONE);
            }
            stopCountdown();
            finish();
            overridePendingTransition(R.anim.stay, R.anim.zoom_out_exit);
        });
        exitCancelButton.setOnClickListener(v -> {
            exitGameDialog.dismiss();
            if (blurView != null) {
                blurView.setVisibility(View.GONE);
            }
        });
        exitGameDialog.show();
    }

    /**
     * Uses the same dialog layout as the exit prompt. YES repeats the direct restart path
     * (interstitial, hidden result text, restartGame, start sound), so both routes leave the game
     * in the same state.
     */
    private void showRestartConfirmationDialog() {
        // Apply blur effect
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }
        
        LayoutInflater inflater = getLayoutInflater();
        View restartDialogView = inflater.inflate(R.layout.jf_game_dialog_layout, null);

        TextView restartTitleText = restartDialogView.findViewById(R.id.jfgame_title_dialog);
        TextView restartMessageText = restartDialogView.findViewById(R.id.jfgame_message_dialog);
        Button restartConfirmButton = restartDialogView.findViewById(R.id.jfgame_play_again_button);
        Button restartCancelButton = restartDialogView.findViewById(R.id.jfgame_cancel_button);

        AlertDialog.Builder restartBuilder = new AlertDialog.Builder(this);
        restartBuilder.setView(restartDialogView).setCancelable(false);
        AlertDialog restartGameDialog = restartBuilder.create();
        if (restartGameDialog.getWindow() != null) {
            restartGameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        restartTitleText.setText("RESTART GAME");
        restartMessageText.setText("Are you sure you want to restart the game? All progress will be lost.");
        restartConfirmButton.setText("YES");
        restartCancelButton.setText("CANCEL");

        restartConfirmButton.setOnClickListener(v -> {
            restartGameDialog.dismiss();
            if (blurView != null) {
                blurView.setVisibility(View.GONE);
            }
            showInterstitialAdIfAvailable();
            resultTextView.setVisibility(View.GONE);
            restartGame();
            soundPool.play(startSound, 1.0f, 1.0f, 0, 0, 1.0f);
        });
        restartCancelButton.setOnClickListener(v -> {
            restartGameDialog.dismiss();
            if (blurView != null) {
                blurView.setVisibility(View.GONE);
            }
        });
        restartGameDialog.show();
    }

    /**
     * Offers 100 bonus points for watching a rewarded ad. Both buttons get a
     * GameDialogCallbackClickListener holding this dialog and onComplete, with code 0 for YES and
     * 1 for NO.
     */
    private void showIncreaseScoreDialog(Runnable onComplete) {
        // Apply blur effect
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.jf_game_dialog_layout, null);

        TextView dialogTitleText = dialogView.findViewById(R.id.jfgame_title_dialog);
        TextView dialogMessageText = dialogView.findViewById(R.id.jfgame_message_dialog);
        Button dialogConfirmButton = dialogView.findViewById(R.id.jfgame_play_again_button);
        Button dialogCancelButton = dialogView.findViewById(R.id.jfgame_cancel_button);

        dialogTitleText.setText("Game Over");
        dialogMessageText.setText("You scored: " + score + ".\nDo you want to increase your current score by 100 points? Watch a short ad to claim your reward.");
        dialogConfirmButton.setText("YES");
        dialogCancelButton.setText("NO");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView).setCancelable(false);
        AlertDialog gameDialog = builder.create();
        if (gameDialog.getWindow() != null) {
            gameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        // Watch a rewarded ad for 100 bonus points
        dialogConfirmButton.setOnClickListener(new GameDialogCallbackClickListener(this, gameDialog, onComplete, 0));
        dialogCancelButton.setOnClickListener(new GameDialogCallbackClickListener(this, gameDialog, onComplete, 1));

        gameDialog.show();
    }

    /**
     * Decline path: closes the dialog and the blur, then runs onComplete at once with the score
     * unchanged.
     */
    void onCallbackSecondaryClick(AlertDialog gameDialog, Runnable onComplete, View v) {
        gameDialog.dismiss();
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
        onComplete.run();
    }

    /**
     * Accept path: loads a rewarded ad behind a spinner. If loading fails it shows a toast and
     * runs onComplete. If the ad loads it is shown, 100 points are added only in the earned-reward
     * callback, and onComplete runs when the ad is dismissed or fails to show. The blur stays up
     * from the bonus dialog until one of these outcomes hides it.
     */
    void onCallbackPrimaryClick(AlertDialog gameDialog, Runnable onComplete, View v) {
        gameDialog.dismiss();
        showProgressDialog("Loading Ad...");
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, AdUtils.getRewardedAdUnitId(this), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                dismissProgressDialog();
                if (blurView != null) {
                    blurView.setVisibility(View.GONE);
                }
                Toast.makeText(getApplicationContext(), "Failed to load ad.", Toast.LENGTH_SHORT).show();
                onComplete.run();
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                dismissProgressDialog();
                ad.show(JFscrambleGame.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        score = score + 100;
                        Toast.makeText(getApplicationContext(), "+100 Points added!", Toast.LENGTH_SHORT).show();
                    }
                });
                // Set right after show. onComplete runs from whichever of these two callbacks
                // fires.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (blurView != null) {
                            blurView.setVisibility(View.GONE);
                        }
                        onComplete.run();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        if (blurView != null) {
                            blurView.setVisibility(View.GONE);
                        }
                        onComplete.run();
                    }
                });
            }
        });
    }

    /**
     * First-launch dialog that asks for a leaderboard name. Only START is visible and the dialog
     * is not cancelable, and from onCreate the mode dialog follows only a successful submission.
     * START is wired to a FavoriteButtonClickListener built with code 1. The keyboard request is
     * delayed 200ms so it runs after the dialog is shown and the field has focus.
     */
    private void showPlayerNameDialog() {
        // Apply blur effect
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.jf_game_dialog_layout, null);

        TextView titleText = dialogView.findViewById(R.id.jfgame_title_dialog);
        TextView messageText = dialogView.findViewById(R.id.jfgame_message_dialog);
        EditText playerNameInput = dialogView.findViewById(R.id.completeGame_play_game_tvPlayerName);
        Button confirmButton = dialogView.findViewById(R.id.jfgame_play_again_button);
        Button cancelButton = dialogView.findViewById(R.id.jfgame_cancel_button);
        View viewPadding = dialogView.findViewById(R.id.jfgame_view_dialog);

        titleText.setText("CHIBAI");
        messageText.setText("A hmasain i hming engtin nge kan save ang?");
        TextInputLayout tvPlayerNameLayout = dialogView.findViewById(R.id.completeGame_play_game_tvPlayerName_layout);
        tvPlayerNameLayout.setVisibility(View.VISIBLE);

        playerNameInput.setHint("Hming/nickname/gamer name :)");
        playerNameInput.setHintTextColor(android.graphics.Color.parseColor("#666666"));
        // Capitalize the first letter
        playerNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                .TYPE_TEXT_FLAG_CAP_SENTENCES);
        playerNameInput.setTextColor(Color.BLACK);
        playerNameInput.setTypeface(null, Typeface.BOLD);

        cancelButton.setVisibility(View.GONE);
        viewPadding.setVisibility(View.GONE);
        confirmButton.setText("START");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView).setCancelable(false);
        AlertDialog startGameDialog = builder.create();
        if (startGameDialog.getWindow() != null) {
            startGameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        confirmButton.setOnClickListener(new FavoriteButtonClickListener(this, playerNameInput, tvPlayerNameLayout, startGameDialog, 1));
        startGameDialog.show();

        // Open keyboard with delay and request focus
        playerNameInput.requestFocus();
        playerNameInput.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(playerNameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * Checks the trimmed name, accepting 3 to 20 characters. It builds a key by keeping only
     * letters, digits, underscores and hyphens and lowercasing, so "Word Ace-7" becomes
     * "wordace-7", then asks the leaderboard service whether the key is taken. Errors appear on
     * the input layout and keep the dialog open. On success it saves the name and key, sets up the
     * profile, rebuilds presence with the name, joins, shows the count and opens the mode dialog.
     */
    void submitPlayerName(EditText playerNameInput, TextInputLayout tvPlayerNameLayout, AlertDialog startGameDialog, View v) {
        String name = playerNameInput.getText().toString().trim();
        if (name.isEmpty()) {
            tvPlayerNameLayout.setError("Please enter a name");
            return;
        }
        if (name.length() < 3) {
            tvPlayerNameLayout.setError("Name must be at least 3 characters");
            return;
        }
        if (name.length() > 20) {
            tvPlayerNameLayout.setError("Name must be less than 20 characters");
            return;
        }
        tvPlayerNameLayout.setError(null);
        String tempNameKey = name.replaceAll("[^a-zA-Z0-9_-]", "").toLowerCase();
        showProgressDialog("Checking name availability...");
        // The same id is used for the availability check and later to initialize the profile.
        String playerId = ensurePlayerId();
        FirebaseUtils.isNameTaken(tempNameKey, playerId, new FirebaseUtils.NameCheckCallback() {
            @Override
            public void onError(String error) {
                // After a lookup error the dialog stays open and the name is not saved, so START
                // can be pressed again.
                dismissProgressDialog();
                Toast.makeText(JFscrambleGame.this, "Error: " + error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(boolean isTaken) {
                dismissProgressDialog();
                if (isTaken) {
                    tvPlayerNameLayout.setError("This name is already taken. Try another!");
                    return;
                }
                SharedPreferences.Editor editor = getSharedPreferences("jf_settings", Context.MODE_PRIVATE).edit();
                editor.putString("player_name", name);
                editor.putString("player_name_key", tempNameKey);
                editor.apply();
                startGameDialog.dismiss();
                if (blurView != null) {
                    blurView.setVisibility(View.GONE);
                }
                Toast.makeText(JFscrambleGame.this, "Welcome, " + name + "!", Toast.LENGTH_SHORT).show();
                ProfileDataManager.initializeProfile(playerId, name, tempNameKey);
                setupGamePresence();
                if (gamePresenceHelper != null) {
                    gamePresenceHelper.enterGame();
                }
                showOnlinePlayersCount();
                showGameModeDialog();
            }
        });
    }

    /**
     * Non-cancelable choice between timed and untimed play, shown with a short scale-up from 90%.
     * Each button sets the mode, shows or hides the countdown, clears the blur, marks the game
     * started, records the start time and loads the first word. Scoring and the timer for the
     * whole game follow from the fields set here.
     */
    private void showGameModeDialog() {
        // Apply blur effect
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }
        
        // Create custom view for game mode selection
        LayoutInflater inflater = getLayoutInflater();
        View modeDialogView = inflater.inflate(R.layout.jf_game_mode_layout, null);

        androidx.appcompat.app.AlertDialog.Builder modeBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        modeBuilder.setView(modeDialogView).setCancelable(false);
        androidx.appcompat.app.AlertDialog modeDialog = modeBuilder.create();
        if (modeDialog.getWindow() != null) {
            modeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        modeDialog.show();

        Button timedButton = modeDialogView.findViewById(R.id.jfgame_button_with_time);
        Button untimedButton = modeDialogView.findViewById(R.id.jfgame_button_no_time_limit);

        // Animate dialog appearance
        modeDialogView.setScaleX(0.9f);
        modeDialogView.setScaleY(0.9f);
        modeDialogView.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setDuration(150)
            .start();

        timedButton.setOnClickListener(v -> {
            isTimeBased = true;
            pointsPerQuestion = 15;
            countdownTextView.setVisibility(View.VISIBLE);
            modeDialog.dismiss();
            if (blurView != null) {
                blurView.setVisibility(View.GONE);
            }
            gameStarted = true;
            gameStartTime = System.currentTimeMillis();
            loadNextWord();
        });
        untimedButton.setOnClickListener(v -> {
            isTimeBased = false;
            pointsPerQuestion = 5;
            countdownTextView.setVisibility(View.GONE);
            modeDialog.dismiss();
            if (blurView != null) {
                blurView.setVisibility(View.GONE);
            }
            gameStarted = true;
            gameStartTime = System.currentTimeMillis();
            loadNextWord();
        });
    }

    /**
     * Runs a 30-second timer with one-second ticks, in timed mode only, cancelling any earlier
     * timer first. The label shows whole seconds left, truncated, so 9,999ms shows 9, and it is
     * not updated once under one second. The text turns red from 10 down, the ticking clip starts
     * once when 10 is reached, and expiry calls onTimerExpired.
     */
    private void startCountdown() {
        if (!isTimeBased) return; // Do NOT start timer if not time-based
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isCountdownPlaying = false; // Reset for each question
        countdownTextView.setVisibility(View.VISIBLE);
        countdownTextView.setTextColor(ContextCompat.getColor(this, R.color.app_text_color_primary)); // Reset text color to default
        countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                int secondsLeft = (int) (millisUntilFinished / 1000);
                if (secondsLeft > 0) {
                    countdownTextView.setText(String.valueOf(secondsLeft));
                    if (secondsLeft <= 10) {
                        countdownTextView.setTextColor(android.graphics.Color.RED); // Set text color to red when time remaining is low
                        // Play the ticking sound once when 10 seconds remain
                        if (secondsLeft == 10 && !isCountdownPlaying) {
                            if (countdownMediaPlayer != null) {
                                try {
                                    // A clip still playing from an earlier round is stopped and
                                    // prepared again, because a MediaPlayer must be prepared after
                                    // stop before it can start.
                                    if (countdownMediaPlayer.isPlaying()) {
                                        countdownMediaPlayer.stop();
                                        countdownMediaPlayer.prepare();
                                    }
                                    countdownMediaPlayer.start();
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                            isCountdownPlaying = true;
                        }
                    }
                }
            }
            public void onFinish() {
                onTimerExpired();
            }
        }.start();
    }

    /**
     * Cancels the timer and silences the ticking clip, preparing the player again so a later start
     * works. It is called before scoring, on restart, on exit and in onDestroy, and when no timer
     * exists it only resets the flag.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (countdownMediaPlayer != null && countdownMediaPlayer.isPlaying()) {
            countdownMediaPlayer.stop();
            try {
                countdownMediaPlayer.prepare();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        isCountdownPlaying = false;
    }

    /**
     * Treats a timeout like a wrong answer without a submission. There are no points and the
     * streak resets, the input is hidden and locked, the answer and its definition are shown, and
     * Next appears. Progress moves to the current level, as in checkUserAnswer.
     */
    private void onTimerExpired() {
        soundPool.play(errorSound, 1.0f, 1.0f, 0, 0, 1.0f);
        userInput.setVisibility(View.GONE);
        userInput.setEnabled(false);
        submitButton.setEnabled(false);
        scrambledWordTextView.setClickable(false);
        String definition = getWordDefinition(originalWord);
        String firstTxtStrNex = "Answer: <b>" + originalWord + "</b>";
        String txtStrNext = firstTxtStrNex + "<br><b>A awmzia:</b> " + definition.replace("\\", "ṭ");
        resultTextView.setVisibility(View.VISIBLE);
        resultTextView.setText(Html.fromHtml(txtStrNext));
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
        }
        updateBatteryProgress(level, TOTAL_LEVELS);
        nextButton.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        streakCount = 0;
        countdownTextView.setText("Time's up! ⏰");
    }

    /**
     * Shows completed/total as a percentage and as the fill width, with progress clamped to 0–1.
     * For example, 3 of 10 gives 0.3, shown as "30%" in the empty-side text color, while 6 of 10
     * reaches the 0.6 threshold and uses the filled color. It returns early if any view is missing
     * or total is not positive, which also avoids dividing by zero.
     */
    private void updateBatteryProgress(int totalCorrect, int total) {
        if (batteryContainer == null || batteryFill == null || batteryPercent == null || total <= 0) {
            return;
        }
        float progress = Math.max(0f, Math.min(1f, totalCorrect * 1f / total));
        batteryPercent.setText(Math.round(100f * progress) + "%");
        int textColor = progress >= 0.6f
                ? ContextCompat.getColor(this, R.color.progress_text_filled)
                : ContextCompat.getColor(this, R.color.progress_text_empty);
        batteryPercent.setTextColor(textColor);
        batteryPercent.setShadowLayer(2f, 0f, 1f, 0x55000000);

        // Size the fill once the container has been laid out
        batteryContainer.post(() -> {
            int containerWidth = batteryContainer.getWidth();
            if (containerWidth <= 0) {
                return;
            }
            ViewGroup.LayoutParams params = batteryFill.getLayoutParams();
            params.width = Math.round(containerWidth * progress);
            batteryFill.setLayoutParams(params);
        });
    }

    /**
     * Sets up the theme, layout, ads, views, listeners and sounds, then opens the name dialog when
     * no name is saved and the mode dialog otherwise. No round starts until a mode is picked. The
     * theme is applied before super.onCreate and setContentView so that it takes effect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        readPreference();
        if (isDarkTheme == 1) {
            setTheme(R.style.AppThemeNoActionBarDarkMode);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }

        // Storage permission is requested only below Android 10 (Q). The result comes back to
        // onRequestPermissionsResult with request code 100.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }

        // Enable edge-to-edge display for Android 15+ with backward compatibility
        EdgeToEdge.enable(this, this);

        super.onCreate(savedInstanceState);
        
        // Ensure player has ID (auto-generate if needed)
        ensurePlayerId();
        
        setContentView(R.layout.jf_activity_scramble);
        
        // Setup online players count using GamePresenceHelper
        tvOnlinePlayers = findViewById(R.id.tvOnlinePlayers);
        // The id created by ensurePlayerId above is what lets setupGamePresence build a helper on
        // first launch, even while the name is still missing.
        setupGamePresence();
        showOnlinePlayersCount();
        
        Toolbar toolbar = findViewById(R.id.toolbar_scramble);
        NestedScrollView scrollView = findViewById(R.id.scrollView);
        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // Apply padding for status bar on toolbar (top inset) for edge-to-edge display
        EdgeToEdge.padStatus(toolbar);
        // Apply custom theme colors to toolbar
        Utils.applyCustomThemeColors(this, toolbar);

        // Keep content above the keyboard and navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout, (v, insets) -> {
            // Bottom padding is the larger of the keyboard and navigation bar heights, so a 900px
            // keyboard over a 48px bar gives 900px of padding. The insets are returned unconsumed,
            // so child views still receive them.
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, 0, 0, Math.max(imeInsets.bottom, barInsets.bottom));
            return insets;
        });

        // Banner ad setup
        RelativeLayout adContainer = findViewById(R.id.earn_ads_coins_container);

        // Check if user is ad-free
        if (!AdUtils.isAdFree(this)) {
            // Show ads for regular users
            mAdView = new AdView(this);
            // The banner is created only for users who are not ad-free. Its adaptive size is
            // computed for the current orientation at full width.
            mAdView.setAdUnitId(getResources().getString(R.string.admob_ad_unit_id));
            mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH));
            adContainer.removeAllViews();
            adContainer.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            // Hide ads for ad-free users
            adContainer.setVisibility(View.GONE);
        }

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // above.
        getSupportActionBar().setTitle(R.string.txt_word_scramble);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scrambledWordTextView = findViewById(R.id.jfscramble_word_text_view);
        userInput = findViewById(R.id.jfuser_input);
        submitButton = findViewById(R.id.jfsubmit_button);

        // Scroll the input into view when it gains focus
        userInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Two tasks are posted after focus: a ScrambleGameTask with code 0 at 100ms and one
            // with code 1 at 300ms.
            if (hasFocus) {
                v.postDelayed(new ScrambleGameTask(this, scrollView, 0), 100);
                v.postDelayed(new ScrambleGameTask(this, scrollView, 1), 300);
            }
        });

        restartButton = findViewById(R.id.jfgame_restart_button);
        restartView = findViewById(R.id.jfgame_restart_button_finish);
        nextButton = findViewById(R.id.jfgame_button_next_and_restart);
        resultTextView = findViewById(R.id.jfresult_text_view);
        batteryFill = findViewById(R.id.progress_fill);
        batteryPercent = findViewById(R.id.progress_percent);
        batteryContainer = findViewById(R.id.progress_container);
        countdownTextView = findViewById(R.id.jfcountdown_text_view);
        
        // Setup blur overlay
        blurView = findViewById(R.id.jfblur_view);
        blurTarget = findViewById(R.id.jfblur_target);
        // Blur is set up only when both the overlay and the target view exist. The dialogs then
        // only toggle its visibility.
        if (blurView != null && blurTarget != null) {
            blurView.setupWith(blurTarget)
                    .setBlurRadius(20f);
        }

        // Detect keyboard visibility
        View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first layout pass only records the height and cannot look like
            // the keyboard opening.
            private int previousHeight = 0;
            
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // A visible height that shrinks while the input has focus is taken as the keyboard
                // opening, for example a drop from 2200px to 1300px.
                int screenHeight = r.height();
                
                // Detect keyboard open (height decreased)
                if (previousHeight > screenHeight && userInput.hasFocus()) {
                    // Scroll to input view to keep it visible above keyboard
                    userInput.postDelayed(new ActivityActionRunnable(JFscrambleGame.this, r, scrollView, 0), 100);
                }
                previousHeight = screenHeight;
            }
        });

        // The database handle is set here, before the player can pick a mode and so reach
        // loadNextWord.
        jfdb = JFdb.getInstance(this);

        // Check if player already has name saved
        SharedPreferences prefs = getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        String playerName = prefs.getString("player_name", null);

        // An empty stored name counts as no name, so the name dialog is shown.
        if (playerName == null || playerName.isEmpty()) {
            showPlayerNameDialog();
        } else {
            // Show game mode selection dialog instead of directly starting
            showGameModeDialog();
        }

        // Buttons setup
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit and the keyboard's Done, Go or Enter all run the same
                // MultiTargetRunnable, built with code 10 and the input field.
                new MultiTargetRunnable(10, JFscrambleGame.this, userInput).run();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If on final level (level 10) and answered, call endGame
                if (level == TOTAL_LEVELS) {
                    // On the final round Next ends the game. Earlier rounds go through a
                    // LookUpClickListener built with code 1, then the result text is hidden and
                    // the keyboard is requested.
                    endGame();
                } else {
                    new LookUpClickListener(JFscrambleGame.this, 1).onClick(v);
                    resultTextView.setVisibility(View.GONE);
                    // Show keyboard when next question is shown
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });


        // Submit the answer on keyboard Done, Go or Enter
        userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware Enter is matched only on key down, so one press does not submit again
                // on the key-up event.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    new MultiTargetRunnable(10, JFscrambleGame.this, userInput).run();
                    return true;
                }
                return false;
            }
        });

        // Set keyboard focus
        userInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (v == userInput) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // Initialize SoundPool and load sounds
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        // At most two streams play at once. Sounds load asynchronously, and a play call made
        // before loading finishes produces no sound.
        correctSound = soundPool.load(this, R.raw.correct, 1);
        wrongSound = soundPool.load(this, R.raw.no_sound, 1);
        clapSound = soundPool.load(this, R.raw.clapsounds, 1);
        failSound = soundPool.load(this, R.raw.sad, 1);
        startSound = soundPool.load(this, R.raw.thumbs_up, 1);
        completeSound = soundPool.load(this, R.raw.ta_da, 1);
        errorSound = wrongSound; // Use wrong sound for timeout
        // MediaPlayer.create returns either a prepared player or null, which is why every use of
        // it is null-checked.
        countdownMediaPlayer = MediaPlayer.create(this, R.raw.ticking);
        if (countdownMediaPlayer != null) {
            countdownMediaPlayer.setLooping(false); // Only play the mp3 once
        }

        // Load interstitial ad
        loadInterstitialAd();

        // Add click listener to restartView
        restartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show confirmation dialog if game is active
                if (gameStarted && level <= TOTAL_LEVELS) {
                    showRestartConfirmationDialog();
                } else {
                    // Game not active, proceed with restart directly
                    showInterstitialAdIfAvailable();
                    resultTextView.setVisibility(View.GONE);
                    restartGame();
                    soundPool.play(startSound, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        });

        // Handle back button press with custom behavior
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Show confirmation only if game is active (started but not finished)
                if (gameStarted && level <= TOTAL_LEVELS) {
                    // During a game, back asks first. Otherwise it finishes, showing an
                    // interstitial only if a game was completed.
                    showExitConfirmationDialog();
                } else {
                    // Game not active (either not started or finished)
                    // Show interstitial ad if game has finished
                    if (hasGameFinished) {
                        showInterstitialAdIfAvailable();
                    }
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.zoom_out_exit);
                }
            }
        };
        // Registered with this activity as the lifecycle owner, so the callback is removed when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Checks ad-free status again, since it may have changed while the activity was away, and if
     * so destroys the banner and hides its container. Presence is rejoined only for players with a
     * saved name, matching leaveGame in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Check if user has ad-free and ensure ad is destroyed
        if (AdUtils.isAdFree(this)) {
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            View adContainer = findViewById(R.id.earn_ads_coins_container);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
        
        // Resume ad if it exists
        if (mAdView != null) {
            mAdView.resume();
        }
        
        // Join game and refresh players count if helper is available
        if (gamePresenceHelper != null) {
            SharedPreferences prefs = getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
            String playerName = prefs.getString("player_name", null);
            // Only join if player has name
            if (playerName != null && !playerName.isEmpty()) {
                gamePresenceHelper.enterGame();
            }
        }
    }
    
    /**
     * Pauses the banner and leaves presence, so a backgrounded game is not counted as playing.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pause ad if it exists
        if (mAdView != null) {
            mAdView.pause();
        }
        
        // Leave game when activity is paused
        if (gamePresenceHelper != null) {
            gamePresenceHelper.leaveGame();
        }
    }

    /**
     * Home follows the back handler except that it uses a fade transition. The leaderboard item
     * opens LeaderboardActivity without confirmation, even in the middle of a game.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Show confirmation only if game is active (started but not finished)
            if (gameStarted && level <= TOTAL_LEVELS) {
                showExitConfirmationDialog();
            } else {
                // Game not active (either not started or finished)
                // Show interstitial ad if game has finished
                if (hasGameFinished) {
                    showInterstitialAdIfAvailable();
                }
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
            return true;
        } else if (item.getItemId() == R.id.jfmenu_leaderboard) {
            // Always navigate directly without confirmation
            Intent intent = new Intent(this, LeaderboardActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The leaderboard item uses a custom action view, which does not pass taps on to
     * onOptionsItemSelected by itself, so its click is routed there by hand.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu toolbar items
        getMenuInflater().inflate(R.menu.jf, menu);
        // Find the leaderboard menu item
        MenuItem leaderboardMenuItem = menu.findItem(R.id.jfmenu_leaderboard);
        // Route clicks on the custom action view to the menu item
        leaderboardMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(leaderboardMenuItem);
            }
        });
        return true;
    }

    /**
     * Releases resources in order. The timer and ticking clip are stopped before the player is
     * released, the sound pool is freed, the banner is destroyed, and the presence listener is
     * stopped before leaving the game.
     */
    @Override
    public void onDestroy() {
        stopCountdown();
        if (countdownMediaPlayer != null) {
            countdownMediaPlayer.release();
            countdownMediaPlayer = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        // Clear ad references
        mInterstitialAd = null;
        rewardedAd = null;
        
        // Leave game when activity is destroyed
        if (gamePresenceHelper != null) {
            gamePresenceHelper.stopListening();
            gamePresenceHelper.leaveGame();
        }
        super.onDestroy();
    }

    /**
     * Handles only the storage request made in onCreate, code 100. An empty result array, as
     * happens when the request is interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Storage Permission Granted",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Storage Permission Denied",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
