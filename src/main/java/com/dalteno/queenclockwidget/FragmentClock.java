/*
 * Settings screen for the clock widget. Each control writes one key to a private SharedPreferences
 * file and then calls updateAllWidgets, which asks the hosting ActivityMain to redraw its preview
 * and stores an update_now flag. Android calls onAttach first, which loads the context, resources
 * and preferences. onCreateView then binds every control and registers this fragment with
 * ActivityMain, and onViewCreated runs updateUI to copy the stored values back into the controls.
 * Color choices go to ActivityMain's picker, and ActivityMain calls back through
 * fragmentClockUpdateSwatches so the five color swatches can be repainted from the stored colors.
 */
package com.dalteno.queenclockwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Implements ActivityMain.FragmentClockInterface so the activity, once handed this fragment at the
 * end of onCreateView, can ask it to repaint its color swatches.
 */
public class FragmentClock extends Fragment implements ActivityMain.FragmentClockInterface {

    /**
     * Kept from onAttach for the Toast shown when the alarm tap action is chosen.
     */
    private Context context;

    /**
     * Set in onCreateView by casting getActivity(). It can be null, so every use below is guarded
     * and a null value simply skips preview refreshes and color pickers.
     */
    private ActivityMain activityMain;

    /**
     * Both are set in onAttach, which runs before onCreateView, so the listeners installed there
     * can rely on pref being ready.
     */
    private Resources resources;
    private SharedPreferences pref;

    /**
     * True only while updateUI is copying stored values into the controls.
     */
    private boolean onUpdateUI = false;

    /**
     * Visible only when the stored face is 1. The two face image clicks and updateUI keep it in
     * step with that value.
     */
    private LinearLayout sectionFaceRecolor;
    private Switch switchFaceRecolor;
    private LinearLayout containerFaceRecolor;
    private TextView textViewFaceRecolorColor;
    private RadioButton radioButtonFaceRecolorBlendModeMultiply;
    private RadioButton radioButtonFaceRecolorBlendModeOverlay;
    private RadioButton radioButtonFaceRecolorBlendModeScreen;

    private TextView textViewHandsColor;

    private TextView textViewNumbersColor;

    private Switch switchDate;
    private LinearLayout containerDate;
    private Spinner spinnerDateFormat;
    private SeekBar seekBarDateFormat;
    private SeekBar seekBarDateFontSize;
    private TextView textViewDateColor;

    private Switch switchShadow;
    private LinearLayout containerShadow;
    private TextView textViewShadowColor;
    private SeekBar seekBarShadowOpacity;
    private SeekBar seekBarShadowBlurRadius;
    private SeekBar seekBarShadowDirection;
    private SeekBar seekBarShadowDistance;

    private SeekBar seekBarOverallOpacity;

