/*
 * Holds the record of one finished game and converts it to and from a string-keyed map. Callers
 * build it with the ten-argument constructor or with setters, then call toMap for storage. fromMap
 * rebuilds an instance from such a map, tolerating missing keys and whole numbers stored as either
 * Long or Integer. getAccuracy, isPerfect and the type checks derive their answers from the stored
 * fields on each call rather than caching them. The word counts are written to the map only for
 * the two word-grid game types, but fromMap reads them back for every type.
 */
package jf.dictionary.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Представляет запись об игровом сеансе
 */
public class GameHistory {
    private String gameId;
    /**
     * Compared against exact literals in the type checks and in toMap, so a value with different
     * case or spelling matches none of them.
     */
    private String gameType; // "quiz", "scramble", "wordsearch", "wordconnect"
    private int score;
    private String mode;
    private int correctAnswers;
    private int totalQuestions;
    private long timestamp;
    private int durationSeconds;
    private int starRating;
    private int maxStreak; // максимальная серия правильных ответов

    // Дополнительные поля для Word Search и Word Connect
    private int wordsFound;
    /**
     * Not set by the ten-argument constructor, so they stay 0 unless the setters or fromMap fill
     * them.
     */
    private int totalWords;

    public GameHistory() {
    }

    public GameHistory(String gameId, String gameType, int score, String mode,
                       int correctAnswers, int totalQuestions, long timestamp,
                       int durationSeconds, int starRating, int maxStreak) {
        this.gameId = gameId;
        this.gameType = gameType;
        this.score = score;
        this.mode = mode;
        this.correctAnswers = correctAnswers;
        this.totalQuestions = totalQuestions;
        this.timestamp = timestamp;
        this.durationSeconds = durationSeconds;
        this.starRating = starRating;
        this.maxStreak = maxStreak;
    }

    // Getters
    public String getGameId() {
        return gameId;
    }

    public String getGameType() {
        return gameType;
    }

    public int getScore() {
        return score;
    }

    public String getMode() {
        return mode;
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public int getStarRating() {
        return starRating;
    }

    public int getMaxStreak() {
        return maxStreak;
    }

    public int getWordsFound() {
        return wordsFound;
    }

    public int getTotalWords() {
        return totalWords;
    }

    // Setters
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setCorrectAnswers(int correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setStarRating(int starRating) {
        this.starRating = starRating;
    }

    public void setMaxStreak(int maxStreak) {
        this.maxStreak = maxStreak;
    }

    public void setWordsFound(int wordsFound) {
        this.wordsFound = wordsFound;
    }

    public void setTotalWords(int totalWords) {
        this.totalWords = totalWords;
    }

    // Business logic methods
    /**
     * Процент точности в игре
     */
    public double getAccuracy() {
        // Guards the division so a record with no questions reports 0.0 instead of NaN or
        // infinity.
        if (totalQuestions == 0) {
            return 0.0;
        }
        // The cast makes the division floating-point before scaling: 7 correct of 10 gives 0.7 *
        // 100 = 70.0.
        return (double) correctAnswers / totalQuestions * 100.0;
    }

    /**
     * Идеальная игра?
     */
    public boolean isPerfect() {
        // The second test keeps an empty 0-of-0 record from counting as perfect.
        return correctAnswers == totalQuestions && totalQuestions > 0;
    }

    /**
     * Это викторина?
     */
    public boolean isQuiz() {
        // Calling equals on the literal makes a null gameType give false rather than throw.
        return "quiz".equals(gameType);
    }

    /**
     * Это составление слова?
     */
    public boolean isScramble() {
        return "scramble".equals(gameType);
    }

    /**
     * Это поиск слов?
     */
    public boolean isWordSearch() {
        return "wordsearch".equals(gameType);
    }

    /**
     * Это соединение слов?
     */
    public boolean isWordConnect() {
        return "wordconnect".equals(gameType);
    }

    // Firebase serialization
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Keys use snake_case names that fromMap reads back with the same spelling, so renaming
        // one side alone loses that value on reload.
        map.put("game_id", gameId);
        map.put("game_type", gameType);
        map.put("score", score);
        map.put("mode", mode);
        map.put("correct_answers", correctAnswers);
        map.put("total_questions", totalQuestions);
        map.put("timestamp", timestamp);
        map.put("duration_seconds", durationSeconds);
        map.put("star_rating", starRating);
        map.put("max_streak", maxStreak);

        // Добавляем специфичные для Word Search/Word Connect поля
        if ("wordsearch".equals(gameType) || "wordconnect".equals(gameType)) {
            map.put("words_found", wordsFound);
            map.put("total_words", totalWords);
        }

        return map;
    }

    public static GameHistory fromMap(Map<String, Object> map) {
        GameHistory history = new GameHistory();
        // A null map yields an instance with null strings and zero numbers.
        if (map != null) {
            // These casts require each value to be a String or absent; any other type throws
            // ClassCastException.
            history.gameId = (String) map.get("game_id");
            history.gameType = (String) map.get("game_type");
            history.mode = (String) map.get("mode");

            // Обработка числовых полей
            history.score = getIntValue(map, "score");
            history.correctAnswers = getIntValue(map, "correct_answers");
            history.totalQuestions = getIntValue(map, "total_questions");
            history.durationSeconds = getIntValue(map, "duration_seconds");
            history.starRating = getIntValue(map, "star_rating");
            history.maxStreak = getIntValue(map, "max_streak");
            history.wordsFound = getIntValue(map, "words_found");
            history.totalWords = getIntValue(map, "total_words");

            // Обработка timestamp
            Object timestampObj = map.get("timestamp");
            // Only Long and Integer are accepted; any other or missing value leaves timestamp at
            // 0.
            if (timestampObj instanceof Long) {
                history.timestamp = (Long) timestampObj;
            } else if (timestampObj instanceof Integer) {
                history.timestamp = ((Integer) timestampObj).longValue();
            }
        }
        return history;
    }

    /**
     * Reads a whole number stored as Long or Integer, while absent keys and other types such as
     * Double give 0. A Long is narrowed with intValue, so only values within int range come back
     * unchanged.
     */
    private static int getIntValue(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Long) {
            return ((Long) value).intValue();
        } else if (value instanceof Integer) {
            return (Integer) value;
        }
        return 0;
    }
}
