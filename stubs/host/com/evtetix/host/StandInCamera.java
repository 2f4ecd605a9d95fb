package com.evtetix.host;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's camera: there is no camera under Robolectric, so this registers one
 * through Robolectric's camera shadows. Ids "0" (back main lens, 24 mm equivalent), "1" (back
 * telephoto, 72 mm) and "2" (front, 28 mm), each with the CameraCharacteristics keys the app reads,
 * a stream configuration with JPEG, RAW_SENSOR (back lenses) and the SurfaceTexture/MediaRecorder
 * sizes but no YUV_420_888, the camcorder profiles the app asks about, and the legacy camera list
 * that the one-argument CamcorderProfile.get walks. Call install() in the Robolectric sandbox
 * before the app reads the camera, with {@link NoExtensions} among the shadows (robolectric.properties).
 */
public class StandInCamera {

    // The internal (HAL) formats that Robolectric's StreamConfigurationMapBuilder takes
    private static final int HAL_BLOB = 0x21; // JPEG
    private static final int HAL_RAW_SENSOR = 0x20;
    private static final int HAL_IMPLEMENTATION_DEFINED = 0x22; // SurfaceTexture and MediaRecorder

    public static void install() {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics main = lens(CameraMetadata.LENS_FACING_BACK, 4.25f, 1.8f, new SizeF(6.17f, 4.55f),
                new Size(4000, 3000), 10f, 8f);
        // only the main lens has the flash and optical stabilisation
        shadowOf(main).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Set after lens() returns, because lens() gives every lens no flash and stabilisation OFF
        // only; these two lines overwrite that for id 0 alone.
        shadowOf(main).set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, new int[] {
                CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON});
        shadowOf(manager).addCamera("0", main);
        shadowOf(manager).addCamera("1", lens(CameraMetadata.LENS_FACING_BACK, 10f, 2.4f, new SizeF(4.8f, 3.6f),
                new Size(3264, 2448), 5f, 4f));
        shadowOf(manager).addCamera("2", lens(CameraMetadata.LENS_FACING_FRONT, 2.9f, 2.2f, new SizeF(3.6f, 2.7f),
                new Size(3264, 2448), 5f, 4f));

        // CamcorderProfile.get(quality) takes the first back camera of the legacy camera list
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        // Legacy ids 0 and 1 are both back-facing, so the first back camera that the one-argument
        // get finds is id 0, the only id given the 2160P profiles below.
        ShadowCamera.addCameraInfo(1, back);
        ShadowCamera.addCameraInfo(2, front);

