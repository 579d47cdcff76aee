/*
 * Forwards run() to one of two static handlers chosen by mode: 0 calls JFmain.inflateStub with the
 * target as a ViewStub, and any other value calls LeaderboardFragment.displayResultImage with it
 * as a Bitmap.
 */
package jf.dictionary.fragments;

import android.graphics.Bitmap;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

public final class FragmentRunnableRouter implements Runnable {
    public final Fragment fragment;

    public final Object target;

    public final int mode;

    public FragmentRunnableRouter(Fragment fragment, Object target, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public final void run() {
        // Casts happen only here, so a mismatched fragment or target fails when the runnable
        // executes.
        switch (this.mode) {
            case 0:
                JFmain.inflateStub((JFmain)this.fragment, (ViewStub)this.target);
                return;
            default:
                LeaderboardFragment.displayResultImage((LeaderboardFragment)this.fragment, (Bitmap)this.target);
        }
    }
}
