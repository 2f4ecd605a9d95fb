package com.evtetix.proshot2.fragments;
import android.app.Fragment;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.hardware.camera2.CameraExtensionSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.documentfile.provider.DocumentFile;
import androidx.legacy.app.FragmentCompat;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.CameraProperties;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.utils.renderscript.RsSurfaceRenderer;
import com.evtetix.proshot2.views.AutoFitTextureView;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Semaphore;

public class Camera2Fragment extends Fragment implements FragmentCompat.OnRequestPermissionsResultCallback {

    private static final int MAX_PREVIEW_WIDTH = 3000;
    private static final int MAX_PREVIEW_HEIGHT = 1800;
    private static final int MAX_SUGGESTED_PREVIEW_WIDTH = 3000;
    private static final int MAX_SUGGESTED_PREVIEW_HEIGHT = 1800;
    /**
     * Limits on the number of JPEG, RAW and light painting images held at once,
     * to bound memory use.
     */
    private static final int MAX_JPEG_IMAGES = 6;
    private static final int MAX_RAW_IMAGES = 4;
    private static final int MAX_LIGHT_PAINTING_IMAGES = 3;
    /**
     * Camera states for taking pictures
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_WAITING_LOCK = 1;
    private static final int STATE_WAITING_PRECAPTURE = 2;
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    private static final int STATE_PICTURE_TAKEN = 4;
    private static final int STATE_TRANSIENT = 5;
    private static final int STATE_PICTURE_CAPTURE_IN_PROGRESS = 6;
    private long timeAtStartOfCapture = 0;
    private Rect originalZoomCropRect = new Rect();
    private Date mTimeAtLastRealtimeValuesUpdate = new Date();
    private Date mTimeAtLastOnCaptureCompletedForRealTimeValues = new Date();
    private TotalCaptureResult mMostRecentTotalCaptureResult = null;
    int debug_prevAEValue = 0;
    int debug_prevAFValue = 0;
    /**
     * Video size
     */
    private Size mVideoSize;
    boolean flashRequiredForCapture = false;
    private AutoFitTextureView mTextureView;
    private AutoFitTextureView mProcessingTextureView;
    private RsSurfaceRenderer mProcessingViewfinderRenderer;
    private Surface mProcessingViewfinderNormalSurface;
    /**
     * Preview frame recommended size
     */
    private Size mPreviewSize = new Size(1920, 1080);
    private CameraMainActivityInterface mCameraMainActivityInterface;
    private String mCameraId;
    private CameraExtensionCharacteristics mCameraExtensionCharacteristics;
    private CameraCharacteristics mCameraCharacteristics;
    private CameraCaptureSession mCaptureSession;
    private CameraExtensionSession mExtensionSession;
    private LinkedHashMap<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>> mCameraCharacteristicsList = new LinkedHashMap<>();
    private CameraDevice mCameraDevice;
    private CaptureRequest mPreviewRequest;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private ImageReader mImageReader;
    private ImageReader mImageReaderRAW;
    /**
     * Number of JPEG and RAW images currently being processed
     */
    private int numJPEGProcessing = 0;
    private int numRAWProcessing = 0;
    private Date mTimeAtLastCameraButtonTap = new Date();
    boolean isMultiLensSupportedFront = false;
    boolean isMultiLensSupportedBack = false;
    int currentLensFocalLength = 0;
    int defaultPhotoFormat = ImageFormat.JPEG;
    /**
     * Photo output formats; HEIC only on API 29 and up
     */
    int[] imageFormats = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
            new int[]{ImageFormat.JPEG, ImageFormat.YUV_420_888, ImageFormat.HEIC}
            : new int[]{ImageFormat.JPEG, ImageFormat.YUV_420_888};

    Utils.FOCUS_STATES currentFocusState = Utils.FOCUS_STATES.NOT_FOCUSED;
    /**
     * The current state of camera state for taking pictures
     */
    private int mState = STATE_PREVIEW;
    /**
     * Delay for hardware cleanup after a long light painting exposure
     */
    private int lightPaintingHardwareCleanupAfterLongExposureDelay = 500;
    boolean systemOnPauseCalled = false;

    /**
     * Camera button lock while video is being configured
     */
    boolean videoConfigCameraButtonLock = false;
    private float lastRequestedZoom = 1.0f;

    boolean forceFocusFlag = false;

