/*
 * Handles the splash screen's OK button: it starts JFactivity and then finishes the splash, so
 * Back from the main screen does not lead back to it.
 */
package jf.dictionary.activities;

import android.content.Intent;
import android.view.View;

/**
 * OK button of the splash screen: goes on to the main activity and closes the splash.
 */
public final class SplashClickListener implements View.OnClickListener {
    public final JFsplash activity;

    public SplashClickListener(JFsplash activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, JFactivity.class));
        activity.finish();
    }
}
