/*
 * Runs one of three deferred calls on an activity, chosen by the action index fixed at
 * construction: 0 scrolls the scramble game to a rectangle, 1 fills a drawer from string and
 * typed-array data, and any other value shows an exception. The target and data fields are cast to
 * the types that action expects, so mismatched arguments throw ClassCastException when run.
 */
package jf.dictionary.activities;

import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * Runnable for deferred activity actions; the action index selects which one runs.
 */
public final class ActivityActionRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final Object data1;
    public final Object data2;

    public ActivityActionRunnable(Object target, Object data1, Object data2, int action) {
        this.target = target;
        this.data1 = data1;
        this.data2 = data2;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: JFscrambleGame.scrollToRect((JFscrambleGame) target, (Rect) data1, (NestedScrollView) data2); break;
            case 1: BaseDrawerActivity.populateDrawer((BaseDrawerActivity) target, (String[]) data1, (TypedArray) data2); break;
            default: JFactivity.showException((JFactivity) target, (Exception) data1, (View) data2); break;
        }
    }
}
