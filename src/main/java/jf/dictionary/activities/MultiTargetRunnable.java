/*
 * Lets one Runnable class carry a target and one argument into twelve branches across eight
 * activity types. Kind picks the branch, and both target and arg are cast only when run executes.
 * Most kinds pass a String, while the others pass an ArrayList, an EditText or a TypedArray.
 */
package jf.dictionary.activities;

import android.content.res.TypedArray;
import android.widget.EditText;

import java.util.ArrayList;

public final class MultiTargetRunnable implements Runnable {
    public final Object target;
    public final Object arg;
    public final int kind;

    /**
     * Kind is the first parameter here, unlike BooleanRunnable, which takes it last.
     */
    public MultiTargetRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> JFQuizActivity.showAchievementToast(
                    (JFQuizActivity) target,
                    (String) arg
            );
            case 1 -> JFscrambleGame.showMessage(
                    (JFscrambleGame) target,
                    (String) arg
            );
            case 2 -> JFsetting.runProgressUpdate(
                    (JFsetting) target,
                    (String) arg
            );
            // Kinds 2 and 3 reach the same handler with the same arguments, so either value gives
            // the same result.
            case 3 -> JFsetting.runProgressUpdate(
                    (JFsetting) target,
                    (String) arg
            );
            case 4 -> PlayerProfileActivity.runErrorOnUi(
                    (PlayerProfileActivity) target,
                    (String) arg
            );
            case 5 -> WordSearchActivity.showAchievementToast(
                    (WordSearchActivity) target,
                    (String) arg
            );
            // The raw ArrayList cast checks only the list class; the element type is not verified
            // at this point.
            case 6 -> BaseDrawerActivity.applyDrawerItems(
                    (BaseDrawerActivity) target,
                    (ArrayList) arg
            );
            case 7 -> JFQuizActivity.showKeyboard(
                    (JFQuizActivity) target,
                    (EditText) arg
            );
            case 8 -> JFactivity.setDrawerAdapter(
                    (JFactivity) target,
                    (ArrayList) arg
            );
            case 9 -> JFactivity.loadDrawerItems(
                    (JFactivity) target,
                    (TypedArray) arg
            );
            case 10 -> JFscrambleGame.checkAnswer(
                    (JFscrambleGame) target,
                    (EditText) arg
            );
            // Every kind above 10, and any negative kind, ends here and must carry a
            // WordConnectActivity.
            default -> WordConnectActivity.showAchievementToast(
                    (WordConnectActivity) target,
                    (String) arg
            );
        }
    }
}
