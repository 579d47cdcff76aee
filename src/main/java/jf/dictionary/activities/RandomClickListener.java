/*
 * Binds one word to a click on the JFrandom screen and routes it by kind to speakClick (0),
 * shareClick (1) or copyClick (any other value). The word is fixed at construction, so each
 * instance serves a single word.
 */
package jf.dictionary.activities;

import android.view.View;

public final class RandomClickListener implements View.OnClickListener {
    public final JFrandom random;
    public final String word;
    public final int kind;

    public RandomClickListener(JFrandom random, String word, int kind) {
        this.random = random;
        this.word = word;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> JFrandom.speakClick(random, word, v);
            case 1 -> JFrandom.shareClick(random, word, v);
            default -> JFrandom.copyClick(random, word, v);
        }
    }
}
