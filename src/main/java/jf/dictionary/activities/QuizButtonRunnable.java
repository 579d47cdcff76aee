/*
 * Defers one of three static JFQuizActivity operations on the held Button, chosen by kind. It
 * needs only the button, no activity, and any kind other than 0 or 1 calls resetButtonTranslation.
 */
package jf.dictionary.activities;

import android.widget.Button;

public final class QuizButtonRunnable implements Runnable {
    public final Button button;
    public final int kind;

    public QuizButtonRunnable(Button button, int kind) {
        this.button = button;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> JFQuizActivity.resetButtonScale(button);
            case 1 -> JFQuizActivity.shakeButton(button);
            default -> JFQuizActivity.resetButtonTranslation(button);
        }
    }
}
