/*
 * Keeps one player's records consistent in the Firebase Realtime Database. It covers four
 * leaderboard trees (leaderboard, quiz_leaderboard, wordsearch_leaderboard,
 * wordconnect_leaderboard), and each tree holds alltime, weekly/<week key> and monthly/<month key>
 * nodes of entries keyed by a name key. A score update reads the alltime entry, writes new totals,
 * then does the same for the current week and month, and consolidation merges every entry carrying
 * the player's player_id into the entry under the name key. Renames either rewrite the display
 * fields in place or move entries to a new key, deletion fans out over every period, presence node
 * and the profile, and name checks look at profiles before alltime boards. Every database call is
 * asynchronous, and the static handlers below take the finished Task together with the state a
 * listener object carries. Multi-step operations share one-element arrays for counters and error
 * flags, so the first error is reported once.
 */
package jf.dictionary.ui;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FirebaseUtils {
    private static final String TAG = "JF FirebaseUtils";

    /**
     * Receives the outcome of a leaderboard rename or profile rename; onError carries a
     * user-facing message built in this class.
     */
    public interface UsernameChangeCallback {
        void onSuccess();

        void onError(String errorMessage);
    }

    /**
     * Outcome of deletePlayerData: onError gets the first failure message, and onSuccess depends
     * on the completed count reaching the planned total while no error is recorded.
     */
    public interface DeletePlayerDataCallback {
        void onSuccess();
        void onError(String errorMessage);
    }

    /**
     * Failure sink for one category deletion; it receives the task exception message, or "Unknown
     * error" when the task has no exception.
     */
    public interface DeleteErrorCallback {
        void onError(String errorMessage);
    }

    /**
     * onResult(true) means an owner other than the asking player ID was found for the name key;
     * onResult(false) means none was found.
     */
    public interface NameCheckCallback {
        void onResult(boolean taken);
        void onError(String errorMessage);
    }

    // Current week key, formatted as "<year>-W<week of year>"
    private static String getCurrentWeekKey() {
        // Calendar.getInstance uses the device's default time zone and locale, so the week
        // boundaries and the first day of the week follow device settings, and two devices can
        // disagree near a boundary.
        Calendar calendar = Calendar.getInstance();
        int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        // getWeekYear rather than YEAR keeps the pair consistent at year boundaries: early January
        // days can belong to the last week of the previous week-year, and late December days can
        // belong to week 1 of the next.
        int year = calendar.getWeekYear();
        // %02d pads the week number, so week 7 becomes "W07" and the keys of one year sort
        // correctly as text; Locale.US keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, "%d-W%02d", year, weekOfYear);
    }

    // Current month key, formatted as "yyyy-MM"
    private static String getCurrentMonthKey() {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Unlike the week key, this uses the calendar year, and month 3 formats as "-03".
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.US);
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Consolidates only the main "leaderboard" tree, for its alltime node and the current week and
     * month; the quiz, wordsearch and wordconnect trees are left as they are.
     */
    public static void consolidateForCurrentPlayer(String playerId, String playerName, String nameKey) {
        DatabaseReference leaderboardRef = FirebaseHelper.getAuthenticatedInstance().getReference("leaderboard");
        consolidateByPlayerId(leaderboardRef, playerId, playerName, nameKey);
    }

    public static void clearPhotoUrlFromLeaderboards(String playerId, String nameKey) {
        // Both identifiers are needed: playerId locates the profile and nameKey the leaderboard
        // entries. With either one null, nothing is read or written.
        if (playerId == null || nameKey == null) {
            return;
        }

        DatabaseReference playerProfileRef = FirebaseHelper.getAuthenticatedInstance()
                .getReference("player_profiles")
                .child(playerId)
                .child("basic_info");

        // The profile avatar removal and the twelve leaderboard removals below all run
        // independently and are not awaited, so they finish in no fixed order and the caller
        // learns nothing of their outcome.
        removeAvatarUrlIfExists(playerProfileRef);

        // Only the alltime entry and the entries of the current week and month are touched;
        // entries in older week or month nodes keep their photo_url.
        String[] leaderboards = {"leaderboard", "quiz_leaderboard", "wordsearch_leaderboard", "wordconnect_leaderboard"};
        String currentWeekKey = getCurrentWeekKey();
        String currentMonthKey = getCurrentMonthKey();

        for (String leaderboard : leaderboards) {
            DatabaseReference leaderboardRef = FirebaseHelper.getAuthenticatedInstance().getReference(leaderboard);

            // Each path is read before it is changed, so a player who never played a given game or
            // period is simply skipped.
            DatabaseReference alltimeRef = leaderboardRef.child("alltime").child(nameKey);
            removePhotoUrlIfExists(alltimeRef);

            DatabaseReference weeklyRef = leaderboardRef.child("weekly").child(currentWeekKey).child(nameKey);
            removePhotoUrlIfExists(weeklyRef);

            DatabaseReference monthlyRef = leaderboardRef.child("monthly").child(currentMonthKey).child(nameKey);
            removePhotoUrlIfExists(monthlyRef);

        }
    }

    /**
     * Reads the entry once and removes its photo_url child only when the entry exists. A cancelled
     * read is ignored, and the outcome of the remove is not observed.
     */
    private static void removePhotoUrlIfExists(DatabaseReference ref) {
        class PhotoRemoveListener implements ValueEventListener {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    ref.child("photo_url").removeValue();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // ignore
            }
        }
        ref.addListenerForSingleValueEvent(new PhotoRemoveListener());
    }

    /**
     * The existence check matters here: a setValue on photo_url under a missing path would create
     * a leaderboard entry holding only a photo, with no name, player_id or score.
     */
    private static void updatePhotoUrlIfExists(DatabaseReference ref, String photoUrl) {
        class PhotoUpdateListener implements ValueEventListener {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    ref.child("photo_url").setValue(photoUrl);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // ignore
            }
        }
        ref.addListenerForSingleValueEvent(new PhotoUpdateListener());
    }

    /**
     * Same read-then-remove pattern as the photo removal, but on the profile's avatar_url field
     * instead of a leaderboard entry.
     */
    private static void removeAvatarUrlIfExists(DatabaseReference ref) {
        class AvatarRemoveListener implements ValueEventListener {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    ref.child("avatar_url").removeValue();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // ignore
            }
        }
        ref.addListenerForSingleValueEvent(new AvatarRemoveListener());
    }

    /**
     * Writes avatar_url only when the profile's basic_info node exists, so a photo change never
     * creates a profile.
     */
    private static void updateAvatarUrlIfExists(DatabaseReference ref, String photoUrl) {
        class AvatarUpdateListener implements ValueEventListener {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    ref.child("avatar_url").setValue(photoUrl);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // ignore
            }
        }
        ref.addListenerForSingleValueEvent(new AvatarUpdateListener());
    }

    public static void updatePhotoUrlInLeaderboards(String playerId, String nameKey, String photoUrl) {
        // An empty URL is rejected along with nulls. Removing a photo goes through
        // clearPhotoUrlFromLeaderboards, never through an empty value here.
        if (playerId == null || nameKey == null || photoUrl == null || photoUrl.isEmpty()) {
            return;
        }

        DatabaseReference playerProfileRef = FirebaseHelper.getAuthenticatedInstance()
                .getReference("player_profiles")
                .child(playerId)
                .child("basic_info");

        // The profile stores the picture as avatar_url, while leaderboard entries use photo_url;
        // both names receive the same URL.
        updateAvatarUrlIfExists(playerProfileRef, photoUrl);

        // Same four trees and same three nodes per tree as the clear path, so entries in past
        // weeks or months keep the old URL.
        String[] leaderboards = {"leaderboard", "quiz_leaderboard", "wordsearch_leaderboard", "wordconnect_leaderboard"};
        String currentWeekKey = getCurrentWeekKey();
        String currentMonthKey = getCurrentMonthKey();

        for (String leaderboard : leaderboards) {
            DatabaseReference leaderboardRef = FirebaseHelper.getAuthenticatedInstance().getReference(leaderboard);

            DatabaseReference alltimeRef = leaderboardRef.child("alltime").child(nameKey);
            updatePhotoUrlIfExists(alltimeRef, photoUrl);

            DatabaseReference weeklyRef = leaderboardRef.child("weekly").child(currentWeekKey).child(nameKey);
            updatePhotoUrlIfExists(weeklyRef, photoUrl);

            DatabaseReference monthlyRef = leaderboardRef.child("monthly").child(currentMonthKey).child(nameKey);
            updatePhotoUrlIfExists(monthlyRef, photoUrl);

        }
    }

    /**
     * Starts three independent reads of the entry under nameKey in the main leaderboard: alltime,
     * current week and current month. Each read gets its own listener carrying the reference and
     * IDs, and nothing waits for all three to finish.
     */
    public static void migratePlayerIdToExistingEntries(String playerId, String nameKey) {
        DatabaseReference leaderboardRef = FirebaseHelper.getAuthenticatedInstance().getReference("leaderboard");
        DatabaseReference alltimeRef = leaderboardRef.child("alltime").child(nameKey);
        alltimeRef.get().addOnCompleteListener(new KeyedTaskListener(alltimeRef, playerId, nameKey, 0));

        String currentWeekKey = getCurrentWeekKey();
        DatabaseReference weeklyRef = leaderboardRef.child("weekly").child(currentWeekKey).child(nameKey);
        weeklyRef.get().addOnCompleteListener(new KeyedTaskListener(weeklyRef, playerId, nameKey, 1));

        String currentMonthKey = getCurrentMonthKey();
        DatabaseReference monthlyRef = leaderboardRef.child("monthly").child(currentMonthKey).child(nameKey);
        monthlyRef.get().addOnCompleteListener(new KeyedTaskListener(monthlyRef, playerId, nameKey, 2));
    }

    /**
     * Stamps player_id onto an entry that already exists. A failed read or missing entry writes
     * nothing, so no bare entry holding only player_id is created, and updateChildren leaves the
     * entry's other fields intact.
     */
    static void onPlayerIdUpdated(String playerId, DatabaseReference monthlyRef, String nameKey, Task<DataSnapshot> task) {
        if (!task.isSuccessful() || !task.getResult().exists()) {
            return;
        }
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("player_id", playerId);
        monthlyRef.updateChildren(updates);
    }

    /**
     * Same body as onPlayerIdUpdated; which period it affects depends only on the reference passed
     * in, not on the parameter's name.
     */
    static void onPlayerIdMigrated(String playerId, DatabaseReference weeklyRef, String nameKey, Task<DataSnapshot> task) {
        if (!task.isSuccessful() || !task.getResult().exists()) {
            return;
        }
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("player_id", playerId);
        weeklyRef.updateChildren(updates);
    }

    /**
     * Same body again. The write outcome is not observed, and nameKey plays no part in what is
     * written.
     */
    static void onPlayerIdWritten(String playerId, DatabaseReference alltimeRef, String nameKey, Task<DataSnapshot> task) {
        if (!task.isSuccessful() || !task.getResult().exists()) {
            return;
        }
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("player_id", playerId);
        alltimeRef.updateChildren(updates);
    }

    /**
     * The week and month keys are computed at call time, so a call made just after a period
     * boundary consolidates the new, possibly empty, period rather than the one the caller last
     * wrote to.
     */
    private static void consolidateByPlayerId(DatabaseReference leaderboardRef, String playerId, String playerName, String nameKey) {
        consolidateCategory(leaderboardRef.child("alltime"), playerId, playerName, nameKey);
        consolidateCategory(leaderboardRef.child("weekly").child(getCurrentWeekKey()), playerId, playerName, nameKey);
        consolidateCategory(leaderboardRef.child("monthly").child(getCurrentMonthKey()), playerId, playerName, nameKey);
    }

    // Merges all entries of a player into the entry under nameKey and removes the others
    private static void consolidateCategory(DatabaseReference categoryRef, String playerId, String playerName, String nameKey) {
        // Finds every entry in this category whose player_id equals playerId, whatever key it is
        // stored under. Without a database index on player_id, the SDK downloads the whole
        // category and filters it locally.
        Query query = categoryRef.orderByChild("player_id").equalTo(playerId);
        query.get().addOnCompleteListener(new DeleteTaskListener(categoryRef, playerId, playerName, nameKey));
    }

    /**
     * Merges the matched entries into the one under nameKey: scores, games and perfect scores are
     * summed, last_played takes the largest value, and photo_url takes the last non-empty one.
     * Example with nameKey "alpha": "alpha" (40 points, 2 games, last 100) and "beta" (10 points,
     * 1 game, last 250) become alpha = 50 points, 3 games, last 250, and "beta" is queued for
     * removal.
     */
    static void onEntryTaskComplete(String playerId, DatabaseReference categoryRef, String playerName, String nameKey, Task<DataSnapshot> task) {
        // A failed query or a null result leaves every entry unchanged.
        if (!task.isSuccessful() || task.getResult() == null) {
            return;
        }
        DataSnapshot snapshot = task.getResult();
        // No entry carries this player ID, so there is nothing to merge and no canonical entry is
        // created.
        if (!snapshot.exists()) {
            return;
        }

        long totalScore = 0;
        long gamesPlayed = 0;
        long lastPlayed = 0;
        String photoUrl = null;
        long perfectScores = 0;
        ArrayList<DatabaseReference> duplicates = new ArrayList<>();

        // Matches share the same player_id value, so the query returns them in ascending key
        // order. When several entries have a photo, the one with the greatest key wins.
        for (DataSnapshot entrySnapshot : snapshot.getChildren()) {
            String key = entrySnapshot.getKey();
            Long scoreValue = entrySnapshot.child("total_score").getValue(Long.class);
            Long gamesValue = entrySnapshot.child("games_played").getValue(Long.class);
            Long lastValue = entrySnapshot.child("last_played").getValue(Long.class);
            Long perfectValue = entrySnapshot.child("perfect_scores").getValue(Long.class);
            String photoValue = entrySnapshot.child("photo_url").getValue(String.class);

            // A missing field adds 0, so an entry lacking games_played still contributes its
            // score.
            totalScore += scoreValue != null ? scoreValue : 0;
            gamesPlayed += gamesValue != null ? gamesValue : 0;
            perfectScores += perfectValue != null ? perfectValue : 0;
            // last_played stays 0 only when no matched entry has one; that case is replaced by the
            // server timestamp when the update is built.
            if (lastValue != null && lastValue > lastPlayed) {
                lastPlayed = lastValue;
            }
            if (photoValue != null && !photoValue.isEmpty()) {
                photoUrl = photoValue;
            }

            // Every match except the entry under nameKey is a duplicate. The canonical entry's own
            // values were already added to the sums, so they are not counted twice. If the entry
            // under nameKey carries a different player_id, it is not in the result, and its totals
            // are overwritten by the sums of the others.
            if (key != null && !key.equals(nameKey)) {
                duplicates.add(entrySnapshot.getRef());
            }
        }

        // The canonical entry is always categoryRef/nameKey, and it is created if no match was
        // stored there.
        DatabaseReference canonicalRef = categoryRef.child(nameKey);
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("player_id", playerId);
        updates.put("name", playerName);
        updates.put("total_score", totalScore);
        updates.put("games_played", gamesPlayed);
        // ServerValue.TIMESTAMP makes the server fill in its own time in milliseconds, used only
        // when no matched entry had last_played.
        updates.put("last_played", lastPlayed != 0 ? lastPlayed : ServerValue.TIMESTAMP);
        // perfect_scores and photo_url are included only when there is something to write, so the
        // merge never overwrites an existing canonical value with 0 or an empty string.
        if (perfectScores > 0) {
            updates.put("perfect_scores", perfectScores);
        }
        if (photoUrl != null && !photoUrl.isEmpty()) {
            updates.put("photo_url", photoUrl);
        }

        // updateChildren merges, so canonical fields not listed above survive. The duplicates
        // are removed only after the write succeeds; this listener runs on failure as well as
        // success and then leaves them in place.
        canonicalRef.updateChildren(updates).addOnCompleteListener(new TaskDispatcher(duplicates, 4));
    }

    /**
     * Deletes each queued duplicate only when the canonical write succeeded. The removals are not
     * awaited, and an empty list does nothing.
     */
    public static void onDuplicateEntriesRemoved(ArrayList duplicates, Task t) {
        if (!t.isSuccessful()) {
            return;
        }
        // The raw list is cast element by element; onEntryTaskComplete puts only DatabaseReference
        // objects into it.
        for (Object ref : duplicates) {
            ((DatabaseReference) ref).removeValue();
        }
    }

    // Delete a player's entries from all leaderboards, game presence and the player profile
    public static void deletePlayerData(String playerId, String nameKey, DeletePlayerDataCallback callback) {
        // Rejected only when both identifiers are missing or empty. With just one, deletion
        // proceeds: playerId drives the player_id queries, the presence steps and the profile
        // step, and nameKey serves the fallback removal of a single keyed entry.
        if ((playerId == null || playerId.isEmpty()) && (nameKey == null || nameKey.isEmpty())) {
            callback.onError("Invalid player ID and name key");
            return;
        }

        DatabaseReference rootRef = FirebaseHelper.getAuthenticatedInstance().getReference();
        DatabaseReference leaderboardRef = rootRef.child("leaderboard");
        DatabaseReference quizLeaderboardRef = rootRef.child("quiz_leaderboard");
        DatabaseReference wordsearchLeaderboardRef = rootRef.child("wordsearch_leaderboard");
        DatabaseReference wordconnectLeaderboardRef = rootRef.child("wordconnect_leaderboard");
        DatabaseReference gamePresenceRef = rootRef.child("game_presence");
        DatabaseReference playerProfilesRef = rootRef.child("player_profiles");
        
        // Track completion of all deletion operations
        final int[] totalOperations = {0};
        // One-element arrays let the lambdas and listeners update shared state, because Java
        // lambdas capture only effectively final locals. completedOperations grows by one per
        // finished unit of work.
        final int[] completedOperations = {0};
        // Once set, hasError stops any later failure from being reported and blocks onSuccess,
        // since checkDeletionComplete requires it to be false.
        final boolean[] hasError = {false};
        final String[] errorMessage = {null};
        
        // Each finished leaderboard operation increments the shared count and rechecks against the
        // total as it stands at that moment. The total still grows while week and month nodes are
        // discovered.
        Runnable checkCompletion = () -> {
            completedOperations[0]++;
            checkDeletionComplete(totalOperations[0], completedOperations[0], hasError[0], errorMessage[0], callback);
        };
        
        // 1. Delete from leaderboard/alltime
        totalOperations[0] = 1;
        // alltime needs no period lookup, so it is deleted directly and counts as one operation.
        // Leaderboard failures call the error listener without calling checkCompletion, so a
        // failed category never counts as completed.
        deleteFromCategoryWithError(leaderboardRef.child("alltime"), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 4));
        
        // 2. Delete from every week under leaderboard/weekly
        totalOperations[0]++;
        // The week keys are not known in advance, so the whole weekly node is read first. This
        // downloads every week's entries for every player before anything is deleted.
        leaderboardRef.child("weekly").get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().exists()) {
                DataSnapshot snapshot = task.getResult();
                // periodCount is at least 1 past this check, so the single unit counted above
                // becomes one unit per week: 4 weeks raise the total by 3.
                int periodCount = (int) snapshot.getChildrenCount();
                if (periodCount > 0) {
                    // One operation was already counted for this category
                    totalOperations[0] += periodCount - 1;
                    // The total is raised before any per-week deletion starts, and the unit
                    // reserved for this category keeps the completed count below the total until
                    // then, so success cannot fire while weeks are still pending.
                    for (DataSnapshot periodSnapshot : snapshot.getChildren()) {
                        deleteFromCategoryWithError(periodSnapshot.getRef(), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 0));
                    }
                    // Return here because each per-week deletion calls checkCompletion itself;
                    // falling through would count this category once more.
                    return;
                }
            }
            // A failed read, a missing node or zero week children completes the category as one
            // unit, with no error reported.
            checkCompletion.run();
        });
        
        // 3. Delete from every month under leaderboard/monthly
        totalOperations[0]++;
        // Same expansion as the weekly step, over the month nodes of the main leaderboard.
        leaderboardRef.child("monthly").get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().exists()) {
                DataSnapshot snapshot = task.getResult();
                int periodCount = (int) snapshot.getChildrenCount();
                if (periodCount > 0) {
                    // With 3 month nodes, the total rises by 2, and each of the 3 month deletions
                    // later completes one unit.
                    totalOperations[0] += periodCount - 1;
                    for (DataSnapshot periodSnapshot : snapshot.getChildren()) {
                        deleteFromCategoryWithError(periodSnapshot.getRef(), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 2));
                    }
                    return;
                }
            }
            checkCompletion.run();
        });
        
        // 4. Delete from quiz_leaderboard/alltime
        totalOperations[0]++;
        // Quiz alltime is again a direct single-unit deletion using player_id, or nameKey when
        // there is no playerId.
        deleteFromCategoryWithError(quizLeaderboardRef.child("alltime"), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 5));
        
        // 5. Delete from quiz_leaderboard/weekly
        totalOperations[0]++;
        // The quiz, wordsearch and wordconnect trees repeat the same read-expand-delete pattern
        // for their own weekly and monthly nodes.
        quizLeaderboardRef.child("weekly").get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().exists()) {
                DataSnapshot snapshot = task.getResult();
                int periodCount = (int) snapshot.getChildrenCount();
                if (periodCount > 0) {
                    totalOperations[0] += periodCount - 1;
                    for (DataSnapshot periodSnapshot : snapshot.getChildren()) {
                        deleteFromCategoryWithError(periodSnapshot.getRef(), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 1));
                    }
                    return;
                }
            }
            checkCompletion.run();
        });
        
        // 6. Delete from quiz_leaderboard/monthly
        totalOperations[0]++;
        // With no playerId, each month is cleared by removing only the child under nameKey.
        quizLeaderboardRef.child("monthly").get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().exists()) {
                DataSnapshot snapshot = task.getResult();
                int periodCount = (int) snapshot.getChildrenCount();
                if (periodCount > 0) {
                    totalOperations[0] += periodCount - 1;
                    for (DataSnapshot periodSnapshot : snapshot.getChildren()) {
                        deleteFromCategoryWithError(periodSnapshot.getRef(), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 3));
                    }
                    return;
                }
            }
            checkCompletion.run();
        });
        
        // 7. Delete from wordsearch_leaderboard/alltime
        totalOperations[0]++;
        // Wordsearch alltime: a direct single-unit deletion like the other alltime nodes.
        deleteFromCategoryWithError(wordsearchLeaderboardRef.child("alltime"), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 8));
        
        // 8. Delete from wordsearch_leaderboard/weekly
        totalOperations[0]++;
        wordsearchLeaderboardRef.child("weekly").get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().exists()) {
                DataSnapshot snapshot = task.getResult();
                int periodCount = (int) snapshot.getChildrenCount();
                if (periodCount > 0) {
                    totalOperations[0] += periodCount - 1;
                    for (DataSnapshot periodSnapshot : snapshot.getChildren()) {
                        deleteFromCategoryWithError(periodSnapshot.getRef(), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 6));
                    }
                    return;
                }
            }
            checkCompletion.run();
        });
        
        // 9. Delete from wordsearch_leaderboard/monthly
        totalOperations[0]++;
        wordsearchLeaderboardRef.child("monthly").get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().exists()) {
                DataSnapshot snapshot = task.getResult();
                int periodCount = (int) snapshot.getChildrenCount();
                if (periodCount > 0) {
                    totalOperations[0] += periodCount - 1;
                    for (DataSnapshot periodSnapshot : snapshot.getChildren()) {
                        deleteFromCategoryWithError(periodSnapshot.getRef(), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 7));
                    }
                    return;
                }
            }
            checkCompletion.run();
        });
        
        // 10. Delete from wordconnect_leaderboard/alltime
        totalOperations[0]++;
        // Wordconnect alltime: the last direct deletion. Twelve leaderboard units are counted by
        // this point, before any period expansion.
        deleteFromCategoryWithError(wordconnectLeaderboardRef.child("alltime"), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 11));
        
        // 11. Delete from wordconnect_leaderboard/weekly
        totalOperations[0]++;
        wordconnectLeaderboardRef.child("weekly").get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().exists()) {
                DataSnapshot snapshot = task.getResult();
                int periodCount = (int) snapshot.getChildrenCount();
                if (periodCount > 0) {
                    totalOperations[0] += periodCount - 1;
                    for (DataSnapshot periodSnapshot : snapshot.getChildren()) {
                        deleteFromCategoryWithError(periodSnapshot.getRef(), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 9));
                    }
                    return;
                }
            }
            checkCompletion.run();
        });
        
        // 12. Delete from wordconnect_leaderboard/monthly
        totalOperations[0]++;
        // The final period lookup. When it returns, its node count adjusts the total exactly as in
        // the other period steps.
        wordconnectLeaderboardRef.child("monthly").get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().exists()) {
                DataSnapshot snapshot = task.getResult();
                int periodCount = (int) snapshot.getChildrenCount();
                if (periodCount > 0) {
                    totalOperations[0] += periodCount - 1;
                    for (DataSnapshot periodSnapshot : snapshot.getChildren()) {
                        deleteFromCategoryWithError(periodSnapshot.getRef(), playerId, nameKey, checkCompletion, new DeletePlayerDataErrorListener(hasError, errorMessage, callback, 10));
                    }
                    return;
                }
            }
            checkCompletion.run();
        });
        
        // 13. Delete presence entries of this player
        if (playerId != null && !playerId.isEmpty()) {
            // Presence and the profile can only be found by player ID, so a call with only nameKey
            // skips them, and the plan stays at the twelve leaderboard units plus period
            // expansion. With a player ID, the base plan is 16 units.
            totalOperations[0]++;
            DatabaseReference scramblePresenceRef = gamePresenceRef.child("scramble");
            // Presence entries are matched by their userId child, not by their key, so each game's
            // presence node is queried and the listener receives every matching entry.
            scramblePresenceRef.orderByChild("userId").equalTo(playerId).get()
                    .addOnCompleteListener(new DatabaseTaskListener(scramblePresenceRef, completedOperations, hasError, errorMessage, callback, totalOperations, 0));

            totalOperations[0]++;
            DatabaseReference quizPresenceRef = gamePresenceRef.child("quiz");
            quizPresenceRef.orderByChild("userId").equalTo(playerId).get()
                    .addOnCompleteListener(new DatabaseTaskListener(quizPresenceRef, completedOperations, hasError, errorMessage, callback, totalOperations, 1));

            totalOperations[0]++;
            DatabaseReference wordsearchPresenceRef = gamePresenceRef.child("wordsearch");
            wordsearchPresenceRef.orderByChild("userId").equalTo(playerId).get()
                    .addOnCompleteListener(new DatabaseTaskListener(wordsearchPresenceRef, completedOperations, hasError, errorMessage, callback, totalOperations, 2));
        }
        
        // 14. Delete player profile from player_profiles
        if (playerId != null && !playerId.isEmpty()) {
            totalOperations[0]++;
            // removeValue deletes the whole profile node, including basic_info and anything else
            // stored under the player ID.
            playerProfilesRef.child(playerId).removeValue()
                    .addOnCompleteListener(new DeletePlayerDataCompleteListener(completedOperations, hasError, errorMessage, callback, totalOperations, 2));
        }
    }

    /**
     * Deletes every presence entry returned by the query in one updateChildren call that maps each
     * key to null. A failed query or an empty result counts as completed with no error, so a read
     * failure here never blocks success.
     */
    static void onWordsearchEntriesDeleted(DatabaseReference wordsearchPresenceRef, int[] completedOperations, boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, int[] totalOperations, Task<DataSnapshot> task) {
        if (task.isSuccessful() && task.getResult().exists()) {
            HashMap<String, Object> deleteUpdates = new HashMap<>();
            for (DataSnapshot snapshot : task.getResult().getChildren()) {
                String key = snapshot.getKey();
                if (key == null) continue;
                deleteUpdates.put(key, null);
            }
            // Every returned key could be null only in theory; an empty map skips the write and
            // completes the unit directly.
            if (!deleteUpdates.isEmpty()) {
                wordsearchPresenceRef.updateChildren(deleteUpdates)
                        .addOnCompleteListener(new DeletePlayerDataCompleteListener(completedOperations, hasError, errorMessage, callback, totalOperations, 0));
            } else {
                completedOperations[0]++;
                checkDeletionComplete(totalOperations[0], completedOperations[0], hasError[0], errorMessage[0], callback);
            }
        } else {
            completedOperations[0]++;
            checkDeletionComplete(totalOperations[0], completedOperations[0], hasError[0], errorMessage[0], callback);
        }
    }

    /**
     * Same as onWordsearchEntriesDeleted, for the quiz presence node; only the listener attached
     * to the write differs.
     */
    static void onQuizPresenceDeleteResult(DatabaseReference quizPresenceRef, int[] completedOperations, boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, int[] totalOperations, Task<DataSnapshot> task) {
        if (task.isSuccessful() && task.getResult().exists()) {
            HashMap<String, Object> deleteUpdates = new HashMap<>();
            for (DataSnapshot snapshot : task.getResult().getChildren()) {
                String key = snapshot.getKey();
                if (key == null) continue;
                deleteUpdates.put(key, null);
            }
            if (!deleteUpdates.isEmpty()) {
                quizPresenceRef.updateChildren(deleteUpdates)
                        .addOnCompleteListener(new DeletePlayerDataCompleteListener(completedOperations, hasError, errorMessage, callback, totalOperations, 1));
            } else {
                completedOperations[0]++;
                checkDeletionComplete(totalOperations[0], completedOperations[0], hasError[0], errorMessage[0], callback);
            }
        } else {
            completedOperations[0]++;
            checkDeletionComplete(totalOperations[0], completedOperations[0], hasError[0], errorMessage[0], callback);
        }
    }

    /**
     * Same again, for the scramble presence node.
     */
    static void onScramblePresenceEntriesDeleted(DatabaseReference scramblePresenceRef, int[] completedOperations, boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, int[] totalOperations, Task<DataSnapshot> task) {
        if (task.isSuccessful() && task.getResult().exists()) {
            HashMap<String, Object> deleteUpdates = new HashMap<>();
            for (DataSnapshot snapshot : task.getResult().getChildren()) {
                String key = snapshot.getKey();
                if (key == null) continue;
                deleteUpdates.put(key, null);
            }
            if (!deleteUpdates.isEmpty()) {
                scramblePresenceRef.updateChildren(deleteUpdates)
                        .addOnCompleteListener(new DeletePlayerDataCompleteListener(completedOperations, hasError, errorMessage, callback, totalOperations, 3));
            } else {
                completedOperations[0]++;
                checkDeletionComplete(totalOperations[0], completedOperations[0], hasError[0], errorMessage[0], callback);
            }
        } else {
            completedOperations[0]++;
            checkDeletionComplete(totalOperations[0], completedOperations[0], hasError[0], errorMessage[0], callback);
        }
    }

    /**
     * Records and reports only the first failure. Later failures from any category are dropped,
     * because hasError is already set. The failing category never increments the completed count,
     * so the success check cannot pass afterwards.
     */
    static void onAlltimeDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from alltime leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    /**
     * Same first-failure-only rule; only the message prefix differs. The same holds for each of
     * the handlers down to the wordconnect monthly one.
     */
    static void onWeeklyDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from weekly leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    static void onMonthlyDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from monthly leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    static void onQuizAlltimeDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from quiz alltime leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    static void onQuizWeeklyDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from quiz weekly leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    static void onQuizMonthlyDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from quiz monthly leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    static void onWordsearchAlltimeDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from wordsearch alltime leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    static void onWordsearchWeeklyDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from wordsearch weekly leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    static void onWordsearchMonthlyDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from wordsearch monthly leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    static void onWordconnectAlltimeDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from wordconnect alltime leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    static void onWordconnectWeeklyDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from wordconnect weekly leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    static void onWordconnectMonthlyDeleteFailed(boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, String error) {
        if (!hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete from wordconnect monthly leaderboard: " + error;
            callback.onError(errorMessage[0]);
        }
    }

    /**
     * Unlike the leaderboard failure handlers, the presence and profile handlers count the unit as
     * completed even on failure. A failure is reported only if it is the first, and otherwise the
     * success check runs, which still fails while hasError is set.
     */
    static void onPlayerRecordDeleted(int[] completedOperations, boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, int[] totalOperations, Task t) {
        completedOperations[0]++;
        if (!t.isSuccessful() && !hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete scramble presence: " + (t.getException() != null ? t.getException().getMessage() : "Unknown error");
            callback.onError(errorMessage[0]);
        } else {
            checkDeletionComplete(totalOperations[0], completedOperations[0], hasError[0], errorMessage[0], callback);
        }
    }

    /**
     * Same counting rule as onPlayerRecordDeleted, with a quiz presence message.
     */
    static void onQuizPresenceDeleted(int[] completedOperations, boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, int[] totalOperations, Task t) {
        completedOperations[0]++;
        if (!t.isSuccessful() && !hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete quiz presence: " + (t.getException() != null ? t.getException().getMessage() : "Unknown error");
            callback.onError(errorMessage[0]);
        } else {
            checkDeletionComplete(totalOperations[0], completedOperations[0], hasError[0], errorMessage[0], callback);
        }
    }

    static void onWordsearchPresenceDeleted(int[] completedOperations, boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, int[] totalOperations, Task t) {
        completedOperations[0]++;
        if (!t.isSuccessful() && !hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete wordsearch presence: " + (t.getException() != null ? t.getException().getMessage() : "Unknown error");
            callback.onError(errorMessage[0]);
        } else {
            checkDeletionComplete(totalOperations[0], completedOperations[0], hasError[0], errorMessage[0], callback);
        }
    }

    /**
     * Profile removal result: same rule. The unit is counted, and a failure either reports itself
     * first or leaves success blocked.
     */
    static void onPlayerProfileDeleted(int[] completedOperations, boolean[] hasError, String[] errorMessage, DeletePlayerDataCallback callback, int[] totalOperations, Task task) {
        completedOperations[0]++;
        if (!task.isSuccessful() && !hasError[0]) {
            hasError[0] = true;
            errorMessage[0] = "Failed to delete player profile: " + (task.getException() != null ? task.getException().getMessage() : "Unknown error");
            callback.onError(errorMessage[0]);
        } else {
            checkDeletionComplete(totalOperations[0], completedOperations[0], hasError[0], errorMessage[0], callback);
        }
    }
    
    // Reports success once every counted operation has finished without error
    private static void checkDeletionComplete(int totalOperations, int completedOperations, boolean hasError, String errorMessage, DeletePlayerDataCallback callback) {
        // The counts are passed by value, so the check uses them as the caller read them. Example:
        // with a total of 16 and no error, the 16th completion calls onSuccess, and the 15th does
        // nothing.
        if (!hasError && completedOperations >= totalOperations) {
            callback.onSuccess();
        }
    }
    
    // Deletes the entries of a category that belong to playerId; falls back to the legacy entry keyed by nameKey
    private static void deleteFromCategoryWithError(DatabaseReference categoryRef, String playerId, String nameKey, Runnable onComplete, DeleteErrorCallback onError) {
        // A player ID takes precedence: entries are matched by their player_id child, so entries
        // stored under any key are found, not just the one under nameKey.
        if (playerId != null && !playerId.isEmpty()) {
            categoryRef.orderByChild("player_id").equalTo(playerId).get()
                    .addOnCompleteListener(new DeleteTaskListener(categoryRef, nameKey, onComplete, onError));
            return;
        }

        // Without a player ID, only the entry stored under nameKey can be targeted.
        if (nameKey != null && !nameKey.isEmpty()) {
            deleteLegacyByNameKey(categoryRef, nameKey, onComplete, onError);
            return;
        }

        // With neither identifier, the category is reported done without touching the database.
        onComplete.run();
    }

    /**
     * Turns the query result into one multi-path delete under the category. When no entry carries
     * the player ID, the entry under nameKey is removed instead, whatever player_id it holds.
     */
    static void onCategoryEntriesDeleted(DatabaseReference categoryRef, Runnable onComplete, DeleteErrorCallback onError, String nameKey, Task<DataSnapshot> task) {
        if (task.isSuccessful()) {
            DataSnapshot snapshot = task.getResult();
            if (snapshot != null && snapshot.exists()) {
                // Writing null removes each entry
                HashMap<String, Object> deleteUpdates = new HashMap<>();
                for (DataSnapshot entrySnapshot : snapshot.getChildren()) {
                    String entryKey = entrySnapshot.getKey();
                    if (entryKey != null) {
                        deleteUpdates.put(entryKey, null);
                    }
                }
                // An empty map means every returned key was null; no write is sent and the
                // category completes.
                if (!deleteUpdates.isEmpty()) {
                    categoryRef.updateChildren(deleteUpdates).addOnCompleteListener(new DeleteErrorTaskListener(onComplete, onError, 1));
                } else {
                    onComplete.run();
                }
            } else {
                // Fallback for a player ID with no matching entries: deleteLegacyByNameKey
                // completes at once when nameKey is null or empty.
                deleteLegacyByNameKey(categoryRef, nameKey, onComplete, onError);
            }
        } else {
            // A failed query goes to onError without onComplete, so in deletePlayerData this
            // category never counts as completed.
            String errorMsg = task.getException() != null ? task.getException().getMessage() : "Unknown error";
            onError.onError(errorMsg);
        }
    }

    /**
     * Maps a write outcome onto the two callbacks: success runs onComplete, failure calls onError
     * with the exception message or "Unknown error".
     */
    static void runAfterCategoryDelete(Runnable onComplete, DeleteErrorCallback onError, Task t) {
        if (t.isSuccessful()) {
            onComplete.run();
        } else {
            String errorMsg = t.getException() != null ? t.getException().getMessage() : "Unknown error";
            onError.onError(errorMsg);
        }
    }

    private static void deleteLegacyByNameKey(DatabaseReference categoryRef, String legacyKey, Runnable onComplete, DeleteErrorCallback onError) {
        // A null or empty key completes the category with no write.
        if (legacyKey == null || legacyKey.isEmpty()) {
            onComplete.run();
            return;
        }

        // Removing a child that does not exist still succeeds, so a missing entry under the key
        // counts as completed.
        categoryRef.child(legacyKey).removeValue()
                .addOnCompleteListener(new DeleteErrorTaskListener(onComplete, onError, 0));
    }

    /**
     * Same mapping as runAfterCategoryDelete.
     */
    static void onLegacyKeyDeleted(Runnable onComplete, DeleteErrorCallback onError, Task task) {
        if (task.isSuccessful()) {
            onComplete.run();
        } else {
            String errorMsg = task.getException() != null ? task.getException().getMessage() : "Unknown error";
            onError.onError(errorMsg);
        }
    }

    public static void isNameTaken(String nameKey, String playerId, NameCheckCallback callback) {
        DatabaseReference profilesRef = FirebaseHelper.getAuthenticatedInstance().getReference("player_profiles");
        // The slash-separated path in orderByChild lets one query match the nested
        // basic_info/name_key field of every profile.
        Query query = profilesRef.orderByChild("basic_info/name_key").equalTo(nameKey);
        query.get().addOnCompleteListener(new NameCheckTaskListener(nameKey, playerId, callback));
    }

    /**
     * A profile match whose key differs from playerId means the name is taken. If every match is
     * the caller's own profile, the name is free and the leaderboards are not consulted. Only when
     * no profile matches, or the query fails, are the alltime leaderboards checked.
     */
    public static void onNameLookupResult(String nameKey, NameCheckCallback callback, String playerId, Task<DataSnapshot> task) {
        if (task.isSuccessful()) {
            DataSnapshot snapshot = task.getResult();
            if (snapshot.exists()) {
                for (DataSnapshot playerSnapshot : snapshot.getChildren()) {
                    String existingId = playerSnapshot.getKey();
                    // Profiles are stored under player IDs, so the key itself is the owner; a null
                    // playerId makes any match count as taken.
                    if (existingId != null && !existingId.equals(playerId)) {
                        callback.onResult(true);
                        return;
                    }
                }
                callback.onResult(false);
            } else {
                // No profile uses this key, but a leaderboard entry may still hold it, for example
                // one written before profiles stored name_key.
                checkNameInLeaderboards(nameKey, playerId, callback);
            }
        } else {
            task.getException();
            checkNameInLeaderboards(nameKey, playerId, callback);
        }
    }

    /**
     * Reads the entry under nameKey in four alltime nodes in parallel. The shared arrays let the
     * first conclusive answer win, and later results are ignored.
     */
    private static void checkNameInLeaderboards(String nameKey, String playerId, NameCheckCallback callback) {
        String[] leaderboardPaths = {
            "leaderboard/alltime",
            "quiz_leaderboard/alltime",
            "wordsearch_leaderboard/alltime",
            "wordconnect_leaderboard/alltime"
        };
        // checkedCount counts inconclusive results, and resolved stops any further callback once
        // an answer has been given.
        final int[] checkedCount = {0};
        final boolean[] resolved = {false};
        final boolean[] takenByOther = {false};

        for (String path : leaderboardPaths) {
            DatabaseReference ref = FirebaseHelper.getAuthenticatedInstance().getReference(path);
            ref.child(nameKey).get().addOnCompleteListener(new DatabaseTaskListener(resolved, playerId, takenByOther, callback, checkedCount, leaderboardPaths));
        }
    }

    /**
     * An entry owned by another ID resolves true immediately. A missing entry, a failed read, an
     * entry without player_id or one owned by the caller counts as one inconclusive check.
     * Example: boards 1 and 2 missing, 3 owned by the caller and 4 owned by another ID give true
     * on the fourth result; with board 4 missing, they give false.
     */
    static void onNameCheckResult(boolean[] resolved, String playerId, boolean[] takenByOther, NameCheckCallback callback, int[] checkedCount, String[] leaderboardPaths, Task<DataSnapshot> task) {
        if (resolved[0]) {
            return;
        }
        if (task.isSuccessful() && task.getResult().exists()) {
            // An entry owned by a different player ID means the name is taken
            String existingId = task.getResult().child("player_id").getValue(String.class);
            // An entry with no player_id does not make the name taken here, unlike the rename
            // checks, which treat such an entry as taken.
            if (existingId != null && !existingId.equals(playerId)) {
                takenByOther[0] = true;
                resolved[0] = true;
                callback.onResult(true);
                return;
            }
        }
        checkedCount[0]++;
        // Compared with the number of paths, so adding a path to the array also raises how many
        // results are awaited.
        if (checkedCount[0] >= leaderboardPaths.length) {
            resolved[0] = true;
            callback.onResult(false);
        }
    }

    /**
     * Appends one result under quiz_scores/<playerId>, and earlier results are kept. Without a
     * player ID, nothing is saved.
     */
    public static void saveQuizScore(String playerId, String playerName, int score, int correctAnswers, int totalQuestions, int maxStreak, int accuracy) {
        if (playerId == null || playerId.isEmpty()) {
            return;
        }
        DatabaseReference scoresRef = FirebaseHelper.getAuthenticatedInstance().getReference("quiz_scores").child(playerId);
        // push() only generates a new, chronologically ordered key on the client; no data is sent
        // until setValue below.
        String key = scoresRef.push().getKey();
        if (key == null) {
            return;
        }
        HashMap<String, Object> scoreData = new HashMap<>();
        // A null name is stored as "Anonymous"; an empty name is stored as is.
        scoreData.put("player_name", playerName != null ? playerName : "Anonymous");
        scoreData.put("score", score);
        scoreData.put("correct_answers", correctAnswers);
        scoreData.put("total_questions", totalQuestions);
        scoreData.put("max_streak", maxStreak);
        scoreData.put("accuracy", accuracy);
        // The server fills in its own time when the write is applied, not the device clock.
        scoreData.put("timestamp", ServerValue.TIMESTAMP);
        scoresRef.child(key).setValue(scoreData)
                .addOnSuccessListener(unused -> {
                })
                .addOnFailureListener(new TaskResultListener(3));
    }

    public static void onQuizScoreSendFailed(Exception e) {
        e.getMessage();
    }

    /**
     * Passes null for the photo, which the score handlers treat as "keep whatever photo_url is
     * stored".
     */
    public static void updatePlayerScore(String currentPlayerId, String playerName, String nameKey, int points) {
        updatePlayerScore(currentPlayerId, playerName, nameKey, points, null);
    }

    public static void updatePlayerScore(String currentPlayerId, String playerName, String nameKey, int points, String photoUrl) {
        DatabaseReference rootRef = FirebaseHelper.getAuthenticatedInstance().getReference("leaderboard");
        
        // Update alltime entry
        DatabaseReference alltimeRef = rootRef.child("alltime").child(nameKey);
        // Only the alltime read starts here; the week and month updates follow in
        // onLeaderboardScoreResult, once the read result is known.
        alltimeRef.get().addOnCompleteListener(new ReferenceTaskListener(points, currentPlayerId, playerName, nameKey, alltimeRef, rootRef, photoUrl, 2));
    }

    /**
     * A failed alltime read returns before anything is written, so the week and month entries are
     * not updated either. Example: an existing entry with 120 points and 4 games plus 30 points
     * gives total_score 150 and games_played 5; with no entry, it gives 30 and 1.
     */
    static void onLeaderboardScoreResult(int points, String currentPlayerId, String playerName, String nameKey, DatabaseReference alltimeRef, DatabaseReference rootRef, String photoUrl, Task<DataSnapshot> task) {
        if (!task.isSuccessful()) {
            task.getException();
            return;
        }
        // These defaults apply when no alltime entry exists yet: the first game counts as one,
        // with its points as the total.
        long totalScore = points;
        long gamesPlayed = 1;
        
        if (task.isSuccessful() && task.getResult().exists()) {
            DataSnapshot snapshot = task.getResult();
            Long existingScore = snapshot.child("total_score").getValue(Long.class);
            Long existingGames = snapshot.child("games_played").getValue(Long.class);
            
            totalScore = (existingScore != null ? existingScore : 0) + points;
            gamesPlayed = (existingGames != null ? existingGames : 0) + 1;
        }
        
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("player_id", currentPlayerId);
        updates.put("name", playerName);
        updates.put("total_score", totalScore);
        updates.put("games_played", gamesPlayed);
        updates.put("last_played", ServerValue.TIMESTAMP);
        // A new photo wins. Otherwise the stored one is copied forward, because setValue below
        // replaces the whole entry and would otherwise drop it.
        if (photoUrl != null && !photoUrl.isEmpty()) {
            updates.put("photo_url", photoUrl);
        } else if (task.isSuccessful() && task.getResult().exists()) {
            // Preserve existing photo_url if available
            String existingPhotoUrl = task.getResult().child("photo_url").getValue(String.class);
            if (existingPhotoUrl != null && !existingPhotoUrl.isEmpty()) {
                updates.put("photo_url", existingPhotoUrl);
            }
        }

        // perfect_scores is copied for the same reason. Any other field of the old entry not
        // listed here is removed by setValue.
        if (task.isSuccessful() && task.getResult().exists()) {
            Long existingPerfect = task.getResult().child("perfect_scores").getValue(Long.class);
            if (existingPerfect != null) {
                updates.put("perfect_scores", existingPerfect);
            }
        }
        
        // setValue replaces the entry with exactly the map built above, and its completion is not
        // observed.
        alltimeRef.setValue(updates);

        // Consolidation of alltime, current week and current month starts now, while the weekly
        // and monthly score updates below are still pending; each period update later consolidates
        // its own period again.
        consolidateByPlayerId(rootRef, currentPlayerId, playerName, nameKey);

        // Update weekly entry
        String currentWeekKey = getCurrentWeekKey();
        DatabaseReference weeklyRef = rootRef.child("weekly").child(currentWeekKey).child(nameKey);
        // The weekly and monthly entries use updateCategoryScore, which applies the same
        // read-add-write per period but does not carry perfect_scores forward.
        updateCategoryScore(weeklyRef, currentPlayerId, playerName, points, photoUrl);
        
        // Update monthly entry
        String currentMonthKey = getCurrentMonthKey();
        DatabaseReference monthlyRef = rootRef.child("monthly").child(currentMonthKey).child(nameKey);
        updateCategoryScore(monthlyRef, currentPlayerId, playerName, points, photoUrl);
    }
    
    // Quiz-specific score update
    public static void updateQuizPlayerScore(String currentPlayerId, String playerName, String nameKey, int points) {
        // Passes null for the photo, so the quiz handler keeps the stored photo_url.
        updateQuizPlayerScore(currentPlayerId, playerName, nameKey, points, null);
    }

    public static void updateQuizPlayerScore(String currentPlayerId, String playerName, String nameKey, int points, String photoUrl) {
        DatabaseReference quizRootRef = FirebaseHelper.getAuthenticatedInstance().getReference("quiz_leaderboard");
        
        // Update alltime entry
        DatabaseReference alltimeRef = quizRootRef.child("alltime").child(nameKey);
        alltimeRef.get().addOnCompleteListener(new ReferenceTaskListener(points, currentPlayerId, playerName, nameKey, alltimeRef, quizRootRef, photoUrl, 3));
    }

    /**
     * Same flow and arithmetic as onLeaderboardScoreResult on the quiz tree, except that
     * perfect_scores is not copied forward.
     */
    static void onQuizScoreResult(int points, String currentPlayerId, String playerName, String nameKey, DatabaseReference alltimeRef, DatabaseReference quizRootRef, String photoUrl, Task<DataSnapshot> task) {
        if (!task.isSuccessful()) {
            task.getException();
            return;
        }
        long totalScore = points;
        long gamesPlayed = 1;
        
        if (task.isSuccessful() && task.getResult().exists()) {
            DataSnapshot snapshot = task.getResult();
            Long existingScore = snapshot.child("total_score").getValue(Long.class);
            Long existingGames = snapshot.child("games_played").getValue(Long.class);
            
            totalScore = (existingScore != null ? existingScore : 0) + points;
            gamesPlayed = (existingGames != null ? existingGames : 0) + 1;
        }
        
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("player_id", currentPlayerId);
        updates.put("name", playerName);
        updates.put("total_score", totalScore);
        updates.put("games_played", gamesPlayed);
        updates.put("last_played", ServerValue.TIMESTAMP);
        if (photoUrl != null && !photoUrl.isEmpty()) {
            updates.put("photo_url", photoUrl);
        } else if (task.isSuccessful() && task.getResult().exists()) {
            // Preserve existing photo_url if available
            String existingPhotoUrl = task.getResult().child("photo_url").getValue(String.class);
            if (existingPhotoUrl != null && !existingPhotoUrl.isEmpty()) {
                updates.put("photo_url", existingPhotoUrl);
            }
        }

        // setValue leaves the quiz alltime entry with only the fields built above, so any
        // perfect_scores stored there is removed.
        alltimeRef.setValue(updates);

        // Consolidates the quiz tree's alltime node and current week and month, before the period
        // updates below finish.
        consolidateByPlayerId(quizRootRef, currentPlayerId, playerName, nameKey);

        // Update weekly entry
        String currentWeekKey = getCurrentWeekKey();
        DatabaseReference weeklyRef = quizRootRef.child("weekly").child(currentWeekKey).child(nameKey);
        updateCategoryScore(weeklyRef, currentPlayerId, playerName, points, photoUrl);
        
        // Update monthly entry
        String currentMonthKey = getCurrentMonthKey();
        DatabaseReference monthlyRef = quizRootRef.child("monthly").child(currentMonthKey).child(nameKey);
        updateCategoryScore(monthlyRef, currentPlayerId, playerName, points, photoUrl);
    }
    
    // WordConnect-specific score update
    public static void updateWordConnectPlayerScore(String currentPlayerId, String playerName, String nameKey, int points) {
        updateWordConnectPlayerScore(currentPlayerId, playerName, nameKey, points, null);
    }

    public static void updateWordConnectPlayerScore(String currentPlayerId, String playerName, String nameKey, int points, String photoUrl) {
        DatabaseReference wordconnectRootRef = FirebaseHelper.getAuthenticatedInstance().getReference("wordconnect_leaderboard");
        
        // Update alltime entry
        DatabaseReference alltimeRef = wordconnectRootRef.child("alltime").child(nameKey);
        // Same alltime-first flow as the other trees, on the wordconnect tree.
        alltimeRef.get().addOnCompleteListener(new ReferenceTaskListener(points, currentPlayerId, playerName, nameKey, alltimeRef, wordconnectRootRef, photoUrl, 0));
    }

    /**
     * Same as onQuizScoreResult, on the wordconnect tree: no perfect_scores is kept.
     */
    static void onWordConnectScoreResult(int points, String currentPlayerId, String playerName, String nameKey, DatabaseReference alltimeRef, DatabaseReference wordconnectRootRef, String photoUrl, Task<DataSnapshot> task) {
        if (!task.isSuccessful()) {
            task.getException();
            return;
        }
        long totalScore = points;
        long gamesPlayed = 1;
        
        if (task.isSuccessful() && task.getResult().exists()) {
            DataSnapshot snapshot = task.getResult();
            Long existingScore = snapshot.child("total_score").getValue(Long.class);
            Long existingGames = snapshot.child("games_played").getValue(Long.class);
            
            totalScore = (existingScore != null ? existingScore : 0) + points;
            gamesPlayed = (existingGames != null ? existingGames : 0) + 1;
        }
        
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("player_id", currentPlayerId);
        updates.put("name", playerName);
        updates.put("total_score", totalScore);
        updates.put("games_played", gamesPlayed);
        updates.put("last_played", ServerValue.TIMESTAMP);
        if (photoUrl != null && !photoUrl.isEmpty()) {
            updates.put("photo_url", photoUrl);
        } else if (task.isSuccessful() && task.getResult().exists()) {
            // Preserve existing photo_url if available
            String existingPhotoUrl = task.getResult().child("photo_url").getValue(String.class);
            if (existingPhotoUrl != null && !existingPhotoUrl.isEmpty()) {
                updates.put("photo_url", existingPhotoUrl);
            }
        }

        alltimeRef.setValue(updates);

        consolidateByPlayerId(wordconnectRootRef, currentPlayerId, playerName, nameKey);

        // Update weekly entry
        String currentWeekKey = getCurrentWeekKey();
        DatabaseReference weeklyRef = wordconnectRootRef.child("weekly").child(currentWeekKey).child(nameKey);
        updateCategoryScore(weeklyRef, currentPlayerId, playerName, points, photoUrl);
        
        // Update monthly entry
        String currentMonthKey = getCurrentMonthKey();
        DatabaseReference monthlyRef = wordconnectRootRef.child("monthly").child(currentMonthKey).child(nameKey);
        updateCategoryScore(monthlyRef, currentPlayerId, playerName, points, photoUrl);
    }
    
    // WordSearch-specific score update
    public static void updateWordSearchPlayerScore(String currentPlayerId, String playerName, String nameKey, int points) {
        updateWordSearchPlayerScore(currentPlayerId, playerName, nameKey, points, null);
    }

    public static void updateWordSearchPlayerScore(String currentPlayerId, String playerName, String nameKey, int points, String photoUrl) {
        DatabaseReference wordsearchRootRef = FirebaseHelper.getAuthenticatedInstance().getReference("wordsearch_leaderboard");
        
        // Update alltime entry
        DatabaseReference alltimeRef = wordsearchRootRef.child("alltime").child(nameKey);
        alltimeRef.get().addOnCompleteListener(new ReferenceTaskListener(points, currentPlayerId, playerName, nameKey, alltimeRef, wordsearchRootRef, photoUrl, 1));
    }

    /**
     * Same as onQuizScoreResult, on the wordsearch tree.
     */
    static void onWordSearchScoreResult(int points, String currentPlayerId, String playerName, String nameKey, DatabaseReference alltimeRef, DatabaseReference wordsearchRootRef, String photoUrl, Task<DataSnapshot> task) {
        if (!task.isSuccessful()) {
            task.getException();
            return;
        }
        long totalScore = points;
        long gamesPlayed = 1;
        
        if (task.isSuccessful() && task.getResult().exists()) {
            DataSnapshot snapshot = task.getResult();
            Long existingScore = snapshot.child("total_score").getValue(Long.class);
            Long existingGames = snapshot.child("games_played").getValue(Long.class);
            
            totalScore = (existingScore != null ? existingScore : 0) + points;
            gamesPlayed = (existingGames != null ? existingGames : 0) + 1;
        }
        
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("player_id", currentPlayerId);
        updates.put("name", playerName);
        updates.put("total_score", totalScore);
        updates.put("games_played", gamesPlayed);
        updates.put("last_played", ServerValue.TIMESTAMP);
        if (photoUrl != null && !photoUrl.isEmpty()) {
            updates.put("photo_url", photoUrl);
        } else if (task.isSuccessful() && task.getResult().exists()) {
            // Preserve existing photo_url if available
            String existingPhotoUrl = task.getResult().child("photo_url").getValue(String.class);
            if (existingPhotoUrl != null && !existingPhotoUrl.isEmpty()) {
                updates.put("photo_url", existingPhotoUrl);
            }
        }

        alltimeRef.setValue(updates);

        consolidateByPlayerId(wordsearchRootRef, currentPlayerId, playerName, nameKey);

        // Update weekly entry
        String currentWeekKey = getCurrentWeekKey();
        DatabaseReference weeklyRef = wordsearchRootRef.child("weekly").child(currentWeekKey).child(nameKey);
        updateCategoryScore(weeklyRef, currentPlayerId, playerName, points, photoUrl);
        
        // Update monthly entry
        String currentMonthKey = getCurrentMonthKey();
        DatabaseReference monthlyRef = wordsearchRootRef.child("monthly").child(currentMonthKey).child(nameKey);
        updateCategoryScore(monthlyRef, currentPlayerId, playerName, points, photoUrl);
    }
    
    private static void updateCategoryScore(DatabaseReference categoryRef, String currentPlayerId, String playerName, int points) {
        updateCategoryScore(categoryRef, currentPlayerId, playerName, points, null);
    }

    /**
     * Each period entry is read, updated and consolidated on its own; nothing reports completion
     * to the caller.
     */
    private static void updateCategoryScore(DatabaseReference categoryRef, String currentPlayerId, String playerName, int points, String photoUrl) {
        categoryRef.get().addOnCompleteListener(new DatabaseWriteListener(categoryRef, currentPlayerId, playerName, points, photoUrl));
    }

    /**
     * Same arithmetic as the alltime handlers: points are added to the stored total and games
     * incremented. Example: a missing weekly entry plus 30 points gives 30 points and 1 game; an
     * entry at 90 and 3 gives 120 and 4.
     */
    static void onCategoryScoreResult(int points, String currentPlayerId, String playerName, String photoUrl, DatabaseReference categoryRef, Task<DataSnapshot> task) {
        if (!task.isSuccessful()) {
            task.getException();
            return;
        }
        long totalScore = points;
        long gamesPlayed = 1;
        
        if (task.isSuccessful() && task.getResult().exists()) {
            DataSnapshot snapshot = task.getResult();
            Long existingScore = snapshot.child("total_score").getValue(Long.class);
            Long existingGames = snapshot.child("games_played").getValue(Long.class);
            
            totalScore = (existingScore != null ? existingScore : 0) + points;
            gamesPlayed = (existingGames != null ? existingGames : 0) + 1;
        }
        
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("player_id", currentPlayerId);
        updates.put("name", playerName);
        updates.put("total_score", totalScore);
        updates.put("games_played", gamesPlayed);
        updates.put("last_played", ServerValue.TIMESTAMP);
        if (photoUrl != null && !photoUrl.isEmpty()) {
            updates.put("photo_url", photoUrl);
        } else if (task.isSuccessful() && task.getResult().exists()) {
            // Preserve existing photo_url if available
            String existingPhotoUrl = task.getResult().child("photo_url").getValue(String.class);
            if (existingPhotoUrl != null && !existingPhotoUrl.isEmpty()) {
                updates.put("photo_url", existingPhotoUrl);
            }
        }
        
        // Replaces the period entry with exactly these fields, so any other field stored there is
        // removed.
        categoryRef.setValue(updates);
        // The parent of a period entry is the period node, such as weekly/<week key>, and the
        // entry key is used as the canonical name key, so only this one period is consolidated
        // into this entry.
        DatabaseReference parentRef = categoryRef.getParent();
        if (parentRef != null) {
            consolidateCategory(parentRef, currentPlayerId, playerName, categoryRef.getKey());
        }
    }

    /**
     * Only leaderboard/alltime/<nameKey> gets the increment; week and month entries and the
     * game-specific trees keep no perfect count here.
     */
    public static void updatePerfectScore(String currentPlayerId, String nameKey) {
        DatabaseReference rootRef = FirebaseHelper.getAuthenticatedInstance().getReference("leaderboard");
        DatabaseReference alltimeRef = rootRef.child("alltime").child(nameKey);
        alltimeRef.get().addOnCompleteListener(new ProfileTaskListener(alltimeRef, nameKey));
    }

    /**
     * Read-then-increment: the count starts at 0 when the entry or the field is missing, so 3
     * becomes 4 and a missing entry becomes 1. A failed read writes nothing.
     */
    public static void onPerfectScoreFetched(DatabaseReference alltimeRef, String nameKey, Task<DataSnapshot> task) {
        if (task.isSuccessful()) {
            long perfectScores = 0L;
            DataSnapshot snapshot = task.getResult();
            if (snapshot.exists()) {
                Long existing = snapshot.child("perfect_scores").getValue(Long.class);
                if (existing != null) {
                    perfectScores = existing;
                }
            }
            // updateChildren on a missing entry creates one that holds only perfect_scores.
            long updatedPerfectScores = perfectScores + 1L;
            HashMap<String, Object> updates = new HashMap<>();
            updates.put("perfect_scores", updatedPerfectScores);
            alltimeRef.updateChildren(updates).addOnCompleteListener(writeTask -> {
                if (writeTask.isSuccessful()) {
                    return;
                }
                writeTask.getException();
            });
        } else {
            task.getException();
        }
    }

    // Renames the player in the main leaderboard; a name key owned by another player is rejected
    public static void changePlayerUsername(String playerId, String oldNameKey, String newName, String newNameKey, UsernameChangeCallback callback) {
        DatabaseReference leaderboardRef = FirebaseHelper.getAuthenticatedInstance().getReference("leaderboard");
        
        // oldNameKey must not be null, since equals is called on it. Equal keys mean no entry
        // needs to move, so only name and player_id are rewritten in place.
        if (oldNameKey.equals(newNameKey)) {
            // Same key - only the display name changes
            updateDisplayNameOnly(leaderboardRef, playerId, newNameKey, newName, callback);
            // Consolidation starts at once, alongside the rename writes, and has no effect on when
            // the callback fires.
            consolidateByPlayerId(leaderboardRef, playerId, newName, newNameKey);
        } else {
            // Check whether an entry already exists under the new key
            leaderboardRef.child("alltime").child(newNameKey).get().addOnCompleteListener(new UsernameTaskListener(playerId, leaderboardRef, oldNameKey, newName, callback, newNameKey, 2));
        }
    }

    static void onPlayerUsernameResult(String playerId, DatabaseReference leaderboardRef, String oldNameKey, String newName, UsernameChangeCallback callback, String newNameKey, Task<DataSnapshot> entryTask) {
        // A failed read is reported as an error, so the migration starts only when the new
        // key is known to be free.
        if (!entryTask.isSuccessful()) {
            callback.onError("Could not check the name. Try again!");
            return;
        }
        // An entry under the new key that belongs to the same player is treated as a display-name
        // update. An entry with no player_id, or one with another ID, blocks the change before
        // anything is written.
        if (entryTask.isSuccessful() && entryTask.getResult().exists()) {
            String existingPlayerId = entryTask.getResult().child("player_id").getValue(String.class);
            if (existingPlayerId != null && existingPlayerId.equals(playerId)) {
                // Same player - just update display name
                updateDisplayNameOnly(leaderboardRef, playerId, newNameKey, newName, callback);
                consolidateByPlayerId(leaderboardRef, playerId, newName, newNameKey);
            } else {
                // Different player or no player_id - name is taken
                callback.onError("This name is already taken. Try another!");
            }
        } else {
            // No entry under the new key - move the entries over
            migrateUsernameData(leaderboardRef, playerId, oldNameKey, newName, newNameKey, callback);
            // migrateUsernameData also consolidates after all three parts succeed, so a successful
            // move consolidates this tree twice.
            consolidateByPlayerId(leaderboardRef, playerId, newName, newNameKey);
        }
    }

    // Renames the player in the main leaderboard, then in the game leaderboards and the player profile
    public static void changePlayerUsernameEverywhere(String playerId, String oldNameKey, String newName, String newNameKey, UsernameChangeCallback callback) {
        // The main rename runs first; on success UsernameChangeEverywhereCallback renames the quiz,
        // wordsearch and wordconnect entries and the profile, and reports once.
        changePlayerUsername(playerId, oldNameKey, newName, newNameKey, new UsernameChangeEverywhereCallback(callback, playerId, oldNameKey, newName, newNameKey));
    }
    
    // Update display name fields only, keeping the entry keys
    private static void updateDisplayNameOnly(DatabaseReference leaderboardRef, String playerId, String nameKey, String newName, UsernameChangeCallback callback) {
        // Three parts: alltime, current week and current month. Each part finishes by running
        // checkComplete, and success needs all three with no error.
        int[] totalTasks = {3};
        boolean[] hasError = {false};
        int[] completedTasks = {0};
        
        DispatchRunnable2 checkComplete = new DispatchRunnable2(1, completedTasks, totalTasks, hasError, callback);

        HashMap<String, Object> updates = new HashMap<>();
        updates.put("name", newName);
        updates.put("player_id", playerId);
        
        // updateChildren creates the alltime entry if it is missing, holding only name and
        // player_id. A failure here is reported and that part is never counted.
        leaderboardRef.child("alltime").child(nameKey).updateChildren(updates)
                .addOnCompleteListener(new NameCheckTaskListener(checkComplete, hasError, callback));
        
        String currentWeekKey = getCurrentWeekKey();
        // The period entries go through updateExistingEntry, so they are renamed only if they
        // already exist.
        updateExistingEntry(leaderboardRef.child("weekly").child(currentWeekKey).child(nameKey), updates, checkComplete, 0);
        
        String currentMonthKey = getCurrentMonthKey();
        updateExistingEntry(leaderboardRef.child("monthly").child(currentMonthKey).child(nameKey), updates, checkComplete, 1);
    }

    // A period entry is renamed only where it exists, so no entry without scores is created
    private static void updateExistingEntry(DatabaseReference entryRef, HashMap<String, Object> updates, DispatchRunnable2 checkComplete, int kind) {
        // A failed read counts the part as done, the same as a missing entry, so a period read
        // failure never blocks success.
        entryRef.get().addOnCompleteListener(readTask -> {
            if (readTask.isSuccessful() && readTask.getResult().exists()) {
                entryRef.updateChildren(updates).addOnCompleteListener(new UserTaskListener(checkComplete, kind));
            } else {
                checkComplete.run();
            }
        });
    }

    /**
     * Uses == rather than >=, so success fires on exactly the third completion. A failed alltime
     * write never advances the count, so the count stays below three after one.
     */
    public static void onDisplayNameCountDone(int[] completedTasks, int[] totalTasks, boolean[] hasError, UsernameChangeCallback callback) {
        completedTasks[0]++;
        if (completedTasks[0] == totalTasks[0] && !hasError[0]) {
            callback.onSuccess();
        }
    }

    /**
     * Success advances the count. A failure is reported once and never advances it, so onSuccess
     * cannot follow.
     */
    public static void onDisplayNameAlltimeResult(DispatchRunnable2 checkComplete, boolean[] hasError, UsernameChangeCallback callback, Task task) {
        if (task.isSuccessful()) {
            checkComplete.run();
        } else if (!hasError[0]) {
            hasError[0] = true;
            callback.onError("Failed to update alltime leaderboard");
        }
    }

    /**
     * Counts the part as done whatever the write's outcome; the same holds for
     * onDisplayNameWritten.
     */
    public static void onDisplayNameUpdateDone(DispatchRunnable2 checkComplete, Task task) {
        checkComplete.run();
    }

    public static void onDisplayNameWritten(DispatchRunnable2 checkComplete, Task task) {
        checkComplete.run();
    }

    // Quiz-specific username change
    static void changeQuizPlayerUsername(String playerId, String oldNameKey, String newName, String newNameKey, UsernameChangeCallback callback) {
        DatabaseReference quizRef = FirebaseHelper.getAuthenticatedInstance().getReference("quiz_leaderboard");
        
        // Same flow as changePlayerUsername, on the quiz tree; the taken message names the quiz
        // leaderboard.
        if (oldNameKey.equals(newNameKey)) {
            updateDisplayNameOnly(quizRef, playerId, newNameKey, newName, callback);
            consolidateByPlayerId(quizRef, playerId, newName, newNameKey);
        } else {
            quizRef.child("alltime").child(newNameKey).get().addOnCompleteListener(new UsernameTaskListener(playerId, quizRef, oldNameKey, newName, callback, newNameKey, 0));
        }
    }

    /**
     * Same decision as onPlayerUsernameResult: a failed read reports an error, the player's own
     * entry means rename in place, and a free key means move.
     */
    static void onQuizUsernameResult(String playerId, DatabaseReference quizRef, String oldNameKey, String newName, UsernameChangeCallback callback, String newNameKey, Task<DataSnapshot> entryTask) {
        if (!entryTask.isSuccessful()) {
            callback.onError("Could not check the name. Try again!");
            return;
        }
        if (entryTask.isSuccessful() && entryTask.getResult().exists()) {
            String existingPlayerId = entryTask.getResult().child("player_id").getValue(String.class);
            if (existingPlayerId != null && existingPlayerId.equals(playerId)) {
                updateDisplayNameOnly(quizRef, playerId, newNameKey, newName, callback);
                consolidateByPlayerId(quizRef, playerId, newName, newNameKey);
            } else {
                callback.onError("This name is already taken in quiz leaderboard. Try another!");
            }
        } else {
            migrateUsernameData(quizRef, playerId, oldNameKey, newName, newNameKey, callback);
            consolidateByPlayerId(quizRef, playerId, newName, newNameKey);
        }
    }
    
    // WordConnect username change without the taken check
    public static void changeWordConnectPlayerUsername(String playerId, String oldNameKey, String newName, String newNameKey, UsernameChangeCallback callback) {
        // Neither branch starts consolidation itself; in the move branch, migrateUsernameData
        // consolidates after all three parts succeed.
        if (oldNameKey.equals(newNameKey)) {
            updateDisplayNameOnly(FirebaseHelper.getAuthenticatedInstance().getReference("wordconnect_leaderboard"), playerId, newNameKey, newName, callback);
            return;
        }
        migrateUsernameData(FirebaseHelper.getAuthenticatedInstance().getReference("wordconnect_leaderboard"), playerId, oldNameKey, newName, newNameKey, callback);
    }

    // WordConnect-specific username change
    static void changeWordconnectPlayerUsername(String playerId, String oldNameKey, String newName, String newNameKey, UsernameChangeCallback callback) {
        // Checked variant for the same wordconnect tree: it reads the new key first, as the main
        // leaderboard flow does.
        DatabaseReference wordconnectRef = FirebaseHelper.getAuthenticatedInstance().getReference("wordconnect_leaderboard");
        
        if (oldNameKey.equals(newNameKey)) {
            updateDisplayNameOnly(wordconnectRef, playerId, newNameKey, newName, callback);
            consolidateByPlayerId(wordconnectRef, playerId, newName, newNameKey);
        } else {
            wordconnectRef.child("alltime").child(newNameKey).get().addOnCompleteListener(new UsernameTaskListener(playerId, wordconnectRef, oldNameKey, newName, callback, newNameKey, 3));
        }
    }

    static void onWordConnectUsernameResult(String playerId, DatabaseReference wordconnectRef, String oldNameKey, String newName, UsernameChangeCallback callback, String newNameKey, Task<DataSnapshot> entryTask) {
        if (!entryTask.isSuccessful()) {
            callback.onError("Could not check the name. Try again!");
            return;
        }
        if (entryTask.isSuccessful() && entryTask.getResult().exists()) {
            String existingPlayerId = entryTask.getResult().child("player_id").getValue(String.class);
            if (existingPlayerId != null && existingPlayerId.equals(playerId)) {
                updateDisplayNameOnly(wordconnectRef, playerId, newNameKey, newName, callback);
                consolidateByPlayerId(wordconnectRef, playerId, newName, newNameKey);
            } else {
                callback.onError("This name is already taken in word connect leaderboard. Try another!");
            }
        } else {
            migrateUsernameData(wordconnectRef, playerId, oldNameKey, newName, newNameKey, callback);
            consolidateByPlayerId(wordconnectRef, playerId, newName, newNameKey);
        }
    }
    
    // WordSearch-specific username change
    static void changeWordsearchPlayerUsername(String playerId, String oldNameKey, String newName, String newNameKey, UsernameChangeCallback callback) {
        // Same checked flow, on the wordsearch tree.
        DatabaseReference wordsearchRef = FirebaseHelper.getAuthenticatedInstance().getReference("wordsearch_leaderboard");
        
        if (oldNameKey.equals(newNameKey)) {
            updateDisplayNameOnly(wordsearchRef, playerId, newNameKey, newName, callback);
            consolidateByPlayerId(wordsearchRef, playerId, newName, newNameKey);
        } else {
            wordsearchRef.child("alltime").child(newNameKey).get().addOnCompleteListener(new UsernameTaskListener(playerId, wordsearchRef, oldNameKey, newName, callback, newNameKey, 1));
        }
    }

    static void onWordSearchUsernameResult(String playerId, DatabaseReference wordsearchRef, String oldNameKey, String newName, UsernameChangeCallback callback, String newNameKey, Task<DataSnapshot> entryTask) {
        if (!entryTask.isSuccessful()) {
            callback.onError("Could not check the name. Try again!");
            return;
        }
        if (entryTask.isSuccessful() && entryTask.getResult().exists()) {
            String existingPlayerId = entryTask.getResult().child("player_id").getValue(String.class);
            if (existingPlayerId != null && existingPlayerId.equals(playerId)) {
                updateDisplayNameOnly(wordsearchRef, playerId, newNameKey, newName, callback);
                consolidateByPlayerId(wordsearchRef, playerId, newName, newNameKey);
            } else {
                callback.onError("This name is already taken in word search leaderboard. Try another!");
            }
        } else {
            migrateUsernameData(wordsearchRef, playerId, oldNameKey, newName, newNameKey, callback);
            consolidateByPlayerId(wordsearchRef, playerId, newName, newNameKey);
        }
    }

    /**
     * Without a player ID there is no profile path, so the rename is reported as a success with
     * nothing written.
     */
    static void updatePlayerProfileName(String playerId, String newName, String newNameKey, UsernameChangeCallback callback) {
        if (playerId == null || playerId.isEmpty()) {
            callback.onSuccess();
            return;
        }
        DatabaseReference basicInfoRef = FirebaseHelper.getAuthenticatedInstance().getReference("player_profiles")
                .child(playerId).child("basic_info");
        basicInfoRef.get().addOnCompleteListener(new DeleteTaskListener(callback, newName, newNameKey, basicInfoRef));
    }

    /**
     * Only an existing basic_info is updated, so a missing profile is never created. Both outcomes
     * of a successful read end in a success report, and a failed read ends in onError.
     */
    static void onProfileFetched(UsernameChangeCallback callback, String newName, String newNameKey, DatabaseReference basicInfoRef, Task<DataSnapshot> task) {
        if (!task.isSuccessful()) {
            callback.onError("Failed to fetch player profile: " + (task.getException() != null ? task.getException().getMessage() : "unknown"));
            return;
        }
        if (task.getResult() != null && task.getResult().exists()) {
            HashMap<String, Object> updates = new HashMap<>();
            updates.put("name", newName);
            updates.put("name_key", newNameKey);
            basicInfoRef.updateChildren(updates).addOnCompleteListener(new TaskDispatcher(callback, 3));
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Maps the profile write outcome onto the callback, using the exception text or "unknown".
     */
    public static void onProfileNameUpdated(UsernameChangeCallback callback, Task updateTask) {
        if (updateTask.isSuccessful()) {
            callback.onSuccess();
        } else {
            callback.onError("Failed to update player profile: " + (updateTask.getException() != null ? updateTask.getException().getMessage() : "unknown"));
        }
    }
    
    // Moves the alltime, weekly and monthly entries from oldNameKey to newNameKey
    private static void migrateUsernameData(DatabaseReference leaderboardRef, String playerId, String oldNameKey, String newName, String newNameKey, UsernameChangeCallback callback) {
        // All three parts must run checkComplete for success. A part that finds no old entry
        // counts as done without writing, so a player with no weekly entry still completes.
        int[] totalTasks = {3}; // alltime, weekly, monthly
        boolean[] hasError = {false};
        int[] completedTasks = {0};
        
        UsernameChangeRunnable checkComplete = new UsernameChangeRunnable(completedTasks, totalTasks, hasError, leaderboardRef, playerId, newName, newNameKey, callback);
        
        // Migrate alltime entry
        DatabaseReference alltimeRef = leaderboardRef.child("alltime");
        alltimeRef.child(oldNameKey).get().addOnCompleteListener(new UsernameChangeTaskListener(newName, playerId, newNameKey, oldNameKey, "alltime", leaderboardRef, checkComplete, hasError, callback, 0));
        
        // Migrate weekly entry
        String currentWeekKey = getCurrentWeekKey();
        DatabaseReference weeklyRef = leaderboardRef.child("weekly").child(currentWeekKey).child(oldNameKey);
        // Copies the old entry, writes it under the new key and deletes the old key in one
        // updateChildren call. Realtime Database applies such a multi-path update atomically, so
        // both paths change or neither does.
        weeklyRef.get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().exists()) {
                DataSnapshot snapshot = task.getResult();
                HashMap<String, Object> updates = new HashMap<>();
                
                // Update display name while preserving other fields
                for (DataSnapshot child : snapshot.getChildren()) {
                    String key = child.getKey();
                    // name is skipped here and set below, and player_id is then overwritten with
                    // the caller's ID whatever the old entry held.
                    if (!"name".equals(key)) {
                        // getValue returns nested maps and lists for subtrees, so nested data
                        // under the entry moves along with the flat fields.
                        updates.put(key, child.getValue());
                    }
                }
                updates.put("name", newName);
                updates.put("player_id", playerId);
                
                // Use batched update: write to new location and delete old location
                HashMap<String, Object> batchUpdate = new HashMap<>();
                // Paths are relative to leaderboardRef, giving "weekly/<week key>/<new key>" for
                // the copy and the old key mapped to null for the delete.
                batchUpdate.put("weekly/" + currentWeekKey + "/" + newNameKey, updates);
                batchUpdate.put("weekly/" + currentWeekKey + "/" + oldNameKey, null); // Delete old entry
                // These references serve a two-step fallback, write new then remove old, if the
                // atomic batch fails.
                DatabaseReference newWeeklyRef = leaderboardRef.child("weekly").child(currentWeekKey).child(newNameKey);
                DatabaseReference oldWeeklyRef = leaderboardRef.child("weekly").child(currentWeekKey).child(oldNameKey);

                leaderboardRef.updateChildren(batchUpdate).addOnCompleteListener(new MapTaskListener(checkComplete, newWeeklyRef, updates, oldWeeklyRef, hasError, callback, 0));
            } else {
                // No old weekly entry, or a failed read, completes this part without any write.
                checkComplete.run();
            }
        });
        
        // Migrate monthly entry
        String currentMonthKey = getCurrentMonthKey();
        DatabaseReference monthlyRef = leaderboardRef.child("monthly").child(currentMonthKey).child(oldNameKey);
        monthlyRef.get().addOnCompleteListener(new UsernameChangeTaskListener(newName, playerId, currentMonthKey, newNameKey, oldNameKey, leaderboardRef, checkComplete, hasError, callback, 1));
    }

    /**
     * Same copy-and-move as the weekly step, under monthly/<month key>; a missing entry or a
     * failed read completes the part.
     */
    static void onMonthlyMigrationFetched(String newName, String playerId, String currentMonthKey, String newNameKey, String oldNameKey, DatabaseReference leaderboardRef, UsernameChangeRunnable checkComplete, boolean[] hasError, UsernameChangeCallback callback, Task<DataSnapshot> task) {
        if (task.isSuccessful() && task.getResult().exists()) {
            DataSnapshot snapshot = task.getResult();
            HashMap<String, Object> updates = new HashMap<>();
            
            // Update display name while preserving other fields
            for (DataSnapshot child : snapshot.getChildren()) {
                String key = child.getKey();
                if (!"name".equals(key)) {
                    updates.put(key, child.getValue());
                }
            }
            updates.put("name", newName);
            updates.put("player_id", playerId);
            
            // Use batched update: write to new location and delete old location
            HashMap<String, Object> batchUpdate = new HashMap<>();
            // For month key "yyyy-MM", the new entry goes to "monthly/yyyy-MM/<new key>" and the
            // old key is cleared in the same atomic update.
            batchUpdate.put("monthly/" + currentMonthKey + "/" + newNameKey, updates);
            batchUpdate.put("monthly/" + currentMonthKey + "/" + oldNameKey, null); // Delete old entry
            DatabaseReference newMonthlyRef = leaderboardRef.child("monthly").child(currentMonthKey).child(newNameKey);
            DatabaseReference oldMonthlyRef = leaderboardRef.child("monthly").child(currentMonthKey).child(oldNameKey);

            leaderboardRef.updateChildren(batchUpdate).addOnCompleteListener(new MapTaskListener(checkComplete, newMonthlyRef, updates, oldMonthlyRef, hasError, callback, 2));
        } else {
            checkComplete.run();
        }
    }

    /**
     * Same copy-and-move for the alltime entry. The batch paths use the literal "alltime/" prefix
     * relative to leaderboardRef.
     */
    static void onAlltimeMigrationFetched(String newName, String playerId, String newNameKey, String oldNameKey, String alltimeKey, DatabaseReference leaderboardRef, UsernameChangeRunnable checkComplete, boolean[] hasError, UsernameChangeCallback callback, Task<DataSnapshot> task) {
        // Built from alltimeKey and used only to form the references for the two-step fallback.
        DatabaseReference alltimeRef = leaderboardRef.child(alltimeKey);
        if (task.isSuccessful() && task.getResult().exists()) {
            DataSnapshot snapshot = task.getResult();
            HashMap<String, Object> updates = new HashMap<>();
            
            // Update display name while preserving other fields
            for (DataSnapshot child : snapshot.getChildren()) {
                String key = child.getKey();
                if (!"name".equals(key)) {
                    updates.put(key, child.getValue());
                }
            }
            updates.put("name", newName);
            updates.put("player_id", playerId);
            
            // Use batched update: write to new location and delete old location
            HashMap<String, Object> batchUpdate = new HashMap<>();
            batchUpdate.put("alltime/" + newNameKey, updates);
            batchUpdate.put("alltime/" + oldNameKey, null); // Delete old entry
            DatabaseReference newAlltimeRef = alltimeRef.child(newNameKey);
            DatabaseReference oldAlltimeRef = alltimeRef.child(oldNameKey);

            leaderboardRef.updateChildren(batchUpdate).addOnCompleteListener(new MapTaskListener(checkComplete, newAlltimeRef, updates, oldAlltimeRef, hasError, callback, 1));
        } else {
            checkComplete.run();
        }
    }

    /**
     * Advances the count whatever the task's outcome; runAfterTask and runAfterMonthlyTask do the
     * same.
     */
    static void runAfterAlltimeTask(Runnable checkComplete, Task deleteTask) {
        checkComplete.run();
    }

    static void runAfterTask(Runnable checkComplete, Task deleteTask) {
        checkComplete.run();
    }

    static void runAfterMonthlyTask(Runnable checkComplete, Task deleteTask) {
        checkComplete.run();
    }

    /**
     * Counts one finished part. On the third, with no error, it consolidates the tree for the new
     * key and then reports success. The consolidation is not awaited, so success is reported
     * before the merge finishes.
     */
    static void onUsernameMigrationPartDone(int[] completedTasks, int[] totalTasks, boolean[] hasError, DatabaseReference leaderboardRef, String playerId, String newName, String newNameKey, UsernameChangeCallback callback) {
        completedTasks[0]++;
        if (completedTasks[0] == totalTasks[0] && !hasError[0]) {
            consolidateByPlayerId(leaderboardRef, playerId, newName, newNameKey);
            callback.onSuccess();
        }
    }

    /**
     * A successful batch completes the part. On failure, only the new entry is written, and the
     * old one is removed after that write succeeds.
     */
    static void onMigrationWriteResult(Runnable checkComplete, DatabaseReference newMonthlyRef, HashMap<String, Object> updates, DatabaseReference oldMonthlyRef, boolean[] hasError, UsernameChangeCallback callback, Task t) {
        if (t.isSuccessful()) {
            checkComplete.run();
            return;
        }
        newMonthlyRef.setValue(updates).addOnCompleteListener(new UsernameChangeListener(oldMonthlyRef, checkComplete, hasError, callback, 1));
    }

    /**
     * Same fallback as onMigrationWriteResult, for the weekly entry.
     */
    static void onWeeklyMigrationResult(Runnable checkComplete, DatabaseReference newWeeklyRef, HashMap<String, Object> updates, DatabaseReference oldWeeklyRef, boolean[] hasError, UsernameChangeCallback callback, Task t) {
        if (t.isSuccessful()) {
            checkComplete.run();
            return;
        }
        newWeeklyRef.setValue(updates).addOnCompleteListener(new UsernameChangeListener(oldWeeklyRef, checkComplete, hasError, callback, 0));
    }

    static void onMigrationFallback(Runnable checkComplete, DatabaseReference newAlltimeRef, HashMap<String, Object> updates, DatabaseReference oldAlltimeRef, boolean[] hasError, UsernameChangeCallback callback, Task t) {
        if (t.isSuccessful()) {
            checkComplete.run();
            return;
        }
        // Batched update failed: write the new entry directly, then remove the old one
        newAlltimeRef.setValue(updates).addOnCompleteListener(new UsernameChangeListener(oldAlltimeRef, checkComplete, hasError, callback, 2));
    }

    /**
     * After the fallback write succeeds, the old entry is removed and the part counts as done. If
     * the write fails, only the first error is reported and checkComplete is not run, so the
     * migration never reports success.
     */
    static void onMonthlyMigrationResult(DatabaseReference oldMonthlyRef, Runnable checkComplete, boolean[] hasError, UsernameChangeCallback callback, Task setTask) {
        if (setTask.isSuccessful()) {
            oldMonthlyRef.removeValue().addOnCompleteListener(new RunnableTaskListener(checkComplete, 0));
        } else if (!hasError[0]) {
            hasError[0] = true;
            callback.onError("Failed to update monthly leaderboard: " + (setTask.getException() != null ? setTask.getException().getMessage() : "unknown"));
        }
    }

    /**
     * Same as onMonthlyMigrationResult, for the weekly entry.
     */
    static void onWeeklyMigrationResult(DatabaseReference oldWeeklyRef, Runnable checkComplete, boolean[] hasError, UsernameChangeCallback callback, Task setTask) {
        if (setTask.isSuccessful()) {
            oldWeeklyRef.removeValue().addOnCompleteListener(new RunnableTaskListener(checkComplete, 2));
        } else if (!hasError[0]) {
            hasError[0] = true;
            callback.onError("Failed to update weekly leaderboard: " + (setTask.getException() != null ? setTask.getException().getMessage() : "unknown"));
        }
    }

    /**
     * Same as onMonthlyMigrationResult, for the alltime entry.
     */
    static void onAlltimeMigrationResult(DatabaseReference oldAlltimeRef, Runnable checkComplete, boolean[] hasError, UsernameChangeCallback callback, Task setTask) {
        if (setTask.isSuccessful()) {
            oldAlltimeRef.removeValue().addOnCompleteListener(new RunnableTaskListener(checkComplete, 1));
        } else if (!hasError[0]) {
            hasError[0] = true;
            callback.onError("Failed to update alltime leaderboard: " + (setTask.getException() != null ? setTask.getException().getMessage() : "unknown"));
        }
    }
}
