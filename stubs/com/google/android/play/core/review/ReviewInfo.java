// Stand-in for Play In-App Review (ReviewInfo): a plain stand-in, the real Play service can't be reached here.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
    ReviewInfo() {}
}
