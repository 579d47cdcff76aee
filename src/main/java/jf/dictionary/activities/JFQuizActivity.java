/*
 * Runs a multiple-choice vocabulary quiz of up to 15 questions, drawn at random from the
 * jfdictionary SQLite table. Each question shows a cleaned-up hrilhfiahna text and asks the player
 * to pick the matching thu value from four options. onCreate loads preferences, the player id,
 * views, ads, sounds and questions, then asks for a name on first run or goes straight to the mode
 * dialog. The chosen mode sets isTimeBased and BASE_SCORE and starts displayQuestion. Each
 * question then runs through displayQuestion, an optional CountDownTimer, and either
 * onOptionSelected or handleTimeout, with nextQuestion moving on until endGame. endGame may offer
 * a rewarded ad worth 100 points, then shows results and sends score, stats and history through
 * FirebaseUtils and ProfileDataManager.
 */
package jf.dictionary.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.google.android.material.textfield.TextInputLayout;

import eightbitlab.com.blurview.BlurTarget;
import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import jf.dictionary.R;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.models.GameHistory;
import jf.dictionary.ui.AdUtils;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.FirebaseUtils;
import jf.dictionary.ui.FontCache;
import jf.dictionary.ui.GamePresenceHelper;
import jf.dictionary.ui.ProfileDataManager;
import jf.dictionary.ui.Utils;

public class JFQuizActivity extends AppCompatActivity {

    private static final String TAG = "JFQuizActivity";

    // UI Elements
    private TextView questionCounter, questionText, timerText, streakText;
    private LinearLayout timerContainer;
    private ProgressBar timerProgress;
    private Button optionA, optionB, optionC, optionD, nextButton;
    private LinearLayout feedbackCard;
    private TextView correctAnswerText, scoreEarnedText;
    private LinearLayout questionContainer, scoreLayout;
    private TextView finalScore, accuracyText, maxStreakText, starRatingText;
    private Button viewLeaderboardButton, playAgainButton;

    // Blur effects
    private BlurView blurView;
    private BlurTarget blurTarget;

    // Ads
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    // Quiz data
    private SQLiteDatabase database;
    /**
     * Rebuilt by loadQuestions with at most TOTAL_QUESTIONS entries, and every entry holds exactly
     * four options. The question counter and accuracy divide by this list's real size, not by
     * TOTAL_QUESTIONS.
     */
    private List<QuizQuestion> questionList;
    /**
     * Zero-based index into questionList. It equals questionList.size() once the last question has
     * been passed, which is how displayQuestion knows to call endGame.
     */
    private int currentQuestion = 0;
    /**
     * Sum of calculateScore results for correct answers, plus 100 if a rewarded ad pays out before
     * the score is submitted.
     */
    private int totalScore = 0;
    private int correctAnswers = 0;
    /**
     * Reset to 0 by a wrong answer or a timeout. maxStreak keeps the highest value reached and is
     * only cleared by restartQuiz.
     */
    private int currentStreak = 0;
    private int maxStreak = 0;
    /**
     * Set as soon as a question is answered or times out. It blocks a second tap from scoring
     * twice and stops onFinish from reporting a timeout after an answer.
     */
    private boolean isAnswered = false;

    // Timer
    private CountDownTimer questionTimer;
    /**
     * Whole seconds left, taken from the latest timer tick. calculateScore reads it for the time
     * bonus, and in untimed mode the bonus ignores it.
     */
    private int timeRemaining;
    /**
     * Defaults to true, but startTimedGame or startUntimedGame overwrites it before any question
     * is shown.
     */
    private boolean isTimeBased = true;
    /**
     * True from mode selection until endGame. Together with currentQuestion it decides whether
     * back or up asks for confirmation or just leaves.
     */
    private boolean gameStarted = false;
    /**
     * Set by endGame and cleared by restartQuiz. Leaving with this flag set is the only exit path
     * that shows an interstitial.
     */
    private boolean hasGameFinished = false;
    /**
     * Lets the drum play once per question, even though several 100 ms ticks in a row report 10
     * seconds left.
     */
    private boolean countdownSoundPlayed = false;

    // Player info
    private String playerName;
    private String playerId;
    /**
     * Normalised form of playerName, built in submitPlayerName. It is used for the name-taken
     * check, the score upload and the weekly and monthly achievement checks.
     */
    private String nameKey;

    // Online presence
    private GamePresenceHelper gamePresenceHelper;

    // Dialogs
    private AlertDialog playerNameDialog;
    private AlertDialog progressDialog;

    // Constants
    private static final int TOTAL_QUESTIONS = 15;
    /**
     * In seconds. startQuestionTimer multiplies it by 1000 for the CountDownTimer, so each
     * question lasts 20000 ms.
     */
    private static final int TIME_PER_QUESTION = 20; // 20 seconds

    /**
     * Not final: the initial 100 is never used for scoring, because startTimedGame sets it to 15
     * and startUntimedGame to 5 before the first question.
     */
    private int BASE_SCORE = 100;
    /**
     * 0 means no game has started yet, in which case updatePlayerProfile reports 0 seconds spent.
     */
    private long gameStartTime = 0;

    // Sound
    private SoundPool soundPool;
    /**
     * Kept apart from the SoundPool so the countdown drum can be stopped partway when the player
     * answers. The pool only plays short one-shot effects.
     */
    private MediaPlayer countdownPlayer;
    private int correctSound, wrongSound, clapSound, failSound, startSound;    // Settings
    /**
     * Theme preference read as an int: 1 selects GameTheme_Dark and any other value selects
     * GameTheme.
     */
    private int isDarkTheme;
    private String fontName;

    /**
     * fontName comes from readPreference, which onCreate calls before initializeViews reaches this
     * method. The match ignores case, and any other stored name gets the arial variant.
     */
    private void applyFontToQuestionText() {
        // Apply font based on user preference
        if (fontName.equalsIgnoreCase("VNT Times")) {
            FontCache.applyVNTtimes(questionText, this);

        } else {
            FontCache.applyVNTarial(questionText, this);

        }
    }

    /**
     * Score for one correct answer is (base + time bonus) × streak multiplier, cut to an int. The
     * bonus is 10 per remaining second in timed mode and 0 otherwise. Example: timed, 14 s left,
     * third answer in a row: (15 + 140) × 1.15 = 178.25, which gives 178. Untimed, streak 10: 5 ×
     * 1.5 = 7.5, which gives 7.
     */
    private int calculateScore(int timeRemaining, int streak) {
        int baseScore = BASE_SCORE;
        int timeBonus = isTimeBased ? timeRemaining * 10 : 0;

        float streakMultiplier = 1.0f;
        // Multiplier tiers: streak 3–5 gives 1.15, 6–9 gives 1.25, and 10 or more gives 1.4 timed
        // or 1.5 untimed. These match the labels shown by updateStreakDisplay.
        if (streak >= 6) {
            streakMultiplier = streak >= 10 ? (isTimeBased ? 1.4f : 1.5f) : 1.25f;
        } else if (streak >= 3) {
            streakMultiplier = 1.15f;
        }

        return (int) ((baseScore + timeBonus) * streakMultiplier);
    }

    /**
     * Turns a raw definition into question text in five passes. It drops a leading bracket that
     * holds a pronunciation or label, cuts the text where a second entry begins, strips brackets
     * and grammar labels, removes words that give away the answer, and tidies punctuation. Null or
     * empty input is returned unchanged. loadQuestions rejects a result shorter than 10
     * characters.
     */
    private String cleanQuestionText(String text, String answer) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        // Dictionary abbreviations that should not trigger sentence separation
        String dictionaryAbbrevs = "adj\\.|adv\\.|conj\\.|e\\.g\\.|fem\\.|imper\\.|interj\\.|n\\.|nn\\.|n\\.pl\\.|pa\\.p\\.|pa\\.t\\.|pl\\.|prep\\.|pron\\.|sing\\.|v\\.i\\.|v\\.t\\.";

        String cleaned = text;

        // Step 1: Remove parenthetical content at the start
        if (cleaned.startsWith("(")) {
            // If there is no closing bracket, indexOf returns -1 and the text is left alone. A ")"
            // at index 0 cannot occur because the text starts with "(".
            int closeParenIndex = cleaned.indexOf(")");
            if (closeParenIndex > 0) {
                String parenContent = cleaned.substring(1, closeParenIndex);
                // Only the first comma-separated item inside the brackets is compared with the
                // answer. For example, "(bak, baak) n. ..." compares "bak".
                String firstWord = parenContent.split(",")[0].trim();
                String afterParen = cleaned.substring(closeParenIndex + 1).trim();

                // Check if after parenthetical content is a dictionary abbreviation
                boolean afterIsDictionaryAbbrev = afterParen.matches("^,?\\s*(" + dictionaryAbbrevs + ").*");
                boolean similarToAnswer = isSimilarToPronunciation(answer, firstWord);

                // Remove if followed by a dictionary abbreviation, or if it resembles the answer
                if (afterIsDictionaryAbbrev || similarToAnswer) {
                    // Keeps the text after ")" and drops one optional comma and the spaces that
                    // follow it. For example, "(bak) n. a pot" becomes "n. a pot"; step 3 later
                    // removes the label.
                    cleaned = cleaned.substring(closeParenIndex + 1).replaceFirst("^,?\\s*", "");
                }
            }
        }

