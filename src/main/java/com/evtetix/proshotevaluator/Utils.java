/*
 * Static helpers for a Camera2-based app: they convert focal lengths to 35mm equivalents, format
 * exposure times, build simple info-list views and pick camera IDs and output sizes. Lens
 * discovery runs from getAllCameraIds, which merges listed IDs, physical cameras behind logical
 * multi-cameras and probed numeric IDs, into getCompatibleLensIds. That method filters by output
 * format and facing side, then keeps mostly the largest-output lens per 35mm focal length. Output
 * sizing runs from getImageFormatResolution through two passes of findIdealOutputSize, which sorts
 * the size list in place and matches by aspect ratio. The only shared state read is
 * Globals.preferredCameraSide.
 */
package com.evtetix.proshotevaluator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Bundle;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds only static members and static nested types, so no Utils instance state exists.
 */
public class Utils
{
    /**
     * Scales the real focal length by the crop factor, the full-frame diagonal over this sensor's
     * diagonal, then rounds. Example: a 5.6x4.2 mm sensor has a 7.0 mm diagonal, so the crop is
     * 43.266/7.0 ≈ 6.18 and a 4.25 mm lens gives about 26.3, returned as 26. A null sensorSize
     * throws; a zero-size sensor gives an infinite ratio, which Math.round clamps to
     * Integer.MAX_VALUE.
     */
    public static int focalLengthTo35mm(float focalLen, SizeF sensorSize) {
        float sensorDiagRatio = 43.266F; // This is the diagonal length of 35mm camera sensor, simply `sqrt(36*36 + 24*24)`
        float cropRatio = sensorDiagRatio / (float) Math.sqrt(sensorSize.getWidth()*sensorSize.getWidth() + sensorSize.getHeight()*sensorSize.getHeight());
        float focalLength35 = cropRatio * focalLen;

        return Math.round(focalLength35);
    }

    /**
     * Builds one cell of a horizontal info row. textSize is in scaled pixels (sp), while the right
     * margin of 40 is in raw pixels and separates this cell from the one beside it.
     */
    public static TextView generateInfoListTextView(String text, Context context, float textSize, int textColor, boolean hasMarginRight) {
        TextView lensName = new TextView(context);
        LinearLayout.LayoutParams lensNameLayoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, 1);
        lensNameLayoutParams.setMargins(0, 0, hasMarginRight ? 40 : 0, 0);
        lensName.setLayoutParams(lensNameLayoutParams);
        // Zero width paired with layout weight 1 makes LinearLayout split the row's width among
        // weighted cells, instead of sizing each cell by its text length.
        lensName.setWidth(0);
        lensName.setTextSize(textSize);
        lensName.setTextColor(textColor);
        lensName.setText(text);

