/*
 * Helpers for a camera-evaluation screen: they enumerate camera ids and filter them by facing and
 * output format, convert native focal lengths to 35 mm equivalents, and summarize output formats
 * with their largest megapixel count. They also format numbers, such as exposure fractions and
 * rounded decimals, build rows and separators for an info list, check for an HEVC encoder, and
 * show an error dialog. Camera lookups flow from getCompatibleLensIds through getAllCameraIds into
 * focalLengthTo35mm, with failures swallowed so callers get partial lists instead of exceptions.
 */
package com.evtetix.proshotevaluator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Bundle;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class Helpers {
    /**
     * A null array counts as not containing the value, so callers need no null check.
     */
    private static boolean arrayContains(int[] array, int val) {
        if (array == null)
            return false;
        boolean contains = false;
        for (int n : array) {
            if (n == val) {
                contains = true;
                break;
            }
        }
        return contains;
    }


    /**
     * Uses only the first listed focal length and returns 0 when the characteristic is missing or
     * empty.
     */
    public static int getFocalLength(CameraCharacteristics c) {
        if (c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) == null ||
                c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length <= 0)
            return 0;
        float[] focalLengths = c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        if (CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null) {
            SizeF sensorSize = c.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            return focalLengthTo35mm(focalLengths[0], sensorSize);
        }
        return 0;
    }

    /**
     * Produces entries like "JPEG(12MP), " for each output format, keeping the trailing separator
     * after the last one; a null map yields "NO FORMATS".
     */
    public static String imageFormatsWithResToString(StreamConfigurationMap s) {
        if (s == null) {
            return "NO FORMATS";
        }
        int[] formats = s.getOutputFormats();
        String str = "";
        for(int format : formats) {
            str += formatToString(format) + "(" + getHighestResFrom(format,s) + "MP)";
            str += ", ";
        }
        return str;
    }

    /**
     * Maps ImageFormat constants to short labels; both depth formats share "DEPTH", and any
     * unmapped format becomes "OTHER".
     */
    private static String formatToString(int i) {
        String f;
        switch(i) {
            case (ImageFormat.DEPTH16): {
                f = "DEPTH";
                break;
            }
            case (ImageFormat.DEPTH_JPEG): {
                f = "DEPTH";
                break;
            }
            case (ImageFormat.HEIC): {
                f = "HEIC";
                break;
            }
            case (ImageFormat.JPEG): {
                f = "JPEG";
                break;
            }
            case (ImageFormat.PRIVATE): {
                f = "PRIV";
                break;
            }
            case (ImageFormat.RAW10): {
                f = "RAW10";
                break;
            }
            case (ImageFormat.RAW12): {
                f = "RAW12";
                break;
            }
            case (ImageFormat.RAW_PRIVATE): {
                f = "RAW_PRIV";
                break;
            }
            case (ImageFormat.RAW_SENSOR): {
                f = "RAW";
                break;
            }
            case (ImageFormat.UNKNOWN): {
                f = "UNKNOWN";
                break;
            }
            default:
                f = "OTHER";
        }
        return f;
    }

    /**
     * Picks the size with the largest pixel area and returns whole megapixels by integer division,
     * e.g. 4032x3024 = 12,192,768 pixels gives 12.
     */
    private static int getHighestResFrom(int format, StreamConfigurationMap s) {
        Size highest = new Size(0, 0);
        Size[] theSizes = s.getOutputSizes(format);
        for (Size size: theSizes) {
            int currentArea = size.getWidth() * size.getHeight();
            int highestArea = highest.getWidth() * highest.getHeight();
            if (currentArea > highestArea) {
                highest = size;
            }
        }
        return (highest.getWidth() * highest.getHeight()) / 1000000;
    }
    /**
     * Builds the list in two passes: first it records the 35 mm focal lengths of system-listed
     * cameras, then it probes ids "0" to "99". Only these numeric probes are ever added, in
     * ascending order, and any id whose characteristics lookup throws is silently dropped.
     */
    private static ArrayList<String> getAllCameraIds(CameraManager cManager) {
        ArrayList<String> IdList = new ArrayList<>();
        String[] ids = new String[0];
        // Camera ids reported by the system
        try {
            ids = cManager.getCameraIdList();
        } catch (Exception ignore) {}
        // Holds focal lengths, not ids, one per listed camera that reports both a focal length and
        // sensor size.
        ArrayList<Integer> existingIds = new ArrayList<>();
        for (String id : ids) {
            try {
                CameraCharacteristics characteristics = cManager.getCameraCharacteristics(id);
                if (characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) != null &&
                        characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length > 0) {
                    float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    if (CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null) {
                        SizeF sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                        int theFocalLength = focalLengthTo35mm(focalLengths[0], sensorSize);
                        existingIds.add(theFocalLength);
                    }
                }
            } catch (Exception ignore) {}
        }

        // Probe ids 0..99 to also find cameras the system does not list
        ArrayList<String> candidateIds = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            candidateIds.add("" + i);
        }
        for (String id: candidateIds) {
            try {
                CameraCharacteristics characteristics = cManager.getCameraCharacteristics(id);
                // Listed ids skip this block and are always added; unlisted ones need a focal
                // length distinct from every listed camera. An unlisted camera without focal data
                // gets 0, so it is kept unless some listed camera also computed 0.
                if (!Arrays.stream(ids).anyMatch(id::equals)) {
                    int theFocalLength = 0;
                    if (characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) != null &&
                            characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length > 0) {
                        float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                        if (CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null) {
                            SizeF sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                            theFocalLength = focalLengthTo35mm(focalLengths[0], sensorSize);
                        }
                    }
                    if (existingIds.contains(theFocalLength)) continue; // Skip unlisted ids whose focal length matches a listed camera.
                }
                IdList.add("" + id);
            } catch (Exception ignore) {}
        }
        return IdList;
    }

    /**
     * A single try wraps the whole loop, so the first exception ends the scan and the ids
     * collected so far are returned.
     */
    public static ArrayList<String> getCompatibleLensIds(CameraManager cManager, int facing, int format) {
        ArrayList<String> IdList = new ArrayList<>();
        try {
            for (String id : Helpers.getAllCameraIds(cManager)) {
                CameraCharacteristics c = cManager.getCameraCharacteristics(id);
                StreamConfigurationMap s = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Integer facing_ = c.get(CameraCharacteristics.LENS_FACING);
                // Cameras with no reported facing are excluded rather than matched.
                if (facing_ == null || facing_ != facing) continue;
                if (s.isOutputSupportedFor(format)) IdList.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return IdList;
    }

    /**
     * Scales by the ratio of the 35 mm frame diagonal (about 43.27 mm for 36x24) to the sensor
     * diagonal. Example: a 6.4x4.8 mm sensor has an 8.0 mm diagonal, giving a factor of about
     * 5.41, so a 4.0 mm lens rounds to 22.
     */
    public static int focalLengthTo35mm(float f, SizeF sensorSize) {
        final float k = 43.266f;
        float d = k / (float) Math.sqrt(sensorSize.getWidth()*sensorSize.getWidth() + sensorSize.getHeight()*sensorSize.getHeight());
        float f35mm = d * f;
        return Math.round(f35mm);
    }


    /**
     * Orders sizes by pixel area and returns only the sign of the difference, so sizes of equal
     * area compare as 0.
     */
    public static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }

            }

    /**
     * Keeps the message in the arguments bundle rather than a field, so the framework can rebuild
     * the fragment with its message intact.
     */
    public static class ErrorDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .create();
        }

    }

    /**
     * Width 0 together with weight 1 makes the two text views in a row split the width evenly; the
     * optional right margin is 40 pixels.
     */
    public static TextView generateInfoListTextView(String text, Context context, float textSize, int textColor, boolean addRightMargin) {
        TextView t = new TextView(context);
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsText.weight = 1.0f;
        paramsText.setMargins(0, 0, addRightMargin? 40 : 0, 0);
        t.setLayoutParams(paramsText);
        t.setWidth(0);
        t.setTextSize(textSize);
        t.setTextColor(textColor);
        t.setText(text);
        return t;
    }

    /**
     * The padding argument is applied as top and bottom margin of the horizontal row; the two
     * views are added left then right.
     */
    public static LinearLayout generateInfoListRow(Context context, TextView left, TextView right, int paddLeftRight ) {
        LinearLayout rowLayout = new LinearLayout(context);
        LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsLayout.setMargins(0, paddLeftRight, 0, paddLeftRight);
        rowLayout.setLayoutParams(paramsLayout);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.addView(left);
        rowLayout.addView(right);
        return rowLayout;
    }

    /**
     * The margin argument becomes the separator's height in pixels, drawn in the light gray color
     * resource.
     */
    public static View generateInfoSeparator(Context context, int margin) {
        View separator = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = margin;
        separator.setLayoutParams(params);
        separator.setBackgroundColor(context.getResources().getColor(R.color.lightGray));
        return separator;
    }

    /**
     * Lists regular codecs only, and returns true at the first encoder that reports the
     * "video/hevc" MIME type.
     */
    public static boolean supportsHEVC() {
        MediaCodecList mediaCodecList = new MediaCodecList(0);
        MediaCodecInfo[] mediaCodecInfoArr = mediaCodecList.getCodecInfos();
        for (int i = 0; i < mediaCodecInfoArr.length; i++) {
            if (mediaCodecInfoArr[i].isEncoder()) {
                String[] supportedTypes = mediaCodecInfoArr[i].getSupportedTypes();
                for (String type : supportedTypes) {
                    if (type.equals("video/hevc")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scales by 10^places, rounds to a long, then divides back; e.g. 3.14159 with places 2 becomes
     * 314 / 100 = 3.14.
     */
    public static double round(double value, int places) {
        int div = (int) Math.pow(10, places);
        return (double) Math.round(value * div) / div;
    }

    /**
     * Formats an exposure value as text: 0 gives "0/0", and values of 1 or more are truncated to
     * an integer, so 2.7 gives "2".
     */
    public static final String convertDoubleToFraction(double value) {
        if(value == 0)
            return "0/0";
        if(value >= 1)
            return "" + (int) value;

        // Very short values collapse: anything above 1/11000 (about 0.0000909) reports "1/8000",
        // and smaller values report "1/~".
        if (value < 0.0002) {
            if (value > 1d / 11000d)
                return "1/8000";
            else
                return "1/~";
        }

        // Continued fraction expansion of value
        double h1 = 1; double h2 = 0;
        // h1/k1 and h2/k2 are the latest two convergents; each step takes the integer part a of
        // the reciprocal and combines them as h = a*h1 + h2.
        double k1 = 0; double k2 = 1;
        double b = 1 / value;
        do {
            b = 1 / b;
            double a = Math.floor(b);
            double aux = h1; h1 = a * h1 + h2; h2 = aux;
            aux = k1; k1 = a * k1 + k2; k2 = aux;
            b = b - a;
        } while (Math.abs(value - h1/k1) > value * 1.0e-24);

        // Truncates the convergent's denominator over its numerator; for a value resolving to
        // 1/250 this gives 250.
        int wholeNum = (int) (k1 / h1);
        // Values above 0.5 give 1 here and print as decimals, e.g. 0.75 (3/4) yields 1 and prints
        // "0.75".
        if(wholeNum == 1) {
            return new DecimalFormat("#.##").format(value);
        }
        else if(Math.abs((1d / wholeNum) - value) < 0.01) {
            return "1/" + wholeNum;
        }
        else {
            return new DecimalFormat("#.##").format(value);
        }
    }

    /**
     * A package-visible holder for per-camera capability values, with collections pre-created so
     * callers can add to them directly.
     */
    public static class CameraProperties {
        Size imageResolution;
        int cameraId;
        int focalLength;
        /**
         * Defaults to 0..0 until a real ISO range is assigned.
         */
        Range<Integer> isoRange = Range.create(0,0);
        boolean supportsRAW;
        boolean supportsHEVC;
        boolean supportsManualWB;
        boolean supportsHistogram;
        ArrayList<String> whiteBalanceModes = new ArrayList<>();
        boolean supportsManualFocus;
        /**
         * Insertion order is preserved, so the outer and inner maps iterate in the order entries
         * were put in.
         */
        LinkedHashMap<String, LinkedHashMap<Integer,Integer>> videoResolutionAndMaxFPSBitrate = new LinkedHashMap<>();
        float maxShutterLength;
        float maxZoom;
        float aperture;
        String highestTimelapseResolution;
        ArrayList<String> supportedNoiseReductionModes = new ArrayList<>();
    }
}