        // Step 2: Cut off at a ". " that is followed by a phrase, a comma and a dictionary abbreviation
        int sentenceBreakIdx = -1;
        // Scans each ". " from left to right and stops at the first one that marks a new entry.
        // Example: "a tool. hand-saw, n. a saw" has "hand-saw" before the first comma, and "n. a
        // saw" after it starts with a label, so the text is cut to "a tool".
        int searchFrom = 0;
        while (true) {
            int dotSpaceIdx = cleaned.indexOf(". ", searchFrom);
            if (dotSpaceIdx == -1) {
                break;
            }

            int afterBreak = dotSpaceIdx + 2;
            if (afterBreak < cleaned.length()) {
                String afterBreakText = cleaned.substring(afterBreak);

                // Skip if it's followed by a dictionary abbreviation
                if (afterBreakText.matches("^(" + dictionaryAbbrevs + ").*")) {
                    // A ". " followed straight away by a label such as "v.t." is part of the same
                    // entry, so the scan resumes after it without cutting.
                    searchFrom = afterBreak;
                    continue;
                }

                // Check whether the text before the next comma is a short phrase
                int commaIdx = afterBreakText.indexOf(',');
                // The comma must fall within the first 30 characters after the break. A single
                // word (no hyphen, no space) before it is not treated as a new headword.
                if (commaIdx > 0 && commaIdx < 30) {
                    String firstPhrase = afterBreakText.substring(0, commaIdx);
                    // A hyphenated or multi-word phrase followed by an abbreviation starts a new entry
                    if ((firstPhrase.contains("-") || firstPhrase.contains(" ")) &&
                        afterBreakText.substring(commaIdx + 1).trim().matches("^(" + dictionaryAbbrevs + ").*")) {
                        sentenceBreakIdx = dotSpaceIdx;
                        break;
                    }
                }
            }

            // Moving past the two characters of ". " guarantees progress, so the loop ends once
            // indexOf returns -1.
            searchFrom = dotSpaceIdx + 2;
        }

        // Everything from the chosen "." onward is dropped, including the dot itself.
        if (sentenceBreakIdx != -1) {
            cleaned = cleaned.substring(0, sentenceBreakIdx);
        }

        // Step 3: Remove parenthetical content and grammar abbreviations that are followed by more words
        cleaned = cleaned.replaceAll("\\([^)]*\\),?\\s*", "");
        // Here the order of the alternatives matters, because replaceAll removes exactly the
        // alternative that matched: nn. and n.pl. are listed before n. so they are removed whole.
        // The lookahead only removes a label that is followed by more letters. Example: "n. a big
        // house" becomes " a big house", while a trailing label is kept until step 5 trims
        // punctuation.
        cleaned = cleaned.replaceAll("[,\\s]*(adj\\.|adv\\.|conj\\.|e\\.g\\.|fem\\.|imper\\.|interj\\.|nn\\.|n\\.pl\\.|n\\.|pa\\.p\\.|pa\\.t\\.|pl\\.|prep\\.|pron\\.|sing\\.|v\\.i\\.|v\\.t\\.)(?=[\\s,]+[a-zA-Z])", " ");

        // Step 4: Remove similar words based on pronunciation/spelling
        cleaned = removeSimilarWords(cleaned, answer);

        // Step 5: Clean up extra whitespace and punctuation
        cleaned = cleaned.replaceAll("\\s+", " ");
        // Removes commas, dots and spaces left at either end once the labels and brackets are
        // gone. Example: ", a house." becomes "a house".
        cleaned = cleaned.replaceAll("^[,\\.\\s]+", "");
        cleaned = cleaned.replaceAll("[,\\.\\s]+$", "");

