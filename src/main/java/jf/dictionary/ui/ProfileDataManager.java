/*
 * Static helpers that read and write a player's node under player_profiles in Firebase Realtime
 * Database: creating the profile, fetching it with a lock check, per-game statistics, a capped
 * recent-games list and achievement awards. Every database access is asynchronous, so results
 * reach callers only through the nested callback interfaces, and writes that report no result end
 * in Firebase completion listeners. Statistics change inside transactions, so results from several
 * devices add up instead of overwriting each other. Achievements are worked out from stored
 * statistics and leaderboards, and each is stored as a true flag under achievements/<key>.
 */
package jf.dictionary.ui;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import util.TextHelper;
import jf.dictionary.models.GameHistory;
import jf.dictionary.models.GameStats;
import jf.dictionary.models.PlayerProfile;
import jf.dictionary.models.QuizStats;
import jf.dictionary.models.ScrambleStats;
import jf.dictionary.models.WordConnectStats;
import jf.dictionary.models.WordSearchStats;

/**
 * Holds no instance state: every member is static, and the nested listener classes carry the
 * values each asynchronous step needs.
 */
public class ProfileDataManager {

    private static final String TAG = "ProfileDataManager";
    /**
     * Upper bound on the entries kept under recent_games. handleHistoryWrite trims to this after
     * each successful write, and it reads a window 10 entries larger.
     */
    private static final int MAX_RECENT_GAMES = 20;

    /**
     * Stores one game under recent_games, keyed by the game's own id. A second game with the same
     * id replaces the first instead of adding an entry. The completion listener gets the gameId
     * and the recent_games reference, which are the inputs onHistoryWriteComplete takes.
     */
    public static void addGameToHistory(String playerId, GameHistory g) {
        DatabaseReference ref = FirebaseHelper.getAuthenticatedInstance()
                .getReference("player_profiles/" + playerId + "/recent_games");
        String gameId = g.getGameId();
        DatabaseReference gameRef = ref.child(gameId);
        Map m = g.toMap();
        gameRef.setValue(m).addOnCompleteListener(new ProfileTaskListener(gameId, ref));
    }

    /**
     * Public entry point for a finished history write. It forwards to handleHistoryWrite with the
     * arguments reordered, and the trim runs only when the write succeeded.
     */
    public static void onHistoryWriteComplete(DatabaseReference ref, String gameId, Task task) {
        handleHistoryWrite(gameId, ref, task);
    }

    /**
     * Awards grand_master only when all ten listed achievements are already true in the given map.
     * The first missing one returns without any write. The decision rests only on the map passed
     * in, and nothing is read again from the database.
     */
    private static void checkGrandMaster(DatabaseReference profileRef,
                                         Map<String, Object> unlockedAchievements, AchievementCallback callback) {
        String[] requiredAchievements = {
                "quiz_master", "scramble_pro", "speed_demon", "perfectionist",
                "century_club", "weekly_warrior", "monthly_legend",
                "word_hunter", "word_connector", "puzzle_prodigy"
        };

        for (String achievement : requiredAchievements) {
            // A missing key or any non-Boolean value counts as locked, so only a stored true
            // passes.
            if (!isAchievementUnlocked(unlockedAchievements, achievement)) {
                return;
            }
        }

        if (!isAchievementUnlocked(unlockedAchievements, "grand_master")) {
            // Writes just this one child, and a repeated write stores the same true value. The
            // callback fires at once, without waiting for the write to finish.
            profileRef.child("achievements/grand_master").setValue(true);
            if (callback != null) {
                callback.onAchievementUnlocked("grand_master", "Grand Master");
            }
        }
    }

    /**
     * Public wrapper used by AchievementCheckListener; it adds no checks of its own.
     */
    public static void checkGrandMasterAchievement(DatabaseReference profileRef,
                                                   Map<String, Object> achievements, AchievementCallback callback) {
        checkGrandMaster(profileRef, achievements, callback);
    }

    /**
     * Reads the whole profile node once and hands it to AchievementCheckListener, which compares
     * the stored statistics against fixed thresholds and writes any newly earned flags. The
     * callback may fire zero, one or several times, once per new award. It is never told when the
     * check is over.
     */
    public static void checkAndAwardAchievements(String playerId, AchievementCallback callback) {
        DatabaseReference ref = FirebaseHelper.getAuthenticatedInstance().getReference("player_profiles/" + playerId);
        ref.addListenerForSingleValueEvent(new AchievementCheckListener(callback, ref));
    }

