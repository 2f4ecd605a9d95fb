package com.evtetix.proshot2.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ExifInterface;
import android.media.Image;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Short4;
import android.renderscript.Type;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.evtetix.proshot2.CameraModeSettings;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ScriptC_rotator;
import com.evtetix.proshot2.fragments.CameraUIFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Its top-level helpers are all static; the only mutable statics are cameraProperties and
 * exclusionRects, and the nested types hold the dialog, lens, GPS, capture-result and
 * click-listener logic.
 */
public class Utils{

    /**
     * Log tag for the Log calls in this class, such as the preview-size fallback and
     * rotateClockwise.
     */
    public static final String TAG = "ProShot";

    /**
     * Returns the navigation bar's extent as the real-minus-usable screen difference, less the
     * caller's pixel offsets, on both axes. Orientation 1 is the only value that yields a bottom
     * bar, and every other value is checked for a side bar. Example: real 2340x1080, usable
     * 2214x1080, orientation 0 and zero offsets give (126, 0). When neither check fires, or the
     * context is null, the result is (0, 0).
     */
    public static Point getNavigationBarSizeForOrientation(Context context, int orientation, int horizontalOffsetPixels, int verticalOffsetPixels){

        if(context == null) return new Point();

        Point appTotalSize = getAppUsableScreenSize(context);
        Point realTotalSize = getRealScreenSize(context);

        Point navBarSize = new Point();

        // isLandscape accepts only 0 and 8, so the swap below never runs for orientation 1.
        boolean isLandscape = isLandscape(orientation);

        // Swapping x and y puts the usable size on the same axes as the real size; without it the
        // width test below would compare a portrait width against a landscape width and see a
        // large gap that is really the height.
        if(isLandscape && (appTotalSize.x < appTotalSize.y)){ //Fix usable screen size when it is reported in portrait while in landscape
            int tmp = appTotalSize.x;
            appTotalSize.x = appTotalSize.y;
            appTotalSize.y = tmp;
        }

        //If width is smaller, we have a side nav bar
        if(appTotalSize.x < realTotalSize.x && orientation != 1){
            // Both axes get the real-minus-usable difference with the offsets subtracted, so for a
            // side bar x carries the bar width and y is only the leftover height difference minus
            // verticalOffsetPixels.
            navBarSize = new Point(realTotalSize.x - appTotalSize.x - horizontalOffsetPixels, realTotalSize.y - appTotalSize.y - verticalOffsetPixels);
        }

        //Note: If height is smaller in portrait, we have a bottom nav bar
        if(appTotalSize.y < realTotalSize.y && orientation == 1){
            // Orientation 1 and the side-bar test exclude each other, so at most one of the two
            // assignments runs.
            navBarSize = new Point(realTotalSize.x - appTotalSize.x - horizontalOffsetPixels, realTotalSize.y - appTotalSize.y - verticalOffsetPixels);
        }

        return navBarSize;
    }

    /**
     * Reports only the bar thickness on one axis: x for a side bar, y for a bottom bar, and (0, 0)
     * when the bar is judged not to take space on that side. Offsets are not applied here, and the
     * usable size is not swapped for landscape as in the overload above.
     */
    public static Point getNavigationBarSizeForOrientation(Context context, int orientation, boolean reverseLandscapeOrientation){

        if(context == null) return new Point();

        Point appTotalSize = getAppUsableScreenSize(context);
        Point realTotalSize = getRealScreenSize(context);

        Point navBarSize = new Point();

        //If width is smaller, we have a side nav bar
        if(appTotalSize.x < realTotalSize.x && orientation != 1){
            // On API 25 and above the width is reported unless orientation is 8 and
            // reverseLandscapeOrientation is false; below API 25 only reverseLandscapeOrientation
            // decides. Example on API 28: orientation 8 with the flag false gives (0, 0), while
            // orientation 0 with a 126 px gap gives (126, 0).
            if(canNavBarAppearOnTheLeft()){
                if(reverseLandscapeOrientation || orientation != 8){
                    navBarSize = new Point(realTotalSize.x - appTotalSize.x, 0);
                } else {
                    navBarSize = new Point(0, 0);
                }
            } else {
                if(reverseLandscapeOrientation){
                    navBarSize = new Point(0, 0);
                } else {
                    navBarSize = new Point(realTotalSize.x - appTotalSize.x, 0);
                }
            }
        }

        //Note: If height is smaller in portrait, we have a bottom nav bar
        if(appTotalSize.y < realTotalSize.y && orientation == 1){
            // A bottom bar reports only its height; real 1080x2340 with usable 1080x2214 gives (0,
            // 126).
            navBarSize = new Point(0, realTotalSize.y - appTotalSize.y);
        }

        return navBarSize;
    }

