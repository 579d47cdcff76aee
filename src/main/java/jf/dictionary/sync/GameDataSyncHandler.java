/*
 * Copies per-game aggregate statistics between a player profile node and the signed-in user's
 * cloud path in Firebase Realtime Database, without touching games in progress. upload reads
 * player_profiles/<player_id> once, converts each existing *_stats child with parseGameStats and
 * writes the results in one multi-path update under the user path, keyed by game name. download
 * writes nothing and only counts which game nodes exist under the user path. sync runs upload and,
 * if it reports success, reads the user path and then the profile, and writes back the
 * field-by-field maximum of both. gameNames and statsKeys are parallel arrays: index i pairs a
 * game with its profile key.
 */
package jf.dictionary.sync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import jf.dictionary.sync.models.SyncedGameStats;

/**
 * Minimal sync handler for game statistics (scores, accuracy, streaks).
 * Does NOT save games in progress — only aggregate stats.
 */
public class GameDataSyncHandler implements SyncHandler {
    /**
     * Index-aligned with statsKeys, and also used as the child names under the user's cloud path;
     * every loop here walks both arrays with the same i, so reordering or resizing one without the
     * other pairs a game with the wrong profile node.
     */
    public static final String[] gameNames = {"quiz", "scramble", "wordsearch", "wordconnect"};
    /**
     * Child names under player_profiles/<player_id>, one per entry of gameNames at the same index.
     */
    public static final String[] statsKeys = {"quiz_stats", "scramble_stats", "wordsearch_stats", "wordconnect_stats"};
    public final Context context;

    public GameDataSyncHandler(Context context) {
        // Stores the application context rather than the Context passed in, so the handler does
        // not keep a reference to a shorter-lived Context such as an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void upload(String userId, SyncCallback callback) {
        // The player id from the private jf_settings preferences selects which profile node
        // supplies the stats; an absent or empty id ends the upload as a success because there is
        // nothing to send.
        String playerId = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE)
                .getString("player_id", null);
        if (playerId == null || playerId.isEmpty()) {
            callback.onResult("No player ID — no game stats to upload", true);
            return;
        }