        for (int id = 0; id < 3; id++) {
            if (id == 0) {
                // Only id 0 gets the 2160P profiles; it is also the only lens at least 4000 px
                // wide, and so the only one that streams() gives the 3840x2160 recorder size.
                profile(id, CamcorderProfile.QUALITY_2160P, 3840, 2160, 42000000);
                profile(id, CamcorderProfile.QUALITY_TIME_LAPSE_2160P, 3840, 2160, 42000000);
            }
            profile(id, CamcorderProfile.QUALITY_1080P, 1920, 1080, 17000000);
            profile(id, CamcorderProfile.QUALITY_720P, 1280, 720, 12000000);
            profile(id, CamcorderProfile.QUALITY_TIME_LAPSE_1080P, 1920, 1080, 17000000);
            profile(id, CamcorderProfile.QUALITY_TIME_LAPSE_720P, 1280, 720, 12000000);
        }
    }

    private static CameraCharacteristics lens(int facing, float focalLength, float aperture, SizeF physicalSize,
                                              Size pixels, float minFocusDistance, float maxZoom) {
        boolean back = facing == CameraMetadata.LENS_FACING_BACK;
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(c);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, back ? 90 : 270);
        s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {focalLength});
        s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES, new float[] {aperture});
        s.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, physicalSize);
        s.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, pixels);
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, pixels.getWidth(), pixels.getHeight()));
        s.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN);
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, back
                ? new int[] {CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
                        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR,
                        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING,
                        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW,
                        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_READ_SENSOR_SETTINGS,
                        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BURST_CAPTURE}
                : new int[] {CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
                        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR,
                        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_READ_SENSOR_SETTINGS});
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, back
                ? CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL : CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        s.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, back ? new Range<>(50, 3200) : new Range<>(100, 1600));
        s.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, back
                ? new Range<>(62500L, 32000000000L) : new Range<>(100000L, 500000000L));
        s.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, minFocusDistance);
        s.set(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION, CameraMetadata.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_APPROXIMATE);
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AWB_MODE_OFF,
                CameraMetadata.CONTROL_AWB_MODE_AUTO, CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT,
                CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT, CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT,
                CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT, CameraMetadata.CONTROL_AWB_MODE_SHADE});
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AF_MODE_OFF,
                CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_MACRO,
                CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE});
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, new int[] {CameraMetadata.CONTROL_SCENE_MODE_ACTION,
                CameraMetadata.CONTROL_SCENE_MODE_NIGHT});
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS, new int[] {CameraMetadata.CONTROL_EFFECT_MODE_OFF,
                CameraMetadata.CONTROL_EFFECT_MODE_MONO});
        // the front lens, as many do, lists one noise-reduction mode
        s.set(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES, back ? new int[] {
                CameraMetadata.NOISE_REDUCTION_MODE_OFF, CameraMetadata.NOISE_REDUCTION_MODE_FAST,
                CameraMetadata.NOISE_REDUCTION_MODE_HIGH_QUALITY, CameraMetadata.NOISE_REDUCTION_MODE_MINIMAL}
                : new int[] {CameraMetadata.NOISE_REDUCTION_MODE_OFF});
        s.set(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES, new int[] {CameraMetadata.EDGE_MODE_OFF,
                CameraMetadata.EDGE_MODE_FAST, CameraMetadata.EDGE_MODE_HIGH_QUALITY});
        s.set(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES, new int[] {CameraMetadata.TONEMAP_MODE_CONTRAST_CURVE,
                CameraMetadata.TONEMAP_MODE_FAST, CameraMetadata.TONEMAP_MODE_HIGH_QUALITY});
        s.set(CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES, new int[] {CameraMetadata.HOT_PIXEL_MODE_OFF,
                CameraMetadata.HOT_PIXEL_MODE_FAST, CameraMetadata.HOT_PIXEL_MODE_HIGH_QUALITY});
        s.set(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES, new int[] {
                CameraMetadata.COLOR_CORRECTION_ABERRATION_MODE_OFF, CameraMetadata.COLOR_CORRECTION_ABERRATION_MODE_FAST,
                CameraMetadata.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY});
        s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, new int[] {
                CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF});
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, new int[] {
                CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON});
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, maxZoom);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams(pixels, back));
        return c;
    }

    private static StreamConfigurationMap streams(Size pixels, boolean back) {
        int w = pixels.getWidth();
        int h = pixels.getHeight();
        StreamConfigurationMapBuilder b = StreamConfigurationMapBuilder.newBuilder();
        // a smaller 4:3 size, as phones have, for the evaluator's MID resolution
        Size mid = w >= 4000 ? new Size(3264, 2448) : new Size(2592, 1944);
        // For the main lens the JPEG list reads 4000x3000, 3264x2448, 4000x2250 (w*9/16),
        // 3000x3000 (h square), then the fixed 1920x1080, 1280x720 and 640x480; a 3264x2448 lens
        // gets 3264x1836 as its wide size.
        for (Size size : new Size[] {pixels, mid, new Size(w, w * 9 / 16), new Size(h, h), new Size(1920, 1080),
                new Size(1280, 720), new Size(640, 480)}) {
            b.addOutputSize(HAL_BLOB, size);
        }
        // RAW_SENSOR is offered only at the full pixel size and only on back lenses, which matches
        // the RAW capability that lens() lists only for them.
        if (back) {
            b.addOutputSize(HAL_RAW_SENSOR, pixels);
        }
        if (w >= 4000) {
            b.addOutputSize(HAL_IMPLEMENTATION_DEFINED, new Size(3840, 2160));
        }
        for (Size size : new Size[] {new Size(1920, 1080), new Size(1440, 1080), new Size(1280, 720), new Size(640, 480)}) {
            b.addOutputSize(HAL_IMPLEMENTATION_DEFINED, size);
        }
        return b.build();
    }

    private static void profile(int cameraId, int quality, int width, int height, int videoBitRate) {
        ShadowCamcorderProfile.addProfile(cameraId, quality, ShadowCamcorderProfile.createProfile(30, quality,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, videoBitRate, 30, width, height,
                MediaRecorder.AudioEncoder.AAC, 192000, 48000, 2));
    }

    /**
     * The camera's vendor extensions: none. Under plain Robolectric getSupportedExtensions() waits
     * forever for the camera extension service.
     */
    @Implements(CameraExtensionCharacteristics.class)
    public static class NoExtensions {
        @Implementation
        protected List<Integer> getSupportedExtensions() {
            return Collections.emptyList();
        }
    }

    /**
     * The camera's capture session, as Robolectric's, that keeps the last repeating request the
     * app set: what the preview shows. Add it to the @Config shadows to read it back.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Preview extends ShadowCameraCaptureSessionImpl {
        private static volatile CaptureRequest last;

        public static CaptureRequest lastRequest() {
            return last;
        }

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                                          Handler handler) throws CameraAccessException {
            // The request is stored before the superclass handles it, so it is kept even when that
            // call throws. The field is static, so it holds across sessions until reset() clears
            // it between tests.
            last = request;
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Resetter
        public static void reset() {
            last = null;
        }
    }
}
