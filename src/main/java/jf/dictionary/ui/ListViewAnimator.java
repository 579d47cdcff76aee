package jf.dictionary.ui;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for animating elements in a list view.
 * Provides different animation types that can be applied to list items as they become visible.
 */
public class ListViewAnimator {
    private final AbsListView listView;
    private final BaseAdapter adapter;
    /**
     * Positions are recorded even while animations are off, so enabling them later does not
     * animate rows already seen.
     */
    private final Set<Integer> animatedPositions = new HashSet<>();
    private AnimationType animationType = AnimationType.ALPHA;
    private long animationDuration = 300;
    private long animationDelay = 0;
    /**
     * Highest position animated so far; only rows beyond it animate, so scrolling back up shows no
     * animation.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationsEnabled = true;

    /**
     * Available animation types for list items
     */
    public enum AnimationType {
        ALPHA,
        SCALE,
        SLIDE_BOTTOM,
        SLIDE_LEFT,
        SLIDE_RIGHT,
        SCALE_FADE,
        NONE
    }

    /**
     * Constructor that takes a list view and its adapter
     */
    public ListViewAnimator(AbsListView listView, BaseAdapter adapter) {
        this.listView = listView;
        this.adapter = adapter;
        setupScrollListener();
    }

    /**
     * Apply animation to a list view using a simple API
     *
     * @param listView The list view to animate
     * @param adapter The adapter for the list view
     * @param animationType The type of animation to apply
     * @return A configured ListViewAnimator instance
     */
    public static ListViewAnimator applyAnimation(
            AbsListView listView,
            BaseAdapter adapter,
            AnimationType animationType) {

        ListViewAnimator animator = new ListViewAnimator(listView, adapter);
        animator.setAnimationType(animationType);
        // The constructor already starts with animations on; this call makes the factory's result
        // clearly enabled.
        animator.enableAnimations();
        return animator;
    }

    /**
     * Apply animation with list type index
     *
     * @param listView The list view to animate
     * @param adapter The adapter for the list view
     * @param listType The list type index (0-4; any other value uses ALPHA)
     * @return A configured ListViewAnimator instance
     */
    public static ListViewAnimator applyAnimationByIndex(
            AbsListView listView,
            BaseAdapter adapter,
            int listType) {

        AnimationType animationType;

        switch (listType) {
            case 0:
                animationType = AnimationType.ALPHA;
                break;
            case 1:
                animationType = AnimationType.SCALE;
                break;
            case 2:
                animationType = AnimationType.SLIDE_BOTTOM;
                break;
            case 3:
                animationType = AnimationType.SLIDE_LEFT;
                break;
            case 4:
                animationType = AnimationType.SLIDE_RIGHT;
                break;
            default:
                animationType = AnimationType.ALPHA;
                break;
        }

        return applyAnimation(listView, adapter, animationType);
    }

