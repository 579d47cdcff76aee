/*
 * Plays WordConnectActivity by reading the puzzle's targetWords and the wheel's letters and
 * letterPositions by reflection, then sending touch events along a word's letters as a swipe
 * would. The score is read from the screen. Advancing the looper's clock lets completion dialogs
 * and following puzzles appear, or runs out the time. The tests cover untimed play across two
 * puzzles with its uploads, timed scoring with a hint and puzzles that follow on their own, and a
 * target word that was already set aside as a bonus.
 */
package jf.dictionary.games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jf.dictionary.R;
import jf.dictionary.Screens;
import jf.dictionary.activities.WordConnectActivity;
import jf.dictionary.ui.LetterWheelView;

@RunWith(RobolectricTestRunner.class)
public class WordConnectTest extends Games {

    private WordConnectActivity game;

    /** The puzzle's words, as the screen keeps them, once its puzzle has loaded. */
    @SuppressWarnings("unchecked")
    private List<String> targets() throws Exception {
        // A visible wheel means the puzzle has loaded, and the list is copied so the screen's own
        // changes do not alter it during the test.
        Screens.waitFor(() -> game.findViewById(R.id.letterWheel).getVisibility() == View.VISIBLE);
        return new ArrayList<>((List<String>) Games.field(game, "targetWords"));
    }

    /** Swipes the word's letters on the wheel, as a player would. */
    @SuppressWarnings("unchecked")
    private void swipe(String word) throws Exception {
        LetterWheelView wheel = game.findViewById(R.id.letterWheel);
        // letters and letterPositions are read as parallel lists, where index i is one letter and
        // its centre on the wheel.
        List<Character> letters = (List<Character>) Games.field(wheel, "letters");
        List<PointF> places = (List<PointF>) Games.field(wheel, "letterPositions");
        List<Integer> used = new ArrayList<>();
        // Each character takes the first wheel letter with the same value that is not used yet, so
        // a repeated letter touches two different places; a character missing from the wheel is
        // skipped.
        for (char c : word.toCharArray()) {
            for (int i = 0; i < letters.size(); i++) {
                if (letters.get(i) == c && !used.contains(i)) {
                    used.add(i);
                    break;
                }
            }
        }
        long now = SystemClock.uptimeMillis();
        // The loop runs one step past the letters: DOWN on the first letter, MOVE on each later
        // one, and UP back on the last, so "cat" gives DOWN c, MOVE a, MOVE t, UP t.
        for (int i = 0; i <= used.size(); i++) {
            PointF at = places.get(used.get(Math.min(i, used.size() - 1)));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == used.size() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.x, at.y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private int score() {
        return Integer.parseInt(Games.text(game.findViewById(R.id.tvScore)));
    }

    private static int letters(List<String> words) {
        int count = 0;
        for (String word : words) count += word.length();
        return count;
    }

    @Test
    public void nameDialogThenTwoPuzzlesSwipedOnTheWheelUploadToTheWordConnectBoardAndProfile() throws Exception {
        Games.prefs().edit().clear().apply();
        game = screens.open(WordConnectActivity.class, null);
        ((EditText) Games.dialogView(R.id.tvPlayerName)).setText("Mimi");
        // This button confirms the typed name.
        Games.clickDialog(R.id.btnAction);
        String id = Games.prefs().getString("player_id", null);

        Games.clickDialog(R.id.btnResume);   // no time limit
        int expected = 0;
        int found = 0;
        for (int puzzle = 1; puzzle <= 2; puzzle++) {
            List<String> words = targets();
            for (String word : words) {
                swipe(word);
            }
            // 5 points a letter, 50 for the whole puzzle.
            expected += 5 * letters(words) + 50;
            found += words.size();
            assertEquals(expected, score());
            // One second lets the completion dialog show before it is clicked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Games.clickDialog(puzzle == 1 ? R.id.btnAction : R.id.btnDiscard);   // next level, then end the game
        }
        Games.clickDialog(R.id.btnDiscard);   // no ad
        assertEquals(String.valueOf(expected), Games.text(game.findViewById(R.id.tvFinalScore)));
        assertEquals((long) expected, Games.read("wordconnect_leaderboard/alltime/mimi/total_score").getValue());
        assertEquals((long) found,
                Games.read("player_profiles/" + id + "/wordconnect_stats/total_words_discovered").getValue());
        assertEquals(2L, Games.read("player_profiles/" + id + "/wordconnect_stats/total_puzzles_completed").getValue());
        assertEquals(1L, Games.read("player_profiles/" + id + "/recent_games").getChildrenCount());
    }

    @Test
    public void timedWordsScoreTenALetterAHintCostsTenAndAWholePuzzleFiftyThenTheNextFollows() throws Exception {
        Games.named();
        game = screens.open(WordConnectActivity.class, null);
        Games.clickDialog(R.id.btnNew);   // timed
        List<String> words = targets();
        int before = 0;
        int level = 1;
        // Whole puzzles follow one another in timed play: 10 points a letter, 50 a puzzle.
        while (words.size() < 2) {
            for (String word : words) {
                swipe(word);
            }
            assertEquals(before + 10 * letters(words) + 50, score());
            before = score();
            // In timed play the next puzzle loads by itself after a short delay, with no dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            words = targets();
            level++;
        }

        swipe(words.get(0));
        assertEquals(before + 10 * words.get(0).length(), score());
        game.findViewById(R.id.btnHint).performClick();
        ShadowLooper.idleMainLooper();
        // A hint takes 10 points off the score.
        assertEquals(before + 10 * words.get(0).length() - 10, score());
        // The first word is swiped again, but as it is already found it adds nothing, so with
        // words "ab" and "cd" the total is before + 20 − 10 + 20 + 50.
        for (String word : words) {
            swipe(word);
        }
        assertEquals(before + 10 * letters(words) - 10 + 50, score());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        targets();
        // Finishing the puzzle moved the level on by one.
        assertEquals("Level " + (level + 1), Games.text(game.findViewById(R.id.tvLevel)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));   // time runs out
        assertEquals("You scored: " + score() + ".",
                Games.text(Games.dialogView(R.id.gameMessage)).split("\n")[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aWordTakenAsABonusInAnEarlierPuzzleScoresWhenItIsATarget() throws Exception {
        Games.named();
        game = screens.open(WordConnectActivity.class, null);
        Games.clickDialog(R.id.btnResume);   // no time limit
        List<String> words = targets();
        ((Set<String>) Games.field(game, "bonusWords")).add(words.get(0));
        swipe(words.get(0));
        // It still scores as a target, at 5 points a letter, plus the 50 puzzle bonus when it was
        // the only word.
        assertEquals(5 * words.get(0).length() + (words.size() == 1 ? 50 : 0), score());
    }
}
