/*
 * Reads the push payload the update screen was started with, takes a download link from its JSON
 * and opens it in any app that views links. When no app can, the link is shown in a toast and the
 * screen stays open.
 */
package jf.dictionary.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download button of the update screen: opens the download link that came with the push message
 * (field "url" of its data, which the receiver copied into the intent); without one, the app's
 * store page is opened in the browser.
 */
public final class BoxClickListener implements View.OnClickListener {
    static final String EXTRA_PUSH_DATA = "com.parse.Data";

    public final JFupdate activity;

    public BoxClickListener(JFupdate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String url = null;
        String data = activity.getIntent().getStringExtra(EXTRA_PUSH_DATA);
        if (data != null) {
            try {
                // optString with a null fallback gives null when the key is absent, and malformed
                // JSON ends the same way, so both cases lead to the store page.
                url = new JSONObject(data).optString("url", null);
            } catch (JSONException e) {
                url = null;
            }
        }
        if (url == null || url.isEmpty()) {
            url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // The screen closes only after the link was handed on.
            activity.finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, url, Toast.LENGTH_LONG).show();
        }
    }
}
