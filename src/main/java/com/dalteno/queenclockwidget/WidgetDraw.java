/*
 * Renders the clock widget face as one bitmap from the saved preferences and the current time.
 * DrawWidgetFace stacks layers onto an 800-pixel-wide canvas in a fixed order: dial, hour markers,
 * and then a hands layer that also carries the date text. Each layer can be preceded by a blurred,
 * offset shadow, and a final step can cut the overall opacity. Two helpers do the pixel work:
 * bitmapRecolor flattens a bitmap to one color while keeping its alpha, and bitmapBlur runs a
 * RenderScript blur. Paints, the matrix, the blur script and the decode options are reused across
 * calls, so one instance should not draw on two threads at once.
 */
package com.dalteno.queenclockwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class WidgetDraw extends BitmapFactory {

    private Context context;
    private Resources resources;
    private SharedPreferences pref;
    private Calendar calendar;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur scriptIntrinsicBlur;
    private Matrix matrix = new Matrix();
    /**
     * Decoded resources come back mutable, which the recolor steps need because they draw onto the
     * decoded bitmaps with a Canvas.
     */
    private Options opt = new Options();
    private Paint paintReplaceColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintBlendMode = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintHand = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintDate = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PorterDuffXfermode modeMultiply = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private PorterDuffXfermode modeOverlay = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
    private PorterDuffXfermode modeScreen = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    /**
     * Unit offsets for the eight shadow directions, indexed by shadow_direction 0 to 7, going
     * counterclockwise on screen from straight up (0,-1). A value outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] shadowPosX = {0, -1, -1, -1, 0, 1, 1, 1};
    private int[] shadowPosY = {-1, -1, 0, 1, 1, 1, 0, -1};
    
    /**
     * Opens the preference file and creates the RenderScript context and the U8_4 blur script
     * once, so every redraw reuses them.
     */
    WidgetDraw(Context context) {
        this.context = context;
        this.resources = context.getResources();
        pref = context.getSharedPreferences("queenclockwidget_v1.0.2", Context.MODE_PRIVATE);
        calendar = Calendar.getInstance();
        renderScript = RenderScript.create(context);
        scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        opt.inMutable = true;
        paintReplaceColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paintHand.setFilterBitmap(true);
        paintDate.setTypeface(Typeface.createFromAsset(resources.getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
        paintDate.setTextAlign(Paint.Align.CENTER);
    }
    
    /**
     * Reads every setting on each call, so each redraw reflects the latest saved choices. It
     * returns a new bitmap 800 wide and 800 high, plus extra height for the date when the date is
     * shown.
     */
    Bitmap DrawWidgetFace() {
        calendar.setTime(new Date());

        boolean faceRecolor = pref.getBoolean("face_recolor", false);
        boolean dateShow = pref.getBoolean("date_show", true);
        boolean shadow = pref.getBoolean("shadow", true);

        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int prefFace = pref.getInt("face", 0);
        int prefNumbers = pref.getInt("numbers", 1);
        int prefNumbersColor = pref.getInt("numbers_color", Color.WHITE);
        int prefHands = pref.getInt("hands", 0);
        int prefHandsColor = pref.getInt("hands_color", Color.WHITE);
        int prefDateFormat = pref.getInt("date_format", 0);
        int prefDateFontSize = pref.getInt("date_font_size", 3);
        int prefDateColor = pref.getInt("date_color", Color.WHITE);
        int prefShadowColor = pref.getInt("shadow_color", Color.BLACK);
        int prefShadowOpacity = pref.getInt("shadow_opacity", 2);
        int prefShadowBlur = pref.getInt("shadow_blur", 2);
        int prefShadowDirection = pref.getInt("shadow_direction", 5);
        int prefShadowDistance = pref.getInt("shadow_distance", 2);
        int prefOverallOpacity = pref.getInt("overall_opacity", 4);
        
        // Preference steps map to pixels as follows: with the defaults, opacity 2 gives alpha
        // (2+1)*51 = 153, and blur 2 gives radius 12. Distance 2 with direction 5 (1,1) offsets
        // the shadow by (12,12).
        int shadowAlpha = (prefShadowOpacity + 1) * 51;
        int shadowBlurRadius = prefShadowBlur * 6;
        int shadowPos = prefShadowDistance * 6;
        int shadowPosX = this.shadowPosX[prefShadowDirection] * shadowPos;
        int shadowPosY = this.shadowPosY[prefShadowDirection] * shadowPos;

        int height = 800;
        if (dateShow) {
            // extra room below the dial for the date text
            int fontSize = 48 + prefDateFontSize * 8;
            // With the default size step 3, the font is 48+3*8 = 72, so the bitmap grows to
            // 800+72+29 = 901 pixels.
            height += fontSize + 20 + 9;
        }
        
        Bitmap bitmap = Bitmap.createBitmap(800, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Bitmap face;
        paintShadow.setAlpha(shadowAlpha);
        
        switch (prefFace) {
            case 1:
                face = BitmapFactory.decodeResource(resources, R.drawable.face_grayscale, opt);
                break;
            default:
                face = BitmapFactory.decodeResource(resources, R.drawable.face_original, opt);
                break;
        }
        // The shadow is the face flattened to the shadow color and blurred unless the radius is
        // zero. It is drawn at the offset with paintShadow's alpha before the face itself, so it
        // sits underneath.
        if (shadow) {
            Bitmap faceShadow = Bitmap.createBitmap(face);
            bitmapRecolor(faceShadow, prefShadowColor);
            canvas.drawBitmap(shadowBlurRadius > 0 ? bitmapBlur(faceShadow, shadowBlurRadius) : faceShadow, shadowPosX, shadowPosY, paintShadow);
        }
        // Only the grayscale face with recoloring on, or a face value other than 0 and 1, takes
        // the tint path; the original face is never tinted.
        if (prefFace == 0 || (prefFace == 1 && !faceRecolor)) {
            canvas.drawBitmap(face, 0, 0, null);
        } else {
            int prefFaceRecolorColor = pref.getInt("face_recolor_color", 0xFFED1E79);
            int prefFaceRecolorBlendMode = pref.getInt("face_recolor_blend_mode", 1);

            // Blend mode 0 multiplies, 2 screens, and 1 or any other value overlays the tint.
            switch (prefFaceRecolorBlendMode) {
                case 0:
                    paintBlendMode.setXfermode(modeMultiply);
                    break;
                case 2:
                    paintBlendMode.setXfermode(modeScreen);
                    break;
                default:
                    paintBlendMode.setXfermode(modeOverlay);
                    break;
            }
            
            // The tint is a solid layer in the recolor color that keeps the face's alpha. It is
            // blended onto face in the chosen mode, and the result is then drawn.
            Bitmap tint = Bitmap.createBitmap(face);
            bitmapRecolor(tint, prefFaceRecolorColor);
            new Canvas(face).drawBitmap(tint, 0, 0, paintBlendMode);
            canvas.drawBitmap(face, 0, 0, null);
        }

        Bitmap numbers;
        // Marker style 0 draws no markers, and 1 to 9 each pick a marker image. Any other value
        // decodes the current face image into this layer.
        switch (prefNumbers) {
            case 0:
                numbers = null;
                break;
            case 1:
                numbers = BitmapFactory.decodeResource(resources, R.drawable.numbers_dots, opt);
                break;
            case 2:
                numbers = BitmapFactory.decodeResource(resources, R.drawable.numbers_lines, opt);
                break;
            case 3:
                numbers = BitmapFactory.decodeResource(resources, R.drawable.numbers_roman, opt);
                break;
            case 4:
                numbers = BitmapFactory.decodeResource(resources, R.drawable.numbers_arab, opt);
                break;
            case 5:
                numbers = BitmapFactory.decodeResource(resources, R.drawable.numbers_bigdot, opt);
                break;
            case 6:
                numbers = BitmapFactory.decodeResource(resources, R.drawable.numbers_dots_simple, opt);
                break;
            case 7:
                numbers = BitmapFactory.decodeResource(resources, R.drawable.numbers_lines_simple, opt);
                break;
            case 8:
                numbers = BitmapFactory.decodeResource(resources, R.drawable.numbers_roman_simple, opt);
                break;
            case 9:
                numbers = BitmapFactory.decodeResource(resources, R.drawable.numbers_arab_simple, opt);
                break;
            default:
                // unknown values fall back to the face image
                numbers = BitmapFactory.decodeResource(resources, prefFace != 1 ? R.drawable.face_original : R.drawable.face_grayscale, opt);
        }
        if (numbers != null) {
            // Markers are flattened to the marker color first. Their shadow is flattened again to
            // the shadow color, so only the markers' shape carries over.
            bitmapRecolor(numbers, prefNumbersColor);
            if (shadow) {
                Bitmap numbersShadow = Bitmap.createBitmap(numbers);
                bitmapRecolor(numbersShadow, prefShadowColor);
                canvas.drawBitmap(shadowBlurRadius > 0 ? bitmapBlur(numbersShadow, shadowBlurRadius) : numbersShadow, shadowPosX, shadowPosY, paintShadow);
            }
            canvas.drawBitmap(numbers, 0, 0, null);
        }

        int handsId;
        switch (prefHands) {
            case 1:
                handsId = R.drawable.hands_classic2;
                break;
            case 2:
                handsId = R.drawable.hands_classic3;
                break;
            case 3:
                handsId = R.drawable.hands_needle;
                break;
            case 4:
                handsId = R.drawable.hands_modern;
                break;
            default:
                handsId = R.drawable.hands_classic1;
                break;
        }
        // Hands are drawn into their own transparent layer at the full output size, so the
        // recolor, shadow and date text can treat them as one image.
        Bitmap hands = Bitmap.createBitmap(800, height, Bitmap.Config.ARGB_8888);
        Canvas handsCanvas = new Canvas(hands);
        // The hands sheet holds the hour hand in columns 0 to 80 and the minute hand in columns 80
        // to 160, each 520 pixels tall; each hand is cut into its own 80x520 bitmap.
        Bitmap handsSheet = BitmapFactory.decodeResource(resources, handsId, opt);
        Bitmap hour_hand = Bitmap.createBitmap(80, 520, Bitmap.Config.ARGB_8888);
        Canvas hour_handCanvas = new Canvas(hour_hand);
        hour_hand.eraseColor(Color.TRANSPARENT);
        hour_handCanvas.drawBitmap(handsSheet, new Rect(0, 0, 80, 520), new Rect(0, 0, 80, 520), null);
        // Moves the hand's pivot at (40,400) in its strip to the origin, rotates, and then places
        // it on the dial center (400,400), so the hand turns about that point.
        matrix.reset();
        matrix.postTranslate(-40, -400);
        // Calendar.HOUR runs from 0 to 11, and the hour hand turns 30 degrees per hour plus a
        // share for the minutes: at 3:30 it is 90+15 = 105 degrees.
        matrix.postRotate(hour * 30 + minute / 60f * 30);
        matrix.postTranslate(400, 400);
        handsCanvas.drawBitmap(hour_hand, matrix, paintHand);

        Bitmap minute_hand = Bitmap.createBitmap(80, 520, Bitmap.Config.ARGB_8888);
        Canvas minute_handCanvas = new Canvas(minute_hand);
        minute_hand.eraseColor(Color.TRANSPARENT);
        minute_handCanvas.drawBitmap(handsSheet, new Rect(80, 0, 160, 520), new Rect(0, 0, 80, 520), null);
        matrix.reset();
        matrix.postTranslate(-40, -400);
        // Turns 6 degrees per whole minute, so 30 minutes gives 180 degrees; seconds are not used.
        matrix.postRotate(minute * 6);
        matrix.postTranslate(400, 400);
        handsCanvas.drawBitmap(minute_hand, matrix, paintHand);

        // Recoloring happens before the date is drawn, so the hands take the hands color while the
        // date text keeps its own color.
        bitmapRecolor(hands, prefHandsColor);
        
        // The date goes onto the hands layer, so it shares the hands' shadow.
        if (dateShow) {
            Locale locale;
            // API 24 and later read the first locale of the configured list, while older versions
            // use the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            // prefDateFormat indexes Constants.DATE_FORMAT, so it must be a valid index into that
            // array.
            String date = new SimpleDateFormat(Constants.DATE_FORMAT[prefDateFormat], locale).format(new Date());
            Rect rect = new Rect();
            paintDate.setColor(prefDateColor);
            paintDate.setTextSize(48 + prefDateFontSize * 8);
            paintDate.getTextBounds(date, 0, date.length(), rect);
            // The text is centered at x 400, with its baseline placed 20 pixels plus half the
            // measured text height above the bitmap's bottom edge.
            handsCanvas.drawText(date, 400, bitmap.getHeight() - (rect.height() >> 1) - 20, paintDate);
        }
        // This shadow is made from the hands layer after the date was added, so the date casts a
        // shadow too.
        if (shadow) {
            Bitmap handsShadow = Bitmap.createBitmap(hands);
            bitmapRecolor(handsShadow, prefShadowColor);
            canvas.drawBitmap(shadowBlurRadius > 0 ? bitmapBlur(handsShadow, shadowBlurRadius) : handsShadow, shadowPosX, shadowPosY, paintShadow);
        }
        canvas.drawBitmap(hands, 0, 0, null);
        // Opacity steps 0 to 3 scale each pixel's alpha through DST_IN with alpha 51, 102, 153 or
        // 204. Step 4, the default, or any higher value leaves the alpha as drawn.
        if (prefOverallOpacity < 4) {
            canvas.drawColor(Color.argb((prefOverallOpacity + 1) * 51, 0, 0, 0), PorterDuff.Mode.DST_IN);
        }
        return bitmap;
    }
    
    /**
     * SRC_IN keeps each pixel's alpha and replaces its color, so the shape stays and only the
     * color changes. The bitmap must be mutable for the Canvas to draw on it.
     */
    private void bitmapRecolor(Bitmap bitmap, int color) {
        paintReplaceColor.setColor(color);
        new Canvas(bitmap).drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paintReplaceColor);
    }

    /**
     * Returns a blurred bitmap made from the input. The radius is clamped to 25, the largest
     * ScriptIntrinsicBlur accepts, so blur step 5 (radius 30) looks the same as radius 25; the
     * callers shown only pass radii above zero.
     */
    private Bitmap bitmapBlur(Bitmap bitmap, float blurRadius) {
        if (bitmap == null) return null;
        Bitmap outB = Bitmap.createBitmap(bitmap);
        Allocation aIn = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation aOut = Allocation.createFromBitmap(renderScript, outB);
        scriptIntrinsicBlur.setRadius(blurRadius > 25 ? 25 : blurRadius);
        scriptIntrinsicBlur.setInput(aIn);
        scriptIntrinsicBlur.forEach(aOut);
        // Copies the blurred result into outB and then destroys both allocations, so their native
        // memory is not held between redraws.
        aOut.copyTo(outB);
        aIn.destroy();
        aOut.destroy();
        return outB;
    }

}
