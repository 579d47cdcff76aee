/*
 * Keeps a view's base padding and flags in final fields, so every insets pass works from the same
 * stored values whatever padding the view has at that moment.
 */
package jf.dictionary.ui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/*
 * Insets listener of EdgeToEdge.padStatus/padNav/padSystem: keeps the base padding captured when it
 * was attached and hands each insets pass to EdgeToEdge.onPaddingInsets.
 */
public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int type;
    public final int start;
    public final int top;
    public final int end;
    public final boolean paddingTop;
    public final boolean paddingBottom;
    public final int bottom;

    /**
     * The argument order differs from onPaddingInsets, which takes paddingTop before top and
     * paddingBottom before bottom, so the forwarding call below must keep its own order.
     */
    public PaddingInsetsListener(int type, int start, int top, int end, boolean paddingTop, boolean paddingBottom, int bottom) {
        this.type = type;
        this.start = start;
        this.top = top;
        this.end = end;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.bottom = bottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // The result of EdgeToEdge.onPaddingInsets is returned as it is, so that method alone
        // decides what insets go back to the framework.
        return EdgeToEdge.onPaddingInsets(this.type, this.start, this.paddingTop, this.top, this.end,
                this.paddingBottom, this.bottom, view, insets);
    }
}
