/*
 * Keeps each voice-search home-screen widget drawn. Every instance gets the widget_tts layout with
 * the app icon, a tinted mic and a tap action that opens JFTTSWidgetActivity. onUpdate redraws the
 * IDs the system passes in, and updateAllWidgets redraws every placed instance when other code
 * asks. If building the views throws, the error is logged and the bare layout is pushed instead,
 * without tap handling.
 */
package jf.dictionary.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import jf.dictionary.R;

public class JFTTSWidgetProvider extends AppWidgetProvider {
    /**
     * Covers every placed instance of this provider. When none are placed, the loop does nothing.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, JFTTSWidgetProvider.class);
        for (int i : appWidgetManager.getAppWidgetIds(componentName)) {
            updateAppWidget(context, appWidgetManager, i);
        }
    }

    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_tts);
            views.setImageViewResource(R.id.tts_widget_icon, R.mipmap.ic_launcher);
            // -15108398 is an opaque ARGB color int, passed to the mic ImageView's setColorFilter
            // as a tint.
            views.setInt(R.id.tts_widget_mic, "setColorFilter", -15108398);
            Intent ttsIntent = new Intent(context, JFTTSWidgetActivity.class);
            // These flags include FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity
            // from a widget host, and FLAG_ACTIVITY_NO_HISTORY.
            ttsIntent.setFlags(1351090176);
            ttsIntent.setAction("jf.dictionary.widget.OPEN_TTS");
            ttsIntent.putExtra("appWidgetId", appWidgetId);
            // The request code is per widget because PendingIntents that differ only in extras
            // would match, and FLAG_UPDATE_CURRENT would then overwrite one widget's appWidgetId
            // with another's. For example, widget 7 gets code 1007. 201326592 is
            // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId + 1000, ttsIntent, 201326592);
            views.setOnClickPendingIntent(R.id.tts_widget_layout, pendingIntent);
            views.setOnClickPendingIntent(R.id.tts_widget_mic, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                RemoteViews fallbackViews = new RemoteViews(context.getPackageName(), R.layout.widget_tts);
                appWidgetManager.updateAppWidget(appWidgetId, fallbackViews);
            } catch (Exception fallbackError) {
                fallbackError.printStackTrace();
            }
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override // android.appwidget.AppWidgetProvider, android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            try {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
