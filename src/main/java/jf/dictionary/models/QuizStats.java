/*
 * Extends the shared game statistics with a count of five-star games and carries that extra key
 * through map conversion. toMap adds five_star_games to the base map. fromMap parses the base
 * fields through GameStats.fromMap before copying them into a QuizStats.
 */
package jf.dictionary.models;

import java.util.Map;

/**
 * Статистика для Quiz игры
 */
public class QuizStats extends GameStats {
    private int fiveStarGames;

    public QuizStats() {
        super();
    }

    public QuizStats(int totalGames, int totalScore, int highestScore, int perfectScores,
                     double averageScore, int timeBasedGames, int noTimeGames,
                     int totalCorrect, int totalQuestions, double accuracyRate,
                     int maxStreak, int fiveStarGames) {
        super(totalGames, totalScore, highestScore, perfectScores, averageScore,
                timeBasedGames, noTimeGames, totalCorrect, totalQuestions, accuracyRate, maxStreak);
        this.fiveStarGames = fiveStarGames;
    }

    public int getFiveStarGames() {
        return fiveStarGames;
    }

    public void setFiveStarGames(int fiveStarGames) {
        this.fiveStarGames = fiveStarGames;
    }

    @Override
    public Map<String, Object> toMap() {
        // Relies on the base toMap returning a mutable map, so the extra key can be added.
        Map<String, Object> map = super.toMap();
        map.put("five_star_games", fiveStarGames);
        return map;
    }

    /**
     * This static method hides rather than overrides GameStats.fromMap, so callers get a QuizStats
     * only by naming this class.
     */
    public static QuizStats fromMap(Map<String, Object> map) {
        if (map == null) {
            return new QuizStats();
        }

        GameStats baseStats = GameStats.fromMap(map);
        QuizStats quizStats = new QuizStats();

        // Копируем базовые поля
        quizStats.setTotalGames(baseStats.getTotalGames());
        quizStats.setTotalScore(baseStats.getTotalScore());
        quizStats.setHighestScore(baseStats.getHighestScore());
        quizStats.setPerfectScores(baseStats.getPerfectScores());
        quizStats.setAverageScore(baseStats.getAverageScore());
        quizStats.setTimeBasedGames(baseStats.getTimeBasedGames());
        quizStats.setNoTimeGames(baseStats.getNoTimeGames());
        quizStats.setTotalCorrect(baseStats.getTotalCorrect());
        quizStats.setTotalQuestions(baseStats.getTotalQuestions());
        quizStats.setAccuracyRate(baseStats.getAccuracyRate());
        quizStats.setMaxStreak(baseStats.getMaxStreak());

        // Добавляем специфичное поле
        Object fiveStarObj = map.get("five_star_games");
        // Accepts Long or Integer; a missing value or any other type leaves 0.
        if (fiveStarObj instanceof Long) {
            quizStats.fiveStarGames = ((Long) fiveStarObj).intValue();
        } else if (fiveStarObj instanceof Integer) {
            quizStats.fiveStarGames = (Integer) fiveStarObj;
        }

        return quizStats;
    }
}