    /**
     * Awards achievementKey when nameKey is the key of the highest-scoring child at
     * leaderboardPath. The query orders children by their total_score value and keeps only the
     * last one, which is the largest. When scores tie, Firebase breaks the tie by key order, and
     * children without total_score sort first.
     */
    private static void checkLeaderboardPosition(String leaderboardPath, String nameKey, String playerId,
                                                         String achievementKey, String achievementName, AchievementCallback callback) {
        DatabaseReference ref = FirebaseHelper.getAuthenticatedInstance().getReference(leaderboardPath);
                // Local listener that captures the method's parameters. It runs once because it is
                // registered with addListenerForSingleValueEvent.
                class TopEntryListener implements com.google.firebase.database.ValueEventListener {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        // An empty or missing leaderboard gives nothing to compare, so no award is
                        // made.
                        if (snapshot.exists()) {
                            for (com.google.firebase.database.DataSnapshot child : snapshot.getChildren()) {
                                String name = child.getKey();
                                // With limitToLast(1) the loop sees at most one child, so only the
                                // top entry's key is compared with the name key.
                                if (nameKey.equals(name)) {
                            DatabaseReference achievementRef =
                                    FirebaseHelper.getAuthenticatedInstance().getReference("player_profiles/" + playerId + "/achievements/" + achievementKey);
                                    // Second read. The flag is checked before writing, so the
                                    // callback fires only for a player who does not hold it yet.
                                    class AchievementFlagListener implements com.google.firebase.database.ValueEventListener {
                                        @Override
                                        public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                                            Boolean achieved = snapshot.getValue(Boolean.class);
                                            // Null covers a flag that was never written; a stored
                                            // false is also treated as not earned.
                                            if (achieved == null || !achieved) {
                                                achievementRef.setValue(true);
                                                if (callback != null) {
                                                    callback.onAchievementUnlocked(achievementKey, achievementName);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(com.google.firebase.database.DatabaseError error) {
                                            // A failed flag read only builds the exception: no
                                            // flag is written and the callback is not called.
                                            error.toException();
                                        }
                                    }
                                    achievementRef.addListenerForSingleValueEvent(new AchievementFlagListener());
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                        error.toException();
                    }
                }
        ref.orderByChild("total_score").limitToLast(1)
                .addListenerForSingleValueEvent(new TopEntryListener());
    }

    /**
     * Checks the previous month's four leaderboards (quiz, the plain leaderboard path, word search
     * and word connect). It awards monthly_legend if the player tops any one of them.
     */
    public static void checkMonthlyLegendAchievement(String playerId, String nameKey, AchievementCallback callback) {
        // Null or empty ids end the check before any date test or database read; an empty name key
        // could never equal a Firebase child key.
        if (playerId == null || playerId.isEmpty() || nameKey == null || nameKey.isEmpty()) {
            return;
        }

        // Only evaluated on the first day of a month, against last month's leaderboards.
        Calendar now = Calendar.getInstance();
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        if (dayOfMonth != 1) {
            return;
        }

        // Each of the four calls reads and writes the same achievement flag on its own. They run
        // side by side, and their results arrive in no set order.
        String lastMonthKey = getPreviousMonthKey();
        checkLeaderboardPosition(TextHelper.concatStrings("quiz_leaderboard/monthly/", lastMonthKey), nameKey,
                playerId, "monthly_legend", "Monthly Legend", callback);
        checkLeaderboardPosition(TextHelper.concatStrings("leaderboard/monthly/", lastMonthKey), nameKey,
                playerId, "monthly_legend", "Monthly Legend", callback);
        checkLeaderboardPosition(TextHelper.concatStrings("wordsearch_leaderboard/monthly/", lastMonthKey), nameKey,
                playerId, "monthly_legend", "Monthly Legend", callback);
        checkLeaderboardPosition(TextHelper.concatStrings("wordconnect_leaderboard/monthly/", lastMonthKey), nameKey,
                playerId, "monthly_legend", "Monthly Legend", callback);
    }

    /**
     * Same flow as checkMonthlyLegendAchievement, but with the weekly leaderboards and the
     * weekly_warrior flag.
     */
    public static void checkWeeklyWarriorAchievement(String playerId, String nameKey, AchievementCallback callback) {
        if (playerId == null || playerId.isEmpty() || nameKey == null || nameKey.isEmpty()) {
            return;
        }

        // Only evaluated on Sundays, against last week's leaderboards.
        Calendar now = Calendar.getInstance();
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        // The day comes from Calendar.getInstance, so it uses the device's default time zone; on
        // any other day no reads are made.
        if (dayOfWeek != Calendar.SUNDAY) {
            return;
        }

        // The key names the week that held the day seven days ago, formatted with a zero-padded
        // week such as W05.
        String lastWeekKey = getPreviousWeekKey();
        checkLeaderboardPosition(TextHelper.concatStrings("quiz_leaderboard/weekly/", lastWeekKey), nameKey,
                playerId, "weekly_warrior", "Weekly Warrior", callback);
        checkLeaderboardPosition(TextHelper.concatStrings("leaderboard/weekly/", lastWeekKey), nameKey,
                playerId, "weekly_warrior", "Weekly Warrior", callback);
        checkLeaderboardPosition(TextHelper.concatStrings("wordsearch_leaderboard/weekly/", lastWeekKey), nameKey,
                playerId, "weekly_warrior", "Weekly Warrior", callback);
        checkLeaderboardPosition(TextHelper.concatStrings("wordconnect_leaderboard/weekly/", lastWeekKey), nameKey,
                playerId, "weekly_warrior", "Weekly Warrior", callback);
    }

    /**
     * Missing keys, null values and types other than Long or Integer all read as 0.
     */
    public static int getIntOrZero(Map map, String key) {
        return getIntFromMap(map, key, 0);
    }

    /**
     * Public form of isAchievementUnlocked: a key is held only when its stored value is Boolean
     * true.
     */
    public static boolean hasAchievement(Map map, String key) {
        return isAchievementUnlocked(map, key);
    }

        /**
         * Reads the full profile node once, recent_games included. Parsing and the callback are
         * left to ProfileFetchListener, which reports through onSuccess or onError.
         */
        public static void fetchPlayerProfile(String playerId, ProfileCallback callback) {
        DatabaseReference ref = FirebaseHelper.getAuthenticatedInstance().getReference("player_profiles/" + playerId);
        ref.addListenerForSingleValueEvent(new ProfileFetchListener(callback, playerId));
    }

    /**
     * Fetches a profile for display and honours the owner's lock only when the viewer is someone
     * else. The callback must not be null, because even the empty-id path calls it.
     */
    public static void fetchPlayerProfileForViewing(String playerId, String localPlayerId, ProfileViewCallback callback) {
        if (playerId == null || playerId.isEmpty()) {
            callback.onError("Player ID is required");
            return;
        }

        // A null localPlayerId never equals playerId, so that case takes the lock-check path
        // below.
        if (playerId.equals(localPlayerId)) {
            // Adapts ProfileCallback to ProfileViewCallback. onProfileLocked is not used on this
            // path.
            class OwnProfileCallback implements ProfileCallback {
                @Override
                public void onSuccess(PlayerProfile profile) {
                    callback.onSuccess(profile);
                }

                @Override
                public void onError(String error) {
                    callback.onError(error);
                }
            }
            fetchPlayerProfile(playerId, new OwnProfileCallback());
            return;
        }

        // Runs only after the lock flag has been read. A locked profile is reported without the
        // profile itself ever being read.
        class LockStatusCallback implements ProfileLockedCallback {
            @Override
            public void onResult(boolean isLocked) {
                if (isLocked) {
                    callback.onProfileLocked();
                    return;
                }

                // Second read, reached only for an unlocked profile; it forwards the result
                // unchanged.
                class VisibleProfileCallback implements ProfileCallback {
                    @Override
                    public void onSuccess(PlayerProfile profile) {
                        callback.onSuccess(profile);
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }
                }
                fetchPlayerProfile(playerId, new VisibleProfileCallback());
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        }
        // Errors from the lock read reach callback.onError through LockStatusCallback.
        isProfileLocked(playerId, new LockStatusCallback());
    }

    /**
     * Builds the key for the current month: year, hyphen, two-digit month. Calendar.MONTH counts
     * from zero, hence the +1, so the fourth month becomes 04.
     */
    private static String getCurrentMonthKey() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        return String.format(Locale.US, "%d-%02d", year, month);
    }

    /**
     * getWeekYear gives the year the week belongs to, which can differ from the calendar year
     * around the turn of the year. Pairing it with WEEK_OF_YEAR files a late-December day that
     * falls in week 1 under the following year. Week numbering follows the default locale's first
     * day of the week.
     */
    private static String getCurrentWeekKey() {
        Calendar now = Calendar.getInstance();
        int year = now.getWeekYear();
        int week = now.get(Calendar.WEEK_OF_YEAR);
        // Locale.US keeps the digits ASCII whatever the device locale is, and %02d pads the week,
        // so week 7 becomes W07.
        return String.format(Locale.US, "%d-W%02d", year, week);
    }

    /**
     * Firebase returns whole numbers as Long, so that branch is the usual one. intValue keeps the
     * low 32 bits, so a stored value above Integer.MAX_VALUE wraps. Doubles, strings, null and
     * absent keys all return defaultValue, and source itself must not be null.
     */
    private static int getIntFromMap(Map<String, Object> source, String key, int defaultValue) {
        Object value = source.get(key);
        if (value instanceof Long) {
            return ((Long) value).intValue();
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return defaultValue;
    }

    /**
     * Calendar.add moves back one month with rollover, so in the first month of a year this gives
     * month 12 of the previous year. The day is clamped if needed, which does not change the key.
     */
    private static String getPreviousMonthKey() {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        int year = lastMonth.get(Calendar.YEAR);
        int month = lastMonth.get(Calendar.MONTH) + 1;
        return String.format(Locale.US, "%d-%02d", year, month);
    }

    /**
     * Stepping back seven days lands in the previous week whatever today is. The year comes from
     * getWeekYear, for the same reason as in getCurrentWeekKey.
     */
    private static String getPreviousWeekKey() {
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_YEAR, -7);
        int year = lastWeek.getWeekYear();
        int week = lastWeek.get(Calendar.WEEK_OF_YEAR);
        return String.format(Locale.US, "%d-W%02d", year, week);
    }

    /**
     * Creates basic_info and default statistics for a new player; a profile that already has
     * basic_info is left alone. ProfileInitListener holds the name and key because the write
     * happens only after the read returns.
     */
    public static void initializeProfile(String playerId, String playerName, String nameKey) {
        DatabaseReference profileRef = FirebaseHelper.getAuthenticatedInstance().getReference("player_profiles/" + playerId);
        profileRef.addListenerForSingleValueEvent(new ProfileInitListener(playerId, playerName, nameKey, profileRef));
    }

    /**
     * Only a stored Boolean true unlocks an achievement; the achievements map must not be null.
     */
    private static boolean isAchievementUnlocked(Map<String, Object> achievements, String key) {
        Object value = achievements.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * Reads just the profile_locked flag instead of the whole profile. A missing value or any
     * value that is not true is reported as unlocked.
     */
    public static void isProfileLocked(String playerId, ProfileLockedCallback callback) {
        if (playerId == null || playerId.isEmpty()) {
            callback.onError("Player ID is required");
            return;
        }

        DatabaseReference ref = FirebaseHelper.getAuthenticatedInstance()
                .getReference("player_profiles/" + playerId + "/basic_info/profile_locked");
        class LockReadListener implements com.google.firebase.database.ValueEventListener {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                Boolean isLocked = snapshot.getValue(Boolean.class);
                callback.onResult(isLocked != null && isLocked);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                // A cancelled read, such as a permission denial, goes to onError with Firebase's
                // message, and onResult is not called.
                error.toException();
                callback.onError(error.getMessage());
            }
        }
        ref.addListenerForSingleValueEvent(new LockReadListener());
    }

    /**
     * After a successful add, reads the newest 30 entries by timestamp and deletes the oldest ones
     * beyond 20. Because only 30 entries are read, one pass removes at most 10. A failed write
     * skips trimming.
     */
    private static void handleHistoryWrite(String gameId, DatabaseReference ref, Task task) {
        if (task.isSuccessful()) {
            // Trim the history down to the newest MAX_RECENT_GAMES entries, oldest first.
                    class HistoryTrimListener implements com.google.firebase.database.ValueEventListener {
                        @Override
                        public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                            // Example: 23 entries read gives toRemove 3. The first three children,
                            // with the smallest timestamps, are removed, and the loop returns at
                            // the fourth.
                            long count = snapshot.getChildrenCount();
                            if (count > MAX_RECENT_GAMES) {
                                int toRemove = (int) (count - MAX_RECENT_GAMES);
                                int removed = 0;
                                // Children of an orderByChild query come in ascending timestamp
                                // order, so deleting from the front removes the oldest entries.
                                for (com.google.firebase.database.DataSnapshot child : snapshot.getChildren()) {
                                    if (removed < toRemove) {
                                        // Each removal is its own asynchronous delete, sent
                                        // without waiting for the one before.
                                        child.getRef().removeValue();
                                        removed++;
                                    } else {
                                        return;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(com.google.firebase.database.DatabaseError error) {
                            error.toException();
                        }
                    }
            // Reading 10 more than the cap bounds the snapshot's size. Entries older than the
            // newest 30 fall outside it.
            ref.orderByChild("timestamp").limitToLast(MAX_RECENT_GAMES + 10)
                    .addListenerForSingleValueEvent(new HistoryTrimListener());
        } else {
            task.getException();
        }
    }

    /**
     * Writes only the lock flag. onSuccess receives null instead of a profile, so callers must not
     * dereference it. A null callback is allowed on every path.
     */
    public static void updateProfileLockStatus(String playerId, boolean isLocked, ProfileCallback callback) {
        if (playerId == null || playerId.isEmpty()) {
            if (callback != null) {
                callback.onError("Player ID is required");
            }
            return;
        }

        DatabaseReference visibilityRef = FirebaseHelper.getAuthenticatedInstance().getReference("player_profiles/" + playerId + "/basic_info/profile_locked");
        // A failure reports a fixed message, not Firebase's exception text.
        visibilityRef.setValue(isLocked).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } else {
                task.getException();
                if (callback != null) {
                    callback.onError("Failed to update profile lock status");
                }
            }
        });
    }

    /**
     * Adds one finished quiz to quiz_stats inside a transaction, so concurrent results are merged
     * by retries instead of lost. Firebase may run doTransaction more than once, and the first run
     * can see null before the server value is known. The handler therefore computes only from
     * mutableData and the captured arguments, passing whatever it sees to QuizStats.fromMap.
     */
    public static void updateQuizStats(String playerId, int scoreIncrement, int correctAnswers, int totalQuestions, boolean isTimeBased, int streak, boolean isFiveStar) {
        DatabaseReference statsRef = FirebaseHelper.getAuthenticatedInstance().getReference("player_profiles/" + playerId + "/quiz_stats");
        class QuizStatsTransaction implements Transaction.Handler {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Map rawData = (Map) mutableData.getValue();
                QuizStats stats = QuizStats.fromMap(rawData);
                stats.setTotalGames(stats.getTotalGames() + 1);
                // scoreIncrement is the score of this one game: it is added to the total and also
                // compared with the best single-game score.
                stats.setTotalScore(stats.getTotalScore() + scoreIncrement);

                if (scoreIncrement > stats.getHighestScore()) {
                    stats.setHighestScore(scoreIncrement);
                }

                // A game with no questions also counts as perfect, since 0 equals 0.
                if (correctAnswers == totalQuestions) {
                    stats.setPerfectScores(stats.getPerfectScores() + 1);
                }
                if (isTimeBased) {
                    stats.setTimeBasedGames(stats.getTimeBasedGames() + 1);
                } else {
                    stats.setNoTimeGames(stats.getNoTimeGames() + 1);
                }

                stats.setTotalCorrect(stats.getTotalCorrect() + correctAnswers);
                stats.setTotalQuestions(stats.getTotalQuestions() + totalQuestions);
                // Rates are recomputed from the running totals rather than averaged per game.
                // Example: 45 correct out of 50 questions gives 90.0, and a total score of 300
                // over 4 games gives an average of 75.0.
                stats.setAccuracyRate((double) stats.getTotalCorrect() / (double) stats.getTotalQuestions() * 100.0);
                stats.setAverageScore((double) stats.getTotalScore() / (double) stats.getTotalGames());

                // max_streak keeps the longest streak ever reported; a shorter streak leaves it
                // unchanged.
                if (streak > stats.getMaxStreak()) {
                    stats.setMaxStreak(streak);
                }

                // The five-star count exists only for the quiz, and the perfectionist achievement
                // reads it.
                if (isFiveStar) {
                    stats.setFiveStarGames(stats.getFiveStarGames() + 1);
                }

                Map newValue = stats.toMap();
                // setValue replaces the whole quiz_stats node with the model's map, so only the
                // keys that QuizStats.toMap emits remain.
                mutableData.setValue(newValue);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                if (error != null) {
                    error.toException();
                }
            }
        }
        statsRef.runTransaction(new QuizStatsTransaction());
    }

    /**
     * Same update as updateQuizStats, applied to scramble_stats and without the five-star count.
     * ScrambleStats.fromMap builds the stats, which are handled through the GameStats type.
     */
    public static void updateScrambleStats(String playerId, int scoreIncrement, int correctAnswers, int totalQuestions, boolean isTimeBased, int streak) {
        DatabaseReference statsRef = FirebaseHelper.getAuthenticatedInstance().getReference("player_profiles/" + playerId + "/scramble_stats");
        class ScrambleStatsTransaction implements Transaction.Handler {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Map rawData = (Map) mutableData.getValue();
                GameStats stats = ScrambleStats.fromMap(rawData);
                stats.setTotalGames(stats.getTotalGames() + 1);
                stats.setTotalScore(stats.getTotalScore() + scoreIncrement);

                if (scoreIncrement > stats.getHighestScore()) {
                    stats.setHighestScore(scoreIncrement);
                }

                // Here perfect means every question answered correctly; scramble_pro is awarded
                // after five such games.
                if (correctAnswers == totalQuestions) {
                    stats.setPerfectScores(stats.getPerfectScores() + 1);
                }
                if (isTimeBased) {
                    stats.setTimeBasedGames(stats.getTimeBasedGames() + 1);
                } else {
                    stats.setNoTimeGames(stats.getNoTimeGames() + 1);
                }

                stats.setTotalCorrect(stats.getTotalCorrect() + correctAnswers);
                stats.setTotalQuestions(stats.getTotalQuestions() + totalQuestions);
                stats.setAccuracyRate((double) stats.getTotalCorrect() / (double) stats.getTotalQuestions() * 100.0);
                stats.setAverageScore((double) stats.getTotalScore() / (double) stats.getTotalGames());

                if (streak > stats.getMaxStreak()) {
                    stats.setMaxStreak(streak);
                }

                mutableData.setValue(stats.toMap());
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                if (error != null) {
                    error.toException();
                }
            }
        }
        statsRef.runTransaction(new ScrambleStatsTransaction());
    }

    /**
     * wordsFound and totalWords feed accuracy, while wordsFoundCount feeds total_words_discovered
     * and puzzlesCompleted feeds total_puzzles_completed.
     */
    public static void updateWordConnectStats(String playerId, int scoreIncrement, int wordsFound, int totalWords,
                                              boolean isTimeBased, int streak, int wordsFoundCount, int puzzlesCompleted, boolean allWordsFound) {
        // Works on the raw map instead of a model class, so every stored key must appear in the
        // put list below. getIntOrZero supplies 0 when the node or a key is missing.
        DatabaseReference statsRef = FirebaseHelper.getAuthenticatedInstance().getReference("player_profiles/" + playerId + "/wordconnect_stats");
        class WordConnectStatsTransaction implements Transaction.Handler {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Map<String, Object> stats = (Map) mutableData.getValue();
                // Null covers both a new player and a first transaction run made before Firebase
                // knows the server value.
                if (stats == null) {
                    stats = new HashMap();
                }

                // This game's counts are added here. The record fields are read unchanged and
                // raised by the checks below.
                int totalGames = getIntOrZero(stats, "total_games") + 1;
                int totalScore = getIntOrZero(stats, "total_score") + scoreIncrement;
                int highestScore = getIntOrZero(stats, "highest_score");
                int perfectScores = getIntOrZero(stats, "perfect_scores");
                int timeBasedGames = getIntOrZero(stats, "time_based_games");
                int noTimeGames = getIntOrZero(stats, "no_time_games");
                int totalCorrect = getIntOrZero(stats, "total_correct") + wordsFound;
                int totalQuestions = getIntOrZero(stats, "total_questions") + totalWords;
                int maxStreakRecord = getIntOrZero(stats, "max_streak");
                int totalPuzzlesCompleted = getIntOrZero(stats, "total_puzzles_completed") + puzzlesCompleted;
                int totalWordsDiscovered = getIntOrZero(stats, "total_words_discovered") + wordsFoundCount;

                if (scoreIncrement > highestScore) {
                    highestScore = scoreIncrement;
                }
                // The perfect-score count rises only on allWordsFound, not on wordsFound ==
                // totalWords.
                if (allWordsFound) {
                    perfectScores++;
                }
                if (isTimeBased) {
                    timeBasedGames++;
                } else {
                    noTimeGames++;
                }
                if (streak > maxStreakRecord) {
                    maxStreakRecord = streak;
                }

                // The >0 guards give 0.0 instead of dividing by zero on an empty record.
                // totalGames is at least 1 here, so only the accuracy guard can trigger, when no
                // words have ever been counted.
                double accuracyRate = totalQuestions > 0 ? (double) totalCorrect / (double) totalQuestions * 100.0 : 0.0;
                double averageScore = totalGames > 0 ? (double) totalScore / (double) totalGames : 0.0;
                // Example: 180 words discovered over 12 games gives 15.0. The divisor is total
                // games, not total_puzzles_completed.
                double averageWordsPerPuzzle = totalGames > 0 ? (double) totalWordsDiscovered / (double) totalGames : 0.0;

                // The node is rebuilt from scratch, so setValue removes any key that is not put
                // here.
                HashMap newStats = new HashMap();
                newStats.put("total_games", totalGames);
                newStats.put("total_score", totalScore);
                newStats.put("highest_score", highestScore);
                newStats.put("perfect_scores", perfectScores);
                newStats.put("average_score", averageScore);
                newStats.put("time_based_games", timeBasedGames);
                newStats.put("no_time_games", noTimeGames);
                newStats.put("total_correct", totalCorrect);
                newStats.put("total_questions", totalQuestions);
                newStats.put("accuracy_rate", accuracyRate);
                newStats.put("max_streak", maxStreakRecord);
                newStats.put("total_puzzles_completed", totalPuzzlesCompleted);
                newStats.put("total_words_discovered", totalWordsDiscovered);
                newStats.put("average_words_per_puzzle", averageWordsPerPuzzle);

                mutableData.setValue(newStats);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                if (error != null) {
                    error.toException();
                }
            }
        }
        statsRef.runTransaction(new WordConnectStatsTransaction());
    }

    public static void updateWordSearchStats(String playerId, int scoreIncrement, int wordsFound, int totalWords,
                                             boolean isTimeBased, int streak, int wordsFoundCount) {
        // Same shape as updateWordConnectStats, applied to wordsearch_stats and keyed on
        // total_words_found, with no puzzle count or per-puzzle average.
        DatabaseReference statsRef = FirebaseHelper.getAuthenticatedInstance().getReference("player_profiles/" + playerId + "/wordsearch_stats");
        class WordSearchStatsTransaction implements Transaction.Handler {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Map<String, Object> stats = (Map) mutableData.getValue();
                if (stats == null) {
                    stats = new HashMap();
                }

                int totalGames = getIntOrZero(stats, "total_games") + 1;
                int totalScore = getIntOrZero(stats, "total_score") + scoreIncrement;
                int highestScore = getIntOrZero(stats, "highest_score");
                int perfectScores = getIntOrZero(stats, "perfect_scores");
                int timeBasedGames = getIntOrZero(stats, "time_based_games");
                int noTimeGames = getIntOrZero(stats, "no_time_games");
                int totalCorrect = getIntOrZero(stats, "total_correct") + wordsFound;
                int totalQuestions = getIntOrZero(stats, "total_questions") + totalWords;
                int maxStreakRecord = getIntOrZero(stats, "max_streak");
                // total_words_found drives the word_hunter achievement, which needs 1000.
                int existingWordsFound = getIntOrZero(stats, "total_words_found");
                int totalWordsFound = existingWordsFound + wordsFoundCount;

                if (scoreIncrement > highestScore) {
                    highestScore = scoreIncrement;
                }
                // Perfection here means wordsFound equals totalWords, so a game with zero words to
                // find also counts.
                if (wordsFound == totalWords) {
                    perfectScores++;
                }
                if (isTimeBased) {
                    timeBasedGames++;
                } else {
                    noTimeGames++;
                }
                if (streak > maxStreakRecord) {
                    maxStreakRecord = streak;
                }

                double accuracyRate = totalQuestions > 0 ? (double) totalCorrect / (double) totalQuestions * 100.0 : 0.0;
                double averageScore = totalGames > 0 ? (double) totalScore / (double) totalGames : 0.0;

                // Rebuilt map: any key absent from this list is dropped from wordsearch_stats on
                // write.
                HashMap newStats = new HashMap();
                newStats.put("total_games", totalGames);
                newStats.put("total_score", totalScore);
                newStats.put("highest_score", highestScore);
                newStats.put("perfect_scores", perfectScores);
                newStats.put("average_score", averageScore);
                newStats.put("time_based_games", timeBasedGames);
                newStats.put("no_time_games", noTimeGames);
                newStats.put("total_correct", totalCorrect);
                newStats.put("total_questions", totalQuestions);
                newStats.put("accuracy_rate", accuracyRate);
                newStats.put("max_streak", maxStreakRecord);
                newStats.put("total_words_found", totalWordsFound);

                mutableData.setValue(newStats);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                if (error != null) {
                    error.toException();
                }
            }
        }
        statsRef.runTransaction(new WordSearchStatsTransaction());
    }

