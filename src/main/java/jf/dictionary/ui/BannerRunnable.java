/*
 * Lets a BannerManager static method be posted as a Runnable. The constructors capture an
 * ImageView and an activity, and run() passes them to the method the stored mode selects, always
 * with the view first.
 */
package jf.dictionary.ui;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/*
 * Runs one of several BannerManager steps, chosen by mode.
 */
public final class BannerRunnable implements Runnable {
    public final AppCompatActivity activity;
    public final ImageView imageView;
    public final int mode;

    /**
     * Fixes mode at 1, so run() calls hideBannerAndShowTitle. Its parameters come as view then
     * activity, the reverse of the three-argument constructor.
     */
    public BannerRunnable(ImageView imageView, AppCompatActivity activity) {
        this.imageView = imageView;
        this.activity = activity;
        this.mode = 1;
    }

    public BannerRunnable(AppCompatActivity activity, ImageView imageView, int mode) {
        this.activity = activity;
        this.imageView = imageView;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Only 0, 1 and 2 name specific steps; any other value, including negatives, goes to
        // postFallbackTitle.
        switch (this.mode) {
            case 0:
                BannerManager.animateBannerIn(this.imageView, this.activity);
                return;
            case 1:
                BannerManager.hideBannerAndShowTitle(this.imageView, this.activity);
                return;
            case 2:
                BannerManager.resolveBanner(this.imageView, this.activity);
                return;
            default:
                BannerManager.postFallbackTitle(this.imageView, this.activity);
                return;
        }
    }
}
