package jf.dictionary.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import jf.dictionary.models.GameHistory;
import jf.dictionary.models.PlayerProfile;

/**
 * One-shot listener that builds a PlayerProfile from a full profile read and reports the result
 * through the callback.
 */
class ProfileDataManager$9 implements ValueEventListener {
    final ProfileDataManager.ProfileCallback callback;
    final String playerId;

    public ProfileDataManager$9(ProfileDataManager.ProfileCallback callback, String playerId) {
        this.callback = callback;
        this.playerId = playerId;
    }

    public static int compareByTimestampDesc(GameHistory gameHistory, GameHistory gameHistory2) {
        return compareDesc(gameHistory, gameHistory2);
    }

    private static int compareDesc(GameHistory gameHistory, GameHistory gameHistory2) {
        // Arguments are swapped so that newer timestamps sort first.
        return Long.compare(gameHistory2.getTimestamp(), gameHistory.getTimestamp());
    }

    @Override
    public void onCancelled(DatabaseError error) {
        error.toException();
        callback.onError(error.getMessage());
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // A missing profile is reported as an error, not as an empty profile.
        if (!snapshot.exists()) {
            callback.onError("Profile not found");
            return;
        }

        // Any cast or parse failure goes to onError instead of escaping the listener.
        try {
            Map basicInfoMap = (Map) snapshot.child("basic_info").getValue();
            Map quizStatsMap = (Map) snapshot.child("quiz_stats").getValue();
            Map scrambleStatsMap = (Map) snapshot.child("scramble_stats").getValue();
            Map wordSearchStatsMap = (Map) snapshot.child("wordsearch_stats").getValue();
            Map wordConnectStatsMap = (Map) snapshot.child("wordconnect_stats").getValue();
            Map achievementsMap = (Map) snapshot.child("achievements").getValue();

            PlayerProfile profile = PlayerProfile.fromFirebaseData(playerId, basicInfoMap, quizStatsMap, scrambleStatsMap, wordSearchStatsMap, wordConnectStatsMap, achievementsMap);

            ArrayList<GameHistory> recentGames = new ArrayList<>();
            for (DataSnapshot child : snapshot.child("recent_games").getChildren()) {
                recentGames.add(GameHistory.fromMap((Map) child.getValue()));
            }

            // Sorts newest first, the reverse of the ascending order kept during trimming.
            Collections.sort(recentGames, new SwitchComparator(0));

            profile.setRecentGames(recentGames);
            callback.onSuccess(profile);
        } catch (Exception e) {
            callback.onError("Error parsing profile: " + e.getMessage());
        }
    }
}