    /**
     * Display.getSize reports the area the app can use, which leaves out system decorations such
     * as the navigation bar; comparing it with getRealScreenSize is how the bar size is derived
     * above. A null context yields (0, 0).
     */
    public static Point getAppUsableScreenSize(Context context) {
        if(context == null) return new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * getRealSize covers the whole display including system decorations; a null context yields (0,
     * 0).
     */
    public static Point getRealScreenSize(Context context) {
        if(context == null) return new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    /**
     * API 25 is the threshold the overload above uses to decide whether a side bar may sit on the
     * left.
     */
    public static boolean canNavBarAppearOnTheLeft(){
        return Build.VERSION.SDK_INT >= 25;
    }

    /**
     * Divides by densityDpi / 160, the pixels per dp; at 480 dpi, 300 px becomes 100 dp. A null
     * context returns 0.
     */
    public static float convertPixelsToDp(float px, Context context){
        if(context == null) return 0;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Reads metrics.density from the context directly; convertDpToPixel below multiplies by
     * Globals.oneDP instead, so that value has to be set before the context-free variant is used,
     * and while it is 0 every result is 0.
     */
    public static float convertDpToPixelFirstCall(float dp, Context context){
        if(context == null) return 0;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        return px;
    }

    /**
     * Needs no context; with Globals.oneDP at 2.75, 100 dp becomes 275 px.
     */
    public static float convertDpToPixel(float dp){
        return dp * Globals.oneDP;
    }

    /**
     * scaledDensity includes the user's font-size setting, so sp results differ from dp results
     * whenever that setting is not the default.
     */
    public static float convertPixelsToSp(float px, Context context){
        if(context == null) return 0;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float sp = px / metrics.scaledDensity;
        return sp;
    }

    public static float convertSpToPixel(float sp, Context context){
        if(context == null) return 0;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = sp * metrics.scaledDensity;
        return px;
    }

    //Converts a value to a fraction using continued fractions
    public static String convertDoubleToFraction(double value){
        // Builds continued-fraction convergents p2/q2 until one equals the value within
        // value*1e-24, which in double precision means an exact match. Example 0.25: the first
        // term a=0 gives 0/1, then g=4 gives 1/4, which matches, and since (int)(4/1) is not 1 the
        // result is "1/4". Values whose q2/p2 truncates to 1, those in (0.5, 1], print as decimals
        // instead (0.6 gives "0.6"), 1.5 gives "3/2" and 2 gives "2/1".
        if(value == 0){
            return "0/0";
        }

        // Zero returned "0/0" above; anything below 1/30000, negatives included, skips the
        // expansion: (0.000025, 1/30000) gives "1/32000" and the rest "1/~".
        if(value < 1.0 / 30000){ //Below 1/30000
            if(value > 0.000025){
                return "1/32000";
            }
            return "1/~";
        }

        // p0/p1 and q0/q1 hold the previous two numerators and denominators of the convergent
        // recurrence, seeded with 0,1 and 1,0 so the first term a produces a/1.
        double p0 = 0, p1 = 1, q0 = 1, q1 = 0, p2 = 0, q2 = 0;

        double g = value;
        boolean stop = false;

        do{
            double a = Math.floor(g);
            q2 = (a * q1) + q0;
            p2 = (a * p1) + p0;

            double fraction = p2/q2;

            //Compare to our full precision
            if(Math.abs(value - fraction) > value * 1e-24){
                // Not close enough yet: the reciprocal of the remainder supplies the next term,
                // and the recurrence window shifts forward one step.
                g = 1 / (g - a);
                p0 = p1;
                p1 = p2;
                q0 = q1;
                q1 = q2;
            } else {
                stop = true;
            }

        } while(!stop);

        //If denominator over numerator is 1, we use a decimal format
        if((int)(q2/p2) == 1){
            // (int)(q2/p2) is 1 exactly when the fraction lies in (0.5, 1], so 0.75 prints as
            // "0.75" rather than "3/4", with at most two decimals.
            DecimalFormat twoDeciDecimalFormat = new DecimalFormat("#.##");
            String result = twoDeciDecimalFormat.format(value);
            return result;
        }

        // Prints the final convergent as numerator/denominator, e.g. "3/2" for 1.5.
        return (int)p2 + "/" + (int)q2;
    }

    //Converts a value to "1/x" form where possible, using continued fractions
    public static String convertDoubleToFractionOneOverSomething(double value){
        // Shutter-style formatting: values of 1 or more are rounded to a whole number (1.6 gives
        // "2"), tiny values take the same "1/32000" and "1/~" cut-offs as convertDoubleToFraction,
        // and the rest are expanded the same way before being shown either as "1/n" or as a
        // two-decimal number.
        if(value == 0){
            return "0/0";
        }

        if(value >= 1){
            return "" + (int)Math.round(value);
        }

        if(value < 1.0 / 30000){ //Below 1/30000
            if(value > 0.000025){
                return "1/32000";
            }
            return "1/~";
        }

        // Same convergent recurrence as convertDoubleToFraction; only the formatting of the result
        // below differs.
        double p0 = 0, p1 = 1, q0 = 1, q1 = 0, p2 = 0, q2 = 0;

        double g = value;
        boolean stop = false;

        do{
            double a = Math.floor(g);
            q2 = (a * q1) + q0;
            p2 = (a * p1) + p0;

            double fraction = p2/q2;

            //Compare to our full precision
            if(Math.abs(value - fraction) > value * 1e-24){
                g = 1 / (g - a);
                p0 = p1;
                p1 = p2;
                q0 = q1;
                q1 = q2;
            } else {
                stop = true;
            }

        } while(!stop);

        //If denominator over numerator is 1, we use a decimal format
        if((int)(q2/p2) == 1){
            DecimalFormat twoDeciDecimalFormat = new DecimalFormat("#.##");
            String result = twoDeciDecimalFormat.format(value);
            return result;
        }

        //If shutter speed isn't close to "1/someunit", use a decimal format
        if(Math.abs((1.0 / (int)(q2/p2)) - value) >= 0.01){
            // (int)(q2/p2) truncates, so 0.15 (3/20) gives n=6, and 1/6 = 0.1667 is 0.0167 away,
            // which prints "0.15"; 0.125 (1/8) gives exactly 8 and goes on to "1/8".
            DecimalFormat twoDeciDecimalFormat = new DecimalFormat("#.##");
            String result = twoDeciDecimalFormat.format(value);
            return result;
        }

        // The denominator is q2/p2 truncated to int. 0.004 gives "1/250", while 0.3 (3/10) is not
        // close to 1/3 and gives "0.3" above.
        return "1/" + (int)(q2/p2);
    }

    /**
     * Draws a filled rounded rectangle as a mask onto a transparent height-by-height canvas, then
     * draws the source with SRC_IN so only pixels under the mask survive. The corner radius equals
     * the shorter side, which rounds the shape fully. Through getCircularBitmap the input is
     * always square, giving a circular crop. The mask has to be drawn before the bitmap, because
     * SRC_IN keeps source pixels only where the destination is already opaque.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect;
        int cornerSize;
        if(bitmap.getWidth() > bitmap.getHeight()){
            cornerSize = bitmap.getHeight();
            rect = new Rect(0, 0, bitmap.getHeight(), bitmap.getHeight());
        } else {
            cornerSize = bitmap.getWidth();
            rect = new Rect(0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getHeight());
        }
        final RectF rectF = new RectF(rect);
        final float roundPx = cornerSize;
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so everything outside the mask stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;

    }

    /**
     * Center-crops the longer side to a square and hands it to getRoundedCornerBitmap; 400x300 is
     * cropped from x=50 to a 300x300 square. Bitmaps with either side 10 px or less return null,
     * so callers must handle null.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if(width > 10 && height > 10){
            if(width == height){
                return getRoundedCornerBitmap(bitmap);
            } else if(width > height){
                return getRoundedCornerBitmap(Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height));
            } else {
                return getRoundedCornerBitmap(Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width));
            }
        } else
            return null;
    }

    /**
     * Decodes the resource twice: first with inJustDecodeBounds to read only its dimensions, then
     * with the power-of-two inSampleSize from calculateInSampleSize, so the full-size image is
     * never held in memory.
     */
    public static BitmapDrawable getScaledBitmapDrawable(Resources res, int resourceId, int reqWidth, int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resourceId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap imageToScale = BitmapFactory.decodeResource(res, resourceId, options);
        return new BitmapDrawable(res, imageToScale);
    }

    /**
     * Doubles the sample size while both halved dimensions divided by it still exceed the request,
     * so the decode stays at or above the requested size. Example 4000x3000 with 500x500
     * requested: halves are 2000x1500, the size goes 1, 2, 4, and then 2000/4 = 500 is not above
     * 500, so 4 is returned and the decode is 1000x750. Images already within the request keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if(height > reqHeight || width > reqWidth){
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Turns the EXIF orientation code into degrees with getExifRotationFrom and returns the
     * filtered createBitmap result; codes that map to 0 still pass through createBitmap with an
     * identity matrix. The input bitmap is not recycled here, so the caller still owns it.
     */
    public static Bitmap updateImageFromExifRotation(Bitmap inputImage, int exifRotation){

        int rotationAngle = getExifRotationFrom(exifRotation);

        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);

        Bitmap bmImage = inputImage;
        bmImage = Bitmap.createBitmap(bmImage, 0, 0, bmImage.getWidth(), bmImage.getHeight(), matrix, true);

        return bmImage;

    }

    /**
     * Lists only direct children, not the whole subtree; a view that is not a ViewGroup comes back
     * as a one-item list holding itself, and a null argument likewise gives a list holding null.
     */
    public static ArrayList<View> getChildren(View v) {

        if(!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup viewGroup = (ViewGroup) v;
        for(int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            result.add(child);

        }
        return result;
    }

    //If forceVibrate is set, we vibrate regardless of the user preference
    public static void vibrateTap(View uiElement, Context context, boolean isUserTap, boolean forceVibrate){

        //User taps are skipped unless vibration is forced
        if(context == null || (isUserTap == true && forceVibrate == false)){
            return;
        }

        // The stored preference picks the feedback: 0 vibrates, 1 plays a click sound, and any
        // other value does nothing. forceVibrate overrides it to 0, so a forced call goes to the
        // vibrate case.
        int silentOrVibrate = Globals.userPrefs.getUserPrefsInt("USER_PREFS_APP_SOUNDS_VIBRATE_SILENT");
        if(forceVibrate) silentOrVibrate = 0;

        switch(silentOrVibrate){
            case 0: //Vibrate
                // On API 26 and above, with a view available, the view's CONTEXT_CLICK haptic is
                // used; otherwise the Vibrator service runs for 9 ms.
                if(uiElement != null && Build.VERSION.SDK_INT >= 26){
                    uiElement.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                } else {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(9);
                }
                break;

            case 1: //Silent
                //Play a click sound instead
                uiElement.playSoundEffect(SoundEffectConstants.CLICK);
                break;
        }
    }

    /**
     * Sets enabled on every descendant, recursing into nested groups, but viewGroup itself keeps
     * its own enabled state.
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    /**
     * Orders sizes by pixel area; the products are computed in long so large sizes cannot overflow
     * int, and Long.signum reduces the difference to -1, 0 or 1. Example: 4000x3000 against
     * 3840x2160 compares 12,000,000 with 8,294,400 and returns 1.
     */
    public static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    //Note: to avoid distortion, we allow up to 0.0875 difference in aspect ratio
    public static Size chooseOptimalSizeForCameraPreviewResolution(Size[] choices, int minWidth, int minHeight, int maxWidth, int maxHeight, Size aspectRatio){
        // Keeps choices no larger than maxWidth x maxHeight whose width/height ratio is within
        // 0.0875 of the target's, splits them into those meeting the minimum and those below it,
        // and returns the largest-area member of the first non-empty group. With a 4:3 target
        // (1.333), 1440x1080 qualifies while 1920x1080 (1.778, off by 0.444) is dropped. If
        // nothing qualifies, choices[0] is returned, so the array must not be empty.
        List<android.util.Size> bigEnough = new ArrayList<android.util.Size>();
        List<android.util.Size> notBigEnough = new ArrayList<android.util.Size>();

        float threshold = 0.0875f;
        float targetAspectRatio = (float)aspectRatio.getWidth() / (float)aspectRatio.getHeight();

        for(android.util.Size option : choices){

            float optionAspectRatio = (float)option.getWidth() / (float)option.getHeight();

            if(option.getWidth() <= maxWidth && option.getHeight() <= maxHeight && Math.abs(optionAspectRatio - targetAspectRatio) <= threshold){
                if(option.getWidth() >= minWidth && option.getHeight() >= minHeight){
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        if(bigEnough.size() > 0){
            return Collections.max(bigEnough, new CompareSizesByArea());
        } else if(notBigEnough.size() > 0){
            return Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            Log.e(TAG, "Couldn't find any suitable preview size");
            return choices[0];
        }
    }

    //Returns true if the size matches the target aspect ratio within threshold
    public static boolean doAspectRatiosMatch(Size aspectRatio, float targetAspectRatio){
        // Works out the height the size would need at the target ratio and compares its real
        // height against that relatively, unlike the absolute ratio difference in the preview
        // chooser above. With 1.33, 4000x3000 needs 3007.5, so 3000/3007.5 is off by 0.0025 and
        // matches; 4000x2250 is off by 0.25 and does not.
        float threshold = 0.0875f;
        float verifiedHeight = (1f/targetAspectRatio) * aspectRatio.getWidth();
        return (Math.abs((1 - (float)aspectRatio.getHeight() / (float)verifiedHeight)) <= threshold);
    }

    /**
     * Stored index 0 means a custom width/height pair read from preferences, 1 gives 1.78, 3 gives
     * 1.0, and any other index keeps the 1.33 default. When isLandscape is true the stored choice
     * is ignored and 1.78 is returned, which cropRectBasedOnCurrentAspectRatio relies on through
     * its useLandscapeAspectRatio flag.
     */
    public static float getCurrentAspectRatio(boolean isLandscape){
        float cameraAspectRatio = 1.33f;
        int customAspectRatio = Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO");
        switch(customAspectRatio){
            case 0:
                // This is a float division, so a stored height of 0 yields Infinity or NaN rather
                // than an exception.
                cameraAspectRatio = Globals.userPrefs.getUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_WIDTH") / Globals.userPrefs.getUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_HEIGHT"); // Custom...
                break;
            case 1:
                cameraAspectRatio = 1.78f;
                break;
            case 3:
                cameraAspectRatio = 1.0f;
                break;
        }
        if(isLandscape == false){
            return cameraAspectRatio;
        } else {
            return 1.78f;
        }
    }

    //Note: sorts the given list from largest to smallest area
    public static Size findIdealOutputSize(List<Size> options, Size maxCameraPictureSize, float targetAspectRatio, Globals.IMAGE_RESOLUTION_STATE imageResolutionState){
        // Picks the largest listed size that matches the aspect ratio, fits within
        // maxCameraPictureSize's area and, for reduced settings, stays under a pixel budget of
        // max(MP2, maxArea * decreaseRescaleRatio). The caller's list is sorted in place, so later
        // calls on the same list see it largest first. When nothing qualifies,
        // maxCameraPictureSize itself is returned, and two states retry as another state when
        // their pick comes out under MP2.
        int optionCount = options.size();

        // An ascending sort followed by a reverse gives largest first, so the loop's first hit is
        // the biggest qualifying size.
        Collections.sort(options, new CompareSizesByArea());
        Collections.reverse(options);

        // The state tuning below only applies when the max size exceeds 2,200,000 pixels;
        // otherwise every state keeps MP2 at 2,200,000 and ratio 1, whose budget never rules out a
        // size within the max area.
        int MP2 = 2200000;
        float decreaseRescaleRatio = 1f;
        if (maxCameraPictureSize.getWidth() * maxCameraPictureSize.getHeight() > MP2) {
            // Budgets on a 12,000,000-pixel max: MID allows max(2.2M, 11.4M) = 11.4M, LOW allows
            // max(3M, 1.2M) = 3M, and ULTRA_LOW allows max(300k, 480k) = 480k, such as 800x600.
            if(imageResolutionState == Globals.IMAGE_RESOLUTION_STATE.MID){
                decreaseRescaleRatio = 0.95f;
            } else if(imageResolutionState == Globals.IMAGE_RESOLUTION_STATE.LOW){
                MP2 = 3000000;
                decreaseRescaleRatio = 0.1f;
            } else if(imageResolutionState == Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW){
                MP2 = 300000;
                decreaseRescaleRatio = 0.04f;
            } else if(imageResolutionState == Globals.IMAGE_RESOLUTION_STATE.OPTIMIZED_HIGH){
                MP2 = 5000000;
                // OPTIMIZED_HIGH aims at about 9,000,000 pixels: a 12,000,000 max gives a ratio of
                // 0.75 and a budget of max(5M, 9M) = 9M.
                decreaseRescaleRatio = (9000000f / (maxCameraPictureSize.getWidth() * maxCameraPictureSize.getHeight()));
                if(decreaseRescaleRatio > 1.0f){ //Max size is already below the 9 MP target
                    return maxCameraPictureSize;
                }
            }
        }

        android.util.Size idealSize = maxCameraPictureSize;

        //Select the first suitable size...
        for (int i = 0; i < optionCount - 1; i++) {
            Size size = options.get(i);

            // A size must match the ratio through doAspectRatiosMatch first, so a list with
            // nothing near the target falls through to maxCameraPictureSize.
            if (doAspectRatiosMatch(size, targetAspectRatio)) {

                //Max resolution...
                if(size.getWidth() * size.getHeight() <= maxCameraPictureSize.getWidth() * maxCameraPictureSize.getHeight()){

                    //Use a bit more leeway for non-high...
                    if(imageResolutionState.getValue() <= 0 || size.getWidth() * size.getHeight() <= Math.max(MP2, maxCameraPictureSize.getWidth() * maxCameraPictureSize.getHeight() * decreaseRescaleRatio)){
                        // States whose getValue() is 0 or less bypass the budget and take the
                        // first matching size within the max area; the first hit ends the search
                        // because the list is sorted largest first.
                        idealSize = size;
                        break;
                    }
                }
            }
        }

        //If optimized high ends up too small, we fall back to the standard high size check
        if(imageResolutionState == Globals.IMAGE_RESOLUTION_STATE.OPTIMIZED_HIGH && getTotalSize(idealSize) < MP2){
            // If the 9 MP pick lands under 5,000,000 pixels, the whole search reruns as HIGH on
            // the already sorted list.
            return findIdealOutputSize(options, maxCameraPictureSize, targetAspectRatio, Globals.IMAGE_RESOLUTION_STATE.HIGH);
        }

        if(imageResolutionState == Globals.IMAGE_RESOLUTION_STATE.LOW && getTotalSize(idealSize) < MP2){
            // A LOW pick under its floor reruns as ULTRA_LOW; neither HIGH nor ULTRA_LOW recurses,
            // so recursion is at most one level deep.
            return findIdealOutputSize(options, maxCameraPictureSize, targetAspectRatio, Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW);
        }

        return idealSize;
    }

    /**
     * Computes a centered crop of the stream for the current aspect ratio. The stream dimensions
     * are put into long-side-by-short-side order, the crop takes the full short side and ratio
     * times it on the long side, and if that overshoots, the long side is kept and the short side
     * reduced instead. The rectangle comes back in landscape axes for rotations 0 and 8 and with x
     * and y swapped otherwise.
     */
    public static Rect cropRectBasedOnCurrentAspectRatio(int backStreamWidth, int backStreamHeight, int currentRotation, boolean overrideRotation, boolean useLandscapeAspectRatio){

        float targetAspectRatio = Utils.getCurrentAspectRatio(useLandscapeAspectRatio);

        int croppedHeight;
        int croppedWidth;

        boolean swapWidths = backStreamWidth > backStreamHeight;
        if(swapWidths){
            croppedWidth = (int)(backStreamHeight * targetAspectRatio);
            croppedHeight = backStreamHeight;
        } else {
            croppedWidth = (int)(backStreamWidth * targetAspectRatio);
            croppedHeight = backStreamHeight;
            // For a portrait-shaped stream these lines swap width and height through
            // croppedHeight, so afterwards backStreamWidth is the long side and croppedHeight the
            // short side, as in the landscape branch.
            backStreamHeight = backStreamWidth;
            backStreamWidth = croppedHeight;
            croppedHeight = backStreamHeight;
        }

        //Note: if aspect ratio is greater than what camera 2 output provides, we cut in the Y direction
        if(croppedWidth > backStreamWidth){
            // Example 4000x3000 at 1.78: 3000 * 1.78 = 5340 exceeds 4000, so the height becomes
            // 4000 / 1.78 = 2247 and the width stays 4000.
            croppedHeight = (int)(backStreamWidth / targetAspectRatio);
            croppedWidth = backStreamWidth;
        }

        // overrideRotation forces the swapped branch, since 1 is not landscape. For 4000x3000 at
        // 1.78 the landscape rect is (0, 376, 4000, 2624) and the swapped one (376, 0, 2624,
        // 4000); at 1.0 the landscape rect is (500, 0, 3500, 3000).
        if(overrideRotation) currentRotation = 1;

        //Note: example size for landscape... portraits need to have x / y swapped
        return Utils.isLandscape(currentRotation) ? new Rect((backStreamWidth - croppedWidth) / 2, (backStreamHeight - croppedHeight) / 2, backStreamWidth - ((backStreamWidth - croppedWidth) / 2), backStreamHeight - ((backStreamHeight - croppedHeight) / 2))
                : new Rect((backStreamHeight - croppedHeight) / 2, (backStreamWidth - croppedWidth) / 2, backStreamHeight - ((backStreamHeight - croppedHeight) / 2), backStreamWidth - ((backStreamWidth - croppedWidth) / 2));

    }

    /**
     * Derives the encoder bitrate from the selected resolution's standard rate in
     * cameraProperties, scales it by mode, frame rate and quality, caps it at
     * Globals.MAX_VIDEO_BITRATE (MAX_VIDEO_BITRATE_8K for a real 8K stream), and returns
     * 10,000,000 if the result is not positive. Timelapse (drive mode 4) triples the standard rate
     * and skips the frame-rate and quality steps; other modes read the video index, or the slomo
     * index in drive mode 2.
     */
    public static int getVideoBitrate(){

        // Starting value that stays in place when a non-8K stream above 60 fps would exceed
        // 100,000,000, so that case lands on exactly 100,000,000 before the final cap.
        int bitRate = 100 * 1000 * 1000;
        int fallbackBitRate = 10 * 1000 * 1000;
        boolean is8K = false;
        int previewResolution;

        //PREVIEW RESOLUTION: 0: 720P, 1: 1080P, 2: 4K, 3: 8K
        if(Globals.currentDriveMode == 4){
            //Timelapse mode
            if(cameraProperties.isFrontCamera){
                previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT");
            } else {
                previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR");
            }

            int timelapseBitRate;
            switch(previewResolution){
                case 0: //720P
                    timelapseBitRate = (int)cameraProperties.standardBitrate720p;
                    break;

                case 1: //1080P
                    timelapseBitRate = (int)cameraProperties.standardBitrate1080p;
                    break;

                case 2: //4K
                    timelapseBitRate = (int)cameraProperties.standardBitrate2160p;
                    break;

                case 3: //8K
                    if(cameraProperties.sizeOf8KStream == null){
                        // Without a true 8K stream the 4K rate is scaled by the linear size ratio
                        // to 4K: getVideoResolutionInTermsOfK / 4 equals sqrt(area / 4K area), so
                        // a 6144x3456 stream gives sqrt(2.56) = 1.6 times standardBitrate2160p.
                        double highestDivider = getVideoResolutionInTermsOfK(cameraProperties.maxVideoStreamSize != null ? cameraProperties.maxVideoStreamSize : getVideoResolution()) / 4;
                        timelapseBitRate = (int)(highestDivider * cameraProperties.standardBitrate2160p);
                    } else {
                        timelapseBitRate = (int)cameraProperties.standardBitrate4320p;
                    }
                    break;

                default:
                    timelapseBitRate = 10 * 1000 * 1000;
                    break;
            }

            // Timelapse gets three times the standard rate, with no frame-rate or quality
            // multiplier.
            bitRate = (int)(timelapseBitRate * 3f);
        } else {
            //Video Mode...
            if(cameraProperties.isFrontCamera){
                previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA");
            } else {
                previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA");
            }

            if(Globals.currentDriveMode == 2){ //Slomo mode
                if(cameraProperties.isFrontCamera){
                    previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA");
                } else {
                    previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA");
                }
            }

            int videoBitRate;
            switch(previewResolution){
                case 0: //720P
                    videoBitRate = (int)cameraProperties.standardBitrate720p;
                    break;

                case 1: //1080P
                    videoBitRate = (int)cameraProperties.standardBitrate1080p;
                    break;

                case 2: //4K
                    videoBitRate = (int)cameraProperties.standardBitrate2160p;
                    break;

                case 3: //8K
                    //Below 8K
                    if(cameraProperties.sizeOf8KStream == null){
                        // Same 8K fallback as timelapse, sized from getVideoResolution, which
                        // returns maxVideoStreamSize when no 8K stream exists and that size is
                        // known.
                        double highestDivider = getVideoResolutionInTermsOfK(getVideoResolution()) / 4;
                        videoBitRate = (int)(highestDivider * cameraProperties.standardBitrate2160p);
                    } else {
                        videoBitRate = (int)cameraProperties.standardBitrate4320p;
                        is8K = true;
                    }
                    break;

                default:
                    videoBitRate = 10 * 1000 * 1000;
                    break;
            }

            //33% increase per 30 fps above 30 fps
            float frameRateMult = 1.0f;
            if(getVideoFPS() > 30){
                // Each 30 fps above 30 adds 33%: 60 fps gives 1.33 and 120 fps gives 1.99; at or
                // below 30 fps the multiplier stays 1.
                frameRateMult = 1.0f + (getVideoFPS() / 30.0f - 1.0f) * 0.33f;
            }

            int videoQualityIndex = Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX");
            // Quality 0 scales by 0.4, 1 by 1.25 and 2 by 4 (or 2 with
            // REDUCE_VIDEO_HQ_PLUS_BITRATE_HACK), each times the frame-rate multiplier; other
            // indexes leave the standard rate untouched, frame rate included. Example: a
            // 20,000,000 1080p rate at 60 fps and quality 1 gives 20M x 1.33 x 1.25 = 33,250,000.
            switch(videoQualityIndex){
                case 0:
                    videoBitRate = (int)((float)videoBitRate * (frameRateMult * 0.4f));
                    break;

                case 1:
                    videoBitRate = (int)((float)videoBitRate * (frameRateMult * 1.25f));
                    break;

                case 2:
                    float qualityMult = Globals.userPrefs.getUserPrefsBoolean("REDUCE_VIDEO_HQ_PLUS_BITRATE_HACK") ? 2.0f : 4.0f;
                    videoBitRate = (int)((float)videoBitRate * (frameRateMult * qualityMult));
                    break;
            }

            // Above 60 fps a rate over 100,000,000 is taken only for 8K, limited to 150,000,000;
            // otherwise bitRate keeps its starting 100,000,000. At 60 fps or below, or when the
            // rate is within 100,000,000, the computed rate is used directly.
            if(getVideoFPS() > 60 && videoBitRate > 100 * 1000 * 1000){
                if(is8K){
                    bitRate = Math.min(videoBitRate, 150 * 1000 * 1000);
                }
            } else {
                bitRate = videoBitRate;
            }
        }

        int maxBitrate = Globals.MAX_VIDEO_BITRATE;
        if(is8K) maxBitrate = Globals.MAX_VIDEO_BITRATE_8K;
        // The cap applies in every mode, timelapse included.
        if(bitRate > maxBitrate) bitRate = maxBitrate;

        // A zero or negative result, for instance from a standard rate of 0 in cameraProperties,
        // falls back to 10,000,000.
        if(bitRate > 0){
            return bitRate;
        } else {
            return fallbackBitRate;
        }
    }

    /**
     * Maps the stored timelapse index 0, 1 or 2 to 1280x720, 1920x1080 or 3840x2160; any other
     * index, 3 included, returns 0x0, unlike getVideoResolution, which handles 3.
     */
    public static Size getTimelapseVideoResolution(){
        int previewResolution = 0;
        if(cameraProperties.isFrontCamera){
            previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT");
        } else {
            previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR");
        }
        Size timelapseVideoSize = new Size(0,0);

        switch(previewResolution){
            case 0: //720P
                timelapseVideoSize = new Size(1280, 720);
                break;

            case 1: //1080P
                timelapseVideoSize = new Size(1920, 1080);
                break;

            case 2: //4K
                timelapseVideoSize = new Size(3840, 2160);
                break;
        }

        return timelapseVideoSize;
    }

    /**
     * Reads the per-camera video index, replaced by the slomo index in drive mode 2, and maps 0 to
     * 3 onto 720p, 1080p, 4K and 8K; unknown indexes give 0x0.
     */
    public static Size getVideoResolution(){
        int previewResolution = 0;
        if(cameraProperties.isFrontCamera){
            previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA");
        } else {
            previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA");
        }

        if(Globals.currentDriveMode == 2){ //Slomo mode
            if(cameraProperties.isFrontCamera){
                previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA");
            } else {
                previewResolution = Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA");
            }
        }

        Size videoSize = new Size(0,0);

        switch(previewResolution){
            case 0: //720P
                videoSize = new Size(1280, 720);
                break;

            case 1: //1080P
                videoSize = new Size(1920, 1080);
                break;

            case 2: //4K
                videoSize = new Size(3840, 2160);
                break;

            case 3: //8K, or the largest video stream size when 8K is not available
                if(cameraProperties.sizeOf8KStream == null && cameraProperties.maxVideoStreamSize != null){
                    return cameraProperties.maxVideoStreamSize;
                } else {
                    videoSize = new Size(7680, 4320);
                }
                break;
        }

        return videoSize;
    }

    /**
     * Expresses a resolution as a "K" figure scaled from 4K = 4.0 by the square root of the
     * pixel-count ratio: 1920x1080 gives 2.0 and 7680x4320 gives 8.0. getVideoBitrate divides it
     * by 4 to get a linear factor for the 4K bitrate.
     */
    public static double getVideoResolutionInTermsOfK(Size videoResolution){

        double bitrateClamp = Math.sqrt((double)Utils.getTotalSize(videoResolution) / Utils.getTotalSize(new Size(3840, 2160)));
        double finalResult = bitrateClamp * 4.0f;

        return finalResult;
    }

    public static int getTimelapseVideoFPS(){
        int fpsIndex = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX");
        // The stored preference is an index into timelapseVideoFPSArray, so 0 to 5 give 24 to 60
        // fps and any other value throws ArrayIndexOutOfBoundsException.
        int fps = Utils.timelapseVideoFPSArray[fpsIndex];
        return fps;
    }

    /**
     * The frame-rate preferences hold the fps value itself, not an index, which is why callers
     * compare the result with 30 and 60 directly; drive mode 2 switches to the slomo keys.
     */
    public static int getVideoFPS(){
        int frameRate = (cameraProperties.isFrontCamera) ? Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA") : Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA");

        if(Globals.currentDriveMode == 2){ //slomo mode
            frameRate = (cameraProperties.isFrontCamera) ? Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA") : Globals.userPrefs.getUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA");
        }

        return frameRate;
    }

    /**
     * Uses the CurrentCameraMode preference, while several helpers below pass
     * Globals.currentCameraMode to getCameraModeSettings instead.
     */
    public static CameraModeSettings getCurrentCameraModeSettings(){
        return getCameraModeSettings(Globals.userPrefs.getUserPrefsInt("CurrentCameraMode"));
    }

    /**
     * Modes 0 to 4 (auto, program, manual, C1, C2) each have their own stored entry; any other
     * mode returns a new default CameraModeSettings, and setCameraModeSettings ignores such modes,
     * so nothing is saved for them.
     */
    public static CameraModeSettings getCameraModeSettings(int cameraMode){
        CameraModeSettings modeSettings = new CameraModeSettings();

        switch(cameraMode){
            case 0: //auto
                modeSettings = Globals.userPrefs.getUserPrefsCameraSettingsArray("USER_PREFS_AUTO_MODE_SETTINGS_LIST");
                break;

            case 1: //program
                modeSettings = Globals.userPrefs.getUserPrefsCameraSettingsArray("USER_PREFS_PROGRAM_MODE_SETTINGS_LIST");
                break;

            case 2: //manual
                modeSettings = Globals.userPrefs.getUserPrefsCameraSettingsArray("USER_PREFS_MANUAL_MODE_SETTINGS_LIST");
                break;

            case 3: //c1
                modeSettings = Globals.userPrefs.getUserPrefsCameraSettingsArray("USER_PREFS_CUSTOM1_CAMERA_MODE_SETTINGS_LIST");
                break;

            case 4: //c2
                modeSettings = Globals.userPrefs.getUserPrefsCameraSettingsArray("USER_PREFS_CUSTOM2_CAMERA_MODE_SETTINGS_LIST");
                break;
        }

        return modeSettings;
    }

    /**
     * Saves the settings for one mode and pushes shared values into related modes: auto shares its
     * flash with program and manual, program shares flash, ISO and WB with manual and puts auto's
     * exposure back on automatic, and manual is copied to program and auto with progressively more
     * values on automatic. C1 and C2 are saved alone. Modes 0 and 2 change fields of the passed
     * object, so the caller's copy ends modified.
     */
    public static void setCameraModeSettings(int cameraMode, CameraModeSettings modeSettings){

        switch(cameraMode){

            case 0: { //auto
                // Auto mode's stored manual WB is always reset to 6500 K.
                modeSettings.manualWBValue = 6500;
                Globals.userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_AUTO_MODE_SETTINGS_LIST", modeSettings);

                //Share the flash setting with the program and manual modes
                CameraModeSettings programSettings = Globals.userPrefs.getUserPrefsCameraSettingsArray("USER_PREFS_PROGRAM_MODE_SETTINGS_LIST");
                programSettings.flashValue = modeSettings.flashValue;
                Globals.userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_PROGRAM_MODE_SETTINGS_LIST", programSettings);

                CameraModeSettings manualSettings = Globals.userPrefs.getUserPrefsCameraSettingsArray("USER_PREFS_MANUAL_MODE_SETTINGS_LIST");
                manualSettings.flashValue = modeSettings.flashValue;
                Globals.userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_MANUAL_MODE_SETTINGS_LIST", manualSettings);

                break;
            }

            case 1: { //program

                Globals.userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_PROGRAM_MODE_SETTINGS_LIST", modeSettings);

                CameraModeSettings manualSettings = Globals.userPrefs.getUserPrefsCameraSettingsArray("USER_PREFS_MANUAL_MODE_SETTINGS_LIST");
                manualSettings.flashValue = modeSettings.flashValue;
                //Copy WB and ISO (not shutter) to manual mode
                manualSettings.isoIndex = modeSettings.isoIndex;
                manualSettings.wbValue = modeSettings.wbValue;
                Globals.userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_MANUAL_MODE_SETTINGS_LIST", manualSettings);

                CameraModeSettings autoSettings = Globals.userPrefs.getUserPrefsCameraSettingsArray("USER_PREFS_AUTO_MODE_SETTINGS_LIST");
                autoSettings.flashValue = modeSettings.flashValue;
                //Auto mode keeps ISO, WB and shutter on auto
                autoSettings.isoIndex = 0;
                // wbValue 1 is the automatic white balance, as getCurrentWBString maps 1 to the
                // auto label; index 0 means automatic for ISO and shutter, per
                // getIsoValueFromIndex and getShutterValueFromIndex.
                autoSettings.wbValue = 1;
                autoSettings.shutterIndex = 0;
                Globals.userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_AUTO_MODE_SETTINGS_LIST", autoSettings);

                break;
            }

            case 2: //manual

                // Saving manual first matters: the same object is then edited and saved twice
                // more, so each later save carries every earlier edit.
                Globals.userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_MANUAL_MODE_SETTINGS_LIST", modeSettings);

                //Program mode gets the manual settings with shutter on auto
                modeSettings.shutterIndex = 0;
                Globals.userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_PROGRAM_MODE_SETTINGS_LIST", modeSettings);

                //Auto mode additionally gets ISO and WB on auto
                modeSettings.isoIndex = 0;
                modeSettings.wbValue = 1;
                Globals.userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_AUTO_MODE_SETTINGS_LIST", modeSettings);

                break;

            // Custom modes are stored without touching any other mode.
            case 3: //C1
                Globals.userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_CUSTOM1_CAMERA_MODE_SETTINGS_LIST", modeSettings);
                break;

            case 4: //C2
                Globals.userPrefs.setUserPrefsCameraSettingsArray("USER_PREFS_CUSTOM2_CAMERA_MODE_SETTINGS_LIST", modeSettings);
                break;

        }

    }

    public static void resetCameraModeSettings(){

        // Resets flash, ISO, WB, manual WB and shutter for the current mode and saves through
        // setCameraModeSettings, so related modes receive the resets too; from program mode,
        // manual gets flash off, ISO auto and WB auto, and auto's exposure returns to automatic.
        CameraModeSettings modeSettings = getCameraModeSettings(Globals.currentCameraMode); //Current

        modeSettings.flashValue = 0;
        modeSettings.isoIndex = 0;
        modeSettings.wbValue = 1;
        modeSettings.manualWBValue = 6500;
        modeSettings.shutterIndex = 0;

        setCameraModeSettings(Globals.currentCameraMode, modeSettings);
    }

    //Resets WB / ISO / shutter for the program and manual modes
    public static void resetWBIsoShutterSettingsForPandMmodes(){

        //Program mode setting reset
        CameraModeSettings modeSettings = getCameraModeSettings(1);

        // Program is reset and saved first, which also pushes its reset ISO and WB into manual;
        // then the manual reset is saved, and case 2 writes that same object over program and
        // auto, so program ends up holding manual's values for every field not reset here.
        modeSettings.isoIndex = 0;
        modeSettings.wbValue = 1;
        modeSettings.manualWBValue = 6500;
        modeSettings.shutterIndex = 0;

        setCameraModeSettings(1, modeSettings);

        //Manual mode setting reset
        modeSettings = getCameraModeSettings(2);

        modeSettings.isoIndex = 0;
        modeSettings.wbValue = 1;
        modeSettings.manualWBValue = 6500;
        modeSettings.shutterIndex = 0;

        setCameraModeSettings(2, modeSettings);

    }

    /**
     * Returns true at the first camera whose LENS_FACING is front; a CameraAccessException is
     * printed and ends the scan with false.
     */
    public static boolean deviceHasFrontCamera(CameraManager manager){
        try {
            for (final String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (cOrientation != null && cOrientation == CameraCharacteristics.LENS_FACING_FRONT) return true;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same scan as deviceHasFrontCamera, for back-facing lenses.
     */
    public static boolean deviceHasRearCamera(CameraManager manager){
        try {
            for (final String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (cOrientation != null && cOrientation == CameraCharacteristics.LENS_FACING_BACK) return true;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns a camera2 CaptureResult into metadata strings, each defaulting to "0" (focal length
     * "0/100") when its key is absent. A null result leaves every default in place and the result
     * field null.
     */
    public static class ProShotCaptureResult {

        public CaptureResult result;

        public String aperture = "0";
        public String iso = "0";
        public String shutter = "0";
        public String focalLen35mm = "0";
        public String focalLen = "0/100";
        public String flash = "0";

        public ProShotCaptureResult(CaptureResult result){

            if(result == null){
                return;
            }

            this.result = result;

            if(this.result.get(CaptureResult.LENS_APERTURE) != null){
                this.aperture = "" + this.result.get(CaptureResult.LENS_APERTURE);
            }

            if(this.result.get(CaptureResult.SENSOR_SENSITIVITY) != null){
                this.iso = "" + this.result.get(CaptureResult.SENSOR_SENSITIVITY);
            }

            if(this.result.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null){
                // Exposure time arrives in nanoseconds and is stored as seconds: 16,666,666 ns
                // becomes "0.016666666".
                this.shutter = "" + (double)this.result.get(CaptureResult.SENSOR_EXPOSURE_TIME) / 1000000000.0d;
            }

            // Taken from cameraProperties rather than the result, so cameraProperties must be set
            // whenever a non-null result is passed; it is filled even if the result lacks every
            // other key.
            this.focalLen35mm = "" + cameraProperties.lensFocalLength;

            if(this.result.get(CaptureResult.LENS_FOCAL_LENGTH) != null){
                // Focal length is kept in hundredths of a millimetre over 100, truncated: 4.25 mm
                // gives "425/100".
                this.focalLen = (int)(this.result.get(CaptureResult.LENS_FOCAL_LENGTH) * 100) + "/" + "100";
            }

            if(this.result.get(CaptureResult.FLASH_MODE) != null){
                this.flash = "" + this.result.get(CaptureResult.FLASH_MODE);
            }

        }

    }

    /**
     * Maps a stored integer onto the enum through each constant's getValue (0 off, 1 on, 2 auto, 3
     * torch).
     */
    public static FLASH_STATES getFlashStateFromValue(int flashStateValue){

        if(FLASH_STATES.FLASH_OFF.getValue() == flashStateValue){
            return FLASH_STATES.FLASH_OFF;
        } else if(FLASH_STATES.FLASH_AUTO.getValue() == flashStateValue){
            return FLASH_STATES.FLASH_AUTO;
        } else if(FLASH_STATES.FLASH_ON.getValue() == flashStateValue){
            return FLASH_STATES.FLASH_ON;
        } else if(FLASH_STATES.FLASH_TORCH.getValue() == flashStateValue){
            return FLASH_STATES.FLASH_TORCH;
        } else {
            return FLASH_STATES.FLASH_OFF;
        }

    }

    /**
     * Converts a stored ISO index into an ISO value: 0 returns 0 (auto), 1 returns the device
     * minimum, and higher indexes step up standardIsoRangeValues from the entry at or just below
     * that minimum. With a 64-3200 range the anchor is 50 (position 2), so index 2 gives 100 and
     * index 7 gives 1600; with 50-3200, index 9 would be 6400 and is clamped to 3200. Past the
     * table's end it returns 999999999.
     */
    public static int getIsoValueFromIndex(int isoIndex){
        int deviceMinIso = cameraProperties.isoRange.getLower();

        //Note: isoIndex 0 is auto, isoIndex 1 correlates with deviceMinIso
        if(isoIndex == 0){
            return standardIsoRangeValues[isoIndex];
        }
        if(isoIndex == 1){
            return deviceMinIso;
        }

        int closestPreciseIsoIndex = -1;
        // Stops at the first table value equal to the minimum, or steps back one from the first
        // larger value, so the anchor is the nearest standard value not above the device minimum.
        for(int i = 0; i < standardIsoRangeValues.length; i++){
            if(deviceMinIso == standardIsoRangeValues[i]){
                closestPreciseIsoIndex = i;
                break;
            } else if(deviceMinIso < standardIsoRangeValues[i]){
                closestPreciseIsoIndex = i - 1;
                break;
            }
        }

        int requestedIsoIndex = closestPreciseIsoIndex + (isoIndex - 1);

        if(requestedIsoIndex >= standardIsoRangeValues.length){
            return 999999999;
        }

        //Clamp to the device's max ISO
        if(standardIsoRangeValues[requestedIsoIndex] > cameraProperties.isoRange.getUpper()){
            return cameraProperties.isoRange.getUpper();
        }

        return standardIsoRangeValues[requestedIsoIndex];
    }

    /**
     * Converts a stored shutter index into nanoseconds: 0 gives 0 (auto), 1 gives the longest
     * exposure of shutterRangeExtended, and higher indexes step toward shorter times in
     * standardShutterRangeValues from the entry at or just above that longest exposure. Values
     * longer than shutterRange's upper bound are clamped to it, indexes past the table return -1,
     * and any exception, such as an unset cameraProperties, returns 0, which callers show as auto.
     */
    public static long getShutterValueFromIndex(int shutterIndex){
        try{
            // Holds the upper end of shutterRangeExtended, the longest exposure in that range, in
            // nanoseconds.
            long deviceMinShutterValueInNS = cameraProperties.shutterRangeExtended.getUpper();

            //Note: shutterIndex 0 is auto, shutterIndex 1 correlates with the device's longest shutter
            if(shutterIndex == 0){
                return 0;
            } else if(shutterIndex == 1){
                return deviceMinShutterValueInNS;
            }

            int closestPreciseShutterIndex = -1;
            // Walks the table from its shortest entry (1/32000) toward longer ones and stops at
            // the first entry at least as long as that exposure. With a 30 s maximum the walk
            // stops at 30/1 (position 2), so index 2 yields 15 s and index 3 yields 8 s; with a 32
            // s maximum the anchor is 45 s instead.
            for(int i = standardShutterRangeValues.length-1; i >= 0; i--){
                if(deviceMinShutterValueInNS == ((long)(standardShutterRangeValues[i].doubleValue() * 1000000000))
                        || deviceMinShutterValueInNS < ((long)(standardShutterRangeValues[i].doubleValue() * 1000000000))){
                    closestPreciseShutterIndex = i;
                    break;
                }
            }

            int requestedShutterIndex = closestPreciseShutterIndex + (shutterIndex - 1);

            if(requestedShutterIndex >= standardShutterRangeValues.length){
                return -1;
            }

            //Clamp to the device's max shutter value
            if(((long)(standardShutterRangeValues[requestedShutterIndex].doubleValue() * 1000000000) > ((long)cameraProperties.shutterRange.getUpper()))){
                // shutterRange, not shutterRangeExtended, bounds this clamp, so index 1 can return
                // a longer time than any higher index.
                return cameraProperties.shutterRange.getUpper();
            }

            return ((long)(standardShutterRangeValues[requestedShutterIndex].doubleValue() * 1000000000));
        } catch(Exception exception){}

        return 0;
    }

    /**
     * Returns a centred crop whose area is 1/zoom_ratio of the full rectangle at the same aspect
     * ratio: the algebra reduces both ratios to 1/sqrt(zoom_ratio). Example 4000x3000 with
     * zoom_ratio 4 gives a 2000x1500 crop at (1000, 750, 3000, 2250), and zoom_ratio 1 returns the
     * full size. Coordinates start at 0,0, so full_rect's own left and top are not added.
     */
    public static Rect makeZoomRect(Rect full_rect, float zoom_ratio) {
        float aspectRatio = (float)full_rect.width() / full_rect.height();

        float zoomed_h = (float)Math.sqrt(full_rect.width() * full_rect.height() * zoom_ratio / aspectRatio);

        //Calculate width/height ratios for a center aligned crop window
        float widthRatio = (full_rect.width() / (aspectRatio * zoomed_h));
        float heightRatio = (full_rect.height() / zoomed_h);

        float resultWidth = full_rect.width() * widthRatio;
        float resultHeight = full_rect.height() * heightRatio;

        //Then calculate a left, top, right and bottom position for the resulting center aligned crop
        return new Rect((int)((full_rect.width() - resultWidth) / 2f),
                (int)((full_rect.height() - resultHeight) / 2f),
                (int)((full_rect.width() - resultWidth) / 2f + resultWidth),
                (int)((full_rect.height() - resultHeight) / 2f + resultHeight));
    }

    /**
     * Reports whether a screen point hits a visible control: first among the direct children of
     * view, then among the direct children of the viewfinderUI container. Full-screen layers (main
     * container, viewfinder, its UI layer, the light-painting preview and the four aspect-ratio
     * borders) and, in the second pass, the grid, histogram, level and viewfinder-items overlays
     * are skipped. The first hit returns true, otherwise false.
     */
    public static boolean checkUITouch(View view, int screenX, int screenY){
        boolean didHandleClick = false;

        ArrayList<View> mainUI = getChildren(view);
        Rect rect = new Rect();
        for(View v : mainUI){
            if(v.getVisibility() != View.VISIBLE){
                continue;
            }

            if(v == view.findViewById(R.id.mainContainer) || v == view.findViewById(R.id.viewfinder) || v == view.findViewById(R.id.viewfinderUI) || v == view.findViewWithTag(CameraUIFragment.mLightPaintingPreviewTag)
                    || v == view.findViewById(R.id.aspectRatioBorderTop) || v == view.findViewById(R.id.aspectRatioBorderBottom)
                    || v == view.findViewById(R.id.aspectRatioBorderLeft) || v == view.findViewById(R.id.aspectRatioBorderRight)){
                continue;
            }

            // The same Rect instance is refilled with each view's global visible area before the
            // containment test.
            v.getGlobalVisibleRect(rect);
            if(rect.contains(screenX, screenY)){
                return true;
            }
        }

        //Also check the views inside the viewfinder UI
        mainUI = getChildren(view.findViewById(R.id.viewfinderUI));
        rect = new Rect();
        for(View v : mainUI){
            if(v.getVisibility() != View.VISIBLE){
                continue;
            }

            if(v == view.findViewById(R.id.gridView) || v == view.findViewById(R.id.histogramView) || v == view.findViewById(R.id.levelContainer) || v == view.findViewById(R.id.viewfinderItems)){
                continue;
            }

            v.getGlobalVisibleRect(rect);
            if(rect.contains(screenX, screenY)){
                return true;
            }
        }

        return didHandleClick;
    }

    /**
     * A layout without a uiButtons view yields false; otherwise only uiButtons' visible rectangle
     * decides, and a single point inside it is not enough.
     */
    public static boolean checkUITouchForCameraRoll(View view, int screenX, int screenY, Point otherTouchPoint){
        getChildren(view);

        Rect rect = new Rect();

        boolean didHandleClick = false;
        View uiButtons = view.findViewById(R.id.uiButtons);
        if(uiButtons != null){

            uiButtons.getGlobalVisibleRect(rect);

            //Both points have to be within the UI buttons
            if(rect.contains(screenX, screenY) && rect.contains(otherTouchPoint.x, otherTouchPoint.y)){
                didHandleClick = true;
            }

        }

        return didHandleClick;
    }

    /**
     * Posts the toast to the UI thread, so it can be called from camera or worker threads; a null
     * activity shows nothing.
     */
    public static void showToast(final String text, final Activity activity){
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                public void run() { Toast.makeText(activity, text, Toast.LENGTH_SHORT).show(); }
            });
        }
    }

    /**
     * Blurs a copy of the bitmap with RenderScript's intrinsic blur and returns it, leaving the
     * input unchanged. It returns null for a null RenderScript or bitmap, or when the input
     * allocation cannot be made. The blur element is U8_4, so the bitmap needs four 8-bit channels
     * such as ARGB_8888, and setRadius accepts radii above 0 up to 25.
     */
    public static Bitmap blurBitmap(RenderScript rs, Bitmap imageToBeBlurred, float blurRadiusValue, Context context){
        if(rs == null || imageToBeBlurred == null){
            return null;
        }

        Allocation inputAllocation;
        try{
            inputAllocation = Allocation.createFromBitmap(rs, imageToBeBlurred);
        } catch (Exception e){
            return null;
        }
        Type type = inputAllocation.getType();
        // The output allocation reuses the input's Type, so it has the same size and element.
        Allocation outputAllocation = Allocation.createTyped(rs, type);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptIntrinsicBlur.setRadius(blurRadiusValue);
        scriptIntrinsicBlur.setInput(inputAllocation);
        scriptIntrinsicBlur.forEach(outputAllocation);

        // The mutable copy receives the blurred pixels; the copy has to finish before the
        // allocations are destroyed below.
        Bitmap blurredBitmap = imageToBeBlurred.copy(imageToBeBlurred.getConfig(), true);
        outputAllocation.copyTo(blurredBitmap);

        inputAllocation.destroy();
        outputAllocation.destroy();
        scriptIntrinsicBlur.destroy();
        // The Type is destroyed explicitly only below API 23, and a failure there is just printed.
        if(Build.VERSION.SDK_INT < 23){
            try{
                type.destroy();
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        return blurredBitmap;
    }

    /**
     * After delay milliseconds, finds the ImageView tagged BLUR_VIEW_TAG under view, shows
     * blurredBitmap in it and sets its alpha to 1 - progress (progress 0.25 gives 0.75); nothing
     * happens if no such view exists. Several calls with rising delays and progress values step a
     * fade-out.
     */
    public static void blurViewAnimationHackHelper(final View view, final Bitmap blurredBitmap, final int delay, final float progress){
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView preCaptureViewToFadeOut = (ImageView)view.findViewWithTag("BLUR_VIEW_TAG");
                if(preCaptureViewToFadeOut != null){
                    preCaptureViewToFadeOut.setImageBitmap(blurredBitmap);
                    preCaptureViewToFadeOut.setAlpha(1 - progress);
                }
            }}
            , delay);
    }

    /**
     * Shorthand that also restyles inner images.
     */
    public static void onScreenButton_setState(View button, Context context, BUTTON_STATE state, boolean convertInnerBitmapsWithSetOrUnsetFilter){
        onScreenButton_setState(button, context, state, convertInnerBitmapsWithSetOrUnsetFilter, false);
    }

    /**
     * Restyles a button for a state: UNSET gets the unselected background, textStyle1 and
     * Globals.primaryColor tints, and every other BUTTON_STATE value gets the selected background,
     * textStyle2 and Globals.secondaryColor. The background must already be a GradientDrawable,
     * because its shape decides between circular and rectangular replacements; a null background
     * returns early and other drawable types fail the cast.
     */
    public static void onScreenButton_setState(View button, Context context, BUTTON_STATE state, boolean convertInnerBitmapsWithSetOrUnsetFilter, boolean skipChangingColorOfInnerImages){
        if(context == null){
            return;
        }

        GradientDrawable existingElement = (GradientDrawable)button.getBackground();
        if(existingElement == null) return;

        // Replaces any existing touch listener on each call; the press dims to 0.5 alpha over 100
        // ms and back, and returning false lets normal click handling still run.
        button.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.clearAnimation();
                v.animate().alpha(0.5f).setDuration(100).setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1f).setDuration(100).setInterpolator(new AccelerateInterpolator()).start();
                    }
                }).start();
            }
            return false;
        });

        if(state == BUTTON_STATE.UNSET){
            //Apply background
            if(existingElement.getShape() == GradientDrawable.OVAL){ //circular shape button
                button.setBackground(getOnScreenButtonCircularUnSelectedDrawable(context, Globals.outlineColor));
            } else { //standard rectangular button
                button.setBackground(getOnScreenButtonRectangularUnSelectedDrawable(context, Globals.outlineColor));
            }

            if(button instanceof TextView){
                ((TextView) button).setTextAppearance(R.style.textStyle1);
            }

            if(button instanceof ImageView && !skipChangingColorOfInnerImages){
                ((ImageView) button).setColorFilter(Globals.primaryColor);
            }

            // Only two levels below the button are visited; deeper image or text views keep their
            // old styling.
            if(button instanceof ViewGroup){
                ViewGroup v = (ViewGroup) button;
                for (int i = 0; i < v.getChildCount(); i++) {
                    View innerView = v.getChildAt(i);
                    if(innerView instanceof ImageView && !skipChangingColorOfInnerImages){
                        ((ImageView)(innerView)).setColorFilter(Globals.primaryColor);
                    } else if(innerView instanceof TextView){
                        ((TextView) innerView).setTextAppearance(R.style.textStyle1);
                    } else if(innerView instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup)(innerView);
                        for(int j=0; j < viewGroup.getChildCount(); j++){
                            View viewGroupInnerView = viewGroup.getChildAt(j);
                            if(viewGroupInnerView instanceof ImageView && !skipChangingColorOfInnerImages){
                                ((ImageView)(viewGroupInnerView)).setColorFilter(Globals.primaryColor);
                            } else if(viewGroupInnerView instanceof TextView){
                                ((TextView) viewGroupInnerView).setTextAppearance(R.style.textStyle1);
                            }
                        }
                    }
                }
            }
        } else {
            //Apply background
            if(existingElement.getShape() == GradientDrawable.OVAL){ //circular shape button
                button.setBackground(getOnScreenButtonCircularSelectedDrawable(context));
            } else { //standard rectangular button
                button.setBackground(getOnScreenButtonRectangularSelectedDrawable(context));
            }

            if(button instanceof TextView){
                ((TextView) button).setTextAppearance(R.style.textStyle2);
            }

            if(button instanceof ImageView && !skipChangingColorOfInnerImages){
                ((ImageView) button).setColorFilter(Globals.secondaryColor);
            }

            if(button instanceof ViewGroup){
                ViewGroup v = (ViewGroup) button;
                for (int i = 0; i < v.getChildCount(); i++) {
                    View innerView = v.getChildAt(i);
                    if(innerView instanceof ImageView && !skipChangingColorOfInnerImages){
                        ((ImageView)(innerView)).setColorFilter(Globals.secondaryColor);
                    } else if(innerView instanceof TextView){
                        ((TextView) innerView).setTextAppearance(R.style.textStyle2);
                    } else if(innerView instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup)(innerView);
                        for(int j=0; j < viewGroup.getChildCount(); j++){
                            View viewGroupInnerView = viewGroup.getChildAt(j);
                            if(viewGroupInnerView instanceof ImageView && !skipChangingColorOfInnerImages){
                                ((ImageView)(viewGroupInnerView)).setColorFilter(Globals.secondaryColor);
                            } else if(viewGroupInnerView instanceof TextView){
                                ((TextView) viewGroupInnerView).setTextAppearance(R.style.textStyle2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Selected backgrounds fill the resource shape with Globals.accentColor.
     */
    private static Drawable getOnScreenButtonCircularSelectedDrawable(Context context){
        GradientDrawable outerdrawable = (GradientDrawable)context.getDrawable(R.drawable.onscreen_button_circle_selected);
        outerdrawable.setColor(Globals.accentColor);
        return outerdrawable;
    }

    /**
     * Fills with Globals.backgroundBlackColor and strokes 1.25 dp in
     * Globals.circleButtonOutlineColor.
     */
    private static Drawable getOnScreenButtonCircularUnSelectedDrawable(Context context, int outlineColor){
        GradientDrawable outerdrawable = (GradientDrawable)context.getDrawable(R.drawable.onscreen_button_circle2);
        outerdrawable.setColor(Globals.backgroundBlackColor);
        outerdrawable.setStroke((int)(Globals.oneDP * 1.25), Globals.circleButtonOutlineColor);
        return outerdrawable;
    }

    private static Drawable getOnScreenButtonRectangularSelectedDrawable(Context context){
        GradientDrawable outerdrawable = (GradientDrawable)context.getDrawable(R.drawable.onscreen_button_selected);
        outerdrawable.setColor(Globals.accentColor);
        return outerdrawable;
    }

    /**
     * Strokes Globals.buttonStrokeWidth dp in the given outline colour over the black background
     * colour.
     */
    private static Drawable getOnScreenButtonRectangularUnSelectedDrawable(Context context, int outlineColor){
        GradientDrawable outerdrawable = (GradientDrawable)context.getDrawable(R.drawable.onscreenbutton);
        outerdrawable.setColor(Globals.backgroundBlackColor);
        outerdrawable.setStroke((int)(Globals.oneDP * Globals.buttonStrokeWidth), outlineColor);
        return outerdrawable;
    }

    /**
     * Same construction as the unselected rectangular drawable; ProShotDialog uses it with the
     * accent colour as its framed window background.
     */
    private static Drawable getOnScreenButtonRectangularUnSelectedThemedOutlineDrawable(Context context, int outlineColor){
        GradientDrawable outerdrawable = (GradientDrawable)context.getDrawable(R.drawable.onscreenbutton);
        outerdrawable.setColor(Globals.backgroundBlackColor);
        outerdrawable.setStroke((int)(Globals.oneDP * Globals.buttonStrokeWidth), outlineColor);
        return outerdrawable;
    }


    /**
     * Saves a YUV_420_888 camera Image as a JPEG: repacks it to NV21, compresses the full frame at
     * quality 100, writes it to outputDirectory under a yyyy_MM_dd_HH_mm_ss.jpg name, and asks the
     * media scanner to index it. Two frames saved within the same second share a name, so the
     * later one replaces the earlier. Errors are printed, not thrown, and the Image is closed in
     * every case.
     */
    public static void processYUVImage(Image imageAccessibleOnlyInThisCallBack, Context context, File outputDirectory){

        try{
            YuvImage yuvImage = new YuvImage(yuv420888ToNv21(imageAccessibleOnlyInThisCallBack), ImageFormat.NV21, imageAccessibleOnlyInThisCallBack.getWidth(), imageAccessibleOnlyInThisCallBack.getHeight(), null);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // YuvImage takes NV21, hence the repacking above; the Rect covers the whole frame.
            yuvImage.compressToJpeg(new Rect(0, 0, imageAccessibleOnlyInThisCallBack.getWidth(), imageAccessibleOnlyInThisCallBack.getHeight()), 100, byteArrayOutputStream);
            final byte[] jpegBytes = byteArrayOutputStream.toByteArray();

            Calendar c = Calendar.getInstance();
            String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(c.getTime());
            String filename = date + ".jpg";

            File fileOut = new File(outputDirectory, filename);

            FileOutputStream fileOutputStream = null;

            try {

                fileOutputStream = new FileOutputStream(fileOut);
                fileOutputStream.write(jpegBytes);
                String scanFileName = fileOut.getAbsolutePath();
                if(scanFileName != null) {
                    // Once the scanner has indexed the file, a change notification for its file
                    // Uri is sent so observers refresh.
                    MediaScannerConnection.scanFile(context, new String[] { scanFileName }, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(final String path, Uri uri) {
                            context.getContentResolver().notifyChange(Uri.fromFile(fileOut), null);
                        }
                    });
                }

            } catch(IOException e){
                e.printStackTrace();
            } finally {
                if(fileOutputStream != null){
                    try{
                        fileOutputStream.close();
                    } catch(IOException e){
                        e.printStackTrace();
                    }
                }
            }

        } catch(Exception e){
            e.printStackTrace();
        } finally {
            // Closing returns the Image's buffer to its producer; an ImageReader stops delivering
            // once maxImages images are held open.
            imageAccessibleOnlyInThisCallBack.close(); //Needs to be called...
        }

    }

    /**
     * Repacks the three planes into NV21: the full-resolution Y plane first, then V and U bytes
     * interleaved at half resolution, giving width*height*3/2 bytes (460,800 for 640x480). Row
     * strides may include padding, so Y rows are copied one at a time from row * rowStride.
     */
    private static byte[] yuv420888ToNv21(Image image){
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();

        ByteBuffer yBuffer = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int pos = 0;
        for(int row = 0; row < height; row++){
            yBuffer.position(row * yRowStride);
            yBuffer.get(nv21, pos, width);
            pos += width;
        }

        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        // Chroma is read with the U plane's row and pixel strides for both planes, so the V plane
        // has to share that layout.
        int uvPixelStride = planes[1].getPixelStride();
        for(int row = 0; row < height / 2; row++){
            for(int col = 0; col < width / 2; col++){
                int index = row * uvRowStride + col * uvPixelStride;
                // NV21 puts V before U in each pair.
                nv21[pos++] = vBuffer.get(index);
                nv21[pos++] = uBuffer.get(index);
            }
        }
        return nv21;
    }

    /**
     * Label for Globals.currentCameraMode, using the same 0 to 4 numbering as
     * getCameraModeSettings; unknown modes give an empty string.
     */
    public static String getCameraModeLabel(){
        String cameraModeName = "";
        switch(Globals.currentCameraMode){
            case 0:
                cameraModeName = "Auto";
                break;

            case 1:
                cameraModeName = "Program";
                break;

            case 2:
                cameraModeName = "Manual";
                break;

            case 3:
                cameraModeName = "C1";
                break;

            case 4:
                cameraModeName = "C2";
                break;
        }
        return cameraModeName;
    }

    /**
     * A negative argument means the current drive mode; the numbering matches checks elsewhere in
     * this class, where 2 is slomo and 4 timelapse, as in getVideoFPS and getVideoBitrate.
     */
    public static String getDriveModeLabel(int driveMode){

        if(driveMode < 0){
            driveMode = Globals.currentDriveMode;
        }

        String driveModeName = "";
        switch(driveMode){

            case 0:
                driveModeName = "Photo";
                break;

            case 1:
                driveModeName = "Video";
                break;

            case 2:
                driveModeName = "Slomo";
                break;

            case 3:
                driveModeName = "Light Painting";
                break;

            case 4:
                driveModeName = "Timelapse";
                break;
        }
        return driveModeName;
    }

    public static int getTimerLengthForIndex(){

        int timerDelay = 0;
        // The stored index maps to 0, 1, 3, 7, 10 or 15 seconds; unknown indexes give 0, the same
        // as off.
        int timerIndex = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMER_INDEX");

        switch(timerIndex){
            case 0: //off
                timerDelay = 0;
                break;

            case 1:
                timerDelay = 1;
                break;

            case 2:
                timerDelay = 3;
                break;

            case 3:
                timerDelay = 7;
                break;

            case 4:
                timerDelay = 10;
                break;

            case 5:
                timerDelay = 15;
                break;
        }

        return timerDelay;
    }

    /**
     * Ascending ISO steps with 0 at position 0 standing for auto; getIsoValueFromIndex finds the
     * device minimum here and steps upward.
     */
    public static final int[] standardIsoRangeValues = {0, 25, 50, 100, 160, 200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200};

    /**
     * Shutter steps from 60 s down to 1/32000 s, longest first; getShutterValueFromIndex converts
     * each to nanoseconds with doubleValue() * 1e9, so 1/250 becomes 4,000,000.
     */
    public static final Rational[] standardShutterRangeValues = {new Rational(60, 1), new Rational(45, 1) , new Rational(30, 1), new Rational(15, 1), new Rational(8, 1), new Rational(4, 1), new Rational(2, 1), new Rational(1, 1),
            new Rational(1, 2), new Rational(1, 4), new Rational(1, 8), new Rational(1, 10), new Rational(1, 12), new Rational(1, 15), new Rational(1, 20), new Rational(1, 24), new Rational(1, 25), new Rational(1, 30), new Rational(1, 48), new Rational(1, 50),
            new Rational(1, 60), new Rational(1, 80), new Rational(1, 90), new Rational(1, 100), new Rational(1, 120), new Rational(1, 125), new Rational(1, 160), new Rational(1, 200), new Rational(1, 240), new Rational(1, 250), new Rational(1, 320), new Rational(1, 500),
            new Rational(1, 1000), new Rational(1, 2000), new Rational(1, 4000), new Rational(1, 8000), new Rational(1, 16000), new Rational(1, 32000)};

    /**
     * Front-facing cameras report false before the capability list is read; any other camera
     * reports whether its capabilities include the RAW constant.
     */
    public static boolean supportsRAW(CameraCharacteristics cameraCharacteristics){

        int[] availableCapabilitiesList = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);

        boolean capabilitySupported = false;

        int logicalLensFacingBack = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        boolean isFrontCamera = (logicalLensFacingBack == CameraCharacteristics.LENS_FACING_FRONT);

        if(isFrontCamera) return false; //RAW only supported on rear camera

        for(int i = 0; i < availableCapabilitiesList.length; i++){
            if(availableCapabilitiesList[i] == 3){ //REQUEST_AVAILABLE_CAPABILITIES_RAW
                capabilitySupported = true;
                break;
            }
        }

        return capabilitySupported;
    }

    /**
     * Inclusive on both ends: randInt(1, 6) calls nextInt(6) and adds 1, giving 1 to 6. A new
     * Random is made on every call, and max must not be below min, since nextInt rejects a bound
     * of 0 or less.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        // nextInt is normally exclusive of the top value,

        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Decides whether getOutputSizes ignores high-resolution output sizes: true when Build.MODEL
     * matches an entry of Globals.highResOutputCheckExceptionsList ignoring case, otherwise true
     * when isOnePlus() matches and isOnOnePlusWhitelist() does not.
     */
    public static boolean isDeviceOnDontUseHighResHackList(){
        String deviceCombo = Build.MODEL.toUpperCase();

        return (
                Arrays.stream(Globals.highResOutputCheckExceptionsList).anyMatch(s -> s.toUpperCase().equals(deviceCombo))
                ) ? true : (isOnePlus() && !isOnOnePlusWhitelist());
    }

    /**
     * Matches the uppercased "MANUFACTURER MODEL" string exactly against each uppercased entry, so
     * entries must hold both parts separated by one space.
     */
    public static boolean isDeviceOnDontUseViewfinderProcessingForVideoHackList(){
        String deviceCombo = (Build.MANUFACTURER + " " + Build.MODEL).toUpperCase();

        return (
                Arrays.stream(Globals.disableViewfinderProcessingForVideoExceptionsList).anyMatch(s -> s.toUpperCase().equals(deviceCombo))
        ) ? true : false;
    }

    /**
     * Looks for any of five spellings in the uppercased manufacturer-and-model string, so a match
     * in either part counts.
     */
    public static boolean isOnePlus(){
        String deviceCombo = Build.MANUFACTURER + " " + Build.MODEL;
        return deviceCombo.toUpperCase().contains("ONEPLUS")
                || deviceCombo.toUpperCase().contains("ONE PLUS")
                || deviceCombo.toUpperCase().contains("ONE-PLUS")
                || deviceCombo.toUpperCase().contains("ONE_PLUS")
                || deviceCombo.toUpperCase().contains("ONE+");
    }

    /**
     * This check is case-sensitive and looks for one exact manufacturer-and-model substring,
     * unlike the uppercase checks around it.
     */
    private static boolean isOnOnePlusWhitelist(){
        String deviceCombo = Build.MANUFACTURER + " " + Build.MODEL;
        return deviceCombo.contains("OnePlus ONEPLUS A6003");
    }

    public static boolean isSamsung(){
        String deviceCombo = Build.MANUFACTURER + " " + Build.MODEL;
        return deviceCombo.toUpperCase().contains("SAMSUNG");
    }

    public static boolean isSamsungS6(){
        String deviceCombo = Build.MANUFACTURER + " " + Build.MODEL;
        return deviceCombo.toUpperCase().contains("SAMSUNG") && deviceCombo.toUpperCase().contains("SM-G92");
    }

    public static boolean isSamsungS7(){
        String deviceCombo = Build.MANUFACTURER + " " + Build.MODEL;
        return deviceCombo.toUpperCase().contains("SAMSUNG") && deviceCombo.toUpperCase().contains("SM-G93");
    }

    public static boolean useFlashHack(){
        return Utils.isSamsungS6();
    }

    //Maps the camera sensor rotation and the exif rotation to a bitmap rotation matrix, or null if no rotation is needed
    public static Matrix getBitmapRotationMatrix(int nativeCameraSensorRotation, int exifBitmapRotation, boolean isFrontCamera){
        // Cases are tried in order: sensor 90 with EXIF 1 rotates 90; sensor 90 or 270 with EXIF 8
        // rotates 180 only for a front camera at 270, otherwise an identity matrix is still
        // returned; a rear camera at 270 with EXIF 0 rotates 180; sensor 270 with EXIF 1 rotates
        // -90. Any other pair returns null. getBitmapRotationValue differs: it gives 180 for every
        // EXIF 8 case and has no EXIF 0 case.
        Matrix bitmapRotationMatrix = null;

        if (nativeCameraSensorRotation == 90 && exifBitmapRotation == 1){
            bitmapRotationMatrix = new Matrix();
            bitmapRotationMatrix.postRotate(90);
        } else if ((nativeCameraSensorRotation == 270 || nativeCameraSensorRotation == 90) && exifBitmapRotation == 8) {
            bitmapRotationMatrix = new Matrix();
            bitmapRotationMatrix.postRotate(nativeCameraSensorRotation == 270 && isFrontCamera ? 180 : 0);
        } else if (nativeCameraSensorRotation == 270 && exifBitmapRotation == 0 && !isFrontCamera){
            bitmapRotationMatrix = new Matrix();
            bitmapRotationMatrix.postRotate(180);
        } else if (nativeCameraSensorRotation == 270 && exifBitmapRotation == 1){
            bitmapRotationMatrix = new Matrix();
            bitmapRotationMatrix.postRotate(-90);
        }


        return bitmapRotationMatrix;
    }

    /**
     * Returns the first fixed range (lower == upper) whose value reaches currentFps, in array
     * order rather than the closest. With [15,30], [30,30], [60,60]: 30 fps gives [30,30], 24 fps
     * also gives [30,30], and 60 fps gives [60,60]. Without such a range getHighestFpsRange
     * decides.
     */
    public static Range<Integer> getAppropriateFpsRange(Range<Integer>[] availableFPSRanges, int currentFps){

        //Prefer a fixed range that reaches the requested fps
        for(Range<Integer> range : availableFPSRanges){
            int lower = range.getLower();

            int upper = range.getUpper();
            if(upper >= currentFps && lower == upper){
                return range;
            }
        }

        return getHighestFpsRange(availableFPSRanges, currentFps);
    }

    private static Range<Integer> getHighestFpsRange(Range<Integer>[] availableFPSRanges, int currentFps){

        // Starts from the first range, so the array must not be empty.
        Range<Integer> compositeRange = Range.create(availableFPSRanges[0].getLower(), availableFPSRanges[0].getUpper());

        boolean modifiedCompositeRange = false;
        ArrayList<Range<Integer>> choices = new ArrayList<>();

        //Gather the ranges that reach the requested fps
        for(Range<Integer> option : availableFPSRanges){
            if(option.getUpper() >= currentFps){
                choices.add(option);
            }
        }

        int lowestMinRange = 9999;
        int lowestMaxRange = 9999;
        if(choices.size() > 0){
            for(Range<Integer> option : choices){
                // A candidate replaces the pick only when both its bounds are at or below the
                // current pick's, so the result depends on array order. At 30 fps with [15,30],
                // [7,30], [24,60]: [15,30] is taken, then [7,30], and [24,60] is skipped for its
                // higher lower bound.
                if(option.getLower() <= lowestMinRange && option.getUpper() <= lowestMaxRange){
                    lowestMinRange = option.getLower();
                    lowestMaxRange = option.getUpper();
                    modifiedCompositeRange = true;
                    compositeRange = Range.create(lowestMinRange, option.getUpper());
                }
            }
        }

        // Example at 120 fps with [15,30], [30,60], [15,60], where nothing reaches 120: the first
        // pass moves to [30,60], the highest upper bound, and the second lowers the bound to
        // [15,60].
        if(!modifiedCompositeRange){
            //Try to extend to the top range instead...
            for(Range<Integer> option : availableFPSRanges){
                 if(option.getUpper() > compositeRange.getUpper()){
                     compositeRange = Range.create(option.getLower(), option.getUpper());
                 }
            }

            //Try a lower bound from ranges with the same upper bound
            for(Range<Integer> option : availableFPSRanges){
                if(option.getUpper() == compositeRange.getUpper() && option.getLower() < compositeRange.getLower()){
                    compositeRange = Range.create(option.getLower(), compositeRange.getUpper());
                }
            }
        }

        return compositeRange;
    }

    //Slow option to load and scale, resulting bitmap always needs recycled/disposed
    public static Bitmap grabScaledImageThumbnail(String filePath, boolean excuseNonSquareAspectRatios, int exifRotation){
        // Decodes an image file near a pixel budget, 4,000,000 pixels when
        // excuseNonSquareAspectRatios is set and 100,000 otherwise, then rotates it for EXIF. It
        // returns null when the file does not exist or decoding fails.
        File imageFile = new File(filePath);
        Bitmap bitmap = null;
        if(imageFile.exists()){
            BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
            tmpOptions.inJustDecodeBounds = true;
            tmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            tmpOptions.inPremultiplied = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), tmpOptions);
            int desiredSquarePixels = excuseNonSquareAspectRatios ? 4000000 : 100000;
            int inSampleSize = 1;
            try{
                //Find the first sample size that brings the pixel count within 80% of the target
                while(tmpOptions.outWidth * tmpOptions.outHeight * (1.0 / Math.pow(inSampleSize, 2)) > 0.8 * desiredSquarePixels){
                    // Example 4000x3000 with a 100,000 budget: n=12 leaves 83,333 pixels, still
                    // above 80,000, and n=13 leaves 71,006, so the loop stops at 13. n grows by
                    // one, not by powers of two.
                    inSampleSize++;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPremultiplied = true;

                if(inSampleSize > 1){
                    // Steps back one so the decode stays above the budget; the decoder rounds
                    // inSampleSize down to a power of two, so 12 decodes at 1/8, giving 500x375 =
                    // 187,500 pixels in the example above.
                    inSampleSize--;
                    options.inSampleSize = inSampleSize;
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

                    //Let's make it smaller...
                    int originalBitmapHeight = bitmap.getHeight();
                    int originalBitmapWidth = bitmap.getWidth();
                    // Non-square mode always rescales to the budget; otherwise only decodes of
                    // three times the budget or more are rescaled, so the 187,500-pixel example
                    // stays as decoded. With a 4,000,000 budget, a 4000x3000 image gives n=2,
                    // steps back to 1, decodes in full and scales to sqrt(4,000,000 / 1.333) =
                    // 1732 rows by 2309 columns.
                    if(excuseNonSquareAspectRatios || (originalBitmapHeight * originalBitmapWidth) >= desiredSquarePixels * 3){
                        double normalizedHeight = Math.sqrt(desiredSquarePixels / ((double)originalBitmapWidth / originalBitmapHeight));
                        double normalizedWidth = normalizedHeight / originalBitmapHeight * originalBitmapWidth;
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int)normalizedWidth, (int)normalizedHeight, true);
                    }

                } else {
                    // When n never grew past 1, the file is decoded at full size with no rescale.
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                }

            } catch(Exception ignored){
                Log.d("ERROR", "Decode bitmap error");
            }


        } else {
            Log.d("ERROR","couldn't find / parse image (but it's ok?)");
        }

        // Rotation runs after scaling, so it works on the smaller bitmap.
        if(exifRotation != 0 && bitmap != null){
            bitmap = Utils.updateImageFromExifRotation(bitmap, exifRotation);
        }

        return bitmap;
    }

    /**
     * Scales the real focal length by the ratio of the full-frame diagonal to the sensor diagonal
     * and rounds. Example: a 6.17x4.55 mm sensor has a 7.67 mm diagonal, a factor of 5.64, so 4.38
     * mm becomes 25.
     */
    public static int focalLengthTo35mm(float focalLength, SizeF physicalSensorSizeInMM){
        //43.266 mm is the diagonal of a 35mm full frame sensor
        return Math.round(43.266f / (float)Math.sqrt(physicalSensorSizeInMM.getWidth() * physicalSensorSizeInMM.getWidth() + physicalSensorSizeInMM.getHeight() * physicalSensorSizeInMM.getHeight()) * focalLength);
    }

    public static boolean isHighSpeedVideoSelected(CameraCharacteristics chars){
        // High speed means above 60 fps, or above 30 fps when no AE target range reaches the
        // selected rate. So 60 fps with an AE range up to 60 is standard video, 60 fps without one
        // counts as high speed, and 120 fps always does.
        int maxStandardFps = shouldUseConstrainedSessionInsteadOfVideo(chars) ? 30 : 60;
        return getVideoFPS() > maxStandardFps;
    }

    //True when 30-60 fps is selected but no AE target fps range reaches it
    public static boolean shouldUseConstrainedSessionInsteadOfVideo(CameraCharacteristics chars){
        // Outside 31 to 60 fps, or with no characteristics or no ranges, the answer is false.
        int videoFPS = getVideoFPS();
        boolean fpsSupported = false;
        if(videoFPS > 30 && videoFPS <= 60 && chars != null
                && chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES) != null){
            Range<Integer>[] fpsRanges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            for(int i = 0; i < fpsRanges.length; i++){
                if(fpsRanges[i].getUpper() >= videoFPS){
                    fpsSupported = true;
                    break;
                }
            }
            return !fpsSupported;
        }
        return false;
    }


    /**
     * Per-lens data that getCompatibleLensIds uses for filtering: focalLen is the 35 mm-equivalent
     * value from focalLengthTo35mm, maxJPEGSize the largest output size for the requested format,
     * and parentId the logical multi-camera id found for the list, empty when none.
     */
    public static class LensInfo {
        public String id;
        public String parentId;
        public int focalLen;
        public float aperture;
        public Size maxJPEGSize;
        public boolean isPartOfLogicalMultiCam;
        public boolean isForDepthCapture;

        public boolean isMainCameraInLogicalMultiCam(){
            return id == parentId;
        }

        public LensInfo(String id, String parentId, int focalLen, float aperture, Size maxJPEGSize, boolean isPartOfLogicalMultiCam, boolean isForDepthCapture){
            this.id = id; this.parentId = parentId;
            this.focalLen = focalLen; this.aperture = aperture; this.maxJPEGSize = maxJPEGSize; this.isPartOfLogicalMultiCam = isPartOfLogicalMultiCam; this.isForDepthCapture = isForDepthCapture;
        }
    }

    //Convert gps decimal to degrees/minutes/seconds rational
    public static class GPS {
        /**
         * Shared buffer reused by convert; convert is synchronized on the GPS class, so concurrent
         * calls cannot interleave their appends.
         */
        private static final StringBuilder sb = new StringBuilder(20);
        /**
         * returns ref for latitude which is S or N.
         * @param latitude
         * @return S or N
         */
        public static String latitudeRef(double latitude) {
            // Zero counts as north.
            return latitude<0.0d?"S":"N";
        }
        /**
         * returns ref for longitude which is W or E.
         * @param longitude
         * @return W or E
         */
        public static String longitudeRef(double longitude) {
            // Zero counts as east.
            return longitude<0.0d?"W":"E";
        }
        /**
         * convert latitude into DMS (degree minute second) format. For instance<br/>
         * -79.948862 becomes<br/>
         *  79/1,56/1,55903/1000<br/>
         * It works for latitude and longitude<br/>
         * @param latitude could be longitude.
         * @return
         */
        synchronized public static String convert(double latitude) {
            // The sign is dropped here, so the hemisphere has to come from latitudeRef or
            // longitudeRef; seconds are kept to thousandths and truncated, not rounded.
            latitude = Math.abs(latitude);
            int degree = (int) latitude;
            latitude *= 60;
            latitude -= (degree * 60.0d);
            int minute = (int) latitude;
            latitude *= 60;
            latitude -= (minute * 60.0d);
            int second = (int) (latitude*1000.0d);

            sb.setLength(0);
            sb.append(degree);
            sb.append("/1,");
            sb.append(minute);
            sb.append("/1,");
            sb.append(second);
            sb.append("/1000");
            return sb.toString();
        }
    }

    /**
     * Linear scan over the whole array, returning at the first match.
     */
    public static boolean arrayContains(final int[] haystack, final int needle) {
        if (haystack == null) return false; // no array can contain needle
        for (final int value : haystack) {
            if (value == needle) return true;
        }
        return false;
    }

    //Returns the first logical multi camera id that has physical cameras, or ""
    public static String getMainLogicalCameraId(CameraManager cameraManager, ArrayList<String> cameraIdList){

        // Only ids in the given list are checked, in list order; a CameraAccessException ends the
        // search and also returns an empty string, the same as finding none.
        try {
            for (final String cameraId : cameraIdList) {
                final CameraCharacteristics chars = cameraManager.getCameraCharacteristics(cameraId);
                if (chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) != null) {
                    int[] availableCapabilities = chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                    if(arrayContains(availableCapabilities, CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA)){
                        if(chars.getPhysicalCameraIds().size() > 0){
                            return cameraId;
                        }
                    }
                }
            }
        } catch(CameraAccessException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * On API 30+, adds the physical cameras behind each logical multi-camera. A physical camera
     * whose 35 mm focal length differs from the logical one by less than 2 is removed and
     * remembered as hidden, unless disableHide is set.
     */
    public static ArrayList<String> getAllCameraIds(final CameraManager cameraManager, final boolean disableHide){
        // Starts from getCameraIdList, or an empty list if that throws. Any exception while
        // examining one id is swallowed and the scan moves on to the next id.
        String[] cameraIdList = new String[0];
        try{
            cameraIdList = cameraManager.getCameraIdList();
        } catch(Exception e){}

        ArrayList<String> cameraIdArray = new ArrayList<>();
        for(String i : cameraIdList){
            cameraIdArray.add(i);
        }

        ArrayList<String> physicalIds = new ArrayList<String>();
        ArrayList<String> hidden = new ArrayList<String>();

        if(Build.VERSION.SDK_INT >= 30){
            for(String id : cameraIdList){

                try {

                    final CameraCharacteristics chars = cameraManager.getCameraCharacteristics(id);

                    if(chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) == null){
                        continue;
                    }

                    int[] availableCapabilities = chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                    if(!Utils.arrayContains(availableCapabilities, CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA)){
                        continue;
                    }

                    int focalLen = Utils.getFocalLengthFrom(chars);

                    for(String physicalCamId : chars.getPhysicalCameraIds()){
                        physicalIds.add(physicalCamId);

                        final CameraCharacteristics physicalCamChars = cameraManager.getCameraCharacteristics(physicalCamId);
                        // Example: a logical camera at 26 mm with physical cameras at 27 mm and 13
                        // mm hides the 27 mm one, since 24 < 27 < 28, and adds the 13 mm one
                        // unless it is already listed.
                        int focalLenPhysical = Utils.getFocalLengthFrom(physicalCamChars);

                        //Hide physical cameras whose focal length matches the logical camera
                        if(!disableHide && focalLen + 2 > focalLenPhysical && focalLen - 2 < focalLenPhysical){
                            cameraIdArray.remove(physicalCamId);
                            hidden.add(physicalCamId);
                        } else {
                            if(!cameraIdArray.contains(physicalCamId)){
                                cameraIdArray.add(physicalCamId);
                            }
                        }

                    }

                } catch (Exception e){}
            }
        }

        //Try ids 0 to 99 directly
        if(Globals.userPrefs.getUserPrefsBoolean("USE_FULL_LENS_LIST_HACK")){
            ArrayList<String> bruteForceCameraCharsTryArrayList = new ArrayList<>();

            for(int i=0; i<100; i++){
                bruteForceCameraCharsTryArrayList.add("" + i);
            }

            for(String brute : bruteForceCameraCharsTryArrayList){
                try {

                    final CameraCharacteristics chars = cameraManager.getCameraCharacteristics(brute);
                    // A probed id is added only if it is not already listed and was neither
                    // gathered as a physical id nor hidden, so the hide rule above still holds for
                    // probed ids.
                    if(chars != null && !cameraIdArray.contains(brute) && !physicalIds.contains(brute) && !hidden.contains(brute)){
                        cameraIdArray.add(brute);
                    }

                } catch (Exception e){}
            }

        }

        return cameraIdArray;
    }

    /**
     * Builds the lens list for the preferred side in three passes: keep ids from getAllCameraIds
     * facing Globals.preferredCameraSide whose stream map supports filterByAllowedType; describe
     * each as a LensInfo and drop those without focal lengths or with too small an output; then
     * keep one lens per 35 mm focal length, preferring the larger output. keepLowQualityDuplicates
     * is also passed to getAllCameraIds as disableHide, so it keeps near-duplicate physical
     * cameras there as well.
     */
    public static ArrayList<String> getCompatibleLensIds(final CameraManager cameraManager, final int filterByAllowedType, final boolean keepLowQualityDuplicates){

        ArrayList<String> lensIdArray = new ArrayList<String>();

        try {
            //Keep lenses facing the preferred side that support the requested output format
            for(String cameraId : getAllCameraIds(cameraManager, keepLowQualityDuplicates)){

                try{
                    final CameraCharacteristics chars = cameraManager.getCameraCharacteristics(cameraId);
                    StreamConfigurationMap streamConfigurationMap = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                    Integer lensFacing = chars.get(CameraCharacteristics.LENS_FACING);
                    // A null stream map throws inside the per-id try, and only that id is skipped.
                    if(lensFacing != null && lensFacing.intValue() == Globals.preferredCameraSide
                            && streamConfigurationMap.isOutputSupportedFor(filterByAllowedType)){
                        lensIdArray.add(cameraId);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }

            }

            ArrayList<LensInfo> filteredLensInfo = new ArrayList<>();

            for(String cameraId : lensIdArray){

                final CameraCharacteristics chars = cameraManager.getCameraCharacteristics(cameraId);

                // Lenses reporting no focal lengths are skipped.
                if(chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) == null || chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length <= 0){
                    continue;
                }

                float[] focalLenInfo = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                float aperture = 0.0f;
                if(chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES) != null && chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES).length > 0){
                    // The first listed aperture is used; 0.0 when none is reported.
                    aperture = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)[0];
                }
                int focalInMM = 0;
                if(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null){
                    SizeF physicalSensorSizeInMM = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                    focalInMM = focalLengthTo35mm(focalLenInfo[0], physicalSensorSizeInMM);
                }
                // A lens counts as depth if it advertises the depth-output capability or any depth
                // image format; depth lenses face the stricter size floor below.
                boolean isForDepth = chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) != null
                        && Utils.arrayContains(chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES), CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT);

                if(Arrays.stream(chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputFormats()).anyMatch(f -> (f == ImageFormat.DEPTH16 || f == ImageFormat.DEPTH_JPEG || f == ImageFormat.DEPTH_POINT_CLOUD))){
                    isForDepth = true;
                }

                String mainLogicalId = "";
                boolean isPartOfLogicalMultiCam = false;
                if(Build.VERSION.SDK_INT >= 30){
                    // The logical id is searched over the whole first-pass list, so on API 30+
                    // every lens gets the same parentId and isPartOfLogicalMultiCam value.
                    mainLogicalId = getMainLogicalCameraId(cameraManager, lensIdArray);

                    if(mainLogicalId != ""){
                        isPartOfLogicalMultiCam = true;
                    }
                }

                Size maxOutputSize = getMaxImageOutputResolution(chars, filterByAllowedType);

                //Skip lenses below 921600 pixels, and depth lenses below 3145728 pixels
                if(maxOutputSize.getWidth() * maxOutputSize.getHeight() < 921600
                        || (isForDepth && maxOutputSize.getWidth() * maxOutputSize.getHeight() < 3145728)){
                    continue;
                }

                LensInfo ti = new LensInfo(cameraId, mainLogicalId, focalInMM, aperture, maxOutputSize, isPartOfLogicalMultiCam, isForDepth);
                boolean addedToReplace = false;

                //Duplicate filter for lenses with the same focal length
                LensInfo removeChosenLostBattleWinner = null;
                // The first entry with the same 35 mm focal length decides: a lens with a larger
                // output replaces it, and a smaller one is not added.
                for (LensInfo replacementOption : filteredLensInfo) {

                    //If it matches focal length replace or don't add
                    if (replacementOption.focalLen != ti.focalLen) {
                        continue;
                    }

                    if (Utils.getTotalSize(ti.maxJPEGSize) > Utils.getTotalSize(replacementOption.maxJPEGSize)) {
                        //Add the larger lens and remove the smaller one after iterating
                        filteredLensInfo.add(ti);
                        // The entry being replaced is removed after the loop; the loop breaks
                        // right after the add, so its iterator is never advanced over the changed
                        // list.
                        removeChosenLostBattleWinner = replacementOption;
                    } else if(!keepLowQualityDuplicates && Utils.getTotalSize(ti.maxJPEGSize) == Utils.getTotalSize(replacementOption.maxJPEGSize)){
                        filteredLensInfo.add(ti);
                    }

                    addedToReplace = true;

                    break;

                }

                if(removeChosenLostBattleWinner != null) filteredLensInfo.remove(removeChosenLostBattleWinner);

                //If not duplicate add option
                if(!addedToReplace) filteredLensInfo.add(ti);
            }

            // The result keeps the filtered list's order, holding ids only.
            lensIdArray.clear();
            for(LensInfo lensInfo : filteredLensInfo){
                lensIdArray.add(lensInfo.id);
            }

        } catch(Exception e){
            // An exception after the first pass ends processing and returns lensIdArray as it
            // stands, which before the clear above is the unfiltered first-pass list.
            e.printStackTrace();
        }

        return lensIdArray;
    }

    /**
     * Same 35 mm conversion as getCompatibleLensIds, using the first listed focal length; 0 when
     * none is reported.
     */
    public static int getFocalLengthFrom(final CameraCharacteristics chars){
        int focalInMM = 0;

        if(chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) != null && chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length > 0){
            float[] focalLenInfo = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            if(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null){
                SizeF physicalSensorSizeInMM = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                focalInMM = focalLengthTo35mm(focalLenInfo[0], physicalSensorSizeInMM);
            }
        }

        return focalInMM;
    }

    public static boolean SupportsHEVC() {
        // Scans the REGULAR_CODECS list for an encoder declaring exactly "video/hevc"; decoders
        // are ignored.
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);

        MediaCodecInfo[] codecs = list.getCodecInfos();
        for (int i=0; i < codecs.length; i++){
            MediaCodecInfo codecInfo = codecs[i];
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if(type.equals("video/hevc")){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return a human-readable file size.
     *
     * @param size The size.
     * @return The human-readable file size.
     */
    public static String fileSizeToString(long size) {
        // Works from whole megabytes: under 1024 MB prints MB, from 1024 MB GB, from 1024 squared
        // MB TB. One decimal appears under 10 MB and between 1024 and 100,000 MB, whole numbers
        // otherwise. Examples: 5,500,000 bytes gives "5.2 MB", 500 MB gives "500 MB", 2048 MB
        // gives "2.0 GB" and 200,000 MB gives "195 GB".
        int unit = 1024;
        float mbytes = size / (unit * unit * 1f);
        long mbytes1 = size / (unit * unit);

        final String[] units = new String[]{ "MB", "GB", "TB"};
        // Under 1 MB this is log10(0), negative infinity, whose int cast is brought back to group
        // 0 by the check below.
        int digitGroups = (int) (Math.log10(mbytes1) / Math.log10(unit));
        if (digitGroups < 0) {
            digitGroups = 0;
        } else if (digitGroups >= units.length) {
            // use the last entry
            digitGroups = units.length - 1;
        }

        //Diminish decimal places for higher size storage...
        boolean useDecimalPlaces = (mbytes1 < 10 || (mbytes1 > unit && mbytes1 < 100 * 1000));
        // String.format uses the default locale, so the decimal separator may be a comma.
        String fileSizeInDecimalForm = String.format("%.1f", mbytes / Math.pow(unit, digitGroups)) + " "
                + units[digitGroups];
        String fileSizeInIntegerForm = (int)(mbytes1 / Math.pow(unit, digitGroups)) + " "
                + units[digitGroups];

        return useDecimalPlaces ? fileSizeInDecimalForm : fileSizeInIntegerForm;
    }

    /**
     * Hours wrap at 24, so 90,061 s shows as "01:01:01"; -1 is the placeholder for an unknown
     * time.
     */
    public static String timeInSecondsToTimeString(int timeInSeconds){

        if(timeInSeconds == -1){
            return "-- : -- : --";
        }

        int second = (int) (timeInSeconds % 60);
        int minute = (int) ((timeInSeconds / 60) % 60);
        int hour = (int) ((timeInSeconds / 3600) % 24);

        String timeString = String.format("%02d:%02d:%02d", hour, minute, second);
        return timeString;
    }

    /**
     * Minutes are not folded into hours: 3725 s shows as "62:05".
     */
    public static String timeInSecondsToTimeStringShort(int timeInSeconds){

        if(timeInSeconds == -1){
            return "--:--";
        }

        int second = (int) (timeInSeconds % 60);
        int minute = (int) ((timeInSeconds / 60));

        String timeString = String.format("%02d:%02d", minute, second);
        return timeString;
    }

    public enum FOCUS_STATES {
        FOCUSED,
        NOT_FOCUSED,
        FOCUSING,
        FOCUS_FAILED_LOCKED,
        FOCUS_FAILED;
    }

    /**
     * onScreenButton_setState distinguishes only UNSET; SET, UNSET_VIEWFINDER and NEUTRAL all get
     * the selected styling there.
     */
    public enum BUTTON_STATE {
        UNSET,
        SET,
        UNSET_VIEWFINDER,
        NEUTRAL;
    }

    /**
     * Settings store getValue(), and getFlashStateFromValue converts back.
     */
    public enum FLASH_STATES {
        FLASH_OFF(0), FLASH_ON(1), FLASH_AUTO(2), FLASH_TORCH(3);

        private final int value;

        FLASH_STATES(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final int[] timelapseIntervalIntArray = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15, 20, 30, 60, 120, 300};
    public static final int[] timelapseDurationIntArray = {1, 2, 5, 10, 30, 60, 120, 360, 720, 1440, 9999};
    /**
     * getTimelapseVideoFPS indexes this with the stored timelapse FPS preference.
     */
    public static final int[] timelapseVideoFPSArray = {24, 25, 30, 48, 50, 60};

    public static final int[] lightPaintingLengthArray = {1, 2, 4, 8, 15, 30, 60, 120, 300, 600, 1800, 3600, 9999};

    /**
     * Shared capability data read by the video, ISO, shutter, white-balance, resolution and
     * capture-result helpers; it must be assigned before any of them runs, since they dereference
     * it directly, except getShutterValueFromIndex, which catches the failure and returns 0.
     */
    public static CameraProperties cameraProperties;

    /**
     * Accent colour at alpha 127 of 255, about half opacity.
     */
    public static int getDimmedAccentColor(){
        return ColorUtils.setAlphaComponent(Globals.accentColor, 127);
    }

    /**
     * Starts from the top-left of the visible rectangle and extends it by the view's full width
     * and height, edges inclusive, so a partly clipped view is tested with its full size from its
     * visible corner.
     */
    static public boolean isPointWithinView(View view, Point point){
        Rect viewRect = new Rect();
        view.getGlobalVisibleRect(viewRect);

        float leftTrimmed = viewRect.left;
        float topTrimmed = viewRect.top;

        if(point.x >= leftTrimmed && point.x <= leftTrimmed + view.getWidth() && point.y >= topTrimmed && point.y <= topTrimmed + view.getHeight()){
            return true;
        }

        return false;
    }

    /**
     * Tests the point against a circle in parentViewContainer's coordinates: the drawing rect is
     * mapped into the parent, the centre is its top-left plus half the width and height, and the
     * radius is half the width plus slopFactor. A 100 px wide view with slopFactor 10 accepts
     * points within 60 px of its centre.
     */
    static public boolean isPointWithinCircularView(View view, ViewGroup parentViewContainer, Point point, int slopFactor){
        Rect viewRect = new Rect();
        view.getDrawingRect(viewRect);
        parentViewContainer.offsetDescendantRectToMyCoords(view, viewRect);

        int diameter = view.getWidth();

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float leftTrimmed = viewRect.left;
        float topTrimmed = viewRect.top;

        float centerX = leftTrimmed + (view.getWidth() / 2);
        float centerY = topTrimmed + (view.getHeight() / 2);

        float distanceFromCenter = (float)Math.sqrt((point.x - centerX) * (point.x - centerX) + (point.y - centerY) * (point.y - centerY));
        boolean touchWithinCircle = distanceFromCenter <= (diameter / 2) + (slopFactor);
        if(touchWithinCircle){
            return true;
        }

        return false;
    }

    /**
     * Returns the largest-area size that getOutputSizes offers for the format, high-resolution
     * sizes included unless the device is excluded, or 0x0 when there are none.
     */
    public static Size getMaxImageOutputResolution(final CameraCharacteristics chars, final int filterByAllowedType){

        Comparator<Size> comparatorForBestSize = (lhs, rhs) -> Double.compare(lhs.getWidth() * lhs.getHeight(), rhs.getWidth() * rhs.getHeight());

        Size[] targetedOutputSizeOptions = getOutputSizes(chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP), filterByAllowedType).toArray(new Size[0]);

        if(targetedOutputSizeOptions.length == 0){
            return new Size(0, 0);
        }

        Size optionSelected = Arrays.stream(targetedOutputSizeOptions).max(comparatorForBestSize).get();

        return optionSelected;
    }

    /**
     * Chooses the still-capture size for a resolution setting: it finds the HIGH size for the
     * working aspect ratio, then the setting's size bounded by that HIGH size, and for custom and
     * 1:1 ratios outside video and slomo crops it to the target ratio. The crop base is whichever
     * of 4:3 and 16:9 gives the larger HIGH size.
     */
    public static Size getImageFormatResolution(final CameraCharacteristics chars, final Globals.IMAGE_RESOLUTION_STATE imageResolutionSetting, final int filterByAllowedType){

        Size maxOutputSize = getMaxImageOutputResolution(chars, filterByAllowedType);

        // findIdealOutputSize sorts this list in place, so every later call here sees it largest
        // first.
        List<Size> targetedOutputSizeOptions = getOutputSizes(chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP), filterByAllowedType);

        if(targetedOutputSizeOptions.size() == 0){
            return new Size(0, 0);
        }

        float aspectRatio = getCurrentAspectRatio(false);
        int customAspectRatio = Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO");
        boolean cropToCustomAspectRatio = true;
        // Cropping applies only for ratio 0 (custom) or 3 (1:1) and never in drive modes 1 and 2;
        // other ratios use the selected ratio directly.
        if((customAspectRatio != 0 && Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") != 3) || Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2){
            cropToCustomAspectRatio = false;
        } else {
            //Custom and 1:1 ratios are cropped from whichever of 4:3 or 16:9 gives more pixels
            Size highSizeOption4_3 = findIdealOutputSize(targetedOutputSizeOptions, maxOutputSize, 1.33f, Globals.IMAGE_RESOLUTION_STATE.HIGH);
            Size highSizeOption16_9 = findIdealOutputSize(targetedOutputSizeOptions, maxOutputSize, 1.78f, Globals.IMAGE_RESOLUTION_STATE.HIGH);

            if(highSizeOption4_3.getWidth() * highSizeOption4_3.getHeight() > highSizeOption16_9.getWidth() * highSizeOption16_9.getHeight()){
                aspectRatio = 1.33f;
            } else {
                aspectRatio = 1.78f;
            }
        }

        Size highSizeOption = findIdealOutputSize(targetedOutputSizeOptions, maxOutputSize, aspectRatio, Globals.IMAGE_RESOLUTION_STATE.HIGH);
        // Passing the HIGH size as the maximum keeps reduced settings at the same aspect ratio and
        // within the HIGH size's area.
        Size idealSize = findIdealOutputSize(targetedOutputSizeOptions, highSizeOption, aspectRatio, imageResolutionSetting);

        if(cropToCustomAspectRatio){
            // A target wider than the base keeps the width and trims the height; otherwise it
            // keeps the height and trims the width. 1:1 from 4000x3000 gives 3007x3000 (4000 /
            // 1.33), and a custom 2.0 from 4000x2250 gives 4000x2002 (2250 / 1.1236).
            if(getCurrentAspectRatio(false) > aspectRatio){
                float originalToTargetFactor = (getCurrentAspectRatio(false) / aspectRatio);
                idealSize = new Size(idealSize.getWidth(), (int)(idealSize.getHeight() / originalToTargetFactor));
            } else {
                float originalToTargetFactor = (aspectRatio / getCurrentAspectRatio(false));
                idealSize = new Size((int)(idealSize.getWidth() / originalToTargetFactor), idealSize.getHeight());
            }
        }

        return idealSize;

    }

    /**
     * Returns the format's normal output sizes or, when high-resolution sizes exist and
     * isDeviceOnDontUseHighResHackList is false, the high-resolution sizes followed by the normal
     * ones. A null size array gives an empty list.
     */
    public static List<Size> getOutputSizes(StreamConfigurationMap streamConfigurationMap, final int filterByAllowedType){

        if(streamConfigurationMap.getOutputSizes(filterByAllowedType) == null){
            return new ArrayList<>(); //fail state
        }

        // Arrays.asList gives a fixed-size list backed by the array, which can be sorted but not
        // grown; the high-resolution branch builds a growable ArrayList instead.
        List<Size> targetedOutputSizeOptions = Arrays.asList(streamConfigurationMap.getOutputSizes(filterByAllowedType));

        if(streamConfigurationMap.getHighResolutionOutputSizes(filterByAllowedType) != null
                && streamConfigurationMap.getHighResolutionOutputSizes(filterByAllowedType).length > 0
                && !isDeviceOnDontUseHighResHackList()){
            targetedOutputSizeOptions = new ArrayList<>(Arrays.asList(streamConfigurationMap.getHighResolutionOutputSizes(filterByAllowedType)));
            targetedOutputSizeOptions.addAll(Arrays.asList(streamConfigurationMap.getOutputSizes(filterByAllowedType)));
        }

        return targetedOutputSizeOptions;
    }

    /**
     * Pixel count as an int, used by several area comparisons in the size helpers.
     */
    public static int getTotalSize(Size imageSize){
        return imageSize.getWidth() * imageSize.getHeight();
    }

    /**
     * Shows at most one decimal with the default locale's symbols and drops a trailing .0: 12.34
     * gives "12.3" (or "12,3") and 12.0 gives "12".
     */
    public static String getNicelyFormattedString(double value){
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
        format.setMaximumFractionDigits(1);
        return format.format(value);
    }

    /**
     * Index 0 is highRes, 1 midRes, 2 lowRes, 3 optimizedHighRes and 4 ultraLowRes.
     */
    public static double getImageResolutionInMPRoundedAbove10(int imageResolutionStateIndex){

        Size[] imageResolutions = {cameraProperties.highRes, cameraProperties.midRes, cameraProperties.lowRes, cameraProperties.optimizedHighRes, cameraProperties.ultraLowRes};

        double resolutionInMP = imageResolutions[imageResolutionStateIndex].getWidth() * imageResolutions[imageResolutionStateIndex].getHeight() / (1000.0 * 1000.0);
        if(resolutionInMP > 10){
            // Up to 10 MP the value is left as computed; between 10 and 20 MP a fractional part
            // from 0.4 to 0.6 keeps one decimal and anything else rounds to a whole number; from
            // 20 MP it always rounds. So 12.5 stays 12.5, 12.2 becomes 12 and 48.3 becomes 48.
            resolutionInMP = resolutionInMP < 20 ? (resolutionInMP - (int)resolutionInMP >= 0.4 && resolutionInMP - (int)resolutionInMP <= 0.6 ? round(resolutionInMP, 1) : Math.round(resolutionInMP)) : Math.round(resolutionInMP);
        }

        return resolutionInMP;
    }

    public static double getCurrentImageResolutionInMPRoundedAbove10(boolean maxJpegSize){
        int imageResolutionStateIndex = Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE");

        // maxJpegSize forces index 0, the highRes entry.
        return getImageResolutionInMPRoundedAbove10(maxJpegSize ? 0 : imageResolutionStateIndex);
    }

    /**
     * On API 29 and above, excludes system gestures within 100 dp of each of the four screen
     * edges, using the real screen size. The shared exclusionRects list is cleared and refilled on
     * each call before it is handed to the window.
     */
    public static void updateGestureExclusion(Activity activity){
        if(activity == null){
            return;
        }
        if(Build.VERSION.SDK_INT < 29){
            return;
        }
        exclusionRects.clear();

        int rightSide = getRealScreenSize(activity).x;
        int bottomEdge = getRealScreenSize(activity).y;

        // convertDpToPixel depends on Globals.oneDP, so that has to be set first.
        Rect exclusionRectLeftSideLarge = new Rect(0, 0, (int)convertDpToPixel(100), bottomEdge);
        Rect exclusionRectRightSideLarge = new Rect(rightSide - (int)convertDpToPixel(100), 0, rightSide, bottomEdge);
        Rect exclusionRectTopLarge = new Rect(0, 0, rightSide, (int)convertDpToPixel(100));
        Rect exclusionRectBottomLarge = new Rect(0, bottomEdge - (int)convertDpToPixel(100), rightSide, bottomEdge);
        exclusionRects.add(exclusionRectLeftSideLarge);
        exclusionRects.add(exclusionRectRightSideLarge);
        exclusionRects.add(exclusionRectTopLarge);
        exclusionRects.add(exclusionRectBottomLarge);
        activity.getWindow().setSystemGestureExclusionRects(exclusionRects);
    }

    /**
     * Shared by every updateGestureExclusion call and rebuilt from scratch each time.
     */
    static List<Rect> exclusionRects = new ArrayList<>();

    /**
     * Linear interpolation: f = 0 gives a, f = 1 gives b, and lerp(10, 20, 0.25) gives 12.5; f
     * outside 0 to 1 extrapolates.
     */
    public static float lerp(float a, float b, float f){
        return a + f * (b - a);
    }

    /**
     * wbValue 1 and any code without its own case, 4 and 7 for example, show the localized auto
     * label; codes 2, 3, 5, 6 and 8 show fixed Kelvin labels; Globals.MANUAL_WB_VALUE shows
     * manualWBValue clamped into cameraProperties.wbRange, so 9000 on a 2000 to 8000 range shows
     * "8000K".
     */
    public static String getCurrentWBString(Context context){

        int wbSelection = Utils.getCurrentCameraModeSettings().wbValue;

        String wbString = "";
        switch(wbSelection){
            case 1:
                wbString = context.getString(R.string.auto);
                break;

            case 2:
                wbString = "3000K";
                break;

            case 3:
                wbString = "4200K";
                break;

            case 5:
                wbString = "5200K";
                break;

            case 6:
                wbString = "6000K";
                break;

            case 8:
                wbString = "6000K";
                break;

            // The default sits before the manual case, which a switch's case order does not
            // affect.
            default:
                wbString = context.getString(R.string.auto);
                break;

            case Globals.MANUAL_WB_VALUE:
                int wbManualSelection = Utils.getCurrentCameraModeSettings().manualWBValue;
                if(wbManualSelection < Utils.cameraProperties.wbRange.getLower()){ wbManualSelection = Utils.cameraProperties.wbRange.getLower(); }
                else if(wbManualSelection > Utils.cameraProperties.wbRange.getUpper()){ wbManualSelection = Utils.cameraProperties.wbRange.getUpper(); }
                wbString = wbManualSelection + "K";
                break;
        }

        return wbString;

    }

    public static String getCurrentIsoString(Context context){
        // Reads the mode from Globals.currentCameraMode, whereas the WB and shutter strings go
        // through the CurrentCameraMode preference. Index 0 yields ISO 0, shown as the auto label.
        int isoSelected = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
        String isoString;
        if(isoSelected != 0){
            isoString = "" + isoSelected;
        } else {
            isoString = context.getString(R.string.auto);
        }

        return isoString;
    }

    public static String getCurrentShutterString(Context context){
        // The nanosecond value is turned into seconds for convertDoubleToFractionOneOverSomething:
        // 2,000,000,000 ns shows "2", and 0 shows the auto label.
        long shutterSelected = Utils.getShutterValueFromIndex(Utils.getCurrentCameraModeSettings().shutterIndex);
        String shutterString = "";
        if((shutterSelected) != 0){
            shutterString = Utils.convertDoubleToFractionOneOverSomething(((double)shutterSelected) / 1000000000);
        } else {
            shutterString = context.getString(R.string.auto);
        }

        return shutterString;
    }

    /**
     * Rotates by a multiple of 90 degrees with a RenderScript kernel from the rotator script. It
     * logs the angle and shows it in a toast, so context must be an Activity. 0 returns the same
     * bitmap; -90, -180 and -270 become 270, 180 and 90. In every non-zero case the input bitmap
     * is recycled and a new one is returned, with width and height swapped for 90 and 270.
     */
    public static Bitmap rotateClockwise(Context context, Bitmap bitmap, int degrees)
    {
        Log.i(TAG, "rotate bitmap degrees: " + degrees);
        showToast("" + degrees, (Activity)context);
        if (degrees == 0f)
            return bitmap;

        // Normalize to positive rotation.
        if (degrees == -90) {
            degrees = 270;
        } else if (degrees == -180) {
            degrees = 180;
        } else if (degrees == -270) {
            degrees = 90;
        }

        RenderScript renderScript = RenderScript.create(context);
        ScriptC_rotator scriptC_rotator = new ScriptC_rotator(renderScript);
        scriptC_rotator.set_inWidth(bitmap.getWidth());
        scriptC_rotator.set_inHeight(bitmap.getHeight());

        Allocation imageAllocation = Allocation.createFromBitmap(renderScript, bitmap,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        bitmap.recycle(); // The allocation holds the pixels now, so the bitmap can be recycled.
        scriptC_rotator.set_inImage(imageAllocation);
        Bitmap.Config config = bitmap.getConfig();

        switch (degrees) {
            case 90:
                bitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), config);
                imageAllocation = Allocation.createFromBitmap(renderScript, bitmap,
                        Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                scriptC_rotator.forEach_rotate_90_clockwise(imageAllocation, imageAllocation);
                break;
            case 180:
                bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
                imageAllocation = Allocation.createFromBitmap(renderScript, bitmap,
                        Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                scriptC_rotator.forEach_rotate_180(imageAllocation, imageAllocation);
                break;
            case 270:
                bitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), config);
                imageAllocation = Allocation.createFromBitmap(renderScript, bitmap,
                        Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                scriptC_rotator.forEach_rotate_270_clockwise(imageAllocation, imageAllocation);
                break;
            default:
                throw new IllegalArgumentException("rotateClockwise() only supports 90 degree increments");
        }

        imageAllocation.copyTo(bitmap);
        renderScript.destroy();
        return bitmap;
    }

    public static void setCursorColor(EditText editText, int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), drawableResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);

            field = TextView.class.getDeclaredField("mTextSelectHandleRes");
            field.setAccessible(true);
            int handleResId = field.getInt(editText);

            drawable = ContextCompat.getDrawable(editText.getContext(), handleResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] handleDrawables = { drawable, drawable };

            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            editor = field.get(editText);
            field = editor.getClass().getDeclaredField("mSelectHandleCenter");
            field.setAccessible(true);
            field.set(editor, handleDrawables[0]);
        } catch (Exception ignored) {}
    }

    public static boolean isLongExposure(){
        return Utils.getShutterValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex) >= 1000000000;
    }

    public static double round(double value, int places) {
        double scale = (int) Math.pow(10, places);
        return (double) Math.round(value * scale) / scale;
    }

    public static Short4 getFocusPeakingColorAsShort4(){
        int selectedOutline = focusPeakingColorIndexToColor();
        return new Short4((short)Color.red(selectedOutline), (short)Color.green(selectedOutline), (short)Color.blue(selectedOutline), (short)255);
    }

    public static int focusPeakingColorIndexToColor(){
        int focusPeakingColorIndex = Globals.userPrefs.getUserPrefsInt("FOCUS_PEAKING_COLOR_INDEX");
        int focusPeakingColor = Color.GREEN;
        switch(focusPeakingColorIndex){
            case 0:
                focusPeakingColor = Color.GREEN;
                break;

            case 1:
                focusPeakingColor = Color.RED;
                break;

            case 2:
                focusPeakingColor = Color.BLUE;
                break;

            case 3:
                focusPeakingColor = Color.WHITE;
                break;

            case 4:
                focusPeakingColor = Globals.accentColor;
                break;
        }

        return focusPeakingColor;
    }

    public static int getBitmapRotationValue(int nativeCameraSensorRotation, int exifBitmapRotation){
        int rotation = 0;

        if (nativeCameraSensorRotation == 90 && exifBitmapRotation == 1){
            rotation = 90;
        } else if ((nativeCameraSensorRotation == 270 || nativeCameraSensorRotation == 90) && exifBitmapRotation == 8){
            rotation = 180;
        } else if (nativeCameraSensorRotation == 270 && exifBitmapRotation == 1) {
            rotation = -90;
        }

        return rotation;
    }

    public static int getExifRotationFrom(int exifRotation){
        if(exifRotation == ExifInterface.ORIENTATION_ROTATE_90){
            return 90;
        } else if(exifRotation == ExifInterface.ORIENTATION_ROTATE_180){
            return 180;
        } else if(exifRotation == ExifInterface.ORIENTATION_ROTATE_270){
            return -90;
        }

        return 0;
    }

    //0 is landscape and 8 is reverse landscape
    public static boolean isLandscape(int currentScreenOrientation){ return (currentScreenOrientation == 0 || currentScreenOrientation == 8); }

    public static boolean isVideoHackSetForCurrentMode(){
        return false;
    }

    public enum SESSION_STATE {
        NONE,
        VIDEO,
        TIMELAPSE,
    }

    public enum PHOTO_MODES {
        PHOTO(0),
        HDR(1),
        BRACKET(2);

        private final int value;

        PHOTO_MODES(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SUPPORTED_SETTING_TYPE_FLAG {
        FLASH,
        ISO,
        WHITE_BALANCE,
        SHUTTER,
    }

    public static class ProShotDialog extends DialogFragment {
        protected static final String ARG_MESSAGE = "message";
        protected static final String ARG_TITLE = "title";

        public static ProShotDialog newInstance(String title, String message) {
            Globals.messagePromptActive = true;
            ProShotDialog dialog = new ProShotDialog();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        protected AlertDialog.Builder getBuilder() {
            final Activity activity = getActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            animateHide();
                        }
                    })
            ;

            return builder;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Activity activity = getActivity();
            final AlertDialog.Builder builder = getBuilder();

            if(getArguments().getString(ARG_TITLE) != ""){
                builder.setTitle(getArguments().getString(ARG_TITLE));
            }

            // Create the AlertDialog object and return it
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);

            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Globals.backgroundBlackColor));

            Drawable outlineDrawable = getOnScreenButtonRectangularUnSelectedThemedOutlineDrawable(activity, Globals.accentColor);

            InsetDrawable insetRectangleContainer = new InsetDrawable(outlineDrawable, (int)Utils.convertDpToPixel(20));
            alert.getWindow().setBackgroundDrawable(insetRectangleContainer);

            alert.show();

            Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancelButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

            ArrayList<Button> betweenOKAndCancel = new ArrayList<Button>();
            betweenOKAndCancel.add(okButton);
            if(okButton != null) betweenOKAndCancel.add(okButton);
            if(cancelButton != null) betweenOKAndCancel.add(cancelButton);

            final int continueMargin = (int)Utils.convertDpToPixel(4);
            for(Button betweenOKAndCancelInstance: betweenOKAndCancel){
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(continueMargin, continueMargin, continueMargin, continueMargin);
                betweenOKAndCancelInstance.setLayoutParams(layoutParams);

                ((LinearLayout) betweenOKAndCancelInstance.getParent()).setClipChildren(false);
                ((LinearLayout) betweenOKAndCancelInstance.getParent()).setClipToPadding(false);
                ((FrameLayout)((LinearLayout) betweenOKAndCancelInstance.getParent()).getParent()).setClipChildren(false);
                ((FrameLayout)((LinearLayout) betweenOKAndCancelInstance.getParent()).getParent()).setClipToPadding(false);

                betweenOKAndCancelInstance.getLayoutParams().width = (int)Utils.convertDpToPixel(120);
                betweenOKAndCancelInstance.getLayoutParams().height = (int)Utils.convertDpToPixel(45);

                betweenOKAndCancelInstance.setBackgroundDrawable(new GradientDrawable());
                onScreenButton_setState(betweenOKAndCancelInstance, activity, BUTTON_STATE.SET, false);

                //The cancel button uses the unset style
                if(betweenOKAndCancelInstance == cancelButton){
                    onScreenButton_setState(betweenOKAndCancelInstance, activity, BUTTON_STATE.UNSET, false);
                    betweenOKAndCancelInstance.setTextColor(Globals.accentColor);
                }
            }

            TextView dialogMessage = (TextView)alert.findViewById(android.R.id.message);
            dialogMessage.setTextColor(ColorUtils.setAlphaComponent(Globals.accentColor, 205));
            dialogMessage.setTypeface(Typeface.MONOSPACE);
            dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            int topPadding = dialogMessage.getPaddingTop();
            dialogMessage.setPadding(dialogMessage.getPaddingLeft(), topPadding, dialogMessage.getPaddingRight(), (int)Utils.convertDpToPixel(35));

            dialogMessage.setTranslationX(-continueMargin);
            dialogMessage.setTranslationY(-continueMargin);

            if(getArguments().getString(ARG_TITLE) != ""){
                String mAlertTitleResId = "alertTitle";
                TextView mAlertTitle = (TextView) alert.findViewById(getResources().getIdentifier(mAlertTitleResId, "id", "android"));
                ((LinearLayout) mAlertTitle.getParent()).setClipChildren(false);
                ((LinearLayout) mAlertTitle.getParent()).setClipToPadding(false);

                mAlertTitle.setTextColor(Globals.accentColor);
                mAlertTitle.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

                int topPaddingtwo = mAlertTitle.getPaddingTop();
                mAlertTitle.setPadding(mAlertTitle.getPaddingLeft(), topPaddingtwo, mAlertTitle.getPaddingRight(), (int)Utils.convertDpToPixel(10));

                mAlertTitle.setTranslationX(-continueMargin);
                mAlertTitle.setTranslationY(-continueMargin);
            }

            return alert;
        }

        @Override
        public void onStart(){
            super.onStart();
            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(
                    getDialog().getWindow().getDecorView(),
                    PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.0f),
                    PropertyValuesHolder.ofFloat("alpha", 0.5f, 1.0f));
            scaleDown.setDuration(Globals.normalAnimationSpeed);
            scaleDown.setInterpolator(new OvershootInterpolator());
            scaleDown.start();
        }

        @Override
        public void onDismiss(DialogInterface dialog){
            super.onDismiss(dialog);

            Globals.messagePromptActive = false;
        }

        protected void animateHide(){
            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(
                    getDialog().getWindow().getDecorView(),
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f),
                    PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));

            scaleDown.setDuration(Globals.fastAnimationSpeed * 2 / 3);
            scaleDown.setInterpolator(new AccelerateInterpolator(2.0f));
            scaleDown.addListener(new Animator.AnimatorListener(){
                public void onAnimationEnd(Animator anim){
                    dismiss();
                }

                public void onAnimationStart(Animator anim){}
                public void onAnimationCancel(Animator anim){}
                public void onAnimationRepeat(Animator anim){}
            });
            scaleDown.start();
        }

    }

    public static class ProShotDialogWithConfirmationCallback extends ProShotDialog {
        protected static final String ARG_SHOW_CANCEL_BUTTON = "show_cancel_button";
        private static final String ARG_CALLBACK = "callback";

        public static ProShotDialogWithConfirmationCallback newInstance(String title, String message, boolean showCancel, final IProShotDialogButtonCallback callback) {
            Globals.messagePromptActive = true;
            ProShotDialogWithConfirmationCallback dialog = new ProShotDialogWithConfirmationCallback();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            args.putString(ARG_SHOW_CANCEL_BUTTON, showCancel ? "YES" : "NO");
            args.putSerializable(ARG_CALLBACK, callback);

            dialog.setArguments(args);
            return dialog;
        }

        @Override
        protected AlertDialog.Builder getBuilder() {
            final Activity activity = getActivity();

            if(getArguments().getString(ARG_SHOW_CANCEL_BUTTON).equals("YES")){
                return new AlertDialog.Builder(activity)
                        .setMessage(getArguments().getString(ARG_MESSAGE))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            ((IProShotDialogButtonCallback)getArguments().getSerializable(ARG_CALLBACK)).onPositiveClick();
                            animateHide();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                            ((IProShotDialogButtonCallback)getArguments().getSerializable(ARG_CALLBACK)).onCancelClick();
                            animateHide();
                        })
                ;
            } else {
                return new AlertDialog.Builder(activity)
                        .setMessage(getArguments().getString(ARG_MESSAGE))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            ((IProShotDialogButtonCallback)getArguments().getSerializable(ARG_CALLBACK)).onPositiveClick();
                            animateHide();
                        })
                        ;
            }
        }

        public interface IProShotDialogButtonCallback extends Serializable {
            void onPositiveClick();
            void onCancelClick();
        }
    }

    /**
     * Every click calls onSingleClick and records its time in lastClickTime; a click within
     * DOUBLE_CLICK_TIME_DELTA of the last one also calls onDoubleClick.
     */
    public static abstract class AdapterViewDoubleClickListener implements AdapterView.OnItemClickListener {

        // The time in which the second tap should be done in order to qualify as
        // a double click
        private static final long DOUBLE_CLICK_TIME_DELTA = 300;// milliseconds

        long lastClickTime = 0;

        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                             int position, long id) {
            long clickTime = System.currentTimeMillis();

            onSingleClick(parent, v, position, id);
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA)
                onDoubleClick(parent, v, position, id);

            lastClickTime = clickTime;
        }

        /**
         * Abstract method for double click, to be implemented by subclasses.
         *
         * @param parent
         * @param view
         * @param position
         * @param id
         */
        public abstract void onDoubleClick(AdapterView<?> parent, View view,
                                           int position, long id);

        /**
         * Abstract method for single click, to be implemented by subclasses.
         *
         * @param parent
         * @param view
         * @param position
         * @param id
         */
        public abstract void onSingleClick(AdapterView<?> parent, View view,
                                           int position, long id);
    }
}
