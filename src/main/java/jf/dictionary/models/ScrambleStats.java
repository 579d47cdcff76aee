/*
 * Represents statistics for the scramble game with exactly the shared GameStats fields and no
 * extras, so it inherits toMap unchanged. fromMap only converts the parsed base object into this
 * subtype.
 */
package jf.dictionary.models;

import java.util.Map;

/**
 * Статистика для Scramble игры
 */
public class ScrambleStats extends GameStats {

    public ScrambleStats() {
        super();
    }

    public ScrambleStats(int totalGames, int totalScore, int highestScore, int perfectScores,
                         double averageScore, int timeBasedGames, int noTimeGames,
                         int totalCorrect, int totalQuestions, double accuracyRate, int maxStreak) {
        super(totalGames, totalScore, highestScore, perfectScores, averageScore,
                timeBasedGames, noTimeGames, totalCorrect, totalQuestions, accuracyRate, maxStreak);
    }

    /**
     * Null input gives an all-zero instance, matching the base behaviour for a null map.
     */
    public static ScrambleStats fromMap(Map<String, Object> map) {
        if (map == null) {
            return new ScrambleStats();
        }

        // Parsing goes through the base class, which defaults missing or non-numeric entries to 0.
        GameStats baseStats = GameStats.fromMap(map);
        ScrambleStats scrambleStats = new ScrambleStats();

        // Копируем все поля из базового класса
        scrambleStats.setTotalGames(baseStats.getTotalGames());
        scrambleStats.setTotalScore(baseStats.getTotalScore());
        scrambleStats.setHighestScore(baseStats.getHighestScore());
        scrambleStats.setPerfectScores(baseStats.getPerfectScores());
        scrambleStats.setAverageScore(baseStats.getAverageScore());
        scrambleStats.setTimeBasedGames(baseStats.getTimeBasedGames());
        scrambleStats.setNoTimeGames(baseStats.getNoTimeGames());
        scrambleStats.setTotalCorrect(baseStats.getTotalCorrect());
        scrambleStats.setTotalQuestions(baseStats.getTotalQuestions());
        scrambleStats.setAccuracyRate(baseStats.getAccuracyRate());
        scrambleStats.setMaxStreak(baseStats.getMaxStreak());

        return scrambleStats;
    }
}
