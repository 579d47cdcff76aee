// Stand-in for Parse (ParseAnalytics): a plain stand-in, the real Parse server can't be reached here.
package com.parse;

import android.content.Intent;

public class ParseAnalytics {
    private ParseAnalytics() {}

    /** Nothing is sent: there is no Parse server here. */
    public static void trackAppOpenedInBackground(Intent intent) {}
}
