package com.evtetix.proshot2.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraExtensionSession;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.legacy.app.FragmentCompat;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.AutoFitTextureView;
import java.util.ArrayList;
import java.util.Date;

public class Camera2Fragment extends Fragment
        implements FragmentCompat.OnRequestPermissionsResultCallback
{
    private Handler mBackgroundHandler;
    private Handler mImageSavingHandler;
    private Handler mImageCapturingHandler;
    private int mSensorOrientation;

    /**
     * This format also filters the lens ids in lensIdToLensIndex.
     */
    int defaultPhotoFormat = ImageFormat.JPEG;

    private HandlerThread mBackgroundThread;
    private HandlerThread mImageSavingThread;
    private HandlerThread mImageCapturingThread;
    private Surface persistentVideoSurface;
    private CaptureRequest.Builder mPreviewRequestBuilder;

    // Set while the system has paused the fragment.
    boolean systemOnPauseCalled = false;

    private CameraExtensionSession.ExtensionCaptureCallback mExtensionCallback = null;

    boolean shouldNotifyURIChangeOnReturn = false;
    Uri uriToNotifyOnReturn = null;

    /**
     * Variables for communicating with CameraUIFragment
     */
    private CameraMainActivityInterface mCameraMainActivityInterface;
    private CameraCharacteristics mCameraCharacteristics;

    private Date mTimeAtLastRealtimeValuesUpdate = new Date();
    private Date mTimeAtLastOnCaptureCompletedForRealTimeValues = new Date();
    private TotalCaptureResult mMostRecentTotalCaptureResult = null;

    private AutoFitTextureView mTextureView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTextureView = view.findViewById(R.id.texture);


        // Extension sessions need API 31 or higher. On older devices mExtensionCallback stays
        // null.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            this.mExtensionCallback = new CameraExtensionSession.ExtensionCaptureCallback() {

                @Override
                public void onCaptureStarted(@NonNull CameraExtensionSession session, @NonNull CaptureRequest request, long timestamp) {
                    super.onCaptureStarted(session, request, timestamp);
                    // The gap is measured before the timestamp is reset, so it always spans two
                    // consecutive capture starts, even when the UI update below is skipped.
                    long elapsed = new Date().getTime() - mTimeAtLastOnCaptureCompletedForRealTimeValues.getTime();
                    mTimeAtLastOnCaptureCompletedForRealTimeValues = new Date();
                    // Throttle realtime value updates to at most one per 200 ms.
                    if ((new Date()).getTime() - mTimeAtLastRealtimeValuesUpdate.getTime() >= 200) {
                        mTimeAtLastRealtimeValuesUpdate = new Date();
                        mCameraMainActivityInterface.updateRealtimeValues(null, mCameraCharacteristics, null, elapsed);
                    }
                }

                @Override
                public void onCaptureProcessStarted(@NonNull CameraExtensionSession session, @NonNull CaptureRequest request) {
                    super.onCaptureProcessStarted(session, request);
                }

                @Override
                public void onCaptureSequenceCompleted(@NonNull CameraExtensionSession session, int sequenceId) {
                    super.onCaptureSequenceCompleted(session, sequenceId);
                }

                @Override
                public void onCaptureResultAvailable(@NonNull CameraExtensionSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureResultAvailable(session, request, result);
                }
            };

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads run the same check, because older platform versions call only
        // the Activity overload.
        if (!(context instanceof CameraMainActivityInterface)) {
            throw new RuntimeException(context.toString() + " must implement CameraMainActivityInterface");
        }
        mCameraMainActivityInterface = (CameraMainActivityInterface) context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof CameraMainActivityInterface)) {
            throw new RuntimeException(activity.toString() + " must implement CameraMainActivityInterface");
        }
        mCameraMainActivityInterface = (CameraMainActivityInterface) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The persistent video surface is released only on destroy, so it survives pause and
        // resume cycles.
        if (persistentVideoSurface != null)
            persistentVideoSurface.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The activity reference and the last capture result are dropped so neither outlives the
        // attachment.
        mCameraMainActivityInterface = null;

        mMostRecentTotalCaptureResult = null;
    }


    @Override
    public void onResume() {
        systemOnPauseCalled = false;

        startBackgroundThreads();

        // The notification is tried at most once per request. A failure is only printed and does
        // not stop the resume.
        if(shouldNotifyURIChangeOnReturn) {
            shouldNotifyURIChangeOnReturn = false;
            Activity act = getActivity();
            if(act != null && uriToNotifyOnReturn != null)
            {
                try {
                    act.getContentResolver().notifyChange(uriToNotifyOnReturn, null);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                shouldNotifyURIChangeOnReturn = false;
                uriToNotifyOnReturn = null;
            }
        }

        // If the texture is not ready yet, the listener opens the camera once the surface becomes
        // available.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The flag is cleared again at the start of onResume.
        systemOnPauseCalled = true;
        // The camera is closed while its handler threads are still running. The threads are
        // stopped and joined only afterwards.
        closeCamera();
        stopBackgroundThreads();
        super.onPause();
    }

    public void onSoftPause() throws Exception {
        // Only the torch setting is turned off here. mPreviewRequestBuilder must already exist,
        // and the rebuilt request is reissued on the background handler.
        if (Utils.getCameraModeSettings(Globals.currentCameraMode).flashValue == Utils.FLASH_STATES.FLASH_TORCH.getValue()) {
            mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);
        }
    }


    /**
     * Starts the background threads and their {@link Handler}s.
     */
    private void startBackgroundThreads() {
        // New threads and handlers are created on every resume. stopBackgroundThreads clears them
        // again on pause.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        mImageSavingThread = new HandlerThread("ImageSavingBackground");
        mImageSavingThread.start();
        mImageSavingHandler = new Handler(mImageSavingThread.getLooper());
        mImageCapturingThread = new HandlerThread("ImageCapturingBackground");
        mImageCapturingThread.start();
        mImageCapturingHandler = new Handler(mImageCapturingThread.getLooper());
    }

    /**
     * Stops the background threads and their {@link Handler}s.
     */
    private void stopBackgroundThreads() {
        if (mBackgroundThread != null) {
            // quitSafely lets messages already queued run before the looper exits, and join blocks
            // until the thread ends.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (mImageSavingThread != null) {
            mImageSavingThread.quitSafely();
            try {
                mImageSavingThread.join();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mImageSavingThread = null;
            mImageSavingHandler = null;
        }

        if (mImageCapturingThread != null) {
            mImageCapturingThread.quitSafely();
            try {
                mImageCapturingThread.join();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mImageCapturingThread = null;
            mImageCapturingHandler = null;
        }
    }

    private int getRotationInDegreesForCurrentOrientation() {
        // Maps the activity orientation to a base rotation, mirrored for the front camera, then offsets by the sensor orientation.
        int baseRotation = 0;
        if (mCameraMainActivityInterface != null)
            baseRotation = mCameraMainActivityInterface.getOrientation() == 0 ? 270 : (mCameraMainActivityInterface.getOrientation() == 8 ? 90 : 0);
        if (Utils.cameraProperties.isFrontCamera)
            baseRotation = -baseRotation;
        // Worked example: back camera, orientation 0, sensor 90 gives (270 + 90 + 360) % 360 = 0.
        // The added 360 keeps the sum non-negative, because the front camera can make baseRotation
        // as low as -270.
        return (baseRotation + mSensorOrientation + 360) % 360;
    }

    private int lensIdToLensIndex(String lensID) {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        // An id that is not in the compatible list falls back to index 0. This needs the fragment
        // to be attached to an activity.
        ArrayList<String> idsForLenses = Utils.getCompatibleLensIds(manager, defaultPhotoFormat, true);
        for (int i = 0; i < idsForLenses.size(); i++) {
            if (idsForLenses.get(i).equals(lensID))
                return i;
        }
        return 0;
    }

}
