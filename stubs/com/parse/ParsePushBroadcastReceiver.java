// Stand-in for Parse (ParsePushBroadcastReceiver): a plain stand-in, the real Parse push service can't be reached here.
// No push arrives here; a broadcast with ACTION_PUSH_OPEN (for example from a test) reaches onPushOpen.
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";
    public static final String ACTION_PUSH_DELETE = "com.parse.push.intent.DELETE";
    public static final String KEY_PUSH_DATA = "com.parse.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_PUSH_OPEN.equals(intent.getAction())) onPushOpen(context, intent);
    }

    /**
     * Empty here, unlike Parse, whose onPushOpen by default tracks the open and starts the app's
     * launch activity.
     */
    protected void onPushOpen(Context context, Intent intent) {}
}
