/*
 * Static helpers that each make one platform or Material call on the object passed in: handwriting
 * offsets on a SearchBar, a Topics request builder, a broadcast with an options bundle, the
 * background-start mode for pending intents, broadcast identity sharing and handwriting delegation
 * on an EditText. None of them keeps any state.
 */
package app.options;

import android.adservices.topics.GetTopicsRequest;
import android.app.ActivityOptions;
import android.app.BroadcastOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.android.material.search.SearchBar;

public abstract class PlatformOptionsCompat {
    public static void setSearchBarHandwritingOffsets(SearchBar searchBar, float left,
                                               float right) {
        // Only the left and right offsets come from the caller; top and bottom are fixed at 0, so
        // the handwriting bounds widen only sideways.
        searchBar.setHandwritingBoundsOffsets(left, 0.0f, right, 0.0f);
    }

    public static GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    public static void sendBroadcastWithOptions(Context context, Intent intent,
                                         Bundle options) {
        // The null receiver permission means receivers need no permission; the options bundle is
        // the only extra input.
        context.sendBroadcast(intent, null, options);
    }

    public static void setPendingIntentBackgroundStartMode(ActivityOptions activityOptions, int modeAllowed) {
        activityOptions.setPendingIntentBackgroundActivityStartMode(modeAllowed);
    }

    public static BroadcastOptions enableShareIdentity(BroadcastOptions broadcastOptions) {
        return broadcastOptions.setShareIdentityEnabled(true);
    }

    public static void enableHandwritingDelegate(EditText editText) {
        editText.setIsHandwritingDelegate(true);
    }
}
