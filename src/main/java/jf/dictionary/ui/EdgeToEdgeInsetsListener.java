package jf.dictionary.ui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/*
 * Insets listener that forwards to an EdgeToEdge handler chosen by mode.
 */
public final class EdgeToEdgeInsetsListener implements OnApplyWindowInsetsListener {
    public final int mode;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public EdgeToEdgeInsetsListener(int left, int top, int right, int bottom, int mode) {
        this.mode = mode;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Mode 0 applies the insets through onMarginNavInsets. Every other mode goes to
        // onImeInsets with the same four values.
        switch (this.mode) {
            case 0:
                return EdgeToEdge.onMarginNavInsets(this.left, this.top, this.right, this.bottom, view, insets);
            default:
                return EdgeToEdge.onImeInsets(this.left, this.top, this.right, this.bottom, view, insets);
        }
    }
}