    boolean shouldWaitForFocusBeforePhotoCapture = false;

    boolean supportsProcessedViewfinder = false;
    Size sizeOfViewForFramesProcessing = new Size(0, 0);

    Date timeWhenCameraWasConfigured = new Date();
    private boolean lowerHQPlusVideoBitrateHack = false;
    private boolean disableRenderscriptViewHack = false;
    private boolean isBurstRunning = false;
    private boolean mIsLightPaintingRunning = false;
    private Timer mLightPaintingTimer = new Timer();
    Date timeAtLightPaintingStart = new Date();
    private Timer mTimelapseTimer = new Timer();
    private Date mTimelapseStartTime = new Date();
    private int mTimelapseFrameCount = 0;
    private Date mTimeAtNextTimelapseTick = new Date();
    private boolean mIsTimelapseRunning = false;
    private boolean mIsVideoSessionActive = false;
    private boolean mIsRecordingVideo = false;
    private boolean isVideoPaused = false;
    private boolean hasVideoRecordingStarted = false;
    private MediaRecorder mMediaRecorder = null;
    private String mVideoAbsolutePath = null;
    private DocumentFile mVideoDocumentFile = null;
    private Timer videoTimer = new Timer();
    private Timer audioTimer = new Timer();
    private Date timeAtVideoStart = new Date();
    private Date timeAtLastVideoFileSizeUpdate = new Date();
    private boolean videoShortcutFlag = false;
    private Surface persistentVideoSurface;
    ArrayList<Image> mImagesArrayList = new ArrayList<>();
    ArrayList<Utils.ProShotCaptureResult> mImagesCaptureResultArrayList = new ArrayList<>();
    ArrayList<Integer> mImagesFormatArrayList = new ArrayList<>();
    ArrayList<DocumentFile> mJpegFilenamesArrayList = new ArrayList<>();
    ArrayList<DocumentFile> mDNGFilenamesArrayList = new ArrayList<>();
    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    private HandlerThread mBackgroundThread;
    private HandlerThread mImageCapturingThread;
    private HandlerThread mImageSavingThread;
    /**
     * A {@link Handler} for running tasks in the background.
     */
    private Handler mBackgroundHandler;
    private Handler mImageCapturingHandler;
    private Handler mImageSavingHandler;
    private int mSensorOrientation;
    /**
     * Posting this runnable moves the state machine into STATE_WAITING_PRECAPTURE when it runs,
     * whatever the state is at that moment.
     */
    Runnable triggerAEStateChangeRunnable = new Runnable() {
        @Override
        public void run() {
            mState = STATE_WAITING_PRECAPTURE;
        }
    };

