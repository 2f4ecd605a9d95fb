package com.evtetix.proshot2.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraExtensionSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import androidx.legacy.app.FragmentCompat;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.HandlerExecutor;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.AutoFitTextureView;
import java.util.List;
import java.util.concurrent.Executors;

public class Camera2Fragment extends Fragment implements FragmentCompat.OnRequestPermissionsResultCallback {

    /**
     * An {@link AutoFitTextureView} for camera preview.
     */
    private AutoFitTextureView mTextureView;

    // Extension Processing

    /**
     * An {@link AutoFitTextureView} for camera processed preview.
     */
    private AutoFitTextureView mProcessingTextureView;

    /**
     * Resets the media recorder when a video session is active but recording has not started yet.
     */
    public void orientationUpdated() {
        // The session flags are read when the task runs, not when this is called, so a recording
        // that starts in between skips the reset. Failures are only printed.
        Executors.newSingleThreadExecutor().execute(() -> {
            if (mIsVideoSessionActive && !hasVideoRecordingStarted) {
                try {
                    resetMediaRecorder();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int mPrevTextureHeight;
    private int mPrevTextureWidth;

    public void requestConfigureTransform(int viewWidth, int viewHeight) {
        // Stored dimensions win whenever both are nonzero; the passed size is used only while
        // either stored value is still zero.
        if (mPrevTextureWidth != 0 && mPrevTextureHeight != 0) {
            configureTransform(mPrevTextureWidth, mPrevTextureHeight);
        } else {
            configureTransform(viewWidth, viewHeight);
        }
    }


    /**
     * Configures the {@link Matrix} transformations of `mTextureView` and `mProcessingTextureView`
     * for the current orientation. Runs on the UI thread.
     *
     * @param viewWidth  The width of `mTextureView`
     * @param viewHeight The height of `mTextureView`
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        Activity activity = getActivity();
        // These checks come before the thread hop, so a call with any of these missing does
        // nothing on either thread.
        if (null == mTextureView || null == mPreviewSize || null == activity) {
            return;
        }

        // TextureView.setTransform has to run on the UI thread, so other threads re-post the same
        // call there and stop.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(() -> configureTransform(viewWidth, viewHeight));
            return;
        }

        Log.d("vf size", viewWidth + ", " + viewHeight);

        // With no interface the default 1 matches none of the branches below, so mTextureView gets
        // an identity matrix.
        int orientation = mCameraMainActivityInterface != null ? mCameraMainActivityInterface.getOrientation() : 1;
        int rotatedOrientationInDegrees = 0;
        if (orientation == 0) {
            rotatedOrientationInDegrees = -90;
        } else if (orientation == 8) {
            rotatedOrientationInDegrees = 90;
        }
        Matrix matrix = new Matrix();
        Matrix matrixP = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are swapped on purpose: 1920x1080 gives a 1080x1920 buffer rect.
        RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        if (Utils.cameraProperties != null) {
            int displayRotation = 0;
            if (Utils.cameraProperties.isFrontCamera) {
                // Mirrored for the front camera. With sensor 270 and offset -90, (270 - 90) % 360
                // = 180, and (360 - 180) % 360 = 180.
                displayRotation = (360 - (Utils.cameraProperties.sensorOrientation + rotatedOrientationInDegrees) % 360) % 360;
            } else {
                // Adding 360 keeps the result non-negative. With sensor 90 and offset 90, (90 - 90
                // + 360) % 360 = 0.
                displayRotation = (Utils.cameraProperties.sensorOrientation - rotatedOrientationInDegrees + 360) % 360;
            }
            // determine the required scale factors so that the image always fills the surface
            float scaleY;
            // With 1920x1080, scaleX is about 1.778 and scaleY becomes 1/1.778 = 0.5625.
            float scaleX = (float) mPreviewSize.getWidth() / (float) mPreviewSize.getHeight();
            // The sensor angle picks which orientation values get the aspect scale. The other case
            // adds 180 and keeps a 1:1 scale, so the angle can exceed 360, which postRotate
            // accepts.
            if ((Utils.cameraProperties.sensorOrientation != 90 && Utils.cameraProperties.sensorOrientation != 270)
                    ? (orientation == 0 || orientation == 8)
                    : (orientation != 0 && orientation != 8)) {
                scaleY = 1.f / scaleX;
            } else {
                displayRotation += 180;
                scaleY = 1.f;
                scaleX = 1.f;
            }
            if (Utils.cameraProperties.isFrontCamera) {
                // A negative X scale mirrors the front camera horizontally.
                scaleX *= -1.f;
            }

            // The scale is applied before the rotation, both about the view centre. This block
            // touches only matrixP.
            matrixP.postScale(1.f * scaleX, 1.f * scaleY, centerX, centerY);
            matrixP.postRotate(displayRotation, centerX, centerY);
        }
        if (orientation == 0 || orientation == 8) {

            // Center the bufferRect on the view
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());

            // Math.max below makes the preview cover the whole view and crop the overflow, rather
            // than leave bars.
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

            // Scale so the preview fills the view
            float scale = Math.max(
                    (float) viewHeight / mPreviewSize.getHeight(),
                    (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // Rotate by the orientation offset
            matrix.postRotate(rotatedOrientationInDegrees, centerX, centerY);
        } else if (orientation == 9) {
            // Value 9 only flips the preview by 180 degrees and applies no scaling.
            matrix.postRotate(180, centerX, centerY);
        }
        mTextureView.setTransform(matrix);

        if (mProcessingTextureView != null) {
            mProcessingTextureView.setTransform(matrixP);
        }
    }


    private CameraExtensionSession.ExtensionCaptureCallback mExtensionCallback = null;

    private void callAppropriateCaptureMethod(final CaptureRequest captureRequest,
                                              final CameraCaptureSession.CaptureCallback captureCallback,
                                              final CameraExtensionSession.ExtensionCaptureCallback extensionCallback,
                                              final Handler mBackgroundHandler) throws Exception {
        // Single captures are dropped entirely in a high-speed session, and no callback fires.
        if (shouldUseConstrainedHighSpeedCaptureSession()) {
            return;
        }

        // CameraExtensionSession exists only from API 31 (S), hence the version check. On this
        // path captureCallback is ignored.
        if (Globals.useExtensionSession && !Globals.useExtensionSessionHackForTesting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The capture is sent only when the given callback is a different object from
            // mExtensionCallback.
            if (extensionCallback != mExtensionCallback) {
                mExtensionSession.capture(captureRequest, new HandlerExecutor(mBackgroundHandler), extensionCallback);
            }
        } else {
            mCaptureSession.capture(captureRequest, captureCallback, mBackgroundHandler);
        }
    }

    private void callAppropriateRepeatingMethod(final CaptureRequest captureRequest,
                                                final Handler mBackgroundHandler) throws Exception {
        if (shouldUseConstrainedHighSpeedCaptureSession()) {
            // The cast requires mCaptureSession to be a constrained high-speed session; otherwise
            // it throws, and callers catch that.
            List<CaptureRequest> mPreviewBuilderBurst = ((CameraConstrainedHighSpeedCaptureSession) mCaptureSession).createHighSpeedRequestList(captureRequest);
            mCaptureSession.setRepeatingBurst(mPreviewBuilderBurst, mCaptureCallback, mBackgroundHandler);
        } else {
            if (Globals.useExtensionSession && !Globals.useExtensionSessionHackForTesting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mExtensionSession.setRepeatingRequest(captureRequest, new HandlerExecutor(mBackgroundHandler), mExtensionCallback);
            } else {
                mCaptureSession.setRepeatingRequest(captureRequest, mCaptureCallback, mBackgroundHandler);
            }
        }
    }
    private CaptureRequest.Builder mPreviewRequestBuilder;
    Utils.FOCUS_STATES currentFocusState = Utils.FOCUS_STATES.NOT_FOCUSED;
    boolean forceFocusFlag = false;
    public void unlockFocusRequest() {
        // retry later while waiting for a focus lock or a photo capture
        if (mState != 1 && mState != 4) {
            unlockFocus(true);
        } else {
            // Retries every 250 ms on the background thread until mState leaves 1 and 4.
            mBackgroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unlockFocusRequest();
                }
            }, 250);
        }
        // Cleared at once, even while the unlock is still waiting to retry.
        forceFocusFlag = false;
    }

    boolean shouldWaitForFocusBeforePhotoCapture = false;

    public void lockFocus(boolean forceFocus) {
        forceFocusFlag = forceFocus;
        if (!isFlashStateOnOrAuto()) {
            if (Globals.isManualFocusEnabled || isBurstRunning || Globals.isPFEnabled) {
                mState = 4;
                capturePhoto();
                return;
            }
            // && binds tighter than ||. Capture at once when not forced and either not waiting for
            // focus, or focus has already settled (FOCUSED or FOCUS_FAILED_LOCKED).
            if (!forceFocusFlag && !shouldWaitForFocusBeforePhotoCapture || !forceFocusFlag && shouldWaitForFocusBeforePhotoCapture && (currentFocusState == Utils.FOCUS_STATES.FOCUSED || currentFocusState == Utils.FOCUS_STATES.FOCUS_FAILED_LOCKED)) {
                mState = 4;
                capturePhoto();
                return;
            }
        }
        if (isFlashStateOnOrAuto() && mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AE_REGIONS) != null) {
            lockFocusInternalLogic();
            triggerAE();
        } else if (forceFocusFlag) {
            lockFocusInternalLogic();
        } else {
            // Only the state changes here; no request is sent.
            mState = 1;
        }
    }

    private void lockFocusInternalLogic() {
        setCameraValues(null, 0, false);
        try {
            // Unboxing a null Integer throws a NullPointerException here, which the catch below
            // swallows.
            if (mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
                // The AF trigger is sent only in CONTINUOUS_PICTURE mode.
                if (mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE) != CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                    return;
                setAfTriggerStart(mPreviewRequestBuilder);
                callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
                // Reset to IDLE before the repeating request, or every repeated frame would carry
                // START again.
                setAfTriggerIdle(mPreviewRequestBuilder);
                callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Runnable triggerAEStateChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs after the 500 ms timeout whether or not metering finished.
            mState = 2;
        }
    };

    private void triggerAE() {
        try {
            // First we start the TRIGGER_PRECAPTURE request in order to pre-trigger the exposure metering
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
            // We then wait for the metering only for up to 500ms
            mBackgroundHandler.removeCallbacks(triggerAEStateChangeRunnable);
            mBackgroundHandler.postDelayed(triggerAEStateChangeRunnable,500);
            // Set only after the capture call returns, so if it throws, the state stays as it was
            // and no timeout is posted.
            mState = 5;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAfTriggerCancel(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
    }

    private void setAfTriggerIdle(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
    }

    private void setAfTriggerStart(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
    }
    private boolean isBurstRunning = false;
    private boolean mIsVideoSessionActive = false;
    private boolean hasVideoRecordingStarted = false;

    /**
     * A {@link CameraCaptureSession } for camera preview.
     */
    private CameraCaptureSession mCaptureSession;

    // Camera2Extensions
    private CameraExtensionSession mExtensionSession;

    /**
     * The {@link CameraCharacteristics} for the currently configured camera device.
     */
    private CameraCharacteristics mCameraCharacteristics;
    private Handler mBackgroundHandler;

    private CameraMainActivityInterface mCameraMainActivityInterface;
    /**
     * The default keeps configureTransform from returning early before a real size is chosen.
     */
    private Size mPreviewSize = new Size(1920, 1080);

    private int mState = 0;

}
