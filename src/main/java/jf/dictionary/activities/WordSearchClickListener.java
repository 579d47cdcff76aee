/*
 * Routes view clicks to WordSearchActivity instance methods by kind. Kinds 0 and 1 reach two
 * different leaderboard handlers, and any other value calls playAgainClick; each receives the
 * clicked view.
 */
package jf.dictionary.activities;

import android.view.View;

public final class WordSearchClickListener implements View.OnClickListener {
    public final WordSearchActivity activity;
    public final int kind;

    public WordSearchClickListener(WordSearchActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> activity.openLeaderboardClick(v);
            case 1 -> activity.leaderboardButtonClick(v);
            default -> activity.playAgainClick(v);
        }
    }
}
