package jf.dictionary.ui;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import jf.dictionary.models.PlayerProfile;

/**
 * One-shot listener that creates missing profile data without overwriting any node that already
 * exists.
 */
class ProfileDataManager$1 implements ValueEventListener {
    final String playerId;
    final String playerName;
    final String nameKey;
    final DatabaseReference profileRef;

    public ProfileDataManager$1(String playerId, String playerName, String nameKey, DatabaseReference ref) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.nameKey = nameKey;
        this.profileRef = ref;
    }

    public static void onProfileUpdateComplete(String playerId, Task task) {
        handleProfileUpdate(playerId, task);
    }

    private static void handleProfileUpdate(String playerId, Task task) {
        if (task.isSuccessful()) {
        } else {
            task.getException();
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        error.toException();
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // An existing basic_info means the profile is already set up, so nothing is written.
        if (snapshot.child("basic_info").exists()) {
            return;
        } else {
            PlayerProfile profile = new PlayerProfile(playerId, playerName, nameKey, System.currentTimeMillis());
            HashMap<String, Object> updates = new HashMap<>();
            updates.put("basic_info", profile.basicInfoToMap());
            // Each existing node is copied back unchanged so that updateChildren keeps it; only
            // missing nodes get defaults.
            if (snapshot.child("quiz_stats").exists()) {
                updates.put("quiz_stats", snapshot.child("quiz_stats").getValue());
            } else {
                updates.put("quiz_stats", profile.getQuizStats().toMap());
            }
            if (snapshot.child("scramble_stats").exists()) {
                updates.put("scramble_stats", snapshot.child("scramble_stats").getValue());
            } else {
                updates.put("scramble_stats", profile.getScrambleStats().toMap());
            }
            if (snapshot.child("wordsearch_stats").exists()) {
                updates.put("wordsearch_stats", snapshot.child("wordsearch_stats").getValue());
            } else {
                updates.put("wordsearch_stats", profile.getWordSearchStats().toMap());
            }
            if (snapshot.child("wordconnect_stats").exists()) {
                updates.put("wordconnect_stats", snapshot.child("wordconnect_stats").getValue());
            } else {
                updates.put("wordconnect_stats", profile.getWordConnectStats().toMap());
            }
            if (snapshot.child("achievements").exists()) {
                updates.put("achievements", snapshot.child("achievements").getValue());
            } else {
                updates.put("achievements", profile.getAchievements());
            }
            Task task = profileRef.updateChildren(updates);
            String id = playerId;
            task.addOnCompleteListener(new TaskDispatcher(id, 1));
        }
    }
}
