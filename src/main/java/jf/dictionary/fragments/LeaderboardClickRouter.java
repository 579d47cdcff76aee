/*
 * Click listener for a LeaderboardFragment that calls handleCloseClick when mode is 0 and
 * handleShareClick for any other mode, passing the fragment and the clicked view.
 */
package jf.dictionary.fragments;

import android.view.View;

public final class LeaderboardClickRouter implements View.OnClickListener {
    public final LeaderboardFragment fragment;

    public final int mode;

    public LeaderboardClickRouter(LeaderboardFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                LeaderboardFragment.handleCloseClick(this.fragment, view);
                return;
        }
        LeaderboardFragment.handleShareClick(this.fragment, view);
    }
}