        DatabaseReference profileRef = FirebaseDatabase.getInstance()
                .getReference("player_profiles").child(playerId);
        // The read is one-shot; ProfileStatsUploadListener builds and writes the per-game updates
        // and calls callback once for whichever outcome occurs.
        profileRef.addListenerForSingleValueEvent(new ProfileStatsUploadListener(this, callback, userId));
    }

    @Override
    public void download(String userId, SyncCallback callback) {
        // Nothing is stored locally here: CloudStatsCountListener only reports how many of the
        // four game nodes exist under the user path.
        FirebaseDatabase.getInstance()
                .getReference(CloudPaths.userPath(userId))
                .addListenerForSingleValueEvent(new CloudStatsCountListener(this, callback));
    }

    @Override
    public void sync(String userId, SyncCallback callback) {
        // The merge starts only after upload reports success, and a success that wrote nothing,
        // such as a missing profile, still leads into the merge.
        upload(userId, (message, success) -> onSyncResult(callback, userId, success, message));
    }

    /**
     * Reads the user path first and the profile second, chaining CloudStatsReadListener into
     * ProfileStatsMergeListener, so the merge sees what upload just wrote alongside the current
     * profile values.
     */
    private void onSyncResult(SyncCallback callback, String userId, boolean success, String message) {
        if (!success) {
            callback.onResult("Upload failed: " + message, false);
            return;
        }

        // Merge: take max of local candidates vs remote
        String playerId = context.getSharedPreferences("jf_settings", Context.MODE_PRIVATE)
                .getString("player_id", null);
        // A null id stops here because the profile reference built below needs the id as a child
        // key.
        if (playerId == null) {
            callback.onResult("No local stats to merge", true);
            return;
        }

        DatabaseReference profileRef = FirebaseDatabase.getInstance()
                .getReference("player_profiles").child(playerId);
        FirebaseDatabase.getInstance().getReference(CloudPaths.userPath(userId))
                .addListenerForSingleValueEvent(new CloudStatsReadListener(this, profileRef, userId, callback));
    }

    /**
     * Converts one raw stats map into SyncedGameStats; a null map gives an object with default
     * values. Numbers may arrive as Long, Integer or Double, so each type is unboxed explicitly,
     * and any other type or a missing key gives 0. The games-played count comes from the
     * total_games key. Only wordsearch reads total_words_found, and only wordconnect reads the
     * puzzle and discovered-word counts; other games keep the defaults for those fields.
     */
    public SyncedGameStats parseGameStats(Map<String, Object> data, String gameName) {
        SyncedGameStats stats = new SyncedGameStats();
        if (data != null) {
            Object totalScoreObj = data.get("total_score");
            // A Double is truncated toward zero, e.g. 12.9 becomes 12 and -3.7 becomes -3.
            stats.totalScore = (totalScoreObj instanceof Long) ? (Long) totalScoreObj
                    : (totalScoreObj instanceof Integer) ? (Integer) totalScoreObj
                    : (totalScoreObj instanceof Double) ? (long) (double) totalScoreObj : 0L;
            stats.gamesPlayed = getIntStat(data, "total_games");
            stats.highestScore = getIntStat(data, "highest_score");
            stats.perfectScores = getIntStat(data, "perfect_scores");
            Object accuracyObj = data.get("accuracy_rate");
            // Accuracy keeps its fraction when stored as a Double; whole numbers are widened to
            // double.
            stats.accuracyRate = (accuracyObj instanceof Double) ? (double) accuracyObj
                    : (accuracyObj instanceof Long) ? (double) (long) accuracyObj
                    : (accuracyObj instanceof Integer) ? (double) (int) accuracyObj : 0.0;
            stats.maxStreak = getIntStat(data, "max_streak");
            stats.timeBasedGames = getIntStat(data, "time_based_games");
            stats.noTimeGames = getIntStat(data, "no_time_games");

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
     * A Long outside int range keeps only its low 32 bits, e.g. 4294967301 (2^32 + 5) becomes 5; a
     * Double is truncated and clamped, so 1e10 becomes Integer.MAX_VALUE and NaN becomes 0.
     */
    public static int getIntStat(Map<String, Object> data, String key) {
        if (data == null) return 0;
        Object v = data.get(key);
        if (v instanceof Long) return (int) (long) v;
        if (v instanceof Integer) return (int) v;
        if (v instanceof Double) return (int) (double) v;
        return 0;
    }

    @Override
    public String getName() { return "Game Stats"; }

    /**
     * Receives the profile snapshot during upload and maps each existing *_stats child onto
     * userPath/<game> in one updates map, so the whole upload is a single updateChildren call at
     * the database root.
     */
    static class ProfileStatsUploadListener implements ValueEventListener {
        public final GameDataSyncHandler handler;

        public final String userId;

        public final SyncHandler.SyncCallback callback;

        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // A missing profile counts as success with nothing written.
            if (!snapshot.exists()) {
                callback.onResult("No existing profile stats found", true);
                return;
            }

            // Upload per-game stats
            Map<String, Object> updates = new HashMap<>();
            for (int i = 0; i < GameDataSyncHandler.gameNames.length; i++) {
                DataSnapshot gameSnap = snapshot.child(GameDataSyncHandler.statsKeys[i]);
                // Games without a stats node are skipped, so their cloud entries are left as they
                // are.
                if (!gameSnap.exists()) continue;

                Map<String, Object> statsMap = (Map<String, Object>) gameSnap.getValue();
                if (statsMap == null) continue;

                SyncedGameStats syncedStats = handler.parseGameStats(statsMap, GameDataSyncHandler.gameNames[i]);
                // Keys are full paths from the root, e.g. userPath(userId) + "/quiz"; each listed
                // game node is overwritten with the toMap result, and nodes not listed are left
                // untouched.
                updates.put(CloudPaths.userPath(userId) + "/" + GameDataSyncHandler.gameNames[i], syncedStats.toMap());
            }

            // Reached when the profile exists but none of its four stats children does.
            if (updates.isEmpty()) {
                callback.onResult("No game stats to upload", true);
                return;
            }

            // Only one of the two listeners fires when the write task completes, so callback is
            // called once.
            FirebaseDatabase.getInstance().getReference()
                    .updateChildren(updates)
                    .addOnSuccessListener(aVoid -> reportSuccess(updates, callback, aVoid))
                    .addOnFailureListener(e -> reportFailure(callback, e));
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            callback.onResult(error.getMessage(), false);
        }

        /**
         * Forwards to onUploadSuccess, which reports a fixed message and does not read updates or
         * aVoid.
         */
        public static void reportSuccess(Map updates, SyncHandler.SyncCallback callback, Void aVoid) {
            onUploadSuccess(updates, callback, aVoid);
        }

        public static void reportFailure(SyncHandler.SyncCallback callback, Exception e) {
            onUploadFailure(callback, e);
        }

        public ProfileStatsUploadListener(GameDataSyncHandler gameDataSyncHandler, SyncHandler.SyncCallback callback, String userId) {
            this.handler = gameDataSyncHandler;
            this.callback = callback;
            this.userId = userId;
        }

        private static void onUploadSuccess(Map updates, SyncHandler.SyncCallback callback, Void aVoid) {
            callback.onResult("Uploaded game stats", true);
        }

        private static void onUploadFailure(SyncHandler.SyncCallback callback, Exception e) {
            callback.onResult(e.getMessage(), false);
        }
    }

    /**
     * Counts, for each name in gameNames, whether a child of that name exists under the user path,
     * e.g. quiz and scramble present gives "Downloaded stats for 2 games"; an absent user node
     * gives 0.
     */
    static class CloudStatsCountListener implements ValueEventListener {
        public final SyncHandler.SyncCallback callback;


        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            int downloaded = 0;
            for (int i = 0; i < GameDataSyncHandler.gameNames.length; i++) {
                DataSnapshot gameSnap = snapshot.child(GameDataSyncHandler.gameNames[i]);
                if (!gameSnap.exists()) continue;

                downloaded++;
            }
            // Game stats stay in the cloud; only count the games present there
            callback.onResult("Downloaded stats for " + downloaded + " games", true);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            callback.onResult(error.getMessage(), false);
        }

        public CloudStatsCountListener(GameDataSyncHandler gameDataSyncHandler, SyncHandler.SyncCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * First step of the merge: it waits for the user-path snapshot and only then reads the profile
     * reference, so ProfileStatsMergeListener receives both snapshots. userKey holds the userId
     * that upload wrote under.
     */
    static class CloudStatsReadListener implements ValueEventListener {
        public final GameDataSyncHandler handler;

        public final String userKey;

        public final SyncHandler.SyncCallback callback;

        public final DatabaseReference reference;


        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // The user-path snapshot is passed into the nested listener; a cancelled second read
            // reports through the same callback via ProfileStatsMergeListener.onCancelled.
            reference.addListenerForSingleValueEvent(new ProfileStatsMergeListener(this, snapshot));
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            callback.onResult(error.getMessage(), false);
        }

        public CloudStatsReadListener(GameDataSyncHandler gameDataSyncHandler, DatabaseReference reference, String userId, SyncHandler.SyncCallback callback) {
            this.handler = gameDataSyncHandler;
            this.reference = reference;
            this.userKey = userId;
            this.callback = callback;
        }
    }

    /**
     * Second step of the merge: snapshot is the user path and remoteSnapshot is the player
     * profile. For each game it builds one side from the user-path node by reading every field,
     * and the other side through parseGameStats from the profile's *_stats node, then keeps the
     * larger value of each field.
     */
    static class ProfileStatsMergeListener implements ValueEventListener {
        public final DataSnapshot snapshot;

        public final CloudStatsReadListener parent;

        @Override
        public void onDataChange(@NonNull DataSnapshot remoteSnapshot) {
            // Merge local (just uploaded) with remote using max values
            Map<String, Object> merged = new HashMap<>();
            for (int i = 0; i < GameDataSyncHandler.gameNames.length; i++) {
                // The user-path side is looked up by game name and the profile side by statsKeys;
                // a node that is missing or not a map leaves that side at SyncedGameStats
                // defaults.
                DataSnapshot localGameSnap = snapshot.child(GameDataSyncHandler.gameNames[i]);
                Map<String, Object> localData = null;
                if (localGameSnap.exists() && localGameSnap.getValue() instanceof Map) {
                    localData = (Map<String, Object>) localGameSnap.getValue();
                }

                SyncedGameStats localStats = new SyncedGameStats();
                if (localData != null) {
                    Object totalScoreObj = localData.get("total_score");
                    localStats.totalScore = (totalScoreObj instanceof Long) ? (Long) totalScoreObj
                            : (totalScoreObj instanceof Integer) ? (Integer) totalScoreObj
                            : (totalScoreObj instanceof Double) ? (long) (double) totalScoreObj : 0L;
                    // This side reads the games-played count under games_played, while
                    // parseGameStats reads total_games from the profile; all three game-specific
                    // fields are read here for every game.
                    localStats.gamesPlayed = SyncedGameStats.readInt(localData, "games_played");
                    localStats.highestScore = SyncedGameStats.readInt(localData, "highest_score");
                    localStats.perfectScores = SyncedGameStats.readInt(localData, "perfect_scores");
                    Object accuracyObj = localData.get("accuracy_rate");
                    localStats.accuracyRate = (accuracyObj instanceof Double) ? (double) accuracyObj
                            : (accuracyObj instanceof Long) ? (double) (long) accuracyObj
                            : (accuracyObj instanceof Integer) ? (double) (int) accuracyObj : 0.0;
                    localStats.maxStreak = SyncedGameStats.readInt(localData, "max_streak");
                    localStats.timeBasedGames = SyncedGameStats.readInt(localData, "time_based_games");
                    localStats.noTimeGames = SyncedGameStats.readInt(localData, "no_time_games");
                    localStats.totalWordsFound = SyncedGameStats.readInt(localData, "total_words_found");
                    localStats.totalPuzzlesCompleted = SyncedGameStats.readInt(localData, "total_puzzles_completed");
                    localStats.totalWordsDiscovered = SyncedGameStats.readInt(localData, "total_words_discovered");
                }

                DataSnapshot remoteGameSnap = remoteSnapshot.child(GameDataSyncHandler.statsKeys[i]);
                Map<String, Object> remoteData = null;
                if (remoteGameSnap.exists() && remoteGameSnap.getValue() instanceof Map) {
                    remoteData = (Map<String, Object>) remoteGameSnap.getValue();
                }

                // remoteData may be null here, and parseGameStats then returns defaults.
                SyncedGameStats remoteStats = parent.handler.parseGameStats(remoteData, GameDataSyncHandler.gameNames[i]);
                // Keep the higher value of each stat
                SyncedGameStats mergedStats = new SyncedGameStats();
                // Each field is maximized on its own, so the result can mix sides, e.g. user path
                // gamesPlayed 5 and totalScore 900 against profile 8 and 700 gives 8 and 900;
                // accuracy is not recomputed from the merged counts.
                mergedStats.gamesPlayed = Math.max(localStats.gamesPlayed, remoteStats.gamesPlayed);
                mergedStats.totalScore = Math.max(localStats.totalScore, remoteStats.totalScore);
                mergedStats.timeBasedGames = Math.max(localStats.timeBasedGames, remoteStats.timeBasedGames);
                mergedStats.noTimeGames = Math.max(localStats.noTimeGames, remoteStats.noTimeGames);
                mergedStats.highestScore = Math.max(localStats.highestScore, remoteStats.highestScore);
                mergedStats.perfectScores = Math.max(localStats.perfectScores, remoteStats.perfectScores);
                mergedStats.maxStreak = Math.max(localStats.maxStreak, remoteStats.maxStreak);
                mergedStats.accuracyRate = Math.max(localStats.accuracyRate, remoteStats.accuracyRate);
                mergedStats.totalWordsFound = Math.max(localStats.totalWordsFound, remoteStats.totalWordsFound);
                mergedStats.totalPuzzlesCompleted = Math.max(localStats.totalPuzzlesCompleted, remoteStats.totalPuzzlesCompleted);
                mergedStats.totalWordsDiscovered = Math.max(localStats.totalWordsDiscovered, remoteStats.totalWordsDiscovered);
                // An entry is written for every game, even when neither side had data, so merged
                // is never empty and such a game gets the values of a fresh SyncedGameStats.
                merged.put(CloudPaths.userPath(parent.userKey) + "/" + GameDataSyncHandler.gameNames[i], mergedStats.toMap());
            }

            // The merged stats are written to the user path only; the profile node is read but not
            // written.
            FirebaseDatabase.getInstance().getReference().updateChildren(merged)
                    .addOnSuccessListener(aVoid -> reportSuccess(parent.callback, aVoid))
                    .addOnFailureListener(e -> reportFailure(parent.callback, e));
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            parent.callback.onResult(error.getMessage(), false);
        }

        /**
         * Both wrappers end in one callback.onResult call; the Void result is not used.
         */
        public static void reportSuccess(SyncHandler.SyncCallback callback, Void aVoid) {
            onMergeSuccess(callback, aVoid);
        }

        public static void reportFailure(SyncHandler.SyncCallback callback, Exception e) {
            onMergeFailure(callback, e);
        }

        public ProfileStatsMergeListener(CloudStatsReadListener parent, DataSnapshot snapshot) {
            this.parent = parent;
            this.snapshot = snapshot;
        }

        private static void onMergeSuccess(SyncHandler.SyncCallback callback, Void aVoid) {
            callback.onResult("Game stats merged", true);
        }

        private static void onMergeFailure(SyncHandler.SyncCallback callback, Exception e) {
            callback.onResult(e.getMessage(), false);
        }
    }
}
