/*
 * Replaces the default action for an opened Parse push notification with the JFupdate screen.
 */
package jf.dictionary.ui;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import jf.dictionary.activities.JFupdate;

public class Receiver extends ParsePushBroadcastReceiver {

  @Override
  public void onPushOpen(Context context, Intent intent) {
    Intent i = new Intent(context, JFupdate.class);
    // Passes the push's extras on to JFupdate.
    i.putExtras(intent.getExtras());
    // A new task is required because a receiver's context is not an activity.
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
  }
}
