/*
 * Plays WordSearchActivity by reading the placed words' cells from the private wordPositions map
 * and the grid's geometry from cellSize, gridStartX and gridStartY, then dragging a touch from a
 * word's first cell to its last. The main looper's clock sets the time left, and the game_presence
 * entries in the database drive the online count. The tests cover untimed play with its uploads,
 * timed scoring and misses, and how players with open sessions are counted.
 */
package jf.dictionary.games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jf.dictionary.R;
import jf.dictionary.activities.WordSearchActivity;
import jf.dictionary.ui.WordSearchGridView;

@RunWith(RobolectricTestRunner.class)
public class WordSearchTest extends Games {

    private WordSearchActivity game;

    /** The placed words and their cells, as the screen keeps them. */
    @SuppressWarnings("unchecked")
    private Map<String, List<int[]>> placed() throws Exception {
        // This is the screen's own map, read as it stands, with no copy made.
        return (Map<String, List<int[]>>) Games.field(game, "wordPositions");
    }

    /** Drags a finger over the grid from the first cell to the last, as a player would. */
    private void drag(List<int[]> cells) throws Exception {
        WordSearchGridView grid = game.findViewById(R.id.wordSearchGrid);
        float size = (float) Games.field(grid, "cellSize");
        float left = (float) Games.field(grid, "gridStartX");
        float top = (float) Games.field(grid, "gridStartY");
        int[] from = cells.get(0);
        int[] to = cells.get(cells.size() - 1);
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // DOWN lands on the first cell, and MOVE and UP both land on the last, so only a
            // word's two end cells are touched.
            int[] cell = i == 0 ? from : to;
            // Column gives x and row gives y, at the cell's centre; with size 40 and left 10,
            // column 3 gives x = 10 + 3.5 × 40 = 150.
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i],
                    left + (cell[1] + 0.5f) * size, top + (cell[0] + 0.5f) * size, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private String score() {
        return Games.text(game.findViewById(R.id.tvCurrentScore));
    }

    @Test
    public void nameDialogThenFindingEveryWordUploadsToTheWordSearchBoardAndProfile() throws Exception {
        Games.prefs().edit().clear().apply();
        game = screens.open(WordSearchActivity.class, null);
        ((EditText) Games.dialogView(R.id.gameInput)).setText("Mimi");
        Games.clickDialog(R.id.btnOk);
        String id = Games.prefs().getString("player_id", null);
        // Confirming the name also creates this player's presence entry under the wordsearch game.
        assertEquals("Mimi", Games.read("game_presence/wordsearch").getChildren().iterator().next()
                .child("playerName").getValue());

        Games.clickDialog(R.id.btnUntimed);
        List<List<int[]>> words = new ArrayList<>(placed().values());
        for (List<int[]> cells : words) {
            drag(cells);
        }
        Games.clickDialog(R.id.btnCancel);   // no ad
        int n = words.size();
        // Untimed play gives 5 points a word.
        assertEquals("Score: " + 5 * n, Games.text(game.findViewById(R.id.tvFinalScore)));
        assertEquals("Words Found: " + n + "/" + n, Games.text(game.findViewById(R.id.tvWordsFoundFinal)));
        assertEquals(5L * n, Games.read("wordsearch_leaderboard/alltime/mimi/total_score").getValue());
        assertEquals((long) n, Games.read("player_profiles/" + id + "/wordsearch_stats/total_words_found").getValue());
        assertEquals(1L, Games.read("player_profiles/" + id + "/recent_games").getChildrenCount());
    }

    @Test
    public void timedWordScoresTenAndAPointPerThirtySecondsLeftAndMissesScoreNothing() throws Exception {
        Games.named();
        game = screens.open(WordSearchActivity.class, null);
        Games.clickDialog(R.id.btnTimed);
        List<List<int[]>> words = new ArrayList<>(placed().values());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15500));   // about 105 s left
        drag(words.get(0));
        // Trace: 10 for the word plus one point per whole 30 seconds left, 105 / 30 = 3, makes 13.
        assertEquals("13", score());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));   // about 75 s left
        drag(words.get(1));
        // 13 + 10 + 75 / 30 (which is 2) = 25.
        assertEquals("25", score());
        List<int[]> miss = new ArrayList<>(words.get(2));
        // Without its last cell the drag stops one cell short, so it matches no word and the score
        // stays at 25.
        miss.remove(miss.size() - 1);
        drag(miss);
        assertEquals("25", score());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));   // time runs out
        // After 80 more seconds the time has run out, and the end dialog's first line gives the
        // final score.
        assertEquals("You scored: 25.", Games.text(Games.dialogView(R.id.gameMessage)).split("\n")[0]);
    }

    @Test
    public void playersNowCountsEachPlayerWithAnOpenSessionOnce() {
        Games.named();
        // Two open sessions of one player and one closed session: p-other counts once and p-gone
        // not at all, and this player's own session makes 2.
        Games.write("game_presence/wordsearch/a", Map.of("userId", "p-other", "status", true));
        Games.write("game_presence/wordsearch/b", Map.of("userId", "p-other", "status", true));
        Games.write("game_presence/wordsearch/c", Map.of("userId", "p-gone", "status", false));
        game = screens.open(WordSearchActivity.class, null);
        assertEquals("2 online", Games.text(game.findViewById(R.id.tvOnlinePlayers)));

        // The count follows the database live, and once p-other's sessions are deleted only the
        // own session is left.
        Games.write("game_presence/wordsearch/a", null);
        Games.write("game_presence/wordsearch/b", null);
        assertEquals("1 online", Games.text(game.findViewById(R.id.tvOnlinePlayers)));
    }
}
