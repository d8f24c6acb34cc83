/*
 * Places a widget as the home screen does and checks that the service started by its update keeps
 * the face and its click current. Creating the widget calls WidgetProvider.onUpdate, which only
 * asks for WidgetService to start; the setup takes that recorded intent, builds the service by
 * hand and lets its ticks run. Each test then stores a setting together with "update_now" and
 * idles one more second, so the next tick redraws without waiting for the minute to change.
 */
package com.dalteno.queenclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.AlarmClock;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The home-screen widget, placed as the home screen does, kept current by the service that its
 * update starts.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private Application app;
    private SharedPreferences pref;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeWidget() {
        app = RuntimeEnvironment.getApplication();
        pref = app.getSharedPreferences("queenclockwidget_v1.0.2", Context.MODE_PRIVATE);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        // Robolectric records startService calls without running them, so the intent from onUpdate
        // is taken here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), service.getComponent().getClassName());
        // create posts the first tick; startCommand resets the last minute to -1.
        Robolectric.buildService(WidgetService.class, service).create().startCommand(0, 1);
        // No clock minute equals -1, so the first tick within this second draws and attaches the
        // click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private ImageView widget() {
        // getViewFor gives the host view with the last RemoteViews applied.
        return widgets.getViewFor(widgetId).findViewById(R.id.imageViewWidget);
    }

    private Bitmap face() {
        return ((BitmapDrawable) widget().getDrawable()).getBitmap();
    }

    @Test
    public void placedWidgetShowsFace() {
        assertEquals(901, face().getHeight());
        // The same face and pixel as the activity preview, since the widget is drawn by the same
        // WidgetDraw.
        assertEquals(Color.rgb(139, 26, 43), face().getPixel(30, 400));
    }

    @Test
    public void updateNowRedrawsWithinASecondAndIsCleared() {
        // Without "update_now" the new face would wait for the next minute change.
        pref.edit().putInt("face", 1).putBoolean("update_now", true).apply();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Color.rgb(160, 160, 160), face().getPixel(30, 400));
        // The default of true makes this pass only if updateWidgets wrote false.
        assertFalse(pref.getBoolean("update_now", true));
    }

    @Test
    public void tapActionGivesClick() {
        // Tap action 0 sets a null pending intent, so no activity may start.
        pref.edit().putInt("tap_action", 0).putBoolean("update_now", true).apply();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        widget().performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        pref.edit().putInt("tap_action", 1).putBoolean("update_now", true).apply();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        widget().performClick();
        // Tap action 1 opens ActivityMain.
        assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        pref.edit().putInt("tap_action", 2).putBoolean("update_now", true).apply();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        widget().performClick();
        // Tap action 2 opens the system alarm list by its action.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