        return lensName;
    }

    /**
     * Places two cells side by side in a content-height row; with weight-1 cells from
     * generateInfoListTextView each cell gets an equal share of the width. margin is in pixels and
     * is applied above and below.
     */
    public static LinearLayout generateInfoListRow(Context context, TextView textView1, TextView textView2, int margin) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lensLinearLayout = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lensLinearLayout.setMargins(0, margin, 0,margin);
        linearLayout.setLayoutParams(lensLinearLayout);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        linearLayout.addView(textView1);
        linearLayout.addView(textView2);

        return linearLayout;
    }

    /**
     * Creates a full-width line in R.color.lightGray; the pixel height set afterwards replaces the
     * MATCH_PARENT height passed to the constructor.
     */
    public static View generateInfoSeparator(Context context, int height) {
        View separator = new View(context);
        ViewGroup.LayoutParams lensSeparatorLayout = new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        lensSeparatorLayout.height = height;
        separator.setLayoutParams(lensSeparatorLayout);
        separator.setBackgroundColor(context.getResources().getColor(R.color.lightGray));

        return separator;
    }

    /**
     * Flash modes with explicit integer codes 0 to 3; each code matches declaration order here,
     * but getValue keeps the codes fixed if the constants are ever reordered.
     */
    public enum FLASH_STATES
    {
        FLASH_OFF ( 0),
        FLASH_ON( 1),
        FLASH_AUTO( 2),
        FLASH_TORCH( 3);

        private final int value;
        FLASH_STATES(int value) {
            this.value = value;
        }
        public int getValue() { return value; };
    }

    /**
     * Scans the REGULAR_CODECS list and returns true at the first encoder that lists the MIME type
     * video/hevc. Decoders are skipped, so a device that can only play HEVC returns false.
     */
    public static boolean supportsHEVC()
    {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);

        MediaCodecInfo[] codecInfos = codecList.getCodecInfos();
        for (int i = 0; i < codecInfos.length; i++)
        {
            MediaCodecInfo info = codecInfos[i];
            if (!info.isEncoder()) continue;

            String[] supportedTypes = info.getSupportedTypes();
            for (String supportedType : supportedTypes)
            {
                if (supportedType.equals("video/hevc"))
                    return true;
            }
        }

        return false;
    }

    /**
     * Rounds by scaling up, rounding to the nearest whole number, then scaling back. Example:
     * round(2.3456, 2) gives 234.56, then 235, then 2.35. The result is a double, so 2.35 is only
     * its nearest binary approximation.
     */
    public static double round(double value, int decimal)
    {
        double scale = (int) Math.pow(10, decimal);
        return Math.round(value * scale) / scale;
    }

    /**
     * Formats an exposure time in seconds for display. Values of 1 s and up show as whole seconds,
     * very short times get fixed labels, and the rest become 1/x when that is within 0.01 of the
     * value, or otherwise a decimal with up to two places. Zero short-circuits to the text 0/0.
     */
    public static final String convertDoubleToFraction(double d)
    {
        if (d == 0)
            return "0/0";

        // Number is at least 1 second, so return as whole number of seconds
        if (d >= 1.0)
        {
            // The int cast truncates, so 2.7 s shows as 2.
            return (int)d + "";
        }

        // For shutter lengths shorter than 1/5000 only display 1/8000 or 1/16000
        if (d < .0002)
        {
            if (d > .00009090909090909)
                return "1/8000";
            else
                return "1/16000";
        }

        double df = d;

        double numerator = 0;
        double denominator = 0;
        // h1/k1 hold the latest convergent's numerator and denominator, and h2/k2 the previous
        // one. They are seeded as 1/0 and 0/1, the standard start for the recurrence h(n) =
        // a*h(n-1) + h(n-2).
        double a, h1 = 1, h2 = 0, k1 = 0, k2 = 1;
        double b = d;

        // Continued fraction expansion until the fraction matches the value
        do
        {
            // The tolerance d*1e-24 is far below double precision, so in effect the loop stops
            // only once h1/k1 evaluates to exactly d. Once b becomes a whole number, b-a is 0 and
            // b turns infinite, but by then the convergent already equals d.
            a = Math.floor(b);
            double aux = h1;
            h1 = a*h1+h2;
            h2 = aux;
            aux = k1;
            k1 = a*k1+k2;
            k2 = aux;
            b = 1/(b-a);
        } while (Math.abs(d-h1/k1) > d*1.0E-24);

        numerator = h1;
        denominator = k1;

        // Express the value as 1/x
        d = denominator / numerator;
        // Example: 0.004 expands to 1/250, so denominator/numerator is 250 and the text is 1/250.
        // 0.3 expands to 3/10, giving 3.33 and a divisor of 3; 1/3 is 0.033 away from 0.3, which
        // fails the 0.01 test, so it shows as 0.3.
        int divisor = (int)d;
        // A divisor of 1 means the fraction lies between one half and one. Example: 0.8 expands to
        // 4/5, giving 1.25, which truncates to 1, so the value is shown as 0.8.
        if (divisor == 1)
            return new DecimalFormat("#.##").format(df);

        // If the 1/x form doesn't match the value closely enough, use the exact decimal value
        if (Math.abs(1.0 / divisor - df) < .01)
            return "1/" + divisor;
        else
            return new DecimalFormat("#.##").format(df);
    }

    /**
     * Returns true as soon as any listed camera reports LENS_FACING_FRONT, and skips cameras with
     * no facing value. A CameraAccessException is printed and ends the search with false, because
     * result only becomes true right before the break.
     */
    public static boolean deviceHasFrontCamera(CameraManager manager) {
        boolean result = false;

        try {
            for (String cameraId : manager.getCameraIdList())
            {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);

                Integer cameraDirection = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                if (cameraDirection == null)
                    continue;

                // The null check above is needed because this comparison unboxes the Integer and
                // would throw on null.
                if (cameraDirection == CameraCharacteristics.LENS_FACING_FRONT) {
                    result = true;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same scan as deviceHasFrontCamera, matching LENS_FACING_BACK instead.
     */
    public static boolean deviceHasRearCamera(CameraManager manager) {
        boolean result = false;

        try {
            for (String cameraId : manager.getCameraIdList())
            {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);

                Integer cameraDirection = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                if (cameraDirection == null)
                    continue;

                if (cameraDirection == CameraCharacteristics.LENS_FACING_BACK) {
                    result = true;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Plain bag of per-camera capability values. Only isoRange and the collections start non-null;
     * the other fields default to zero, false or null.
     */
    public static class CameraPropertiesOLD {
        float maxShutterLength;
        boolean supportsRAW;
        boolean supportsManualWB;
        boolean supportsManualFocus;
        boolean supportsHistogram;
        boolean supportsHEVC;
        float aperture;
        int focalLength;
        Size imageResolution;
        float maxZoom;
        int cameraId;
        Range<Integer> isoRange = Range.create(0,0);
        ArrayList<String> whiteBalanceModes = new ArrayList<String>();
        /**
         * Two-level map from a string key to an inner integer-to-integer map; LinkedHashMap keeps
         * insertion order at both levels.
         */
        LinkedHashMap<String, LinkedHashMap<Integer, Integer>> videoResolutionAndMaxFPSBitrate = new LinkedHashMap<String, LinkedHashMap<Integer, Integer>>();
        ArrayList<String> supportedNoiseReductionModes = new ArrayList<>();
        String highestTimelapseResolution;

        public CameraPropertiesOLD() { }
    }

    /**
     * Shows a single message with an OK button. The message travels in the arguments Bundle, which
     * Android restores when it re-creates the fragment; a constructor parameter would be lost.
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
     * Orders CameraProperties ascending by lensFocalLength; signum limits the result to -1, 0 or
     * 1.
     */
    public static class CompareFocalLen implements Comparator<CameraProperties> {

        @Override
        public int compare(CameraProperties lhs, CameraProperties rhs) {
            return Integer.signum(lhs.lensFocalLength - rhs.lensFocalLength);
        }
    }

    /**
     * Linear search. A null array counts as not containing the value, so callers can pass a
     * capabilities lookup that may be null directly.
     */
    public static boolean arrayContains(int[] arr, int targetValue)
    {
        if (arr == null)
            return false;

        for(int s: arr){
            if(s == targetValue)
                return true;
        }
        return false;
    }

    /**
     * Candidate record used by getCompatibleLensIds. focalLen holds the 35mm-equivalent value, and
     * maxJPEGSize holds the largest output size for whichever format was checked, which need not
     * be JPEG.
     */
    public static class LensInfo {
        public String id;
        public String parentId;
        public int focalLen;
        public float aperture;
        public Size maxJPEGSize;
        public boolean isPartOfLogicalMultiCam;
        public boolean isForDepthCapture;

        public boolean isMainCameraInLogicalMultiCam() { return id == parentId; };

        public LensInfo(String id, String parentId, int focalLen, float aperture, Size maxJPEGSize, boolean isPartOfLogicalMultiCam, boolean isForDepthCapture)
        {
            this.id = id;
            this.parentId = parentId;
            this.focalLen = focalLen;
            this.aperture = aperture;
            this.maxJPEGSize = maxJPEGSize;
            this.isPartOfLogicalMultiCam = isPartOfLogicalMultiCam;
            this.isForDepthCapture = isForDepthCapture;
        }
    }

    /**
     * Returns the first ID in lensIds whose capabilities include LOGICAL_MULTI_CAMERA and that
     * exposes at least one physical camera. It returns the empty string when none does or when a
     * CameraAccessException occurs. The order of lensIds decides the winner when several qualify.
     * getPhysicalCameraIds needs API 28, and getCompatibleLensIds calls this only on API 30 and
     * later.
     */
    public static String getMainLogicalCameraId(CameraManager manager, ArrayList<String> lensIds)
    {
        try
        {
            for (String cameraId : lensIds)
            {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);

                if (cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) == null)
                    continue;

                boolean isLogicalMainCamera = Utils.arrayContains(
                        cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES),
                        CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA);

                // The main logical camera is a logical multi-camera that has physical cameras behind it
                if (isLogicalMainCamera && cameraCharacteristics.getPhysicalCameraIds().size() > 0)
                    return cameraId;
            }
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds the candidate ID list in three stages. First come the IDs from getCameraIdList; on
     * API 30 and later the physical cameras behind each logical multi-camera are then added or
     * removed; finally any numeric ID from 0 to 99 that the manager accepts and no earlier stage
     * handled is appended. Each stage swallows its failures, so an inaccessible manager yields a
     * shorter or empty list instead of an exception.
     */
    public static ArrayList<String> getAllCameraIds(CameraManager manager, boolean includeLogicalMultiCams) {
        ArrayList<String> result = new ArrayList<>();
        // Starts as an empty array, so if getCameraIdList throws, the loops below still run and
        // this stage contributes nothing.
        String[] temp = new String[0];

        try {
            temp = manager.getCameraIdList();
        }
        catch (Exception ex) {}

        for (String i : temp)
            result.add(i);

        // noMultiCamIds records every physical ID seen under a logical camera, and multiCamIds the
        // ones dropped for matching its focal length. Both stop the probing stage from adding
        // those IDs back.
        ArrayList<String> noMultiCamIds = new ArrayList<>();
        ArrayList<String> multiCamIds = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 30) {
            for (String s : temp) {
                // Each camera has its own try block, so one failing camera does not stop the scan
                // of the others. Physical IDs it handled before the failure stay handled.
                try {
                    CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(s);

                    if (cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) == null)
                        continue;

                    boolean isLogicalMultiCamera = Utils.arrayContains(
                            cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES),
                            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA);

                    // Physical cameras with the logical camera's focal length are dropped, the others are added
                    if (isLogicalMultiCamera) {
                        int logicalFocalLength = getFocalLengthFrom(cameraCharacteristics);

                        for (String physicalId : cameraCharacteristics.getPhysicalCameraIds())
                        {
                            noMultiCamIds.add(physicalId);

                            CameraCharacteristics c = manager.getCameraCharacteristics(physicalId);
                            int physicalFocalLength = getFocalLengthFrom(c);

                            // Lengths less than 2 apart count as the same lens. With a logical
                            // length of 26, physical lengths 25, 26 and 27 are removed in favour
                            // of the logical ID, which is already in result from getCameraIdList,
                            // while 24 or 28 are kept as separate lenses.
                            if (logicalFocalLength + 2 > physicalFocalLength && logicalFocalLength - 2 < physicalFocalLength) {
                                result.remove(physicalId);
                                multiCamIds.add(physicalId);
                            } else {
                                // The contains check avoids a duplicate when a physical ID is also
                                // publicly listed or sits under two logical cameras.
                                if (!result.contains(physicalId))
                                    result.add(physicalId);
                            }
                        }
                    }
                }
                catch (Exception h)
                { }
            }
        }

        ArrayList<String> additionalCamIds = new ArrayList<>();

        // Probe IDs 0-99 for cameras that aren't listed by getCameraIdList()
        for (int i = 0; i < 100; i++)
            additionalCamIds.add(i + "");

        for (String s : additionalCamIds) {
            try {
                // getCameraCharacteristics throws for IDs the device does not know, so the empty
                // catch is what filters out nonexistent probes. Each of the 100 probes costs one
                // framework call.
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(s);
                // Probes only append, so listed IDs keep their order, and IDs already handled as
                // physical members are not added back.
                if (cameraCharacteristics != null && !result.contains(s) && !noMultiCamIds.contains(s) && !multiCamIds.contains(s))
                    result.add(s);
            }
            catch (Exception h) {}
        }

        return result;
    }

    /**
     * Narrows getAllCameraIds to lenses that support outputFormatToCheck and, when
     * checkPreferredSide is set, face Globals.preferredCameraSide. It then drops lenses below the
     * resolution floors and reduces the rest by 35mm focal length, preferring the larger maximum
     * output. sortEqual decides whether lenses that tie on both focal length and size are both
     * kept. An exception while building lensInfos is printed, and the format-filtered list is
     * returned unreduced.
     */
    public static ArrayList<String> getCompatibleLensIds(CameraManager manager, int outputFormatToCheck, boolean sortEqual, boolean checkPreferredSide)
    {
        ArrayList<String> lenses = new ArrayList<>();

        try
        {
            ArrayList<String> physicalCameraIds = getAllCameraIds(manager, sortEqual);

            for (String s : physicalCameraIds) {
                try {
                    CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(s);

                    StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    Integer side = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                    // A missing stream configuration map throws here, and the per-camera catch
                    // skips that ID.
                    if (map.isOutputSupportedFor(outputFormatToCheck))
                        if (checkPreferredSide)
                        {
                            // side is a boxed Integer; the null check keeps the comparison from
                            // unboxing null.
                            if (side != null && side == Globals.preferredCameraSide)
                                lenses.add(s);
                        }
                        else
                            lenses.add(s);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Then filter out duplicate and low resolution lenses
            ArrayList<LensInfo> lensInfos = new ArrayList<>();
            for (String id : lenses) {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) != null && cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length > 0) {
                    // Only the first listed focal length is used for the 35mm value.
                    float focalLen = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)[0];
                    float aperture = 0;
                    int focalLen35 = 0;
                    if (cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES) != null && cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES).length > 0) {
                        aperture = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)[0];
                    }

                    if (CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null) {
                        SizeF sensorSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                        focalLen35 = focalLengthTo35mm(focalLen, sensorSize);
                    }

                    boolean isForDepth = false;
                    if (cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) != null)
                    {
                        int[] capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                        isForDepth = Utils.arrayContains(capabilities, CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT);
                    }
                    // A lens counts as a depth lens if it advertises DEPTH_OUTPUT or can output
                    // any depth format; depth lenses face the stricter resolution floor below.
                    int[] outputFormats = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputFormats();
                    boolean hasDepthFormat = Arrays.stream(outputFormats).anyMatch(item -> item == ImageFormat.DEPTH16 || item == ImageFormat.DEPTH_JPEG
                            || item == ImageFormat.DEPTH_POINT_CLOUD);
                    if (hasDepthFormat)
                        isForDepth = true;

                    String parentId = "";
                    boolean isPartOfLogicalCamera = false;
                    if (Build.VERSION.SDK_INT >= 30) {
                        // The parent is looked up among all format-compatible lenses, not just
                        // this one, so every lens in this pass gets the same parentId. An empty
                        // string means no logical camera was found.
                        parentId = getMainLogicalCameraId(manager, lenses);
                        isPartOfLogicalCamera = !parentId.equals("");
                    }

                    // The size is measured for the checked format, so a lens with no sizes for it
                    // comes back as 0x0 and falls under the floor.
                    Size sizeToCompare = getMaxImageOutputResolution(cameraCharacteristics, outputFormatToCheck);

                    // Skip lenses below 1280x720, and depth lenses below 2048x1536
                    if (getTotalSize(sizeToCompare) < 921600
                            || isForDepth && getTotalSize(sizeToCompare) < 3145728)
                        continue;

                    LensInfo listId = new LensInfo(id, parentId, focalLen35, aperture, sizeToCompare, isPartOfLogicalCamera, isForDepth);

                    boolean isDupe = false;

                    LensInfo toRemove = null;
                    // Compares the new lens with the kept entry of the same 35mm focal length. A
                    // strictly larger new lens is appended and the old one is marked for removal;
                    // an equal-sized one is appended beside it only when sortEqual is false; a
                    // smaller one is discarded. Example: a kept 26 mm lens at 4000x3000
                    // (12,000,000 pixels) is replaced by a new 26 mm lens at 4080x3060
                    // (12,484,800). Breaking right after an add stops the for-each before it
                    // advances over a list that has just changed.
                    for (LensInfo entry : lensInfos)
                    {
                        if (entry.focalLen == listId.focalLen) {
                            if (getTotalSize(listId.maxJPEGSize) > Utils.getTotalSize(entry.maxJPEGSize)) {
                                lensInfos.add(listId);
                                toRemove = entry;
                            } else if (!sortEqual && getTotalSize(listId.maxJPEGSize) == Utils.getTotalSize(entry.maxJPEGSize)) {
                                // Lenses of equal size are only kept side by side when sortEqual is false
                                lensInfos.add(listId);
                            }
                            // Set in all three outcomes, so the new lens is not appended a second
                            // time below.
                            isDupe = true;
                            break;
                        }
                    }

                    // Removal waits until after the loop, again because the list cannot change
                    // while it is being iterated.
                    if (toRemove != null)
                        lensInfos.remove(toRemove);

                    if (!isDupe)
                    {
                        lensInfos.add(listId);
                    }
                }
            }

            // Now that the final list is created, add it to the ArrayList<string> lenses
            lenses.clear();
            // Output order follows lensInfos, so a replacing lens moves to the end rather than
            // taking its predecessor's place.
            for (LensInfo listId : lensInfos)
                lenses.add(listId.id);
        }
        catch (Exception h) {
            h.printStackTrace();
        }

        return lenses;
    }

    /**
     * Same 35mm conversion as in getCompatibleLensIds, returning 0 when no focal lengths are
     * reported; getAllCameraIds uses it to compare logical and physical cameras.
     */
    public static int getFocalLengthFrom(CameraCharacteristics cameraCharacteristics) {
        int result = 0;
        if (cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) != null && cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length > 0) {
            float focalLen = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)[0];

            if (CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null) {
                SizeF sensorSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                result = focalLengthTo35mm(focalLen, sensorSize);
            }
        }

        return result;
    }

    // Allows sorting from min to max using
    // Collections.sort(list, new CompareSizesByArea())
    public static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * Pixel count, e.g. 4000x3000 gives 12,000,000; a null size throws.
     */
    public static int getTotalSize(Size size) { return size.getWidth() * size.getHeight(); }

    /**
     * Returns the largest-area size for the format, taking the high-resolution list instead of the
     * regular one whenever it is non-empty. When neither list has sizes it returns 0x0, which
     * getCompatibleLensIds treats as below its resolution floor.
     */
    public static Size getMaxImageOutputResolution(CameraCharacteristics cameraCharacteristics, int outputFormat)
    {
        Comparator<Size> comparer = (lhs, rhs) ->
        {
            return Double.compare(lhs.getWidth() * lhs.getHeight(), rhs.getWidth() * rhs.getHeight());
        };

        StreamConfigurationMap streamConfigurationMap =  cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] output = streamConfigurationMap.getOutputSizes(outputFormat);

        // Prefer the high resolution sizes when the format has any
        Size[] highResOutput = streamConfigurationMap.getHighResolutionOutputSizes(outputFormat);
        if (highResOutput != null && highResOutput.length > 0)
            output = highResOutput;

        if (output == null || output.length == 0)
            return new Size(0,0);
        else {
            return Arrays.stream(output).max(comparer).get();
        }
    }

    /**
     * Picks the capture size for a resolution setting in two passes. The HIGH pass finds the
     * largest aspect-matching size that is no bigger than the format's maximum, and the second
     * pass narrows that according to imageResolution. Example: a 4000x3000 maximum with sizes
     * 4000x3000 and 4000x2250 and aspect 16/9 gives 4000x2250 from the first pass.
     */
    public static Size getImageFormatResolution(CameraCharacteristics cameraCharacteristics, Globals.IMAGE_RESOLUTION_STATE imageResolution, int outputFormat, float aspectRatio)
    {
        Size maxImageOut = getMaxImageOutputResolution(cameraCharacteristics, outputFormat);

        StreamConfigurationMap streamConfigurationMap =  cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        List<Size> list = Arrays.asList(streamConfigurationMap.getOutputSizes(outputFormat));

        // Include the high resolution sizes when the format has any
        Size[] highResOutput = streamConfigurationMap.getHighResolutionOutputSizes(outputFormat);
        if (highResOutput != null && highResOutput.length > 0)
        {
            // The combined list starts with the high-res sizes, but findIdealOutputSize re-sorts
            // it, so only which sizes it contains matters.
            ArrayList<Size> temp = new ArrayList<>(Arrays.asList(streamConfigurationMap.getHighResolutionOutputSizes(outputFormat)));
            temp.addAll(Arrays.asList(streamConfigurationMap.getOutputSizes(outputFormat)));
            list = temp;
        }

        if (list.size() == 0)
            return new Size(0,0);
        else {
            // Find the largest size with the aspect ratio first, then apply the resolution setting to it
            Size maxCaptureSize = findIdealOutputSize(list, maxImageOut, aspectRatio, Globals.IMAGE_RESOLUTION_STATE.HIGH);
            // maxCaptureSize becomes the new target, so the second pass measures its pixel limits
            // against the aspect-matched cap, not the raw maximum.
            Size outputSize = findIdealOutputSize(list, maxCaptureSize, aspectRatio, imageResolution);

            return outputSize;
        }
    }

    /**
     * Sorts list in place, largest area first, so the caller's list is reordered. It returns the
     * first size that matches aspectRatio and whose area does not exceed targetSize's, or
     * targetSize itself when none matches. For states whose getValue() is above zero, sizes larger
     * than the greater of maxRes and the target area times factor are skipped as well.
     */
    public static Size findIdealOutputSize(List<Size> list, Size targetSize, float aspectRatio, Globals.IMAGE_RESOLUTION_STATE maxImageOut)
    {
        int searchSize = list.size();
        // An ascending sort followed by a reverse gives descending area; sizes with equal area end
        // up in reversed order.
        Collections.sort(list, new CompareSizesByArea());
        Collections.reverse(list);

        Size outputSize = targetSize;
        float factor = 1;

        // maxRes is a pixel-count floor: sizes at or below it are never skipped by the limit
        // below, and for OPTIMIZED_HIGH it is raised and reused as the minimum acceptable result.
        int maxRes = 2200000;
        long screenTotalSize = (long)targetSize.getHeight() * targetSize.getWidth();
        // Targets of 2,200,000 pixels or fewer keep factor at 1 for every state, and a factor of 1
        // never skips a size under the target, so small targets are not reduced.
        if (screenTotalSize > maxRes) {
            if (maxImageOut == Globals.IMAGE_RESOLUTION_STATE.MID)
                factor = .9f;
            else if (maxImageOut == Globals.IMAGE_RESOLUTION_STATE.LOW)
                factor = .1f;
            else if (maxImageOut == Globals.IMAGE_RESOLUTION_STATE.OPTIMIZED_HIGH) {
                maxRes = 3000000;
                // Example: a 4000x3000 target gives 9,000,000/12,000,000 = 0.75, aiming at about
                // 9MP, while a 3000x2000 target gives 1.5 and returns early.
                factor = (float) 9000000 /(targetSize.getWidth() * targetSize.getHeight());

                // Targets under 9MP are used as they are
                if (factor > 1)
                    return targetSize;
            }
        }

        // Sizes are sorted largest first, so take the first one that fits
        for (int i = 0; i < searchSize; i++)
        {
            Size result = list.get(i);
            // Requiring the area to be at most the target's keeps the result within the target;
            // with the descending sort, the first hit is the largest qualifying size.
            if (doAspectRatiosMatch(result, aspectRatio) && result.getWidth() * result.getHeight() <= screenTotalSize)
            {
                // Example for a MID state with getValue() above zero and a 12,000,000-pixel
                // target: the limit is max(2,200,000, 10,800,000), so 4000x3000 is skipped and the
                // next matching size at or under 10,800,000 pixels is taken.
                if (maxImageOut.getValue() > 0 && result.getWidth() * result.getHeight() > Math.max(maxRes, screenTotalSize * factor))
                    continue;

                outputSize = result;
                break;
            }
        }

        // Fall back to HIGH if OPTIMIZED_HIGH ends up below its minimum resolution
        if (maxImageOut == Globals.IMAGE_RESOLUTION_STATE.OPTIMIZED_HIGH
                && Utils.getTotalSize(outputSize) < maxRes)
            outputSize = findIdealOutputSize(list,targetSize, aspectRatio, Globals.IMAGE_RESOLUTION_STATE.HIGH);

        // The fallback passes HIGH, which cannot reach the fallback again, so the recursion is at
        // most one level deep.
        return outputSize;
    }

    /**
     * Compares the height with the height aspectRatio (width over height) would give for this
     * width, accepting up to 9.25% either way. Example with 4/3: 4000x3000 gives 3000/3000 = 1, a
     * match, while 4000x2250 gives 0.75 and is rejected. An aspectRatio of zero makes sizeRatio 0,
     * so nothing matches.
     */
    public static boolean doAspectRatiosMatch(Size size, float aspectRatio)
    {
        float inverseAspectRatio = 1f/aspectRatio;
        float sizeRatio = (float)size.getHeight() / (inverseAspectRatio * size.getWidth());

        if (Math.abs(1 - sizeRatio) <= .0925f)
            return true;

        return false;
    }

    /**
     * Case-insensitive substring test on the manufacturer and model joined together, so a match in
     * either part counts.
     */
    public static boolean isSamsung()
    {
        String phoneDescription = Build.MANUFACTURER + " " + Build.MODEL;
        return phoneDescription.toUpperCase().contains("SAMSUNG");
    }

    /**
     * Adds a model-code substring to the Samsung test; any longer code that contains SM-G92 also
     * matches.
     */
    public static boolean isSamsungS6()
    {
        String phoneDescription = Build.MANUFACTURER + " " + Build.MODEL;
        return (phoneDescription.toUpperCase().contains("SAMSUNG") && phoneDescription.toUpperCase().contains("SM-G92"));
    }

    /**
     * Same test as above with the SM-G93 substring.
     */
    public static boolean isSamsungS7()
    {
        String phoneDescription = Build.MANUFACTURER + " " + Build.MODEL;
        return (phoneDescription.toUpperCase().contains("SAMSUNG") && phoneDescription.toUpperCase().contains("SM-G93"));
    }

    /**
     * Same encoder scan as supportsHEVC, so both return the same result on a given device.
     */
    public static boolean SupportsHEVC()
    {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);

        MediaCodecInfo[] codecInfos = codecList.getCodecInfos();
        for (int i = 0; i < codecInfos.length; i++)
        {
            MediaCodecInfo info = codecInfos[i];
            if (!info.isEncoder()) continue;

            String[] supportedTypes = info.getSupportedTypes();
            for (String supportedType : supportedTypes)
            {
                if (supportedType.equals("video/hevc"))
                    return true;
            }
        }

        return false;
    }

    // Gets video resolution in terms of "k", scaled so that 3840x2160 gives 4
    public static double getVideoResolutionInTermsOfK(Size videoSize)
    {
        // Scales by the square root of the area ratio, so the result tracks linear resolution:
        // 1920x1080 has a quarter of the 3840x2160 area, giving 4 × 0.5 = 2. getTotalSize here is
        // the one in com.evtetix.proshot2.utils.Utils, not this class's.
        int fourKAreaInMeasure = com.evtetix.proshot2.utils.Utils.getTotalSize(new Size(3840,2160));
        int currentSizeArea = com.evtetix.proshot2.utils.Utils.getTotalSize(videoSize);

        return 4.0 * Math.sqrt((double)currentSizeArea/(double)fourKAreaInMeasure);
    }

}
