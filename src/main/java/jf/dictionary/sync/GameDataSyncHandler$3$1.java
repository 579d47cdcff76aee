package jf.dictionary.sync;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import jf.dictionary.sync.models.SyncedGameStats;

/**
 * Holds the user's cloud snapshot and, once the profile is read, writes back the per-field maximum
 * of both.
 */
class GameDataSyncHandler$3$1 implements ValueEventListener {
        public final DataSnapshot snapshot;

        public final GameDataSyncHandler$3 parent;

        @Override
        public void onDataChange(@NonNull DataSnapshot remoteSnapshot) {
            // Merge local (just uploaded) with remote using max values
            Map<String, Object> merged = new HashMap<>();
            for (int i = 0; i < GameDataSyncHandler.gameNames.length; i++) {
                DataSnapshot localGameSnap = snapshot.child(GameDataSyncHandler.gameNames[i]);
                Map<String, Object> localData = null;
                // A missing node or a non-map value leaves localData null, so that game merges
                // from all-zero local stats.
                if (localGameSnap.exists() && localGameSnap.getValue() instanceof Map) {
                    localData = (Map<String, Object>) localGameSnap.getValue();
                }

                SyncedGameStats localStats = new SyncedGameStats();
                if (localData != null) {
                    Object totalScoreObj = localData.get("total_score");
                    localStats.totalScore = (totalScoreObj instanceof Long) ? (Long) totalScoreObj
                            : (totalScoreObj instanceof Integer) ? (Integer) totalScoreObj
                            : (totalScoreObj instanceof Double) ? (long) (double) totalScoreObj : 0L;
                    // The cloud map uses games_played, unlike total_games in the profile, so the
                    // two readers must stay distinct.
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
                    // All three game-specific counters are read for every game; for games lacking
                    // them readInt's default is used.
                    localStats.totalWordsFound = SyncedGameStats.readInt(localData, "total_words_found");
                    localStats.totalPuzzlesCompleted = SyncedGameStats.readInt(localData, "total_puzzles_completed");
                    localStats.totalWordsDiscovered = SyncedGameStats.readInt(localData, "total_words_discovered");
                }

                // Remote stats come from the profile node for the same index, keyed by statsKeys
                // rather than gameNames.
                DataSnapshot remoteGameSnap = remoteSnapshot.child(GameDataSyncHandler.statsKeys[i]);
                Map<String, Object> remoteData = null;
                if (remoteGameSnap.exists() && remoteGameSnap.getValue() instanceof Map) {
                    remoteData = (Map<String, Object>) remoteGameSnap.getValue();
                }

                SyncedGameStats remoteStats = parent.handler.parseGameStats(remoteData, GameDataSyncHandler.gameNames[i]);
                // Keep the higher value of each stat
                SyncedGameStats mergedStats = new SyncedGameStats();
                // Each field is maximised independently, so the merged record can mix values from
                // both sides, such as local gamesPlayed 12 with remote highestScore 950.
                mergedStats.gamesPlayed = Math.max(localStats.gamesPlayed, remoteStats.gamesPlayed);
                mergedStats.totalScore = Math.max(localStats.totalScore, remoteStats.totalScore);
                mergedStats.timeBasedGames = Math.max(localStats.timeBasedGames, remoteStats.timeBasedGames);
                mergedStats.noTimeGames = Math.max(localStats.noTimeGames, remoteStats.noTimeGames);
                mergedStats.highestScore = Math.max(localStats.highestScore, remoteStats.highestScore);
                mergedStats.perfectScores = Math.max(localStats.perfectScores, remoteStats.perfectScores);
                mergedStats.maxStreak = Math.max(localStats.maxStreak, remoteStats.maxStreak);
                // Accuracy is also maximised rather than recomputed, so it need not match the
                // merged counts.
                mergedStats.accuracyRate = Math.max(localStats.accuracyRate, remoteStats.accuracyRate);
                mergedStats.totalWordsFound = Math.max(localStats.totalWordsFound, remoteStats.totalWordsFound);
                mergedStats.totalPuzzlesCompleted = Math.max(localStats.totalPuzzlesCompleted, remoteStats.totalPuzzlesCompleted);
                mergedStats.totalWordsDiscovered = Math.max(localStats.totalWordsDiscovered, remoteStats.totalWordsDiscovered);
                // Every game is written, even when neither side had data, which creates an
                // all-default node for it.
                merged.put(CloudPaths.userPath(parent.userKey) + "/" + GameDataSyncHandler.gameNames[i], mergedStats.toMap());
            }

            // One multi-path update from the root so all games land together or the whole merge
            // fails.
            FirebaseDatabase.getInstance().getReference().updateChildren(merged)
                    .addOnSuccessListener(aVoid -> reportSuccess(parent.callback, aVoid))
                    .addOnFailureListener(e -> reportFailure(parent.callback, e));
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            parent.callback.onResult(error.getMessage(), false);
        }

        public static void reportSuccess(SyncHandler.SyncCallback callback, Void aVoid) {
            onMergeSuccess(callback, aVoid);
        }

        public static void reportFailure(SyncHandler.SyncCallback callback, Exception e) {
            onMergeFailure(callback, e);
        }

        public GameDataSyncHandler$3$1(GameDataSyncHandler$3 parent, DataSnapshot snapshot) {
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
