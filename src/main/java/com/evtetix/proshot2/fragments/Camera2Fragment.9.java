package com.evtetix.proshot2.fragments;

import android.app.Fragment;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.RggbChannelVector;
import android.os.Build;
import android.os.Handler;
import androidx.legacy.app.FragmentCompat;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.ColorTemperatureConverter;
import com.evtetix.proshot2.utils.Utils;
import java.util.Date;

public class Camera2Fragment extends Fragment
        implements FragmentCompat.OnRequestPermissionsResultCallback {

    private CameraCharacteristics mCameraCharacteristics;

    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CaptureRequest mPreviewRequest;

    /**
     * Handler on which repeating preview requests are run.
     */
    private Handler mBackgroundHandler;

    /**
     * Base crop region from which the zoom rectangles are computed.
     */
    private Rect originalZoomCropRect = new Rect();

    /**
     * We need to keep track of the most recent capture result in order to read back which settings were actually
     * used by hardware, rather than the settings we requested.
     */
    private TotalCaptureResult mMostRecentTotalCaptureResult = null;

    /**
     * Time of the most recent camera button tap.
     */
    private Date mTimeAtLastCameraButtonTap = new Date();

    boolean videoConfigCameraButtonLock = false; // While set, camera button taps are ignored

    /**
     * Zoom value that was most recently requested.
     */
    private float lastRequestedZoom = 1;

    private boolean mIsVideoSessionActive = false;

    /**
     * Returns the user's shutter value when one is set (non-zero). For auto it derives one from
     * the last capture result, and it returns 0 when shutter control is unsupported or no result
     * exists yet. currentIsoValue is an ISO index, not an ISO value.
     */
    public long getCurrentShutter(int currentCameraMode, int currentIsoValue) {
        long userSelectedShutter = Utils.getShutterValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex);

        long currentShutter = userSelectedShutter;

        if (currentShutter == 0) {

            if (Utils.cameraProperties.shutterSupported) {
                currentShutter = 0;

                if (mMostRecentTotalCaptureResult != null && mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null) {
                    if (currentCameraMode < 1 || currentIsoValue <= 0) {
                        currentShutter = mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME);
                    } else {
                        float percentShiftFromUserIso = ((float) Utils.getIsoValueFromIndex(currentIsoValue) / mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY));
                        // Keeps the metered exposure while moving ISO to the user's value. Metered
                        // 20,000,000 ns at ISO 100 with user ISO 400 gives a ratio of 4 and
                        // 5,000,000 ns. The result is capped at the sensor's longest exposure
                        // time.
                        currentShutter = (long) Math.min((long) mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE).getUpper(), mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) / percentShiftFromUserIso);
                    }
                }
            }
        }
        return currentShutter;

    }

    private void setIsoAndShutter(CaptureRequest.Builder captureBuilder, float ev_value, boolean isImageCaptureRequest) {

        if (Utils.cameraProperties.isoSupported && Utils.cameraProperties.shutterSupported) {

            int isoValue = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
            long shutterValue = Utils.getShutterValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex);

            if (isFullManual()) {

                // With flash or auto-flash selected AE stays on, because Camera2 drives the flash
                // through the AE mode. Manual sensitivity and exposure are then not applied.
                if (!isUserSettingFlashOrAuto())
                    captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);

                captureBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, isoValue);
                captureBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, shutterValue);

                // Long exposures are capped for the live preview; the capture request keeps the value set by user.

                if (!isImageCaptureRequest && shutterValue > 250000000 && Globals.currentDriveMode == 0 && !Globals.userPrefs.getUserPrefsBoolean("SHUTTER_PREVIEW")) {
                    // 250,000,000 ns is 1/4 s.
                    shutterValue = 250000000;
                    captureBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, shutterValue);
                }
            } else if (isImageCaptureRequest) {
                // Not fully manual: take the metered auto value and scale it around the parameter set by user
                // in order to get a correctly metered image.

                if (isBracketMode() && !isIsoOrShuterSet() && !isFullManual()) {
                    int meteredIso = mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY);
                    long meteredShutterSpeed = mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME);

                    // half of the requested EV shift
                    double evValue = ((double) ev_value / 2);
                    long newShutterSpeedValue = getNewShutterSpeedValue(evValue, meteredIso);
                    int newIsoValue = getNewISOValue(evValue, meteredShutterSpeed);

                    // Either value is 0 only when there is no usable capture result. Returning
                    // here leaves AE in control.
                    if (newIsoValue == 0 || newShutterSpeedValue == 0)
                        return;

                    if (!isUserSettingFlashOrAuto())
                        captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);

                    captureBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, newIsoValue);
                    captureBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, newShutterSpeedValue);
                } else if ((Globals.currentCameraMode == 1 && isoValue > 0) || (Globals.currentCameraMode > 1 && isoValue > 0 && shutterValue == 0)) {

                    long newShutterSpeedValue = getNewShutterSpeedValue((double) ev_value, isoValue);
                    if (newShutterSpeedValue == 0)
                        return;

                    if (!isUserSettingFlashOrAuto())
                        captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);

                    captureBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, isoValue);
                    captureBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, newShutterSpeedValue);
                } else if (Globals.currentCameraMode > 1 && isoValue == 0 && shutterValue > 0) {

                    int newIsoValue = getNewISOValue((double) ev_value, shutterValue);
                    if (newIsoValue == 0)
                        return;

                    if (!isUserSettingFlashOrAuto())
                        captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);

                    captureBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, newIsoValue);
                    captureBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, shutterValue);
                }
            }
        }
    }

    private void setWhiteBalance(CaptureRequest.Builder captureBuilder) {

        int userSelectedWbValue = Utils.getCurrentCameraModeSettings().wbValue;

        // if we are in manual wb mode, get the relative rggb values for the given kelvin value,
        // and set each channel gain manually.

        if (userSelectedWbValue == 6500) {
            // Treats 6500 as the manual marker and inverts the slider value, so 1500 gives 9900 K
            // and 9900 gives 1500 K.
            RggbChannelVector rggb = ColorTemperatureConverter.convertKelvinToRggbVector(9900 - Utils.getCurrentCameraModeSettings().manualWBValue + 1500);

            captureBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
            // Per Camera2, COLOR_CORRECTION_GAINS only take effect with AWB off and the
            // transform-matrix mode, so all three keys must be set together.
            captureBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            captureBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS, rggb);
        } else // else set the matching wb mode given by the user and let camera api decide
        {
            // HIGH_QUALITY color correction is only requested on FULL hardware level devices.
            if (mCameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                captureBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_HIGH_QUALITY);

            captureBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            // Clears any lock left in the builder by an earlier request before the optional
            // re-lock below.
            captureBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);

            // Lock and user mode are exclusive. While locked, AWB stays in AUTO mode.
            if (Globals.isWBLockOn)
                captureBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
            else if (Globals.userPrefs.getUserPrefsInt("CurrentCameraMode") > 0) {
                // userSelectedWbValue is passed directly as a CONTROL_AWB_MODE constant.
                captureBuilder.set(CaptureRequest.CONTROL_AWB_MODE, userSelectedWbValue);
            }
        }
    }

    /**
     * Applies the zoom to the given builder, or to the preview request when no builder is given.
     * On API 30 and above the zoom ratio is used, otherwise a crop region. A zoom value of 0 keeps the current zoom.
     *
     * @param zoomValue
     * @param captureBuilder
     */
    public void setZoom(float zoomValue, CaptureRequest.Builder captureBuilder) {
        // Characteristics are null until a camera has been opened.
        if (mCameraCharacteristics == null) {
            return;
        }

        // Recorded even when the value is 0 ("keep current zoom"). It is not recorded when
        // characteristics are missing.
        lastRequestedZoom = zoomValue;

        try {
            if (Build.VERSION.SDK_INT >= 30) {
                if (captureBuilder == null) {
                    if (zoomValue == 0)
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, Globals.currentZoom);
                    else
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, zoomValue);

                    // Edits to the builder do not affect an already built request. It has to be
                    // rebuilt and resubmitted as the repeating request to reach the preview.
                    mPreviewRequest = mPreviewRequestBuilder.build();
                    callAppropriateRepeatingMethod(mPreviewRequest, mBackgroundHandler);
                } else {
                    if (zoomValue == 0)
                        captureBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, Globals.currentZoom);
                    else
                        captureBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, zoomValue);
                }
            } else {

                Rect newZoom = Utils.makeZoomRect(this.originalZoomCropRect, zoomValue);
                // The crop rect is computed first and then discarded for 0, which reuses the
                // preview's current crop region. This needs mPreviewRequest to exist.
                if (zoomValue == 0)
                    newZoom = mPreviewRequest.get(CaptureRequest.SCALER_CROP_REGION);

                if (captureBuilder == null) {
                    mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, newZoom);
                    try {
                        mPreviewRequest = mPreviewRequestBuilder.build();
                        callAppropriateRepeatingMethod(mPreviewRequest, mBackgroundHandler);
                    } catch (CameraAccessException c) {
                        c.printStackTrace();
                    }
                } else {
                    captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, newZoom);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNoiseReduction(CaptureRequest.Builder captureBuilder) {
        if (Utils.cameraProperties.supportsNoiseReduction) {
            int userSelectedNoiseReductionMode = Globals.userPrefs.getUserPrefsInt("USER_PREFS_NOISE_REDUCTION_MODE");
            int mode = CaptureRequest.NOISE_REDUCTION_MODE_OFF;
            boolean supportsMode = false;
            for (int i = 0; i < Utils.cameraProperties.supportedNoiseReductionModes.length; i++) {
                if (userSelectedNoiseReductionMode == Utils.cameraProperties.supportedNoiseReductionModes[i]) {
                    supportsMode = true;
                    break;
                }
            }
            // Falls back to OFF when the stored mode is not among the supported modes, including
            // when the list is empty.
            if (!supportsMode) {
                mode = CaptureRequest.NOISE_REDUCTION_MODE_OFF;
            } else {
                mode = userSelectedNoiseReductionMode;
            }
            captureBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, mode);
        }
    }

    private void setStabilization(CaptureRequest.Builder captureBuilder) {

        // Optical stabilization is only touched when the lens has it and allows switching it. The
        // preferences are "OFF" flags, so an unset preference means ON.
        if (Utils.cameraProperties.hasOpticalStabilization && Utils.cameraProperties.supportsChangingOpticalStabilization) {
            if (Utils.cameraProperties.isFrontCamera) {
                if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_FRONT_STABILIZATION_MODE_OFF")) {
                    captureBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                } else {
                    captureBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                }
            } else {
                if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_REAR_STABILIZATION_MODE_OFF")) {
                    captureBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                } else {
                    captureBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                }
            }
        }

        if (Utils.cameraProperties.supportsVideoStabilization) {
            // Preference values other than 0 and 1 leave the builder's stabilization mode
            // unchanged.
            if (Globals.userPrefs.getUserPrefsInt("VIDEO_STABILIZATION") == 0) {
                captureBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
            } else if (Globals.userPrefs.getUserPrefsInt("VIDEO_STABILIZATION") == 1) {
                captureBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
            }
        }
    }

    private boolean isFullManual() {
        int isoValue = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
        long shutterValue = Utils.getShutterValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex);
        // 0 means auto for both ISO and shutter. Full manual needs mode above 1 with both set.
        return Globals.currentCameraMode > 1 && isoValue > 0 && shutterValue > 0;
    }

    private boolean isIsoOrShuterSet() {
        int isoValue = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
        long shutterValue = Utils.getShutterValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex);
        // && binds tighter than ||, so this is true for every mode above 1, whatever the values,
        // and in modes 0 and 1 only when both ISO and shutter are non-zero.
        return Globals.currentCameraMode > 1 || isoValue > 0 && shutterValue > 0;
    }

    private long getNewShutterSpeedValue(double evValue, int isoValue) {
        if (mMostRecentTotalCaptureResult != null && mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null && mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY) != null) {

            // log2(metered ISO / user ISO), so 2^stops is just that ratio. Metered ISO 800 at
            // 10,000,000 ns with user ISO 200 gives 2 stops and 40,000,000 ns.
            float stopsFromUserIso = (float) (Math.log((float) mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY) / isoValue) / Math.log(2));
            long shutterSpeedValue = mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME);

            if (stopsFromUserIso != 0)
                shutterSpeedValue *= Math.pow(2, stopsFromUserIso);

            if (evValue != 0 && isBracketMode()) {
                // the EV shift is halved in full manual mode
                float isoOrShutterDivider = isFullManual() ? 2 : 1;

                // The divider scales the factor, not the exponent. evValue 2 gives x4, or x2 in
                // full manual.
                shutterSpeedValue *= (Math.pow(2, evValue) / isoOrShutterDivider);
            }
            long shutterSpeedLowerLimit = (long) mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE).getLower();
            long shutterSpeedUpperLimit = (long) mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE).getUpper();

            // clamp to the sensor's exposure time range
            if (shutterSpeedValue < shutterSpeedLowerLimit)
                shutterSpeedValue = shutterSpeedLowerLimit;
            else if (shutterSpeedValue > shutterSpeedUpperLimit)
                shutterSpeedValue = shutterSpeedUpperLimit;

            return shutterSpeedValue;
        }
        // 0 means no capture result is available yet. Callers return on 0 and leave the request's
        // exposure untouched.
        return 0;
    }

    private int getNewISOValue(double evValue, long shutterValue) {
        if (mMostRecentTotalCaptureResult != null && mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null && mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY) != null) {

            int isoValue;
            int isoValueTemp = 0;
            int isoValueLowerLimit = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE).getLower();
            int isoValueUpperLimit = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE).getUpper();

            // if ISO is not set by user, scale the metered ISO with the shutter speed the user has set,
            // so that the exposure converges to the metered one.

            if (Utils.getCurrentCameraModeSettings().isoIndex == 0) {
                // Metered exposure / user exposure. Metered 1/50 s at ISO 1000 with user 1/100 s
                // gives 2, so the ISO doubles to 2000.
                float percentShiftFromCurrentShutterSpeed = ((float) mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) / shutterValue);

                // Only reached when the metered exposure time is 0, since callers pass a positive
                // shutterValue.
                if (percentShiftFromCurrentShutterSpeed == 0) {
                    // No usable ratio: keep the metered ISO.

                    isoValueTemp = mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY);
                } else {
                    // Else, calculate the new value, some equivalent ISO values VS shutter speed might be :
                    // 1/50 1000 (metered value)
                    // 1/25 500
                    // 1/100 2000

                    float stopsFromUserShutterSpeed = (float) (Math.log(percentShiftFromCurrentShutterSpeed) / Math.log(2));
                    isoValueTemp = (int) (mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY) * Math.pow(2, stopsFromUserShutterSpeed));
                }
            } else {
                // Reads the persisted camera mode rather than Globals.currentCameraMode.
                isoValueTemp = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.userPrefs.getUserPrefsInt("CurrentCameraMode")).isoIndex);
            }

            if (evValue != 0 && isBracketMode()) {
                // the EV shift is halved in full manual mode
                float isoOrShutterDivider = isFullManual() ? 2 : 1;
                isoValueTemp *= (Math.pow(2, evValue) / isoOrShutterDivider);
            }

            // clamp to the sensor's sensitivity range
            if (isoValueTemp < isoValueLowerLimit)
                isoValue = isoValueLowerLimit;
            else if (isoValueTemp > isoValueUpperLimit) {
                isoValue = isoValueUpperLimit;
            } else {
                isoValue = isoValueTemp;
            }

            return isoValue;
        }
        // 0 means no capture result is available yet. Callers treat it as "leave exposure alone".
        return 0;
    }

    /**
     * Returns indexToCheck, or 0 when the setting cannot be used on this camera. The white balance
     * case resets any index past the end of wbModes.
     */
    public int checkIfIndexSupported(Utils.SUPPORTED_SETTING_TYPE_FLAG flag, int indexToCheck) {
        switch (flag) {
            case ISO:
                if (indexToCheck > 0) {
                    int isoValue = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
                    if (isoValue < ((Integer) Utils.cameraProperties.isoRange.getLower()).intValue() || isoValue > ((Integer) Utils.cameraProperties.isoRange.getUpper()).intValue())
                        indexToCheck = 0;
                }
                break;
            case FLASH:
                if (indexToCheck > 0 && !Utils.cameraProperties.flashSupported)
                    indexToCheck = 0;
                break;
            case SHUTTER:
                if (indexToCheck > 0) {
                    long shutterValue = Utils.getShutterValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex);
                    // Shutter is checked against the extended range, not the sensor's native
                    // range.
                    if (shutterValue < (Long) Utils.cameraProperties.shutterRangeExtended.getLower() || shutterValue > (Long) Utils.cameraProperties.shutterRangeExtended.getUpper())
                        indexToCheck = 0;
                }
                break;
            case WHITE_BALANCE:
                if (indexToCheck >= Utils.cameraProperties.wbModes.size())
                    indexToCheck = 0;
                break;
        }
        return indexToCheck;
    }

    public void handleCameraButtonTap() {
        // Set while the video configuration is being changed. Taps are dropped, not queued.
        if (videoConfigCameraButtonLock)
            return;
        Date dt = new Date();
        long elapsedTimeSinceLastTap = dt.getTime() - mTimeAtLastCameraButtonTap.getTime();
        mTimeAtLastCameraButtonTap = new Date();
        // Taps within 500 ms of the previous tap are ignored outside photo mode, so a double tap
        // cannot start and immediately stop a recording. The timestamp is updated even for ignored
        // taps, so steady rapid tapping keeps being ignored.
        if (Globals.currentDriveMode != 0 && elapsedTimeSinceLastTap < 500)
            return;

        // Drive modes: 0 photo, 1 and 2 video, 3 light painting, 4 timelapse. Other values do
        // nothing.
        switch (Globals.currentDriveMode) {
            case 0:
                takeAPhoto();
                break;
            case 1:
            case 2:
                startStopVideo(false, true);
                break;
            case 3:
                startStopLightPainting();
                break;
            case 4:
                startStopTimelapse(false, true);
                break;

        }
    }

    /**
     * Initiate a still image capture.
     */

    private void takeAPhoto() {
        lockFocus(false);
    }

    /*
     * Ends the active video session, or soft-resets the camera when none is active.
     */
    public void startLightPaintingSession() {
        // Nothing to do while the fragment is not attached to an activity.
        if (getActivity() == null)
            return;

        if (mIsVideoSessionActive)
            endVideoRecordingSession();
        else {
            softResetCamera();
        }
    }
}