    /**
     * These three buttons stand for the tap_action values 0, 1 and 2, in field order.
     */
    private RadioButton radioButtonTapNone;
    private RadioButton radioButtonTapApp;
    private RadioButton radioButtonTapAlarm;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        resources = context.getResources();
        // Every key in this fragment lives in this one private file. Its name is part of the
        // stored data: a different name opens an empty file, and every getInt or getBoolean call
        // below would return its default.
        pref = context.getSharedPreferences("queenclockwidget_v1.0.2", Context.MODE_PRIVATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every control field is already bound when updateUI reads and
        // sets them.
        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragmentClock = inflater.inflate(R.layout.fragment_clock, container, false);
        // The direct cast means this fragment expects ActivityMain as its host. A null activity is
        // tolerated, because it only turns the preview and picker calls into no-ops.
        activityMain = (ActivityMain) getActivity();

        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewFaceOriginal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Face 1 is the only face that shows the recolor section; face 0 hides it. This
                // matches the face == 1 test in updateUI.
                pref.edit().putInt("face", 0).apply();
                // The section is shown or hidden right here instead of through updateUI, so only
                // the visibility tied to the face value changes.
                updateAllWidgets();
                sectionFaceRecolor.setVisibility(View.GONE);
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewFaceGrayscale)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", 1).apply();
                updateAllWidgets();
                sectionFaceRecolor.setVisibility(View.VISIBLE);
            }
        });

        // This field is assigned after the face listeners above are installed. That works because
        // those listeners only read it later, when a user clicks.
        sectionFaceRecolor = (LinearLayout) viewFragmentClock.findViewById(R.id.sectionFaceRecolor);
        switchFaceRecolor = (Switch) viewFragmentClock.findViewById(R.id.switchFaceRecolor);
        // CompoundButton fires this listener for user toggles and also for any setChecked call
        // that changes the state. When updateUI loads a different stored value, this listener
        // writes that same value back and refreshes the widgets once more.
        switchFaceRecolor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                pref.edit().putBoolean("face_recolor", isChecked).apply();
                updateAllWidgets();
                containerFaceRecolor.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        containerFaceRecolor = (LinearLayout) viewFragmentClock.findViewById(R.id.containerFaceRecolor);
        textViewFaceRecolorColor = (TextView) viewFragmentClock.findViewById(R.id.textViewFaceRecolorColor);
        textViewFaceRecolorColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default passed here matches the one updateColorSwatches uses for
                // face_recolor_color, so the picker and the swatch agree when nothing is stored
                // yet.
                popUpColorPicker("face_recolor_color", 0xFFED1E79, R.string.picker_face_color);
            }
        });
        // Blend modes are stored as 0 for multiply, 1 for overlay and 2 for screen. Click
        // listeners are used instead of check listeners, so the setChecked calls in updateUI never
        // write a value.
        radioButtonFaceRecolorBlendModeMultiply = (RadioButton) viewFragmentClock.findViewById(R.id.radioButtonFaceRecolorBlendModeMultiply);
        radioButtonFaceRecolorBlendModeMultiply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face_recolor_blend_mode", 0).apply();
                updateAllWidgets();
            }
        });
        radioButtonFaceRecolorBlendModeOverlay = (RadioButton) viewFragmentClock.findViewById(R.id.radioButtonFaceRecolorBlendModeOverlay);
        radioButtonFaceRecolorBlendModeOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face_recolor_blend_mode", 1).apply();
                updateAllWidgets();
            }
        });
        radioButtonFaceRecolorBlendModeScreen = (RadioButton) viewFragmentClock.findViewById(R.id.radioButtonFaceRecolorBlendModeScreen);
        radioButtonFaceRecolorBlendModeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face_recolor_blend_mode", 2).apply();
                updateAllWidgets();
            }
        });

        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewHands01)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hand images 01 to 05 store hands values 0 to 4. Each value is the image suffix
                // minus one.
                pref.edit().putInt("hands", 0).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewHands02)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", 1).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewHands03)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", 2).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewHands04)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", 3).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewHands05)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", 4).apply();
                updateAllWidgets();
            }
        });
        textViewHandsColor = (TextView) viewFragmentClock.findViewById(R.id.textViewHandsColor);
        textViewHandsColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands, numbers and date all default to white, both here and in
                // updateColorSwatches.
                popUpColorPicker("hands_color", Color.WHITE, R.string.picker_hands_color);
            }
        });

        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewNumbers01)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Number images 01 to 10 store numbers values 0 to 9. For example,
                // imageViewNumbers10 stores 9.
                pref.edit().putInt("numbers", 0).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewNumbers02)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("numbers", 1).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewNumbers03)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("numbers", 2).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewNumbers04)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("numbers", 3).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewNumbers05)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("numbers", 4).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewNumbers06)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("numbers", 5).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewNumbers07)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("numbers", 6).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewNumbers08)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("numbers", 7).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewNumbers09)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("numbers", 8).apply();
                updateAllWidgets();
            }
        });
        ((ImageView) viewFragmentClock.findViewById(R.id.imageViewNumbers10)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("numbers", 9).apply();
                updateAllWidgets();
            }
        });
        textViewNumbersColor = (TextView) viewFragmentClock.findViewById(R.id.textViewNumbersColor);
        textViewNumbersColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUpColorPicker("numbers_color", Color.WHITE, R.string.picker_numbers_color);
            }
        });

        switchDate = (Switch) viewFragmentClock.findViewById(R.id.switchDate);
        switchDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                pref.edit().putBoolean("date_show", isChecked).apply();
                updateAllWidgets();
                // containerDate is assigned a few lines below. That is fine because this listener
                // first runs when updateUI calls setChecked, after onCreateView has returned.
                containerDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        containerDate = (LinearLayout) viewFragmentClock.findViewById(R.id.containerDate);

        seekBarDateFormat = (SeekBar) viewFragmentClock.findViewById(R.id.seekBarDateFormat);
        // Only user drags are stored. The setProgress calls in updateUI arrive with fromUser
        // false, so loading the screen rewrites nothing. The stored value is the raw progress
        // index, not a converted format.
        seekBarDateFormat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pref.edit().putInt("date_format", progress).apply();
                    updateAllWidgets();
                }
            }

            // These two callbacks are required by the interface and have nothing to do, because
            // storing already happens on every progress change.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarDateFontSize = (SeekBar) viewFragmentClock.findViewById(R.id.seekBarDateFontSize);
        seekBarDateFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Font size is kept as a progress index as well. With nothing stored, updateUI
                    // places the thumb at index 3.
                    pref.edit().putInt("date_font_size", progress).apply();
                    updateAllWidgets();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        textViewDateColor = (TextView) viewFragmentClock.findViewById(R.id.textViewDateColor);
        textViewDateColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUpColorPicker("date_color", Color.WHITE, R.string.picker_date_color);
            }
        });

        switchShadow = (Switch) viewFragmentClock.findViewById(R.id.switchShadow);
        switchShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the shadow off only hides its settings. The stored color, opacity, blur,
                // direction and distance stay as they were and return when the shadow is turned
                // back on.
                pref.edit().putBoolean("shadow", isChecked).apply();
                updateAllWidgets();
                containerShadow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        containerShadow = (LinearLayout) viewFragmentClock.findViewById(R.id.containerShadow);
        textViewShadowColor = (TextView) viewFragmentClock.findViewById(R.id.textViewShadowColor);
        textViewShadowColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shadow is the only swatch that defaults to black. updateColorSwatches uses the
                // same default for shadow_color.
                popUpColorPicker("shadow_color", Color.BLACK, R.string.picker_shadow_color);
            }
        });
        seekBarShadowOpacity = (SeekBar) viewFragmentClock.findViewById(R.id.seekBarShadowOpacity);
        // Shadow opacity, blur, direction and distance each store their raw progress index. Their
        // defaults in updateUI are 2, 2, 5 and 2.
        seekBarShadowOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pref.edit().putInt("shadow_opacity", progress).apply();
                    updateAllWidgets();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarShadowBlurRadius = (SeekBar) viewFragmentClock.findViewById(R.id.seekBarShadowBlurRadius);
        seekBarShadowBlurRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pref.edit().putInt("shadow_blur", progress).apply();
                    updateAllWidgets();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarShadowDirection = (SeekBar) viewFragmentClock.findViewById(R.id.seekBarShadowDirection);
        seekBarShadowDirection.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pref.edit().putInt("shadow_direction", progress).apply();
                    updateAllWidgets();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarShadowDistance = (SeekBar) viewFragmentClock.findViewById(R.id.seekBarShadowDistance);
        seekBarShadowDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pref.edit().putInt("shadow_distance", progress).apply();
                    updateAllWidgets();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarOverallOpacity = (SeekBar) viewFragmentClock.findViewById(R.id.seekBarOverallOpacity);
        // Overall opacity is stored as a progress index too. With nothing stored, updateUI sets
        // the thumb to index 4.
        seekBarOverallOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pref.edit().putInt("overall_opacity", progress).apply();
                    updateAllWidgets();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        radioButtonTapNone = (RadioButton) viewFragmentClock.findViewById(R.id.radioButtonTapNone);
        // Like the blend modes, tap actions use click listeners, so restoring the checked button
        // in updateUI never writes tap_action.
        radioButtonTapNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("tap_action", 0).apply();
                updateAllWidgets();
            }
        });
        radioButtonTapApp = (RadioButton) viewFragmentClock.findViewById(R.id.radioButtonTapApp);
        radioButtonTapApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("tap_action", 1).apply();
                updateAllWidgets();
            }
        });
        radioButtonTapAlarm = (RadioButton) viewFragmentClock.findViewById(R.id.radioButtonTapAlarm);
        radioButtonTapAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("tap_action", 2).apply();
                updateAllWidgets();
                // The Toast appears only on an actual click, never when updateUI restores a stored
                // alarm choice.
                Toast.makeText(context, R.string.clock_tap_action_alarm_notification, Toast.LENGTH_LONG).show();
            }
        });
        // The alarm tap action is only offered from KitKat on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Hiding the button stops a user from choosing 2 on older releases. updateUI
            // separately resets an already stored 2 to 0 on those releases.
            radioButtonTapAlarm.setVisibility(View.GONE);
        }

        if (activityMain != null) {
            // Registration happens only after every swatch TextView is bound, so a callback into
            // fragmentClockUpdateSwatches finds them all set.
            activityMain.setFragmentClockListener(this);
        }

        return viewFragmentClock;
    }

    /**
     * Called after every stored change, and also at the end of updateUI. It refreshes the preview
     * in ActivityMain when one is attached, then always stores update_now as true, even when no
     * activity is present.
     */
    private void updateAllWidgets() {
        if (activityMain != null) {
            activityMain.updateWidgetPreview();
        }
        // The flag is written after the setting's own apply(), so both edits are queued in the
        // order they were made.
        pref.edit().putBoolean("update_now", true).apply();
    }

    /**
     * Rebuilds all five swatches from stored colors, using the same defaults as the matching
     * popUpColorPicker calls. It runs from updateUI and whenever ActivityMain calls
     * fragmentClockUpdateSwatches.
     */
    private void updateColorSwatches() {
        int color;

        Drawable drawableFaceRecolorColor = resources.getDrawable(R.drawable.color_swatch_face);
        color = pref.getInt("face_recolor_color", 0xFFED1E79);
        // A MULTIPLY color filter multiplies the swatch drawable's pixels by the stored color, so
        // one drawable resource can show any chosen color.
        drawableFaceRecolorColor.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        // The four slots are left, top, right and bottom, so the swatch appears at the right edge
        // of the label.
        textViewFaceRecolorColor.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableFaceRecolorColor, null);

        Drawable drawableHandsColor = resources.getDrawable(R.drawable.color_swatch_hands);
        color = pref.getInt("hands_color", Color.WHITE);
        drawableHandsColor.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        textViewHandsColor.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableHandsColor, null);

        // The numbers swatch uses the same drawable resource as the hands swatch. mutate gives it
        // its own state, so its color filter does not recolor the hands swatch too.
        Drawable drawableNumbersColor = resources.getDrawable(R.drawable.color_swatch_hands).mutate();
        color = pref.getInt("numbers_color", Color.WHITE);
        drawableNumbersColor.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        textViewNumbersColor.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNumbersColor, null);

        Drawable drawableDateColor = resources.getDrawable(R.drawable.color_swatch_date);
        color = pref.getInt("date_color", Color.WHITE);
        drawableDateColor.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        textViewDateColor.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDateColor, null);

        Drawable drawableShadowColor = resources.getDrawable(R.drawable.color_swatch_shadow);
        color = pref.getInt("shadow_color", Color.BLACK);
        drawableShadowColor.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        textViewShadowColor.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableShadowColor, null);
    }

    /**
     * Copies every stored setting into the controls and visibility containers, using the same
     * defaults the rest of the screen assumes. It then repaints the swatches and refreshes the
     * widgets. The flag is set first and cleared only at the end, so a nested call made while the
     * controls are changing does nothing.
     */
    private void updateUI() {
        // Guard against re-entry while the controls are being set
        if (!onUpdateUI) {
            onUpdateUI = true;
            // With no stored face the default is 0, so the recolor section starts hidden.
            int face = pref.getInt("face", 0);
            sectionFaceRecolor.setVisibility(face == 1 ? View.VISIBLE : View.GONE);

            boolean recolor = pref.getBoolean("face_recolor", false);
            // If the stored value differs from the switch's current state, this call runs the
            // switch listener. That listener writes the same value back and toggles the container,
            // which the next line also does.
            switchFaceRecolor.setChecked(recolor);
            containerFaceRecolor.setVisibility(recolor ? View.VISIBLE : View.GONE);

            // With nothing stored the value defaults to 1, so only the overlay button is checked.
            // A stored value outside 0 to 2 leaves all three unchecked.
            int faceRecolorBlendMode = pref.getInt("face_recolor_blend_mode", 1);
            radioButtonFaceRecolorBlendModeMultiply.setChecked(faceRecolorBlendMode == 0);
            radioButtonFaceRecolorBlendModeOverlay.setChecked(faceRecolorBlendMode == 1);
            radioButtonFaceRecolorBlendModeScreen.setChecked(faceRecolorBlendMode == 2);

            boolean showDate = pref.getBoolean("date_show", true);
            switchDate.setChecked(showDate);
            containerDate.setVisibility(showDate ? View.VISIBLE : View.GONE);
            // setProgress reports fromUser as false, so the seek bar listeners skip storing these
            // values.
            seekBarDateFormat.setProgress(pref.getInt("date_format", 0));
            seekBarDateFontSize.setProgress(pref.getInt("date_font_size", 3));

            boolean showShadow = pref.getBoolean("shadow", true);
            switchShadow.setChecked(showShadow);
            containerShadow.setVisibility(showShadow ? View.VISIBLE : View.GONE);
            seekBarShadowOpacity.setProgress(pref.getInt("shadow_opacity", 2));
            seekBarShadowBlurRadius.setProgress(pref.getInt("shadow_blur", 2));
            seekBarShadowDirection.setProgress(pref.getInt("shadow_direction", 5));
            seekBarShadowDistance.setProgress(pref.getInt("shadow_distance", 2));

            seekBarOverallOpacity.setProgress(pref.getInt("overall_opacity", 4));

            // Tap action defaults to 1 (open the app). For example, a stored 2 on a release below
            // KitKat becomes 0 and is written back, so the None button is checked and the hidden
            // alarm button stays unchecked.
            int tapAction = pref.getInt("tap_action", 1);
            if (tapAction == 2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                tapAction = 0;
                pref.edit().putInt("tap_action", tapAction).apply();
            }
            radioButtonTapNone.setChecked(tapAction == 0);
            radioButtonTapApp.setChecked(tapAction == 1);
            radioButtonTapAlarm.setChecked(tapAction == 2);

            // Swatches are repainted here because updateUI is the first point where both the
            // TextViews and the stored colors are available.
            updateColorSwatches();
            // Refreshing at the end lets the preview pick up the loaded state, including a
            // tap_action just reset above.
            updateAllWidgets();

            // Reset on the normal path only. If any call above threw an exception, the flag would
            // stay true and later calls to updateUI would do nothing.
            onUpdateUI = false;
        }
    }

    /**
     * Passes the preference key, its default color and the picker title resource to ActivityMain,
     * which owns the picker dialog. Without an attached activity the tap does nothing.
     */
    private void popUpColorPicker(String prefName, int defaultColor, int text) {
        if (activityMain != null) {
            activityMain.getColorFromPopupColorPicker(prefName, defaultColor, text);
        }
    }

    /**
     * Entry point for ActivityMain through FragmentClockInterface. It only repaints the swatches
     * from stored colors and does not touch the other controls or the widgets.
     */
    @Override
    public void fragmentClockUpdateSwatches() {
        updateColorSwatches();
    }
}
