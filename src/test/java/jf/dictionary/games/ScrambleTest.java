/*
 * Plays JFscrambleGame through its screen by reading the current word from the private
 * originalWord field and typing either that word or a wrong word of the same length. The score is
 * parsed from the result text. The main looper's clock is advanced to make a timed word run out.
 * The tests cover the name dialog, an untimed run of ten words with its uploads to the main board
 * and profile, and timed scoring with the streak bonus and its resets.
 */
package jf.dictionary.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import jf.dictionary.R;
import jf.dictionary.activities.JFscrambleGame;

@RunWith(RobolectricTestRunner.class)
public class ScrambleTest extends Games {

    private JFscrambleGame game;

    private void start() {
        game = screens.open(JFscrambleGame.class, null);
    }

    /** Types the word on screen (read from the screen's state), or a wrong one, and submits it. */
    private void answer(boolean correct) throws Exception {
        String answer = ((String) Games.field(game, "originalWord")).toLowerCase();
        ((EditText) game.findViewById(R.id.jfuser_input)).setText(correct ? answer : "q".repeat(answer.length()));
        game.findViewById(R.id.jfsubmit_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int score() {
        String result = Games.text(game.findViewById(R.id.jfresult_text_view));
        // (?s) with a greedy .* keeps what follows the last "Total: " even across lines; text
        // starting "A dik" is read as all its digits; any other text gives -1.
        return result.contains("Total: ") ? Integer.parseInt(result.replaceAll("(?s).*Total: ", "").trim())
                : result.startsWith("A dik") ? Integer.parseInt(result.replaceAll("[^0-9]", "")) : -1;
    }

    private void next() {
        game.findViewById(R.id.jfgame_button_next_and_restart).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void nameDialogThenTenWordsUploadToTheMainBoardWithThePerfectScoreAndProfile() throws Exception {
        Games.prefs().edit().clear().apply();
        start();
        ((EditText) Games.dialogView(R.id.completeGame_play_game_tvPlayerName)).setText("Mimi");
        // This button confirms the typed name in the name dialog.
        Games.clickDialog(R.id.jfgame_play_again_button);
        assertEquals("mimi", Games.prefs().getString("player_name_key", null));
        String id = Games.prefs().getString("player_id", null);

        Games.clickDialog(R.id.jfgame_button_no_time_limit);
        for (int level = 1; level <= 10; level++) {
            answer(true);
            next();
        }
        Games.clickDialog(R.id.jfgame_cancel_button);   // no ad
        // Untimed: 5 points a word, plus 15 for each word from the 3rd in a row.
        String expected = "" + (10 * 5 + 8 * 15);
        // Trace: 10 words × 5 = 50, plus 15 for each of words 3 to 10 (8 × 15 = 120), gives 170.
        assertTrue(Games.text(Games.dialogView(R.id.jfgame_message_dialog)).contains(expected));
        assertEquals(Long.valueOf(expected), Games.read("leaderboard/alltime/mimi/total_score").getValue());
        // A perfect run is counted both on the board entry and on the profile, and the profile's
        // max streak is all ten words.
        assertEquals(1L, Games.read("leaderboard/alltime/mimi/perfect_scores").getValue());
        assertEquals(1L, Games.read("player_profiles/" + id + "/scramble_stats/perfect_scores").getValue());
        assertEquals(10L, Games.read("player_profiles/" + id + "/scramble_stats/max_streak").getValue());
        assertEquals(1L, Games.read("player_profiles/" + id + "/recent_games").getChildrenCount());
    }

    @Test
    public void timedWordsScoreFifteenWithAStreakBonusFromTheThirdWhileMissesAndTimeoutsResetIt() throws Exception {
        Games.named();
        start();
        Games.clickDialog(R.id.jfgame_button_with_time);

        answer(true);
        assertEquals(15, score());
        next();
        answer(true);
        assertEquals(30, score());
        next();
        answer(true);
        // The first two words add 15 each (15, 30); the third adds 15 plus the 15 streak bonus,
        // which makes 60.
        assertEquals(60, score());
        next();
        answer(false);
        assertTrue(Games.text(game.findViewById(R.id.jfresult_text_view)).startsWith("Dik lo"));
        next();
        answer(true);
        // The miss reset the streak, so this word adds only 15: 60 + 15 = 75.
        assertEquals(75, score());
        next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));   // time runs out
        // After 31 seconds the word has run out, so input is disabled and Next is shown.
        assertFalse(game.findViewById(R.id.jfuser_input).isEnabled());
        assertEquals(View.VISIBLE, game.findViewById(R.id.jfgame_button_next_and_restart).getVisibility());
        next();
        answer(true);
        next();
        answer(true);
        // The timeout reset the streak, so the two following words add 15 each with no bonus: 75 +
        // 30 = 105.
        assertEquals(105, score());
    }
}
