/*
 * Hosts the settings screen: a widget preview above a container that holds either the clock
 * settings or the wallpaper picker, swapped by two buttons. Every setting lives in the shared
 * preferences file "queenclockwidget_v1.0.2", which WidgetService and WidgetProvider read as well.
 * Writing "update_now" true there makes the running service redraw the home-screen widgets at its
 * next one-second tick, instead of at the next minute. The color picker stores a pick, then calls
 * back into whichever listener was registered through setFragmentClockListener and redraws the
 * preview through WidgetDraw.
 */
package com.dalteno.queenclockwidget;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;

/**
 * Shows the widget preview above the clock settings or the wallpaper screen, and serves both
 * fragments with the color picker, the preview and the wallpaper.
 */
public class ActivityMain extends FragmentActivity {

    /**
     * Callback that lets the color picker have the swatches redrawn after a new color is stored.
     */
    interface FragmentClockInterface {
        void fragmentClockUpdateSwatches();
    }

    /**
     * Stays null until a listener is set; the OK handler checks for null, so a pick is still
     * stored and previewed without one.
     */
    private FragmentClockInterface fragmentClockListener;
    private SharedPreferences pref;
    private WidgetDraw widgetDraw;
    private ImageView imageViewPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // WidgetService, WidgetProvider and the tests open this same file name, so changing it
        // here alone would split the settings.
        pref = getSharedPreferences("queenclockwidget_v1.0.2", MODE_PRIVATE);
        widgetDraw = new WidgetDraw(this);
        imageViewPreview = (ImageView) findViewById(R.id.imageViewPreview);
        findViewById(R.id.buttonClock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new FragmentClock());
            }
        });
        findViewById(R.id.buttonWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new FragmentWallpaper());
            }
        });
        // FragmentClock draws the preview as it starts; a restored screen may not hold it.
        if (savedInstanceState == null) {
            showFragment(new FragmentClock());
        } else {
            updateWidgetPreview();
        }
        // Runs on every create; a repeated start reaches the running service's onStartCommand,
        // which resets its last minute so the widgets redraw at the next tick.
        startService(new Intent(this, WidgetService.class));
    }

    private void showFragment(Fragment fragment) {
        // replace drops whichever fragment is in the container, so only one of the two screens
        // exists at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    void setFragmentClockListener(FragmentClockInterface listener) {
        fragmentClockListener = listener;
    }

    void updateWidgetPreview() {
        // Draws a new face from the current preferences on each call, so call it after any setting
        // is stored.
        imageViewPreview.setImageBitmap(widgetDraw.DrawWidgetFace());
    }

    /**
     * Opens a red, green and blue picker titled text, set from the color stored under prefName or
     * defaultColor. OK stores the color and refreshes the swatches, the preview and the widgets.
     */
    void getColorFromPopupColorPicker(final String prefName, int defaultColor, int text) {
        View view = getLayoutInflater().inflate(R.layout.color_picker, null);
        final SeekBar seekBarRed = (SeekBar) view.findViewById(R.id.seekBarRed);
        final SeekBar seekBarGreen = (SeekBar) view.findViewById(R.id.seekBarGreen);
        final SeekBar seekBarBlue = (SeekBar) view.findViewById(R.id.seekBarBlue);
        // Color.rgb on OK rebuilds the color opaque, so alpha is dropped: stored transparent hands
        // reopen at 0, 0, 0, and moving red to 200 stores rgb(200, 0, 0).
        int color = pref.getInt(prefName, defaultColor);
        seekBarRed.setProgress(Color.red(color));
        seekBarGreen.setProgress(Color.green(color));
        seekBarBlue.setProgress(Color.blue(color));
        new AlertDialog.Builder(this)
                .setTitle(text)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "update_now" makes WidgetService redraw within a second;
                        // WidgetProvider.updateWidgets sets it back to false after drawing.
                        pref.edit().putInt(prefName, Color.rgb(seekBarRed.getProgress(), seekBarGreen.getProgress(), seekBarBlue.getProgress()))
                                .putBoolean("update_now", true).apply();
                        if (fragmentClockListener != null) {
                            fragmentClockListener.fragmentClockUpdateSwatches();
                        }
                        updateWidgetPreview();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void setWallpaper(int resId) {
        try {
            // Only an IOException becomes a toast; any other failure from setResource is not
            // caught here.
            WallpaperManager.getInstance(this).setResource(resId);
        } catch (IOException e) {
            Toast.makeText(this, R.string.wallpaper_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
