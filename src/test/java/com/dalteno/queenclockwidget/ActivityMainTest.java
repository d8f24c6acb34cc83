/*
 * Drives ActivityMain and its fragments as a user would, then checks the stored preferences, the
 * views' visibility and pixels of the preview bitmap. Each test gets a fresh activity whose
 * preferences already hold transparent hands; start() can rebuild it after a test has stored
 * settings, so those settings are read back into the controls. Clicks idle the main looper so that
 * committed fragment transactions and other posted work run before the next lookup. Seek bars move
 * by arrow keys, one step a press. Most preference reads pass a default that differs from the
 * expected value, so an assertion passes only if the code wrote the key.
 */
package com.dalteno.queenclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's screens and settings, each through ActivityMain and its fragments as a user drives
 * them. The hands are stored transparent, so that pixels of the face do not depend on the time.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private SharedPreferences pref;
    private ActivityMain activity;

    @Before
    public void setUp() {
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("queenclockwidget_v1.0.2", Context.MODE_PRIVATE);
        // Stored before the activity is built, so even the first preview is drawn with invisible
        // hands.
        pref.edit().putInt("hands_color", Color.TRANSPARENT).apply();
        start();
    }

    private void start() {
        // setup runs create, start and resume, so the clock fragment shown on a fresh start is
        // already in place.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Without this idle the fragment that a button commits would not be attached yet, and
        // view() would return null for its controls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves a seek bar one step as the user's arrow keys do. */
    private void step(int id, int keyCode) {
        // The tests expect one press to move the progress by exactly one, firing the bar's change
        // listener as a drag would.
        view(id).onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private Bitmap preview() {
        // The preview's drawable is the bitmap that updateWidgetPreview last set.
        return ((BitmapDrawable) ((ImageView) view(R.id.imageViewPreview)).getDrawable()).getBitmap();
    }

    /** A pixel of the face that no hand, number or shadow reaches. */
    private int facePixel() {
        return preview().getPixel(30, 400);
    }

    @Test
    public void startShowsPreviewAndClockSettingsAndSwitchesToWallpaperAndBack() {
        // 901 pixels high with the date shown; dateShownFormatAndSize sees 800 once the date is
        // hidden.
        assertEquals(901, preview().getHeight());
        assertNotNull(view(R.id.switchShadow));
        click(R.id.buttonWallpaper);
        assertNotNull(view(R.id.ImageViewWallpaper01));
        // The clock fragment was replaced, so its switch is no longer in the hierarchy.
        assertEquals(null, view(R.id.switchShadow));
        click(R.id.buttonClock);
        assertNotNull(view(R.id.switchShadow));
    }

    @Test
    public void faceTapStoresFaceTogglesRecolorSectionAndRedraws() {
        // The original face shows rgb(139, 26, 43) at this pixel.
        assertEquals(Color.rgb(139, 26, 43), facePixel());
        // Cleared first so the check after the tap proves the tap set it.
        pref.edit().putBoolean("update_now", false).apply();
        click(R.id.imageViewFaceGrayscale);
        assertEquals(1, pref.getInt("face", 0));
        assertEquals(View.VISIBLE, view(R.id.sectionFaceRecolor).getVisibility());
        // The grayscale face shows plain grey 160 at the same pixel.
        assertEquals(Color.rgb(160, 160, 160), facePixel());
        assertTrue(pref.getBoolean("update_now", false));
        click(R.id.imageViewFaceOriginal);
        assertEquals(0, pref.getInt("face", 1));
        assertEquals(View.GONE, view(R.id.sectionFaceRecolor).getVisibility());
        assertEquals(Color.rgb(139, 26, 43), facePixel());
    }

    @Test
    public void faceRecolorTintsGrayscaleFaceWithBlendMode() {
        click(R.id.imageViewFaceGrayscale);
        // The recolor section is visible, but its own container stays hidden until the switch is
        // on.
        assertEquals(View.GONE, view(R.id.containerFaceRecolor).getVisibility());
        click(R.id.switchFaceRecolor);
        assertTrue(pref.getBoolean("face_recolor", false));
        assertEquals(View.VISIBLE, view(R.id.containerFaceRecolor).getVisibility());
        click(R.id.radioButtonFaceRecolorBlendModeMultiply);
        // Multiply is code 0; the read's default of 1 makes sure 0 was really written.
        assertEquals(0, pref.getInt("face_recolor_blend_mode", 1));
        // 0xFFED1E79 multiplied into grey 160
        WidgetDrawTest.assertColor(Color.rgb(149, 19, 76), facePixel());
    }

    @Test
    public void handsStyle() {
        // White hands make the two hand styles differ in pixels; with transparent hands both
        // previews could match.
        pref.edit().putInt("hands_color", Color.WHITE).apply();
        click(R.id.imageViewHands04);
        assertEquals(3, pref.getInt("hands", 0));
        Bitmap needle = preview();
        click(R.id.imageViewHands03);
        assertEquals(2, pref.getInt("hands", 0));
        assertFalse(needle.sameAs(preview()));
    }

    @Test
    public void numbersNoneAndStyle() {
        click(R.id.imageViewNumbers01);
        assertEquals(0, pref.getInt("numbers", 1));
        // Top centre of the dial: no numbers leave the face color there, style 1 draws white.
        assertEquals(Color.rgb(139, 26, 43), preview().getPixel(400, 60));
        click(R.id.imageViewNumbers02);
        assertEquals(1, pref.getInt("numbers", 0));
        assertEquals(Color.WHITE, preview().getPixel(400, 60));
    }

    @Test
    public void dateShownFormatAndSize() {
        click(R.id.switchDate);
        assertFalse(pref.getBoolean("date_show", true));
        assertEquals(View.GONE, view(R.id.containerDate).getVisibility());
        // Hiding the date removes its band below the dial, leaving the 800-pixel face.
        assertEquals(800, preview().getHeight());
        click(R.id.switchDate);
        // The switch is turned back on first; one step raises the size from 3 to 4.
        step(R.id.seekBarDateFontSize, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(4, pref.getInt("date_font_size", 3));
        // A larger date size makes the band below the dial taller, so the preview grows.
        assertEquals(800 + 80 + 29, preview().getHeight());
        Bitmap before = preview();
        step(R.id.seekBarDateFormat, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, pref.getInt("date_format", 0));
        assertFalse(before.sameAs(preview()));
    }

    @Test
    public void shadowSwitchAndSeekBars() {
        Bitmap before = preview();
        step(R.id.seekBarShadowOpacity, KeyEvent.KEYCODE_DPAD_RIGHT);
        step(R.id.seekBarShadowBlurRadius, KeyEvent.KEYCODE_DPAD_LEFT);
        step(R.id.seekBarShadowDirection, KeyEvent.KEYCODE_DPAD_LEFT);
        step(R.id.seekBarShadowDistance, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Each bar's single step is stored under its own key.
        assertEquals(3, pref.getInt("shadow_opacity", 0));
        assertEquals(1, pref.getInt("shadow_blur", 0));
        assertEquals(4, pref.getInt("shadow_direction", 0));
        assertEquals(3, pref.getInt("shadow_distance", 0));
        assertFalse(before.sameAs(preview()));
        // Below the face, in its shadow.
        assertTrue(Color.alpha(preview().getPixel(600, 740)) > 0);
        // Turning the shadow off must clear the shadow pixel just checked and hide the shadow
        // controls.
        click(R.id.switchShadow);
        assertFalse(pref.getBoolean("shadow", true));
        assertEquals(View.GONE, view(R.id.containerShadow).getVisibility());
        assertEquals(0, Color.alpha(preview().getPixel(600, 740)));
    }

    @Test
    public void overallOpacity() {
        step(R.id.seekBarOverallOpacity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(3, pref.getInt("overall_opacity", 4));
        // One step down stores 3, and the opaque face pixel drops to alpha 204.
        assertEquals(204, Color.alpha(facePixel()));
    }

    @Test
    public void tapActionAlarmShowsNotice() {
        click(R.id.radioButtonTapNone);
        assertEquals(0, pref.getInt("tap_action", 1));
        // Choosing none raises no toast; only the alarm choice does.
        assertEquals(null, ShadowToast.getLatestToast());
        click(R.id.radioButtonTapAlarm);
        assertEquals(2, pref.getInt("tap_action", 1));
        assertEquals(activity.getString(R.string.clock_tap_action_alarm_notification), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colorPickerStartsAtStoredColorAndStoresPick() {
        click(R.id.textViewNumbersColor);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.picker_numbers_color), shadowOf(dialog).getTitle());
        // Nothing stored: the row's default, white.
        assertEquals(255, ((SeekBar) dialog.findViewById(R.id.seekBarRed)).getProgress());
        // Cancel closes the dialog without storing anything.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Stored before opening, so the picker must start at red 1.
        pref.edit().putInt("shadow_color", Color.rgb(1, 2, 3)).apply();
        click(R.id.textViewShadowColor);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar red = dialog.findViewById(R.id.seekBarRed);
        assertEquals(1, red.getProgress());
        red.setProgress(10);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Moving red to 10 and then cancelling leaves the stored color unchanged.
        assertEquals(Color.rgb(1, 2, 3), pref.getInt("shadow_color", 0));

        // Cleared so the check after OK proves the pick set it.
        pref.edit().putBoolean("update_now", false).apply();
        click(R.id.textViewHandsColor);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBarRed)).setProgress(200);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int picked = Color.rgb(200, 0, 0);
        assertEquals(picked, pref.getInt("hands_color", 0));
        assertTrue(pref.getBoolean("update_now", false));
        // The swatch is the text view's end compound drawable, tinted by a multiply filter of the
        // picked color.
        assertEquals(new PorterDuffColorFilter(picked, PorterDuff.Mode.MULTIPLY), ((TextView) view(R.id.textViewHandsColor)).getCompoundDrawables()[2].getColorFilter());
        // Every hand covers the pivot at the dial centre.
        assertEquals(picked, preview().getPixel(400, 400));
    }

    @Test
    public void settingsRestoredIntoControls() {
        // Every value differs from what a fresh start shows, so each control must be read back
        // from preferences after the restart.
        pref.edit().putInt("face", 1).putBoolean("face_recolor", true).putInt("face_recolor_blend_mode", 2)
                .putBoolean("date_show", false).putInt("date_format", 3).putInt("date_font_size", 5)
                .putBoolean("shadow", false).putInt("shadow_opacity", 1).putInt("shadow_blur", 4)
                .putInt("shadow_direction", 6).putInt("shadow_distance", 0).putInt("overall_opacity", 2)
                .putInt("tap_action", 0).apply();
        start();
        assertEquals(View.VISIBLE, view(R.id.sectionFaceRecolor).getVisibility());
        assertTrue(((CompoundButton) view(R.id.switchFaceRecolor)).isChecked());
        // Blend code 2 checks the Screen button.
        assertTrue(((CompoundButton) view(R.id.radioButtonFaceRecolorBlendModeScreen)).isChecked());
        assertFalse(((CompoundButton) view(R.id.switchDate)).isChecked());
        assertEquals(View.GONE, view(R.id.containerDate).getVisibility());
        assertFalse(((CompoundButton) view(R.id.switchShadow)).isChecked());
        int[] bars = {R.id.seekBarDateFormat, R.id.seekBarDateFontSize, R.id.seekBarShadowOpacity, R.id.seekBarShadowBlurRadius,
                R.id.seekBarShadowDirection, R.id.seekBarShadowDistance, R.id.seekBarOverallOpacity};
        // Same order as bars: date format 3, date size 5, shadow opacity 1, blur 4, direction 6,
        // distance 0, overall opacity 2.
        int[] values = {3, 5, 1, 4, 6, 0, 2};
        for (int i = 0; i < bars.length; i++) {
            assertEquals(values[i], ((SeekBar) view(bars[i])).getProgress());
        }
        assertTrue(((CompoundButton) view(R.id.radioButtonTapNone)).isChecked());
        assertFalse(((CompoundButton) view(R.id.radioButtonTapApp)).isChecked());
    }

    @Test
    public void unknownBlendCodeChecksNoBlendButton() {
        // Code 7 matches no button, so none is checked; WidgetDrawTest shows the face is still
        // drawn as with overlay.
        pref.edit().putInt("face", 1).putBoolean("face_recolor", true).putInt("face_recolor_blend_mode", 7).apply();
        start();
        assertFalse(((CompoundButton) view(R.id.radioButtonFaceRecolorBlendModeMultiply)).isChecked());
        assertFalse(((CompoundButton) view(R.id.radioButtonFaceRecolorBlendModeOverlay)).isChecked());
        assertFalse(((CompoundButton) view(R.id.radioButtonFaceRecolorBlendModeScreen)).isChecked());
    }

    @Test
    public void wallpaperTapSetsSystemWallpaper() {
        click(R.id.buttonWallpaper);
        click(R.id.ImageViewWallpaper03);
        // Robolectric's WallpaperManager records the resource set; the third wallpaper tile sets
        // the checkered one.
        assertTrue(WallpaperManager.getInstance(activity).hasResourceWallpaper(R.drawable.wallpaper_checkered));
    }
}