    /**
     * Called once per award, with the stored key and a display name. Calls come from inside
     * Firebase listeners.
     */
    public interface AchievementCallback {
        void onAchievementUnlocked(String achievementKey, String achievementName);
    }

    /**
     * Used by the profile fetches and by updateProfileLockStatus, which passes null to onSuccess.
     */
    public interface ProfileCallback {
        void onSuccess(PlayerProfile profile);

        void onError(String error);
    }

    /**
     * onResult is true only when profile_locked is stored as Boolean true.
     */
    public interface ProfileLockedCallback {
        void onResult(boolean isLocked);

        void onError(String error);
    }

    /**
     * onProfileLocked is used only when viewing another player's locked profile.
     */
    public interface ProfileViewCallback {
        void onSuccess(PlayerProfile profile);

        void onProfileLocked();

        void onError(String error);
    }

    /**
     * Single-read listener that creates the profile skeleton. It keeps its inputs because the
     * write depends on what the read found.
     */
    static class ProfileInitListener implements ValueEventListener {
        final String playerId;
        final String playerName;
        final String nameKey;
        final DatabaseReference profileRef;

        public ProfileInitListener(String playerId, String playerName, String nameKey, DatabaseReference ref) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.nameKey = nameKey;
            this.profileRef = ref;
        }

