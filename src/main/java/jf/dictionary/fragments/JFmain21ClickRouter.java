package jf.dictionary.fragments;

import android.view.View;

/**
 * Click listener routing to JFmain$21 handlers by mode.
 */
public final class JFmain21ClickRouter implements View.OnClickListener {
    public final JFmain$21 owner;

    public final int mode;

    public JFmain21ClickRouter(JFmain$21 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            // Modes 0 to 3 map to their handlers; any other value falls through to the highlight
            // retry handler.
            case 0:
                JFmain$21.onRetryFailureClick(this.owner, view);
                return;
            case 1:
                JFmain$21.onExampleClick(this.owner, view);
                return;
            case 2:
                JFmain$21.onSentenceRetryClick(this.owner, view);
                return;
            case 3:
                JFmain$21.onDefinitionRetryClick(this.owner, view);
                return;
        }
        JFmain$21.onHighlightRetryFailureClick(this.owner, view);
    }
}
