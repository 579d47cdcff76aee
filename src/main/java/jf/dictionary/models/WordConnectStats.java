/*
 * Holds word-connect game statistics on top of the shared GameStats fields, and converts them to
 * and from a string-keyed map. fromMap lets GameStats.fromMap parse the shared keys, copies those
 * values into a new instance through setters, then reads three extra keys by checking their
 * runtime number types. toMap writes the same three keys on top of the parent's map. A missing or
 * oddly typed entry leaves that field at its default of zero.
 */
package jf.dictionary.models;

import java.util.Map;

public class WordConnectStats extends GameStats {
    private int totalPuzzlesCompleted;
    private int totalWordsDiscovered;
    private double averageWordsPerPuzzle;
    
    public WordConnectStats() {
        super();
        this.totalPuzzlesCompleted = 0;
        this.totalWordsDiscovered = 0;
        this.averageWordsPerPuzzle = 0.0;
    }
    
    /**
     * A null map gives an instance with every field at zero, not an exception.
     */
    public static WordConnectStats fromMap(Map<String, Object> map) {
        if (map == null) {
            return new WordConnectStats();
        }
        
        // GameStats.fromMap returns a plain GameStats, so its shared values are copied one by one
        // into the subclass instance below.
        GameStats baseStats = GameStats.fromMap(map);
        WordConnectStats stats = new WordConnectStats();
        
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
        Object puzzlesObj = map.get("total_puzzles_completed");
        // Decoded numbers may arrive as Long or Integer, so both are accepted. intValue keeps only
        // the low 32 bits, so a Long above Integer.MAX_VALUE wraps. Any other type, or an absent
        // key, leaves the count at 0.
        if (puzzlesObj instanceof Long) {
            stats.totalPuzzlesCompleted = ((Long) puzzlesObj).intValue();
        } else if (puzzlesObj instanceof Integer) {
            stats.totalPuzzlesCompleted = (Integer) puzzlesObj;
        }
        
        Object wordsObj = map.get("total_words_discovered");
        if (wordsObj instanceof Long) {
            stats.totalWordsDiscovered = ((Long) wordsObj).intValue();
        } else if (wordsObj instanceof Integer) {
            stats.totalWordsDiscovered = (Integer) wordsObj;
        }
        
        // The average accepts any of the three number types: for example a stored Long 7 becomes
        // 7.0. Other types keep 0.0.
        Object avgObj = map.get("average_words_per_puzzle");
        if (avgObj instanceof Double) {
            stats.averageWordsPerPuzzle = (Double) avgObj;
        } else if (avgObj instanceof Long) {
            stats.averageWordsPerPuzzle = ((Long) avgObj).doubleValue();
        } else if (avgObj instanceof Integer) {
            stats.averageWordsPerPuzzle = ((Integer) avgObj).doubleValue();
        }
        
        return stats;
    }
    
    public double getAverageWordsPerPuzzle() {
        return averageWordsPerPuzzle;
    }
    
    public int getTotalPuzzlesCompleted() {
        return totalPuzzlesCompleted;
    }
    
    public int getTotalWordsDiscovered() {
        return totalWordsDiscovered;
    }
    
    public void setAverageWordsPerPuzzle(double averageWordsPerPuzzle) {
        this.averageWordsPerPuzzle = averageWordsPerPuzzle;
    }
    
    public void setTotalPuzzlesCompleted(int totalPuzzlesCompleted) {
        this.totalPuzzlesCompleted = totalPuzzlesCompleted;
    }
    
    public void setTotalWordsDiscovered(int totalWordsDiscovered) {
        this.totalWordsDiscovered = totalWordsDiscovered;
    }
    
    @Override
    public Map<String, Object> toMap() {
        // The put calls below need the map returned by super.toMap to be mutable. These keys match
        // the ones fromMap reads.
        Map<String, Object> map = super.toMap();
        
        // Add game-specific fields
        map.put("total_puzzles_completed", totalPuzzlesCompleted);
        map.put("total_words_discovered", totalWordsDiscovered);
        map.put("average_words_per_puzzle", averageWordsPerPuzzle);
        
        return map;
    }

    /**
     * The average is stored as passed in and is not recomputed from the two totals.
     */
    public WordConnectStats(int totalGames, int totalScore, int highestScore, int perfectScores,
                   double averageScore, int timeBasedGames, int noTimeGames,
                   int totalCorrect, int totalQuestions, double accuracyRate, int maxStreak, int totalPuzzlesCompleted, int totalWordsDiscovered, double averageWordsPerPuzzle) {
        super(totalGames, totalScore, highestScore, perfectScores, averageScore, timeBasedGames, noTimeGames, totalCorrect, totalQuestions, accuracyRate, maxStreak);
        this.totalPuzzlesCompleted = totalPuzzlesCompleted;
        this.totalWordsDiscovered = totalWordsDiscovered;
        this.averageWordsPerPuzzle = averageWordsPerPuzzle;
    }
}
