package com.dalteno.queenclockwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.AlarmClock;
import android.widget.RemoteViews;

/**
 * The home-screen clock. WidgetService keeps it current; each update draws the face with
 * WidgetDraw and sets the click that "tap_action" asks for.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, WidgetService.class));
    }

    /**
     * Redraws every placed widget, then clears "update_now". Tap actions are 0 none, 1 open app,
     * 2 alarm.
     */
    static void updateWidgets(Context context, WidgetDraw widgetDraw) {
        SharedPreferences pref = context.getSharedPreferences("queenclockwidget_v1.0.2", Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setImageViewBitmap(R.id.imageViewWidget, widgetDraw.DrawWidgetFace());
        Intent intent = null;
        switch (pref.getInt("tap_action", 1)) {
            case 1:
                intent = new Intent(context, ActivityMain.class);
                break;
            case 2:
                intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                break;
        }
        // The host reapplies an update onto the view it has, so "none" must clear an earlier click.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        views.setOnClickPendingIntent(R.id.imageViewWidget, intent == null ? null : PendingIntent.getActivity(context, 0, intent, flags));
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), views);
        pref.edit().putBoolean("update_now", false).apply();
    }
}
