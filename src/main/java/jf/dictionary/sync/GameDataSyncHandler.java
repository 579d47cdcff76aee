package jf.dictionary.sync;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import jf.dictionary.sync.models.SyncedGameStats;

/**
 * Minimal sync handler for game statistics (scores, accuracy, streaks).
 * Does NOT save games in progress — only aggregate stats.
 */
public class GameDataSyncHandler implements SyncHandler {
    /**
     * gameNames and statsKeys are parallel arrays: index i names the cloud child for a game and
     * the matching stats node in the player profile, so both must keep the same order and length.
     */
    public static final String[] gameNames = {"quiz", "scramble", "wordsearch", "wordconnect"};
    public static final String[] statsKeys = {"quiz_stats", "scramble_stats", "wordsearch_stats", "wordconnect_stats"};
    public final Context context;

    /**
     * Keeps the application context so the handler never holds an activity alive across
     * asynchronous database callbacks.
     */
    public GameDataSyncHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void upload(String userId, SyncCallback callback) {
        String playerId = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE)
                .getString("player_id", null);
        // A missing player ID is reported as success, so sync continues with a harmless message
        // instead of failing.
        if (playerId == null || playerId.isEmpty()) {
            callback.onResult("No player ID — no game stats to upload", true);
            return;
        }

        DatabaseReference profileRef = FirebaseDatabase.getInstance()
                .getReference("player_profiles").child(playerId);
        // Reads the whole profile once and writes per-game stats under the user's cloud path from
        // the listener.
        profileRef.addListenerForSingleValueEvent(new GameDataSyncHandler$1(this, callback, userId));
    }

    @Override
    public void download(String userId, SyncCallback callback) {
        FirebaseDatabase.getInstance()
                .getReference(CloudPaths.userPath(userId))
                .addListenerForSingleValueEvent(new GameDataSyncHandler$2(this, callback));
    }

    @Override
    public void sync(String userId, SyncCallback callback) {
        // Sync first uploads, then merges; the merge only runs when the upload reports success.
        upload(userId, (message, success) -> onSyncResult(callback, userId, success, message));
    }

    private void onSyncResult(SyncCallback callback, String userId, boolean success, String message) {
        if (!success) {
            callback.onResult("Upload failed: " + message, false);
            return;
        }

        // Merge: take max of local candidates vs remote
        String playerId = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE)
                .getString("player_id", null);
        // Unlike upload, an empty player ID is not rejected here, so it reaches the profile lookup
        // as a child key.
        if (playerId == null) {
            callback.onResult("No local stats to merge", true);
            return;
        }

        DatabaseReference profileRef = FirebaseDatabase.getInstance()
                .getReference("player_profiles").child(playerId);
        // Reads the user's cloud node first, then the profile, so the merge compares what was just
        // uploaded against the profile stats.
        FirebaseDatabase.getInstance().getReference(CloudPaths.userPath(userId))
                .addListenerForSingleValueEvent(new GameDataSyncHandler$3(this, profileRef, userId, callback));
    }

    /**
     * Missing or null data yields a stats object with all defaults; numeric fields accept Long,
     * Integer or Double because database numbers can arrive as any of them.
     */
    public SyncedGameStats parseGameStats(Map<String, Object> data, String gameName) {
        SyncedGameStats stats = new SyncedGameStats();
        if (data != null) {
            Object totalScoreObj = data.get("total_score");
            stats.totalScore = (totalScoreObj instanceof Long) ? (Long) totalScoreObj
                    : (totalScoreObj instanceof Integer) ? (Integer) totalScoreObj
                    : (totalScoreObj instanceof Double) ? (long) (double) totalScoreObj : 0L;
            // The profile stores the game count as total_games, while the uploaded cloud map is
            // read back as games_played.
            stats.gamesPlayed = getIntStat(data, "total_games");
            stats.highestScore = getIntStat(data, "highest_score");
            stats.perfectScores = getIntStat(data, "perfect_scores");
            Object accuracyObj = data.get("accuracy_rate");
            stats.accuracyRate = (accuracyObj instanceof Double) ? (double) accuracyObj
                    : (accuracyObj instanceof Long) ? (double) (long) accuracyObj
                    : (accuracyObj instanceof Integer) ? (double) (int) accuracyObj : 0.0;
            stats.maxStreak = getIntStat(data, "max_streak");
            stats.timeBasedGames = getIntStat(data, "time_based_games");
            stats.noTimeGames = getIntStat(data, "no_time_games");

            // Game-specific counters are only read for their own game, so other games keep those
            // fields at their defaults.
            if ("wordsearch".equals(gameName)) {
                stats.totalWordsFound = getIntStat(data, "total_words_found");
            } else if ("wordconnect".equals(gameName)) {
                stats.totalPuzzlesCompleted = getIntStat(data, "total_puzzles_completed");
                stats.totalWordsDiscovered = getIntStat(data, "total_words_discovered");
            }
        }
        return stats;
    }

    /**
     * Long and Double values are narrowed to int, so values beyond int range wrap and fractions
     * are truncated, for example 7.9 becomes 7.
     */
    public static int getIntStat(Map<String, Object> data, String key) {
        if (data == null) return 0;
        Object v = data.get(key);
        if (v instanceof Long) return (int) (long) v;
        if (v instanceof Integer) return (int) v;
        // Any other type, including strings and null, counts as 0.
        if (v instanceof Double) return (int) (double) v;
        return 0;
    }

    @Override
    public String getName() { return "Game Stats"; }
}
