/*
 * Ties a word to a click on the JFwordDetail screen. It forwards the screen, the word and the
 * clicked view to copyWord for kind 0, shareWord for 1, or speakWord for any other value.
 */
package jf.dictionary.activities;

import android.view.View;

public final class WordDetailClickListener implements View.OnClickListener {
    public final JFwordDetail detail;
    public final String word;
    public final int kind;

    public WordDetailClickListener(JFwordDetail detail, String word, int kind) {
        this.detail = detail;
        this.word = word;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> JFwordDetail.copyWord(detail, word, v);
            case 1 -> JFwordDetail.shareWord(detail, word, v);
            default -> JFwordDetail.speakWord(detail, word, v);
        }
    }
}
