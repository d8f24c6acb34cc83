package com.dalteno.queenclockwidget;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Ticks each second and redraws the widgets when the minute has changed or a setting has set
 * "update_now". Started by the widget's update and by ActivityMain.
 */
public class WidgetService extends Service {

    private Handler handler = new Handler();
    private SharedPreferences pref;
    private WidgetDraw widgetDraw;
    private int lastMinute = -1;

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            if (minute != lastMinute || pref.getBoolean("update_now", false)) {
                lastMinute = minute;
                WidgetProvider.updateWidgets(WidgetService.this, widgetDraw);
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        pref = getSharedPreferences("queenclockwidget_v1.0.2", MODE_PRIVATE);
        widgetDraw = new WidgetDraw(this);
        handler.post(tick);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start, such as a widget just placed, redraws at the next tick.
        lastMinute = -1;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
