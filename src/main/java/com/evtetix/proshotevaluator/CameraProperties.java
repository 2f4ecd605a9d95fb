/*
 * Builds a snapshot of one camera's capabilities from its CameraCharacteristics, the CameraManager
 * and CamcorderProfile, and stores each result in a public field that callers read after
 * construction. All probing happens once in the constructor, in a fixed order: facing and
 * aperture, lens lists for the given facing, zoom, image-processing modes, manual controls, RAW
 * and HEIC, stabilization, bracketing, scene modes, video profiles, high-speed sizes and
 * extensions. The later methods only read that state. The two lookups search lensInfoList.
 * getVideoBitrate combines the stored per-resolution bitrates and frame-rate flags into one
 * bitrate, and it uses getVideoResolution when native 8K is missing. Failures in the id-list, lens
 * and extension probes are caught and printed, and the affected fields keep what they had so far.
 */
package com.evtetix.proshotevaluator;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Pair;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nothing here re-reads the characteristics after the constructor, so describing another camera id
 * needs a new instance.
 */
public class CameraProperties {

    //Front/back camera
    public boolean isFrontCamera = false;

    //Is a compatible camera?
    public boolean isInOfficialList = false;

    //Front/back availability and multi-lens support
    public boolean frontAndBackCamerasSupported;
    /**
     * Both multi-lens flags are copied from the constructor arguments, and supportsMultiLens picks
     * one of them by isFrontCamera.
     */
    public boolean isMultiLensSupportedFront;
    public boolean isMultiLensSupportedBack;

    //IDs
    public String cameraId;
    /**
     * Stored exactly as the caller passed it; the constructor does not derive it from the
     * characteristics, unlike the keys of lensList.
     */
    public int lensFocalLength = 0;
    /**
     * First entry of LENS_INFO_AVAILABLE_APERTURES for the opened camera, or 0 when that list is
     * null or empty.
     */
    public float lensAperture;

    //Lens options
    public LinkedHashMap<Integer, Pair<String, Pair<CameraCharacteristics, Boolean>>> lensCharacteristicsList = new LinkedHashMap<>();
    /**
     * After construction this map is ordered by ascending key, the value from
     * Utils.focalLengthTo35mm, with key 0 for lenses lacking focal data; lenses that share a key
     * collapse to the last one put.
     */
    public LinkedHashMap<Integer, Pair<String, Float>> lensList = new LinkedHashMap<>();
    /**
     * One entry per id from Utils.getCompatibleLensIds (third argument false) that reports at
     * least one focal length; both lookup methods search this list.
     */
    public ArrayList<Utils.LensInfo> lensInfoList = new ArrayList<>();

    //Resolutions
    public Size highRes = new Size(0,0);
    public Size midRes = new Size(0,0);
    public Size lowRes = new Size(0,0);

    /**
     * Physical sensor size of the opened camera, null when the key is absent.
     */
    public SizeF sensorPhysicalSize;

    //Sensor
    public int sensorOrientation;

    //Zoom level
    public float minZoom;
    /**
     * Digital-zoom maximum, or the upper zoom-ratio bound on logical multi-cameras, truncated to
     * one decimal place.
     */
    public float maxZoom;
    /**
     * True only on API 30 and up when the camera lists the logical multi-camera capability and
     * also reports the active physical id in its capture results.
     */
    public boolean isLogicalMultiCamera = false;

    //Edge mode
    public int[] supportedEdgeModes;
    public boolean supportsEdgeModeHighQuality;

    //Noise reduction
    public int[] supportedNoiseReductionModes = new int[0];
    /**
     * True only with more than one noise-reduction mode; supportedNoiseReductionModes is empty
     * whenever this is false.
     */
    public boolean supportsNoiseReduction;

    //Monochrome/true color mode
    public boolean supportsMonoEffect;

    //Tone map mode
    public boolean supportsToneMapHighQuality;

    //Hot pixel correction
    public boolean supportsHotPixelCorrection;

    //ISO, shutter speed and focus
    public boolean flashSupported;
    public boolean isoSupported;
    /**
     * For ISO, manual white balance and shutter, the constructor sets each WithHackOnly flag to
     * true exactly when the matching plain flag ends up false; the focus and RAW pairs follow the
     * same rule.
     */
    public boolean isoSupportedWithHackOnly;
    public boolean supportsMWB;
    public boolean supportsMWBWithHackOnly;
    public boolean shutterSupported;
    public boolean shutterSupportedWithHackOnly;
    /**
     * Stays (0,0) when the sensitivity range is not reported.
     */
    public Range<Integer> isoRange = new Range(0,0);
    public Range<Long> shutterRange = new Range(0L, 0L);
    /**
     * Same as shutterRange, except when Utils.isSamsung() is true for a rear camera whose
     * whole-second maximum is at most one second; then the upper bound becomes 10 s.
     */
    public Range<Long> shutterRangeExtended = new Range(0L, 0L);
    /**
     * Fixed 1300 to 9200 kelvin, not read from the camera.
     */
    public Range<Integer> wbRange = new Range(0,0);
    public List<Utils.FLASH_STATES> flashModes = new ArrayList<>();
    /**
     * AUTO first, then whichever of cloudy, fluorescent, incandescent and daylight the camera
     * reports, in the camera's order.
     */
    public List<Integer> wbModes = new ArrayList<>();
    /**
     * Only the ACTION and NIGHT scene modes are kept.
     */
    public List<Integer> sceneModes = new ArrayList<>();
    /**
     * Filled on API 31 and up with the beauty, bokeh, HDR and night extensions the camera
     * supports; other extension ids are dropped.
     */
    public List<Integer> extendedSceneModes = new ArrayList<>();

