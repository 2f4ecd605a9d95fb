/*
 * Gathers the capabilities of one camera into public fields that the rest of the app reads.
 * Everything happens in the constructor, which queries CameraCharacteristics, the CameraManager,
 * CamcorderProfile and MediaCodecList once and stores flags, ranges, lens maps and video limits.
 * Several results are written to Globals.userPrefs: noise reduction mode, stabilization off flags
 * and timelapse resolution. The ISOSHR_HACK, MWB_HACK, MF_HACK and RAW_HACK prefs are read to
 * force features on, so building an instance changes saved settings. The constructor also sets
 * Globals.useExtensionSession and Globals.extensionSessionType from the extension scan. When an
 * extension session is active, it clears the manual controls it had just detected. The query
 * methods at the end only read fields the constructor filled.
 */
package com.evtetix.proshot2.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.DynamicRangeProfiles;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Pair;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;

import com.evtetix.proshot2.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holder of per-camera capability data: every field is public and is set by the constructor, and
 * no method in the class changes them afterwards.
 */
public class CameraProperties {

    public Size highRes = new Size(0,0);
    public Size midRes = new Size(0,0);
    public Size lowRes = new Size(0,0);
    public Size optimizedHighRes = new Size(0,0);
    public Size ultraLowRes = new Size(0,0);

    /**
     * Starts true and is cleared only when an extension session is active.
     */
    public boolean zoomSupported = true;
    /**
     * Defaults to 1.0, or to the lower end of CONTROL_ZOOM_RATIO_RANGE on a logical multi-camera;
     * forced back to 1.0 in extension mode.
     */
    public float minZoom;
    /**
     * Taken from SCALER_AVAILABLE_MAX_DIGITAL_ZOOM or the zoom ratio range, then truncated to one
     * decimal place.
     */
    public float maxZoom;

    public boolean supportsMonoEffect;

    public int[] supportedEdgeModes;

    public boolean supportsHotPixelCorrection;
    public boolean supportsEdgeModeHighQuality;
    public boolean supportsToneMapHighQuality;
    public boolean supportsColorAberrationCorrection;

    public boolean supportsNoiseReduction;
    /**
     * Holds the device's mode array only when it lists more than one mode; otherwise it is an
     * empty array, so it is never null after construction.
     */
    public int[] supportedNoiseReductionModes;

    public boolean supportsVideoStabilization;

    /**
     * True when the lens lists several OIS modes, or exactly one mode that is ON; the constructor
     * mirrors it into a per-facing user pref.
     */
    public boolean hasOpticalStabilization;
    public boolean supportsChangingOpticalStabilization;

    public boolean manualFocusSupported;
    /**
     * The WithHackOnly flags record that the hardware check failed, so a user pref may force the
     * feature on; they stay true even after the pref has switched the main flag on.
     */
    public boolean supportsManualFocusWithHackOnly;

    /**
     * Left at (0,0) when the sensor reports no sensitivity range and the ISOSHR_HACK pref is off.
     */
    public Range<Integer> isoRange = new Range(0,0);
    /**
     * Exposure times in nanoseconds; an upper bound of one second or more is cut down to whole
     * seconds.
     */
    public Range<Long> shutterRange = new Range(0L,0L);
    /**
     * Same as shutterRange unless the vendor check passes on a rear camera capped at one second or
     * less, in which case the upper bound becomes 10 s; stays (0,0) when only the ISOSHR_HACK pref
     * supplies a shutter range.
     */
    public Range<Long> shutterRangeExtended = new Range(0L,0L);

    public boolean flashSupported;
    public boolean isoSupported;
    public boolean isoSupportedWithHackOnly;
    public boolean shutterSupported;
    public boolean shutterSupportedWithHackOnly;

    /**
     * Fixed at 1500..9900 for every device; the hardware is not queried for it.
     */
    public Range<Integer> wbRange = new Range(0,0);
    public boolean supportsWB;
    public boolean supportsMWB;
    public boolean supportsMWBWithHackOnly;

    public boolean requiresShutterSound;

    public boolean autofocusSupported;

    public boolean exposureCompensationSupported;
    /**
     * ecMin and ecMax count compensation steps, not EV, and are made symmetric; multiply by ecStep
     * to get EV, e.g. 8 steps of 1/6 is 1.33 EV.
     */
    public int ecMax;
    public int ecMin;
    public Rational ecStep;

    public boolean supportsRAW;
    public boolean supportsRAWWithHackOnly;

    public boolean supportsHEIC;

    public boolean bracketingSupported;

    public int sensorOrientation; //sensor orientation in degrees

    public String cameraId;
    public boolean isFrontCamera;

    public int lensFocalLength; //holds the specified focal length of the lens pointed by cameraId
    /**
     * First value of LENS_INFO_AVAILABLE_APERTURES, or 0 when the key is missing or empty.
     */
    public float lensAperture; //same as above, but for the aperture

    public List<Utils.FLASH_STATES> flashModes = new ArrayList<Utils.FLASH_STATES>();
    /**
     * Starts with a leading entry of 1, then the supported presets among cloudy, daylight,
     * fluorescent and incandescent in device order, then Globals.MANUAL_WB_VALUE when manual white
     * balance is on.
     */
    public List<Integer> wbModes = new ArrayList<>();
    public List<Integer> sceneModes = new ArrayList<>(); //available scene modes
    public List<Integer> extendedSceneModes = new ArrayList<>(); //available scene modes when using an extended capture session
    public List<Double> bracketArray = new ArrayList<>(); //holds the EV levels for bracketing
    /**
     * Keyed by 35mm-equivalent focal length, so two lenses with the same equivalent value keep
     * only the last id; lenses without a focal length share key 0. Sorted ascending by key at the
     * end of the lens scan.
     */
    public LinkedHashMap<Integer, Pair<String, Float>> lensList = new LinkedHashMap<>(); //Holds a list of all compatible lenses by: focal length, (id, aperture)
    /**
     * Built from the ids Utils.getCompatibleLensIds returns with false, while lensList uses the
     * ids returned with true.
     */
    public ArrayList<Utils.LensInfo> lensInfoList = new ArrayList<>(); //Holds the basic info of all the lenses

