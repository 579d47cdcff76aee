package jf.dictionary.activities;

import android.view.View;

/**
 * Quiz buttons: kinds 0 to 3 are answer options A to D, 4 is next, 5 is the leaderboard, and any
 * other value restarts.
 */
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
            case 0 -> JFQuizActivity.onOptionAClicked(activity, v);
            case 1 -> JFQuizActivity.onOptionBClicked(activity, v);
            case 2 -> JFQuizActivity.onOptionCClicked(activity, v);
            case 3 -> JFQuizActivity.onOptionDClicked(activity, v);
            case 4 -> JFQuizActivity.onNextClicked(activity, v);
            case 5 -> JFQuizActivity.openLeaderboard(activity, v);
            default -> JFQuizActivity.onRestartClicked(activity, v);
        }
    }
}
