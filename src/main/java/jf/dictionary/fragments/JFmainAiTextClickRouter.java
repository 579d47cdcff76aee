/*
 * Sends a view click to one of five static handlers on JFmain.AiTextCallback, chosen by a number
 * fixed at construction, so a single listener class can be set on several buttons, each with its
 * own mode; the owner and the clicked view are passed through unchanged.
 */
package jf.dictionary.fragments;

import android.view.View;

/**
 * Click listener routing to JFmain.AiTextCallback handlers by mode.
 */
public final class JFmainAiTextClickRouter implements View.OnClickListener {
    public final JFmain.AiTextCallback owner;

    /**
     * Fixed for the listener's life: a router built with mode 3 always calls
     * onDefinitionRetryClick, and one built with 7 or -1 always calls
     * onHighlightRetryFailureClick.
     */
    public final int mode;

    public JFmainAiTextClickRouter(JFmain.AiTextCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            // Modes 0 to 3 map to their handlers; any other value falls through to the highlight
            // retry handler.
            case 0:
                JFmain.AiTextCallback.onRetryFailureClick(this.owner, view);
                return;
            case 1:
                JFmain.AiTextCallback.onExampleClick(this.owner, view);
                return;
            case 2:
                JFmain.AiTextCallback.onSentenceRetryClick(this.owner, view);
                return;
            case 3:
                JFmain.AiTextCallback.onDefinitionRetryClick(this.owner, view);
                return;
        }
        JFmain.AiTextCallback.onHighlightRetryFailureClick(this.owner, view);
    }
}
