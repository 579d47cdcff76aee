/*
 * Holds game statistics and flattens them into a raw string-keyed map, with readInt reading
 * integers back from such a map. The eight core fields are always written, while the three word
 * and puzzle counters are written only when positive.
 */
package jf.dictionary.sync.models;

import java.util.HashMap;
import java.util.Map;

public class SyncedGameStats {
    public long   totalScore;
    public int    gamesPlayed;
    public int    highestScore;
    public int    perfectScores;
    public double accuracyRate;
    public int    maxStreak;
    public int    timeBasedGames;
    public int    noTimeGames;

    public int totalWordsFound;
    public int totalPuzzlesCompleted;
    public int totalWordsDiscovered;

    /**
     * Primitives are boxed on put, so totalScore goes in as a Long, accuracyRate as a Double and
     * the rest as Integer; a zero or negative counter leaves its key absent rather than storing 0.
     */
    public final HashMap toMap() {
        HashMap map = new HashMap();
        map.put("total_score",      totalScore);
        map.put("games_played",     gamesPlayed);
        map.put("highest_score",    highestScore);
        map.put("perfect_scores",   perfectScores);
        map.put("accuracy_rate",    accuracyRate);
        map.put("max_streak",       maxStreak);
        map.put("time_based_games", timeBasedGames);
        map.put("no_time_games",    noTimeGames);

        // Extension fields — included only when non-zero.
        if (totalWordsFound > 0)
            map.put("total_words_found", totalWordsFound);
        if (totalPuzzlesCompleted > 0)
            map.put("total_puzzles_completed", totalPuzzlesCompleted);
        if (totalWordsDiscovered > 0)
            map.put("total_words_discovered", totalWordsDiscovered);

        return map;
    }

    /**
     * Reads an integer value from the map, accepting {@code Long}, {@code Integer}
     * or {@code Double}; returns 0 for anything else.
     */
    public static int readInt(Map map, String key) {
        // A missing key gives null, which matches no branch and yields 0; Long and Double are
        // narrowed, so 2.9 becomes 2 and a Long beyond the int range keeps only its low 32 bits.
        Object val = map.get(key);
        if (val instanceof Long)    return ((Long)    val).intValue();
        if (val instanceof Integer) return (Integer)  val;
        if (val instanceof Double)  return ((Double)  val).intValue();
        return 0;
    }
}