    public Size getPreviewSize() {
        return mPreviewSize;
    }
    /**
     * Lock held while the camera is being opened or closed.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    boolean canOpenCamera = true;
    /**
     * Save preview texture width and height for after rotate calculations
     */
    private int mPrevTextureWidth, mPrevTextureHeight;
    private final TextureView.SurfaceTextureListener mSurfaceTextureListener
            = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            mPrevTextureWidth = width;
            mPrevTextureHeight = height;
            // canOpenCamera makes sure openCamera is called only once per surface.
            // onSurfaceTextureDestroyed sets it back so a new surface can open the camera again.
            if (canOpenCamera) {
                canOpenCamera = false;
                openCamera(width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            mPrevTextureWidth = width;
            mPrevTextureHeight = height;
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            canOpenCamera = true;
            // Returning true tells the TextureView to release the SurfaceTexture itself after this
            // callback.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }

    };
    private final TextureView.SurfaceTextureListener mRenderscriptSurfaceTextureListener
            = new TextureView.SurfaceTextureListener() {
        // The camera is opened only from mSurfaceTextureListener. This listener reacts only to
        // size changes.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            mPrevTextureWidth = width;
            mPrevTextureHeight = height;
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

    };
    private CameraExtensionSession.ExtensionCaptureCallback mExtensionCallback = null;
    /**
     * {@link CameraDevice.StateCallback} is called when {@link CameraDevice} changes its state.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice cameraDevice) {

            // This method is called when the camera is opened.  We start camera preview here.
            mCameraOpenCloseLock.release();
            mCameraDevice = cameraDevice;

            // The full active array is kept as the baseline crop region for zoom.
            originalZoomCropRect = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            Utils.cameraProperties = new CameraProperties(getActivity(), mCameraCharacteristics, mCameraId, defaultPhotoFormat,
                    currentLensFocalLength, isMultiLensSupportedFront, isMultiLensSupportedBack, supportsProcessedViewfinder, mCameraCharacteristicsList);

            // Without a background handler, neither cameraLoaded nor the preview session setup
            // runs for this open.
            if (mBackgroundHandler != null) {
                mBackgroundHandler.postDelayed(() -> {
                    mCameraMainActivityInterface.cameraLoaded();
                    //Use a constrained high speed session if we will be recording video
                    //and device supports it
                    createCameraPreviewSession(false, (Globals.currentDriveMode == 2) ||
                            ((Globals.currentDriveMode == 1) &&
                                    Utils.shouldUseConstrainedSessionInsteadOfVideo(mCameraCharacteristics)));
                }, 100);
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            Globals.cameraWasDisconnectedFlag = Globals.CAMERA_CONNECTED_FLAGS.DISCONNECTED;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            // The dialog shows the numeric error code, unless the error is camera-in-use or too
            // many cameras in use. Those get a hint that a restart may be needed instead.
            String errorString = error + "";
            if (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE || error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE) {
                errorString = getString(R.string.device_restart_may_be_needed);
            }

            // ERROR_CAMERA_DEVICE shows no dialog while a video session is active. All other
            // errors always show one.
            if (error != CameraDevice.StateCallback.ERROR_CAMERA_DEVICE || !mIsVideoSessionActive)
                Utils.ProShotDialog.newInstance("", "Error opening camera: " + errorString).show(getChildFragmentManager(), "dialog");
            if (mBackgroundHandler != null) {
                // Automatic recovery is tried only while the viewfinder is showing. It runs on the
                // background handler, not in the callback.
                if ((mCameraMainActivityInterface != null) && mCameraMainActivityInterface.isOnViewfinder()) {
                    //Try to automatically recover from error
                    mBackgroundHandler.post(() -> resetCamera(false, false));

                }
            } else {
                Log.e("ProShot", "background handler is null");
            }
        }

    };
    private CameraCaptureSession.CaptureCallback mCaptureCallback
            = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureProgressed(CameraCaptureSession session,
                                        CaptureRequest request,
                                        CaptureResult partialResult) {
            processCaptureResultRealTime(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
            mMostRecentTotalCaptureResult = result;
            processCaptureResultRealTime(result);

            //Only update the realtime UI values a few times a second
            long timeSinceLastOnCaptureCompleted = (new Date()).getTime() - mTimeAtLastOnCaptureCompletedForRealTimeValues.getTime();
            mTimeAtLastOnCaptureCompletedForRealTimeValues = new Date();

            // Limits UI updates to at most one every 200 ms, about five per second. The most
            // recent result and the real-time state processing above still run for every frame.
            if ((((new Date()).getTime() - mTimeAtLastRealtimeValuesUpdate.getTime()) >= 200)) {
                mTimeAtLastRealtimeValuesUpdate = new Date();

                if (Utils.cameraProperties.isLogicalMultiCamera && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                    //Show values from the currently active physical camera, if known
                    String currentPhysicalCamera = result.get(CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID);
                    for (Map.Entry<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>> cameraCharaceristicToID :
                            mCameraCharacteristicsList.entrySet()) {
                        if (cameraCharaceristicToID.getKey().equals(currentPhysicalCamera)) {
                            mCameraMainActivityInterface.updateRealtimeValues(result, mCameraCharacteristics, cameraCharaceristicToID.getValue().second.first, timeSinceLastOnCaptureCompleted);
                            // Return right after a match so the fallback call below does not also
                            // update the UI for the same frame.
                            return;
                        }
                    }
                    mCameraMainActivityInterface.updateRealtimeValues(result, mCameraCharacteristics, null, timeSinceLastOnCaptureCompleted);
                } else {
                    mCameraMainActivityInterface.updateRealtimeValues(result, mCameraCharacteristics, null, timeSinceLastOnCaptureCompleted);
                }
            }

        }

    };

    /**
     * Starting video is refused while the camera button lock for video configuration is held.
     */
    public boolean CanStartVideo() {
        return !videoConfigCameraButtonLock;
    }

    public float getLastRequestedZoom() {
        return lastRequestedZoom;
    }

    public void burstReqestStarted() {
        isBurstRunning = true;
    }

    public void burstRequestEnded() {
        isBurstRunning = false;
    }

    public boolean getIsLightPaintingRunning() {
        return mIsLightPaintingRunning;
    }

    public int getTimelapseFrameCount() {
        return mTimelapseFrameCount;
    }

    public boolean getIsTimelapseRunning() {
        return mIsTimelapseRunning;
    }

    public boolean getIsVideoSessionActive() {
        return mIsVideoSessionActive;
    }

    public boolean getIsRecordingVideo() {
        return mIsRecordingVideo;
    }


    private void processCaptureResultRealTime(CaptureResult result) {
        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

        // A null AE or AF state leaves the last seen value in place instead of clearing it.
        if (aeState != null) {
            if (aeState != debug_prevAEValue) {
                debug_prevAEValue = aeState;
            }
        }
        String debug_text = "AE: " + debug_prevAEValue;

        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);

        if (afState != null) {
            if (afState != debug_prevAFValue) {
                debug_prevAFValue = afState;
            }
        }
        debug_text += " | AF: " + debug_prevAFValue;
        // flashRequiredForCapture can only turn true while waiting for precapture or
        // non-precapture. It stays true within those states and is cleared as soon as mState is
        // anything else.
        if ((mState == STATE_WAITING_NON_PRECAPTURE) || (mState == STATE_WAITING_PRECAPTURE)) {
            aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            if ((aeState != null) && (aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED)) {
                flashRequiredForCapture = true;
            }
        } else {
            flashRequiredForCapture = false;
        }

        switch (mState) {
            case STATE_PREVIEW: {
                // The AF state is checked for null before it is unboxed into an int on the next
                // line, which would otherwise throw.
                if (result.get(CaptureResult.CONTROL_AF_STATE) != null) {
                    int autoFocusValue = result.get(CaptureResult.CONTROL_AF_STATE);
                    currentFocusState = Utils.FOCUS_STATES.NOT_FOCUSED; //default
                    if ((CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED != autoFocusValue) && (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED != autoFocusValue) //If NOT focused
                            && (Utils.cameraProperties.autofocusSupported)) {
                        if (autoFocusValue == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                            currentFocusState = Utils.FOCUS_STATES.FOCUS_FAILED_LOCKED;
                        } else if (autoFocusValue == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                            currentFocusState = Utils.FOCUS_STATES.FOCUSING;
                        } else if (autoFocusValue == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                            currentFocusState = Utils.FOCUS_STATES.NOT_FOCUSED;
                        } else {
                            currentFocusState = Utils.FOCUS_STATES.NOT_FOCUSED;
                        }
                    } else {
                        //Without autofocus (fixed focus), show it as focused
                        currentFocusState = Utils.FOCUS_STATES.FOCUSED;
                    }
                    mCameraMainActivityInterface.updateCameraFocusState(currentFocusState);
                }


                break;
            }
            case STATE_WAITING_LOCK: {
                Integer afState2 = result.get(CaptureResult.CONTROL_AF_STATE);
                // With no AF state in the result, capture right away if the user's flash setting
                // is neither on nor auto and either the device has a flash or the mode is full
                // manual. Otherwise metering is started.
                if (afState2 == null) {
                    if (Utils.cameraProperties.flashSupported && !isUserSettingFlashOrAuto()) {
                        // Every capture path sets STATE_PICTURE_TAKEN before calling capturePhoto.
                        // The switch has no case for that state, so later results that arrive
                        // while the capture runs cannot start another one.
                        mState = STATE_PICTURE_TAKEN;
                        capturePhoto();
                    } else if (isFullManual() && !isUserSettingFlashOrAuto()) {
                        mState = STATE_PICTURE_TAKEN;
                        capturePhoto();
                    } else
                        triggerAE();
                } else if (
                        (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState2) || //If focused
                                (CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState2) ||
                                (CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState2))//if focused
                {
                    Integer flashState2 = result.get(CaptureResult.CONTROL_AE_STATE);
                    // A missing AE state or full manual with flash off means capture now. Without
                    // flash on or auto, a converged or flash-required AE state is enough. With
                    // flash on or auto, AE must be locked. Any other case triggers metering again.
                    if ((flashState2 == null) ||
                            (!(isUserSettingFlashOrAuto()) && isFullManual()) ||
                            (!isFlashStateOnOrAuto() && (flashState2 == CaptureResult.CONTROL_AE_STATE_CONVERGED)) ||
                            (isFlashStateOnOrAuto() && (flashState2 == CaptureResult.CONTROL_AE_STATE_LOCKED)) ||
                            (!isFlashStateOnOrAuto() && (flashState2 == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED))) {
                        mState = STATE_PICTURE_TAKEN;
                        capturePhoto();
                    } else
                        triggerAE();

                } else if (afState2 == CaptureResult.CONTROL_AF_STATE_INACTIVE ||
                        afState2 == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                    // mState is STATE_PREVIEW only while resetFocus or unlockFocus runs. It then
                    // becomes STATE_WAITING_NON_PRECAPTURE, so a later result with settled focus
                    // and exposure still leads to the capture.
                    mState = STATE_PREVIEW;

                    if (mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                        try {
                            // A failure here is only logged. The state still moves on to
                            // STATE_WAITING_NON_PRECAPTURE.
                            resetFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        unlockFocus(false);
                    }

                    mState = STATE_WAITING_NON_PRECAPTURE;
                }
            }
            break;
            case STATE_WAITING_PRECAPTURE: {
                Integer aeState2 = result.get(CaptureResult.CONTROL_AE_STATE);

                // This also advances while AE reports PRECAPTURE, so the wait does not hold on the
                // precapture sequence finishing.
                if ((aeState2 == null) ||
                        (aeState2 == CaptureResult.CONTROL_AE_STATE_CONVERGED) ||
                        (aeState2 == CaptureResult.CONTROL_AE_STATE_LOCKED) ||
                        (CaptureResult.CONTROL_AE_STATE_PRECAPTURE == aeState2) ||
                        (aeState2 == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) || (isFullManual())) {
                    mState = STATE_WAITING_NON_PRECAPTURE;
                }
                break;
            }
            case STATE_WAITING_NON_PRECAPTURE: {
                Integer afState2 = result.get(CaptureResult.CONTROL_AF_STATE);
                if ((!Utils.cameraProperties.autofocusSupported) ||
                        ((afState2 != null)
                                && ((CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState2) || //If focused
                                (CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState2) ||
                                (CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState2) || (afState2 == CaptureResult.CONTROL_AF_STATE_INACTIVE)))) {
                    // CONTROL_AE_STATE can be null on some devices
                    Integer aeState2 = result.get(CaptureResult.CONTROL_AE_STATE);
                    if ((aeState2 == null) ||
                            (CaptureResult.CONTROL_AE_STATE_CONVERGED == aeState2) ||
                            (aeState2 == CaptureResult.CONTROL_AE_STATE_LOCKED) ||
                            (aeState2 == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) ||
                            (isFullManual())) {
                        // Capture starts only when focus has settled (or autofocus is unsupported)
                        // and AE is converged, locked, flash-required or unreported, or the mode
                        // is full manual. Other AF or AE states keep waiting for later results.
                        mState = STATE_PICTURE_TAKEN;
                        // Cancel any pending triggerAEStateChangeRunnable before capturing. If it
                        // ran after this point, it would set mState back to
                        // STATE_WAITING_PRECAPTURE and the state machine would go through metering
                        // again, which could lead to a second capture.
                        mBackgroundHandler.removeCallbacks(triggerAEStateChangeRunnable);
                        capturePhoto();
                    }
                }

                break;
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2, container, false);
    }

    Date timeSinceHighSpeedCall = new Date();
    int mediaRecorderOrientation = 0;
    volatile boolean hasMediaScannerFinished = false;
    volatile boolean skipNotifyChange = false;

    boolean shouldNotifyURIChangeOnReturn = false;
    Uri uriToNotifyOnReturn = null;

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.e("ProShot", "image available");
            try {
                // acquireNextImage throws IllegalStateException once the reader already holds its
                // maximum number of images. That ends up in the catch and shows the error dialog.
                mImagesArrayList.add(reader.acquireNextImage());
                // Each image and its format are appended together, so index i in mImagesArrayList
                // matches index i in mImagesFormatArrayList.
                mImagesFormatArrayList.add(reader.getImageFormat());
                saveImage();
            } catch (Exception ex) {
                Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA050\n" + ex.getMessage()).show(getChildFragmentManager(), "dialog");
                ex.printStackTrace();
            }

        }

    };

}
