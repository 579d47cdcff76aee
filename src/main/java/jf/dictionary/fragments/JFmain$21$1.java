package jf.dictionary.fragments;

import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jf.dictionary.R;

/**
 * Runs when the progress bar shrink ends: reveals the example card, then the AI buttons.
 */
class JFmain$21$1 implements Animation.AnimationListener {
    final JFmain$21 callback;
    final boolean highlightText;
    final Spanned spannedText;

    public JFmain$21$1(JFmain$21 callback, boolean highlightText, Spanned spannedText) {
        this.callback = callback;
        this.highlightText = highlightText;
        this.spannedText = spannedText;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    static void fadeInAiButtons(JFmain$21$1 listener) {

        listener.callback.fragment.aiButtonLayout.setVisibility(View.VISIBLE);

        // Shared fade-in for the buttons, used after typing finishes.
        Animation fadeIn = AnimationUtils.loadAnimation(JFmain.getHostActivity(listener.callback.fragment), R.anim.fade_in);
        fadeIn.setDuration(300);
        listener.callback.fragment.aiButtonLayout.startAnimation(fadeIn);
    }
    @Override
    public void onAnimationEnd(Animation animation) {

        JFmain.getProgressBar(callback.fragment).setVisibility(View.GONE);
        // The bar is hidden before the example card expands, so the two never overlap.
        JFmain.getProgressBar(callback.fragment).stopShimmer();

        // Expand animation
        callback.fragment.cvExample.setVisibility(View.VISIBLE);

        Animation expand = AnimationUtils.loadAnimation(JFmain.getHostActivity(callback.fragment), R.anim.fade_in) ;
        expand.setDuration(200);
        callback.fragment.cvExample.startAnimation(expand);

        // In highlight mode the buttons appear only after the last character is typed; otherwise
        // they fade in at once.
        if (highlightText) {
            // Type text effect; after typing completes, fade in buttons
            callback.typeTextEffect(spannedText, new JFmainDeferredRunnable(this, 0));

        } else {
            // No typing effect, directly show buttons
            callback.fragment.aiButtonLayout.setVisibility(View.VISIBLE);

            Animation btnFadeIn = AnimationUtils.loadAnimation(JFmain.getHostActivity(callback.fragment), R.anim.fade_in);
            btnFadeIn.setDuration(300);
            callback.fragment.aiButtonLayout.startAnimation(btnFadeIn);
        }
    }
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