    /**
     * Built by swapping the constructor argument's key and Integer value, so entries with equal
     * Integers collapse to the last one.
     */
    public LinkedHashMap<Integer, Pair<String, Pair<CameraCharacteristics, Boolean>>> lensCharacteristicsList = new LinkedHashMap<>(); //same as lensList only it holds the actual camera characteristics

    //Devices for which the RAW/JPEG hack is used
    private String[] rawJPEGModelHackExceptionList = {"HWVOG"};

    public boolean isMultiLensSupportedFront; //Whether the device supports changing the lens on front camera
    public boolean isMultiLensSupportedBack; //Whether the device supports changing the lens on rear camera
    public boolean frontAndBackCamerasSupported; //Whether the device has both a front and rear camera

    public boolean isLogicalMultiCamera; //Whether current lens is a logical multi lens camera

    /**
     * Copied from the constructor argument; forced false in extension mode.
     */
    public boolean isProcessedViewfinderSupported;

    //For light painting
    public boolean lightPaintingSupported;

    //Video properties
    public boolean canDo720p;
    /**
     * Resolution flags come from CamcorderProfile when a profile exists, otherwise from exact
     * MediaRecorder output sizes; 720p has no output-size fallback.
     */
    public boolean canDo1080p;
    public boolean canDo2160p;
    /**
     * True only when 8K is not available and the largest 16:9 MediaRecorder size lies strictly
     * between the totals of 3840x2160 and 7680x4320.
     */
    public boolean canDo4KPlus;
    public boolean canDo4320p;

    //60FPS Video
    public boolean canDo720p60;
    /**
     * The 60 fps flags come only from the high-speed size list, with exact size matches except for
     * the 4K-plus band.
     */
    public boolean canDo1080p60;
    public boolean canDo2160p60;
    public boolean canDo4KPlus60;
    public boolean canDo4320p60;

    //Timelapse video
    public boolean canDo720pTimelapseVideo;
    /**
     * Set only from the matching CamcorderProfile timelapse quality; there is no output-size
     * fallback.
     */
    public boolean canDo1080pTimelapseVideo;
    public boolean canDo4KTimelapseVideo;
    public boolean canDo8KTimelapseVideo;

    //Standard bitrates per video quality
    public int standardBitrate720p;
    /**
     * Bits per second, taken from the CamcorderProfile when one exists, otherwise a fixed
     * fallback; 0 means the quality was not found.
     */
    public int standardBitrate1080p;
    public int standardBitrate2160p;
    public int standardBitrate4320p;

    /**
     * Frame size of the 4K and 8K modes, or null when that quality is unavailable.
     */
    public Size sizeOf4KStream;
    public Size sizeOf8KStream;
    /**
     * Largest 16:9 MediaRecorder size when it rates at least 4.1 by
     * Utils.getVideoResolutionInTermsOfK; only searched when 8K is unavailable, and null
     * otherwise.
     */
    public Size maxVideoStreamSize;

    public boolean supportsH265;

    //Slow motion
    public int slowMo720pMaxFPS;
    /**
     * Highest high-speed frame rate above 60 for that exact size, or 0 when there is none.
     */
    public int slowMo1080pMaxFPS;
    public int slowMo4KMaxFPS;

    //HDR
    public boolean supports10BitAVC;
    /**
     * The level is taken from the last matching profile entry seen across all encoders, which is
     * not necessarily the highest one.
     */
    public int avc10bitLevel;
    public boolean supports10BitHEVC;
    public int hevc10BitLevel;

    /**
     * Requires Android 13 or later, the ten-bit capability, and HLG10 among the dynamic range
     * profiles.
     */
    public boolean supportsHDRVideo;

    public boolean faceDetectionSupported;

    public boolean useRAWJPEGHack;

