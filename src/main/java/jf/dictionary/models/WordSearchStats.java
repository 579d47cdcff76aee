/*
 * Holds word-search game statistics, adding a found-word count and an average time per word to the
 * shared GameStats fields. fromMap parses the shared keys through GameStats.fromMap and copies
 * them into a new instance, then reads the two extra keys by their runtime number type. toMap adds
 * those same two keys to the parent's map. Absent or oddly typed values stay at zero.
 */
package jf.dictionary.models;

import java.util.Map;

public class WordSearchStats extends GameStats {
    private int totalWordsFound;
    private double averageTimePerWord;
    
    public WordSearchStats() {
        super();
        this.totalWordsFound = 0;
        this.averageTimePerWord = 0.0;
    }
    
    /**
     * A null map yields default stats with all fields zero.
     */
    public static WordSearchStats fromMap(Map<String, Object> map) {
        if (map == null) {
            return new WordSearchStats();
        }
        
        // The parsed base object is a plain GameStats, so each shared value is moved over with a
        // setter.
        GameStats baseStats = GameStats.fromMap(map);
        WordSearchStats stats = new WordSearchStats();
        
        // Copy base fields
        stats.setTotalGames(baseStats.getTotalGames());
        stats.setTotalScore(baseStats.getTotalScore());
        stats.setHighestScore(baseStats.getHighestScore());
        stats.setPerfectScores(baseStats.getPerfectScores());
        stats.setAverageScore(baseStats.getAverageScore());
        stats.setTimeBasedGames(baseStats.getTimeBasedGames());
        stats.setNoTimeGames(baseStats.getNoTimeGames());
        stats.setTotalCorrect(baseStats.getTotalCorrect());
        stats.setTotalQuestions(baseStats.getTotalQuestions());
        stats.setAccuracyRate(baseStats.getAccuracyRate());
        stats.setMaxStreak(baseStats.getMaxStreak());
        
        // Parse game-specific fields
        Object wordsObj = map.get("total_words_found");
        // Both Long and Integer are accepted. A Long beyond the int range wraps through intValue,
        // and any other type keeps 0.
        if (wordsObj instanceof Long) {
            stats.totalWordsFound = ((Long) wordsObj).intValue();
        } else if (wordsObj instanceof Integer) {
            stats.totalWordsFound = (Integer) wordsObj;
        }
        
        // Double, Long and Integer are all read as a double, so an Integer 3 becomes 3.0. Anything
        // else leaves 0.0.
        Object avgObj = map.get("average_time_per_word");
        if (avgObj instanceof Double) {
            stats.averageTimePerWord = (Double) avgObj;
        } else if (avgObj instanceof Long) {
            stats.averageTimePerWord = ((Long) avgObj).doubleValue();
        } else if (avgObj instanceof Integer) {
            stats.averageTimePerWord = ((Integer) avgObj).doubleValue();
        }
        
        return stats;
    }
    
    public double getAverageTimePerWord() {
        return averageTimePerWord;
    }
    
    public int getTotalWordsFound() {
        return totalWordsFound;
    }
    
    public void setAverageTimePerWord(double averageTimePerWord) {
        this.averageTimePerWord = averageTimePerWord;
    }
    
    public void setTotalWordsFound(int totalWordsFound) {
        this.totalWordsFound = totalWordsFound;
    }
    
    @Override
    public Map<String, Object> toMap() {
        // super.toMap must return a mutable map for these puts. The keys are the ones fromMap
        // reads back.
        Map<String, Object> map = super.toMap();
        
        // Add game-specific fields
        map.put("total_words_found", totalWordsFound);
        map.put("average_time_per_word", averageTimePerWord);
        
        return map;
    }

    /**
     * The average time is taken as given, not derived from the word count.
     */
    public WordSearchStats(int totalGames, int totalScore, int highestScore, int perfectScores,
                   double averageScore, int timeBasedGames, int noTimeGames,
                   int totalCorrect, int totalQuestions, double accuracyRate, int maxStreak, int totalWordsFound, double averageTimePerWord) {
        super(totalGames, totalScore, highestScore, perfectScores, averageScore, timeBasedGames, noTimeGames, totalCorrect, totalQuestions, accuracyRate, maxStreak);
        this.totalWordsFound = totalWordsFound;
        this.averageTimePerWord = averageTimePerWord;
    }
}
