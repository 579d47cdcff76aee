/*
 * Finishes the update screen it was built for on any click; the clicked view is ignored.
 */
package jf.dictionary.activities;

import android.view.View;

/**
 * Close button of the update screen: leaves it without updating.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final JFupdate activity;

    public CloseClickListener(JFupdate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
