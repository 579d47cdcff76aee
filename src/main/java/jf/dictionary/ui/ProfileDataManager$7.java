package jf.dictionary.ui;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import jf.dictionary.models.GameStats;
import jf.dictionary.models.QuizStats;
import jf.dictionary.models.ScrambleStats;
import jf.dictionary.models.WordConnectStats;
import jf.dictionary.models.WordSearchStats;

/**
 * One-shot listener that compares the profile's stats with achievement thresholds and writes the
 * newly earned ones in a single update.
 */
class ProfileDataManager$7 implements ValueEventListener {
    final ProfileDataManager.AchievementCallback callback;
    final DatabaseReference profileRef;

    public ProfileDataManager$7(ProfileDataManager.AchievementCallback callback, DatabaseReference ref) {
        this.callback = callback;
        this.profileRef = ref;
    }

    public static void onAchievementsUpdateComplete(HashMap map, Task task) {
        handleAchievementsUpdate(map, task);
    }

    private static void handleAchievementsUpdate(Map map, Task task) {
        if (task.isSuccessful()) {
            map.size();
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        error.toException();
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (!snapshot.exists()) {
            return;
        }

        HashMap<String, Object> newAchievements = new HashMap<>();
        QuizStats quizStats = QuizStats.fromMap((Map) snapshot.child("quiz_stats").getValue());
        GameStats scrambleStats = ScrambleStats.fromMap((Map) snapshot.child("scramble_stats").getValue());
        WordSearchStats wordSearchStats = WordSearchStats.fromMap((Map) snapshot.child("wordsearch_stats").getValue());
        WordConnectStats wordConnectStats = WordConnectStats.fromMap((Map) snapshot.child("wordconnect_stats").getValue());
        // A profile without achievements is treated as having none unlocked.
        Map<String, Object> achievementMap = (Map) snapshot.child("achievements").getValue();
        if (achievementMap == null) {
            achievementMap = new HashMap();
        }

        // Each award fires the callback before the write is confirmed, so a failed update still
        // shows as unlocked.
        if (quizStats.getPerfectScores() >= 10 && !ProfileDataManager.hasAchievement(achievementMap, "quiz_master")) {
            newAchievements.put("achievements/quiz_master", true);
            if (callback != null) callback.onAchievementUnlocked("quiz_master", "Quiz Master");
        }

        if (scrambleStats.getPerfectScores() >= 5 && !ProfileDataManager.hasAchievement(achievementMap, "scramble_pro")) {
            newAchievements.put("achievements/scramble_pro", true);
            if (callback != null) callback.onAchievementUnlocked("scramble_pro", "Scramble Pro");
        }

        if (quizStats.getFiveStarGames() >= 5 && !ProfileDataManager.hasAchievement(achievementMap, "perfectionist")) {
            newAchievements.put("achievements/perfectionist", true);
            if (callback != null) callback.onAchievementUnlocked("perfectionist", "Perfectionist");
        }

        if (wordSearchStats.getTotalWordsFound() >= 1000 && !ProfileDataManager.hasAchievement(achievementMap, "word_hunter")) {
            newAchievements.put("achievements/word_hunter", true);
            if (callback != null) callback.onAchievementUnlocked("word_hunter", "Word Hunter");
        }

        if (wordConnectStats.getTotalWordsDiscovered() >= 200 && !ProfileDataManager.hasAchievement(achievementMap, "word_connector")) {
            newAchievements.put("achievements/word_connector", true);
            if (callback != null) callback.onAchievementUnlocked("word_connector", "Word Connector");
        }

        if (wordConnectStats.getTotalPuzzlesCompleted() >= 50 && !ProfileDataManager.hasAchievement(achievementMap, "puzzle_prodigy")) {
            newAchievements.put("achievements/puzzle_prodigy", true);
            if (callback != null) callback.onAchievementUnlocked("puzzle_prodigy", "Puzzle Prodigy");
        }

        // Counts games across all four modes; e.g. 40+30+20+10 reaches 100.
        int totalGames = quizStats.getTotalGames() + scrambleStats.getTotalGames()
                + wordSearchStats.getTotalGames() + wordConnectStats.getTotalGames();
        if (totalGames >= 100 && !ProfileDataManager.hasAchievement(achievementMap, "century_club")) {
            newAchievements.put("achievements/century_club", true);
            if (callback != null) callback.onAchievementUnlocked("century_club", "Century Club");
        }

        if (newAchievements.size() > 0) {
            // Keys are path-style, so updateChildren sets only these children and leaves other
            // achievements as they are.
            profileRef.updateChildren(newAchievements).addOnCompleteListener(new TaskDispatcher(newAchievements, 2));
            return;
        }

        // Grand Master is only checked in a pass that awarded no other achievement.
        ProfileDataManager.checkGrandMasterAchievement(profileRef, achievementMap, callback);
    }
}