    // EV buttons
    public boolean exposureCompensationSupported;
    /**
     * Symmetric bounds in compensation steps, using the smaller magnitude of the two reported ends
     * so both directions span the same distance.
     */
    public int ecMax;
    public int ecMin;
    /**
     * EV size of one compensation step; set only when exposureCompensationSupported is true.
     */
    public Rational ecStep;

    // Focus
    public boolean manualFocusSupported;
    public boolean autofocusSupported;
    /**
     * True when no minimum focus distance is reported or it is 0, which is exactly when
     * manualFocusSupported is false.
     */
    public boolean supportsManualFocusWithHackOnly;

    // RAW capture
    public boolean supportsRAW;
    /**
     * Always the negation of supportsRAW after construction.
     */
    public boolean supportsRAWWithHackOnly;
    /**
     * True when HEIC appears among the stream map's output formats.
     */
    public boolean supportsHEIC;

    //Shutter sound
    public boolean requiresShutterSound;

    //Optical stabilization
    public boolean hasOpticalStabilization;
    /**
     * True only when more than one optical stabilization mode is listed, so the mode can be
     * switched.
     */
    public boolean supportsChangingOpticalStabilization;

    /**
     * True when the video stabilization modes include ON.
     */
    public boolean supportsVideoStabilization;

    //Exposure Bracketing
    public boolean bracketingSupported;
    /**
     * Positive EV offsets from one step up to the top of the reported compensation range, or a
     * single 0.0 when compensation is unsupported.
     */
    public List<Double> bracketArray = new ArrayList<>();

    //Light painting mode without using shutter speed (long exposure) mode
    public boolean lightPaintingSupported;

    // Face Detection
    public boolean faceDetectionSupported;

    //Histogram
    public boolean histogramSupported;

    //Resultion/fps
    public boolean canDo720p;
    public boolean canDo1080p;
    public boolean canDo2160p;
    public boolean canDo4KPlus; // UHD+ 2160p (3840 x 2160) < 4k+ < 8k
    public boolean canDo4320p; // 8k UHD (7680 x 4320)
    /**
     * Only the 720p, 1080p and 2160p high-frame-rate flags take part in this test.
     */
    public boolean supports60fpsVideo() { return canDo720p60 || canDo1080p60 || canDo2160p60; }
    /**
     * True once any high-speed size at one of the three tracked resolutions reported an upper rate
     * above 60 fps.
     */
    public boolean supportsSlomo() { return slowMo720pMaxFPS > 0 || slowMo1080pMaxFPS > 0 || slowMo4KMaxFPS > 0; }
    /**
     * Picks the multi-lens flag for the side this camera faces.
     */
    public boolean supportsMultiLens() {
        if (isFrontCamera) {
            return isMultiLensSupportedFront;
        }
        else {
            return isMultiLensSupportedBack;
        }
    }
    /**
     * The 60 fps flags come from high-speed video sizes, not from camcorder profiles.
     */
    public boolean canDo720p60;
    public boolean canDo1080p60;
    public boolean canDo2160p60;
    public boolean canDo4320p60;
    public boolean canDo720pTimelapseVideo;
    public boolean canDo1080pTimelapseVideo;
    public boolean canDo4KTimelapseVideo;
    public boolean canDo8KTimelapseVideo;
    /**
     * Bitrates in bits per second: the camcorder profile's value when a profile exists, otherwise
     * fixed defaults of 35, 25 and 15 Mbps for 8K, 4K and 1080p; 720p has no default and stays 0
     * without a profile.
     */
    public int standardBitrate720p;
    public int standardBitrate1080p;
    public int standardBitrate2160p;
    public int standardBitrate4320p;
    /**
     * Frame size for 4K or 8K recording, taken from the profile or from the matching MediaRecorder
     * size; null when that resolution is unavailable.
     */
    public Size sizeOf4KStream;
    public Size sizeOf8KStream;
    /**
     * Largest 16:9 MediaRecorder size rated at 4.1K or more, probed only when native 8K is
     * unavailable.
     */
    public Size maxVideoStreamSize;
    /**
     * Highest high-speed rate per resolution, capped at Globals.MAX_SUPPORTED_VIDEO_FPS; 0 when no
     * rate above 60 fps was found.
     */
    public int slowMo720pMaxFPS;
    public int slowMo1080pMaxFPS;
    public int slowMo4KMaxFPS;
    public boolean supportsH265;


    /**
     * The caller supplies facing, the opened lens's focal length, the multi-lens, histogram and
     * light-painting flags, and a lens map keyed by id; everything else is probed. cameraId must
     * parse as an int for the camcorder queries, otherwise Integer.parseInt throws and
     * construction fails.
     */
    public CameraProperties(Activity activity, CameraCharacteristics cameraCharacteristics, String cameraId, int facing, int lensFocalLength, boolean isMultiLensSupportedFront, boolean isMultiLensSupportedBack, boolean histogramSupported, boolean lightPaintingSupported, LinkedHashMap<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>> lensCharacteristicsList) {
        //find out if we are dealing with a back or front camera
        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
            isFrontCamera = true;
        }
        this.cameraId = cameraId;

        sensorPhysicalSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        if (cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES) != null) {
            if (cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES).length > 0) {
                lensAperture = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)[0];
            }
        }

        //Front and back camera availability
        frontAndBackCamerasSupported = false;
        // This one CameraManager serves the facing checks, the id list, the per-lens
        // characteristics and the extension queries below.
        CameraManager camManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        if (Utils.deviceHasFrontCamera(camManager) && Utils.deviceHasRearCamera(camManager)) {
            frontAndBackCamerasSupported = true;
        }
        this.isMultiLensSupportedFront = isMultiLensSupportedFront;
        this.isMultiLensSupportedBack = isMultiLensSupportedBack;

        //Check if this camera id is one of the ids the camera manager reports
        try {
            // isInOfficialList becomes true only when cameraId exactly equals one of the
            // enumerated ids; if fetching the list fails, the error is printed and the flag stays
            // false.
            String[] list = camManager.getCameraIdList();

            for (String id : list) {
                if (id.equals(cameraId)) {
                    isInOfficialList = true;
                    break;
                }
            }

        } catch (Exception err) {
            err.printStackTrace();
        }

        //Get list of available lenses
        try {
            // This pass (third argument false) builds lensInfoList, while the lensList pass below
            // passes true, so the two collections may cover different sets of ids.
            ArrayList<String> compatibleLensIds = Utils.getCompatibleLensIds(camManager, facing, false, true);
            lensInfoList.clear();
            for (String id : compatibleLensIds) {
                // Lenses that report no focal lengths are skipped entirely here, whereas the
                // lensList pass keeps them under key 0.
                CameraCharacteristics chars = camManager.getCameraCharacteristics(id);
                if (chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) != null) {
                    if (chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length > 0) {
                        float[] physicalFocalLengths = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                        float apertureValue = 0f;
                        if (chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES) != null) {
                            if (chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES).length > 0) {
                                apertureValue = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)[0];
                            }
                        }
                        // Only the first physical focal length is converted; when a lens lists
                        // several, the others are ignored.
                        Integer cameraFocalLength = 0;
                        if (CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null) {
                            SizeF cameraPhysicalSize = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                            cameraFocalLength = Utils.focalLengthTo35mm(physicalFocalLengths[0], cameraPhysicalSize);
                        }

                        //get depth output capability
                        boolean isDepthOutput = false;
                        if (chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) != null) {
                            isDepthOutput = Utils.arrayContains(chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES), CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT);
                        }

                        //get logical camera status
                        String mainLogicalCameraId = "";
                        boolean isLogicalMultiCamera = false;
                        // Below API 30 mainLogicalCameraId stays empty. On newer APIs it comes
                        // from the whole compatible set, so every LensInfo gets the same value.
                        // This local isLogicalMultiCamera hides the field, which is set separately
                        // further down.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            mainLogicalCameraId = Utils.getMainLogicalCameraId(camManager, compatibleLensIds);
                            isLogicalMultiCamera = mainLogicalCameraId != "";
                        }

                        Size maxImageOutputResolution = Utils.getMaxImageOutputResolution(chars, facing);

                        //Create a new lens info object
                        Utils.LensInfo lensInfo = new Utils.LensInfo(id, mainLogicalCameraId, cameraFocalLength, apertureValue, maxImageOutputResolution, isLogicalMultiCamera, isDepthOutput);
                        lensInfoList.add(lensInfo);
                    }
                }
            }

            // Populate lensList as an Integer -> (String, aperture) mapping, where the key is the 35mm focal length
            // and the value pairs the lens id with that lens's aperture.
            ArrayList<String> originalList = Utils.getCompatibleLensIds(camManager, facing, true, true);
            // Example: ids whose converted focal lengths are 26, 13 and 77 are inserted in that
            // visiting order and then sorted to 13, 26, 77 below.
            for (String id : originalList) {
                CameraCharacteristics chars = camManager.getCameraCharacteristics(id);
                Pair<Integer, Pair<String, Float>> pair;
                if (chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) != null) {
                    if (chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length > 0) {
                        float[] physicalFocalLengths = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                        float apertureValue = 0f;
                        if (chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES) != null) {
                            if (chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES).length > 0) {
                                apertureValue = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)[0];
                            }
                        }
                        if (CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null) {
                            SizeF cameraPhysicalSize = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                            Integer cameraFocalLength = Utils.focalLengthTo35mm(physicalFocalLengths[0], cameraPhysicalSize);
                            Pair<String, Float> idAndFL = new Pair<>(id, apertureValue);
                            pair = new Pair<>(cameraFocalLength, idAndFL);
                        } else {
                            Pair<String, Float> idAndFL = new Pair<>(id, apertureValue);
                            pair = new Pair<>(0, idAndFL);
                        }
                    } else {
                        Pair<String, Float> idAndFL = new Pair<>(id, 0f);
                        pair = new Pair<>(0, idAndFL);
                    }
                } else {
                    Pair<String, Float> idAndFL = new Pair<>(id, 0f);
                    pair = new Pair<>(0, idAndFL);
                }
                // put on an existing key replaces the value but keeps that key's first position,
                // so two lenses that both convert to 26 leave only the later id.
                lensList.put(pair.first, pair.second);
            }

        } catch (Exception err) {
            // Any exception ends both lens passes at once; entries added before it stay in their
            // lists.
            err.printStackTrace();
        }

        // Sort the lensList based on the keys (35mm focal length values)
        Set<Map.Entry<Integer, Pair<String, Float>>> entrySet = lensList.entrySet();
        // A LinkedHashMap keeps insertion order only, so the entries are copied out, sorted by key
        // and reinserted into a fresh map to get ascending focal lengths.
        List<Map.Entry<Integer, Pair<String, Float>>> sortList = new ArrayList<>(entrySet);
        Collections.sort(sortList, new Comparator<Map.Entry<Integer, Pair<String, Float>>>() {
            public int compare(Map.Entry<Integer, Pair<String, Float>> o1, Map.Entry<Integer, Pair<String, Float>> o2) {
                return Integer.compare(o1.getKey(), o2.getKey());
            }
        });
        LinkedHashMap<Integer, Pair<String, Float>> sortedLensList;
        sortedLensList = new LinkedHashMap<>();
        for(Map.Entry<Integer, Pair<String, Float>> entry : sortList) {
            sortedLensList.put(entry.getKey(), entry.getValue());
        }
        lensList = sortedLensList;

        //Focal length of the lens that is opened
        this.lensFocalLength = lensFocalLength;

        //Max zoom
        minZoom = 1f;
        // The baseline range runs from 1x to the digital-zoom maximum; logical multi-cameras that
        // report zoom ratios replace it below.
        maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

        //Logical multi-camera
        isLogicalMultiCamera = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) != null) {
                if (Utils.arrayContains(cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES), CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA)) {

                    // Both the capability and this result key are required, so a logical camera
                    // that cannot report its active physical lens keeps the digital-zoom range.
                    List<CaptureResult.Key<?>> resultkeys = cameraCharacteristics.getAvailableCaptureResultKeys();
                    if (resultkeys != null) {
                        if (resultkeys.contains(CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID)) {
                            isLogicalMultiCamera = true;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // On such cameras minZoom can drop below 1, for instance 0.5 when
                                // an ultra-wide lens belongs to the logical camera.
                                Range<Float> zoomRange = cameraCharacteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
                                minZoom = zoomRange.getLower(); //ultra-wide
                                maxZoom = zoomRange.getUpper(); //telephoto
                            }
                        }
                    }
                }
            }
        }
        // Truncates rather than rounds to one decimal: 8.37 becomes (int) 83.7 = 83, then 8.3.
        maxZoom = ((int)(maxZoom * 10)) / 10f;

        //Re-key the lens characteristics by focal length
        this.lensCharacteristicsList.clear();
        // Inverts the caller's id-keyed map, so (id → (focal, rest)) becomes (focal → (id, rest)).
        // Two ids with the same focal value leave only the one that comes last in the caller's map
        // order.
        for (Map.Entry<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>> entry : lensCharacteristicsList.entrySet()) {
            this.lensCharacteristicsList.put(entry.getValue().first, new Pair<>(entry.getKey(), entry.getValue().second));
        }

        //Sensor information
        sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

        //Noise reduction modes
        if (cameraCharacteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES) != null && cameraCharacteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES).length > 1) {
            supportsNoiseReduction = true;
            supportedNoiseReductionModes = cameraCharacteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES);
        } else {
            supportsNoiseReduction = false;
            supportedNoiseReductionModes = new int[0];
        }

        //Edge mode (high quality)
        supportsEdgeModeHighQuality = false;
        // The high-quality edge flag stays false when only one edge mode exists, or when
        // Utils.isSamsungS6 or Utils.isSamsungS7 returns true.
        if (cameraCharacteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES) != null
                && cameraCharacteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES).length > 1
                && !Utils.isSamsungS6() && !Utils.isSamsungS7()) {
            int[] modes = cameraCharacteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES);
            for (int j = 0; j < modes.length; j++) {
                if (modes[j] == CameraCharacteristics.EDGE_MODE_HIGH_QUALITY) {
                    supportsEdgeModeHighQuality = true;
                    break;
                }
            }
        }

        //Mono effect
        supportsMonoEffect = false;
        if (cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS) != null) {
            int[] effects = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
            for (int e: effects) {
                if (e == CaptureRequest.CONTROL_EFFECT_MODE_MONO) {
                    supportsMonoEffect = true;
                    break;
                }
            }
        }

        //Tone mapping options (high quality)
        supportsToneMapHighQuality = false;
        if (cameraCharacteristics.get(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES) != null
        && cameraCharacteristics.get(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES).length > 0) {
            int[] tonemapModes = cameraCharacteristics.get(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES);
            for (int k = 0; k < tonemapModes.length; k++) {
                if (tonemapModes[k] == CameraCharacteristics.TONEMAP_MODE_HIGH_QUALITY) {
                    supportsToneMapHighQuality = true;
                    break;
                }
            }
        }

        //Hot pixel correction
        supportsHotPixelCorrection = false;
        if (cameraCharacteristics.get(CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES) != null
        && cameraCharacteristics.get(CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES).length > 0) {
            int[] hotPixelModes = cameraCharacteristics.get(CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES);
            for (int hpm = 0; hpm < hotPixelModes.length; hpm++) {
                if (hotPixelModes[hpm] == CameraCharacteristics.HOT_PIXEL_MODE_HIGH_QUALITY) {
                    supportsHotPixelCorrection = true;
                    break;
                }
            }
        }

        //Flash availability
        flashSupported = false;
        if (cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) != null && cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
            flashSupported = true;
        }

        //ISO range
        isoSupported = false;
        isoSupportedWithHackOnly = false;
        if (cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE) != null) {
            isoSupported = true;
            isoRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        } else {
            isoSupportedWithHackOnly = true;
        }

        //White balance modes
        wbRange = Range.create(1300, 9200); //kelvin temperature range
        wbModes.clear();
        wbModes.add(0, CameraCharacteristics.CONTROL_AWB_MODE_AUTO);
        // Only these four presets are offered besides AUTO; other reported modes such as shade or
        // twilight are ignored. AUTO is added even when the camera's list lacks it.
        int[] availableWBModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        for (int awbM = 0; awbM < availableWBModes.length; ++awbM) {
            switch (availableWBModes[awbM]) {
                case CameraCharacteristics.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                    wbModes.add(CameraCharacteristics.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_FLUORESCENT:
                    wbModes.add(CameraCharacteristics.CONTROL_AWB_MODE_FLUORESCENT);
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_INCANDESCENT:
                    wbModes.add(CameraCharacteristics.CONTROL_AWB_MODE_INCANDESCENT);
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT:
                    wbModes.add(CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT);
                    break;
            }
        }

        //MANUAL_POST_PROCESSING
        int[] availableCapabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        supportsMWB = false;
        for (int j = 0; j < availableCapabilities.length; j++) {
            if (availableCapabilities[j] == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING) {
                supportsMWB = true;
                break;
            }
        }
        supportsMWBWithHackOnly = false;
        int cameraSupportLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // Example: a LIMITED device without the capability gets supportsMWBWithHackOnly, while a
        // FULL device without it still gets supportsMWB. A LEVEL_3 device is not FULL, so without
        // the capability it also takes the WithHackOnly path.
        if (!supportsMWB && cameraSupportLevel != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) { //cameras at FULL hardware level are treated as having manual post processing capability
            supportsMWBWithHackOnly = true;
        } else {
            supportsMWB = true;
        }

        //Shutter speed
        shutterSupported = false;
        shutterSupportedWithHackOnly = false;
        if (cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE) != null) {
            shutterSupported = true;
            shutterRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            //round the max exposure time down to whole seconds
            if ((Long) shutterRange.getUpper() >= 1e9) {
                int maxSecAllowed = (int) ((Long) shutterRange.getUpper() / 1e9);
                shutterRange = Range.create((Long) shutterRange.getLower(), (long) (1e9 * maxSecAllowed));
            }
            shutterRangeExtended = shutterRange;

            // Front cameras, and devices where Utils.isSamsung() is false, keep the reported range
            // as the extended one.
            if (Utils.isSamsung() && !isFrontCamera) {
                //Samsung rear cameras with a max of one second or less get an extended range of up to 10 seconds
                if ((Long) shutterRange.getUpper() <= 1000000000) {
                    final int maxSecsAllowed = 10;
                    shutterRangeExtended = new Range(shutterRange.getLower(),
                            (Long) (maxSecsAllowed * 1000000000L));
                }
            }
        }
        else {
            shutterSupportedWithHackOnly = true;
        }

        //Exposure compensation
        exposureCompensationSupported = false;
        // Compensation needs a range whose lower end is below the upper end and a non-null step; a
        // zero-width range such as [0,0] leaves it disabled and the ec fields unset.
        if (((Integer)cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower()) >= ((Integer)cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper())
        || cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP) == null) {
            //do nothing in these cases
        } else {
            exposureCompensationSupported = true;
            ecMax = ((Integer)cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper());
            ecMin = ((Integer)cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower());
            // Example: a reported range of −12..+6 steps gives ecMax = min(6, 12) = 6 and ecMin =
            // −6.
            if (ecMax != ecMin) {
                ecMax = Math.min(ecMax, Math.abs(ecMin));
                ecMin = ecMax*-1;
            }
            ecStep = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP); //only applicable when exposureComensationSupported == true
        }

        //Focus
        supportsManualFocusWithHackOnly = false;
        // In Camera2 a minimum focus distance of 0 marks a fixed-focus lens, so manual focus is
        // reported only for a positive value.
        if (cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) != null && cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) != 0) {
            manualFocusSupported = true;
        }
        else {
            manualFocusSupported = false;
            supportsManualFocusWithHackOnly = true;
        }
        autofocusSupported = false;
        if (cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES) != null) {
            int[] afModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            for (int j = 0; j < afModes.length; j++) {
                // Either single-shot AUTO or CONTINUOUS_PICTURE is enough to count as autofocus.
                if (afModes[j] == CameraCharacteristics.CONTROL_AF_MODE_AUTO || afModes[j] == CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                    autofocusSupported = true;
                    break;
                }
            }
        }

        //RAW capture
        availableCapabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        supportsRAW = false;
        supportsRAWWithHackOnly = false;
        // RAW is never reported for front-facing cameras, even when they list the capability.
        if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT) {
            for (int j = 0; j < availableCapabilities.length; j++) {
                if (availableCapabilities[j] == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW) {
                    // Formats are tried in the order RAW_SENSOR, RAW10, RAW12, RAW_PRIVATE, and
                    // the first non-null size array decides. If that array is empty, supportsRAW
                    // stays false.
                    Size[] outputSizes = map.getOutputSizes(ImageFormat.RAW_SENSOR);
                    if (outputSizes == null) {
                        outputSizes = map.getOutputSizes(ImageFormat.RAW10);
                    }
                    if (outputSizes == null) {
                        outputSizes = map.getOutputSizes(ImageFormat.RAW12);
                    }
                    if (outputSizes == null) {
                        outputSizes = map.getOutputSizes(ImageFormat.RAW_PRIVATE);
                    }
                    if (outputSizes != null && outputSizes.length > 0) {
                        supportsRAW = true;
                    }
                    // The loop stops at the first RAW capability entry, whatever the size check
                    // found.
                    break;
                }
            }
        }
        if (!supportsRAW) {
            supportsRAWWithHackOnly = true;
        }

        //HEIC
        supportsHEIC = false;
        for (int format : map.getOutputFormats()) {
            if (format == ImageFormat.HEIC) {
                supportsHEIC = true;
                break;
            }
        }

        //Shutter sound
        requiresShutterSound = false;

        //Optical stabilization
        hasOpticalStabilization = false;
        supportsChangingOpticalStabilization = false;
        if (cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION) != null) {
            // An absent key leaves both stabilization flags false.
            int numOpticalStabilizerModes = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION).length;
            if (numOpticalStabilizerModes > 1) {
                //it can be toggled
                hasOpticalStabilization = true;
                supportsChangingOpticalStabilization = true;
            }
            else {
                //optical stabilizer is either ON or OFF permanantly. It cannot be changed.
                hasOpticalStabilization = numOpticalStabilizerModes == 1 && cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)[0] == CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON;
                supportsChangingOpticalStabilization = false;
            }
        }

        //Video stabilization
        supportsVideoStabilization = false;
        if (cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES) != null
        && cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES).length > 0) {
            int[] videoStabilizationModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
            for (int k = 0; k < videoStabilizationModes.length; k++) {
                if (videoStabilizationModes[k] == CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                    supportsVideoStabilization = true;
                    break;
                }
            }
        }

        //Exposure bracketing
        //Add list of bracket modes to options
        bracketingSupported = false;
        if (exposureCompensationSupported) {
            bracketingSupported = true;
            //Create a list of bracket EVs in multiples of the EV step, up to the max compensation
            double i = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).doubleValue();
            // The limit uses the camera's raw upper bound, not the symmetric ecMax computed above.
            while (i <= ((int)cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper()) * cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).doubleValue()) {
                bracketArray.add(i);
                i += cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).doubleValue();
            }
        }
        else {
            bracketArray.add(0.0);
        }

        //Scene modes
        int[] availableSceneModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
        sceneModes.clear();
        for (int sm = 0; sm < availableSceneModes.length; ++sm) {
            switch (availableSceneModes[sm]) {
                case CameraMetadata.CONTROL_SCENE_MODE_ACTION:
                    // The CameraMetadata constant is matched and the equal CaptureRequest constant
                    // is stored, so the list holds the values that requests use.
                    sceneModes.add(new Integer(CaptureRequest.CONTROL_SCENE_MODE_ACTION));
                    break;
                case CameraMetadata.CONTROL_SCENE_MODE_NIGHT:
                    sceneModes.add(new Integer(CaptureRequest.CONTROL_SCENE_MODE_NIGHT));
                    break;
            }
        }

        //Histogram capture
        this.histogramSupported = histogramSupported;

        this.lightPaintingSupported = lightPaintingSupported;

        //Set profile
        canDo720p = false;
        canDo1080p = false;
        canDo2160p = false;
        canDo4KPlus = false;
        canDo4320p = false;
        canDo720p60 = false;
        canDo1080p60 = false;
        canDo2160p60 = false;
        canDo4320p60 = false;
        canDo720pTimelapseVideo = false;
        canDo1080pTimelapseVideo = false;
        canDo4KTimelapseVideo = false;
        canDo8KTimelapseVideo = false;
        standardBitrate720p = 0;
        standardBitrate1080p = 0;
        standardBitrate2160p = 0;
        standardBitrate4320p = 0;
        sizeOf4KStream = null;
        sizeOf8KStream = null;
        maxVideoStreamSize = null;

        //Set H.265
        supportsH265 = Utils.SupportsHEVC();

        // Camcorder profiles are queried by integer id, so a non-numeric cameraId throws here.
        int cameraId_ = Integer.parseInt(cameraId);
        // These MediaRecorder sizes drive the 8K, 4K+ and 4K fallbacks below; they come from the
        // stream map, not from the profiles.
        Size[] camcorderSizes = map.getOutputSizes(MediaRecorder.class); //all sizes that are supported for video capture with this camera
        // Without an 8K profile, an exact 7680×4320 MediaRecorder size still enables 8K with a
        // fixed 35 Mbps default; the list holds at most one size because the loop breaks on the
        // first match.
        if (!CamcorderProfile.hasProfile(cameraId_, CamcorderProfile.QUALITY_8KUHD)) {
            List<Size> compatible8KSizes = new ArrayList<>();
            for (Size option : camcorderSizes) {
                if (option.getWidth() == 7680 && option.getHeight() == 4320) {
                    compatible8KSizes.add(option);
                    break;
                }
            }
            if (compatible8KSizes.size() > 0) {
                canDo4320p = true;
                standardBitrate4320p = 35000000;
                sizeOf8KStream = Collections.<Size>max(compatible8KSizes, new Utils.CompareSizesByArea());
            }
        } else {
            canDo4320p = true;

            // The profile is read for cameraId_, the same camera hasProfile above checked. If get
            // throws, the 8K flag is cleared again.
            try {
                CamcorderProfile _4320pProfile = CamcorderProfile.get(cameraId_, CamcorderProfile.QUALITY_8KUHD);
                standardBitrate4320p = _4320pProfile.videoBitRate;
                sizeOf8KStream = new Size(_4320pProfile.videoFrameWidth, _4320pProfile.videoFrameHeight);
            } catch (Exception err) {
                canDo4320p = false;
            }
        }

        //Without native 8K, find the largest 16:9 video stream size of at least 4K
        if (!canDo4320p) {
            // Arrays.asList is backed by camcorderSizes, so sorting and reversing this view
            // reorders that array too; the later exact-size scans do not depend on order.
            List<Size> previewSizesNew = Arrays.asList(camcorderSizes);
            previewSizesNew.sort(new com.evtetix.proshot2.utils.Utils.CompareSizesByArea());
            Collections.reverse(previewSizesNew);
            // Only the largest 16:9 size is examined: the loop stops at the first match and keeps
            // it only if Utils.getVideoResolutionInTermsOfK gives at least 4.1.
            for (Size previewOption : previewSizesNew) {
                if (com.evtetix.proshot2.utils.Utils.doAspectRatiosMatch(previewOption, 1.78f)) {
                    if (com.evtetix.proshot2.utils.Utils.getVideoResolutionInTermsOfK(previewOption) >= 4.1) { //this is to exclude everything less than UHD 4K
                        maxVideoStreamSize = previewOption;
                    }
                    break;
                }
            }
            // canDo4KPlus needs a getTotalSize strictly between those of 3840×2160 and 7680×4320,
            // so a size of exactly 3840×2160 fails the first test.
            if (maxVideoStreamSize != null
            && com.evtetix.proshot2.utils.Utils.getTotalSize(maxVideoStreamSize) > com.evtetix.proshot2.utils.Utils.getTotalSize(new Size(3840, 2160))
            && com.evtetix.proshot2.utils.Utils.getTotalSize(maxVideoStreamSize) < com.evtetix.proshot2.utils.Utils.getTotalSize(new Size(7680, 4320))) {
                canDo4KPlus = true;
            }
        }

        // Follows the 8K pattern: use the profile first, otherwise an exact 3840×2160 size with a
        // 25 Mbps default; a profile whose get throws clears canDo2160p again.
        if (!CamcorderProfile.hasProfile(cameraId_, CamcorderProfile.QUALITY_2160P)) {
            List<Size> compatible4KSizes = new ArrayList<>();
            for (Size option : camcorderSizes) {
                if (option.getWidth() == 3840 && option.getHeight() == 2160) {
                    compatible4KSizes.add(option);
                    break;
                }
            }
            if (compatible4KSizes.size() > 0) {
                canDo2160p = true;
                standardBitrate2160p = 25000000;
                sizeOf4KStream = Collections.<Size>max(compatible4KSizes, new Utils.CompareSizesByArea());
            }
        } else {
            canDo2160p = true;
            try {
                CamcorderProfile _2160pProfile = CamcorderProfile.get(cameraId_, CamcorderProfile.QUALITY_2160P);
                standardBitrate2160p = _2160pProfile.videoBitRate;
                sizeOf4KStream = new Size(_2160pProfile.videoFrameWidth, _2160pProfile.videoFrameHeight);
            } catch (Exception err) {
                canDo2160p = false;
            }

        }
        // 1080p works differently: the fallback scan sets no stream size, and a failing profile
        // read keeps canDo1080p true with a 10 Mbps bitrate.
        if (!CamcorderProfile.hasProfile(cameraId_, CamcorderProfile.QUALITY_1080P)) {
            List<Size> compatible1080pSizes = new ArrayList<>();
            for (Size option : camcorderSizes) {
                if (option.getWidth() == 1920 && option.getHeight() == 1080) {
                    compatible1080pSizes.add(option);
                    break;
                }
            }
            if (compatible1080pSizes.size() > 0) {
                canDo1080p = true;
                standardBitrate1080p = 15000000;
            }
        } else {
            canDo1080p = true;
            try {
                standardBitrate1080p = CamcorderProfile.get(cameraId_, CamcorderProfile.QUALITY_1080P).videoBitRate;
            } catch (Exception e) {
                standardBitrate1080p = 10000000;
            }
        }
        // 720p is enabled only through its profile; there is no size scan, so standardBitrate720p
        // stays 0 without one.
        if (CamcorderProfile.hasProfile(cameraId_, CamcorderProfile.QUALITY_720P)) {
            canDo720p = true;
            standardBitrate720p = CamcorderProfile.get(cameraId_, CamcorderProfile.QUALITY_720P).videoBitRate;
        }

        // Time-lapse flags follow profile presence alone; canDo8KTimelapseVideo has no probe here
        // and stays false.
        if (CamcorderProfile.hasProfile(cameraId_, CamcorderProfile.QUALITY_TIME_LAPSE_2160P)) {
            canDo4KTimelapseVideo = true;
        }
        if (CamcorderProfile.hasProfile(cameraId_, CamcorderProfile.QUALITY_TIME_LAPSE_1080P)) {
            canDo1080pTimelapseVideo = true;
        }
        if (CamcorderProfile.hasProfile(cameraId_, CamcorderProfile.QUALITY_TIME_LAPSE_720P)) {
            canDo720pTimelapseVideo = true;
        }

        //Detect HFR/60fps/90fps/120fps modes
        slowMo720pMaxFPS = 0;
        slowMo1080pMaxFPS = 0;
        slowMo4KMaxFPS = 0;
        // Only high-speed sizes are examined, so the 60 fps flags depend on that list alone.
        Size[] highspeedStreamSizes = map.getHighSpeedVideoSizes();
        for (Size size : highspeedStreamSizes) {
            Range<Integer>[] fpsRanges;
            try {
                // A size whose fps ranges cannot be read is skipped after its error is printed.
                fpsRanges = map.getHighSpeedVideoFpsRangesFor(size);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            //Find the highest upper fps bound for this size
            int largestUpperFPSRange = 0;
            for (Range<Integer> fpsRange : fpsRanges) {
                if (largestUpperFPSRange < fpsRange.getUpper()) {
                    largestUpperFPSRange = fpsRange.getUpper();
                }
            }
            if (largestUpperFPSRange >= 60) {
                if (size.getWidth() == 1280 && size.getHeight() == 720) {
                    canDo720p60 = true;
                    // Only the first size of a resolution sets its slow-motion value, because
                    // later sizes find it already non-zero. Example: 240 fps against a cap below
                    // 240 stores the cap.
                    if (largestUpperFPSRange > 60 && slowMo720pMaxFPS == 0) {
                        slowMo720pMaxFPS = Math.min(largestUpperFPSRange, Globals.MAX_SUPPORTED_VIDEO_FPS);
                    }
                }
                else if (size.getWidth() == 1920 && size.getHeight() == 1080) {
                    canDo1080p60 = true;

                    if (largestUpperFPSRange > 60 && slowMo1080pMaxFPS == 0) {
                        slowMo1080pMaxFPS = Math.min(largestUpperFPSRange, Globals.MAX_SUPPORTED_VIDEO_FPS);
                    }
                }
                else if (size.getWidth() == 3840 && size.getHeight() == 2160) {
                    canDo2160p60 = true;

                    if (largestUpperFPSRange > 60 && slowMo4KMaxFPS == 0) {
                        slowMo4KMaxFPS = Math.min(largestUpperFPSRange, Globals.MAX_SUPPORTED_VIDEO_FPS);
                    }
                }
            }
        }

        //Detect extension modes (beauty, bokeh, HDR, night)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                CameraExtensionCharacteristics extensionsSupported = camManager.getCameraExtensionCharacteristics(cameraId);
                List<Integer> extensions = extensionsSupported.getSupportedExtensions();
                if (extensions != null) {
                    //add mode if it is a valid one
                    for (int mode: extensions) {
                        if (mode == CameraExtensionCharacteristics.EXTENSION_BEAUTY
                                || mode == CameraExtensionCharacteristics.EXTENSION_BOKEH
                                || mode == CameraExtensionCharacteristics.EXTENSION_HDR
                                || mode == CameraExtensionCharacteristics.EXTENSION_NIGHT) {
                            extendedSceneModes.add(mode);
                        }
                    }
                }
            } catch (Exception err) {err.printStackTrace();}
        }

        //Face Detection
        faceDetectionSupported = false;
    }

    /**
     * Returns the entry whose id equals this camera's id, or null when the opened camera was not
     * among the ids that produced lensInfoList.
     */
    public Utils.LensInfo getCurrentLensInfo() {
        for (Utils.LensInfo lensInfo : lensInfoList) {
            if (cameraId.equals(lensInfo.id)) {
                return lensInfo;
            }
        }
        return null;
    }

    /**
     * Linear search by exact id; the first match wins, and id must be non-null because equals is
     * called on it.
     */
    public Utils.LensInfo getLensInfoForId(String id) {
        for (Utils.LensInfo lensInfo : lensInfoList) {
            if (id.equals(lensInfo.id)) {
                return lensInfo;
            }
        }
        return null;
    }

    /**
     * Maps a quality index from 0 to 3 to a frame size; any other index yields 0×0. For index 3
     * with native 8K, the result is 7680×4320 regardless of sizeOf8KStream's actual dimensions.
     */
    private Size getVideoResolution(int videoRes) {
        //Set resolution based on video quality level passed in
        Size resolution = new Size(0, 0);
        switch (videoRes) {
            case 0: //720p
                resolution = new Size(1280, 720);
                break;
            case 1: //1080p
                resolution = new Size(1920, 1080);
                break;
            case 2: //2160p
                resolution = new Size(3840, 2160);
                break;
            case 3: //4320p, or the largest video stream size without native 8K
                // Without native 8K the 4K+ size is used, and 7680×4320 is returned again when
                // even that is null.
                resolution = sizeOf8KStream != null ? new Size(7680, 4320) : (maxVideoStreamSize != null ? maxVideoStreamSize : new Size(7680, 4320));
                break;
        }

        return resolution;
    }

    /**
     * videoRes uses the same 0–3 index as getVideoResolution. The result is the stored standard
     * bitrate times a quality multiplier (4, or 0.4 when isWhatsApp) times a frame-rate scaler,
     * followed by the caps.
     */
    public int getVideoBitrate(int videoRes, boolean isWhatsApp) {
        //Set bitrate based on video quality level passed in as well as a multiplier for what frame rate to expect
        int standardBitrate = 10000000;
        int maxSupportedBitrate;
        boolean is8kRes = false; //native 8K uses its own bitrate limits
        float fpsMultiplier = 30;
        switch (videoRes) {
            case 0: { //720p
                standardBitrate = standardBitrate720p;
                if (canDo720p60) {
                    fpsMultiplier = 60;
                }
            }
                break;
            case 1: { //1080p
                standardBitrate = standardBitrate1080p;
                if (canDo1080p60) {
                    fpsMultiplier = 60;
                }
            }
                break;
            case 2: { //2160p
                standardBitrate = standardBitrate2160p;
                // 4K prefers the slow-motion rate, so 120 fps slow motion sets the multiplier to
                // 120 rather than 60.
                if (slowMo4KMaxFPS > 60) {
                    fpsMultiplier = slowMo4KMaxFPS;
                } else if (canDo2160p60) {
                    fpsMultiplier = 60;
                }
            }
                break;
            case 3: { //4320p
                if (sizeOf8KStream != null) {
                    standardBitrate = standardBitrate4320p;
                    if (canDo4320p60) {
                        fpsMultiplier = 60;
                    }
                    is8kRes = true;
                }
                else { // scale the 2160p bitrate to the largest video stream size in place of native 8K
                    // Example: if the stream size rates as 6K, the multiplier is 6 / 4.0 = 1.5 and
                    // a 25 Mbps 4K base becomes 37.5 Mbps. is8kRes stays false, so the regular
                    // caps apply.
                    double multiplier = Utils.getVideoResolutionInTermsOfK(getVideoResolution(videoRes)) / 4.0;
                    standardBitrate = (int) (standardBitrate2160p * multiplier);
                }
            }
                break;
        }

        float resolutionMultiplier = 4f; //high - 4x multiplier
        if (isWhatsApp) {
            resolutionMultiplier = 0.4f; //the lowest bitrate preset (10% of high preset)
        }

        //apply fps multiplier
        int bitrate;
        float fpsDivisor = 30f;
        if (fpsMultiplier > fpsDivisor) {
            //scale the bitrate up by a third of the relative fps increase
            float fpsScaler = 0.33f;
            // Example: 60 fps gives 1 + (60/30 − 1) × 0.33 = 1.33. With a 15 Mbps base and the 4x
            // multiplier that is about 79.8 Mbps, or about 7.98 Mbps when isWhatsApp is set.
            float fpsMultiplierRangeScaler = 1 + (((fpsMultiplier / fpsDivisor) - 1) * fpsScaler);
            bitrate = (int) (standardBitrate * (resolutionMultiplier * fpsMultiplierRangeScaler));
        }
        else {
            bitrate = (int) (standardBitrate * resolutionMultiplier);
        }

        //limit bitrate for high frame rates
        if (fpsMultiplier > 60 && bitrate > 100000000) {
            bitrate = is8kRes ? Math.min(bitrate, 150000000) : 100000000;
        }

        //absolute maximum - set in globals
        maxSupportedBitrate = (is8kRes ? com.evtetix.proshot2.Globals.MAX_VIDEO_BITRATE_8K : com.evtetix.proshot2.Globals.MAX_VIDEO_BITRATE);
        // The Globals limits apply last, so they win over the high-frame-rate clamp whenever they
        // are lower.
        if (bitrate > maxSupportedBitrate) {
            bitrate = maxSupportedBitrate;
        }

        //should never happen but just in case
        if (bitrate <= 0) {
            bitrate = 10000000;
        }

        return bitrate;
    }

}