        /**
         * Static completion hook that takes the player id and only delegates to
         * handleProfileUpdate.
         */
        public static void onProfileUpdateComplete(String playerId, Task task) {
            handleProfileUpdate(playerId, task);
        }

        /**
         * Success needs no further work. On failure the exception is fetched, but nothing is
         * reported to a caller.
         */
        private static void handleProfileUpdate(String playerId, Task task) {
            if (task.isSuccessful()) {
            } else {
                task.getException();
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            error.toException();
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // basic_info marks a profile as set up. Once it exists, this path never resets stats
            // or achievements.
            if (snapshot.child("basic_info").exists()) {
                return;
            } else {
                // Defaults come from a fresh PlayerProfile stamped with the current time in
                // milliseconds.
                PlayerProfile profile = new PlayerProfile(playerId, playerName, nameKey, System.currentTimeMillis());
                HashMap<String, Object> updates = new HashMap<>();
                updates.put("basic_info", profile.basicInfoToMap());
                // Each existing subtree is written back with its own value, so data stored before
                // basic_info existed survives setup.
                if (snapshot.child("quiz_stats").exists()) {
                    updates.put("quiz_stats", snapshot.child("quiz_stats").getValue());
                } else {
                    updates.put("quiz_stats", profile.getQuizStats().toMap());
                }
                if (snapshot.child("scramble_stats").exists()) {
                    updates.put("scramble_stats", snapshot.child("scramble_stats").getValue());
                } else {
                    updates.put("scramble_stats", profile.getScrambleStats().toMap());
                }
                if (snapshot.child("wordsearch_stats").exists()) {
                    updates.put("wordsearch_stats", snapshot.child("wordsearch_stats").getValue());
                } else {
                    updates.put("wordsearch_stats", profile.getWordSearchStats().toMap());
                }
                if (snapshot.child("wordconnect_stats").exists()) {
                    updates.put("wordconnect_stats", snapshot.child("wordconnect_stats").getValue());
                } else {
                    updates.put("wordconnect_stats", profile.getWordConnectStats().toMap());
                }
                if (snapshot.child("achievements").exists()) {
                    updates.put("achievements", snapshot.child("achievements").getValue());
                } else {
                    updates.put("achievements", profile.getAchievements());
                }
                // updateChildren writes the listed children together and touches no others, so
                // recent_games and other siblings stay as they are.
                Task task = profileRef.updateChildren(updates);
                task.addOnCompleteListener(new TaskDispatcher(playerId, 1));
            }
        }
    }