    /**
     * Runs every capability probe in a fixed order, and that order matters. The exposure
     * compensation result feeds bracketing, and isFrontCamera must be set first because the RAW,
     * shutter and pref writes depend on it. The extension-session block near the end overrides
     * flags set earlier, so a new probe that must be disabled in extension mode has to run before
     * it. configFormat selects the compatible lens ids and the maximum image size. focalLength is
     * stored exactly as given.
     */
    public CameraProperties(Activity activity, CameraCharacteristics characteristics, String id, int configFormat, int focalLength, boolean isMultiLensSupportedFront, boolean isMultiLensSupportedBack, boolean isProcessedViewfinderSupported, LinkedHashMap<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>> lensCharacteristicList) {

        // Later steps read RAW, HEIC, MediaRecorder and high-speed output sizes from this map.
        StreamConfigurationMap configs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        //Determine whether this is a front facing camera
        if(characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
            isFrontCamera = true;
        }

        cameraId = id;
        // Only the first aperture is kept; a lens that reports several keeps just the first one.
        if(characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES) != null && characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES).length > 0) {
            lensAperture = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)[0];
        }

        frontAndBackCamerasSupported = false;

        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

        // Requires both a front and a rear camera among all the manager's ids, not only this one.
        if(Utils.deviceHasFrontCamera(manager) && Utils.deviceHasRearCamera(manager)) {
            frontAndBackCamerasSupported = true;
        }

        this.isMultiLensSupportedFront = isMultiLensSupportedFront;
        this.isMultiLensSupportedBack = isMultiLensSupportedBack;

        // An exception while reading any lens stops both loops at that lens; the lists keep the
        // entries added so far, and construction continues after the stack trace is printed.
        try {
            ArrayList<String> frontLensIds = Utils.getCompatibleLensIds(manager, configFormat, false);
            lensInfoList.clear();
            for(String lensId: frontLensIds) {
                CameraCharacteristics lensChar = manager.getCameraCharacteristics(lensId);

                // Lenses without focal lengths are skipped here, whereas the second loop still
                // adds them under key 0.
                if (lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) != null && lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length > 0) {
                    float[] flArray = lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    float[] aArray = (lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES) != null && lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES).length > 0) ? lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES) : null;
                    // Aperture falls back to 0 when the lens reports none.
                    float ap = (aArray != null) ? aArray[0] : 0;

                    int fl = 0;
                    if(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null) {
                        SizeF sensorSize = lensChar.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                        // fl is the 35mm-equivalent focal length derived from the first physical
                        // focal length and the sensor size; LensInfo stores this value.
                        fl = Utils.focalLengthTo35mm(flArray[0], sensorSize);
                    }

                    boolean supportsDepthOutput = false;
                    if(lensChar.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) != null) {
                        // Marks lenses that advertise the DEPTH_OUTPUT capability.
                        supportsDepthOutput = Utils.arrayContains(lensChar.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES), CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT);
                    }

                    //Check if multi-lens
                    String mainLensId = "";
                    boolean isCurrentLensLogical = false;
                    // Only on Android 11 or later; below that, mainLensId stays empty and the flag
                    // stays false. The call receives the whole id list and not lensId, so its
                    // result does not depend on which lens the loop is on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if ((mainLensId = Utils.getMainLogicalCameraId(manager, frontLensIds)) != "") {
                            isCurrentLensLogical = true;
                        }
                    }
                    // Largest still-image output size of this lens for configFormat.
                    Size maxRes = Utils.getMaxImageOutputResolution(lensChar, configFormat);
                    Utils.LensInfo li = new Utils.LensInfo(lensId, mainLensId, fl, ap, maxRes, isCurrentLensLogical, supportsDepthOutput);
                    lensInfoList.add(li);
                }
            }
            ArrayList<String> backLensIds = Utils.getCompatibleLensIds(manager, configFormat, true);

            for(String lensId: backLensIds) {
                CameraCharacteristics lensChar = manager.getCameraCharacteristics(lensId);

                Pair<Integer, Pair<String, Float>> lens;
                // Every id gets an entry: the key is the 35mm focal length, or 0 when the focal
                // length is unknown, and the pair holds the id and its first aperture, or 0.
                if (lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) != null && lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length > 0) {
                    float[] flArray = lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    float[] aArray = (lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES) != null && lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES).length > 0) ? lensChar.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES) : null;
                    float ap = (aArray != null) ? aArray[0] : 0;

                    if(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null) {
                        SizeF sensorSize = lensChar.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                        int fl = Utils.focalLengthTo35mm(flArray[0], sensorSize);
                        lens = new Pair(fl, new Pair<>(lensId, ap));
                    } else {
                        lens = new Pair(0, new Pair<>(lensId, ap));
                    }
                } else {
                    lens = new Pair(0, new Pair<>(lensId, 0f));
                }

                // put overwrites entries with an equal key, so only the last id with a given focal
                // length survives.
                lensList.put(lens.first, lens.second);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //sort lensList
        Set<Map.Entry<Integer, Pair<String, Float>>> temp = lensList.entrySet();
        // LinkedHashMap keeps insertion order, so re-inserting the entries sorted by key makes
        // lensList iterate in ascending focal length, e.g. keys 26, 13, 77 come out as 13, 26, 77.
        List<Map.Entry<Integer, Pair<String, Float>>> listToSort = new ArrayList<>(temp);
        Collections.sort(listToSort, new Comparator<Map.Entry<Integer, Pair<String, Float>>>() {
            @Override
            public int compare(Map.Entry<Integer, Pair<String, Float>> lhs, Map.Entry<Integer, Pair<String, Float>> rhs) {
                return Integer.compare(lhs.getKey(), rhs.getKey());
            }
        });

        LinkedHashMap<Integer, Pair<String, Float>> lensListSorted = new LinkedHashMap<>();
        for(Map.Entry<Integer, Pair<String, Float>> entry : listToSort) {
            lensListSorted.put(entry.getKey(), entry.getValue());
        }

        lensList = lensListSorted;

        // Stored as passed in, independent of the 35mm values computed for the lens maps.
        lensFocalLength = focalLength;

        minZoom = 1.0f;
        maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

        isLogicalMultiCamera = false;
        // A logical multi-camera needs both the LOGICAL_MULTI_CAMERA capability and the
        // ACTIVE_PHYSICAL_ID result key. Its zoom then comes from CONTROL_ZOOM_RATIO_RANGE, whose
        // lower end can be below 1.0. The truncation after this block cuts a maximum of 8.96 to
        // 8.9; it never rounds up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) != null) {
            if(Utils.arrayContains(characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES), CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA)) {
                List<CaptureResult.Key<?>> captureResultKeys = characteristics.getAvailableCaptureResultKeys();
                if (captureResultKeys != null) {
                    if (captureResultKeys.contains(CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID)) {
                        isLogicalMultiCamera = true;
                        Range range = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);

                        minZoom = (Float) (range.getLower());
                        maxZoom = (Float) (range.getUpper());
                    }
                }
            }
        }

        //round down maxZoom to 1 decimal max
        maxZoom = (int)(maxZoom * 10) / 10f;

        lensCharacteristicsList.clear();
        for(Map.Entry<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>> entry : lensCharacteristicList.entrySet()) {
            // The incoming map is keyed by String with an Integer in its value; here the Integer
            // becomes the key.
            lensCharacteristicsList.put(entry.getValue().first, new Pair<>(entry.getKey(), entry.getValue().second));
        }

        //Determine sensor orientation
        sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

        //Check noise reduction support
        if(characteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES) != null && characteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES).length > 1) {
            // More than one mode is needed, because a single mode leaves nothing to choose; a
            // device listing only one mode counts as unsupported.
            supportsNoiseReduction = true;
            supportedNoiseReductionModes = characteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES);
        } else {
            supportsNoiseReduction = false;
            supportedNoiseReductionModes = new int[] {};
        }

        // Resets a saved non-zero mode to 0, so a choice made earlier is not applied to a camera
        // that offers no choice.
        if(!supportsNoiseReduction) {
            //Reset the saved mode if it was changed
            if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_NOISE_REDUCTION_MODE") != 0) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_NOISE_REDUCTION_MODE", 0);
            }
        }

        //Check HQ edge mode support (not used on Samsung S6/S7)
        supportsEdgeModeHighQuality = false;
        // Needs more than one edge mode with HIGH_QUALITY among them, and the check is skipped on
        // devices matched by the two model checks in Utils.
        if(characteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES) != null && characteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES).length > 1 && !Utils.isSamsungS6() && !Utils.isSamsungS7()) {
            int[] edgeModes = characteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES);
            for(int i = 0; i < edgeModes.length; i++) {
                if(edgeModes[i] == CaptureRequest.EDGE_MODE_HIGH_QUALITY) {
                    supportsEdgeModeHighQuality = true;
                    break;
                }
            }
        }

        //Check Tonemap support
        supportsToneMapHighQuality = false;
        // This and the next two scans stop at the first HIGH_QUALITY match; a null or empty array
        // leaves the flag false.
        if(characteristics.get(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES) != null && characteristics.get(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES).length > 0) {
            int[] modes = characteristics.get(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES);
            for(int i = 0; i < modes.length; i++) {
                if(modes[i] == CaptureRequest.TONEMAP_MODE_HIGH_QUALITY) {
                    supportsToneMapHighQuality = true;
                    break;
                }
            }
        }

        //Check Hotpixel support
        supportsHotPixelCorrection = false;
        if(characteristics.get(CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES) != null && characteristics.get(CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES).length > 0) {
            int[] modes = characteristics.get(CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES);
            for(int i = 0; i < modes.length; i++) {
                if(modes[i] == CaptureRequest.HOT_PIXEL_MODE_HIGH_QUALITY) {
                    supportsHotPixelCorrection = true;
                    break;
                }
            }
        }

        //Check Color Aberration support
        supportsColorAberrationCorrection = false;
        if(characteristics.get(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES) != null && characteristics.get(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES).length > 0) {
            int[] modes = characteristics.get(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES);
            for(int i = 0; i < modes.length; i++) {
                if(modes[i] == CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY) {
                    supportsColorAberrationCorrection = true;
                    break;
                }
            }
        }

        //Check if mono effect is supported (its okay if unreliable)
        supportsMonoEffect = false;
        // The mode list is scanned for MONO; a null list leaves the flag false.
        if(characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS) != null) {
            int[] effects = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
            for (int i : effects) {
                if(i == CameraCharacteristics.CONTROL_EFFECT_MODE_MONO) {
                    supportsMonoEffect = true;
                    break;
                }
            }
        }

        //Setup flash availability, ISO and exposure time
        flashSupported = false;
        // The null check comes first because comparing the Boolean with true unboxes it.
        if (characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) != null && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true) {
            flashSupported = true;
        }

        isoSupported = false;
        isoSupportedWithHackOnly = false;
        // When the range is missing, the hack-only flag is set and the ISOSHR_HACK pref
        // substitutes a fixed 100..3200 range.
        if (characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE) != null) {
            isoSupported = true;
            isoRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        } else {
            isoSupportedWithHackOnly = true;
        }

        if (!isoSupported) {
            if(Globals.userPrefs.getUserPrefsBoolean("ISOSHR_HACK") == true) {
                isoSupported = true;
                isoRange = new Range(100, 3200);
            }
        }

        //Check white balance support
        supportsWB = true;
        // This local array shadows the wbModes field, which is why the list below is reached
        // through this.
        int[] wbModes = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        wbRange = Range.create(1500, 9900);

        this.wbModes.clear();
        // Index 0 always holds 1, so the list is never empty; the loop adds only the four preset
        // modes and drops any other mode the device reports.
        this.wbModes.add(0, 1);
        for(int i = 0; i < wbModes.length; i++) {
            switch(wbModes[i]) {
                case CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                    this.wbModes.add(CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
                    break;
                case CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT:
                    this.wbModes.add(CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
                    break;
                case CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT:
                    this.wbModes.add(CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT);
                    break;
                case CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT:
                    this.wbModes.add(CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT);
                    break;
            }
        }

        //MWB support
        int[] availCaps = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        // supportsMWB ends up true when the capabilities include MANUAL_POST_PROCESSING or the
        // hardware level is FULL. Otherwise only supportsMWBWithHackOnly is set, e.g. for a
        // LIMITED device without the capability.
        supportsMWB = false;
        for(int i = 0; i < availCaps.length; i++) {
            switch(availCaps[i]) {
                case CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING:
                    supportsMWB = true;
                    break;
            }
        }

        supportsMWBWithHackOnly = false;
        if(!supportsMWB && characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
            supportsMWBWithHackOnly = true;
        } else {
            supportsMWB = true;
        }

        // The manual white balance entry goes last, after the AWB modes, and 6500 lies inside
        // wbRange. The MWB_HACK pref adds it and turns manual white balance on.
        if(supportsMWB || Globals.userPrefs.getUserPrefsBoolean("MWB_HACK")) {
            // The pref path leaves supportsMWBWithHackOnly true even though manual white balance
            // is now on.
            supportsMWB = true;
            //Entry for manual white balance
            this.wbModes.add(Globals.MANUAL_WB_VALUE);
        }

        //Setup shutter speed support
        shutterSupported = false;
        shutterSupportedWithHackOnly = false;
        // Values are in nanoseconds. An upper bound of at least one second is cut to whole
        // seconds, e.g. 32,500,000,000 becomes 32,000,000,000; shorter maxima are kept as
        // reported.
        if (characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE) != null) {
            shutterSupported = true;

            shutterRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);

            if ((long) shutterRange.getUpper() >= 1000000000L) {
                //clamp max shutter speed down to whole seconds
                int maxSecs = (int)((long) shutterRange.getUpper() / 1000000000L);
                shutterRange = Range.create((long)shutterRange.getLower(), maxSecs * 1000000000L);
            }

            //Extend the shutter range to 10 seconds on Samsung rear cameras
            shutterRangeExtended = shutterRange;
            // The extension applies only when the vendor check in Utils passes on a non-front
            // camera whose cap is at most 1,000,000,000 ns.
            if (Utils.isSamsung() && !isFrontCamera && (long) shutterRange.getUpper() <= 1000000000) {
                shutterRangeExtended = new Range(shutterRange.getLower(), 10000000000L);
            }

        } else {
            shutterSupportedWithHackOnly = true;
        }

        // The ISOSHR_HACK pref substitutes a range of 1 ms to 4 s; shutterRangeExtended is not
        // updated on this path.
        if (!shutterSupported) {
            if (Globals.userPrefs.getUserPrefsBoolean("ISOSHR_HACK") == true) {
                shutterSupported = true;
                shutterRange = new Range(1000000L, 4000000000L);
            }
        }

        //Determine exposure compensation support
        exposureCompensationSupported = false;
        // Requires lower below upper and a non-null step, e.g. a range of -12..12 with step 1/6
        // gives plus or minus 2 EV.
        if ((int) characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower() < (int) characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper() &&
                characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP) != null) {
            exposureCompensationSupported = true;
            ecMax = (int) characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper();
            ecMin = (int) characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower();

            //Make the range symmetric around zero
            if (ecMax != ecMin) {
                // Keeps the smaller magnitude on both sides: -12..8 becomes -8..8, and 0..4
                // becomes 0..0 while exposureCompensationSupported stays true.
                ecMax = Math.min(ecMax, Math.abs(ecMin));
                ecMin = ecMax * -1;
            }

            ecStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        }

        //Determine manual focus support
        supportsManualFocusWithHackOnly = false;
        // A null or 0.0 minimum focus distance marks manual focus as hack-only; the MF_HACK pref
        // can then force manualFocusSupported on.
        if (characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) != null && characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) != 0.0f) {
            manualFocusSupported = true;
        } else {
            manualFocusSupported = false;
            supportsManualFocusWithHackOnly = true;
        }

        if (!manualFocusSupported) {
            if (Globals.userPrefs.getUserPrefsBoolean("MF_HACK") == true) {
                manualFocusSupported = true;
            }
        }

        //Determine autofocus support
        autofocusSupported = false;
        if (characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES) != null) {
            int[] focusModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            // Any listed AF mode equal to 1 or 4 sets the flag. The second check is needed because
            // break inside the switch leaves only the switch, not the loop.
            for (int i = 0; i < focusModes.length; i++) {
                switch (focusModes[i]) {
                    case 1:
                    case 4:
                        autofocusSupported = true;
                        break;
                }
                if (autofocusSupported == true) {
                    break;
                }
            }
        }

        //Setup DNG support (not for front cameras)
        int[] aCapabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        supportsRAW = false;

        supportsRAWWithHackOnly = false;
        // Only non-front cameras are scanned. The RAW capability must also come with at least one
        // size from the first of RAW_SENSOR, RAW12, RAW10 and RAW_PRIVATE that returns non-null;
        // an empty array stops the fallback and counts as no RAW.
        if(characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT) {
            for(int i = 0; i < aCapabilities.length; i++) {
                switch(aCapabilities[i]) {
                    case CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW:
                        Size[] rawSizes = configs.getOutputSizes(ImageFormat.RAW_SENSOR);

                        if(rawSizes == null) {
                            rawSizes = configs.getOutputSizes(ImageFormat.RAW12);
                        }

                        if(rawSizes == null) {
                            rawSizes = configs.getOutputSizes(ImageFormat.RAW10);
                        }

                        if(rawSizes == null) {
                            rawSizes = configs.getOutputSizes(ImageFormat.RAW_PRIVATE);
                        }

                        if(rawSizes != null && rawSizes.length > 0) {
                            supportsRAW = true;
                        }
                        break;
                }
                // Exits the capability loop once RAW is confirmed, since break inside the switch
                // does not leave it.
                if(supportsRAW == true) {
                    break;
                }
            }
        }

        // Set whenever detection fails, front cameras included; RAW_HACK then turns supportsRAW on
        // for any camera, front included.
        if(supportsRAW == false) {
            supportsRAWWithHackOnly = true;
        }

        if(Globals.userPrefs.getUserPrefsBoolean("RAW_HACK")) {
            supportsRAW = true;
        }

        //Determine HEIC support
        supportsHEIC = false;
        // HEIC counts as supported when it appears among the stream map's output formats.
        int[] formats = configs.getOutputFormats();
        for (int i = 0; i < formats.length; i++) {
            if (formats[i] == ImageFormat.HEIC) {
                supportsHEIC = true;
                break;
            }
        }

        //Setup optical stabilization
        requiresShutterSound = false;
        hasOpticalStabilization = false;
        supportsChangingOpticalStabilization = false;
        // A list of two or more modes means OIS can be toggled; exactly one mode counts as present
        // only if it is ON; an empty or null list means no OIS.
        if(characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION) != null) {
            //3 different possible states (no stabilization, stabilization on with front/rear but not changeable, stabilization on while being changeable)
            int len = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION).length;
            if(len > 1) {
                hasOpticalStabilization = true;
                supportsChangingOpticalStabilization = true;
            } else {
                hasOpticalStabilization = len == 1 && characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)[0] == CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON;
                supportsChangingOpticalStabilization = false;
            }
        }

        // Every construction sets the facing side's OFF pref to the inverse of
        // hasOpticalStabilization, replacing whatever value was saved before.
        if(isFrontCamera) {
            if(hasOpticalStabilization) {
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_FRONT_STABILIZATION_MODE_OFF", false);
            } else {
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_FRONT_STABILIZATION_MODE_OFF", true);
            }
        } else {
            if(!isFrontCamera) {
                if(hasOpticalStabilization) {
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_REAR_STABILIZATION_MODE_OFF", false);
                } else {
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_REAR_STABILIZATION_MODE_OFF", true);
                }
            }
        }

        //Check video stabilization support
        supportsVideoStabilization = false;
        // The list is scanned for the ON mode; a null or empty list leaves the flag false.
        if(characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES) != null && characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES).length > 0) {
            int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
            for(int i = 0; i < modes.length; i++) {
                if(modes[i] == CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                    supportsVideoStabilization = true;
                    break;
                }
            }
        }

        //Initialize bracketing (uses AE compensation steps)
        bracketingSupported = false;
        // Lists only positive EV values: step, 2 steps, and so on, up to the device's raw upper
        // step count times the step. The symmetric ecMax is not used here, e.g. a step of 1/3 with
        // upper 6 gives values from about 0.33 up to about 2.0. Without compensation the list is
        // just 0.0.
        if(exposureCompensationSupported) {
            bracketingSupported = true;
            for(double stop = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).doubleValue(); stop <= ((int)characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper()) * characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).doubleValue(); stop += characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).doubleValue()) {
                bracketArray.add(stop);
            }
        } else {
            bracketArray.add(0.0);
        }

        //Populate available scene modes
        int[] scnModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
        // Only ACTION and NIGHT are kept; all other reported scene modes are ignored.
        sceneModes.clear();
        for(int i = 0; i < scnModes.length; i++) {
            switch(scnModes[i]) {
                case CameraCharacteristics.CONTROL_SCENE_MODE_ACTION:
                case CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT:
                    sceneModes.add(new Integer(scnModes[i]));
                    break;
            }
        }

        this.isProcessedViewfinderSupported = isProcessedViewfinderSupported;

        //For light painting
        lightPaintingSupported = true;

        //Video properties
        canDo720p = false;
        // All video flags start false and bitrates 0, so any quality not found below reads as
        // unsupported.
        canDo1080p = false;
        canDo2160p = false;
        canDo4KPlus = false;
        canDo4320p = false;

        //60FPS video
        canDo720p60 = false;
        canDo1080p60 = false;
        canDo2160p60 = false;
        canDo4KPlus60 = false;
        canDo4320p60 = false;

        //Timelapse video
        canDo720pTimelapseVideo = false;
        canDo1080pTimelapseVideo = false;
        canDo4KTimelapseVideo = false;
        canDo8KTimelapseVideo = false;

        //Standard video bitrates
        standardBitrate720p = 0;
        standardBitrate1080p = 0;
        standardBitrate2160p = 0;
        standardBitrate4320p = 0;

        sizeOf4KStream = null;
        sizeOf8KStream = null;

        maxVideoStreamSize = null;

        // HEVC support is decided by Utils for the device, not for this camera.
        supportsH265 = Utils.SupportsHEVC();

        // Arrays.asList below is a view of this array, so sorting that list also reorders this
        // array; the later loops look for exact sizes, so the order does not affect them.
        Size[] sizeOfVideoStreams = configs.getOutputSizes(MediaRecorder.class);

        // CamcorderProfile needs an int id, so a non-numeric cameraId throws here and construction
        // fails.
        int cId = Integer.parseInt(cameraId);
        // Without a QUALITY_8KUHD profile, an exact 7680x4320 MediaRecorder size enables 8K at a
        // fixed 35,000,000 bps; the list holds at most one size, so max returns that size. With a
        // profile, bitrate and size come from it, and a failing get clears canDo4320p.
        if(!CamcorderProfile.hasProfile(cId, CamcorderProfile.QUALITY_8KUHD)) {
            //device probably doesn't deem itself worthy of 8K profile but should do it, so inspect output sizes
            ArrayList<Size> currentSizes = new ArrayList<>();
            for (Size s : sizeOfVideoStreams) {
                if(s.getWidth() == 7680 && s.getHeight() == 4320) {
                    currentSizes.add(s);
                    break;
                }
            }

            if (currentSizes.size() > 0) {
                canDo4320p = true;
                standardBitrate4320p = 35000000;
                sizeOf8KStream = Collections.max(currentSizes, new Utils.CompareSizesByArea());
            }
        } else {
            canDo4320p = true;
            try {
                CamcorderProfile profile = CamcorderProfile.get(cId, CamcorderProfile.QUALITY_8KUHD);
                standardBitrate4320p = profile.videoBitRate;
                sizeOf8KStream = new Size(profile.videoFrameWidth, profile.videoFrameHeight);
            } catch (Exception e) {
                canDo4320p = false;
            }
        }

        if(!canDo4320p) {
            //Max video resolution is not 8K, see if anything above 4K exists

            List<Size> sizesBelow8K = Arrays.asList(sizeOfVideoStreams);
            // After sorting with Utils.CompareSizesByArea and reversing, only the first 16:9 size
            // is examined. If it rates below 4.1, smaller 16:9 sizes are not tried.
            sizesBelow8K.sort(new Utils.CompareSizesByArea());
            Collections.reverse(sizesBelow8K);
            for (Size s : sizesBelow8K) {
                if(Utils.doAspectRatiosMatch(s, 1.78f)) {
                    if(Utils.getVideoResolutionInTermsOfK(s) >= 4.1) {
                        maxVideoStreamSize = s;
                    }
                    break;
                }
            }

            if(maxVideoStreamSize != null && Utils.getTotalSize(maxVideoStreamSize) > Utils.getTotalSize(new Size(3840, 2160)) && Utils.getTotalSize(maxVideoStreamSize) < Utils.getTotalSize(new Size(7680, 4320))) {
                canDo4KPlus = true;
            }
        }


        //Verify support for 4K
        if(!CamcorderProfile.hasProfile(cId, CamcorderProfile.QUALITY_2160P)) {
            //device probably doesn't deem itself worthy of 4K but should do it, so inspect output sizes

            ArrayList<Size> currentSizes = new ArrayList<>();
            // Fallback when there is no 2160P profile: an exact 3840x2160 MediaRecorder size
            // enables 4K at a fixed 25,000,000 bps.
            for (Size s : sizeOfVideoStreams) {
                if(s.getWidth() == 3840 && s.getHeight() == 2160) {
                    currentSizes.add(s);
                    break;
                }
            }

            if (currentSizes.size() > 0) {
                canDo2160p = true;
                standardBitrate2160p = 25000000;
                sizeOf4KStream = Collections.max(currentSizes, new Utils.CompareSizesByArea());
            }
        } else {
            // A profile whose get throws clears canDo2160p and leaves sizeOf4KStream null.
            canDo2160p = true;
            try {
                CamcorderProfile profile = CamcorderProfile.get(cId, CamcorderProfile.QUALITY_2160P);
                standardBitrate2160p = profile.videoBitRate;
                sizeOf4KStream = new Size(profile.videoFrameWidth, profile.videoFrameHeight);
            } catch (Exception e) {
                canDo2160p = false;
            }
        }

        //Verify support for 1080P
        if(!CamcorderProfile.hasProfile(cId,CamcorderProfile.QUALITY_1080P)) {
            //device probably doesn't deem itself worthy of 1080p but should do it, so inspect output sizes
            ArrayList<Size> currentSizes = new ArrayList<>();
            // Fallback when there is no 1080P profile: an exact 1920x1080 size enables it at a
            // fixed 15,000,000 bps.
            for (Size s : sizeOfVideoStreams) {
                if(s.getWidth() == 1920 && s.getHeight() == 1080) {
                    currentSizes.add(s);
                    break;
                }
            }

            if (currentSizes.size() > 0) {
                canDo1080p = true;
                standardBitrate1080p = 15000000;
            }
        } else {
            // Unlike 4K and 8K, a failing get keeps canDo1080p true and uses 10,000,000 bps.
            canDo1080p = true;
            try {
                standardBitrate1080p = CamcorderProfile.get(cId, CamcorderProfile.QUALITY_1080P).videoBitRate;
            } catch(Exception e) {
                standardBitrate1080p = 10000000;
            }
        }

        //Verify support for 720P
        if(CamcorderProfile.hasProfile(cId,CamcorderProfile.QUALITY_720P)) {
            // 720p is taken only from its profile; there is no output-size fallback, and get is
            // called without a try block.
            canDo720p = true;
            standardBitrate720p = CamcorderProfile.get(cId, CamcorderProfile.QUALITY_720P).videoBitRate;
        }

        //Verify Timelapse Video
        if(CamcorderProfile.hasProfile(cId, CamcorderProfile.QUALITY_TIME_LAPSE_2160P)) {
            canDo4KTimelapseVideo = true;
        }

        if(CamcorderProfile.hasProfile(cId, CamcorderProfile.QUALITY_TIME_LAPSE_1080P)) {
            canDo1080pTimelapseVideo = true;
        }

        if(CamcorderProfile.hasProfile(cId, CamcorderProfile.QUALITY_TIME_LAPSE_720P)) {
            canDo720pTimelapseVideo = true;
        }

        // The two writes below cannot both happen, because one needs 1080p timelapse and the other
        // needs it absent; when 4K timelapse exists, neither writes anything. This one stores
        // index 0 for the facing side when only 720p is available.
        if(canDo720pTimelapseVideo && !canDo1080pTimelapseVideo && !canDo4KTimelapseVideo) {
            //Only 720p timelapse is available, set setting right now so we don't have to do this again later..
            if(isFrontCamera) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT", 0);
            } else {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR", 0);
            }
        }

        // Stores index 1 for the facing side when 1080p is the highest timelapse profile.
        if(canDo1080pTimelapseVideo && !canDo4KTimelapseVideo) {
            //1080p timelapse is the highest option, so set setting now
            if(isFrontCamera) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT", 1);
            } else {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR", 1);
            }
        }

        //Slow motion video support checks
        slowMo720pMaxFPS = 0;
        slowMo1080pMaxFPS = 0;
        slowMo4KMaxFPS = 0;

        Range[] highSpeedFpsRange;
        Size[] sizeOfHighSpeedStreams = configs.getHighSpeedVideoSizes();
        // Each high-speed size is matched exactly against 720p, 1080p, 2160p and 8K, or falls into
        // the band between 4K and 8K.
        for(Size s : sizeOfHighSpeedStreams) {

            try {
                // A size whose fps query throws is skipped and the loop moves on to the next size.
                highSpeedFpsRange = configs.getHighSpeedVideoFpsRangesFor(s);
            } catch(Exception e) {
                //Unlikely, but crashes will prevent app from going any further
                e.printStackTrace();
                continue;
            }

            // Takes the largest upper bound over all ranges for the size, e.g. ranges [30,120],
            // [120,120] and [240,240] give 240.
            int highestMaxFramerate = 0;
            for(Range r : highSpeedFpsRange) {
                if(highestMaxFramerate < (int)r.getUpper()) {
                    highestMaxFramerate = (int)r.getUpper();
                }
            }

            // At least 60 fps sets the 60 fps flag for that size. Above 60 fps also records the
            // slow-motion maximum, but only while it is still 0, so the first matching entry wins.
            if(highestMaxFramerate >= 60) {
                if (s.getWidth() == 1280 && s.getHeight() == 720) {
                    canDo720p60 = true;
                    if (highestMaxFramerate > 60) {
                        if (slowMo720pMaxFPS == 0) {
                            slowMo720pMaxFPS = highestMaxFramerate;
                        }
                    }
                } else if (s.getWidth() == 1920 && s.getHeight() == 1080) {
                    canDo1080p60 = true;
                    if (highestMaxFramerate > 60) {
                        if (slowMo1080pMaxFPS == 0) {
                            slowMo1080pMaxFPS = highestMaxFramerate;
                        }
                    }
                } else if (s.getWidth() == 3840 && s.getHeight() == 2160) {
                    canDo2160p60 = true;
                    if (highestMaxFramerate > 60) {
                        if (slowMo4KMaxFPS == 0) {
                            slowMo4KMaxFPS = highestMaxFramerate;
                        }
                    }
                } else if(Utils.getTotalSize(s) > Utils.getTotalSize(new Size(3840, 2160)) && Utils.getTotalSize(s) < Utils.getTotalSize(new Size(7680, 4320))) {
                    // Band sizes also need a rating of at least 4.1 from
                    // Utils.getVideoResolutionInTermsOfK.
                    if(Utils.getVideoResolutionInTermsOfK(s) >= 4.1) {
                        canDo4KPlus60 = true;
                    }
                } else if(s.getWidth() == 7680 && s.getHeight() == 4320) {
                    canDo4320p60 = true;
                }
            }
        }

        //10 Bit Checks
        int codecCount = MediaCodecList.getCodecCount();

        // Walks every encoder's MIME types; only video/avc (type 0) and video/hevc (type 1) are
        // inspected, matched case-insensitively.
        for(int i = 0; i < codecCount; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if(codecInfo.isEncoder() == false) {
                //not an encoder
                continue;
            }

            String[] supportedTypes = codecInfo.getSupportedTypes();
            for(int j = 0; j < supportedTypes.length; j++) {
                int codecType = -1;
                if(supportedTypes[j].equalsIgnoreCase("video/avc")) {
                    codecType = 0;
                } else if(supportedTypes[j].equalsIgnoreCase("video/hevc")) {
                    codecType = 1;
                }

                if(codecType >= 0) {
                    MediaCodecInfo.CodecCapabilities codecCaps = codecInfo.getCapabilitiesForType(supportedTypes[j]);
                    // Every profile-level pair is checked, so a later matching entry overwrites
                    // the level stored from an earlier one.
                    for(int k = 0; k < codecCaps.profileLevels.length; k++) {
                        int profile = codecCaps.profileLevels[k].profile;
                        int level = codecCaps.profileLevels[k].level;

                        if(codecType == 0) {
                            if(profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10) {
                                supports10BitAVC = true;
                                avc10bitLevel = level;
                            }
                        } else if(codecType == 1) {
                            if(profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10) {
                                supports10BitHEVC = true;
                                hevc10BitLevel = level;
                            }
                        }
                    }
                }
            }
        }

        supportsHDRVideo = false;
        // Checked only on Android 13 or later, the level at which isHLGSupported's capability and
        // profile keys exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isHLGSupported(characteristics) == true) {
            supportsHDRVideo = true;
        }

        // On Android 12 or later, only the bokeh, HDR, night and face retouch extensions are
        // recorded, in the order the service returns them. A failure is logged, and the list keeps
        // what was added before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                CameraExtensionCharacteristics extChar = manager.getCameraExtensionCharacteristics(id);
                List<Integer> supportedExtensions = extChar.getSupportedExtensions();
                if(supportedExtensions != null) {
                    for(int extension : supportedExtensions) {
                        switch(extension) {
                            case CameraExtensionCharacteristics.EXTENSION_BOKEH:
                            case CameraExtensionCharacteristics.EXTENSION_HDR:
                            case CameraExtensionCharacteristics.EXTENSION_NIGHT:
                            case CameraExtensionCharacteristics.EXTENSION_FACE_RETOUCH:
                                extendedSceneModes.add(extension);
                                break;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        //Manually add all extension support for developer mode if so required
        if(Globals.useExtensionSessionHackForTesting) {
            // These appends do not check for duplicates, so an extension that the device also
            // reports appears twice.
            extendedSceneModes.add(CameraExtensionCharacteristics.EXTENSION_FACE_RETOUCH);
            extendedSceneModes.add(CameraExtensionCharacteristics.EXTENSION_BOKEH);
            extendedSceneModes.add(CameraExtensionCharacteristics.EXTENSION_HDR);
            extendedSceneModes.add(CameraExtensionCharacteristics.EXTENSION_NIGHT);
        }

        // An empty list turns extension sessions off globally, and a single entry becomes the
        // session type. With two or more entries, Globals.extensionSessionType keeps the value it
        // already had.
        if(extendedSceneModes.size() == 0) {
            Globals.useExtensionSession = false;
        } else if(extendedSceneModes.size() == 1) {
            Globals.extensionSessionType = extendedSceneModes.get(0);
        }

        // Runs after the capability checks, so it overrides them. The hack-only flags are cleared
        // too, so no pref can re-enable these controls. Exposure compensation, RAW and video flags
        // keep their detected values.
        if(Globals.useExtensionSession) {
            //Set all characteristics to manual/disabled
            flashSupported = false;
            supportsWB = false;
            supportsMWB = false;
            supportsMWBWithHackOnly = false;
            isoSupported = false;
            isoSupportedWithHackOnly = false;
            shutterSupported = false;
            shutterSupportedWithHackOnly = false;
            manualFocusSupported = false;
            this.isProcessedViewfinderSupported = false;
            minZoom = 1.0f;
            maxZoom = 1.0f;
            zoomSupported = false;
        }

        faceDetectionSupported = false;

        //The RAW/JPEG hack only applies to RAW formats on listed devices
        boolean isRAWFormat = configFormat == ImageFormat.RAW_SENSOR || configFormat == ImageFormat.RAW12 || configFormat == ImageFormat.RAW10 || configFormat == ImageFormat.RAW_PRIVATE;
        // Enabled only for RAW config formats when Build.DEVICE matches a list entry; both sides
        // are upper-cased, so the match ignores case.
        useRAWJPEGHack = false;
        if(isRAWFormat) {
            String uDEVICE = Build.DEVICE.toUpperCase();
            if(Arrays.stream(rawJPEGModelHackExceptionList).anyMatch(e -> e.toUpperCase().equals(uDEVICE))) {
                useRAWJPEGHack = true;
            }
        }
    }

    /**
     * True if 720p, 1080p or 2160p reached 60 fps in the high-speed list; the 4K-plus and 8K 60
     * fps flags are not considered.
     */
    public boolean supports60fpsVideo() {
        return canDo720p60 || canDo1080p60 || canDo2160p60;
    }

    /**
     * Any non-zero slow-motion maximum counts, meaning a high-speed 720p, 1080p or 2160p size
     * faster than 60 fps.
     */
    public boolean supportsSlomo() {
        return slowMo720pMaxFPS > 0 || slowMo1080pMaxFPS > 0 || slowMo4KMaxFPS > 0;
    }

    /**
     * Returns the constructor-supplied multi-lens flag for this camera's facing side.
     */
    public boolean supportsMultiLens() {
        if(isFrontCamera) {
            return isMultiLensSupportedFront;
        } else {
            return isMultiLensSupportedBack;
        }
    }

    /**
     * Linear search by cameraId; returns null when cameraId is not among the ids lensInfoList was
     * built from.
     */
    public Utils.LensInfo getCurrentLensInfo() {
        for(Utils.LensInfo li: lensInfoList) {
            if(cameraId.equals(li.id)) {
                return li;
            }
        }

        return null;
    }

    /**
     * Same search for a caller-supplied id; equals is called on id, so a null id throws.
     */
    public Utils.LensInfo getLensInfoForId(String id) {
        for(Utils.LensInfo li: lensInfoList) {
            if(id.equals(li.id)) {
                return li;
            }
        }

        return null;
    }

    //Functions to check for 10-bit support
    private Boolean isTenBitProfileSupported(CameraCharacteristics characteristics) {
        // Looks for the DYNAMIC_RANGE_TEN_BIT capability, a constant added in Android 13; the only
        // caller checks the SDK version before calling.
        int[] availCaps = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        Boolean isProfileSupported = false;

        //Verify support through REQUEST_AVAILABLE_CAPABILITIES_DYNAMIC_RANGE_TEN_BIT capability
        for(int i : availCaps) {
            if (i == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DYNAMIC_RANGE_TEN_BIT) {
                isProfileSupported = true;
                break;
            }
        }
        return isProfileSupported;
    }

    //Function to check for HLG support
    private Boolean isHLGSupported(CameraCharacteristics characteristics) {
        // The dynamic range profiles are read only when ten-bit output is advertised, since that
        // key is tied to the capability; the result is true when HLG10 is among the supported
        // profiles.
        Boolean isHLGSupported = false;

        if (isTenBitProfileSupported(characteristics)) {
            isHLGSupported = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES).getSupportedProfiles().contains(DynamicRangeProfiles.HLG10);
        }
        return isHLGSupported;
    }
}
