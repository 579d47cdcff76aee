/*
 * Static helpers that build Android notification channels and channel groups, set a channel's
 * sound, lights and vibration, and ask the launcher to pin an app widget. Callers create a channel
 * here, apply the setters, and then register it with the system. The setters change only the
 * in-memory object, so they must run before registration to have any effect.
 */
package app.notifications;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.net.Uri;


public abstract class NotificationChannelHelper {

    /**
     * Importance 2 is IMPORTANCE_LOW, so notifications posted to this channel make no sound.
     */
    public static NotificationChannel createRestoredChannel() {
        return new NotificationChannel(
                "restored_OS_notifications",
                "Restored",
                2);
    }

    /**
     * Importance 3 is IMPORTANCE_DEFAULT, so this channel plays a sound but does not pop up.
     */
    public static NotificationChannel createMiscChannel() {
        return new NotificationChannel(
                "fcm_fallback_notification_channel",
                "Miscellaneous",
                3);
    }

    /**
     * Importance comes first here, but the NotificationChannel constructor takes it last.
     */
    public static NotificationChannel createChannel(int importance, String id, String name) {
        return new NotificationChannel(id, name, importance);
    }

    public static void setChannelSound(NotificationChannel channel, Uri sound) {
        channel.setSound(sound, null);
    }

    public static void silenceChannel(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static NotificationChannelGroup createChannelGroup(String id, String name) {
        return new NotificationChannelGroup(id, name);
    }

    /**
     * No extras and no success callback are passed, and the boolean result is dropped, so the
     * caller is not told whether the pin request was accepted.
     */
    public static void requestPinWidget(AppWidgetManager appWidgetManager, ComponentName receiver) {
        appWidgetManager.requestPinAppWidget(receiver, null, null);
    }
}
