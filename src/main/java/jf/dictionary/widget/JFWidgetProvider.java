/*
 * Draws the word-lookup home-screen widgets. Each instance shows the widget_word_lookup layout
 * with the app icon and a tinted search icon, and a tap on the container or the icon opens
 * JFWidgetConfigureActivity to type a word. onUpdate handles the IDs the system hands over, and
 * updateAllWidgets refreshes every placed instance. When building the views throws, the error is
 * printed and a plain layout without tap actions is applied instead.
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

public class JFWidgetProvider extends AppWidgetProvider {
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, JFWidgetProvider.class);
        for (int i : appWidgetManager.getAppWidgetIds(componentName)) {
            updateAppWidget(context, appWidgetManager, i);
        }
    }

    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_word_lookup);
            views.setImageViewResource(R.id.widget_app_icon, R.mipmap.ic_launcher);
            // -15108398 is an opaque ARGB color int, given to setColorFilter on the search icon as
            // a tint.
            views.setInt(R.id.widget_search_icon, "setColorFilter", -15108398);
            Intent configIntent = new Intent(context, JFWidgetConfigureActivity.class);
            // These activity flags include FLAG_ACTIVITY_NEW_TASK, which is needed because the
            // launch comes from a widget host rather than from an activity.
            configIntent.setFlags(1351090176);
            configIntent.setAction("jf.dictionary.widget.OPEN_CONFIG");
            configIntent.putExtra("appWidgetId", appWidgetId);
            // Using the widget ID as the request code keeps one PendingIntent per widget.
            // 201326592 is FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE, so a refresh replaces that
            // widget's extras in place instead of creating a second intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, 201326592);
            views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_search_icon, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The fallback still shows the layout, so a failed refresh leaves the widget
                // visible but with no tap action.
                RemoteViews fallbackViews = new RemoteViews(context.getPackageName(), R.layout.widget_word_lookup);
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
