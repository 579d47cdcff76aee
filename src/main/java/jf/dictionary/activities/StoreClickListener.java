/*
 * Opens the Play Store listing for this app's own package name. It tries the market: link first
 * and falls back to the web page when no app handles that link. Either way, the update screen then
 * finishes.
 */
package jf.dictionary.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Store button of the update screen: opens the app's Play Store page, in the store app when one
 * is installed and in the browser otherwise.
 */
public final class StoreClickListener implements View.OnClickListener {
    public final JFupdate activity;

    public StoreClickListener(JFupdate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means nothing on the device handles market: links, so the
            // https page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        activity.finish();
    }
}
