/*
 * Sends view clicks to WordConnectActivity instance methods by kind. Kind 0 calls
 * onShuffleClicked, 1 calls onUseHintClicked, and any other value calls onModeButtonClicked, each
 * with the clicked view.
 */
package jf.dictionary.activities;

import android.view.View;

public final class WordConnectClickListener implements View.OnClickListener {
    public final WordConnectActivity activity;
    public final int kind;

    public WordConnectClickListener(WordConnectActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> activity.onShuffleClicked(v);
            case 1 -> activity.onUseHintClicked(v);
            default -> activity.onModeButtonClicked(v);
        }
    }
}
