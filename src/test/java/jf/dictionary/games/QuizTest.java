/*
 * Plays JFQuizActivity through its screen, reading the current question's correctAnswer by
 * reflection so it can click either a right or a wrong option. After each answer it reads the
 * points shown for it. Advancing the main looper's clock controls how much time is left on timed
 * questions. The tests cover the name dialog, a full untimed round with the ad bonus and its
 * uploads, name validation, and timed scoring with streaks and timeouts.
 */
package jf.dictionary.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;


import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import jf.dictionary.R;
import jf.dictionary.activities.JFQuizActivity;

@RunWith(RobolectricTestRunner.class)
public class QuizTest extends Games {

    private static final int[] OPTIONS = {R.id.optionA, R.id.optionB, R.id.optionC, R.id.optionD};

    private JFQuizActivity quiz;

    private void start() {
        quiz = screens.open(JFQuizActivity.class, null);
    }

    /** The option button holding the answer of the question on screen (read from the screen's questions). */
    private Button option(boolean correct) throws Exception {
        // Depends on the screen keeping its questions in questionList and its position in
        // currentQuestion.
        Object question = ((List<?>) Games.field(quiz, "questionList")).get((int) Games.field(quiz, "currentQuestion"));
        Object answer = Games.field(question, "correctAnswer");
        for (int id : OPTIONS) {
            Button button = quiz.findViewById(id);
            // For a wrong answer this returns the first button whose text differs from the answer,
            // and it throws only if no button fits.
            if (button.getText().toString().equals(answer) == correct) return button;
        }
        throw new AssertionError("no such option");
    }

    /** Answers the question on screen and returns the points shown for it (0 when none are shown). */
    private int answer(boolean correct) throws Exception {
        option(correct).performClick();
        ShadowLooper.idleMainLooper();
        View earned = quiz.findViewById(R.id.scoreEarnedText);
        // Every non-digit is stripped before parsing, so any sign or label around the number is
        // dropped.
        return earned.getVisibility() == View.VISIBLE
                ? Integer.parseInt(Games.text(earned).replaceAll("[^0-9]", "")) : 0;
    }

    private int answerAfter(long millis, boolean correct) throws Exception {
        // idleFor moves the looper clock on and runs any timers due within that time before the
        // answer is given.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return answer(correct);
    }

    private void next() {
        quiz.findViewById(R.id.nextButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void nameDialogThenARoundWithTheAdBonusUploadsToTheQuizBoardAndProfile() throws Exception {
        // With no saved name, the screen opens the name dialog first.
        Games.prefs().edit().clear().apply();
        start();
        ((EditText) Games.dialogView(R.id.input)).setText("Mimi");
        Games.clickDialog(R.id.buttonPositive);
        assertEquals("mimi", Games.prefs().getString("player_name_key", null));
        String id = Games.prefs().getString("player_id", null);

        Games.clickDialog(R.id.buttonNoTime);
        int total = 0;
        // Trace: answers 1–2 earn 5 each (10); answers 3–5 earn 5.75 truncated to 5 (15); answers
        // 6–9 earn 6.25 truncated to 6 (24); answers 10–15 earn 7.5 truncated to 7 (42); 91 in
        // all.
        for (int i = 0; i < 15; i++) {
            total += answer(true);
            next();
        }
        // Untimed: 5 points, times 1.15 from the 3rd answer in a row, 1.25 from the 6th, 1.5 from the 10th.
        assertEquals(2 * 5 + 3 * 5 + 4 * 6 + 6 * 7, total);

        Games.clickDialog(R.id.buttonPositive);   // watch the rewarded ad for 100 more points
        // The ad bonus is added before the result is shown and uploaded, so the screen and the
        // board both hold 191.
        assertEquals("Score: " + (total + 100), Games.text(quiz.findViewById(R.id.finalScore)));
        assertEquals("Accuracy: 100%", Games.text(quiz.findViewById(R.id.accuracyText)));
        // The quiz board is keyed by the lowercase name key, and Firebase hands back whole numbers
        // as Long.
        assertEquals(total + 100L, Games.read("quiz_leaderboard/alltime/mimi/total_score").getValue());
        assertEquals(id, Games.read("quiz_leaderboard/alltime/mimi/player_id").getValue());
        assertEquals(1L, Games.read("player_profiles/" + id + "/quiz_stats/total_games").getValue());
        assertEquals(1L, Games.read("player_profiles/" + id + "/quiz_stats/five_star_games").getValue());
        assertEquals(1L, Games.read("player_profiles/" + id + "/recent_games").getChildrenCount());
    }

    @Test
    public void nameDialogRefusesAShortNameAndAnotherPlayersName() {
        Games.prefs().edit().clear().apply();
        // An entry under the key mimi owned by another id makes that name taken.
        Games.write("quiz_leaderboard/alltime/mimi/player_id", "someone-else");
        start();
        EditText input = (EditText) Games.dialogView(R.id.input);
        TextInputLayout layout = (TextInputLayout) Games.dialogView(R.id.inputLayout);
        View ok = Games.dialogView(R.id.buttonPositive);
        input.setText("Mi");
        // The length check answers at once, while the taken-name check needs the database read,
        // which is why the looper runs after the second click.
        ok.performClick();
        assertEquals("Name must be at least 3 characters", layout.getError().toString());
        input.setText("Mimi");
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("This name is already taken. Try another!", layout.getError().toString());
        // Neither refusal saves a name.
        assertNull(Games.prefs().getString("player_name", null));
    }

    @Test
    public void timedScoreAddsTenPointsASecondLeftAndTheStreakBonusWhileMissesAndTimeoutsScoreNothing() throws Exception {
        Games.named();
        start();
        Games.clickDialog(R.id.buttonTimeBased);

        // Answered with 19.5, 14.5 and 19.5 seconds left: only whole seconds count.
        assertEquals(15 + 190, answerAfter(500, true));
        next();
        assertEquals(15 + 140, answerAfter(5500, true));
        next();
        // The third right answer in a row gets the streak multiplier: (15 + 190) × 1.15 = 235.75,
        // cast to 235.
        assertEquals((int) ((15 + 190) * 1.15f), answerAfter(500, true));
        next();
        assertEquals(0, answer(false));
        next();
        // Twenty-one seconds is past the time left, so the options lock and Next appears with no
        // points given.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));   // time runs out
        assertFalse(quiz.findViewById(R.id.optionA).isEnabled());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.nextButton).getVisibility());
        next();
        // The miss and the timeout ended the streak, so this answer earns the plain 205.
        assertEquals(15 + 190, answerAfter(500, true));
    }
}