    /**
     * Checks threshold achievements against a single profile snapshot and batches the new flags
     * into one write.
     */
    static class AchievementCheckListener implements ValueEventListener {
        final ProfileDataManager.AchievementCallback callback;
        final DatabaseReference profileRef;

        public AchievementCheckListener(ProfileDataManager.AchievementCallback callback, DatabaseReference ref) {
            this.callback = callback;
            this.profileRef = ref;
        }

        /**
         * Static completion hook for the batched achievement write; it receives the map that was
         * written.
         */
        public static void onAchievementsUpdateComplete(HashMap map, Task task) {
            handleAchievementsUpdate(map, task);
        }

        private static void handleAchievementsUpdate(Map map, Task task) {
            if (task.isSuccessful()) {
                map.size();
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            error.toException();
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // With no profile there are no stats, so nothing is awarded and the callback is not
            // called.
            if (!snapshot.exists()) {
                return;
            }

            HashMap<String, Object> newAchievements = new HashMap<>();
            // Each stats model is built from its own subtree, which may be null for a game never
            // played. The thresholds below read those models.
            QuizStats quizStats = QuizStats.fromMap((Map) snapshot.child("quiz_stats").getValue());
            GameStats scrambleStats = ScrambleStats.fromMap((Map) snapshot.child("scramble_stats").getValue());
            WordSearchStats wordSearchStats = WordSearchStats.fromMap((Map) snapshot.child("wordsearch_stats").getValue());
            WordConnectStats wordConnectStats = WordConnectStats.fromMap((Map) snapshot.child("wordconnect_stats").getValue());
            Map<String, Object> achievementMap = (Map) snapshot.child("achievements").getValue();
            // An empty map makes every hasAchievement check false, so a profile with no
            // achievements node can earn several thresholds in one pass.
            if (achievementMap == null) {
                achievementMap = new HashMap();
            }

            // Each rule pairs a threshold with a not-yet-held check, so an achievement is reported
            // only while its flag is unset. The callback fires here, before the batched write
            // below has finished.
            if (quizStats.getPerfectScores() >= 10 && !ProfileDataManager.hasAchievement(achievementMap, "quiz_master")) {
                // Keys are paths relative to the profile node, so updateChildren sets single flags
                // without replacing the achievements node.
                newAchievements.put("achievements/quiz_master", true);
                if (callback != null) callback.onAchievementUnlocked("quiz_master", "Quiz Master");
            }

            if (scrambleStats.getPerfectScores() >= 5 && !ProfileDataManager.hasAchievement(achievementMap, "scramble_pro")) {
                newAchievements.put("achievements/scramble_pro", true);
                if (callback != null) callback.onAchievementUnlocked("scramble_pro", "Scramble Pro");
            }

            if (quizStats.getFiveStarGames() >= 5 && !ProfileDataManager.hasAchievement(achievementMap, "perfectionist")) {
                newAchievements.put("achievements/perfectionist", true);
                if (callback != null) callback.onAchievementUnlocked("perfectionist", "Perfectionist");
            }

            if (wordSearchStats.getTotalWordsFound() >= 1000 && !ProfileDataManager.hasAchievement(achievementMap, "word_hunter")) {
                newAchievements.put("achievements/word_hunter", true);
                if (callback != null) callback.onAchievementUnlocked("word_hunter", "Word Hunter");
            }

            if (wordConnectStats.getTotalWordsDiscovered() >= 200 && !ProfileDataManager.hasAchievement(achievementMap, "word_connector")) {
                newAchievements.put("achievements/word_connector", true);
                if (callback != null) callback.onAchievementUnlocked("word_connector", "Word Connector");
            }

            if (wordConnectStats.getTotalPuzzlesCompleted() >= 50 && !ProfileDataManager.hasAchievement(achievementMap, "puzzle_prodigy")) {
                newAchievements.put("achievements/puzzle_prodigy", true);
                if (callback != null) callback.onAchievementUnlocked("puzzle_prodigy", "Puzzle Prodigy");
            }

            // Example: 40 quiz, 30 scramble, 20 word search and 10 word connect games add up to
            // 100, which earns century_club.
            int totalGames = quizStats.getTotalGames() + scrambleStats.getTotalGames()
                    + wordSearchStats.getTotalGames() + wordConnectStats.getTotalGames();
            if (totalGames >= 100 && !ProfileDataManager.hasAchievement(achievementMap, "century_club")) {
                newAchievements.put("achievements/century_club", true);
                if (callback != null) callback.onAchievementUnlocked("century_club", "Century Club");
            }

            if (newAchievements.size() > 0) {
                // Flags written here are not in achievementMap, so grand_master has to wait for a
                // later call of checkAndAwardAchievements.
                profileRef.updateChildren(newAchievements).addOnCompleteListener(new TaskDispatcher(newAchievements, 2));
                return;
            }

            // Grand Master is only checked in a pass that awarded no other achievement.
            ProfileDataManager.checkGrandMasterAchievement(profileRef, achievementMap, callback);
        }
    }

