/*
 * Click listener bound to one JFmain that picks its handler by mode: 0 calls onSearchClick, 1
 * onClearClick, 2 onMicClick, and every other value falls through to onMenuClick.
 */
package jf.dictionary.fragments;

import android.view.View;

public final class JFmainClickRouter implements View.OnClickListener {
    public final JFmain activity;

    public final int mode;

    public JFmainClickRouter(JFmain activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                JFmain.onSearchClick(this.activity, view);
                return;
            case 1:
                JFmain.onClearClick(this.activity, view);
                return;
            case 2:
                JFmain.onMicClick(this.activity, view);
                return;
        }
        // Reached for any mode outside 0 to 2, negatives included.
        JFmain.onMenuClick(this.activity, view);
    }
}