    /**
     * Set the animation type
     *
     * @param animationType The animation type to use
     * @return This ListViewAnimator instance for method chaining
     */
    public ListViewAnimator setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }

    /**
     * Set the animation duration
     *
     * @param duration Duration in milliseconds
     * @return This ListViewAnimator instance for method chaining
     */
    public ListViewAnimator setAnimationDuration(long duration) {
        this.animationDuration = duration;
        return this;
    }

    /**
     * Set the animation delay between items
     *
     * @param delay Delay in milliseconds
     * @return This ListViewAnimator instance for method chaining
     */
    public ListViewAnimator setAnimationDelay(long delay) {
        this.animationDelay = delay;
        return this;
    }

    /**
     * Enable or disable animations
     *
     * @param enabled True to enable animations, false to disable
     * @return This ListViewAnimator instance for method chaining
     */
    public ListViewAnimator enableAnimations(boolean enabled) {
        this.animationsEnabled = enabled;
        return this;
    }

    /**
     * Enable animations
     *
     * @return This ListViewAnimator instance for method chaining
     */
    public ListViewAnimator enableAnimations() {
        return enableAnimations(true);
    }

    /**
     * Reset animation state
     */
    public void reset() {
        animatedPositions.clear();
        lastAnimatedPosition = -1;
    }

    /**
     * Set up scroll listener to animate views
     */
    private void setupScrollListener() {
        // Replaces any scroll listener already set on the list view.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Not used
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                for (int i = 0; i < visibleItemCount; i++) {
                    // Child indices are relative to the first visible row, so adding
                    // firstVisibleItem gives the adapter position.
                    final int position = firstVisibleItem + i;
                    View child = view.getChildAt(i);

                    // Rows with a null child are skipped and not marked, so they are tried again
                    // on a later scroll.
                    if (child != null && !animatedPositions.contains(position)) {
                        animateView(child, position);
                        animatedPositions.add(position);
                    }
                }
            }
        });
    }

    /**
     * Animate a view using the configured animation type
     */
    private void animateView(View view, int position) {
        if (!animationsEnabled || animationType == AnimationType.NONE) {
            return;
        }

        // Stagger depends on how far past the last animated row this one is. Example: last 4,
        // position 7, delay 50 gives 100 ms; the next row after that waits 0.
        if (position > lastAnimatedPosition) {
            long startDelay = animationDelay * (position - lastAnimatedPosition - 1);

            switch (animationType) {
                case ALPHA:
                    animateAlpha(view, startDelay);
                    break;

                case SCALE:
                    animateScale(view, startDelay);
                    break;

                case SLIDE_BOTTOM:
                    animateSlideBottom(view, startDelay);
                    break;

                case SLIDE_LEFT:
                    animateSlideLeft(view, startDelay);
                    break;

                case SLIDE_RIGHT:
                    animateSlideRight(view, startDelay);
                    break;

                case SCALE_FADE:
                    animateScaleFade(view, startDelay);
                    break;
            }

            lastAnimatedPosition = position;
        }
    }

    /**
     * Animate view with alpha (fade in) effect
     */
    private void animateAlpha(View view, long delay) {
        view.setAlpha(0f);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        alphaAnim.setDuration(animationDuration);
        alphaAnim.setStartDelay(delay);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.start();
    }

    /**
     * Animate view with scale effect
     */
    private void animateScale(View view, long delay) {
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        view.setAlpha(0f);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

        scaleXAnim.setDuration(animationDuration);
        scaleYAnim.setDuration(animationDuration);
        alphaAnim.setDuration(animationDuration);

        scaleXAnim.setStartDelay(delay);
        scaleYAnim.setStartDelay(delay);
        alphaAnim.setStartDelay(delay);

        scaleXAnim.setInterpolator(new DecelerateInterpolator());
        scaleYAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setInterpolator(new DecelerateInterpolator());

        scaleXAnim.start();
        scaleYAnim.start();
        alphaAnim.start();
    }

    /**
     * Animate view with slide from bottom effect
     */
    private void animateSlideBottom(View view, long delay) {
        // Uses the row's current height; a row not yet measured has height 0 and only fades in.
        view.setTranslationY(view.getHeight());
        view.setAlpha(0f);

        ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

        translateYAnim.setDuration(animationDuration);
        alphaAnim.setDuration(animationDuration);

        translateYAnim.setStartDelay(delay);
        alphaAnim.setStartDelay(delay);

        translateYAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setInterpolator(new DecelerateInterpolator());

        translateYAnim.start();
        alphaAnim.start();
    }

    /**
     * Animate view with slide from left effect
     */
    private void animateSlideLeft(View view, long delay) {
        // Starts one full root-view width off to the left so the row enters from outside the
        // screen.
        view.setTranslationX(-view.getRootView().getWidth());
        view.setAlpha(0f);

        ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(view, "translationX",
                -view.getRootView().getWidth(), 0f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

        translateXAnim.setDuration(animationDuration);
        alphaAnim.setDuration(animationDuration);

        translateXAnim.setStartDelay(delay);
        alphaAnim.setStartDelay(delay);

        translateXAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setInterpolator(new DecelerateInterpolator());

        translateXAnim.start();
        alphaAnim.start();
    }

    /**
     * Animate view with slide from right effect
     */
    private void animateSlideRight(View view, long delay) {
        // Mirror of the left slide: starts one root-view width to the right.
        view.setTranslationX(view.getRootView().getWidth());
        view.setAlpha(0f);

        ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(view, "translationX",
                view.getRootView().getWidth(), 0f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

        translateXAnim.setDuration(animationDuration);
        alphaAnim.setDuration(animationDuration);

        translateXAnim.setStartDelay(delay);
        alphaAnim.setStartDelay(delay);

        translateXAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setInterpolator(new DecelerateInterpolator());

        translateXAnim.start();
        alphaAnim.start();
    }

    /**
     * Animate view with scale and fade effect
     */
    private void animateScaleFade(View view, long delay) {
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.setAlpha(0f);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

        scaleXAnim.setDuration(animationDuration);
        scaleYAnim.setDuration(animationDuration);
        alphaAnim.setDuration(animationDuration);

        scaleXAnim.setStartDelay(delay);
        scaleYAnim.setStartDelay(delay);
        alphaAnim.setStartDelay(delay);

        scaleXAnim.setInterpolator(new DecelerateInterpolator());
        scaleYAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setInterpolator(new DecelerateInterpolator());

        scaleXAnim.start();
        scaleYAnim.start();
        alphaAnim.start();
    }
}
