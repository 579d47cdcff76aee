/*
 * Holds aggregate totals for one kind of game and converts them to and from a string-keyed map.
 * Subclasses reuse it: their toMap adds keys to the map this toMap returns, and their fromMap
 * parses through GameStats.fromMap and copies each field across. Derived values such as
 * averageScore and accuracyRate are stored as given. Nothing here recomputes them from the totals,
 * so whoever updates the counts must keep them in step.
 */
package jf.dictionary.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Базовый класс для статистики по типу игры
 */
public class GameStats {
    private int totalGames;
    private int totalScore;
    private int highestScore;
    private int perfectScores;
    /**
     * Stored, not derived. A caller keeping it as totalScore / totalGames would store 80.0 for 3
     * games totalling 240, but this class never computes it.
     */
    private double averageScore;
    /**
     * These two counters split games by whether a time limit applied, and nothing in this class
     * ties their sum to totalGames.
     */
    private int timeBasedGames;      // Игры на время
    private int noTimeGames;         // Игры без ограничения времени

    private int totalCorrect;
    private int totalQuestions;
    /**
     * Like averageScore, this is set by callers. PlayerProfile.getOverallAccuracy does not read it
     * and instead pools totalCorrect and totalQuestions.
     */
    private double accuracyRate;
    /**
     * Best streak kept for the whole game type, whereas GameHistory.maxStreak holds the value for
     * a single game; nothing here combines the two.
     */
    private int maxStreak;

    public GameStats() {
    }

    /**
     * Copies every argument as given, without checking ranges or consistency between the totals.
     */
    public GameStats(int totalGames, int totalScore, int highestScore, int perfectScores,
                     double averageScore, int timeBasedGames, int noTimeGames,
                     int totalCorrect, int totalQuestions, double accuracyRate, int maxStreak) {
        this.totalGames = totalGames;
        this.totalScore = totalScore;
        this.highestScore = highestScore;
        this.perfectScores = perfectScores;
        this.averageScore = averageScore;
        this.timeBasedGames = timeBasedGames;
        this.noTimeGames = noTimeGames;
        this.totalCorrect = totalCorrect;
        this.totalQuestions = totalQuestions;
        this.accuracyRate = accuracyRate;
        this.maxStreak = maxStreak;
    }

    // Getters
    public int getTotalGames() {
        return totalGames;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getHighestScore() {
        return highestScore;
    }

    public int getPerfectScores() {
        return perfectScores;
    }

    public double getAverageScore() {
        return averageScore;
    }

    public int getTimeBasedGames() {
        return timeBasedGames;
    }

    public int getNoTimeGames() {
        return noTimeGames;
    }

    public int getTotalCorrect() {
        return totalCorrect;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public double getAccuracyRate() {
        return accuracyRate;
    }

    public int getMaxStreak() {
        return maxStreak;
    }

    // Setters
    public void setTotalGames(int totalGames) {
        this.totalGames = totalGames;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public void setHighestScore(int highestScore) {
        this.highestScore = highestScore;
    }

    public void setPerfectScores(int perfectScores) {
        this.perfectScores = perfectScores;
    }

    public void setAverageScore(double averageScore) {
        this.averageScore = averageScore;
    }

    public void setTimeBasedGames(int timeBasedGames) {
        this.timeBasedGames = timeBasedGames;
    }

    public void setNoTimeGames(int noTimeGames) {
        this.noTimeGames = noTimeGames;
    }

    public void setTotalCorrect(int totalCorrect) {
        this.totalCorrect = totalCorrect;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public void setAccuracyRate(double accuracyRate) {
        this.accuracyRate = accuracyRate;
    }

    public void setMaxStreak(int maxStreak) {
        this.maxStreak = maxStreak;
    }

    // Firebase serialization
    public Map<String, Object> toMap() {
        // Returns a new mutable HashMap on each call, which lets subclass toMap methods add their
        // own keys; all eleven keys are always written.
        Map<String, Object> map = new HashMap<>();
        map.put("total_games", totalGames);
        map.put("total_score", totalScore);
        map.put("highest_score", highestScore);
        map.put("perfect_scores", perfectScores);
        map.put("average_score", averageScore);
        map.put("time_based_games", timeBasedGames);
        map.put("no_time_games", noTimeGames);
        map.put("total_correct", totalCorrect);
        map.put("total_questions", totalQuestions);
        map.put("accuracy_rate", accuracyRate);
        map.put("max_streak", maxStreak);
        return map;
    }

    /**
     * A null map gives an all-zero instance; missing or non-numeric entries default to 0 or 0.0
     * field by field.
     */
    public static GameStats fromMap(Map<String, Object> map) {
        GameStats stats = new GameStats();
        if (map != null) {
            stats.totalGames = getIntValue(map, "total_games");
            stats.totalScore = getIntValue(map, "total_score");
            stats.highestScore = getIntValue(map, "highest_score");
            stats.perfectScores = getIntValue(map, "perfect_scores");
            stats.averageScore = getDoubleValue(map, "average_score");
            stats.timeBasedGames = getIntValue(map, "time_based_games");
            stats.noTimeGames = getIntValue(map, "no_time_games");
            stats.totalCorrect = getIntValue(map, "total_correct");
            stats.totalQuestions = getIntValue(map, "total_questions");
            stats.accuracyRate = getDoubleValue(map, "accuracy_rate");
            stats.maxStreak = getIntValue(map, "max_streak");
        }
        return stats;
    }

    /**
     * Accepts only Long or Integer, so a value stored as Double, for example 5.0, reads as 0. Long
     * values are narrowed with intValue.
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

    /**
     * Widens Long and Integer to double, so a whole number such as 80 stored under average_score
     * still reads as 80.0; anything else gives 0.0.
     */
    private static double getDoubleValue(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof Long) {
            return ((Long) value).doubleValue();
        } else if (value instanceof Integer) {
            return ((Integer) value).doubleValue();
        }
        return 0.0;
    }
}
