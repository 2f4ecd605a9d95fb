package com.evtetix.proshot2.fragments;
import android.app.Fragment;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraExtensionSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import androidx.legacy.app.FragmentCompat;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.Utils;
import java.util.Date;

// This file holds the focus, metering and capture-settings code of the Camera2Fragment class.
public class Camera2Fragment extends Fragment
        implements FragmentCompat.OnRequestPermissionsResultCallback {

    private CameraCharacteristics mCameraCharacteristics;
    private CaptureRequest mPreviewRequest;
    private TotalCaptureResult mMostRecentTotalCaptureResult = null;
    /**
     * Start of the 500 ms window in setCameraValues during which a non-zero preview EC offset is
     * deferred.
     */
    Date timeWhenCameraWasConfigured = new Date();
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private int mSensorOrientation;
    private CameraCaptureSession mCaptureSession;
    private CameraExtensionSession mExtensionSession;
    private CameraMainActivityInterface mCameraMainActivityInterface;
    private boolean isBurstRunning = false;

    /**
     * Removed in unlockFocus before mState is reset to 0.
     */
    Runnable triggerAEStateChangeRunnable = new Runnable() {
        @Override
        public void run() {
            mState = 2;
        }
    };

    private Handler mBackgroundHandler;
    private int mState = 0;
    private CameraExtensionSession.ExtensionCaptureCallback mExtensionCallback = null;

    /**
     * Unlocks the auto-focus and restarts the camera preview.
     */
    private void unlockFocus(boolean forcePreviewMode) {
        try {
            // Drop the pending AE state timeout
            mBackgroundHandler.removeCallbacks(triggerAEStateChangeRunnable);
            if (!isBurstRunning) {
                // Set the precapture trigger back to idle for future events.
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
                if (Globals.isPFEnabled) {
                    SetFocus(mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS), true);
                } else if (Utils.cameraProperties.autofocusSupported && !Globals.isManualFocusEnabled) {
                    // Flash on or auto, or a forced preview, restarts AF through resetFocus;
                    // otherwise the preview simply resumes.
                    if (isUserSettingFlashOrAuto() || forcePreviewMode) {
                        //if Flash is auto or is on, reset focus to auto
                        resetFocus();
                    } else {
                        callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);
                    }
                } else if (Globals.isManualFocusEnabled) {
                    callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);
                } else { //we just need to start the preview again, focus is fixed
                    callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);
                }
            } else {
                callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
                callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);
            }
            mState = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetFocus() throws Exception {
        // Returns quietly before the camera characteristics are known.
        if (mCameraCharacteristics == null) {
            return;
        }

        // Cancel any Pre-capture sequence that may be running
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
        callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);

        if (Utils.cameraProperties.autofocusSupported && mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);

            // The 125 ms delay lets the repeating request in AUTO mode take effect before the
            // one-shot AF trigger is sent. Exceptions in this delayed step are discarded.
            mBackgroundHandler.postDelayed(() -> {
                try {
                    // Start a single AF run, then set the trigger back to idle
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                    callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
                    // The trigger is reset on the builder so later repeating requests built from
                    // it do not restart AF.
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);

                    // Put the focus region back to the default one in continuous mode
                    MeteringRectangle mr = getDefaultMeteringRectangle();
                    MeteringRectangle[] mra = new MeteringRectangle[]{mr};
                    SetFocus(mra, false);
                } catch (Exception ignored) {
                }
            }, 125);
        }
    }

    public void setFocusPoint(PointF touchPoint) throws Exception {
        if (mCameraCharacteristics == null) {
            return;
        }
        SetFocus(new MeteringRectangle[]{pointToMeteringRect(touchPoint)}, true);
    }


    private void SetFocus(MeteringRectangle[] mr, boolean triggerAFStart) throws Exception {
        if (Utils.cameraProperties.autofocusSupported && mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
            // Set the precapture trigger to idle and cancel any running AF trigger
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            // Cancels any AF scan in progress so the new region starts a fresh one.
            setAfTriggerCancel(mPreviewRequestBuilder);
            mPreviewRequest = mPreviewRequestBuilder.build();
            callAppropriateCaptureMethod(mPreviewRequest, mCaptureCallback, mExtensionCallback, mBackgroundHandler);

            // Set AF region & Execute the one time metering request
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, mr);
            // AE regions follow the focus region only when isAEEnabled is false and the device
            // supports AE regions.
            if (!Globals.isAEEnabled && mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, mr);
            }

            if (triggerAFStart) {
                setAfTriggerIdle(mPreviewRequestBuilder);
                callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);

                // Trigger an auto-focus run with new region
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                setAfTriggerStart(mPreviewRequestBuilder);
                callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
                // Reset on the builder only; the final repeating request carries IDLE, so the
                // START is sent once.
                setAfTriggerIdle(mPreviewRequestBuilder);

            } else {
                // Re-enable auto-focus
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                setAfTriggerIdle(mPreviewRequestBuilder);
                mPreviewRequest = mPreviewRequestBuilder.build();
            }
        } else { // Auto-focus is not supported
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            mPreviewRequest = mPreviewRequestBuilder.build();
            callAppropriateCaptureMethod(mPreviewRequest, mCaptureCallback, mExtensionCallback, mBackgroundHandler);

            // Set AE region
            if (!Globals.isAEEnabled && mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, mr);
            }
        }
        // Update the mpreview to reflect the new values
        callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);
    }

    public void manualFocusStateChanged() {
        // With manual focus off, mf is 1.0, which drives the lens to infinity while AF is switched
        // off below.
        float mf = Globals.isManualFocusEnabled ? Globals.mfPercent : 1.0f;
        if (mCameraCharacteristics == null) {
            return;
        }
        try {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            try {
                float minimumFocusDistance = mCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                float value = Math.abs(minimumFocusDistance - 0f);
                // LENS_FOCUS_DISTANCE is in diopters, where 0 is infinity and the minimum focus
                // distance is the closest point. The result is min * (1 - mf): mf 1.0 gives
                // infinity, mf 0 gives the closest point, and min 10 with mf 0.25 gives 7.5. A
                // fixed-focus lens reports 0, so the result is always 0.
                mPreviewRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, minimumFocusDistance - (mf * value));
                mPreviewRequest = mPreviewRequestBuilder.build();
                callAppropriateRepeatingMethod(mPreviewRequest, mBackgroundHandler);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    public void resetAE() {
        setAEPoint(null);
    }

    public void setAEPoint(PointF touchPoint) {
        // Unlike the other entry points, this reads mCameraCharacteristics without a null check.
        if (mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
            try {
                // A null point restores the default metering rectangle.
                if (touchPoint == null) {
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{getDefaultMeteringRectangle()});
                } else {
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{pointToMeteringRect(touchPoint)});
                }
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                mPreviewRequest = mPreviewRequestBuilder.build();
                callAppropriateCaptureMethod(mPreviewRequest, mCaptureCallback, mExtensionCallback, mBackgroundHandler);
                callAppropriateRepeatingMethod(mPreviewRequest, mBackgroundHandler);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private MeteringRectangle getDefaultMeteringRectangle() {
        Rect sensorArraySize = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Rect takes left, top, right, bottom, so the region spans 10%..80% of each side. A
        // 4000x3000 array gives (400,300)-(3200,2400).
        Rect cropRegion = new Rect((int) (sensorArraySize.width() * 0.10f), (int) (sensorArraySize.height() * 0.10f), (int) (sensorArraySize.width() * 0.80f), (int) (sensorArraySize.height() * 0.80f));
        return new MeteringRectangle(cropRegion, MeteringRectangle.METERING_WEIGHT_MAX);
    }

    private MeteringRectangle pointToMeteringRect(PointF touchPoint) {
        Rect sensorArraySize = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int shortestEdge = sensorArraySize.width() < sensorArraySize.height() ? sensorArraySize.width() : sensorArraySize.height();
        // The metering square is a fixed size, shortest edge / 3.5. A 4000x3000 array gives 857.
        int touchSize = (int) (shortestEdge / 3.5f);
        int y, x;
        CameraMainActivityInterface parent = mCameraMainActivityInterface;
        // Without an attached parent the orientation is taken as 1, which uses the axis-swapping
        // branch below.
        int orientation = 1;
        if (parent != null) {
            orientation = parent.getOrientation();
        }

        // Map the touch point onto the sensor array for the current screen orientation
        if (orientation != 0) {
            if (orientation == 8) {
                if (mSensorOrientation != 90) {
                    x = sensorArraySize.right - (int) (sensorArraySize.width() * (1 - touchPoint.x));
                    y = sensorArraySize.bottom - (int) (sensorArraySize.height() * (1 - touchPoint.y));

                } else {
                    x = sensorArraySize.left + (int) (sensorArraySize.width() * (1 - touchPoint.x));
                    y = sensorArraySize.top + (int) (sensorArraySize.height() * (1 - touchPoint.y));
                }
            } else {
                if (mSensorOrientation != 90) {
                    x = sensorArraySize.right - (int) (sensorArraySize.width() * touchPoint.y);
                    y = sensorArraySize.bottom - (int) (sensorArraySize.height() * (1 - touchPoint.x));
                } else {
                    x = sensorArraySize.left + (int) (sensorArraySize.width() * touchPoint.y);
                    y = sensorArraySize.top + (int) (sensorArraySize.height() * (1 - touchPoint.x));
                }
            }

        } else {
            if (mSensorOrientation != 90) {
                x = sensorArraySize.right - (int) (sensorArraySize.width() * touchPoint.x);
                y = sensorArraySize.bottom - (int) (sensorArraySize.height() * touchPoint.y);
            } else {
                x = sensorArraySize.left + (int) (sensorArraySize.width() * touchPoint.x);
                y = sensorArraySize.top + (int) (sensorArraySize.height() * touchPoint.y);
            }
        }

        // Front camera images are mirrored, so one axis is flipped after mapping. This uses
        // width/height, not right/bottom.
        if (Utils.cameraProperties.isFrontCamera) {
            if (mSensorOrientation == 90) {
                x = sensorArraySize.width() - x;
            } else {
                y = (sensorArraySize.height() - y);
            }
        }

        // Centers the square on the point, then pulls it back inside the array. With width 4000
        // and x 100, x becomes max(100 - 428, 0) = 0. An x near the right edge is capped at 4000 -
        // 857.
        x = Math.max(x - touchSize / 2, sensorArraySize.left);
        y = Math.max(y - touchSize / 2, sensorArraySize.top);
        x = Math.min(x, sensorArraySize.left + sensorArraySize.width() - touchSize);
        y = Math.min(y, sensorArraySize.top + sensorArraySize.height() - touchSize);

        return new MeteringRectangle(x, y, touchSize, touchSize, MeteringRectangle.METERING_WEIGHT_MAX);
    }

    public void setCameraValues(CaptureRequest.Builder previewBuilder, float sensorEVOffset, boolean forCapture) {
        try {
            // Does nothing until a regular or extension session exists.
            if (mCaptureSession == null && mExtensionSession == null) {
                return;
            }

            // A null builder means the shared preview builder is changed.
            CaptureRequest.Builder previewBuilderToUse = previewBuilder == null ? mPreviewRequestBuilder : previewBuilder;

            // Capture requests set flash without the one-shot preview capture and reset zoom to 0.
            if (forCapture) {
                setFlash(previewBuilderToUse, false);
                setZoom(0.0f, previewBuilderToUse);
            } else {
                setFlash(previewBuilderToUse, true);
            }
            setStabilization(previewBuilderToUse);

            // A non-zero EC offset for the preview within 500 ms of configuring the camera is applied once that time has passed
            if (getECOffset(sensorEVOffset) == 0 || forCapture || new Date().getTime() - timeWhenCameraWasConfigured.getTime() >= 500) {
                setEC(previewBuilderToUse, sensorEVOffset);
            } else {
                // The no-argument Handler binds to the calling thread's Looper and throws on a
                // thread without one.
                Handler postHandler = new Handler();
                final CaptureRequest.Builder requestBuilderForRunnable = previewBuilderToUse;
                postHandler.postDelayed(() -> setCameraValues(requestBuilderForRunnable, sensorEVOffset, forCapture), (500 - (new Date().getTime() - timeWhenCameraWasConfigured.getTime())));
            }

            setIsoAndShutter(previewBuilderToUse, sensorEVOffset, forCapture);
            setWhiteBalance(previewBuilderToUse);
            setNoiseReduction(previewBuilderToUse);

            if (forCapture) {
                // These two devices get edge and noise reduction off for captures, overriding
                // setNoiseReduction above.
                if (Utils.isSamsungS6() || Utils.isSamsungS7()) {
                    previewBuilderToUse.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_OFF);
                    previewBuilderToUse.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_OFF);
                } else {
                    if (Utils.cameraProperties.supportsEdgeModeHighQuality) {
                        if (Globals.userPrefs.getUserPrefsBoolean("EDGE_MODE_ENABLED")) {
                            previewBuilderToUse.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY);
                        } else {
                            previewBuilderToUse.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_OFF);
                        }
                    }
                }
                if (Globals.userPrefs.getUserPrefsInt("IMAGE_PLUS") == 1) {
                    if (Utils.cameraProperties.supportsToneMapHighQuality) {
                        previewBuilderToUse.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_HIGH_QUALITY);
                    }
                    if (Utils.cameraProperties.supportsColorAberrationCorrection) {
                        previewBuilderToUse.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE, CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
                    }
                }
                long currentShutterSpeed = getCurrentShutter(Globals.currentCameraMode, Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
                // Hot-pixel correction only applies to shutter values above 500000000.
                if (Utils.cameraProperties.supportsHotPixelCorrection && currentShutterSpeed > 500000000L) {
                    previewBuilderToUse.set(CaptureRequest.HOT_PIXEL_MODE, CaptureRequest.HOT_PIXEL_MODE_HIGH_QUALITY);
                }
            }
            // Only preview changes are sent here; for captures the caller builds and submits the
            // request.
            if (!forCapture) {
                mPreviewRequest = previewBuilderToUse.build();
                callAppropriateCaptureMethod(mPreviewRequest, mCaptureCallback, mExtensionCallback, mBackgroundHandler);
                callAppropriateRepeatingMethod(mPreviewRequest, mBackgroundHandler);
            }
        } catch (CameraAccessException ae) {
            ae.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setFlash(CaptureRequest.Builder previewBuilderToUse, boolean forPreview) {
        if (Utils.cameraProperties.flashSupported) {
            // In full manual with flash off, only FLASH_MODE is set and AE mode is left as it is.
            if (isFullManual()) {
                if (Utils.getFlashStateFromValue(Utils.getCurrentCameraModeSettings().flashValue) == Utils.FLASH_STATES.FLASH_OFF) {
                    previewBuilderToUse.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    return;
                }
            }

            // For the preview with flash off, one capture with flash and AE-controlled flash
            // disabled is sent before the mode switch below.
            if (forPreview && Utils.getFlashStateFromValue(Utils.getCurrentCameraModeSettings().flashValue) == Utils.FLASH_STATES.FLASH_OFF) {
                try {
                    previewBuilderToUse.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    previewBuilderToUse.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    callAppropriateCaptureMethod(previewBuilderToUse.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            switch (Utils.getFlashStateFromValue(Utils.getCurrentCameraModeSettings().flashValue)) {
                case FLASH_OFF:
                    previewBuilderToUse.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    previewBuilderToUse.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                // With flash on or auto, AE mode fires the flash, so FLASH_MODE stays OFF.
                case FLASH_ON:
                    previewBuilderToUse.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    previewBuilderToUse.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                case FLASH_AUTO:
                    previewBuilderToUse.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    previewBuilderToUse.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                // Torch is driven by FLASH_MODE, so AE runs without flash control.
                case FLASH_TORCH:
                    previewBuilderToUse.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    previewBuilderToUse.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    break;
            }
        }
    }

    private void setEC(CaptureRequest.Builder previewBuilder, float sensorEVOffset) {
        if (Utils.cameraProperties.exposureCompensationSupported) {
            int ecOffsetToUse = getECOffset(sensorEVOffset);
            previewBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, ecOffsetToUse);
        }
    }

    private int getECOffset(float sensorEVOffset) {
        float ecPercentToUse = Globals.userPrefs.getUserPrefsFloat("EC_PERCENT_FLOAT_VALUE");
        if (Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4) {
            ecPercentToUse = Utils.getCurrentCameraModeSettings().ecPercent;
        }

        if (sensorEVOffset != 0) {
            int max = Utils.cameraProperties.ecMax;
            int min = Utils.cameraProperties.ecMin;
            // Converts an EV offset into a fraction of the whole EC span. With 24 steps of 1/6 EV
            // the span is 4 EV, so an offset of 1 EV adds 0.25. The clamp below keeps the sum
            // within 0..1.
            ecPercentToUse += (1.0f / (Math.abs(max - min) * Utils.cameraProperties.ecStep.floatValue())) * sensorEVOffset;
        }

        ecPercentToUse = Math.max(0.0f, Math.min(1.0f, ecPercentToUse));
        int max = Utils.cameraProperties.ecMax;
        int min = Utils.cameraProperties.ecMin;
        // Maps the clamped fraction onto the integer EC steps, assuming ecMin is not positive.
        // With ecMin -12 and ecMax 12, 0.5 gives round(24 * 0.5) - 12 = 0, 0.0 gives -12 and 1.0
        // gives 12.
        return Math.round(Math.abs(max - min) * ecPercentToUse) - Math.abs(min);
    }

    public int getCurrentIso(int currentCaptureMode, int currentIndex) {
        // Reads the ISO index of Globals.currentCameraMode, not currentCaptureMode. An ISO of 0
        // means automatic.
        int isoToUse = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
        if (isoToUse == 0) {
            if (!Utils.cameraProperties.isoSupported || mMostRecentTotalCaptureResult == null || mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY) == null) {
                // Returns 0 when ISO is unsupported or no capture result with a sensitivity has
                // arrived yet.
                return 0;
            }

            isoToUse = mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY);
            if (currentCaptureMode > 1 && Utils.getCurrentCameraModeSettings().isoIndex == 0 && currentIndex > 0) {
                // Automatic ISO with a chosen shutter scales the last metered ISO to keep
                // exposure: iso = resultIso * resultExposure / chosenShutter. ISO 400 at
                // 10,000,000 with a shutter of 20,000,000 gives a ratio of 2 and ISO 200, which is
                // then clamped to the sensor range.
                double value = Utils.getShutterValueFromIndex(currentIndex);
                double resultValue = mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME);
                double ratio = value / resultValue;
                double iso = isoToUse / ratio;
                iso = Math.max(mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE).getLower(), iso);
                iso = Math.min(iso, mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE).getUpper());
                isoToUse = (int) iso;
            }
        }
        return isoToUse;
    }
}
