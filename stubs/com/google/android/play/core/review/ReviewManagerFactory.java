// Stand-in for Play In-App Review (ReviewManagerFactory): a plain stand-in, the real Play service can't be reached here.
// The review flow completes successfully: requestReviewFlow gives a ReviewInfo, launchReviewFlow
// completes (as Play does, without saying whether a review was left).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {}

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo() {});
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (reviewInfo == null) throw new NullPointerException("reviewInfo");
                // This completes at once without showing anything; the real flow may show Play's
                // review card over the activity.
                return Tasks.forResult(null);
            }
        };
    }
}
