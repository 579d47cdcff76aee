/*
 * Routes a click to one of two static handlers picked by mode: 0 sends the fragment, a String
 * target and the clicked view to AchievementsFragment.onAchievementClick.
 */
package jf.dictionary.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public final class FragmentClickRouter implements View.OnClickListener {
    public final Fragment fragment;

    public final Object target;

    public final int mode;

    public FragmentClickRouter(Fragment fragment, Object target, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Any other mode goes to JFmain.onImageClick with the target as an ImageView; wrong types
        // throw ClassCastException on click, not at construction.
        switch (this.mode) {
            case 0:
                AchievementsFragment.onAchievementClick((AchievementsFragment)this.fragment, (String)this.target, view);
                return;
            default:
                JFmain.onImageClick((JFmain)this.fragment, (ImageView)this.target, view);
        }
    }
}
