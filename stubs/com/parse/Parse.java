// Stand-in for Parse (Parse): a plain stand-in, the real Parse server can't be reached here.
package com.parse;

import android.content.Context;

public final class Parse {
    private Parse() {}

    /** Nothing to set up: no server is contacted. */
    public static void initialize(Context context, String applicationId, String clientKey) {}
}
