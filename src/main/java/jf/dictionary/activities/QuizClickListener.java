/*
 * Maps quiz screen clicks to JFQuizActivity instance methods by kind. Kinds 0 to 3 select options
 * A to D, 4 is next, 5 opens the leaderboard, and anything else restarts; the clicked view is
 * passed on unchanged.
 */
package jf.dictionary.activities;

import android.view.View;

public final class QuizClickListener implements View.OnClickListener {
    public final JFQuizActivity activity;
    public final int kind;

    public QuizClickListener(JFQuizActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> activity.onOptionAClicked(v);
            case 1 -> activity.onOptionBClicked(v);
            case 2 -> activity.onOptionCClicked(v);
            case 3 -> activity.onOptionDClicked(v);
            case 4 -> activity.onNextClicked(v);
            case 5 -> activity.openLeaderboard(v);
            default -> activity.onRestartClicked(v);
        }
    }
}