    /**
     * Turns one profile snapshot into a PlayerProfile with its recent games attached.
     */
    static class ProfileFetchListener implements ValueEventListener {
        final ProfileDataManager.ProfileCallback callback;
        final String playerId;

        public ProfileFetchListener(ProfileDataManager.ProfileCallback callback, String playerId) {
            this.callback = callback;
            this.playerId = playerId;
        }

        /**
         * Orders newest first. Example: timestamps 200 and 100 give Long.compare(100, 200) = -1,
         * so the game at 200 sorts before the game at 100.
         */
        public static int compareByTimestampDesc(GameHistory first, GameHistory second) {
            return compareDesc(first, second);
        }

        private static int compareDesc(GameHistory first, GameHistory second) {
            return Long.compare(second.getTimestamp(), first.getTimestamp());
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // A cancelled read reports Firebase's message through onError.
            error.toException();
            callback.onError(error.getMessage());
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // A missing profile node is reported as an error, not as an empty profile.
            if (!snapshot.exists()) {
                callback.onError("Profile not found");
                return;
            }

            try {
                // A missing subtree gives a null map, which is passed on to
                // PlayerProfile.fromFirebaseData as is. A subtree that is not a map throws
                // ClassCastException and lands in the catch.
                Map basicInfoMap = (Map) snapshot.child("basic_info").getValue();
                Map quizStatsMap = (Map) snapshot.child("quiz_stats").getValue();
                Map scrambleStatsMap = (Map) snapshot.child("scramble_stats").getValue();
                Map wordSearchStatsMap = (Map) snapshot.child("wordsearch_stats").getValue();
                Map wordConnectStatsMap = (Map) snapshot.child("wordconnect_stats").getValue();
                Map achievementsMap = (Map) snapshot.child("achievements").getValue();

                PlayerProfile profile = PlayerProfile.fromFirebaseData(playerId, basicInfoMap, quizStatsMap, scrambleStatsMap, wordSearchStatsMap, wordConnectStatsMap, achievementsMap);

                ArrayList<GameHistory> recentGames = new ArrayList<>();
                // Every recent game is read whatever its key is, and an entry whose value is not a
                // map fails the whole parse.
                for (DataSnapshot child : snapshot.child("recent_games").getChildren()) {
                    recentGames.add(GameHistory.fromMap((Map) child.getValue()));
                }

                Collections.sort(recentGames, new SwitchComparator(0));

                // setRecentGames receives the list after sorting, so its order is fixed here.
                profile.setRecentGames(recentGames);
                callback.onSuccess(profile);
            } catch (Exception e) {
                // Any exception while building the profile becomes an error callback instead of
                // escaping into the Firebase listener.
                callback.onError("Error parsing profile: " + e.getMessage());
            }
        }
    }
}
