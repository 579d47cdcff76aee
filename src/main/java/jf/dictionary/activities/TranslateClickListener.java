/*
 * Routes clicks on the TranslateActivity screen to one of its five static handlers by kind. Kinds
 * 0 to 3 select copy, swap, clear and share, and every other value selects translate; each handler
 * receives the activity and the clicked view.
 */
package jf.dictionary.activities;

import android.view.View;

public final class TranslateClickListener implements View.OnClickListener {
    public final TranslateActivity activity;
    public final int kind;

    public TranslateClickListener(TranslateActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> TranslateActivity.onCopyClick(activity, v);
            case 1 -> TranslateActivity.onSwapClick(activity, v);
            case 2 -> TranslateActivity.onClearClick(activity, v);
            case 3 -> TranslateActivity.onShareClick(activity, v);
            default -> TranslateActivity.onTranslateClick(activity, v);
        }
    }
}
