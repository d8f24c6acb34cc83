package com.dalteno.queenclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawing rules that the settings rest on. The hands are transparent and the date hidden,
 * so that no pixel depends on the time.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetDrawTest {

    private SharedPreferences pref;

    @Before
    public void setUp() {
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("queenclockwidget_v1.0.2", Context.MODE_PRIVATE);
        pref.edit().putInt("hands_color", Color.TRANSPARENT).putBoolean("date_show", false).apply();
    }

    private Bitmap draw() {
        return new WidgetDraw(RuntimeEnvironment.getApplication()).DrawWidgetFace();
    }

    /** Each channel within 2 of the expected, for the rounding of the blend modes. */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            int difference = Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF));
            assertTrue(String.format("expected %08x, was %08x", expected, actual), difference <= 2);
        }
    }

    @Test
    public void blendModesTintGrayscaleFaceAndUnknownCodeOverlays() {
        pref.edit().putInt("face", 1).putBoolean("face_recolor", true).apply();
        // 0xFFED1E79 over grey 160
        int[] expected = {Color.rgb(149, 19, 76), Color.rgb(241, 88, 155), Color.rgb(248, 171, 205), Color.rgb(241, 88, 155)};
        int[] codes = {0, 1, 2, 7};
        for (int i = 0; i < codes.length; i++) {
            pref.edit().putInt("face_recolor_blend_mode", codes[i]).apply();
            assertColor(expected[i], draw().getPixel(30, 400));
        }
    }

    @Test
    public void shadowOffsetFollowsDirectionWithOpacityAndBlur() {
        pref.edit().putInt("shadow_blur", 0).putInt("shadow_opacity", 0).putInt("shadow_direction", 1).apply();
        // Up and left 12 px: the shadow's edge shows beyond the face's at the top left only.
        Bitmap bitmap = draw();
        assertEquals(51, Color.alpha(bitmap.getPixel(115, 115)));
        assertEquals(0, Color.alpha(bitmap.getPixel(685, 685)));
        pref.edit().putInt("shadow_direction", 5).apply();
        bitmap = draw();
        assertEquals(0, Color.alpha(bitmap.getPixel(115, 115)));
        assertEquals(51, Color.alpha(bitmap.getPixel(685, 685)));
        // 3 px beyond the sharp shadow's edge, only a blurred shadow reaches.
        assertEquals(0, Color.alpha(bitmap.getPixel(690, 690)));
        pref.edit().putInt("shadow_blur", 2).apply();
        assertTrue(Color.alpha(draw().getPixel(690, 690)) > 0);
    }
}
