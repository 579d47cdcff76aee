/*
 * Routes a view click by kind. Kind 0 goes to JFlookUp's static back handler, and any other value
 * calls nextQuestion on JFscrambleGame without the view; the held activity must match the branch's
 * cast.
 */
package jf.dictionary.activities;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class LookUpClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    public final int kind;

    public LookUpClickListener(AppCompatActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> JFlookUp.handleBackClick((JFlookUp) activity, v);
            default -> ((JFscrambleGame) activity).nextQuestion();
        }
    }
}
