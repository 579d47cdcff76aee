/*
 * Static helpers that each forward their arguments to a single setter or constructor on
 * ContentInfo.Builder, WindowInsets.Builder, RoundedCorner or JobInfo.Builder. They add no checks
 * of their own. The setters change the builder passed in and return nothing, so a caller gets a
 * builder from newContentInfoBuilder or copyContentInfoBuilder, applies setters to that same
 * reference and builds it itself. noOpFirst and noOpSecond have empty bodies.
 */
package R;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class ContentInfoCompat {
    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        // The builder returned by setFlags is discarded, so any further chaining must go through
        // the original builder reference.
        builder.setFlags(flags);
    }

    public static void setRoundedCorner(WindowInsets.Builder builder, int position,
                          RoundedCorner corner) {
        builder.setRoundedCorner(position, corner);
    }

    public static void noOpFirst() {
    }

    public static RoundedCorner newRoundedCorner(int position, int radius, int centerX,
                                   int centerY) {
        // Arguments reach the RoundedCorner constructor in the same order: the position constant
        // first, then the radius and the centre coordinates.
        return new RoundedCorner(position, radius, centerX, centerY);
    }

    public static void setContentSource(ContentInfo.Builder builder, int source) {
        builder.setSource(source);
    }

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setPrivacyIndicatorBounds(WindowInsets.Builder builder,
                                   Rect rect) {
        builder.setPrivacyIndicatorBounds(rect);
    }

    public static void noOpSecond() {
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static ContentInfo.Builder copyContentInfoBuilder(ContentInfo payload) {
        // Seeds a new builder from the fields of an existing payload, so changes made through the
        // builder do not affect that payload.
        return new ContentInfo.Builder(payload);
    }

    public static void setContentClip(ContentInfo.Builder builder, ClipData clip) {
        builder.setClip(clip);
    }

    public static void markJobExpedited(JobInfo.Builder builder) {
        // Always passes true, so these helpers can set the expedited flag but never clear it.
        builder.setExpedited(true);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
}
