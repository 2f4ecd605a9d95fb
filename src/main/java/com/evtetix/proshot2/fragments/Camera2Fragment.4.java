package com.evtetix.proshot2.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.hardware.camera2.CameraExtensionSession;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.documentfile.provider.DocumentFile;
import androidx.legacy.app.FragmentCompat;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.AutoFitTextureView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Camera2Fragment extends Fragment implements FragmentCompat.OnRequestPermissionsResultCallback  {

    /**
     * An {@link AutoFitTextureView} for camera preview.
     */
    private AutoFitTextureView mTextureView;
    /**
     * A {@link CameraCaptureSession } for camera preview.
     */
    private CameraCaptureSession mCaptureSession;

    private CameraExtensionSession mExtensionSession;

    /**
     * A reference to the opened {@link android.hardware.camera2.CameraDevice}.
     */
    private CameraDevice mCameraDevice;

    private String mCameraId;

    /**
     * The {@link android.util.Size} of camera preview.
     */
    private Size mPreviewSize = new Size(1920,1080);

    /**
     * Last texture size, reused when the camera is reopened or its outputs are rebuilt.
     */
    private int mPrevTextureWidth;
    private int mPrevTextureHeight;

    private LinkedHashMap<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>> mCameraCharacteristicsList = new LinkedHashMap<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>>();

    private CameraExtensionCharacteristics mCameraExtensionCharacteristics;

    /**
     * A {@link Handler} for running tasks in the background.
     */
    private Handler mBackgroundHandler;

    private ImageReader mImageReader;
    private ImageReader mImageReaderRAW;

    private AutoFitTextureView mProcessingTextureView;

    private CameraCharacteristics mCameraCharacteristics;

    /**
     * In-flight capture counts; closeCamera resets them to 0 along with the pending lists.
     */
    private int numJPEGProcessing = 0;
    private int numRAWProcessing = 0;

    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    private CameraMainActivityInterface mCameraMainActivityInterface;

    boolean isMultiLensSupportedFront = false;
    boolean isMultiLensSupportedBack = false;
    /**
     * HEIC is only listed on API 29 and above, where ImageFormat.HEIC exists.
     */
    int [] imageFormats = Build.VERSION.SDK_INT >= 29 ? new int [] { ImageFormat.JPEG, ImageFormat.YUV_420_888, ImageFormat.HEIC } :  new int [] { ImageFormat.JPEG, ImageFormat.YUV_420_888 };

    private float lastRequestedZoom = 1.0f;

    private boolean mIsTimelapseRunning = false;
    private boolean mIsVideoSessionActive = false;
    private boolean mIsRecordingVideo = false;
    private boolean hasVideoRecordingStarted = false;

    private MediaRecorder mMediaRecorder = null;
    private DocumentFile mVideoDocumentFile = null;

    ArrayList<Image> mImagesArrayList = new ArrayList<>();
    ArrayList<Utils.ProShotCaptureResult> mImagesCaptureResultArrayList = new ArrayList<>();
    ArrayList<Integer> mImagesFormatArrayList = new ArrayList<>();
    ArrayList<DocumentFile> mJpegFilenamesArrayList = new ArrayList<>();
    ArrayList<DocumentFile> mDNGFilenamesArrayList = new ArrayList<>();

    /**
     * Opens the camera specified by {@link #mCameraId}.
     */
    @SuppressLint("MissingPermission")
    private void openCamera(int width, int height) {
        // Nothing is opened for a missing or finishing activity.
        final Activity activity = getActivity();

        if (null != activity && !activity.isFinishing()) {
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Recomputed on every open, so stale values from another camera set never carry over.
            isMultiLensSupportedFront = false;
            isMultiLensSupportedBack = false;

            ArrayList<String> physicalCameraIds = new ArrayList<>();
            for (String cameraId : Utils.getAllCameraIds(manager, false))
            {
                CameraCharacteristics lCameraCharacteristics = manager.getCameraCharacteristics(cameraId);
                int lensEquivalent = Utils.getFocalLengthFrom(lCameraCharacteristics);
                // Members of logical multi-cameras are only collected on API 30 and above, each id
                // once.
                if (Build.VERSION.SDK_INT >=30) {
                    if (lCameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) != null) {
                        if (Utils.arrayContains(lCameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES), CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA)) {
                            for (String physCameraId : lCameraCharacteristics.getPhysicalCameraIds()) {
                                if (!physicalCameraIds.contains(physCameraId)) {
                                    physicalCameraIds.add(physCameraId);
                                }

                            }
                        }
                    }
                }

                // Keyed by camera id in getAllCameraIds order; each value pairs the focal-length
                // equivalent with the characteristics and a flag starting false. A repeated id
                // overwrites its earlier entry.
                mCameraCharacteristicsList.put(cameraId, new Pair<>(lensEquivalent,new Pair<>(lCameraCharacteristics, false)));
            }

            int numOfFrontFacingLensesBeforePhysical = 0;
            int numOfBackFacingLensesBeforePhysical = 0;

            // Second pass with the other id list: a lens is counted per facing only if it outputs
            // at least one of imageFormats. More than one such lens on a side marks that side
            // multi-lens.
            for (String cameraId : Utils.getAllCameraIds(manager, true)) {
                CameraCharacteristics lCameraCharacteristics = manager.getCameraCharacteristics(cameraId);

                Integer cameraLensFacing = lCameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                boolean isFormatSupported = false;
                for (int imageFormat : imageFormats)
                {
                    if (lCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).isOutputSupportedFor(imageFormat) )
                    {
                        isFormatSupported = true;
                        break;
                    }
                }

                if (isFormatSupported) {
                    if (cameraLensFacing != null && cameraLensFacing == CameraMetadata.LENS_FACING_FRONT) {
                        numOfFrontFacingLensesBeforePhysical ++;
                    } else if (cameraLensFacing != null && cameraLensFacing == CameraMetadata.LENS_FACING_BACK) {
                        numOfBackFacingLensesBeforePhysical++;
                    }
                }

            }

                if (numOfFrontFacingLensesBeforePhysical  > 1)
                {
                    isMultiLensSupportedFront = true;
                }
                if (numOfBackFacingLensesBeforePhysical  > 1)
                {
                    isMultiLensSupportedBack = true;
                }


            setUpCameraOutputs(width, height);
            configureTransform(width, height);
            // The open/close permit is held from here until something releases it; closeCamera
            // blocks on the same permit. If it is not free within 2500 ms, the RuntimeException
            // falls into the generic catch below and ends in the restart prompt.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            mCameraCharacteristics = manager.getCameraCharacteristics(mCameraId);

            // Extension characteristics need API 31. Any failure is ignored, and the field keeps
            // its previous value.
            if (Build.VERSION.SDK_INT >=31) {
                try {
                    mCameraExtensionCharacteristics = manager.getCameraExtensionCharacteristics(mCameraId);
                }
                catch (Exception e)
                {

                }
            }


            // A new recorder on each open; closeCamera releases it.
            mMediaRecorder = new MediaRecorder();


            manager.openCamera(mCameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();

            // Clears this preference before offering a restart, so the relaunched app starts with
            // it off.
            Globals.userPrefs.setUserPrefsBoolean("USE_FULL_LENS_LIST_HACK", false);
            promptUserToRestartApp();
        } catch (InterruptedException e) {
            promptUserToRestartApp();
        } catch (SecurityException e)
        {
            Utils.ProShotDialog proshotDialog = Utils.ProShotDialog.newInstance("",getString(R.string.permission_error));
            proshotDialog.show(getChildFragmentManager(), "dialog");
        } catch (Exception e) {
            promptUserToRestartApp();
        }

        }
    }

    private void promptUserToRestartApp()
    {
        Utils.ProShotDialogWithConfirmationCallback proShotDialog = Utils.ProShotDialogWithConfirmationCallback.newInstance("", "Can't connect to camera. Press Ok to restart.", true, new Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback() {
            @Override
            public void onPositiveClick() {
                Activity activity = getActivity();
                if (null != activity) {
                    Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                    // Restarts the launch activity in a fresh task, then ends the process so
                    // static state in Globals starts over.
                    Intent restartIntent = Intent.makeRestartActivityTask(mStartActivity.getComponent());
                    activity.startActivity(restartIntent);
                    Runtime.getRuntime().exit(0);
                }
            }

            @Override
            public void onCancelClick() {
            }
        });
        proShotDialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Closes the current {@link CameraDevice}.
     */
    private void closeCamera() {
        try {

            // Timelapse and recording are stopped while the session and recorder still exist,
            // because everything below closes them.
            if (mIsTimelapseRunning)
            {
                startStopTimelapse(true, false);
            }

            if (hasVideoRecordingStarted || mIsRecordingVideo)
            {
                startStopVideo(true, false);
            }
            else if (mIsVideoSessionActive)
            {
                if (mVideoDocumentFile != null)
                {
                    try {
                        mVideoDocumentFile.delete();
                    }
                    catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }
                }
                try {
                    mMediaRecorder.reset();
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }

                mIsVideoSessionActive = false;
            }

            // Pending image state is dropped before the readers close, so no queued work refers to
            // closed images.
            numJPEGProcessing = 0;
            numRAWProcessing = 0;
            mImagesArrayList.clear();
            mImagesCaptureResultArrayList.clear();
            mImagesFormatArrayList.clear();
            mJpegFilenamesArrayList.clear();
            mDNGFilenamesArrayList.clear();

            // Waits for the open/close permit before tearing down sessions and the device; the
            // finally block always returns a permit, including after the exceptions below.
            mCameraOpenCloseLock.acquire();
            if (null != mCaptureSession) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            // CameraExtensionSession exists only from API 31 (S), hence the version guard.
            if (null != mExtensionSession && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mExtensionSession.close();
                mExtensionSession = null;
            }
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }


            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }

            if (null != mImageReaderRAW) {
                mImageReaderRAW.close();
                mImageReaderRAW = null;
            }

            if (null != mMediaRecorder)
            {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked; other failures are logged and swallowed so
            // closing carries on.
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } catch (Exception exc)
        {
            Log.e("ProShot", "already closed: "+exc.getMessage());

        }
        finally {
            mCameraOpenCloseLock.release();

        }
    }

    /**
     * Listeners hear of the unload first, then the camera is closed synchronously before the
     * background threads stop.
     */
    public void killCamera()
    {
        if (mCameraMainActivityInterface != null) {
            mCameraMainActivityInterface.cameraUnloaded();
        }
        this.closeCamera();
        stopBackgroundThreads();
    }

    public void resetCamera(boolean changeCamera, boolean nextLens)
    {
        Globals.renderscriptViewfinderLock = true;

        if (mIsTimelapseRunning)
        {
            startStopTimelapse(false, false);
        }
        else if (mIsRecordingVideo)
        {
            startStopVideo(true, false);
        }

        if (changeCamera)
        {
            Globals.currentZoom = 1.0f;
            lastRequestedZoom = 1.0f;
            // A side switch resets the lens index to -1; with nextLens as well, the increment
            // below makes it 0.
            Globals.currentLensIndex = -1;
            if (Globals.preferredCameraSide == CameraMetadata.LENS_FACING_FRONT)
            {
                Globals.preferredCameraSide = CameraMetadata.LENS_FACING_BACK;
            }
            else
            {
                Globals.preferredCameraSide = CameraMetadata.LENS_FACING_FRONT;
            }
        }
        if (nextLens)
        {
            Globals.currentLensIndex ++;
        }

        if (mCameraMainActivityInterface != null) {
            mCameraMainActivityInterface.cameraUnloaded();
        }
        if (mBackgroundHandler != null) {
            // Two nested posts: stopRepeating runs on the background thread first, and
            // close/reopen is queued after it, behind anything posted meanwhile. When neither
            // session exists, nothing is stopped and no reopen is queued.
            mBackgroundHandler.post(() -> {
            if (null != mCaptureSession || null != mExtensionSession) {
                if (null != mCaptureSession) {
                    try {
                        mCaptureSession.stopRepeating();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                } else if (null != mExtensionSession) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        try {
                            mExtensionSession.stopRepeating();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                }

                if (mBackgroundHandler != null) {
                    mBackgroundHandler.post(() -> {
                        closeCamera();
                        // Reopens at the last texture size, not the preview size.
                        openCamera(mPrevTextureWidth, mPrevTextureHeight);
                    });
                }
            }
        });
        }
    }

    public void softResetCamera()
    {
        // With an extension session, a soft reset always becomes a full reset; any drive mode
        // other than 0 also turns the extension session off first.
        if (Globals.useExtensionSession) {
            if (Globals.currentDriveMode == 0) {
                resetCamera(false, false);
            } else {
                Globals.useExtensionSession = false;
                resetCamera(false, false);
            }
        }
        else {
            Globals.renderscriptViewfinderLock = true;
            if (mCameraMainActivityInterface != null) {
                mCameraMainActivityInterface.cameraSoftUnloaded();
            }

            // Only an unstarted video session's file is deleted; a recording already underway
            // keeps its file.
            if (mIsVideoSessionActive && !hasVideoRecordingStarted) {
                if (mVideoDocumentFile != null) {
                    try {
                        mVideoDocumentFile.delete();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }

            }

            mBackgroundHandler.post(() -> {
                if (null != mCaptureSession) {
                    try {
                        mCaptureSession.stopRepeating();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                } else if (null != mExtensionSession) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        try {
                            mExtensionSession.stopRepeating();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                }

                mBackgroundHandler.post(() -> {
                    setUpCameraOutputs(mPrevTextureWidth, mPrevTextureHeight);
                    // && binds tighter than ||: drive mode 2 always asks for the constrained
                    // session, mode 1 only when Utils says so, any other mode never.
                    createCameraPreviewSession(true, (Globals.currentDriveMode == 2 || Globals.currentDriveMode == 1 && Utils.shouldUseConstrainedSessionInsteadOfVideo(mCameraCharacteristics)));
                });
            });
        }
    }

    private void setupViewfinderTextureOrRenderscriptTexture()
    {
        // Starts with zero permits, so the caller blocks until the UI thread has added the view
        // and 50 ms have passed. Must be called off the UI thread: there runOnUiThread runs
        // inline, the delayed release is queued behind the blocked acquire, and it never runs.
        Semaphore semaphore = new Semaphore(0);

        getActivity().runOnUiThread(() -> {
        addTextureViewForRenderscriptSurface();
        // Created inside the UI runnable, so this handler posts to the UI thread's looper.
        Handler handler = new Handler();
        // Let the UI settle before releasing the waiting thread.
        handler.postDelayed(() -> {
                semaphore.release();
            }, 50);
        });

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    private void addTextureViewForRenderscriptSurface() {

        // The old processing view is released and detached only when it still has a surface
        // texture.
        if (mProcessingTextureView != null) {
            if (mProcessingTextureView.getSurfaceTexture() != null)
            {
                mProcessingTextureView.getSurfaceTexture().release();

                if (mProcessingTextureView.getParent() != null) {
                    ((FrameLayout)mProcessingTextureView.getParent()).removeView(mProcessingTextureView);
                }
            }
        }
        mProcessingTextureView = null;
        if (canImageProcessingViewfinderBeUsed()) {



            mProcessingTextureView = new AutoFitTextureView(getActivity());
            mProcessingTextureView.setTag(Globals.renderscriptTextureViewTag);
            mProcessingTextureView.setSurfaceTextureListener(mRenderscriptSurfaceTextureListener);


            FrameLayout parentLayout = ((FrameLayout)mTextureView.getParent());
            boolean foundBlurView = false;

            // Inserting at the blur view's index puts the processing view just beneath it. When
            // the blur view is missing or at index 0, the view is appended on top.
            View blurView = parentLayout.findViewWithTag("BLUR_VIEW_PARENT_TAG");

            if (blurView != null) {
                int indexOfBlurView = parentLayout.indexOfChild(blurView);

                if (indexOfBlurView > 0) {
                    parentLayout.addView(mProcessingTextureView, indexOfBlurView);
                    foundBlurView = true;
                }
            }

            if (!foundBlurView) {
                parentLayout.addView(mProcessingTextureView);
            }

            mProcessingTextureView.setOpaque(false);

            ((FrameLayout.LayoutParams)(mProcessingTextureView.getLayoutParams())).width = FrameLayout.LayoutParams.WRAP_CONTENT;
            ((FrameLayout.LayoutParams)(mProcessingTextureView.getLayoutParams())).height = FrameLayout.LayoutParams.WRAP_CONTENT;
            ((FrameLayout.LayoutParams)(mProcessingTextureView.getLayoutParams())).gravity = Gravity.CENTER;

            // Re-applies the transform now that the processing view exists.
            configureTransform(mPreviewSize.getWidth(), mPreviewSize.getHeight());


        }

    }

    public void switchToLens(int requestedLensIndex)
    {
        int newLensIndex = lensIdToLensIndex(Utils.cameraProperties.lensList.get(requestedLensIndex).first);
        if (Globals.currentLensIndex != newLensIndex)
        {
            Globals.currentLensIndex = newLensIndex;
            // Example: lensFocalLength 26, requestedLensIndex 52 gives crop 0.5, so zoom 4.0
            // carries over as 2.0. At zoom 1.5 the product is 0.75, so zoom resets to 1.0. The
            // carry-over needs requestedLensIndex above lensFocalLength.
            float crop = (float)Utils.cameraProperties.lensFocalLength / requestedLensIndex;
            //Check if new lens can create within camera zoom range.
            if (Globals.currentZoom > 1.0f && Globals.currentZoom * crop > 1.0f && (requestedLensIndex > Utils.cameraProperties.lensFocalLength)) {
                Globals.currentZoom = Globals.currentZoom * crop;
                lastRequestedZoom = Globals.currentZoom;
            }
            else
            {
                Globals.currentZoom = 1.0f;
                lastRequestedZoom = 1.0f;
            }
            resetCamera(false, false);

        }
    }

}