        return cleaned.trim();
    }

    /**
     * The field is nulled only when the dialog was showing. This method leaves the blur overlay as
     * it is, so callers hide it themselves when needed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Renders questionList[currentQuestion], resets the buttons and feedback, and starts the
     * timer. Once the index runs past the list it hands over to endGame instead.
     */
    private void displayQuestion() {
        if (currentQuestion >= questionList.size()) {
            endGame();
            return;
        }

        QuizQuestion question = questionList.get(currentQuestion);

        // Update UI
        questionCounter.setText("Question " + (currentQuestion + 1) + "/" + questionList.size());
        // Shows the cleaned text stored in QuizQuestion, not the raw database definition.
        questionText.setText(question.question);

        // Set options
        optionA.setText(question.options.get(0));
        // Indexes 0 to 3 are present because loadQuestions only accepts questions with exactly
        // four options.
        optionB.setText(question.options.get(1));
        optionC.setText(question.options.get(2));
        optionD.setText(question.options.get(3));

        // Reset button states
        resetOptionButtons();
        // Buttons were disabled by the previous answer or timeout. Their green and red backgrounds
        // were cleared just before this.
        enableOptions(true);

        // Update streak display
        updateStreakDisplay();

        // Hide feedback and next button
        feedbackCard.setVisibility(View.GONE);
        scoreEarnedText.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);

        // Start timer
        startQuestionTimer();

        // Cleared for the new question. The timer started just above only calls handleTimeout
        // after the full 20 s, by which time this flag decides whether the question was answered.
        isAnswered = false;

        // Animate question
        questionText.setAlpha(0f);
        // A fade in over 300 ms that starts from fully transparent.
        questionText.animate().alpha(1f).setDuration(300).start();
    }

    private void enableOptions(boolean enabled) {
        optionA.setEnabled(enabled);
        optionB.setEnabled(enabled);
        optionC.setEnabled(enabled);
        optionD.setEnabled(enabled);
    }

    /**
     * Stops the timer and drum and marks the game as finished. It then either offers the
     * rewarded-ad bonus, passing a deferred callback, or submits the result at once when the score
     * is 0.
     */
    private void endGame() {
        // Cancel timer
        if (questionTimer != null) {
            questionTimer.cancel();
        }

        // Stop countdown sound
        stopCountdownSound();

        gameStarted = false;
        hasGameFinished = true;

        // If any points were scored, offer a rewarded ad to increase the score
        if (totalScore > 0) {
            // With a positive score, result submission waits for the ad dialog flow.
            // handleIncreaseScoreClick and skipRewardedAd run the given callback on every branch
            // they take.
            showIncreaseScoreDialog(new DeferredActionRunnable(this, 1));
        } else {
            submitScoreAndShowGameOverDialog();
        }
    }

    /**
     * Creates a random UUID the first time and stores it under "player_id", so later launches
     * reuse the same id. The cached name and name key are read here too; both stay null until the
     * name dialog succeeds.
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

        // Load cached name info
        playerName = prefs.getString("player_name", null);
        // A cached name with a null key is possible only if the preferences were edited elsewhere.
        // submitPlayerName always writes both together.
        nameKey = prefs.getString("player_name_key", null);
    }

    /**
     * Builds a shuffled list that starts with the answer and adds distractors in stages: antonyms,
     * then synonyms, then random words of similar length, then any random words. Each stage runs
     * only while fewer than four options exist. Any exception ends the search early, and the
     * caller drops a result that has fewer than four entries.
     */
    private List<String> generateOptions(String correctAnswer) {
        List<String> options = new ArrayList<>();
        options.add(correctAnswer);

        // Similar-length window is the answer length ±2, with a floor of 3. Example: a 5-letter
        // answer takes words of 3 to 7 characters; a 2-letter answer takes 3 to 4.
        String answerLength = correctAnswer;
        int length = answerLength.length();
        int lengthRange = 2;
        int minLength = Math.max(3, length - lengthRange);
        int maxLength = length + lengthRange;

        Cursor cursor = null;

        try {
            // 1. Try to get antonyms and synonyms (best wrong answers)
            String antSynQuery = "SELECT antonym, synonym FROM jfdictionary " +
                    "WHERE thu = ? AND (antonym IS NOT NULL OR synonym IS NOT NULL)";
            // Only the first matching row is read, and both columns are treated as comma-separated
            // lists.
            cursor = database.rawQuery(antSynQuery, new String[]{correctAnswer});

            if (cursor.moveToFirst()) {
                // Try antonyms first
                String antonyms = cursor.getString(0);
                if (antonyms != null && !antonyms.isEmpty()) {
                    // The break at size 3 limits antonyms to two, so one slot is left for
                    // synonyms.
                    String[] antonymArray = antonyms.split(",");
                    for (String ant : antonymArray) {
                        ant = ant.trim();
                        if (!ant.isEmpty() && !ant.equalsIgnoreCase(correctAnswer) && options.size() < 4) {
                            options.add(ant);
                        }
                        if (options.size() >= 3) break;
                    }
                }

                // If we need more, try synonyms
                if (options.size() < 4) {
                    // Entering with three options, one synonym fills the fourth slot. Entering
                    // with one or two, synonyms stop at three and the length query supplies the
                    // rest.
                    String synonyms = cursor.getString(1);
                    if (synonyms != null && !synonyms.isEmpty()) {
                        String[] synonymArray = synonyms.split(",");
                        for (String syn : synonymArray) {
                            syn = syn.trim();
                            if (!syn.isEmpty() && !syn.equalsIgnoreCase(correctAnswer)
                                    && !options.contains(syn) && options.size() < 4) {
                                options.add(syn);
                            }
                            if (options.size() >= 3) break;
                        }
                    }
                }
            }
            // Closed early because the variable is reused for the next query. The finally block
            // closes whichever cursor was assigned last.
            cursor.close();

            // 2. Add words with similar length
            if (options.size() < 4) {
                String lengthQuery = "SELECT thu FROM jfdictionary " +
                        "WHERE thu != ? AND LENGTH(thu) BETWEEN ? AND ? " +
                        "AND thu IS NOT NULL " +
                        "ORDER BY RANDOM() LIMIT ?";
                // LIMIT asks for only the missing count. Rows already in the list are skipped
                // without a replacement, which can leave gaps for the fallback to fill.
                int needed = 4 - options.size();
                cursor = database.rawQuery(lengthQuery, new String[]{
                        correctAnswer,
                        String.valueOf(minLength),
                        String.valueOf(maxLength),
                        String.valueOf(needed)
                });


                // The size check stops reading rows once the fourth option is in, even if the
                // cursor has more rows.
                while (cursor.moveToNext() && options.size() < 4) {
                    String word = cursor.getString(0);

                    if (!options.contains(word)) {
                        options.add(word);
                    }
                }
                cursor.close();
            }

            // 3. If still not enough, just get random words (fallback)
            if (options.size() < 4) {
                // Same as the length query but with no length filter. It is the last chance to
                // reach four options.
                String fallbackQuery = "SELECT thu FROM jfdictionary " +
                        "WHERE thu != ? AND thu IS NOT NULL " +
                        "ORDER BY RANDOM() LIMIT ?";
                int needed = 4 - options.size();
                cursor = database.rawQuery(fallbackQuery, new String[]{
                        correctAnswer,
                        String.valueOf(needed)
                });

                while (cursor.moveToNext() && options.size() < 4) {
                    String word = cursor.getString(0);
                    if (!options.contains(word)) {
                        options.add(word);
                    }
                }
            }


        } catch (Exception e) {
            // Use whatever options were collected so far
        } finally {
            // The fallback cursor is not closed in the try block, so this is where it gets
            // released.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Shuffle options
        Collections.shuffle(options);
        // The shuffle moves the answer away from index 0. QuizQuestion works out its position
        // afterwards.
        return options;
    }

    /**
     * Treats running out of time like a wrong answer: no points, streak reset, correct option
     * shown in green. No option is marked red because none was picked.
     */
    private void handleTimeout() {
        isAnswered = true;
        enableOptions(false);
        showCorrectAnswer();

        // Stop countdown sound and play wrong sound
        stopCountdownSound();
        playSound(wrongSound);

        currentStreak = 0;
        updateStreakDisplay();

        feedbackCard.setVisibility(View.GONE);
        correctAnswerText.setVisibility(View.GONE);
        scoreEarnedText.setVisibility(View.GONE);

        // On the last question the button leads to endGame through nextQuestion and
        // displayQuestion, hence the different label.
        if (currentQuestion == questionList.size() - 1) {
            nextButton.setText("Calculate Score");
        } else {
            nextButton.setText("NEXT QUESTION");
        }

        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the pool for the five short effects. The countdown drum uses its own MediaPlayer in
     * playCountdownSound.
     */
    private void initializeSounds() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // At most two effects play at once. Starting a third can drop one of the running sounds.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(audioAttributes)
                .build();

        // Load sounds
        correctSound = soundPool.load(this, R.raw.yayelp, 1);
        // load returns sound ids that playSound passes to soundPool.play later. The ids stay valid
        // until onDestroy releases the pool.
        wrongSound = soundPool.load(this, R.raw.wrong, 1);
        clapSound = soundPool.load(this, R.raw.clapping, 1);
        failSound = soundPool.load(this, R.raw.boo, 1);
        startSound = soundPool.load(this, R.raw.start, 1);
    }

    /**
     * Looks up every view used elsewhere and sets the toolbar as action bar with an up arrow. It
     * must run after setContentView and after readPreference, because it applies the chosen font.
     */
    private void initializeViews() {
        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("JF Quiz Game");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Question UI
        questionCounter = findViewById(R.id.questionCounter);
        questionText = findViewById(R.id.questionText);
        timerContainer = findViewById(R.id.timerContainer);
        timerText = findViewById(R.id.timerText);
        timerProgress = findViewById(R.id.timerProgress);
        streakText = findViewById(R.id.streakText);

        // Options
        optionA = findViewById(R.id.optionA);
        optionB = findViewById(R.id.optionB);
        optionC = findViewById(R.id.optionC);
        optionD = findViewById(R.id.optionD);

        // Feedback
        feedbackCard = findViewById(R.id.feedbackCard);
        correctAnswerText = findViewById(R.id.correctAnswerText);
        scoreEarnedText = findViewById(R.id.scoreEarnedText);

        // Buttons
        nextButton = findViewById(R.id.nextButton);

        // Score layout
        questionContainer = findViewById(R.id.questionContainer);
        scoreLayout = findViewById(R.id.scoreLayout);
        finalScore = findViewById(R.id.finalScore);
        accuracyText = findViewById(R.id.accuracyText);
        maxStreakText = findViewById(R.id.maxStreakText);
        starRatingText = findViewById(R.id.starRatingText);
        viewLeaderboardButton = findViewById(R.id.viewLeaderboardButton);
        playAgainButton = findViewById(R.id.playAgainButton);

        // Blur effects
        blurView = findViewById(R.id.blurView);
        blurTarget = findViewById(R.id.blurTarget);

        // Blur is optional: when either view is missing from the layout, the blurView null checks
        // elsewhere skip the overlay.
        if (blurView != null && blurTarget != null) {
            blurView.setupWith(blurTarget)
                    .setBlurRadius(20f);
        }

        applyFontToQuestionText();
    }

    /**
     * Compares only the letters a to z after lowercasing. Word pairs whose lengths differ by more
     * than 3 are rejected before the Levenshtein step. Example: "colour" and "color" are at
     * distance 1 with maxLen 6, so similarity is 0.83, which passes the 0.55 threshold.
     */
    private boolean isSimilarToPronunciation(String word1, String word2) {
        if (word1 == null || word2 == null) {
            return false;
        }

        // Remove punctuation and convert to lowercase for comparison
        String clean1 = word1.toLowerCase().replaceAll("[^a-z]", "");
        String clean2 = word2.toLowerCase().replaceAll("[^a-z]", "");

        // If they're identical after cleaning, they're similar
        if (clean1.equals(clean2)) {
            return true;
        }

        // If lengths are very different, they're probably not similar
        if (Math.abs(clean1.length() - clean2.length()) > 3) {
            return false;
        }

        // Calculate similarity ratio using Levenshtein distance
        int distance = levenshteinDistance(clean1, clean2);
        int maxLen = Math.max(clean1.length(), clean2.length());
        // Division by zero cannot happen: maxLen is 0 only when both cleaned strings are empty,
        // and that case already returned true above.
        double similarity = 1.0 - (double) distance / maxLen;

        // Consider similar if 55% or more of characters match
        return similarity >= 0.55;
    }

    /**
     * Package-private entry points, so listener classes in this package can send clicks here. Each
     * passes the button and its index, which onOptionSelected uses to read the chosen option.
     */
    void onOptionAClicked(View view) {
        onOptionSelected(optionA, 0);
    }

    void onOptionBClicked(View view) {
        onOptionSelected(optionB, 1);
    }

    void onOptionCClicked(View view) {
        onOptionSelected(optionC, 2);
    }

    void onOptionDClicked(View view) {
        onOptionSelected(optionD, 3);
    }

    void onNextClicked(View view) {
        nextQuestion();
    }

    /**
     * The leaderboard screen receives default_tab = 1 as an extra.
     */
    void openLeaderboard(View view) {
        Intent intent = new Intent(this, LeaderboardActivity.class);
        intent.putExtra("default_tab", 1);
        startActivity(intent);
    }

    void onRestartClicked(View view) {
        restartQuiz();
    }

    /** Second half of the correct-answer pop: scales the button back to its size. */
    static void resetButtonScale(Button button) {
        button.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
    }

    /** Second step of the wrong-answer shake: swings right, then back to the middle. */
    static void shakeButton(Button button) {
        button.animate().translationX(10f).setDuration(50)
                .withEndAction(new QuizButtonRunnable(button, 2))
                .start();
    }

    /** Last step of the wrong-answer shake: returns the button to its place. */
    static void resetButtonTranslation(Button button) {
        button.animate().translationX(0f).setDuration(50).start();
    }

    /**
     * Pads only the bottom, by the system-bar inset, so content stays above the navigation bar.
     * The toolbar gets its top padding from EdgeToEdge.padStatus.
     */
    private static WindowInsetsCompat applyWindowInsetsPadding(View view, WindowInsetsCompat windowInsets) {
        view.setPadding(0, 0, 0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
        return windowInsets;
    }

    /**
     * Sets timed mode before the first displayQuestion, because startQuestionTimer and
     * calculateScore both read isTimeBased. BASE_SCORE 15 matches the text in the mode dialog.
     */
    void startTimedGame(AlertDialog dialog, View view) {
        isTimeBased = true;
        BASE_SCORE = 15;
        timerContainer.setVisibility(View.VISIBLE);
        timerProgress.setVisibility(View.VISIBLE);
        dialog.dismiss();
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
        gameStarted = true;
        gameStartTime = System.currentTimeMillis();
        displayQuestion();
    }

    /**
     * Untimed mode hides the timer views. startQuestionTimer then returns early, so no
     * CountDownTimer or drum runs, and timeRemaining is not used for scoring.
     */
    void startUntimedGame(AlertDialog dialog, View view) {
        isTimeBased = false;
        BASE_SCORE = 5;
        timerContainer.setVisibility(View.GONE);
        timerProgress.setVisibility(View.GONE);
        dialog.dismiss();
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
        gameStarted = true;
        gameStartTime = System.currentTimeMillis();
        displayQuestion();
    }

    /**
     * Loads a rewarded ad behind a progress dialog. A reward adds 100 to totalScore, and the
     * callback runs once the ad fails to load, fails to show, or is dismissed. The bonus reaches
     * the submitted score only if the reward arrives before the callback runs.
     */
    void handleIncreaseScoreClick(AlertDialog dialog, Runnable callback, View view) {
        dialog.dismiss();
        showProgressDialog("Loading Ad...");

        RewardedAd.load(this, AdUtils.getRewardedAdUnitId(this), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                dismissProgressDialog();
                if (blurView != null) {
                    blurView.setVisibility(View.GONE);
                }
                Toast.makeText(getApplicationContext(), "Failed to load ad.", 0).show();
                // The game still ends normally without the bonus when no ad is available.
                callback.run();
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                dismissProgressDialog();
                ad.show(JFQuizActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        totalScore += 100;
                        Toast.makeText(getApplicationContext(), "+100 Points added!", 0).show();
                    }
                });
                // The full-screen callback is set after show is called. Both of its outcomes hide
                // the blur and continue with the callback.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (blurView != null) {
                            blurView.setVisibility(View.GONE);
                        }
                        callback.run();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        if (blurView != null) {
                            blurView.setVisibility(View.GONE);
                        }
                        callback.run();
                    }
                });
            }
        });
    }

    /**
     * Declining the ad goes straight to the callback with the score unchanged.
     */
    void skipRewardedAd(AlertDialog dialog, Runnable callback, View view) {
        dialog.dismiss();
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
        callback.run();
    }

    /**
     * Puts a user icon and "N playing" into the toolbar subtitle. The icon is shifted up by 5 dp,
     * which is 15 px on a density-3 screen, by moving its top and bottom bounds.
     */
    void showPlayersSubtitle(int count) {
        if (getSupportActionBar() != null) {
            Drawable user = AppCompatResources.getDrawable(this, R.drawable.user);
            if (user != null) {
                int pad = (int) (5 * getResources().getDisplayMetrics().density);
                user.setBounds(0, -pad, user.getIntrinsicWidth(), user.getIntrinsicHeight() - pad);
            }
            // The two leading spaces give the ImageSpan a character to cover at index 0. The white
            // colour span starts at index 1.
            String text = "  " + count + " playing";

            SpannableString spannable = new SpannableString(text);
            ImageSpan span = new ImageSpan(user, ImageSpan.ALIGN_BOTTOM);
            spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            getSupportActionBar().setSubtitle(spannable);
        }
    }

    /**
     * Static forwarder, so other classes in the package can update the subtitle on a given
     * activity instance.
     */
    static void showPlayersSubtitle(JFQuizActivity activity, int count) {
        activity.showPlayersSubtitle(count);
    }

    /**
     * Checks the name locally (3 to 20 characters after trimming), then asks FirebaseUtils whether
     * its key is taken. Only on a free key does it save the name, close the dialog, set up
     * presence and profile, and open the mode dialog.
     */
    void submitPlayerName(EditText nameInput, TextInputLayout inputLayout, View view) {
        String name = nameInput.getText().toString().trim();

        if (name.isEmpty()) {
            inputLayout.setError("Please enter a name");
            return;
        }

        if (name.length() < 3) {
            inputLayout.setError("Name must be at least 3 characters");
            return;
        }

        // The check is "> 20", so a 20-character name is accepted.
        if (name.length() > 20) {
            inputLayout.setError("Name must be less than 20 characters");
            return;
        }

        inputLayout.setError(null);
        String newName = name;
        // The key keeps only ASCII letters, digits, "_" and "-", in lower case. Example: "Zara
        // Bee!" becomes "zarabee", so names that differ only in case or punctuation share a key.
        String newNameKey = newName.replaceAll("[^a-zA-Z0-9_-]", "").toLowerCase();

        showProgressDialog("Checking name availability...");

        FirebaseUtils.isNameTaken(newNameKey, playerId, new FirebaseUtils.NameCheckCallback() {
            @Override
            public void onError(String error) {
                dismissProgressDialog();
                Toast.makeText(JFQuizActivity.this, "Error: " + error, 0).show();
            }

            @Override
            public void onResult(boolean isTaken) {
                dismissProgressDialog();
                // On a taken name the name dialog stays open with an error. The progress dialog
                // was already dismissed above.
                if (isTaken) {
                    inputLayout.setError("This name is already taken. Try another!");
                } else {
                    playerName = newName;
                    nameKey = newNameKey;

                    // Name and key are saved together, so ensurePlayerId sees both on the next
                    // launch and the name dialog is skipped.
                    SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("player_name", playerName);
                    editor.putString("player_name_key", nameKey);
                    editor.apply();

                    playerNameDialog.dismiss();
                    playerNameDialog = null;

                    if (blurView != null) {
                        blurView.setVisibility(View.GONE);
                    }

                    Toast.makeText(JFQuizActivity.this, "Welcome, " + playerName + "!", 0).show();

                    // Initialize the player's profile
                    ProfileDataManager.initializeProfile(playerId, playerName, nameKey);

                    // Presence was first built in onCreate before a name existed. Building it
                    // again here gives GamePresenceHelper the new playerName.
                    setupGamePresence();
                    if (gamePresenceHelper != null) {
                        gamePresenceHelper.enterGame();
                    }
                    showOnlinePlayersCount();
                    showGameModeDialog();
                }

            }
        });
    }

    /**
     * Static forwarder that runs the name submission on the given activity.
     */
    static void submitPlayerName(JFQuizActivity activity, EditText nameInput, TextInputLayout inputLayout, View view) {
        activity.submitPlayerName(nameInput, inputLayout, view);
    }

    /**
     * Opens the soft keyboard for the name field. SHOW_IMPLICIT asks for it without forcing it,
     * and a missing InputMethodManager is skipped.
     */
    void showKeyboard(EditText nameInput) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Static forwarder that opens the keyboard on the given activity.
     */
    static void showKeyboard(JFQuizActivity activity, EditText nameInput) {
        activity.showKeyboard(nameInput);
    }

    /**
     * Closes the restart dialog and its blur before restartQuiz loads new questions and opens the
     * mode dialog.
     */
    void confirmRestart(AlertDialog dialog, View view) {
        dialog.dismiss();
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
        restartQuiz();
    }

    /**
     * Leaves the game as it was: the timer is not touched, so a running question keeps counting
     * down behind the dialog.
     */
    void cancelRestartDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
    }

    /**
     * Classic edit distance with a full (len1+1)×(len2+1) table. dp[i][j] is the cost of turning
     * the first i characters of str1 into the first j of str2, with each insert, delete or
     * substitution costing 1. Example: "kitten" to "sitting" gives 3.
     */
    private int levenshteinDistance(String str1, String str2) {
        int len1 = str1.length();
        int len2 = str2.length();
        int[][] dp = new int[len1 + 1][len2 + 1];

        for (int i = 0; i <= len1; i++) {
            dp[i][0] = i;
        }
        for (int j = 0; j <= len2; j++) {
            dp[0][j] = j;
        }

        for (int i = 1; i <= len1; i++) {
            for (int j = 1; j <= len2; j++) {
                int cost = (str1.charAt(i - 1) == str2.charAt(j - 1)) ? 0 : 1;
                dp[i][j] = Math.min(Math.min(
                                dp[i - 1][j] + 1, // deletion
                                dp[i][j - 1] + 1), // insertion
                        dp[i - 1][j - 1] + cost // substitution
                );
            }
        }
        return dp[len1][len2];
    }

    /**
     * Preloads one interstitial for showInterstitialAdIfAvailable. On failure the field stays
     * null, so no ad is shown at the next exit or restart. Ad-free users never load one.
     */
    private void loadInterstitialAd() {
        if (AdUtils.isAdFree(this)) return;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AdUtils.getInterstitialAdUnitId(this), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
                String error = loadAdError.getMessage();
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }
        });
    }

    /**
     * Pulls 30 random definitions longer than 10 characters and keeps the first 15 that still have
     * at least 10 characters after cleaning and get four options. Fewer than 15 can result, and an
     * empty list makes onCreate or restartQuiz finish the activity.
     */
    private void loadQuestions() {
        questionList = new ArrayList<>();

        // Query for definitions that have enough text for a good question
        String query = "SELECT thu, hrilhfiahna FROM jfdictionary " +
                "WHERE hrilhfiahna IS NOT NULL " +
                "AND thu IS NOT NULL " +
                "AND LENGTH(hrilhfiahna) > 10 " +
                "ORDER BY RANDOM() LIMIT 30"; // Fetch 30 to have backups for parsing

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);

            // Stops reading rows as soon as TOTAL_QUESTIONS questions are accepted. Rejected rows
            // are the reason extra rows were fetched.
            while (cursor.moveToNext() && questionList.size() < TOTAL_QUESTIONS) {
                String correctAnswer = cursor.getString(0); // thu (word)
                String question = cursor.getString(1); // hrilhfiahna (definition)

                // CLEAN THE QUESTION: Remove the answer itself, pronunciation, and descriptive labels
                question = cleanQuestionText(question, correctAnswer);


                // Skip if question is too short (must be at least 10 characters after cleaning)
                if (question == null || question.trim().length() < 10) {
                    // Definitions made up mostly of the answer's own forms, or of labels, fall
                    // below 10 characters here and are skipped.
                    continue;
                }

                List<String> options = generateOptions(correctAnswer);

                // A database error inside generateOptions can return fewer than four options, and
                // such rows are dropped here.
                if (options.size() == 4) { // Ensure we have 4 options
                    questionList.add(new QuizQuestion(question, correctAnswer, options));
                }
            }


        } catch (Exception e) {
            // Error loading questions

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Advances the index first, so displayQuestion sees the new position and calls endGame after
     * the last question.
     */
    private void nextQuestion() {
        currentQuestion++;

        // Hide feedback and reset
        feedbackCard.setVisibility(View.GONE);
        scoreEarnedText.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);

        displayQuestion();
    }

    /**
     * Scores one answer. It stops the timer and drum, locks the buttons, compares the chosen
     * option text with the answer, and updates streak, score, colours, sound and animation. It
     * then offers the next button, whose label depends on whether this was the last question.
     */
    private void onOptionSelected(Button selectedButton, int optionIndex) {
        if (isAnswered) return; // Prevent multiple answers

        isAnswered = true;

        // 1. Stop Timer (if time-based)
        if (isTimeBased && questionTimer != null) {
            questionTimer.cancel();
        }

        // Stop countdown sound
        stopCountdownSound();

        // 2. Disable other buttons during feedback
        enableOptions(false);

        // 3. Get correct answer logic
        QuizQuestion question = questionList.get(currentQuestion);
        // The check compares strings, not correctIndex, so it relies on the option list holding
        // the exact answer text.
        boolean isCorrect = question.options.get(optionIndex).equals(question.correctAnswer);

        if (isCorrect) {
            // --- CORRECT CASE ---
            correctAnswers++;
            currentStreak++;
            if (currentStreak > maxStreak)
                maxStreak = currentStreak;

            // Score Calculation
            int points = calculateScore(timeRemaining, currentStreak);
            // The streak was incremented just above, so the third correct answer in a row already
            // earns the 1.15 multiplier.
            totalScore += points;

            // UI: Highlight Green
            selectedButton.setBackgroundResource(R.drawable.btn_correct);

            // Play Sound
            playSound(correctSound);

            // Animation: Scale Up (Pop)
            selectedButton.animate()
                    .scaleX(1.1f)
                    .scaleY(1.1f)
                    .setDuration(200)
                    .withEndAction(new QuizButtonRunnable(selectedButton, 0))
                    .start();

            // UI Updates (Show Score Float)
            feedbackCard.setVisibility(View.GONE);
            correctAnswerText.setVisibility(View.GONE);
            scoreEarnedText.setVisibility(View.VISIBLE);
            scoreEarnedText.setText("+" + points + " points");

        } else {
            // --- WRONG CASE ---
            currentStreak = 0;

            // UI: Highlight Red
            selectedButton.setBackgroundResource(R.drawable.btn_wrong);
            showCorrectAnswer(); // Helper to highlight the green one

            // Play Sound
            playSound(wrongSound);

            // Animation: Shake (Side-to-Side)
            selectedButton.animate()
                    .translationX(-10f)
                    .setDuration(50)
                    .withEndAction(new QuizButtonRunnable(selectedButton, 1))
                    .start();

            // UI Updates
            feedbackCard.setVisibility(View.GONE);
            correctAnswerText.setVisibility(View.GONE);
            scoreEarnedText.setVisibility(View.GONE);
        }

        updateStreakDisplay();

        // 4. Show Next/Finish Button
        if (currentQuestion == questionList.size() - 1) {
            // Same labelling as handleTimeout: the last question's button leads to the results.
            nextButton.setText("Calculate Score");
        } else {
            nextButton.setText("NEXT QUESTION");
        }

        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the drum from the start in a fresh MediaPlayer, releasing any previous one first.
     * Completion and error listeners release the player and clear the field, so stopCountdownSound
     * finds nothing to stop once playback has ended.
     */
    private void playCountdownSound() {
        try {
            // Release previous player if exists
            if (countdownPlayer != null) {
                if (countdownPlayer.isPlaying()) {
                    countdownPlayer.stop();
                }
                countdownPlayer.release();
                countdownPlayer = null;
            }

            // Create new MediaPlayer for countdown
            countdownPlayer = MediaPlayer.create(this, R.raw.drum);

            // MediaPlayer.create returns null when the resource cannot be prepared. In that case
            // the countdown is silent.
            if (countdownPlayer != null) {
                countdownPlayer.setOnCompletionListener(mp -> {
                    if (mp != null) {
                        mp.release();
                    }
                    countdownPlayer = null;
                });
                countdownPlayer.setOnErrorListener((mp, what, extra) -> {
                    if (mp != null) {
                        mp.release();
                    }
                    countdownPlayer = null;
                    // Returning true marks the error as handled, so the completion listener is not
                    // called for this failure.
                    return true;
                });

                // Play it
                countdownPlayer.start();
            }

        } catch (Exception e) {
            // Release player on error
            if (countdownPlayer != null) {
                countdownPlayer.release();
                countdownPlayer = null;
            }
        }
    }

    /**
     * Plays the pooled effect once (loop 0) at full volume and normal rate. It does nothing after
     * onDestroy has released the pool.
     */
    private void playSound(int soundId) {
        if (soundPool != null) {
            soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * Must run before setTheme and initializeViews in onCreate. The defaults are theme 0 (light)
     * and "VNT Times".
     */
    private void readPreference() {
        SharedPreferences pref = getSharedPreferences("jf_settings", MODE_PRIVATE);
        isDarkTheme = pref.getInt("theme", 0);
        fontName = pref.getString("font_name", "VNT Times");
    }

    /**
     * Removes words from the definition that share a stem with the answer, comparing only
     * lowercase a to z letters. Answers under 4 letters and words under 4 letters are left alone.
     * Survivors are joined with single spaces, so original spacing is not kept.
     */
    private String removeSimilarWords(String text, String correctAnswer) {
        if (text == null || text.isEmpty() || correctAnswer == null || correctAnswer.isEmpty()) {
            return text;
        }

        String cleanAnswer = correctAnswer.toLowerCase().replaceAll("[^a-z]", "");

        // Skip if answer is too short
        if (cleanAnswer.length() < 4) {
            return text;
        }

        // Get the root/prefix of the answer (first 4+ characters)
        int rootLength = Math.max(4, cleanAnswer.length() - 2);
        // The root is the answer minus its last two letters, but never shorter than 4. Example:
        // "house" gives "hous", so "houses" is removed, while "hose" is kept because "house" does
        // not start with it.
        String answerRoot = cleanAnswer.substring(0, Math.min(cleanAnswer.length(), rootLength));

        // Split text into words
        String[] words = text.split("\\s+");
        // Built from whitespace-split tokens, so any punctuation attached to a kept word stays
        // with it.
        StringBuilder cleaned = new StringBuilder();

        for (String word : words) {
            String cleanWord = word.toLowerCase().replaceAll("[^a-z]", "");

            // Skip short words (less than 4 characters) - too generic to judge
            if (cleanWord.length() < 4) {
                cleaned.append(word).append(" ");
                continue;
            }

            // STRONG RULE: Remove words that start with the same root as the answer
            // This catches: "baktang" vs "baktangna", "cucungte" vs "cucungin", etc.
            if (cleanWord.startsWith(answerRoot)) {
                continue; // REMOVE this word completely
            }

            // ALSO CHECK: Remove words where our root starts with their root
            // (reverse check - if the answer contains their word as a root)
            String wordRoot = cleanWord.substring(0, Math.min(cleanWord.length(), Math.max(4, cleanWord.length() - 2)));
            // The word's own root is computed the same way. Example: with answer "houses", the
            // word "house" has root "hous", which the answer starts with, so it is removed.
            boolean shouldRemove = false;

            // If answer starts with word's root, remove it
            // Example: answer "baktangna" contains root "bakt", remove word "bakt..."
            if (cleanAnswer.startsWith(wordRoot) && wordRoot.length() >= 4) {
                shouldRemove = true;
            }

            // Keep the word if we shouldn't remove it
            if (!shouldRemove) {
                cleaned.append(word).append(" ");
            }
        }

        // Return cleaned text
        String result = cleaned.toString().trim();

        return result;
    }

    /**
     * Clears the green and red feedback backgrounds from the previous question before the new
     * options appear.
     */
    private void resetOptionButtons() {
        // Reset to default button style
        optionA.setBackgroundResource(R.drawable.btn_option);
        optionB.setBackgroundResource(R.drawable.btn_option);
        optionC.setBackgroundResource(R.drawable.btn_option);
        optionD.setBackgroundResource(R.drawable.btn_option);
    }

    /**
     * Shows a pending interstitial, resets every counter and flag, reloads questions and reopens
     * the mode dialog. isTimeBased and BASE_SCORE are left as they were until the player picks a
     * mode again.
     */
    private void restartQuiz() {
        playSound(startSound);
        showInterstitialAdIfAvailable();
        // Reset game state
        currentQuestion = 0;
        totalScore = 0;
        correctAnswers = 0;
        currentStreak = 0;
        maxStreak = 0;
        gameStarted = false;
        hasGameFinished = false;

        // loadQuestions replaces the list with a new one anyway. Clearing first also drops the old
        // questions if loading throws before the new list is assigned.
        questionList.clear();
        loadQuestions();

        // Hide score layout, show question layout
        scoreLayout.setVisibility(View.GONE);
        questionContainer.setVisibility(View.VISIBLE);

        // With no questions there is nothing to show, so the activity closes instead of opening
        // the mode dialog.
        if (questionList == null || questionList.isEmpty()) {
            Toast.makeText(this, "Failed to load questions", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Show game mode dialog
        showGameModeDialog();
    }

    /**
     * Creates a fresh adaptive banner sized for the current orientation and swaps it into
     * adContainer. Ad-free users get the container hidden instead.
     */
    private void setupAds() {
        RelativeLayout adContainer = findViewById(R.id.adContainer);

        if (AdUtils.isAdFree(this)) {
            adContainer.setVisibility(View.GONE);
            return;
        }

        // Set up the banner AdView
        mAdView = new AdView(this);
        mAdView.setAdUnitId(AdUtils.getBannerAdUnitId(this));
        mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, -1));

        // Removes any earlier banner, so calling this again from onConfigurationChanged does not
        // stack two AdViews.
        adContainer.removeAllViews();
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Registered with the activity as owner, so the callback follows its lifecycle. It stays
     * enabled and handles every back press.
     */
    private void setupBackPressHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Same rule as the toolbar up button in onOptionsItemSelected: confirm during
                // play, otherwise leave and show an interstitial if the game had finished.
                if (gameStarted && currentQuestion < questionList.size()) {
                    showExitConfirmationDialog();
                } else {
                    if (hasGameFinished) {
                        showInterstitialAdIfAvailable();
                    }
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Each listener gets the activity and a fixed code number per button. The option buttons use 0
     * to 3, matching their option indexes.
     */
    private void setupClickListeners() {
        optionA.setOnClickListener(new QuizClickListener(this, 0));
        optionB.setOnClickListener(new QuizClickListener(this, 1));
        optionC.setOnClickListener(new QuizClickListener(this, 2));
        optionD.setOnClickListener(new QuizClickListener(this, 3));

        nextButton.setOnClickListener(new QuizClickListener(this, 4));
        viewLeaderboardButton.setOnClickListener(new QuizClickListener(this, 5));
        playAgainButton.setOnClickListener(new QuizClickListener(this, 6));
    }

    /**
     * The toolbar gets status-bar padding and theme colours, and mainLayout gets bottom padding
     * from applyWindowInsetsPadding whenever insets are applied.
     */
    private void setupEdgeToEdge() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        CoordinatorLayout mainLayout = findViewById(R.id.mainLayout);

        // Apply padding for status bar and displayCutout to toolbar
        EdgeToEdge.padStatus(toolbar);

        // Apply Utils color theme
        Utils.applyCustomThemeColors(this, toolbar);

        // Apply padding for navigation bar to main layout
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, JFQuizActivity::applyWindowInsetsPadding);

    }

    /**
     * Needs the id from ensurePlayerId. playerName may still be null here on first run, which is
     * why submitPlayerName calls this again.
     */
    private void setupGamePresence() {
        if (playerId != null && !playerId.isEmpty()) {
            gamePresenceHelper = new GamePresenceHelper(this,
                    "quiz", playerId, playerName);
        }
    }

    /**
     * Finds the button whose label equals the answer and colours it green. Checks run A to D and
     * stop at the first match.
     */
    private void showCorrectAnswer() {
        QuizQuestion question = questionList.get(currentQuestion);

        if (optionA.getText().equals(question.correctAnswer)) {
            optionA.setBackgroundResource(R.drawable.btn_correct);
        } else if (optionB.getText().equals(question.correctAnswer)) {
            optionB.setBackgroundResource(R.drawable.btn_correct);
        } else if (optionC.getText().equals(question.correctAnswer)) {
            optionC.setBackgroundResource(R.drawable.btn_correct);
        } else if (optionD.getText().equals(question.correctAnswer)) {
            optionD.setBackgroundResource(R.drawable.btn_correct);
        }
    }

    /**
     * Opens while a question may still be counting down. The question timer and drum are stopped
     * only if the player confirms.
     */
    private void showExitConfirmationDialog() {
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }

        View dialogView = getLayoutInflater().inflate(R.layout.game_dialog_action, null);

        TextView titleText = dialogView.findViewById(R.id.gameTitle);
        TextView messageText = dialogView.findViewById(R.id.gameMessage);
        Button yesButton = dialogView.findViewById(R.id.buttonPositive);
        Button noButton = dialogView.findViewById(R.id.buttonNegative);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // Not cancelable, so the blur overlay is hidden only through the two buttons.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        titleText.setText("EXIT QUIZ");
        messageText.setText("Are you sure you want to leave the quiz? Your progress will be lost.");
        yesButton.setText("YES");
        noButton.setText("CANCEL");

        yesButton.setOnClickListener(new QuizDialogClickListener(this, dialog, 4));

        noButton.setOnClickListener(new QuizDialogClickListener(this, dialog, 5));

        dialog.show();
    }

    /**
     * Stops the timer and drum before finish so neither outlives the screen. No score is submitted
     * for an abandoned game.
     */
    void confirmExit(AlertDialog dialog, View view) {
        dialog.dismiss();
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
        if (questionTimer != null) {
            questionTimer.cancel();
        }
        stopCountdownSound();
        finish();
    }

    /**
     * Closes the dialog and blur only. The question state and timer carry on unchanged.
     */
    void cancelExit(AlertDialog dialog, View view) {
        dialog.dismiss();
        if (blurView != null) {
            blurView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the timed or untimed choice. Its two buttons lead to startTimedGame and
     * startUntimedGame, which set the mode and show the first question. The dialog cannot be
     * dismissed any other way, so a game always begins from here.
     */
    private void showGameModeDialog() {
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_mode, null);

        TextView titleText = dialogView.findViewById(R.id.dialogTitle);
        titleText.setText("Quiz mode thlang rawh:");
        TextView messageText = dialogView.findViewById(R.id.dialogMessage);
        messageText.setText("Time-based: 20 seconds, 15 points.\n\nNo Time Limit: 5 points.");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        // Find buttons after inflating
        Button timeBasedButton = dialogView.findViewById(R.id.buttonTimeBased);
        Button noTimeButton = dialogView.findViewById(R.id.buttonNoTime);

        // Entry animation (scale in)
        dialogView.setScaleX(0.9f);
        dialogView.setScaleY(0.9f);
        dialogView.animate().scaleX(1f).scaleY(1f).setDuration(150).start();

        timeBasedButton.setOnClickListener(new QuizDialogClickListener(this, dialog, 1));
        noTimeButton.setOnClickListener(new QuizDialogClickListener(this, dialog, 2));
    }

    /**
     * Offers 100 bonus points for watching an ad. Either button passes the same callback through,
     * so the game-over flow continues whatever the choice.
     */
    private void showIncreaseScoreDialog(Runnable callback) {
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }

        View dialogView = getLayoutInflater().inflate(R.layout.game_dialog_action, null);

        TextView titleText = dialogView.findViewById(R.id.gameTitle);
        TextView messageText = dialogView.findViewById(R.id.gameMessage);
        Button positiveButton = dialogView.findViewById(R.id.buttonPositive);
        Button negativeButton = dialogView.findViewById(R.id.buttonNegative);

        titleText.setText("Game Over");
        messageText.setText("You scored: " + totalScore + ".\nDo you want to increase your current score by 100 points? Watch a short ad to claim your reward.");
        positiveButton.setText("YES");
        negativeButton.setText("NO");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        positiveButton.setOnClickListener(new QuizDialogActionClickListener(this, dialog, callback, 0));
        negativeButton.setOnClickListener(new QuizDialogActionClickListener(this, dialog, callback, 1));

        dialog.show();
    }

    /**
     * Shows the preloaded interstitial at most once, then clears it and starts loading the next
     * one.
     */
    private void showInterstitialAdIfAvailable() {
        if (AdUtils.isAdFree(this)) return;
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            mInterstitialAd = null;
            loadInterstitialAd();
        }
    }

    /**
     * Starts the "playing" count listener only once presence exists, which needs a player id.
     * Results come back through ActivityCallbacks.
     */
    private void showOnlinePlayersCount() {
        if (gamePresenceHelper == null) return;

        gamePresenceHelper.showPlayersCount(this, 0, "\uD83E\uDDE0 %d playing", new ActivityCallbacks(this, 1));
    }

    /**
     * First-run dialog asking for a player name. It has no cancel button and cannot be dismissed,
     * so the player must pick a free name before reaching the mode dialog.
     */
    private void showPlayerNameDialog() {
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }

        View dialogView = getLayoutInflater().inflate(R.layout.game_dialog_action, null);

        TextView titleText = dialogView.findViewById(R.id.gameTitle);
        TextView messageText = dialogView.findViewById(R.id.gameMessage);
        EditText nameInput = dialogView.findViewById(R.id.input);
        Button submitButton = dialogView.findViewById(R.id.buttonPositive);
        Button cancelButton = dialogView.findViewById(R.id.buttonNegative);
        View spaceView = dialogView.findViewById(R.id.space);

        titleText.setText("CHIBAI");
        messageText.setText("A hmasain i hming engtin nge kan save ang?");

        TextInputLayout textInputLayout = dialogView.findViewById(R.id.inputLayout);
        textInputLayout.setVisibility(View.VISIBLE);
        nameInput.setHint("Hming/nickname/gamer name :)");
        nameInput.setHintTextColor(Color.parseColor("#666666"));
        nameInput.setInputType(8193);
        nameInput.setTextColor(Color.BLACK);
        nameInput.setTypeface(null, 1); // Bold

        cancelButton.setVisibility(android.view.View.GONE);
        spaceView.setVisibility(android.view.View.GONE);
        submitButton.setText("CONTINUE");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        // Kept in a field so submitPlayerName can dismiss it after the async name check, and
        // onDestroy can close it if it is still showing.
        playerNameDialog = builder.create();
        if (playerNameDialog.getWindow() != null) {
            playerNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        submitButton.setOnClickListener(new DialogActionClickListener(1, textInputLayout, this, nameInput));

        playerNameDialog.show();

        // Show keyboard
        nameInput.requestFocus();
        // Posted 200 ms later on the input view, after focus was requested and the dialog was
        // shown.
        nameInput.postDelayed(new MultiTargetRunnable(7, this, nameInput), 200);
    }

    /**
     * Shows an indeterminate spinner with a message below it, behind the blur overlay. The new
     * dialog replaces the field, so only the latest one can be closed through
     * dismissProgressDialog.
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
        // -2 is the WRAP_CONTENT constant for both width and height.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-2, -2);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The 150 px top margin puts the text under the spinner, which is centred in the parent.
        textParams.setMargins(0, 150, 0, 0); // shift down

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-2, -2);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        layout.addView(progressBar, progressParams);
        layout.addView(text, textParams);

        layout.setPadding(50, 50, 50, 50);
        builder.setView(layout);
        builder.setCancelable(false);
        progressDialog = builder.create();
        progressDialog.show();
    }

    /**
     * The message depends on whether a game is in progress. "Yes" leads to confirmRestart and
     * "Cancel" to cancelRestartDialog.
     */
    private void showRestartConfirmationDialog() {
        if (blurView != null) {
            blurView.setVisibility(View.VISIBLE);
        }

        View dialogView = getLayoutInflater().inflate(R.layout.game_dialog_action, null);

        TextView titleText = dialogView.findViewById(R.id.gameTitle);
        TextView messageText = dialogView.findViewById(R.id.gameMessage);
        Button yesButton = dialogView.findViewById(R.id.buttonPositive);
        Button noButton = dialogView.findViewById(R.id.buttonNegative);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        titleText.setText("RESTART QUIZ");
        if (gameStarted && currentQuestion < questionList.size()) {
            messageText.setText("Are you sure you want to restart? Your current progress will be lost.");
        } else {
            messageText.setText("Start a new quiz?");
        }
        yesButton.setText("YES");
        noButton.setText("CANCEL");

        yesButton.setOnClickListener(new QuizDialogClickListener(this, dialog, 0));
        noButton.setOnClickListener(new QuizDialogClickListener(this, dialog, 3));

        dialog.show();
    }

    /**
     * Starts a fresh 20 s countdown with 100 ms ticks, cancelling any earlier one. Each tick
     * updates timeRemaining, the label, the progress bar and the colour, and plays the drum at 10
     * s. Untimed games return at once.
     */
    private void startQuestionTimer() {
        if (!isTimeBased)
            return;

        // Without this cancel an earlier timer could keep ticking and later call handleTimeout on
        // the new question.
        if (questionTimer != null) {
            questionTimer.cancel();
        }

        timeRemaining = TIME_PER_QUESTION;
        countdownSoundPlayed = false; // Reset flag for new question
        // A 100 ms tick keeps the progress bar smooth. Whole-second values come from integer
        // division in onTick.
        questionTimer = new CountDownTimer(TIME_PER_QUESTION * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds down: 12 345 ms left shows "12s", and the last second before finishing
                // shows "0s".
                timeRemaining = (int) (millisUntilFinished / 1000);
                timerText.setText(timeRemaining + "s");

                // Update progress bar
                int progress = (int) ((millisUntilFinished / (double) (TIME_PER_QUESTION * 1000)) * 100);
                // Example: 12 345 ms of 20 000 gives 61.7, stored as 61.
                timerProgress.setProgress(progress);

                // Play countdown sound at 10 seconds (only once)
                if (timeRemaining == 10 && !countdownSoundPlayed) {
                    playCountdownSound();
                    countdownSoundPlayed = true;
                }

                // Change color when time is running out
                if (timeRemaining <= 5) {
                    timerText.setTextColor(Color.RED);
                } else if (timeRemaining <= 10) {
                    timerText.setTextColor(Color.YELLOW);
                } else {
                    timerText.setTextColor(getResources().getColor(R.color.text_color));
                }
            }

            @Override
            public void onFinish() {
                // The check stops a timeout from being reported if an answer landed while the
                // timer was finishing.
                if (!isAnswered) {
                    handleTimeout();
                }
            }
        }.start();
    }

    /**
     * Safe to call at any time. It stops and releases the drum if present and always clears the
     * field, even if release throws.
     */
    private void stopCountdownSound() {
        // Stop and release countdown player if it's running
        if (countdownPlayer != null) {
            try {
                if (countdownPlayer.isPlaying()) {
                    countdownPlayer.stop();
                }
                countdownPlayer.release();
            } catch (Exception e) {
                // Ignore errors during cleanup
            } finally {
                countdownPlayer = null;
            }
        }
    }

    /**
     * Switches to the results panel, works out accuracy and stars, uploads the score, records
     * profile stats and history, and plays clapping at 2500 points or more, otherwise the boo
     * sound.
     */
    private void submitScoreAndShowGameOverDialog() {
        questionContainer.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.VISIBLE);

        finalScore.setText("Score: " + totalScore);
        // Accuracy is measured against the questions loaded (at most TOTAL_QUESTIONS) and cut to
        // an int. Example: 12 correct of 15 gives 80, the four-star tier.
        int accuracy = (int) ((correctAnswers / (float) questionList.size()) * 100);
        accuracyText.setText("Accuracy: " + accuracy + "%");
        maxStreakText.setText("\ud83d\udd25 Max Streak: " + maxStreak);

        String stars;
        if (accuracy == 100) {
            stars = "\u2b50\u2b50\u2b50\u2b50\u2b50";
        } else if (accuracy >= 80) {
            stars = "\u2b50\u2b50\u2b50\u2b50\u2606";
        } else if (accuracy >= 60) {
            stars = "\u2b50\u2b50\u2b50\u2606\u2606";
        } else if (accuracy >= 40) {
            stars = "\u2b50\u2b50\u2606\u2606\u2606";
        } else {
            stars = "\u2b50\u2606\u2606\u2606\u2606";
        }
        starRatingText.setText(stars);

        // Upload score
        uploadScoreToFirebase();

        // Update player profile stats
        updatePlayerProfile(accuracy, stars);

        // The 2500 threshold applies to the final totalScore, including any ad bonus that arrived
        // before this call.
        playSound(totalScore >= 2500 ? clapSound : failSound);

    }

    /**
     * Static forwarder so code elsewhere in the package can run the results step on a given
     * activity.
     */
    static void submitScoreFor(JFQuizActivity activity) {
        activity.submitScoreAndShowGameOverDialog();
    }

    /**
     * Sends quiz stats, one history entry and achievement checks to ProfileDataManager. It is
     * skipped without a player id. Achievement callbacks are sent to the UI thread before a toast
     * is shown.
     */
    private void updatePlayerProfile(int accuracy, String stars) {
        if (playerId == null || playerId.isEmpty())
            return;

        // 1 only for a five-star (100%) game, and the count is passed on as a yes/no flag for a
        // perfect game.
        int starCount = stars.equals("\u2b50\u2b50\u2b50\u2b50\u2b50") ? 1 : 0;

        // Update quiz stats
        ProfileDataManager.updateQuizStats(playerId, totalScore, correctAnswers,
                questionList.size(), isTimeBased, maxStreak, starCount > 0);

        // Add to game history
        String gameId = playerId + "_" + System.currentTimeMillis();
        // Each filled star is one char, so removing the hollow stars leaves the star count.
        // Example: 80% gives "⭐⭐⭐⭐☆", which becomes 4.
        int starsEarned = stars.replace("\u2606", "").length();
        long endTime = System.currentTimeMillis();
        // Whole seconds from mode selection to now, including time spent in the rewarded-ad
        // dialog.
        int timeSpent = gameStartTime > 0 ? (int) ((endTime - gameStartTime) / 1000) : 0;

        GameHistory game = new GameHistory(
                gameId,
                "quiz",
                totalScore,
                isTimeBased ? "time_based" : "no_time",
                correctAnswers,
                questionList.size(),
                System.currentTimeMillis(),
                timeSpent,
                starsEarned,
                maxStreak
        );
        ProfileDataManager.addGameToHistory(playerId, game);

        // Check for achievements
        ProfileDataManager.AchievementCallback achievementCallback = new ProfileDataManager.AchievementCallback() {
            @Override
            public void onAchievementUnlocked(String achievementId, String achievementName) {
                // runOnUiThread puts the toast work on the main thread, wherever
                // ProfileDataManager calls back from.
                runOnUiThread(new MultiTargetRunnable(0, JFQuizActivity.this, achievementName));
            }
        };
        ProfileDataManager.checkAndAwardAchievements(playerId, achievementCallback);

        // Check for weekly/monthly warrior achievements
        ProfileDataManager.checkWeeklyWarriorAchievement(playerId, nameKey, achievementCallback);
        ProfileDataManager.checkMonthlyLegendAchievement(playerId, nameKey, achievementCallback);
    }

    /**
     * Long toast naming the unlocked achievement.
     */
    private void showAchievementToast(String achievementName) {
        Toast.makeText(this, "\ud83c\udfc6 Achievement Unlocked: " + achievementName, Toast.LENGTH_LONG).show();
    }

    /**
     * Static forwarder that lets other classes in the package reach the private toast method.
     */
    static void showAchievementToast(JFQuizActivity activity, String achievementName) {
        activity.showAchievementToast(achievementName);
    }

    /**
     * Shown only from streak 3 upward, with labels at 3, 6 and 10. Streaks below 3 hide the view.
     */
    private void updateStreakDisplay() {
        if (currentStreak >= 3) {
            streakText.setVisibility(View.VISIBLE);
            String streakMsg = "\ud83d\udd25 Streak: " + currentStreak;

            if (currentStreak >= 10) {
                streakMsg = streakMsg + " GODLIKE!";
            } else if (currentStreak >= 6) {
                streakMsg = streakMsg + " ON FIRE!";
            } else if (currentStreak >= 3) {
                streakMsg = streakMsg + " Heating Up!";
            }

            streakText.setText(streakMsg);
        } else {
            streakText.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped until a name exists. The auth photo URL is included only when the "show photo on
     * leaderboard" preference is on (default on). The toast is shown right after the upload call
     * is made.
     */
    private void uploadScoreToFirebase() {
        if (playerName == null || playerName.isEmpty())
            return;

        SharedPreferences prefs = getSharedPreferences("jf_settings", MODE_PRIVATE);
        boolean showPhoto = prefs.getBoolean("show_photo_on_leaderboard", true);
        String photoUrl = showPhoto ? prefs.getString("auth_photo_url", null) : null;

        FirebaseUtils.updateQuizPlayerScore(playerId, playerName, nameKey, totalScore, photoUrl);
        Toast.makeText(this, "Score updated to leaderboard!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recreate ad banner for the new configuration
        setupAds();
    }

    /**
     * Order matters: preferences are read before setTheme and before super.onCreate, the player id
     * before any name or presence use, and the database before loadQuestions. A cached name skips
     * the name dialog. An empty question list closes the activity instead of showing any dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        readPreference();
        if (isDarkTheme == 1)
            setTheme(R.style.GameTheme_Dark);
        else
            setTheme(R.style.GameTheme);
        EdgeToEdge.enable(this, this);
        super.onCreate(savedInstanceState);

        ensurePlayerId();

        setContentView(R.layout.activity_jf_quiz);

        initializeViews();
        setupEdgeToEdge();
        setupAds();

        database = JFdb.getInstance(this).getDatabase();
        initializeSounds();
        loadQuestions();
        setupClickListeners();
        setupBackPressHandler();
        // On first run playerName is still null here, so presence starts without a name until
        // submitPlayerName rebuilds it.
        setupGamePresence();

        // If name is already cached, show the player count
        if (playerName != null && !playerName.isEmpty()) {
            // Setup player count listener
            showOnlinePlayersCount();
        }

        if (questionList == null || questionList.isEmpty()) {
            Toast.makeText(this, "Failed to load questions", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Check if player name is already stored in SharedPreferences
            if (playerName != null && !playerName.isEmpty()) {
                showGameModeDialog();
            } else {
                showPlayerNameDialog();
            }
        }

        // Runs even when questions failed and finish was called, since finish only schedules the
        // close.
        loadInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quiz_menu, menu);
        return true;
    }

    /**
     * Releases everything this screen owns: timer, sound pool, drum player, banner, database
     * handle, open dialogs and the presence listener. Each field is nulled after release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (questionTimer != null) {
            questionTimer.cancel();
            questionTimer = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        // Release countdown MediaPlayer
        if (countdownPlayer != null) {
            if (countdownPlayer.isPlaying()) {
                countdownPlayer.stop();
            }
            countdownPlayer.release();
            countdownPlayer = null;
        }

        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }

        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }

        if (database != null) {
            database.close();
            database = null;
        }

        if (playerNameDialog != null && playerNameDialog.isShowing()) {
            playerNameDialog.dismiss();
            playerNameDialog = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Leaves the game and stops listening to the player count, so the presence helper no
        // longer refers to this activity.
        if (gamePresenceHelper != null) {
            gamePresenceHelper.leaveGame();
            gamePresenceHelper.stopListening();
            gamePresenceHelper = null;
        }
    }

    /**
     * The up arrow follows the same rule as the back handler. The restart item only opens a
     * confirmation dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (gameStarted && currentQuestion < questionList.size()) {
                showExitConfirmationDialog();
            } else {
                if (hasGameFinished) {
                    showInterstitialAdIfAvailable();
                }
                finish();
            }
            return true;
        }

        if (item.getItemId() == R.id.action_restart) {
            showRestartConfirmationDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the player as out of the game while the screen is hidden. onResume enters again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        if (gamePresenceHelper != null) {
            gamePresenceHelper.leaveGame();
        }
    }

    /**
     * Destroys the banner if the user became ad-free while away, and re-enters presence only once
     * a name exists.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AdUtils.isAdFree(this)) {
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            View adContainer = findViewById(R.id.adContainer);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }

        if (mAdView != null) {
            mAdView.resume();
        }
        if (gamePresenceHelper != null && playerName != null && !playerName.isEmpty()) {
            gamePresenceHelper.enterGame();
        }
    }

    /**
     * One quiz item: cleaned question text, answer, four shuffled options, and the answer's
     * position in them.
     */
    public static class QuizQuestion {
        String question;
        String correctAnswer;
        List<String> options;
        int correctIndex;

        public QuizQuestion(String question, String correctAnswer, List<String> options) {
            this.question = question;
            this.correctAnswer = correctAnswer;
            this.options = options;

            // Find correct index
            for (int i = 0; i < options.size(); i++) {
                // Options come from generateOptions, which puts the answer in the list, so a match
                // is found. Without one, correctIndex would stay at its default of 0.
                if (options.get(i).equals(correctAnswer)) {
                    this.correctIndex = i;
                    break;
                }
            }
        }
    }
}
